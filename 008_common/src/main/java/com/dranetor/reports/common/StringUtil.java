/*
 * Static string helpers for the report code. They cover literal replace and split, line splitting
 * that keeps line breaks, case-insensitive comparison (Turkish-aware or ASCII-only), trimming and
 * substrings, wildcard matching, and parsing of numbers with sign, currency and group separators.
 * The methods share no state, and each can be called on its own.
 */
package com.dranetor.reports.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StringUtil {
   private static final char singleCharWildcard = '?';
   private static final char multiCharWildcard = '*';
   private static final char escapeChar = '\\';

   /**
    * Replaces every match of a literal, non-regex string, left to right and without overlap.
    * replace("aaa", "aa", "b") gives "ba", because the search resumes after each match.
    */
   public static String replace(String line, String match, String replacement) {
      if (line == null) {
         throw new IllegalArgumentException("line is null");
      } else if (match != null && match.length() != 0) {
         StringBuffer result = new StringBuffer(line.length());
         int start = 0;
         int index = line.indexOf(match);

         int matchLength;
         for(matchLength = match.length(); index != -1; index = line.indexOf(match, start)) {
            result.append(line.substring(start, index));
            result.append(replacement);
            start = index + matchLength;
         }

         result.append(line.substring(start));
         return result.toString();
      } else {
         throw new IllegalArgumentException("match parameter is invalid");
      }
   }

   public static String[] split(String line, String separator) {
      return split(line, separator, 0);
   }

   /**
    * Splits on a literal separator. A limit of zero or less means no limit. Otherwise at most
    * limit parts are made and the last one holds the rest: split("a,b,c", ",", 2) gives ["a",
    * "b,c"]. An empty line gives an empty array. A trailing separator gives a trailing empty part:
    * "a," gives ["a", ""].
    */
   public static String[] split(String line, String separator, int limit) {
      if (line == null) {
         throw new IllegalArgumentException("line is null");
      } else if (separator != null && separator.length() != 0) {
         if (line.length() == 0) {
            return new String[0];
         } else {
            if (limit <= 0) {
               limit = Integer.MAX_VALUE;
            }

            int separatorLength = separator.length();
            List parts = new ArrayList();
            int start = 0;

            for(int index = line.indexOf(separator); index != -1 && parts.size() < limit - 1; index = line.indexOf(separator, start)) {
               parts.add(line.substring(start, index));
               start = index + separatorLength;
            }

            parts.add(line.substring(start));
            String[] result = new String[parts.size()];
            parts.toArray(result);
            return result;
         }
      } else {
         throw new IllegalArgumentException("separator parameter is invalid");
      }
   }

   /**
    * Returns false if either string is null, even when both are. Characters match when they are
    * equal, when their upper cases are equal, or when their lower cases are equal. All three use
    * the Turkish-aware helpers below.
    */
   public static boolean equalsIgnoreCase(String first, String second, Locale locale) {
      if (first != null && second != null) {
         if (first == second) {
            return true;
         } else if (first.length() != second.length()) {
            return false;
         } else {
            for(int i = 0; i < first.length(); ++i) {
               char c1 = first.charAt(i);
               char c2 = second.charAt(i);
               if (c1 != c2 && toUpperCase(c1, locale) != toUpperCase(c2, locale) && toLowerCase(c1, locale) != toLowerCase(c2, locale)) {
                  return false;
               }
            }

            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Folds only ASCII a-z to upper case, so non-ASCII letters must match exactly.
    */
   public static boolean equalsIgnoreCaseEng(String first, String second) {
      if (first != null && second != null) {
         if (first == second) {
            return true;
         } else if (first.length() != second.length()) {
            return false;
         } else {
            for(int i = 0; i < first.length(); ++i) {
               char c1 = first.charAt(i);
               char c2 = second.charAt(i);
               if (c1 != c2 && toUpperCaseEng(c1) != toUpperCaseEng(c2)) {
                  return false;
               }
            }

            return true;
         }
      } else {
         return false;
      }
   }

   private static int indexAfterNewLine(String text) {
      return indexAfterNewLine(text, 0);
   }

   // Returns the index just past the next line break ("\n", "\r", "\n\r" or "\r\n"), or -1 if none
   // is found or it ends the text.
   private static int indexAfterNewLine(String text, int start) {
      int result = -1;
      int length = text.length();

      for(int i = start; i < length; ++i) {
         if (text.charAt(i) == '\n') {
            if (i + 1 < length && text.charAt(i + 1) == '\r') {
               result = i + 2;
            } else {
               result = i + 1;
            }
            break;
         }

         if (text.charAt(i) == '\r') {
            if (i + 1 < length && text.charAt(i + 1) == '\n') {
               result = i + 2;
            } else {
               result = i + 1;
            }
            break;
         }
      }

      // A line break that ends the text yields -1, so splitByNewLine adds no empty last line. For
      // "ab\n" the result is 3, which is not below the length of 3, so -1 is returned.
      if (result >= length) {
         result = -1;
      }

      return result;
   }

   /**
    * Each line keeps its own line-break characters, so joining the parts gives back the text.
    * "a\r\nb" gives ["a\r\n", "b"], "a\n" gives ["a\n"], and "" gives [""].
    */
   public static String[] splitByNewLine(String text) {
      if (text == null) {
         throw new IllegalArgumentException("line is null");
      } else {
         List lines = new ArrayList();
         int start = 0;
         int next = indexAfterNewLine(text);

         for(; next != -1; next = indexAfterNewLine(text, start)) {
            lines.add(text.substring(start, next));
            start = next;
         }

         lines.add(text.substring(start));
         String[] result = new String[lines.size()];
         lines.toArray(result);
         return result;
      }
   }

   /**
    * Every character at or below a space counts as whitespace, control characters included. If
    * nothing is trimmed, the same instance is returned.
    */
   public static String trimLeadingWhitespace(String text) {
      int length = text.length();

      int i;
      for(i = 0; i < length && text.charAt(i) <= ' '; ++i) {
      }

      if (i > 0) {
         text = text.substring(i);
      }

      return text;
   }

   public static String trimTrailingWhitespace(String text) {
      int length = text.length();

      int i;
      for(i = length; i > 0 && text.charAt(i - 1) <= ' '; --i) {
      }

      if (i < length) {
         text = text.substring(0, i);
      }

      return text;
   }

   /**
    * Keeps only the text before the first NUL character, as in a C string.
    */
   public static String cleanNullTerminatedString(String text) {
      int nullIndex = text.indexOf(0);
      if (nullIndex == -1) {
         return text;
      } else {
         return nullIndex == 0 ? "" : text.substring(0, nullIndex);
      }
   }

   /**
    * A count at or past the length returns the whole text. A negative count throws.
    */
   public static String left(String text, int count) {
      if (count < 0) {
         throw new IllegalArgumentException("nCount must be non-negative");
      } else {
         return count < text.length() ? text.substring(0, count) : text;
      }
   }

   /**
    * Takes the last count characters: right("abcde", 2) gives "de". A count at or past the length
    * returns the whole text.
    */
   public static String right(String text, int count) {
      if (count < 0) {
         throw new IllegalArgumentException("nCount must be non-negative");
      } else {
         int length = text.length();
         return text.substring(count >= length ? 0 : length - count);
      }
   }

   public static String mid(String text, int start) {
      return start == 0 ? text : text.substring(start);
   }

   /**
    * Returns null, not a shorter string, when start + count runs past the end: mid("abc", 1, 5) is
    * null.
    */
   public static String mid(String text, int start, int count) {
      if (start + count > text.length()) {
         return null;
      } else {
         return start + count == text.length() ? mid(text, start) : text.substring(start, start + count);
      }
   }

   /**
    * Builds a string of count copies of c. A count of 0 gives "".
    */
   public static String makePaddedString(char c, int count) {
      if (count < 0) {
         throw new IllegalArgumentException("nCount must be non-negative");
      } else {
         StringBuffer result = new StringBuffer(count);
         if (count > 0) {
            for(int i = 1; i <= count; ++i) {
               result.append(c);
            }
         }

         return result.toString();
      }
   }

   /**
    * A case-insensitive match lowercases both strings with the default locale before matching.
    */
   public static boolean MatchStringPattern(String text, String pattern, boolean caseSensitive) {
      if (!caseSensitive) {
         text = text.toLowerCase();
         pattern = pattern.toLowerCase();
      }

      boolean matches = matchPattern(text, pattern, 0, 0);
      return matches;
   }

   // Wildcard match: '?' matches one character, '*' any run, '\\' escapes the next pattern character.
   private static boolean matchPattern(String text, String pattern, int textIndex, int patternIndex) {
      // escaped is set by a backslash in the pattern and makes the next pattern character literal,
      // so an escaped '*' or '?' matches only itself.
      boolean escaped = false;

      while(patternIndex < pattern.length()) {
         if ('\\' != pattern.charAt(patternIndex) || escaped) {
            if ('*' != pattern.charAt(patternIndex) || escaped) {
               // A literal or '?' remains but the text is used up, so there is no match.
               if (textIndex == text.length()) {
                  return false;
               }

               if (pattern.charAt(patternIndex) == '?' && !escaped || pattern.charAt(patternIndex) == text.charAt(textIndex)) {
                  escaped = false;
                  ++textIndex;
                  ++patternIndex;
                  continue;
               }

               return false;
            }

            // For '*', the rest of the pattern is tried at each later text position, shortest run
            // first. For "a*c" against "abc", position 1 fails on 'b', and position 2 matches with
            // all text used.
            while(patternIndex + 1 != pattern.length()) {
               if (matchPattern(text, pattern, textIndex, patternIndex + 1)) {
                  return true;
               }

               if (textIndex == text.length()) {
                  return false;
               }

               ++textIndex;
            }

            // A '*' that ends the pattern matches whatever text remains.
            return true;
         }

         // If the text also has a backslash here, it is skipped, so pattern "\*" matches both "*"
         // and "\*". For an escaped backslash, a text backslash is skipped only when two stand in
         // a row.
         escaped = true;
         if (textIndex < text.length() && '\\' == text.charAt(textIndex)) {
            char nextPatternChar = 0;
            char nextTextChar = 0;
            if (patternIndex + 1 < pattern.length()) {
               nextPatternChar = pattern.charAt(patternIndex + 1);
            }

            if (textIndex + 1 < text.length()) {
               nextTextChar = text.charAt(textIndex + 1);
            }

            if ('\\' != nextPatternChar || '\\' == nextPatternChar && '\\' == nextTextChar) {
               ++textIndex;
            }
         }

         ++patternIndex;
      }

      // The pattern is used up, so the match holds only if all of the text was used too.
      return textIndex == text.length();
   }

   // Parses a decimal number and returns it multiplied by 100; parsing stops at the first unexpected character.
   public static double strToScaledDouble(String text, char decimalSeparator) {
      // "12.5" with '.' builds 125 with divisor 10, then 125 * 100 / 10 = 1250. Spaces before the
      // number are skipped. A space after it starts ends the parse, as does a second '-' or a
      // second separator.
      double value = 0.0D;
      int divisor = 1;
      boolean negative = false;
      boolean hasDigits = false;
      boolean done = false;
      boolean hasDecimal = false;

      for(int i = 0; i < text.length() && !done; ++i) {
         char c = text.charAt(i);
         switch(c) {
         case '-':
            if (!negative && !hasDigits && !hasDecimal) {
               negative = true;
            } else {
               done = true;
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
            hasDigits = true;
            // Subtracting 48, the code of '0', turns the digit character into its value.
            value = value * 10.0D + (double)(c - 48);
            if (hasDecimal) {
               divisor *= 10;
            }
            break;
         default:
            if (Character.isSpaceChar(c)) {
               if (negative || hasDigits || hasDecimal) {
                  done = true;
               }
            } else if (c == decimalSeparator) {
               if (hasDecimal) {
                  done = true;
               } else {
                  hasDecimal = true;
               }
            } else {
               done = true;
            }
         }
      }

      value *= 100.0D;
      if (hasDecimal) {
         value /= (double)divisor;
      }

      if (negative) {
         value = -value;
      }

      return value;
   }

   /**
    * Removes one form of negative marking and checks them in order: a leading '-', a trailing '-',
    * then enclosing parentheses. "-5", "5-" and "(5)" all give "5".
    */
   public static String removeNegativeSymbol(String text) {
      if (text.length() <= 0) {
         return text;
      } else if (text.charAt(0) == '-') {
         if (text.length() == 1) {
            return "";
         } else {
            return text.substring(1);
         }
      } else {
         int length = text.length();
         char last = text.charAt(length - 1);
         if (last == '-') {
            return text.substring(0, length > 1 ? length - 1 : 0);
         } else {
            return text.charAt(0) == '(' && last == ')' ? text.substring(1, length - 1) : text;
         }
      }
   }

   /**
    * The symbol is removed from the front, or from the end along with one space before it. When it
    * is not found, '$' is tried instead: ("$5", "kr") gives "5".
    */
   public static String removeCurrencySymbol(String text, String currencySymbol) {
      if (text.length() <= 0) {
         return text;
      } else {
         int symbolLength = currencySymbol.length();
         if (text.startsWith(currencySymbol)) {
            return text.substring(symbolLength);
         } else if (text.endsWith(currencySymbol)) {
            // A space before a trailing symbol, as in "12,50 kr", goes with the symbol.
            int end = text.length() - symbolLength;
            return text.substring(0, end > 0 && Character.isSpaceChar(text.charAt(end - 1)) ? end - 1 : end);
         } else {
            String dollar = "$";
            return !currencySymbol.equals(dollar) ? removeCurrencySymbol(text, dollar) : text;
         }
      }
   }

   /**
    * Accepts digits mixed with group separators, then at most one decimal separator followed by
    * digits, with nothing after. At least one digit is needed. "1,234.5" and "1." are numeric; "",
    * ",", "-1" and "12a" are not.
    */
   public static boolean isNumeric(String text, char groupSeparator, char decimalSeparator) {
      boolean numeric = false;
      int i = 0;

      int length;
      for(length = text.length(); i < length; ++i) {
         char c = text.charAt(i);
         if (Character.isDigit(c)) {
            numeric = true;
         } else if (c != groupSeparator) {
            break;
         }
      }

      if (i < length && text.charAt(i) == decimalSeparator) {
         ++i;

         while(i < length && Character.isDigit(text.charAt(i))) {
            ++i;
            numeric = true;
         }
      }

      // Any character left unconsumed, such as a sign or a letter, means the text is not numeric.
      if (i < length) {
         numeric = false;
      }

      return numeric;
   }

   /**
    * Builds "language_country" from at most two letters of each part, for example "en_US". When
    * one part is empty, only the other is returned. A null locale means the default locale.
    */
   public static String getLocaleString(Locale locale) {
      Locale effectiveLocale = locale == null ? Locale.getDefault() : locale;
      String result = "";
      String language = effectiveLocale.getLanguage();
      String country = effectiveLocale.getCountry();
      if (language == null) {
         language = "";
      }

      if (country == null) {
         country = "";
      }

      if (language.length() > 2) {
         language = language.substring(0, 2);
      }

      if (country.length() > 2) {
         country = country.substring(0, 2);
      }

      if (language.length() > 0) {
         result = language;
         if (country.length() > 0) {
            result = language + "_" + country;
         }
      } else if (country.length() > 0) {
         result = country;
      }

      return result;
   }

   public static char toLowerCase(char c, Locale locale) {
      if (locale.getLanguage().equals("tr")) {
         if (c == 304) {
            return 105;
         }

         if (c == 73) {
            return 305;
         }
      }

      return Character.toLowerCase(c);
   }

   /**
    * Finds the first ASCII capital. Only then does it copy the text and convert from that point
    * on. Text without capitals is returned as the same instance.
    */
   public static final String toLowerCaseEng(String text) {
      int length = text.length();

      for(int i = 0; i < length; ++i) {
         char c = text.charAt(i);
         if ('A' <= c && c <= 'Z') {
            char[] chars = new char[length];
            text.getChars(0, length, chars, 0);

            while(i < length) {
               char current = chars[i];
               if ('A' <= current && current <= 'Z') {
                  // Adding 32 (97 - 65) maps 'A'..'Z' onto 'a'..'z'.
                  chars[i] = (char)(current - 65 + 97);
               }

               ++i;
            }

            text = new String(chars);
            break;
         }
      }

      return text;
   }

   public static char toLowerCaseEng(char c) {
      return 'A' <= c && c <= 'Z' ? (char)(c - 65 + 97) : c;
   }

   public static char toUpperCase(char c, Locale locale) {
      if (locale.getLanguage().equals("tr")) {
         if (c == 105) {
            return 304;
         }

         if (c == 305) {
            return 73;
         }
      }

      return Character.toUpperCase(c);
   }

   /**
    * Mirrors toLowerCaseEng: the text is copied only if it holds an ASCII lowercase letter, and
    * only a-z change.
    */
   public static final String toUpperCaseEng(String text) {
      int length = text.length();

      for(int i = 0; i < length; ++i) {
         char c = text.charAt(i);
         if ('a' <= c && c <= 'z') {
            char[] chars = new char[length];
            text.getChars(0, length, chars, 0);

            while(i < length) {
               char current = chars[i];
               if ('a' <= current && current <= 'z') {
                  chars[i] = (char)(current - 97 + 65);
               }

               ++i;
            }

            text = new String(chars);
            break;
         }
      }

      return text;
   }

   public static char toUpperCaseEng(char c) {
      return 'a' <= c && c <= 'z' ? (char)(c - 97 + 65) : c;
   }
}
