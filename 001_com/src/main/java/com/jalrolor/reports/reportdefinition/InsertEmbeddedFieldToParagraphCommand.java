package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.LogicalFont;

import java.awt.Color;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This command embeds a field in a text definition.  The text definition is contained 
 * in a text object.  The embedded field is specified by the field definition.  The 
 * field will be embedded at the end of the paragraph, specified by the paragraph 
 * index.
 */
public class InsertEmbeddedFieldToParagraphCommand extends ChangeTextObjectCommand
{
    // names for output (not localized, output only)
    /**
     * The name of the class
     */
    private static String className = "InsertEmbeddedFieldToParagraphCommand";

    /**
     * A Logger for this class
     */
    private static Logger logger = LogManager.getLogger(
            "com.jalrolor.reports.reportdefinition.ReportCommand."
            + InsertEmbeddedFieldToParagraphCommand.className);

    private FieldID m_fieldId;
    /**
     * Length of the target paragraph alone, not a running total over earlier paragraphs as in
     * InsertEmbeddedFieldCommand.
     */
    private int m_charOffset;
    private LogicalFont m_font;
    private Color m_color;
    /**
     * Stored after a negative index has been mapped to the last paragraph.
     */
    private int m_paragraphIndex;
    private int m_textFlags;

    /**
     * Create a new InsertEmbeddedFieldToParagraphCommand.
     * 
     * @param reportDoc The Document the new command will belong to.
     * @param fieldToEmbed The data for the field definition to embed.
     * @param textObject The text object to which the field should be added
     * @param paragraphIndex The index of the paragraph where to insert the embedded field.
     * @param logicalFont The logical font to use render the embedded field.
     * @param color The color to use render the embedded field.
     * @param usePlainFormat Whether to use the text object's format properties or the format
     *            properties of 'fieldToEmbed'
     * @throws InvalidArgumentException
     */
    public static AggregatableChangeObjectCommand createEmbeddedFieldToParagraph(
                                                         ReportDocument reportDoc,
                                                         FieldDefinition fieldToEmbed,
                                                         TextObject textObject, int paragraphIndex,
                                                         LogicalFont logicalFont, Color color,
                                                         boolean usePlainFormat,
                                                         int logicalFieldFlags)
            throws CrystalException
    {
        // Log method invocation with arguments
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            Object[] arguments = { "fieldToEmbed=" + fieldToEmbed,
                                  "targetTextObject=" + textObject,
                                  "paragraphIndex=" + paragraphIndex,
                                  "font=" + logicalFont,
                                  "color="+color };
            CommandLogHelper.logCreateCommand(logger, ReportCommand.logLevel, className, null, true,
                                              reportDoc, arguments);
        }

        // The paragraph index is not checked here. A negative one is mapped below, and its range
        // is checked by validate().
        if (reportDoc == null || fieldToEmbed == null || textObject == null || 
            logicalFont == null || color == null)
        {
            throw new InvalidArgumentException();
        }

        TextDefinition textDefinition = textObject.getTextDefinition();
        if (textDefinition == null)
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(),
                                               "InvalidTextDefinitionError");
        }

        // a negative paragraphIndex means: insert into the last paragraph
        if (paragraphIndex < 0)
        {
            // With three paragraphs, -1 becomes 2.
            paragraphIndex = textDefinition.getParagraphCount() - 1;
        }
        
        // Obtain the character offset of the end of that paragraph.
        int charOffset = (paragraphIndex >= 0 && paragraphIndex < textDefinition.getParagraphCount())
            ? textDefinition.getParagraph(paragraphIndex).getTotalLength() : 0;

        // With paragraph lengths 5, 8 and 3 and index 1, charOffset is 8, the end of that
        // paragraph measured within it.
        AggregatableChangeObjectCommand newCommand = new InsertEmbeddedFieldToParagraphCommand(
                                                  reportDoc, fieldToEmbed, textObject,
                                                  paragraphIndex, charOffset,
                                                  logicalFont, color, usePlainFormat,
                                                  logicalFieldFlags);

        // It's important to validate that the paragraph specified as the offset is valid
        newCommand.validate();

        // Log creation of new command
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logCreateCommand(logger, ReportCommand.logLevel, className,
                                              newCommand, false, reportDoc, null);
        }

        return newCommand;
    }

    /**
     * InsertEmbeddedFieldToParagraphCommand constructor using the document text object aggregate State
     * 
     * @param reportDoc The Document the new command will belong to.
     * @param fieldToEmbed The data for the field to embed.
     * @param textObject The text object to which the field should be added
     * @param charOffset The character offset in the textObject into the text definition specified
     *          by this object.
     * @param logicalFont The logical font to use render the embedded field.
     * @param color The color to use render the embedded field.
     * @param usePlainFormat Whether to use the text object's format properties or the format
     *            properties of 'fieldToEmbed'
     */
    private InsertEmbeddedFieldToParagraphCommand(ReportDocument reportDoc, FieldDefinition fieldToEmbed,
                                                  TextObject textObject, int paragraphIndex, 
                                                  int charOffset, LogicalFont logicalFont,
                                                  Color color, boolean usePlainFormat,
                                                  int logicalFieldFlags)
    {
        super(reportDoc, className, textObject, usePlainFormat);
        m_charOffset = charOffset;
        m_fieldId = fieldToEmbed.getFieldID();
        m_paragraphIndex = paragraphIndex;
        m_font = logicalFont;
        m_color = color;
        m_textFlags = logicalFieldFlags;
    }

    /**
     * Runs the superclass checks first, then rejects a paragraph index outside the target text
     * object. The factory calls this before returning the command.
     */
    @Override
    public void validate()
    throws InvalidArgumentException
    {
        super.validate();
		
        // Check for an invalid paragraph number.
        TextObject textObject = (TextObject)getReportObject();
        ChangeTextObjectCommand.Validator.validateParagraphNumber(m_paragraphIndex, textObject);
    }
    
    /**
     * Inserts the embedded field into the paragraph of the text object.
     */
    @Override
    protected void redo() throws CrystalException
    {
        // Log method entry
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logPerform(logger, ReportCommand.logLevel, className, this, true,
                                        getReportDocument());
        }

        try
        {
            TextObject textObject = (TextObject) getReportObject();
            ReportDefinition reportDef = getCurrentReportDefinition();
            FieldDefinition fieldToEmbed = reportDef.getFieldManager().getFieldByID(m_fieldId);
            // Passes both the paragraph index and the offset within it. Font, color and flags are
            // always applied, regardless of usePlainFormat.
            textObject.insertFieldElement(m_paragraphIndex, m_charOffset, fieldToEmbed, m_font, 
                                      m_color, m_textFlags);
        }
        catch (Exception exception)
        {
            // Any failure is reported as ReportModificationException naming the command and
            // target. The exit log is skipped in that case.
            String [] args = { getCommandName(), getReportObject().getName() };
            throw new ReportModificationException(
                    ReportDefinitionResources.getFactory(),
                    "ReportModificationError2",
                    args);
        }

        // Log method exit
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            CommandLogHelper.logPerform(logger, ReportCommand.logLevel, className, this, false,
                                        getReportDocument());
        }
    }
}
