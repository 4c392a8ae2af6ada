/*
 * Abstract base for crosstab adapters in the content model. It answers counts, grid lines, labels
 * and adornments from the wrapped FormattedGridObject, and leaves the per-index value cell, row
 * and column accessors to subclasses. The position given at construction is kept as an offset and
 * handed to each GridLineAdapter and GridLabelObject it creates. GridLabelObject adds the label's
 * own position to that offset. A new adapter is created on every call, so callers get no shared
 * instances.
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

/**
 * The crosstab object consists of a grid, with grid lines, labels
 * and value cells.
 */
abstract class GridObject2
  extends BaseReportObject
  implements IFCMGridObject {

  /**
   * The wrapped crosstab that every count and element lookup reads from.
   */
  protected final FormattedGridObject gridObject;
  /**
   * Origin of the crosstab, passed to each line and label adapter so they can place themselves
   * relative to it.
   */
  protected final TwipPoint offset;

  public GridObject2(final FormattedGridObject gridObject,
                     final TwipPoint twipPoint,
                     final ILoggerService logger) {
    super(gridObject, twipPoint, logger);
    this.gridObject = gridObject;
    this.offset = twipPoint;
  }

  public int getValueGridCellCount() {
    if (logger.isEnabled(LogLevel.DEBUG)) {
      // The message is assembled in the logger's shared buffer only when DEBUG is enabled, so
      // normal runs do no string work.
      logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: crosstab object: number of value cells is ").append(this.gridObject.getCellCount()));
    }
    return this.gridObject.getCellCount();
  }

  public abstract IFCMGridCell getNthValueGridCellByIndex(final int index);

  public int getGridLineCount() {
    if (logger.isEnabled(LogLevel.DEBUG)) {
      logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: crosstab object: number of grid lines is ").append(this.gridObject.getLineCount()));
    }
    return this.gridObject.getLineCount();
  }

  public IFCMGridLine getNthGridLineByIndex(final int index) {
    if (logger.isEnabled(LogLevel.DEBUG)) {
      logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: crosstab object: getting getting a grid line with index ").append(index));
    }
    // The index goes straight to getLine, and the result is wrapped together with the crosstab's
    // offset.
    return new GridLineAdapter(this.gridObject.getLine(index), this.offset);
  }

  // Value grid cell row methods

  public int getValueGridRowCount() {
    if (logger.isEnabled(LogLevel.DEBUG)) {
      logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: crosstab object: number of value rows is ").append(this.gridObject.getRowCount()));
    }
    return this.gridObject.getRowCount();
  }

  public abstract IFCMGridRowColumn getNthValueGridRowByIndex(final int index);

  // Value grid cell column methods

  public int getValueGridColumnCount() {
    if (logger.isEnabled(LogLevel.DEBUG)) {
      logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: crosstab object: number of value columns is ").append(this.gridObject.getColumnCount()));
    }
    return this.gridObject.getColumnCount();
  }

  public abstract IFCMGridRowColumn getNthValueGridColumnByIndex(final int index);

  public int getLabelCount() {
    return this.gridObject.getLabelCount();
  }

  public IFCMGridLabel getNthLabelByIndex(final int index) {
    // An index at or beyond the label count yields null instead of reaching getLabel.
    if (index < this.gridObject.getLabelCount()) {
      return new GridLabelObject(this.gridObject.getLabel(index), this.offset, logger);
    }
    return null;
  }

  public int getRowOffsetForColumnLabels() {
    // The column labels take one label row per column level (tabular labels), so the data rows
    // start below them; the row labels take the label columns in the same way.
    return this.gridObject.getGridObject().getColumnLabelRowCount();
  }

  public int getColumnOffsetForRowLabels() {
    // This mirrors the column-label offset: it gives the number of label columns that sit before
    // the first data column.
    return this.gridObject.getGridObject().getRowLabelColumnCount();
  }

  public IFCMAdornments getAdornments() {
    // A fresh adornments adapter is built from the grid's adornment properties on each call.
    return new AdornmentsAdapter(this.gridObject.getAdornmentProperties(false));
  }

}
