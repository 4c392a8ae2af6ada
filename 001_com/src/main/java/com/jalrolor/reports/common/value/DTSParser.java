package com.jalrolor.reports.common.value;

import com.jalrolor.reports.common.DateTimeUtil;
import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.ibm.icu.text.DateFormatSymbols;

import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Parses date, time and date-time text using the locale's month names, AM/PM markers and a
 * LocaleDtsParseStrategy for separators and field order. Parse state is kept in instance fields,
 * so one instance must not parse on two threads at once.
 */
public class DTSParser
{

  /**
   * US parsers are cached one per thread; any other locale gets a new instance on every call, so
   * parse state is never shared between threads. A null locale throws NullPointerException.
   */
  public static DTSParser getInstance(final Locale locale)
  {
    if (locale.equals(Locale.US))
      return (DTSParser)usInstance.get();
    else
      return new DTSParser(locale);
  }


  private DTSParser(Locale locale)
  {
    strategy = new LocaleDtsParseStrategy(locale);
    this.locale = locale;
    DateFormatSymbols dateFormatSymbols = new DateFormatSymbols(this.locale);

    shortMonths = dateFormatSymbols.getShortMonths();
    longMonths = dateFormatSymbols.getMonths();
    // Index i in both arrays must name the same month, because parseMonth returns i + 1 from
    // either one.
    CrystalAssert.assertTrue(shortMonths.length == longMonths.length,"ShortMonth and LongMonth arrays have different lengths!!");
    
    String ampmStrings[] = dateFormatSymbols.getAmPmStrings();
    // Markers are lowercased with the parser's locale so they compare equal to tokens lowercased
    // the same way.
    amMarker = ampmStrings[0].toLowerCase(this.locale);
    pmMarker = ampmStrings[1].toLowerCase(this.locale);
  }


  /**
   * Returns null when no reading fits. If the requested kind fails, the other kinds are tried in
   * the order below. A date request that only parses as a time returns the time with no date, and
   * a time or date-time request that only parses as a date gets TimeValue.min.
   */
  public DateTimeValue parseDateTime(String text, boolean useDateParts,
                                     boolean useTimeParts)
  {
    if (!useDateParts && !useTimeParts)
    {
      throw new IllegalArgumentException(
          "datetime string must be treated as either a date or time, or both");
    }

    boolean wantDateValue = useDateParts && !useTimeParts;
    boolean wantTimeValue = !useDateParts && useTimeParts;
    boolean wantDateTimeValue = useDateParts && useTimeParts;
    boolean gotDateValue = false;
    boolean gotTimeValue = false;
    boolean gotDateTimeValue = false;

    // First try to parse as if the string's format corresponds to the desired type.
    if (tryParseFields(text, useDateParts, useTimeParts))
    {
      if (wantDateValue)
        gotDateValue = true;
      else if (wantTimeValue)
        gotTimeValue = true;
      else if (wantDateTimeValue) gotDateTimeValue = true;
    }

    // If we didn't get the parts we want, try the other kinds of parsing and
    // see whether any of them succeeds.
    else
    {
      // Try to get anything off of the string that corresponds to what we want.
      if (wantDateValue)
      {
        if (tryParseFields(text, false, true))
          gotTimeValue = true;
        else if (tryParseFields(text, true, true)) gotDateTimeValue = true;
      }

      else if (wantTimeValue)
      {
        if (tryParseFields(text, true, false))
          gotDateValue = true;
        else if (tryParseFields(text, true, true)) gotDateTimeValue = true;
      }

      else if (wantDateTimeValue)
      {
        if (tryParseFields(text, true, false))
          gotDateValue = true;
        else if (tryParseFields(text, false, true)) gotTimeValue = true;
      }
      if (!(gotDateValue || gotTimeValue || gotDateTimeValue))
        return null;
    }

    // A time-only parse leaves the date fields at -1, so no date is built from them.
    boolean ignoreTimeToGetDate = gotTimeValue && (wantDateValue || wantDateTimeValue);
    DateValue returnedDate = null;
    TimeValue returnedTime = null;

    // Now, having got something, let's decide what we want to return!
    if ((gotDateValue || gotDateTimeValue) && !ignoreTimeToGetDate)
    {
      // The fields hold the result of the last successful tryParseFields call, because each call
      // clears them first.
      returnedDate = DateValue.fromYMD(getYear(), getMonth(), getDay());
    }
    // Get time if we have it, and return it.
    if (gotTimeValue || gotDateTimeValue)
      returnedTime = TimeValue.fromHMS(getHour(), getMinute(), getSecond());

    // If only a date was found but a time was wanted, use the minimum time.
    if (gotDateValue && (wantDateTimeValue || wantTimeValue))
      returnedTime = TimeValue.min;

    return DateTimeValue.fromDateAndTimeValues(returnedDate, returnedTime);
  }

  /**
   * Given a text string, try if possible to make at least one date or time that
   * is of use for us. Returns true if everything goes OK, or false if there 
   * was some kind of error.
   * 
   * @param text The string to be parsed.
   * @param useDateParts Divide text in date parts.
   * @param useTimeParts Divide text in time parts.
   * @return true if parsing went OK, false if there were errors.
   */
  private boolean tryParseFields(String text, boolean useDateParts,
                                 boolean useTimeParts)
  {
    // All six fields start at -1, meaning unset; every has* test depends on this.
    clearFields();

    // ok, tokenize - separators must be returned.
    StringTokenizer st = new StringTokenizer(text, strategy.getSeparators(), true);

      // Let's use an ArrayList to work things out.
      ArrayList coll = new ArrayList(st.countTokens());

      // Make the array to examine.
      while (st.hasMoreTokens())
      {
        coll.add(st.nextToken());
      }
      // Now the array must be segmented.
      
      ArrayList dateTokens = null;
      ArrayList timeTokens = null;
      if (useDateParts && useTimeParts)
      {
        // splitTokens moves the time tokens out of coll, so coll is left with only the date
        // tokens.
        timeTokens = splitTokens(coll);
        if (timeTokens == null)
          return false;
        dateTokens = coll;
      }
      else if (useDateParts)
      {
        dateTokens = coll;
      }
      else if (useTimeParts)
      {
        timeTokens = coll;
      }

      if (useTimeParts)
      {
        // Inside here the array WILL currently contain ONLY the time tokens.
        int j = 0;
        boolean AMPMAlreadyUsed = false;
        int tempHour;
        for (int i = 0; i < timeTokens.size(); i++)
        {
          String token = (String)timeTokens.get(i);
          // Separators are discarded.
          if (strategy.isOtherSeparator(token) || strategy.isTimeSeparator(token))
          {
            // Removing the current token and stepping i back makes the loop read the token that
            // shifted into this index.
            timeTokens.remove(i--);
            continue;
          }

          // Handle single numbers between separators
          if (!hasTimeFields() && StringUtil.isNumeric(token, ' ', ' '))
          {
            // A number after an AM/PM marker fails the parse.
            if (AMPMAlreadyUsed) return false;
            try
            {
              j = Integer.parseInt(token);
            }
            catch (NumberFormatException nfe)
            {
              return false;
            }
            // Bare numbers fill hour, then minute, then second.
            if (!hasHour())
            {
              if (!isValidHour(j))
              {
                return false;
              }
              setHour(j);
            }
            else if (!hasMinute())
            {
              if (!isValidMinute(j))
              {
                return false;
              }
              setMinute(j);
            }
            else if (!hasSecond())
            {
              if (!isValidSecond(j))
              {
                return false;
              }
              setSecond(j);
            }
            else
            {
              return false;
            }
            timeTokens.remove(i--);
            continue;
          }
          // Handle the AM PM designators
          String lcToken = token.toLowerCase(locale);

          // Any prefix of a marker matches, so "p" and "pm" both count as pm.
          if (amMarker.startsWith(lcToken) || pmMarker.startsWith(lcToken))
          {
            AMPMAlreadyUsed = true;
            // 12 AM becomes hour 0 and hours 0-11 PM gain 12, so "3 pm" gives 15. Hours 12-23 with
            // PM are left as they are. With no hour yet the value is -1, so neither branch changes
            // it.
            tempHour = getHour();
            if ((tempHour == 12) && amMarker.startsWith(lcToken))
            {
              setHour(0);
            }
            if ((tempHour >= 0 && tempHour < 12) && pmMarker.startsWith(lcToken))
            {
              setHour(tempHour + 12);
            }
            timeTokens.remove(i--);
            continue;
          }

          // Otherwise, we maybe have something like "3pm".
          int indexAMPMstuff;
          // The text from the first marker character to the end must be a prefix of a marker.
          // "3pm" is replaced by "3" and "pm", and stepping i back makes the loop read "3" next.
          indexAMPMstuff = lcToken.indexOf(amMarker.charAt(0));
          if (indexAMPMstuff == -1) indexAMPMstuff = lcToken.indexOf(pmMarker.charAt(0));
          if (indexAMPMstuff == -1)
          {
            return false;
          }
          String expand = lcToken.substring(indexAMPMstuff);
          if (!amMarker.startsWith(expand) && !pmMarker.startsWith(expand))
          {
            return false;
          }
          //Expand "3pm" into "3", "pm"
          if (indexAMPMstuff > 0)
          {
            timeTokens.remove(i);
            timeTokens.add(i, lcToken.substring(0, indexAMPMstuff));
            timeTokens.add(i + 1, expand);
            i--;
            continue;
          }
          AMPMAlreadyUsed = true;
          tempHour = getHour();
          if ((tempHour == 12) && amMarker.startsWith(lcToken))
          {
            setHour(0);
          }
          if ((tempHour >= 0 && tempHour < 12) && pmMarker.startsWith(lcToken))
          {
            setHour(tempHour + 12);
          }
          timeTokens.remove(i--);
        }

        // Missing minutes and seconds default to 0, so "3 pm" gives 15:00:00.
        if (hasHour() && !hasMinute() && !hasSecond())
        {
          setMinute(0);
          setSecond(0);
        }
        if (hasHour() && hasMinute() && !hasSecond())
        {
          setSecond(0);
        }
      }
      
      if (useDateParts)
      {
        // Work only on the "dateTokens" array here.
        for (int i = 0; i < dateTokens.size(); i++)
        {
          String token = (String)dateTokens.get(i);
          // Separators are discarded.
          if (strategy.isOtherSeparator(token) || strategy.isDateSeparator(token))
          {
            dateTokens.remove(i--);
            continue;
          }
          // Any further token is an error once the date is complete.

          if (hasDateFields())
          {
            return false;
          }
          // At this point, if it's not a number, it must be a month.
          if (!StringUtil.isNumeric(token, ' ', ' '))
          {
            // it's textual - what kind of thing do we have here???
            if (Character.isLetter(token.charAt(0)))
            {
              // it's a month!
              int monthNumber = parseMonth(token);
              // parseMonth returns 0 when nothing matches. A second month name fails the parse.
              if (monthNumber > 0)
              {
                if (hasMonth())
                {
                  return false;
                }
                setMonth(monthNumber);
                dateTokens.remove(i--);
              }
              else 
              {
                // maybe it's AM or PM.
                // This is written because of how the tokenizer works.
                // With a string like "3 PM", the tokenizer returns
                // THREE tokens - "3", " ", and "PM".
                // This is problematic especially for string = "3 PM" = ONE value
                // in a datetime table!
                String token0 =  token.toLowerCase(locale);
                if (amMarker.startsWith(token0) || pmMarker.startsWith(token0)) 
                {
                	// just discard them, since they are handled
                	// with the time tokens.
                	dateTokens.remove(i--);
                }
               	else 
                {
                  return false;
                }
              }
            }
            else
            {
              // neither a number nor a word
              return false;
            }
          }
          else
          {
            // A year, or a day that can't be a month once the year is known, is
            // taken here; other numbers are left for the loop below.
            int k = 0;
            try
            {
              k = Integer.parseInt(token);
            }
            catch (NumberFormatException nfe)
            {
              return false;
            }
            // The number must fit at least one range: day 1-31, month 1-12 or year 0-9999.
            if (!isValidDay(k) && !isValidMonth(k) && !isValidYear(k))
            {
              return false;
            }
            // A number that cannot be a day (0 or 32-9999) can only be a year. For example 2024
            // stays 2024 and 0 becomes 2000. A second such number fails the parse.
            if (!isValidDay(k))
            {
              if (!isValidYear(k) || hasYear())
              {
                return false;
              }
              setYear(expandYear(k));
              dateTokens.remove(i--);
            }
            else if (hasYear() && isDayOnly(k))
            {
              setDay(k);
              dateTokens.remove(i--);
            }
          }
        }

        // dateTokens is the same list as coll, so coll.remove(0) takes from the front of
        // dateTokens and the loop ends when all tokens are used. Only numbers from 1 to 31 are
        // still here.
        while (dateTokens.size() > 0)
        {
          // Here, we must have a number without any text field, and
          // we must have a clear idea of where we stand with all
          // our parts.
          String token = (String)coll.remove(0);
          boolean isToken = StringUtil.isNumeric(token, ' ', ' ');
          // At ths point, we MUST have:
          // a number somewhere in the dateTokens ArrayList.
          if (hasDateFields())
          {
            return false;
          }
          if (!isToken)
          {
            return false;
          }
          int n = 0;
          try
          {
            n = Integer.parseInt(token);
          }
          catch (NumberFormatException nfe)
          {
            return false;
          }

          if (hasYear() || hasMonth() || hasDay())
          {
            if (hasYear() && !hasDay() && !hasMonth())
            {
              // If I have a year, set next to month or day
              if (strategy.isDayFirst()) 
                setDay(n);
              else 
                setMonth(n);
            }
            else if (hasMonth() && !hasDay() && !hasYear())
            {
              // if I have a month, next is a day or a year
              if (strategy.isNotSouthAfrica()) 
                setDay(n);
              else 
                setYear(n);
            }
            else if (hasDay() && !hasMonth() && !hasYear())
            {
              if (strategy.isDefaultOrder()) 
                setMonth(n);
              else 
                setYear(n);
            }
            else if (hasYear() && hasMonth() && !hasDay())
            {
              setDay(n);
            }
            else if (hasMonth() && hasDay() && !hasYear())
            {
              setYear(n);
            }
            else if (hasDay() && hasYear() && !hasMonth())
            {
              setMonth(n);
            }
          }
          else
          {
            if (strategy.isNotSouthAfrica())
            {
              if (strategy.isDayFirst())
                setDay(n);
              else
              {
                setMonth(n);
                // In month-first order, if this was the last number and it is 13-31, it becomes
                // the day instead.
                if (dateTokens.size() < 2)
                {
                  if (isDayOnly(getMonth())) swapFields(DAY_INDEX, MONTH_INDEX);
                }
              }
            }
            else 
              setYear(n);
          }
          // Move values that can't belong to their field to the right one.
          if (strategy.isDayFirst())
          {
            if (isDayOnly(getMonth())) swapFields(DAY_INDEX, MONTH_INDEX);
            if (isYearWithoutMonth(getMonth())) swapFields(YEAR_INDEX, MONTH_INDEX);
          }
          else
          {
            if (isYearWithoutMonth(getMonth())) swapFields(YEAR_INDEX, MONTH_INDEX);
            if (isDayOnly(getMonth())) swapFields(DAY_INDEX, MONTH_INDEX);
          }
          if (isYearWithoutDay(getDay())) swapFields(YEAR_INDEX, DAY_INDEX);
        }
        // expandYear leaves -1 and values of 100 or more unchanged. For example 24 becomes 2024
        // and 85 becomes 1985.
        setYear(expandYear(getYear()));
        // A month and year with no day mean the 1st, so "Mar 2024" gives 2024-03-01.
        if (hasYear() && hasMonth() && !hasDay()) setDay(1);
        if (hasDay() && hasMonth() && !hasYear())
        {
          // The year is still -1 here. A day too large for the month is read as a year with day 1,
          // so "Apr 31" gives 2031-04-01. Otherwise the current year is used.
          if (getDay() > DateTimeUtil.daysInMonth(getYear(), getMonth()))
          {
            setYear(expandYear(getDay()));
            setDay(1);
          }
          else
            setYear(DateValue.now().getYear());
        }
        // A year plus one number becomes that month with day 1. A number from 13 to 31 cannot be a
        // month, so the parse fails.
        if (hasYear() && hasDay() && !hasMonth())
        {
          if (isDayOnly(getDay()))
          {
            return false;
          }
          setMonth(getDay());
          setDay(1);
        }
      }
      // Validate the complete date.
      if (useDateParts && hasDateFields())
      {
        // The day is checked against the real month length, so 2023-02-29 fails.
        if ((!isValidYear(getYear()) 
            || !isValidMonth(getMonth()) 
            || !isValidDay(getDay())) 
            || getDay() > DateTimeUtil.daysInMonth(getYear(), getMonth())) 
          return false;
      }
      // The parse succeeds only if every requested group is complete.
      if ((useDateParts && useTimeParts && (!hasDateFields() || !hasTimeFields()))
          || (useDateParts && !useTimeParts && !hasDateFields())
          || (useTimeParts && !useDateParts && !hasTimeFields())) 
        return false;
    return true;
  }

  /**
   * Moves the time tokens out of the given list and returns them; the date
   * tokens stay in the given list.
   */
  private ArrayList splitTokens(ArrayList tokens)
  {

    ArrayList timeTokens = new ArrayList();
    String token;
    boolean noMoreDateTokens = false;
    for (int i = 0; i < tokens.size(); i++)
    {
      token = ((String)tokens.get(i)).toLowerCase(locale);

      String nextToken = null;
      if (i + 1 < tokens.size())
      {
        nextToken = (String)tokens.get(i + 1);
      }

      // The token after a time separator belongs to the time.
      if (noMoreDateTokens)
      {
        timeTokens.add(tokens.remove(i--));
        noMoreDateTokens = false;
        continue;
      }
      // A time separator other than a space starts the time. The token before it moves to the time
      // tokens if there are none yet, and the noMoreDateTokens flag moves the token after it. If
      // ':' is a time separator, "10:30" moves "10" and "30". The separator itself is dropped.
      if (strategy.isTimeSeparator(token))
      {
        // This where we move off the date tokens and into the time tokens
        if (!token.equals(" "))
        {
          if (i > 0 && timeTokens.size() == 0)
          {
            timeTokens.add(tokens.remove(--i));
          }
          noMoreDateTokens = true;
        }
        tokens.remove(i--);
        continue;
      }

      int indexAMPMstuff;

      // A token that is not a month and contains a marker's first character goes to the time
      // tokens, split into number and marker. A token that starts with that character gives its
      // leading non-digit run as the marker, along with the preceding token if no time tokens
      // exist yet. Its digit-led rest stays among the date tokens. Tokens without such a character
      // stay as date tokens.
      if (parseMonth(token) <= 0)
      {
        indexAMPMstuff = token.indexOf(amMarker.charAt(0));

        if (indexAMPMstuff == -1) indexAMPMstuff = token.indexOf(pmMarker.charAt(0));

        if (indexAMPMstuff >= 0)
        {
          if (indexAMPMstuff > 0)
          {
            timeTokens.add(token.substring(0, indexAMPMstuff));
            timeTokens.add(token.substring(indexAMPMstuff));
            tokens.remove(i--);
          }
          else
          {
            int n2 = 0;
            StringBuilder sub = new StringBuilder();
            do
            {
              sub.append(token.charAt(n2++));
            }
            while (n2 < token.length() && !Character.isDigit(token.charAt(n2)));
            if (i > 0 && timeTokens.size() == 0)
            {

              timeTokens.add(tokens.remove(i - 1));
              i--;
            }

            tokens.remove(i);
            timeTokens.add(sub.toString());
            if (sub.length() < token.length())
              tokens.add(i, token.substring(sub.length()));
          }
        }
        continue;
      }

      // After a month name, drop a following token that is both a date and a
      // time separator.
      if (nextToken != null)
      {
        if (strategy.isDateSeparator(nextToken) && strategy.isTimeSeparator(nextToken))
          tokens.remove(nextToken);
      }

    }
    return timeTokens;
  }

  /**
   * Returns a 1-based month, or 0 when there is no match. Case is ignored. A token matches if it
   * equals the short name, or if it is longer than the short name and starts the long name. In the
   * US locale "Sept" matches September.
   */
  public int parseMonth(String monthS)
  {
    String upc2 = monthS.substring(0, 0);
    for (int i = 0; i < longMonths.length; i++)
    {
      boolean matchedShortMonth, matchedLongMonth;

      if (StringUtil.equalsIgnoreCase(upc2, longMonths[i].substring(0, 0), locale))
      {
        matchedShortMonth = StringUtil.equalsIgnoreCase(monthS, shortMonths[i], locale);

        if (matchedShortMonth) return i + 1;
        // attention here... just checking if it starts with...
        matchedLongMonth = monthS.length() > shortMonths[i].length()
            && longMonths[i].toLowerCase(locale).startsWith(monthS.toLowerCase(locale));

        if (matchedLongMonth) return i + 1;
      }

    }
    return 0;
  }

  private boolean isValidYear(int y)
  {
    return y >= 0 && y <= 9999;
  }

  private boolean isValidMonth(int m)
  {
    return (m >= 1 && m <= 12);
  }

  private boolean isValidDay(int d)
  {
    return (d >= 1 && d <= 31);
  }

  private boolean isValidHour(int h)
  {
    return h >= 0 && h <= 23;
  }

  private boolean isValidMinute(int m)
  {
    return m >= 0 && m <= 59;
  }

  private boolean isValidSecond(int s)
  {
    return s >= 0 && s <= 59;
  }

  private int expandYear(int y)
  {
    // Two-digit years: 0-29 become 20xx, 30-99 become 19xx.
    if (y >= 0 && y < 30) y += 2000;
    else if (y >= 30 && y < 100) y += 1900;
    return y;
  }

  /**
   * True only for 13-31.
   */
  private boolean isDayOnly(int d)
  {
    return isValidDay(d) && !isValidMonth(d);
  }

  /**
   * True for 0 and 32-9999.
   */
  private boolean isYearWithoutDay(int y)
  {
    return isValidYear(y) && !isValidDay(y);
  }

  private boolean isYearWithoutMonth(int y)
  {
    // True for 0 and 13-9999.
    return isValidYear(y) && !isValidMonth(y);
  }

  private final void setYear(int y)
  {
    fields[YEAR_INDEX] = y;
  }

  private final void setMonth(int m)
  {
    fields[MONTH_INDEX] = m;
  }

  private final void setDay(int d)
  {
    fields[DAY_INDEX] = d;
  }

  private final void setHour(int h)
  {
    fields[HOUR_INDEX] = h;
  }

  private final void setMinute(int m)
  {
    fields[MINUTE_INDEX] = m;
  }

  private final void setSecond(int s)
  {
    fields[SECOND_INDEX] = s;
  }

  private final int getYear()
  {
    return fields[YEAR_INDEX];
  }

  private final int getMonth()
  {
    return fields[MONTH_INDEX];
  }

  private final int getDay()
  {
    return fields[DAY_INDEX];
  }

  private final int getHour()
  {
    return fields[HOUR_INDEX];
  }

  private final int getMinute()
  {
    return fields[MINUTE_INDEX];
  }

  private final int getSecond()
  {
    return fields[SECOND_INDEX];
  }

  private final boolean hasYear()
  {
    return fields[YEAR_INDEX] >= 0;
  }

  private final boolean hasMonth()
  {
    return fields[MONTH_INDEX] >= 0;
  }

  private final boolean hasDay()
  {
    return fields[DAY_INDEX] >= 0;
  }

  private final boolean hasHour()
  {
    return fields[HOUR_INDEX] >= 0;
  }

  private final boolean hasMinute()
  {
    return fields[MINUTE_INDEX] >= 0;
  }

  private final boolean hasSecond()
  {
    return fields[SECOND_INDEX] >= 0;
  }

  private final boolean hasDateFields()
  {
    return hasYear() && hasMonth() && hasDay();
  }

  private final boolean hasTimeFields()
  {
    return hasHour() && hasMinute() && hasSecond();
  }

  private void clearFields()
  {
    for (int i = 0; i < fields.length; i++)
      fields[i] = -1;
  }

  private final void swapFields(int from, int to)
  {
    int t = fields[to];
    fields[to] = fields[from];
    fields[from] = t;
  }

  /**
   * Year, month, day, hour, minute and second, in that order; -1 means unset.
   */
  private int[] fields = new int[6];

  private final int YEAR_INDEX = 0;
  private final int MONTH_INDEX = 1;
  private final int DAY_INDEX = 2;
  private final int HOUR_INDEX = 3;
  private final int MINUTE_INDEX = 4;
  private final int SECOND_INDEX = 5;

  private final DTSParseStrategy strategy;

  private final String[] shortMonths;
  private final String[] longMonths;
  private final String amMarker;
  private final String pmMarker;
  private final Locale locale;

  private static final ThreadLocal usInstance =
    new ThreadLocal()
  {
    @Override
    protected Object initialValue()
    {
      return new DTSParser(Locale.US);
    }
  };

}
