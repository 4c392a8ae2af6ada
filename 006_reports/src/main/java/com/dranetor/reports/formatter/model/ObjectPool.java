/*
 * Free list shared by the model pools: acquire reuses the most recently released object, or calls
 * create when the list is empty, and flags it unpooled; release flags it pooled and stores it for
 * the next acquire.
 */
package com.dranetor.reports.formatter.model;

import java.util.ArrayList;
import java.util.List;

abstract public class ObjectPool {
  private List pool = new ArrayList();
  
  protected ObjectPool () {
  }
  
  protected void release (PooledObject item) {
    item.setPooled(true);
    pool.add(item);
  }
  
  protected PooledObject acquire() {
    PooledObject item = null;
    if (pool.size() == 0) {
      item = create();
    } else {
      item = (PooledObject) pool.remove(pool.size() - 1);
    }
    item.setPooled(false);
    return item;
  }
  
  abstract protected PooledObject create();
}
