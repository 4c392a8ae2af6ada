package com.dranetor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.reports.common.progress.Progress;
import com.dranetor.reports.formulas.FormulaInfo;
import java.lang.reflect.Proxy;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** A new report document's definition changed by commands through its command manager, undone, and a formula renamed. */
class ReportDefinitionJobTest
{
    /** No database: a data source manager that holds no data sources. */
    private static IDataSourceManager noData()
    {
        return (IDataSourceManager) Proxy.newProxyInstance(IDataSourceManager.class.getClassLoader(),
                new Class<?>[] { IDataSourceManager.class }, (p, m, a) -> {
                    Class<?> t = m.getReturnType();
                    return t == boolean.class ? Boolean.FALSE : t == int.class ? 0 : null;
                });
    }

    @Test
    void formulaCommandsChangeTheDefinitionAndUndoRestoresIt() throws Exception
    {
        ReportDocument doc = ReportDocument.create(noData(), Locale.US, new Progress());
        assertNotNull(doc);
        IFieldManager fields = doc.getReportDefinition().getFieldManager();
        assertNull(fields.getFormulaFieldByName("total"));

        doc.addCommand(NewFormulaCommand.create(doc, "total", "1 + 2",
                FormulaInfo.Syntax.crystalSyntax, FormulaInfo.NullTreatment.asExceptions));
        FormulaFieldDefinition f = fields.getFormulaFieldByName("total");
        assertNotNull(f);
        assertEquals("1 + 2", f.getFormulaText());

        doc.addCommand(ChangeFormulaTextCommand.create(doc, f, "3 * 4",
                FormulaInfo.Syntax.crystalSyntax, FormulaInfo.NullTreatment.asExceptions));
        assertEquals("3 * 4", fields.getFormulaFieldByName("total").getFormulaText());
        assertTrue(doc.canUndo());

        doc.undo();
        assertEquals("1 + 2", fields.getFormulaFieldByName("total").getFormulaText());

        doc.addCommand(ChangeFormulaNameCommand.create(doc, "total", "sum"));
        assertNull(fields.getFormulaFieldByName("total"));
        assertEquals("1 + 2", fields.getFormulaFieldByName("sum").getFormulaText());
    }
}
