package com.dranetor.reports.exporters.excel.libs.biff.xlsDOM;

import com.dranetor.reports.reportdefinition.IDateFormat;
import com.priterio.sdk.enums.DayOfWeekPosition;
import com.priterio.sdk.enums.DayOfWeekType;
import com.priterio.sdk.enums.DayType;
import com.priterio.sdk.enums.MonthType;
import com.priterio.sdk.enums.YearType;

import java.util.Locale;

/** Formats a date according to the CR options and local. */
public class ExcelDateFormat
    extends ExcelCellContentFormat<IDateFormat>
{
  /** The current format used to help in formatting the buffer. */
  private IDateFormat format;
  /** Current string text buffering to output the correct format. */
  private final StringBuilder buffer = new StringBuilder(32);
  
  /** Creates a new instance of this format. */
  public ExcelDateFormat(Locale locale)
  {
    super(locale);
  }

  @Override
  void reset()
  {
    // formatDate only appends to the buffer, so without this a second call would start with the
    // previous output.
    format = null;
    buffer.delete(0, buffer.length());
  }
  
  @Override
  String formatValue(IDateFormat format)
  {
    return formatDate(format, false);
  }
  
  /**
   * The layout is prefix literal, date part, then suffix literal, with the day of week put before
   * or after all of it. For dayMonthYear with dd, mm, yyyy and "/" separators the result is
   * dd\/mm\/yyyy.
   */
  protected String formatDate(final IDateFormat format, final boolean addLocalePrefix)
  {
    this.format = format;
    // Surround the date with literals if needed.
    buffer.append(literalAt(0)).append(buildDatePart()).append(literalAt(3));
    // Add the day of week, if any.
    switch (this.format.getDayOfWeekPosition())
    {
    case leadingDayOfWeek:
      buffer.insert(0, dayOfWeekPattern());
      break;
    case trailingDayOfWeek:
      buffer.append(dayOfWeekPattern());
      break;
    default:
    }
    // The locale tag is added only when month or day names appear, and always goes in front of
    // everything.
    if (addLocalePrefix && isTextualDate())
      buffer.insert(0, getLocalePrefix());
    return buffer.toString();
  }
  
  /** @return a pattern for the day, month and year parts in the order of the current format. */
  private String buildDatePart()
  {
    // A separator follows a part only when a later part exists; the last part passes -1, which
    // gives no literal.
    final boolean hasYear = format.getYearType() != YearType.noYear;
    final boolean hasMonth = format.getMonthType() != MonthType.noMonth;
    final boolean hasDay = format.getDayType() != DayType.noDay;
    switch (format.getDateOrder())
    {
    case dayMonthYear:
      return dayPattern(1, hasMonth || hasYear) + monthPattern(2, hasYear) + yearPattern(-1, false);
    case monthDayYear:
      return monthPattern(1, hasDay || hasYear) + dayPattern(2, hasYear) + yearPattern(-1, false);
    case yearMonthDay:
      return yearPattern(1, hasMonth || hasDay) + monthPattern(2, hasDay) + dayPattern(-1, false);
    default:
      return ""; //$NON-NLS-1$
    }
  }

  /**
   * @param position_day_month the position of the literal following the year.
   * @param month_before_only false to omit the following literal.
   * @return a pattern to format a year within the current format and arguments. */
  private String yearPattern(int position_day_month, boolean month_before_only)
  {
    // A false flag forces position -1, which literalAt turns into an empty string.
    if (!month_before_only)
      position_day_month = -1;
    switch (format.getYearType())
    {
    default:
      return "";
    case longYear:
      return "yyyy" + literalAt(position_day_month); //$NON-NLS-1$
    case shortYear:
      return "yy" + literalAt(position_day_month); //$NON-NLS-1$
    }
  }

  /**
   * @param month_before_year the position of the literal following the month.
   * @param month_before_only false to omit the following literal.
   * @return a pattern to format a month within the current format and arguments. */
  private String monthPattern(int month_before_year, boolean month_before_only)
  {
    if (!month_before_only)
      month_before_year = -1;
    switch (format.getMonthType())
    {
    case leadingZeroNumericMonth:
      return "mm" + literalAt(month_before_year); //$NON-NLS-1$
    case longMonth:
      return "mmmm" + literalAt(month_before_year); //$NON-NLS-1$
    case numericMonth:
      return "m" + literalAt(month_before_year); //$NON-NLS-1$
    case shortMonth:
      return "mmm" + literalAt(month_before_year); //$NON-NLS-1$
    }
    return "";
  }

  /**
   * @param day_before_month the position of the literal following the day.
   * @param day_before_only false to omit the following literal.
   * @return a pattern to format a day within the current format and arguments. */
  private String dayPattern(int day_before_month, boolean day_before_only)
  {
    if (!day_before_only)
      day_before_month = -1;
    switch (format.getDayType())
    {
    case leadingZeroNumericDay:
      return "dd" + literalAt(day_before_month); //$NON-NLS-1$
    case numericDay:
      return "d" + literalAt(day_before_month); //$NON-NLS-1$
    case noDay:
      return "";
    }
    return "";
  }

  /**
   * @param literal_position the index, 0 to 3, of the literal to get; any other value gives none.
   * @return the literal, quoted if needed. */
  private String literalAt(int literal_position)
  {
    // Position 0 is the prefix, 1 the first separator, 2 the second separator and 3 the suffix.
    switch (literal_position)
    {
    case 0:
      return quote(format.getZeroSeparator());
    case 1:
      return quote(format.getFirstSeparator());
    case 2:
      return quote(format.getSecondSeparator());
    case 3:
      return quote(format.getThirdSeparator());
    default:
    }
    return "";
  }

  private String dayOfWeekPattern()
  {
    final DayOfWeekType type = format.getDayOfWeekType();
    if (type != DayOfWeekType.noDayOfWeek)
    {
      final DayOfWeekPosition position = format.getDayOfWeekPosition();
      // The day-of-week separator is the format's own text, quoted like the other separators.
      final String suffixText = quote(format.getDayOfWeekSeparator());
      // Only one of the 2 prefix and suffix should be present, not both.
      final String suffix = DayOfWeekPosition.trailingDayOfWeek == position ? suffixText : ""; //$NON-NLS-1$
      final String prefix = DayOfWeekPosition.leadingDayOfWeek == position ? suffixText : ""; //$NON-NLS-1$
      // Surround the day of week abbreviation with all details.
      final String leading = suffix + openingBracket();
      final String trailing = closingBracket() + prefix;
      // Append the correct day of week format depending on its option.
      switch (type)
      {
      case shortDayOfWeek:
        return leading + "ddd" + trailing; //$NON-NLS-1$
      case longDayOfWeek:
        return leading + "dddd" + trailing; //$NON-NLS-1$
      }
    }
    return "";
  }

  private String closingBracket()
  {
    switch (format.getDayOfWeekEnclosure())
    {
    case inFWParentheses:
    case inParentheses:
      // The full-width and plain enclosures both map to the same escaped ASCII brackets.
      return escapeChar(')');
    case inFWSquareBrackets:
    case inSquareBrackets:
      return escapeChar(']');
    default:
      return "";
    }
  }

  private String openingBracket()
  {
    switch (format.getDayOfWeekEnclosure())
    {
    case inFWParentheses:
    case inParentheses:
      return escapeChar('(');
    case inFWSquareBrackets:
    case inSquareBrackets:
      return escapeChar('[');
    default:
      return "";
    }
  }
  
  private boolean isTextualDate()
  {
    // Month or day names make the date text depend on the locale, which is when formatDate adds
    // the locale tag.
    return DayOfWeekType.noDayOfWeek != format.getDayOfWeekType()
      || MonthType.shortMonth == format.getMonthType()
      || MonthType.longMonth == format.getMonthType();
  }
}
