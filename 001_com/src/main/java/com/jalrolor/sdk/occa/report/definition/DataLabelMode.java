/*
 * Holds the three label-display modes as singletons with codes 0 to 2. fromInt and fromString look
 * up a singleton by code or by exact, case-sensitive name, and value and toString report them
 * back. Because lookups never create new objects, instances can be compared with ==.
 */
package com.jalrolor.sdk.occa.report.definition;

final class DataLabelMode {
  public static final int NONE_ID = 0;
  public static final int SHOW_LABEL_ID = 1;
  public static final int SHOW_VALUE_ID = 2;
  private int code = 0;
  public static final DataLabelMode NONE_MODE = new DataLabelMode(0);
  public static final DataLabelMode SHOW_LABEL_MODE = new DataLabelMode(1);
  public static final DataLabelMode SHOW_VALUE_MODE = new DataLabelMode(2);

  private DataLabelMode(int code) {
    this.code = code;
  }

  public static final DataLabelMode fromInt(int id) {
    switch(id) {
      case 0:
        return NONE_MODE;
      case 1:
        return SHOW_LABEL_MODE;
      case 2:
        return SHOW_VALUE_MODE;
    }

    // Any code outside 0..2 reaches this throw; for example, fromInt(3) throws rather than
    // returning null.
    throw new IndexOutOfBoundsException();
  }

  public static final DataLabelMode fromString(String name) {
    if (name.equals("None")) {
      return NONE_MODE;
    } else if (name.equals("ShowLabel")) {
      return SHOW_LABEL_MODE;
    } else if (name.equals("ShowValue")) {
      return SHOW_VALUE_MODE;
    }

    throw new IllegalArgumentException();
  }

  @Override
  public String toString() {
    switch(this.code) {
      case 0:
        return "None";
      case 1:
        return "ShowLabel";
      case 2:
        return "ShowValue";
      default:
        return null;
    }
  }

  public int value() {
    return this.code;
  }
}
