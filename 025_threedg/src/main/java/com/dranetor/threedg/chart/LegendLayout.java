/*
 * Lays out and draws a chart legend with one cell of the grid layout per entry. Each cell holds a
 * marker (a series marker shape, a full square, or a filled box when NESTED) and an optional text
 * label beside, above or below it. The steps run in order: initialize reads position, reversal and
 * label font; loadLabels fills labels, count and hasLabels; computeSize sets contentSize and the
 * marker scale; layoutLegend sets legendSize and fits the label text; drawEntries and drawLabels
 * then add shapes to the render list. Later steps read fields the earlier steps fill.
 */
package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.BoundedDrawObject;
import com.dranetor.threedg.pfj.shapes.FillStyle;
import com.dranetor.threedg.pfj.shapes.LabelElement;
import com.dranetor.threedg.pfj.shapes.LabelFormatter;
import com.dranetor.threedg.pfj.shapes.PropertyId;
import com.dranetor.threedg.pfj.shapes.RenderList;
import com.dranetor.threedg.pfj.shapes.ShapeRenderer;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Vector;

public class LegendLayout implements Serializable
{
    /**
     * Legend position codes, compared against the chart's legend position; initialize swaps LEFT
     * and RIGHT when the legend is reversed.
     */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOP = 2;
    public static final int BOTTOM = 3;
    public static final int NESTED = 4;
    private static final boolean DEBUG_OUTLINE = false;
    private static final boolean SHOW_BORDER = true;
    /**
     * Upper bound for scaleX and scaleY, which are percentages of the FULL_SQUARE reference size.
     */
    private static final int MAX_SCALE = 100;
    private static final int PAD = 200;
    private static final int LARGE_OFFSET = 1000;
    private static final int HUGE_OFFSET = 2000;
    /**
     * Cells narrower than MIN_WIDTH or lower than GAP get no labels at all.
     */
    private static final int MIN_WIDTH = 400;
    /**
     * Margin taken off the cell size when layoutLegend derives legendSize.
     */
    private static final int GAP = 200;
    private ChartCanvas context;
    private RenderList canvas;
    private GridLayout plotArea;
    private boolean reverseOrder;
    private Dimension contentSize;
    private Dimension legendSize;
    /**
     * Number of legend entries; loadLabels sets it to labels.size(), null and empty labels
     * included.
     */
    private int count = 0;
    private Vector labels;
    NumericAxis model;
    private boolean useLabels;
    private String legendName;
    private int textSize;
    /**
     * rowIndex and colIndex hold the label font size before and after conversion by the coordinate
     * mapper; initialize fills both whichever size is configured.
     */
    private int rowIndex;
    private int colIndex;
    private int layout;
    /**
     * True once loadLabels sees a non-empty label, and cleared by layoutLegend when the cell is
     * too small; it gates drawLabels and the label-dependent marker offsets.
     */
    private boolean hasLabels;
    private LabelFormatter renderer;
    /**
     * Marker scale in percent, kept between 1 and MAX_SCALE by computeScale and passed to
     * MarkerRenderer.
     */
    private int scaleX;
    private int scaleY;

    public LegendLayout(ChartCanvas cc, GridLayout plotArea) {
        context = cc;
        canvas = context.getRenderList();
        this.plotArea = plotArea;
    }

    public void initialize() {
        layout = context.getLegendPosition();
        reverseOrder = context.isLegendReversed();
        // A reversed legend mirrors LEFT and RIGHT; TOP, BOTTOM and NESTED are left as they are.
        if (reverseOrder) {
            if (layout == LEFT)
                layout = RIGHT;
            else if (layout == RIGHT)
                layout = LEFT;
        }

        useLabels = context.showsLegendLabels();
        PropertyId labelId = new PropertyId(14, 0);
        // With an absolute font size the absolute value is read and the model height derived from
        // it; otherwise the VC size is read and the Y length derived.
        boolean transpose = context.isFontSizeAbsolute(labelId);
        if (transpose) {
            rowIndex = context.getFontSize(labelId);
            colIndex = context.getCoordinateMapper().toModelHeight(rowIndex);
        }
        else {
            colIndex = context.getFontSizeVC(labelId);
            rowIndex = context.getCoordinateMapper().roundYLength(colIndex);
        }

        textSize = context.getFontStyle(labelId);
        legendName = context.getFontName(labelId);
        renderer = new LabelFormatter(context.getFontCache(), legendName, textSize, transpose, rowIndex, colIndex, context.getTextRotation(labelId), context.getTextJustHoriz(labelId), context.getTextJustVert(labelId), false, false, context.getTextWrap(labelId));
    }

    public void drawLabels() {
        // Labels are drawn only when at least one is non-empty and the cell was large enough in
        // layoutLegend.
        if (hasLabels) {
            PropertyId labelId = new PropertyId(14);
            FillStyle fill = new FillStyle(context, labelId);
            for (int i = 0; i < count; i++) {
                String s = (String) labels.elementAt(i);
                Rectangle r = legendBounds(plotArea.cellBounds(i));
                // A per-index id keeps each label's property id distinct.
                PropertyId id = new PropertyId(labelId.getKind(), i);
                new LabelElement(canvas, id, s, r, renderer, fill, false);
            }
        }
    }

    public void drawEntries() {
        for (int i = 0; i < count; i++) {
            // A fresh FillStyle per entry, so setting the series colour affects only that entry.
            PropertyId id = new PropertyId(13);
            ShapeRenderer renderer = new FillStyle(context, id);
            renderer.setFillColor(context.getSeriesColor(i));
            drawEntry(i, id, context.getSeriesPropertyId(i), renderer);
        }
    }

    protected void drawEntry(int index, PropertyId id, PropertyId actualId, ShapeRenderer renderer) {
        // In NESTED layout contentSize is the full cell size, so the box fills the cell offset by
        // computeOffset.
        Rectangle r = markerBounds(plotArea.cellBounds(index));
        if (layout == NESTED) {
            new BoundedDrawObject(canvas, id, r.x, r.y, r.width, r.height, renderer);
        }
        else {
            // Non-nested markers are drawn at the centre of their content rectangle.
            int x = r.x + (r.width / 2);
            int y = r.y + (r.height / 2);
            Point point = new Point(x, y);
            MarkerShape shape;
            // A full square is used when marker shapes are off or the series marker type is 0.
            if (context.usesMarkerShapes()) {
                if (context.getMarkerType(actualId) == 0)
                    shape = new MarkerShape(MarkerShape.FULL_SQUARE);
                else
                    shape = context.getMarkerShape(actualId);
            }
            else
                shape = new MarkerShape(MarkerShape.FULL_SQUARE);

            new MarkerRenderer(canvas, id, shape, point, scaleX, scaleY, renderer, null, true);
        }
    }

    /**
     * The marker width starts at the FULL_SQUARE reference width, capped at a third of the cell
     * width and at the maximum marker size; the height is half the cell height, capped the same
     * way. For a 1200x600 cell and maximum 500, the width is at most 400 and the height 300.
     */
    protected void computeSize() {
        int scale = context.getMaxMarkerSize();
        Dimension fullSize = plotArea.getCellSize();
        Rectangle shapeSize = new Rectangle(MarkerShape.FULL_SQUARE);
        if (shapeSize.width > fullSize.width / 3)
            shapeSize.width = fullSize.width / 3;

        if (shapeSize.width > scale)
            shapeSize.width = scale;

        shapeSize.height = fullSize.height / 2;
        if (shapeSize.height > scale)
            shapeSize.height = scale;

        switch (layout) {
            case LEFT:
            case RIGHT:
                contentSize = new Dimension(shapeSize.width, shapeSize.height);
                break;
            case TOP:
            case BOTTOM:
                contentSize = new Dimension(fullSize.width, fullSize.height / 2);
                break;
            default:
                contentSize = new Dimension(fullSize);
                break;
        }
        // The scale comes from the marker size, not from contentSize, even when TOP or BOTTOM
        // makes contentSize wider.
        computeScale(shapeSize);
    }

    /**
     * Each scale is actual size over reference size times 100, so a marker half the reference
     * width gets scaleX 50, before the clamp to 1..MAX_SCALE.
     */
    public void computeScale(Rectangle actualSize) {
        Rectangle meta = new Rectangle(MarkerShape.FULL_SQUARE);
        scaleX = (int) ((actualSize.width / (double) meta.width) * MAX_SCALE);
        scaleY = (int) ((actualSize.height / (double) meta.height) * MAX_SCALE);

        // Make sure size is sane
        if (scaleX > MAX_SCALE)
            scaleX = MAX_SCALE;
        else if (scaleX < 1)
            scaleX = 1;

        if (scaleY > MAX_SCALE)
            scaleY = MAX_SCALE;
        else if (scaleY < 1)
            scaleY = 1;

        // Keeping aspect shrinks the axis whose mapped length is longer: scaleX 50 and scaleY 50
        // mapping to 100 and 80 give scaleX 50*80/100 = 40.
        if (context.keepsMarkerAspect() && layout != NESTED) {
            double ax = context.getCoordinateMapper().scaleXLength(scaleX);
            double ay = context.getCoordinateMapper().scaleYLength(scaleY);
            if (ax > ay)
                scaleX = (int) (scaleX * ay / ax);
            else
                scaleY = (int) (scaleY * ax / ay);

            // Integer truncation can reach 0, so both scales are lifted back to 1.
            if (scaleX < 1) scaleX = 1;
            if (scaleY < 1) scaleY = 1;
        }
    }

    public Rectangle markerBounds(Rectangle markerSize) {
        plotArea.getCellSize();
        // The marker rectangle is contentSize placed at the cell origin plus this offset.
        Point offset = computeOffset();
        int x = markerSize.x + offset.x;
        int y = markerSize.y + offset.y;
        Rectangle drawSize = new Rectangle(contentSize);
        drawSize.translate(x, y);
        return drawSize;
    }

    public Point computeOffset() {
        Dimension fullSize = plotArea.getCellSize();
        int x = 0;
        // Content is centred vertically in the cell, or placed at the top when it is taller than
        // the cell.
        int y = (fullSize.height - contentSize.height) / 2;
        if (y < 0) {
            y = 0;
        }
        // Without labels the marker stays at x 0 and centred vertically. RIGHT puts the marker
        // after a label of width legendSize.width plus 100. TOP puts it in the lower half, since
        // contentSize.height is then half the cell. BOTTOM centres it in the upper half.
        if (hasLabels) {
            switch (layout) {
                case RIGHT:
                    x = legendSize.width + 100;
                    break;
                case TOP:
                    y = contentSize.height;
                    break;
                case BOTTOM:
                    y = (fullSize.height / 2 - contentSize.height) / 2;
                    break;
            }
            Preconditions.check(x >= 0);
            Preconditions.check(y >= 0);
        }
        return new Point(x, y);
    }

    protected void layoutLegend() {
        Dimension fullSize = plotArea.getCellSize();
        // On this early return legendSize keeps its earlier value; every read of legendSize is
        // reached only when hasLabels is true.
        if (fullSize.width < MIN_WIDTH || fullSize.height < GAP) {
            hasLabels = false;
            return;
        }

        switch (layout) {
            case BOTTOM:
            case TOP:
                // TOP and BOTTOM give the label half the cell height less GAP.
                legendSize = new Dimension(fullSize.width - GAP, fullSize.height / 2 - GAP);
                break;
            case NESTED:
                legendSize = new Dimension(fullSize.width - GAP, fullSize.height - GAP);
                break;
            default:
                // LEFT and RIGHT give the label the width left beside the marker.
                int width = fullSize.width - contentSize.width - GAP;
                legendSize = new Dimension(width, fullSize.height - GAP);
                // Horizontal alignments 0 and 2 are swapped for a reversed legend, matching the
                // LEFT/RIGHT swap in initialize; other values are kept.
                if (reverseOrder) {
                    switch (renderer.getHorizontalAlign()) {
                        case 0:
                            renderer.setHorizontalAlign(2);
                            break;
                        case 2:
                            renderer.setHorizontalAlign(0);
                            break;
                    }
                }
                break;
        }

        // When label text is not used, a long dummy string is laid out so the text box size is
        // maximised.
        Vector test = new Vector(1);
        String testLabel = new String("THIS IS A VERY VERY LONG DUMMY LABEL SO THE TEXT BOXSIZE FOR THE LEGEND IS MAXIMIZED");
        test.addElement(testLabel);

        Vector source = (useLabels) ? labels : test;
        Graphics g = context.getGraphics();
        // The formatter receives the title minimum and maximum font sizes, colIndex, the chosen
        // strings and legendSize as the space to fill.
        renderer.layout(g, context, useLabels, context.getTitleMinFontSize(), context.getTitleMaxFontSize(), colIndex, source, legendSize, context.getCoordinateMapper());
    }

    /**
     * The label is centred in the cell by default. RIGHT puts it at x 0, and LEFT puts it after
     * the marker at contentSize.width plus 100. TOP centres it in the upper half. BOTTOM puts it
     * below the marker. For a 1200x600 cell with TOP, legendSize is 1000x100, so x is 100 and y is
     * (300-100)/2 = 100.
     */
    private Point computeLegendOffset() {
        Dimension fullSize = plotArea.getCellSize();
        int x = (fullSize.width - legendSize.width) / 2;
        int y = fullSize.height / 2 - legendSize.height / 2;
        switch (layout) {
            case RIGHT:
                x = 0;
                break;
            case TOP:
                y = (fullSize.height / 2 - legendSize.height) / 2;
                break;
            case BOTTOM:
                y = contentSize.height;
                break;
            case NESTED:
                break;
            default:
                x = contentSize.width + 100;
                break;
        }

        // Negative offsets, from a label wider or taller than the cell, are clamped to 0.
        if (x < 0)
            x = 0;

        if (y < 0)
            y = 0;
        return new Point(x, y);
    }

    public Rectangle legendBounds(Rectangle markerSize) {
        Point offset = computeLegendOffset();
        int x = markerSize.x + offset.x;
        int y = markerSize.y + offset.y;
        Rectangle drawSize = new Rectangle(legendSize);
        drawSize.translate(x, y);
        return drawSize;
    }

    /**
     * Null and empty labels are kept, so label indices stay aligned with series indices; labels is
     * rebuilt on each call.
     */
    public void loadLabels(int size) {
        hasLabels = false;
        labels = new Vector(0);
        for (int i = 0; i < size; i++) {
            String s = context.getLegendLabel(i);
            if (s != null && !s.equals(""))
                hasLabels = true;

            labels.addElement(s);
        }
        count = labels.size();
    }

    public int getLabelCount() {
        return count;
    }

    /**
     * After release, any method that reads context throws a NullPointerException.
     */
    public void release() {
        context = null;
    }
}
