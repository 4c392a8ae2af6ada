/*
 * Resizes one report section as an undoable command. create checks for null arguments, builds the
 * command and validates it. createIfGreater does the same only when the height grows, and it also
 * prepares the command at once. prepare records the section's current height; redo asserts that
 * this happened before it applies the new height, and undo writes the recorded height back. Each
 * step is wrapped in before and after log entries, which are built only when the command log level
 * is enabled.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Purpose: implements the command pattern for resizing a section
 */
public class ChangeSectionHeightCommand extends ChangeSectionCommand
{
    /**
     * Used both in the logger's category name and in the superclass constructor, so the log
     * category and the command's name always match.
     */
    private static String commandName = "ChangeSectionHeightCommand";
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + commandName);
    /**
     * Holds Integer.MIN_VALUE until prepare copies the section's height into it. redo treats that
     * value as the sign of a command that was never prepared.
     */
    protected int originalHeight;
    protected int newHeight;
    protected final boolean preserveLayout;

    /**
     * Used to create the command and do the necessary validation
     *
     * @param doc the document to be modified
     * @param section the section to modify
     * @param newHeight new height of the section
     * @return a command that can be performed.
     * @throws InvalidArgumentException on a null section or null doc
     */
    public static ReportCommand create(ReportDocument doc, Section section, int newHeight)
        throws InvalidArgumentException
    {
        // The argument strings are built only when the level is enabled, so creating a command
        // does no string work while logging is off.
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            Object[] args = { ("section=" + section), ("newHeight=" + newHeight) };
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, doc, args);
        }
        if (section != null && doc != null)
        {
            // The constructor is private and only this call uses it, so commands built here always
            // have layout preservation switched off.
            ChangeSectionHeightCommand cc = new ChangeSectionHeightCommand(doc, section, newHeight, false);
            cc.validate();
            if (logger.isEnabled(ReportCommand.logLevel))
            {
                CommandLogHelper.logCreateCommand(logger, logLevel, commandName, cc, false, doc, null);
            }
            return cc;
        }
        else
        {
            // A null section or null document trips this assertion before the
            // InvalidArgumentException below is thrown.
            CrystalAssert.assertTrue(false);
            throw new InvalidArgumentException();
        }
    }

    /**
     * Factory method. Returns null if section not changed by this
     * operation.
     * @return null if no change is warranted
     */
    static ReportCommand createIfGreater(ReportDocument doc, Section section,
                                         int newHeight) throws CrystalException
    {
        // Example: for a section 500 high, a newHeight of 400 or 500 returns null. A newHeight of
        // 600 returns a command whose prepare has already stored 500 as the height that undo
        // restores.
        if (newHeight <= section.getHeight())
        {
            return null;
        }

        // create it
        ReportCommand ret = create(doc, section, newHeight);
        // and prepare it
        ret.prepare();
        return ret;
    }

    private ChangeSectionHeightCommand(ReportDocument doc, Section section, int newHeight, boolean preserveLayout)
    {
        super(doc, commandName, section);

        this.newHeight = newHeight;
        this.preserveLayout = preserveLayout;
        originalHeight = Integer.MIN_VALUE;
    }

    @Override
    protected void redo() throws CrystalException
    {
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getReportDocument());
        }
        // Fails when prepare has not run, because originalHeight still holds its sentinel.
        CrystalAssert.assertTrue(originalHeight != Integer.MIN_VALUE);
        getCurrentReportDefinition().setSectionHeight(getSection(), newHeight, true);
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getReportDocument());
        }
    }

    @Override
    protected void prepare() throws CrystalException
    {
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, true, getReportDocument());
        }
        // The height is read at prepare time, not at creation, so undo restores the height the
        // section had just before this command ran.
        originalHeight = getSection().getHeight();
        if (preserveLayout)
        {
        }
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, false, getReportDocument());
        }
    }

    @Override
    public boolean canExecute() {
        return true;
    }

    @Override
    protected void undo() throws CrystalException
    {
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, getReportDocument());
        }
        getCurrentReportDefinition().setSectionHeight(getSection(), originalHeight, true);
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, getReportDocument());
        }
    }
}
