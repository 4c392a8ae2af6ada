/*
 * Thirteen hyperlink kinds coded 0 to 12 in declaration order, converted both ways through
 * intValue and fromInt via EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum HyperlinkType implements EnumValueProvider
{
   /**
    * 0
    */
   website(0),
   /**
    * 1
    */
   email(1),
   /**
    * 2
    */
   html(2),
   /**
    * 3
    */
   crystalReport(3),
   /**
    * 4
    */
   websiteFieldValue(4),
   /**
    * 5
    */
   emailFieldValue(5),
   /**
    * 6
    */
   undefined(6),
   /**
    * 7
    */
   drilldown(7),
   /**
    * 8
    */
   reportObject(8),
   /**
    * 9
    */
   mixed(9),

   /**
    * The last three constants, codes 10 to 12, carry no doc comment but keep the same consecutive
    * numbering, so the next added kind would take 13.
    */
   reportObjectDisabled(10),

   reportObjectAbsolute(11),

   reportObjectRelative(12);
   private final int value;
   HyperlinkType(int nValue)
   {
      this.value = nValue;
   }

   public int intValue()
   {
      return value;
   }

   public static HyperlinkType fromInt(int nValue)
   {
      return EnumHelper.getValue(HyperlinkType.class, nValue);
   }
}
