package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.common.enums.AreaPairKind;

import java.awt.Color;

import org.apache.log4j.Logger;

/**
 * This is an undoable command for inserting an embedded field object into a TextObject.
 */

public class InsertEmbeddedFieldCommand extends ChangeTextObjectCommand
{
    private static String commandName = "InsertEmbeddedFieldCommand";

    private static Logger logger = Logger.getLogger(InsertEmbeddedFieldCommand.class);

    // id of the field definition which gets embedded into the TextObject
    private FieldID fieldDefinitionID;

    //    position
    private int insertPosition;

    // Character spacing for the field
    private int insertCharacterSpacing;

    // font used to format the text inserted into the textobject
    private LogicalFont insertFont;

    // colour of the text, used to format the text inserted into the textobject
    private Color insertColour;

    /**
     * True when the command was built without a font or colour. perform() then uses the formatting
     * of the neighbouring text instead of insertFont and insertColour, which stay null.
     */
    private boolean useSameFontAsPreviousElement;

    ////////////////////////////////
    // static creator methods
    ////////////////////////////////

    /**
     * static method for creating an instance of this command
     *
     * @param doc The ReportDocument for which this command changes.
     * @param fieldToEmbed The FieldDefinition to insert
     * @param targetTextObject The TextObject to change (source of text formatting information)
     * @param position position in insertion
     * @return The created Command.
     */
    public static Command CreateCommand(ReportDocument doc, FieldDefinition fieldToEmbed, TextObject targetTextObject, int position, boolean createUndoCommand, int insertCharacterSpacing)
    {
        if (logger.isEnabledFor(logPriority))
        {
            Object[] params =
                { "fieldToEmbed=" + fieldToEmbed, "targetTextObject=" + targetTextObject, "position=" + position };
            CommandLogHelper.LogCreation(logger, logPriority, commandName, null, true, doc, params);
        }

        // The text definition is checked here because the command inserts into it. A null
        // definition would otherwise surface only when the command is performed.
        boolean validParam = (doc != null) && (fieldToEmbed != null) && (targetTextObject != null)
            && (targetTextObject.getTextDefinition() != null) && (position >= 0);
        if (!validParam)
        {
            throw new com.dranetor.reports.common.CrystalIllegalArgumentException("JRC00004404");
        }

        //validate summary fields, they can only be inserted into group or report header/footers
        SectionCode sectionHoldingTextObj = targetTextObject.getSection().getSectionCode();
        // Summary fields are accepted only in group or report areas. Any other area pair kind is
        // rejected before a command is created, so no undo entry is left behind.
        if (fieldToEmbed.isSummaryField() && sectionHoldingTextObj.getAreaPairKind() != AreaPairKind.group &&
            sectionHoldingTextObj.getAreaPairKind() != AreaPairKind.report)
        {
            // Cannot insert summary field  in this type of section
            throw new GeneralException("JRC00003238", "", ReportDefinitionResources.getFactory(),
                "SummaryNeedsSectionToBeGroupOrReport");
        }

        // This constructor sets useSameFontAsPreviousElement, so perform() takes the short
        // insertEmbeddedField overload.
        InsertEmbeddedFieldCommand command = new InsertEmbeddedFieldCommand(doc, fieldToEmbed, targetTextObject, position, createUndoCommand, insertCharacterSpacing);

        if (logger.isEnabledFor(logPriority))
        {
            CommandLogHelper.LogCreation(logger, logPriority, commandName, command, false, doc, null);
        }
        return command;
    }

    /**
     * static method for creating an instance of this command
     *
     * @param doc The ReportDocument for which this command changes.
     * @param fieldToEmbed The FieldDefinition to insert
     * @param targetTextObject The TextObject to change (source of text formatting information)
     * @param position position in insertion
     * @return The created Command.
     */
    public static Command CreateCommand(ReportDocument doc, FieldDefinition fieldToEmbed, TextObject targetTextObject, int position, LogicalFont insertFont, Color insertColour, boolean createUndoCommand)
    {
        if (logger.isEnabledFor(logPriority))
        {
            Object[] params =
                {"fieldToEmbed=" + fieldToEmbed, "textObject=" + targetTextObject,
                    "position=" + position, "font=" + insertFont, "colour=" + insertColour};
            CommandLogHelper.LogCreation(logger, logPriority, commandName, null, true, doc, params);
        }

        boolean validParam = (doc != null) && (fieldToEmbed != null) && (targetTextObject != null)
            && (targetTextObject.getTextDefinition() != null) && (insertFont != null)
            && (insertColour != null) && (position >= 0);
        if (!validParam)
        {
            throw new com.dranetor.reports.common.CrystalIllegalArgumentException("JRC00004405");
        }

        //validate summary fields, they can only be inserted into group or report header/footers
        SectionCode sectionHoldingTextObj = targetTextObject.getSection().getSectionCode();
        if (fieldToEmbed.isSummaryField() && sectionHoldingTextObj.getAreaPairKind() != AreaPairKind.group &&
            sectionHoldingTextObj.getAreaPairKind() != AreaPairKind.report)
        {
            // you cannot insert a summary field in this kind of section
            throw new GeneralException("JRC00003239", "", ReportDefinitionResources.getFactory(),
                "SummaryNeedsSectionToBeGroupOrReport");
        }

        // This constructor stores the explicit font and colour and clears
        // useSameFontAsPreviousElement.
        InsertEmbeddedFieldCommand command = new InsertEmbeddedFieldCommand(doc, fieldToEmbed, targetTextObject, position, insertFont, insertColour, createUndoCommand);
        if (logger.isEnabledFor(logPriority))
        {
            CommandLogHelper.LogCreation(logger, logPriority, commandName, command, false, doc, null);
        }
        return command;
    }

    /**
     * static method for creating an instance of this command
     *
     * @param doc The ReportDocument for which this command changes.
     * @param fieldToEmbed The FieldDefinition to insert
     * @param targetTextObject The TextObject to change
     * @param paragraphIndex The index of the paragraph in the TextObject that the field will be inserted
     * @return The created Command.
     */
    public static Command CreateCommandToAppendAtParagraphEnd(ReportDocument doc, FieldDefinition fieldToEmbed, TextObject targetTextObject, int paragraphIndex, LogicalFont insertFont, Color insertColour, boolean createUndoCommand)
    {
        if (logger.isEnabledFor(logPriority))
        {
            Object[] params =
                {"fieldToEmbed=" + fieldToEmbed, "targetTextObject=" + targetTextObject,
                "paragraphIndex=" + paragraphIndex, "font=" + insertFont, "color=" + insertColour};
            CommandLogHelper.LogCreation(logger, logPriority, commandName, null, true, doc, params);
        }

        // Only asserts are used here, so with assertions disabled a null argument fails later as a
        // NullPointerException rather than an argument exception.
        assert(doc != null) && (fieldToEmbed != null) && (targetTextObject != null) && (insertFont != null)
            && (insertColour != null);

        //validate summary fields, they can only be inserted into group or report header/footers
        SectionCode sectionHoldingTextObj = targetTextObject.getSection().getSectionCode();
        if (fieldToEmbed.isSummaryField() && sectionHoldingTextObj.getAreaPairKind() != AreaPairKind.group &&
            sectionHoldingTextObj.getAreaPairKind() != AreaPairKind.report)
        {
            // you cannot insert a summary field in this kind of section
            throw new GeneralException("JRC00003240", "", ReportDefinitionResources.getFactory(),
                "SummaryNeedsSectionToBeGroupOrReport");
        }

        TextDefinition textDef = targetTextObject.getTextDefinition();
        if (textDef == null)
        {
            throw new GeneralException("JRC00001184", "", ReportDefinitionResources.getFactory(), "No text definition");
        }
        if (paragraphIndex < 0)
        {
            // A TextObject with no paragraphs gives -1 here, which is then passed to
            // validateParagraphIndex.
            paragraphIndex = textDef.getParagraphCount() - 1;
        }
        // The index is validated before getNthParagraph is called in the loop.
        Validator.validateParagraphIndex(paragraphIndex, targetTextObject);
        int position = 0;
        // The position counts every character up to and including paragraph paragraphIndex. For
        // example, paragraphs of 5 and 7 characters with index 1 give position 12, the end of the
        // second paragraph.
        for (int i = 0; i <= paragraphIndex; i++)
        {
            position += textDef.getNthParagraph(i).getCharCount();
        }

        // The delegate call repeats the argument and summary checks and logs its own creation, so
        // creation is logged twice for this path.
        Command command = CreateCommand(doc, fieldToEmbed, targetTextObject, position, insertFont, insertColour, createUndoCommand);

        if (logger.isEnabledFor(logPriority))
        {
            CommandLogHelper.LogCreation(logger, logPriority, commandName, command, false, doc, null);
        }
        return command;
    }

    ////////////////////////////////
    // overrides of ChangeTextObjectCommand
    ////////////////////////////////

    private InsertEmbeddedFieldCommand(ReportDocument doc, FieldDefinition fieldToEmbed, TextObject targetTextObject, int position, boolean createUndoCommand, int insCharSpacing)
    {
        super(doc, commandName, targetTextObject, createUndoCommand);
        insertPosition = position;
                fieldDefinitionID = fieldToEmbed.getFieldID();
        useSameFontAsPreviousElement = true;
        insertFont = null;
        insertColour = null;
        insertCharacterSpacing = insCharSpacing;
    }

    private InsertEmbeddedFieldCommand(ReportDocument doc, FieldDefinition fieldToEmbed, TextObject targetTextObject, int position, LogicalFont insertFont, Color insertColour, boolean createUndoCommand)
    {
        super(doc, commandName, targetTextObject, createUndoCommand);
        insertPosition = position;
        fieldDefinitionID = fieldToEmbed.getFieldID();
        useSameFontAsPreviousElement = false;
        this.insertFont = insertFont;
        this.insertColour = insertColour;
    }

    /**
     * Resolves the field by ID and inserts it. The overload chosen depends on whether explicit
     * formatting was supplied.
     */
    protected void perform()
    {
        if (logger.isEnabledFor(logPriority))
        {
            CommandLogHelper.LogPerform(logger, logPriority, commandName, this, true, getDocument());
        }

      // add the field definition to the embedded field within the text object
      TextObject textObj = (TextObject)getObject();
      FieldManager man = getReportDefinition().getFieldManager();
      FieldDefinition fieldToEmbed = man.findFieldDefinition(fieldDefinitionID);
      if(useSameFontAsPreviousElement)
        textObj.insertEmbeddedField(fieldToEmbed, insertPosition);
      else
        textObj.insertEmbeddedField(fieldToEmbed, insertFont, insertColour, insertPosition, insertCharacterSpacing);

        if (logger.isEnabledFor(logPriority))
        {
            CommandLogHelper.LogPerform(logger, logPriority, commandName, this, false, getDocument());
        }
    }

}
