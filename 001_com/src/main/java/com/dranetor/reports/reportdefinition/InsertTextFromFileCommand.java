/*
 * Builds and runs a command that inserts the contents of a file into a text object at a given
 * position. createInsertFromFile logs, builds the command and calls validate, which runs the base
 * check and then requires the named file to exist. execute repeats validate, since the file may be
 * removed between creation and execution, then calls insertFile on the target TextObject and marks
 * the document modified. An IOException from the insert is rethrown as a GeneralException that
 * carries the command name and the original exception.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.GeneralException;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InsertTextFromFileCommand extends ChangeTextObjectCommand
{
    private static String commandName = "InsertTextFromFileCommand";
    private static Logger logger = LogManager.getLogger(
            "com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

    /**
     * The path is resolved by java.io.File, so a relative name depends on the process working
     * directory.
     */
    private String fileName;
    private int position;

    private InsertTextFromFileCommand(ReportDocument document, TextObject textObj,
                                    String fileName, int position,boolean preserve)
    {
        super(document, commandName, textObj, preserve);
        this.fileName = fileName;
        this.position = position;
    }

    /**
     * Factory to create the new command.  Does filename validation
     * @param document
     * @param textObj
     * @param fileName
     * @param position
     * @param preserve
     * @return The new command
     */
    public static Command createInsertFromFile(ReportDocument document, TextObject textObj,
                                    String fileName, int position,boolean preserve)
    {
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            Object args[] =
            {
                "textObject=" + textObj,
                "fileName=" + fileName,
                "position=" + position
            };

            CommandLogHelper.logCommand(logger, ReportCommand.logLevel,
                                        commandName, null, true,
                                        document, args);
        }

        assert document != null && textObj != null && fileName != null;

        InsertTextFromFileCommand command = new InsertTextFromFileCommand(
            document, textObj, fileName, position,preserve);

        // Validating at creation makes a missing file fail before the command is returned or
        // logged.
        command.validate();

        if (logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logCommand(logger, ReportCommand.logLevel,
                                        commandName, command,
                                        false, document, (Object[])null);
        }

        return command;
    }


    /**
     * Check to see if we can execute this command on the fileName that we have
     */
    @Override
    void validate()
    {
        super.validate();

        // Only existence is tested here.
        File f = new File(fileName);

        if (! f.exists())
        {
            //import file does not exist
            throw new GeneralException("JRC00001234",
                                       "",
                                       ReportDefinitionResources.getFactory(),
                                       "File to import does not exist");
        }
    }

    /**
     * Do the actual import.
     */

    @Override
    protected void execute()
    {
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logPerform(logger, ReportCommand.logLevel,
                                        commandName, this, true, this.getDocument());
        }

        validate();

        try
        {
            //Load the file into the TextObject
            TextObject textObj = (TextObject) getTargetObject();
            // setModified comes after insertFile, so a failed insert leaves the modified flag
            // untouched.
            textObj.insertFile(fileName, position);

            //Mark the document as modified
            getDocument().setModified(true);
        }
        catch (IOException ioEx)
        {
            // The IOException is kept as the cause, and the command name fills the message
            // argument.
            throw new GeneralException("JRC00001235",
                                       "",
                                       ReportDefinitionResources.getFactory(),
                                       "ReportModificationError3",
                                       new String[]{getCommandName()},
                                       ioEx);
        }

        if (logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logPerform(logger, ReportCommand.logLevel,
                                        commandName, this, false,
                                        this.getDocument());
        }
    }
}
