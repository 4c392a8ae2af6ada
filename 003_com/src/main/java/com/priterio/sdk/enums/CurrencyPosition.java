/*
 * Four placements of the currency symbol, leading or trailing and outside or inside the negative
 * marker, coded 0 to 3; fromInt resolves a stored code through EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum CurrencyPosition implements EnumValueProvider
{
   /**
    * 0
    */
   leadingCurrencyOutsideNegative(0),
   /**
    * 1
    */
   leadingCurrencyInsideNegative(1),
   /**
    * 2
    */
   trailingCurrencyOutsideNegative(2),
   /**
    * 3
    */
   trailingCurrencyInsideNegative(3);

   private final int value;
   CurrencyPosition(int nValue)
   {
      this.value = nValue;
   }

   public int intValue()
   {
      return value;
   }

   public static CurrencyPosition fromInt(int nValue)
   {
      return EnumHelper.getValue(CurrencyPosition.class, nValue);
   }
}
