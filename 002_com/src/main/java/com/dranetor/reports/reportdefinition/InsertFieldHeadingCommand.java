/*
 * Builds an undoable command that creates a field heading object in a chosen section, with its
 * text, its horizontal and vertical paragraph alignment and an optional style. CreateCommand
 * checks its arguments with assertions, constructs the command and runs validate() before handing
 * it back. The inherited insert machinery later calls createObject(), which builds the heading
 * through FieldHeadingObject.MakeObject and applies the alignments, then the style if setStyleID
 * was called before that point.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.TwipRect;
import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.VerticalAlignmentType;

import org.apache.log4j.Logger;

/**
 * Command for inserting a title for a field
 */

public class InsertFieldHeadingCommand extends InsertObjectCommand
{
    private static String commandName = "InsertFieldHeadingCommand";

    private static Logger logger = Logger.getLogger(InsertFieldHeadingCommand.class);

    private final String initialText;

    private final AlignmentType alignType;

    private final VerticalAlignmentType verticalalignType;

    private final String fieldObjectName;
    /**
     * Null means no style; it is the only mutable field, set solely through setStyleID, and is
     * read when createObject runs.
     */
    private String styleID;

    /**
     * The argument checks are assertions, so they run only when assertions are enabled;
     * fieldHeadingName is not among them and is passed on as the object name.
     */
    public static ReportCommand CreateCommand(ReportDocument doc, Section section, String fieldObjectName, TwipRect contentRect, String initialText, AlignmentType alignType, VerticalAlignmentType verticalalignType, String fieldHeadingName )
    {
        if (logger.isEnabledFor(logPriority))
        {
            Object[] logParams =
            {
            "section=" + section,
            "fieldObjectName=" + fieldObjectName,
            "contentRect=" + contentRect,
            "initialText=" + CommandLogHelper.qualifyText(initialText),
            "alignType=" + alignType,
            "verticalalignType=" + verticalalignType,
            "fieldHeadingName=" + fieldHeadingName
            };
            CommandLogHelper.LogCreation(logger, logPriority, commandName, null, true, doc, logParams);
        }

        // Validate parameters
        assert (doc != null) && (section != null)
        && (fieldObjectName != null)&& (contentRect != null)
        && (initialText != null)&& (alignType != null)
        && (verticalalignType != null);

        // Construct the command object.
        InsertFieldHeadingCommand cmd  = new InsertFieldHeadingCommand(doc, section, fieldObjectName, contentRect, initialText, alignType, verticalalignType, fieldHeadingName );

        // validate pre-execute conditions
        cmd.validate();

        if (logger.isEnabledFor(logPriority))
        {
            CommandLogHelper.LogCreation(logger, logPriority, commandName, cmd, false, doc, null);
        }

        return cmd;
    }

    private InsertFieldHeadingCommand(ReportDocument doc, Section section, String fieldObjectName, TwipRect contentRect, String initialText, AlignmentType alignType, VerticalAlignmentType verticalalignType, String fieldHeadingName )
    {
        // createObject later resolves its section through the inherited sectionIndex rather than
        // through the Section argument kept here.
        super(doc, commandName, section, contentRect, fieldHeadingName);
        this.fieldObjectName = fieldObjectName;
        this.initialText = initialText;
        this.alignType = alignType;
        this.verticalalignType = verticalalignType;
    }

    /**
    * Creates the object, adds to collection and returns it...
    */
    protected ReportObject createObject()
    {
        Section sec = getSection(this.sectionIndex);

        // The heading is linked to its field object by fieldObjectName, not by reference.
        FieldHeadingObject li = FieldHeadingObject.MakeObject(this.fieldObjectName, sec, this.initialText);
        
        li.setWholeParagraphAlignment(this.alignType);
        li.setWholeParagraphVerticalAlignment(this.verticalalignType);
        // styleChanged() is called after the ID is set so the object picks up the new style.
        if(styleID != null)
        {
            li.getObjectProperties().setStyleID(styleID);
            li.styleChanged();
        }

        return li;
    }

    /**
     * Takes effect only if called before createObject runs; InsertFieldObjectCommand calls it
     * right after CreateCommand and before setup().
     */
    public void setStyleID(String name)
    {
        styleID = name;
    }
}
