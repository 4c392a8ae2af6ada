/*
 * Builds an undoable command that replaces the report document's date-time together with its lock
 * flag, and marks the document dirty. create logs the request, asserts the inputs and stores the
 * new pair. setup records the document's current date-time and lock flag. perform writes the new
 * pair and undo writes the saved pair back. Undo depends on setup having run first, because the
 * original values are only filled in there.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.value.DateTimeValue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Sets a report's date and time.
 *
 */
public class SetReportDateCommand extends ReportCommand
{
    private static final String COMMAND_NAME = "SetReportDateCommand"; 
    private static Logger LOGGER = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + COMMAND_NAME);

    private DateTimeValue newDateTime;
    private DateTimeValue originalDateTime;
    private boolean newLock;
    private boolean originalLock;
        
    /**
     * Creates a command that sets a report's date and time.
     * @param doc Report document.
     * @param newReportDateTime New date and time.
     * @param lockDateTime If true, lock report date to newReportDateTime.
     * @return A SetReportDateCommand object.
     */
    public static Command create(ReportDocument doc, DateTimeValue newReportDateTime, boolean lockDateTime)
    {
        if (LOGGER.isEnabled(logLevel))
        {
            // The null check is needed here because this logging runs before the assert below.
            Object[] details = new Object[]{"newReportDateTime_="+ (newReportDateTime == null? "null" : CommandLogHelper.quote(newReportDateTime.toString())), "lockDateTime_="+lockDateTime};
            CommandLogHelper.logCommand(LOGGER, logLevel, COMMAND_NAME, null, true, doc, details);
        }
        // The assert only checks when assertions are enabled; otherwise a null date-time is stored
        // as given.
        assert doc != null && newReportDateTime != null;

        Command result = new SetReportDateCommand(doc, newReportDateTime, lockDateTime);
        if (LOGGER.isEnabled(logLevel)) CommandLogHelper.logCommand(LOGGER, logLevel, COMMAND_NAME, result, false, doc, null);

        return result;
    }

    @Override
    protected void setup()
    {
        if (LOGGER.isEnabled(logLevel)) CommandLogHelper.logSetup(LOGGER, logLevel, COMMAND_NAME, this, true, getDocument());

        originalDateTime = getDocument().getDateTime();
        // The lock flag is saved with the value because setDateTime takes both, so undo restores
        // them as one pair.
        originalLock = getDocument().isDateTimeFixed();
        if (LOGGER.isEnabled(logLevel)) CommandLogHelper.logSetup(LOGGER, logLevel, COMMAND_NAME, this, false, getDocument());
    } 

    @Override
    protected void perform()
    {
        if (LOGGER.isEnabled(logLevel)) CommandLogHelper.logPerform(LOGGER, logLevel, COMMAND_NAME, this, true, getDocument());
        getDocument().setDateTime(newDateTime, newLock);
        // Undo also sets the document dirty; the dirty state from before the command is not
        // recorded.
        getDocument().setDirty(true);

        if (LOGGER.isEnabled(logLevel)) CommandLogHelper.logPerform(LOGGER, logLevel, COMMAND_NAME, this, false, getDocument());
    } 

    @Override
    public boolean isUndoable()
    {
        return true;
    }

    @Override
    protected void undo()
    {
        if (LOGGER.isEnabled(logLevel)) CommandLogHelper.logUndo(LOGGER, logLevel, COMMAND_NAME, this, true, getDocument());
        getDocument().setDateTime(originalDateTime, originalLock);
        getDocument().setDirty(true);

        if (LOGGER.isEnabled(logLevel)) CommandLogHelper.logUndo(LOGGER, logLevel, COMMAND_NAME, this, false, getDocument());
    } 

    private SetReportDateCommand(ReportDocument doc, DateTimeValue newReportDateTime, boolean lockDateTime) 
    {
        super(doc, COMMAND_NAME);
        newDateTime = newReportDateTime;
        newLock = lockDateTime;
    }
}
