/*
 * Holds hit and miss counts for one engine optimization in atomic counters, so increments from
 * several threads are not lost even without a lock.
 */
package com.torvevia.performancemonitoring;

import java.util.concurrent.atomic.AtomicLong;

/**
 * hit and miss counters for a single engine optimization
 */
public class OptimizationInfo implements Cloneable
{
  public final AtomicLong hits;
  public final AtomicLong misses;

  public OptimizationInfo(long hits, long misses)
  {
    this.hits = new AtomicLong(hits);
    this.misses = new AtomicLong(misses);
  }

  @Override
  public OptimizationInfo clone()
  {
    return new OptimizationInfo(hits.get(), misses.get());
  }
}
