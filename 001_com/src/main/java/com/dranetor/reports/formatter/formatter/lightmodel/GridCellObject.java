package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.formattedcontentmodel.IFCMCrossTabRowColumn;
import com.dranetor.reports.formattedcontentmodel.IFCMGridCell;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedGridCell;

import java.awt.Color;

/**
 * FCM grid cell object info.
 */
class GridCellObject extends ContainerObjectInfo implements IFCMGridCell
{
    /** The wrapped formatted grid cell object */
    private final FormattedGridCell gridCell;

    /**
     * Offset of the parent container relative to the page.
     */
    private TwipPoint offset;

    /**
     * Constructs a grid cell object.
     *
     * @param gridCell The formatted grid cell object
     * @param parentOffset The location of the parent container object relative to the page
     * @param logger Logger service
     */
    public GridCellObject(FormattedGridCell gridCell, TwipPoint parentOffset, ILoggerService logger)
    {
        // The super class receives the cell's field grid (the container of its fields), not the cell itself, so the child
        // lists are built from that container. The location is the cell position plus
        // parentOffset. For example, (300,120) plus (1440,2000) gives (1740,2120).
        super(gridCell.getFieldGrid(), new TwipPoint(gridCell.getPosition().x + parentOffset.x, gridCell.getPosition().y + parentOffset.y), logger);
        this.gridCell = gridCell;
        // The parent offset is kept, not the cell location, because the row and column wrappers
        // add it to their group positions.
        this.offset = parentOffset;
    }

    /**
     * Provides row and aggregate information.
     *
     * @see IFCMGridCell
     *
     * @return The row object that this cell belongs to
     */
    @Override
    public IFCMCrossTabRowColumn getRow()
    {
        // A new wrapper is created on every call, so two calls never return the same instance.
        return new CrossTabRowColumn(gridCell.getRow(), this.offset, logger);
    }

    /**
     * Provides column and aggregate information.
     *
     * @see IFCMGridCell
     *
     * @return The column object that this cell belongs to
     */
    @Override
    public IFCMCrossTabRowColumn getColumn()
    {
        return new CrossTabRowColumn(gridCell.getColumn(), this.offset, logger);
    }

    /**
     * Returns the row number of the cell.
     *
     * @see IFCMGridCell
     *
     * @return An integer value.
     */
    @Override
    public int getRowN()
    {
        return gridCell.getRowIndex();
    }

    /**
     * Returns the column number or position of the cell
     *
     * @see IFCMGridCell
     *
     * @return An integer value
     */
    @Override
    public int getColumnN()
    {
        return gridCell.getColumnIndex();
    }

    /**
     * Provides an identifier for the cell.
     *
     * @see IFCMGridCell
     *
     * @return The hash code of the wrapped grid cell
     */
    @Override
    public int getCellID()
    {
        // The ID is only as distinct as the grid cell's hashCode, and equal cells may share one.
        return gridCell.hashCode();
    }

    /**
     * Returns the background color of the cell.
     *
     * @see IFCMObjectInfo
     * @see IFCMGridCell
     *
     * @return The color associated with the cell if the background color is not set null is returned.
     */
    @Override
    public Color getBackgroundColour()
    {
        // Both wrappers are needed because the choice compares their grand-total flags and
        // colours. The result is null only when the chosen colour is unset.
        CrossTabRowColumn row = new CrossTabRowColumn(gridCell.getRow(), this.offset, logger);
        CrossTabRowColumn col = new CrossTabRowColumn(gridCell.getColumn(), this.offset, logger);

        // see if we have grand totals
        if (row.isGrandTotal())
        {
            // keep the row color if it is set and the column is not a grand total,
            // or if the column has no color; otherwise use the column color
            if (!col.isGrandTotal() && row.getBackgoundColour() != null || col.getBackgoundColour() == null)
                return row.getBackgoundColour();
            else
                return col.getBackgoundColour();
        }
        else {// the column color takes precedence when it is set
            if (col.getBackgoundColour() != null)
                return col.getBackgoundColour();
            // otherwise fall back to the row color
            else
                return row.getBackgoundColour();
        }
    }

}
