/*
 * Base for lists of LabelBox items that can be thinned for display: setPaging picks a start index
 * and a number of items to skip after each shown one. getPage and getPageCount present the shown
 * items as their own zero-based sequence. measure and measureFitted walk that sequence to find the
 * largest width and the largest height, optionally using rotated label sizes, then convert the
 * result to model units. Subclasses supply the items through getItem and size.
 */
package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.LabelElement;

import java.awt.Dimension;
import java.awt.Graphics2D;

public abstract class PagedList {

    /**
     * Items skipped after each shown one; below 1 turns thinning off and every item is shown.
     */
    protected int skipCount = 0;

    /**
     * Index of the first shown item while thinning is on.
     */
    protected int startIndex = 0;

    protected boolean paged = true;

    protected boolean clipped = false;

    protected boolean autoSkip = true;

    public abstract LabelBox getItem(int i);

    public abstract int size();

    public void setPaging(int i, int i2, boolean z) {
        this.skipCount = i;
        this.startIndex = i2;
        this.autoSkip = z;
    }

    // returns the i-th shown item, stepping over skipCount items each time
    public LabelBox getPage(int i) {
        if (this.skipCount < 1) {
            return getItem(i);
        }
        // Example: skipCount 2, startIndex 1 and i 3 give 1 + 3*3 = 10. Results past the end fall
        // back to the last item, and an empty list yields index 0.
        int i2 = this.startIndex + (i * (this.skipCount + 1));
        if (i2 >= size()) {
            i2 = size() - 1;
        }
        if (i2 < 0) {
            i2 = 0;
        }
        return getItem(i2);
    }

    public int getPageCount() {
        if (this.skipCount < 1) {
            return size();
        }
        // Rounds up: size 11, startIndex 1 and skipCount 2 leave 10 items in steps of 3, so 4 are
        // shown (1, 4, 7, 10). A startIndex past the end gives zero or less, so nothing is
        // measured.
        int i = this.skipCount + 1;
        int remaining = size() - this.startIndex;
        int i2 = remaining / i;
        if (remaining % i > 0) {
            i2++;
        }
        return i2;
    }

    public Dimension measureFitted(Graphics2D graphics2D, CoordinateMapper coordinateMapper) {
        return measureItems(graphics2D, coordinateMapper, true);
    }

    public Dimension measure(Graphics2D graphics2D, CoordinateMapper coordinateMapper) {
        return measureItems(graphics2D, coordinateMapper, false);
    }

    private Dimension measureItems(Graphics2D graphics2D, CoordinateMapper coordinateMapper, boolean z) {
        int pageCount = getPageCount();
        Dimension dimension = new Dimension(0, 0);
        for (int i = 0; i < pageCount; i++) {
            LabelBox page = getPage(i);
            Dimension itemSize = page.measure(graphics2D, coordinateMapper);
            // With z set, a rotated label's size is replaced by LabelElement.rotatedSize for its
            // angle.
            if (z && page.getTextLayout().getRotation() != 0) {
                itemSize = LabelElement.rotatedSize(page.getTextLayout().getRotationRadians(), itemSize.width, itemSize.height);
            }
            // Width and height are maximized separately, so they may come from different items.
            if (itemSize.width > dimension.width) {
                dimension.width = itemSize.width;
            }
            if (itemSize.height > dimension.height) {
                dimension.height = itemSize.height;
            }
        }
        return coordinateMapper.toModelDimension(dimension);
    }

    public Dimension measureTitle(Graphics2D graphics2D, CoordinateMapper coordinateMapper) {
        // This base version has no title and returns null.
        return null;
    }
}
