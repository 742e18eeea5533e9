package com.syrolix.simpleAPI.requests;

import com.syrolix.simpleAPI.query.impl.SparqlQueryBuilder;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import org.apache.jena.atlas.json.JsonArray;
import org.apache.jena.atlas.json.JsonNumber;
import org.apache.jena.atlas.json.JsonObject;
import org.apache.jena.atlas.json.JsonString;
import org.apache.jena.atlas.json.JsonValue;
import org.apache.jena.query.QueryExecution;
import org.apache.jena.query.QueryExecutionFactory;
import org.apache.jena.rdf.model.Literal;
import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.RDFNode;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.sparql.util.FmtUtils;

/**
 * Stand-in for the framework's Call: one endpoint's query for one request, run on the store and
 * given as {"items": [...]}.
 */
public class Call {

    protected final Model store;
    protected final Request request;
    protected Object queryBuilder;

    public Call(Model store, String pattern, Request request) {
        this.store = store;
        this.request = request;
        this.queryBuilder = new SparqlQueryBuilder(pattern);
    }

    public Request getRequest() {
        return request;
    }

    public void updateQueryBuilder(UnaryOperator<Object> update) {
        queryBuilder = update.apply(queryBuilder);
    }

    /**
     * Applies the parameters still available: _limit and _offset page the list, any other name p
     * not starting with _ keeps the items whose core:p value, as a string, is one of its values.
     */
    public JsonObject getResults() {
        StringBuilder query = new StringBuilder();
        store.getNsPrefixMap().forEach((prefix, ns) -> query.append(String.format("PREFIX %s: <%s>\n", prefix, ns)));
        query.append("SELECT DISTINCT ?id WHERE {\n").append(((SparqlQueryBuilder) queryBuilder).getPattern());
        String paging = "";
        int n = 0;
        for (Map.Entry<String, List<String>> parameter : request.getAvailable().entrySet()) {
            String name = parameter.getKey();
            if (name.equals("_limit") || name.equals("_offset")) {
                paging += String.format(" %s %d", name.substring(1), request.getAsNumber(name).longValue());
            } else if (!name.startsWith("_")) {
                String values = parameter.getValue().stream().map(FmtUtils::stringForString).collect(Collectors.joining(", "));
                query.append(String.format("\n?id ?_p%d ?_v%d . FILTER(str(?_p%d) = %s && str(?_v%d) IN (%s))",
                        n, n, n, FmtUtils.stringForString(store.expandPrefix("core:" + name)), n, values));
                n++;
            }
        }
        query.append("\n} ORDER BY ?id").append(paging);
        JsonArray items = new JsonArray();
        try (QueryExecution execution = QueryExecutionFactory.create(query.toString(), store)) {
            execution.execSelect().forEachRemaining(row -> items.add(describe(row.getResource("id"))));
        }
        JsonObject results = new JsonObject();
        results.put("items", items);
        return results;
    }

    /**
     * A resource's properties by local name: IRIs as strings, literals as values, blank nodes
     * nested, and several values as an array.
     */
    protected JsonObject describe(Resource resource) {
        JsonObject item = new JsonObject();
        if (resource.isURIResource()) {
            item.put("@id", resource.getURI());
        }
        resource.listProperties().forEachRemaining(statement -> {
            String key = statement.getPredicate().getLocalName();
            JsonValue value = toJson(statement.getObject());
            if (!item.hasKey(key)) {
                item.put(key, value);
            } else if (item.get(key).isArray()) {
                item.get(key).getAsArray().add(value);
            } else {
                JsonArray values = new JsonArray();
                values.add(item.get(key));
                values.add(value);
                item.put(key, values);
            }
        });
        return item;
    }

    protected JsonValue toJson(RDFNode node) {
        if (node.isAnon()) {
            return describe(node.asResource());
        } else if (node.isURIResource()) {
            return new JsonString(node.asResource().getURI());
        }
        Literal literal = node.asLiteral();
        return literal.getValue() instanceof Number
                ? JsonNumber.value(new BigDecimal(literal.getLexicalForm()))
                : new JsonString(literal.getLexicalForm());
    }
}
