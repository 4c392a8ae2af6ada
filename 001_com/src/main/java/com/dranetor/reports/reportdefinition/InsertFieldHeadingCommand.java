/*
 * Builds a command that adds a heading object linked by name to a field object. createFieldHeading
 * logs, asserts its arguments, constructs the command and validates the heading's object name
 * immediately. createObject then builds a FieldHeadingObject in the stored section from the field
 * object's name and the heading text, and applies the stored alignment. InsertFieldObjectCommand
 * calls this factory to add a heading for a field it has just inserted.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.TwipRect;
import com.priterio.sdk.enums.AlignmentType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Inserts a field heading object.
 */
public class InsertFieldHeadingCommand extends InsertObjectCommand 
{
    private static String commandName = "InsertFieldHeadingCommand";
    static private Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

    /**
     * Final inputs captured at creation and read only by createObject.
     */
    private final String headingText; 
    private final AlignmentType alignment;
    private final String fieldObjectName;

    static public ReportCommand createFieldHeading(ReportDocument reportDocument,
        Section section, String fieldObjectName,
        TwipRect contentRect, String headingText, AlignmentType alignment,
        String fieldHeadingObjectName) {
        if (logger.isEnabled(commandLogLevel)) {
            Object parameters[] =
                {"section="+section, "fieldObjectName="+fieldObjectName, "contentRect="+contentRect,
                "initialText="+CommandLogHelper.quote(headingText), "alignType="+alignment, 
                "fieldHeadingName="+fieldHeadingObjectName};
            CommandLogHelper.logCommand(
                logger, commandLogLevel, commandName, null, true, reportDocument, parameters);
        }
        // Assert-only checks; fieldHeadingObjectName is not among them and is passed on as given.
        assert reportDocument != null && section != null 
                && fieldObjectName != null
                && contentRect != null 
                && headingText != null && alignment != null;

        InsertFieldHeadingCommand command = new InsertFieldHeadingCommand(reportDocument,
            section, fieldObjectName, contentRect, headingText, alignment,  
            fieldHeadingObjectName);
        // The heading's object name is validated here, so a rejected name throws from the factory
        // rather than at execution.
        command.validateObjectName();
            
        if (logger.isEnabled(commandLogLevel)) {
            CommandLogHelper.logCommand(
                logger, commandLogLevel, commandName, command, false /* atEnd */, reportDocument, null);
        }        
        return command;
    }
    
    private InsertFieldHeadingCommand(ReportDocument reportDocument, Section section,
        String fieldObjectName, TwipRect contentRect, 
        String headingText, AlignmentType alignment, String fieldHeadingObjectName) {
        // contentRect and fieldHeadingObjectName go to the base class as the new object's
        // rectangle and name; fieldObjectName only links the heading to its field.
        super(reportDocument, commandName, section, contentRect, fieldHeadingObjectName);
        this.fieldObjectName = fieldObjectName;
        this.headingText = headingText;
        this.alignment = alignment;
    }

    @Override
    protected ReportObject createObject() {
        Section section = getSection(sectionIndex);
        
        FieldHeadingObject headingObject = FieldHeadingObject.create(fieldObjectName,
            section, headingText);
        // Alignment is applied after creation, since create takes only the field name, section and
        // text.
        headingObject.setAlignment(alignment);
        return headingObject;
    }
}
