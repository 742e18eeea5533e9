package com.syrolix.appbase.templates;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Stand-in for the framework's URLBuilder: an immutable URL whose query parameters can be
 * tested, removed and added.
 */
public class URLBuilder {

    protected final String base;
    protected final List<String[]> query;

    public URLBuilder(String url) {
        int q = url.indexOf('?');
        base = q < 0 ? url : url.substring(0, q);
        query = new ArrayList<>();
        if (q >= 0) {
            for (String pair : url.substring(q + 1).split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.add(new String[] {URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : ""});
            }
        }
    }

    protected URLBuilder(String base, List<String[]> query) {
        this.base = base;
        this.query = query;
    }

    public boolean hasQuery(String name) {
        return query.stream().anyMatch(p -> p[0].equals(name));
    }

    public URLBuilder removeQuery(String name) {
        return new URLBuilder(base, query.stream().filter(p -> !p[0].equals(name)).collect(Collectors.toList()));
    }

    public URLBuilder addQuery(String name, String value) {
        List<String[]> added = new ArrayList<>(query);
        added.add(new String[] {name, value});
        return new URLBuilder(base, added);
    }

    @Override
    public String toString() {
        return query.isEmpty() ? base : base + "?" + query.stream()
                .map(p -> URLEncoder.encode(p[0], StandardCharsets.UTF_8) + "=" + URLEncoder.encode(p[1], StandardCharsets.UTF_8))
                .collect(Collectors.joining("&"));
    }
}
