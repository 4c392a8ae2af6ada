/*
 * Holds a mutable rectangle as four edges, with width and height derived as right minus left and
 * bottom minus top. The empty flag is true only after the no-argument constructor or clear. Any
 * edge setter or the four-edge constructor turns it off, while include, offset, adjust and
 * transpose move edges without touching it.
 */
package com.dranetor.reports.formatter.formatter.grid;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public class Bounds
{
   int left;
   int top;
   int right;
   int bottom;
   boolean empty;

   public Bounds()
   {
      left = 0;
      top = 0;
      right = 0;
      bottom = 0;
      empty = true;
   }

   public Bounds(int left, int top, int right, int bottom)
   {
      this.left = left;
      this.top = top;
      this.right = right;
      this.bottom = bottom;
      empty = false;
   }

   public Bounds(Bounds source)
   {
      left = source.left;
      top = source.top;
      right = source.right;
      bottom = source.bottom;
      empty = source.empty;
   }

   public final int getLeft()
   {
      return left;
   }

   public final int getTop()
   {
      return top;
   }

   public final int getRight()
   {
      return right;
   }

   public final int getBottom()
   {
      return bottom;
   }

   public final int getWidth()
   {
      return right - left;
   }

   public final int getHeight()
   {
      return bottom - top;
   }

   public final void setLeft(int left)
   {
      this.left = left;
      empty = false;
   }

   public final void setTop(int top)
   {
      this.top = top;
      empty = false;
   }

   public final void setRight(int right)
   {
      this.right = right;
      empty = false;
   }

   public final void setBottom(int bottom)
   {
      this.bottom = bottom;
      empty = false;
   }

   public final boolean isEmpty()
   {
      return empty;
   }

   /**
    * Grows this rectangle edge by edge to cover bnds, and ignores a null argument. Neither empty
    * flag is consulted, so an empty (0,0,0,0) bounds including (10,10,20,20) becomes (0,0,20,20).
    */
   public void include(Bounds bnds)
   {
      if(bnds == null)
         return;
      if(bnds.top < top)
         top = bnds.top;
      if(bnds.left < left)
         left = bnds.left;
      if(bnds.right > right)
         right = bnds.right;
      if(bnds.bottom > bottom)
         bottom = bnds.bottom;
   }

   /**
    * Moves all four edges and keeps width and height: offset(5, -3) on (0,10,20,30) gives
    * (5,7,25,27).
    */
   public void offset(int deltaX, int deltaY)
   {
      left += deltaX;
      right += deltaX;
      top += deltaY;
      bottom += deltaY;
   }

   /**
    * Insets the rectangle, since positive deltas pull each edge inward: adjust(5,5,5,5) on
    * (0,0,100,50) gives (5,5,95,45).
    */
   public void adjust(int deltaLeft, int deltaTop, int deltaRight, int deltaBottom)
   {
      left += deltaLeft;
      right -= deltaRight;
      top += deltaTop;
      bottom -= deltaBottom;
   }

   public void copyFrom(Bounds source)
   {
      // A null source trips the assertion and leaves this object unchanged.
      if(source == null)
      {
         CrystalAssert.check(false, "Null Pointer passed into method");
         return;
      } else
      {
         left = source.left;
         top = source.top;
         right = source.right;
         bottom = source.bottom;
         empty = source.empty;
         return;
      }
   }

   public void clear()
   {
      bottom = 0;
      top = 0;
      right = 0;
      left = 0;
      empty = true;
   }

   // Swaps width and height, keeping the top-left corner
   public void transpose()
   {
      // Example: left 10, top 20, right 40, bottom 30 has width 30 and height 10, so right becomes
      // 20 and bottom becomes 50.
      int width = right - left;
      int height = bottom - top;
      right = left + height;
      bottom = top + width;
   }
}
