/*
 * Defines three shared instances, NONE, DATE_ONLY and TIME_ONLY, keyed by the integer codes 0, 1
 * and 2. fromCode turns a stored code back into an instance, and getCode gives the code to store.
 */
package com.jalrolor.reports.reportdefinition;

public final class ConvertDateTimeType {
  public static final int NONE_CODE = 0;
  public static final int DATE_ONLY_CODE = 1;
  public static final int TIME_ONLY_CODE = 2;

  public static final ConvertDateTimeType NONE = new ConvertDateTimeType(NONE_CODE);
  public static final ConvertDateTimeType DATE_ONLY = new ConvertDateTimeType(DATE_ONLY_CODE);
  public static final ConvertDateTimeType TIME_ONLY = new ConvertDateTimeType(TIME_ONLY_CODE);

  private int code = NONE_CODE;

  private ConvertDateTimeType(int code)
  {
    this.code = code;
  }

  /**
   * Codes 0 to 2 return the shared constants, so results for those codes can be compared with ==.
   */
  public final static ConvertDateTimeType fromCode(int code)
  {
    switch (code)
    {
      case NONE_CODE:
        return NONE;
      case DATE_ONLY_CODE:
        return DATE_ONLY;
      case TIME_ONLY_CODE:
        return TIME_ONLY;
      default :
        return TIME_ONLY;
    }
  }

  public int getCode()
  {
    return code;
  }
}
