/*
 * Declares what a cell container provides: cells made from Bounds or edge values with an optional
 * LayoutItem, pooled cells handed out and taken back, strips and items by index, limits, and
 * layout and compaction. GridCell builds its children with createItem(Bounds, LayoutItem, boolean)
 * and returns them with releaseItem. CellAllocator stores such a node as the host of every cell it
 * creates.
 */
package com.dranetor.reports.formatter.formatter.grid;

import com.dranetor.reports.formatter.formatter.modeldump.LayoutItem;

public interface GridNode
{

   public abstract GridOptions getContainer();

   public abstract void setContainer(GridOptions gridoptions);

   public abstract int getWidth();

   public abstract int getHeight();

   public abstract int getOffset();

   public abstract GridCell createItem(Bounds bounds, boolean flag);

   public abstract GridCell createItem(Bounds bounds, LayoutItem layoutitem, boolean flag);

   public abstract GridCell createItem(int a, int b, int c, int d, boolean flag);

   public abstract GridCell createItem(int a, int b, int c, int d, LayoutItem layoutitem, boolean flag);

   public abstract GridCell acquireItem();

   public abstract void releaseItem(GridCell gridcell);

   public abstract int getSpacing();

   public abstract GridCell findItem(int i);

   public abstract int getCapacity();

   public abstract GridCell getItem(int i);

   public abstract int getLimit();

   public abstract GridColumn getStrip(int i);

   public abstract void setLimits(int a, int b);

   public abstract void adjustLimits(int a, int b);

   public abstract Bounds getExtent();

   public abstract Bounds getBounds();

   public abstract void layout();

   public abstract void compact();

   public abstract void removeItemAt(int i);

   public abstract boolean hasRoom(int i);

   public abstract boolean isValid();
}
