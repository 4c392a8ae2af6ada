package com.jalrolor.reports.valuecodec;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.TimeValue;
import com.jalrolor.reports.common.DateTimeUtil;
import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.ibm.icu.text.DateFormatSymbols;

import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * This class parses strings that can contain {@link DateValue#class} or {@link TimeValue#class} date/time values.
 * <p>
 * Instances are not thread-safe; the US parser is cached per thread.
 */
public class DateTimeParser
{
  /**
   * US-locale requests share one parser per thread, because an instance keeps its parse state in
   * parts. Any other locale builds a new parser on every call.
   */
  public static DateTimeParser getInstance(Locale locale)
  {
    // use the cache of US parsers if possible
    if (locale.equals(Locale.US))
    {
      return (DateTimeParser) usCache.get();
    }
    else
    {
      // create new parser, if not cached
      return new DateTimeParser(locale);
    }
  }

  /**
   * Ctor.
   *
   * @param locale The {@link Locale} specifying date/time format criteria for the parser.
   */
  private DateTimeParser(Locale locale)
  {
    rules = new LocaleSeparatorRules(locale);
    this.locale_ = locale;
    DateFormatSymbols dfs = new DateFormatSymbols(locale_);
    shortMonths = dfs.getShortMonths();
    longMonths = dfs.getMonths();
    CrystalAssert.check(shortMonths.length == longMonths.length, "ShortMonth and LongMonth arrays have different lengths!!");

    String[] ampms = dfs.getAmPmStrings();
    // Markers are lowercased once so they can be compared with lowercased pieces. getAmPmStrings
    // holds AM at index 0 and PM at index 1.
    amMarker = ampms[0].toLowerCase(locale_);
    pmMarker = ampms[1].toLowerCase(locale_);
  }

  /**
   * Return a <tt>DateTimeValue</tt> from the string such that either or both of the date and time is preset.
   *
   * @param dtstr    The string to parse.
   * @return the <tt>DateTimeValue</tt> from the string, or <tt>null</tt>, if the string is of an invalid format.
   */
  public DateTimeValue parseDateTime(String dtstr, boolean datePart, boolean timePart)
  {
    boolean treatAsDate = false;
    boolean treatAsTime = false;
    boolean treatAsDateTime = false;

    // Ensure datePart and time part are not both false
    if (!(!(!datePart && !timePart)))
      throw new IllegalArgumentException("datetime string must be treated as either a date or time, or both");

    // The first successful tryParseParts call is always the last one made, so parts still hold its
    // values when they are read below.
    if (tryParseParts(dtstr, datePart, timePart))
    {
      if (datePart && !timePart)
      {
        treatAsDate = true;
      }
      else if (!datePart && timePart)
      {
        treatAsTime = true;
      }
      else if (datePart && timePart)
      {
        treatAsDateTime = true;
      }
    }
    else
    {
      if (datePart && !timePart)
      {
        // Try time only to deal with string like "1:00"
        if (tryParseParts(dtstr, false, true))
          treatAsTime = true;
        else if (tryParseParts(dtstr, true, true))
          treatAsDateTime = true;
      }
      else if (!datePart && timePart)
      {
        // Try date only to deal with string like a "1/2".
        if (tryParseParts(dtstr, true, false))
          treatAsDate = true;
        else if (tryParseParts(dtstr, true, true))
          treatAsDateTime = true;
      }
      else if (datePart && timePart)
      {
        // Try date only, then time only
        if (tryParseParts(dtstr, true, false))
          treatAsDate = true;
        else if (tryParseParts(dtstr, false, true))
          treatAsTime = true;
      }

      // Nothing matched.
      if (!treatAsDate && !treatAsTime && !treatAsDateTime)
        return null;
    }

    boolean addTimeIfDate = treatAsTime && (datePart && !timePart || datePart && timePart);
    DateValue dateVal = null;
    TimeValue timeVal = null;

    if ((treatAsDate || treatAsDateTime) && !addTimeIfDate)
    {
      // addTimeIfDate is only true with treatAsTime, and that never occurs together with
      // treatAsDate or treatAsDateTime, so it does not block this branch.
      dateVal = DateValue.fromYMD(getYear(), getMonth(), getDay());
    }

    if (treatAsTime || treatAsDateTime)
    {
      timeVal = TimeValue.fromHMS(getHour(), getMinute(), getSecond());
    }

    // A string that parses only as a date, when a time was also expected, gets midnight as its
    // time.
    if (treatAsDate && (timePart && !datePart || timePart && datePart))
    {
      // If just the date is valid, set time to 00:00 which is TimeValue.min.
      timeVal = TimeValue.min;
    }

    return DateTimeValue.fromDateAndTimeValues(dateVal, timeVal);
  }

  /**
   * Clear parts for reuse.
   */
  private void clearParts()
  {
    for (int i = 0;i < parts.length;i++)
    {
      parts[i] = NIL;
    }
  }

  /**
   * Tries to parse <tt>dtstr</tt> as a {@link DateValue#class}, {@link TimeValue#class}, or {@link DateTimeValue#class} based
   * on the specified caller hints. The specified <code>dtstr</code> can not be null.
   * <p>
   * Some examples of dates that this method accepts: <code>1/1/1<br>
   </code> <code>1/2/3<br>
   </code> <code>1.2.3<br>
   </code> <code>1 Jan 2001<br>
   </code> <code>jan 1 2001<br>
   </code> <code>jan 2001<br>
   </code> <code>1 Jan<br>
   </code> <code>1 2001<br>
   </code> <code>91/1<br>
   </code>
   * <p>
   * Some examples of times that this method will accept: <code>7:15:14 am<br>
   </code> <code>7 pm<br>
   </code> <code>0400 <br>
   </code> <code>4:33 <br>
   </code> <code>4:55:00 <br>
   * </code>
   *
   * @param dtstr           The string to parse.
   * @return <code>true</code>, iff successful.
   */
  private boolean tryParseParts(String dtstr, boolean callerThinksDate, boolean callerThinksTime)
  {
    // parts is reused across attempts. Without clearing it, values from an earlier failed attempt
    // would count as present.
    clearParts();

    StringTokenizer tok;

    ArrayList dPieces = null; // really to keep the compiler happy,
    ArrayList tPieces = null; // but that makes these ifs look cluttered...

    // grab all "parts" of the input:  dashes, slashes, times, etc.
    // BUT also preserve the delimiters
    tok = new StringTokenizer(dtstr, rules.getDelimiters(), true);

    // Collect all the "parts".
    ArrayList pieces = new ArrayList(tok.countTokens());
    while (tok.hasMoreTokens())
      pieces.add(tok.nextToken());

    // We've been given a date time string.
    if (callerThinksDate && callerThinksTime)
    {
      tPieces = splitTokens(pieces);
      if (tPieces == null)
        return false;

      // dPieces is the same list object as pieces, so removals from either show in both. The
      // leftover loop below relies on this.
      dPieces = pieces;
    }
    else if (callerThinksDate)
    {
      dPieces = pieces;
    }
    else if (callerThinksTime)
    {
      tPieces = pieces;
    }

    if (callerThinksTime)
    {
      boolean seenMarker = false;
      // Every consumed piece is removed with remove(i--), so the piece that shifts into slot i is
      // not skipped.
      for (int i = 0;i < tPieces.size();++i)
      {
        String piece = (String) tPieces.get(i);

        // skip date time separator
        if (rules.isDateTimeSeparator(piece) || rules.isTimeSeparator(piece))
        {
          tPieces.remove(i--);
          continue;
        }
        else
        {
          // Once hour, minute and second are all set, a further number falls to the marker branch.
          // There it has no marker character, so the parse fails.
          if (!hasTime() && StringUtil.isNumeric(piece, ' ', ' '))
          {
            // A number after AM/PM is rejected, e.g. "7 pm 30".
            if (seenMarker)
              return false; // only one time marker please

            // parse a number
            int n;
            try
            {
              n = Integer.parseInt(piece);
            }
            catch (NumberFormatException nfe)
            {
              return false;
            }

            // Does it fit?
            if (!hasHour())
            {
              // Numbers fill hour, then minute, then second, in the order they appear.
              if (!isValidHour(n))
                return false;
              else
                setHour(n);
            }
            else if (!hasMinute())
            {
              if (!isValidMinute(n))
                return false;
              else
                setMinute(n);
            }
            else if (!hasSecond())
            {
              if (hasSecond())
                return false;
              else if (!isValidSecond(n))
                return false;
              else
                setSecond(n);
            }
            else
            {
              // no more room in the time parts
              return false;
            }

            // remove the just used piece and go to the next.
            tPieces.remove(i--);
            continue;
          }
          else
          {
            // might be an AM or PM marker
            String start = piece.toLowerCase(locale_);

            // case one:  exact match
            if (amMarker.startsWith(start) || pmMarker.startsWith(start))
            {
              // got it -- fall through
            }
            // case two:  the marker may be glued to other characters, e.g. "10:30:00am" where the tokenizer kept it with the
            // number
            else
            {
              int startIndx = 0; // keep track of where we start splitting off alpha characters
              // verify that we get the character for both markers
              startIndx = start.indexOf(amMarker.charAt(0));
              // Looks for AM's first character first, then PM's. For "10am" startIndx is 2, so the
              // piece splits into "10" and "am".
              if (startIndx == -1)
              {
                startIndx = start.indexOf(pmMarker.charAt(0));
              }
              if (startIndx == -1)
              {
                // no AM or PM marker character found
                return false;
              }

              // verify that the start character(and maybe others) match
              start = start.substring(startIndx);

              if (amMarker.startsWith(start) || pmMarker.startsWith(start))
              {
                // they both startwith the first alpha character, but we've also got some non-alpha characters concatenated
                // in front
                if (startIndx > 0)
                {
                  // break things apart
                  tPieces.remove(i);
                  tPieces.add(i, piece.toLowerCase(locale_).substring(0, startIndx));
                  tPieces.add(i + 1, start);
                  // The step back makes the next pass revisit "10" as a number before it reaches
                  // the marker.
                  i--;

                  // now go back around again
                  continue;
                }
              }
              else
              {
                return false;
              }
            }

            // if here, we got "case one" or "case two" with the marker at the start
            seenMarker = true;

            // convert the hour to 24 hour format
            int h = getHour();
            // 12 am becomes 0, 1-11 pm become 13-23, and 12 pm stays 12. With no hour yet, h is
            // NIL (-1) and neither rule changes it.
            if (h == 12 && amMarker.startsWith(start))
              setHour(0);
            if (h >= 0 && h < 12 && pmMarker.startsWith(start))
              setHour(h + 12);
            // remove the just used marker and go to the next piece of the time string
            tPieces.remove(i--);
          } // end not number
        } // end not date-time separator
      } // end for each piece

      /*
      * Fill in the remaining parts of the time if an hour is given.
      */
      if (hasHour() && !hasMinute() && !hasSecond())
      {
        // An hour alone gives a full time, e.g. "7 pm" becomes 19:00:00.
        setMinute(0);
        setSecond(0);
      }
      if (hasHour() && hasMinute() && !hasSecond())
        setSecond(0);
    } // end if thinks time

    if (callerThinksDate)
    {
      for (int i = 0;i < dPieces.size();++i)
      { // (not "for" each piece, since we'll eat some pieces, to make room for other bits)
        String piece = (String) dPieces.get(i);

        // Date and date-time separators are not values. They are removed in the else branch.
        if ((!rules.isDateTimeSeparator(piece)
          && !rules.isDateSeparator(piece)))
        {
          // Any further value after a complete date fails the parse.
          if (hasDate())
          {
            // more? no way!
            return false;
          }
          else if (!StringUtil.isNumeric(piece, ' ', ' '))
          {
            // might be a month's name, maybe a little abbreviated?
            if (Character.isLetter(piece.charAt(0)))
            {
              // A month name takes the month slot, and a second month name fails.
              int m = monthNumber(piece);
              if (m > 0)
              {
                // got one
                if (hasMonth())
                  return false;
                else
                  setMonth(m);
                dPieces.remove(i--);
                continue;
              }

              String s = piece.toLowerCase(locale_);
              // AM/PM tokens are ignored here because the time pass handles them.
              if (amMarker.startsWith(s) || pmMarker.startsWith(s))
              {
                // the time part handles AM and PM, so just get rid of this piece...
                dPieces.remove(i--);
                continue;
              }
            }

            // unknown, so return that we failed.
            return false;
          }
          else
          {
            // does it fit?
            int n;

            // parse a number
            try
            {
              n = Integer.parseInt(piece);
            }
            catch (NumberFormatException nfe)
            {
              return false;
            }

            // This first pass places only unambiguous numbers. Anything above 31 (or 0) becomes
            // the year at once. A day of 13-31 is placed only once the year is known. Everything
            // else stays in dPieces for the leftover loop. Example "2001 25 12": the year becomes
            // 2001 and the day 25, and "12" is left over.
            if (isValidDay(n) || isValidMonth(n) || isValidYear(n))
            { // a number
              if (!isValidDay(n))
              {
                // only acceptable options are as year, or somewhere else in the sequence... and no more
                if (!isValidYear(n))
                {
                  return false;
                }
                else if (hasYear())
                {
                  return false;
                }
                else
                {
                  // note that we can expand things right here and now!!
                  setYear(expandYear(n));
                  dPieces.remove(i--);
                }
              }
              else if (hasYear() && (isDayNotMonth(n)))
              {
                // we'll allow that day to "sneek in" if we know where its not a month and some other place is a year...
                setDay(n);
                dPieces.remove(i--);
              }
            }
            else
            {
              // no way, Jose
              return false;
            }
          } // end was a number
        } // end not separator
        else
        {
          // eat them lickity split!
          dPieces.remove(i--);
          continue;
        }
      } // end for each date piece

      // now for any remaining parts (not counting those that were eaten)
      for (;dPieces.size() > 0;)
      {
        // Removing from pieces shrinks dPieces too, since both are the same list, so the loop
        // ends.
        String piece = (String) pieces.remove(0); // live pretending to eat/process one at a time, rather than wholesale

        // Must be a number
        boolean isANum = StringUtil.isNumeric(piece, ' ', ' ');
        if (hasDate() // already have it, so no way!
          || !isANum)
          return false;

        // given that, we've got a number, but do we really know where to put it yet?
        int n;
        // Terribly annoying, yes.  getting the value of a "number" piece is dependent on:  have the pure date progressed at all
        //     yet?, what the rules say, where we've already had disagreements between the possibilities, etc.

        // verify that it is a number
        try
        {
          n = Integer.parseInt(piece);
        }
        catch (NumberFormatException nfe)
        {
          return false;
        }

        // but is still is a number
        // So, what do we know already?
        if (!hasYear() && !hasMonth() && !hasDay())
        {
          // optimistically assume that it goes according to the rules
          if (rules.isMonthFirst())
          {
            if (rules.isDayFirst())
            {
              setDay(n);
            }
            else
            {
              setMonth(n);
              // However, what if it's a yy/dd parse, where the format suggests mm/dd?
              if (dPieces.size() < 2 && isDayNotMonth(getMonth()))
                swapParts(DAY_IDX, MONTH_IDX);
            }
          }
          else
          {
            setYear(n);
          }
        }
        else if (hasYear() && !hasDay() && !hasMonth())
        {
          // the format will dictate that it goes either in month or day
          if (rules.isDayFirst())
          {
            // month or day
            setDay(n);
          }
          else
          {
            setMonth(n);
          }
        }
        else if (hasMonth() && !hasDay() && !hasYear())
        {
          // the format will dictate that it goes either in year or day
          if (rules.isMonthFirst())
          {
            setDay(n);
          }
          else
          {
            setYear(n);
          }
        }
        else if (hasDay() && !hasMonth() && !hasYear())
        {
          // the format will dictate that it goes either in month or year
          if (rules.isYearLast())
          {
            setMonth(n);
          }
          else
          {
            setYear(n);
          }
        }
        else if (hasYear() && hasMonth() && !hasDay())
        {
          // we're missing day... 
          setDay(n);
        }
        else if (hasMonth() && hasDay() && !hasYear())
        {
          // we're missing year... 
          setYear(n);
        }
        else if (hasDay() && hasYear() && !hasMonth())
        {
          // we're missing month... 
          setMonth(n);
        }

        // But wait!  We have all sorts of facets for confirming our choices...

        if (rules.isDayFirst())
        {
          if (isDayNotMonth(getMonth()))
            swapParts(DAY_IDX, MONTH_IDX);
          if (isYearNotMonth(getMonth()))
            swapParts(YEAR_IDX, MONTH_IDX);
        }
        else
        {
          if (isYearNotMonth(getMonth()))
            swapParts(YEAR_IDX, MONTH_IDX);
          if (isDayNotMonth(getMonth()))
            swapParts(DAY_IDX, MONTH_IDX);
        }

        // Note that some thing might have broken each other with the above shifting
        boolean d2y = isYearNotDay(getDay());
        if (d2y)
          swapParts(YEAR_IDX, DAY_IDX);
      } // end for each piece to be eaten

      // at this point, our date parts are set...

      // expand the year, if provided
      setYear(expandYear(getYear()));

      // Set default day to 1st.
      if (hasYear() && hasMonth() && !hasDay())
        setDay(1);

      if (hasDay() && hasMonth() && !hasYear())
      {
        // A day too large for its month is reread as a two-digit year, with the day set to the
        // 1st.
        if (getDay() > DateTimeUtil.daysInMonth(getYear(), getMonth()))
        {
          setYear(expandYear(getDay()));
          setDay(1);
        }
        else
        {
          // A missing year defaults to the current year, so the result depends on the clock.
          setYear(DateValue.now().getYear());
        }
      }

      // Set month to day and day to first if day provided but not month
      if (hasYear() && hasDay() && !hasMonth())
      {
        // Can't move day to month if day is not valid month
        if (isDayNotMonth(getDay()))
          return false;

        // set month to day and day to 1st day of month
        setMonth(getDay());
        setDay(1);
      }

    } // end if thinks parse as date

    // Now validate these
    if (callerThinksDate && hasDate())
    {
      // The day is also checked against the real month length, so a day 31 is rejected in a 30-day
      // month.
      if (!isValidYear(getYear()) || !isValidMonth(getMonth()) || !isValidDay(getDay()))
        return false;

      if (getDay() > DateTimeUtil.daysInMonth(getYear(), getMonth()))
      {
        return false;
      }
    }
    // but wait, are we complete?
    if (callerThinksDate && callerThinksTime && (!hasDate() || !hasTime()))
    {
      return false;
    }
    else if (callerThinksDate && !callerThinksTime && !hasDate())
    {
      return false;
    }
    else if (callerThinksTime && !callerThinksDate && !hasTime())
    {
      return false;
    }
    else
    {
      // whew! made it!!
      return true;
    }
  }

  /**
   * Tries tries to "pull apart" the given <tt>tokens</tt> into valid date and time components while iterating through the
   * list of tokens. Returns a new ArrayList() of time tokens; the date tokens stay in <tt>tokens</tt>.
   */
  private ArrayList splitTokens(ArrayList tokens)
  {
    ArrayList tPieces = new ArrayList();
    boolean lastWasSep = false;
    for (int i = 0;i < tokens.size();++i)
    {
      String token = ((String) tokens.get(i)).toLowerCase(locale_);
      // The next token matters when a month name is followed by a separator
      String next = i + 1 < tokens.size() ? ((String) tokens.get(i + 1)) : null;

      // The token after a non-space time separator belongs to the time. For "10", separator, "30",
      // both numbers move to the time list and the separator is dropped.
      if (lastWasSep)
      {
        tPieces.add(tokens.remove(i--));
        lastWasSep = false;
      }
      else if (rules.isTimeSeparator(token))
      {
        // OK, we've seen the separator
        if (!token.equals(" ")) // also, if it's not just a space...
        {
          /*   the preceding component is a time component, if possible. */
          if (i > 0 && tPieces.size() == 0)
          {
            // save preceding piece, but it is a part of the time!
            --i;
            tPieces.add(tokens.remove(i));
          }
          lastWasSep = true; // perhaps the future still holds some interesting time bits?
        }
        // A space separator is dropped too, but it does not mark the next token as time.
        tokens.remove(i--); // the separator belongs to neither time nor date
        continue;
      }
      else if (monthNumber(token) > 0)
      { // it is date
        // Month names stay in the date tokens.
        if (next != null && (rules.isDateSeparator(next) && rules.isTimeSeparator(next)))
        {
          // drop a following separator that is both a date and a time separator
          tokens.remove(next);
        }
        continue;
      }
      else
      {
        // check for AM or PM marker, which could still be a piece;  look for this character now, because the NEXT one is for
        // sure going to be "time"

        int startIndx = 0; // keep track of where we start splitting off alpha characters

        startIndx = token.indexOf(amMarker.charAt(0));
        if (startIndx == -1)
          startIndx = token.indexOf(pmMarker.charAt(0));

        // A token holding a marker's first character is treated as time. For "10pm", "10" and "pm"
        // both go to the time list.
        if (startIndx >= 0)
        {
          // break things apart
          if (startIndx > 0)
          {
            tPieces.add(token.substring(0, startIndx));
            tPieces.add(token.substring(startIndx));

            // "#h" is sufficient as a time and we can move on to the next
            tokens.remove(i--);
            continue;
          }
          else // at the very beginning..
          {
            // collect the leading non-digit characters
            StringBuilder sbNum = new StringBuilder();
            // sbNum stops before the first character that is followed by a digit. The rest goes
            // back into the date tokens at the same position.
            for (int n = 0;n < token.length();++n)
            {
              sbNum.append(token.charAt(n));
              if (n + 1 < token.length() && Character.isDigit(token.charAt(n + 1)))
                break; // a digit follows, stop here
            }
            if (i > 0 && tPieces.size() == 0)
            {
              // save preceding piece, but it is a part of the time!
              --i;
              tPieces.add(tokens.remove(i));
            }

            tokens.remove(i); // AM or PM is incidental
            tPieces.add(sbNum.toString()); // number and anything else are times

            if (sbNum.length() >= token.length())
            {
              // nothing was left over
              continue;
            }
            else
            {
              // some things trailed...
              tokens.add(i, token.substring(sbNum.length()));
              continue;
            }
          }
        }

      }
    }
    return tPieces;
  }

  /**
   * Returns the <i>one-based, full name Month</i> number corresponding to the given month <tt>name</tt> in the String, or
   * <code>0</code> if there is none.
   */
  public int monthNumber(String name)
  {
    // Within the candidates, a name equal to the short name (ignoring case) matches. A longer name
    // matches when it is a prefix of the full name, so "Septem" matches but "Ja" does not. Callers
    // test for > 0, since 0 means no match.
    String trimmer = name.substring(0, 0);
    for (int i = 0;i < longMonths.length;++i)
    {
      if (StringUtil.equalsIgnoreCase(trimmer, longMonths[i].substring(0, 0), locale_))
      {
        if (StringUtil.equalsIgnoreCase(name, shortMonths[i], locale_))
          return i + 1;
        else if (name.length() > shortMonths[i].length())
        {
          // again, try something like "June"
          if (longMonths[i].toLowerCase(locale_).startsWith(name.toLowerCase(locale_)))
            return i + 1;
        }
      }
    }
    return GENERAL_FAILURE;
  }

  /**
   * If <i>n</i> is a valid year, false otherwise.
   */
  private boolean isValidYear(int n)
  {
    // Years 0-9999, so only 0-99 are changed by expandYear.
    return n >= 0 && n <= 9999;
  }

  /**
   * If <i>n</i> is a valid month, false otherwise.
   */
  private boolean isValidMonth(int n)
  {
    return n >= 1 && n <= 12;
  }

  /**
   * If <i>n</i> is a valid day, false otherwise.
   */
  private boolean isValidDay(int n)
  {
    return n >= 1 && n <= 31;
  }

  /**
   * If <i>n</i> is a valid hour, false otherwise.
   */
  private boolean isValidHour(int n)
  {
    return n >= 0 && n <= 23;
  }

  /**
   * If <i>n</i> is a valid minute, false otherwise.
   */
  private boolean isValidMinute(int n)
  {
    return n >= 0 && n <= 59;
  }

  /**
   * If <i>n</i> is a valid second, false otherwise.
   */
  private boolean isValidSecond(int n)
  {
    return n >= 0 && n <= 59;
  }

  /**
   * Returns the expanded version of <i>n</i>, as a year; two-digit years below 30 map to 20xx, the rest below 100 to 19xx.
   */
  private int expandYear(final int n)
  {
    int ret = n;
    // The bounds are 30 and 100. 5 becomes 2005 and 29 becomes 2029, while 30 becomes 1930 and 99
    // becomes 1999. 100 and above, and NIL (-1), are returned unchanged.
    if (n >= 0 && n < 1000 - 970)
    {
      ret += 2000;
    }
    else if (n >= 1000 - 970 && n < 1000 - 900)
    {
      ret += 1900;
    }
    return ret;
  }

  /**
   * Returns true only if it's a valid day, but not a valid month.
   */
  private boolean isDayNotMonth(int n)
  {
    return isValidDay(n) && !isValidMonth(n);
  }

  private boolean isYearNotDay(int n)
  {
    return isValidYear(n) && !isValidDay(n);
  }

  private boolean isYearNotMonth(int n)
  {
    return isValidYear(n) && !isValidMonth(n);
  }

  // simple utility methods for use with the internal structure:  parts

  private final void setYear(int n)
  {
    parts[YEAR_IDX] = n;
  }

  private final void setMonth(int n)
  {
    parts[MONTH_IDX] = n;
  }

  private final void setDay(int n)
  {
    parts[DAY_IDX] = n;
  }

  private final void setHour(int n)
  {
    parts[HOUR_IDX] = n;
  }

  private final void setMinute(int n)
  {
    parts[MINUTE_IDX] = n;
  }

  private final void setSecond(int n)
  {
    parts[SECOND_IDX] = n;
  }

  private final int getYear()
  {
    return parts[YEAR_IDX];
  }

  private final int getMonth()
  {
    return parts[MONTH_IDX];
  }

  private final int getDay()
  {
    return parts[DAY_IDX];
  }

  private final int getHour()
  {
    return parts[HOUR_IDX];
  }

  private final int getMinute()
  {
    return parts[MINUTE_IDX];
  }

  private final int getSecond()
  {
    return parts[SECOND_IDX];
  }

  private final boolean hasYear()
  {
    // NIL is -1, so 0 counts as present, as in hour 0 or year 0.
    return parts[YEAR_IDX] >= 0;
  }

  private final boolean hasMonth()
  {
    return parts[MONTH_IDX] >= 0;
  }

  private final boolean hasDay()
  {
    return parts[DAY_IDX] >= 0;
  }

  private final boolean hasHour()
  {
    return parts[HOUR_IDX] >= 0;
  }

  private final boolean hasMinute()
  {
    return parts[MINUTE_IDX] >= 0;
  }

  private final boolean hasSecond()
  {
    return parts[SECOND_IDX] >= 0;
  }

  private final boolean hasDate()
  {
    return this.hasYear() && this.hasMonth() && this.hasDay();
  }

  private final boolean hasTime()
  {
    return this.hasHour() && this.hasMinute() && this.hasSecond();
  }

  /**
   * NIL values are swapped as well, so a missing part can move between slots.
   */
  private final void swapParts(int src, int dest)
  {
    int temp = parts[dest];
    parts[dest] = parts[src];
    parts[src] = temp;
  }

  /**
   * The end result, except that time parts are stored by hours in 24 format.
   */
  private int[] parts = new int[6];
  /**
   * Slot indices into parts. The has/get/set helpers and swapParts rely on them.
   */
  private final int YEAR_IDX = 0, MONTH_IDX = 1, DAY_IDX = 2;
  private final int HOUR_IDX = 3, MINUTE_IDX = 4, SECOND_IDX = 5;

  /**
   * Flag value for not available
   */
  static private final int NIL = -1;

  /**
   * Flag value that indicates that the date is not of a valid format.
   */
  static private final int GENERAL_FAILURE = 0;

  private final SeparatorRules rules;
  private final String[] shortMonths;
  private final String[] longMonths;
  private final String amMarker;
  private final String pmMarker;
  private final Locale locale_;

  /**
   * One US parser per thread, because an instance's mutable parts must not be shared across
   * threads.
   */
  private static final ThreadLocal usCache = new ThreadLocal()
  {
    protected Object initialValue()
    {
      return new DateTimeParser(Locale.US);
    }
  };
}
