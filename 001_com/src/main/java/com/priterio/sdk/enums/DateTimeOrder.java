/*
 * How date and time parts combine: date then time, time then date, date only or time only, coded 0
 * to 3. fromInt maps a code back via EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum DateTimeOrder implements EnumValueProvider {
  dateThenTime(0),
  timeThenDate(1),
  dateOnly(2),
  timeOnly(3);

  private final int value;

  private DateTimeOrder(int value) {
    this.value = value;
  }

  public int intValue() {
    return this.value;
  }

  public static DateTimeOrder fromInt(int intValue) {
    return EnumHelper.getValue(DateTimeOrder.class, intValue);
  }
}
