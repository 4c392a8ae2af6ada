/*
 * Bounded map that stamps each entry with a rising access counter on put and get, and evicts by
 * stamp once the size passes maxCount. Eviction copies the stamps into an array and finds, with an
 * in-place quickselect, the stamp that keeps the minCount newest entries. It then removes every
 * entry at or below that stamp. Subclasses may override evict and read entries and minCount
 * directly.
 */
package com.dranetor.reports.common.collection;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LRUCache<K, V>
  implements Cache<K, V>
{
  protected final Map<K, Entry<V>> entries;
  protected final int minCount;
  protected final int maxCount;
  private long accessCounter;
  
  public LRUCache(int minCount, int maxCount, boolean threadSafe)
  {
    // The checks run in this order, so minCount -1 with maxCount 0 fails on the maxCount check
    // rather than the minCount one.
    if (minCount > maxCount) {
      throw new IllegalArgumentException("minCount should be smaller than maxSize");
    }
    if (maxCount <= 0) {
      throw new IllegalArgumentException("maxCount should be greater than zero");
    }
    if (minCount < 0) {
      throw new IllegalArgumentException("minCount should be greater than or equal to zero");
    }
    

    // threadSafe only selects the map class; ConcurrentHashMap rejects null keys.
    this.entries = (threadSafe ? new ConcurrentHashMap() : new HashMap());
    this.minCount = minCount;
    this.maxCount = maxCount;
  }
  







  public LRUCache(int maxCount, boolean threadSafe)
  {
    // minCount is half of maxCount rounded down, so maxCount 1 keeps no entries after an eviction.
    this(maxCount / 2, maxCount, threadSafe);
  }
  
  public LRUCache(int maxCount) {
    this(maxCount, false);
  }
  
  @Override
  public void clear()
  {
    if (!this.entries.isEmpty()) {
      this.entries.clear();
    }
  }
  
  @Override
  public V get(K key)
  {
    Entry<V> entry = (Entry)this.entries.get(key);
    if (entry == null) {
      return null;
    }
    
    // Stamps start at 1 and each get or put takes the next one, so no two entries share a stamp
    // and a larger stamp means more recent use.
    entry.lastAccess = (this.accessCounter += 1L);
    return entry.value;
  }
  
  @Override
  public void put(K key, V value)
  {
    // Replacing a key gives it a fresh stamp without growing the map; eviction runs only when a
    // new key pushes the size to maxCount + 1.
    this.entries.put(key, new Entry(this.accessCounter += 1L, value));
    if (this.entries.size() > this.maxCount) {
      evict();
    }
  }
  
  @Override
  public void remove(K key)
  {
    this.entries.remove(key);
  }
  
  protected void evict() {
    long evictionThreshold = computeEvictionThreshold();
    Iterator<Entry<V>> it = this.entries.values().iterator();
    while (it.hasNext()) {
      // Because stamps are unique, exactly the oldest size - minCount entries fall at or below the
      // threshold.
      if (((Entry)it.next()).lastAccess <= evictionThreshold) {
        it.remove();
      }
    }
  }
  




  // Returns the access stamp at or below which entries are evicted, so that the minCount most recent ones remain.
  private long computeEvictionThreshold()
  {
    long[] lastAccesses = new long[this.entries.size()];
    int i = 0;
    for (Entry<V> entry : this.entries.values()) {
      // The array is sized from a single size() call; this guard stops the copy if iteration
      // yields more values than that.
      if (i >= lastAccesses.length) {
        break;
      }
      lastAccesses[(i++)] = entry.lastAccess;
    }
    

    // Example: five entries stamped 1 to 5 with minCount 2 give k = 2, and the third smallest
    // stamp is 3, so stamps 1 to 3 are removed and 4 and 5 stay. With minCount 0 the threshold is
    // the largest stamp, and every entry is removed.
    return selectKth(lastAccesses, lastAccesses.length - 1 - this.minCount);
  }
  
  private static long selectKth(long[] array, int k) {
    return selectKthInRange(array, k, 0, array.length - 1);
  }
  



  // Quickselect: returns the k-th smallest value, partially reordering the array.
  private static long selectKthInRange(long[] array, int k, int from, int to)
  {
    assert ((from <= k) && (k <= to));
    
    long pivot = array[((from + to) / 2)];
    

    int left = from;
    int right = to;
    
    // Hoare partition: when the loop ends, from..right holds values no greater than the pivot and
    // left..to holds values no smaller, with any cells between them equal to the pivot.
    while (left <= right) {
      while (array[left] < pivot) {
        left++;
      }
      while (pivot < array[right]) {
        right--;
      }
      if (left <= right) {
        swap(array, left++, right--);
      }
    }
    

    // Recurse only into the side that holds k; if k lies between right and left, its value is the
    // pivot.
    if (k <= right)
      return selectKthInRange(array, k, from, right);
    if (left <= k)
      return selectKthInRange(array, k, left, to);
    return pivot;
  }
  

  private static void swap(long[] array, int left, int right)
  {
    long temp = array[left];
    array[left] = array[right];
    array[right] = temp;
  }
  
  /**
   * lastAccess is mutable because get restamps the entry in place.
   */
  protected static class Entry<W>
  {
    long lastAccess;
    final W value;
    
    public Entry(long lastAccess, W value)
    {
      this.lastAccess = lastAccess;
      this.value = value;
    }
  }
}
