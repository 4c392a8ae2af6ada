/*
 * Three-valued choice for how unspecified values are handled: merge, discard or keep separate,
 * with int codes 0 to 2 and matching XML text. from_int and from_string map codes and text to the
 * shared constants, toString maps back, and any other input throws IndexOutOfBoundsException.
 */
package com.jalrolor.sdk.occa.report.data;

public final class UnspecifiedValuesType
{
   public static final int _mergeValues = 0;
   public static final int _discardValues = 1;
   public static final int _separateValues = 2;
   public static final UnspecifiedValuesType mergeValues = new UnspecifiedValuesType(0);
   public static final UnspecifiedValuesType discardValues = new UnspecifiedValuesType(1);
   public static final UnspecifiedValuesType separateValues = new UnspecifiedValuesType(2);
   private int value = 0;

   /**
    * Private, so the three constants are the only instances and can be compared with ==.
    */
   private UnspecifiedValuesType(int x)
   {
      this.value = x;
   }

   public final static UnspecifiedValuesType from_int(int i)
   {
      switch (i)
      {
         case 0:
            return mergeValues;
         case 1:
            return discardValues;
         case 2:
            return separateValues;
         default:
            break;
      }
      throw new IndexOutOfBoundsException();
   }

   public final static UnspecifiedValuesType from_string(String s)
   {
      if (s.equals("MergeValues"))
         return mergeValues;

      if (s.equals("DiscardValues"))
         return discardValues;

      // Uses the same spelling toString writes for separateValues, so this value survives a write
      // and read.
      if (s.equals("SeperateValues"))
         return separateValues;

      throw new IndexOutOfBoundsException();
   }

   public String toString()
   {
      switch (this.value)
      {
         case 0:
            return "MergeValues";
         case 1:
            return "DiscardValues";
         case 2:
            return "SeperateValues";
         default:
            break;
      }
      return null;
   }

   public int value()
   {
      return this.value;
   }

}
