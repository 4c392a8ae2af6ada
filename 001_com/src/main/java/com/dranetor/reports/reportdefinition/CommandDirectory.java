package com.dranetor.reports.reportdefinition;

import java.util.List;

/**
 * This class gives us access to a list of command keys that
 * are available from the definitionResources
 *
 * @see com.dranetor.reports.reportdefinition.ReportDefinitionResources
 */
public final class CommandDirectory
{
    public static List getCommands()
    {
        // Returns the keys as ReportDefinitionResources gives them.
        return ReportDefinitionResources.getCommandKeys();
    }
}
