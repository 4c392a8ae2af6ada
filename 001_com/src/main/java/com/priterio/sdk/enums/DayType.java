/*
 * Day-number style coded 0 to 2: plain, zero-padded or no day; fromInt converts a stored code back
 * through EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum DayType implements EnumValueProvider {
  numericDay(0),
  leadingZeroNumericDay(1),
  noDay(2);

  private final int value;

  private DayType(int value) {
    this.value = value;
  }

  public int intValue() {
    return this.value;
  }

  public static DayType fromInt(int intValue) {
    return EnumHelper.getValue(DayType.class, intValue);
  }
}
