package com.dranetor.reports.common.value;

import com.dranetor.reports.common.StringUtil;

import java.util.Locale;

/**
 * Default implementation of LocaleSeparators for a locale.
 * @see LocaleSeparators
 */
class DefaultLocaleSeparators implements LocaleSeparators {
	private final boolean useAltSeparators;
	private final boolean notSouthAfrica;
	private final boolean notSouthAfricaDate;

	/**
	 * @param locale the locale the separator settings depend on
	 */
	public DefaultLocaleSeparators(Locale locale) {
		// True for every locale except exactly Locale.US and countries ZA, PH and ZW. For example,
		// en_GB is true, and es_US is also true because equals compares the language too.
		useAltSeparators =
			       !locale.equals(Locale.US)
		               &&
		               !StringUtil.equalsIgnoreCaseEng(locale.getCountry(), "ZA")
		               &&
		               !StringUtil.equalsIgnoreCaseEng(locale.getCountry(), "PH")
		               &&
		               !StringUtil.equalsIgnoreCaseEng(locale.getCountry(), "ZW");

		// Both special-locale flags hold for every country except ZA.
		notSouthAfrica = !StringUtil.equalsIgnoreCaseEng(locale.getCountry(), "ZA");
		notSouthAfricaDate = notSouthAfrica;
	}
	/**
	 * This function returns characters that are date or time or thousand
	 * separators or termintors, but not necessarily all of them... just
	 * characters that start each of them.
	 */
	public String getSeparatorChars() {
		// Lists every character that starts a date or time separator below.
		return " ,./-:";
	}

    /**
     *  Check if the specified string is a date separator
     */
    public boolean isDateSeparator(String s) {
        // Matches only single-character strings; a null argument throws.
        return s.equals(" ") || s.equals(",") ||
               s.equals(".") || s.equals("/") ||
               s.equals("-");

    }

    /**
     *  Check if the specified string is a time separator
     */
    public boolean isTimeSeparator(String s) {
        return s.equals(":") || s.equals(" ") || s.equals(".");
    }

	public boolean isAltSeparatorLocale() {
		return useAltSeparators;
	}

	public boolean isDateLocaleSpecial() {
		return notSouthAfrica;
	}

	public boolean isDateTimeLocaleSpecial() {
		return notSouthAfricaDate;
	}
    /**
     *  Check if the specified string is a extra separator., none
     *  are currently implemented.
     */
    public boolean isExtraSeparator(String s)
    {
        // No extra separators exist, so this always returns false.
        return false;
    }
}
