/*
 * Hour display as numericHour 0, numericHourNoLeadingZero 1 or noHour 2; intValue gives the code,
 * and fromInt resolves a code through EnumHelper to the matching constant.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum HourType implements EnumValueProvider
{
   /**
    * 0
    */
   numericHour(0),
   /**
    * 1
    */
   numericHourNoLeadingZero(1),
   /**
    * 2
    */
   noHour(2);

   private final int value;
   HourType(int nValue)
   {
      this.value = nValue;
   }

   public int intValue()
   {
      return value;
   }

   public static HourType fromInt(int nValue)
   {
      return EnumHelper.getValue(HourType.class, nValue);
   }
}
