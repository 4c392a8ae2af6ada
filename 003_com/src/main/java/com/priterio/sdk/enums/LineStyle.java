/*
 * Five line styles from noLine at 0 to dotLine at 4, with doubleLine as 2 and dashLine as 3;
 * intValue returns the code and fromInt resolves one through EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum LineStyle implements EnumValueProvider
{
   /**
    * 0
    */
   noLine(0),
   /**
    * 1
    */
   singleLine(1),
   /**
    * 2
    */
   doubleLine(2),
   /**
    * 3
    */
   dashLine(3),
   /**
    * 4
    */
   dotLine(4);

   private final int value;
   LineStyle(int nValue)
   {
      this.value = nValue;
   }

   public int intValue()
   {
      return value;
   }

   public static LineStyle fromInt(int nValue)
   {
      return EnumHelper.getValue(LineStyle.class, nValue);
   }
}
