/*
 * Closed set of four chart kinds, each with an int code and a display name. from_int and
 * from_string map a code or name back to one of the four shared instances; the constructor is
 * private, so these instances are the only ones and can be compared by identity.
 */
package com.dranetor.sdk.occa.report.definition;

public final class ChartType
{

   public static final int _group = 0;
   public static final int _detail = 1;
   public static final int _crossTab = 2;
   public static final int _OLAP = 3;

   public static final ChartType group = new ChartType(_group);
   public static final ChartType detail = new ChartType(_detail);
   public static final ChartType crossTab = new ChartType(_crossTab);
   public static final ChartType OLAP = new ChartType(_OLAP);

   public static final ChartType from_int(int value)
   {
      switch (value)
      {
         case _group: return group;
         case _detail: return detail;
         case _crossTab: return crossTab;
         case _OLAP: return OLAP;
         default: throw new IndexOutOfBoundsException();
      }
   }

   /**
    * Matching is exact and case-sensitive, so "group" throws IndexOutOfBoundsException, and a null
    * value throws NullPointerException.
    */
   public static final ChartType from_string(String value)
   {
      if(value.equals("Group")) return group;
      if(value.equals("Detail")) return detail;
      if(value.equals("CrossTab")) return crossTab;
      if(value.equals("OLAP")) return OLAP;
      throw new IndexOutOfBoundsException();
   }

   private ChartType(int code)
   {
      this.code = code;
   }

   /**
    * The trailing null is never reached, because the private constructor is only ever called with
    * the four known codes.
    */
   public String toString()
   {
      switch (code)
      {
         case _group: return "Group";
         case _detail: return "Detail";
         case _crossTab: return "CrossTab";
         case _OLAP: return "OLAP";
      }
      return null;
   }

   public int value()
   {
      return code;
   }


   private int code = 0;
}
