/*
 * Three page orientations where landscape is 0 and portrait is 1, not the reverse, and
 * reverseLandscape is 2; fromInt resolves a stored code through EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum PageOrientationType implements EnumValueProvider
{
   /**
    * 0
    */
   landscape(0),
   /**
    * 1
    */
   portrait(1),
   /**
    * 2
    */
   reverseLandscape(2);

   private final int value;
   PageOrientationType(int nValue)
   {
      this.value = nValue;
   }

   public int intValue()
   {
      return value;
   }

   public static PageOrientationType fromInt(int nValue)
   {
      return EnumHelper.getValue(PageOrientationType.class, nValue);
   }
}
