/*
 * Represents one node in a tree of cells, each with a host GridNode, an optional parent, ordered
 * children, the GridColumn it sits in, an anchor cell and a LayoutItem extent. Geometry lives in
 * two Bounds, the outer bounds and the content bounds, and shiftBy moves only the outer one,
 * carrying the move down through every descendant. Children are built by host.createItem and
 * handed back through host.releaseItem. reset returns a cell to a reusable state for its pool. The
 * nested comparators order cells by their bounds for sorting.
 */
package com.dranetor.reports.formatter.formatter.grid;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.modeldump.LayoutItem;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GridCell
{
   /**
    * Orders cells by top, then left, then height, all ascending: two cells at top 10 with lefts 5
    * and 2 put the one at left 2 first. Null or non-GridCell arguments throw
    * IllegalArgumentException.
    */
   public static class CellComparator implements Comparator
   {
      public CellComparator()
      {
      }

      public int compare(Object o1, Object o2)
      {
      	if(o1 == null || o2 == null)
      	throw new IllegalArgumentException();
      	if(!(o1 instanceof GridCell) || !(o2 instanceof GridCell))
   	        throw new IllegalArgumentException();
         GridCell item1 = (GridCell)o1;
         GridCell item2 = (GridCell)o2;
         if(item1 == null)
         {
            CrystalAssert.check(false);
            return -1;
         }
         if(item2 == null)
         {
            CrystalAssert.check(false);
            return 1;
         }
         Bounds rc1 = item1.getBounds();
         Bounds rc2 = item2.getBounds();
         if(rc1.getTop() < rc2.getTop())
            return -1;
         if(rc1.getTop() > rc2.getTop())
            return 1;
         if(rc1.getLeft() < rc2.getLeft())
            return -1;
         if(rc1.getLeft() > rc2.getLeft())
            return 1;
         if(rc1.getHeight() < rc2.getHeight())
            return -1;
         return rc1.getHeight() <= rc2.getHeight() ? 0 : 1;
      }
   }

   /**
    * Orders cells by left edge alone, so cells sharing a left edge compare equal;
    * GridColumn.alignItems sorts its items with this comparator.
    */
   public static class ItemLeftComparator implements Comparator
   {
      public ItemLeftComparator()
      {
      }

      public int compare(Object o1, Object o2)
      {
      	if(o1 == null || o2 == null)
      	throw new IllegalArgumentException();
      	if(!(o1 instanceof GridCell) || !(o2 instanceof GridCell))
   	        throw new IllegalArgumentException();
         GridCell item1 = (GridCell)o1;
         GridCell item2 = (GridCell)o2;
         if(item1 == null)
         {
            CrystalAssert.check(false);
            return -1;
         }
         if(item2 == null)
         {
            CrystalAssert.check(false);
            return 1;
         }
         Bounds r1 = item1.getBounds();
         Bounds r2 = item2.getBounds();
         if(r1.getLeft() < r2.getLeft())
            return -1;
         return r1.getLeft() <= r2.getLeft() ? 0 : 1;
      }
   }

   /**
    * Orders cells by top edge alone, with the same argument checks as the other comparators.
    */
   public static class ItemTopComparator implements Comparator
   {
    public int compare(Object r1, Object r2)
    {
      	if(r1 == null || r2 == null)
      	throw new IllegalArgumentException();
      	if(!(r1 instanceof GridCell) || !(r2 instanceof GridCell))
   	        throw new IllegalArgumentException();
         GridCell item1 = (GridCell)r1;
         GridCell item2 = (GridCell)r2;
         if(item1 == null)
         {
            CrystalAssert.check(false);
            return -1;
         }
         if(item2 == null)
         {
            CrystalAssert.check(false);
            return 1;
         }
         Bounds rc1 = item1.getBounds();
         Bounds rc2 = item2.getBounds();
         if(rc1.getTop() < rc2.getTop())
            return -1;
         return rc1.getTop() <= rc2.getTop() ? 0 : 1;
      }
   }


   /**
    * Starts outside any tree, visible and clean, with two separate empty Bounds objects.
    */
   GridCell(int index, GridNode host)
   {
      this.host = host;
      this.index = index;
      parent = null;
      orderIndex = 0;
      strip = null;
      dirty = false;
      laidOut = false;
      detached = false;
      locked = false;
      selected = false;
      visible = true;
      extent = null;
      anchor = null;
      stretched = false;
      bounds = new Bounds();
      contentBounds = new Bounds();
      children = new ArrayList();
   }

   /**
    * Uses the given object as both bounds and contentBounds, so they stay one shared Bounds until
    * setBounds or setContentBounds replaces one of them. Until then, moving the outer bounds moves
    * the content bounds too.
    */
   GridCell(int index, GridNode host, Bounds bounds)
   {
      this.host = host;
      this.index = index;
      parent = null;
      orderIndex = 0;
      strip = null;
      dirty = false;
      laidOut = false;
      detached = false;
      locked = false;
      selected = false;
      visible = true;
      extent = null;
      anchor = null;
      stretched = false;
      this.bounds = bounds;
      contentBounds = bounds;
      children = new ArrayList();
   }

   public final GridNode getHost()
   {
      return host;
   }

   public final boolean hasChildren()
   {
      return children.size() != 0;
   }

   public final boolean hasParent()
   {
      return parent != null;
   }

   public final boolean isDirty()
   {
      return dirty;
   }

   public final boolean isLaidOut()
   {
      return laidOut;
   }

   public final boolean hasStrip()
   {
      return strip != null;
   }

   public final int getIndex()
   {
      return index;
   }

   public final GridCell getParent()
   {
      return parent;
   }

   public final Bounds getBounds()
   {
      return bounds;
   }

   /**
    * Stores the reference, not a copy, so later changes through either holder are shared.
    */
   public final void setBounds(Bounds bounds)
   {
      this.bounds = bounds;
   }

   public final Bounds getContentBounds()
   {
      return contentBounds;
   }

   public final void setContentBounds(Bounds bounds)
   {
      contentBounds = bounds;
   }

   public final GridColumn getStrip()
   {
      return strip;
   }

   public final void setStrip(GridColumn col)
   {
      strip = col;
   }

   public void setDetached(boolean value)
   {
      detached = value;
   }

   public final boolean isDetached()
   {
      return detached;
   }

   public final int getOrderIndex()
   {
      return orderIndex;
   }

   public final int getChildCount()
   {
      return children.size();
   }

   public final GridCell getChild(int index)
   {
      return (GridCell)children.get(index);
   }

   public final boolean isVisible()
   {
      return visible;
   }

   public final void setVisible(boolean visible)
   {
      this.visible = visible;
   }

   public final LayoutItem getExtent()
   {
      return extent;
   }

   public final void setExtent(LayoutItem extent)
   {
      this.extent = extent;
   }

   public final boolean hasAnchor()
   {
      return null != anchor;
   }

   public final void setAnchor(GridCell item)
   {
      anchor = item;
   }

   public final GridCell getAnchor()
   {
      return anchor;
   }

   public final boolean isStretched()
   {
      return stretched;
   }

   // Moves this cell and its children; siblings that are not laid out follow when allowLaidOut is set
   public void shiftBy(int deltaY, int deltaX, boolean allowLaidOut)
   {
      // A zero move returns before the dirty flag is set.
      if(deltaY == 0 && deltaX == 0)
         return;
      if(!dirty)
         dirty = true;
      // Only the outer bounds move, and the gap this opens against contentBounds is what
      // stretchToAnchor measures on an anchor.
      bounds.offset(deltaY, deltaX);
      // Recursive calls pass false, so a sibling moved here does not walk the parent's list again;
      // laid-out siblings stay where they are.
      if(allowLaidOut && parent != null)
      {
         int count = parent.getChildCount();
         GridCell item = null;
         for(int idx = 0; idx < count; idx++)
         {
            item = (GridCell)parent.children.get(idx);
            if(null == item || item.isLaidOut())
               continue;
            item.shiftBy(deltaY, deltaX, false);
         }

      }
      // Every child follows, laid out or not, and each child moves its own children in turn.
      int len = children.size();
      GridCell item = null;
      for(int idx = 0; idx < len; idx++)
      {
         item = (GridCell)children.get(idx);
         if(null != item)
            item.shiftBy(deltaY, deltaX, false);
      }

   }

   /**
    * Builds the child through the host from the passed Bounds and LayoutItem, links it to this
    * cell and numbers it by its position in children, so the first child gets orderIndex 0.
    */
   public void addChild(Bounds bnds, LayoutItem laidObject)
   {
      GridCell cell = null;
      cell = host.createItem(bnds, laidObject, true);
      cell.parent = this;
      cell.orderIndex = children.size();
      children.add(cell);
      // For the first child this cell adopts the very Bounds object passed in, not a copy, so
      // later edge updates here also write into that object.
      if(1 == children.size())
      {
         bounds = bnds;
         return;
      }
      if(bnds.getLeft() < bounds.getLeft())
         bounds.setLeft(bnds.getLeft());
      if(bnds.getRight() < bounds.getRight())
         bounds.setRight(bnds.getRight());
      if(bnds.getTop() < bounds.getTop())
         bounds.setTop(bnds.getTop());
      if(bnds.getBottom() < bounds.getBottom())
         bounds.setBottom(bnds.getBottom());
   }

   public void addChild(int left, int top, int right, int bottom, LayoutItem laidObject)
   {
      addChild(new Bounds(left, top, right, bottom), laidObject);
   }

   public void releaseChildren()
   {
      // Each child goes back to the host through releaseItem, then the list is emptied so this
      // cell no longer refers to them.
      int count = children.size();
      if(0 == count)
         return;
      GridCell item = null;
      for(int idx = 0; idx < count; idx++)
      {
         item = (GridCell)children.get(idx);
         host.releaseItem(item);
      }

      children.clear();
   }

   /**
    * Moves this cell vertically by how far its anchor's bounds top sits from the anchor's content
    * top: content top 100 and bounds top 130 give a shift of 30. Without an anchor nothing
    * changes.
    */
   public void stretchToAnchor()
   {
      if(null == anchor)
         return;
      int delta = anchor.getBounds().getTop() - anchor.getContentBounds().getTop();
      bounds.offset(0, delta);
      stretched = true;
   }

   /**
    * Marks the cell as holding a graphic (picture, line, box) rather than text.
    */
   public final void setGraphic(boolean graphic)
   {
      this.graphic = graphic;
   }

   public final boolean isGraphic()
   {
      return graphic;
   }

   /**
    * Clears flags and links for reuse, empties both Bounds in place and releases the children. Any
    * holder sharing those Bounds objects therefore sees them cleared as well.
    */
   void reset()
   {
      laidOut = false;
      dirty = false;
      strip = null;
      parent = null;
      extent = null;
      graphic = false;
      bounds.clear();
      contentBounds.clear();
      releaseChildren();
   }

   private int index;
   private Bounds bounds;
   private Bounds contentBounds;
   private GridNode host;
   /**
    * Set by the parent's addChild; null for a top-level cell.
    */
   private GridCell parent;
   /**
    * Position in the parent's children list when the cell was added.
    */
   private int orderIndex;
   /**
    * Set by GridColumn.addItem to the column that holds this cell.
    */
   private GridColumn strip;
   private List children;
   private boolean dirty;
   private boolean laidOut;
   private boolean detached;
   private boolean locked;
   private boolean selected;
   private boolean visible;
   private LayoutItem extent;
   /**
    * Cell whose displacement stretchToAnchor copies.
    */
   private GridCell anchor;
   private boolean stretched;
   private boolean graphic;
}
