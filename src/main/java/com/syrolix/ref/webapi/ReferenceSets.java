/*
 * Maps set paths to calls. The list path and single-set path return the default response, while
 * the content path runs reference-set-content limited to items in the set named by the requested
 * URI.
 */
package com.syrolix.ref.webapi;

import com.syrolix.simpleAPI.requests.Call;
import com.syrolix.simpleAPI.requests.Request;
import com.syrolix.simpleAPI.webapi.EndpointsBase;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

////////////////////////////////////////////////////////////////////////////////////////////////////
// Mainly dealing with paths for reference sets and their content.
////////////////////////////////////////////////////////////////////////////////////////////////////


@Path("set")
public class ReferenceSets extends EndpointsBase {

    @GET
    public Response getSets() {
        return defaultResponse();
    }

    @Path("{__id}")
    @GET
    public Response getSet() {
        return defaultResponse();
    }

    @Path("{__id}/content")
    @GET
    public Response getSetContent() {
        Call call = getCall("reference-set-content");
        Request request = call.getRequest();
        // The set's IRI is the requested URI without its trailing /content, so .../set/abc/content
        // becomes .../set/abc, and each item must have core:inSet pointing to it.
        String set = request.getRequestedURI().replaceAll("/content$", "");
        inject(call, String.format("?id core:inSet <%s> .", set));
        return respondWith(call.getResults());
    }
}
