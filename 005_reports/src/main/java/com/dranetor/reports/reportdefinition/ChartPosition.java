/*
 * Holds a column and row position, both -1 until a pick sets them.
 */
package com.dranetor.reports.reportdefinition;

public class ChartPosition
{
	public int column = -1;
	public int row = -1;
}
