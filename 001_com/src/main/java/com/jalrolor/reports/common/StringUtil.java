/*
 * Static string helpers for report text, with no state shared between calls. They cover substring
 * replace and split, line splitting, trimming, left, right and mid slices, wildcard matching and
 * parsing numbers scaled by 100. Others strip sign and currency symbols, build locale codes and
 * fold case. Two case-folding families exist: the locale ones treat the Turkish dotted and dotless
 * i specially, while the Eng ones change only ASCII A to Z. escapeChar and multiCharWildcard drive
 * the wildcard matcher.
 */
package com.jalrolor.reports.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StringUtil
{
    private static final char singleCharWildcard = '?';


    private static final char multiCharWildcard = '*';


    private static final char escapeChar = '\\';


    /**
     * Scans left to right and resumes after each match, so matches never overlap: replace("aaa",
     * "aa", "b") gives "ba". An empty match is rejected because start would never advance past it.
     */
    public static String replace(String line, String match, String replace)
    {
        if (line == null)
        {
            throw new IllegalArgumentException("line is null");
        }
        else if (match == null || match.length() == 0)
        {
            throw new IllegalArgumentException("match parameter is invalid");
        }
        else
        {
            StringBuilder sb = new StringBuilder(line.length());
            int start = 0;
            int found = line.indexOf(match);
            int matchLen = match.length();
            while (found != -1)
            {
                sb.append(line.substring(start, found));
                sb.append(replace);
                start = found + matchLen;
                found = line.indexOf(match, start);
            }

            sb.append(line.substring(start));
            return sb.toString();
        }
    }


    public static String[] split(String line, String separator)
    {
        return split(line, separator, 0);
    }


    /**
     * count caps the number of pieces, and zero or less means no cap. Once count - 1 pieces are
     * collected the loop stops, and the rest of the line, separators included, becomes the last
     * piece: split("a,b,c", ",", 2) gives "a" and "b,c". A trailing separator yields an empty last
     * piece, as "a," gives "a" and "", but an empty line gives an empty array.
     */
    public static String[] split(String line, String separator, int count)
    {
        if (line == null)
        {
            throw new IllegalArgumentException("line is null");
        }
        else if (separator == null || separator.length() == 0)
        {
            throw new IllegalArgumentException("separator parameter is invalid");
        }
        else if (line.length() == 0)
        {
            return new String[0];
        }
        else
        {
            if (count <= 0)
            {
                count = Integer.MAX_VALUE;
            }

            int separatorLen = separator.length();
            int start = 0;
            List list = new ArrayList();
            int found = line.indexOf(separator);
            while (found != -1)
            {
                if (list.size() < count - 1)
                {
                    list.add(line.substring(start, found));
                    start = found + separatorLen;
                    found = line.indexOf(separator, start);
                }
                else
                {
                    found = -1;
                }
            }

            list.add(line.substring(start));
            String[] rval = new String[list.size()];
            list.toArray(rval);
            return rval;
        }
    }


    /**
     * Two chars match when equal, equal after locale upper-casing, or equal after locale
     * lower-casing, so under Turkish İ and i match. A null argument gives false, even when both
     * are null, and strings of different length never match.
     */
    public static boolean equalsIgnoreCase(String string1, String string2, Locale locale)
    {
        if (string1 != null && string2 != null)
        {
            if (string1 == string2)
            {
                return true;
            }
            else if (string1.length() != string2.length())
            {
                return false;
            }
            else
            {
                for (int i = 0; i < string1.length(); ++i)
                {
                    char ch1 = string1.charAt(i);
                    char ch2 = string2.charAt(i);
                    if (ch1 != ch2 && toUpperCase(ch1, locale) != toUpperCase(ch2, locale) && toLowerCase(ch1, locale) != toLowerCase(ch2, locale))
                    {
                        return false;
                    }
                }

                return true;
            }
        }
        else
        {
            return false;
        }
    }


    /**
     * Folds only ASCII letters, so "Name" equals "NAME" but accented letters must match exactly;
     * null handling is as in equalsIgnoreCase.
     */
    public static boolean equalsIgnoreCaseEng(String string1, String string2)
    {
        if (string1 != null && string2 != null)
        {
            if (string1 == string2)
            {
                return true;
            }
            else if (string1.length() != string2.length())
            {
                return false;
            }
            else
            {
                for (int i = 0; i < string1.length(); ++i)
                {
                    char ch1 = string1.charAt(i);
                    char ch2 = string2.charAt(i);
                    if (ch1 != ch2 && toUpperCaseEng(ch1) != toUpperCaseEng(ch2))
                    {
                        return false;
                    }
                }

                return true;
            }
        }
        else
        {
            return false;
        }
    }


    private static int indexOfNewLine(String line)
    {
        return indexOfNewLineFrom(line, 0);
    }


    
    // Returns the index just after the next line break, or -1 if none precedes the end of the string.
    private static int indexOfNewLineFrom(String line, int fromIndex)
    {
        int afterEOL = -1;
        int len = line.length();
        int i = fromIndex;
        while (i < len)
        {
            if (line.charAt(i) == '\n')
            {
                // Both \n\r and \r\n count as one break, so the pair is skipped together.
                if (i + 1 < len && line.charAt(i + 1) == '\r')
                {
                    afterEOL = i + 2;
                }
                else
                {
                    afterEOL = i + 1;
                }
                break;
            }

            if (line.charAt(i) == '\r')
            {
                if (i + 1 < len && line.charAt(i + 1) == '\n')
                {
                    afterEOL = i + 2;
                }
                else
                {
                    afterEOL = i + 1;
                }
                break;
            }

            ++i;
        }

        // A break at the very end counts as none: for "a\n" the index would be 2, equal to the
        // length, so -1 comes back and no empty last line follows.
        if (afterEOL >= len)
        {
            afterEOL = -1;
        }

        return afterEOL;
    }


    /**
     * Each piece keeps its own line break at its end, because pieces are cut at the index after
     * the break: "a\r\nb" gives "a\r\n" and "b". A trailing break stays on the last piece. A
     * string with no break, including the empty string, comes back as a one-element array.
     */
    public static String[] splitByNewLine(String line)
    {
        if (line == null)
        {
            throw new IllegalArgumentException("line is null");
        }
        else
        {
            int start = 0;
            List list = new ArrayList();
            int found = indexOfNewLine(line);
            while (found != -1)
            {
                list.add(line.substring(start, found));
                start = found;
                found = indexOfNewLineFrom(line, found);
            }

            list.add(line.substring(start));
            String[] rval = new String[list.size()];
            list.toArray(rval);
            return rval;
        }
    }


    /**
     * Tab, space, no-break space (160) and ideographic space (12288); line breaks and other
     * control chars are not blank here, unlike in the whitespace trims.
     */
    private static boolean isBlankChar(char ch)
    {
        return ch == '\t' || ch == ' ' || ch == 160 || ch == 12288;
    }


    /**
     * Every char up to ' ', control chars included, counts as whitespace, as in String.trim; the
     * same instance is returned when nothing is removed.
     */
    public static String trimLeadingWhitespace(String orig)
    {
        int from = 0;
        int len = orig.length();
        while (from < len && orig.charAt(from) <= ' ')
        {
            ++from;
        }

        if (from > 0)
        {
            orig = orig.substring(from);
        }

        return orig;
    }


    public static String trimTrailingWhitespace(String orig)
    {
        int origLen = orig.length();
        int resultLen = origLen;
        while (resultLen > 0 && orig.charAt(resultLen - 1) <= ' ')
        {
            --resultLen;
        }

        if (resultLen < origLen)
        {
            orig = orig.substring(0, resultLen);
        }

        return orig;
    }


    /**
     * Only isBlankChar chars are removed, so a trailing newline stays while trailing no-break
     * spaces go.
     */
    public static String trimTrailingBlanks(String orig)
    {
        int origLen = orig.length();
        int resultLen = origLen;
        while (resultLen > 0 && isBlankChar(orig.charAt(resultLen - 1)))
        {
            --resultLen;
        }

        if (resultLen < origLen)
        {
            orig = orig.substring(0, resultLen);
        }

        return orig;
    }


    /**
     * Cuts at the first NUL char: "ab\0cd" gives "ab", a leading NUL gives the empty string, and a
     * string without one is returned as is.
     */
    public static String cleanNullTerminatedString(String orig)
    {
        int nullIndex = orig.indexOf(0);
        String result = orig;
        if (nullIndex == -1)
        {
            result = orig;
        }
        else if (nullIndex == 0)
        {
            result = "";
        }
        else
        {
            result = orig.substring(0, nullIndex);
        }

        return result;
    }


    /**
     * An nCount at or past the length returns the whole string.
     */
    public static String left(String in, int nCount)
    {
        if (nCount < 0)
        {
            throw new IllegalArgumentException("nCount must be non-negative");
        }
        else if (nCount < in.length())
        {
            in = in.substring(0, nCount);
        }

        return in;
    }


    /**
     * Keeps the last nCount chars: right("hello", 3) gives "llo", and an nCount at or past the
     * length returns the whole string.
     */
    public static String right(String in, int nCount)
    {
        if (nCount < 0)
        {
            throw new IllegalArgumentException("nCount must be non-negative");
        }
        else
        {
            int len = in.length();
            int from = nCount >= len ? 0 : len - nCount;
            return in.substring(from);
        }
    }


    /**
     * An iFirst greater than the length makes substring throw.
     */
    public static String mid(String in, int iFirst)
    {
        return iFirst == 0 ? in : in.substring(iFirst);
    }


    /**
     * Returns null rather than throwing when the range runs past the end: mid("hello", 1, 3) gives
     * "ell" and mid("hello", 3, 3) gives null. A range ending exactly at the end goes through the
     * two-argument mid.
     */
    public static String mid(String in, int iFirst, int nCount)
    {
        String rval;
        if (iFirst + nCount > in.length())
        {
            rval = null;
        }
        else if (iFirst + nCount == in.length())
        {
            rval = mid(in, iFirst);
        }
        else
        {
            rval = in.substring(iFirst, iFirst + nCount);
        }

        return rval;
    }


    /**
     * makePaddedString('-', 3) gives "---", and a count of zero gives the empty string.
     */
    public static String makePaddedString(char padChar, int count)
    {
        if (count < 0)
        {
            throw new IllegalArgumentException("nCount must be non-negative");
        }
        else
        {
            StringBuilder sb = new StringBuilder(count);
            if (count > 0)
            {
                for (int i = 1; i <= count; ++i)
                {
                    sb.append(padChar);
                }
            }

            return sb.toString();
        }
    }


    
    /**
     * For case-insensitive matching both pattern and text are lower-cased with the default locale
     * first; the wildcard and escape chars are unchanged by that.
     */
    public static boolean MatchStringPattern(String toBeMatched, String matchThis, boolean caseSensitive)
    {
        if (!caseSensitive)
        {
            toBeMatched = toBeMatched.toLowerCase();
            matchThis = matchThis.toLowerCase();
        }

        return matchPatternAt(toBeMatched, matchThis, 0, 0);
    }


    
    // '?' matches one character, '*' any run of characters, '\\' escapes the next pattern character.
    private static boolean matchPatternAt(String toBeMatched, String matchThis, int toBeMatchedIndex, int matchThisIndex)
    {
        boolean escapeOn = false;
        int pLen = matchThis.length();

        while (true)
        {
            if (matchThisIndex < pLen)
            {
                // A backslash that is not itself escaped sets escapeOn, so the next pattern char
                // is compared literally. If the text also has a backslash here it is stepped over,
                // so pattern \* matches both * and \*. The text backslash is kept only when the
                // pattern has a doubled backslash and the text's next char is not a backslash.
                if (escapeChar == matchThis.charAt(matchThisIndex) && !escapeOn)
                {
                    escapeOn = true;
                    if (toBeMatchedIndex < toBeMatched.length() && escapeChar == toBeMatched.charAt(toBeMatchedIndex))
                    {
                        char nextCharinMatchThis = 0;
                        char nextCharinToBeMatched = 0;
                        if (matchThisIndex + 1 < matchThis.length())
                        {
                            nextCharinMatchThis = matchThis.charAt(matchThisIndex + 1);
                        }

                        if (toBeMatchedIndex + 1 < toBeMatched.length())
                        {
                            nextCharinToBeMatched = toBeMatched.charAt(toBeMatchedIndex + 1);
                        }

                        if (escapeChar != nextCharinMatchThis || escapeChar == nextCharinMatchThis && escapeChar == nextCharinToBeMatched)
                        {
                            ++toBeMatchedIndex;
                        }
                    }
                    ++matchThisIndex;
                    continue;
                }

                // An unescaped * tries the rest of the pattern at each text position from here to
                // the end, shortest run first; a * that ends the pattern matches whatever remains
                // at once.
                if (multiCharWildcard == matchThis.charAt(matchThisIndex) && !escapeOn)
                {
                    while (true)
                    {
                        if (matchThisIndex + 1 == matchThis.length())
                        {
                            return true;
                        }

                        if (matchPatternAt(toBeMatched, matchThis, toBeMatchedIndex, matchThisIndex + 1))
                        {
                            return true;
                        }

                        if (toBeMatchedIndex == toBeMatched.length())
                        {
                            return false;
                        }

                        ++toBeMatchedIndex;
                    }
                }

                // ? matches any one char unless escaped; every other pattern char, including an
                // escaped ? or *, must equal the text char, and a matched char clears escapeOn.
                if (toBeMatchedIndex != toBeMatched.length() && ((matchThis.charAt(matchThisIndex) == '?' && !escapeOn) || matchThis.charAt(matchThisIndex) == toBeMatched.charAt(toBeMatchedIndex)))
                {
                    escapeOn = false;
                    ++matchThisIndex;
                    ++toBeMatchedIndex;
                    continue;
                }

                return false;
            }

            // The pattern is used up, so the match holds only if the text is too: "ab" does not
            // match pattern "a".
            return toBeMatchedIndex == toBeMatched.length();
        }
    }


    // Parses a decimal number and returns it multiplied by 100.
    public static double strToScaledDouble(String str, char decimalSeparator)
    {
        boolean negative = false;
        boolean digitReceived = false;
        boolean decimalPointReceived = false;
        boolean done = false;
        double value = 0.0D;
        int decimalDivisor = 1;
        // Leading spaces are skipped. Reading stops at the first char that does not fit: a second
        // minus, a minus after digits or a separator, a space once the number has begun, a second
        // decimal separator, or any other char.
        for (int i = 0; i < str.length() && !done; ++i)
        {
            char c = str.charAt(i);
            switch (c)
            {
                case '-':
                    if (negative || digitReceived || decimalPointReceived)
                    {
                        done = true;
                    }
                    else
                    {
                        negative = true;
                    }
                    break;

                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    digitReceived = true;
                    value = value * 10.0D + (double)(c - 48);
                    if (decimalPointReceived)
                    {
                        decimalDivisor *= 10;
                    }
                    break;

                default:
                    if (Character.isSpaceChar(c))
                    {
                        if (!negative && !digitReceived && !decimalPointReceived)
                        {
                            break;
                        }
                        done = true;
                    }
                    else if (c == decimalSeparator)
                    {
                        if (decimalPointReceived)
                        {
                            done = true;
                        }
                        else
                        {
                            decimalPointReceived = true;
                        }
                    }
                    else
                    {
                        done = true;
                    }
            }
        }

        // Digits were gathered as one integer and decimalDivisor counts the fractional digits. So
        // "-12.5" gives 125 with divisor 10, then 12500 / 10 = 1250, negated to -1250. Text with
        // no digits gives zero.
        value *= 100.0D;
        if (decimalPointReceived)
        {
            value /= (double)decimalDivisor;
        }

        if (negative)
        {
            value = -value;
        }

        return value;
    }


    /**
     * Strips one sign marker: a leading minus, else a trailing minus, else enclosing parentheses.
     * So "-5", "5-" and "(5)" all give "5", while a string without any marker comes back
     * unchanged.
     */
    public static String removeNegativeSymbol(String str)
    {
        if (str.length() <= 0)
        {
            return str;
        }
        else if (str.charAt(0) == '-')
        {
            str = str.length() == 1 ? "" : str.substring(1);
            return str;
        }
        else
        {
            int len = str.length();
            char c = str.charAt(len - 1);
            if (c == '-')
            {
                str = str.substring(0, len > 1 ? len - 1 : 0);
                return str;
            }
            else
            {
                return str.charAt(0) == '(' && c == ')' ? str.substring(1, len - 1) : str;
            }
        }
    }


    /**
     * Strips symbol from the start, or else from the end. When symbol is at neither end and is not
     * already "$", the call repeats with "$", so with symbol kr "$5" gives "5". A space after a
     * leading symbol is kept: "$ 5" gives " 5".
     */
    public static String removeCurrencySymbol(String str, String symbol)
    {
        if (str.length() <= 0)
        {
            return str;
        }
        else
        {
            String defaultCurrencySymbol = "$";
            int len = symbol.length();
            if (str.startsWith(symbol))
            {
                str = str.substring(len);
            }
            else if (str.endsWith(symbol))
            {
                // A space before a trailing symbol, as in "12,50 kr", goes with the symbol.
                int end = str.length() - len;
                str = str.substring(0, end > 0 && Character.isSpaceChar(str.charAt(end - 1)) ? end - 1 : end);
            }
            else if (!symbol.equals(defaultCurrencySymbol))
            {
                str = removeCurrencySymbol(str, defaultCurrencySymbol);
            }

            return str;
        }
    }


    
    /**
     * Accepts digits mixed with thousand separators, then optionally one decimal separator
     * followed by digits, and nothing else; at least one digit is needed. With ',' and '.',
     * "1,234.5", ".5" and "1." pass, while ",", "-1" and "1.2.3" fail.
     */
    public static boolean isNumeric(String str, char thousandSeparator, char decimalSeparator)
    {
        boolean rval = false;
        int i = 0;
        int len = str.length();
        while (i < len)
        {
            char c = str.charAt(i);
            if (Character.isDigit(c))
            {
                rval = true;
            }
            else if (c != thousandSeparator)
            {
                break;
            }

            ++i;
        }

        if (i < len && str.charAt(i) == decimalSeparator)
        {
            ++i;
            while (i < len && Character.isDigit(str.charAt(i)))
            {
                rval = true;
                ++i;
            }
        }

        if (i < len)
        {
            rval = false;
        }

        return rval;
    }


    /**
     * Uses the default locale for null and at most two chars of the language and country codes.
     * Locale("en", "US") gives en_US, a language alone gives just the language, and a country
     * alone gives just the country.
     */
    public static String getLocaleString(Locale oLocale)
    {
        Locale wLocale = oLocale == null ? Locale.getDefault() : oLocale;
        String rval = "";
        String wLang = wLocale.getLanguage();
        String wCountry = wLocale.getCountry();
        wLang = wLang == null ? "" : wLang;
        wCountry = wCountry == null ? "" : wCountry;
        if (wLang.length() > 2)
        {
            wLang = wLang.substring(0, 2);
        }

        if (wCountry.length() > 2)
        {
            wCountry = wCountry.substring(0, 2);
        }

        if (wLang.length() > 0)
        {
            rval = wLang;
            if (wCountry.length() > 0)
            {
                rval = rval + "_" + wCountry;
            }
        }
        else if (wCountry.length() > 0)
        {
            rval = wCountry;
        }

        return rval;
    }


    public static char toLowerCase(char c, Locale locale)
    {
        if (locale.getLanguage().equals("tr"))
        {
            if (c == 304)
            {
                return 'i';
            }

            if (c == 'I')
            {
                return 305;
            }
        }

        return Character.toLowerCase(c);
    }


    /**
     * Returns the same instance when there is no capital A to Z. Otherwise it copies the chars
     * once at the first capital and converts from there on, so "abC" gives "abc".
     */
    public static final String toLowerCaseEng(String s)
    {
        int stri = 0;

        for (int strLen = s.length(); stri < strLen; ++stri)
        {
            char ch = s.charAt(stri);
            if (65 <= ch && ch <= 90)
            {
                char[] newChars = new char[strLen];
                s.getChars(0, strLen, newChars, 0);

                for (; stri < strLen; ++stri)
                {
                    char newCh = newChars[stri];
                    if (65 <= newCh && newCh <= 90)
                    {
                        newChars[stri] = (char)(newCh - 65 + 97);
                    }
                }

                return new String(newChars);
            }
        }

        return s;
    }


    public static char toLowerCaseEng(char ch)
    {
        return 65 <= ch && ch <= 90 ? (char)(ch - 65 + 97) : ch;
    }


    public static char toUpperCase(char c, Locale locale)
    {
        // Mirrors toLowerCase: under Turkish, i rises to dotted İ (304) and dotless ı (305) to
        // plain I.
        if (locale.getLanguage().equals("tr"))
        {
            if (c == 'i')
            {
                return 304;
            }

            if (c == 305)
            {
                return 'I';
            }
        }

        return Character.toUpperCase(c);
    }


    /**
     * Mirrors toLowerCaseEng for a to z, returning the input itself when it has no lower-case
     * ASCII letter.
     */
    public static final String toUpperCaseEng(String s)
    {
        int stri = 0;

        for (int strLen = s.length(); stri < strLen; ++stri)
        {
            char ch = s.charAt(stri);
            if (97 <= ch && ch <= 122)
            {
                char[] newChars = new char[strLen];
                s.getChars(0, strLen, newChars, 0);

                for (; stri < strLen; ++stri)
                {
                    char newCh = newChars[stri];
                    if (97 <= newCh && newCh <= 122)
                    {
                        newChars[stri] = (char)(newCh - 97 + 65);
                    }
                }

                return new String(newChars);
            }
        }

        return s;
    }


    public static char toUpperCaseEng(char ch)
    {
        return 'a' <= ch && ch <= 'z' ? (char)(ch - 97 + 65) : ch;
    }
}
