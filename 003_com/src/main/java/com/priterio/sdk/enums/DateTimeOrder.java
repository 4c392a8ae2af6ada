/*
 * Four layouts for date and time output, coded 0 to 3 with dateOnly as 2 and timeOnly as 3;
 * intValue and fromInt convert between constants and codes via EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum DateTimeOrder implements EnumValueProvider
{
   /**
    * 0
    */
   dateThenTime(0),
   /**
    * 1
    */
   timeThenDate(1),
   /**
    * 2
    */
   dateOnly(2),
   /**
    * 3
    */
   timeOnly(3);

   private final int value;
   DateTimeOrder(int nValue)
   {
      this.value = nValue;
   }

   public int intValue()
   {
      return value;
   }

   public static DateTimeOrder fromInt(int nValue)
   {
      return EnumHelper.getValue(DateTimeOrder.class, nValue);
   }
}
