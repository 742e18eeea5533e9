package com.syrolix.appbase.webapi;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Stand-in for the framework's WebApiException: an error answer with the given status and the
 * message as its text.
 */
public class WebApiException extends WebApplicationException {

    public WebApiException(int status, String message) {
        super(message, Response.status(status).entity(message).type(MediaType.TEXT_PLAIN).build());
    }

    public WebApiException(Response.Status status, String message) {
        this(status.getStatusCode(), message);
    }
}
