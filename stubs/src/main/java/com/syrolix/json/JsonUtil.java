package com.syrolix.json;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.jena.atlas.json.JsonValue;

/**
 * Stand-in for the framework's JsonUtil, with the one lookup DatasetManager calls.
 */
public class JsonUtil {

    /**
     * Follows object keys (String) and array indexes (Integer) and gives what it finds as plain
     * Java: Map, List, String, Number or Boolean; null when a step is missing.
     */
    public static Object getPath(JsonValue value, Object... path) {
        for (Object step : path) {
            if (step instanceof Integer && value.isArray() && (Integer) step < value.getAsArray().size()) {
                value = value.getAsArray().get((Integer) step);
            } else if (step instanceof String && value.isObject() && value.getAsObject().hasKey((String) step)) {
                value = value.getAsObject().get((String) step);
            } else {
                return null;
            }
        }
        if (value.isObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            value.getAsObject().forEach((key, v) -> map.put(key, getPath(v)));
            return map;
        } else if (value.isArray()) {
            List<Object> list = new ArrayList<>();
            value.getAsArray().forEach(v -> list.add(getPath(v)));
            return list;
        } else if (value.isString()) {
            return value.getAsString().value();
        } else if (value.isNumber()) {
            return value.getAsNumber().value();
        } else if (value.isBoolean()) {
            return value.getAsBoolean().value();
        }
        return null;
    }
}
