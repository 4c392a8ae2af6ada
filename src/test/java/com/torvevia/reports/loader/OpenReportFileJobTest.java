/*
 * Builds a grouped sales report over a PostgreSQL table through the com.jalrolor report model,
 * reads its records, saves the file with its data and drops the table. The tests then open that
 * file through the SDK's ReportClientDocument and check page 1, the CSV export, and a copy saved
 * from it. salesReport depends on its order: the table exists and the connection is logged on
 * before the table is added, and the group exists before the section scan looks for its footer.
 * The records are read before the save, and the table is dropped last, so every row the tests see
 * comes from the file. The other test classes also use the static sql helper.
 */
package com.torvevia.reports.loader;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.dranetor.sdk.occa.report.reportsource.IReportSource;
import com.dranetor.sdk.occa.report.reportsource.PageRequestContext;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.WorkerProgress;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.dataengine.DataProcessor2;
import com.jalrolor.reports.dataengine.DataSourceManagerFactory;
import com.jalrolor.reports.dataengine.IDataProcessor;
import com.jalrolor.reports.dataengine.ViewContext;
import com.jalrolor.reports.queryengine.Connection;
import com.jalrolor.reports.queryengine.ITable;
import com.jalrolor.reports.queryengine.Property;
import com.jalrolor.reports.queryengine.Session;
import com.jalrolor.reports.queryengine.collections.Properties;
import com.jalrolor.reports.reportdefinition.*;
import com.jalrolor.reports.reportdefinition.datainterface.AddDatabaseTableCommand;
import java.awt.Color;
import java.io.File;
import java.lang.ref.Reference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Locale;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A report file with saved data, made through the com.jalrolor report model on a PostgreSQL table that is dropped
 * after saving, opens through the SDK by its path: page 1 and the CSV export come from the saved data alone, and the
 * document saved again opens again. */
public class OpenReportFileJobTest
{
    /**
     * Only the database name, user and password come from the environment; host and port stay
     * fixed at localhost:5432.
     */
    private static final String URL = "jdbc:postgresql://localhost:5432/" + env("PGDATABASE", "rpttest");
    private static final String USER = env("PGUSER", "rpttest");
    private static final String PASSWORD = env("PGPASSWORD", "rpttest");
    public static final String TABLE = "jal_open_report_file";

    /**
     * Falls back both when the variable is unset and when it is set but empty, so an exported
     * empty value never becomes an empty user or database name.
     */
    private static String env(String name, String fallback)
    {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    /**
     * Runs the statements in order on one connection opened for each call; the first statement
     * that fails throws and the rest are not run, and the connection and statement are closed
     * either way.
     */
    public static void sql(String... statements) throws Exception
    {
        try (java.sql.Connection c = DriverManager.getConnection(URL, USER, PASSWORD); Statement st = c.createStatement())
        {
            for (String s : statements)
                st.execute(s);
        }
    }

    /**
     * Adds one named string value to the connection's logon properties; the password is marked
     * secret before it is added.
     */
    private static void logon(Session session, Properties logon, String name, String value, boolean secret) throws Exception
    {
        Property property = new Property(session);
        property.setName(name);
        property.setValue(StringValue.fromString(value));
        if (secret)
            property.markSecret();
        logon.addProperty(property, true);
    }

    /**
     * Reuses the field the definition already knows by its formula form, such as
     * {jal_open_report_file.region}, and creates a database field only when that lookup gives
     * null.
     */
    private static FieldDefinition field(ReportDefinition def, String column) throws Exception
    {
        FieldDefinition field = def.getFieldManager().getFieldByFormulaForm("{" + TABLE + "." + column + "}");
        return field != null ? field : def.getFieldManager().createDatabaseField(TABLE + "." + column);
    }

    /** sales.rpt in dir: region and amount in the details, a group on region with the sum of amount in its footer,
     * refreshed and saved with its data (East 10, 5 = 15.00; West 7, 1 = 8.00); the table is dropped afterwards. */
    public static File salesReport(Path dir) throws Exception
    {
        // Dropping first keeps a run that stopped midway from breaking CREATE; the rows give the
        // group sums East 10 + 5 = 15 and West 7 + 1 = 8.
        sql("DROP TABLE IF EXISTS " + TABLE, "CREATE TABLE " + TABLE + " (region varchar(10), amount integer)",
            "INSERT INTO " + TABLE + " VALUES ('West', 7), ('East', 10), ('West', 1), ('East', 5)");
        WorkerProgress progress = new WorkerProgress()
        {
            public void step() {}
            public void report(String message, Object value) {}
        };
        ReportDocument doc = ReportDocument.CreateSimpleReport(DataSourceManagerFactory.createDataSourceManager(), Locale.US, progress);
        ReportDefinition def = doc.getReportDefinition();
        Session session = (Session) def.getDataInterface().getSession();
        Connection connection = (Connection) session.getConnection();
        // The driver is set first; the logon properties and the connect below follow it.
        connection.changeDatabaseDriver("crdb_jdbc.dll");
        Properties logon = (Properties) connection.getLogonProperties();
        logon(session, logon, "Database Class Name", "org.postgresql.Driver", false);
        logon(session, logon, "Connection URL", URL, false);
        logon(session, logon, "User ID", USER, false);
        logon(session, logon, "Password", PASSWORD, true);
        connection.connect();
        // The table is looked up on the connected connection, and its alias is set to its own name
        // so the formula forms built by field() name it as table.column.
        ITable table = connection.findTable(TABLE);
        table.setAlias(TABLE);
        doc.addCommand(AddDatabaseTableCommand.createForTable(doc, table, -1, null, false));
        // The group on region goes in before the section scan below, which needs its footer
        // section.
        doc.addCommand(InsertGroupAreaPairCommand.create(doc, field(def, "region"), 0, 0, SortDirection.ascending, false, false, false));
        Section detail = null, footer = null;
        // Keeps the first detail section and the first group footer; a report without either
        // leaves that variable null.
        for (int i = 0; i < def.getSectionCount(); i++)
        {
            if (detail == null && def.getSection(i).isDetail())
                detail = def.getSection(i);
            if (footer == null && def.getSection(i).isGroupFooter())
                footer = def.getSection(i);
        }
        // Both field boxes are 240 twips high on one line; the amount box starts at 2000 twips, to
        // the right of the region box, which ends at 1440.
        doc.addCommand(InsertFieldObjectCommand.createFieldObject(doc, field(def, "region"), def.getLogicalFont(4), detail,
                new TwipRect(0, 0, 1440, 240), false, Color.black));
        doc.addCommand(InsertFieldObjectCommand.createFieldObject(doc, field(def, "amount"), def.getLogicalFont(4), detail,
                new TwipRect(2000, 0, 3440, 240), false, Color.black));
        // The sum of amount goes in the group footer, so each group carries its total, 15.00 or
        // 8.00.
        doc.addCommand(InsertSummaryCommand.create(doc, footer, field(def, "amount"), SummaryOperation.sum, null, 0, -1,
                false, false, def.getLogicalFont(4), "AmountSum"));
        // Refreshed: the records are read once before saving.
        IDataProcessor records = DataProcessor2.createProcessor(ViewContext.EMPTY, def, true, false);
        // The empty loop body walks every record once; it stops when moveFirst or moveNext returns
        // false, at once on an empty table.
        for (boolean more = records.moveFirst(); more; more = records.moveNext())
            ;
        // Set before saveDocument so the file keeps the records just read; the tests depend on
        // them once the table is dropped.
        doc.setSaveDataWithReport(true);
        File file = dir.resolve("sales.rpt").toFile();
        assertTrue(doc.saveDocument(file.getPath()));
        connection.disconnect();
        // Dropped after disconnecting, so from here on the report can only show its saved data.
        sql("DROP TABLE " + TABLE);
        return file;
    }

    /**
     * Exports the whole report as character-separated values and decodes the bytes as UTF-8.
     */
    private static String csv(ReportClientDocument doc) throws Exception
    {
        return new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues).readAllBytes(),
                StandardCharsets.UTF_8);
    }

    @Test
    void opensTheFileAndShowsPageOneFromItsSavedData(@TempDir Path dir) throws Exception
    {
        File file = salesReport(dir);
        // Each row is region, amount and its group's sum: East sorts before West, and the expected
        // rows list 10 before 5 as they were inserted.
        String rows = "\"East\",10,15.00\n\"East\",5,15.00\n\"West\",7,8.00\n\"West\",1,8.00";
        ReportClientDocument doc = new ReportClientDocument();
        doc.open(file.getPath(), 0);
        // A report source that is collected closes its document (AdvancedReportSource.finalize), so the test holds it.
        IReportSource source = doc.getReportSource();
        try
        {
            // Page 1 as the viewer fetches it (the page stream holds the texts of its objects).
            PageRequestContext page1 = new PageRequestContext();
            page1.setPageNumber(1);
            // ISO-8859-1 maps every byte to one character, so the binary page stream decodes
            // without error and indexOf can find the texts in it.
            String page = new String(source.getPage(page1).readAllBytes(), StandardCharsets.ISO_8859_1);
            // Checks order as well as presence: East, then 15.00, then West after that 15.00, then
            // 8.00 after West.
            assertTrue(page.indexOf("East") >= 0 && page.indexOf("15.00") > page.indexOf("East")
                    && page.indexOf("West", page.indexOf("15.00")) > 0 && page.indexOf("8.00") > page.indexOf("West"), page);
            // Carriage returns and surrounding whitespace are dropped, so line endings and a
            // trailing newline do not decide the comparison.
            assertEquals(rows, csv(doc).replace("\r", "").trim());
            // The copy is written into the same temporary folder while the first document is still
            // open.
            doc.saveAs("again.rpt", dir.toString(), 1);
        }
        finally
        {
            // Keeps source reachable up to this point, so it cannot be collected and close the
            // document while the page and the export are still being read.
            Reference.reachabilityFence(source);
            doc.close();
        }
        // Like the original, the copy can only get its rows from saved data, so the same four rows
        // show that the second save kept them.
        ReportClientDocument again = new ReportClientDocument();
        again.open(dir.resolve("again.rpt").toString(), 0);
        try
        {
            assertEquals(rows, csv(again).replace("\r", "").trim());
        }
        finally
        {
            again.close();
        }
    }

    @Test
    void anOpenGivenAnUnsupportedArgumentLeavesTheDocumentOpenable(@TempDir Path dir) throws Exception
    {
        File file = salesReport(dir);
        ReportClientDocument doc = new ReportClientDocument();
        // An open given something other than a path must throw IllegalArgumentException and still
        // let the same document open the file afterwards.
        assertThrows(IllegalArgumentException.class, () -> doc.open(new Object(), 0));
        doc.open(file.getPath(), 0);
        assertTrue(doc.isOpen());
        doc.close();
    }
}
