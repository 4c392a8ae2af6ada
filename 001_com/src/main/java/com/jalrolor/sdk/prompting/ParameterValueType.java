/*
 * Closed set of seven parameter value types with codes 0 to 6, each a shared instance made by a
 * private constructor, so instances compare by identity. The Boolean type's instance is named bool
 * while its int constant is _booleanValue.
 */
package com.jalrolor.sdk.prompting;

public final class ParameterValueType
{
  public static final int _number = 0;
  public static final ParameterValueType number = new ParameterValueType(0);
  public static final int _currency = 1;
  public static final ParameterValueType currency = new ParameterValueType(1);
  public static final int _booleanValue = 2;
  public static final ParameterValueType bool = new ParameterValueType(2);
  public static final int _date = 3;
  public static final ParameterValueType date = new ParameterValueType(3);
  public static final int _string = 4;
  public static final ParameterValueType string = new ParameterValueType(4);
  public static final int _dateTime = 5;
  public static final ParameterValueType dateTime = new ParameterValueType(5);
  public static final int _time = 6;
  public static final ParameterValueType time = new ParameterValueType(6);
  private final int code;
 
  private ParameterValueType(int value)
  {
    this.code = value;
  }
 
  public int value()
  {
    return this.code;
  }
 
  /**
   * Maps codes 0 to 6 to the shared instances, for example 2 to bool; any other int throws
   * IndexOutOfBoundsException.
   */
  public static ParameterValueType fromInt(int value)
    throws IndexOutOfBoundsException
  {
    switch (value)
    {
    case 0:
      return number;
    case 1:
      return currency;
    case 2:
      return bool;
    case 3:
      return date;
    case 4:
      return string;
    case 5:
      return dateTime;
    case 6:
      return time;
    }
    throw new IndexOutOfBoundsException();
  }
 
  /**
   * Accepts only the exact names that toString produces, such as "Boolean" for bool; anything else
   * throws IndexOutOfBoundsException and null throws NullPointerException.
   */
  public static final ParameterValueType from_string(String value)
    throws IndexOutOfBoundsException
  {
    if (value.equals("Number"))
      return number;
    if (value.equals("Currency"))
      return currency;
    if (value.equals("Boolean"))
      return bool;
    if (value.equals("Date"))
      return date;
    if (value.equals("String"))
      return string;
    if (value.equals("DateTime"))
      return dateTime;
    if (value.equals("Time"))
      return time;
    throw new IndexOutOfBoundsException();
  }
 
  /**
   * Gives the names that from_string accepts, so each type round-trips through its string.
   */
  public String toString()
  {
    switch (this.code)
    {
    case 0:
      return "Number";
    case 1:
      return "Currency";
    case 2:
      return "Boolean";
    case 3:
      return "Date";
    case 4:
      return "String";
    case 5:
      return "DateTime";
    case 6:
      return "Time";
    }
    return null;
  }
}
