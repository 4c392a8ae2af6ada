package com.dranetor.reports.totaller.totaller90;

import com.dranetor.reports.totaller.TotallerException;

/**
 * A totaller part that formulas read records through: it maps a record number relative to the
 * part to the record's offset in the totaller's records.
 */
interface FormulaSource
{
    /**
     * The offset in the totaller's records of the given record number of this part.
     */
    int getOffset(int recordNumber) throws TotallerException;
}
