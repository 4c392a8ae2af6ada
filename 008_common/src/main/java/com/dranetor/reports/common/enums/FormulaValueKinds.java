/*
 * Holds plain int kind numbers in four groups plus three static checks on them; no instances are
 * ever built. normalizeKind accepts kinds 0 to 7 unchanged, toBaseKind shifts kinds 8 to 11 down
 * to 0 to 3, and isValidFor bounds a kind by the base value type of a FormulaValueType.
 */
package com.dranetor.reports.common.enums;

import com.dranetor.reports.common.value.FormulaValueType;

public class FormulaValueKinds
{
  /**
   * baseKind0a and baseKind0b share the value 0, so one switch cannot use both as case labels.
   */
  public static final int baseKind0a = 0;
  public static final int baseKind0b = 0;
  public static final int baseKind1 = 1;
  public static final int baseKind2 = 2;
  public static final int baseKind3 = 3;
  public static final int baseKind4 = 4;
  public static final int baseKind5 = 5;
  public static final int baseKind6 = 6;
  public static final int baseKind7 = 7;
  public static final int baseKind8 = 8;
  
  public static final int subKind0 = 0;
  public static final int subKind1 = 1;
  public static final int subKind2 = 2;
  public static final int subKind3 = 3;
  public static final int subKind4 = 4;
  
  public static final int detailKind0 = 0;
  public static final int detailKind1 = 1;
  public static final int detailKind2 = 2;
  public static final int detailKind3 = 3;
  public static final int detailKind4 = 4;
  public static final int detailKind5 = 5;
  public static final int detailKind6 = 6;
  public static final int detailKind7 = 7;
  public static final int detailKind8 = 8;
  public static final int detailKind9 = 9;
  public static final int detailKind10 = 10;
  public static final int detailKind11 = 11;
  public static final int detailKind12 = 12;
  public static final int extKind1 = 1;
  public static final int extKind2 = 2;
  public static final int extKind3 = 3;
  public static final int extKind4 = 4;
  public static final int extKind5 = 5;
  public static final int extKind6 = 6;
  public static final int extKind7 = 7;
  
  /**
   * Returns its argument when it is 0 to 7. Anything else throws IllegalArgumentException,
   * including negatives and 8 to 11.
   */
  public static int normalizeKind(int kind)
  {
    switch (kind) {
    case 0:
    case 1:
    case 2: 
    case 3: 
    case 4: 
    case 5: 
    case 6: 
    case 7: 
      return kind;
    }
    throw new IllegalArgumentException();
  }
  
  /**
   * Subtracts 8 from kinds 8 to 11, so 10 becomes 2. Every other kind, including 0 to 7, throws
   * IllegalArgumentException.
   */
  public static int toBaseKind(int kind)
  {
    switch (kind) {
    case 8:    return 0;
    case 9:    return 1;
    case 10:    return 2;
    case 11:    return 3;
    }
    throw new IllegalArgumentException();
  }
  
  /**
   * A negative kind fails first. Otherwise the bound depends on the numeric value of the type's
   * base formula value type: base 8 allows 0 to 6, base 9 allows 0 to 7, base 10 allows 0 to 3,
   * base 15 allows 0 to 11, and any other base allows only 0. For example, kind 7 is false with
   * base 8 but true with base 9. A null type throws NullPointerException at the
   * getBaseFormulaValueType call.
   */
  public static boolean isValidFor(int kind, FormulaValueType type)
  {
    if (kind < 0) {
      return false;
    }
    switch (type.getBaseFormulaValueType().value()) {
    case 8:    return kind < 7;
    case 9:    return kind < 8;
    case 10:    return kind < 4;
    case 15:    return kind < 12;
    }
    return kind == 0;
  }
}
