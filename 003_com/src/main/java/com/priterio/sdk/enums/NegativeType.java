/*
 * Four ways to show a negative number, none 0, leading minus 1, trailing minus 2 and bracketed 3;
 * intValue and fromInt convert between constants and codes via EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum NegativeType implements EnumValueProvider
{
   /**
    * 0
    */
   none(0),
   /**
    * 1
    */
   leadingMinus(1),
   /**
    * 2
    */
   trailingMinus(2),
   /**
    * 3
    */
   bracketed(3);

   private final int value;
   NegativeType(int nValue)
   {
      this.value = nValue;
   }

   public int intValue()
   {
      return value;
   }

   public static NegativeType fromInt(int nValue)
   {
      return EnumHelper.getValue(NegativeType.class, nValue);
   }
}
