/*
 * Builds commands that put a field reference into a text object, using either the text object's
 * formatting or an explicit font and colour. createEmbedded and createEmbeddedWithFormat check
 * their arguments, reject a summary field whose text object lies outside a group or report area,
 * and construct the command through the matching private constructor. createEmbeddedAtParagraph
 * turns a paragraph index into a character offset and then defers to createEmbeddedWithFormat. The
 * usesDefaultFormat flag set by the chosen constructor decides in execute whether insertFieldAt or
 * replaceWithField is called. Factories and execute write begin and end log entries when the level
 * is enabled.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.common.enums.AreaPairKind;

import java.awt.Color;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *  Inserts a field in a text object.
 */
public class InsertEmbeddedFieldCommand extends ChangeTextObjectCommand {
    /**
     * Serves as the logger suffix and as the name passed to the base constructor.
     */
    static private String commandName = "InsertEmbeddedFieldCommand";
    static private Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
    
    /**
     * Only the field's ID is stored; execute looks the definition up again through the field
     * manager at run time.
     */
    private FieldID fieldId;
    /**
     * Character offset in the text object; the factories refuse negative values before it is
     * stored.
     */
    private int position;
    /**
     * Passed to replaceWithField in execute; only the default-format constructor assigns it.
     */
    private int paragraphIndex;

    // used when usesDefaultFormat == false
    private LogicalFont font;
    /**
     * Both font and color are null when usesDefaultFormat is true, and non-null otherwise because
     * createEmbeddedWithFormat refuses null values.
     */
    private java.awt.Color color;

    // true if the field uses the text object's default formatting.
    private boolean usesDefaultFormat;

    /** Factory method to create command that inserts a field into a text object at the given position.
     *  The field is formatted according to the text object formatting.
     */
    static public Command createEmbedded(ReportDocument reportDocument,
        FieldDefinition fieldToEmbed, TextObject textObject, int position,
        boolean insertInSelectedPosition, int paragraphIndex) {

        // Logs the requested insert before any checking, so rejected calls still leave a begin
        // entry.
        if (logger.isEnabled(commandLogLevel)) {
            Object parameters[] =
                {"fieldToEmbed="+fieldToEmbed, "targetTextObject="+textObject, "position="+position};
            CommandLogHelper.logCommand(
                logger, commandLogLevel, commandName, null, true, reportDocument, parameters);
        }        
        // Nulls, a text object without a text definition, or a negative position raise
        // IllegalArgumentException; the position is not compared with the text length here.
        if (reportDocument == null || fieldToEmbed == null || textObject == null
            || textObject.getTextDefinition() == null || position < 0)
            throw new IllegalArgumentException();
        
        SectionCode sectionCode = textObject.getSection().getSectionCode();
        // A summary field is accepted only when the text object's section belongs to a group or
        // report area pair; any other area kind raises a GeneralException.
        if (fieldToEmbed.isSummary() &&
            sectionCode.getAreaPairKind() != AreaPairKind.group &&
            sectionCode.getAreaPairKind() != AreaPairKind.report) {
            throw new GeneralException("JRC00003238", "",
                ReportDefinitionResources.getFactory(), "SummaryNeedsSectionToBeGroupOrReport");
        }
        
        // insertInSelectedPosition and paragraphIndex go straight to the command; this path does
        // not validate the paragraph index.
        InsertEmbeddedFieldCommand command = new InsertEmbeddedFieldCommand(reportDocument, fieldToEmbed,
            textObject, position, insertInSelectedPosition, paragraphIndex);
        
        if (logger.isEnabled(commandLogLevel)) {
            CommandLogHelper.logCommand(logger, commandLogLevel, commandName, command, false, reportDocument, null);
        }        
        return command;
    }

    /** Factory method to create command that inserts a field into a text object at the given position.
     *  This overload is used when the font and color for the field must be explicitly specified.
     */
    static public Command createEmbeddedWithFormat(ReportDocument reportDocument, FieldDefinition fieldToEmbed,
        TextObject textObject, int position, LogicalFont font, Color color, boolean insertInSelectedPosition) {
        
        if (logger.isEnabled(commandLogLevel)) {
            Object parameters[] =
                {"fieldToEmbed="+fieldToEmbed, "textObject="+textObject, "position="+position, 
                 "font="+font, "colour="+color};
            CommandLogHelper.logCommand(
                logger, commandLogLevel, commandName, null, true, reportDocument, parameters);
        }        
        // Same checks as createEmbedded, plus non-null font and color, because execute hands both
        // on to replaceWithField.
        if (reportDocument == null || fieldToEmbed == null
            || textObject == null || textObject.getTextDefinition() == null
            || font == null || color == null || position < 0)
            throw new IllegalArgumentException();
        
        SectionCode sectionCode = textObject.getSection().getSectionCode();
        if (fieldToEmbed.isSummary() &&
            sectionCode.getAreaPairKind() != AreaPairKind.group &&
            sectionCode.getAreaPairKind() != AreaPairKind.report) {
            throw new GeneralException("JRC00003239", "",
                ReportDefinitionResources.getFactory(), 
                "SummaryNeedsSectionToBeGroupOrReport");
        }
        
        // Uses the explicit-format constructor, so usesDefaultFormat is false and execute takes
        // the replaceWithField branch.
        InsertEmbeddedFieldCommand command = new InsertEmbeddedFieldCommand(reportDocument,
            fieldToEmbed, textObject, position, font, color, insertInSelectedPosition);
        
        if (logger.isEnabled(commandLogLevel)) {
            CommandLogHelper.logCommand(logger, commandLogLevel, commandName, command, false, reportDocument, null);
        }        
        return command;
    }

    /**
     * Converts a paragraph index into the character offset just past that paragraph and delegates
     * to createEmbeddedWithFormat, so the result is an ordinary explicit-format insert.
     */
    static public Command createEmbeddedAtParagraph(ReportDocument reportDocument, 
        FieldDefinition fieldToEmbed, TextObject textObject, int paragraphIndex, 
        LogicalFont font, Color color, boolean insertInSelectedPosition) {
        if (logger.isEnabled(commandLogLevel)) {
            Object parameters[] =
                {"fieldToEmbed="+fieldToEmbed, "targetTextObject="+textObject, "paragraphIndex="+paragraphIndex,
                "font="+font, "color="+color};
            CommandLogHelper.logCommand(
                logger, commandLogLevel, commandName, null, true, reportDocument, parameters);
        }

        // Unlike the other factories, the null checks here are asserts only; with assertions
        // disabled a null text object fails with a NullPointerException at getSection below.
        assert reportDocument != null && fieldToEmbed != null
            && textObject != null
            && font != null && color != null;
         
        SectionCode sectionCode = textObject.getSection().getSectionCode();
        if (fieldToEmbed.isSummary() &&
            sectionCode.getAreaPairKind() != AreaPairKind.group &&
            sectionCode.getAreaPairKind() != AreaPairKind.report) {
            throw new GeneralException("JRC00003240", "",
                ReportDefinitionResources.getFactory(), 
                "SummaryNeedsSectionToBeGroupOrReport");
        }
        
        TextDefinition textDef = textObject.getTextDefinition();
        // A missing text definition is reported as a GeneralException here, after the summary
        // check, rather than as an IllegalArgumentException.
        if (textDef == null) {
            throw new GeneralException("JRC00001184", "",
                ReportDefinitionResources.getFactory(), 
                "No text definition");
        }
        
        // a negative paragraph index means the last paragraph
        if (paragraphIndex < 0) {
            // With three paragraphs, -1 becomes index 2; an object with no paragraphs gives -1,
            // which is left to validateParagraphIndex.
            paragraphIndex = textDef.paragraphCount() - 1;
        }
        Validator.validateParagraphIndex(paragraphIndex, textObject);
        // insert at the end of the given paragraph
        int position = 0;
        // Adds the total lengths of paragraphs 0 through paragraphIndex; for lengths 10, 5 and 8
        // with index 1 the position is 15.
        for (int i = 0; i <= paragraphIndex; i++) {            
            position += textDef.getParagraph(i).getTotalLength();
        }
        
        // The computed position is never negative, so the delegate's position check passes; it
        // repeats the null and summary checks itself.
        Command cmd = InsertEmbeddedFieldCommand.createEmbeddedWithFormat(reportDocument,
            fieldToEmbed, textObject, position, font, color, insertInSelectedPosition);
        
        if (logger.isEnabled(commandLogLevel)) {
            CommandLogHelper.logCommand(logger, commandLogLevel, commandName, cmd, false, reportDocument, null);
        }
        
        return cmd;
    }

    /** Constructor that inserts a field into a text object at the given position. The field is
     *  formatted according to the text object formatting.
     */
    private InsertEmbeddedFieldCommand(ReportDocument reportDocument,
        FieldDefinition fieldToEmbed, TextObject textObject, int position,
        boolean insertInSelectedPosition, int paragraphIndex)
    {
        // The text object and selection flag go to the base class, and execute reads the target
        // back through getTargetObject.
        super(reportDocument, commandName, textObject, insertInSelectedPosition);

        this.position = position;
        fieldId = fieldToEmbed.getFieldID();

        // Marks the default-format branch in execute, which then ignores the font and color
        // fields.
        this.usesDefaultFormat = true;
        // no valid font and color as we use the default formatting.
        this.font = null;
        this.color = null;

        this.paragraphIndex = paragraphIndex;
    }

    /** Constructor that inserts a field into a text object at the given position.
     *  This overload is used when the font and color for the field must be explicitly specified.
     */
    private InsertEmbeddedFieldCommand(ReportDocument reportDocument,
        FieldDefinition fieldToEmbed,
        TextObject textObject,
        int position,
        LogicalFont font,
        java.awt.Color color,
        boolean insertInSelectedPosition)
    {
        super(reportDocument, commandName, textObject, insertInSelectedPosition);

        this.position = position;
        fieldId = fieldToEmbed.getFieldID();

        this.usesDefaultFormat = false;

        this.font = font;
        this.color = color;
    }

    /**
     * The field definition is resolved from the stored ID when the command runs, not when it was
     * created.
     */
    @Override
    protected void execute() {
        if (logger.isEnabled(commandLogLevel)) {
            CommandLogHelper.logPerform(logger, commandLogLevel, commandName, this, true, getReportDocument());
        }
        TextObject textObject = (TextObject) getTargetObject();
        FieldDefinition fieldDef = getReportDefinition().getFieldManager().getField(fieldId);
        // Default formatting inserts at the character position alone; otherwise the explicit font,
        // color and paragraph index go to replaceWithField.
        if (usesDefaultFormat) {
            textObject.insertFieldAt(fieldDef, position);
        }
        else {
            textObject.replaceWithField(fieldDef, font, color, position, paragraphIndex);
        }
        if (logger.isEnabled(commandLogLevel)) {
            CommandLogHelper.logPerform(logger, commandLogLevel, commandName, this, false, getReportDocument());
        }
    }
}
