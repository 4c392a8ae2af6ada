/*
 * Key-value cache contract with lookup, insert, single-key removal and clearing; each
 * implementation sets its own eviction rules.
 */
package com.dranetor.reports.common.collection;

public abstract interface Cache<K, V>
{
  public abstract void clear();
  
  public abstract V get(K paramK);
  
  public abstract void put(K paramK, V paramV);
  
  public abstract void remove(K paramK);
}
