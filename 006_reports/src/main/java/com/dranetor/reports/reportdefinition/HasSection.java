package com.dranetor.reports.reportdefinition;

/**
 * Gives access to an object's FilteredObjectSet.
 */
public interface HasSection
{
    com.jalrolor.reports.reportdefinition.ManagedFieldSet getSection();
}
