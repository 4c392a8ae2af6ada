/*
 * Exposes a report definition, its view context and a counted list of parameter value sets read by
 * index.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.reportdefinition.IParameterValues;
import com.jalrolor.reports.reportdefinition.IReportDefinition;

public interface IReportViewInfo {
    IReportDefinition getReportDefinition();

    ViewContext getViewContext();

    int getParameterValuesCount();

    IParameterValues getParameterValues(int i);
}
