/*
 * Tests that a report alert added by AddReportAlertCommand with a condition formula can be updated
 * with null as its last two arguments. That update leaves the alert with no condition formula and
 * an empty condition text.
 */
package com.dranetor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.reports.common.progress.Progress;
import java.lang.reflect.Proxy;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** An alert of a new report, updated without a condition. */
class ReportAlertTest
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
    void updatingWithoutAConditionClearsTheCondition()
    {
        ReportDocument doc = ReportDocument.create(noData(), Locale.US, new Progress());
        // The last argument is the condition text, which the assertion below reads back.
        doc.addCommand(AddReportAlertCommand.createWithFormulaText(doc, "Big", true, "too big",
                "\"over the limit\"", "1 > 0"));
        ReportAlert alert = doc.getReportDefinition().getReportAlert("Big");
        assertEquals("1 > 0", alert.getConditionFormulaText());

        // before: a NullPointerException
        alert.update("Big", true, "too big", null, null);

        assertNull(alert.getConditionFormula());
        assertEquals("", alert.getConditionFormulaText());
    }
}
