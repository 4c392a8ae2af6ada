/*
 * Builds a report with no data source and adds two bar charts to its report header through insert
 * commands. It changes the title and legend of one chart's style, then applies that style's byte
 * form to the other chart as a template. After the apply, the target carries the source's title
 * and legend setting. After one undo, the target has its own values back. Every change goes
 * through the document's addCommand, which applies it at once and makes it undoable, as the
 * asserts show.
 */
package com.jalrolor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.WorkerProgress;
import java.lang.reflect.Proxy;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** One chart's style applied to another as a template, and undone, through the document. */
class ApplyChartStyleTemplateCommandTest
{
    /** No database: a data source manager that holds no data sources. */
    private static IDataSourceManager noData()
    {
        // Answers false to boolean calls, 0 to int calls and null to everything else, so the
        // report is built with nothing to read.
        return (IDataSourceManager) Proxy.newProxyInstance(IDataSourceManager.class.getClassLoader(),
                new Class<?>[] { IDataSourceManager.class }, (p, m, a) -> {
                    Class<?> t = m.getReturnType();
                    return t == boolean.class ? Boolean.FALSE : t == int.class ? 0 : null;
                });
    }

    /**
     * A progress sink that ignores every step and report call made while the report is created.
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
    void templateFromAnotherChartIsAppliedAndUndone() throws Exception
    {
        ReportDocument doc = ReportDocument.CreateSimpleReport(noData(), Locale.US, NO_PROGRESS);
        ReportDefinition def = doc.getReportDefinition();
        Section header = null;
        // Stops at the first report-header section; if there is none, header stays null and the
        // inserts below get null.
        for (int i = 0; i < def.getSectionCount() && header == null; i++)
        {
            if (def.getSection(i).isReportHeader())
            {
                header = def.getSection(i);
            }
        }
        // The target spans 0 to 4000 twips across and the source starts at 4500, so the two charts
        // sit side by side without overlapping.
        doc.addCommand(InsertChartObjectCommand.create(doc, header, new TwipRect(0, 0, 4000, 3000), "Target",
                ChartType.createBar(0, 0, true), ValueGridType.DETAIL));
        doc.addCommand(InsertChartObjectCommand.create(doc, header, new TwipRect(4500, 0, 8500, 3000), "Source",
                ChartType.createBar(0, 0, true), ValueGridType.DETAIL));
        ChartObject target = (ChartObject) def.getReportObjectByName("Target");
        ChartObject source = (ChartObject) def.getReportObjectByName("Source");
        // The target's starting values are kept for the undo check. The source's legend is set to
        // the opposite of the target's, so the apply shows whatever the default is.
        String originalTitle = target.getChartStyle().getTitle();
        boolean originalLegend = target.getChartStyle().isLegendOn();
        source.getChartStyle().setTitle("Sales by region");
        source.getChartStyle().setLegendOn(!originalLegend);

        // The template goes in as the byte form of the source's style, and the command is given
        // only that array and the target chart.
        doc.addCommand(ApplyChartStyleTemplateCommand.create(target, source.getChartStyle().toByteArray()));
        assertEquals("Sales by region", target.getChartStyle().getTitle());
        assertEquals(!originalLegend, target.getChartStyle().isLegendOn());

        // One undo is enough because the apply is the last command added.
        assertTrue(doc.canUndo());
        doc.undo();
        assertEquals(originalTitle, target.getChartStyle().getTitle());
        assertEquals(originalLegend, target.getChartStyle().isLegendOn());
    }
}
