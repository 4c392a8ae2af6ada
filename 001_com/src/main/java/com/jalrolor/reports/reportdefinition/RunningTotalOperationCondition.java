package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * <p>A running total operation condition, which holds the value 0 or 1.
 * The two known values are shared instances.</p>
 */
public final class RunningTotalOperationCondition {
    /**
     * The value 0.
     */
    public static final int VALUE_ZERO = 0;
    /**
     * The value 1.
     */
    public static final int VALUE_ONE = 1;

    /**
     * The condition with the value 0.
     */
    public static final RunningTotalOperationCondition ZERO_CONDITION = new RunningTotalOperationCondition(VALUE_ZERO);
    /**
     * The condition with the value 1.
     */
    public static final RunningTotalOperationCondition ONE_CONDITION = new RunningTotalOperationCondition(VALUE_ONE);

    /**
     * The value of this condition.
     */
    private int value = VALUE_ZERO;

    /**
     * The constructor for the RunningTotalOperationCondition
     * @param value - the value of the condition
     */
    private RunningTotalOperationCondition(int value)
    {
        // Only fromValue() creates instances, so VALUE_ZERO and VALUE_ONE always map to the shared
        // constants.
        this.value = value;
    }

    /**
     * Returns the condition for the given value.  Unknown values are asserted
     * and get a new condition.
     * @param value - normally VALUE_ZERO or VALUE_ONE
     * @return returns the condition for this value.
     */
    public final static RunningTotalOperationCondition fromValue(int value) {
        switch (value)
        {
            case VALUE_ZERO:
                return ZERO_CONDITION;
            case VALUE_ONE:
                return  ONE_CONDITION;
            default:
                // An unknown value fails the assertion but still gets its own new instance;
                // comparing such instances by identity will not match.
                CrystalAssert.assertTrue(false);
                return new RunningTotalOperationCondition(value);
        }
    }

    /**
     * Returns the int representation of the condition
     * @return returns the int representation of the condition
     */
    public int getValue()
    {
        return value;
    }
}
