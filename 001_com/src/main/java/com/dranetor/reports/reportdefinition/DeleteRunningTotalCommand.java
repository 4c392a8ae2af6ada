/*
 * Deletes a running total field by reusing the generic field deletion command. The factory builds
 * the command, replaces its field ID with a running total field ID, runs the inherited not-in-use
 * check and returns it. Execute and redo hand the work to the base class and then mark the
 * document as modified, with logging before and after each step.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This deletion command uses DeleteFieldCommand for deleting a RunningTotalField.
 *
 * The field id is for running total fields rather than for formula fields.
 */
public class DeleteRunningTotalCommand extends com.dranetor.reports.reportdefinition.DeleteFieldCommand
{
    ////////////////////////////////////////////////////////////////
    // Logging data
    ////////////////////////////////////////////////////////////////
    private static String commandName = "DeleteRunningTotalCommand";
    private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

    ////////////////////////////////////////////////////////////////
    // Initialization
    ////////////////////////////////////////////////////////////////

    public static Command create(ReportDocument parentReportDoc, String runningTotalFieldName)
    {
        if (logger.isEnabled(logLevel))
        {
            Object[] o = new Object[] { "runningTotalFieldName=" + runningTotalFieldName };
            CommandLogHelper.logCommand(logger, logLevel, commandName, null, true, parentReportDoc, o);
        }
        DeleteFieldCommand command;

        assert parentReportDoc != null;
        assert runningTotalFieldName != null;
        command = new DeleteRunningTotalCommand(parentReportDoc, runningTotalFieldName);

        // This inherited check runs at creation, so it happens before the caller ever receives the
        // command.
        command.validateNotInUse();

        if (logger.isEnabled(logLevel)) CommandLogHelper.logCommand(logger, logLevel, commandName, command, false, parentReportDoc, null);

        return command;
    }

    private DeleteRunningTotalCommand(ReportDocument parentReportDoc, String runningTotalFieldName)
    {
        // The base constructor is given only the document and the logging name; the field to
        // delete is set on the next line.
        super(parentReportDoc, commandName);
        // Assigned after the super call, so it replaces any value the base constructor stored. The
        // inherited execute and redo resolve the field through this ID.
        this.fieldId = RunningTotalFieldID.create(runningTotalFieldName);
    } //constructor

    ////////////////////////////////////////////////////////////////
    // Command methods
    ////////////////////////////////////////////////////////////////
    /**
     * Perform the command.
     */
    @Override
    protected void execute()
    {
        if (logger.isEnabled(logLevel)) CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getDocument());

        super.execute();
        // Reached only when the base deletion returns normally; an exception thrown there leaves
        // the modified flag untouched.
        getDocument().setModified(true);

        if (logger.isEnabled(logLevel)) CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getDocument());
    } //end method execute

    /**
     * Restores the deleted field.
     */
    @Override
    protected void redo()
    {
        if (logger.isEnabled(logLevel)) CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, getDocument());

        // The base class does the work here too. The modified flag is set only after that call
        // returns without throwing.
        super.redo();
        getDocument().setModified(true);

        if (logger.isEnabled(logLevel)) CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, getDocument());
    }
} //end public class DeleteRunningTotalCommand
