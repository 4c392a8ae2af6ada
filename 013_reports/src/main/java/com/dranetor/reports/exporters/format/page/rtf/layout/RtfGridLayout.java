/*
 * Turns a grid object into a rectangular table of RtfTableRow rows and writes those rows out in
 * order. layout() must run before writeTo(). It loads the geometry, then works out how many
 * objects each value cell holds and whether they sit side by side or stacked. From that it sizes
 * the table, fills it with empty cells, sets row heights and column widths, and places each
 * contained object in its own cell. cellWidths, objectsPerCell and layoutOrder are shared by all
 * of these steps, and reset() restores the single-object, row-major state.
 */
package com.dranetor.reports.exporters.format.page.rtf.layout;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.formattedcontentmodel.IFCMGridCell;
import com.dranetor.reports.formattedcontentmodel.IFCMGridObject;
import com.dranetor.reports.formattedcontentmodel.IFCMGridRowColumn;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectContents;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMReportObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid layout for the RTF exporter.
 * It basically holds the resulting grid layout.
 */
public class RtfGridLayout extends RtfGridObject
{
	/**
	 * Measured in twips, so INCH_TWIPS is 1440.
	 */
	public static final int HALF_INCH_TWIPS	= 720;
	public static final int INCH_TWIPS	= HALF_INCH_TWIPS * 2;
	
	// used when I'm laying out objects from the object grid
	private static final int ROW_MAJOR	= 1;
	/**
	 * In ROW_MAJOR the objects of one value cell go into adjacent columns of one row; in
	 * COLUMN_MAJOR they go into adjacent rows of one column.
	 */
	private static final int COLUMN_MAJOR 	= 2;
	
	private final List rows;
	/**
	 * One entry per table column; stays null until layout() allocates it.
	 */
	private int[] cellWidths;
	/**
	 * Read from the first value cell only and then applied to every value cell.
	 */
	private int objectsPerCell;
	private int layoutOrder;
	
	public RtfGridLayout(RtfPage pageExporter)
	{
		super(pageExporter);
		objectsPerCell = 1;
		layoutOrder	= ROW_MAJOR;
		rows = new ArrayList();
	}

	/**
	 * Writes out the grid
	 */
	public void writeTo(RtfWriter2 writer) throws java.io.IOException, ReportException
	{
		int rowCount = rows.size();
		RtfTableRow aTableRow = null;
		for(int i = 0; i < rowCount; i++)
		{
			aTableRow = (RtfTableRow)rows.get(i);
			aTableRow.writeRtf(writer);
		}
	}

	/**
	 * An index outside the allocated columns is dropped without effect.
	 */
	protected void setCellWidth(int i, int cellWidth)
	{ 
		try	{
			cellWidths[i] = cellWidth; 
		} catch (ArrayIndexOutOfBoundsException e){
		// ignore
	}
	}
	
	/**
	 * An index outside the allocated columns yields 0.
	 */
	protected int getCellWidth(int i) 
	{ 
		try	{
			return cellWidths[i]; 
		} catch (ArrayIndexOutOfBoundsException e){
	return 0; 
	}
	}
	
	/**
	 * Gives the right edge of column `to`, measured from the table's left edge: with widths 1440,
	 * 1440 and 2000, cumulativeWidth(1) is 2880. An index past the last column returns 0, not the
	 * full sum.
	 */
	protected int cumulativeWidth(int to)
	{
		try
		{
			int result = 0;
			for(int i = 0; i <= to; i++) 
			{
				result += cellWidths[i];
			}
			return result;
		} 
		catch (ArrayIndexOutOfBoundsException e)
		{
			return 0;
		}
	}
	
	/**
	 * Adds a row to the grid
	 */
	protected RtfTableRow addRow()
	{
		// The new row's index is the list size before adding, so rows added after a clear are
		// numbered 0 upward.
		RtfTableRow result = new RtfTableRow(this, rows.size());
		rows.add(result);
		return result;
	}
	
	private RtfTableRow getRow(int i)
	{
		return (RtfTableRow)rows.get(i);
	}

	/**
	 * Creates the interal grid to hold the reportObjects.
	 * At this point, we know how many rows and columns are needed.
	 * The objects are laid out so that each row has the same # of columns.
	 * 
	 */
	public void layout(IFCMObjectInfo objInfo)
	{
		loadGeometry(objInfo);

		// The cast requires objInfo to be an IFCMGridObject.
		IFCMGridObject gridInfo = (IFCMGridObject)objInfo;

		// Must run before the size computation below, because it sets objectsPerCell and
		// layoutOrder.
		detectLayoutOrder(gridInfo);

		int valueRowCount	= gridInfo.getValueGridRowCount();
		int valueColumnCount	= gridInfo.getValueGridColumnCount();
		int rowOffset	= gridInfo.getRowOffsetForColumnLabels();
		int columnOffset	= gridInfo.getColumnOffsetForRowLabels();
		int rowCount, columns;
		if ( ROW_MAJOR == layoutOrder )
		{
			// Take a 3x2 value grid, one label row, one label column and 2 objects per cell.
			// Row-major gives 1+3=4 rows and 1+2*2=5 columns; column-major gives 1+3*2=7 rows and
			// 1+2=3 columns.
			rowCount = rowOffset + valueRowCount;
			columns = columnOffset + valueColumnCount * objectsPerCell;
		}
		else
		{
			rowCount = rowOffset + valueRowCount * objectsPerCell;
			columns = columnOffset + valueColumnCount;
		}
		
		cellWidths = new int[columns];
		// every column starts one inch wide
		for (int i = 0; i < columns; i++)
		{
			// Label columns and the extra per-object columns keep this one-inch default, because
			// setRowAndColumnSizes only overrides the first column of each value column.
			cellWidths[i] = RtfGridLayout.INCH_TWIPS;
		}

		RtfTableRow aTableRow = null;
		// Clearing first keeps a repeated layout() from appending to the rows of an earlier one.
		rows.clear();
		
		for (int i = 0; i < rowCount; i++)
		{
			aTableRow = addRow();
			if ( null == aTableRow)
			{
				return;
			}
			
			for (int j = 0; j < columns; j++)
			{
				aTableRow.addCell();
			}		
		}

		// Sizes are set before cells are filled; both steps index rows the same way, so they rely
		// on the table built above.
		setRowAndColumnSizes(gridInfo);
		fillCells(gridInfo);
	}
	
	public void reset()
	{
		rows.clear();
		cellWidths = null;
		objectsPerCell	= 1;
		layoutOrder	= ROW_MAJOR;
	}

	/**
	 * Look in the object grid to see if there are multiple objects in each cell.
	 * If there are, we need to account for that when creating our grid.
	 */
	private void detectLayoutOrder(IFCMGridObject gridInfo)
	{
		// An empty value grid leaves objectsPerCell and layoutOrder as they were.
		if ( gridInfo.getValueGridCellCount() > 0 )
		{
			IFCMObjectContents contents = gridInfo.getNthValueGridCellByIndex(0).getObjectContents();
			objectsPerCell = contents.getContainedObjectCount();
			if (objectsPerCell > 1 )
			{
				IFCMObjectInfo item0 = contents.getContainedObjectByIndex(0);
				IFCMObjectInfo item1 = contents.getContainedObjectByIndex(1);
				// When the first two contained objects share an x, they are stacked vertically and
				// so go into consecutive rows.
				if (item0.getLocation().x == item1.getLocation().x)
				{
					layoutOrder = COLUMN_MAJOR;
				}
				else
				{
					layoutOrder = ROW_MAJOR;
				}
			}
		}
	}

	/**
	 * Stuffs the grid with reportObjects they look to be aligned properly
	 *
	 */
	private void fillCells(IFCMGridObject gridInfo)
	{
		RtfTableRow row = null;
		RtfTableCell cell = null;
		IFCMObjectContents goContents = null;
		IFCMGridCell gridCell = null;
		IFCMObjectInfo nthObject = null;
		int valueCellCount = gridInfo.getValueGridCellCount();
		int rowOffset		= gridInfo.getRowOffsetForColumnLabels();
		int columnOffset	= gridInfo.getColumnOffsetForRowLabels();
		int row_offset, column_offset;

		if ( ROW_MAJOR == layoutOrder )
		{
			for (int i = 0; i < valueCellCount; i++)
			{
				gridCell = gridInfo.getNthValueGridCellByIndex(i);
				row_offset = rowOffset + gridCell.getRowN();
				// With columnOffset 1, column 2 and 2 objects per cell, column_offset is 5, so the
				// objects land in columns 5 and 6.
				column_offset = columnOffset + gridCell.getColumnN() * objectsPerCell;
				row = getRow(row_offset);
				goContents = gridCell.getObjectContents();
				for ( int j=0; j < objectsPerCell; j++)
				{
					cell = row.getCell(j + column_offset);
					nthObject = goContents.getContainedObjectByIndex(j);
					cell.setObject(nthObject);
				}
			}
		}
		else // COLUMN_MAJOR
		{
			for (int i = 0; i < valueCellCount; i++)
			{
				gridCell = gridInfo.getNthValueGridCellByIndex(i);
				// With rowOffset 1, row 1 and 2 objects per cell, row_offset is 3, so the objects
				// land in rows 3 and 4.
				row_offset = rowOffset + gridCell.getRowN() * objectsPerCell;
				column_offset = columnOffset + gridCell.getColumnN();
				goContents = gridCell.getObjectContents();
				for ( int j=0; j < objectsPerCell; j++)
				{
					row = getRow(row_offset + j);
					cell = row.getCell(column_offset);
					nthObject = goContents.getContainedObjectByIndex(j);
					cell.setObject(nthObject);
				}
			}
		}
	}

	/**
	 * Based on what is currently in gridInfo, here we set the row and columns sizes.
	 *
	 */
	public void setRowAndColumnSizes(IFCMGridObject gridInfo)
	{
		int valueRowCount = gridInfo.getValueGridRowCount();
		int valueColumnCount = gridInfo.getValueGridColumnCount();
		int columnOffset	= gridInfo.getColumnOffsetForRowLabels();
		int rowOffset	= gridInfo.getRowOffsetForColumnLabels();
		int rowHeight, columnWidth;
		RtfTableRow row = null;
		IFCMGridRowColumn gridRowColumn = null;

		for (int index = 0; index < valueRowCount; index++)
		{
			gridRowColumn = gridInfo.getNthValueGridRowByIndex(index);
			if ( ROW_MAJOR == layoutOrder )
			{
				row = getRow(rowOffset + index);
			}
			else
			{
				// In column-major order only the first of each value row's objectsPerCell table
				// rows gets a height here.
				row = getRow(rowOffset + index*objectsPerCell);		
			}
			rowHeight = (int)gridRowColumn.getSize().getHeight();
			row.setRowHeight(rowHeight);
		}

		for (int index = 0; index < valueColumnCount; index++)
		{
			gridRowColumn = gridInfo.getNthValueGridColumnByIndex(index);
			if ( ROW_MAJOR == layoutOrder )
			{
				columnWidth = (int)gridRowColumn.getSize().getWidth();
				// The width goes only to the first of the objectsPerCell columns that represent
				// this value column.
				setCellWidth(columnOffset + index*objectsPerCell, columnWidth);
			}
			else
			{
				columnWidth = (int)gridRowColumn.getSize().getWidth();
				setCellWidth(columnOffset + index, columnWidth); 
			}
		}
	}

	public void onReportObject(IFCMReportObject ro)
	{
	}

	public void onReportObjectEnd(IFCMReportObject ro)
	{
	}

	public boolean isCellBased()
   {
      return false;
   }

}
