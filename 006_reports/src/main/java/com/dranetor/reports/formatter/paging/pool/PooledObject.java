/*
 * Base for pooled objects; ObjectPool sets the flag on release and clears it on acquire.
 */
package com.dranetor.reports.formatter.paging.pool;

public abstract class PooledObject {
   private boolean pooled = false;

   public PooledObject() {
   }

   protected abstract void recycle();

   public void setPooled(boolean pooled) {
      this.pooled = pooled;
   }
}
