package com.dranetor.reports.common.collection;

/**
 * Cache that stores nothing; every get is a miss. One shared instance serves all type parameters
 * because no state depends on K or V.
 */
public final class NullCache<K, V>
  implements Cache<K, V>
{
  private static Cache instance = new NullCache();
  
  public static <K, V> Cache<K, V> getInstance() {
    return instance;
  }
  
  private NullCache() {}
  
  @Override
  public void clear() {}
  
  @Override
  public V get(K key)
  {
    return null;
  }
  
  @Override
  public void put(K key, V Value) {}
  
  @Override
  public void remove(K value) {}
}
