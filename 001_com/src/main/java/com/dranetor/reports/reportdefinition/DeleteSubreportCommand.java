/*
 * Deletes a subreport by wrapping a ClearObjectCommand aimed at the parent report's object for
 * that subreport. The constructor looks that object up in the parent's definition model and
 * creates the clear command at once. Prepare, execute, undo and redo each forward to that one
 * clear command, with logging before and after the call. The clear command is the only state the
 * class keeps.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * DeleteSubreportCommand is used to delete a subreport.
 *
 */
public class DeleteSubreportCommand extends ReportCommand
{
    ////////////////////////////////////////////////////////////////
    // Locals
    ////////////////////////////////////////////////////////////////
    ClearObjectCommand clearCommand = null;

    ////////////////////////////////////////////////////////////////
    // Logging data
    ////////////////////////////////////////////////////////////////
    private static String commandName = "DeleteSubreportCommand";
    private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

    ////////////////////////////////////////////////////////////////
    // Construction
    ////////////////////////////////////////////////////////////////

    public static Command create(ReportDocument parentReportDoc,
                                         ReportDocument subreportDoc,
                                         boolean adjustObjectsAfter)
    {
        DeleteSubreportCommand command;

        if (logger.isEnabled(logLevel))
        {
            Object[] o = new Object[] { "subreportDoc=" + subreportDoc, "adjustObjectsAfter=" + adjustObjectsAfter };
            CommandLogHelper.logCommand(logger, logLevel, commandName, null, true, parentReportDoc, o);
        }

        assert (parentReportDoc != null && subreportDoc != null);
        // No validation call follows; any checks come from ClearObjectCommand.create, which runs
        // inside the constructor.
        command = new DeleteSubreportCommand(parentReportDoc, subreportDoc, adjustObjectsAfter);

        if (logger.isEnabled(logLevel)) CommandLogHelper.logCommand(logger, logLevel, commandName, command, false, parentReportDoc, null);

        return command;
    }

    private DeleteSubreportCommand(ReportDocument parentReportDoc,
                                           ReportDocument subreportDoc,
                                           boolean adjustObjectsAfter)
    {
        super(parentReportDoc, commandName);

        ReportDefinitionModel model;
        // This is the model of the parent document passed to super. It is searched for the object
        // that holds the given subreport document.
        model = this.getReportDefinitionModel();

        assert model != null;

        // Create a clear command to clear the subreport object.
        clearCommand = (ClearObjectCommand)ClearObjectCommand.create(parentReportDoc, model.findSubreportObject(subreportDoc), adjustObjectsAfter);
    }

    ////////////////////////////////////////////////////////////////
    // Methods
    ////////////////////////////////////////////////////////////////

    /**
     * Prepares the clear command.
     */
    @Override
    protected void prepare()
    {
        if (logger.isEnabled(logLevel)) CommandLogHelper.logSetup(logger, logLevel, commandName, this, true, getDocument());

        // The clear command is prepared here so that execute can run it; DeleteSectionCommand
        // likewise calls prepare on a clear command before execute.
        clearCommand.prepare();

        if (logger.isEnabled(logLevel)) CommandLogHelper.logSetup(logger, logLevel, commandName, this, false, getDocument());
    } //end method prepare

    /**
     * isUndoable
     */
    @Override
    public boolean isUndoable()
    {
        // Undo is possible because the wrapped clear command's undo brings the subreport object
        // back.
        return true;
    }


    /**
     * Perform the command as a result of the supplied arguments in the Ctor.
     */
    @Override
    protected void execute()
    {
        if (logger.isEnabled(logLevel)) CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getDocument());

        // The deletion is the clearing of the subreport object; this command adds no other changes
        // to the report.
        clearCommand.execute();

        if (logger.isEnabled(logLevel)) CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getDocument());
    } //end method execute

    /**
     * Restores the deleted subreport through the clear command.
     */
    @Override
    protected void undo()
    {
        if (logger.isEnabled(logLevel)) CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, getDocument());

        // Undo reverses only what the clear command did; this class has no state of its own to
        // restore.
        clearCommand.undo();

        if (logger.isEnabled(logLevel)) CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, getDocument());
    }

    /**
     * Redo goes to the clear command's own redo rather than running prepare and execute again.
     */
    @Override
    protected void redo()
    {
        if (logger.isEnabled(logLevel)) CommandLogHelper.logRedo(logger, logLevel, commandName, this, true, getDocument());

        // The same clear command instance is reused for every redo, so it keeps whatever state its
        // own undo left.
        clearCommand.redo();

        if (logger.isEnabled(logLevel)) CommandLogHelper.logRedo(logger, logLevel, commandName, this, false, getDocument());
    }
}
