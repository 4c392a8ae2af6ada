/*
 * Closed set of five field kinds with codes 0 to 4 that match the same-named int constants; the
 * private constructor allows only these instances, so kinds can be compared with ==.
 */
package com.jalrolor.reports.queryengine;

public final class FieldKind {
  public static final int
  noneCode = 0, simpleCode = 1, tableCode = 2, calculatedCode = 3, parameterCode = 4;
  public static final FieldKind noneKind = new FieldKind(0);
  public static final FieldKind simpleKind = new FieldKind(1);
  public static final FieldKind tableKind = new FieldKind(2);
  public static final FieldKind calculatedKind = new FieldKind(3);
  public static final FieldKind parameterKind = new FieldKind(4);
  private int code = 0;



  private FieldKind(int code) {
    this.code = code;
  }

  public int getCode() {
    return this.code;
  }

}
