/*
 * Closed set of report object kinds, each with an integer code from 0 to 10 and one shared
 * instance per code. fromValue turns a code back into that instance, and getValue returns the
 * code, which ClientDocumentEventFactory switches on through the *_CODE constants.
 */
package com.dranetor.sdk.occa.report.application;

/**
 *  Marks kind of object within the report.
 */
final class ObjectKind
{
  /**
   * The initializer is overwritten by the constructor, so every instance holds the code it was
   * created with.
   */
  private int value = UNKNOWN_CODE; 
  private ObjectKind(int n) { this.value = n; }
  /**
   * The codes are int constants so they can serve as switch case labels; the instances below are
   * built from them.
   */
  static public final int UNKNOWN_CODE = 0;
  static public final int REPORT_DEFINITION_CODE = 1;
  static public final int AREA_PAIR_CODE = 2;
  static public final int AREA_CODE = 3;
  static public final int SECTION_CODE = 4;
  static public final int REPORT_OBJECT_CODE = 5;
  static public final int RENAMED_REPORT_OBJECT_CODE = 6;
  static public final int KIND_7_CODE = 7;
  static public final int KIND_8_CODE = 8;
  static public final int KIND_9_CODE = 9;
  static public final int KIND_10_CODE = 10;
  static public final ObjectKind UNKNOWN                = new ObjectKind(UNKNOWN_CODE);
  static public final ObjectKind REPORT_DEFINITION      = new ObjectKind(REPORT_DEFINITION_CODE);
  static public final ObjectKind AREA_PAIR              = new ObjectKind(AREA_PAIR_CODE);
  static public final ObjectKind AREA                   = new ObjectKind(AREA_CODE);
  static public final ObjectKind SECTION                = new ObjectKind(SECTION_CODE);
  static public final ObjectKind REPORT_OBJECT          = new ObjectKind(REPORT_OBJECT_CODE);
  static public final ObjectKind RENAMED_REPORT_OBJECT  = new ObjectKind(RENAMED_REPORT_OBJECT_CODE);
  static public final ObjectKind KIND_7                 = new ObjectKind(KIND_7_CODE);
  static public final ObjectKind KIND_8                 = new ObjectKind(KIND_8_CODE);
  static public final ObjectKind KIND_9                 = new ObjectKind(KIND_9_CODE);
  static public final ObjectKind KIND_10                = new ObjectKind(KIND_10_CODE);
  /**
   * Returns the same instance each time for a given code, so == comparison is reliable; codes
   * outside 0 to 10 throw IndexOutOfBoundsException.
   */
  static public final ObjectKind fromValue(int i)
  {
    switch( i ) {
      case 0:  return UNKNOWN;
      case 1:  return REPORT_DEFINITION;
      case 2:  return AREA_PAIR;
      case 3:  return AREA;
      case 4:  return SECTION;
      case 5:  return REPORT_OBJECT;
      case 6:  return RENAMED_REPORT_OBJECT;
      case 7:  return KIND_7;
      case 8:  return KIND_8;
      case 9:  return KIND_9;
      case 10: return KIND_10;
      default: throw new IndexOutOfBoundsException();
    }
  }
  public int getValue() { return value; }
}
