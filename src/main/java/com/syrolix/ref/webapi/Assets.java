package com.syrolix.ref.webapi;

import com.syrolix.simpleAPI.webapi.EndpointsBase;

import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

////////////////////////////////////////////////////////////////////////////////////////////////////
// A place to deal with asset paths, css, js, etc.
// If you hit this functionality you are in the wrong place
////////////////////////////////////////////////////////////////////////////////////////////////////

@Path("assets")
public class Assets extends EndpointsBase {
    
    /**
     * The pattern matches any depth of path below assets, slashes included, and every such GET is
     * answered with 404 Not Found.
     */
    @Path("{__path:.*}")
    @GET
    public Response getAsset() {
        throw new NotFoundException();
    }
}
