/*
 * Chooses between the system long date, the system short date, or neither, coded 0, 1 and 2 in
 * that order; fromInt resolves a code back through EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum DateSystemDefaultType implements EnumValueProvider
{
   /**
    * 0
    */
   useWindowsLongDate(0),
   /**
    * 1
    */
   useWindowsShortDate(1),
   /**
    * 2
    */
   notUsingWindowsDefaults(2);

   private final int value;
   DateSystemDefaultType(int nValue)
   {
      this.value = nValue;
   }

   public int intValue()
   {
      return value;
   }

   public static DateSystemDefaultType fromInt(int nValue)
   {
      return EnumHelper.getValue(DateSystemDefaultType.class, nValue);
   }
}
