package com.jalrolor.reports.common.value;

/**
 * The locale rules DTSParser follows: which tokens separate date and time fields, and the order of
 * day, month and year.
 */
public interface DTSParseStrategy
{
	public String getSeparators();
	public boolean isDateSeparator(String input);
	public boolean isTimeSeparator(String input);
	public boolean isDayFirst();
	public boolean isNotSouthAfrica();
	public boolean isDefaultOrder();
	public boolean isOtherSeparator(String input); 

}
