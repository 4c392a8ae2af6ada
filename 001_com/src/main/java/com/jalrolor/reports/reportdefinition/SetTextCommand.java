/*
 * Command that sets the text of one text object. create rejects null arguments and builds the
 * command. redo writes the new text onto the object returned by getReportObject. Only the forward
 * step is defined in this class, and the constructor passes ignoreDocumentReadOnly on to
 * ChangeTextObjectCommand.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SetTextCommand extends ChangeTextObjectCommand
{
    private SetTextCommand(ReportDocument reportDocument,
        TextObject targetTextObject, String newText, boolean ignoreDocumentReadOnly)
    {
        // ignoreDocumentReadOnly is handed to the base constructor and is not kept in this class.
        super(reportDocument, commandName, targetTextObject, ignoreDocumentReadOnly);
        this.newText = newText;
    }
    
    public static Command create(ReportDocument reportDocument,
        TextObject targetTextObject, String newText, boolean ignoreDocumentReadOnly) throws CrystalException
    {
        if ( logger.isEnabled(ReportCommand.logLevel) ) {
            Object[] params = new Object[2];
            params[0] = "targetTextObject=" + targetTextObject;
            params[1] = "newText=" + CommandLogHelper.quote(newText);
            CommandLogHelper.logCreateCommand( logger, ReportCommand.logLevel, commandName, null, true, reportDocument, params);
        }

        // Only null is rejected; a text of length zero is accepted as the new text.
        if (reportDocument == null || targetTextObject == null || newText == null) {
            throw new InvalidArgumentException();
        }

        SetTextCommand command = new SetTextCommand(reportDocument, targetTextObject, newText, ignoreDocumentReadOnly);
        
        if ( logger.isEnabled(ReportCommand.logLevel) ) CommandLogHelper.logCreateCommand( logger, ReportCommand.logLevel, commandName, command, false, reportDocument, null);

        return command;
    }

    @Override
    protected void redo() throws CrystalException
    {
        if ( logger.isEnabled(ReportCommand.logLevel) ) CommandLogHelper.logPerform( logger, ReportCommand.logLevel, commandName, this, true, getReportDocument());

        // The cast relies on the target given at construction being a TextObject, as create's
        // parameter type requires.
        TextObject textObject = (TextObject)this.getReportObject();
        textObject.setText(newText);

        if ( logger.isEnabled(ReportCommand.logLevel) ) CommandLogHelper.logPerform( logger, ReportCommand.logLevel, commandName, this, false, getReportDocument());
    }

    private String newText;
    private static String commandName = "SetTextCommand";
    /**
     * Built from commandName, declared on the line above, so the name is set when this static
     * initializer runs.
     */
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + commandName);
}
