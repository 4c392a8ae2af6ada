/*
 * Builds a new report over a PostgreSQL table whose category values alternate, groups it on the
 * category without sorting, and checks that the text export keeps the table's order, splitting
 * Beta into two groups around Alpha. The expected text comes from the live document before saveAs
 * and is compared whole with the export of a fresh document opened from the saved file, so the
 * group must survive the round trip unchanged. Each test run recreates the table and drops it
 * afterwards.
 */
package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.SortDirection;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.torvevia.reports.loader.OpenReportFileJobTest;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A report on a PostgreSQL table with a group in original (record) order on the category: saved with saveAs and
 * opened again, the export shows the same rows in the table's order under their groups. */
class RecordOrderGroupSaveJobTest
{
    @BeforeEach
    void createData() throws Exception
    {
        // Dropping first lets a run start clean if an earlier run left the table behind; the
        // insert order pen, cap, ink, jar with categories Beta, Beta, Alpha, Beta is what the
        // assertion later relies on.
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS origord_stock",
            "CREATE TABLE origord_stock (name varchar(20), category varchar(20))",
            "INSERT INTO origord_stock VALUES ('pen', 'Beta'), ('cap', 'Beta'), ('ink', 'Alpha'), ('jar', 'Beta')");
    }

    @AfterEach
    void dropData() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS origord_stock");
    }

    /** The export, each line trimmed, blank lines left out. */
    private static String text(ReportClientDocument doc) throws Exception
    {
        String text = new String(doc.getPrintOutputController().export(ReportExportFormat.text).readAllBytes(),
                StandardCharsets.ISO_8859_1);
        StringBuilder lines = new StringBuilder();
        // \R matches any line break sequence, so CRLF and LF exports split the same way, and
        // trimming makes the comparison ignore column padding.
        for (String line : text.split("\\R"))
        {
            if (!line.isBlank())
            {
                lines.append(line.trim()).append('\n');
            }
        }
        return lines.toString();
    }

    @Test
    void aRecordOrderGroupIsSavedAndOpenedAgain(@TempDir Path dir) throws Exception
    {
        String expected;
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            ConnectionInfo info = new ConnectionInfo();
            info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
            info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/rpttest");
            info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
            info.setUserName("rpttest");
            info.setPassword("rpttest");
            Table table = new Table();
            table.setConnectionInfo(info);
            table.setName("origord_stock");
            table.setAlias("origord_stock");
            doc.getDatabaseController().addTable(table, null);
            doc.getReportDefController().getReportObjectController().add("{origord_stock.name}", "Name");
            doc.getDataDefController().getGroupController().add(-1, "{origord_stock.category}", SortDirection.noSort);
            expected = text(doc);
            // With no sort, a new group starts at each change of category: Beta holds pen and cap,
            // Alpha holds ink, and a second Beta holds jar; (?s) lets .* span the lines before and
            // after.
            assertTrue(expected.matches("(?s).*\\nBeta\\npen\\ncap\\nAlpha\\nink\\nBeta\\njar\\n.*"),
                    expected);
            doc.saveAs("origord.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        // The first document is closed before this one opens, so the export below comes only from
        // what saveAs wrote.
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("origord.rpt").toString(), 0);
        try
        {
            assertEquals(expected, text(back));
        }
        finally
        {
            back.close();
        }
    }
}
