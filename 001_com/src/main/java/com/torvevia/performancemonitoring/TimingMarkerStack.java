package com.torvevia.performancemonitoring;

import java.util.LinkedList;

// use Generics to define a custom ThreadLocal subclass
class TimingMarkerStack <T> extends ThreadLocal<LinkedList<TimingMarker<T>>>
{
   @Override
   protected LinkedList<TimingMarker<T>> initialValue()
   {
      // Each thread gets its own empty stack on first get, and again after remove.
      return new LinkedList<TimingMarker<T>>();
   }
}
