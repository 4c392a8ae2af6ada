/*
 * Two-value enum with fixed integer codes, 0 for before and 1 for after; fromInt passes a code to
 * EnumHelper to get the matching constant.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum AMPMType implements EnumValueProvider {
  before(0),
  after(1);

  private final int value;

  private AMPMType(int value) {
    this.value = value;
  }

  public int intValue() {
    return this.value;
  }

  public static AMPMType fromInt(int intValue) {
    return EnumHelper.getValue(AMPMType.class, intValue);
  }
}
