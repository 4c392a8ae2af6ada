/*
 * Enclosure for a printed day of week, with none coded 0 and the others coded 1 to 4. The FW
 * constants take codes 2 and 4, beside plain parentheses at 1 and square brackets at 3.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum DayOfWeekEnclosure implements EnumValueProvider {
  none(0),
  inParentheses(1),
  inFWParentheses(2),
  inSquareBrackets(3),
  inFWSquareBrackets(4);

  private final int value;

  private DayOfWeekEnclosure(int value) {
    this.value = value;
  }

  public int intValue() {
    return this.value;
  }

  public static DayOfWeekEnclosure fromInt(int intValue) {
    return EnumHelper.getValue(DayOfWeekEnclosure.class, intValue);
  }
}
