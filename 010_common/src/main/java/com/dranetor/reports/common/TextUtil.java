/*
 * Static helpers for strings: replacing and splitting on literal substrings, splitting text into
 * lines that keep their terminators, trimming and slicing, repeating a character, and matching
 * wildcard patterns with '?', '*' and backslash escapes. A second group reads number-like text: a
 * percentage parser, removal of negative-number wrappers and prefix tokens, and a check for
 * number-shaped input. The methods share no state. split delegates to splitLimited, splitLines to
 * findLineEndFrom, matchesWildcard to the recursive matchWildcardAt, and mid to substringFrom.
 */
package com.dranetor.reports.common;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Provides utility methods for manipulating text (Strings).
 *
 */
public class TextUtil
{
  private static final char SINGLE_WILDCARD = '?';
  private static final char MULTI_WILDCARD = '*';
  private static final char ESCAPE_CHAR = '\\';

  public static String replace(String line, String match, String replace)
  {
    if(line == null)
    {
      throw new IllegalArgumentException("line is null");
    }
    if(match == null || match.length() == 0)
    {
      throw new IllegalArgumentException("match parameter is invalid");
    }

    // Matches are found left to right and never overlap: replace("aaa", "aa", "b") gives "ba". A
    // null replacement appends the text "null", as StringBuffer does.
    StringBuffer sb = new StringBuffer(line.length());
    int from = 0;
    int index = line.indexOf(match);
    int matchSize = match.length();
    while(index != -1)
    {
      sb.append(line.substring(from, index));
      sb.append(replace);
      from = index + matchSize;
      index = line.indexOf(match, from);
    }

    sb.append(line.substring(from));
    return sb.toString();
  }

  /**
   *  Split a string into segments.  The segments are separated by a string 'separator'.
   **/
  public static String[] split(String line, String separator)
  {
    return splitLimited(line, separator, 0);
  }

  /**
   * Split a string into segments.  The segments are separated by a string 'separator'.
   * The 'maxSeparators' parameter determines the maximum number of segments that can be generated.
   * If the line string contains more separator strings than will allow 'maxSeparators' string
   * segments to be produced, then no more string segments will be generated.  The last segment
   * will contain the unparsed portion of the string.
   */
  public static String[] splitLimited(String line, String separator, int maxSeparators)
  {
    if(line == null)
    {
      throw new IllegalArgumentException("line is null");
    }
    if(separator == null || separator.length() == 0)
    {
      throw new IllegalArgumentException("separator parameter is invalid");
    }

    // An empty line gives an empty array, but a line holding only the separator gives two empty
    // strings, and a trailing separator gives a trailing empty string.
    if(line.length() == 0)
    {
      return new String[0];
    }

    if(maxSeparators <= 0)
    {
      maxSeparators = Integer.MAX_VALUE;
    }

    int separatorSize = separator.length();
    List pieces = new ArrayList();
    int from = 0;
    int index = line.indexOf(separator);
    // The limit counts segments: splitLimited("a,b,c", ",", 2) stops after "a" and puts "b,c" in
    // the last segment. A limit of 0 or less means no limit.
    while(index != -1 && pieces.size() < maxSeparators -1)
    {
      pieces.add(line.substring(from, index));
      from = index + separatorSize;
      index = line.indexOf(separator, from);
    }

    pieces.add(line.substring(from));
    String[] result = new String[pieces.size()];
    pieces.toArray(result);
    return result;
  }

  private static int findLineEnd(String line)
  {
    return findLineEndFrom(line, 0);
  }

  private static int findLineEndFrom(String line, int from)
  {
 	// Returns the position just past the first line terminator at or after from. The pairs "\r\n"
 	// and "\n\r" count as one terminator, as do a lone '\n' or '\r'. For "a\r\nb" the result is 3.
 	int result = -1;
	int max = line.length();
    for(int i = from; i < max; i++)
    {
      if(line.charAt(i) == '\n')
      {
        if(i + 1 < max && line.charAt(i+1) == '\r')
        {
          result = i + 2;
        }
        else
        {
          result = i + 1;
        }
        break;
      }
      else if(line.charAt(i) == '\r')
      {
        if(i + 1 < max && line.charAt(i+1) == '\n')
        {
          result = i + 2;
        }
        else
        {
          result = i + 1;
        }
        break;
      }
    }

    // A terminator that ends the text reports -1, so splitLines adds no empty last line: "a\nb\n"
    // becomes "a\n" and "b\n".
    if(result >= max) result = -1;
    return result;
  }

  /**
   *  Split text into lines.  Each line keeps its line terminator.
   **/
  public static String[] splitLines(String text)
  {
    if(text == null)
    {
      throw new IllegalArgumentException("line is null");
    }

    List pieces = new ArrayList();
    int from = 0;
    int index = findLineEnd(text);
    while(index != -1)
    {
      pieces.add(text.substring(from, index));
      from = index;
      index = findLineEndFrom(text, from);
    }

    // The rest after the last terminator is always added, so empty text yields one empty string.
    pieces.add(text.substring(from));
    String[] result = new String[pieces.size()];
    pieces.toArray(result);
    return result;
  }

  public static String trimStart(String text)
  {
    int pos;

    int max = text.length();
    // Every character up to and including a space is trimmed, control characters included. The
    // same string is returned when nothing is removed.
    for(pos = 0; pos < max && text.charAt(pos) <= ' '; pos++)
    {
    }

    String result;
    if(pos > 0)
    {
      result = text.substring(pos);
    }
    else
    {
      result = text;
    }
    return result;
  }

  public static String trimEnd(String text)
  {
    int pos;
    int max = text.length();
    // Walks back from the end using the same rule as trimStart.
    for(pos = max; pos > 0 && text.charAt(pos-1) <= ' '; pos--)
    {
    }

    String result;
    if(pos < max)
    {
      result = text.substring(0, pos);
    }
    else
    {
      result = text;
    }
    return result;
  }

  public static String left(String text, int nCount)
  {
    if(nCount < 0)
    {
      throw new IllegalArgumentException("nCount must be non-negative");
    }

    String result;
    // A count at or above the length returns the whole text.
    if(nCount < text.length())
    {
      result = text.substring(0, nCount);
    }
    else
    {
      result = text;
    }
    return result;
  }

  public static String right(String text, int nCount)
  {
    if(nCount < 0)
    {
      throw new IllegalArgumentException("nCount must be non-negative");
    }

    int from;
    int len = text.length();
    // right("abcdef", 2) starts at 4 and gives "ef"; a count at or above the length gives the
    // whole text.
    if(nCount >= len)
    {
      from = 0;
    }
    else
    {
      from = len - nCount;
    }
    return text.substring(from);
  }

  public static String substringFrom(String text, int from)
  {
    String result;
    if(from == 0)
    {
      result = text;
    }
    else
    {
      result = text.substring(from);
    }
    return result;
  }

  public static String mid(String text, int from, int count)
  {
    String result;
    // Gives null instead of throwing when the range runs past the end: mid("abc", 1, 3) is null,
    // and mid("abc", 1, 2) is "bc".
    if(from + count > text.length())
    {
      result = null;
    }
    else if(from + count == text.length())
    {
      result = substringFrom(text, from);
    }
    else
    {
      result = text.substring(from, from + count);
    }
    return result;
  }

  public static String repeat(char chRepeat, int nCount)
  {
    if(nCount < 0)
    {
      throw new IllegalArgumentException("nCount must be non-negative");
    }
    StringBuffer result = new StringBuffer(nCount);
    if(nCount > 0)
    {
      for(int i = 1; i <= nCount; i++)
      {
        result.append(chRepeat);
      }
    }
    return result.toString();
  }

  public static boolean matchesWildcard(String text, String wildcard, boolean caseSensitive)
  {
    // Case is ignored by lowercasing both strings with the default locale before matching.
    if (!caseSensitive)
    {
      text = text.toLowerCase();
      wildcard = wildcard.toLowerCase();
    }
    return matchWildcardAt(text, wildcard, 0, 0);
  }

  private static boolean matchWildcardAt(String text, String wildcard, int textPos, int patPos)
  {
    // Set by a backslash so that the next pattern character, even '?', '*' or another backslash,
    // is compared literally; a lone backslash at the end of the pattern matches nothing.
    boolean escaped = false;

    while(patPos < wildcard.length())
    {
      if (ESCAPE_CHAR == wildcard.charAt(patPos) && !escaped)
      {
        escaped = true;
        patPos++;
      }
      else if (MULTI_WILDCARD == wildcard.charAt(patPos) && !escaped)
      {
        // Tries to match the rest of the pattern at each text position from here to the end. A '*'
        // that ends the pattern matches any remainder. For "abc" against "a*c", the tries at
        // positions 1 and 2 fail and succeed respectively.
        while (patPos + 1 != wildcard.length())
        {
          if (matchWildcardAt(text, wildcard, textPos, patPos + 1))
          {
            return true;
          }
          if (textPos == text.length())
          {
            return false;
          }
          textPos++;
        }
        return true;
      }
      else
      {
        if (textPos == text.length())
        {
          return false;
        }
        // An unescaped '?' consumes any one character; any other pattern character must equal the
        // text character exactly.
        if (((SINGLE_WILDCARD == wildcard.charAt(patPos)) && !escaped)
                || (wildcard.charAt(patPos) == text.charAt(textPos)))
        {
          escaped = false;
          patPos++;
          textPos++;
        }
        else
        {
          return false;
        }
      }
    }
    // Using up the pattern counts as a match only if the text is used up as well.
    if (textPos == text.length())
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   *   This function parses a string for numeric input and returns the parsed
   * value multiplied by 100.  Parsing stops at the first character that does
   * not fit; a leading '-' negates the result.
   *
   *   The input string should be trimmed and contain no grouping symbols.
   */
  public static double parsePercent(String text, char decimalChar)
  {
    boolean decPointFound = false;
    boolean negFound = false;
    boolean digitFound = false;
    boolean stopped = false;
    double digits = 0;
    int denom = 1;
    // Blanks before the number are skipped, but a blank, a second '-', a second decimal character
    // or any other character after the number has begun ends parsing. Empty text gives 0.
    for (int i = 0; i < text.length() && !stopped; i++)
    {
      char c = text.charAt(i);
      switch(c)
      {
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
          digitFound = true;
          // Every digit goes into one whole number, and digits after the decimal character
          // multiply denom by 10, so the point is applied at the end.
          digits = 10*digits + (c - '0');
          if (decPointFound)
          {
            denom *= 10;
          }
          break;
        case '-':
          if (negFound || digitFound || decPointFound)
          {
            stopped = true;
          }
          else
          {
            negFound = true;
          }
          break;
        default:
          if (Character.isSpaceChar(c))
          {
            if (negFound || digitFound || decPointFound)
            {
              stopped = true;
            }
          }
          else if (c == decimalChar)
          {
            if (decPointFound)
            {
              stopped = true;
            }
            else
            {
              decPointFound = true;
            }
          }
          else
          {
            stopped = true;
          }
          break;
      }
    }

    // For "12.5" with '.', digits is 125 and denom is 10, giving 12500 / 10 = 1250; "-3" gives
    // -300.
    double result = digits * 100;
    if (decPointFound)
    {
      result /= (double)denom;
    }
    if (negFound)
    {
      result = -1*result;
    }
    return result;
  }

  /**
   *   Unwraps a negative number.  Accepted formats:
   *    1. [-123]
   *    2. [(123)]
   *    3. [123-]
   */
  public static String unwrapNegative(String text)
  {
    // "-123", "123-" and "(123)" all become "123". A lone "-" becomes empty, and any other text
    // comes back unchanged.
    if(text.length() <= 0)
    {
      return text;
    }
    if(text.charAt(0) == '-')
    {
      if(text.length() == 1)
      {
        return "";
      }
      else
      {
        return text.substring(1);
      }
    }
    else
    {
      int length = text.length();
      char ch = text.charAt(length - 1);
      if(ch == '-')
      {
        length = length > 1 ? length - 1 : 0;
        return text.substring(0, length);
      }
      else if(text.charAt(0) == '(' && ch == ')')
      {
        return text.substring(1, length - 1);
      }
      else
        return text;
    }
  }

  /**
   * This function strips the prefix token from a string number.
   */
  public static String stripPrefixToken(String text, String prefix)
  {
    if(text.length() <= 0)
    {
      return text;
    }
    int prefixLen = prefix.length();

    // The token is removed from the start or, failing that, from the end. When neither applies,
    // "$" is tried as the token, so stripPrefixToken("$5", "x") gives "5".
    if(text.startsWith(prefix))
    {
      return text.substring(prefixLen);
    }
    else if(text.endsWith(prefix))
    {
      return text.substring(0, text.length()-prefixLen);
    }
    else if(!prefix.equals("$"))
    {
      return stripPrefixToken(text, "$");
    }
    else
    {
      return text;
    }
  }


  /**
   * Determines if the given string represents a numeric value in terms of the current format.
   * This method accepts the [,.-\d]* style.  The string must be trimmed.
   */
  public static boolean isNumberLike(String text, char negativeSign, char decimalSeparator)
  {
    boolean digitFound = false;
    int i = 0;
    int len = text.length();
    // Accepts a leading run of digits and negative signs in any order. An optional decimal
    // separator with digits may follow. The whole text must be used and contain a digit: "-12.5"
    // and "12." pass, while "." and "12a" fail.
    while(i < len)
    {
      char ch = text.charAt(i);
      if(Character.isDigit(ch))
      {
        digitFound = true;
        i++;
      }
      else if(ch != negativeSign)
        break;
      else
        i++;
    }
    if(i < len && text.charAt(i) == decimalSeparator)
    {
      i++;
      while(i < len && Character.isDigit(text.charAt(i)))
      {
        digitFound = true;
        i++;
      }
    }
    if(i < len)
      digitFound = false;

    return digitFound;
  }

}
