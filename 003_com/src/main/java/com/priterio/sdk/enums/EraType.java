/*
 * Short, long or no era, coded 0, 1 and 2; intValue returns the code and fromInt maps a stored
 * code back to its constant via EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum EraType implements EnumValueProvider
{
   /**
    * 0
    */
   shortEra(0),
   /**
    * 1
    */
   longEra(1),
   /**
    * 2
    */
   noEra(2);

   private final int value;
   EraType(int nValue)
   {
      this.value = nValue;
   }

   public int intValue()
   {
      return value;
   }

   public static EraType fromInt(int nValue)
   {
      return EnumHelper.getValue(EraType.class, nValue);
   }
}
