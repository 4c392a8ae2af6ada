/*
 * Models a two-valued setting as a closed set of instances. The constructor is private, so only
 * automatic and manual exist, and each carries an int code that fromInt, fromString, toString and
 * value convert between.
 */
package com.dranetor.sdk.occa.report.definition;

final class AutoManualMode {
   public static final AutoManualMode automatic = new AutoManualMode(0);
   public static final AutoManualMode manual = new AutoManualMode(1);
   public static final int automaticIndex = 0;
   public static final int manualIndex = 1;
   private int code = 0;

   private AutoManualMode(int code) {
      this.code = code;
   }

   /**
    * Maps 0 to automatic and 1 to manual, the same codes as automaticIndex and manualIndex. Any
    * other int throws IndexOutOfBoundsException.
    */
   public static final AutoManualMode fromInt(int value) {
      switch (value) {
         case 0:
            return automatic;
         case 1:
            return manual;
         default:
            throw new IndexOutOfBoundsException();
      }
   }

   public static final AutoManualMode fromString(String name) {
      if (name.equals("Automatic")) {
         return automatic;
      } else if (name.equals("Manual")) {
         return manual;
      } else {
         throw new IllegalArgumentException();
      }
   }

   public String toString() {
      switch (this.code) {
         case 0:
            return "Automatic";
         case 1:
            return "Manual";
         default:
            return null;
      }
   }

   public int value() {
      return this.code;
   }
}
