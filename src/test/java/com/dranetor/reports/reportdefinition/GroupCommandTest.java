/*
 * Tests that inserting group area pairs through document commands adds groups to the definition
 * model, and that undo takes the latest group back out. Each test builds a fresh ReportDocument
 * over a no-data proxy, adds formula fields with NewFormulaCommand and looks them up by name. It
 * then groups on those fields with InsertGroupAreaPairCommand and reads the groups back, in order,
 * through ReportHelper.getGroupAreaPairs.
 */
package com.dranetor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.progress.Progress;
import com.dranetor.reports.formulas.FormulaInfo;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** A group inserted into a new report's definition through its command, then undone. */
class GroupCommandTest
{
    private static IDataSourceManager noData()
    {
        // A dynamic proxy stands in for the data source manager. Every call returns false for
        // boolean, 0 for int and null otherwise, so each method the document calls must return one
        // of those or a reference type; a null for any other primitive would fail at unboxing.
        return (IDataSourceManager) Proxy.newProxyInstance(IDataSourceManager.class.getClassLoader(),
                new Class<?>[] { IDataSourceManager.class }, (p, m, a) -> {
                    Class<?> t = m.getReturnType();
                    return t == boolean.class ? Boolean.FALSE : t == int.class ? 0 : null;
                });
    }

    @Test
    void insertGroupOnAFormulaAndUndoRemovesIt()
    {
        ReportDocument doc = ReportDocument.create(noData(), Locale.US, new Progress());
        doc.addCommand(NewFormulaCommand.create(doc, "region", "\"East\"",
                FormulaInfo.Syntax.crystalSyntax, FormulaInfo.NullTreatment.asExceptions));
        FormulaFieldDefinition region = doc.getReportDefinition().getFieldManager().getFormulaFieldByName("region");
        assertTrue(ReportHelper.getGroupAreaPairs(doc.getDefinitionModel()).isEmpty());

        doc.addCommand(InsertGroupAreaPairCommand.create(doc, region, -1, 0, SortDirection.descendingOrder,
                false, false, false));
        List<AreaPair.GroupAreaPair> groups = ReportHelper.getGroupAreaPairs(doc.getDefinitionModel());
        assertEquals(1, groups.size());
        // assertSame, not assertEquals: the group must hold the very field definition that the
        // formula command created.
        assertSame(region, groups.get(0).getGroupOptions().getConditionField());
        assertEquals(SortDirection.descendingOrder, groups.get(0).getGroupOptions().getSortDirection());

        doc.undo();
        assertTrue(ReportHelper.getGroupAreaPairs(doc.getDefinitionModel()).isEmpty());
    }

    @Test
    void undoOfAGroupInsertedFirstRemovesThatGroup()
    {
        ReportDocument doc = ReportDocument.create(noData(), Locale.US, new Progress());
        doc.addCommand(NewFormulaCommand.create(doc, "region", "\"East\"",
                FormulaInfo.Syntax.crystalSyntax, FormulaInfo.NullTreatment.asExceptions));
        doc.addCommand(NewFormulaCommand.create(doc, "city", "\"Boston\"",
                FormulaInfo.Syntax.crystalSyntax, FormulaInfo.NullTreatment.asExceptions));
        IFieldManager fields = doc.getReportDefinition().getFieldManager();
        FormulaFieldDefinition region = fields.getFormulaFieldByName("region");
        FormulaFieldDefinition city = fields.getFormulaFieldByName("city");

        doc.addCommand(InsertGroupAreaPairCommand.create(doc, region, -1, 0, SortDirection.ascendingOrder,
                false, false, false));
        // This insert passes 0 where the first one passed -1, and the assertion below shows that
        // the city group then sits first in the list, ahead of region.
        doc.addCommand(InsertGroupAreaPairCommand.create(doc, city, 0, 0, SortDirection.ascendingOrder,
                false, false, false));
        List<AreaPair.GroupAreaPair> groups = ReportHelper.getGroupAreaPairs(doc.getDefinitionModel());
        assertEquals(2, groups.size());
        assertSame(city, groups.get(0).getGroupOptions().getConditionField());

        // Undo takes back the latest command, the city insert, so only the region group is left,
        // now at index 0.
        doc.undo();
        groups = ReportHelper.getGroupAreaPairs(doc.getDefinitionModel());
        assertEquals(1, groups.size());
        assertSame(region, groups.get(0).getGroupOptions().getConditionField());
    }
}
