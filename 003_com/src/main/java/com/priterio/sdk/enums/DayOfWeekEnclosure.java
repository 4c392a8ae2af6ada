/*
 * Five ways to enclose the day-of-week, from none at 0 through parentheses and square brackets in
 * plain and FW variants up to 4; fromInt maps a code back through EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum DayOfWeekEnclosure implements EnumValueProvider
{
   /**
    * 0
    */
   none(0),
   /**
    * 1
    */
   inParentheses(1),
   /**
    * 2
    */
   inFWParentheses(2),
   /**
    * 3
    */
   inSquareBrackets(3),
   /**
    * 4
    */
   inFWSquareBrackets(4);

   private final int value;
   DayOfWeekEnclosure(int nValue)
   {
      this.value = nValue;
   }

   public int intValue()
   {
      return value;
   }

   public static DayOfWeekEnclosure fromInt(int nValue)
   {
      return EnumHelper.getValue(DayOfWeekEnclosure.class, nValue);
   }
}
