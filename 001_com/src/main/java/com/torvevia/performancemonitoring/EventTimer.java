package com.torvevia.performancemonitoring;

/**
 * Using an event timer can look something like this:
 *
 * <code>
 *   timer.startEvent(Events.EVENT1);
 *   timer.startEvent(Events.EVENT2);
 *   timer.endEvent(Events.EVENT2);
 *   timer.startEvent(Events.EVENT2);
 *   timer.endEvent(Events.EVENT2);
 *   timer.startEvent(Events.EVENT3);
 *   timer.endEvent(Events.EVENT3);
 *   timer.endEvent(Events.EVENT1);
 * </code>
 *
 * @param <T> An enumeration class containing the names of the events to be timed.
 */
public interface EventTimer <T extends Enum>
{
   /**
    * Start timing an event.
    * @param event name of the event (should be an instance of an enumeration class).
    */
   public void startEvent(T event);

   /**
    * Finish timing an event.
    * @param event name of the event (should be an instance of an enumeration class).
    */
   public void endEvent(T event);

   /**
    * Get the total amount of time elapsed for all instances of all events
    * in nanoseconds.
    */
   public long getTotalTime();

   /**
    * Get the number of occurrences of the specified event.
    * @param event name of the event (should be an instance of an enumeration class).
    */
   public int getCount(T event);

   /**
    * Get the total amount of time elapsed for all instances of the
    * specified event, in nanoseconds.
    * @param event name of the event (should be an instance of an enumeration class).
    */
   public long getInclusiveTime(T event);

   /**
    * Get the total amount of time elapsed for all instances of the
    * specified event, excluding time elapsed inside nested
    * events, in nanoseconds.
    * @param event name of the event (should be an instance of an enumeration class).
    */
   public long getExclusiveTime(T event);
}
