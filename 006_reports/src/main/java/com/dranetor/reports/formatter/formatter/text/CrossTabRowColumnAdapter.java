package com.dranetor.reports.formatter.formatter.text;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.formattedcontentmodel.IFCMCrossTabRowColumn;
import com.dranetor.reports.formattedcontentmodel.IFCMGridCell;
import com.dranetor.reports.formatter.formatter.objectformatter.AbstractFormatObject;
import com.dranetor.reports.formatter.formatter.objectformatter.CrossTabColumnFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.CrossTabValueFormatter;

/**
 * CrossTabRowColumnAdapter wraps a cross-tab row or column formatter.
 *
 */
class CrossTabRowColumnAdapter extends GridAdapterBase
    implements IFCMCrossTabRowColumn
{
    private CrossTabValueFormatter crossTabValue = null;
    private CrossTabColumnFormatter gridColumn = null;
    private boolean isCrossTabValue = false;


    /**
     * Creates the adapter and initializes the inherited members.
     *@param ctro formatter to decorate
     * @param modellingContext TwipPoint
     *@param logger ILoggerService
     */
    public CrossTabRowColumnAdapter(final AbstractFormatObject ctro, TwipPoint modellingContext, ILoggerService logger)
    {
        // The base class gets the formatter first so crossTabCell, offset and logger are
        // set before any cell is built.
        super(ctro, modellingContext, logger);

        // assign one of the crosstabrowcolumns

        if (ctro instanceof CrossTabValueFormatter)
        {
            // The flag records which of the two fields is set, so isGrandTotal never reads the
            // null one.
            crossTabValue = (CrossTabValueFormatter)ctro;
            isCrossTabValue = true;
        }
        else
        {
            // Anything that is not a value formatter is assumed to be a column formatter; another
            // type throws ClassCastException here.
            gridColumn = (CrossTabColumnFormatter)ctro;
        }


    }

    /**
     * Returns the IFCMGridCell at the given index.
     *
     * @param index the zero based index of the cell
     *
     * @return the IFCMGridCell at the specified index
     *
     */
    public IFCMGridCell getNthValueGridCellByIndex(int index)
    {
        // A new cell adapter is built on every call; index range checks, if any, are left to
        // getChild.
        return new CrossTabCell(this.crossTabCell.getChild(index), this.offset, this.logger);
    }

    /**
     * @return true if the row or column represents a grand total
     *
     */
    public boolean isGrandTotal()
    {
        if (isCrossTabValue)
        {
            return this.crossTabValue.isGrandTotal();
        }
        else
        {
            return this.gridColumn.isGrandTotal();
        }
    }

}
