/*
 * Builds a grouped report step by step through commands on a ReportDocument, then sets a
 * descending group sort on a summary and undoes it. The order matters: the formula must exist
 * before it can be grouped on, and the group footer that takes the summary exists only after the
 * group is inserted. The checks show that the sort lands in the group sort list, leaves the record
 * sort list empty, and is removed by undo.
 */
package com.dranetor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.progress.Progress;
import com.dranetor.reports.formulas.FormulaInfo;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** A group sort on a summary set on a new report's definition through its command, then undone. */
class SortCommandTest
{
    /**
     * Proxy data source manager: false for boolean methods, 0 for int methods and null for all
     * others, so the document runs with no data.
     */
    private static IDataSourceManager noData()
    {
        return (IDataSourceManager) Proxy.newProxyInstance(IDataSourceManager.class.getClassLoader(),
                new Class<?>[] { IDataSourceManager.class }, (p, m, a) -> {
                    Class<?> t = m.getReturnType();
                    return t == boolean.class ? Boolean.FALSE : t == int.class ? 0 : null;
                });
    }

    @Test
    void groupSortOnASummaryGoesToTheGroupSortsAndUndoClearsIt()
    {
        ReportDocument doc = ReportDocument.create(noData(), Locale.US, new Progress());
        IFieldManager fields = doc.getReportDefinition().getFieldManager();
        // The formula named "region" yields the constant text "East"; it is looked up by that name
        // for both the group and the summary.
        doc.addCommand(NewFormulaCommand.create(doc, "region", "\"East\"",
                FormulaInfo.Syntax.crystalSyntax, FormulaInfo.NullTreatment.asExceptions));
        doc.addCommand(InsertGroupAreaPairCommand.create(doc, fields.getFormulaFieldByName("region"), -1, 0,
                SortDirection.ascendingOrder, false, false, false));
        // The secondary area of the first group pair supplies the footer section where the summary
        // is placed.
        Section groupFooter = ReportHelper.getGroupAreaPairs(doc.getDefinitionModel()).get(0)
                .getSecondaryArea().getSections().get(0);
        doc.addCommand(InsertSummaryCommand.createSummary(doc, groupFooter, fields.getFormulaFieldByName("region"),
                SummaryOperation.COUNT, null, 0, 0, false, false, doc.getDefinitionModel().getLogicalFont(4), null));
        // The COUNT summary just inserted is the only summary, so it sits at index 0.
        SummaryFieldDefinition sum = fields.getSummaryFieldAt(0);
        IReportDefinition def = doc.getReportDefinition();

        doc.addCommand(ChangeSortFieldsCommand.createGroupSort(doc,
                List.of(new SortField(sum, SortDirection.descendingOrder))));
        assertEquals(1, def.getGroupSortFields().size());
        // assertSame checks that the sort entry refers to the summary object itself, not to a
        // copy.
        assertSame(sum, def.getGroupSortFields().get(0).getField());
        assertEquals(SortDirection.descendingOrder, def.getGroupSortFields().get(0).getSortDirection());
        assertTrue(def.getSortFields().isEmpty());

        // Undo is checked only against the group sort list, which must be empty again.
        doc.undo();
        assertTrue(def.getGroupSortFields().isEmpty());
    }
}
