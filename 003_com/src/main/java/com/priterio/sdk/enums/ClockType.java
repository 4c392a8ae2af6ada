/*
 * Two clock modes, mod12 as code 0 and mod24 as code 1, with intValue and fromInt converting
 * between constants and codes through EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum ClockType implements EnumValueProvider
{
   /**
    * 0
    */
   mod12(0),
   /**
    * 1
    */
   mod24(1);

   private final int value;
   ClockType(int nValue)
   {
      this.value = nValue;
   }

   public int intValue()
   {
      return value;
   }

   public static ClockType fromInt(int nValue)
   {
      return EnumHelper.getValue(ClockType.class, nValue);
   }
}
