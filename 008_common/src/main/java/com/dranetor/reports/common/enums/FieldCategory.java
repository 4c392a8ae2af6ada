/*
 * Follows the same pattern for ten codes, 0 to 9. Each code has an int constant for switch use and
 * a shared instance. fromInt picks the instance for a code and value() returns the code, so
 * fromInt(c).value() == c for any c.
 */
package com.dranetor.reports.common.enums;

import com.dranetor.reports.common.assertions.Assert;

public final class FieldCategory
{
  public static final int _code0 = 0;
  public static final int _code1 = 1;
  public static final int _code2 = 2;
  public static final int _code3 = 3;
  public static final int _code4 = 4;
  public static final int _code5 = 5;
  public static final int _code6 = 6;
  public static final int _code7 = 7;
  public static final int _code8 = 8;
  public static final int _code9 = 9;
  public static final FieldCategory code0 = new FieldCategory(0);
  public static final FieldCategory code1 = new FieldCategory(1);
  public static final FieldCategory code2 = new FieldCategory(2);
  public static final FieldCategory code3 = new FieldCategory(3);
  public static final FieldCategory code4 = new FieldCategory(4);
  public static final FieldCategory code5 = new FieldCategory(5);
  public static final FieldCategory code6 = new FieldCategory(6);
  public static final FieldCategory code7 = new FieldCategory(7);
  public static final FieldCategory code8 = new FieldCategory(8);
  public static final FieldCategory code9 = new FieldCategory(9);
  
  /**
   * Only the private constructor assigns this field, so it always equals the code the instance was
   * built with.
   */
  private int value = 0;
  
  private FieldCategory(int code)
  {
    this.value = code;
  }
  
  /**
   * A code outside 0 to 9 does not raise an exception here. After Assert.assertTrue(false), a new
   * instance with the same code is returned, so value() still reports that code, but == against
   * code0 to code9 is false.
   */
  public static final FieldCategory fromInt(int code)
  {
    switch (code) {
    case 0:  return code0;
    case 1:  return code1;
    case 2:  return code2;
    case 3:  return code3;
    case 4:  return code4;
    case 5:  return code5;
    case 6:  return code6;
    case 7:  return code7;
    case 8:  return code8;
    case 9:  return code9;
    }
    Assert.assertTrue(false);
    return new FieldCategory(code);
  }
  
  public int value()
  {
    return this.value;
  }
}
