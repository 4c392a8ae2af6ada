/*
 * Places a percentage summary, each category's sum of price as a share of the grand total, on a
 * new SDK report over a PostgreSQL table grouped on category. The test exports the report to CSV,
 * saves it with saveAs, closes it, then reopens the file and expects the same export. A
 * PercentOfSum formula is then added to the reopened document, and its column must repeat the same
 * shares. The table is created before each test and dropped after it.
 */
package com.torvevia.reports.loader;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.application.DataDefController;
import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.FieldDisplayNameType;
import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.data.SummaryField;
import com.dranetor.sdk.occa.report.data.SummaryOperation;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Locale;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A percentage summary (each group's share of the grand total) placed through the SDK on a report over a
 * PostgreSQL table grouped on the category, exported to CSV, saved with saveAs, opened again, exported again and
 * given a PercentOfSum formula. */
class PercentageSummaryJobTest
{
    @BeforeEach
    void createData() throws Exception
    {
        // Food sums to 10 + 30 = 40 and Tools to 25 + 35 = 60, a grand total of 100, so the shares
        // are 40.00 and 60.00.
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS pct_sales",
            "CREATE TABLE pct_sales (name varchar(20), category varchar(10), price numeric(10,2))",
            "INSERT INTO pct_sales VALUES ('bread','Food',10), ('milk','Food',30), ('saw','Tools',25),"
            + " ('hammer','Tools',35)");
    }

    @AfterEach
    void dropData() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS pct_sales");
    }

    private static String csv(ReportClientDocument doc) throws Exception
    {
        return new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues).readAllBytes(),
                StandardCharsets.UTF_8);
    }

    @Test
    void eachGroupShowsItsPercentageOfTheGrandTotal(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        ConnectionInfo info = new ConnectionInfo();
        // The connection details are fixed here instead of being read from the environment as in
        // OpenReportFileJobTest.
        info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
        info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/rpttest");
        info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
        info.setUserName("rpttest");
        info.setPassword("rpttest");
        Table table = new Table();
        table.setConnectionInfo(info);
        table.setName("pct_sales");
        table.setAlias("pct_sales");
        doc.getDatabaseController().addTable(table, null);
        doc.getReportDefController().getReportObjectController().add("{pct_sales.name}", "Name");
        DataDefController dataDef = doc.getDataDefController();
        dataDef.getGroupController().add(-1, "{pct_sales.category}");
        SummaryField percentage = new SummaryField();
        // The price field is found by its formula form in the first table, the one just added.
        percentage.setSummarizedField(doc.getDatabase().getTables().getTable(0).getDataFields().findField(
                "{pct_sales.price}", FieldDisplayNameType.formulaName, Locale.ENGLISH));
        percentage.setOperation(SummaryOperation.sum);
        // With the percentage flag, the sum is shown as its group's share of the grand total:
        // Food's 40 of 100 gives 40.00.
        percentage.setPercentageSummary(true);
        // Group 0 is the category group added above, the only group in this report.
        percentage.setGroup(dataDef.getDataDefinition().getGroups().getGroup(0));
        dataDef.getSummaryFieldController().add(-1, percentage);
        String before;
        try
        {
            // The export is taken before saveAs and close; its text is kept for the comparisons
            // after reopening.
            before = csv(doc);
            doc.saveAs("sales.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        // Every row of a group carries its group's share: milk is a Food row and hammer a Tools
        // row.
        assertTrue(before.contains("\"Food\",\"milk\",40.00") && before.contains("\"Tools\",\"hammer\",60.00"), before);
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("sales.rpt").toString(), 0);
        try
        {
            // The reopened file must export exactly as before.
            assertEquals(before, csv(back));
            back.getDataDefController().getFormulaFieldController().add("share",
                    "PercentOfSum({pct_sales.price},{pct_sales.category})", FormulaSyntax.crystal);
            back.getReportDefController().getReportObjectController().add("{@share}", "Share");
            String changed = csv(back);
            // The formula column follows the percentage column and repeats its value, so bread's
            // row shows 40.00 twice.
            assertTrue(changed.contains("\"Food\",\"bread\",40.00,40.00") && changed.contains("\"Tools\",\"saw\",60.00,60.00"),
                    changed);
        }
        finally
        {
            back.close();
        }
    }
}
