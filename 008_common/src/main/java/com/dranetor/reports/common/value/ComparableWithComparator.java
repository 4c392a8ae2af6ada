package com.dranetor.reports.common.value;

import java.util.Comparator;

/**
 * Objects that can be compared using a given Comparator.
 */
public interface ComparableWithComparator {
	/**
	 * Compares this to another Object, using the specified Comparator to do the comparison.
	 */
	public int compareTo(Object o, Comparator comparator);
}
