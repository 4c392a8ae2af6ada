package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Insert text into a text object.
 */
public class InsertTextCommand extends ChangeTextObjectCommand
{
    // Command name is for log messages
    private static String commandName = "InsertTextCommand";
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." +commandName);

    /**
     * Never null, because create rejects null. An empty string is accepted.
     */
    private String text;
    /**
     * Not checked against the text length at creation. Redo passes it to insertText without
     * validation.
     */
    private int insertPosition;

    /**
     * Create the command.
     *
     */
    private InsertTextCommand(ReportDocument document,
                              TextObject object,
                              String text,
                              int position,
                              boolean allowAggregation)
    {
        super(document, commandName, object, allowAggregation);

        this.text = text;
        this.insertPosition = position;
    }

    /**
     * Create the command to insert text
     *
     * @param document The document
     * @param textObject The text object to insert into
     * @param text The text to insert
     * @param position The zero-based index into the text object for the
     *             location to insert the text.
     * @param allowAggregation Allow this object command to be aggregated
     *             with other object commands.
     * @return The command
     * @throws CrystalException
     */
    public static Command create(ReportDocument document,
                                 TextObject textObject,
                                 String text,
                                 int position,
                                 boolean allowAggregation)
        throws CrystalException
    {
        // Log entering create method
        if (logger.isEnabled(logLevel))
        {
            Object[] logArguments =
                { "textObj=" + textObject,
                  "insertText=" + CommandLogHelper.quote(text),
                  "insertPosition=" + position };

            CommandLogHelper.logCreateCommand(logger, logLevel,
                                              commandName, null,
                                              true, document, logArguments);
        }

        // Validate input parameters
        if (document == null || textObject == null || text == null)
            throw new InvalidArgumentException();

        // Create the command (no validation)
        Command tabCmd =
          new InsertTextCommand(document, textObject, text,
                                    position, allowAggregation);

        // Log leaving create method
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCreateCommand(logger, logLevel,
                                              commandName, tabCmd, false, document, null);
        }

        return tabCmd;
    }

    /**
     * Perform the command - do the work
     *
     * @throws CrystalException For any error during the operation
     */
    @Override
    protected void redo()
        throws CrystalException
    {
        // Log entering perform method
        if (logger.isEnabled(logLevel))
        {
            // Unlike the tab stop command, redo runs no validation before inserting.
            CommandLogHelper.logPerform(logger, logLevel,
                                        commandName, this,
                                        true, this.getReportDocument());
        }

        // Perform the command.
        ((TextObject) this.getReportObject()).setParsedText(this.text,
                                      this.insertPosition, false);

        // Log leaving perform method
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logPerform(logger, logLevel,
                                        commandName, this,
                                        false, this.getReportDocument());
        }
    }
}
