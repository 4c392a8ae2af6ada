package com.torvevia.connectionserver;

/*
 * Stand-in for the Connection Server client API (com.torvevia.connectionserver), which no
 * registry serves and no machine here has. Only the members the project calls.
 */
import com.sap.connectivity.foundation.api.CSException;

import java.util.Collection;

/**
 * The catalog of one database: qualifiers, owners, tables and columns. This stand-in has no server
 * to read a catalog from, so listing fails with a CSException.
 */
public class Dictionary {
    private final String database;
    private final DictionaryPropertySet properties;
    private boolean closed = false;

    public Dictionary(String database, DictionaryPropertySet properties) {
        this.database = database;
        this.properties = properties;
    }

    /** Name of the database kind this dictionary reads. */
    public String DataBase() throws CSException {
        return database;
    }

    public DictionaryPropertySet Properties() throws CSException {
        return properties;
    }

    public QualifierSet Qualifiers() throws CSException {
        throw ConnectionServer.notAvailable();
    }

    public OwnerSet Owners() throws CSException {
        throw ConnectionServer.notAvailable();
    }

    public OwnerSet Owners(QualifierType qualifier) throws CSException {
        throw ConnectionServer.notAvailable();
    }

    public TableSet Tables(QualifierType qualifier, OwnerType owner, String name, Collection<String> tableTypes) throws CSException {
        throw ConnectionServer.notAvailable();
    }

    public ColumnSet Columns(String qualifier, String owner, String table) throws CSException {
        throw ConnectionServer.notAvailable();
    }

    public ColumnSet Columns(Table table) throws CSException {
        throw ConnectionServer.notAvailable();
    }

    public ResultSet ForeignKeys(Table table) throws CSException {
        throw ConnectionServer.notAvailable();
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }
}
