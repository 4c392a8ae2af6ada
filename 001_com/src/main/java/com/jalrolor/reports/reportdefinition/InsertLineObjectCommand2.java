/*
 * Holds the extra data for inserting a line object, on top of what InsertObjectCommand keeps for
 * its start section and rectangle. This is the end section, the end point, the line style, width
 * type, colour and an enabled flag. All of it is fixed at construction.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.TwipPoint;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.enums.LineStyle;
import com.jalrolor.reports.common.enums.LineWidthType;

import java.awt.Color;

abstract class InsertLineObjectCommand2 extends InsertObjectCommand
{
    /**
     * The end section is stored as its index, found with getSectionIndex, rather than as the
     * Section object.
     */
    protected final int endSectionIndex;
    protected final TwipPoint location;
    protected final LineStyle lineStyle;
    protected final LineWidthType lineWidthType;
    protected final Color color;
    protected final boolean enabled;

    /**
     * section and twipRect give the start and bounds and go to the base class. section2 and
     * twipPoint give the end.
     */
    InsertLineObjectCommand2(ReportDocument reportDocument, String string, Section section, TwipRect twipRect, Section section2, TwipPoint twipPoint, String string2, LineStyle lineStyle, LineWidthType lineWidthType, Color color, boolean b)
    {
        super(reportDocument, string, section, twipRect, string2);
        this.endSectionIndex = getSectionIndex(section2);
        this.location = twipPoint;
        this.lineStyle = lineStyle;
        this.lineWidthType = lineWidthType;
        this.color = color;
        this.enabled = b;
    }
}
