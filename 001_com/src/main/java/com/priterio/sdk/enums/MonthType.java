/*
 * Month styles coded 0 to 4: numeric, zero-padded numeric, short name, long name or none; fromInt
 * maps a code back through EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum MonthType implements EnumValueProvider {
  numericMonth(0),
  leadingZeroNumericMonth(1),
  shortMonth(2),
  longMonth(3),
  noMonth(4);

  private final int value;

  private MonthType(int value) {
    this.value = value;
  }

  public int intValue() {
    return this.value;
  }

  public static MonthType fromInt(int intValue) {
    return EnumHelper.getValue(MonthType.class, intValue);
  }
}
