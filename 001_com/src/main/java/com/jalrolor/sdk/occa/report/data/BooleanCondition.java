/*
 * Defines a fixed set of seven conditions for when a boolean value triggers, each with an int code
 * from 0 to 6 and a text label. The constructor is private and from_int returns the shared
 * instances, so conditions can be compared by reference. from_string finds a label's index and
 * passes it through from_int, and toString returns that label.
 */
package com.jalrolor.sdk.occa.report.data;

public final class BooleanCondition
{
	/**
	 * The order must match the int codes, because the array index doubles as the code in
	 * from_string and toString.
	 */
	private static final String[]		labels			= {"any change",
			"change to Yes", "change to No", "every Yes", "every No",
			"next is Yes", "next is No"};	
	public static final int				_anyChange		= 0;
	public static final int				_onChangeToYes	= _anyChange + 1;
	public static final int				_onChangeToNo	= _anyChange + 2;
	public static final int				_onEveryYes		= _anyChange + 3;
	public static final int				_onEveryNo		= _anyChange + 4;
	public static final int				_onNextIsYes	= _anyChange + 5;
	public static final int				_onNextIsNo		= _anyChange + 6;
	public static final BooleanCondition	anyChange		= new BooleanCondition(
																_anyChange);
	public static final BooleanCondition	onChangeToYes	= new BooleanCondition(
																_onChangeToYes);
	public static final BooleanCondition	onChangeToNo	= new BooleanCondition(
																_onChangeToNo);
	public static final BooleanCondition	onEveryYes		= new BooleanCondition(
																_onEveryYes);
	public static final BooleanCondition	onEveryNo		= new BooleanCondition(
																_onEveryNo);
	public static final BooleanCondition	onNextIsYes		= new BooleanCondition(
																_onNextIsYes);
	public static final BooleanCondition	onNextIsNo		= new BooleanCondition(
																_onNextIsNo);
	private int							value			= 0;

	/**
	 * Private, so the seven constants are the only instances.
	 */
	private BooleanCondition(int val)
	{
		value = val;
	}

	/**
	 * Codes outside 0..6 throw IndexOutOfBoundsException.
	 */
	public static final BooleanCondition from_int(int value)
	{
		switch (value)
		{
			case 0 :
			{
				return anyChange;
			}
			case 1 :
			{
				return onChangeToYes;
			}
			case 2 :
			{
				return onChangeToNo;
			}
			case 3 :
			{
				return onEveryYes;
			}
			case 4 :
			{
				return onEveryNo;
			}
			case 5 :
			{
				return onNextIsYes;
			}
			case 6 :
			{
				return onNextIsNo;
			}
			default :
			{
				throw new IndexOutOfBoundsException();
			}
		}
	}

	/**
	 * Uses a linear, case-sensitive match. For example, "every No" is at index 4 and returns
	 * onEveryNo. An unknown label throws IndexOutOfBoundsException, and null throws
	 * NullPointerException.
	 */
	public static final BooleanCondition from_string(String strVal)
	{
		int count = labels.length;
		for (int i = 0; i < count; i++)
		{
			if (strVal.equals(labels[i]) == true)
			{
				return from_int(i);
			}
		}
		throw new IndexOutOfBoundsException();
	}

	public String toString()
	{
		return labels[value];
	}

	public int value()
	{
		return this.value;
	}
}
