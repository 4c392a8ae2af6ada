/*
 * Thirteen hyperlink kinds with consecutive codes 0 to 12 in declaration order. The constant named
 * undefined sits in the middle at 6, not at either end. fromInt resolves a stored code through
 * EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum HyperlinkType implements EnumValueProvider {
  website(0),
  email(1),
  html(2),
  crystalReport(3),
  websiteFieldValue(4),
  emailFieldValue(5),
  undefined(6),
  drilldown(7),
  reportObject(8),
  mixed(9),
  reportObjectDisabled(10),
  reportObjectAbsolute(11),
  reportObjectRelative(12);

  private final int value;

  private HyperlinkType(int value) {
    this.value = value;
  }

  public int intValue() {
    return this.value;
  }

  public static HyperlinkType fromInt(int intValue) {
    return EnumHelper.getValue(HyperlinkType.class, intValue);
  }
}
