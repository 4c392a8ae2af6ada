/*
 * Builds a report with no data source and inserts a detail bar chart into its report header. It
 * reads two flags of the chart's detail value grid, flips both through a grid-properties command,
 * and checks that one undo restores them. After each command the grid is fetched from the chart
 * again instead of reusing the earlier reference, so the asserts read whatever grid the chart
 * holds at that point.
 */
package com.jalrolor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.WorkerProgress;
import java.lang.reflect.Proxy;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** The grid mode of a detail chart in a new report, changed and undone through its document. */
class ChartGridPropertiesCommandTest
{
    /** No database: a data source manager that holds no data sources. */
    private static IDataSourceManager noData()
    {
        // Boolean calls answer false, int calls 0 and all others null, so the report has no data
        // source to read.
        return (IDataSourceManager) Proxy.newProxyInstance(IDataSourceManager.class.getClassLoader(),
                new Class<?>[] { IDataSourceManager.class }, (p, m, a) -> {
                    Class<?> t = m.getReturnType();
                    return t == boolean.class ? Boolean.FALSE : t == int.class ? 0 : null;
                });
    }

    /**
     * A progress sink whose step and report calls do nothing.
     */
    private static final WorkerProgress NO_PROGRESS = new WorkerProgress()
    {
        public void step()
        {
        }

        public void report(String message, Object value)
        {
        }
    };

    @Test
    void forEachRecordAndForAllRecordsModesAreSetAndUndone() throws Exception
    {
        ReportDocument doc = ReportDocument.CreateSimpleReport(noData(), Locale.US, NO_PROGRESS);
        assertNotNull(doc);
        ReportDefinition def = doc.getReportDefinition();
        Section header = null;
        // Stops at the first report-header section; header stays null if none is found, which the
        // assert below catches.
        for (int i = 0; i < def.getSectionCount() && header == null; i++)
        {
            if (def.getSection(i).isReportHeader())
            {
                header = def.getSection(i);
            }
        }
        assertNotNull(header);
        doc.addCommand(InsertChartObjectCommand.create(doc, header, new TwipRect(0, 0, 4000, 3000), "Chart", ChartType.createBar(0, 0, true),
                ValueGridType.DETAIL));
        ChartObject chart = (ChartObject) def.getReportObjectByName("Chart");
        assertNotNull(chart);
        // This cast holds because the chart was inserted with ValueGridType.DETAIL.
        DetailValueGridDefinition grid = (DetailValueGridDefinition) chart.getChartDefinition().getValueGridDefinition();
        // The current values are recorded and then both negated, so the test sees a real change
        // whatever the defaults are.
        boolean eachRecord = grid.getCalculateValueOnChangeOfRecord();
        boolean allRecords = grid.isHideWhenEmpty();

        // The chart, null, then the two new flag values in the order they were read above: the
        // per-record flag first, then the hide-when-empty flag.
        doc.addCommand(ChangeChartGridPropertiesCommand.createForDetail(chart, null, !eachRecord, !allRecords));
        grid = (DetailValueGridDefinition) chart.getChartDefinition().getValueGridDefinition();
        assertEquals(!eachRecord, grid.getCalculateValueOnChangeOfRecord());
        assertEquals(!allRecords, grid.isHideWhenEmpty());

        // One undo reverses the grid-properties command, since it was the last command added.
        assertTrue(doc.canUndo());
        doc.undo();
        grid = (DetailValueGridDefinition) chart.getChartDefinition().getValueGridDefinition();
        assertEquals(eachRecord, grid.getCalculateValueOnChangeOfRecord());
        assertEquals(allRecords, grid.isHideWhenEmpty());
    }
}
