package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ParameterValues;

import java.util.List;

/**
 * Bundles the report definition, view context and parameter values of one view.
 */
public interface IReportViewInfo
{
    IReportDefinition getReportDefinition();
    ViewContext getViewContext();
    List<ParameterValues> getParameterValues();

}
