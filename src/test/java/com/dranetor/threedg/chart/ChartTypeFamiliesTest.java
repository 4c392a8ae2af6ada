/*
 * Builds one chart per type family: pie, radar and polar, histogram, spectral, bubble, candle with
 * volume, and 3-D surfaces. The canvas helper supplies data, colours, size and frame, calc loads
 * the implementation class reflectively and runs init then calc, and draw renders the canvas's
 * render list into an image. Geometry is checked through render list elements found by their key's
 * kind, series and group with elements and element, and colour through exact pixel counts. Points
 * and bounds are in virtual units and are turned into image positions with the canvas's
 * CoordinateMapper.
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * One chart of each type family the library draws besides bars, lines and areas, made as a
 * program makes it: a canvas with data and series colours, the implementation its GraphType names,
 * init, calc, and the render list drawn into a 400x300 image.
 */
class ChartTypeFamiliesTest
{
    /**
     * Colours cycle by series index, so a fourth series would reuse red; the pixel counts rely on
     * these colours differing from the white background.
     */
    private static final Color[] COLORS = { Color.red, Color.blue, Color.green };

    /**
     * The frame: 300x250 pixels, or 240x240 (square on the device) for the radial charts.
     */
    private static final Rectangle FRAME = new Rectangle(-12000, -10000, 24000, 20000);

    /**
     * Used for the radar and polar charts, whose radius the assertions take as 120 px, half of the
     * square's side.
     */
    private static final Rectangle SQUARE_FRAME = new Rectangle(-9600, -12800, 19200, 25600);

    /**
     * Each inner array of rows becomes one series and its entries the groups; the canvas size
     * matches the 400x300 image that draw paints.
     */
    private static ChartCanvas canvas(int type, double[][] rows, Rectangle frame)
    {
        ChartCanvas canvas = new ChartCanvas();
        for (int s = 0; s < rows.length; s++)
        {
            canvas.setSeriesName(s, "S" + s);
            canvas.setColor(new PropertyId(-3, s), COLORS[s % COLORS.length]);
            for (int g = 0; g < rows[s].length; g++)
                canvas.setValue(s, g, rows[s][g]);
        }
        canvas.setChartType(type);
        canvas.setSize(400, 300);
        canvas.setBounds(canvas.getDataAreaElement(), frame);
        return canvas;
    }

    /**
     * The class name comes from GraphType's getChartType inside this package, so each
     * implementation needs a no-argument constructor; any reflection failure is passed on as an
     * exception.
     */
    private static ChartBase calc(ChartCanvas canvas) throws Exception
    {
        String name = GraphType.fromId(canvas.getChartType()).getChartType();
        ChartBase chart = (ChartBase) Class.forName("com.dranetor.threedg.chart." + name).getDeclaredConstructor().newInstance();
        chart.init(canvas);
        chart.calc();
        return chart;
    }

    private static BufferedImage draw(ChartCanvas canvas)
    {
        // TYPE_INT_RGB starts out black, so the image is filled white first and only pixels the
        // render list paints take a series colour.
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 400, 300);
        canvas.getRenderList().drawAll(g, canvas.getCoordinateMapper());
        g.dispose();
        return image;
    }

    /**
     * Compares the low 24 bits only, so alpha is ignored and only exact RGB matches count; blended
     * edge pixels are not counted.
     */
    private static int pixels(BufferedImage image, Color color)
    {
        int n = 0;
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++)
                if ((image.getRGB(x, y) & 0xffffff) == (color.getRGB() & 0xffffff))
                    n++;
        return n;
    }

    /**
     * Every render list item is cast to ChartElement, so an item of another type would throw
     * ClassCastException.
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
     * Returns the first element with the given kind, series and group, and throws AssertionError
     * naming them when none exists, so every lookup doubles as an existence check.
     */
    private static ChartElement element(ChartCanvas canvas, int kind, int series, int group)
    {
        for (ChartElement element : elements(canvas, kind))
            if (element.getKey().getSeries() == series && element.getKey().getGroup() == group)
                return element;
        throw new AssertionError("no element " + kind + " for " + series + "/" + group);
    }

    @Test
    void pieSlicesAreFilledInTheSeriesColoursInTheirShares() throws Exception
    {
        // Three series of one group each, with values 10, 30 and 60, give pie shares of 1 : 3 : 6.
        ChartCanvas canvas = canvas(GraphType.PIE, new double[][] { { 10 }, { 30 }, { 60 } }, FRAME);
        canvas.setBounds(canvas.getPieAreaElement(), FRAME);
        canvas.setLabelType(0); // the slice labels show the values only, without the series names
        calc(canvas);
        BufferedImage image = draw(canvas);
        int red = pixels(image, Color.red);
        int blue = pixels(image, Color.blue);
        int green = pixels(image, Color.green);
        // the slices' tops in the series colours, 1 : 3 : 6 (less the small value labels on them)
        assertTrue(red > 500, "red " + red);
        // Blue to red is expected near 30 / 10 = 3 and green to blue near 60 / 30 = 2; the
        // tolerances absorb the pixels the value labels cover.
        assertEquals(3.0, (double) blue / red, 0.6);
        assertEquals(2.0, (double) green / blue, 0.3);
    }

    @Test
    void radarAndPolarPointsLieAtTheirValuesOnTheValueAxis() throws Exception
    {
        double[][] values = { { 10, 25, 40, 30 }, { 20, 15, 30, 45 }, { 5, 35, 20, 10 } };
        ChartCanvas canvas = canvas(GraphType.RADAR_LINE, values, SQUARE_FRAME);
        JChart_2D_Radar radar = (JChart_2D_Radar) calc(canvas);
        CoordinateMapper mapper = canvas.getCoordinateMapper();
        // The frame's centre is converted with the same mapper as the points, so the distances
        // below compare in the same units.
        Point centre = mapper.toModelPoint(new Point((int) SQUARE_FRAME.getCenterX(), (int) SQUARE_FRAME.getCenterY()));
        for (int s = 0; s < 3; s++)
        {
            for (int g = 0; g < 4; g++)
            {
                // the point's distance from the centre is the value's share of the radius (120 px)
                Point p = mapper.toModelPoint(new Point(radar.pointX[s][g], radar.pointY[s][g]));
                // valueToScreen gives the value's fraction of the radius, 0 at the centre and 1 at
                // the rim, so it is scaled by 120 px and allowed 2 px for rounding; the element
                // call also requires a kind-256 element for every point.
                assertEquals(radar.y1Axis.valueToScreen(values[s][g]) * 120, p.distance(centre), 2.0, s + "/" + g);
                element(canvas, 256, s, g);
            }
            // a ring of lines through the series' points, the last back to the first
            assertEquals(4, countSeries(elements(canvas, 258), s));
        }
        BufferedImage image = draw(canvas);
        for (Color color : COLORS)
            assertTrue(pixels(image, color) > 50, color.toString());

        // a polar chart: series 0 holds the angles, series 1 the radii
        canvas = canvas(GraphType.POLAR, values, SQUARE_FRAME);
        JChart_2D_Polar polar = (JChart_2D_Polar) calc(canvas);
        for (int g = 0; g < 4; g++)
        {
            Point p = mapper.toModelPoint(new Point(polar.pointX[0][g], polar.pointY[0][g]));
            // The point of group g in series 0 is placed at the radius of series 1's value, for
            // example group 3 at the fraction for 45.
            assertEquals(polar.y1Axis.valueToScreen(values[1][g]) * 120, p.distance(centre), 2.0, "polar " + g);
        }
        assertTrue(pixels(draw(canvas), Color.red) > 1000);
    }

    private static int countSeries(List<ChartElement> elements, int series)
    {
        int n = 0;
        for (ChartElement element : elements)
            if (element.getKey().getSeries() == series)
                n++;
        return n;
    }

    @Test
    void histogramBarsStandInsideTheFrame() throws Exception
    {
        ChartCanvas canvas = canvas(85, new double[][] { { 10, 25, 40, 30 }, { 20, 15, 30, 45 }, { 5, 35, 20, 10 } }, FRAME);
        JChart_2D_Hist chart = (JChart_2D_Hist) calc(canvas);
        // One kind-311 bar is expected for each step of the histogram's category axis.
        List<ChartElement> bars = elements(canvas, 311);
        assertEquals(chart.categoryAxis.getStepCount(), bars.size());
        int tallest = 0;
        for (ChartElement bar : bars)
        {
            Rectangle bounds = bar.getBounds();
            // Every bar starts at the frame's y and must not run past y + height.
            assertEquals(FRAME.y, bounds.y, bar.toString());
            assertTrue(bounds.y + bounds.height <= FRAME.y + FRAME.height, bar.toString());
            tallest = Math.max(tallest, bounds.height);
        }
        // two of the twelve values share a bin at most: the tallest bar reaches 2 on the count axis
        assertEquals(chart.yAxis.toPixel(2) - chart.yAxis.toPixel(0), tallest, 1.0);
    }

    @Test
    void spectralCellsTakeTheGradientColourOfTheirValue() throws Exception
    {
        double[][] values = { { 10, 25, 40, 30 }, { 20, 15, 30, 45 }, { 5, 35, 20, 10 } };
        ChartCanvas canvas = canvas(GraphType.SPECTRAL, values, FRAME);
        PropertyId ramp = canvas.getDefaultPropertyId();
        // A two-stop ramp on the default property, black at 0 and white at 1, so a cell's grey
        // level should equal its value's position on the y axis.
        canvas.setStops(ramp, 2);
        canvas.setStopPosition(ramp, 0.0, 0);
        canvas.setStopPosition(ramp, 1.0, 1);
        canvas.setStopFill(ramp, Color.black, 0);
        canvas.setStopFill(ramp, Color.white, 1);
        JChart_2D_Spec chart = (JChart_2D_Spec) calc(canvas);
        BufferedImage image = draw(canvas);
        CoordinateMapper mapper = canvas.getCoordinateMapper();
        for (int s = 0; s < 3; s++)
            for (int g = 0; g < 4; g++)
            {
                Rectangle cell = element(canvas, 330, s, g).getBounds();
                Point centre = mapper.toModelPoint(new Point((int) cell.getCenterX(), (int) cell.getCenterY()));
                // Reads the red channel at the cell's centre, which in a black-to-white ramp
                // equals green and blue.
                int grey = new Color(image.getRGB(centre.x, centre.y)).getRed();
                // Expected grey is 255 times the value's axis fraction; a value at the middle of
                // the axis would give about 128.
                assertEquals(255 * chart.yAxis.valueToScreen(values[s][g]), grey, 2.0, s + "/" + g);
            }
    }

    @Test
    void spectralSeriesAxisNamesEachRowBesideItsCells() throws Exception
    {
        ChartCanvas canvas = canvas(GraphType.SPECTRAL, new double[][] { { 10, 25 }, { 20, 15 }, { 5, 35 } }, FRAME);
        calc(canvas);
        // One O2 label is expected per series: three here.
        List<ChartElement> labels = elements(canvas, ChartElementIds.O2LabelId);
        assertEquals(3, labels.size());
        for (int s = 0; s < 3; s++)
        {
            assertEquals("S" + s, ((LabelElement) labels.get(s)).getText());
            // the rows run down from S0, and so do their names
            if (s > 0)
                assertTrue(labels.get(s).getBounds().y < labels.get(s - 1).getBounds().y
                        && element(canvas, 330, s, 0).getBounds().y < element(canvas, 330, s - 1, 0).getBounds().y);
        }
    }

    @Test
    void bubblesGrowWithTheirSize() throws Exception
    {
        // series 0 the X values, 1 the Y values, 2 the sizes
        double[] sizes = { 1, 2, 4, 8 };
        // Bubbles are looked up under series 0, kind 256, even though series 0 holds the X values.
        ChartCanvas canvas = canvas(GraphType.BUBBLE, new double[][] { { 10, 20, 30, 40 }, { 20, 30, 10, 40 }, sizes }, FRAME);
        calc(canvas);
        int[] diameters = new int[4];
        for (int g = 0; g < 4; g++)
            diameters[g] = element(canvas, 256, 0, g).getBounds().width;
        // half the base marker plus up to 50 percent more by the size's share of the size axis
        assertTrue(diameters[0] < diameters[1] && diameters[1] < diameters[2] && diameters[2] < diameters[3]);
        // The widths grow in proportion to the size: 8 − 4 = 4 against 2 − 1 = 1, so the ratio is
        // about 4, with 0.5 allowed for whole-unit widths.
        assertEquals(4.0, (double) (diameters[3] - diameters[2]) / (diameters[1] - diameters[0]), 0.5);
        assertTrue(pixels(draw(canvas), Color.red) > 0);
    }

    @Test
    void candleAndVolumeBarsRunLeftToRightAgainstALeftValueAxis() throws Exception
    {
        // rows: open, high, low, close, volume of one series, four groups
        double[][] items = { { 10, 12, 17, 14 }, { 14, 18, 20, 16 }, { 8, 11, 13, 9 }, { 12, 17, 14, 10 },
                { 100, 300, 200, 400 } };
        ChartCanvas canvas = canvas(GraphType.STOCKHILO_CANDLE_VOLUME, items, FRAME);
        calc(canvas);
        int previous = Integer.MIN_VALUE;
        for (int g = 0; g < 4; g++)
        {
            // the candle (rising 319, falling 320) and its volume bar in the group's slot
            int kind = items[3][g] >= items[0][g] ? 319 : 320;
            Rectangle candle = element(canvas, kind, 0, g).getBounds();
            // The volume bars are keyed to series 1, kind 310.
            Rectangle volume = element(canvas, 310, 1, g).getBounds();
            assertTrue(candle.x > previous, "group " + g);
            previous = candle.x;
            assertEquals(candle.getCenterX(), volume.getCenterX(), 100.0);
            // Volume heights are proportional: group 1's 300 against group 0's 100 gives a bar 3
            // times as tall.
            assertEquals(items[4][g] / items[4][0], (double) volume.height / element(canvas, 310, 1, 0).getBounds().height, 0.01);
        }
        List<ChartElement> valueLabels = elements(canvas, ChartElementIds.Y1LabelId);
        assertTrue(valueLabels.size() > 1);
        // Every Y1 value label must end at or left of the frame's left edge.
        for (ChartElement label : valueLabels)
            assertTrue(label.getBounds().x + label.getBounds().width <= FRAME.x, label.getBounds().toString());
    }

    @Test
    void surfaceTypesDrawTheFacesTheirNamesSay() throws Exception
    {
        double[][] values = { { 1, 2, 3, 4 }, { 2, 3, 4, 5 }, { 3, 4, 5, 6 } };
        Set<Integer> top = faces(GraphType.THREED_SURFACE, values);
        Set<Integer> sides = faces(GraphType.THREED_SURFACESIDES, values);
        Set<Integer> honeycomb = faces(GraphType.THREED_SURFACEHONEYCOMB, values);
        // faces 0 and 1 are a cell's walls, 2 its top, 3 its floor
        assertEquals(Set.of(2), top);
        // The sides type must draw the top (2) and at least one wall, but never the floor (3).
        assertTrue(sides.contains(2) && (sides.contains(0) || sides.contains(1)) && !sides.contains(3), sides.toString());
        assertEquals(Set.of(0, 1), honeycomb);

        // no data: an empty frame
        ChartCanvas canvas = canvas(GraphType.THREED_SURFACE, new double[0][], FRAME);
        JChart_3D_Surf chart = (JChart_3D_Surf) calc(canvas);
        assertEquals(0, chart.riserObjects.size());
    }

    /**
     * The faces of the surface's cells drawn: a cell's first half has item 100 plus the face, its
     * second half -3 plus the face.
     */
    private static Set<Integer> faces(int type, double[][] values) throws Exception
    {
        ChartCanvas canvas = canvas(type, values, FRAME);
        calc(canvas);
        Set<Integer> faces = new HashSet<Integer>();
        // Only kind-517 elements are cell faces.
        for (ChartElement face : elements(canvas, 517))
        {
            int item = face.getKey().getItem();
            // Maps the item key back to a face number: 101 gives 1, and −1 gives 2.
            faces.add(Integer.valueOf(item >= 100 ? item - 100 : item + 3));
        }
        return faces;
    }
}
