/*
 * Renders date, time and date-time values through a text format pattern, and separately lays out a
 * number string through a '#'/'0' digit pattern. Each format method first breaks the pattern into
 * literal and field tokens with tokenize, which looks letter runs up in the static dateElements
 * and timeElements tables. It then walks those tokens, appending literal text or the output of
 * formatDateElement or formatTimeElement. The token list is an instance field that each format
 * call clears and refills, so two calls must not run on one instance at the same time.
 * formatNumber is static and shares no state with the rest.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.DateTimeUtil;
import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.TimeValue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class FormatStringParser
{
    /**
     * A fixed set of field kinds, each carrying the int code that the format switches test
     * against: 0–9 are date fields, 10–19 are time fields, 20 is literal text and 21 marks an
     * unknown letter run. The TYPE_ ints hold the same codes as the instances built in the static
     * block.
     */
    private static class FormatElementType
    {

        public int getValue()
        {
            return value;
        }

        private FormatElementType(int value)
        {
            this.value = value;
        }

        static final int TYPE_YEAR_SHORT = 0;
        static final int TYPE_YEAR_LONG = 1;
        static final int TYPE_MONTH = 2;
        static final int TYPE_MONTH_PADDED = 3;
        static final int TYPE_MONTH_ABBREVIATED = 4;
        static final int TYPE_MONTH_NAME = 5;
        static final int TYPE_DAY = 6;
        static final int TYPE_DAY_PADDED = 7;
        static final int TYPE_WEEKDAY_ABBREVIATED = 8;
        static final int TYPE_WEEKDAY_NAME = 9;
        static final int TYPE_HOUR_12 = 10;
        static final int TYPE_HOUR_12_PADDED = 11;
        static final int TYPE_HOUR_24 = 12;
        static final int TYPE_HOUR_24_PADDED = 13;
        static final int TYPE_MINUTE = 14;
        static final int TYPE_MINUTE_PADDED = 15;
        static final int TYPE_SECOND = 16;
        static final int TYPE_SECOND_PADDED = 17;
        static final int TYPE_AM_PM_SHORT = 18;
        static final int TYPE_AM_PM = 19;
        static final int TYPE_LITERAL = 20;
        static final int TYPE_INVALID = 21;
        static final FormatElementType YEAR_SHORT;
        static final FormatElementType YEAR_LONG;
        static final FormatElementType MONTH;
        static final FormatElementType MONTH_PADDED;
        static final FormatElementType MONTH_ABBREVIATED;
        static final FormatElementType MONTH_NAME;
        static final FormatElementType DAY;
        static final FormatElementType DAY_PADDED;
        static final FormatElementType WEEKDAY_ABBREVIATED;
        static final FormatElementType WEEKDAY_NAME;
        static final FormatElementType HOUR_12;
        static final FormatElementType HOUR_12_PADDED;
        static final FormatElementType HOUR_24;
        static final FormatElementType HOUR_24_PADDED;
        static final FormatElementType MINUTE;
        static final FormatElementType MINUTE_PADDED;
        static final FormatElementType SECOND;
        static final FormatElementType SECOND_PADDED;
        static final FormatElementType AM_PM_SHORT;
        static final FormatElementType AM_PM;
        static final FormatElementType LITERAL;
        static final FormatElementType INVALID;
        /**
         * The code that getValue returns and that the switch statements use as their case labels.
         */
        private final int value;

        static 
        {
            YEAR_SHORT = new FormatElementType(0);
            YEAR_LONG = new FormatElementType(1);
            MONTH  = new FormatElementType(2);
            MONTH_PADDED  = new FormatElementType(3);
            MONTH_ABBREVIATED  = new FormatElementType(4);
            MONTH_NAME = new FormatElementType(5);
            DAY   = new FormatElementType(6);
            DAY_PADDED  = new FormatElementType(7);
            WEEKDAY_ABBREVIATED   = new FormatElementType(8);
            WEEKDAY_NAME  = new FormatElementType(9);
            HOUR_12 = new FormatElementType(10);
            HOUR_12_PADDED = new FormatElementType(11);
            HOUR_24 = new FormatElementType(12);
            HOUR_24_PADDED = new FormatElementType(13);
            MINUTE = new FormatElementType(14);
            MINUTE_PADDED = new FormatElementType(15);
            SECOND = new FormatElementType(16);
            SECOND_PADDED = new FormatElementType(17);
            AM_PM_SHORT = new FormatElementType(18);
            AM_PM = new FormatElementType(19);
            LITERAL = new FormatElementType(20);
            INVALID = new FormatElementType(21);
        }
    }


    /**
     * The list starts empty and is reused by every format call on this instance.
     */
    public FormatStringParser()
    {
        tokens = new LinkedList();
    }

    /**
     * Tokenizes the pattern with only the date letters y, M and d active, then appends each
     * token's text in order. Returns null if the pattern holds an unknown run such as "yyy" or has
     * an unclosed quote, or if a field cannot be rendered.
     */
    public String formatDate(DateValue value, String format)
    {
        String text = null;
        FormatToken token = null;
        StringBuilder stringBuilder = new StringBuilder();
        // Clearing first matters because a previous call that returned null early leaves its
        // tokens in the list.
        if(tokens.isEmpty() == false)
            tokens.clear();
        if(false == tokenize(format, true, false))
        {
            return null;
        }
        for(Iterator iterator = tokens.iterator(); iterator.hasNext(); token = null)
        {
            token = (FormatToken)iterator.next();
            switch(token.type.getValue())
            {
            // Code 20 is LITERAL, and its text is copied unchanged.
            case 20:
                stringBuilder.append(token.text);
                break;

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
                text = formatDateElement(token.type, value);
                if(text == null)
                    return null;
                stringBuilder.append(text);
                break;

            // Since time letters are inactive here, tokenize produces only literal and date codes,
            // so this branch is reached only by some other code.
            default:
                CrystalAssert.a(false);
                break;
            }
            text = null;
        }

        // Empties the list so it does not keep this call's tokens.
        tokens.clear();
        return stringBuilder.toString();
    }

    /**
     * Same token walk as formatDate, but with only the time letters h, H, m, s and t active, so y,
     * M and d pass through as literal text. amText and pmText supply the marker words for 't' and
     * 'tt'.
     */
    public String formatTime(TimeValue value, String format, String amText, String pmText)
    {
        String text = null;
        FormatToken token = null;
        StringBuilder stringBuilder = new StringBuilder();
        if(tokens.isEmpty() == false)
            tokens.clear();
        if(false == tokenize(format, false, true))
            return null;
        token = null;
        for(Iterator iterator = tokens.iterator(); iterator.hasNext(); token = null)
        {
            token = (FormatToken)iterator.next();
            switch(token.type.getValue())
            {
            case 20:
                stringBuilder.append(token.text);
                break;

            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                text = formatTimeElement(token.type, value, amText, pmText);
                if(text == null)
                    return null;
                stringBuilder.append(text);
                break;

            default:
                CrystalAssert.a(false);
                break;
            }
            text = null;
        }

        tokens.clear();
        return stringBuilder.toString();
    }

    /**
     * Enables both letter sets, so "M" means month and "m" means minute within one pattern. Date
     * tokens read the date part of the value, and time tokens read the time part.
     */
    public String formatDateTime(DateTimeValue value, String format, String amText, String pmText)
    {
        String text = null;
        FormatToken token = null;
        StringBuilder stringBuilder = new StringBuilder();
        // A null value is split into two null parts, which then go to the element formatters as
        // they are.
        DateValue dateValue = value == null ? null : value.getDateValue();
        TimeValue timeValue = value == null ? null : value.getTimeValue();
        if(tokens.isEmpty() == false)
            tokens.clear();
        if(false == tokenize(format, true, true))
            return null;
        token = null;
        for(Iterator iterator = tokens.iterator(); iterator.hasNext(); token = null)
        {
            token = (FormatToken)iterator.next();
            switch(token.type.getValue())
            {
            case 20:
                stringBuilder.append(token.text);
                break;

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
                text = formatDateElement(token.type, dateValue);
                if(text == null)
                    return null;
                stringBuilder.append(text);
                break;

            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                text = formatTimeElement(token.type, timeValue, amText, pmText);
                if(text == null)
                    return null;
                stringBuilder.append(text);
                break;

            default:
                CrystalAssert.a(false);
                break;
            }
            text = null;
        }

        tokens.clear();
        return stringBuilder.toString();
    }

    /**
     * Maps each accepted run of date letters to its field kind. A run length not listed here, such
     * as "yyy" or "MMMMM", finds no entry and makes tokenize fail.
     */
    private static final HashMap dateElements = new HashMap();
    private static final HashMap timeElements;
    /**
     * Holds the tokens of the pattern currently being formatted.
     */
    private LinkedList tokens;
    private static final char exponentMarker = 101;

    static 
    {
        dateElements.put("yy", FormatElementType.YEAR_SHORT);
        dateElements.put("yyyy", FormatElementType.YEAR_LONG);
        dateElements.put("M", FormatElementType.MONTH);
        dateElements.put("MM", FormatElementType.MONTH_PADDED);
        dateElements.put("MMM", FormatElementType.MONTH_ABBREVIATED);
        dateElements.put("MMMM", FormatElementType.MONTH_NAME);
        dateElements.put("d", FormatElementType.DAY);
        dateElements.put("dd", FormatElementType.DAY_PADDED);
        dateElements.put("ddd", FormatElementType.WEEKDAY_ABBREVIATED);
        dateElements.put("dddd", FormatElementType.WEEKDAY_NAME);
        timeElements = new HashMap();
        timeElements.put("h", FormatElementType.HOUR_12);
        timeElements.put("hh", FormatElementType.HOUR_12_PADDED);
        timeElements.put("H", FormatElementType.HOUR_24);
        timeElements.put("HH", FormatElementType.HOUR_24_PADDED);
        timeElements.put("m", FormatElementType.MINUTE);
        timeElements.put("mm", FormatElementType.MINUTE_PADDED);
        timeElements.put("s", FormatElementType.SECOND);
        timeElements.put("ss", FormatElementType.SECOND_PADDED);
        timeElements.put("t", FormatElementType.AM_PM_SHORT);
        timeElements.put("tt", FormatElementType.AM_PM);
    }

    /**
     * One piece of a tokenized pattern: the characters it covers and the field kind they resolved
     * to.
     */
    private static class FormatToken
    {

        public StringBuilder text;
        public FormatElementType type;

        public FormatToken()
        {
            super();
            text = new StringBuilder();
            // A token stays INVALID until tokenize sets its kind.
            type = FormatElementType.INVALID;
        }
    }


    /**
     * Lays out a number string by a pattern of '#', '0', ',' and '.'.
     * Returns null if the pattern holds anything else or is malformed.
     */
    public static String formatNumber(String pattern, String groupSeparator, String decimalSeparator, String number)
    {
        // fractionHashSeen records that a '#' was seen since the last '.', integerZeroSeen that a
        // '0' was seen before the '.', and digitSeen that any placeholder was seen at all.
        boolean fractionHashSeen = false;
        boolean integerZeroSeen = false;
        boolean decimalSeen = false;
        boolean digitSeen = false;
        int patternLength = pattern.length();
// First pass only validates the pattern. In the integer part a '#' may not follow a '0', in the
// fraction part a '0' may not follow a '#', there is at most one '.', and ',' may appear only
// after a placeholder and before the '.'. For example "#,##0.0#" passes, while "0#" and "0.#0"
// return null.
for(int j = 0; j < patternLength;j++)
{
    switch(pattern.charAt(j))
    {
    case 35: // '#'
        if(decimalSeen == false && integerZeroSeen != false)
        {
            return null;
        }
        fractionHashSeen = true;
        digitSeen = true;
        break;

    // The '.' resets both flags, so the ordering rules start over for the fraction.
    case 46: // '.'
        if(decimalSeen != false)
            return null;
        decimalSeen = true;
        fractionHashSeen = false;
        integerZeroSeen = false;
        break;

    case 48: // '0'
        if(decimalSeen != false && fractionHashSeen != false)
            return null;
        integerZeroSeen = true;
        digitSeen = true;
        break;

    case 44: // ','
        if(digitSeen == false || decimalSeen != false)
            return null;
        break;

    default:
        return null;
    }
}

// An empty pattern, or one without any '#' or '0', is rejected here.
if(digitSeen == false)
    return null;
else
    {
        // The number is split at '.' and a lowercase 'e' whatever separators the caller passes.
        // For "12.345e+3" the integer digits are "12", the fraction digits are "345"
        // (exponentIndex - decimalIndex - 1 = 3 characters) and the exponent part is "e+3", kept
        // with its 'e'.
        int decimalIndex = number.indexOf('.');
        int exponentIndex = number.indexOf('e');
        boolean hasExponent = false;
        String integerDigits = number;
        String fractionDigits = new String();
        String exponentPart = new String();
        if(decimalIndex >= 0)
        {
            if(exponentIndex >= 0)
            {
                fractionDigits = StringUtil.mid(integerDigits, decimalIndex + 1, (exponentIndex - decimalIndex) - 1);
                exponentPart = StringUtil.mid(integerDigits, exponentIndex);
                hasExponent = true;
            } else
            {
                fractionDigits = StringUtil.mid(integerDigits, decimalIndex + 1);
            }
            integerDigits = StringUtil.left(integerDigits, decimalIndex);
        } else
        if(exponentIndex >= 0)
        {
            exponentPart = StringUtil.mid(integerDigits, exponentIndex);
            hasExponent = true;
            integerDigits = StringUtil.left(integerDigits, exponentIndex);
        }
        int integerLength = integerDigits.length();
        int fractionLength = fractionDigits.length();
        // The pattern is split at its '.' the same way. A pattern without '.' has an empty
        // fraction part, so every fraction digit is dropped.
        decimalIndex = pattern.indexOf('.');
        String integerPattern = pattern;
        String fractionPattern = new String();
        if(decimalIndex >= 0)
        {
            fractionPattern = StringUtil.mid(integerPattern, decimalIndex + 1);
            integerPattern = StringUtil.left(integerPattern, decimalIndex);
        }
        int integerPatternLength = integerPattern.length();
        int fractionPatternLength = fractionPattern.length();
        int padding;
        // Spaces are added on the right until the fraction is as long as its pattern. The walk
        // below turns each space under a '0' into '0', so "0.00" with "3.5" gives "3.50", while a
        // space under a '#' stays a space.
        if(fractionPatternLength > fractionLength)
        {
            padding = fractionPatternLength - fractionLength;
            fractionDigits += StringUtil.makePaddedString(' ', padding);
            fractionLength += padding;
        } else
        if(fractionPatternLength < fractionLength)
        {
            // Extra fraction digits are cut off, not rounded: "0.0" with "3.99" gives "3.9".
            fractionDigits = StringUtil.left(fractionDigits, fractionPatternLength);
            fractionLength = fractionPatternLength;
        }
        // Only '#' and '0' count as places. Commas are skipped, so "#,##0" has 4 places.
        int placeholderCount = 0;
        int scanLength = integerPattern.length();
for(int j = 0; j < scanLength;j++)
{
    char c = integerPattern.charAt(j);
    if(c == '#' || c == '0')
        placeholderCount++;
}

if(placeholderCount > integerLength)
{
    padding = placeholderCount - integerLength;
    // Leading spaces right-align the integer under the places. For "0000" with "12", the digits
    // become "  12", and the walk outputs "0012".
    integerDigits = StringUtil.makePaddedString(' ', padding) + integerDigits;
    integerLength += padding;
} else
    if(placeholderCount < integerLength)
    {
        padding = integerLength - placeholderCount;
        // Extra '#' places widen the pattern so no digit is lost; "#" with "1234" becomes "####".
        // A grouped pattern repeats its last group, so "#,##0" with "1234567" becomes "#,###,##0".
        int groupSize = integerPattern.length() - integerPattern.lastIndexOf(',') - 1;
        for(int j = 0; j < padding; j++)
            integerPattern = (integerPattern.indexOf(',') >= groupSize && groupSize > 0 ? "#," : "#") + integerPattern;
        integerPatternLength = integerPattern.length();
    }
    String result;
    // Becomes 1 once a real digit, or a '0' filling a space, has been written. Group separators
    // are only written after that point.
    int significantDigitSeen = 0;
    int digitIndex = 0;
    int patternIndex = 0;
    StringBuilder integerBuilder = new StringBuilder();

    // Walks the pattern and the digits together. A ',' in the pattern uses no digit. A '#' over a
    // padding space copies the space, so "#,##0" with "12" gives "  12" with no separator.
    while(patternIndex < integerPattern.length() && digitIndex < integerDigits.length()) 
    {
        if(integerPattern.charAt(patternIndex) == ',')
        {
            // Grouping is left out when the number has an exponent part.
            if(significantDigitSeen != 0 && hasExponent == false)
                integerBuilder.append(groupSeparator);
            patternIndex++;
            continue;
        }
        if(integerPattern.charAt(patternIndex) == '0' && integerDigits.charAt(digitIndex) == ' ')
        {
            significantDigitSeen = 1;
            integerBuilder.append('0');
        } else
        {
            if(integerDigits.charAt(digitIndex) != ' ')
                significantDigitSeen = 1;
            integerBuilder.append(integerDigits.charAt(digitIndex));
        }
        patternIndex++;
        digitIndex++;
    }
    StringBuilder fractionBuilder = new StringBuilder();
    // The fraction walk has no separators, so pattern and digits advance one character each.
    for(patternIndex = 0, digitIndex = 0; patternIndex < fractionPattern.length() && digitIndex < fractionDigits.length();)
    {
        if(fractionPattern.charAt(patternIndex) == '0' && fractionDigits.charAt(digitIndex) == ' ')
        {
            fractionBuilder.append('0');
        } else
        {
            fractionBuilder.append(fractionDigits.charAt(digitIndex));
        }
        patternIndex++;
        digitIndex++;
    }

    // The decimal separator is written only if at least one fraction character was produced.
    if(fractionBuilder.length() > 0)
    {
        integerBuilder.append(decimalSeparator).append(fractionBuilder);
    }
    result = integerBuilder.toString();
    // With an exponent, trailing spaces from the padding are trimmed before the exponent text is
    // appended.
    if(exponentPart.length() > 0)
    {
        result = StringUtil.trimTrailingWhitespace(result);
        result = new StringBuilder(result).append(exponentPart).toString();
    }
    return result;
    }

        }

    /**
     * Finds the field kind for a collected letter run in the date or time table, and returns
     * INVALID when the run is not in it.
     */
    private FormatElementType lookupToken(FormatToken token, boolean isDate)
    {
        FormatElementType elementType = null;
        if(isDate)
            elementType = (FormatElementType)dateElements.get(token.text.toString());
        else
            elementType = (FormatElementType)timeElements.get(token.text.toString());
        if(null == elementType)
            elementType = FormatElementType.INVALID;
        return elementType;
    }

    /**
     * Splits the format into field and literal tokens; returns false on an
     * unknown field or an unterminated quote.
     */
    private boolean tokenize(String format, boolean parseDate, boolean parseTime)
    {
        // Walks the pattern once, appending each token to the tokens list in order, and returns
        // true only when the whole pattern has been consumed. Each step takes a quoted literal, a
        // run of one repeated field letter, or a run of plain text.
        char current;
        current = '\0';
        int i = 0;
        FormatToken token = null;

        do
        {
            // A single or double quote starts a literal that ends at the next matching quote. The
            // quotes are not part of the text, and the other quote character may appear inside it.
            if(format.charAt(i) == '"' || format.charAt(i) == '\'')
            {
                current = format.charAt(i);
                token = new FormatToken();
                tokens.add(token);
                i++;
                // Testing i == format.length() first keeps charAt from being called past the end.
                // When the end is reached with no closing quote, the body runs once more and
                // returns false.
                for(; i == format.length() || format.charAt(i) != current; i++)
                {
                    if(i == format.length())
                        return false;
                    token.text.append(format.charAt(i));
                }

                i++;
                token.type = FormatElementType.LITERAL;
            } else
            if(parseDate && (format.charAt(i) == 'y' || format.charAt(i) == 'M' || format.charAt(i) == 'd') || parseTime && (format.charAt(i) == 'h' || format.charAt(i) == 'H' || format.charAt(i) == 'm' || format.charAt(i) == 's' || format.charAt(i) == 't'))
            {
                // A field letter is taken only if its set is enabled, and the run continues while
                // the same letter repeats. "MMM-dd" gives "MMM", then a literal "-", then "dd".
                current = format.charAt(i);
                token = new FormatToken();
                tokens.add(token);
                for(; i < format.length() && format.charAt(i) == current; i++)
                    token.text.append(format.charAt(i));

                // The table is chosen by the letter itself, so in date-time mode 'm' uses the time
                // table and 'M' the date table.
                token.type = lookupToken(token, current == 'y' || current == 'M' || current == 'd');
                if(token.type == FormatElementType.INVALID)
                    return false;
            } else
            {
                // Plain text collects up to the next quote or enabled field letter, so that the
                // following step of the outer loop starts there.
                token = new FormatToken();
                for(tokens.add(token); i < format.length() && format.charAt(i) != '\0' && format.charAt(i) != '"' && format.charAt(i) != '\'' && (!parseDate || format.charAt(i) != 'y' && format.charAt(i) != 'M' && format.charAt(i) != 'd') && (!parseTime || format.charAt(i) != 'h' && format.charAt(i) != 'H' && format.charAt(i) != 'm' && format.charAt(i) != 's' && format.charAt(i) != 't'); i++)
                    token.text.append(format.charAt(i));

                token.type = FormatElementType.LITERAL;
            }
        } while(i < format.length());
        return true;
    }

    /**
     * Returns the text for one date field of the value, and null for any code outside 0–9. The
     * weekday is computed from the value for every call, even when a month or year field is
     * requested.
     */
    private String formatDateElement(FormatElementType elementType, DateValue value)
    {
        int year = DateValue.getYear(value);
        int month = DateValue.getMonth(value);
        int day = DateValue.getDay(value);
        int weekday = DateTimeUtil.dayOfWeek(value);
        switch(elementType.getValue())
        {
        case 0: // '\0'
            // Takes the last two digits, zero-padded: 2007 gives 7 and then "07".
            int shortYear = year % 100;
            if(shortYear < 10)
                return new StringBuilder().append("0").append(Integer.toString(shortYear)).toString();
            else
                return Integer.toString(shortYear);

        case 1: // '\001'
            return Integer.toString(year);

        case 2: // '\002'
            return Integer.toString(month);

        case 3: // '\003'
            if(month < 10)
                return new StringBuilder().append("0").append(Integer.toString(month)).toString();
            else
                return Integer.toString(month);

        case 4: // '\004'
            return DateTimeUtil.monthName(month, true);

        case 5: // '\005'
            return DateTimeUtil.monthName(month, false);

        // Plain "d" pads a one-digit day with a space (5 gives " 5"), while "dd" pads with a zero
        // ("05"). Plain "M" does not pad at all.
        case 6: // '\006'
            if(day < 10)
                return new StringBuilder().append(" ").append(Integer.toString(day)).toString();
            else
                return Integer.toString(day);

        case 7: // '\007'
            if(day < 10)
                return new StringBuilder().append("0").append(Integer.toString(day)).toString();
            else
                return Integer.toString(day);

        case 8: // '\b'
            return DateTimeUtil.weekdayName(weekday, true);

        case 9: // '\t'
            return DateTimeUtil.weekdayName(weekday, false);
        }
        return null;
    }

    /**
     * Returns the text for one time field, and null for any code outside 10–19. The one-letter
     * forms h, H, m and s pad a single digit with a space, and the doubled forms pad with '0'.
     */
    private String formatTimeElement(FormatElementType elementType, TimeValue value, String amText, String pmText)
    {
        int hours = TimeValue.getHours(value);
        int minutes = TimeValue.getMinutes(value);
        int seconds = TimeValue.getWholeSeconds(value);
        // Only 'h' and 'hh' convert to a 12-hour clock: 13 becomes 1, 0 becomes 12, and 12 stays
        // 12. 't' and 'tt' therefore still see the 24-hour value, so 12 and later count as pm.
        if(elementType == FormatElementType.HOUR_12 || elementType == FormatElementType.HOUR_12_PADDED)
            if(hours > 12)
                hours %= 12;
            else
            if(hours == 0)
                hours = 12;
        switch(elementType.getValue())
        {
        case 10: // '\n'
        case 12: // '\f'
            if(hours < 10)
                return new StringBuilder().append(" ").append(Integer.toString(hours)).toString();
            else
                return Integer.toString(hours);

        case 11: // '\013'
        case 13: // '\r'
            if(hours < 10)
                return new StringBuilder().append("0").append(Integer.toString(hours)).toString();
            else
                return Integer.toString(hours);

        case 14: // '\016'
            if(minutes < 10)
                return new StringBuilder().append(" ").append(Integer.toString(minutes)).toString();
            else
                return Integer.toString(minutes);

        case 15: // '\017'
            if(minutes < 10)
                return new StringBuilder().append("0").append(Integer.toString(minutes)).toString();
            else
                return Integer.toString(minutes);

        case 16: // '\020'
            if(seconds < 10)
                return new StringBuilder().append(" ").append(Integer.toString(seconds)).toString();
            else
                return Integer.toString(seconds);

        case 17: // '\021'
            if(seconds < 10)
                return new StringBuilder().append("0").append(Integer.toString(seconds)).toString();
            else
                return Integer.toString(seconds);

        // 't' gives only the first character of the marker, or the empty string if the marker is
        // empty.
        case 18: // '\022'
            if(hours >= 12)
                return pmText.length() > 0 ? pmText.substring(0, 1) : pmText;
            else
                return amText.length() > 0 ? amText.substring(0, 1) : amText;

        case 19: // '\023'
            if(hours >= 12)
                return pmText;
            else
                return amText;
        }
        return null;
    }

}
