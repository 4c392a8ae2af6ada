/*
 * Closed set of five boolean display styles. Each style is a single shared instance with an
 * integer code from 0 to 4 and a text name used in XML. from_int and from_string map codes and
 * names back to the same instances, and toString produces exactly the names that from_string
 * accepts, so a value written as text reads back as the same object.
 */
package com.jalrolor.sdk.occa.report.definition;

public final class BooleanOutputFormat {
   public static final int _trueOrFalse = 0;
   public static final int _TOrF = 1;
   public static final int _yesOrNo = 2;
   public static final int _YOrN = 3;
   public static final int _oneOrZero = 4;
   public static final BooleanOutputFormat trueOrFalse = new BooleanOutputFormat(0);
   public static final BooleanOutputFormat TOrF = new BooleanOutputFormat(1);
   public static final BooleanOutputFormat yesOrNo = new BooleanOutputFormat(2);
   public static final BooleanOutputFormat YOrN = new BooleanOutputFormat(3);
   public static final BooleanOutputFormat oneOrZero = new BooleanOutputFormat(4);
   private int code = 0;

   /**
    * Private, so only the five constants exist, and comparing them with == is reliable, as
    * BooleanFieldFormat.hasContent does.
    */
   private BooleanOutputFormat(int value) {
      this.code = value;
   }

   /**
    * For example, from_int(2) returns yesOrNo; codes outside 0 to 4 throw
    * IndexOutOfBoundsException.
    */
   public static final BooleanOutputFormat from_int(int level) {
      switch(level) {
      case 0:
         return trueOrFalse;
      case 1:
         return TOrF;
      case 2:
         return yesOrNo;
      case 3:
         return YOrN;
      case 4:
         return oneOrZero;
      default:
         throw new IndexOutOfBoundsException();
      }
   }

   /**
    * Matching is exact and case-sensitive: "YesOrNo" returns yesOrNo, but "yesorno" throws
    * IndexOutOfBoundsException.
    */
   public static final BooleanOutputFormat from_string(String text) {
      if (text.equals("TrueOrFalse")) {
         return trueOrFalse;
      } else if (text.equals("TOrF")) {
         return TOrF;
      } else if (text.equals("YesOrNo")) {
         return yesOrNo;
      } else if (text.equals("YOrN")) {
         return YOrN;
      } else if (text.equals("OneOrZero")) {
         return oneOrZero;
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   /**
    * Each case breaks, so every one of the five codes gives its own name, matching the strings
    * from_string accepts.
    */
   public String toString() {
      String msg = null;
      switch(this.code) {
      case 0:
         msg = "TrueOrFalse";
         break;
      case 1:
         msg = "TOrF";
         break;
      case 2:
         msg = "YesOrNo";
         break;
      case 3:
         msg = "YOrN";
         break;
      case 4:
         msg = "OneOrZero";
      }

      return msg;
   }

   public int value() {
      return this.code;
   }
}
