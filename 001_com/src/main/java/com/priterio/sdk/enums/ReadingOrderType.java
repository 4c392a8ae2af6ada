/*
 * Text reading direction, with left to right coded 0 and right to left coded 1; intValue exposes
 * the code, and fromInt resolves it via EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum ReadingOrderType implements EnumValueProvider {
  leftToRightOrder(0),
  rightToLeftOrder(1);

  private final int value;

  private ReadingOrderType(int value) {
    this.value = value;
  }

  public int intValue() {
    return this.value;
  }

  public static ReadingOrderType fromInt(int intValue) {
    return EnumHelper.getValue(ReadingOrderType.class, intValue);
  }
}
