/*
 * Leading or trailing day-of-week placement, coded 0 and 1, with the code held in the nValue
 * field; fromInt resolves a code to its constant via EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum DayOfWeekPosition implements EnumValueProvider
{
   /**
    * 0
    */
   leadingDayOfWeek(0),
   /**
    * 1
    */
   trailingDayOfWeek(1);

   private final int nValue;
   DayOfWeekPosition(int nValue)
   {
      this.nValue = nValue;
   }

   public int intValue()
   {
      return nValue;
   }

   public static DayOfWeekPosition fromInt(int nValue)
   {
      return EnumHelper.getValue(DayOfWeekPosition.class, nValue);
   }
}
