package com.jalrolor.reports.common;

import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

///
/// Holds graphic cropping and scaling settings.
///
public class PictureFormat
{
    ///
    /// 1000 (a thousand) is our unit of 1.0 for the graphic scales.
    ///
    public static final int SCALE_UNIT = 1000;

    public static final class TwipCroppingRect
    {
        ///
        /// Load the cropping rectangle from archive, advancing the archive position.
        ///
        static TwipCroppingRect load(final ITslvInputRecordArchive inArchive) throws SaveLoadException, ArchiveException
        {
            final int left = inArchive.loadInt();
            final int top = inArchive.loadInt();
            final int right = inArchive.loadInt();
            final int bottom = inArchive.loadInt();
            return new TwipCroppingRect(left, top, right, bottom);
        }

        ///
        /// Save the cropping rectangle into archive, advancing the archive position.
        ///
        void save(final ITslvOutputRecordArchive outArchive) throws SaveLoadException, ArchiveException
        {
            outArchive.storeInt(left);
            outArchive.storeInt(top);
            outArchive.storeInt(right);
            outArchive.storeInt(bottom);
        }

        public TwipCroppingRect(final int leftTwips, final int topTwips, final int rightTwips, final int bottomTwips)
        {
            left = leftTwips;
            right = rightTwips;
            top = topTwips;
            bottom = bottomTwips;
        }

        public boolean equals(final Object other)
        {
            if (!(other instanceof TwipCroppingRect))
            {
                return false;
            }
            final TwipCroppingRect asRect = (TwipCroppingRect)other;
            return asRect.left == left && asRect.top == top &&
                asRect.right == right && asRect.bottom == bottom;

        }

        public int hashCode()
        {
            return left + 37 * (top + 37 * (right + 37 * bottom));
        }

        public int getBottom()
        {
            return bottom;
        }

        private final int left;
        private final int right;
        private final int top;
        private final int bottom;

        public int getLeft()
        {
            return left;
        }

        public int getRight()
        {
            return right;
        }

        public int getTop()
        {
            return top;
        }
    }

    /**
     * 1440 twips make one inch, so this is 180 twips.
     */
    private static final int LIMIT_TWIPS = 1440 / 8; // 1/8 inch

    public PictureFormat()
    {
        cropping = new TwipCroppingRect(0,0,0,0);
        xScale = SCALE_UNIT;
        yScale = SCALE_UNIT;
    }

    public PictureFormat(final TwipCroppingRect croppingRect, final int xScaleFactor, final int yScaleFactor)
    {
        cropping = croppingRect;
        xScale = xScaleFactor;
        yScale = yScaleFactor;
    }

    public TwipCroppingRect getCropping()
    {
        return cropping;
    }

    public int getXScale()
    {
        return xScale;
    }

    public int getYScale()
    {
        return yScale;
    }

    public boolean hasCropping()
    {
        // Only positive values count as cropping; negative values are treated as none.
        return cropping.left > 0 || cropping.top > 0 || cropping.right > 0 || cropping.bottom > 0;
    }

    public boolean hasScale()
    {
        return xScale != SCALE_UNIT || yScale != SCALE_UNIT;
    }

    ///
    /// Calculate the maximum legal values for the cropping settings, given a picture display size.
    /// This CLAMPs - it never expands.  It reshuffles from existing settings, rather than just
    /// backing off from incoming settings, but may not return a scaled display identical to the
    /// incoming settings.
    ///
    /// Each pair (left/right, top/bottom) is handled separately.  When the display size in that
    /// direction is too small (<= 1/8 inch), cropping is turned off.  Otherwise a single crop is
    /// not allowed to exceed [total display size minus 1/8 inch].
    ///
    /// When BOTH crops of a pair are set, they cannot in total exceed
    /// [total display size minus 1/8 inch].  If they do, the settings are shuffled to preserve
    /// this.
    ///
    public PictureFormat clampCropping(TwipSize displaySize)
    {
        final int[] horizontal = new int[] { cropping.left, cropping.right };
        final int[] vertical = new int[] { cropping.top, cropping.bottom };
        // Each pair is clamped on its own; the two arrays are modified in place.
        clampCroppingPair(horizontal, displaySize.cx, LIMIT_TWIPS);
        clampCroppingPair(vertical, displaySize.cy, LIMIT_TWIPS);
        final TwipCroppingRect newCropping = new TwipCroppingRect(horizontal[0], vertical[0], horizontal[1], vertical[1]);
        if (newCropping.equals(cropping))
        {
            return this;
        }
        return new PictureFormat(newCropping, xScale, yScale);
    }

    private static void clampCroppingPair(final int[] pair, final int dimension, final int limit)
    {
        boolean hasOne = (pair[0] > 0);
        boolean hasTwo = (pair[1] > 0);
        if (dimension <= limit)
        {
            if (hasOne) pair[0] = 0;
            if (hasTwo) pair[1] = 0;
        }
        else
        {
            // Total cropping may not exceed this point; for a 1000-twip width it is 1000 - 180 =
            // 820, so crops of 500 and 400 become 500 and 320.
            final int backOffPoint = dimension - limit;
            if (hasOne)
            {
                if (hasTwo)
                {
                    if (pair[0] + pair[1] > backOffPoint)
                    {
                        // shrink the second value so the total fits
                        pair[1] = backOffPoint - pair[0];
                        // Reached only when the first crop alone exceeds the back-off point; for
                        // example 900 and 100 become 820 and 0.
                        if (pair [1] < 0)
                        {
                            // the first value alone is too large: clamp it and drop the second
                            pair[1] = 0;
                            pair[0] = backOffPoint;
                        }
                    }
                }
                else if (pair[0] > backOffPoint)
                {
                    pair[0] = backOffPoint;
                }
            }
            else if (hasTwo)
            {
                if (pair[1] > backOffPoint)
                {
                    pair[1] = backOffPoint;
                }
            }
        }
    }

    ///
    /// Calculate size minus total cropping.
    ///
    public TwipSize subtractCropping(final TwipSize size)
    {
        return new TwipSize(size.cx - (cropping.left + cropping.right), size.cy - (cropping.top + cropping.bottom));
    }

    ///
    /// Brute-force fine-scaling.  Just take the given size, and scale it
    /// without any judgement.
    ///
    public TwipSize scaleSize(final TwipSize size)
    {
        // Rounds half up; with xScale 1500, a width of 333 gives (499500 + 500) / 1000 = 500.
        return new TwipSize((size.cx * xScale + SCALE_UNIT / 2) / SCALE_UNIT, (size.cy * yScale + SCALE_UNIT / 2) / SCALE_UNIT);
    }

    ///
    /// Scale the size that remains after cropping.
    ///
    public TwipSize scaleCroppedSize(final TwipSize size)
    {
        return scaleSize(subtractCropping(size));
    }

    ///
    /// Inverse of scaleCroppedSize.
    ///
    public TwipSize unscaleAndAddCropping(final TwipSize size)
    {
        return addCropping(unscale(size));
    }

    public TwipSize addCropping(final TwipSize size)
    {
        return new TwipSize(size.cx + cropping.left + cropping.right, size.cy + cropping.top + cropping.bottom);
    }

    private TwipSize unscale(final TwipSize size)
    {
        // Divides by the scale with rounding, so a scale of zero throws ArithmeticException.
        return new TwipSize((size.cx * SCALE_UNIT + xScale / 2) / xScale, (size.cy * SCALE_UNIT + yScale / 2) / yScale);
    }

    ///
    /// Return a format whose scale maps the cropped original size onto finalSize,
    /// keeping the current cropping.
    ///
    public PictureFormat withScaleFor(final TwipSize originalRawSize, final TwipSize finalSize)
    {
        CrystalAssert.assertTrue(originalRawSize.cx > 0 && originalRawSize.cy > 0);
        CrystalAssert.assertTrue(finalSize.cx > 0 && finalSize.cy > 0);
        final TwipSize withoutCropping = subtractCropping(originalRawSize);
        CrystalAssert.assertTrue(withoutCropping.cx >0 && withoutCropping.cy > 0);
        // A rounded ratio in thousandths; 500 twips left after cropping shown at 750 gives (750000
        // + 250) / 500 = 1500.
        final int newX = (SCALE_UNIT * finalSize.cx + withoutCropping.cx / 2) / withoutCropping.cx;
        final int newY = (SCALE_UNIT * finalSize.cy + withoutCropping.cy / 2) / withoutCropping.cy;
        if (newX == xScale && newY == yScale)
        {
            return this;
        }
        return new PictureFormat(cropping, newX, newY);
    }

    private final TwipCroppingRect cropping;
    private final int xScale;
    private final int yScale;

    ///
    /// Compact loading from a scalar-archive.
    ///
    public static PictureFormat load(final IInputArchive inArchive) throws ArchiveException, SaveLoadException
    {
        // Java evaluates arguments left to right, so the order matches save: left, top, right,
        // bottom, then both scales.
        final TwipCroppingRect cropRect = new TwipCroppingRect(inArchive.loadInt32(), inArchive.loadInt32(), inArchive.loadInt32(), inArchive.loadInt32());
        final int xScaleFactor = inArchive.loadInt32();
        final int yScaleFactor = inArchive.loadInt32();
        return new PictureFormat(cropRect, xScaleFactor, yScaleFactor);
    }

    ///
    /// Compact saving to a scalar-archive.
    ///
    public void save(final IOutputArchive outArchive) throws SaveLoadException, ArchiveException
    {
        outArchive.storeInt32(cropping.left);
        outArchive.storeInt32(cropping.top);
        outArchive.storeInt32(cropping.right);
        outArchive.storeInt32(cropping.bottom);
        outArchive.storeInt32(xScale);
        outArchive.storeInt32(yScale);
    }

    ///
    /// Save and load to and from a record of type 9.
    ///
    public void saveRecord(final ITslvOutputRecordArchive outArchive) throws SaveLoadException, ArchiveException
    {
        // The cropping is written twice: in the opening fields and again after the scales.
        outArchive.startRecord(9, 1792, 1);
        cropping.save(outArchive);
        outArchive.storeInt32(xScale);
        outArchive.storeInt32(yScale);
        outArchive.storeInt32(cropping.left);
        outArchive.storeInt32(cropping.top);
        outArchive.storeInt32(cropping.right);
        outArchive.storeInt32(cropping.bottom);
        outArchive.endRecord();
    }

    public static PictureFormat loadRecord(final ITslvInputRecordArchive inArchive) throws SaveLoadException, ArchiveException
    {
        inArchive.startRecord(9, 1792, 101);
        TwipCroppingRect cropRect = TwipCroppingRect.load(inArchive);
        final int xScaleFactor = inArchive.loadInt32();
        final int yScaleFactor = inArchive.loadInt32();
        // Older records can end after the scales; when more bytes follow, the trailing cropping
        // replaces the one read first.
        if (inArchive.getRemainingRecordLength() > 0)
        {
            CrystalAssert.assertTrue(inArchive.getRemainingRecordLength() >= 16);
            cropRect = new TwipCroppingRect(inArchive.loadInt32(), inArchive.loadInt32(), inArchive.loadInt32(), inArchive.loadInt32());
        }
        inArchive.endRecord();
        return new PictureFormat(cropRect, xScaleFactor, yScaleFactor);
    }
}
