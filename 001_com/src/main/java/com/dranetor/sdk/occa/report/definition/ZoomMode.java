/*
 * Three fit modes for zooming, as fixed instances with codes 0 to 2 whose names appear both in the
 * string constants and in from_string and toString. Here code is final, so an instance's code
 * cannot change after construction.
 */
package com.dranetor.sdk.occa.report.definition;

public final class ZoomMode {
   public static final ZoomMode fitBothSides = new ZoomMode(0);
   public static final ZoomMode fitOneSide = new ZoomMode(1);
   public static final ZoomMode fitFullSize = new ZoomMode(2);
   public static final int _fitBothSides = 0;
   public static final int _fitOneSide = 1;
   public static final int _fitFullSize = 2;
   /**
    * These hold exactly the names that from_string accepts and toString returns, so they can be
    * passed to from_string without a spelling mismatch.
    */
   public static final String FIT_BOTH_SIDES = "fitBothSides";
   public static final String FIT_ONE_SIDE = "fitOneSide";
   public static final String FIT_FULL_SIZE = "fitFullSize";
   private final int code;

   private ZoomMode(int code) {
      this.code = code;
   }

   public static ZoomMode from_int(int value) {
      switch (value) {
         case 0:
            return fitBothSides;
         case 1:
            return fitOneSide;
         case 2:
            return fitFullSize;
         default:
            throw new IndexOutOfBoundsException();
      }
   }

   /**
    * Case-sensitive: any name outside the three, such as "FitOneSide", throws
    * IndexOutOfBoundsException.
    */
   public static ZoomMode from_string(String name) {
      if (name.equals("fitBothSides")) {
         return fitBothSides;
      } else if (name.equals("fitOneSide")) {
         return fitOneSide;
      } else if (name.equals("fitFullSize")) {
         return fitFullSize;
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   public String toString() {
      switch (this.code) {
         case 0:
            return "fitBothSides";
         case 1:
            return "fitOneSide";
         case 2:
            return "fitFullSize";
         default:
            return null;
      }
   }

   public int value() {
      return this.code;
   }
}
