package com.dranetor.sdk.occa.report.application;

/**
 * An enumeration class of eleven codes, 0 to 10.
 */
final class ChangeType2
{
  //----------------------------------
  // Public constants
  //----------------------------------
  public static final int CODE_0 = 0;
  public static final int CODE_1 = 1;
  public static final int CODE_2 = 2;
  public static final int CODE_3 = 3;
  public static final int CODE_4 = 4;
  public static final int CODE_5 = 5;
  public static final int CODE_6 = 6;
  public static final int CODE_7 = 7;
  public static final int CODE_8 = 8;
  public static final int CODE_9 = 9;
  public static final int CODE_10 = 10;

  /**
   * Each KIND_n wraps CODE_n. A new code needs a constant, an instance and a case in fromCode.
   */
  public static final ChangeType2 KIND_0
  = new ChangeType2 (CODE_0);

  public static final ChangeType2 KIND_1
  = new ChangeType2 (CODE_1);

  public static final ChangeType2 KIND_2
  = new ChangeType2 (CODE_2);

  public static final ChangeType2 KIND_3
  = new ChangeType2 (CODE_3);

  public static final ChangeType2 KIND_4
  = new ChangeType2 (CODE_4);

  public static final ChangeType2 KIND_5
  = new ChangeType2 (CODE_5);

  public static final ChangeType2 KIND_6
  = new ChangeType2 (CODE_6);

  public static final ChangeType2 KIND_7
  = new ChangeType2 (CODE_7);

  public static final ChangeType2 KIND_8
  = new ChangeType2 (CODE_8);

  public static final ChangeType2 KIND_9
  = new ChangeType2 (CODE_9);

  public static final ChangeType2 KIND_10
  = new ChangeType2 (CODE_10);

  //----------------------------------
  // Field
  //----------------------------------

  /**
   * Constant value for this enumeration element.
   */
  private int value = CODE_0;

  //----------------------------------
  // Constructors and initializers
  //----------------------------------

  /**
   * Constructor with initial value.
   */
  private ChangeType2 (int initValue)
  {
    // The constructor is private, so these eleven objects are the only instances and == comparison
    // holds.
    value = initValue;
  }

  //----------------------------------
  // Public methods
  //----------------------------------

  /**
   * Convert the input value to a ChangeType2 object.
   *
   * @param value the value to convert.
   * @return the converted <code>ChangeType2</code>.
   */
  public static final ChangeType2 fromCode (int value)
  {
    // Codes 0 to 10 map to the shared KIND_ instances. Anything outside that range throws
    // IndexOutOfBoundsException.
    switch (value)
    {
      case CODE_0:
        return KIND_0;
      case CODE_1:
        return KIND_1;
      case CODE_2:
        return KIND_2;
      case CODE_3:
        return KIND_3;
      case CODE_4:
        return KIND_4;
      case CODE_5:
        return KIND_5;
      case CODE_6:
        return KIND_6;
      case CODE_7:
        return KIND_7;
      case CODE_8:
        return KIND_8;
      case CODE_9:
        return KIND_9;
      case CODE_10:
        return KIND_10;
      default:
        throw new IndexOutOfBoundsException();
    }
  }

  /**
   * Returns the code value for this enumeration.
   *
   * @return the code value for this enumeration.
   */
  public int getCode ()
  {
    return value;
  }

}
