package com.jalrolor.reports.common.value;

import java.util.Comparator;

/**
 * Sorts NULL before any value and treats two NULLs as equal, the same as
 * CrystalValue.compareNullable.
 */
@SuppressWarnings("all")
public class CrystalValueComparator implements Comparator {
    /** the Comparator to use; may be null */
    private Comparator comparator = null;

    /** no-argument constructor is private */
    private CrystalValueComparator() {
        super();
    }

    /** constructor that allows using a non-default Comparator */
    public CrystalValueComparator(final Comparator c) {
        super();
        this.comparator = c;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Elements must be CrystalValue or null, or the cast throws ClassCastException.
        final CrystalValue a = (CrystalValue) o1;
        final CrystalValue b = (CrystalValue) o2;
        if (a == null) {
            return (b == null ? 0 : -1);
        }
        if (b == null) {
            return 1;
        }
        if (comparator != null)
            return a.compareTo(b, comparator);
        return a.compareTo(b, null);
    }
}
