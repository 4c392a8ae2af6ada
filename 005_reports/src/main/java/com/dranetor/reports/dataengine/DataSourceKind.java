/*
 * Fixed set of three data source kinds, each a shared constant made by the private constructor, so
 * kinds can be compared by reference. fromValue maps an integer code to its constant, and toString
 * gives a display name.
 */
package com.dranetor.reports.dataengine;

final class DataSourceKind 
{
	public final static int UNKNOWN = 0;
	public final static int DATA_SOURCE = 1;
	public final static int DRILL_DOWN_DATA_SOURCE = 2;
	
	public final static DataSourceKind UNKNOWN_KIND = new DataSourceKind(UNKNOWN);
	public final static DataSourceKind DATA_SOURCE_KIND = new DataSourceKind(DATA_SOURCE);
	public final static DataSourceKind DRILL_DOWN_KIND = new DataSourceKind(DRILL_DOWN_DATA_SOURCE);

	private int value = UNKNOWN;
	
	private DataSourceKind(int value)
	{
		this.value = value;	
	}
	
	/**
	 * Codes other than 0, 1 and 2 throw IndexOutOfBoundsException instead of returning null.
	 */
	public static final DataSourceKind fromValue(int value)
		throws IndexOutOfBoundsException
	{
		switch(value)
		{
		case UNKNOWN:
			return UNKNOWN_KIND;
		case DATA_SOURCE:
			return DATA_SOURCE_KIND;
		case DRILL_DOWN_DATA_SOURCE:
			return DRILL_DOWN_KIND;
		default:
			throw new IndexOutOfBoundsException();		
		}
	}
	
	public int getValue()
	{
		return this.value;
	}
	
	public String toString()
	{
		switch(this.value)
		{
		case UNKNOWN:
			return "Unknown";
		case DATA_SOURCE:
			return "DataSource";
		case DRILL_DOWN_DATA_SOURCE:
			return "DrillDownDataSource";
		default:
			return null;
		}
	}

}
