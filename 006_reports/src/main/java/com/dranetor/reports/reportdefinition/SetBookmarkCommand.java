package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import com.dranetor.reports.common.CommandException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Command for applying a set of bookmarks to a ReportPart
 */
public class SetBookmarkCommand extends ReportCommand3
{
    /**
     * Reference to the report part place target for the command
     */
    private com.jalrolor.reports.reportdefinition.ReportObjectReference targetPart;

    /**
     * Cached copy of the original bookmarks
     */
    private java.util.Collection originalBookmarks;

    /**
     * Cached copy of the new bookmarks
     */
    private java.util.Collection newBookmarks;


    //
    // Construction
    //

    /**
     * Create a command for applying bookmarks to a ReportPart
     * @param rd    container for the new command
     * @param bookmarks Collection of bookmarks to apply
     */
    public static ReportCommand3 create(ReportDocument rd, java.util.Collection bookmarks)
    {
        // Null arguments fail the assert, and when asserts are off the factory returns null
        // instead of a command.
        CrystalAssert.check(rd != null && bookmarks != null);
        return (rd != null && bookmarks != null) ? new SetBookmarkCommand(rd, null, bookmarks) : null;
    }

    /**
     * Create a command for applying bookmarks to a ReportPart
     * @param rd        container for the new command
     * @param target    the ReportPart to target for the command
     * @param bookmarks Collection of bookmarks to apply
     */
    public static ReportCommand3 createForPart(ReportDocument rd,
                                               GridChild target,
                                               java.util.Collection bookmarks)
    {
        // A null target is allowed and makes the command act on the report-level bookmarks, as
        // create does.
        CrystalAssert.check(rd != null && bookmarks != null);
        return (rd != null && bookmarks != null) ? new SetBookmarkCommand(rd, target, bookmarks) : null;
    }

    /**
     * Constructor for applying bookmarks to a ReportPart
     * @param rd    container for the new command
     * @param target    the ReportPart to target for the command
     * @param bookmarks Collection of bookmarks to apply
     */
    private SetBookmarkCommand(ReportDocument rd,
                               GridChild target,
                               java.util.Collection bookmarks)
    {
        super(rd, "SetReportPartBookmarkCommand");

        // Store the target as a SpacingSpec
        if (target != null)
        {
            // The part is held as a SpacingSpec and resolved through the format context on each
            // use, not kept as a GridChild reference.
            this.targetPart = rd.getReportDefinition().getItemFor(target);
        }

        // Cache the new bookmarks into our members
        this.newBookmarks = java.util.Collections.unmodifiableCollection(bookmarks);
    }

    public boolean isUndoable()
    {
        return true;
    }

    /**
     * Get the commands target report part from the ReportExtent.
     * @return the target part, or null if no target was given
     */
    private GridChild getTargetPart()
    {
        // A null target yields a null part, which applyBookmarks passes on to mean the
        // report-level bookmarks.
        return (this.targetPart != null) ? getFormatContext().getItemAt(this.targetPart) : null;
    }

    /**
     * This must run before undo. If it is skipped, or no hyperlink or options object is found,
     * originalBookmarks stays null and undo clears the bookmark tree.
     */
    public void captureOriginal() throws CommandException
    {
        com.jalrolor.reports.reportdefinition.ReportPartBookmark objLinkBookmarks = null;

        if (this.targetPart != null)
        {
            GridChild part = getTargetPart();
            CrystalAssert.check(part instanceof com.jalrolor.reports.reportdefinition.FieldObject || part instanceof com.jalrolor.reports.reportdefinition.TextObject);
            objLinkBookmarks = part.getHyperlink();
        }
        else
        {
            objLinkBookmarks = getOwner().getReportDefinition().getReportOptions();
        }

        if (objLinkBookmarks != null)
        {
            this.originalBookmarks = objLinkBookmarks.getBookmarks();
        }
    }

    public void execute() throws CommandException
    {
        applyBookmarks(this.newBookmarks);
    }

    public void undo() throws CommandException
    {
        applyBookmarks(this.originalBookmarks);
    }

    /**
     * Apply the passed bookmarks to the command's target.
     * @param bookmarks The bookmarks to apply to the command's target
     */
    private void applyBookmarks(java.util.Collection bookmarks) throws CommandException
    {
        GridChild part = getTargetPart();
        // Apply the bookmark tree to the target
        if (bookmarks != null)
        {
            getFormatContext().updateBookmarks(part, bookmarks);
        }
        else
        {
            getFormatContext().setBookmarkTree(part, (com.jalrolor.reports.reportdefinition.ReportPartBookmark) null);
        }
    }
}
