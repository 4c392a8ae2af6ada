/*
 * Enum-like type for how page areas are paired in an export: three shared instances each hold an
 * int code, lookups map an int or a text name to an instance, and toString returns the same text
 * from_string accepts.
 */
package com.jalrolor.sdk.occa.report.exportoptions;

public final class ExportPageAreaPairKind {
   public static final int _noPageAreaPair = 0;
   public static final int _oncePerReport = 1;
   public static final int _forEachPage = 2;
   public static final ExportPageAreaPairKind noPageAreaPair = new ExportPageAreaPairKind(0);
   public static final ExportPageAreaPairKind oncePerReport = new ExportPageAreaPairKind(1);
   public static final ExportPageAreaPairKind forEachPage = new ExportPageAreaPairKind(2);
   private int code = 1;

   /**
    * Private, so only the three constants exist and comparing with == is enough.
    */
   private ExportPageAreaPairKind(int code) {
      this.code = code;
   }

   /**
    * Codes outside 0 to 2, such as 3 or -1, throw IndexOutOfBoundsException.
    */
   public static final ExportPageAreaPairKind from_int(int value) {
      switch(value) {
      case 0:
         return noPageAreaPair;
      case 1:
         return oncePerReport;
      case 2:
         return forEachPage;
      default:
         throw new IndexOutOfBoundsException();
      }
   }

   /**
    * Exact, case-sensitive match; unknown text throws IndexOutOfBoundsException and null throws
    * NullPointerException from value.equals.
    */
   public static final ExportPageAreaPairKind from_string(String value) {
      if (value.equals("NoPageAreaPair")) {
         return noPageAreaPair;
      } else if (value.equals("OncePerReport")) {
         return oncePerReport;
      } else if (value.equals("ForEachPage")) {
         return forEachPage;
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   /**
    * Every instance holds code 0, 1 or 2, so the null default is not reached.
    */
   public String toString() {
      switch(this.code) {
      case 0:
         return "NoPageAreaPair";
      case 1:
         return "OncePerReport";
      case 2:
         return "ForEachPage";
      default:
         return null;
      }
   }

   public int value() {
      return this.code;
   }
}
