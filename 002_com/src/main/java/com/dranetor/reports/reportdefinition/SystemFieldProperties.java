/*
 * Derives per-locale default formatting settings from ICU number, date and time formatters and
 * merges them into a caller's brand FieldProperties for one value type. getInstance and
 * getInstanceWithAllValueType call lookup, which serves a FieldProperties from one of two static
 * per-locale caches (short or long date style) or builds one through createSettings. The init
 * methods read formatters through FormatterCache, and the nested DateFormatParser and
 * TimeFormatParser take the date and time patterns apart into field settings. The overloaded
 * adaptToValueType methods then choose, by the numeric value of the ValueType, which parts take
 * locale values and which keep the brand's. The two caches are the only state shared between
 * calls, and TestHelper exposes the two pattern parsers.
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
 * Holds no instance state; every entry point is static and shares the two locale caches declared
 * below.
 */
public final class SystemFieldProperties
{
    /**
     * Walks a time pattern once, left to right, with the single cursor m_pos. It writes the clock
     * base, the hour, minute and second styles, the two separators and the AM/PM placement and
     * strings into the given TimeFieldProperties. Each scan method starts on its field letter and
     * leaves m_pos just past what it consumed, so the main loop in parse resumes at the next
     * unread character.
     */
    private static class TimeFormatParser
    {
        /**
         * Symbols of the formatter whose pattern is parsed; only its AM/PM strings are read.
         */
        private DateFormatSymbols m_dfs;
        /**
         * Pattern text taken once in the constructor; calling parse again rescans the same string
         * from the start.
         */
        private String m_cs;
        /**
         * Target object, written by reset and then overwritten by the scan methods for each field
         * the pattern contains.
         */
        private TimeFieldProperties m_tfp;
        /**
         * Read cursor into m_cs shared by every scan method; parse sets it back to 0.
         */
        private int m_pos = 0;

        /**
         * Constructor used when parsing a format.
         */
        public TimeFormatParser(SimpleDateFormat sdf, TimeFieldProperties tfp)
        {
            // Both the symbols and the pattern come from the same SimpleDateFormat, so the AM/PM
            // text belongs to the pattern being read.
            m_dfs = sdf.getDateFormatSymbols();
            m_cs = sdf.toPattern();
            m_tfp = tfp;
        }

        /**
         * Parse the format
         *
         * @return true iff the parse succeeded.
         */
        public boolean parse()
        {
            // Resetting the cursor and the target lets the same parser be run again with the same
            // result.
            m_pos = 0;
            reset();              // Set to defaults

            // Get AM/PM strings from the DateFormatSymbols
            String[] strings = m_dfs.getAmPmStrings();
            // reset has just blanked both strings and must stay ahead of this step. Each string is
            // replaced only when the array has that entry and it is non-null, so a missing PM
            // entry keeps an empty string.
            if (strings != null)
            {
                if (strings.length > 0 && strings[0] != null) // AM string first
                    m_tfp.setAMString(strings[0]);

                if (strings.length > 1 && strings[1] != null) // PM string second
                    m_tfp.setPMString(strings[1]);
            }

            // Now parse the pattern
            boolean bPastHour = false; // Have we seen an hour, minute or second field yet?

            // Each field letter hands off to a scanner that consumes its run and, for hour and
            // minute, the literal after it. For "h:mm:ss a": 'h' gives mod12, and because the next
            // char is ':' it gives numericHourNoLeadingZero with separator ":". Then "mm" gives
            // numericMinute with separator ":", "ss" gives numericSecond, the space is skipped by
            // the default case, and 'a' comes after an hour, so the placement is after.
            while (m_pos < m_cs.length())
            {
                switch (m_cs.charAt(m_pos))
                {
                    // Quoted text that does not directly follow an hour or minute is consumed and
                    // discarded, so letters inside it are never taken as fields.
                    case ('\''):
                        scanLiteral();    // Skip any literal text
                        break;

                    case ('H'):
                    case ('h'):
                        bPastHour = true; // We have the hour part
                        scanHour();
                        break;

                    // Placement depends only on whether an hour, minute or second letter came
                    // earlier; "a h:mm" reaches here with bPastHour false and yields before.
                    case ('a'):
                        scanAMPM(bPastHour);
                        break;

                    case ('m'):
                        bPastHour = true;
                        scanMinute();
                        break;

                    case ('s'):
                        bPastHour = true;
                        scanSecond();
                        break;

                    // Any other character, including pattern letters this parser does not handle,
                    // advances the cursor by one and changes nothing.
                    default:
                        // All other characters are not significant
                        m_pos++;
                        break;
                }
            }
            // The result is true on every path; an empty pattern leaves only the reset defaults.
            return true;
        }

        private void reset()
        {
            m_tfp.setTimeBase(ClockType.mod24);
            m_tfp.setHourType(HourType.noHour);
            m_tfp.setHourMinuteSeparator("");
            m_tfp.setMinuteType(MinuteType.noMinute);
            m_tfp.setMinuteSecondSeparator("");
            m_tfp.setSecondType(SecondType.noSecond);
            m_tfp.setAMPMType(AMPMType.after);
            m_tfp.setAMString("");
            m_tfp.setPMString("");
        }

        /**
         * Called with m_pos on an 'h' or 'H'. The first letter sets the base: 'h' gives mod12 and
         * 'H' gives mod24. A second hour letter of either case makes the type numericHour,
         * otherwise numericHourNoLeadingZero. The literal up to the next field letter becomes the
         * hour-minute separator, so "HH'h'mm" gives the separator "h".
         */
        private void scanHour()
        {
            if (curChar() == 'h')
                m_tfp.setTimeBase(ClockType.mod12);
            else
                m_tfp.setTimeBase(ClockType.mod24);

            // curChar returns 0 past the end, so a lone trailing 'h' reads as the no-leading-zero
            // form without overrunning the string.
            m_pos++;

            if (curChar() == 'h' || curChar() == 'H')
            {
                m_tfp.setHourType(HourType.numericHour);
                m_pos++;
            }
            else
                m_tfp.setHourType(HourType.numericHourNoLeadingZero);

            m_tfp.setHourMinuteSeparator(scanLiteral());
        }

        /**
         * Same scheme as scanHour, applied to 'm': two letters give numericMinute and one gives
         * numericMinuteNoLeadingZero. The literal after the run becomes the minute-second
         * separator; with "H:m" that separator is empty because the literal scan reaches the end.
         */
        private void scanMinute()
        {
            m_pos++;

            if (curChar() == 'm')
            {
                m_tfp.setMinuteType(MinuteType.numericMinute);
                m_pos++;
            }
            else
            {
                m_tfp.setMinuteType(MinuteType.numericMinuteNoLeadingZero);
            }
            m_tfp.setMinuteSecondSeparator(scanLiteral());
        }

        /**
         * Reads one or two 's' letters and collects no separator. Text after the seconds, such as
         * " a", is left to the main loop, which skips it.
         */
        private void scanSecond()
        {
            m_pos++;

            if (curChar() == 's')
            {
                m_tfp.setSecondType(SecondType.numericSecond);
                m_pos++;
            }
            else
            {
                m_tfp.setSecondType(SecondType.numericSecondNoLeadingZero);
            }
        }

        /**
         * Consumes the whole run of 'a' letters; the length of the run does not change the result.
         */
        private void scanAMPM(boolean bPastHour)
        {
            while (curChar() == 'a')
                m_pos++;

            if (bPastHour)
                m_tfp.setAMPMType(AMPMType.after);
            else
                m_tfp.setAMPMType(AMPMType.before);
        }

        /**
         * Collects text from m_pos up to the next H, h, s, m or a, or to the end, and unquotes
         * quoted sections through scanQuotedString. The cursor is left on that letter for the main
         * loop. Other letters stay in the text, so "h z" puts " z" into the hour-minute separator.
         */
        private String scanLiteral()
        {
            StringBuilder r = new StringBuilder();
            int n = m_cs.length();
            while (m_pos < n)
            {
                switch (m_cs.charAt(m_pos))
                {
                    case ('\''):
                        scanQuotedString(r);
                        break;

                    case 'H':
                    case 'h':
                    case 's':
                    case 'm':
                    case 'a':
                        return r.toString();

                    default:
                        r.append(m_cs.charAt(m_pos++));
                        break;
                }
            }
            return r.toString();
        }

        /**
         * Entered with m_pos on an opening tick, and appends the text up to the closing tick. A
         * doubled tick inside the quotes adds one tick, so 'o''clock' yields o'clock. An
         * unterminated quote runs to the end of the pattern.
         */
        private void scanQuotedString(StringBuilder r)
        {
            int n = m_cs.length();
            m_pos++;
            while (m_pos < n)
            {
                if (m_cs.charAt(m_pos) == '\'')                // Hit end quote?
                {
                    if (m_pos + 1 < n                          // Look for paired ticks
                            && m_cs.charAt(m_pos + 1) == '\'') // This is a "paired tick"
                    {
                        r.append('\'');                        // Append one tick
                        m_pos += 2;                            // Eat the paired ticks
                    }
                    else
                    {
                        m_pos++;                               // consume the end quote
                        break;
                    }
                }
                else
                    r.append(m_cs.charAt(m_pos++));            // Scoop up character
            }
        }

        /**
         * Lookahead that yields char 0 past the end, so the letter comparisons in the scan methods
         * simply fail at the end of the pattern instead of throwing.
         */
        private char curChar()
        {
            if (m_pos < m_cs.length())
                return m_cs.charAt(m_pos);
            return 0;
        }
    }

    /**
     * Turns a date pattern into DateFieldProperties in two phases. First an inner Scanner splits
     * the pattern into field and literal tokens in m_tokens. Then parse removes the day-of-week
     * and era tokens, recording their settings and the day-of-week separator. Finally it reads the
     * remaining day, month and year fields and the literals around them by position. Every step
     * after scanning mutates m_tokens, so the steps must run in the order parse calls them.
     */
    private static class DateFormatParser
    {
        /**
         * Pattern after the constructor has quoted a bare " de "; read only by the Scanner.
         */
        private String m_cs;
        private DateFieldProperties m_dfp;
        /**
         * Built by Scanner.scan. parseDayOfWeek and parseEra then remove tokens, so that only day,
         * month, year and literal tokens remain for the positional reads.
         */
        private List<DateToken> m_tokens;

        // This inner class represents a token parsed out of a date
        // format string
        private static class DateToken
        {
            // Date token types
            public static final int literalToken   = 0;
            /**
             * Type codes compared through getType in the parse methods. Every subclass constructor
             * passes its own code, so a token's class always matches its code, and the casts after
             * each type check rely on that.
             */
            public static final int dayToken       = 1;
            public static final int monthToken     = 2;
            public static final int yearToken      = 3;
            public static final int eraToken       = 4;
            public static final int dayOfWeekToken = 5;

            // The type of this token
            private int m_tokenType;

            public int getType()
            {
                return m_tokenType;
            }

            protected DateToken(int tokenType)
            {
                m_tokenType = tokenType;
            }
        }

        // Literal token
        class LiteralToken extends DateToken
        {
            /**
             * Mutable so that parseDayOfWeek can strip an enclosing bracket from the literals
             * beside the day of week.
             */
            private String m_text;

            public LiteralToken(String text)
            {
                super(literalToken);
                m_text = text;
            }

            public String getString()
            {
                return m_text;
            }

            public void setString(String text)
            {
                m_text = text;
            }
        }

        // Day token (numeric only)
        class DayToken extends DateToken
        {
            private DayType m_dayType;

            public DayToken(DayType dayType)
            {
                super(dayToken);
                m_dayType = dayType;
            }

            public DayType getDay()
            {
                return m_dayType;
            }
        }

        // Month token (numeric or named)
        class MonthToken extends DateToken
        {
            private MonthType m_monthType;

            public MonthToken(MonthType monthType)
            {
                super(monthToken);
                m_monthType = monthType;
            }

            public MonthType getMonth()
            {
                return m_monthType;
            }
        }

        // Year token
        class YearToken extends DateToken
        {
            private YearType m_yearType;

            public YearToken(YearType yearType)
            {
                super(yearToken);
                m_yearType = yearType;
            }

            public YearType getYear()
            {
                return m_yearType;
            }
        }

        // Era token
        class EraToken extends DateToken
        {
            private EraType m_eraType;

            public EraToken(EraType eraType)
            {
                super(eraToken);
                m_eraType = eraType;
            }

            public EraType getEra()
            {
                return m_eraType;
            }
        }

        // Day of week token
        class DayOfWeekToken extends DateToken
        {
            private DayOfWeekType m_dayOfWeekType;

            public DayOfWeekToken(DayOfWeekType dayOfWeekType)
            {
                super(dayOfWeekToken);
                m_dayOfWeekType = dayOfWeekType;
            }

            public DayOfWeekType getDayOfWeek()
            {
                return m_dayOfWeekType;
            }
        }

        // Helper class for parsing a pattern. After creating this object,
        // call "scan" to convert the date pattern into a list of tokens
        private class Scanner
        {
            /**
             * Cursor local to this Scanner; a new Scanner starts at 0, and parse creates a fresh
             * one for each run.
             */
            private int m_pos = 0;              // curr pos within m_cs

            public Scanner()
            {
            }

            /**
             * Dispatches on the first character of each run: E, d, M, y or u, and G start field
             * tokens, and anything else starts a literal that runs to the next field letter. For
             * "EEEE, MMMM d, y" the tokens are DayOfWeek(long), Literal(", "), Month(long),
             * Literal(" "), Day(numeric), Literal(", ") and Year(short). Adjacent literal text
             * always merges into one token.
             */
            public boolean scan()
            {
                // Each scan starts a new list, so tokens from an earlier scan are dropped.
                m_tokens = new ArrayList<DateToken>();
                while (m_pos < m_cs.length())
                {
                    DateToken token = null;

                    switch (m_cs.charAt(m_pos))
                    {
                        case 'E':
                            token = scanDayOfWeek();
                            break;
                        case 'd':
                            token = scanDay();
                            break;
                        case 'M':
                            token = scanMonth();
                            break;
                        case 'y':
                        case 'u':
                            token = scanYear();
                            break;
                        case 'G':
                            token = scanEra();
                            break;
                        default:
                            token = scanLiteral();
                            break;
                    }
                    // A null token means nothing was produced, for example scanLiteral on an empty
                    // quoted pair "''"; nothing is added in that case.
                    if (token != null)
                        m_tokens.add(token);
                }
                return true;
            }

            /**
             * One to three 'E' give the short day name and four or more the long one; the cursor
             * then moves past the whole run.
             */
            private DateToken scanDayOfWeek() 
            {
                DayOfWeekToken token = null;
                int count = countChars('E');
                switch (count)
                {
                    case 0:
                        break;
                    case 1:
                    case 2:
                    case 3:
                        token = new DayOfWeekToken(DayOfWeekType.shortDayOfWeek);
                        break;
                    default:
                        token = new DayOfWeekToken(DayOfWeekType.longDayOfWeek);
                        break;
                }
                m_pos += count;
                return token;
            }

            /**
             * A single 'd' gives numericDay; "dd" or any longer run gives leadingZeroNumericDay.
             */
            private DateToken scanDay()
            {
                DayToken token = null;
                int count = countChars('d');
                switch (count)
                {
                    case 0:
                        break;
                    case 1:
                        token = new DayToken(DayType.numericDay);
                        break;
                    default:
                        token = new DayToken(DayType.leadingZeroNumericDay);
                        break;
                }
                m_pos += count;
                return token;
            }

            /**
             * The run length picks the form: 1 numeric, 2 zero-padded, 3 short name, 4 or more
             * long name. So "MMM" yields shortMonth.
             */
            private DateToken scanMonth()
            {
                int count = countChars('M');
                MonthToken token = null;
                switch (count)
                {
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
                        break;
                }
                m_pos += count;
                return token;
            }

            /**
             * Counts only the letter actually present, so a mixed run such as "yyuu" becomes two
             * year tokens. One or two letters give shortYear and three or more give longYear, so a
             * single 'y' is short here.
             */
            private DateToken scanYear()
            {
                int count = countChars(m_cs.charAt(m_pos));
                YearToken token = null;
                switch (count)
                {
                    case 0:
                        break;
                    case 1:
                    case 2:
                        token = new YearToken(YearType.shortYear);
                        break;
                    default:
                        token = new YearToken(YearType.longYear);
                        break;
                }
                m_pos += count;
                return token;
            }

            /**
             * One to three 'G' give shortEra and four or more give longEra.
             */
            private DateToken scanEra()
            {
                int count = countChars('G');
                EraToken token = null;
                switch (count)
                {
                    case 0:
                        break;
                    case 1:
                    case 2:
                    case 3:
                        token = new EraToken(EraType.shortEra);
                        break;
                    default:
                        token = new EraToken(EraType.longEra);
                        break;
                }
                m_pos += count;
                // After the era, one space is skipped when it is directly followed by a year
                // letter, so that "G yyyy" does not leave " " as a literal between the era and the
                // year. The check requires a character after the space position. With "G yyyy",
                // m_pos is 1, and 1 + 1 < 6 holds, so the space is skipped.
                if (m_pos + 1 < m_cs.length()                 // Skip space
                        && m_cs.charAt(m_pos) == ' '          // between era and
                        && (m_cs.charAt(m_pos + 1) == 'y'     // year ('y' or 'u')
                         || m_cs.charAt(m_pos + 1) == 'u'))   // if present
                    m_pos++;

                return token;
            }

            /**
             * Collects characters up to the next y, u, d, M, E or G. Time letters and other
             * letters, such as 'h' or 'L', stay in the literal. Quoted sections are copied without
             * their ticks. An empty result returns null, so no empty literal token is ever stored.
             */
            private DateToken scanLiteral()
            {
                StringBuilder r = new StringBuilder();
                int n = m_cs.length();
main_loop:
                while (m_pos < n)
                {
                    switch (m_cs.charAt(m_pos))
                    {
                        // Inside quotes the field letters lose their meaning, which is how the
                        // constructor's quoted 'de' stays literal text.
                        case '\'':
                            // Scan and append as-is to r a literal string.
                            // A literal string starts and ends with tick marks.
                            while (m_pos < n)
                            {
                                char currChar = m_cs.charAt(++m_pos);
                                if (currChar != '\'')// Hit end quote?
                                    r.append(currChar); // Scoop up character
                                else
                                {
                                    m_pos++;
                                    break;
                                }
                            }
                            break;

                        // A field letter ends the literal and leaves the cursor on it for scan.
                        case 'y':
                        case 'u':
                        case 'd':
                        case 'M':
                        case 'E':
                        case 'G':
                            break main_loop;

                        default:
                            r.append(m_cs.charAt(m_pos++));
                            break;
                    }
                }
                if (r.length() != 0)
                    return new LiteralToken(r.toString());
                return null;
            }

            /**
             * Returns the length of the run of c starting at m_pos. It reads ahead without moving
             * the cursor, and each caller advances by the count afterwards.
             */
            private int countChars(char c)
            {
                int i = m_pos;
                while (i < m_cs.length() && m_cs.charAt(i) == c)
                    i++;

                return i - m_pos;
            }
        }

        public DateFormatParser(String pattern, DateFieldProperties dfp)
        {
            m_cs = pattern;
            // The step below turns "d de MMMM de y" into "d 'de' MMMM 'de' y", which scans as Day,
            // " de ", Month, " de ", Year. Unquoted, the 'd' of "de" would become a second day
            // token. A pattern that already quotes 'de' has no bare " de " and is left as is.
            m_dfp = dfp;

            // Quote an unquoted " de " literal so its 'd' is not scanned as a day field
            m_cs = m_cs.replaceAll(" de ", " 'de' ");
        }

        /**
         * Order matters. reset clears every field this parser sets. parseDayOfWeek must precede
         * the positional reads because it strips the day of week and its separator literal, and
         * parseEra removes the era token. The windows default type and the calendar type are not
         * touched by reset, so values set on the target beforehand survive.
         */
        public boolean parse()
        {
            // Fill m_tokens with tokens representing the pattern
            if (!new Scanner().scan())
                return false;

           // Initialize properties to defaults
            reset();
            // Extract "day of week" information,
            parseDayOfWeek();

            // Extract "era" information
            parseEra();

            // Extract the d, m and y fields in pattern order, together with
            // the literals before, between and after them.
            parseLiteral(parseDMY(parseLiteral(parseDMY(parseLiteral(parseDMY(parseLiteral(0, 0), true), 1), false), 2), false), 3);
            // The nested calls run innermost first: literal before field one, field one (the only
            // call that sets the date order), literal, field two, literal, field three, literal
            // after. Each returns the next index, or the same index when the token is not of its
            // kind. For "EEEE, MMMM d, y" the tokens left are Month, " ", Day, ", ", Year. That
            // gives monthDayYear, an empty zero separator, first " ", second ", " and an empty
            // third.
            return true;
        }

        /**
         * Each value stays only when the pattern lacks the matching part. For example, a pattern
         * with no era keeps noEra, and one with no day of week keeps leading position with an
         * empty separator.
         */
        private void reset()
        {
            m_dfp.setDateOrder(DateOrder.yearMonthDay);
            m_dfp.setYearType(YearType.noYear);
            m_dfp.setMonthType(MonthType.noMonth);
            m_dfp.setDayType(DayType.noDay);
            m_dfp.setZeroSeparator("");
            m_dfp.setFirstSeparator("");
            m_dfp.setSecondSeparator("");
            m_dfp.setThirdSeparator("");
            m_dfp.setDayOfWeekType(DayOfWeekType.noDayOfWeek);
            m_dfp.setDayOfWeekPosition(DayOfWeekPosition.leadingDayOfWeek);
            m_dfp.setDayOfWeekEnclosure(DayOfWeekEnclosure.none);
            m_dfp.setDayOfWeekSeparator("");
            m_dfp.setEraType(EraType.noEra);
        }

        /**
         * Uses the first day-of-week token. It counts as trailing when a day, month or year token
         * precedes it, and leading otherwise. A leading one is removed together with everything
         * before it, and the next literal becomes the separator. A trailing one is removed
         * together with everything after it, and the previous literal becomes the separator. For
         * "d/M/y (EEE)", the literals " (" and ")" set inParentheses. " (" is trimmed to " ", the
         * tokens from the day of week on are deleted, and " " becomes the separator.
         */
        private void parseDayOfWeek()
        {
            int dayOfWeekPos = -1;
            boolean hasDateFields = false;

            // Collect DoW information. Stop as soon as we hit the DoW
            // (DoW is either leading or trailing)
            for (int i = 0; i < m_tokens.size(); i++)
            {
                switch (m_tokens.get(i).getType())
                {
                    case DateToken.dayToken:
                    case DateToken.monthToken:
                    case DateToken.yearToken:
                        hasDateFields = true;
                        break;
                    case DateToken.dayOfWeekToken:
                        dayOfWeekPos = i;
                        break;
                }
                // The loop stops at the first day of week, so date fields after it do not affect
                // hasDateFields.
                if (dayOfWeekPos != -1)
                    break;
            }

            // If we didn't find a day of week just quit
            if (dayOfWeekPos == -1)
                return;

            // Set the day of week info based on the info we collected in
            // the first pass
            m_dfp.setDayOfWeekType(((DayOfWeekToken) m_tokens.get(dayOfWeekPos)).getDayOfWeek());
            m_dfp.setDayOfWeekPosition(hasDateFields
                                       ? DayOfWeekPosition.trailingDayOfWeek
                                       : DayOfWeekPosition.leadingDayOfWeek);
            m_dfp.setDayOfWeekEnclosure(DayOfWeekEnclosure.none);

            // If there is a literal before and after the DoW, check whether
            // they enclose the DoW.
            LiteralToken prevLiteral = null, nextLiteral = null;
            // An enclosure needs a literal on both sides. The last char of the preceding literal
            // and the first char of the following one are compared with four bracket pairs. A day
            // of week at index 0 or at the end of the list never gets an enclosure.
            if (dayOfWeekPos >= 1 && dayOfWeekPos + 1 < m_tokens.size())
            {
                DateToken prevToken = m_tokens.get(dayOfWeekPos - 1);
                DateToken nextToken = m_tokens.get(dayOfWeekPos + 1);

                if (prevToken.getType() == DateToken.literalToken
                    && nextToken.getType() == DateToken.literalToken)
                {
                    prevLiteral = (LiteralToken)prevToken;
                    nextLiteral = (LiteralToken)nextToken;
                    String prevText = prevLiteral.getString();
                    String nextText = nextLiteral.getString();
                    char prevChar = prevText.charAt(prevText.length() - 1);
                    char nextChar = nextText.charAt(0);

                    // See if the DoW is in parenthesis or brackets
                    if (prevChar == '(' && nextChar == ')')
                        m_dfp.setDayOfWeekEnclosure(DayOfWeekEnclosure.inParentheses);
                    else if (prevChar == '[' && nextChar == ']')
                        m_dfp.setDayOfWeekEnclosure(DayOfWeekEnclosure.inSquareBrackets);
                    else if (prevChar == 0xFF08 && nextChar == 0xFF09)
                        m_dfp.setDayOfWeekEnclosure(DayOfWeekEnclosure.inFWParentheses);
                    else if (prevChar == 0xFF3B && nextChar == 0xFF3D)
                        m_dfp.setDayOfWeekEnclosure(DayOfWeekEnclosure.inFWSquareBrackets);
                    // Only the bracket characters are removed; the rest of each literal stays, so
                    // the separator picked below comes out without the bracket.
                    if (m_dfp.getDayOfWeekEnclosure() != DayOfWeekEnclosure.none)
                    {
                        // Strip the enclosure from the literal
                        prevLiteral.setString(prevText.substring(0, prevText.length() - 1));
                        nextLiteral.setString(nextText.substring(1));
                    }
                }
            }
            // If the DoW is leading then strip all the tokens through the DoW
            if (m_dfp.getDayOfWeekPosition() == DayOfWeekPosition.leadingDayOfWeek)
                deleteTokens(0, dayOfWeekPos + 1); // strip through dow
            else
            if (m_dfp.getDayOfWeekPosition() == DayOfWeekPosition.trailingDayOfWeek)
                deleteTokens(dayOfWeekPos, m_tokens.size() - dayOfWeekPos); // strip from dow to end

            // For a leading day of week the separator is the literal now at index 0; for a
            // trailing one it is the literal now last. If that token is a field instead, the
            // separator stays empty.
            if (m_dfp.getDayOfWeekPosition() == DayOfWeekPosition.leadingDayOfWeek)
            {
                // If the DoW is leading, then the first token should be a literal
                // giving the separator
                if (m_tokens.size() > 0 && m_tokens.get(0).getType() == DateToken.literalToken)
                {
                    LiteralToken literalToken = (LiteralToken) m_tokens.get(0);
                    m_dfp.setDayOfWeekSeparator(literalToken.getString());
                    deleteTokens(0, 1);
                }
            }
            else
            if (m_dfp.getDayOfWeekPosition() == DayOfWeekPosition.trailingDayOfWeek)
            {
                // If the DoW is trailing, then the last token should be a literal
                // giving the separator
                if (m_tokens.size() > 0
                    && m_tokens.get(m_tokens.size()-1).getType() == DateToken.literalToken)
                {
                    LiteralToken literalToken = (LiteralToken) m_tokens.get(m_tokens.size()-1);
                    m_dfp.setDayOfWeekSeparator(literalToken.getString());
                    deleteTokens(m_tokens.size() - 1, 1);
                }
            }
        }

        /**
         * Removes count tokens starting at pos by removing at the same index repeatedly, since
         * each removal shifts the later tokens left.
         */
        private void deleteTokens(int pos, int count)
        {
            while (count-- > 0)
                m_tokens.remove(pos);
        }

        /**
         * Records and removes only the first era token. The literals beside it stay in the list.
         */
        private void parseEra()
        {
            // Find the era
            int eraPos = -1;
            for (int i = 0; i < m_tokens.size(); i++)
            {
                switch (m_tokens.get(i).getType())
                {
                    case DateToken.eraToken:
                        eraPos = i;
                        break;
                }
                if (eraPos != -1)
                    break;
            }

            // Pick up the era information
            if (eraPos != -1)
            {
                EraToken token = (EraToken) m_tokens.get(eraPos);
                m_dfp.setEraType(token.getEra());
                deleteTokens(eraPos, 1);
            }
        }

        /**
         * Reads the day, month or year token at pos and returns pos + 1, or returns pos unchanged
         * when the list has ended. Only the first field call passes bDateIsInit, so the first
         * field alone picks the order: "y/d/M" gives yearMonthDay even though day precedes month.
         * Any other token type triggers CrystalAssert and is still skipped.
         */
        private int parseDMY(int pos, boolean bDateIsInit)
        {
            // Return immediately if we've run out of tokens
            if (pos >= m_tokens.size())
                return pos;

            switch (m_tokens.get(pos).getType())
            {
                case (DateToken.dayToken):
                    if (bDateIsInit)
                        m_dfp.setDateOrder(DateOrder.dayMonthYear); // DDMMYY
                    m_dfp.setDayType(((DayToken) m_tokens.get(pos)).getDay());
                    break;

                case (DateToken.monthToken):
                    if (bDateIsInit)
                        m_dfp.setDateOrder(DateOrder.monthDayYear); // MMDDYY
                    m_dfp.setMonthType(((MonthToken) m_tokens.get(pos)).getMonth());
                    break;

                case (DateToken.yearToken):
                    if (bDateIsInit)
                        m_dfp.setDateOrder(DateOrder.yearMonthDay); // YYMMDD
                    m_dfp.setYearType(((YearToken) m_tokens.get(pos)).getYear());
                    break;
                default:
                    CrystalAssert.ASSERT(false, "Unexpected DateToken");
                    break;
            }
            return pos + 1;
        }

        /**
         * Stores the literal at pos in the separator slot named by type: 0 before the first field,
         * 1 and 2 between fields, 3 after the last. It then returns pos + 1. When pos is past the
         * end or holds a field, nothing is set and pos comes back unchanged, which lets the chain
         * in parse handle patterns without leading or trailing text.
         */
        private int parseLiteral(int pos, int type)
        {
            if (pos >= m_tokens.size() || m_tokens.get(pos).getType() != DateToken.literalToken)
                return pos;

            LiteralToken literal = (LiteralToken) m_tokens.get(pos);

            switch (type)
            {
                case 0:
                    m_dfp.setZeroSeparator(literal.getString());
                    break;
                case 1:
                    m_dfp.setFirstSeparator(literal.getString());
                    break;
                case 2:
                    m_dfp.setSecondSeparator(literal.getString());
                    break;
                case 3:
                    m_dfp.setThirdSeparator(literal.getString());
                    break;
                default:
                    CrystalAssert.ASSERT(false, "Unexpected literal");
                    break;
            }
            return pos + 1;
        }
    }

    /**
     * Helper class allowing the parsing methods to be called from test cases
     */
    public static class TestHelper
    {
        /**
         * Forwards to the private static parser entry points, so tests can drive them directly
         * with a supplied target and pattern or formatter.
         */
        public static void parseDatePattern(DateFieldProperties dfp, String pattern)
        {
            SystemFieldProperties.parseDatePattern(dfp, pattern);
        }

        public static void parseTimePattern(TimeFieldProperties tfp, SimpleDateFormat sdf)
        {
            SystemFieldProperties.parseTimePattern(tfp, sdf);
        }
    }

    /**
     * Locale settings built for the short date style, keyed by Locale. createSettings fills it and
     * lookup reads it. The wrapper synchronizes each individual map call.
     */
    private static Map<Locale, FieldProperties> shortFormatMap   = Collections.synchronizedMap(new HashMap<Locale, FieldProperties>());
    /**
     * Same cache for settings built for the long date style. Entries differ from the short ones
     * only in their date properties, which come from a different formatter.
     */
    private static Map<Locale, FieldProperties> longDateFormatMap = Collections.synchronizedMap(new HashMap<Locale, FieldProperties>());

    /**
     * Private constructor; the class is used only through its static methods.
     */
    private SystemFieldProperties()
    {
    }

    /**
     * Returns a FieldProperties object for the specified locale
     *  being set to "use system defaults" for all ValueTypes.
     * It is up to the caller to modify if required.
     *
     * @param locale  The locale to get the FieldProperties for.
     * @param eValueType   The ValueType, for which the core FieldProperties will be set.
     * @return        A FieldProperties object.
     */
    public static FieldProperties getInstanceWithAllValueType(Locale locale, ValueType eValueType, FieldProperties brandFieldProperties)
    {
        // The brand's date setting chooses both the cache and the ICU date style used.
        // brandFieldProperties and its date properties must be non-null, since they are read here
        // without checks.
        boolean bLongDateFormat = brandFieldProperties.getDateFieldProperties().getWindowsDefaultType() ==
        DateSystemDefaultType.useWindowsLongDate;

        // try to look up the data
        FieldProperties fieldProperties = lookup(locale, bLongDateFormat);
        // data not found? try Canada
        if (fieldProperties == null)
        {
            fieldProperties = lookup(Locale.CANADA, bLongDateFormat);
        }

        // if we have fieldProperties - make sure they get adjusted to be correct for eValueType
        if (fieldProperties != null)
        {
            // Passing true sends every part through its adapter, and each adapter decides by the
            // value type whether to take locale values or return the brand part.
            fieldProperties = adaptToValueType(fieldProperties, eValueType, brandFieldProperties, true);
        }
        else
        {
            fieldProperties = null;
        }
        return fieldProperties;
    }

    /**
     *
     * @param locale  The locale to get the FieldProperties for
     * @param eValueType   The ValueType, for which the core FieldProperties will be set
     * @return        A FieldProperties
     */
    public static FieldProperties getInstance(Locale locale, ValueType eValueType, FieldProperties brandFieldProperties)
    {
        // Same flow as getInstanceWithAllValueType; only the final adaptation flag differs.
        boolean bLongDateFormat = brandFieldProperties.getDateFieldProperties().getWindowsDefaultType() ==
        DateSystemDefaultType.useWindowsLongDate;

        // try to look up the data
        FieldProperties fieldProperties = lookup(locale, bLongDateFormat);
        // data not found? try Canada
        if (fieldProperties == null)
        {
            fieldProperties = lookup(Locale.CANADA, bLongDateFormat);
        }

        // if we have fieldProperties - make sure they get adjusted to be correct for eValueType
        if (fieldProperties != null)
        {
            // Passing false fills only the parts chosen by the value-type switch in
            // adaptToValueType. The other numeric, boolean, time and datetime parts come back
            // null, and date falls back to an almost empty default.
            fieldProperties = adaptToValueType(fieldProperties, eValueType, brandFieldProperties, false);
        }
        else
        {
            fieldProperties = null;
        }
        return fieldProperties;
    }

    /**
     * Helper.
     */
    public static FieldProperties lookup(Locale locale, boolean bLongDateFormat)
    {
        // Callers receive the cached instance itself, shared by every caller for that locale and
        // date style. The two getInstance methods pass it only into adaptToValueType, which builds
        // a new FieldProperties.
        FieldProperties data
            = bLongDateFormat
              ? (FieldProperties) longDateFormatMap.get(locale)
              : (FieldProperties) shortFormatMap.get(locale);

        // On a miss, createSettings both builds and stores the entry, so the next call for the
        // same locale and style is a map hit.
        if (data == null)
        {
            // create an instance of the FieldProperties for the locale
            data = createSettings(locale, bLongDateFormat);
        }
        return data;
    }

    /*
     * create the default system settings
     */
    private static FieldProperties createSettings(Locale locale, boolean bLongDateFormat)
    {
        // Every part is built from the locale alone except the date part, which also depends on
        // bLongDateFormat.
        String multiValueSymbolFieldProperties = initMultiValueSeparatorSymbolFieldProperties(locale);
        NumericFieldProperties numberFieldProperties = initNumberFieldProperties(locale);
        NumericFieldProperties currencyFieldProperties = initCurrencyFieldProperties(locale);
        BooleanFieldProperties booleanFieldProperties = initBooleanFieldProperties(locale);
        DateFieldProperties dateFieldProperties = initDateFieldProperties(locale, bLongDateFormat);
        TimeFieldProperties timeFieldProperties = initTimeFieldProperties(locale);
        DateTimeFieldProperties dateTimeFieldProperties = initDateTimeFieldProperties(locale);
        StringFieldProperties stringFieldProperties = initStringFieldProperties(locale);
        MemberFieldProperties memberFieldProperties = initMemberFieldProperties(locale);

        // Going by the argument order in adaptToValueType, the two leading flags are
        // suppress-if-duplicate and use-system-default-formatting. So the locale defaults are
        // marked as system defaults without duplicate suppression.
        FieldProperties foreSysDefaults = new FieldProperties(false, true,
                    multiValueSymbolFieldProperties,
                    numberFieldProperties,
                    currencyFieldProperties,
                    booleanFieldProperties,
                    dateFieldProperties,
                    timeFieldProperties,
                    dateTimeFieldProperties,
                    stringFieldProperties,
                    memberFieldProperties);

        // The entry goes into the cache matching the date style it was built for, keyed by the
        // requested locale.
        if (bLongDateFormat)
        {
            longDateFormatMap.put(locale, foreSysDefaults);
        }
        else
        {
            shortFormatMap.put(locale, foreSysDefaults);
        }

        return foreSysDefaults;
    }

    //Initialize MultiValueSeparatorSymbolFieldPropertiess
    private static String initMultiValueSeparatorSymbolFieldProperties(Locale locale)
    {
        // The multi-value separator comes from the locale's cached string formatter.
        return FormatterCache.GetStringFormatter(locale).getMultiValueSeparatorSymbol();
    }

    //Initialize NumberFieldProperties
    private static NumericFieldProperties initNumberFieldProperties(Locale locale)
    {
        return loadNumericFieldProperties(locale, false);
    }

    //Initialize CurrencyFieldProperties
    private static NumericFieldProperties initCurrencyFieldProperties(Locale locale)
    {
        return loadNumericFieldProperties(locale, true);
    }

    /**
     * Fills numeric settings from ICU. Decimal places and grouping come from a formatter; the
     * negative style, currency symbol and currency position come from that formatter's prefixes
     * and suffixes. The currency variant keeps the currency formatter. The number variant switches
     * to the plain decimal formatter but keeps the currency formatter's fraction digits unless
     * those are 0.
     */
    private static NumericFieldProperties loadNumericFieldProperties(Locale locale, boolean bIsCurrency)
    {
        NumericFieldProperties nfp = new NumericFieldProperties();
        NumberFormat decimalFormat;
        DecimalFormatSymbols dfs;

        int decimalDigits;

        // Decimal places come from the currency formatter; numbers fall back
        // to the decimal formatter if that gives none
        decimalFormat = FormatterCache.GetDecimalCurrencyFormatter(locale);
        // Example: a currency formatter with 2 minimum fraction digits gives 2 places for numbers
        // too, even if the decimal formatter has 0. Only when the currency formatter reports 0 is
        // the decimal formatter's count used.
        decimalDigits = decimalFormat.getMinimumFractionDigits();
        if (!bIsCurrency)
        {
            decimalFormat = FormatterCache.GetDecimalFormatter(locale);
            if (decimalDigits == 0)
                decimalDigits = decimalFormat.getMinimumFractionDigits();
        }

        // Prefix and suffix text after one adjacent space has been split off. The matching Space
        // variable holds that space, regular or non-breaking, or stays empty, and is used below to
        // rebuild the displayed currency symbol.
        String negPrefix = "";
        String negSuffix = "";
        String posPrefix = "";
        String posSuffix = "";
        String negSuffixSpace = "";
        String posSuffixSpace = "";
        String negPrefixSpace = "";
        String posPrefixSpace = "";

        if (decimalFormat != null)
        {
            nfp.setNDecimalPlaces(decimalDigits);
            nfp.setUseThousandsSeparators(decimalFormat.isGroupingUsed());

            // Only a DecimalFormat exposes prefixes and suffixes. For any other NumberFormat the
            // negative type is not set here, and symbols come from a new DecimalFormatSymbols for
            // the locale.
            if (decimalFormat instanceof DecimalFormat)
            {
                DecimalFormat df = (DecimalFormat) decimalFormat;
                dfs = df.getDecimalFormatSymbols();
                final String sNonbreakingSpace = "\u00A0";
                final String sSpace = " ";

                // One space or non-breaking space on the number side is split off: a prefix loses
                // its last char and a suffix its first. For example, a positive prefix "$ "
                // becomes "$" with posPrefixSpace " ". trim then removes further characters up to
                // U+0020 at either end, but not a second non-breaking space.
                negPrefix = df.getNegativePrefix();
                if ( negPrefix.endsWith(sNonbreakingSpace) || negPrefix.endsWith(sSpace) )
                {
                    negPrefixSpace = negPrefix.substring(negPrefix.length()-1);
                    negPrefix = negPrefix.substring(0, negPrefix.length()-1);
                }
                negPrefix = negPrefix.trim();

                negSuffix = df.getNegativeSuffix();
                if (negSuffix.startsWith(sNonbreakingSpace) || negSuffix.startsWith(sSpace))
                {
                    negSuffixSpace = negSuffix.substring(0,1);
                    negSuffix = negSuffix.substring(1);
                }
                negSuffix = negSuffix.trim();

                posPrefix = df.getPositivePrefix();
                if (posPrefix.endsWith(sNonbreakingSpace) || posPrefix.endsWith(sSpace))
                {
                    posPrefixSpace= posPrefix.substring(posPrefix.length()-1);
                    posPrefix = posPrefix.substring(0, posPrefix.length()-1);
                }
                posPrefix = posPrefix.trim();

                posSuffix = df.getPositiveSuffix();
                if (posSuffix.startsWith(sNonbreakingSpace) || posSuffix.startsWith(sSpace))
                {
                    posSuffixSpace = posSuffix.substring(0,1);
                    posSuffix = posSuffix.substring(1);
                }
                posSuffix = posSuffix.trim();

                // Default NegativeType is leading minus. Alternate values are none, bracketed & trailing minus.
                NegativeType eNegativeType = NegativeType.leadingMinus;
                // The checks run in this order. Equal prefix lengths and equal suffix lengths give
                // none. A '(' and ')' around or next to the number give bracketed. Equal prefix
                // lengths with a '-' in the negative suffix give trailingMinus. Anything else
                // stays leadingMinus. So prefixes "-" and "" give leadingMinus, and a negative
                // prefix "($" with suffix ")" gives bracketed.
                if (negPrefix.length() == posPrefix.length() && negSuffix.length() == posSuffix.length())
                {
                    eNegativeType = NegativeType.none;
                }
                else if ((negPrefix.startsWith("(") && negSuffix.endsWith(")")) ||
                         (negPrefix.endsWith("(") && negSuffix.startsWith(")")))
                {
                    eNegativeType = NegativeType.bracketed;
                }
                else if (negPrefix.length() == posPrefix.length() && negSuffix.indexOf("-") != -1)
                {
                    eNegativeType = NegativeType.trailingMinus;
                }
                nfp.setNegativeType(eNegativeType);
            }
            else
                dfs = new DecimalFormatSymbols(locale);

            if (dfs != null)
            {
                // Currency uses the monetary decimal separator and numbers use the plain decimal
                // separator.
                if (bIsCurrency)
                    nfp.setDecimalSymbol(String.valueOf(dfs.getMonetaryDecimalSeparator()));
                else
                    nfp.setDecimalSymbol(String.valueOf(dfs.getDecimalSeparator()));

                // The thousands symbol is always set from the grouping separator
                nfp.setThousandSymbol(String.valueOf(dfs.getGroupingSeparator()));

                if (bIsCurrency)
                {
                    // A fresh DecimalFormatSymbols for the same locale gives that locale's own
                    // currency symbol. When the formatter's symbol differs from it, ignoring case,
                    // the locale symbol is used and also written into posSuffix. The
                    // trailing-currency test below then matches whenever the positive prefix is
                    // empty.
                    DecimalFormatSymbols dfsTemp = new DecimalFormatSymbols( dfs.getLocale() );
                    boolean bFudgeSymbol = !dfs.getCurrencySymbol().equalsIgnoreCase(dfsTemp.getCurrencySymbol());
                    String sCurrencySymbol = bFudgeSymbol ? dfsTemp.getCurrencySymbol() : dfs.getCurrencySymbol();

                    // If the formatter's symbol differs from the locale's, the locale's symbol
                    // is taken as the positive suffix.
                    if (bFudgeSymbol)
                        posSuffix = sCurrencySymbol;

                    // Keep the spacing around the symbol where positive and negative formats agree
                    String sDisplaySymbol = sCurrencySymbol;
                    // Example: positive and negative suffixes " kr" both split to a space " ", so
                    // the displayed symbol becomes " kr". The prefix spaces, both empty, add
                    // nothing. A space present on only one side is not reattached.
                    if (posSuffixSpace.equals(negSuffixSpace))
                        sDisplaySymbol = posSuffixSpace + sDisplaySymbol;
                    if (posPrefixSpace.equals(negPrefixSpace))
                        sDisplaySymbol = sDisplaySymbol + posPrefixSpace;


                    nfp.setCurrencySymbol(sDisplaySymbol);
                    nfp.setCurrencySymbolType(CurrencySymbolType.floating);

                    // Figure out where the currency goes
                    CurrencyPosition eCurrencyPositionType = CurrencyPosition.leadingCurrencyOutsideNegative;
                    // Example: posPrefix "", posSuffix "kr" and negative prefix "-" give
                    // leadingMinus, so the position stays trailingCurrencyOutsideNegative. With
                    // posPrefix "$" and negative prefix "-$" the leading branch applies; since the
                    // negative prefix ends with "$" under leadingMinus, the position becomes
                    // leadingCurrencyInsideNegative. A symbol that is not alone on either side
                    // keeps leadingCurrencyOutsideNegative.
                    if (posPrefix.length() == 0 && posSuffix.equals(sCurrencySymbol))
                    {
                        // Trailing currency. Assume it is outside the negative, unless the
                        // NegativeType is trailing minus or bracketed and the negative suffix
                        // starts with the symbol.
                        eCurrencyPositionType = CurrencyPosition.trailingCurrencyOutsideNegative;
                        if ((nfp.getNegativeType() == NegativeType.trailingMinus ||
                             nfp.getNegativeType() == NegativeType.bracketed) &&
                            negSuffix.startsWith(sCurrencySymbol))
                            eCurrencyPositionType = CurrencyPosition.trailingCurrencyInsideNegative;
                    }
                    else if (posPrefix.equals(sCurrencySymbol)&&(posSuffix.length() == 0))
                    {
                        // Leading currency. Assume it is outside the negative, unless the
                        // NegativeType is leading minus or bracketed and the negative prefix
                        // ends with the symbol.
                        if ((nfp.getNegativeType() == NegativeType.leadingMinus ||
                             nfp.getNegativeType() == NegativeType.bracketed) &&
                            negPrefix.endsWith(sCurrencySymbol))
                            eCurrencyPositionType = CurrencyPosition.leadingCurrencyInsideNegative;
                    }
                    nfp.setCurrencyPositionType(eCurrencyPositionType);
                }
            }
        }
        return nfp;
    }

    //Initialize BooleanFieldProperties
    private static BooleanFieldProperties initBooleanFieldProperties(Locale locale)
    {
        // The locale is not read; the result holds whatever the no-argument constructor sets.
        return new BooleanFieldProperties();
    }
    //Initialize MemberFieldProperties
    private static MemberFieldProperties initMemberFieldProperties(Locale locale)
    {
        // The locale is not read here either; constructor defaults only.
        return new MemberFieldProperties();
    }

    //Initialize DateFieldProperties
    private static DateFieldProperties initDateFieldProperties(Locale locale, boolean bLongDateFormat)
    {
        // The style flag sets both the recorded windows default type and which cached ICU date
        // formatter is read, and the calendar type comes from that formatter's calendar. Both are
        // set before parsing, and the parser's reset leaves them alone.
        DateFieldProperties dfp = new DateFieldProperties();
        DateFormat dateFormat = null;

        // Get the default date format.
        if( bLongDateFormat )
        {
            dfp.setWindowsDefaultType( DateSystemDefaultType.useWindowsLongDate );
            dateFormat = FormatterCache.GetLongDateFormatter(Calendar.getInstance(locale), locale);
        }
        else
        {
            dfp.setWindowsDefaultType( DateSystemDefaultType.useWindowsShortDate );
            dateFormat = FormatterCache.GetShortDateFormatter(Calendar.getInstance(locale), locale);
        }

        dfp.setCalendarType(determineCalendarType(dateFormat.getCalendar()));

        // A SimpleDateFormat lets us peek inside to see how it is put together
        if (dateFormat instanceof SimpleDateFormat)
            parseDatePattern(dfp, ((SimpleDateFormat)dateFormat).toPattern());

        // When the formatter is not a SimpleDateFormat there is no pattern to read, so every other
        // date field keeps the defaults of a new DateFieldProperties.
        return dfp;
    }

    private static void parseDatePattern(DateFieldProperties dfp, String pattern)
    {
        // A new parser for each call, since the parser keeps its pattern and token list as state.
        new DateFormatParser(pattern, dfp).parse();
    }

    /**
     * Maps the ICU calendar subclass to the report calendar type. A Buddhist calendar maps to
     * thaiCalendar, and any class not tested here, including plain Gregorian, falls back to
     * gregorianCalendar.
     */
    private static CalendarType determineCalendarType(Calendar calendar)
    {
        if (calendar instanceof JapaneseCalendar)
            return CalendarType.japaneseCalendar;
        else if (calendar instanceof IslamicCalendar)
            return CalendarType.hijriCalendar;
        else if (calendar instanceof HebrewCalendar)
            return CalendarType.hebrewCalendar;
        else if (calendar instanceof BuddhistCalendar)
            return CalendarType.thaiCalendar;
        else
            return CalendarType.gregorianCalendar;
    }
    
    
    //Initialize TimeFieldProperties
    private static TimeFieldProperties initTimeFieldProperties(Locale locale)
    {
        TimeFieldProperties tfp ;
        DateFormat timeFormat ;
        tfp= new TimeFieldProperties();
        // Uses the cached time formatter for a calendar of this locale. Only a SimpleDateFormat
        // exposes a pattern; otherwise the constructor defaults stay.
        timeFormat = FormatterCache.GetTimeFormatter(Calendar.getInstance(locale), locale);
        if (timeFormat instanceof SimpleDateFormat)
            parseTimePattern(tfp, (SimpleDateFormat) timeFormat);
        return tfp;
    }

    private static void parseTimePattern(TimeFieldProperties tfp, SimpleDateFormat sdf)
    {
        // A fresh parser for each call; it reads both the pattern and the AM/PM symbols from sdf.
        new TimeFormatParser(sdf, tfp).parse();
    }

    //Initialize DateTimeFieldProperties
    private static DateTimeFieldProperties initDateTimeFieldProperties(Locale locale)
    {
        DateTimeFieldProperties dtfp = new DateTimeFieldProperties();
        return dtfp;
    }
    //Initialize StringFieldProperties
    private static StringFieldProperties initStringFieldProperties(Locale locale)
    {
        StringFieldProperties sfp = new StringFieldProperties();
        return sfp;
    }

    /*
     * builds new properties from the system settings, adapted to the value type;
     * bAll adapts every part regardless of the value type
     */
    private static FieldProperties adaptToValueType(FieldProperties in, ValueType eValueType,
                                                    FieldProperties brandFieldProperties,
                                                    boolean bAll)
    {
        // Merges cached locale settings into a new FieldProperties built around the brand. With
        // bAll, every part goes through its adapter, which itself decides by value type whether to
        // take locale values or return the brand part. Without bAll, the switch below adapts only
        // the parts the value type selects. On both paths the member part comes from the brand,
        // because its adapter returns the brand object.
        FieldProperties out = null;
        NumericFieldProperties numberFieldPropertiesOut=null;
        NumericFieldProperties currencyFieldPropertiesOut=null;
        BooleanFieldProperties booleanFieldPropertiesOut= null;
        DateFieldProperties dateFieldPropertiesOut= null;
        TimeFieldProperties timeFieldPropertiesOut= null;
        DateTimeFieldProperties dateTimeFieldPropertiesOut= null;
        StringFieldProperties stringFieldPropertiesOut= null;
        MemberFieldProperties memberFieldPropertiesOut = adaptToValueType(
                                in.getMemberFieldProperties(),
                                eValueType,
                                brandFieldProperties.getMemberFieldProperties());
        if( bAll)
        {
            // out supplies the flags and the locale's multi-value separator for the final
            // constructor call.
            out =  adaptToValueType(in, eValueType, brandFieldProperties);

            // The number part takes the number settings with the currency settings as currency
            // source. The currency part passes the currency settings for both, so all its locale
            // values come from the currency formatter.
            numberFieldPropertiesOut = adaptToValueType(
                                in.getNumberFieldProperties(),
                                in.getCurrencyFieldProperties(),
                                eValueType,
                                brandFieldProperties.getNumberFieldProperties());
            currencyFieldPropertiesOut = adaptToValueType(
                                        in.getCurrencyFieldProperties(),
                                        in.getCurrencyFieldProperties(),
                                        eValueType,
                                        brandFieldProperties.getCurrencyFieldProperties());
            booleanFieldPropertiesOut = adaptToValueType(
                                        in.getBooleanFieldProperties(),
                                        eValueType,
                                        brandFieldProperties.getBooleanFieldProperties());
             dateFieldPropertiesOut = adaptToValueType(
                                        in.getDateFieldProperties(),
                                        eValueType,
                                        brandFieldProperties.getDateFieldProperties());
            timeFieldPropertiesOut = adaptToValueType(
                                        in.getTimeFieldProperties(),
                                        eValueType,
                                        brandFieldProperties.getTimeFieldProperties());
            dateTimeFieldPropertiesOut = adaptToValueType(
                                        in.getDateTimeFieldProperties(),
                                        eValueType,
                                        brandFieldProperties.getDateTimeFieldProperties());
            stringFieldPropertiesOut = adaptToValueType(
                                        in.getStringFieldProperties(),
                                        eValueType,
                                        brandFieldProperties.getStringFieldProperties());

        }
        else
        {
            // Initialize the output and adapt the locale-specific pieces
            switch(eValueType.value())
            {
                // Values 0 to 7 select both numeric parts, 8 boolean, 9 date, 10 time, and 15
                // date, time and datetime together. Any other value adapts none of these parts.
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    numberFieldPropertiesOut= adaptToValueType(
                                            in.getNumberFieldProperties(),
                                            in.getCurrencyFieldProperties(),
                                            eValueType,
                                            brandFieldProperties.getNumberFieldProperties());
                    currencyFieldPropertiesOut= adaptToValueType(
                                            in.getCurrencyFieldProperties(),
                                            in.getCurrencyFieldProperties(),
                                            eValueType,
                                            brandFieldProperties.getCurrencyFieldProperties());
                    break;
                case 8:
                    booleanFieldPropertiesOut= adaptToValueType(
                                            in.getBooleanFieldProperties(),
                                            eValueType,
                                            brandFieldProperties.getBooleanFieldProperties());
                    break;
                case 9:
                    dateFieldPropertiesOut= adaptToValueType(
                                            in.getDateFieldProperties(),
                                            eValueType,
                                            brandFieldProperties.getDateFieldProperties());
                    break;
                case 10:
                    timeFieldPropertiesOut= adaptToValueType(
                                            in.getTimeFieldProperties(),
                                            eValueType,
                                            brandFieldProperties.getTimeFieldProperties());
                    break;
                case 15:
                    dateFieldPropertiesOut= adaptToValueType(
                                            in.getDateFieldProperties(),
                                            eValueType,
                                            brandFieldProperties.getDateFieldProperties());
                    timeFieldPropertiesOut= adaptToValueType(
                                            in.getTimeFieldProperties(),
                                            eValueType,
                                            brandFieldProperties.getTimeFieldProperties());
                    dateTimeFieldPropertiesOut= adaptToValueType(
                                            in.getDateTimeFieldProperties(),
                                            eValueType,
                                            brandFieldProperties.getDateTimeFieldProperties());
                    break;
                default:
                    break;
            }
            out= adaptToValueType(in, eValueType, brandFieldProperties);

            // The string part is taken on every path; its adapter returns the brand's string
            // settings.
            stringFieldPropertiesOut= adaptToValueType(
                                    in.getStringFieldProperties(),
                                    eValueType,
                                    brandFieldProperties.getStringFieldProperties());
            // An unselected date part is not left null. A new DateFieldProperties carrying only
            // the brand's windows default type is used, so the brand's date style is still
            // recorded.
            if( dateFieldPropertiesOut == null )
            {
                dateFieldPropertiesOut = new DateFieldProperties();
                dateFieldPropertiesOut.setWindowsDefaultType(brandFieldProperties.getDateFieldProperties().getWindowsDefaultType());
            }
        }
        // The result combines out's flags and multi-value symbol with the adapted parts. The
        // suppress-if-duplicate formula is not among these arguments and is taken from the brand
        // afterwards.
        FieldProperties retVal = new FieldProperties(out.isSuppressIfDuplicate(),
                                out.isUseSystemDefaultFormatting(),
                                out.getMultiValueSeparatorSymbol(),
                                numberFieldPropertiesOut,
                                currencyFieldPropertiesOut,
                                booleanFieldPropertiesOut,
                                dateFieldPropertiesOut,
                                timeFieldPropertiesOut,
                                dateTimeFieldPropertiesOut,
                                stringFieldPropertiesOut,
                                memberFieldPropertiesOut) ;
        retVal.setSuppressIfDuplicateFormula(brandFieldProperties.getSuppressIfDuplicateFormula());
        return retVal;
    }

    // creates a copy of the brand FieldProperties that is tagged as "using system default settings"
    private static FieldProperties adaptToValueType(FieldProperties in,
                                                    ValueType eValueType,
                                                    FieldProperties brandFieldProperties)
    {
        // Create the output properties, starting with the brand properties
        FieldProperties out = new  FieldProperties(brandFieldProperties);

        // The result is marked as using system defaults whatever the brand said. Only the
        // multi-value separator comes from the locale settings; every other top-level value stays
        // as built from the brand.
        out.setUseSystemDefaultFormatting(true);

        out.setMultiValueSeparatorSymbol(in.getMultiValueSeparatorSymbol());
        return out;
    }

    /**
     * number supplies the locale format details and currency the locale currency details. The
     * switch decides by value type: 0 to 5, 17 and 18 drop all decimals, and 6 and 7 keep the
     * locale's count. 8 to 11, 13, 15 and 26 return brandNumeric untouched. Any other value
     * triggers CrystalAssert and also returns the brand.
     */
    private static NumericFieldProperties adaptToValueType(NumericFieldProperties number,
                                                           NumericFieldProperties currency,
                                                           ValueType eValueType,
                                                           NumericFieldProperties brandNumeric)
    {
        // Figure out whether the decimals are stripped for this type
        boolean bNoDecimal = false;
        switch (eValueType.value())
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 17:
            case 18:
                // Strip the decimals for these types
                bNoDecimal = true;
                break;
            case 6:
            case 7:
                // Keep the decimals for these types
                break;
            case 8:
            case 9:
            case 10:
            case 11:
            case 13:
            case 15:
            case 26:
                // Not adapted for these types
                return brandNumeric;
            default:
                CrystalAssert.ASSERT(false, "Invalid value type");
                return brandNumeric;
        }

        // From here on, out starts from brandNumeric, so brand values not set below remain, such
        // as the rounding decimal places in the no-decimal path.
        NumericFieldProperties out  = new NumericFieldProperties(brandNumeric);

        if (bNoDecimal)
        {
            out.setNDecimalPlaces(0);

            // Numbers must not use banker's rounding
            out.setRoundingType(RoundingType.toUnit);
        }
        else
        {
            // When the brand rounds to exactly its displayed places, both move to the locale
            // count: brand 2 and 2 with a locale count of 3 give 3 and 3. Otherwise only the
            // displayed places change. For example, brand places 2 with rounding places 0 become 3
            // displayed places, and rounding places keep the brand's 0.
            if( brandNumeric.getNRoundingDecimalPlaces() == brandNumeric.getNDecimalPlaces())
            {
                out.setNRoundingDecimalPlaces(number.getNDecimalPlaces());
                out.setNDecimalPlaces(number.getNDecimalPlaces());
            }
            else
            {
                out.setRoundingType( brandNumeric.getRoundingType() );
                out.setNDecimalPlaces(number.getNDecimalPlaces());
            }
                
        }

        // Separators, negative style, zero value and the leading-zero flag always follow the
        // settings passed as number, even when decimals were stripped.
        out.setUseThousandsSeparators(number.isUseThousandsSeparators());
        out.setThousandSymbol(number.getThousandSymbol());
        out.setDecimalSymbol(number.getDecimalSymbol());
        out.setNegativeType(number.getNegativeType());
        out.setZeroValue(number.getZeroValue());
        out.setUseLeadingZero(number.isUseLeadingZero());

        // Locale currency details are used only for the currency value type when the brand shows a
        // symbol; otherwise they come from number. For the number part that means the number
        // settings, whose currency fields loadNumericFieldProperties never sets.
        if (eValueType == ValueType.currency && brandNumeric.getCurrencySymbolType() != CurrencySymbolType.none)
        {
            out.setCurrencySymbol(currency.getCurrencySymbol());
            out.setCurrencySymbolType(currency.getCurrencySymbolType());
            out.setCurrencyPositionType(currency.getCurrencyPositionType());
        }
        else
        {
            out.setCurrencySymbol(number.getCurrencySymbol());
            out.setCurrencySymbolType(number.getCurrencySymbolType());
            out.setCurrencyPositionType(number.getCurrencyPositionType());
        }
        return out;
    }

    private static BooleanFieldProperties adaptToValueType(BooleanFieldProperties boolean_,
                                                           ValueType eValueType,
                                                           BooleanFieldProperties brandBoolean)
    {
        // Boolean settings take nothing from the locale; the brand's own object is handed back.
        return brandBoolean;
    }

    private static DateFieldProperties adaptToValueType(DateFieldProperties date,
                                                        ValueType eValueType,
                                                        DateFieldProperties brandDate)
    {
        // Values 9 and 15 take the locale date layout. The other listed values return brandDate
        // unchanged, and unlisted values trigger CrystalAssert and also return it.
        switch (eValueType.value())
        {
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
            case 26:
                return brandDate;
            case 9:
            case 15:
                break;
            default:
                CrystalAssert.ASSERT(false, "Invalid value type");
                return brandDate;
        }

        // Every parsed date field, plus the windows default type and the calendar type, is copied
        // from the locale settings onto a copy built from the brand. Anything not set here keeps
        // the brand's value.
        DateFieldProperties out = new DateFieldProperties(brandDate);

        out.setWindowsDefaultType(date.getWindowsDefaultType());
        out.setDateOrder(date.getDateOrder());
        out.setYearType(date.getYearType());
        out.setMonthType(date.getMonthType());
        out.setDayType(date.getDayType());
        out.setDayOfWeekType(date.getDayOfWeekType());
        out.setDayOfWeekPosition(date.getDayOfWeekPosition());
        out.setDayOfWeekEnclosure(date.getDayOfWeekEnclosure());
        out.setEraType(date.getEraType());
        out.setCalendarType(date.getCalendarType());
        out.setZeroSeparator(date.getZeroSeparator());
        out.setFirstSeparator(date.getFirstSeparator());
        out.setSecondSeparator(date.getSecondSeparator());
        out.setThirdSeparator(date.getThirdSeparator());
        out.setDayOfWeekSeparator(date.getDayOfWeekSeparator());
        return out;
    }

    private static TimeFieldProperties adaptToValueType(TimeFieldProperties time,
                                                        ValueType eValueType,
                                                        TimeFieldProperties brandTime)
    {
        // Values 10 and 15 take the locale time layout, including the AM/PM strings and both
        // separators. Other listed values return brandTime, and unlisted ones trigger
        // CrystalAssert first.
        switch (eValueType.value())
        {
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
            case 26:
                return brandTime;
            case 10:
            case 15:
                break;
            default:
                CrystalAssert.ASSERT(false, "Invalid value type");
                return brandTime;
        }

        // Built from brandTime; only the nine time settings below are replaced with locale values.
        TimeFieldProperties out = new TimeFieldProperties(brandTime);

        out.setTimeBase(time.getTimeBase());
        out.setAMPMType(time.getAMPMType());
        out.setHourType(time.getHourType());
        out.setMinuteType(time.getMinuteType());
        out.setSecondType(time.getSecondType());
        out.setPMString(time.getPMString());
        out.setAMString(time.getAMString());
        out.setMinuteSecondSeparator(time.getMinuteSecondSeparator());
        out.setHourMinuteSeparator(time.getHourMinuteSeparator());

        return out;
    }

    private static DateTimeFieldProperties adaptToValueType(DateTimeFieldProperties datetime,
                                                            ValueType eValueType,
                                                            DateTimeFieldProperties brandDatetime)
    {
        // Datetime settings take nothing from the locale; the brand object is returned as is.
        return brandDatetime;
    }

    private static StringFieldProperties adaptToValueType(StringFieldProperties s, ValueType eValueType,
                                                          StringFieldProperties brandString)
    {
        // String settings take nothing from the locale; the brand object is returned as is.
        return brandString;
    }

    private static MemberFieldProperties adaptToValueType(MemberFieldProperties s, ValueType eValueType,
                                                          MemberFieldProperties brandMember)
    {
        // Member settings take nothing from the locale; the brand object is returned as is.
        return brandMember;
    }
}
