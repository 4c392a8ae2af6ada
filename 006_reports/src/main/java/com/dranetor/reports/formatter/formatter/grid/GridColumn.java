/*
 * Models one strip of cells with a size, a maxEnd that recalcMaxEnd raises to the tallest item
 * height, and the items placed in it. Alongside the items it keeps freeSpans, the gaps along the
 * items' left-to-right axis, and addItem carves each new item's range out of the span that holds
 * it. isRangeFree and canShift search those spans to decide whether a range fits. canShift also
 * reports in a ColumnSplit how far an item would have to move to fit. alignItems and compactItems
 * move items vertically so their edges meet positions derived from size.
 */
package com.dranetor.reports.formatter.formatter.grid;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.modeldump.LayoutItem;
import com.dranetor.reports.formatter.formatter.modeldump.ListSearch;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GridColumn
{
   /**
    * Orders columns by size, then by maxEnd, both ascending. Null or non-GridColumn arguments
    * throw IllegalArgumentException.
    */
   public static class ColumnComparator implements Comparator
   {
      public ColumnComparator()
      {
      }

      public int compare(Object a, Object b)
      {
         if(a == null || b == null)
            throw new IllegalArgumentException();
         if(!(a instanceof GridColumn) || !(b instanceof GridColumn))
           throw new IllegalArgumentException();
         GridColumn colRight1 = (GridColumn)a;
         GridColumn colRight2 = (GridColumn)b;
         int free1 = colRight1.getSize();
         int free2 = colRight2.getSize();
         int size1 = colRight1.getMaxEnd();
         int size2 = colRight2.getMaxEnd();
         if(free1 < free2)
            return -1;
         if(free1 > free2)
            return 1;
         if(size1 < size2)
            return -1;
         return size1 <= size2 ? 0 : 1;
      }
   }

   /**
    * Result holder for canShift, which sets at most one field per call: the distance toward lower
    * coordinates (backShift) or toward higher ones (forwardShift).
    */
   public static class ColumnSplit
   {

      public int backShift;
      public int forwardShift;

      public ColumnSplit()
      {
	      forwardShift=0;
         backShift = 0;
      }
   }


   private int size;
   private int maxEnd;
   private boolean dirty;
   private LayoutItem metrics;
   /**
    * GridCells in insertion order until alignItems sorts them by left edge.
    */
   private List items;
   // Free ranges between the items, kept sorted by start; a zero-length span is open-ended
   private List freeSpans;


   GridColumn()
   {
      size = 0;
      maxEnd = 0;
      dirty = false;
      items = new ArrayList();
      freeSpans = new ArrayList();
      metrics = null;
   }

   GridColumn(int size, int maxEnd)
   {
      this.size = size;
      this.maxEnd = maxEnd;
      dirty = false;
      items = new ArrayList();
      freeSpans = new ArrayList();
      metrics = null;
   }

   public final int getSize()
   {
      return size;
   }

   public final void setSize(int size)
   {
      this.size = size;
   }

   /**
    * The line's height: the column's size.
    */
   public final int getHeight()
   {
      return size;
   }

   /**
    * The baseline offset from the line's top: the height of its tallest item (maxEnd).
    */
   public final int getBaseline()
   {
      return maxEnd;
   }

   public final void setMaxEnd(int maxEnd)
   {
      this.maxEnd = maxEnd;
   }

   public final int getMaxEnd()
   {
      return maxEnd;
   }

   public final int getFreeSpace()
   {
      return size - maxEnd;
   }

   /**
    * True when the argument lies between getFreeSpace and size inclusive. With size 100 and the
    * maxEnd field at 30, free space is 70, so 80 passes and 60 fails.
    */
   public final boolean isWithin(int maxEnd)
   {
      return maxEnd <= size && maxEnd >= getFreeSpace();
   }

   /**
    * Same test widened by tolerance at both ends; tolerance 10 lets 60 through in the example
    * above.
    */
   public final boolean isWithinTolerance(int maxEnd, int tolerance)
   {
      return maxEnd <= size + tolerance && maxEnd >= getFreeSpace() - tolerance;
   }

   public final void setMetrics(LayoutItem metrics)
   {
      this.metrics = metrics;
   }

   public final LayoutItem getMetrics()
   {
      return metrics;
   }

   public final void setDirty(boolean dirty)
   {
      this.dirty = dirty;
   }

   public final boolean isDirty()
   {
      return dirty;
   }

   public final int getItemCount()
   {
      return items.size();
   }

   public final GridCell getItem(int idx)
   {
      return (GridCell)items.get(idx);
   }

   public void addItem(GridCell item)
   {
      // An attached item clears the dirty flag while a detached one leaves it unchanged, and the
      // item is linked to this column before any span work.
      if(!item.isDetached())
         dirty = false;
      item.setStrip(this);
      items.add(item);
      if(1 == items.size())
      {
         // The first item splits the axis into a bounded span from 0 to one before its left edge
         // and an open-ended span from one past its right edge. Left 10 and right 40 give start 0
         // length 9, and start 41 length 0.
         Span rightSpan = new Span(0, item.getBounds().getLeft() - 1);
         Span leftSpan = new Span(item.getBounds().getRight() + 1, 0);
         freeSpans.add(rightSpan);
         freeSpans.add(leftSpan);
      } else
      {
         // Split the free span that holds the new item into the parts left and right of it
         Span key = new Span(item.getBounds().getLeft(), 0);
         ListSearch.SearchResult b1=ListSearch.search(freeSpans, key, false, false);
         Span s=(Span)b1.found;
         Span found = s;
         if(found == null)
         {
            CrystalAssert.check(false, "found slot should not be null");
            return;
         }
         freeSpans.remove(b1.index);
         int insertAt = b1.index;
         Span leftFS = new Span();
         Span rightFS = new Span();
         leftFS.start = found.start;
         leftFS.length = item.getBounds().getLeft() - found.start - 1;
         // Fragments of length 2 or less are dropped. A found open-ended span at 41 with an item
         // from 50 to 70 leaves a left fragment with start 41 and length 8.
         if(leftFS.length > 2)
            freeSpans.add(insertAt++, leftFS);
         rightFS.start = item.getBounds().getRight() + 1;
         // An open-ended span stays open past the item, starting at 71 in the example. A bounded
         // one keeps the rest up to its end, so an end of 81 leaves length 81 - 70 - 1 = 10.
         if(0 == found.length)
         {
            rightFS.length = 0;
            freeSpans.add(insertAt, rightFS);
         } else
         {
            rightFS.length = found.getEnd() - item.getBounds().getRight() - 1;
            if(rightFS.length > 2)
               freeSpans.add(insertAt, rightFS);
         }
      }
   }

   /**
    * Starts from the current maxEnd, so it only ever raises it to the greatest item height; an
    * empty column leaves it unchanged.
    */
   public void recalcMaxEnd()
   {
      int len = items.size();
      if(0 == len)
         return;
      GridCell item = null;
      for(int idx = 0; idx < len; idx++)
      {
         item = (GridCell)items.get(idx);
         if(null == item)
         {
            CrystalAssert.check(false);
            continue;
         }
         int bottom = item.getBounds().getHeight();
         if(bottom > maxEnd)
            maxEnd = bottom;
      }

   }

   /**
    * Grows size by delta and moves every item through shiftBy with top and delta as its two
    * offsets, without dragging siblings.
    */
   public void extendAt(int top, int delta)
   {
      size += delta;
      int len = items.size();
      GridCell item = null;
      for(int idx = 0; idx < len; idx++)
      {
         item = (GridCell)items.get(idx);
         if(item == null)
         {
            CrystalAssert.check(false);
            continue;
         }
         item.shiftBy(top, delta, false);
      }

   }

   /**
    * Sorts items by left edge, which reorders the list that getItem indexes, then moves each item
    * vertically. With bottom set, the item's bottom lands on size (size 100 and bottom 90 give
    * +10); otherwise its top lands on size minus maxEnd. Passing true lets siblings that are not
    * laid out follow.
    */
   public void alignItems(boolean bottom)
   {
      int len = items.size();
      if(0 == len)
         return;
      Collections.sort(items, new GridCell.ItemLeftComparator());
      GridCell item = null;
      for(int idx = 0; idx < len; idx++)
      {
         item = (GridCell)items.get(idx);
         int delta;
         if(bottom)
            delta = size - item.getBounds().getBottom();
         else
            delta = size - maxEnd - item.getBounds().getTop();
         if(0 != delta)
            item.shiftBy(0, delta, true);
      }

   }

   /**
    * Moves each item so whichever of its top and bottom is nearer to size ends on size. Size 100,
    * top 95 and bottom 120 give delta 5 rather than -20, and ties choose the bottom.
    */
   public void compactItems()
   {
      int len = items.size();
      if(0 == len)
         return;
      GridCell item = null;
      for(int idx = 0; idx < len; idx++)
      {
         item = (GridCell)items.get(idx);
         int delta1 = getSize() - item.getBounds().getTop();
         int delta2 = getSize() - item.getBounds().getBottom();
         int delta;
         if(Math.abs(delta1) < Math.abs(delta2))
            delta = delta1;
         else
            delta = delta2;
         if(0 != delta)
            item.shiftBy(0, delta, false);
      }

   }

   /**
    * When a1 <= a2 the first range must end past a2 to overlap, so (0,10) and (10,20) do not
    * intersect.
    */
   public boolean intersects(int a1, int b1, int a2, int b2)
   {
      if(a1 <= a2)
         return b1 > a2;
      else
         return b2 >= a1;
   }

   /**
    * An empty column has no spans yet and counts as all free. Otherwise the span found for top
    * decides, and an open-ended span counts as free without further checks.
    */
   public boolean isRangeFree(int top, int bottom)
   {
      if(0 == items.size())
         return true;
      int slotCount = freeSpans.size();
      Span key = new Span(top, bottom - top);
      ListSearch.SearchResult b1=ListSearch.search(freeSpans, key, false, false);
      Span s=(Span)b1.found;
      Span foundSpan = s;
      if(null == foundSpan)
         return false;
      if(foundSpan.isEmpty())
         return true;
      return foundSpan.containsRange(top, bottom);
   }

   public boolean canShift(GridCell item, int backLimit, int forwardLimit, ColumnSplit solution)
   {
      if(item == null || solution == null)
      {
         CrystalAssert.check(false);
         return false;
      }
      if(0 == items.size())
         return true;
      int slotCount = freeSpans.size();
      Bounds srcSpace = item.getBounds();
      int width = srcSpace.getWidth();
      int left = srcSpace.getLeft();
      int right = srcSpace.getRight();
      Span rangeSpan = new Span(left, right - left);
      ListSearch.SearchResult b1=ListSearch.search(freeSpans, rangeSpan, false, false);
      Span s=(Span)b1.found;
      Span foundSpan = s;
      int foundIndex = b1.index;
      if(foundSpan == null)
      {
         CrystalAssert.check(false);
         return false;
      }
      if(foundSpan.isEmpty())
         return true;
      // When the found span ends at or before the item's left edge, the next span is tried;
      // running off the list fails.
      if(foundSpan.getEnd() <= left)
      {
         if(++foundIndex < slotCount)
            foundSpan = (Span)freeSpans.get(foundIndex);
         else
         {
            CrystalAssert.check(false);
            return false;
         }
      }
      if(foundSpan.containsRange(left, right))
         return true;
      if(backLimit <= 0 && forwardLimit <= 0)
         return false;
      // Starting before the span needs a back shift of start minus left. A span from 50 to 80 and
      // an item from 45 to 70 give 5, which is accepted when backLimit is at least 5.
      if(left < foundSpan.start)
      {
         int shift = foundSpan.start - left;
         if(shift > backLimit)
            return false;
         solution.backShift = shift;
      } else
      {
         // Otherwise the overhang past the span's end becomes the forward shift: an item from 60
         // to 90 in a span from 50 to 80 gives 10.
         if(right <= foundSpan.getEnd())
         {
            CrystalAssert.check(false);
            return false;
         }
         int shift = right - foundSpan.getEnd();
         if(shift > forwardLimit)
            return false;
         solution.forwardShift = shift;
      }
      return true;
   }
}
