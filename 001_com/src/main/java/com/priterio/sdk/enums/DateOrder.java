/*
 * Order of the year, month and day fields, coded 0 to 2 as listed; intValue returns the code, and
 * fromInt resolves a code through EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum DateOrder implements EnumValueProvider {
  yearMonthDay(0),
  dayMonthYear(1),
  monthDayYear(2);

  private final int value;

  private DateOrder(int value) {
    this.value = value;
  }

  public int intValue() {
    return this.value;
  }

  public static DateOrder fromInt(int intValue) {
    return EnumHelper.getValue(DateOrder.class, intValue);
  }
}
