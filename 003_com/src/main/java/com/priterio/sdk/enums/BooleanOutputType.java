/*
 * Enumerates five ways to print a boolean, each tied to an int code from 0 to 4; intValue yields
 * the code and fromInt looks it up through EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum BooleanOutputType implements EnumValueProvider
{
   /**
    * 0
    */
   trueOrFalse(0),
   /**
    * 1
    */
   tOrF(1),
   /**
    * 2
    */
   yesOrNo(2),
   /**
    * 3
    */
   yOrN(3),
   /**
    * 4
    */
   oneOrZero(4);

   private final int value;
   BooleanOutputType(int nValue)
   {
      this.value = nValue;
   }

   public int intValue()
   {
      return value;
   }

   public static BooleanOutputType fromInt(int nValue)
   {
      return EnumHelper.getValue(BooleanOutputType.class, nValue);
   }
}
