/*
 * Orders an Integer row number against a RowRange so a sorted search can find the range that holds
 * a row: negative means the row lies before the range, positive means at or past its end, zero
 * means inside.
 */
package com.dranetor.reports.totaller.summary2;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.Comparator;

/**
 * Compares a row number against a row range.
 */
public class RangeComparator implements Comparator
{
	@Override
    public int compare(Object obj1, Object obj2)
    {
        //check parameters
        CrystalAssert.check(obj1 != null && obj1 instanceof Integer);
        CrystalAssert.check(obj2 != null && obj2 instanceof RowRange);
        
        int row = ((Integer)obj1).intValue();
        RowRange range = (RowRange)obj2;
        
        if(row < range.getStart())
			return -1;

        // The end is exclusive: with start 10 and length 5, rows 10 to 14 compare as 0 and row 15
        // as 1.
        if(row >= range.getStart() + range.getLength())
			return 1;

        return 0;
    }
}
