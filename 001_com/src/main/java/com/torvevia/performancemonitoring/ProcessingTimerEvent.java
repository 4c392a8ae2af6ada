/*
 * Names the report-processing phases timed by the worker's event timer. ProcessingStatistics reads
 * these to build its JMX durations and counts.
 */
package com.torvevia.performancemonitoring;

/**
 * events whose durations we would like to measure.
 */
public enum ProcessingTimerEvent
{
   LOADING_REPORT,
   MOVING_TO_PAGE,
   FORMATTING_FIRST_PAGE,
   FORMATTING_PAGE,
   GENERATING_PAGE_START,
   FORMULA_COMPILATION,
   FORMULA_EVALUATION,
   FETCHING_RECURRING_FIELD,
   FETCHING_TOTALLER_NODE,
   CONVERTING_REPORT_DEFINITION,
   CONVERTING_SAVEDDATA,
   CONVERTING_ONDEMAND_BATCH;

   public static ProcessingTimerEvent[] copyValues()
   {
      return values().clone();
   }
}
