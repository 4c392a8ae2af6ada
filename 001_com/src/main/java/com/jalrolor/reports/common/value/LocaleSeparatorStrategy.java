package com.jalrolor.reports.common.value;

import com.jalrolor.reports.common.StringUtil;

import java.util.Locale;

/**
 * Implements DTSParseStrategy, taking the "/-.," separators variations into account.
 * Note the intricacy of the logic with respect to special locales.
 */
class LocaleSeparatorStrategy implements DTSParseStrategy
{
    /**
     * This is false for Locale.US and for any locale whose country is ZA, PH or ZW. US is matched
     * by full Locale equality, so a locale with country US but another language or a variant does
     * not count as special.
     */
    private final boolean excludesSpecialLocales;
    private final boolean excludesZa;
    private final boolean allowsZaDefault;


    /**
     * Sets up the flags for the given locale.
     */
    public LocaleSeparatorStrategy(Locale locale)
    {
        // Special locales are the U.S. locale and locales for South Africa,
        // the Philippines and Zimbabwe.
        excludesSpecialLocales =
            !locale.equals(Locale.US) &&
            !StringUtil.equalsIgnoreCaseEng(locale.getCountry(), "ZA") &&
            !StringUtil.equalsIgnoreCaseEng(locale.getCountry(), "PH") &&
            !StringUtil.equalsIgnoreCaseEng(locale.getCountry(), "ZW");

        // Set only for locales outside South Africa
        excludesZa = !StringUtil.equalsIgnoreCaseEng(locale.getCountry(), "ZA");
        
        // The two flags are always equal, so isNotSouthAfrica and isDefaultOrder always return the same result.
        allowsZaDefault =  excludesZa;
    }

    /**
     * Get the pattern.
     */
    @Override
    public String getSeparators()
    {
        return " ,./-:";
    }

    /**
     * implements DTSParseStrategy
     */
    @Override
    public boolean isDateSeparator(String goodInput)
    {
        // Only a whole single-character string matches. ':' is in the pattern but is not accepted
        // here, and null throws NullPointerException.
        return goodInput.equals(" ") || 
            goodInput.equals(",") || 
            goodInput.equals(".") || 
            goodInput.equals("/") || 
            goodInput.equals("-");
    }

    /**
     * implements DTSParseStrategy
     */
    @Override
    public boolean isTimeSeparator(String goodInput)
    {
        // Accepts ':', ' ' and '.', but not ',', '/' or '-'.
        return goodInput.equals(":") || 
               goodInput.equals(" ") || 
               goodInput.equals(".");
    }

    /**
     * implements DTSParseStrategy
     */
    @Override
    public boolean isDayFirst()
    {
        return excludesSpecialLocales;
    }

    /**
     * implements DTSParseStrategy
     */
    @Override
    public boolean isNotSouthAfrica()
    {
        return excludesZa;
    }

    /**
     * implements DTSParseStrategy
     */
    @Override
    public boolean isDefaultOrder()
    {
        return allowsZaDefault;
    }

    /**
     * implements DTSParseStrategy
     */
    @Override
    public boolean isOtherSeparator(String input)
    {
        // Rejects every input, whatever the locale.
        return false;
    }

}
