package com.torvevia.reports.crprompting;

import com.torvevia.prompting.objectmodel.common.IPrompt;
import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.torvevia.prompting.objectmodel.common.PromptValueList;
import com.torvevia.prompting.objectmodel.common.PromptValueType;
import com.dranetor.reports.common.NumberUtil;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.locale.FormatterCache;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.DecimalFormatSymbols;
import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.Calendar;

import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.data.IParameterFieldDiscreteValue;
import com.dranetor.sdk.occa.report.data.IParameterFieldRangeValue;
import com.dranetor.sdk.occa.report.data.IValue;
import com.dranetor.sdk.occa.report.data.ParameterFieldDiscreteValue;
import com.dranetor.sdk.occa.report.data.ParameterFieldRangeValue;
import com.dranetor.sdk.occa.report.data.RangeValueBoundType;
import com.dranetor.sdk.occa.report.data.Values;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

//
//                                    **********************
//                                    * ValueConverter class *
//                                    **********************
//
/**
 * This class is not meant for public use and is subject to change without notice.
 * <P>
 * This final class provides a means to convert values between a string representation and an IPromptValue
 * representation.
 * </P>
 * 
 * The string representation is a localized-formatted human-readable representation of the value.
 * 
 * The IValue representation is a non-localized parsable representation of the data value.
 * 
 */
public final class ValueConverter
{

    /**
     * These markers split multi-value and range input. Values that contain them cannot be passed
     * through unchanged.
     */
    public static final String PARAM_MULTI_SEPARATOR = "_crMULTI_";
    public static final String PARAM_RANGE_SEPARATOR = "_crRANGE_";
    public static final String DATE_SEPARATOR = "-";
    public static final String TIME_SEPARATOR = ":";
    public static final String COMMA = ",";
    /**
     * This is the text marker that a caller submits for a null value; createValue compares it for
     * an exact match.
     */
    private static final String PARAM_NULL = "_crNULL_";

    private ValueConverter()
    {

    }

    /**
     * Get the ReportClientIValue string that represents the IPromptValue.
     * 
     * @param value
     *            the IValue to convert into a string
     * @return the string representation of the IValue
     */
    public static String getIValueString(IPromptValue value)
    {
        return getIValueString(CRPromptValue.getFormulaValue(value));
    }

    /**
     * Get a non-localized parsable string from an IValue. The string may be parsed by
     * utilities which only take in IValue-formatted strings.
     * 
     * @param value
     *            The IValue to convert into a string.
     * @return The IValue-formatted string of <code>value</code>.
     */
    private static String getIValueString(FormulaValue value)
    {
        if (value == null)
        {
            return null;
        }

        if (value instanceof StringValue)
        {
            return ((StringValue) value).getString();
        }
        else if (value instanceof NumericValue)
        {
            // The formatter is fixed to Locale.US so the decimal mark is always '.', which
            // getNumericValue parses back with the same US formatter.
            NumberFormat nf = FormatterCache.GetDecimalFormatter(Locale.US);
            // Grouping is turned off so that 1234567 is written as "1234567", not "1,234,567", and
            // the output stays free of locale separators.
            nf.setGroupingUsed(false);
            double rounded = NumberUtil.normalize(((NumericValue) value)
                    .getDouble());
            // Fraction digits are unlimited so the value is not rounded to the formatter's default
            // precision; for example 0.1234567 keeps every digit after normalize.
            nf.setMaximumFractionDigits(Integer.MAX_VALUE);
            return nf.format(rounded);

        }

        else if (value instanceof DateValue)
        {
            DateValue val = (DateValue) value;
            // The Java Calendar counts months from 0 and DateValue from 1, so a DateValue month of
            // 1 is set as Calendar month 0.
            Calendar cal = Calendar.getInstance(Locale.US);
            // In Java, month is 0. In DateValue, month is 1.
            cal.set(val.getYear(), val.getMonth() - 1, val.getDay());
            DateFormat format = FormatterCache.GetShortDateFormatter(cal,Locale.US);
            ((SimpleDateFormat) format).applyPattern("'Date('yyyy','MM','dd')'");
            return format.format(cal);

        }
        else if (value instanceof TimeValue)
        {
            TimeValue val = (TimeValue) value;
            // Year, month and day are set to zero only as placeholders, because the pattern below
            // prints just the hour, minute and second fields.
            Calendar cal = Calendar.getInstance();
            cal.set(0, 0, 0, val.getHours(), val.getMinutes(), val
                    .getWholeSeconds());
            // Nanoseconds are cut down to whole milliseconds, so 1,500,000 ns becomes 1 ms; the
            // pattern prints no milliseconds anyway.
            cal.set(Calendar.MILLISECOND, (int) (val.getNanoseconds() / 1000000));
            DateFormat format = FormatterCache.GetTimeFormatter(cal,Locale.US);
            ((SimpleDateFormat) format)
                    .applyPattern("'Time('HH','mm','ss')'");
            return format.format(cal.getTime());
           
        }

        else if (value instanceof DateTimeValue)
        {
            DateTimeValue val = (DateTimeValue) value;
            DateValue date = val.getDateValue();
            TimeValue time = val.getTimeValue();

            Calendar cal = Calendar.getInstance(Locale.US);
            cal.set(DateValue.getYear(date), DateValue.getMonth(date) - 1,
                    DateValue.getDay(date), TimeValue.getHours(time), TimeValue
                            .getMinutes(time), TimeValue
                            .getWholeSeconds(time));
            cal.set(Calendar.MILLISECOND, (int) (TimeValue
                    .getNanoseconds(time) / 1000000));
            DateFormat format = FormatterCache.GetShortDateTimeFormatter(cal,Locale.US);
            ((SimpleDateFormat) format).applyLocalizedPattern ("'DateTime('yyyy','MM','dd','HH','mm','ss')'");
            return format.format(cal);
       

        }
        else if (value instanceof BooleanValue)
        {
            // The literals are lowercase, and getBooleanValue reads them back without regard to
            // case.
            return ((BooleanValue) value).getBoolean() ? "true" : "false";
        }
        else
        {
            throw new IllegalArgumentException(
                    "Only discrete FormulaValues are allowed");
        }
    }

    /**
     * Get the IPromptValue represented by the IValue string. <code>iValueString</code> should be
     * an IValue-formatted string that was generated by
     * {@link ValueConverter#getIValueString(IPromptValue)} or hand-written.
     * 
     * <p>
     * For <code>promptValueType = String</code>, the only restriction on the string is that it
     * will not return a null value if <code>iValueString</code> is blank. This distinguishes
     * between a null value being set and a blank string being set.
     * </p>
     * 
     * <p>
     * For all other <code>promptValueType</code>s, the view of <code>iValueString</code> must
     * return a value which conforms to the IValue-formatted string. (see
     * {@link #getIValueString(IPromptValue)})
     * </p>
     * 
     * <P>
     * See remarks about the <code>promptValueType</code> parameter.
     * </P>
     * 
     * @param promptValueType
     *            The type of value to be returned.
     * @param iValueString
     *            The value to be parsed.
     * @return The IPromptValue represented by <code>iValueString</code>.
     */
    public static IPromptValue getPromptValue(PromptValueType promptValueType,
            String iValueString)
    {

        return CRPromptValue.fromFormulaValue(getFormulaValue(promptValueType, iValueString));
    }

    /**
     * Get the FormulaValue represented by the IValue string. <code>iValueString</code> should be
     * an IValue-formatted string that was generated by
     * {@link ValueConverter#getIValueString(IPromptValue)} or hand-written.
     * 
     * <p>
     * For <code>promptValueType = String</code>, the only restriction on the string is that it
     * will not return a null value if <code>iValueString</code> is blank. This distinguishes
     * between a null value being set and a blank string being set.
     * </p>
     * 
     * <p>
     * For all other <code>promptValueType</code>s, the view of <code>iValueString</code> must
     * return a value which conforms to the IValue-formatted string. (see
     * {@link #getIValueString(IPromptValue)})
     * </p>
     * 
     * <P>
     * See remarks about the <code>promptValueType</code> parameter.
     * </P>
     * 
     * <P>
     * If the type (String, Boolean, Numeric, DateTime, etc.) is known, then it is better to use
     * the direct getXXXValue method, skipping the type check using promptValueType. This will
     * allow the compiler to do type-checking on parameters which means you will get
     * compiler-errors if you are passing in the wrong type.
     * </P>
     * 
     * @param promptValueType
     *            The type of value to be returned.
     * @param iValueString
     *            The value to be parsed.
     * @return The FormulaValue of the correct type
     */
    public static FormulaValue getFormulaValue(PromptValueType promptValueType,
            String iValueString)
    {
        // Any type other than string turns an empty input into null, while a string type turns ""
        // into an empty StringValue, so that a blank string and a null value stay distinct.
        if (iValueString == null || promptValueType == null
                || (promptValueType != PromptValueType.string
                    && iValueString.equals("")))
        {
            return null;
        }

        // The case numbers follow PromptValueType.value(), and convertValue switches on the same
        // numbering, so the two switches must be changed together.
        switch (promptValueType.value())
        {
            case 0: // number
                return getNumberValue(iValueString);

            case 1: // currency
                return getCurrencyValue(iValueString);

            case 2: // boolean
                return getBooleanValue(iValueString);

            case 3: // date
                return getDateValue(iValueString);

            case 4: // string
                return getStringValue(iValueString);

            case 5: // date-time
                return getDateTimeValue(iValueString);

            case 6: // time
                return getTimeValue(iValueString);

            default:
                throw new IllegalArgumentException("Invalid PromptValueType");
        }
    }

    /**
     * Get the FormulaValue of a value that is not an OLAP member, from its IValue-formatted string;
     * parsed as {@link #getFormulaValue(PromptValueType, String)} does.
     */
    public static FormulaValue getNonMemberFormulaValue(PromptValueType promptValueType,
            String iValueString)
    {
        return getFormulaValue(promptValueType, iValueString);
    }

    /**
     * Get the FormulaValue of a value that is not an OLAP member and that carries the given
     * ancestors (a value picked from a hierarchical list). Only string and number values hold
     * ancestors; other types, and an empty ancestor list, give the flat value.
     */
    public static FormulaValue getNonMemberFormulaValue(PromptValueType promptValueType,
            String iValueString, IPromptValue.IPromptValueList ancestors)
    {
        FormulaValue flatValue = getFormulaValue(promptValueType, iValueString);
        if (flatValue == null || ancestors == null || ancestors.isEmpty())
        {
            return flatValue;
        }
        List<FormulaValue> ancestorValues = new ArrayList<FormulaValue>(ancestors.size());
        for (IPromptValue ancestor : ancestors)
        {
            ancestorValues.add(CRPromptValue.getFlatNonMemberFormulaValue(ancestor));
        }
        if (flatValue instanceof StringValue)
        {
            return StringValue.fromString(((StringValue) flatValue).getString(), ancestorValues);
        }
        if (flatValue instanceof NumberValue)
        {
            return NumberValue.fromDouble(((NumberValue) flatValue).getDouble(), ancestorValues);
        }
        return flatValue;
    }

    /**
     * The current values of an SDK parameter field as prompt values; an empty list when the
     * field has none.
     */
    public static IPromptValue.IPromptValueList getPromptValues(IParameterField parameter)
    {
        IPromptValue.IPromptValueList promptValues = new PromptValueList();
        Values values = parameter.getCurrentValues();
        if (values == null)
        {
            return promptValues;
        }
        PromptValueType promptValueType = getPromptValueType(parameter.getType());
        for (IValue value : values)
        {
            if (value instanceof IParameterFieldRangeValue)
            {
                IParameterFieldRangeValue range = (IParameterFieldRangeValue) value;
                FormulaValue start = range.getLowerBoundType() == RangeValueBoundType.noBound ? null
                        : toFormulaValue(promptValueType, range.getBeginValue());
                FormulaValue end = range.getUpperBoundType() == RangeValueBoundType.noBound ? null
                        : toFormulaValue(promptValueType, range.getEndValue());
                promptValues.add(CRPromptValue.Range.fromDiscreteFormulaValues(start, end, null, null,
                        range.getLowerBoundType() == RangeValueBoundType.inclusive,
                        range.getUpperBoundType() == RangeValueBoundType.inclusive, false));
            }
            else if (value instanceof IParameterFieldDiscreteValue)
            {
                IParameterFieldDiscreteValue discrete = (IParameterFieldDiscreteValue) value;
                String description = discrete.getDescription();
                promptValues.add(CRPromptValue.fromDiscreteFormulaValuesAndAncestors(
                        toFormulaValue(promptValueType, discrete.getValue()),
                        description == null ? null : StringValue.fromString(description),
                        (IPromptValue.IPromptValueList) null, false));
            }
        }
        return promptValues;
    }

    /**
     * Prompt values as the current values of an SDK parameter field. A missing list gives no
     * value for an optional prompt (an empty collection) and leaves a required one unset (null).
     */
    public static Values getParameterFieldValues(IPromptValue.IPromptValueList promptValues,
            boolean isOptionalPrompt)
    {
        if (promptValues == null)
        {
            return isOptionalPrompt ? new Values() : null;
        }
        Values values = new Values();
        for (IPromptValue promptValue : promptValues)
        {
            if (promptValue instanceof IPromptValue.IRange)
            {
                IPromptValue.IRange range = (IPromptValue.IRange) promptValue;
                ParameterFieldRangeValue rangeValue = new ParameterFieldRangeValue();
                Object begin = getJavaValue(range.getStartValue());
                Object end = getJavaValue(range.getEndValue());
                rangeValue.setBeginValue(begin);
                rangeValue.setEndValue(end);
                rangeValue.setLowerBoundType(begin == null ? RangeValueBoundType.noBound
                        : range.includeStart() ? RangeValueBoundType.inclusive : RangeValueBoundType.exclusive);
                rangeValue.setUpperBoundType(end == null ? RangeValueBoundType.noBound
                        : range.includeEnd() ? RangeValueBoundType.inclusive : RangeValueBoundType.exclusive);
                values.add(rangeValue);
            }
            else
            {
                ParameterFieldDiscreteValue discreteValue = new ParameterFieldDiscreteValue();
                discreteValue.setValue(getJavaValue(promptValue));
                FormulaValue description = CRPromptValue.getDescriptionFormulaValue(promptValue);
                if (description instanceof StringValue)
                {
                    discreteValue.setDescription(((StringValue) description).getString());
                }
                values.add(discreteValue);
            }
        }
        return values;
    }

    private static Object getJavaValue(IPromptValue promptValue)
    {
        if (promptValue == null || promptValue.isNull())
        {
            return null;
        }
        FormulaValue value = CRPromptValue.getFlatNonMemberFormulaValue(promptValue);
        if (value instanceof NumericValue)
        {
            return Double.valueOf(((NumericValue) value).getDouble());
        }
        if (value instanceof BooleanValue)
        {
            return Boolean.valueOf(((BooleanValue) value).getBoolean());
        }
        if (value instanceof DateValue)
        {
            return ((DateValue) value).getJavaDate();
        }
        if (value instanceof TimeValue)
        {
            return ((TimeValue) value).getJavaDate();
        }
        if (value instanceof DateTimeValue)
        {
            return ((DateTimeValue) value).getJavaDate();
        }
        if (value instanceof StringValue)
        {
            return ((StringValue) value).getString();
        }
        return value == null ? null : value.toString();
    }

    private static PromptValueType getPromptValueType(FieldValueType fieldValueType)
    {
        switch (fieldValueType == null ? FieldValueType._unknownField : fieldValueType.value())
        {
            case FieldValueType._currencyField:
                return PromptValueType.currency;
            case FieldValueType._booleanField:
                return PromptValueType.bool;
            case FieldValueType._dateField:
                return PromptValueType.date;
            case FieldValueType._timeField:
                return PromptValueType.time;
            case FieldValueType._dateTimeField:
                return PromptValueType.dateTime;
            case FieldValueType._stringField:
            case FieldValueType._transientMemoField:
            case FieldValueType._persistentMemoField:
                return PromptValueType.string;
            default:
                return PromptValueType.number;
        }
    }

    /**
     * The FormulaValue of a Java value of an SDK parameter field (Number, Boolean, Date, String)
     * as the given prompt type.
     */
    private static FormulaValue toFormulaValue(PromptValueType promptValueType, Object value)
    {
        if (value == null)
        {
            return null;
        }
        if (value instanceof Date)
        {
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            calendar.setTime((Date) value);
            if (promptValueType == PromptValueType.date)
            {
                return DateValue.fromCalendar(calendar);
            }
            if (promptValueType == PromptValueType.time)
            {
                return TimeValue.fromCalendar(calendar);
            }
            return DateTimeValue.fromCalendar(calendar);
        }
        if (value instanceof Boolean)
        {
            return BooleanValue.fromBoolean(((Boolean) value).booleanValue());
        }
        if (value instanceof Number)
        {
            double d = ((Number) value).doubleValue();
            return promptValueType == PromptValueType.currency ? (FormulaValue) CurrencyValue.fromDouble(d)
                    : NumberValue.fromDouble(d);
        }
        if (promptValueType == PromptValueType.string)
        {
            return StringValue.fromString(value.toString());
        }
        return getFormulaValue(promptValueType, value.toString());
    }

    private static StringValue getStringValue(String formattedString)
    {
        return StringValue.fromString(formattedString);
    }

    private static BooleanValue getBooleanValue(String formattedString)
    {
        if (formattedString == null)
            return null;
        if (formattedString.equalsIgnoreCase("true"))
            return BooleanValue.TRUE;
        if (formattedString.equalsIgnoreCase("false"))
            return BooleanValue.FALSE;
        // With assertions disabled, any text other than true or false returns null.
        assert (false) : "Failed to parse formattedString into a BooleanValue";
        return null;
    }

    /**
     * get a NumberValue from the formattedString, using ICU for consistency.
     * 
     * @param formattedString
     *            The string to read.
     * @return The NumberValue as represented in <code>formattedString</code>
     */
    public static NumberValue getNumberValue(String formattedString)
    {
        return (NumberValue) getNumericValue(formattedString, false);
    }

    /**
     * get a CurrencyValue from the formattedString, using ICU for consistency.
     * 
     * @param formattedString
     *            The string to read.
     * @return The CurrencyValue as represented in <code>formattedString</code>
     */
    public static CurrencyValue getCurrencyValue(String formattedString)
    {
        return (CurrencyValue) getNumericValue(formattedString, true);
    }

    private static NumericValue getNumericValue(String formattedString,
            boolean isCurrency)
    {
        if (formattedString == null)
            return null;

        String NumberText = formattedString;

        NumberText = NumberText.trim();
        // Remove space and currency symbols
        DecimalFormat format = FormatterCache.GetDecimalCurrencyFormatter(Locale.US);

        DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
        String currencySymbol = symbols.getCurrencySymbol();
        NumberText = StringUtil.removeCurrencySymbol(NumberText, currencySymbol);

        // Remove minus symbol
        String cleanstr = StringUtil.removeNegativeSymbol(NumberText);
        // The sign is found by comparing the text before and after the minus symbol is removed;
        // the sign is taken out before parsing and put back afterwards, so "-12.5" parses as 12.5
        // and then becomes -12.5.
        boolean isNegative = cleanstr.compareTo(NumberText) != 0;

        // Get the number formatter
        NumberFormat nf = FormatterCache.GetDecimalFormatter(Locale.US);

        // Parse the number and check error
        Number theNumber;
        try
        {
            // The US formatter is used here because convertValue has already turned localized
            // input into Number.toString() text such as "1234.5".
            theNumber = nf.parse(cleanstr);
        }
        catch (ParseException e)
        {
            // With assertions disabled, an unparsable number gives null and not an exception.
            assert (false) : "Failed to parse formattedString into a NumericValue";
            return null;
        }

        double num = theNumber.doubleValue();
        if (isNegative)
            num = -num;

        // Create the Value
        return isCurrency ? (NumericValue) CurrencyValue.fromDouble(num)
                : (NumericValue) NumberValue.fromDouble(num);
    }

    // Get the Date from the string, format is: Date(yyyy,MM,dd)
    private static DateValue getDateValue(String formattedString)
    {
        if (formattedString.startsWith("Date(") && formattedString.endsWith(")"))
        {           
            // The offset 5 is the length of "Date(" and the final ")" is cut off, so
            // "Date(2020,01,05)" yields "2020,01,05".
            String dateString = formattedString.substring(5, formattedString.length() - 1);
            StringTokenizer tokenizer = new StringTokenizer(dateString, ",");
            
            // StringTokenizer skips empty tokens, so "2020,,05" counts as two tokens and is
            // rejected here. A token that is not numeric reaches Integer.parseInt and throws
            // NumberFormatException instead of returning null.
            if(tokenizer.countTokens() != 3)
            {
                assert (false) : "Failed to parse formattedString into a DateValue";                    
                return null;
            }
                        
            int year = Integer.parseInt(tokenizer.nextToken());
            int month = Integer.parseInt(tokenizer.nextToken());
            int day = Integer.parseInt(tokenizer.nextToken());

            return DateValue.fromYMD(year, month, day);

        }
        assert (false) : "Failed to parse formattedString into a DateValue";
        return null;
    }

    // Get the Time from the string, format is: Time(HH,mm,ss)
    private static TimeValue getTimeValue(String formattedString)
    {
        if (formattedString.startsWith("Time(") && formattedString.endsWith(")"))
        {
       
            // The offset 5 is the length of "Time(". An input of just "Time()" gives an empty body
            // and returns null without an assert.
            String dateTimeString = formattedString.substring(5, formattedString.length() - 1);
            
            if(dateTimeString == null || dateTimeString.length() == 0)
                return null;
            
            StringTokenizer tokenizer = new StringTokenizer(dateTimeString, COMMA);
            
            if(tokenizer.countTokens() != 3)
            {
                assert (false) : "Failed to parse formattedString into a TimeValue";                    
                return null;
            }
                        
            int hours = Integer.parseInt(tokenizer.nextToken());
            int minutes = Integer.parseInt(tokenizer.nextToken());
            int seconds = Integer.parseInt(tokenizer.nextToken());

            return TimeValue.fromHMS(hours, minutes, seconds);

        }
        assert (false) : "Failed to parse formattedString into a TimeValue";
        return null;
    }

    // Get the DateTime from the string , format is: DateTime(yyyy,MM,dd,HH,mm,ss)
    private static DateTimeValue getDateTimeValue(String formattedString)
    {
        if (formattedString.startsWith("DateTime(") && formattedString.endsWith(")"))
        {
            
            // The offset 9 is the length of "DateTime(", so "DateTime(2020,1,5,13,4,0)" yields
            // "2020,1,5,13,4,0".
            String dateTimeString = formattedString.substring(9, formattedString.length() - 1);
            StringTokenizer tokenizer = new StringTokenizer(dateTimeString, ",");
            
            // Exactly six numeric fields are required, in date-then-time order. Non-numeric fields
            // throw NumberFormatException from parseInt.
            if(tokenizer.countTokens() != 6)
            {
                assert (false) : "Failed to parse formattedString into a DateValue";                    
                return null;
            }
            
            int year = Integer.parseInt(tokenizer.nextToken());
            int month = Integer.parseInt(tokenizer.nextToken());
            int day = Integer.parseInt(tokenizer.nextToken());
            int hours = Integer.parseInt(tokenizer.nextToken());
            int minutes = Integer.parseInt(tokenizer.nextToken());
            int seconds = Integer.parseInt(tokenizer.nextToken());

            DateValue date = DateValue.fromYMD(year, month, day);
            TimeValue time = TimeValue.fromHMS(hours, minutes, seconds);

            return DateTimeValue.fromDateAndTimeValues(date, time);

        }
        assert (false) : "Failed to parse formattedString into a DateValue";
        return null;
    }

    /**
     * Convert user-submitted string values into converted string values and then into
     * IPromptValue objects. For multi-value prompts, the user-submitted values are split by the
     * value specified by ValueConverter.PARAM_MULTI_SEPARATOR. Each resulting string is then
     * converted separately into an IPromptValue.
     * 
     * @param sPromptValue
     *            The string to read.
     * @param prompt
     *            The IPrompt that the string is desired to be converted into an IPromptValue for.
     * @param locale
     *            The locale used to parse numeric values.
     * @return A collection of IPromptValue objects representing the given value.
     */
    public static IPromptValue.IPromptValueList convertStringValueToIPromptValues(String sPromptValue,
            IPrompt prompt, Locale locale)
    {
        // Null input is reported as an exception here, while a failed conversion is reported as a
        // null return.
        if (sPromptValue == null || prompt == null)
            throw new IllegalArgumentException("InvalidPromptingInputValues");
        IPromptValue.IPromptValueList iValues = new PromptValueList();
        if (prompt.getAllowMultipleValues())
        {
            // String.split takes a regular expression, but the separator contains no
            // metacharacters, so it matches literally. Trailing empty pieces are dropped, so
            // "1_crMULTI_" yields the single value "1".
            String[] multiArr = sPromptValue
                    .split(PARAM_MULTI_SEPARATOR);
            int len = multiArr.length;
            for (int i = 0; i < len; i++)
            {
                IPromptValue iValue = createValue(multiArr[i], prompt,locale);
                // A single value that cannot be converted makes the whole result null, with no
                // partial list returned.
                if (iValue == null)
                {
                    return null;
                }
                iValues.add(iValue);
            }
        }
        else
        {
            IPromptValue iValue = createValue(sPromptValue, prompt,locale);
            if (iValue == null)
            {
                return null;
            }
            iValues.add(iValue);
        }
        
        return iValues;
    }

    /**
     * Check whether the given string is a range value. Range value is defined as any string that
     * contains the ('PARAM_RANGE_SEPARATOR'), starts with '(' or '[' and ends with ')' or ']'.
     * 
     * @param sPromptValue
     *            The user-submitted string.
     * @return true if user-submitted string is a range value. false if not.
     */
    private static boolean isRangeValue(String sPromptValue)
    {
        boolean bRet = false;
        if (sPromptValue != null)
        {
            // Only the first and last pieces are inspected, so "[1_crRANGE_5]" counts as a range.
            // A string with more than one separator also passes; its middle pieces are ignored by
            // the bound getters.
            String[] sSplitArr = sPromptValue
                    .split(PARAM_RANGE_SEPARATOR);
            int iLen = sSplitArr.length;
            if (iLen >= 2)
            {
                String s1 = sSplitArr[0];
                String s2 = sSplitArr[iLen - 1];

                if ((s1.startsWith("(") || s1.startsWith("["))
                        && (s2.endsWith(")") || s2.endsWith("]")))
                {
                    bRet = true;
                }
            }
        }
        return bRet;
    }

    /**
     * Determine whether the character represents a bound inclusive.
     * 
     * @param ch
     *            The character to analyze.
     * @return TRUE if character represents bound inclusive (range value), FALSE if it represents
     *         bound exclusive. null if the character does not represent an boundary.
     */
    private static Boolean isInclusiveBound(char ch)
    {
        // The bracket shape decides inclusiveness: '[' and ']' include the bound, while '(' and
        // ')' exclude it.
        switch (ch)
        {
            case '(':
            case ')':
                return Boolean.FALSE;
            case '[':
            case ']':
                return Boolean.TRUE;
            default:
                return null;
        }
    }

    /**
     * Extract the lower bound value from the user-submitted string. The lower bound value is
     * defined as anything before the 'PARAM_RANGE_SEPARATOR', without the leading bound character.
     * 
     * @param sPromptValue
     *            The user-submitted string.
     * @return Returns the lower bound value of the range value. An empty string "" will be
     *         returned if the sPromptValue does not contain a 'PARAM_RANGE_SEPARATOR'.
     */
    private static String getLowerBoundValue(String sPromptValue)
    {
        String sRet = "";
        if (sPromptValue != null)
        {
            String[] sSplitArr = sPromptValue
                    .split(PARAM_RANGE_SEPARATOR);
            if (sSplitArr.length >= 2)
            {
                sRet = sSplitArr[0];
                // The leading bound character is dropped, so "[1" becomes "1". isRangeValue has
                // already made sure this piece starts with a bracket.
                sRet = sRet.substring(1);
            }
        }
        return sRet;
    }

    /**
     * Extract the upper bound value from the user-submitted string. The upper bound value is
     * defined as anything after the 'PARAM_RANGE_SEPARATOR', without the trailing bound character.
     * 
     * @param sPromptValue
     *            The user-submitted string.
     * @return Returns the upper bound value of the range value. An empty string "" will be
     *         returned if the sPromptValue does not contain a 'PARAM_RANGE_SEPARATOR'.
     */
    private static String getUpperBoundValue(String sPromptValue)
    {
        String sRet = "";
        if (sPromptValue != null)
        {
            String[] sSplitArr = sPromptValue
                    .split(PARAM_RANGE_SEPARATOR);
            if (sSplitArr.length >= 2)
            {
                sRet = sSplitArr[sSplitArr.length - 1];
                // The trailing bound character is dropped, so "5]" becomes "5".
                sRet = sRet.substring(0, sRet.length() - 1);
            }
        }
        return sRet;
    }

    /**
     * Convert local-formatted date string into a non-localized translation. The returned
     * non-localized value should work with IValue-specific methods.
     * 
     * @param sPromptValue
     *            Local-formatted date string. Format should be YYYY-MM-DD.
     * @return non-localized translation of <code>sPromptValue</code>.
     */
    private static String convertToInternalDateFormat(String sPromptValue)
    {
        StringBuilder sbRet = new StringBuilder();
        if (sPromptValue != null)
        {
            // For example, "2020-01-05" becomes "Date(2020,01,05)". Input that does not split into
            // three parts is returned unchanged, and getDateValue then rejects it because it lacks
            // the "Date(" prefix.
            String[] sSplitArr = sPromptValue.split(DATE_SEPARATOR);
            if (sSplitArr.length != 3)
            {
                return sPromptValue;
            }

            /*
             * Convert to the "Date(yyyy,mm,dd)"
             */
            sbRet.append("Date(");
            sbRet.append(sSplitArr[0].trim());
            sbRet.append(COMMA);
            sbRet.append(sSplitArr[1].trim());
            sbRet.append(COMMA);
            sbRet.append(sSplitArr[2].trim());
            sbRet.append(")");
        }
        return sbRet.toString();
    }

    /**
     * Convert local-formatted dateTime string into a non-localized translation. The returned
     * non-localized value should work with IValue-specific methods.
     * 
     * @param sPromptValue
     *            Local-formatted dateTime string. Format should be
     *            YYYY-MM-DD HH:MM:SS.
     * @return non-localized translation of <code>sPromptValue</code>.
     */
    private static String convertToInternalDateTimeFormat(String sPromptValue)
    {
        StringBuilder sbRet = new StringBuilder();
        if (sPromptValue != null)
        {
            // The date and time must be separated by exactly one space. Any other shape leaves the
            // builder empty and returns "", which getFormulaValue turns into null for a date-time
            // type.
            String[] sSplitArr = sPromptValue.split(" ");
            if (sSplitArr.length == 2)
            {
                // we suppose it is DateTime format "yyyy-mm-dd HH:MM:SS"
                String sDate = sSplitArr[0];
                String sTime = sSplitArr[1];
                String[] sDateArr = sDate.split(DATE_SEPARATOR);
                String[] sTimeArr = sTime.split(TIME_SEPARATOR);
                // For example, "2020-01-05 13:04:00" becomes "DateTime(2020,01,05,13,04,00)".
                if (sDateArr.length != 3 || sTimeArr.length != 3)
                {
                    return sPromptValue;
                }

                /*
                 * Convert to the "DateTime(yyyy,mm,dd,HH,mm,ss)"
                 */
                sbRet.append("DateTime(");
                sbRet.append(sDateArr[0].trim());
                sbRet.append(COMMA);
                sbRet.append(sDateArr[1].trim());
                sbRet.append(COMMA);
                sbRet.append(sDateArr[2].trim());
                sbRet.append(COMMA);
                sbRet.append(sTimeArr[0].trim());
                sbRet.append(COMMA);
                sbRet.append(sTimeArr[1].trim());
                sbRet.append(COMMA);
                sbRet.append(sTimeArr[2].trim());
                sbRet.append(")");
            }
        }
        return sbRet.toString();
    }

    /**
     * Convert local-formatted time string into a non-localized translation. The returned
     * non-localized value should work with IValue-specific methods.
     * 
     * @param sPromptValue
     *            Local-formatted time string. Format should be HH:mm:ss.
     * @return non-localized translation of <code>sPromptValue</code>.
     */
    private static String convertToInternalTimeFormat(String sPromptValue)
    {
        StringBuilder sbRet = new StringBuilder();
        if (sPromptValue != null)
        {
            // Only HH:MM:SS is supported.
            String[] sSplitArr = sPromptValue.split(TIME_SEPARATOR);
            // For example, "13:04:00" becomes "Time(13,04,00)". Anything without exactly three
            // parts is returned as it was.
            if (sSplitArr.length != 3)
            {
                return sPromptValue;
            }

            /*
             * Convert to the "Time(HH,mm,ss)"
             */
            sbRet.append("Time(");
            sbRet.append(sSplitArr[0].trim());
            sbRet.append(COMMA);
            sbRet.append(sSplitArr[1].trim());
            sbRet.append(COMMA);
            sbRet.append(sSplitArr[2].trim());
            sbRet.append(")");
        }
        return sbRet.toString();
    }

    /**
     * Convert a local-formatted string to a non-localized translation of the string. The
     * non-localized string should work with the IValue-specific methods.
     * 
     * @param sPromptValue
     *            The local-formatted string.
     * @param promptValueType
     *            The type of value represented by <code>sPromptValue</code>.
     * @return The IValue-formatted string equivalent of <code>sPromptValue</code>.
     */
    private static String convertValue(String sPromptValue,
            PromptValueType promptValueType, Locale locale)
    {
        String sRet = null;
        if (sPromptValue == null || promptValueType == null)
        {
            return null;
        }
        switch (promptValueType.value())
        {
            case 0: // number
            case 1: // currency
                // Invalid numbers keep their whitespace-stripped text here, so that the
                // later parsing fails for them.
                sRet = sPromptValue.replaceAll("\\s", "");
                if (!sRet.equals(""))
                {
                    // The number is parsed with the caller's locale, and its Number.toString()
                    // gives locale-free text. For example, in a German locale "1.234,5" becomes
                    // "1234.5", and in a US locale "1,234" becomes "1234".
                    NumberFormat numFormat = NumberFormat.getInstance(locale);
                    try
                    {
                        // The whitespace-stripped text is parsed here and must be read whole,
                        // except for a trailing currency symbol of the locale, as in "12,50 kr";
                        // it is only kept as it is if nothing can be parsed.
                        ParsePosition pos = new ParsePosition(0);
                        Number parsed = numFormat.parse(sRet, pos);
                        if (parsed == null)
                        {
                            throw new ParseException(sRet, pos.getErrorIndex());
                        }
                        if (pos.getIndex() != sRet.length()
                                && !sRet.substring(pos.getIndex()).equals(DecimalFormatSymbols.getInstance(locale).getCurrencySymbol()))
                        {
                            throw new IllegalArgumentException("InvalidPromptingInputValues");
                        }
                        sRet = parsed.toString();
                    }
                    catch (ParseException e)
                    {
                    }
                }
                break;            
            case 2: // boolean
                sRet = sPromptValue;
                break;
            case 3: // date
                sRet = convertToInternalDateFormat(sPromptValue);                
                break;
            case 4: // string
                sRet = sPromptValue;
                break;
            case 5: // date-time
                sRet = convertToInternalDateTimeFormat(sPromptValue);                    
                break;
            case 6: // time
                sRet = convertToInternalTimeFormat(sPromptValue);                    
                break;
            default:
                break;
        }

        return sRet;
    }

    /**
     * Create an IPromptValue based upon a local-formatted string and the prompt associated with
     * the local-formatted string.
     * 
     * @param sPromptValue
     *            The local-formatted prompt string.
     * @param prompt
     *            The IPrompt for <code>sPromptValue</code>.
     */
    private static IPromptValue createValue(String sPromptValue, IPrompt prompt, Locale locale)
    {
        assert (sPromptValue != null && prompt != null);
        PromptValueType promptValueType;
        // The null marker is refused for a prompt that does not allow nulls, and this check must
        // come before the null return below.
        if (sPromptValue.equals(PARAM_NULL) == true && prompt.getNullable() == false)
        {
            throw new IllegalArgumentException("InvalidPromptingInputValues");
        }
        if (sPromptValue.equals(PARAM_NULL) == true)
        {
            return CRPromptValue.NULL;
        }
        promptValueType = prompt.getValueType();
        // The range check happens before single-value conversion, so a value shaped like a range
        // is never parsed as one discrete value.
        if (ValueConverter.isRangeValue(sPromptValue))
        {
            if (prompt.getAllowRangeValue() == true)
            {
                /* For a range value */
                Boolean lowerBoundIncluded = ValueConverter.isInclusiveBound(sPromptValue.charAt(0));
                Boolean upperBoundIncluded = ValueConverter
                        .isInclusiveBound(sPromptValue.charAt(sPromptValue.length() - 1));
                String lowerBoundValue = ValueConverter
                        .getLowerBoundValue(sPromptValue);
                String upperBoundValue = ValueConverter
                        .getUpperBoundValue(sPromptValue);
                // Each bound is converted on its own. An empty bound behind an exclusive bracket
                // becomes null, which marks that end of the range as open.
                if (lowerBoundValue.length() > 0)
                    lowerBoundValue = ValueConverter.convertValue(lowerBoundValue,
                            promptValueType,locale);
                else if (Boolean.TRUE.equals(lowerBoundIncluded) == false)
                    lowerBoundIncluded = null;
                if (upperBoundValue.length() > 0)
                    upperBoundValue = ValueConverter.convertValue(upperBoundValue,
                            promptValueType,locale);
                else if (Boolean.TRUE.equals(upperBoundIncluded) == false)
                    upperBoundIncluded = null;      
                
                // An open end yields a null start value, so "(_crRANGE_5]" describes a range with
                // no lower limit and an included upper limit of 5.
                FormulaValue startValue = lowerBoundIncluded == null ? null : ValueConverter.getFormulaValue(
                        promptValueType, lowerBoundValue);
                FormulaValue endValue = upperBoundIncluded == null ? null : ValueConverter.getFormulaValue(
                        promptValueType, upperBoundValue);
                // A null inclusiveness flag counts as exclusive here.
                boolean includeStart = Boolean.TRUE.equals(lowerBoundIncluded);
                boolean includeEnd = Boolean.TRUE.equals(upperBoundIncluded);    
               
                return CRPromptValue.fromFormulaValue(RangeValue.fromStartAndEndValues(startValue, endValue, includeStart, includeEnd));
                    
            }
            else
            {
                throw new IllegalArgumentException("InvalidPromptingInputValues");
            }
        }
        else
        {
            /* For a single value */
            String sConvertedValue = ValueConverter.convertValue(sPromptValue,
                    promptValueType,locale);
            return CRPromptValue.fromFormulaValue(ValueConverter.getFormulaValue(
                    promptValueType, sConvertedValue));
        }
    }

}
