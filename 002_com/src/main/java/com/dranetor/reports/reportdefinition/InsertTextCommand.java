/*
 * Inserts a string into a text object at a given position. createCommand asserts that the
 * document, the object and the text are non-null, and it stores the position without checking its
 * range. perform passes the text and position to the object's insertTextAt with a false flag.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;

import org.apache.log4j.Logger;

/**
 * InsertTextCommand inserts a text string into the specified TextObject
 * at the particular insertPosition.
 */
public class InsertTextCommand extends ChangeTextObjectCommand
{

    private static String commandName = "InsertTextCommand";
    private static Logger logger = Logger.getLogger(
        "com.dranetor.reports.reportdefinition.InsertTextCommand");

    // The text to insert
    private String insertText;
    // The insertPosition to insert to
    private int insertPosition;


    /**
     * Private constructor
     */
    private InsertTextCommand(ReportDocument document, TextObject tobj, String text, int pos,
        boolean aggregatable)
    {
        super(document, commandName, tobj, aggregatable);
        insertText = text;
        // The position is kept as given; any range handling is left to insertTextAt when perform
        // runs.
        insertPosition = pos;
    }

    /**
     * Creator
     */
    static public Command createCommand(
        ReportDocument document, TextObject tobj, String text, int pos, boolean aggregatable)
    {
        if (logger.isEnabledFor(logPriority))
        {
            // Only the inserted text goes through qualifyText before logging; the position is
            // logged as a plain number.
            Object[] params =
                { "textObj=" + tobj, "insertText=" + CommandLogHelper.qualifyText(text), "insertPosition=" + pos };
            CommandLogHelper.LogCreation(logger, logPriority, commandName, null, true, document, params);
        }

        // Asserts run only when enabled, so otherwise a null text is stored and reaches
        // insertTextAt at perform time.
        assert(document != null && tobj != null && text != null);

        // No validate call is made here, so a bad position is not caught when the command is
        // created.
        InsertTextCommand command = new InsertTextCommand(document, tobj, text, pos, aggregatable);
        if (logger.isEnabledFor(logPriority))
        {
            CommandLogHelper.LogCreation(logger, logPriority, commandName, command, false, document, null);
        }

        return command;
    }

    /**
     * Main action code goes here - Perform command
     */
    protected void perform()
    {
        if (logger.isEnabledFor(logPriority))
        {
            CommandLogHelper.LogPerform(logger, logPriority, commandName, this, true, getDocument());
        }

        ((TextObject) getObject()).insertTextAt(insertText, insertPosition, false);

        if (logger.isEnabledFor(logPriority))
        {
            CommandLogHelper.LogPerform(logger, logPriority, commandName, this, false, getDocument());
        }
    }
}
