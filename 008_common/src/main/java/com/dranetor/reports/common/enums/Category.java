/*
 * Maps the codes 0 to 4 to five shared Category instances and back again through fromInt and
 * value(). There is no toString, so instances print in Object's default form.
 */
package com.dranetor.reports.common.enums;

import com.dranetor.reports.common.assertions.Assert;

public final class Category
{
  public static final int _code0 = 0;
  public static final int _code1 = 1;
  public static final int _code2 = 2;
  public static final int _code3 = 3;
  public static final int _code4 = 4;
  public static final Category code0 = new Category(0);
  public static final Category code1 = new Category(1);
  public static final Category code2 = new Category(2);
  public static final Category code3 = new Category(3);
  public static final Category code4 = new Category(4);
  
  /**
   * The private constructor is the only one and always assigns this field, so the initial 4 is
   * replaced in every instance.
   */
  private int value = 4;
  
  private Category(int value)
  {
    this.value = value;
  }
  
  /**
   * For 2 it returns code2. For 7 it calls Assert.assertTrue(false) and then returns a new
   * instance holding 7.
   */
  public static final Category fromInt(int value)
  {
    switch (value) {
    case 0:  return code0;
    case 1:  return code1;
    case 2:  return code2;
    case 3:  return code3;
    case 4:  return code4;
    }
    Assert.assertTrue(false);
    return new Category(value);
  }
  
  public int value()
  {
    return this.value;
  }
}
