package com.torvevia.connectionserver;

/*
 * Stand-in for the Connection Server client API (com.torvevia.connectionserver), which no
 * registry serves and no machine here has. Only the members the project calls.
 */
/** A table, view or procedure of a database. */
public class DBObject {
    private final String qualifier;
    private final String owner;
    private final String name;
    private final String type;
    private final String description;

    public DBObject(String qualifier, String owner, String name, String type, String description) {
        this.qualifier = qualifier;
        this.owner = owner;
        this.name = name;
        this.type = type;
        this.description = description;
    }

    public String Qualifier() {
        return qualifier;
    }

    public String Owner() {
        return owner;
    }

    public String Name() {
        return name;
    }

    public String Type() {
        return type;
    }

    public String Description() {
        return description;
    }
}
