package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.formattedcontentmodel.IFCMCrossTabRowColumn;
import com.dranetor.reports.formattedcontentmodel.IFCMGridCell;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedCrossTabColumn;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedCrossTabRow;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedGridGroup;

/**
 * Lightweight model representation of a cross tab column or row.
 *
 * The model details are opaque from the user of this class.
 */
class CrossTabRowColumn extends GridRowColumnBase implements IFCMCrossTabRowColumn
{
    /**
     * The wrapped formatted cross tab column object
     */
    private FormattedCrossTabColumn column;

    /**
     * The wrapped formatted cross tab row object
     */
    private FormattedCrossTabRow row;

    /**
     * A column flag for row/column discrimination
     */
    private boolean isColumn;

    /**
     * Constructs a cross tab row/column wrapper.
     *
     * @param gridGroup The formatted grid group object
     * @param offset The location of the parent grid relative to the page
     * @param logger Logger service
     */
    public CrossTabRowColumn(FormattedGridGroup gridGroup, TwipPoint offset, ILoggerService logger)
    {
        super(gridGroup, offset, logger);

        // Exactly one of column and row is set, and isColumn records which one.
        this.column = null;
        this.row = null;
        this.isColumn = false;

        // A column group is kept as a column.
        if (gridGroup instanceof FormattedCrossTabColumn)
        {
            this.column = (FormattedCrossTabColumn)gridGroup;
            this.isColumn = true;
        }
        // Anything else is treated as a row
        else
        {
           // Any group that is not a column is cast to a row. A group of any other type throws
           // ClassCastException here.
           this.row = (FormattedCrossTabRow)gridGroup;
        }
    }

    /**
     * Returns the grid cell with the specified index in the list of value grid cells.
     *
     * @see IFCMGridRowColumn
     *
     * @param i 0-based index for the value grid cells in the row/column
     * @return A cross tab grid cell representing a value grid cell at an ordinal
     * position <code>i</code> in the value grid cells column or row list
     */
    @Override
    public IFCMGridCell getNthValueGridCellByIndex(int i)
    {
        // A new cell wrapper is created on every call, with the same parent offset. The index is
        // passed to getGridCell unchecked.
        return new GridCellObject(this.gridGroup.getCell(i), super.offset, logger);
    }

    /**
     * Is the cross tab row or column a grand total
     *
     * @see IFCMCrossTabRowColumn
     *
     * @return true if the wrapped row or column is a grand total; false otherwise
     */
    @Override
    public boolean isGrandTotal()
    {
        // This reads the wrapper that the constructor set, chosen by isColumn.
        if (this.isColumn)
        {
            return this.column.isVoid();
        }
        else
            return this.row.isVoid();
    }

}
