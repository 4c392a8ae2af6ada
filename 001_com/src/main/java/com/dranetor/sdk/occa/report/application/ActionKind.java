/*
 * Maps int action codes to shared ActionKind instances. fromValue turns an int into its instance,
 * and getValue turns an instance back into its int. The constructor is private, so the constants
 * below are the only instances, and callers can compare kinds with ==.
 */
package com.dranetor.sdk.occa.report.application;

final class ActionKind
{
  /**
   * These are the accepted codes. No constant is declared for 3, so fromValue rejects it like any
   * other unlisted int.
   */
  public static final int VALUE_0 = 0;
  public static final int VALUE_1 = 1;
  public static final int VALUE_2 = 2;
  public static final int VALUE_4 = 4;
  public static final int VALUE_5 = 5;
  public static final int VALUE_6 = 6;
  public static final int VALUE_7 = 7;
  public static final int VALUE_8 = 8;
  public static final int VALUE_9 = 9;
  public static final int VALUE_10 = 10;
  public static final int VALUE_11 = 11;
  public static final int VALUE_12 = 12;
  public static final int VALUE_13 = 13;
  public static final int VALUE_14 = 14;
  public static final int VALUE_15 = 15;
  public static final int VALUE_16 = 16;
  public static final int VALUE_17 = 17;

  /**
   * There is one instance per code, built once when the class loads. Each instance holds the
   * matching VALUE_ constant.
   */
  public static final ActionKind KIND_0 = new ActionKind(VALUE_0);
  public static final ActionKind KIND_1 = new ActionKind(VALUE_1);
  public static final ActionKind KIND_2 = new ActionKind(VALUE_2);
  public static final ActionKind KIND_4 = new ActionKind(VALUE_4);
  public static final ActionKind KIND_5 = new ActionKind(VALUE_5);
  public static final ActionKind KIND_6 = new ActionKind(VALUE_6);
  public static final ActionKind KIND_7 = new ActionKind(VALUE_7);
  public static final ActionKind KIND_8 = new ActionKind(VALUE_8);
  public static final ActionKind KIND_9 = new ActionKind(VALUE_9);
  public static final ActionKind KIND_10 = new ActionKind(VALUE_10);
  public static final ActionKind KIND_11 = new ActionKind(VALUE_11);
  public static final ActionKind KIND_12 = new ActionKind(VALUE_12);
  public static final ActionKind KIND_13 = new ActionKind(VALUE_13);
  public static final ActionKind KIND_14 = new ActionKind(VALUE_14);
  public static final ActionKind KIND_15 = new ActionKind(VALUE_15);
  public static final ActionKind KIND_16 = new ActionKind(VALUE_16);
  public static final ActionKind KIND_17 = new ActionKind(VALUE_17);

  /**
   * This is set only by the constructor, so the instance's code never changes after construction.
   */
  private int value = VALUE_0;

  private ActionKind(int value)
  {
    this.value = value;
  }

  /**
   * Returns the shared instance, not a new one, so fromValue(5) == KIND_5. It accepts 0 to 2 and 4
   * to 17.
   */
  public static final ActionKind fromValue(int value)
  {
    // This starting value is always overwritten or left behind by the throw, because every listed
    // case assigns opcode.
    ActionKind opcode = KIND_0;
    switch (value)
    {
      case VALUE_0:   opcode = KIND_0;break;
      case VALUE_1:  opcode = KIND_1;  break;
      case VALUE_2:   opcode = KIND_2;    break;
      case VALUE_4:   opcode = KIND_4;    break;
      case VALUE_5:   opcode = KIND_5;    break;
      case VALUE_6:  opcode = KIND_6;   break;
      case VALUE_7:opcode = KIND_7; break;
      case VALUE_8:   opcode = KIND_8;    break;
      case VALUE_9:    opcode = KIND_9;    break;
      case VALUE_10:  opcode = KIND_10;   break;
      case VALUE_11: opcode = KIND_11;    break;
      case VALUE_12:   opcode = KIND_12;    break;
      case VALUE_13:      opcode = KIND_13;        break;
      case VALUE_14:   opcode = KIND_14;    break;
      case VALUE_15:    opcode = KIND_15;    break;
      case VALUE_16:   opcode = KIND_16;    break;
      case VALUE_17:     opcode = KIND_17;    break;
      // Any other int, such as 3, 18 or -1, throws IndexOutOfBoundsException instead of returning
      // a default kind.
      default:
        throw new  IndexOutOfBoundsException();
      }
    return opcode;
  }

  /**
   * For any listed code v, fromValue(v).getValue() == v.
   */
  public int getValue()
  {
    return value;
  }
}
