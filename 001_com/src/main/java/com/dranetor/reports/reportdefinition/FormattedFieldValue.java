package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalResources;
import com.dranetor.reports.common.DateTimeUtil;
import com.dranetor.reports.common.NotImplementedException;
import com.dranetor.reports.common.NumberUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.GroupCondition;
import com.dranetor.reports.common.locale.FormatterCache;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.priterio.sdk.enums.AMPMType;
import com.priterio.sdk.enums.CalendarType;
import com.priterio.sdk.enums.ClockType;
import com.priterio.sdk.enums.CurrencyPosition;
import com.priterio.sdk.enums.CurrencySymbolType;
import com.priterio.sdk.enums.DateTimeOrder;
import com.priterio.sdk.enums.DayOfWeekEnclosure;
import com.priterio.sdk.enums.DayOfWeekPosition;
import com.priterio.sdk.enums.DayOfWeekType;
import com.priterio.sdk.enums.DayType;
import com.priterio.sdk.enums.EraType;
import com.priterio.sdk.enums.HourType;
import com.priterio.sdk.enums.MinuteType;
import com.priterio.sdk.enums.MonthType;
import com.priterio.sdk.enums.RoundingType;
import com.priterio.sdk.enums.SecondType;
import com.priterio.sdk.enums.YearType;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.DateFormatSymbols;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.DecimalFormatSymbols;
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
import java.util.Map;

/**
 * A wrapper class for the formatted <code>CrystalValue</code>.
 */
public final class FormattedFieldValue
{

    /**
     * Creates the FormattedFieldValue.
     *
     * @param value           The CrystalValue to be formatted.  If it is a
     *                        <code>StringValue</code> it will be placed directly
     *                        into the returned <code>FormattedFieldValue</code>.
     * @param valueType       Format this CrystalValue as this type, ignoring the
     *                        actual type of value.
     * @param fieldProperties FieldProperties for this field.
     * @param locale          The <code>Locale</code> to use.
     * @param isExcelExport   differenciate whether this is an excel export or not.
     */
    public static FormattedFieldValue create(CrystalValue value, ValueType valueType,
                                             FieldProperties fieldProperties, Locale locale, boolean isExcelExport)
    {
        return create(value, valueType, fieldProperties, null, locale, isExcelExport);
    }



    /**
     * Creates the FormattedFieldValue.
     *
     * @param value                  The CrystalValue to be formatted.  If it is a
     *                               <code>StringValue</code> it will be placed directly
     *                               into the returned <code>FormattedFieldValue</code>.
     *                               Empty arrays, ranges and null give an empty string.
     * @param valueType              Format this CrystalValue as this type, ignoring the
     *                               actual type of value.
     * @param fieldProperties        FieldProperties for this field.
     * @param objectLevelProperties  private properties on the object defintion, if this field is associated with a
     *                               <code>FieldObject</code>. Can be null.
     * @param locale                 The <code>Locale</code> to use.
     * @param isExcelExport 		 true if the format is to be used for excel export.
     */
    public static FormattedFieldValue create (CrystalValue value,
                                              ValueType valueType,
                                              FieldProperties fieldProperties,
                                              ReportObjectProperties objectLevelProperties,
                                              Locale locale, boolean isExcelExport)
    {
        FormattedFieldValue formattedValue = new FormattedFieldValue();
        // Only the first element of an array is formatted. An empty array gives an empty result.
        if (value instanceof ArrayValue)
        {

            ArrayValue arrayValue = (ArrayValue)value;
            if (arrayValue.getLength() > 0)
            {
                value = arrayValue.get(0);
            }
            else
            {
                return formattedValue;
            }
        }

        if (value instanceof RangeValue)
        {
            //empty string
            return formattedValue;
        }

        if (value == null)
        {
            return formattedValue;
        }


        try
        {
            formattedValue.formatValue (value, valueType, fieldProperties, objectLevelProperties, locale, isExcelExport);
        }
        catch (NotImplementedException e)
        {
            // Formatting that is not implemented is logged rather than thrown. The text keeps
            // whatever was set before the exception, which may be "".
            ExceptionLogger.logError(e);
        }

        return formattedValue;
    }



    /**
     * Gets the formattd prefix that would be added if the value was negative.
     * @return a string representation of the negative prefix
     */
    public String getFixedLeadingNegPrefix()
    {
        if (fixedLeadingNegPrefix != null)
            return fixedLeadingNegPrefix.toString();

        return "";
    }
    /**
     * @return the length of the Fixed Leading Negative Prefix.
     */
    public int getFixedLeadingNegPrefixLength()
    {
        if (null != fixedLeadingNegPrefix)
            return fixedLeadingNegPrefix.length();

        return 0;
    }


    /**
     * Gets the fixed prefix used when the value is not negative.
     * @return a string representation of the fixed leading prefix
     */
    public String getFixedLeadingPrefix()
    {
        if (fixedLeadingPrefix != null)
            return fixedLeadingPrefix.toString();

        return "";
    }




    /**
     * Gets the prefix, with floating position, that would be added if the
     * numeric value was negative.
     * @return a string representation of the negative prefix
     */
    public String getFloatingLeadingNegPrefix()
    {
        if (floatingLeadingNegPrefix != null)
            return floatingLeadingNegPrefix.toString();

        return "";
    }
    /**
     * @return the length of the Floating Leading NegativePrefix.
     */
    public int getFloatingLeadingNegPrefixLength()
    {
        if (null != floatingLeadingNegPrefix)
            return floatingLeadingNegPrefix.length();

        return 0;
    }

    /**
     * Gets the prefix, with floating position, that would be added if the
     * numeric value was positive.
     * @return a string representation of the positive prefix
     */
    public String getFloatingLeadingPrefix()
    {
        if (floatingLeadingPrefix != null)
            return floatingLeadingPrefix.toString();

        return "";
    }
    /**
     * Returns a string containing the formatted value without any
     * adornments (e.g., prefix or suffixes).
     * @return a string contining the formatted value.
     */
    public String getText()
    {
        return text;
    }

    /**
     * @return the length of the formatted value without adornments.
     */
    public int getTextLength()
    {
        if (text == null)
            return 0;

        return text.length();
    }

    /**
     * Gets the floating suffix, which would be added if the numeric value
     * was negative.
     * @return a string representation of the negative suffix
     */
    public String getFloatingTrailingNegSuffix()
    {
        if (floatingTrailingNegSuffix != null)
            return floatingTrailingNegSuffix.toString();

        return "";
    }
    /**
     * @return  the length of the Floating Trailing Negative Suffix
     */
    public int getFloatingTrailingNegSuffixLength()
    {
        if (null != floatingTrailingNegSuffix)
            return floatingTrailingNegSuffix.length();

        return 0;
    }
    /**
     * Gets the floating suffix, which would be added if the numeric value
     * was positive.
     * @return a string representation of the positive suffix
     */
    public String getFloatingTrailingSuffix()
    {
        if (floatingTrailingSuffix != null)
            return floatingTrailingSuffix.toString();

        return "";
    }


    /**
     * Gets the trailing negative suffix.  This would always be positioned
     * after any trailing characters, currency suffixes, etc.
     * @return a string representation of the fixed trailing negative suffix
     */
    public String getFixedTrailingNegSuffix()
    {
        if (fixedTrailingNegSuffix != null)
            return fixedTrailingNegSuffix.toString();

        return "";
    }

    /**
     * @return the length of the Fixed Trailing Negative Suffix.
     */
    public int getFixedTrailingNegSuffixLength()
    {
        if (null != fixedTrailingNegSuffix)
            return fixedTrailingNegSuffix.length();

        return 0;
    }
    /**
     * Gets the fixed trailing suffix used when the value is not negative.
     * @return a string representation of the fixed trailing suffix
     */
    public String getFixedTrailingSuffix()
    {
        if (fixedTrailingSuffix != null)
            return fixedTrailingSuffix.toString();

        return "";
    }

    /**
     * Gets the fully formatted text for the object.  This is only useful
     * for negative numbers, in which case the text result is equivalent to:
     * FixedNegPrefix + FloatingNegPrefix + Text + FloatingNegSuffix + FixedNegSuffix.
     * For non-numeric values, non-negative values, or unformatted values, this
     * method will have the same effect as getText().
     * @return A fully formatted string for the object.
     */
    public String getFormattedText()
    {
        String result = text;

        // Only the negative affixes are used here. Positive affixes never show in this output.
        if (fixedLeadingNegPrefix != null || fixedTrailingNegSuffix != null || floatingLeadingNegPrefix != null
                || floatingTrailingNegSuffix != null)
        {
            StringBuilder builder = new StringBuilder();

            if (fixedLeadingNegPrefix != null)
                builder.append(fixedLeadingNegPrefix);

            if (floatingLeadingNegPrefix != null)
                builder.append(floatingLeadingNegPrefix);

            builder.append(text);

            if (floatingTrailingNegSuffix != null)
                builder.append(floatingTrailingNegSuffix);

            if (fixedTrailingNegSuffix != null)
                builder.append(fixedTrailingNegSuffix);

            result = builder.toString();
        }

        return result;
    }

    /**
     * Gets the fully formatted and padded text for the object:
     * FixedNegPrefix + FloatingNegPrefix + Text + FloatingNegSuffix + FixedNegSuffix,
     * where each missing negative affix is replaced by as many spaces (" ") as
     * the matching positive affix is long.
     * For values without any affixes, this method will have the same effect
     * as getText().
     * @return A fully formatted string for the object.
     */
    public String getPaddedText()
    {
        // Missing negative affixes are filled with spaces as wide as the positive ones, so
        // positive and negative values line up.
        String result = text;

        if (fixedLeadingNegPrefix != null || fixedTrailingNegSuffix != null || floatingLeadingNegPrefix != null
                || floatingTrailingNegSuffix != null || fixedLeadingPrefix != null || fixedTrailingSuffix != null
                || floatingLeadingPrefix != null || floatingTrailingSuffix != null)
        {
            StringBuilder builder = new StringBuilder();

            if (fixedLeadingNegPrefix != null)
                builder.append(fixedLeadingNegPrefix);
            else if (null != fixedLeadingPrefix)
            {
                for (int i = 0; i < fixedLeadingPrefix.length(); i++)
                {
                    builder.append(" ");
                }
            }

            if (floatingLeadingNegPrefix != null)
                builder.append(floatingLeadingNegPrefix);
            else if (null != floatingLeadingPrefix)
            {
                for (int i = 0; i < floatingLeadingPrefix.length(); i++)
                {
                    builder.append(" ");
                }
            }

            builder.append(text);

            if (floatingTrailingNegSuffix != null)
                builder.append(floatingTrailingNegSuffix);
            else if (null != floatingTrailingSuffix)
            {
                for (int i = 0; i < floatingTrailingSuffix.length(); i++)
                {
                    builder.append(" ");
                }
            }

            if (fixedTrailingNegSuffix != null)
                builder.append(fixedTrailingNegSuffix);
            else if (null != fixedTrailingSuffix)
            {
                for (int i = 0; i < fixedTrailingSuffix.length(); i++)
                {
                    builder.append(" ");
                }
            }

            result = builder.toString();
        }

        return result;
    }

    /**
     * Gets the negative affixed text for the object.  This is only useful
     * for negative numbers, in which case the text result is equivalent to:
     * Floating Prefix + Text + Floating Suffix
     * @return A fully formatted string for the object.
     */
    public String getNegativeAffixedText()
    {
        String result = text;

        if (null != floatingLeadingNegPrefix || null != floatingTrailingNegSuffix)
        {
            StringBuilder builder = new StringBuilder();

            if (floatingLeadingNegPrefix != null)
                builder.append(floatingLeadingNegPrefix);

            builder.append(text);

            if (floatingTrailingNegSuffix != null)
                builder.append(floatingTrailingNegSuffix);

            result = builder.toString();
        }

        return result;
    }


    /**
     * Gets the positive affixed text for the object.  This is only useful
     * for positive numbers, in which case the text result is equivalent to:
     * Floating Prefix + Text + Floating Suffix
     * @return A fully formatted string for the object.
     */
    public String getPositiveAffixedText()
    {
        String result = text;

        if (null != floatingLeadingPrefix || null != floatingTrailingSuffix)
        {
            StringBuilder builder = new StringBuilder();

            if (floatingLeadingPrefix != null)
                builder.append(floatingLeadingPrefix);

            builder.append(text);

            if (floatingTrailingSuffix != null)
                builder.append(floatingTrailingSuffix);

            result = builder.toString();
        }

        return result;
    }


    /**
     * A method to perform the formatting.
     *
     * @param value          The CrystalValue to be formatted.  If it is a
     *                       <code>StringValue</code> it will be placed directly
     *                       into the returned <code>FormattedFieldValue</code>.
     * @param valType        Format this CrystalValue as this type, ignoring the
     *                       actual type of value.
     * @param fieldProps     FieldProperties for this field.
     * @param reportObjProps properties of the report object, can be null.
     * @param locale         The <code>Locale</code> to use.
     * @param isExcelExport  true if the format is to be used for excel export.
     * @throws NotImplementedException if the formatting is not implemented.
     */
    private void formatValue (CrystalValue value, ValueType valType,
                              FieldProperties fieldProps,
                              ReportObjectProperties reportObjProps,
                              Locale locale, boolean isExcelExport)
            throws NotImplementedException
    {
        if (null != reportObjProps)
        {
            String overriddenText = reportObjProps.getOverriddenText();
            FormulaFieldDefinition ffDef = reportObjProps.getFormulaFieldDefinition();
            // A formula with code or a non-empty overridden text takes priority over the value. If
            // the formula has code and there is no overridden text, the text becomes null.
            if ((ffDef != null && !ffDef.getFormulaInfo().hasNoCode()) || (overriddenText != null && overriddenText.length() > 0))
            {
                // A formula with code or a non-empty overridden text replaces the value.
                text = overriddenText;
                return;
            }
        }

        if (null == value)
        {
            return;
        }

        if (value.getValueType ().isNumeric ())
        {
            //we reformat the number w/ the expected valType for the given column
            switch (valType.value())
            {
                case 0:
                case 2:
                case 4:
                    // signed integers
                    formatLong (((NumericValue) value).getLong(), true, isExcelExport, fieldProps);
                    break;

                case 1:
                case 3:
                case 5:
                    // unsigned integers
                    formatLong (((NumericValue) value).getLong(), false, isExcelExport, fieldProps);
                    break;

                case 6:
                    formatScaledNumeric(((NumericValue) value).getScaledDouble(), isExcelExport, fieldProps, locale);
                    break;
                case 7:
                    formatDouble (((NumericValue) value).getScaledDouble(), isExcelExport, fieldProps, locale);
                    break;
                default:
                    throw new IllegalArgumentException ("Invalid value type");
            }
        }
        else
        {
            // Non-numeric values are dispatched on their own type, not on the requested one.
            switch (value.getValueType ().value())
            {
                
                case 11:
                case 13:
                    // strings
                    formatString ((StringValue) value, fieldProps);
                    break;

                case 15:
                    formatDateTime ((DateTimeValue) value, fieldProps, locale);
                    break;

                case 8:
                    formatBoolean (((BooleanValue) value).getBoolean (), fieldProps, locale);
                    break;

                case 9:
                    formatDate ((DateValue) value, fieldProps, locale);
                    break;
                    
                case 10:
                    formatTime ((TimeValue) value, fieldProps, locale);
                    break;
                    

                default:
                    throw new IllegalArgumentException ("Invalid value type");

            }
        }
    }

    /**
     * Format a string object for display on the clients. This is a simple
     * value copy method.
     *
     * @param value String value to format
     * @param fieldProps FieldProperties that specify the format of this object.
     */
    private void formatString (StringValue value, FieldProperties fieldProps)
    {
        text = value.getString ();
    }

    /**
     * Get the string to be displayed from the boolean value.
     *
     * @param value The boolean value to be formatted.
     * @param fieldProps FieldProperties that specify the format of this object.
     * @param locale the Locale of the session.
     */
    private void formatBoolean (boolean value, FieldProperties fieldProps, Locale locale)
    {
        CrystalResources resources = ReportDefinitionResources.getInstance(locale);
        BooleanFieldProperties boolProperties = fieldProps.getBooleanProperties();
        // Output formats not listed leave text as it was.
        switch (boolProperties.getOutputType())
        {
            case oneOrZero: //Boolean1
                text = resources.loadString(value ? "Boolean1" : "Boolean0");
                break;

            case tOrF: //BooleanT
                text = resources.loadString(value ? "BooleanT" : "BooleanF");
                break;

            case trueOrFalse: //BooleanTrue
                text = resources.loadString(value ? "BooleanTrue" : "BooleanFalse");
                break;

            case yesOrNo: //BooleanYes
                text = resources.loadString(value ? "BooleanYes" : "BooleanNo");
                break;

            case yOrN: //BooleanY
                text = resources.loadString(value ? "BooleanY" : "BooleanN");
                break;
        }
    }

    /**
     * Format a <code>DateValue</code> object for display on the clients.
     *
     * @param value The <code>DateValue</code> object to format.
     * @param fieldProps FieldProperties that specify the format of this object.
     * @param locale Determines the <code>SimpleDateFormat</code> for the the format string.
     */
    private void formatDate (DateValue value, FieldProperties fieldProps, Locale locale)
    {
        if (value == null)
            return;

        DateFieldProperties dateProps = fieldProps.getDateProperties();
        assert dateProps != null;

        // Get the cached SimpleDateFormat for these properties and locale.
        SimpleDateFormat sdf = ((ThreadFormatCache) formatCaches.get()).getDateFormat(dateProps,locale);

        // The calendar is held by the cached formatter, so setting it changes shared per-thread
        // state. This only works because each thread has its own cache.
        Calendar calendar = sdf.getCalendar();

        // This DateValue is a CrystalDate.  The epoch differs from ordinary POSIX date
        // epoch, so we need to convert back to ordinary POSIX date by subtracting off
        // the elapsed days until the POSIX epoch, then convert that into an elapsed
        // millisecond value suitable for initializing the calendar.
        calendar.setTimeInMillis((value.getCRDate() - epochDate.getCRDate()) * millisPerDay);

        // Render to a string.
        Date date = calendar.getTime();
        text = sdf.format(date);
    }

    // Appends a quoted string to the given string buffer.  Nothing is added
    // if the string is empty.
    // Examples:  "time" -> "'time'";  "It's time" -> "'It''s time'"
    private static void appendQuoted(StringBuilder builder, String str)
    {
        // Quoting keeps separator and literal text from being read as pattern letters in
        // SimpleDateFormat.
        if (str.length() > 0)
        {
            builder.append('\'');

            for (int i = 0; i < str.length(); ++i)
            {
                if (str.charAt(i) == '\'')
                    builder.append("''");
                else
                    builder.append(str.charAt(i));
            }

            builder.append('\'');
        }
    }

    // Builds the pattern that drives a SimpleDateFormat instance with the given properties.
    private static String buildDatePattern(DateFieldProperties properties)
    {
        StringBuilder pattern = new StringBuilder();

        // Leading day of week.
        if (properties.getDayOfWeekType() != DayOfWeekType.noDayOfWeek
                && properties.getDayOfWeekPosition() == DayOfWeekPosition.leadingDayOfWeek)
        {
            pattern.append(getLeadingEnclosure(properties.getDayOfWeekEnclosure()));
            pattern.append(dayOfWeekPattern(properties.getDayOfWeekType()));
            pattern.append(getTrailingEnclosure(properties.getDayOfWeekEnclosure()));
            appendQuoted(pattern, properties.getDayOfWeekSeparator());
            appendQuoted(pattern, properties.getZeroSeparator());
        }
        else
            appendQuoted(pattern, properties.getZeroSeparator());

        boolean showYear = (properties.getYearType() != YearType.noYear);
        boolean showMonth = (properties.getMonthType() != MonthType.noMonth);
        boolean showDay = (properties.getDayType() != DayType.noDay);
        
        // Year, month and day are in the order required by properties.
        switch (properties.getDateOrder())
        {
        case yearMonthDay:
            // In year-first order the era comes before the year. In the other orders it comes
            // after.
            appendEra(pattern, properties.getCalendarType(), properties.getEraType(), true);
            pattern.append(yearPattern(properties.getYearType()));
            // A separator is added only when there is something on both sides of it, so hidden
            // parts leave no stray separators.
            if (showYear && (showMonth || showDay))
                appendQuoted(pattern, properties.getFirstSeparator());
            pattern.append(monthPattern(properties.getMonthType()));
            if (showMonth && showDay)
                appendQuoted(pattern, properties.getSecondSeparator());
            pattern.append(dayPattern(properties.getDayType()));
            break;

        case dayMonthYear:
            pattern.append(dayPattern(properties.getDayType()));
            if (showDay && (showMonth || showYear))
                appendQuoted(pattern, properties.getFirstSeparator());
            pattern.append(monthPattern(properties.getMonthType()));
            if (showMonth && showYear)
                appendQuoted(pattern, properties.getSecondSeparator());
            pattern.append(yearPattern(properties.getYearType()));
            appendEra(pattern, properties.getCalendarType(), properties.getEraType(), false);
            break;

        case monthDayYear:
            pattern.append(monthPattern(properties.getMonthType()));
            if (showMonth && (showDay || showYear))
                appendQuoted(pattern, properties.getFirstSeparator());
            pattern.append(dayPattern(properties.getDayType()));
            if (showDay && showYear)
                appendQuoted(pattern, properties.getSecondSeparator());
            pattern.append(yearPattern(properties.getYearType()));
            appendEra(pattern, properties.getCalendarType(), properties.getEraType(), false);
            break;

        default:
            assert false : "Unexpected DateOrder";
        }

        appendQuoted(pattern, properties.getThirdSeparator());

        // Trailing day of week.
        if (properties.getDayOfWeekType() != DayOfWeekType.noDayOfWeek
                && properties.getDayOfWeekPosition() == DayOfWeekPosition.trailingDayOfWeek)
        {
            appendQuoted(pattern, properties.getDayOfWeekSeparator());
            pattern.append(getLeadingEnclosure(properties.getDayOfWeekEnclosure()));
            pattern.append(dayOfWeekPattern(properties.getDayOfWeekType()));
            pattern.append(getTrailingEnclosure(properties.getDayOfWeekEnclosure()));
        }

        return pattern.toString();
    }

    // Adds the era field for era calendars, separated from the date by a no-break space.
    private static void appendEra(StringBuilder pattern, CalendarType calendarType,
                                  EraType eraType, boolean eraFirst)
    {
        // Era letters are added only for era calendars. The no-break space keeps the era and year
        // on one line.
        if (calendarType.isERACalendar())
        {
            switch (eraType)
            {
            case shortEra:
                if (!eraFirst)
                    pattern.append('\u00A0');
                pattern.append('G');
                if (eraFirst)
                    pattern.append('\u00A0');
                break;

            case longEra:
                if (!eraFirst)
                    pattern.append('\u00A0');
                pattern.append("GG");
                if (eraFirst)
                    pattern.append('\u00A0');
                break;

            case noEra:
            default:
                break;
            }
        }
    }

    private static String dayPattern(DayType dayType)
    {
        switch (dayType)
        {
        case numericDay:
            return "d";

        case leadingZeroNumericDay:
            return "dd";

        case noDay:
        default:
            return "";
        }
    }

    private static String monthPattern(MonthType monthType)
    {
        switch (monthType)
        {
        case numericMonth:
            return "M";

        case leadingZeroNumericMonth:
            return "MM";

        case shortMonth:
            return "MMM";

        case longMonth:
            return "MMMM";

        case noMonth:
        default:
            return "";
        }
    }

    private static Object yearPattern(YearType yearType)
    {
        switch (yearType)
        {
        case shortYear:
            // "yy" gives a two-digit year and "yyyy" gives the full year.
            return "yy";

        case longYear:
            return "yyyy";

        case noYear:
        default:
            return "";
        }
    }

    private static Object dayOfWeekPattern(DayOfWeekType dayOfWeekType)
    {
        switch (dayOfWeekType)
        {
        case shortDayOfWeek:
            return "EEE";

        case longDayOfWeek:
            return "EEEE";

        case noDayOfWeek:
        default:
            return "";
        }
    }

    private static Calendar createCalendar(DateFieldProperties properties,
                                           Locale locale)
    {
        Calendar calendar;
        CalendarType calendarType = properties.getCalendarType();
        switch (calendarType)
        {
        case gregorianUSCalendar:
            // We just use the GregorianCalendar for this type.
            calendar = new GregorianCalendar(gmtZone, locale);
            break;

        case gregorianCalendar:
            calendar = new GregorianCalendar(gmtZone, locale);
            break;

        case japaneseCalendar:
            calendar = new JapaneseCalendar(gmtZone, locale);
            break;

        case hebrewCalendar:
            calendar = new HebrewCalendar(gmtZone, locale);
            break;

        case hijriCalendar:
            calendar = new IslamicCalendar(gmtZone, locale);
            break;

        case thaiCalendar:
            calendar = new BuddhistCalendar(gmtZone, locale);
            break;

        default:
            calendar = new GregorianCalendar(gmtZone, locale);
        }

        return calendar;
    }

    private static final String [][] enclosurePairs =
    {
            {"", ""},
            {"(", ")"},
            {"\uFF08", "\uFF09"},
            {"[", "]"},
            {"\uFF3B", "\uFF3D"},
    };

    private static String getLeadingEnclosure(DayOfWeekEnclosure dayOfWeekEnclosure)
    {
        // The enclosure's intValue indexes enclosurePairs, so the order of the rows must match the
        // enum. Index 0 is the empty enclosure.
        return enclosurePairs[dayOfWeekEnclosure.intValue()][0];
    }

    private static String getTrailingEnclosure(DayOfWeekEnclosure dayOfWeekEnclosure)
    {
        return enclosurePairs[dayOfWeekEnclosure.intValue()][1];
    }

    /**
     * Format a <code>TimeValue</code> object for display on the clients.
     *
     * @param value The <code>TimeValue</code> object to format.
     * @param fieldProps FieldProperties that specify the format of this object.
     * @param locale Determines the <code>SimpleDateFormat</code> for the the format string.
     */
    private void formatTime (TimeValue value, FieldProperties fieldProps, Locale locale)
    {
        if (value == null)
            return;

        TimeFieldProperties timeProps = fieldProps.getTimeProperties();
        assert timeProps != null;

        // Get the cached SimpleDateFormat for these properties and locale.
        SimpleDateFormat sdf = ((ThreadFormatCache) formatCaches.get()).getTimeFormat(timeProps,locale);

        // Truncate to whole seconds.
        long rawNs = (long)(value.getTimeInNs() / 1.0e9) * 1000000000;

        // Normalizing keeps the time within one day before it is turned into ms since the epoch.
        rawNs = TimeValue.NormalizeTimeInNs(rawNs);

        Date date = new Date(rawNs / 1000000);
 
        // Insert a space before single-digit fields that are shown without a leading zero.
        String patternNoSpace = sdf.toPattern();
        // The calendar used here is built from the date properties, and its zone is GMT, which
        // matches the time formatter.
        String patternWithSpace = adjustTimePattern(timeProps, createCalendar(fieldProps.getDateProperties(), locale),
                                                    patternNoSpace, date);
        if (patternWithSpace != null)
            sdf.applyPattern(patternWithSpace);

        text = sdf.format(date);

        // Restore original pattern so the cached SimpleDateFormat can be used again.
        if (patternWithSpace != null)
            sdf.applyPattern(patternNoSpace);
    }

    // Builds the pattern with a space inserted before each hour, minute or second field
    // that is shown without a leading zero and has a single digit for the given date.
    // Returns null if no change is needed.
    private String adjustTimePattern(TimeFieldProperties timeFieldProperties, Calendar calendar,
                                     String pattern, Date date)
    {
        calendar.setTime(date);
        // HOUR is the 12-hour field. A value of 0 is excluded from the 12-hour test, because 12
        // o'clock shows two digits. The 24-hour clock tests HOUR_OF_DAY.
        boolean mod12 = timeFieldProperties.getClockType() == ClockType.mod12;
        boolean adjust12Hour = timeFieldProperties.getHourType() == HourType.numericHourNoLeadingZero
                               && (mod12 ? calendar.get(Calendar.HOUR) > 0 && calendar.get(Calendar.HOUR) < 10
                                         : calendar.get(Calendar.HOUR_OF_DAY) < 10);
        boolean adjust12Minute = timeFieldProperties.getMinuteType() == MinuteType.numericMinuteNoLeadingZero
                                 && calendar.get(Calendar.MINUTE) < 10;
        boolean adjust12Second = timeFieldProperties.getSecondType() == SecondType.numericSecondNoLeadingZero
                                 && calendar.get(Calendar.SECOND) < 10;
        if (!adjust12Hour && !adjust12Minute && !adjust12Second)
            return null;

        StringBuilder adjustedPattern = new StringBuilder(pattern);
        if (adjust12Hour)
            adjustedPattern.insert(adjustedPattern.indexOf(mod12 ? "h" : "H"), ' ');
        if (adjust12Minute)
            adjustedPattern.insert(adjustedPattern.indexOf("m"), ' ');
        if (adjust12Second)
            adjustedPattern.insert(adjustedPattern.indexOf("s"), ' ');

        return adjustedPattern.toString();
    }

    private static String buildTimePattern(TimeFieldProperties properties)
    {
        StringBuilder pattern = new StringBuilder();

        boolean mod12 = (properties.getClockType() == ClockType.mod12);

        // AM/PM string for 12-hour time in a language that places it before the time.
        if (mod12 && properties.getAmPmType() == AMPMType.before)
            pattern.append('a');

        // Hour.
        switch (properties.getHourType())
        {
        case numericHourNoLeadingZero:
            pattern.append(mod12 ? 'h' : 'H');
            break;

        case numericHour:
            pattern.append(mod12 ? "hh" : "HH");
            break;

        case noHour:
        default:
            break;
        }

        boolean hasHours = properties.getHourType() != HourType.noHour;
        boolean hasMinutes = properties.getMinuteType() != MinuteType.noMinute;
        boolean hasSeconds = properties.getSecondType() != SecondType.noSecond;

        // The separator is added only when a later field is shown.
        if (hasHours && (hasMinutes || hasSeconds))
            appendQuoted(pattern, properties.getAmPmPattern());

        // Minute.
        switch (properties.getMinuteType())
        {
        case numericMinuteNoLeadingZero:
            pattern.append('m');
            break;

        case numericMinute:
            pattern.append("mm");
            break;

        case noMinute:
        default:
            break;
        }

        if (hasMinutes && hasSeconds)
            appendQuoted(pattern, properties.getSecondPattern());

        switch (properties.getSecondType())
        {
        case numericSecondNoLeadingZero:
            pattern.append('s');
            break;

        case numericSecond:
            pattern.append("ss");
            break;

        case noSecond:
        default:
            break;
        }

        // AM/PM string for 12-hour time in a language that places it after the time.
        if (mod12 && properties.getAmPmType() == AMPMType.after)
            pattern.append('a');

        return pattern.toString();
    }

    /**
     * Utility method to <code>DateTime</code> object for display on the clients.
     * This method takes the DateTime, splits it into date and time separately,
     * formats them separately and concatenates them to form a formatted DateTime
     * string.
     *
     * @param value          The <code>DateTimeValue</code> object to format.
     * @param fieldProps FieldProperties that specify the format of this object.
     * @param locale         Determines the <code>SimpleDateFormat</code> for the the format string.
     */
    private void formatDateTime (DateTimeValue value,
                                 FieldProperties fieldProps,
                                 Locale locale)
    {
        Long timeInNs = null;
        if (value.getTimeValue() != null)
            // Truncate the time to whole seconds.
            timeInNs = (long)(value.getTimeValue().getTimeInNs() / 1.0e9) * 1000000000;

        DateTimeValue normalizedValue = DateTimeValue.Normalize(value.getDateValue() == null ? null : value.getDateValue().getCRDate(),
                timeInNs);
        DateValue dateValue = normalizedValue.getDateValue();
        TimeValue timeValue = normalizedValue.getTimeValue();

        DateTimeFieldProperties dateTimeProps = fieldProps.getDateTimeProperties();
        String separator = dateTimeProps.getDateTimeSeparator();
       
        switch (dateTimeProps.getDateTimeOrder())
        {
        case dateOnly:
            formatDate(dateValue, fieldProps, locale);
            break;

        case timeOnly:
            formatTime(timeValue, fieldProps, locale);
            break;

        case dateThenTime:
            // formatDate and formatTime both write to text, so the first result is saved before
            // the second overwrites it.
            formatTime(timeValue, fieldProps, locale);
            String timeValueText = text;
            text = "";
            formatDate(dateValue, fieldProps, locale);
            text += separator;
            text += timeValueText;
            break;

        case timeThenDate:
            formatDate(dateValue, fieldProps, locale);
            String dateValueText = text;
            text = "";
            formatTime(timeValue, fieldProps, locale);
            // In time-then-date order the date text is saved first, so the time ends up in front.
            text += separator;
            text += dateValueText;
            break;

        default:
            assert false : "Unexpected DateTimeOrder";
        }
    }

// ***Number Formatting***
    /**
     * Format a <code>ScaledNumeric</code> object for display on the clients.
     *
     * @param value The scaled <code>double</code> value to format.
     * @param isExcel The <code>boolean</code > indicating formatting for excel.
     * @param fieldProps FieldProperties that specify the format of this object.
     */
    private void formatScaledNumeric (double value, boolean isExcel,
                                      FieldProperties fieldProps,
                                      Locale locale)
    {
        formatNumericDouble(value, isExcel, fieldProps.getNumericProperties(), locale);
    }

    /**
     * <code>formatDouble</code> formats the double value to be
     * used in both display and export.
     *
     * @param value The scaled <code>double</code> value to format.
     * @param isExcel The <code>boolean</code > indicating formatting for excel.
     * @param fieldProps FieldProperties that specify the format of this object.
     */
    private void formatDouble (double value, boolean isExcel,  FieldProperties fieldProps,
                               Locale locale)
    {
        formatNumericDouble(value, isExcel, fieldProps.getCurrencyFieldProperties(), locale);
    }

    /**
     * Formats a scaled double value.
     *
     * @param value  the scaled <code>double</code> value.
     * @param isExcel The <code>boolean</code > indicating formatting for excel.
     * @param numFieldProps the numeric properties.
     * @param locale helps formatting the specified value as per the given locale
     */
    private void formatNumericDouble(double value, boolean isExcel,
                                     NumericFieldProperties numFieldProps,
                                     Locale locale)
    {
        boolean formatUsingE = false;
        String exponentString = "";

        double roundedValue = value;

        // The value is rounded first and then truncated. Both steps work on the value scaled by
        // 100.
        roundedValue = roundValue(roundedValue, numFieldProps.getRoundingType());
        
        roundedValue = roundToPrecision(roundedValue, numFieldProps); // truncate to the displayed decimal places.

        // The zero check uses the rounded value, so a value that rounds or truncates to 0 still
        // shows the zero value string.
        if (roundedValue == 0.0 && numFieldProps.hasZeroValue())
        {
            // Show the zero value string, padded with a space for each decimal place.
            text = padRight(numFieldProps.getZeroValue(), ' ', numFieldProps.getDecimalPlaces());

            // In Excel export the currency symbol always stays on the negative affixes.
            boolean omitCurrencyFromNegative = !isExcel && numFieldProps.getSkipNegativeCurrencySymbol();

            appendCurrencySymbol(numFieldProps, omitCurrencyFromNegative);
            appendSign(numFieldProps, false);
            appendNumericAffixes(numFieldProps);
            return;
        }

        // the number of decimal places given by the rounding type.
        int roundingDigitCount = roundingDigitCount(numFieldProps.getRoundingType());

        int formattedDecimalPlaces = numFieldProps.getDecimalPlaces();

        // The displayed decimal places are capped at the rounding precision. Any further places
        // are padded with zeros further down.
        if(roundingDigitCount > 0)
        {
            formattedDecimalPlaces = Math.min(formattedDecimalPlaces, roundingDigitCount);
        }

        DecimalFormat format = ((ThreadFormatCache) formatCaches.get()).getDecimalFormat(locale);

        // Values whose absolute value is at least 1e17 are shown in exponent form.
        if (Math.abs(roundedValue/hundred) >= scaleLimit)
        {
            // Example: with 2 decimal places the pattern is "0.00E+000".
            String eformat = padRight("0.", '0', formattedDecimalPlaces) + "E+000";

            String defaultFormat = format.toPattern();
            format.applyPattern(eformat);
            text = format.format(Math.abs(roundedValue/hundred));

            // The cached DecimalFormat is shared by every call on this thread, so its pattern has
            // to be restored.
            format.applyPattern(defaultFormat);

            // Infinity and NaN keep the text produced by the formatter, with no exponent split.
            if (!Double.isInfinite(roundedValue) && !Double.isNaN(roundedValue))
            {
                formatUsingE = true;

                // Replace the decimal point with the decimal separator of the properties.
                if (formattedDecimalPlaces > 0)
                {
                    int posDecimal = text.indexOf('.');
                    assert posDecimal > 0 : "Faied Assert: decimalIndex > 0";
					// The cached format always uses '.' as its decimal separator, so it can be
					// found here and replaced.
					text = text.substring(0, posDecimal) + numFieldProps.getDecimalSymbol() + text.substring(posDecimal + 1);
                }

                int posExponent = text.indexOf('E');
                assert posExponent > 0 : "Failed Assert; exponentIndex > 0";
                // The exponent digits are held apart so that decimal padding can go between the
                // mantissa and the marker.
                exponentString = text.substring(posExponent + 1);
                text = text.substring(0, posExponent);
            }
        }
        else
        {
			// Compute the number of digits required to represent the integer portion.
            // Magnitude() returns a non-negative number.
            int plusExponent = NumberUtil.magnitude(Math.abs(roundedValue / hundred)) + 1;


            // Near 15 significant digits a plain double format could show unreliable digits. Here
            // 15 significant digits are taken from exponent form, and the rest are filled with
            // zeros.
            if (plusExponent >= 15 - formattedDecimalPlaces)
            {
                // Take the significant digits from an exponent form and place
                // the decimal point ourselves.
                String stringToConvert = padRight("0.", '0', 14) + "E0";
                String oldPattern = format.toPattern();
				format.applyPattern(stringToConvert);
				// This divides by 100 directly, which is the same as the hundred constant.
				String formattedValue = format.format(Math.abs(roundedValue/100));
				format.applyPattern(oldPattern);
                int posDecimal = formattedValue.indexOf('.');
                int posExponent = formattedValue.indexOf('E');
                // The buffer starts with the mantissa digits before the exponent, including the
                // decimal point.
                StringBuilder buffer = new StringBuilder(formattedValue.substring(0, posExponent));

				//Remove the decimal sign from the string.
                buffer.deleteCharAt(posDecimal);
                // add enough zeros for the integer digits and the decimal places.
                int zeroCount = (plusExponent + formattedDecimalPlaces) - buffer.length();
                while (zeroCount-- > 0)
                {
                    buffer.append('0');
                }

                // Set the proper decimal point position.
                if (formattedDecimalPlaces > 0)
                    buffer.insert(plusExponent, '.');
                text = buffer.toString();
            }

           else
            {
                int minIntDigits	= format.getMinimumIntegerDigits();
                if (numFieldProps.isUseLeadingZero()) // Show leading zeroes turned on
                {
                    // A minimum of one integer digit keeps a leading "0" in front of fractions,
                    // such as "0.5".
                    int newMinIntDigits = Math.max(1, minIntDigits);
                    format.setMinimumIntegerDigits(newMinIntDigits);

                }

                format.setMinimumFractionDigits(formattedDecimalPlaces);
                format.setMaximumFractionDigits(formattedDecimalPlaces);

                // Grouping is turned off here because applyGrouping inserts the separators from
                // the properties afterwards.
                format.setGroupingUsed(false);

                text = format.format (Math.abs (roundedValue/hundred));

                if (numFieldProps.isUseLeadingZero()) // Show leading zeroes turned on
                {
                    // Restores the shared cached format for later calls on this thread.
                    format.setMinimumIntegerDigits(minIntDigits);
                }


             }
        }

        // Pad to the right with zeroes up to the requested number of decimal places.
        text = padRight(text, '0', numFieldProps.getDecimalPlaces() - formattedDecimalPlaces);

        if (formatUsingE)
        {
            text += exponentMarker;
            
            text += exponentString;
        }

        // avoid removing the leading zeros if the decimal places are totally suppressed
        // and there is no show all digits and the value is zero.
        boolean emptyDecimal = numFieldProps.getDecimalPlaces() == 0;
        boolean showAllDigits = numFieldProps.isUseLeadingZero();
        boolean formattedValueIsZero = roundedValue == 0;

        // Leading zeros are kept only when there are no decimal places, showAllDigits is off and
        // the value is zero, so a bare 0 does not become empty.
        boolean removeLeadingZeros = !(emptyDecimal && !showAllDigits && formattedValueIsZero);

        // Zeros are trimmed only when leading zeros are not shown and the zero case above does not
        // apply.
        if (! (numFieldProps.isUseLeadingZero() || !removeLeadingZeros) )
            trimLeadingZeros();

        // Exponent text is never grouped. Its decimal separator was already replaced above.
        if (!formatUsingE)
            applyGrouping (numFieldProps);

        boolean omitCurrencyFromNegative = !isExcel && numFieldProps.getSkipNegativeCurrencySymbol();

        appendCurrencySymbol(numFieldProps, omitCurrencyFromNegative);

        // The sign is decided on the rounded value, so a value
        // truncated to 0 gets no negative prefix or suffix.
        if(numFieldProps.getUseReverseSign())  // reversed sign
        {
            // With a reversed sign, positive values get the negative affixes instead.
            appendSign(numFieldProps, roundedValue > 0);
        }
        else
        {
            appendSign(numFieldProps, roundedValue < 0);
        }

        appendNumericAffixes(numFieldProps);
    }

    /**
     * append the specified numberic prefix and suffix
     * @param numericProps the properties
     */
    private void appendNumericAffixes(NumericFieldProperties numericProps)
    {
        String numSuffix = numericProps.getSuffix();
        if (numSuffix != null && numSuffix.length() > 0)
        {
            floatingTrailingNegSuffix = appendString(floatingTrailingNegSuffix, numSuffix);
            floatingTrailingSuffix = appendString(floatingTrailingSuffix, numSuffix);
        }
        String numPrefix = numericProps.getPrefix();
        if (numPrefix != null && numPrefix.length() > 0)
        {
            // Prefixes are inserted at 0, so they sit outside any sign and currency symbol.
            // Suffixes are appended last for the same reason.
            floatingLeadingNegPrefix = insertString(floatingLeadingNegPrefix, 0, numPrefix);
            floatingLeadingPrefix = insertString(floatingLeadingPrefix, 0, numPrefix);
        }
    }

    /**
     * This method mainly handle the integer case plus Unsigned property.
     * @param intValue the unformatted \ unconverted value being formatted
     * @param isSigned the signed property for the field being formatted.
     * @param isExcel The <code>boolean</code > indicating formatting for excel.
     * @param fieldProps FieldProperties that specify the format of this object.
     */
    private void formatLong (long intValue, boolean isSigned, boolean isExcel, FieldProperties fieldProps)
    {
        NumericFieldProperties numProps = fieldProps.getNumericProperties();
        if(intValue == 0 && numProps.hasZeroValue())
        {
            //Show the zero value string, padded with a space for each decimal place.
            text = padRight(numProps.getZeroValue(), ' ', numProps.getDecimalPlaces());

            boolean omitCurrencyFromNegative = !isExcel && numProps.getSkipNegativeCurrencySymbol();

            appendCurrencySymbol(numProps, omitCurrencyFromNegative);
            appendSign(numProps, false);
            appendNumericAffixes(numProps);

            return;
        }

        double valueToBeFormatted = intValue;

        // Unsigned types use 2^32 as the wrap, so the value is read as an unsigned 32-bit number.
        // Example: -1 becomes 4294967295.
        if (!isSigned && intValue < 0)
        {
            // An unsigned value read as a negative long is shifted by 2^32.
            valueToBeFormatted = intValue + 4294967296L;
        }


        // Round the value scaled by 100.
        valueToBeFormatted = roundValue(valueToBeFormatted*hundred, numProps.getRoundingType());
        valueToBeFormatted = valueToBeFormatted/hundred;

        // Any fraction left after rounding is dropped. The sign is applied through the affixes,
        // never in the text.
        long intValToUse = (long)Math.abs(valueToBeFormatted);

        boolean decimalVisible = (numProps.getDecimalPlaces() > 0);

        text = Long.toString(intValToUse);

        if (decimalVisible)
            appendDecimalPoint(numProps);

        applyGrouping (numProps);

        boolean omitCurrencyFromNegative = (!isExcel && numProps.getSkipNegativeCurrencySymbol());

        appendCurrencySymbol(numProps, omitCurrencyFromNegative);

        // Unsigned values never get a sign affix.
        if(isSigned)
        {
            if(numProps.getUseReverseSign())  // reversed sign
            {
                // The sign is tested on the original value, not the rounded one.
                appendSign(numProps, intValue > 0);
            }
            else
            {
                appendSign(numProps, intValue < 0);
            }
        }
        appendNumericAffixes(numProps);
    }

    private void trimLeadingZeros()
    {
        int zeros = 0;

        while(zeros < text.length() && text.charAt (zeros)  == '0')
            ++zeros;

        if (zeros > 0)
        {
            // Trim off the leading zeros
            text = text.substring (zeros);
        }
    }

    /**
     * Returns true if the rounding type rounds to more decimal places than
     * the given number of displayed decimal places.
     * @param rounding the specified rounding type
     * @param digitCount the number of decimal places displayed
     * @return true if the displayed decimal places are fewer than the
     * rounding decimal places
     */
    boolean hasRoundingDigits(RoundingType rounding, int digitCount)
    {
        // The digit counts here match roundingDigitCount. The two switches must stay in step.
        switch (rounding)
        {
        case toTenBillionth:
            return digitCount <10;
        case toBillionth:
            return digitCount < 9;
        case toHundredMillionth:
            return digitCount < 8;
        case toTenMillionth:
            return digitCount < 7;
        case toMillionth:
            return digitCount < 6;
        case toHundredThousandth:
            return digitCount < 5;
        case toTenThousandth:
            return digitCount < 4;
        case toThousandth:
            return digitCount < 3;
        case toHundredth:
            return digitCount < 2;
        case toTenth:
            return digitCount < 1;
        default:
            return false;
        }
    }

    /**
     * Truncates the scaled value to the displayed decimal places when the
     * rounding type rounds to more decimal places than are displayed.
     * @param value double scaled value of the number to be truncated
     * @param props NumericFieldProperties
     * @return the truncated value
     */
    private double roundToPrecision(double value, NumericFieldProperties props)
    {
        double roundedValue = value;
        // Truncation happens only when the rounding type keeps more digits than are displayed.
        // Otherwise the rounding already fixed the displayed digits.
        if (hasRoundingDigits(props.getRoundingType(), props.getDecimalPlaces()) )
        {
            double rounder = 0.10;

            // The value is scaled by 100.
            switch (props.getDecimalPlaces())
            {
            // The rounder equals 10^(decimalPlaces-2), because the value is scaled by 100.
            // Example: 3 places gives 10.
            case 0:
            {
                rounder = .01;
                break;
            }
            case 1:
            {
                rounder = 0.1;
                break;
            }
            case 2:
            {
                rounder = 1;
                break;
            }
            case 3:
            {
                rounder = 10;
                break;
            }
            case 4:
            {
                rounder = 100;
                break;
            }
            case 5:
            {
                rounder = 1000;
                break;
            }
            case 6:
            {
                rounder = 10000;
                break;
            }
            case 7:
            {
                rounder = 100000;
                break;
            }
            case 8:
            {
                rounder = 1000000;
                break;
            }
            case 9:
            {
                rounder = 10000000;
                break;
            }
            case 10:
            {
                rounder = 100000000;
                break;
            }
            // Above 10 decimal places no truncation is done and the value is returned unchanged.
            default:
                return roundedValue;
            }

            boolean nonNegative = (roundedValue < 0)? false : true;

            // now apply the truncation towards zero based on the rounder value
            if(nonNegative)
            {
                // Truncates toward zero rather than rounding. Example: 2 decimal places gives
                // rounder 1, so a scaled 123.789 becomes 123, which displays as 1.23.
                roundedValue = Math.floor(roundedValue * rounder)/rounder;
            }
            else
            {
                // Negative values are floored on their magnitude so that truncation still moves
                // toward zero.
                roundedValue = -Math.floor(-roundedValue * rounder)/rounder;
            }
        }

        return roundedValue;
    }


    /**
     * Get the number of decimal places to be used for the
     * rounding.
     */
    private int roundingDigitCount(RoundingType roundingType)
    {
        // Rounding types that round to a unit or coarser return 0, which means the displayed
        // decimal places are left as set.
        switch(roundingType)
        {
        case toTenBillionth: return 10;
        case toBillionth: return 9;
        case toHundredMillionth: return 8;
        case toTenMillionth: return 7;
        case toMillionth: return 6;
        case toHundredThousandth: return 5;
        case toTenThousandth: return 4;
        case toThousandth: return 3;
        case toHundredth: return 2;
        case toTenth: return 1;
           default:
                   break;
        }

        return 0;
    }



    /**
     * Appends sign (if necessary) to one of the 8 string positions.
     * @param properties NumericFieldProperties of this object.
     * @param isNegative indicates if the number being written out is negative.
     */
    private void appendSign(NumericFieldProperties properties, boolean isNegative)
    {
        switch (properties.getNegativeType())
        {
        case leadingMinus:
            // we do this method first b/c we might put the chars in
            // the fixed leading prefix.
        {
            // The currency symbol was appended before appendSign, so insert and append put the
            // sign on the correct side of it.
            appendLeadingSign(properties, isNegative, '-');
        }
            break;
        case trailingMinus:
        {
            appendTrailingSign(properties, isNegative, '-');
        }
            break;
        case bracketed:
        {
            // we do the leading parenteses first b/c we might put the fixed leading prefix
            appendLeadingSign(properties, isNegative, '(');

            appendTrailingSign(properties, isNegative, ')');
        }
            break;
        default :
            break;
        }
    }

    /**
     * Appends sign (if necessary) to one of the 2 leading chars position.
     * @param properties NumericFieldProperties of this object.
     * @param isNegative indicates if the number being written out is negative.
     * @param ch char to be appended;
     */
    private void appendLeadingSign(NumericFieldProperties properties, boolean isNegative, char ch)
    {
        // With an inside-negative leading currency, the sign goes in front of everything already
        // in the prefix, so it sits outside the currency symbol. Otherwise it is appended after
        // the symbol.
        if (properties.getCurrencyPosition() == CurrencyPosition.leadingCurrencyInsideNegative)
        {
            // if the currency symbol is fixed signs should be in the fixed strings
            if (properties.getCurrencySymbolType() == CurrencySymbolType.fixed)
            {
                // The positive prefix gets the character too, so getPaddedText can pad the space
                // it takes up.
                fixedLeadingPrefix = insertChar(fixedLeadingPrefix, 0, ch);

                if(isNegative)
                    fixedLeadingNegPrefix = insertChar(fixedLeadingNegPrefix, 0, ch);

            }
            else
            {
                // if the sign is floating, they should be adorn to the existing
                // leading sign
                floatingLeadingPrefix= insertChar(floatingLeadingPrefix, 0, ch);

                if(isNegative)
                    floatingLeadingNegPrefix= insertChar(floatingLeadingNegPrefix, 0, ch);
            }
        }
        else
        {
            // they are always floating.
            floatingLeadingPrefix = appendChar(floatingLeadingPrefix,ch);

            if(isNegative)
                floatingLeadingNegPrefix = appendChar(floatingLeadingNegPrefix,ch);
        }
    }

    /**
     * Appends sign (if necessary) to one of the 2 trailing chars position.
     * @param properties NumericFieldProperties of this object.
     * @param isNegative indicates if the number being written out is negative.
     * @param ch char to be appended;
     **/
    private void appendTrailingSign(NumericFieldProperties properties, boolean isNegative, char ch)
    {
        // With an inside-negative trailing currency, the sign is appended after the symbol.
        // Otherwise it goes in front of the floating suffix.
        if (properties.getCurrencyPosition() == CurrencyPosition.trailingCurrencyInsideNegative)
        {
            if (properties.getCurrencySymbolType() == CurrencySymbolType.fixed)
            {
                fixedTrailingSuffix = appendChar(fixedTrailingSuffix,ch);

                if(isNegative)
                    fixedTrailingNegSuffix = appendChar(fixedTrailingNegSuffix,ch);
            }
            else
            {
                floatingTrailingSuffix = appendChar(floatingTrailingSuffix,ch);

                if(isNegative)
                    floatingTrailingNegSuffix = appendChar(floatingTrailingNegSuffix,ch);

            }
        }
        else
        {
            // The sign goes in front of the floating trailing suffix.
            floatingTrailingSuffix = insertChar(floatingTrailingSuffix, 0, ch);

            if(isNegative)
                floatingTrailingNegSuffix = insertChar(floatingTrailingNegSuffix,0,ch);

        }
    }

    /**
     * Appends currency symbol (if necessary) to one of the 4 leading / trailing chars position.
     * @param properties NumericFieldProperties of this object.
     * @param omitFromNegative if true, the symbol is not added to the negative affixes.
     */
    private void appendCurrencySymbol(NumericFieldProperties properties, boolean omitFromNegative)
    {
        // Check if the currency symbol is leading
        boolean isLeading =
                (properties.getCurrencyPosition() == CurrencyPosition.leadingCurrencyInsideNegative)
                        || (properties.getCurrencyPosition() == CurrencyPosition.leadingCurrencyOutsideNegative);

        switch (properties.getCurrencySymbolType())
        {
        case none :
            // noops, no strings to add.
            break;
        case fixed :
            if(isLeading)
            {
                fixedLeadingPrefix = appendString(fixedLeadingPrefix, properties.getCurrencySymbol());

                if(!omitFromNegative)
                    fixedLeadingNegPrefix = appendString(fixedLeadingNegPrefix, properties.getCurrencySymbol());
            }
            else
            {
                fixedTrailingSuffix= appendString(fixedTrailingSuffix, properties.getCurrencySymbol());

                if(!omitFromNegative)
                    fixedTrailingNegSuffix = appendString(fixedTrailingNegSuffix, properties.getCurrencySymbol());
            }
            break;
        case floating :
            if(isLeading)
            {
                floatingLeadingPrefix = appendString(floatingLeadingPrefix, properties.getCurrencySymbol());

                if(!omitFromNegative)
                    floatingLeadingNegPrefix = appendString(floatingLeadingNegPrefix, properties.getCurrencySymbol());
            }
            else
            {
                floatingTrailingSuffix = appendString(floatingTrailingSuffix, properties.getCurrencySymbol());

                if(!omitFromNegative)
                    floatingTrailingNegSuffix = appendString(floatingTrailingNegSuffix, properties.getCurrencySymbol());
            }
            break;
        }
    }

    /**
     * Inserts the thousands separators into the text and replaces the
     * decimal point with the decimal separator of the field properties.
     * @param properties NumericFieldProperties of this object.
     */
    private void applyGrouping(NumericFieldProperties properties)
    {
        String thousandsSeparator = properties.getThousandSymbol();
        String decimalPointString = properties.getDecimalSymbol();
        boolean hasDecimalPoint = true;

        // Nothing is rewritten when there are no separators to insert and the decimal separator is
        // '.'.
        if ((thousandsSeparator.length() != 0 && properties.isUseThousandSeparator())
                || !decimalPointString.equals("."))
        {
            int decimalIndex = text.indexOf('.');
            if (decimalIndex == -1)
            {
                hasDecimalPoint = false;
                decimalIndex = text.length();
            }

            // With 3 or fewer integer digits nothing is grouped, and only the decimal separator
            // below is replaced.
            if (decimalIndex > 3 && properties.isUseThousandSeparator() && thousandsSeparator.length() != 0)
            {
                // Build the grouped text in a single buffer.
                int nGroups = ((decimalIndex - 1) / 3) + 1;
                assert nGroups > 1 : "Failed Assert: nGroups > 1";
                int separatorLength = thousandsSeparator.length();
                // Room for the text, plus the longer decimal separator in place of '.', plus one
                // separator between each pair of groups.
                char targetBuffer[] = new char[text.length()
                                               + (hasDecimalPoint ? decimalPointString.length() - 1 : 0)
                                               + (nGroups - 1) * separatorLength];
                int sourceIndex = 0;
                int targetIndex = 0;
                int digitsInCurrentGroup = ((decimalIndex - 1) % 3) + 1;
                while (nGroups-- > 1)
                {
                    text.getChars(sourceIndex, sourceIndex + digitsInCurrentGroup, targetBuffer, targetIndex);
                    targetIndex += digitsInCurrentGroup;
                    sourceIndex += digitsInCurrentGroup;
                    thousandsSeparator.getChars(0, separatorLength, targetBuffer, targetIndex);
                    targetIndex += separatorLength;
                    digitsInCurrentGroup = 3;
                }

                if (hasDecimalPoint)
                {
                    text.getChars(sourceIndex, decimalIndex, targetBuffer, targetIndex);
                    targetIndex += decimalIndex - sourceIndex;
                    // skip the decimal point of the text
                    sourceIndex = decimalIndex + 1;
                    decimalPointString.getChars(0, decimalPointString.length(), targetBuffer, targetIndex);
                    targetIndex += decimalPointString.length();
                    text.getChars(sourceIndex, text.length(), targetBuffer, targetIndex);
                }
                else
                {
                    text.getChars(sourceIndex, text.length(), targetBuffer, targetIndex);
                }

                text = new String(targetBuffer);
                return;
            }

            // The text formatted so far always uses '.', so it is swapped for the separator from
            // the properties.
            if (hasDecimalPoint && !decimalPointString.equals("."))
                text = text.substring(0, decimalIndex) + decimalPointString + text.substring(decimalIndex + 1);
        }
    }

    /**
     * Appends a decimal point followed by a zero for each decimal place.
     */
    private void appendDecimalPoint(NumericFieldProperties properties)
    {
        StringBuilder stringBuilder = new StringBuilder(text);

        // We put the decimal in without any check
        stringBuilder.append('.');

        int numDecZeros = properties.getDecimalPlaces();
        while (numDecZeros-- > 0)
        {
            stringBuilder.append('0');
        }
        text = stringBuilder.toString();
    }

    /**
     * Rounds a value scaled by 100, half away from zero, to the precision
     * given by the rounding type.
     */
    private double roundValue(double value, RoundingType roundingType)
    {
        // Every factor in the switches below assumes the value is the real number times 100.
        final int NUMBER_SCALING_FACTOR = 2;

        CrystalAssert.ASSERT(NUMBER_SCALING_FACTOR==2, "Failed Assert; NumberScalingFactor == 100");

        // The value is normalized before rounding, and it is made non-negative so that floor
        // behaves the same way for both signs.
        double valAfterScale = NumberUtil.normalize(value);

        boolean isPositive = valAfterScale >= 0;
        valAfterScale = isPositive? valAfterScale : -valAfterScale;


        switch(roundingType)
        {
        // Rounding within the fractional part of the scaled value.
        case toTenBillionth:
        case toBillionth:
        case toHundredMillionth:
        case toTenMillionth:
        case toMillionth:
        case toHundredThousandth:
        case toTenThousandth:
        case toThousandth:
            {
                double factor = 1.0;
                switch(roundingType)
                {
                case toTenBillionth:
                    factor = 1E08;
                    break;
                case toBillionth:
                    factor = 1E07;
                    break;
                case toHundredMillionth:
                    factor = 1E06;
                    break;
                case toTenMillionth:
                    factor = 100000.0;
                    break;
                case toMillionth:
                    factor = 10000.0;
                    break;
                case toHundredThousandth:
                    factor = 1000.0;
                    break;
                case toTenThousandth:
                    factor = 100.0;
                    break;
                case toThousandth:
                    factor = 10.0;
                    break;
                default:
                    break;
                }

                // Only the fractional part of the scaled value is rounded, so the integer part
                // stays exact. Example: roundToThousandth uses factor 10, so 123.456 (1.23456)
                // becomes 123 + floor(4.56+0.5)/10 = 123.5, which is 1.235.
                valAfterScale = Math.floor(valAfterScale) + (Math.floor((valAfterScale % 1.0) * factor + 0.50) / factor);
            }
            break;

        // Rounding to whole multiples of the scaled value.
        case toHundredth:
        case toTenth:
        case toUnit:
        case toTen:
        case toHundred:
        case toThousand:
        case toTenThousand:
        case toHundredThousand:
        case toMillion:
            {
                double factor = 1.0;
                switch(roundingType)
                {
                case toHundredth:
                    factor = 1.0;
                    break;
                case toTenth:
                    factor = 10.0;
                    break;
                case toUnit:
                    factor = 100.0;
                    break;
                case toTen:
                    factor = 1000.0;
                    break;
                case toHundred:
                    factor = 10000.0;
                    break;
                case toThousand:
                    factor = 100000.0;
                    break;
                case toTenThousand:
                    factor = 1E06;
                    break;
                case toHundredThousand:
                    factor = 1E07;
                    break;
                case toMillion:
                    factor = 1E08;
                    break;
                default:
                    break;
                }

                // Whole-multiple rounding on a value scaled by 100, half away from zero because
                // the sign was removed above. Example: roundToTen uses factor 1000, so 12345
                // (123.45) becomes floor(12.345+0.5)*1000 = 12000, which is 120.
                valAfterScale = Math.floor(valAfterScale / factor + 0.5) * factor;
            }
            break;
        default:
            break;

        }
        valAfterScale =  (isPositive? (valAfterScale) : (-valAfterScale));
        return valAfterScale;
    }

    //----------------------------------------------------------------------
    // string helpers
    //----------------------------------------------------------------------

    //returns a replicated string given num character appended to end of str

    private static String padRight(String str, char ch, int num)
    {
        int i = num;
        // A count of zero or less returns the string unchanged.
        if (i <=0)
            return str;

        if (i==1)
            return str+ch;

        StringBuilder sb = new StringBuilder(str);

        while (i-- > 0)
        {
            sb.append (ch);
        }
        return sb.toString();
    }

    /**
     * Appends the <code>char</code> to the
     * <code>StringBuilder</code>.  If the builder is null, it creates a new
     * one, otherwise it just appends to the existing one.
     * @param str The <code>StringBuilder</code> to receive the character.
     * @param ch The character to be appended.
     * @return The new or existing <code>StringBuilder</code>.
     */
    private static StringBuilder appendChar(StringBuilder str, char ch)
    {
        StringBuilder sb = str;

        if (sb == null)
            sb = new StringBuilder();

        return sb.append(ch);
    }

    /**
     * Appends the <code>String</code> to the
     * <code>StringBuilder</code>.  If the builder is null, it creates a new
     * one, otherwise it just appends to the existing one.
     * @param str The <code>StringBuilder</code> to receive the character.
     * @param s The <code>String</code> to be appended.
     * @return The new or existing <code>StringBuilder</code>.
     */
    private static StringBuilder appendString(StringBuilder str, String s)
    {
        StringBuilder sb = str;

        if (sb == null)
            sb = new StringBuilder(s);
        else
            sb.append(s);

        return sb;
    }

    /**
     * Inserts the <code>char</code> to the
     * <code>StringBuilder</code>.  If the builder is null, it creates a new
     * one, otherwise it just inserts to the existing one.   The item is
     * inserted at the index.
     * @param str The <code>StringBuilder</code> to receive the character.
     * @param index The poisition in the string where to insert.
     * @param ch The character to be inserted.
     * @return The new or existing <code>StringBuilder</code>.
     */
    private static StringBuilder insertChar(StringBuilder str, int index, char ch)
    {
        StringBuilder sb = str;

        if (sb == null)
        {
            sb = new StringBuilder();
        }

        return sb.insert(index, ch);
    }


    /**
     * Inserts the <code>String</code> to the
     * <code>StringBuilder</code>.  If the builder is null, it creates a new
     * one, otherwise it just inserts to the existing one.   The item is
     * inserted at the index.
     * @param str The <code>StringBuilder</code> to receive the character.
     * @param index The poisition in the string where to insert.
     * @param s The character to be inserted.
     * @return The new or existing <code>StringBuilder</code>.
     */
    private static StringBuilder insertString(StringBuilder str, int index, String s)
    {
        StringBuilder sb = str;

        if (sb == null)
        {
            sb = new StringBuilder();
        }

        return sb.insert(index, s);
    }

    // Prefixes and suffixes of the formatted text.
    private StringBuilder fixedLeadingPrefix		= null;
    private StringBuilder fixedLeadingNegPrefix	= null;
    private StringBuilder fixedTrailingSuffix	= null;
    private StringBuilder fixedTrailingNegSuffix = null;
    private StringBuilder floatingLeadingPrefix = null;
    private StringBuilder floatingLeadingNegPrefix	= null;
    private StringBuilder floatingTrailingSuffix	= null;
    private StringBuilder floatingTrailingNegSuffix = null;

    /**
     * The formatted field value.  Will not contain any prefixes/suffixes.
     */
    private String text = "";

    /// Crystal date of the POSIX epoch.
    private static final DateValue epochDate = DateValue.fromYMD(1970, 1, 1);

    private static final TimeZone gmtZone = TimeZone.getTimeZone("GMT");

    private static final long millisPerDay = 86400000L;

    /// The ScaledDouble number is normalized by dividing by 100.
    private static final double hundred = 100.0;

    /// The amount to check for magnitude when considering the overflow for
    /// exponent format.
    private static final double scaleLimit				= 1.0e17;

    /// The exponent marker of the formatted text.
    private static final String exponentMarker = "e";


    // Per-thread cache of the formatters.
    private static ThreadLocal formatCaches = new ThreadLocal()
    {
        @Override
        public Object initialValue()
        {
            return new ThreadFormatCache();
        }
    };


    private static class ThreadFormatCache
    {
        private Map<Locale,DecimalFormat> decimalFormats;
        private Map<Locale,Map<DateFieldProperties,SimpleDateFormat>> dateFormats;
        private Map<Locale,Map<TimeFieldProperties,SimpleDateFormat>> timeFormats;

        public ThreadFormatCache()
        {
            decimalFormats = new HashMap<Locale,DecimalFormat>();
            dateFormats = new HashMap<Locale,Map<DateFieldProperties,SimpleDateFormat>>();
            timeFormats = new HashMap<Locale,Map<TimeFieldProperties,SimpleDateFormat>>();
        }

        /**
        * @param locale
        * @return a <code>decimalFormat</code> for that <code>locale</code>
        */
        public DecimalFormat getDecimalFormat(Locale locale)
       {
           DecimalFormat df = decimalFormats.get(locale);

           if (df == null)
           {
               df = com.dranetor.reports.common.locale.FormatterCache.GetDecimalFormatter(locale);
               DecimalFormatSymbols decSymbols = df.getDecimalFormatSymbols();
    
               // Enforce the decimal point to be dot, so it can be located in the formatted text.
               decSymbols.setDecimalSeparator('.');
    
               // Set the exponent separator
                decSymbols.setExponentSeparator("E");
                df.setDecimalFormatSymbols(decSymbols);
               // The cached DecimalFormat is changed by callers for each format and restored
               // afterwards.
               decimalFormats.put(locale, df);
           }

           return df;
        }

        /**
         * Checks if the format have been used before. If so, reuse the cached format. Otherwise,
         * create a new one and add it to the cache.
         * @param properties date properties
         * @param locale locale
         * @return SimpleDateFormat to use to format Date.
         */
        public SimpleDateFormat getDateFormat(DateFieldProperties properties, Locale locale)
        {
            Map<DateFieldProperties,SimpleDateFormat> cache = dateFormats.get(locale);
            if (cache == null)
            {
                cache = new HashMap<DateFieldProperties,SimpleDateFormat>();
                dateFormats.put(locale,cache);
            }

            // Properties are used as map keys, so their equality decides whether a cached
            // formatter is reused.
            SimpleDateFormat sdf = cache.get(properties);
            if (sdf == null)
            {
                sdf = buildDateFormat(properties,locale);
                cache.put(properties,sdf);
            }
            return sdf;
        }

        /**
         * Checks if the format have been used before. If so, reuse the cached format. Otherwise,
         * create a new one and add it to the cache.
         * @param properties time properties
         * @param locale locale to be used to create the <code>SimpleDateFormat</code>
         * @return SimpleDateFormat to use to format the time.
         */
        SimpleDateFormat getTimeFormat(TimeFieldProperties properties, Locale locale)
        {
            Map<TimeFieldProperties,SimpleDateFormat> cache = timeFormats.get(locale);
            if (cache == null)
            {
                cache = new HashMap<TimeFieldProperties,SimpleDateFormat>();
                timeFormats.put(locale,cache);
            }
            SimpleDateFormat sdf = cache.get(properties);
            if (sdf == null)
            {
                sdf = buildTimeFormat(properties, locale);
                cache.put(properties,sdf);
            }
            return sdf;
        }

        /**
         * Builds a date format using a set of date properties.
         * @param properties the date properties to build the format
         * @param locale the locale to be used
         * @return SimpleDateFormat
         */
        private static SimpleDateFormat buildDateFormat(DateFieldProperties properties, Locale locale)
        {
            String pattern = buildDatePattern(properties);

            // Create a calendar from ICU calendar facilities.
            Calendar calendar = createCalendar(properties, locale);

            DateFormatSymbols dfs = properties.getFormatSymbols(calendar, locale);

            // Create the simple date format via ICU entities.
            SimpleDateFormat sdf = (SimpleDateFormat)
                    calendar.getDateTimeFormat(DateFormat.MEDIUM, DateFormat.FULL, locale);

            // The locale's default pattern is replaced. The formatter keeps the calendar of the
            // chosen calendar type.
            sdf.applyPattern(pattern);
            sdf.setDateFormatSymbols(dfs);

            return sdf;
        }

         /**
         * Builds a time format using a set of time properties.
         * @param properties the time properties to build the format
         * @param locale the locale to be used
         * @return SimpleDateFormat
         */
        private static SimpleDateFormat buildTimeFormat(TimeFieldProperties properties, Locale locale)
        {
            String pattern = buildTimePattern(properties);

            Calendar calendar = Calendar.getInstance(locale);

            DateFormatSymbols dfs = properties.getDateFormatSymbols(calendar, locale);

            // Create the simple date format via ICU entities.
            SimpleDateFormat sdf = (SimpleDateFormat)
                    FormatterCache.GetTimeFormatter(calendar, locale);

            sdf.applyPattern(pattern);
            sdf.setDateFormatSymbols(dfs);

            // Times are formatted in GMT.
            sdf.setTimeZone(FormattedFieldValue.gmtZone);
            return sdf;
        }





    }

    /**
     * Formats a <code>CrystalValue</code> into the string representation according
     * to the group options.
     * @param value The <code>CrystalValue</code> to be converted to string
     * @param grpOpts The <code>IGroupOptions</code> object.  This <code>IGroupOptions </code> indicates
     *                the period grouping on date, and which period boundary to apply.
     * @param isExcelExport  The <code>booelan</code> flag which indicates if this formatting
     *                       is done for excel export
     * @param fieldFmt The <code>FieldProperties</code> associated with this value.
     * @param locale The <code>Locale</code>
     * @return StringValue the string representation of the value.
     *          Or null if the <code>CrystalValue</code> is invalid.
     */
    public static StringValue formatAsString (CrystalValue value,
                                              IGroupOptions grpOpts,
                                              boolean isExcelExport,
                                              FieldProperties fieldFmt,
                                              Locale locale)
    {
        if (value == null)
            return null;

        // The value type comes from the group's condition field, not from the value.
        ValueType valueType = grpOpts.getConditionField().getValueType ();

        // just return the value as it, since no need to format it here.
        if (value instanceof StringValue)
        {
            return (StringValue)value;
        }

        FieldProperties tempFP = fieldFmt;
        String fmtStr = "";
        Object valObj = null; // the value we will refer after formatting.
        if (tempFP == null)
        {
            // No properties given, so create default ones for the value type.
            FieldProperties formatFieldProperties = new FieldProperties();

            tempFP = SystemFieldProperties.forExport(locale, valueType, formatFieldProperties);
        }
        else if (valueType == ValueType.date || valueType == ValueType.time || valueType == ValueType.dateTime)
        {
            // Note: we have to make a copy (dup) of
            // the original properties before change anything
            // on it. Otherwise, the report def will be changed
            // accidentally.
            tempFP = new FieldProperties(tempFP);
        }


        FormattedFieldValue fmtval = null;
        if (valueType != ValueType.date && valueType != ValueType.time && valueType != ValueType.dateTime)
        {
            fmtval = FormattedFieldValue.create(value,valueType, tempFP, locale,false);
        }
        else
        {
            //else date or time, just pick up the period part from the group options
            int groupPeriod = grpOpts.getGroupCondition();

            // adjust the format based on the period
            adjustForPeriod(valueType, groupPeriod, tempFP);

            // truncate value based on the period
            CrystalValue val = truncateToPeriod(value,
                    valueType,
                    groupPeriod,
                    grpOpts.isTopN());

            // If truncating gives null, the original value is formatted.
            if (val == null)
                val = value;

            fmtval = FormattedFieldValue.create(val,valueType, tempFP, locale, false);
        }

        if (fmtval != null)
             valObj = StringValue.fromString(fmtval.getFormattedText());


        // The result is null only when fmtval is null, and create never returns null.
        return (StringValue)valObj;
    }


    /**
     * Adjust the field properties for the formatter based on the period
     * kind provided.
     * <p>
     * This will force to show the indicated part on the display result.
     *
     * @param valueType The Crystal Value Type.
     * @param periodKind The option that indicates which section to show.
     * @param fmt The field formatter which need adjustment to include only the
     *            period section portion.
     */
    public static void adjustForPeriod(ValueType valueType,
                                       int periodKind,
                                       FieldProperties fmt)
    {
        if (valueType == ValueType.date)
        {
            adjustDateProperties (periodKind, fmt);
        }
        else if (valueType == ValueType.time)
        {
            adjustTimeProperties(periodKind, fmt);
        }
        else if (valueType == ValueType.dateTime)
        {
            // DateTime conditions 0 to 7 are date periods and 8 to 11 are time periods. Each is
            // converted to its date or time numbering before use.
            switch (periodKind)
            {
            //date type
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                adjustDateProperties (GroupCondition.ConvertToDatePeriodKind(periodKind), fmt);

                //need to show just part of the date.
                fmt.getDateTimeProperties().setDateTimeOrder(DateTimeOrder.dateOnly);
            break;

            //time type
            case 8:
            case 9:
            case 10:
            case 11:
                adjustTimeProperties (GroupCondition.ConvertToTimePeriodKind(periodKind), fmt);
            break;

            default:
                throw new IllegalArgumentException();
            }
        }
        else
        {
            throw new IllegalArgumentException ();
        }
    }


    /**
     * Truncates the value to the specifid period kind.
     * <p>
     *
     * @param value The <code>CrystalValue</code> to be formatted.
     * @param valueType The Crystal Value Type.
     * @param periodKind The option that indicates which section to show.
     * @param top true for the end of the period, false for its start
     * @return The truncated <code>CrystalValue</code>.
     */
    public static CrystalValue truncateToPeriod(CrystalValue value, ValueType valueType, int periodKind, boolean top)
    {
        if (valueType == ValueType.date)
            return periodBoundary((DateValue)value, periodKind, top);

        else if (valueType == ValueType.time)
            return periodTimeBoundary((TimeValue)value, periodKind, top);

        else if (valueType == ValueType.dateTime)
        {
            switch (periodKind)
            {
            //date type
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                DateValue dateValue = ((DateTimeValue)value).getDateValue();
                dateValue = periodBoundary(dateValue, GroupCondition.ConvertToDatePeriodKind(periodKind), top);

                // The end of a date period pairs with the maximum time, and the start pairs with
                // the minimum time.
                if (top)
                    return DateTimeValue.fromDateAndTimeValues(dateValue, TimeValue.max);
                else
                    return DateTimeValue.fromDateAndTimeValues(dateValue, TimeValue.min);


            //time type
            case 8:
            case 9:
            case 10:
            case 11:
                TimeValue timeValue = ((DateTimeValue)value).getTimeValue();
                timeValue = periodTimeBoundary(timeValue, GroupCondition.ConvertToTimePeriodKind(periodKind), top);
                // Time periods keep the original date.
                return DateTimeValue.fromDateAndTimeValues(((DateTimeValue)value).getDateValue(), timeValue);

            default:
                throw new IllegalArgumentException();
            }
        }
        else
            throw new IllegalArgumentException();
    }



    private static void adjustDateProperties (int periodKind, FieldProperties fmt)
    {
        DateFieldProperties dateProperties = fmt.getDateProperties();
        switch (periodKind)
        {
        case 0: // daily
        case 1: // weekly
        case 2: // biweekly
        case 3: // semi-monthly
            break;

        case 4: // monthly
        case 5: // quarterly
        case 6: // semi-annually
            // For monthly and longer periods the day and weekday are hidden, so every date in the
            // group shows the same text.
            dateProperties.setDayType(DayType.noDay);
            dateProperties.setDayOfWeekType(DayOfWeekType.noDayOfWeek);
            break;

        case 7: // annually
            dateProperties.setDayType(DayType.noDay);
            dateProperties.setDayOfWeekType(DayOfWeekType.noDayOfWeek);
            dateProperties.setMonthType(MonthType.noMonth);
            break;

        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Returns the start or the end of the date period containing the value.
     * @param value the date value.
     * @param periodKind the period kind.
     * @param top true for the end of the period, false for its start
     * @return DateValue given the date value and the period kind.
     */
    private static DateValue periodBoundary (DateValue value, int periodKind, boolean top)
    {
        if (top)
        	return periodEnd (value, periodKind);
        else
        	return periodStart (value, periodKind);
    }

    private static void adjustTimeProperties (int periodKind, FieldProperties fmt)
    {
        switch (periodKind)
        {
        case 0: // by second
            break;

        case 1: // by minute
        case 2: // by hour
        case 3: // by AM/PM
            // Periods of a minute or longer hide seconds. The by-hour period still shows minutes.
            fmt.getTimeProperties().setSecondType(SecondType.noSecond);
            break;

        default:
            throw new IllegalArgumentException ();
        }
    }

    /**
     * Returns the start or the end of the time period containing the value.
     * @param value the time value, can not be null
     * @param periodKind the period kind.
     * @param top true for the end of the period, false for its start
     * @return the corresponding time value.
     */
    private static TimeValue periodTimeBoundary (TimeValue value, int periodKind, boolean top)
    {
		if (top)
			return timeEnd(value, periodKind);
		else
			return timeStart(value, periodKind);
	}

	/**
	 * Calculate the start date of the date period.
	 * @param date Date
	 * @param periodKind the date period kind
	 * @return Date
	 */
	private static DateValue periodStart(DateValue date, int periodKind)
	{
		switch (periodKind)
		{
		   case 0: // daily
			  return date;

		   case 1: // weekly
			  // This steps back to the first day of the week as counted by DateToWeekDay, where
			  // day 1 is the start. The end adds 6 more days.
			  return date
				  .addNumberToDate(-1 *
				   (DateTimeUtil.DateToWeekDay(date) - 1));

		   case 2: // biweekly
			  // A biweekly period has 14 days, so the end is the start plus 13.
			  return date.addNumberToDate(
				 -1 *
				 (DateTimeUtil.DateToBiweekDay(date) - 1));

		   case 3: // semi-monthly
			  // Semi-monthly periods are days 1 to 15 and day 16 to the end of the month.
			  if (date.getDay() <= 15)
			  {
				 return DateValue
					.fromYMD(date.getYear(), date.getMonth(), 1);
			  }
			  return DateValue.fromYMD(
				 date.getYear(),
				 date.getMonth(),
				 16);

		   case 4: // monthly
			  return DateValue.fromYMD(date.getYear(), date.getMonth(), 1);

		   case 5: // quarterly
		   {
			  int month = date.getMonth();
			  if (month <= 3)
			  {
				 return DateValue.fromYMD(date.getYear(), 1, 1);
			  }
			  if (month <= 6)
			  {
				 return DateValue.fromYMD(date.getYear(), 4, 1);
			  }
			  if (month <= 9)
			  {
				 return DateValue.fromYMD(date.getYear(), 7, 1);
			  }
			  return DateValue.fromYMD(date.getYear(), 10, 1);
		   }

		   case 6: // semi-annually
			  if (date.getMonth() <= 6)
			  {
				 return DateValue.fromYMD(date.getYear(), 1, 1);
			  }
			  return DateValue.fromYMD(date.getYear(), 7, 1);

		   case 7: // annually
			  return DateValue.fromYMD(date.getYear(), 1, 1);

			   default :
			        throw new IllegalArgumentException();
		}
	}


	/**
	 * Calculate the end date of the date period.
	 * @param date Date
	 * @param periodKind the date period kind
	 * @return Date
	 */
private static DateValue periodEnd(DateValue date, int periodKind)
	{
		switch (periodKind)
		{
		   case 0: // daily
			  return date;

		   case 1: // weekly
			  return date
				 .addNumberToDate(
				-1 *
				 (DateTimeUtil.DateToWeekDay(date) - 1) +
				 6);

		   case 2: // biweekly
			  return date.addNumberToDate(
				 -1 *
				 (DateTimeUtil.DateToBiweekDay(date) - 1) +
				 13);

		   case 3: // semi-monthly
			  if (date.getDay() <= 15)
			  {
				 return DateValue.fromYMD(date.getYear(), date.getMonth(), 15);
			  }
			  // The month end is found as the day before the first of the next month, which covers
			  // month lengths and leap years. December rolls into January of the next year.
			  if (date.getMonth() < 12)
			  {
				 // the day before the first day of the next month
				 return DateValue
					.fromYMD(date.getYear(), date.getMonth() + 1, 1)
					.addNumberToDate(-1);
			  }
			  // December
			  return DateValue.fromYMD(date.getYear() + 1, 1, 1)
				 .addNumberToDate(-1);


		   case 4: // monthly
			  // the day before the first day of the next month
			  if (date.getMonth() < 12)
			  {
				 return DateValue.fromYMD(
					date.getYear(),
					date.getMonth() + 1,
					1).addNumberToDate(-1);
			  }
			  // December
			  return DateValue.fromYMD(date.getYear() + 1, 1, 1)
				 .addNumberToDate(-1);

		   case 5: // quarterly
		   {
			  int month = date.getMonth();
			  if (month <= 3)
			  {
				 return DateValue.fromYMD(date.getYear(), 3, 31);
			  }
			  if (month <= 6)
			  {
				 return DateValue.fromYMD(date.getYear(), 6, 30);
			  }
			  if (month <= 9)
			  {
				 return DateValue.fromYMD(date.getYear(), 9, 30);
			  }
			  return DateValue.fromYMD(date.getYear(), 12, 31);
		   }

		   case 6: // semi-annually
			  if (date.getMonth() <= 6)
			  {
				 return DateValue.fromYMD(date.getYear(), 6, 30);
			  }
			  return DateValue.fromYMD(date.getYear(), 12, 31);

		   case 7: // annually
			  return DateValue.fromYMD(date.getYear(), 12, 31);

		default :
			    throw new IllegalArgumentException();
		}
	}


	/**
	 * Calculate the start time of the time period.
	 * @param time TimeValue
	 * @param periodKind the time period kind
	 * @return TimeValue
	 */
	private static TimeValue timeStart(TimeValue time, int periodKind)
	{
		switch (periodKind)
		{
		   case 0: // by second
			  // The start of a second drops the fraction of a second.
			  return TimeValue.fromHMS(
				 time.getHours(),
				 time.getMinutes(),
				 time.getWholeSeconds());

		   case 1: // by minute
			  return TimeValue.fromHMS(time.getHours(), time.getMinutes(), 0.0);

		   case 2: // by hour
			  return TimeValue.fromHMS(time.getHours(), 0, 0.0);

		   case 3: // by AM/PM
			  if (time.getHours() < 12)
			  {
				 return TimeValue.fromHMS(0, 0, 0.0);
			  }
			  return TimeValue.fromHMS(12, 0, 0.0);

		default :
			    throw new IllegalArgumentException();
		}
	}

	/**
	 * Calculate the end time of the time period.
	 * @param time TimeValue
	 * @param periodKind the time period kind
	 * @return TimeValue
	 */
	private static TimeValue timeEnd(TimeValue time, int periodKind)
	{
		switch (periodKind)
		{
		 case 0: // by second
			  // The end of each period is its last nanosecond.
			  return TimeValue.fromHMSN(
				 time.getHours(),
				 time.getMinutes(),
				 time.getWholeSeconds(),
				 999999999L);

		   case 1: // by minute
			  return TimeValue.fromHMSN(
				 time.getHours(),
				 time.getMinutes(),
				 59,
				 999999999L);

		   case 2: // by hour
			  return TimeValue.fromHMSN(
				 time.getHours(),
				 59,
				 59,
				 999999999L);

		   case 3: // by AM/PM
			  if (time.getHours() < 12)
			  {
				 return TimeValue.fromHMSN(11, 59, 59, 999999999L);
			  }
			  // Afternoon ends at TimeValue.max.
			  return TimeValue.max;

		default:
			  throw new IllegalArgumentException();
		}
	}
}
