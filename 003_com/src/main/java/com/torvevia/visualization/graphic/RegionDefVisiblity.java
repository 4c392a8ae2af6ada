/*
 * Enumeration of region visibility as four constants, MANDATORY, ENABLE, DISABLE and NOTAVAILABLE,
 * with codes 0 to 3. The private constructor means only these instances exist, so they can be
 * compared by reference; value() returns the code, and toString uses it as an index into the name
 * array, so each code must stay a valid index of SVALUES.
 */
package com.torvevia.visualization.graphic;

public final class RegionDefVisiblity
{
    public static final int I_MANDATORY = 0;
    public static final int I_ENABLE = 1;
    public static final int I_DISABLE = 2;
    public static final int I_NOTAVAILABLE = 3;

    private static final String[] SVALUES = 
    {
        "MANDATORY",
        "ENABLE",
        "DISABLE",
        "NOTAVAILABLE"
    };

    // --- Fields ---------------------------------------

    public static final RegionDefVisiblity MANDATORY = new RegionDefVisiblity(I_MANDATORY);
    public static final RegionDefVisiblity ENABLE = new RegionDefVisiblity(I_ENABLE);
    public static final RegionDefVisiblity DISABLE = new RegionDefVisiblity(I_DISABLE);
    public static final RegionDefVisiblity NOTAVAILABLE = new RegionDefVisiblity(I_NOTAVAILABLE);
    
    // --- Instance fields ---------------------------------------

    private final int value_;

    private RegionDefVisiblity( int v )
    {
        this.value_ = v;
    }

    // --- Methods ---------------------------------------

    public int value()
    {
        return value_;
    }

    public String toString()
    {
        return SVALUES[value_];
    }

}
