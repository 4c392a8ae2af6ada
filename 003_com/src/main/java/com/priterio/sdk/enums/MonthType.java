/*
 * Five month formats coded 0 to 4: numeric, zero-padded numeric, short name, long name and none;
 * intValue gives the code and fromInt maps it back via EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum MonthType implements EnumValueProvider
{
   /**
    * 0
    */
   numericMonth(0),
   /**
    * 1
    */
   leadingZeroNumericMonth(1),
   /**
    * 2
    */
   shortMonth(2),
   /**
    * 3
    */
   longMonth(3),
   /**
    * 4
    */
   noMonth(4);

   private final int value;
   MonthType(int nValue)
   {
      this.value = nValue;
   }

   public int intValue()
   {
      return value;
   }

   public static MonthType fromInt(int nValue)
   {
      return EnumHelper.getValue(MonthType.class, nValue);
   }
}
