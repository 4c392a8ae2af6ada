package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.LogicalFont;

import java.awt.Color;

import org.apache.log4j.Logger;

/**
 * This is an undoable command for inserting an embedded field object into a TextObject.
 */

public class InsertEmbeddedFieldToParagraphCommand extends ChangeTextObjectCommand
{
    private static String commandName = "InsertEmbeddedFieldToParagraphCommand";

    private static Logger logger = Logger.getLogger(InsertEmbeddedFieldToParagraphCommand.class);

    // id of the field definition which gets embedded into the TextObject
    private FieldID fieldDefinitionID;

    //    relative position in paragraph
    private int positionInParagraph;

    // font used to format the text inserted into the textobject
    private LogicalFont insertFont;

    // colour of the text, used to format the text inserted into the textobject
    private Color insertColour;

    // paragraph index
    private int paragraphIndex;

    // character spacing of the associated inserted field
    private int characterSpacing;

    ////////////////////////////////
    // static creator methods
    ////////////////////////////////

    /**
     * static method for creating an instance of this command
     *
     * @param doc The ReportDocument for which this command changes.
     * @param fieldToEmbed The FieldDefinition to insert
     * @param targetTextObject The TextObject to change (source of text formatting information)
     * @param paragraphIndex The paragraph to be added at the end of
     * @return The created Command.
     */
    public static AggregatableChangeObjectCommand CreateCommandToAppendAtParagraphEnd(   ReportDocument doc,
                                                                                        FieldDefinition fieldToEmbed,
                                                                                        TextObject targetTextObject,
                                                                                        int paragraphIndex,
                                                                                        LogicalFont insertFont,
                                                                                        Color insertColour,
                                                                                        boolean createUndoCommand,
                                                                                        int characterSpacing)
    {
        if (logger.isEnabledFor(logPriority))
        {
            Object[] params =
                {"fieldToEmbed=" + fieldToEmbed, "targetTextObject=" + targetTextObject,
                "paragraphIndex=" + paragraphIndex, "font=" + insertFont, "color=" + insertColour};
            CommandLogHelper.LogCreation(logger, logPriority, commandName, null, true, doc, params);
        }

        // validate params
        assert(doc != null) && (fieldToEmbed != null) && (targetTextObject != null) && (insertFont != null)
            && (insertColour != null);


        // Find out parameters specific to this command that are derivable from the ones passed in
        TextDefinition textDef = targetTextObject.getTextDefinition();
        if (textDef == null)
        {
            throw new GeneralException("JRC00001187", "", ReportDefinitionResources.getFactory(),
                "InvalidTextDefinitionError");
        }

        if (paragraphIndex < 0)
        {
            // Zero paragraphs gives -1 here. getNthParagraph is then called with that index before
            // validate() runs.
            paragraphIndex = textDef.getParagraphCount() - 1;
        }
        // Initial offset only; perform() takes the paragraph end again, so text added to the
        // paragraph before perform() is respected.
        int positionInParagraph = textDef.getNthParagraph(paragraphIndex).getCharCount();

        // Create the command
        AggregatableChangeObjectCommand cmd = new InsertEmbeddedFieldToParagraphCommand(doc, fieldToEmbed, targetTextObject, paragraphIndex, positionInParagraph, insertFont, insertColour, createUndoCommand, characterSpacing);

        // Validate pre-execute conditions. We need to validate here to determine if the command
        // can be aggregated, before setup() ever gets called, because there may be multiple calls
        // to createCommand() before any call to setup()
        cmd.validate();

        if (logger.isEnabledFor(logPriority))
        {
            CommandLogHelper.LogCreation(logger, logPriority, commandName, cmd, false, doc, null);
        }

        return cmd;
    }

    ////////////////////////////////
    // overrides of ChangeTextObjectCommand
    ////////////////////////////////

    private InsertEmbeddedFieldToParagraphCommand(ReportDocument doc, FieldDefinition fieldToEmbed, TextObject targetTextObject, int paragraphIndex, int positionInParagraph, LogicalFont insertFont, Color insertColour, boolean createUndoCommand, int characterSpacing)
    {
        super(doc,  commandName, targetTextObject, createUndoCommand);
        this.positionInParagraph = positionInParagraph;
        fieldDefinitionID = fieldToEmbed.getFieldID();
        this.paragraphIndex = paragraphIndex;
        this.insertFont = insertFont;
        this.insertColour = insertColour;
        this.characterSpacing = characterSpacing;
    }

    /**
     * The preExecuteValidate method. Favour using this to doing validation within the setup() method, so that
     * the aggregation of multiple validations can happen efficiently.
     * gets called also by createCommand.
     */
    protected void validate()
    {
        super.validate();
        TextObject tObject = (TextObject) getObject();
        Validator.validateParagraphIndex(paragraphIndex, tObject);
    }

    /**
     * Resolves the field by ID and inserts it at paragraphIndex and positionInParagraph, using the
     * stored font, colour and spacing.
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
        positionInParagraph = textObj.getTextDefinition().getNthParagraph(paragraphIndex).getCharCount();
        textObj.insertEmbeddedField(paragraphIndex, positionInParagraph, fieldToEmbed, insertFont, insertColour, characterSpacing);

        if (logger.isEnabledFor(logPriority))
        {
            CommandLogHelper.LogPerform(logger, logPriority, commandName, this, false, getDocument());
        }
    }

}
