package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.formattedcontentmodel.IFCMGridCell;
import com.dranetor.reports.formattedcontentmodel.IFCMGridRowColumn;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedGridGroup;

import java.awt.Color;

/**
 * Implementation of the FCM grid rows and columns API.
 * Defines some of the default methods of {@link IFCMGridRowColumn}.
 */
abstract class GridRowColumnBase implements IFCMGridRowColumn
{
    /**
     * The wrapped formatted grid group object. Can be a formatted cross tab column or row
     * object.
     */
    protected FormattedGridGroup gridGroup;

    /**
     * The offset added to the position of the grid group
     */
    protected TwipPoint offset;

    /**
     * Logger service
     */
    protected final ILoggerService logger;

    /**
     * Constructs a grid row/column object.
     *
     * @param gridGroup The formatted grid group object
     * @param offset The location of the parent grid relative to the page
     * @param logger Logger service
     */
    public GridRowColumnBase(FormattedGridGroup gridGroup, TwipPoint offset, ILoggerService logger)
    {
        // The group and offset are kept by reference, so every getter reflects their current
        // state.
        this.gridGroup = gridGroup;
        this.offset = offset;
        this.logger = logger;
    }

    /**
     * Default implementation for {@link IFCMGridRowColumn#getBackgoundColour()} and
     * {@link IFCMCrossTabRowColumn#getBackgoundColour()}
     *
     * @return The background color of the wrapped row or column; <code>null</code> otherwise
     */
    @Override
    public Color getBackgoundColour(){
        // This returns null when the group has no background of its own. GridCellObject then falls
        // back to the other axis.
        return this.gridGroup.getBorderColor();
    }

    /**
     * Returns the FCM grid column or row location, i.e. the grid group position
     * shifted by the offset.
     *
     * @see IFCMGridRowColumn
     *
     * @return The location of the column or row.
     */
    @Override
    public TwipPoint getLocation()
    {
        // The group position is relative to the parent grid. For example, position (0,360) with
        // offset (720,1440) gives (720,1800).
        return new TwipPoint(this.gridGroup.getPosition().x + this.offset.x, this.gridGroup.getPosition().y + this.offset.y);
    }

    /**
     * Returns the size of the grid column or row.
     *
     * @see IFCMGridRowColumn
     *
     * @return The size of the grid column or row.
     */
    @Override
    public TwipSize getSize()
    {
        // The size is not shifted; the offset affects only the location.
        return this.gridGroup.getSize();
    }

    /**
     * Returns the number of grid cells in the column or row.
     *
     * @see IFCMGridRowColumn
     *
     * @return An integer value representing the number of grid cells in this grid row or column.
     */
    @Override
    public int getValueGridCellCount()
    {
        // This count bounds the indices for getNthValueGridCellByIndex to the range 0 to count-1.
        return this.gridGroup.getCellCount();
    }

    /**
     * Returns a grid cell for the specified index.
     *
     * @see IFCMGridRowColumn
     *
     * @param  index 0-based index for the value grid cells in the row/column
     * @return A grid cell representing the value grid cell
     */
     @Override
     public abstract IFCMGridCell getNthValueGridCellByIndex(int index);
}
