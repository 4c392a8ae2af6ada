package com.jalrolor.reports.totaller;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.filemanagement.LEBufferedRandomAccessFile;
import com.jalrolor.reports.reportdefinition.GridObject;
import com.jalrolor.reports.totaller.totaller90.ValueGridCell;
import com.jalrolor.reports.totaller.totaller90.ValueGridGroupInfo;

/**
 * Creates grid value stores and their cells, and reads and writes cells through a buffered random
 * access file.
 */
public interface IValueGridCreator
{
	/**
	 * rows and columns give the grid size.
	 */
	IGridFieldValues createFieldValues(GridObject go, int rows, int columns, LEBufferedRandomAccessFile file) throws SaveLoadException;
	IValueGridCell readCell(LEBufferedRandomAccessFile file, IValueGridGroup group, int recordIndex)	throws SaveLoadException;

	void writeCell(LEBufferedRandomAccessFile file, ValueGridCell cell) throws TotallerException;

	/**
	 * Sets the column (or row) group at the given index from its saved group info.
	 */
	void addColumnGroup(IGridFieldValues gridValues, ValueGridGroupInfo group, int index);
	void addRowGroup(IGridFieldValues gridValues, ValueGridGroupInfo groupInfo, int index);
	/**
	 * Sizes the cell storage of one row: the arguments are that row's index and its cell count (as
	 * ValueGridCreator and SpilledValueGridManagerImpl use them).
	 */
	void initCells(IGridFieldValues values, int numberOfRows, int numberOfColumns);
	void setCell(IGridFieldValues gridValues, int row, int col, IValueGridCell cell);	
	void clearCells(IGridFieldValues values);
	void setNullsSuppressed(IGridFieldValues gridValues, boolean b);
	void finish(IGridFieldValues values);
}
