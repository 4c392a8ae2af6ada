/*
 * Compares a group-name value (first argument) against a summary node's start formula value
 * (second argument). When the node's group is in descending order the two operands swap, so the
 * result flips. Nulls sort after non-null values, and two nulls tie. The wrapped comparator is
 * passed on to the value comparison.
 */
package com.dranetor.reports.totaller.totaller90;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.totaller.TotallerException;

import java.util.Comparator;

public class GroupNameComparator
	implements Comparator
{
	private Comparator comparator = null;

	public GroupNameComparator(Comparator comparator)
	{
		this.comparator = comparator;
	}

	@Override
	public int compare(Object obj, Object obj1)
	{
		CrystalAssert.ASSERT(obj1 instanceof SummaryNodeBase);
		CrystalAssert.ASSERT(obj instanceof CrystalValue);
		CrystalValue crystalvalue = (CrystalValue)obj;
		SummaryNodeBase node = (SummaryNodeBase)obj1;
		CrystalValue crystalvalue1;
		try
		{
			crystalvalue1 = node.getStartFormula();
		}
		catch (TotallerException e)
		{
			// If the node's start formula can't be evaluated, the searched value sorts before the
			// node.
			return -1;
		}
		if (node.getSubtotalInfo().isDescendingOrder())
		{
			CrystalValue crystalvalue2 = crystalvalue;
			crystalvalue = crystalvalue1;
			crystalvalue1 = crystalvalue2;
		}
		if (crystalvalue == null)
			return crystalvalue1 != null ? 1 : 0;
		if (crystalvalue1 == null)
			return -1;
		return crystalvalue.compareTo(crystalvalue1, comparator);
	}
}
