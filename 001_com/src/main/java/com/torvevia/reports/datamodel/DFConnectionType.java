package com.torvevia.reports.datamodel;

/**
 * Kind of data foundation connection, told apart by the database driver (DLL) name the connection
 * names. Semantic-layer drivers give DSL connections; every other driver goes through the query
 * engine.
 */
public enum DFConnectionType {
    QUERY_ENGINE,
    DSL;

    /**
     * Driver names of the semantic-layer connections, compared case-insensitively.
     */
    private static final String[] DSL_DRIVER_NAMES = {
        "V12_DSL_DRIVER", "crdb_dsl.dll", "crdb_pquery.dll", "crdb_bics.dll"
    };

    /**
     * A null or unknown driver name is a query engine connection.
     */
    public static DFConnectionType lookupConnectionTypeByDll(String dllName) {
        if (dllName != null) {
            for (String name : DSL_DRIVER_NAMES) {
                if (name.equalsIgnoreCase(dllName)) {
                    return DSL;
                }
            }
        }
        return QUERY_ENGINE;
    }
}
