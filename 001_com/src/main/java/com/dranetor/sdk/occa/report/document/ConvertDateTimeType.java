/*
 * A typesafe-enum class with exactly three shared instances, each holding an int code. The private
 * constructor means from_int and from_string can only return those three instances, so they may be
 * compared with ==. toString gives each name, and value gives its code.
 */
package com.dranetor.sdk.occa.report.document;

public final class ConvertDateTimeType {
  /**
   * The ConvertDateTimeType is always converted to String
   */
  public static final int _toString = 1;

  /**
   * The ConvertDateTimeType is always converted to Date
   */
  public static final int _toDate = 2;

  /**
   * The ConvertDateTimeType is kept according to the value Type
   */
  public static final int _keepDateTimeType = 3;

  public static final ConvertDateTimeType toString = new ConvertDateTimeType(_toString);

  public static final ConvertDateTimeType toDate = new ConvertDateTimeType(_toDate);

  public static final ConvertDateTimeType keepDateTimeType = new ConvertDateTimeType(_keepDateTimeType);

  /**
   * The three instances set this to 1, 2 or 3; it is never left at 0.
   */
  private int value = 0;

  private ConvertDateTimeType(int a_value) {
    value = a_value;
  }

  /**
   * Any code outside 1 to 3, for example 0 or 4, throws IndexOutOfBoundsException.
   */
  public static final ConvertDateTimeType from_int(int value) {
    switch (value) {
      case _toString:
      return toString;
      
      case _toDate:
      return toDate;

      case _keepDateTimeType:
      return keepDateTimeType;

      default:
        throw new IndexOutOfBoundsException();
    }
  }

  /**
   * Matching is exact and case-sensitive, so "todate" throws IndexOutOfBoundsException; a null
   * name fails on the equals call.
   */
  public static final ConvertDateTimeType from_string(String name) {
    if (name.equals("ToString"))
      return toString;
    else if (name.equals("ToDate"))
      return toDate;
    else if (name.equals("KeepDateTimeType"))
      return keepDateTimeType;

    else
      throw new IndexOutOfBoundsException();
  }

  @Override
  public String toString() {
    // Returns the same names that from_string accepts, so from_string(toDate.toString()) gives
    // back toDate.
    switch (value) {
      case _toString:
    return "ToString";
      
      case _toDate:
    return "ToDate";

      case _keepDateTimeType:
    return "KeepDateTimeType";

      default:
        return null;
        }
      }

  public int value() {
    return value;
  }
}
