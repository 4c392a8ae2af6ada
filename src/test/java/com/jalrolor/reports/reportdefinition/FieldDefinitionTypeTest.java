/*
 * Adds a formula to a new report through a document command and finds it among the field manager's
 * formula fields. It then checks that the formula reports itself as a formula of kind
 * FORMULA_TYPE, and that the lookup by that kind and its own index returns the same object.
 */
package com.jalrolor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.reports.common.WorkerProgress;
import com.jalrolor.reports.formulas.FormulaInfo;
import java.lang.reflect.Proxy;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** A new formula is filed and found again as a formula (the kind the report file stores). */
class FieldDefinitionTypeTest
{
    private static IDataSourceManager noData()
    {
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
    void formulaIsFiledAndFoundAsFormula() throws Exception
    {
        ReportDocument doc = ReportDocument.CreateSimpleReport(noData(), Locale.US, NO_PROGRESS);
        ReportDefinition def = doc.getReportDefinition();
        doc.addCommand(NewFormulaCommand.create(doc, "Region", "\"North\"", FormulaInfo.Syntax.crystalSyntax,
                FormulaInfo.NullTreatment.asExceptions));
        // The cast is needed for getFormulaFields, getFieldByType and getFieldIndex; it throws if
        // the manager is of another class.
        FieldDefinitionArchiver fields = (FieldDefinitionArchiver) def.getFieldManager();
        FieldDefinition region = null;
        // Matches on contains, so a name with extra characters around Region still matches; the
        // loop does not stop, so the last match wins.
        for (FormulaFieldDefinition f : fields.getFormulaFields())
            if (String.valueOf(f.getName()).contains("Region"))
                region = f;
        assertNotNull(region);

        assertTrue(region.isFormulaField());
        assertFalse(region.isSummaryField());
        // The kind is compared by identity, as a shared constant.
        assertSame(FieldDefinitionType.FORMULA_TYPE, region.getFieldDefinitionType());
        // the lookup a report alert makes for its condition formula: kind FORMULA_TYPE and the index
        assertSame(region, fields.getFieldByType(FieldDefinitionType.FORMULA_TYPE, fields.getFieldIndex(region)));
    }
}
