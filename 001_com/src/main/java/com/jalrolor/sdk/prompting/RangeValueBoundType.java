/*
 * Defines a closed set of three bound kinds as an enum-like class. The private constructor means
 * noBound, exclusive and inclusive are the only instances, so they can be compared with ==.
 * fromInt maps the codes 0 to 2, and from_string maps the texts Unbounded, Exclusive and
 * Inclusive, onto those instances. toString returns the same texts.
 */
package com.jalrolor.sdk.prompting;

public final class RangeValueBoundType {
   public static final int _noBound = 0;
   public static final int _exclusive = 1;
   public static final int _inclusive = 2;
   public static final RangeValueBoundType noBound = new RangeValueBoundType(0);
   public static final RangeValueBoundType exclusive = new RangeValueBoundType(1);
   public static final RangeValueBoundType inclusive = new RangeValueBoundType(2);
   private final int code;

   private RangeValueBoundType(int code) {
      this.code = code;
   }

   /**
    * Any code outside 0 to 2 throws IndexOutOfBoundsException; for example, fromInt(3) throws.
    */
   public static RangeValueBoundType fromInt(int value) throws IndexOutOfBoundsException {
      switch (value) {
         case 0:
            return noBound;
         case 1:
            return exclusive;
         case 2:
            return inclusive;
         default:
            throw new IndexOutOfBoundsException();
      }
   }

   public static final RangeValueBoundType from_string(String text) throws IndexOutOfBoundsException {
      if (text.equals("Unbounded")) {
         return noBound;
      } else if (text.equals("Exclusive")) {
         return exclusive;
      } else if (text.equals("Inclusive")) {
         return inclusive;
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   public int value() {
      return this.code;
   }

   public String toString() {
      switch (this.code) {
         case 0:
            return "Unbounded";
         case 1:
            return "Exclusive";
         case 2:
            return "Inclusive";
         default:
            return null;
      }
   }
}
