/*
 * Defines a closed set of four grid choices as singletons with int codes 0 to 3. Each choice
 * converts to and from its code and its display name.
 */
package com.dranetor.sdk.occa.report.definition;

public final class GridType {
   public static final int _none = 0;
   public static final int _minor = 1;
   public static final int _major = 2;
   public static final int _both = 3;
   public static final GridType none;
   public static final GridType minor;
   public static final GridType major;
   public static final GridType both;
   private int code = 0;

   private GridType(int code) {
      this.code = code;
   }

   /**
    * An unknown code throws IllegalArgumentException, while from_string throws
    * IndexOutOfBoundsException for an unknown name.
    */
   public static final GridType from_int(int value) {
      switch(value) {
      case 0:
         return none;
      case 1:
         return minor;
      case 2:
         return major;
      case 3:
         return both;
      default:
         throw new IllegalArgumentException();
      }
   }

   /**
    * Names match case-sensitively and are exactly the strings toString returns. A null argument
    * throws NullPointerException from equals.
    */
   public static final GridType from_string(String enumVal) {
      if (enumVal.equals("None")) {
         return none;
      } else if (enumVal.equals("Minor")) {
         return minor;
      } else if (enumVal.equals("Major")) {
         return major;
      } else if (enumVal.equals("Both")) {
         return both;
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   /**
    * The null default is reached only for a code outside 0 to 3, and the static block creates no
    * such code.
    */
   public String toString() {
      switch(this.code) {
      case 0:
         return "None";
      case 1:
         return "Minor";
      case 2:
         return "Major";
      case 3:
         return "Both";
      default:
         return null;
      }
   }

   public int value() {
      return this.code;
   }

   static {
      // Each instance is built once at class load, so identity comparison with == tells them
      // apart.
      none = new GridType(0);
      minor = new GridType(1);
      major = new GridType(2);
      both = new GridType(3);
   }
}
