/*
 * Drives the pie renderers in the order init, optional copyParams, then calc, on a canvas whose
 * data, names, type, size and bounds are set first. Each test then reads the renderer's fields or
 * the canvas render list. The cases are slice shares with a negative value, slice and pie labels
 * for one and for several pies, the largest total among proportional pies, and the segments of a
 * pie-bar chart.
 */
package com.dranetor.threedg.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.threedg.pfj.shapes.LabelElement;
import com.dranetor.threedg.pfj.shapes.PropertyId;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

class PieChartTest
{
    @Test
    void slicesTakeTheirShareOfThePositiveTotal()
    {
        ChartCanvas canvas = new ChartCanvas();
        // The positive values add up to 100, so each share is the value over 100: 10 gives 0.1, 30
        // gives 0.3 and 60 gives 0.6.
        double[] values = { 10, 30, 60, -5 };
        for (int s = 0; s < values.length; s++)
        {
            canvas.setSeriesName(s, "S" + s);
            canvas.setValue(s, 0, values[s]);
        }
        canvas.setChartType(GraphType.PIE);
        // The same rectangle bounds both the data area and the pie frame, in the canvas's virtual
        // units.
        Rectangle plot = new Rectangle(-12000, -8000, 24000, 16000);
        canvas.setBounds(canvas.getDataAreaElement(), plot);
        canvas.setBounds(new PropertyId(ChartElementIds.PieFrameId), plot);
        JChart_2D_Pie chart = new JChart_2D_Pie();
        chart.init(canvas);
        chart.copyParams();
        chart.calc();

        // the negative value gets no slice and leaves the total; slices split at the quarters
        // keep their group's share
        assertEquals(100.0, chart.groupTotal, 1e-9);
        // Keying by group index folds several slices of one group into one entry, so the size of 3
        // counts the groups that have slices, not the slices themselves.
        Map<Integer, Double> shares = new HashMap<Integer, Double>();
        for (int i = 0; i < chart.sliceCount; i++)
            shares.put(Integer.valueOf(chart.slices[i].groupIndex), Double.valueOf(chart.slices[i].fraction));
        assertEquals(3, shares.size());
        assertEquals(0.1, shares.get(0), 1e-9);
        assertEquals(0.3, shares.get(1), 1e-9);
        assertEquals(0.6, shares.get(2), 1e-9);
        assertFalse(shares.containsKey(3));
        // The render list must hold more items than there are slices.
        assertTrue(canvas.getRenderList().getItems().size() > chart.sliceCount);
    }

    @Test
    void eachSliceIsLabelledWithItsSeriesAndEachPieWithItsGroup() throws Exception
    {
        // The single-pie and the multi-pie types run the same checks in one loop.
        for (int type : new int[] { GraphType.PIE, GraphType.PIE_MULT })
        {
            ChartCanvas canvas = new ChartCanvas();
            // PIE gets five series in one pie. PIE_MULT gets one series, so each of the four
            // groups forms its own pie of one whole slice, a share of 1.
            int series = type == GraphType.PIE ? 5 : 1;
            for (int s = 0; s < series; s++)
            {
                canvas.setSeriesName(s, "S" + s);
                for (int g = 0; g < 4; g++)
                    canvas.setValue(s, g, 2);
            }
            for (int g = 0; g < 4; g++)
                canvas.setCategoryName(g, "Q" + g);
            canvas.setChartType(type);
            canvas.setSize(400, 300);
            Rectangle plot = new Rectangle(-12000, -10000, 24000, 20000);
            canvas.setBounds(canvas.getDataAreaElement(), plot);
            canvas.setBounds(canvas.getPieAreaElement(), plot);
            JChart_2D_Pie chart = new JChart_2D_Pie();
            chart.init(canvas);
            chart.calc();
            Map<String, String> labels = new HashMap<String, String>();
            for (Object item : canvas.getRenderList().getItems())
                if (item instanceof LabelElement)
                {
                    PropertyId key = ((LabelElement) item).getKey();
                    // Each key string joins kind, series and group, so the checks below can find a
                    // label by those three numbers.
                    labels.put(key.getKind() + "/" + key.getSeries() + "/" + key.getGroup(), ((LabelElement) item).getText());
                }
            // five equal slices of one pie (PIE), or one whole slice in each of four pies (PIE_MULT)
            for (int s = 0; s < series; s++)
                assertEquals("S" + s + (type == GraphType.PIE ? " (0.2)" : " (1)"), labels.get("295/" + s + "/0"));
            // PIE is checked for one pie label and PIE_MULT for four, one per group.
            for (int g = 0; g < (type == GraphType.PIE ? 1 : 4); g++)
                assertEquals("Q" + g, labels.get("296/-3/" + g));
        }
    }

    @Test
    void multiProportionalPiesScaleAgainstTheLargestPieTotal()
    {
        ChartCanvas canvas = new ChartCanvas();
        for (int s = 0; s < 2; s++)
            for (int g = 0; g < 5; g++)
                canvas.setValue(s, g, s * 10 + g + 1);
        canvas.setChartType(GraphType.PIE_MULTPROP);
        canvas.setSize(640, 480);
        JChart_2D_Pie chart = new JChart_2D_Pie();
        chart.init(canvas);
        chart.calc();
        // one pie per column; the largest column total is 5 + 15
        assertEquals(5, chart.pieCount);
        assertEquals(20.0, chart.highestGroupTotal, 1e-9);
    }

    @Test
    void pieBarStacksOneSegmentPerSliceOfTheSelectedPie()
    {
        ChartCanvas canvas = new ChartCanvas();
        for (int s = 0; s < 2; s++)
            for (int g = 0; g < 5; g++)
                canvas.setValue(s, g, s * 10 + g + 1);
        canvas.setChartType(GraphType.PIE_BAR);
        canvas.setSize(640, 480);
        canvas.setBounds(canvas.getDataAreaElement(), new Rectangle(-12000, -8000, 24000, 16000));
        // The pie-bar type has its own renderer class but keeps the init-then-calc order.
        JChart_2D_PieBar chart = new JChart_2D_PieBar();
        chart.init(canvas);
        chart.calc();
        // the first row's five values, 1 to 5, stacked into one bar segment each
        assertEquals(15.0, chart.seriesTotal, 1e-9);
        int segments = 0;
        for (Object item : canvas.getRenderList().getItems())
            if (((com.dranetor.threedg.pfj.shapes.ChartElement) item).getKey().getKind() == 331)
                segments++;
        assertEquals(5, segments);
    }
}
