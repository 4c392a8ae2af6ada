/*
 * Hour display style coded 0 to 2: numericHour, numericHourNoLeadingZero or noHour; fromInt maps a
 * code back via EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum HourType implements EnumValueProvider {
  numericHour(0),
  numericHourNoLeadingZero(1),
  noHour(2);

  private final int value;

  private HourType(int value) {
    this.value = value;
  }

  public int intValue() {
    return this.value;
  }

  public static HourType fromInt(int intValue) {
    return EnumHelper.getValue(HourType.class, intValue);
  }
}
