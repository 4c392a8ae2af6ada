/*
 * Measures the chart's column labels and compares them with the data area and the plot area,
 * answering the fit questions LabelLayout asks after each change. measureLabels underlies the
 * rest: it formats every column label with the current font and wrap setting and keeps the largest
 * extent. The other methods convert that extent to model units or compare it with one column's
 * share of the height.
 */
package com.dranetor.threedg.pfj.label;

import com.dranetor.threedg.chart.ChartCanvas;
import com.dranetor.threedg.chart.CoordinateMapper;
import com.dranetor.threedg.pfj.shapes.LabelFormatter;
import com.dranetor.threedg.pfj.shapes.PropertyId;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

public class LabelSizer
{
    ChartCanvas chart;
    LabelMeasurer metrics;
    Graphics graphics;
    
    public LabelSizer(final ChartCanvas chart, final Graphics graphics) {
        this.graphics = null;
        this.chart = chart;
        this.graphics = graphics;
        this.metrics = new LabelMeasurer(this.chart, this.graphics);
    }
    
    /**
     * False when the padded label width plus the marker width is wider than the plot area, or when
     * that width, counted left from the data area's x, reaches past the plot area's left edge.
     */
    protected boolean fitsHorizontally() {
        boolean fitsHorizontally = true;
        final Rectangle area = this.chart.getBounds(this.chart.getPlotElement());
        final Dimension paddedSize = this.getPaddedSize();
        final Dimension markerSize = this.metrics.getMarkerSize();
        final int width = paddedSize.width + markerSize.width;
        if (width > area.width) {
            fitsHorizontally = false;
        }
        if (this.chart.getBounds(this.chart.getDataAreaElement()).x - width < area.x) {
            fitsHorizontally = false;
        }
        return fitsHorizontally;
    }
    
    /**
     * A third of the width (integer division) is scaled by the depth percent and the cosine of the
     * depth angle: width 9000, depth 50 and angle 60 give 3000 × 0.5 × 0.5 = 750.
     */
    protected int horizontalOffset() {
        final Rectangle bounds = this.chart.getBounds(this.chart.getDataAreaElement());
        final int angle = this.chart.getDepthAngle();
        final int depth = this.chart.getDepthPercent();
        // 0.017453292519943295 converts degrees to radians.
        return (int)((double)(bounds.width / 3) * depth / 100.0 * Math.cos(angle * 0.017453292519943295));
    }
    
    /**
     * True while the tallest label is shorter than minLabelHeight; false once it reaches it.
     */
    protected boolean doesNotFitVertically() {
        boolean doesNotFitVertically = true;
        final int minLabelHeight = this.minLabelHeight();
        if (this.measureLabels().height >= minLabelHeight) {
            doesNotFitVertically = false;
        }
        return doesNotFitVertically;
    }
    
    /**
     * Height is shared evenly by the columns; with no columns the whole height is used, which
     * avoids dividing by zero.
     */
    protected int availableHeight() {
        final Rectangle bounds = this.chart.getBounds(this.chart.getDataAreaElement());
        final int count = this.chart.getColumnCount();
        int height;
        if (count == 0) {
            height = bounds.height;
        }
        else {
            height = bounds.height / count;
        }
        return height;
    }
    
    protected int minLabelHeight() {
        return this.chart.getCoordinateMapper().roundYLength(this.availableHeight());
    }
    
    /**
     * Sum of the padded label width, the marker's height, the depth offset and a fixed 600.
     */
    protected int totalWidth() {
        return this.getPaddedSize().width + this.metrics.getMarkerSize().height + this.horizontalOffset() + 600;
    }
    
    protected Dimension getPaddedSize() {
        return this.chart.getCoordinateMapper().toModelDimension(this.measureLabels());
    }
    
    /**
     * Width and height are maxima taken separately, so they can come from different labels; no
     * columns gives 0 by 0. Each label is measured within a 16000 by 16000 model box in device
     * units.
     */
    protected Dimension measureLabels() {
        final CoordinateMapper mapper = this.chart.getCoordinateMapper();
        final PropertyId labelId = this.chart.getGroupLabelElement();
        final LabelFormatter formatter = this.metrics.createLabelLayout(labelId);
        final Dimension maxSize = mapper.toDeviceDimension(new Dimension(16000, 16000));
        final int fontSize = this.metrics.getLabelHeight(labelId);
        final boolean wrapped = formatter.isWrapped();
        final Dimension largest = new Dimension(0, 0);
        for (int count = this.chart.getColumnCount(), i = 0; i < count; ++i) {
            final String text = new String(this.chart.getColumnLabel(i));
            final Dimension size = formatter.measureText(this.graphics, text, fontSize, maxSize, null, wrapped);
            if (size.width > largest.width) {
                largest.width = size.width;
            }
            if (size.height > largest.height) {
                largest.height = size.height;
            }
        }
        return largest;
    }
}
