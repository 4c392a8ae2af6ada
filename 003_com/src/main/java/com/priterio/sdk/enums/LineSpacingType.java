/*
 * Line spacing as a multiple, code 0, or an exact value, code 1; intValue and fromInt convert
 * between constant and code via EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum LineSpacingType implements EnumValueProvider
{
   /**
    * 0
    */
   multiple(0),
   /**
    * 1
    */
   exact(1);

   private final int value;
   LineSpacingType(int nValue)
   {
      this.value = nValue;
   }

   public int intValue()
   {
      return value;
   }

   public static LineSpacingType fromInt(int nValue)
   {
      return EnumHelper.getValue(LineSpacingType.class, nValue);
   }
}
