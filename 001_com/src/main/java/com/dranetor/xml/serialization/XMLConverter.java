package com.dranetor.xml.serialization;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * <code>XMLConverter</code> contains a collection of static string conversion utility methods.
 * 
 * @see #getXMLFromClassName
 */
public class XMLConverter
{
	/**
	 * Loaded once during class initialization. If the "ClassMapping" bundle cannot be found, this
	 * class fails to initialize.
	 */
	private static ResourceBundle classMapping = ResourceBundle.getBundle("ClassMapping");

	private static Vector<ResourceBundle> extraBundles = new Vector<ResourceBundle>();

	public final static String XML_TAG_TIMEZONE = "CLIENT_TIMEZONE_DESP";

	/**
	 * Duplicates are detected with equals, which ResourceBundle inherits from Object, so this is
	 * an identity check.
	 */
	static void addBundle(ResourceBundle bundle)
	{
		// no dups in the list
		if(extraBundles.contains(bundle))
		{
			return;
		}
		extraBundles.add(bundle);
	}

	/**
	 * Returns a Boolean with a value represented by the specified String. A new Boolean object is allocated.
	 * 
	 * @return the Boolean value of the string represented by <code>"true"</code> or <code>"false"</code> Returns false if
	 *         the specified value is "0" or if it equalsIgnoreCase false. Return null if the specified String is null or if
	 *         the String is empty
	 */
	public static Boolean getBoolean(String value)
	{
		if ((value == null) || (value.length() == 0))
		{
			return (null);
		}
		// Any other non-empty text, for example "no" or "2", yields true.
		boolean b_value = !((value.equals("0")) || (value.equalsIgnoreCase("false")));
		return new Boolean(b_value);
	}

	/**
	 * Converts a boolean to a String.
	 * 
	 * @return <code>"true"</code> if the value is true. <code>"false"</code> otherwise.
	 */
	public static String getBooleanString(boolean value)
	{
		return value ? "true" : "false";
	}

	/**
	 * Returns a boolean primitive with a value represented by the specified String.
	 * 
	 * @return false if the value is null, "0" or equalsIgnoreCase "false"; true otherwise
	 */
	public static boolean getBooleanValue(String value)
	{
		// Unlike getBoolean, null yields false here and an empty string yields true.
		return (!((value == null) || (value.equals("0")) || (value.equalsIgnoreCase("false"))));
	}

	/**
	 * Convert a calendar string to a Calendar
	 * <p/>
	 * 
	 * @param calendar
	 *            Calendar string value in the format (YYYY-MM-DD)T(hh:mm:ss.mls). The month value is 1-based.
	 * @return the Calendar value of the string represented by the format, or null if the input is null, empty or not numeric
	 */
	public static Calendar getCalendar(String calendar)
	{
		if ((calendar == null) || (calendar.length() == 0))
		{
			return (null);
		}

		// Splitting "2000-02-25T10:58:47.123Z" yields seven numbers. Missing trailing fields stay
		// 0, and extra tokens are ignored.
		String token = "-:.TZ";
		StringTokenizer tokenizer = new StringTokenizer(calendar, token);

		int year = 0;
		int month = 0;
		int date = 0;
		int hour = 0;
		int minute = 0;
		int second = 0;
		int millisecond = 0;

		try
		{
			if (tokenizer.hasMoreTokens())
			{
				year = Integer.parseInt(tokenizer.nextToken());
			}
			if (tokenizer.hasMoreTokens())
			{
				month = Integer.parseInt(tokenizer.nextToken());
			}
			if (tokenizer.hasMoreTokens())
			{
				date = Integer.parseInt(tokenizer.nextToken());
			}
			if (tokenizer.hasMoreTokens())
			{
				hour = Integer.parseInt(tokenizer.nextToken());
			}
			if (tokenizer.hasMoreTokens())
			{
				minute = Integer.parseInt(tokenizer.nextToken());
			}
			if (tokenizer.hasMoreTokens())
			{
				second = Integer.parseInt(tokenizer.nextToken());
			}
			if (tokenizer.hasMoreTokens())
			{
				// The fraction is read as a plain integer, so ".5" means 5 ms, not 500.
				millisecond = Integer.parseInt(tokenizer.nextToken());
			}
		}
		catch (NumberFormatException e)
		{
			return null;
		}

		Calendar cal = new GregorianCalendar();
		// Converts the 1-based month in the text to Calendar's 0-based month, as getDate does.
		cal.set(year, month - 1, date, hour, minute, second);
		// Needed because set(...) does not touch MILLISECOND, which would otherwise keep the
		// current time's value.
		cal.set(Calendar.MILLISECOND, millisecond);

		return cal;
	}

	/**
	 * Convert a Calendar value to a calendar string format (YYYY-MM-DD)T(hh:mm:ss.mls).
	 * 
	 * @return the string representation of the calendar value.
	 */
	public static String getCalendarString(Calendar calendar)
	{
		StringBuffer value = new StringBuffer();

		value.append(calendar.get(Calendar.YEAR));
		value.append('-');
		// Calendar months count from 0, so 1 is added. Fields are not zero-padded; for example,
		// March 5 2000 09:05:07.040 becomes "2000-3-5T9:5:7.40".
		value.append(calendar.get(Calendar.MONTH) + 1);
		value.append('-');
		value.append(calendar.get(Calendar.DAY_OF_MONTH));
		value.append('T');
		value.append(calendar.get(Calendar.HOUR_OF_DAY));
		value.append(':');
		value.append(calendar.get(Calendar.MINUTE));
		value.append(':');
		value.append(calendar.get(Calendar.SECOND));
		value.append('.');
		value.append(calendar.get(Calendar.MILLISECOND));

		return (value.toString());
	}

	/**
	 * Converts from a "simple" String name for a class into a qualified name.
	 * 
	 * @param element
	 *            the element name
	 * @return a String representing potentially fully qualified name of the cooresponding class for the input element value
	 * @throws MissingResourceException
	 *             if there is no cooresponding mapping
	 */
	public static String getClassNameFromXML(String element) throws MissingResourceException
	{
		return lookup(element);
	}

	/**
	 * Converts a date string of the format (YYYY-MM-DD)T(hh:mm:ss.mls) to a <code>Java.util.Date</code> in
	 * the runtime time zone Example: "2000-02-25T10:58.47"
	 * 
	 * @param date
	 *            date string of the format (YYYY-MM-DD)T(hh:mm:ss.mls)
	 * @return the date value of the string represented by the format, null if the input is null, empty or not numeric
	 */
	public static Date getDate(String date)
	{   
		return getDate(date, null);
	}

	/**
	 * Converts the date string to a Java date in the time zone specified by a Java TimeZone object.
	 * Example: "2000-02-25T10:58.47"
	 * 
	 * @param date
	 *            date string of the format (YYYY-MM-DD)T(hh:mm:ss.mls)
	 * @param timezone
	 *            a Java Time Zone object indicating the client timze zone, can be null.
	 * @return the date value of the string represented by the format, null if the input is null, empty or not numeric.
	 */
	public static Date getDate(String date, TimeZone timezone)
	{
		if ((date == null) || (date.length() == 0))
		{
			return (null);
		}
		java.util.Date value = null;

		String token = "-:.TZ";
		StringTokenizer tokenizer = new StringTokenizer(date, token);

		int year = 0;
		int month = 0;
		int day = 0;
		int hour = 0;
		int minute = 0;
		int second = 0;
		int millisecond = 0;

		try
		{
			if (tokenizer.hasMoreTokens())
			{
				year = Integer.parseInt(tokenizer.nextToken());
			}
			if (tokenizer.hasMoreTokens())
			{
				month = Integer.parseInt(tokenizer.nextToken());
			}
			if (tokenizer.hasMoreTokens())
			{
				day = Integer.parseInt(tokenizer.nextToken());
			}
			if (tokenizer.hasMoreTokens())
			{
				hour = Integer.parseInt(tokenizer.nextToken());
			}
			if (tokenizer.hasMoreTokens())
			{
				minute = Integer.parseInt(tokenizer.nextToken());
			}
			if (tokenizer.hasMoreTokens())
			{
				second = Integer.parseInt(tokenizer.nextToken());
			}
			if (tokenizer.hasMoreTokens())
			{
				millisecond = Integer.parseInt(tokenizer.nextToken());
			}
		}
		catch (NumberFormatException e)
		{
			return (null);
		}
		Calendar cal = new GregorianCalendar();
		// Converts the 1-based month in the text to Calendar's 0-based month.
		cal.set(year, month - 1, day, hour, minute, second);
		cal.set(Calendar.MILLISECOND, millisecond);
		// The zone is set before getTime, so the parsed fields are read as wall-clock time in that
		// zone. The calendar is lenient, so out-of-range fields roll over; for example, day 32 of
		// month 1 becomes February 1.
		if (timezone == null)
		{
			cal.setTimeZone(TimeZone.getDefault());
		}
		else
		{
			cal.setTimeZone(timezone);
		}
		value = cal.getTime();
		return value;
	}

	/**
	 * Convert a time value with the valid time format: hh:mm:ss
	 * 
	 * @param date
	 *            a time value with the valid format
	 * @return the time value of the string
	 */
	public static Time getTime(String date)
	{
		// Throws IllegalArgumentException unless the text is hh:mm:ss.
		return Time.valueOf(date);
	}

	/**
	 * Convert a time stamp value with the format: (YYYY-MM-DD)T(hh:mm:ss.mls)
	 * 
	 * @param timestamp
	 *            a time stamp value with the valid format
	 * @return the time stamp value of the string
	 */
	public static Timestamp getTimestamp(String timestamp)
	{
		// Every 'T' is replaced, and the result must then match the JDBC timestamp escape format.
		// Null input throws NullPointerException.
		return Timestamp.valueOf(timestamp.replace('T', ' '));
	}

	/**
	 * Converts a Java Date object to a date string using the Java runtime time zone.
	 * 
	 * @return the string represented by the format and time zone.
	 */
	public static String getDateString(Date date)
	{
		return getDateString(date, TimeZone.getDefault());
	}

	/**
	 * Converts a Java Date object to a date string with a specified time zone. If the time zone is <code>null</code>,
	 * the calendar's default time zone is used.
	 * 
	 * @param date
	 *            the Java Date object to be converted
	 * @param timezone
	 *            the Java TimeZone to use for converting, can be null.
	 * @return a string in the form of (YYYY-MM-DD)T(hh:mm:ss.mls)
	 */
	public static String getDateString(Date date, TimeZone timezone)
	{
		Calendar calendar = new GregorianCalendar();
		if (timezone != null)
		{
			// The zone must be set before setTime so that the fields are computed in it. A null
			// zone leaves the calendar's default.
			calendar.setTimeZone(timezone);
		}
		calendar.setTime(date);
		return getCalendarString(calendar);
	}

	/**
	 * Returns a new Double object initialized to the value represented by the specified String.
	 * 
	 * @return the double value of the string represented by the argument or <code>null</code> if the input is null or empty.
	 */
	public static Double getDouble(String value)
	{
		if ((value != null) && (value.length() != 0))
		{
			// Malformed text throws NumberFormatException instead of returning null.
			return new Double(value);
		}
		return null;
	}

	/**
	 * Converts a Double value to a String.
	 * 
	 * @return the value represented by <code>String.valueOf(double)</code>.
	 */
	public static String getDoubleString(double value)
	{
		return String.valueOf(value);
	}

	/**
	 * Returns a double primitive initialized to the value represented by the specified String.
	 * 
	 * @return the double value of the string represented by the argument
	 */
	public static double getDoubleValue(String value)
	{
		return Double.parseDouble(value);
	}

	/**
	 * Returns an int value represented by the specified string.
	 * 
	 * @param value
	 *            a String containing the int representation
	 * @return the int value represented by the specified String
	 */
	public static int getInt(String value)
	{
		return Integer.parseInt(value);
	}

	/**
	 * Returns a new Integer object initialized to the value represented by the specified String.
	 * 
	 * @return the int value of the string represented by the argument or <code>null</code> is the input is null or empty.
	 */
	public static Integer getInteger(String value)
	{
		if ((value != null) && (value.length() != 0))
		{
			return new Integer(value);
		}
		return null;
	}

	/**
	 * Converts an Integer value to a String.
	 * 
	 * @param value
	 *            the int to convert.
	 * @return the String representation of the input.
	 */
	public static String getIntegerString(int value)
	{
		return String.valueOf(value);
	}

	// helper function to search for a key (case sensitive)
	// also searches lists of other bundles in order registered
	private static String lookup(String element) throws MissingResourceException
	{
		String className = null;
		MissingResourceException firstException = null;
		try
		{
			// The primary mapping is tried first, then the extra bundles in registration order.
			// The first bundle that has the key wins.
			className = classMapping.getString(element);
		}
		catch (MissingResourceException ex)
		{
			firstException = ex;
			int i;
			int size = extraBundles.size();
			for (i = 0; (i < size) && (className == null); i++)
			{
				ResourceBundle b = extraBundles.get(i);
				try
				{
					className = b.getString(element);
				}
				catch (MissingResourceException e)
				{
					// continue with loop if an exception occurs
				}
			}
		}

		if (className == null)
		{
			// When no bundle has the key, the primary bundle's exception is rethrown, so the error
			// names that lookup.
			throw firstException;
		}
		return className;
	}

	/**
	 * Converts from a qualified class name into its mapped XML element name.
	 * 
	 * @param className
	 *            a <code>String</code> representing the qualified name of the class as defined per the Java specification.
	 * @return a <code>String</code> representing an XML element name mapped to the input classname
	 * @throws MissingResourceException
	 *             if there is no cooresponding mapping
	 */
	public static String getXMLFromClassName(String className) throws MissingResourceException
	{
		// This uses the same tables as getClassNameFromXML, so it works only when the class name
		// itself is a key there.
		return lookup(className);
	}
}
