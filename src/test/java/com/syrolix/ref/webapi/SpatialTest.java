/*
 * Tests the spatial filters and the locate endpoint end to end, against fixed expectations for the
 * test data's features and regions. Filters are given in the query string and, where ids is used,
 * as POST body fields. spatialErrors expects 400 for a non-URI region and for a missing or
 * non-numeric coordinate. It expects 500 for polygon text that is not WKT.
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
 * The spatial filters and locate, through the running webapp and the store's pg:PG_Select.
 */
public class SpatialTest {

    static final String DEVON = REF + "region/devon";
    static final String SOUTH_WEST = REF + "region/south-west";
    // Holds Exeter and Newquay, not Exmouth, Truro or Blackpool.
    static final String POLYGON = "POLYGON((-5.5%2050.3,-3.45%2050.3,-3.45%2054,-5.5%2054,-5.5%2050.3))";

    @Test
    public void featureFilters() throws Exception {
        List<String> inDevon = List.of("feature/exeter", "feature/exmouth");
        assertEquals(inDevon, get("feature?inRegion=" + DEVON));
        assertEquals(inDevon, ids("feature", "{\"inRegion\": \"" + DEVON + "\"}"));
        // linkedToRegion with south-west gives four features, while inRegion with devon gives two.
        // Blackpool is in neither.
        assertEquals(List.of("feature/exeter", "feature/exmouth", "feature/newquay", "feature/truro"),
                get("feature?linkedToRegion=" + SOUTH_WEST));
        // The %20 are encoded spaces between longitude and latitude, so the WKT reaches the server
        // whole in one parameter.
        assertEquals(List.of("feature/exeter", "feature/newquay"), get("feature?inPolygon=" + POLYGON));
        // Devon gives exeter and exmouth and the polygon gives exeter and newquay, so both filters
        // together keep only exeter.
        assertEquals(List.of("feature/exeter"), get("feature?inRegion=" + DEVON + "&inPolygon=" + POLYGON));
    }

    @Test
    public void regionFilters() throws Exception {
        assertEquals(List.of("region/devon"), get("region?inRegion=" + SOUTH_WEST));
        assertEquals(List.of("region/devon"), ids("region", "{\"inRegion\": \"" + SOUTH_WEST + "\"}"));
    }

    @Test
    public void datasetsInRegion() throws Exception {
        assertEquals(List.of("dataset/bathing-water-quality"), get("dataset?inRegion=" + REF + "region/north-west"));
        // Devon is expected to hold items of both datasets, north-west only of
        // bathing-water-quality.
        assertEquals(List.of("dataset/bathing-water-quality", "dataset/station-readings"), get("dataset?inRegion=" + DEVON));
    }

    @Test
    public void locate() throws Exception {
        assertEquals(List.of("feature/exeter", "feature/exmouth"), get("locate?lat=50.7&long=-3.5"));
        // dist=150 widens the answer from the two Devon features to include newquay and truro.
        assertEquals(List.of("feature/exeter", "feature/exmouth", "feature/newquay", "feature/truro"),
                get("locate?lat=50.7&long=-3.5&dist=150"));
    }

    @Test
    public void spatialErrors() throws Exception {
        assertError(400, "Illegal URI in inRegion request", "feature?inRegion=not-a-uri");
        assertError(400, "Illegal URI in inRegion request", "dataset?inRegion=not-a-uri");
        assertError(400, "Must supply lat and long values", "locate?lat=50.7");
        // Only the status is checked here, not the error text.
        assertEquals(400, call("locate?lat=abc&long=-3.5", null).statusCode());
        assertEquals(500, call("feature?inPolygon=not-wkt", null).statusCode());
    }
}
