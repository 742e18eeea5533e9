/*
 * Checks the webapp's listing and describe endpoints end to end. Each test sends HTTP requests
 * through WebApp's helpers and compares the returned item ids, with REF stripped, against fixed
 * lists. The helpers start the embedded server on first use. get sends a GET and ids POSTs a JSON
 * body, so paired assertions check that a query parameter and the same field in a POST body give
 * one answer. assertError checks both the status and the exact plain-text body of a failure.
 */
package com.syrolix.ref.webapi;

import static com.syrolix.ref.webapi.WebApp.REF;
import static com.syrolix.ref.webapi.WebApp.assertError;
import static com.syrolix.ref.webapi.WebApp.call;
import static com.syrolix.ref.webapi.WebApp.get;
import static com.syrolix.ref.webapi.WebApp.ids;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

/**
 * Sets, datasets, the describe endpoints, features and regions, through the running webapp.
 */
public class ApiTest {

    @Test
    public void assetsAreNotFound() throws Exception {
        // call is used rather than get because get asserts a 200. Here a 404 is expected even
        // though the webapp runs from src/main/webapp.
        assertEquals(404, call("assets/css/site.css", null).statusCode());
    }

    @Test
    public void setsAndTheirContent() throws Exception {
        assertEquals(List.of("set/bathing-waters", "set/monitoring-stations"), get("set"));
        assertEquals(List.of("set/bathing-waters"), get("set/bathing-waters"));
        assertEquals(List.of("feature/blackpool", "feature/exmouth", "feature/newquay"), get("set/bathing-waters/content"));
        // The expected lists are in id order, so _limit=2 keeps blackpool and exmouth and drops
        // newquay.
        assertEquals(List.of("feature/blackpool", "feature/exmouth"), get("set/bathing-waters/content?_limit=2"));
    }

    @Test
    public void datasets() throws Exception {
        List<String> both = List.of("dataset/bathing-water-quality", "dataset/station-readings");
        assertEquals(both, get("dataset"));
        // The empty JSON object POSTs a body with no parameters, which must list the same datasets
        // as the plain GET.
        assertEquals(both, ids("dataset", "{}"));
        assertEquals(List.of("dataset/station-readings"), get("dataset/station-readings"));
    }

    @Test
    public void describeEndpoints() throws Exception {
        // The uri parameter carries the full REF-based URI, while the expected answers have REF
        // removed by the helper.
        String uri = "?uri=" + REF + "feature/exmouth";
        assertEquals(List.of("dataset/bathing-water-quality"), get("describeDatasets" + uri));
        assertEquals(List.of("feature/exmouth"), get("describeEntry" + uri));
        assertEquals(List.of("region/devon", "set/bathing-waters"), get("describeLinks" + uri));
    }

    @Test
    public void describeRejectsMissingOrIllegalUri() throws Exception {
        for (String endpoint : List.of("describeDatasets", "describeEntry", "describeLinks")) {
            assertError(400, "Must supply a uri to describe", endpoint);
            // %20 and %3E decode to a space and a '>', which each describe endpoint must refuse
            // with 400 and this exact text.
            assertError(400, "Illegal URI in uri request", endpoint + "?uri=http://x/a%20b");
            assertError(400, "Illegal URI in uri request", endpoint + "?uri=http://x/a%3Eb");
        }
    }

    @Test
    public void featuresAndRegions() throws Exception {
        assertEquals(List.of("feature/blackpool", "feature/exeter", "feature/exmouth", "feature/newquay", "feature/truro"),
                get("feature"));
        // Comparing with get instead of a literal list ties the GET and empty-POST answers
        // together without repeating the ids.
        assertEquals(get("feature"), ids("feature", "{}"));
        assertEquals(List.of("region/devon", "region/north-west", "region/south-west"), get("region"));
        assertEquals(get("region"), ids("region", "{}"));
        assertEquals(List.of("feature/exmouth"), get("feature?notation=exmouth"));
        assertEquals(List.of("feature/truro"), ids("feature", "{\"notation\": \"truro\"}"));
    }
}
