/*
 * Wraps an int option value, with shared instances NONE, ONE, TWO and FOUR holding 0, 1, 2 and 4.
 * The FLAG_ constants are distinct bits. The public constructor also accepts other values, for
 * example 3.
 */
package com.dranetor.reports.dataengine.datafoundation;

public class LinkOrderingOptions
{

	
	public static final int NONE_VALUE = 0;

	
	public static final int FLAG_ONE = 1;

	
	public static final int FLAG_TWO = 2;

	
	public static final int FLAG_FOUR = 4;

	
	public static final LinkOrderingOptions NONE = new LinkOrderingOptions(0);

	
	public static final LinkOrderingOptions ONE = new LinkOrderingOptions(1);

	
	public static final LinkOrderingOptions TWO = new LinkOrderingOptions(2);

	
	public static final LinkOrderingOptions FOUR = new LinkOrderingOptions(4);

	
	private int value;

	
	public LinkOrderingOptions(int i)
	{
		value = 0;
		value = i;
	}

	
	public int getValue()
	{
		return value;
	}

}
