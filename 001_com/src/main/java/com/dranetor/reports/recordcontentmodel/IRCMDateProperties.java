package com.dranetor.reports.recordcontentmodel;

import com.dranetor.reports.common.a.ag;
import com.dranetor.reports.common.a.ah;
import com.dranetor.reports.common.a.aj;
import com.dranetor.reports.common.a.al;
import com.dranetor.reports.common.a.c;
import com.dranetor.reports.common.a.l;
import com.dranetor.reports.common.a.n;
import com.dranetor.reports.common.a.p;
import com.dranetor.reports.common.a.q;
import com.dranetor.reports.common.a.z;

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
    ag defaultFormatType();

    /**
     * Identifies the order that the date components are rendered in.
     */
    p dateOrder();

    /**
     * Identifies that the year displays as a two digit year or four digit year.
     */
    ah yearType();

    /**
     * Identifies how the month displays, such as a number or a word.
     */
    c monthType();

    /**
     * Identifies how the day number displays.
     */
    al dayType();

    /**
     * Identifies the format of the day of the week.
     */
    n dayOfWeekType();

    /**
     * Identifies where the day-of-week appears in relationship to the date.
     */
    z dayOfWeekPosition();

    /**
     * Identifies whether the day-of-week has an enclosure around it.
     */
    aj dayOfWeekEnclosure();

    /**
     * Identifies things like A.D. to be included in the date representation.
     */
    l eraType();

    /**
     * Identifies the calendar that you want to use.
     */
    q calendarType();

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
