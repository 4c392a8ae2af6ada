package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
 * An object that describes various Date (PDate) formatting properties.
 * <br>
 * @see {@link IFieldObject#getFieldFormat}
 * @see {@link IFieldFormat#getDateFormat}
 */
public interface IDateFieldFormat extends IClone
{
	/**
	 * Gets the calendar type. Please see CRPEDateCalendarType for more information.
	 */
	public DateCalendarType getCalendarType() ;
	/**
	 * Sets the calendar type. Please see CRPEDateCalendarType for more information.
	 */
	public void setCalendarType( DateCalendarType calendarType)  ;

	/**
	 * Gets the DateFieldFormatConditionFormulas collection that represents the conditional formula information of this IDateFieldFormat object.
	 */
	public DateFieldFormatConditionFormulas getConditionFormulas() ;
	/**
	 * Sets the DateFieldFormatConditionFormulas collection that represents the conditional formula information of this IDateFieldFormat object.
	 */
	public void setConditionFormulas(  DateFieldFormatConditionFormulas conditionFormulas)  ;

	/**
	 * Gets the separator between the year and month when the order of the date values is year, month and day (YMD order). You must enter the text exactly as you want it to appear.
	 */
	public String getDateFirstSeparator() ;
	/**
	 * Sets the separator between the year and month when the order of the date values is year, month and day (YMD order). You must enter the text exactly as you want it to appear.
	 */
	public void setDateFirstSeparator( String separator)  ;

	/**
	 * Gets the order of the date values - whether the month, day, and year values appear in MDY, DMY, or YMD order.Please see CRPEDateOrder for more information.
	 */
	public DateOrder getDateOrder() ;
	/**
	 * Sets the order of the date values - whether the month, day, and year values appear in MDY, DMY, or YMD order.Please see CRPEDateOrder for more information.
	 */
	public void setDateOrder( DateOrder order)  ;

	/**
	 * Gets the string that appears before the date values. You must enter the text exactly as you want it to appear.
	 */
	public String getDatePrefixSeparator() ;
	/**
	 * Sets the string that appears before the date values. You must enter the text exactly as you want it to appear.
	 */
	public void setDatePrefixSeparator( String prefixSeparator)  ;

	/**
	 * Gets the string that appears between the date and the time in date-time values. You must enter the text exactly as you want it to appear.
	 */
	public String getDateSecondSeparator() ;
	/**
	 * Sets the string that appears between the date and the time in date-time values. You must enter the text exactly as you want it to appear.
	 */
	public void setDateSecondSeparator( String separator)  ;

	/**
	 * Gets the string that appears after the date values. You must enter the text exactly as you want it to appear.
	 */
	public String getDateSuffixSeparator() ;
	/**
	 * Sets the string that appears after the date values. You must enter the text exactly as you want it to appear.
	 */
	public void setDateSuffixSeparator( String suffixSeparator)  ;

	/**
	 * Gets the day format. Please see CRPEDayFormat for more information.
	 */
	public DayFormat getDayFormat() ;
	/**
	 * Sets the day format. Please see CRPEDayFormat for more information.
	 */
	public void setDayFormat( DayFormat dayFormat)  ;

	/**
	 * Gets the enclosure format for the day of week (such as letters, parentheses, or brackets).
	 */
	public DayOfWeekEnclosure getDayOfWeekEnclosure() ;
	/**
	 * Sets the enclosure format for the day of week (such as letters, parentheses, or brackets).
	 */
	public void setDayOfWeekEnclosure( DayOfWeekEnclosure enclsoure)  ;

	/**
	 * Gets  the position of the day of week. Please see CRPEDayOfWeekPosition for more information.
	 */
	public DayOfWeekPosition getDayOfWeekPosition() ;
	/**
	 * Sets  the position of the day of week. Please see CRPEDayOfWeekPosition for more information.
	 */
	public void setDayOfWeekPosition( DayOfWeekPosition position)  ;

	/**
	 * Gets the string that appears between the day of the week and the date. You must enter the text exactly as you want it to appear.
	 */
	public String getDayOfWeekSeparator() ;
	/**
	 * Sets the string that appears between the day of the week and the date. You must enter the text exactly as you want it to appear.
	 */
	public void setDayOfWeekSeparator( String separator)  ;

	/**
	 * Gets the day of week format. Please see CRPEDayOfWeekType for more information.
	 */
	public DayOfWeekType getDayOfWeekType() ;
	/**
	 * Sets the day of week format. Please see CRPEDayOfWeekType for more information.
	 */
	public void setDayOfWeekType( DayOfWeekType type)  ;

	/**
	 * Gets the era type. Please see CRPEDateEraType for more information.
	 */
	public DateEraType getEraType() ;
	/**
	 * Sets the era type. Please see CRPEDateEraType for more information.
	 */
	public void setEraType( DateEraType eraType)  ;

	/**
	 * Gets the month format. Please see CRPEMonthFormat for more information.
	 */
	public MonthFormat getMonthFormat() ;
	/**
	 * Sets the month format. Please see CRPEMonthFormat for more information.
	 */
	public void setMonthFormat( MonthFormat monthFormat)  ;

	/**
	 * Gets the system default Date (PDate) format. Please see CRPESystemDefaultFormatType for more information.
	 */
	public DateSystemDefaultType getSystemDefaultType() ;
	/**
	 * Sets the system default Date (PDate) format. Please see CRPESystemDefaultFormatType for more information.
	 */
	public void setSystemDefaultType( DateSystemDefaultType systemDefaultType)  ;

	/**
	 * Gets the year format. Please see CRPEYearFormat for more information.
	 */
	public YearFormat getYearFormat() ;
	/**
	 * Sets the year format. Please see CRPEYearFormat for more information.
	 */
	public void setYearFormat( YearFormat yearFormat)  ;


}
