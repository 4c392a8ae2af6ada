package com.dranetor.sdk.occa.report.application;

/**
 * An enumeration class for state mode values.
 */
class StateMode
{
  //----------------------------------
  // Public constants
  //----------------------------------

  /** State value 0. */
  public static final int STATE_ZERO = 0;

  /** State value 1. */
  public static final int STATE_ONE  = 1;

  /** Object representing STATE_ZERO value. */
  public static final StateMode ZERO
  = new StateMode (STATE_ZERO);

  /** Object representing STATE_ONE value. */
  public static final StateMode ONE
  = new StateMode (STATE_ONE);

  //----------------------------------
  // Field
  //----------------------------------

  /**
   * Constant value for this enumeration element.
   */
  private int value = STATE_ZERO;

  //----------------------------------
  // Constructors and initializers
  //----------------------------------

  /**
   * Constructor with initial value.
   */
  private StateMode (int initValue)
  {
    // The constructor is private, so ZERO and ONE are the only instances and can be compared by
    // reference.
    value = initValue;
  }

  //----------------------------------
  // Public methods
  //----------------------------------

  /**
   * Convert the input value to a StateMode object.
   *
   * @param value the value to convert.
   * @return the converted <code>StateMode</code>.
   */
  public static final StateMode fromValue (int value)
  {
    // Only 0 and 1 are accepted. Any other value throws IndexOutOfBoundsException.
    switch (value)
    {
      case STATE_ZERO:
        return ZERO;
      case STATE_ONE:
        return ONE;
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
