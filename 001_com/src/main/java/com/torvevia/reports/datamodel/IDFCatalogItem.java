/*
 * Common type of what IDFConnection.browse lists; IDFTable and IDFQualifier extend it.
 */
package com.torvevia.reports.datamodel;

public interface IDFCatalogItem {
}
