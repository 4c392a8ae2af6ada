package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.enums.AlignmentType;
import com.jalrolor.reports.common.enums.LineSpacingType;
import com.jalrolor.reports.common.enums.ReadingOrderType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Paragraph Format Change Command
 *
 */
public class ChangeParagraphFormatCommand extends ChangeTextObjectCommand
{

    /**
     * Creates an aggregatable change paragraph format command.
     * @param clientDoc The report document containing the paragraph
     * @param textObj The text object containing the paragraph
     * @param paragraphN The paragraph to affect
     * @param paragraphFormat And its new format.
     * @param isLastOfMany True if this is the last command in a series of
     * commands that will be aggregated.  False otherwise.
     * @return An aggregatable change paragraph format command
     */
    public static AggregatableChangeObjectCommand createCommand(ReportDocument clientDoc, TextObject textObj, int paragraphN, ParagraphFormat paragraphFormat, boolean isLastOfMany)
        throws CrystalException
    {
        // The entry log is written before validation, so rejected arguments are still logged. The
        // guard avoids building the array when this level is off.
        if (logger.isEnabled(logLevel))
        {
            Object[] params = new Object[] {"textObj=" + textObj, "paragraphN=" + paragraphN, "paragraphFormat=" + paragraphFormat};
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, clientDoc, params);
        }
        // Validate the arguments are useful
        if (clientDoc == null || textObj == null || paragraphFormat == null)
        {
            throw new InvalidArgumentException();
        }
        // Create the command
        ChangeParagraphFormatCommand cmd = new ChangeParagraphFormatCommand(clientDoc, textObj, paragraphN, paragraphFormat, isLastOfMany);
        // The paragraph number, indentation and line spacing are checked before the command is
        // returned. The same check runs again in prepareChange and apply, because the text object
        // can change in the meantime.
        cmd.checkTargetExists();
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, cmd, false, clientDoc, null);
        }
        return cmd;
    }

	/** Checks for  valid paragraph number and valid format parameters
	 * @throws InvalidArgumentException if the parameters do not suit the
	 * intended paragraph.
	 */
	@Override
	public void checkTargetExists() throws InvalidArgumentException
    {
        // The cast holds because the constructor accepts only a TextObject.
        final TextObject textObj = (TextObject)this.getReportObject();
        Validator.validateParagraphNumber(this.paragraphIndex, textObj);
        // Indentation is checked against this text object, so the same values can pass for one
        // object and fail for another.
        // "Space before" is the paragraph's first-line indent (the format's third indent), so it
        // goes first, in the validator's order first line, left, right.
        Validator.validateIndentation(textObj, newSpaceBefore, newLeftIndent, newRightIndent);
        // The spacing kind and its value are checked together, matching the pair that
        // setLineSpacing takes.
        Validator.validateLineSpacing(newLineSpacing, newLineSpacingValue);
	}

	/** Prepares the command.
	 * @throws CrystalException To indicate command failure.
	 */
    @Override
    void prepareChange() throws CrystalException
    {
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, true, this.getReportDocument());
        }
        // This re-checks at setup time, since the paragraph index may no longer be valid after the
        // command was created.
        checkTargetExists();
    }

	/** Saves the paragraph's current format for undo.
	 * @throws CrystalException To indicate command failure.
	 */
    @Override
    void prepareAggregate() throws CrystalException
    {
        // The old values are captured here rather than in the constructor. Undo therefore restores
        // the format the paragraph had when this step ran.
        final Paragraph para = ((TextObject)this.getReportObject()).getTextDefinition().getParagraph(paragraphIndex);
        oldAlignment = para.getAlignment();
        oldLeftIndent = para.getLeftIndent();
        oldRightIndent = para.getRightIndent();
        oldSpaceBefore = para.getFirstLineIndent();
        oldLineSpacing = para.getLineSpacingType();
        oldLineSpacingValue = para.getLineSpacingValue();
        oldReadingOrder = para.getReadingOrder();
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, false, this.getReportDocument());
        }
    }

	/** Changes the paragraph's format.
	 * @throws CrystalException To indicate command failure.
	 */
    @Override
    protected void redo() throws CrystalException
    {
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, this.getReportDocument());
        }
        // A failed check throws before any setter runs, so a bad index or format leaves the
        // paragraph untouched.
        checkTargetExists();
        Paragraph paragraph = ((TextObject)this.getReportObject()).getTextDefinition().getParagraph(this.paragraphIndex);
        paragraph.setAlignment(newAlignment);
        paragraph.setLeftIndent(newLeftIndent);
        paragraph.setRightIndent(newRightIndent);
        paragraph.setFirstLineIndent(newSpaceBefore);
        // The spacing kind and value are set in one call, so they change together.
        paragraph.setLineSpacing(newLineSpacing, newLineSpacingValue);
        paragraph.setReadingOrder(newReadingOrder);
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, this.getReportDocument());
        }
    }

	/** Undoes the old format change.
	 * @throws CrystalException To indicate command failure.
	 */
    @Override
    protected void undo() throws CrystalException
    {
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, this.getReportDocument());
        }
        // Undo does not re-validate. It relies on paragraphIndex still naming the paragraph whose
        // values were saved in prepareAggregate.
        final Paragraph paragraph = ((TextObject)this.getReportObject()).getTextDefinition().getParagraph(this.paragraphIndex);
        paragraph.setAlignment(oldAlignment);
        paragraph.setLeftIndent(oldLeftIndent);
        paragraph.setRightIndent(oldRightIndent);
        paragraph.setFirstLineIndent(oldSpaceBefore);
        paragraph.setLineSpacing(oldLineSpacing, oldLineSpacingValue);
        paragraph.setReadingOrder(oldReadingOrder);
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, this.getReportDocument());
        }
    }

	/**
	 * Constructs a change paragraph format command object.
	 */
    private ChangeParagraphFormatCommand(ReportDocument clientDoc, TextObject textObj, int paragraphN, ParagraphFormat paragraphFormat, boolean isLastOfMany)
    {
        // isLastOfMany goes to the base class and marks the final command of an aggregated series.
        super(clientDoc, commandName, textObj, isLastOfMany);
        newAlignment = paragraphFormat.getAlignment();
        newLeftIndent = paragraphFormat.getLeftIndent();
        newRightIndent = paragraphFormat.getRightIndent();
        newSpaceBefore = paragraphFormat.getFirstLineIndent();
        // Only the index is kept, not the Paragraph, so every step looks the paragraph up again.
        paragraphIndex = paragraphN;
        newLineSpacing = paragraphFormat.getLineSpacing();
        newLineSpacingValue = paragraphFormat.getLineSpacingValue();
        newReadingOrder = paragraphFormat.getReadingOrder();
    }

	/** The command's name.
	 */
    private static String commandName = "ChangeParagraphFormatCommand";

    /** Our log4j Logger */
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand."
            + ChangeParagraphFormatCommand.commandName);
	/*
	 * The new paragraph format values.
	 */
	private AlignmentType newAlignment;
	private int  newLeftIndent;
	private int  newRightIndent;
	private int newSpaceBefore;
	private LineSpacingType newLineSpacing;
	private int newLineSpacingValue;
	private ReadingOrderType newReadingOrder;

	/*
	 * The previous paragraph format values, kept for undo.
	 */
	private AlignmentType oldAlignment;
	private int  oldLeftIndent;
	private int  oldRightIndent;
	private int oldSpaceBefore;
	private LineSpacingType oldLineSpacing;
	private int oldLineSpacingValue;
	private ReadingOrderType oldReadingOrder;

	/**
	 * The paragraph number we're working on
	 */
	private int paragraphIndex;
}
