package com.dranetor.reports.totaller.totaller90;

import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;

abstract class AbstractRecordNumberMapper implements FormulaSource
{
    /** Whether the records are split over subtotallers. */
    abstract boolean hasSubtotallers() throws TotallerException;

    /** The number of subtotallers the records are split over. */
    abstract int getSubtotallerCount() throws TotallerException;

    /** The number of records of the subtotaller at the given index. */
    abstract int getSubtotallerSize(int index) throws TotallerException;

    /** The offset of the first record of the subtotaller at the given index. */
    abstract int getSubtotallerOffset(int index) throws TotallerException;

    /** The offset of the first record when there are no subtotallers. */
    abstract int getBaseOffset() throws TotallerException;

    public int getOffset(int i) throws TotallerException {
        int n;
        int iLocalOffset;
        int iBaseOffset;
        if (this.hasSubtotallers()) {
            n = this.getSubtotallerCount();

            for(iLocalOffset = 0; iLocalOffset < n; ++iLocalOffset) {
                iBaseOffset = this.getSubtotallerSize(iLocalOffset);
                if (i < iBaseOffset) {
                    return this.getSubtotallerOffset(iLocalOffset) + i;
                }

                i -= iBaseOffset;
            }

            throw new TotallerException("JRC00003625", "", TotallerResources.getFactory(), "Record number does not map to a valid subtotaller");
        } else {
            n = this.getBaseOffset();
            iLocalOffset = 0;
            iBaseOffset = n + iLocalOffset;
            return iBaseOffset + i;
        }
    }
}
