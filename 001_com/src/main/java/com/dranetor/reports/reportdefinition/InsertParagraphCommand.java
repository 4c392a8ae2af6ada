/*
 * Builds and performs a command that inserts one new paragraph into a text object. create checks
 * the index, copies the format values through the private constructor and validates before
 * returning. perform validates again and resolves an index of -1 to the end of the text. It then
 * builds a paragraph from the copied format with a single empty text element and inserts it.
 * validate combines the superclass checks with checks of the paragraph index and the indentation
 * values.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.LogicalFont;
import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.LineSpacingType;
import com.priterio.sdk.enums.ReadingOrderType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * InsertParagraph creates a new paragraph with the specified format.
 * The paragraph is added to the specified text object at the index position.
 */
public class InsertParagraphCommand extends ChangeTextObjectCommand
{
    private static String commandName = "InsertParagraphCommand";
    private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + InsertParagraphCommand.commandName);
    /**
     * The format values are copied into these fields, so the command keeps no reference to the
     * ParagraphFormat passed to create.
     */
    private AlignmentType alignment;
    private LineSpacingType lineSpacingType;
    private int lineSpacingValue;
    private int leftIndent;
    private int rightIndent;
    private int firstLineIndent;
    private ReadingOrderType readingOrder;
    /**
     * Either -1, meaning append, or a concrete index; perform overwrites -1 with the paragraph
     * count, so later performs insert at that same resolved position.
     */
    private int paragraphIndex;

    private InsertParagraphCommand(final ReportDocument doc, final TextObject text, final ParagraphFormat paragraphFormat, final int index, final boolean rtf) {
        super(doc, InsertParagraphCommand.commandName, text, rtf);
        this.alignment = paragraphFormat.getAlignment();
        this.lineSpacingType = paragraphFormat.getLineSpacing();
        this.lineSpacingValue = paragraphFormat.getLineSpacingValue();
        this.leftIndent = paragraphFormat.getLeftIndent();
        this.rightIndent = paragraphFormat.getRightIndent();
        this.firstLineIndent = paragraphFormat.getFirstLineIndent();
        this.readingOrder = paragraphFormat.getReadingOrder();
        this.paragraphIndex = index;
    }

    /**
     * @param doc Report document owning the object.
     * @param text Text object to which the paragraph is added.
     * @param paragraphFormat Paragraph format of the new paragraph.
     * @param index The paragraph index for the new paragraph.
     * @return Command ready for application
     * @exception java.lang.IllegalArgumentException If parameter values are out of range
     *
     * Assertions made about the parameters are:
     *   @assert doc != null
     *   @assert textObject != null
     *   @assert paragraphFormat != null
     */
    public static Command create(final ReportDocument doc, final TextObject text, final ParagraphFormat paragraphFormat, final int index, final boolean rtf) {
        if (InsertParagraphCommand.logger.isEnabled(InsertParagraphCommand.logLevel)) {
            final Object[] argumentsArray = { "textObject=" + text, "paragraphFormat=" + paragraphFormat, "index=" + index };
            CommandLogHelper.logCommand(InsertParagraphCommand.logger, InsertParagraphCommand.logLevel, InsertParagraphCommand.commandName, null, true, doc, argumentsArray);
        }
        assert doc != null && text != null && paragraphFormat != null;
        // Only -1 and non-negative indexes pass here; further index checks happen in validate
        // against the text object.
        if (index < -1) {
            throw new IllegalArgumentException();
        }
        final InsertParagraphCommand insertParagraphCommand = new InsertParagraphCommand(doc, text, paragraphFormat, index, rtf);
        // Validating at creation means an out-of-range index or indentation fails before the
        // command is ever performed.
        insertParagraphCommand.validate();
        if (InsertParagraphCommand.logger.isEnabled(InsertParagraphCommand.logLevel)) {
            CommandLogHelper.logCommand(InsertParagraphCommand.logger, InsertParagraphCommand.logLevel, InsertParagraphCommand.commandName, insertParagraphCommand, false, doc, null);
        }
        return insertParagraphCommand;
    }

    /**
     * @throws java.lang.IllegalArgumentException when parameters are illegal.
     */
    @Override
    public void validate() {
        super.validate();
        // The cast assumes the command's report object is a TextObject, as it was when create
        // received it.
        final TextObject text = (TextObject)this.getReportObject();
        // Receives paragraphIndex as stored, which before the first perform can still be -1.
        ChangeTextObjectCommand.Validator.validateParagraphIndexIfSet(this.paragraphIndex, text);
        ChangeTextObjectCommand.Validator.validateIndentation(this.getReportObject(), this.firstLineIndent, this.leftIndent, this.rightIndent);
    }

    /**
     * Run any post constructor validation on the command.
     */
    void validateAfterConstruction() {
        // Runs the same checks as validate and adds no state of its own.
        this.validate();
    }

    /**
     * Perform any one time initialisation that is required.
     */
    @Override
    protected void setup() {
        if (InsertParagraphCommand.logger.isEnabled(InsertParagraphCommand.logLevel)) {
            CommandLogHelper.logSetup(InsertParagraphCommand.logger, InsertParagraphCommand.logLevel, InsertParagraphCommand.commandName, this, true, this.getDocument());
        }
        // Adds nothing beyond the superclass setup except the entry and exit log records.
        super.setup();
        if (InsertParagraphCommand.logger.isEnabled(InsertParagraphCommand.logLevel)) {
            CommandLogHelper.logSetup(InsertParagraphCommand.logger, InsertParagraphCommand.logLevel, InsertParagraphCommand.commandName, this, false, this.getDocument());
        }
    }

    /**
     * Insert the new paragraph with the stored format.
     */
    @Override
    protected void perform() {
        if (InsertParagraphCommand.logger.isEnabled(InsertParagraphCommand.logLevel)) {
            CommandLogHelper.logPerform(InsertParagraphCommand.logger, InsertParagraphCommand.logLevel, InsertParagraphCommand.commandName, this, true, this.getDocument());
        }
        // Re-runs the checks against the text object as it is when performed, since the document
        // may have changed after create.
        this.validate();
        final TextObject text = (TextObject)this.getReportObject();
        // Example: with three paragraphs, an index of -1 becomes 3, appending after the last one.
        if (this.paragraphIndex == -1) {
            this.paragraphIndex = text.getTextDefinition().paragraphCount();
        }
        // Each perform builds a fresh Paragraph from the stored fields, so repeated performs never
        // share an instance.
        final Paragraph paragraph = new Paragraph(this.getModel());
        paragraph.setAlignment(this.alignment);
        paragraph.setLineSpacing(this.lineSpacingType, this.lineSpacingValue);
        paragraph.setLeftIndent(this.leftIndent);
        paragraph.setRightIndent(this.rightIndent);
        paragraph.setFirstLineIndent(this.firstLineIndent);
        paragraph.setReadingOrder(this.readingOrder);
        // The new paragraph holds one empty text element that uses the model's font number 1 and
        // the default colour.
        final LogicalFont logicalFont = this.getModel().getFont(1);
        final FontColourProperties font = new FontColourProperties(this.getModel().getFontManager(), logicalFont, FawkesOptions.getDefaultColor());
        paragraph.addElement(new TextElement("", font, 0));
        // The paragraph is fully formatted before insertion, so the text definition never holds it
        // partly set up.
        text.getTextDefinition().insertParagraph(paragraph, this.paragraphIndex);
        if (InsertParagraphCommand.logger.isEnabled(InsertParagraphCommand.logLevel)) {
            CommandLogHelper.logPerform(InsertParagraphCommand.logger, InsertParagraphCommand.logLevel, InsertParagraphCommand.commandName, this, false, this.getDocument());
        }
    }

}
