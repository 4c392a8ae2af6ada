/*
 * Models a prompt value's data type as seven shared instances with codes 0 to 6. The private
 * constructor keeps these the only instances, so identity comparison works. fromInt and
 * from_string map a code or a name to its instance, and value and toString map back; each name
 * matches what toString returns.
 */
package com.dranetor.sdk.prompting;

public final class ParameterValueType
{
    public static final int _number = 0;

    public static final int _currency = 1;

    public static final int _booleanValue = 2;

    public static final int _date = 3;

    public static final int _string = 4;

    public static final int _dateTime = 5;

    public static final int _time = 6;

    public static final com.dranetor.sdk.prompting.ParameterValueType number = new com.dranetor.sdk.prompting.ParameterValueType(
        _number);

    public static final com.dranetor.sdk.prompting.ParameterValueType currency = new com.dranetor.sdk.prompting.ParameterValueType(
        _currency);

    /**
     * Named bool, but its code is _booleanValue and its text form is "Boolean".
     */
    public static final com.dranetor.sdk.prompting.ParameterValueType bool = new com.dranetor.sdk.prompting.ParameterValueType(
        _booleanValue);

    public static final com.dranetor.sdk.prompting.ParameterValueType date = new com.dranetor.sdk.prompting.ParameterValueType(
        _date);

    public static final com.dranetor.sdk.prompting.ParameterValueType string = new com.dranetor.sdk.prompting.ParameterValueType(
        _string);

    public static final com.dranetor.sdk.prompting.ParameterValueType dateTime = new com.dranetor.sdk.prompting.ParameterValueType(
        _dateTime);

    public static final com.dranetor.sdk.prompting.ParameterValueType time = new com.dranetor.sdk.prompting.ParameterValueType(
        _time);

    private final int code;

    private ParameterValueType(int code)
    {
        this.code = code;
    }

    public static com.dranetor.sdk.prompting.ParameterValueType fromInt(int i)
        throws IndexOutOfBoundsException
    {
        // Any code outside 0 to 6 throws IndexOutOfBoundsException, for example fromInt(7).
        switch (i)
        {
            case _number:
                return number;

            case _currency:
                return currency;

            case _booleanValue:
                return bool;

            case _date:
                return date;

            case _string:
                return string;

            case _dateTime:
                return dateTime;

            case _time:
                return time;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * The match is exact and case-sensitive: "Boolean" gives bool and "DateTime" gives dateTime,
     * while "date" or "Integer" fall through to IndexOutOfBoundsException, and null throws
     * NullPointerException. Prompt.readElement uses this for the ValueType tag, so an unknown name
     * there propagates this exception out of readElement.
     */
    public static final ParameterValueType from_string(String valueType)
        throws IndexOutOfBoundsException
    {
        if (valueType.equals("Number"))
            return number;
        else if (valueType.equals("Currency"))
            return currency;
        else if (valueType.equals("Boolean"))
            return bool;
        else if (valueType.equals("Date"))
            return date;
        else if (valueType.equals("String"))
            return string;
        else if (valueType.equals("DateTime"))
            return dateTime;
        else if (valueType.equals("Time"))
            return time;

        throw new IndexOutOfBoundsException();
    }

    public int value()
    {
        return code;
    }

    public String toString()
    {
        // The default branch returns null, though every instance defined here carries a code from
        // 0 to 6. For those codes, toString and from_string are inverses; for example, time gives
        // "Time" and "Time" gives time.
        switch (code)
        {
            case _number:
                return ("Number");

            case _currency:
                return ("Currency");

            case _booleanValue:
                return ("Boolean");

            case _date:
                return ("Date");

            case _string:
                return ("String");

            case _dateTime:
                return ("DateTime");

            case _time:
                return ("Time");

            default:
                return null;
        }
    }

}
