/*
 * A composite command that, when constructed, adds a ClearObjectCommand sub-command for every OLE
 * object in every formatting of the report definition. Nothing else in the definition is touched.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandResult;
import com.jalrolor.reports.common.asserts.CrystalAssert;

public class SubreportAction extends ReportCommand
{
    private SubreportAction(ReportDocument reportDocument)
    {
        super(reportDocument, "DeleteOleObjectsCommand");
        ReportDocument2 reportDocument2 = this.getDocument().getReportDefinition();
        CrystalAssert.check(reportDocument2 != null);
        // Formattings and their objects are both walked from the last index to the first, so
        // sub-commands are added starting with the last object of the last formatting.
        for (int oleObjectIndex = reportDocument2.getFormattingCount() - 1; oleObjectIndex >= 0; -- oleObjectIndex)
        {
            Formatting formatting = reportDocument2.getFormattingAt(oleObjectIndex);
            for (int connectionTargetIndex = formatting.getObjectCount() - 1; connectionTargetIndex >= 0; -- connectionTargetIndex)
            {
                ConnectionTarget connectionTarget = formatting.getObjectAt(connectionTargetIndex);
                if (connectionTarget.isOleObject())
                {
                    CommandResult clearCommand = ClearObjectCommand.create(this.getDocument(), connectionTarget, false);
                    this.addSubCommand(clearCommand);
                }
            }
        }
    }

    /**
     * Returns null instead of a command when the document is null.
     */
    public static CommandResult create(ReportDocument reportDocument)
    {
        CrystalAssert.check(reportDocument != null);
        if (reportDocument == null)
        {
            return null;
        }
        return new SubreportAction(reportDocument);
    }
}
