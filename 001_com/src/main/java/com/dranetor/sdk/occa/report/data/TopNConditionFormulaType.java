package com.dranetor.sdk.occa.report.data;

/**
 * Specifies the types of Condition Formulas for a TopNSort.
 * <p />
 * This is a ROM enumeration in the Crystal.Report.Data hierarchy.
 */
public final class TopNConditionFormulaType extends ConditionFormulaType
{
    // ------ Constructors
    private TopNConditionFormulaType(int value)
    {
        // Instances are only the shared constants, so identity comparison against topNCount is
        // valid.
        this.value = value;
    }

    // factory methods

    /** 
     * Get an instance from the integer form
     * @param value int value to convert
     * @return retval instance of this type
     */
    public static final TopNConditionFormulaType from_int(int value)
    {
        // Only 0 is a valid value. Any other integer throws IndexOutOfBoundsException.
        switch (value)
        {
            case _topNCount:
                return topNCount;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Get an instance from the string form
     * @param str String value to convert
     * @return retval instance of this type
     */
    public static final TopNConditionFormulaType from_string(String str)
    {
        // The match is exact and case-sensitive, and a null str throws NullPointerException.
        if (str.equals("Count"))
        {
            return topNCount;
        }
        else
        {
            // Note this throws IllegalArgumentException, unlike the integer form, which throws
            // IndexOutOfBoundsException.
            throw new IllegalArgumentException();
        }
    }

    /**
     * string form of this object 
     * @return retval string
     */
    public String toString()
    {
        // The default branch cannot be reached for instances made by this class, since only
        // _topNCount exists.
        switch (value)
        {
            case _topNCount:
                return "Count";
            default:
                return null;
        }
    }

    /**
     * return the int form of this object
     * 
     * @return retval the integer value
     */
    public int value()
    {
        return value;
    }

    // ---- data
    
    /** The Top-N count condition formula. */
    public static final int _topNCount = 0;
    /** The Top-N count condition formula. */
    public static final TopNConditionFormulaType topNCount = new TopNConditionFormulaType(_topNCount);

    private int value = 0;
    private static final String countName = "Count";
}
