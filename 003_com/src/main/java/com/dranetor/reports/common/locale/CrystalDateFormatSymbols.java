/*
 * Holds optional overrides for selected ICU date-format symbols and applies them on top of the
 * symbols ICU derives for a calendar, locale and pair of styles. Every list field starts null,
 * meaning that ICU's own value is kept for that symbol group; only groups set to a non-null list
 * are replaced. Setters and getters hand over the caller's list reference, and
 * getDateFormatSymbols reads the lists at call time, so the overrides can be edited between calls.
 */
package com.dranetor.reports.common.locale;

import com.ibm.icu.text.DateFormatSymbols;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.Calendar;

import java.util.List;
import java.util.Locale;

/**
 * This class packages together selected components of an ICU {@link DateFormatSymbols}.
 */
public class CrystalDateFormatSymbols
{
  /**
   * Null means the ICU value for this group is kept unchanged.
   */
  private List<String> amPmStrings = null;

  private List<String> eras = null;

  private List<String> months = null;

  private List<String> shortMonths = null;

  private List<String> shortWeekdays = null;

  private List<String> weekdays = null;

  /**
   * Outer list holds one entry per zone; each inner list holds that zone's names, in the order
   * ICU's zone-string rows expect.
   */
  private List<List<String>> zoneStrings = null;

  /**
   * Return an ICU {@link DateFormatSymbols} for a given ICU {@link Calendar}, locale, and styles.
   * @param calType
   * @param dateStyle
   * @param timeStyle
   * @param locale
   * @return An ICU {@link DateFormatSymbols}
   */
  public DateFormatSymbols getDateFormatSymbols(
    Calendar calType,
    int dateStyle,
    int timeStyle,
    Locale locale)
  {
    // The cast requires the calendar's date-time format for these styles to be a SimpleDateFormat;
    // any other type throws ClassCastException.
    SimpleDateFormat sdf =
      (SimpleDateFormat) calType.getDateTimeFormat(dateStyle, timeStyle, locale);
    DateFormatSymbols symbols = sdf.getDateFormatSymbols();
    // Each non-null list replaces the whole ICU array for its group, copied element by element in
    // its own order and length, so a list's layout must already match what the matching ICU setter
    // expects.
    if (amPmStrings != null)
      symbols.setAmPmStrings(amPmStrings.toArray(new String[0]));

    if (eras != null)
      symbols.setEras(eras.toArray(new String[0]));

    if (months != null)
      symbols.setMonths(months.toArray(new String[0]));

    if (shortMonths != null)
      symbols.setShortMonths(shortMonths.toArray(new String[0]));

    if (shortWeekdays != null)
      symbols.setShortWeekdays(shortWeekdays.toArray(new String[0]));

    if (weekdays != null)
      symbols.setWeekdays(weekdays.toArray(new String[0]));

    if (zoneStrings != null)
    {
      // Converts the nested lists into a jagged array, one row per inner list; for example, two
      // zones with five names each become a String[2][5], and rows may differ in length.
      String[][] converted = new String[zoneStrings.size()][];
      for (int i = 0; i < converted.length; i++)
        converted[i] = zoneStrings.get(i).toArray(new String[0]);
      symbols.setZoneStrings(converted);
    }

    return symbols;
  }

  public List<String> getAmPmStrings()
  {
    return amPmStrings;
  }

  /**
   * Stores the reference, not a copy, so later changes to the list show up in the next
   * getDateFormatSymbols call.
   */
  public void setAmPmStrings(List<String> amPmStrings)
  {
    this.amPmStrings = amPmStrings;
  }

  public List<String> getEras()
  {
    return eras;
  }

  public void setEras(List<String> eras)
  {
    this.eras = eras;
  }

  public List<String> getMonths()
  {
    return months;
  }

  public void setMonths(List<String> months)
  {
    this.months = months;
  }

  public List<String> getShortMonths()
  {
    return shortMonths;
  }

  public void setShortMonths(List<String> shortMonths)
  {
    this.shortMonths = shortMonths;
  }

  public List<String> getShortWeekdays()
  {
    return shortWeekdays;
  }

  public void setShortWeekdays(List<String> shortWeekdays)
  {
    this.shortWeekdays = shortWeekdays;
  }

  public List<String> getWeekdays()
  {
    return weekdays;
  }

  public void setWeekdays(List<String> weekdays)
  {
    this.weekdays = weekdays;
  }

  public List<List<String>> getZoneStrings()
  {
    return zoneStrings;
  }

  public void setZoneStrings(List<List<String>> zoneStrings)
  {
    this.zoneStrings = zoneStrings;
  }
}
