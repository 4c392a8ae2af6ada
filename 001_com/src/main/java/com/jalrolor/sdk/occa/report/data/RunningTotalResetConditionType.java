/*
 * Defines a fixed set of four reset-condition values with codes 0 to 3. The constructor is
 * private, so the static instances are the only ones and callers can compare them with ==.
 * from_int and from_string map a code or its text to the shared instance and throw
 * IndexOutOfBoundsException for anything else, while value and toString return the code and the
 * text.
 */
package com.jalrolor.sdk.occa.report.data;

public final class RunningTotalResetConditionType
{
    public static final int                            _never             = 0;
    public static final int                            _onchangeoffield   = 1;
    public static final int                            _onchangeofgroup   = 2;
    public static final int                            _useformula        = 3;
    public static final RunningTotalResetConditionType never              = new RunningTotalResetConditionType(0);
    public static final RunningTotalResetConditionType onchangeoffield    = new RunningTotalResetConditionType(1);
    public static final RunningTotalResetConditionType onchangeofgroup    = new RunningTotalResetConditionType(2);
    public static final RunningTotalResetConditionType useformula         = new RunningTotalResetConditionType(3);
    private int                                        code               = 0;

    private RunningTotalResetConditionType(int i)
    {
        this.code = 0;
        this.code = i;
    }

    public final static RunningTotalResetConditionType from_int(int i)
    {
        switch (i)
        {
            case 0:
                return never;
            case 1:
                return onchangeoffield;
            case 2:
                return onchangeofgroup;
            case 3:
                return useformula;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Matching is exact and case-sensitive; a null string throws NullPointerException.
     */
    public final static RunningTotalResetConditionType from_string(String s)
    {
        if (s.equals("Never"))
        {
            return never;
        }
        if (s.equals("OnChangeOfField"))
        {
            return onchangeoffield;
        }
        if (s.equals("OnChangeOfGroup"))
        {
            return onchangeofgroup;
        }
        // The text for useformula is OnFormula rather than its constant name, and toString returns
        // the same text, so the two conversions invert each other.
        if (s.equals("OnFormula"))
        {
            return useformula;
        }
        throw new IndexOutOfBoundsException();
    }

    public String toString()
    {
        switch (this.code)
        {
            case 0:
                return "Never";
            case 1:
                return "OnChangeOfField";
            case 2:
                return "OnChangeOfGroup";
            case 3:
                return "OnFormula";
            // Unreachable, since each of the four instances is built with a code from 0 to 3.
            default:
                return null;
        }
    }

    public int value()
    {
        return this.code;
    }
}
