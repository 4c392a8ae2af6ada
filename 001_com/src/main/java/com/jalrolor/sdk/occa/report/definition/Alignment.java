/*
 * Type-safe enumeration of six alignment values, each a singleton built from a code 0 to 5, with
 * lookup by code or by name and conversion back. from_int, from_string and toString must list the
 * same codes and names, so adding a value means extending all three. Only these six constants can
 * exist, so callers can compare them with ==.
 */
package com.jalrolor.sdk.occa.report.definition;

public final class Alignment {
   public static final int _useDefault = 0;
   public static final int _left = 1;
   public static final int _horizontalCenter = 2;
   public static final int _right = 3;
   public static final int _justified = 4;
   public static final int _decimal = 5;
   public static final Alignment useDefault = new Alignment(0);
   public static final Alignment left = new Alignment(1);
   public static final Alignment horizontalCenter = new Alignment(2);
   public static final Alignment right = new Alignment(3);
   public static final Alignment justified = new Alignment(4);
   public static final Alignment decimal = new Alignment(5);
   /**
    * The initial 1 is always overwritten by the constructor.
    */
   private int code = 1;

   private Alignment(int code) {
      this.code = code;
   }

   public static final Alignment from_int(int value) {
      switch (value) {
         case 0:
            return useDefault;
         case 1:
            return left;
         case 2:
            return horizontalCenter;
         case 3:
            return right;
         case 4:
            return justified;
         case 5:
            return decimal;
         default:
            throw new IndexOutOfBoundsException();
      }
   }

   /**
    * The name for useDefault is "Default", not the field name. Matching is case-sensitive, so
    * "left" throws IndexOutOfBoundsException, and a null name throws NullPointerException.
    */
   public static final Alignment from_string(String name) {
      if (name.equals("Default")) {
         return useDefault;
      } else if (name.equals("Left")) {
         return left;
      } else if (name.equals("HorizontalCenter")) {
         return horizontalCenter;
      } else if (name.equals("Right")) {
         return right;
      } else if (name.equals("Justified")) {
         return justified;
      } else if (name.equals("Decimal")) {
         return decimal;
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   public String toString() {
      switch (this.code) {
         case 0:
            return "Default";
         case 1:
            return "Left";
         case 2:
            return "HorizontalCenter";
         case 3:
            return "Right";
         case 4:
            return "Justified";
         case 5:
            return "Decimal";
         // Not reached by the six constants, because the private constructor is only called with 0
         // to 5.
         default:
            return null;
      }
   }

   public int value() {
      return this.code;
   }
}
