/*
 * Gives a report definition, a data engine context and indexed access to ParameterFieldValues,
 * whose count getParameterCount returns.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.ReportDefinition;

public abstract interface RowSource
{
  public abstract ReportDefinition getReportDefinition();

  public abstract DataEngineContext getDataContext();

  public abstract int getParameterCount();

  public abstract ParameterFieldValues getParameterAt(int index);
}
