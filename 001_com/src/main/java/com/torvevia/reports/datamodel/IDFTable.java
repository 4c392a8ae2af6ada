package com.torvevia.reports.datamodel;

import java.util.Collection;

/**
 * Catalog table that exposes its fields, naming details and kind.
 */
public interface IDFTable extends IDFCatalogItem {
    Collection<? extends IDFField> getFields() throws DFException;

    IDFField getField(String name);

    IDFConnection getConnection();

    String getName();

    String getAlias();

    String getDescription();

    String getSchema();

    String getOwner();

    /** The table's full name in its database (the queryengine Table's qualified name). */
    String getQualifiedName();

    DFTableType getTableType();

    /**
     * What the table reads from its database: a command table's command text, any other table's
     * qualified name. The data layer compares it to tell whether a table of the same name changed
     * between two runtimes.
     */
    String getDefinition();
}
