/*
 * Type-safe enumeration of five area-pair codes, 0 to 4, each backed by one shared constant.
 * fromInt maps a stored code to its constant and value() returns the code. The type has no
 * validity check, so a code outside that range reaches fromInt's assertion.
 */
package com.jalrolor.reports.common.enums;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class AreaPairKind
{
   public static final int _none = 0;
   public static final int _pageAreaPair = 1;
   public static final int _reportAreaPair = 2;
   public static final int _groupAreaPair = 3;
   public static final int _detailArea = 4;

   public static final AreaPairKind none = new AreaPairKind(_none);
   public static final AreaPairKind pageAreaPair = new AreaPairKind(_pageAreaPair);
   public static final AreaPairKind reportAreaPair = new AreaPairKind(_reportAreaPair);
   public static final AreaPairKind groupAreaPair = new AreaPairKind(_groupAreaPair);
   public static final AreaPairKind detailArea = new AreaPairKind(_detailArea);

   private final int value;

   private AreaPairKind(int _value)
   {
      this.value = _value;
   }

   /**
    * Codes 0 to 4 return the shared constants, so == comparison works. Any other code goes to
    * CrystalAssert and, if that call returns, yields a new instance whose toString prints "?".
    */
   public static AreaPairKind fromInt(int _value)
   {
      switch (_value)
      {
         case _none:
            return none;
         case _pageAreaPair:
            return pageAreaPair;
         case _reportAreaPair:
            return reportAreaPair;
         case _groupAreaPair:
            return groupAreaPair;
         case _detailArea:
            return detailArea;
         default:
         {
            CrystalAssert.assertTrue(false);
            return new AreaPairKind(_value);
         }
      }
   }

   public int value()
   {
      return this.value;
   }

   public String toString()
   {
      // Values outside 0 to 4 print "?".
      switch (this.value)
      {
         case _none:
            return "none";
         case _pageAreaPair:
            return "pageAreaPair";
         case _reportAreaPair:
            return "reportAreaPair";
         case _groupAreaPair:
            return "groupAreaPair";
         case _detailArea:
            return "detailArea";
         default:
            return "?";
      }
   }
}
