/*
 * Holds three era options as a class-based enum with a single shared instance per int code.
 * fromInt, isValidValue and value() convert between stored codes and instances.
 */
package com.dranetor.reports.common.enums;

import com.dranetor.reports.common.assertions.Assert;

public final class EraType
{
    // enum values
    public static final int _shortEra = 0;
    public static final int _longEra = 1;
    public static final int _noEra = 2;

    // enums
    public static final EraType shortEra = new EraType(_shortEra);
    public static final EraType longEra = new EraType(_longEra);
    public static final EraType noEra = new EraType(_noEra);

    private final int value;

    private EraType(int v)
    {
        value = v;
    }

    /**
     * Codes 0, 1 and 2 return shortEra, longEra and noEra, in that order.
     */
    public static EraType fromInt(int v)
    {
        switch (v)
        {
            case _shortEra:
                return shortEra;
            case _longEra:
                return longEra;
            case _noEra:
                return noEra;
            // If the assertion call returns, an unknown code yields a new instance that no
            // constant equals by identity.
            default:
                // should never happen
                Assert.assertTrue(false);
                return new EraType(v);
        }
    }

    /**
     * Listed cases rather than a range; only 0, 1 and 2 pass.
     */
    public static boolean isValidValue(int v)
    {
        switch (v)
        {
            case _shortEra:
            case _longEra:
            case _noEra:
                return true;
            default:
                return false;
        }
    }

    public int value()
    {
        return value;
    }

    /**
     * An unknown code asserts and, if that returns, prints an empty string.
     */
    public String toString()
    {
        switch (value)
        {
            case _shortEra:
                return "shortEra";
            case _longEra:
                return "longEra";
            case _noEra:
                return "noEra";
            default:
                Assert.assertTrue(false);
                return "";
        }
    }

}
