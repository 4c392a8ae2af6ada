/*
 * Orders CrystalValue objects for sorting. A null value sorts before any non-null value. Otherwise
 * the values' own compareTo is called with the wrapped comparator, which StringValue uses for its
 * text and numeric and time values ignore.
 */
package com.dranetor.reports.common.value;

import java.util.Comparator;

public class FormulaValueComparator implements Comparator {
    private Comparator comparator = null;

    private FormulaValueComparator () {}

    public FormulaValueComparator (Comparator comparatorP) {
        comparator = comparatorP;
    }

    /**
     * A null value is valued less than any other formula value.
     */
    public int compare(Object o1, Object o2) {
        CrystalValue v1 = (CrystalValue)o1;
        CrystalValue v2 = (CrystalValue)o2;
        return v1 == null
               ? (v2 == null ? 0 : -1)
               : (v2 == null) ? 1 : v1.compareTo(v2, comparator);
    }
}
