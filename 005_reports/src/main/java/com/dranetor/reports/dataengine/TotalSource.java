/*
 * Looks up a CellFormat totaller by description path and gives the parameter RowSource.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.IntPath;
import com.dranetor.reports.totaller.CellFormat;

public abstract interface TotalSource
{
  public abstract CellFormat getTotaller(IntPath description)
    throws DataEngineException;

  public abstract RowSource getParameterSet();
}
