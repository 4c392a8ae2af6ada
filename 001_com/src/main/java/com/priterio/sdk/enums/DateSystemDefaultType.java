/*
 * Three date-default choices coded 0 to 2: the first two are named for Windows long and short
 * dates, and the last for neither. fromInt resolves a code via EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum DateSystemDefaultType implements EnumValueProvider {
  useWindowsLongDate(0),
  useWindowsShortDate(1),
  notUsingWindowsDefaults(2);

  private final int value;

  private DateSystemDefaultType(int value) {
    this.value = value;
  }

  public int intValue() {
    return this.value;
  }

  public static DateSystemDefaultType fromInt(int intValue) {
    return EnumHelper.getValue(DateSystemDefaultType.class, intValue);
  }
}
