/*
 * Cache that keeps values through soft references inside an LRUCache, so the garbage collector may
 * drop values under memory pressure. Cleared references are removed lazily, either by a get that
 * finds one or at the start of each eviction, before the stamp-based pass runs.
 */
package com.dranetor.reports.common.collection;

import java.lang.ref.SoftReference;
import java.util.Iterator;

public class LRUSoftCache<K, V>
  implements Cache<K, V>
{
  private final LRUCache<K, SoftReference<V>> cache;
  
  private static class SoftEvictingLRUCache<K, V>
    extends LRUCache<K, SoftReference<V>>
  {
    public SoftEvictingLRUCache(int minCount, int maxCount, boolean threadSafe)
    {
      super(minCount, maxCount, threadSafe);
    }
    

    // Drops cleared references first and only falls back to LRU eviction if still above minCount.
    @Override
    protected void evict()
    {
      Iterator<LRUCache.Entry<SoftReference<V>>> it = this.entries.values().iterator();
      while (it.hasNext()) {
        SoftReference<V> softReference = (SoftReference)((LRUCache.Entry)it.next()).value;
        if (softReference.get() == null) {
          it.remove();
        }
      }
      
      // Stopping here also keeps the stamp selection valid, because it needs more entries than
      // minCount to pick a non-negative rank.
      if (this.entries.size() <= this.minCount) {
        return;
      }
      
      super.evict();
    }
  }
  




  public LRUSoftCache(int minCount, int maxCount, boolean threadSafe)
  {
    this.cache = new SoftEvictingLRUCache(minCount, maxCount, threadSafe);
  }
  
  public LRUSoftCache(int maxCount, boolean threadSafe) {
    this(maxCount / 2, maxCount, threadSafe);
  }
  
  public LRUSoftCache(int maxCount) {
    this(maxCount, false);
  }
  
  @Override
  public void clear()
  {
    this.cache.clear();
  }
  
  @Override
  public V get(K key)
  {
    // The inner get restamps the entry even when its referent has already been cleared.
    SoftReference<V> softValue = (SoftReference)this.cache.get(key);
    if (softValue == null) {
      return null;
    }
    V hardValue = softValue.get();
    if (hardValue == null) {
      // The cleared reference is dropped so its slot no longer counts toward maxCount.
      this.cache.remove(key);
    }
    return hardValue;
  }
  
  @Override
  public void put(K key, V value)
  {
    // A null value is wrapped as well; a later get then reads null, removes the entry and reports
    // a miss.
    this.cache.put(key, new SoftReference(value));
  }
  
  @Override
  public void remove(K key)
  {
    this.cache.remove(key);
  }
}
