/*
 * Collects a cross-tab's layout switches behind IClone. These cover the direction summarized
 * fields run, label indentation, gridlines, cell margins, repeated row labels, column grouping,
 * where totals sit, and suppression of empty rows, empty columns and grand totals. Most options
 * are independent boolean pairs with no order between calls.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.lib.IClone;

public interface ICrossTabStyle extends IClone
{
	SummarizedFieldDirection getSummarizedFieldDirection();

	void setSummarizedFieldDirection(SummarizedFieldDirection p0);

	/**
	 * Row-label indentation has an on/off flag and a separate int width; the width setter does not
	 * touch the flag.
	 */
	void enableIndentRowLabels(boolean p0);

	boolean isIndentRowLabelsEnabled();

	void setRowLabelIndentWidth(int p0);

	int getRowLabelIndentWidth();

	/**
	 * Column-label indentation works the same way but measures a height instead of a width.
	 */
	void enableIndentColumnLabels(boolean p0);

	boolean isIndentColumnLabelsEnabled();

	void setColumnLabelIndentHeight(int p0);

	int getColumnLabelIndentHeight();

	boolean isShowGridlines();

	void setShowGridlines(boolean p0);

	void enableShowCellMargins(boolean p0);

	boolean isShowCellMarginsEnabled();

	void setRepeatRowLabels(boolean p0);

	boolean isRepeatRowLabelsEnabled();

	void setKeepColumnsTogether(boolean p0);

	boolean isKeepColumnsTogetherEnabled();

	/**
	 * Totals placement is set per axis: column totals can go on top and row totals on the left,
	 * independently.
	 */
	void setColumnTotalsOnTop(boolean p0);

	boolean isColumnTotalsOnTopEnabled();

	void setRowTotalsOnLeft(boolean p0);

	boolean isRowTotalsOnLeftEnabled();

	void setSuppressEmptyRows(boolean p0);

	boolean isSuppressEmptyRowsEnabled();

	void setSuppressEmptyColumns(boolean p0);

	boolean isSuppressEmptyColumnsEnabled();

	/**
	 * Grand totals are suppressed per axis, separately from the empty-row and empty-column
	 * suppression above.
	 */
	void setSuppressRowGrandTotals(boolean p0);

	boolean isSuppressRowGrandTotalsEnabled();

	void setSuppressColumnGrandTotals(boolean p0);

	boolean isSuppressColumnGrandTotalsEnabled();

	void setShowSummaryLabels(boolean p0);

	boolean isShowSummaryLabels();

}
