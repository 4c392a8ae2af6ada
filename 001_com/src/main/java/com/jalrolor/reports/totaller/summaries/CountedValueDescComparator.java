/*
 * Reverses the natural order of CountedValue entries, so a collection built with it holds its
 * largest values first, while null entries sort last.
 */
package com.jalrolor.reports.totaller.summaries;

import java.util.Comparator;

class CountedValueDescComparator
implements Comparator {
    public CountedValueDescComparator() {
    }

    @Override
    public int compare(Object object, Object object2) {
        CountedValue countedValue = (CountedValue)object;
        CountedValue countedValue2 = (CountedValue)object2;
        if (countedValue == null) {
            return countedValue2 == null ? 0 : 1;
        }
        if (countedValue2 == null) {
            return -1;
        }
        // Swapping the operands is what flips the order.
        return countedValue2.compareTo(countedValue);
    }
}
