/*
 * Turns the event timer of a report's WorkerProgress into JMX CompositeData of eleven Integer
 * items: seven durations in milliseconds and four event counts. The CompositeType is built once at
 * class load. Each toCompositeData call fetches the timer again and reads its total time,
 * exclusive times and counts, merging several events into one figure for formatting and one for
 * converting.
 */
package com.torvevia.performancemonitoring;

import com.dranetor.reports.common.CommonResources;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.progress.WorkerProgress;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

/**
 * MBean relevant information about generating a report
 */
public class ProcessingStatistics
{
   /**
    * These are the item names and lookup keys for the composite, so their order must match
    * itemTypes and the itemValues array in toCompositeData.
    */
   private static final String[] attributeNames = new String[]
   {
      "timeProcessingDocument",
      "timeLoadingReport",
      "timeConverting",
      "timeFormatting",
      "timeCompilingFormulas",
      "timeEvaluatingFormulas",
      "timeFetchingFieldValues",
      "nPageStartsGenerated",
      "nPagesFormatted",
      "nFormulasCompiled",
      "nFormulasEvaluated"
   };

   private static final String[] itemNames =
      new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k"};

   /**
    * Every item is INTEGER, so each value placed in itemValues must be an Integer; toMillis
    * narrows the long nanosecond times for this.
    */
   private static final OpenType[] itemTypes = new OpenType[]
   {
      SimpleType.INTEGER,
      SimpleType.INTEGER,
      SimpleType.INTEGER,
      SimpleType.INTEGER,
      SimpleType.INTEGER,
      SimpleType.INTEGER,
      SimpleType.INTEGER,
      SimpleType.INTEGER,
      SimpleType.INTEGER,
      SimpleType.INTEGER,
      SimpleType.INTEGER
   };

   private static final CompositeType compositeType;

   static
   {
      try
      {
         // attributeNames is passed as the item names and the one-letter array as the item
         // descriptions.
         compositeType = new CompositeType("ProcessingStatistics",
                                           "Statistics calculated during report processing",
                                           attributeNames, itemNames, itemTypes);
      }
      catch (OpenDataException e)
      {
         throw new ExceptionInInitializerError(new GeneralException("JRC99999999",
                    ProcessingStatistics.class.getName(),
                    CommonResources.getFactory(), "InstantiationFailure",
                    e));
      }
   }
   
   private final WorkerProgress progress;
   
   public ProcessingStatistics(WorkerProgress progress)
   {
      this.progress = progress;
   }
   
   public synchronized CompositeData toCompositeData()
   {
      EventTimer<ProcessingTimerEvent> timer = progress.getEventTimer();

      // exclusive times, so that time spent in nested events is not counted twice
      int timeFormatting =
         toMillis(timer.getExclusiveTime(ProcessingTimerEvent.FORMATTING_PAGE)) +
         toMillis(timer.getExclusiveTime(ProcessingTimerEvent.GENERATING_PAGE_START)) +
         toMillis(timer.getExclusiveTime(ProcessingTimerEvent.FORMATTING_FIRST_PAGE)) +
         toMillis(timer.getExclusiveTime(ProcessingTimerEvent.MOVING_TO_PAGE));
      // Each event is converted separately and then summed, so truncation can lose up to one
      // millisecond per event: three events of 0.9 ms each sum to 0 instead of 2.
      int timeConverting =
         toMillis(timer.getExclusiveTime(ProcessingTimerEvent.CONVERTING_REPORT_DEFINITION)) +
         toMillis(timer.getExclusiveTime(ProcessingTimerEvent.CONVERTING_SAVEDDATA)) +
         toMillis(timer.getExclusiveTime(ProcessingTimerEvent.CONVERTING_ONDEMAND_BATCH));
      
      // Counts come as ints from getCount and autobox to Integer. nPagesFormatted adds first-page
      // and other-page format counts, while page-start generation is counted on its own.
      Object[] itemValues = new Object[]
      {
         toMillis(timer.getTotalTime()),
         toMillis(timer.getExclusiveTime(ProcessingTimerEvent.LOADING_REPORT)),
         timeConverting,
         timeFormatting,
         toMillis(timer.getExclusiveTime(ProcessingTimerEvent.FORMULA_COMPILATION)),
         toMillis(timer.getExclusiveTime(ProcessingTimerEvent.FORMULA_EVALUATION)),
         toMillis(timer.getExclusiveTime(ProcessingTimerEvent.FETCHING_RECURRING_FIELD)),
         timer.getCount(ProcessingTimerEvent.GENERATING_PAGE_START),
         (timer.getCount(ProcessingTimerEvent.FORMATTING_PAGE) +
          timer.getCount(ProcessingTimerEvent.FORMATTING_FIRST_PAGE)),
         timer.getCount(ProcessingTimerEvent.FORMULA_COMPILATION),
         timer.getCount(ProcessingTimerEvent.FORMULA_EVALUATION)
      };

      try
      {
         // A length or type mismatch between the values and the CompositeType raises
         // OpenDataException, which is rethrown unchecked.
         return new CompositeDataSupport(compositeType, attributeNames, itemValues);
      }
      catch (OpenDataException e)
      {
         throw new IllegalStateException("Failed to create composite data", e);
      }
   }

   private int toMillis(long nanoseconds)
   {
      // Integer division truncates, so 1,999,999 ns gives 1 ms. The cast keeps only the low 32
      // bits, so totals above Integer.MAX_VALUE ms, roughly 24.8 days, wrap around.
      return (int)(nanoseconds / 1000000);
   }
}
