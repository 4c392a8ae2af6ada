/*
 * The inputs a data source runs with: its document, drill-down parameters and a list of parameter
 * values.
 */
package com.dranetor.reports.reportdefinition;

import java.util.List;

public abstract interface IDataSourceParameters
{
  public abstract ReportDocument getReportDocument();
  
  public abstract IDrillDownParameters getDrillDownParameters();
  
  public abstract List<ParameterValues> getParameterValues();
}
