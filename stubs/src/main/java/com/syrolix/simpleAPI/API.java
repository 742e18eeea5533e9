package com.syrolix.simpleAPI;

import com.syrolix.appbase.webapi.WebApiException;
import com.syrolix.json.JsonUtil;
import com.syrolix.simpleAPI.query.impl.SparqlQueryBuilder;
import com.syrolix.simpleAPI.requests.Call;
import com.syrolix.simpleAPI.requests.Request;
import com.syrolix.simpleAPI.store.PGSelect;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.jena.atlas.json.JSON;
import org.apache.jena.atlas.json.JsonObject;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.sparql.pfunction.PropertyFunctionRegistry;
import org.apache.jena.sparql.util.FmtUtils;

/**
 * Stand-in for the framework's API object: one per application, configured from api.properties
 * (base URI, prefixes, data file and endpoints), with the store, an in-memory Jena model loaded
 * from the data file.
 */
public class API {

    protected static API api;

    protected final Properties config = new Properties();
    protected final Model store = ModelFactory.createDefaultModel();

    public static synchronized API get() {
        if (api == null) {
            api = new API();
        }
        return api;
    }

    protected API() {
        try (InputStream in = API.class.getResourceAsStream("/api.properties")) {
            config.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        store.read(API.class.getResourceAsStream("/" + config.getProperty("data")), null, "TTL");
        for (String key : config.stringPropertyNames()) {
            if (key.startsWith("prefix.")) {
                store.setNsPrefix(key.substring("prefix.".length()), config.getProperty(key));
            }
        }
        String geometry = store.expandPrefix("core:geometry");
        String inSet = store.expandPrefix("core:inSet");
        PropertyFunctionRegistry.get().put(store.expandPrefix("pg:PG_Select"), uri -> new PGSelect(geometry, inSet));
    }

    /**
     * A POST body is a JSON object whose fields are parameters beside the query string's. An
     * endpoint whose path names the item, such as set/{__id}, binds ?id to the requested URI.
     */
    public Call getCall(String endpoint, UriInfo uriInfo, HttpServletRequest httprequest, String body) {
        String pattern = config.getProperty("endpoint." + endpoint);
        if (pattern == null) {
            throw new WebApiException(Response.Status.INTERNAL_SERVER_ERROR, "No endpoint " + endpoint);
        }
        Request request = new Request(config.getProperty("baseURI") + "/" + uriInfo.getPath());
        uriInfo.getQueryParameters().forEach((name, values) -> values.forEach(value -> request.add(name, value)));
        if (body != null) {
            JsonObject json = JSON.parse(body);
            json.keys().forEach(name -> request.add(name, String.valueOf(JsonUtil.getPath(json, name))));
        }
        Call call = new Call(store, pattern, request);
        if (config.getProperty("path." + endpoint, "").contains("{")) {
            String uri = FmtUtils.stringForString(request.getRequestedURI());
            call.updateQueryBuilder(qb -> ((SparqlQueryBuilder) qb).filter("FILTER(str(?id) = " + uri + ")"));
        }
        return call;
    }

    /**
     * The endpoint whose configured path matches the request's path, or null.
     */
    public String findEndpoint(String path) {
        for (String key : config.stringPropertyNames()) {
            if (key.startsWith("path.") && path.matches(config.getProperty(key).replaceAll("\\{[^}]*\\}", "[^/]+"))) {
                return key.substring("path.".length());
            }
        }
        return null;
    }
}
