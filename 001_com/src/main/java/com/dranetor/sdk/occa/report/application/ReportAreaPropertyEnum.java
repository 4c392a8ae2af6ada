package com.dranetor.sdk.occa.report.application;

/**
 * A fixed set of area properties. toString gives the key strings that setProperty passes to
 * ReportAreaController (the same strings as its AREA_PROP_NAME and AREA_PROP_FORMAT).
 */
public final class ReportAreaPropertyEnum
{ 
  public static final int _name = 0;
  public static final int _format = 1;

  public static final ReportAreaPropertyEnum name = new ReportAreaPropertyEnum(ReportAreaPropertyEnum._name);
  public static final ReportAreaPropertyEnum format = new ReportAreaPropertyEnum(ReportAreaPropertyEnum._format);

  private int code = 0;

  private ReportAreaPropertyEnum(int code1)
  {
    code = code1;
  }

  /**
   * Codes other than 0 and 1 throw IndexOutOfBoundsException.
   */
  public final static ReportAreaPropertyEnum from_int(int i)
  {
    switch (i) {
    case _name:
      return name;
    case _format:
      return format;
    default:
      break;
    }
    throw new IndexOutOfBoundsException();
  }

  @Override
  public String toString ()
  {
    switch (code)
    {
      case _name:
        return "Name";
      case _format:
        return "Format";
      default:
      break;
    }
    return null;
  }

  public int value() {
    return code;
  }
}
