/*
 * Undoable command that sets a report document's print date-time together with its lock flag.
 * create rejects missing arguments and builds the command. prepare reads the document's current
 * print date-time and lock flag. redo applies the new pair through setPrintDateTime, and undo
 * writes the saved pair back the same way. undo depends on prepare having run first, because the
 * original fields are filled only there. Each step is wrapped in a before and after log call, and
 * each call is guarded by a level check, so parameter strings are built only when that level is
 * enabled.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.value.DateTimeValue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SetReportDateCommand extends ReportCommand
{
    /**
     * Used as the label in every log call; the constructor passes the same text to the base class
     * as a literal.
     */
    private static final String commandName = "SetReportDateCommand";
    
    /**
     * Filled by prepare and read only by undo, which restores the date and the lock flag as one
     * pair.
     */
    private DateTimeValue originalDateTime;
    private boolean originalLockDateTime;
    /**
     * Fixed at construction from create's arguments, so every redo applies the same date and lock
     * flag.
     */
    private DateTimeValue newDateTime;
    private boolean lockDateTime;
    
    private SetReportDateCommand(ReportDocument reportDocument, DateTimeValue dateTime, boolean lockDateTime)
    {
        super(reportDocument, "SetReportDateCommand");
        this.newDateTime = dateTime;
        this.lockDateTime = lockDateTime;
    }

    public static Command create(ReportDocument reportDocument, DateTimeValue newReportDateTime, boolean lockDateTime_) throws InvalidArgumentException
    {

        // The log entry is built before validation, so a null date shows up in the log as the text
        // null before the exception is thrown.
        if ( logger.isEnabled(ReportCommand.logLevel) ) {
            Object[] params = new Object[2];
            params[0] = "newReportDateTime_=" + (newReportDateTime == null ? "null" : CommandLogHelper.quote(newReportDateTime.toString()));
            params[1] = "lockDateTime_=" + lockDateTime_;
            CommandLogHelper.logCreateCommand( logger, ReportCommand.logLevel, commandName, null, true, reportDocument, params);
        }
        
        // Only the two object arguments can be null; the lock flag is a primitive and needs no
        // check.
        if (reportDocument == null || newReportDateTime == null)
        {
            throw new InvalidArgumentException(); 
        }
        SetReportDateCommand cmd = new SetReportDateCommand (reportDocument, newReportDateTime, lockDateTime_);
        
        if ( logger.isEnabled(ReportCommand.logLevel) ) CommandLogHelper.logCreateCommand( logger, ReportCommand.logLevel, commandName, cmd, false, reportDocument, null);

        return  cmd;
    }
    
    @Override
    protected void prepare() throws CrystalException
    {
        if ( logger.isEnabled(ReportCommand.logLevel) ) CommandLogHelper.logSetup( logger, ReportCommand.logLevel, commandName, this, true, getReportDocument());
         
        // Both values are saved so undo restores the exact prior state; for example, a date that
        // was locked goes back locked even if redo passed false.
        originalDateTime = getReportDocument().getPrintDateTime();
        originalLockDateTime = getReportDocument().isPrintDateTimeLocked();
        
        if ( logger.isEnabled(ReportCommand.logLevel) ) CommandLogHelper.logSetup( logger, ReportCommand.logLevel, commandName, this, false, getReportDocument());
    }
    
    @Override
    protected void redo() throws CrystalException
    {
        if ( logger.isEnabled(ReportCommand.logLevel) ) CommandLogHelper.logPerform( logger, ReportCommand.logLevel, commandName, this, true, getReportDocument());
        
        getReportDocument().setPrintDateTime(newDateTime, lockDateTime);
        
        if ( logger.isEnabled(ReportCommand.logLevel) ) CommandLogHelper.logPerform( logger, ReportCommand.logLevel, commandName, this, false, getReportDocument());
    }
    
    // We can execute this command.
    @Override
    public boolean canExecute()
    {
        return true;
    }

    @Override
    protected void undo() throws CrystalException
    {
        if ( logger.isEnabled(ReportCommand.logLevel) ) CommandLogHelper.logUndo( logger, ReportCommand.logLevel, commandName, this, true, getReportDocument());
        
        getReportDocument().setPrintDateTime(originalDateTime, originalLockDateTime);
        
        if ( logger.isEnabled(ReportCommand.logLevel) ) CommandLogHelper.logUndo( logger, ReportCommand.logLevel, commandName, this, false, getReportDocument());
    }

    /**
     * The name is a dotted child of the ReportCommand logger category, so log4j settings on that
     * category apply here unless they are overridden.
     */
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand.SetReportDateCommand");
}
