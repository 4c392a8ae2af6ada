/*
 * Describes how a date value is formatted. It combines an era, calendar and system-default choice,
 * the order and form of day, month and year, and the day of the week's type, position, enclosure
 * and separator. A DateFieldFormatConditionFormulas holder sits alongside these fixed settings,
 * and the interface is cloneable through IClone.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.lib.IClone;

public interface IDateFieldFormat extends IClone
{
	DateCalendarType getCalendarType();

	/**
	 * The condition formulas are held as one object, replaced as a whole by setConditionFormulas.
	 */
	DateFieldFormatConditionFormulas getConditionFormulas();

	/**
	 * Four separator strings surround the date parts: a prefix, one between the first and second
	 * part, one between the second and third, and a suffix; DateOrder decides which part comes
	 * first.
	 */
	String getDateFirstSeparator();

	DateOrder getDateOrder();

	String getDatePrefixSeparator();

	String getDateSecondSeparator();

	String getDateSuffixSeparator();

	DayFormat getDayFormat();

	/**
	 * The day of the week has its own enclosure, position, separator string and type, separate
	 * from the day-of-month DayFormat.
	 */
	DayOfWeekEnclosure getDayOfWeekEnclosure();

	DayOfWeekPosition getDayOfWeekPosition();

	String getDayOfWeekSeparator();

	DayOfWeekType getDayOfWeekType();

	DateEraType getEraType();

	MonthFormat getMonthFormat();

	DateSystemDefaultType getSystemDefaultType();

	YearFormat getYearFormat();

	void setCalendarType(DateCalendarType p0);

	void setConditionFormulas(DateFieldFormatConditionFormulas p0);

	void setDateFirstSeparator(String p0);

	void setDateOrder(DateOrder p0);

	void setDatePrefixSeparator(String p0);

	void setDateSecondSeparator(String p0);

	void setDateSuffixSeparator(String p0);

	void setDayFormat(DayFormat p0);

	void setDayOfWeekEnclosure(DayOfWeekEnclosure p0);

	void setDayOfWeekPosition(DayOfWeekPosition p0);

	void setDayOfWeekSeparator(String p0);

	void setDayOfWeekType(DayOfWeekType p0);

	void setEraType(DateEraType p0);

	void setMonthFormat(MonthFormat p0);

	void setSystemDefaultType(DateSystemDefaultType p0);

	void setYearFormat(YearFormat p0);

}
