package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.Comparator;

/**
 * Compares o1 to o2.
 *
 * Performs the following comparisons in order:
 *  -if o1 is the aggregate node, and o2 is not, return 1
 *  -if o2 is the aggregate node, and o1 isn't, return -1
 *  -otherwise compare o2 to the first and second values of o1
 */
public class ConditionValueSubtotallerComparator implements Comparator
{
    Comparator delegate;

    public ConditionValueSubtotallerComparator(Comparator delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public int compare(Object o1, Object o2)
    {
        CrystalAssert.ASSERT(o1 instanceof SubtotalNode);
        CrystalAssert.ASSERT(o2 instanceof SubtotalNode);

        SubtotalNode a = (SubtotalNode)o1;
        SubtotalNode b = (SubtotalNode)o2;

        // Aggregate nodes sort after all other nodes. Two aggregate nodes compare equal.
        if (a.isAggregate())
        {
            return b.isAggregate() ? 0 : 1;
        }
        else if (b.isAggregate())
            return -1;

        // The roles are swapped here: b judges a's values, and its result is returned unchanged.
        return b.compareValues(a.getFirstValue(), a.getSecondValue());
    }
}
