/*
 * Derives locale-based number, currency, date and time formatting settings from the ICU formatters
 * for a locale, caches them per locale, and merges them into a field's existing properties for
 * import or export. forImport and forExport pick the long-date or short-date cache from the
 * existing date settings. On a cache miss, getCachedProperties calls createProperties, which
 * builds each kind of property and stores the result. Date and time settings come from running
 * DateFormatParser and TimeFormatParser over the formatters' patterns, and each parser writes into
 * the properties object it was given. mergeFieldProperties then copies the system values into a
 * new FieldProperties only for the parts that suit the field's value type and keeps the existing
 * parts for the rest. The two static caches are shared by every caller.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.locale.FormatterCache;
import com.dranetor.reports.common.value.ValueType;
import com.priterio.sdk.enums.AMPMType;
import com.priterio.sdk.enums.CalendarType;
import com.priterio.sdk.enums.ClockType;
import com.priterio.sdk.enums.CurrencyPosition;
import com.priterio.sdk.enums.CurrencySymbolType;
import com.priterio.sdk.enums.DateOrder;
import com.priterio.sdk.enums.DateSystemDefaultType;
import com.priterio.sdk.enums.DayOfWeekEnclosure;
import com.priterio.sdk.enums.DayOfWeekPosition;
import com.priterio.sdk.enums.DayOfWeekType;
import com.priterio.sdk.enums.DayType;
import com.priterio.sdk.enums.EraType;
import com.priterio.sdk.enums.HourType;
import com.priterio.sdk.enums.MinuteType;
import com.priterio.sdk.enums.MonthType;
import com.priterio.sdk.enums.NegativeType;
import com.priterio.sdk.enums.RoundingType;
import com.priterio.sdk.enums.SecondType;
import com.priterio.sdk.enums.YearType;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.DateFormatSymbols;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.DecimalFormatSymbols;
import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.BuddhistCalendar;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.HebrewCalendar;
import com.ibm.icu.util.IslamicCalendar;
import com.ibm.icu.util.JapaneseCalendar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Automatically create field properties based on the system locale or a caller
 * specified locale.
 */
final public class SystemFieldProperties {

   /**
    * Turns an ICU date pattern into DateFieldProperties settings. parse() tokenizes the pattern,
    * resets the settings, strips out the day-of-week token with its enclosure and separator and
    * then the era token, and finally reads what remains, in order, as an optional prefix, up to
    * three date elements and the literal after each one.
    */
   private static class DateFormatParser {
      private String pattern;
      private DateFieldProperties dateFields;
      /**
       * Filled by Tokenizer.parse and then shrunk in place by adjustDayOfWeek and extractEra, so
       * each later step sees only the tokens the earlier steps left behind.
       */
      private List<DateToken> tokens;

      /**
       * Base of all token kinds. Code switches on getType() and then casts to the matching
       * subclass, so each subclass must pass the type code that matches its class.
       */
      private static class DateToken {
         // types of date tokens
         static final public int LITERAL = 0;
         static final public int DAY = 1;
         static final public int MONTH = 2;
         static final public int YEAR = 3;
         static final public int ERA = 4;
         static final public int DAY_OF_WEEK = 5;

         private int type;

         public int getType() {
            return type;
         }

         /**
          * Each subclass passes its own fixed type code here.
          */
         protected DateToken(int tokenType) {
            type = tokenType;
         }
      }

      // All literal characters in the date pattern including quoted text
      class LiteralToken extends DateToken {
         private String text;

         public LiteralToken(String literal) {
            super(DateToken.LITERAL);
            this.text = literal;
         }

         public String getText() {
            return text;
         }

         /**
          * adjustDayOfWeek calls this to trim a bracket off the literal on each side of an
          * enclosed day of week.
          */
         public void setText(String value) {
            text = value;
         }
      }

      /**
       * Holds the day form chosen from the length of the 'd' run. Like the other token classes, it
       * is an inner class, and Tokenizer creates it on behalf of the enclosing parser.
       */
      class DayToken extends DateToken {
         private DayType dayType;

         public DayToken(DayType type) {
            super(DateToken.DAY);
            this.dayType = type;
         }

         public DayType getDayType() {
            return dayType;
         }
      }

      /**
       * Holds the month form chosen from the length of the 'M' run: numeric, zero-padded, short
       * name or long name.
       */
      class MonthToken extends DateToken {
         private MonthType monthType;

         public MonthToken(MonthType type) {
            super(DateToken.MONTH);
            this.monthType = type;
         }

         public MonthType getMonthType() {
            return monthType;
         }
      }

      /**
       * Holds the year form. Only a run of exactly two letters gives a short year.
       */
      class YearToken extends DateToken {
         private YearType yearType;

         public YearToken(YearType type) {
            super(DateToken.YEAR);
            this.yearType = type;
         }

         public YearType getYearType() {
            return yearType;
         }
      }

      /**
       * Holds the era form. extractEra removes the token after copying that form into the
       * settings.
       */
      class EraToken extends DateToken {
         private EraType eraType;

         public EraToken(EraType type) {
            super(DateToken.ERA);
            this.eraType = type;
         }

         public EraType getEraType() {
            return eraType;
         }
      }

      /**
       * Holds the short or long day-of-week form. adjustDayOfWeek uses only the first of these
       * tokens.
       */
      class DayOfWeekToken extends DateToken {
         private DayOfWeekType dayOfWeekType;

         public DayOfWeekToken(DayOfWeekType type) {
            super(DateToken.DAY_OF_WEEK);
            this.dayOfWeekType = type;
         }

         public DayOfWeekType getDayOfWeekType() {
            return dayOfWeekType;
         }
      }

      /**
       * Scans the enclosing parser's pattern from left to right and appends one token for each run
       * of a handled letter and one for each stretch of literal text. Each parse helper moves
       * position past what it read, and the loop in parse() depends on that to move forward and
       * end.
       */
      private class Tokenizer {
         private int position;

         public Tokenizer() {
            this.position = 0;
         }

         /**
          * Always starts a new token list and always returns true. For example, "dd/MM/yyyy" gives
          * a zero-padded day, literal "/", a zero-padded month, literal "/" and a long year.
          */
         public boolean parse() {
            tokens = new ArrayList();

            while (position < pattern.length()) {
               DateToken token = null;

               switch (pattern.charAt(position)) {
               case 'E':
                  token = parseDayOfWeek();
                  break;

               case 'd':
                  token = parseDay();
                  break;

               case 'M':
                  token = parseMonth();
                  break;

               // 'u' is treated the same as 'y', so either letter produces a year token.
               case 'y':
               case 'u':
                  token = parseYear();
                  break;

               case 'G':
                  token = parseEra();
                  break;

               default:
                  token = parseLiteral();
               }

               // A helper returns null when its run is empty or when a literal stretch gathered no
               // text, as with an empty quoted section "''". Nothing is added in that case, but
               // position has still moved on.
               if (null != token) {
                  tokens.add(token);
               }
            }

            return true;
         }

         /**
          * Runs of one to three 'E' give the short weekday and four or more give the long one, so
          * "EEEE" becomes longDayOfWeek.
          */
         private DateToken parseDayOfWeek() {
            int count = countRun('E');
            DateToken token = null;

            switch (count) {
            case 0:
               break;

            case 1:
            case 2:
            case 3:
               token = new DayOfWeekToken(DayOfWeekType.shortDayOfWeek);
               break;

            default:
               token = new DayOfWeekToken(DayOfWeekType.longDayOfWeek);
            }

            position += count;
            return token;
         }

         /**
          * A single 'd' gives a day without padding, and "dd" or any longer run gives a
          * zero-padded day.
          */
         private DateToken parseDay() {
            int count = countRun('d');
            DateToken token = null;

            switch (count) {
            case 0:
               break;

            case 1:
               token = new DayToken(DayType.numericDay);
               break;

            default:
               token = new DayToken(DayType.leadingZeroNumericDay);
            }

            position += count;
            return token;
         }

         /**
          * "M" gives a numeric month, "MM" a zero-padded month, "MMM" a short month name, and four
          * or more a long month name.
          */
         private DateToken parseMonth() {
            int count = countRun('M');
            DateToken token = null;

            switch (count) {
            case 0:
               break;

            case 1:
               token = new MonthToken(MonthType.numericMonth);
               break;

            case 2:
               token = new MonthToken(MonthType.leadingZeroNumericMonth);
               break;

            case 3:
               token = new MonthToken(MonthType.shortMonth);
               break;

            default:
               token = new MonthToken(MonthType.longMonth);
            }

            position += count;
            return token;
         }

         /**
          * countRun counts only the letter found at the current position, so "yyuu" gives two
          * separate year tokens rather than a single run of four.
          */
         private DateToken parseYear() {
            // A run of 2 gives a short year and any other run a long year, as in Java's patterns,
            // so "y" and "yyyy" become longYear.
            int count = countRun(pattern.charAt(position));
            DateToken token = null;

            switch (count) {
            case 0:
               break;

            case 2:
               token = new YearToken(YearType.shortYear);
               break;

            default:
               token = new YearToken(YearType.longYear);
            }

            position += count;
            return token;
         }

         /**
          * Runs of one to three 'G' give the short era and four or more give the long era.
          */
         private DateToken parseEra() {
            int count = countRun('G');
            DateToken token = null;

            switch (count) {
            case 0:
               break;

            case 1:
            case 2:
            case 3:
               token = new EraToken(EraType.shortEra);
               break;

            default:
               token = new EraToken(EraType.longEra);
            }

            position += count;

            // this next block of code deal with an "era" followed immediately by
            // a blank and then a "year". In this case, we want to throw away the
            // blank so that we can identify the year token at the next time around.
            if (position + 1 < pattern.length() && pattern.charAt(position) == ' ' && (pattern.charAt(position + 1) == 'y' || pattern.charAt(position + 1) == 'u')) {
               // With "G yyyy", the era leaves position at 1 on the blank, and position 2 holds
               // 'y', so position moves to 2 and the year is read next. No literal " " token is
               // left between the era and the year.
               ++position;
            }

            return token;
         }

         /**
          * Gathers literal text up to the next letter the tokenizer handles. Other letters such as
          * 'h' are kept as plain text. Quoted text is copied without its quotes, and an empty
          * quoted pair adds nothing.
          */
         private DateToken parseLiteral() {
            StringBuilder sb = new StringBuilder();

            while (position < pattern.length()) {
               char ch = pattern.charAt(position);

               switch (ch) {
               case 'E':
               case 'G':
               case 'M':
               case 'd':
               case 'y':
               case 'u':
                  // Returns without consuming the letter, so the main loop dispatches on it next.
                  // If no text was gathered, it returns null.
                  return (0 != sb.length() ? new LiteralToken(sb.toString()) : null);
               case '\'':
                  // skip the opening quote, then copy up to the closing one
                  ++position;
                  // If the closing quote is missing, the rest of the pattern is copied as literal
                  // text.
                  while (position < pattern.length()) {
                     ch = pattern.charAt(position++);

                     if (ch == '\'') {
                        break;
                     }

                     sb.append(ch);
                  }
                  break;

               default:
                  sb.append(pattern.charAt(position++));
               }
            }

            return (0 != sb.length() ? new LiteralToken(sb.toString()) : null);
         }

         /**
          * Counts the run of ch that starts at position without moving position, so each caller
          * adds the count itself once it has built the token.
          */
         private int countRun(char ch) {
            int index = position;

            for (; index < pattern.length() && pattern.charAt(index) == ch; ++index) {
               ;
            }

            return index - position;
         }
      }

      /**
       * The parser writes its results into dateFields in place and keeps no copy of them.
       */
      public DateFormatParser(String pattern, DateFieldProperties dateFields) {
         this.pattern = pattern;
         this.dateFields = dateFields;
      }

      /**
       * The order of steps matters. applyToken accepts only day, month and year tokens, so the
       * day-of-week and era tokens must be removed before the positional reading starts, and
       * resetDefaults must run first because the later steps set only the parts they find.
       */
      public boolean parse() {
         Tokenizer tokenizer = new Tokenizer();
         if (false == tokenizer.parse()) {
            return false;
         }

         // Make sure of any members that we will conditionally set
         resetDefaults();

         // Apply day of week tokens
         adjustDayOfWeek();

         // Apply era tokens
         extractEra();

         // convert the remaining parsed tokens into a real date
         int index = applyLiteral(0, 0); // Prefix

         // Only the first element sets the order: a day gives dayMonthYear, a month gives
         // monthDayYear and a year gives yearMonthDay. For "dd/MM/yyyy" the steps go 0, 1, 2, 3,
         // 4, 5, which sets the day, first "/", month, second "/" and year, and no suffix. Any
         // tokens after the third element and its literal are ignored.
         index = applyLiteral(applyToken(index, true), 1); // first element
         index = applyLiteral(applyToken(index, false), 2); // second element
         index = applyLiteral(applyToken(index, false), 3); // third element

         return true;
      }

      /**
       * Every part the later steps may leave unset is given its "none" value or an empty
       * separator. For example, "MM/yy" ends with DayType.noDay.
       */
      private void resetDefaults() {
         // Set defaults that will not be set in some cases
         dateFields.setDateOrder(DateOrder.yearMonthDay);
         dateFields.setYearType(YearType.noYear);
         dateFields.setMonthType(MonthType.noMonth);
         dateFields.setDayType(DayType.noDay);

         dateFields.setZeroSeparator("");
         dateFields.setFirstSeparator("");
         dateFields.setSecondSeparator("");
         dateFields.setThirdSeparator("");

         dateFields.setDayOfWeekType(DayOfWeekType.noDayOfWeek);
         dateFields.setDayOfWeekPosition(DayOfWeekPosition.leadingDayOfWeek);
         dateFields.setDayOfWeekEnclosure(DayOfWeekEnclosure.none);
         dateFields.setDayOfWeekSeparator("");

         dateFields.setEraType(EraType.noEra);
      }

      /**
       * Uses only the first day-of-week token. It is trailing if a day, month or year comes before
       * it, and leading otherwise. For "EEEE, d MMMM yyyy", index is 0 and the position is
       * leading. The token is removed, and then ", " becomes the day-of-week separator and is
       * removed too. For "yyyy/MM/dd (EEE)", index is 6 and the position is trailing. The brackets
       * are trimmed away, the day of week and everything after it are removed, and " " becomes the
       * separator.
       */
      private void adjustDayOfWeek() {
         boolean foundDate = false;
         int index = -1;

         // find the day of week; if a day, month or year comes before it,
         // the day of week is trailing
         for (int i = 0; i < tokens.size(); ++i) {
            switch (tokens.get(i).getType()) {
            case DateToken.DAY:
            case DateToken.MONTH:
            case DateToken.YEAR:
               foundDate = true;
               break;

            case DateToken.DAY_OF_WEEK:
               index = i;
               break;

            default:
               break;
            }

            if (-1 != index) {
               break;
            }
         }

         if (-1 == index) {
            return;
         }

         dateFields.setDayOfWeekType(((DayOfWeekToken)tokens.get(index)).getDayOfWeekType());
         dateFields.setDayOfWeekPosition(foundDate ? DayOfWeekPosition.trailingDayOfWeek : DayOfWeekPosition.leadingDayOfWeek);
         dateFields.setDayOfWeekEnclosure(DayOfWeekEnclosure.none);

         // here we check for two cases: one is the case of "(EEE)" and the other is "[EEE]"
         // (or the full-width equivalents).
         if (index >= 1 && index + 1 < tokens.size()) {
            // we need to check that the prior token is a literal and the next
            // token is a literal
            DateToken priorToken = tokens.get(index - 1);
            DateToken nextToken = tokens.get(index + 1);

            if (priorToken.getType() == DateToken.LITERAL && nextToken.getType() == DateToken.LITERAL) {
               LiteralToken priorLiteral = (LiteralToken)priorToken;
               LiteralToken nextLiteral = (LiteralToken)nextToken;

               String priorText = priorLiteral.getText();
               String nextText = nextLiteral.getText();

               // The tokenizer never produces an empty literal, and the text has not been trimmed
               // yet at this point, so both charAt calls are in range.
               char ch1 = priorText.charAt(priorText.length() - 1);
               char ch2 = nextText.charAt(0);

               if (ch1 == '(' && ch2 == ')') {
                  dateFields.setDayOfWeekEnclosure(DayOfWeekEnclosure.inParentheses);
               }
               else if (ch1 == '[' && ch2 == ']') {
                  dateFields.setDayOfWeekEnclosure(DayOfWeekEnclosure.inSquareBrackets);
               }
               else if (ch1 == '\uff08' && ch2 == '\uff09') {
                  dateFields.setDayOfWeekEnclosure(DayOfWeekEnclosure.inFWParentheses);
               }
               else if (ch1 == '\uff3b' && ch2 == '\uff3d') {
                  dateFields.setDayOfWeekEnclosure(DayOfWeekEnclosure.inFWSquareBrackets);
               }

               // The brackets are trimmed from the neighbouring literals only when a matching pair
               // was found, so a mixed pair such as "(EEE]" stays as literal text.
               if (dateFields.getDayOfWeekEnclosure() != DayOfWeekEnclosure.none) {
                  priorLiteral.setText(priorText.substring(0, priorText.length() - 1));
                  nextLiteral.setText(nextText.substring(1));
               }
            }
         }

         // A leading day of week has only literals before it, so removing tokens 0 through index
         // drops the day of week and any text in front of it, such as an opening bracket's
         // remaining text.
         if (dateFields.getDayOfWeekPosition() == DayOfWeekPosition.leadingDayOfWeek) {
            removeTokens(0, index + 1);
         }
         else if (dateFields.getDayOfWeekPosition() == DayOfWeekPosition.trailingDayOfWeek) {
            // A trailing day of week is removed together with every token after it, including a
            // closing literal that may now be empty.
            removeTokens(index, tokens.size() - index);
         }

         // what's left is a prefix or a suffix
         if (dateFields.getDayOfWeekPosition() == DayOfWeekPosition.leadingDayOfWeek) {
            // we have a prefix.
            if (tokens.size() > 0 && tokens.get(0).getType() == DateToken.LITERAL) {
               LiteralToken prefix = (LiteralToken)tokens.get(0);
               String value = prefix.getText();

               dateFields.setDayOfWeekSeparator(value);

               removeTokens(0, 1);
            }
         }
         else if (dateFields.getDayOfWeekPosition() == DayOfWeekPosition.trailingDayOfWeek) {
            if (tokens.size() > 0 && tokens.get(tokens.size() - 1).getType() == DateToken.LITERAL) {
               LiteralToken suffix = (LiteralToken)tokens.get(tokens.size() - 1);
               String value = suffix.getText();

               dateFields.setDayOfWeekSeparator(value);

               removeTokens(tokens.size() - 1, 1);
            }
         }
      }

      /**
       * Removes count tokens, all at the same start index, because each removal shifts the rest of
       * the list down. Callers keep start plus count within the list size.
       */
      private void removeTokens(int start, int count) {
         while (count-- > 0) {
            tokens.remove(start);
         }
      }

      /**
       * Only the first era token is used. Its place in the pattern is not recorded: the era type
       * is copied and the token is dropped.
       */
      private void extractEra() {
         // Extract the era token and apply it
         int index = -1;

         for (int i = 0; i < tokens.size(); ++i) {
            switch (tokens.get(i).getType()) {
            case DateToken.ERA:
               index = i;
               break;

            default:
               break;
            }

            if (-1 != index) {
               break;
            }
         }

         if (-1 != index) {
            EraToken eraToken = (EraToken)tokens.get(index);

            dateFields.setEraType(eraToken.getEraType());

            removeTokens(index, 1);
         }
      }

      /**
       * Sets the form of the element at index and, when checkField is true, also sets the date
       * order from that element's kind. Past the end of the list it returns index unchanged, so a
       * missing element keeps its reset default. In every other case it returns index plus one.
       */
      private int applyToken(int index, boolean checkField) {
         if (index >= tokens.size()) {
            return index;
         }

         DateToken nextToken = tokens.get(index);

         switch (nextToken.getType()) {
         case DateToken.DAY:
            if (checkField) {
               dateFields.setDateOrder(DateOrder.dayMonthYear);
            }

            dateFields.setDayType(((DayToken)tokens.get(index)).getDayType());
            break;

         case DateToken.MONTH:
            if (checkField) {
               dateFields.setDateOrder(DateOrder.monthDayYear);
            }

            dateFields.setMonthType(((MonthToken)tokens.get(index)).getMonthType());
            break;

         case DateToken.YEAR:
            if (checkField) {
               dateFields.setDateOrder(DateOrder.yearMonthDay);
            }

            dateFields.setYearType(((YearToken)tokens.get(index)).getYearType());
            break;

         default:
            CrystalAssert.ASSERT(false, "Unexpected DateToken");
         }

         // Next token
         ++index;
         return index;
      }

      /**
       * Stores the literal at index in separator slot literalPosition (0 for the prefix, 1 and 2
       * between elements, 3 for the suffix) and steps past it. If the token is not a literal, or
       * index is past the end, the slot keeps its empty default and index does not move.
       */
      private int applyLiteral(int index, int literalPosition) {
         if (index < tokens.size()) {
            DateToken nextToken = tokens.get(index);

            if (nextToken.getType() == DateToken.LITERAL) {
               LiteralToken literalToken = (LiteralToken)tokens.get(index);

               switch (literalPosition) {
               case 0: // prefix
                  dateFields.setZeroSeparator(literalToken.getText());
                  break;

               case 1: // separator after the first element
                  dateFields.setFirstSeparator(literalToken.getText());
                  break;

               case 2: // separator after the second element
                  dateFields.setSecondSeparator(literalToken.getText());
                  break;

               case 3: // postfix
                  dateFields.setThirdSeparator(literalToken.getText());
                  break;

               default:
                  CrystalAssert.ASSERT(false, "Unexpected literal");
               }

               // Next token
               ++index;
            }
         }

         return index;
      }
   }

   /**
    * Reads a SimpleDateFormat time pattern in one left-to-right scan into TimeFieldProperties, and
    * also copies the am and pm strings from the format's symbols. The helpers share and advance
    * the position field, and the hour and minute helpers consume the literal text that follows
    * their field.
    */
   private static class TimeFormatParser {
      private DateFormatSymbols symbols;
      private String pattern;
      private int position = 0;
      private TimeFieldProperties timeFields;

      public TimeFormatParser(SimpleDateFormat simpleFormat, TimeFieldProperties timeFieldProperties) {
         this.symbols = simpleFormat.getDateFormatSymbols();
         pattern = simpleFormat.toPattern();
         this.timeFields = timeFieldProperties;
      }

      /**
       * For example, "h:mm a" sets mod12 and an unpadded hour with ":" as the hour-minute
       * separator. It then sets zero-padded minutes. Because the text after the minutes is
       * followed by 'a' and not 's', the minute-second separator is taken from getAmPmPattern().
       * Finally the am/pm marker is placed after.
       */
      public boolean parse() {
         position = 0;

         resetDefaults();

         // Index 0 holds the am string and index 1 the pm string. A missing or null entry keeps
         // the empty string set by resetDefaults.
         String[] strings = symbols.getAmPmStrings();

         if (null != strings) {
            if (strings.length > 0 && null != strings[0]) {
               timeFields.setAmString(strings[0]);
            }

            if (strings.length > 1 && null != strings[1]) {
               timeFields.setPmString(strings[1]);
            }
         }

         // true once an hour, minute or second field has been read
         boolean haveTimeField = false;

         while (position < pattern.length()) {
            switch (pattern.charAt(position)) {
            case 'h':
            case 'H':
               haveTimeField = true;
               parseHour();
               break;

            case 'm':
               haveTimeField = true;
               parseMinute();
               break;

            case 's':
               haveTimeField = true;
               parseSecond();
               break;

            case 'a':
               // haveTimeField is already true for any hour, minute or second letter that came
               // earlier, so "a h:mm" gives AMPMType.before and "h:mm a" gives after.
               parseAmPm(haveTimeField);
               break;

            case '\'':
               readLiteral();
               break;

            // Characters that start no field are skipped one at a time with no effect. These
            // include text after the seconds and letters such as 'k' or 'z'.
            default:
               ++position;
            }
         }

         return true;
      }

      /**
       * Sets every time setting to a starting value, because parse sets only the parts it finds in
       * the pattern.
       */
      private void resetDefaults() {
         timeFields.setClockType(ClockType.mod24);
         timeFields.setHourType(HourType.noHour);
         timeFields.setHourMinuteSeparator("");
         timeFields.setMinuteType(MinuteType.noMinute);
         timeFields.setMinuteSecondSeparator("");
         timeFields.setSecondType(SecondType.noSecond);
         timeFields.setAMPMType(AMPMType.after);
         timeFields.setAmString("");
         timeFields.setPmString("");
      }

      /**
       * Reads at most two hour letters. The first letter sets the clock type, and a second letter
       * of either case selects the zero-padded hour.
       */
      private void parseHour() {
         // 'h' means a 12 hour clock, 'H' a 24 hour clock
         char ch = peekChar();

         if (ch == 'h') {
            timeFields.setClockType(ClockType.mod12);
         }
         else {
            timeFields.setClockType(ClockType.mod24);
         }

         ++position;
         ch = peekChar();

         if (ch == 'h' || ch == 'H') {
            timeFields.setHourType(HourType.numericHour);
            ++position;
         }
         else {
            timeFields.setHourType(HourType.numericHourNoLeadingZero);
         }

         // The separator is all the text up to the next time letter, with quoted text included. It
         // is empty when the next field follows straight away.
         String separator = readLiteral();

         timeFields.setHourMinuteSeparator(separator);
      }

      /**
       * Like parseHour, reads at most two letters. "m" gives minutes without padding and "mm"
       * gives zero-padded minutes.
       */
      private void parseMinute() {
         ++position;
         char ch = peekChar();
         if (ch == 'm') {
            timeFields.setMinuteType(MinuteType.numericMinute);
            ++position;
         }
         else {
            timeFields.setMinuteType(MinuteType.numericMinuteNoLeadingZero);
         }
         // readLiteral stops at the next time letter or at the end of the pattern. Its text
         // becomes the minute-second separator only when that next letter is 's'.
         String separator = readLiteral();
         // Text not followed by seconds, such as the space before a trailing 'a', separates no
         // seconds; the hour separator is taken for them then.
         timeFields.setMinuteSecondSeparator(peekChar() == 's' ? separator : timeFields.getAmPmPattern());
      }

      /**
       * Reads no separator after the seconds, so any text that follows is left for the main loop
       * to skip.
       */
      private void parseSecond() {
         ++position;

         char ch = peekChar();
         if (ch == 's') {
            timeFields.setSecondType(SecondType.numericSecond);
            ++position;
         }
         else {
            timeFields.setSecondType(SecondType.numericSecondNoLeadingZero);
         }
      }

      /**
       * Consumes the whole run of 'a'. Only where the marker sits matters, not how many letters it
       * has.
       */
      private void parseAmPm(boolean haveTimeField) {
         while (peekChar() == 'a') {
            ++position;
         }

         if (haveTimeField) {
            timeFields.setAMPMType(AMPMType.after);
         }
         else {
            timeFields.setAMPMType(AMPMType.before);
         }
      }

      /**
       * Stops without consuming at h, H, m, s or a, so the main loop dispatches that field next.
       * Quoted text goes through appendQuoted, so letters inside quotes do not end the literal.
       * For example, after "H" in "H 'h' mm", this returns " h ".
       */
      private String readLiteral() {
         StringBuilder sb = new StringBuilder();

         int len = pattern.length();

         while (position < len) {
            switch (pattern.charAt(position)) {
            case 'h':
            case 'H':
            case 'm':
            case 's':
            case 'a':
               return sb.toString();
            case '\'':
               appendQuoted(sb);
               break;
            default:
               sb.append(pattern.charAt(position++));
            }
         }

         return sb.toString();
      }

      /**
       * Called with position on the opening quote. A doubled quote inside becomes one quote, so
       * "'o''clock'" gives o'clock. If the closing quote is missing, everything to the end of the
       * pattern is copied.
       */
      private void appendQuoted(StringBuilder sb) {
         char ch;
         int len = pattern.length();
         ++position;
         while (position < len) {
            ch = pattern.charAt(position);
            if (ch == '\'') {
               // A doubled quote stands for a literal quote
               if (position + 1 < len) {
                  if (pattern.charAt(position + 1) == '\'') {
                     sb.append('\'');
                     position += 2;
                     continue;
                  }
               }
               ++position;
               return;
            }
            sb.append(pattern.charAt(position++));
         }
      }

      /**
       * Returns the NUL character past the end of the pattern. It matches no pattern letter, so
       * callers treat the end of the pattern as the end of a run.
       */
      private char peekChar() {
         char ch = '\000';
         if (position < pattern.length()) {
            ch = pattern.charAt(position);
         }
         return ch;
      }
   }

   // Gives tests access to the private parsing methods
   public static class TestHelper {
      /**
       * Runs the same date parser that createDateProperties uses, on any pattern, and writes into
       * the given properties.
       */
      static public void testParseDatePattern(DateFieldProperties dateFields, String pattern) {
         SystemFieldProperties.parseDatePattern(dateFields, pattern);
      }

      /**
       * Runs the same time parser that createTimeProperties uses, on the given format, and writes
       * into the given properties.
       */
      static public void testParseTimePattern(TimeFieldProperties timeFields, SimpleDateFormat simpleFormat) {
         SystemFieldProperties.parseTimePattern(timeFields, simpleFormat);
      }
   }

   // cache of field properties based on locale used to format datetime values
   static private Map<Locale, FieldProperties> shortDateCache = Collections.synchronizedMap(new HashMap<Locale, FieldProperties>());
   /**
    * Kept apart from shortDateCache because the date part depends on the long/short choice, while
    * the other parts are built the same way for both. Nothing in this class removes entries, so
    * every locale seen stays cached.
    */
   static private Map<Locale, FieldProperties> longDateCache = Collections.synchronizedMap(new HashMap<Locale, FieldProperties>());

   /**
    * All members are static, so no instances are made.
    */
   private SystemFieldProperties() {
   }

   /**
    * Return the appropriate merged field properties to use for import.
    *
    * @param locale
    *           the locale used to format datetime values in this field
    * @param valueType
    *           the type of value in this field object
    * @param existingProperties
    *           the properties that will be kept from the existing fields
    * @return the properties resulting from merging the existing and system properties.
    */
   public static FieldProperties forImport(Locale locale, ValueType valueType, FieldProperties existingProperties) {

      // Only a useWindowsLongDate default selects the long-date cache. Any other default type,
      // including none, uses the short-date cache.
      boolean useWindowsLongDate = (existingProperties.getDateProperties().getSystemDefaultType() == DateSystemDefaultType.useWindowsLongDate);

      // On a cache miss the properties are built and stored for the locale, so later calls for the
      // same locale and date length reuse them.
      FieldProperties systemProperties = getCachedProperties(locale, useWindowsLongDate);
      if (systemProperties == null) {
         // no system properties for the specified locale - fall back to using Canada
         systemProperties = getCachedProperties(Locale.CANADA, useWindowsLongDate);
      }

      if (systemProperties != null) {
         // Passing true means every merge helper runs, and each one decides from valueType whether
         // system values apply.
         return mergeFieldProperties(systemProperties, valueType, existingProperties, true);
      }

      return null;
   }

   /**
    * Return the appropriate merged field properties to use for export.
    *
    * @param locale
    *           the locale used to format datetime values in this field
    * @param valueType
    *           the type of value in this field object
    * @param existingProperties
    *           the properties that will be kept from the existing fields
    * @return the properties resulting from merging the existing and system properties.
    */
   public static FieldProperties forExport(Locale locale, ValueType valueType, FieldProperties existingProperties) {
      // Looks up the cache the same way as forImport, but merges with forImport false, so only the
      // parts that suit valueType are merged.
      boolean useWindowsLongDate = (existingProperties.getDateProperties().getSystemDefaultType() == DateSystemDefaultType.useWindowsLongDate);

      FieldProperties systemProperties = getCachedProperties(locale, useWindowsLongDate);
      if (systemProperties == null) {
         // no system properties for the specified locale - fall back to using Canada
         systemProperties = getCachedProperties(Locale.CANADA, useWindowsLongDate);
      }

      if (systemProperties != null) {
         return mergeFieldProperties(systemProperties, valueType, existingProperties, false);
      }

      return null;
   }

   /**
    * Return the cached field properties for the specified locale, creating them if needed.
    */
   private static FieldProperties getCachedProperties(Locale locale, boolean useWindowsLongDate) {
      // The caches are synchronised maps, but the lookup and the put are separate steps.
      // Concurrent first use for one locale may build the properties twice, and the last put wins.
      FieldProperties properties = useWindowsLongDate ? longDateCache.get(locale) : shortDateCache.get(locale);
      // createProperties stores the new properties in the matching cache itself.
      if (properties == null) {
         properties = createProperties(locale, useWindowsLongDate);
      }

      return properties;
   }

   /**
    * Each part is built from the locale on its own. The boolean, date-time and string parts are
    * default objects that do not depend on the locale. The result goes into the long or short
    * cache according to useWindowsLongDate.
    */
   private static FieldProperties createProperties(Locale locale, boolean useWindowsLongDate) {
      NumericFieldProperties numericProperties = createNumericFormat(locale);
      NumericFieldProperties currencyProperties = createCurrencyFormat(locale);
      BooleanFieldProperties booleanProperties = createBooleanProperties(locale);
      DateFieldProperties dateProperties = createDateProperties(locale, useWindowsLongDate);
      TimeFieldProperties timeProperties = createTimeProperties(locale);
      DateTimeFieldProperties dateTimeProperties = createDateTimeProperties(locale);
      StringFieldProperties stringProperties = createStringProperties(locale);

      FieldProperties fieldProperties = new FieldProperties(
         false,
         true,
         numericProperties,
         currencyProperties,
         booleanProperties,
         dateProperties,
         timeProperties,
         dateTimeProperties,
         stringProperties);

      if (useWindowsLongDate) {
         longDateCache.put(locale, fieldProperties);
      }
      else {
         shortDateCache.put(locale, fieldProperties);
      }

      return fieldProperties;
   }

   private static NumericFieldProperties createNumericFormat(Locale defaultLocale) {
      return createNumeric(defaultLocale, false);
   }

   private static NumericFieldProperties createCurrencyFormat(Locale defaultLocale) {
      return createNumeric(defaultLocale, true);
   }

   /**
    * The decimal places come first from the currency formatter's minimum fraction digits. For
    * plain numbers the decimal formatter supplies everything else, and its digits are used only
    * when the currency count is 0. For example, a currency count of 2 gives plain numbers 2
    * decimal places too.
    */
   private static NumericFieldProperties createNumeric(Locale defaultLocale, boolean forCurrency) {
      NumericFieldProperties numberFields = new NumericFieldProperties();

      NumberFormat numberFormat = FormatterCache.GetDecimalCurrencyFormatter(defaultLocale);
      int decimalPlaces = numberFormat.getMinimumFractionDigits();
      if (false == forCurrency) {
         numberFormat = FormatterCache.GetDecimalFormatter(defaultLocale);

         if (0 == decimalPlaces) {
            decimalPlaces = numberFormat.getMinimumFractionDigits();
         }
      }

      String negativePrefix = "";
      String negativeSuffix = "";
      String positivePrefix = "";
      String positiveSuffix = "";

      // If the formatter is null, nothing is copied and numberFields keeps its constructor
      // defaults.
      if (null != numberFormat) {
         numberFields.clampDecimalPlaces(decimalPlaces);
         numberFields.setUseThousandsSeparators(numberFormat.isGroupingUsed());

         DecimalFormatSymbols symbols = null;

         // When the formatter is not a DecimalFormat, the symbols come straight from the locale.
         // The affixes stay empty and the negative type is not set.
         if (false == (numberFormat instanceof DecimalFormat)) {
            symbols = new DecimalFormatSymbols(defaultLocale);
         }
         else {
            DecimalFormat decimalFormat = (DecimalFormat)numberFormat;
            symbols = decimalFormat.getDecimalFormatSymbols();

            negativePrefix = decimalFormat.getNegativePrefix();
            negativePrefix = negativePrefix.trim();

            negativeSuffix = decimalFormat.getNegativeSuffix();
            negativeSuffix = negativeSuffix.trim();

            positivePrefix = decimalFormat.getPositivePrefix();
            positivePrefix = positivePrefix.trim();

            positiveSuffix = decimalFormat.getPositiveSuffix();
            positiveSuffix = positiveSuffix.trim();

            // The affixes are compared after trimming, and mostly by length. When the negative and
            // positive affixes have matching lengths the type is none. For example, a negative
            // prefix "(" with suffix ")" is bracketed. A negative suffix "-" with equal prefixes
            // is trailingMinus. A negative prefix "-" against an empty positive prefix stays
            // leadingMinus.
            NegativeType negativeType = NegativeType.leadingMinus;

            // check if negative and positive prefixes and suffixes are the same length
            if (negativePrefix.length() == positivePrefix.length() && negativeSuffix.length() == positiveSuffix.length()) {
               negativeType = NegativeType.none;
            }
            // check for bracketed format - if prefix and suffix contain opening and closing brackets respectively
            else if ((negativePrefix.startsWith("(") && negativeSuffix.endsWith(")"))
               || (negativePrefix.endsWith("(") && negativeSuffix.startsWith(")"))) {
               negativeType = NegativeType.bracketed;
            }
            // check for trailing minus - that prefixes are the same length and the suffix contains a minus sign
            else if (negativePrefix.length() == positivePrefix.length() && negativeSuffix.indexOf("-") != -1) {
               negativeType = NegativeType.trailingMinus;
            }

            numberFields.setNegativeType(negativeType);
         }

         if (null != symbols) {
            if (forCurrency) {
               // Currency uses the monetary decimal separator, which can differ from the plain
               // decimal separator.
               numberFields.setDecimalSymbol(String.valueOf(symbols.getMonetaryDecimalSeparator()));
            }
            else {
               numberFields.setDecimalSymbol(String.valueOf(symbols.getDecimalSeparator()));
            }

            numberFields.setThousandSymbol(String.valueOf(symbols.getGroupingSeparator()));

            if (forCurrency) {
               String currencySymbol = null;

               // The currency symbol comes from defaultLocale, the same locale as the number
               // layout.
               Locale currencyLocale = defaultLocale;

               if (null != currencyLocale) {
                  // Builds new symbols for the same locale to read the currency symbol. If none is
                  // returned, "$" is used.
                  symbols = new DecimalFormatSymbols(currencyLocale);
                  currencySymbol = symbols.getCurrencySymbol();
               }

               if (null == currencySymbol) {
                  currencySymbol = "$";
               }

               numberFields.setCurrencySymbol(currencySymbol);
               numberFields.setCurrencySymbolType(CurrencySymbolType.floating);

               // default to leading currency outside negative
               CurrencyPosition currencyPositionType = CurrencyPosition.leadingCurrencyOutsideNegative;

               // The comparisons use the trimmed affixes. When the symbol stands alone as the
               // positive suffix it is trailing, and it moves inside the negative sign only when a
               // trailing or bracketed negative suffix starts with the symbol.
               if (0 == positivePrefix.length() && positiveSuffix.equals(currencySymbol)) {
                  currencyPositionType = CurrencyPosition.trailingCurrencyOutsideNegative;

                  if (numberFields.getNegativeType() == NegativeType.trailingMinus || numberFields.getNegativeType() == NegativeType.bracketed) {
                     if (negativeSuffix.startsWith(currencySymbol)) {
                        currencyPositionType = CurrencyPosition.trailingCurrencyInsideNegative;
                     }
                  }
               }
               else if (positivePrefix.equals(currencySymbol) && 0 == positiveSuffix.length()) {
                  // A leading symbol moves inside the negative sign only when the negative type is
                  // leading or bracketed and the negative prefix ends with the symbol. Otherwise
                  // it keeps the leading-outside default.
                  if (numberFields.getNegativeType() == NegativeType.leadingMinus || numberFields.getNegativeType() == NegativeType.bracketed) {
                     if (negativePrefix.endsWith(currencySymbol)) {
                        currencyPositionType = CurrencyPosition.leadingCurrencyInsideNegative;
                     }
                  }
               }

               numberFields.setCurrencyPositionType(currencyPositionType);
            }
         }
      }

      return numberFields;
   }

   /**
    * The locale is not used, so every locale gets default boolean settings.
    */
   private static BooleanFieldProperties createBooleanProperties(Locale defaultLocale) {
      return new BooleanFieldProperties();
   }

   /**
    * Uses the long or short date formatter according to the flag and records that choice. The
    * calendar type comes from the formatter's calendar. The pattern is parsed only when the
    * formatter is a SimpleDateFormat; otherwise the date layout keeps its constructor defaults.
    */
   private static DateFieldProperties createDateProperties(Locale defaultLocale, boolean useWindowsLongDate) {
      DateFieldProperties dateFields = new DateFieldProperties();

      DateFormat dateFormat = null;

      if (useWindowsLongDate) {
         dateFields.setWindowsDefaultType(DateSystemDefaultType.useWindowsLongDate);
         dateFormat = FormatterCache.GetLongDateFormatter(Calendar.getInstance(defaultLocale), defaultLocale);
      }
      else {
         dateFields.setWindowsDefaultType(DateSystemDefaultType.useWindowsShortDate);
         dateFormat = FormatterCache.GetShortDateFormatter(Calendar.getInstance(defaultLocale), defaultLocale);
      }

      dateFields.setCalendarType(calendarType(dateFormat.getCalendar()));

      if (dateFormat instanceof SimpleDateFormat) {
         SimpleDateFormat simpleDateFormat = (SimpleDateFormat)dateFormat;
         String pattern = simpleDateFormat.toPattern();
         parseDatePattern(dateFields, pattern);
      }

      return dateFields;
   }

   private static void parseDatePattern(DateFieldProperties dateFields, String pattern) {
      new DateFormatParser(pattern, dateFields).parse();
   }

   /**
    * Maps the ICU calendar subclass to a calendar type, with the Buddhist calendar mapped to
    * thaiCalendar. Any other calendar counts as Gregorian.
    */
   private static CalendarType calendarType(Calendar calendar) {
      if (calendar instanceof JapaneseCalendar) {
         return CalendarType.japaneseCalendar;
      }
      else if (calendar instanceof IslamicCalendar) {
         return CalendarType.hijriCalendar;
      }
      else if (calendar instanceof HebrewCalendar) {
         return CalendarType.hebrewCalendar;
      }
      else if (calendar instanceof BuddhistCalendar) {
         return CalendarType.thaiCalendar;
      }

      return CalendarType.gregorianCalendar;
   }

   /**
    * The time layout is filled in only when the locale's time formatter is a SimpleDateFormat.
    * Otherwise the constructor defaults stay.
    */
   private static TimeFieldProperties createTimeProperties(Locale defaultLocale) {
      TimeFieldProperties timeFields = new TimeFieldProperties();

      DateFormat dateFormat = FormatterCache.GetTimeFormatter(Calendar.getInstance(defaultLocale), defaultLocale);

      if (dateFormat instanceof SimpleDateFormat) {
         SimpleDateFormat simpleDateFormat = (SimpleDateFormat)dateFormat;
         parseTimePattern(timeFields, simpleDateFormat);
      }

      return timeFields;
   }

   private static void parseTimePattern(TimeFieldProperties timeFields, SimpleDateFormat simpleFormat) {
      new TimeFormatParser(simpleFormat, timeFields).parse();
   }

   /**
    * The locale is not used, and neither is it in createStringProperties below.
    */
   private static DateTimeFieldProperties createDateTimeProperties(Locale defaultLocale) {
      return new DateTimeFieldProperties();
   }

   private static StringFieldProperties createStringProperties(Locale defaultLocale) {
      return new StringFieldProperties();
   }

   /**
    * Merge the existing and system properties.
    *
    * @param systemProperties
    *           the system properties
    * @param valueType
    *           the ValueType of the field the existing properties are being merged to
    * @param existingProperties
    *           the existing properties
    * @param forImport
    *           false if the format was for export; otherwise for import.
    */
   private static FieldProperties mergeFieldProperties(FieldProperties systemProperties, ValueType valueType, FieldProperties existingProperties, boolean forImport) {
      // init everything to null and then set the properties with all of the individual merge
      // functions. if there isn't a field for the corresponding valueType then the merge
      // function will not update this field at all.

      NumericFieldProperties numericFormat = null;
      NumericFieldProperties currencyFormat = null;
      BooleanFieldProperties booleanFormat = null;
      DateFieldProperties dateFormat = null;
      TimeFieldProperties timeFormat = null;
      DateTimeFieldProperties dateTimeFormat = null;
      StringFieldProperties stringFormat = null;

      // if forImport is true then we keep all the property types
      if (forImport) {
         // For import every helper runs. A helper whose value type does not match returns the
         // existing part unchanged, so only matching parts take system values. The currency part
         // passes the system currency properties as both of its first two arguments.
         numericFormat = mergeNumeric(systemProperties.getNumericProperties(), systemProperties.getCurrencyFieldProperties(), valueType, existingProperties.getNumericProperties());
         currencyFormat = mergeNumeric(systemProperties.getCurrencyFieldProperties(), systemProperties.getCurrencyFieldProperties(), valueType, existingProperties.getCurrencyFieldProperties());
         booleanFormat = mergeBoolean(systemProperties.getBooleanProperties(), valueType, existingProperties.getBooleanProperties());
         dateFormat = mergeDate(systemProperties.getDateProperties(), valueType, existingProperties.getDateProperties());
         timeFormat = mergeTime(systemProperties.getTimeProperties(), valueType, existingProperties.getTimeProperties());
         dateTimeFormat = mergeDateTime(systemProperties.getDateTimeProperties(), valueType, existingProperties.getDateTimeProperties());
         stringFormat = mergeString(systemProperties.getStringProperties(), valueType, existingProperties.getStringProperties());
      }
      else {
         // For export a helper runs only for the value codes listed under it, and all other parts
         // stay null. Code 15 merges the date, time and date-time parts together.
         switch (valueType.value()) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
            // The system currency properties are passed as the second argument, so a non-currency
            // field that shows a currency symbol takes the locale's currency symbol and position.
            numericFormat = mergeNumeric(systemProperties.getNumericProperties(), systemProperties.getCurrencyFieldProperties(), valueType, existingProperties.getNumericProperties());
            currencyFormat = mergeNumeric(systemProperties.getCurrencyFieldProperties(), systemProperties.getCurrencyFieldProperties(), valueType, existingProperties.getCurrencyFieldProperties());
            break;

         case 8:
            booleanFormat = mergeBoolean(systemProperties.getBooleanProperties(), valueType, existingProperties.getBooleanProperties());
            break;

         case 9:
            dateFormat = mergeDate(systemProperties.getDateProperties(), valueType, existingProperties.getDateProperties());
            break;

         case 10:
            timeFormat = mergeTime(systemProperties.getTimeProperties(), valueType, existingProperties.getTimeProperties());
            break;

         case 15:
            dateFormat = mergeDate(systemProperties.getDateProperties(), valueType, existingProperties.getDateProperties());
            timeFormat = mergeTime(systemProperties.getTimeProperties(), valueType, existingProperties.getTimeProperties());
            dateTimeFormat = mergeDateTime(systemProperties.getDateTimeProperties(), valueType, existingProperties.getDateTimeProperties());
            break;

         default:
            break;
         }

         stringFormat = mergeString(systemProperties.getStringProperties(), valueType, existingProperties.getStringProperties());

         // Export always supplies a date part. When none was merged, a default one is made that
         // keeps the existing field's date default type.
         if (dateFormat == null) {
            dateFormat = new DateFieldProperties();
            dateFormat.setWindowsDefaultType(existingProperties.getDateProperties().getSystemDefaultType());
         }
      }

      // The suppress-if-duplicate flag comes from the existing properties, and the parts come from
      // the merges above.
      FieldProperties propertiesToReturn = new FieldProperties(existingProperties.getSuppressIfDuplicate(), true, numericFormat, currencyFormat, booleanFormat, dateFormat, timeFormat, dateTimeFormat, stringFormat);

      propertiesToReturn.copyFrom(existingProperties);
      // Set after copyFrom, so the returned properties have system-default formatting on whatever
      // copyFrom copied.
      propertiesToReturn.setSystemDefaultFormatting(true);
      return propertiesToReturn;
   }

   /**
    * Codes 0 to 5, 17 and 18 force zero decimal places with rounding to the unit. Codes 6 and 7
    * take their decimal places from the system. Codes 8 to 15 that are listed return the existing
    * part unchanged. Any other code fails the assertion and also returns the existing part. The
    * result is built from existingProperties and then changed.
    */
   private static NumericFieldProperties mergeNumeric(NumericFieldProperties systemProperties, NumericFieldProperties systemSpecificProperties, ValueType valueType, NumericFieldProperties existingProperties) {
      boolean forceToRounding = false;
      NumericFieldProperties returnValue = null;

      switch (valueType.value()) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 17:
      case 18:
         forceToRounding = true;
         break;

      case 6:
      case 7:
         break;

      case 8:
      case 9:
      case 10:
      case 11:
      case 13:
      case 15:
         return existingProperties;

      default:
         CrystalAssert.ASSERT(false, "Invalid value type");
         return existingProperties;
      }

      returnValue = new NumericFieldProperties(existingProperties);

      if (forceToRounding) {
         returnValue.clampDecimalPlaces(0);
         returnValue.setRoundingType(RoundingType.toUnit);
      }
      else {
         // When the existing rounding matched its decimal places, rounding follows the system
         // decimal places. For example, an existing 2 and 2 with a system value of 3 gives
         // rounding from 3 and decimal places from 3. Otherwise the existing rounding type is kept
         // and only the decimal places come from the system.
         if (existingProperties.getDecimalPlacesForRounding() == existingProperties.getDecimalPlaces()) {
            returnValue.setRoundingFromDecimalPlaces(systemProperties.getDecimalPlaces());
            returnValue.clampDecimalPlaces(systemProperties.getDecimalPlaces());
         }
         else {
            returnValue.setRoundingType(existingProperties.getRoundingType());
            returnValue.clampDecimalPlaces(systemProperties.getDecimalPlaces());
         }
      }

      returnValue.setUseThousandsSeparators(systemProperties.isUseThousandSeparator());
      returnValue.setThousandSymbol(systemProperties.getThousandSymbol());
      returnValue.setDecimalSymbol(systemProperties.getDecimalSymbol());

      returnValue.setNegativeType(systemProperties.getNegativeType());
      returnValue.setZeroValue(systemProperties.getZeroValue());

      // A non-currency field that already shows a currency symbol takes its symbol settings from
      // systemSpecificProperties. Every other field takes them from systemProperties. For currency
      // parts both arguments are the same object.
      if (valueType != ValueType.currency && existingProperties.getCurrencySymbolType() != CurrencySymbolType.none) {
         returnValue.setCurrencySymbol(systemSpecificProperties.getCurrencySymbol());
         returnValue.setCurrencySymbolType(systemSpecificProperties.getCurrencySymbolType());
         returnValue.setCurrencyPositionType(systemSpecificProperties.getCurrencyPosition());
      }
      else {
         returnValue.setCurrencySymbol(systemProperties.getCurrencySymbol());
         returnValue.setCurrencySymbolType(systemProperties.getCurrencySymbolType());
         returnValue.setCurrencyPositionType(systemProperties.getCurrencyPosition());
      }

      return returnValue;
   }

   /**
    * Boolean formatting has no locale-based settings, so the existing part is returned unchanged.
    * mergeDateTime and mergeString below work the same way.
    */
   private static BooleanFieldProperties mergeBoolean(BooleanFieldProperties systemProperties, ValueType valueType, BooleanFieldProperties existingProperties) {
      return existingProperties;
   }

   /**
    * Only codes 9 and 15 take the system date layout: default type, calendar, order, element
    * forms, day-of-week settings, era and all separators. Listed codes keep the existing part.
    * Unknown codes fail the assertion and keep it too.
    */
   private static DateFieldProperties mergeDate(DateFieldProperties systemProperties, ValueType valueType, DateFieldProperties existingProperties) {
      DateFieldProperties returnValue = null;

      switch (valueType.value()) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 10:
      case 11:
      case 13:
      case 17:
      case 18:
         return existingProperties;
      case 9:
      case 15:
         returnValue = new DateFieldProperties(existingProperties);
         returnValue.setWindowsDefaultType(systemProperties.getSystemDefaultType());
         returnValue.setCalendarType(systemProperties.getCalendarType());
         returnValue.setDateOrder(systemProperties.getDateOrder());
         returnValue.setYearType(systemProperties.getYearType());
         returnValue.setMonthType(systemProperties.getMonthType());
         returnValue.setDayType(systemProperties.getDayType());

         returnValue.setDayOfWeekPosition(systemProperties.getDayOfWeekPosition());
         returnValue.setDayOfWeekEnclosure(systemProperties.getDayOfWeekEnclosure());
         returnValue.setDayOfWeekType(systemProperties.getDayOfWeekType());
         returnValue.setEraType(systemProperties.getEraType());

         returnValue.setZeroSeparator(systemProperties.getZeroSeparator());
         returnValue.setFirstSeparator(systemProperties.getFirstSeparator());
         returnValue.setSecondSeparator(systemProperties.getSecondSeparator());
         returnValue.setThirdSeparator(systemProperties.getThirdSeparator());

         returnValue.setDayOfWeekSeparator(systemProperties.getDayOfWeekSeparator());
         return returnValue;

      default:
         CrystalAssert.ASSERT(false, "Invalid value type");
         return existingProperties;
      }
   }

   /**
    * Only codes 10 and 15 build a new time part from the existing one and copy in the system
    * clock, element forms, am/pm placement, am/pm strings and separators. Listed codes keep the
    * existing part, and unknown codes fail the assertion and keep it too.
    */
   private static TimeFieldProperties mergeTime(TimeFieldProperties systemProperties, ValueType valueType, TimeFieldProperties existingProperties) {
      TimeFieldProperties returnValue = null;

      switch (valueType.value()) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 11:
      case 13:
      case 17:
      case 18:
         return existingProperties;
      case 10:
      case 15:
         returnValue = new TimeFieldProperties(existingProperties);

         returnValue.setClockType(systemProperties.getClockType());
         returnValue.setHourType(systemProperties.getHourType());
         returnValue.setMinuteType(systemProperties.getMinuteType());
         returnValue.setSecondType(systemProperties.getSecondType());
         returnValue.setAMPMType(systemProperties.getAmPmType());

         returnValue.setPmString(systemProperties.getMinutePattern());
         returnValue.setAmString(systemProperties.getHourPattern());
         returnValue.setMinuteSecondSeparator(systemProperties.getSecondPattern());
         returnValue.setHourMinuteSeparator(systemProperties.getAmPmPattern());
         return returnValue;

      default:
         CrystalAssert.ASSERT(false, "Invalid value type");
         return existingProperties;
      }
   }

   private static DateTimeFieldProperties mergeDateTime(DateTimeFieldProperties systemProperties, ValueType valueType, DateTimeFieldProperties existingProperties) {
      return existingProperties;
   }

   private static StringFieldProperties mergeString(StringFieldProperties systemProperties, ValueType valueType, StringFieldProperties existingProperties) {
      return existingProperties;
   }
}
