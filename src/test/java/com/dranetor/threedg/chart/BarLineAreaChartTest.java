/*
 * Draws side-by-side, stacked, percent, line, area and horizontal bar charts over fixed values and
 * checks where the elements land. Bars and line segments are checked against the Y1 axis's pixel
 * positions, areas and legend markers by the colour of pixels in the drawn image, and labels by
 * their text. The helpers build a canvas of three series by four groups, draw it in the order draw
 * describes, and pick render list items by the kind in their key.
 */
package com.dranetor.threedg.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.threedg.pfj.shapes.ChartElement;
import com.dranetor.threedg.pfj.shapes.LabelElement;
import com.dranetor.threedg.pfj.shapes.PropertyId;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class BarLineAreaChartTest
{
    @Test
    void sideBySideBarsStandOneRiserPerPointInTheirGroupSlots()
    {
        ChartCanvas canvas = new ChartCanvas();
        for (int s = 0; s < 2; s++)
        {
            canvas.setSeriesName(s, "S" + s);
            for (int g = 0; g < 5; g++)
                canvas.setValue(s, g, s * 10 + g + 1);
        }
        canvas.setChartType(GraphType.BARVERT_SIDESIDE);
        canvas.setDepthPercent(0);
        canvas.setSize(640, 480);
        // The data area is 24000 by 16000 virtual units around the origin.
        canvas.setBounds(canvas.getDataAreaElement(), new Rectangle(-12000, -8000, 24000, 16000));
        JChart_2D_BLA chart = new JChart_2D_BLA();
        chart.init(canvas);
        // init, copyParams and calc run in this order before displayList is read.
        chart.copyParams();
        chart.calc();

        List<Rectangle> bars = new ArrayList<Rectangle>();
        Rectangle[][] byPoint = new Rectangle[2][5];
        for (Object item : chart.displayList.getItems())
        {
            ChartElement element = (ChartElement) item;
            // Kind 277 marks the bars; any other item in the list is skipped.
            if (element.getKey().getKind() == 277)
            {
                bars.add(element.getBounds());
                byPoint[element.getKey().getSeries()][element.getKey().getGroup()] = element.getBounds();
            }
        }
        // Two series of five groups give ten bars.
        assertEquals(10, bars.size());
        for (int g = 0; g < 5; g++)
        {
            // the second series' values are ten higher: taller bars, beside the first series' bars
            assertTrue(byPoint[1][g].height > byPoint[0][g].height);
            // Series 1's bar starts at or past the right edge of series 0's bar in the same group.
            assertTrue(byPoint[1][g].x >= byPoint[0][g].x + byPoint[0][g].width);
            if (g > 0)
                assertTrue(byPoint[0][g].x > byPoint[0][g - 1].x);
        }
    }

    /**
     * Rows are series and columns are groups; the group totals are 35, 75, 90 and 85, as used by
     * the percent check.
     */
    private static final double[][] VALUES = {{10, 25, 40, 30}, {20, 15, 30, 45}, {5, 35, 20, 10}};

    private static final Color[] COLORS = {Color.red, Color.blue, Color.green};

    /**
     * Three series of four groups (S0..S2, G0..G3) in red, blue and green, on a canvas of 400 by
     * 300 pixels.
     */
    private static ChartCanvas canvas(int type)
    {
        ChartCanvas canvas = new ChartCanvas();
        for (int s = 0; s < 3; s++)
        {
            canvas.setSeriesName(s, "S" + s);
            // Each series' colour is set on its series property id; the pixel checks below look
            // for these colours.
            canvas.setColor(canvas.getSeriesPropertyId(s), COLORS[s]);
            for (int g = 0; g < 4; g++)
                canvas.setValue(s, g, VALUES[s][g]);
        }
        for (int g = 0; g < 4; g++)
            canvas.setCategoryName(g, "G" + g);
        canvas.setChartType(type);
        canvas.setSize(400, 300);
        // The data area is 24000 by 20000 virtual units around the origin.
        canvas.setBounds(canvas.getDataAreaElement(), new Rectangle(-12000, -10000, 24000, 20000));
        return canvas;
    }

    /**
     * Draws the chart as README's example does: the type's class, init, calc, the legend and the
     * title, then the render list into an image of the canvas's size.
     */
    private static JChart_2D_Standard draw(ChartCanvas canvas, BufferedImage image) throws Exception
    {
        // The chart class is found by reflection from the type's chart type name in this package
        // and made with its no-argument constructor.
        ChartBase chart = (ChartBase) Class.forName("com.dranetor.threedg.chart."
                + GraphType.fromId(canvas.getChartType()).getChartType()).getDeclaredConstructor().newInstance();
        chart.init(canvas);
        chart.calc();
        chart.calcLegend();
        // The main label is rendered only when the canvas holds items for it, as the titles test
        // sets up.
        if (canvas.getItemCount(canvas.getMainLabelId()) > 0)
            new ElementRenderer(canvas, canvas.getMainLabelId()).render();
        Graphics2D g = image.createGraphics();
        // A white background lets the pixel checks tell drawn colours from empty space.
        g.setColor(Color.white);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        canvas.getRenderList().drawAll(g, canvas.getCoordinateMapper());
        g.dispose();
        // Every type drawn in this class has to yield a JChart_2D_Standard, whose Y1 axis the
        // checks use for positions.
        return (JChart_2D_Standard) chart;
    }

    private static BufferedImage image()
    {
        return new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
    }

    /**
     * Keeps the render list's order, which the legend marker check relies on.
     */
    private static List<ChartElement> elements(ChartCanvas canvas, int kind)
    {
        List<ChartElement> found = new ArrayList<ChartElement>();
        for (Object item : canvas.getRenderList().getItems())
            if (((ChartElement) item).getKey().getKind() == kind)
                found.add((ChartElement) item);
        return found;
    }

    /**
     * Every item of the kind is cast to LabelElement, so only label kinds may be passed.
     */
    private static List<String> texts(ChartCanvas canvas, int kind)
    {
        List<String> texts = new ArrayList<String>();
        for (ChartElement element : elements(canvas, kind))
            texts.add(((LabelElement) element).getText());
        return texts;
    }

    /**
     * Each bar of each group starts where the series before it ends and ends at the running total
     * of the group's values, in percent of the group's total where percent is set.
     */
    private static void assertStacked(ChartCanvas canvas, NumericAxis axis, boolean percent)
    {
        Rectangle[][] bars = new Rectangle[3][4];
        for (ChartElement bar : elements(canvas, 277))
            bars[bar.getKey().getSeries()][bar.getKey().getGroup()] = bar.getBounds();
        for (int g = 0; g < 4; g++)
        {
            double total = VALUES[0][g] + VALUES[1][g] + VALUES[2][g];
            double below = 0;
            for (int s = 0; s < 3; s++)
            {
                // For percent, group G0 (total 35) gives tops of 28.6, 85.7 and 100; otherwise its
                // tops are 10, 30 and 35.
                double top = below + (percent ? VALUES[s][g] * 100 / total : VALUES[s][g]);
                assertEquals(axis.toPixel(below), bars[s][g].y, 2);
                // The bar's y edge sits at the running total below it and its far edge at the new
                // total, each within 2.
                assertEquals(axis.toPixel(top), bars[s][g].y + bars[s][g].height, 2);
                below = top;
            }
        }
    }

    @Test
    void everyLineKindDrawsItsLinesThroughTheValues() throws Exception
    {
        // Runs every type id from LINEVERT_ABS to LINEHORIZ_PERCENT inclusive.
        for (int type = GraphType.LINEVERT_ABS; type <= GraphType.LINEHORIZ_PERCENT; type++)
        {
            ChartCanvas canvas = canvas(type);
            draw(canvas, image());
            // Three series with four groups have three segments each, nine in all; the type's name
            // labels a failure.
            assertEquals(9, elements(canvas, 258).size(), GraphType.fromId(type).getName());
        }
        ChartCanvas canvas = canvas(GraphType.LINEVERT_ABS);
        NumericAxis axis = draw(canvas, image()).getY1Axis();
        for (ChartElement line : elements(canvas, 258))
        {
            // a segment runs from the group before its own
            int s = line.getKey().getSeries();
            int g = line.getKey().getGroup();
            // Group g minus 1 is read here, so every segment key's group is at least 1.
            double from = axis.toPixel(VALUES[s][g - 1]);
            double to = axis.toPixel(VALUES[s][g]);
            // The segment's bounds span from the smaller to the larger of its two end positions,
            // within 1.
            assertEquals(Math.min(from, to), line.getBounds().y, 1);
            assertEquals(Math.max(from, to), line.getBounds().y + line.getBounds().height, 1);
        }
    }

    @Test
    void stackedBarsStandEachSeriesOnTheOnesBefore() throws Exception
    {
        ChartCanvas canvas = canvas(GraphType.BARVERT_STACKED);
        assertStacked(canvas, draw(canvas, image()).getY1Axis(), false);
    }

    @Test
    void percentBarsFillTheSameHeightInTheSharesOfTheValues() throws Exception
    {
        ChartCanvas canvas = canvas(GraphType.BARVERT_PERCENT);
        assertStacked(canvas, draw(canvas, image()).getY1Axis(), true);
    }

    @Test
    void stackedAreasShowEachSeriesAsTheBandOverTheOnesBefore() throws Exception
    {
        ChartCanvas canvas = canvas(GraphType.AREAVERT_STACKED);
        BufferedImage image = image();
        NumericAxis axis = draw(canvas, image).getY1Axis();
        // x ends up as the left edge of a group 1 area plus 600 virtual units; if several areas
        // carry group 1, the last one in the list sets it.
        int x = 0;
        for (ChartElement area : elements(canvas, 256))
            if (area.getKey().getGroup() == 1)
                x = area.getBounds().x + 600;
        // just right of G1, where the stack's running totals are 25, 40 and 75
        double[] bandMiddles = {12, 33, 58};
        for (int s = 0; s < 3; s++)
        {
            // The virtual point is mapped to an image pixel, which has to carry that series'
            // colour.
            Point p = canvas.getCoordinateMapper().toModelPoint(x, (int) axis.toPixel(bandMiddles[s]));
            assertEquals(COLORS[s].getRGB(), image.getRGB(p.x, p.y), "S" + s);
        }
    }

    @Test
    void horizontalBarsRunDownInTheOrderOfTheirGroupLabels() throws Exception
    {
        // One side-by-side and one stacked horizontal type go through the same checks.
        for (int type : new int[] {GraphType.BARHORIZ_SIDESIDE, GraphType.BARHORIZ_STACKED})
        {
            ChartCanvas canvas = canvas(type);
            draw(canvas, image());
            List<ChartElement> labels = elements(canvas, ChartElementIds.O1LabelId);
            assertEquals(Arrays.asList("G0", "G1", "G2", "G3"), texts(canvas, ChartElementIds.O1LabelId));
            Rectangle[] bars = new Rectangle[4];
            for (ChartElement bar : elements(canvas, 277))
                if (bar.getKey().getSeries() == 0)
                    bars[bar.getKey().getGroup()] = bar.getBounds();
            // each group's bars stand at the height of its label among the others: G0 at the top
            for (int g = 1; g < 4; g++)
            {
                assertTrue(labels.get(g).getBounds().y < labels.get(g - 1).getBounds().y, "label G" + g);
                // Each later group's label and series 0 bar have a smaller y than those of the
                // group before.
                assertTrue(bars[g].y < bars[g - 1].y, "bars G" + g);
            }
        }
    }

    @Test
    void aBarChartWithTitlesAndALegendDrawsTheGroupLabelsTheTitlesAndTheSeriesNames() throws Exception
    {
        ChartCanvas canvas = canvas(GraphType.BARVERT_SIDESIDE);
        int[] titleIds = {ChartElementIds.TitleId, ChartElementIds.Y1TitleId, ChartElementIds.O1TitleId};
        String[] titles = {"Sales", "Amount", "Quarter"};
        for (int i = 0; i < 3; i++)
        {
            // Each title gets its text through the textString attribute and is switched on to be
            // shown.
            canvas.setAttribute(new PropertyId(titleIds[i]), ChartProperty.textString, titles[i]);
            canvas.setLabelsShown(new PropertyId(titleIds[i]), true);
        }
        // The main label lies at y 12000 to 14000, above the data area, which ends at 10000.
        canvas.setBounds(canvas.getMainLabelId(), new Rectangle(-6000, 12000, 12000, 2000));
        canvas.setLegendVisible(true);
        // The legend starts at x 12500, right of the data area's edge at 12000.
        canvas.setLegendBounds(new Rectangle(12500, -8000, 3500, 6000));
        BufferedImage image = image();
        draw(canvas, image);

        assertEquals(Arrays.asList("G0", "G1", "G2", "G3"), texts(canvas, ChartElementIds.O1LabelId));
        for (int i = 0; i < 3; i++)
            assertEquals(Arrays.asList(titles[i]), texts(canvas, titleIds[i]));
        // The legend text lists the series names in series order.
        assertEquals(Arrays.asList("S0", "S1", "S2"), texts(canvas, ChartElementIds.LegendTextId));
        // the value labels 0, 5 .. 50 stay
        assertEquals(11, texts(canvas, ChartElementIds.Y1LabelId).size());
        // each name's marker, in the order of the names, in its series' colour
        List<ChartElement> markers = elements(canvas, ChartElementIds.LegendMarkerId);
        // There is one marker per series.
        assertEquals(3, markers.size());
        for (int s = 0; s < 3; s++)
        {
            // Each marker's bounds are mapped to image pixels, and its centre pixel is read.
            Rectangle r = canvas.getCoordinateMapper().toModelRect(markers.get(s).getBounds());
            assertEquals(COLORS[s].getRGB(), image.getRGB(r.x + r.width / 2, r.y + r.height / 2));
        }
    }
}
