/*
 * Removes one tab stop from one paragraph of a text object as an undoable command. create checks
 * the paragraph and tab indices against the object. setup must then read the stop's alignment and
 * position before execute removes it, because undo rebuilds the stop from those saved values.
 * Every phase logs an entry and an exit record only when the command log level is enabled.
 */
package com.dranetor.reports.reportdefinition;

import com.priterio.sdk.enums.AlignmentType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Removes one tab stop from a paragraph of a text object. It saves the stop's alignment and position
 * so redo can add it back.
 */
public class DeleteTabStopCommand extends ChangeTextObjectCommand
{
    private static String commandName = "DeleteTabStopCommand";

    /**
     * Index of the paragraph in the text definition. Validator checks it against the text object.
     */
    private int paragraphIndex;
    /**
     * Index of the stop within that paragraph. It is checked only together with paragraphIndex.
     */
    private int tabIndex;

    private AlignmentType alignment;
    /**
     * Holds the removed stop's position, which setup reads from getPosition; undo passes it back
     * to addTabStop.
     */
    private int leader;
    private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

    private DeleteTabStopCommand(ReportDocument reportDefinition, TextObject textObject,
                                 int paragraphIndex, int tabIndex, boolean validateForRedo) {
        super(reportDefinition, commandName, textObject, validateForRedo);

        this.paragraphIndex = paragraphIndex;
        this.tabIndex = tabIndex;
    }

    public static AggregatableChangeObjectCommand create(ReportDocument reportDefinition, TextObject textObject, int paragraphIndex, int tabIndex,
                                               boolean validateForRedo)
    {
        if (logger.isEnabled(commandLogLevel))
        {
            // Only the text object and the paragraph index go into the entry log record.
            Object[] parms = new Object[2];
            parms[0] = "textObj=" + textObject;
            parms[1] = "paragraphIndex=" + paragraphIndex;

            CommandLogHelper.logCommand(logger, commandLogLevel, commandName, null, true, reportDefinition, parms);
        }

        assert(reportDefinition != null);
        assert(textObject != null);

        ChangeTextObjectCommand command = new DeleteTabStopCommand(reportDefinition, textObject, paragraphIndex, tabIndex, validateForRedo);
        // Validation runs at creation, so a command with an out-of-range paragraph or tab index
        // throws here and is never returned.
        command.validate();

        if (logger.isEnabled(commandLogLevel))
        {
            CommandLogHelper.logCommand(logger, commandLogLevel, commandName, command, false, reportDefinition, null);
        }

        return command;
    }

    @Override
    void validate()
    {
        super.validate();
        TextObject textObject = (TextObject)getReportObject();

        Validator.validateParagraphIndex(paragraphIndex, textObject);
        Validator.validateTabStopIndex(paragraphIndex, tabIndex, textObject);
    }

    /**
     * Redo checks the same indices again, because the paragraph may have changed since the command
     * was created.
     */
    @Override
    void revalidate()
    {
        validate();
    }

    @Override
    protected void setup()
    {
        if (logger.isEnabled(commandLogLevel))
        {
            CommandLogHelper.logSetup(logger, commandLogLevel, commandName, this, true, getDocument());
        }

        TextObject obj = (TextObject)getReportObject();

        // Must run before execute. After the tab stop is removed, its alignment and position can no
        // longer be read.
        TabStop oldTab = obj.getTextDefinition().getParagraph(paragraphIndex).getTabStop(tabIndex);
        alignment = oldTab.getAlignment();
        leader = oldTab.getPosition();

        if (logger.isEnabled(commandLogLevel))
        {
            CommandLogHelper.logSetup(logger, commandLogLevel, commandName, this, false, getDocument());
        }
    }

    @Override
    protected void execute()
    {
        if (logger.isEnabled(commandLogLevel))
        {
            CommandLogHelper.logPerform(logger, commandLogLevel, commandName, this, true, getDocument());
        }

        // Rechecks the indices right before removing the stop, because the text may have been
        // edited between creation and execution.
        validate();
        TextObject obj = (TextObject)getReportObject();

        obj.getTextDefinition().getParagraph(paragraphIndex).removeTabStop(tabIndex);

        if (logger.isEnabled(commandLogLevel))
        {
            CommandLogHelper.logPerform(logger, commandLogLevel, commandName, this, false, getDocument());
        }
    }

    @Override
    protected void undo()
    {
        if (logger.isEnabled(commandLogLevel))
        {
            CommandLogHelper.logUndo(logger, commandLogLevel, commandName, this, true, getDocument());
        }

        TextObject obj = (TextObject)getReportObject();
        // addTabStop takes no index, so the stop is rebuilt from the saved alignment and position.
        // Where it lands among the other stops is decided by addTabStop, not by tabIndex.
        obj.getTextDefinition().getParagraph(paragraphIndex).addTabStop(alignment, leader);

        if (logger.isEnabled(commandLogLevel))
        {
            CommandLogHelper.logUndo(logger, commandLogLevel, commandName, this, false, getDocument());
        }
    }
}
