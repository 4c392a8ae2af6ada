package com.dranetor.reports.reportdefinition;

/**
 * Gives access to an object's FilteredObjectSet.
 */
public interface HasSection
{
    FilteredObjectSet getSection();
}
