/*
 * Turns the hit and miss counts kept by an OptimizationMonitor into JMX CompositeData: four
 * percentages and one flag, one per EngineOptimization. The shared CompositeType is built once at
 * class load. toCompositeData asks the monitor for a snapshot of each optimization and derives the
 * values, keyed by the attributeNames strings.
 */
package com.torvevia.performancemonitoring;

import com.dranetor.reports.common.CommonResources;
import com.dranetor.reports.common.GeneralException;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

/**
 * MBean relevant information about internal engine processes
 */
public class InternalEngineStatistics
{
   /**
    * These strings are the composite's item names and the keys toCompositeData uses, so their
    * order must match itemTypes and the values array.
    */
   private static final String[] attributeNames = new String[]
   {
      "formattedPageCacheHit%",
      "savedDataRecordFieldCacheHit%",
      "contextNodeParentCacheHit%",
      "variableSizedBatches",
      "spilledTotallerOptimizedLookup%"
   };

   private static final String[] itemNames =
      new String[]{"a", "b", "c", "d", "e"};

   private static final OpenType[] itemTypes = new OpenType[]
   {
      SimpleType.DOUBLE,
      SimpleType.DOUBLE,
      SimpleType.DOUBLE,
      SimpleType.BOOLEAN,
      SimpleType.DOUBLE
   };

   private static final CompositeType compositeType;

   static
   {
      try
      {
         // The constructor takes item names and then item descriptions, so attributeNames supplies
         // the names and the one-letter array supplies the descriptions.
         compositeType = new CompositeType("ProcessingStatistics",
                                           "Statistics calculated during report processing",
                                           attributeNames, itemNames, itemTypes);
      }
      catch (OpenDataException e)
      {
         throw new ExceptionInInitializerError(new GeneralException("JRC99999999",
                    InternalEngineStatistics.class.getName(),
                    CommonResources.getFactory(), "InstantiationFailure",
                    e));
      }
   }
   
   private final OptimizationMonitor monitor;
   
   public InternalEngineStatistics(OptimizationMonitor monitor)
   {
      this.monitor = monitor;
   }
   
   public synchronized CompositeData toCompositeData()
   {
      Object[] itemValues = new Object[]
      {
         hitRatio(EngineOptimization.FORMATTED_PAGE_CACHE),
         hitRatio(EngineOptimization.SDRECORD_FIELD_CACHE),
         hitRatio(EngineOptimization.CONTEXT_NODE_PARENT_CACHE),
         monitor.getInfo(EngineOptimization.VARIABLE_SIZED_BATCHES).misses.get() > 0,
         hitRatio(EngineOptimization.SPILLED_TOTALLER_LOOKUP)
      };

      try
      {
         return new CompositeDataSupport(compositeType, attributeNames, itemValues);
      }
      catch (OpenDataException e)
      {
         throw new IllegalStateException("Failed to create composite data", e);
      }
   }

   private double hitRatio(EngineOptimization optimization)
   {
      // getInfo returns a copy, so later increments cannot change the ratio while it is being
      // computed.
      OptimizationInfo info = monitor.getInfo(optimization);
      long nHits = info.hits.get();
      long nTotal = nHits + info.misses.get();
      // With no hits or misses the division would be 0/0, which is NaN in double arithmetic, so
      // 0.0 is reported instead.
      if (nTotal == 0)
        return 0.0;
      // For example, 3 hits and 1 miss give 3/4 = 0.75, which is returned as 75.0.
      double hitRatio = (double)nHits / nTotal;
      return hitRatio * 100;  // returned as a percentage
   }
}
