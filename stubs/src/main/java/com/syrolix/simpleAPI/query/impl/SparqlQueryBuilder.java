package com.syrolix.simpleAPI.query.impl;

/**
 * Stand-in for the framework's SPARQL query builder: holds an endpoint's pattern, with the
 * groups injected before it and the filters put after it.
 */
public class SparqlQueryBuilder {

    protected final String pattern;

    public SparqlQueryBuilder(String pattern) {
        this.pattern = pattern;
    }

    /**
     * Each injected pattern is a group of its own, so its bind(... as ?id) stays in it.
     */
    public SparqlQueryBuilder inject(String injected) {
        return new SparqlQueryBuilder("{ " + injected + " }\n" + pattern);
    }

    public SparqlQueryBuilder filter(String filter) {
        return new SparqlQueryBuilder(pattern + "\n" + filter);
    }

    public String getPattern() {
        return pattern;
    }
}
