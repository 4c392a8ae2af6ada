package com.jalrolor.reports.common.enums;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * SECONDTYPE: Style of how to display a time's seconds value.
 */
public final class SecondType
{

    // Fixed element types.
    public static final int _numericSecond = 0;
    /**
     * Values are 0 to 2. Adding one means updating fromInt, isValidValue and toString, because
     * each lists the cases explicitly.
     */
    public static final int _numericSecondNoLeadingZero = 1;
    public static final int _noSecond = 2;

    // Fixed element types.
    public static final SecondType numericSecond = new SecondType(_numericSecond);
    public static final SecondType numericSecondNoLeadingZero = new SecondType(_numericSecondNoLeadingZero);
    public static final SecondType noSecond = new SecondType(_noSecond);

    // Internal value

    private final int intValue;

    /**
     *  create from value
     */
    private SecondType( int value )
    {
        intValue = value;
    }

    /**
     *  create from int
     */
    public static SecondType fromInt( int value )
    {
        // Valid values return the shared constants, so == works. Any other value asserts and then
        // returns a new instance carrying the raw value, which matches no constant.
        switch(value)
        {
        case _numericSecond: return SecondType.numericSecond;
        case _numericSecondNoLeadingZero: return SecondType.numericSecondNoLeadingZero;
        case _noSecond: return SecondType.noSecond;
        default:
            //BEGIN ASSERT
            CrystalAssert.assertTrue( false );
            //END ASSERT
            return new SecondType(value);
        }
    }

    /**
     * Return if a value is valid for the <code>SecondType<code> type. 
     * The allowed values are defined from 0
     * to 2.
     * @param value value to test for validity.
     * @return <code>true<\code> if allowed, <code>false<\code> otherwise.
     */
    public static boolean isValidValue( int value )
    {
        switch(value)
        {
        case _numericSecond: 
        case _numericSecondNoLeadingZero: 
        case _noSecond: 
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
        case _numericSecond: return "numericSecond";
        case _numericSecondNoLeadingZero: return "numericSecondNoLeadingZero";
        case _noSecond: return "noSecond";
        default:
            //BEGIN ASSERT
            CrystalAssert.assertTrue( false );
            //END ASSERT
            return "";
        }
    }

}
