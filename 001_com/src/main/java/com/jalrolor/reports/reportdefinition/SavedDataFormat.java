/*
 * Maps the integer code of a saved-data format to a shared instance for each of the six listed
 * codes, and wraps any other code in a new instance. The isFormat checks compare object identity,
 * so they only hold for instances taken from the constants or from fromValue. The before and after
 * checks compare the raw code with FORMAT_1001_CODE (4097) and so work for any code.
 */
package com.jalrolor.reports.reportdefinition;

public class SavedDataFormat
{
  public static final int FORMAT_DEFAULT_CODE = 1536;
  public static final int FORMAT_0701_CODE = 1793;
  public static final int FORMAT_0800_CODE = 2048;
  public static final int FORMAT_0801_CODE = 2049;
  public static final int FORMAT_1000_CODE = 4096;
  public static final int FORMAT_1001_CODE = 4097;
  public static final SavedDataFormat DEFAULT_FORMAT = new SavedDataFormat(1536);
  public static final SavedDataFormat FORMAT_0701 = new SavedDataFormat(1793);
  public static final SavedDataFormat FORMAT_0800 = new SavedDataFormat(2048);
  public static final SavedDataFormat FORMAT_0801 = new SavedDataFormat(2049);
  public static final SavedDataFormat FORMAT_1000 = new SavedDataFormat(4096);
  public static final SavedDataFormat FORMAT_1001 = new SavedDataFormat(4097);
  private int value = 0;



  private SavedDataFormat(int i)
  {
    this.value = i;
  }



  public static final SavedDataFormat fromValue(int value)
  {
    switch (value)
    {
      case FORMAT_DEFAULT_CODE:
        return DEFAULT_FORMAT;
      case FORMAT_0701_CODE:
        return FORMAT_0701;
      case FORMAT_0800_CODE:
        return FORMAT_0800;
      case FORMAT_0801_CODE:
        return FORMAT_0801;
      case FORMAT_1000_CODE:
        return FORMAT_1000;
      case FORMAT_1001_CODE:
        return FORMAT_1001;
      default:
        // Each call with an unlisted code builds a new object, so two results for the same
        // unlisted code are different objects and every isFormat check on them is false.
        return new SavedDataFormat(value);
    }
  }



  public final int getValue()
  {
    return this.value;
  }



  public final boolean isFormat0701()
  {
    return this == FORMAT_0701;
  }



  public final boolean isFormat0801()
  {
    return this == FORMAT_0801;
  }



  public final boolean isFormat1001()
  {
    return this == FORMAT_1001;
  }



  public final boolean isBeforeFormat1001()
  {
    // Strict comparison: FORMAT_1000 (4096) counts as before, while FORMAT_1001 itself is neither
    // before nor after.
    return this.value < FORMAT_1001_CODE;
  }


  public final boolean isAfterFormat1001()
  {
    // A code such as 4098 reaches only through the default branch of fromValue, since no listed
    // code is above 4097.
    return this.value > FORMAT_1001_CODE;
  }
}
