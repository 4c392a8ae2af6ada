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

    DFTableType getTableType();
}
