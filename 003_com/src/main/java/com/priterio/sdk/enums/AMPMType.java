/*
 * Maps the before and after constants to fixed int codes 0 and 1; intValue gives the code and
 * fromInt resolves a code back through EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum AMPMType implements EnumValueProvider
{
   /**
    * 0
    */
   before(0),
   /**
    * 1
    */
   after(1);

   private final int value;
   AMPMType(int nValue)
   {
      this.value = nValue;
   }

   public int intValue()
   {
      return value;
   }

   public static AMPMType fromInt(int nValue)
   {
      return EnumHelper.getValue(AMPMType.class, nValue);
   }
}
