/*
 * Tests the dataset data endpoint through the running webapp, and DatasetAccessor and
 * DatasetManager directly. uriInfo builds a UriInfo from a URL string so those classes can be
 * driven without a real request. Filters by feature, region and limit are expected to narrow the
 * answer, and a non-URI region to give 400. A dataset that can't be used is expected to give 500
 * with a fixed text. accessorMapsNamesAndValues checks how request parameters are renamed and
 * rewritten into the upstream URL.
 */
package com.syrolix.ref.webapi;

import static com.syrolix.ref.webapi.WebApp.REF;
import static com.syrolix.ref.webapi.WebApp.assertError;
import static com.syrolix.ref.webapi.WebApp.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.syrolix.appbase.webapi.WebApiException;
import com.syrolix.ref.webapi.DatasetAccessor.Dimension;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.List;
import java.util.Set;

import javax.ws.rs.core.UriInfo;

import org.glassfish.jersey.uri.UriComponent;
import org.junit.Test;

/**
 * A dataset's data passed on to its upstream, and the rules DatasetAccessor and DatasetManager
 * rest on.
 */
public class DataTest {

    /**
     * A request's UriInfo, as far as DatasetAccessor and DatasetManager read it.
     */
    static UriInfo uriInfo(String url) {
        URI uri = URI.create(url);
        // The proxy answers getAbsolutePath with the URI and every other method with the decoded
        // query parameters. So only getAbsolutePath and methods returning the query map may be
        // called on it.
        return (UriInfo) Proxy.newProxyInstance(UriInfo.class.getClassLoader(), new Class<?>[] {UriInfo.class},
                (proxy, method, args) -> method.getName().equals("getAbsolutePath") ? uri : UriComponent.decodeQuery(uri, true));
    }

    @Test
    public void dataComesFromTheUpstream() throws Exception {
        String data = "dataset/bathing-water-quality/data";
        String southWest = REF + "region/south-west";
        assertEquals(List.of("feature/blackpool", "feature/exmouth", "feature/newquay"), get(data));
        // After the first data request, the accessor is held in DatasetManager's map under the
        // dataset name.
        assertTrue(DatasetManager.datasetAccessors.containsKey("bathing-water-quality"));
        assertEquals(List.of("feature/exmouth"), get(data + "?feature=" + REF + "feature/exmouth"));
        assertEquals(List.of("feature/exmouth", "feature/newquay"), get(data + "?region=" + southWest));
        // Only the count is checked, not which feature is kept.
        assertEquals(1, get(data + "?limit=1").size());
        assertEquals(List.of("feature/exmouth"), get(data + "?limit=1&region=" + southWest));
        assertError(400, "Illegal URI in inRegion request", data + "?region=not-a-uri");
        // A dataset that exists but doesn't fit and one that doesn't exist at all both give the
        // same 500 text.
        assertError(500, "Dataset description doesn't match expectations", "dataset/station-readings/data");
        assertError(500, "Dataset description doesn't match expectations", "dataset/no-such-dataset/data");
    }

    @Test
    public void accessorMapsNamesAndValues() {
        // The upstream URL already has fixed=1 and limit=50. The expected result keeps fixed=1 and
        // has the request's limit=5 in place of limit=50.
        DatasetAccessor accessor = new DatasetAccessor("http://up/data?fixed=1&limit=50");
        Dimension date = new Dimension("date", "dt");
        // With a min name set, min-date=1 is sent as from=1. max-date, with no max name, becomes
        // max- plus the upstream name, giving max-dt=2.
        date.setMinName("from");
        accessor.addDimension(date);
        Dimension feature = new Dimension("feature", "id");
        feature.setValueBase("http://x/f/");
        accessor.addDimension(feature);
        accessor.addDimension(new Dimension("limit", "limit"));
        String url = accessor.mapRequest(uriInfo(
                "http://api/d/data?min-date=1&max-date=2&feature=http://x/f/a&feature=b/http://x/f/c&other=o&limit=5"));
        // Splitting on ? and & and comparing as a Set checks the parameters in any order. other=o,
        // not a dimension, passes through unchanged.
        assertEquals(Set.of("http://up/data", "fixed=1", "from=1", "max-dt=2", "id=a", "id=b%2Fhttp%3A%2F%2Fx%2Ff%2Fc",
                "other=o", "limit=5"), Set.of(url.split("[?&]")));
    }

    @Test
    public void managerRejectsADescriptionThatIsNotServed() throws Exception {
        // The UriInfo points at localhost:8080, so the server is started first. The failure
        // surfaces as a thrown exception whose response status and message are read directly.
        WebApp.start();
        WebApiException e = assertThrows(WebApiException.class,
                () -> DatasetManager.getDatasetAccessor("missing", uriInfo("http://localhost:8080/assets/missing/data")));
        assertEquals(500, e.getResponse().getStatus());
        assertEquals("Can't access dataset description", e.getMessage());
    }
}
