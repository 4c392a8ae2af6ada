/*
 * Two-state toggle with shared OFF and ON instances for codes 0 and 1; fromValue maps a stored
 * code to them and getValue returns the code.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class ToggleState
{
    public static final int OFF_VALUE = 0;
    public static final int ON_VALUE = 1;

    public static final ToggleState OFF = new ToggleState(OFF_VALUE);
    public static final ToggleState ON = new ToggleState(ON_VALUE);

    private int value = OFF_VALUE;

    private ToggleState(int value)
    {
        this.value = value;
    }

    public static final ToggleState fromValue(int intValue)
    {
        switch (intValue)
        {
            case OFF_VALUE:
                return OFF;

            case ON_VALUE:
                return ON;

            default:
            {
                // Any other code fails the assertion and, if execution continues, yields a new
                // instance that is not identical to OFF or ON.
                CrystalAssert.assertTrue(false);
                return new ToggleState(intValue);
            }
        }
    }

    public int getValue()
    {
        return this.value;
    }
}
