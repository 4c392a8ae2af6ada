package com.torvevia.connectionserver;

/*
 * Stand-in for the Connection Server client API (com.torvevia.connectionserver), which no
 * registry serves and no machine here has. Only the members the project calls.
 */
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;

/** The configuration of a database kind: settings by domain, and the operators it supports. */
public class DbParameterSet {
    /** An operator the database supports, named by its tag (EQUAL, AND, ...). */
    public static class Operator {
        private final String tag;

        public Operator(String tag) {
            this.tag = tag;
        }

        public String Tag() {
            return tag;
        }
    }

    private final Map<String, Map<String, String>> configuration = new LinkedHashMap<String, Map<String, String>>();
    private final Map<String, Operator> operators = new LinkedHashMap<String, Operator>();

    public List<String> Domains() {
        return new ArrayList<String>(configuration.keySet());
    }

    /** The settings of one domain; empty for a domain not known. */
    public Map<String, String> Configuration(String domain) {
        Map<String, String> settings = configuration.get(domain);
        return settings == null ? new LinkedHashMap<String, String>() : settings;
    }

    public Map<String, Operator> Operators() {
        return operators;
    }
}
