/*
 * Orders two summary nodes. Mergeable nodes sort after all others and tie with each other. Two
 * non-mergeable nodes are ranked by the first node comparing its own values against the second
 * node's start and end values.
 */
package com.dranetor.reports.totaller.totaller90;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.Comparator;

public class ConditionValueSubtotallerComparator implements Comparator
{
    Comparator comparator;

    public ConditionValueSubtotallerComparator(Comparator comparator)
    {
        this.comparator = comparator;
    }

    @Override
    public int compare(Object o1, Object o2)
    {
        CrystalAssert.ASSERT(o1 instanceof SummaryNodeBase);
        CrystalAssert.ASSERT(o2 instanceof SummaryNodeBase);
        SummaryNodeBase subtotaller = (SummaryNodeBase)o1;
        SummaryNodeBase subtotaller1 = (SummaryNodeBase)o2;
        // A mergeable first node sorts last; a tie only when both are mergeable.
        if(subtotaller.isMergeable())
            return subtotaller1.isMergeable() ? 0 : 1;
        if(subtotaller1.isMergeable())
            return -1;
        else
            return subtotaller.compareValues(subtotaller1.getStartValue(), subtotaller1.getEndValue());
    }
}
