/*
 * A fixed set of four enforcement modes. Each is a single shared instance with a distinct
 * power-of-two code, so instances compare by reference. from_int and from_string map codes and XML
 * text to those instances and throw IndexOutOfBoundsException for anything else. toString gives
 * the text that from_string accepts.
 */
package com.dranetor.sdk.occa.report.data;

public final class TableJoinEnforced
{
    public static final int _notEnforced = 1;
    public static final int _from = 2;
    public static final int _to = 4;
    public static final int _both = 8;

    public static final TableJoinEnforced notEnforced = new TableJoinEnforced( TableJoinEnforced._notEnforced );
    public static final TableJoinEnforced from = new TableJoinEnforced( TableJoinEnforced._from );
    public static final TableJoinEnforced to = new TableJoinEnforced( TableJoinEnforced._to );
    public static final TableJoinEnforced both = new TableJoinEnforced( TableJoinEnforced._both );

    private TableJoinEnforced( int code )
    {
        this.code = code;
    }

    /**
     * Field initializers run before the constructor body, so code always ends up as the
     * constructor's argument.
     */
    private int code = 0;

    public final static TableJoinEnforced from_int( int i )
    {
        switch( i )
        {
            case TableJoinEnforced._notEnforced: return TableJoinEnforced.notEnforced;
            case TableJoinEnforced._from: return TableJoinEnforced.from;
            case TableJoinEnforced._to: return TableJoinEnforced.to;
            case TableJoinEnforced._both: return TableJoinEnforced.both;

        }
        // A combined or unknown code such as 3 or 0 matches no case.
        throw new IndexOutOfBoundsException();
    }

    public final static TableJoinEnforced from_string( String str )
    {
        // Matching is case-sensitive, and a null str throws NullPointerException.
        if( str.equals( "NotEnforced" ) )
            return TableJoinEnforced.notEnforced;
        if( str.equals( "From" ) )
            return TableJoinEnforced.from;
        if( str.equals( "To" ) )
            return TableJoinEnforced.to;
        if( str.equals( "Both" ) )
            return TableJoinEnforced.both;

        throw new IndexOutOfBoundsException();
    }

    public String toString()
    {
        switch( this.code )
        {
            case TableJoinEnforced._notEnforced: return "NotEnforced";
            case TableJoinEnforced._from: return "From";
            case TableJoinEnforced._to: return "To";
            case TableJoinEnforced._both: return "Both";
        }
        return "";
    }

    public int value()
    {
        return this.code;
    }
}
