package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Replaces the text of one TextObject. Only applyNewValues is defined here; the other command
 * steps are inherited from ChangeTextObjectCommand. The caller chooses whether the command is
 * undoable.
 */
public class SetTextCommand extends ChangeTextObjectCommand
{
    static private String commandName = "SetTextCommand";
    static private Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

    private String newText;

    /**
     * Construct a new instance of SetTextCommand for the given TextObject
     * setting the text to the given String.
     * @param document
     * @param targetTextObject
     * @param newText
     * @param isUndoable
     */
    private SetTextCommand(ReportDocument document, TextObject targetTextObject,
            String newText, boolean isUndoable)
    {
        super(document, commandName, targetTextObject, isUndoable);

        this.newText = newText;
    }

    /**
     * Construct a new instance ot SetTextCommand for the given TextObject
     * setting the text to the given String.
     * @param document
     * @param targetTextObject
     * @param newText
     * @param isUndoable
     * @return new instance of type Command.
     */
    public static Command create(ReportDocument document, TextObject targetTextObject,
            String newText, boolean isUndoable)
    {
        if (logger.isEnabled(logLevel))
        {
            Object[] params = new Object[2];
            params[0] = "targetTextObject=" + targetTextObject;
            params[1] = "newText=" + CommandLogHelper.quote(newText);
            CommandLogHelper.logCommand(logger, logLevel, commandName, null, true, document, params);
        }
        // Null text is rejected only with assertions enabled. Otherwise a null newText reaches
        // setText unchanged. Logging runs first and quotes the raw argument.
        assert document != null && targetTextObject != null && newText != null;
        SetTextCommand newInstance = new SetTextCommand(document, targetTextObject, newText,
            isUndoable);
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCommand(logger, logLevel, commandName, newInstance, false, document, null);
        }
        return (newInstance);
    }

    /**
     * Applies the new text to the target text object.
     */
    @Override
    protected void perform()
    {
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getDocument());
        }

        // The cast holds because the target given to the superclass constructor is a TextObject.
        TextObject target = (TextObject)getReportObject();
        target.setText(newText);
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getDocument());
        }
    }
}
