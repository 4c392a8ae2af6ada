package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.InsertAction;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.format.TextFormat;

/**
 *
 *  Command that inserts a text object holding a field heading into an area.
 *
 */
public class InsertFieldFactory extends ReportObjectCommand
{
    String headingText;
    TextFormat headingFormat;
    String headingName;

    //----------------------------------------------------------------------
    // Construction
    //----------------------------------------------------------------------

    /**
     * Static constructor for creating a command which will execute the action
     *  of inserting a field heading into the supplied area, within the current
     *  report context.
     *
     * @param formatContext sphere to act on.
     * @param areaToDecorate the area to insert in.
     * @param action insert action.
     */
    public static CommandResult create(ReportDocument formatContext, com.jalrolor.reports.reportdefinition.Section areaToDecorate, String
        name, InsertAction action, String text, TextFormat tf)
    {
        // With no caption given, the empty string is used as the object name passed to the
        // superclass.
        return create( formatContext, areaToDecorate, name, action, text, tf, "");

    }

    public static CommandResult create(ReportDocument formatContext, com.jalrolor.reports.reportdefinition.Section areaToDecorate, String
        name, InsertAction action, String text, TextFormat tf, String caption )
    {
        // Name and caption are not checked, so either may be null; every other argument must be
        // non-null.
        if (formatContext != null && areaToDecorate != null && action != null &&
                        text != null && tf != null) {
            return new InsertFieldFactory(formatContext, areaToDecorate, name, action, text, tf, caption);
        } else {
            return null;
        }
    }

    private InsertFieldFactory(ReportDocument formatContext, com.jalrolor.reports.reportdefinition.Section areaToDecorate, String
        name, InsertAction action, String text, TextFormat tf, String caption)
    {
        // The caption becomes the command's object name; headingName names the text element
        // itself.
        super(formatContext, "InsertFieldHeadingCommand", areaToDecorate, action, caption);
        headingName = name;
        headingText = text;
        headingFormat = tf;
    }

    //----------------------------------------------------------------------
    // Operations
    //----------------------------------------------------------------------

    /**
     * Creates the text object that this command inserts.
     *
     */
    protected com.jalrolor.reports.reportdefinition.ReportObject findTarget() throws CrystalException
    {
        com.jalrolor.reports.reportdefinition.ReportObject formatTarget = null;

        // Get the parent area for the field.
        com.jalrolor.reports.reportdefinition.Section area = resolveArea(areaHandle);

        // The text element gets headingName as its name and headingText as its content, and is
        // placed in the resolved area.
        TextElement bpr = TextElement.createWithText( headingName, area, headingText );

        // The format is applied after creation, replacing whatever createWithText set.
        bpr.setTextFormat( headingFormat );

        formatTarget = bpr;

        return formatTarget;
    }

}
