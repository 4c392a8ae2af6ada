/*
 * Turns report values into display text, keeping the core text apart from eight affix buffers that
 * hold currency symbols and sign marks, so callers can choose how to combine them. createFormatter
 * unwraps an array to its first element, then applyFormat dispatches on the value's type code to
 * the number, boolean, string, date, time or date-time code, each of which writes the text field
 * and, for numbers, the affix buffers. Number paths scale by 100, round, truncate, format through
 * a per-thread DecimalFormat, group digits and attach symbols and signs. Date and time paths build
 * ICU SimpleDateFormat patterns from field properties and cache them per thread by locale and
 * properties. Static helpers also name report groups, rounding dates and times to the group
 * period, and write values as formula literals.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.DateUtil;
import com.dranetor.reports.common.NumberUtil;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ResourceManager;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.AmPmPosition;
import com.dranetor.reports.common.enums.BracketType;
import com.dranetor.reports.common.enums.CalendarType;
import com.dranetor.reports.common.enums.CurrencyPosition;
import com.dranetor.reports.common.enums.CurrencySymbolType;
import com.dranetor.reports.common.enums.DateTimeOrder;
import com.dranetor.reports.common.enums.DayStyle;
import com.dranetor.reports.common.enums.EraPosition;
import com.dranetor.reports.common.enums.EraStyle;
import com.dranetor.reports.common.enums.FormulaTextStyle;
import com.dranetor.reports.common.enums.GroupPeriod;
import com.dranetor.reports.common.enums.HourType;
import com.dranetor.reports.common.enums.MinuteType;
import com.dranetor.reports.common.enums.MonthStyle;
import com.dranetor.reports.common.enums.NegativeType;
import com.dranetor.reports.common.enums.RoundingType;
import com.dranetor.reports.common.enums.SecondType;
import com.dranetor.reports.common.enums.TimeBase;
import com.dranetor.reports.common.enums.WeekdayStyle;
import com.dranetor.reports.common.enums.YearStyle;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.ValueType;
import com.ibm.icu.text.DateFormatSymbols;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.BuddhistCalendar;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.GregorianCalendar;
import com.ibm.icu.util.HebrewCalendar;
import com.ibm.icu.util.IslamicCalendar;
import com.ibm.icu.util.JapaneseCalendar;
import com.ibm.icu.util.TimeZone;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * A formatter that handles the different ValueTypes
 * and returns a formatted string representing the
 * correct value of the original value given the format.
 */

public final class ValueFormatter
{

	/**
	 * Indexed by BracketType.value(): entry 0 is an empty pair and the others are ASCII or
	 * full-width parentheses and square brackets. A bracket value outside 0..4 makes
	 * getOpenBracket and getCloseBracket throw ArrayIndexOutOfBoundsException.
	 */
	private static final String[][] bracketPairs = {{"", ""}, {"(", ")"},
			{"（", "）"}, {"[", "]"}, {"［", "］"}};

	/**
	 * Put between an era field and the year in date patterns so the two stay together on one line.
	 */
	private static final char nonBreakingSpace = '\u00A0';
	/**
	 * Reference day for applyDate, which turns a day number into milliseconds by taking its
	 * distance from this date.
	 */
	private static final DateValue epochDate = DateValue.fromYMD(1970, 1, 1);
	/**
	 * Every calendar and time format here uses GMT, so the millisecond values built from day
	 * counts and time-of-day nanoseconds print without a local offset moving them.
	 */
	private static final TimeZone gmtZone = TimeZone.getTimeZone("GMT");
	/**
	 * 24 * 60 * 60 * 1000 milliseconds.
	 */
	private static final long millisPerDay = 86400000;

	/**
	 * Affix buffers stay null until something is added, and the getters then return "". The outer
	 * buffers get each sign mark whether or not the value is negative, while the inner ones get it
	 * only for negative values, so outer buffers give the full width and inner ones give what is
	 * shown. The Alt buffers take sign marks that are not placed at a leading or trailing outside
	 * currency position, and currency symbols of symbol type 2.
	 */
	private StringBuffer leftOuterAffix = null;
	private StringBuffer leftInnerAffix = null;
	private StringBuffer rightOuterAffix = null;
	private StringBuffer rightInnerAffix = null;
	private StringBuffer leftAltOuterAffix = null;
	private StringBuffer leftAltInnerAffix = null;
	private StringBuffer rightAltOuterAffix = null;
	private StringBuffer rightAltInnerAffix = null;
	/**
	 * Core formatted text without affixes; it stays "" when no branch writes it, for example for a
	 * boolean format type outside 0..4.
	 */
	private String text = "";

	/**
	 * Numbers are multiplied by this before rounding, so rounding steps work in hundredths of the
	 * real value and are divided out again before formatting.
	 */
	private static final double scale = 100.0;
	/**
	 * Magnitudes at or above this are written in exponent form instead of fixed-point.
	 */
	private static final double overflowLimit = 1.0E17;
	/**
	 * Replaces the 'E' that DecimalFormat writes, so exponent output reads like "1.50e20".
	 */
	private static final String exponentMarker = "e";

	/**
	 * a class to hold all of the caches used for formatting
	 */
    private static class FormatCache
    {
        /**
         * cached decimal format
         */
        private DecimalFormat decimalFormat;
        /**
         * all the cached date formatters
         */
        private HashMap dateFormatCache;
        /**
         * all the cached time formatters
         */
        private HashMap timeFormatCache;

        /**
         * One cache exists per thread through formatCache. The formats are mutable:
         * applyDoubleNumber changes the decimal format's pattern and digit settings, and applyDate
         * resets a cached format's calendar, so sharing one instance between threads would mix
         * their state.
         */
        private FormatCache()
        {
            // The number code later searches this format's output for '.' and 'E' and puts the
            // report's own symbols in their place, so the format's locale is fixed rather than
            // taken from the caller.
            this.decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.CANADA);
            this.dateFormatCache = new HashMap();
            this.timeFormatCache = new HashMap();
        }

        /**
         * get a cached decimal format
         * the cached format always uses Locale.CANADA
         */
        public DecimalFormat getDecimalFormat()
        {
            return this.decimalFormat;
        }

        /**
         * get a cache date format
         */
        public SimpleDateFormat getDateFormat(DateFieldProperties fProps, Locale locale)
        {
            // Two levels: locale to inner map, then field properties to format. The inner HashMap
            // uses the properties object as its key, so a lookup hits only when that object's
            // equals and hashCode match an earlier one; on a miss the format is built once and
            // stored.
            HashMap localeMap = (HashMap) this.dateFormatCache.get(locale);
            if (localeMap == null)
            {
                localeMap = new HashMap();
                this.dateFormatCache.put(locale, localeMap);
            }
            SimpleDateFormat format = (SimpleDateFormat) localeMap.get(fProps);
            if (format == null)
            {
                format = createDateFormat(fProps, locale);
                localeMap.put(fProps, format);
            }
            return format;
        }

        /**
         * get a cache time format
         */
        public SimpleDateFormat getTimeFormat(TimeFieldProperties fProps, Locale locale)
        {
            // Same two-level locale-then-properties lookup as getDateFormat, kept in its own map
            // so date and time properties never collide.
            HashMap localeMap = (HashMap) this.timeFormatCache.get(locale);
            if (localeMap == null)
            {
                localeMap = new HashMap();
                this.timeFormatCache.put(locale, localeMap);
            }
            SimpleDateFormat format = (SimpleDateFormat) localeMap.get(fProps);
            if (format == null)
            {
                format = createTimeFormat(fProps, locale);
                localeMap.put(fProps, format);
            }
            return format;
        }

        private SimpleDateFormat createDateFormat(DateFieldProperties fProps, Locale locale)
        {
            // The calendar system depends on the era setting, so the format must come from that
            // calendar rather than from a plain SimpleDateFormat constructor.
            Calendar cal = createCalendar(fProps, locale);
            // medium date style, full time style; the pattern is replaced right after
            SimpleDateFormat format = (SimpleDateFormat) cal.getDateTimeFormat(2, 0, locale);
            // The new pattern replaces the locale's default, while the calendar and the locale's
            // date symbols (month and weekday names) are kept.
            format.applyPattern(buildDatePattern(fProps));
            return format;
        }

        private SimpleDateFormat createTimeFormat(TimeFieldProperties fProps, Locale locale)
        {
            // With the AM/PM strings replaced by those in the properties, pattern letter 'a'
            // prints the report's own texts. GMT makes a time-of-day millisecond value print as
            // that wall-clock time.
            String pattern = buildTimePattern(fProps);
            SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
            DateFormatSymbols symbols = format.getDateFormatSymbols();
            symbols.setAmPmStrings(new String[] { fProps.getAmString(), fProps.getPmString() });
            format.setDateFormatSymbols(symbols);
            format.setTimeZone(gmtZone);
            return format;
        }

    }
	/**
	 * initialValue runs the first time get() is called on a thread, so each thread builds its own
	 * FormatCache lazily.
	 */
	private static ThreadLocal formatCache = new ThreadLocal() {
		public Object initialValue() { return new FormatCache(); }
	};



	/**
	 * Factory method for creating formatters for a different ValueTypes
	 */
	public static ValueFormatter forValue(Value value, ValueType valueType, FormatInfo formatInfo, Locale locale, boolean omitAffixes)
	{
		// Same as createFormatter with no overrides; returns null in the same cases.
		return createFormatter(value, valueType, formatInfo, null, locale, omitAffixes);
	}

	/**
	 * Factory method for creating formatters for a different ValueTypes
	 * with FormatOverrides
	 */
	public static ValueFormatter createFormatter(Value value, ValueType valueType, FormatInfo formatInfo, FormatOverride overrides, Locale locale, boolean omitAffixes)
	{
		// Only the first element of an array is formatted, and an empty array gives null. Range
		// values and null also give null. A ReportException is logged through ErrorLogger and
		// gives null, but the IllegalArgumentException for an unknown type code, and any cast
		// failure when the value does not match the type code, are not caught here.
		Value roValue = value;
		if (roValue instanceof ArrayValue)
		{
			ArrayValue array = (ArrayValue) roValue;
			if (array.getLength() <= 0)
			{
				return null;
			}
			roValue = array.get(0);
		}
		if (roValue instanceof RangeValue) return null;
		if (roValue == null) return null;
		ValueFormatter formatter = new ValueFormatter();
		try
		{
			formatter.applyFormat(roValue, valueType, formatInfo, overrides, locale, omitAffixes);
		}
		catch (ReportException e)
		{
			ErrorLogger.logError(e);
			formatter = null;
		}
		return formatter;
	}

	/**
	 * Returns left inner affix
	 */
	public String getLeftInnerAffix()
	{
		// Each getter turns its buffer into a String at call time and gives "" for a buffer that
		// was never written, so callers never see null.
		if (this.leftInnerAffix != null)
		{
			return this.leftInnerAffix.toString();
		}
		return "";
	}

	/**
	 * Returns left outer affix
	 */
	public String getLeftOuterAffix()
	{
		if (this.leftOuterAffix != null)
		{
			return this.leftOuterAffix.toString();
		}
		return "";
	}

	/**
	 * Returns the left inner alternate affix
	 */
	public String getLeftAltInnerAffix()
	{
		if (this.leftAltInnerAffix != null)
		{
			return this.leftAltInnerAffix.toString();
		}
		return "";
	}

	/**
	 * Returns the left outer alternate affix
	 */
	public String getLeftAltOuterAffix()
	{
		if (this.leftAltOuterAffix != null)
		{
			return this.leftAltOuterAffix.toString();
		}
		return "";
	}

	/**
	 * Returns the formatted text
	 */
	public String getText()
	{
		return this.text;
	}

	/**
	 * Returns the right inner alternate affix
	 */
	public String getRightAltInnerAffix()
	{
		if (this.rightAltInnerAffix != null)
		{
			return this.rightAltInnerAffix.toString();
		}
		return "";
	}

	/**
	 * Returns the right outer alternate affix
	 */
	public String getRightAltOuterAffix()
	{
		if (this.rightAltOuterAffix != null)
		{
			return this.rightAltOuterAffix.toString();
		}
		return "";
	}

	/**
	 * Returns the right inner affix
	 */
	public String getRightInnerAffix()
	{
		if (this.rightInnerAffix != null)
		{
			return this.rightInnerAffix.toString();
		}
		return "";
	}
	/**
	 * Returns the right outer affix
	 */
	public String getRightOuterAffix()
	{
		if (this.rightOuterAffix != null)
		{
			return this.rightOuterAffix.toString();
		}
		return "";
	}
	/**
	 * Returns the formatted text with
	 * the inner affixes added to the result
	 */
	public String getAffixedText()
	{
		// Order is fixed inner, alternate inner, text, alternate inner, fixed inner. Outer buffers
		// are left out, so a sign mark kept only in an outer buffer (positive values) does not
		// show. Example: left inner "(", text "5.00", right inner ")" gives "(5.00)".
		String toReturn = this.text;
		if (this.leftInnerAffix != null || this.rightInnerAffix != null || this.leftAltInnerAffix != null || this.rightAltInnerAffix != null)
		{
			StringBuffer result = new StringBuffer();
			if (this.leftInnerAffix != null)
			{
				result.append(this.leftInnerAffix);
			}
			if (this.leftAltInnerAffix != null)
			{
				result.append(this.leftAltInnerAffix);
			}
			result.append(this.text);
			if (this.rightAltInnerAffix != null)
			{
				result.append(this.rightAltInnerAffix);
			}
			if (this.rightInnerAffix != null)
			{
				result.append(this.rightInnerAffix);
			}
			toReturn = result.toString();
		}
		return toReturn;
	}

	/**
	 * Returns the formatted text with the inner affixes added;
	 * where only an outer affix is set, spaces of its length are used
	 */
	public String getAlignedText()
	{
		// Where an inner buffer is empty but its outer partner is set, that many spaces keep the
		// column width. Example with parentheses as the negative type: outer buffers hold "(" and
		// ")" for every value, so a negative value gives "(5.00)" and a positive one gives " 5.00
		// ", the same length.
		String toReturn = this.text;
		if ( this.leftInnerAffix != null ||
			 this.rightInnerAffix != null ||
			 this.leftAltInnerAffix != null ||
			 this.rightAltInnerAffix != null ||
			 this.leftOuterAffix != null ||
			 this.rightOuterAffix != null ||
			 this.leftAltOuterAffix != null ||
			 this.rightAltOuterAffix != null
		   )

		{
			StringBuffer result = new StringBuffer();
			if (this.leftInnerAffix != null)
			{
				result.append(this.leftInnerAffix);
			}
            else
            {
                if (null != this.leftOuterAffix)
                {
                    for (int index = 0; index < this.leftOuterAffix.length(); index++)
                    {
                        result.append(" ");
                    }
                }
            }

			if (this.leftAltInnerAffix != null)
			{
				result.append(this.leftAltInnerAffix);
			}
            else
            {
                if (null != this.leftAltOuterAffix)
                {
                    for (int index = 0; index < this.leftAltOuterAffix.length(); index++)
                    {
                        result.append(" ");
                    }
                }
            }

			result.append(this.text);

			if (this.rightAltInnerAffix != null)
			{
				result.append(this.rightAltInnerAffix);
			}
            else
            {
                if (null != this.rightAltOuterAffix)
                {
                    for (int index = 0; index < this.rightAltOuterAffix.length(); index++)
                    {
                        result.append(" ");
                    }
                }
            }

			if (this.rightInnerAffix != null)
			{
				result.append(this.rightInnerAffix);
			}
            else
            {
                if (null != this.rightOuterAffix)
                {
                    for (int index = 0; index < this.rightOuterAffix.length(); index++)
                    {
                        result.append(" ");
                    }
                }
            }
			toReturn = result.toString();
		}
		return toReturn;
	}

	/**
	 * Returns the formatted text with
	 * the alternate inner affixes added
	 */
	public String getOuterText()
	{
		// Only the alternate inner buffers wrap the text; the fixed symbol buffers are left out.
		String toReturn = this.text;
		if (null != this.leftAltInnerAffix || null != this.rightAltInnerAffix)
		{
			StringBuffer result = new StringBuffer();
			if (this.leftAltInnerAffix != null)
			{
				result.append(this.leftAltInnerAffix);
			}
			result.append(this.text);
			if (this.rightAltInnerAffix != null)
			{
				result.append(this.rightAltInnerAffix);
			}
			toReturn = result.toString();
		}		
		return toReturn;
	}

	/**
	 * Returns the formatted text with
	 * the alternate outer affixes added
	 */
	public String getAltText()
	{
		// Uses the alternate outer buffers, which get sign marks for positive values too, so those
		// marks appear whatever the sign.
		StringBuffer result = new StringBuffer();
		if (this.leftAltOuterAffix != null)
		{
			result.append(this.leftAltOuterAffix);
		}
		result.append(this.text);
		if (this.rightAltOuterAffix != null)
		{
			result.append(this.rightAltOuterAffix);
		}
		return result.toString();
	}

	/**
	 * Applies the format to the given value
	 * based on the value's data type.
	 */
	private void applyFormat(Value value, ValueType valueType, FormatInfo formatInfo, FormatOverride overrides, Locale locale, boolean omitAffixes) throws ReportException
	{
		//apply the overrides
		if (overrides != null)
		{
			// A non-empty formula text replaces all formatting: the text is taken as it is and
			// every affix buffer stays null.
			String overrideText = overrides.getFormulaText();
			if (overrideText != null && overrideText.length() > 0)
			{
				this.text = overrideText;
				return;
			}
		}

		// Based on the valueType, apply the
		// specific format
		switch (valueType.getTypeCode())
		{
			// Cases 0, 2 and 4 are formatted as signed long values; cases 1, 3 and 5 as unsigned
			// ones.
			case 0:
			case 2:
			case 4:
				// signed integers
				NumberValue numberValue = (NumberValue) value;
				applyLongNumber(numberValue.getLong(), true, omitAffixes, formatInfo);
				return;

			case 1:
			case 3:
			case 5:
				// unsigned integers
				NumberValue unsignedValue = (NumberValue) value;
				applyLongNumber(unsignedValue.getLong(), false, omitAffixes, formatInfo);
				return;

			// Number values use the numeric properties and currency values use the currency
			// properties; both go through applyDoubleNumber.
			case 6:
				NumberValue number = (NumberValue) value;
				applyDoubleValue(number.getDouble(), omitAffixes, formatInfo);
				return;

			case 7:
				CurrencyValue currency = (CurrencyValue) value;
				applyDoubleWithFormat(currency.getDouble(), omitAffixes, formatInfo);
				return;

			case 8:
				BooleanValue booleanValue = (BooleanValue) value;
				applyBoolean(booleanValue.getBoolean(), formatInfo, locale);
				return;

			case 9:
				DateValue dateValue = (DateValue) value;
				applyDate(dateValue, formatInfo, locale);
				return;

			case 10:
				TimeValue timeValue = (TimeValue) value;
				applyTime(timeValue, formatInfo, locale);
				return;

			case 11:
			case 13:
				StringValue stringValue = (StringValue) value;
				applyString(stringValue, formatInfo);
				return;

			case 15:
				DateTimeValue dateTimeValue = (DateTimeValue) value;
				applyDateTime(dateTimeValue, formatInfo, locale);
				return;

			// Type codes not listed here, such as 12 and 14, are rejected; isFormattableType
			// accepts the same set of codes.
			default:
				throw new IllegalArgumentException("Invalid value type");
		}
	}

	/**
	 * Applies the format to the given string value
	 */
	private void applyString(StringValue value, FormatInfo formatInfo)
	{
		// The format info is not read; the string is shown as it is.
		this.text = value.getString();
	}

	/**
	 * Applies the format to the given boolean value
	 */
	private void applyBoolean(boolean value, FormatInfo formatInfo, Locale locale)
	{
		// Each format type picks a pair of resource keys for the locale. A format type outside
		// 0..4 writes nothing and leaves the text as it was.
		ResourceManager m_resources = ReportDefinitionResources.getInstance(locale);
		switch (formatInfo.getBooleanProperties().getFormatType().value())
		{
			case 0:
				this.text = m_resources.getString(value ? "BooleanTrue" : "BooleanFalse");
				break;
			case 1:
				this.text = m_resources.getString(value ? "BooleanT" : "BooleanF");
				break;
			case 2:
				this.text = m_resources.getString(value ? "BooleanYes" : "BooleanNo");
				break;
			case 3:
				this.text = m_resources.getString(value ? "BooleanY" : "BooleanN");
				break;
			case 4:
				this.text = m_resources.getString(value ? "Boolean1" : "Boolean0");
				break;
		}
	}

	/**
	 * Applies the format to the given date value
	 */
	private void applyDate(DateValue dateValue, FormatInfo formatInfo, Locale locale)
	{
		// If date value is empty, just return
		if (dateValue == null) return;

		DateFieldProperties properties = formatInfo.getDateProperties();
		// A missing date property set only trips the assertion; the cached lookup below needs a
		// non-null key.
		CrystalAssert.check(properties != null);

        // The format comes from this thread's cache; building one per call would repeat the
        // calendar and pattern setup.
        FormatCache cache = (FormatCache)formatCache.get();
        SimpleDateFormat formatter = cache.getDateFormat(properties, locale);

		// set the formatter's calendar to the date
		Calendar cal = formatter.getCalendar();
		// A date value is a day number, so the distance from the reference day times one day's
		// milliseconds gives midnight GMT of that date. Example: a date two days after the
		// reference gives 2 * 86,400,000 = 172,800,000 ms. The calendar uses GMT, so the formatted
		// day does not shift.
		cal.setTimeInMillis((dateValue.getCRDate() - epochDate.getCRDate()) * millisPerDay);

		// format this date in the desired format
		this.text = formatter.format(cal.getTime());
	}

	/**
	 * Example: "o'clock" becomes "'o''clock'". Empty text is skipped because an empty quote pair
	 * '' would print one apostrophe.
	 */
	private static void appendQuoted(StringBuffer pattern, String text)
	{
		// If this particular string is nonEmpty, add a quoted
		// version of it to the StringBuffer. Remember to
		// double apostrophes (SimpleDateFormat uses apostrophes
		// to designate literal text)
		if (text.length() > 0)
		{
			pattern.append('\'');
			for (int i = 0; i < text.length(); i++)
			{
				if (text.charAt(i) == '\'')
				{
					pattern.append("''");
				}
				else
				{
					pattern.append(text.charAt(i));
				}
			}
			pattern.append('\'');
		}
	}


	/**
	 * The weekday is placed before or after the date according to getEraPosition, wrapped in the
	 * brackets from getEraBracket and joined with getEraPrefix. Separators are added only between
	 * two shown parts. Example: order 2 with month style 0, day style 0, year style 1 and "/" for
	 * both separators gives M'/'d'/'yyyy, plus an era field when the calendar has one.
	 */
	private static String buildDatePattern(DateFieldProperties properties)
	{
		StringBuffer pattern = new StringBuffer();
		// if a weekday is shown and it goes before
		// the date, add the week day HERE
		if (properties.getWeekdayStyle() != WeekdayStyle.NONE && properties.getEraPosition() == EraPosition.BEFORE)
		{
			pattern.append(getOpenBracket(properties.getEraBracket()));
			pattern.append(getWeekdayPattern(properties.getWeekdayStyle()));
			pattern.append(getCloseBracket(properties.getEraBracket()));
			appendQuoted(pattern, properties.getEraPrefix());
			appendQuoted(pattern, properties.getPrefix());
		}
		else
		{
			appendQuoted(pattern, properties.getPrefix());
		}

		// collect booleans indicating if the
		// various parts are shown
		boolean showYear = (properties.getYearStyle() != YearStyle.NONE);
		boolean showMonth = (properties.getMonthStyle() != MonthStyle.NONE);
		boolean showDay = (properties.getDayStyle() != DayStyle.NONE);

		// append the rest of the date according to the date order
		switch (properties.getDateOrder().value())
		{
			// Year-first order: the era comes before the year with a trailing non-breaking space.
			// If the month is hidden, the first separator still joins year and day and the second
			// is skipped.
			case 0:
				appendEra(pattern, properties.getEra(), properties.getEraStyle(),
					true);
				pattern.append(getYearPattern(properties.getYearStyle()));

				if (showYear && (showMonth || showDay))
				{
					appendQuoted(pattern, properties.getFirstSeparator());
				}

				pattern.append(getMonthPattern(properties.getMonthStyle()));

				if (showMonth && showDay)
				{
					appendQuoted(pattern, properties.getSecondSeparator());
				}

				pattern.append(getDayPattern(properties.getDayStyle()));
				break;
			// Day-first order: the era follows the year, led by a non-breaking space.
			case 1:
				pattern.append(getDayPattern(properties.getDayStyle()));

				if (showDay && (showMonth || showYear))
				{
					appendQuoted(pattern, properties.getFirstSeparator());
				}

				pattern.append(getMonthPattern(properties.getMonthStyle()));

				if (showMonth && showYear)
				{
					appendQuoted(pattern, properties.getSecondSeparator());
				}

				pattern.append(getYearPattern(properties.getYearStyle()));
				appendEra(pattern, properties.getEra(), properties.getEraStyle(),
					false);
				break;
			// Month-first order: the first separator follows the month when a day or year comes
			// next, and the second sits between day and year.
			case 2:
				pattern.append(getMonthPattern(properties.getMonthStyle()));

				if (showMonth && (showDay || showYear))
				{
					appendQuoted(pattern, properties.getFirstSeparator());
				}

				pattern.append(getDayPattern(properties.getDayStyle()));

				if (showDay && showYear)
				{
					appendQuoted(pattern, properties.getSecondSeparator());
				}

				pattern.append(getYearPattern(properties.getYearStyle()));
				appendEra(pattern, properties.getEra(), properties.getEraStyle(),
					false);
				break;
			default:
				// For any other order value only the prefix, suffix and weekday parts reach the
				// pattern.
				CrystalAssert.check(false, "Unexpected DateOrder");
				break;
		}
		// append the suffix
		appendQuoted(pattern, properties.getSuffix());

		// if a weekday is shown and it goes after
		// the date, add the weekday here
		if (properties.getWeekdayStyle() != WeekdayStyle.NONE && properties.getEraPosition() == EraPosition.AFTER)
		{
			appendQuoted(pattern, properties.getEraPrefix());
			pattern.append(getOpenBracket(properties.getEraBracket()));
			pattern.append(getWeekdayPattern(properties.getWeekdayStyle()));
			pattern.append(getCloseBracket(properties.getEraBracket()));
		}

		return pattern.toString();
	}

	/**
	 * Nothing is added unless the calendar type has eras. Style 0 writes "G" and style 1 "GG";
	 * other styles add nothing. startSpace puts the non-breaking space after the era (era before
	 * year) instead of before it.
	 */
	private static void appendEra(StringBuffer pattern, CalendarType era, EraStyle style, boolean startSpace)
	{
		if (era.hasEra())
		{
			switch (style.value())
			{
				case 0:
					if (!startSpace)
					{
						pattern.append(nonBreakingSpace);
					}
					pattern.append('G');
					if (startSpace)
					{
						pattern.append(nonBreakingSpace);
					}
					break;
				case 1:
					if (!startSpace)
					{
						pattern.append(nonBreakingSpace);
					}
					pattern.append("GG");
					if (startSpace)
					{
						pattern.append(nonBreakingSpace);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Style values other than 0 and 1 give "", which is why buildDatePattern checks showDay before
	 * adding separators; the month, year and weekday helpers below work the same way.
	 */
	private static String getDayPattern(DayStyle dayStyle)
	{
		switch (dayStyle.value())
		{
			case 0:
				return "d";
			case 1:
				return "dd";
			default:
				return "";
		}
	}

	private static String getMonthPattern(MonthStyle monthStyle)
	{
		switch (monthStyle.value())
		{
			case 0:
				return "M";
			case 1:
				return "MM";
			case 2:
				return "MMM";
			case 3:
				return "MMMM";
			default:
				return "";
		}
	}

	/**
	 * Returns Object, but StringBuffer.append(Object) adds its string form, so the callers get the
	 * same pattern text as from a String.
	 */
	private static Object getYearPattern(YearStyle yearStyle)
	{
		switch (yearStyle.value())
		{
			case 0:
				return "yy";
			case 1:
				return "yyyy";
			default:
				return "";
		}
	}

	private static Object getWeekdayPattern(WeekdayStyle dayOfWeekBefore)
	{
		switch (dayOfWeekBefore.value())
		{
			case 0:
				return "EEE";
			case 1:
				return "EEEE";
			default:
				return "";
		}
	}

	/**
	 * Era values 3, 6, 7 and 8 choose the Japanese, Islamic, Buddhist and Hebrew calendars; every
	 * other value uses Gregorian. All of them use GMT, matching the millisecond conversion in
	 * applyDate.
	 */
	private static Calendar createCalendar(DateFieldProperties properties, Locale locale)
	{

		switch (properties.getEra().value())
		{
			case 3:
				return new JapaneseCalendar(gmtZone, locale);
			case 6:
				return new IslamicCalendar(gmtZone, locale);
			case 7:
				return new BuddhistCalendar(gmtZone, locale);
			case 8:
				return new HebrewCalendar(gmtZone, locale);
		}
		return new GregorianCalendar(gmtZone, locale);
	}


	/**
	 * bracketType.value() indexes bracketPairs directly.
	 */
	private static String getOpenBracket(BracketType bracketType)
	{
		return bracketPairs[bracketType.value()][0];
	}

	private static String getCloseBracket(BracketType bracketType)
	{
		return bracketPairs[bracketType.value()][1];
	}

	/**
	 * Applies the format to the given time value
	 */
	private void applyTime(TimeValue timeValue, FormatInfo formatInfo, Locale locale)
	{
		// If time value is empty, just return
		if (timeValue == null) return;

		TimeFieldProperties properties = formatInfo.getTimeProperties();
		// As with dates, a null property set only trips the assertion before it is used as the
		// cache key.
		CrystalAssert.check(properties != null);

        // get the cached time format
        FormatCache cache = (FormatCache)formatCache.get();
        SimpleDateFormat formatter = cache.getTimeFormat(properties, locale);

		// format this time in the desired format
		this.text = formatter.format(new Date(timeValue.getTimeInNs() / 1000000));
	}

	/**
	 * creates a time format string for this value.
	 */
	private static String buildTimePattern(TimeFieldProperties properties)
	{
		StringBuffer pattern = new StringBuffer();

		// The AM/PM field is added only for the twelve-hour base, before or after the time; the
		// 24-hour base never adds it.
		boolean use12Hour = (properties.getTimeBase() == TimeBase.TWELVE_HOUR);
		// if am/pm shows at front of the time
		if (use12Hour)
		{
			if (properties.getAmPmType() == AmPmPosition.BEFORE)
			{
				// start of the pattern
				pattern.append('a');
			}
		}

		// include hours
		switch (properties.getHourType().value())
		{
			case 0:
				pattern.append(use12Hour ? "hh" : "HH");
				break;
			case 1:
				pattern.append(use12Hour ? 'h' : 'H');
				break;
			default:
				break;
		}
		// show minutes
		boolean hasHours = (properties.getHourType() != HourType.NONE);
		boolean hasMinutes = (properties.getMinuteType() != MinuteType.NONE);
		boolean hasSeconds = (properties.getSecondType() != SecondType.NONE);
		// The hour-minute separator is added when minutes or seconds follow, so hours plus seconds
		// alone are still separated.
		if (hasHours)
		{
			if (hasMinutes || hasSeconds)
			{
				appendQuoted(pattern, properties.getHourMinuteSeparator());
			}
		}
		switch (properties.getMinuteType().value())
		{
			case 0:
				pattern.append("mm");
				break;
			case 1:
				pattern.append('m');
				break;
			default:
				break;
		}

		// append minute and second separator
		if (hasMinutes && hasSeconds)
		{
			appendQuoted(pattern, properties.getMinuteSecondSeparator());
		}
		// add seconds
		switch (properties.getSecondType().value())
		{
			case 0:
				pattern.append("ss");
				break;
			case 1:
				pattern.append('s');
				break;
			default:
				break;
		}

		// show the am/pm format at the end
		if (use12Hour && properties.getAmPmType() == AmPmPosition.AFTER)
		{
			pattern.append('a');
		}

		// Example: twelve-hour base, AM/PM after, hour type 1, minute type 0, no seconds, ":" as
		// separator: h':'mma. Nothing puts a space before 'a'.
		return pattern.toString();
	}

	/**
	 * formats the given date/time
	 */
	private void applyDateTime(DateTimeValue dateTimeValue, FormatInfo formatInfo, Locale locale)
	{
		// Order 0 gives date, separator, time; order 1 gives time, separator, date; 2 and 3 give
		// only one part. Text is cleared after the first part is saved because applyDate and
		// applyTime return without writing when their value is null; without the clear the first
		// part would be repeated in place of the missing one.
		String datePart;
		String timePart;
		//first get the dt properties
		DateValue dateValue = dateTimeValue.getDateValue();
		TimeValue timeValue = dateTimeValue.getTimeValue();
		DateTimeFieldProperties dtProperties = formatInfo.getDateTimeProperties();
		String dateTimeSeparator = dtProperties.getSeparator();
		switch (dtProperties.getOrder().value())
		{
			case 0:
				applyTime(timeValue, formatInfo, locale);
				timePart = this.text;
				this.text = "";
				applyDate(dateValue, formatInfo, locale);
				/// insert the separator
				this.text = this.text + dateTimeSeparator;
				this.text = this.text + timePart;
				break;
			case 1:
				applyDate(dateValue, formatInfo, locale);
				datePart = this.text;
				this.text = "";
				applyTime(timeValue, formatInfo, locale);
				/// insert the separator
				this.text = this.text + dateTimeSeparator;
				this.text = this.text + datePart;
				break;
			case 2:
				applyDate(dateValue, formatInfo, locale);
				break;
			case 3:
				applyTime(timeValue, formatInfo, locale);
				break;
			default:
				CrystalAssert.check(false, "Unexpected DateTimeOrder");
				break;
		}

	}

	/**
	 * Applies the format to the given floating number value
	 */
	private void applyDoubleValue(double value, boolean omitAffixes, FormatInfo formatInfo)
	{
		// The numeric property set is used; applyDoubleWithFormat differs only by passing the
		// currency property set.
		applyDoubleNumber(value, omitAffixes, formatInfo.getNumericProperties());
	}

	/**
	 * Applies the format to the given currency value
	 */
	private void applyDoubleWithFormat(double value, boolean omitAffixes, FormatInfo formatInfo)
	{
		applyDoubleNumber(value, omitAffixes, formatInfo.getCurrencyProperties());
	}

	private void applyDoubleNumber(double rawValue, boolean omitAffixes, NumericFieldProperties properties)
	{
		// First, take care of any zero-value replacement stuff
		// to special-case the null string and so we don't have to
		// make special decisions later when finding the exponent, etc.
		double value = rawValue * scale;
		boolean outputExponent = false;
		// A zero with a replacement string skips rounding and digit formatting: the replacement
		// gets one space per decimal place, then affixes and a non-negative sign, and no grouping.
		if ((value == 0.0) && properties.hasZeroValue())
		{
			this.text = padString(properties.getZeroValue(), ' ', properties.getNDecimalPlaces());
			appendAffixes(properties, !omitAffixes && properties.isUseOneCurrencySymbolPerPage());
			applySign(properties, false);
			return;
		}

		// Does the rounding based on the type setting
		RoundingType roundingType = properties.getRoundingType();
		// Rounding first, then truncateToDecimals cuts any digits beyond the requested decimals
		// when the rounding type would keep more.
		value = scaleNumber(value, roundingType);
		// more rounding based on Digits suffix
		value = truncateToDecimals(value, properties);

		// limit the decimal places to those allowed by the rounding type
		int decimalPlaces = 0;
		int digits = 0;
		// digitCount gives how many decimals the rounding type keeps (0 means no limit), so
		// decimalPlaces is the smaller of that and the requested count. The requested count is
		// restored later with zero padding.
		digits = digitCount(roundingType);
		int d = properties.getNDecimalPlaces();
		if (digits > 0)
		{
			d = Math.min(d, digits);
		}
		decimalPlaces = d;

		FormatCache cache = (FormatCache)formatCache.get();
		// very large numbers, infinity and NaN use the exponent format
		DecimalFormat format = cache.getDecimalFormat();
		String exponent = "";
		// The pattern is "0." plus decimalPlaces zeros plus "E0"; the format's pattern is saved
		// and put back so the shared cached format keeps its old pattern. For infinity or NaN the
		// output is kept whole and no exponent is split off.
		if (Math.abs(value / scale) >= overflowLimit)
		{
			String numberPattern = padString("0.", '0', decimalPlaces);
			numberPattern = numberPattern + "E0";
			String savePattern = format.toPattern();
			format.applyPattern(numberPattern);
			this.text = format.format(Math.abs(value) / scale);
			format.applyPattern(savePattern);
			if (!Double.isInfinite(value) && !Double.isNaN(value))
			{
				outputExponent = true;

				if (decimalPlaces > 0)
				{
					// DecimalFormat wrote '.', which is replaced with the report's decimal symbol.
					// The part after 'E' is kept apart so the 'e' marker can be added after the
					// zero padding. Example: 1.5e20 with 2 places gives "1.50E20", so text "1.50"
					// and exponent "20", and later "1.50e20".
					String redecimalSeperator = properties.getDecimalSymbol();
					int decimalIndex = this.text.indexOf('.');
					CrystalAssert.check(decimalIndex > 0, "Faied Assert: decimalIndex > 0");
					this.text = this.text.substring(0, decimalIndex) + redecimalSeperator + this.text.substring(decimalIndex + 1);
				}
				int exponentIndex = this.text.indexOf('E');
				CrystalAssert.check(exponentIndex > 0, "Failed Assert; exponentIndex > 0");
				exponent = this.text.substring(exponentIndex + 1);
				this.text = this.text.substring(0, exponentIndex);
			}
		}
		else
		{
			// Counts the digits left of the decimal point, from NumberUtil.floorLog10 of the
			// unscaled magnitude plus one.
			int integralDigits = NumberUtil.floorLog10(Math.abs(value) / scale) + 1;
			// Past about 15 significant digits, fixed-point formatting of a double would show
			// binary noise. Instead the value is written to 15 significant digits in exponent
			// form, the point is removed, zeros are added up to integralDigits + decimalPlaces,
			// and the point is put back after integralDigits. Example: 13 integral digits and 2
			// places give a 15-digit mantissa, so no zeros are added and '.' goes after the 13th
			// digit.
			if (integralDigits >= (15 - decimalPlaces))
			{
				String numberPattern = padString("0.", '0', 14);
				numberPattern = numberPattern + "E0";
				String savePattern = format.toPattern();
				format.applyPattern(numberPattern);
				String result = format.format(Math.abs(value) / scale);
				format.applyPattern(savePattern);
				int decimalIndex = result.indexOf('.');
				int exponentIndex = result.indexOf('E');
				StringBuffer resultBuffer = new StringBuffer(result.substring(0, exponentIndex));
				resultBuffer.deleteCharAt(decimalIndex);
				int nZerosNeeded = integralDigits + decimalPlaces - resultBuffer.length();
				while (nZerosNeeded-- > 0)
					resultBuffer.append('0');
				resultBuffer.insert(integralDigits, '.');
				this.text = resultBuffer.toString();
			}
			else
			{
				// The usual path: exactly decimalPlaces fraction digits and no grouping, since
				// applyGrouping adds separators later with the report's own symbols.
				format.setMinimumFractionDigits(decimalPlaces);
				format.setMaximumFractionDigits(decimalPlaces);
				format.setGroupingUsed(false);
				this.text = format.format(Math.abs(value) / scale);
			}
		}
		// Pads back to the requested decimals. Example: 4 decimals with a rounding type that keeps
		// 2 turns "3.14" into "3.1400".
		this.text = padString(this.text, '0', (properties.getNDecimalPlaces() - decimalPlaces));

		if (outputExponent)
		{
			this.text = this.text + exponentMarker;
			this.text = this.text + exponent;
		}

		// convert "0.57" to ".57", "-0.345" to "-.345", etc.
		boolean useLeadingZero = (properties.getNDecimalPlaces() == 0 && !properties
				.isUseLeadingZero() && value == 0);
	
		// strip off the leading zero if necessary
		if (!properties.isUseLeadingZero() && !useLeadingZero)
		{
			stripLeadingZeros();
		}

		// Exponent output is not grouped; its decimal symbol was already replaced above.
		if (!outputExponent)
		{
			applyGrouping(properties);
		}

		// Currency symbols go in before the sign, so applySign can place the sign inside or
		// outside the symbol. With reverse sign, positive values get the negative marks. The test
		// uses the rounded value, so a value that rounds to zero gets no minus.
		appendAffixes(properties, !omitAffixes && properties.isUseOneCurrencySymbolPerPage());
		if (properties.isUseReverseSign())
		{
			// apply reversed sign handling
			applySign(properties, value > 0.0);
		}
		else
		{
			applySign(properties, value < 0.0);
		}
	}

	/**
	 * Applies the format to the given integer value
	 */
	private void applyLongNumber(long rawValue, boolean isSigned, boolean omitAffixes, FormatInfo formatInfo)
	{
		// Integer values always use the numeric property set, even on the currency-free integer
		// paths of toNumericFormulaText.
		NumericFieldProperties myProperties = formatInfo.getNumericProperties();
		// First, take care of any zero-value replacement stuff
		// to special-case the null string and so we don't have to
		// make special decisions later when finding the exponent, etc.
		if ((rawValue == 0) && myProperties.hasZeroValue())
		{
			this.text = padString(myProperties.getZeroValue(), ' ', myProperties.getNDecimalPlaces());
			appendAffixes(myProperties, !omitAffixes && myProperties.isUseOneCurrencySymbolPerPage());
			applySign(myProperties, false);
			return;
		}

		double value = rawValue;
		// a negative unsigned value is mapped back into the unsigned 32-bit range;
		// the number is then scaled, rounded, unscaled and its absolute value taken
		if (!isSigned && rawValue < 0)
		{
			// Maps a negative value into the unsigned 32-bit range, e.g. -1 becomes 4,294,967,295.
			value = (double) (rawValue + 4294967296L);
		}
		// Rounding runs on the value times 100, then the value is divided back and its magnitude
		// taken. Types 1 to 8 change only fractions, so integers come out unchanged. Example: type
		// 12 on 1234: 123,400 / 1000 = 123.4, rounded to 123, times 1000 is 123,000, divided by
		// 100 is 1230.
		value = Math.abs(scaleNumber(value * scale, myProperties.getRoundingType()) / scale);
		// Convert the value to a String object
		this.text = Long.toString((long) value);

		// Integers get a '.' and one zero per decimal place before grouping, which then turns the
		// '.' into the report's decimal symbol.
		if (myProperties.getNDecimalPlaces() > 0)
		{
			appendDecimalPoint(myProperties);
		}

		applyGrouping(myProperties);

		appendAffixes(myProperties, !omitAffixes && myProperties.isUseOneCurrencySymbolPerPage());
		// Unsigned values never get a sign mark, whatever the negative type says.
		if (isSigned)
			if (myProperties.isUseReverseSign())
			{
				// apply reversed sign handling
				applySign(myProperties, (rawValue > 0));
			}
			else
			{
				applySign(myProperties, (rawValue < 0));
			}
	}

	/**
	 * Strips zeros from the beginning of the number
	 */
	private void stripLeadingZeros()
	{
		// Removes every leading '0', so "0.57" becomes ".57" and "000" becomes "", which is why
		// applyDoubleNumber keeps a lone zero.
		int newStart;
		for (newStart = 0; newStart < this.text.length(); newStart++)
		{
			if (this.text.charAt(newStart) != '0') break;
		}
		if (newStart > 0)
		{
			this.text = this.text.substring(newStart);
		}

	}

	/**
	 * returns whether the given number of decimal places fits the rounding type
	 */
	boolean fitsDigits(RoundingType roundingType, int digits)
	{
		// Equivalent to digits < digitCount(roundingType): true when fewer decimals are requested
		// than the rounding type keeps. Types outside 1..10 give false, so no truncation happens
		// for them.
		switch (roundingType.value())
		{
			case 1:
				return (digits < 10);
			case 2:
				return (digits < 9);
			case 3:
				return (digits < 8);
			case 4:
				return (digits < 7);
			case 5:
				return (digits < 6);
			case 6:
				return (digits < 5);
			case 7:
				return (digits < 4);
			case 8:
				return (digits < 3);
			case 9:
				return (digits < 2);
			case 10:
				return (digits < 1);
		}
		return false;
	}

	/**
	 * The input is in hundredths, so the factor is 10^(decimals - 2): 0.01 for no decimals, 1 for
	 * two. The magnitude is floored, cutting toward zero. Example: 3 decimals on 314.159 gives
	 * 3141.59, floored 3141, divided by 10 is 314.1, i.e. 3.141. More than 10 decimals returns the
	 * value unchanged.
	 */
	private double truncateToDecimals(double d, NumericFieldProperties props)
	{
		// truncate to the decimal places when they fit the rounding type
		if (fitsDigits(props.getRoundingType(), props.getNDecimalPlaces()))
		{
			double scale = 1.0;
			switch (props.getNDecimalPlaces())
			{
				case 0:
					scale = .01;
					break;
				case 1:
					scale = .1;
					break;
				case 2:
					scale = 1.0;
					break;
				case 3:
					scale = 10;
					break;
				case 4:
					scale = 100;
					break;
				case 5:
					scale = 1000;
					break;
				case 6:
					scale = 10000;
					break;
				case 7:
					scale = 100000.0;
					break;
				case 8:
					scale = 1E06;
					break;
				case 9:
					scale = 1E07;
					break;
				case 10:
					scale = 1E08;
					break;
				default:
					return d;
			}
			boolean isPositive = (d >= 0);
			d = (isPositive ? d : -d);
			d = Math.floor(d * scale) / scale;
			d = (isPositive ? d : -d);
		}
		return d;
	}

	/**
	 * Types 1 to 10 keep 10 down to 1 real decimals, matching scaleNumber: type 1 rounds
	 * hundredths to 1e-8, i.e. 1e-10 of the real value. Any other type returns 0, meaning no
	 * limit.
	 */
	private int digitCount(RoundingType roundingType)
	{
		switch (roundingType.value())
		{
			case 1:
				return 10;
			case 2:
				return 9;
			case 3:
				return 8;
			case 4:
				return 7;
			case 5:
				return 6;
			case 6:
				return 5;
			case 7:
				return 4;
			case 8:
				return 3;
			case 9:
				return 2;
			case 10:
				return 1;
		}
		return 0;
	}

	/*
	 * append the left and or right sign as appropriate
	 */
	private void applySign(NumericFieldProperties props, boolean isNegative)
	{
		// Negative type 1 adds a leading '-', type 2 a trailing '-', type 3 parentheses; any other
		// type adds no mark.
		switch (props.getNegativeType().value())
		{
			case 1:
				appendLeftAffix(props, isNegative, '-');
				break;
			case 2:
				appendRightAffix(props, isNegative, '-');
				break;
			case 3:
				appendLeftAffix(props, isNegative, '(');
				appendRightAffix(props, isNegative, ')');
				break;
			default:
				break;
		}
	}

	/**
	 * At the leading-outside position the mark is put at the front of the buffer that already
	 * holds the symbol, giving "-$5.00". Otherwise it is appended to the alternate buffer, which
	 * getAffixedText writes after the fixed one, so a fixed "$" gives "$-5.00". Either way the
	 * outer buffer always gets the mark and the inner one only when negative.
	 */
	private void appendLeftAffix(NumericFieldProperties props, boolean isNegative, char character)
	{
		if (props.getCurrencyPositionType() == CurrencyPosition.LEADING_OUTSIDE)
		{
			if (props.getCurrencySymbolType() == CurrencySymbolType.FIXED)
			{
				this.leftOuterAffix = insertChar(this.leftOuterAffix, 0, character);
				if (isNegative)
				{
					this.leftInnerAffix = insertChar(this.leftInnerAffix, 0, character);
				}
			}
			else
			{
				this.leftAltOuterAffix = insertChar(this.leftAltOuterAffix, 0, character);
				if (isNegative)
				{
					this.leftAltInnerAffix = insertChar(this.leftAltInnerAffix, 0, character);
				}
			}
		}
		else
		{
			this.leftAltOuterAffix = appendChar(this.leftAltOuterAffix, character);
			if (isNegative)
			{
				this.leftAltInnerAffix = appendChar(this.leftAltInnerAffix, character);
			}
		}
	}

	/**
	 * Mirrors appendLeftAffix: at the trailing-outside position the mark follows the symbol.
	 * Otherwise it goes to the front of the alternate right buffer, right after the number.
	 */
	private void appendRightAffix(NumericFieldProperties props, boolean isNegative, char character)
	{
		if (props.getCurrencyPositionType() == CurrencyPosition.TRAILING_OUTSIDE)
		{
			if (props.getCurrencySymbolType() == CurrencySymbolType.FIXED)
			{
				this.rightOuterAffix = appendChar(this.rightOuterAffix, character);
				if (isNegative)
				{
					this.rightInnerAffix = appendChar(this.rightInnerAffix, character);
				}
			}
			else
			{
				this.rightAltOuterAffix = appendChar(this.rightAltOuterAffix, character);
				if (isNegative)
				{
					this.rightAltInnerAffix = appendChar(this.rightAltInnerAffix, character);
				}
			}
		}
		else
		{
			this.rightAltOuterAffix = insertChar(this.rightAltOuterAffix, 0, character);
			if (isNegative)
			{
				this.rightAltInnerAffix = insertChar(this.rightAltInnerAffix, 0, character);
			}
		}
	}

	/**
	 * Symbol type 2 goes to the alternate buffers, type 1 to the fixed ones, and other types add
	 * no symbol. With dropInnerAffix only the outer buffer gets the symbol, so getAffixedText
	 * leaves it out while getAlignedText keeps its width. This must run before applySign for the
	 * sign placement described there.
	 */
	private void appendAffixes(NumericFieldProperties properties, boolean dropInnerAffix)
	{
		boolean appendToLeft = (properties.getCurrencyPositionType() == CurrencyPosition.LEADING_OUTSIDE ||
				properties.getCurrencyPositionType() == CurrencyPosition.LEADING_INSIDE);
		switch (properties.getCurrencySymbolType().value())
		{
			case 2:
				if (appendToLeft)
				{
					this.leftAltOuterAffix = appendString(this.leftAltOuterAffix, properties.getCurrencySymbol());
					if (!dropInnerAffix)
					{
						this.leftAltInnerAffix = appendString(this.leftAltInnerAffix, properties.getCurrencySymbol());
					}
					return;
				}
				this.rightAltOuterAffix = appendString(this.rightAltOuterAffix, properties.getCurrencySymbol());
				if (!dropInnerAffix)
				{
					this.rightAltInnerAffix = appendString(this.rightAltInnerAffix, properties.getCurrencySymbol());
				}
				return;
			case 1:
				if (appendToLeft)
				{
					this.leftOuterAffix = appendString(this.leftOuterAffix, properties.getCurrencySymbol());
					if (!dropInnerAffix)
					{
						this.leftInnerAffix = appendString(this.leftInnerAffix, properties.getCurrencySymbol());
					}
					return;
				}
				this.rightOuterAffix = appendString(this.rightOuterAffix, properties.getCurrencySymbol());
				if (!dropInnerAffix)
				{
					this.rightInnerAffix = appendString(this.rightInnerAffix, properties.getCurrencySymbol());
				}
				return;
		}
	}

	/**
	 * for each remaining group of digits, append the thousands symb and the separator
	 */
	private void applyGrouping(NumericFieldProperties props)
	{
		// Works on unsigned digit text with '.' as the decimal point. When no thousands separator
		// is used and the decimal symbol is already ".", the text is final.
		String thousandsSep = props.getThousandSymbol();
		String decimalSep = props.getDecimalSymbol();
		/* It is possible that the thousandsSep is empty and thus not affect the
		   length of this.text */
		if ((thousandsSep.length() == 0 || !props.isUseThousandsSeparators()) && decimalSep.equals("."))
			return;
		int decimalIndex = this.text.indexOf('.');
		boolean hasDecimal = true;
		if (decimalIndex == -1)
		{
			// no decimal point: the whole text is the integral part
			hasDecimal = false;
			decimalIndex = this.text.length();
		}
		// If the thousands separator is empty, or if
		// properties set showGroupSeparators to FALSE,
		// or if the text is not long enough, then just replace the
		// decimal separator and return
		if (decimalIndex <= 3 || !props.isUseThousandsSeparators() || thousandsSep.length() == 0)
		{
			if (hasDecimal && !decimalSep.equals("."))
				this.text = this.text.substring(0, decimalIndex) + decimalSep + this.text.substring(decimalIndex + 1);
			return;
		}

		// Number of digit groups in the integral part
		int nGroups = (decimalIndex - 1) / 3 + 1;
		CrystalAssert.check(nGroups > 1, "Failed Assert: nGroups > 1");

		// Calculate how big the new string needs to be
		// to accomodate the thousands separators
		int thousandsSepLen = thousandsSep.length();
		char finalBuffer[] =
		new char[this.text.length() + (hasDecimal ? decimalSep.length()
				- 1 : 0) + (nGroups - 1) * thousandsSepLen];

		// Copy the first group over
		int i = 0, n = 0;
		int incr = (decimalIndex - 1) % 3 + 1;
		// Handles copying over strings and the thousands separators
		for (; nGroups > 1; --nGroups)
		{
			// Each pass copies one group and a separator; the first group may be shorter, and
			// after it every group is 3 digits. The last group is copied after the loop, with no
			// separator after it.
			this.text.getChars(i, i + incr, finalBuffer, n);
			n += incr;
			i += incr;
			thousandsSep.getChars(0, thousandsSepLen, finalBuffer, n);
			n += thousandsSepLen;
			incr = 3;
		}

		if (hasDecimal)
		{
			// insert the number before the decimal
			this.text.getChars(i, decimalIndex, finalBuffer, n);
			// advance positions and copy the rest of the number
			n = n + (decimalIndex - i);
			// Moves past the '.' in the source so it is replaced by the decimal symbol, which may
			// be longer than one char.
			i = i + (decimalIndex - i + 1);

			// insert redecimalSeperator
			decimalSep.getChars(0, decimalSep.length(), finalBuffer, n);
			n += decimalSep.length();
			// copy the digits after the decimal separator
			this.text.getChars(i, this.text.length(),
					finalBuffer, n);
		}
		else
		{
			this.text.getChars(i, this.text.length(), finalBuffer, n);
		}

		// reset text
		this.text = new String(finalBuffer);
	}

	private void appendDecimalPoint(NumericFieldProperties props)
	{
		// Append a decimal point followed by one zero per decimal place
		StringBuffer buf = new StringBuffer(this.text);
		buf.append('.');

		for (int n = props.getNDecimalPlaces(); n > 0; n--)
		{
			buf.append('0');
		}

		this.text = buf.toString();
	}

	/**
	 * Rounds the already scaled number according to the rounding type.
	 */
	private double scaleNumber(double numberToFormat, RoundingType roundingType)
	{

		// The check always passes; numberToFormat is expected already multiplied by scale.
		CrystalAssert.check(true, "Failed Assert; NumberScalingFactor == 100");
		// Rounding works on the magnitude and the sign is put back after, so halves round away
		// from zero on both sides, e.g. -2.5 becomes -3.
		boolean isSignPositive = (numberToFormat >= 0);
		numberToFormat = isSignPositive ? numberToFormat : -numberToFormat;

		int type = roundingType.value();
		switch (type)
		{
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			{
				double pow = 1.0;
				switch (type)
				{
					case 1:
						pow = 1E08;
						break;
					case 2:
						pow = 1E07;
						break;
					case 3:
						pow = 1E06;
						break;
					case 4:
						pow = 100000.0;
						break;
					case 5:
						pow = 10000.0;
						break;
					case 6:
						pow = 1000.0;
						break;
					case 7:
						pow = 100.0;
						break;
					case 8:
						pow = 10.0;
						break;
					default:
						break;
				}
				// Keeps the integral part and rounds the fraction to 1/pow. The extra 1e-10 above
				// one half makes halves stored just below .5 round up. Example: type 7 on 314.159
				// gives 15.9 + 0.5 = 16.4, floored 16, so 314.16 (3.1416).
				numberToFormat = Math.floor(numberToFormat) + (Math.floor(((numberToFormat % 1) * pow) + .5000000001)
						/ pow);
				break;
			}

			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			{
				double pow = 1.0;
				switch (type)
				{
					case 9:
						pow = 1.0;
						break;
					case 10:
						pow = 10.0;
						break;
					case 11:
						pow = 100.0;
						break;
					case 12:
						pow = 1000.0;
						break;
					case 13:
						pow = 10000.0;
						break;
					case 14:
						pow = 100000.0;
						break;
					case 15:
						pow = 1E06;
						break;
					case 16:
						pow = 1E07;
						break;
					case 17:
						pow = 1E08;
						break;
					default:
						break;
				}
				// Rounds the whole value to a multiple of pow in hundredths: type 9 to hundredths,
				// type 11 to units, type 12 to tens of the real value.
				numberToFormat = Math.floor((numberToFormat / pow) + .5000000001) * pow;
				break;
			}

			// Type 0 and any unknown type leave the value unrounded.
			default:
				break;
		}
		return (isSignPositive ? numberToFormat : -numberToFormat);
	}

	/**
	 * A helper function that will pad out a string with padChar <b>numChars</b> times. This
	 * function is not smart and doesn't try to do a StringBuffer.ensureCapacity().
	 */
	private static String padString(String base, char padChar, int numChars)
	{
		// If no chars to pad, return base alone
		String resultString;
		// A count of zero or less returns base unchanged; otherwise exactly numChars copies of
		// padChar are appended.
		if (numChars <= 0)
		{
			resultString = base;
		}
		else if (numChars == 1)
		{
			// If one char to pad, do a simple string concat operation
			resultString = base + padChar;
		}
		else
		{
			// For more than one char, String buffer will give better performance
			StringBuffer result = new StringBuffer(base);
			while (numChars-- > 0)
			{
				result.append(padChar);
			}
			resultString = result.toString();
		}
		return resultString;
	}

	/**
	 * A simple method for appending a single char to a stringBuffer. If
	 * targBuf is NULL, will create a new StringBuffer first
	 */
	private static StringBuffer appendChar(StringBuffer targBuf, char c)
	{
		// The caller must store the returned buffer, since a new one is made when targBuf is null.
		if (targBuf == null)
		{
			targBuf = new StringBuffer();
		}
		return targBuf.append(c);
	}

	/**
	 * appends the given string to the given StringBuffer.  Will instantiate
	 * targBuf if it is null.  Returns non-null buffer
	 *
	 * @param targBuf -- can be null
	 */
	private static StringBuffer appendString(StringBuffer targBuf, String s)
	{
		// A null buffer is replaced by a new one starting with s.
		if (targBuf == null)
		{
			targBuf = new StringBuffer(s);
		}
		else
		{
			targBuf.append(s);
		}
		return targBuf;
	}

	/**
	 * inserts the given char into the given StringBuffer.  Will instantiate
	 * targBuf if it is null.
	 * @param targBuf -- can be null
	 */
	private static StringBuffer insertChar(StringBuffer targBuf, int index, char c)
	{
		// As with appendChar, the result must be kept because a null buffer is replaced.
		if (targBuf == null)
		{
			targBuf = new StringBuffer();
		}
		return targBuf.insert(index, c);
	}

	/**
	 * Creates a group name string for the given value if the given
	 * group's options
	 */
	public static StringValue formatGroupName(Value formulaResult,
											  Value fieldValue,
											  Value conditionFieldValue,
											  GroupOptions groupOptions,
											  boolean isOrdered,
											  boolean nullEvaluation,
											  FormatInfo formatInfo,
											  Locale locale)
	{

		// A null evaluation ignores every other argument and uses the null-display text.
		if (nullEvaluation)
		{
			return StringValue.fromString(groupOptions.getNullDisplay().text);
		}

		// First initialize the group name to the default group name
		String groupName = "";
		// get the group condition
		int conditionType = 2;
		// The condition code comes from a numeric formula result and defaults to 2. Code 0 uses
		// the default group name, 1 an empty name, 2 a name from a field, and any other code a
		// template section.
		if (formulaResult != null && formulaResult instanceof NumberValue)
		{
			conditionType = ((NumberValue) formulaResult).getInt();
		}
		switch (conditionType)
		{
			case 0:
				groupName = groupOptions.getDefaultGroupName();
				break;
			case 1:
				break;
			case 2:
				// see if the group naming field is not null AND we have a condition value evaluated
				if (groupOptions.getGroupNameField() != null &&
						conditionFieldValue != null)
				{
					// Now use a particular field value as a group name.
					CrystalAssert.check(groupOptions.getGroupNameFormat() != GroupNameFormat.USE_CONDITION_FIELD,
							"Failed Assert: options.getGroupNameFormat() != GroupNameFormat.useConditionField");
					// A name field value that is not a string only trips the assertion and leaves
					// the name empty.
					if (conditionFieldValue instanceof StringValue)
					{
						groupName = ((StringValue) conditionFieldValue).getString();
					}
					else
					{
						CrystalAssert.check(false, "Group name formula's value should be a string");
					}
					break;
				}
				// otherwise the group is named by the formatted field value
				if (fieldValue == null)
					return null;
				ValueType type = groupOptions.getGroupField().getValueType();
				if (type == ValueType.STRING)
				{
					groupName = ((StringValue) fieldValue).getString();
				}
				else
				{
					ValueFormatter valueFormatter = new ValueFormatter();
					if (type == ValueType.DATE || type == ValueType.TIME ||
							type == ValueType.DATE_TIME)
					{
						// The assertion may not stop execution, so a default format info is built
						// from the locale and type before continuing.
						if (formatInfo == null)
						{
							CrystalAssert.check(false, "formatInfo == null");
							formatInfo = FormatInfoFactory.create(locale, type, new FormatInfo());
						}
						// convertForGroup changes the format info passed in, hiding parts the
						// period makes meaningless. The value moves to its period's last instant
						// when rounding is enabled and to its first otherwise, and the formatted
						// text shows that bound.
						Value rounded = convertForGroup(fieldValue, type, groupOptions, formatInfo,
								groupOptions.isRoundingEnabled());
						valueFormatter = ValueFormatter.forValue(((rounded != null) ? rounded : fieldValue), type,
								formatInfo, locale, false);
					}
					else
					{
						if (formatInfo == null)
						{
							CrystalAssert.check(false, "formatInfo == null");
							formatInfo = FormatInfoFactory.create(locale, type, new FormatInfo());
						}
						valueFormatter = ValueFormatter.forValue(fieldValue, type, formatInfo, locale, false);
					}
					// A failed formatter gives an empty name; outer affixes are not part of the
					// name.
					groupName = (valueFormatter != null) ? valueFormatter.getAffixedText() : "";
				}
				break;
			default:
				GroupOptions.Template template = groupOptions.getTemplate();
				if (template != null)
				{
					// Codes other than 0..2 pick a section by code + section count + 1; e.g. code
					// -3 with 5 sections picks section 3.
					groupName = template.getSection(conditionType + template.getSectionCount() + 1).getText();
				}
				break;
		}

		return StringValue.fromString(groupName);
	}

	private static Value convertForGroup(Value fieldValue, ValueType type, GroupOptions groupOptions, FormatInfo formatInfo, boolean forStart)
	{
		// Turns off the full-range setting on the caller's format info before rounding.
		formatInfo.setFullRange(false);
		if (type == ValueType.DATE)
		{
			return roundDatePeriod((DateValue) fieldValue, groupOptions.getPeriod(), formatInfo, forStart);
		}
		if (type == ValueType.TIME)
		{
			return roundTimePeriod((TimeValue) fieldValue, groupOptions.getPeriod(), formatInfo, forStart);
		}
		if (type == ValueType.DATE_TIME)
		{
			DateValue date = null;
			TimeValue time = null;
			// Date-time periods 0 to 7 round only the date part and switch the display to date
			// only; the time becomes TimeValue.max for the upper bound or TimeValue.min for the
			// lower. Periods 8 to 11 round the time and keep the date.
			switch (groupOptions.getPeriod())
			{
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
					// round just the date part of the value
					date = roundDatePeriod(((DateTimeValue) fieldValue).getDateValue(), GroupPeriod.toDatePeriod(groupOptions.getPeriod()), formatInfo, forStart);				
					formatInfo.getDateTimeProperties().setOrder(DateTimeOrder.DATE_ONLY);
					if (forStart)
					{
						return DateTimeValue.fromDateAndTimeValues(date, TimeValue.max);
			   	    }
					return DateTimeValue.fromDateAndTimeValues(date, TimeValue.min);
				case 8:
				case 9:
				case 10:
				case 11:
					// round just the time part of the value
					time = roundTimePeriod(((DateTimeValue) fieldValue).getTimeValue(), GroupPeriod.toTimePeriod(groupOptions.getPeriod()), formatInfo, forStart);
					return DateTimeValue.fromDateAndTimeValues(((DateTimeValue) fieldValue).getDateValue(), time);
				default:
					throw new IllegalArgumentException();
			}
		}
		throw new IllegalArgumentException();
	}

	private static DateValue roundDatePeriod(DateValue value, int period, FormatInfo formatInfo, boolean forStart)
	{
		DateFieldProperties dateProps = formatInfo.getDateProperties();
		// hide the date parts that the period makes meaningless
		switch(period)
		{
			case 0:
			case 1:
			case 2:
			case 3:
				break;
			case 4:
			case 5:
			case 6:
				dateProps.setDayStyle(DayStyle.NONE);
				dateProps.setWeekdayStyle(WeekdayStyle.NONE);
				break;
			case 7:
				dateProps.setDayStyle(DayStyle.NONE);
				dateProps.setWeekdayStyle(WeekdayStyle.NONE);
				dateProps.setMonthStyle(MonthStyle.NONE);
				break;
			default:
				throw new IllegalArgumentException();
		}

		if (forStart)
		{
			return ceilDatePeriod(value, period);
		}
			return floorDatePeriod(value, period);
	}

	private static TimeValue roundTimePeriod(TimeValue value, int period, FormatInfo formatInfo, boolean forStart)
	{
		// From the floor and ceiling code: 0 is a whole second, 1 a minute, 2 an hour and 3 half a
		// day; periods 1 to 3 stop showing seconds.
		switch(period)
		{
			case 0:
				break;
			case 1:
			case 2:
			case 3:
				TimeFieldProperties timeProps = formatInfo.getTimeProperties();
				// hide seconds
				timeProps.setSecondType(SecondType.NONE);
				break;
			default:
				throw new IllegalArgumentException();
		}

		if (forStart)
		{
			return ceilTimePeriod(value, period);
		}
		return floorTimePeriod(value, period);
	}

	private static DateValue floorDatePeriod(DateValue value, int period)
	{
		switch(period)
		{
			case 0:
				return value;
			case 1:
				// The week starts where DateUtil.getDayOfWeek gives 1: a day numbered 4 moves back
				// 3 days. The two-week period does the same with its 14-day index.
				return value.addNumberToDate((-1*(DateUtil.getDayOfWeek(value) - 1)));
			case 2:
				return value.addNumberToDate((-1*(DateUtil.getDayOfTwoWeeks(value) - 1)));
			case 3:
				// Days 1 to 15 start at the 1st; later days start at the 16th.
				if (value.getDay() <= 15)
				{
					return DateValue.fromYMD(value.getYear(), value.getMonth(), 1);
				}
					return DateValue.fromYMD(value.getYear(), value.getMonth(), 16);				
			case 4:
			return DateValue.fromYMD(value.getYear(), value.getMonth(), 1);
			case 5:
			{
				int month = value.getMonth();
				if (month <= 3)
				{
					return DateValue.fromYMD(value.getYear(), 1, 1);
				}
				else if (month <= 6)
				{
					return DateValue.fromYMD(value.getYear(), 4, 1);
				}
				else if (month <= 9)
				{
					return DateValue.fromYMD(value.getYear(), 7, 1);
				}
					return DateValue.fromYMD(value.getYear(), 10, 1);
			}
			case 6:
				if (value.getMonth() <= 6)
				{
					return DateValue.fromYMD(value.getYear(), 1, 1);
				}
					return DateValue.fromYMD(value.getYear(), 7, 1);				
			case 7:
				return DateValue.fromYMD(value.getYear(), 1, 1);
			default:
				throw new IllegalArgumentException();
		}
	}

	private static DateValue ceilDatePeriod(DateValue value, int period)
	{
		switch(period)
		{
			case 0:
				return value; 
			case 1:
				// The period end is its start plus 6 days for a week, or 13 for two weeks.
				return value.addNumberToDate((-1*(DateUtil.getDayOfWeek(value) - 1)) + 6);
			case 2:
				return value.addNumberToDate((-1*(DateUtil.getDayOfTwoWeeks(value) - 1)) + 13);
			case 3:
				if (value.getDay() <= 15)
				{
					return DateValue.fromYMD(value.getYear(), value.getMonth(), 15);
				}
				else if (value.getMonth() < 12)
				{
					// Month ends come from the first of the next month minus one day, so month
					// length and leap years need no table; December uses January 1 of the next
					// year.
					return DateValue.fromYMD(value.getYear(), value.getMonth() + 1, 1).addNumberToDate(-1);
				}
				else
				{
					return DateValue.fromYMD(value.getYear() + 1, 1, 1).addNumberToDate(-1);
				}			
			case 4:
				if (value.getMonth() < 12)
				{
					return DateValue.fromYMD(value.getYear(), value.getMonth() + 1, 1).addNumberToDate(-1);
				}
				return DateValue.fromYMD(value.getYear() + 1, 1, 1).addNumberToDate(-1);
			case 5:
			{
				int month = value.getMonth();
				if (month <= 3)
				{
					// Quarter and half-year ends are fixed month/day pairs, since those months
					// always have these lengths.
					return DateValue.fromYMD(value.getYear(), 3, 31);
				}
				else if (month <= 6)
				{
					return DateValue.fromYMD(value.getYear(), 6, 30);
				}
				else if (month <= 9)
				{
					return DateValue.fromYMD(value.getYear(), 9, 30);
				}
				else
				{
					return DateValue.fromYMD(value.getYear(), 12, 31);
				}
			}
			case 6:
				if (value.getMonth() <= 6)
				{
					return DateValue.fromYMD(value.getYear(), 6, 30);
				}
				else
				{
					return DateValue.fromYMD(value.getYear(), 12, 31);
				}
			case 7:
				return DateValue.fromYMD(value.getYear(), 12, 31);
			default:
				throw new IllegalArgumentException();
		}
	}

	private static TimeValue floorTimePeriod(TimeValue value, int period)
	{
		switch(period)
		{
			case 0:
				// Drops fractional seconds; the hour, minute and half-day periods zero the smaller
				// fields.
				return TimeValue.fromHMS(value.getHours(), value.getMinutes(), value.getWholeSeconds());
			case 1:			
				return TimeValue.fromHMS(value.getHours(), value.getMinutes(), 0.0);
			case 2:			
				return TimeValue.fromHMS(value.getHours(), 0, 0.0);
			case 3:
				if (value.getHours() < 12)
				{
					return TimeValue.fromHMS(0, 0, 0.0);
				}
				else
				{
					return TimeValue.fromHMS(12, 0, 0.0);
				}
			default:
				throw new IllegalArgumentException();
		}
	}

	private static TimeValue ceilTimePeriod(TimeValue value, int period)
	{
		switch(period)
		{
			case 0:			
				// Period ends fill the smaller fields with their largest values and 999,999,999
				// nanoseconds; the afternoon half-day ends at TimeValue.max.
				return TimeValue.fromHMSN(value.getHours(), value.getMinutes(), value.getWholeSeconds(), 999999999L);
			case 1:			
				return TimeValue.fromHMSN(value.getHours(), value.getMinutes(), 59, 999999999L);
			case 2:			
				return TimeValue.fromHMSN(value.getHours(), 59, 59, 999999999L);
			case 3:
				if (value.getHours() < 12)
				{
					return TimeValue.fromHMSN(11, 59, 59, 999999999L);
				}
				else
				{
					return TimeValue.max;
				}
			default:
				throw new IllegalArgumentException();
		}
	}

	static String toFormulaText(ValueType valueType, Value result, FormulaTextStyle outputOptions)
	{
		// Null results and type codes that isFormattableType rejects give "".
		if (result == null)
			return "";

		if (!isFormattableType(valueType))
		{
			return "";
		}

		String formulaText = "";
		switch (valueType.getTypeCode())
		{
			/*Numeric*/
			case 0:
			// All eight numeric codes use toNumericFormulaText, which formats with fixed literal
			// settings instead of the report's format.
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				formulaText = toNumericFormulaText(valueType,
						(NumericValue) result, outputOptions);
				break;
				/*all the date-related stuff*/
			case 9:
				formulaText = toDateLiteral((DateValue) result, outputOptions);
				break;
			case 10:
				formulaText = toTimeLiteral((TimeValue) result, outputOptions);
				break;
			case 15:
				formulaText = toDateTimeLiteral((DateTimeValue) result, outputOptions);
				break;
				/*string/text */
			case 11:
			case 13:
				formulaText = ((StringValue) result).getString();
				break;
			case 8:
				// Booleans are written as the literals True and False, whatever the output style.
				formulaText = (((BooleanValue)result).getBoolean()) ? "True" : "False";
		}

		return formulaText;
	}

	private static String toNumericFormulaText(ValueType valueType, NumericValue value, FormulaTextStyle outputOptions)
	{

		// numbers are written as plain literals: no thousands separators, '.' as decimal symbol
		FormatInfo formatInfo = new FormatInfo();
		// Both property sets are given a leading minus, no reverse sign, no thousands separator
		// and '.' as decimal symbol, so the output can be read back as a literal. Currency adds a
		// "$" inside and leading, and keeps it in the inner affix because one-symbol-per-page is
		// off. Decimal places and rounding keep FormatInfo's defaults.
		NumericFieldProperties properties = formatInfo.getNumericProperties();
		properties.setSuppressIfZero(false);
		properties.setNegativeType(NegativeType.LEADING_MINUS);
		properties.setUseReverseSign(false);
		properties.setUseThousandsSeparators(false);
		properties.setDecimalSymbol(".");
		NumericFieldProperties properties2 = formatInfo.getCurrencyProperties();
		properties2.setSuppressIfZero(false);
		properties2.setNegativeType(NegativeType.LEADING_MINUS);
		properties2.setUseReverseSign(false);
		properties2.setUseThousandsSeparators(false);
		properties2.setDecimalSymbol(".");
		properties2.setCurrencySymbol("$");
		properties2.setUseOneCurrencySymbolPerPage(false);
		properties2.setCurrencyPositionType(CurrencyPosition.LEADING_INSIDE);
		ValueFormatter toUse = new ValueFormatter();
		switch (valueType.getTypeCode())
		{
			case 0:
			case 2:
			case 4:
				NumberValue wrnumberValue = (NumberValue)value;
				toUse.applyLongNumber(wrnumberValue.getLong(), true, true, formatInfo);
				break;
			case 1:
			case 3:
			case 5:
				NumberValue unsignedValue = (NumberValue)value;
				toUse.applyLongNumber(unsignedValue.getLong(), false, true, formatInfo);
				break;
			case 6:
				NumberValue number = (NumberValue)value;
				toUse.applyDoubleValue(number.getDouble(), true, formatInfo);
				break;
			case 7:
				CurrencyValue wrcurrencyValue = (CurrencyValue)value;
				toUse.applyDoubleWithFormat(wrcurrencyValue.getDouble(), true, formatInfo);
				break;
			default:
				CrystalAssert.check(false, "Unexpected ValueType");
				return "";
		}
		String formattedxtValue = toUse.getAffixedText();
		// Style value 2 on a currency value removes the first character and wraps the rest, e.g.
		// "$12.50" becomes "CCur (12.50)".
		if (valueType.getTypeCode() == 7 && outputOptions.value() == 2)
		{
			// drop the leading currency symbol and wrap the number in CCur
			formattedxtValue = "CCur (" + formattedxtValue.substring(1) + ")";
		}
		return formattedxtValue;
	}

	private static String toDateTimeLiteral(DateTimeValue value, FormulaTextStyle outputOptions)
	{
		// choose the function name for the formula style
		String prefixCharacter = "";
		// Style 0 uses DateTime and styles 1 and 2 use CDateTime. Any other style leaves the
		// function name out but still writes the closing parenthesis.
		switch (outputOptions.value())
		{
			case 0:
				prefixCharacter = "DateTime (";
				break;
			case 1:
			case 2:
				prefixCharacter = "CDateTime (";
				break;
			default:
				break;
		}
		String literalString;
		DateValue date = value.getDateValue();
		// Day number -1 marks a null date and is written as zeros.
		if (date.equals(DateValue.fromCRDate(-1))) //null date
		{
			literalString = prefixCharacter + "0, 0, 0, ";
		}
		else
		{
			int year = date.getYear();
			int month = date.getMonth();
			int day = date.getDay();

			String dateLiteral = year + ", " + month + ", " + day + ", ";
			literalString = prefixCharacter + dateLiteral;
		}
		TimeValue time = value.getTimeValue();
		if (time.equals(TimeValue.fromCRTime(-1))) //null time
		{
			literalString = literalString + "0, 0, 0)";
		}
		else
		{
			int hour = time.getHours();
			int min = time.getMinutes();
			double seconds = time.getSeconds();
			// Seconds come from a double, so whole seconds print with ".0", e.g. 30 seconds gives
			// "30.0".
			String timeLiteral = hour + ", " + min + ", " + seconds + ")";
			literalString = literalString + timeLiteral;
		}
		return literalString;
	}

	private static String toTimeLiteral(TimeValue value, FormulaTextStyle outputOptions)
	{
		String literalString = null;
		// Time number -1 marks a null time and is written as Time (0, 0, 0).
		if (value.equals(TimeValue.fromCRTime(-1))) //null time
		{
			literalString = "Time (0, 0, 0)";
		}
		else
		{
			int hour = value.getHours();
			int min = value.getMinutes();
			double seconds = value.getSeconds();
			literalString = "Time (" + hour + ", " + min + ", " + seconds + ")";
		}
		// these styles use the converting function
		if (outputOptions == FormulaTextStyle.CONVERT_DATES || outputOptions == FormulaTextStyle.CONVERT_ALL)
			literalString = "C" + literalString;
		return literalString;
	}

	private static String toDateLiteral(DateValue value, FormulaTextStyle outputOptions)
	{
		String literalString = null;
		// Day number -1 marks a null date and is written as Date (0, 0, 0); the converting styles
		// add 'C', giving CDate.
		if (value.equals(DateValue.fromCRDate(-1))) //null date
			literalString = "Date (0, 0, 0)";
		else
		{
			int year = value.getYear();
			int month = value.getMonth();
			int day = value.getDay();
			literalString = "Date (" + year + ", " + month + ", " + day + ")";
		}
		// these styles use the converting function
		if (outputOptions == FormulaTextStyle.CONVERT_DATES || outputOptions == FormulaTextStyle.CONVERT_ALL)
			literalString = "C" + literalString;
		return literalString;
	}

	private static boolean isFormattableType(ValueType valueType)
	{
		// Accepts exactly the type codes that applyFormat and toFormulaText handle; 12, 14 and
		// codes above 15 are refused.
		switch (valueType.getTypeCode())
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 13:
			case 15:
				return true;
			default:
				return false;
		}
	}

}
