/*
 * Defines a closed set of twelve shared DateCondition instances, each wrapping an int code from 0
 * to 11, with lookups from a code or a name and back. Because from_int and from_string return the
 * static instances and never create new ones, callers can compare conditions with == or !=.
 * toString yields exactly the name that from_string accepts, so a condition written out as text
 * reads back as the identical instance.
 */
package com.jalrolor.sdk.occa.report.data;

/**
 * The DateCondition type defines how to divide a domain of date values into date groups for grouping.
 * 	<p>
 * For example, if the DateCondition is member daily, daily grouping will be done.
 * </p>
 */
public final class DateCondition
{
	/**
	 * <code>Daily</code> (value = 0)
	 */
	public static final int _daily           = 0;
	/**
	 * <code>Weekly</code> (value = 1)
	 */
	public static final int _weekly          = 1;
	/**
	 * <code>Biweekly</code> (value = 2)
	 */
	public static final int _biweekly        = 2;
	/**
	 * <code>Semimonthly</code> (value = 3)
	 */
	public static final int _semimonthly     = 3;
	/**
	 * <code>Monthly</code> (value = 4)
	 */
	public static final int _monthly         = 4;
	/**
	 * <code>Quarterly</code> (value = 5)
	 */
	public static final int _quarterly       = 5;
	/**
	 * <code>Semiannually</code> (value = 6)
	 */
	public static final int _semiannually    = 6;
	/**
	 * <code>Annually</code> (value = 7)
	 */
	public static final int _annually        = 7;
	/**
	 * <code>Second</code> (value = 8)
	 */
	public static final int _second          = 8;
	/**
	 * <code>Minute</code> (value = 9)
	 */
	public static final int _minute          = 9;
	/**
	 * <code>Hour</code> (value = 10)
	 */
	public static final int _hour            = 10;
	/**
	 * <code>AmPm</code> (value = 11)
	 */
	public static final int _amPm            = 11;

	/**
	 * <code>Daily</code> (value = 0)
	 */
	public static final DateCondition daily           = new DateCondition(_daily);
	/**
	 * <code>Weekly</code> (value = 1)
	 */
	public static final DateCondition weekly          = new DateCondition(_weekly);
	/**
	 * <code>Biweekly</code> (value = 2)
	 */
	public static final DateCondition biweekly        = new DateCondition(_biweekly);
	/**
	 * <code>Semimonthly</code> (value = 3)
	 */
	public static final DateCondition semimonthly     = new DateCondition(_semimonthly);
	/**
	 * <code>Monthly</code> (value = 4)
	 */
	public static final DateCondition monthly         = new DateCondition(_monthly);
	/**
	 * <code>Quarterly</code> (value = 5)
	 */
	public static final DateCondition quarterly       = new DateCondition(_quarterly);
	/**
	 * <code>Semiannually</code> (value = 6)
	 */
	public static final DateCondition semiannually    = new DateCondition(_semiannually);
	/**
	 * <code>Annually</code> (value = 7)
	 */
	public static final DateCondition annually        = new DateCondition(_annually);
	/**
	 * <code>Second</code> (value = 8)
	 */
	public static final DateCondition second          = new DateCondition(_second);
	/**
	 * <code>Minute</code> (value = 9)
	 */
	public static final DateCondition minute          = new DateCondition(_minute);
	/**
	 * <code>Hour</code> (value = 10)
	 */
	public static final DateCondition hour            = new DateCondition(_hour);
	/**
	 * <code>AmPm</code> (value = 11)
	 */
	public static final DateCondition amPm            = new DateCondition(_amPm);

	/**
	 * Set once by the constructor; value() and toString() both read it.
	 */
	private int code = 0;

	/**
	 * Private, so the twelve static fields are the only instances that exist, which is what makes
	 * identity comparison reliable.
	 */
	private DateCondition(final int value)
	{
		this.code = value;
	}

	/**
	 * Maps a code to its shared instance; for example, 4 returns monthly. The case labels repeat
	 * the values of the _ constants above.
	 */
	public static final DateCondition from_int(final int value)
	{
		switch (value)
		{
			case 0:
				return daily;
			case 1:
				return weekly;
			case 2:
				return biweekly;
			case 3:
				return semimonthly;
			case 4:
				return monthly;
			case 5:
				return quarterly;
			case 6:
				return semiannually;
			case 7:
				return annually;
			case 8:
				return second;
			case 9:
				return minute;
			case 10:
				return hour;
			case 11:
				return amPm;
            // A code outside 0 to 11, such as -1 or 12, has no instance, so this throws instead of
            // returning null.
            default:
                throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Matches the exact, case-sensitive names that toString produces, so "monthly" in lower case
	 * throws. A null name throws NullPointerException from the first equals call.
	 */
	public static final DateCondition from_string(final String name)
	{
		if (name.equals("Daily"))
		{
			return daily;
		}
		else if (name.equals("Weekly"))
		{
			return weekly;
		}
		else if (name.equals("Biweekly"))
		{
			return biweekly;
		}
		else if (name.equals("Semimonthly"))
		{
			return semimonthly;
		}
		else if (name.equals("Monthly"))
		{
			return monthly;
		}
		else if (name.equals("Quarterly"))
		{
			return quarterly;
		}
		else if (name.equals("Semiannually"))
		{
			return semiannually;
		}
		else if (name.equals("Annually"))
		{
			return annually;
		}
		else if (name.equals("Second"))
		{
			return second;
		}
		else if (name.equals("Minute"))
		{
			return minute;
		}
		else if (name.equals("Hour"))
		{
			return hour;
		}
		else if (name.equals("AmPm"))
		{
			return amPm;
		}
		else
		{
            // An unknown name throws rather than falling back to a default such as daily.
            throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Gives the name that from_string expects, so from_string(c.toString()) returns c for each
	 * instance; for example, quarterly gives "Quarterly".
	 */
	public String toString()
	{
        switch (code)
		{
			case 0:
				return "Daily";
			case 1:
				return "Weekly";
			case 2:
				return "Biweekly";
			case 3:
				return "Semimonthly";
			case 4:
				return "Monthly";
			case 5:
				return "Quarterly";
			case 6:
				return "Semiannually";
			case 7:
				return "Annually";
			case 8:
				return "Second";
			case 9:
				return "Minute";
			case 10:
				return "Hour";
			case 11:
				return "AmPm";
		}
		// Not reached by any instance, since the constructor only ever receives the codes 0 to 11.
		return null;
	}

	/**
	 * Returns the code, which from_int maps back to this same instance.
	 */
	public int value()
	{
		return this.code;
	}
}
