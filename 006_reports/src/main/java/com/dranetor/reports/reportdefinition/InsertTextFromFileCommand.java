/*
 * Inserts the contents of a named file into a text object at a given position as an undoable
 * command: create checks its arguments and builds the command, and execute performs the insertion,
 * fires a text-changed event and marks the report modified.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.ReportEventType;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.reportdefinition.events.ColourTextCommandHelper;

public class InsertTextFromFileCommand extends ReportCommand2
{
    private String fileName;
    private int insertPosition;

    /**
     * Returns null when the report, text object or file name is null, after the check reports it;
     * the position is passed on without any check.
     */
    public static CommandResult create(ReportDefinition reportDefinition, TextObject2 textObject, String fileName, int insertPosition)
    {
        Assertions.check(reportDefinition != null && textObject != null && fileName != null);
        if (reportDefinition != null && textObject != null && fileName != null)
        {
            return new InsertTextFromFileCommand(reportDefinition, textObject, fileName, insertPosition);
        }
        return null;
    }

    private InsertTextFromFileCommand(ReportDefinition reportDefinition, TextObject2 textObject, String fileName, int insertPosition)
    {
        super(reportDefinition, "InsertTextFromFileCommand", textObject);
        this.fileName = fileName;
        this.insertPosition = insertPosition;
    }

    public boolean isUndoable()
    {
        return true;
    }

    public void execute() throws ReportCommandException
    {
        try
        {
            TextObject2 textObject = (TextObject2)this.getTargetObject();
            textObject.insertTextFromFile(this.fileName, this.insertPosition);
            this.getReportDefinition().fireEvent(ReportEventType.TEXT_CHANGED, new ColourTextCommandHelper(textObject));
            this.getReportDefinition().setModified(true);
        }
        catch (Exception e)
        {
            // Any failure in the three steps above, including one from insertTextFromFile, is
            // rethrown as ReportModificationException with the command name as its message
            // argument and the cause attached.
            String[] args = new String[] { this.getCommandName() };
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError3", args, e);
        }
    }
}
