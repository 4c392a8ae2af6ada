package com.torvevia.connectionserver;

/*
 * Stand-in for the Connection Server client API (com.torvevia.connectionserver), which no
 * registry serves and no machine here has. Only the members the project calls.
 */
import java.util.Set;

/** A database kind a network layer can reach, and what it can be used for. */
public class DataBase {
    private final String name;
    private final String family;
    private final Set<PropertySet.SupportLevel> supportKind;

    public DataBase(String name, String family, Set<PropertySet.SupportLevel> supportKind) {
        this.name = name;
        this.family = family;
        this.supportKind = supportKind;
    }

    public String Name() {
        return name;
    }

    public String Family() {
        return family;
    }

    public Set<PropertySet.SupportLevel> SupportKind() {
        return supportKind;
    }
}
