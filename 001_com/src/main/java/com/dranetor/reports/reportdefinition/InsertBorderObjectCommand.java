/*
 * Base for insert commands that, besides the first section, extent and display name handed to
 * InsertObjectCommand, carry a second section, a position, line settings (style, width type,
 * colour) and a boolean flag. The constructor sets all six extras once and exposes them as
 * protected final fields for subclasses to read.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.enums.LineWidthType;
import com.priterio.sdk.enums.LineStyle;

import java.awt.Color;

//
// Common base for insert commands that take a second section and position
// together with line style, line width, colour and a flag.
//
abstract class InsertBorderObjectCommand extends InsertObjectCommand
{

    protected final int sectionIndex2;
    protected final TwipPoint position;
    protected final LineStyle lineStyle;
    protected final LineWidthType lineWidthType;
    protected final Color color;
    protected final boolean flag;

    InsertBorderObjectCommand(
        ReportDocument rptDoc,
        String commandName,
        Section section,
        TwipRect extent,
        Section section2,
        TwipPoint position,
        String displayName,
        LineStyle lineStyle,
        LineWidthType lineWidthType,
        Color color,
        boolean flag)
    {
        super(rptDoc,commandName,section,extent,displayName);
        // The second section is kept as the index that indexOfSection returns, not as the Section
        // object itself.
        this.sectionIndex2=indexOfSection(section2);
        this.position=position;
        this.lineStyle=lineStyle;
        this.lineWidthType=lineWidthType;
        this.color=color;
        this.flag=flag;
    }


}
