package com.dranetor.reports.common.value;

import java.util.Comparator;

/**
 * A null-tolerant comparator: nulls sort first, and other pairs go to compareTo with the stored
 * comparator, which may be null.
 */
public class CrystalValueComparator implements Comparator
{
	/* Could be null to use value comparator */
	private Comparator comparator = null;

	private CrystalValueComparator()
	{
	}

	public CrystalValueComparator(Comparator comparator)
	{
		this.comparator = comparator;
	}

	/**
	 * The difference between compareTo and compare of CrystalValue is the later can compare null.
	 */
	public int compare(Object o1, Object o2)
	{
		CrystalValue cv1 = (CrystalValue)o1;
		CrystalValue cv2 = (CrystalValue)o2;
		if (cv1 == null)
		{
			return cv2 == null ? 0 : -1;
		}
		else if (cv2 == null)
		{
			return 1;
		}
		else
		{
			return cv1.compareTo((Object)cv2, comparator);
		}
	}
}
