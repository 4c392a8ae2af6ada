/*
 * Converts between Calendar dates and the packed yyyymmdd long format, and between that format and
 * a day count from 1 January 2000. The Calendar is cleared before each set, so the hour fields are
 * zero and the results use the default time zone.
 */
package com.dranetor.common.keycode;

import java.util.Calendar;
import java.util.Date;

/**
 * Dates are represented as year *10^4 + month * 10^2 + day
 * e.g. 20070612
 */
public class DateUtil
{
	final static long MILLIS_PER_DAY = 86400000;

	public static long dateToLong(Date date)
	{
		Calendar c = Calendar.getInstance();
		c.clear();
		c.setTime(date);
		// Calendar months run from 0, so 1 is added: June gives 6, and the date becomes 20070612.
		long r = c.get(Calendar.YEAR) * 10000 + (1+c.get(Calendar.MONTH)) * 100 + c.get(Calendar.DAY_OF_MONTH);
		return r;
	}

	/**
	 * Splits the packed value back apart: for 20070612 the year is 2007, the remainder is 612, the
	 * month is 6 and the day is 12; the month is set as 5 because Calendar months run from 0.
	 */
	public static Calendar toCalendar(long l)
	{
		int year = (int) (l / 10000);
		l -= year * 10000;
		int month = (int) (l / 100);
		l -= month * 100;
		int day = (int) l;
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day);
		return c;
	}

	public static long daysSince2000(long d)
	{
		Calendar gc1 = toCalendar(d);
		Calendar gc2 = Calendar.getInstance();
		gc2.clear();
		gc2.set(2000, 0, 1);
		// round up to whole days
		long millis = gc1.getTimeInMillis() - gc2.getTimeInMillis();
		// Adding one day less a millisecond before the division makes a partial day count as a
		// whole one, so 20000102 gives 1.
		long days = (millis + MILLIS_PER_DAY - 1) / MILLIS_PER_DAY;

		return days;
	}

	/**
	 * Counts fval days forward from 1 January 2000 and packs the result: 0 gives 20000101 and 31
	 * gives 20000201; the add carries over into later months and years.
	 */
	public static long dayOffsetToDate(long fval) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2000, 0, 1);
		c.add(Calendar.DAY_OF_YEAR, (int)fval);
		return c.get(Calendar.YEAR) * 10000 + (1+c.get(Calendar.MONTH)) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}
}
