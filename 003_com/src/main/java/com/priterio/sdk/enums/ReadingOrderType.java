/*
 * Left-to-right reading order as code 0 and right-to-left as code 1; intValue yields the code and
 * fromInt turns a code back into the constant via EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum ReadingOrderType implements EnumValueProvider
{
   /**
    * 0
    */
   leftToRightOrder(0),
   /**
    * 1
    */
   rightToLeftOrder(1);

   private final int value;
   ReadingOrderType(int nValue)
   {
      this.value = nValue;
   }

   public int intValue()
   {
      return value;
   }

   public static ReadingOrderType fromInt(int nValue)
   {
      return EnumHelper.getValue(ReadingOrderType.class, nValue);
   }
}
