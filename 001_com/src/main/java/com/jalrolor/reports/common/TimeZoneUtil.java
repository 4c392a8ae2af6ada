package com.jalrolor.reports.common;

import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Utilities to encode time zone information as strings.
 */
public class TimeZoneUtil
{
    private TimeZoneUtil()
    {
    }

    /**
     * Returns the daylight saving boundaries as two Calendar objects, whose time zone is
     * <code>zone</code> (these calendars have a 1 minute resolution).  If no offset change
     * can be found, null is returned.
     *
     * @param zone the time zone to get the day light saving boundaries of
     * @param year the year which to get the boundaries for
     * @return the two boundaries, or null if no offset change was found
     */
    private static Calendar[] getDstBoundaries(TimeZone zone, int year)
    {
        // Both calendars use the zone's own rules, so getOffset on them and on every clone made
        // from them reflects that zone's daylight saving.
        Calendar startCalendar = Calendar.getInstance(zone);
        Calendar endCalendar   = Calendar.getInstance(zone);

        // March 1st and November 1st are the probe dates; the searches below assume each of the
        // two transitions falls in one of the two spans these dates cut the year into.
        startCalendar.set(year,  Calendar.MARCH, 1, 0, 0, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);
        endCalendar.set(year, Calendar.NOVEMBER, 1, 0, 0, 0);
        endCalendar.set(Calendar.MILLISECOND, 0);

        // Equal offsets mean either no transition or two transitions in the same span;
        // findOffsetChange looks for a point between them whose offset differs.
        if (getOffset(startCalendar) == getOffset(endCalendar))
        {
            /*
             * The offset is the same on March 1st and November 1st.  Either both
             * transitions lie between these dates, or both lie outside them.
             */
            Calendar changeCal = findOffsetChange(startCalendar, endCalendar);
            if (changeCal == null)
            {
                /*
                 * No change between March and November; search from November 1st
                 * to March 1st of the next year.
                 */
                startCalendar.add(Calendar.YEAR, 1);
                Calendar nextChangeCal = findOffsetChange(endCalendar, startCalendar);

                if (nextChangeCal == null)
                {
                    // No offset change in either span, so the zone is described as having no
                    // daylight saving boundaries.
                    return null;
                }
                // nextChangeCal has the other offset, so one transition lies on each side of it
                // and each half can be binary searched.
                return new Calendar[] { searchTransition(endCalendar, nextChangeCal),
                                        searchTransition(nextChangeCal, startCalendar) };
            }
            return new Calendar[] { searchTransition(startCalendar, changeCal),
                                    searchTransition(changeCal, endCalendar) };
        }

        /*
         * The offset is different on March 1st and November 1st: one transition lies
         * between these dates, the other between November 1st and March 1st of the
         * next year.
         */
        Calendar nextYearCalendar = (Calendar)startCalendar.clone();
        nextYearCalendar.add(Calendar.YEAR, 1);

        return new Calendar[] { searchTransition(startCalendar, endCalendar),
                                searchTransition(endCalendar, nextYearCalendar) };
    }

    /**
     * Describes the default timezone on the machine this code is executing on.
     *
     * @return an encoded string describing the timezone.
     */
    public static String describeDefaultZone()
    {
        return describeZone(TimeZone.getDefault());
    }

    /**
     * Describes the timezone given by <code>zone</code>.  The result is encoded, and
     * suitable for persisting in an archive.  The format of the encoding string is
     * described informally throughout the method.
     *
     * @param zone the time zone to be described.
     * @return an encoded string describing the time zone
     */
    public static String describeZone(TimeZone zone)
    {
        String result = null;
        Calendar[] customTimeZoneCalendars = null;

        // The boundaries are computed for the current year of the default calendar, so the
        // description can differ from year to year.
        int systemYear = Calendar.getInstance().get(Calendar.YEAR);

        if (zone.useDaylightTime())
        {
            customTimeZoneCalendars = getDstBoundaries(zone, systemYear);
        }

        // Both a zone without daylight time and one whose transitions could not be found fall
        // through to the simple form.
        if (customTimeZoneCalendars == null)
        {
            /*
             * No daylight saving boundaries - this is the simple case, which can be
             * recorded by just noting the display name and offset.  The format is
             *   <name>,<offset>
             */
            result = zone.getDisplayName(false, TimeZone.LONG) + ",";

            // Offsets are negated minutes: a zone one hour east of GMT, with a raw offset of
            // 3600000, is encoded as -60.
            int offsetMinutes = millisToMinutes(zone.getRawOffset());
            
            result += Integer.toString(offsetMinutes);
        }
        else if (customTimeZoneCalendars.length == 2)
        {
            /*
             * Since two boundaries were found, then zone supports daylight saving.  The
             * format is:
             *   <name>,<offset>,<DSTname>,<DSTamount>;<startdate>,<enddate>
             */
            Calendar startCal;
            Calendar endCal;
            int firstOffset;
            int secondOffset;
            int standardOffset;
            int DSTAmount;

            // The offset is taken at each transition point itself, that is, the offset in force
            // after the change.
            firstOffset = millisToMinutes(
                customTimeZoneCalendars[0].get(Calendar.ZONE_OFFSET) +
                customTimeZoneCalendars[0].get(Calendar.DST_OFFSET));

            secondOffset = millisToMinutes(
                customTimeZoneCalendars[1].get(Calendar.ZONE_OFFSET) +
                customTimeZoneCalendars[1].get(Calendar.DST_OFFSET));

            /*
             * The boundary with the lower encoded offset starts daylight saving; the
             * other boundary's offset is the standard one.
             */
            if (firstOffset < secondOffset)
            {
                startCal = customTimeZoneCalendars[0];
                endCal   = customTimeZoneCalendars[1];
                standardOffset = secondOffset;
                // DSTAmount is never positive: for a +1:00 zone with one hour of saving, the
                // offsets are -120 and -60, giving -60.
                DSTAmount = firstOffset - secondOffset;
            }
            else
            {
                startCal = customTimeZoneCalendars[1];
                endCal   = customTimeZoneCalendars[0];
                standardOffset = firstOffset;
                DSTAmount = secondOffset - firstOffset;
            }
            
            /*
             * Shift the end boundary by the daylight saving amount.
             */
            endCal.add(Calendar.MINUTE, -DSTAmount);

            // The start boundary's wall clock fields are copied into a GMT calendar so that the
            // minute arithmetic below is free of the zone's own transition rules.
            Calendar gmtCal = Calendar.getInstance(new SimpleTimeZone (0, "TempTimeZone"));
            gmtCal.set(Calendar.YEAR,   startCal.get(Calendar.YEAR));
            gmtCal.set(Calendar.MONTH,  startCal.get(Calendar.MONTH));
            gmtCal.set(Calendar.DATE,   startCal.get(Calendar.DATE));
            gmtCal.set(Calendar.HOUR_OF_DAY, startCal.get(Calendar.HOUR_OF_DAY));
            gmtCal.set(Calendar.MINUTE, startCal.get(Calendar.MINUTE));
            gmtCal.set(Calendar.SECOND, startCal.get(Calendar.SECOND));
            gmtCal.set(Calendar.MILLISECOND, startCal.get(Calendar.MILLISECOND));
            // Adding DSTAmount moves the start boundary earlier by the saving amount, in the same
            // fixed GMT calendar.
            gmtCal.add(Calendar.MINUTE, DSTAmount);

            result = zone.getDisplayName(false, TimeZone.LONG) + "," +
                        Integer.toString(standardOffset) + "," +
                        zone.getDisplayName(true, TimeZone.LONG) + "," +
                        Integer.toString(DSTAmount) + ";" +
                        formatCalendar(gmtCal) + "," +
                        formatCalendar(endCal);
        }
        return result;
    }
    
    /**
     * Converts a time zone offset in millis into the negated number of minutes used
     * by the encoding.
     *
     * @param millis  the time in millis
     *
     * @return the negated time in minutes
     */
    private static int millisToMinutes(int millis)
    {
        // Division truncates toward zero, so sub-minute offsets are dropped before the result is
        // negated. For example, -18000000 becomes 300.
        return -(millis / 1000) / 60;
    }
    
    /**
     * Extract the individual fields from the given Calendar, and format the fields
     * into an integer array, in the order the values appear in the encoding.
     *
     * @param calendar the Calendar to extract the fields from.
     *
     * @return an integer array containing month, week of month, day of week, hour and minute
     */
    private static int[] extractDateFields (Calendar calendar)
    {
        int month      = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek  = calendar.get(Calendar.DAY_OF_WEEK);
        int hour       = calendar.get(Calendar.HOUR_OF_DAY);
        int minute     = calendar.get(Calendar.MINUTE);

        /*
         * The Java months start at 0; the encoded ones start at 1
         */
        switch (month)
        {
            case Calendar.JANUARY:   month = 1;  break;
            case Calendar.FEBRUARY:  month = 2;  break;
            case Calendar.MARCH:     month = 3;  break;
            case Calendar.APRIL:     month = 4;  break;
            case Calendar.MAY:       month = 5;  break;
            case Calendar.JUNE:      month = 6;  break;
            case Calendar.JULY:      month = 7;  break;
            case Calendar.AUGUST:    month = 8;  break;
            case Calendar.SEPTEMBER: month = 9;  break;
            case Calendar.OCTOBER:   month = 10; break;
            case Calendar.NOVEMBER:  month = 11; break;
            case Calendar.DECEMBER:  month = 12; break;
            default: break;
        }

        /*
         * The Java days of the week start at 1 (Sunday); the encoded ones start at 0.
         */
        switch (dayOfWeek)
        {
            case Calendar.SUNDAY:    dayOfWeek = 0; break;
            case Calendar.MONDAY:    dayOfWeek = 1; break;
            case Calendar.TUESDAY:   dayOfWeek = 2; break;
            case Calendar.WEDNESDAY: dayOfWeek = 3; break;
            case Calendar.THURSDAY:  dayOfWeek = 4; break;
            case Calendar.FRIDAY:    dayOfWeek = 5; break;
            case Calendar.SATURDAY:  dayOfWeek = 6; break;
            default: break;
        }

        /*
         * The week of the month.  A fourth week that is also the last occurrence of
         * this weekday in the month is recorded as week 5 (the last week).
         */
        int weekOfMonth = ((dayOfMonth - 1) / 7) + 1;
        if (weekOfMonth == 4 && dayOfMonth + 7 > calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            weekOfMonth = 5;
        }

        /*
         * Copy the fields into an integer array, in the order the values appear
         * in the encoding.
         */
        int[] regulasyn = new int[] { month, weekOfMonth, dayOfWeek, hour, minute };
        
        return regulasyn;
    }

    /**
     * Converts the parameter <code>number</code> into a String with exactly two digits,
     * with zero-padding if necessary.  If the number is not in the valid range
     * (0 <= number <= 99), null is returned.
     *
     * @param number the number to convert
     * @return the converted number
     */
    private static String twoDigits(int number)
    {
        String result = null;

        // Null is concatenated as the text "null" by formatCalendar; hours and minutes from a
        // Calendar are always in range.
        if (number >= 0 && number <= 99)
        {
            if (number < 10)
                result = "0" + Integer.toString(number);
            else
                result = Integer.toString(number);
        }

        return result;
    }

    /**
     * Extract the individual fields from the given Calendar, and format the fields
     * into the encoding string.  The fields are extracted into an integer array by
     * <code>extractDateFields</code>.
     *
     * @param calendar the Calendar to extract the fields from.
     *
     * @return the extracted representation of the date, ready for storing
     */
    private static String formatCalendar (Calendar calendar)
    {
        int[] values = extractDateFields(calendar);
        
        /*
         * Copy the fields into the final result String.  The format is:
         *   <month>.<week>.<dayOfWeek>/<hr>:<min>
         */
        return Integer.toString(values[0]) + "." +
                        Integer.toString(values[1]) + "." +
                        Integer.toString(values[2]) + "/" +
                        twoDigits(values[3]) + ":" +
                        twoDigits(values[4]);
    }

    /**
     * This method searches the span between <code>start</code> and <code>end</code> for a
     * Calendar that has a different time zone offset than <code>start</code>.  The span
     * is halved recursively until such a Calendar is found, or the span cannot be
     * divided any further.
     *
     * @param start the start date to search from.
     * @param end the end date to search to.
     * @return a calendar in the span whose time offset is different to start's, or null.
     */
    private static Calendar findOffsetChange(Calendar start, Calendar end)
    {
        // Midpoints are rounded to whole minutes, so the recursion stops once the span can no
        // longer produce a new minute.
        Calendar center = midpoint(start, end);
        if (center.equals(start) || center.equals(end))
            return null;

        /*
         * If the center has a different offset than the start, it is the result.
         */
        if (getOffset(start) != getOffset(center))
            return center;

        /*
         * Otherwise search the first half of the span.
         */
        Calendar result = findOffsetChange(start, center);
        if (result != null)
            return result;

        /*
         * Then search the second half of the span.
         */
        return findOffsetChange(center, end);
    }

    /**
     * Searches for the transition point between <code>start</code> and <code>end</code>,
     * using a binary search.  If <code>end</code> is itself a transition point, it is
     * returned.
     *
     * @param start the date to start the search from
     * @param end the date to end the search to
     * @return the transition point between <code>start</code> and <code>end</code>, or null.
     */
    private static Calendar searchTransition(Calendar start, Calendar end)
    {
        Calendar result = null;
        
        // An end that is itself a transition is returned directly. The loop below keeps the
        // transition in the half-open span (start, end].
        if (isTransitionPoint(end))
            return end;
        
        /*
         * The offset that the search interval's start has.
         */
        int startOffset = getOffset(start);
        
        /*
         * Halve the interval, keeping the transition inside it.
         */
        while (start.before(end))
        {
            Calendar center = midpoint(start, end);

            if (isTransitionPoint(center))
            {
                result = center;
                break;
            }

            int centerOffset = getOffset(center);
            if (centerOffset == startOffset)
                start = center;
            else
                end = center;
        }

        return result;
    }

    /**
     * Tests whether the Calendar <code>test</code> is a transition point.  A
     * transition point is defined by the property that one minute before it
     * and the point itself have different offsets.
     *
     * @param test Calendar to be tested
     * @return Returns true if the Calendar is a transition point, otherwise false.
     */
    private static boolean isTransitionPoint(Calendar test)
    {
        /*
         * Compare the offset with the one a minute earlier, then restore the Calendar.
         */
        int testOffset = getOffset(test);
        // This mutates the Calendar passed in and then restores it. The caller's object is briefly
        // one minute off.
        test.add(Calendar.MINUTE, -1);
        int moreAncientOffset = getOffset(test);
        test.add(Calendar.MINUTE, 1);
        
        return testOffset != moreAncientOffset;
    }

    /**
     * Returns the time zone offset of the Calendar <code>cal</code>.  The time
     * zone offset is the time zone offset plus the daylight saving offset.
     * 
     * @param cal Calendar whose offset is to be returned
     * @return The time zone offset of the Calendar <code>cal</code>
     */
    private static int getOffset(Calendar cal)
    {
        // ZONE_OFFSET plus DST_OFFSET is the total offset in milliseconds for the calendar's
        // current instant.
        return cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
    }
    
    /**
     * Finds the time mid-point between <code>start</code> and Calendar <code>end</code>.
     *
     * @param start The Calendar defining the start of the interval to search in
     * @param end The Calendar defining the end of the interval to search in
     * 
     * @return A Calender that represents the midpoint between <code>start</code> and <code>end</code>
     */
    private static Calendar midpoint(Calendar start, Calendar end)
    {
        long rem;

        long startMillis = start.getTime().getTime();
        long end2Millis  = end.getTime().getTime();
        
        /*
         * Set up a Date representing the midpoint between start and end, at one minute resolution
         */
        long center = (startMillis + end2Millis) / 2;
        // Rounds to the nearest minute. For positive times, 90000 ms rounds up to 120000. For
        // times before 1970, % yields a negative remainder, which takes the else branch.
        rem = center % 60000;
        if (rem >= 30000)
            center += 60000 - rem;
        else
            center -= rem;
                
        /*
         * Set up a Calendar copy of "start" whose Date is the midpoint between
         * start and end. 
         */
        Calendar centerCal = (Calendar)start.clone();
        centerCal.setTime(new Date(center));
        
        return centerCal;
    }

}
