package com.torvevia.connectionserver;

/*
 * Stand-in for the Connection Server client API (com.torvevia.connectionserver), which no
 * registry serves and no machine here has. Only the members the project calls.
 */
import java.util.Map;
import java.util.StringTokenizer;

/** The profile a job of one network layer and database is made from. */
public class JobDescriptor {
    private final DbParameterSet dbParameters = new DbParameterSet();

    public DbParameterSet DbParameters() {
        return dbParameters;
    }

    /** Job properties from a parameter string of NAME=VALUE pairs separated by semicolons. */
    public JobPropertySet Properties(String parameters) {
        JobPropertySet props = new JobPropertySet();
        if (parameters != null) {
            StringTokenizer pairs = new StringTokenizer(parameters, ";");
            while (pairs.hasMoreTokens()) {
                String pair = pairs.nextToken();
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    props.setStringProperty(pair.substring(0, eq).trim(), pair.substring(eq + 1));
                }
            }
        }
        return props;
    }

    public JobPropertySet Properties(Map<String, String> parameters) {
        JobPropertySet props = new JobPropertySet();
        if (parameters != null) {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                props.setStringProperty(entry.getKey(), entry.getValue());
            }
        }
        return props;
    }
}
