/*
 * Names the nine time format settings that a condition formula can drive, timeBase (0) through
 * hourMinuteSeparator (8), as shared ConditionFormulaType instances.
 * TimeFieldFormatConditionFormulas uses them as keys. Its put path tags each formula with its key,
 * saveContents writes key.toString() as the ID text, and readElement turns that text back into a
 * key with from_string. A saved formula reloads under the same key only while toString and
 * from_string stay exact inverses for every constant.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.data.ConditionFormulaType;

/**
 * TimeFieldFormatConditionFormulaType enum
 */
public final class TimeFieldFormatConditionFormulaType extends ConditionFormulaType
{

    /**
     * Base time.
     */
    public static final int _timeBase = 0;

    /**
     * AM/PM format.
     */
    public static final int _AMPMFormat = 1;

    /**
     * Hour format.
     */
    public static final int _hourFormat = 2;

    /**
     * Minute format.
     */
    public static final int _minuteFormat = 3;

    /**
     * Second format.
     */
    public static final int _secondFormat = 4;

    /**
     * "PM" string.
     */
    public static final int _PMString = 5;

    /**
     * "AM" string.
     */
    public static final int _AMString = 6;

    /**
     * String separating minutes and seconds.
     */
    public static final int _minuteSecondSeparator = 7;

    /**
     * String separating hours and minutes.
     */
    public static final int _hourMinuteSeparator = 8;

    /**
     * Base time.
     */
    public static final TimeFieldFormatConditionFormulaType timeBase = new TimeFieldFormatConditionFormulaType(_timeBase);

    /**
     * AM/PM format.
     */
    public static final TimeFieldFormatConditionFormulaType AMPMFormat = new TimeFieldFormatConditionFormulaType(_AMPMFormat);

    /**
     * Hour format.
     */
    public static final TimeFieldFormatConditionFormulaType hourFormat = new TimeFieldFormatConditionFormulaType(_hourFormat);

    /**
     * Minute format.
     */
    public static final TimeFieldFormatConditionFormulaType minuteFormat = new TimeFieldFormatConditionFormulaType(_minuteFormat);

    /**
     * Second format.
     */
    public static final TimeFieldFormatConditionFormulaType secondFormat = new TimeFieldFormatConditionFormulaType(_secondFormat);

    /**
     * "PM" string.
     */
    public static final TimeFieldFormatConditionFormulaType PMString = new TimeFieldFormatConditionFormulaType(_PMString);

    /**
     * "AM" string.
     */
    public static final TimeFieldFormatConditionFormulaType AMString = new TimeFieldFormatConditionFormulaType(_AMString);

    /**
     * String separating minutes and seconds.
     */
    public static final TimeFieldFormatConditionFormulaType minuteSecondSeparator = new TimeFieldFormatConditionFormulaType(_minuteSecondSeparator);

    /**
     * String separating hours and minutes.
     */
    public static final TimeFieldFormatConditionFormulaType hourMinuteSeparator = new TimeFieldFormatConditionFormulaType(_hourMinuteSeparator);

    /**
     * Holds a code from 0 to 8. The constructor always overwrites it, so the timeBase default
     * never shows.
     */
    private int value = _timeBase;


    /**
     * The constructor is private, so the nine constants are the only instances, and from_int and
     * from_string always hand back one of them.
     */
    private TimeFieldFormatConditionFormulaType(int rhs )
    {
        value = rhs;
    }


    /**
     * Maps a stored code to its shared instance. The codes run consecutively, so any value outside
     * 0 to 8, such as 9 or -1, throws IndexOutOfBoundsException.
     */
    public static final TimeFieldFormatConditionFormulaType from_int(int value)
    {
        switch (value)
        {
            case _timeBase:
                return timeBase;
            case _AMPMFormat:
                return AMPMFormat;
            case _hourFormat:
                return hourFormat;
            case _minuteFormat:
                return minuteFormat;
            case _secondFormat:
                return secondFormat;
            case _PMString:
                return PMString;
            case _AMString:
                return AMString;
            case _minuteSecondSeparator:
                return minuteSecondSeparator;
            case _hourMinuteSeparator:
                return hourMinuteSeparator;
            default:
                throw new IndexOutOfBoundsException();
        }
    }


    /**
     * Parses the ID text that saveContents writes. Matching is exact and case-sensitive, so
     * "amString" throws IllegalArgumentException, and null throws NullPointerException from
     * equals. Either exception propagates out of TimeFieldFormatConditionFormulas.readElement,
     * which has no catch.
     */
    public static final TimeFieldFormatConditionFormulaType from_string(String strValue)
    {
        if (strValue.equals("TimeBase"))
            return timeBase;
        if (strValue.equals("AMPMFormat"))
            return AMPMFormat;
        if (strValue.equals("HourFormat"))
            return hourFormat;
        if (strValue.equals("MinuteFormat"))
            return minuteFormat;
        if (strValue.equals("SecondFormat"))
            return secondFormat;
        if (strValue.equals("PMString"))
            return PMString;
        if (strValue.equals("AMString"))
            return AMString;
        if (strValue.equals("MinuteSecondSeparator"))
            return minuteSecondSeparator;
        if (strValue.equals("HourMinuteSeparator"))
            return hourMinuteSeparator;
        throw new IllegalArgumentException();
    }


    /** gets a readable version of this enum's value */
    public String toString()
    {
        // Produces the ID text saved for each formula. For example, hourFormat yields
        // "HourFormat", which from_string maps back to hourFormat. Renaming a string here without
        // the same change in from_string breaks reloading of saved formulas.
        switch (value)
        {
            case _timeBase:
                return "TimeBase";
            case _AMPMFormat:
                return "AMPMFormat";
            case _hourFormat:
                return "HourFormat";
            case _minuteFormat:
                return "MinuteFormat";
            case _secondFormat:
                return "SecondFormat";
            case _PMString:
                return "PMString";
            case _AMString:
                return "AMString";
            case _minuteSecondSeparator:
                return "MinuteSecondSeparator";
            case _hourMinuteSeparator:
                return "HourMinuteSeparator";
            default:
                // Not reached by any of the nine constants.
                return null;
        }
    }


    /** returns the integer value of this enum type */
    public int value()    
    {
        // Returns the code from 0 to 8 that from_int accepts.
        return value;
    }


}
