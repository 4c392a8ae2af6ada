package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.formatting.TabStop;

/**
 * This class implements the command to insert a new tab stop.
 */
public class InsertTabStopCommand extends ReportCommand2
{
    /**
     * The tabstop to insert.
     */
    private TabStop tabStop;

    /**
     * The index to insert it at.
     */
    private int tabIndex;

    /**
     * The paragraph in which to insert.
     */
    private int paragraphNumber;

    /**
     * Constructor. Use this to create the command.
     * */
    private InsertTabStopCommand(ReportDocument reportDocument, TextObject2 textObject2, int paragraphNumber, TabStop tabStop, int tabIndex)
    {
        super(reportDocument, "InsertTabStopCommand", textObject2);
        this.tabStop = tabStop;
        this.tabIndex = tabIndex;
        this.paragraphNumber = paragraphNumber;

    }

    /**
     *  Use to create this command if you are sure of the parameters. This
     *  will validate that all parameters passed in are valid and then return
     *  this command (otherwise null.)
     */
    public static CommandResult create(ReportDocument reportDocument, TextObject2 textObject, int paragraphNumber, TabStop tabStop, int tabIndex)
    {
        CommandResult result = null;

        // Only the three references are checked here; null is returned if any is missing. The
        // paragraph number is checked later, in execute.
        if ((reportDocument != null) && (textObject != null) && ( tabStop != null))
        {
            result = new InsertTabStopCommand(reportDocument, textObject, paragraphNumber, tabStop, tabIndex);
        }

        return result;
    }

    /**
     *  Boolean flag which indicates whether or not to add this command to the
     *  undo stack when it is executed.
     *
     *  @return     True   Indicates command SHOULD be added to the undo stack.
     *              False  Indicates we should not undo command b/c of special reason
     *                      ignore - does NOT mean command is invalid or should not be executed!
     */
    public boolean canUndo()
    {
        // This command is always added to the undo stack.
        return true;
    }

    /**
     * Execute this command.
     */
    public void execute() throws ReportCommandException
    {
        TextObject2 textObject2 = (TextObject2)this.getOwner2();
        int paragraphCount = textObject2.getSections().size();
        // The valid range is 0 to count minus 1, checked against the count at execution time. For
        // example, with 3 paragraphs, 3 is rejected.
        if ((this.paragraphNumber < 0) || (this.paragraphNumber >= paragraphCount))
        {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "InvalidParagraphNumberError");
        }
        ParagraphContainer paragraphContainer = textObject2.getSections().getParagraph(this.paragraphNumber);
        // tabIndex is passed on unchecked; addTabStop decides what range it accepts.
        paragraphContainer.addTabStop(tabStop, tabIndex);
    }

}
