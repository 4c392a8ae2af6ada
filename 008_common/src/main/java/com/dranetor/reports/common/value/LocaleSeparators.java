package com.dranetor.reports.common.value;

/**
 * A LocaleSeparators denotes whether a String is a separator for
 * dates or times.
 */
public interface LocaleSeparators {
	/**
	 * This function returns characters that are date or time or thousand
	 * separators or termintors, but not necessarily all of them... just
	 * characters that start each of them.
	 */
	public String getSeparatorChars();

	/**
	 *  Check if the specified string is a date separator
	 */
	public boolean isDateSeparator(String s);

	/**
	 *  Check if the specified string is a time separator
	 */
	public boolean isTimeSeparator(String s);

	/**
	 *  Check if the specified string is a extra separator
	 */
	public boolean isExtraSeparator(String s);

	/**
	 * DefaultLocaleSeparators derives this from the locale and country.
	 */
	public boolean isAltSeparatorLocale();

	/**
	 * In DefaultLocaleSeparators this is false only for country ZA.
	 */
	public boolean isDateLocaleSpecial();

	/**
	 * In DefaultLocaleSeparators this always matches isDateLocaleSpecial.
	 */
	public boolean isDateTimeLocaleSpecial();
}
