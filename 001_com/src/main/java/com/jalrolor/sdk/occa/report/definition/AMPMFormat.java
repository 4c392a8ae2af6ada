/*
 * Type-safe enumeration of two values, before (code 0) and after (code 1), each a shared singleton
 * that converts to and from its int code and its exact string name.
 */
package com.jalrolor.sdk.occa.report.definition;

public final class AMPMFormat {
   public static final int _before = 0;
   public static final int _after = 1;
   public static final AMPMFormat before = new AMPMFormat(0);
   public static final AMPMFormat after = new AMPMFormat(1);
   private int code = 1;

   private AMPMFormat(int code) {
      this.code = code;
   }

   /**
    * Unknown codes throw IndexOutOfBoundsException rather than returning null.
    */
   public static final AMPMFormat from_int(int value) {
      switch (value) {
         case 0:
            return before;
         case 1:
            return after;
         default:
            throw new IndexOutOfBoundsException();
      }
   }

   /**
    * The match is exact and case-sensitive. A null name throws NullPointerException from equals,
    * and any other unknown name throws IndexOutOfBoundsException.
    */
   public static final AMPMFormat from_string(String name) {
      if (name.equals("Before")) {
         return before;
      } else if (name.equals("After")) {
         return after;
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   public String toString() {
      switch (this.code) {
         case 0:
            return "Before";
         case 1:
            return "After";
         default:
            return null;
      }
   }

   public int value() {
      return this.code;
   }
}
