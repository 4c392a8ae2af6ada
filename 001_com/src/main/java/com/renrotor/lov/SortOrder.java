/*
 * Sort direction, with helpers that convert between constant names, ordinals and numbers; any
 * input they do not recognise falls back to Ascending.
 */
package com.renrotor.lov;

public enum SortOrder
{
   NoSort,
   Ascending,
   Descending;
   
   /**
    * Matching is exact and case-sensitive, so "descending" yields Ascending's ordinal 1. A null
    * name throws NullPointerException.
    */
   public static int toInt(String intName)
   {
      int result = Ascending.ordinal();
      
      if (intName.equals(NoSort.toString()))
         result = NoSort.ordinal();
      else if (intName.equals(Ascending.toString()))
         result = Ascending.ordinal();
      else if (intName.equals(Descending.toString()))
         result = Descending.ordinal();
      
      return result;
   }
   
   /**
    * Cases 0 and 2 match the ordinals of NoSort and Descending, so fromInt(toInt(s)) returns the
    * constant for any valid name; every other number, such as 1 or -5, gives Ascending.
    */
   public static SortOrder fromInt(int i)
   {
      SortOrder result = SortOrder.Ascending;
      switch (i){
         case 0:
            result = SortOrder.NoSort;
            break;
         case 2:
            result = SortOrder.Descending;
            break;
         default:
            result = SortOrder.Ascending;
            break;
      }
      return result;
   }
   
   /**
    * Uses the same mapping as fromInt but returns the name, so 2 gives "Descending" and 7 gives
    * "Ascending".
    */
   public static String intToString(int i)
   {
      String result = SortOrder.Ascending.toString();
      
      switch (i){
      case 0:
         result = SortOrder.NoSort.toString();
         break;
      case 2:
         result = SortOrder.Descending.toString();
         break;
      default:
         result = SortOrder.Ascending.toString();
         break;
      }

      return result;
   }
   
}
