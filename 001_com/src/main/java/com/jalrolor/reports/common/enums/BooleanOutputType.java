/*
 * Type-safe enumeration of five codes, 0 to 4, naming how a boolean value is to be written out,
 * each backed by one shared constant. isValidValue lets a caller check a stored code before
 * fromInt converts it, and toString returns the constant's field name.
 */
package com.jalrolor.reports.common.enums;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class BooleanOutputType
{
   public static final int _trueOrFalse = 0;
   public static final int _tOrF = 1;
   public static final int _yesOrNo = 2;
   public static final int _yOrN = 3;
   public static final int _oneOrZero = 4;

   public static final BooleanOutputType trueOrFalse = new BooleanOutputType(_trueOrFalse);
   public static final BooleanOutputType tOrF = new BooleanOutputType(_tOrF);
   public static final BooleanOutputType yesOrNo = new BooleanOutputType(_yesOrNo);
   public static final BooleanOutputType yOrN = new BooleanOutputType(_yOrN);
   public static final BooleanOutputType oneOrZero = new BooleanOutputType(_oneOrZero);

   private final int value;

   private BooleanOutputType(int _value)
   {
      this.value = _value;
   }

   /**
    * Codes 0 to 4 return shared constants that can be compared with ==. Other codes go to
    * CrystalAssert and, if that call returns, build a new instance that is not shared.
    */
   public static BooleanOutputType fromInt(int _value)
   {
      switch (_value)
      {
         case _trueOrFalse:
            return trueOrFalse;
         case _tOrF:
            return tOrF;
         case _yesOrNo:
            return yesOrNo;
         case _yOrN:
            return yOrN;
         case _oneOrZero:
            return oneOrZero;
         default:
         {
            CrystalAssert.assertTrue(false);
            return new BooleanOutputType(_value);
         }
      }
   }

   /**
    * Each code is listed explicitly; for example 4 is valid while 5 and -1 are not.
    */
   public static boolean isValidValue(int _value)
   {
      switch (_value)
      {
         case _trueOrFalse:
         case _tOrF:
         case _yesOrNo:
         case _yOrN:
         case _oneOrZero:
            return true;
         default:
            return false;
      }
   }

   public int value()
   {
      return this.value;
   }

   /**
    * An unknown code can arise only through fromInt's fallback; it asserts and prints an empty
    * string.
    */
   public String toString()
   {
      switch (this.value)
      {
         case _trueOrFalse:
            return "trueOrFalse";
         case _tOrF:
            return "tOrF";
         case _yesOrNo:
            return "yesOrNo";
         case _yOrN:
            return "yOrN";
         case _oneOrZero:
            return "oneOrZero";
         default:
         {
            CrystalAssert.assertTrue(false);
            return "";
         }
      }
   }
}
