package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.Comparator;

/**
 * Compares a record number (Integer, first) with the rows a SubtotalNode covers, [pageIndex,
 * pageIndex + rowCount). With pageIndex 10 and rowCount 5, records 10 to 14 give 0 and 15 gives 1.
 */
public class PrintTimeRecordNComparator implements Comparator
{
    public PrintTimeRecordNComparator()
    {
    }

    @Override
    public int compare(Object o1, Object o2)
    {
        CrystalAssert.ASSERT((o1 != null) && (o1 instanceof Integer));
        CrystalAssert.ASSERT((o2 != null) && (o2 instanceof SubtotalNode));

        int recordN = ((Integer)o1).intValue();
        SubtotalNode subtotalNode = (SubtotalNode)o2;

        if (recordN < subtotalNode.getPageIndex())
            // subtotalNode comes later, so should be greater
            return -1;
        else if (recordN >= subtotalNode.getPageIndex() + subtotalNode.getRowCount())
            // subtotalNode comes earlier, so should be smaller
            return 1;
        else
            // subtotalNode is in the range of record number, so should be equal
            return 0;
    }
}
