/*
 * Wraps a ReportDefinition in a ReferenceHolder; the public field is set by the constructor and
 * can be reassigned by any caller.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ReferenceHolder;
import com.dranetor.reports.reportdefinition.ReportDefinition;

/**
 * Holds a reference to a ReportDefinition.
 */
public class ReportDefinitionHolder extends ReferenceHolder
{
    public ReportDefinition reportDefinition;

    public ReportDefinitionHolder(ReportDefinition reportDefinition)
    {
        this.reportDefinition = reportDefinition;
    }
}
