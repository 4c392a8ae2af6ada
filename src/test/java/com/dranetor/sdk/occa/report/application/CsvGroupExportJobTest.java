/*
 * Integration tests that build reports against a live PostgreSQL table, add a group through the
 * group controller, export to CSV and check the group name shown in each row. Each test gets a
 * fresh document from newReport, which connects one table and puts its item field in the details.
 * It then adds a group, reads the export through csv and compares the rows. Some tests also save
 * to a temporary directory and reopen the file to check that the grouping persists. The shared
 * table is created before all tests and dropped after them, so the database must be reachable with
 * the connection values taken from the environment.
 */
package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.DateCondition;
import com.dranetor.sdk.occa.report.data.Filter;
import com.dranetor.sdk.occa.report.data.Filters;
import com.dranetor.sdk.occa.report.data.Group;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.ISpecifiedGroupOptions;
import com.dranetor.sdk.occa.report.data.SpecifiedGroupOptions;
import com.dranetor.sdk.occa.report.data.SortDirection;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.data.UnspecifiedValuesType;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.torvevia.reports.loader.OpenReportFileJobTest;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A report on a PostgreSQL table of sales (d date, item, qty) with the item in the details and a monthly group on
 * the date, exported to CSV: each row carries its month's group name (the string the group header prints), before and
 * after saveAs and open; a group on the number field shows its group names as strings too. */
class CsvGroupExportJobTest
{
    private static final String TABLE = "csvgrp_sales";

    /**
     * Returns the environment variable, or the fallback when it is unset or empty, so the tests
     * run against a default local database without any configuration.
     */
    private static String env(String name, String fallback)
    {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    @BeforeAll
    static void createTable() throws Exception
    {
        // Dropping first lets a run start cleanly even if the table was left over. The four rows
        // fall in three months, with January holding two, so the monthly group yields three
        // distinct names.
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS " + TABLE,
                "CREATE TABLE " + TABLE + " (d date, item varchar(10), qty integer)",
                "INSERT INTO " + TABLE + " VALUES ('2026-01-05', 'pen', 2), ('2026-01-20', 'ink', 4),"
                        + " ('2026-02-14', 'cap', 5), ('2026-03-01', 'mug', 7)");
    }

    @AfterAll
    static void dropTable() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE " + TABLE);
    }

    private static String csv(ReportClientDocument doc) throws Exception
    {
        // Exports the whole document as character-separated values, decodes it as UTF-8 and turns
        // CRLF line ends into LF, so the expected strings can use \n alone.
        return new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues)
                .readAllBytes(), StandardCharsets.UTF_8).replace("\r\n", "\n");
    }

    /**
     * Expected rows in date order, each holding the label, the group name and the item; pen and
     * ink share one name because both January dates fall in the same month group.
     */
    private static final String MONTHS = "\"Item\",\"1/26\",\"pen\"\n\"Item\",\"1/26\",\"ink\"\n"
            + "\"Item\",\"2/26\",\"cap\"\n\"Item\",\"3/26\",\"mug\"";

    private static ReportClientDocument newReport() throws Exception
    {
        return newReport(TABLE);
    }

    /**
     * Builds an empty document whose single table, aliased and qualified in the public schema
     * under the given name, connects through the PostgreSQL JDBC driver; the object added with the
     * text Item is why every expected row starts with "Item".
     */
    private static ReportClientDocument newReport(String name) throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        ConnectionInfo info = new ConnectionInfo();
        info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
        info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
        info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/" + env("PGDATABASE", "rpttest"));
        info.setUserName(env("PGUSER", "rpttest"));
        info.setPassword(env("PGPASSWORD", "rpttest"));
        Table table = new Table();
        table.setConnectionInfo(info);
        table.setName(name);
        table.setQualifiedName("public." + name);
        table.setAlias(name);
        doc.getDatabaseController().addTable(table, null);
        doc.getReportDefController().getReportObjectController().add("{" + name + ".item}", "Item");
        return doc;
    }

    @Test
    void aMonthlyDateGroupExportsItsGroupNamesToCsv(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = newReport();
        try
        {
            // Groups the rows on the date by month in ascending order, so the rows come out from
            // January to March.
            doc.getDataDefController().getGroupController().add(-1, "{" + TABLE + ".d}", SortDirection.ascendingOrder,
                    DateCondition.monthly);
            String csv = csv(doc);
            assertTrue(csv.contains(MONTHS), csv);
            // Saving inside the try lets close run even if the save throws; the reopened copy
            // below must export the same rows, which shows that the monthly grouping is stored in
            // the file.
            doc.saveAs("sales.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("sales.rpt").toString(), 0);
        try
        {
            String csv = csv(back);
            assertTrue(csv.contains(MONTHS), csv);
        }
        finally
        {
            back.close();
        }
    }

    @Test
    void aNumberGroupExportsItsGroupNamesToCsv() throws Exception
    {
        ReportClientDocument doc = newReport();
        try
        {
            // With no direction or condition given, the expected rows come out by ascending qty,
            // and each quantity forms its own group whose name is the number as text.
            doc.getDataDefController().getGroupController().add(-1, "{" + TABLE + ".qty}");
            String csv = csv(doc);
            assertTrue(csv.contains("\"Item\",\"2\",\"pen\"\n\"Item\",\"4\",\"ink\"\n\"Item\",\"5\",\"cap\"\n"
                    + "\"Item\",\"7\",\"mug\""), csv);
        }
        finally
        {
            doc.close();
        }
    }

    /** Modifies the report's group through the SDK as a user would: a copy, its first named group renamed and its
     * others set to the given type. */
    private static void modifySpecified(ReportClientDocument doc, String name, UnspecifiedValuesType others) throws Exception
    {
        // Works on a clone instead of the live group and hands it to modify at index 0, so the
        // change goes through the controller; the cast assumes group 0 has specified-order
        // options.
        IGroup group = (IGroup) doc.getDataDefinition().getGroups().getGroup(0).clone(true);
        ISpecifiedGroupOptions options = (ISpecifiedGroupOptions) group.getOptions();
        options.getSpecifiedValueFilters().getFilter(0).setName(name);
        options.setUnspecifiedValuesType(others);
        doc.getDataDefController().getGroupController().modify(0, group);
    }

    /** A report on the region in specified order through the SDK, named groups Cold (North) and Coast (East, West)
     * (before: every export failed, NullSortConditionField): the CSV shows Cold's rows, then Coast's, then the others
     * (South) together under the others' name, in their own groups, or none when discarded; the same after renaming
     * Cold to Frost (GroupController.modify; before, modify made it an ascending group on the region); the last, after
     * saveAs and open, the same, and Cold again once renamed back. */
    @Test
    void aSpecifiedOrderGroupExportsItsNamedGroupsInOrder(@TempDir Path dir) throws Exception
    {
        String table = "specified_order_sales";
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS " + table, "CREATE TABLE " + table + " (region varchar(10), item varchar(10))",
                "INSERT INTO " + table + " VALUES ('East', 'e1'), ('South', 's1'), ('West', 'w1'), ('North', 'n1')");
        String named = "\"Item\",\"Cold\",\"n1\"\n\"Item\",\"Coast\",\"e1\"\n\"Item\",\"Coast\",\"w1\"\n";
        try
        {
            // Each pass builds a fresh report with the same named groups but treats the
            // unspecified South row differently; every pass saves to the same file name, so only
            // the last pass, discardValues, is reopened below.
            for (UnspecifiedValuesType others : new UnspecifiedValuesType[] { UnspecifiedValuesType.mergeValues,
                    UnspecifiedValuesType.separateValues, UnspecifiedValuesType.discardValues })
            {
                ReportClientDocument doc = newReport(table);
                try
                {
                    Filters filters = new Filters();
                    // Cold matches North alone and Coast matches East and West, which leaves South
                    // as the only unspecified value.
                    for (String[] range : new String[][] { {"Cold", "{" + table + ".region} = \"North\""},
                            {"Coast", "{" + table + ".region} in [\"East\",\"West\"]"} })
                    {
                        Filter filter = new Filter();
                        filter.setName(range[0]);
                        filter.setText(range[1]);
                        filters.add(filter);
                    }
                    SpecifiedGroupOptions options = new SpecifiedGroupOptions();
                    options.setSpecifiedValueFilters(filters);
                    options.setUnspecifiedValuesName("Others");
                    options.setUnspecifiedValuesType(others);
                    Group group = new Group();
                    // Field 0 is region, the first column of the table created above, so the
                    // group's condition is the region.
                    group.setConditionField(doc.getDatabase().getTables().getTable(0).getDataFields().getField(0));
                    group.setOptions(options);
                    doc.getDataDefController().getGroupController().add(-1, group);
                    // Merged others appear under the name Others, separated others under their own
                    // value South, and discarded others drop out; for example, discardValues
                    // leaves just the three named rows.
                    String rest = others == UnspecifiedValuesType.mergeValues ? "\"Item\",\"Others\",\"s1\"\n"
                            : others == UnspecifiedValuesType.separateValues ? "\"Item\",\"South\",\"s1\"\n" : "";
                    assertEquals(named + rest, csv(doc), others.toString());
                    // Renames Cold to Frost and keeps the same others type, so only the name in
                    // the first row should change.
                    modifySpecified(doc, "Frost", others);
                    assertEquals(named.replace("Cold", "Frost") + rest, csv(doc), others.toString());
                    doc.saveAs("specified.rpt", dir.toString(), 1);
                }
                finally
                {
                    doc.close();
                }
            }
            ReportClientDocument back = new ReportClientDocument();
            back.open(dir.resolve("specified.rpt").toString(), 0);
            try
            {
                // The saved file comes from the discardValues pass after the rename, so it holds
                // Frost and no South row.
                assertEquals(named.replace("Cold", "Frost"), csv(back));
                // Renaming through the SDK on the reopened report should bring back the original
                // rows with Cold.
                modifySpecified(back, "Cold", UnspecifiedValuesType.discardValues);
                assertEquals(named, csv(back));
            }
            finally
            {
                back.close();
            }
        }
        finally
        {
            // Drops this test's own table even when an assertion or export fails.
            OpenReportFileJobTest.sql("DROP TABLE " + table);
        }
    }
}
