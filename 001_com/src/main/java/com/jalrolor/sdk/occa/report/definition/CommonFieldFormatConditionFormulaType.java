/*
 * A type-safe enumeration, extending ConditionFormulaType, of the three condition formula kinds a
 * common field format can carry, as shared instances with codes 0 to 2. from_int and from_string
 * return those instances. toString gives back exactly the names from_string accepts, so converting
 * a value to a string and back returns the same instance.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.data.ConditionFormulaType;

public final class CommonFieldFormatConditionFormulaType extends ConditionFormulaType {
   public static final int _suppressIfDuplicated = 0;
   public static final int _useSystemDefault = 1;
   public static final int _displayString = 2;
   public static final CommonFieldFormatConditionFormulaType suppressIfDuplicated = new CommonFieldFormatConditionFormulaType(0);
   public static final CommonFieldFormatConditionFormulaType useSystemDefault = new CommonFieldFormatConditionFormulaType(1);
   public static final CommonFieldFormatConditionFormulaType displayString = new CommonFieldFormatConditionFormulaType(2);
   private int code = 0;

   private CommonFieldFormatConditionFormulaType(int code) {
      this.code = code;
   }

   public static final CommonFieldFormatConditionFormulaType from_int(int code) {
      switch(code) {
      case 0:
         return suppressIfDuplicated;
      case 1:
         return useSystemDefault;
      case 2:
         return displayString;
      default:
         // A code outside 0 to 2 throws IndexOutOfBoundsException.
         throw new IndexOutOfBoundsException();
      }
   }

   /**
    * Names match case-sensitively. An unknown name throws IllegalArgumentException, unlike the
    * IndexOutOfBoundsException from from_int, and a null name throws NullPointerException.
    */
   public static final CommonFieldFormatConditionFormulaType from_string(String name) {
      if(name.equals("SuppressIfDuplicated")) {
         return suppressIfDuplicated;
      } else if(name.equals("UseSystemDefault")) {
         return useSystemDefault;
      } else if(name.equals("DisplayString")) {
         return displayString;
      } else {
         throw new IllegalArgumentException();
      }
   }

   public String toString() {
      switch(this.code) {
      case 0:
         return "SuppressIfDuplicated";
      case 1:
         return "UseSystemDefault";
      case 2:
         return "DisplayString";
      // Reached only for a code outside 0 to 2, which none of the three constants holds.
      default:
         return null;
      }
   }

   public int value() {
      return this.code;
   }
}
