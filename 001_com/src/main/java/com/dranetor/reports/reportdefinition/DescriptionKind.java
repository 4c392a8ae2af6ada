package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * An enum-like type with three shared instances for the codes 0, 1 and 2. fromCode maps a code
 * back to its instance.
 */
public final class DescriptionKind
{
  public static final DescriptionKind FIRST = new DescriptionKind(0);
  public static final DescriptionKind SECOND = new DescriptionKind(1);
  public static final DescriptionKind THIRD = new DescriptionKind(2);
  public static final int KIND_0 = 0;
  public static final int KIND_1 = 1;
  public static final int KIND_2 = 2;
  private int code = 0;
  
  private DescriptionKind(int code)
  {
    this.code = code;
  }
  
  public static final DescriptionKind fromCode(int code)
  {
    DescriptionKind kind = null;
    switch (code)
    {
    case 0: 
      kind = FIRST;
      break;
    case 1: 
      kind = SECOND;
      break;
    case 2: 
      kind = THIRD;
      break;
    // Unknown codes trigger an assertion and then get a new instance that holds the code. Such an
    // instance is never the same object as any of the three constants.
    default: 
      CrystalAssert.ASSERT(false);
      kind = new DescriptionKind(code);
    }
    return kind;
  }
  
  public int getCode()
  {
    return this.code;
  }
}
