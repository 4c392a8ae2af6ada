/*
 * Declares a cell's row and column index, visible and hidden flags, and a GridCell match test that
 * may throw.
 */
package com.jalrolor.reports.totaller;

import com.jalrolor.reports.reportdefinition.GridCell;

public interface IValueGridCell
{
	int getRowIndex();
	int getColumnIndex();
	boolean isVisible();
	boolean matches(GridCell cell) throws TotallerException;
	
	boolean isHidden();
}
