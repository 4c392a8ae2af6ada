/*
 * Line spacing either as a multiple (code 0) or as an exact amount (code 1); fromInt turns a code
 * into its constant through EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum LineSpacingType implements EnumValueProvider {
  multiple(0),
  exact(1);

  private final int value;

  private LineSpacingType(int value) {
    this.value = value;
  }

  public int intValue() {
    return this.value;
  }

  public static LineSpacingType fromInt(int intValue) {
    return EnumHelper.getValue(LineSpacingType.class, intValue);
  }
}
