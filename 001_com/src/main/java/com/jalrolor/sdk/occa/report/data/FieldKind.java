/*
 * Closed set of eight field kinds, each a shared instance holding an int from 0 to 7, with int
 * constants for switch statements and string names for XML. from_string and toString use the same
 * eight names, so a kind written with toString reads back to the identical instance.
 * Field.hasContent compares kinds by reference, which works because the private constructor allows
 * no other instances.
 */
package com.jalrolor.sdk.occa.report.data;

public final class FieldKind
{
  public static final int _unknownField = 0;
  public static final int _DBField = 1;
  public static final int _formulaField = 2;
  public static final int _parameterField = 3;
  public static final int _specialField = 4;
  public static final int _summaryField = 5;
  public static final int _groupNameField = 6;
  public static final int _runningTotalField = 7;

  public static final FieldKind unknownField = new FieldKind(0);
  public static final FieldKind DBField = new FieldKind(1);
  public static final FieldKind formulaField = new FieldKind(2);
  public static final FieldKind parameterField = new FieldKind(3);
  public static final FieldKind specialField = new FieldKind(4);
  public static final FieldKind summaryField = new FieldKind(5);
  public static final FieldKind groupNameField = new FieldKind(6);
  public static final FieldKind runningTotalField = new FieldKind(7);

  /**
   * The initial value is always replaced by the constructor argument.
   */
  private int value = 1;

  private FieldKind(int value)
  {
    this.value = value;
  }

  /**
   * Maps 0 to 7 onto the shared instances; any other number throws IndexOutOfBoundsException.
   */
  public static final FieldKind from_int(int value)
  {
    switch (value)
    {
    case 0:
      return unknownField;
    case 1:
      return DBField;
    case 2:
      return formulaField;
    case 3:
      return parameterField;
    case 4:
      return specialField;
    case 5:
      return summaryField;
    case 6:
      return groupNameField;
    case 7:
      return runningTotalField;
    }
    throw new IndexOutOfBoundsException();
  }

  /**
   * Matching is exact and case-sensitive: for example, "FormulaField" gives formulaField but
   * "formulaField" throws IndexOutOfBoundsException. A null argument throws NullPointerException.
   */
  public static final FieldKind from_string(String value)
  {
    if (value.equals("UnknownField"))
    {
      return unknownField;
    }
    else if (value.equals("DatabaseField"))
    {
      return DBField;
    }
    else if (value.equals("FormulaField"))
    {
      return formulaField;
    }
    else if (value.equals("GroupNameField"))
    {
      return groupNameField;
    }
    else if (value.equals("ParameterField"))
    {
      return parameterField;
    }
    else if (value.equals("SummaryField"))
    {
      return summaryField;
    }
    else if (value.equals("SpecialField"))
    {
      return specialField;
    }
    else if (value.equals("RunningTotalField"))
    {
      return runningTotalField;
    }
    throw new IndexOutOfBoundsException();
  }

  /**
   * Every instance holds a value from 0 to 7, so one of these names is always returned; the cases
   * are out of numeric order but cover all eight.
   */
  public String toString()
  {
    switch (value)
    {
    case 0:
      return "UnknownField";
    case 1:
      return "DatabaseField";
    case 2:
      return "FormulaField";
    case 4:
      return "SpecialField";
    case 5:
      return "SummaryField";
    case 6:
      return "GroupNameField";
    case 3:
      return "ParameterField";
    case 7:
      return "RunningTotalField";
    }
    return null;
  }

  public int value()
  {
    return this.value;
  }
}
