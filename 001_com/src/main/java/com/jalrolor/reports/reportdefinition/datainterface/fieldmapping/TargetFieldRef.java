/*
 * A target-side field reference that may also hold a database connection. Equality is inherited,
 * so the connection plays no part in comparisons or map lookups.
 */
package com.jalrolor.reports.reportdefinition.datainterface.fieldmapping;

import com.jalrolor.reports.reportdefinition.datainterface.DatabaseConnection;

public class TargetFieldRef extends FieldRef {

    /**
     * "." splits into an empty table name and an empty field name.
     */
    public static final TargetFieldRef EMPTY = new TargetFieldRef(".");
    /**
     * The same object as EMPTY, so a reference comparison against either one matches both.
     */
    public final static TargetFieldRef DEFAULT = EMPTY;

    private final DatabaseConnection connection;

    public TargetFieldRef(String fullName) {
        super(fullName);
        this.connection = null;
    }
    
    public TargetFieldRef(String name, DatabaseConnection connection) {
        super(name);
        this.connection = connection;
    }

    public DatabaseConnection getConnection() {
        return this.connection;
    }
}
