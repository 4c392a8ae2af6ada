/*
 * Wraps an int mode whose only defined value is 0. fromValue returns the shared ZERO_INSTANCE for
 * 0 and throws IndexOutOfBoundsException for any other value.
 */
package com.jalrolor.sdk.occa.report.application;

class Mode
{
    public static final Mode ZERO_INSTANCE = new Mode( 0 );

    public static final int ZERO = 0;

    public static final Mode fromValue( int value )
    {
        Mode retVal;

        switch ( value )
        {
        case 0:
            retVal = ZERO_INSTANCE;
            break;

        default:
            throw new IndexOutOfBoundsException();
        }

        return retVal;
    }

    public int getValue()
    {
        return value;
    }

    private Mode( int value )
    {
        this.value = value;
    }

    private int value;

    {
        this.value = ZERO;
    }
}
