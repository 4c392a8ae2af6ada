/*
 * Tells a date/time parser how to read text for a locale: the constructor sets, from the locale,
 * whether the day precedes the month and whether default order applies, and the other methods
 * classify separator tokens.
 */
package com.jalrolor.reports.common.value;

import com.jalrolor.reports.common.StringUtil;

import java.util.Locale;

class LocaleDtsParseStrategy implements DTSParseStrategy
{
	// day before month everywhere except US, ZA, PH and ZW
	private final boolean dayFirst;				
	
	private final boolean notSouthAfrica;
	private final boolean defaultOrder;
	
	public LocaleDtsParseStrategy(Locale locale)
	{
		// Locale.US is matched as a whole locale, so es_US still gives day first; the other three
		// are matched by country code alone.
		dayFirst = !locale.equals(Locale.US)
					&& !StringUtil.equalsIgnoreCaseEng(locale.getCountry(), "ZA")
					&& !StringUtil.equalsIgnoreCaseEng(locale.getCountry(), "PH")
					&& !StringUtil.equalsIgnoreCaseEng(locale.getCountry(), "ZW");
		
		notSouthAfrica = !StringUtil.equalsIgnoreCaseEng(locale.getCountry(), "ZA");
		// Same value as notSouthAfrica, so both are false only for ZA.
		defaultOrder = notSouthAfrica; 
	}
	
	public String getSeparators()
	{
		return " ,./-:";
	}

	public boolean isDateSeparator(String token)
	{
		return (token.equals(" ")
				|| token.equals(",")
				|| token.equals(".")
				|| token.equals("/")
				|| token.equals("-")); 
	}

	public boolean isTimeSeparator(String token)
	{
		// Space and dot count as both date and time separators, colon only as time.
		return (token.equals(":")
					|| token.equals(" ")
					|| token.equals(".")
					);
	}

	public boolean isDayFirst()
	{
		return dayFirst;
	}
		
	public boolean isNotSouthAfrica()
	{
		return notSouthAfrica;
	}

	public boolean isOtherSeparator(String token)
	{
		return false;
	}
	/* (non-Javadoc)
	 * @see com.jalrolor.reports.common.value.DTSParseStrategy#isDefaultOrder()
	 */
	public boolean isDefaultOrder()
	{
		return defaultOrder;
	}
	
}
