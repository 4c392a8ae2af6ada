/*
 * Context given to a data source: the owning ReportDocument, drill-down settings, a group path, an
 * indexed list of parameter values, and the parameter formula state.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.formulas.FormulaState;

public interface IDataSourceParameters
{
    ReportDocument getReportDocument();
    IDrillDownParameters getDrillDownParameters();
    GroupPath getGroupPath();
    int getParameterValuesCount();
    IParameterValues getParameterValues(int index);
    FormulaState getParameterFormulaState();
}
