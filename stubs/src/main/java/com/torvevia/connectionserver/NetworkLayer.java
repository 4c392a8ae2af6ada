package com.torvevia.connectionserver;

/*
 * Stand-in for the Connection Server client API (com.torvevia.connectionserver), which no
 * registry serves and no machine here has. Only the members the project calls.
 */
/** A connectivity layer (ODBC, JDBC, a native client) the server can use. */
public class NetworkLayer {
    private final String name;
    private final String internalName;
    private final String comment;

    public NetworkLayer(String name, String internalName, String comment) {
        this.name = name;
        this.internalName = internalName;
        this.comment = comment;
    }

    public String Name() {
        return name;
    }

    public String InternalName() {
        return internalName;
    }

    public String Comment() {
        return comment;
    }
}
