/*
 * Turns free-form text into a date, a time or both, using locale settings for delimiters, month
 * names and the two morning/afternoon marker names. parse asks tryParse for the requested reading
 * and, if that fails, for the other readings. Each tryParse resets the six-slot fieldValues array
 * and tokenizes the text. When both parts are wanted, splitTokens first moves the time tokens
 * aside. tryParse then fills hour, minute and second from time tokens and year, month and day from
 * date tokens, and finally validates. parse builds its result from whatever the last successful
 * tryParse left in fieldValues, so state carries between those calls.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.DateUtils;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.TimeValue;

import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

public class DateTimeParser {
   /**
    * Slots 0 to 5 hold year, month, day, hour, minute and second, as the accessors below use them.
    * A value of -1 marks an unset slot, and every has* check is just value >= 0.
    */
   private int[] fieldValues = new int[6];
   private final int YEAR_INDEX = 0;
   private final int MONTH_INDEX = 1;
   private final int DAY_INDEX = 2;
   private final int HOUR_INDEX = 3;
   private final int MINUTE_INDEX = 4;
   private final int SECOND_INDEX = 5;
   private NameLookup symbols;
   /**
    * Built once in the static block. getInstance returns this same object for every Locale.US
    * request, so those callers share its fieldValues.
    */
   private static final DateTimeParser usParser;

   /**
    * Any other locale gets a fresh parser on each call; a null locale throws NullPointerException
    * from equals.
    */
   public static DateTimeParser getInstance(Locale locale) {
      if (locale.equals(Locale.US)) {
         return usParser;
      } else {
         return new DateTimeParser(locale);
      }
   }

   private DateTimeParser(Locale locale) {
      this.symbols = new LocaleDateFormatSettings(locale);
   }

   public DateTimeValue parse(String str, boolean parseDate, boolean parseTime) {
      if (!parseDate && !parseTime) {
         throw new IllegalArgumentException("datetime string must be treated as either a date or time, or both");
      } else {
         boolean singleDate = parseDate && !parseTime;
         boolean singleTime = !parseDate && parseTime;
         boolean dateAndTime = parseDate && parseTime;
         boolean testDate = false;
         boolean testTime = false;
         boolean testBoth = false;
         // Each tryParse overwrites fieldValues, so the chains below stop at the first success,
         // and the values read afterwards are those of the reading that matched.
         if (this.tryParse(str, parseDate, parseTime)) {
            if (singleDate) {
               testDate = true;
            } else if (singleTime) {
               testTime = true;
            } else if (dateAndTime) {
               testBoth = true;
            }
         } else {
            // fall back to the other interpretations of the string
            if (singleDate) {
               // A date-only request first accepts a pure time, then a full date and time. The
               // time-only and combined requests fall back in the order shown.
               if (this.tryParse(str, false, true)) {
                  testTime = true;
               } else if (this.tryParse(str, true, true)) {
                  testBoth = true;
               }
            } else if (singleTime) {
               if (this.tryParse(str, true, false)) {
                  testDate = true;
               } else if (this.tryParse(str, true, true)) {
                  testBoth = true;
               }
            } else if (dateAndTime) {
               if (this.tryParse(str, true, false)) {
                  testDate = true;
               } else if (this.tryParse(str, false, true)) {
                  testTime = true;
               }
            }

            // Returns null rather than throwing when no reading fits.
            if (!testDate && !testTime && !testBoth) {
               return null;
            }
         }

         boolean ignoreDate = false;
         // A date was wanted but only a time matched, so the date part stays null instead of
         // reading unset date slots.
         if (testTime && (singleDate || dateAndTime)) {
            ignoreDate = true;
         }

         DateValue dateVal = null;
         TimeValue timeVal = null;
         if ((testDate || testBoth) && !ignoreDate) {
            dateVal = DateValue.fromYMD(this.getYear(), this.getMonth(), this.getDay());
         }

         if (testTime || testBoth) {
            timeVal = TimeValue.fromHMS(this.getHour(), this.getMinute(), this.getSecond());
         }

         // A date matched where a time was also or instead wanted, so the time part falls back to
         // TimeValue.min.
         if (testDate && (dateAndTime || singleTime)) {
            timeVal = TimeValue.min;
         }

         return DateTimeValue.fromDateAndTimeValues(dateVal, timeVal);
      }
   }

   /**
    * Returns true only when every part the flags ask for ends up set and, for dates, in range. On
    * false the fieldValues are partial and must not be read.
    */
   private boolean tryParse(String str, boolean parseDate, boolean parseTime) {
      this.resetFields();
      // The getName string is the delimiter set, and delimiters are returned as tokens, so they
      // reach the loops below and are filtered there.
      StringTokenizer stringTokenizer = new StringTokenizer(str, this.symbols.getName(), true);
      ArrayList allTokens = new ArrayList(stringTokenizer.countTokens());

      while(stringTokenizer.hasMoreTokens()) {
         allTokens.add(stringTokenizer.nextToken());
      }

      ArrayList dateTokens = null;
      ArrayList timeTokens = null;
      if (parseDate && parseTime) {
         // splitTokens edits allTokens in place, leaving only date tokens in it, so dateTokens and
         // allTokens are the same list. The positional loop below relies on that.
         timeTokens = this.splitTokens(allTokens);
         if (timeTokens == null) {
            return false;
         }

         dateTokens = allTokens;
      } else if (parseDate) {
         dateTokens = allTokens;
      } else if (parseTime) {
         timeTokens = allTokens;
      }

      int i;
      String token;
      if (parseTime) {
         boolean meridiemFound = false;

         for(i = 0; i < timeTokens.size(); ++i) {
            token = (String)timeTokens.get(i);
            // Tokens accepted by isAllowed or isDefined are dropped. Anything else must be a
            // number or a marker name.
            if (!this.symbols.isAllowed(token) && !this.symbols.isDefined(token)) {
               // Numbers fill the first free slot whose range they fit, in the order hour, minute,
               // second: tokens 14 and 05 give hour 14 and minute 5. A third number over 59 fails,
               // and so does any number after a marker.
               if (!this.hasTime() && StringUtil.isNumeric(token, ' ', ' ')) {
                  if (meridiemFound) {
                     return false;
                  }

                  int val = Integer.parseInt(token);
                  if (!this.hasHour() && this.isValidHour(val)) {
                     this.setHour(val);
                  } else if (!this.hasMinute() && this.isValidMinute(val)) {
                     this.setMinute(val);
                  } else {
                     if (this.hasSecond() || !this.isValidSecond(val)) {
                        return false;
                     }

                     this.setSecond(val);
                  }

                  // Removing the token and stepping i back keeps the index on the next token.
                  timeTokens.remove(i--);
                  continue;
               }

               String[] names = this.symbols.getAllNames();
               String amLeast = names[0].toLowerCase();
               String pmLeast = names[1].toLowerCase();
               String testName = token.toLowerCase();
               // A token that is a prefix of either marker name is taken as a marker. Otherwise
               // the first letter of the first name, then of the second, is searched for inside
               // the token.
               if (!amLeast.startsWith(testName) && !pmLeast.startsWith(testName)) {
                  int amindex = testName.indexOf(amLeast.charAt(0));
                  if (amindex == -1) {
                     amindex = testName.indexOf(pmLeast.charAt(0));
                  }

                  if (amindex == -1) {
                     return false;
                  }

                  testName = testName.substring(amindex);
                  if (!amLeast.startsWith(testName) && !pmLeast.startsWith(testName)) {
                     return false;
                  }

                  if (amindex > 0) {
                     // split a token like "10pm" into the number and the marker
                     timeTokens.remove(i);
                     timeTokens.add(i, token.toLowerCase().substring(0, amindex));
                     timeTokens.add(i + 1, testName);
                     // Stepping i back makes the loop revisit this position, which now holds the
                     // leading part, and then the marker part after it.
                     --i;
                     continue;
                  }
               }

               meridiemFound = true;
               // The hour changes only if it is already set. An hour of 12 with the first name
               // becomes 0, and 0 to 11 with the second name gains 12, so 10 becomes 22. A marker
               // before any number leaves the hour alone, and a later number then fails the
               // meridiemFound check.
               int hour = this.getHour();
               if (hour == 12 && amLeast.startsWith(testName)) {
                  this.setHour(0);
               }

               if (hour >= 0 && hour < 12 && pmLeast.startsWith(testName)) {
                  this.setHour(hour + 12);
               }

               timeTokens.remove(i--);
            } else {
               timeTokens.remove(i--);
            }
         }

         // A bare hour, or an hour with minutes, is completed with zeros. For example, 9 alone
         // ends as 9:00:00 and passes hasTime.
         if (this.hasHour() && !this.hasMinute() && !this.hasSecond()) {
            this.setMinute(0);
            this.setSecond(0);
         }

         if (this.hasHour() && this.hasMinute() && !this.hasSecond()) {
            this.setSecond(0);
         }
      }

      if (parseDate) {
         int numberFound;
         for(i = 0; i < dateTokens.size(); ++i) {
            token = (String)dateTokens.get(i);
            // Tokens accepted by isAllowed or isKnownName are dropped. Any other token that
            // arrives after a full date fails the parse.
            if (!this.symbols.isAllowed(token) && !this.symbols.isKnownName(token)) {
               if (this.hasDate()) {
                  return false;
               }

               if (!StringUtil.isNumeric(token, ' ', ' ')) {
                  // Words starting with a letter are tried as month names. A word that is not a
                  // month is tolerated only as a prefix of a marker name, and a second month name
                  // fails.
                  boolean isNumber = Character.isLetter(token.charAt(0));
                  if (isNumber) {
                     numberFound = this.parseMonth(token);
                     if (numberFound <= 0) {
                        String[] amEngland = this.symbols.getAllNames();
                        String amLeast = amEngland[0].toLowerCase();
                        String pmLeast = amEngland[1].toLowerCase();
                        String testName = token.toLowerCase();
                        if (!amLeast.startsWith(testName) && !pmLeast.startsWith(testName)) {
                           return false;
                        }

                        dateTokens.remove(i--);
                        continue;
                     }

                     if (this.hasMonth()) {
                        return false;
                     }

                     this.setMonth(numberFound);
                     dateTokens.remove(i--);
                     continue;
                  }

                  return false;
               }

               int val = Integer.parseInt(token);
               // Because the year range covers the day and month ranges, any value from 0 to 9999
               // passes this test.
               if (this.isValidDay(val) || this.isValidMonth(val) || this.isValidYear(val)) {
                  // Three- or four-digit tokens and values above 31 are years, normalized, so 99
                  // becomes 1999 and 2024 stays 2024; a second year fails. A smaller value is
                  // taken as the day here only when the year is known and the value is 13 to 31.
                  // Otherwise it stays in the list for the positional loop.
                  if (token.length() != 3 && token.length() != 4 && val <= 31) {
                     if (this.hasYear() && this.isDayNotMonth(val)) {
                        this.setDay(val);
                        dateTokens.remove(i--);
                     }
                  } else {
                     if (!this.isValidYear(val) || this.hasYear()) {
                        return false;
                     }

                     this.setYear(this.normalizeYear(val));
                     dateTokens.remove(i--);
                  }
                  continue;
               }

               return false;
            }

            dateTokens.remove(i--);
         }

         // remaining tokens are plain numbers whose field depends on the locale's order
         while(dateTokens.size() > 0) {
            // Taking from the front of allTokens drains the date tokens in order, since both names
            // refer to one list. A number after a full date, or any non-number, fails.
            token = (String)allTokens.remove(0);
            boolean isNumber = StringUtil.isNumeric(token, ' ', ' ');
            if (this.hasDate()) {
               return false;
            }

            if (!isNumber) {
               return false;
            }

            numberFound = Integer.parseInt(token);
            // Where each remaining number goes depends on which slots are filled and on the flags
            // isLocked, isEmpty and isReadOnly. With all three slots free it goes to the day when
            // isLocked and isEmpty are both true, to the month when only isLocked is, and to the
            // year otherwise.
            if (!this.hasYear() && !this.hasMonth() && !this.hasDay()) {
               if (this.symbols.isLocked()) {
                  if (this.symbols.isEmpty()) {
                     this.setDay(numberFound);
                  } else {
                     this.setMonth(numberFound);
                  }
               } else {
                  this.setYear(numberFound);
               }
            } else if (this.hasYear() && !this.hasDay() && !this.hasMonth()) {
               if (this.symbols.isEmpty()) {
                  this.setDay(numberFound);
               } else {
                  this.setMonth(numberFound);
               }
            } else if (this.hasMonth() && !this.hasDay() && !this.hasYear()) {
               if (this.symbols.isLocked()) {
                  this.setDay(numberFound);
               } else {
                  this.setYear(numberFound);
               }
            } else if (this.hasDay() && !this.hasMonth() && !this.hasYear()) {
               if (this.symbols.isReadOnly()) {
                  this.setMonth(numberFound);
               } else {
                  this.setYear(numberFound);
               }
            } else if (this.hasYear() && this.hasMonth() && !this.hasDay()) {
               this.setDay(numberFound);
            } else if (this.hasMonth() && this.hasDay() && !this.hasYear()) {
               this.setYear(numberFound);
            } else if (this.hasDay() && this.hasYear() && !this.hasMonth()) {
               this.setMonth(numberFound);
            }

            // move values that cannot be in their current field
            if (this.isDayNotMonth(this.getMonth())) {
               this.swapFields(2, 1);
            }

            if (this.isYearNotMonth(this.getMonth())) {
               this.swapFields(0, 1);
            }

            if (this.isYearNotDay(this.getDay())) {
               this.swapFields(0, 2);
            }
         }

         // Normalizing here lets a two-digit year reach the defaults, DateUtils and the range
         // checks as a full year; an unset -1 stays -1.
         this.setYear(this.normalizeYear(this.getYear()));
         // A year and month alone mean the first day of that month.
         if (this.hasYear() && this.hasMonth() && !this.hasDay()) {
            this.setDay(1);
         }

         // For a day and month without a year, a day too large for the month is taken as a year
         // instead: 31 in a 30-day month becomes year 1931 with day 1. Otherwise the current year
         // is used.
         if (this.hasDay() && this.hasMonth() && !this.hasYear()) {
            if (this.getDay() > DateUtils.getDaysInMonth(this.getYear(), this.getMonth())) {
               this.setYear(this.normalizeYear(this.getDay()));
               this.setDay(1);
            } else {
               this.setYear(DateValue.now().getYear());
            }
         }

         // For a year and day without a month, a day of 13 to 31 fails, while a smaller value
         // becomes the month with day 1, so year 2024 with 5 gives 2024-05-01.
         if (this.hasYear() && this.hasDay() && !this.hasMonth()) {
            if (this.isDayNotMonth(this.getDay())) {
               return false;
            }

            this.setMonth(this.getDay());
            this.setDay(1);
         }
      }

      if (parseDate && this.hasDate()) {
         // The day must fit its month in that year, and each field must be in range, which
         // rejects, for example, a day or month of 0 left by the swaps.
         if (this.getDay() > DateUtils.getDaysInMonth(this.getYear(), this.getMonth())) {
            return false;
         }

         if (!this.isValidYear(this.getYear()) || !this.isValidMonth(this.getMonth()) || !this.isValidDay(this.getDay())) {
            return false;
         }
      }

      // Succeeds only if each requested part is complete: a full date for parseDate and a full
      // time for parseTime.
      if (parseDate && parseTime && (!this.hasDate() || !this.hasTime()) || parseDate && !parseTime && !this.hasDate() || parseTime && !parseDate && !this.hasTime()) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * Moves the tokens that belong to the time out of allTokens into a new list, editing allTokens
    * in place so that only date tokens remain. The returned list is never null.
    */
   private ArrayList splitTokens(ArrayList allTokens) {
      ArrayList timeTokens = new ArrayList();
      boolean skipAdvance = false;

      for(int i = 0; i < allTokens.size(); ++i) {
         String token = ((String)allTokens.get(i)).toLowerCase();
         String nextToken = i + 1 < allTokens.size() ? (String)allTokens.get(i + 1) : null;
         int meridiemSeperatorIndex;
         // The token right after a non-space defined token always joins the time list.
         if (skipAdvance) {
            skipAdvance = false;
            timeTokens.add(allTokens.remove(i--));
         } else if (this.symbols.isDefined(token)) {
            if (!token.equals(" ")) {
               // While the time list is still empty, the token before this one is moved across as
               // well, so the value preceding the first defined token is kept with the time. The
               // defined token itself is dropped.
               if (i > 0 && timeTokens.size() == 0) {
                  --i;
                  timeTokens.add(allTokens.remove(i));
               }

               skipAdvance = true;
            }

            allTokens.remove(i--);
         } else {
            // Month names stay as date tokens. A following token that is both a known name and
            // defined is removed.
            meridiemSeperatorIndex = this.parseMonth(token);
            if (meridiemSeperatorIndex > 0) {
               if (nextToken != null && this.symbols.isKnownName(nextToken) && this.symbols.isDefined(nextToken)) {
                  allTokens.remove(nextToken);
               }
            } else {
               String[] names = this.symbols.getAllNames();
               String amLeast = names[0].toLowerCase();
               String pmLeast = names[1].toLowerCase();
               meridiemSeperatorIndex = token.indexOf(amLeast.charAt(0));
               if (meridiemSeperatorIndex == -1) {
                  meridiemSeperatorIndex = token.indexOf(pmLeast.charAt(0));
               }

               // Tokens containing neither marker letter stay in allTokens as date tokens.
               if (meridiemSeperatorIndex < 0) {
                  continue;
               }

               // A marker letter after index 0 splits the token into its leading part and its
               // marker part, and both go to the time list.
               if (meridiemSeperatorIndex > 0) {
                  timeTokens.add(token.substring(0, meridiemSeperatorIndex));
                  timeTokens.add(token.substring(meridiemSeperatorIndex));
                  allTokens.remove(i--);
                  continue;
               }

               // A token that starts with a marker letter: its leading non-digit characters form
               // the marker, and the token before it moves along if the time list is empty. Any
               // remainder is put back at i in allTokens, where the loop's next step passes over
               // it, so it stays a date token.
               int firstNumIndex = 0;

               StringBuffer amPmTest = new StringBuffer();
               do {
                  amPmTest.append(token.charAt(firstNumIndex));
                  ++firstNumIndex;
               } while(firstNumIndex < token.length() && !Character.isDigit(token.charAt(firstNumIndex)));

               if (i > 0 && timeTokens.size() == 0) {
                  --i;
                  timeTokens.add(allTokens.remove(i));
               }

               allTokens.remove(i);
               timeTokens.add(amPmTest.toString());
               if (amPmTest.length() < token.length()) {
                  allTokens.add(i, token.substring(amPmTest.length()));
               }
            }
         }
      }

      return timeTokens;
   }

   /**
    * Returns the month number for a name, or 0 when none matches, which callers treat as not a
    * month. Only the candidates from getIndexes are checked, in order. A candidate matches when
    * the name equals getMonthName(n, true) ignoring case, or when the name is longer than that
    * form and a case-insensitive prefix of getMonthName(n, false).
    */
   public int parseMonth(String monthName) {
      int[] monthNumbers = this.symbols.getIndexes(monthName);

      for(int i = 0; i < monthNumbers.length; ++i) {
         String properMonthName = DateUtils.getMonthName(monthNumbers[i], true);
         if (monthName.equalsIgnoreCase(properMonthName)) {
            return monthNumbers[i];
         }

         if (monthName.length() > properMonthName.length() && DateUtils.getMonthName(monthNumbers[i], false).toLowerCase().startsWith(monthName.toLowerCase())) {
            return monthNumbers[i];
         }
      }

      return 0;
   }

   private boolean isValidYear(int test) {
      return test >= 0 && test <= 9999;
   }

   private boolean isValidMonth(int test) {
      return test >= 1 && test <= 12;
   }

   /**
    * Days are capped at 31 here and checked against the real month length later in tryParse.
    */
   private boolean isValidDay(int test) {
      return test >= 1 && test <= 31;
   }

   private boolean isValidHour(int test) {
      return test >= 0 && test <= 23;
   }

   private boolean isValidMinute(int test) {
      return test >= 0 && test <= 59;
   }

   private boolean isValidSecond(int test) {
      return test >= 0 && test <= 59;
   }

   /**
    * Two-digit years map 0 to 29 into 2000 to 2029 and 30 to 99 into 1930 to 1999, so 24 gives
    * 2024 and 85 gives 1985. Other values are returned unchanged.
    */
   private int normalizeYear(int year) {
      if (year >= 0 && year < 30) {
         return year + 2000;
      } else {
         return year >= 30 && year < 100 ? year + 1900 : year;
      }
   }

   /**
    * True for 13 to 31, values that can only be a day.
    */
   private boolean isDayNotMonth(int test) {
      return this.isValidDay(test) && !this.isValidMonth(test);
   }

   /**
    * True for 0 and 32 to 9999.
    */
   private boolean isYearNotDay(int test) {
      return this.isValidYear(test) && !this.isValidDay(test);
   }

   /**
    * True for 0 and 13 to 9999.
    */
   private boolean isYearNotMonth(int test) {
      return this.isValidYear(test) && !this.isValidMonth(test);
   }

   private final void setYear(int newYear) {
      this.fieldValues[0] = newYear;
   }

   private final void setMonth(int newMonth) {
      this.fieldValues[1] = newMonth;
   }

   private final void setDay(int newDay) {
      this.fieldValues[2] = newDay;
   }

   private final void setHour(int newHour) {
      this.fieldValues[3] = newHour;
   }

   private final void setMinute(int newMinute) {
      this.fieldValues[4] = newMinute;
   }

   private final void setSecond(int newSecond) {
      this.fieldValues[5] = newSecond;
   }

   private final int getYear() {
      return this.fieldValues[0];
   }

   private final int getMonth() {
      return this.fieldValues[1];
   }

   private final int getDay() {
      return this.fieldValues[2];
   }

   private final int getHour() {
      return this.fieldValues[3];
   }

   private final int getMinute() {
      return this.fieldValues[4];
   }

   private final int getSecond() {
      return this.fieldValues[5];
   }

   private final boolean hasYear() {
      return this.fieldValues[0] >= 0;
   }

   private final boolean hasMonth() {
      return this.fieldValues[1] >= 0;
   }

   private final boolean hasDay() {
      return this.fieldValues[2] >= 0;
   }

   private final boolean hasHour() {
      return this.fieldValues[3] >= 0;
   }

   private final boolean hasMinute() {
      return this.fieldValues[4] >= 0;
   }

   private final boolean hasSecond() {
      return this.fieldValues[5] >= 0;
   }

   private final boolean hasDate() {
      return this.hasYear() && this.hasMonth() && this.hasDay();
   }

   private final boolean hasTime() {
      return this.hasHour() && this.hasMinute() && this.hasSecond();
   }

   /**
    * Every tryParse starts here, so no field carries over from an earlier attempt.
    */
   private void resetFields() {
      for(int i = 0; i < this.fieldValues.length; ++i) {
         this.fieldValues[i] = -1;
      }

   }

   /**
    * Exchanges two slots by index; for example, swapFields(2, 1) exchanges day and month.
    */
   private final void swapFields(int i1, int i2) {
      int temp = this.fieldValues[i2];
      this.fieldValues[i2] = this.fieldValues[i1];
      this.fieldValues[i1] = temp;
   }

   static {
      usParser = new DateTimeParser(Locale.US);
   }
}
