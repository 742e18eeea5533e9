/*
 * Finds items near a point. The reference-set-content call gets a findWithin selection built from
 * lat, long and an optional dist, and a missing lat or long gives 400.
 */
package com.syrolix.ref.webapi;

import com.syrolix.appbase.webapi.WebApiException;
import com.syrolix.simpleAPI.requests.Call;
import com.syrolix.simpleAPI.requests.Request;
import com.syrolix.simpleAPI.webapi.EndpointsBase;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

@Path("locate")
public class Locate extends EndpointsBase {

    /**
     * Used as dist when the request has none.
     */
    public static final int DEFAULT_DISTANCE = 50; 

    public static final String LAT_PARAM = "lat";
    public static final String LONG_PARAM = "long";
    public static final String DIST_PARAM = "dist";
    
    @GET
    public Response getMatches() {
        Call call = getCall("reference-set-content");
        Request request = call.getRequest();
        // Both coordinates are needed; dist alone is not enough.
        if ( request.hasParameter(LAT_PARAM) && request.hasParameter(LONG_PARAM)) {
            Number dist = request.hasParameter(DIST_PARAM) ? request.getAsNumber(DIST_PARAM) : DEFAULT_DISTANCE;
            Number lat  = request.getAsNumber(LAT_PARAM);
            Number lon  = request.getAsNumber(LONG_PARAM);
            // Longitude goes before latitude: for example, lat 51.5 and long -0.1 with no dist
            // give ('findWithin' -0.1 51.5 50).
            inject(call, String.format("?u pg:PG_Select ('findWithin' %s %s %s). bind( iri(?u) as ?id )",
                                       lon.toString(),
                                       lat.toString(),
                                       dist.toString()));
            // dist is consumed as well, even when the default was used.
            request.consume(LAT_PARAM, LONG_PARAM, DIST_PARAM);
            return respondWith(call.getResults());
        }
        else {
            throw new WebApiException(Response.Status.BAD_REQUEST, "Must supply lat and long values");
        }
    }
}
