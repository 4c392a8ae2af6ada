/*
 * Builds commands that insert a field object and, on request, a heading for it. The factories log,
 * refuse blob-valued fields, construct the command and validate its name at once. The constructor
 * picks an alignment from the field's base value type, which is used only for the heading. execute
 * runs the inherited insert, copies field properties into a group-name field definition, notifies
 * the report definition and, when a title is wanted, creates, sets up and executes an
 * InsertFieldHeadingCommand. undo and redo run the base version first and then the heading
 * command's, so the heading follows the field object.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.value.ValueType;
import com.priterio.sdk.enums.AlignmentType;

import java.awt.Color;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Inserts a Database Field Object.
 */
public class InsertFieldObjectCommand extends InsertObjectCommand 
{
    
    private static String commandName = "InsertFieldObjectCommand";
    static private Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
    
    private FieldDefinition fieldDefinition;
    private LogicalFont font;
    private java.awt.Color color;
    /**
     * Null until execute runs with needInsertTitle true; undo and redo skip it while it is null.
     */
    private ReportCommand headingCommand;
    /**
     * Only used as the heading's alignment.
     */
    private  AlignmentType alignment;
    private boolean needInsertTitle;
    
    public static ReportCommand createFieldObject(ReportDocument reportDocument,
        FieldDefinition fieldDef, LogicalFont font,
        Section section, TwipRect contentRect, boolean needInsertTitle,
        Color fontColor) {

        if (logger.isEnabled(commandLogLevel)) {
            Object parameters[] =
                {"fieldDef="+fieldDef, "logFont="+font, "section="+section, "contentRect="+contentRect,
                "needInsertTitle="+needInsertTitle, "fontColor="+fontColor};
            CommandLogHelper.logCommand(
                logger, commandLogLevel, commandName, null, true, reportDocument, parameters);
        }        
        // The empty object name is passed on unchanged to the named factory, which does all the
        // checking.
        ReportCommand command = createNamedFieldObject(reportDocument,
            fieldDef, font, section, contentRect, needInsertTitle, fontColor, /*objectName*/ "");

        if (logger.isEnabled(commandLogLevel)) {
            CommandLogHelper.logCommand(logger, commandLogLevel, commandName, command, false, reportDocument, null);
        }        
        return command;
    }

    public static ReportCommand createNamedFieldObject(ReportDocument reportDocument,
        FieldDefinition fieldDef, LogicalFont font,
        Section section, TwipRect contentRect, boolean needInsertTitle,
        Color fontColor, String objectName) {

        if (logger.isEnabled(commandLogLevel)) {
            Object parameters[] =
                {"fieldDef="+fieldDef, "logFont="+font, "section="+section, "contentRect="+contentRect,
                "needInsertTitle="+needInsertTitle, "fontColor="+fontColor, "objectName="+objectName};
            CommandLogHelper.logCommand(
                logger, commandLogLevel, commandName, null, true, reportDocument, parameters);
        }        
        assert reportDocument != null && fieldDef != null && section != null && contentRect != null;

        assert font != null && fontColor != null;
        
        // Blob fields are refused here with a GeneralException before a command is built.
        if (fieldDef.getValueType() == ValueType.blob) {
            throw new GeneralException("JRC00001192", "",
                ReportDefinitionResources.getFactory(), "InsertObjectHasCustomCreateCommand",
                "BlobField");
        }

        InsertObjectCommand command = new InsertFieldObjectCommand(reportDocument,
            fieldDef, font, section, contentRect, needInsertTitle, fontColor, objectName);
        // Validation at creation makes a rejected name throw from the factory rather than at
        // execution.
        command.validateObjectName();
            
        if (logger.isEnabled(commandLogLevel)) {
            CommandLogHelper.logCommand(logger, commandLogLevel, commandName, command, false, reportDocument, null);
        }        
        return command;
    }
    
    //just a way to get at the field definition
    protected FieldDefinition getFieldDefinition() {
        return fieldDefinition;
    }

    /**
     * Package-private, unlike the factories, so code in this package can build one without the
     * blob check and name validation; a numeric base value type gives right alignment, anything
     * else left.
     */
    InsertFieldObjectCommand(ReportDocument reportDocument,
        FieldDefinition fieldDef, LogicalFont font,
        Section section, TwipRect contentRect, boolean needInsertTitle,
        Color fontColor, String objectName) {
        super(reportDocument, commandName, section, contentRect, objectName);
        this.fieldDefinition = fieldDef;
        this.font = font;
        this.needInsertTitle = needInsertTitle;
        this.color = fontColor;
        // Detect if the field is numeric or not
        this.alignment = fieldDef.getBaseValueType().isNumeric() ? 
                                AlignmentType.right : AlignmentType.left;
    }

    @Override
    protected ReportObject createObject() {
        Section section = getSection(sectionIndex);
        // Field and object properties start from their defaults; adornments use a plain new
        // instance.
        ReportObjectProperties props = new ReportObjectProperties(true /* setDefaultProperties */);
        FieldProperties fieldProps = new FieldProperties(true /* setDefaultProperties */);
        AdornmentProperties adornProps = new AdornmentProperties();
        return FieldObject.createWithProperties(section,
            fieldDefinition, props, adornProps, fieldProps, font, color, objectName);
    }

    /**
     * The heading goes into the last section of the primary area of the page area pair for
     * new-layout documents, or of the report area pair otherwise; an empty section list makes
     * get(-1) throw IndexOutOfBoundsException.
     */
    private void createHeadingCommand() {
        ReportDefinitionModel reportDefinition = getReportDefinition();
        
        // the heading goes into the last section of the page or report area
        List sectionList = (reportDefinition.getReportDocument().isNewLayout() ? reportDefinition.getPageAreaPair(): reportDefinition.getReportAreaPair()).getPrimaryArea().getSections();
        int areaListSize = sectionList.size();
        Section section = (Section) sectionList.get(areaListSize-1);
        
        String headingText = fieldDefinition.getName();
        // The height is the tallest character of getLogicalFont(3).
        int height = reportDefinition.getLogicalFont(3).getMaxCharSize().getHeight();
        int left = objectRect.left;
        int top = 0;
        // Same left and right as the inserted field object, top 0, and the font height as the
        // fourth value; with left 1440, right 2880 and height 240 this gives (1440, 0, 2880, 240).
        TwipRect contentRect = new TwipRect(left, top, objectRect.right, height);
        // Resolves the field object inserted by super.execute, so this must run after it; its name
        // names the heading too, with "Heading" appended.
        ReportObject fieldObjectInserted = getObject(this.objectReference);
        // the heading object's name is based on the name of the field object
        this.headingCommand =  InsertFieldHeadingCommand.createFieldHeading(getReportDocument(),
                section, fieldObjectInserted.getName(), contentRect, headingText, this.alignment, 
                fieldObjectInserted.getName() + "Heading");
    }

    // override execute so we can insert a field heading as well
    @Override
    protected void execute() {
        if (logger.isEnabled(commandLogLevel)) {
            CommandLogHelper.logPerform(logger, commandLogLevel, commandName, this, true, getReportDocument());
        }
        // Runs first so the field object exists for the cast below and for the heading's name
        // lookup.
        super.execute();
        // A group-name field definition receives the new object's field properties.
        if (fieldDefinition instanceof GroupNameFieldDefinition)
        {
        	FieldObject fieldObject = (FieldObject)getObject(this.objectReference);
        	((GroupNameFieldDefinition)fieldDefinition).setFieldProperties(fieldObject.getFieldProperties());
        }
        // Change notification follows the insert and precedes the heading, which is inserted
        // separately.
        getReportDefinition().notifyChanged();
        if (this.needInsertTitle) {
            createHeadingCommand();
            // The heading command is set up and executed inside this command, so it is undone and
            // redone along with it.
            this.headingCommand.setup();
            this.headingCommand.execute();
        }
        
        if (logger.isEnabled(commandLogLevel)) {
            CommandLogHelper.logPerform(logger, commandLogLevel, commandName, this, false, getReportDocument());
        }
    }
    
    // override undo so we can remove the field heading as well
    @Override
    protected void undo() {
        if (logger.isEnabled(commandLogLevel)) {
            CommandLogHelper.logUndo(logger, commandLogLevel, commandName, this, true, getReportDocument());
        }
        // The field object is removed before its heading; a heading is only undone if one was
        // created.
        super.undo();
        getReportDefinition().notifyChanged();
        if (this.headingCommand != null)
            this.headingCommand.undo();
        
        if (logger.isEnabled(commandLogLevel)) {
            CommandLogHelper.logUndo(logger, commandLogLevel, commandName, this, false, getReportDocument());
        }
    }
    
    // override redo so we can insert a field heading as well
    @Override
    protected void redo() 
    {
        if (logger.isEnabled(commandLogLevel)) {
            CommandLogHelper.logRedo(logger, commandLogLevel, commandName, this, true, getReportDocument());
        }
        // Restores the field object first, then its heading, reusing the heading command built
        // during execute.
        super.redo();
        getReportDefinition().notifyChanged();
        if (this.headingCommand != null)
            this.headingCommand.redo();
        if (logger.isEnabled(commandLogLevel)) {
            CommandLogHelper.logRedo(logger, commandLogLevel, commandName, this, false, getReportDocument());
        }
    }
    
}
