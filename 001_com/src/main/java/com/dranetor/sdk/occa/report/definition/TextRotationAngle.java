/*
 * Defines the three text rotation angles as fixed shared instances, each holding an int code.
 * from_int and from_string turn a code or a name back into one of those instances, while toString
 * and value give the name and the code. The constructor is private, so no other instances can
 * exist, and two angles can be compared with ==.
 */
package com.dranetor.sdk.occa.report.definition;

/**
 * defines the different type of angle that a text can have.
 */
public final class TextRotationAngle {

  /**
   * The codes are positions rather than degrees: rotate270 carries code 2, not 270.
   */
  public static final int _rotate0                = 0; // no rotation.
  public static final int _rotate90               = 1; // text rotated by 90 degrees.
  public static final int _rotate270              = 2; // text rotated by 270 degrees.

  public static final TextRotationAngle rotate0              = new TextRotationAngle(_rotate0);
  public static final TextRotationAngle rotate90             = new TextRotationAngle(_rotate90);
  public static final TextRotationAngle rotate270            = new TextRotationAngle(_rotate270);


  private int code = 0;

  private TextRotationAngle(int _code) {
    code = _code;
  }


  public static final TextRotationAngle from_int(int value) {
    switch(value){
    case _rotate0:          return rotate0;
    case _rotate90:         return rotate90;
    case _rotate270:        return rotate270;
    default:
      // Any code other than 0, 1 or 2 throws instead of returning null.
      throw new java.lang.IndexOutOfBoundsException();
    }
  }

  public static final TextRotationAngle from_string(String value) {
    // The name must match exactly, including case, so "rotate90" throws; a null value fails on the
    // equals call.
    if(value.equals("Rotate0"))                  return rotate0;
    else if(value.equals("Rotate90"))            return rotate90;
    else if(value.equals("Rotate270"))           return rotate270;
    else
      throw new java.lang.IndexOutOfBoundsException();
  }

  public String toString() {
    switch(code){
    case _rotate0:          return "Rotate0";
    case _rotate90:         return "Rotate90";
    case _rotate270:        return "Rotate270";
    default:
      return null;
    }
  }

  public int value() {
    return code;
  }

}
