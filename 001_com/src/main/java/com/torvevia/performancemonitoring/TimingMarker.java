package com.torvevia.performancemonitoring;

/**
 * a tiny class for tracking an event that is currently being timed.  Not part of the API
 */

class TimingMarker <T>
{
   public final T event;
   public final long startNanos;
   /**
    * Sum of the durations of direct children in nanoseconds, subtracted at the end to give
    * exclusive time.
    */
   public long childNanos;

   protected TimingMarker(T event)
   {
      this.event = event;
      // The start time is taken when the marker is built.
      startNanos = System.nanoTime();
   }

   protected TimingMarker(T event, long startNanos)
   {
      this.event = event;
      this.startNanos = startNanos;
   }
}
