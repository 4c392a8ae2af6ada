/*
 * Immutable set of four int margins around a bordered object, constructed only inside this
 * package.
 */
package com.dranetor.sdk.occa.report.definition;

public class BorderMargins
{
   private final int top;
   private final int left;
   private final int bottom;
   private final int right;

   /**
    * Arguments run top, left, bottom, right, not clockwise.
    */
   BorderMargins( int top, int left, int bottom, int right )
   {
      this.top = top;
      this.left = left;
      this.bottom = bottom;
      this.right = right;
   }


   public int getTop()
   {
      return this.top;
   }

   public int getLeft()
   {
      return this.left;
   }

   public int getBottom()
   {
      return this.bottom;
   }

   public int getRight()
   {
      return this.right;
   }
}
