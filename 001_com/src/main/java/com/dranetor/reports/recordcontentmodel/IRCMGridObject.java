package com.dranetor.reports.recordcontentmodel;

import java.awt.Color;

/**
 * Interface for tabular report objects.
 *
 */
public interface IRCMGridObject extends IRCMReportObject {
	/**
	 ** The grid object is a collection of cells contained in rows and columns.
	 */
	int getNRows();

	/**
	 * Cells are addressed within getNRows by getNColumns. Row heights and column widths are in
	 * twips, 1440 to the inch, so 720 is half an inch.
	 */
	int getNColumns();

	/**
	 ** Return the height of the row in twips.
	 */
	int getRowHeight(int row);

	/**
	 ** Return the width of the column in twips.
	 */
	int getColumnWidth(int column);

	/**
	 ** Each grid object type (like cross tab, table, map, etc) has an defining
	 ** object that provides obejct specific information related to the
	 ** modelled grid.
	 */
	IRCMGridObjectDefinition getGridObjectDefinition();

	/**
	 ** Return the grid cell contained at a particulat row and column in the grid.
	 */
	IRCMGridCell getCell(int row, int column);

	/**
	 ** Return an awt Color object to be use for particular location in the grid.
	 */
	Color getBackgroundColour(int row, int column);
}
