/*
 * Pools GridCell objects for one GridNode: create builds a cell carrying the host and the next id,
 * counting up from startId, and recycle resets a returned cell for reuse.
 */
package com.dranetor.reports.formatter.formatter.grid;

import com.dranetor.reports.common.ObjectPool;

class CellAllocator extends ObjectPool
{

   GridNode host;
   int nextId;

   public CellAllocator(GridNode host, int startId)
   {
      this.host = host;
      nextId = startId;
   }

   public final int getNextId()
   {
      return nextId;
   }

   protected Object create()
   {
      GridCell item = new GridCell(nextId, host);
      nextId++;
      return item;
   }

   protected void recycle(Object o)
   {
      GridCell item = (GridCell)o;
      item.reset();
   }
}
