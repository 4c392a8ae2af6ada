/*
 * Deletes the characters between two positions of a text object as a command. create rejects bad
 * arguments before it builds the command, and execute hands both positions to the text object's
 * deleteRange. The arguments and each phase are logged only when the command log level is enabled.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeleteTextCommand extends ChangeTextObjectCommand
{
    private static String commandName = "DeleteTextCommand";

    private int startPos;
    private int endPos;

    private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

    private DeleteTextCommand(ReportDocument reportDefinition, TextObject textObject,
                              int startPos, int endPos, boolean validateForRedo)
    {
        super( reportDefinition, commandName, textObject, validateForRedo);

        this.startPos = startPos;
        this.endPos = endPos;
    }

    public static Command create(ReportDocument reportDocument, TextObject textObject,
                                     int startPos, int endPos, boolean validateForRedo)
    {
        if (logger.isEnabled(commandLogLevel))
        {
            // The positions are logged before they are checked, so a rejected call still leaves an
            // entry record.
            Object[] parms = new Object[3];
            parms[0] = "textObj=" + textObject;
            parms[1] = "startPos=" + startPos;
            parms[2] = "endPos=" + endPos;

            CommandLogHelper.logCommand(logger, commandLogLevel, commandName, null,
                                        true, reportDocument, parms);
        }

        // Only the lower bound and the ordering are checked here. For example, (3, 3) and (5, 2)
        // are rejected, and so is any negative start. An end past the text length is not caught at
        // this point.
        if (reportDocument == null ||
            textObject == null ||
            startPos < 0 ||
            startPos >= endPos)
        {
            throw new IllegalArgumentException();
        }

        DeleteTextCommand command = new DeleteTextCommand(reportDocument, textObject, startPos, endPos, validateForRedo);

        if (logger.isEnabled(commandLogLevel))
        {
            CommandLogHelper.logCommand(logger, commandLogLevel, commandName, command, false, reportDocument, null);
        }

        return command;
    }

    @Override
    protected void execute()
    {
        if (logger.isEnabled(commandLogLevel))
        {
            CommandLogHelper.logPerform(logger, commandLogLevel, commandName, this, true, getDocument());
        }
        TextObject obj = (TextObject)getReportObject();
        // The positions go to deleteRange unchanged; this command does not adjust them.
        obj.deleteRange(startPos, endPos);
        if (logger.isEnabled(commandLogLevel))
        {
            CommandLogHelper.logPerform(logger, commandLogLevel, commandName, this, false, getDocument());
        }
    }
}
