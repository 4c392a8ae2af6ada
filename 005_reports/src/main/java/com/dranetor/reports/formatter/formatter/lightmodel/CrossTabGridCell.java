/*
 * Presents one cross-tab cell as a grid cell in the formatted content model. Its location is the
 * cross-tab element's location shifted by the given offset, and row and column views are built on
 * demand as adapters sharing that offset. The background colour is resolved from the row and
 * column. Layout runs the inherited container layout, then marks the cell's lines as owned by the
 * cell when a colour applies.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.formattedcontentmodel.IFCMCrossTabRowColumn;
import com.dranetor.reports.formattedcontentmodel.IFCMGridCell;
import com.dranetor.reports.formattedcontentmodel.IFCMLineContents;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatElement;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatNode;

import java.awt.Color;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;

/**
 * Abstract implementation of an IFCMGridCell.
 */
abstract class CrossTabGridCell extends FormatterObject implements IFCMGridCell
{
	final FormatElement crossTab;
	protected ScreenPoint offset;

	public CrossTabGridCell(FormatElement crossTab, FormatNode child, ScreenPoint offset, ILoggerService logger)
	{
		// Example: an element at (500, 2000) with offset (100, 40) gives a cell location of (600,
		// 2040).
		super(child, new ScreenPoint(crossTab.getLocation().x + offset.x,crossTab.getLocation().y + offset.y), logger);
		this.crossTab = crossTab;
		this.offset = offset;
	}
	/*
	 * @see com.dranetor.reports.formattedcontentmodel.IFCMGridCell#getRow()
	 */
	public IFCMCrossTabRowColumn getRow()
	{
		return new CrossTabRowColumnAdapter(crossTab.getRowFormat(),offset,logger);
	}

	/*
	 * @see com.dranetor.reports.formattedcontentmodel.IFCMGridCell#getColumn()
	 */
	public IFCMCrossTabRowColumn getColumn()
	{
		return new CrossTabRowColumnAdapter(crossTab.getColumnFormat(),offset,logger);
	}

	/*
	 * @see com.dranetor.reports.formattedcontentmodel.IFCMGridCell#getRowN()
	 */
	public int getRowN()
	{
		return crossTab.getRowIndex();
	}

	/*
	 * @see com.dranetor.reports.formattedcontentmodel.IFCMGridCell#getColumnN()
	 */
	public int getColumnN()
	{
		return crossTab.getColumnIndex();
	}

	/*
	 * @see com.dranetor.reports.formattedcontentmodel.IFCMGridCell#getCellID()
	 */
	public int getCellID()
	{
		// The ID is the element's hash code, so two cells wrapping the same element report the
		// same ID.
		return crossTab.hashCode();
	}

	/*
	 * @see com.dranetor.reports.formattedcontentmodel.IFCMGridCell#getBackgroundColour()
	 */
	public Color getBackgroundColour()
	{
		CrossTabRowColumnAdapter row = new CrossTabRowColumnAdapter(crossTab.getRowFormat(),offset,logger);
		CrossTabRowColumnAdapter column = new CrossTabRowColumnAdapter(crossTab.getColumnFormat(),offset,logger);
		// get color in order of importance with row & column grand totals overridden by the other
		if (row.isGrandTotal())
		{
			// When the row is a grand total, its colour wins only if the column is not a grand
			// total and the row has a colour, or if the column has no colour. For example, when
			// both are grand totals and both colours are set, the column's colour is returned.
			if (((!column.isGrandTotal())&&(row.getBackgoundColour()!=null))
				||(column.getBackgoundColour()==null))
			{
				return row.getBackgoundColour();
			}
			return column.getBackgoundColour(); 
		}
		else
		{
			// Outside a row grand total, the column colour takes precedence and the row colour,
			// possibly null, is the fallback.
			if (column.getBackgoundColour()!=null)
			{
				return column.getBackgoundColour();
			}
			return row.getBackgoundColour();
		}
	}

	public IFCMLineContents layout(SortedMap parentLines, SortedMap secondaryLines, int tolerance, int parentDepth, int parentOverflow)
	{
		super.layout(parentLines, secondaryLines, tolerance, parentDepth, parentOverflow);
		
		// assign columns
		extendColumns(secondaryLines, tolerance);

		// The upper key bound is exclusive and pulled in by the tolerance, so a cell at y 1000
		// with height 300 and tolerance 10 takes lines keyed from 1000 up to 1289.
		SortedMap cellLines = lines.subMap(new Integer(location.y),
			new Integer(location.y + getCellSize().cy - tolerance));

		Color cellColour = getBackgroundColour();
		if (cellColour!=null)
		{
			Iterator entries = cellLines.entrySet().iterator();
			while (entries.hasNext())
			{
				Map.Entry entry = (Map.Entry)entries.next();
				// A line whose offset is within tolerance of the bottom edge keeps its current
				// owner; for example, 1295 against an edge of 1300 with tolerance 10 is skipped.
				ContentLine line = (ContentLine)entry.getValue();
				// skip lines that start at the bottom edge of the cell
				if (Math.abs(location.y + getCellSize().cy - line.getYOffset()) > tolerance)
				{
					line.setOwner(this);	
				}
			}
			
			return this;
		}

		return this;
	}

}
