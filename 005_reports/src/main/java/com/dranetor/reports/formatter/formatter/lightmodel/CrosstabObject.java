/*
 * Exposes a formatted cross-tab container as a cross-tab object in the formatted content model.
 * Label queries go through the container held here. Value cells, rows and columns come from the
 * superclass's crosstabFormatter and are wrapped in new adapters on every call, together with the
 * superclass's formatContext. Debug messages are built in the logger's shared string buffer,
 * cleared first each time, and only when debug logging is enabled.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.IFCMGridCell;
import com.dranetor.reports.formattedcontentmodel.IFCMGridLabel;
import com.dranetor.reports.formattedcontentmodel.IFCMGridRowColumn;
import com.dranetor.reports.formatter.formatter.objectformatter.BlockFormatObject;
import com.dranetor.reports.formatter.formatter.objectformatter.ContainerFormatter2;
import com.dranetor.reports.formatter.formatter.objectformatter.LabelBoxFormatter;

/**
 * Implementation of an FCM crosstab object.
 */
class CrosstabObject extends CrosstabObjectAdapter
{
	/**
	 * Same container passed to the superclass; used here for label counts and label lookup.
	 */
	final ContainerFormatter2  crosstab;

	public CrosstabObject(ContainerFormatter2 crosstab, ScreenPoint location,ILoggerService logger)
	{
		super(crosstab,location,logger);
		this.crosstab = crosstab;
		if (this.logger.isEnabled(LogLevel.DEBUG))
		{
			this.logger.logDebugMessage("FCM: crosstab object is being created");
		}
	}

    /*
	 * @see com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo#getObjectType()
	 */
	public FormattedObjectType getObjectType()
	{
	    if (logger.isEnabled(LogLevel.DEBUG))
	    {
            logger.logDebugMessage(logger.getSharedStringBuffer().clear().append("FCM: object type is ").append(FormattedObjectType.crosstab));
	    }
        return FormattedObjectType.crosstab;
	}

	public IFCMGridCell getNthValueGridCellByIndex(int index)
	{
        if (logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage(logger.getSharedStringBuffer().clear().append("FCM: crosstab object: getting getting a value cell with index ").append(index));
        }
		// The cell returned by the formatter is cast to BlockFormatObject, so any other type fails
		// with a ClassCastException.
		return new CrossTabValueCellAdapter((BlockFormatObject)crosstabFormatter.getValueCellByIndex(index),formatContext,logger);
	}

	/*
	 * Column labels come first, followed by row labels.
	 */
	public int getLabelCount()
	{
        if (logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage(logger.getSharedStringBuffer().clear().append("FCM: crosstab object: number of labels is ").append(crosstab.getColumnLabelCount() + crosstab.getRowLabelCount()));
        }
		// The total is the column labels plus the row labels, matching the index order used by
		// getNthLabelByIndex.
		return crosstab.getColumnLabelCount() + crosstab.getRowLabelCount();
	}

	public IFCMGridLabel getNthLabelByIndex(int index)
	{
        if (logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage(logger.getSharedStringBuffer().clear().append("FCM: crosstab object: getting a label with index ").append(index));
        }
		
		LabelBoxFormatter labelBox = null;
		// Example: with 3 column labels and 2 row labels, index 1 is column label 1, index 4 is
		// row label 1, and index 5 falls outside both ranges and yields null.
		if (index < (crosstab.getColumnLabelCount()))
		{
			labelBox = crosstab.getColumnLabelAt(index);
		}
		else if (index < (crosstab.getColumnLabelCount() + crosstab.getRowLabelCount()))
		{
			labelBox = crosstab.getRowLabelAt(index - crosstab.getColumnLabelCount());
		}
		// A null label from either lookup also gives null rather than an adapter.
		if (labelBox!=null)
		{
			return new GridLabelAdapter(labelBox,formatContext,logger);
		}
		return null;
	}

	public IFCMGridRowColumn getNthValueGridRowByIndex(int i)
	{
        if (logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage(logger.getSharedStringBuffer().clear().append("FCM: crosstab object: getting getting a value row with index ").append(i));
        }
		// Row and column adapters are new on each call, so two calls with the same index return
		// distinct objects.
		return new CrossTabRowColumnAdapter(crosstabFormatter.getRowByIndex(i),formatContext,logger);
	}

	public IFCMGridRowColumn getNthValueGridColumnByIndex(int i)
	{
        if (logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage(logger.getSharedStringBuffer().clear().append("FCM: crosstab object: getting getting a value column with index ").append(i));
        }
		return new CrossTabRowColumnAdapter(crosstabFormatter.getColumnByIndex(i),formatContext,logger);
	}
}
