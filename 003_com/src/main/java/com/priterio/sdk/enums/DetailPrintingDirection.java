/*
 * Two orders for laying out detail records, across then down as 0 and down then across as 1;
 * intValue and fromInt convert between constant and code through EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum DetailPrintingDirection implements EnumValueProvider
{
   /**
    * 0
    */
   acrossThenDown(0),
   /**
    * 1
    */
   downThenAcross(1);

   private final int value;
   DetailPrintingDirection(int nValue)
   {
      this.value = nValue;
   }

   public int intValue()
   {
      return value;
   }

   public static DetailPrintingDirection fromInt(int nValue)
   {
      return EnumHelper.getValue(DetailPrintingDirection.class, nValue);
   }
}
