/*
 * Fixed set of three text rotation constants, each pairing an int code with the name used in XML;
 * from_int and from_string map back to the shared instances, so values can be compared with ==.
 */
package com.jalrolor.sdk.occa.report.definition;

public final class TextRotationAngle
{
  public static final int _rotate0 = 0;
  public static final int _rotate90 = 1;
  public static final int _rotate270 = 2;
  public static final TextRotationAngle rotate0 = new TextRotationAngle(0);
  public static final TextRotationAngle rotate90 = new TextRotationAngle(1);
  public static final TextRotationAngle rotate270 = new TextRotationAngle(2);
  private int _value = 0;
  
  private TextRotationAngle(int value)
  {
    _value = value;
  }
  
  /**
   * Codes are positions, not degrees: 2 maps to rotate270, and any other value throws
   * IndexOutOfBoundsException.
   */
  public static final TextRotationAngle from_int(int value)
  {
    switch (value)
    {
    case 0: 
      return rotate0;
    case 1: 
      return rotate90;
    case 2: 
      return rotate270;
    }
    throw new IndexOutOfBoundsException();
  }
  
  /**
   * Matching is exact and case-sensitive; unknown names throw IndexOutOfBoundsException and null
   * throws NullPointerException.
   */
  public static final TextRotationAngle from_string(String name)
  {
    if (name.equals("Rotate0")) {
      return rotate0;
    }
    if (name.equals("Rotate90")) {
      return rotate90;
    }
    if (name.equals("Rotate270")) {
      return rotate270;
    }
    throw new IndexOutOfBoundsException();
  }
  
  public String toString()
  {
    switch (_value)
    {
    case 0: 
      return "Rotate0";
    case 1: 
      return "Rotate90";
    case 2: 
      return "Rotate270";
    }
    return null;
  }
  
  public int value()
  {
    return _value;
  }
}
