package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.CrystalValue;

import java.util.Comparator;

/**
 * This comparator assumes we are comparing objects of type SubtotalNode to
 * objects of type ComparisonObject.  The ComparisonObject contains two
 * condition field values, which are compared against the SubtotalNode.
 */
public class ConditionFieldValueComparator implements Comparator
{
    Comparator delegate;

    public ConditionFieldValueComparator(Comparator delegate)
    {
        this.delegate = delegate;
    }

    /**
     * The argument order is fixed: the ComparisonObject comes first and the SubtotalNode second.
     * The result is the node's compareValues result, not negated.
     */
    @Override
    public int compare(Object o1, Object o2)
    {
        CrystalAssert.ASSERT(o2 instanceof SubtotalNode);
        CrystalAssert.ASSERT(o1 instanceof ComparisonObject);

        SubtotalNode s = (SubtotalNode)o2;
        ComparisonObject c = (ComparisonObject)o1;

        return s.compareValues(c.first, c.second);
    }


    /**
     * ComparisonObject is an inner class, so it needs an enclosing comparator instance. This
     * method supplies it.
     */
    ComparisonObject createComparisonObject(CrystalValue value1, CrystalValue value2)
    {
        return new ComparisonObject(value1, value2);
    }

    /**
     * This class is used to store the values we want to compare the SubtotalNode with.
     */
    public class ComparisonObject
    {
        CrystalValue first = null;
        CrystalValue second = null;

        public ComparisonObject(CrystalValue value1, CrystalValue value2)
        {
            first = value1;
            second = value2;
        }
    }
}
