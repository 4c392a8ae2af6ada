package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;

/**
 * Page and object margins in twips, saved and loaded through the report definition's own
 * archives. The common Margins holds the values and the arithmetic; this type adds the archive
 * form and keeps the results of that arithmetic in this type. Integer.MIN_VALUE in a side marks
 * it as unset.
 */
public class Margins extends com.dranetor.reports.common.Margins
{
    public static final Margins INVALID_MARGINS = new Margins(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
    public static final Margins ZERO_MARGINS = new Margins(0, 0, 0, 0);
    public static final Margins DEFAULT_MARGINS = new Margins(720, 720, 720, 720);
    public static final Margins DEFAULT_PAGE_MARGINS = new Margins(260, 260, 260, 260);
    /**
     * The "use the printer's margins" value: every side unset. It is the one value with negative
     * sides that a page margin change accepts.
     */
    public static final Margins defaultMargins = INVALID_MARGINS;

    public Margins(int left, int right, int top, int bottom)
    {
        super(left, right, top, bottom);
    }

    public Margins(com.dranetor.reports.common.Margins m)
    {
        super(m);
    }

    /**
     * Margins from a printer or other common code; null stays null.
     */
    public static Margins from(com.dranetor.reports.common.Margins m)
    {
        if (m == null) return null;
        if (m instanceof Margins) return (Margins)m;
        return new Margins(m);
    }

    @Override
    public Margins combine(com.dranetor.reports.common.Margins margins)
    {
        return from(super.combine(margins));
    }

    @Override
    public Margins imposeMinMargin()
    {
        return from(super.imposeMinMargin());
    }

    @Override
    public Margins imposeZeroMargin()
    {
        return from(super.imposeZeroMargin());
    }

    /**
     * TwipRect takes left, top, right, bottom; fromTwipRect reorders them back.
     */
    public static TwipRect toTwipRect(com.dranetor.reports.common.Margins m)
    {
        return new TwipRect(m.getLeft(), m.getTop(), m.getRight(), m.getBottom());
    }

    public static Margins fromTwipRect(TwipRect twipRect)
    {
        return new Margins(twipRect.getLeft(), twipRect.getRight(), twipRect.getTop(), twipRect.getBottom());
    }

    /**
     * The order here must match Load: left, right, top, bottom.
     */
    public void store(IOutputArchive archive) throws SaveLoadException, ArchiveException
    {
        archive.storeInt32(getLeft());
        archive.storeInt32(getRight());
        archive.storeInt32(getTop());
        archive.storeInt32(getBottom());
    }

    public static Margins Load(IInputArchive archive) throws SaveLoadException, ArchiveException
    {
        int left = archive.loadInt32();
        int right = archive.loadInt32();
        int top = archive.loadInt32();
        int bottom = archive.loadInt32();
        return new Margins(left, right, top, bottom);
    }
}
