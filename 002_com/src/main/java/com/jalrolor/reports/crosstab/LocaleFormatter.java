package com.jalrolor.reports.crosstab;

import com.dranetor.reports.common.value.ValueType;
import com.jalrolor.reports.common.asserts.CrystalAssert;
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
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** 
 * Handles format coercion when the locale of a format changes.
 *
 */
public final class LocaleFormatter
{
    /**
     * Gives access to applying date and time patterns to format specs
     */
    public static class FormatBridge
    {
        public static void applyDatePattern(DateFormatSpec dateFormatSpec, String pattern)
        {
            LocaleFormatter.applyDatePattern(dateFormatSpec, pattern);
        }

        public static void applyTimePattern(TimeFormatSpec timeFormatSpec, SimpleDateFormat timeFormat)
        {
            LocaleFormatter.applyTimePattern(timeFormatSpec, timeFormat);
        }
    }

    /**
     * Simple tokenizer/parser class for date format patterns.
     */
    private static class DatePatternParser
    {
        private static class DateToken
        {
            public static final int KIND_LITERAL = 0;
            public static final int KIND_DAY = 1;
            public static final int KIND_MONTH = 2;
            public static final int KIND_YEAR = 3;
            public static final int KIND_ERA = 4;
            public static final int KIND_WEEKDAY = 5;

            private int kind;

            public int getKind()
            {
                return kind;
            }

            protected DateToken(int kind)
            {
                this.kind = kind;
            }
        }

        class EraToken extends DateToken
        {
            private com.jalrolor.reports.common.format.EraFormat eraValue;

            public EraToken(com.jalrolor.reports.common.format.EraFormat value)
            {
                super(KIND_ERA);
                eraValue = value;
            }

            public com.jalrolor.reports.common.format.EraFormat getEraValue()
            {
                return eraValue;
            }
        }

        class MonthToken extends DateToken
        {
            private com.jalrolor.reports.common.format.MonthFormat monthValue;

            public MonthToken(com.jalrolor.reports.common.format.MonthFormat value)
            {
                super(KIND_MONTH);
                monthValue = value;
            }

            public com.jalrolor.reports.common.format.MonthFormat getMonthValue()
            {
                return monthValue;
            }
        }

        class WeekdayToken extends DateToken
        {
            private com.jalrolor.reports.common.format.WeekdayFormat weekdayValue;

            public WeekdayToken(com.jalrolor.reports.common.format.WeekdayFormat value)
            {
                super(KIND_WEEKDAY);
                weekdayValue = value;
            }

            public com.jalrolor.reports.common.format.WeekdayFormat getWeekdayValue()
            {
                return weekdayValue;
            }
        }

        class DayToken extends DateToken
        {
            private com.jalrolor.reports.common.format.DayFormat dayValue;

            public DayToken(com.jalrolor.reports.common.format.DayFormat value)
            {
                super(KIND_DAY);
                dayValue = value;
            }

            public com.jalrolor.reports.common.format.DayFormat getDayValue()
            {
                return dayValue;
            }
        }

        class YearToken extends DateToken
        {
            private com.jalrolor.reports.common.format.YearFormat yearValue;

            public YearToken(com.jalrolor.reports.common.format.YearFormat value)
            {
                super(KIND_YEAR);
                yearValue = value;
            }

            public com.jalrolor.reports.common.format.YearFormat getYearValue()
            {
                return yearValue;
            }
        }

        class LiteralToken extends DateToken
        {
            private String text;

            public LiteralToken(String text)
            {
                super(KIND_LITERAL);
                this.text = text;
            }

            public String getText()
            {
                return text;
            }

            public void setText(String value)
            {
                text = value;
            }
        }

        private class PatternTokenizer
        {
            private int position;

            public PatternTokenizer()
            {
                position = 0;
            }

            public boolean tokenize()
            {
                tokens = new ArrayList();
                // Every read method advances position by at least one character, so the loop
                // always ends. readLiteral is only called on a non-pattern character, which it
                // consumes.
                while (position < patternText.length())
                {
                    DateToken token = null;
                    switch (patternText.charAt(position))
                    {
                    case 'E':
                        token = readWeekday();
                        break;
                    case 'd':
                        token = readDay();
                        break;
                    case 'G':
                        token = readEra();
                        break;
                    case 'M':
                        token = readMonth();
                        break;
                    case 'u':
                    case 'y':
                        token = readYear();
                        break;
                    default:
                        token = readLiteral();
                        break;
                    }
                    if (token != null)
                    {
                        tokens.add(token);
                    }
                }
                return true;
            }

            private DateToken readWeekday()
            {
                WeekdayToken token = null;
                // countRun is at least 1 here, because the switch only calls this on an 'E'. The
                // case 0 branch never produces a token in practice. Four or more letters give the
                // long name: "EEEE" is LONG_NAME, "EEE" is SHORT_NAME.
                int letterCount = countRun('E');
                switch (letterCount)
                {
                case 0:
                    // no tokens matched
                    break;
                case 1:
                case 2:
                case 3:
                    token = new WeekdayToken(com.jalrolor.reports.common.format.WeekdayFormat.SHORT_NAME);
                    break;
                default:
                    token = new WeekdayToken(com.jalrolor.reports.common.format.WeekdayFormat.LONG_NAME);
                    break;
                }
                position += letterCount;
                return token;
            }

            private DateToken readDay()
            {
                DayToken token = null;
                int letterCount = countRun('d');
                switch (letterCount)
                {
                case 0:
                    // no tokens matched
                    break;
                case 1:
                    token = new DayToken(com.jalrolor.reports.common.format.DayFormat.NUMERIC);
                    break;
                default:
                    token = new DayToken(com.jalrolor.reports.common.format.DayFormat.LEADING_ZERO);
                    break;
                }
                position += letterCount;
                return token;
            }

            private DateToken readMonth()
            {
                MonthToken token = null;
                int letterCount = countRun('M');
                switch (letterCount)
                {
                case 0:
                    // no tokens matched
                    break;
                case 1:
                    token = new MonthToken(com.jalrolor.reports.common.format.MonthFormat.NUMERIC);
                    break;
                case 2:
                    token = new MonthToken(com.jalrolor.reports.common.format.MonthFormat.LEADING_ZERO);
                    break;
                case 3:
                    token = new MonthToken(com.jalrolor.reports.common.format.MonthFormat.SHORT_NAME);
                    break;
                default:
                    token = new MonthToken(com.jalrolor.reports.common.format.MonthFormat.LONG_NAME);
                    break;
                }
                position += letterCount;
                return token;
            }

            private DateToken readYear()
            {
                YearToken token = null;
                // 'u' and 'y' both start a year. The run is counted on whichever letter is
                // current, so "uuyy" becomes two year tokens.
                int letterCount = countRun(patternText.charAt(position));
                switch (letterCount)
                {
                case 0:
                    // no tokens matched
                    break;
                case 1:
                case 2:
                    token = new YearToken(com.jalrolor.reports.common.format.YearFormat.SHORT);
                    break;
                default:
                    token = new YearToken(com.jalrolor.reports.common.format.YearFormat.LONG);
                    break;
                }
                position += letterCount;
                return token;
            }

            private DateToken readEra()
            {
                EraToken token = null;
                int letterCount = countRun('G');
                switch (letterCount)
                {
                case 0:
                    // no tokens matched
                    break;
                case 1:
                case 2:
                    token = new EraToken(com.jalrolor.reports.common.format.EraFormat.SHORT);
                    break;
                default:
                    token = new EraToken(com.jalrolor.reports.common.format.EraFormat.LONG);
                    break;
                }
                position += letterCount;
                // A space between an era and a following year letter is skipped, so the era does
                // not leave a " " literal behind, also for "G y" at the very end of the pattern.
                if (position + 1 < patternText.length())
                {
                    if (patternText.charAt(position) == ' ')
                    {
                        if (patternText.charAt(position + 1) == 'y' || patternText.charAt(position + 1) == 'u')
                        {
                            // skip the space between the era and the year
                            position++;
                        }
                    }
                }
                return token;
            }

            private DateToken readLiteral()
            {
                StringBuilder buffer = new StringBuilder();
                while (position < patternText.length())
                {
                    switch (patternText.charAt(position))
                    {
                    case '\'':
                        position++; // skip open quote
                        while (position < patternText.length())
                        {
                            // Text inside quotes is copied verbatim, so letters such as 'd' or 'M'
                            // in it do not start a date token. A missing closing quote swallows
                            // the rest of the pattern. A doubled '' closes and reopens the quote
                            // without emitting a quote character, unlike
                            // TimePatternParser.readQuoted.
                            char ch = patternText.charAt(position++);
                            if (ch == '\'')
                                break;
                            buffer.append(ch);
                        }
                        continue;
                    case 'd':
                    case 'E':
                    case 'G':
                    case 'M':
                    case 'u':
                    case 'y':
                        // A pattern letter ends the literal without being consumed, so the
                        // tokenizer's switch sees it next.
                        break;
                    default:
                        buffer.append(patternText.charAt(position++));
                        continue;
                    }
                    break;
                }
                if (buffer.length() != 0)
                    return new LiteralToken(buffer.toString());
                else
                    return null;
            }

            private int countRun(char ch)
            {
                int savePosition;
                // Counts the equal characters starting at position without moving it. The caller
                // adds the count itself.
                for (savePosition = position; savePosition < patternText.length() && patternText.charAt(savePosition) == ch; savePosition++);
                return savePosition - position;
            }
        }

        /**
         * Constructs a new date pattern parser
         * @param patternText string representing the original date pattern
         * @param outSpec date format spec that will be initialized by pattern
         */
        public DatePatternParser(String patternText, DateFormatSpec outSpec)
        {
            this.patternText = patternText;
            target = outSpec;
        }

        /**
         * Parses the date format pattern into the output spec.
         * @return true if successful; false otherwise.
         */
        public boolean parse()
        {
            PatternTokenizer tokenizer = new PatternTokenizer();
            if (!tokenizer.tokenize())
                return false;

            // Weekday and era are handled before the emit chain, which takes only day, month, year
            // and literal tokens. Any other kind left in the list reaches emitDatePart's
            // assertion.
            setDefaults();
            applyAmPm();
            applyEra();
            // Reads the token list as literal? part literal? part literal? part literal?, filling
            // prefix, first separator, second separator and suffix in that order. Only the first
            // date part sets the date order. For "dd/MM/yyyy" that is DAY_FIRST, with "/" as both
            // separators and an empty prefix and suffix.
            int index = emitDatePart(emitLiteral(emitDatePart(emitLiteral(emitDatePart(emitLiteral(0, 0), true), 1), false), 2), false);
            emitLiteral(index, 3);
            return true;
        }

        private void setDefaults()
        {
            target.set(com.jalrolor.reports.common.format.DateOrder.YEAR_FIRST);
            target.set(com.jalrolor.reports.common.format.YearFormat.NONE);
            target.set(com.jalrolor.reports.common.format.MonthFormat.NONE);
            target.set(com.jalrolor.reports.common.format.DayFormat.NONE);
            target.setPrefix("");
            target.setFirstSeparator("");
            target.setSecondSeparator("");
            target.setSuffix("");
            target.set(com.jalrolor.reports.common.format.WeekdayFormat.NONE);
            target.set(com.jalrolor.reports.common.format.WeekdayPosition.LEADING);
            target.set(com.jalrolor.reports.common.format.WeekdayEnclosure.NONE);
            target.setWeekdaySeparator("");
            target.set(com.jalrolor.reports.common.format.EraFormat.NONE);
        }

        private void applyAmPm()
        {
            // These are compared with the char values next to the weekday, so the fullwidth forms
            // map to their own enclosure values.
            final int OPEN_PARENTHESIS = 0xff08; // fullwidth left parenthesis
            final int CLOSE_PARENTHESIS = 0xff09; // fullwidth right parenthesis
            final int OPEN_BRACKET = 0xff3b; // fullwidth left square bracket
            final int CLOSE_BRACKET = 0xff3d; // fullwidth right square bracket

            int weekdayIndex = -1;
            boolean hasDateParts = false;
            for (int i = 0; i < tokens.size(); i++)
            {
                switch (((DateToken) tokens.get(i)).getKind())
                {
                case DateToken.KIND_DAY:
                case DateToken.KIND_MONTH:
                case DateToken.KIND_YEAR:
                    hasDateParts = true;
                    break;
                case DateToken.KIND_WEEKDAY:
                    weekdayIndex = i;
                    // Ends the scan at the first weekday token. hasDateParts therefore counts only
                    // day, month or year tokens that come before it.
                    i = tokens.size();
                    break;
                }
            }

            if (weekdayIndex != -1)
            {
                target.set(((WeekdayToken) tokens.get(weekdayIndex)).getWeekdayValue());
                target.set(hasDateParts ? com.jalrolor.reports.common.format.WeekdayPosition.TRAILING
                                        : com.jalrolor.reports.common.format.WeekdayPosition.LEADING);
                target.set(com.jalrolor.reports.common.format.WeekdayEnclosure.NONE);
                // An enclosure is only detected when literals sit directly on both sides of the
                // weekday. A weekday at the start or end of the pattern keeps the enclosure NONE.
                if (weekdayIndex >= 1 && weekdayIndex + 1 < tokens.size())
                {
                    DateToken prevToken = (DateToken) tokens.get(weekdayIndex - 1);
                    DateToken nextToken = (DateToken) tokens.get(weekdayIndex + 1);
                    if (prevToken.getKind() == DateToken.KIND_LITERAL
                        && nextToken.getKind() == DateToken.KIND_LITERAL)
                    {
                        LiteralToken prevLiteralToken = (LiteralToken) prevToken;
                        LiteralToken nextLiteralToken = (LiteralToken) nextToken;

                        String prevText = prevLiteralToken.getText();
                        String nextText = nextLiteralToken.getText();
                        // Tokenizer literals are never empty, so the last character of the
                        // previous text and the first of the next always exist. Earlier edits
                        // could only have trimmed other tokens.
                        char ch1 = prevText.charAt(prevText.length() - 1);
                        char ch2 = nextText.charAt(0);
                        if (ch1 == '(' && ch2 == ')')
                        {
                            target.set(com.jalrolor.reports.common.format.WeekdayEnclosure.PARENTHESES);
                        }
                        else if (ch1 == '[' && ch2 == ']')
                        {
                            target.set(com.jalrolor.reports.common.format.WeekdayEnclosure.BRACKETS);
                        }
                        else if (ch1 == OPEN_PARENTHESIS && ch2 == CLOSE_PARENTHESIS)
                        {
                            target.set(com.jalrolor.reports.common.format.WeekdayEnclosure.FULLWIDTH_PARENTHESES);
                        }
                        else if (ch1 == OPEN_BRACKET && ch2 == CLOSE_BRACKET)
                        {
                            target.set(com.jalrolor.reports.common.format.WeekdayEnclosure.FULLWIDTH_BRACKETS);
                        }

                        if (target.getWeekdayEnclosure() != com.jalrolor.reports.common.format.WeekdayEnclosure.NONE)
                        {
                            // The opening bracket is removed from the end, together with a space
                            // directly before it. For a previous literal ", (" this leaves ",". A
                            // one-character literal "(" becomes empty.
                            prevLiteralToken.setText(prevText.substring(0, prevText.length() - (prevText.length() > 1 && prevText.charAt(prevText.length() - 2) == ' ' ? 2 : 1)));
                            nextLiteralToken.setText(nextText.substring(1));
                        }
                    }
                }

                // Position is always set above, so exactly one of the two removals runs. The
                // checks are not merged because removal must finish before the separator literal
                // is looked at.
                if (target.getWeekdayPosition() == com.jalrolor.reports.common.format.WeekdayPosition.LEADING)
                {
                    // With LEADING, the weekday appeared before any day, month or year, so
                    // everything up to and including it is dropped. This also drops any literal
                    // before it.
                    removeTokens(0, weekdayIndex + 1);
                }
                else if (target.getWeekdayPosition() == com.jalrolor.reports.common.format.WeekdayPosition.TRAILING)
                {
                    // With TRAILING, everything from the weekday to the end is dropped, including
                    // any date parts that follow it. The separator is then taken from whatever
                    // literal now ends the list.
                    removeTokens(weekdayIndex, tokens.size() - weekdayIndex);
                }
                
                if (target.getWeekdayPosition() == com.jalrolor.reports.common.format.WeekdayPosition.LEADING)
                {
                    // After a leading weekday is removed, the literal that followed it becomes its
                    // separator and leaves the list. The emit chain then sees no weekday text in
                    // the prefix.
                    if (tokens.size() > 0 && ((DateToken) tokens.get(0)).getKind() == DateToken.KIND_LITERAL)
                    {
                        LiteralToken tkn = (LiteralToken) tokens.get(0);
                        target.setWeekdaySeparator(tkn.getText());
                        removeTokens(0, 1);
                    }
                }
                else if (target.getWeekdayPosition() == com.jalrolor.reports.common.format.WeekdayPosition.TRAILING)
                {
                    if (tokens.size() > 0 && ((DateToken) tokens.get(tokens.size() - 1)).getKind() == DateToken.KIND_LITERAL)
                    {
                        String txt = ((LiteralToken) tokens.get(tokens.size() - 1)).getText();
                        target.setWeekdaySeparator(txt);
                        removeTokens(tokens.size() - 1, 1);
                    }
                }
            }
        }

        private void removeTokens(int index, int count)
        {
            while (count-- > 0)
            {
                tokens.remove(index);
            }
        }

        private void applyEra()
        {
            int eraIndex = -1;
            for (int i = 0; i < tokens.size(); i++)
            {
                switch (((DateToken) tokens.get(i)).getKind())
                {
                case DateToken.KIND_ERA:
                    eraIndex = i;
                    i = tokens.size();
                    break;
                }
            }

            if (eraIndex != -1)
            {
                EraToken eraToken = (EraToken) tokens.get(eraIndex);
                target.set(eraToken.getEraValue());
                // Only the first era token is recorded and removed. A second era token would stay
                // in the list and trip the assertion in emitDatePart.
                removeTokens(eraIndex, 1);
            }
        }

        private int emitDatePart(int index, boolean includeSeparators)
        {
            if (index < tokens.size())
            {
                switch (((DateToken) tokens.get(index)).getKind())
                {
                case DateToken.KIND_DAY:
                    if (includeSeparators)
                        target.set(com.jalrolor.reports.common.format.DateOrder.DAY_FIRST);
                    target.set(((DayToken) tokens.get(index)).getDayValue());
                    break;
                case DateToken.KIND_MONTH:
                    if (includeSeparators)
                        target.set(com.jalrolor.reports.common.format.DateOrder.MONTH_FIRST);
                    target.set(((MonthToken) tokens.get(index)).getMonthValue());
                    break;
                case DateToken.KIND_YEAR:
                    if (includeSeparators)
                        target.set(com.jalrolor.reports.common.format.DateOrder.YEAR_FIRST);
                    target.set(((YearToken) tokens.get(index)).getYearValue());
                    break;
                default:
                    CrystalAssert.check(false, "Unexpected DateToken");
                    break;
                }
                index++;
            }
            return index;
        }

        private int emitLiteral(int index, int outputLiteralIndex)
        {
            // A missing literal leaves the matching default empty string from setDefaults and does
            // not advance index. For "yyyyMMdd" all four separators stay empty.
            if (index < tokens.size() && ((DateToken) tokens.get(index)).getKind() == DateToken.KIND_LITERAL)
            {
                LiteralToken literalToken = (LiteralToken) tokens.get(index);
                switch (outputLiteralIndex)
                {
                case 0:
                    target.setPrefix(literalToken.getText());
                    break;
                case 1:
                    target.setFirstSeparator(literalToken.getText());
                    break;
                case 2:
                    target.setSecondSeparator(literalToken.getText());
                    break;
                case 3:
                    target.setSuffix(literalToken.getText());
                    break;
                default:
                    CrystalAssert.check(false, "Unexpected literal");
                    break;
                }
                index++;
            }
            return index;
        }

        private String patternText;
        private DateFormatSpec target;
        private ArrayList tokens;
    }

    /**
     * Simple tokenizer/parser class for time format patterns.
     */
    private static class TimePatternParser
    {
        private DateFormatSymbols symbols;
        private String pattern;
        private int position;
        private TimeFormatSpec target;

        public TimePatternParser(SimpleDateFormat timeFormat, TimeFormatSpec timeFormatSpec)
        {
            position = 0;
            symbols = timeFormat.getDateFormatSymbols();
            pattern = timeFormat.toPattern();
            target = timeFormatSpec;
        }

        public boolean parse()
        {
            // position is reset so parse can be called more than once on the same parser.
            position = 0;
            applyDefaults();

            boolean hourFound = false;

            // AM/PM strings come from the format's symbols whether or not the pattern has an 'a'.
            // Null entries leave the empty defaults in place.
            String[] ampmStrings = symbols.getAmPmStrings();
            if (ampmStrings != null)
            {
                if (ampmStrings.length > 0 && ampmStrings[0] != null)
                    target.setAmString(ampmStrings[0]);
                if (ampmStrings.length > 1 && ampmStrings[1] != null)
                    target.setPmString(ampmStrings[1]);
            }

            while (position < pattern.length())
            {
                switch (pattern.charAt(position))
                {
                // An 'a' seen before any hour, minute or second letter marks the AM/PM as BEFORE.
                // For example "a h:mm" gives BEFORE, while "h:mm a" gives AFTER.
                case 'a': // AM/PM
                    parseAmPm(hourFound);
                    break;

                case 'h':
                case 'H':
                    hourFound = true;
                    parseHour();
                    break;

                case 'm':
                    hourFound = true;
                    parseMinute();
                    break;

                case 's':
                    hourFound = true;
                    parseSecond();
                    break;

                case '\'':
                    // A quoted section outside the hour and minute fields is read and thrown away.
                    // Its text never becomes a separator.
                    readLiteral();
                    // consume it as its only purpose is to skip over
                    // irrelevant portions of the format.
                    break;

                default:
                    position++;
                    break;
                }
            }
            return true;
        }

        private void applyDefaults()
        {
            target.set(com.jalrolor.reports.common.format.HourClock.HOUR_24);
            target.set(com.jalrolor.reports.common.format.HourFormat.NONE);
            target.setHourSeparator("");
            target.set(com.jalrolor.reports.common.format.MinuteFormat.NONE);
            target.setMinuteSeparator("");
            target.set(com.jalrolor.reports.common.format.SecondFormat.NONE);
            target.set(com.jalrolor.reports.common.format.AmPmPosition.AFTER);
            target.setAmString("");
            target.setPmString("");
        }

        private void parseHour()
        {
            // The first letter picks the clock: 'h' gives 12-hour, anything else gives 24-hour. A
            // second 'h' or 'H' picks the leading zero, whatever case the first letter was.
            if (peekChar() == 'h')
                target.set(com.jalrolor.reports.common.format.HourClock.HOUR_12);
            else
                target.set(com.jalrolor.reports.common.format.HourClock.HOUR_24);

            position++;
            if (peekChar() == 'h' || peekChar() == 'H')
            {
                target.set(com.jalrolor.reports.common.format.HourFormat.LEADING_ZERO);
                position++;
            }
            else
            {
                target.set(com.jalrolor.reports.common.format.HourFormat.NUMERIC);
            }
            // The hour separator is everything up to the next time letter, quotes included. In
            // "h:mm" that is ":". It only stops at h, H, m, a and s, so a 'k' or 'z' is copied
            // into it.
            target.setHourSeparator(readLiteral());
        }

        private void parseMinute()
        {
            position++;
            if (peekChar() == 'm')
            {
                target.set(com.jalrolor.reports.common.format.MinuteFormat.LEADING_ZERO);
                position++;
            }
            else
            {
                target.set(com.jalrolor.reports.common.format.MinuteFormat.NUMERIC);
            }
            // In "HH:mm:ss" this reads ":". In "h:mm a" it reads " ", because the text stops at
            // 'a'.
            target.setMinuteSeparator(readLiteral());
        }

        private void parseSecond()
        {
            // The second format has no separator setter, so the text after the seconds is skipped
            // by parse's default branch.
            position++;
            if (peekChar() == 's')
            {
                target.set(com.jalrolor.reports.common.format.SecondFormat.LEADING_ZERO);
                position++;
            }
            else
            {
                target.set(com.jalrolor.reports.common.format.SecondFormat.NUMERIC);
            }
        }

        private void parseAmPm(boolean hourFound)
        {
            while (peekChar() == 'a')
                position++;
            if (hourFound)
                target.set(com.jalrolor.reports.common.format.AmPmPosition.AFTER);
            else
                target.set(com.jalrolor.reports.common.format.AmPmPosition.BEFORE);
        }

        private String readLiteral()
        {
            StringBuilder buffer = new StringBuilder();
            int maxIndex = pattern.length();
            while (position < maxIndex)
            {
                switch (pattern.charAt(position))
                {
                case 'h':
                case 'H':
                case 'm':
                case 'a':
                case 's':
                    return buffer.toString();

                case '\'':
                    readQuoted(buffer);
                    break;

                default:
                    buffer.append(pattern.charAt(position++));
                    break;
                }
            }
            return buffer.toString();
        }

        private void readQuoted(StringBuilder buffer)
        {
            int maxIndex = pattern.length();

            position++; // skip open quote
            while (position < maxIndex)
            {
                if (pattern.charAt(position) == '\'')
                {
                    if (position + 1 < maxIndex && pattern.charAt(position + 1) == '\'')
                    {
                        // '' translates to a single quote
                        buffer.append('\'');
                        position += 2;
                    }
                    else
                    {
                        // end quote
                        position++; // skip close quote
                        break;
                    }
                }
                else
                {
                    buffer.append(pattern.charAt(position++));
                }
            }
        }

        private char peekChar()
        {
            // '\0' marks the end of the pattern, so lookahead never indexes past the end.
            char ch = position < pattern.length() ? pattern.charAt(position) : '\0';
            return ch;
        }
    }

    /**
     * These maps are unsynchronized static state, shared by every caller. One is keyed for long
     * dates and one for short. Entries are never evicted.
     */
    private static Map standardCache = new HashMap();
    private static Map currencyCache = new HashMap();

    /**
     * Constructor is private.  All methods are static.
     */
    private LocaleFormatter()
    {
    }

    /**
     * Transforms a format to the given locale.
     * @param locale new locale to transform the format to
     * @param valueType the value type that formatSpec is set for
     * @param formatSpec initial format that will be transformed
     * @return transformed locale format on success; null on failure
     */
    public static LocaleFormat resolveFormat(Locale locale, ValueType valueType, LocaleFormat formatSpec)
    {
        com.jalrolor.reports.common.format.DateFormatType dateStyle = formatSpec.getDateFormat().getDateFormatType();
        // Despite the name, this flag means the long date format was requested. It picks both the
        // cache map and the FULL-style date pattern in createFormat.
        boolean isCurrency = dateStyle == com.jalrolor.reports.common.format.DateFormatType.LONG;
        LocaleFormat srcFormat = getOrCreate(locale, isCurrency);

        // if creation of locale format failed then try a fallback locale
        if (srcFormat == null)
            srcFormat = getOrCreate(Locale.CANADA, isCurrency);

        if (srcFormat != null)
            return combineFormats(srcFormat, valueType, formatSpec, true);

        return null;
    }

    /**
     * Transforms only the formats that belong to the value type to the given locale.
     * @param locale new locale to transform the format to
     * @param valueType the value type that formatSpec is set for
     * @param formatSpec initial format that will be transformed
     * @return transformed locale format on success; null on failure
     */
    public static LocaleFormat resolveFormatOnly(Locale locale, ValueType valueType, LocaleFormat formatSpec)
    {
        com.jalrolor.reports.common.format.DateFormatType dateStyle = formatSpec.getDateFormat().getDateFormatType();
        boolean isCurrency = dateStyle == com.jalrolor.reports.common.format.DateFormatType.LONG;
        LocaleFormat srcFormat = getOrCreate(locale, isCurrency);

        // if creation of locale format failed then try a fallback locale
        if (srcFormat == null)
            srcFormat = getOrCreate(Locale.CANADA, isCurrency);

        if (srcFormat != null)
            return combineFormats(srcFormat, valueType, formatSpec, false);

        return null;
    }

    /**
     * Attempts to new or retrieve locale format from cache.
     * @param locale Java locale that will be converted
     * @param isCurrency true if the long date format should be used
     * @return new or cached locale format
     */
    private static LocaleFormat getOrCreate(Locale locale, boolean isCurrency)
    {
        LocaleFormat srcFormat = findCached(locale, isCurrency);
        if (srcFormat == null)
        {
            // A created format is stored before it is returned, so later lookups for the same
            // locale and flag reuse that instance.
            srcFormat = createFormat(locale, isCurrency);
        }
        return srcFormat;
    }

    /**
     * Cache lookup
     * @param locale Java locale
     * @param isCurrency true if the long date format is requested
     * @return cached locale format; null if not cached
     */
    private static LocaleFormat findCached(Locale locale, boolean isCurrency)
    {
        LocaleFormat srcFormat = null;
        if (isCurrency)
        {
            srcFormat = (LocaleFormat) currencyCache.get(locale);
        }
        else
        {
            srcFormat = (LocaleFormat) standardCache.get(locale);
        }
        return srcFormat;
    }

    /**
     * Creates locale format and add it to the cache
     * @param locale new locale format
     * @param isCurrency true if the long date format should be used
     * @return created format
     */
    private static LocaleFormat createFormat(Locale locale, boolean isCurrency)
    {
        boolean isNull = false;
        boolean isLocaleFormat = true;
        String localename = getLocaleId(locale);
        NumberFormatSpec number = createNumberFormat(locale);
        NumberFormatSpec currency = createCurrencyFormat(locale);
        TextFormatSpec text = createTextFormat(locale);
        DateFormatSpec dateFormat = createDateFormat(locale, isCurrency);
        TimeFormatSpec timeFormat = createTimeFormat(locale);
        NumericExtraSpec numericExtra = createNumericExtra(locale);
        MiscFormatSpec misc = createMiscFormat(locale);
        ExtendedFormatSpec extended = createExtendedFormat(locale);

        LocaleFormat format = new LocaleFormat(isNull, isLocaleFormat, localename, number, currency, text, dateFormat, timeFormat, numericExtra, misc, extended);
        if (isCurrency)
        {
            currencyCache.put(locale, format);
        }
        else
        {
            standardCache.put(locale, format);
        }
        return format;
    }

    /**
     * Construct a valid locale name given a Java locale.
     * @param locale Java locale
     * @return valid locale name
     */
    private static String getLocaleId(Locale locale)
    {
        return com.jalrolor.reports.common.locale.LocaleMapper.fromLocale(locale).getName();
    }

    /**
     * Constructs a locale number format from a Java locale
     * @param locale Java locale to convert
     * @return new locale number format
     */
    private static NumberFormatSpec createNumberFormat(Locale locale)
    {
        return buildNumberFormat(locale, false);
    }

    /**
     * Constructs a locale currency format from a Java locale
     * @param locale Java locale to convert
     * @return new locale currency format
     */
    private static NumberFormatSpec createCurrencyFormat(Locale locale)
    {
        return buildNumberFormat(locale, true);
    }

    /**
     * Constructs a locale number or currency format from a Java locale
     * @param locale Java locale to convert
     * @param isCurrency true if a currency format should be constructed
     * @return new locale number or currency format
     */
    private static NumberFormatSpec buildNumberFormat(Locale locale, boolean isCurrency)
    {
        NumberFormatSpec numberSpec = new NumberFormatSpec();

        // The minimum fraction digits always come from the currency instance, even for the number
        // format. The number instance's value is used only when the currency one is 0.
        NumberFormat format = NumberFormat.getCurrencyInstance(locale);
        int minimumFractionDigits = format.getMinimumFractionDigits();
        if (isCurrency == false)
        {
            format = NumberFormat.getNumberInstance(locale);
            if (minimumFractionDigits == 0)
                minimumFractionDigits = format.getMinimumFractionDigits();
        }
        DecimalFormatSymbols symbols = null;
        String negPrefix = "";
        String negSuffix = "";
        String posPrefix = "";
        String posSuffix = "";

        if (format != null)
        {
            numberSpec.setDecimalPlaces(minimumFractionDigits);
            numberSpec.setGroupingUsed(format.isGroupingUsed());
            // Only a DecimalFormat shows its prefixes and suffixes. Otherwise the sign stays at
            // the spec's default, the strings stay empty, and the currency position falls to
            // LEADING.
            if (format instanceof DecimalFormat)
            {
                DecimalFormat decimalFormat = (DecimalFormat) format;
                symbols = decimalFormat.getDecimalFormatSymbols();
                // Trimming lets prefix lengths match even when the locale adds spaces around the
                // sign or symbol.
                negPrefix = decimalFormat.getNegativePrefix().trim();
                negSuffix = decimalFormat.getNegativeSuffix().trim();
                posPrefix = decimalFormat.getPositivePrefix().trim();
                posSuffix = decimalFormat.getPositiveSuffix().trim();

                com.jalrolor.reports.common.format.NegativeStyle sign = com.jalrolor.reports.common.format.NegativeStyle.LEADING_MINUS;
                // The checks run in order and the first match wins. Equal prefix and suffix
                // lengths count as NONE, even when the characters differ. A negative format such
                // as "(¤#)" is PARENTHESES. Anything unmatched stays LEADING_MINUS.
                if (negPrefix.length() == posPrefix.length() && negSuffix.length() == posSuffix.length())
                {
                    // positive and negative prefix and suffix have the same length
                    sign = com.jalrolor.reports.common.format.NegativeStyle.NONE;
                }
                else if ((negPrefix.startsWith("(") && negSuffix.endsWith(")")) || (negPrefix.endsWith("(") && negSuffix.startsWith(")")))
                {
                    // negative prefix and suffix contain a parenthesis
                    sign = com.jalrolor.reports.common.format.NegativeStyle.PARENTHESES;
                }
                else if (negPrefix.length() == posPrefix.length() && negSuffix.indexOf("-") != -1)
                {
                    // explicit check for negative sign prefix or suffix.
                    // (that is, negative includes the negative number sign)
                    sign = com.jalrolor.reports.common.format.NegativeStyle.TRAILING_MINUS;
                }

                // set preferred sign display
                numberSpec.set(sign);
            }
            else
            {
                symbols = new DecimalFormatSymbols(locale);
            }

            if (symbols != null)
            {
                if (isCurrency == true)
                    numberSpec.setDecimalSeparator(String.valueOf(symbols.getMonetaryDecimalSeparator()));
                else
                    numberSpec.setDecimalSeparator(String.valueOf(symbols.getDecimalSeparator()));
                numberSpec.setGroupingSeparator(String.valueOf(symbols.getGroupingSeparator()));

                if (isCurrency == true)
                {
                    String currencySymbol = null;
                    // The symbol comes from the locale being converted. The position checks
                    // below compare against that same symbol.
                    Locale defaultLocale = locale;
                    if (defaultLocale != null)
                    {
                        // try and get the symbol for the locale being converted
                        DecimalFormatSymbols defaultSymbols = new DecimalFormatSymbols(defaultLocale);
                        if (defaultSymbols != null)
                        {
                            currencySymbol = defaultSymbols.getCurrencySymbol();
                        }
                    }

                    if (currencySymbol == null)
                    {
                        // default to the dollar sign
                        currencySymbol = "$";
                    }

                    numberSpec.setCurrencySymbol(currencySymbol);
                    numberSpec.set(com.jalrolor.reports.common.format.CurrencySymbolType.WITH_SYMBOL);

                    // try and detect the correct currency style
                    com.jalrolor.reports.common.format.CurrencyPosition style = com.jalrolor.reports.common.format.CurrencyPosition.LEADING;
                    // Prefixes and suffixes were trimmed, so "1 €" with an empty prefix and a "€"
                    // suffix counts as TRAILING. TRAILING_BEFORE_SIGN also needs the negative
                    // suffix to start with the symbol.
                    if (posPrefix.length() == 0 && posSuffix.equals(currencySymbol))
                    {
                        style = com.jalrolor.reports.common.format.CurrencyPosition.TRAILING;
                        if (numberSpec.getNegativeStyle() == com.jalrolor.reports.common.format.NegativeStyle.TRAILING_MINUS
                            || numberSpec.getNegativeStyle() == com.jalrolor.reports.common.format.NegativeStyle.PARENTHESES)
                        {
                            if (negSuffix.startsWith(currencySymbol))
                            {
                                style = com.jalrolor.reports.common.format.CurrencyPosition.TRAILING_BEFORE_SIGN;
                            }
                        }
                    }
                    else if (posPrefix.equals(currencySymbol)
                        && posSuffix.length() == 0
                        && (numberSpec.getNegativeStyle() == com.jalrolor.reports.common.format.NegativeStyle.LEADING_MINUS
                            || numberSpec.getNegativeStyle() == com.jalrolor.reports.common.format.NegativeStyle.PARENTHESES))
                    {
                        if (negPrefix.endsWith(currencySymbol))
                        {
                            style = com.jalrolor.reports.common.format.CurrencyPosition.LEADING_AFTER_SIGN;
                        }
                    }
                    numberSpec.set(style);
                }
            }
        }
        return numberSpec;
    }

    /**
     * Constructs a locale text format from a Java locale
     * @param locale Java locale to convert
     * @return new locale text format
     */
    private static TextFormatSpec createTextFormat(Locale locale)
    {
        TextFormatSpec specOut = new TextFormatSpec();
        return specOut;
    }

    /**
     * Constructs a locale date format from a Java locale
     * @param locale Java locale to convert
     * @param isCurrency true if the long date format should be used
     * @return new locale date format
     */
    private static DateFormatSpec createDateFormat(Locale locale, boolean isCurrency)
    {
        DateFormatSpec dateSpec = new DateFormatSpec();
        dateSpec.set(isCurrency ? com.jalrolor.reports.common.format.DateFormatType.LONG : com.jalrolor.reports.common.format.DateFormatType.SHORT);
        // FULL is used for the long type, and SHORT otherwise.
        DateFormat dateFormat = DateFormat.getDateInstance(isCurrency ? DateFormat.FULL : DateFormat.SHORT, locale);
        dateSpec.set(calendarType(dateFormat.getCalendar()));

        // apply the date format pattern
        if (dateFormat instanceof SimpleDateFormat)
        {
            // Non-SimpleDateFormat instances keep the spec's constructor defaults, apart from type
            // and calendar.
            applyDatePattern(dateSpec, ((SimpleDateFormat) dateFormat).toPattern());
        }

        return dateSpec;
    }

    private static void applyDatePattern(DateFormatSpec dateSpec, String pattern)
    {
        DatePatternParser parser = new DatePatternParser(pattern, dateSpec);
        parser.parse();
    }

    private static com.jalrolor.reports.common.format.CalendarType calendarType(Calendar calendar)
    {
        if (calendar instanceof JapaneseCalendar)
            return com.jalrolor.reports.common.format.CalendarType.JAPANESE;
        else if (calendar instanceof IslamicCalendar)
            return com.jalrolor.reports.common.format.CalendarType.ISLAMIC;
        else if (calendar instanceof HebrewCalendar)
            return com.jalrolor.reports.common.format.CalendarType.HEBREW;
        else if (calendar instanceof BuddhistCalendar)
            return com.jalrolor.reports.common.format.CalendarType.BUDDHIST;
        else
            return com.jalrolor.reports.common.format.CalendarType.GREGORIAN;
    }

    /**
     * Constructs a locale time format from a Java locale
     * @param locale Java locale to convert
     * @return new locale time format
     */
    private static TimeFormatSpec createTimeFormat(Locale locale)
    {
        TimeFormatSpec timeSpec = new TimeFormatSpec();
        // Only the MEDIUM time pattern is parsed. Its separators and AM/PM position describe every
        // time style.
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, locale);
        if (timeFormat instanceof SimpleDateFormat)
        {
            applyTimePattern(timeSpec, (SimpleDateFormat) timeFormat);
        }
        return timeSpec;
    }

    /**
     * Applies the pattern of <code>timeFormat</code> to <code>timeSpec</code>
     * @param timeSpec time format spec that will be initialized
     * @param timeFormat time format whose pattern and symbols are applied
     */
    private static void applyTimePattern(TimeFormatSpec timeSpec, SimpleDateFormat timeFormat)
    {
        TimePatternParser parser = new TimePatternParser(timeFormat, timeSpec);
        parser.parse();
    }

    /**
     * Constructs a locale extra numeric format from a Java locale
     * @param locale Java locale to convert
     * @return new locale extra numeric format
     */
    private static NumericExtraSpec createNumericExtra(Locale locale)
    {
        NumericExtraSpec specOut = new NumericExtraSpec();
        return specOut;
    }

    /**
     * Constructs a locale misc format from a Java locale
     * @param locale Java locale to convert
     * @return new locale misc format
     */
    private static MiscFormatSpec createMiscFormat(Locale locale)
    {
        MiscFormatSpec specOut = new MiscFormatSpec();
        return specOut;
    }

    /**
     * Constructs a locale extended format from a Java locale
     * @param locale Java locale to convert
     * @return new locale extended format
     */
    private static ExtendedFormatSpec createExtendedFormat(Locale locale)
    {
        ExtendedFormatSpec specOut = new ExtendedFormatSpec();
        return specOut;
    }

    /**
     * Transforms a source locale format to a target locale.
     * @param currentLocale the current source format
     * @param type the value type that current format is set for
     * @param targetOptions the format that contains transform options
     * @return the output locale format
     */
    private static LocaleFormat mergeFormats(LocaleFormat currentLocale, ValueType type, LocaleFormat targetOptions)
    {
        LocaleFormat targetLocale = cloneFormat(currentLocale, type, targetOptions);
        NumberFormatSpec number = mergeNumberFormat(currentLocale.getNumberFormat(), currentLocale.getCurrencyFormat(), type, targetOptions.getNumberFormat());
        // Currency is merged with the current currency format standing in for both number and
        // currency. Its separators and symbol come from the currency side.
        NumberFormatSpec currency = mergeNumberFormat(currentLocale.getCurrencyFormat(), currentLocale.getCurrencyFormat(), type, targetOptions.getCurrencyFormat());
        TextFormatSpec text = mergeTextFormat(currentLocale.getTextFormat(), type, targetOptions.getTextFormat());
        DateFormatSpec date = mergeDateFormat(currentLocale.getDateFormat(), type, targetOptions.getDateFormat());
        TimeFormatSpec time = mergeTimeFormat(currentLocale.getTimeFormat(), type, targetOptions.getTimeFormat());
        NumericExtraSpec extra = mergeNumericExtra(currentLocale.getNumericExtra(), type, targetOptions.getNumericExtra());
        MiscFormatSpec misc = mergeMiscFormat(currentLocale.getMiscFormat(), type, targetOptions.getMiscFormat());
        ExtendedFormatSpec extended = mergeExtendedFormat(currentLocale.getExtendedFormat(), type, targetOptions.getExtendedFormat());
        LocaleFormat format = new LocaleFormat(targetLocale.isNull(), targetLocale.isLocaleFormat(), targetLocale.getLocaleName(), number, currency, text, date, time, extra, misc, extended);
        format.setFlags(targetOptions.getFlags());
        return format;
    }

    /**
     * Transforms a source locale format to a target locale
     * @param currentLocale the current source format
     * @param type the value type that current format is set for
     * @param targetOptions the format that contains transform options
     * @param newLocale true if all formats should be transformed; false if only those of the value type
     * @return the output locale format
     */
    private static LocaleFormat combineFormats(LocaleFormat currentLocale, ValueType type, LocaleFormat targetOptions, boolean newLocale)
    {
        LocaleFormat targetLocale = null;
        NumberFormatSpec number = null;
        NumberFormatSpec currency = null;
        TextFormatSpec text = null;
        DateFormatSpec date = null;
        TimeFormatSpec time = null;
        NumericExtraSpec extra = null;
        MiscFormatSpec misc = null;
        ExtendedFormatSpec extended = null;

        if (newLocale)
        {
            targetLocale = cloneFormat(currentLocale, type, targetOptions);

            number = mergeNumberFormat(currentLocale.getNumberFormat(), currentLocale.getCurrencyFormat(), type, targetOptions.getNumberFormat());
            currency = mergeNumberFormat(currentLocale.getCurrencyFormat(), currentLocale.getCurrencyFormat(), type, targetOptions.getCurrencyFormat());
            text = mergeTextFormat(currentLocale.getTextFormat(), type, targetOptions.getTextFormat());
            date = mergeDateFormat(currentLocale.getDateFormat(), type, targetOptions.getDateFormat());
            time = mergeTimeFormat(currentLocale.getTimeFormat(), type, targetOptions.getTimeFormat());
            extra = mergeNumericExtra(currentLocale.getNumericExtra(), type, targetOptions.getNumericExtra());
            misc = mergeMiscFormat(currentLocale.getMiscFormat(), type, targetOptions.getMiscFormat());
            extended = mergeExtendedFormat(currentLocale.getExtendedFormat(), type, targetOptions.getExtendedFormat());
        }
        else
        {
            // merge the appropriate format type based on the current value
            // type and the new format type.
            switch (type.value())
            {
            // Values 0 to 7 merge number and currency. 9 merges date, 10 merges time, 15 merges
            // date, time and numeric extras, and 8 merges text. 11, 13 and 26 merge extended. Any
            // other value leaves these parts null.
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                number = mergeNumberFormat(currentLocale.getNumberFormat(), currentLocale.getCurrencyFormat(), type, targetOptions.getNumberFormat());
                currency = mergeNumberFormat(currentLocale.getCurrencyFormat(), currentLocale.getCurrencyFormat(), type, targetOptions.getCurrencyFormat());
                break;

            case 8:
                text = mergeTextFormat(currentLocale.getTextFormat(), type, targetOptions.getTextFormat());
                break;

            case 9:
                date = mergeDateFormat(currentLocale.getDateFormat(), type, targetOptions.getDateFormat());
                break;

            case 10:
                time = mergeTimeFormat(currentLocale.getTimeFormat(), type, targetOptions.getTimeFormat());
                break;

            case 11:
            case 13:
            case 26:
                extended = mergeExtendedFormat(currentLocale.getExtendedFormat(), type, targetOptions.getExtendedFormat());
                break;

            case 15:
                date = mergeDateFormat(currentLocale.getDateFormat(), type, targetOptions.getDateFormat());
                time = mergeTimeFormat(currentLocale.getTimeFormat(), type, targetOptions.getTimeFormat());
                extra = mergeNumericExtra(currentLocale.getNumericExtra(), type, targetOptions.getNumericExtra());
                break;

            default:
                break;
            }

            // The clone supplies only the null flag, the locale-format flag and the locale name.
            // The parts passed to the constructor below come from the merges.
            targetLocale = cloneFormat(currentLocale, type, targetOptions);
            misc = mergeMiscFormat(currentLocale.getMiscFormat(), type, targetOptions.getMiscFormat());

            // In this branch a date spec exists even when the value type did not merge one. Here
            // it holds only the target's date format type and the defaults from the constructor.
            if (date == null)
            {
                // a date format is always needed; it carries only the target's date format type
                date = new DateFormatSpec();
                date.set(targetOptions.getDateFormat().getDateFormatType());
            }
        }

        // combine locale format
        LocaleFormat format = new LocaleFormat(targetLocale.isNull(), targetLocale.isLocaleFormat(), targetLocale.getLocaleName(), number, currency, text, date, time, extra, misc, extended);
        format.setFlags(targetOptions.getFlags());

        return format;
    }

    /**
     * Performs initial clone of the target locale format, taking the locale name of the current format
     * @param current the current format
     * @param currentValue the value type that current format is set for
     * @param target the target locale format that contains transform options
     * @return the cloned locale format
     */
    private static LocaleFormat cloneFormat(LocaleFormat current, ValueType currentValue, LocaleFormat target)
    {
        // The result is always marked as a locale format and takes its locale name from the
        // current format. The other settings are copied from the target.
        LocaleFormat format = new LocaleFormat(target);
        format.setLocaleFormat(true);
        format.setLocaleName(current.getLocaleName());
        return format;
    }

    /**
     * Coerce a current number format to a new locale number format
     * @param currentNumber the current number format
     * @param currentCurrency the current currency format
     * @param valueType the value type that the format is associated with
     * @param target the target number format that contains transform options
     * @return the transformed number format; the target itself for non-numeric types
     */
    private static NumberFormatSpec mergeNumberFormat(NumberFormatSpec currentNumber, NumberFormatSpec currentCurrency, ValueType valueType, NumberFormatSpec target)
    {
        boolean stripDecimals = false;
        // Value types 0 to 5, 17 and 18 are shown with no decimals and unit rounding. 6 and 7 keep
        // the locale's decimal places. Date, time, text and the extended types get the target back
        // unchanged.
        switch (valueType.value())
        {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 17:
        case 18:
            stripDecimals = true;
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
        case 26:
            return target;
        default:
            CrystalAssert.check(false, "Invalid value type");
            return target;
        }

        NumberFormatSpec coerced = new NumberFormatSpec(target);
        if (stripDecimals == true)
        {
            coerced.setDecimalPlaces(0);
            coerced.set(com.jalrolor.reports.common.format.RoundingType.UNIT);
        }
        else
        {
            // When the target's rounding equals its decimal places, both follow the locale. For
            // example, with the target at 2/2 and the locale at 3, the result is 3/3. Otherwise
            // the target's rounding is kept and only the decimal places follow the locale.
            if (target.getRoundingPlaces() == target.getDecimalPlaces())
            {
                coerced.setRoundingPlaces(currentNumber.getDecimalPlaces());
                coerced.setDecimalPlaces(currentNumber.getDecimalPlaces());
            }
            else
            {
                coerced.set(target.getRounding());
                coerced.setDecimalPlaces(currentNumber.getDecimalPlaces());
            }
        }

        /*
         * for # decimals rules that are derived from the parent locale, we need
         * to retain the locale's precision.
         */
        coerced.setGroupingUsed(currentNumber.isGroupingUsed());
        coerced.setGroupingSeparator(currentNumber.getGroupingSeparator());
        coerced.setDecimalSeparator(currentNumber.getDecimalSeparator());
        coerced.set(currentNumber.getNegativeStyle());
        coerced.setLeadingZero(currentNumber.getLeadingZero());

        // A currency value, or a target showing no symbol, takes the symbol from currentNumber.
        // Every other case takes it from currentCurrency. When called for the currency part, both
        // arguments are the same spec.
        if (valueType == ValueType.currency || target.getCurrencySymbolType() == com.jalrolor.reports.common.format.CurrencySymbolType.NO_SYMBOL)
        {
            coerced.setCurrencySymbol(currentNumber.getCurrencySymbol());
            coerced.set(currentNumber.getCurrencySymbolType());
            coerced.set(currentNumber.getCurrencyPosition());
        }
        else
        {
            coerced.setCurrencySymbol(currentCurrency.getCurrencySymbol());
            coerced.set(currentCurrency.getCurrencySymbolType());
            coerced.set(currentCurrency.getCurrencyPosition());
        }

        return coerced;
    }

    /**
     * Coerce a current text format to a new locale text format
     * @param current the current text format
     * @param valueType the value type that the format is associated with
     * @param target the target text format that contains transform options
     * @return the target text format
     */
    private static TextFormatSpec mergeTextFormat(TextFormatSpec current, ValueType valueType, TextFormatSpec target)
    {
        return target;
    }

    /**
     * Coerce a current date format to a new locale date format
     * @param current the current date format
     * @param valueType the value type that the format is associated with
     * @param target the target date format that contains transform options
     * @return transformed date format
     */
    private static DateFormatSpec mergeDateFormat(DateFormatSpec current, ValueType valueType, DateFormatSpec target)
    {
        switch (valueType.value())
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
            return target;

        case 9:
        case 15:
            break;
        default:
            CrystalAssert.check(false, "Invalid value type");
            return target;
        }

        // Starts from a copy of the target and then copies every locale-derived field from
        // current. Only target settings not listed here survive.
        DateFormatSpec coerced = new DateFormatSpec(target);

        // Duplicate locale data
        coerced.set(current.getDateFormatType());
        coerced.set(current.getCalendarType());
        coerced.set(current.getDateOrder());
        coerced.set(current.getYearFormat());
        coerced.set(current.getMonthFormat());
        coerced.set(current.getDayFormat());
        coerced.set(current.getWeekdayPosition());
        coerced.set(current.getWeekdayEnclosure());
        coerced.set(current.getWeekdayFormat());
        coerced.set(current.getEraFormat());

        coerced.setPrefix(current.getPrefix());
        coerced.setFirstSeparator(current.getFirstSeparator());
        coerced.setSecondSeparator(current.getSecondSeparator());
        coerced.setSuffix(current.getSuffix());
        coerced.setWeekdaySeparator(current.getWeekdaySeparator());
        return coerced;
    }

    /**
     * Coerce a current time format to a new locale time format
     * @param current the current time format
     * @param valueType the value type that the format is associated with
     * @param target the target time format that contains transform options
     * @return transformed time format
     */
    private static TimeFormatSpec mergeTimeFormat(TimeFormatSpec current, ValueType valueType, TimeFormatSpec target)
    {
        switch (valueType.value())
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
            return target;

        case 10:
        case 15:
            break;
        default:
            CrystalAssert.check(false, "Invalid value type");
            return target;
        }

        // Clock, field formats, AM/PM strings and separators come from current. Other target
        // settings stay.
        TimeFormatSpec coerced = new TimeFormatSpec(target);

        // preserve original settings
        coerced.set(current.getHourClock());
        coerced.set(current.getHourFormat());
        coerced.set(current.getMinuteFormat());
        coerced.set(current.getSecondFormat());
        coerced.set(current.getAmPmPosition());

        coerced.setPmString(current.getPmString());
        coerced.setAmString(current.getAmString());
        coerced.setMinuteSeparator(current.getMinuteSeparator());
        coerced.setHourSeparator(current.getHourSeparator());

        return coerced;
    }

    /**
     * Coerce a current numeric format to a new locale numeric format
     * @param current the current numeric format
     * @param valueType the value type that the format is associated with
     * @param target the target numeric format that contains transform options
     * @return transformed numeric format
     */
    private static NumericExtraSpec mergeNumericExtra(NumericExtraSpec current, ValueType valueType, NumericExtraSpec target)
    {
        return target;
    }

    /**
     * Coerce a current misc format spec to a new locale misc format spec
     * @param current the current misc format
     * @param valueType the value type that the format is associated with
     * @param target the target misc format that contains transform options
     * @return transformed misc format
     */
    private static MiscFormatSpec mergeMiscFormat(MiscFormatSpec current, ValueType valueType, MiscFormatSpec target)
    {
        return target;
    }

    /**
     * Coerce a current extended format spec to a new locale extended format
     * spec
     * @param current the current extended format
     * @param valueType the value type that the format is associated with
     * @param target the target extended format that contains transform options
     * @return transformed extended format
     */
    private static ExtendedFormatSpec mergeExtendedFormat(ExtendedFormatSpec current, ValueType valueType, ExtendedFormatSpec target)
    {
        return target;
    }

}
