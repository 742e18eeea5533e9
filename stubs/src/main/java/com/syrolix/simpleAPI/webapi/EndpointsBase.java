package com.syrolix.simpleAPI.webapi;

import com.syrolix.simpleAPI.API;
import com.syrolix.simpleAPI.query.impl.SparqlQueryBuilder;
import com.syrolix.simpleAPI.requests.Call;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.jena.atlas.json.JsonObject;

/**
 * Stand-in for the framework's base of every resource class.
 */
public class EndpointsBase {

    @Context
    protected UriInfo uriInfo;

    @Context
    protected HttpServletRequest httprequest;

    public API getAPI() {
        return API.get();
    }

    public Call getCall(String name) {
        return getAPI().getCall(name, uriInfo, httprequest, null);
    }

    public void inject(Call call, String pattern) {
        call.updateQueryBuilder(qb -> ((SparqlQueryBuilder) qb).inject(pattern));
    }

    public void filter(Call call, String pattern) {
        call.updateQueryBuilder(qb -> ((SparqlQueryBuilder) qb).filter(pattern));
    }

    public Response respondWith(JsonObject results) {
        return Response.ok(results.toString(), MediaType.APPLICATION_JSON).build();
    }

    /**
     * The endpoint whose configured path matches the request's path answers with its results.
     */
    public Response defaultResponse() {
        String endpoint = getAPI().findEndpoint(uriInfo.getPath());
        if (endpoint == null) {
            throw new NotFoundException();
        }
        return respondWith(getCall(endpoint).getResults());
    }
}
