/*
 * Builds an undoable command that inserts a field object for a FieldDefinition into a section and
 * can also add a heading for it. The constructor picks right alignment for numeric value types and
 * left otherwise, with top vertical alignment. perform() lets the base class create the object
 * through createObject(), then syncs field properties for group-name fields and applies an
 * optional style. It marks the fields in use as stale and, when a heading is wanted, builds and
 * runs an InsertFieldHeadingCommand in the last page or report header section. undo and redo
 * repeat the base step, mark fields stale again and forward to the heading command when one
 * exists.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.common.TwipRect;
import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.VerticalAlignmentType;

import java.awt.Color;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Command for inserting a field (database, formula, etc.)
 */

public class InsertFieldObjectCommand extends InsertObjectCommand
{
    private static String commandName = "InsertFieldObjectCommand";

    private static Logger logger = Logger.getLogger(InsertFieldObjectCommand.class);

    /**
     * The definition whose value the inserted FieldObject shows, and the source of the heading
     * text.
     */
    private FieldDefinition fieldDef;

    private LogicalFont logfont;

    private Color fontColor;

    // created in perform() when a heading is requested
    private ReportCommand insertHeadingCmd;

    /**
     * Also passed to the heading command, so the heading lines up the same way as the field.
     */
    private AlignmentType alignType;

    private VerticalAlignmentType verticalalignType;

    /**
     * Set once from needInsertTitle; each perform consults it.
     */
    private boolean needInsertHeading;
    private String fieldStyleID;
    private String headingStyleID;

    /**
     * Delegates to the eight-argument overload with an empty object name.
     */
    public static ReportCommand CreateCommand(ReportDocument doc, FieldDefinition fieldDef, LogicalFont logfont, Section section, TwipRect contentRect, boolean needInsertTitle, Color fontColor )
    {
        if (logger.isEnabledFor(logPriority)) {
            Object[] logParams =
            {
            "fieldDef=" + fieldDef,
            "logFont=" + logfont,
            "section=" + section,
            "contentRect=" + contentRect,
            "needInsertTitle=" + needInsertTitle,
            "fontColor=" + fontColor
            };
            CommandLogHelper.LogCreation(logger, logPriority, commandName, null, true, doc, logParams);
        }
        ReportCommand cmd =
            CreateCommand
            (
                doc,
                fieldDef,
                logfont,
                section,
                contentRect,
                needInsertTitle,
                fontColor,
                ""
            );
        if (logger.isEnabledFor(logPriority))
        {
            CommandLogHelper.LogCreation(logger, logPriority, commandName, cmd, false, doc, null);
        }
        return cmd;
    }

    public static ReportCommand CreateCommand(ReportDocument doc, FieldDefinition fieldDef, LogicalFont logfont, Section section, TwipRect contentRect, boolean needInsertTitle, Color fontColor, String objectName)
    {
        if (logger.isEnabledFor(logPriority))
        {
            Object[] logParams =
            {
            "fieldDef=" + fieldDef,
            "logFont=" + logfont,
            "section=" + section,
            "contentRect=" + contentRect,
            "needInsertTitle=" + needInsertTitle,
            "fontColor=" + fontColor,
            "objectName=" + objectName
            };
            CommandLogHelper.LogCreation(logger, logPriority, commandName, null, true, doc, logParams);
        }

        // Validate parameters
        assert (doc != null) && (fieldDef != null) && (section != null) && (contentRect != null);
        // As with the checks above, these assertions run only when assertions are enabled; null
        // font or colour otherwise pass through.
        assert (logfont != null) && (fontColor != null);

        // Construct the command object.
        InsertObjectCommand cmd =
            new InsertFieldObjectCommand(doc, fieldDef, logfont, section,
                contentRect, needInsertTitle, fontColor, objectName);

        // validate pre-execute conditions
        cmd.validate();

        if (logger.isEnabledFor(logPriority))
        {
            CommandLogHelper.LogCreation(logger, logPriority, commandName, cmd, false, doc, null);
        }

        return cmd;
    }

    /**
     * Returns the definition given at construction.
     */
    protected FieldDefinition getFieldDefinition()
    {
        return this.fieldDef;
    }


    InsertFieldObjectCommand(ReportDocument doc, FieldDefinition fieldDef, LogicalFont font, Section section, TwipRect contentRect, boolean needInsertTitle, Color fontColor, String fieldObjectName )
    {
        super(doc, commandName, section, contentRect, fieldObjectName);
        this.fieldDef = fieldDef;
        this.logfont = font;
        this.needInsertHeading = needInsertTitle;
        this.fontColor = fontColor;
        // A numeric value type gives right alignment and any other type gives left.
        this.alignType = fieldDef.getFullValueType().isNumeric()?AlignmentType.right:AlignmentType.left;
        this.verticalalignType = VerticalAlignmentType.top;
    }

    /**
    * Creates the object, adds to collection and returns it...
    */
    protected ReportObject createObject()
    {
        Section sec = getSection(this.sectionIndex);

        // Fresh property objects are created on each call, so the new FieldObject starts from
        // default properties.
        ReportObjectProperties roProps = new ReportObjectProperties(true);

        FieldProperties fldProps = new FieldProperties(true);
        AdornmentProperties adProps = new AdornmentProperties();
        FieldObject fo =
            FieldObject.MakeFieldObject (sec, this.fieldDef,
                roProps, adProps, fldProps, this.logfont, this.fontColor,
                this.objectName);

        return fo;
    }

    private void makeInsertTitleCmd()
    {
        // Builds the heading command but does not run it; perform() calls setup() and perform() on
        // it afterwards.
        ReportDefinition reportDefinition = getReportDefinition();

        // use the page pair is this is the main report, else use the
        // specific report pair.
        // grab the list of sections in the pages header.
        List sections = (( reportDefinition.getDocument().isMainDocument() ) ?
                reportDefinition.getPagePair() :
                reportDefinition.getReportPair()).getHeader().getSections();

       // grab the last section in the list. This is where we will
       // add the field headings for the specified area.
        Section sec = (Section) sections.get( sections.size() - 1 );

        // With contentRect left 1000 and right 2500 and a height h of 240, the heading rectangle
        // becomes (1000, 0, 2500, 240): same horizontal span as the field, at the top of the
        // header section.
        String text = this.fieldDef.getHeadingText();
        int h = reportDefinition.getDefaultFont(3).getMaxCharSize().getHeight();
        TwipRect r = new TwipRect(this.contentRect.left, 0, this.contentRect.right, h);

        // The field object created by the base perform; its name links the heading to it and
        // yields the heading name "<name>Heading".
        ReportObject ro = getObject(this.objectRef);

        this.insertHeadingCmd = InsertFieldHeadingCommand.CreateCommand(
            getDocument(), sec, ro.getName(), r, text, this.alignType, this.verticalalignType,
                ro.getName() + "Heading");
        // The heading style must be set here, before the heading command is set up and performed.
        if (this.headingStyleID != null)
        {
            ((InsertFieldHeadingCommand)this.insertHeadingCmd).setStyleID(this.headingStyleID);
        }
    }

    protected void perform()
    {

        if (logger.isEnabledFor(logPriority))
        {
            CommandLogHelper.LogPerform(logger, logPriority, commandName, this, true, getDocument());
        }

        // Must come first: every later step looks the new object up through objectRef.
        super.perform();

        // Special operation for GroupNameFieldDefinition
        // load FieldProperties from definition to object for the first time
        // after that (including redo), load FieldProperties from object to definition
        if (this.fieldDef instanceof GroupNameFieldDefinition)
        {
            GroupNameFieldDefinition gnfd = (GroupNameFieldDefinition) this.fieldDef;
            // On the first perform the object's properties are copied into the definition; on
            // later performs the definition's stored properties are pushed onto the object.
            if (!gnfd.areFieldPropertiesSet())
            {
                gnfd.setFieldProperties(((FieldObject)getObject(objectRef)).getFieldProperties());
            }
            else
            {
                ((FieldObject)getObject(objectRef)).setFieldProperties(gnfd.getFieldProperties());
            }
        }
        // Applies the field style after the group-name sync.
        if(this.fieldStyleID != null)
        {
            FieldObject object = (FieldObject)getObject(objectRef);
            object.getObjectProperties().setStyleID(this.fieldStyleID);
            object.styleChanged();
        }

        // Marks the fields-in-use information stale because a field was just added.
        getReportDefinition().invalidateFieldsInUse();

        // A new heading command is built on every perform and replaces any earlier one in
        // insertHeadingCmd.
        if (needInsertHeading)
        {
            makeInsertTitleCmd();
            insertHeadingCmd.setup();
            insertHeadingCmd.perform();
        }

        if (logger.isEnabledFor(logPriority))
        {
            CommandLogHelper.LogPerform(logger, logPriority, commandName, this, false, getDocument());
        }
    }

    /**
     * Removes the field object first, then the heading, if one was inserted.
     */
    protected void undo()
    {
        if (logger.isEnabledFor(logPriority))
        {
            CommandLogHelper.LogUndo(logger, logPriority, commandName, this, true, getDocument());
        }

        super.undo();

        // A field was removed, so the fields-in-use information is marked stale again.
        getReportDefinition().invalidateFieldsInUse();

        if ( insertHeadingCmd != null )
        {
            insertHeadingCmd.undo();
        }

        if (logger.isEnabledFor(logPriority))
        {
            CommandLogHelper.LogUndo(logger, logPriority, commandName, this, false, getDocument());
        }

    }

    /**
     * Restores the field object first, then the heading, if one exists.
     */
    protected void redo()
    {
        if (logger.isEnabledFor(logPriority))
        {
            CommandLogHelper.LogRedo(logger, logPriority, commandName, this, true, getDocument());
        }

        super.redo();

        getReportDefinition().invalidateFieldsInUse();

        if ( insertHeadingCmd != null )
        {
            insertHeadingCmd.redo();
        }

        if (logger.isEnabledFor(logPriority))
        {
            CommandLogHelper.LogRedo(logger, logPriority, commandName, this, false, getDocument());
        }
    }

    /**
     * Associate a style to this field. If set, the style will be applied to the object.
     */
    public void setFieldStyleID(String styleID)
    {
        this.fieldStyleID = styleID;
    }

    /**
     * Read only when the heading command is built in perform(), so it must be set before the
     * command is performed.
     */
    public void setHeadingStyleID(String styleID)
    {
        this.headingStyleID = styleID;
    }
}
