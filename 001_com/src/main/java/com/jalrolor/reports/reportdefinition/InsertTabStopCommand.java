package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.enums.AlignmentType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Insert a new tab stop into a tab ruler of a paragraph.
 */
public class InsertTabStopCommand extends ChangeTextObjectCommand
{
    // Command name is for log messages
    private static String commandName = "InsertTabStopCommand";
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." +commandName);

    /**
     * Position and alignment are passed to addTabStop as given. Only position > 0 is enforced.
     */
    private AlignmentType alignment;
    private int position;
    /**
     * Zero-based. Checked against the text object's paragraphs by validate, at creation and again
     * on every redo.
     */
    private int paragraphIndex;

    /**
     * Create the command.
     *
     */
    private InsertTabStopCommand(ReportDocument document, TextObject object,
                                int paragraphIndex,
                                AlignmentType alignment, int position,
                                boolean allowAggregation)
    {
        super(document, commandName, object, allowAggregation);

        this.alignment = alignment;
        this.position = position;
        this.paragraphIndex = paragraphIndex;
    }

    /**
     * Create the command to insert a new tab stop
     *
     * @param document The report document
     * @param textObject The text object to insert into
     * @param paragraphIndex The zero-based index of the paragraph to
     *            insert into
     * @param alignment The alignment type
     * @param position Tab stop position. This value must be larger than 0.
     * @param allowAggregation <code>true</code> if aggregation is allowed
     * @return The command
     * @throws CrystalException
     */
    public static AggregatableChangeObjectCommand create(ReportDocument document,
                            TextObject textObject,
                            int paragraphIndex,
                            AlignmentType alignment,
                            int position,
                            boolean allowAggregation)
        throws CrystalException
    {
        // Log entering create method
        if (logger.isEnabled(logLevel))
        {
            // Position must be at least 1, so 0 and negatives fail before the command is built.
            // The paragraph index is only checked after construction, through validate, because
            // validate reads the command's report object.
            Object[] logArguments =
                { "textObj=" + textObject,
                  "paragraphIndex=" + paragraphIndex,
                  "alignment=" + alignment,
                  "position=" + position };

            CommandLogHelper.logCreateCommand(logger, logLevel,
                                              commandName, null,
                                              true, document, logArguments);
        }

        // Validate input parameters
        if (document == null || textObject == null || alignment == null)
            throw new InvalidArgumentException();

        // Perform validation of the position
        if (position <= 0)
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(),
                                               "InvalidTabStopPosition",
                                               new Integer(position));

        // Create the command
        InsertTabStopCommand tabCmd =
          new InsertTabStopCommand(document, textObject, paragraphIndex,
                                    alignment, position, allowAggregation);

        // Validate the paragraph number
        tabCmd.validate();

        // Log leaving create method
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCreateCommand(logger, logLevel,
                                              commandName, tabCmd, false, document, null);
        }

        return tabCmd;
    }

    /**
     * Validate the command.
     */
    @Override
    public void validate()
        throws InvalidArgumentException
    {
        // Call super to delegate validation to the owning object.
        super.validate();

        // Runs after the owning object has been validated. It checks the index against the text
        // object this command holds.
        ChangeTextObjectCommand.Validator.validateParagraphNumber(this.paragraphIndex,
                                                               (TextObject)
                                                               this.getReportObject());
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
            // Redo validates again before indexing into the paragraphs, because the text object
            // may have changed since the command was created.
            CommandLogHelper.logPerform(logger, logLevel,
                                        commandName, this,
                                        true, this.getReportDocument());
        }

        // Perform validation.
        this.validate();

        // Perform the command - from the specified paragraph
        ((TextObject) this.getReportObject()).getTextDefinition().getParagraph(paragraphIndex).addTabStop(this.alignment, this.position);

        // Log leaving perform method
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logPerform(logger, logLevel,
                                        commandName, this,
                                        false, this.getReportDocument());
        }
    }
}
