/*
 * Day display as a plain number, a zero-padded number, or not at all, coded 0 to 2; fromInt turns
 * a code back into its constant via EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum DayType implements EnumValueProvider
{
   /**
    * 0
    */
   numericDay(0),
   /**
    * 1
    */
   leadingZeroNumericDay(1),
   /**
    * 2
    */
   noDay(2);

   private final int value;
   DayType(int nValue)
   {
      this.value = nValue;
   }

   public int intValue()
   {
      return value;
   }

   public static DayType fromInt(int nValue)
   {
      return EnumHelper.getValue(DayType.class, nValue);
   }
}
