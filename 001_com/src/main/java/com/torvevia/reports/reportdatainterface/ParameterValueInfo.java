/*
 * Carries one parameter's current values together with the parameter name and the report it
 * belongs to. When ReportDocumentHelper builds these, an empty report name marks the main report.
 */
package com.torvevia.reports.reportdatainterface;

import com.dranetor.reports.common.value.CrystalValue;

import java.util.List;

public class ParameterValueInfo
{
    private final String reportName;
    private final String paramName;
    private final List<CrystalValue> currentValues;

    /**
     * Takes the parameter name before the report name, the reverse of the field order; the value
     * list is stored as passed in.
     */
    public ParameterValueInfo(String name, String rName, List<CrystalValue> values)
    {
        this.paramName = name;
        this.reportName = rName;
        this.currentValues = values;
    }

    public String getReportName()
    {
        return this.reportName;
    }

    public String getParamName()
    {
        return this.paramName;
    }

    public List<CrystalValue> getCurrentValues()
    {
        return this.currentValues;
    }
}
