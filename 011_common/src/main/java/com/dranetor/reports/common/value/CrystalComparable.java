package com.dranetor.reports.common.value;

import java.util.Comparator;

/**
 * Lets a caller pass a comparator into a value comparison. Each class decides whether to use it;
 * ColourValue ignores it.
 */
public interface CrystalComparable
{
	/**
	 * Compare this object with one other, according to some rule.
	 * @param obj the object to compare this with.
	 * @param comparator another Comparator that defines the element ordering.
	 * Any permitted although implicit meaning of the comparator is dependent
	 * on the class involved.
	 * @return -ve if this < obj; 0 if this==obj; +ve if this > obj.
	 */
	public int compareTo(Object obj, Comparator comparator);
}
