/*
 * Fill order for detail items, with across then down coded 0 and down then across coded 1; fromInt
 * resolves a code to its constant through EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum DetailPrintingDirection implements EnumValueProvider {
  acrossThenDown(0),
  downThenAcross(1);

  private final int value;

  private DetailPrintingDirection(int value) {
    this.value = value;
  }

  public int intValue() {
    return this.value;
  }

  public static DetailPrintingDirection fromInt(int intValue) {
    return EnumHelper.getValue(DetailPrintingDirection.class, intValue);
  }
}
