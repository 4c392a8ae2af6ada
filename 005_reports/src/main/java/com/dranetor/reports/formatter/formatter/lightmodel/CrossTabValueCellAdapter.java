/*
 * Wraps one cross-tab value block as a grid cell, handing the superclass both the block and its
 * content, and keeps the block itself in valueCell.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.formatter.formatter.objectformatter.BlockFormatObject;

class CrossTabValueCellAdapter extends CrossTabGridCell
{

	final BlockFormatObject valueCell;
		
	public CrossTabValueCellAdapter( BlockFormatObject valueCell, ScreenPoint location, ILoggerService logger)
		{
		super( valueCell, valueCell.getContent(), location, logger );
		this.valueCell = valueCell;
		}
}
