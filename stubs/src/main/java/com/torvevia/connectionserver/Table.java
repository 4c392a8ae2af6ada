package com.torvevia.connectionserver;

/*
 * Stand-in for the Connection Server client API (com.torvevia.connectionserver), which no
 * registry serves and no machine here has. Only the members the project calls.
 */
public class Table extends DBObject {
    public Table(String qualifier, String owner, String name, String type, String description) {
        super(qualifier, owner, name, type, description);
    }
}
