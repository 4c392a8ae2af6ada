package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.LabelFormatter;
import com.dranetor.threedg.pfj.shapes.PropertyId;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;

/**
 * One label of a label list: the text of a row key, drawn with a text layout under the id of the
 * chart element it belongs to.
 */
public class LabelBox
{
    private String rowKey;
    private LabelFormatter textLayout;
    private PropertyId propertyId;

    /**
     * A layout in the canvas's font (12 point plain Dialog when the canvas has none), of fixed
     * size, unrotated, left-aligned and vertically centred, neither fitted, outlined nor wrapped.
     */
    public static LabelFormatter createTextLayout(ChartCanvas chartCanvas, PropertyId propertyId)
    {
        Font font = chartCanvas.getFont();
        if (font == null)
            font = new Font("Dialog", Font.PLAIN, 12);
        int style = (font.isBold() ? 1 : 0) | (font.isItalic() ? 2 : 0);
        return new LabelFormatter(null, font.getName(), style, true, font.getSize(), 0,
            LabelFormatter.ROTATE_0, LabelFormatter.ALIGN_START, LabelFormatter.VALIGN_MIDDLE,
            false, false, false);
    }

    public void setRowKey(String rowKey)
    {
        this.rowKey = rowKey;
    }

    public String getRowKey()
    {
        return rowKey;
    }

    public void setTextLayout(LabelFormatter textLayout)
    {
        this.textLayout = textLayout;
    }

    public LabelFormatter getTextLayout()
    {
        return textLayout;
    }

    public void setPropertyId(PropertyId propertyId)
    {
        this.propertyId = propertyId;
    }

    public PropertyId getPropertyId()
    {
        return propertyId;
    }

    /**
     * The device size of the row key set on one line in the layout's font; a missing key measures
     * as an empty string.
     */
    public Dimension measure(Graphics2D graphics2D, CoordinateMapper coordinateMapper)
    {
        String text = rowKey == null ? "" : rowKey;
        return textLayout.measureText(graphics2D, text, textLayout.getFontSize(coordinateMapper), 0, null, false);
    }
}
