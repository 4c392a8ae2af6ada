/*
 * Type-safe integer kind with codes -1 to 11, each exposed both as an int constant and as one
 * shared instance. Named aliases such as DATABASE or PARAMETER reuse those instances rather than
 * creating new ones, so an alias and its numbered constant are the same object. getByte and
 * fromCode convert between instance and code.
 */
package com.dranetor.reports.reportdefinition;

public final class PartKind {
   public static final int UNKNOWN_CODE = -1;
   public static final int ZERO_CODE = 0;
   public static final int ONE_CODE = 1;
   public static final int TWO_CODE = 2;
   public static final int THREE_CODE = 3;
   public static final int FOUR_CODE = 4;
   public static final int FIVE_CODE = 5;
   public static final int SIX_CODE = 6;
   public static final int SEVEN_CODE = 7;
   public static final int EIGHT_CODE = 8;
   public static final int NINE_CODE = 9;
   public static final int TEN_CODE = 10;
   public static final int ELEVEN_CODE = 11;
   /**
    * The constructor is private, so these thirteen instances are the only PartKind values and
    * kinds can be compared with ==.
    */
   public static final PartKind UNKNOWN = new PartKind(-1);
   public static final PartKind ZERO = new PartKind(0);
   public static final PartKind ONE = new PartKind(1);
   public static final PartKind TWO = new PartKind(2);
   public static final PartKind THREE = new PartKind(3);
   public static final PartKind FOUR = new PartKind(4);
   public static final PartKind FIVE = new PartKind(5);
   public static final PartKind SIX = new PartKind(6);
   public static final PartKind SEVEN = new PartKind(7);
   public static final PartKind EIGHT = new PartKind(8);
   public static final PartKind NINE = new PartKind(9);
   public static final PartKind TEN = new PartKind(10);
   public static final PartKind ELEVEN = new PartKind(11);
   /*
    * The field-kind names the field definitions (CellValue.getFieldKind) and their readers use.
    * Codes follow the field definition type codes of the data interface (database 0, formula 1,
    * special variable 3, group name 4, parameter 5, running total 9, SQL expression 10, custom
    * function 11); the kinds that set has no code for take the codes it leaves free.
    */
   public static final PartKind DATABASE = ZERO;
   public static final PartKind FORMULA = ONE;
   public static final PartKind PLACEHOLDER = TWO;
   public static final PartKind SPECIAL_VARIABLE = THREE;
   public static final PartKind GROUP_NAME = FOUR;
   public static final PartKind PARAMETER = FIVE;
   public static final PartKind UNBOUND = SIX;
   public static final PartKind GROUP = SEVEN;
   public static final PartKind GROUP_SORT = EIGHT;
   public static final PartKind RUNNING_TOTAL = NINE;
   public static final PartKind SQL_EXPRESSION = TEN;
   public static final PartKind CUSTOM_FUNCTION = ELEVEN;
   /**
    * OTHER and NONE are both the UNKNOWN instance, so they cannot be told apart, and both come
    * back as UNKNOWN through fromCode.
    */
   public static final PartKind OTHER = UNKNOWN;
   public static final PartKind NONE = UNKNOWN;
   private int code = 0;

   private PartKind(int code) {
      this.code = code;
   }

   /**
    * Inverse of getByte: returns the shared instance for -1 through 11, so
    * fromCode(FORMULA.getByte()) yields ONE, the same object as FORMULA; any other code throws
    * IndexOutOfBoundsException.
    */
   public static final PartKind fromCode(int code) throws IndexOutOfBoundsException {
      switch(code) {
      case -1:
         return UNKNOWN;
      case 0:
         return ZERO;
      case 1:
         return ONE;
      case 2:
         return TWO;
      case 3:
         return THREE;
      case 4:
         return FOUR;
      case 5:
         return FIVE;
      case 6:
         return SIX;
      case 7:
         return SEVEN;
      case 8:
         return EIGHT;
      case 9:
         return NINE;
      case 10:
         return TEN;
      case 11:
         return ELEVEN;
      default:
         throw new IndexOutOfBoundsException();
      }
   }

   /**
    * Returns the code given at construction unchanged, in the range -1 to 11.
    */
   public int getByte() {
      return this.code;
   }
}
