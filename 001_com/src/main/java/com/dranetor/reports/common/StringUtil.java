package com.dranetor.reports.common;

import com.ibm.icu.text.Collator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * StringUtil is a common utility class for system.string utility functionality.
 */
public final class StringUtil {
  // Cached comparators, one per locale, for case-sensitive and case-insensitive comparison
  private static final Map<Locale, Comparator<String>> caseSensitiveComparators = new HashMap<Locale, Comparator<String>>();

  private static final Map<Locale, Comparator<String>> caseInsensitiveComparators = new HashMap<Locale, Comparator<String>>();

  /**
   * Empty string.
   */
  public static final String EMPTY_STRING = new String();

  /**
   * Single-character wildcard
   */
  private static final char SINGLE_WILDCARD = '?';

  /**
   * Multi-character wildcard
   */
  private static final char MULTI_WILDCARD = '*';

  /**
   * Escape character
   */
  private static final char ESCAPE_CHAR = '\\';

  /**
   * Private constructor so that class point can't be accessed
   */
  private StringUtil() {
  }

  /**
   * Retrieves a {@link Comparator} for comparing strings based on the {@link Locale} and case-sensitivity. Note that
   * this method does not use {@link String#compareToIgnoreCase}.
   * @param locale the locale over which to make the comparison
   * @param caseSensitive true if the comparison should be case-sensitive
   * @return a {@link Comparator} capable of comparing {@link String} where case-sensitivity and locale are specified.
   */
  public static Comparator<String> getStringComparator(Locale locale, boolean caseSensitive) {
    Map<Locale, Comparator<String>> comparators = (caseSensitive) ? caseSensitiveComparators : caseInsensitiveComparators;

    synchronized (comparators) {
      Comparator<String> comp = comparators.get(locale);
      if (comp == null) {
        comp = new CollatorComparator(locale, caseSensitive);
        comparators.put(locale, comp);
      }

      return comp;
    }
  }

  /**
   * Searches for, and replaces the all occurrences of <b>match</b> with <b>newValue</b>. It is inefficient to perform
   * multiple replacements this way. If multiple replacements are needed, use a <code>StringBuffer</code> instead.
   * @param line source where replacements will be made
   * @param match string to search within <b>line</b>
   * @param newValue value to use to all substitute instances of <b>match</b> in <b>line</b>
   * @return a copy of <b>line</b> with substitutions made
   */
  public static String replace(String line, String match, String newValue) {
    if (line == null) {
      throw new IllegalArgumentException("line is null");
    }

    if (match == null || match.length() == 0) {
      throw new IllegalArgumentException("match parameter is invalid");
    }

    StringBuilder sb = new StringBuilder(line.length());
    int i = 0;
    int p = line.indexOf(match);
    int length = match.length();

    while (p != -1) {
      sb.append(line.substring(i, p));
      sb.append(newValue);

      i = p + length;
      p = line.indexOf(match, i);
    }

    sb.append(line.substring(i));

    return sb.toString();
  }

  /**
   * Splits the given string into separate strings delimited by <code>separator</code>. An empty line will give an empty
   * array. Using strings longer than 1 character may not be fast.
   * @param line source to split
   * @param separator string to use as a delimiter
   * @return an Array of Strings
   */
  public static String[] split(String line, String separator) {
    return split(line, separator, 0);
  }

  /**
   * Splits the given string into separate strings delimited by <code>separator</code>. An empty line will give an empty
   * array. Using strings longer than 1 character may not be fast.
   * @param line source to split
   * @param separator string to use as a delimiter
   * @param limit at most, split <i>limit</i>-1 times. If <= zero is specified, no limit is enforced on the number of
   * splits
   * @return an Array of Strings
   */
  public static String[] split(String line, String separator, int limit) {
    if (line == null) {
      throw new IllegalArgumentException("line is null");
    }

    if (separator == null || separator.length() == 0) {
      throw new IllegalArgumentException("separator parameter is invalid");
    }

    if (line.length() == 0) {
      return new String[0];
    }

    if (limit <= 0) {
      limit = Integer.MAX_VALUE;
    }

    int i = 0;
    int p = line.indexOf(separator);
    int length = separator.length();
    List<String> strings = new ArrayList<String>();

    while (p != -1 && strings.size() < limit - 1) {
      strings.add(line.substring(i, p));

      i = p + length;
      p = line.indexOf(separator, i);
    }
    strings.add(line.substring(i));

    String[] array = new String[strings.size()];
    strings.toArray(array);
    return array;
  }

  /**
   * Test for equality of this object under a case-insensitive manner using the format conventions of a specified
   * locale.
   * @param obj1 the object to compare, The object to compare is this string. Cannot be null.
   * @param obj2 the object to compare to, This String or a String cannot be null.
   * @param locale a specified {@link Locale} for which to convert the case of characters
   * @return true if and only if the argument is a String object that represents the same sequence of characters as this
   * object in a case-insensitive manner. Return false if the objects are null.
   */
  public static boolean equalsIgnoreCase(String obj1, String obj2, Locale locale) {
    // if either string is null, return false
    if (obj1 == null || obj2 == null) {
      return false;
    }

    // if it's the same object then its the same.
    if (obj1 == obj2) {
      return true;
    }

    // if the lengths are different, they can't be the same.
    if (obj1.length() != obj2.length()) {
      return false;
    }

    // compare char-by-char.
    for (int i = 0; i < obj1.length(); i++) {
      char tempChar1 = obj1.charAt(i);
      char tempChar2 = obj2.charAt(i);

      if (tempChar1 != tempChar2) {
        char upperChar1 = toUpperCase(tempChar1, locale);
        char upperChar2 = toUpperCase(tempChar2, locale);

        if (upperChar1 != upperChar2) {
          char lowerChar1 = toLowerCase(tempChar1, locale);
          char lowerChar2 = toLowerCase(tempChar2, locale);

          if (lowerChar1 != lowerChar2) {
            return false;
          }
        }
      }
    }

    return true;
  }

  /**
   * Tests for case-insensitive equality of two strings, comparing them character by character after converting ASCII
   * letters to upper case. The result does not depend on any locale.
   * @param obj1 first string to compare
   * @param obj2 second string to compare
   * @return true if the strings are equal, otherwise false
   */
  public static boolean equalsIgnoreCaseEng(String obj1, String obj2) {
    // if either string is null, return false
    if (obj1 == null || obj2 == null) {
      return false;
    }

    // if it's the same object then its the same.
    if (obj1 == obj2) {
      return true;
    }

    // if the lengths are different, they can't be the same.
    if (obj1.length() != obj2.length()) {
      return false;
    }

    // compare char-by-char.
    for (int i = 0; i < obj1.length(); i++) {
      char tempChar1 = obj1.charAt(i);
      char tempChar2 = obj2.charAt(i);

      if (tempChar1 != tempChar2) {
        char upperChar1 = toUpperCaseEng(tempChar1);
        char upperChar2 = toUpperCaseEng(tempChar2);

        if (upperChar1 != upperChar2) {
          return false;
        }
      }
    }

    return true;
  }

  /**
   * IndexOfNL. Return the index of the char after a matching line break, starting at index 0.
   * @param line The line to search within
   * @return {@code int} the index of the next position after a line break, or -1 if there were no line breaks
   */
  private static int indexOfNewLine(String line) {
    return indexOfNewLine(line, 0);
  }

  /**
   * IndexOfNL. Return the index of the char after a matching line break, starting at index n
   * @param line The line to search within
   * @param n {@code int} - the starting position to search within, where a string like "a" has position 0, only 1
   * character long
   * @return {@code int} the index of the next position after a line break, or -1 if there were no line breaks
   */
  private static int indexOfNewLine(String line, int n) {

    int returnIdx = -1; // assume there are no NL's
    int lineLen = line.length();

    // Search each char in str
    for (int strIdx = n; strIdx < lineLen; strIdx++) {
      // if this is a LF
      if (line.charAt(strIdx) == '\n') {
        // check to see if the next char is a CR
        if (strIdx + 1 < lineLen && line.charAt(strIdx + 1) == '\r') {
          // if so, return the index one past the CR
          returnIdx = strIdx + 2;
        }
        else {
          // otherwise, just return the index one past the LF
          returnIdx = strIdx + 1;
        }
        // done searching
        break;
      }

      // if this is a CR
      if (line.charAt(strIdx) == '\r') {
        // check to see if the next char is a LF
        if (strIdx + 1 < lineLen && line.charAt(strIdx + 1) == '\n') {
          // if so, return the index one past the LF
          returnIdx = strIdx + 2;
        }
        else {
          // otherwise, just return the index one past the CR
          returnIdx = strIdx + 1;
        }
        // done searching
        break;
      }
    }

    // if we never found a line break, or it is at the very end
    if (returnIdx >= lineLen) {
      returnIdx = -1;
    }

    return returnIdx;
  }

  /**
   * Splits the given string into separate strings delimited by the newline characters CRLF. An empty line will give an
   * array holding one empty string.
   * @param line source to split
   * @return an Array of Strings with linebreaks intact (\r\n; \n\r; \n; \r)
   */
  public static String[] splitByNewLine(String line) {
    if (line == null) {
      throw new IllegalArgumentException("line is null");
    }

    int i = 0;
    int p = indexOfNewLine(line);
    List<String> strings = new ArrayList<String>();

    while (p != -1) {
      strings.add(line.substring(i, p));

      i = p;
      p = indexOfNewLine(line, i);
    }
    strings.add(line.substring(i));

    String[] array = new String[strings.size()];
    strings.toArray(array);
    return array;
  }

  /**
   * Check if <i>c</i> is a kind of horizontal spaces: '\t', ' ', '\u00A0', or '\u3000'
   * @param c character to test
   * @return <b>true</b> if the character is one of the spaces above; otherwise, return <b>false</b>.
   */
  private static boolean isBlank(char c) {
    return (c == '\t' || c == ' ' || c == '\u00A0' || c == '\u3000');
  }

  /**
   * Remove leading blanks, which are horizontal spaces: '\t', ' ', '\u00A0', or '\u3000'
   * @param s string to trim
   * @return the new string if some blanks are trimmed; otherwise, return <i>s</i>
   */
  public static String trimLeadingBlanks(String s) {
    int i, length = s.length();

    // i becomes the index of first char which is not space
    for (i = 0; i < length && isBlank(s.charAt(i)); i++) {
    }

    return (i > 0) ? s.substring(i) : s;
  }

  /**
   * Remove trailing blanks, which are horizontal spaces: '\t', ' ', '\u00A0', or '\u3000'
   * @param s string to trim
   * @return the new string if some blanks are trimmed; otherwise, return <i>s</i>
   */
  public static String trimTrailingBlanks(String s) {
    int i, length = s.length();

    // i becomes the index (exclusive) of last char which is not space
    for (i = length; i > 0 && isBlank(s.charAt(i - 1)); i--) {
    }

    return (i < length) ? s.substring(0, i) : s;
  }

  /**
   * Clean out garbage after the first '\u0000' in a another string.
   * <p>
   * This is useful when using data extracted from a native source as the data may contain garbage after the first null
   * character.
   * @param str the string in question
   * @return a new string with any garbage after the first embedded '\u0000' discarded.
   */
  public static String cleanNullTerminatedString(String str) {
    // get the first NULL character
    int nullChar = str.indexOf('\u0000');

    if (nullChar == -1) {
      // no null character, nothing to do
      return str;
    }
    else if (nullChar == 0) {
      // null character at the start, nothing remains
      return "";
    }
    else {
      // return only the string up to the null character
      return str.substring(0, nullChar);
    }
  }

  /**
   * Makes a table alias from a proposed name: each character an alias may not hold (the same set
   * the JDBC driver's GetValidTableAlias replaces) becomes '_'. Example: "dbo.my-table" becomes
   * "dbo_my_table".
   * @param proposedAlias the name to make an alias from
   * @return the alias
   */
  public static String replaceInvalidCharactersInAlias(String proposedAlias) {
    String invalidCharacters = ".:{}()@&$#^!*~|%\", \t\r\n-+></\\`";
    StringBuilder alias = new StringBuilder(proposedAlias.length());
    for (int i = 0; i < proposedAlias.length(); i++) {
      char ch = proposedAlias.charAt(i);
      alias.append(invalidCharacters.indexOf(ch) != -1 ? '_' : ch);
    }
    return alias.toString();
  }

  /**
   * Extracts a substring from a string starting at position 0, up to nCount characters.
   * @param str string from which to extract the substring
   * @param nCount as many as characters as desired
   * @return a substring containing up to nCount characters
   */
  public static String left(String str, int nCount) {
    // check to see if the "nCount" is out of range
    if (nCount < 0) {
      throw new IllegalArgumentException("nCount must be non-negative");
    }
    if (nCount < str.length()) {
      // return only requested substring
      return str.substring(0, nCount);
    }
    else {
      // if "nCount" is greater than the length of "str",
      // return whole string.
      return str;
    }
  }

  /**
   * Extracts a substring from a string starting at a position nCount characters from the end of the string.
   * @param str string from which to extract the substring
   * @param nCount as many as characters as desired
   * @return a substring containing up to nCount characters
   */
  public static String right(String str, int nCount) {
    // check to see if the "nCount" is out of range
    if (nCount < 0) {
      throw new IllegalArgumentException("nCount must be non-negative");
    }

    int begin = 0;
    int length = str.length();
    if (nCount < length) {
      // return only requested substring
      begin = length - nCount;
    }
    // else if "nCount" is greater than the length of "str",
    // return whole string.

    return str.substring(begin);
  }

  /**
   * Extracts a substring from a string starting at position nFirst, and continuing to the end of the string.
   * @param str string from which to extract the substring
   * @param nFirst position to begin extracting the substring
   * @return a String containing portion of input String starting at position nFirst, to end of String.
   */
  public static String mid(String str, int nFirst) {
    // return the substring
    return (nFirst == 0) ? str : str.substring(nFirst);
  }

  /**
   * Extracts a substring from a string starting at position nFirst, up to nCount characters.
   * @param str string from which to extract the substring
   * @param nFirst position to begin extracting the substring
   * @param nCount as many as characters as desired
   * @return a String containing nCount characters starting at position nFirst, or null if that runs past the end of
   * the String.
   */
  public static String mid(String str, int nFirst, int nCount) {
    // check to see if substring is longer than the string's length
    if (nFirst + nCount > str.length()) {
      return null;
    }
    else if (nFirst + nCount == str.length()) {
      return mid(str, nFirst);
    }
    return str.substring(nFirst, nFirst + nCount);
  }

  /**
   * Forms a character string of the requested length by concatenating the <code>paddingChar</code> character. For
   * example, <code>makePaddedString('x', 4)</code> returns <code>&quot;xxxx&quot;</code>.
   * @param paddingChar the character used for padding
   * @param nCount the length of the String to return
   * @return String containing <code>paddingChar</code> repeated <b>nCount</b> times.
   */
  public static String makePaddedString(char paddingChar, int nCount) {
    if (nCount < 0) {
      throw new IllegalArgumentException("nCount must be non-negative");
    }

    StringBuilder sb = new StringBuilder(nCount);

    if (nCount > 0) {
      for (int i = 1; i <= nCount; i++) {
        sb.append(paddingChar);
      }
    }

    return sb.toString();
  }

  /**
   * Test a string for a match with a string pattern for wildcards. The purpose of this method is to implement a method
   * which produces the same results as the VB-style "Like" operator
   * @param s1 string to be tested
   * @param s2 string pattern for comparison
   * @param bCaseSensitive respect case if true
   * @return true if matched, otherwise return false
   */
  public static boolean MatchStringPattern(String s1, String s2, boolean bCaseSensitive) {

    // if the match compare is case insensitive, force everything to lower case.
    if (!bCaseSensitive) {
      s1 = s1.toLowerCase();
      s2 = s2.toLowerCase();
    }

    // now match the pattern
    return matchPattern(s1, s2, 0, 0);
  }

  /**
   * Tests to see if a string pattern matches a pattern. Matching characters before and after the pattern wildcard "*"
   * should match. The pattern wildcard in the pattern string <i>pat</i> should match the object wildcard as well.
   * @param obj string to be tested
   * @param pat string pattern for comparison
   * @param oi index in <i>obj</i> to start matching
   * @param pi index in <i>pat</i> to start matching
   * @return <b>true</b> if the object string matches the pattern wildcard string;
   * <b>false</b> otherwise.
   */
  private static boolean matchPattern(String obj, String pat, int oi, int pi) {
    boolean precedingEscapeChar = false;

    // progress through the pattern test looking to match obj
    for (; pi < pat.length(); pi++) {
      // if we're looking at an escape char and the one before wasn't an escape char as well
      if (ESCAPE_CHAR == pat.charAt(pi) && precedingEscapeChar == false) {
        // the next char in pat is escaped and should be matched literally
        precedingEscapeChar = true;

        /* and see if the next char in obj is an escape char; this char in obj should be matched only if it is not
         * another escape char */
        if (oi < obj.length() && ESCAPE_CHAR == obj.charAt(oi)) {
          // Prefetch the next characters in pat and obj to make the code below cleaner
          char nextPatChar = '\0';
          char nextObjChar = '\0';

          if (pi + 1 < pat.length()) {
            nextPatChar = pat.charAt(pi + 1);
          }

          if (oi + 1 < obj.length()) {
            nextObjChar = obj.charAt(oi + 1);
          }

          /* if the next char in pat is not an escape char, or the next chars in both pat and obj are both escape chars
           * then consume the escape char in obj that we matched to the escape char in the pattern. This prevents the
           * escape char from being matched as a wildcard.*/
          if (ESCAPE_CHAR != nextPatChar || (ESCAPE_CHAR == nextPatChar && ESCAPE_CHAR == nextObjChar)) {
            oi++;
          }
        }
      }
      // else if this char is like the multi-char wildcard, and not an escape char
      else if (MULTI_WILDCARD == pat.charAt(pi) && precedingEscapeChar == false) {
        /* If we're at the end of the pattern, then any remaining part of obj matches. */
        while (pi + 1 != pat.length()) {
          // if the part of object after pi matches pattern starting at oi, we've matched
          if (matchPattern(obj, pat, oi, pi + 1)) {
            // so we've matched
            return true;
          }
          // try the next char
          else if (oi == obj.length()) {
            // we've run out of object already, so we can't match.
            return false;
          }
          // we've got some obj left, so keep searching.
          oi++;
        }
        /* If we got here, then we're at the end of the pattern, and we can apply the * pattern to any remaining part of
         * obj, so all is OK. */
        return true;
      }
      else {
        // otherwise, it's a single-char wildcard or a char literal
        // check to see if we have run out of object
        if (oi == obj.length()) {
          // if we have run out of object, we cannot match, as the pattern is still there
          return false;
        }
        // check to see if we have a literal match
        else if (SINGLE_WILDCARD == pat.charAt(pi) && precedingEscapeChar == false) {
          // it's a single-char match, so we've matched, keep testing
          precedingEscapeChar = false;
          oi++;
        }
        else if (pat.charAt(pi) == obj.charAt(oi)) {
          // it matches this character, so we've matched, keep testing
          precedingEscapeChar = false;
          oi++;
        }
        else {
          // the literals don't match, so the pattern doesn't match
          return false;
        }
      }
    }
    // if we've hit the end of the pattern, and the end of the object, then we've matched, else we haven't
    return (oi == obj.length());
  }

  /**
   * This function takes the leading number in <b>val</b> and converts it into a double scaled by 100.
   * @param val The value to resolve to a double
   * @param chDecSymbol The decimal seperator character, usually '.' in English, but seen: '.', ',', '\0', aka
   * <NUL>, meaning, this means that there is no decimal seperator. ':', ' ' (U+0020, <ZWS>), U+2010, U+2011, U+2012,
   * U+2013, U+206F
   * @return The converted value of <b>val</b> multiplied by 100
   */
  public static double strToScaledDouble(String val, char chDecSymbol) {
    boolean bNegSeen = false;
    boolean bPastStartDec = false;
    boolean bNumStart = false;
    boolean bDone = false;
    double value = 0;
    int fac = 1;

    for (int pos = 0; pos < val.length() && !bDone; pos++) {
      char ch = val.charAt(pos);

      switch (ch) {
      case '-':
        // If we've already seen a '-' then we are done because the value is bad? Possibly should throw exception
        // If we've already seen digits then the value is done anyway,
        // or if we've come after the decimal point then the number is done.
        if (bNegSeen || bNumStart || bPastStartDec) {
          bDone = true;
          break;
        }
        bNegSeen = true;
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
        bNumStart = true;
        value = (value * 10.0) + (ch - '0');
        // Keep track of how many digits were seen after the decimal point.
        if (bPastStartDec) {
          fac *= 10;
        }
        break;
      default:
        // If this is a space then ...
        if (Character.isSpaceChar(ch)) {
          // If we haven't seen any numbers then this is ok,
          // Otherwise we are done. Possibly a "XXX, #xx.xx" situation which should
          // break up by spaces.
          if (bNegSeen || bNumStart || bPastStartDec) {
            bDone = true;
          }
          break;
        }

        // if this is our decimal seperator character
        if (ch == chDecSymbol) {
          // If this is our second time past, then we're done
          if (bPastStartDec) {
            bDone = true;
            break;
          }
          bPastStartDec = true;
          break;
        }

        // If we got to this point then we're done
        bDone = true;
        break;
      }

    }

    // Force the returning value to 2 decimal places.
    value = value * 100;
    // Correct for any places found past the decimal point
    if (bPastStartDec) {
      value = value / fac;
    }

    // return the value, and if a negative was found then return that as well.
    return bNegSeen ? -value : value;
  }

  //
  // Function: RemoveNegativeSymbol
  //
  /**
   * This function removes the negative symbol string from the current string.
   * <p>
   * The symbol can appear at the beginning or at the end of the string, or the string can be enclosed in brackets.
   * Only one negative symbol is removed.
   * @param val The string has negative symbol.
   * @return trimmed string without negative symbol
   */
  public static String removeNegativeSymbol(String val) {
    if (val.length() <= 0) {
      return val;
    }
    if (val.charAt(0) == '-') {
      if (val.length() == 1) {
        return "";
      }
      return val.substring(1);
    }
    else {
      int nEnd = val.length();
      char endChar = val.charAt(nEnd - 1);
      // if the current end character is a trailing "-" character,
      if (endChar == '-') {
        // remove the trailing "-" character
        return val.substring(0, nEnd > 1 ? nEnd - 1 : 0);
      }
      // the current end character is not a trailing "-" character but the current first character is an open
      // bracket "(" and the current end character is a closing brackets ")"
      else if (val.charAt(0) == '(' && endChar == ')') {
        // Remove the first and last character, the open and closing brackets respectively
        return val.substring(1, nEnd - 1);
      }
      // no negative symbol found
      else {
        return val;
      }
    }
  }

  /**
   * Removes the currency symbol from a String. If the specified symbol is not present at the beginning or the end of
   * the String, then "$" is tried instead.
   * @param value given Currency string
   * @param symbol to remove
   * @return the number string.
   */
  public static String removeCurrencySymbol(String value, String symbol) {
    if (value.length() <= 0) {
      return value;
    }

    String validSymbol = symbol;
    int currencySymbolLen = symbol.length();

    // trim symbol off
    if (value.startsWith(validSymbol)) {
      value = value.substring(currencySymbolLen);
    }
    else if (value.endsWith(validSymbol)) {
      value = value.substring(0, value.length() - currencySymbolLen);
    }
    else {
      validSymbol = "$";
      if (!symbol.equals(validSymbol)) {
        value = removeCurrencySymbol(value, validSymbol);
      }
    }
    return value;
  }

  /**
   * Returns true if the string represents a number based on the supplied characters
   * @param value string to check
   * @param thousandSeparator thousands separator
   * @param decimalSeparator decimal separator
   * @return true if the string represents a number based on the supplied characters
   */
  public static boolean isNumeric(String value, char thousandSeparator, char decimalSeparator) {
    boolean isNumeric = false;
    int n, max_n;

    n = 0;
    max_n = value.length();
    while (n < max_n) {
      char ch = value.charAt(n);
      if (Character.isDigit(ch)) {
        isNumeric = true;
      }
      else if (ch != thousandSeparator) {
        break;
      }
      n++;
    }

    if (n < max_n && value.charAt(n) == decimalSeparator) {
      n++;
      while (n < max_n && Character.isDigit(value.charAt(n))) {
        isNumeric = true;
        n++;
      }
    }

    if (n < max_n) {
      isNumeric = false;
    }

    return isNumeric;
  }

  /**
   * Returns a string representation of a locale (ie. en_US, ko, vi, etc.)
   * @param locale Locale from which to form the string representation
   * @return A String representation of a locale. Underline delimited, no more than 5 characters long.
   */
  public static String getLocaleString(Locale locale) {
    if (locale == null) {
      locale = Locale.getDefault();
    }

    String language = locale.getLanguage();
    String country = locale.getCountry();

    // make sure neither is null
    if (language == null) {
      language = "";
    }
    if (country == null) {
      country = "";
    }

    // make sure neither is longer than two characters
    if (language.length() > 2) {
      language = language.substring(0, 2);
    }
    if (country.length() > 2) {
      country = country.substring(0, 2);
    }

    // build the english string
    String localeEng = "";
    if (language.length() > 0) {
      localeEng = language;
      if (country.length() > 0) {
        localeEng += "_" + country;
      }
    }
    else if (country.length() > 0) {
      localeEng = country;
    }

    return localeEng;
  }

  /**
   * Currently, only Turkish has character case conversion that is different from English. With the exception of Turkish
   * and English, Character.toUpper|LowerCase() will work as expected.
   * <p>
   * The exception of Turkish is
   * <ul>
   * <li>lower("I") = small dotless 'i'</li>
   * <li>lower('I' with a dot) = small 'i'</li>
   * </ul>
   * @param ch character to convert to lower case
   * @param locale Locale for the char conversion
   * @return lower case for the character
   */
  public static char toLowerCase(char ch, Locale locale) {
    // Turkish
    if (locale.getLanguage().equals("tr")) {
      if (ch == 0x130) { // LATIN CAPITAL LETTER I WITH DOT ABOVE
        return 'i'; // LATIN SMALL LETTER I
      }
      else if (ch == 'I') { // LATIN CAPITAL LETTER I
        return 0x131; // LATIN SMALL LETTER DOTLESS I
      }
    }

    // Java API default
    return Character.toLowerCase(ch);
  }

  /**
   * Returns a string whose value is this string, with all ASCII uppercase characters converted to lowercase for
   * performance.
   * <p>
   * This should not be used instead of the {@link String#toLowerCase()} method as it may have subtly different results
   * in degenerate cases.
   * @param value The string to convert
   * @return The string, converted to lowercase
   */
  public static final String toLowerCaseEng(String value) {
    final int len = value.length();
    for (int i = 0; i < len; i++) {
      char c = value.charAt(i);
      // ASCII UPPERCASE_LETTER ['A'-'Z'] 65 to 90
      if ('A' <= c && c <= 'Z') {
        char[] retVal = new char[len];
        value.getChars(0, len, retVal, 0);
        for (; i < len; i++) {
          c = retVal[i];
          // ASCII UPPERCASE_LETTER ['A'-'Z'] 65 to 90
          if ('A' <= c && c <= 'Z') {
            retVal[i] = (char) (c + 'a' - 'A');
          }
        }
        return new String(retVal);
      }
    }
    return value;
  }

  /**
   * Returns character that is lowercase.
   * <p>
   * This should not be used instead of the {@link #toLowerCase(char, Locale)} method as it may have subtly different
   * results in degenerate cases.
   * @param c character to check
   * @return if character is uppercase then it returns the lowercase equivalent as a character, otherwise returns the
   * character unchanged.
   */
  public static char toLowerCaseEng(char c) {
    // ASCII UPPERCASE_LETTER ['A'-'Z'] 65 to 90
    return ('A' <= c && c <= 'Z') ? (char) (c + 'a' - 'A') : c;
  }

  /**
   * Currently, only Turkish has character case conversion that is different from English. With the exception of Turkish
   * and English, Character.toUpper|LowerCase() will work as expected.
   * <p>
   * The exception of Turkish is
   * <ul>
   * <li>upper("i") = capital ('I' with a dot)</li>
   * <li>upper(small dotless 'i') = capital 'I'</li>
   * </ul>
   * @param ch character to convert to upper case
   * @param locale Locale for the char conversion
   * @return upper case for the character
   */
  public static char toUpperCase(char ch, Locale locale) {
    // Turkish
    if (locale.getLanguage().equals("tr")) {
      if (ch == 'i') { // LATIN SMALL LETTER I
        return 0x130; // LATIN CAPITAL LETTER I WITH DOT ABOVE
      }
      else if (ch == 0x131) { // LATIN SMALL LETTER DOTLESS I
        return 'I'; // LATIN CAPITAL LETTER I
      }
    }

    // Got to here, then this is not a Turkish special case. Invoke the Java API default
    return Character.toUpperCase(ch);
  }

  /**
   * Returns a string whose value is this string, with all ASCII lowercase characters converted to uppercase for
   * performance.
   * <p>
   * This should not be used instead of the {@link String#toUpperCase()} method as it may have subtly different results
   * in degenerate cases.
   * @param value The string to convert
   * @return The string, converted to uppercase
   */
  public static final String toUpperCaseEng(String value) {
    final int len = value.length();
    for (int i = 0; i < len; i++) {
      char c = value.charAt(i);
      // ASCII LOWERCASE_LETTER ['a'-'z'] 97 to 122
      if ('a' <= c && c <= 'z') {
        char[] retVal = new char[len];
        value.getChars(0, len, retVal, 0);
        for (; i < len; i++) {
          c = retVal[i];
          // ASCII LOWERCASE_LETTER ['a'-'z'] 97 to 122
          if ('a' <= c && c <= 'z') {
            retVal[i] = (char) (c + 'A' - 'a');
          }
        }
        return new String(retVal);
      }
    }
    return value;
  }

  /**
   * Returns character that is uppercase.
   * <p>
   * This should not be used instead of the {@link #toUpperCase(char, Locale)} method as it may have subtly different
   * results in degenerate cases.
   * @param c character to convert to upper case
   * @return if character is lowercase then it returns the uppercase equivalent as a character, otherwise returns the
   * character unchanged.
   */
  public static char toUpperCaseEng(char c) {
    // ASCII LOWERCASE_LETTER ['a'-'z'] 97 to 122
    return ('a' <= c && c <= 'z') ? (char) (c + 'A' - 'a') : c;
  }

  /**
   * A {@link Comparator} for {@link String} that delegates to the {@link Collator} to perform locale-sensitive string
   * comparison.
   */
  private static final class CollatorComparator implements Comparator<String> {

    private final Collator collator;

    /**
     * Initializes a {@link Comparator} for {@link String} that uses the {@link Collator} to perform locale-sensitive
     * string comparison.
     * @param locale the locale to use when comparing strings
     * @param caseSensitive true if comparison should be case sensitive
     */
    public CollatorComparator(Locale locale, boolean caseSensitive) {
      collator = Collator.getInstance(locale);
      // TERTIARY strength distinguishes case, SECONDARY does not
      collator.setStrength((caseSensitive) ? Collator.TERTIARY : Collator.SECONDARY);
    }

    /* (non-Javadoc)
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(String o1, String o2) {
      synchronized (collator) {
        return collator.compare(o1, o2);
      }
    }
  }
}
