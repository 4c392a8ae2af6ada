/*
 * Checks that a deep-cloned ReportOptions keeps its report style, and that syncing a cross-tab
 * chart moves it from noData to the first row group.
 */
package com.dranetor.sdk.occa.report.definition;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.data.Group;
import com.dranetor.sdk.occa.report.document.ReportOptions;
import org.junit.jupiter.api.Test;

/** Report definition objects keep their settings when copied or synced. */
class DefinitionCopyTest
{
    @Test
    void copiedReportOptionsKeepTheReportStyle()
    {
        ReportOptions options = new ReportOptions();
        options.setReportStyle(ReportStyle.table);
        assertSame(ReportStyle.table, ((ReportOptions) options.clone(true)).getReportStyle());
    }

    @Test
    void aCrossTabChartWithNoDataGetsTheGroupAddedLater()
    {
        CrossTabChartDefinition chart = new CrossTabChartDefinition();
        chart.setChartOrientation(CrossTabChartOrientation.noData);
        // The chart starts with the noData orientation and summary index -1; the cross-tab below
        // has one row group.
        chart.setSummaryFieldIndex(-1);
        CrossTabDefinition crossTab = new CrossTabDefinition();
        crossTab.getRowGroups().add(new Group());
        chart.syncWithCrossTab(crossTab);
        // The sync switched the orientation and took the cross-tab's single row group.
        assertSame(CrossTabChartOrientation.firstRow, chart.getChartOrientation());
        assertEquals(1, chart.getGroups().size());
    }
}
