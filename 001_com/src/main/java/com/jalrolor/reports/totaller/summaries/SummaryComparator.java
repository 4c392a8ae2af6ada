/*
 * Compares CountedValue elements by calling compareTo on the second argument with the first, which
 * reverses their natural order. A null on either side is settled before any compareTo call is
 * made.
 */
package com.jalrolor.reports.totaller.summaries;

import java.util.Comparator;

// Orders in descending order, with nulls last.
class SummaryComparator implements Comparator
{
    public SummaryComparator()
    {
    }

    public int compare(Object o1, Object o2)
    {
        CountedValue lhs = (CountedValue) o1;
        CountedValue rhs = (CountedValue) o2;
        int result;
        if (lhs == null)
            result = rhs == null ? 0 : 1;
        else if (rhs == null)
            result = -1;
        else
            result = rhs.compareTo(lhs);
        return result;
    }
}
