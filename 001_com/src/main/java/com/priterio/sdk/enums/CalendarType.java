/*
 * Calendar kinds with codes 1 to 12, so no constant uses 0, plus a test for era-based calendars.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum CalendarType implements EnumValueProvider {
  gregorianCalendar(1),
  gregorianUSCalendar(2),
  japaneseCalendar(3),
  taiwaneseCalendar(4),
  koreanCalendar(5),
  hijriCalendar(6),
  thaiCalendar(7),
  hebrewCalendar(8),
  gregorianMEFrenchCalendar(9),
  gregorianArabicCalendar(10),
  gregorianXlitEnglishCalendar(11),
  gregorianXlitFrenchCalendar(12);

  private final int value;

  private CalendarType(int value) {
    this.value = value;
  }

  public int intValue() {
    return this.value;
  }

  public static CalendarType fromInt(int intValue) {
    return EnumHelper.getValue(CalendarType.class, intValue);
  }

  /**
   * Looks itself up again by its own code through fromInt. It then returns true only for
   * japaneseCalendar and taiwaneseCalendar; the other ten give false.
   */
  public boolean isERACalendar() {
    CalendarType calType = fromInt(this.value);
    switch (calType) {
      case japaneseCalendar:
      case taiwaneseCalendar:
        return true;
    }

    return false;
  }
}
