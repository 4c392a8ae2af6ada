/*
 * Type-safe enumeration of four group path kinds with codes 1 to 4. The private constructor means
 * only the four shared instances exist, so instances can be compared by identity. The int
 * constants hold the same codes.
 */
package com.dranetor.sdk.occa.report.application;

final class GroupPathTarget {
  public final static int KIND_1 = 1;
  public final static int KIND_2 = 2;
  public final static int KIND_3 = 3;
  public final static int KIND_4 = 4;
  public final static GroupPathTarget KIND_ONE = new GroupPathTarget(1);
  public final static GroupPathTarget KIND_TWO = new GroupPathTarget(2);
  public final static GroupPathTarget KIND_THREE = new GroupPathTarget(3);
  public final static GroupPathTarget KIND_FOUR = new GroupPathTarget(4);
  private int code  = 1;
  private GroupPathTarget(int _code) {
    code = _code;
  }

  /**
   * fromCode(3) returns KIND_THREE. Any code outside 1 to 4, such as 0, throws
   * IndexOutOfBoundsException.
   */
  public final static GroupPathTarget fromCode(int code) {
    switch(code) {
      case(1):
        return KIND_ONE;
      case(2):
        return KIND_TWO;
      case(3):
        return KIND_THREE;
      case(4):
        return KIND_FOUR;
    }
    throw new IndexOutOfBoundsException();
  }

  public int getCode() {
    return code;
  }

  
}
