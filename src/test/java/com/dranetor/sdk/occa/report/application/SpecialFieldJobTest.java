package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.definition.FieldObject;
import com.dranetor.sdk.occa.report.definition.IReportDefinition;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Special fields (the SDK's special field names as a field object's data source) placed through
 * ReportObjectController on ExportReportJobTest's people report, seen in the export after saveAs and open. */
class SpecialFieldJobTest
{
    private static void addSpecial(ReportClientDocument doc, String name, int section, int left) throws Exception
    {
        IReportDefinition definition = doc.getReportDefController().getReportDefinition();
        FieldObject field = new FieldObject();
        field.setDataSourceName(name);
        field.setLeft(left);
        field.setWidth(1800);
        field.setHeight(240);
        doc.getReportDefController().getReportObjectController().add(field, section == 0
                ? definition.getPageFooterArea().getSections().getSection(0)
                : definition.getDetailArea().getSections().getSection(0), -1);
    }

    /** The reopened report keeps its special field objects: the report file's field objects on special fields were
     * dropped on open (the v12 converter took a special field for a group name field). */
    @Test
    void specialFieldsPrintAfterSaveAsAndOpen(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = ExportReportJobTest.peopleReport();
        try
        {
            addSpecial(doc, "PageNofM", 0, 0);
            addSpecial(doc, "RecordNumber", 1, 6000);
            doc.getPrintOutputController().export(ReportExportFormat.PDF).close();
            doc.saveAs("special.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        doc = new ReportClientDocument();
        doc.open(dir.resolve("special.rpt").toString(), 0);
        try
        {
            String text = new String(doc.getPrintOutputController().export(ReportExportFormat.text).readAllBytes(),
                    StandardCharsets.ISO_8859_1);
            assertTrue(text.contains("Page 1 of 1") && text.matches("(?s).*Cid.*\\b3\\b.*"), text);
        }
        finally
        {
            doc.close();
        }
    }
}
