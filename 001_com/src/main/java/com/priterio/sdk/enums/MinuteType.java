/*
 * Minute display style coded 0 to 2: numericMinute, numericMinuteNoLeadingZero or noMinute;
 * intValue returns the code, and fromInt resolves it via EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum MinuteType implements EnumValueProvider {
  numericMinute(0),
  numericMinuteNoLeadingZero(1),
  noMinute(2);

  private final int value;

  private MinuteType(int value) {
    this.value = value;
  }

  public int intValue() {
    return this.value;
  }

  public static MinuteType fromInt(int intValue) {
    return EnumHelper.getValue(MinuteType.class, intValue);
  }
}
