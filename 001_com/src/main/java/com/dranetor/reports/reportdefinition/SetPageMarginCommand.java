package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.Margins;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Set page margins 
 *
 */
public class SetPageMarginCommand extends ReportCommand
{
    /** Name for this class of commands */
    private static final String COMMAND_NAME = "SetPageMarginCommand";
    private static Logger LOGGER = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + COMMAND_NAME);

    /** The new page margins */
    private Margins margins ;
    /** The page margins before this command is performed */
    private Margins originalMargins ;

    private boolean autoUpdate;
    private boolean originalAutoUpdate;

    /**
     * Create a new instance of SetPageMarginCommand.
     *
     * @param doc the report document that contains the margins 
     * @param newMargins the new margins 
     * @param autoUpdate whether the margins are updated automatically
     * 
     * @return a new SetPageMarginCommand instance
     *
     * @throws java.lang.IllegalArgumentException if any margins are negative and the margins are <i>NOT</i>
     * Margins.INVALID_MARGINS
     * 
     */
    public static Command create(ReportDocument doc, Margins newMargins, boolean autoUpdate)
    {
        // The entry is logged before the assert, so a null document or margins still leaves a
        // trace in the log when assertions are off.
        if (LOGGER.isEnabled(logLevel))
        {
            Object[] details = new Object[]{"margins_="+ (newMargins == null? "null" : CommandLogHelper.quote(newMargins.toString())), "autoUpdate_="+autoUpdate};
            CommandLogHelper.logCommand(LOGGER, logLevel, COMMAND_NAME, null, true, doc, details);
        }
        assert doc != null && newMargins != null;
        // Every side must be zero or more; the one exception is the INVALID_MARGINS marker, which
        // is let through whatever its values. Example: left 0, right 360, top 0, bottom -1 is
        // rejected unless it equals INVALID_MARGINS.
        if ((newMargins.getLeft()>=0 && newMargins.getRight() >= 0 && newMargins.getTop() >= 0 && newMargins.getBottom() >= 0) ||
            Margins.INVALID_MARGINS.equals(newMargins))
        {
            Command result = new SetPageMarginCommand(doc, newMargins, autoUpdate);
            if (LOGGER.isEnabled(logLevel))
                CommandLogHelper.logCommand(LOGGER, logLevel, COMMAND_NAME, result, false, doc, null);

            return result;
        }
        else
        {
            // A null newMargins with assertions off fails earlier, on getLeft, with a
            // NullPointerException rather than this exception.
            throw new IllegalArgumentException();
        }
    }

    /**
     * Always returns true
     * 
     * @return true
     */
    @Override
    public boolean isUndoable()
    {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    protected void setup()
    {
        if (LOGGER.isEnabled(logLevel)) CommandLogHelper.logSetup(LOGGER, logLevel, COMMAND_NAME, this, true, getDocument());

        // Remember the original page margins 
        ReportDefinitionModel model = getModel();
        // Captured in setup rather than the constructor so undo restores the state at the time the
        // command runs, not when it was built.
        originalMargins = model.getPageMargins();
        // The auto-update flag is saved and restored together with the margins so undo puts both
        // back as a pair.
        originalAutoUpdate = model.isMarginsAutoUpdate();
        if (LOGGER.isEnabled(logLevel)) CommandLogHelper.logSetup(LOGGER, logLevel, COMMAND_NAME, this, false, getDocument());
    } 

    /** {@inheritDoc} */
    @Override
    protected void perform()
    {
        if (LOGGER.isEnabled(logLevel)) CommandLogHelper.logPerform(LOGGER, logLevel, COMMAND_NAME, this, true, getDocument());

        // Set the new page margins 
        ReportDefinitionModel model = getModel();
        // Margins are set before the auto-update flag; undo keeps the same order.
        model.setPageMargins(margins);

        model.setMarginsAutoUpdate(autoUpdate);

        if (LOGGER.isEnabled(logLevel)) CommandLogHelper.logPerform(LOGGER, logLevel, COMMAND_NAME, this, false, getDocument());
    } 

    /** {@inheritDoc} */
    @Override
    protected void undo()
    {
        if (LOGGER.isEnabled(logLevel)) CommandLogHelper.logUndo(LOGGER, logLevel, COMMAND_NAME, this, true, getDocument());

        // Restore the original page margins 
        ReportDefinitionModel model = getModel();
        model.setPageMargins(originalMargins);

        model.setMarginsAutoUpdate(originalAutoUpdate);

        if (LOGGER.isEnabled(logLevel)) CommandLogHelper.logUndo(LOGGER, logLevel, COMMAND_NAME, this, false, getDocument());
    } 

    private SetPageMarginCommand(ReportDocument doc, Margins newMargins, boolean autoUpdate) 
    {
        super(doc, COMMAND_NAME);
        margins = newMargins;
        this.autoUpdate = autoUpdate;
    }
}
