package com.dranetor.reports.totaller.summary2;

import com.dranetor.reports.common.value.FormulaValueHolder;
import com.dranetor.reports.reportdefinition.ReportGridBase;
import com.dranetor.reports.reportdefinition.ReportObject;

class PageTotal extends TreeNode
{
	PageTotal(int level, int span, FormulaValueHolder startValue,
			FormulaValueHolder endValue, FormulaValueHolder value)
	{
		super(level, span, startValue, endValue, value);
	}
	/**
	 * Reads a grid column by span, where ItemList reads a row.
	 */
	public ReportObject getColumnInfo(ReportGridBase grid)
	{
		return grid.getColumn(getSpan());
	}
	/**
	 * Always reports itself as the last node.
	 */
	public boolean isLast()
	{
		return true;
	}
}
