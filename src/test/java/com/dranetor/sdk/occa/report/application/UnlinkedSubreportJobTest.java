/*
 * Tests subreports that are built as report files of their own and imported by path through
 * SubreportController.importSubreport into a section of a new main report, on PostgreSQL. Most
 * tests follow the same steps: build the subreport document, saveAs into the JUnit temp directory,
 * close it, import it, log the subreport on, then export as text or PDF and look for rows. Several
 * tests then save the main report, fail on any ERROR message from ReportLoader, and open the file
 * again. createData and dropData supply subr_shop and subr_note for every test; tests that need
 * more tables create them themselves and drop them in finally.
 */
package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.reports.common.DocumentAccessMode;
import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.ParameterField;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.definition.SubreportObject;
import com.dranetor.sdk.occa.report.document.ISummaryInfo;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.torvevia.reports.loader.OpenReportFileJobTest;
import com.torvevia.reports.loader.ReportLoader;
import com.torvevia.reports.reportconverter.Message;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Locale;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A report on one PostgreSQL table with a subreport on another, imported through the SubreportController into the
 * report header with no links: the subreport's rows show in the text export, and the report saved with saveAs opens
 * again with them, with no saved-data conversion error; the subreport's own record filter, changed after a logon,
 * shows in the next export. */
class UnlinkedSubreportJobTest
{
    @BeforeEach
    void createData() throws Exception
    {
        // subr_shop holds two shops. subr_note holds Opening with rank 1 and Closing with rank 2,
        // and the filters below test against those ranks.
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS subr_shop", "DROP TABLE IF EXISTS subr_note",
            "CREATE TABLE subr_shop (name varchar(20))", "INSERT INTO subr_shop VALUES ('Mainstore'), ('Kiosk')",
            "CREATE TABLE subr_note (text varchar(20), rank integer)",
            "INSERT INTO subr_note VALUES ('Opening', 1), ('Closing', 2)");
    }

    @AfterEach
    void dropData() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS subr_shop", "DROP TABLE IF EXISTS subr_note");
    }

    /**
     * Builds a JDBC table on the test database with a new ConnectionInfo. Name and alias are the
     * same, so formulas read {name.column}.
     */
    private static Table table(String name)
    {
        ConnectionInfo info = new ConnectionInfo();
        info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
        info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/rpttest");
        info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
        info.setUserName("rpttest");
        info.setPassword("rpttest");
        Table table = new Table();
        table.setConnectionInfo(info);
        table.setName(name);
        table.setAlias(name);
        return table;
    }

    /**
     * Decodes the text export as ISO-8859-1; the assertions only look for ASCII words.
     */
    private static String text(ReportClientDocument doc) throws Exception
    {
        return new String(doc.getPrintOutputController().export(ReportExportFormat.text).readAllBytes(),
                StandardCharsets.ISO_8859_1);
    }

    @Test
    void anUnlinkedSubreportSavesOpensAndFiltersAgain(@TempDir Path dir) throws Exception
    {
        // The subreport is first saved as a file of its own, because importSubreport is handed a
        // path to a report file.
        ReportClientDocument notes = new ReportClientDocument();
        notes.newDocument();
        try
        {
            notes.getDatabaseController().addTable(table("subr_note"), null);
            notes.getReportDefController().getReportObjectController().add("{subr_note.text}", "Note");
            notes.saveAs("notes.rpt", dir.toString(), 1);
        }
        finally
        {
            notes.close();
        }

        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            doc.getDatabaseController().addTable(table("subr_shop"), null);
            doc.getReportDefController().getReportObjectController().add("{subr_shop.name}", "Shop");
            ISection header = doc.getReportDefController().getReportDefinition().getReportHeaderArea().getSections()
                    .getSection(0);
            // The subreport is logged on through the database controller of the object
            // importSubreport returns. The main report has no logon at this point.
            doc.getSubreportController().importSubreport("notes", dir.resolve("notes.rpt").toString(), header)
                    .getDatabaseController().logon("rpttest", "rpttest");
            String text = text(doc);
            // Opening and Closing come from the subreport rows and Kiosk from the main report, so
            // the check covers both reports in one export.
            assertTrue(text.contains("Opening") && text.contains("Closing") && text.contains("Kiosk"), text);
            doc.saveAs("shops.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }

        // Before the subreport's own converter left its saved data to the main report's converter, loading said
        // 'The saved data could not be converted' (a NullPointerException) and discarded it.
        for (Message message : ReportLoader.loadReport(dir.resolve("shops.rpt").toFile(), Locale.ENGLISH,
                DocumentAccessMode.READ_ONLY, false).getMessages())
            assertNotEquals(Message.Type.ERROR, message.getType(), message.toString());
        // The first export runs before any logon. The logon that follows lets the changed
        // subreport filter read the database.
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("shops.rpt").toString(), 0);
        try
        {
            String text = text(back);
            assertTrue(text.contains("Opening") && text.contains("Closing") && text.contains("Kiosk"), text);
            back.getDatabaseController().logon("rpttest", "rpttest");
            // The filter belongs to the subreport alone. With rank > 1 only Closing (rank 2)
            // remains, while the main report still lists Kiosk.
            back.getSubreportController().getSubreport("notes").getDataDefController().getRecordFilterController()
                    .setFormulaText("{subr_note.rank} > 1");
            text = text(back);
            assertTrue(text.contains("Closing") && !text.contains("Opening") && text.contains("Kiosk"), text);
        }
        finally
        {
            back.close();
        }
    }
    /** A lines subreport of 160 rows, more than a page, unlinked in the report header and set on demand
     * with a caption: the PDF export (before: InvalidPageBreakLocation, the subreport formatted in place and
     * continued on the next page) shows the caption in its place and the shops, not the subreport's rows. */
    @Test
    void anOnDemandSubreportLongerThanAPageShowsItsCaption(@TempDir Path dir) throws Exception
    {
        // Concatenating 'Line' with each value of generate_series(1, 160) inserts Line1 through
        // Line160.
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS on_demand_line", "CREATE TABLE on_demand_line (item varchar(20))",
            "INSERT INTO on_demand_line SELECT 'Line' || g FROM generate_series(1, 160) g");
        ReportClientDocument lines = new ReportClientDocument();
        lines.newDocument();
        lines.getDatabaseController().addTable(table("on_demand_line"), null);
        lines.getReportDefController().getReportObjectController().add("{on_demand_line.item}", "Item");
        lines.saveAs("lines.rpt", dir.toString(), 1);
        lines.close();
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            doc.getDatabaseController().addTable(table("subr_shop"), null);
            doc.getReportDefController().getReportObjectController().add("{subr_shop.name}", "Shop");
            // The summary info is not edited in place: a deep clone with the title Shops is passed
            // to modifySummaryInfo.
            ISummaryInfo summaryInfo = (ISummaryInfo) doc.getReportDocument().getSummaryInfo().clone(true);
            summaryInfo.setTitle("Shops");
            doc.modifySummaryInfo(summaryInfo);
            ISection header = doc.getReportDefController().getReportDefinition().getReportHeaderArea().getSections()
                    .getSection(0);
            doc.getSubreportController().importSubreport("lines", dir.resolve("lines.rpt").toString(), header)
                    .getDatabaseController().logon("rpttest", "rpttest");
            // The subreport object follows the same pattern: a clone with on-demand set and a
            // caption goes to modify together with the original object it replaces.
            SubreportObject subreport = doc.getSubreportController().getSubreportObject("lines");
            SubreportObject onDemand = (SubreportObject) subreport.clone(true);
            onDemand.setEnableOnDemand(true);
            onDemand.setOnDemandCaption("Show lines");
            doc.getReportDefController().getReportObjectController().modify(subreport, onDemand);
            // pdfPages comes from ExportReportJobTest. The assertions search its result for PDF
            // text operators of the form (text)Tj, so the caption and a shop name must be drawn
            // and Line1 must not.
            String pdf = ExportReportJobTest.pdfPages(doc.getPrintOutputController().export(ReportExportFormat.PDF)
                    .readAllBytes());
            assertTrue(pdf.contains("(Show lines)Tj") && pdf.contains("(Kiosk)Tj") && !pdf.contains("(Line1)Tj"), pdf);
        }
        finally
        {
            doc.close();
            // on_demand_line is not covered by dropData, so it is dropped here whether the test
            // passes or fails.
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS on_demand_line");
        }
    }

    /** The notes subreport unlinked in the report header and a shops subreport in the group footer linked on the
     * shop's name: the saved report opens with no saved-data conversion error and shows both from its saved data. */
    @Test
    void twoSubreportsOpenWithTheirSavedData(@TempDir Path dir) throws Exception
    {
        // Two separate subreport files are built: notes on subr_note and shops on subr_shop.
        ReportClientDocument notes = new ReportClientDocument();
        notes.newDocument();
        notes.getDatabaseController().addTable(table("subr_note"), null);
        notes.getReportDefController().getReportObjectController().add("{subr_note.text}", "Note");
        notes.saveAs("notes.rpt", dir.toString(), 1);
        notes.close();
        ReportClientDocument shops = new ReportClientDocument();
        shops.newDocument();
        shops.getDatabaseController().addTable(table("subr_shop"), null);
        shops.getReportDefController().getReportObjectController().add("{subr_shop.name}", "Shop");
        shops.saveAs("shops.rpt", dir.toString(), 1);
        shops.close();

        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            doc.getDatabaseController().addTable(table("subr_shop"), null);
            doc.getReportDefController().getReportObjectController().add("{subr_shop.name}", "Shop");
            // Grouping on the shop name creates group footer area 0, where the second subreport is
            // imported below.
            doc.getDataDefController().getGroupController().add(-1, "{subr_shop.name}");
            SubreportController subreports = doc.getSubreportController();
            subreports.importSubreport("notes", dir.resolve("notes.rpt").toString(), doc.getReportDefController()
                    .getReportDefinition().getReportHeaderArea().getSections().getSection(0))
                    .getDatabaseController().logon("rpttest", "rpttest");
            subreports.importSubreport("names", dir.resolve("shops.rpt").toString(), doc.getReportDefController()
                    .getReportDefinition().getGroupFooterArea(0).getSections().getSection(0))
                    .getDatabaseController().logon("rpttest", "rpttest");
            // The link hands the main report's {subr_shop.name} to the subreport through the
            // parameter Pm-subr_shop.name, to be matched against the subreport's own
            // {subr_shop.name}.
            com.dranetor.sdk.occa.report.definition.SubreportLink link =
                    new com.dranetor.sdk.occa.report.definition.SubreportLink();
            link.setMainReportFieldName("{subr_shop.name}");
            link.setSubreportFieldName("{subr_shop.name}");
            link.setLinkedParameterName("Pm-subr_shop.name");
            com.dranetor.sdk.occa.report.definition.SubreportLinks links =
                    new com.dranetor.sdk.occa.report.definition.SubreportLinks();
            links.add(link);
            subreports.setSubreportLinks("names", links);
            String text = text(doc);
            assertTrue(text.contains("Opening") && text.contains("Kiosk"), text);
            // The main report is saved only after the export, so the file is written after its
            // data and both subreports' data have been read.
            doc.saveAs("both.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }

        // Loads the saved file read-only through ReportLoader. Any message of type ERROR fails the
        // test and is shown with its text.
        for (Message message : ReportLoader.loadReport(dir.resolve("both.rpt").toFile(), Locale.ENGLISH,
                DocumentAccessMode.READ_ONLY, false).getMessages())
            assertNotEquals(Message.Type.ERROR, message.getType(), message.toString());
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("both.rpt").toString(), 0);
        try
        {
            // No logon is made before this export, so the rows it checks for are those the file
            // was saved with.
            String text = text(back);
            assertTrue(text.contains("Opening") && text.contains("Closing") && text.contains("Kiosk"), text);
        }
        finally
        {
            back.close();
        }
    }

    /** The subreport's own parameter in its record filter, raised after an export, reads the database
     * again; before, the next export showed the rows of the first value. */
    @Test
    void aSubreportParameterRaisedAfterAnExportShowsItsRows(@TempDir Path dir) throws Exception
    {
        // Prices are 1, 2, 5, 6.40, 8.25 and 15. The two parameter values below split these rows
        // differently.
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS sub_param_raised_stock", "CREATE TABLE sub_param_raised_stock (name varchar(20), price numeric(8,2))",
            "INSERT INTO sub_param_raised_stock VALUES ('Bolt', 1), ('Eyelet', 2), ('Jotter', 5), ('File', 6.40), ('Chisel', 8.25),"
                + " ('Anvil', 15)");
        ReportClientDocument priced = new ReportClientDocument();
        priced.newDocument();
        priced.getDatabaseController().addTable(table("sub_param_raised_stock"), null);
        priced.getReportDefController().getReportObjectController().add("{sub_param_raised_stock.name}", "Name");
        ParameterField max = new ParameterField();
        max.setName("maxprice");
        max.setType(FieldValueType.numberField);
        priced.getDataDefController().getParameterFieldController().add(max);
        // The subreport's record filter compares price with its own parameter maxprice, which has
        // no value when the file is saved.
        priced.getDataDefController().getRecordFilterController().setFormulaText("{sub_param_raised_stock.price} <= {?maxprice}");
        priced.saveAs("priced.rpt", dir.toString(), 1);
        priced.close();
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            doc.getDatabaseController().addTable(table("subr_shop"), null);
            doc.getReportDefController().getReportObjectController().add("{subr_shop.name}", "Shop");
            doc.getSubreportController().importSubreport("priced", dir.resolve("priced.rpt").toString(), doc
                    .getReportDefController().getReportDefinition().getReportHeaderArea().getSections().getSection(0))
                    .getDatabaseController().logon("rpttest", "rpttest");
            // setCurrentValue names the subreport, priced, to reach its parameter. With 5, the
            // export keeps Bolt, Eyelet and Jotter and leaves out File (6.40) and Chisel (8.25).
            doc.getDataDefController().getParameterFieldController().setCurrentValue("priced", "maxprice", 5);
            String text = text(doc);
            assertTrue(text.contains("Jotter") && !text.contains("File") && !text.contains("Chisel"), text);
            // Raised to 10 after an export, the parameter must make the next export read rows
            // again: File and Chisel now appear, and Anvil (15) stays out.
            doc.getDataDefController().getParameterFieldController().setCurrentValue("priced", "maxprice", 10);
            text = text(doc);
            assertTrue(text.contains("Jotter") && text.contains("File") && text.contains("Chisel")
                    && !text.contains("Anvil"), text);
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS sub_param_raised_stock");
        }
    }

    /** The main report's parameter set before the import made its view without the subreport; the
     * subreport's parameter then threw a NullPointerException (no data source for it in that view). */
    @Test
    void aSubreportParameterSetAfterTheMainReportsShowsBoth(@TempDir Path dir) throws Exception
    {
        // The subreport table holds nEA and nEB, and the skip parameter below drops one of them.
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS sub_param_first_note", "CREATE TABLE sub_param_first_note (note varchar(20))",
            "INSERT INTO sub_param_first_note VALUES ('nEA'), ('nEB')");
        ReportClientDocument notes = new ReportClientDocument();
        notes.newDocument();
        notes.getDatabaseController().addTable(table("sub_param_first_note"), null);
        notes.getReportDefController().getReportObjectController().add("{sub_param_first_note.note}", "Note");
        ParameterField skip = new ParameterField();
        skip.setName("skip");
        skip.setType(FieldValueType.stringField);
        notes.getDataDefController().getParameterFieldController().add(skip);
        notes.getDataDefController().getRecordFilterController().setFormulaText("{sub_param_first_note.note} <> {?skip}");
        notes.saveAs("notes.rpt", dir.toString(), 1);
        notes.close();
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            doc.getDatabaseController().addTable(table("subr_note"), null);
            doc.getReportDefController().getReportObjectController().add("{subr_note.text}", "Text");
            ParameterField min = new ParameterField();
            min.setName("minRank");
            min.setType(FieldValueType.numberField);
            doc.getDataDefController().getParameterFieldController().add(min);
            doc.getDataDefController().getRecordFilterController().setFormulaText("{subr_note.rank} >= {?minRank}");
            // An empty report name addresses the main report. minRank 2 keeps Closing (rank 2) and
            // drops Opening (rank 1). It is set before the subreport is imported.
            doc.getDataDefController().getParameterFieldController().setCurrentValue("", "minRank", 2);
            doc.getSubreportController().importSubreport("notes", dir.resolve("notes.rpt").toString(), doc
                    .getReportDefController().getReportDefinition().getReportHeaderArea().getSections().getSection(0))
                    .getDatabaseController().logon("rpttest", "rpttest");
            // The subreport's parameter is set only after the main report's and after the import.
            // skip = nEB leaves only nEA in the subreport.
            doc.getDataDefController().getParameterFieldController().setCurrentValue("notes", "skip", "nEB");
            String text = text(doc);
            assertTrue(text.contains("Closing") && !text.contains("Opening") && text.contains("nEA")
                    && !text.contains("nEB"), text);
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS sub_param_first_note");
        }
    }

    /** A report file saved with data (exported, then saveAs), imported as a subreport, exports SQL's rows
     * with the main report's logon, also after saveAs and open (before: Logon error, empty password). */
    @Test
    void aSubreportImportedFromAFileWithSavedDataUsesTheMainLogon(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS sub_from_file_order", "DROP TABLE IF EXISTS sub_from_file_cust",
            "CREATE TABLE sub_from_file_order (item varchar(20))", "INSERT INTO sub_from_file_order VALUES ('Bolt'), ('Nut')",
            "CREATE TABLE sub_from_file_cust (name varchar(20))", "INSERT INTO sub_from_file_cust VALUES ('Acme')");
        ReportClientDocument orders = new ReportClientDocument();
        orders.newDocument();
        orders.getDatabaseController().addTable(table("sub_from_file_order"), null);
        orders.getReportDefController().getReportObjectController().add("{sub_from_file_order.item}", "Item");
        // The export result is discarded. Exporting before saveAs means orders.rpt is written
        // after its rows were read.
        text(orders);
        orders.saveAs("orders.rpt", dir.toString(), 1);
        orders.close();
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            doc.getDatabaseController().addTable(table("sub_from_file_cust"), null);
            doc.getReportDefController().getReportObjectController().add("{sub_from_file_cust.name}", "Name");
            // This subreport is imported into the report footer with no logon of its own. The only
            // logon is the main report's, on the next line.
            doc.getSubreportController().importSubreport("orders", dir.resolve("orders.rpt").toString(),
                    doc.getReportDefController().getReportDefinition().getReportFooterArea().getSections().getSection(0));
            doc.getDatabaseController().logon("rpttest", "rpttest");
            String text = text(doc);
            assertTrue(text.contains("Bolt") && text.contains("Nut") && text.contains("Acme"), text);
            doc.saveAs("cust.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("cust.rpt").toString(), 0);
        try
        {
            // After reopening, the test logs on and refreshes before exporting, so the rows are
            // read from the database again rather than taken from the file.
            back.getDatabaseController().logon("rpttest", "rpttest");
            back.getRowsetController().refresh();
            String text = text(back);
            assertTrue(text.contains("Bolt") && text.contains("Nut") && text.contains("Acme"), text);
        }
        finally
        {
            back.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS sub_from_file_order", "DROP TABLE IF EXISTS sub_from_file_cust");
        }
    }

    /** A subreport built on a PostgreSQL table, imported into the details (linked on custid, then not),
     * fed a ResultSet of the orders without custid 2: its table turns to JavaBeans and the export shows the rows handed
     * in, also after saveAs, open and feeding it again (before: no subreport rows, its table still JDBC; unlike the
     * main report's, the subreport's data source change was not followed by a verify of the changed data sources). */
    @Test
    void aSubreportOnATableFedAResultSetPrintsTheRowsHandedIn(@TempDir Path dir) throws Exception
    {
        // Customers 1 to 4. Orders: two for custid 1, one for custid 2 (gears), two for custid 3,
        // none for custid 4.
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS sub_rs_table_cust, sub_rs_table_ord",
            "CREATE TABLE sub_rs_table_cust (custid integer, name varchar(20))",
            "CREATE TABLE sub_rs_table_ord (custid integer, item varchar(20), price numeric(8,2))",
            "INSERT INTO sub_rs_table_cust VALUES (1, 'Ann'), (2, 'Bob'), (3, 'Cid'), (4, 'Dan')", "INSERT INTO sub_rs_table_ord VALUES "
            + "(1, 'nails', 12.50), (1, 'tacks', 3.20), (2, 'gears', 9), (3, 'bolts', 6), (3, 'nuts', 2.25)");
        ReportClientDocument ord = new ReportClientDocument();
        ord.newDocument();
        ord.getDatabaseController().addTable(table("sub_rs_table_ord"), null);
        ord.getReportDefController().getReportObjectController().add("{sub_rs_table_ord.item}", "Item");
        ord.getReportDefController().getReportObjectController().add("{sub_rs_table_ord.price}", "Price");
        ord.saveAs("ord.rpt", dir.toString(), 1);
        ord.close();
        // Patterns for the subreport rows of custid 1 and custid 3 as the text export lays them
        // out: item, then price with two decimals, so 6 prints as 6.00.
        String ann = "nails +12\\.50\\s+tacks +3\\.20\\s+", cid = "bolts +6\\.00\\s+nuts +2\\.25\\s+";
        ReportClientDocument doc = null;
        // The JDBC connection stays open for both passes, because the ResultSets fed to the
        // subreport are created from it; try-with-resources closes it at the end.
        try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:postgresql://localhost:5432/rpttest",
                "rpttest", "rpttest"))
        {
            // The first pass links the subreport on custid and the second leaves it unlinked. Each
            // pass builds a new main report.
            for (boolean linked : new boolean[] { true, false })
            {
                doc = new ReportClientDocument();
                doc.newDocument();
                doc.getDatabaseController().addTable(table("sub_rs_table_cust"), null);
                doc.getReportDefController().getReportObjectController().add("{sub_rs_table_cust.name}", "Name");
                doc.getSubreportController().importSubreport("ord", dir.resolve("ord.rpt").toString(), doc
                        .getReportDefController().getReportDefinition().getDetailArea().getSections().getSection(0))
                        .getDatabaseController().logon("rpttest", "rpttest");
                if (linked)
                {
                    com.dranetor.sdk.occa.report.definition.SubreportLink link =
                            new com.dranetor.sdk.occa.report.definition.SubreportLink();
                    link.setMainReportFieldName("{sub_rs_table_cust.custid}");
                    link.setSubreportFieldName("{sub_rs_table_ord.custid}");
                    link.setLinkedParameterName("Pm-sub_rs_table_cust.custid");
                    com.dranetor.sdk.occa.report.definition.SubreportLinks links =
                            new com.dranetor.sdk.occa.report.definition.SubreportLinks();
                    links.add(link);
                    doc.getSubreportController().setSubreportLinks("ord", links);
                }
                // Expected subreport rows after customers 1 to 4. Linked, customer 1 gets its two
                // rows, 2 gets none (gears is not in the ResultSet), 3 gets its two rows and 4
                // gets none. Unlinked, every customer gets all four rows handed in.
                String[] rows = linked ? new String[] { ann, "", cid, "" } : new String[] { ann + cid, ann + cid, ann + cid,
                        ann + cid };
                // Round 0 feeds the new document. Round 1 saves, closes and reopens it, then feeds
                // it again.
                for (int round = 0; round < 2; round++)
                {
                    if (round == 1)
                    {
                        doc.saveAs("cust.rpt", dir.toString(), 1);
                        doc.close();
                        doc = new ReportClientDocument();
                        doc.open(dir.resolve("cust.rpt").toString(), 0);
                    }
                    DatabaseController db = doc.getSubreportController().getSubreport("ord").getDatabaseController();
                    // The ResultSet is scroll-insensitive and read-only, and leaves out custid 2.
                    // It is passed with the subreport table's name and alias, and each round runs
                    // a new query.
                    db.setDataSource(c.createStatement(java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE,
                            java.sql.ResultSet.CONCUR_READ_ONLY).executeQuery(
                            "SELECT custid, item, price FROM sub_rs_table_ord WHERE custid <> 2"), "sub_rs_table_ord", "sub_rs_table_ord");
                    // Once fed, the subreport table's Database DLL attribute must name the
                    // JavaBeans driver, and the document must report itself as modified.
                    assertEquals("crdb_javabeans.dll", db.getDatabase().getTables().getTable(0).getConnectionInfo()
                            .getAttributes().get("Database DLL"));
                    assertTrue(doc.getIsModified());
                    String text = text(doc);
                    // Each customer's name must be followed by the subreport's Item and Price
                    // headings and then its expected rows. gears must appear nowhere.
                    assertTrue(text.matches("(?s).*Ann\\s+Item\\s+Price\\s+" + rows[0] + "Bob\\s+Item\\s+Price\\s+" + rows[1]
                            + "Cid\\s+Item\\s+Price\\s+" + rows[2] + "Dan\\s+Item\\s+Price\\s+" + rows[3] + ".*")
                            && !text.contains("gears"), linked + " " + round + "\n" + text);
                }
                // Setting doc to null after closing it keeps the finally block from closing it a
                // second time.
                doc.close();
                doc = null;
            }
        }
        finally
        {
            // Closes a document left open when an assertion inside the loop fails.
            if (doc != null)
                doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS sub_rs_table_cust, sub_rs_table_ord");
        }
    }
}
