package com.dranetor.reports.common.value;

import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Locale;

//---------------------------------------------------------------------------------------
// Date-Time values hold both date and time parts.
//---------------------------------------------------------------------------------------

public final class DateTimeValue extends com.dranetor.reports.common.value.FormulaValue implements Comparable
{
	//*****************************************************************************
	// Construction

    // make constructor private - instances come from the static factories
    private DateTimeValue(com.dranetor.reports.common.value.DateValue date, com.dranetor.reports.common.value.TimeValue time)
    {
		// The date part may be null only through fromDateAndTimeValues with a null date; compareTo
		// treats a null date as the smallest value.
		this.date = date;
		this.time = time;
	}

    //Take a CRDate and timeInNs and build a value from them, carrying whole days
    //of the time (positive or negative) over into the date.
    public static DateTimeValue Normalize(int crDate, long timeInNs)
    {
	    // 86400000000000 is the number of nanoseconds in one day, so this branch takes times that
	    // already fall inside a single day.
	    if (timeInNs >= 0 && timeInNs < 86400000000000L)
        {
             return new DateTimeValue(com.dranetor.reports.common.value.DateValue.fromCRDate(crDate), TimeValue.fromTimeInNs(timeInNs));
        }

	    //The simple case didnt work or the time is an invalid value.
	    //Try to repair the bad value
	    boolean isNegativeNanos = timeInNs < 0;

	    // Negative times use the one's complement so that division and remainder round toward the
	    // earlier day, e.g. -1 ns becomes 0, giving one day back and 86399999999999 ns.
	    if (isNegativeNanos)
        {
		    // -x-1 == one's complement of x
		    timeInNs = (-timeInNs) - 1;
	    }

	    // Days over this int range would wrap on the cast.
	    int dDays = (int) (timeInNs / 86400000000000L);
	    long nanos = timeInNs % 86400000000000L;

        int crDateNormalized;
        long nanosNormalized;
	    if (isNegativeNanos)
        {
                // Example: crDate 100 with -1 ns gives dDays 0 and nanos 0, so the result is day
                // 99 at 86399999999999 ns.
                crDateNormalized = crDate - (dDays + 1);
                nanosNormalized = 86400000000000L - nanos - 1;
        }
	    else
        {
                // Example: crDate 100 with 90000000000000 ns gives day 101 at 3600000000000 ns.
                crDateNormalized = (dDays) + crDate;
                nanosNormalized = nanos;
        }

        return new DateTimeValue(DateValue.fromCRDate(crDateNormalized), com.dranetor.reports.common.value.TimeValue.fromTimeInNs(nanosNormalized));
    }

    public static com.dranetor.reports.common.value.DateTimeValue now()
	{
		return fromCalendar(new GregorianCalendar(Locale.US));
	}

	public static com.dranetor.reports.common.value.DateTimeValue fromDateAndTimeValues(com.dranetor.reports.common.value.DateValue dateValue, com.dranetor.reports.common.value.TimeValue timeValue)
	{
		// A null is returned only when both parts are null; a value with just one null part is
		// still built.
		if(dateValue == null && timeValue == null)
        {
			return null;
        }
        else
        {
		    return new com.dranetor.reports.common.value.DateTimeValue(dateValue, timeValue);
        }
    }

	public static com.dranetor.reports.common.value.DateTimeValue fromDateValue(com.dranetor.reports.common.value.DateValue dateValue)
	{
		if(dateValue == null)
        {
			return null;
        }
        else
        {
		    return new com.dranetor.reports.common.value.DateTimeValue(dateValue, null);
        }
    }

    public static com.dranetor.reports.common.value.DateTimeValue fromCalendar(Calendar calendar)
	{
		// Returns null only if both the date and the time part are null.
		return fromDateAndTimeValues(DateValue.fromCalendar(calendar), TimeValue.fromCalendar(calendar));
	}

	public static com.dranetor.reports.common.value.DateTimeValue fromOleDate(double dtOleDate)
	{
		return com.dranetor.reports.common.value.DateTimeValue.fromDateAndTimeValues(com.dranetor.reports.common.value.DateValue.fromOleDate(dtOleDate), TimeValue.fromOleDate(dtOleDate));
	}


	//*****************************************************************************
	// Coercions

	public FormulaValue coerceToDate()
	{
	    return this.getDateValue();
	}

	public FormulaValue coerceToTime()
	{
       return this.getTimeValue();
	}

	public FormulaValue coerceToDateTime()
	{
	    return this;
	}
	
	public double getOleDate()
	{
		// Throws if the date part is null; a null time counts as midnight.
		double dtOleDate = date.getOleDate();
		double dtTime = time == null ? 0 : time.getOleDate();
		// For negative OLE dates the fraction is subtracted, so the time still moves away from
		// zero along with the date.
		return (dtOleDate >= 0.0) ? dtOleDate + dtTime : dtOleDate - dtTime;
	}

	public final com.dranetor.reports.common.value.DateValue getDateValue()
	{
	    return this.date;
	}

	public final com.dranetor.reports.common.value.TimeValue getTimeValue()
	{
	    return this.time;
	}

	public ValueType getValueType()
	{
		return ValueType.dateTime;
	}

	
	//*****************************************************************************
	// Comparison etc.
	
	public int hashCode()
	{
		int hash = 17;
		hash = 37*hash + (date == null ? 0 : date.hashCode());
		hash = 37*hash + (date == null || time == null ? 0 : time.hashCode());
		return hash;
	}
	
	public boolean equals(Object obj)
	{
		// The exact class is compared, so other FormulaValue types are never equal to a date-time
		// value.
		if (obj == null || obj.getClass() != this.getClass())
		{
			return false;
		}
		
		return this.compareTo(obj) == 0;
	}
		
	public int compareTo(Object o, Comparator c)
	{
		return this.compareTo(o);
	}
	
	public int compareTo(Object o)
	{
		com.dranetor.reports.common.value.DateTimeValue other = (com.dranetor.reports.common.value.DateTimeValue)o;
		// Null dates sort first, and two null dates compare equal whatever their times.
		if (this.date == null && other.getDateValue() == null)
        {
            return 0;
        }
        if (this.date == null)
        {
            return -1;
        }

		// Throws if the other date is null while this one is not. When the dates tie, a null time
		// sorts before a set time.
		int dateCompare = date.compareTo(other.date);
		return dateCompare != 0 ? dateCompare : time == null ? (other.time == null ? 0 : -1) : other.time == null ? 1 : time.compareTo(other.time);
	}


	//*****************************************************************************
	// DateTime arithmetic
	
	public com.dranetor.reports.common.value.DateTimeValue addNumberToDateTime(double number)
	{
		// The cast truncates toward zero, so -1.5 gives -1 day and -0.5 day of time, and Normalize
		// carries the remainder.
		int daysInNumber = (int)number;
		// Get time part of number in nanoseconds.
		double dTimePart = number - daysInNumber;
		// 8.64E13 is the number of nanoseconds in a day; 0.25 becomes 21600000000000 ns.
		long nanosInNumber = Math.round(dTimePart * 8.64E13);
		return Normalize(date.getCRDate() + daysInNumber, (time == null ? 0 : time.getTimeInNs()) + nanosInNumber);
	}
	
	public java.lang.String toString()
	{
		return "dt(" + date + "," + time + ")";
	}

	
	//*****************************************************************************
	// constant value fields

    private final DateValue date;
	private final TimeValue time; //time can be null indicating not specifed
}
