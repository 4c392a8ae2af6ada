/*
 * Holds two package-private flags, active and ascending, both starting false.
 */
package com.dranetor.reports.queryengine;

public class RangeInfoFeatures
{
	public RangeInfoFeatures()
	{
		active = false;
		ascending = false;
	}
	boolean active;
	boolean ascending;
}
