/*
 * Holds immutable margins for four sides, where Integer.MIN_VALUE marks a side as unset.
 * withDefaults lays a partial set over this one side by side, and fillMissing replaces
 * non-positive sides with a single value. toInsets and fromInsets convert to and from TwipRect.
 * The writeTo and readFrom methods handle the sides in left, right, top, bottom order, so data
 * must be read back in that order.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.io2.ByteReader;
import com.dranetor.reports.common.io2.ByteWriter;
import com.dranetor.reports.common.io2.ObjectWriter;
import com.dranetor.reports.common.io2.ReaderException;
import com.dranetor.reports.common.io2.ValueReader;

public class PageMargins {
    /**
     * Every side is unset, so isSpecified and hasPositiveSide both return false for it.
     */
    public static final PageMargins UNSET = new PageMargins(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
    public static final PageMargins ZERO = new PageMargins(0, 0, 0, 0);
    public static final PageMargins STANDARD = new PageMargins(720, 720, 720, 720);
    public static final PageMargins COMPACT = new PageMargins(260, 260, 260, 260);
    private final int left;
    private final int right;
    private final int top;
    private final int bottom;

    public PageMargins(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    public PageMargins(PageMargins other) {
        this.left = other.left;
        this.right = other.right;
        this.top = other.top;
        this.bottom = other.bottom;
    }

    public String toString() {
        return "left=" + this.left + ", right=" + this.right + ", top=" + this.top + ", bottom=" + this.bottom;
    }

    public int getLeft() {
        return this.left;
    }

    public int getRight() {
        return this.right;
    }

    public int getTop() {
        return this.top;
    }

    public int getBottom() {
        return this.bottom;
    }

    public boolean isSpecified() {
        // Checks only for the unset marker, so zero or negative sides count as specified.
        return this.left != Integer.MIN_VALUE && this.right != Integer.MIN_VALUE && this.top != Integer.MIN_VALUE && this.bottom != Integer.MIN_VALUE;
    }

    public boolean hasPositiveSide() {
        return this.left > 0 || this.right > 0 || this.top > 0 || this.bottom > 0;
    }

    public PageMargins withDefaults(PageMargins other) {
        // Returns other itself when all four sides are set; otherwise each unset side of other
        // takes this object's value, so STANDARD.withDefaults(new PageMargins(MIN_VALUE, 100,
        // MIN_VALUE, MIN_VALUE)) gives 720, 100, 720, 720.
        if (other.isSpecified()) {
            return other;
        } else {
            int newLeft = other.left == Integer.MIN_VALUE ? this.left : other.left;
            int newRight = other.right == Integer.MIN_VALUE ? this.right : other.right;
            int newTop = other.top == Integer.MIN_VALUE ? this.top : other.top;
            int newBottom = other.bottom == Integer.MIN_VALUE ? this.bottom : other.bottom;
            return new PageMargins(newLeft, newRight, newTop, newBottom);
        }
    }

    public PageMargins fillMissing(int defaultValue) {
        // Any side of zero or below, unset ones included, takes defaultValue, and the same object
        // comes back when all four are positive; for example, (0, 300, MIN_VALUE,
        // 500).fillMissing(260) gives 260, 300, 260, 500.
        return this.left > 0 && this.right > 0 && this.top > 0 && this.bottom > 0 ? this : new PageMargins(this.left > 0 ? this.left : defaultValue, this.right > 0 ? this.right : defaultValue, this.top > 0 ? this.top : defaultValue, this.bottom > 0 ? this.bottom : defaultValue);
    }

    public static TwipRect toInsets(PageMargins margins) {
        // TwipRect takes left, top, right, bottom, which differs from this class's left, right,
        // top, bottom constructor order.
        return new TwipRect(margins.left, margins.top, margins.right, margins.bottom);
    }

    public static PageMargins fromInsets(TwipRect insets) {
        return new PageMargins(insets.left, insets.right, insets.top, insets.bottom);
    }

    public void writeTo(ObjectWriter writer) throws CommonException, ReaderException {
        writer.writeInt(this.left);
        writer.writeInt(this.right);
        writer.writeInt(this.top);
        writer.writeInt(this.bottom);
    }

    public static PageMargins readFrom(ByteReader reader) throws CommonException, ReaderException {
        // Reads the sides in the same order writeTo writes them.
        int left = reader.readOffset();
        int right = reader.readOffset();
        int top = reader.readOffset();
        int bottom = reader.readOffset();
        return new PageMargins(left, right, top, bottom);
    }

    public void writeTo(ByteWriter writer) throws CommonException, ReaderException {
        writer.writeTag(this.left);
        writer.writeTag(this.right);
        writer.writeTag(this.top);
        writer.writeTag(this.bottom);
    }

    public static PageMargins readFrom(ValueReader reader) throws CommonException, ReaderException {
        int left = reader.readOffset();
        int right = reader.readOffset();
        int top = reader.readOffset();
        int bottom = reader.readOffset();
        return new PageMargins(left, right, top, bottom);
    }
}
