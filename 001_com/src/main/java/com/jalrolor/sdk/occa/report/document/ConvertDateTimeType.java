/*
 * Holds three date-time conversion choices as singletons with codes 1 to 3. from_int and
 * from_string map a code or an exact name to the singleton, and value and toString map back. The
 * static field named toString coexists with the toString() method because Java keeps fields and
 * methods apart.
 */
package com.jalrolor.sdk.occa.report.document;

public final class ConvertDateTimeType {
  public static final int _toString = 1;
  public static final int _toDate = 2;
  public static final int _keepDateTimeType = 3;
  public static final ConvertDateTimeType toString = new ConvertDateTimeType(1);
  public static final ConvertDateTimeType toDate = new ConvertDateTimeType(2);
  public static final ConvertDateTimeType keepDateTimeType = new ConvertDateTimeType(3);
  private int code = 0;

  private ConvertDateTimeType(int code) {
    this.code = code;
  }

  public static final ConvertDateTimeType from_int(int id) {
    switch(id) {
      case 1:
        return toString;
      case 2:
        return toDate;
      case 3:
        return keepDateTimeType;
      default:
        throw new IndexOutOfBoundsException();
    }
  }

  public static final ConvertDateTimeType from_string(String name) {
    if (name.equals("ToString")) {
      return toString;
    } else if (name.equals("ToDate")) {
      return toDate;
    } else if (name.equals("KeepDateTimeType")) {
      return keepDateTimeType;
    } else {
      // An unknown name throws IndexOutOfBoundsException, the same type from_int throws for a bad
      // code. A null name throws NullPointerException at the first equals call.
      throw new IndexOutOfBoundsException();
    }
  }

  @Override
  public String toString() {
    switch(this.code) {
      case 1:
        return "ToString";
      case 2:
        return "ToDate";
      case 3:
        return "KeepDateTimeType";
      default:
        return null;
    }
  }

  public int value() {
    return this.code;
  }
}
