/*
 * Builds commands that insert a line object running from a point in one section to a point in
 * another. The short create overload fills in defaults and delegates to the full one. The full
 * overload asserts and explicitly checks its non-null arguments, builds the command and validates
 * its object name. createObject later looks up both sections by their stored indexes and builds
 * the LineObject from the inherited position, style, width and colour fields.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.LineWidthType;
import com.priterio.sdk.enums.LineStyle;

import java.awt.Color;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Inserts a new line object
 */
public class InsertLineObjectCommand extends InsertBorderedObjectCommand
{
    private static String commandName = "InsertLineObjectCommand";
    private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

    /**
     * This overload logs its own entry and exit around the delegating call, and the full overload
     * logs again, so one call writes two pairs of log entries.
     */
    public static ReportCommand create(ReportDocument reportDoc,
            Section topLeftSection, TwipRect contentRect,
            Section bottomRightSection, TwipPoint bottomRight,
            String name)
    {
        if (logger.isEnabled(logLevel))
        {
            Object[] params = new Object[]
            {
                "topLeftSection=" + topLeftSection,
                "contentRect=" + contentRect,
                "bottomRightSection=" + bottomRightSection,
                "bottomRight=" + bottomRight,
                "objectName=" + name
            };
            CommandLogHelper.logCommand(logger, logLevel, commandName, null, true, reportDoc, params);
        }

        // The defaults are no-line style, one-point width, black, and no expansion to the next
        // section.
        ReportCommand command = InsertLineObjectCommand.create(reportDoc,
                topLeftSection, contentRect, bottomRightSection, bottomRight, name,
                LineStyle.noLine, LineWidthType.onepoint, Color.BLACK, false);

        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCommand(logger, logLevel, commandName, command, false, reportDoc, null);
        }

        return command;
    }

    public static ReportCommand create(ReportDocument reportDoc,
            Section topLeftSection, TwipRect contentRect,
            Section bottomRightSection, TwipPoint bottomRight,
            String name, LineStyle lineStyle, LineWidthType lineWidth,
            Color lineColour, boolean expandToNextSection)
    {
        if (logger.isEnabled(logLevel))
        {
            Object[] params = new Object[]
            {
                "topLeftSection=" + topLeftSection,
                "contentRect=" + contentRect,
                "bottomRightSection=" + bottomRightSection,
                "bottomRight=" + bottomRight,
                "objectName=" + name,
                "lineStyle=" + lineStyle,
                "lineWidth=" + lineWidth,
                "lineColour=" + lineColour,
                "expandToNextSection=" + expandToNextSection
            };
            CommandLogHelper.logCommand(logger, logLevel, commandName, null, true, reportDoc, params);
        }

        // class requires these
        CrystalAssert.ASSERT(topLeftSection != null && contentRect != null && bottomRightSection != null && bottomRight != null);

        // methods require these
        CrystalAssert.ASSERT(lineStyle != null && lineWidth != null && lineColour != null);

        // The explicit check throws IllegalArgumentException for any null argument, whatever
        // CrystalAssert does; reportDoc and name are not checked here.
        if (topLeftSection == null || contentRect == null || bottomRightSection == null ||
            bottomRight == null || lineStyle == null || lineWidth == null ||
            lineColour == null)
        {
            throw new IllegalArgumentException();
        }

        // topLeftSection becomes the first section and bottomRightSection the second, and the
        // bottomRight point becomes the line's end position.
        InsertObjectCommand command = new InsertLineObjectCommand(reportDoc,
                topLeftSection, contentRect, bottomRightSection, bottomRight, name,
                lineStyle, lineWidth, lineColour, expandToNextSection);
        // Runs the inherited object-name validation while the command is being built, before it is
        // returned or run.
        command.validateObjectName();

        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCommand(logger, logLevel, commandName, command, false, reportDoc, null);
        }

        return command;
    }

    /**
     * Here bottomRight is the end Section, and position is the end point that create received as
     * bottomRight.
     */
    private InsertLineObjectCommand(ReportDocument reportDoc,
            Section topLeft, TwipRect contentRect, Section bottomRight,
            TwipPoint position, String name, LineStyle lineStyle, LineWidthType lineWidth,
            Color lineColour, boolean expandToNextSection)
    {
        super(reportDoc, commandName, topLeft, contentRect, bottomRight, position, name,
               lineStyle, lineWidth, lineColour, expandToNextSection);
    }

    @Override
    protected ReportObject createObject()
    {
        // Both sections are found from the inherited indexes at the time the object is created,
        // not held as references by the command.
        Section section = findSection(sectionIndex);
        Section section2 = findSection(sectionIndex2);

        // The line starts at the top-left corner of objectRect in the first section and ends at
        // position in the second; the width is passed as its numeric value.
        return new LineObject(section, objectRect.topLeft(), section2, position, lineStyle, lineWidthType.value(), color, hasBorder);
    }
}
