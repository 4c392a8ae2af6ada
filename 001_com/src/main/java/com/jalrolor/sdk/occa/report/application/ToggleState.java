/*
 * Two-valued flag with shared instances OFF (0) and ON (1). fromValue maps 0 and 1 to them and
 * throws IndexOutOfBoundsException for any other code, and the private constructor allows no
 * further instances.
 */
package com.jalrolor.sdk.occa.report.application;

class ToggleState
{

    private ToggleState(int i)
    {
        value = 0;
        value = i;
    }

    public static final ToggleState fromValue(int i)
    {
        switch(i)
        {
        case 0: // '\0'
            return OFF;

        case 1: // '\001'
            return ON;
        }
        throw new IndexOutOfBoundsException();
    }

    public int getValue()
    {
        return value;
    }

    private int value;
    public static final int VALUE_OFF = 0;
    public static final int VALUE_ON = 1;
    public static final ToggleState OFF = new ToggleState(0);
    public static final ToggleState ON = new ToggleState(1);
}
