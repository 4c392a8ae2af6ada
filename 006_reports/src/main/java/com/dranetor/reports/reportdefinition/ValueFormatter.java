/*
 * Turns one report value into display text, keeping sign marks and currency symbols in separate
 * buffers so callers can build the full text, a space-padded column text, or only the negative
 * form. A formatter comes from create, which takes the first element of an array, gives null for
 * ranges, nulls and empty arrays, and runs formatValue once. Numbers and currency pass through
 * formatNumberWith or formatInteger, while dates and times are printed by ICU patterns built from
 * the format properties. Each thread keeps its own FormatCache of formats that are reconfigured in
 * place. Static helpers also name report groups, moving dates and times to the start or end of a
 * period, and build formula literal text.
 */
package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.GroupOptions2;

import com.dranetor.reports.common.CrystalResources;
import com.dranetor.reports.common.DateUtilities;
import com.dranetor.reports.common.NumberUtilities;
import com.dranetor.reports.reportdefinition.ReportException;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.enums.AmPmPosition;
import com.dranetor.reports.common.enums.BracketType;
import com.dranetor.reports.common.enums.CalendarType;
import com.dranetor.reports.common.enums.CurrencyPosition;
import com.dranetor.reports.common.enums.CurrencySymbolFormat;
import com.dranetor.reports.common.enums.DateTimeOrder;
import com.dranetor.reports.common.enums.DayFormat;
import com.dranetor.reports.common.format.EraFormat;
import com.dranetor.reports.common.enums.GroupPeriod;
import com.dranetor.reports.common.format.HourFormat;
import com.dranetor.reports.common.enums.HourType;
import com.dranetor.reports.common.enums.LiteralStyle;
import com.dranetor.reports.common.format.MinuteFormat;
import com.dranetor.reports.common.enums.MonthFormat;
import com.dranetor.reports.common.enums.NegativeFormat;
import com.dranetor.reports.common.NumberRounding;
import com.dranetor.reports.common.format.SecondFormat;
import com.dranetor.reports.common.enums.WeekdayFormat;
import com.dranetor.reports.common.enums.WeekdayPosition;
import com.dranetor.reports.common.format.YearFormat;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.ibm.icu.text.DateFormat;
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

public final class ValueFormatter
{
    /**
     * Indexed by BracketType.value(): column 0 holds the opening text and column 1 the closing
     * text. Row 0 adds nothing, so a weekday with that bracket type is written bare.
     */
    private static final String[][] bracketPairs = {
        {     "",     ""},
        {    "(",    ")"},
        {"\uff08", "\uff09"}, // FULLWIDTH LEFT/RIGHT PARENTHESIS
        {    "[",    "]"},
        {"\uff3b", "\uff3d"}  // FULLWIDTH LEFT/RIGHT SQUARE BRACKET

    };

    /**
     * Placed between an era field and the year so the two stay on one line; appendEra puts it on
     * whichever side of the era faces the date.
     */
    private static final char nbsp = '\u00A0'; // NO-BREAK SPACE

    /**
     * Day zero for formatDate: a date's CR date minus this one, times millisPerDay, is the
     * millisecond offset handed to the GMT calendar.
     */
    private static final DateValue epochDate = DateValue.fromYMD(1970, 1, 1);

	/**
	 * 86,400,000. Every day counts as exactly this long, which matches the GMT zone that all
	 * cached formats use.
	 */
	private static final long millisPerDay = 24*60*60*1000;

    // the *Sign buffers hold the text that is shown;
    // the other buffers only reserve space in buildPaddedString()
    private StringBuffer leftPrefix             = null;
    private StringBuffer leftPrefixSign         = null;
    private StringBuffer rightSuffix            = null;
    private StringBuffer rightSuffixSign        = null;
    /**
     * Left of the text, buildFullString writes the prefix buffer and then the negative buffer;
     * right of the text, the negative buffer and then the suffix buffer. Each buffer stays null
     * until something is written to it, and the build methods treat null as absent.
     */
    private StringBuffer leftNegative           = null;
    private StringBuffer leftNegativeSign       = null;
    private StringBuffer rightNegative          = null;
    private StringBuffer rightNegativeSign      = null;
    /**
     * Starts empty, so a value that writes nothing, such as a boolean with an unknown output type,
     * still yields "". The options display text can set it to null, and getFormattedTextLength
     * reports that as 0.
     */
    private String       formattedText          = "";

    // 100 is the scaling factor used by the formatting engine

    private static final double percentScale = 100.0;

    // If a value exceeds the limit of +/- maxMagnitude,
    // it needs to be represented in scientific notation.
    private static final double maxMagnitude = 1.0e17;
    /**
     * Written between mantissa and exponent in place of the DecimalFormat 'E', so 1.50E20 ends up
     * as 1.50e20.
     */
    private static final String exponentMarker = "e";

    /**
     * Gives each thread its own FormatCache. The cached formats are changed while in use (pattern,
     * fraction digits, calendar time), so one thread's changes must not reach another thread.
     */
    private static ThreadLocal formatCache = new ThreadLocal() {
      public Object initialValue()
      {
      	return new FormatCache();
      }
    };

    /**
     * Per-thread store of reusable formats. Date and time formats sit in two-level maps, keyed
     * first by Locale and then by the properties object, so each new combination is built once and
     * reused afterwards.
     */
    private static class FormatCache
    {
        private DecimalFormat digitCount;
        private HashMap       dateFormatsByLocale;
        private HashMap       timeFormatsByLocale;

        public FormatCache()
        {
            // Locale.CANADA yields '.' as the decimal separator and 'E' in exponent output.
            // formatNumberWith searches for both before putting in the report's own symbols.
            digitCount  = (DecimalFormat)NumberFormat.getInstance(Locale.CANADA);
            dateFormatsByLocale = new HashMap();
            timeFormatsByLocale = new HashMap();
	}


        /**
         * Returns the single per-thread DecimalFormat. Settings that a caller changes on it remain
         * for the next caller on the same thread, so each use sets the pattern, fraction digits
         * and grouping it needs.
         */
        public DecimalFormat getNumberFormat()
        {
        	// just a single shared format, so that we don't have the instantiation overhead
        	return digitCount;
        }

        /**
         * Finds or builds the format for this locale and properties pair. The properties object is
         * a HashMap key, so the lookup relies on its equals and hashCode, and the object should
         * not change while it is cached.
         */
        public SimpleDateFormat getDateFormat(DateFormatProperties props, Locale locale)
        {
        	HashMap dateFormatsBySettings = (HashMap)dateFormatsByLocale.get(locale);
        	if (dateFormatsBySettings == null)
        	{
        		dateFormatsBySettings = new HashMap();
        		dateFormatsByLocale.put(locale,dateFormatsBySettings);
        	}

        	SimpleDateFormat dateFormat = (SimpleDateFormat)dateFormatsBySettings.get(props);
        	if (dateFormat == null)
        	{
        		dateFormat = createDateFormat(props,locale);
        		dateFormatsBySettings.put(props,dateFormat);
        	}

        	return dateFormat;
        }

        /**
         * Same two-level lookup as getDateFormat, held in its own map so date and time properties
         * never share entries.
         */
        public SimpleDateFormat getTimeFormat(TimeFormatProperties props, Locale locale)
        {
        	HashMap timeFormatsBySettings = (HashMap)timeFormatsByLocale.get(locale);

        	if (timeFormatsBySettings == null)
        	{
        		timeFormatsBySettings = new HashMap();
        		timeFormatsByLocale.put(locale,timeFormatsBySettings);
        	}

        	SimpleDateFormat timeFormat = (SimpleDateFormat)timeFormatsBySettings.get(props);

        	if (timeFormat == null)
        	{
        		timeFormat = createTimeFormat(props,locale);
        		timeFormatsBySettings.put(props,timeFormat);
        	}

        	return timeFormat;
        }


        /**
         * The calendar is built first so that the format ICU returns is bound to that calendar
         * type's fields and symbols. Its default medium/full pattern is then replaced by the
         * pattern built from the properties.
         */
        private SimpleDateFormat createDateFormat(DateFormatProperties props, Locale locale)
        {
            Calendar calendar = createCalendar(props, locale);

            SimpleDateFormat dateFormat = (SimpleDateFormat) calendar.getDateTimeFormat(
                                            DateFormat.MEDIUM, DateFormat.FULL, locale);

            String formatString = buildDatePattern(props);

            dateFormat.applyPattern(formatString);

            return  dateFormat;
        }

        /**
         * Builds a plain SimpleDateFormat from the time pattern, swaps in the report's AM and PM
         * strings, and sets GMT so the milliseconds from formatTime print as clock time with no
         * zone shift.
         */
        private SimpleDateFormat createTimeFormat(TimeFormatProperties props, Locale locale)
        {
            String formatString = buildTimePattern(props);

            SimpleDateFormat timeFormat = new SimpleDateFormat(formatString, locale);

            DateFormatSymbols dateFormatSymbols = timeFormat.getDateFormatSymbols();

            // The array order is AM first, then PM, and the 'a' field of the pattern reads them in
            // that order.
            dateFormatSymbols.setAmPmStrings(new String[] {props.getAmString(), props.getPmString()});

            timeFormat.setDateFormatSymbols(dateFormatSymbols);

            timeFormat.setTimeZone(gmtZone);

            return timeFormat;
        }

    }
    
    // Creates the ValueFormatter
    public static ValueFormatter create(Value value,
                                        ValueType valueType,
                                        com.jalrolor.reports.reportdefinition.FieldProperties settings,
                                        Locale locale,
                                        boolean outputNeverRighAligned)
    {
        // Delegates with no report object options, so display text and formula overrides never
        // apply.
        return create(value, valueType, settings, null, locale, outputNeverRighAligned);
    }

    // Creates the ValueFormatter
    public static ValueFormatter create(Value value,
                                        ValueType valueType,
                                        com.jalrolor.reports.reportdefinition.FieldProperties settings,
                                        com.jalrolor.reports.reportdefinition.ReportObjectProperties options,
                                        Locale locale,
                                        boolean outputNeverRighAligned)
    {
    	// if passed an array, doesn't format it
    	// but instead formats the first element
        if (value instanceof ArrayValue)
        {
            ArrayValue arrayValue = (ArrayValue)value;
            // An empty array yields no formatter at all rather than empty text, so callers must
            // check for null.
            if (arrayValue.getLength() > 0 )
            {
                value = arrayValue.get(0);
            }
            else
            {
                return null;
            }
        }

        // range values can get passed in. If we can't convert to a single item, return null.
        if (value instanceof RangeValue)
        {
        	return null;
        }
        else if (null==value)
        {
        	return null;
        }

        // formatValue fills the buffers of this new instance. A ReportException is logged and
        // turned into a null result. Other exceptions, such as the IllegalArgumentException for an
        // unknown value type, pass through to the caller.
        ValueFormatter valueFormatter = new ValueFormatter();
        try
        {
            valueFormatter.formatValue(value, valueType, settings, options, locale,
                                       outputNeverRighAligned);
        }
        catch (ReportException crex)
        {
            ExceptionLog.log(crex);
            // Exception eats it.
            valueFormatter = null;
        }

        return valueFormatter;

    }

    /**
     * Each getter converts its buffer to text and returns "" for a buffer that was never created,
     * so callers never get null from these.
     */
    public String getLeftPrefixSign()
    {
        return (leftPrefixSign!=null)?(leftPrefixSign.toString()):"";
    }

    public String getLeftPrefix()
    {
        return (leftPrefix!=null)?(leftPrefix.toString()):"";
    }

    public String getLeftNegativeSign()
    {
        return (leftNegativeSign!=null)?(leftNegativeSign.toString()):"";
    }

    public String getLeftNegative()
    {
        return (leftNegative!=null)?(leftNegative.toString()):"";
    }

    public String getFormattedText()
    {
        return formattedText;
    }

    public String getRightNegativeSign()
    {
        return (rightNegativeSign!=null)?(rightNegativeSign.toString()):"";
    }

    public String getRightNegative()
    {
        return (rightNegative!=null)?(rightNegative.toString()):"";
    }

    public String getRightSuffixSign()
    {
        return (rightSuffixSign!=null)?(rightSuffixSign.toString()):"";
    }

    public String getRightSuffix()
    {
        return (rightSuffix!=null)?(rightSuffix.toString()):"";
    }

    /**
     * Joins, left to right, the visible prefix symbol, the visible left negative part, the text,
     * the visible right negative part and the visible suffix symbol, ignoring reserve-only
     * buffers. With no visible parts it returns the text itself unchanged.
     */
    public String buildFullString()
    {
        String fullString;

        if (   leftPrefixSign   != null
            || rightSuffixSign  != null
            || leftNegativeSign != null
            || rightNegativeSign!= null)
        {
            StringBuffer buf = new StringBuffer();
            if (leftPrefixSign != null)
            {
                buf.append(leftPrefixSign);
            }
            if (leftNegativeSign != null)
            {
                buf.append(leftNegativeSign);
            }
            buf.append(formattedText);
            if (rightNegativeSign != null)
            {
                buf.append(rightNegativeSign);
            }
            if (rightSuffixSign != null)
            {
                buf.append(rightSuffixSign);
            }
            fullString = buf.toString();
        }
        else
        {
            fullString = formattedText;
        }

        return fullString;
    }

    /**
     * The length getters report 0 for an unused buffer, so each piece can be measured, for example
     * when aligning columns, without null checks.
     */
    public int getLeftPrefixSignLength()
    {
        if (null != leftPrefixSign)
        {
            return leftPrefixSign.length();
        }
        return 0;
    }

    public int getRightSuffixSignLength()
    {
        if (null != rightSuffixSign)
        {
            return rightSuffixSign.length();
        }
        return 0;
    }

    public int getLeftNegativeSignLength()
    {
        if (null != leftNegativeSign)
        {
            return leftNegativeSign.length();
        }
        return 0;
    }

    public int getRightNegativeSignLength()
    {
        if (null != rightNegativeSign)
        {
            return rightNegativeSign.length();
        }
        return 0;
    }

    public int getFormattedTextLength()
    {
        if (null == formattedText)
        {
            return 0;
        }
        return formattedText.length();
    }


    /**
     * Builds the column-aligned text: a visible buffer is written where it exists, and otherwise
     * its reserve buffer is replaced by the same number of spaces. Example: with a leading minus
     * on a positive value, leftNegative is "-" but leftNegativeSign is null, so 12.00 becomes "
     * 12.00", the same width as "-12.00".
     */
    public String buildPaddedString()
    {
        String paddedString;

        if (   leftPrefixSign   != null
            || rightSuffixSign  != null
            || leftNegativeSign != null
            || rightNegativeSign!= null
            || leftPrefix       != null
            || rightSuffix      != null
            || leftNegative     != null
            || rightNegative    != null
        )
        {
            StringBuffer buf = new StringBuffer();
            if (leftPrefixSign != null)
            {
                buf.append(leftPrefixSign);
            }
            else if (null != leftPrefix)
            {
                // include space for the sign
                for (int i=0;i<leftPrefix.length();++i)
                {
                    buf.append(" ");
                }
            }
            if (leftNegativeSign != null)
            {
                buf.append(leftNegativeSign);
            }
            else if (null != leftNegative)
            {
                // include space for the sign
                for (int i=0;i<leftNegative.length();++i)
                {
                    buf.append(" ");
                }
            }
            buf.append(formattedText);
            if (rightNegativeSign != null)
            {
                buf.append(rightNegativeSign);
            }
            else if (null != rightNegative)
            {
                // include space for the sign
                for (int i=0;i<rightNegative.length();++i)
                {
                    buf.append(" ");
                }
            }
            if (rightSuffixSign != null)
            {
                buf.append(rightSuffixSign);
            }
            else if (null != rightSuffix)
            {
                // include space for the sign
                for (int i=0;i<rightSuffix.length();++i)
                {
                    buf.append(" ");
                }
            }
            paddedString = buf.toString();
        }
        else
        {
            paddedString = formattedText;
        }

        return paddedString;
    }

    /**
     * Like buildFullString but uses only the visible negative parts, so currency symbols kept in
     * the prefix and suffix buffers are left out. The text is returned alone when no visible
     * negative part exists.
     */
    public String buildNegativeSignText()
    {
        String returnString;

        if (   leftNegativeSign  != null
            || rightNegativeSign != null)
        {
            StringBuffer buf = new StringBuffer();
            if (leftNegativeSign != null)
            {
                buf.append(leftNegativeSign);
            }
            buf.append(formattedText);
            if (rightNegativeSign != null)
            {
                buf.append(rightNegativeSign);
            }
            returnString = buf.toString();
        }
        else
        {
            returnString = formattedText;
        }

        return returnString;
    }

    /**
     * Joins the reserve negative buffers around the text. These hold the sign marks whether or not
     * the value is negative, so the result shows the negative look of the number even for a
     * positive one, e.g. "-12.00" for 12.00 under a leading minus.
     */
    public String buildNegativeText()
    {
        String returnString;

        if (   leftNegative  != null
            || rightNegative != null)
        {
            StringBuffer buf = new StringBuffer();
            if (leftNegative != null)
            {
                buf.append(leftNegative);
            }
            buf.append(formattedText);
            if (rightNegative != null)
            {
                buf.append(rightNegative);
            }
            returnString = buf.toString();
        }
        else
        {
            returnString = formattedText;
        }

        return returnString;
    }


    /**
     * Fills this formatter's text and buffers for one value. Report object options come first: a
     * formula with code or a non-empty display text makes that display text the result as it
     * stands, and nothing else runs. Otherwise the value type code picks the formatter, and the
     * value is cast to the matching class, so a value of the wrong class raises a
     * ClassCastException.
     */
    private void formatValue(Value value,
                             ValueType          valueType,
                             com.jalrolor.reports.reportdefinition.FieldProperties     settings,
                             com.jalrolor.reports.reportdefinition.ReportObjectProperties      options,
                             Locale             locale,
                             boolean            outputNeverRightAligned)
      throws ReportException
    {
        if (options != null)
        {
            String  recallQuick   = options.getDisplayText();
            com.jalrolor.reports.reportdefinition.FormatProperty formulaField = options.getFormulaField();

            if ((formulaField != null && !formulaField.getFormula().hasNoCode()) ||
                (recallQuick   != null && recallQuick.length() > 0))
            {
                // use the text supplied by the options
                formattedText = recallQuick;
                return;
            }
        }

        // Codes 0, 2 and 4 print as signed integers and 1, 3 and 5 as unsigned. Code 6 uses the
        // number settings and 7 the currency settings. Code 8 is boolean, 9 date, 10 time, 11 and
        // 13 string, and 15 date-time. Any other code, 12 and 14 included, throws.
        switch(valueType.value())
        {
            case 0:
            case 2:
            case 4:
                {
                    NumberValue numberValue = (NumberValue)value;
                    // getLong is used for every integer code; formatInteger later decides whether
                    // a negative long is read as unsigned.
                    long        dVal        = numberValue.getLong();
                    formatInteger(dVal, true, outputNeverRightAligned, settings);
                    break;
                }

            case 1:
            case 3:
            case 5:
                {
                    NumberValue numberValue = (NumberValue)value;
                    long        dVal        = numberValue.getLong();
                    formatInteger(dVal, false, outputNeverRightAligned, settings);
                    break;
                }

            case 6:
                {
                    NumberValue numberValue = (NumberValue)value;
                    formatNumber(numberValue.getDouble(), outputNeverRightAligned, settings);
                    break;
                }

            case 7:
            {
                CurrencyValue currencyValue = (CurrencyValue)value;
                formatCurrency(currencyValue.getDouble(), outputNeverRightAligned, settings);
                break;
            }

            case 11:
            case 13:
                formatString((StringValue)value, settings);
                break;

            case 8:
                formatBoolean(((BooleanValue)value).getBoolean(), settings, locale);
                break;

            case 9:
                formatDate((DateValue)value, settings, locale);
                break;

            case 10:
                formatTime((TimeValue)value, settings, locale);
                break;

            case 15:
                formatDateTime((DateTimeValue)value, settings, locale);
                break;

            default:
                throw new IllegalArgumentException("Invalid value type");
        }
    }

    private void formatString(StringValue value, com.jalrolor.reports.reportdefinition.FieldProperties settings)
    {
    	// the settings are not used for strings
        formattedText = value.getString();
    }

    private void formatBoolean(boolean value, com.jalrolor.reports.reportdefinition.FieldProperties settings, Locale locale)
    {
        CrystalResources resources = ReportDefinitionResources.getInstance(locale);

        // The output type picks a pair of resource keys looked up for the locale. An output type
        // outside 0 to 4 leaves formattedText at its starting empty string.
        switch (settings.getBooleanFormat().getOutputType().value())
        {
	        case 0:
	                formattedText = resources.loadString(value?"BooleanTrue":"BooleanFalse" );
	                break;
	        case 1:
	                formattedText = resources.loadString(value?"BooleanT":"BooleanF");
	                break;
	        case 2:
	                formattedText = resources.loadString(value?"BooleanYes":"BooleanNo");
	                break;
	        case 3:
	                formattedText = resources.loadString(value?"BooleanY":"BooleanN");
	                break;
	        case 4:
	                formattedText = resources.loadString(value?"Boolean1":"Boolean0");
	                break;
        }
    }

    private void formatDate(DateValue value, com.jalrolor.reports.reportdefinition.FieldProperties settings, Locale locale)
    {
        // A null date leaves formattedText as it was, which is "" for a new formatter.
        if (value == null)
        {
            return;
        }

        DateFormatProperties props = settings.getDateFormat();

        Assertions.check(props != null);

        // The cached format carries the calendar built for the calendar type, set to GMT. Setting
        // that calendar's time and formatting its getTime result keeps day arithmetic free of
        // local zone shifts.
        SimpleDateFormat dateFormat = ((FormatCache) formatCache.get()).getDateFormat(props, locale);

        Calendar calendar = dateFormat.getCalendar();

        // Whole days from epochDate times millisPerDay. For example, a date 2 days after epochDate
        // gives 172,800,000 ms, and earlier dates give negative offsets.
        long dateInMillis = (value.getCRDate() - epochDate.getCRDate()) * millisPerDay;
        calendar.setTimeInMillis(dateInMillis);

        formattedText = dateFormat.format(calendar.getTime());

    }

    /**
     * Wraps text in single quotes so that pattern letters inside separators or prefix text print
     * literally, and doubles any quote inside: it's becomes 'it''s'. Empty text adds nothing,
     * because an empty pair '' would itself print a quote mark.
     */
    private static void appendQuoted(StringBuffer buf, String str)
    {
        if (str.length() > 0)
        {
            buf.append('\'');
            for (int i=0; i<str.length(); i++)
            {
                if (str.charAt(i) == '\'')
                {
                    buf.append("''"); // replace quote with two quotes
                }
                else
                {
                    buf.append(str.charAt(i));
                }
            }
            buf.append('\'');
        }
    }

    /**
     * Builds the ICU date pattern in this order: optional leading weekday with brackets, its
     * separator and the prefix text; year, month and day in the date order; suffix text; then
     * optional trailing weekday. Example: month-first order with M, d, yyyy and "/" separators
     * gives M'/'d'/'yyyy. With the day hidden, month and year are joined by the first separator
     * only.
     */
    private static String buildDatePattern(DateFormatProperties props)
    {
        StringBuffer buf = new StringBuffer();

        if (   props.getWeekdayFormat() != WeekdayFormat.none
            && props.getWeekdayPosition() == WeekdayPosition.leading)
        {
            buf.append( getOpenBracket(props.getBracketType()) );
            buf.append( getWeekdayPattern(props.getWeekdayFormat()) );
            buf.append( getCloseBracket(props.getBracketType()) );

            appendQuoted( buf, props.getWeekdaySeparator() );
            appendQuoted( buf, props.getPrefixText() );
        }
        else
        {
            appendQuoted( buf, props.getPrefixText() );
        }


        boolean yearMissing  = (props.getYearFormat() == YearFormat.none);
        boolean monthMissing = (props.getMonthFormat() == MonthFormat.none);
        boolean dayMissing   = (props.getDayFormat() ==  DayFormat.none);

        boolean yearPresent  = ! yearMissing;
        boolean monthPresent = ! monthMissing;
        boolean dayPresent   = ! dayMissing;


        // Order 0 is year, month, day, with any era placed before the year. Orders 1 and 2 end
        // with the year, so the era follows it. A separator is only added when fields exist on
        // both sides of it.
        switch (props.getDateOrder().value())
        {
            case 0:
                appendEra(buf, props.getCalendarType(), props.getEraFormat(), true);
                buf.append( getYearPattern(props.getYearFormat()) );
                if (yearPresent && (monthPresent || dayPresent))
                {
                    appendQuoted( buf, props.getFirstSeparator() );
                }
                buf.append( getMonthPattern(props.getMonthFormat()) );
                if (monthPresent && dayPresent)
                {
                    appendQuoted( buf, props.getSecondSeparator() );
                }
                buf.append( getDayPattern(props.getDayFormat()) );
                break;

            case 1:
                buf.append( getDayPattern(props.getDayFormat()) );
                if (dayPresent && (monthPresent || yearPresent))
                {
                    appendQuoted( buf, props.getFirstSeparator() );
                }
                buf.append( getMonthPattern(props.getMonthFormat()) );
                if (monthPresent && yearPresent)
                {
                    appendQuoted( buf, props.getSecondSeparator() );
                }
                buf.append( getYearPattern(props.getYearFormat()) );
                appendEra(buf, props.getCalendarType(), props.getEraFormat(), false);
                break;

            case 2:
                buf.append( getMonthPattern(props.getMonthFormat()) );
                if (monthPresent && (dayPresent || yearPresent))
                {
                    appendQuoted( buf, props.getFirstSeparator() );
                }
                buf.append( getDayPattern(props.getDayFormat()) );
                if (dayPresent && yearPresent)
                {
                    appendQuoted( buf, props.getSecondSeparator() );
                }
                buf.append( getYearPattern(props.getYearFormat()) );
                appendEra(buf, props.getCalendarType(), props.getEraFormat(), false);
                break;

            default:
                Assertions.checkWithMessage(false, "Unexpected DateOrder");
                break;
        }

        appendQuoted( buf, props.getSuffixText() );

        if (   props.getWeekdayFormat() != WeekdayFormat.none
            && props.getWeekdayPosition() == WeekdayPosition.trailing)
        {
            appendQuoted( buf, props.getWeekdaySeparator() );

            buf.append( getOpenBracket(props.getBracketType()) );
            buf.append( getWeekdayPattern(props.getWeekdayFormat()) );
            buf.append( getCloseBracket(props.getBracketType()) );
        }

        return buf.toString();
    }

    /**
     * Adds an era field only for calendar types whose hasEra is true. Style 0 gives G, style 1
     * gives GG, and other styles give nothing. When before is true the pattern reads era, no-break
     * space, year; otherwise it reads year, no-break space, era.
     */
    private static void appendEra(StringBuffer buf, CalendarType eraFlag, EraFormat style, boolean before)
    {
        if (eraFlag.hasEra())
        {
            switch (style.value())
            {
                case 0:
                    if (!before)
                    {
                        buf.append(nbsp);
                    }
                    buf.append('G');
                    if (before)
                    {
                        buf.append(nbsp);
                    }
                    break;

                case 1:
                    if (!before)
                    {
                        buf.append(nbsp);
                    }
                    buf.append("GG");
                    if (before)
                    {
                        buf.append(nbsp);
                    }
                    break;
            }
        }
    }

    /**
     * Each pattern helper maps a style code to ICU letters and returns "" for the none style or
     * any other code, so a hidden field adds nothing to the pattern.
     */
    static private String getDayPattern(DayFormat style)
    {
        String pattern = "";
        switch(style.value())
        {
            case 0: pattern = "d";  break;
            case 1: pattern = "dd"; break;
        }
        return pattern;
    }

    /**
     * MMM and MMMM print the abbreviated and the full month name for the locale and calendar.
     */
    static private String getMonthPattern(MonthFormat style)
    {
        String pattern = "";
        switch(style.value())
        {
            case 0: pattern = "M";  break;
            case 1: pattern = "MM"; break;
            case 2: pattern = "MMM";  break;
            case 3: pattern = "MMMM"; break;
        }
        return pattern;
    }

    /**
     * yy prints the last two digits of the year and yyyy the full year.
     */
    static private Object getYearPattern(YearFormat style)
    {
        String pattern = "";
        switch(style.value())
        {
            case 0:  pattern = "yy";  break;
            case 1:  pattern = "yyyy";  break;
        }
        return pattern;
    }

    /**
     * EEE prints the short weekday name and EEEE the full one.
     */
    static private Object getWeekdayPattern(WeekdayFormat style)
    {
        String pattern = "";
        switch (style.value())
        {
            case 0: pattern = "EEE";  break;
            case 1: pattern = "EEEE"; break;
        }
        return pattern;
    }

    /**
     * Calendar type codes 3, 6, 7 and 8 give the Japanese, Islamic, Buddhist and Hebrew calendars,
     * and every other code falls back to Gregorian. All of them use GMT, so the day offsets from
     * formatDate fall on the same calendar day everywhere.
     */
    static private Calendar createCalendar(DateFormatProperties props, Locale locale)
    {
        Calendar calendar;
        CalendarType calendarType = props.getCalendarType();

        switch (calendarType.value())
        {
            case 3:

                calendar =  new JapaneseCalendar(gmtZone, locale);
                break;

            case 6:
                calendar = new IslamicCalendar(gmtZone, locale);
                break;

            case 7:
                calendar = new BuddhistCalendar(gmtZone, locale);
                break;

            case 8:
                calendar = new HebrewCalendar(gmtZone, locale);
                break;

            default:
                calendar =  new GregorianCalendar(gmtZone, locale);
                break;
        }

        return calendar;
    }

    /**
     * Indexes bracketPairs directly by the type's value, so a value outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException.
     */
    static private String getOpenBracket(BracketType style)
    {
        return bracketPairs[style.value()][0];
    }

    static private String getCloseBracket(BracketType style)
    {
        return bracketPairs[style.value()][1];
    }


    /**
     * Divides a time's nanoseconds down to the milliseconds a Date holds, dropping the finer part.
     */
    private static final long nanosPerMilli   = 1000000;
    /**
     * Used by every calendar and time format, so millisecond values are read as clock time with no
     * offset.
     */
    private static final TimeZone gmtZone = TimeZone.getTimeZone("GMT");

    private void formatTime(TimeValue value, com.jalrolor.reports.reportdefinition.FieldProperties settings, Locale locale)
    {
        if (value == null)
        {
            return;
        }

        TimeFormatProperties props = settings.getTimeFormat();

        Assertions.check(props != null);

        SimpleDateFormat dateFormat = ((FormatCache)formatCache.get()).getTimeFormat(props, locale);

        // Nanoseconds since midnight become milliseconds from the epoch, which the GMT format
        // prints as clock time. For example, 13:30 is 48,600,000,000,000 ns, which is 48,600,000
        // ms, shown as 13:30 by HH':'mm.
        formattedText = dateFormat.format(new Date(value.getTimeInNs() / nanosPerMilli));
    }

    private static String buildTimePattern(TimeFormatProperties props)
    {
        StringBuffer buf = new StringBuffer();

        /*
          ICU DateTime patterns are:
            k  'Hour in day (1-24)'
            H  'Hour in day (0-23)'
            h  'Hour in am/pm (1-12)
            m  'Minute in hour'
            s  'Second in minute'
            a  'am/pm marker'
        */

        // get the 12-hour and the AM/PM requirements
        boolean wantAMPM = ( props.getHourType() == HourType.twelveHour );

        // In 12-hour mode the marker 'a' goes first or last according to AmPmPosition; 24-hour
        // mode never gets a marker.
        if (wantAMPM && props.getAmPmPosition() == AmPmPosition.before)
        {
            buf.append('a');
        }

        // get the hour
        switch (props.getHourFormat().value())
        {
            // Hour code 0 always prints two digits (hh or HH) and code 1 prints one or two digits
            // as needed; other codes add no hour at all.
            case 0:
            {
                buf.append( wantAMPM?("hh"):("HH") );
                break;
            }
            case 1:
            {
                buf.append( wantAMPM?('h'):('H') );
                break;
            }
        }

        // which of hour, minute and second are shown
        boolean hourPresent   = ( props.getHourFormat() != HourFormat.none );
        boolean minutePresent = ( props.getMinuteFormat() != MinuteFormat.none );
        boolean secondPresent = ( props.getSecondFormat() != SecondFormat.none );

        // Separators follow the same rule as dates and are added only between fields that are both
        // shown, so an hour and a second with no minute are joined by the hour-minute separator.
        // Example: 12-hour mode, two-digit fields, ':' separators and the marker after gives
        // hh':'mm':'ssa.
        if (hourPresent && (minutePresent || secondPresent))
        {
            appendQuoted( buf, props.getHourMinuteSeparator() );
        }

        // get the minutes
        switch (props.getMinuteFormat().value())
        {
            case 0:
            {
                buf.append("mm");
                break;
            }
            case 1:
            {
                buf.append('m');
                break;
            }
        }

        if (minutePresent && secondPresent)
        {
            appendQuoted( buf, props.getMinuteSecondSeparator() );
        }

            // get the seconds
        switch (props.getSecondFormat().value())
        {
            case 0:
            {
                buf.append("ss");
                break;
            }
            case 1:
            {
                buf.append('s');
                break;
            }
        }

        if (wantAMPM && props.getAmPmPosition() == AmPmPosition.after)
        {
            buf.append('a');
        }

        return buf.toString();
    }

    private void formatDateTime(DateTimeValue dateTimeValue, com.jalrolor.reports.reportdefinition.FieldProperties settings, Locale locale)
    {
        DateValue dateValue = dateTimeValue.getDateValue();
        TimeValue timeValue = dateTimeValue.getTimeValue();

        DateTimeFormatProperties props = settings.getDateTimeFormat();

        // Only the two orders that show both parts use the separator.
        String separator = props.getSeparator();

        // formatDate and formatTime each overwrite formattedText, so the first result is saved and
        // the text reset before the second call. Order 0 yields date, separator, time; order 1
        // yields time, separator, date; orders 2 and 3 show a single part with no separator.
        switch (props.getOrder().value())
        {
            case 0:
            {
                formatTime(timeValue, settings, locale);
                String time = formattedText;
                formattedText = "";
                formatDate(dateValue, settings, locale);
                formattedText += separator;
                formattedText += time;
                break;
            }
            case 1:
            {
                formatDate(dateValue, settings, locale);
                String date = formattedText;
                formattedText = "";
                formatTime(timeValue, settings, locale);
                formattedText += separator;
                formattedText += date;
                break;
            }
            case 2:
            {
                // date only
                formatDate(dateValue, settings, locale);
                break;
            }
            case 3:
            {
                // time only
                formatTime(timeValue, settings, locale);
                break;
            }
            default:
                Assertions.checkWithMessage(false, "Unexpected DateTimeOrder");
                break;
        }

    }


    /**
     * Format a number with the number format settings.
     */
    private void formatNumber(double value, boolean outputNeverRightAligned, com.jalrolor.reports.reportdefinition.FieldProperties settings)
    {
        // Number values read the number format properties; formatCurrency is the same except that
        // it reads the currency format properties.
        NumberFormatProperties props = settings.getNumberFormat();

        formatNumberWith(value, outputNeverRightAligned, props);
    } // formatNumber()

    /**
     * Format fract in currency format.
     */
    private void formatCurrency(double value, boolean outputNeverRightAligned, com.jalrolor.reports.reportdefinition.FieldProperties settings)
    {
        NumberFormatProperties props = settings.getCurrencyFormat();

        formatNumberWith(value, outputNeverRightAligned, props);
    }


	/**
	 * Format Num or Cur with the given symbol and settings.
	 */
	private void formatNumberWith(
        double value,
        boolean outputNeverRightAligned,
        NumberFormatProperties props) {
		// Works on the value times 100 throughout, so rounding codes and truncation act on whole
		// hundredths; 1234.567 becomes 123456.7 here. Digits are printed from the absolute value
		// and the sign lives only in the buffers, so grouping never meets a minus.
		double dValCopy = value * percentScale;
		// An exact zero with zero-value text prints that text followed by one space per decimal
		// place, so "-" with 2 places becomes "-  ". It still gets symbols, but its sign is only
		// reserved.
		if (dValCopy == 0.0 && props.hasZeroValueText()) {
			formattedText =
                padWithChar(
                    props.getZeroValueText(),
                    ' ',
                    props.getDecimalPlaces());
			appendPrefixSymbol(
                props,
                !outputNeverRightAligned && props.isSymbolSeparate());
			appendSign(props, false);
			appendSymbols(props);
			return;
		}

		// Rounds first, then truncates further only when fitsDigits allows it. With rounding code
		// 9, 123456.7 becomes 123457; with 1 decimal place, truncation then gives 123450, which
		// prints as 1234.5.
		dValCopy =
            truncateToPrecision(roundToScale(dValCopy, props.getRounding()), props);

        // The rounding code also caps how many places are printed. With 4 places asked and
        // rounding code 9, only 2 are formatted, "1234.57", and padWithChar later adds the other
        // two as zeros, giving 1234.5700.
        int scalePlaces = getDecimalPlaces(props.getRounding());
		int decimalPlaces = props.getDecimalPlaces();

        // choose the smallest non-zero decimal places
        if (scalePlaces > 0)
        {
            decimalPlaces = Math.min(decimalPlaces, scalePlaces);
        }


        // The scientific branches save and restore this format's pattern, and the plain branch
        // sets fraction digits and grouping itself, so earlier settings do not change its result.
        DecimalFormat digitCount = (DecimalFormat)((FormatCache)formatCache.get()).getNumberFormat();;
        boolean scientificNotation=false;
        String exponentDigits = "";

		// Magnitudes of 1e17 and above switch to scientific notation with decimalPlaces mantissa
		// digits; 1.5e20 with 2 places formats through 0.00E0 as 1.50E20.
		if (Math.abs(dValCopy / percentScale) >= maxMagnitude) {
			// use scientific notation
			String fmtString =
                padWithChar("0.", '0', decimalPlaces) + "E0";

			String savePattern = digitCount.toPattern();
			digitCount.applyPattern(fmtString);
			formattedText =
                digitCount.format(Math.abs(dValCopy) / percentScale);
			digitCount.applyPattern(savePattern);
            // Infinity and NaN keep whatever the DecimalFormat printed and are not split into
            // mantissa and exponent.
            if(!Double.isInfinite(dValCopy) && !Double.isNaN(dValCopy))
            {
    	        scientificNotation = true;

    			// deal with localized decimal symbol
    			if (decimalPlaces > 0)
    			{
                    // The '.' from the Canadian format is replaced by the report's decimal symbol
                    // here, because applyGrouping is skipped for scientific text.
                    String decimalSymbol = props.getDecimalSymbol();

                    // ToDo: throw exception if decimal point not found
    				int decimalIndex = formattedText.indexOf('.');
                    Assertions.checkWithMessage(decimalIndex > 0, "Faied Assert: decimalIndex > 0");

                    formattedText =
                          formattedText.substring(0,decimalIndex)
                        + decimalSymbol
                        + formattedText.substring(decimalIndex+1);
    			}

                // ToDo: throw exception if 'E' not found
                int exponentIndex = formattedText.indexOf('E');
                Assertions.checkWithMessage(exponentIndex > 0, "Failed Assert; exponentIndex > 0");

                // extract exponent portion, e.g. the 123 from 1.0E123
                exponentDigits = formattedText.substring(exponentIndex+1);

                // Only the mantissa stays in formattedText so that the zero padding below applies
                // to it; the exponent is added back afterwards with the lower-case marker.
                formattedText = formattedText.substring(0,exponentIndex);
            }
		}
		else
		{
            // a double holds no more than 15 significant digits
            final int maximumDigits = 15;

            // digits serves as the count of integer digits, as the '.' insertion below shows. When
            // integer and decimal digits together would reach 15, the text is rebuilt from the
            // first 15 significant digits instead.
            int digits = NumberUtilities.getExponent(Math.abs(dValCopy) / 100.0) + 1;

            if (digits >= (maximumDigits-decimalPlaces))
            {
                // take the significant digits from scientific notation
                // and pad the rest with zeros
                String fmtString =
                    padWithChar("0.", '0', maximumDigits-1) + "E0";

                String savePattern = digitCount.toPattern();
                digitCount.applyPattern(fmtString);
                // Fourteen mantissa decimals yield 15 significant digits. The '.' is removed,
                // zeros fill the text out to digits + decimalPlaces, and '.' is put back at
                // position digits. For example, 1234567890123456 with 2 places gives
                // 1.23456789012346E15, then 123456789012346000, then 1234567890123460.00.
                String value1 =
                    digitCount.format(Math.abs(dValCopy) / percentScale);
                digitCount.applyPattern(savePattern);

                int decimalIndex = value1.indexOf('.');
                int exponentIndex = value1.indexOf('E');

                StringBuffer buf = new StringBuffer(value1.substring(0,exponentIndex));
                buf.deleteCharAt(decimalIndex);

                // extend the integer part to the required number of digits
                int zeros = digits + decimalPlaces - buf.length();

                while (zeros-- > 0)
                {
                	buf.append('0');
                }
                buf.insert(digits,'.');
                formattedText = buf.toString();
            }
            else
            {
    			// Plain case: fixed fraction digits and no grouping, because applyGrouping inserts
    			// the report's own separators later.
    			digitCount.setMinimumFractionDigits(decimalPlaces);
    			digitCount.setMaximumFractionDigits(decimalPlaces);
    			digitCount.setGroupingUsed(false);
    			formattedText = digitCount.format(Math.abs(dValCopy) / percentScale);
            }
		}

		// pad with zeros
        formattedText = padWithChar(formattedText, '0', props.getDecimalPlaces() - decimalPlaces);


        // if there is an exponent, then we want to include the 'e'
        if (scientificNotation)
        {
            formattedText += exponentMarker;

            formattedText += exponentDigits;

        }


        boolean omitLeadingZeros;

        // Stays false unless the value is exactly zero with no decimal places and no leading zero
        // wanted. In that case the strip is skipped so that zero still prints as "0" rather than
        // an empty string.
        omitLeadingZeros = (   (props.getDecimalPlaces() == 0)
                            && ! props.useLeadingZero()
                            && (dValCopy == 0.0)
                           );

		// Without a leading zero, 0.50 becomes .50; only '0' characters at the very start are
		// removed.
		if (!props.useLeadingZero() && !omitLeadingZeros)
        {
			stripLeadingZeros();
		}

        // Scientific text already carries its decimal symbol and exponent, so grouping is not
        // applied to it.
        if (!scientificNotation)
        {
    		applyGrouping(props);
        }

		// The currency symbol goes in before the sign, because the sign is placed relative to
		// whatever the buffers already hold. When output may be right aligned and the symbol is
		// separate, the symbol is only reserved, and buildPaddedString shows it as spaces.
		appendPrefixSymbol(props, !outputNeverRightAligned && props.isSymbolSeparate());

		// With reverse sign the marks show for positive values instead of negative ones; zero
		// never shows them.
		if (props.isReverseSign()) {
			appendSign(props, dValCopy > 0);
		}
        else {
            appendSign(props, dValCopy < 0);
        }
		// Prefix and suffix text are added last, so they sit outermost in the negative buffers,
		// outside any sign and symbol already there.
		appendSymbols(props);
	} // formatNumberWith(

    private void appendSymbols(NumberFormatProperties props) {
		String symbol;
		symbol = props.getSuffixText();
		// Suffix and prefix text go into both the visible and the reserve negative buffers, so
		// they always show and count the same in padded width.
		if (null != symbol && symbol.length() > 0) {
			rightNegativeSign = appendString(rightNegativeSign, symbol);

			rightNegative = appendString(rightNegative, symbol);
		}
		symbol = props.getPrefixText();
		if (null != symbol && symbol.length() > 0) {
			leftNegativeSign = insertString(leftNegativeSign, 0, symbol);

			leftNegative = insertString(leftNegative, 0, symbol);
		}
    } // appendSymbols()

    private void formatInteger(long value,
                               boolean signedVal,
                               boolean outputNeverRightAligned,
                               com.jalrolor.reports.reportdefinition.FieldProperties settings)
    {
        NumberFormatProperties    props = settings.getNumberFormat();

        // Zero-value text is handled exactly as in formatNumberWith, with the test made on the raw
        // long.
        if (value == 0L && props.hasZeroValueText())
        {
            formattedText = padWithChar(props.getZeroValueText(), ' ',
                                        props.getDecimalPlaces());
            appendPrefixSymbol(props,
                               !outputNeverRightAligned && props.isSymbolSeparate());
            appendSign(props, false);
            appendSymbols(props);
            return;
        }

        long dValCopy = value;
	    // Only unsigned codes reinterpret a negative value, so -1 becomes 4294967295; signed
	    // values keep their sign for the check below.
	    if (!signedVal && dValCopy < 0L)
        {
            dValCopy += 0x0000000100000000L; // interpret negative integers as 32-bit unsigned
        }
	    // Rounding runs on the value times 100, and the result is divided back and cut by the long
	    // cast. For example, 1234567 with rounding code 12 rounds 123456700 to 123457000, giving
	    // 1234570.
	    formattedText = Long.toString((long)Math.abs(roundToScale(dValCopy * 100.0, props.getRounding()) / 100.0));
		// Decimal places only add '.' and that many zeros, e.g. 1234570.00 for 2 places;
		// applyGrouping then replaces the '.'.
		if (props.getDecimalPlaces() > 0) {
			appendDecimalPoint(props);
		}
		applyGrouping(props);
		appendPrefixSymbol(props, !outputNeverRightAligned && props.isSymbolSeparate());

		// Unsigned values never get a sign mark, not even a reserved one. The sign test uses the
		// value before rounding.
		if (signedVal) {
			if (props.isReverseSign()) {
				appendSign(props, value > 0);
			}
            else {
                appendSign(props, value < 0);
            }
		}
		appendSymbols(props);
	} // formatInteger()

    /**
     * Removes the leading zeros from the formatted text.
     */
    private void stripLeadingZeros() {
        // Stops at the first character that is not '0', so a '.' ends the strip; a text made only
        // of zeros becomes empty.
        int i = 0;
        for (i = 0;    i < formattedText.length()
                    && formattedText.charAt(i) == '0'; i++)
        {
            ;
        }
        if (i > 0) {
            formattedText = formattedText.substring(i);
        }
    } // stripLeadingZeros()

    /**
     * Return true if a value scaled by 100 can be truncated
     * to the given number of decimal places for this rounding.
     */
    boolean fitsDigits(NumberRounding     rounding,
                              int              decimalPlaces)
    {
        // True when the places asked are fewer than the places the rounding code keeps (see
        // getDecimalPlaces). Code 9 keeps 2, so only 0 or 1 places allow truncation; code 0 and
        // codes above 10 give false.
        boolean retVal = false;
        switch (rounding.value())
        {
            case 1:  retVal = (decimalPlaces < 10); break;
            case 2:  retVal = (decimalPlaces < 9); break;
            case 3:  retVal = (decimalPlaces < 8); break;
            case 4:  retVal = (decimalPlaces < 7); break;
            case 5:  retVal = (decimalPlaces < 6); break;
            case 6:  retVal = (decimalPlaces < 5); break;
            case 7:  retVal = (decimalPlaces < 4); break;
            case 8:  retVal = (decimalPlaces < 3); break;
            case 9:  retVal = (decimalPlaces < 2); break;
            case 10: retVal = (decimalPlaces < 1); break;
        }
        return retVal;
    } // fitsDigits()

    /**
     * Truncate a value (which has been scaled by 100)
     * to the decimal places when the rounding allows it.
     */
    private double truncateToPrecision(double    abScaled,
                                              NumberFormatProperties props)
    {
        // Works on the magnitude and then restores the sign, so negatives are also truncated
        // toward zero.
        double      scaledTruncation;
        boolean     isPositive = (abScaled >= 0);
        double      d          = (isPositive) ?
                                    abScaled :
                                    (abScaled * -1.0);

        // is truncation possible
        if (fitsDigits(props.getRounding(),
                              props.getDecimalPlaces()))
        {
            // Multipliers are 10 to the power (places - 2) because the input is already times 100.
            // With 0 places, 0.01 cuts 123456.7 to 123400, that is 1234. Places above 10 return
            // the input untouched.
            switch (props.getDecimalPlaces())
            {
                case 0: scaledTruncation = 0.01;         break;
                case 1: scaledTruncation = 0.1;         break;
                case 2: scaledTruncation = 1.0;         break;
                case 3: scaledTruncation = 10;          break;
                case 4: scaledTruncation = 100;         break;
                case 5: scaledTruncation = 1000;        break;
                case 6: scaledTruncation = 10000;       break;
                case 7: scaledTruncation = 100000;      break;
                case 8: scaledTruncation = 1000000;     break;
                case 9: scaledTruncation = 10000000;    break;
                case 10: scaledTruncation = 100000000;   break;
                default:    return abScaled;    // unexpected value
            }

            double truncValue = Math.floor(d * scaledTruncation) / scaledTruncation;

            if (isPositive)
            {
                abScaled = truncValue;
            }
            else
            {
                abScaled = (truncValue * -1.0);
            }
        }

        return abScaled;
    } // truncateToPrecision()

    /**
     * Convert number scaling into number of decimal places.
     */
    private int getDecimalPlaces(NumberRounding rounding)
    {
        // Codes 1 to 10 keep 10 down to 1 places. Code 0 and other codes give 0, which
        // formatNumberWith reads as no cap on the places asked.
        int number;
        switch (rounding.value())
        {
            case 1: number = 10; break;
            case 2: number = 9; break;
            case 3: number = 8; break;
            case 4: number = 7; break;
            case 5: number = 6; break;
            case 6: number = 5; break;
            case 7: number = 4; break;
            case 8: number = 3; break;
            case 9: number = 2; break;
            case 10: number = 1; break;
            default: number = 0; break;
        }

        return number;
    }

    /**
     * Negative format 1 puts '-' on the left, 2 puts it on the right, and 3 wraps the value in
     * parentheses; other formats add nothing. The append flag only decides whether the visible
     * buffer gets the mark; for formats 1 to 3 the reserve buffer always gets it, which keeps
     * padded widths equal.
     */
    private void appendSign(NumberFormatProperties props, boolean append)
    {
        switch (props.getNegativeFormat().value())
        {
            case 1:
                appendSignChar(props, append, '-');
                break;
            case 2:
                appendSignCharRight(props, append, '-');
                break;
            case 3:
                appendSignChar(props, append, '(');
                appendSignCharRight(props, append, ')');
                break;

            default:
                // leave prefix and suffix alone
                break;
        }
    }

    /**
     * For the leading inside-negative position the mark goes ahead of the symbol: at the front of
     * leftPrefix for a fixed symbol format, otherwise at the front of leftNegative. Any other
     * position appends the mark after whatever leftNegative holds, so a "$" already there gives
     * "$-".
     */
    private void appendSignChar(NumberFormatProperties props, boolean append, char c)
    {
        if (props.getCurrencyPosition() == CurrencyPosition.leadingInsideNegative) {
            if (props.getCurrencySymbolFormat() == CurrencySymbolFormat.fixed) {
                leftPrefix = insertChar(leftPrefix, 0, c);

                if (append) {
                    leftPrefixSign = insertChar(leftPrefixSign, 0, c);
                }
            } else {
                leftNegative = insertChar(leftNegative, 0, c);
                if (append) {
                    leftNegativeSign =
                        insertChar(leftNegativeSign, 0, c);
                }
            }
        } else {
            leftNegative = appendChar(leftNegative, c);

            if (append) {
                leftNegativeSign = appendChar(leftNegativeSign, c);
            }
        }
    }

    /**
     * Mirror of appendSignCharRight's left-hand twin. For the trailing inside-negative position
     * the mark goes after the symbol, in rightSuffix for a fixed format and rightNegative
     * otherwise. Other positions insert it at the front of rightNegative, so a "$" already there
     * gives ")$".
     */
    private void appendSignCharRight(NumberFormatProperties props, boolean append, char c)
    {
        if (props.getCurrencyPosition() == CurrencyPosition.trailingInsideNegative) {
            if (props.getCurrencySymbolFormat() == CurrencySymbolFormat.fixed) {
                rightSuffix = appendChar(rightSuffix, c);

                if (append) {
                    rightSuffixSign = appendChar(rightSuffixSign, c);
                }
            } else {
                rightNegative = appendChar(rightNegative, c);
                if (append) {
                    rightNegativeSign =
                        appendChar(rightNegativeSign, c);
                }
            }
        } else {
            rightNegative = insertChar(rightNegative, 0, c);
            if (append) {
                rightNegativeSign =
                    insertChar(rightNegativeSign, 0, c);
            }
        }
    }

    /**
     * Symbol format 1 puts the currency symbol in the outermost prefix or suffix buffers, and
     * format 2 puts it in the negative buffers; other formats add no symbol. Leading positions go
     * left and every other position goes right. With outputRightAligned true, only the reserve
     * buffer receives the symbol.
     */
    private void appendPrefixSymbol(
        NumberFormatProperties props,
        boolean outputRightAligned)
    {
        boolean prefixLeftAligned =(
                (props.getCurrencyPosition() == CurrencyPosition.leadingInsideNegative)
             || (props.getCurrencyPosition() == CurrencyPosition.leadingOutsideNegative)) ? true : false;
        switch (props.getCurrencySymbolFormat().value()) {
            case 1:
                if (prefixLeftAligned) {
                    leftPrefix = appendString(
                        leftPrefix,
                        props.getCurrencySymbol());
                    if (!outputRightAligned) {
                        leftPrefixSign = appendString(
                            leftPrefixSign,
                            props.getCurrencySymbol());
                    }
                } else {
                    rightSuffix = appendString(
                        rightSuffix,
                        props.getCurrencySymbol());
                    if (!outputRightAligned) {
                        rightSuffixSign = appendString(
                            rightSuffixSign,
                            props.getCurrencySymbol());
                    }
                }
                break;
            case 2:
                if (prefixLeftAligned) {
                    leftNegative = appendString(
                        leftNegative,
                        props.getCurrencySymbol());
                    if (!outputRightAligned) {
                        leftNegativeSign = appendString(
                            leftNegativeSign,
                            props.getCurrencySymbol());
                    }
                } else {
                    rightNegative
                        = appendString(
                            rightNegative,
                            props.getCurrencySymbol());
                    if (!outputRightAligned) {
                        rightNegativeSign = appendString(
                            rightNegativeSign,
                            props.getCurrencySymbol());
                    }
                }
                break;
            default:
                // leave prefix alone
                break;
        }
    } // appendPrefixSymbol

    /**
     * Inserts the thousands separators and the localized decimal symbol.
     */
    private void applyGrouping(NumberFormatProperties props)
    {
        // Runs only when grouping is wanted with a non-empty symbol, or when the decimal symbol is
        // not '.'; otherwise the DecimalFormat text is already final.
        String groupingSymbol = props.getThousandsSymbol();
        String decimalSymbol = props.getDecimalSymbol();
        if (   (    (groupingSymbol.length() != 0)
                && (props.useThousandsSeparator()))
            || ! decimalSymbol.equals(".")
            )
        {
            int decimalIndex = formattedText.indexOf('.');
            boolean fluffVal = true;
            if (-1 == decimalIndex) {
                decimalIndex = formattedText.length();
                fluffVal    = false;
            }

            // Three or fewer integer digits, or no grouping wanted, needs only the swap to the
            // decimal symbol.
            if (   (decimalIndex <= 3)
               || ! props.useThousandsSeparator()
               || groupingSymbol.length() == 0
               ) {
                if (fluffVal && !decimalSymbol.equals("."))
                {
                    formattedText =
                          formattedText.substring(0,decimalIndex)
                        + decimalSymbol
                        + formattedText.substring(decimalIndex+1);
                }
                return;
            }

            // else: the decimalIndex > 3

            int nGroups = (decimalIndex - 1) / 3 + 1;
            Assertions.checkWithMessage(nGroups > 1, "Failed Assert: nGroups > 1");

            // The array is sized for the text, plus one grouping symbol between each pair of
            // groups, plus the length change from '.' to the decimal symbol, so every slot gets
            // filled.
            int groupingSymbolLength = groupingSymbol.length();

            // Build destination array for reuse internal to String
            char[] char_array =
                new char[  formattedText.length()
                         + (   fluffVal
                             ? decimalSymbol.length() - 1
                             : 0)
                         + (nGroups - 1) * groupingSymbolLength];
            int src_offset = 0;
            int dst_offset = 0;
            // The first group takes the leftover 1 to 3 digits and each later group takes 3. For
            // example, 1234567.89 with ',' has decimalIndex 7 and nGroups 3: the loop copies "1"
            // and "234" with commas after each, and "567" is left for the final copy.
            int copyLength = (decimalIndex - 1) % 3 + 1;
            while (nGroups > 1) {
                formattedText.getChars(
                    src_offset,
                    src_offset + copyLength,
                    char_array,
                    dst_offset);

                dst_offset += copyLength;
                src_offset += copyLength;
                groupingSymbol.getChars(
                    0, groupingSymbolLength,
                    char_array, dst_offset);

                dst_offset += groupingSymbolLength;
                copyLength = 3;

                --nGroups;
            }

            // The last integer group is copied up to the '.', which is skipped and replaced by the
            // decimal symbol; the fractional digits follow, giving 1,234,567.89 in the example.
            if (fluffVal) {
                formattedText.getChars(
                    src_offset,
                    decimalIndex,
                    char_array,
                    dst_offset);

                int eNeeded = decimalIndex - src_offset;
                src_offset += eNeeded + 1; // skip the period
                dst_offset += eNeeded;

                decimalSymbol.getChars(
                    0,
                    decimalSymbol.length(),
                    char_array,
                    dst_offset);

                dst_offset += decimalSymbol.length();
            }

            formattedText.getChars(
                src_offset,
                formattedText.length(),
                char_array,
                dst_offset);

            formattedText = new String(char_array);
        }
    } // applyGrouping()

    /**
     * Adds '.' and decimalPlaces zeros before applyGrouping runs, which then swaps the '.' for the
     * report's decimal symbol.
     */
    private void appendDecimalPoint(NumberFormatProperties props)
    {
        // append the decimal point and the zero decimals
        // before grouping is applied
        StringBuffer fluffedValue = new StringBuffer(formattedText);
        fluffedValue.append('.');
        int decimalPlacesToAdd = props.getDecimalPlaces();

        while (decimalPlacesToAdd-- > 0) {
            fluffedValue.append('0');
        }
        formattedText = fluffedValue.toString();
    }

    /**
     * Rounds a value that is already times 100 to a place chosen by the rounding code, working on
     * the magnitude so halves go away from zero. Codes 1 to 8 round only the fractional part to
     * 1/factor, codes 9 to 17 round the whole value to a multiple of factor, and code 0 or unknown
     * codes return the input.
     */
    private double roundToScale(
        double dVal,
        NumberRounding rounding)
    {
        int factor    = 1;

        Assertions.checkWithMessage(percentScale == 100, "Failed Assert; NumberScalingFactor == 100"); // see also the comment next to 'percentScale'

        // everything in this switch is based on the assumption
        // that we are dealing with the abs value
        boolean isPositive = (dVal >= 0);
        double abVal = isPositive ? dVal : (dVal*-1.0);
        switch (rounding.value()) {
            case 1:
                factor = 100000000;
                break;
            case 2:
                factor = 10000000;
                break;
            case 3:
                factor = 1000000;
                break;
            case 4:
                factor = 100000;
                break;
            case 5:
                factor = 10000;
                break;
            case 6:
                factor = 1000;
                break;
            case 7:
                factor = 100;
                break;
            case 8:
                factor = 10;
                break;

            case 9:
                factor = 1;
                break;
            case 10:
                factor = 10;
                break;
            case 11:
                factor = 100;
                break;
            case 12:
                factor = 1000;
                break;
            case 13:
                factor = 10000;
                break;
            case 14:
                factor = 100000;
                break;
            case 15:
                factor = 1000000;
                break;
            case 16:
                factor = 10000000;
                break;
            case 17:
                factor = 100000000;
                break;
        }

        // Round .5 up.
        switch (rounding.value()) {
            case 1:

            case 2:

            case 3:

            case 4:

            case 5:

            case 6:

            case 7:

            case 8:
                double cval;
                double remainder = abVal % 1.0;
                // Adding a hair over one half rounds a half up even when the double holds it
                // slightly below .5. With code 8 (factor 10), 123456.78 keeps 123456 and rounds
                // .78 to .8, giving 123456.8, that is 1234.568.
                cval = Math.floor(remainder * factor + 0.5000000001);
                abVal = Math.floor(abVal) + (cval / factor);
                break;

            case 9:

            case 10:

            case 11:

            case 12:

            case 13:

            case 14:

            case 15:

            case 16:

            case 17:
                // With code 11 (factor 100), 123456.7 / 100 is 1234.567, which rounds to 1235;
                // times 100 that is 123500, that is 1235.
                abVal = Math.floor((abVal / factor) + 0.5000000001) * factor;
                break;
        }

        return (isPositive) ? abVal : abVal * -1.0;
    } // roundToScale()


    /**
     * Appends padLength copies of fillChar, so ("0.", '0', 3) gives "0.000"; a length of zero or
     * less returns the text unchanged.
     */
    private static String padWithChar(
        String builder,
        char fillChar,
        int padLength) {
        if (padLength <= 0) {
            return builder;
        } else if (padLength == 1) {
            return builder + fillChar;
        }

        StringBuffer padded = new StringBuffer(builder);
        while (padLength-- > 0) {
            padded.append(fillChar);
        }
        return padded.toString();
    }

    /**
     * The buffer helpers create a buffer on first use and return it, so callers assign the result
     * back to the field; this is how a null buffer becomes present.
     */
    private static StringBuffer appendChar(
        StringBuffer buffer,
        char c) {
        if (buffer == null) {
            buffer = new StringBuffer();
        }
        return buffer.append(c);
    }

    private static StringBuffer appendString(
        StringBuffer buffer,
        String s) {
        if (buffer == null) {
            buffer = new StringBuffer(s);
        } else {
            buffer.append(s);
        }
        return buffer;
    }

    private static StringBuffer insertChar(
        StringBuffer buffer,
        int offset,
        char c) {
        if (buffer == null) {
            buffer = new StringBuffer();
        }
        return buffer.insert(offset, c);
    }

    /**
     * Called with offset 0 to put prefix text ahead of whatever the buffer already holds.
     */
    private static StringBuffer insertString(
        StringBuffer buffer,
        int offset,
        String s) {
        if (buffer == null) {
            buffer = new StringBuffer();
        }
        return buffer.insert(offset, s);
    }

    public static StringValue formatGroupName(
        Value groupedValue,
        Value groupConditionHolder,
        Value groupNameValue,
        com.jalrolor.reports.reportdefinition.IGroupOptions groupSettings,
        boolean specified,
        boolean displayGroupSpecifiedOrder,
        com.jalrolor.reports.reportdefinition.FieldProperties formatSettings,
        Locale loc) {
        // Only GroupOptions2 settings are handled, and the assertion guards the cast below.
        Assertions.check(groupSettings instanceof GroupOptions2);

        GroupOptions2 groupDefinition = (GroupOptions2)groupSettings;

        // Specified-order display shows the specified order's name and ignores every value.
        if (displayGroupSpecifiedOrder) {
            return (StringValue.fromString(groupDefinition.getSpecifiedOrder().name));
        }

        String string = "";

        // A NumberValue grouped value selects the case: 0 is the default group name, 1 an empty
        // name, 2 the computed name, and any other number indexes the value ranges. Without a
        // number, the name path is used.
        int discriminant = 2; // is some sort of group name, shared code below

        if (null != groupedValue) {
            if (groupedValue instanceof NumberValue) {
                NumberValue nVal = (NumberValue)groupedValue;

                discriminant = nVal.getInt();
            }
        }

        switch(discriminant) {
            case 0:
                string = groupDefinition.getDefaultGroupName();
                break;
            case 1:
                break;
            case 2: // some sort of group name
                // A computed group name formula value is used when it is a string; without a
                // formula or a computed value, the name comes from the condition value instead.
                if (  groupDefinition.getGroupNameFormula() != null
                    &&groupNameValue != null) {
                    // the group name formula has been computed
                    Assertions.checkWithMessage(groupDefinition.getGroupNameFormat()
                        != GroupNameFormat.useConditionField,
                        "Failed Assert: options.getGroupNameFormat() != GroupNameFormat.useConditionField");
                    if (groupNameValue instanceof StringValue) {
                        string = ((StringValue)groupNameValue).getString();
                    }
                    else {
                        Assertions.checkWithMessage(false, "Group name formula's value should be a string");
                    }
                } else {
                    // no group name formula or it hasn't been computed
                    if (null == groupConditionHolder) {
                        // No condition value means no name at all, signalled by null rather than
                        // an empty string.
                        return null;
                    }

                    ValueType valueType =
                        groupDefinition.getConditionField().getValueType();
                    // String condition fields are used as they stand. Other types are formatted
                    // with the given settings, or, when none are given, with defaults from
                    // ChangeFormatter.applyDefaults for the locale and type.
                    if (valueType == ValueType.string) {
                        string = ((StringValue)groupConditionHolder).getString();
                    } else {
                        // Use formatting options for group name
                        ValueFormatter valueFormatter = new ValueFormatter();
                        com.jalrolor.reports.reportdefinition.FieldProperties groupNameFormatSettings = formatSettings;

                        if (null == groupNameFormatSettings) {
                            groupNameFormatSettings =
                                ChangeFormatter.applyDefaults(loc, valueType,
                                                                 new com.jalrolor.reports.reportdefinition.FieldProperties());
                        }

        				ValueFormatter groupNameValueFormatter = null;
                        // Date, time and date-time values are first moved to the start or end of
                        // the group's period, with showEndOfPeriod choosing the end.
                        // convertDateTimeComponent changes the settings object it receives, which
                        // is the caller's formatSettings when one was passed.
                        if (   valueType != ValueType.date
                            && valueType != ValueType.time
                            && valueType != ValueType.dateTime) {
            				groupNameValueFormatter =
            					create(groupConditionHolder,
            						   valueType,
            						   groupNameFormatSettings,
            						   loc,
            						   false);
                        } else {
                            Value valueMod =
                                convertDateTimeComponent(
                                    groupConditionHolder,
                                    valueType,
                                    groupDefinition,
                                    groupNameFormatSettings,
                                    groupDefinition.showEndOfPeriod());
                            Value valueFormat =
                                (null == valueMod)
                                ?groupConditionHolder
                                :valueMod;

            				groupNameValueFormatter =
            					create(valueFormat,
            						   valueType,
            						   groupNameFormatSettings,
            						   loc,
            						   false);
                        }
        				// create returns null for an array, range or failed value.
        				string = (groupNameValueFormatter != null)
        					? groupNameValueFormatter.buildFullString() : "";
                    }
                }
                break;

            // Range entries are looked up at the discriminant plus the list's first index plus
            // one; a null list leaves the name empty.
            default: // a value range
                com.jalrolor.reports.reportdefinition.IGroupOptions.ValueRangeList valueRangeList =
                    groupDefinition.getValueRanges();

                if (null != valueRangeList) {
                    string = valueRangeList.getRange(
                            discriminant
                            + valueRangeList.getFirstIndex() + 1).getName();
                }
                break;
        }

        return StringValue.fromString(string);
    }

    // Rounds a date, time or date-time group value to the start or end of
    // its grouping period and adjusts the format settings to match.

    private static Value convertDateTimeComponent(
        Value valueIn,
        ValueType valueType,
        GroupOptions2 groupDefinition,
        com.jalrolor.reports.reportdefinition.FieldProperties formatSettings,
        boolean lowerTarget) {
        // Marks the settings as not using defaults before the date and time fields are narrowed
        // below.
        formatSettings.setUseDefaults(false);
        if (valueType == ValueType.date) {
            return roundDateForPeriod((DateValue)valueIn, groupDefinition.getDatePeriod(), formatSettings, lowerTarget);
        } else if (valueType == ValueType.time) {
            return roundTimeForPeriod((TimeValue)valueIn, groupDefinition.getDatePeriod(), formatSettings, lowerTarget);
        } else if (valueType == ValueType.dateTime) {
               // get the date component of the date time
            switch (groupDefinition.getDatePeriod()) {
                // Periods 0 to 7 round the date part, show only the date, and pair it with the
                // last time of day for an end or the first for a start. Periods 8 to 11 round only
                // the time part through GroupPeriod.toTimePeriod and keep the date.
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    DateValue dateAfterRounding =
                        roundDateForPeriod(
                            ((DateTimeValue)valueIn).getDateValue(),
                            GroupPeriod.toDatePeriod(groupDefinition.getDatePeriod()),
                            formatSettings,
                            lowerTarget);
                    formatSettings.getDateTimeFormat().setOrder(DateTimeOrder.dateOnly);

                    if (lowerTarget) {
                        return DateTimeValue.fromDateAndTimeValues(
                            dateAfterRounding,
                            TimeValue.max);
                    } else {
                        return DateTimeValue.fromDateAndTimeValues(
                            dateAfterRounding,
                            TimeValue.min);
                    }
                case 8:
                case 9:
                case 10:
                case 11:
                    TimeValue timeAfterRounding =
                        roundTimeForPeriod(
                            ((DateTimeValue)valueIn).getTimeValue(),
                            GroupPeriod.toTimePeriod(groupDefinition.getDatePeriod()),
                            formatSettings,
                            lowerTarget);
                    return DateTimeValue.fromDateAndTimeValues(
                        ((DateTimeValue)valueIn).getDateValue(),
                        timeAfterRounding);
                default:
                    throw new IllegalArgumentException();
            }
        }

        // shouldn't get here
        throw new IllegalArgumentException();
    }

    private static DateValue roundDateForPeriod(
        DateValue dateValue,
        int period,
        com.jalrolor.reports.reportdefinition.FieldProperties formatSettings,
        boolean lowerTarget)
    {
        // Periods 0 to 3 keep the full date. Periods 4 to 6 hide the day and weekday, and 7 also
        // hides the month, so a month group prints only month and year. lowerTarget true moves the
        // date to the period's end and false to its start.
        DateFormatProperties props = formatSettings.getDateFormat();

        switch (period) {
            case 0:
            case 1:
            case 2:
            case 3:
                // no change to the format settings
                break;

            case 4:
            case 5:
            case 6:
                // hide the day and the weekday
                props.setDayFormat( DayFormat.none);
                props.setWeekdayFormat( WeekdayFormat.none);
                break;

            case 7:
                // hide the month as well
                props.setDayFormat( DayFormat.none);
                props.setWeekdayFormat( WeekdayFormat.none);
                props.setMonthFormat( MonthFormat.none);
                break;
            default:
                throw new IllegalArgumentException();
        }

        if (lowerTarget) {
            return endOfPeriod(dateValue, period);
        } else {
            return startOfPeriod(dateValue, period);
        }
    }

    private static TimeValue roundTimeForPeriod(
        TimeValue timeValue,
        int period,
        com.jalrolor.reports.reportdefinition.FieldProperties formatSettings,
        boolean lowerTarget)
    {
        // Period 0 keeps seconds and periods 1 to 3 hide them; other periods throw.
        switch (period) {
            case 0:
                // no change to the formatting settings are required to display the
                // full time
                break;
            case 1:
            case 2:
            case 3:
                TimeFormatProperties props = formatSettings.getTimeFormat();

            props.setSecondFormat(SecondFormat.none);
                break;
            default:
                throw new IllegalArgumentException();
        }

        if (lowerTarget) {
            return endOfTimePeriod(timeValue, period);
        } else {
            return startOfTimePeriod(timeValue, period);
        }
    }



    /**
     * Periods are 0 day, 1 week, 2 fortnight, 3 half month starting on day 1 or 16, 4 month, 5
     * quarter, 6 half year and 7 year. A week starts where DateUtilities.getDayOfWeek gives 1, so
     * a date on weekday 3 moves back 2 days.
     */
    private static DateValue startOfPeriod(DateValue gDate, int period) {
        switch (period) {
            case 0:
                return gDate;

            case 1:
                return gDate.addNumberToDate(-1 * (DateUtilities.getDayOfWeek(gDate) - 1));

            case 2:
                return gDate.addNumberToDate(-1 * (DateUtilities.getDayOfFortnight(gDate) - 1));

            case 3:
                if (gDate.getDay() <= 15) {
                    return DateValue.fromYMD(gDate.getYear(), gDate.getMonth(), 1);
                } else {
                    return DateValue.fromYMD(gDate.getYear(), gDate.getMonth(), 16);
                }
            case 4:
                return DateValue.fromYMD(gDate.getYear(), gDate.getMonth(), 1);

            case 5:
                int month = gDate.getMonth();

                if (month <= 3) {
                    return DateValue.fromYMD(gDate.getYear(), 1, 1);
                } else if (month <= 6) {
                    return DateValue.fromYMD(gDate.getYear(), 4, 1);
                } else if (month <= 9) {
                    return DateValue.fromYMD(gDate.getYear(), 7, 1);
                } else {
                    return DateValue.fromYMD(gDate.getYear(), 10, 1);
                }

            case 6:
                if (gDate.getMonth() <= 6) {
                    return DateValue.fromYMD(gDate.getYear(), 1, 1);
                } else {
                    return DateValue.fromYMD(gDate.getYear(), 7, 1);
                }
            case 7:
                return DateValue.fromYMD(gDate.getYear(), 1, 1);

            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Each end is its start plus the period length: 6 days for a week, 13 for a fortnight. Month
     * ends are the day before the next month's first day, with December moving to the next year;
     * day 20 of month 2 in half-month mode gives day 1 of month 3 minus one day.
     */
    private static DateValue endOfPeriod(DateValue gDate, int period) {
        switch (period) {
            case 0:
                return gDate;

            case 1:
                return gDate.addNumberToDate(-1 * (DateUtilities.getDayOfWeek(gDate) - 1) + 6);

            case 2:
                return gDate.addNumberToDate(-1 * (DateUtilities.getDayOfFortnight(gDate) - 1) + 13);

            case 3:
                if (gDate.getDay() <= 15) {
                    return DateValue.fromYMD(gDate.getYear(), gDate.getMonth(), 15);
                } else {
                    // the day before the first day of the next month
                    if (gDate.getMonth() < 12) {
                        return DateValue.fromYMD(gDate.getYear(), gDate.getMonth() + 1, 1).addNumberToDate(-1);
                    } else {
                                                                return DateValue.fromYMD(gDate.getYear()+1,1,1).addNumberToDate(-1);
                    }
                }

            case 4:
                if (gDate.getMonth() < 12) {
                    return DateValue.fromYMD(gDate.getYear(), gDate.getMonth() + 1, 1).addNumberToDate(-1);
                }
                return DateValue.fromYMD(gDate.getYear(), 12, 31);

            case 5:
                int month = gDate.getMonth();

                if (month <= 3) {
                    return DateValue.fromYMD(gDate.getYear(), 3, 31);
                } else if (month <= 6) {
                    return DateValue.fromYMD(gDate.getYear(), 6, 30);
                } else if (month <= 9) {
                    return DateValue.fromYMD(gDate.getYear(), 9, 30);
                } else {
                    return DateValue.fromYMD(gDate.getYear(), 12, 31);
                }

            case 6:
                if (gDate.getMonth() <= 6) {
                    return DateValue.fromYMD(gDate.getYear(), 6, 30);
                } else {
                    return DateValue.fromYMD(gDate.getYear(), 12, 31);
                }

            case 7:
                return DateValue.fromYMD(gDate.getYear(), 12, 31);

            default:
                throw new IllegalArgumentException();
        }
    }


    /**
     * Period 0 drops fractional seconds, 1 starts the minute, 2 starts the hour, and 3 starts the
     * half day at hour 0 or 12.
     */
    private static TimeValue startOfTimePeriod(TimeValue time, int period) {
        switch (period) {
            case 0:
                return TimeValue.fromHMS( time.getHours(),
                                          time.getMinutes(),
                                          time.getWholeSeconds());

            case 1:
                return TimeValue.fromHMS( time.getHours(),
                                          time.getMinutes(),
                                          0.0);

            case 2:
                return TimeValue.fromHMS( time.getHours(),
                                          0,
                                          0.0);

            case 3:
                if (time.getHours() < 12) {
                    return TimeValue.fromHMS( 0,
                                              0,
                                              0.0);
                } else {
                    return TimeValue.fromHMS( 12,
                                              0,
                                              0.0);
                }

            default:
                throw new IllegalArgumentException();
        }
    }


    /**
     * Ends fill the dropped fields with their largest values plus 999999999 nanoseconds; the
     * afternoon half day ends at TimeValue.max.
     */
    private static TimeValue endOfTimePeriod(TimeValue time, int period) {
        switch (period) {
            case 0:
                return TimeValue.fromHMSN( time.getHours(),
                                           time.getMinutes(),
                                           time.getWholeSeconds(),
                                           999999999L);

            case 1:
                return TimeValue.fromHMSN( time.getHours(),
                                           time.getMinutes(),
                                           59,
                                           999999999L);

            case 2:
                return TimeValue.fromHMSN( time.getHours(),
                                           59,
                                           59,
                                           999999999L);

            case 3:
                if (time.getHours() < 12) {
                    return TimeValue.fromHMSN( 11,
                                               59,
                                               59,
                                               999999999L);
                } else {
                                        return TimeValue.max;
                }

            default:
                throw new IllegalArgumentException();
        }
    }

    // Builds the formula literal text for a value, e.g. Date (2000, 1, 31).
    static String formatValueForDisplay(ValueType valueType,
                                               Value valueHolder, LiteralStyle literalStyle)
    {
        String retstr = "";
        // Null values and unformattable types give "". Booleans print True or False, strings print
        // as they stand, and numbers go through formatNumericForDisplay.
        if (valueHolder == null)
        {
            return retstr;
        }
        if (!isFormattable(valueType))
        {
            return retstr;
        }
        switch(valueType.value())
        {
            case 8:
                BooleanValue bv = (BooleanValue)valueHolder;
                retstr = bv.getBoolean()?"True":"False";
                break;

            case 9:
                retstr = formatDateLiteral((DateValue)valueHolder, literalStyle);
                break;

            case 10:
                retstr = formatTimeLiteral((TimeValue)valueHolder, literalStyle);
                break;

            case 13:
            case 11:
                StringValue  strVal = (StringValue)valueHolder;
                retstr = strVal.getString();
                break;

            case 15:
                retstr = formatDateTimeLiteral((DateTimeValue)valueHolder, literalStyle);
                break;

            default:
                // Only codes 0 to 7 reach this branch after the isFormattable check, and all of
                // them are numeric.
                retstr = formatNumericForDisplay(valueType, (NumericValue)valueHolder, literalStyle);
                break;
        }


        return retstr;
    }

    private static String formatNumericForDisplay(ValueType valueType, NumericValue valueHolder, LiteralStyle literalStyle)
    {
        String retstr = null;
        com.jalrolor.reports.reportdefinition.FieldProperties settings = new com.jalrolor.reports.reportdefinition.FieldProperties();

        NumberFormatProperties props = settings.getNumberFormat();

        // New settings are forced into a literal form: no grouping, leading minus, '.' decimals,
        // and no sign reversal or zero text. For currency, "$" is joined to the number and placed
        // leading, outside the minus.
        props.setUseThousandsSeparator(false);
        props.setNegativeFormat(NegativeFormat.leadingMinus);
        props.setReverseSign(false);
        props.setUseZeroValueText(false);
        props.setDecimalSymbol(".");

        NumberFormatProperties propsOfCur = settings.getCurrencyFormat();

        propsOfCur.setUseThousandsSeparator(false);
        propsOfCur.setNegativeFormat(NegativeFormat.leadingMinus);
        propsOfCur.setReverseSign(false);
        propsOfCur.setUseZeroValueText(false);
        propsOfCur.setDecimalSymbol(".");
        propsOfCur.setCurrencySymbol("$");
        propsOfCur.setSymbolSeparate(false);
        propsOfCur.setCurrencyPosition(CurrencyPosition.leadingOutsideNegative);

        // outputNeverRightAligned is passed as true so that symbols are visible in
        // buildFullString.
        ValueFormatter vf = new ValueFormatter();

        switch(valueType.value())
        {

            case 0 :
            case 2 :
            case 4 :
                {
                NumberValue valHold = (NumberValue)valueHolder;
                vf.formatInteger( valHold.getLong(), true, true,     settings );
                break;
                }

            case 1 :
            case 3 :
            case 5 :
                {
                NumberValue valHold = (NumberValue)valueHolder;
                vf.formatInteger( valHold.getLong(), false, true,     settings );
                break;
                }

            case 6:
                {
                NumberValue valHold = (NumberValue)valueHolder;
                vf.formatNumber( valHold.getDouble(), true,     settings );
                break;
                }

            case 7:
                {
                CurrencyValue valHold = (CurrencyValue)valueHolder;
                vf.formatCurrency( valHold.getDouble(), true,     settings );
                break;
                }

            default:    // unexpected -- return an empty string.
                Assertions.checkWithMessage(false,"Unexpected ValueType");
                return "";
        }

        retstr = vf.buildFullString();

        // For currency in literal style 2, the first character of the built text is dropped and
        // the rest wrapped, so a text such as "$12.50" gives "CCur (12.50)".
        if (valueType.value() == 7 && literalStyle.value() == 2)
        {
            retstr = "CCur (" + retstr.substring(1)+ ")";
        }
        return retstr;
    }

    private static String formatDateTimeLiteral(DateTimeValue dateTimeVal, LiteralStyle literalStyle)
    {
        String retstr = null;
        String begin = "";
        // Style 0 uses DateTime and styles 1 and 2 use CDateTime; other styles leave the name
        // empty, so the text starts with the numbers.
        switch(literalStyle.value()) //decorate based upon what language this gets seen by
        {
                case 0:
                    begin = "DateTime" + " (";
                    break;
                case 1:
                case 2:
                    begin = "CDateTime" + " (";
                    break;
        }

        DateValue dateVal = dateTimeVal.getDateValue();
        String sep = ", ";

        String datepart;
        if (dateVal.equals(DateValue.fromCRDate(-1))) //note that -1 is a magic number from DateValue
        {
            // Written as 0, 0, 0 instead of reading year, month and day from that date.
            datepart = begin + "0" + sep  + "0" + sep + "0"+ sep ;
        }
        else
        {
            int year = dateVal.getYear();
            int month = dateVal.getMonth();
            int day = dateVal.getDay();

            datepart = begin + year + sep + month + sep + day+ sep ;
        }
        TimeValue timeVal = dateTimeVal.getTimeValue();
        String datetimepart;
        if (timeVal.equals(TimeValue.fromCRTime(-1))) //note that -1 is magic number from TimeValue
        {
            datetimepart = datepart + "0" + sep + "0" + sep + "0" + ")";
        }
        else
        {
            int hour = timeVal.getHours();
            int minute = timeVal.getMinutes();
            // Seconds are a double, so they print with a decimal part, as in 13, 5, 30.0.
            double second = timeVal.getSeconds();

            datetimepart = datepart + hour + sep + minute + sep + second + ")";
        }
        retstr = datetimepart;
        return retstr;
    }

    private static String formatTimeLiteral(TimeValue timeVal, LiteralStyle literalStyle)
    {
        String retstr = null;

        String sep = ", ";

        String datetimepart;
        if (timeVal.equals(TimeValue.fromCRTime(-1))) //note that -1 is magic number from TimeValue
        {
            datetimepart = "Time" + " (" + "0" + sep + "0" + sep + "0" + ")";
        }
        else
        {
            int hour = timeVal.getHours();
            int minute = timeVal.getMinutes();
            double second = timeVal.getSeconds();

            datetimepart = "Time" + " (" + hour + sep + minute + sep + second + ")";
        }

        // The java client styles add a leading C, giving for example CTime (13, 5, 30.0).
        datetimepart = literalStyle==LiteralStyle.javaClient ||
                       literalStyle==LiteralStyle.legacyJavaClient
                       ?"C"+datetimepart:datetimepart;

        retstr = datetimepart;
        return retstr;
    }

    private static String formatDateLiteral(DateValue dateVal, LiteralStyle literalStyle)
    {
        String retstr = null;

        String sep = ", ";

        String datepart;
        if (dateVal.equals(DateValue.fromCRDate(-1)))
        {
            datepart = "Date" + " (" + "0" + sep  + "0" + sep + "0"+ ")";
        }
        else
        {
            int year = dateVal.getYear();
            int month = dateVal.getMonth();
            int day = dateVal.getDay();

            datepart = "Date" + " (" + year + sep + month + sep + day+ ")";
        }
        // Same C prefix rule as formatTimeLiteral.
        datepart = literalStyle==LiteralStyle.javaClient ||
                   literalStyle==LiteralStyle.legacyJavaClient
                   ?"C"+datepart:datepart;
                   retstr = datepart;
                   return retstr;
    }

    private static boolean isFormattable(ValueType valueType)
    {
        // Codes 0 to 11, 13 and 15 are formattable; 12, 14 and any other code are not.
        boolean rc = false;
        switch(valueType.value())
        {

            case 8 :

            case 15:
            case 9 :
            case 10:

            case 11:
            case 13:

            case 0 :
            case 1 :

            case 2 :
            case 3 :

            case 4 :
            case 5 :

            case 6:
            case 7:
                rc = true;
                break;


            default:    // unexpected -- fall down below and return false.
                break;
        }

        return rc;
    }
}
