/*
 * Maps int result codes 0 to 6 to shared ResultKind instances. fromValue and getValue convert
 * between the two. With a private constructor, the seven constants are the only instances, so
 * callers can compare them with ==.
 */
package com.dranetor.sdk.occa.report.application;

final class ResultKind
{
  public static final int VALUE_0 = 0;
  public static final int VALUE_1 = 1;
  public static final int VALUE_2 = 2;
  public static final int VALUE_3 = 3;
  public static final int VALUE_4 = 4;
  public static final int VALUE_5 = 5;
  public static final int VALUE_6 = 6;

  public static final ResultKind KIND_0 = new ResultKind(VALUE_0);
  public static final ResultKind KIND_1 = new ResultKind(VALUE_1);
  public static final ResultKind KIND_2 = new ResultKind(VALUE_2);
  public static final ResultKind KIND_3 = new ResultKind(VALUE_3);
  public static final ResultKind KIND_4 = new ResultKind(VALUE_4);
  public static final ResultKind KIND_5 = new ResultKind(VALUE_5);
  public static final ResultKind KIND_6 = new ResultKind(VALUE_6);

  private int value = VALUE_0;

  private ResultKind(int value)
  {
    this.value = value;
  }

  /**
   * Returns the shared instance, so fromValue(2) == KIND_2.
   */
  public static final ResultKind fromValue(int value)
  {
    // This starting value is always replaced or bypassed by the throw.
    ResultKind opcode = KIND_0;
    switch (value)
    {
      case VALUE_0:   opcode = KIND_0;break;
      case VALUE_1:  opcode = KIND_1;  break;
      case VALUE_2:   opcode = KIND_2;    break;
      case VALUE_3:    opcode = KIND_3;    break;
      case VALUE_4:     opcode = KIND_4;        break;
      case VALUE_5:   opcode = KIND_5;    break;
      case VALUE_6:  opcode = KIND_6;    break;
      // Any int outside 0 to 6, such as 7 or -1, throws IndexOutOfBoundsException.
      default:
        throw new  IndexOutOfBoundsException();
      }
    return opcode;
  }

  public int getValue()
  {
    return value;
  }
}
