/*
 * Defines a fixed set of property type constants that are compared by identity. Each carries the
 * int code that FormatProperty.create switches on, and the private constructor keeps these six
 * objects the only instances.
 */
package com.jalrolor.reports.reportdefinition;

public class FormatPropertyType {
   public static final int BOOLEAN_CODE = 0;
   public static final int INTEGER_CODE = 1;
   public static final int DOUBLE_CODE = 2;
   public static final int COLOUR_CODE = 3;
   public static final int STRING_CODE = 4;
   public static final int UNKNOWN_CODE = 5;
   /**
    * Each instance's code matches the int constant of the same name one for one.
    */
   public static final FormatPropertyType BOOLEAN = new FormatPropertyType(0);
   public static final FormatPropertyType INTEGER = new FormatPropertyType(1);
   public static final FormatPropertyType DOUBLE = new FormatPropertyType(2);
   public static final FormatPropertyType COLOUR = new FormatPropertyType(3);
   public static final FormatPropertyType STRING = new FormatPropertyType(4);
   public static final FormatPropertyType UNKNOWN = new FormatPropertyType(5);
   private int typeCode;

   private FormatPropertyType(int i) {
      this.typeCode = i;
   }

   public int getCode() {
      return this.typeCode;
   }
}
