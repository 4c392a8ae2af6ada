/*
 * Closed set of explorer node kinds, each a shared instance carrying an int code from 0 to 5 that
 * matches the same-named code constant; for example, selectType.getCode() returns selectCode, 3.
 * The private constructor limits callers to these six instances, so kinds can be compared with ==.
 */
package com.jalrolor.reports.queryengine;

public class ExplorerNodeType {
  public static final int firstCode = 0;
  public static final int secondCode = 1;
  public static final int thirdCode = 2;
  public static final int selectCode = 3;
  public static final int fifthCode = 4;
  public static final int sixthCode = 5;
  public static final ExplorerNodeType firstType = new ExplorerNodeType(0);
  public static final ExplorerNodeType secondType = new ExplorerNodeType(1);
  public static final ExplorerNodeType thirdType = new ExplorerNodeType(2);
  public static final ExplorerNodeType selectType = new ExplorerNodeType(3);
  public static final ExplorerNodeType fifthType = new ExplorerNodeType(4);
  public static final ExplorerNodeType sixthType = new ExplorerNodeType(5);
  protected int code = 0;



  private ExplorerNodeType(int code) {
    this.code = code;
  }

  public int getCode() {
    return this.code;
  }
}
