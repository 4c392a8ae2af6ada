/*
 * Abstract base for insert commands whose object spans two sections and has a border style. The
 * first section, rectangle and name go to InsertObjectCommand. This class stores the second
 * section as a model index, plus the position, line style, width type, colour and border flag, in
 * final fields for subclasses.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.enums.LineWidthType;
import com.priterio.sdk.enums.LineStyle;

import java.awt.Color;

abstract class InsertBorderedObjectCommand extends InsertObjectCommand {
	protected final TwipPoint position;
	protected final int sectionIndex2;
    protected final LineStyle lineStyle; 
    protected final LineWidthType lineWidthType; 
    protected final Color color;
    protected final boolean hasBorder;

	InsertBorderedObjectCommand(
			ReportDocument reportDocument,
			String commandName,
			Section section,
			TwipRect rect,
			Section section2,
            TwipPoint position,
            String objectName,
            LineStyle lineStyle, 
            LineWidthType lineWidthType, 
            Color color, 
            boolean hasBorder)
    {
        super(reportDocument, commandName, section, rect, objectName);

        // store the model index of the second section
        this.sectionIndex2 = indexOf(section2);
        this.position = position;
        this.lineStyle = lineStyle;
        this.lineWidthType = lineWidthType;
        this.color = color;
        this.hasBorder = hasBorder;
	}
}
