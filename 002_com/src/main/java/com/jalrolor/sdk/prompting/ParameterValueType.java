/*
 * Type-safe enumeration of the value types a parameter can hold, built on seven private instances
 * with int codes 0 to 6 and mapped to and from ints and names. fromInt, from_string and toString
 * each cover the same seven cases, so value and toString round-trip through them.
 */
package com.jalrolor.sdk.prompting;

public final class ParameterValueType {

    /**
     * Fixed at construction; always one of the codes 0 to 6.
     */
    private final int intVal;

    public static final int _number = 0;

    public static final int _currency = 1;

    public static final int _booleanValue = 2; // Java reserved word

    public static final int _date = 3;

    public static final int _string = 4;

    public static final int _dateTime = 5;

    public static final int _time = 6;

    /**
     * Private, so the seven static instances are the only ones, and reference comparison works.
     */
    private ParameterValueType(int i) {
        this.intVal = i;
    }

    public final static ParameterValueType number = new ParameterValueType(_number);

    public final static ParameterValueType currency = new ParameterValueType(_currency);

    /**
     * The field is named bool, but its code constant and string name are _booleanValue and
     * "Boolean".
     */
    public final static ParameterValueType bool = new ParameterValueType(_booleanValue);

    public final static ParameterValueType date = new ParameterValueType(_date);

    public final static ParameterValueType string = new ParameterValueType(_string);

    public final static ParameterValueType dateTime = new ParameterValueType(_dateTime);

    public final static ParameterValueType time = new ParameterValueType(_time);

    /**
     * Returns the shared instance for a code. For example, fromInt(5) gives dateTime, and any code
     * outside 0 to 6 throws.
     */
    public static ParameterValueType fromInt(int i)
        throws IndexOutOfBoundsException
    {
        switch (i) {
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
            throw new java.lang.IndexOutOfBoundsException();
        }
    }

    /**
     * Names are matched exactly and case-sensitively, and a null sVal throws NullPointerException.
     * An unknown name throws IndexOutOfBoundsException rather than returning null.
     */
    public static final ParameterValueType from_string(String sVal)
        throws IndexOutOfBoundsException
    {
        if (sVal.equals("Number")) { return number; }

        if (sVal.equals("Currency")) { return currency; }

        if (sVal.equals("Boolean")) { return bool; }

        if (sVal.equals("Date")) { return date; }

        if (sVal.equals("String")) { return string; }

        if (sVal.equals("DateTime")) { return dateTime; }

        if (sVal.equals("Time")) { return time; }

        throw new java.lang.IndexOutOfBoundsException();
    }

    /**
     * Gives the code that fromInt maps back to this same instance.
     */
    public int value() {
        return this.intVal;
    }

    /**
     * Gives the name that from_string maps back. For example, bool prints "Boolean".
     */
    public String toString() {
        switch (intVal) {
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
        }

        // Not reached by any instance this class can create, since all seven hold a listed code.
        return null;
    }
}
