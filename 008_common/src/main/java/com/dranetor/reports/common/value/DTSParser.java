package com.dranetor.reports.common.value;

import java.util.Locale;

/**
 * Reads date, time and date-time strings by the rules of a locale, for the formulas. The parsing
 * is that of com.jalrolor.reports.common.value.DTSParser; its result is handed back as the values
 * of this package.
 */
public class DTSParser
{
    private final com.jalrolor.reports.common.value.DTSParser parser;

    private DTSParser(com.jalrolor.reports.common.value.DTSParser parser)
    {
        this.parser = parser;
    }

    /**
     * A parser for the locale. A null locale throws NullPointerException.
     */
    public static DTSParser getParser(Locale locale)
    {
        return new DTSParser(com.jalrolor.reports.common.value.DTSParser.getInstance(locale));
    }

    /**
     * Parses the text with a parser for the locale: see {@link #parse(String, boolean, boolean)}.
     */
    public static DateTimeValue parse(Locale locale, String text, boolean useDateParts,
                                      boolean useTimeParts)
    {
        return getParser(locale).parse(text, useDateParts, useTimeParts);
    }

    /**
     * Parses the text as a date (useDateParts only), a time (useTimeParts only) or a date-time
     * (both). Returns null when no reading fits; when the requested kind fails the other kinds are
     * tried, so the result may hold only a date or only a time. Neither part requested throws
     * IllegalArgumentException.
     */
    public DateTimeValue parse(String text, boolean useDateParts, boolean useTimeParts)
    {
        com.jalrolor.reports.common.value.DateTimeValue value =
            parser.parseDateTime(text, useDateParts, useTimeParts);
        if (value == null)
        {
            return null;
        }
        com.jalrolor.reports.common.value.DateValue date = value.getDateValue();
        com.jalrolor.reports.common.value.TimeValue time = value.getTimeValue();
        return DateTimeValue.fromDateAndTimeValues(
            date == null ? null : DateValue.fromYMD(date.getYear(), date.getMonth(), date.getDay()),
            time == null ? null : TimeValue.fromTimeInNs(time.getTimeInNs()));
    }
}
