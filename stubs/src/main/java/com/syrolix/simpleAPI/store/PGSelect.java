package com.syrolix.simpleAPI.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.jena.graph.Graph;
import org.apache.jena.graph.Node;
import org.apache.jena.graph.NodeFactory;
import org.apache.jena.sparql.core.Var;
import org.apache.jena.sparql.engine.ExecutionContext;
import org.apache.jena.sparql.engine.QueryIterator;
import org.apache.jena.sparql.engine.binding.Binding;
import org.apache.jena.sparql.engine.binding.BindingFactory;
import org.apache.jena.sparql.engine.iterator.QueryIterPlainWrapper;
import org.apache.jena.sparql.pfunction.PFuncSimpleAndList;
import org.apache.jena.sparql.pfunction.PropFuncArg;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;

/**
 * Stand-in for the store's spatial function pg:PG_Select, as a Jena property function over the
 * WKT geometries of the store, done with JTS. ?u pg:PG_Select ('operation' arguments...) binds ?u,
 * once for each match, to a plain string:
 * ('inRegion' 'regionURI') and ('inPolygon' 'WKT'), the URIs of the resources within that area;
 * ('findWithin' lon lat dist), the URIs of the resources whose centroid is within dist km;
 * ('typesInRegion' 'regionURI'), the last path segment of the core:inSet of each resource in the
 * region.
 */
public class PGSelect extends PFuncSimpleAndList {

    protected final String geometry;
    protected final String inSet;

    public PGSelect(String geometry, String inSet) {
        this.geometry = geometry;
        this.inSet = inSet;
    }

    @Override
    public QueryIterator execEvaluated(Binding binding, Node subject, Node predicate, PropFuncArg object,
                                       ExecutionContext execCxt) {
        Graph graph = execCxt.getActiveGraph();
        Map<Node, Geometry> geometries = new HashMap<>();
        graph.find(Node.ANY, NodeFactory.createURI(geometry), Node.ANY)
             .forEachRemaining(t -> geometries.put(t.getSubject(), read(t.getObject().getLiteralLexicalForm())));
        List<Node> args = object.getArgList();
        String operation = args.get(0).getLiteralLexicalForm();
        Set<String> matches = new TreeSet<>();
        if (operation.equals("findWithin")) {
            double lon = number(args.get(1)), lat = number(args.get(2)), dist = number(args.get(3));
            geometries.forEach((node, g) -> {
                if (distance(lon, lat, g.getCentroid()) <= dist) {
                    matches.add(node.getURI());
                }
            });
        } else {
            String arg = args.get(1).getLiteralLexicalForm();
            Geometry area = operation.equals("inPolygon") ? read(arg) : geometries.get(NodeFactory.createURI(arg));
            geometries.forEach((node, g) -> {
                if (area != null && !node.getURI().equals(arg) && g.within(area)) {
                    if (operation.equals("typesInRegion")) {
                        graph.find(node, NodeFactory.createURI(inSet), Node.ANY)
                             .forEachRemaining(t -> matches.add(t.getObject().getURI().replaceAll(".*/", "")));
                    } else {
                        matches.add(node.getURI());
                    }
                }
            });
        }
        List<Binding> results = new ArrayList<>();
        for (String match : matches) {
            Node value = NodeFactory.createLiteral(match);
            if (subject.isVariable()) {
                results.add(BindingFactory.binding(binding, Var.alloc(subject), value));
            } else if (subject.equals(value)) {
                results.add(binding);
            }
        }
        return QueryIterPlainWrapper.create(results.iterator(), execCxt);
    }

    /**
     * Text that is not WKT makes the query fail.
     */
    protected static Geometry read(String wkt) {
        try {
            return new WKTReader().read(wkt);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not WKT: " + wkt, e);
        }
    }

    protected static double number(Node node) {
        return Double.parseDouble(node.getLiteralLexicalForm());
    }

    /**
     * Great-circle distance in kilometres.
     */
    protected static double distance(double lon, double lat, Point p) {
        double dLat = Math.toRadians(p.getY() - lat), dLon = Math.toRadians(p.getX() - lon);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(p.getY())) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }
}
