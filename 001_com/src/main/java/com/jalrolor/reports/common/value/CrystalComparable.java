package com.jalrolor.reports.common.value;

import java.util.Comparator;

/**
 * The comparator is passed down for values nested in a structure. An implementer may ignore it, as
 * ColourValue does.
 */
public interface CrystalComparable
{
    /**
     * Compare some object with the CrystalComparable class to determine the order.
     * This returns -1 (less than), 0 (equal to), 1 (greater-than) depending
     * on the relative order of the object passed in and the instance of the class.
     * @param obj the object to compare to
     * @param comparator the comparator.
     * @return -1, 0 or 1 depending on the order of the instance and obj.
     */
    public int compareTo(Object obj, Comparator comparator);
}
