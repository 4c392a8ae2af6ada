/*
 * Locates the node whose row range holds a record number: negative before the node's position,
 * zero within its row count, positive past it.
 */
package com.dranetor.reports.totaller.totaller90;

import java.util.Comparator;

public class PrintTimeRecordNComparator
	implements Comparator
{
	@Override
	public int compare(Object obj1, Object obj2)
	{
		assert obj1 != null && (obj1 instanceof Integer);
		assert obj2 != null && (obj2 instanceof SummaryNodeBase);
		int i = ((Integer)obj1).intValue();
		SummaryNodeBase node = (SummaryNodeBase)obj2;
		if(i < node.getPosition())
			return -1;
		return i < node.getPosition() + node.getRowCount() ? 0 : 1;
	}
}
