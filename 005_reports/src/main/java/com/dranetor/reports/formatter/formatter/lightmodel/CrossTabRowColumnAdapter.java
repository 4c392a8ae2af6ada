/*
 * Presents a cross-tab grand-total row or column as a grid row or column. The constructor records
 * which of the two kinds it wraps, so that isGrandTotal can ask the right object. Value cells are
 * wrapped on demand from the grid object's children.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.formattedcontentmodel.IFCMCrossTabRowColumn;
import com.dranetor.reports.formattedcontentmodel.IFCMGridCell;
import com.dranetor.reports.formatter.formatter.objectformatter.BlockFormatObject;
import com.dranetor.reports.formatter.formatter.objectformatter.CrossTabGroupObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatBase;
import com.dranetor.reports.formatter.formatter.objectformatter.GroupFormatObject;

class CrossTabRowColumnAdapter extends GridRowColumn implements IFCMCrossTabRowColumn
{
	/**
	 * Exactly one of these two fields is set, chosen by the type of the constructor argument, and
	 * isRowTotal tells which one.
	 */
	private CrossTabGroupObject grandTotalRow = null;
	private GroupFormatObject grandTotalColumn = null;
	private boolean isRowTotal = false;

	/**
	 * The given object is kept either as a row or as a column, depending on its type.
	 */
	public CrossTabRowColumnAdapter( FormatBase grandTotal, ScreenPoint location, ILoggerService logger )
		{
		super( grandTotal, location, logger );
		if ( grandTotal instanceof CrossTabGroupObject )
			{
			this.grandTotalRow = (CrossTabGroupObject)grandTotal;
			this.isRowTotal = true;
			}
		else
			{
			// Anything that is not a CrossTabGroupObject is cast here, so it must be a
			// GroupFormatObject or the constructor throws ClassCastException.
			this.grandTotalColumn = (GroupFormatObject)grandTotal;
			}
		}
	
	
	public IFCMGridCell getNthValueGridCellByIndex( int nindex )
		{
		// A new adapter is built on each call. The child at nindex must be a BlockFormatObject,
		// and the cell is placed relative to this row's origin.
		return new CrossTabValueCellAdapter( (BlockFormatObject)gridObject.getChildAt( nindex ), this.origin, this.logger );
		}

	public boolean isGrandTotal()
		{
		if (this.isRowTotal)
			{
			return this.grandTotalRow.isGrandTotal();
			}
		else
			{
			return this.grandTotalColumn.isGrandTotal();
			}
		}
}
