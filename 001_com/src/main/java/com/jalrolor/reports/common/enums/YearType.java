package com.jalrolor.reports.common.enums;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * YEARTYPE: Style of how to display a date's year value.
 */
public final class YearType
{

    // Fixed element types.
    public static final int _shortYear = 0;
    /**
     * Values are 0 to 2. fromInt, isValidValue and toString each list them, so a new value must be
     * added in all three.
     */
    public static final int _longYear = 1;
    public static final int _noYear = 2;

    // Fixed element types.
    public static final YearType shortYear = new YearType(_shortYear);
    public static final YearType longYear = new YearType(_longYear);
    public static final YearType noYear = new YearType(_noYear);

    // Internal value

    private final int intValue;

    /**
     *  create from value
     */
    private YearType( int value )
    {
        intValue = value;
    }

    /**
     *  create from int
     */
    public static YearType fromInt( int value )
    {
        // Valid values return the shared constants; anything else asserts and then returns a new
        // instance that is not == to any of them.
        switch(value)
        {
        case _shortYear: return YearType.shortYear;
        case _longYear: return YearType.longYear;
        case _noYear: return YearType.noYear;
        default:
            //BEGIN ASSERT
            CrystalAssert.assertTrue( false );
            //END ASSERT
            return new YearType(value);
        }
    }

    /**
     * Return if a value is valid for the <code>YearType<code> type. 
     * The allowed values are defined from 0
     * to 2.
     * @param value value to test for validity.
     * @return <code>true<\code> if allowed, <code>false<\code> otherwise.
     */
    public static boolean isValidValue( int value )
    {
        switch(value)
        {
        case _shortYear: 
        case _longYear: 
        case _noYear: 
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
        // An unknown value asserts and then returns an empty string.
        switch(intValue)
        {
        case _shortYear: return "shortYear";
        case _longYear: return "longYear";
        case _noYear: return "noYear";
        default:
            // BEGIN ASSERT
            CrystalAssert.assertTrue( false );
            // END ASSERT
            return "";
        }
    }

}
