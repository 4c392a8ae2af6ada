package com.dranetor.reports.exporters.excel.libs.biff.xlsDOM;

import com.dranetor.reports.common.LCID;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Creates text representation of formatted Excel cell content. Using the symbols in the right cases. */
public abstract class ExcelCellContentFormat<T>
{
  /**
   * Special format indicating that the contained value in a cell
   * should be interpreted as a text literally.
   */
  static final String TEXT_FORMAT = "@";
  
  /** Cache of the formatted patterns by value. */
  private final Map<T, String> cache = new HashMap<T, String>();
  private final String localePrefix;
  private final Locale locale;
  private String formatted;
  
  /** Creates a new format for the given locale. */
  public ExcelCellContentFormat(Locale locale)
  {
    // This must come before the prefix below, because formatWithLocale reads the locale through
    // getLocale.
    this.locale = locale;
    localePrefix = formatWithLocale("");
  }

  /** @return the locale used by the XLS format. */
  public final Locale getLocale()
  {
    return locale;
  }

  /** @return the prefix to the format with the current LCID. Its content corresponds to an empty format string. */
  final String getLocalePrefix()
  {
    return localePrefix;
  }
  
  /** @return the given literal wrapped in a locale tag with the current LCID. @param literal the escaped format literal. */
  final String formatWithLocale(String literal)
  {
    // The LCID is printed as at least four upper-case hex digits; with LCID 1033 and literal "x",
    // this gives "[$x-0409]".
    return String.format("[$%s-%04X]", literal, LCID.getLcid(getLocale()));
  }
  
  /** @return a string representing the contents with the given type formatted with this format. */
  public final String format(T value)
  {
    // With caching off the pattern is always rebuilt; the field also keeps the last result for
    // toString.
    formatted = isCaching() ? cache.get(value) : null;
    if (null == formatted)
    {
      String negative = getSecondarySection();
      formatted = formatValue(value);
      // A null pattern is not cached, so the same value is formatted again on its next call.
      if (null == formatted)
      {
        // No pattern for this value, fall back to the secondary section.
        formatted = getSecondarySection();
      }
      else
      {
        // Append the secondary section if any.
        if (null != negative)
          formatted += ";" + negative;
        if (isCaching())
          cache.put(value, formatted);
      }
    }
    // This runs on every call, cached or not, so per-call state such as the date and time values
    // never carries over to the next value.
    reset();
    return formatted;
  }
  
  /**
   * Escapes the given character with a backslash. The Excel way.
   * @param c the character to escape.
   */
  static final String escapeChar(char c)
  {
    return "\\" + c;
  }
  
  /**
   * Escape the quotes in the string and surround the generated string
   * by a pair of double quotes. The Excel way.
   * 
   * @return a properly quote literal string. 
   * @param literal the string to quote.
   */
  static final String quote(String literal)
  {
    // Empty text stays empty, and a single character is backslash-escaped rather than quoted, so
    // "/" becomes \/.
    final int length = literal.length();
    if (0 == length)
      return literal;
    if (1 == length)
      return escapeChar(literal.charAt(0));
    final String DQUOTE = "\"";
    final String ESCAPED_DQUOTE = "\"\\\"\"";
    // Each embedded quote closes the quoted run, adds an escaped quote and reopens it; ab"c
    // becomes "ab"\""c".
    if (literal.contains(DQUOTE))
      literal = literal.replace(DQUOTE, ESCAPED_DQUOTE);
    return DQUOTE + literal + DQUOTE;
  }

  @Override
  public final String toString()
  {
    // This is the last result of format, or null before the first call.
    return formatted;
  }

  // Overriden methods and abstract methods to implement.
  //
  
  /** Called after each operation using the content of this format to clear the instance. */
  abstract void reset(); 

  /** @return the format pattern for the given value, or null if there is none. @param value the value to format. */
  abstract String formatValue(T value);
  
  /** @return an extra section appended to the formatted pattern, or null if there is none. */
  String getSecondarySection()
  {
    return null;
  }

  boolean isCaching()
  {
    return true;
  }
}
