/*
 * Builds a chart legend by collecting one entry per row into parallel Vectors (label text, label
 * keys, marker keys, marker shapes and fill renderers), sizing a symbol box and a text box for
 * each page cell, and handing drawable objects to the context's render list. readSettings starts a
 * pass: it clears the lists and sets up the text formatters. One of addCategories,
 * addSeriesLabels, addAnnotations or buildGroups then fills the lists. A sizing method
 * (computeSizes or layoutSmall) sets labelSize and the marker scale, and layoutItems or
 * layoutLegend then sets legendSize. drawSymbols and drawLabels (or drawLegend for pie charts with
 * value or percent columns) walk the rows of the current page and place each entry in its cell
 * from pageLayout.pageBounds, so sizing has to finish before drawing.
 */
package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.BoundedDrawObject;
import com.dranetor.threedg.pfj.shapes.FillStyle;
import com.dranetor.threedg.pfj.shapes.LabelElement;
import com.dranetor.threedg.pfj.shapes.LabelFormatter;
import com.dranetor.threedg.pfj.label.PieLabelSizer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Vector;

public class PieLegendLayout implements Serializable
{

    /**
     * Measured in computeSizes to get the height of one line of legend text, which sets the symbol
     * size.
     */
    public static final String SAMPLE_TEXT = "S";
    /**
     * The position constants are compared against context.getLegendPosition(). readSettings swaps
     * TOP and LEFT for vertical legends.
     */
    public static final int POS_TOP = 0;
    public static final int POS_LEFT = 1;
    public static final int POS_BOTTOM = 2;
    public static final int POS_RIGHT = 3;
    public static final int POS_CUSTOM = 4;
    /**
     * Named aliases for the boolean arguments passed to the formatter and drawable constructors,
     * and for hasLabels.
     */
    public static final boolean FLAG_OFF = false;
    public static final boolean FLAG_ON = true;
    /**
     * Smallest cell height that keeps text in layoutItems and layoutLegend. Below it hasLabels is
     * cleared.
     */
    public static final int MIN_HEIGHT = 200;
    /**
     * Used as the minimum cell width in the layout checks, as the inset taken off text boxes, and
     * as part of the padding added in getLabelWidth.
     */
    protected static final int MARGIN = 400;
    protected static final int LARGE_LIMIT = 1000;
    protected static final int HUGE_LIMIT = 2000;
    protected static final int PADDING = 400;
    /**
     * Horizontal space between the symbol and the text, and between the value and percent columns
     * in drawLegend.
     */
    protected static final int GAP = 200;
    protected ChartCanvas context;
    /**
     * Render list taken from the context at construction. Every drawable this class creates is
     * given this list.
     */
    protected com.dranetor.threedg.pfj.shapes.RenderList canvas;
    protected ChartBase plot;
    protected Legend pageLayout;
    protected ChartRenderer host;
    protected PieLabelSizer metrics;
    /**
     * Vertical-legend flag from readSettings. It swaps the TOP and LEFT positions and, in
     * layoutItems, mirrors the text alignment.
     */
    protected boolean flipOrder;
    /**
     * Symbol box size for each cell. translateToChart places it, and its width is reserved to the
     * left of the text in TOP and LEFT layouts.
     */
    protected Dimension labelSize;
    /**
     * Text box size for each cell, set by layoutItems or layoutLegend and read by getLegendPoint
     * and drawLegend.
     */
    protected Dimension legendSize;
    protected Dimension valueLegendSize;
    protected Dimension percentLegendSize;
    /**
     * Rows added in the same pass share an index across these lists. The Total row from
     * addCategories goes only into labels and labelKeys, so those two can be longer than markers,
     * symbols and fillers.
     */
    protected Vector legendValues;
    protected Vector legendPercents;
    protected Vector labels;
    protected Vector labelKeys;
    protected Vector markers;
    protected Vector symbols;
    protected Vector fillers;
    /**
     * Taken from showsLegendLabels and passed unchanged to every LabelFormatter.layout call.
     */
    protected boolean transposed;
    protected String fontName;
    protected int fontStyle;
    /**
     * fontSize and fontIndex hold the same font size in two units. fontIndex is the coordinate
     * mapper's model-height form and fontSize is the form used for text measurement; readSettings
     * derives one from the other.
     */
    protected int fontSize;
    protected int fontIndex;
    protected int layoutMode;
    /**
     * True once at least one non-empty label (or the OTHER entry) has been added. Cleared again
     * when a cell is too small, which turns off all label drawing and symbol offsets.
     */
    protected boolean hasLabels;
    protected LabelFormatter legendPainter;
    protected LabelFormatter valuePainter;
    /**
     * Must be set through setDataSource before buildGroups or addTickLabels runs. Both read tick
     * values and labels from it.
     */
    NumericAxis dataSource;

    /**
     * Only ever set to true, in readSettings, and never set back to false. It enables the value
     * and percent columns for four graph type ids.
     */
    private boolean pieMode = false;

    /**
     * Marker scale in percent of MarkerShape.FULL_SQUARE, clamped to the range 1 to 100 by
     * setScale and passed to every MarkerRenderer.
     */
    protected double scaleX;
    protected double scaleY;

    public PieLegendLayout(ChartCanvas context_, ChartRenderer parent,
        ChartBase data, Legend layout)
    {
        context = context_;
        host = parent;
        plot = data;
        // Fetched once here, so a context whose render list changes later is not followed.
        canvas = context.getRenderList();
        pageLayout = layout;
        // Text measurement for the value, percent and widest-label widths uses the render graphics
        // available at construction.
        metrics = new PieLabelSizer(context, context.getRenderGraphics());
    }

    public void readSettings()
    {
        // Starts each pass with empty lists and hasLabels false, so the add methods that follow
        // append to a clean state.
        resetLists(0);
        layoutMode = context.getLegendPosition();
        flipOrder = context.isLegendVertical();
        // Only TOP and LEFT trade places for a vertical legend. For example, position 0 becomes 1
        // and 1 becomes 0, while BOTTOM, RIGHT and CUSTOM are kept.
        if (flipOrder)
        {
            if (layoutMode == POS_TOP)
            {
                layoutMode = POS_LEFT;
            }
            else if (layoutMode == POS_LEFT)
                layoutMode = POS_TOP;
        }
        transposed = context.showsLegendLabels();
        com.dranetor.threedg.pfj.shapes.PropertyId group = new com.dranetor.threedg.pfj.shapes.PropertyId(
            14, 0);
        // The flag decides which of the two font sizes is read from the context and which is
        // converted from it through the coordinate mapper.
        boolean isUnicode = context.isFontSizeAbsolute(group);
        if (isUnicode)
        {
            fontSize = context.getFontSize(group);
            fontIndex = context.getCoordinateMapper().toModelHeight(fontSize);
        }
        else
        {
            fontIndex = context.getFontSizeVC(group);
            fontSize = context.getCoordinateMapper().roundYLength(fontIndex);
        }
        fontStyle = context.getFontStyle(group);
        fontName = context.getFontName(group);
        int justify = context.getTextJustHoriz(group);
        // BOTTOM and RIGHT layouts ignore the justification property and always use 1.
        if (layoutMode == POS_BOTTOM || layoutMode == POS_RIGHT)
        {
            justify = 1;
        }
        // The two FLAG_OFF arguments are fixed. Color, rotation and wrapping come from the same
        // property group as the font.
        legendPainter = new LabelFormatter(context.getFontCache(), fontName, fontStyle,
            isUnicode, fontSize, fontIndex, context.getFillColor(group), justify, context
                .getTextRotation(group), FLAG_OFF, FLAG_OFF, context.getTextWrap(group));
        // The value and percent columns copy the label formatter's font settings but use
        // horizontal alignment 2.
        valuePainter = new LabelFormatter(legendPainter);
        valuePainter.setHorizontalAlign(2);
        // Only these four graph type ids turn on pieMode. Other types keep whatever value pieMode
        // already had.
        int graphId = context.getGraphType().getId();
        // graph types that get the extended pie legend
        if ((graphId == 55)
            || (graphId == 56)
            || (graphId == 93)
            || (graphId == 94))
        {
            pieMode = true;
        }

    }

    public void drawLabels()
    {
        int labelMode = context.getLegendContent();
        // The extended pie legend needs pieMode, a positive legend content setting and at least
        // one label. It draws labels and number columns together, so nothing else is done here.
        if (hasLabels && pieMode && (labelMode > 0))
        {
            drawLegend();
            return;
        }
        if (hasLabels)
        {
            com.dranetor.threedg.pfj.shapes.PropertyId group = new com.dranetor.threedg.pfj.shapes.PropertyId(
                14);
            FillStyle filler = new FillStyle(context, group);
            // stepNdx indexes the entry lists from the page offset, while cellNdx restarts at 0
            // for the cell position on the page. For example, offset 10 and rowCount 15 put
            // entries 10 to 14 into cells 0 to 4.
            int start = pageLayout.computeOffset();
            int end = pageLayout.rowCount();
            int cellNdx = 0;
            int stepNdx;
            for (stepNdx = start; stepNdx < end; stepNdx++)
            {
                String labelText = (String) labels.elementAt(stepNdx);
                com.dranetor.threedg.pfj.shapes.PropertyId element = (com.dranetor.threedg.pfj.shapes.PropertyId) labelKeys
                    .elementAt(stepNdx);
                Rectangle cellBox = pageLayout.pageBounds(cellNdx);
                // The text box is placed relative to the cell through getLegendPoint or
                // getLegendPointAlt, so legendSize must already be set.
                Rectangle labelBox = getLegendBounds(cellBox);
                cellNdx++;
                LabelElement item = new LabelElement(canvas, element, labelText,
                    labelBox, legendPainter, filler, FLAG_OFF);
            }
        }
    }

    public void drawLegend()
    {

        int labelMode = context.getLegendContent();
        // piePlot stays null for graph types outside the pie family, and then nothing is drawn.
        JChart_2D_Pie piePlot = null;
        if (context.getGraphType().isPieFamily())
        {
            piePlot = (JChart_2D_Pie) plot;
        }
        if ((piePlot != null) && (labelMode > 0))
        {
            com.dranetor.threedg.pfj.shapes.PropertyId group = new com.dranetor.threedg.pfj.shapes.PropertyId(
                14);
            FillStyle filler = new FillStyle(context, group);
            int start = pageLayout.computeOffset();
            int end = pageLayout.rowCount();
            int space = ((pageLayout.getCellSize()).width) - (labelSize.width)
                - MARGIN;
            Graphics g = context.getRenderGraphics();
            int cellNdx = 0;
            int stepNdx;
            // The cases run as follows. Case 1 adds a percent column, case 2 a value column, and
            // case 3 a value column followed by a percent column. Any other content value draws
            // nothing.
            switch (labelMode)
            {
            case 1:
                legendPercents = piePlot.calcLegendPercentages();
                percentLegendSize = measurePercentLegend();
                // The value formatter is laid out against the column strings and the measured
                // column box before any column text is created.
                valuePainter.layout(g, context, transposed, context.getTitleMinFontSize(),
                    context.getTitleMaxFontSize(), fontIndex, legendPercents, percentLegendSize,
                    context.getCoordinateMapper());
                for (stepNdx = start; stepNdx < end; stepNdx++)
                {
                    String labelText = (String) labels.elementAt(stepNdx);
                    // legendPercents needs an entry for every row index drawn on the page, or
                    // elementAt throws ArrayIndexOutOfBoundsException.
                    String percentString = (String) legendPercents
                        .elementAt(stepNdx);
                    com.dranetor.threedg.pfj.shapes.PropertyId element = (com.dranetor.threedg.pfj.shapes.PropertyId) labelKeys
                        .elementAt(stepNdx);
                    Rectangle cellBox = pageLayout.pageBounds(cellNdx);
                    Rectangle labelBox = getLegendBounds(cellBox);
                    Rectangle percentBox = new Rectangle(percentLegendSize);
                    percentBox.y = labelBox.y;
                    // The column shares the label's top edge and starts GAP past the text box. For
                    // example, labelBox.x 1000 and legendSize.width 3000 give a column x of 4200.
                    percentBox.x = labelBox.x + legendSize.width + GAP;
                    LabelElement labelItem = new LabelElement(canvas, element,
                        labelText, labelBox, legendPainter, filler,
                        FLAG_OFF);
                    LabelElement percentItem = new LabelElement(canvas, element,
                        percentString, percentBox, valuePainter, filler,
                        FLAG_OFF, FLAG_OFF);
                    cellNdx++;
                }
                break;
            case 2:
                legendValues = piePlot.calcLegendValues();
                valueLegendSize = measureValueLegend();
                valuePainter.layout(g, context, transposed, context.getTitleMinFontSize(),
                    context.getTitleMaxFontSize(), fontIndex, legendValues, valueLegendSize,
                    context.getCoordinateMapper());
                for (stepNdx = start; stepNdx < end; stepNdx++)
                {
                    String labelText = (String) labels.elementAt(stepNdx);
                    String valueString = (String) legendValues
                        .elementAt(stepNdx);
                    com.dranetor.threedg.pfj.shapes.PropertyId element = (com.dranetor.threedg.pfj.shapes.PropertyId) labelKeys
                        .elementAt(stepNdx);
                    Rectangle cellBox = pageLayout.pageBounds(cellNdx);
                    Rectangle labelBox = getLegendBounds(cellBox);
                    Rectangle valueBox = new Rectangle(valueLegendSize);
                    valueBox.y = labelBox.y;
                    // Placed like the percent column in case 1: same row, GAP to the right of the
                    // label text.
                    valueBox.x = labelBox.x + legendSize.width + GAP;
                    LabelElement labelItem = new LabelElement(canvas, element,
                        labelText, labelBox, legendPainter, filler,
                        FLAG_OFF);
                    LabelElement valueItem = new LabelElement(canvas, element,
                        valueString, valueBox, valuePainter, filler,
                        FLAG_OFF, FLAG_OFF);
                    cellNdx++;
                }
                break;
            case 3:
                legendPercents = piePlot.calcLegendPercentages();
                percentLegendSize = measurePercentLegend();
                valuePainter.layout(g, context, transposed, context.getTitleMinFontSize(),
                    context.getTitleMaxFontSize(), fontIndex, legendPercents, percentLegendSize,
                    context.getCoordinateMapper());
                // In this case valuePainter is laid out once with the percentages and then again
                // with the values.
                legendValues = piePlot.calcLegendValues();
                valueLegendSize = measureValueLegend();
                valuePainter.layout(g, context, transposed, context.getTitleMinFontSize(),
                    context.getTitleMaxFontSize(), fontIndex, legendValues, valueLegendSize,
                    context.getCoordinateMapper());

                for (stepNdx = start; stepNdx < end; stepNdx++)
                {
                    String labelText = (String) labels.elementAt(stepNdx);
                    String valueString = (String) legendValues
                        .elementAt(stepNdx);
                    String percentString = (String) legendPercents
                        .elementAt(stepNdx);
                    com.dranetor.threedg.pfj.shapes.PropertyId element = (com.dranetor.threedg.pfj.shapes.PropertyId) labelKeys
                        .elementAt(stepNdx);
                    Rectangle cellBox = pageLayout.pageBounds(cellNdx);
                    Rectangle labelBox = getLegendBounds(cellBox);
                    Rectangle valueBox = new Rectangle(valueLegendSize);
                    valueBox.y = labelBox.y;
                    valueBox.x = labelBox.x + legendSize.width + GAP;
                    Rectangle percentBox = new Rectangle(percentLegendSize);
                    percentBox.y = labelBox.y;
                    // The percent column follows the value column, so its x is valueBox.x plus the
                    // value width plus another GAP.
                    percentBox.x = valueBox.x + valueBox.width + GAP;
                    LabelElement labelItem = new LabelElement(canvas, element,
                        labelText, labelBox, legendPainter, filler,
                        FLAG_OFF);
                    LabelElement valueItem = new LabelElement(canvas, element,
                        valueString, valueBox, valuePainter, filler,
                        FLAG_OFF, FLAG_OFF);
                    LabelElement percentItem = new LabelElement(canvas, element,
                        percentString, percentBox, valuePainter, filler,
                        FLAG_OFF, FLAG_OFF);
                    cellNdx++;
                }
                break;

            }
        }
    }

    /**
     * Differs from measurePercentLegend only in the first argument to measureMaxWidth. Both take
     * their height from the same measurement, so the columns share a row height.
     */
    private Dimension measureValueLegend()
    {

        int width = metrics.measureMaxWidth(1, metrics
            .getMaxLabelSize(), legendPainter, fontSize, legendPainter
            .isWrapped());
        int height = metrics.measureMaxHeight(metrics.getMaxLabelSize(),
            legendPainter, fontSize);
        return new Dimension(width, height);
    }

    private Dimension measurePercentLegend()
    {
        int width = metrics.measureMaxWidth(0, metrics
            .getMaxLabelSize(), legendPainter, fontSize, legendPainter
            .isWrapped());
        int height = metrics.measureMaxHeight(metrics.getMaxLabelSize(),
            legendPainter, fontSize);
        return new Dimension(width, height);
    }

    public void drawSymbols()
    {

        // Symbols are drawn for the same page rows as the labels.
        int start = pageLayout.computeOffset();
        int end = pageLayout.rowCount();
        int size = fillers.size();
        // The end is capped at the fillers list because labels and labelKeys can hold extra
        // entries, such as the Total row, that have no symbol.
        if (end > size)
            end = size;
        int cellNdx = 0;
        for (int stepNdx = start; stepNdx < end; stepNdx++)
        {
            com.dranetor.threedg.pfj.shapes.PropertyId element = (com.dranetor.threedg.pfj.shapes.PropertyId) markers
                .elementAt(stepNdx);
            MarkerShape shape = (MarkerShape) symbols.elementAt(stepNdx);
            com.dranetor.threedg.pfj.shapes.ShapeRenderer filler = (com.dranetor.threedg.pfj.shapes.ShapeRenderer) fillers
                .elementAt(stepNdx);
            drawSymbol(cellNdx, element, shape, filler, stepNdx);
            cellNdx++;
        }
    }

    protected void drawSymbol(int cellNdx,
        com.dranetor.threedg.pfj.shapes.PropertyId element,
        MarkerShape shape,
        com.dranetor.threedg.pfj.shapes.ShapeRenderer filler, int itemNdx)
    {

        Rectangle cellBox = pageLayout.pageBounds(cellNdx);
        Rectangle symbolBox = translateToChart(cellBox);
        // CUSTOM fills the whole symbol box with the filler. The other positions draw a scaled
        // marker centered in the box.
        if (layoutMode == POS_CUSTOM)
        {
            BoundedDrawObject item = new BoundedDrawObject(canvas, element,
                symbolBox.x, symbolBox.y, symbolBox.width, symbolBox.height,
                filler);
        }
        else
        {

            // For shapes built with type 4, as addAnnotations builds them, the shape's color is
            // copied into the filler and the row's label text is attached to the marker.
            if (shape.getType() == 4)
            {
                filler.setFillColor(shape.getColor());
            }
            // Center of the symbol box. For example, x 100 and width 300 give midX 250.
            int midX = symbolBox.x + (symbolBox.width / 2);
            int midY = symbolBox.y + (symbolBox.height / 2);
            Point center = new Point(midX, midY);
            MarkerRenderer item = new MarkerRenderer(canvas, element, shape,
                center, scaleX, scaleY, filler, null, true);
            if (shape.getType() == 4)
            {
                item.setLabel((String) labels.elementAt(itemNdx));
            }
        }
    }

    /**
     * Simpler sizing than computeSizes: it bases the symbol on the cell size and the maximum
     * marker size instead of on measured text.
     */
    protected void layoutSmall()
    {
        int maxSymbolSize = context.getMaxMarkerSize();
        Dimension cellSize = pageLayout.getCellSize();
        Dimension symbolSize = new Dimension(MarkerShape.FULL_SQUARE.width, MarkerShape.FULL_SQUARE.height);
        // Width is capped first at a third of the cell width, then at the maximum marker size.
        // Height is half the cell height, also capped. For example, a 1200 by 800 cell with a
        // maximum of 500 gives a width of at most 400 and a height of 400.
        if (symbolSize.width > (cellSize.width / 3))
        {
            symbolSize.width = cellSize.width / 3;
        }
        if (symbolSize.width > maxSymbolSize)
        {
            symbolSize.width = maxSymbolSize;
        }
        symbolSize.height = cellSize.height / 2;
        if (symbolSize.height > maxSymbolSize)
        {
            symbolSize.height = maxSymbolSize;
        }
        switch (layoutMode)
        {
        case POS_TOP:
        case POS_LEFT:
            // TOP and LEFT reserve only the symbol's own size. BOTTOM and RIGHT give the symbol a
            // full-width half of the cell, and CUSTOM the whole cell.
            labelSize = new Dimension(symbolSize.width, symbolSize.height);
            break;
        case POS_BOTTOM:
        case POS_RIGHT:
            labelSize = new Dimension(cellSize.width, cellSize.height / 2);
            break;
        case POS_CUSTOM:
        default:
            labelSize = new Dimension(cellSize);
            break;
        }
        setScale(symbolSize);
    }

    protected void computeSizes()
    {
        Dimension cellSize = pageLayout.getCellSize();
        Graphics g = context.getRenderGraphics();
        // The large bound keeps the measurement of the single sample letter from being limited by
        // the box, so the result reflects one line at fontSize.
        Dimension sampleSize = new Dimension(16000, 16000);
        sampleSize = legendPainter.measureText(g, SAMPLE_TEXT, fontSize,
            sampleSize, null, FLAG_OFF);
        // The measured height is converted to model units before fitDimension turns it into a
        // symbol size limited by the cell.
        sampleSize = fitDimension(cellSize, context.getCoordinateMapper().toModelDimension(sampleSize).height);
        switch (layoutMode)
        {
        case POS_TOP:
        case POS_LEFT:
            labelSize = new Dimension(sampleSize.width, sampleSize.height);
            break;
        case POS_BOTTOM:
        case POS_RIGHT:
            labelSize = new Dimension(cellSize.width, cellSize.height / 2);
            break;
        case POS_CUSTOM:
        default:
            labelSize = new Dimension(cellSize);
            break;
        }
        setScale(sampleSize);
    }

    /**
     * Turns one text height into a symbol size: 0.65 of the height times the marker scale factors,
     * then capped at a third of the width and the full height of bounds, and at the maximum marker
     * size. For example, height 400 with factors of 1 gives 260 by 260. A 600-wide cell then caps
     * the width at 200.
     */
    private Dimension fitDimension(Dimension bounds, int bestHeight)
    {

        int maxSymbolSize = context.getMaxMarkerSize();
        Dimension symbolSize = new Dimension(MarkerShape.FULL_SQUARE.width,
            MarkerShape.FULL_SQUARE.height);
        symbolSize.height = (int) (bestHeight * 0.65 * (context.getMarkerScale()
            .getHeightFactor()));
        symbolSize.width = (int) (bestHeight * 0.65 * (context.getMarkerScale()
            .getWidthFactor()));
        if (symbolSize.width > (bounds.width / 3))
        {
            symbolSize.width = bounds.width / 3;
        }
        if (symbolSize.height > bounds.height)
        {
            symbolSize.height = bounds.height;
        }
        if (symbolSize.width > maxSymbolSize)
        {
            symbolSize.width = maxSymbolSize;
        }
        if (symbolSize.height > maxSymbolSize)
        {
            symbolSize.height = maxSymbolSize;
        }
        return symbolSize;
    }

    /**
     * Scales are whole percentages of the FULL_SQUARE size, truncated and then clamped to 1 to
     * 100. For example, an intended width of 150 against a default of 300 gives scaleX 50.
     */
    public void setScale(Dimension intendedSize)
    {
        Dimension defaultSize = new Dimension(MarkerShape.FULL_SQUARE.width,
            MarkerShape.FULL_SQUARE.height);
        scaleX = (int) (((double) intendedSize.width / (double) defaultSize.width) * 100.0);
        scaleY = (int) (((double) intendedSize.height / (double) defaultSize.height) * 100.0);
        if (scaleX > 100.0)
        {
            scaleX = 100.0;
        }
        else if (scaleX < 1.0)
        {
            scaleX = 1.0;
        }
        if (scaleY > 100.0)
        {
            scaleY = 100.0;
        }
        else if (scaleY < 1.0)
        {
            scaleY = 1.0;
        }
        // To keep the aspect ratio, both scales are mapped to screen lengths and the larger axis
        // is shrunk by the ratio. For example, scaleX 50 with lengths 100 and 80 becomes 50*80/100
        // = 40. CUSTOM is left stretched.
        if (context.keepsMarkerAspect()
            && (layoutMode != PieLegendLayout.POS_CUSTOM))
        {
            double scaleWidth = context.getCoordinateMapper().scaleXLength(scaleX);
            double scaleHeight = context.getCoordinateMapper().scaleYLength(scaleY);
            if (scaleWidth > scaleHeight)
            {
                scaleX = (int) ((scaleX * scaleHeight) / scaleWidth);
            }
            else
            {
                scaleY = (int) ((scaleY * scaleWidth) / scaleHeight);
            }
            // The aspect correction can truncate a scale to 0, so the lower bound is applied
            // again.
            if (scaleX < 1.0)
            {
                scaleX = 1.0;
            }
            if (scaleY < 1.0)
            {
                scaleY = 1.0;
            }
        }
    }

    /**
     * Gives the symbol box for a cell: a labelSize rectangle moved to the cell origin plus
     * getOffset.
     */
    public Rectangle translateToChart(Rectangle base)
    {

        Dimension cellSize = pageLayout.getCellSize();
        Point offset = getOffset();
        int offsetX = base.x + offset.x;
        int offsetY = base.y + offset.y;
        Rectangle result = new Rectangle(labelSize);
        result.translate(offsetX, offsetY);
        return result;
    }

    /**
     * By default the symbol is centered vertically in the cell at x 0. For example, cell height
     * 800 and symbol height 200 give y 300. The per-position adjustments apply only while
     * hasLabels is set.
     */
    public Point getOffset()
    {

        Dimension cellSize = pageLayout.getCellSize();
        int xPos = 0;
        int yPos = (cellSize.height - labelSize.height) / 2;
        if (yPos < 0)
            yPos = 0;
        if (hasLabels)
        {
            switch (layoutMode)
            {
            case POS_TOP:
                break;
            case POS_LEFT:
                // LEFT pushes the symbol against the cell's right edge, leaving the text on its
                // left.
                xPos = cellSize.width - labelSize.width;
                break;
            case POS_BOTTOM:
                // BOTTOM puts the symbol in the lower half, and RIGHT centers it within the upper
                // half. getLegendPoint places the text in the opposite half.
                yPos = labelSize.height;
                break;
            case POS_RIGHT:
                yPos = ((cellSize.height / 2) - labelSize.height) / 2;
                break;
            case POS_CUSTOM:
            default:
                break;
            }
            // A symbol wider than the cell in LEFT layout, or taller than half the cell in RIGHT
            // layout, yields a negative offset and fails these checks.
            Preconditions.check(xPos >= 0);
            Preconditions.check(yPos >= 0);
        }
        return new Point(xPos, yPos);
    }

    protected void layoutItems()
    {
        Dimension cellSize = pageLayout.getCellSize();
        // Cells narrower than MARGIN or shorter than MIN_HEIGHT get no text: hasLabels is cleared,
        // which also disables drawLabels.
        if ((cellSize.width >= MARGIN) && (cellSize.height >= MIN_HEIGHT))
        {
            int maxWidth;
            switch (layoutMode)
            {
            case POS_TOP:
            case POS_LEFT:
            default:
                // Text takes the cell width left after the symbol, less MARGIN. For example, a
                // 4000 by 600 cell with a symbol width of 300 gives a text box of 3300 by 200.
                maxWidth = (cellSize.width - (labelSize.width)) - MARGIN;
                legendSize = new Dimension(maxWidth, cellSize.height - MARGIN);
                // Only alignments 0 and 2 are mirrored. Because this flips the current value, a
                // second layoutItems call without a new readSettings flips it back.
                if (flipOrder)
                {
                    switch (legendPainter.getHorizontalAlign())
                    {
                    case 0:
                        legendPainter.setHorizontalAlign(2);
                        break;
                    case 2:
                        legendPainter.setHorizontalAlign(0);
                        break;
                    }
                }
                break;
            case POS_BOTTOM:
            case POS_RIGHT:
                // BOTTOM and RIGHT give the text one half of the cell height, and the symbol the
                // other half.
                legendSize = new Dimension(cellSize.width - MARGIN,
                    (cellSize.height / 2) - MARGIN);
                break;
            case POS_CUSTOM:
                legendSize = new Dimension(cellSize.width - MARGIN,
                    cellSize.height - MARGIN);
                break;
            }
            Graphics g = context.getRenderGraphics();
            // The formatter fits all label strings into legendSize within the title font size
            // limits.
            legendPainter.layout(g, context, transposed, context.getTitleMinFontSize(), context
                .getTitleMaxFontSize(), fontIndex, labels, legendSize, context.getCoordinateMapper());
        }
        else
        {
            hasLabels = FLAG_OFF;
        }
    }

    /**
     * Alternative to layoutItems: the text box is as wide as the widest measured label and as tall
     * as the whole cell. The formatter is not laid out here.
     */
    protected void layoutLegend()
    {
        Dimension cellSize = pageLayout.getCellSize();
        if ((cellSize.width >= MARGIN) && (cellSize.height >= MIN_HEIGHT))
        {
            legendSize = new Dimension();
            legendSize.width = metrics.measureMaxWidth(2,
                metrics.getMaxLabelSize(), legendPainter, fontSize,
                legendPainter.isWrapped());
            legendSize.height = cellSize.height;
        }
        else
        {
            hasLabels = FLAG_OFF;
        }
    }

    private Point getLegendPoint()
    {
        Dimension cellSize = pageLayout.getCellSize();
        // The horizontal and vertical centering set here remain for BOTTOM, RIGHT and CUSTOM,
        // where the switch changes at most the y offset.
        int xPos = (cellSize.width - legendSize.width) / 2;
        int yPos = (cellSize.height / 2) - (legendSize.height / 2);
        switch (layoutMode)
        {
        case POS_TOP:
        default:
            // TOP and unknown positions start the text GAP past the symbol, centered vertically.
            // For example, a 600-high cell with text height 200 gives y 200, and a symbol width of
            // 300 gives x 500.
            xPos = (labelSize.width) + GAP;
            yPos = (cellSize.height / 2) - (legendSize.height / 2);
            break;
        case POS_BOTTOM:
            yPos = ((cellSize.height / 2) - legendSize.height) / 2;
            break;
        case POS_LEFT:
            xPos = 0;
            yPos = (cellSize.height / 2) - (legendSize.height / 2);
            break;
        case POS_RIGHT:
            yPos = labelSize.height;
            break;
        case POS_CUSTOM:
            break;
        }
        // Both offsets are clamped to zero, so text larger than the cell stays anchored at the
        // cell's top-left corner.
        if (xPos < 0)
            xPos = 0;
        if (yPos < 0)
            yPos = 0;
        return new Point(xPos, yPos);
    }

    /**
     * Same placement as getLegendPoint, but only x is clamped. Text taller than its space gets a
     * negative y and is centered past the cell's top edge.
     */
    private Point getLegendPointAlt()
    {
        Dimension cellSize = pageLayout.getCellSize();
        int xPos = (cellSize.width - legendSize.width) / 2;
        int yPos = (cellSize.height / 2) - (legendSize.height / 2);
        switch (layoutMode)
        {
        case POS_TOP:
        default:
            xPos = (labelSize.width) + GAP;
            yPos = (cellSize.height / 2) - (legendSize.height / 2);
            break;
        case POS_BOTTOM:
            yPos = ((cellSize.height / 2) - legendSize.height) / 2;
            break;
        case POS_LEFT:
            xPos = 0;
            yPos = (cellSize.height / 2) - (legendSize.height / 2);
            break;
        case POS_RIGHT:
            yPos = labelSize.height;
            break;
        case POS_CUSTOM:
            break;
        }
        if (xPos < 0)
            xPos = 0;
        return new Point(xPos, yPos);
    }

    public Rectangle getLegendBounds(Rectangle held)
    {
        Point offset;
        // The context setting chooses between clamped and unclamped vertical placement.
        if (context.isLegendOffsetUnclamped())
        {
            offset = getLegendPointAlt();
        }
        else
        {
            offset = getLegendPoint();
        }
        int offsetX = held.x + offset.x;
        int offsetY = held.y + offset.y;
        Rectangle result = new Rectangle(legendSize);
        result.translate(offsetX, offsetY);
        return result;
    }

    /**
     * Each list is replaced, not cleared, so any Vector handed out earlier keeps its old contents.
     * n is only the initial capacity.
     */
    public void resetLists(int n)
    {
        hasLabels = FLAG_OFF;
        labels = new Vector(n);
        labelKeys = new Vector(n);
        markers = new Vector(n);
        symbols = new Vector(n);
        fillers = new Vector(n);
        legendValues = new Vector(n);
        legendPercents = new Vector(n);
    }

    public void addAnnotations()
    {

        GraphType graphType = context.getGraphType();
        // Only bar or pareto, polar, radar and scatter charts list data markers. Every other graph
        // type returns with the lists unchanged.
        if (graphType.isBarOrPareto()
            || graphType.isPolar()
            || graphType.isRadar()
            || graphType.isScatter())
        {
        }
        else
        {
            return;
        }
        // This local list of data markers shadows the field. The field is reached below through
        // this.markers.
        Vector markers = context.getDataMarkers();
        if ((markers == null) || markers.isEmpty())
        {
            return;
        }
        for (int i = 0; i < markers.size(); i++)
        {
            DataMarker marker = (DataMarker) markers.elementAt(i);
            com.dranetor.threedg.pfj.shapes.PropertyId dataRef = marker.getDataRef();
            int subRef = marker.getIndex();
            // A marker is listed only if its data property is visible, it is selected, and its
            // marker property is visible, checked in that order.
            if (!(context.isVisible(context.getDataProperty(dataRef,
                subRef))))
            {
                continue;
            }
            if (!marker.isSelected())
            {
                continue;
            }
            if (!(context.isVisible(context.getMarkerProperty(dataRef,
                subRef))))
            {
                continue;
            }
            com.dranetor.threedg.pfj.shapes.PropertyId current = new com.dranetor.threedg.pfj.shapes.PropertyId(
                248);

            // The item number is the marker's position in the context's list, not in the legend,
            // so skipped markers leave gaps in the numbering.
            current.setItem(i);
            labelKeys.addElement(current);
            String label = context.getText(context.getDataProperty(dataRef, subRef));
            labels.addElement(label);
            com.dranetor.threedg.pfj.shapes.PropertyId current2 = new com.dranetor.threedg.pfj.shapes.PropertyId(
                249);
            current2.setItem(i);
            this.markers.addElement(current2);
            com.dranetor.threedg.pfj.shapes.ShapeRenderer filler = new FillStyle(context, current2);
            // The line color of the data property is used for both the filler outline and the
            // marker shape, so symbol and series match.
            Color color = context.getLineColor(context.getDataProperty(dataRef, subRef));
            filler.setLineColor(color);
            fillers.addElement(filler);
            // Type 4 is what drawSymbol checks to recolor the filler and attach the label text.
            MarkerShape shape = new MarkerShape(MarkerShape.FULL_SQUARE,
                4, context.getMarkerSize(context.getDataProperty(dataRef,
                subRef)), color);
            int symbolSize = shape.getSize();
            // The extra value is the marker size converted to model height.
            shape.setExtra(context.getCoordinateMapper().toModelHeight(
                symbolSize));
            symbols.addElement(shape);
        }
    }

    public void addCategories()
    {

        boolean flagExplode = false;
        JChart_2D_Pie piePlot = null;
        GraphType graphType = context.getGraphType();
        if (graphType.isPieFamily())
        {
            piePlot = (JChart_2D_Pie) plot;
            flagExplode = piePlot.hasExplodedSlices();
        }
        boolean isRev = context.isLegendReversed();
        // check equality of flags, indicating consistency of required order
        boolean fOk = (pageLayout.isReversed() == isRev);
        int maxItem = context.getLegendEntryCount();
        ColumnCursor cursor = plot.getIndex(fOk);
        int ix;
        while (cursor.hasNext())
        {
            ix = cursor.next();

            boolean hasLabel = true;
            if (piePlot != null)
            {
                // Suppressed pie slices get no entry in any list, so indices in the lists no
                // longer match column indices.
                hasLabel = !piePlot.isLabelSuppressed(ix);
            }
            if (hasLabel)
            {
                int valueId = cursor.valueAt(ix);
                String label = context.getColumnLabel(ix);
                labels.addElement(label);
                // A null or empty label is still stored to keep the lists aligned, but it does not
                // turn hasLabels on.
                if ((label != null) && (!label.equals("")))
                {
                    hasLabels = FLAG_ON;
                }
                com.dranetor.threedg.pfj.shapes.PropertyId current = new com.dranetor.threedg.pfj.shapes.PropertyId(
                    14, valueId);
                labelKeys.addElement(current);
                com.dranetor.threedg.pfj.shapes.PropertyId current2 = new com.dranetor.threedg.pfj.shapes.PropertyId(
                    13, valueId);
                markers.addElement(current2);
                // Marker attributes are looked up with the item wrapped modulo the legend entry
                // count. For example, valueId 7 with a count of 5 uses item 2. A count of zero
                // throws ArithmeticException.
                com.dranetor.threedg.pfj.shapes.PropertyId event = new com.dranetor.threedg.pfj.shapes.PropertyId(
                    -3, valueId % maxItem);
                event.setSeries(valueId);
                MarkerShape shape = getLabelInfo(event);
                // Bubble charts without marker shapes replace the looked-up shape with a
                // FULL_SQUARE built with the flag true.
                if (graphType.isBubble() && !context.usesMarkerShapes())
                {
                    shape = new MarkerShape(MarkerShape.FULL_SQUARE, true);
                }
                symbols.addElement(shape);
                // Categories take their fill from row ix of column 0. addSeriesLabels takes it
                // from column ix of row 0.
                com.dranetor.threedg.pfj.shapes.ShapeRenderer filler = plot.getElement(ix, 0);
                fillers.addElement(filler);
            }
        }

        // Exploded pie slices add an OTHER entry after all the category entries.
        if (flagExplode)
        {
            addOtherLabel();
        }

        int labelMode = context.getLegendContent();

        // The Total row goes only into labels and labelKeys. Its key item is the cursor size, so
        // it comes after the last index the cursor gives. drawSymbols caps its range so that this
        // row gets no symbol.
        if ((piePlot != null) && pieMode && (labelMode > 0))
        {
            com.dranetor.threedg.pfj.shapes.PropertyId labelName = new com.dranetor.threedg.pfj.shapes.PropertyId(
                14, cursor.size());
            labelKeys.addElement(labelName);
            labels.addElement("Total:");
        }

    }

    /**
     * Follows the same steps as addCategories, but with row labels, the cursor from getRiser and
     * fills from row 0. It adds no Total row.
     */
    public void addSeriesLabels()
    {

        boolean flagExplode = false;
        JChart_2D_Pie piePlot = null;
        GraphType graphType = context.getGraphType();
        if (graphType.isPieFamily())
        {
            piePlot = (JChart_2D_Pie) plot;
            flagExplode = piePlot.hasExplodedSlices();
        }
        boolean isRev = context.isLegendReversed();
        // check equality of flags, indicating consistency of required order
        boolean fOk = (pageLayout.isReversed() == isRev);
        int maxItem = context.getLegendEntryCount();
        AxisLayout cursor = plot.getRiser(fOk);
        int ix;
        while (cursor.hasNext())
        {
            ix = cursor.next();
            boolean hasLabel = true;
            if (piePlot != null)
            {
                hasLabel = !piePlot.isLabelSuppressed(ix);
            }
            if (hasLabel)
            {
                int valueId = cursor.valueAt(ix);
                String label = context.getRowLabel(ix);
                labels.addElement(label);
                if ((label != null) && (!label.equals("")))
                {
                    hasLabels = FLAG_ON;
                }

                com.dranetor.threedg.pfj.shapes.PropertyId current3 = new com.dranetor.threedg.pfj.shapes.PropertyId(
                    14, valueId);
                labelKeys.addElement(current3);

                com.dranetor.threedg.pfj.shapes.PropertyId current4 = new com.dranetor.threedg.pfj.shapes.PropertyId(
                    13, valueId);
                markers.addElement(current4);
                com.dranetor.threedg.pfj.shapes.PropertyId group = new com.dranetor.threedg.pfj.shapes.PropertyId(
                    -3, valueId % maxItem);
                group.setSeries(valueId);
                MarkerShape shape = getLabelInfo(group);
                if (graphType.isBubble() && !context.usesMarkerShapes())
                {
                    shape = new MarkerShape(MarkerShape.FULL_SQUARE, true);
                }
                symbols.addElement(shape);
                com.dranetor.threedg.pfj.shapes.ShapeRenderer item = plot.getElement(0, ix);
                fillers.addElement(item);
            }
        }

        if (flagExplode)
        {
            addOtherLabel();
        }

    }

    /**
     * The OTHER entry uses item and series -1 for its keys and sets hasLabels even if its text is
     * empty. It adds one element to each of the five lists.
     */
    private void addOtherLabel()
    {
        String otherText = context.resources
            .getString("OTHER");
        labels.addElement(otherText);
        com.dranetor.threedg.pfj.shapes.PropertyId labelKey = new com.dranetor.threedg.pfj.shapes.PropertyId(
            14, -1);
        labelKeys.addElement(labelKey);

        com.dranetor.threedg.pfj.shapes.PropertyId group = new com.dranetor.threedg.pfj.shapes.PropertyId(
            -3, -1);
        group.setSeries(-1);
        MarkerShape shape = getLabelInfo(group);
        if (context.getGraphType().isBubble() && !context.usesMarkerShapes())
        {
            shape = new MarkerShape(MarkerShape.FULL_SQUARE, true);
        }
        symbols.addElement(shape);
        com.dranetor.threedg.pfj.shapes.PropertyId markerKey = new com.dranetor.threedg.pfj.shapes.PropertyId(
            -3, -1);
        markers.addElement(markerKey);
        com.dranetor.threedg.pfj.shapes.ShapeRenderer filler = new FillStyle(context, markerKey);
        fillers.addElement(filler);

        hasLabels = FLAG_ON;
    }

    /**
     * Returns a plain FULL_SQUARE unless the context uses marker shapes and the marker type for
     * the key is nonzero. In that case it uses the context's shape.
     */
    MarkerShape getLabelInfo(com.dranetor.threedg.pfj.shapes.PropertyId group)
    {
        MarkerShape shape = null;
        if (context.usesMarkerShapes())
        {
            if (context.getMarkerType(group) == 0)
            {
                shape = new MarkerShape(MarkerShape.FULL_SQUARE);
            }
            else
            {
                shape = context.getMarkerShape(group);
            }
        }
        else
        {
            shape = new MarkerShape(MarkerShape.FULL_SQUARE);
        }
        return shape;
    }

    public void buildGroups()
    {
        if (context.isTextLegend())
        {
            // For a text legend the labels list becomes the data source's own Vector. labelKeys is
            // appended to, not reset, so resetLists should run first.
            labels = dataSource.getLabelStrings();
            int ix;
            int length = labels.size();
            for (ix = 0; ix < length; ix++)
            {
                com.dranetor.threedg.pfj.shapes.PropertyId labelKey = new com.dranetor.threedg.pfj.shapes.PropertyId(
                    14, ix);

                labelKeys.addElement(labelKey);
            }
        }
        else
        {

            Vector ticks = dataSource.getTickValues();
            int tickCount = ticks.size();
            // Ranges need at least two ticks: one for the lower bound and one for the upper.
            Preconditions.check(tickCount > 1);
            double gapStart = 0.0;
            double gapEnd = 0.0;
            double next = 0.0;
            String label;
            int ix;
            for (ix = 0; ix < (tickCount - 1); ix++)
            {
                next = ((Double) ticks.elementAt(ix)).doubleValue();
                gapStart = next;
                gapEnd = ((Double) ticks.elementAt(ix + 1)).doubleValue();
                // Each tick except the last becomes a range between the midpoints with its
                // neighbours. With ticks 0, 10 and 20, tick 0 gives "< 5.0" and tick 10 gives "5.0
                // - 15.0". The code after the loop adds "> 15.0", so there are three labels for
                // three ticks.
                next = (gapStart + gapEnd) / 2;
                if (ix == 0)
                {
                    label = "< " + next;
                }
                else
                {
                    double less = ((Double) ticks.elementAt(ix - 1)).doubleValue();
                    double inter = (less + gapStart) / 2;
                    label = inter + " - " + next;
                }
                labels.addElement(label);

                com.dranetor.threedg.pfj.shapes.PropertyId labelKey = new com.dranetor.threedg.pfj.shapes.PropertyId(
                    14, ix);

                labelKeys.addElement(labelKey);
            }

            // The last label uses the midpoint of the final two ticks, and its key item is
            // tickCount - 1, the value ix has after the loop.
            gapStart = ((Double) ticks.elementAt(tickCount - 2)).doubleValue();
            gapEnd = ((Double) ticks.elementAt(tickCount - 1)).doubleValue();
            next = (gapStart + gapEnd) / 2;
            label = "> " + next;
            labels.addElement(label);

            com.dranetor.threedg.pfj.shapes.PropertyId labelKey = new com.dranetor.threedg.pfj.shapes.PropertyId(
                14, ix);

            labelKeys.addElement(labelKey);
        }
        // Symbols are built after the labels because addTickLabels makes one per label.
        addTickLabels();
        if (labels.size() > 0)
        {
            hasLabels = FLAG_ON;
        }
        return;
    }

    /**
     * Each label gets a plain square symbol whose fill comes from the chart at the screen position
     * of the tick with the same index. The tick list therefore needs at least as many entries as
     * labels.
     */
    public void addTickLabels()
    {
        ChartBase graph = context.getChart();
        Vector ticks = dataSource.getTickValues();
        com.dranetor.threedg.pfj.shapes.PropertyId markerKey;

        for (int ix = 0; ix < labels.size(); ix++)
        {

            markerKey = new com.dranetor.threedg.pfj.shapes.PropertyId(
                18);
            markerKey.setItem(ix);
            markers.addElement(markerKey);
            double aValue = ((Double) ticks.elementAt(ix)).doubleValue();
            com.dranetor.threedg.pfj.shapes.ShapeRenderer filler = graph
                .getElementAtFraction(markerKey, dataSource.valueToScreen(aValue));
            fillers.addElement(filler);

            MarkerShape shape = new MarkerShape(MarkerShape.FULL_SQUARE);
            symbols.addElement(shape);
        }

        return;
    }

    public int getLabelWidth()
    {

        int width = 0;
        // Only page layout mode 0 measures labels. Any other mode returns 0.
        if (pageLayout.getLayoutMode() == 0)
        {
            FontMetrics metrics = createFontMetrics();
            Dimension result = new Dimension(0, 0);
            int cx;
            int cy;
            for (int ix = 0; ix < labels.size(); ix++)
            {
                String label = (String) labels.elementAt(ix);
                if (label != null && label.length() > 0)
                {
                    cx = metrics.stringWidth(label);
                    cy = metrics.getMaxAscent() + metrics.getMaxDescent()
                        + metrics.getLeading() - metrics.getLeading();
                    result.width = Math.max(result.width, cx);
                    result.height = Math.max(result.height, cy);
                }
            }

            // The widest label in pixels is converted to model units, widened by half, and padded
            // with MARGIN + PADDING. For example, a model width of 2000 gives 3800.
            width = (context.getCoordinateMapper().toModelHeight(result.width) * 3) / 2 + (MARGIN + PADDING);

        }

        return width;
    }

    private FontMetrics createFontMetrics()
    {
        FontMetrics fontMetrics;
        Graphics g = context.getRenderGraphics();
        boolean ownsGraphics = false;

        // Without render graphics, a Graphics is taken from an offscreen image the size of the
        // context bounds and disposed after the metrics are read.
        if (g == null)
        {
            Frame parentFrame = new Frame();
            parentFrame.pack();
            Rectangle areaToCreate = context.getBounds();
            Image newImage = context.createOffscreenImage(areaToCreate.width,
                areaToCreate.height);
            g = newImage.getGraphics();
            parentFrame.dispose();
            ownsGraphics = true;
        }

        int fontFaceStyle = 0;
        // Style bits 1 and 2 swap places: style 1 becomes face style 2, 2 becomes 1, and 3 stays
        // 3.
        fontFaceStyle += ((fontStyle & 1) != 0) ? 2 : 0;
        fontFaceStyle += ((fontStyle & 2) != 0) ? 1 : 0;

        fontMetrics = g.getFontMetrics(context.getFontCache().get(
            fontName, fontFaceStyle, fontSize));
        if (ownsGraphics)
        {
            g.dispose();
        }
        return fontMetrics;
    }

    public int getLabelCount()
    {

        int count = 0;
        if (labels != null)
        {
            count = labels.size();
        }
        return count;
    }

    /**
     * Maps a series index to an evenly spaced fraction from 0 to 1 over the labels. For example, 5
     * labels and series 2 give 2 * 0.25 = 0.5. Series -3 is treated as 0.
     */
    public double getFraction(com.dranetor.threedg.pfj.shapes.PropertyId attr)
    {

        int ndx = attr.getSeries();
        if (ndx == -3)
        {
            ndx = 0;
        }
        double delta;
        if (getLabelCount() == 1)
        {
            // With one label, index 0 maps to 0 and any other index falls outside the checked
            // range.
            delta = 1;
        }
        else
        {
            delta = 1.0 / (getLabelCount() - 1);
        }
        double fraction = ndx * delta;
        Preconditions.check(fraction >= 0 && fraction <= 1);
        return fraction;
    }

    public void setDataSource(NumericAxis source)
    {

        dataSource = source;
        return;
    }

    /**
     * Drops the reference to the chart context.
     */
    public void release()
    {
        // Every method that reads context throws NullPointerException after this.
        context = null;
    }

    /**
     * Estimates the total legend width: the summed pixel widths of the labels, converted to model
     * units, plus 600.
     */
    public int computeLegendSize()
    {
        int width = 0;
        FontMetrics metrics = createFontMetrics();
        for (int ix = 0; ix < labels.size(); ix++)
        {
            String label = (String) labels.elementAt(ix);
            if (label != null && label.length() > 0)
            {
                width = width + metrics.stringWidth(label);
            }
        }
        // layoutMode is reset here to the raw legend position, so the TOP/LEFT swap readSettings
        // applies for vertical legends no longer holds for later layout calls.
        layoutMode = context.getLegendPosition();
        width = context.getCoordinateMapper().toModelHeight(width) + 600;

        // TOP and LEFT add one FULL_SQUARE width per label, including empty labels, for the
        // symbols drawn beside the text.
        if ((layoutMode == POS_TOP) | (layoutMode == POS_LEFT))
        {
            width += ((MarkerShape.FULL_SQUARE.width) * this.labels.size());
        }
        return width;
    }

}
