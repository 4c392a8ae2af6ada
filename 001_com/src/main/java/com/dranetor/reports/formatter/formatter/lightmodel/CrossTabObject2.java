/*
 * Adapts a formatted crosstab to the light-model grid interfaces by building a new wrapper around
 * each cell, label, row or column it is asked for, passing along the superclass's offset. Labels
 * share one index space: the crosstab's ordinary labels come first and its extra labels follow.
 * Each accessor first writes a debug line when that level is enabled, then reads from the wrapped
 * crosstab or from the superclass's grid object.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.formattedcontentmodel.IFCMGridCell;
import com.dranetor.reports.formattedcontentmodel.IFCMGridLabel;
import com.dranetor.reports.formattedcontentmodel.IFCMGridRowColumn;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedCrossTabObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedGridObjectLabel;

/**
 * A crosstab object of the light model.
 */
class CrossTabObject2 extends GridObject2
{
    /** The wrapped formatter crosstab object */
    private final FormattedCrossTabObject crossTab;

    /**
     * Creates a new crosstab object.
     * 
     * @param tab The crosstab object
     * @param offset The offset to add to the top-left coordinates of the object
     * @param logger
     */
    public CrossTabObject2(FormattedCrossTabObject tab, TwipPoint offset,
            ILoggerService logger)
    {
        // The offset and gridObject fields used by the value cell, row and column accessors below
        // come from the superclass.
        super(tab, offset, logger);

        // Kept with its crosstab type so the label counts and extra labels can be read without
        // casting.
        crossTab = tab;
        if (this.logger.isEnabled(LogLevel.DEBUG))
        {
            this.logger.logDebugMessage("FCM: crosstab object is being created");
        }
    }

    public IFCMGridCell getNthValueGridCellByIndex(int nIndex)
    {
        if (logger.isEnabled(LogLevel.DEBUG))
        {
            // The shared buffer is cleared before appending, so each message starts empty rather
            // than carrying text from an earlier log call.
            logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append(
                    "FCM: crosstab object: getting getting a value cell with index ").append(
                    nIndex));
        }
        return new GridCellObject(gridObject.getCell(nIndex), super.offset, logger);
    }

    public int getLabelCount()
    {
        if (logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append(
                    "FCM: crosstab object: number of labels is ").append(
                    crossTab.getLabelCount() + crossTab.getExtraLabelCount()));
        }
        // The total covers both label kinds, matching the combined index range that
        // getNthLabelByIndex accepts.
        return crossTab.getLabelCount() + crossTab.getExtraLabelCount();
    }

    public IFCMGridLabel getNthLabelByIndex(int nIndex)
    {
        if (logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append(
                    "FCM: crosstab object: getting a label with index ").append(nIndex));
        }
        FormattedGridObjectLabel label = null;

        // Example with 3 ordinary and 2 extra labels: index 1 reads ordinary label 1, index 4
        // reads extra label 1 (4 minus 3), and index 5 matches neither branch, leaving label null.
        if (nIndex < crossTab.getLabelCount())
        {
            label = crossTab.getLabel(nIndex);
        }
        else if (nIndex < crossTab.getLabelCount() + crossTab.getExtraLabelCount())
        {
            label = crossTab.getExtraLabel(nIndex - crossTab.getLabelCount());
        }

        if (label != null)
        {
            return new GridLabelObject(label, super.offset,
                    logger);
        }
        else
        {
            // Indexes past both label kinds yield null rather than an exception.
            return null;
        }
    }

    public IFCMGridRowColumn getNthValueGridRowByIndex(int nIndex)
    {
        if (logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append(
                    "FCM: crosstab object: getting getting a value row with index ").append(
                    nIndex));
        }
        // Rows and columns share the CrossTabRowColumn wrapper; only the grid lookup differs.
        return new CrossTabRowColumn(gridObject.getRow(nIndex), super.offset,
                logger);
    }

    public IFCMGridRowColumn getNthValueGridColumnByIndex(int nIndex)
    {
        if (logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append(
                    "FCM: crosstab object: getting getting a value column with index ").append(
                    nIndex));
        }
        return new CrossTabRowColumn(gridObject.getColumn(nIndex), super.offset,
                logger);
    }

}
