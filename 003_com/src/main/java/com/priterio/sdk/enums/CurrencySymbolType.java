/*
 * Three currency symbol modes, none, fixed and floating, coded 0, 1 and 2; intValue returns the
 * code and fromInt maps a code back via EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum CurrencySymbolType implements EnumValueProvider
{
   /**
    * 0
    */
   none(0),
   /**
    * 1
    */
   fixed(1),
   /**
    * 2
    */
   floating(2);

   private final int value;
   CurrencySymbolType(int nValue)
   {
      this.value = nValue;
   }

   public int intValue()
   {
      return value;
   }

   public static CurrencySymbolType fromInt(int nValue)
   {
      return EnumHelper.getValue(CurrencySymbolType.class, nValue);
   }
}
