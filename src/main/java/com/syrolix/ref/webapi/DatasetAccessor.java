/*
 * Translates an incoming request's query parameters into a query on an external API and fetches
 * JSON from it. Dimensions registered with addDimension map an advertised parameter name,
 * optionally prefixed "min-" or "max-", onto the API's name, and can strip a fixed prefix from
 * values. Parameters with no matching dimension pass through unchanged. fetchData builds the
 * target URL with mapRequest, issues a GET asking for JSON, and returns the body as a stream, or
 * throws WebApiException for status 400 or above.
 */
package com.syrolix.ref.webapi;

import com.syrolix.appbase.templates.URLBuilder;
import com.syrolix.appbase.webapi.WebApiException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * Helper for mapping query requests for any registered data protocol onto api endpoints.
 * Does not attempt to cover complex requests, only standard get with optional
 * dimension and min and max variants.
 */
public class DatasetAccessor {

    protected static final String MIN_PREFIX = "min-";
    protected static final String MAX_PREFIX = "max-";

    public static class Dimension {
        protected String advertisedName;
        protected String apiName;
        protected String minName;
        protected String maxName;
        protected String valueBase;

        public void setAdvertisedName(String advertisedName) {
            this.advertisedName = advertisedName;
        }
        public void setApiName(String apiName) {
            this.apiName = apiName;
        }
        public void setMinName(String minName) {
            this.minName = minName;
        }
        public void setMaxName(String maxName) {
            this.maxName = maxName;
        }
        public void setValueBase(String valueBase) {
            this.valueBase = valueBase;
        }

        public Dimension(String advertisedName, String apiName) {
            this.advertisedName = advertisedName;
            this.apiName = apiName;
        }

        /**
         * A "min-" or "max-" query maps to the explicit minName or maxName when set, else to the
         * prefix plus apiName; with apiName "date" and no maxName, "max-when" gives "max-date".
         * Any other query gives apiName. The query is not checked against advertisedName here, so
         * callers must pass one that getDimensionFor resolved to this dimension.
         */
        public String mappedName(String query) {
            if (query.startsWith(MIN_PREFIX)) {
                if (minName != null) {
                    return minName;
                } else {
                    return MIN_PREFIX + apiName;
                }
            } else if (query.startsWith(MAX_PREFIX)) {
                if (maxName != null) {
                    return maxName;
                } else {
                    return MAX_PREFIX + apiName;
                }
            } else {
                return apiName;
            }
        }

        /**
         * With valueBase "ab-", the value "ab-42" becomes "42". Values without that prefix are
         * returned unchanged, and so are all values when valueBase is null.
         */
        public String mappedValue(String value) {
            if (valueBase != null && value.startsWith(valueBase)) {
                return value.substring(valueBase.length());
            } else {
                return value;
            }
        }
    }

    protected String baseURL;
    protected List<Dimension> dimensions = new ArrayList<>();
    protected Client client;

    /**
     * Each accessor owns its own client, which is reused for every fetch it makes.
     */
    public DatasetAccessor(String baseURL) {
        this.baseURL = baseURL;
        client = ClientBuilder.newClient();
    }

    public void addDimension(Dimension d) {
        this.dimensions.add(d);
    }

    /**
     * Linear search for an exact match on advertisedName; when names are duplicated the first one
     * added wins, and null means no dimension matches.
     */
    public Dimension rawDimensionFor(String query) {
        for (Dimension d : dimensions) {
            if (d.advertisedName.equals(query)) {
                return d;
            }
        }
        return null;
    }

    /**
     * The prefix is dropped before lookup, so "min-a" and "max-a" both resolve to the dimension
     * advertised as "a". replace removes every occurrence, so "min-min-a" also looks up "a".
     */
    public Dimension getDimensionFor(String query) {
        if (query.startsWith(MIN_PREFIX)) {
            return rawDimensionFor(query.replace(MIN_PREFIX, ""));
        } else if (query.startsWith(MAX_PREFIX)) {
            return rawDimensionFor(query.replace(MAX_PREFIX, ""));
        } else {
            return rawDimensionFor(query);
        }
    }

    /**
     * Starts from baseURL and appends each request parameter under its mapped name, with its
     * mapped values.
     */
    protected String mapRequest(UriInfo requesturi) {
        URLBuilder url = new URLBuilder(baseURL);
        MultivaluedMap<String, String> qp = requesturi.getQueryParameters();
        for (String query : qp.keySet()) {
            Dimension d = getDimensionFor(query);
            String apiQuery = d == null ? query : d.mappedName(query);
            // An existing query of the same name, such as one already in baseURL, is removed first
            // so the request's values take its place rather than being added alongside it.
            if (url.hasQuery(apiQuery)) {
                url = url.removeQuery(apiQuery);
            }
            // A repeated parameter adds one query entry per value, keeping the request's
            // multiplicity.
            for (String value : qp.get(query)) {
                url = url.addQuery(apiQuery, (d == null ? value : d.mappedValue(value)));
            }
        }
        return url.toString();
    }

    public InputStream fetchData(UriInfo requestURI) {
        WebTarget target = client.target(mapRequest(requestURI));
        Response response = target.request(MediaType.APPLICATION_JSON_TYPE).get();
        // For error statuses the upstream body, read as a string, becomes the exception message,
        // and the upstream status is passed through.
        if (response.getStatus() >= 400) {
            throw new WebApiException(response.getStatus(), response.readEntity(String.class));
        }
        return response.readEntity(InputStream.class);
    }
}
