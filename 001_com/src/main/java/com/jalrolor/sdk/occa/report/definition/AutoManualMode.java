/*
 * Models a two-valued setting as a closed set of shared instances, automatic (0) and manual (1),
 * created once at class load. fromInt and fromString map a stored code or name back to one of
 * those two instances, while toString and value give the name and code out, so a value written in
 * either form reads back as the same object.
 */
package com.jalrolor.sdk.occa.report.definition;

/**
 * AutoManualMode enum
 */

final class AutoManualMode
{


    public static final int automaticIndex = 0;

    public static final int manualIndex = 1;

    public static final AutoManualMode automatic = new AutoManualMode(automaticIndex);

    public static final AutoManualMode manual = new AutoManualMode(manualIndex);

 
    /**
     * The constructor always replaces this initializer, and the two constants are the only
     * instances.
     */
    private int value = automaticIndex;


    private AutoManualMode( int rhs )
    {
        value = rhs;
    }


    public static final AutoManualMode fromInt(int value)
    {
        switch (value)
        {
            case automaticIndex:
                return automatic;
            case manualIndex:
                return manual;
            default:
                throw new IndexOutOfBoundsException();
        }
    }


    public static final AutoManualMode fromString(String strValue)
    {
        if ( strValue.equals("Automatic") )
            return automatic;

        if ( strValue.equals("Manual") )
            return manual;

        throw new IllegalArgumentException();
    }


    /** gets a readable version of this enum's value */
    public String toString()
    {
        switch (value)
        {
            case automaticIndex:
                return "Automatic";

            case manualIndex:
                return "Manual";

            default:
                return null;
        }
    }


    /** returns the integer value of this enum type */
    public int value()    
    {
        return value;
    }


}
