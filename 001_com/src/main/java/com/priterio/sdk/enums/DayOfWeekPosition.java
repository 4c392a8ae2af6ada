/*
 * Whether the day of week leads or trails, coded 0 and 1; intValue exposes the code, and fromInt
 * looks a code up through EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum DayOfWeekPosition implements EnumValueProvider {
  leadingDayOfWeek(0),
  trailingDayOfWeek(1);

  private final int value;

  private DayOfWeekPosition(int value) {
    this.value = value;
  }

  public int intValue() {
    return this.value;
  }

  public static DayOfWeekPosition fromInt(int intValue) {
    return EnumHelper.getValue(DayOfWeekPosition.class, intValue);
  }
}
