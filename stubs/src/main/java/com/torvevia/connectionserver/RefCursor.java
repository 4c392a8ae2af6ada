package com.torvevia.connectionserver;

/*
 * Stand-in for the Connection Server client API (com.torvevia.connectionserver), which no
 * registry serves and no machine here has. Only the members the project calls.
 */
/** Placeholder handed to a procedure for a cursor parameter; the server fills it. */
public class RefCursor {
    public RefCursor() {
    }
}
