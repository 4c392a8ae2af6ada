/*
 * Tests that a new report grouped on one formula, with no interactive sort controls placed, yields
 * an empty list of sort infos from its interactive sort manager instead of failing.
 */
package com.dranetor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.progress.Progress;
import com.dranetor.reports.formulas.FormulaInfo;
import java.lang.reflect.Proxy;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** The interactive sort manager of a new grouped report that has no sort controls. */
class InteractiveSortManagerTest
{
    private static IDataSourceManager noData()
    {
        return (IDataSourceManager) Proxy.newProxyInstance(IDataSourceManager.class.getClassLoader(),
                new Class<?>[] { IDataSourceManager.class }, (p, m, a) -> {
                    Class<?> t = m.getReturnType();
                    return t == boolean.class ? Boolean.FALSE : t == int.class ? 0 : null;
                });
    }

    @Test
    void aGroupedReportWithoutControlsHasNoSortInfos()
    {
        ReportDocument doc = ReportDocument.create(noData(), Locale.US, new Progress());
        doc.addCommand(NewFormulaCommand.create(doc, "region", "\"East\"",
                FormulaInfo.Syntax.crystalSyntax, FormulaInfo.NullTreatment.asExceptions));
        FormulaFieldDefinition region = doc.getReportDefinition().getFieldManager().getFormulaFieldByName("region");
        // One group is inserted so that getSortInfos runs over a grouped report; no object that
        // could act as a sort control is ever added, so the result must be empty.
        doc.addCommand(InsertGroupAreaPairCommand.create(doc, region, -1, 0, SortDirection.ascendingOrder,
                false, false, false));

        // before: a NullPointerException, the group positions were never taken
        assertTrue(doc.getReportDefinition().getInteractiveSortManager().getSortInfos().isEmpty());
    }
}
