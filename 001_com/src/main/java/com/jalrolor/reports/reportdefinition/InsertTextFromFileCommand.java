package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.reportdefinition.changeDataInformation.ChangeObjectData;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *   The InsertTextFromFileCommand inserts the contents of the given file,
 *   into the text field at the given index.
 */
public class InsertTextFromFileCommand extends ChangeTextObjectCommand
{
    /**
     * the command name
     */
    private static String commandName = "InsertTextFromFileCommand";
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + InsertTextFromFileCommand.commandName);

    private String fileName;
    private int position;

    /**
     *
     * @param rd indicates the ReportDocument object using this command
     * @param aTextObject the text field for insertion
     * @param insertFileName file name of file to be inserted in text field
     * @param index position where file contents are inserted
     * @param addToHistory flag passed on to the base command
     * @return instance of the created InsertTextFromFileCommand
     * @throws CrystalException if an argument is null or the file does not exist
     */
    public static Command create(ReportDocument rd, TextObject aTextObject, String insertFileName, int index, boolean addToHistory) throws CrystalException
    {
        // The "before" entry is logged ahead of the null check, so even a rejected call leaves a
        // trace.
        if (logger.isEnabled(logLevel))
        {
            Object[] args = new Object[] { "textObject=" + aTextObject, "fileName=" + insertFileName, "position=" + index };
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, rd, args);
        }
        // The index is not checked here; any range rule on the position is left to
        // insertTextFromFile.
        if (rd == null || aTextObject == null || insertFileName == null)
        {
            throw new InvalidArgumentException();
        }
        InsertTextFromFileCommand cmd = new InsertTextFromFileCommand(rd, aTextObject, insertFileName, index, addToHistory);
        // The file must exist at creation time, so a command for a missing file is never handed
        // out.
        cmd.validate();
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, cmd, false, rd, null);
        }
        return cmd;
    }

    /**
     * @throws InvalidArgumentException if the file to import does not exist
     */
    @Override
    public void validate() throws InvalidArgumentException
    {
        // The base checks on the text object run first, before the file is looked at.
        super.validate();
        File f = new File(fileName);
        // Only existence is tested; a directory or unreadable file passes here and fails later as
        // an IOException.
        if(!f.exists())
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "File to import does not exist");
        }
    }

    /**
     *
     * @param rd indicates the ReportDocument object using this command
     * @param aTextObject the text field for insertion
     * @param insertFileName file name of file to be inserted in text field
     * @param index position where file contents are inserted
     * @param addToHistory flag passed on to the base command
     */
    private InsertTextFromFileCommand(ReportDocument rd, TextObject aTextObject, String insertFileName, int index, boolean addToHistory)
    {
        super(rd, commandName, aTextObject, addToHistory);
        this.fileName = insertFileName;
        this.position = index;
    }

    /**
     * Inserts the file's text into the text object.
     */
    @Override
    protected void redo() throws CrystalException
    {
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getReportDocument());
        }
        // The file is checked again on each redo, since it may have been removed after the command
        // was created.
        validate();

        try 
        {
            TextObject txtObject = (TextObject)getReportObject();
            // Listeners are notified and the document is flagged modified only if the insert
            // completes without an IOException.
            txtObject.loadTextFromFile(fileName, position);
            getReportDocument().notifyAllListeners(ChangeType.OBJECT_MODIFIED, new ChangeObjectData(txtObject));
            getReportDocument().setModifiedFlag(true);
        }
        catch(IOException e)
        {
            String[] args = {getCommandName()};
            // The IOException is kept as the cause, and the command name fills the message
            // argument.
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError3", args, e);
        }

        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getReportDocument());
        }
    }
}
