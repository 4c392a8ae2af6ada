/*
 * Catalog item naming a qualifier, both whole and split into parts.
 */
package com.torvevia.reports.datamodel;

public interface IDFQualifier extends IDFCatalogItem {
    String getQualifierName();

    String[] getQualifierParts();
}
