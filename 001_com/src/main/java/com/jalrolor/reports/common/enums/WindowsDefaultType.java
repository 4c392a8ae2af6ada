package com.jalrolor.reports.common.enums;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * WINDOWSDEFAULTTYPE: Style of how to display a date and time field.
 */
public final class WindowsDefaultType
{

    // Fixed element types.
    public static final int _useWindowsLongDate = 0;
    /**
     * Values are 0 to 2. fromInt, isValidValue and toString each enumerate them, so all three must
     * change together when one is added.
     */
    public static final int _useWindowsShortDate = 1;
    public static final int _notUsingWindowsDefaults = 2;

    // Fixed element types.
    public static final WindowsDefaultType useWindowsLongDate = new WindowsDefaultType(_useWindowsLongDate);
    public static final WindowsDefaultType useWindowsShortDate = new WindowsDefaultType(_useWindowsShortDate);
    public static final WindowsDefaultType notUsingWindowsDefaults = new WindowsDefaultType(_notUsingWindowsDefaults);

    // Internal value

    private final int intValue;

    /**
     *  create from value
     */
    private WindowsDefaultType( int value )
    {
        intValue = value;
    }

    /**
     *  create from int
     */
    public static WindowsDefaultType fromInt( int value )
    {
        // Valid values return the shared constants, so == comparison works. Any other value
        // asserts, then yields a fresh instance holding the raw value, which equals no constant by
        // identity.
        switch(value)
        {
        case _useWindowsLongDate: return WindowsDefaultType.useWindowsLongDate;
        case _useWindowsShortDate: return WindowsDefaultType.useWindowsShortDate;
        case _notUsingWindowsDefaults: return WindowsDefaultType.notUsingWindowsDefaults;
        default:
            //BEGIN ASSERT
            CrystalAssert.assertTrue( false );
            //END ASSERT
            return new WindowsDefaultType(value);
        }
    }

    /**
     * Return if a value is valid for the <code>WindowsDefaultType<code> type. 
     * The allowed values are defined from 0
     * to 2.
     * @param value value to test for validity.
     * @return <code>true<\code> if allowed, <code>false<\code> otherwise.
     */
    public static boolean isValidValue( int value )
    {
        switch(value)
        {
        case _useWindowsLongDate: 
        case _useWindowsShortDate: 
        case _notUsingWindowsDefaults: 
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
        // An unknown value asserts and then returns an empty string rather than a name.
        switch(intValue)
        {
        case _useWindowsLongDate: return "useWindowsLongDate";
        case _useWindowsShortDate: return "useWindowsShortDate";
        case _notUsingWindowsDefaults: return "notUsingWindowsDefaults";
        default:
            //BEGIN ASSERT
            CrystalAssert.assertTrue( false );
            //END ASSERT
            return "";
        }
    }

}
