package com.dranetor.sdk.occa.report.application;

/**
 * An enumeration class for object flag values.
 */
class ObjectFlag
{
  //----------------------------------
  // Fields
  //----------------------------------

  /** Flag value 1. */
  public static final int FLAG_ONE  = 1;

  /** Flag value 2. */
  public static final int FLAG_TWO  = 2;

  /** Flag value 4. */
  public static final int FLAG_FOUR = 4;

  /** Object representing FLAG_ONE value. */
  public static final ObjectFlag ONE
  = new ObjectFlag (FLAG_ONE);

  /** Object representing FLAG_TWO value. */
  public static final ObjectFlag TWO
  = new ObjectFlag (FLAG_TWO);

  /** Object representing FLAG_FOUR value. */
  public static final ObjectFlag FOUR
  = new ObjectFlag (FLAG_FOUR);

  //----------------------------------
  // Field
  //----------------------------------

  /**
   * Constant value for this enumeration element.
   */
  private int value = FLAG_ONE;

  //----------------------------------
  // Constructors and initializers
  //----------------------------------

  /**
   * Constructor.
   */
  public ObjectFlag ()
  {
  }

  /**
   * Constructor with initial value.
   */
  private ObjectFlag (int initValue)
  {
    // The public no-argument constructor makes new instances valued FLAG_ONE that are not ONE
    // itself, so compare by getValue, not by reference.
    value = initValue;
  }

  //----------------------------------
  // Public methods
  //----------------------------------

  /**
   * Convert the input value to a <code>ObjectFlag</code> object.
   *
   * @param value the value to convert.
   * @return the converted <code>ObjectFlag</code>.
   */
  public static final ObjectFlag fromValue (int value)
  {
    // Only 1, 2 and 4 map to the shared constants. Any other value, such as 0 or the combination
    // 3, throws IndexOutOfBoundsException.
    switch (value)
    {
      case FLAG_ONE: // 1
        return ONE;
      case FLAG_TWO: // 2
        return TWO;
      case FLAG_FOUR: // 4
        return FOUR;
      default:
        throw new IndexOutOfBoundsException();
    }
  }

  /**
   * Returns the constant value for this enumeration element.
   *
   * @return the constant value for this enumeration element.
   */
  public int getValue ()
  {
    return value;
  }
}
