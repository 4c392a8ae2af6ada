package com.dranetor.reports.common;

/**
 * Indicates the kind of time value.
 */
public final class TimeValueKind
{
  /**
   * Only the four constants below exist, since the constructor is private, so instances may be
   * compared with ==.
   */
  private final int value;

  /**
   * Indicates unknown time value
   */
  public static final int UNKNOWN_VALUE = -1;

  /**
   * Indicates a constant time value
   */
  public static final int CONSTANT_VALUE = 0;

  /**
   * Indicates the time is recurring
   */
  public static final int RECURRING_VALUE = 1;

  /**
   * Indicates the time is dependent on print time
   */
  public static final int PRINT_TIME_VALUE = 2;

  /**
   * These values must stay in step with the int constants above and with both switches.
   */
  public static final TimeValueKind UNKNOWN = new TimeValueKind(-1);
  public static final TimeValueKind CONSTANT = new TimeValueKind(0);
  public static final TimeValueKind RECURRING = new TimeValueKind(1);
  public static final TimeValueKind PRINT_TIME = new TimeValueKind(2);

  private TimeValueKind(int value)
  {
    this.value = value;
  }

  public static TimeValueKind fromValue(int value)
    throws IndexOutOfBoundsException
  {
    switch(value)
    {
      case -1:
        return UNKNOWN;
      case 0:
        return CONSTANT;
      case 1:
        return RECURRING;
      case 2:
        return PRINT_TIME;
      default:
        // Values outside -1..2 are rejected.
        throw new IndexOutOfBoundsException();
    }
  }

  public int getValue()
  {
    return value;
  }

  public String toString()
  {
    switch(value)
    {
      case -1:
        return "?";
      case 0:
        return "constant";
      case 1:
        return "recurring";
      case 2:
        return "printTime";
    }

    return "";
  }
}
