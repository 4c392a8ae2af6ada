package com.torvevia.connectionserver;

/*
 * Stand-in for the Connection Server client API (com.torvevia.connectionserver), which no
 * registry serves and no machine here has. Only the members the project calls.
 */
/** The qualifier (catalog) part of a table name. */
public class QualifierType {
    private final String name;

    public QualifierType(String name) {
        this.name = name;
    }

    public static QualifierType getInstance(String name) {
        return new QualifierType(name);
    }

    public String toString() {
        return name;
    }
}
