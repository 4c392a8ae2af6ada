/*
 * Covers changes made to reports after an export and after a save, against a four-row PostgreSQL
 * table that is created before each test and dropped after it. Both tests build the same report: a
 * name and price field in the details, a group on category, and a sum of price per group. Exports
 * are read as CSV with carriage returns removed and trimmed, then compared against expected lines
 * or searched for fragments. Each document is closed in a finally block before the saved file is
 * opened as a fresh ReportClientDocument.
 */
package com.torvevia.reports.loader;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.application.DataDefController;
import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.SummaryField;
import com.dranetor.sdk.occa.report.data.SummaryOperation;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A report made through the SDK on a PostgreSQL table (a group on the category with the sum of the prices) is exported,
 * given a record filter and exported again (the records read are filtered again, the filter kept beside them), then
 * saved with saveAs: the file opened again shows the filtered rows from its saved data. A report saved with its data and
 * opened again is given a record filter, then a formula placed in the details: the exports show the filtered rows with
 * the formula's values, and so does the file saved with saveAs and opened again. */
class ChangedSavedReportJobTest
{
    /**
     * Credentials come from PGUSER and PGPASSWORD; an unset or empty variable falls back to
     * "rpttest".
     */
    private static final String USER = env("PGUSER", "rpttest");
    private static final String PASSWORD = env("PGPASSWORD", "rpttest");

    private static String env(String name, String fallback)
    {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    @BeforeEach
    void createData() throws Exception
    {
        // Group sums before any filter: Tools is 9.50 + 3.00 = 12.50 and Food is 4.75 + 2.50 =
        // 7.25.
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS filtered_saved_stock",
            "CREATE TABLE filtered_saved_stock (name varchar(20), category varchar(20), price numeric(8,2))",
            "INSERT INTO filtered_saved_stock VALUES ('Pliers', 'Tools', 9.50), ('Cheese', 'Food', 4.75), ('Nails', 'Tools', 3.00),"
                + " ('Tea', 'Food', 2.50)");
    }

    @AfterEach
    void dropData() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS filtered_saved_stock");
    }

    /**
     * The expected export once price >= 3 applies. Each line holds the two field labels, the
     * category, the name, the price and the group sum. With Tea gone, Food's sum falls to 4.75
     * alone, while Tools stays at 12.50.
     */
    private static final String ROWS = "\"Name\",\"Price\",\"Food\",\"Cheese\",4.75,4.75\n"
            + "\"Name\",\"Price\",\"Tools\",\"Pliers\",9.50,12.50\n\"Name\",\"Price\",\"Tools\",\"Nails\",3.00,12.50";

    private static String csv(ReportClientDocument doc) throws Exception
    {
        return new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues).readAllBytes(),
                StandardCharsets.UTF_8).replace("\r", "");
    }

    @Test
    void aReportFilteredAfterAnExportSavesAndOpensAgainWithItsRows(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            ConnectionInfo info = new ConnectionInfo();
            info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
            info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/" + env("PGDATABASE", "rpttest"));
            info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
            info.setUserName(USER);
            info.setPassword(PASSWORD);
            Table table = new Table();
            table.setConnectionInfo(info);
            table.setName("filtered_saved_stock");
            table.setAlias("filtered_saved_stock");
            doc.getDatabaseController().addTable(table, null);
            doc.getReportDefController().getReportObjectController().add("{filtered_saved_stock.name}", "Name");
            doc.getReportDefController().getReportObjectController().add("{filtered_saved_stock.price}", "Price");
            DataDefController dataDef = doc.getDataDefController();
            dataDef.getGroupController().add(-1, "{filtered_saved_stock.category}");
            // The price field is looked up by name among the table's data fields, which exist only
            // once addTable has run; it stays null if no column has that name.
            IField price = null;
            Fields fields = doc.getDatabase().getTables().getTable(0).getDataFields();
            for (int i = 0; i < fields.size(); i++)
                if ("price".equals(fields.getField(i).getName()))
                    price = fields.getField(i);
            SummaryField sum = new SummaryField();
            sum.setSummarizedField(price);
            sum.setOperation(SummaryOperation.sum);
            // The sum is tied to the single group, so it restarts for each category instead of
            // totalling all four rows.
            sum.setGroup(dataDef.getDataDefinition().getGroups().getGroup(0));
            dataDef.getSummaryFieldController().add(-1, sum);
            String first = csv(doc);
            // The unfiltered export must still hold Tea and Food's full 7.25 before the filter is
            // set.
            assertTrue(first.contains("\"Tea\",2.50,7.25") && first.contains("\"Nails\",3.00,12.50"), first);
            dataDef.getRecordFilterController().setFormulaText("{filtered_saved_stock.price} >= 3");
            // The filter is set after a first export, and the next export must use it: Tea
            // disappears and Food's sum is recomputed to 4.75 over the remaining rows.
            assertEquals(ROWS, csv(doc).trim());
            // The report is saved while filtered, so the file carries the filtered rows together
            // with the filter.
            doc.saveAs("stock.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        // The table is gone: the rows come from the saved data alone.
        OpenReportFileJobTest.sql("DROP TABLE filtered_saved_stock");
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("stock.rpt").toString(), 0);
        try
        {
            // The table no longer exists, so this export can only come from the data stored in the
            // file.
            assertEquals(ROWS, csv(back).trim());
        }
        finally
        {
            back.close();
        }
    }

    @Test
    void aSavedReportFilteredAndGivenAFormulaShowsTheFilteredRowsAndOpensAgainWithThem(@TempDir Path dir) throws Exception
    {
        // A copy of the @BeforeEach table under its own name; it is dropped in the last finally
        // below.
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS filtered_formula_stock",
            "CREATE TABLE filtered_formula_stock AS SELECT * FROM filtered_saved_stock");
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            ConnectionInfo info = new ConnectionInfo();
            info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
            info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/" + env("PGDATABASE", "rpttest"));
            info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
            info.setUserName(USER);
            info.setPassword(PASSWORD);
            Table table = new Table();
            table.setConnectionInfo(info);
            table.setName("filtered_formula_stock");
            table.setAlias("filtered_formula_stock");
            doc.getDatabaseController().addTable(table, null);
            doc.getReportDefController().getReportObjectController().add("{filtered_formula_stock.name}", "Name");
            doc.getReportDefController().getReportObjectController().add("{filtered_formula_stock.price}", "Price");
            DataDefController dataDef = doc.getDataDefController();
            dataDef.getGroupController().add(-1, "{filtered_formula_stock.category}");
            IField price = null;
            Fields fields = doc.getDatabase().getTables().getTable(0).getDataFields();
            for (int i = 0; i < fields.size(); i++)
                if ("price".equals(fields.getField(i).getName()))
                    price = fields.getField(i);
            SummaryField sum = new SummaryField();
            sum.setSummarizedField(price);
            sum.setOperation(SummaryOperation.sum);
            sum.setGroup(dataDef.getDataDefinition().getGroups().getGroup(0));
            dataDef.getSummaryFieldController().add(-1, sum);
            String first = csv(doc);
            assertTrue(first.contains("\"Tea\",2.50,7.25") && first.contains("\"Nails\",3.00,12.50"), first);
            // This time the report is saved with its unfiltered data and without a filter.
            doc.saveAs("stock.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        // Expected lines after the filter and the formula. Half is price / 2 shown with two
        // decimals, so 4.75 gives 2.375, shown as 2.38; 9.50 gives 4.75 and 3.00 gives 1.50. The
        // group sum stays last on each line.
        String rows = "\"Name\",\"Price\",\"Half\",\"Food\",\"Cheese\",4.75,2.38,4.75\n"
                + "\"Name\",\"Price\",\"Half\",\"Tools\",\"Pliers\",9.50,4.75,12.50\n"
                + "\"Name\",\"Price\",\"Half\",\"Tools\",\"Nails\",3.00,1.50,12.50";
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("stock.rpt").toString(), 0);
        try
        {
            // The reopened document logs on with the environment credentials before any change is
            // made to it.
            back.getDatabaseController().logon(USER, PASSWORD);
            back.getDataDefController().getRecordFilterController().setFormulaText("{filtered_formula_stock.price} >= 3");
            String filtered = csv(back);
            // Only the absence of Tea is checked here; the exact lines are checked once the
            // formula is in place.
            assertFalse(filtered.contains("\"Tea\""), filtered);
            // The formula is added under the name "half" in crystal syntax and is placed in the
            // report as {@half}.
            back.getDataDefController().getFormulaFieldController().add("half", "{filtered_formula_stock.price} / 2", FormulaSyntax.crystal);
            back.getReportDefController().getReportObjectController().add("{@half}", "Half");
            assertEquals(rows, csv(back).trim());
            // The changed report is saved under a new name, leaving the first file untouched.
            back.saveAs("filtered.rpt", dir.toString(), 1);
        }
        finally
        {
            back.close();
        }
        ReportClientDocument again = new ReportClientDocument();
        again.open(dir.resolve("filtered.rpt").toString(), 0);
        try
        {
            // The second file, opened without a logon, must give the same filtered rows with the
            // formula's values.
            assertEquals(rows, csv(again).trim());
        }
        finally
        {
            again.close();
            // The copied table is dropped after closing, within the finally, so it is removed even
            // when an assertion fails.
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS filtered_formula_stock");
        }
    }
}
