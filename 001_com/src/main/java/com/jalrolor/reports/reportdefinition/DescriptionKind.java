package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class DescriptionKind
{
  public static final int TITLE_CODE     = 0;
  public static final int HEADER_CODE    = 1;
  public static final int FOOTER_CODE    = 2;

  public static final DescriptionKind TITLE = new DescriptionKind(TITLE_CODE);
  public static final DescriptionKind HEADER = new DescriptionKind(HEADER_CODE);
  public static final DescriptionKind FOOTER = new DescriptionKind(FOOTER_CODE);
  /**
   * The names field descriptions use for the same three kinds: long and plain descriptions (codes
   * 0 and 1) name the summarized field in full, a short one (code 2) by its short description.
   */
  public static final DescriptionKind LONG = TITLE;
  public static final DescriptionKind PLAIN = HEADER;
  public static final DescriptionKind SHORT = FOOTER;

  private DescriptionKind(int pVal)
  {
    value = pVal;
  }
  /**
   * Returns the shared constant for a known code, so callers can compare kinds with ==.
   */
  public static final DescriptionKind fromValue(int val)
  {
    switch (val)
    {
    case TITLE_CODE:
      return TITLE;
    case HEADER_CODE:
      return HEADER;
    case FOOTER_CODE:
      return FOOTER;
    default:
      // For an unknown code the assertion fails. If execution continues, a new instance carrying
      // the raw code is returned, equal to no constant.
      CrystalAssert.assertTrue (false);
      return new DescriptionKind(val);
    }
  }
  public int getValue()
  {
    return value;
  }

  private int value = TITLE_CODE;


}
