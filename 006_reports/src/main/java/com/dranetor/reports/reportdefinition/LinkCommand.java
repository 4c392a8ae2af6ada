/*
 * Composite command that creates one DeleteSubreportLinkCommand for each object name in the list,
 * all against the same subreport, and adds each one as a child of this command in list order.
 */
package com.dranetor.reports.reportdefinition;

import java.util.ArrayList;

import com.dranetor.reports.common.CommandResult;
import com.jalrolor.reports.common.asserts.CrystalAssert;

public class LinkCommand extends ReportCommand
{
    public static CommandResult create(ReportDocument parent, ArrayList linkedReportObjects, ReportDocument subreport)
    {
        CrystalAssert.check(parent != null && linkedReportObjects != null && subreport != null);
        if (parent == null || linkedReportObjects == null || subreport == null)
            return null;
        return new LinkCommand(parent, linkedReportObjects, subreport);
    }

    private LinkCommand(ReportDocument parent, ArrayList linkedReportObjects, ReportDocument subreport)
    {
        super(parent, "DeleteSubreportLinksCommand");
        int n = linkedReportObjects.size();
        for (int i = 0; i < n; ++i)
        {
            // Each entry must be a String, or the cast throws ClassCastException; an empty list
            // gives a command with no children.
            String objName = (String)linkedReportObjects.get(i);
            CommandResult deleteCmd = DeleteSubreportLinkCommand.create(parent, objName, subreport);
            addCommand(deleteCmd);
        }
    }
}
