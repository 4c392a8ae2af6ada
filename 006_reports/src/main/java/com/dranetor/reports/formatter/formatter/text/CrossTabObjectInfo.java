/*
 * Exposes a crosstab GridFormatter as a formatted-content-model crosstab. Value cells, rows and
 * columns come from the inherited crossTabGrid, and labels come from the GridFormatter's headers
 * and items. Each getter builds a new adapter on every call and passes the inherited offset so
 * positions come out absolute. No adapter is cached, so repeated calls with one index return
 * distinct objects over the same formatter data.
 */
package com.dranetor.reports.formatter.formatter.text;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.IFCMGridCell;
import com.dranetor.reports.formattedcontentmodel.IFCMGridLabel;
import com.dranetor.reports.formattedcontentmodel.IFCMGridRowColumn;
import com.dranetor.reports.formatter.formatter.objectformatter.GridFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.GridLabelFormatter;

class CrossTabObjectInfo extends CrosstabObject
{

    final GridFormatter crossTabObject;

    public CrossTabObjectInfo(GridFormatter gridformatter, TwipPoint formatstate, ILoggerService ilogservice)
    {
        super(gridformatter, formatstate, ilogservice);
        crossTabObject = gridformatter;
        if(logger.isEnabled(LogLevel.DEBUG))
            logger.logDebugMessage("FCM: crosstab object is being created");
    }

    public FormattedObjectType getObjectType()
    {
        if(logger.isEnabled(LogLevel.DEBUG))
            logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: object type is ").append(FormattedObjectType.crosstab));
        return FormattedObjectType.crosstab;
    }

    /**
     * The valid index range is whatever crossTabGrid.getCell accepts. The returned CrossTabCell
     * adds the offset to the cell's position.
     */
    public IFCMGridCell getNthValueGridCellByIndex(int i)
    {
        if(logger.isEnabled(LogLevel.DEBUG))
            logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: crosstab object: getting getting a value cell with index ").append(i));
        return new CrossTabCell(crossTabGrid.getCell(i), offset, logger);
    }

    /**
     * Headers and items form one label sequence, so the count is their sum; 2 headers and 3 items
     * give 5.
     */
    public int getLabelCount()
    {
        if(logger.isEnabled(LogLevel.DEBUG))
            logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: crosstab object: number of labels is ").append(crossTabObject.getHeaderCount() + crossTabObject.getItemCount()));
        return crossTabObject.getHeaderCount() + crossTabObject.getItemCount();
    }

    /**
     * Indices below the header count map to headers, and the next item-count indices map to items.
     * With 2 headers and 3 items, i = 1 gives header 1, i = 3 gives item 1 and i = 5 gives null.
     */
    public IFCMGridLabel getNthLabelByIndex(int i)
    {
        if(logger.isEnabled(LogLevel.DEBUG))
            logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: crosstab object: getting a label with index ").append(i));
        GridLabelFormatter gridlabelformatter = null;
        if(i < crossTabObject.getHeaderCount())
            gridlabelformatter = crossTabObject.getHeader(i);
        else
        if(i < crossTabObject.getHeaderCount() + crossTabObject.getItemCount())
            gridlabelformatter = crossTabObject.getItem(i - crossTabObject.getHeaderCount());
        // An index past the last item, or a null from the formatter, yields null rather than an
        // exception.
        if(gridlabelformatter != null)
            return new GridLabelAdapter(gridlabelformatter, offset, logger);
        else
            return null;
    }

    /**
     * Rows and columns share CrossTabRowColumnAdapter; only the grid lookup differs.
     */
    public IFCMGridRowColumn getNthValueGridRowByIndex(int i)
    {
        if(logger.isEnabled(LogLevel.DEBUG))
            logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: crosstab object: getting getting a value row with index ").append(i));
        return new CrossTabRowColumnAdapter(crossTabGrid.getRow(i), offset, logger);
    }

    public IFCMGridRowColumn getNthValueGridColumnByIndex(int i)
    {
        if(logger.isEnabled(LogLevel.DEBUG))
            logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: crosstab object: getting getting a value column with index ").append(i));
        return new CrossTabRowColumnAdapter(crossTabGrid.getColumn(i), offset, logger);
    }

    /**
     * Suppression is read from the wrapped formatted object on each call.
     */
    public boolean isSuppressed()
    {
        return formattedObject.isSuppressed();
    }
}
