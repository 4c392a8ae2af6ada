/*
 * Holds the two colour modes as shared singletons that map between an integer code and a name.
 * fromInt and fromString return those singletons, and value and toString map back, so codes and
 * names round-trip; for example, fromString("BW").value() is 1.
 */
package com.jalrolor.sdk.occa.report.definition;

final class ColorMode {
  public static final int COLOR_ID = 0;
  public static final int BW_ID = 1;
  public static final ColorMode COLOR_MODE = new ColorMode(0);
  public static final ColorMode BW_MODE = new ColorMode(1);
  private int code = 0;

  private ColorMode(int code) {
    this.code = code;
  }

  public static final ColorMode fromInt(int id) {
    switch(id) {
      case 0:
        return COLOR_MODE;
      case 1:
        return BW_MODE;
    }

    // Any code other than 0 or 1 ends here, so fromInt never returns null.
    throw new IndexOutOfBoundsException();
  }

  public static final ColorMode fromString(String name) {
    if (name.equals("Color")) {
      return COLOR_MODE;
    } else {
      if (name.equals("BW")) {
        return BW_MODE;
      }

      throw new IllegalArgumentException();
    }
  }

  @Override
  public String toString() {
    switch(this.code) {
      case 0:
        return "Color";
      case 1:
        return "BW";
      default:
        return null;
    }
  }

  public int value() {
    return this.code;
  }
}
