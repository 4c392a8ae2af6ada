/*
 * Fixed set of four filter change kinds with codes 1 to 4; fromValue maps a code back to its one
 * shared instance, so instances can be compared by reference.
 */
package com.dranetor.sdk.occa.report.application;

final class FilterChangeKind
{
  private int value = CREATED_CODE; 
  private FilterChangeKind(int n) { this.value = n; }
  static public final int CREATED_CODE = 1;
  static public final int MODIFIED_CODE = 2;
  static public final int DELETED_CODE = 3;
  static public final int REPLACED_CODE = 4;
  static public final FilterChangeKind CREATED                = new FilterChangeKind(CREATED_CODE);
  static public final FilterChangeKind MODIFIED               = new FilterChangeKind(MODIFIED_CODE);
  static public final FilterChangeKind DELETED                = new FilterChangeKind(DELETED_CODE);
  static public final FilterChangeKind REPLACED                = new FilterChangeKind(REPLACED_CODE);
  static public final FilterChangeKind fromValue(int i)
  {
    switch( i ) {
      case 1:  return CREATED;
      case 2:  return MODIFIED;
      case 3: return DELETED;
      case 4: return REPLACED;
      // Codes outside 1 to 4 throw IndexOutOfBoundsException instead of returning null.
      default: throw new IndexOutOfBoundsException();
    }
  }
  public int getValue() { return value; }
}
