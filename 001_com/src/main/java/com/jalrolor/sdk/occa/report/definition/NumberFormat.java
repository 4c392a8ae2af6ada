/*
 * Defines a closed set of thirteen NumberFormat values, codes 0 to 12, each a single shared
 * instance. The int constants, the instances, the from_int switch, the from_string chain and the
 * toString switch all list the values in the same order. Adding a value means updating all five
 * places consistently. A code or a name maps to an instance and back without creating new objects.
 */
package com.jalrolor.sdk.occa.report.definition;

public final class NumberFormat
{
    /**
     * The int constants give the code of each instance as a compile-time value, matching what
     * value() returns.
     */
    public static final int _noDecimal = 0;

    public static final int _oneDecimal = 1;

    public static final int _twoDecimal = 2;

    public static final int _currencyNoDecimal = 3;

    public static final int _currencyTwoDecimal = 4;

    public static final int _percentNoDecimal = 5;

    public static final int _percentOneDecimal = 6;

    public static final int _percentTwoDecimal = 7;

    public static final int _customNumberFormat = 8;

    public static final int _thousandsNoDecimal = 9;

    public static final int _millionsNoDecimal = 10;

    public static final int _currencyThousands = 11;

    public static final int _currencyMillions = 12;

    /**
     * Each instance is created once during class initialisation, and the private constructor
     * prevents any more, so identity comparison between NumberFormat values holds.
     */
    public static final NumberFormat noDecimal = new NumberFormat( 0 );

    public static final NumberFormat oneDecimal = new NumberFormat( 1 );

    public static final NumberFormat twoDecimal = new NumberFormat( 2 );

    public static final NumberFormat currencyNoDecimal = new NumberFormat( 3 );

    public static final NumberFormat currencyTwoDecimal = new NumberFormat( 4 );

    public static final NumberFormat percentNoDecimal = new NumberFormat( 5 );

    public static final NumberFormat percentOneDecimal = new NumberFormat( 6 );

    public static final NumberFormat percentTwoDecimal = new NumberFormat( 7 );

    public static final NumberFormat customNumberFormat = new NumberFormat( 8 );

    public static final NumberFormat thousandsNoDecimal = new NumberFormat( 9 );

    public static final NumberFormat millionsNoDecimal = new NumberFormat( 10 );

    public static final NumberFormat currencyThousands = new NumberFormat( 11 );

    public static final NumberFormat currencyMillions = new NumberFormat( 12 );

    /**
     * Fixed at construction, with no setter, so an instance's code never changes.
     */
    private int code = 0;

    private NumberFormat( int from )
    {
        this.code = from;
    }

    /**
     * Returns the shared instance for a code; from_int(12) gives currencyMillions, while
     * from_int(13) or any negative code throws IndexOutOfBoundsException.
     */
    public static final NumberFormat from_int( int from )
    {
        switch ( from )
        {
            case 0:
                {
                    return noDecimal;
                }

            case 1:
                {
                    return oneDecimal;
                }

            case 2:
                {
                    return twoDecimal;
                }

            case 3:
                {
                    return currencyNoDecimal;
                }

            case 4:
                {
                    return currencyTwoDecimal;
                }

            case 5:
                {
                    return percentNoDecimal;
                }

            case 6:
                {
                    return percentOneDecimal;
                }

            case 7:
                {
                    return percentTwoDecimal;
                }

            case 8:
                {
                    return customNumberFormat;
                }

            case 9:
                {
                    return thousandsNoDecimal;
                }

            case 10:
                {
                    return millionsNoDecimal;
                }

            case 11:
                {
                    return currencyThousands;
                }

            case 12:
                {
                    return currencyMillions;
                }
        }
        throw( new IndexOutOfBoundsException() );
    }

    /**
     * Compares the name against each known name in turn using exact, case-sensitive equals;
     * "CurrencyThousands" matches the twelfth test and returns currencyThousands, whose value() is
     * 11. A null name fails on the first equals call.
     */
    public static final NumberFormat from_string( String from )
    {
        if ( from.equals( "NoDecimal" ) )
            {
                return noDecimal;
            }

        if ( from.equals( "OneDecimal" ) )
            {
                return oneDecimal;
            }

        if ( from.equals( "TwoDecimal" ) )
            {
                return twoDecimal;
            }

        if ( from.equals( "CurrencyNoDecimal" ) )
            {
                return currencyNoDecimal;
            }

        if ( from.equals( "CurrencyTwoDecimal" ) )
            {
                return currencyTwoDecimal;
            }

        if ( from.equals( "PercentNoDecimal" ) )
            {
                return percentNoDecimal;
            }

        if ( from.equals( "PercentOneDecimal" ) )
            {
                return percentOneDecimal;
            }

        if ( from.equals( "PercentTwoDecimal" ) )
            {
                return percentTwoDecimal;
            }

        if ( from.equals( "CustomNumberFormat" ) )
            {
                return customNumberFormat;
            }

        if ( from.equals( "ThousandsNoDecimal" ) )
            {
                return thousandsNoDecimal;
            }

        if ( from.equals( "MillionsNoDecimal" ) )
            {
                return millionsNoDecimal;
            }

        if ( from.equals( "CurrencyThousands" ) )
            {
                return currencyThousands;
            }

        if ( from.equals( "CurrencyMillions" ) )
            {
                return currencyMillions;
            }

        // Unlike from_int and the other value classes in this package, an unknown name here throws
        // IllegalArgumentException rather than IndexOutOfBoundsException, so a caller catching one
        // type does not catch the other.
        throw( new IllegalArgumentException() );
    }

    /**
     * Returns the same names from_string accepts, so from_string(x.toString()) gives back x for
     * every instance.
     */
    public String toString()
    {
        switch ( this.code )
        {
            case 0:
                {
                    return "NoDecimal";
                }

            case 1:
                {
                    return "OneDecimal";
                }

            case 2:
                {
                    return "TwoDecimal";
                }

            case 3:
                {
                    return "CurrencyNoDecimal";
                }

            case 4:
                {
                    return "CurrencyTwoDecimal";
                }

            case 5:
                {
                    return "PercentNoDecimal";
                }

            case 6:
                {
                    return "PercentOneDecimal";
                }

            case 7:
                {
                    return "PercentTwoDecimal";
                }

            case 8:
                {
                    return "CustomNumberFormat";
                }

            case 9:
                {
                    return "ThousandsNoDecimal";
                }

            case 10:
                {
                    return "MillionsNoDecimal";
                }

            case 11:
                {
                    return "CurrencyThousands";
                }

            case 12:
                {
                    return "CurrencyMillions";
                }
        }
        // Not reached for any of the thirteen instances, because the constructor is private.
        return( null );
    }

    /**
     * The result matches the underscore constant of the same name; for example,
     * percentOneDecimal.value() equals _percentOneDecimal, which is 6.
     */
    public int value()
    {
        return( this.code );
    }
}
