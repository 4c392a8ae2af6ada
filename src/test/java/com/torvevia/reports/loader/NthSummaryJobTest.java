/*
 * Checks that summaries built through the SDK on a PostgreSQL table export the expected CSV
 * values. It covers summaries over sorted values (second largest, mode) and summaries that read a
 * second field (weighted average, correlation, covariance). Each test builds a
 * ReportClientDocument over one table reached with JDBC connection info, groups it, adds summaries
 * and exports to CSV. It then saves with saveAs, closes, opens the file again and compares the
 * exports. The nth_sales table is recreated before each test and dropped after it, while the
 * second test creates and drops its own weighted_orders table.
 */
package com.torvevia.reports.loader;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.application.DataDefController;
import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.FieldDisplayNameType;
import com.dranetor.sdk.occa.report.data.Fields;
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

/** Sorted-value summaries (n-th largest, mode) of a group, placed through the SDK on a PostgreSQL report. */
class NthSummaryJobTest
{
    @BeforeEach
    void createData() throws Exception
    {
        // The table is dropped first so a table left from an earlier run does not make CREATE
        // fail. Each category repeats one price (A 10.5, B 5), so a mode exists, and in B it
        // differs from the second largest.
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS nth_sales",
            "CREATE TABLE nth_sales (name varchar(20), category varchar(10), price numeric(10,2))",
            "INSERT INTO nth_sales VALUES ('pen','A',10.5), ('ink','A',20), ('nib','A',10.5), ('cap','B',5),"
            + " ('box','B',15.25), ('cup','B',5), ('jar','B',20)");
    }

    @AfterEach
    void dropData() throws Exception
    {
        // Dropping the table after every test lets the next one start from the rows above alone.
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS nth_sales");
    }

    private static String csv(ReportClientDocument doc) throws Exception
    {
        // The whole CSV export is read and decoded as UTF-8, so exports can be compared as plain
        // strings.
        return new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues).readAllBytes(),
                StandardCharsets.UTF_8);
    }

    @Test
    void aGroupShowsItsSecondLargestAndItsMode(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        ConnectionInfo info = new ConnectionInfo();
        info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
        info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/rpttest");
        info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
        info.setUserName("rpttest");
        info.setPassword("rpttest");
        Table table = new Table();
        table.setConnectionInfo(info);
        table.setName("nth_sales");
        table.setAlias("nth_sales");
        doc.getDatabaseController().addTable(table, null);
        // The name in the details gives each CSV row a key, such as "pen" or "cup", that the
        // assertion searches for.
        doc.getReportDefController().getReportObjectController().add("{nth_sales.name}", "Name");
        DataDefController dataDef = doc.getDataDefController();
        dataDef.getGroupController().add(-1, "{nth_sales.category}");
        // Each pass adds one price summary, so the columns come in this order: second largest,
        // then mode.
        for (SummaryOperation operation : new SummaryOperation[] {SummaryOperation.nthLargest, SummaryOperation.mode})
        {
            SummaryField summary = new SummaryField();
            summary.setSummarizedField(doc.getDatabase().getTables().getTable(0).getDataFields().findField(
                    "{nth_sales.price}", FieldDisplayNameType.formulaName, Locale.ENGLISH));
            summary.setOperation(operation);
            if (operation == SummaryOperation.nthLargest)
                summary.setOperationParameter(2);
            // Both summaries are attached to group 0, the category group, so each row shows its
            // own category's values.
            summary.setGroup(dataDef.getDataDefinition().getGroups().getGroup(0));
            dataDef.getSummaryFieldController().add(-1, summary);
        }
        String before;
        try
        {
            before = csv(doc);
            // The file is saved before close, and close sits in finally so the document is
            // released even when the export throws.
            doc.saveAs("sales.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        // A (10.50, 10.50, 20.00): 2nd largest 10.50, mode 10.50; B (5.00, 5.00, 15.25, 20.00): 15.25, mode 5.00.
        assertTrue(before.contains("\"A\",\"pen\",10.50,10.50") && before.contains("\"B\",\"cup\",15.25,5.00"), before);
        // The reopened file must export the very same text, which shows the saved report
        // reproduces both summaries.
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("sales.rpt").toString(), 0);
        try
        {
            assertEquals(before, csv(back));
        }
        finally
        {
            back.close();
        }
    }

    /** Weighted average, correlation and covariance of an amount with its quantity as second field, per
     * group and in total, computed by hand, on the new report, from saved data after saveAs and open, and after a
     * refresh (before: the totaller summarized the amount with itself). */
    @Test
    void twoFieldSummariesReadTheirSecondField(@TempDir Path dir) throws Exception
    {
        // With so few rows the expected figures below can be checked by hand.
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS weighted_orders",
            "CREATE TABLE weighted_orders (region varchar(10), amount numeric(10,2), qty numeric(10,2))",
            "INSERT INTO weighted_orders VALUES ('A',10,1), ('A',20,3), ('A',30,2), ('B',5,4), ('B',15,2)");
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        ConnectionInfo info = new ConnectionInfo();
        info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
        info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/rpttest");
        info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
        info.setUserName("rpttest");
        info.setPassword("rpttest");
        Table table = new Table();
        table.setConnectionInfo(info);
        table.setName("weighted_orders");
        table.setAlias("weighted_orders");
        doc.getDatabaseController().addTable(table, null);
        DataDefController dataDef = doc.getDataDefController();
        dataDef.getGroupController().add(-1, "{weighted_orders.region}");
        // The fields of the one table are looked up once and shared by all six summaries.
        Fields fields = doc.getDatabase().getTables().getTable(0).getDataFields();
        // Level 0 makes group summaries and level 1 report-wide ones, three operations each, so
        // every row shows six values with the group's three first.
        for (int level = 0; level < 2; level++)
            for (SummaryOperation operation : new SummaryOperation[] {SummaryOperation.weightedAvg,
                    SummaryOperation.correlation, SummaryOperation.covariance})
            {
                SummaryField summary = new SummaryField();
                summary.setSummarizedField(fields.findField("{weighted_orders.amount}", FieldDisplayNameType.formulaName,
                        Locale.ENGLISH));
                // Qty is the weight for the weighted average and the second variable for
                // correlation and covariance: for A, (10*1 + 20*3 + 30*2) / (1 + 3 + 2) = 130/6 =
                // 21.67.
                summary.setSecondarySummarizedField(fields.findField("{weighted_orders.qty}",
                        FieldDisplayNameType.formulaName, Locale.ENGLISH));
                summary.setOperation(operation);
                if (level == 0)
                    summary.setGroup(dataDef.getDataDefinition().getGroups().getGroup(0));
                dataDef.getSummaryFieldController().add(-1, summary);
            }
        // A (10,1) (20,3) (30,2): 130/6 = 21.67, r 10/20 = 0.50, cov 10/3 = 3.33; B (5,4) (15,2): 50/6 = 8.33, -1.00,
        // -10/2 = -5.00; all: 180/12 = 15.00, r -12/sqrt(370 * 5.2) = -0.27, cov -12/5 = -2.40.
        String expected = "\"A\",21.67,.50,3.33,15.00,-.27,-2.40\n\"B\",8.33,-1.00,-5.00,15.00,-.27,-2.40";
        try
        {
            // The first export comes from the report as it was built.
            String csv = csv(doc);
            assertTrue(csv.contains(expected), csv);
            doc.saveAs("orders.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("orders.rpt").toString(), 0);
        try
        {
            // The reopened file is exported first from the data it saved.
            String csv = csv(back);
            assertTrue(csv.contains(expected), csv);
            // Logging on and refreshing makes the report read the rows from the database again, so
            // the third export checks the figures once more after the rows are read again.
            back.getDatabaseController().logon("rpttest", "rpttest");
            back.getRowsetController().refresh();
            csv = csv(back);
            assertTrue(csv.contains(expected), csv);
        }
        finally
        {
            back.close();
            // The drop sits in finally because the AfterEach method removes only nth_sales.
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS weighted_orders");
        }
    }
}
