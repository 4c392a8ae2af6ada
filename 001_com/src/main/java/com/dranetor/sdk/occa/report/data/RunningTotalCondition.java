package com.dranetor.sdk.occa.report.data;

/**
 * This class is an enumerated String class.
 */
public final class RunningTotalCondition
{
    /**
     * These codes are the indexes that from_int accepts and value returns; toString maps each one
     * to its serialized name.
     */
    public static final int _nocondition = 0;
    public static final int _onchangeoffield = 1;
    public static final int _onchangeofgroup = 2;
    public static final int _onformula = 3;

    /**
     * RunningTotalCondition.nocondition
     */
    public static final RunningTotalCondition nocondition = new RunningTotalCondition(_nocondition);

    /**
     * RunningTotalCondition.onchangeoffield
     */
    public static final RunningTotalCondition onchangeoffield = new RunningTotalCondition(_onchangeoffield);

    /**
     * RunningTotalCondition.onchangeofgroup
     */
    public static final RunningTotalCondition onchangeofgroup = new RunningTotalCondition(_onchangeofgroup);

    /**
     * RunningTotalCondition.onformula
     */
    public static final RunningTotalCondition onformula = new RunningTotalCondition(_onformula);

    private int code = 0;

    /**
     * Default constructor is private to avoid illegal enumeration values. No validation is performed on a RunningTotalCondition
     * object to check whether it has a valid enumeration value or not; it is assumed that it has a valid enumeration value.
     * @param value the specified enumeration value - should be one of 4 values defined above.
     */
    private RunningTotalCondition(int value)
    {
        code = value;
    }

    /**
     * @param value an enumeration value that is either 0, 1, 2, or 3 - these should be used as indexes into this enumeration.
     * @return the enumeration corresponding to the specified index
     */
    public final static RunningTotalCondition from_int(int value)
    {
        RunningTotalCondition retval;
        // Only the four shared instances are returned, so comparing with == works for results from
        // this method.
        switch (value)
        {
        case _nocondition:
            retval = nocondition;
            break;
        case _onchangeoffield:
            retval = onchangeoffield;
            break;
        case _onchangeofgroup:
            retval = onchangeofgroup;
            break;
        case _onformula:
            retval = onformula;
            break;
        default:
            // in this case the user passed in an index that is not within the
            // range of valid values
            throw new IndexOutOfBoundsException();
        }
        return retval;
    }

    /**
     * @param value the specified enumeration value is one of the four Strings defined above
     * @return the enumeration corresponding to the specified String
     */
    public final static RunningTotalCondition from_string(String value)
    {
        RunningTotalCondition retval = null;
        // Matching is case-sensitive and exact. A null argument throws NullPointerException, and
        // an unknown string throws IndexOutOfBoundsException, the same exception from_int uses.
        if (value.equals("NoCondition"))
        {
            retval = nocondition;
        }
        else if (value.equals("OnChangeOfField"))
        {
            retval = onchangeoffield;
        }
        else if (value.equals("OnChangeOfGroup"))
        {
            retval = onchangeofgroup;
        }
        else if (value.equals("OnFormula"))
        {
            retval = onformula;
        }
        else
        {
            // in this case the user passed in a string that is not one of
            // the valid values
            throw new IndexOutOfBoundsException();
        }
        return retval;
    }

    public String toString()
    {
        String retval = null;
        switch (code)
        {
        case _nocondition:
            retval = "NoCondition";
            break;
        case _onchangeoffield:
            retval = "OnChangeOfField";
            break;
        case _onchangeofgroup:
            retval = "OnChangeOfGroup";
            break;
        case _onformula:
            retval = "OnFormula";
            break;
        // This is not reachable through the shared instances, because the constructor is private
        // and only the four codes are used.
        default:
            retval = null;
        }
        return retval;
    }

    /**
     * @return any of the four index values defined above
     */
    public int value()
    {
        return code;
    }
}
