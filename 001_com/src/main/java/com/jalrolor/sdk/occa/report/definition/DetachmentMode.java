/*
 * Holds the three slice-detachment modes as singletons with codes 0 to 2 and converts between
 * code, name and instance. fromString("LargestSlice") yields the instance whose value() is 2 and
 * whose toString() is "LargestSlice" again, so each name and code round-trips.
 */
package com.jalrolor.sdk.occa.report.definition;

final class DetachmentMode {
  public static final int NO_DETACHMENT_ID = 0;
  public static final int SMALLEST_SLICE_ID = 1;
  public static final int LARGEST_SLICE_ID = 2;
  private int code = 0;
  public static final DetachmentMode NO_DETACHMENT_MODE = new DetachmentMode(0);
  public static final DetachmentMode SMALLEST_SLICE_MODE = new DetachmentMode(1);
  public static final DetachmentMode LARGEST_SLICE_MODE = new DetachmentMode(2);

  private DetachmentMode(int code) {
    this.code = code;
  }

  public static final DetachmentMode fromInt(int id) {
    switch(id) {
      case 0:
        return NO_DETACHMENT_MODE;
      case 1:
        return SMALLEST_SLICE_MODE;
      case 2:
        return LARGEST_SLICE_MODE;
    }

    throw new IndexOutOfBoundsException();
  }

  public static final DetachmentMode fromString(String name) {
    // A null name throws NullPointerException here because equals is called on the argument.
    // Matching is case-sensitive, so "largestslice" falls through to the IllegalArgumentException.
    if (name.equals("NoDetachment")) {
      return NO_DETACHMENT_MODE;
    } else if (name.equals("SmallestSlice")) {
      return SMALLEST_SLICE_MODE;
    } else if (name.equals("LargestSlice")) {
      return LARGEST_SLICE_MODE;
    }

    throw new IllegalArgumentException();
  }

  @Override
  public String toString() {
    switch(this.code) {
      case 0:
        return "NoDetachment";
      case 1:
        return "SmallestSlice";
      case 2:
        return "LargestSlice";
      default:
        return null;
    }
  }

  public int value() {
    return this.code;
  }
}
