/*
 * Creates a formula named Region through a document command. It checks that a second formula whose
 * name differs only in case is refused when its command is created. It then groups the report on
 * the formula, expecting one group whose group field is the very formula object.
 */
package com.jalrolor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.WorkerProgress;
import com.jalrolor.reports.formulas.FormulaInfo;
import java.lang.reflect.Proxy;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** A group made on a formula of a new report keeps the formula as its group field. */
class FormulaGroupFieldTest
{
    /** No database: a data source manager that holds no data sources. */
    private static IDataSourceManager noData()
    {
        // The no-database proxy: false for boolean, 0 for int and null for any other return type.
        return (IDataSourceManager) Proxy.newProxyInstance(IDataSourceManager.class.getClassLoader(),
                new Class<?>[] { IDataSourceManager.class }, (p, m, a) -> {
                    Class<?> t = m.getReturnType();
                    return t == boolean.class ? Boolean.FALSE : t == int.class ? 0 : null;
                });
    }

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
    void groupOnFormulaKeepsTheFormula() throws Exception
    {
        ReportDocument doc = ReportDocument.CreateSimpleReport(noData(), Locale.US, NO_PROGRESS);
        ReportDefinition def = doc.getReportDefinition();
        doc.addCommand(NewFormulaCommand.create(doc, "Region", "\"North\"", FormulaInfo.Syntax.crystalSyntax,
                FormulaInfo.NullTreatment.asExceptions));
        FormulaFieldDefinition region = def.getFieldManager().getFormulaFieldByName("Region");
        assertNotNull(region);
        // Only create is called, so the refusal happens before anything is added to the document.
        assertThrows(InvalidArgumentException.class, () -> NewFormulaCommand.create(doc, "region", "1",
                FormulaInfo.Syntax.crystalSyntax, FormulaInfo.NullTreatment.asExceptions));

        // The group is the report's first, so it is read back at index 0.
        doc.addCommand(InsertGroupAreaPairCommand.create(doc, region, 0, 0, SortDirection.ascending, false, false, false));
        assertEquals(1, def.getGroupCount());
        // assertSame: the group keeps the formula instance itself.
        assertSame(region, def.getGroupAreaPair(0).getGroupOptions().getGroupField());
    }
}
