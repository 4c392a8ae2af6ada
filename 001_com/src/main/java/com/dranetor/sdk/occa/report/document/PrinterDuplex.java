package com.dranetor.sdk.occa.report.document;

/**
 * Typesafe enumeration of duplex modes: only the four constants exist, so == compares values.
 */
public final class PrinterDuplex
{
    /** Int value of printer duplex options: use default */
    public final static int _useDefault = 0;
    /** Int value of printer duplex options: simplex */
    public final static int _simplex    = 1;
    /** Int value of printer duplex options: vertical - Duplex pages are blank on the back edge */
    public final static int _vertical   = 2;
    /** Int value of printer duplex options: horizontal - Duplex pages are blank on the side edge */
    public final static int _horizontal = 3;

    /** Use printer default setting. */
    public final static PrinterDuplex useDefault = new PrinterDuplex( _useDefault );

    /** Simplex printing, only one side of each sheet is printed on. */
    public final static PrinterDuplex simplex = new PrinterDuplex( _simplex );

    /** Vertical Duplex; the printed page is ready to be bound along the top.
      * Duplex pages are blank on the back edge.
     */
    public final static PrinterDuplex vertical = new PrinterDuplex( _vertical );

    /** Horizontal duplex; the printed page is ready to be bound along the side.
     * Duplex pages are blank on the side edge.
     */
    public final static PrinterDuplex horizontal = new PrinterDuplex( _horizontal );

    /** Printer duplex code (defaults to use printer default setting). */
    private int code = 0;

    /**
     * private constructor.
     */
    private PrinterDuplex( int code )
    {
        this.code = code;
    }



    /** find printer duplex options from int. If input does not match
     * any defined printer duplex options, throw IndexOutOfBoundsException.
     * @param code  int value of printer duplex option to convert
     * @return      PrinterDuplex value that matches int value.
     */
    public final static PrinterDuplex from_int( int code )
    {
        // Only 0 to 3 are defined; any other code throws IndexOutOfBoundsException.
        switch ( code )
        {
            case _useDefault :
                return useDefault;

            case _simplex :
                return simplex;

            case _vertical :
                return vertical;

            case _horizontal :
                return horizontal;

            default :
                // unknown printer duplex
                throw new java.lang.IndexOutOfBoundsException();
        }
    }



    /** find printer duplex options from string. If input does not match
     * any defined printer duplex options, throw IndexOutOfBoundsException.
     * This is the reverse function of PrintDuplex::toString
     * @param str   string to convert
     * @return      converted PrintDuplex
     */
    public static final PrinterDuplex from_string( String str )
    {
        // The string for useDefault is "Default", not "UseDefault". Matching is case sensitive,
        // and a null str throws NullPointerException.
        if ( str.equals( "Default" ) )
            return useDefault;

        if ( str.equals( "Simplex" ) )
            return simplex;

        if ( str.equals( "Vertical" ) )
            return vertical;

        if ( str.equals( "Horizontal" ) )
            return horizontal;

        // unknown printer duplex
        throw new java.lang.IndexOutOfBoundsException();
    }



    /** Convert printer duplex options to string.
     * @return  toString version of printer duplex option
     */
    public String toString()
    {
        // Gives back exactly the strings from_string accepts, so a toString and from_string round
        // trip returns the same constant.
        switch ( code )
        {
            case _useDefault :
                return "Default";

            case _simplex :
                return "Simplex";

            case _vertical :
                return "Vertical";

            case _horizontal :
                return "Horizontal";

            default :
                // Not reached by the four constants, which are the only instances.
                return null;
        }
    }



    /** Accessor.
     * @return  value of printer duplex option
     */
    public int value()
    {
        return code;
    }
}
