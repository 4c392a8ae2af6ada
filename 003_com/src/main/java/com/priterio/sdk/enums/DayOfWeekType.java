/*
 * Short, long or no day-of-week, coded 0, 1 and 2; intValue exposes the code and fromInt looks a
 * code up through EnumHelper to get the constant.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum DayOfWeekType implements EnumValueProvider
{
   /**
    * 0
    */
   shortDayOfWeek(0),
   /**
    * 1
    */
   longDayOfWeek(1),
   /**
    * 2
    */
   noDayOfWeek(2);

   private final int value;
   DayOfWeekType(int nValue)
   {
      this.value = nValue;
   }

   public int intValue()
   {
      return value;
   }

   public static DayOfWeekType fromInt(int nValue)
   {
      return EnumHelper.getValue(DayOfWeekType.class, nValue);
   }
}
