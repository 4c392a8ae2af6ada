/*
 * Formats numeric strings against picture patterns built from '0', '#', ',' and '.', and formats
 * date and time values against tokenized patterns. The static formatNumber first validates the
 * whole pattern, splits the value string into integer, fraction and exponent text, pads or cuts
 * each part to fit the pattern, and then walks pattern and value together. The date and time
 * methods share an instance token list. For them, tokenize splits the format into quoted literals,
 * plain literal runs, and runs of one repeated letter looked up in the date or time table, and
 * each token is then rendered through formatDatePart or formatTimePart. An invalid number pattern,
 * an unknown letter run or an unterminated quote makes the method return null.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.DateTimeUtil;
import com.dranetor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.TimeValue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 *Formats numbers, dates and times according to format strings.
 *
 */
public class FormatStringParser
{
    /**
     * Only the lowercase letter is searched for in the value string, so an uppercase 'E' is not
     * recognized as an exponent marker.
     */
    private static final char EXPONENT_CHAR = 'e';

    /** Returns a formatted numeric string.  NULL is returned on error.Error can occur because of 
     *	following reasons
     *	1. Format String has invalid Character
	 * 2. Format String does not have any valid character 
     * @param formatString = Format string like ###,###.00
     * @param thousandSep  =  thousand seperator like ,/.
     * @param decimalSep   =  decimal seperator like ,/.
     * @param valueString  =  Value string on which format needs to be applied
     * @return			   =  Formatted string based on formatter  
     */
    public static String formatNumber(String formatString, String thousandSep,
                                      String decimalSep, String valueString)
    {
        // The first pass checks the pattern alone and returns null before the value is looked at;
        // "#,##0.00" passes this check.
        String pattern = formatString;
        String valueStr = valueString;
        String thousandStr = thousandSep;
        String decimalStr = decimalSep;

        // Process NumberFormatChar
        boolean allRequired = false; // All digits must align decimal points
        boolean decimalFound = false; // Have we found a decimal point (.)
        boolean noMoreZeros = false; // Do not allow '0' anymore
        boolean foundFormatChar = false; // Found at least one format char

        // Required and optional digits may mix in only one order on each side of the point. Before
        // it, '#' may not follow '0', so "#0" is valid and "0#" returns null. After it, '0' may
        // not follow '#', so ".0#" is valid and ".#0" returns null.
        final int pl = pattern.length();
        for (int i = 0; i < pl; i++)
        {
            switch (pattern.charAt(i))
            {
            case '.': // Decimal point
                if (decimalFound)
                {
                    return null; // Cannot have two decimal points
                }
                // Resetting both flags lets the fraction start its own ordering, so "00.#" is
                // valid even though '#' follows required digits.
                decimalFound = true;
                allRequired = false;
                noMoreZeros = false;
                break;

            case '0': // Required digit
                if (decimalFound && noMoreZeros)
                {
                    return null; // Cannot have required digits after optionals
                }
                allRequired = true;
                foundFormatChar = true;
                break;

            case '#': // Optional digit
                if (!decimalFound && allRequired)
                {
                    return null; // Cannot have optional digits before required
                }
                noMoreZeros = true;
                foundFormatChar = true;
                break;

            case ',': // Thousands separator
                // A comma needs an earlier digit character and must sit before the point, so
                // ",##0" and "0.0,0" both return null.
                if (!foundFormatChar || decimalFound)
                {
                    return null; // Cannot have a comma after the decimal point or
                    // without a digit in front
                }
                break;

            default: // Unrecognized character
                // Only the four characters above are accepted, so a pattern containing a space, a
                // minus or a currency sign returns null.
                return null;

            }
        }
        // An empty pattern, or one that is just ".", reaches here with no digit character.
        if (!foundFormatChar)
        {
            return null; // Did not find any format characters do not format
        }

        //////////////////////////////////////////////////////////////////////////////
        // Parse value
        String iValue, fValue, eValue;

        // Convert value to iValue, fValue, eValue components
        int p = valueStr.indexOf('.'), e = valueStr.indexOf(EXPONENT_CHAR);
        // Set when the value holds an exponent marker; it stops thousands separators from being
        // written and makes trailing blanks be trimmed before the exponent is appended.
        boolean haveExponent = false;
        // Get iValue and fValue
        iValue = valueStr;
        // Empty defaults let a value with neither point nor marker pass through with no fraction
        // and no exponent; a leading sign such as in "-42" simply stays in the integer text.
        fValue = new String();
        eValue = new String();

        if (p >= 0)
        { // Decimal point found
            if (e >= 0)
            {
                // For "1.5e10" the fraction is the "5" between the point and the marker, and the
                // exponent text "e10" keeps its marker.
                fValue = StringUtil.mid(iValue, p + 1, e - p - 1);
                eValue = StringUtil.mid(iValue, e);
                haveExponent = true;
            }
            else
            {
                fValue = StringUtil.mid(iValue, p + 1);
            }
            iValue = StringUtil.left(iValue, p);
        }
        else if (e >= 0)
        { // No decimal point
            // With no point the exponent still splits off: "3e5" gives integer "3", no fraction
            // and exponent "e5".
            eValue = StringUtil.mid(iValue, e);
            haveExponent = true;
            iValue = StringUtil.left(iValue, e);
        }
        //
        int il = iValue.length(), fl = fValue.length();
        // The pattern is split at its point the same way; a pattern without a point has an empty
        // fraction pattern, so all fraction digits of the value are dropped below.
        int pp = formatString.indexOf('.');

        String iPattern = formatString;
        String fPattern = new String();

        if (pp >= 0)
        {
            // Decimal point found
            fPattern = StringUtil.mid(iPattern, pp + 1);
            iPattern = StringUtil.left(iPattern, pp);
        }

        int ifl = iPattern.length(), ffl = fPattern.length();

        // The fraction is fitted to the pattern width by blank padding or cutting, never by
        // rounding: "0.00" with "1.239" keeps "23", and with "1.5" gives "5 ", whose blank becomes
        // '0' further down.
        if (ffl > fl)
        {
            fValue = fValue.concat(StringUtil.makePaddedString(' ', ffl - fl));
        }
        else if (ffl < fl)
        {
            // Do not display the extra decimals
            fValue = StringUtil.left(fValue, ffl);
        }

        // Get number of required digits in front of decimal point
        int iReqDig = 0;
        // Counts digit places in the integer pattern, skipping commas; for "#,##0" the count is 4.
        int ipl = iPattern.length();
        for (int i = 0; i < ipl; i++)
        {
            switch (iPattern.charAt(i))
            {
            case '#':
            case '0':
                iReqDig++;
                break;
            }
        }

        // Add filler characters to align values
        if (iReqDig > il)
        {
            // Short values are left-padded with blanks up to the digit count so they line up with
            // the pattern: "#,##0" with "12" becomes "  12".
            iValue = StringUtil.makePaddedString(' ', iReqDig - il).concat(
                    iValue);
        }
        else if (iReqDig < il)
        {
            // A grouped pattern repeats its last group, so "#,##0" with "1234567" becomes
            // "#,###,##0"; a leading sign takes a place of its own, with no separator after it.
            int groupSize = iPattern.length() - iPattern.lastIndexOf(',') - 1;
            for (int i = iReqDig; i < il; i++)
            {
                // Each pass prepends one digit place. A separator goes in front of it only when
                // the first comma is at least one group from the start, and not for a sign's
                // place. With "#,##0" (group 3) and "-1234567", the prepends give "##,##0",
                // "###,##0", "#,###,##0" and then "##,###,##0", so the output is "-1,234,567". A
                // pattern ending in a comma has group size zero and gains only plain places.
                boolean group = iPattern.indexOf(',') >= groupSize && groupSize > 0
                        && (i < il - 1 || Character.isDigit(iValue.charAt(0)));
                iPattern = (group ? "#," : "#").concat(iPattern);
            }
        }
        // Build string of numerical value
        boolean nonZero = false;
        StringBuilder strFormattedRaw = new StringBuilder();
        int pi = 0, vi = 0;
        // Pattern and value are walked together, and a comma consumes only a pattern place. A
        // blank under '0' prints '0' and a blank under '#' prints a blank. Separators appear only
        // after something other than a blank has been printed, so "0,000" with "12" gives "0,012",
        // while "#,##0" with "12" gives "  12".
        while (pi < iPattern.length() && vi < iValue.length())
        {
           
            
            if (iPattern.charAt(pi) == ',')
            { // Skip over thousand separator in pattern
                // but stop adding thousand separators once we are in the exponent
                if (nonZero && !haveExponent)
                {
                    strFormattedRaw.append(thousandStr);
                }
                pi++;
            }
            else 
            { 
                if (iPattern.charAt(pi) == '0' && iValue.charAt(vi) == ' ')
                { 
                    nonZero = true; // Found a zero
                    strFormattedRaw.append('0');                    
                }
                else
                { 
                    if (iValue.charAt(vi) != ' ')
                    { 
                        nonZero = true; // Found a non-zero
                    }
                    strFormattedRaw.append(iValue.charAt(vi));
                }
                pi++;
                vi++;
            }            
        }

        // Format the fraction part
        StringBuilder strFraction = new StringBuilder();
        // Fraction places map one to one; a blank under '#' stays a blank, so "0.0#" with "2.5"
        // gives "2.5 ".
        vi = 0;
        for (int i = 0;
                i < fPattern.length() && vi < fValue.length();
                i++, vi++)
        {
            if (fPattern.charAt(i) == '0')
            { // Found a zero
                if (fValue.charAt(vi) == ' ')
                {
                    strFraction.append('0');
                }
                else
                {
                    strFraction.append(fValue.charAt(vi));
                }
            }
            else
            { // Optional digit
                strFraction.append(fValue.charAt(vi));
            }
        }

        // After fitting, the fraction value is as long as the fraction pattern. The separator is
        // therefore written whenever the pattern has fraction places, even if they came out blank,
        // and is left out only when the pattern has none.
        if (strFraction.length() > 0)
        {
            strFormattedRaw.append(decimalStr);
            strFormattedRaw.append(strFraction);
        }

        StringBuilder strFormatted = strFormattedRaw;

        if (eValue.length() > 0)
        {
            // Trailing blanks from unfilled '#' places are trimmed so the exponent follows the
            // last digit: "0.0#" with "2.5e3" gives "2.5e3" instead of "2.5 e3".
            strFormatted = new StringBuilder(StringUtil.trimTrailingBlanks(strFormattedRaw.toString()));
            strFormatted.append(eValue);
        }

        return strFormatted.toString();
    }

    // This class defines the time and date token code

    private static class DateTimeTokenType
    {
        /**
         * Instances are created only for the constants below, so formatTimePart can compare types
         * by reference while the format methods switch on getCode().
         */
        private DateTimeTokenType(int c)
        {
            this.code = c;
        }

        public int getCode()
        {
            return (code);
        }

        private final int code;

        /**
         * Plain int codes let switch statements branch on a token type; each constant below
         * carries its own code.
         */
        final static int YY_CODE = 0;
        final static int YYYY_CODE = 1;
        final static int MONTH_CODE = 2;
        final static int MONTH_2_CODE = 3;
        final static int MONTH_ABBR_CODE = 4;
        final static int MONTH_NAME_CODE = 5;
        final static int DAY_CODE = 6;
        final static int DAY_2_CODE = 7;
        final static int DAY_ABBR_CODE = 8;
        final static int DAY_NAME_CODE = 9;
        final static int HOUR_12_CODE = 10;
        final static int HOUR_12_2_CODE = 11;
        final static int HOUR_24_CODE = 12;
        final static int HOUR_24_2_CODE = 13;
        final static int MINUTE_CODE = 14;
        final static int MINUTE_2_CODE = 15;
        final static int SECOND_CODE = 16;
        final static int SECOND_2_CODE = 17;
        final static int AMPM_CODE = 18;
        final static int AMPM_2_CODE = 19;
        final static int LITERAL_CODE = 20;
        final static int UNKNOWN_CODE = 21;

        final static DateTimeTokenType YY = new DateTimeTokenType(YY_CODE);
        final static DateTimeTokenType YYYY = new DateTimeTokenType(YYYY_CODE);
        final static DateTimeTokenType MONTH = new DateTimeTokenType(
                MONTH_CODE);
        final static DateTimeTokenType MONTH_2 = new DateTimeTokenType(
                MONTH_2_CODE);
        final static DateTimeTokenType MONTH_ABBR = new DateTimeTokenType(
                MONTH_ABBR_CODE);
        final static DateTimeTokenType MONTH_NAME = new DateTimeTokenType(
                MONTH_NAME_CODE);
        final static DateTimeTokenType DAY = new DateTimeTokenType(DAY_CODE);
        final static DateTimeTokenType DAY_2 = new DateTimeTokenType(DAY_2_CODE);
        final static DateTimeTokenType DAY_ABBR = new DateTimeTokenType(
                DAY_ABBR_CODE);
        final static DateTimeTokenType DAY_NAME = new DateTimeTokenType(
                DAY_NAME_CODE);
        final static DateTimeTokenType HOUR_12 = new DateTimeTokenType(
                HOUR_12_CODE);
        final static DateTimeTokenType HOUR_12_2 = new DateTimeTokenType(
                HOUR_12_2_CODE);
        final static DateTimeTokenType HOUR_24 = new DateTimeTokenType(
                HOUR_24_CODE);
        final static DateTimeTokenType HOUR_24_2 = new DateTimeTokenType(
                HOUR_24_2_CODE);
        final static DateTimeTokenType MINUTE = new DateTimeTokenType(
                MINUTE_CODE);
        final static DateTimeTokenType MINUTE_2 = new DateTimeTokenType(
                MINUTE_2_CODE);
        final static DateTimeTokenType SECOND = new DateTimeTokenType(
                SECOND_CODE);
        final static DateTimeTokenType SECOND_2 = new DateTimeTokenType(
                SECOND_2_CODE);
        final static DateTimeTokenType AMPM = new DateTimeTokenType(
                AMPM_CODE);
        final static DateTimeTokenType AMPM_2 = new DateTimeTokenType(
                AMPM_2_CODE);
        final static DateTimeTokenType LITERAL = new DateTimeTokenType(
                LITERAL_CODE);
        final static DateTimeTokenType UNKNOWN = new DateTimeTokenType(
                UNKNOWN_CODE);
    };

    /**
     * Keyed by the exact run of repeated letters, so lookups are case-sensitive: "M" is a month
     * here while "m" is a minute in the time table.
     */
    private final static Map<String, DateTimeTokenType> dateTokenMap = 
        new HashMap<String, DateTimeTokenType>();
    /**
     * Filled in the second static block, where "h"/"hh" are 12-hour and "H"/"HH" are 24-hour
     * hours.
     */
    private final static Map<String, DateTimeTokenType> timeTokenMap;
    /**
     * Each format call clears this list, tokenize fills it and the loop then consumes it, so one
     * instance formats one string at a time.
     */
    private final List<Token> tokens = new LinkedList<Token>();

    /**
     * A token of a parsed format string: its text and its type.
     *
     */
    private static class Token
    {
        public StringBuilder text = new StringBuilder();
        /**
         * Stays UNKNOWN until tokenize assigns a literal or a table type.
         */
        public DateTimeTokenType type = DateTimeTokenType.UNKNOWN;
    }

    static
    {
        // Only these runs are listed, so a run such as "y", "yyy" or "MMMMM" finds no entry and
        // makes tokenizing fail.
        dateTokenMap.put("yy", DateTimeTokenType.YY);
        dateTokenMap.put("yyyy", DateTimeTokenType.YYYY);
        dateTokenMap.put("M", DateTimeTokenType.MONTH);
        dateTokenMap.put("MM", DateTimeTokenType.MONTH_2);
        dateTokenMap.put("MMM", DateTimeTokenType.MONTH_ABBR);
        dateTokenMap.put("MMMM", DateTimeTokenType.MONTH_NAME);
        dateTokenMap.put("d", DateTimeTokenType.DAY);
        dateTokenMap.put("dd", DateTimeTokenType.DAY_2);
        dateTokenMap.put("ddd", DateTimeTokenType.DAY_ABBR);
        dateTokenMap.put("dddd", DateTimeTokenType.DAY_NAME);
    }

    static
    {
        timeTokenMap = new HashMap<String, DateTimeTokenType>();
        timeTokenMap.put("h", DateTimeTokenType.HOUR_12);
        timeTokenMap.put("hh", DateTimeTokenType.HOUR_12_2);
        timeTokenMap.put("H", DateTimeTokenType.HOUR_24);
        timeTokenMap.put("HH", DateTimeTokenType.HOUR_24_2);
        timeTokenMap.put("m", DateTimeTokenType.MINUTE);
        timeTokenMap.put("mm", DateTimeTokenType.MINUTE_2);
        timeTokenMap.put("s", DateTimeTokenType.SECOND);
        timeTokenMap.put("ss", DateTimeTokenType.SECOND_2);
        timeTokenMap.put("t", DateTimeTokenType.AMPM);
        timeTokenMap.put("tt", DateTimeTokenType.AMPM_2);
    }

    /**
     * Formats the date based on passed in formatString.
     */
    public String formatDate( DateValue theDate, String formatString )
    {
        Token tok = null;
        StringBuilder formattedString = new StringBuilder();
        // Clearing first discards tokens left behind by an earlier call that returned null
        // partway.
        if (!tokens.isEmpty())
        {
            tokens.clear();
        }
        // Tokenize the format string.
        if (!this.tokenize(formatString, true, false))
        {
            // Only date letters are active here, so 'h', 'm', 's' and 't' pass through as literal
            // text; an unknown run or an unterminated quote ends in null.
            return null;
        }
        for (Iterator<Token> it = tokens.iterator(); it.hasNext();)
        {
            tok = it.next();
            switch (tok.type.getCode())
            {
            case DateTimeTokenType.YY_CODE:
            case DateTimeTokenType.YYYY_CODE:
            case DateTimeTokenType.MONTH_CODE:
            case DateTimeTokenType.MONTH_2_CODE:
            case DateTimeTokenType.MONTH_ABBR_CODE:
            case DateTimeTokenType.MONTH_NAME_CODE:
            case DateTimeTokenType.DAY_CODE:
            case DateTimeTokenType.DAY_2_CODE:
            case DateTimeTokenType.DAY_ABBR_CODE:
            case DateTimeTokenType.DAY_NAME_CODE:
                // A null part makes the whole result null; formatDatePart returns null only for a
                // type outside its own switch.
                String formattedDate = this.formatDatePart(tok.type, theDate);
                if (formattedDate == null)
                {
                    return null;
                }
                formattedString.append(formattedDate);
                break;
            case DateTimeTokenType.LITERAL_CODE:
                formattedString.append(tok.text);
                break;

            default:
                CrystalAssert.ASSERT(false); // should not happen
                break;
            }

            tok = null;

        }
        // Clearing after success leaves the list empty for the next call.
        tokens.clear();

        return formattedString.toString();
    }

    /**
     * Formats the time based on passed in formatString.
     */
    public String formatTime( TimeValue theTime, String formatString,
                              String AM, String PM )
    {
        Token tok = null;
        StringBuilder formattedString = new StringBuilder();
        if (!tokens.isEmpty())
        {
            tokens.clear();
        }
        // Tokenize the format string.
        if (!this.tokenize(formatString, false, true))
        {
            // Only time letters are active here, so 'y', 'M' and 'd' are copied as literal text.
            return null;
        }

        for (Iterator<Token> it = tokens.iterator(); it.hasNext();)
        {
            tok = it.next();
            switch (tok.type.getCode())
            {
            case DateTimeTokenType.AMPM_CODE:
            case DateTimeTokenType.AMPM_2_CODE:
            case DateTimeTokenType.HOUR_12_CODE:
            case DateTimeTokenType.HOUR_12_2_CODE:
            case DateTimeTokenType.HOUR_24_CODE:
            case DateTimeTokenType.HOUR_24_2_CODE:
            case DateTimeTokenType.MINUTE_CODE:
            case DateTimeTokenType.MINUTE_2_CODE:
            case DateTimeTokenType.SECOND_CODE:
            case DateTimeTokenType.SECOND_2_CODE:
                // AM and PM are handed down only for the 't' and 'tt' tokens to choose from.
                String formattedTime = this.formatTimePart(tok.type, theTime, AM, 
                				                     PM);
                if (formattedTime == null)
                {
                    return null;
                }
                formattedString.append(formattedTime);
                break;
            case DateTimeTokenType.LITERAL_CODE:
                formattedString.append(tok.text);
                break;

            default:
                CrystalAssert.ASSERT(false); // should not happen
                break;
            }

            tok = null;

        }

        tokens.clear();
        return formattedString.toString();
    }

    /**
     * Formats the datetimevalue based on passed in formatString.
     */
    public String formatDateTime( DateTimeValue theValue,
    		                      String formatString, String AM, String PM )
    {
        Token tok = null;
        StringBuilder formattedString = new StringBuilder();
        // A null value gives null date and time parts, which are passed on to the part formatters
        // as they are.
        DateValue theDate = (theValue == null) ? null : theValue.getDateValue();
        TimeValue theTime = (theValue == null) ? null : theValue.getTimeValue();
        if (!tokens.isEmpty())
        {
            tokens.clear();
        }
        // Tokenize the format string.
        if (!this.tokenize(formatString, true, true))
        {
            // Both letter sets are active, so 'M' (month) and 'm' (minute) are told apart only by
            // case.
            return null;
        }

        for (Iterator<Token> it = tokens.iterator(); it.hasNext();)
        {
            tok = it.next();
            switch (tok.type.getCode())
            {
            case DateTimeTokenType.AMPM_CODE:
            case DateTimeTokenType.AMPM_2_CODE:
            case DateTimeTokenType.HOUR_12_CODE:
            case DateTimeTokenType.HOUR_12_2_CODE:
            case DateTimeTokenType.HOUR_24_CODE:
            case DateTimeTokenType.HOUR_24_2_CODE:
            case DateTimeTokenType.MINUTE_CODE:
            case DateTimeTokenType.MINUTE_2_CODE:
            case DateTimeTokenType.SECOND_CODE:
            case DateTimeTokenType.SECOND_2_CODE:
                String formattedTime = this.formatTimePart(tok.type, theTime, AM, PM);
                if (formattedTime == null)
                {
                    return null;
                }
                formattedString.append(formattedTime);
                break;
            case DateTimeTokenType.YY_CODE:
            case DateTimeTokenType.YYYY_CODE:
            case DateTimeTokenType.MONTH_CODE:
            case DateTimeTokenType.MONTH_2_CODE:
            case DateTimeTokenType.MONTH_ABBR_CODE:
            case DateTimeTokenType.MONTH_NAME_CODE:
            case DateTimeTokenType.DAY_CODE:
            case DateTimeTokenType.DAY_2_CODE:
            case DateTimeTokenType.DAY_ABBR_CODE:
            case DateTimeTokenType.DAY_NAME_CODE:
                String formattedDate = this.formatDatePart(tok.type, theDate);
                if (formattedDate == null)
                {
                    return null;
                }
                formattedString.append(formattedDate);
                break;
            case DateTimeTokenType.LITERAL_CODE:
                formattedString.append(tok.text);
                break;

            default:
                CrystalAssert.ASSERT(false); // should not happen
                break;
            }
            tok = null;

        }
        tokens.clear();
        return formattedString.toString();
    }

    /**
     * Looks up the type of the token's text in the date or the time table.
     */
    private DateTimeTokenType findTokenType( Token tok, boolean isDate )
    {
        // The isDate flag picks the table; text missing from it yields UNKNOWN rather than null,
        // and tokenize treats UNKNOWN as a failure.
        DateTimeTokenType res = null;
        if (isDate)
        {
            DateTimeTokenType type = dateTokenMap.get( tok.text.toString());
            res = (type == null) ? DateTimeTokenType.UNKNOWN : type;
        }
        else
        {
            DateTimeTokenType type;
            type = timeTokenMap.get( tok.text.toString());
            res = (type == null) ? DateTimeTokenType.UNKNOWN : type;
        }
        return (res);
    }

    /**
     * Parse the format string with date and/or time tokens.
     */
    private boolean tokenize( final String format, boolean hasDate,
                              boolean hasTime )
    {
        // Each pass of the loop adds exactly one token: a quoted literal, a run of one repeated
        // active letter, or a run of other characters. With date letters active, "dd/MM/yyyy"
        // yields "dd", "/", "MM", "/" and "yyyy".
        int i = 0;
        int fl = format.length();

        while (true)
        {
            // Either quote kind starts a literal that ends at the next quote of the same kind, so
            // 'a "b" c' keeps its inner double quotes. The enclosing quotes are not kept, and a
            // missing closing quote returns false.
            if (format.charAt(i) == '"'
                    || format.charAt(i) == '\'')
            {
                // quoted literal
                char endChar = format.charAt(i);
                Token tok = new Token();
                tokens.add(tok);
                i++;
                while (i == fl || format.charAt(i) != endChar)
                {
                    if (i == fl)
                    {
                    	return false;
                    }
                    tok.text.append(format.charAt(i));
                    i++;
                }
                // Steps past the closing quote.
                i++;
                tok.type = DateTimeTokenType.LITERAL;
            }
            else if ((hasDate
                    && (format.charAt(i) == 'y' || format.charAt(i) == 'M' || format.charAt(i) == 'd') || (hasTime
                    && (format.charAt(i) == 'h'
                    		|| format.charAt(i) == 'H'
                    		|| format.charAt(i) == 'm'
                    		|| format.charAt(i) == 's'
                    		|| format.charAt(i) == 't'))))
            {
                // date or time token.
                char timeChar = format.charAt(i);
                Token tok = new Token();
                tokens.add(tok);
                // The run takes every consecutive copy of the same letter, so "dddd" is one token
                // and "Md" is two.
                while (i < fl && format.charAt(i) == timeChar)
                {
                    tok.text.append(format.charAt(i));
                    i++;
                }
                tok.type = findTokenType(tok, (timeChar == 'y'
                		|| timeChar == 'M' || timeChar == 'd'));
                if (tok.type == DateTimeTokenType.UNKNOWN)
                {
                    // A run with no table entry fails the whole tokenize, not just that token.
                    return false;
                }

            }
            else
            {
                // literal text.
                Token tok = new Token();
                tokens.add(tok);
                // Literal text stops at a quote or at any letter that is active for this call, so
                // the next pass can start a token there.
                while (i < fl
                        && format.charAt(i) != '\0'
                        && format.charAt(i) != '"'
                        && format.charAt(i) != '\''
                        && !(hasDate
                                && (format.charAt(i) == 'y' || format.charAt(i) == 'M' || format.charAt(i) == 'd'))
                        && !(hasTime
                                && (format.charAt(i) == 'h'
                                		|| format.charAt(i) == 'H'
                                		|| format.charAt(i) == 'm'
                                        || format.charAt(i) == 's' || format.charAt(i) == 't')))
                {
                    tok.text.append(format.charAt(i));
                    i++;
                }
                tok.type = DateTimeTokenType.LITERAL;
            }
            // The end is checked after each token, so a format ending in a letter run or a closing
            // quote returns true.
            if (i >= fl)
            {
                return true;
            }
        }
    }

    /**
     * Formats the Date part.
     */
    private String formatDatePart( DateTimeTokenType type, DateValue theDate )
    {
        // Every field, the weekday included, is read before the switch, whichever token is being
        // rendered.
        int year = DateValue.getYear(theDate);
        int month = DateValue.getMonth(theDate);
        int day = DateValue.getDay(theDate);
        int weekday = DateTimeUtil.DayOfWeek(theDate);
        switch (type.getCode())
        {
        case DateTimeTokenType.YYYY_CODE:
            return Integer.toString(year);
        case DateTimeTokenType.YY_CODE:
            // Keeps only the last two digits, zero-padded: year 123 gives "23" and year 105 gives
            // "05".
            year = year % 100;
            return (year < 10 ? "0" + Integer.toString(year)
                    : Integer.toString(year));
        case DateTimeTokenType.MONTH_CODE:
            return Integer.toString(month);
        case DateTimeTokenType.MONTH_2_CODE:
            return (month < 10 ? "0" + Integer.toString(month)
                    : Integer.toString(month));
        case DateTimeTokenType.MONTH_ABBR_CODE:
            return DateTimeUtil.getMonthNameString(month, true);
        case DateTimeTokenType.MONTH_NAME_CODE:
            return DateTimeUtil.getMonthNameString(month, false);
        case DateTimeTokenType.DAY_CODE:
            // A single 'd' pads with a blank and not a zero: day 5 gives " 5", where "dd" gives
            // "05".
            return (day < 10 ? " " + Integer.toString(day)
                    : Integer.toString(day));
        case DateTimeTokenType.DAY_2_CODE:
            return (day < 10 ? "0" + Integer.toString(day)
                    : Integer.toString(day));
        case DateTimeTokenType.DAY_ABBR_CODE:
            return DateTimeUtil.getWeekdayNameString(weekday, true);
        case DateTimeTokenType.DAY_NAME_CODE:
            return DateTimeUtil.getWeekdayNameString(weekday, false);
        default:
            return (null);
        }
    }

    /**
     * Formats the time part.
     */
    private String formatTimePart( DateTimeTokenType type,
    		                       TimeValue theTime, String AM, String PM )
    {
        int hour = TimeValue.getHours(theTime);
        int min = TimeValue.getMinutes(theTime);
        int sec = TimeValue.getWholeSeconds(theTime);
        // change 24 hour to 12

        if (type == DateTimeTokenType.HOUR_12
                || type == DateTimeTokenType.HOUR_12_2)
        {
            // Only 12-hour tokens convert: 13 becomes 1, 0 becomes 12 and 12 stays 12. AM/PM
            // tokens therefore still see the 24-hour value, where 12 through 23 count as PM.
            if (hour > 12)
            {
                hour %= 12;
            }
            else if (hour == 0)
            {
                hour = 12;
            }
        }
        switch (type.getCode())
        {
        case DateTimeTokenType.AMPM_CODE:
            if (hour >= 12)
            {
                // A single 't' gives just the first character of the marker, so "PM" gives "P"; an
                // empty marker is returned as it is.
                return (PM.length() > 0 ? PM.substring(0, 1) : PM);
            }
            else
            {
                return (AM.length() > 0 ? AM.substring(0, 1) : AM);
            }
        case DateTimeTokenType.AMPM_2_CODE:
            if (hour >= 12)
            {
                return (PM);
            }
            else
            {
                return (AM);
            }
        case DateTimeTokenType.HOUR_12_CODE:
        case DateTimeTokenType.HOUR_24_CODE:
            // Single-letter hour, minute and second tokens pad with a blank, and the doubled ones
            // with a zero: 7 gives " 7" or "07".
            return (hour < 10 ? " " + Integer.toString(hour)
                    : Integer.toString(hour));
        case DateTimeTokenType.HOUR_12_2_CODE:
        case DateTimeTokenType.HOUR_24_2_CODE:
            return (hour < 10 ? "0" + Integer.toString(hour)
                    : Integer.toString(hour));
        case DateTimeTokenType.MINUTE_CODE:
            return (min < 10 ? " " + Integer.toString(min)
                    : Integer.toString(min));
        case DateTimeTokenType.MINUTE_2_CODE:
            return (min < 10 ? "0" + Integer.toString(min)
                    : Integer.toString(min));
        case DateTimeTokenType.SECOND_CODE:
            return (sec < 10 ? " " + Integer.toString(sec)
                    : Integer.toString(sec));
        case DateTimeTokenType.SECOND_2_CODE:
            return (sec < 10 ? "0" + Integer.toString(sec)
                    : Integer.toString(sec));
        default:
            return (null);
        }
    }
}
