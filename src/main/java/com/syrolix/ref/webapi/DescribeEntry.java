/*
 * Follows the same flow for the describe-entry call. The required uri parameter is checked for
 * characters not allowed in an IRI, then bound to ?id and passed to filter rather than inject.
 */
package com.syrolix.ref.webapi;

import com.syrolix.appbase.webapi.WebApiException;
import com.syrolix.simpleAPI.requests.Call;
import com.syrolix.simpleAPI.requests.Request;
import com.syrolix.simpleAPI.webapi.EndpointsBase;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

@Path("describeEntry")
public class DescribeEntry extends EndpointsBase {

    @GET
    public Response getDescription() {
        Call call = getCall("describe-entry");
        Request request = call.getRequest();
        if (request.hasAvailableParameter("uri")) {
            String uri = request.getFirst("uri");
            // Reject characters that could break out of the <...> IRI in the query
            if (uri != null && uri.matches("(?s).*[<>\"{}|^`\\\\\\s].*")) {
                throw new WebApiException(Response.Status.BAD_REQUEST, "Illegal URI in uri request");
            }
            // For example, uri urn:x gives VALUES ?id {<urn:x>}. It is added before getResults, so
            // the query includes it.
            filter(call, String.format("VALUES ?id {<%s>}", uri));
            request.add("entry", uri);
            request.consume("uri", "entry");
            return respondWith(call.getResults());
        } else {
            throw new WebApiException(Response.Status.BAD_REQUEST, "Must supply a uri to describe");
        }
    }
}
