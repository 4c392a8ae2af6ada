/*
 * Turns one runtime report value into display text plus four decoration parts (outer and inner,
 * left and right), each with a pad beside it, for report fields and group captions. create unwraps
 * arrays and drops ranges and nulls. formatValue then either uses the report object's custom
 * display text or picks the number, currency, boolean, date, time, date-time or string formatter
 * by value type code. The numeric path rounds values held in hundredths and builds the digits. It
 * then adds thousands separators, currency symbol, negative sign and prefix/suffix into the parts,
 * in that order. Date and time patterns are built from field properties and their formatters
 * cached per thread and locale in FormatCache; formatGroupName and formatGroupCondition build
 * group captions and narrow date and time formats to the group's period.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalResources;
import com.jalrolor.reports.common.DateTimeUtil;
import com.jalrolor.reports.common.NumberUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.AMPMType;
import com.jalrolor.reports.common.enums.CalendarType;
import com.jalrolor.reports.common.enums.CurrencyPosition;
import com.jalrolor.reports.common.enums.CurrencySymbol;
import com.jalrolor.reports.common.enums.DateTimeOrder;
import com.jalrolor.reports.common.enums.DayOfWeekEnclosure;
import com.jalrolor.reports.common.enums.DayOfWeekPosition;
import com.jalrolor.reports.common.enums.DayOfWeekType;
import com.jalrolor.reports.common.enums.DayType;
import com.jalrolor.reports.common.enums.EraType;
import com.jalrolor.reports.common.enums.GroupCondition;
import com.jalrolor.reports.common.enums.HourType;
import com.jalrolor.reports.common.enums.MinuteType;
import com.jalrolor.reports.common.enums.MonthType;
import com.jalrolor.reports.common.enums.RoundingType;
import com.jalrolor.reports.common.enums.SecondType;
import com.jalrolor.reports.common.enums.TimeBase;
import com.jalrolor.reports.common.enums.YearType;
import com.jalrolor.reports.common.value.ArrayValue;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.RangeValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.common.value.ValueType;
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

/**
 * Formats Crystal Value in fields based on the field type and format properties.
 */
public final class FormattedFieldValue
{
	/**
	 * Create a formatted field value for the given runtime value, value type, and format.
	 * @param value The runtime value of the field to format.
	 * @param valueType The value type of the field.
	 * @param fieldProperties The format of the field.
	 * @param runtimeLocale The runtime locale to use for the formatting.
	 * @param repeated When false, the numeric formats may suppress the currency symbol.
	 * @return The formatted value, or null if the value should not be formatted.
	 */
	public static FormattedFieldValue create(CrystalValue value, ValueType valueType, FieldProperties fieldProperties,
	  Locale runtimeLocale, boolean repeated)
	{
        // Passing null report object properties means formatValue never takes the custom
        // display-text shortcut and always formats the value by its type.
        return create(value, valueType, fieldProperties, null, runtimeLocale, repeated);
	}

	
	/**
     * Create a formatted field value for the given runtime value, value type, format, and
     * report object properties. If the report object properties have a formula or
     * formatted text, that text is used as it is.
     * @param value The runtime value of the field to format.
     * @param valueType The value type of the field.
     * @param fieldProperties The format of the field.
     * @param reportObjectProperties The report object's properties; may be null to 
     * indicate that no properties are present.
     * @param runtimeLocale The runtime locale to use for the formatting.
     * @param repeated When false, the numeric formats may suppress the currency symbol.
     * @return The formatted value, or null if the value should not be formatted.
     */
    public static FormattedFieldValue create(CrystalValue value, ValueType valueType, FieldProperties fieldProperties,
        ReportObjectProperties reportObjectProperties, Locale runtimeLocale, boolean repeated)
    {
        // Only the first element of an array is formatted; an empty array yields null, and if the
        // first element is a range or null the checks below also yield null.
        if (value instanceof ArrayValue) {                  
            // grab first value in the array
            ArrayValue valArray = (ArrayValue)value;
            if (valArray.getLength() <= 0) {
                return null;
            }                                                  
            value = valArray.get(0);
        }

        if (value instanceof RangeValue) {
            // ranges are not formatted
            return null;
		}

		if (value == null) {
			return null;
		}
		
        // Each call builds a fresh instance, so all parts and pads start null and text starts
        // empty before formatValue writes them.
        FormattedFieldValue formattedValue = new FormattedFieldValue();
        formattedValue.formatValue(value, valueType, fieldProperties, reportObjectProperties, runtimeLocale, repeated);
		return formattedValue;
	}

	/**
	 * Each part getter returns an empty string when its builder was never created, so callers need
	 * not test for null; getText, by contrast, returns the text field unchanged.
	 */
	public String getOuterLeft()
	{
		return (outerLeft != null) ? outerLeft.toString() : "";
	}

	public String getOuterLeftPad()
	{
		return (outerLeftPad != null) ? outerLeftPad.toString() : "";
	}

	public String getInnerLeft()
	{
		return (innerLeft != null) ? innerLeft.toString() : "";
	}

	public String getInnerLeftPad()
	{
		return (innerLeftPad != null) ? innerLeftPad.toString() : "";
	}

	public String getText()
	{
		return text;	
	}

	public String getInnerRight()
	{
		return (innerRight != null) ? innerRight.toString() : "";
	}

	public String getInnerRightPad()
	{
		return (innerRightPad != null) ? innerRightPad.toString() : "";
	}	

	public String getOuterRight()
	{
		return (outerRight != null) ? outerRight.toString() : "";
	}

	public String getOuterRightPad()
	{
		return (outerRightPad != null) ? outerRightPad.toString() : "";
	}	

	/**
	 * @return The formatted field value including currency symbols and/or negative signs: <p>
	 * (outerLeft)(innerLeft)(text)(innerRight)(outerRight)
	 */	
	public String getFullText()
	{
		// The plain text is returned untouched when no visible part exists, and pads are ignored
		// here. For example innerLeft '-', text '12.50' and innerRight '$' join as '-12.50$'.
		String fullText = text;
		if (outerLeft != null || outerRight != null || innerLeft != null || innerRight != null) {
			StringBuilder builder = new StringBuilder();				
			
			if (outerLeft != null) {
				builder.append(outerLeft);
			}
			if (innerLeft != null) {
				builder.append(innerLeft);				
			}
			builder.append(text);
			if (innerRight != null) {
				builder.append(innerRight);		
			}
			if (outerRight != null) {
				builder.append(outerRight);
			}
			fullText = builder.toString();
		}
		return fullText;
	}

	public int getOuterLeftLength()
	{
		return (null != outerLeft) ? outerLeft.length() : 0;
	}

	public int getOuterRightLength()
	{
		return (null != outerRight) ? outerRight.length() : 0;
	}

	public int getInnerLeftLength()
	{
		return (null != innerLeft) ? innerLeft.length() : 0;
	}

	public int getInnerRightLength()
	{
		return (null != innerRight) ? innerRight.length() : 0;
	}
	
	public int getTextLength()
	{
		return (text == null) ? 0 : text.length();
	}
	
	/**
	 * @return The formatted field value like {@link #getFullText()}, where each missing
	 * part is replaced with as many blanks as its pad has characters.
	 */
	public String getPaddedText()
	{
		// Keeps column alignment: where a visible part is absent but its pad exists, as many
		// blanks as the pad's length stand in. A positive 12.50 whose format wraps negatives in
		// parentheses has pads '(' and ')' but no visible parts, so it becomes ' 12.50 '.
		String paddedText = text;
		if (outerLeft != null || outerRight != null || innerLeft != null || innerRight != null ||
			outerLeftPad != null || outerRightPad != null || innerLeftPad != null || innerRightPad != null) {
			StringBuilder builder = new StringBuilder();
			if (outerLeft != null) {
				builder.append(outerLeft);
			}
			else if (null != outerLeftPad) {
				for (int i = 0; i < outerLeftPad.length(); ++i) {
					builder.append(" ");
				}
			}
			
			if (innerLeft != null) {
				builder.append(innerLeft);				
			}
			else if (null != innerLeftPad) {
				for (int i = 0; i < innerLeftPad.length(); ++i) {
					builder.append(" ");
				}
			}
			builder.append(text);
			
			if (innerRight != null) {
				builder.append(innerRight);		
			}
			else if (null != innerRightPad) {
				for (int i = 0; i < innerRightPad.length(); ++i) {
					builder.append(" ");
				}
			}

			if (outerRight != null) {
				builder.append(outerRight);
			}
			else if (null != outerRightPad) {
				for (int i = 0; i < outerRightPad.length(); ++i) {
					builder.append(" ");
				}
			}
			paddedText = builder.toString();
		}
		return paddedText;
	}
    
    /**
     * @return The text with its inner left and inner right parts.
     */
    public String getInnerText()
    {
    	// Unlike getFullText this leaves out the outer parts entirely, keeping only what surrounds
    	// the text on the inside.
    	String innerText = text;
    	if ((null != innerLeft) || (null != innerRight)) {
    		StringBuilder builder = new StringBuilder();
    		if (innerLeft != null) {
    			builder.append(innerLeft);				
    		}
    		builder.append(text);    		
    		if (innerRight != null) {
    			builder.append(innerRight);		
    		}
    		innerText = builder.toString();
    	}
    	return innerText;
    }
    
    /**
     * @return The text with its inner left and inner right pads.
     */
    public String getInnerPaddedText()
    {
    	// Unlike getPaddedText, the pads' own characters are inserted rather than blanks, giving
    	// the widest inner form, e.g. '(12.50)' for a positive value when the parentheses for
    	// negatives go to the inner parts.
    	String innerText = text;
    	if ((null != innerLeftPad) || (null != innerRightPad)) {
    		StringBuilder builder = new StringBuilder();
    		if (innerLeftPad != null) {
    			builder.append(innerLeftPad);				
    		}
    		builder.append(text);    		
    		if (innerRightPad != null) {
    			builder.append(innerRightPad);		
    		}
    		innerText = builder.toString();
    	}
    	return innerText;
    }       

    /**
	 * Add formatting information for the corresponding runtime CrystalValue.
	 * This writes directly into the text and the left/right parts and pads.
	 */
    private void formatValue(CrystalValue value, ValueType valueType, FieldProperties fieldProperties,
        ReportObjectProperties rop, Locale runtimeLocale, boolean repeated)
    {
        
        // The test reads as (formula present and has code) or (display string non-empty); a
        // formula with code wins even when the display string is empty or null, and text then
        // takes that string as it is.
        if (rop != null) {
            String customText = rop.getDisplayString();
            FormulaFieldDefinition formulaField = rop.getDisplayStringFormula();

            // The field is conditionally formatted if it has a formula with code
            // or some non-empty formatted text.
            if (formulaField != null && !formulaField.getFormulaInfo().hasNoCode()
                || (customText != null && customText.length() > 0))
            {
                // use the formatted text as it is
                text = customText;
                return;
            }
        }
        // The value is cast to the class matching the type code, so a value of another class
        // raises ClassCastException; unknown codes throw IllegalArgumentException.
        switch (valueType.getCode()) {
			case 0 :
			case 2 :
			case 4 :
				// These codes are formatted as signed whole numbers, so a negative value can get
				// its negative sign.
				formatLong(((NumberValue) value).getLong(), true, repeated, fieldProperties);
				break;
			case 1 :
			case 3 :
			case 5 :
				// These codes pass signed=false: formatLong reads a negative long as unsigned by
				// adding 2^32 and applies no negative sign.
				formatLong(((NumberValue) value).getLong(), false, repeated, fieldProperties);
				break;
			case 6 :
                // formatDouble divides this scaled double by SCALE_FACTOR before printing; number
                // and currency differ only in which NumericFieldProperties they use.
                formatNumber(((NumberValue) value).getScaledDouble(), repeated, fieldProperties);
				break;
			case 7 :
                formatCurrency(((CurrencyValue) value).getScaledDouble(), repeated, fieldProperties);
				break;
			case 8 :
				formatBoolean(((BooleanValue) value).getBoolean(), fieldProperties, runtimeLocale);
				break;
			case 9 :
				formatDate((DateValue) value, fieldProperties, runtimeLocale);
				break;
			case 10 :
				formatTime((TimeValue) value, fieldProperties, runtimeLocale);
				break;
			case 11 :
            case 13 :
				// Both codes go to formatString, which ignores the field format.
				formatString(((StringValue) value), fieldProperties);
                break;
			case 15 :
				formatDateTime((DateTimeValue) value, fieldProperties, runtimeLocale);
				break;
			default:
				throw new IllegalArgumentException("Invalid value type");
		}
	}

	private void formatString(StringValue value, FieldProperties fp)
	{
        // the field format is ignored for strings
		text = value.getString();
	}

	private void formatBoolean(boolean value, FieldProperties fp, Locale runtimeLocale)
	{
		// Labels come from the resource bundle for the runtime locale, so the words follow that
		// locale.
		CrystalResources res = ReportDefinitionResources.getInstance(runtimeLocale);
		switch (fp.getBooleanFormat().getOutputType().value()) {
			case 0:
				text = res.loadString(value ? "BooleanTrue" : "BooleanFalse");
			break;
			case 1:
				text = res.loadString(value ? "BooleanT" : "BooleanF");
			break;
			case 2:
				text = res.loadString(value ? "BooleanYes" : "BooleanNo");
			break;
			case 3:
				text = res.loadString(value ? "BooleanY" : "BooleanN");
			break;
			case 4:
				text = res.loadString(value ? "Boolean1" : "Boolean0");
			break;
			// Any other output type leaves text as it was, which for a fresh instance is the empty
			// string.
			default:
			break;
		}
	}

	private void formatDate(DateValue value, FieldProperties fp, Locale runtimeLocale)
	{
        // A null date can arrive only through formatDateTime; text is then left as set before,
        // which there is the empty string.
        if (value == null) {
            return;
            }

		DateFieldProperties dateFormat = fp.getDateFormat();
		CrystalAssert.assertTrue(dateFormat != null);
        // The formatter comes from this thread's FormatCache keyed by locale and date properties,
        // so its calendar and pattern are built only once per distinct key.
        SimpleDateFormat f = ((FormatCache) formatCache.get()).dateFormat(dateFormat, runtimeLocale);
        Calendar calendar = f.getCalendar();
        // The date becomes milliseconds by its day difference from EPOCH_DATE, e.g. a date 3 days
        // later gives 3 * 86,400,000 = 259,200,000 ms; the formatter's own calendar is set in
        // place so its calendar system interprets the instant.
        calendar.setTimeInMillis((value.getCRDate()-EPOCH_DATE.getCRDate())*MILLIS_PER_DAY);

        // text is replaced, not appended to; formatDateTime relies on that after saving and
        // clearing text.
        text = f.format(calendar.getTime());				
	}
	
    /**
     * Writes s as a quoted literal for a date pattern so letters in separators are not read as
     * pattern letters. An empty s writes nothing, because two adjacent quotes would print a quote.
     * Example: it's becomes 'it''s'.
     */
    private static void appendQuoted(StringBuilder builder, String s)
    {
		if (s.length() > 0) {
            // enclose in quotes
            builder.append('\'');
            for (int i = 0; i < s.length(); ++i) {
                if (s.charAt(i) == '\'')
                	{
                    // two adjacent quotes is the escape sequence for a single quote
                    builder.append("''");
                }
                else {
                    builder.append(s.charAt(i));
                }
            }
            builder.append('\'');
        }
    }

    /**
     * Pattern order is: leading day-of-week with enclosure and separators, zero separator, the
     * date parts in the chosen order with separators, third separator, then any trailing
     * day-of-week. Example: order code 2 with MM, dd and yyyy, first and second separators '/' and
     * other separators empty gives MM'/'dd'/'yyyy.
     */
    private static String buildDatePattern(DateFieldProperties dateFieldProps)
	{
        StringBuilder builder = new StringBuilder();

        // Figure out if we prefix the date with the DayOfWeek . . .
        if (dateFieldProps.getDayOfWeekType() != DayOfWeekType.noDayOfWeek &&
    		dateFieldProps.getDayOfWeekPosition() == DayOfWeekPosition.leadingDayOfWeek)
        	{
            // Enclose the DayOfWeek in a particular type of parentheses
            builder.append(openEnclosure(dateFieldProps.getDayOfWeekEnclosure()));
			builder.append(dayOfWeekPattern(dateFieldProps.getDayOfWeekType()));
			builder.append(closeEnclosure(dateFieldProps.getDayOfWeekEnclosure()));
        	// Add the DayOfWeek separator and the date prefix separator:
			appendQuoted(builder, dateFieldProps.getDayOfWeekSeparator());
			// The day-of-week separator precedes the zero separator; both go through appendQuoted,
			// so empty ones add nothing.
			appendQuoted(builder, dateFieldProps.getZeroSeparator());
        	}
        else {
            // just add the date prefix separator:
			appendQuoted(builder, dateFieldProps.getZeroSeparator());
        }
            
		// Construct the essential date pattern:
		boolean hasYear = dateFieldProps.getYearType() != YearType.noYear;
		boolean hasMonth = dateFieldProps.getMonthType() != MonthType.noMonth;
		boolean hasDay = dateFieldProps.getDayType() != DayType.noDay;
		// Each order emits all three part patterns; absent parts give empty strings, and a
		// separator is added only when a present part comes before it and another follows, so
		// dropping a part leaves no dangling separator.
		switch (dateFieldProps.getDateOrder().value())
		{
			// Year-first order puts the era ahead of the year; the other two orders put it after
			// the year.
			case 0 :
				appendEra(builder, dateFieldProps.getCalendarType(), dateFieldProps.getEraType(), true);
				builder.append(yearPattern(dateFieldProps.getYearType()));
				if (hasYear && (hasMonth || hasDay))
				{
					appendQuoted(builder, dateFieldProps.getFirstSeparator());
				}
				builder.append(monthPattern(dateFieldProps.getMonthType()));
				if (hasMonth && hasDay)
				{
					appendQuoted(builder, dateFieldProps.getSecondSeparator());
				}
				builder.append(dayPattern(dateFieldProps.getDayType()));
				break;

			case 1 :
				builder.append(dayPattern(dateFieldProps.getDayType()));
				if (hasDay && (hasMonth || hasYear))
				{
					appendQuoted(builder, dateFieldProps.getFirstSeparator());
				}
				builder.append(monthPattern(dateFieldProps.getMonthType()));
				if (hasMonth && hasYear)
				{
					appendQuoted(builder, dateFieldProps.getSecondSeparator());
				}
				builder.append(yearPattern(dateFieldProps.getYearType()));
				appendEra(builder, dateFieldProps.getCalendarType(), dateFieldProps.getEraType(), false);
				break;

			case 2 :
				builder.append(monthPattern(dateFieldProps.getMonthType()));
				if (hasMonth && (hasDay || hasYear))
				{
					appendQuoted(builder, dateFieldProps.getFirstSeparator());
				}
				builder.append(dayPattern(dateFieldProps.getDayType()));
				if (hasDay && hasYear)
				{
					appendQuoted(builder, dateFieldProps.getSecondSeparator());
				}
				builder.append(yearPattern(dateFieldProps.getYearType()));
				appendEra(builder, dateFieldProps.getCalendarType(), dateFieldProps.getEraType(), false);
				break;

			default :
				CrystalAssert.assertTrue(false, "Unexpected DateOrder");
				break;
		}

        //  add the post-date separator:
		appendQuoted(builder, dateFieldProps.getThirdSeparator());
        
        // add the trailing DayOfWeek if necessary
        if (dateFieldProps.getDayOfWeekType() != DayOfWeekType.noDayOfWeek &&
    		dateFieldProps.getDayOfWeekPosition() == DayOfWeekPosition.trailingDayOfWeek)
        	{
        	// add the separator that goes between the Date and a trailing DayOfWeek
			appendQuoted(builder, dateFieldProps.getDayOfWeekSeparator());
        		
			// Enclose the DayOfWeek in a particular type of parentheses
			builder.append(openEnclosure(dateFieldProps.getDayOfWeekEnclosure()));
			builder.append(dayOfWeekPattern(dateFieldProps.getDayOfWeekType()));
			builder.append(closeEnclosure(dateFieldProps.getDayOfWeekEnclosure()));
        	}
        
        return builder.toString();
    }

	/**
	 * Eras are written only for calendar types that report isERACalendar. The non-breaking space
	 * goes between era and year: after the era when it is on the left, before it when on the
	 * right. Era type codes other than 0 and 1 add nothing.
	 */
	private static void appendEra(StringBuilder builder, CalendarType cal, EraType eraType, boolean left)
	{
		if (cal.isERACalendar())
		{
			switch (eraType.value())
			{
				case 0 :
					if (!left){
						builder.append(NBSP);
                    }
                    builder.append('G');
                    if (left) {
						builder.append(NBSP);
                    }
					break;
				case 1 :
                    if (!left){
						builder.append(NBSP);
                    }
                    builder.append("GG");
                    if (left) {
						builder.append(NBSP);
                    }
					break;
				default :
					break;
			}
		}
	}

	/**
	 * The part-pattern helpers map a type code to pattern letters and return an empty string for
	 * any other code, which is how an absent part drops out of the pattern.
	 */
	private static String dayPattern(DayType day)
	{
        switch (day.value()) {
			case 0 :
				return "d";
			case 1 :
				return "dd";
		}
		return "";
	}

	private static String monthPattern(MonthType month)
	{
        switch (month.value()) {
			case 0 :
				return "M";
			case 1 :
				return "MM";
			case 2 :
				return "MMM";
			case 3 :
				return "MMMM";
		}
		return "";
	}

	/**
	 * Returned as Object, the string is added through StringBuilder.append(Object), which appends
	 * the same text.
	 */
	private static Object yearPattern(YearType year)
	{
        switch (year.value()) {
			case 0 :
				return "yy";
			case 1 :
				return "yyyy";
		}
		return "";
	}

	private static Object dayOfWeekPattern(DayOfWeekType day)
	{
        switch (day.value()) {
			case 0 :
				return "EEE";
			case 1 :
				return "EEEE";
		}
		return "";
	}

	/**
	 * Calendar type codes 3, 6, 7 and 8 get the Japanese, Islamic, Buddhist and Hebrew calendars;
	 * every other code gets Gregorian. All are created in GMT.
	 */
	private static Calendar createCalendar(DateFieldProperties dateFieldProperties, Locale runtimeLocale)
	{
		Calendar calendar;
        switch (dateFieldProperties.getCalendarType().value()) {
			case 3 :
				calendar = new JapaneseCalendar(GMT, runtimeLocale);
				break;
			case 6 :
				calendar = new IslamicCalendar(GMT, runtimeLocale);
				break;
			case 7 :
				calendar = new BuddhistCalendar(GMT, runtimeLocale);
				break;
			case 8 :
				calendar = new HebrewCalendar(GMT, runtimeLocale);
				break;
			default :
				calendar = new GregorianCalendar(GMT, runtimeLocale);
				break;

		}
		return calendar;
	}
    
    /**
     * The enclosure code indexes ENCLOSURES directly; column 0 is the opening and column 1 the
     * closing string.
     */
    private static String openEnclosure(DayOfWeekEnclosure daywkEnclosure)
    {
        return ENCLOSURES[daywkEnclosure.value()][0];
    }
    
    private static String closeEnclosure(DayOfWeekEnclosure daywkEnclosure)
    {
        return ENCLOSURES[daywkEnclosure.value()][1];
    }
    
    /**
     * The cached formatter's pattern is changed only for this call and restored at the end.
     */
    private void formatTime(TimeValue value, FieldProperties fp, Locale runtimeLocale)
    {
        if (value == null) {
            return;
    }

        TimeFieldProperties timeFieldProperties = fp.getTimeFormat();
        CrystalAssert.assertTrue(timeFieldProperties != null);
        // Time formatters are cached per thread, locale and time properties, and are set to GMT
        // when built.
        SimpleDateFormat f = ((FormatCache) formatCache.get()).timeFormat(timeFieldProperties, runtimeLocale);
        // Dividing the nanosecond count by one million gives the milliseconds java.util.Date
        // takes, dropping any sub-millisecond part.
        Date date = new Date(value.getTimeInNs()/1000000L);
        // As the com.dranetor twin (adjustTimePattern): a space before each hour (12 excluded on
        // the 12-hour clock), minute or second shown without a leading zero that has one digit.
        String pattern = f.toPattern();
        StringBuilder spaced = new StringBuilder(pattern);
        // Example: 24-hour base, hour without leading zero and hour 7 turns H':'mm into ' H':'mm,
        // printing ' 7:05'. On the 12-hour base hours 0 and 12 give 12 % 12 = 0 and get no space,
        // while 13 gives 1 and does.
        if (timeFieldProperties.getHourType() == HourType.numericHourNoLeadingZero && (timeFieldProperties.getTimeBase() == TimeBase.mod12 ? value.getHours() % 12 > 0 && value.getHours() % 12 < 10 : value.getHours() < 10))
            spaced.insert(spaced.indexOf(timeFieldProperties.getTimeBase() == TimeBase.mod12 ? "h" : "H"), ' ');
        // indexOf runs again after the previous insert, so the shift that insert caused is taken
        // into account.
        if (timeFieldProperties.getMinuteType() == MinuteType.numericMinuteNoLeadingZero && value.getMinutes() < 10)
            spaced.insert(spaced.indexOf("m"), ' ');
        if (timeFieldProperties.getSecondType() == SecondType.numericSecondNoLeadingZero && value.getWholeSeconds() < 10)
            spaced.insert(spaced.indexOf("s"), ' ');
        f.applyPattern(spaced.toString());
        text = f.format(date);
        // Restoring the base pattern is needed because the formatter is cached; otherwise the
        // spaces would stay and pile up on later calls with the same properties.
        f.applyPattern(pattern);
    }
    /**
     * Builds the SimpleDateFormat pattern from hour, minute and second types, the clock base and
     * the AM/PM position. Example: 12-hour base, one-digit hours, two-digit minutes, no seconds,
     * AM/PM after and separator ':' give h':'mma.
     */
    private static String buildTimePattern(TimeFieldProperties timeFieldProperties)
	{
        StringBuilder builder = new StringBuilder();

        // The AM/PM marker 'a' is written only on the 12-hour base, whatever the AM/PM setting
        // says.
        boolean is12hr = timeFieldProperties.getTimeBase() == TimeBase.mod12;

        // AM/PM can go before hours
        if (is12hr &&
			timeFieldProperties.getAmPMType() == AMPMType.before)
			builder.append('a');

		// Hour pattern
		switch (timeFieldProperties.getHourType().value()) {
		// 2-digit hours: hh or HH
		case 0 :
			builder.append(is12hr? "hh" : "HH");
			break;

		// 1-digit hours: h or H
		case 1 :
			builder.append(is12hr? 'h' : 'H');
			break;

		default :
			break;
		}
		boolean hasHours = timeFieldProperties.getHourType() != HourType.noHour;
		boolean hasMins = timeFieldProperties.getMinuteType() != MinuteType.noMinute;
		boolean hasSecs = timeFieldProperties.getSecondType() != SecondType.noSecond;

		// The hour-minute separator needs hours followed by minutes or seconds, so hours with
		// seconds but no minutes still get it.
		if (hasHours && (hasMins || hasSecs))
			appendQuoted(builder, timeFieldProperties.getHourMinuteSeparator());

		// Minute pattern
		switch (timeFieldProperties.getMinuteType().value()) {
		case 0 :
			// double-digit-minute pattern is "mm"
			builder.append("mm");
			break;

		case 1 :
			// single-digit-minute pattern is "m"
			builder.append('m');
			break;

		default :
			break;
		}
		// The minute-second separator needs both minutes and seconds; with hours and seconds only,
		// the hour-minute separator alone sits between them.
		if (hasMins && hasSecs)
			appendQuoted(builder, timeFieldProperties.getMinuteSecondSeparator());

		// Second pattern
		switch (timeFieldProperties.getSecondType().value()) {
		case 0 :
			// the double-digit-second pattern is "ss"
			builder.append("ss");
			break;

		case 1 :
			// the single-digit-second pattern is "s"
			builder.append('s');
			break;

		default :
			break;
		}

		// AM/PM can go after hours+minutes+seconds
		if (is12hr &&
			timeFieldProperties.getAmPMType() == AMPMType.after)
			builder.append('a');

        return builder.toString();
    }


    /**
     * Formats the date and time parts separately with the same field properties and joins them by
     * the date-time order code; formatDate and formatTime both write into text, so the first part
     * is saved before the second is formatted.
     */
    private void formatDateTime(DateTimeValue value, FieldProperties fp, Locale runtimeLocale)
    {
        DateValue date = value.getDateValue();
        TimeValue time = value.getTimeValue();

        DateTimeFieldProperties dtfp = fp.getDateTimeFormat();
        String dateTimeSeparator = dtfp.getSeparator();
        switch (dtfp.getDateTimeOrder().value()) {
            // Code 0 formats the time first, then the date, and yields date + separator + time.
            case 0:
                formatTime(time, fp, runtimeLocale);
                String timePart = text;
                text = "";
				formatDate(date, fp, runtimeLocale);
				text += dateTimeSeparator;
				text += timePart;
			break;
            // Code 1 formats the date first, then the time, and yields time + separator + date.
            case 1:
                formatDate(date, fp, runtimeLocale);
                String datePart = text;
                text = "";
                formatTime(time, fp, runtimeLocale);
                text += dateTimeSeparator; 
                text += datePart;
            break;
        // Codes 2 and 3 show only the date or only the time, with no separator.
        case 2:
        formatDate(date, fp, runtimeLocale);
			break;
        case 3:
        formatTime(time, fp, runtimeLocale);
			break;
        default:
            CrystalAssert.assertTrue(false, "Unexpected DateTimeOrder");
            break;
		}
	}

    /**
     * formatNumber and formatCurrency differ only in which NumericFieldProperties they pass to
     * formatDouble.
     */
    private void formatNumber(double value, boolean repeated, 
		FieldProperties fieldProperties)
	{	
        NumericFieldProperties numericFormat = fieldProperties.getNumericFormat();
		formatDouble(value, repeated, numericFormat);
	}

	private void formatCurrency(double value, boolean repeated, FieldProperties fisFields)
	{
		NumericFieldProperties currFormat = fisFields.getCurrencyFormat();
		formatDouble(value, repeated, currFormat);
	}

	/**
	 * Steps run in a fixed order: zero-value shortcut, rounding, digits in fixed or exponent form,
	 * decimal padding, leading-zero stripping, separators, then currency symbol, sign and affixes.
	 * Each later step adds to parts the earlier ones filled.
	 */
	private void formatDouble(double v, boolean repeated, NumericFieldProperties currencyFormat)
	{
		// An exact zero with a zero-value string shows that string plus one blank per decimal
		// place, e.g. '-' with 2 decimals gives '-  '; rounding and separators are skipped and no
		// negative sign is shown.
		if (v == 0.0 && currencyFormat.hasZeroValue()){
			text = padRepeat(currencyFormat.getZeroValue(), ' ', currencyFormat.getDecimalPlaces());
			applyCurrencySymbol(currencyFormat, !repeated && currencyFormat.isUseOneCurrencySymbolPerPage());
			applyNegativeSign(currencyFormat, false);
			applyAffixes(currencyFormat);
			return;
		}

		// roundValue applies the rounding type to the scaled value; roundToDecimals then truncates
		// it at the format's decimal places when the rounding type allows that many digits.
		RoundingType rounding = currencyFormat.getRoundingType();
		v = roundValue(v, rounding);
		v = roundToDecimals(v, currencyFormat);

		// A rounding type that limits the digits caps decimals; e.g. 4 decimal places with a type
		// whose limit is 2 formats 2 digits, and the 2 missing digits are added as '0' after the
		// digits are built.
		int precision = significantDigitsFor(rounding);
		int decimals = currencyFormat.getDecimalPlaces();
		if (precision > 0)
			decimals = Math.min(decimals, precision);

		// logConversion marks exponent output; it decides whether exponentValue is appended and
		// whether thousands separators are applied.
		boolean logConversion = false;
		String exponentValue = "";
		DecimalFormat formatter = ((FormatCache) formatCache.get()).numberFormat();

		// Values of 1e17 or more unscaled (as the twins) are printed as mantissa and exponent. With
		// 2 decimals the pattern is "0.00E0", so 1.5e17 formats as "1.50E17". That is split into
		// text "1.50" and exponent "17" and later rejoined as "1.50e17".
		if (Math.abs(v / SCALE_FACTOR) >= EXPONENT_LIMIT){
			// it's huge, so print in normalized exponential form
			String newPattern = padRepeat("0.", '0', decimals) + "E0";
			String oldPattern = formatter.toPattern();
			formatter.applyPattern(newPattern);
			// The absolute value is formatted and the sign added later by applyNegativeSign; the
			// old pattern is restored because the formatter is reused by this thread.
			this.text = formatter.format(Math.abs(v) / SCALE_FACTOR);
			formatter.applyPattern(oldPattern);
			// Infinite or NaN values keep the formatter's output as is, with no decimal symbol
			// swap and no exponent split.
			if (!Double.isInfinite(v) && !Double.isNaN(v)){
				logConversion = true;
				if (decimals > 0){
					// replace '.' with the decimal separator
					// (the above format is always of the form <digit>.<DIGITS>E<EXP>)
					String decimalSeparator = currencyFormat.getDecimalSymbol();
					int decimalIndex = text.indexOf('.');
					CrystalAssert.assertTrue(decimalIndex > 0, "Faied Assert: decimalIndex > 0");
					text = text.substring(0, decimalIndex) + decimalSeparator + text.substring(decimalIndex + 1);
				}
				// split off the exponent value
				int exponentIndex = text.indexOf('E');
				CrystalAssert.assertTrue(exponentIndex > 0, "Failed Assert; exponentIndex > 0");
				// Example: with ',' as decimal symbol, 1.50E17 becomes text '1,50' and exponent
				// '17'.
				exponentValue = text.substring(exponentIndex + 1);
				text = text.substring(0, exponentIndex);
			}
		}
		else{
			// i is one more than NumberUtil.orderOfMagnitude of the unscaled absolute value; when
			// i plus decimals reaches 15, the digits come from a 15-significant-digit exponent
			// form instead of the fixed-point formatter.
			int i = NumberUtil.orderOfMagnitude(Math.abs(v) / SCALE_FACTOR) + 1;
			if (i >= 15 - decimals){
				// build the digits manually from the exponential form
				String newPattern = padRepeat("0.", '0', 14) + "E0";
				String oldPattern = formatter.toPattern();
				formatter.applyPattern(newPattern);
				String preliminary = (formatter.format(Math.abs(v) / SCALE_FACTOR));
				formatter.applyPattern(oldPattern);
				// The mantissa digits lose their '.', are padded with '0' to i + decimals digits,
				// and get '.' back after the first i digits. If orderOfMagnitude gives 12 for
				// 1234567890123.456 with 2 decimals, i is 13, 1.23456789012346E12 yields 15
				// digits, no padding, and 1234567890123.46.
				int decimalIndex = preliminary.indexOf('.');
				int exponentIndex = preliminary.indexOf('E');
				StringBuilder sb = new StringBuilder(preliminary.substring(0, exponentIndex));
				sb.deleteCharAt(decimalIndex);
				for (int j = i + decimals - sb.length(); j-- > 0;)
					sb.append('0');
				sb.insert(i, '.');
				text = sb.toString();
			}
			else{
				// These settings stay on the cached formatter; grouping is off so
				// applyThousandsSeparators finds only digits and a '.' and adds its own
				// separators.
				formatter.setMinimumFractionDigits(decimals);
				formatter.setMaximumFractionDigits(decimals);
				formatter.setGroupingUsed(false);	// separators are added later
				text = formatter.format(Math.abs(v) / SCALE_FACTOR); 
			}
		}
		
		// append '0's if the rounding allows fewer digits than the format's decimals
		text = padRepeat(text, '0', currencyFormat.getDecimalPlaces() - decimals);
		// The exponent is added with 'e' after the decimal padding, so padding extends the
		// mantissa, not the exponent.
		if (logConversion){
			text += EXPONENT_SEPARATOR;
			text += exponentValue;
		}

		// strip leading zeros
		boolean isZero = ((currencyFormat.getDecimalPlaces() == 0 && !currencyFormat.isUseLeadingZero()) && 
				v == 0.0);
		// Leading '0' characters are removed when leading zeros are off, e.g. 0.50 becomes .50; a
		// zero value with 0 decimals is exempt and stays '0', so the text is not left empty.
		if (!currencyFormat.isUseLeadingZero() && isZero == false)
		{
			stripLeadingZeros();
		}

		// Exponent output gets no thousands separators; its decimal symbol was already swapped
		// above.
		if (!logConversion)
			applyThousandsSeparators(currencyFormat);

		// The currency symbol is hidden when the value is not repeated and the format asks for one
		// symbol per page; the pads still receive it.
		applyCurrencySymbol(currencyFormat, !repeated && currencyFormat.isUseOneCurrencySymbolPerPage());
		// Reverse sign marks positive values and leaves negatives unmarked; otherwise only values
		// below zero are marked. A value rounded to 0.0 is marked in neither mode.
		if (currencyFormat.isUseReverseSign())
			applyNegativeSign(currencyFormat, v > 0.0);
		else
			applyNegativeSign(currencyFormat, v < 0.0);

		// surround text with prefix and/or postfix string
		applyAffixes(currencyFormat);
	}

	/**
	 * Runs last, so the prefix lands in front of any inner sign or symbol and the suffix after
	 * them; both the visible part and its pad receive a non-empty affix, so it is always shown.
	 */
	private void applyAffixes(NumericFieldProperties currencyFormat)
	{
		String suffix = currencyFormat.getSuffix();
		if (suffix != null && suffix.length()>0){
			innerRight = appendStringTo(innerRight, suffix);
			innerRightPad = appendStringTo(innerRightPad, suffix);
		}
		String prefix = currencyFormat.getPrefix();
		if (prefix != null && prefix.length()>0){
			innerLeft = insertStringAt(innerLeft, 0, prefix);
			innerLeftPad = insertStringAt(innerLeftPad, 0, prefix);
		}
	}

	/**
	 * Whole numbers are scaled by SCALE_FACTOR for rounding; then the integer part is printed and
	 * zeros are appended as decimals, so the decimal digits are always zero. Leading zeros are not
	 * stripped on this path.
	 */
	private void formatLong(long l, boolean signed, boolean repeated, FieldProperties fieldProperties)
	{
        NumericFieldProperties numericFormat = fieldProperties.getNumericFormat();

		// Same zero-value shortcut as formatDouble: the string plus one blank per decimal place,
		// with no sign.
		if (l == 0 && numericFormat.hasZeroValue()){
			text = padRepeat(numericFormat.getZeroValue(), ' ', numericFormat.getDecimalPlaces());
			applyCurrencySymbol(numericFormat, !repeated && numericFormat.isUseOneCurrencySymbolPerPage());
			applyNegativeSign(numericFormat, false);
			applyAffixes(numericFormat);
			return;
		}

		double v = 0.0;
		// A negative long on an unsigned code is read as a 32-bit unsigned value: -1 becomes
		// 4,294,967,295.
		if (signed || l >= 0){
			v = l;
		}
		else{
			v = l + 0x100000000L;
		}
		// Example: 1234 becomes 123400; a rounding type that rounds to multiples of 10000 gives
		// 120000, printed as 1200.
		v *= SCALE_FACTOR;	// roundValue expects scaled values
		v = roundValue(v, numericFormat.getRoundingType());
		// The cast truncates toward zero and abs drops the sign, which applyNegativeSign handles
		// separately.
		text = Long.toString((long) Math.abs(v / SCALE_FACTOR));

		// add decimal point
		if (numericFormat.getDecimalPlaces() > 0)
			appendDecimalPoint(numericFormat);
		// get thousands separator
		applyThousandsSeparators(numericFormat);
		// With 2 decimal places and ',' as separator, 1234 now reads 1,234.00 before symbol, sign
		// and affixes are added.
		applyCurrencySymbol(numericFormat, !repeated && numericFormat.isUseOneCurrencySymbolPerPage());
		// Unsigned codes get neither the negative sign nor the reverse-sign marker.
		if (signed)
		{
			if (numericFormat.isUseReverseSign()){
				applyNegativeSign(numericFormat, l > 0);
			}
			else{
				applyNegativeSign(numericFormat, l < 0);
			}
		}
		// prefix and/or suffix
		applyAffixes(numericFormat);
	}

	/**
	 * Removes every leading '0' character; an all-zero text such as '0' becomes empty.
	 */
	private void stripLeadingZeros()
	{
        int i;
		for (i = 0; i < text.length() && text.charAt(i) == '0'; ++i); 
		if (i>0) {
			text = text.substring(i);
		}
	}

	/**
	 * Tells whether the format's decimal places are fewer than the digit limit of the rounding
	 * type, the same limits significantDigitsFor returns: types 1 to 10 allow 10 down to 1 digits,
	 * and other types never apply.
	 */
	boolean  isRoundingApplicable(RoundingType roundingAlgorithm, int fracDigits)
	{
        switch (roundingAlgorithm.value()) {
			case 1 :
				return fracDigits < 10;
			case 2 :
				return fracDigits < 9;
			case 3 :
				return fracDigits < 8;
			case 4 :
				return fracDigits < 7;
			case 5 :
				return fracDigits < 6;
			case 6 :
				return fracDigits < 5;
			case 7 :
				return fracDigits < 4;
			case 8 :
				return fracDigits < 3;
			case 9 :
				return fracDigits < 2;
			case 10 :
				return fracDigits < 1;
			default :
				return false;
	}
	}

/**
	 * Truncates the scaled value toward zero at the format's number of decimal places.
	 * @param v - the scaled value
     * @param fmt - used for the rounding options
     * @return - the truncated value
	 */
	private double roundToDecimals(double v, NumericFieldProperties fmt)
	{
        // Truncates rather than rounds: factor makes the kept decimals of the hundredths-based
        // value whole. For 3 decimals factor is 10, so scaled 12345.678 (123.45678) becomes
        // floor(123456.78) / 10 = 12345.6, i.e. 123.456. Decimal places above 10 return v
        // unchanged.
        if (isRoundingApplicable(fmt.getRoundingType(), fmt.getDecimalPlaces())) {
			double factor;
            switch (fmt.getDecimalPlaces()) {
				case 0 :
					factor = 0.01;
					break;
				case 1 :
					factor = 0.1;
					break;
				case 2 :
					factor = 1.0;
					break;
				case 3 :
					factor = 10.0;
					break;
				case 4 :
					factor = 100.0;
					break;
				case 5 :
					factor = 1000.0;
					break;
				case 6 :
					factor = 10000.0;
					break;
				case 7 :
					factor = 100000.0;
					break;
				case 8 :
					factor = 1E06;
					break;
				case 9 :
					factor = 1E07;
					break;
				case 10 :
					factor = 1E08;
					break;
				default :
					return v;
		}

			// The magnitude is floored and the sign restored, so negatives also truncate toward
			// zero.
			boolean nonNegative = v >= 0.0;
			double w = (nonNegative ? v : -v) * factor;
			w = Math.floor(w);
			w /= factor;
			v = (nonNegative ? w : -w);
    }
		return v;
	}

    /**
     * Digit limit of a rounding type; 0 means no limit, and formatDouble then keeps the format's
     * decimal places.
     */
    private int significantDigitsFor(RoundingType fmt)
    {
        switch (fmt.value()) {
			case 1 :
				return 10;
			case 2 :
				return 9;
			case 3 :
				return 8;
			case 4 :
				return 7;
			case 5 :
				return 6;
			case 6 :
				return 5;
			case 7 :
				return 4;
			case 8 :
				return 3;
			case 9 :
				return 2;
			case 10 :
				return 1;
			default :
				return 0;
    }
    }

    /**
     * Negative type code 1 puts '-' on the left, code 2 on the right and code 3 wraps in
     * parentheses; other codes add no sign to any part or pad.
     */
    private void applyNegativeSign(NumericFieldProperties currFormat, boolean negative)
    {
        switch (currFormat.getNegativeType().value()) {
		case 1 :
			applyLeadingNegativeSign(currFormat, negative, '-');
			break;
		case 2 :
			applyTrailingNegativeSign(currFormat, negative, '-');
			break;
		case 3 :
			applyLeadingNegativeSign(currFormat, negative, '(');
			applyTrailingNegativeSign(currFormat, negative, ')');
			break;
		default :
			break;
    }
    }

	/**
	 * The sign always goes into a pad and into the visible part only when negative, so positives
	 * and negatives pad to the same width. Since applyCurrencySymbol ran first, inserting at 0
	 * puts the sign before a symbol in that part and appending puts it after.
	 */
	private void applyLeadingNegativeSign(NumericFieldProperties currencyFormat, boolean negative, char value)
	{
        // For this position the sign goes in front of the symbol: into the outer part for a fixed
        // symbol, the inner part otherwise. Any other position appends the sign to the inner left
        // part, after a leading inner symbol.
        if (currencyFormat.getCurrencyPositionType() == CurrencyPosition.leadingCurrencyInsideNegative) {
            if (currencyFormat.getCurrencySymbolType() == CurrencySymbol.fixed) {
					outerLeftPad = insertCharAt(outerLeftPad, 0, value);
				if (negative) {
						outerLeft = insertCharAt(outerLeft, 0, value);
					}
            }
            else {
					innerLeftPad = insertCharAt(innerLeftPad, 0, value);
				if (negative) {
						innerLeft = insertCharAt(innerLeft, 0, value);
					}
            }
        }
        else {
				innerLeftPad = appendCharTo(innerLeftPad, value);
			if (negative) {
					innerLeft = appendCharTo(innerLeft, value);
				}
        }
	}

    /**
     * Mirrors the leading case: for trailingCurrencyInsideNegative the sign is appended after the
     * symbol, outer or inner by symbol type; otherwise it is inserted at the front of the inner
     * right part, before a trailing inner symbol.
     */
    private void applyTrailingNegativeSign(NumericFieldProperties currencyFormat, boolean negative, char value)
	{
        if (currencyFormat.getCurrencyPositionType() == CurrencyPosition.trailingCurrencyInsideNegative) {
            if (currencyFormat.getCurrencySymbolType() == CurrencySymbol.fixed) {
					outerRightPad = appendCharTo(outerRightPad, value);
				if (negative) {						
						outerRight = appendCharTo(outerRight, value);
					}
            }
            else {
					innerRightPad = appendCharTo(innerRightPad, value);
				if (negative) {
						innerRight = appendCharTo(innerRight, value);
					}
            }
	}
        else {
				innerRightPad = insertCharAt(innerRightPad, 0, value);
			if (negative) {
					innerRight = insertCharAt(innerRight, 0, value);
        }
    }
	}

    /**
     * Symbol type code 1 writes to the outer parts and code 2 to the inner parts; other codes add
     * no symbol. The pad always gets the symbol and the visible part only when not suppressed, so
     * a hidden symbol still reserves its width in getPaddedText.
     */
    private void applyCurrencySymbol(NumericFieldProperties currFormat, boolean suppressed)
    {
		// Both leading positions put the symbol on the left; every other position puts it on the
		// right.
		boolean isLeading = ((currFormat.getCurrencyPositionType() == CurrencyPosition.leadingCurrencyInsideNegative)
							 || (currFormat.getCurrencyPositionType() == CurrencyPosition.leadingCurrencyOutsideNegative));
        switch (currFormat.getCurrencySymbolType().value()) {
        case 1 : 
            if (isLeading) {
					outerLeftPad = appendStringTo(outerLeftPad, currFormat.getCurrencySymbol());
                if (!suppressed) {
						outerLeft = appendStringTo(outerLeft, currFormat.getCurrencySymbol());
					}
            }
            else {
					outerRightPad = appendStringTo(outerRightPad, currFormat.getCurrencySymbol());
                if (!suppressed) {
						outerRight = appendStringTo(outerRight, currFormat.getCurrencySymbol());
					}
                }
                break;

        case 2 :
            if (isLeading) {
					innerLeftPad = appendStringTo(innerLeftPad, currFormat.getCurrencySymbol());
                if (!suppressed) {
						innerLeft = appendStringTo(innerLeft, currFormat.getCurrencySymbol());
					}
            }
            else {
					innerRightPad = appendStringTo(innerRightPad, currFormat.getCurrencySymbol());
                if (!suppressed) {
						innerRight = appendStringTo(innerRight, currFormat.getCurrencySymbol());
                    }
                }
                break;

            default :
            // do nothing
                break;
            }
        }

    /**
     * Groups the integer digits and swaps '.' for the format's decimal symbol; it expects text of
     * digits with at most one '.', as formatDouble and formatLong produce.
     */
    private void applyThousandsSeparators(NumericFieldProperties currencyFormat)
    {
        String thousandsSeparator = currencyFormat.getThousandSymbol();
        String decimalSeparator = currencyFormat.getDecimalSymbol();

        // Nothing to do when no separator is set, grouping is off and the decimal symbol is
        // already '.'.
        if (thousandsSeparator.length() == 0 && 
			!currencyFormat.isUseThousandsSeparators() && decimalSeparator.equals("."))
        		{
				return;
		}
        int decimalIndex = 0;

        // find the decimal point
        decimalIndex = text.indexOf('.');
        boolean foundPoint = true;
        // Without a point the whole text is the integer part and no decimal symbol is written.
        if (decimalIndex == -1) {
            // no decimal point, so the integer part is the whole text
            decimalIndex = text.length();
            foundPoint = false;
        }

        // Grouping needs more than 3 integer digits, grouping turned on and a non-empty separator;
        // otherwise only the decimal symbol is swapped.
        if (decimalIndex > 3 && currencyFormat.isUseThousandsSeparators() &&
            thousandsSeparator.length() != 0) {
                // insert the separators between groups of three integer digits
		
			int nGroups = 1 + (decimalIndex - 1) / 3;
				// Example: text 1234567.89 has decimalIndex 7, so nGroups = 1 + 6 / 3 = 3 and the
				// first group has w = 1 + 6 % 3 = 1 digit.
				CrystalAssert.assertTrue(nGroups > 1, "Failed Assert: nGroups > 1");
				int sepLen = thousandsSeparator.length();
				// Sized for the text, the length change from '.' to the decimal symbol and one
				// separator between groups: 10 + 0 + 2 chars give 1,234,567.89 with ',' and '.'.
				char[] newValue = new char[text.length() + 
										   (foundPoint? (decimalSeparator.length() - 1) : 0 ) +
										   (sepLen * (nGroups - 1))];
				// m reads from text and n writes into newValue; each pass copies a group and a
				// separator, so the last group is copied after the loop together with the
				// fraction.
				int m = 0, n = 0, w = (1 + (decimalIndex - 1) % 3);
				while (nGroups > 1){
					text.getChars(m, m + w, newValue, n);
					m += w;
					n += w;
					thousandsSeparator.getChars(0, sepLen, newValue, n);
					n += sepLen;
					nGroups--;
					w = 3;
            }
				if (foundPoint){
					text.getChars(m, decimalIndex, newValue, n);
                    n += (decimalIndex - m);
					// replace '.' with decimalseparator
					m = decimalIndex + 1;
					decimalSeparator.getChars(0, decimalSeparator.length(), newValue, n);
					n += decimalSeparator.length();
					text.getChars(m, text.length(), newValue, n);
			}
				else{
					text.getChars(m, text.length(), newValue, n);
		}

				text = new String(newValue);
		}
        else {
			// Short integer parts keep their digits; only a decimal symbol other than '.' replaces
			// the point.
			if (foundPoint){
				if (!decimalSeparator.equals("."))
					text = text.substring(0, decimalIndex) + decimalSeparator + text.substring(decimalIndex+1); 
				// else do nothing
			}
        }
    }

	/**
	 * Appends '.' and one '0' per decimal place, e.g. '12' with 3 places becomes '12.000'; the '.'
	 * is swapped for the decimal symbol afterwards.
	 */
	private void appendDecimalPoint(NumericFieldProperties currencyFormat)
	{
        StringBuilder builder = new StringBuilder(text);
        builder.append('.');
		for (int i = currencyFormat.getDecimalPlaces(); i-- > 0;) {
			builder.append('0');
			}
        text = builder.toString();
		}

    /**
     * Rounds the magnitude of a value held in hundredths and restores the sign, so halves round
     * away from zero. Codes 1 to 8 round the fraction of the scaled value, codes 9 to 17 round to
     * a multiple of a power of ten, and other codes only normalize it.
     */
    private double roundValue(double n, RoundingType roundingType)
    {
		CrystalAssert.assertTrue(true, "Failed Assert; NumberScalingFactor == 100");
        // NumberScalingFactor should be 100
        n = NumberUtil.normalize(n);

		// Get sign
        boolean negative = (n >= 0.0)? false: true;

		if (negative)
				n = -n;

        switch (roundingType.value()) {
        case 1 :
        case 2 :
        case 3 :
        case 4 :
        case 5 :
        case 6 :
        case 7 :
        case 8 : {
            // round the fractional part to 1/n100
            double n100 = 1.0;
            switch (roundingType.value()) {
				case 1 :
					n100 = 100000000;
					break;
				case 2 :
					n100 = 10000000;
					break;
				case 3 :
					n100 = 1000000;
					break;
				case 4 :
					n100 = 100000;
					break;
				case 5 :
					n100 = 10000;
					break;
				case 6 :
					n100 = 1000;
					break;
				case 7 :
					n100 = 100;
					break;
				case 8 :
					n100 = 10;
					break;
				default :
					break;
            }
			// Example: code 8 uses n100 = 10, so 12345.67 keeps 12345 and rounds 0.67 to floor(6.7
			// + 0.5) / 10 = 0.7, giving 12345.7, i.e. 123.457.
			n = Math.floor(n) + (Math.floor((((n % 1d) * n100) + .5d)) / n100);
            break;
		}

        case 9 :
        case 10 :
        case 11 :
        case 12 :
        case 13 :
        case 14 :
        case 15 :
        case 16 :
        case 17 : {
            // round to a multiple of n100
            double n100 = 1.0;
            switch (roundingType.value()) {
				case 9 :
					n100 = 1;
					break;
				case 10 :
					n100 = 10;
					break;
				case 11 :
					n100 = 100;
					break;
				case 12 :
					n100 = 1000;
					break;
				case 13 :
					n100 = 10000;
					break;
				case 14 :
					n100 = 100000;
					break;
				case 15 :
					n100 = 1000000;
					break;
				case 16 :
					n100 = 10000000;
					break;
				case 17 :
					n100 = 100000000;
					break;
				default :
					break;
            }
			// Example: code 11 uses n100 = 100, so 12345.6 becomes floor(123.456 + 0.5) * 100 =
			// 12300, i.e. 123.00; code 9 rounds to whole hundredths.
			n = Math.floor((n / n100) + .5d) * n100;
			break;
			}
		default :
			break;
		}

		// Put the sign back if it was negative
		return ((negative)? -n : n);
	}

	/**
	 * Appends n copies of c to s.
	 */
    private static String padRepeat(String s, char c, int n)
	{
		// A count of zero or below returns s as is, so the difference formatDouble passes adds
		// nothing when decimals were not capped.
		if (n <= 0)
			return s;
		if (n == 1)
			return s + c;
        StringBuilder builder = new StringBuilder(s);
		for (; n-- > 0;)
			builder.append(c);
         return builder.toString();
	}

    /**
     * The four helpers create a builder on first use, so a part or pad stays null until something
     * is written to it, which the getters read as absent.
     */
    private static StringBuilder appendCharTo(StringBuilder s, char c)
{
        if (s == null) {
			s = new StringBuilder();
}
		return s.append(c);
	}

    private static StringBuilder appendStringTo(StringBuilder builder, String s)
    {
		if (builder == null) {
			builder = new StringBuilder(s);
        }
        else {
			builder.append(s);
        }
		return builder;
    }

    private static StringBuilder insertCharAt(StringBuilder s, int i, char c)
	{
		if (s == null) {
			s = new StringBuilder();
        }
		return s.insert(i, c);
	}

    private static StringBuilder insertStringAt(StringBuilder builder, int i, String s)
	{
		if (builder == null) {
			builder = new StringBuilder();
        }
		return builder.insert(i, s);
	}

    // member variables:

    private StringBuilder outerLeftPad = null;
	/**
	 * Outer parts surround the inner ones, and inner parts surround the text. Every write to a
	 * visible part is matched by the same write to its pad, while pads are also written when the
	 * visible part is not, so a pad is never shorter than its part.
	 */
	private StringBuilder outerLeft = null;
	private StringBuilder outerRightPad = null;
	private StringBuilder outerRight = null;

    private StringBuilder innerLeftPad = null;
    private StringBuilder innerLeft = null;
    private StringBuilder innerRightPad = null;
	private StringBuilder innerRight = null;

    /**
     * Main formatted text; starts empty and each formatter overwrites it, except the null date and
     * time cases.
     */
    private String text = ""; 
    
    /**
     * Numbers and currency are rounded in hundredths; 1.5 is handled as 150 and divided by this
     * before printing.
     */
    private static final double SCALE_FACTOR = 100d;
	/**
	 * 1e17 unscaled is where formatDouble switches to exponent form.
	 */
	private static final double EXPONENT_LIMIT = 100d * 1e15d;
	/**
	 * Joins mantissa and exponent in exponent output, e.g. 1.50e17.
	 */
	private static final String EXPONENT_SEPARATOR = "e";
	
	/**
	 * Per-thread cache of the number, date and time formats, which are not thread safe.
	 */
	private static class FormatCache
	{
		/**
		 * Used by formatDouble on this thread; its pattern is swapped for a moment and its
		 * fraction digits are set per call.
		 */
		private DecimalFormat numberFormat;
		private HashMap dateFormats;		// Map<Locale->Map<DateFieldProperties->SimpleDateFormat>>
		private HashMap timeFormats;		// Map<Locale->Map<TimeFieldProperties->SimpleDateFormat>>
		
		public FormatCache()
		{
			// The Canada locale gives '.' as decimal point, which formatDouble and
			// applyThousandsSeparators search for before swapping in the format's own decimal
			// symbol.
			numberFormat = (DecimalFormat) NumberFormat.getInstance(Locale.CANADA);
			dateFormats = new HashMap();
			timeFormats = new HashMap();
		}

		public DecimalFormat numberFormat()
		{
			return numberFormat;
		}
	
		/**
		 * Looks up, or builds and stores, the formatter for this locale and these properties; the
		 * properties object is a HashMap key, so properties that compare equal share one
		 * formatter.
		 */
		public SimpleDateFormat dateFormat(DateFieldProperties dp, Locale locale)
		{
			HashMap propertyMap = (HashMap) dateFormats.get(locale);
			if (propertyMap == null){
				propertyMap = new HashMap();
				dateFormats.put(locale, propertyMap);
			}
			SimpleDateFormat sdf = (SimpleDateFormat) propertyMap.get(dp);
			if (sdf == null){
				sdf = createDateFormat(dp, locale);
				propertyMap.put(dp, sdf);
			}
			return sdf;
		}
		
		public SimpleDateFormat timeFormat(TimeFieldProperties tp, Locale locale)
		{
			HashMap propertyMap = (HashMap) timeFormats.get(locale);
			if (propertyMap == null){
				propertyMap = new HashMap();
				timeFormats.put(locale, propertyMap);
			}
			SimpleDateFormat sdf = (SimpleDateFormat) propertyMap.get(tp);
			if (sdf == null){
				sdf = createTimeFormat(tp, locale);
				propertyMap.put(tp, sdf);
			}
			return sdf;
		}
		
		private SimpleDateFormat createDateFormat(DateFieldProperties dp, Locale locale)
		{
			SimpleDateFormat sdf;
			Calendar calendar = createCalendar(dp, locale);
			// Starting from the calendar's own date-time format ties the formatter to that
			// calendar system; the built pattern then replaces the default one.
			sdf = (SimpleDateFormat)calendar.getDateTimeFormat(DateFormat.MEDIUM, DateFormat.FULL, locale);
			sdf.applyPattern(buildDatePattern(dp));
			return sdf;
		}

		/**
		 * Builds a time formatter in GMT whose AM and PM strings come from the time properties
		 * instead of the locale.
		 */
		private SimpleDateFormat createTimeFormat(TimeFieldProperties tp, Locale locale)
		{
			String pattern = buildTimePattern(tp);
			SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale);
			DateFormatSymbols symbols = sdf.getDateFormatSymbols();
			// The pattern letter 'a' then prints the properties' AM and PM strings.
			symbols.setAmPmStrings(new String[]{tp.getAmString(), tp.getPmString()});
			sdf.setDateFormatSymbols(symbols);
			// GMT means the formatter adds no zone offset to the milliseconds formatTime passes.
			sdf.setTimeZone(GMT);
			return sdf;
		}
	}
	
	private static final TimeZone GMT = TimeZone.getTimeZone("GMT");
	/**
	 * 24 * 3600 * 1000 = 86,400,000, which fits in int before it widens to long.
	 */
	private static final long MILLIS_PER_DAY = 24*3600*1000;
	/**
	 * Day origin for the millisecond count in formatDate.
	 */
	private static final DateValue EPOCH_DATE = DateValue.fromYMD(1970, 1, 1);
	/**
	 * Each thread gets its own FormatCache on its first get, so cached formatters are not shared
	 * between threads.
	 */
	private static ThreadLocal formatCache = new ThreadLocal()
	{
		@Override
		public Object initialValue()
		{
			return new FormatCache();
		}
	};
	/**
	 * Rows are indexed by the day-of-week enclosure code: none, then ordinary and full-width
	 * parentheses and brackets.
	 */
	private static final String[][]ENCLOSURES = 
    {
        {"", ""},
        {"(", ")"},
        {"（", "）"},
        {"[", "]"},
        {"［", "］"}
    };
	// Non Breaking Space
	private static final char NBSP = 160;
    

	    
    /**
     * Builds a group's caption as a StringValue: the TopN others name, a custom name, the group
     * name formula result, the formatted group value, or a value range name, chosen by
     * usePresentText and the TopN condition value.
     */
    public static StringValue formatGroupName(
        CrystalValue cvTopNConditionFormula,
        CrystalValue cvGroupValue,
        CrystalValue cvGroupNameFormula,
        IGroupOptions igroupOptions,
        boolean forSorting,
        boolean usePresentText,
        FieldProperties fieldProperties,
        Locale runtimeLocale)
    {
        CrystalAssert.assertTrue(igroupOptions instanceof GroupSortSpec);
        GroupSortSpec groupOptions = (GroupSortSpec)igroupOptions;

        if (usePresentText) {
            // use the TopN group name text
            return StringValue.fromString(groupOptions.getTopNInfo().getOthersName());
        }
        
        String groupNameDesired = "";
        // The condition defaults to 2, the group's own value, unless the TopN condition formula
        // produced a number.
        int condition = 2;    
        if (cvTopNConditionFormula != null && cvTopNConditionFormula instanceof NumberValue) {
            condition = ((NumberValue)cvTopNConditionFormula).getInt();
            }
            
        switch (condition) {
            case 0 :
				// Condition 0 uses the group's custom name.
				groupNameDesired = groupOptions.getCustomName();
				break;

            // Condition 1 leaves the caption empty.
            case 1 :
				break;

            case 2 :
            {
                // The group name formula result is used when the sort spec has a sort formula
                // field and a value was computed; a non-string result leaves the caption empty.
                if (groupOptions.getSortFormulaField() != null && cvGroupNameFormula != null) {
					CrystalAssert.assertTrue(groupOptions.getGroupNameFormat() != GroupNameFormat.USE_CONDITION_FIELD,
                                       "Failed Assert: options.getGroupNameFormat() != GroupNameFormat.USE_CONDITION_FIELD");
                    if (cvGroupNameFormula instanceof StringValue) {
						groupNameDesired = ((StringValue) cvGroupNameFormula).getString();
						}
                    else {
						CrystalAssert.assertTrue(false, "Group name formula's value should be a string");
                    }
                }
                else {
                    // show the group's actual value
                    
                    if (cvGroupValue == null) {
						// Without a group value there is no caption at all, rather than the empty
						// string returned in other cases.
						return null;
}

                    ValueType valueType = groupOptions.getGroupField().getValueType();

                    if (valueType == ValueType.stringType) {
						groupNameDesired = ((StringValue) cvGroupValue).getString();
                    }
                    else {
                        // do other formatting . . .
                        FormattedFieldValue ffvCondition = new FormattedFieldValue();
                        // Missing properties are filled with system defaults for the value type;
                        // supplied ones are copied for date and time types because
                        // formatGroupCondition changes the properties it is given.
                        FieldProperties groupFieldProps = fieldProperties;
                        if (groupFieldProps == null) {
                            groupFieldProps = SystemFieldProperties.getFieldProperties(runtimeLocale, valueType, new FieldProperties());
                        }
                        else if (valueType == ValueType.dateType || valueType == ValueType.timeType || valueType == ValueType.dateTimeType) {
                            groupFieldProps = new FieldProperties(groupFieldProps);
                            }
                        
                        if (valueType == ValueType.dateType || valueType == ValueType.timeType
                            || valueType == ValueType.dateTimeType)                        
                        	{
                            // display the extents of the group's timeframe
                            CrystalValue cvExtent = formatGroupCondition(cvGroupValue,
                                                                         valueType,
                                                                         groupOptions.getGroupCondition(),
                                                                         groupFieldProps,
                                                                         groupOptions.isKeepTogether());
                        // The period boundary is shown instead of the raw value; the raw value is
                        // used only if formatGroupCondition returned null.
                        ffvCondition = FormattedFieldValue.create(cvExtent == null ? cvGroupValue :
										cvExtent, valueType, groupFieldProps, runtimeLocale, false);
                        }
                        else {
                            ffvCondition = FormattedFieldValue.create(cvGroupValue, valueType,
										groupFieldProps, runtimeLocale, false);
                        }
                        // getFullText includes signs and currency symbols but no pads.
                        groupNameDesired = ffvCondition.getFullText();
                    }
                }
                break;
                }

            default : {
				// the condition is one of the specified ranges
				IGroupOptions.ValueRangeList valueRangeInformation = groupOptions.getValueRanges();
                if (valueRangeInformation != null) {
                    int rangeSelectionIndex = condition + valueRangeInformation.size() + 1;
					groupNameDesired =
						valueRangeInformation.getValueRange(rangeSelectionIndex).getName();
                }
                break;
            }
        }

        return StringValue.fromString(groupNameDesired);
    }
    
    /**
     * Returns the beginning or end of the group's timeframe for the given value,
     * and adjusts the field properties to display that timeframe.
     * @param groupCriteria the group's date, time or datetime value
     * @param groupValueType the value type of <code>groupCriteria</code>
     * @param groupConditionOption the group condition
     * @param groupFieldProperties the field properties to adjust; must not be null
     * @param exclusive true for the end of the timeframe, false for its beginning
     * @return The <code>CrystalValue</code> describing the extent of the timeframe.
     */
	public static CrystalValue formatGroupCondition(CrystalValue groupCriteria, ValueType groupValueType, int groupConditionOption,
										 FieldProperties groupFieldProperties, boolean exclusive)
    {
	    // Turns off system default formatting on the given properties and may change date, time
	    // and date-time settings, so callers pass a copy they own.
	    CrystalAssert.assertTrue(groupFieldProperties != null);
	    groupFieldProperties.setSystemDefaultFormatting(false);
	    
	    if (groupValueType == ValueType.dateType) {
			return truncateDate((DateValue) groupCriteria, groupConditionOption,
								groupFieldProperties, exclusive);
	    }
		
	    if (groupValueType == ValueType.timeType) {
			return truncateTime((TimeValue) groupCriteria, groupConditionOption,
								groupFieldProperties, exclusive);
		}
	
	    // Date-time groups use codes 0 to 7 on the date part and 8 to 11 on the time part; each
	    // code goes through GroupCondition.validateBase or validateExtended before truncation.
	    if (groupValueType == ValueType.dateTimeType) {
			// DateTimeValue:
            switch (groupConditionOption) {
				case 0 :
				case 1 :
				case 2 :
				case 3 :
				case 4 :
				case 5 :
				case 6 :
				case 7 :
	                {
				    DateValue dt = truncateDate(((DateTimeValue)groupCriteria).getDateValue(),
					                                    GroupCondition.validateBase(groupConditionOption), 
					                                    groupFieldProperties, exclusive);
				    // The caption then shows only the date, and the time is set to the end or
				    // start of day to match the boundary asked for.
				    groupFieldProperties.getDateTimeFormat().setDateTimeOrder(DateTimeOrder.dateOnly);
					if (exclusive) {
						return DateTimeValue.fromDateAndTimeValues(dt, TimeValue.max);
                }
                    else {
						return DateTimeValue.fromDateAndTimeValues(dt, TimeValue.min);
	            }
                    }
				case 8 :
				case 9 :
				case 10 :
				case 11 :
	                {
				    TimeValue tm = truncateTime(((DateTimeValue)groupCriteria).getTimeValue(), 
						    						GroupCondition.validateExtended(groupConditionOption), 
										            	groupFieldProperties, exclusive);
                    // Time conditions keep the original date and move only the time.
                    return DateTimeValue.fromDateAndTimeValues
					                    (((DateTimeValue)groupCriteria).getDateValue(), tm);
                }

            default :
				throw new IllegalArgumentException();
            }
        }
        else {
			throw new IllegalArgumentException();
        }
    }
    
    /**
	 * Truncate a DateValue to the beginning or end of the given condition
	 * and adjusts the date format to the condition.
	 * @param input - the input <code>DateValue</code>
	 * @param condition - the group condition used
	 * @param fieldProperties - the <code>FieldProperties</code> whose date format is adjusted
	 * @param ov_DateRestricted - if true, the end of the condition is returned
	 * @return the computed beginning or end date <code>DateValue</code>
     */
    private static DateValue truncateDate(DateValue input, int condition, FieldProperties fieldProperties,
                                  boolean ov_DateRestricted)
    {
	    DateFieldProperties desiredDateFieldProperties = fieldProperties.getDateFormat();

        // Conditions 0 to 3 keep the date format; 4 to 6 hide the day and day of week; 7 also
        // hides the month, leaving the year; other codes throw.
        switch (condition) {
            case 0 :
            case 1 :
            case 2 :
            case 3 :
				 break;

            case 4 :
            case 5 :
            case 6 :
	        desiredDateFieldProperties.setDayType(DayType.noDay);
            desiredDateFieldProperties.setDayOfWeekType(DayOfWeekType.noDayOfWeek);
            break;

            case 7 :
            desiredDateFieldProperties.setDayType(DayType.noDay);
            desiredDateFieldProperties.setDayOfWeekType(DayOfWeekType.noDayOfWeek);
            desiredDateFieldProperties.setMonthType(MonthType.noMonth);
            break;

        default :
			throw new IllegalArgumentException();
        }
        
		// A true flag picks the last day of the period, false the first.
		if (ov_DateRestricted) {
			return truncateDateCeil(input, condition);
        }
	else {
			return truncateDateFloor(input, condition);
        }
    }

    private static TimeValue truncateTime(TimeValue input, int condition, FieldProperties desiredFieldProperties,
                                  boolean ov_TimeRestricted)
    {
	    // Condition 0 keeps seconds; 1 to 3 hide them; other codes throw.
	    switch (condition) {
            case 0 :
				break;
            case 1 :
            case 2 :
            case 3 :
				// no seconds are shown for these conditions
				desiredFieldProperties.getTimeFormat().setSecondType(SecondType.noSecond);
				break;
            default :
				throw new IllegalArgumentException();
        }
        
		if (ov_TimeRestricted) {
			return truncateTimeCeil(input, condition);
        }
        else {
			return truncateTimeFloor(input, condition);
        }
    }
    
    /**
	 * Calculates the beginning date of the condition's period containing <code>date</code>.
	 * @param date - the input <code>DateValue</code> to truncate
	 * @param condition - the group date condition used
	 * @return the computed beginning date <code>DateValue</code>
     */
    private static DateValue truncateDateFloor(DateValue date, int condition)
	{
        // Periods by condition: 0 the day itself, 1 week, 2 two-week span, 3 half month, 4 month,
        // 5 quarter, 6 half year, 7 year.
        switch (condition) {
            case 0 :
				return date;
				
            // dayOfWeek is 1-based, so day 4 of the week steps back 3 days to day 1.
            case 1 : {
				int dayOfWeek = DateTimeUtil.dayOfWeek(date);	// 1-based
	            return date.addNumberToDate(-1 * (dayOfWeek - 1));
			}
				
            case 2 : {
				int dayOfWeek = DateTimeUtil.dayOfBiweek(date);	// 1-based
	            return date.addNumberToDate(-1 * (dayOfWeek - 1));
		}
				
            // Days 1 to 15 start at the 1st, later days at the 16th.
            case 3 : {
		        if (date.getDay() <= 15) {	// it is the 1st to the 15th of the month:
					return DateValue.fromYMD(date.getYear(), date.getMonth(), 1);
			    }
		    else {		// it is the 16th to the 31st:
			        return DateValue.fromYMD(date.getYear(), date.getMonth(), 16);
			}
			}
				
            case 4 : {
				return DateValue.fromYMD(date.getYear(), date.getMonth(), 1);
			}
				
            case 5 : {
				int month = date.getMonth();
                if (month <= 3) {
					return DateValue.fromYMD(date.getYear(), 1, 1);
                }
                else if (month <= 6) {
					return DateValue.fromYMD(date.getYear(), 4, 1);
                }
                else if (month <= 9) {
					return DateValue.fromYMD(date.getYear(), 7, 1);
                }
                else {
					return DateValue.fromYMD(date.getYear(), 10, 1);
                }
		}
		
            case 6 : {
	            if (date.getMonth() <= 6) {
					return DateValue.fromYMD(date.getYear(), 1, 1);
                }
                else {
					return DateValue.fromYMD(date.getYear(), 7, 1);
                }
	        }
		
            case 7 :
				return DateValue.fromYMD(date.getYear(), 1, 1);

            default :
				throw new IllegalArgumentException();
        }
	}
        
    /**
     * @param date - the input <code>DateValue</code> to truncate
     * @param condition - the group date condition used
     * @return the computed ending date <code>DateValue</code>
     */
    private static DateValue truncateDateCeil(DateValue date, int condition)
	{
        // Ends match the periods of truncateDateFloor; week and two-week ends are their start plus
        // 6 and 13 days.
        switch (condition) {
            case 0 :
				return date;
				
            case 1 : {
				int dayOfWeek = DateTimeUtil.dayOfWeek(date);
	            return date.addNumberToDate(-1 * (dayOfWeek - 1) + 6);
}
				
            case 2 : {
				int dayOfWeek = DateTimeUtil.dayOfBiweek(date);
	            return date.addNumberToDate(-1 * (dayOfWeek - 1) + 13);
	}
				
            case 3 : {
		   		if (date.getDay() <= 15) {	// it is the 1st to the 15th of the month:
					return DateValue.fromYMD(date.getYear(), date.getMonth(), 15);
				}
		   		else if (date.getMonth() < 12) {		// it is the 16th to the end of the month:
			    	// The month end is the day before the next month's first day, which gives 28,
			    	// 29, 30 or 31 as needed; December rolls into January of the next year.
			    	return DateValue.fromYMD(date.getYear(), date.getMonth() + 1, 1).addNumberToDate(-1);
		    	}
		   		else {	// it is the 16th to the end of the month during December:
			    	return DateValue.fromYMD(date.getYear() + 1, 1, 1).addNumberToDate(-1);
		}
			}
				
            case 4 : {
				if (date.getMonth() < 12) {
					return DateValue.fromYMD(date.getYear(), date.getMonth() + 1, 1).addNumberToDate(-1);
				}
				return DateValue.fromYMD(date.getYear() + 1, 1, 1).addNumberToDate(-1);
			}
				
            case 5 : {
				int month = date.getMonth();
                if (month <= 3) {
					return DateValue.fromYMD(date.getYear(), 3, 31);
                }
                else if (month <= 6) {
					return DateValue.fromYMD(date.getYear(), 6, 30);
                }
                else if (month <= 9) {
					return DateValue.fromYMD(date.getYear(), 9, 30);
                }
                else {
					return DateValue.fromYMD(date.getYear(), 12, 31);
                }
		}
		
            case 6 : {
	            if (date.getMonth() <= 6) {
					return DateValue.fromYMD(date.getYear(), 6, 30);
                }
                else {
					return DateValue.fromYMD(date.getYear(), 12, 31);
                    }
            }
				
            case 7 :
				return DateValue.fromYMD(date.getYear(), 12, 31);

            default :
				throw new IllegalArgumentException();
        }
	}

/**
	 * Calculates the beginning time of the condition's period containing <code>tv</code>.
	 * @param tv - the input <code>TimeValue</code> to truncate
	 * @param groupCondition - the group time condition used
	 * @return the computed beginning time <code>TimeValue</code>
     */
    private static TimeValue truncateTimeFloor(TimeValue tv, int groupCondition)
	{
        // Condition 0 drops fractional seconds, 1 drops seconds, 2 keeps only the hour, and 3
        // picks midnight or noon.
        switch (groupCondition) {
            case 0 :
				return TimeValue.fromHMS(tv.getHours(), tv.getMinutes(), tv.getWholeSeconds());
            case 1 :
				return TimeValue.fromHMS(tv.getHours(), tv.getMinutes(), 0.0);
            case 2 :
				return TimeValue.fromHMS(tv.getHours(), 0, 0.0);
            case 3 :				
				//separate the day into 2 halves, the morning and afternoon hours.
		        if (tv.getHours() < 12) {
					return TimeValue.fromHMS(0, 0, 0.0);
		        }
                else {
					return TimeValue.fromHMS(12, 0, 0.0);
            }
				
        default :
			throw new IllegalArgumentException();
    }
	}
	
    /**
     * @param tv - the input <code>TimeValue</code> to truncate
     * @param condition - the group time condition used
     * @return the computed ending time <code>TimeValue</code>
     */
    private static TimeValue truncateTimeCeil(TimeValue tv, int condition)
	{
        // End of the period: the last nanosecond of the second, minute, hour or half day; the
        // afternoon half ends at TimeValue.max.
        switch (condition) {
            case 0 :
				return TimeValue.fromHMSN(tv.getHours(), tv.getMinutes(), tv.getWholeSeconds(), 999999999L);
            case 1 :
				return TimeValue.fromHMSN(tv.getHours(), tv.getMinutes(), 59, 999999999L);
            case 2 :
				return TimeValue.fromHMSN(tv.getHours(), 59, 59, 999999999L);
            case 3 :
				//separate the day into 2 halves, the morning and afternoon hours.
		        if (tv.getHours() < 12) {
					// AM:
					return TimeValue.fromHMSN(11, 59, 59, 999999999L);
		        }
                else {			
					// PM
					return TimeValue.max;
                }
        default :
			throw new IllegalArgumentException();
    }
    }
}
