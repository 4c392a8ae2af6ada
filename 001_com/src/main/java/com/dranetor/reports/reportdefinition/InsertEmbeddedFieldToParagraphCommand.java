package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.LogicalFont;

import java.awt.Color;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Inserts a field at the end of a paragraph of a text object.
 */
public class InsertEmbeddedFieldToParagraphCommand extends ChangeTextObjectCommand
{

    private static String commandName = "InsertEmbeddedFieldToParagraphCommand";
    static private Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

    // The field to embed
    private FieldID fieldId;
    // the position to insert the field
    private int paragraphLength;
    // the font to use for the field
    private LogicalFont font;
    // the color to use for the field
    private java.awt.Color color;
    // flags
    private int flags;

    // paragraph index
    private int paragraphIndex;
    
    /**
     * Factory method to create an insert command to insert a field 
     * into the given paragraph.
     * @param reportDocument The report document.
     * @param fieldToEmbed The field to insert
     * @param textObject The text object to receive the field
     * @param paragraphIndex The paragraph index, -1 for the last paragraph.
     * @param font The font to use for the field
     * @param color The color of to use for the field 
     * @return InsertEmbeddedFieldToParagraphCommand 
     */
    public static AggregatableChangeObjectCommand createEmbeddedToParagraph(ReportDocument reportDocument,
            FieldDefinition fieldToEmbed, TextObject textObject, int paragraphIndex,
            LogicalFont font, Color color, boolean insertInSelectedPosition, 
            int specialInsertionFlags) {

        if (logger.isEnabled(commandLogLevel)) {
            Object parameters[] =
                {"fieldToEmbed="+fieldToEmbed, "targetTextObject="+textObject, "paragraphIndex="+paragraphIndex,
                "font="+font, "color="+color};
            CommandLogHelper.logCommand(
                logger, commandLogLevel, commandName, null, true, reportDocument, parameters);
        }        
        // Assertions run only when enabled. With them off, a null text object fails at
        // getTextDefinition below.
        assert reportDocument != null && fieldToEmbed != null
            && textObject != null
            && font != null && color != null;
         
        TextDefinition textDef = textObject.getTextDefinition();
        if (textDef == null) {
            throw new GeneralException("JRC00001187", "",
                ReportDefinitionResources.getFactory(), "InvalidTextDefinitionError");
        }

        // a negative paragraph index means the last paragraph
        if (paragraphIndex < 0) {
            // Same rule as the other factories: with 3 paragraphs, -1 becomes 2.
            paragraphIndex = textDef.paragraphCount() - 1;
        }
        // Initial length only; execute takes the paragraph end again, so text added to the
        // paragraph before execute is respected.
        int paragraphLength = (paragraphIndex >= 0 && paragraphIndex < textDef.paragraphCount())
            ? textDef.getParagraph(paragraphIndex).getTotalLength() : 0;

        // create the command - this sets us up to insert it in the paragraph
        AggregatableChangeObjectCommand cmd = new InsertEmbeddedFieldToParagraphCommand(reportDocument,
            fieldToEmbed, textObject, paragraphIndex, paragraphLength, font, color, 
            insertInSelectedPosition, specialInsertionFlags);
        // validate runs the base checks and then checks the resolved paragraph index. A failure
        // throws before the command is returned.
        cmd.validate();
                
        if (logger.isEnabled(commandLogLevel)) {
            CommandLogHelper.logCommand(logger, commandLogLevel, commandName, cmd, false, reportDocument, null);
        }        
        return cmd;
    }
    
    /** Constructor that inserts a field into a text object at the end of the given paragraph.
     *  @param reportDocument The report document.
     *  @param fieldToEmbed The field to insert
     *  @param textObject The text object to receive the field
     *  @param paragraphLength the length of the paragraph to determine the position
     *  @param font The font to use for the field
     *  @param color The color of to use for the field 
     */
    private InsertEmbeddedFieldToParagraphCommand(ReportDocument reportDocument,
        FieldDefinition fieldToEmbed,
        TextObject textObject,
        int paragraphIndex,
        int paragraphLength,
        LogicalFont font,
        java.awt.Color color,
        boolean insertInSelectedPosition,
        int specialInsertionFlags)
    {
        super(reportDocument, commandName, textObject, insertInSelectedPosition);

        this.paragraphLength = paragraphLength;
        fieldId = fieldToEmbed.getFieldID();

        this.paragraphIndex = paragraphIndex;
        this.font = font;
        this.color = color;
        // The flags are not interpreted here; they are passed unchanged to insertFieldAtParagraph.
        this.flags = specialInsertionFlags;
    }
    
    @Override
    protected void validate() {
        super.validate();
        TextObject textObject = (TextObject) getTargetObject();
        Validator.validateParagraphIndex(paragraphIndex, textObject);
    }

    @Override
    protected void execute() {
        if (logger.isEnabled(commandLogLevel)) {
            CommandLogHelper.logPerform(logger, commandLogLevel, commandName, this, true, getReportDocument());
        }
        TextObject textObject = (TextObject) getTargetObject();
        FieldDefinition fieldDef = getReportDefinition().getFieldManager().getField(fieldId);
        paragraphLength = textObject.getTextDefinition().getParagraph(paragraphIndex).getTotalLength();
        // The resolved paragraph index and the paragraph's current end give the insertion point.
        textObject.insertField(paragraphIndex, paragraphLength, fieldDef, font, color,
                flags);
        if (logger.isEnabled(commandLogLevel)) {
            CommandLogHelper.logPerform(logger, commandLogLevel, commandName, this, false, getReportDocument());
        }
    }
}
