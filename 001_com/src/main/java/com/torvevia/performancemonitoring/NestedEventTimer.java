package com.torvevia.performancemonitoring;

import com.torvevia.jmx.JMXAgent;
import com.dranetor.reports.common.CommonResources;
import com.dranetor.reports.common.CrystalRuntimeException;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * This class can be used to time how much time is spent inside different
 * events.  See the comments in EventTimer.java for an explanation of
 * how an event timer can be used.
 *
 * If the timer is not enabled, the start and end calls return immediately.
 *
 * Each thread keeps its own stack of open events, while the statistics
 * of all threads are collected in the same instance.
 *
 * We track both inclusive and exclusive time for each event; inclusive time
 * includes all time spent inside nested events, while exclusive time does not.
 *
 * We also track "total time".  This can only accurately be determined
 * if all events nest properly; totalTime only includes outermost event times.
 */
public class NestedEventTimer <T extends Enum> implements EventTimer<T>
{
   public boolean enabled = JMXAgent.ENABLE_JMX_REPORTING;

   private long totalTime = 0;    // accumulated totaltime

   /**
    * This map is shared by all threads and is read or written only inside synchronized methods.
    */
   private Map<T, TimingEventInfo<T>> timingInfos = new HashMap<T, TimingEventInfo<T>>();

   private TimingMarkerStack<T> threadStack = new TimingMarkerStack<T>();

   public void setEnabled(boolean enabled)
   {
      this.enabled = enabled;
   }

   @Override
   public void startEvent(T event)
   {
      if (!enabled)
         return;
      TimingMarker<T> marker = new TimingMarker<T>(event);
      threadStack.get().addFirst(marker);
   }

   @Override
   public void endEvent(T event)
   {
      if (!enabled)
         return;
      // The end time is taken before any bookkeeping, so the stack work is not charged to the
      // event.
      long endNanos = System.nanoTime();
      LinkedList<TimingMarker<T>> stack = threadStack.get();
      // An end with no open event on this thread throws NoSuchElementException. The marker is
      // popped before its name is checked.
      TimingMarker<T> marker = stack.removeFirst();
      if (marker.event != event)
      {
         throw new CrystalRuntimeException(
            "JRC99999999", null, CommonResources.getFactory(),
            "InvalidEventNesting");
      }
      if (stack.size() > 0)
      {
         TimingMarker<T> parentMarker = stack.getFirst();
         // The child's whole span is charged to the parent, so the parent's exclusive time leaves
         // it out. For example, a parent from 0 to 100 ns with a child from 20 to 50 ns has an
         // exclusive time of 70.
         parentMarker.childNanos += endNanos - marker.startNanos;
      }
      recordEvent(marker, endNanos, stack.size() == 0);
      // Dropping the empty list frees this thread's entry. The next startEvent gets a fresh list
      // from initialValue.
      if (stack.isEmpty())
         threadStack.remove();
   }

   /**
    * The caller must hold this object's lock. Because entries are created on read, querying any
    * event yields zeros rather than null.
    */
   private TimingEventInfo<T> getOrCreateInfo(T event)
   {
      TimingEventInfo<T> info = timingInfos.get(event);
      if (info == null)
      {
         info = new TimingEventInfo<T>(event);
         timingInfos.put(event, info);
      }
      return info;
   }

   /**
    * get a copy of the TimingEventInfo for the specified event.
    */
   public synchronized TimingEventInfo<T> getTimingInfo(T event)
   {
      return getOrCreateInfo(event).clone();
   }

   protected synchronized void recordEvent(TimingMarker<T> marker, long endNanos,
                                           boolean isTops)
   {
      TimingEventInfo<T> info = getOrCreateInfo(marker.event);
      long totalTime = endNanos - marker.startNanos;
      info.count++;
      info.inclusiveTime += totalTime;
      info.exclusiveTime += totalTime - marker.childNanos;
      // Only outermost events add to totalTime, so nested time is not counted twice.
      if (isTops)
         this.totalTime += totalTime;
   }

   @Override
   public synchronized long getTotalTime()
   {
      return totalTime;
   }

   @Override
   public int getCount(T event)
   {
      return getTimingInfo(event).count;
   }

   @Override
   public long getInclusiveTime(T event)
   {
      return getTimingInfo(event).inclusiveTime;
   }

   @Override
   public long getExclusiveTime(T event)
   {
      return getTimingInfo(event).exclusiveTime;
   }
}
