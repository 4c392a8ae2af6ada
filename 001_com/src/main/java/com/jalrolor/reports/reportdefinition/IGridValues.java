package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.value.CrystalValue;

import java.awt.Color;

/**
 * Exposes the values in a CrossTabObject.
 */
public interface IGridValues
{
	/**
	 * Immutable heading record. The constructor takes level before index, but the fields are
	 * declared index before level, so match arguments to the parameter names and not to the field
	 * order.
	 */
	static final class GridHeadingInfo
	{
		public final CrystalValue	value;
		public final int			index;
		public final int			level;

		public GridHeadingInfo(CrystalValue grpvalue, int level, int index)
		{
			this.value = grpvalue;
			this.level = level;
			this.index = index;
		}
	}

	/**
	 * Highlight record. Unlike GridHeadingInfo, its color and count are public and not final, so
	 * whoever holds an HLInfo can change them after it is built.
	 */
	static class HLInfo
	{
		public Color	color;

		public int		count;

		public HLInfo(Color color, int count)
		{
			this.color = color;
			this.count = count;
		}
	}

	// (For rows)
	int getRowCount();

	// (For columns)
	int getColumnCount();

	// (Groups on rows)
	int getGroupCount();

	// (Headings)
	int getHeadingCount();

	// (Headings)
	int getHeadingLevelCount();

	// (Summarys are counted per group, all groups are same number)
	int getSummaryCount();

	// (Returns the heading record for this coor.. by group level and offset)
	GridHeadingInfo getHeadingInfo(int level, int offset);

	// (Returns the heading record for this element... by order)
	GridHeadingInfo getHeadingInfoAt(int level, int acolumn);

	// (Returns the row value at this index)
	CrystalValue getRowValue(int arow);

	// (Returns the column value at this index)
	CrystalValue getColumnValue(int acolumn);

	// This can be arbitrary large
	int getCellCount();

	// (For one row/column we have one summary for each grouplevel,
	// and one for it's details)
	int getValueCount();

	// (This is the normal cell value. If the summary is null
	// and the param is non-zero, *summary is set to non-zero
	// only for the appropriate level)
	CrystalValue getCellValue(int column, int row, int summary);

	// (What summary applies here)
	CrystalValue getSummaryValue(int column, int row, int asummary);

	// (The highlight colors for each row)
	// (If this is the first cell, return the color,
	// else return null color)
	HLInfo getRowHighlight(int arow);

	// (The highlight colors for each column)
	// (If this is the first cell, return the color,
	// else return null color)
	HLInfo getColumnHighlight(int column);

	// (What highlight applies here)
	HLInfo getHighlight(int column, int row);

	// When a crosstab object is modified, this is invoked.
	void reset();
}
