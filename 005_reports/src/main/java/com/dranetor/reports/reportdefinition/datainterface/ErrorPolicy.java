/*
 * Type-safe enumeration of the failure handling that openConnection applies: STRICT rethrows a
 * failed open and SKIP_OPEN makes no attempt to open. fromValue maps 0, 1 and 2 back to the three
 * shared instances.
 */
package com.dranetor.reports.reportdefinition.datainterface;

public final class ErrorPolicy
{
  /**
   * These hold the same numbers 0 to 2 as the values of the three instances.
   */
  public static final int MODE_NONE = 0;
  public static final int MODE_RETRY = 1;
  public static final int MODE_IGNORE = 2;
  public static final ErrorPolicy STRICT = new ErrorPolicy(0);
  public static final ErrorPolicy LENIENT = new ErrorPolicy(1);
  public static final ErrorPolicy SKIP_OPEN = new ErrorPolicy(2);
  private int value = 0;
  
  private ErrorPolicy(int value)
  {
    this.value = value;
  }
  
  /**
   * Any other value throws IndexOutOfBoundsException. The constructor is private, so these three
   * are the only instances and comparing them with == is valid.
   */
  public static final ErrorPolicy fromValue(int value)
    throws IndexOutOfBoundsException
  {
    switch (value)
    {
    case 0: 
      return STRICT;
    case 1: 
      return LENIENT;
    case 2: 
      return SKIP_OPEN;
    }
    throw new IndexOutOfBoundsException();
  }
  
  public int getValue()
  {
    return this.value;
  }
}
