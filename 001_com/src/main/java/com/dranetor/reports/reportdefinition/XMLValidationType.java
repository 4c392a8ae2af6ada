/*
 * A fixed set of six shared instances, one per integer kind 0 to 5, so known kinds can be compared
 * by reference. fromValue maps an integer to its shared instance and getValue returns the number
 * back.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public class XMLValidationType
{
   public static final int KIND_0 = 0;
   public static final int KIND_1 = 1;
   public static final int KIND_2 = 2;
   public static final int KIND_3 = 3;
   public static final int KIND_4 = 4;
   public static final int KIND_5 = 5;
   public static final XMLValidationType KIND_0_INSTANCE = new XMLValidationType(KIND_0);
   public static final XMLValidationType KIND_1_INSTANCE = new XMLValidationType(KIND_1);
   public static final XMLValidationType KIND_2_INSTANCE = new XMLValidationType(KIND_2);
   public static final XMLValidationType KIND_3_INSTANCE = new XMLValidationType(KIND_3);
   public static final XMLValidationType KIND_4_INSTANCE = new XMLValidationType(KIND_4);
   public static final XMLValidationType KIND_5_INSTANCE = new XMLValidationType(KIND_5);

   /**
    * The initial KIND_0 is always replaced by the constructor argument.
    */
   private int value = KIND_0;
      
   private XMLValidationType(int val)
   {
      value = val;
   }

   public static final XMLValidationType fromValue(int value)
   {
      switch (value) {
      case 0:
         return KIND_0_INSTANCE;
      case 1:
         return KIND_1_INSTANCE;
      case 2:
         return KIND_2_INSTANCE;
      case 3:
         return KIND_3_INSTANCE;
      case 4:
         return KIND_4_INSTANCE;
      case 5:
         return KIND_5_INSTANCE;
      // An out-of-range value fails the assertion and then still gets a fresh instance that is
      // none of the shared constants, so a reference comparison with any of them gives false.
      default:
         CrystalAssert.ASSERT(false);
         return new XMLValidationType(value);
      }
   }
   
   public int getValue()
   {
      return value;
   }
}
