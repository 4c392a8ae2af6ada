/*
 * Creates and runs a command that inserts a string into a text object at a given position.
 * createInsertText logs its arguments, builds the command and returns it without calling validate.
 * execute then calls insertText on the command's target object. Undo and redo are not overridden
 * here, and the preserve flag is handed to the ChangeTextObjectCommand constructor.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

//--------------------------------------------------------------------
/**
 Insert text into a text object command
 */
public class InsertTextCommand extends ChangeTextObjectCommand
{
    private static String commandName = "InsertTextCommand";
    private static Logger logger = LogManager.getLogger(
            "com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

    /**
     * The string to insert; the factory only asserts that it is not null, so an empty string is
     * passed on as is.
     */
    private String text;
    /**
     * Insertion index, passed to insertText unchanged.
     */
    private int position;

    private InsertTextCommand(ReportDocument document, TextObject textObj, String text,
                             int position,boolean preserve)
    {
        super(document, commandName, textObj, preserve);
                this.text = text;
        this.position = position;
    }

    /**
      Creates the command that inserts text into a text object
      @param document document
      @param textObj
      @param text
      @param position index
      @param preserve
      @return The command to accomplish this.
    */
    public static Command createInsertText(ReportDocument document, TextObject textObj, String text, int position,boolean preserve)
    {
        // The text goes through CommandLogHelper.quote before it is logged.
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            Object args[] =
            {
                "textObj=" + textObj,
                "insertText=" + CommandLogHelper.quote(text),
                "insertPosition=" + position
            };

            CommandLogHelper.logCommand(logger, ReportCommand.logLevel,
                                        commandName, null, true,
                                        document, args);
        }

        assert document != null && textObj != null && text != null;

        InsertTextCommand command = new InsertTextCommand(document, textObj,
            text, position,preserve);

        if (logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logCommand(logger, ReportCommand.logLevel,
                                        commandName, command,
                                        false, document, (Object[])null);
        }

        return command;
    }

    /**
     * Insert the new text into the text object
     */

    @Override
    protected void execute()
    {
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logPerform(logger, ReportCommand.logLevel,
                                        commandName, this, true, this.getDocument());
        }

        //get the text object
        TextObject tObj = (TextObject) this.getTargetObject();
        // The target object is cast to TextObject, and the false flag is passed to insertText
        // unchanged.
        tObj.insertText(text, position, false);
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logPerform(logger, ReportCommand.logLevel,
                                        commandName, this, false,
                                        this.getDocument());
        }
    }
}
