package com.dranetor.reports.totaller.totaller90;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.totaller.ITotallerNode;

import java.util.Comparator;

/**
 * This is the comparator objects that hold a pair of precomputed value for performance.
 */
public class ConditionFieldValueComparator implements Comparator
{
    // the wrapped comparator
    Comparator comparator; 

    public ConditionFieldValueComparator(Comparator c)
    {
        comparator = c;
    }

    // object is a FieldValuePair, object2 is a summary node;
    // the node compares itself against the pair, so the result is negated
    @Override
    public int compare(Object object, Object object2)
    {
        // The first argument must be the FieldValuePair key and the second the node. Swapping them
        // fails both assertions.
        CrystalAssert.ASSERT(object instanceof FieldValuePair);

        CrystalAssert.ASSERT(object2 instanceof SummaryNodeBase);

        FieldValuePair objectPair1 = (FieldValuePair)object;
        return -((SummaryNodeBase)object2).compareValues(objectPair1.primary, objectPair1.secondary);
    }

    // create a FieldValuePair object
    FieldValuePair createPair(CrystalValue v1, CrystalValue v2)
    {
        return new FieldValuePair(v1, v2);
    }

    /**
     * This is a holder object that hold a precomputed pair of field value
     */
    static class FieldValuePair
        implements ITotallerNode.IConditionFieldValue
    {
        // the primary value
        final CrystalValue primary;
        // the secondary value
        final CrystalValue secondary;

        /**
         * Both values are kept as given, with no copy and no null check. Null handling is left to
         * the node's compareValues.
         */
        FieldValuePair(CrystalValue v1, CrystalValue v2)
        {
            primary = v1;
            secondary = v2;
        }

        @Override
        public String toString()
        {
            // String concatenation prints a null value as "null", so this never throws for a null
            // value.
            return "Primary: " + primary + " / " + "Secondary: " + secondary;
        }
    }
}
