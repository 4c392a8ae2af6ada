/*
 * Short, long or no day of week, coded 0, 1 and 2; fromInt passes the class and the code to
 * EnumHelper to get the constant back.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum DayOfWeekType implements EnumValueProvider {
  shortDayOfWeek(0),
  longDayOfWeek(1),
  noDayOfWeek(2);

  private final int value;

  private DayOfWeekType(int value) {
    this.value = value;
  }

  public int intValue() {
    return this.value;
  }

  public static DayOfWeekType fromInt(int intValue) {
    return EnumHelper.getValue(DayOfWeekType.class, intValue);
  }
}
