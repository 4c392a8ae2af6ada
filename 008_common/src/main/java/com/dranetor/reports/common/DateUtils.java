/*
 * Derives calendar positions and named date ranges for report dates. Period indices for week,
 * fortnight, half-month, month, quarter and half-year are plain integers that grow by one per
 * period. They are computed either from the DateValue day number getCRDate or from year and month.
 * Range builders combine getWeekdayNumber, getCRDate offsets and fromYMD to pick a start and end
 * DateValue, then pass both with true, true to RangeValue.fromStartAndEndValues. Month names,
 * weekday names and week settings come from ICU DateFormatSymbols and GregorianCalendar in the
 * default locale, built anew on each call.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.TimeValue;
import com.ibm.icu.text.DateFormatSymbols;
import com.ibm.icu.util.GregorianCalendar;

public class DateUtils {
	
	/**
	 * Holds the month tables read by getDaysInMonth and getMonthName; DAYS_PER_MONTH is
	 * zero-based, so month n sits at index n-1, and FEBRUARY_INDEX is given in that zero-based
	 * form.
	 */
	private static class CalendarTables {
		public static boolean LEAP_YEAR_DEFAULT = false;
		public static int MONTHS_PER_YEAR = 12;
		/**
		 * February is stored as 28 and getDaysInMonth adds the leap day, so the table needs no
		 * per-year variant.
		 */
		public static int[] DAYS_PER_MONTH = 
			{	31,		//January
				28,
				31,
				30,		//Apr
				31,
				30,		//Jun
				31,
				31,
				30,		//Sep
				31,
				30,		//Nov
				31		//Dec
			};
			
		public static int FEBRUARY_INDEX = 1;
		public static int FIRST_MONTH = 1;
	}
	
	
	/**
	 * Adding 2 before dividing moves each boundary so that a new week index starts on the day
	 * whose weekday number is 1; e.g. CRDate 4 gives index 0 with weekday 7, and CRDate 5 gives
	 * index 1 with weekday 1.
	 */
	public static int getWeekIndex(DateValue d) {
		return (d.getCRDate() + 2)/7;
	}
	
	/**
	 * For CRDate of -2 or more this returns 1 to 7, using the same +2 offset as getWeekIndex, so
	 * the number runs 1 to 7 inside each week index.
	 */
	public static int getWeekdayNumber(DateValue d) {
		return ((DateValue.getCRDate(d) + 2)%7)+1;
	}
	
	/**
	 * Same scheme over 14 days: getFortnightIndex gives (CRDate+2)/14 and getFortnightDay gives
	 * (CRDate+2)%14+1 from 1 to 14, so each fortnight starts on a day with weekday 1.
	 */
	public static int getFortnightIndex(DateValue d) {
		return (d.getCRDate() + 2)/14;
	}
	
	public static int getFortnightDay(DateValue d) {
		return ((d.getCRDate() + 2)%14)+1;
	}
	
	/**
	 * Two slots per month, with days 1 to 15 on the even index and day 16 onward on the next odd
	 * one; e.g. 2020-03-20 gives (2020*12+2)*2 = 48484, plus one for day 20, so 48485.
	 */
	public static int getHalfMonthIndex(DateValue d) {
		int result = (((d.getYear()*12) + d.getMonth()-1)*2);
		if (d.getDay() > 15)
			result++;
		return result;
	}
	
	/**
	 * Months are counted from year 0, so December 2019 (24239) and January 2020 (24240) are
	 * consecutive.
	 */
	public static int getMonthIndex(DateValue d) {
		return d.getYear()*12 + d.getMonth()-1;
	}
	
	/**
	 * Adds one for each quarter boundary the month has passed; e.g. August 2020 passes 3 and 6,
	 * giving 2020*4+2 = 8082.
	 */
	public static int getQuarterIndex(DateValue d) {
		int month = d.getMonth();
		int result = d.getYear()*4;
		if (month > 3)
			result++;
		if (month > 6)
			result++;
		if (month > 9)
			result++;
		return result;
	}
	
	/**
	 * Adds 0 to year*2 for January to June and 1 for July to December.
	 */
	public static int getHalfYearIndex(DateValue d) {
		int result = d.getYear()*2;
		if (d.getMonth() > 6)
			result++;
		return result;
	}
	
	/**
	 * Same arithmetic as getWeekdayNumber, but it reads the day number through the instance
	 * getter.
	 */
	public static int getDayOfWeek(DateValue d) {
		return ((d.getCRDate() + 2)%7)+1;
	}
	
	
	
	/**
	 * Divides by 3,600,000,000,000 ns per hour; the long literal 1000l keeps the product from
	 * overflowing int.
	 */
	public static int getHour(TimeValue t) {
		return (int)(t.getTimeInNs()/(1000l*1000*1000*60*60));
	}
	
	public static int getMinute(TimeValue t) {
		return (int)(t.getTimeInNs()/(1000l*1000*1000*60));
	}
	
	/**
	 * Hours 0 to 11 give 0, and 12 or more give 1.
	 */
	public static int getAmPmIndex(TimeValue t) {
		return getHour(t) >= 12 ? 1 : 0;
	}
	
	
	
	
	/*
	  Calculates the number of days in the year 'year'.
	  Parameters:
	    - year :int
	 */
	  public static int getDaysInYear(int year)
	  {
	    return isLeapYear(year) ? 366 : 365;
	  }



	  /*
	   * Gets the number of days in a given month.
	   * Parameter:
	   *  - yearNumber :int
	   *  - monthN: int  // where January is 1 and December is 12
	   */
	  public static int getDaysInMonth(int yearNumber, int monthN)
	  {
	      // The check runs before the table lookup; month 0 or 13 would otherwise index outside
	      // DAYS_PER_MONTH and throw ArrayIndexOutOfBoundsException.
	      if (monthN < 1 || monthN > CalendarTables.MONTHS_PER_YEAR) {
	          throw new IllegalArgumentException("monthN must be between 1 and 12");
	      } 
	     
	      
	      //-1 here indexes into the DAYS_PER_MONTH array
	      
	      monthN--;
	      // monthN is zero-based here, matching FEBRUARY_INDEX; e.g. (2024, 2) reads index 1 as 28
	      // and the leap check raises it to 29, while (2023, 2) stays at 28.
	      int numDays = CalendarTables.DAYS_PER_MONTH[monthN];
	      
	      //If it is February and there are February 29s in this year
	      if (monthN == CalendarTables.FEBRUARY_INDEX && isLeapYear(yearNumber)) 
	        numDays++;

	      return numDays;
	  }




	  /*
	   * Determines whether a given year contains 366 days or not.
	   * Parameter:
	   *  - yearNumber :int
	   */
	  public static boolean isLeapYear(int yearNumber)
	  {
	    	// Gregorian Calendar:
	    	// Check years that are divisible by 400 first, and then years
	    	// that are divisible by 4 and not by 100. 
	        if ((yearNumber % 400) == 0 || ((yearNumber % 100) != 0 && (yearNumber % 4) == 0))
	          return true;
	        else
	          return false;
	  }




	  /**
	   * Gets the month name. Use January=1 on.
	   * 
	   * @param monthN 
	   *  the number of the month.  Use January=1 on.
	   * @param shortName 
	   *  If true, return an abbreviated name for the month. 
	   *  If false, returns a regular month name.
	   * @return
	   *  The month name, according to the locale and if it is short or not.
	   */
	  public static String getMonthName(int monthN, boolean shortName)
	  {
	    // monthN must be in the range 1-12
	    if (monthN < 1 || monthN > CalendarTables.MONTHS_PER_YEAR)
	    {
	      throw new IllegalArgumentException("monthN must be between 1 and 12");
	    }

	    // The no-argument DateFormatSymbols takes the default locale, so names follow the JVM's
	    // locale; its month arrays are zero-based, hence monthN-1.
	    DateFormatSymbols dfs = new DateFormatSymbols();
	    
	    // Obtain the month name
	    return shortName ? dfs.getShortMonths()[monthN-1] : dfs.getMonths()[monthN-1];
	  }




	  /*
	    Obtains the weekday name, as a String.
	    Parameters:
	     - int weekdayN: The week day number, from 1 to 7.
	     - boolean shortName: If true, return short name, if false, return regular name.
	   */
	  public static String getWeekdayName(int weekdayN, boolean shortName)
	    {
	      if (weekdayN < 1 || weekdayN > 7)
	      {
	        throw new IllegalArgumentException("weekdayN must be between 1 and 7");
	      }

	      // Obtain the weekday from the DateFormatSymbols class.
	      DateFormatSymbols dfs = new DateFormatSymbols();
	      // DateFormatSymbols weekday arrays are indexed by the Calendar day constants, which
	      // start at 1 with Sunday and leave index 0 unused, so weekdayN is used unchanged and 1
	      // means Sunday.
	      return shortName ? dfs.getShortWeekdays()[weekdayN] : dfs.getWeekdays()[weekdayN];
	  }




	  /**
	   * Returns a Calendar day constant (1 = Sunday) from a GregorianCalendar built for the
	   * default locale and time zone.
	   */
	  public static int getFirstDayOfWeek()
	  {
	    // Returns the locale's first week day
	    GregorianCalendar nativeCalendar = new GregorianCalendar();

	    return nativeCalendar.getFirstDayOfWeek();
	  }


	  /**
	   * The minimal number of days a first week of the year needs, again taken from a
	   * default-locale GregorianCalendar.
	   */
	  public static int getMinDaysInFirstWeek()
	  {
	    // Returns the locale's minimal days in the first week
	    GregorianCalendar nativeCalendar = new GregorianCalendar();

	    return nativeCalendar.getMinimalDaysInFirstWeek();
	  }


	  
	  /**
	   * Steps back by weekday number minus one days, so the range starts on the day with weekday 1
	   * and ends on dvEndDate; e.g. weekday 4 starts three days earlier.
	   */
	  public static RangeValue weekToDate(DateValue dvEndDate)
	  {
	    int dayOfWeek = getWeekdayNumber(dvEndDate);
	    dayOfWeek--;

	    
	    return RangeValue.fromStartAndEndValues(DateValue.fromCRDate(dvEndDate.getCRDate()-dayOfWeek), dvEndDate, true, true);
	  }

	  public static RangeValue monthToDate(DateValue dvEndDate)
	  {
	    int year = dvEndDate.getYear();
	    int month = dvEndDate.getMonth();
	    
	    return RangeValue.fromStartAndEndValues(DateValue.fromYMD(year, month, 1), dvEndDate, true, true);
	  }

	  public static RangeValue yearToDate(DateValue dvEndDate)
	  {
	    int year = dvEndDate.getYear();

	    return RangeValue.fromStartAndEndValues(DateValue.fromYMD(year, 1, 1), dvEndDate, true, true);
	  }

	  public static RangeValue last7Days(DateValue dvEndDate)
	  {
	    // Subtracting 6 yields seven days, counting the end date itself.
	    return RangeValue.fromStartAndEndValues(DateValue.fromCRDate(dvEndDate.getCRDate()-6), dvEndDate, true, true);
	  }

	  /**
	   * Ends on the first day (weekday 1) of dvEndDate's week and starts 27 days before it, a
	   * 28-day span; e.g. weekday 3 gives CRDate-29 to CRDate-2.
	   */
	  public static RangeValue lastFourWeeks(DateValue dvEndDate)
	  {
	    int dayOfWeek = getWeekdayNumber(dvEndDate);
	    dayOfWeek--;
	    
	    return RangeValue.fromStartAndEndValues(
	    		DateValue.fromCRDate(dvEndDate.getCRDate()-dayOfWeek-27), 
	    		DateValue.fromCRDate(dvEndDate.getCRDate()-dayOfWeek), 
	    		true, true);  
	  }

	  /**
	   * The seven days just before the current week's first day; with weekday 3 the range is
	   * CRDate-9 to CRDate-3.
	   */
	  public static RangeValue lastWeek(DateValue d)
	  {
	    int dayOfWeek = getWeekdayNumber(d);
	    dayOfWeek--;
	    
	    return RangeValue.fromStartAndEndValues(
	    		DateValue.fromCRDate(d.getCRDate()-dayOfWeek-7), 
	    		DateValue.fromCRDate(d.getCRDate()-dayOfWeek-1), 
	    		true, true);  

	  }

	  public static RangeValue lastMonth(DateValue dvEndDate)
	  {
	    int year = dvEndDate.getYear();
	    int month = dvEndDate.getMonth();
	    int day = dvEndDate.getDay();

	    // Subtracting the day of month lands on the last day of the previous month whatever its
	    // length; e.g. March 10 steps back 10 days to the end of February.
	    DateValue endDate = DateValue.fromCRDate(dvEndDate.getCRDate() - day);
	    
	    DateValue startDate;
	    // January wraps to December of the previous year.
	    if (month == 1)  // January
	    {
	    	startDate = DateValue.fromYMD(year-1, 12, 1);
	    } else {
	    	startDate = DateValue.fromYMD(year, month-1, 1);
	    }

	    return RangeValue.fromStartAndEndValues(startDate, endDate, true, true);  
	    
	  }

	  public static RangeValue allUpToDate(DateValue d)
	  {
	    // CRDate 0 is the start of every open-start range in this class, here and in allBeforeDate
	    // and beforeLast90Days.
	    return RangeValue.fromStartAndEndValues(DateValue.fromCRDate(0), d, true, true);
	  }

	  public static RangeValue allBeforeDate(DateValue d)
	  {
		  DateValue endDateMinusOne = DateValue.fromCRDate(d.getCRDate() - 1);
	    return RangeValue.fromStartAndEndValues(DateValue.fromCRDate(0), endDateMinusOne, true, true);
	  }

	  public static RangeValue fromDateOnward(DateValue d)
	  {
	    // 9999-12-31 is the fixed end of the open-ended ranges, here and in afterDate.
	    return RangeValue.fromStartAndEndValues(d, DateValue.fromYMD(9999, 12, 31), true, true);
	  }

	  public static RangeValue afterDate(DateValue d)
	  {
	    return  RangeValue.fromStartAndEndValues(DateValue.fromCRDate(d.getCRDate()+1), DateValue.fromYMD(9999, 12, 31), true, true);
	  }

	  public static RangeValue last31Days(DateValue d)
	  {
	    // Subtracting 30 gives 31 days counting d; the 31-to-60 and 61-to-90 ranges continue from
	    // CRDate-31 without overlap, and beforeLast90Days resumes at CRDate-91.
	    return RangeValue.fromStartAndEndValues(DateValue.fromCRDate(d.getCRDate()-30), d, true, true);
	  }

	  public static RangeValue last31To60DaysAgo(DateValue d)
	  {
	    return RangeValue.fromStartAndEndValues(DateValue.fromCRDate(d.getCRDate()-60), DateValue.fromCRDate(d.getCRDate()-31), true, true);
	  }

	  public static RangeValue last61To90DaysAgo(DateValue d)
	  {
	    return RangeValue.fromStartAndEndValues(DateValue.fromCRDate(d.getCRDate()-90), DateValue.fromCRDate(d.getCRDate()-61), true, true);
	  }

	  public static RangeValue beforeLast90Days(DateValue d)
	  {
	    return RangeValue.fromStartAndEndValues(DateValue.fromCRDate(0), DateValue.fromCRDate(d.getCRDate()-91), true, true);
	  }

	  /**
	   * Covers d through d+30, and the next three ranges cover d+31 to d+60, d+61 to d+90 and d+91
	   * to d+365, so together they tile one year ahead without gaps or overlaps.
	   */
	  public static RangeValue next30Days(DateValue d)
	  {
	    return RangeValue.fromStartAndEndValues(d, DateValue.fromCRDate(d.getCRDate()+30), true, true);
	  }

	  public static RangeValue next31To60Days(DateValue d)
	  {
	    return RangeValue.fromStartAndEndValues(DateValue.fromCRDate(d.getCRDate()+31), DateValue.fromCRDate(d.getCRDate()+60), true, true);
	  }

	  public static RangeValue next61To90Days(DateValue d)
	  {
	    return RangeValue.fromStartAndEndValues(DateValue.fromCRDate(d.getCRDate()+61), DateValue.fromCRDate(d.getCRDate()+90), true, true);
	  }

	  public static RangeValue next91To365Days(DateValue d)
	  {
	    return RangeValue.fromStartAndEndValues(DateValue.fromCRDate(d.getCRDate()+91), DateValue.fromCRDate(d.getCRDate()+365), true, true);
	  }




	  /**
	   * Each quarter and half-year ends the day before the next period's first day, so month
	   * lengths and leap years need no lookup; fourthQuarter and secondHalfOfYear use January 1 of
	   * year+1.
	   */
	  public static RangeValue firstQuarter(DateValue d)
	  {
		  int year = d.getYear();
		  DateValue nextQuarterStart = DateValue.fromYMD(year, 4, 1);
	    return RangeValue.fromStartAndEndValues(DateValue.fromYMD(year, 1, 1), DateValue.fromCRDate(nextQuarterStart.getCRDate()-1), true, true);
	  }
	  public static RangeValue secondQuarter(DateValue d)
	  {
		  int year = d.getYear();
		  DateValue nextQuarterStart = DateValue.fromYMD(year, 7, 1);

		  return RangeValue.fromStartAndEndValues(
				  DateValue.fromYMD(year,  4, 1), 
				  DateValue.fromCRDate(nextQuarterStart.getCRDate()-1), 
				  true, true);
	  }
	  
	  public static RangeValue thirdQuarter(DateValue d)
	  {
		  int year = d.getYear();
		  DateValue endOfQuarter = DateValue.fromYMD(year, 10, 1);
		  return RangeValue.fromStartAndEndValues(
				  DateValue.fromYMD(year, 7, 1), 
				  DateValue.fromCRDate(endOfQuarter.getCRDate()-1), true, true);
	  }
	  
	  public static RangeValue fourthQuarter(DateValue d)
	  {
		  int year = d.getYear();
		  DateValue nextYearStart = DateValue.fromYMD(year+1,1,1);
		  return RangeValue.fromStartAndEndValues(
				  DateValue.fromYMD(year, 10, 1), 
				  DateValue.fromCRDate(nextYearStart.getCRDate()-1), true, true);
	  }

	  public static RangeValue firstHalfOfYear(DateValue d)
	  {
		  int year = d.getYear();
	      DateValue nextQuarterStart = DateValue.fromYMD(year, 7, 1);

		  return RangeValue.fromStartAndEndValues(
				  DateValue.fromYMD(year, 1, 1), 
				  DateValue.fromCRDate(nextQuarterStart.getCRDate()-1), true, true);

	  }

	  public static RangeValue secondHalfOfYear(DateValue d)
	  {
		  int year = d.getYear();
	      DateValue nextYearStart = DateValue.fromYMD(year+1,1,1);

		  return RangeValue.fromStartAndEndValues(
				  DateValue.fromYMD(year, 7, 1), 
				  DateValue.fromCRDate(nextYearStart.getCRDate()-1), true, true);
	  }

	  public static RangeValue lastYearMonthToDate(DateValue d)
	  {
	    int year = d.getYear();
	    int month = d.getMonth();
	    int day = d.getDay();
	    
	    //prevent Feb 29 dates
	    int dayInLastYear = day;
	    // The year before a leap year is never a leap year, so February 29 becomes February 28;
	    // e.g. 2024-02-29 gives 2023-02-01 to 2023-02-28.
	    if (month == 2 && day == 29) {
	    	dayInLastYear--;
	    }
	    
	    
	    DateValue dEndDate = DateValue.fromYMD(year-1, month, dayInLastYear);
	    return RangeValue.fromStartAndEndValues(DateValue.fromYMD(year-1, month, 1), dEndDate, true, true);
	  }




	  public static RangeValue lastYearToDate(DateValue d)
	  {
	    int year = d.getYear();
	    int month = d.getMonth();
	    int day = d.getDay();
	    
	    //prevent Feb 29 dates
	    int dayInLastYear = day;
	    // Applies the same February 29 adjustment as lastYearMonthToDate, but the range starts on
	    // January 1 of the previous year.
	    if (month == 2 && day == 29) {
	    	dayInLastYear--;
	    }
	    
	    DateValue dEndDate = DateValue.fromYMD(year-1, month, dayInLastYear);
	    return RangeValue.fromStartAndEndValues(DateValue.fromYMD(year-1, 1, 1), dEndDate, true, true);
	  }




	  
}
