package com.dranetor.reports.totaller.summary;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.Comparator;

/**
 * RangeComparator
 */
public class RangeComparator implements Comparator {

    /**
     * imposes a comparison of integer to a range.
     * 
     * @param key
     *            Integer value to match
     * @param range
     *            range object to be matched
     * @return -1 if the object comes before the range, +1 if the object comes
     *         after the range, or 0 if the object is in range
     */
    public int compare(Object key, Object range) {
        CrystalAssert.assertTrue(key != null && key instanceof Integer);
        CrystalAssert.assertTrue(range != null && range instanceof TotalElement);
        int val = ((Integer) key).intValue();
        TotalElement rangeRef = ((TotalElement) range);

        // compare to bottom of range
        if (val < rangeRef.getStart()) {
            return -1;
        }
        // compare to top of range
        if (val >= rangeRef.getStart() + rangeRef.getLength()) {
            return 1;
        }
        // the object is within the range
        return 0;
    }
}
