package com.dranetor.reports.totaller.summary2;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.buffer.DataReader;
import com.jalrolor.reports.reportdefinition.GridObject;
import com.dranetor.reports.totaller.CellValue;
import com.dranetor.reports.totaller.GridAxis;
import com.dranetor.reports.totaller.GridCellReader;
import com.dranetor.reports.totaller.Grid;
import com.dranetor.reports.totaller.TotallerException;

/**
 * Base class for engines that
 * write summaries into a grid.
 *
 */
public abstract class AbstractSummaryEngine
      implements GridCellReader
{
  /**
   * Create a new cross tab result
   * object implementation
   */
  public abstract Grid createResult(
      GridObject rpt, int width, int height, DataReader reader)
        throws ReportException;

  /**
   * Add a group header into the cross tab
   * grid
   */
  public void addGroupSummary(Grid result, CellInfo info, int dataSize)
  {
    //add the cell
    ((GridModel)result).addGroupCell(info, null, dataSize, false);

    ((GridCellWriter)result.getGroupWriter(dataSize, false)).setHeader(info.header);

  }

  /**
   * Add a summary header object into the table.
   * @param result The data  object into which the info
   * is to be added
   * @param info The summary information to be added
   * @param dataSize The position of the summary
   */
  public void addSummary(Grid result, CellInfo info, int dataSize)
  {
    //add the cell
    ((GridModel)result).addSummaryCell(info, null, dataSize, false);

    ((SummaryAxis)result.getSummaryAxis(dataSize, false)).setSummaryHeader(info.header);

  }

  /**
   * The grid passed to each of these helpers must be a grid model whose axes at the given position
   * are summary axes, or the casts fail.
   */
  public void setSummaryOrder(Grid result,
      int position, int order)
  {
    ((SummaryAxis)result.getSummaryAxis(position, false)).setOrder(order);
  }

  /**
   * Set a single summary item into the table.
   * @param cell The value of the cell.
   */
  public void setSummaryValue(Grid result,
      int position, int type, CellValue cell)
  {
    ((SummaryAxis)result.getSummaryAxis(position, false)).setValue(type, cell);
  }

  /**
   * Start a new line
   */
  public void newLine(Grid result)
  {
    ((GridModel)result).newLine();
  }

  /**
   * enable/disable merge on the summary level
   *
   * @param mergeable, True if should be merged on output;
   *        otherwise, false.
   */
  public void setMergeable(Grid result, boolean mergeable)
  {
    ((GridModel)result).setMergeable(mergeable);
  }

  /**
   * At the end of a set of summary data
   * release the result.
   */
  public abstract void release(Grid result);

  /**
   * Load a cell value from the reader.
   */
  public abstract CellValue fetchSummaries(
      DataReader reader, GridAxis header, int dataSize) throws ReportException;

  /**
   * Read the fields of a record.
   * @param reader The reader to read data from.
   * @param record The record to fill.
   */
  public abstract void fillRecord(DataReader reader, SummaryRecord record) throws TotallerException;
}
