package com.jalrolor.reports.common.enums;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * TIMEBASE: Whether a time is shown on a 12 or a 24 hour clock.
 */
public final class TimeBase
{

    // time base types.
    public static final int _mod12 = 0;
    /**
     * Only 0 and 1 exist; isValidValue, fromInt and toString each list both explicitly.
     */
    public static final int _mod24 = 1;

    // time base types.
    public static final TimeBase mod12 = new TimeBase(_mod12);
    public static final TimeBase mod24 = new TimeBase(_mod24);

    // Internal value

    private final int intValue;

    /**
     *  create from value
     */
    private TimeBase( int value )
    {
        intValue = value;
    }

    /**
     *  create from int
     */
    public static TimeBase fromInt( int value )
    {
        // An unknown value asserts and then returns a new instance that is never == to mod12 or
        // mod24.
        switch(value)
        {
        case _mod12: return TimeBase.mod12;
        case _mod24: return TimeBase.mod24;
        default:
            //BEGIN ASSERT
            CrystalAssert.assertTrue( false );
            //END ASSERT
            return new TimeBase(value);
        }
    }

    /**
     * Return if a value is valid for the TimeBase type. 
     * The allowed values are defined from 0
     * to 1.
     * @param value value to test for validity.
     * @return <code>true<\code> if allowed, <code>false<\code> otherwise.
     */
    public static boolean isValidValue( int value ) {
        switch(value)
        {
        case _mod12:
        case _mod24:
            return true;
        default:
            return false;
        }
    }
    
    /**
     * Return the value corresponding to this element.
     * @return the value
     */
    public int value()
    {
        return intValue;
    }

    /**
     * Returns a text representation of this element.
     */
    public String toString()
    {
        switch(intValue)
        {
        // The text is "12Hour"/"24Hour", not the field name, so it cannot be used to look a
        // constant up by name.
        case _mod12: return "12Hour";
        case _mod24: return "24Hour";
        default:
            //BEGIN ASSERT
            CrystalAssert.assertTrue( false );
            //END ASSERT
            return "";
        }
    }

}
