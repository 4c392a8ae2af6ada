/*
 * Adds a formula to a report with no data source, inserts a descending group on it, deletes that
 * group and undoes the delete. The counts taken between the insert and the delete give the
 * expected changes. The delete removes one area pair and two sections. The undo restores them
 * together with the group's level, its one-section top and bottom areas, its group field and its
 * sort direction.
 */
package com.jalrolor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.reports.common.WorkerProgress;
import com.jalrolor.reports.formulas.FormulaInfo;
import java.lang.reflect.Proxy;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** A group of a new report, deleted and brought back through its document. */
class DeleteGroupAreaPairCommandTest
{
    /** No database: a data source manager that holds no data sources. */
    private static IDataSourceManager noData()
    {
        // Boolean calls answer false, int calls 0 and all others null, so the report has no data
        // source.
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
    void groupIsDeletedAndUndone() throws Exception
    {
        ReportDocument doc = ReportDocument.CreateSimpleReport(noData(), Locale.US, NO_PROGRESS);
        ReportDefinition def = doc.getReportDefinition();
        doc.addCommand(NewFormulaCommand.create(doc, "Region", "\"North\"", FormulaInfo.Syntax.crystalSyntax,
                FormulaInfo.NullTreatment.asExceptions));
        FieldDefinition region = null;
        // Any formula whose name contains Region is taken; if there are several, the last match
        // wins.
        for (FormulaFieldDefinition f : ((FieldManagerBase) def.getFieldManager()).getFormulaFields())
            if (String.valueOf(f.getName()).contains("Region"))
                region = f;
        assertNotNull(region);
        // The group is made descending so the direction restored by the undo can be told apart
        // from ascending.
        doc.addCommand(InsertGroupAreaPairCommand.create(doc, region, 0, 0, SortDirection.descending, false, false, false));
        assertEquals(1, def.getGroupCount());
        // the group field as the insert left it: the formula
        FieldDefinition groupField = def.getGroupAreaPair(0).getGroupOptions().getGroupField();
        // Both counts are read after the insert, so the expected values after the delete are these
        // minus two and minus one.
        int sections = def.getSectionCount();
        int areaPairs = def.getAreaPairCount();

        doc.addCommand(DeleteGroupAreaPairCommand.create(doc, 0));
        assertEquals(0, def.getGroupCount());
        // The group pair has one top area and one bottom area, so deleting it removes two
        // sections.
        assertEquals(sections - 2, def.getSectionCount());
        assertEquals(areaPairs - 1, def.getAreaPairCount());

        assertTrue(doc.canUndo());
        doc.undo();
        assertEquals(1, def.getGroupCount());
        assertEquals(sections, def.getSectionCount());
        AreaPair.GroupAreaPair group = def.getGroupAreaPair(0);
        assertEquals(0, group.getGroupLevel());
        assertEquals(1, group.getTopAreaSize());
        assertEquals(1, group.getBottomAreaSize());
        // assertSame: the undo must restore the same group field object, not just an equal one.
        assertSame(groupField, group.getGroupOptions().getGroupField());
        assertEquals(SortDirection.descending, group.getGroupOptions().getSortDirection());
    }
}
