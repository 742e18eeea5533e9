/*
 * Runs the webapp from src/main/webapp, with its web.xml, in an embedded Jetty server on port
 * 8080, and sends HTTP requests to it. The server is a static singleton made by the first start,
 * and every call runs start, so all test classes share one server and any test may run first. ids
 * parses the answer's items array and strips REF from each @id. assertError compares the status
 * and the whole response body.
 */
package com.syrolix.ref.webapi;

import static org.junit.Assert.assertEquals;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.util.ArrayList;
import java.util.List;

import org.apache.jena.atlas.json.JSON;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts the real webapp, with its web.xml, once on http://localhost:8080 and calls it.
 */
class WebApp {

    static final String REF = "http://environment.data.gov.uk/reference/";

    /**
     * Null until start. No code here stops it, so it lasts while the JVM runs.
     */
    static Server server;

    /**
     * synchronized with the null check so that concurrent callers create at most one server on the
     * port.
     */
    static synchronized void start() throws Exception {
        if (server == null) {
            server = new Server(8080);
            WebAppContext app = new WebAppContext("src/main/webapp", "/");
            // Parent-first loading makes the webapp use the test classpath's classes. This is how
            // DataTest sees the same static DatasetManager map that the webapp fills.
            app.setParentLoaderPriority(true);
            server.setHandler(app);
            server.start();
        }
    }

    /**
     * A GET, or a POST of the JSON body when there is one.
     */
    static HttpResponse<String> call(String pathAndQuery, String body) throws Exception {
        start();
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:8080/" + pathAndQuery));
        if (body != null) {
            // With a body the request becomes a POST labelled as JSON. Without one the builder's
            // default GET is sent.
            request.POST(BodyPublishers.ofString(body)).header("Content-Type", "application/json");
        }
        return HttpClient.newHttpClient().send(request.build(), BodyHandlers.ofString());
    }

    /**
     * The ids of the items answered, less the base URI, such as "feature/exmouth".
     */
    static List<String> ids(String pathAndQuery, String body) throws Exception {
        HttpResponse<String> response = call(pathAndQuery, body);
        // The body is the assertion message, so a failed status shows the server's error text.
        assertEquals(response.body(), 200, response.statusCode());
        List<String> ids = new ArrayList<>();
        JSON.parse(response.body()).get("items").getAsArray()
            .forEach(item -> ids.add(item.getAsObject().get("@id").getAsString().value().replace(REF, "")));
        return ids;
    }

    static List<String> get(String pathAndQuery) throws Exception {
        return ids(pathAndQuery, null);
    }

    static void assertError(int status, String text, String pathAndQuery) throws Exception {
        HttpResponse<String> response = call(pathAndQuery, null);
        assertEquals(status, response.statusCode());
        // The body must equal text exactly, with nothing before or after it.
        assertEquals(text, response.body());
    }
}
