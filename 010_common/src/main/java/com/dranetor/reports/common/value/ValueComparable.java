package com.dranetor.reports.common.value;

import java.util.Comparator;

/**
 * Objects that implement this interface specify how they should be compared to other
 * objects of the same type using an external text Comparator.
 */
public interface ValueComparable
{
   /**
    * Compares this object with the specified object for order.  Returns a 
    * negative integer, zero, or a positive integer as this object is less 
    * than, equal to, or greater than the given object.
    *
    * @param obj  the object to be compared
    * @param comparator  the comparator to use when comparing Text[StringValue]s.
    * @return the computed result
    */ 
   int compareTo(Object obj, Comparator comparator);
}
