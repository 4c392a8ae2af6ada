/*
 * Three orderings of year, month and day coded 0 to 2, so monthDayYear is 2; intValue and fromInt
 * translate between constants and codes through EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum DateOrder implements EnumValueProvider
{
   /**
    * 0
    */
   yearMonthDay(0),
   /**
    * 1
    */
   dayMonthYear(1),
   /**
    * 2
    */
   monthDayYear(2);

   private final int value;
   DateOrder(int nValue)
   {
      this.value = nValue;
   }

   public int intValue()
   {
      return value;
   }

   public static DateOrder fromInt(int nValue)
   {
      return EnumHelper.getValue(DateOrder.class, nValue);
   }

}
