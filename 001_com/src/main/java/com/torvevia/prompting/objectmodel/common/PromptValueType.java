/*
 * A type-safe enumeration of seven simple prompt value kinds, each pairing an int code from 0 to 6
 * with a shared instance. fromInt and from_string map codes and names to those shared instances,
 * and toString maps back to the same names, so from_string(t.toString()) returns t for all seven.
 * An unknown code yields a fresh instance whose toString is null.
 */
package com.torvevia.prompting.objectmodel.common;

/**
 * An enumeration representing simple prompt value types.
 */
public final class PromptValueType
{

    /**
     * The codes are compile-time constants so they can serve as case labels in fromInt and
     * toString; they must stay distinct.
     */
    public static final int _number = 0;

    public static final PromptValueType number = new PromptValueType(_number);

    public static final int _currency = 1;

    public static final PromptValueType currency = new PromptValueType(_currency);

    public static final int _booleanValue = 2;

    public static final PromptValueType bool = new PromptValueType(_booleanValue);

    public static final int _date = 3;

    public static final PromptValueType date = new PromptValueType(_date);

    public static final int _string = 4;

    public static final PromptValueType string = new PromptValueType(_string);

    public static final int _dateTime = 5;

    public static final PromptValueType dateTime = new PromptValueType(_dateTime);

    public static final int _time = 6;

    public static final PromptValueType time = new PromptValueType(_time);

    /**
     * A known code returns the shared constant, so == works on the result. Any other code, for
     * example 9, gets a new instance on each call, so two fromInt(9) results are not ==.
     */
    public static PromptValueType fromInt(int value)
        throws IndexOutOfBoundsException
    {
        switch (value)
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
                return new PromptValueType(value);
        }
    }

    /**
     * Matching is exact and case-sensitive: "number" or any unknown name throws
     * IndexOutOfBoundsException, and a null s throws NullPointerException at s.equals.
     */
    public static final PromptValueType from_string(String s)
        throws IndexOutOfBoundsException
    {
        if (s.equals("Number")) {
        return number; }
        if (s.equals("Currency")) {
        return currency; }
        if (s.equals("Boolean")) {
        return bool; }
        if (s.equals("Date")) {
        return date; }
        if (s.equals("String")) {
        return string; }
        if (s.equals("DateTime")) {
        return dateTime; }
        if (s.equals("Time")) {
        return time; }
        throw new IndexOutOfBoundsException();
    }

    public int value()
    {
        return code;
    }

    /**
     * Returns the same names that from_string accepts, and null for a code outside 0 to 6.
     */
    @Override
	public String toString()
    {
        switch (code)
        {
            case _number:
                return "Number";
            case _currency:
                return "Currency";
            case _booleanValue:
                return "Boolean";
            case _date:
                return "Date";
            case _string:
                return "String";
            case _dateTime:
                return "DateTime";
            case _time:
                return "Time";
            default:
                return null;
        }
    }

    /**
     * Set only in the private constructor, so new instances can come only from this class, through
     * the constants or fromInt.
     */
    private final int code;

    private PromptValueType(int code)
    {
        this.code = code;
    }
}
