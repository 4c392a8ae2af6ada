/*
 * Changes the offset and alignment of one tab stop in a text object as an undoable command; the
 * tab stop is picked by paragraph index and tab stop index. create rejects null arguments and a
 * negative paragraph index. It then calls validate, which checks both indexes against the text
 * object and refuses a negative offset. prepareChange validates again, and prepareAggregate saves
 * the tab stop's current offset and alignment. redo validates once more and writes the new values,
 * while undo writes the saved values back. The log entries around each step are built only when
 * the command log level is enabled.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.AlignmentType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Used to create a command for changing the offset and/or alignment for a
 * specific tab stop in an (*entire*) paragraph.
 * e.g. The tab at position 0.5 inches gets changed to a right-aligned tab.
 * You will probably want to use this with an aggregate command as there will be
 * a bunch of changes.
 */
public class ChangeTabStopCommand extends ChangeTextObjectCommand
{
    private static String commandName = "ChangeTabStopCommand";
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + commandName);

    /**
     * The new values come from create. The old ones are set only in prepareAggregate, so undo
     * relies on that method having run.
     */
    private AlignmentType newAlignment;
    private AlignmentType oldAlignment;
    private int newOffset;
    private int oldOffset;
    /**
     * Both indexes are passed unchanged to getParagraph and to the tab stop getter and setter.
     * Their bounds are checked only by the Validator calls in validate.
     */
    private int paragraphIndex;
    private int tabStopIndex;

    private ChangeTabStopCommand(
        ReportDocument report,
        TextObject textObj,
        int paragraphIndex,
        int tabIndex,
        AlignmentType alignment,
        int offset,
        boolean addToRedoStack)
    {
        // addToRedoStack is passed straight to the superclass; this class never reads it.
        super(report, commandName, textObj, addToRedoStack);
        CrystalAssert.assertWithMessage(
            false,
            "this command doesn't maintain sorted order for tabstops in the paragraph. use InsertTabStopCommand instead");
        this.newAlignment = alignment;
        this.newOffset = offset;
        this.paragraphIndex = paragraphIndex;
        this.tabStopIndex = tabIndex;
    }

    public static AggregatableChangeObjectCommand create(
            ReportDocument doc,
            TextObject textObj,
            int paragraphIndex,
            int tabStopIndex,
            AlignmentType newAlignment,
            int newOffset,
            boolean addToRedoStack)
        throws InvalidArgumentException
    {
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            Object[] args =
                {
                    ("textObj=" + textObj),
                    ("paragraphIndex=" + paragraphIndex),
                    ("tabStopIndex=" + tabStopIndex),
                    ("newAlignment=" + newAlignment),
                    ("newOffset=" + newOffset)
            };
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, doc, args);
        }
        // Only the paragraph index is range-checked here. A bad tab stop index or a negative
        // offset is caught by validate just below. Example: paragraphIndex -1 throws before any
        // command is built, while tabStopIndex -1 gets as far as validate.
        if (doc != null && textObj != null && newAlignment != null && paragraphIndex >= 0)
        {
            ChangeTabStopCommand ret = new ChangeTabStopCommand(doc, textObj, paragraphIndex, tabStopIndex, newAlignment, newOffset, addToRedoStack);
            ret.validate();
            if (logger.isEnabled(ReportCommand.logLevel))
            {
                CommandLogHelper.logCreateCommand(logger, logLevel, commandName, ret, false, doc, null);
            }
            return ret;
        }
        else
            throw new InvalidArgumentException();
    }

    @Override
    public void validate() throws InvalidArgumentException
    {
        super.validate();
        TextObject textObj = (TextObject) getReportObject();
        ChangeTextObjectCommand.Validator.validateParagraphNumber(paragraphIndex, textObj);
        ChangeTextObjectCommand.Validator.validateTabStopNumber(paragraphIndex, tabStopIndex, textObj);
        // An offset of 0 is accepted; an offset of -1 raises InvalidTabStopOffset.
        if (newOffset < 0)
        {
            throw new InvalidArgumentException(com.jalrolor.reports.reportdefinition.ReportDefinitionResources.getFactory(), "InvalidTabStopOffset");
        }
    }

    @Override
    void prepareChange() throws CrystalException
    {
        // validate the input
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, true, getReportDocument());
        }
        // Validating again here rejects indexes that became stale between creation and
        // preparation, for instance after paragraphs or tab stops were removed.
        validate();
    }

    @Override
    void prepareAggregate() throws CrystalException
    {
        TextObject textObj = (TextObject) getReportObject();
        // Reads the tab stop as it is at preparation time, so undo restores the state just before
        // this change rather than the state at creation.
        TabStop tabStop = textObj.getTextDefinition().getParagraph(paragraphIndex).getTabStopAt(tabStopIndex);
        oldAlignment = tabStop.getAlignment();
        oldOffset = tabStop.getPosition();

        if (logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, false, getReportDocument());
        }
    }

    @Override
    protected void redo() throws CrystalException
    {
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getReportDocument());
        }

        // Each redo checks the indexes and the offset against the current text again. A redo after
        // other edits therefore throws InvalidArgumentException instead of writing to a tab stop
        // that no longer exists.
        validate();
        TextObject textObj = (TextObject) getReportObject();
        textObj.getTextDefinition().getParagraph(paragraphIndex).setTabStop(tabStopIndex, newOffset, newAlignment);

        if (logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getReportDocument());
        }
    }

    @Override
    protected void undo() throws CrystalException
    {
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, getReportDocument());
        }

        TextObject textObj = (TextObject) getReportObject();
        // Undo does no validation; it writes the saved offset and alignment back at the same
        // indexes.
        textObj.getTextDefinition().getParagraph(paragraphIndex).setTabStop(tabStopIndex, oldOffset, oldAlignment);

        if (logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, getReportDocument());
        }
    }
}
