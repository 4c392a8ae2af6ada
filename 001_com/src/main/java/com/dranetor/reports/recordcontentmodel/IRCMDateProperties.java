package com.dranetor.reports.recordcontentmodel;

import com.priterio.sdk.enums.DateSystemDefaultType;
import com.priterio.sdk.enums.YearType;
import com.priterio.sdk.enums.DayOfWeekEnclosure;
import com.priterio.sdk.enums.DayType;
import com.priterio.sdk.enums.MonthType;
import com.priterio.sdk.enums.EraType;
import com.priterio.sdk.enums.DayOfWeekType;
import com.priterio.sdk.enums.DateOrder;
import com.priterio.sdk.enums.CalendarType;
import com.priterio.sdk.enums.DayOfWeekPosition;

/**
 * This interface is used to expose date specific rendering properties.
 * In general, only people doing specific rendering of date objects need to
 * interrogate this data.
 */
public interface IRCMDateProperties {
    /**
     * The format mode will be either crystal custom format or a particular
     * flavour of windows.
     */
    DateSystemDefaultType defaultFormatType();

    /**
     * Identifies the order that the date components are rendered in.
     */
    DateOrder dateOrder();

    /**
     * Identifies that the year displays as a two digit year or four digit year.
     */
    YearType yearType();

    /**
     * Identifies how the month displays, such as a number or a word.
     */
    MonthType monthType();

    /**
     * Identifies how the day number displays.
     */
    DayType dayType();

    /**
     * Identifies the format of the day of the week.
     */
    DayOfWeekType dayOfWeekType();

    /**
     * Identifies where the day-of-week appears in relationship to the date.
     */
    DayOfWeekPosition dayOfWeekPosition();

    /**
     * Identifies whether the day-of-week has an enclosure around it.
     */
    DayOfWeekEnclosure dayOfWeekEnclosure();

    /**
     * Identifies things like A.D. to be included in the date representation.
     */
    EraType eraType();

    /**
     * Identifies the calendar that you want to use.
     */
    CalendarType calendarType();

    /**
     * Identifies the separator that is applied before the first date component.
     */
    String zeroSeparator();

    /**
     * Identifies the first custom separator to be applied to the date format.
     */
    String firstSeparator();

    /**
     * Identifies the second custom separator to be applied to the date format.
     */
    String secondSeparator();

    /**
     * Identifies the third custom separator to be applied to the date format.
     */
    String thirdSeparator();

    /**
     * Identifies the separator that is applied between the day-of-week and the
     * date.
     */
    String dayOfWeekSeparator();

}
