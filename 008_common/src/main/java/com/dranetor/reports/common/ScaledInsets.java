/*
 * Holds four edge insets together with a horizontal and a vertical scale in thousandths, where
 * DEFAULT_SCALE 1000 leaves a size unchanged, and converts TwipSize values through them.
 * scaleContentSize removes the insets and then scales, and toUnscaledSize undoes this by unscaling
 * and then adding the insets back. clampInsets and computeScale build new instances instead of
 * changing this one, and they return this when nothing changes. Instances are written and read
 * either as six plain values (writeTo, read) or as a record that carries the insets twice
 * (writeRecord, readRecord).
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.io2.ByteReader;
import com.dranetor.reports.common.io2.ByteWriter;
import com.dranetor.reports.common.io2.ObjectWriter;
import com.dranetor.reports.common.io2.ReaderException;
import com.dranetor.reports.common.io2.ValueReader;

public class ScaledInsets
{
    public static final int DEFAULT_SCALE = 1000;
    private final Insets insets;
    private final int scaleX;
    private final int scaleY;
    /**
     * Extent in twips along each axis that clampMargins keeps free of margins.
     */
    private static final int RESERVED_TWIPS = 180;

    /**
     * Zero insets and both scales at 1000 leave every size unchanged.
     */
    public ScaledInsets()
    {
        this.insets = new Insets(0, 0, 0, 0);
        this.scaleX = ScaledInsets.DEFAULT_SCALE;
        this.scaleY = ScaledInsets.DEFAULT_SCALE;
    }

    public ScaledInsets(final Insets insets, final int scaleX, final int scaleY)
    {
        this.insets = insets;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public Insets getInsets()
    {
        return this.insets;
    }

    public int getScaleX()
    {
        return this.scaleX;
    }

    public int getScaleY()
    {
        return this.scaleY;
    }

    /**
     * Only positive edges count, so negative insets are reported as no insets.
     */
    public boolean hasInsets()
    {
        return this.insets.left > 0 || this.insets.top > 0 || this.insets.right > 0 || this.insets.bottom > 0;
    }

    public boolean hasScale()
    {
        return this.scaleX != DEFAULT_SCALE || this.scaleY != DEFAULT_SCALE;
    }

    /**
     * Trims the insets so that each axis of the image keeps at least RESERVED_TWIPS. It returns
     * this when no edge changed, so an identity comparison tells the caller whether clamping
     * happened.
     */
    public ScaledInsets clampInsets(final TwipSize imageSize)
    {
        final int[] horizontalInsets = { this.insets.left, this.insets.right };
        final int[] verticalInsets = { this.insets.top, this.insets.bottom };
        clampMargins(horizontalInsets, imageSize.cx, RESERVED_TWIPS);
        clampMargins(verticalInsets, imageSize.cy, RESERVED_TWIPS);
        final Insets newInsets = new Insets(horizontalInsets[0], verticalInsets[0], horizontalInsets[1], verticalInsets[1]);
        if (newInsets.equals(this.insets))
        {
            return this;
        }
        return new ScaledInsets(newInsets, this.scaleX, this.scaleY);
    }

    /**
     * Adjusts edges[0] and edges[1] in place and changes only positive edges. With 1000 twips and
     * 180 reserved, the margins may total 820: 500 and 400 become 500 and 320, while 900 and 100
     * become 820 and 0 because the first edge alone exceeds the limit. An image of 180 twips or
     * less gets both positive edges set to 0.
     */
    private static void clampMargins(final int[] edges, final int imageTwips, final int reservedTwips)
    {
        final int leftIn = (edges[0] > 0) ? 1 : 0;
        final int rightIn = (edges[1] > 0) ? 1 : 0;
        if (imageTwips <= reservedTwips)
        {
            if (leftIn != 0)
            {
                edges[0] = 0;
            }
            if (rightIn != 0)
            {
                edges[1] = 0;
            }
        }
        else
        {
            final int maxMarginTotal = imageTwips - reservedTwips;
            if (leftIn != 0)
            {
                if (rightIn != 0)
                {
                    final int totalMargin = edges[0] + edges[1];
                    if (totalMargin > maxMarginTotal)
                    {
                        edges[1] = maxMarginTotal - edges[0];
                        if (edges[1] < 0)
                        {
                            edges[1] = 0;
                            edges[0] = maxMarginTotal;
                        }
                    }
                }
                else if (edges[0] > maxMarginTotal)
                {
                    edges[0] = maxMarginTotal;
                }
            }
            else if (rightIn != 0 && edges[1] > maxMarginTotal)
            {
                edges[1] = maxMarginTotal;
            }
        }
    }

    /**
     * The result can be zero or negative when the insets exceed the size; computeScale asserts
     * against that.
     */
    public TwipSize subtractInsets(final TwipSize size)
    {
        final int cx = size.cx - (this.insets.left + this.insets.right);
        final int cy = size.cy - (this.insets.top + this.insets.bottom);
    
        return new TwipSize(cx, cy);
    }

    /**
     * Multiplies by scale/1000 with half-up rounding: a width of 1441 at scale 500 gives
     * (720500+500)/1000 = 721.
     */
    public TwipSize applyScale(final TwipSize size)
    {
        final int cx = (size.cx * this.scaleX + ScaledInsets.DEFAULT_SCALE / 2) / ScaledInsets.DEFAULT_SCALE;
        final int cy = (size.cy * this.scaleY + ScaledInsets.DEFAULT_SCALE / 2) / ScaledInsets.DEFAULT_SCALE;
        return new TwipSize(cx, cy);
    }

    public TwipSize scaleContentSize(final TwipSize size)
    {
        return this.applyScale(this.subtractInsets(size));
    }

    /**
     * Inverse of scaleContentSize, up to rounding.
     */
    public TwipSize toUnscaledSize(final TwipSize source)
    {
        return this.addInsets(this.unscale(source));
    }

    public TwipSize addInsets(final TwipSize size)
    {
        final int cx = size.cx + this.insets.left + this.insets.right;
        final int cy = size.cy + this.insets.top + this.insets.bottom;
        return new TwipSize(cx, cy);
    }

    /**
     * Divides by the scale with half-up rounding, so scaleX and scaleY must be nonzero here, since
     * integer division by zero throws ArithmeticException. For example, 720 at scale 500 gives
     * (720000+250)/500 = 1440.
     */
    private TwipSize unscale(final TwipSize size)
    {
        final int cx = (size.cx * ScaledInsets.DEFAULT_SCALE + this.scaleX / 2) / this.scaleX;
        final int cy = (size.cy * ScaledInsets.DEFAULT_SCALE + this.scaleY / 2) / this.scaleY;
        return new TwipSize(cx, cy);
    }

    /**
     * Finds the scales that map the container size minus the insets onto the target size, rounded
     * to the nearest thousandth. A 2000-twip width with insets of 100 and 100 leaves 1800, and a
     * 900-twip target then gives (900000+900)/1800 = 500. The insets are kept, and this is
     * returned when both scales already match.
     */
    public ScaledInsets computeScale(final TwipSize containerSize, final TwipSize targetSize)
    {
        Assert.assertTrue(containerSize.cx > 0 && containerSize.cy > 0);
        Assert.assertTrue(targetSize.cx > 0 && targetSize.cy > 0);
        final TwipSize subtractedSize = this.subtractInsets(containerSize);
        Assert.assertTrue(subtractedSize.cx > 0 && subtractedSize.cy > 0);
        final int newScaleX = (ScaledInsets.DEFAULT_SCALE * targetSize.cx + subtractedSize.cx / 2) / subtractedSize.cx;
        final int newScaleY = (ScaledInsets.DEFAULT_SCALE * targetSize.cy + subtractedSize.cy / 2) / subtractedSize.cy;
        if (newScaleX == this.scaleX && newScaleY == this.scaleY)
        {
            return this;
        }
        return new ScaledInsets(this.insets, newScaleX, newScaleY);
    }

    /**
     * The first value read becomes the left edge and the second the top, because the Insets
     * constructor takes left before top. With right and bottom next, this follows the left, top,
     * right, bottom order that writeTo emits, and the two scales come last.
     */
    public static ScaledInsets read(final ValueReader r) throws ReaderException, CommonException
    {
        final int topEdge = r.readOffset();
        final int leftEdge = r.readOffset();
        final int rightEdge = r.readOffset();
        final int bottomEdge = r.readOffset();
        final Insets newInsets = new Insets(topEdge, leftEdge, rightEdge, bottomEdge);
        final int newScaleX = r.readOffset();
        final int newScaleY = r.readOffset();
        return new ScaledInsets(newInsets, newScaleX, newScaleY);
    }

    public void writeTo(final ByteWriter w) throws CommonException, ReaderException
    {
        w.writeTag(this.insets.left);
        w.writeTag(this.insets.top);
        w.writeTag(this.insets.right);
        w.writeTag(this.insets.bottom);
        w.writeTag(this.scaleX);
        w.writeTag(this.scaleY);
    }

    public void writeRecord(final ObjectWriter rw) throws CommonException, ReaderException
    {
        // The insets are written twice: first through writeInsets as small integers, then after
        // the scales as full tags, which readRecord reads back when the record has bytes left.
        rw.writeRecord(9, 1792, 1);
        this.insets.writeInsets(rw);
        rw.writeTag(this.scaleX);
        rw.writeTag(this.scaleY);
        rw.writeTag(this.insets.left);
        rw.writeTag(this.insets.top);
        rw.writeTag(this.insets.right);
        rw.writeTag(this.insets.bottom);
        rw.endElement();
    }

    public static ScaledInsets readRecord(final ByteReader r) throws CommonException, ReaderException
    {
        r.seekRecordTo(9, 1792, 101);
        Insets newInsets = Insets.readInsets(r);
        final int newScaleX = r.readOffset();
        final int newScaleY = r.readOffset();
        // Bytes left after the scales mean the full-width copy of the insets is present, and it
        // replaces the short values read by readInsets.
        if (r.getRecordRemaining() > 0)
        {
            Assert.assertTrue(r.getRecordRemaining() >= 16);
            final int left = r.readOffset();
            final int top = r.readOffset();
            final int right = r.readOffset();
            final int bottom = r.readOffset();
            newInsets = new Insets(left, top, right, bottom);
        }
        // Skips whatever remains of the record so that the reader ends up positioned after it.
        r.discardRecord();
        return new ScaledInsets(newInsets, newScaleX, newScaleY);
    }

    /**
     * Immutable edge values whose equals and hashCode both compare all four edges.
     */
    public static final class Insets
    {
        private final int left;
        private final int right;
        private final int top;
        private final int bottom;

        static Insets readInsets(final ByteReader r) throws CommonException, ReaderException
        {
            // Values are read in left, top, right, bottom order, matching writeInsets.
            final int leftEdge = r.readShort();
            final int topEdge = r.readShort();
            final int rightEdge = r.readShort();
            final int bottomEdge = r.readShort();
            return new Insets(leftEdge, topEdge, rightEdge, bottomEdge);
        }

        void writeInsets(final ObjectWriter rw) throws CommonException, ReaderException
        {
            rw.writeSmallInt(this.left);
            rw.writeSmallInt(this.top);
            rw.writeSmallInt(this.right);
            rw.writeSmallInt(this.bottom);
        }

        @Override
        public boolean equals(final Object o)
        {
            if (!(o instanceof Insets))
            {
                return false;
            }
            final Insets i = (Insets)o;
            return i.left == this.left && i.top == this.top && i.right == this.right && i.bottom == this.bottom;
        }

        public Insets(final int left, final int top, final int right, final int bottom)
        {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }

        @Override
        public int hashCode()
        {
            // Combines the four edges in base 37 from the same fields that equals compares, so
            // equal insets hash alike.
            return this.left + 37 * (this.top + 37 * (this.right + 37 * this.bottom));
        }

        public int getBottom()
        {
            return this.bottom;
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
    }
}
