/*
 * Base pool that recycles objects through a last-in, first-out free list, calling create for a new
 * object only when the list is empty.
 */
package com.dranetor.reports.formatter.paging.pool;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class ObjectPool {
   // The free list is held weakly so the garbage collector may discard idle objects.
   private WeakReference refs = new WeakReference(new ArrayList());

   protected ObjectPool() {
   }

   private List pooled() {
      List available = (List)this.refs.get();
      // The list was collected, so an empty one replaces it, and any pooled objects it held are
      // lost.
      if (null == available) {
         available = new ArrayList();
         this.refs = new WeakReference(available);
      }

      return available;
   }

   protected void release(PooledObject pooledObject) {
      pooledObject.setPooled(true);
      this.pooled().add(pooledObject);
   }

   protected PooledObject acquire() {
      PooledObject pooledObject = null;
      List available = this.pooled();
      if (available.size() == 0) {
         pooledObject = this.create();
      } else {
         // Taking from the end keeps removal constant-time and reuses the most recently released
         // object.
         pooledObject = (PooledObject)available.remove(available.size() - 1);
      }

      pooledObject.setPooled(false);
      return pooledObject;
   }

   protected abstract PooledObject create();
}
