/*
 * Immutable four side margins, with Integer.MIN_VALUE marking a side as unspecified. Constructors
 * and read take sides in left, right, top, bottom order, and write follows it. overlay and
 * fillNonPositive return derived instances without changing this one. toTwipRect and fromTwipRect
 * convert to and from TwipRect.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.records.BaseRecordException;
import com.dranetor.reports.common.records.RecordReader2;
import com.dranetor.reports.common.records.RecordWriter;

public class Margins
{
    private final int left;

    private final int right;

    private final int top;

    private final int bottom;

    // All sides set to Integer.MIN_VALUE, meaning "not specified".
    public static final Margins UNSET = new Margins(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);

    public static final Margins ZERO = new Margins(0, 0, 0, 0);

    public static final Margins DEFAULT = new Margins(720, 720, 720, 720);

    public Margins(int left, int right, int top, int bottom)
    {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    public Margins(Margins source)
    {
        this.left = source.left;
        this.right = source.right;
        this.top = source.top;
        this.bottom = source.bottom;
    }

    public String toString()
    {
        return new StringBuffer().append("left=").append(this.left).append(", right=").append(this.right).append(
            ", top=").append(this.top).append(", bottom=").append(this.bottom).toString();
    }

    public int getLeft()
    {
        return this.left;
    }

    public int getRight()
    {
        return this.right;
    }

    public int getTop()
    {
        return this.top;
    }

    public int getBottom()
    {
        return this.bottom;
    }

    /**
     * False if any single side is unset.
     */
    public boolean isSpecified()
    {
        return this.left != Integer.MIN_VALUE && this.right != Integer.MIN_VALUE && this.top != Integer.MIN_VALUE
               && this.bottom != Integer.MIN_VALUE;
    }

    /**
     * MIN_VALUE sides count as not positive.
     */
    public boolean hasPositive()
    {
        return this.left > 0 || this.right > 0 || this.top > 0 || this.bottom > 0;
    }

    // Sides left unset in the overlay are taken from this instance.
    public Margins overlay(Margins overlay)
    {
        // A fully specified overlay comes back as the same instance. Otherwise, this (720, 720,
        // 720, 720) under overlay (MIN, 0, MIN, MIN) gives (720, 0, 720, 720); a 0 side counts as
        // set.
        if (overlay.isSpecified())
        {
            return overlay;
        }
        int resultLeft = overlay.left == Integer.MIN_VALUE ? this.left : overlay.left;
        int resultRight = overlay.right == Integer.MIN_VALUE ? this.right : overlay.right;
        int resultTop = overlay.top == Integer.MIN_VALUE ? this.top : overlay.top;
        int resultBottom = overlay.bottom == Integer.MIN_VALUE ? this.bottom : overlay.bottom;

        Margins resultMargins = new Margins(resultLeft, resultRight, resultTop, resultBottom);

        return resultMargins;
    }

    /**
     * Each side not above zero, unset MIN_VALUE sides included, takes the argument: (0, 360, -5,
     * 720) with 100 gives (100, 360, 100, 720). If all four are positive, the same instance comes
     * back.
     */
    public Margins fillNonPositive(int twipForDIPad)
    {
        if (this.left > 0 && this.right > 0 && this.top > 0 && this.bottom > 0)
        {
            return this;
        }
        Margins margins = new Margins(this.left > 0 ? this.left : twipForDIPad, this.right > 0 ? this.right
                                                                                                 : twipForDIPad,
                                     this.top > 0 ? this.top : twipForDIPad, this.bottom > 0 ? this.bottom
                                                                                               : twipForDIPad);

        return margins;
    }

    public static TwipRect toTwipRect(Margins margins)
    {
        // TwipRect's constructor takes left, top, right, bottom, unlike Margins' left, right, top,
        // bottom; fromTwipRect reads its fields by name.
        return new TwipRect(margins.left, margins.top, margins.right, margins.bottom);
    }

    public static Margins fromTwipRect(TwipRect rect)
    {
        return new Margins(rect.left, rect.right, rect.top, rect.bottom);
    }

    public void write(RecordWriter writer)
      throws ReportException, BaseRecordException
    {
        // Sides go out in the order read consumes them.
        writer.writeChar(this.left);
        writer.writeChar(this.right);
        writer.writeChar(this.top);
        writer.writeChar(this.bottom);
    }

    public static Margins read(RecordReader2 reader)
      throws ReportException, BaseRecordException
    {
        int left = reader.readInt();
        int right = reader.readInt();
        int top = reader.readInt();
        int bottom = reader.readInt();

        return new Margins(left, right, top, bottom);
    }

}
