/*
 * Fits the chart's group labels against the data area by trying remedies in a fixed order and
 * re-measuring after each one with a LabelSizer that shares this chart and graphics. placeLabels
 * first resets rotation, offset, wrap, stagger and auto-fit. It then shrinks the font and moves
 * the data area's left edge. Last, it turns on rotation with two-line wrapping and then
 * staggering, where the chart's options allow. Every step writes straight into the ChartCanvas, so
 * later measurements see earlier changes.
 */
package com.dranetor.threedg.pfj.label;

import com.dranetor.threedg.chart.ChartCanvas;
import com.dranetor.threedg.pfj.shapes.PropertyId;

import java.awt.Graphics;
import java.awt.Rectangle;

public class LabelLayout
{
    /**
     * shrinkFontForWidth steps the font through this point range, from 28 down to 18; the literal
     * 28 in that method's guard is the same limit.
     */
    private static final int MIN_FONT_PT = 18;
    private static final int MAX_FONT_PT = 28;
    ChartCanvas chart;
    Graphics graphics;
    LabelSizer sizer;
    
    public LabelLayout(final ChartCanvas chart, final Graphics graphics) {
        this.chart = chart;
        this.graphics = graphics;
        this.sizer = new LabelSizer(this.chart, this.graphics);
    }
    
    /**
     * Does nothing when doesNotFitVertically and fitsHorizontally both return true. Otherwise each
     * later step runs only while its flag is still false, so a remedy that works keeps rotation
     * and staggering from being applied.
     */
    public void placeLabels() {
        final PropertyId labelId = this.chart.getGroupLabelElement();
        this.chart.getDataAreaElement();
        final boolean visibility = this.chart.isVisible(labelId);
        final int staggerOption = this.chart.getStaggerOption(this.chart.getGroupLabelElement());
        final int rotateOption = this.chart.getRotateOption(labelId);
        final int wrapOption = this.chart.getWrapOption(labelId);
        boolean vertical = this.sizer.doesNotFitVertically();
        boolean horizontal = this.sizer.fitsHorizontally();
        if (!vertical || !horizontal) {
            this.resetLabelLayout(labelId);
            if (!this.sizer.doesNotFitVertically() && visibility) {
                this.shrinkFontForWidth();
                vertical = this.sizer.doesNotFitVertically();
            }
            // The assignment re-measures width after any font change; if labels still fail, the
            // data area goes back to the left limit and is then moved right by the sizer's
            // totalWidth.
            if (!(horizontal = this.sizer.fitsHorizontally())) {
                this.clampToLeftEdge();
                this.reduceFontToFit();
                horizontal = this.sizer.fitsHorizontally();
            }
            // Second pass with the narrower range from minimum to minimum + 4, then the same clamp
            // and shift; both flags are refreshed for the rotation step.
            if (!(vertical = this.sizer.doesNotFitVertically()) && visibility) {
                this.fitFontToHeight();
                this.clampToLeftEdge();
                this.reduceFontToFit();
                vertical = this.sizer.doesNotFitVertically();
                horizontal = this.sizer.fitsHorizontally();
            }
            // Rotation needs the rotate option, and two-line wrapping also needs the wrap option;
            // the font is then refit for the new shape.
            if (!horizontal && rotateOption > 0 && visibility) {
                this.chart.setRotated(labelId, true);
                if (wrapOption > 0) {
                    this.chart.setWrapEnabled(labelId, 1);
                    this.chart.setWrapLineCount(labelId, 2);
                }
                this.fitFontToHeight();
                vertical = this.sizer.doesNotFitVertically();
                horizontal = this.sizer.fitsHorizontally();
            }
            // Staggering (mode 2, start 1) comes after all font changes and only when the stagger
            // option is set.
            if (!vertical && staggerOption > 0) {
                this.chart.setStaggerMode(labelId, 2);
                this.chart.setStaggerStart(labelId, 1);
                vertical = this.sizer.doesNotFitVertically();
            }
        }
    }
    
    /**
     * Leaves the font alone: when the data area is visible, it moves its left edge right by
     * totalWidth, within the limit that shiftLabelWithin sets.
     */
    private void reduceFontToFit() {
        final PropertyId frameId = this.chart.getDataAreaElement();
        if (this.chart.isVisible(frameId)) {
            this.shiftLabelRight(this.sizer.totalWidth());
        }
    }
    
    /**
     * Turns off each enabled feature so measuring starts from plain, unrotated, unwrapped labels;
     * the default offset is cleared along with the element's offset.
     */
    private void resetLabelLayout(final PropertyId propertyId) {
        if (this.chart.getRotateOption(propertyId) > 0) {
            this.chart.setRotated(propertyId, false);
        }
        if (this.chart.getOffsetOption(propertyId) > 0) {
            this.chart.setOffset(propertyId, 0);
            this.chart.setDefaultOffset(0);
        }
        if (this.chart.getWrapOption(propertyId) > 0) {
            this.chart.setWrapEnabled(propertyId, 0);
            this.chart.setWrapLineCount(propertyId, 1);
        }
        if (this.chart.getStaggerOption(propertyId) > 0) {
            this.chart.setStaggerMode(propertyId, 0);
        }
        if (this.chart.isVisible(this.chart.getGroupLabelElement())) {
            this.chart.setAutoFit(propertyId, false);
        }
        this.clampToLeftEdge();
    }
    
    /**
     * When bounds.x is at or right of the limit, the right edge stays put. With an extent 32000
     * wide, x=-12000 and width=20000 become x=-16000 and width=24000.
     */
    private void clampToLeftEdge() {
        final PropertyId frameId = this.chart.getDataAreaElement();
        if (this.chart.isVisible(frameId)) {
            final Rectangle bounds = this.chart.getBounds(this.chart.getDataAreaElement());
            // Left edge of the virtual coordinate space.
            final int left = -this.chart.getCoordinateMapper().getExtent().width / 2;
            final int delta = Math.abs(bounds.x - left);
            bounds.x = left;
            bounds.width += delta;
            this.chart.setBounds(this.chart.getDataAreaElement(), bounds);
        }
    }
    
    private boolean shiftLabelRight(final int width) {
        boolean labelWithin = false;
        final Rectangle area = this.chart.getBounds(this.chart.getPlotElement());
        final int computeShift = this.computeShift(area, width);
        if (computeShift > 0) {
            labelWithin = this.shiftLabelWithin(area, computeShift);
        }
        return labelWithin;
    }
    
    /**
     * Narrows by the same amount it moves, so the right edge holds. The shift is cut so the new
     * left never passes the plot area's right edge: x=10000, shift 8000 and plot right 15000 give
     * a shift of 5000.
     */
    private boolean shiftLabelWithin(final Rectangle area, int shift) {
        boolean shifted = false;
        final Rectangle bounds = this.chart.getBounds(this.chart.getDataAreaElement());
        final int newLeft = bounds.x + shift;
        final int areaRight = area.x + area.width;
        if (newLeft > areaRight) {
            shift -= newLeft - areaRight;
        }
        if (shift > 0) {
            bounds.x += shift;
            bounds.width -= shift;
            this.chart.setBounds(this.chart.getDataAreaElement(), bounds);
            shifted = true;
        }
        return shifted;
    }
    
    /**
     * Gap from the virtual left limit to the plot area's left edge, plus width; extent 32000,
     * area.x -15000 and width 3000 give 4000.
     */
    private int computeShift(final Rectangle area, final int width) {
        return width + (this.chart.getCoordinateMapper().getExtent().width / 2 + area.x);
    }
    
    private void shrinkFontForWidth() {
        if (this.chart.hasMaxFontSize(this.chart.getGroupLabelElement()) && this.chart.getMaxFontSize(this.chart.getGroupLabelElement()) > 28) {
            final int maxFontPt = LabelLayout.MAX_FONT_PT;
            final int minFontPt = LabelLayout.MIN_FONT_PT;
            this.shrinkFontSizes(maxFontPt, minFontPt);
        }
    }
    
    private void fitFontToHeight() {
        final PropertyId labelId = this.chart.getGroupLabelElement();
        if (this.chart.isVisible(labelId)) {
            final int minFontSize = this.chart.getMinFontSize(labelId);
            // The top of the range is capped at the maximum size, but a cap at or below the
            // minimum becomes minimum + 2. So min 10 with max 12 gives 12, and min 10 with max 9
            // also gives 12.
            int fontPtSizeMax = minFontSize + 4;
            if (this.chart.hasMaxFontSize(labelId)) {
                final int maxFontSize = this.chart.getMaxFontSize(labelId);
                if (fontPtSizeMax > maxFontSize) {
                    fontPtSizeMax = maxFontSize;
                }
                if (fontPtSizeMax <= minFontSize) {
                    fontPtSizeMax = minFontSize + 2;
                }
            }
            this.shrinkFontSizes(fontPtSizeMax, minFontSize);
        }
    }
    
    /**
     * Sets and locks sizes downward, stopping when doesNotFitVertically turns true or the next
     * size would be below minSize. With 28 and 18, at most 11 sizes are tried. When maxSize <=
     * minSize, the font is left unchanged.
     */
    private boolean shrinkFontSizes(final int maxSize, final int minSize) {
        int steps = 0;
        if (maxSize > minSize) {
            int size = maxSize;
            final PropertyId labelId = this.chart.getGroupLabelElement();
            do {
                this.setFontSize(labelId, size);
                --size;
            } while (!this.sizer.doesNotFitVertically() && size >= minSize);
        }
        else {
            System.out.println("nFontPtSizeMax < nFontPtSizeMin in PlaceO1LabelsVert:changeO1FontSizeGraduallyWidth");
        }
        return this.sizer.doesNotFitVertically();
    }
    
    private void setFontSize(final PropertyId propertyId, final int size) {
        this.chart.setFontSizeLocked(propertyId, true);
        this.chart.setFontSize(propertyId, size);
    }
}
