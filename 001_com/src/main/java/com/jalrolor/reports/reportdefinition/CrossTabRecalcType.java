package com.jalrolor.reports.reportdefinition;

/**
 * What changed in a cross-tab, for CrossTabDefinition.updateRecalcType: summaryChange when a
 * summary was replaced (EditSummaryCommand).
 */
public enum CrossTabRecalcType
{
    summaryChange
}
