/*
 * Fixed set of three section kinds, each tied to an int code; the constructor is private and
 * fromCode returns the shared instances, so kinds can be compared with ==.
 */
package com.dranetor.reports.reportdefinition;

public final class SectionKind {
  public static final int CODE_0 = 0;
  public static final int CODE_1 = 1;
  public static final int CODE_2 = 2;

  public static final SectionKind KIND_0 = new SectionKind(0);

  public static final SectionKind KIND_1 = new SectionKind(1);

  public static final SectionKind KIND_2 = new SectionKind(2);

  private int code = 0;

  private SectionKind(int code) {
    this.code = code;
  }

  /**
   * Any code other than 0 or 1, including negative ones, maps to KIND_2.
   */
  public static final SectionKind fromCode(int code) {
    switch (code) {
    case 0:
      return KIND_0;
    case 1:
      return KIND_1;
    case 2:
      return KIND_2;
    default:
      return KIND_2;
    }
  }

  public int getCode() {
    return this.code;
  }
}
