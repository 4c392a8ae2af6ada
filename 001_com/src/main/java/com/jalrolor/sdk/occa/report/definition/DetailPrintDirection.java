/*
 * Enumeration of two orders for printing detail records, acrossThenDown with code 0 and
 * downThenAcross with code 1, with conversions to and from codes and names. The two text constants
 * are shared by from_string and toString, so a name written by toString is always accepted by
 * from_string.
 */
package com.jalrolor.sdk.occa.report.definition;

/**

  DetailPrintDirection enumerated type.

 */
public final class DetailPrintDirection
{

    public static final int _acrossThenDown = 0 ;
    public static final int _downThenAcross = 1 ;

    public static final DetailPrintDirection acrossThenDown = new DetailPrintDirection( _acrossThenDown );
    public static final DetailPrintDirection downThenAcross = new DetailPrintDirection( _downThenAcross );
    private static final String acrossThenDownText = "AcrossThenDown";
    private static final String downThenAcrossText = "DownThenAcross";

    private DetailPrintDirection( int code )
    {
        this.code = code;
    }

    /**
     * The constructor overwrites this default, so each instance's code is the one passed in.
     */
    private int code = _downThenAcross;

    public int value()
    {
        return code ;
    }

    public static DetailPrintDirection from_int( int i_int )
    {
        switch ( i_int )
        {
            case _acrossThenDown :
                return acrossThenDown;
            case _downThenAcross :
                return downThenAcross;
        }
        throw new java.lang.IndexOutOfBoundsException();
    }

    public static DetailPrintDirection from_string( String i_str )
    {
        if ( i_str.equals( acrossThenDownText ) )
        {
            return acrossThenDown;
        }
        if ( i_str.equals( downThenAcrossText ) )
        {
            return downThenAcross;
        }
        // Matching is case-sensitive; unknown names throw IndexOutOfBoundsException and null
        // throws NullPointerException.
        throw new java.lang.IndexOutOfBoundsException();
    }

    @Override public String toString()
    {
        switch ( code )
        {
            case _acrossThenDown :
                return acrossThenDownText;

            case _downThenAcross :
                return downThenAcrossText;
        }
        return null;
    }


}
