package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.LogicalFont;
import com.jalrolor.reports.common.enums.AreaPairKind;

import java.awt.Color;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Inserts a reference to a field into a text object at a character position. Only the field's ID
 * is stored, and the definition is looked up again each time the command executes.
 */
public class InsertEmbeddedFieldCommand extends ChangeTextObjectCommand
{
    // names for output (not localized, output only)
    /**
     * The name of the class
     */
    private static String className = "InsertEmbeddedFieldCommand";

    /**
     * A Logger for this class
     */
    private static Logger logger = LogManager.getLogger(
            "com.jalrolor.reports.reportdefinition.ReportCommand." + InsertEmbeddedFieldCommand.className);

    /**
     * The definition is resolved from this ID in execute, not kept from the factory call.
     */
    private FieldID m_fieldId;
    /**
     * Character position in the text object. The factories only reject negative values.
     */
    private int m_position;
    private int m_textFlags;
    private LogicalFont m_font;
    private Color m_color;
    /**
     * Selects insertEmbeddedField or insertFormattedEmbeddedField in execute. It is set by which
     * constructor built the command: true for the plain one, false for the font-and-color one.
     */
    private boolean m_usesPlainFormat;

    /**
     * Create a new InsertEmbeddedFieldCommand.
     * 
     * @param reportDoc The Document the new command will belong to.
     * @param fieldToEmbed The data for the field to embed.
     * @param textObject The text object to which the field should be added
     * @param insertPosition The position, i.e. the index where to add the embedded field.
     * @param usePlainFormat Whether to use the text object's format properties or the format
     *            properties of 'fieldToEmbed'
     * @throws InvalidArgumentException
     */
    public static Command createEmbeddedField(ReportDocument reportDoc,
                                              FieldDefinition fieldToEmbed, TextObject textObject,
                                              int insertPosition, boolean usePlainFormat,
                                              int textFlags) throws CrystalException
    {
        // Log method invocation with arguments
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            Object[] arguments = { "fieldToEmbed=" + fieldToEmbed,
                                  "targetTextObject=" + textObject, "position=" + insertPosition };
            // Logged before validation, so a rejected call still records its arguments.
            CommandLogHelper.logCreateCommand(logger, ReportCommand.logLevel, className, null, true,
                                              reportDoc, arguments);
        }

        // Only a negative position is rejected here. Zero is accepted.
        if (reportDoc == null || fieldToEmbed == null || textObject == null ||
            textObject.getTextDefinition() == null || insertPosition < 0)
        {
            throw new InvalidArgumentException();
        }

        // protect from inserting summaries in details section
        SectionCode coll = textObject.getSection().getSectionCode();
        // Non-summary fields may go into any section. Summary fields are accepted only when the
        // text object's section belongs to a group or report area pair. Otherwise this throws
        // SummaryNeedsSectionToBeGroupOrReport.
        if (!fieldToEmbed.isSummaryField() ||
            coll.getAreaPairKind() == AreaPairKind.groupAreaPair ||
            coll.getAreaPairKind() == AreaPairKind.reportAreaPair)
        {
            Command newCommand = new InsertEmbeddedFieldCommand(reportDoc, fieldToEmbed, textObject,
                                                                insertPosition, usePlainFormat,
                                                                textFlags);

            // Log creation of new command
            if (logger.isEnabled(ReportCommand.logLevel))
            {
                // Second log entry, this time with the created command.
                CommandLogHelper.logCreateCommand(logger, ReportCommand.logLevel, className,
                                                  newCommand, false, reportDoc, null);
            }

            return newCommand;
        }
        else
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(),
                                               "SummaryNeedsSectionToBeGroupOrReport");
    }

    /**
     * Create a new InsertEmbeddedFieldCommand.
     * 
     * @param reportDoc The Document the new command will belong to.
     * @param fieldToEmbed The data for the field to embed.
     * @param textObject The text object to which the field should be added
     * @param insertPosition The position, i.e. the index where to add the embedded field.
     * @param logicalFont The logical font to use render the embedded field.
     * @param color The color to use render the embedded field.
     * @param usePlainFormat Whether to use the text object's format properties or the format
     *            properties of 'fieldToEmbed'
     * @throws InvalidArgumentException
     */
    public static Command createEmbeddedFieldWithFont(ReportDocument reportDoc,
                                                      FieldDefinition fieldToEmbed,
                                                      TextObject textObject, int insertPosition,
                                                      LogicalFont logicalFont, Color color,
                                                      boolean usePlainFormat)
            throws CrystalException
    {
        // Log method invocation with arguments
        if (logger.isEnabled(ReportCommand.logLevel))
        {
            Object[] arguments = { "fieldToEmbed=" + fieldToEmbed,
                                  "textObject=" + textObject,
                                  "position=" + insertPosition,
                                  "font=" + logicalFont,
                                  "colour="+color };
            CommandLogHelper.logCreateCommand(logger, ReportCommand.logLevel, className, null, true,
                                              reportDoc, arguments);
        }

        // Unlike createEmbeddedField, font and color must also be non-null, because execute passes
        // them to the formatted insert.
        if (reportDoc == null || fieldToEmbed == null || textObject == null ||
            textObject.getTextDefinition() == null || logicalFont == null || color == null ||
            insertPosition < 0)
        {
            throw new InvalidArgumentException();
        }

        // protect from inserting summaries in details section
        SectionCode coll = textObject.getSection().getSectionCode();
        if (!fieldToEmbed.isSummaryField() ||
            coll.getAreaPairKind() == AreaPairKind.groupAreaPair ||
            coll.getAreaPairKind() == AreaPairKind.reportAreaPair)
        {
            // No text flags are passed, so m_textFlags keeps its default of 0 for commands built
            // here.
            Command newCommand = new InsertEmbeddedFieldCommand(reportDoc, fieldToEmbed, textObject,
                                      insertPosition, logicalFont, color, usePlainFormat);

            // Log creation of new command
            if (logger.isEnabled(ReportCommand.logLevel))
            {
                CommandLogHelper.logCreateCommand(logger, ReportCommand.logLevel, className,
                                                  newCommand, false, reportDoc, null);
            }

            return newCommand;
        }
        else
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(),
                                               "SummaryNeedsSectionToBeGroupOrReport");
    }


    /**
     * Create a new InsertEmbeddedFieldCommand.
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
    public static Command createEmbeddedFieldInParagraph(ReportDocument reportDoc,
                                                         FieldDefinition fieldToEmbed,
                                                         TextObject textObject, int paragraphIndex,
                                                         LogicalFont logicalFont, Color color,
                                                         boolean usePlainFormat)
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

        // A negative paragraph index is allowed at this point. It is mapped and range-checked
        // after the section check.
        if (reportDoc == null || fieldToEmbed == null || textObject == null || 
            logicalFont == null || color == null)
        {
            throw new InvalidArgumentException();
        }

        // protect from inserting summaries in details section
        SectionCode coll = textObject.getSection().getSectionCode();
        if (!fieldToEmbed.isSummaryField() ||
            coll.getAreaPairKind() == AreaPairKind.groupAreaPair ||
            coll.getAreaPairKind() == AreaPairKind.reportAreaPair)
        {
            TextDefinition textDefinition = textObject.getTextDefinition();
            // Checked here rather than with the other arguments, so a section rejection takes
            // precedence over a missing text definition.
            if (textDefinition == null)
            {
                throw new InvalidArgumentException(ReportDefinitionResources.getFactory(),
                                                   "No text definition");                
            }

            // a negative paragraphIndex means: insert into the last paragraph
            if (paragraphIndex < 0)
            {
                // With three paragraphs, -1 becomes 2. With no paragraphs the result is -1, which
                // is left to validateParagraphNumber.
                paragraphIndex = textDefinition.getParagraphCount() - 1;
            }
            // Runs after the mapping, so an index derived from a negative argument is checked as
            // well.
            Validator.validateParagraphNumber(paragraphIndex, textObject);

            // Sum up the character lengths of the paragraphs up to and including
            // 'paragraphIndex' to build the cumulated 'charOffset'.
            int charOffset = 0;
            // With paragraph lengths 5, 8 and 3 and paragraphIndex 1, charOffset is 5 + 8 = 13,
            // just past the end of paragraph 1.
            for (int i = 0; i <= paragraphIndex; i++)
            {
                charOffset += textDefinition.getParagraph(i).getTotalLength();
            }

            // Delegates to the font factory. Its argument logging and section check run a second
            // time, and the position check passes because charOffset is never negative.
            Command newCommand = createEmbeddedFieldWithFont(reportDoc, fieldToEmbed, textObject,
                                                             charOffset, logicalFont, color,
                                                             usePlainFormat);

            // Log creation of new command
            if (logger.isEnabled(ReportCommand.logLevel))
            {
                CommandLogHelper.logCreateCommand(logger, ReportCommand.logLevel, className,
                                                  newCommand, false, reportDoc, null);
            }

            return newCommand;
        }
        else
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(),
                                               "SummaryNeedsSectionToBeGroupOrReport");
    }

    /**
     * InsertEmbeddedFieldCommand constructor using the document text object aggregate State
     * 
     * @param reportDoc The Document the new command will belong to.
     * @param fieldToEmbed The data for the field to embed.
     * @param textObject The text object to which the field should be added
     * @param insertPosition The position, i.e. the index where to add the embedded field.
     * @param usePlainFormat Whether to use the text object's format properties or the format
     *            properties of 'fieldToEmbed'
     */
    private InsertEmbeddedFieldCommand(ReportDocument reportDoc, FieldDefinition fieldToEmbed,
                                       TextObject textObject, int insertPosition, 
                                       boolean usePlainFormat, int logicalTextFlags)
    {
        // The superclass receives usePlainFormat as given.
        super(reportDoc, className, textObject, usePlainFormat );
        m_position = insertPosition;
        m_fieldId = fieldToEmbed.getFieldID();
        // Fixed to true for this constructor, so execute takes the plain insert path.
        this.m_usesPlainFormat = true;
        this.m_font = null;
        this.m_color = null;
        // Only this constructor stores text flags.
        m_textFlags = logicalTextFlags;
    }

    /**
     * InsertEmbeddedFieldCommand constructor using the document text object aggregate State
     * 
     * @param reportDoc The Document the new command will belong to.
     * @param fieldToEmbed The data for the field to embed.
     * @param textObject The text object to which the field should be added
     * @param insertPosition The position, i.e. the index where to add the embedded field.
     * @param logicalFont The logical font to use render the embedded field.
     * @param color The color to use render the embedded field.
     * @param usePlainFormat Whether to use the text object's format properties or the format
     *            properties of 'fieldToEmbed'
     */
    private InsertEmbeddedFieldCommand(ReportDocument reportDoc, FieldDefinition fieldToEmbed,
                                       TextObject textObject, int insertPosition, 
                                       LogicalFont logicalFont, Color color, 
                                       boolean usePlainFormat)
    {
        // Same superclass call as the plain constructor. Only the format choice stored below
        // differs.
        super(reportDoc, className, textObject, usePlainFormat );
        m_position = insertPosition;
        m_fieldId = fieldToEmbed.getFieldID();
        // Fixed to false, so execute uses m_font, m_color and m_textFlags.
        this.m_usesPlainFormat = false;
        this.m_font = logicalFont;
        this.m_color = color;
    }

    /**
     * Inserts the embedded field into the text object.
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
            // The field is fetched by ID on every execution, so it reflects the field manager's
            // current state.
            TextObject textObject = (TextObject) getReportObject();
            ReportDefinition reportDef = getCurrentReportDefinition();
            FieldDefinition fieldToEmbed = reportDef.getFieldManager().getFieldByID(m_fieldId);
            
            if (m_usesPlainFormat)
            {
                textObject.replaceWithField(fieldToEmbed, m_position);
            }
            else
            {
                textObject.addFieldElement(fieldToEmbed, m_font, m_color, m_position, m_textFlags);
            }
        }
        catch (Exception exception)
        {
            // Any exception from the lookup or the insert is replaced by
            // ReportModificationException carrying the command and target names. The exit log
            // below is written only on success.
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
