/*
 * Base for grid rows and columns in the formatted content model. It reads colour, size and cell
 * count from a formatted row or column and shifts its position by an origin. Subclasses supply the
 * lookup of individual value cells by index.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.formattedcontentmodel.IFCMGridCell;
import com.dranetor.reports.formattedcontentmodel.IFCMGridRowColumn;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatBase;

import java.awt.Color;

/**
 * Abstract implementation of IFCMGridRowColumn interface.
 */
public abstract class GridRowColumn implements IFCMGridRowColumn
{
	/**
	 * Protected and not final, so subclasses may replace the wrapped row or column after
	 * construction.
	 */
	protected FormatBase gridObject;

	protected ScreenPoint origin;
	protected final ILoggerService logger;

	/**
	 * @param gridObject the formatted row or column
	 * @param origin offset added to the row or column position
	 */
	public GridRowColumn(FormatBase gridObject, ScreenPoint origin, ILoggerService logger)
	{
		this.gridObject = gridObject;
		this.origin = origin;
		this.logger = logger;
	}

	/*
	 * @see com.dranetor.reports.formattedcontentmodel.IFCMGridRowColumn#getBackgoundColour()
	 */
	public Color getBackgoundColour()
	{
		return gridObject.getFillColor();
	}

	/*
	 * @see com.dranetor.reports.formattedcontentmodel.IFCMGridRowColumn#getLocation()
	 */
	public ScreenPoint getLocation()
	{
		// A new point is built on each call; e.g. position (200, 50) with origin (1000, 0) gives
		// (1200, 50).
		return new ScreenPoint(gridObject.getPosition().x + origin.x, gridObject.getPosition().y + origin.y);
	}

	/*
	 * @see com.dranetor.reports.formattedcontentmodel.IFCMGridRowColumn#getSize()
	 */
	public TwipSize getSize()
	{
		// Size is returned without any origin shift, since only the location is offset.
		return gridObject.getSize();
	}

	/*
	 * @see com.dranetor.reports.formattedcontentmodel.IFCMGridRowColumn#getValueGridCellCount()
	 */
	public int getValueGridCellCount()
	{
		return gridObject.getElementCount();
	}

	/*
	 * @see com.dranetor.reports.formattedcontentmodel.IFCMGridRowColumn#getNthValueGridCellByIndex(int)
	 */
	public abstract IFCMGridCell getNthValueGridCellByIndex(int i);
}
