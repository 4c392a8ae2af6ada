/*
 * A type-safe enumeration of four chart kinds, each a shared instance holding an int code from 0
 * to 3. from_int and from_string map codes and names to those instances, and value and toString
 * give them back, so callers can compare instances with ==.
 */
package com.jalrolor.sdk.occa.report.definition;

public final class ChartType {
   public static final int _group = 0;
   public static final int _detail = 1;
   public static final int _crossTab = 2;
   public static final int _OLAP = 3;
   public static final ChartType group = new ChartType(0);
   public static final ChartType detail = new ChartType(1);
   public static final ChartType crossTab = new ChartType(2);
   public static final ChartType OLAP = new ChartType(3);
   private int code = 0;

   private ChartType(int code) {
      this.code = code;
   }

   public static final ChartType from_int(int code) {
      switch(code) {
      case 0:
         return group;
      case 1:
         return detail;
      case 2:
         return crossTab;
      case 3:
         return OLAP;
      default:
         // A code outside 0 to 3 throws IndexOutOfBoundsException rather than returning null.
         throw new IndexOutOfBoundsException();
      }
   }

   /**
    * Names match case-sensitively, so "Group" matches but "group" throws
    * IndexOutOfBoundsException. A null name throws NullPointerException.
    */
   public static final ChartType from_string(String name) {
      if(name.equals("Group")) {
         return group;
      } else if(name.equals("Detail")) {
         return detail;
      } else if(name.equals("CrossTab")) {
         return crossTab;
      } else if(name.equals("OLAP")) {
         return OLAP;
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   public String toString() {
      switch(this.code) {
      case 0:
         return "Group";
      case 1:
         return "Detail";
      case 2:
         return "CrossTab";
      case 3:
         return "OLAP";
      // Reached only for a code outside 0 to 3, which none of the four constants holds.
      default:
         return null;
      }
   }

   public int value() {
      return this.code;
   }
}
