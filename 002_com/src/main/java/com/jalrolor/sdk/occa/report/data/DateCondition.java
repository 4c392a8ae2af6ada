/*
 * Defines a closed set of date-grouping intervals, each pairing an integer code with a text name.
 * Only the static constants exist, so callers can compare instances by identity. from_int and
 * from_string map codes and names back to those constants, and toString gives the name that
 * from_string accepts.
 */
package com.jalrolor.sdk.occa.report.data;

public final class DateCondition
{
	 /**
	  * The codes run consecutively from 0, each one the previous plus one, so _amPm ends up as 11.
	  * Inserting a constant in the middle shifts the codes of every constant after it.
	  */
	 public static final int _daily = 0;

	 public static final int _weekly = (_daily + 1);

	 public static final int _biweekly = (_weekly + 1);

	 public static final int _semimonthly = (_biweekly + 1);

	 public static final int _monthly = (_semimonthly + 1);

	 public static final int _quarterly = (_monthly + 1);

	 public static final int _semiannually = (_quarterly + 1);

	 public static final int _annually = (_semiannually + 1);

	 public static final int _second = (_annually + 1);

	 public static final int _minute = (_second + 1);

	 public static final int _hour = (_minute + 1);

	 public static final int _amPm = (_hour + 1);

	
	/**
	 * The constructor is private, so these twelve objects are the only instances there can be, and
	 * == works as an equality test.
	 */
	public static final DateCondition daily = new DateCondition(_daily);

	
	public static final DateCondition weekly = new DateCondition(_weekly);

	
	public static final DateCondition biweekly = new DateCondition(_biweekly);

	
	public static final DateCondition semimonthly = new DateCondition(_semimonthly);

	
	public static final DateCondition monthly = new DateCondition(_monthly);

	
	public static final DateCondition quarterly = new DateCondition(_quarterly);

	
	public static final DateCondition semiannually = new DateCondition(_semiannually);

	
	public static final DateCondition annually = new DateCondition(_annually);

	
	public static final DateCondition second = new DateCondition(_second);

	
	public static final DateCondition minute = new DateCondition(_minute);

	
	public static final DateCondition hour = new DateCondition(_hour);

	
	public static final DateCondition amPm = new DateCondition(_amPm);


	/**
	 * Accepts only the codes 0 to 11. For example, 12 or -1 throws IndexOutOfBoundsException
	 * rather than returning null.
	 */
	public static final DateCondition from_int(int value)
	{
	switch (value)
			{
				case _daily : return daily; 
				case _weekly : return weekly; 
				case _biweekly : return biweekly; 
				case _semimonthly : return semimonthly; 
				case _monthly : return monthly; 
				case _quarterly : return quarterly; 
				case _semiannually : return semiannually; 
				case _annually : return annually; 
				case _second : return second; 
				case _minute : return minute; 
				case _hour : return hour; 
				case _amPm : return amPm; 
				default : throw new IndexOutOfBoundsException();
			}
	}

	/**
	 * The match is exact and case-sensitive, so "daily" throws IndexOutOfBoundsException. A null
	 * value throws NullPointerException at the first equals call.
	 */
	public static final DateCondition from_string(String value)
	{
	if(value.equals("Daily")){
				return daily;
			}
	else if( value.equals("Weekly")){
				return weekly;
			}
	else if( value.equals("Biweekly")){
				return biweekly;
			}
	else if( value.equals("Semimonthly")){
				return semimonthly;
			}
	else if( value.equals("Monthly")){
				return monthly;
			}
	else if( value.equals("Quarterly")){
				return quarterly;
			}
	else if( value.equals("Semiannually")){
				return semiannually;
			}
	else if( value.equals("Annually")){
				return annually;
			}
	else if( value.equals("Second")){
				return second;
			}
	else if( value.equals("Minute")){
				return minute;
			}
	else if( value.equals("Hour")){
				return hour;
			}
	else if( value.equals("AmPm")){
				return amPm;
			}
	else{
				throw new IndexOutOfBoundsException();
			}
	}

	/**
	 * Returns exactly the strings from_string accepts, so passing a constant's toString to
	 * from_string gives back the same constant. The null default cannot be reached, because every
	 * instance carries one of the listed codes.
	 */
	@Override
	public String toString()
	{
	switch (_value)
			{
				case _daily : return "Daily"; 
				case _weekly : return "Weekly"; 
				case _biweekly : return "Biweekly"; 
				case _semimonthly : return "Semimonthly"; 
				case _monthly : return "Monthly"; 
				case _quarterly : return "Quarterly"; 
				case _semiannually : return "Semiannually"; 
				case _annually : return "Annually"; 
				case _second : return "Second"; 
				case _minute : return "Minute"; 
				case _hour : return "Hour"; 
				case _amPm : return "AmPm"; 
				default : return null;
			}
	}


public int value() {
return(this._value);
}

	private DateCondition(int value)
	{
		_value = value;
	}

	/**
	 * Set once in the constructor and never reassigned in the shown code.
	 */
	private int _value;
}
