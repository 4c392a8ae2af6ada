package com.dranetor.reports.common;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * The cropping and scaling of a picture. The cropping is kept in twips per side; the scales are in thousandths
 * ({@link #SCALE_UNIT} is 100%).
 */
public class PictureFormat
{
    public static final int SCALE_UNIT = 1000;

    private final Margins cropping;
    private final int xScale;
    private final int yScale;

    public PictureFormat()
    {
        this(Margins.ZERO_MARGINS, SCALE_UNIT, SCALE_UNIT);
    }

    public PictureFormat(final Margins croppingMargins, final int xScaleFactor, final int yScaleFactor)
    {
        cropping = croppingMargins;
        xScale = xScaleFactor;
        yScale = yScaleFactor;
    }

    /**
     * The rectangle holds the cropping of each side: left, top, right and bottom.
     */
    public PictureFormat(final TwipRect croppingRect, final int xScaleFactor, final int yScaleFactor)
    {
        this(Margins.TwipRectToMargins(croppingRect), xScaleFactor, yScaleFactor);
    }

    public Margins getCropping()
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

    /**
     * The size a picture of the given original size is shown at: the size less the cropping, scaled (rounded half
     * up).
     */
    public TwipSize getScaledSize(final TwipSize size)
    {
        final int width = size.cx - (cropping.getLeft() + cropping.getRight());
        final int height = size.cy - (cropping.getTop() + cropping.getBottom());
        return new TwipSize((width * xScale + SCALE_UNIT / 2) / SCALE_UNIT, (height * yScale + SCALE_UNIT / 2) / SCALE_UNIT);
    }

    /**
     * The given size scaled by the x and y scales (rounded half up), with no cropping taken off.
     */
    public TwipSize scaleSize(final TwipSize size)
    {
        return new TwipSize((size.cx * xScale + SCALE_UNIT / 2) / SCALE_UNIT, (size.cy * yScale + SCALE_UNIT / 2) / SCALE_UNIT);
    }

    /**
     * Returns a format whose cropping fits the given original size: a cropping that leaves no width or no height of
     * the picture is dropped (the scales are kept), so {@link #withScaleFor} can scale what is left.
     */
    public PictureFormat withCroppingWithin(final TwipSize originalRawSize)
    {
        final int croppedWidth = originalRawSize.cx - (cropping.getLeft() + cropping.getRight());
        final int croppedHeight = originalRawSize.cy - (cropping.getTop() + cropping.getBottom());
        if (croppedWidth > 0 && croppedHeight > 0)
        {
            return this;
        }
        return new PictureFormat(Margins.ZERO_MARGINS, xScale, yScale);
    }

    /**
     * Returns a format whose scale maps the original size, less the cropping, onto finalSize; the cropping is kept.
     */
    public PictureFormat withScaleFor(final TwipSize originalRawSize, final TwipSize finalSize)
    {
        CrystalAssert.assertTrue(originalRawSize.cx > 0 && originalRawSize.cy > 0);
        CrystalAssert.assertTrue(finalSize.cx > 0 && finalSize.cy > 0);
        final int croppedWidth = originalRawSize.cx - (cropping.getLeft() + cropping.getRight());
        final int croppedHeight = originalRawSize.cy - (cropping.getTop() + cropping.getBottom());
        CrystalAssert.assertTrue(croppedWidth > 0 && croppedHeight > 0);
        final int newX = (SCALE_UNIT * finalSize.cx + croppedWidth / 2) / croppedWidth;
        final int newY = (SCALE_UNIT * finalSize.cy + croppedHeight / 2) / croppedHeight;
        if (newX == xScale && newY == yScale)
        {
            return this;
        }
        return new PictureFormat(cropping, newX, newY);
    }

    /**
     * Returns a format that shows the picture at its natural size: both scales 100% ({@link #SCALE_UNIT}), the
     * cropping kept where it fits within naturalSize (as {@link #withCroppingWithin}).
     */
    public PictureFormat withNaturalSize(final TwipSize naturalSize)
    {
        final PictureFormat fitted = withCroppingWithin(naturalSize);
        if (fitted.xScale == SCALE_UNIT && fitted.yScale == SCALE_UNIT)
        {
            return fitted;
        }
        return new PictureFormat(fitted.cropping, SCALE_UNIT, SCALE_UNIT);
    }

    /**
     * Reads what {@link #save} writes: the cropping left, top, right, bottom, then the x and y scales.
     */
    public static PictureFormat load(final IInputArchive inArchive) throws ArchiveException, SaveLoadException
    {
        final int left = inArchive.loadInt32();
        final int top = inArchive.loadInt32();
        final int right = inArchive.loadInt32();
        final int bottom = inArchive.loadInt32();
        final int xScaleFactor = inArchive.loadInt32();
        final int yScaleFactor = inArchive.loadInt32();
        return new PictureFormat(new Margins(left, right, top, bottom), xScaleFactor, yScaleFactor);
    }

    public void save(final IOutputArchive outArchive) throws SaveLoadException, ArchiveException
    {
        outArchive.storeInt32(cropping.getLeft());
        outArchive.storeInt32(cropping.getTop());
        outArchive.storeInt32(cropping.getRight());
        outArchive.storeInt32(cropping.getBottom());
        outArchive.storeInt32(xScale);
        outArchive.storeInt32(yScale);
    }
}
