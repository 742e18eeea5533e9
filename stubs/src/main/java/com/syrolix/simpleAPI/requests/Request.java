package com.syrolix.simpleAPI.requests;

import com.syrolix.appbase.webapi.WebApiException;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

/**
 * Stand-in for the framework's Request: the parameters of one call, from its query string and
 * POST body; a consumed parameter is no longer applied as an ordinary parameter.
 */
public class Request {

    protected final String requestedURI;
    protected final MultivaluedMap<String, String> parameters = new MultivaluedHashMap<>();
    protected final Set<String> consumed = new HashSet<>();

    public Request(String requestedURI) {
        this.requestedURI = requestedURI;
    }

    public boolean hasParameter(String name) {
        return parameters.containsKey(name);
    }

    public boolean hasAvailableParameter(String name) {
        return hasParameter(name) && !consumed.contains(name);
    }

    public String getFirst(String name) {
        return parameters.getFirst(name);
    }

    public Number getAsNumber(String name) {
        try {
            return new BigDecimal(getFirst(name));
        } catch (NumberFormatException e) {
            throw new WebApiException(Response.Status.BAD_REQUEST, "Parameter " + name + " must be a number");
        }
    }

    public void add(String name, String value) {
        parameters.add(name, value);
    }

    public void consume(String... names) {
        Collections.addAll(consumed, names);
    }

    /**
     * The configured base URI and the request's path, without the query.
     */
    public String getRequestedURI() {
        return requestedURI;
    }

    /**
     * The parameters not yet consumed, as the call applies them.
     */
    public MultivaluedMap<String, String> getAvailable() {
        MultivaluedMap<String, String> available = new MultivaluedHashMap<>(parameters);
        available.keySet().removeAll(consumed);
        return available;
    }
}
