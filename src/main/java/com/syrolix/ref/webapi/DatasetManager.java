/*
 * Builds and caches one DatasetAccessor per dataset name, configured from that dataset's JSON
 * description. On the first request for a dataset it derives the description URL from the request
 * path and GETs it with a shared, lazily created client. It then reads the structure of the first
 * item and creates an accessor from its baseURL and dimension list. getDatasetAccessor is
 * synchronized, so concurrent first requests for the same dataset fetch the description once.
 */
package com.syrolix.ref.webapi;

import com.syrolix.appbase.webapi.WebApiException;
import com.syrolix.json.JsonUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.jena.atlas.json.JSON;
import org.apache.jena.atlas.json.JsonValue;

/**
 * Provides access to connectors to different data protocols 
 */
public class DatasetManager {
    
    /**
     * Keyed by the dataset path segment and never evicted, so a changed description is only picked
     * up after a restart.
     */
    protected static Map<String, DatasetAccessor> datasetAccessors = new HashMap<>();
    
    protected static Client client;
    
    /**
     * Synchronized so at most one client is created even under concurrent first use.
     */
    protected static synchronized Client getClient() {
        if (client == null) {
            client = ClientBuilder.newClient();
        }
        return client;
    }
    
    /**
     * Throws a 500 WebApiException when the description cannot be fetched with status 200, or when
     * it has no structure with a string baseURL.
     */
    public static synchronized DatasetAccessor getDatasetAccessor(String dataset, UriInfo uriInfo) {

        DatasetAccessor accessor = datasetAccessors.get(dataset);
        
        if (accessor == null) {
            // The dataset description lives at the request path without the trailing "/data"
            String metadataURL = uriInfo.getAbsolutePath().toString().replaceAll("/data$", "");
            WebTarget target = getClient().target(metadataURL);
           
            Response response = target.request().accept(MediaType.APPLICATION_JSON_TYPE).get();
            // Any status other than 200, including other 2xx codes, is rejected; the response is
            // closed before throwing so its connection is released.
            if (response.getStatus() != Response.Status.OK.getStatusCode()) {
                response.close();
                throw new WebApiException(Response.Status.INTERNAL_SERVER_ERROR, "Can't access dataset description");
            }
            
            JsonValue description = JSON.parse(response.readEntity(InputStream.class));
            // TODO handle list properly
            @SuppressWarnings("unchecked")
            Map<String, Object> struct = (Map<String, Object>) JsonUtil.getPath(description, "items", 0, "structure");
            
            // Only the structure of the first element of "items" is used; if it is absent,
            // accessor stays null and the check further down throws.
            if (struct != null) {
                Object baseURL = struct.get("baseURL");
                // A baseURL that is not a String leaves accessor null, which is treated as an
                // unusable description.
                if (baseURL != null && baseURL instanceof String) {
                    accessor = new DatasetAccessor(baseURL.toString());
                    
                    Object dims = struct.get("dimension");
                    if (dims != null && dims instanceof List) {
                        for (Object dim : (List<?>)dims) {
                            // Non-object entries, and entries missing either advertisedName or
                            // apiName, are skipped without error, so a partly valid list still
                            // yields an accessor.
                            if (dim instanceof Map) {
                                @SuppressWarnings("unchecked")
                                Map<String, Object> dimmap = (Map<String,Object>)dim;
                                String advertisedName = (String)dimmap.get("advertisedName");
                                String apiName = (String)dimmap.get("apiName");
                                if (apiName != null && advertisedName != null) {
                                    DatasetAccessor.Dimension d = new DatasetAccessor.Dimension(advertisedName, apiName);
                                    // Optional fields are set only when present; without minName
                                    // or maxName the dimension falls back to the prefixed apiName.
                                    String s = (String)dimmap.get("minName");
                                    if (s != null) {
                                        d.setMinName(s);
                                    }
                                    s = (String)dimmap.get("maxName");
                                    if (s != null) {
                                        d.setMaxName(s);
                                    }
                                    s = (String)dimmap.get("valueBase");
                                    if (s != null) {
                                        d.setValueBase(s);
                                    }
                                    accessor.addDimension(d);
                                }
                            }
                        }
                    }
                }
            }
            if (accessor == null) {
                throw new WebApiException(Response.Status.INTERNAL_SERVER_ERROR, "Dataset description doesn't match expectations");
            }
            // Only successfully built accessors are cached, so a failed description fetch is
            // retried on the next request.
            datasetAccessors.put(dataset, accessor);
        }
        return accessor;
    }
}
