/*
 * Keeps one OptimizationInfo per EngineOptimization, created lazily under the monitor's lock.
 * Recording a hit or miss increments the shared atomic counter, while getInfo hands out a copy so
 * readers see fixed numbers.
 */
package com.torvevia.performancemonitoring;

import java.util.HashMap;
import java.util.Map;

/**
 * class to track hits and misses of engine optimizations.
 */
public class OptimizationMonitor
{
   private final Map<EngineOptimization, OptimizationInfo> infos =
     new HashMap<EngineOptimization, OptimizationInfo>();

   public void recordHit(EngineOptimization opt)
   {
     getOrCreateInfo(opt).hits.incrementAndGet();
   }

   public void recordMiss(EngineOptimization opt)
   {
     getOrCreateInfo(opt).misses.incrementAndGet();
   }
   
   public OptimizationInfo getInfo(EngineOptimization event)
   {
     return getOrCreateInfo(event).clone();
   }
   
   public synchronized void reset()
   {
      // After clearing, the next record or getInfo call starts each optimization again from zero
      // counts.
      infos.clear();
   }

   private synchronized OptimizationInfo getOrCreateInfo(EngineOptimization opt)
   {
      OptimizationInfo info = infos.get(opt);
      if (info == null)
      {
         info = new OptimizationInfo(0,0);
         infos.put(opt, info);
      }
      return info;
   }
}
