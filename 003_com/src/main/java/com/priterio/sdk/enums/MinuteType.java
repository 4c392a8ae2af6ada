/*
 * Minute display as numericMinute 0, numericMinuteNoLeadingZero 1 or noMinute 2; intValue gives
 * the code, and fromInt resolves a code through EnumHelper to the matching constant.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum MinuteType implements EnumValueProvider
{
   /**
    * 0
    */
   numericMinute(0),
   /**
    * 1
    */
   numericMinuteNoLeadingZero(1),
   /**
    * 2
    */
   noMinute(2);

   private final int value;
   MinuteType(int nValue)
   {
      this.value = nValue;
   }

   public int intValue()
   {
      return value;
   }

   public static MinuteType fromInt(int nValue)
   {
      return EnumHelper.getValue(MinuteType.class, nValue);
   }
}
