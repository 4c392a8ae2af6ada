package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.PageMargins;
import com.dranetor.reports.common.ReportCommandException;

/**
 * Undoable command that sets the page margins and the auto-update margins flag together.
 */
public class SetPageMarginCommand extends ReportCommand3
{
    /** the new margins */
    private PageMargins newMargins;
    /** the old margins */
    private PageMargins oldMargins;
    /** the new auto update flag */
    private boolean newFlag;
    /** the old auto update flag */
    private boolean oldFlag;

    /**
     * Create method for commands. If null parameters are passed in,
     * the create method will return null, otherwise a new command is returned.
     *
     * @param owner The owner
     * @param margins The new margins
     * @param autoUpdate Should we enable or disable automatic updates
     * @return the command if successful
     */
    public static CommandResult create(
            ReportDocument owner,
            PageMargins margins,
            boolean autoUpdate
    )
    {
        // Returns null rather than a command when owner or margins is null; callers must check.
        if ( owner == null || margins == null )
        {
            return null;
        }
        else
        {
            return new SetPageMarginCommand(owner,margins,autoUpdate);
        }
    }

    /**
     * Private constructor for commands.
     *
     * @param owner The document owner
     * @param margins The new margins
     * @param autoUpdate Should we enable or disable automatic updates
     */
    private SetPageMarginCommand(ReportDocument owner,
                                 PageMargins margins,
                                 boolean autoUpdate)
    {
        super(owner,"SetPageMarginCommand");

        newMargins = margins;
        newFlag = autoUpdate;
    }

    /**
     * Return true if the command is undoable
     * @return true
     */
    public boolean isUndoable()
    {
        return true;
    }

    /**
     * Get old margins and auto update flag
     * @throws ReportCommandException
     */
    public void captureState() throws ReportCommandException
    {
        // Must run before apply so revert has the previous margins and flag; the current page
        // margins become the old margins.
        ReportDocument2 doc = getFormatContext();
        oldMargins = doc.getPageMargins();
        oldFlag = doc.isAutoUpdateMargins();
    }

    /**
     * Set new margins and auto update flag
     * @throws ReportCommandException
     */
    public void apply() throws ReportCommandException
    {
        ReportDocument2 doc = getFormatContext();
        // Margins and flag are set in the same order in apply and revert.
        doc.setPageMargins(newMargins);
        doc.setAutoUpdateMargins(newFlag);
    }

    /**
     * Revert to old margins and auto update flag
     * @throws ReportCommandException
     */
    public void revert() throws ReportCommandException
    {
        ReportDocument2 doc = getFormatContext();
        doc.setPageMargins(oldMargins);
        doc.setAutoUpdateMargins(oldFlag);
    }
}
