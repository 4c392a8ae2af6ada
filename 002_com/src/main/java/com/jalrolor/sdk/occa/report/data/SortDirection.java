/*
 * Seven shared SortDirection instances stand for sort modes, each wrapping an int code. from_int
 * and from_string map a code or a name to one of those instances, and value and toString map back.
 * Because the constructor is private and both lookups return the shared instances, callers can
 * compare directions with ==.
 */
package com.jalrolor.sdk.occa.report.data;

public final class SortDirection {
  /**
   * The codes are not contiguous: no constant uses 3, so from_int(3) reaches the default case and
   * throws.
   */
  public static final int _noSort = 2;
  public static final int _ascendingOrder = 0;
  public static final int _descendingOrder = 1;
  public static final int _topNOrder = 4;
  public static final int _bottomNOrder = 5;
  public static final int _topNPercentage = 6;
  public static final int _bottomNPercentage = 7;


  public static final SortDirection noSort = new SortDirection(_noSort);
  public static final SortDirection ascendingOrder = new SortDirection(_ascendingOrder);
  public static final SortDirection descendingOrder = new SortDirection(_descendingOrder);
  public static final SortDirection topNOrder = new SortDirection(_topNOrder);
  public static final SortDirection bottomNOrder = new SortDirection(_bottomNOrder);
  public static final SortDirection topNPercentage = new SortDirection(_topNPercentage);
  public static final SortDirection bottomNPercentage = new SortDirection(_bottomNPercentage);
    /**
     * Any code other than the seven listed throws IndexOutOfBoundsException instead of returning
     * null.
     */
    public static final SortDirection from_int(int id) {
      switch(id) {
        case _noSort: return noSort;
        case _ascendingOrder: return ascendingOrder;
        case _descendingOrder: return descendingOrder;
        case _topNOrder: return topNOrder;
        case _bottomNOrder: return bottomNOrder;
        case _topNPercentage: return topNPercentage;
        case _bottomNPercentage: return bottomNPercentage;
        default: throw new IndexOutOfBoundsException();
      }
    }

    /**
     * The match is exact and case-sensitive against the names toString produces, so
     * "DescendingOrder" gives back descendingOrder. A null str throws NullPointerException, and an
     * unknown name throws IndexOutOfBoundsException.
     */
    public static final SortDirection from_string(String str) {
      if (str.equals("NoSort")) return noSort;
      if (str.equals("AscendingOrder")) return ascendingOrder;
      if (str.equals("DescendingOrder")) return descendingOrder;
      if (str.equals("TopNOrder")) return topNOrder;
      if (str.equals("BottomNOrder")) return bottomNOrder;
      if (str.equals("TopNPercentage")) return topNPercentage;
      if (str.equals("BottomNPercentage")) return bottomNPercentage;
      throw new IndexOutOfBoundsException();
    }

    private int _value = 0;

    /**
     * Private, so the seven constants above are the only instances.
     */
    private SortDirection(int value) {
      _value = value;
    }

    public String toString() {
      switch(_value) {
        case _noSort: return "NoSort";
        case _ascendingOrder: return "AscendingOrder";
        case _descendingOrder: return "DescendingOrder";
        case _topNOrder: return "TopNOrder";
        case _bottomNOrder: return "BottomNOrder";
        case _topNPercentage: return "TopNPercentage";
        case _bottomNPercentage: return "BottomNPercentage";
        default: return null;
      }
    }

    public int value() {
      return _value;
    }
}
