/*
 * Represents a calendar date as one non-negative day count, the CRDate, and converts it to and
 * from year-month-day, Calendar and OleDate forms. ymdToCRDate and crDateToYmd do the arithmetic,
 * while the factories validate input and pass through fromCRDate. fromCRDate maps the nullCRDate
 * sentinel to null and hands back the shared cachedToday instance whenever the count matches it.
 * Equality, ordering and hashing all rest on the day count alone.
 */
package com.dranetor.reports.common.value;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Locale;

//---------------------------------------------------------------------------------------
// Date values are immutable and hold an int that represents the date in CrystalDate form.
//---------------------------------------------------------------------------------------

public final class DateValue extends FormulaValue implements Comparable
{
	/**
	 * Stands for a missing date: fromCRDate turns it into null, and the static getCRDate turns
	 * null back into it.
	 */
	public static final int nullCRDate = -1;
	/**
	 * Indexed by month number 1 to 12, so slot 0 is padding; fromYMD raises February to 29 in leap
	 * years.
	 */
	private static final int[]	daysInMonth = { 0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
	// CRDate of 1899/12/30, which is OleDate 0.
	private static final int oleEpochCRDate	= ymdToCRDate(1899,12,30);
	private static final int minCRDate = ymdToCRDate(100,1,1);
	private static final int maxCRDate = ymdToCRDate(9999, 12, 31);			
	private static DateValue cachedToday;

    /**
     * Field initialisers run before this block, so the bounds above already exist; fromCRDate also
     * dereferences cachedToday on the way through now().
     */
    static
    {
       // now() compares against the cached value, so it needs a non-null start value.
       cachedToday = new DateValue(0);
       cachedToday = now();
    }

	//*****************************************************************************
	// Construction

	private DateValue(int crDate)
	{
		// This rejects nullCRDate as well; addNumberToDate calls this constructor directly, so it
		// throws if the sum drops below zero.
		if (crDate < 0)
        {
			throw new IllegalArgumentException("CRDate must be >= 0");
        }
		this.crDate = crDate;
	}

	public static DateValue now()
	{
        DateValue dateValue = fromCalendar(new GregorianCalendar(Locale.US));
		
		// When the day has not changed, the older cached instance is kept and returned, so
		// repeated calls on one day yield the same object.
		if (!DateValue.cachedToday.equals(dateValue))
        {
			cachedToday = dateValue;
        }
		
		return cachedToday;
	}
	
	public static DateValue fromCRDate(int crDate)
	{
		// Any other count builds a new instance, which throws if it is negative.
		if (crDate == nullCRDate)
        {
			return null;
        }
        else if (crDate == cachedToday.crDate)
        {
			return cachedToday;
        }

	    return new DateValue(crDate);
    }

	//*****************************************************************************
	// CrystalDate algorithms for conversion Date<-->YMD
	private static int ymdToCRDate(int nYear, int nMonth, int nDay)
	{
		int nY = nYear;
		int nM = nMonth;
		int nD = nDay;
		int s = 0;
		if (nY < 0)
		{
			// There is no year 0, so shift negative years by one.
			nY++;
		}
		
		// January and February count as months 13 and 14 of the previous year. For 2000-01-01 this
		// gives 1999 and 13, and 19991301 passes the cutoff, so nA is 19 and s is -13. Then 730134
		// + 428 + 1 + 1720994 - 13 gives 2451544.
		if (nM <= 2)
		{
			nY--;
			nM += 12;
		}

		// Dates on or after 1582/10/15 get the Gregorian correction.
		if (nY * 10000.0 + nM * 100.0 + nD >= 15821015)
		{
    		int nA = (short) (nY / 100.0);
	    	s = 2 - nA + nA/4;
		}
			
		double dy = (nY * 365.25);
		double dM = (nM + 1.0) * 30.6001;
		
		return (int)dy + (int)dM + nD + 1720994 + s;
	}


	// Reverse of ymdToCRDate: returns { year, month, day }.
	private static int[] crDateToYmd(int crDate)
	{
		int julianDay = crDate + 1;
		int adjusted;
		
		if (julianDay < 2299161)
		{
			adjusted = julianDay;
		}
		else
		{
			// Gregorian correction
			int centuries = (int)((julianDay - 1867216.25) / 36524.25);
			adjusted = julianDay + 1 + centuries - centuries / 4;
		}

		int shifted = adjusted > 1721423 ? adjusted + 1524 : adjusted + 1158;
		int years = (int)((shifted - 122.1) / 365.25);
		int yearDays = (int)(365.25 * years);
		int months = (int)((shifted - yearDays) / 30.6001);
		int n = shifted - yearDays - (int)(30.6001 * months);
		// Months 14 and 15 fold back to 1 and 2, and the year step below then adds one, undoing
		// the shift made in ymdToCRDate.
		int m = (months < 13.5) ? months - 1 : months - 13;
		int y = (m > 2.5) ? years - 4716 : years - 4715;
		return new int[] { y, m, n };
	}


	//*****************************************************************************
	// Construction

	public static DateValue fromYMD(int nYear, int nMonth, int nDay)
	{
		if (nYear < -4713)
        {
			throw new IllegalArgumentException("year must be >= -4713");
        }

        if (nMonth < 1 || nMonth > 12)
        {
			throw new IllegalArgumentException("month must be between 1 and 12");
        }

        // Check for valid day and month combination.
		boolean blnLeapYear = false;// default to leap year false 

		// Years from 1582 on follow the Gregorian rule and earlier years the every-fourth-year
		// rule: 1900 gets 28 days in February but 1500 gets 29. Java's % keeps the sign, so year
		// -4 also counts as leap.
		if (nYear >= 1582) 
        {
			blnLeapYear = (nYear % 4 == 0 && nYear % 100 != 0) || (nYear % 400 == 0);
        }
		else 
        {
			blnLeapYear = nYear % 4 == 0;
        }
		
		int nMaxDays = daysInMonth[nMonth]; 
		
		if (nMonth == 2 && blnLeapYear)
		{
			nMaxDays = 29;
		}
		if (nDay < 1 || nDay > nMaxDays)
		{
			throw new IllegalArgumentException("day must be between 1 and max days in month");
		}

		return DateValue.fromCRDate(ymdToCRDate(nYear, nMonth, nDay));
	}
	
	public static DateValue fromCalendar(Calendar calendar)
	{
		// Calendar.MONTH is zero-based, hence the +1.
		return fromYMD(
			calendar.get(Calendar.YEAR),
			calendar.get(Calendar.MONTH)+1,
			calendar.get(Calendar.DAY_OF_MONTH));
	}

	public static DateValue fromOleDate(double oleDate)
	{
	    // The cast truncates toward zero, so 1.75 gives day 1 and -0.75 gives day 0. The fraction
	    // is dropped here; DateTimeValue.fromOleDate hands the same double to TimeValue for the
	    // time.
	    int crDate = (oleEpochCRDate + (int)oleDate);
		if (crDate < 0 || !isValidOleDate(oleDate))
		{
			throw new IllegalArgumentException("OleDate cannot be converted to a valid CRDate");
		}
		return DateValue.fromCRDate(crDate);
	}

	public static boolean isValidOleDate(double oleDate)
	{
		int crDate = oleEpochCRDate + (int)oleDate;
		return crDate >= minCRDate && crDate <= maxCRDate;
	}
	
	//*****************************************************************************
	// Accessors
	
	public double getOleDate()
	{
		// Days before 1899-12-30 give negative values, which DateTimeValue.getOleDate handles by
		// subtracting the time fraction.
		return crDate - oleEpochCRDate;
	}
	
	public static int getCRDate(DateValue dateValue)
	{
		return dateValue == null ? DateValue.nullCRDate : dateValue.getCRDate();
	}

	public int getCRDate()
	{
		return this.crDate;
	}
	
	public int getYear()
	{
		// Each of the three getters reruns the full conversion and keeps one element of the
		// result.
		return crDateToYmd(crDate)[0];
	}
	
	public int getMonth()
	{
		return crDateToYmd(crDate)[1];
	}
	
	public int getDay()
	{
		return crDateToYmd(crDate)[2];
	}
	
	public ValueType getValueType()
	{
		return ValueType.date;
	}

	
	//*****************************************************************************
	// Coercions
	
	public FormulaValue coerceToDate()
	{
		return this;
	}

	public FormulaValue coerceToDateTime()
	{
		return getStartOfDayDateTimeValue();
	}

	
	//*****************************************************************************
	// Date-to-time conversions
	
	public com.dranetor.reports.common.value.DateTimeValue getStartOfDayDateTimeValue()
	{
		return DateTimeValue.fromDateAndTimeValues(this, TimeValue.min);
	}
	
	public com.dranetor.reports.common.value.DateTimeValue getEndOfDayDateTimeValue()
	{
		return DateTimeValue.fromDateAndTimeValues(this, TimeValue.max);
	}

	public RangeValue getDateTimeRangeValue()
	{
		return RangeValue.fromStartAndEndValues(
			getStartOfDayDateTimeValue(), getEndOfDayDateTimeValue(), true, true);
	}

	//*****************************************************************************
	// Comparison etc.
	
	public int hashCode()
	{
		return crDate;
	}
	
	public boolean equals(Object obj)
	{
		if (obj == null)
        {
			return false;
        }
		if (obj.getClass() != this.getClass())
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
		// A null argument sorts below any date; an argument that is not a DateValue fails the
		// cast.
		if (o == null)
        {
			return 1;
        }
        else
        {
    		return (ComparableValue.compareInts(this.crDate, ((DateValue)o).crDate));
        }
    }
	
	//*****************************************************************************
	// Date arithmetic

	public DateValue addNumberToDate(int number)
	{
		return new DateValue(crDate + number);
	}

	public String toString()
	{
		NumberFormat format = NumberFormat.getInstance();
		// With grouping off no separators appear; the minimum digits pad 5 to 0005 for the year
		// and to 05 for the month and day.
		format.setGroupingUsed(false);
		format.setMinimumIntegerDigits(4);
		String result = "d(" + format.format(getYear()) + "-";
		format.setMinimumIntegerDigits(2);
		result = result + format.format(getMonth()) + "-" + format.format(getDay()) + ")";
		return result;
	}


	//*****************************************************************************
	// constant value fields
	private final int crDate;
}
