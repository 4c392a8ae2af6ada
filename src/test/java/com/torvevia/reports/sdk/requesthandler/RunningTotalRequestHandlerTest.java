/*
 * Checks that the running total handler adds an SDK running total to a new report's field manager,
 * with its summarized field and its operation. A formula named "amount" is first added to the
 * report by command. Then an SDK running total, which counts an SDK formula field of the same name
 * and text, is sent in an AddObjectRequest. The test looks the result up by name and checks the
 * summarized field and the operation.
 */
package com.torvevia.reports.sdk.requesthandler;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.proxy.remoteagent.AddObjectRequest;
import com.dranetor.reports.common.progress.Progress;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.reportdefinition.IDataSourceManager;
import com.dranetor.reports.reportdefinition.NewFormulaCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.RunningTotalFieldDefinition;
import com.dranetor.sdk.occa.report.data.FormulaField;
import com.dranetor.sdk.occa.report.data.RunningTotalField;
import com.dranetor.sdk.occa.report.data.SummaryOperation;
import java.lang.reflect.Proxy;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** An SDK "add running total" request run by the in-process adapter on a new report. */
class RunningTotalRequestHandlerTest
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
    void addRunningTotalRequestAddsTheRunningTotal() throws Exception
    {
        ReportDocument doc = ReportDocument.create(noData(), Locale.US, new Progress());
        // The report gets its "amount" formula by command before the request is handled, and the
        // SDK formula field below repeats the same name and text.
        doc.addCommand(NewFormulaCommand.create(doc, "amount", "5",
                FormulaInfo.Syntax.crystalSyntax, FormulaInfo.NullTreatment.asExceptions));
        FormulaField amount = new FormulaField();
        amount.setName("amount");
        amount.setText("5");
        RunningTotalField total = new RunningTotalField();
        total.setName("RTotal");
        total.setSummarizedField(amount);
        total.setOperation(SummaryOperation.count);
        AddObjectRequest request = new AddObjectRequest();
        request.setReqObject(total);

        RunningTotalRequestHandler.create(doc).handleAdd(request);

        RunningTotalFieldDefinition added =
                doc.getReportDefinition().getFieldManager().getRunningTotalFieldByName("RTotal");
        assertNotNull(added);
        assertEquals("amount", added.getSummarizedField().getName());
        // The enum is written with its package because the SDK SummaryOperation imported above has
        // the same simple name, and SDK count maps to COUNT.
        assertEquals(com.torvevia.reports.datainterface.SummaryOperation.COUNT, added.getOperation());
    }
}
