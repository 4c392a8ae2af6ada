/*
 * Undoable command that replaces the report definition's options with a given
 * ReportOptionsDescription. create rejects null arguments and builds the command. The constructor
 * keeps its own ReportOptionsDescription built from the argument. prepare builds a description of
 * the current options from the report definition. redo hands the new description to
 * setReportOptions, and undo hands over the saved one. Log calls bracket each step.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SetReportOptionsCommand extends ReportCommand
{
    public static ReportCommand create(ReportDocument reportDocument, ReportOptionsDescription newOptions) throws InvalidArgumentException
    {
        // The request is logged before validation, so a null argument still appears in the log
        // ahead of the exception.
        if ( logger.isEnabled(ReportCommand.logLevel) ) {
            Object[] params = new Object[1];
            params[0] = "newOptions=" + newOptions;
            CommandLogHelper.logCreateCommand( logger, ReportCommand.logLevel, commandName, null, true, reportDocument, params);
        }
        
        ReportCommand rc;
        // Null arguments are rejected before any command object exists.
        if (reportDocument == null || newOptions == null)
        {
            throw new InvalidArgumentException(); 
        }
        rc = new SetReportOptionsCommand(reportDocument, newOptions);
        
        if ( logger.isEnabled(ReportCommand.logLevel) ) CommandLogHelper.logCreateCommand( logger, ReportCommand.logLevel, commandName, rc, false, reportDocument, null);
 
        return rc;
    }
    
    private SetReportOptionsCommand (ReportDocument reportDocument, ReportOptionsDescription newOptions)
    {
        super(reportDocument, commandName);
        
        // copy the input data
        this.newOptions = new ReportOptionsDescription(newOptions);
    }
    
    @Override
    public boolean canExecute()
    {
        // No precondition is checked; once built, the command can run.
        return true;
    }

    @Override
    protected void prepare() throws CrystalException
    {
        if ( logger.isEnabled(ReportCommand.logLevel) ) CommandLogHelper.logSetup( logger, ReportCommand.logLevel, commandName, this, true, getReportDocument());

        // The current options are taken as a description built from the report definition. Undo
        // reinstates them through setReportOptions.
        originalOptions = new ReportOptionsDescription(getReportDocument().getReportDefinition());
        
        if ( logger.isEnabled(ReportCommand.logLevel) ) CommandLogHelper.logSetup( logger, ReportCommand.logLevel, commandName, this, false, getReportDocument());
    }
    
    @Override
    protected void redo() throws CrystalException
    {
        if ( logger.isEnabled(ReportCommand.logLevel) ) CommandLogHelper.logPerform( logger, ReportCommand.logLevel, commandName, this, true, getReportDocument());

        // The same stored description is passed on every redo, so a redo after an undo reapplies
        // the identical options.
        getReportDocument().getReportDefinition().setReportOptions(this.newOptions);

        if ( logger.isEnabled(ReportCommand.logLevel) ) CommandLogHelper.logPerform( logger, ReportCommand.logLevel, commandName, this, false, getReportDocument());
    }

    @Override
    protected void undo() throws CrystalException
    {
        if ( logger.isEnabled(ReportCommand.logLevel) ) CommandLogHelper.logUndo( logger, ReportCommand.logLevel, commandName, this, true, getReportDocument());

        // originalOptions is set only in prepare; before that the field holds null.
        getReportDocument().getReportDefinition().setReportOptions(originalOptions);
        
        if ( logger.isEnabled(ReportCommand.logLevel) ) CommandLogHelper.logUndo( logger, ReportCommand.logLevel, commandName, this, false, getReportDocument());
    }
    
    private static final String commandName = "SetReportOptionsCommand";
    /**
     * The snapshot taken in prepare, which undo applies.
     */
    private ReportOptionsDescription originalOptions;
    private ReportOptionsDescription newOptions;

    /**
     * The logger is a dotted child of the ReportCommand category, so configuration on that
     * category covers this command.
     */
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand.SetReportOptionsCommand");

}
