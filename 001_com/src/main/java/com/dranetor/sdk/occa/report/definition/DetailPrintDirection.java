package com.dranetor.sdk.occa.report.definition;

/**
 * Defines the direction the DetailArea is printed in when formatted in multiple
 * columns.
 */
public final class DetailPrintDirection
{
    /**
     * Prints the DetailArea across the page, then down.
     */
    public static final int _acrossThenDown = 0;

    /**
     * Prints the DetailArea down the page, then across.
     */
    public static final int _downThenAcross = 1;

    /**
     * Prints the DetailArea across the page, then down.
     */
    public static final DetailPrintDirection acrossThenDown = new DetailPrintDirection( _acrossThenDown );

    /**
     * Prints the DetailArea down the page, then across.
     */
    public static final DetailPrintDirection downThenAcross = new DetailPrintDirection( _downThenAcross );

    /**
     * Private Constructor
     */
    private DetailPrintDirection( int enumListValue )
    {
        // Only the two public constants are ever built, so code holds 0 or 1 unless the field
        // initializer below runs with no constructor assignment, which cannot happen here.
        this.code = enumListValue;
    }

    private int  code = _downThenAcross;

    public int value()
    {
        return code;
    }

    /**
     * Maps 0 and 1 to the shared instances; any other number throws IndexOutOfBoundsException.
     */
    public static DetailPrintDirection from_int(
        int enumListValue )
    {
        switch ( enumListValue )
        {
            case 0 :
                return acrossThenDown;
            case 1 :
                return downThenAcross;
            default : throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Matching is exact and case-sensitive, the inverse of toString; a null argument throws
     * NullPointerException.
     */
    public static DetailPrintDirection from_string(
        String enumListValue )
    {
        if ( enumListValue.equals( acrossThenDownName ) )
        {
            return acrossThenDown;
        }
        else if ( enumListValue.equals( downThenAcrossName ) )
        {
            return downThenAcross;
        }
        else
        {
            throw new IndexOutOfBoundsException();
        }
    }

    public String toString()
    {
        switch ( code )
        {
            case _acrossThenDown :
                return acrossThenDownName;
            case _downThenAcross :
                return downThenAcrossName;
            // Unreachable with the two constants, since code is only ever 0 or 1.
            default : return null;
        }
    }
    private static final String acrossThenDownName = "AcrossThenDown";
    private static final String downThenAcrossName = "DownThenAcross";
}
