/*
 * Closed set of totaller-node option values with one member, IsLeafNode, mapped both ways between
 * the int code 1, the shared constant and its XML text.
 */
package com.jalrolor.sdk.occa.report.data;

public final class TotallerNodeOptions
{
   public static final int _isLeafNode = 1;
   public static final TotallerNodeOptions isLeafNode = new TotallerNodeOptions(1);
   private int value = 0;

   private TotallerNodeOptions(int x)
   {
      this.value = x;
   }

   /**
    * Any code other than 1 throws IndexOutOfBoundsException.
    */
   public final static TotallerNodeOptions from_int(int i)
   {
      switch (i)
      {
         case 1:
            return isLeafNode;
         default:
            break;
      }
      throw new IndexOutOfBoundsException();
   }

   /**
    * The match is exact and case-sensitive; a null argument throws NullPointerException.
    */
   public final static TotallerNodeOptions from_string(String s)
   {
      if (s.equals("IsLeafNode"))
         return isLeafNode;

      throw new IndexOutOfBoundsException();
   }

   /**
    * Gives the text that from_string reads back; the null branch is unreachable because the only
    * instance holds value 1.
    */
   public String toString()
   {
      switch (this.value)
      {
         case 1:
            return "IsLeafNode";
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
