/*
 * Builds a report with no data source, adds a formula field, inserts a detail bar chart into the
 * report header and groups the chart on that formula. The group's options are taken into a
 * description, set to a descending sort and applied by a change-group command. One undo must then
 * bring back the ascending direction the add left. Every step runs through the document's
 * addCommand, and after each command the grid is read from the chart again.
 */
package com.jalrolor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.WorkerProgress;
import com.jalrolor.reports.formulas.FormulaInfo;
import java.lang.reflect.Proxy;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** The group options of a detail chart in a new report, changed and undone through its document. */
class ChartGroupCommandTest
{
    /** No database: a data source manager that holds no data sources. */
    private static IDataSourceManager noData()
    {
        // Boolean calls answer false, int calls 0 and all others null, leaving the report without
        // data.
        return (IDataSourceManager) Proxy.newProxyInstance(IDataSourceManager.class.getClassLoader(),
                new Class<?>[] { IDataSourceManager.class }, (p, m, a) -> {
                    Class<?> t = m.getReturnType();
                    return t == boolean.class ? Boolean.FALSE : t == int.class ? 0 : null;
                });
    }

    /**
     * A progress sink that ignores every call made while the report is created.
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
    void groupSortDirectionIsChangedAndUndone() throws Exception
    {
        ReportDocument doc = ReportDocument.CreateSimpleReport(noData(), Locale.US, NO_PROGRESS);
        ReportDefinition def = doc.getReportDefinition();
        // The formula body is the string literal "North" in Crystal syntax, with nulls treated as
        // exceptions; the test only needs its field.
        doc.addCommand(NewFormulaCommand.create(doc, "Region", "\"North\"", FormulaInfo.Syntax.crystalSyntax,
                FormulaInfo.NullTreatment.asExceptions));
        FieldManagerBase fields = (FieldManagerBase) def.getFieldManager();
        FieldDefinition region = null;
        // Names are matched by containment, not equality; if more than one formula name contains
        // Region, the last one found is kept.
        for (FormulaFieldDefinition f : fields.getFormulaFields())
        {
            if (String.valueOf(f.getName()).contains("Region"))
            {
                region = f;
            }
        }
        assertNotNull(region);
        Section header = null;
        for (int i = 0; i < def.getSectionCount() && header == null; i++)
        {
            if (def.getSection(i).isReportHeader())
            {
                header = def.getSection(i);
            }
        }
        // The DETAIL value grid type is what makes the later cast to DetailValueGridDefinition
        // hold.
        doc.addCommand(InsertChartObjectCommand.create(doc, header, new TwipRect(0, 0, 4000, 3000), "Chart", ChartType.createBar(0, 0, true),
                ValueGridType.DETAIL));
        ChartObject chart = (ChartObject) def.getReportObjectByName("Chart");
        // The group count check below confirms index 0 is the first and only group after the add.
        doc.addCommand(AddChartGroupCommand.create(chart, region, 0, false));
        DetailValueGridDefinition grid = (DetailValueGridDefinition) chart.getChartDefinition().getValueGridDefinition();
        assertEquals(1, grid.getGroupCount());
        assertEquals(SortDirection.ascending, grid.getGroupOptions(0).getSortDirection());

        // The new direction is set on a description built from the group's current options, and
        // the command carries it to the chart.
        GroupOptionsDescription options = new GroupOptionsDescription(grid.getGroupOptions(0));
        options.setGroupSortDirection(SortDirection.descending);
        doc.addCommand(ChangeChartGroupCommand.create(chart, options, false));
        grid = (DetailValueGridDefinition) chart.getChartDefinition().getValueGridDefinition();
        assertEquals(SortDirection.descending, grid.getGroupOptions(0).getSortDirection());

        assertTrue(doc.canUndo());
        // One undo reverses only the change-group command, leaving the group added by the earlier
        // command in place.
        doc.undo();
        grid = (DetailValueGridDefinition) chart.getChartDefinition().getValueGridDefinition();
        assertEquals(SortDirection.ascending, grid.getGroupOptions(0).getSortDirection());
    }
}
