package com.torvevia.connectionserver;

/*
 * Stand-in for the Connection Server client API (com.torvevia.connectionserver), which no
 * registry serves and no machine here has. Only the members the project calls.
 */
public class Procedure extends DBObject {
    public Procedure(String qualifier, String owner, String name, String description) {
        super(qualifier, owner, name, "PROCEDURE", description);
    }
}
