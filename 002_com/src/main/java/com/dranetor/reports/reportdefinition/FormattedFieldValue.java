package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.CrystalResources;
import com.dranetor.reports.common.DateTimeUtil;
import com.dranetor.reports.common.NotImplementedException;
import com.dranetor.reports.common.NumberUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.GroupCondition;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.BarcodeImageValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.MemberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.formulafunctions.evaluators.hierarchy.GroupInstanceValue;
import com.priterio.sdk.enums.AMPMType;
import com.priterio.sdk.enums.CalendarType;
import com.priterio.sdk.enums.ClockType;
import com.priterio.sdk.enums.CurrencyPosition;
import com.priterio.sdk.enums.CurrencySymbolType;
import com.priterio.sdk.enums.DateSystemDefaultType;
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
 * Holds one formatted field value split into parts: fixed left, prefix, output string, suffix and
 * fixed right. Each visible part has a reserve counterpart that records the width the part would
 * take, so values in a column can be aligned.
 */
public final class FormattedFieldValue
{

    /**
     * Indexed by DayOfWeekEnclosure.intValue(), so the rows must stay in the enum's order. Row 0
     * means no enclosure.
     */
    private static final String[][] enclosures = {{"", ""}, {"(", ")"}, {"（", "）"}, {"[", "]"}, {"［", "］"}};

    // Non-breaking space
    private static final char NBSP = 160;

    // The Java date epoch (1 January 1970) as a CR date
    private static final DateValue javaDateEpoch = DateValue.fromYMD(1970, 1, 1);

    /**
     * All calendars and time formatters use GMT. Dates and times are built from plain millisecond
     * offsets, and a local zone would shift them across day boundaries.
     */
    private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

    /**
     * 24 * 60 * 60 * 1000.
     */
    private static final long millisPerDay = 86400000;

    /**
     * Format the CrystalValue given
     * @param value - the CrystalValue that is to be formatted
     * @param valueType - the ValueType of data
     * @param fieldProperties - the Field's properties describing the data
     * @param locale the locale to use
     * @param firstOnPage  <code>true</code> if this is the first of this field to be printed
     * on its page.  Applicable only if {@link NumericFieldProperties#isUseOneCurrencySymbolPerPage()}
     * is <code>true</code>.
     * @return a FormattedFieldValue object that contains the formatted string and any
     *         occurring prefixes, suffixes, etc.
     */
    public static FormattedFieldValue formatValue(CrystalValue value,
            ValueType valueType,
            FieldProperties fieldProperties,
            Locale locale,
            boolean firstOnPage)
    {
        // Same as the full form with no properties owner, so a null value always gives an empty
        // result.
        return formatValue(value, valueType, fieldProperties, null, locale, firstOnPage);
    }

    /**
     * Format the CrystalValue given
     *
     * @param value - the CrystalValue that is to be formatted
     * @param valueType - the ValueType of data
     * @param fieldProperties - the Field's properties describing the data
     * @param fieldPropertiesOwner - the FieldPropertiesOwner
     * @param locale the locale to use
     * @param firstOnPage  <code>true</code> if this is the first of this field to be printed
     * on its page.  Applicable only if {@link NumericFieldProperties#isUseOneCurrencySymbolPerPage()}
     * is <code>true</code>.
     * @return a FormattedFieldValue object that contains the formatted string and any
     *         occurring prefixes, suffixes, etc.
     */
    public static FormattedFieldValue formatValue(CrystalValue value,
            ValueType valueType,
            FieldProperties fieldProperties,
            ReportObjectProperties fieldPropertiesOwner,
            Locale locale,
            boolean firstOnPage)
    {
        // Only the first element of an array is formatted. An empty array gives an empty result.
        CrystalValue fieldValue = value;
        FormattedFieldValue formattedFieldValue = new FormattedFieldValue();

        // dereference any arrays and test for null and RangeValues
        if (fieldValue instanceof ArrayValue)
        {
            ArrayValue av = (ArrayValue)fieldValue;
            if (av.getLength() > 0)
            {
                fieldValue = av.get(0);
            }
            else
            {
                return formattedFieldValue;
            }
        }

        // Range values are not formatted and give an empty result.
        if (fieldValue instanceof RangeValue)
        {
            // unsupported -- return empty string
            return formattedFieldValue;
        }

        // Check if the user has set the display null string
        if (fieldValue == null
                && (fieldPropertiesOwner == null || fieldPropertiesOwner.isDisplayStringNullValue()))
        {
            return formattedFieldValue;
        }

        // A NotImplementedException is logged and whatever parts were filled so far are returned.
        try
        {
            formattedFieldValue.format(fieldValue, valueType, fieldProperties, fieldPropertiesOwner, locale, firstOnPage);
        }
        catch (NotImplementedException ex)
        {
            // Log the exception rather than propagate it
            ExceptionLogger.LogException(ex);
        }
        return formattedFieldValue;
    }

    /**
     * @return the fixed left string
     */
    public String getFixedLeft()
    {
        return fixedLeft != null ? fixedLeft.toString() : "";
    }

    /**
     * @return the fixed reserved left string
     */
    public String getFixedLeftReserve()
    {
        return fixedLeftReserve != null ? fixedLeftReserve.toString() : "";
    }

    /**
     * @return the prefix string
     */
    public String getPrefix()
    {
        return prefix != null ? prefix.toString() : "";
    }

    /**
     * @return the reserved prefix string
     */
    public String getPrefixReserve()
    {
        return prefixReserve != null ? prefixReserve.toString() : "";
    }

    /**
     * @return the output string
     */
    public String getOutputString()
    {
        return outputString;
    }

    /**
     * @return the suffix string
     */
    public String getSuffix()
    {
        return suffix != null ? suffix.toString() : "";
    }

    /**
     * @return the reserved suffix string
     */
    public String getSuffixReserve()
    {
        return suffixReserve != null ? suffixReserve.toString() : "";
    }

    /**
     * @return the fixed right string
     */
    public String getFixedRight()
    {
        return fixedRight != null ? fixedRight.toString() : "";
    }

    /**
     * @return the reserved fixed right string
     */
    public String getFixedRightReserve()
    {
        return fixedRightReserve != null ? fixedRightReserve.toString() : "";
    }

    /**
     * Get the string as a combination of all its remaining parts: fixed left, fixed right, prefix, suffix,
     * and the output string.<p>
     * Reserved strings are not included.
     * @return the whole string.
     */
    public String getWholeString()
    {
        StringBuilder wholeStringBuf;

        // Returns outputString unchanged when no side part exists. Reserve parts are never
        // included here.
        String wholeString = outputString;
        if (fixedLeft != null || fixedRight != null ||
                prefix != null || suffix != null)
        {
            wholeStringBuf = new StringBuilder();
            if (fixedLeft != null)
            {
                wholeStringBuf.append(fixedLeft);
            }
            if (prefix != null)
            {
                wholeStringBuf.append(prefix);
            }
            wholeStringBuf.append(outputString);
            if (suffix != null)
            {
                wholeStringBuf.append(suffix);
            }
            if (fixedRight != null)
            {
                wholeStringBuf.append(fixedRight);
            }

            wholeString = wholeStringBuf.toString();
        }
        return wholeString;
    }

    /**
     * Returns the number of characters in the fixed left string.
     * @return the number of characters in the fixed left string.
     */
    public int getFixedLeftCharacterCount()
    {
        return (null != fixedLeft) ? fixedLeft.length() : 0;
    }

    /**
     * Returns the number of characters in the fixed right string.
     * @return the number of characters in the fixed right string.
     */
    public int getFixedRightCharacterCount()
    {
        return (null != fixedRight) ? fixedRight.length() : 0;
    }

    /**
     * Returns the number of characters in the prefix string.
     * @return the number of characters in the prefix string.
     */
    public int getPrefixCharacterCount()
    {
        return (null != prefix) ? prefix.length() : 0;
    }

    /**
     * Returns the number of characters in the suffix string.
     * @return the number of characters in the suffix string.
     */
    public int getSuffixCharacterCount()
    {
        return (null != suffix) ? suffix.length() : 0;
    }

    /**
     * Gets the number of characters in the value string.
     * @return the number of characters in the value string.
     */
    public int getValueStringCharacterCount()
    {
        return ((outputString == null) ? 0 : outputString.length());
    }

    /**
     * Get the formatted string as a combination of fixed left, prefix, output string, suffix and fixed right.
     * A part that is missing but has a reserved string is filled with as many spaces as the reserved string has
     * characters.
     * @return the whole string.
     */
    public String getWholeFormattedString()
    {
        String wholeFormattedString = outputString;

        // Any visible part or reserve part triggers the rebuild. A missing visible part is
        // replaced by as many spaces as its reserve has characters, so suppressed signs and
        // symbols keep their width.
        if (fixedLeft != null || fixedRight != null
                || prefix != null || suffix != null
                || fixedLeftReserve != null || fixedRightReserve != null
                || prefixReserve != null || suffixReserve != null)
        {
            StringBuilder wholeFormattedStringBuf = new StringBuilder();
            if (fixedLeft != null)
            {
                wholeFormattedStringBuf.append(fixedLeft);
            }
            else // no value supplied, so add space for display
            {
                if (null != fixedLeftReserve)
                {
                    for (int i = 0; i < fixedLeftReserve.length(); i++)
                    {
                        wholeFormattedStringBuf.append(" ");
                    }
                }
            }
            if (prefix != null)
            {
                wholeFormattedStringBuf.append(prefix);
            }
            else // no value supplied, so add space for display
            {
                if (null != prefixReserve)
                {
                    for (int i = 0; i < prefixReserve.length(); i++)
                    {
                        wholeFormattedStringBuf.append(" ");
                    }
                }
            }
            wholeFormattedStringBuf.append(outputString);
            if (suffix != null)
            {
                wholeFormattedStringBuf.append(suffix);
            }
            else // no value supplied, so add space for display
            {
                if (null != suffixReserve)
                {
                    for (int i = 0; i < suffixReserve.length(); i++)
                    {
                        wholeFormattedStringBuf.append(" ");
                    }
                }
            }
            if (fixedRight != null)
            {
                wholeFormattedStringBuf.append(fixedRight);
            }
            else // no value supplied, so add space for display
            {
                if (null != fixedRightReserve)
                {
                    for (int i = 0; i < fixedRightReserve.length(); i++)
                    {
                        wholeFormattedStringBuf.append(" ");
                    }
                }
            }
            wholeFormattedString = wholeFormattedStringBuf.toString();
        }
        return wholeFormattedString;
    }

    /**
     * Get the formatted string as a combination of all its remaining parts: prefix, suffix, and the output string.
     * @return the formatted string.
     */
    public String getFormattedOutputString()
    {
        String formattedOutputString = outputString;

        if (null != prefix || null != suffix)
        {
            StringBuilder formattedOutputStringBuf = new StringBuilder();
            if (prefix != null)
            {
                formattedOutputStringBuf.append(prefix);
            }
            formattedOutputStringBuf.append(outputString);
            if (suffix != null)
            {
                formattedOutputStringBuf.append(suffix);
            }
            formattedOutputString = formattedOutputStringBuf.toString();
        }
        return formattedOutputString;
    }

    /**
     * Get the formatted string as a combination of all its remaining parts: reserved prefix, reserved suffix,
     * and the output string.
     * @return the formatted string.
     */
    public String getSpacedOutputString()
    {
        // Uses the reserve texts themselves, not spaces. Visible prefix and suffix are ignored.
        String spacedOutputString = outputString;

        if (null != prefixReserve || null != suffixReserve)
        {
            StringBuilder spacedOutputStringBuf = new StringBuilder();
            if (prefixReserve != null)
            {
                spacedOutputStringBuf.append(prefixReserve);
            }
            spacedOutputStringBuf.append(outputString);
            if (suffixReserve != null)
            {
                spacedOutputStringBuf.append(suffixReserve);
            }
            spacedOutputString = spacedOutputStringBuf.toString();
        }
        return spacedOutputString;
    }
    
    /**
     * Convert the given value to a string according to the given <code>fieldProperties</code>.
     * @param value  the value to convert.
     * @param valueType  the type of the value
     * @param fieldProperties  properties of the field
     * @param reportProperties properties of the report object
     * @param locale the locale to use.
     * @param firstOnPage  <code>true</code> if this is the first of this field to be printed
     * on its page.  Applicable only if {@link NumericFieldProperties#isUseOneCurrencySymbolPerPage()}
     * is <code>true</code>.
     */
    private void format(CrystalValue value, ValueType valueType, FieldProperties fieldProperties, ReportObjectProperties reportProperties, Locale locale, boolean firstOnPage)
            throws NotImplementedException
    {
        // Check if a user string has been entered
        if (reportProperties != null && reportProperties.isDisplayStringInUse())
        {
            outputString = reportProperties.getDisplayString();
            return;
        }

        // Nothing to format
        if (null == value)
            return;

        // Numeric values are dispatched on the valueType argument, not the value's own type. It
        // picks currency, number, or integer formatting, and for integers whether the value is
        // signed.
        if (value.getValueType().isNumeric())
        {
            switch (valueType.value())
            {
            case 7:
            {
                formatCurrency(((NumericValue)value).getScaledDouble(), firstOnPage, fieldProperties, locale);
                break;
            }
            case 6:
            {
                formatNumber(((NumericValue)value).getScaledDouble(), firstOnPage, fieldProperties, locale);
                break;
            }
            case 1:
            case 3:
            case 5:
            {
                formatInteger(((NumericValue)value).getLong(), false, firstOnPage, fieldProperties);
                break;
            }
            case 0:
            case 2:
            case 4:
            {
                formatInteger(((NumericValue)value).getLong(), true, firstOnPage, fieldProperties);
                break;
            }
            default:
                throw new CrystalIllegalArgumentException("JRC00004383", // "Invalid value type"
                        "Invalid value type");
            }
            return;
        }

        // Non-numeric values are dispatched on the value's own type. An unknown type throws.
        switch (value.getValueType().value())
        {
        case 15:
        {
            formatDateTime((DateTimeValue)value, fieldProperties, locale);
            break;
        }
        case 9:
        {
            formatDate((DateValue)value, fieldProperties, locale);
            break;
        }
        case 10:
        {
            formatTime((TimeValue)value, fieldProperties, locale);
            break;
        }
        case 11:
        case 13:
        {
            formatString((StringValue)value, fieldProperties);
            break;
        }
        case 8:
        {
            formatBoolean(((BooleanValue)value).getBoolean(), fieldProperties, locale);
            break;
        }
        case 26:
        {
            formatMember((MemberValue)value, fieldProperties);
            break;
        }
        case 25:
        {
            formatGroupInstance((GroupInstanceValue)value);
            break;
        }
        case 22:
        {
            // for barcode from image just use data inside it.
            String bcData = ((BarcodeImageValue) value).getData();
            formatString(StringValue.fromString(bcData), fieldProperties);
            break;
        }
        default:
            throw new CrystalIllegalArgumentException("JRC00004384", // "Invalid value type"
                    "Invalid value type");
        }

    }

    private void formatString(StringValue value, FieldProperties fieldProperties)
    {
        // don't have to do anything otherwise, for now
        outputString = value.getString();
    }

    private void formatMember(MemberValue value, FieldProperties fieldProperties)
    {
        // Without member properties the output stays empty.
        MemberFieldProperties memberFieldProperties = fieldProperties.getMemberFieldProperties();
        if (null == memberFieldProperties)
            // this field does not know whether to use key or text
        {
            return;
        }

        // Key shows the unique name and text shows the display name. Any other type leaves the
        // output empty.
        switch (memberFieldProperties.getDisplayType())
        {
        case key:
            outputString = value.getUniqueName().getString();
            break;
        case text:
            outputString = value.getDisplayName().getString();
            break;
        default:
            // for completeness
        }
    }

    private void formatBoolean(boolean b, FieldProperties fieldProperties, Locale locale)
    {
        // Boolean words come from the locale's resource bundle.
        CrystalResources bundle = ReportDefinitionResources.getFactory().getInstance(locale);

        BooleanFieldProperties booleanFieldProperties = fieldProperties.getBooleanFieldProperties();
        switch (booleanFieldProperties.getOutputType())
        {
        case tOrF:
            outputString = bundle.loadString(b ? "BooleanT" : "BooleanF");
            break;
        case trueOrFalse:
            outputString = bundle.loadString(b ? "BooleanTrue" : "BooleanFalse");
            break;
        case yOrN:
            outputString = bundle.loadString(b ? "BooleanY" : "BooleanN");
            break;
        case yesOrNo:
            outputString = bundle.loadString(b ? "BooleanYes" : "BooleanNo");
            break;
        case oneOrZero:
            outputString = bundle.loadString(b ? "Boolean1" : "Boolean0");
            break;
        default:
            // for completeness
        }
    }

    /**
     * Returns without output on null, which formatDateTime relies on when the date part is
     * missing.
     */
    private void formatDate(DateValue dateValue, FieldProperties fieldProperties, Locale locale)
    {
        if (dateValue == null)
        {
            return;
        }

        DateFieldProperties dfProps = fieldProperties.getDateFieldProperties();
        assert (dfProps != null);

        // The formatter comes from the per-thread cache and is keyed by the date properties and
        // locale.
        SimpleDateFormat formatter = ((FormatterCache)cachedFormatters.get()).getDateFormatter(dfProps, locale);

        Calendar dateTime = formatter.getCalendar();
        // Convert the CR day number to milliseconds since the Java epoch
        dateTime.setTimeInMillis((dateValue.getCRDate() - javaDateEpoch.getCRDate()) * millisPerDay);

        outputString = formatter.format(dateTime.getTime());
    }

    /**
     * Wraps s in quotes so its characters are taken literally in a date pattern. An apostrophe
     * inside is doubled, so "o'clock" becomes "'o''clock'". An empty string appends nothing.
     */
    private static void appendLiteral(StringBuilder sb, String s)
    {
        if (s.length() > 0)
        {
            sb.append('\'');
            for (int i = 0; i < s.length(); i++)
            {
                // The convention for apostrophes in Java SimpleDateFormat
                // is two apostrophes in a row rather than \'
                if (s.charAt(i) == '\'')
                {
                    sb.append("''");
                }
                else
                {
                    sb.append(s.charAt(i));
                }
            }
            sb.append('\'');
        }
    }

    /**
     * Builds date pattern string from DateFieldProperties
     * @param props - the DateFieldProperties that have the settings to
     *                use to construct the pattern
     * @return a date pattern string
     */
    private static String buildPattern(DateFieldProperties props)
    {
        StringBuilder p = new StringBuilder();

        if ((props.getDayOfWeekType() != DayOfWeekType.noDayOfWeek) &&
                (props.getDayOfWeekPosition() == DayOfWeekPosition.leadingDayOfWeek))
        {
            p.append(getLeftEnclosure(props.getDayOfWeekEnclosure()));
            p.append(getDayOfWeekPattern(props.getDayOfWeekType()));
            p.append(getRightEnclosure(props.getDayOfWeekEnclosure()));
            // A leading day of week is followed by its own separator and then the zero separator.
            appendLiteral(p, props.getDayOfWeekSeparator());
            appendLiteral(p, props.getZeroSeparator());
        }
        else
        {
            appendLiteral(p, props.getZeroSeparator());
        }

        boolean outputtingYear = (props.getYearType() != YearType.noYear);
        boolean outputtingMonth = (props.getMonthType() != MonthType.noMonth);
        boolean outputtingDay = (props.getDayType() != DayType.noDay);

        switch (props.getDateOrder())
        {
        case yearMonthDay:
            // Only the year-first order puts the era before the year. The other orders put it
            // after the year.
            appendEraPattern(p, props.getCalendarType(), props.getEraType(), true);
            p.append(getYearPattern(props.getYearType()));
            // The first separator is written only if a part before it and a part after it are both
            // shown. This avoids dangling separators when parts are turned off.
            if (outputtingYear && (outputtingMonth || outputtingDay))
            {
                appendLiteral(p, props.getFirstSeparator());
            }
            p.append(getMonthPattern(props.getMonthType()));
            if (outputtingMonth && outputtingDay)
            {
                appendLiteral(p, props.getSecondSeparator());
            }
            p.append(getDayPattern(props.getDayType()));
            break;

        case dayMonthYear:
            p.append(getDayPattern(props.getDayType()));
            if (outputtingDay && (outputtingMonth || outputtingYear))
            {
                appendLiteral(p, props.getFirstSeparator());
            }
            p.append(getMonthPattern(props.getMonthType()));
            if (outputtingMonth && outputtingYear)
            {
                appendLiteral(p, props.getSecondSeparator());
            }
            p.append(getYearPattern(props.getYearType()));
            appendEraPattern(p, props.getCalendarType(), props.getEraType(), false);
            break;

        case monthDayYear:
            p.append(getMonthPattern(props.getMonthType()));
            if (outputtingMonth && (outputtingDay || outputtingYear))
            {
                appendLiteral(p, props.getFirstSeparator());
            }
            p.append(getDayPattern(props.getDayType()));
            if (outputtingDay && outputtingYear)
            {
                appendLiteral(p, props.getSecondSeparator());
            }
            p.append(getYearPattern(props.getYearType()));
            appendEraPattern(p, props.getCalendarType(), props.getEraType(), false);
            break;

        default:
            assert (false) : "Unexpected DateOrder";
        }

        appendLiteral(p, props.getThirdSeparator());

        if ((props.getDayOfWeekType() != DayOfWeekType.noDayOfWeek) &&
                (props.getDayOfWeekPosition() == DayOfWeekPosition.trailingDayOfWeek))
        {
            appendLiteral(p, props.getDayOfWeekSeparator());
            p.append(getLeftEnclosure(props.getDayOfWeekEnclosure()));
            p.append(getDayOfWeekPattern(props.getDayOfWeekType()));
            p.append(getRightEnclosure(props.getDayOfWeekEnclosure()));
        }
        return p.toString();
    }

    /**
     * Appends an era pattern for era calendars, separated from the rest of the
     * date by a non-breaking space: after the era if it is leading, before it otherwise.
     * @param p - the StringBuilder on which to append the patterns
     * @param leading - true if the era pattern is leading, else false
     */
    private static void appendEraPattern(StringBuilder p, CalendarType calendarType, EraType eraType, boolean leading)
    {
        if (calendarType.isERACalendar())
        {
            switch (eraType)
            {
            case shortEra:
                if (!leading)
                {
                    p.append(NBSP);
                }
                p.append('G');
                if (leading)
                {
                    p.append(NBSP);
                }
                break;
            case longEra:
                if (!leading)
                {
                    p.append(NBSP);
                }
                p.append("GG");
                if (leading)
                {
                    p.append(NBSP);
                }
                break;
            default:
                // do nothing
                break;
            }
        }

    }


    private static String getDayPattern(DayType dayType)
    {
        switch (dayType)
        {
        case noDay:
            return "";
        case numericDay:
            return "d";
        case leadingZeroNumericDay:
            return "dd";
        }
        return "";
    }

    private static String getMonthPattern(MonthType monthType)
    {
        switch (monthType)
        {
        case noMonth:
            return "";
        case numericMonth:
            return "M";
        case leadingZeroNumericMonth:
            return "MM";
        case shortMonth:
            return "MMM";
        case longMonth:
            return "MMMM";
        }
        return "";
    }

    /**
     * Return types are Object only because the value is passed to StringBuilder.append. The result
     * is always a String.
     */
    private static Object getYearPattern(YearType yearType)
    {
        switch (yearType)
        {
        case noYear:
            return "";
        case shortYear:
            return "yy";
        case longYear:
            return "yyyy";
        }
        return "";
    }

    private static Object getDayOfWeekPattern(DayOfWeekType dowType)
    {
        switch (dowType)
        {
        case noDayOfWeek:
            return "";
        case shortDayOfWeek:
            return "EEE";
        case longDayOfWeek:
            return "EEEE";
        }
        return "";
    }

    /**
     * Creates a calendar instance for the property's calendar type and locale.
     * @param props  the field's DateFieldProperties.
     * @param locale  the locale to use.
     * @return  the created calendar instance; a Gregorian calendar for any other calendar type.
     */
    private static Calendar getCalendar(DateFieldProperties props, Locale locale)
    {
        Calendar calendar;

        CalendarType calendarType = props.getCalendarType();
        switch (calendarType)
        {
        case japaneseCalendar:
            calendar = new JapaneseCalendar(GMT, locale);
            break;

        case thaiCalendar:
            calendar = new BuddhistCalendar(GMT, locale);
            break;

        case hebrewCalendar:
            calendar = new HebrewCalendar(GMT, locale);
            break;

        case hijriCalendar:
            calendar = new IslamicCalendar(GMT, locale);
            break;

        default:
            calendar = new GregorianCalendar(GMT, locale);
            break;
        }
        return calendar;
    }

    private static String getLeftEnclosure(DayOfWeekEnclosure enclosure)
    {
        return enclosures[enclosure.intValue()][0];
    }

    private static String getRightEnclosure(DayOfWeekEnclosure enclosure)
    {
        return enclosures[enclosure.intValue()][1];
    }

    private void formatGroupInstance(GroupInstanceValue value)
    {
        if (value == null)
        {
            return;
        }

        // Group instance values are shown as their string form.
        outputString = value.toString();
    }

    /**
     * Returns without output on null, which formatDateTime relies on when the time part is
     * missing.
     */
    private void formatTime(TimeValue timeValue, FieldProperties fieldProperties, Locale locale)
    {
        if (timeValue == null)
        {
            return;
        }

        TimeFieldProperties tfProps = fieldProperties.getTimeFieldProperties();
        assert (tfProps != null);
        SimpleDateFormat formatter = ((FormatterCache)cachedFormatters.get()).getTimeFormatter(tfProps, locale);

        // Truncate the time to whole seconds
        long wholeSeconds = (long)(timeValue.getTimeInNs() / 1000000000d);
        long wholeSecondsInNs = wholeSeconds * 1000000000L;
        // Bring the time into a single day
        long timeNs = TimeValue.NormalizeTimeInNs(wholeSecondsInNs);

        Date date = new Date(timeNs / 1000000L);
        String originalPattern = formatter.toPattern();
        // The calendar here is only used to read hour, minute and second from the date. It is in
        // GMT like the formatter.
        String pattern = tweakTimePattern(tfProps, getCalendar(fieldProperties.getDateFieldProperties(), locale), originalPattern, date);
        if (pattern != null)
        {
            // The pattern is changed only for this value and restored after formatting, because
            // the formatter is shared through the per-thread cache.
            formatter.applyPattern(pattern);
        }

        outputString = formatter.format(date);

        if (pattern != null)
        {
            formatter.applyPattern(originalPattern);
        }
    }
    
    /**
     * Inserts a space in front of each hour, minute or second field whose leading zero is
     * suppressed and whose value has a single digit.
     * @param timeProps  properties of the time column
     * @param calendar  calendar for the requested locale.
     * @param originalPattern  the pattern of the formatter
     * @param date  the time value being formatted
     * @return  the pattern to use, or null if the original pattern should be used
     */
    private String tweakTimePattern(TimeFieldProperties timeProps, Calendar calendar, String originalPattern, Date date)
    {
        calendar.setTime(date);

        // Hour without leading zero, 1 to 9 on the 12-hour clock, 0 to 9 on the 24-hour clock
        boolean tweakHour = ((timeProps.getHourType() == HourType.numericHourNoLeadingZero) &&
                (timeProps.getTimeBase() == ClockType.mod12
                        ? (calendar.get(Calendar.HOUR) > 0) && (calendar.get(Calendar.HOUR) < 10)
                        : calendar.get(Calendar.HOUR_OF_DAY) < 10));
        // Minutes without leading zero
        boolean tweakMinute = (timeProps.getMinuteType() == MinuteType.numericMinuteNoLeadingZero &&
                (calendar.get(Calendar.MINUTE) < 10));
        // Seconds without leading zero
        boolean tweakSecond = (timeProps.getSecondType() == SecondType.numericSecondNoLeadingZero &&
                (calendar.get(Calendar.SECOND) < 10));

        if (!(tweakHour || tweakMinute || tweakSecond))
        {
            return null;
        }

        // Insert a space just before each suppressed field.
        StringBuilder pattern = new StringBuilder(originalPattern);
        if (tweakHour)
        {
            boolean mod12 = (timeProps.getTimeBase() == ClockType.mod12);
            pattern.insert(pattern.indexOf(mod12 ? "h" : "H"), ' ');
        }
        if (tweakMinute)
        {
            pattern.insert(pattern.indexOf("m"), ' ');
        }
        if (tweakSecond)
        {
            pattern.insert(pattern.indexOf("s"), ' ');
        }

        return pattern.toString();
    }

    /**
     * Creates a pattern string based on the <code>props</code>' time properties.
     * @param props  the field's time properties
     * @return  a SimpleDateFormat pattern string.
     */
    private static String makeTimePattern(TimeFieldProperties props)
    {
        StringBuilder pattern = new StringBuilder();
        boolean mod12 = (props.getTimeBase() == ClockType.mod12);

        // a placed before hh
        if (mod12 && props.getAMPMType() == AMPMType.before)
        {
            pattern.append('a');
        }

        switch (props.getHourType())
        {
        case numericHourNoLeadingZero:
            pattern.append(mod12 ? 'h' : 'H');
            break;
        case numericHour:
            pattern.append(mod12 ? "hh" : "HH");
            break;
        default:
            // do nothing
            break;
        }

        boolean needHour = (props.getHourType() != HourType.noHour);
        boolean needMinute = (props.getMinuteType() != MinuteType.noMinute);
        boolean needSecond = (props.getSecondType() != SecondType.noSecond);
        // The hour-minute separator is also written when minutes are off but seconds are shown, so
        // hour and second stay apart.
        if (needHour && (needMinute || needSecond))
        {
            appendLiteral(pattern, props.getHourMinuteSeparator());
        }

        switch (props.getMinuteType())
        {
        case numericMinuteNoLeadingZero:
            pattern.append('m');
            break;
        case numericMinute:
            pattern.append("mm");
            break;
        default:
            // do nothing
            break;
        }
        if (needMinute && needSecond)
        {
            appendLiteral(pattern, props.getMinuteSecondSeparator());
        }

        switch (props.getSecondType())
        {
        case numericSecondNoLeadingZero:
            pattern.append('s');
            break;
        case numericSecond:
            pattern.append("ss");
            break;
        default:
            // do nothing
            break;
        }

        // a placed after hh
        if (mod12 && props.getAMPMType() == AMPMType.after)
        {
            pattern.append('a');
        }
        return pattern.toString();
    }

    private void formatDateTime(DateTimeValue dateTimeValue, FieldProperties fieldProperties, Locale locale)
    {
        // A null time stays null through Normalize. The time is truncated to whole seconds before
        // normalizing, so a carry into the next day is decided on the shown time.
        Long timeInNs = null;
        if (dateTimeValue.getTimeValue() != null)
        {
            // Truncate the time to whole seconds
            final long wholeSeconds = (long)(dateTimeValue.getTimeValue().getTimeInNs() / 1000000000d);
            timeInNs = wholeSeconds * 1000000000L;
        }
        
        DateTimeValue normalized = DateTimeValue.Normalize(dateTimeValue.getDateValue() == null
                ? null
                : dateTimeValue.getDateValue().getCRDate(), timeInNs);
        DateValue date = normalized.getDateValue();
        TimeValue time = normalized.getTimeValue();
        DateTimeFieldProperties dtProps = fieldProperties.getDateTimeFieldProperties();
        String separator = dtProps.getSeparator();
        switch (dtProps.getDateTimeOrder())
        {
        case timeOnly:
            formatTime(time, fieldProperties, locale);
            break;

        case dateOnly:
            formatDate(date, fieldProperties, locale);
            break;

        // Both parts write outputString. The time is formatted first and saved, then the output is
        // reset before formatting the date.
        case dateThenTime:
        {
            formatTime(time, fieldProperties, locale);
            String timeString = outputString;
            outputString = "";
            formatDate(date, fieldProperties, locale);
            // If the second part is null, formatDate or formatTime return early and the output
            // starts from the reset empty string.
            outputString += separator;
            outputString += timeString;
            break;
        }

        case timeThenDate:
        {
            formatDate(date, fieldProperties, locale);
            String dateString = outputString;
            outputString = "";
            formatTime(time, fieldProperties, locale);
            outputString += separator;
            outputString += dateString;
            break;
        }

        default:
            assert (false) : "Unexpected DateTimeOrder";
        }
    }

    private void formatNumber(double value, boolean firstOnPage, FieldProperties fieldProperties, Locale locale)
    {
        NumericFieldProperties prop = fieldProperties.getNumberFieldProperties();
        formatNumeric(value, firstOnPage, prop, locale);
    }

    private void formatCurrency(double value, boolean firstOnPage, FieldProperties fieldProperties, Locale locale)
    {
        NumericFieldProperties prop = fieldProperties.getCurrencyFieldProperties();
        formatNumeric(value, firstOnPage, prop, locale);
    }

    /**
     * Turns a scaled numeric value into outputString, plus currency, negative, prefix and suffix
     * parts. The order of the steps matters because each later step wraps around the parts added
     * before it.
     */
    private void formatNumeric(double value, boolean firstOnPage, NumericFieldProperties prop, Locale locale)
    {
        double newValue = value;

        // Round, then truncate to the number of decimal places shown
        RoundingType roundingType = prop.getRoundingType();
        // Rounding happens first and truncation second, so the displayed digits are the rounded
        // value cut to the number of decimal places shown.
        double roundedValue = roundValue(newValue, roundingType);
        roundedValue = truncateValue(roundedValue, prop);

        // if value rounds to zero, display the zero string if it exists
        if (roundedValue == 0 && prop.hasZeroValueString())
        {
            // The zero string is padded with one space per decimal place, so it lines up with
            // formatted numbers in the same column.
            outputString = appendChars(prop.getZeroValue(), ' ', prop.getNDecimalPlaces());
            // With one currency symbol per page, only the first field on the page shows the
            // symbol. Later fields still reserve its width.
            boolean suppressFirstCurrencySymbol = !firstOnPage && prop.isUseOneCurrencySymbolPerPage();
            addCurrencyChars(prop, suppressFirstCurrencySymbol);
            // Passing false adds negative characters to the reserve parts only, so a zero keeps
            // the same width as a negative value.
            addNegativeChars(prop, false);
            handleNumericPrefixSuffix(prop);
            return;
        }

        newValue = roundedValue;

        int nRoundingPlaces = getNRoundingPlaces(roundingType);
        int nDecimalPlaces = prop.getNDecimalPlaces();
        // A rounding type with fewer places than the field shows caps how many digits are
        // computed. The rest are padded with zeros below. A rounding place count of 0 leaves the
        // field's own count.
        if (nRoundingPlaces > 0)
        {
            nDecimalPlaces = Math.min(nDecimalPlaces, nRoundingPlaces);
        }

        boolean isScientific = false;
        String exponentPart = "";

        // values whose magnitude reaches the cut-off are displayed in scientific notation
        DecimalFormat _formatter = ((FormatterCache)cachedFormatters.get()).getNumberFormatter(locale);

        // The cut-off is compared with the real (unscaled) magnitude. From 1e17 upward the value
        // is printed in scientific notation.
        if (Math.abs(newValue / NumberScalingFactor) >= ScientificCutOffValue)
        {
            // Builds a pattern such as "0.00E+000" for 2 decimal places, giving a mantissa and an
            // exponent of at least three digits.
            String formatString = appendChars("0.", '0', nDecimalPlaces) + "E+000";
            String origFormat = _formatter.toPattern();
            _formatter.applyPattern(formatString);
            // The absolute value is formatted, because signs are added later as separate negative
            // characters.
            outputString = _formatter.format(Math.abs(newValue) / NumberScalingFactor);
            _formatter.applyPattern(origFormat);

            // infinite values keep the formatter's output
            if (!Double.isInfinite(newValue) && !Double.isNaN(newValue))
            {
                isScientific = true;
                if (nDecimalPlaces > 0)
                { // we need to apply user preference again for decimal symbol
                    // The cached formatter always uses '.' as decimal separator, so the field's
                    // decimal symbol is substituted here by hand. This step must happen before the
                    // exponent is split off.
                    String decimalSymbol = prop.getDecimalSymbol();
                    int decimalIndex = outputString.indexOf('.');
                    assert decimalIndex > 0 : "Faied Assert: decimalIndex > 0";
                    outputString = outputString.substring(0, decimalIndex) + decimalSymbol + outputString.substring(decimalIndex + 1);
                }

                int exponentIndex = outputString.indexOf('E');
                assert exponentIndex > 0 : "Failed Assert; exponentIndex > 0";
                // Only the exponent digits and sign after 'E' are kept. The mantissa is padded
                // first, then the exponent is re-attached with ExponentSymbol.
                exponentPart = outputString.substring(exponentIndex + 1);
                outputString = outputString.substring(0, exponentIndex);
            }
        }
        else
        {
            // number of digits before the decimal point
            int numberOfDigits = NumberUtil.magnitude(Math.abs(newValue) / NumberScalingFactor) + 1;

            // A double holds about 15 significant digits, so when integer digits plus decimals
            // would reach 15 the number is printed from a 15-digit mantissa. Example: 14 integer
            // digits with 2 places gives 14 >= 13, so this path is taken.
            if (numberOfDigits >= 15 - nDecimalPlaces)
            {
                // format with 15 significant digits in exponent form, then
                // place the decimal point and pad with zeros
                String formatString = appendChars("0.", '0', 14) + "E0";
                String origFormat = _formatter.toPattern();
                _formatter.applyPattern(formatString);

                String displayString = _formatter.format(Math.abs(newValue) / NumberScalingFactor);

                _formatter.applyPattern(origFormat);

                int decimalLoc = displayString.indexOf('.');
                int exponentLoc = displayString.indexOf('E');
                String tempString = displayString.substring(0, exponentLoc);
                StringBuilder realFormatString = new StringBuilder(tempString);
                // The mantissa digits are taken without the point. Zeros are then appended up to
                // integer digits plus decimals, and the point is reinserted after the integer
                // digits. Example: 1.23450000000000E13 with 2 places gives 15 digits, is padded to
                // 16 and reads 12345000000000.00.
                realFormatString.deleteCharAt(decimalLoc);
                int oldOutputStringLength = realFormatString.length();
                int nDesiredOutputLength = numberOfDigits + nDecimalPlaces;
                for (int i = nDesiredOutputLength - oldOutputStringLength; i > 0; i--)
                {
                    realFormatString.append('0');
                }
                if (nDecimalPlaces > 0)
                    realFormatString.insert(numberOfDigits, '.');
                outputString = realFormatString.toString();
            }
            else
            {
                // The minimum integer digits are changed only for this call and restored after.
                // The formatter is shared through the per-thread cache.
                int oldIntegerDigits = _formatter.getMinimumIntegerDigits();
                if (prop.isUseLeadingZero())
                {
                    _formatter.setMinimumIntegerDigits(Math.max(1, oldIntegerDigits));
                }
                _formatter.setMinimumFractionDigits(nDecimalPlaces);
                _formatter.setMaximumFractionDigits(nDecimalPlaces);
                // Grouping is off so that the output has only digits and '.'. addPunctuation
                // inserts the field's own separators later.
                _formatter.setGroupingUsed(false);

                outputString = _formatter.format(Math.abs(newValue) / NumberScalingFactor);

                // reset decimal format
                if (prop.isUseLeadingZero())
                {
                    _formatter.setMinimumIntegerDigits(oldIntegerDigits);
                }
            }
        }

        // Zeros are appended for decimal places beyond what the rounding type computed. Example: 4
        // places with toHundredth computes 2 digits and appends "00".
        int nFractionDigitCount = prop.getNDecimalPlaces() - nDecimalPlaces;
        outputString = appendChars(outputString, '0', nFractionDigitCount);
        // The exponent goes after the padded mantissa and uses a lowercase "e".
        if (isScientific)
        {
            outputString += ExponentSymbol;
            outputString += exponentPart;
        }

        // A zero with no decimal places and no leading zero would otherwise be stripped to an
        // empty string by removeLeadingZeros. It is kept as a lone "0".
        boolean isSpecialCase = false;
        if (prop.getNDecimalPlaces() == 0 && !prop.isUseLeadingZero())
        {
            if (newValue == 0)
            {
                isSpecialCase = true;
            }
        }

        // keep a lone zero when no decimal places are shown
        if (!prop.isUseLeadingZero() && !isSpecialCase)
        {
            // Strips every leading '0', so 0.5 without leading zero becomes ".5".
            removeLeadingZeros();
        }
        // Scientific output skips punctuation. Its decimal symbol was already substituted above,
        // and it never gets thousands separators.
        if (!isScientific) // the CR exponent format does not display decimal point and thousands separator
        {
            addPunctuation(prop);
        }
        // Currency characters must be added before negative characters. addNegativeCharsOnLeft and
        // addNegativeCharsOnRight place the sign relative to the symbol already present.
        addCurrencyChars(prop, !firstOnPage && prop.isUseOneCurrencySymbolPerPage());
        // With reverse sign, the negative characters are shown for positive values instead of
        // negative ones.
        if (prop.isUseReverseSign())
        {
            addNegativeChars(prop, newValue > 0);
        }
        else
        {
            addNegativeChars(prop, newValue < 0);
        }
        // Prefix and suffix strings are added last, so they end up outermost around the currency
        // and negative characters.
        handleNumericPrefixSuffix(prop);

    }

    /**
     * The prefix is inserted at the start of the existing prefix and the suffix is appended at the
     * end. This places both outside anything added earlier. Each also goes into its reserve part
     * so the width stays the same.
     */
    private void handleNumericPrefixSuffix(NumericFieldProperties prop)
    {
        // Add suffix string
        String suffixString = prop.getSuffix();
        if ((suffixString != null) && (suffixString.length() > 0))
        {
            suffix = stringBufferAppend(suffix, suffixString);
            suffixReserve = stringBufferAppend(suffixReserve, suffixString);
        }

        // Add prefix string
        String prefixString = prop.getPrefix();
        if ((prefixString != null) && (prefixString.length() > 0))
        {
            prefix = stringBufferInsert(prefix, 0, prefixString);
            prefixReserve = stringBufferInsert(prefixReserve, 0, prefixString);
        }
    }

    /**
     * Formats whole-number types. Unlike formatNumeric there is no truncation or scientific
     * notation, and the decimal places are always zeros.
     */
    private void formatInteger(long alongValue, boolean signedValue, boolean firstOnPage, FieldProperties fieldProperties)
    {
        NumericFieldProperties prop = fieldProperties.getNumberFieldProperties();
        // The zero test uses the raw value, before rounding.
        if (alongValue == 0 && prop.hasZeroValueString())
        {
            outputString = appendChars(prop.getZeroValue(), ' ', prop.getNDecimalPlaces());
            boolean suppressFirstCurrencySymbol = !firstOnPage && prop.isUseOneCurrencySymbolPerPage();
            addCurrencyChars(prop, suppressFirstCurrencySymbol);
            addNegativeChars(prop, false);
            handleNumericPrefixSuffix(prop);
            return;
        }

        double outputDouble = (double)alongValue;
        if (!signedValue && alongValue < 0)
        {
            // For unsigned types a negative long is read back as a 32-bit unsigned value by adding
            // 2^32. For example, -1 becomes 4294967295. Signed types skip this step and keep their
            // sign for addNegativeChars below.
            outputDouble += 4294967296.0;
        }
        // roundValue works on values scaled by NumberScalingFactor, so the integer is scaled up
        // before rounding and back down after. Example with toTen: 1234 becomes 123400, then
        // floor(123400 / 1000 + 0.5) * 1000 = 123000, and dividing by 100 gives 1230.
        double roundedValue = roundValue(outputDouble * NumberScalingFactor, prop.getRoundingType()) / NumberScalingFactor;

        // Only the magnitude is printed. The sign comes from addNegativeChars, and only for signed
        // types.
        outputString = Long.toString((long)Math.abs(roundedValue));
        if (prop.getNDecimalPlaces() > 0)
        {
            // Appends '.' and the zero digits. addPunctuation then replaces '.' with the field's
            // decimal symbol.
            addDecimals(prop);
        }
        addPunctuation(prop);
        addCurrencyChars(prop, !firstOnPage && prop.isUseOneCurrencySymbolPerPage());
        // Unsigned values never get negative characters, not even in the reserve parts.
        if (signedValue)
        {
            if (prop.isUseReverseSign())
            {
                addNegativeChars(prop, alongValue > 0);
            }
            else
            {
                addNegativeChars(prop, alongValue < 0);
            }
        }
        handleNumericPrefixSuffix(prop);
    }

    /**
     * Removes all leading '0' characters. An all-zero string becomes empty, which is why
     * formatNumeric guards the lone-zero case.
     */
    private void removeLeadingZeros()
    {
        int i = 0;
        while (i < outputString.length() && outputString.charAt(i) == '0')
        {
            i++;
        }
        if (i > 0)
        {
            outputString = outputString.substring(i);
        }
    }

    /**
     * Is truncation necessary ?
     * @param roundingType
     * @param nDecimalPlaces
     * @return true if the rounding keeps more decimal places than are displayed
     */
    boolean truncationNecessary(RoundingType roundingType, int nDecimalPlaces)
    {
        switch (roundingType)
        {
        case toTenBillionth:
            return nDecimalPlaces < 10;
        case toBillionth:
            return nDecimalPlaces < 9;
        case toHundredMillionth:
            return nDecimalPlaces < 8;
        case toTenMillionth:
            return nDecimalPlaces < 7;
        case toMillionth:
            return nDecimalPlaces < 6;
        case toHundredThousandth:
            return nDecimalPlaces < 5;
        case toTenThousandth:
            return nDecimalPlaces < 4;
        case toThousandth:
            return nDecimalPlaces < 3;
        case toHundredth:
            return nDecimalPlaces < 2;
        case toTenth:
            return nDecimalPlaces < 1;
        default:
            return false;
        }

    }

    /**
     * Truncate value.
     *
     * @param value
     *            The value not yet adjusted
     * @param prop
     *            NumericFieldProperties
     * @return returns truncated value
     */
    private double truncateValue(double value, NumericFieldProperties prop)
    {
        double res = value;
        // Like roundValue, the factors apply to the scaled value. Two decimal places use factor 1,
        // which floors the scaled value to a whole number. Example: scaled 123.456 shown with 1
        // place uses factor 0.1, giving floor(12.3456) / 0.1 = 120, which is 1.20.
        if (truncationNecessary(prop.getRoundingType(), prop.getNDecimalPlaces()))
        {
            double factor;
            switch (prop.getNDecimalPlaces())
            {
            case 0 :
                factor = .01d; // 10^-2
                break;
            case 1 :
                factor = 0.1d;
                break;
            case 2 :
                factor = 1d;
                break;
            case 3 :
                factor = 10d;
                break;
            case 4 :
                factor = 100d;
                break;
            case 5 :
                factor = 1000d;
                break;
            case 6 :
                factor = 10000d;
                break;
            case 7 :
                factor = 100000d;
                break;
            case 8 :
                factor = 1000000d;
                break;
            case 9 :
                factor = 10000000d;
                break;
            case 10 :
                factor = 100000000d;
                break;
            default :
                // Factors stop at 10 places, because truncationNecessary never asks for more. Any
                // other count leaves the value unchanged.
                return res;
            }

            // The magnitude is floored and the sign restored afterwards, so negative values
            // truncate toward zero instead of away from it.
            boolean isPositive = (res >= 0);
            double absVal = isPositive ? res : -res;
            absVal = Math.floor(absVal * factor) / factor;
            res = isPositive ? absVal : -absVal;
        }

        return res;
    }

    /**
     * Get number of digits past decimal point for this RoundingType.
     * @param roundingType
     * @return number of digits past the decimal point
     * if complete truncation to an integer, 0 will be returned
     */
    private int getNRoundingPlaces(RoundingType roundingType)
    {
        switch (roundingType)
        {
        case toTenBillionth:
            return 10;
        case toBillionth:
            return 9;
        case toHundredMillionth:
            return 8;
        case toTenMillionth:
            return 7;
        case toMillionth:
            return 6;
        case toHundredThousandth:
            return 5;
        case toTenThousandth:
            return 4;
        case toThousandth:
            return 3;
        case toHundredth:
            return 2;
        case toTenth:
            return 1;
        case toUnit:
        case toTen:
        case toHundred:
        case toThousand:
        case toTenThousand:
        case toHundredThousand:
        case toMillion:
        default:
            return 0;
        }
    }

    /**
     * Adds negative characters.
     * @param prop top level numeric properties of the field.
     * @param isVisible  the characters are always added to the reserve parts; if <code>true</code>
     * they are also added to the visible parts.
     */
    private void addNegativeChars(NumericFieldProperties prop, boolean isVisible)
    {
        switch (prop.getNegativeType())
        {
        case leadingMinus:
            addNegativeCharsOnLeft(prop, isVisible, '-');
            break;
        case trailingMinus:
            addNegativeCharsOnRight(prop, isVisible, '-');
            break;
        case bracketed:
            // Brackets use the same placement rules as a minus sign: '(' on the left and ')' on
            // the right.
            addNegativeCharsOnLeft(prop, isVisible, '(');
            addNegativeCharsOnRight(prop, isVisible, ')');
            break;
        default:
            ;// do nothing
        }
    }

    /**
     * Adds negative characters to one side of the output string.
     * @param prop the properties of the top level field
     * @param isVisible  the character is always added to the reserve part; if <code>true</code>
     * it is also added to the visible part.
     * @param ch  the character to add
     */
    private void addNegativeCharsOnLeft(NumericFieldProperties prop, boolean isVisible, char ch)
    {
        // With the currency inside the negative, the sign goes at the very front, ahead of the
        // symbol already placed. It goes into the fixed or the floating part, whichever holds the
        // symbol.
        if (prop.getCurrencyPositionType() == CurrencyPosition.leadingCurrencyInsideNegative)
        {
            if (prop.getCurrencySymbolType() == CurrencySymbolType.fixed)
            {
                fixedLeftReserve = stringBufferInsert(fixedLeftReserve, 0, ch);

                // add negative chars before currency symbol
                if (isVisible)
                {
                    fixedLeft = stringBufferInsert(fixedLeft, 0, ch);
                }
            }
            else
            {
                prefixReserve = stringBufferInsert(prefixReserve, 0, ch);

                // add negative chars before currency symbol
                if (isVisible)
                {
                    prefix = stringBufferInsert(prefix, 0, ch);
                }
            }
        }
        else
        {
            // Otherwise the sign is appended after any floating prefix such as a leading currency
            // symbol.
            prefixReserve = stringBufferAppend(prefixReserve, ch);
            if (isVisible)
            {
                prefix = stringBufferAppend(prefix, ch);
            }
        }
    }

    /**
     * Adds negative characters to one side of the output string.
     * @param prop the properties of the top level field
     * @param isVisible  the character is always added to the reserve part; if <code>true</code>
     * it is also added to the visible part.
     * @param ch  the character to add
     */
    private void addNegativeCharsOnRight(NumericFieldProperties prop, boolean isVisible, char ch)
    {
        // With trailing currency inside the negative, the sign is appended after the symbol, in
        // whichever part holds it.
        if (prop.getCurrencyPositionType() == CurrencyPosition.trailingCurrencyInsideNegative)
        {
            if (prop.getCurrencySymbolType() == CurrencySymbolType.fixed)
            {
                fixedRightReserve = stringBufferAppend(fixedRightReserve, ch);

                // add negative chars after currency symbol
                if (isVisible)
                {
                    fixedRight = stringBufferAppend(fixedRight, ch);
                }
            }
            else
            {
                suffixReserve = stringBufferAppend(suffixReserve, ch);

                // add negative chars after currency symbol
                if (isVisible)
                {
                    suffix = stringBufferAppend(suffix, ch);
                }
            }
        }
        else
        {
            // Otherwise the sign is inserted at the front of the suffix, before a trailing
            // currency symbol.
            suffixReserve = stringBufferInsert(suffixReserve, 0, ch);
            if (isVisible)
            {
                suffix = stringBufferInsert(suffix, 0, ch);
            }
        }
    }

    /**
     * Add currency characters to the fixed or floating parts of the value
     * @param properties contains the currency symbol to be added
     * @param suppressCurrencySymbol if true, the currency symbol is added only to the reserve parts
     */
    private void addCurrencyChars(NumericFieldProperties properties, boolean suppressCurrencySymbol)
    {
        // Any leading position puts the symbol on the left. All other positions put it on the
        // right.
        boolean isLeading = (properties.getCurrencyPositionType() == CurrencyPosition.leadingCurrencyInsideNegative
                || properties.getCurrencyPositionType() == CurrencyPosition.leadingCurrencyOutsideNegative);

        // Fixed symbols go into the fixedLeft and fixedRight parts, floating symbols into prefix
        // and suffix. Reserve parts always get the symbol, even when it is suppressed.
        switch (properties.getCurrencySymbolType())
        {
        case fixed:
            if (isLeading)
            {
                // add currency symbol chars
                fixedLeftReserve = stringBufferAppend(fixedLeftReserve, properties.getCurrencySymbol());
                if (!suppressCurrencySymbol)
                {
                    fixedLeft = stringBufferAppend(fixedLeft, properties.getCurrencySymbol());
                }
            }
            else
            {
                // add currency symbol chars
                fixedRightReserve = stringBufferAppend(fixedRightReserve, properties.getCurrencySymbol());
                if (!suppressCurrencySymbol)
                {
                    fixedRight = stringBufferAppend(fixedRight, properties.getCurrencySymbol());
                }
            }
            break;
        case floating:
            if (isLeading)
            {
                // add currency symbol chars
                prefixReserve = stringBufferAppend(prefixReserve, properties.getCurrencySymbol());
                if (!suppressCurrencySymbol)
                {
                    prefix = stringBufferAppend(prefix, properties.getCurrencySymbol());
                }
            }
            else
            {
                // add currency symbol chars
                suffixReserve = stringBufferAppend(suffixReserve, properties.getCurrencySymbol());
                if (!suppressCurrencySymbol)
                {
                    suffix = stringBufferAppend(suffix, properties.getCurrencySymbol());
                }
            }
            break;
        default:
            ; // Do nothing
        }
    }

    /**
     * Replaces '.' with the field's decimal symbol and inserts thousands separators. Expects
     * outputString to hold only digits and at most one '.', as produced by the unsigned formatting
     * above.
     */
    private void addPunctuation(NumericFieldProperties prop)
    {
        boolean hasDecimal = true;
        String thousandsSeparator = prop.getThousandSymbol();
        String decimalSeparator = prop.getDecimalSymbol();
        // Nothing is rewritten when separators are off or empty and the decimal symbol is already
        // '.'.
        if (thousandsSeparator.length() != 0 && prop.isUseThousandsSeparators() || !decimalSeparator.equals("."))
        {
            int decimalIndex = outputString.indexOf('.');
            if (decimalIndex == -1)
            {
                decimalIndex = outputString.length();
                hasDecimal = false;
            }
            // Separators are inserted only when there are more than three integer digits.
            if (decimalIndex > 3 && prop.isUseThousandsSeparators() && thousandsSeparator.length() != 0)
            {
                // Example: "1234567.89" has decimalIndex 7, so nGroups = 6 / 3 + 1 = 3 and the
                // first group holds 6 % 3 + 1 = 1 digit, giving 1, 234, 567.
                int nGroups = (decimalIndex - 1) / 3 + 1;
                assert nGroups > 1 : "Failed Assert: nGroups > 1";
                int sepLength = thousandsSeparator.length();
                // Buffer size is the old length, plus the change in width from '.' to the decimal
                // symbol, plus one separator between each pair of groups. A wrong size leaves
                // trailing NUL characters or overflows.
                char newOutputChars[] = new char[outputString.length() + (hasDecimal ? decimalSeparator.length() - 1 : 0) + (nGroups - 1) * sepLength];
                int oldPos = 0;
                int newPos = 0;

                // the first group holds the digits left over after dividing into groups of three
                int groupSize = (decimalIndex - 1) % 3 + 1;
                while (nGroups > 1) // add groups left to right and insert separators
                {
                    // get group from outputString
                    outputString.getChars(oldPos, oldPos + groupSize, newOutputChars, newPos);
                    newPos += groupSize;
                    oldPos += groupSize;

                    // add separator
                    thousandsSeparator.getChars(0, sepLength, newOutputChars, newPos);
                    newPos += sepLength;

                    // next group is 3 digits
                    groupSize = 3;
                    nGroups--;
                }
                if (hasDecimal)
                {
                    // get last group
                    outputString.getChars(oldPos, decimalIndex, newOutputChars, newPos);
                    // This index equals decimalIndex, the position of '.' in the old string. The
                    // characters after it are copied after the new decimal symbol.
                    int decimalIndexOldString = oldPos + (decimalIndex - oldPos);
                    int decimalIndexNewString = newPos + (decimalIndex - oldPos);

                    // get decimal separator
                    decimalSeparator.getChars(0, decimalSeparator.length(), newOutputChars, decimalIndexNewString);
                    decimalIndexNewString += decimalSeparator.length();

                    // get remaining characters in string
                    outputString.getChars(decimalIndexOldString + 1, outputString.length(), newOutputChars, decimalIndexNewString);
                }
                else
                {
                    // get last group
                    outputString.getChars(oldPos, outputString.length(), newOutputChars, newPos);
                }
                outputString = new String(newOutputChars);
            }
            else
            // not adding any thousands separators
            {
                // replace decimal separator
                if (hasDecimal && !(decimalSeparator.equals(".")))
                {
                    // Without grouping, only the '.' is swapped for the field's decimal symbol,
                    // which may be longer than one character.
                    outputString = outputString.substring(0, decimalIndex) + decimalSeparator + outputString.substring(decimalIndex + 1);
                }
            }
        }
    }

    private void addDecimals(NumericFieldProperties prop)
    {
        StringBuilder tempBuf = new StringBuilder(outputString);

        tempBuf.append('.');
        int nDigitCount = prop.getNDecimalPlaces();
        while (nDigitCount-- > 0)
        {
            tempBuf.append('0');
        }

        outputString = tempBuf.toString();
    }

    /**
     * Rounds the given double according to a rounding style.
     *
     * @param valueToRoundToNDecimalPlaces
     *            is the double to be rounded
     * @param roundingType
     *            is the rounding to apply
     */
    private double roundValue(double valueToRoundToNDecimalPlaces, RoundingType roundingType)
    {
        // The factor tables in this method and in truncateValue assume values are scaled by
        // exactly 100. Changing NumberScalingFactor means rewriting both tables.
        CrystalAssert.ASSERT(NumberScalingFactor == 100, "Failed Assert; NumberScalingFactor == 100");

        // The value is normalized before the sign is split off, so that representation noise in
        // the double does not tip a half-way case.
        double roundedValue = NumberUtil.normalize(valueToRoundToNDecimalPlaces);

        boolean isPositive = roundedValue >= 0;
        double absValue = isPositive ? roundedValue : -roundedValue;
        // The factors below apply to the value scaled by 100, not to the real value. For
        // toHundredth the factor is 1, which rounds the scaled value to a whole number and so
        // leaves two real decimals. Example: 1.235 is scaled to 123.5, rounds to 124 and means
        // 1.24.
        switch (roundingType)
        {
        case toTenBillionth:
        case toBillionth:
        case toHundredMillionth:
        case toTenMillionth:
        case toMillionth:
        case toHundredThousandth:
        case toTenThousandth:
        case toThousandth:
        {
            double factor = 1;
            switch (roundingType)
            {
            case toTenBillionth:
                factor = 100000000;
                break;
            case toBillionth:
                factor = 10000000;
                break;
            case toHundredMillionth:
                factor = 1000000;
                break;
            case toTenMillionth:
                factor = 100000;
                break;
            case toMillionth:
                factor = 10000;
                break;
            case toHundredThousandth:
                factor = 1000;
                break;
            case toTenThousandth:
                factor = 100;
                break;
            case toThousandth:
                factor = 10;
                break;
            default:
                break;
            }
            // For fine rounding the integral part is kept and only the fraction of the scaled
            // value is rounded. This keeps large magnitudes from losing precision when multiplied.
            // Example for toThousandth (factor 10): 123.456 becomes 123 + floor(4.56 + 0.5) / 10 =
            // 123.5, which is 1.235 in real terms.
            double integral = Math.floor(absValue);
            double remainder = Math.floor(((absValue % 1) * factor) + 0.5);
            absValue = integral + remainder / factor;
            break;
        }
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
            double factor = 1;
            switch (roundingType)
            {
            case toHundredth:
                factor = 1;
                break;
            case toTenth:
                factor = 10;
                break;
            case toUnit:
                factor = 100;
                break;
            case toTen:
                factor = 1000;
                break;
            case toHundred:
                factor = 10000;
                break;
            case toThousand:
                factor = 100000;
                break;
            case toTenThousand:
                factor = 1000000;
                break;
            case toHundredThousand:
                factor = 10000000;
                break;
            case toMillion:
                factor = 100000000;
                break;
            default:
                break;
            }
            // Rounds half away from zero, because the sign was removed above and is restored on
            // return.
            absValue = Math.floor(absValue / factor + .5) * factor;
            break;
        }
        default:
            break;
        }
        return isPositive ? absValue : -absValue;
    }

    /**
     * Returns value unchanged when repeatCount is 0 or negative.
     */
    private static String appendChars(String value, char ch, int repeatCount)
    {
        if (repeatCount <= 0)
        {
            return value;
        }

        if (repeatCount == 1)
        {
            return value + ch;
        }

        StringBuilder buffer = new StringBuilder(value);
        while (repeatCount-- > 0)
        {
            buffer.append(ch);
        }
        return buffer.toString();
    }

    /**
     * Appends <code>ch</code> to <code>buf</code>, creating a new one if necessary.
     * @param buf  the StringBuilder to which you want to append <code>ch</code>, and may be null
     * if you want the method to create one for you
     * @param ch the character to be appended
     * @return <code>buf</code> or a new StringBuilder if <nobr><code>buf</code> = null</nobr>, with
     * <code>ch</code> appended to it
     */
    private static StringBuilder stringBufferAppend(StringBuilder buf, char ch)
    {
        StringBuilder sb = buf;
        if (sb == null)
        {
            sb = new StringBuilder();
        }
        sb.append(ch);
        return sb;
    }

    /**
     * Appends <code>s</code> to <code>buf</code>, creating a new one if necessary.
     * @param buf  the StringBuilder to which you want to append <code>s</code>, and may be null
     * if you want the method to create one for you
     * @param s the string to be appended
     * @return <code>buf</code> or a new StringBuilder if <nobr><code>buf</code> = null</nobr>, with
     * <code>s</code> appended to it
     */
    private static StringBuilder stringBufferAppend(StringBuilder buf, String s)
    {
        // A null builder is created from s, so an empty part is never left as null here.
        StringBuilder sb = buf;
        if (sb == null)
        {
            sb = new StringBuilder(s);
        }
        else
        {
            sb.append(s);
        }
        return sb;
    }

    /**
     * Inserts <code>ch</code> into <code>buf</code> at the offset of <code>loc</code>, creating a new one if
     * necessary.
     * @param buf  the StringBuilder to which you want to insert <code>ch</code>, and may be null
     * if you want the method to create one for you
     * @param loc  the offset from the beginning of <code>buf</code> at which you want to insert the string
     * @param ch the character to be inserted
     * @return <code>buf</code> or a new StringBuilder if <nobr><code>buf</code> = null</nobr>, with
     * <code>ch</code> inserted into it
     */
    private static StringBuilder stringBufferInsert(StringBuilder buf, int loc, char ch)
    {
        StringBuilder sb = buf;
        if (sb == null)
        {
            sb = new StringBuilder();
        }
        sb.insert(loc, ch);
        return sb;
    }

    /**
     * Inserts <code>s</code> into <code>buf</code> at the offset of <code>loc</code>, creating a new one if
     * necessary.
     * @param buf  the StringBuilder to which you want to insert <code>s</code>, and may be null
     * if you want the method to create one for you
     * @param loc  the offset from the beginning of <code>buf</code> at which you want to insert the string
     * @param s the string to be inserted
     * @return <code>buf</code> or a new StringBuilder if <nobr><code>buf</code> = null</nobr>, with
     * <code>s</code> inserted into it
     */
    private static StringBuilder stringBufferInsert(StringBuilder buf, int loc, String s)
    {
        StringBuilder sb = buf;
        if (sb == null)
        {
            sb = new StringBuilder();
        }
        sb.insert(loc, s);
        return sb;
    }

    // Parts of the formatted value; each builder is created only when needed.
    private StringBuilder fixedLeftReserve = null;
    private StringBuilder fixedLeft = null;
    private StringBuilder fixedRightReserve = null;
    private StringBuilder fixedRight = null;
    private StringBuilder prefixReserve = null;
    private StringBuilder prefix = null;
    private StringBuilder suffixReserve = null;
    private StringBuilder suffix = null;
    private String outputString = "";

    // scaled numeric values are this many times their actual value
    private static final double NumberScalingFactor = 100;

    // when values reach this magnitude, print the value in scientific format
    private static final double ScientificCutOffValue = 1e17;

    // used to display value in scientific notation
    private static final String ExponentSymbol = "e";

    // One formatter cache per thread
    private static ThreadLocal cachedFormatters = new ThreadLocal()
    {
        public Object initialValue()
        {
            return new FormatterCache();
        }
    };

    private static class FormatterCache
    {
        // These maps contain a thread-specific cache of formatters associated
        // with a particular Locale. The DecimalFormat and SimpleDateFormat classes are
        // relatively expensive to create, so this cache is used to reuse them. Since
        // formatters are mutable and not safe for multithreaded usage, each thread
        // must have its own formatter instance.
        private Map<Locale, DecimalFormat> numberFormatters = new HashMap<Locale, DecimalFormat>(1);
        private Map<Locale, Map<DateFieldProperties, SimpleDateFormat>> dateFormattersByLocale = new HashMap<Locale, Map<DateFieldProperties, SimpleDateFormat>>(1);
        private Map<Locale, Map<TimeFieldProperties, SimpleDateFormat>> timeFormattersByLocale = new HashMap<Locale, Map<TimeFieldProperties, SimpleDateFormat>>(1);

        public DecimalFormat getNumberFormatter(Locale locale)
        {
            DecimalFormat decimalFormat = (DecimalFormat)numberFormatters.get(locale);
            if (decimalFormat == null)
            {
                decimalFormat = com.dranetor.reports.common.locale.FormatterCache.GetDecimalFormatter(locale);
                DecimalFormatSymbols decimalSymbols = decimalFormat.getDecimalFormatSymbols();
                // formatNumeric looks for '.' and 'E' in the formatter's output, so these symbols
                // are fixed whatever the locale.
                decimalSymbols.setDecimalSeparator('.');
                decimalSymbols.setExponentSeparator("E");
                decimalFormat.setDecimalFormatSymbols(decimalSymbols);
                numberFormatters.put(locale, decimalFormat);
            }

            return decimalFormat;
        }

        public SimpleDateFormat getDateFormatter(DateFieldProperties props, Locale locale)
        {
            Map<DateFieldProperties, SimpleDateFormat> dateFormattersForLocale = dateFormattersByLocale.get(locale);
            if (dateFormattersForLocale == null)
            {
                dateFormattersForLocale = new HashMap<DateFieldProperties, SimpleDateFormat>(1);
                dateFormattersByLocale.put(locale, dateFormattersForLocale);
            }

            SimpleDateFormat formatter = (SimpleDateFormat)dateFormattersForLocale.get(props);
            if (formatter == null)
            {
                formatter = createDateFormatter(props, locale);
                dateFormattersForLocale.put(props, formatter);
            }
            return formatter;
        }

        SimpleDateFormat getTimeFormatter(TimeFieldProperties props, Locale locale)
        {
            Map<TimeFieldProperties, SimpleDateFormat> timeFormattersForLocale = timeFormattersByLocale.get(locale);
            if (timeFormattersForLocale == null)
            {
                timeFormattersForLocale = new HashMap<TimeFieldProperties, SimpleDateFormat>(1);
                timeFormattersByLocale.put(locale, timeFormattersForLocale);
            }

            SimpleDateFormat formatter = (SimpleDateFormat)timeFormattersForLocale.get(props);
            if (formatter == null)
            {
                formatter = createTimeFormatter(props, locale);
                timeFormattersForLocale.put(props, formatter);
            }
            return formatter;
        }

        private static SimpleDateFormat createDateFormatter(DateFieldProperties props, Locale locale)
        {
            Calendar calendar = getCalendar(props, locale);
            String pattern = buildPattern(props);
            DateFormatSymbols symbols = props.getDateFormatSymbols(calendar, locale);
            // The formatter comes from the calendar so it formats in that calendar system. Its
            // pattern and symbols are then replaced by the field's own.
            SimpleDateFormat dateFormat = (SimpleDateFormat)calendar.getDateTimeFormat(DateFormat.MEDIUM, DateFormat.FULL, locale);
            dateFormat.applyPattern(pattern);
            dateFormat.setDateFormatSymbols(symbols);
            return dateFormat;
        }

        private static SimpleDateFormat createTimeFormatter(TimeFieldProperties props, Locale locale)
        {
            String pattern = makeTimePattern(props);
            Calendar refCal = Calendar.getInstance(locale);
            DateFormatSymbols symbols = props.getDateFormatSymbols(refCal, locale);
            SimpleDateFormat timeFormat = (SimpleDateFormat)com.dranetor.reports.common.locale.FormatterCache.GetTimeFormatter(refCal, locale);
            timeFormat.applyPattern(pattern);
            timeFormat.setDateFormatSymbols(symbols);
            // Times are formatted as milliseconds since the epoch, so they must be read in GMT to
            // show the stored clock time.
            timeFormat.setTimeZone(GMT);
            return timeFormat;
        }
    }

    /**
     * Static convenience function to convert a <code>CrystalValue</code> to a formatted string representation
     * based on type for inserting into a group field name.
     * @return StringValue the formatted group name.
     */
    public static StringValue FormatGroupNameFieldValue(CrystalValue fieldValue, IGroupOptions groupOptions,
                                                        boolean firstOnPage, FieldProperties fieldProperties,
                                                        Locale locale)
    {
        return FormatGroupNameFieldValue
                (fieldValue,
                        groupOptions.getConditionField().getBaseValueType(),
                        groupOptions.getCondition(),
                        groupOptions.getShowLastDateInPeriod(),
                        firstOnPage,
                        fieldProperties,
                        locale);
    }

    /**
     * Static convenience function to convert a <code>CrystalValue</code> to a formatted string representation
     * based on type for inserting into a group field name.
     * @return StringValue the formatted group name.
     */
    public final static StringValue FormatGroupNameFieldValue
            (CrystalValue fieldValue,
                    ValueType valueType,
                    int groupPeriod,
                    boolean showLastDateInPeriod,
                    boolean firstOnPage,
                    FieldProperties fieldProperties,
                    Locale locale)
    {
        if (fieldValue == null)
        {
            return null;
        }

        // String values are returned unchanged, with no formatting.
        if (fieldValue instanceof StringValue)
        {
            return (StringValue)fieldValue;
        }

        StringValue formattedGroupName = null;
        FormattedFieldValue formattedFieldValue = null;

        // Use the given field properties, if any; otherwise use the default formatting.
        FieldProperties fieldPropertiesToUse = fieldProperties;
        // Without properties, the system defaults for the value type are used. Supplied properties
        // are copied before the date or time adjustments change them.
        if (fieldPropertiesToUse == null)
        {
            fieldPropertiesToUse = SystemFieldProperties.getInstance(locale, valueType, new FieldProperties());
        }
        else if (valueType == ValueType.date || valueType == ValueType.time || valueType == ValueType.dateTime)
        {
            // We will be modifying the field properties, so clone first
            fieldPropertiesToUse = new FieldProperties(fieldPropertiesToUse);
        }

        if (valueType == ValueType.date || valueType == ValueType.time || valueType == ValueType.dateTime)
        {
            adjustFieldPropertiesForGroupingPeriod(valueType, groupPeriod, fieldPropertiesToUse);
            CrystalValue adjustedFieldValue = adjustValueForGroupingPeriod(
                    fieldValue, valueType, groupPeriod, showLastDateInPeriod);

            // If the period adjustment returns null, the original value is formatted instead.
            formattedFieldValue = FormattedFieldValue.formatValue(
                    (adjustedFieldValue == null ? fieldValue : adjustedFieldValue), valueType, fieldPropertiesToUse, locale, firstOnPage);
        }
        else
        {
            formattedFieldValue = FormattedFieldValue.formatValue(
                    fieldValue, valueType, fieldPropertiesToUse, locale, firstOnPage);
        }

        if (formattedFieldValue != null)
        {
            // The group name uses the whole string, including fixed and floating parts but not
            // reserves.
            formattedGroupName = StringValue.fromString(formattedFieldValue.getWholeString());
        }
        return (formattedGroupName);
    }

    /**
     * Adjust the field properties for date/time grouping periods.
     * @param valueType the type of value to be formatted.
     * @param groupPeriod the group condition.
     * @param fieldPropertiesToUse fieldProperties to use when formatting this data.
     */
    public static void adjustFieldPropertiesForGroupingPeriod(ValueType valueType, int groupPeriod, FieldProperties fieldPropertiesToUse)
    {
        if (valueType == ValueType.date)
        {
            adjustDateFieldPropertiesForGroupingPeriod(groupPeriod, fieldPropertiesToUse);
        }
        else if (valueType == ValueType.time)
        {
            adjustTimeFormatPropertiesForGroupingPeriod(groupPeriod, fieldPropertiesToUse);
        }
        else if (valueType == ValueType.dateTime)
        {
            // Grouping periods 0 to 7 are date periods and 8 to 11 are time periods. Both are
            // converted to the date or time period kinds that the helpers expect. Any other period
            // throws.
            switch (groupPeriod)
            {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            {
                adjustDateFieldPropertiesForGroupingPeriod(GroupCondition.ConvertToDatePeriodKind(groupPeriod), fieldPropertiesToUse);

                // Date grouping periods show only the date part.
                fieldPropertiesToUse.getDateTimeFieldProperties().setDateTimeOrder(DateTimeOrder.dateOnly);
                break;
            }
            case 8:
            case 9:
            case 10:
            case 11:
                adjustTimeFormatPropertiesForGroupingPeriod(GroupCondition.ConvertToTimePeriodKind(groupPeriod), fieldPropertiesToUse);
                break;
            default:
                throw new CrystalIllegalArgumentException("JRC00004385"); // "Invalid grouping period"
            }
        }
        else
        {
            throw new CrystalIllegalArgumentException("JRC00004386"); // "Invalid value type"
        }
    }

    /**
     * Adjust value to display for grouping period. The adjusted value is the beginning or end of the period in which the value falls, depending on the value
     * of the showLastDateInPeriod flag.
     * @param value the value to adjust for grouping period
     * @param valueType the type of value to be adjusted. Must be a date, time or dateTime value.
     * @param groupPeriod the group condition.
     * @param showLastDateInPeriod if true, return the last date/time of period; otherwise, return the first date/time of period.
     * @return a new value which is adjusted according to the group period.
     * @exception CrystalIllegalArgumentException
     */
    public static CrystalValue adjustValueForGroupingPeriod(CrystalValue value, ValueType valueType, int groupPeriod, boolean showLastDateInPeriod)
    {
        CrystalValue adjustedFieldValue = null;
        if (valueType == ValueType.date)
        {
            adjustedFieldValue = adjustDateValueForGroupingPeriod((DateValue)value, groupPeriod, showLastDateInPeriod);
        }
        else if (valueType == ValueType.time)
        {
            adjustedFieldValue = adjustTimeValueForGroupingPeriod((TimeValue)value, groupPeriod, showLastDateInPeriod);
        }
        else if (valueType == ValueType.dateTime)
        {
            switch (groupPeriod)
            {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            {
                // Use the start of the day for the first date and the end of the day for the last date.
                int groupPeriodForDates = GroupCondition.ConvertToDatePeriodKind(groupPeriod);
                DateValue date = ((DateTimeValue)value).getDateValue();

                adjustedFieldValue = adjustDateValueForGroupingPeriod(date, groupPeriodForDates, showLastDateInPeriod);

                if (showLastDateInPeriod)
                {
                    // The last date in the period is paired with the latest time of day, and the
                    // first date with the earliest.
                    adjustedFieldValue = DateTimeValue.fromDateAndTimeValues((DateValue)adjustedFieldValue, TimeValue.max);
                }
                else
                {
                    adjustedFieldValue = DateTimeValue.fromDateAndTimeValues((DateValue)adjustedFieldValue, TimeValue.min);
                }
                break;
            }

            case 8:
            case 9:
            case 10:
            case 11:
            {
                TimeValue time = ((DateTimeValue)value).getTimeValue();
                int groupPeriodForTimes = GroupCondition.ConvertToTimePeriodKind(groupPeriod);

                time = adjustTimeValueForGroupingPeriod(time, groupPeriodForTimes, showLastDateInPeriod);
                // The date part is kept unchanged for time periods.
                adjustedFieldValue = DateTimeValue.fromDateAndTimeValues(((DateTimeValue)value).getDateValue(), time);

                break;
            }
            default:
                throw new CrystalIllegalArgumentException("JRC00004387"); // "Invalid grouping period"
            }
        }
        else
        {
            throw new CrystalIllegalArgumentException("JRC00004388"); // "Invalid value type"
        }

        return adjustedFieldValue;
    }

    /**
     * Adjust the field properties for a date grouping period.
     * @param groupPeriod the date grouping period.
     * @param fieldPropertiesToUse the field properties to adjust.
     */
    private static void adjustDateFieldPropertiesForGroupingPeriod(int groupPeriod, FieldProperties fieldPropertiesToUse)
    {
        DateFieldProperties dateProps = fieldPropertiesToUse.getDateFieldProperties();
        // Grouping periods use the field's own date settings rather than the system defaults.
        dateProps.setWindowsDefaultType(DateSystemDefaultType.notUsingWindowsDefaults);

        switch (groupPeriod)
        {
        case 0: // day
        case 1: // week
        case 2: // biweek
        case 3: // semimonth
            break;
        case 4: // month
        case 5: // quarter
        case 6: // half year
            // Periods of a month or longer hide the day and weekday. A year period also hides the
            // month.
            dateProps.setDayType(DayType.noDay);
            dateProps.setDayOfWeekType(DayOfWeekType.noDayOfWeek);
            break;
        case 7: // year
            dateProps.setDayType(DayType.noDay);
            dateProps.setDayOfWeekType(DayOfWeekType.noDayOfWeek);
            dateProps.setMonthType(MonthType.noMonth);
            break;
        default:
            throw new CrystalIllegalArgumentException("JRC00004389"); // "Invalid grouping period"
        }
    }

    /**
     * Adjust the date value for date grouping periods. The date is adjusted to the beginning or end of the period, depending on the value of the showLastInPeriod
     * flag.
     * @param value the date value.
     * @param groupPeriod the date grouping period.
     * @param showLastInPeriod a boolean indicating whether the adjusted date should be the last date in the period (vs. the first date).
     * @return the adjusted date.
     */
    private static DateValue adjustDateValueForGroupingPeriod(DateValue value, int groupPeriod, boolean showLastInPeriod)
    {
        if (showLastInPeriod)
        {
            return getLastDateInPeriod(value, groupPeriod);
        }
        else
        {
            return getFirstDateInPeriod(value, groupPeriod);
        }
    }

    /**
     * Adjust the field properties for time grouping periods.
     * @param groupPeriod the time grouping period.
     * @param fieldProperties the field properties to adjust
     */
    private static void adjustTimeFormatPropertiesForGroupingPeriod(int groupPeriod, FieldProperties fieldProperties)
    {
        TimeFieldProperties timeProp = null;
        switch (groupPeriod)
        {
        case 0: // second
            break;
        case 1: // minute
        case 2: // hour
        case 3: // AM/PM
            timeProp = fieldProperties.getTimeFieldProperties();
            // Minute, hour and AM/PM periods hide seconds. A second period changes nothing.
            timeProp.setSecondType(SecondType.noSecond);
            break;
        default:
            throw new CrystalIllegalArgumentException("JRC00004390"); // "Invalid grouping period"
        }
    }

    /**
     * Adjust the time value for time grouping periods. The time is adjusted to the beginning or end of the period, depending on the value of the
     * showLastInPeriod flag.
     * @param value the time value.
     * @param groupPeriod the time grouping period.
     * @param showLastInPeriod a boolean indicating whether the adjusted time should be the last time in the period (vs. the first time).
     * @return the adjusted time.
     */
    private static TimeValue adjustTimeValueForGroupingPeriod(TimeValue value, int groupPeriod, boolean showLastInPeriod)
    {
        if (showLastInPeriod)
        {
            return getLastTimeInPeriod(value, groupPeriod);
        }
        else
        {
            return getFirstTimeInPeriod(value, groupPeriod);
        }
    }

    /**
     * Get the first date in the period for the specified group period.
     * @param date the date value to adjust.
     * @param groupPeriod the date grouping period.
     */
    private static DateValue getFirstDateInPeriod(DateValue date, int groupPeriod)
    {
        switch (groupPeriod)
        {
        case 0:
            // For grouping by day, the first date in that period is the current date
            return date;

        case 1:
        {
            // When grouping by week, go back to the first day of the week.
            int weekday = DateTimeUtil.DateToWeekDay(date);
            // Assumes DateToWeekDay is 1 on the first day of the week. Example: weekday 3 moves
            // back 2 days.
            return date.addNumberToDate(-1 * (weekday - 1));
        }

        case 2:
        {
            // When grouping by biweek, go back to the first day of the biweek.
            int biweekday = DateTimeUtil.DateToBiweekDay(date);
            return date.addNumberToDate(-1 * (biweekday - 1));
        }

        case 3:
        {
            // When grouping by semimonth, the first date is the first date of the first or second half of the month.
            if (date.getDay() <= 15)
            {
                return DateValue.fromYMD(date.getYear(), date.getMonth(), 1);
            }
            else
            {
                return DateValue.fromYMD(date.getYear(), date.getMonth(), 16);
            }
        }

        case 4:
            // When grouping by month, the first date is the first date of the month.
            return DateValue.fromYMD(date.getYear(), date.getMonth(), 1);

        case 5:
        {
            // When grouping by quarter, the first date is the first date of the quarter containing the current month.
            int month;
            month = date.getMonth();
            if (month <= 3)
            {
                return DateValue.fromYMD(date.getYear(), 1, 1);
            }
            else if (month <= 6)
            {
                return DateValue.fromYMD(date.getYear(), 4, 1);
            }
            else if (month <= 9)
            {
                return DateValue.fromYMD(date.getYear(), 7, 1);
            }
            else
            {
                return DateValue.fromYMD(date.getYear(), 10, 1);
            }
        }
        case 6:
            // When grouping by half year, the first date is January 1 or July 1.
            if (date.getMonth() <= 6)
            {
                return DateValue.fromYMD(date.getYear(), 1, 1);
            }
            else
            {
                return DateValue.fromYMD(date.getYear(), 7, 1);
            }
        case 7:
            // When grouping by year, the first date is January 1.
            return DateValue.fromYMD(date.getYear(), 1, 1);

        default:
            throw new CrystalIllegalArgumentException("JRC00004391"); // "Invalid grouping period"
        }
    }

    /**
     * Get the last date in the period that the current date falls in for the specified group period.
     * @param date the date value to adjust.
     * @param groupPeriod the date grouping period.
     */
    private static DateValue getLastDateInPeriod(DateValue date, int groupPeriod)
    {
        switch (groupPeriod)
        {
        case 0:
            // When grouping by day, the last date is the current date.
            return date;

        case 1:
        {
            // When grouping by week, the last date is six days after the first day of the week.
            int weekday = DateTimeUtil.DateToWeekDay(date);
            // Example: weekday 3 gives -2 + 6 = +4 days, the last day of that week.
            return date.addNumberToDate(-1 * (weekday - 1) + 6);
        }
        case 2:
        {
            // When grouping by biweek, the last date is thirteen days after the first day of the biweek.
            int biweekday = DateTimeUtil.DateToBiweekDay(date);
            // A biweek spans 14 days, so the last day is 13 after the first.
            return date.addNumberToDate(-1 * (biweekday - 1) + 13);
        }
        case 3:
        {
            // When grouping by semimonth, the last date is the 15th or the last date of the month.
            if (date.getDay() <= 15)
            {
                return DateValue.fromYMD(date.getYear(), date.getMonth(), 15);
            }
            else
            {
                // The last day of a month is found as the day before the first of the next month.
                // This handles 28 to 31 day months and leap years.
                if (date.getMonth() < 12)
                {
                    DateValue lastDateInPeriod = DateValue.fromYMD(date.getYear(), date.getMonth() + 1, 1);
                    return lastDateInPeriod.addNumberToDate(-1);
                }
                else
                {
                    // December: the day before January 1 of the next year
                    return DateValue.fromYMD(date.getYear() + 1, 1, 1).addNumberToDate(-1);
                }
            }
        }
        case 4:
            // When grouping by month, the last date is the last date of the month.
            if (date.getMonth() < 12)
            {
                return DateValue.fromYMD(date.getYear(), date.getMonth() + 1, 1).addNumberToDate(-1);
            }
            return DateValue.fromYMD(date.getYear() + 1, 1, 1).addNumberToDate(-1);

        case 5:
        {
            // When grouping by quarter, the last date is the last date of the quarter containing the current month.
            int month;
            month = date.getMonth();
            if (month <= 3)
            {
                return DateValue.fromYMD(date.getYear(), 3, 31);
            }
            else if (month <= 6)
            {
                return DateValue.fromYMD(date.getYear(), 6, 30);
            }
            else if (month <= 9)
            {
                return DateValue.fromYMD(date.getYear(), 9, 30);
            }
            else
            {
                return DateValue.fromYMD(date.getYear(), 12, 31);
            }
        }
        case 6:
        {
            // When grouping by half year, the last date is June 30 or December 31.
            if (date.getMonth() <= 6)
            {
                return DateValue.fromYMD(date.getYear(), 6, 30);
            }
            else
            {
                return DateValue.fromYMD(date.getYear(), 12, 31);
            }
        }
        case 7:
            // When grouping by year, the last date is December 31.
            return DateValue.fromYMD(date.getYear(), 12, 31);

        default:
            throw new CrystalIllegalArgumentException("JRC00004392"); // "Invalid grouping period"
        }
    }

    /**
     * Get the first time in the period that the current time falls in for the specified group period.
     * @param time the time value to adjust.
     * @param groupPeriod the time grouping period.
     */
    private static TimeValue getFirstTimeInPeriod(TimeValue time, int groupPeriod)
    {
        switch (groupPeriod)
        {
        case 0:
            // When grouping by second, the first time in the second is the current time
            return TimeValue.fromHMS(time.getHours(), time.getMinutes(), time.getWholeSeconds());

        case 1:
            // When grouping by minute, the first time in the minute is having 0 value for seconds
            return TimeValue.fromHMS(time.getHours(), time.getMinutes(), 0.0);

        case 2:
            // When grouping by hour, the first time in the hour is having 0 minute and 0 second value.
            return TimeValue.fromHMS(time.getHours(), 0, 0.0);

        case 3:
        {
            // When grouping by Morning/Evening, the first time is 0 time for morning, or 12 for evening.
            if (time.getHours() < 12)
            {
                return TimeValue.fromHMS(0, 0, 0.0);
            }
            else
            {
                return TimeValue.fromHMS(12, 0, 0.0);
            }
        }
        default:
            throw new CrystalIllegalArgumentException("JRC00004393"); // "Invalid grouping period"
        }
    }

    /**
     * Get the last time in the period that the current time falls in for the specified group period.
     * @param time the time value to adjust.
     * @param groupPeriod the time grouping period.
     */
    private static TimeValue getLastTimeInPeriod(TimeValue time, int groupPeriod)
    {
        switch (groupPeriod)
        {
        case 0:
            // When grouping by second, the last time in the second is Hour:Minute:Second:999999999.
            return TimeValue.fromHMSN(time.getHours(), time.getMinutes(), time.getWholeSeconds(), 999999999);

        case 1:
            // When grouping by minute, the last time in the minute is Hour:Minute:59:999999999.
            return TimeValue.fromHMSN(time.getHours(), time.getMinutes(), 59, 999999999);

        case 2:
        {
            // When grouping by hour, the last time in the hour is Hour:59:59:999999999.
            return TimeValue.fromHMSN(time.getHours(), 59, 59, 999999999);
        }
        case 3:
        {
            // When grouping by Morning/Evening, the last time is 11:59:59:999999999 for morning, or the latest time of day for evening.
            if (time.getHours() < 12)
            {
                return TimeValue.fromHMSN(11, 59, 59, 999999999);
            }
            else
            {
                // The evening period ends at the latest time of day.
                return TimeValue.max;
            }
        }
        default:
            throw new CrystalIllegalArgumentException("JRC00004394"); // "Invalid grouping period"
        }

    }

}
