/*
 * Lists regions for a GET or a JSON POST body. It runs the regions call after the shared Feature
 * filters turn any inRegion, linkedToRegion or inPolygon parameter into query fragments.
 */
package com.syrolix.ref.webapi;

import com.syrolix.simpleAPI.requests.Call;
import com.syrolix.simpleAPI.webapi.EndpointsBase;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("region")
public class Region extends EndpointsBase {

    
    /**
     * Fetch a set of region by whatever the criteria are that are passed in.
     */
    @GET
    public Response getRegions() {
        Call call = getCall("regions");
        Feature.checkRegionFilters(call);
        return respondWith(call.getResults());
    }

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    public Response getRegionsPost(String body) {
        // The JSON body is passed with uriInfo and httprequest when the call is built, and the
        // filters are still applied afterwards.
        Call call = getAPI().getCall("regions", uriInfo, httprequest, body);
        Feature.checkRegionFilters(call);
        return respondWith(call.getResults());
    }
}
