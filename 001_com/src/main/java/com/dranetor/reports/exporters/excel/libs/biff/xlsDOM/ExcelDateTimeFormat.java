package com.dranetor.reports.exporters.excel.libs.biff.xlsDOM;

import com.dranetor.reports.reportdefinition.IDateFormat;
import com.dranetor.reports.reportdefinition.IDateTimeFormat;
import com.dranetor.reports.reportdefinition.ITimeFormat;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Formats a date and time according to the CR options and local. */
public class ExcelDateTimeFormat
    extends ExcelCellContentFormat<IDateTimeFormat>
{
  private final ExcelDateFormat dateFormat;
  private final ExcelTimeFormat timeFormat;
  
  private final Map<IDateFormat, String> dateTextCache = new HashMap<IDateFormat, String>();
  private final Map<ITimeFormat, String> timeTextCache = new HashMap<ITimeFormat, String>();
  
  /** The current time received for this date and time. */
  private ITimeFormat timeValue;
  /** The current date received for this date and time. */
  private IDateFormat dateValue;

  /** Creates a date-time format combining the given date and time formats. */
  public ExcelDateTimeFormat(Locale locale, final ExcelDateFormat dateFormat, final ExcelTimeFormat timeFormat)
  {
    super(locale);
    this.dateFormat = dateFormat;
    this.timeFormat = timeFormat;
  }
  
  @Override
  void reset()
  {
    // Because format calls this after every value, setDate and setTime must both be called before
    // each format call; otherwise formatValue returns null.
    dateFormat.reset();
    timeFormat.reset();
    dateValue = null;
    timeValue = null;
  }

  @Override
  String formatValue(IDateTimeFormat format)
  {
    final String result;
    if (null == timeValue || null == dateValue)
      result = null;
    else
    {
      switch (format.getDateTimeOrder())
      {
        case dateOnly:
          // The single-part orders go through the inner format, with its own cache and reset. The
          // combined orders below use formatDate and formatTime directly, without a locale tag.
          result = dateFormat.format(dateValue);
          break;
        case timeOnly:
          result = timeFormat.format(timeValue);
          break;
        case dateThenTime:
          // The separator is quoted, so a single space becomes "\ " between the two parts.
          result = getDateText() + quote(format.getDateTimeSeparator()) + getTimeText();
          break;
        case timeThenDate:
          result = getTimeText() + quote(format.getDateTimeSeparator()) + getDateText();
          break;
        default:
          result = ""; //$NON-NLS-1$
      }
    }
    return result;
  }
  
  private String getTimeText()
  {
    String result = timeTextCache.get(timeValue);
    if (null == result)
    {
      result = timeFormat.formatTime(timeValue, false);
      // The text depends only on the time format, so it is cached per time format for the life of
      // this object.
      timeTextCache.put(timeValue, result);
    }
    return result;
  }

  private String getDateText()
  {
    String result = dateTextCache.get(dateValue);
    if (null == result)
    {
      result = dateFormat.formatDate(dateValue, false);
      dateTextCache.put(dateValue, result);
    }
    return result;
  }

  /** Sets the value of the date to use. @param value the value to set. */
  public void setDate(final IDateFormat value)
  {
    dateValue = value;
  }

  /** Sets the value of the time to use. @param value the value to set. */
  public void setTime(final ITimeFormat value)
  {
    timeValue = value;
  }
  
  @Override
  boolean isCaching()
  {
    // The result depends on the date and time set before the call, not only on the key, so it
    // cannot be cached by value.
    return false;
  }

}
