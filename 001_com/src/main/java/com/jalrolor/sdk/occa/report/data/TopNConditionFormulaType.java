/*
 * Type-safe enumeration with a single formula kind, topNCount, which has code 0 and the name
 * "Count", built on ConditionFormulaType.
 */
package com.jalrolor.sdk.occa.report.data;

public final class TopNConditionFormulaType extends ConditionFormulaType
{
    private final static String countLabel = "Count";

    public static final int _topNCount = 0;

    public static final TopNConditionFormulaType topNCount = new TopNConditionFormulaType(_topNCount);

    private int code = 0;

    private TopNConditionFormulaType(int code)
    {
        this.code = code;
    }

    /**
     * Only code 0 is accepted; any other code throws IndexOutOfBoundsException.
     */
    public final static TopNConditionFormulaType from_int(int i)
    {
        switch (i)
        {
          case 0: return topNCount;
          default: throw new IndexOutOfBoundsException();
        }
    }

    public final static TopNConditionFormulaType from_string(String s)
    {
        // Requires an exact, case-sensitive match on "Count". Anything else throws
        // IllegalArgumentException, unlike TableJoinType, which throws IndexOutOfBoundsException.
        if (s.equals(countLabel)) return topNCount;
        throw new IllegalArgumentException();
    }

    public String toString()
    {
        switch (code)
        {
          case 0: return countLabel;
          default: return null;
        }
    }

    public int value()
    {
        return code;
    }
}
