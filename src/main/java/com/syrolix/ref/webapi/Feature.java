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
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

////////////////////////////////////////////////////////////////////////////////////////////////////
// Provides a point for fetching sets of features that satisfy various
// sets of criteria.
// The general approach is that the behaviour is defined by a
// standard endpoint definition to which we can
// add various selectors that augment and refine the query that
// gets executed.
////////////////////////////////////////////////////////////////////////////////////////////////////


@Path("feature")
public class Feature extends EndpointsBase {

    /**
     * Parameter names read by checkRegionFilters, which Region also calls.
     */
    public static final String IN_REGION_PARAM     = "inRegion";
    public static final String IN_POLYGON_PARAM = "inPolygon";
    public static final String LINKED_REGION_PARAM     = "linkedToRegion";

    /**
     * Fetch a set of feature by whatever the criteria are that are passed in.
     */
    @GET
    public Response getFeatures() {
        Call call = getCall("features");
        checkRegionFilters(call);
        return respondWith(call.getResults());
    }

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    public Response getFeaturesPost(String body) {
        Call call = getAPI().getCall("features", uriInfo, httprequest, body);
        checkRegionFilters(call);
        return respondWith(call.getResults());
    }

    /**
     * Each parameter that is present injects its own pattern into the same query, so several can
     * apply at once. Each is consumed after use. Region URIs must pass NameUtils.isURI or the
     * request fails with 400; polygon text is not validated, only escaped.
     */
    public static void checkRegionFilters(Call call) {
        Request request = call.getRequest();
        if ( request.hasAvailableParameter(IN_REGION_PARAM)) {
            String uri = request.getFirst(IN_REGION_PARAM);
            if (!NameUtils.isURI(uri)) {
                throw new WebApiException(Response.Status.BAD_REQUEST, "Illegal URI in inRegion request");
            }
            // The region lookup returns plain strings ?u, which are turned into IRIs for ?id.
            String inject =
                String.format("?u pg:PG_Select ('inRegion' '%s'). bind( iri(?u) as ?id ).", uri);

            call.updateQueryBuilder( qb -> ((SparqlQueryBuilder)qb).inject(inject) );
            request.consume(IN_REGION_PARAM);
        }
        if ( request.hasAvailableParameter(LINKED_REGION_PARAM)) {
            String uri = request.getFirst(LINKED_REGION_PARAM);
            if (!NameUtils.isURI(uri)) {
                throw new WebApiException(Response.Status.BAD_REQUEST, "Illegal URI in inRegion request");
            }
            // The + path follows one or more inRegion links, so features in regions nested inside
            // the given region also match.
            String inject =
                String.format("?id core:inRegion+ <%s>.", uri);

            call.updateQueryBuilder( qb -> ((SparqlQueryBuilder)qb).inject(inject) );
            request.consume(LINKED_REGION_PARAM);
        }            
        if ( request.hasAvailableParameter(IN_POLYGON_PARAM)) {
            String geo = request.getFirst(IN_POLYGON_PARAM);
            // Escape for use inside a single-quoted SPARQL string literal
            if (geo != null) {
                // Backslashes are doubled first so the ones added for quotes are not doubled
                // again; O'Neil becomes O\'Neil.
                geo = geo.replace("\\", "\\\\").replace("'", "\\'");
            }
            String inject =
                    String.format("?u pg:PG_Select ('inPolygon' '%s'). bind( iri(?u) as ?id ).", geo);

            call.updateQueryBuilder( qb -> ((SparqlQueryBuilder)qb).inject(inject) );
            request.consume(IN_POLYGON_PARAM);
        }
    }
}
