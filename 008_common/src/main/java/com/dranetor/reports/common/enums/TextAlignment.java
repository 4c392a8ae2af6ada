/*
 * Nine alignment codes, 0 to 8: 0 for default, 1 to 5 for left through decimal, and 6 to 8 for
 * top, vCentred and bottom. Besides fromInt and value(), it can read the alignment from a Swing
 * AttributeSet and translate Swing's numbering into these codes. toString gives a short label.
 */
package com.dranetor.reports.common.enums;

import com.dranetor.reports.common.assertions.Assert;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

public final class TextAlignment
{
  public static final int _defaultAlignment = 0;
  public static final int _left = 1;
  public static final int _centred = 2;
  public static final int _right = 3;
  public static final int _justified = 4;
  public static final int _decimal = 5;
  public static final int _top = 6;
  public static final int _vCentred = 7;
  public static final int _bottom = 8;
  
  public static final TextAlignment defaultAlignment = new TextAlignment(0);
  public static final TextAlignment left = new TextAlignment(1);
  public static final TextAlignment centred = new TextAlignment(2);
  public static final TextAlignment right = new TextAlignment(3);
  public static final TextAlignment justified = new TextAlignment(4);
  public static final TextAlignment decimal = new TextAlignment(5);
  public static final TextAlignment top = new TextAlignment(6);
  public static final TextAlignment vCentred = new TextAlignment(7);
  public static final TextAlignment bottom = new TextAlignment(8);
  private final int value;
  
  private TextAlignment(int value)
  {
    this.value = value;
  }
  
  // Maps Swing's StyleConstants alignment values onto this type's values.
  public static TextAlignment fromAttributeSet(AttributeSet attributes)
  {
    // i stays 0 for any Swing value not listed below, so an unrecognised alignment becomes
    // defaultAlignment rather than an error.
    int i = 0;
    // StyleConstants numbers left, center, right and justified as 0 to 3, one below the codes
    // here. For a centred paragraph, getAlignment returns 1, i becomes 2 and fromInt returns
    // centred.
    switch (StyleConstants.getAlignment(attributes))
    {
    case 0: 
      i = 1;
      break;
    case 1: 
      i = 2;
      break;
    case 2: 
      i = 3;
      break;
    case 3: 
      i = 4;
      break;
    }
    // Every i here is 0 to 4, so this call never reaches the assertion in fromInt.
    return fromInt(i);
  }
  
  /**
   * An unknown code calls Assert.assertTrue(false) and comes back as a new instance whose toString
   * is "?".
   */
  public static TextAlignment fromInt(int value)
  {
    switch (value) {
    case 0:  return defaultAlignment;
    case 1:  return left;
    case 2:  return centred;
    case 3:  return right;
    case 4:  return justified;
    case 5:  return decimal;
    case 6:  return top;
    case 7:  return vCentred;
    case 8:  return bottom;
    }
    Assert.assertTrue(false);
    return new TextAlignment(value);
  }
  
  /**
   * Uses a range check rather than a case list. It agrees with fromInt because the codes are
   * exactly 0 to 8 with no gaps.
   */
  public static boolean isValidValue(int value)
  {
    return (value >= 0) && (value <= 8);
  }
  
  public int value()
  {
    return this.value;
  }
  
  public String toString()
  {
    switch (this.value) {
    case 0:  return "default";
    case 1:  return "left";
    case 2:  return "centred";
    case 3:  return "right";
    case 4:  return "justified";
    case 5:  return "decimal";
    case 6:  return "top";
    case 7:  return "vCentred";
    case 8:  return "bottom";
    }
    return "?";
  }
}
