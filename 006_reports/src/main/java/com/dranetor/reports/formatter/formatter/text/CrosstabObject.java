/*
 * Adapts a ContainerFormatter into the grid-object view of the formatted content model. Counts of
 * value cells, rows, columns, grid lines and labels come straight from the formatter. Single grid
 * lines and labels are wrapped in adapters that carry this object's offset. Subclasses supply the
 * per-index lookups for value cells, rows and columns. When debug logging is enabled, the count
 * and grid-line methods write a message through the logger's shared buffer before returning.
 */
package com.dranetor.reports.formatter.formatter.text;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.formattedcontentmodel.IFCMAdornments;
import com.dranetor.reports.formattedcontentmodel.IFCMGridCell;
import com.dranetor.reports.formattedcontentmodel.IFCMGridLabel;
import com.dranetor.reports.formattedcontentmodel.IFCMGridLine;
import com.dranetor.reports.formattedcontentmodel.IFCMGridObject;
import com.dranetor.reports.formattedcontentmodel.IFCMGridRowColumn;
import com.dranetor.reports.formatter.formatter.objectformatter.ContainerFormatter;

/**
 * Abstract base for grid (crosstab) objects in the formatted content model.
 */
abstract class CrosstabObject extends AbstractReportObject
                              implements IFCMGridObject
{
    /**
     * Source of every count, grid line, label and adornment this object reports.
     */
    final ContainerFormatter containerFormatter;
    /**
     * Offset handed to each CrosstabGridLine and GridLabelAdapter built here, so they are all
     * placed the same way.
     */
    TwipPoint offset;

    public CrosstabObject(ContainerFormatter containerFormatter, TwipPoint offset, ILoggerService logger)
    {
        super(containerFormatter, offset, logger);
        this.containerFormatter = containerFormatter;
        this.offset = offset;
    }

    public int getValueGridCellCount()
    {
        // The enabled check keeps the message and its extra formatter call from running when debug
        // logging is off. The count is then fetched again for the return value.
        if(logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage(logger.
                            getSharedStringBuffer().getClearedBuffer().append("FCM: crosstab object: number of value cells is ").
                            append(containerFormatter.getValueCellCount()));
        }

        return containerFormatter.getValueCellCount();
    }

    public abstract IFCMGridCell getNthValueGridCellByIndex(int n);


    public int getGridLineCount()
    {
        if(logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage(logger.
                            getSharedStringBuffer().getClearedBuffer().append("FCM: crosstab object: number of grid lines is ").
                            append(containerFormatter.getGridLineCount()));
        }

        return containerFormatter.getGridLineCount();
    }

    public IFCMGridLine getNthGridLineByIndex(int n)
    {
        if(logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage(logger.
                            getSharedStringBuffer().getClearedBuffer().append("FCM: crosstab object: getting getting a grid line with index ").
                            append(n));
        }

        // A new adapter is built on each call. Nothing here checks the bounds of n, so an
        // out-of-range index is left to ContainerFormatter.getGridLine.
        return new CrosstabGridLine(containerFormatter.getGridLine(n), offset);
    }

    public int getValueGridRowCount()
    {
        if(logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage(logger.
                            getSharedStringBuffer().getClearedBuffer().append("FCM: crosstab object: number of value rows is ").
                            append(containerFormatter.getValueRowCount()));
        }

        return containerFormatter.getValueRowCount();
    }

    public abstract IFCMGridRowColumn getNthValueGridRowByIndex(int n);


    public int getValueGridColumnCount()
    {
        if(logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage(logger.
                            getSharedStringBuffer().getClearedBuffer().append("FCM: crosstab object: number of value columns is ").
                            append(containerFormatter.getValueColumnCount()));
        }

        return containerFormatter.getValueColumnCount();
    }

    public abstract IFCMGridRowColumn getNthValueGridColumnByIndex(int n);

    public int getLabelCount()
    {
        return containerFormatter.getLabelCount();
    }

    /**
     * Returns null when n is at or past the label count; for example, with 3 labels, n = 3 gives
     * null. A negative n is not caught here and goes on to getLabel.
     */
    public IFCMGridLabel getNthLabelByIndex(int n)
    {
        IFCMGridLabel label = null;
        if (n < containerFormatter.getLabelCount())
        {
            label = new GridLabelAdapter(containerFormatter.getLabel(n), offset, logger);
        }
        return label;
    }



    /**
     * This method and getColumnOffsetForRowLabels both read the same label offset from the
     * formatter's label info.
     */
    public int getRowOffsetForColumnLabels()
    {
        return (containerFormatter).getLabelInfo().getLabelOffset();
    }

    public int getColumnOffsetForRowLabels()
    {
        return (containerFormatter).getLabelInfo().getLabelOffset();
    }

    public IFCMAdornments getAdornments()
    {
        // Passes false to getAdornmentInfo and wraps the result in a new ReportAdornments on each
        // call.
        return new ReportAdornments((containerFormatter).getAdornmentInfo(false));
    }

}
