/*
 * Field attribute bits, each a distinct power of two so several can be OR-ed into one int mask;
 * for example, flagOne | flagFour gives 5. Each typed instance holds a single flag, none exists
 * for flagNone, and the private constructor allows no others.
 */
package com.jalrolor.reports.queryengine;

public final class FieldAttribute {
  public static final int flagNone = 0;
  public static final int flagOne = 1;
  public static final int flagTwo = 2;
  public static final int flagFour = 4;
  public static final int flagEight = 8;
  public static final int flagSixteen = 16;
  public static final FieldAttribute attrOne = new FieldAttribute(1);
  public static final FieldAttribute attrTwo = new FieldAttribute(2);
  public static final FieldAttribute attrFour = new FieldAttribute(4);
  public static final FieldAttribute attrEight = new FieldAttribute(8);
  public static final FieldAttribute attrSixteen = new FieldAttribute(16);
  private int flags = 0;



  private FieldAttribute(int flags) {
    this.flags = flags;
  }

  public int getFlags() {
    return this.flags;
  }
}
