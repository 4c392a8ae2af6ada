/*
 * Five ways to print a boolean, each tied to an int code from 0 to 4; intValue gives the code, and
 * fromInt turns a code back into a constant through EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum BooleanOutputType implements EnumValueProvider {
  trueOrFalse(0),
  tOrF(1),
  yesOrNo(2),
  yOrN(3),
  oneOrZero(4);

  private final int value;

  private BooleanOutputType(int value) {
    this.value = value;
  }

  public int intValue() {
    return this.value;
  }

  public static BooleanOutputType fromInt(int intValue) {
    return EnumHelper.getValue(BooleanOutputType.class, intValue);
  }
}
