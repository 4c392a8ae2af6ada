/*
 * A tree node that takes its layout from the grid column at its span index and always reports
 * itself as the last node.
 */
package com.dranetor.reports.totaller.summary2;

import com.dranetor.reports.common.value.Value;
import com.jalrolor.reports.reportdefinition.GridObject;
import com.jalrolor.reports.reportdefinition.GridGroup;

class PageTotal extends TreeNode
{
	PageTotal(int level, int span, Value startValue,
			Value endValue, Value value)
	{
		super(level, span, startValue, endValue, value);
	}
	public GridGroup getColumnInfo(GridObject grid)
	{
		return grid.getColumn(getSpan());
	}
	public boolean isLast()
	{
		return true;
	}
}
