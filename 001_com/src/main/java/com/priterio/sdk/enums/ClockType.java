/*
 * Choice between a 12-hour and a 24-hour clock, coded 0 and 1; fromInt maps a code back to its
 * constant through EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum ClockType implements EnumValueProvider {
  mod12(0),
  mod24(1);

  private final int value;

  private ClockType(int value) {
    this.value = value;
  }

  public int intValue() {
    return this.value;
  }

  public static ClockType fromInt(int intValue) {
    return EnumHelper.getValue(ClockType.class, intValue);
  }
}
