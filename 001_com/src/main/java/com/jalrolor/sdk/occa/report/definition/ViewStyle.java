/*
 * Holds sixteen chart view styles, each a shared singleton keyed by an integer code from 1 to 16,
 * with no style for 0. fromInt and fromString map a code or an exact name onto the singleton, and
 * value and toString give the code and name back. Round trips hold only while the three switch and
 * if chains list the same code-name pairs; for example, fromString("TopView").value() is 3 and
 * fromInt(3).toString() is "TopView". Unknown inputs throw rather than returning null.
 */
package com.jalrolor.sdk.occa.report.definition;

final class ViewStyle {
  /**
   * Holds the integer identifier of this style; it is set in the constructor and returned by
   * value().
   */
  private int code;
  public static final int STANDARD_ID = 1;
  public static final int TALL_VIEW_ID = 2;
  public static final int TOP_VIEW_ID = 3;
  public static final int DISTORTED_VIEW_ID = 4;
  public static final int SHORT_VIEW_ID = 5;
  public static final int GROUP_EYE_VIEW_ID = 6;
  public static final int GROUP_EMPHASIS_VIEW_ID = 7;
  public static final int FEW_SERIES_VIEW_ID = 8;
  public static final int FEW_GROUPS_VIEW_ID = 9;
  public static final int DISTORTED_STD_VIEW_ID = 10;
  public static final int THICK_GROUPS_VIEW_ID = 11;
  public static final int SHORTER_VIEW_ID = 12;
  public static final int THICK_SERIES_VIEW_ID = 13;
  public static final int THICK_STD_VIEW_ID = 14;
  public static final int BIRDS_EYE_VIEW_ID = 15;
  /**
   * MAX_VIEW_ID is an ordinary sixteenth code, not an exclusive bound: fromInt(16) returns
   * MAX_VIEW_STYLE.
   */
  public static final int MAX_VIEW_ID = 16;
  /**
   * Each constant passes the number of its matching *_ID field, so STANDARD_STYLE.value() equals
   * STANDARD_ID. Changing one without the other breaks that match.
   */
  public static final ViewStyle STANDARD_STYLE = new ViewStyle(1);
  public static final ViewStyle TALL_VIEW_STYLE = new ViewStyle(2);
  public static final ViewStyle TOP_VIEW_STYLE = new ViewStyle(3);
  public static final ViewStyle DISTORTED_VIEW_STYLE = new ViewStyle(4);
  public static final ViewStyle SHORT_VIEW_STYLE = new ViewStyle(5);
  public static final ViewStyle GROUP_EYE_VIEW_STYLE = new ViewStyle(6);
  public static final ViewStyle GROUP_EMPHASIS_VIEW_STYLE = new ViewStyle(7);
  public static final ViewStyle FEW_SERIES_VIEW_STYLE = new ViewStyle(8);
  public static final ViewStyle FEW_GROUPS_VIEW_STYLE = new ViewStyle(9);
  public static final ViewStyle DISTORTED_STD_VIEW_STYLE = new ViewStyle(10);
  public static final ViewStyle THICK_GROUPS_VIEW_STYLE = new ViewStyle(11);
  public static final ViewStyle SHORTER_VIEW_STYLE = new ViewStyle(12);
  public static final ViewStyle THICK_SERIES_VIEW_STYLE = new ViewStyle(13);
  public static final ViewStyle THICK_STD_VIEW_STYLE = new ViewStyle(14);
  public static final ViewStyle BIRDS_EYE_VIEW_STYLE = new ViewStyle(15);
  public static final ViewStyle MAX_VIEW_STYLE = new ViewStyle(16);

  private ViewStyle(int code) {
    this.code = 1;
    this.code = code;
  }

  /**
   * Accepts only 1 to 16, so fromInt(0) and fromInt(17) both throw IndexOutOfBoundsException.
   */
  public static final ViewStyle fromInt(int id) {
    switch(id) {
      case 1:
        return STANDARD_STYLE;
      case 2:
        return TALL_VIEW_STYLE;
      case 3:
        return TOP_VIEW_STYLE;
      case 4:
        return DISTORTED_VIEW_STYLE;
      case 5:
        return SHORT_VIEW_STYLE;
      case 6:
        return GROUP_EYE_VIEW_STYLE;
      case 7:
        return GROUP_EMPHASIS_VIEW_STYLE;
      case 8:
        return FEW_SERIES_VIEW_STYLE;
      case 9:
        return FEW_GROUPS_VIEW_STYLE;
      case 10:
        return DISTORTED_STD_VIEW_STYLE;
      case 11:
        return THICK_GROUPS_VIEW_STYLE;
      case 12:
        return SHORTER_VIEW_STYLE;
      case 13:
        return THICK_SERIES_VIEW_STYLE;
      case 14:
        return THICK_STD_VIEW_STYLE;
      case 15:
        return BIRDS_EYE_VIEW_STYLE;
      case 16:
        return MAX_VIEW_STYLE;
    }

    throw new IndexOutOfBoundsException();
  }

  /**
   * Names are compared exactly and in order, so "topview" or " TopView" throw
   * IllegalArgumentException. A null name throws NullPointerException at the first equals call.
   */
  public static final ViewStyle fromString(String name) {
    if (name.equals("Standard")) {
      return STANDARD_STYLE;
    } else if (name.equals("TallView")) {
      return TALL_VIEW_STYLE;
    } else if (name.equals("TopView")) {
      return TOP_VIEW_STYLE;
    } else if (name.equals("DistortedView")) {
      return DISTORTED_VIEW_STYLE;
    } else if (name.equals("ShortView")) {
      return SHORT_VIEW_STYLE;
    } else if (name.equals("GroupEyeView")) {
      return GROUP_EYE_VIEW_STYLE;
    } else if (name.equals("GroupEmphasisView")) {
      return GROUP_EMPHASIS_VIEW_STYLE;
    } else if (name.equals("FewSeriesView")) {
      return FEW_SERIES_VIEW_STYLE;
    } else if (name.equals("FewGroupsView")) {
      return FEW_GROUPS_VIEW_STYLE;
    } else if (name.equals("DistortedStdView")) {
      return DISTORTED_STD_VIEW_STYLE;
    } else if (name.equals("ThickGroupsView")) {
      return THICK_GROUPS_VIEW_STYLE;
    } else if (name.equals("ShorterView")) {
      return SHORTER_VIEW_STYLE;
    } else if (name.equals("ThickSeriesView")) {
      return THICK_SERIES_VIEW_STYLE;
    } else if (name.equals("ThickStdView")) {
      return THICK_STD_VIEW_STYLE;
    } else if (name.equals("BirdsEyeView")) {
      return BIRDS_EYE_VIEW_STYLE;
    } else if (name.equals("MaxView")) {
      return MAX_VIEW_STYLE;
    }

    throw new IllegalArgumentException();
  }

  @Override
  public String toString() {
    // Every singleton is built with a code from 1 to 16 that has a case here, so the null return
    // below is not reached by the shown instances.
    switch(this.code) {
      case 1:
        return "Standard";
      case 2:
        return "TallView";
      case 3:
        return "TopView";
      case 4:
        return "DistortedView";
      case 5:
        return "ShortView";
      case 6:
        return "GroupEyeView";
      case 7:
        return "GroupEmphasisView";
      case 8:
        return "FewSeriesView";
      case 9:
        return "FewGroupsView";
      case 10:
        return "DistortedStdView";
      case 11:
        return "ThickGroupsView";
      case 12:
        return "ShorterView";
      case 13:
        return "ThickSeriesView";
      case 14:
        return "ThickStdView";
      case 15:
        return "BirdsEyeView";
      case 16:
        return "MaxView";
    }

    return null;
  }

  /**
   * Returns the same number as the matching *_ID constant, so callers can switch on value() using
   * those constants.
   */
  public int value() {
    return this.code;
  }
}
