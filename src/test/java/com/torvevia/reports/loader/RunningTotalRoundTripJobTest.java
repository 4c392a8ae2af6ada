package com.torvevia.reports.loader;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.application.DataDefController;
import com.dranetor.sdk.occa.report.application.ExportReportJobTest;
import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.data.FieldDisplayNameType;
import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.data.RunningTotalCondition;
import com.dranetor.sdk.occa.report.data.RunningTotalField;
import com.dranetor.sdk.occa.report.data.SummaryOperation;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Locale;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ExportReportJobTest's people report (a group and a sum) with a formula and a running total of the amounts placed in
 * the details is saved with saveAs through the version-12 converter and opened again: it shows the same running values. */
class RunningTotalRoundTripJobTest
{
    private static String csv(ReportClientDocument doc) throws Exception
    {
        return new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues).readAllBytes(),
                StandardCharsets.UTF_8);
    }

    @Test
    void aReportWithARunningTotalIsSavedAndOpensWithTheSameRunningValues(@TempDir Path dir) throws Exception
    {
        String before;
        ReportClientDocument doc = ExportReportJobTest.peopleReport();
        try
        {
            DataDefController dataDef = doc.getDataDefController();
            dataDef.getFormulaFieldController().add("doubled", "{people.amount} * 2", FormulaSyntax.crystal);
            RunningTotalField cum = new RunningTotalField();
            cum.setName("cum");
            cum.setSummarizedField(doc.getDatabase().getTables().getTable(0).getDataFields().findField("{people.amount}",
                    FieldDisplayNameType.formulaName, Locale.ENGLISH));
            cum.setOperation(SummaryOperation.sum);
            cum.setEvaluateConditionType(RunningTotalCondition.nocondition);
            cum.setResetConditionType(RunningTotalCondition.nocondition);
            dataDef.getRunningTotalFieldController().add(cum);
            doc.getReportDefController().getReportObjectController().add("{#cum}", "Cum");
            before = csv(doc);
            assertTrue(before.contains("\"Ann\",10.00,10.00") && before.contains("\"Bob\",20.00,30.00")
                    && before.contains("\"Cid\",5.00,35.00"), before);
            doc.saveAs("running.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("running.rpt").toString(), 0);
        try
        {
            assertEquals(before, csv(back));
        }
        finally
        {
            back.close();
        }
    }
}
