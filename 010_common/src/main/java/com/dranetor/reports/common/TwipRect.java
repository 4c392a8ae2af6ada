/*
 * Immutable integer rectangle stored as left, top, right and bottom edges, sharing coordinates
 * with TwipPoint and PageSize. Every constructor goes through the first one, which clamps right
 * and bottom so width and height are never negative. Geometry helpers treat the right and bottom
 * edges as exclusive and return new rectangles, or this one when nothing changes. write and read
 * move the four edges through record streams in the same left, top, right, bottom order.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.records.BaseRecordException;
import com.dranetor.reports.common.records.RecordReader2;
import com.dranetor.reports.common.records.RecordWriter;

public final class TwipRect
{
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;
    
    /**
     * A reversed edge collapses onto its opposite: (10, 0, 5, 8) becomes left 10 and right 10,
     * width 0, and is then empty.
     */
    public TwipRect(final int left, final int top, final int right, final int bottom) {
        this.left = left;
        this.top = top;
        this.right = ((right < left) ? left : right);
        this.bottom = ((bottom < top) ? top : bottom);
    }
    
    public TwipRect(final TwipPoint topLeft, final TwipPoint bottomRight) {
        this(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
    }
    
    /**
     * The size is added to the corner, so a PageSize of 100 by 50 at (10, 20) gives right 110 and
     * bottom 70.
     */
    public TwipRect(final TwipPoint topLeft, final PageSize size) {
        this(topLeft.x, topLeft.y, topLeft.x + size.width, topLeft.y + size.height);
    }
    
    public boolean equals(final Object o) {
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        final TwipRect twipRect = (TwipRect)o;
        return this.left == twipRect.left && this.top == twipRect.top && this.right == twipRect.right && this.bottom == twipRect.bottom;
    }
    
    /**
     * Order-sensitive 17/37 combination, so rectangles with swapped edge values hash differently.
     */
    public int hashCode() {
        int hash = 17;
        hash = 37 * hash + this.left;
        hash = 37 * hash + this.top;
        hash = 37 * hash + this.right;
        hash = 37 * hash + this.bottom;
        return hash;
    }
    
    /**
     * Prints width and height rather than right and bottom.
     */
    public String toString() {
        return new StringBuffer().append("TwipRect: left = ").append(this.left).append(", ").append("top = ").append(this.top).append(", ").append("width = ").append(this.getWidth()).append(", ").append("height = ").append(this.getHeight()).toString();
    }
    
    public int getLeft() {
        return this.left;
    }
    
    public int getTop() {
        return this.top;
    }
    
    public int getRight() {
        return this.right;
    }
    
    public int getBottom() {
        return this.bottom;
    }
    
    public int getWidth() {
        return this.right - this.left;
    }
    
    public int getHeight() {
        return this.bottom - this.top;
    }
    
    /**
     * Swaps the axes by passing top first and left second; the three transposed methods below do
     * the same for the other corners.
     */
    public TwipPoint transposedTopLeft() {
        return new TwipPoint(this.top, this.left);
    }
    
    public TwipPoint transposedBottomLeft() {
        return new TwipPoint(this.bottom, this.left);
    }
    
    public TwipPoint transposedTopRight() {
        return new TwipPoint(this.top, this.right);
    }
    
    public TwipPoint transposedBottomRight() {
        return new TwipPoint(this.bottom, this.right);
    }
    
    public PageSize getSize() {
        return new PageSize(this.getWidth(), this.getHeight());
    }
    
    /**
     * Half-open test: for (0, 0, 100, 50) the point (100, 10) is outside while (99, 10) is inside.
     */
    public boolean contains(final TwipPoint twipPoint) {
        return twipPoint.x >= this.left && twipPoint.x < this.right && twipPoint.y >= this.top && twipPoint.y < this.bottom;
    }
    
    /**
     * Because the constructor clamps, the >= tests can only be true through equal edges.
     */
    public boolean isEmpty() {
        return this.left >= this.right || this.top >= this.bottom;
    }
    
    /**
     * Empty rectangles never intersect anything, and the strict comparisons mean rectangles that
     * only share an edge, such as x 0 to 100 and 100 to 200, do not intersect.
     */
    public boolean intersects(final TwipRect twipRect) {
        return !this.isEmpty() && !twipRect.isEmpty() && this.left < twipRect.right && this.top < twipRect.bottom && this.right > twipRect.left && this.bottom > twipRect.top;
    }
    
    public TwipRect translate(final PageSize pageSize) {
        return this.translate(pageSize.width, pageSize.height);
    }
    
    /**
     * A zero shift returns this instance; the fields are final, so sharing it cannot alter the
     * caller's rectangle.
     */
    public TwipRect translate(final int dx, final int dy) {
        if (dx == 0 && dy == 0) {
            return this;
        }
        return new TwipRect(this.left + dx, this.top + dy, this.right + dx, this.bottom + dy);
    }
    
    public TwipRect expandBy(final PageSize pageSize) {
        return this.expandBy(pageSize.width, pageSize.height);
    }
    
    /**
     * Only right and bottom move; a negative amount larger than the width is clamped by the
     * constructor to zero width.
     */
    public TwipRect expandBy(final int dx, final int dy) {
        if (dx == 0 && dy == 0) {
            return this;
        }
        return new TwipRect(this.left, this.top, this.right + dx, this.bottom + dy);
    }
    
    /**
     * If either margin direction is not valid, the rectangle comes back unchanged.
     */
    public TwipRect inflate(final Margins margins) {
        if (!margins.isHorizontalValid() || !margins.isVerticalValid()) {
            return this;
        }
        return new TwipRect(this.left - margins.getLeft(), this.top - margins.getTop(), this.right + margins.getRight(), this.bottom + margins.getBottom());
    }
    
    /**
     * Shrinking past the opposite edge clamps: deflating (0, 0, 100, 100) by 60 on each side gives
     * left 60 and right 40, clamped to 60, an empty rectangle.
     */
    public TwipRect deflate(final Margins margins) {
        if (!margins.isHorizontalValid() || !margins.isVerticalValid()) {
            return this;
        }
        return new TwipRect(this.left + margins.getLeft(), this.top + margins.getTop(), this.right - margins.getRight(), this.bottom - margins.getBottom());
    }
    
    /**
     * The edges are written in the order read expects them; changing the order on one side breaks
     * reading.
     */
    public void write(final RecordWriter recordWriter) throws ReportException, BaseRecordException {
        recordWriter.writeFlags(this.left);
        recordWriter.writeFlags(this.top);
        recordWriter.writeFlags(this.right);
        recordWriter.writeFlags(this.bottom);
    }
    
    /**
     * Goes through the constructor, so stored data with reversed edges is clamped on load.
     */
    public static TwipRect read(final RecordReader2 recordReader2) throws ReportException, BaseRecordException {
        final int left = recordReader2.readVarInt();
        final int top = recordReader2.readVarInt();
        final int right = recordReader2.readVarInt();
        final int bottom = recordReader2.readVarInt();
        return new TwipRect(left, top, right, bottom);
    }
}
