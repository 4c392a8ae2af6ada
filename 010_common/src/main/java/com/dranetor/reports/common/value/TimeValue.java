/*
 * Immutable time of day held as nanoseconds since midnight, restricted by the constructor to 0
 * through one nanosecond before the next midnight. Factories convert from hour-minute-second
 * parts, Calendar fields, whole seconds (with -1 meaning no time) and the fraction of an OLE date,
 * and return the shared min and max instances at the two bounds. Accessors split the count back
 * into parts, and addNumberToTime wraps sums past either end of the day through NormalizeTimeInNs.
 */
package com.dranetor.reports.common.value;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimeValue extends FormulaValue implements Comparable
{

   /**
    * Whole-second form of a missing time: fromCRTime maps it to null and the static getCRTime maps
    * null back to it.
    */
   public static final int nullCRTime = -1;

   // Constants for conversions
   public static final int hoursPerDay = 24;
   public static final int minutesPerHour = 60;
   public static final int secondsPerMinute = 60;
   public static final int nanosecondsPerMillisecond = 1000000;
   /**
    * The long cast makes this and every constant built from it long; nanosecondsPerDay is
    * 86,400,000,000,000, far past the int range.
    */
   public static final long nanosecondsPerSecond = (long)nanosecondsPerMillisecond * 1000;
   public static final long nanosecondsPerMinute = nanosecondsPerSecond * secondsPerMinute;
   public static final long nanosecondsPerHour = nanosecondsPerMinute * minutesPerHour;
   public static final long nanosecondsPerDay = nanosecondsPerHour * hoursPerDay;


   public static final long minTimeInNs = 0L;
   public static final long maxTimeInNs = nanosecondsPerDay - 1;
   public static final TimeValue min = new TimeValue(minTimeInNs);
   public static final TimeValue max = new TimeValue(maxTimeInNs);

    /** Constructor */
   private TimeValue(long timeInNs)
   {
      if (timeInNs < minTimeInNs)
      {
         throw new IllegalArgumentException("timeInNs is less than minTimeInNs");
      }
      if (timeInNs > maxTimeInNs)
      {
         throw new IllegalArgumentException("timeInNs is greater than maxTimeInNs");
      }
      this.timeInNs = timeInNs;
   }

   private static long combineHmsn(int hours, int minutes, int seconds, long nanoseconds)
   {
      // Each int is multiplied by a long constant, so the sum is computed in long; 1 h 2 min 3 s
      // gives 3,723,000,000,000.
      return
            hours * nanosecondsPerHour +
            minutes * nanosecondsPerMinute +
            seconds * nanosecondsPerSecond +
            nanoseconds;
   }

   private static long combineHms(int hours, int minutes, double seconds)
   {
      // Fractional seconds are rounded to the nearest nanosecond, so 1.5 s becomes 1,500,000,000.
      return
            hours * nanosecondsPerHour +
            minutes * nanosecondsPerMinute +
            Math.round(seconds * nanosecondsPerSecond);
   }

   // Handle positive and negative rollover
   public static long NormalizeTimeInNs(long timeInNs)
   {
      // Maps any long into [0, nanosecondsPerDay): positives reduce modulo a day and -1 becomes
      // the last nanosecond of the day. Tracing -1,000,000,000: it turns into 999,999,999, is
      // unchanged by the modulo, and ends as nanosecondsPerDay - 1,000,000,000, one second before
      // midnight.
      boolean isNegative = (timeInNs < 0);
      // translate negative numbers so that [-1, -2, -3...] maps to [0, 1, 2, 3...]
      if (isNegative)
      {
         timeInNs = -timeInNs - 1;
      }

      timeInNs %= TimeValue.nanosecondsPerDay;

      // wrap negative times back from the end of the day
      if (isNegative)
      {
         timeInNs = TimeValue.nanosecondsPerDay - timeInNs - 1;
      }

      return timeInNs;
   }

   // Use default TimeZone (as opposed to GMT)
   public static TimeValue now()
   {
      return fromCalendar(new GregorianCalendar(Locale.US));
   }

   public static TimeValue fromTimeInNs(long timeInNs)
   {
      // The bounds reuse the shared constants; equals compares nanoseconds, so callers need not
      // rely on identity.
      if (timeInNs == minTimeInNs)
      {
         return TimeValue.min;
      }
      if (timeInNs == TimeValue.maxTimeInNs)
      {
         return TimeValue.max;
      }
      return new TimeValue(timeInNs);
   }

    /**
         * @param crTime A time in integer seconds
         */
   public static TimeValue fromCRTime(int crTime)
   {
      if (crTime == nullCRTime)
      {
         return null;
      }
      // Widening to long before multiplying avoids int overflow; any value from 86,400 upward, or
      // any negative other than -1, makes the constructor throw.
      return fromTimeInNs((long)crTime * nanosecondsPerSecond);
   }

   public static TimeValue fromOleDate(double oleDate)
   {
      // OleDate stores the time of day in the fraction of the double
      // Take the absolute value of the fractional part then:
      // multiply 24*3600*1000000000
      int whole = (int)oleDate;
      return TimeValue.fromTimeInNs(Math.round( (Math.abs(oleDate - whole)) * 24*3600*1e9));
   }

   // Converts a time to an ole date by making fraction of the double
   // equivalent to the time of the day where the day has 24 hours
   public double getOleDate()
   {
      // Inverse of fromOleDate for the fraction only, so 6:00 returns 0.25.
      return timeInNs / (double)nanosecondsPerDay;
   }

   public static TimeValue fromHMSN(int hours, int minutes, int seconds, long nanoseconds)
   {
      if (hours < 0 || hours >= hoursPerDay)
      {
         throw new IllegalArgumentException("hours must be between 0 and " + (hoursPerDay - 1));
      }
      if (minutes < 0 || minutes >= minutesPerHour)
      {
         throw new IllegalArgumentException("minutes must be between 0 and " + (minutesPerHour - 1));
      }
      if (seconds < 0 || seconds >= secondsPerMinute)
      {
         throw new IllegalArgumentException("seconds must be between 0 and " + (secondsPerMinute - 1));
      }
      if (nanoseconds < 0 || nanoseconds >= nanosecondsPerSecond)
      {
         throw new IllegalArgumentException("nanseconds must be between 0 and " + (nanosecondsPerSecond - 1));
      }
      return TimeValue.fromTimeInNs(combineHmsn(hours, minutes, seconds, nanoseconds));
   }

   public static TimeValue fromHMS(int hours, int minutes, double seconds)
   {
      if (hours < 0 || hours >= hoursPerDay)
      {
         throw new IllegalArgumentException("hours must be between 0 and " + (hoursPerDay - 1));
      }
      if (minutes < 0 || minutes >= minutesPerHour)
      {
         throw new IllegalArgumentException("minutes must be between 0 and " + (minutesPerHour - 1));
      }
      if (seconds < 0.0 || seconds >= secondsPerMinute)
      {
         throw new IllegalArgumentException("seconds must be between 0 and " + (secondsPerMinute - 1));
      }
      return TimeValue.fromTimeInNs(combineHms(hours, minutes, seconds));
   }

   public static TimeValue fromCalendar(Calendar calendar)
   {
      return fromHMSN(
         calendar.get(Calendar.HOUR_OF_DAY),
         calendar.get(Calendar.MINUTE),
         calendar.get(Calendar.SECOND),
         1000000 * calendar.get(Calendar.MILLISECOND));
   }

   public long getTimeInNs()
   {
      return timeInNs;
   }

   public static int getCRTime(TimeValue timeValue)
   {
      return (timeValue == null ? nullCRTime : timeValue.getCRTime());
   }

   public int getCRTime()
   {
      // Truncates to whole seconds, so sub-second precision is lost on the round trip through
      // fromCRTime.
      return ((int)(timeInNs / nanosecondsPerSecond));
   }

   public int getHours()
   {
      return (int)(timeInNs / nanosecondsPerHour);
   }

   public int getMinutes()
   {
      return (int)((timeInNs / nanosecondsPerMinute) % minutesPerHour);
   }

   public int getWholeSeconds()
   {
      return (int)((timeInNs / nanosecondsPerSecond) % secondsPerMinute);
   }

   public double getSeconds()
   {
      // Unlike getWholeSeconds this keeps the fraction: 3.5 s past the minute gives 3.5.
      return (double)((double)(timeInNs / (double)nanosecondsPerSecond) % secondsPerMinute);
   }

   public long getNanoseconds()
   {

      return (timeInNs % nanosecondsPerSecond);
   }

   public ValueType getValueType()
   {
      return ValueType.time;
   }

   public FormulaValue coerceToTime()
   {
      return this;
   }

   public FormulaValue coerceToDateTime()
   {
      return DateTimeValue.fromDateAndTimeValues(null, this);
   }

   public boolean equals(Object other)
   {
      return other != null && other.getClass() == this.getClass() &&
             ((TimeValue)other).timeInNs == this.timeInNs;
   }


   public int compareTo(Object other, Comparator comparator)
   {
      return compareTo(other);
   }

   public int hashCode()
   {
      // Folds the high 32 bits into the low ones, as Long.hashCode does.
      return (int)(this.timeInNs ^ (this.timeInNs >>> 32));
   }

   public int compareTo(Object other)
   {
      TimeValue otherTimeValue = (TimeValue)other;
            
      if (timeInNs < otherTimeValue.timeInNs)
      {
         return -1;
      }
      if (timeInNs > otherTimeValue.timeInNs)
      {
         return 1;
      }
      return 0;
   }

   // Accept fractional second. This allows a number type in CR to modify a time type
   public TimeValue addNumberToTime(double numSeconds)
   {
      // Rounds the seconds to nanoseconds and wraps, so adding -1 to midnight gives 23:59:59.
      return new TimeValue(NormalizeTimeInNs(timeInNs + Math.round(numSeconds * nanosecondsPerSecond)));
   }

   public String toString()
   {
      // Grouping is off so the nine-digit nanoseconds print without separators; 13:05:07 plus 250
      // ms gives t(13:05:07.250000000).
      NumberFormat af = NumberFormat.getInstance();
      af.setGroupingUsed(false);
      af.setMinimumIntegerDigits(2);

      String time = af.format(getHours()) + ":" +
             af.format(getMinutes()) + ":" +
             af.format(getWholeSeconds());
      af.setMinimumIntegerDigits(9);
      time = time + "." + af.format(getNanoseconds());
      return ("t(" + time + ")");
   }

   private final long timeInNs;   // hours, minutes, seconds, fractional seconds (nanoseconds accuracy)
}
