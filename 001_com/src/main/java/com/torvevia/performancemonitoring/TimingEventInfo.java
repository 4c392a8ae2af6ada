package com.torvevia.performancemonitoring;

/**
 * A place to record results of timing a specific event.
 *
 * @param <T> an enumeration class containing the names of the events that were
 * timed.
 */
public class TimingEventInfo <T> implements Cloneable
{
   public final T event;
   public int count;
   public long inclusiveTime;
   public long exclusiveTime;

   /**
    * Starts with zero counts and times. Only this package and subclasses can create instances.
    */
   protected TimingEventInfo(T event)
   {
      this.event = event;
      count = 0;
      inclusiveTime = 0;
      exclusiveTime = 0;
   }

   /**
    * A detached snapshot: later recording into the original does not change it.
    */
   @Override
   @SuppressWarnings("CloneDoesntCallSuperClone")
   public TimingEventInfo<T> clone()
   {
      TimingEventInfo<T> info = new TimingEventInfo<T>(event);
      info.count = this.count;
      info.inclusiveTime = this.inclusiveTime;
      info.exclusiveTime = this.exclusiveTime;
      return info;
   }
}
