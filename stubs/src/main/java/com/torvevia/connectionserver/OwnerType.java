package com.torvevia.connectionserver;

/*
 * Stand-in for the Connection Server client API (com.torvevia.connectionserver), which no
 * registry serves and no machine here has. Only the members the project calls.
 */
/** The owner (schema) part of a table name. */
public class OwnerType {
    private final String name;

    public OwnerType(String name) {
        this.name = name;
    }

    public static OwnerType getInstance(String name) {
        return new OwnerType(name);
    }

    public String toString() {
        return name;
    }
}
