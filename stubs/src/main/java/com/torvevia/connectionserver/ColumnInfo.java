package com.torvevia.connectionserver;

/*
 * Stand-in for the Connection Server client API (com.torvevia.connectionserver), which no
 * registry serves and no machine here has. Only the members the project calls.
 */
/** A column of a table as the dictionary lists it. */
public class ColumnInfo extends FieldInfo {
    private final String description;

    public ColumnInfo(String name, SQLType dataType, String typeName, long columnSize, short decimalDigits, boolean unsigned, String description) {
        super(name, dataType, typeName, columnSize, decimalDigits, unsigned);
        this.description = description;
    }

    public String Description() {
        return description;
    }
}
