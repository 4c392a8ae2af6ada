package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.enums.AlignmentType;
import com.jalrolor.reports.common.enums.LineSpacingType;
import com.jalrolor.reports.common.enums.ReadingOrderType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>
 * A special case of <code>ChangeTextObjectCommand</code> which inserts paragraphs instead of
 * changing them or changing inline text.
 */
public class InsertParagraphCommand extends ChangeTextObjectCommand
{
    private static String className = "InsertParagraphCommand";
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + className);
    
    private AlignmentType alignment;
    private LineSpacingType lineSpacingType;
    private int lineSpacing;
    private int leftIndent;
    private int rightIndent;
    private int firstLineIndent;
    private ReadingOrderType readingOrder;
    private int paragraphIndex;

    /**
     * <p>
     * Private constructor.
     * <p>
     * Use the create static method instead.
     *
     * @param document the report opened by the user
     * @param textObject the text object to insert the paragraph(s) into
     * @param inheritParaFormat formatting for the new paragraph
     * @param paragraphIndex position to insert the new paragraph (-1 to append)
     */
    private InsertParagraphCommand(ReportDocument document, TextObject textObject, ParagraphFormat inheritParaFormat, int paragraphIndex, boolean isSimpleObject)
    {
        super(document, className, textObject, isSimpleObject);

        // The formatting values are read once here, so the command does not follow later changes
        // to inheritParaFormat.
        this.alignment      = inheritParaFormat.getAlignment();
        this.lineSpacingType = inheritParaFormat.getLineSpacing();
        this.lineSpacing     =inheritParaFormat.getLineSpacingValue();
        this.leftIndent     =inheritParaFormat.getLeftIndent();
        this.rightIndent    =inheritParaFormat.getRightIndent();
        this.firstLineIndent    =inheritParaFormat.getFirstLineIndent();
        this.readingOrder   =inheritParaFormat.getReadingOrder();
        this.paragraphIndex = paragraphIndex;
    }


    /**
     * <p>
     * Validate the arguments and create the command.
     */
    public static Command create(ReportDocument document, TextObject textObject, ParagraphFormat inheritParaFormat, int paragraphIndex, boolean isSimpleObject)
        throws CrystalException
    {
        if(logger.isEnabled(ReportCommand.logLevel))
        {
            Object[] params = new Object[3];
            params[0] = "textObject=" + textObject;
            params[1] = "paragraphFormat=" + inheritParaFormat;
            params[2] = "index=" + paragraphIndex;
            CommandLogHelper.logCreateCommand(logger, ReportCommand.logLevel, className, null, true, document, params);
        }

        // paragraphIndex must be -1 (append) or greater; the upper bound is checked in validate
        // against the text object.
        if (document == null || textObject == null || inheritParaFormat ==null || paragraphIndex < -1)
            throw new InvalidArgumentException();

        InsertParagraphCommand command =
            new InsertParagraphCommand(document, textObject, inheritParaFormat, paragraphIndex, isSimpleObject);
        // The command is validated at creation, and again in prepareChange and redo, since the
        // text object can change in between.
        command.validate();

        if(logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logCreateCommand(logger, ReportCommand.logLevel, className, command, false, document, null);
        }

        return command;
    }

    /**
     * <p>
     * Validate the arguments and check whether we need to change the object.
     *
     * @exception InvalidArgumentException if the command is not valid
     */
    @Override
    public void validate() throws InvalidArgumentException
    {
        super.validate();

        TextObject textObject = (TextObject)getReportObject();

        // make sure the paragraphIndex is valid
        ChangeTextObjectCommand.Validator.validateParagraphNumberOrLast(paragraphIndex, textObject);

        // Check arguments - indents
        ChangeTextObjectCommand.Validator.validateIndentation((TextObject)getReportObject(), firstLineIndent, leftIndent, rightIndent);
    }

    /** There are no inline text changes for this command; only validate. */
    @Override
    void prepareChange() throws CrystalException
    {
        // Because this command makes no inline text changes, validation is the only step needed
        // here.
        validate();
    }

    /**
     * <br>
     * Get the objects to be recreated
     *
     * @exception CrystalException
     */
    @Override
    void prepareAggregate() throws CrystalException
    {
        if(logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logSetup(logger, ReportCommand.logLevel, className, this, true, getReportDocument());
        }

        super.prepareAggregate();

        if(logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logSetup(logger, ReportCommand.logLevel, className, this, false, getReportDocument());
        }
    }

    /**
     * <p>Inserts the new paragraph into the existing text object
     *
     * @exception CrystalException if the command could not be sucessfully completed
     */
    @Override
    protected void redo() throws CrystalException
    {
        if(logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logPerform(logger, ReportCommand.logLevel, className, this, true, getReportDocument());
        }

        // Validation runs before -1 is resolved, so the append case passes through
        // validateParagraphNumberOrLast.
        validate();

        TextObject textObject = (TextObject)getReportObject();

        // is this super-special 'append a new last paragraph' case
        if( paragraphIndex == -1 )
        {
            // The resolved index is written back to the field, so a later redo inserts at this
            // same position rather than appending again.
            paragraphIndex = textObject.getTextDefinition().getParagraphCount();
        }

        // create the paragraph and add it into the textobject
        Paragraph paragraph = new Paragraph(getCurrentReportDefinition());
        // set paragraph's properties
        paragraph.setAlignment(alignment);
        // The paragraph is given its formatting first, then one empty text element in the report's
        // default font before it is inserted.
        paragraph.setLineSpacing(lineSpacingType, lineSpacing);
        paragraph.setLeftIndent(leftIndent);
        paragraph.setRightIndent(rightIndent);
        paragraph.setFirstLineIndent(firstLineIndent);
        paragraph.setReadingOrder( readingOrder );
        // create a default (empty) paragraphs
        paragraph.addElement(new TextElement("",
                new FontColourProperties(getCurrentReportDefinition().getFontManager()), 0));
        // add the paragraph to the text object
        textObject.getTextDefinition().insertParagraph(paragraph, paragraphIndex);

        if(logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logPerform(logger, ReportCommand.logLevel, className, this, false, getReportDocument());
        }
    }

}
