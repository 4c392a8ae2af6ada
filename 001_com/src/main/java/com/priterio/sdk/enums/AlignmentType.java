/*
 * Paragraph alignment codes 0 to 5, plus a converter from Swing attribute sets.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

public enum AlignmentType implements EnumValueProvider {
  defaultAligned(0),
  left(1),
  centred(2),
  right(3),
  justified(4),
  decimal(5);

  private final int value;

  private AlignmentType(int value) {
    this.value = value;
  }

  public int intValue() {
    return this.value;
  }

  public static AlignmentType fromInt(int intValue) {
    return EnumHelper.getValue(AlignmentType.class, intValue);
  }

  /**
   * Swing codes shift up by one: ALIGN_LEFT 0 becomes left 1, and so on up to justified. Any other
   * value yields defaultAligned, and decimal is never returned.
   */
  public static AlignmentType fromStyleConstants(AttributeSet attrs) {
    switch (StyleConstants.getAlignment(attrs)) {
      case 0:
        return left;
      case 1:
        return centred;
      case 2:
        return right;
      case 3:
        return justified;
    }

    return defaultAligned;
  }
}
