/*
 * Builds a report over a PostgreSQL table, groups its rows on category and adds a descending
 * record sort on price. It then checks the row order of the CSV export before saving and again
 * after reopening the saved file. Setup and teardown recreate and drop the table around each test,
 * so every run starts from the same four rows. The new document is closed before the file is
 * opened, so the second check reads only what saveAs wrote.
 */
package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.FieldDisplayNameType;
import com.dranetor.sdk.occa.report.data.Sort;
import com.dranetor.sdk.occa.report.data.SortDirection;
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

/** A report on a PostgreSQL table with a group on the category and a record sort on the price, descending, is saved
 * with its data and opened again: its rows come in price order within each group. */
class GroupAndRecordSortJobTest
{
    /**
     * Returns the environment variable, or the fallback when it is unset or empty; database, user
     * and password all default to rpttest this way.
     */
    private static String env(String name, String fallback)
    {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    @BeforeEach
    void createData() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS group_rec_sort_stock",
            "CREATE TABLE group_rec_sort_stock (name varchar(20), category varchar(20), price numeric(10,2))",
            "INSERT INTO group_rec_sort_stock VALUES ('pen', 'A', 2), ('cap', 'B', 1), ('ink', 'A', 5), ('mug', 'B', 9)");
    }

    @AfterEach
    void dropData() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS group_rec_sort_stock");
    }

    /**
     * Exports the whole report as character-separated values and decodes all of the stream's bytes
     * as UTF-8.
     */
    private static String csv(ReportClientDocument doc) throws Exception
    {
        return new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues).readAllBytes(),
                StandardCharsets.UTF_8);
    }

    /**
     * With groups A then B and prices descending within each, the order must be ink (5), pen (2),
     * mug (9), cap (1). The ink >= 0 test fails a missing ink, and indexOf gives -1 for any other
     * missing name, which breaks the chain of comparisons.
     */
    private static void assertSorted(String csv)
    {
        int ink = csv.indexOf("\"ink\""), pen = csv.indexOf("\"pen\""), mug = csv.indexOf("\"mug\""), cap = csv.indexOf("\"cap\"");
        assertTrue(ink >= 0 && ink < pen && pen < mug && mug < cap, csv);
    }

    @Test
    void aGroupedReportWithARecordSortSavesAndOpensAgainSorted(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            ConnectionInfo info = new ConnectionInfo();
            info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
            info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/" + env("PGDATABASE", "rpttest"));
            info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
            info.setUserName(env("PGUSER", "rpttest"));
            info.setPassword(env("PGPASSWORD", "rpttest"));
            Table table = new Table();
            table.setConnectionInfo(info);
            table.setName("group_rec_sort_stock");
            table.setAlias("group_rec_sort_stock");
            doc.getDatabaseController().addTable(table, null);
            ReportObjectController objects = doc.getReportDefController().getReportObjectController();
            objects.add("{group_rec_sort_stock.name}", "Name");
            objects.add("{group_rec_sort_stock.price}", "Price");
            DataDefController dataDef = doc.getDataDefController();
            // The record sort added next orders rows only within these category groups, which is
            // why mug (9) still comes after pen (2).
            dataDef.getGroupController().add(-1, "{group_rec_sort_stock.category}");
            Sort sort = new Sort();
            // The field is looked up by formula name in table 0, the only table added.
            sort.setSortField(doc.getDatabase().getTables().getTable(0).getDataFields().findField("{group_rec_sort_stock.price}",
                    FieldDisplayNameType.formulaName, Locale.ENGLISH));
            sort.setDirection(SortDirection.descendingOrder);
            dataDef.getRecordSortController().add(-1, sort);
            // Checked on the unsaved document first, so a wrong order here is not caused by saveAs
            // or open.
            assertSorted(csv(doc));
            doc.saveAs("sorted.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        // The reopened document is exported without a logon call.
        back.open(dir.resolve("sorted.rpt").toString(), 0);
        try
        {
            assertSorted(csv(back));
        }
        finally
        {
            back.close();
        }
    }
}
