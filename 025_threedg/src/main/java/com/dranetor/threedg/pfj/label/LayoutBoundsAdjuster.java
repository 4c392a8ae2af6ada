/*
 * Shrinks the chart's data area so labels placed beside it fit inside the ±16000 coordinate box.
 * The constructor loads the group labels into a LabelSet and asks the chart which sides carry
 * labels for the current chart type. adjustForLabels then measures the largest label and trims the
 * data area on each flagged side, writing the bounds back after each change.
 */
package com.dranetor.threedg.pfj.label;

import com.dranetor.threedg.chart.ChartCanvas;
import com.dranetor.threedg.chart.CoordinateMapper;
import com.dranetor.threedg.chart.GraphType;
import com.dranetor.threedg.pfj.shapes.PropertyId;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class LayoutBoundsAdjuster
{
    private final int MAX_LIMIT_X = 32000;
    private final int MAX_LIMIT_Y = 32000;
    private final int MARGIN_X = 6400;
    private final int MARGIN_Y = 6400;
    private final int POS_MAX_X = 16000;
    private final int POS_MAX_Y = 16000;
    private final int POS_MIN_X = -16000;
    private final int POS_MIN_Y = -16000;
    private final int PADDING = 1000;
    private final int SIZE_X = 12800;
    private final int SIZE_Y = 12800;
    private ChartCanvas chart;
    private Graphics2D graphics;
    private CoordinateMapper context;
    /**
     * Bit 1 is the y edge toward +16000, bit 2 the y edge toward -16000, bit 4 the x edge toward
     * -16000 and bit 8 the x edge toward +16000.
     */
    private int sides;
    private LabelSet labelSet;
    
    public LayoutBoundsAdjuster(final ChartCanvas chart, final Graphics2D graphics) {
        this.chart = chart;
        this.graphics = graphics;
        this.context = chart.getCoordinateMapper();
        final PropertyId labelId = chart.getGroupLabelElement();
        final PropertyId dataLabelId = chart.getDataTextId();
        this.sides = chart.getLabelSides(GraphType.fromId(chart.getChartType()), dataLabelId);
        (this.labelSet = new LabelSet()).configure(chart.getFormatType(labelId), chart.getFormatString(labelId), true);
        this.labelSet.loadLabels(chart, labelId);
    }
    
    // Each bit of sides marks an edge whose free space must hold the labels.
    public void adjustForLabels() {
        final PropertyId frameId = this.chart.getDataAreaElement();
        final Rectangle bounds = this.chart.getBounds(frameId);
        final Dimension labelSize = this.labelSet.getMaxLabelSize(this.graphics, this.context);
        // One bounds object passes through all four checks, so each side sees any shrink already
        // made for an earlier side.
        if (this.hasSide(this.sides, 1)) {
            final int space = 16000 - (bounds.y + bounds.height);
            final int needed = labelSize.height + 1000;
            if (space < needed) {
                // sides & 3 keeps only the y bits, so computeMaxShrink limits the shrink by
                // height.
                final int shrink = Math.min(needed - space, this.computeMaxShrink(this.sides & 3, bounds));
                bounds.height -= shrink;
                this.chart.setBounds(frameId, bounds);
            }
        }
        if (this.hasSide(this.sides, 2)) {
            // Example: y=-15500 leaves 500 of the room needed; with labels 2000 tall that room is
            // 3000, so the area moves and shortens by 2500 when it is at least 8900 tall.
            final int space = bounds.y + 16000;
            final int needed = labelSize.height + 1000;
            if (space < needed) {
                final int shrink = Math.min(needed - space, this.computeMaxShrink(this.sides & 3, bounds));
                bounds.y += shrink;
                bounds.height -= shrink;
                this.chart.setBounds(frameId, bounds);
            }
        }
        if (this.hasSide(this.sides, 4)) {
            final int space = bounds.x + 16000;
            final int needed = labelSize.width + 1000;
            if (space < needed) {
                // All bits are passed, and computeMaxShrink checks the x bits first, so width sets
                // the limit.
                final int shrink = Math.min(needed - space, this.computeMaxShrink(this.sides, bounds));
                bounds.x += shrink;
                bounds.width -= shrink;
                this.chart.setBounds(frameId, bounds);
            }
        }
        if (this.hasSide(this.sides, 8)) {
            final int space = 16000 - (bounds.x + bounds.width);
            final int needed = labelSize.width + 1000;
            if (space < needed) {
                final int shrink = Math.min(needed - space, this.computeMaxShrink(this.sides, bounds));
                bounds.width -= shrink;
                this.chart.setBounds(frameId, bounds);
            }
        }
    }
    
    /**
     * Largest cut that keeps the checked size at 6400 or more, never below 0. Width is used when
     * bit 4 or 8 is present, otherwise height when bit 1 or 2 is present, otherwise 0.
     */
    private int computeMaxShrink(final int sides, final Rectangle bounds) {
        int maxShrink = 0;
        if (this.hasSide(sides, 4) || this.hasSide(sides, 8)) {
            maxShrink = bounds.width - 6400;
        }
        else if (this.hasSide(sides, 1) || this.hasSide(sides, 2)) {
            maxShrink = bounds.height - 6400;
        }
        if (maxShrink < 0) {
            maxShrink = 0;
        }
        return maxShrink;
    }
    
    /**
     * True only when every bit of side is also set in sides.
     */
    boolean hasSide(final int sides, final int side) {
        return (sides & side) == side;
    }
}
