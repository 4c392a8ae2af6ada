/*
 * Wraps a FormattedGridObject as an IFCMGridObject, handing grid, line and label data to callers
 * of the formatted content model. Count getters delegate straight to the formatted grid and write
 * a debug message first, and only when DEBUG is enabled. Each line or label lookup builds a new
 * wrapper placed at the grid's origin, and nothing is cached between calls. Concrete subclasses
 * supply the per-index value cell, row and column accessors.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.formattedcontentmodel.IFCMAdornments;
import com.dranetor.reports.formattedcontentmodel.IFCMGridCell;
import com.dranetor.reports.formattedcontentmodel.IFCMGridLabel;
import com.dranetor.reports.formattedcontentmodel.IFCMGridLine;
import com.dranetor.reports.formattedcontentmodel.IFCMGridObject;
import com.dranetor.reports.formattedcontentmodel.IFCMGridRowColumn;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedGridObject;

abstract class AbstractFCMGridObject extends ReportObjectBase implements IFCMGridObject
{
    /**
     * The same object handed to the base constructor, kept here with its grid type so
     * grid-specific calls need no cast.
     */
    protected final FormattedGridObject gridObject;
    /**
     * The object's position, passed to each line and label wrapper so they are placed relative to
     * the grid.
     */
    protected final TwipPoint origin;

    public AbstractFCMGridObject(FormattedGridObject formattedObject, TwipPoint point, ILoggerService logger)
    {
        super(formattedObject, point, logger);
        this.gridObject = formattedObject;
        this.origin = point;
    }

    public int getValueGridCellCount()
    {
        // The DEBUG guard means the shared buffer is only cleared and filled when the message will
        // actually be written.
        if (this.logger.isEnabled(LogLevel.DEBUG))
        {
            this.logger.logDebugMessage(
                    this.logger.getSharedStringBuffer().getClearedBuffer().append("FCM: crosstab object: number of value cells is ").append(
                            this.gridObject.getCellCount()));
        }
        return this.gridObject.getCellCount();
    }

    public abstract IFCMGridCell getNthValueGridCellByIndex(int i);

    public int getGridLineCount()
    {
        if (this.logger.isEnabled(LogLevel.DEBUG))
        {
            this.logger.logDebugMessage(this.logger.getSharedStringBuffer().getClearedBuffer().
                    append("FCM: crosstab object: number of grid lines is ").append(
                            this.gridObject.getLineCount()));
        }
        return this.gridObject.getLineCount();
    }

    public IFCMGridLine getNthGridLineByIndex(int index)
    {
        if (this.logger.isEnabled(LogLevel.DEBUG))
        {
            this.logger.logDebugMessage(this.logger.getSharedStringBuffer().getClearedBuffer().
                    append("FCM: crosstab object: getting getting a grid line with index ").append(index));
        }
        // Builds a new FCMGridLine on each call, so two calls with the same index return different
        // objects.
        return new FCMGridLine(this.gridObject.getLine(index), this.origin);
    }

    public int getValueGridRowCount()
    {
        if (this.logger.isEnabled(LogLevel.DEBUG))
        {
            this.logger.logDebugMessage(this.logger.getSharedStringBuffer().getClearedBuffer().
                    append("FCM: crosstab object: number of value rows is ").append(
                            this.gridObject.getRowCount()));
        }
        return this.gridObject.getRowCount();
    }

    public abstract IFCMGridRowColumn getNthValueGridRowByIndex(int i);

    public int getValueGridColumnCount()
    {
        if (this.logger.isEnabled(LogLevel.DEBUG))
        {
            this.logger.logDebugMessage(this.logger.getSharedStringBuffer().getClearedBuffer().
                    append("FCM: crosstab object: number of value columns is ").append(
                            this.gridObject.getColumnCount()));
        }
        return this.gridObject.getColumnCount();
    }

    public abstract IFCMGridRowColumn getNthValueGridColumnByIndex(int i);

    public int getLabelCount()
    {
        return this.gridObject.getLabelCount();
    }


    public IFCMGridLabel getNthLabelByIndex(int index)
    {
        // An index at or above the label count gives null instead of a wrapper, and a negative
        // index is passed straight to getLabel.
        return index < this.gridObject.getLabelCount() ? new GridLabel(this.gridObject.getLabel(index), this.origin, this.logger) : null;
    }


    public int getRowOffsetForColumnLabels()
    {
        // Reads the one label offset from the label layout, the same value
        // getColumnOffsetForRowLabels returns.
        return this.gridObject.getLabelLayout().getLabelOffset();
    }

    public int getColumnOffsetForRowLabels()
    {
        return this.gridObject.getLabelLayout().getLabelOffset();
    }

    @Override
    public IFCMAdornments getAdornments()
    {
        // A new Adornments is built on each call from the grid's adornment properties, with false
        // as the argument.
        return new Adornments(this.gridObject.getAdornmentProperties(false));
    }
}
