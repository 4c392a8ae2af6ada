/*
 * Negative-number styles coded 0 to 3: none, leading minus, trailing minus or bracketed; fromInt
 * resolves a code through EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum NegativeType implements EnumValueProvider {
  none(0),
  leadingMinus(1),
  trailingMinus(2),
  bracketed(3);

  private final int value;

  private NegativeType(int value) {
    this.value = value;
  }

  public int intValue() {
    return this.value;
  }

  public static NegativeType fromInt(int intValue) {
    return EnumHelper.getValue(NegativeType.class, intValue);
  }
}
