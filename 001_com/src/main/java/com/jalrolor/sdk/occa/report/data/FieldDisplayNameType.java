/*
 * Fixed set of six display-name choices, each a single shared instance holding an int from 0 to 5.
 * The int constants repeat those values so that switch statements, such as the one in
 * Field.getDisplayName, can branch on value(). Because the constructor is private, instances can
 * be compared by reference.
 */
package com.jalrolor.sdk.occa.report.data;

public final class FieldDisplayNameType
{
  public static final int _fieldName = 0;
  public static final int _shortName = 1;
  public static final int _longName = 2;
  public static final int _description = 3;
  public static final int _formulaName = 4;
  public static final int _headingText = 5;

  public static final FieldDisplayNameType fieldName = new FieldDisplayNameType(0);
  public static final FieldDisplayNameType shortName = new FieldDisplayNameType(1);
  public static final FieldDisplayNameType longName = new FieldDisplayNameType(2);
  public static final FieldDisplayNameType description = new FieldDisplayNameType(3);
  public static final FieldDisplayNameType formulaName = new FieldDisplayNameType(4);
  public static final FieldDisplayNameType headingText = new FieldDisplayNameType(5);

  private int value = 0;

  private FieldDisplayNameType(int value)
  {
    this.value = value;
  }

  /**
   * Returns the shared instance for 0 to 5, so from_int(2) is the longName constant itself; any
   * other number throws IndexOutOfBoundsException.
   */
  public static final FieldDisplayNameType from_int(int value)
  {
    switch (value)
    {
    case 0:
      return fieldName;
    case 1:
      return shortName;
    case 2:
      return longName;
    case 3:
      return description;
    case 4:
      return formulaName;
    case 5:
      return headingText;
    }
    throw new IndexOutOfBoundsException();
  }

  public int value()
  {
    return this.value;
  }
}
