/*
 * Type-safe enumeration of two codes, 0 (before) and 1 (after), each backed by one shared constant
 * instance. fromInt turns a stored code back into that instance, and value() gives the code back.
 */
package com.jalrolor.reports.common.enums;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class AMPMType
{
   public static final int _before = 0;
   public static final int _after = 1;

   public static final AMPMType before = new AMPMType(_before);
   public static final AMPMType after = new AMPMType(_after);

   private final int value;

   private AMPMType(int _value)
   {
      this.value = _value;
   }

   /**
    * Codes 0 and 1 return the shared constants, so callers may compare results with ==. Any other
    * code goes to CrystalAssert and, if that call returns, yields a new instance that is not
    * shared.
    */
   public static AMPMType fromInt(int _value)
   {
      switch (_value)
      {
         case _before:
            return before;
         case _after:
            return after;
         default:
         {
            CrystalAssert.assertTrue(false);
            return new AMPMType(_value);
         }
      }
   }

   public static boolean isValidValue(int _value)
   {
      switch (_value)
      {
         case _before:
         case _after:
            return true;
         default:
            return false;
      }
   }

   public int value()
   {
      return this.value;
   }

   public String toString()
   {
      switch (this.value)
      {
         case _before:
            return "before";
         case _after:
            return "after";
         default:
            CrystalAssert.assertTrue(false);
            return "";
      }
   }
}
