/*
 * Per-page layout facts: margins, full size in twips, orientation, page number, whether this is
 * the last page, and an int array of line positions.
 */
package com.dranetor.reports.formattedcontentmodel;

import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.TwipSize;
import com.priterio.sdk.enums.PageOrientationType;

public interface IFCMPageAttributes
{
    public abstract Margins getPageMargins();

    public abstract TwipSize getFullSize();

    public abstract PageOrientationType getPageOrientation();

    public abstract int getPageNumber();

    public abstract boolean isLastPage();

    public abstract int[] getPageLinePositions();
}
