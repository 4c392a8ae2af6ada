package com.dranetor.reports.reportdefinition;

import java.util.List;

/**
 * The lists for the report definition module.
 */
public final class ReportDefinitionLists 
{
    /**
     * returns the ReportDefinition resource list.
     * @return List
     */
    public static List getResourceList ()
    {
        // Delegates to ReportDefinitionResources.getCommandKeys and returns an untyped List.
        return ReportDefinitionResources.getCommandKeys();
    }
}
