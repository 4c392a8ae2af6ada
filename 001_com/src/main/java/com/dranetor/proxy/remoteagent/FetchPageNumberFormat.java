/*
 * Maps the two page-number formats, TSLV and RAW, between an int code, a string and one shared
 * instance each, so callers can compare formats by identity. For example, fromCode(1) returns RAW,
 * whose toString "RAW" goes back through fromString to the same RAW instance, while fromCode(2)
 * throws IndexOutOfBoundsException.
 */
package com.dranetor.proxy.remoteagent;

public final class FetchPageNumberFormat
{
  public static final int TSLV_CODE = 0;
  public static final int RAW_CODE = 1;
  public static final FetchPageNumberFormat TSLV = new FetchPageNumberFormat(TSLV_CODE);
  public static final FetchPageNumberFormat RAW = new FetchPageNumberFormat(RAW_CODE);
  private int code = TSLV_CODE;

  /**
   * The constructor is private, so TSLV and RAW are the only instances and each holds one of the
   * two known codes.
   */
  private FetchPageNumberFormat(int value)
  {
    code = value;
  }
  public static final FetchPageNumberFormat fromCode(int code)
  {
    switch (code)
    {
      case TSLV_CODE:
        return TSLV;
      case RAW_CODE:
            return RAW;
      default:
        throw new IndexOutOfBoundsException();
    }
  }

  public static final FetchPageNumberFormat fromString(String str)
  {
  	// Null text gives a null format rather than an exception; any other text except the two exact
  	// names throws.
  	if (str == null)
  	{
  		return null;
  	}
  	
    if (str.equals("TSLV")) {return TSLV;}
    if (str.equals("RAW")) {return RAW;}
    throw new IndexOutOfBoundsException();
  }

  public String toString()
  {
    switch (code)
    {
      case TSLV_CODE:
        return "TSLV";
      case RAW_CODE:
        return "RAW";
    }
    // Only reached if the code is neither known value, which the private constructor and its two
    // calls rule out.
    return null;
  }
  public int getCode()
  {
    return code;
  }
}
