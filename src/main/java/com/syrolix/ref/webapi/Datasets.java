/*
 * A JAX-RS resource under "dataset" that lists reference datasets, describes a single dataset, and
 * proxies data queries for one dataset. Listing by GET, or by a JSON body via POST, runs the
 * "reference-datasets" call after checkRegionFilters turns an inRegion filter into extra SPARQL.
 * The data endpoint resolves a cached accessor through DatasetManager and streams the upstream
 * JSON back.
 */
package com.syrolix.ref.webapi;

import com.syrolix.appbase.webapi.WebApiException;
import com.syrolix.simpleAPI.query.impl.SparqlQueryBuilder;
import com.syrolix.simpleAPI.requests.Call;
import com.syrolix.simpleAPI.requests.Request;
import com.syrolix.simpleAPI.webapi.EndpointsBase;
import com.syrolix.util.NameUtils;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;

@Path("dataset")
public class Datasets extends EndpointsBase {
    
    @GET
    public Response getDatasets() {
        Call call = getCall("reference-datasets");
        checkRegionFilters(call);
        return respondWith(call.getResults());
    }
    
    @POST
    @Consumes(value={"application/json"})
    public Response getDatasetsPost(String body) {
        Call call = getAPI().getCall("reference-datasets", uriInfo, httprequest, body);
        checkRegionFilters(call);
        return respondWith(call.getResults());
    }

    @GET
    @Path("{__dataset}")
    public Response getDescription() {
        return defaultResponse();
    }
    
    @GET
    @Path("{__dataset}/data")
    public Response getData(@PathParam("__dataset") String dataset) {
        DatasetAccessor accessor = DatasetManager.getDatasetAccessor(dataset, uriInfo);
        // The upstream stream becomes the response body; upstream errors surface as the
        // WebApiException thrown by fetchData.
        return Response.ok().entity(accessor.fetchData(uriInfo)).build();
    }
    
    public static void checkRegionFilters(Call call) {
        Request request = call.getRequest();
        // Rejects a non-URI inRegion value with 400 before any query is changed.
        if (request.hasAvailableParameter("inRegion")) {
            String uri = request.getFirst("inRegion");
            if (!NameUtils.isURI(uri)) {
                throw new WebApiException(Response.Status.BAD_REQUEST, "Illegal URI in inRegion request");
            }
            // The URI is substituted directly into the query text, which is why it is checked with
            // isURI first.
            String inject = String.format(
                      "?t pg:PG_Select ('typesInRegion' '%s'). bind( iri(concat('http://environment.data.gov.uk/reference/set/', ?t)) as ?foi ) ?id a core:Dataset; core:sampledFeatures ?foi .",
                      uri);
            call.updateQueryBuilder( (qb) -> ((SparqlQueryBuilder)qb).inject(inject));
            request.consume("inRegion");
        }
    }
    
}
