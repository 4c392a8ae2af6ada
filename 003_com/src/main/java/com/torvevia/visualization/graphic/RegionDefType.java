/*
 * Enumeration of the two region types, STATIC (0) and DYNAMIC (1); each constant holds its int
 * code, which value() returns and toString uses as an index into the name array.
 */
package com.torvevia.visualization.graphic;

/**
 * Type of a region : STATIC or DYNAMIC
 */
public final class RegionDefType 
{
	public static final int I_STATIC = 0;
	public static final int I_DYNAMIC = 1;
	
	private static final String[] SVALUES = {
		"STATIC",
		"DYNAMIC"
	};
	
	public static final RegionDefType STATIC = new RegionDefType(I_STATIC);
	public static final RegionDefType DYNAMIC = new RegionDefType(I_DYNAMIC);
	
	private final int value_;
	
	private RegionDefType(int v)
	{
	    this.value_ = v;
	}
	
	public int value()
    {
        return value_;
    }
	
	public String toString()
    {
        return SVALUES[value_];
    }

}
