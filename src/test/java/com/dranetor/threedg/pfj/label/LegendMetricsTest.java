/*
 * Checks the sizes that LabelMeasurer and HorizontalLegendMetrics compute from a chart's
 * attributes on an 800x600 canvas. The main label has a size only while it is displayed, its
 * height follows either the virtual font size or an absolute point size, and legend columns share
 * the data area width among the categories.
 */
package com.dranetor.threedg.pfj.label;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.threedg.chart.ChartCanvas;
import com.dranetor.threedg.chart.ChartProperty;
import com.dranetor.threedg.pfj.shapes.PropertyId;

import java.awt.Dimension;
import java.awt.Rectangle;

import org.junit.jupiter.api.Test;

class LegendMetricsTest
{
    private static ChartCanvas canvas()
    {
        // The 600 pixel height sets the scale that the label height checks depend on.
        ChartCanvas chart = new ChartCanvas();
        chart.setSize(800, 600);
        return chart;
    }

    @Test
    void measuresTheMainLabelOnlyWhileItIsShown()
    {
        ChartCanvas chart = canvas();
        chart.setAttribute(chart.getMainLabelId(), ChartProperty.textString, "Quarterly sales");
        LabelMeasurer measurer = new LabelMeasurer(chart, chart.getRenderGraphics());
        // The same measurer is reused after the display change, so computeSize reads the chart's
        // current attributes on each call.
        Dimension shown = measurer.computeSize();
        assertTrue(shown.width > 0 && shown.height > 0, shown.toString());

        chart.setAttribute(chart.getMainLabelId(), ChartProperty.display, Boolean.FALSE);
        // A hidden label measures 0 by 0.
        assertEquals(new Dimension(0, 0), measurer.computeSize());
    }

    @Test
    void labelHeightFollowsTheFontSizeMode()
    {
        ChartCanvas chart = canvas();
        PropertyId title = chart.getMainLabelId();
        LabelMeasurer measurer = new LabelMeasurer(chart, chart.getRenderGraphics());
        // 3200 of the 32000 virtual units over 600 pixels
        chart.setAttribute(title, ChartProperty.fontSizeVC, Integer.valueOf(3200));
        // 3200 * 600 / 32000 = 60 pixels.
        assertEquals(60, measurer.getLabelHeight(title));

        // Once the absolute flag is set, the point size of 20 is used as it is, and the virtual
        // size no longer counts.
        chart.setAttribute(title, ChartProperty.fontSizeAbsolute, Boolean.TRUE);
        chart.setAttribute(title, ChartProperty.fontSize, Integer.valueOf(20));
        assertEquals(20, measurer.getLabelHeight(title));
    }

    @Test
    void legendColumnsShareTheDataAreaWidth()
    {
        ChartCanvas chart = canvas();
        chart.setBounds(chart.getDataAreaElement(), new Rectangle(-12000, -8000, 24000, 16000));
        HorizontalLegendMetrics metrics = new HorizontalLegendMetrics(chart, chart.getRenderGraphics());
        // no groups: one column spans the data area
        assertEquals(24000, metrics.columnWidth());

        for (int i = 0; i < 6; i++)
            chart.setCategoryName(i, "Q" + (i + 1));
        // The same metrics object now sees six categories, so each column gets 24000 / 6 = 4000
        // units.
        assertEquals(4000, metrics.columnWidth());
    }
}
