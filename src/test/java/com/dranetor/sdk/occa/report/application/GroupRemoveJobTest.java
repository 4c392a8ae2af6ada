/*
 * Checks that removing a report's only group through the SDK drops the group's name and sum from
 * the text export but keeps every row, and that the removal survives saving and reopening. Setup
 * recreates a three-row PostgreSQL table and teardown drops it, so each run starts from the same
 * data. The test builds the report, exports it, removes the group, exports again, saves and
 * closes, then reopens the file in a new document for the final checks.
 */
package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.FieldDisplayNameType;
import com.dranetor.sdk.occa.report.data.SummaryField;
import com.dranetor.sdk.occa.report.data.SummaryOperation;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.torvevia.reports.loader.OpenReportFileJobTest;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Locale;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A report on a PostgreSQL table with a group on the category and the sum of the prices: the group removed through
 * the SDK, the export shows the rows without the group's name and sum, also once saved and opened again. */
class GroupRemoveJobTest
{
    @BeforeEach
    void createData() throws Exception
    {
        // Dropping first replaces any table left by an earlier failed run; the rows give Alpha a
        // sum of 2 + 5 = 7.00.
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS grprm_stock",
            "CREATE TABLE grprm_stock (name varchar(20), category varchar(20), price numeric(10,2))",
            "INSERT INTO grprm_stock VALUES ('pen', 'Alpha', 2), ('cap', 'Beta', 1), ('ink', 'Alpha', 5)");
    }

    @AfterEach
    void dropData() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS grprm_stock");
    }

    private static String text(ReportClientDocument doc) throws Exception
    {
        // ISO-8859-1 maps each byte to one character, so the assertions can search the export for
        // plain ASCII names and numbers.
        return new String(doc.getPrintOutputController().export(ReportExportFormat.text).readAllBytes(),
                StandardCharsets.ISO_8859_1);
    }

    @Test
    void aRemovedGroupLeavesTheRowsAndStaysRemovedOnceSaved(@TempDir Path dir) throws Exception
    {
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
            table.setName("grprm_stock");
            table.setAlias("grprm_stock");
            doc.getDatabaseController().addTable(table, null);
            ReportObjectController objects = doc.getReportDefController().getReportObjectController();
            objects.add("{grprm_stock.name}", "Name");
            objects.add("{grprm_stock.price}", "Price");
            DataDefController dataDef = doc.getDataDefController();
            // Index -1 appends the group; as the first group it becomes group 0, which the sum
            // below refers to, so it must exist before the sum is built.
            dataDef.getGroupController().add(-1, "{grprm_stock.category}");
            SummaryField sum = new SummaryField();
            sum.setSummarizedField(doc.getDatabase().getTables().getTable(0).getDataFields().findField(
                    "{grprm_stock.price}", FieldDisplayNameType.formulaName, Locale.ENGLISH));
            sum.setOperation(SummaryOperation.sum);
            sum.setGroup(dataDef.getDataDefinition().getGroups().getGroup(0));
            dataDef.getSummaryFieldController().add(-1, sum);
            String text = text(doc);
            // The group name Alpha and its sum 7.00 must show here first; otherwise the absence
            // checks after the removal would prove nothing.
            assertTrue(text.contains("Alpha") && text.contains("7.00") && text.contains("ink"), text);

            dataDef.getGroupController().remove(0);
            assertEquals(0, dataDef.getDataDefinition().getGroups().size());
            text = text(doc);
            // Neither Alpha nor 7.00 appears now, yet all three item names do, so only the group
            // and its sum went away.
            assertTrue(!text.contains("Alpha") && !text.contains("7.00") && text.contains("pen") && text.contains("cap")
                    && text.contains("ink"), text);
            doc.saveAs("nogroup.rpt", dir.toString(), 1);
        }
        finally
        {
            // Closing in finally releases the document even if an assertion fails, and the file is
            // reopened only after this.
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        // A fresh document reads the saved file, so its group count and export reflect only what
        // saveAs wrote.
        back.open(dir.resolve("nogroup.rpt").toString(), 0);
        try
        {
            assertEquals(0, back.getDataDefController().getDataDefinition().getGroups().size());
            String text = text(back);
            assertTrue(!text.contains("Alpha") && !text.contains("7.00") && text.contains("pen") && text.contains("cap")
                    && text.contains("ink"), text);
        }
        finally
        {
            back.close();
        }
    }
}
