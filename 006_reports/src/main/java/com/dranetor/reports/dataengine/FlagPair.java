/*
 * Immutable pair of booleans; the no-argument constructor sets primary true and secondary false.
 */
package com.dranetor.reports.dataengine;

public class FlagPair
{
	public final boolean primary;
	public final boolean secondary;
	
	public FlagPair(boolean p, boolean s)
	{
		primary = p;
		secondary = s;
	}
	
	public FlagPair()
	{
		primary = true;
		secondary = false;
	}
}
