/*
 * Checks that the alert handler, created for a new report with no data sources, copies an SDK
 * alert's name, enabled flag, message and both formula texts into the report definition. The test
 * fills in an Alert and wraps it in an AddObjectRequest. After the handler runs, it looks the
 * alert up by name on the report definition.
 */
package com.torvevia.reports.sdk.requesthandler;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.proxy.remoteagent.AddObjectRequest;
import com.dranetor.reports.common.progress.Progress;
import com.dranetor.reports.reportdefinition.IDataSourceManager;
import com.dranetor.reports.reportdefinition.ReportAlert;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.sdk.occa.report.data.Alert;
import com.dranetor.sdk.occa.report.data.DataConditionFormula;
import java.lang.reflect.Proxy;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** An SDK "add alert" request run by the in-process adapter's alert handler on a new report. */
class AlertRequestHandlerTest
{
    /** No database: a data source manager that holds no data sources. */
    private static IDataSourceManager noData()
    {
        // A proxy handler that returns null for a primitive return type makes the call throw
        // NullPointerException. Calls returning boolean therefore get false and calls returning
        // int get 0, and every other return type gets null.
        return (IDataSourceManager) Proxy.newProxyInstance(IDataSourceManager.class.getClassLoader(),
                new Class<?>[] { IDataSourceManager.class }, (p, m, a) -> {
                    Class<?> t = m.getReturnType();
                    return t == boolean.class ? Boolean.FALSE : t == int.class ? 0 : null;
                });
    }

    @Test
    void addAlertRequestAddsTheAlertToTheReportDefinition() throws Exception
    {
        ReportDocument doc = ReportDocument.create(noData(), Locale.US, new Progress());
        Alert alert = new Alert();
        alert.setName("Big");
        alert.setEnable(true);
        alert.setMessage("too big");
        DataConditionFormula condition = new DataConditionFormula();
        condition.setText("1 > 0");
        alert.setAlertConditionFormula(condition);
        DataConditionFormula message = new DataConditionFormula();
        // The message formula's text carries its own quote marks, and the final assertion expects
        // them kept exactly as given.
        message.setText("\"over the limit\"");
        alert.setAlertMessageFormula(message);
        AddObjectRequest request = new AddObjectRequest();
        request.setReqObject(alert);

        AlertRequestHandler.create(doc).addAlert(request);

        ReportAlert added = doc.getReportDefinition().getReportAlert("Big");
        assertNotNull(added);
        assertEquals("too big", added.getMessage());
        assertTrue(added.isEnabled());
        assertEquals("1 > 0", added.getConditionFormulaText());
        assertEquals("\"over the limit\"", added.getMessageFormulaText());
    }
}
