/*
 * Copies the settings of a loaded chart model onto a ChartCanvas so the canvas draws the same
 * chart. The source is a GraphModel (graph) that holds a ChartModel for layout and styling, and a
 * ChartData for series and scales. The target is a ChartCanvas (chart). convertChart runs a fixed
 * sequence of convertX steps, each reading one part of the model and calling canvas setters.
 * Several steps read values back from the canvas, such as the chart type, 3D mode, row count and
 * angles. Some steps also overwrite what an earlier step set, so the order of the sequence
 * matters.
 */
package com.dranetor.threedg.converter;

import com.dranetor.threedg.chart.ChartCanvas;
import com.dranetor.threedg.chart.ChartException;
import com.dranetor.threedg.chart.JChart_3D;
import com.dranetor.threedg.chart.GraphType;
import com.dranetor.threedg.converter.elements.RangeInfo;
import com.dranetor.threedg.converter.elements.LabelInfo;
import com.dranetor.threedg.converter.elements.SeriesEntry;
import com.dranetor.threedg.pfj.shapes.PropertyId;
import com.dranetor.threedg.pfj.geometry.AffineTransform3D;
import com.dranetor.threedg.pfj.util.AngleMath;

import java.awt.Color;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;

import org.apache.log4j.Logger;

public class GraphConverter
{
    private static final Logger log = Logger.getLogger("com.dranetor.threedg.converter.GraphConverter");
    /**
     * Source model. Set once by the constructor and only read afterwards, except where helpers
     * change its points, rectangles and number formats in place.
     */
    private GraphModel graph;
    /**
     * Target canvas. Every conversion step writes into it, and getChartInfo, convert3DChart and
     * convertFrame also read state back from it.
     */
    private ChartCanvas chart;
    private static final int COLOR_SCALE = 65536;

    /**
     * Multiplier applied to source coordinates by scalePoint and toRectangle before they reach the
     * canvas.
     */
    public static final double POINT_SCALE = 0.9766221082829762;
    public static final double PAGE_SCALE = 0.9766221082829762;

    private static final int FLAG_BOLD = 1;
    private static final int FLAG_ITALIC = 2;
    private static final int FLAG_UNDERLINE = 4;
    private static final int FLAG_STRIKE = 8;
    private static final int FLAG_SHADOW = 16;
    private static final int FLAG_OUTLINE = 32;
    public static final int LAYOUT_NORMAL = 1;
    public static final int LAYOUT_STACKED = 2;
    public static final int LAYOUT_PERCENT = 3;
    public static final int LAYOUT_HIGH_LOW = 4;
    public static final int LAYOUT_OPEN_CLOSE = 5;
    public static final int LAYOUT_CANDLE = 6;
    public static final int LAYOUT_SPLIT = 7;

    /**
     * Helper function - acts as a facade for the Tiff converter. Given
     * an inputstream with a chart, will get the chart model and convert
     * it to the chart specified in the graph param
     * @param stream the input stream containing the chart
     * @param graph the chart object to be populated
     * @throws ConverterException
     * @throws ChartException
     */
    public static void loadAndConvert(DataInputStream stream, ChartCanvas graph) throws ConverterException, ChartException
    {
        // loadChart must finish before pGraph is read. The converter is then built on that
        // populated model and run once.
        GraphLoader loader = new GraphLoader(stream);
        loader.loadChart();
        new GraphConverter(loader.pGraph, graph).convertChart();
    }

    /**
     * Package-private so that loadAndConvert can create it. Both arguments are only stored here,
     * and nothing is read until convertChart runs.
     */
    GraphConverter(GraphModel graph, ChartCanvas chart)
    {
        this.graph = graph;
        this.chart = chart;
    }

    /**
     * convertChart calls this with false, so it returns at once and the canvas keeps the values,
     * series names and titles it already has.
     */
    void loadSampleData(boolean include)
    {
        if(!include) {
            return;
        }
        int c = 1;

        if(c == 0)
        {
            chart.setDataSheetVisible(false);

            chart.setValue(0, 0, 100.0);
            chart.setValue(0, 1, 200.0);
            chart.setValue(0, 2, 300.0);
            chart.setValue(0, 3, 400.0);
            chart.setValue(1, 0, 200.0);
            chart.setValue(1, 1, 300.0);
            chart.setValue(1, 2, 400.0);
            chart.setValue(1, 3, 500.0);
            chart.setValue(2, 0, 300.0);
            chart.setValue(2, 1, 400.0);
            chart.setValue(2, 2, 500.0);
            chart.setValue(2, 3, 600.0);

            chart.clearSeries();

            chart.setCategoryName(0, "BC");
            chart.setCategoryName(1, "CA");
            chart.setCategoryName(2, "NY");
            chart.setCategoryName(3, "WA");
            chart.setSeriesName(0, "2000");
            chart.setSeriesName(1, "2001");
            chart.setSeriesName(2, "2002");
            chart.setTitle("Data Title");
            chart.setSubtitle("Data Title");
            chart.setFootnote("Data Title");
            chart.setNote("Footnote");
        }
        if(c == 1)
        {
            chart.setTitle("Data Title");
            chart.setDataSheetVisible(false);

            chart.setValue(0, 0, 100.0);
            chart.setValue(0, 1, 200.0);
            chart.setValue(0, 2, 300.0);

            chart.clearSeries();

            chart.setSeriesName(0, "BC");
            chart.setCategoryName(0, "2000");
            chart.setCategoryName(1, "2001");
            chart.setCategoryName(2, "2002");
            chart.setTitle("Data Title");
            chart.setSubtitle("Data Title");
            chart.setFootnote("Data Title");
            chart.setNote("Footnote");
        }
    }

    /**
     * Runs every conversion step in a fixed order. Later steps may replace values set by earlier
     * ones, and any ChartException stops the remaining steps.
     */
    void convertChart() throws ChartException
    {
        // Batch mode is switched on before the first setter, so the many property changes below
        // are made as one batch.
        chart.setBatchUpdate(true);
        loadSampleData(false);

        /* --------------------------------------------------------------------
         * Convert chart options to identifiers on the ChartCanvas object.
         */
        if(log.isInfoEnabled()) {
            log.info("START TIFF CONVERSION");
        }

        if(log.isInfoEnabled()) {
            log.info("convertTextAutofit()");
        }
        convertTextAutofit();
        if(log.isInfoEnabled()) {
            log.info("convertChartType()");
        }
        // This must come before any step that calls getChartInfo, because that helper reads the
        // type back from the canvas. convertLegend, convertMarkerShapeAndSize, convertFrame,
        // convertMisc, convertStock and convertBubble all depend on it.
        convertChartType();
        if(log.isInfoEnabled()) {
            log.info("convert2DHalfMode()");
        }
        convert2DHalfMode();
        if(log.isInfoEnabled()) {
            log.info("convertLegend()");
        }
        convertLegend();
        if(log.isInfoEnabled()) {
            log.info("convertBackground()");
        }
        convertBackground();
        if(log.isInfoEnabled()) {
            log.info("convertRisers()");
        }
        convertRisers();
        if(log.isInfoEnabled()) {
            log.info("convertSeriesGroupMisc()");
        }
        convertSeriesGroupMisc();
        if(log.isInfoEnabled()) {
            log.info("convertDataText()");
        }
        convertDataText();
        if(log.isInfoEnabled()) {
            log.info("convertAxis()");
        }
        // Throws for numeric axes, which ends the conversion here, so none of the later steps run.
        convertAxis();
        if(log.isInfoEnabled()) {
            log.info("convertMarkerShapeAndSize()");
        }
        convertMarkerShapeAndSize();
        if(log.isInfoEnabled()) {
            log.info("convert2DScaling()");
        }
        convert2DScaling();
        if(log.isInfoEnabled()) {
            log.info("convert2DGridlines()");
        }
        convert2DGridlines();
        if(log.isInfoEnabled()) {
            log.info("convertFrame()");
        }
        convertFrame();
        if(log.isInfoEnabled()) {
            log.info("convertAnnotations()");
        }
        convertAnnotations();
        if(log.isInfoEnabled()) {
            log.info("convertCurveFit()");
        }
        convertCurveFit();
        if(log.isInfoEnabled()) {
            log.info("convertMisc()");
        }
        // Sets title bounds and step counts. For 3D charts, convert3DChart runs later and replaces
        // the Y, Z and X title bounds and both step counts.
        convertMisc();
        if(log.isInfoEnabled()) {
            log.info("convertBar()");
        }
        convertBar();
        if(log.isInfoEnabled()) {
            log.info("convertPie()");
        }
        convertPie();
        if(log.isInfoEnabled()) {
            log.info("convertStock()");
        }
        convertStock();
        if(log.isInfoEnabled()) {
            log.info("convertScatter()");
        }
        convertScatter();
        if(log.isInfoEnabled()) {
            log.info("convert3DChart()");
        }
        // Runs after convertAxis and convertMisc, so for 3D charts its setShowAxes and step
        // settings are the final values.
        convert3DChart();
        if(log.isInfoEnabled()) {
            log.info("convertBubble()");
        }
        convertBubble();
        if(log.isInfoEnabled()) {
            log.info("convertSFX()");
        }
        // Runs last, so the patterns, gradients and image fills set here come after the plain
        // colours that earlier steps put on the same properties.
        convertSFX();
        if(log.isInfoEnabled()) {
            log.info("FINISHED TIFF CONVERSION");
        }
    }

    /**
     * Area 3 feeds the frame, pie frame, left wall and floor. Area 2 feeds the legend area and
     * area 1 the background. Each entry of areaItems then feeds the series with the same index.
     */
    private void convertSFX()
    {
        ChartModel model = graph.chartModel;

        convertAreaItems(chart.getFrame(), model.getArea(3));
        convertAreaItems(chart.getPieFrame(), model.getArea(3));
        convertAreaItems(chart.getLeftWall(), model.getArea(3));
        convertAreaItems(chart.getFloor(), model.getArea(3));
        convertAreaItems(chart.getLegendArea(), model.getArea(2));
        convertAreaItems(chart.getBackground(), model.getArea(1));
        // The series index follows the areaItems position, so entry 0 styles series 0, entry 1
        // styles series 1, and so on.
        for(int i = 0; i < graph.chartModel.areaItems.size(); i++)
        {
            AreaInstRec area = (AreaInstRec)graph.chartModel.areaItems.item(i);
            convertAreaItems(chart.getSeries(i), area);
        }
    }

    /**
     * Applies the area's hatch pattern first, then walks its effect list in order. A later
     * gradient or image entry can therefore set a new fill type on the same property.
     */
    private void convertAreaItems(PropertyId parent, AreaInstRec area)
    {
        convertAreaPattern(parent, area);

        ChartOptions fill = area.fill;
        // Without effects, only the pattern, if any, is applied.
        if(!fill.hasEffects)
            return;
        SeriesEntry[] values = fill.effects.entries;
        for(int i = 0; i < fill.effects.count; i++)
        {
            Object effect = values[i].item;
            // Empty slots in the effect array are skipped. Only the first count entries are read,
            // whatever the array length.
            if(effect == null)
                continue;
            // An entry is tested against both types separately. A RangeInfo becomes a gradient and
            // a LabelInfo becomes an image fill.
            if(effect instanceof RangeInfo)
                convertGradient(parent, (RangeInfo)effect);
            if(effect instanceof LabelInfo)
                convertImageFill(parent, (LabelInfo)effect);
        }

    }

    /**
     * Does nothing unless the model's imageMap has an image under the label's key. Otherwise the
     * fill type, image, mode and style are all set together.
     */
    private void convertImageFill(PropertyId pe, LabelInfo image)
    {
        if(graph.imageMap.containsKey(image.item))
        {
            chart.setFillType(pe, 3);
            chart.setImage(pe, image.item, (BufferedImage)graph.imageMap.get(image.item));
            // The label's height value is passed through newDirection and used as the fill mode.
            chart.setFillMode(pe, newDirection(image.height));
            chart.setFillStyle(pe, toFillStyle(image.kind));
        }
    }

    /**
     * Swaps codes 1 and 2 and passes every other value through. For example, 1 becomes 2, 2
     * becomes 1, and 0 stays 0.
     */
    private int newDirection(int direction)
    {
        if(direction == 1)
            direction = 2;
        else
        if(direction == 2)
            direction = 1;
        return direction;
    }

    /**
     * Kinds 4 and above give fill style 1. Kinds 0 to 3, and negative kinds, give 0.
     */
    private int toFillStyle(int type)
    {
        if(type > 3)
            return 1;
        else
            return 0;
    }

    /**
     * Turns a gradient range into a canvas gradient. The angle is snapped first, the number of
     * stops, their positions and their colours are worked out from the snapped angle, and then
     * each stop is written with the same colour for fill and border.
     */
    private void convertGradient(PropertyId area, RangeInfo range)
    {
        // snap the gradient angle to the nearest multiple of 45 degrees
        int angle = (int)Math.round(range.angle / 45.0) * 45;
        // For 100 degrees, 100/45 rounds to 2, giving 90. For 340, 340/45 = 7.56 rounds to 8,
        // giving 360, which the helpers below group with 0 and 180.
        int kind = gradientStyle(range, angle);
        // The count is always 2 or 3, so the ratio and colour arrays built next have the length
        // the loop below reads.
        int count = gradientStopCount(range, angle);
        double ratios[] = gradientStops(range, angle, count);
        Color colors[] = gradientColors(range, angle, count);
        chart.setFillType(area, 2);
        chart.setGradientStyle(area, kind);
        chart.setGradientStopCount(area, count);
        // Stops are written by index, and each stop's border colour is set to its fill colour.
        for(int i = 0; i < count; i++)
        {
            chart.setGradientStop(area, ratios[i], i);
            chart.setGradientColor(area, colors[i], i);
            chart.setGradientBorderColor(area, colors[i], i);
        }
    }

    /**
     * Needs count of at least 2, because the first two slots are filled before count is checked.
     * gradientStopCount never returns less than 2.
     */
    private Color[] gradientColors(RangeInfo range, int angle, int count)
    {
        Color colors[] = new Color[count];
        Color high = colorOf(range.endColor);
        Color low = colorOf(range.startColor);
        // The default order runs from the start colour to the end colour.
        colors[0] = low;
        colors[1] = high;
        // With three stops the colours are always start, end, start, whatever the kind or angle.
        if(count == 3)
        {
            colors[2] = low;
            return colors;
        }
        // Kinds 9 and 10 always reverse the two-stop order. Other kinds except 14 keep the
        // default.
        switch(range.kind)
        {
        case 9:
            colors[1] = low;
            colors[0] = high;
            break;

        case 10:
            colors[1] = low;
            colors[0] = high;
            break;

        // For kind 14 the order is reversed only in the angle cases below where the offsets sit at
        // an edge. For example, at 45 degrees with axis 0 and bottom 100, axis minus bottom is
        // -100, so the colours are swapped.
        case 14:
            switch(angle)
            {
            default:
                break;

            case 225:
            case 45:
                if(range.axis - range.bottom == -100)
                {
                    colors[1] = low;
                    colors[0] = high;
                }
                break;

            case 315:
            case 135:
                if(range.axis == 0 && range.bottom == 0)
                {
                    colors[1] = low;
                    colors[0] = high;
                }
                break;

            case 270:
            case 90:
                if(range.bottom == 0)
                {
                    colors[1] = low;
                    colors[0] = high;
                }
                break;

            case 360:
            case 180:
            case 0:
                if(range.axis == 0)
                {
                    colors[1] = low;
                    colors[0] = high;
                }
                break;
            }
            break;
        }
        return colors;
    }

    /**
     * Positions run from 0.0 to 1.0. With three stops the middle position comes from the range's
     * axis and bottom percentages, chosen by the snapped angle.
     */
    private double[] gradientStops(RangeInfo ranges, int angle, int count)
    {
        double ratios[] = new double[count];
        switch(ranges.kind)
        {
        case 9:
        case 10:
        case 14:
            ratios[0] = 0.0D;
            if(count == 2)
            {
                ratios[1] = 1.0D;
            } else
            {
                ratios[2] = 1.0D;
                switch(angle)
                {
                default:
                    break;

                case 225:
                case 45:
                    // For example, axis 30 and bottom 10 give (50 + 20/2) / 100 = 0.6.
                    ratios[1] = (50D + ((double)ranges.axis - (double)ranges.bottom) / 2D) / 100D;
                    break;

                case 315:
                case 135:
                    // For example, axis 40 and bottom 20 give (40 + 20) / 2 / 100 = 0.3.
                    ratios[1] = ((double)ranges.axis + (double)ranges.bottom) / 2D / 100D;
                    break;

                case 270:
                case 90:
                    // Vertical angles use only bottom, so bottom 25 gives 0.25.
                    ratios[1] = (double)ranges.bottom / 100D;
                    break;

                case 360:
                case 180:
                case 0:
                    // Horizontal angles use only axis, so axis 75 gives 0.75.
                    ratios[1] = (double)ranges.axis / 100D;
                    break;
                }
            }
            break;
        }
        return ratios;
    }

    /**
     * Starts from two stops. Only kind 14 can add a third, when the offset for the snapped angle
     * lies inside the band rather than at an edge.
     */
    private int gradientStopCount(RangeInfo range, int angle)
    {
        int count = 2;
        switch(range.kind)
        {
        case 14:
            switch(angle)
            {
            default:
                break;

            case 225:
            case 45:
                // For example, axis 70 and bottom 30 differ by 40, not 100, so a third stop is
                // added.
                if(Math.abs(range.axis - range.bottom) != 100)
                    count++;
                break;

            case 315:
            case 135:
                // Any nonzero axis or bottom adds the third stop, so only axis 0 with bottom 0
                // keeps two stops.
                if(range.axis != 0 || range.bottom != 0 || range.axis == 100 && range.bottom == 100)
                    count++;
                break;

            case 270:
            case 90:
                // Bottom 50 gives three stops, while bottom 0 or 100 keeps two. The horizontal
                // case below tests axis the same way.
                if(range.bottom > 0 && range.bottom < 100)
                    count++;
                break;

            case 360:
            case 180:
            case 0:
                if(range.axis > 0 && range.axis < 100)
                    count++;
                break;
            }
            break;
        }
        return count;
    }

    /**
     * Picks the canvas gradient style. Kind 10 always maps to 14 and kind 14 maps by snapped
     * angle. Kind 9 maps by which corner the axis and bottom percentages point to. Any other kind,
     * or a kind-14 angle not listed, stays at 1.
     */
    private int gradientStyle(RangeInfo range, int angle)
    {
        int slice = 1;
        switch(range.kind)
        {
        case 10:
            slice = 14;
            break;

        case 14:
            switch(angle)
            {
            case 45:
            case 225:
                slice = 5;
                break;

            case 90:
            case 270:
                slice = 3;
                break;

            case 135:
            case 315:
                slice = 7;
                break;

            case 0:
            case 180:
            case 360:
                slice = 1;
                break;
            }
            break;

        case 9:
            // For example, axis 10 and bottom 80 give 12, and axis 90 and bottom 90 give 13. Mid
            // values such as 50 and 50 fall through to 10.
            if(range.axis <= 25 && range.bottom <= 25)
                slice = 10;
            else
            if(range.axis <= 25 && range.bottom >= 75)
                slice = 12;
            else
            if(range.axis >= 75 && range.bottom <= 25)
                slice = 11;
            else
            if(range.axis >= 75 && range.bottom >= 75)
                slice = 13;
            else
                slice = 10;
            break;
        }
        return slice;
    }

    /**
     * When neither axis is numeric, converts the X, Y, Z and W axes and then sets tick labels from
     * each axis mask. Any numeric axis ends the conversion with a ChartException.
     */
    private void convertAxis() throws ChartException {
        if(!graph.axisSettings.numericX && !graph.axisSettings.numericY) {
            convertXAxis();
            convertYAxis();
            convertZAxis();
            convertWAxis();
            convertAxisExtras();
            boolean primary = true;
            boolean secondary = false;
            // For each axis the enable flag uses the primary test (mask 1 or 3) and setTickLabels
            // uses the secondary test (mask 2 or 3). So mask 3 sets both to true and mask 1 sets
            // only the enable flag.
            chart.enableTickLabels(chart.getPrimaryAxis(), isAxisMatch(graph.chartModel.xSettings.axisMask, primary));
            chart.setTickLabels(chart.getPrimaryAxis(), isAxisMatch(graph.chartModel.xSettings.axisMask, secondary));
            chart.enableTickLabels(chart.getSecondaryAxis(), isAxisMatch(graph.chartModel.ySettings.axisMask, primary));
            chart.setTickLabels(chart.getSecondaryAxis(), isAxisMatch(graph.chartModel.ySettings.axisMask, secondary));
            chart.enableTickLabels(chart.getTertiaryAxis(), isAxisMatch(graph.chartModel.wSettings.axisMask, primary));
            chart.setTickLabels(chart.getTertiaryAxis(), isAxisMatch(graph.chartModel.wSettings.axisMask, secondary));
            return;
        }
        log.info("Numeric Axis Not Supported");
        throw new ChartException("Numeric Axis Not Supported");
    }

    /**
     * The X/Y formula is set for every chart, not only scatter charts.
     */
    private void convertScatter() {
        chart.setFormula("([X], [Y])");
    }

    /**
     * Creates one canvas annotation per model annotation. Each gets bounds, type, style, border
     * and fill, and then the geometry its type needs.
     */
    private void convertAnnotations() {
        int count = graph.anodeInfos.size();
        // The count is set before getAnnotation(i) is called for each index in the loop.
        chart.setAnnotationCount(count);
        for(int i = 0; i < count; i++) {
            PropertyId anno = chart.getAnnotation(i);
            AnodeInfoRec anno_info = (AnodeInfoRec)graph.anodeInfos.get(i);
            // The scaled bounds are also used as the centre for arc angles below.
            Rectangle r = toRectangle(anno_info.bounds);
            chart.setBounds(anno, r);
            chart.setAnnotationType(anno, anno_info.type);
            chart.setAnnotationStyle(anno, anno_info.style);
            chart.setLineWidth(anno, toLayoutUnits(anno_info.border.width));
            chart.setBorderColor(anno, colorOf(anno_info.border.color));
            chart.setColor(anno, colorOf(anno_info.area.fill));
            // A fill or border colour style of 9999 is treated as transparent or hidden. The
            // colour is set first in either case.
            chart.setTransparent(anno, anno_info.area.fill.style == 9999);
            chart.setBorderHidden(anno, anno_info.border.color.style == 9999);
            // Types not listed keep only the common properties set above.
            switch(anno_info.type) {
                case 0:
                    // scalePoint changes the model's points in place, so converting the same model
                    // twice would scale them twice.
                    chart.addPoint(anno, scalePoint(anno_info.textBox.anchor));
                    chart.addPoint(anno, scalePoint(anno_info.textBox.position));
                    chart.setAnnotationAlignment(anno, anno_info.textBox.alignment);
                    break;
                case 3:
                    // Type 3 is retyped to 18 and then falls through to the point-list handling
                    // that type 18 uses.
                    chart.setAnnotationType(anno, 18);
                case 18:
                    for(int j=0; j < anno_info.points.count; j++)
                    {
                        chart.addPoint(anno, scalePoint(anno_info.points.data[j]));
                    }
                    break;
                case 5:
                    chart.addPoint(anno, scalePoint(anno_info.line.start));
                    chart.addPoint(anno, scalePoint(anno_info.line.end));
                    break;
                case 6:
                    // The points are scaled and copied into an AWT polygon that is set as one
                    // shape, instead of being added one by one.
                    Polygon g = new Polygon();
                    for(int j=0; j<anno_info.points.count; j++)
                    {
                        Point p = scalePoint(anno_info.points.data[j]);
                        g.addPoint(p.x, p.y);
                    }
                    chart.setPolygon(anno, g);
                    break;

                case 9:
                    convertLabel(anno_info.label, anno);
                    chart.setAnnotationText(anno, anno_info.textData.text);
                    break;

                // The start angle is absolute around the bounds centre. The end is stored as a
                // sweep from the start, in [0, 2π).
                case 17:
                    double from;
                    double to;

                    from = polarAngle(scalePoint(anno_info.arc.start), r);
                    to = relativeAngle(from,
                                   scalePoint(anno_info.arc.end), r);
                    // Radians are converted to degrees and truncated, so 1.0 rad becomes 57.
                    chart.addAngle(anno, new Integer ((int) Math.toDegrees(from)));
                    chart.addAngle(anno, new Integer ((int) Math.toDegrees(to)));
                    break;
            }
        }
    }

    /**
     * Gives the angle of pos around the rectangle's centre, measured from period and wrapped into
     * [0, 2π). For example, start 5.0 and end 1.0 give 1.0 + 6.283 - 5.0 = 2.283.
     */
    private double relativeAngle(double period, Point pos, Rectangle plotGraphArea)
    {
        // The offsets from the centre are truncated to int before atan2Positive is applied.
        double angle = AngleMath.atan2Positive(
                           (int)(pos.x - plotGraphArea.getCenterX()),
                           (int)(pos.y - plotGraphArea.getCenterY()));
        if(angle < period)
            angle += 6.283185307179586;
        return angle - period;
    }

    /**
     * Gives the angle of pos around the centre of r, using the same truncated offsets as
     * relativeAngle.
     */
    private double polarAngle(Point pos, Rectangle r)
    {
        return AngleMath.atan2Positive((int)(pos.x - r.getCenterX()),
                                       (int)(pos.y - r.getCenterY()));
    }

    /**
     * Uses the same divide-by-150 rule as toChartUnits, so 300 becomes 2.
     */
    private int toLayoutUnits(int chartLayoutUnits)
    {
        return toChartUnits(chartLayoutUnits);
    }

    /**
     * Scales the given point in place and returns the same object. The compound assignments
     * truncate, so (100, 50) becomes (97, 48).
     */
    private Point scalePoint(Point p)
    {
        p.x *= POINT_SCALE;
        p.y *= POINT_SCALE;
        return p;
    }

    /**
     * Sets a curve-fit type for each series from its fit flags. They are checked in a fixed order
     * and each later match replaces the type. The fit colour is set only when some fit was chosen.
     */
    private void convertCurveFit()
    {
        int count = graph.chartData.seriesTable.size();
        for(int series = 0; series < count; series++) {
            SerDepDataClass sddc = (SerDepDataClass)graph.chartData.seriesTable.item(series);
            int kind = 0;
            // Flags are checked in the order linear, log, exponential, power, polynomial, then
            // fitFlags, so with several set the last match decides the final type.
            if ( sddc.linearFit ) {
                kind = 1;
                chart.setCurveFitType(series, kind, kind);
            }

            if( sddc.logFit ) {
                kind = 5;
            }
            // This call applies whatever kind is current. A series with no flags set so far
            // therefore gets type 0.
            chart.setCurveFitType(series, kind, kind);
            if ( sddc.expFit ) {
                kind = 8;
                chart.setCurveFitType(series, kind, kind);
            }
            if ( sddc.powerFit ) {
                kind = 11;
                chart.setCurveFitType(series, kind, kind);
            }
            if ( sddc.polyFit ) {
                // The polynomial order is set before the type switches to polynomial.
                chart.setCurveFitOrder(series, sddc.polyOrder);

                kind = 3;
                chart.setCurveFitType(series, kind, kind);
            }

            // The switch compares the whole value, so only a single set bit matches. For example,
            // fitFlags 3 matches no case and leaves the kind as it was.
            switch (sddc.fitFlags ) {
            case 1:
                kind = 2;
                chart.setCurveFitType(series, kind, kind);
                break;

            case 2:
                kind = 6;
                chart.setCurveFitType(series, kind, kind);
                break;

            case 4:
                kind = 7;
                chart.setCurveFitType(series, kind, kind);
                break;

            case 8:
                kind = 10;
                chart.setCurveFitType(series, kind, kind);
                break;

            case 16:
                kind = 4;
                chart.setCurveFitType(series, kind, kind);
                break;

            case 32:
                kind = 9;
                chart.setCurveFitType(series, kind, kind);
                break;

            default:
                break;
            }


            if(kind != 0) {
                // setCurveFitColor takes no series index. It is called once for each series that
                // ends up with a nonzero kind.
                chart.setCurveFitColor(sddc.fitColor);
            }
        }
    }

    /**
     * Does nothing for non-3D canvases. Otherwise it sets gridlines, axis labels and titles,
     * replaces title bounds and step counts from earlier steps, and sets the view transform and
     * camera values, each scaled through adjustAxisValue.
     */
    private void convert3DChart()
    {
        if(!chart.is3D())
            return;
        ChartModel model = graph.chartModel;
        int bits[][] = model.gridFlags;
        // gridFlags is indexed [axis][other axis], so for example bits[1][0] switches on the Y–X
        // grid.
        chart.setGridYX(bits[1][0] != 0);
        chart.setGridYZ(bits[1][2] != 0);
        chart.setGridXY(bits[0][1] != 0);
        chart.setGridXZ(bits[0][2] != 0);
        chart.setGridZX(bits[2][0] != 0);
        chart.setGridZY(bits[2][1] != 0);
        chart.setXAxisLabels(model.axisLabelFlags[0] == 1);
        chart.setYAxisLabels(model.axisLabelFlags[1] == 1);
        chart.setZAxisLabels(model.axisLabelFlags[2] == 1);
        // Walls and floor are always hidden for 3D charts. convertSFX still styles the left wall
        // and floor afterwards.
        chart.setShowLeftWall(false);
        chart.setShowRightWall(false);
        chart.setShowFloor(false);
        // Model title slots are matched to canvas targets by fixed indices, and the same label
        // slot can style both an axis and a title.
        convertLabel(model.axisTitles[1].label, chart.getTertiaryAxis());
        convertLabel(model.axisTitles[0].label, chart.getDepthAxis());
        convertLabel(model.axisTitles[2].label, chart.getSecondaryAxis());
        convertLabel(model.axisTitles[5].label, chart.getXTitle());
        convertLabel(model.axisTitles[4].label, chart.getY2Title());
        convertLabel(model.axisTitles[6].label, chart.getYTitle());
        convertLabel(model.axisTitles[7].label, chart.getZTitle());
        // These 3D rectangles replace the title bounds that convertMisc set earlier.
        chart.setBounds(chart.getYTitle(), toRectangle(model.yTitleRect3D));
        chart.setBounds(chart.getZTitle(), toRectangle(model.zTitleRect3D));
        chart.setBounds(chart.getXTitle(), toRectangle(model.xTitleRect3D));
        chart.setBounds(chart.getY2Title(), toRectangle(model.y2TitleRect3D));
        boolean dual = model.axisTitles[3].visible;
        boolean e = model.axisTitles[2].visible;
        boolean f = model.axisTitles[0].visible;
        boolean g = model.axisTitles[1].visible;
        // Visible title slot 2 alone gives label mode 0, slot 3 alone gives 1, and both give 2.
        // With neither visible, the label mode is left alone and Y minor ticks are switched off.
        if(e & !dual)
            chart.setYLabelMode(0);
        else
        if(!e & dual)
            chart.setYLabelMode(1);
        else
        if(e & dual)
            chart.setYLabelMode(2);
        else
            chart.setYMinorTicks(false);
        chart.setWMinorTicks(g);
        // Replaces the setShowAxes(true) made in convertAxisExtras.
        chart.setShowAxes(f);
        // Depth settings drive the X step count and X settings drive the Y step count. Each is
        // stored minus one, so 5 becomes 4. These replace the step counts from convertMisc.
        int x_info = graph.chartModel.depthSettings.stepCount;
        int y_info = graph.chartModel.xSettings.stepCount;
        if(x_info > 0)
        {
            chart.setXStepMode(2);
            chart.setXStepStart(0);
            chart.setXStepCount(x_info - 1);
        }
        if(y_info > 0)
        {
            chart.setYStepMode(2);
            chart.setYStepStart(0);
            chart.setYStepCount(y_info - 1);
        }
        // Chart type 12 always has data text hidden, whatever convertDataText set.
        if ( chart.getChartType() == 12 ) {
            chart.setShowDataText(false);
        }
        // The upper-left 3×3 block is passed in transposed order (t[j][i]), and the translation is
        // read from row 3 of the same matrix.
        double t[][] = model.transform.matrix;
        AffineTransform3D transform = new AffineTransform3D(
                   t[0][0], t[1][0], t[2][0],
                   t[0][1], t[1][1], t[2][1],
                   t[0][2], t[1][2], t[2][2]);
        double rotationX = model.rotation.x;
        double rotationY = model.rotation.y;
        double rotationZ = model.rotation.z;
        double cameraDistance = model.cameraDistance;
        double cameraFocus = model.cameraFocus;
        double moveX = t[3][0];
        double moveY = t[3][1];
        double moveZ = t[3][2];
        double sizeX = model.size.x;
        double sizeY = model.size.y;
        double sizeZ = model.size.z;
        double panX = model.pan.x;
        double panY = model.pan.y;
        double panZ = model.pan.z;
        chart.setBatchUpdate(true);
        chart.setTransform(transform);
        // Wall, floor and riser thickness are fixed constants, put through the same scale as the
        // other 3D values.
        chart.setWallThickness(adjustAxisValue(0.0D, 7));
        chart.setFloorThickness(adjustAxisValue(1.0D, 7));
        chart.setRiserThickness(adjustAxisValue(0.5D, 7));
        // Each kind of value has its own scale code. Move uses 3, size 1, X/Y rotation 4, Z
        // rotation 5, camera 6 and pan 2.
        chart.setMoveX(adjustAxisValue(moveX, 3));
        chart.setMoveY(adjustAxisValue(moveY, 3));
        chart.setMoveZ(adjustAxisValue(moveZ, 3));
        chart.setSizeX(adjustAxisValue(sizeX, 1));
        chart.setSizeY(adjustAxisValue(sizeY, 1));
        chart.setSizeZ(adjustAxisValue(sizeZ, 1));
        chart.setRotationX(adjustAxisValue(rotationX, 4));
        chart.setRotationY(adjustAxisValue(rotationY, 4));
        chart.setRotationZ(adjustAxisValue(rotationZ, 5));
        chart.setCameraDistance(adjustAxisValue(cameraDistance, 6));
        chart.setCameraFocus(adjustAxisValue(cameraFocus, 6));
        chart.setPanX(adjustAxisValue(panX, 2));
        chart.setPanY(adjustAxisValue(panY, 2));
        chart.setPanZ(adjustAxisValue(panZ, 2));
    }

    private int clampToPercent(double i)
    {
        double limit = 6000D;
        if(i > limit)
            i = limit;
        if(i < -limit)
            i = -limit;
        i += limit;
        i /= 2D * limit;
        i *= 100D;
        i = 100D - i;
        return (int)i;
    }

    /**
     * Collects every number format into one callback and hands it to the canvas. Must run after
     * convertChartType, because currencyFormat and the stock test read the type through
     * getChartInfo.
     */
    private void convertNumberFormats() {
        ChartData data = graph.chartData;
        ChartModel model = graph.chartModel;
        TTFNumberFormatCallback callback = new TTFNumberFormatCallback();
        // initFormat and currencyFormat change the model's NumberFormatInfo objects in place
        // before they are registered.
        callback.setAdvFormat(initFormat(data.xScale.labelFormat, data.xScale.formatCode), 7, 0);
        callback.setAdvFormat(initFormat(data.xScale.dataFormat, data.xScale.formatCode), 7, 3);
        callback.setAdvFormat(initFormat(data.yScale.labelFormat, data.yScale.formatCode), 0, 0);
        // The same yScale.dataFormat object is passed again later. If currencyFormat has set its
        // formatType to 6, the later initFormat calls leave it unchanged.
        callback.setAdvFormat(currencyFormat(data.yScale.dataFormat, data.yScale.formatCode), 0, 3);
        callback.setAdvFormat(initFormat(data.zScale.labelFormat, data.zScale.formatCode), 1, 0);
        callback.setAdvFormat(initFormat(data.zScale.dataFormat, data.zScale.formatCode), 1, 3);
        callback.setAdvFormat(currencyFormat(data.valueFormat, data.formatCode), -1, 2);
        callback.setAdvFormat(initFormat(data.yScale.dataFormat, data.yScale.formatCode), -1, 1);
        // Stock charts register the Y data format in this slot. Other charts use the general label
        // format.
        if(getChartInfo().isStock()) {
            callback.setAdvFormat(initFormat(data.yScale.dataFormat, data.yScale.formatCode), -1, 3);
        }else {
            callback.setAdvFormat(initFormat(data.labelFormat, data.formatCode), -1, 3);
        }
        callback.setAdvFormat(initFormat(data.zScale.dataFormat, data.zScale.formatCode), 8, 0);
        chart.setNumberFormats(callback);
    }

	/**
	 * For currency chart types with an unset format (type 0), installs a dollar format with no
	 * decimals. Otherwise it falls back to initFormat. The same object is returned either way.
	 */
	private NumberFormatInfo currencyFormat(NumberFormatInfo info, int format)
	{
		if(getChartInfo().isCurrency() && info.formatType == 0 ) {
			info.formatType = 6;
			info.decimals = 0;
			info.negativeStyle = 0;
			// The symbol is written as '$' followed by a NUL terminator, as charArrayToString
			// expects.
			info.symbol[0] = '$';
			info.symbol[1] = '\0';
			info.style = 3;
		} else {
			initFormat(info, format);
		}
		return info;
	}

    /**
     * Only formats of type 0 get the category code and the chart's precision. Any other type is
     * returned untouched.
     */
    private NumberFormatInfo initFormat(NumberFormatInfo info, int format)
    {
        if(info.formatType == 0)
        {
            info.category = format;
            info.precision = getChartInfo().getPrecision();
        }
        return info;
    }

    /**
     * With primary true, masks 1 and 3 match. With primary false, masks 2 and 3 match. Mask 0 and
     * any other value give false in both cases.
     */
    private boolean isAxisMatch(int info, boolean primary)
    {
        int PRIMARY_AXIS = 0;
        int SECONDARY_AXIS = 1;
        int BACK_AXIS = 2;
        int BOTH_AXIS = 3;
        if(primary)
            return info == SECONDARY_AXIS | info == BOTH_AXIS;
        else
            return info == BACK_AXIS | info == BOTH_AXIS;
    }

    /**
     * Mode 1 copies the angle and depth when the angle is within range. Any other mode sets depth
     * 0.
     */
    private void convert2DHalfMode() {
        BarLayout layout = graph.chartModel.halfMode;
        if(layout.mode == 1) {
            int angle = layout.angle;
            // The bounds are inclusive, so 0 and 180 are accepted. An angle outside them leaves
            // both angle and depth unchanged.
            boolean valid = angle >= 0 & angle <= 180;
            if(valid) {
                chart.setHalfModeAngle(angle);
                chart.setHalfModeDepth(toDegreeSteps(layout.depth));
            }
        } else {
            chart.setHalfModeDepth(0);
        }
    }

    /**
     * Integer division by 5, so depth 47 becomes 9.
     */
    private int toDegreeSteps(int depth)
    {
        return depth / 5;
    }

    /**
     * Sets gridline counts for X, Y and Z, with widths for Y and Z from fixed border slots, and
     * then W grid counts and width.
     */
    private void convert2DGridlines()
    {
        ChartModel model = graph.chartModel;
        ChartData data = graph.chartData;
        AxisSettings maj_x = model.xSettings;
        AxisSettings maj_y = model.ySettings;
        AxisSettings maj_z = model.zSettings;
        AxisSettings maj_w = model.wSettings;
        AxisScale x_scale = data.xScale;
        AxisScale y_scale = data.yScale;
        AxisScale z_scale = data.zScale;
        double gridXStart = 0.0D;
        double scaleXMajor = 0.0D;
        gridXStart = computeTickStart(maj_x);
        scaleXMajor = computeTickSpacing(maj_x, gridXStart);
        // Counts are stored minus one, and a count of 0 leaves that grid untouched.
        applyTickCount(chart.getGridX(), maj_x.major.count, gridXStart);
        applyTickCount(chart.getGridXMinor(), maj_x.minor.count, scaleXMajor);
        double gridYStart = 0.0D;
        double scaleYMajor = 0.0D;
        gridYStart = computeTickStart(maj_y);
        scaleYMajor = computeTickSpacing(maj_y, gridYStart);
        applyTickCount(chart.getGridY(), maj_y.major.count, gridYStart);
        applyTickCount(chart.getGridYMinor(), maj_y.minor.count, scaleYMajor);
        int styles = 0;
        // Border slots 6 and 5 give the Y minor and major widths, and slots 28 and 26 give the Z
        // widths, each through toChartUnits.
        styles = toChartUnits(model.borders[6].width);
        chart.setLineWidth(chart.getGridYMinor(), styles);
        styles = toChartUnits(model.borders[5].width);
        chart.setLineWidth(chart.getGridY(), styles);
        double gridZStart = 0.0D;
        double scaleZMajor = 0.0D;
        gridZStart = computeTickStart(maj_z);
        scaleZMajor = computeTickSpacing(maj_z, gridZStart);
        applyTickCount(chart.getGridZ(), maj_z.major.count, gridZStart);
        applyTickCount(chart.getGridZMinor(), maj_z.minor.count, scaleZMajor);
        styles = toChartUnits(model.borders[28].width);
        chart.setLineWidth(chart.getGridZMinor(), styles);
        styles = toChartUnits(model.borders[26].width);
        chart.setLineWidth(chart.getGridZ(), styles);
        if(maj_w.major.count != 0)
            chart.setGridWCount(maj_w.major.count - 1);
        if(maj_w.minor.count != 0)
        {
            chart.setGridWMinorCount(maj_w.minor.count - 1);
            // Width is applied only when flag bit 8 is set, and it is raised to at least 1.
            if((maj_w.flags & 8) == 8) {
                if(maj_w.gridWidth < 1) {
                    chart.setGridWWidth(1);
                } else {
                    chart.setGridWWidth(maj_w.gridWidth);
                }
            }
        }
    }

    private double computeTickSpacing(AxisSettings axis, double gridXStart)
    {
        return 0.0D;
    }

    private double computeTickStart(AxisSettings axis)
    {
        return 0.0D;
    }

    /**
     * A count of 0 leaves the property's count and visibility untouched. Otherwise the canvas gets
     * one less, so 5 becomes 4, and the grid is made visible.
     */
    private void applyTickCount(PropertyId property, int value, double s)
    {
        if(value != 0) {
            chart.setGridCount(property, value - 1);
            chart.setGridVisible(property, true);
        }
    }

    /**
     * Copies scale modes and range limits for X, Y and Z, putting each min/max pair in order
     * first. The range-mode code decides which ends are fixed and which are automatic.
     */
    private void convert2DScaling()
    {
        ChartData data = graph.chartData;
        AxisScale x = data.xScale;
        AxisScale y = data.yScale;
        AxisScale z = data.zScale;
        double xmin = x.min;
        double xmax = x.max;
        double ymin = y.min;
        double ymax = y.max;
        double zmin = z.min;
        double zmax = z.max;
        int x_flag = x.rangeMode;
        int y_flag = y.rangeMode;
        int z_flag = z.rangeMode;
        // A reversed pair such as min 100 and max 0 is swapped to 0..100 before use.
        if(xmin > xmax)
        {
            xmin = x.max;
            xmax = x.min;
        }
        if(ymin > ymax)
        {
            ymin = y.max;
            ymax = y.min;
        }
        if(zmin > zmax)
        {
            zmin = z.max;
            zmax = z.min;
        }
        chart.setXScaleMode(x.scaleMode);
        chart.setYScaleMode(y.scaleMode);
        // X uses codes 2, 3 and 4 for both fixed, min fixed and max fixed, and 0 for fully
        // automatic. Any other code leaves the auto flags as they were.
        switch(x_flag)
        {
        case 2:
            chart.setAutoMinX(false);
            chart.setAutoMaxX(false);
            chart.setMinX(xmin);
            chart.setMaxX(xmax);
            break;

        case 3:
            chart.setAutoMinX(false);
            chart.setMinX(xmin);
            chart.setAutoMaxX(true);
            break;

        case 4:
            chart.setAutoMinX(true);
            chart.setAutoMaxX(false);
            chart.setMaxX(xmax);
            break;

        case 0:
            chart.setAutoMinX(true);
            chart.setAutoMaxX(true);
            break;
        }
        // Y and Z use codes 1, 2 and 3 for both fixed, min fixed and max fixed, and 0 for fully
        // automatic.
        switch(y_flag)
        {
        case 1:
            chart.setAutoMinY(false);
            chart.setAutoMaxY(false);
            chart.setMinY(ymin);
            chart.setMaxY(ymax);
            break;

        case 2:
            chart.setAutoMinY(false);
            chart.setMinY(ymin);
            chart.setAutoMaxY(true);
            break;

        case 3:
            chart.setAutoMinY(true);
            chart.setAutoMaxY(false);
            chart.setMaxY(ymax);
            break;

        case 0:
            chart.setAutoMinY(true);
            chart.setAutoMaxY(true);
            break;
        }
        switch(z_flag)
        {
        case 1:
            chart.setAutoMinZ(false);
            chart.setAutoMaxZ(false);
            chart.setMinZ(zmin);
            chart.setMaxZ(zmax);
            break;

        case 2:
            chart.setAutoMinZ(false);
            chart.setMinZ(zmin);
            chart.setAutoMaxZ(true);
            break;

        case 3:
            chart.setAutoMinZ(true);
            chart.setAutoMaxZ(false);
            chart.setMaxZ(zmax);
            break;

        case 0:
            chart.setAutoMinZ(true);
            chart.setAutoMaxZ(true);
            break;
        }
        if(graph.chartModel.autoScale == 1) {
            chart.setAutoScale(true);
        } else {
            chart.setAutoScale(false);
        }
    }

    /**
     * Sets marker sizes per series, then shapes per entry of markerShapes, then overall marker
     * visibility.
     */
    private void convertMarkerShapeAndSize()
    {
        int size = graph.chartData.seriesTable.size();
        for(int i = 0; i < size; i++)
        {
            // Bubble charts give every series the same size from bubbleInfo. Other charts use each
            // series' own size.
            if ( getChartInfo().isBubble() ) {
                chart.setMarkerSize(i, toMarkerSize(graph.chartModel.bubbleInfo.markerSize));
            } else {
                int marker = ((SerDepDataClass)graph.chartData.seriesTable.get(i)).markerSize;
                chart.setMarkerSize(i, toMarkerSize(marker));
            }
        }

        size = graph.chartModel.markerShapes.size();
        for(int i = 0; i < size; i++)
        {
            // The shape list is walked by its own length, so its index i styles series i even if
            // it has more or fewer entries than seriesTable.
            int shape = ((Integer) graph.chartModel.markerShapes.get(i)).intValue();
            chart.setMarkerShape(chart.getSeries(i), toMarkerShape(shape));
        }
        if ( graph.chartModel.markerDisplay.mode == 1 ) {
            chart.setMarkersVisible(true);
        } else {
            chart.setMarkersVisible(false);
        }
    }

    /**
     * Converts model shape codes to canvas codes. For example, 8 becomes 5 and 4 becomes 2. Codes
     * 2, 3, 10 and 37 all become 4, and unlisted codes become 1.
     */
    private int toMarkerShape(int markerShape)
    {
        switch(markerShape)
        {

        case 1:
            return 1;

        case 8:
            return 5;

        case 4:
            return 2;

        case 5:
            return 3;

        case 24:
            return 1;

        case 2:
        case 3:
        case 10:
        case 37:
            return 4;

        case 40:
        case 41:
            return 1;
        }
        return 1;
    }


    /**
     * Integer division by 19, so 95 becomes 5 and anything below 19 becomes 0.
     */
    private int toMarkerSize(int mark_deg)
    {
        return mark_deg / 19;
    }

    /**
     * Switches to manual layout, places the titles, registers number formats, styles every label
     * target, and sets W/aux step counts.
     */
    private void convertMisc()
    {
        if ( graph.chartModel.clipOptions.enabled ) {
            chart.setClipping(true);
        } else {
            chart.setClipping(false);
        }
        chart.setLayoutMode(1);
        // Auto layout is switched off before the explicit bounds below are set.
        chart.setAutoLayout(false);
        // A rectangle is reshaped by adjustRect only when its label style has a nonzero effect
        // code from toLabelFlags.
        Rect titleRect = adjustRect(graph.chartModel.titleRect, toLabelFlags(graph.chartModel.titleStyle.flags) != 0);
        Rect subtitleRect = adjustRect(graph.chartModel.subtitleRect, toLabelFlags(graph.chartModel.subtitleStyle.flags) != 0);
        Rect footnoteRect = adjustRect(graph.chartModel.footnoteRect, toLabelFlags(graph.chartModel.footnoteStyle.flags) != 0);
        Rect yTitleRect = adjustRect(graph.chartModel.yTitleRect, toLabelFlags(graph.chartModel.yTitleStyle.flags) != 0);
        Rect xTitleRect = adjustRect(graph.chartModel.xTitleRect, toLabelFlags(graph.chartModel.xTitleStyle.flags) != 0);
        chart.setBounds(chart.getTitle(), toRectangle(titleRect));
        chart.setBounds(chart.getSubtitle(), toRectangle(subtitleRect));
        chart.setBounds(chart.getFootnote(), toRectangle(footnoteRect));
        chart.setBounds(chart.getYTitle(), toRectangle(yTitleRect));
        chart.setBounds(chart.getXTitle(), toRectangle(xTitleRect));
        // The secondary X title uses the same rectangle as the X title.
        chart.setBounds(chart.getX2Title(), toRectangle(xTitleRect));
        convertNumberFormats();
        // Series labels are styled for each row the canvas reports, all with the same series label
        // style.
        for(int i = 0; i < chart.getRowCount(); i++)
        {
            convertLabel(graph.chartModel.seriesLabelStyle, chart.getSeriesLabel(i));
        }
        convertLabel(graph.chartModel.yLabelStyle, chart.getSecondaryAxis());
        convertLabel(graph.chartModel.yLabelStyle, chart.getValueLabels());
        convertLabel(graph.chartModel.zLabelStyle, chart.getZLabels());
        convertLabel(graph.chartModel.xLabelStyle, chart.getPrimaryAxis());
        convertLabel(graph.chartModel.xLabelStyle, chart.getTertiaryAxis());
        convertLabel(graph.chartModel.xTitleStyle, chart.getX2Title());
        convertLabel(graph.chartModel.yTitleStyle, chart.getYTitle());
        convertLabel(graph.chartModel.zTitleStyle, chart.getZTitle());
        convertLabel(graph.chartModel.xTitleStyle, chart.getXTitle());
        convertLabel(graph.chartModel.titleStyle, chart.getTitle());
        convertLabel(graph.chartModel.footnoteStyle, chart.getFootnote());
        convertLabel(graph.chartModel.subtitleStyle, chart.getSubtitle());
        chart.setTextScale(graph.chartData.textScale);
        // W steps feed the X step count and aux steps the Y step count, each minus one.
        // convert3DChart replaces both for 3D charts.
        int x_info = graph.chartModel.wSettings.stepCount;
        int y_info = graph.chartModel.auxSettings.stepCount;
        if(x_info > 0)
        {
            chart.setXStepMode(2);
            chart.setXStepStart(0);
            chart.setXStepCount(x_info - 1);
        }
        if(y_info > 0)
        {
            chart.setYStepMode(2);
            chart.setYStepStart(0);
            chart.setYStepCount(y_info - 1);
        }
    }

    /**
     * When flag is false the same Rect is returned. Otherwise a new Rect is built from the first
     * corner plus offsets made from half the width and half the height. For example,
     * (0,0)-(100,40) gives half sizes 50 and 20, and so (30,30)-(70,-70).
     */
    private Rect adjustRect(Rect rect, boolean flag)
    {
        if(flag)
        {
            int _x = rect.x1;
            int _y = rect.y1;
            int x = rect.x2;
            int y = rect.y2;
            int xscale = Math.abs(_x - x);
            int yscale = Math.abs(_y - y);
            int halfWidth = xscale / 2;
            int halfHeight = yscale / 2;
            Rect r = new Rect();
            r.x1 = _x + (halfWidth - halfHeight);
            r.y1 = _y + (halfWidth - halfHeight);
            r.x2 = _x + (halfWidth + halfHeight);
            r.y2 = _y - (halfWidth + halfHeight);
            return r;
        } else
        {
            return rect;
        }
    }

    /**
     * Sets pie label visibility, per-slice detachment or offset, label modes, depth, rotation,
     * shading, format, ring and gap, and then the pie frame colour.
     */
    private void convertPie()
    {
        int mode = graph.chartModel.pieInfo.display.mode;
        // Display mode 1 shows both pie labels and value labels. Any other mode hides both.
        if(mode == 1)
            chart.setShowLabel(chart.getPieLabels(), true);
        else
            chart.setShowLabel(chart.getPieLabels(), false);
        if(mode == 1)
            chart.setShowLabel(chart.getValueLabels(), true);
        else
            chart.setShowLabel(chart.getValueLabels(), false);
        int seriesCount = graph.chartData.seriesTable.size();
        for(int i = 0; i < seriesCount; i++)
        {
            SerDepDataClass sddc = (SerDepDataClass)graph.chartData.seriesTable.get(i);
            // A detached slice is only marked detached. Its offset is applied only when it is not
            // detached.
            if(sddc.detached)
                chart.setDetached(chart.getSeries(i), true);
            else
                chart.setSliceOffset(chart.getSeries(i), sddc.slice.offset);
        }
        chart.setVisible(chart.getPieLabels(), graph.chartModel.pieInfo.labelsVisible);
        // The first series' slice flags serve as the default style, so the series table must hold
        // at least one entry.
        short defaultStyle = ((SerDepDataClass)graph.chartData.seriesTable.get(0)).slice.flags;
        int labelStyle = graph.chartModel.pieInfo.labelStyle;
        int valueStyle = graph.chartModel.pieInfo.valueStyle;
        // Bit 2 of the style controls the label mode and bit 1 the value mode. See pieLabelMode.
        chart.setPieLabelMode(pieLabelMode(defaultStyle, labelStyle, 2));
        chart.setPieValueMode(pieLabelMode(defaultStyle, valueStyle, 1));
        if(hasFlag(defaultStyle, 32))
            chart.setPieLabelOrientation(0);
        else
            chart.setPieLabelOrientation(1);
        // Depth is divided by 10 and doubled, then capped at 100. For example, 123 gives 24, and
        // 600 gives 120, which is capped to 100.
        int depth = graph.chartModel.pieInfo.depth / 10 * 2;
        if(depth > 100)
            depth = 100;
        chart.setPieDepth(depth);
        int raw_angle = graph.chartModel.pieInfo.angle;
        int angle = 0;
        // Converts the model angle to canvas rotation. For example, 30 becomes 60, 120 becomes
        // 330, 200 becomes 250, and 300 becomes 150.
        switch(raw_angle)
        {
        case 0:
            angle = 90;
            break;

        case 90:
            angle = 0;
            break;

        case 180:
            angle = 270;
            break;

        case 270:
            angle = 180;
            break;

        default:
            // Values outside 0..359, such as 360 or negative angles, match no branch and leave the
            // rotation at 0.
            if(raw_angle > 0 && raw_angle < 90)
                angle = 0 + (90 - raw_angle);
            else
            if(raw_angle > 90 && raw_angle < 180)
                angle = 270 + (180 - raw_angle);
            else
            if(raw_angle > 180 && raw_angle < 270)
                angle = 180 + (270 - raw_angle);
            else
            if(raw_angle > 270 && raw_angle < 360)
                angle = 90 + (360 - raw_angle);
            break;
        }
        chart.setPieRotation((short)angle);
        boolean shaded = graph.chartModel.pieInfo.shaded;
        chart.setPieShading(shaded);
        // The chart data's format code is mapped through toFontCode's table and narrowed to short.
        short fontCode = (short) toFontCode(graph.chartData.formatCode);
        chart.setPieFormat(fontCode);
        int ringSize = graph.chartModel.pieInfo.ringSize;
        chart.setPieRingSize(ringSize);
        int gap = graph.chartModel.pieInfo.gap;
        chart.setPieGap(gap);
        if(graph.chartModel.pieInfo.hasOffset)
        {
            int offset = graph.chartModel.pieInfo.offset;
            chart.setPieLabelOffset(offset);
        } else
        {
            chart.setPieLabelOffset(0);
        }
        convertLabel(graph.chartModel.valueLabelStyle, chart.getPieValues());
        AreaInstRec point_highlight = graph.chartModel.getArea(3);
        // Area 3 supplies the pie frame colour, and a fill style of 9999 makes it transparent
        // instead.
        if(point_highlight.fill.style == 9999)
            chart.setTransparent(chart.getPieFrame(), true);
        else
            chart.setColor(chart.getPieFrame(), rgbToColor(point_highlight.fill.red, point_highlight.fill.green, point_highlight.fill.blue));
    }

    /**
     * Returns 0 when the mask bit is absent. Otherwise style 0 gives 1 and any other style gives
     * 2.
     */
    private int pieLabelMode(int styleFlags, int style, int mask)
    {
        int mode = 0;
        if(hasFlag(styleFlags, mask))
            switch(style)
            {
            case 0:
                mode = 1;
                break;

            case 1:
            default:
                mode = 2;
                break;
            }

        return mode;
    }

    /**
     * True only when every bit of flag is set, so hasFlag(6, 2) is true and hasFlag(2, 6) is
     * false.
     */
    boolean hasFlag(int bitset, int flag)
    {
        return (bitset & flag) == flag;
    }

    private void convertBar()
    {
        // A negative overlap is clamped to 0 for the overlap setting, but its raw value still
        // shrinks the riser spacing in gapPercent.
        chart.setBarOverlap(clampNonNegative(graph.chartModel.barOverlap));
        chart.setRiserSpacing(gapPercent(graph.chartModel.barGapPercent, graph.chartModel.barOverlap));
        boolean flat = graph.chartModel.barOptions.flat;
        chart.setBarFlat(flat);
        int count = graph.chartModel.barWidths[0];
        // The first bar width entry is halved, so 70 becomes 35.
        chart.setBarWidth(count / 2);
    }

    /**
     * For example, gap 20 and overlap -50 give 80 minus (int)(0.5 × 80) = 40. A non-negative
     * overlap leaves 100 - gap.
     */
    private int gapPercent(int gap, int overlap)
    {
        int percent = 100 - gap;
        if(overlap < 0)
            percent -= (int)(Math.abs(overlap) / 100.0 * percent);
        return percent;
    }

    private int clampNonNegative(int i)
    {
        if(i < 0)
            i = 0;
        return i;
    }

    /**
     * Scales by 20/500, so 250 becomes 10. convertStock uses this for riser spacing.
     */
    private int toFontScale(int fontPoint)
    {
        return (int)(20D * ((double)fontPoint / 500D));
    }

    /**
     * Copies the Y axis label mode, tick, grid, title, reversal, label visibility, colour and
     * staggering settings.
     */
    private void convertYAxis()
    {
        AxisSettings major_y = graph.chartModel.ySettings;
        AxisScale y_scale = graph.chartData.yScale;
        Pair series = new Pair();
        graph.getSeries(series);
        // Only label modes 0 to 2 are passed on. Other values leave the canvas mode unchanged.
        switch(major_y.labelMode)
        {
        case 0:
        case 1:
        case 2:
            chart.setYLabelMode(major_y.labelMode);
            break;

        default:
            break;
        }
        // Flag bit 1 controls major ticks, bit 2 minor ticks, and bit 4 the grid.
        if((major_y.flags & 1) == 1)
            chart.setYMajorTicks(true);
        else
            chart.setYMajorTicks(false);
        if((major_y.flags & 2) == 2)
            chart.setYMinorTicks(true);
        else
            chart.setYMinorTicks(false);
        // The grid needs both bit 4 and a nonzero major tick count.
        if((major_y.flags & 4) == 4 && major_y.major.count != 0)
            chart.setYGrid(true);
        else
            chart.setYGrid(false);
        chart.setYLabelsRotated(false);
        if(major_y.title.visible)
            chart.setYTitleVisible(true);
        else
            chart.setYTitleVisible(false);
        if(major_y.reversed)
            chart.setYReversed(true);
        else
            chart.setYReversed(false);
        if(y_scale.hidden)
            chart.setYLabelsVisible(false);
        else
            chart.setYLabelsVisible(true);
        // The Y label colour is applied to the secondary axis.
        Color areaColor = colorOf(graph.chartModel.yLabelStyle.color);
        chart.setColor(chart.getSecondaryAxis(), areaColor);
        if(major_y.staggered)
            chart.setYStaggered(true);
        else
            chart.setYStaggered(false);
    }

    /**
     * Copies the same group of settings as the Y axis for Z. The Z labels take their colour from
     * the Y label style.
     */
    private void convertZAxis()
    {
        AxisSettings zAxisSettings = graph.chartModel.zSettings;
        AxisScale zScaleInfo = graph.chartData.zScale;
        switch(zAxisSettings.labelMode)
        {
        case 0:
        case 1:
        case 2:
            chart.setZLabelMode(zAxisSettings.labelMode);
            break;

        default:
            break;
        }
        if((zAxisSettings.flags & 1) == 1)
            chart.setZMajorTicks(true);
        else
            chart.setZMajorTicks(false);
        if((zAxisSettings.flags & 2) == 2)
            chart.setZMinorTicks(true);
        else
            chart.setZMinorTicks(false);
        if((zAxisSettings.flags & 4) == 4 && zAxisSettings.major.count != 0)
            chart.setZGrid(true);
        else
            chart.setZGrid(false);
        chart.setZLabelsRotated(false);
        if(zAxisSettings.reversed)
            chart.setZReversed(true);
        else
            chart.setZReversed(false);
        if(zScaleInfo.hidden)
            chart.setZLabelsVisible(false);
        else
            chart.setZLabelsVisible(true);
        Color areaColor = colorOf(graph.chartModel.yLabelStyle.color);
        chart.setColor(chart.getZLabels(), areaColor);
        if(zAxisSettings.staggered)
            chart.setZStaggered(true);
        else
            chart.setZStaggered(false);
    }

    /**
     * Copies X axis ticks, grid, title visibility, label mode (only 0 to 2), reversal, label
     * visibility and staggering. The X label colour goes to the tertiary axis.
     */
    private void convertXAxis()
    {
        AxisSettings xAxisSettings = graph.chartModel.xSettings;
        AxisScale xScaleInfo = graph.chartData.xScale;
        if((xAxisSettings.flags & 1) == 1)
            chart.setXMajorTicks(true);
        else
            chart.setXMajorTicks(false);
        if((xAxisSettings.flags & 2) == 2)
            chart.setXMinorTicks(true);
        else
            chart.setXMinorTicks(false);
        if((xAxisSettings.flags & 4) == 4 && xAxisSettings.major.count != 0)
            chart.setXGrid(true);
        else
            chart.setXGrid(false);
        chart.setXLabelsRotated(false);
        if(xAxisSettings.title.visible)
            chart.setXTitleVisible(true);
        else
            chart.setXTitleVisible(false);
        if(xAxisSettings.labelMode >= 0 & xAxisSettings.labelMode <= 2)
            chart.setXLabelMode(xAxisSettings.labelMode);
        if(xAxisSettings.reversed)
            chart.setXReversed(true);
        else
            chart.setXReversed(false);
        if(xScaleInfo.hidden)
            chart.setXLabelsVisible(false);
        else
            chart.setXLabelsVisible(true);
        Color areaColor = colorOf(graph.chartModel.xLabelStyle.color);
        chart.setColor(chart.getTertiaryAxis(), areaColor);
        if(xAxisSettings.staggered)
            chart.setXStaggered(true);
        else
            chart.setXStaggered(false);
    }

    /**
     * Applies the data text settings unless auto-hide (bit 256) is set and the first series has no
     * curves. Stacking and label style are applied in every case.
     */
    private void convertDataText()
    {
        boolean autoHide = hasFlag(graph.chartModel.dataTextFlags, 256);
        // Reads series 0, so the series table must not be empty.
        boolean seriesHasCurves = ((SerDepDataClass)graph.chartData.seriesTable.get(0)).curveCount > 0;
        if ( (seriesHasCurves || !autoHide) ) {
            chart.setShowDataText(hasFlag(graph.chartModel.dataTextFlags, 1));
            chart.setShowDataLabels(hasFlag(graph.chartModel.dataTextFlags, 2));
            chart.setDataTextPosition(toDataTextPosition(graph.chartModel.ySettings.dataLabelPos));
            // Bit 4 set means overlap is off. Bit 32 selects text mode 1.
            chart.setDataTextOverlap(!hasFlag(graph.chartModel.dataTextFlags, 4));
            if(hasFlag(graph.chartModel.dataTextFlags, 32)) {
                chart.setDataTextMode(1);
            } else {
                chart.setDataTextMode(0);
            }
        }
        chart.setDataTextStacked(hasFlag(graph.chartModel.dataTextFlags, 8));
        NumberFormatInfo data_text = graph.chartData.yScale.dataFormat;
        convertLabel(graph.chartModel.dataTextStyle, chart.getDataText());
    }

    /**
     * Copies font style, size, rotation, alignment, colour, font name and effect onto one canvas
     * target. The legend text is the only target without text wrap.
     */
    private void convertLabel(Placeholder labelInfo, PropertyId target)
    {
        chart.setFontStyle(target, labelInfo.style);
        chart.setFontSize(target, labelInfo.size);
        // Only positive rotations are set. Zero or negative values leave the target's rotation
        // unchanged.
        if (labelInfo.rotation > 0 ) {
            chart.setTextRotation(target, labelInfo.rotation);
        }
        chart.setTextAlignment(target, toAlignment(labelInfo.alignment));
        Color areaColor = colorOf(labelInfo.color);
        chart.setColor(target, areaColor);
        FontNameInfo fontNameInfo = graph.fonts.find(labelInfo.fontId);
        // If the font id is not found, the font name is left unchanged.
        if(fontNameInfo != null)
            chart.setFontName(target, charArrayToString(fontNameInfo.name));
        int flags = toLabelFlags(labelInfo.flags);
        if(target.equals(chart.getLegendText()))
            chart.setTextWrap(target, false);
        else
            chart.setTextWrap(target, true);
        chart.setTextEffect(target, flags);
    }

    /**
     * Builds a String from a NUL-terminated char array. For example, {'A','r','\0','x'} gives
     * "Ar", and an array with no NUL is copied in full.
     */
    private String charArrayToString(char ch[])
    {
        StringBuffer str = new StringBuffer();
        int c = 0;
        // stop at the end of the array or at the first NUL terminator
        for(; c < ch.length && ch[c] != '\0';) {
            str.append(ch[c++]);
        }
        return str.toString();
    }

    /**
     * Gives one canvas effect code, not a bit mask. Bits are tested in order, each match replaces
     * the last, so the priority is oval, 3D, shadow, outline, strike. For example, 24 (strike plus
     * shadow) gives 4.
     */
    private int toLabelFlags(int stanza)
    {
        int FLAG_BOLD = 1;
        int FLAG_ITALIC = 2;
        int FLAG_UNDERLINE = 4;
        int FLAG_STRIKE = 8;
        int FLAG_SHADOW = 16;
        int FLAG_OUTLINE = 32;
        int FLAG_3D = 64;
        int FLAG_OVAL = 128;
        int FLAG_AUTORANGE = 256;
        int label_flags = 0;
        if(hasFlag(stanza, FLAG_STRIKE))
            label_flags = 1;
        if(hasFlag(stanza, FLAG_OUTLINE))
            label_flags = 2;
        if(hasFlag(stanza, FLAG_SHADOW))
            label_flags = 4;
        if(hasFlag(stanza, FLAG_3D))
            label_flags = 3;
        if(hasFlag(stanza, FLAG_OVAL))
            label_flags = 5;
        return label_flags;
    }

    /**
     * Reads ySettings.dataLabelPos directly, the same value the caller passes. 1 and 4 give 1, 2
     * gives 5, 3 gives 3, and anything else gives 4.
     */
    private int toDataTextPosition(int origin)
    {
        int none = 0;
        int c = 1;
        int l = 2;
        int t = 3;
        int r = 4;
        int b = 5;
        int pos1;
        switch(graph.chartModel.ySettings.dataLabelPos)
        {
        case 1:
            pos1 = c;
            break;

        case 2:
            pos1 = b;
            break;

        case 3:
            pos1 = t;
            break;

        case 4:
            pos1 = c;
            break;

        default:
            pos1 = r;
            break;
        }
        return pos1;
    }

    /**
     * Sets the default line width, riser colour mode and gradient, group and series gaps, series
     * types, and series border colours.
     */
    private void convertSeriesGroupMisc() throws ChartException {
        // Line item 0 is the default line width, divided by 75, so 300 becomes 4. convertRisers
        // uses items from index 1 for the individual series.
        int width = ((LineInstRec)graph.chartModel.lineItems.get(0)).width;
        int divide = 75;
        chart.setDefaultLineWidth(width / divide);
        int count = graph.chartModel.riserColors.count;
        // Any count above 2 is clamped to 3, and the riser gradient gets the start and end
        // colours. Counts 0 to 2 are used as the mode unchanged.
        if(count > 2)
        {
            count = 3;
            Color gradient = colorOf(graph.chartModel.riserColors.start);
            Color color = colorOf(graph.chartModel.riserColors.end);
            chart.setGradientColor(chart.getRiserGradient(), gradient, 0);
            chart.setGradientBorderColor(chart.getRiserGradient(), gradient, 0);
            chart.setGradientColor(chart.getRiserGradient(), color, 1);
            chart.setGradientBorderColor(chart.getRiserGradient(), color, 1);
        }
        chart.setRiserColorMode(count);
        chart.setGroupGap(graph.chartData.groupGap);
        chart.setSeriesGap(graph.chartData.seriesGap);
        int series = graph.chartData.seriesTable.size();
        for(int y = 0; y < series; y++)
        {
            SerDepDataClass sddc = (SerDepDataClass)graph.chartData.seriesTable.item(y);
            chart.setSeriesType(y, sddc.seriesType);
        }

        for(int i = 0; i < graph.chartModel.seriesLooks.size(); i++)
        {
            SerDepLookClass sdlc = (SerDepLookClass)graph.chartModel.seriesLooks.item(i);
            // An outline colour style of 9999 hides the series border, and no border colour is
            // set.
            if(sdlc.look.outline.color.style == 9999)
            {
                chart.setBorderHidden(chart.getSeries(i), true);
                continue;
            }
            chart.setBorderColor(chart.getSeries(i), colorOf(sdlc.look.outline.color));
        }

    }

    /**
     * Gives series fill colours and per-series line widths. Fill colours are set only when
     * has_lines is true, but transparency always applies.
     */
    private void convertRisers()
    {
        Pair series = new Pair();
        graph.getSeries(series);
        // True when the first series value from getSeries is nonzero or some riser colours are
        // defined.
        boolean has_lines = series.first != 0 || graph.chartModel.riserColors.count != 0;

        int segments = graph.chartModel.areaItems.size();
        for(int i = 0; i < segments; i++)
        {
            AreaInstRec segment = (AreaInstRec)graph.chartModel.areaItems.item(i);
            if(segment.fill.style == 9999)
                chart.setTransparent(chart.getSeries(i), true);
            else
            if(has_lines)
            {
                Color color = colorOf(segment.fill);
                chart.setColor(chart.getSeries(i), color);
            }
        }

        int lines = graph.chartModel.lineItems.size();
        // Line item i + 1 gives series i its width, since item 0 is the default width.
        for(int i = 0; i < lines - 1; i++)
        {
            LineInstRec line_weight = (LineInstRec)graph.chartModel.lineItems.item(i + 1);
            chart.setLineWidth(chart.getSeries(i), toChartUnits(line_weight.width));
        }

    }

    /**
     * Styles the chart background from border slot 0 and area 1. It is transparent or coloured,
     * and its line width comes through toChartUnits.
     */
    private void convertBackground()
    {
        PropertyId pe = chart.getBackground();
        ChartModel model = graph.chartModel;
        if(model.borders[0].color.style == 9999) {
            chart.setBorderHidden(pe, true);
        } else {
            chart.setBorderHidden(pe, false);
            chart.setBorderColor(pe, colorOf(model.borders[0].color));
        }
        if(model.isTransparent(1)) {
            chart.setTransparent(pe, true);
        } else {
            Color pattern_color = colorOf(model.getFill(1));
            chart.setColor(pe, pattern_color);
        }
        int border_widths = 0;
        border_widths = toChartUnits(model.getBorder(0).width);
        chart.setLineWidth(pe, border_widths);
    }

    /**
     * A pattern code above 0 builds a texture with the pattern colour in front and the area fill
     * behind. Code 0 or below leaves the property untouched.
     */
    private void convertAreaPattern(PropertyId pe, AreaInstRec area)
    {
        if(area.pattern > 0)
        {
            Color foreground = rgbToColor(area.patternRed, area.patternGreen, area.patternBlue);
            Color background = colorOf(area.fill);
            TexturePaint paint = PatternFactory.create(area.pattern, foreground, background);
            chart.setPatterned(pe, true);
            chart.setPaint(pe, paint);
        }
    }

    private void convertAreaColor(PropertyId pe, ChartOptions fill)
    {
        if(fill.style == 9999) {
            chart.setTransparent(pe, true);
        } else {
            Color color = colorOf(fill);
            chart.setColor(pe, color);
        }
    }

    /**
     * Sets the plot frame's border, bounds, fill and line width. In half mode (mode 1) the left
     * wall and floor take the same fill.
     */
    private void convertFrame()
    {
        PropertyId pe = chart.getFrame();
        ChartModel model = graph.chartModel;
        BarLayout bar = graph.chartModel.halfMode;
        // Frameless types only hide the border. The frame itself is still shown.
        if ( getChartInfo().isFrameless() ) {
            chart.setBorderHidden(pe, true);
        }
        chart.setShowFrame(true);
        // toFrameRect changes model.frameRect in place before converting it.
        Rectangle r = toFrameRect(model.frameRect);
        chart.setBounds(pe, r);
        if(model.isTransparent(3)) {
            chart.setTransparent(pe, true);
            if( bar.mode == 1) {
                chart.setTransparent(chart.getLeftWall(), true);
                chart.setTransparent(chart.getFloor(), true);
            }
        } else {
            AreaInstRec frame_area = model.getArea(3);
            Color frame_color = rgbToColor(frame_area.fill.red, frame_area.fill.green, frame_area.fill.blue);
            chart.setColor(pe, frame_color);
            if(bar.mode == 1) {
                chart.setColor(chart.getLeftWall(), rgbToColor(frame_area.fill.red, frame_area.fill.green, frame_area.fill.blue));
                chart.setColor(chart.getFloor(), rgbToColor(frame_area.fill.red, frame_area.fill.green, frame_area.fill.blue));
            }
        }
        int border_widths = 0;
        border_widths = toChartUnits(model.getBorder(3).width);
        chart.setLineWidth(pe, border_widths);
    }

    /**
     * For bar, area, bubble and line types, moves one side of the rectangle by a depth offset from
     * the canvas's height angle and depth percent. For example, width 300, depth 50 and angle 30
     * give z = 50, dx = 43 and dy = 25, so x1 moves right 43 and y2 moves 25.
     */
    private Rectangle toFrameRect(Rect r)
    {
        GraphType info = getChartInfo();
        if ( info.isBar() || info.isArea() || info.isBubble() || info.isLine() ) {
            int h = chart.getHeightAngle();
            int depth = chart.getDepthPercent();
            double degrees_to_radians = Math.PI / 180;
            double z = r.getWidth() / 3.0 * (depth / 100.0);
            int dx = (int) (z * Math.cos(h * degrees_to_radians));
            int dy = (int) (z * Math.sin(h * degrees_to_radians));
            // Below 90 degrees the left edge moves. From 90 up the right edge moves inward, and y2
            // moves in both cases.
            if ( h < 90 ) {
                r.x1 += dx;
                r.y2 += dy;
            } else {
                r.x2 -= dx;
                r.y2 += dy;
            }
        }
        return toRectangle(r);
    }

    /**
     * Picks the canvas chart type. Model types 0 to 16 and unlisted types are decided by the
     * series type from getSeries, and the grouped types use their own tables. Index -1 leaves the
     * canvas type unchanged.
     */
    private void convertChartType() throws ChartException {
        int graph_type = graph.chartModel.chartType;
        int index = -1;

        if(graph_type >= 0 && graph_type <= 16) {
            index = mapChartCode();
        } else {
            switch(graph_type) {
                case 17:
                case 24:
                    index = selectAreaChartCode();
                    break;

                case 18:
                case 25:
                    index = selectBarChartCode();
                    break;

                case 31:
                case 35:
                    index = selectGridChartCode();
                    break;

                case 36:
                case 38:
                    index = selectBubbleChartCode();
                    break;

                default:
                    index = selectChartCodeByType();
                    break;
            }
        }
        if(index != -1)
            chart.setChartType(index);
    }

    /**
     * Orientation 0 uses codes 48 to 54 and any other orientation uses 41 to 47, chosen by the
     * series type. Unlisted types give 48 or 41.
     */
    private int selectGridChartCode()
    {
        int orientation = graph.chartModel.getOrientation();
        Pair series = new Pair();
        graph.getSeries(series);
        int type = series.second;
        int index;
        switch(orientation) {
        case 0:
            switch(type) {
            case 1:
                index = 50;
                break;
            case 3:
                index = 52;
                break;
            case 4:
                index = 49;
                break;
            case 5:
                index = 51;
                break;
            case 7:
                index = 53;
                break;
            case 12:
                index = 54;
                break;
            default:
                index = 48;
                break;
            }
            break;

        default:
            switch(type) {
            case 1:
                index = 43;
                break;
            case 3:
                index = 45;
                break;
            case 4:
                index = 42;
                break;
            case 5:
                index = 44;
                break;
            case 7:
                index = 46;
                break;
            case 12:
                index = 47;
                break;
            default:
                index = 41;
                break;
            }
            break;
        }
        return index;
    }

    /**
     * Orientation 0 uses codes 24 to 30 and other orientations 17 to 23. Series types 6 and 7
     * share a code, and unlisted types give 25 or 18.
     */
    private int selectBarChartCode()
    {
        int layout = graph.chartModel.getOrientation();
        Pair series = new Pair();
        graph.getSeries(series);
        int type = series.second;
        int index;
        switch(layout) {
        case 0:
            switch(type) {
            case 5:
                index = 27;
                break;
            case 6:
                index = 29;
                break;
            case 7:
                index = 29;
                break;
            case 8:
                index = 24;
                break;
            case 9:
                index = 26;
                break;
            case 11:
                index = 28;
                break;
            case 12:
                index = 30;
                break;
            default:
                index = 25;
                break;
            }
            break;

        default:
            switch(type) {
            case 5:
                index = 20;
                break;
            case 6:
                index = 22;
                break;
            case 7:
                index = 22;
                break;
            case 8:
                index = 17;
                break;
            case 9:
                index = 19;
                break;
            case 11:
                index = 21;
                break;
            case 12:
                index = 23;
                break;
            default:
                index = 18;
                break;
            }
            break;
        }
        return index;
    }

    /**
     * Series type picks codes 31 to 35, and orientation 0 adds 5. For example, type 3 with
     * orientation 0 gives 38.
     */
    private int selectAreaChartCode()
    {
        Pair series = new Pair();
        graph.getSeries(series);
        int type = series.second;
        int layout = graph.chartModel.getOrientation();
        int index;
        switch(type) {
        case 1:
            index = 31;
            break;

        case 3:
            index = 33;
            break;

        case 4:
        case 5:
            index = 32;
            break;

        case 7:
            index = 34;
            break;

        case 12:
            index = 35;
            break;

        default:
            index = 31;
            break;
        }
        if(layout==0) {
            index += 5;
        }
        return index;
    }

    /**
     * Decides by the series type from getSeries, not by the model's chart type. Types 0 to 16 map
     * through the table, and anything else gives 0.
     */
    private int mapChartCode()
    {
        Pair series = new Pair();
        graph.getSeries(series);
        int graph_type = series.second;
        if(graph_type >= 0 && graph_type <= 16) {
            switch(graph_type) {
                case 0:
                    return 0;
                case 1:
                    return 4;
                case 2:
                    return 0;
                case 3:
                    return 5;
                case 4:
                    return 2;
                case 5:
                    return 1;
                case 6:
                    return 9;
                case 7:
                    return 6;
                case 8:
                    return 7;
                case 9:
                case 10:
                    return 7;
                case 11:
                    return 10;
                case 12:
                    return 10;
                case 13:
                    return 14;
                case 14:
                    return 13;
                case 15:
                    return 12;
                case 16:
                    return 12;
                default:
                    return 13;

            }
        }
        return 0;
    }

    /**
     * Model type 38 gives 56 for sub-type 6 and 55 otherwise. Other types give 57 to 60 by
     * sub-type.
     */
    private int selectBubbleChartCode()
    {
        int subType = graph.chartModel.chartSubType;
        int type = graph.chartModel.chartType;
        if(type == 38) {
            switch(subType) {
            case 6:
                return 56;

            default:
                return 55;
            }
        }
        switch(subType) {
        case 5:
            return 59;

        case 6:
            return 58;

        case 7:
            return 60;

        default:
            return 57;
        }
    }

    /**
     * Decides by series type. Types 5 and 6 go through selectComboChartCode, which can give -1.
     * Type 19 and unlisted types throw a ChartException, which ends the conversion.
     */
    private int selectChartCodeByType() throws ChartException {
        Pair series = new Pair();
        graph.getSeries(series);
        int index = 0;
        switch (series.second) {
            case 0:
                if ( graph.chartModel.getOrientation() == 0 ) {
                    index = 86;
                } else {
                    index = 85;
                }
                break;
            case 2:
                index = 65;
                break;
            case 3:
                index = 61;
                break;
            case 4:
                index = 62;
                break;
            case 5:
            case 6:
                index = selectComboChartCode( series.second, graph.chartData.layout );
                break;

            case 12:
                index = 67;
                break;

            case 13:
                index = 107;
                break;

            case 17:
                index = 89;
                break;

            case 18:
                index = 91;
                break;

            case 19:
                log.info("Gantt chart not implemented yet.");
                throw new ChartException("Gantt chart not implemented yet.");

            case 20:
                index = 68;
                break;

            case 21:
                index = 70;
                break;

            case 22:
                index = 73;
                break;

            default:
                log.info("Chart type not supported.");
                throw new ChartException("Chart type not implemented yet.");
        }
        return index;
    }

    /**
     * Series types 5 and 6 map by data layout. Layouts 2 and 6 share a code, and any other layout
     * or type returns -1, so the canvas type stays unchanged.
     */
    private int selectComboChartCode(int type, int style) {
        int index = -1;
        switch (type) {
            case 5:
                switch(style) {
                    case 1:
                        index = 73;
                        break;
                    case 6:
                    case 2:
                        index = 76;
                        break;
                    case 3:
                        index = 79;
                        break;
                }
                break;

            case 6:
                switch(style) {
                    case 1:
                        index = 74;
                        break;
                    case 6:
                    case 2:
                        index = 77;
                        break;
                    case 3:
                        index = 80;
                        break;
                }
                break;
        }
        return index;
    }

    /**
     * Sets legend visibility, orientation, bounds, placement, fill, text style, layout and border.
     */
    private void convertLegend()
    {
        boolean flag = graph.chartModel.legendVisible;
        chart.setShowLegend(flag);
        // Orientations 3, 4 and 5 map to canvas 3, 2 and 1. Other values leave the canvas
        // orientation unchanged.
        switch ( graph.chartModel.legendOrientation ) {
            case 3:
                chart.setLegendOrientation(3);
                break;
            case 4:
                chart.setLegendOrientation(2);
                break;
            case 5:
                chart.setLegendOrientation(1);
                break;
        }
        chart.setLegendBounds(toRectangle(graph.chartModel.legendRect));
        // The model's flag only drives setShowLegend. The legend is always marked visible and
        // enabled.
        chart.setLegendVisible(true);
        chart.setLegendEnabled(true);

        chart.setPlacement(chart.getLegendArea(), toLegendLocation(graph.legendLocation));

        // The legend fill comes from default area 2, and style 9999 makes it transparent.
        ChartOptions legendFill = graph.chartModel.areaDefaults[2].fill;
        boolean transparent = legendFill.style == 9999;
        if ( transparent ) {
            chart.setTransparent(chart.getLegendArea(), true);
        } else {
            Color c = colorOf(legendFill);
            chart.setColor(chart.getLegendArea(), c);
        }
        Placeholder labelInfo = graph.chartModel.legendTextStyle;
        convertLabel(graph.chartModel.legendTextStyle, chart.getLegendText());
        chart.setLegendLayout(toLegendLayout(graph.legendLayout));
        if ( getChartInfo().hasLegendBorder() ) {
            chart.setLegendBorder(true);
        } else {
            chart.setLegendBorder(false);
        }
        PropertyId y2 = new PropertyId(14);
        chart.setFontStyle(y2, 0);
    }

    /**
     * Maps 0 to bottom right, 1 to top right, 2 to bottom left and 3 to top left. Any other value
     * gives top right.
     */
    private int toLegendLocation(int i) {
        int BOUNDS_CHART = 0;
        int BOUNDS_TOP_LEFT = 1;
        int BOUNDS_TOP_RIGHT = 2;
        int BOUNDS_BOTTOM_LEFT = 3;
        int BOUNDS_BOTTOM_RIGHT = 4;
        switch(i) {
        case 0:
            return BOUNDS_BOTTOM_RIGHT;

        case 1:
            return BOUNDS_TOP_RIGHT;

        case 2:
            return BOUNDS_BOTTOM_LEFT;

        case 3:
            return BOUNDS_TOP_LEFT;
        }
        return BOUNDS_TOP_RIGHT;
    }

    /**
     * Swaps the model's codes 2, 3 and 4 into canvas codes 4, 2 and 3. Codes 0 and 1 pass through,
     * and unknown codes give 0.
     */
    private int toLegendLayout(int chart_units) {
        int layout_units;
        switch(chart_units) {
        case 0:
            layout_units = 0;
            break;

        case 1:
            layout_units = 1;
            break;

        case 2:
            layout_units = 4;
            break;

        case 3:
            layout_units = 2;
            break;

        case 4:
            layout_units = 3;
            break;

        default:
            layout_units = 0;
            break;
        }
        return layout_units;
    }

    /**
     * Only for stock types. It sets volume options, turns high/low on, sets riser spacing from the
     * stock width and picks the label field.
     */
    private void convertStock() {
        if ( !getChartInfo().isStock() ) return;
        boolean volume = graph.chartModel.stockInfo.volume;
        chart.setStockVolume(volume);
        boolean volumeOverlay = graph.chartModel.stockInfo.volumeOverlay;
        chart.setStockVolumeOverlay(volumeOverlay);
        chart.setStockHighLow(true);
        // Width goes through toFontScale, so 250 gives spacing 10.
        chart.setRiserSpacing(toFontScale(graph.chartModel.stockInfo.width));
        chart.setStockShowValues(false);
        switch (graph.chartModel.stockInfo.labelField) {
            case 0:
                chart.setStockLabel("[HIGH]");
                break;
            case 1:
                chart.setStockLabel("[LOW]");
                break;
            case 2:
                // Open and close labels need a matching data layout. Otherwise no stock label is
                // set.
                if ( graph.chartData.layout == 3) {
                    chart.setStockLabel("[OPEN]");
                }
                break;
            case 3:
                if ( graph.chartData.layout == 3 || graph.chartData.layout == 6 ) {
                    chart.setStockLabel("[CLOSE]");
                }
                break;
        }
    }

    /**
     * Only for bubble types. It styles the primary axis labels, hides the bubble legend, sets size
     * limits and axes, and picks the formula.
     */
    private void convertBubble() {
        if ( !getChartInfo().isBubble() ) return;
        boolean autoSize = graph.chartModel.bubbleInfo.autoSize;
        convertLabel(graph.chartModel.valueLabelStyle, chart.getPrimaryAxis());
        chart.setVisible(chart.getBubbleLegend(), false);
        if(autoSize)
        {
            // Min and max sizes are copied only when auto-size is on.
            short minSize = graph.chartModel.bubbleInfo.minSize;
            chart.setBubbleMinSize(minSize);
            short maxSize = graph.chartModel.bubbleInfo.maxSize;
            chart.setBubbleMaxSize(maxSize);
        }
        short sizeAxis = graph.chartModel.bubbleInfo.sizeAxis;
        chart.setBubbleSizeAxis(sizeAxis, chart.getScaleLabel(sizeAxis));
        short colorAxis = graph.chartModel.bubbleInfo.colorAxis;
        chart.setBubbleColorAxis(colorAxis, chart.getScaleLabel(colorAxis));
        // Data text bit 16 adds the SIZE field to the bubble formula.
        if ( hasFlag(graph.chartModel.dataTextFlags, 16) ) {
            chart.setBubbleFormula("([X], [Y], [SIZE])");
        } else {
            chart.setBubbleFormula("([X], [Y])");
        }
    }

    /**
     * Copies W axis ticks, grid, label mode (only 0 to 2) and staggering. The grid needs bit 4 and
     * a nonzero major count.
     */
    private void convertWAxis()
    {
        AxisSettings gr = graph.chartModel.wSettings;
        if((gr.flags & 1) == 1)
            chart.setWMajorTicks(true);
        else
            chart.setWMajorTicks(false);
        if((gr.flags & 1) == 1)
            chart.setWMajorTicks(true);
        else
            chart.setWMajorTicks(false);
        if((gr.flags & 2) == 2)
            chart.setWMinorTicks(true);
        else
            chart.setWMinorTicks(false);
        if((gr.flags & 4) == 4 && gr.major.count != 0)
            chart.setWGrid(true);
        else
            chart.setWGrid(false);
        chart.setWLabelsRotated(false);
        switch(gr.labelMode)
        {
        case 0:
        case 1:
        case 2:
            chart.setWLabelMode(gr.labelMode);
            break;

        default:
            break;
        }
        if(gr.staggered)
            chart.setWStaggered(true);
        else
            chart.setWStaggered(false);
    }

    private void convertAxisExtras()
    {
        // For 3D charts, convert3DChart later replaces this with the visibility of title slot 0.
        chart.setShowAxes(true);
    }

    /**
     * Each autofit flag is on only when its mode is 1.
     */
    private void convertTextAutofit()
    {
        if(graph.chartModel.textAutofit == 1)
            chart.setTextAutofit(true);
        else
            chart.setTextAutofit(false);
        if(graph.chartModel.wSettings.autofit.mode == 1)
            chart.setWAutofit(true);
        else
            chart.setWAutofit(false);
        if(graph.chartModel.auxSettings.autofit.mode == 1)
            chart.setAuxAutofit(true);
        else
            chart.setAuxAutofit(false);
        if(graph.chartModel.xSettings.autofit.mode == 1)
            chart.setXAutofit(true);
        else
            chart.setXAutofit(false);
        if(graph.chartModel.ySettings.autofit.mode == 1)
            chart.setYAutofit(true);
        else
            chart.setYAutofit(false);
        if(graph.chartModel.zSettings.autofit.mode == 1)
            chart.setZAutofit(true);
        else
            chart.setZAutofit(false);
        // This sets Z autofit a second time, so autofitOverride decides the final value and the
        // zSettings result above is replaced.
        if(graph.chartModel.autofitOverride.mode == 1)
            chart.setZAutofit(true);
        else
            chart.setZAutofit(false);
    }

    private int toChartUnits(int groupDepth) {
            // Integer division by 150, so 300 becomes 2 and anything below 150 becomes 0.
            return groupDepth / 150;
    }

    /**
     * Swaps codes 1 and 2. Codes 0 and 3 pass through, and anything else gives 0.
     */
    private int toAlignment(int alignment)
    {
        switch(alignment)
        {
        case 0:
            return 0;

        case 1:
            return 2;

        case 2:
            return 1;

        case 3:
            return 3;
        }
        return 0;
    }

	private Color colorOf(RgbColor vs) {
		// The channels are scaled from 0..65535 to 0..255 through rgbToColor.
		return rgbToColor(vs.red, vs.green, vs.blue);
	}

	private Color colorOf(ChartOptions fill) {
        // Same scaling in long arithmetic. For example, 32768 × 255 / 65536 gives 127.
        long red = fill.red * 255 / 65536;
        long green = fill.green * 255 / 65536;
        long blue = fill.blue * 255 / 65536;
        return new Color((int)red, (int)green,  (int)blue);
    }

    private Color rgbToColor(int red, int green, int blue) {
        // Integer scaling with truncation, so 32768 gives 127 and 0 gives 0.
        int r = red * 255 / 65536;
        int g = green * 255 / 65536;
        int b = blue * 255 / 65536;
        return new Color(r, g, b);
    }

    /**
     * Scales both corners by POINT_SCALE. The rectangle takes x from the first corner and y from
     * the second, with width and height as absolute differences truncated to int. For example,
     * (100,200)-(300,50) gives x 97, y 48, width 195 and height 146.
     */
    Rectangle toRectangle(Rect r) {
        Rectangle screen = new Rectangle();
        // A null rect fails the diagnostic assertion and gives an empty rectangle.
        if ( r == null )  {
            com.dranetor.reports.common.diagnostics.Assert.check(false);
            return screen;
        }
        double x0 = r.x1 * POINT_SCALE;
        double y0 = r.y1 * POINT_SCALE;
        double x1 = r.x2 * POINT_SCALE;
        double y1 = r.y2 * POINT_SCALE;
        screen.x = (int) x0;
        screen.y = (int) y1;
        screen.width = (int)Math.abs(x0-x1);
        screen.height = (int)Math.abs(y0-y1);
        return screen;
    }

	private int toTextAlignment(int align) {
		final int TTF_FLAG_BOTTOM = 6;
		final int TTF_FLAG_RIGHT = 4;
		final int TTF_FLAG_LEFT = 2;
		switch(align) {
		case TTF_FLAG_LEFT: return 1;
		case TTF_FLAG_RIGHT: return 4;
		case TTF_FLAG_BOTTOM: return 5;
		default:
			return -1;
		}
    }

    private String formatPattern(NumberFormatInfo format) {
        String pattern = null;
        switch (format.formatType) {
            case 12:
                pattern = "$000.00";
                break;
            default:
                break;
        }
        return pattern;
    }

    private int toFontCode(int code) {
        int FONT_CODE[] = {0, 1, 1, 0, 0, 1, 0, 6, 5, 5, 5, 2, 3, 4, 2, 3, 4, 0, 0, 0, 0, 0, 0, 7, 16, 15, 16, 15, 16, 15, 16,
                8, 8, 8, 8, 9, 9, 9, 9, 9, 9, 9, 9, 10, 10, 10, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // Codes outside 1 to 61 give 0 without indexing the table.
        if ( code < 1 | code > 61 ) {
            return 0;
        }
        return FONT_CODE[code];
    }


	/**
	 * Scales a 3D view value through JChart_3D.convert on a 0..100 range, with a step and offset
	 * chosen by scaleCode. Unknown codes pass step 0 and offset 0.
	 */
	private double adjustAxisValue(double value, int scaleCode) {
		int lowValue = 0, highValue = 100;
		double incValue = 0.0, offset = 0.0;
		switch(scaleCode) {
		case 1:
			incValue = 200.0;
			offset = 2000.0;
			break;
		case 2:
			incValue = 20.0;
			offset = 1.0;
			break;
		case 3:
			incValue = 200.0;
			offset = -10000.0;
			break;
		case 4:
			incValue = 100.0;
			offset = -5000.0;
			break;
		case 5:
			incValue = 500.0;
			offset = 0.0;
			break;
		case 6:
			incValue = 300.0;
			offset = -15000.0;
			break;
		case 7:
			incValue = 0.01;
			offset = 0.0;
			break;
		}
		return JChart_3D.convert(value, lowValue, highValue, incValue, offset);
	}

	/**
	 * @return the type information for the current chart type
	 */
    private GraphType getChartInfo()
	{
		// Reads the type back from the canvas, so the answer depends on convertChartType having
		// already run.
		return GraphType.fromId(chart.getChartType());
	}
}
