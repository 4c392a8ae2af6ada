package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.ConnectionInfos;
import com.dranetor.sdk.occa.report.data.DBField;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.data.IConnectionInfo;
import com.dranetor.sdk.occa.report.data.ParameterField;
import com.dranetor.sdk.occa.report.data.SummaryField;
import com.dranetor.sdk.occa.report.data.SummaryOperation;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.definition.AreaSectionKind;
import com.dranetor.sdk.occa.report.definition.FieldObject;
import com.dranetor.sdk.occa.report.definition.IArea;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.definition.Section;
import com.dranetor.sdk.occa.report.definition.SubreportLink;
import com.dranetor.sdk.occa.report.definition.SubreportLinks;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.dranetor.sdk.occa.report.reportsource.IReportSource;
import com.dranetor.sdk.occa.report.reportsource.PageRequestContext;
import com.dranetor.sdk.occa.report.reportsource.PromptingRequestInfo;
import com.dranetor.sdk.occa.report.reportsource.ReportStateInfo;
import com.dranetor.sdk.occa.report.reportsource.SubreportRequestContext;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.torvevia.priterio.viewer.core.LinkedSubreportPagesJobTest;
import com.torvevia.reports.loader.OpenReportFileJobTest;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Customers in the main report, their orders in a subreport imported through the SubreportController and linked on
 * the customer id: each customer shows its own orders in the text export, and the report saved with saveAs (the
 * subreport's saved data, one data source per customer, with it) and opened again still shows them, from its saved
 * data (the file holds no JavaBeans data to query). */
public class LinkedSubreportJobTest
{
    public static class Customer
    {
        public int custid;
        public String name;

        public Customer(int custid, String name)
        {
            this.custid = custid;
            this.name = name;
        }
    }

    public static class Order
    {
        public int custid;
        public String item;

        public Order(int custid, String item)
        {
            this.custid = custid;
            this.item = item;
        }
    }

    private static Table table(String name, String... stringFields)
    {
        Table table = new Table();
        ConnectionInfo info = new ConnectionInfo();
        info.getAttributes().put("Database DLL", "crdb_javabeans.dll");
        table.setConnectionInfo(info);
        table.setName(name);
        table.setAlias(name);
        DBField id = new DBField();
        id.setName("custid");
        id.setType(FieldValueType.numberField);
        id.setLength(8);
        table.getDataFields().add(id);
        for (String fieldName : stringFields)
        {
            DBField field = new DBField();
            field.setName(fieldName);
            field.setType(FieldValueType.stringField);
            field.setLength(20);
            table.getDataFields().add(field);
        }
        return table;
    }

    private static final java.util.List<Order> ORDERS = Arrays.asList(new Order(1, "Apples"), new Order(1, "Bread"),
            new Order(2, "Cheese"), new Order(2, "Dates"), new Order(3, "Eggs"));

    private static String text(ReportClientDocument doc) throws Exception
    {
        return new String(doc.getPrintOutputController().export(ReportExportFormat.text).readAllBytes(),
                StandardCharsets.ISO_8859_1);
    }

    /** Each customer's name comes before its own orders and after the previous customer's. */
    private static void assertOwnOrders(String text)
    {
        int ann = text.indexOf("Ann"), bob = text.indexOf("Bob"), cid = text.indexOf("Cid");
        assertTrue(ann >= 0 && ann < bob && bob < cid, text);
        String annPart = text.substring(ann, bob), bobPart = text.substring(bob, cid), cidPart = text.substring(cid);
        assertTrue(annPart.contains("Apples") && annPart.contains("Bread") && !annPart.contains("Cheese")
                && !annPart.contains("Eggs"), text);
        assertTrue(bobPart.contains("Cheese") && bobPart.contains("Dates") && !bobPart.contains("Apples")
                && !bobPart.contains("Eggs"), text);
        assertTrue(cidPart.contains("Eggs") && !cidPart.contains("Apples") && !cidPart.contains("Dates"), text);
    }

    /** The customers report with the orders subreport (saved as orders.rpt in dir) imported into its details and
     * linked on the customer id. */
    private static ReportClientDocument customersWithOrders(Path dir) throws Exception
    {
        ReportClientDocument orders = new ReportClientDocument();
        orders.newDocument();
        try
        {
            orders.getDatabaseController().addTable(table("ha_order", "item"), null);
            orders.getDatabaseController().setDataSource(ORDERS, Order.class, "ha_order", "ha_order");
            orders.getReportDefController().getReportObjectController().add("{ha_order.item}", "Item");
            orders.saveAs("orders.rpt", dir.toString(), 1);
        }
        finally
        {
            orders.close();
        }

        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        DatabaseController db = doc.getDatabaseController();
        db.addTable(table("ha_cust", "name"), null);
        db.setDataSource(Arrays.asList(new Customer(1, "Ann"), new Customer(2, "Bob"), new Customer(3, "Cid")),
                Customer.class, "ha_cust", "ha_cust");
        doc.getReportDefController().getReportObjectController().add("{ha_cust.name}", "Name");
        ISection details = doc.getReportDefController().getReportDefinition().getDetailArea().getSections()
                .getSection(0);
        SubreportController subreports = doc.getSubreportController();
        ISubreportClientDocument sub = subreports.importSubreport("orders", dir.resolve("orders.rpt").toString(),
                details);
        sub.getDatabaseController().setDataSource(ORDERS, Order.class, "ha_order", "ha_order");
        SubreportLink link = new SubreportLink();
        link.setMainReportFieldName("{ha_cust.custid}");
        link.setSubreportFieldName("{ha_order.custid}");
        link.setLinkedParameterName("Pm-ha_cust.custid");
        SubreportLinks links = new SubreportLinks();
        links.add(link);
        subreports.setSubreportLinks("orders", links);
        return doc;
    }

    @Test
    void showsEachCustomersOwnOrdersAndSaves(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = customersWithOrders(dir);
        try
        {
            assertOwnOrders(text(doc));
            doc.saveAs("customers.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        assertTrue(dir.resolve("customers.rpt").toFile().length() > 0);
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("customers.rpt").toString(), 0);
        try
        {
            assertOwnOrders(text(back));
        }
        finally
        {
            back.close();
        }
    }

    /** The orders subreport set on demand: the export runs (the subreport gets its own data source when it is
     * formatted) and holds every customer, before saving and from the saved data. */
    @Test
    void anOnDemandSubreportExportsTheMainReport(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = customersWithOrders(dir);
        try
        {
            doc.getSubreportController().getSubreport("orders").setEnableOnDemand(true);
            assertTrue(text(doc).matches("(?s).*Ann.*Bob.*Cid.*"));
            doc.saveAs("customers.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("customers.rpt").toString(), 0);
        try
        {
            assertTrue(back.getSubreportController().getSubreport("orders").getEnableOnDemand());
            // The PDF: in the text export the caption read back ("orders"), drawn over the name, hides it.
            assertTrue(ExportReportJobTest.pdfPages(back.getPrintOutputController().export(ReportExportFormat.PDF)
                    .readAllBytes()).matches("(?s).*Ann.*Bob.*Cid.*"));
        }
        finally
        {
            back.close();
        }
    }

    /** The saved report opened again, given a field and saved again with saveAs, opens once more and still shows
     * each customer with its own orders from its saved data. */
    @Test
    void aReopenedReportGivenAFieldSavesAgainWithItsOrders(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = customersWithOrders(dir);
        try
        {
            assertOwnOrders(text(doc));
            doc.saveAs("customers.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("customers.rpt").toString(), 0);
        try
        {
            back.getReportDefController().getReportObjectController().add("{ha_cust.custid}", "Id");
            back.saveAs("again.rpt", dir.toString(), 1);
        }
        finally
        {
            back.close();
        }
        ReportClientDocument again = new ReportClientDocument();
        again.open(dir.resolve("again.rpt").toString(), 0);
        try
        {
            String text = text(again);
            assertOwnOrders(text);
            // the added field, right aligned past the page's right margin: its values are on the second horizontal page
            assertTrue(text.matches("(?s).*Cid.*\\R +1\\R.*\\R +2\\R.*\\R +3\\R.*"), text);
        }
        finally
        {
            again.close();
        }
    }

    /** Each order's line shows its item, then its customer id the given number of times. */
    private static void assertCustomerIdBesideEachOrder(String text, int times)
    {
        for (Order order : ORDERS)
            assertTrue(Pattern.compile("(?m)^" + order.item + "( +" + order.custid + "){" + times + "} *$").matcher(text)
                    .find(), text);
    }

    /** The issue: a field added through the SDK to the imported subreport, of a new report or of the saved report
     * opened again, was looked for in the main report ("The field {ha_order.custid} was not found"), and then its
     * heading in the subreport's page header, which it has not. */
    @Test
    void aFieldAddedToTheImportedSubreportShowsBesideEachOrder(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = customersWithOrders(dir);
        try
        {
            doc.getSubreportController().getSubreport("orders").getReportDefController().getReportObjectController()
                    .add("{ha_order.custid}", "Cust");
            String text = text(doc);
            assertOwnOrders(text);
            assertCustomerIdBesideEachOrder(text, 1);
            doc.saveAs("customers.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("customers.rpt").toString(), 0);
        try
        {
            assertCustomerIdBesideEachOrder(text(back), 1);
            back.getSubreportController().getSubreport("orders").getReportDefController().getReportObjectController()
                    .add("{ha_order.custid}", "Cust again");
            assertCustomerIdBesideEachOrder(text(back), 2);
        }
        finally
        {
            back.close();
        }
    }

    /** Each item's line in the text export and the notes its subreport shows below it, in order. */
    private static String notesByItem(String text)
    {
        return String.join(" ", Pattern.compile("\\b(Apple|Pear|Plum|n[EW][A-Z])\\b").matcher(text).results()
                .map(m -> m.group()).toList());
    }

    /** Sets the notes subreport's links: main report field to subreport field, one link each (none: links removed). */
    private static void link(ReportClientDocument doc, String... fields) throws Exception
    {
        linkOn(doc, "relink", fields);
    }

    /** As link, on the tables prefix_sales and prefix_notes. */
    private static void linkOn(ReportClientDocument doc, String prefix, String... fields) throws Exception
    {
        SubreportLinks links = new SubreportLinks();
        for (String field : fields)
        {
            SubreportLink link = new SubreportLink();
            link.setMainReportFieldName("{" + prefix + "_sales." + field + "}");
            link.setSubreportFieldName("{" + prefix + "_notes." + field + "}");
            link.setLinkedParameterName("Pm-" + prefix + "_sales." + field);
            links.add(link);
        }
        doc.getSubreportController().setSubreportLinks("notes", links);
    }

    /** The issue: the notes subreport linked on the region, exported, linked on the item instead and exported, then
     * unlinked: every export after the change failed with MissingParameterValues (the old condition stayed in the
     * subreport's record selection, and the new link's parameter had no value on the refresh). Linking anew a report
     * opened from its file with saved data failed discarding them (AssertionError in DataSourceManager.dispose). */
    @Test
    void linksChangedAndRemovedAfterAnExportShowTheirNotes(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS relink_sales, relink_notes",
                "CREATE TABLE relink_sales (region varchar(10), item varchar(10))",
                "CREATE TABLE relink_notes (region varchar(10), item varchar(10), note varchar(10))",
                "INSERT INTO relink_sales VALUES ('East', 'Apple'), ('East', 'Pear'), ('West', 'Plum')",
                "INSERT INTO relink_notes VALUES ('East', 'Apple', 'nEA'), ('East', 'Pear', 'nEP'), ('West', 'Plum', 'nWP'),"
                        + " ('West', 'Apple', 'nWA')");
        String all = "nEA nEP nWP nWA", both = "Apple nEA Pear nEP Plum nWP";
        try
        {
            ReportClientDocument notes = LinkedSubreportPagesJobTest.report("relink_notes", "note");
            notes.saveAs("notes.rpt", dir.toString(), 1);
            notes.close();
            ReportClientDocument doc = LinkedSubreportPagesJobTest.report("relink_sales", "item");
            try
            {
                doc.getDataDefController().getGroupController().add(-1, "{relink_sales.region}");
                ISection details = doc.getReportDefController().getReportDefinition().getDetailArea().getSections()
                        .getSection(0);
                doc.getSubreportController().importSubreport("notes", dir.resolve("notes.rpt").toString(), details)
                        .getDatabaseController().logon("rpttest", "rpttest");
                link(doc, "region");
                assertEquals("Apple nEA nEP Pear nEA nEP Plum nWP nWA", notesByItem(text(doc)));
                doc.saveAs("region.rpt", dir.toString(), 1);
                link(doc, "region", "item");
                assertEquals(both, notesByItem(text(doc)));
                link(doc, "item");
                assertEquals("Apple nEA nWA Pear nEP Plum nWP", notesByItem(text(doc)));
                link(doc);
                assertEquals("Apple " + all + " Pear " + all + " Plum " + all, notesByItem(text(doc)));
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
                assertEquals("Apple " + all + " Pear " + all + " Plum " + all, notesByItem(text(back)));
            }
            finally
            {
                back.close();
            }
            // Opened again from the file saved with the region links and its saved data, then linked anew.
            back = new ReportClientDocument();
            back.open(dir.resolve("region.rpt").toString(), 0);
            try
            {
                back.getDatabaseController().logon("rpttest", "rpttest");
                link(back, "region", "item");
                assertEquals(both, notesByItem(text(back)));
                back.saveAs("both.rpt", dir.toString(), 1);
                link(back, "item");
                assertEquals("Apple nEA nWA Pear nEP Plum nWP", notesByItem(text(back)));
                link(back);
                assertEquals("Apple " + all + " Pear " + all + " Plum " + all, notesByItem(text(back)));
                back.saveAs("again.rpt", dir.toString(), 1);
            }
            finally
            {
                back.close();
            }
            back = new ReportClientDocument();
            back.open(dir.resolve("both.rpt").toString(), 0);
            try
            {
                back.getDatabaseController().logon("rpttest", "rpttest");
                assertEquals(both, notesByItem(text(back)));
                link(back, "item");
                assertEquals("Apple nEA nWA Pear nEP Plum nWP", notesByItem(text(back)));
            }
            finally
            {
                back.close();
            }
        }
        finally
        {
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS relink_sales, relink_notes");
        }
    }

    /** The names in the notes subreport's parameter list, in order. */
    private static String parameters(ReportClientDocument doc) throws Exception
    {
        Fields<?> fields = doc.getSubreportController().getSubreport("notes").getDataDefController().getDataDefinition()
                .getParameterFields();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < fields.size(); i++)
            names.append(i == 0 ? "" : " ").append(fields.getField(i).getName());
        return names.toString();
    }

    /** The region link changed to the item, then every link removed, undone step by step (one step per link command) and redone once. */
    private static void changeAndRemoveLinks(ReportClientDocument doc) throws Exception
    {
        linkOn(doc, "link_params", "item");
        assertEquals("Pm-link_params_sales.item", parameters(doc));
        assertEquals("Apple nEA nWA Plum nWP", notesByItem(text(doc)));
        linkOn(doc, "link_params");
        assertEquals("", parameters(doc));
        doc.getUndoManager().undoTo(doc.getUndoManager().getLastUndoUnit());
        assertEquals("Pm-link_params_sales.item", parameters(doc));
        assertEquals("Apple nEA nWA Plum nWP", notesByItem(text(doc)));
        doc.getUndoManager().undoTo(doc.getUndoManager().getLastUndoUnit());
        assertEquals("Pm-link_params_sales.region", parameters(doc));
        assertEquals("Apple nEA Plum nWP nWA", notesByItem(text(doc)));
        doc.getUndoManager().redoTo(doc.getUndoManager().getLastRedoUnit());
        assertEquals("Pm-link_params_sales.item", parameters(doc));
    }

    /** After a link was changed or removed, on a new report or one opened from its file, the subreport's
     * parameter list still held the old link's parameter; removing the links recorded three undo steps, the first two
     * changing nothing to be seen. */
    @Test
    void theSubreportListsItsLinksParametersAfterAChangeAndARemoval(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS link_params_sales, link_params_notes",
                "CREATE TABLE link_params_sales (region varchar(10), item varchar(10))",
                "CREATE TABLE link_params_notes (region varchar(10), item varchar(10), note varchar(10))",
                "INSERT INTO link_params_sales VALUES ('East', 'Apple'), ('West', 'Plum')",
                "INSERT INTO link_params_notes VALUES ('East', 'Apple', 'nEA'), ('West', 'Plum', 'nWP'),"
                        + " ('West', 'Apple', 'nWA')");
        try
        {
            ReportClientDocument notes = LinkedSubreportPagesJobTest.report("link_params_notes", "note");
            notes.saveAs("notes.rpt", dir.toString(), 1);
            notes.close();
            ReportClientDocument doc = LinkedSubreportPagesJobTest.report("link_params_sales", "item");
            try
            {
                ISection details = doc.getReportDefController().getReportDefinition().getDetailArea().getSections()
                        .getSection(0);
                doc.getSubreportController().importSubreport("notes", dir.resolve("notes.rpt").toString(), details)
                        .getDatabaseController().logon("rpttest", "rpttest");
                linkOn(doc, "link_params", "region");
                assertEquals("Pm-link_params_sales.region", parameters(doc));
                assertEquals("Apple nEA Plum nWP nWA", notesByItem(text(doc)));
                doc.saveAs("region.rpt", dir.toString(), 1);
                changeAndRemoveLinks(doc);
            }
            finally
            {
                doc.close();
            }
            ReportClientDocument back = new ReportClientDocument();
            back.open(dir.resolve("region.rpt").toString(), 0);
            try
            {
                back.getDatabaseController().logon("rpttest", "rpttest");
                assertEquals("Pm-link_params_sales.region", parameters(back));
                changeAndRemoveLinks(back);
            }
            finally
            {
                back.close();
            }
        }
        finally
        {
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS link_params_sales, link_params_notes");
        }
    }

    /** Adds the formula to the report and a field object showing it to the section. */
    private static void addFormula(ReportClientDocument doc, String name, String text, ISection section) throws Exception
    {
        doc.getDataDefController().getFormulaFieldController().add(name, text, FormulaSyntax.crystal);
        FieldObject field = new FieldObject();
        field.setDataSourceName("{@" + name + "}");
        field.setWidth(2400);
        field.setHeight(240);
        doc.getReportDefController().getReportObjectController().add(field, section, -1);
    }

    /** The running totals that the text export shows, in order. */
    private static String totals(String text)
    {
        return String.join(" ", Pattern.compile("total [\\d.]+").matcher(text).results().map(m -> m.group()).toList());
    }

    /** The notes subreport, linked on the region in group footer a, sets a shared variable to its sum in its
     * report footer, and a formula in group footer b adds it up: each region's footer gets its own region's sum
     * (before: the formula ran on entering footer a, before the subreport, and was one group late: 0, 55.70, 75.70),
     * new and after saveAs and open. */
    @Test
    void aRunningTotalOfTheSubreportsSharedVariableGetsEachGroupsValue(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS shared_var_sales, shared_var_notes",
                "CREATE TABLE shared_var_sales (region varchar(10), item varchar(10))",
                "CREATE TABLE shared_var_notes (region varchar(10), amount numeric(8,2))",
                "INSERT INTO shared_var_sales VALUES ('East', 'e1'), ('East', 'e2'), ('North', 'n1'), ('West', 'w1')",
                "INSERT INTO shared_var_notes VALUES ('East', 50), ('East', 5.70), ('North', 20), ('West', 70), ('West', 8.25)");
        String expected = "total 55.70 total 75.70 total 153.95";
        try
        {
            ReportClientDocument notes = LinkedSubreportPagesJobTest.report("shared_var_notes", "amount");
            addFormula(notes, "setT", "Shared NumberVar t := Sum({shared_var_notes.amount})",
                    notes.getReportDefController().getReportDefinition().getReportFooterArea().getSections().getSection(0));
            notes.saveAs("notes.rpt", dir.toString(), 1);
            notes.close();
            ReportClientDocument doc = LinkedSubreportPagesJobTest.report("shared_var_sales", "item");
            try
            {
                doc.getDataDefController().getGroupController().add(-1, "{shared_var_sales.region}");
                IArea footer = doc.getReportDefController().getReportDefinition().getGroupFooterArea(0);
                Section b = new Section();
                b.setKind(AreaSectionKind.groupFooter);
                b.setHeight(300);
                doc.getReportDefController().getReportSectionController().add(b, footer, -1);
                doc.getSubreportController().importSubreport("notes", dir.resolve("notes.rpt").toString(),
                        footer.getSections().getSection(0)).getDatabaseController().logon("rpttest", "rpttest");
                linkOn(doc, "shared_var", "region");
                addFormula(doc, "total", "WhilePrintingRecords; Shared NumberVar t; NumberVar g := g + t; \"total \" & ToText(g)",
                        footer.getSections().getSection(1));
                assertEquals(expected, totals(text(doc)));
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
                assertEquals(expected, totals(text(back)));
            }
            finally
            {
                back.close();
            }
        }
        finally
        {
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS shared_var_sales, shared_var_notes");
        }
    }

    /** Saves doc with saveAs into dir, closes it and opens the file again (without a logon). */
    private static ReportClientDocument saveAndOpen(ReportClientDocument doc, Path dir, String name) throws Exception
    {
        try
        {
            doc.saveAs(name, dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve(name).toString(), 0);
        return back;
    }

    /** The sales report (item) with the notes subreport imported into its details and linked on field. */
    private static ReportClientDocument salesWithNotes(Path dir, String prefix, String field) throws Exception
    {
        ReportClientDocument notes = LinkedSubreportPagesJobTest.report(prefix + "_notes", "note");
        notes.saveAs("notes.rpt", dir.toString(), 1);
        notes.close();
        ReportClientDocument doc = LinkedSubreportPagesJobTest.report(prefix + "_sales", "item");
        ISection details = doc.getReportDefController().getReportDefinition().getDetailArea().getSections().getSection(0);
        doc.getSubreportController().importSubreport("notes", dir.resolve("notes.rpt").toString(), details)
                .getDatabaseController().logon("rpttest", "rpttest");
        linkOn(doc, prefix, field);
        return doc;
    }

    /** A number parameter that nothing uses, with its value, left the report's parameters invalid, so each
     * subreport instance discarded the others' data: the file kept the last one's only, and the reopened report read the
     * others from the database without a logon ("Logon error"). */
    @Test
    void anUnusedParameterKeepsEachSubreportInstancesSavedData(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS unused_param_sales, unused_param_notes",
                "CREATE TABLE unused_param_sales (item varchar(10), order_id integer)",
                "CREATE TABLE unused_param_notes (order_id integer, note varchar(10))",
                "INSERT INTO unused_param_sales VALUES ('Apple', 10), ('Pear', 11), ('Plum', 20)",
                "INSERT INTO unused_param_notes VALUES (10, 'nEA'), (10, 'nEP'), (11, 'nWA'), (20, 'nWP')");
        String expected = "Apple nEA nEP Pear nWA Plum nWP";
        try
        {
            ReportClientDocument doc = salesWithNotes(dir, "unused_param", "order_id");
            ParameterField minQty = new ParameterField();
            minQty.setName("minQty");
            minQty.setType(FieldValueType.numberField);
            doc.getDataDefController().getParameterFieldController().add(minQty);
            doc.getDataDefController().getParameterFieldController().setCurrentValue("", "minQty", 3);
            assertEquals(expected, notesByItem(text(doc)));
            ReportClientDocument back = saveAndOpen(doc, dir, "sales.rpt");
            try
            {
                assertEquals(expected, notesByItem(text(back)));
            }
            finally
            {
                back.close();
            }
        }
        finally
        {
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS unused_param_sales, unused_param_notes");
        }
    }

    /** With eight database fields in the record, a detail formula summed per group came back empty after
     * saveAs and open (its null bit in the saved formula record was taken from the database fields' count, past the record's
     * one flag byte). */
    @Test
    void aDetailFormulaBesideEightFieldsKeepsItsSavedValues(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS eight_fields_sales, eight_fields_notes",
                "CREATE TABLE eight_fields_sales (item varchar(10), order_id integer, a integer, b integer, c integer,"
                        + " d integer, qty integer, price numeric(8,2))",
                "CREATE TABLE eight_fields_notes (order_id integer, note varchar(10))",
                "INSERT INTO eight_fields_sales VALUES ('Apple', 10, 1, 2, 3, 4, 3, 1.50), ('Pear', 11, 1, 2, 3, 4, 2, 2.40)",
                "INSERT INTO eight_fields_notes VALUES (10, 'nEA'), (11, 'nWA')");
        try
        {
            ReportClientDocument doc = salesWithNotes(dir, "eight_fields", "order_id");
            for (String field : new String[] {"a", "b", "c", "d", "qty", "price"})
                doc.getReportDefController().getReportObjectController().add("{eight_fields_sales." + field + "}", field);
            addFormula(doc, "val", "{eight_fields_sales.qty} * {eight_fields_sales.price}",
                    doc.getReportDefController().getReportDefinition().getDetailArea().getSections().getSection(0));
            doc.getDataDefController().getGroupController().add(-1, "{eight_fields_sales.a}");
            SummaryField sum = new SummaryField();
            sum.setSummarizedField(doc.getDataDefController().getDataDefinition().getFormulaFields().getField(0));
            sum.setOperation(SummaryOperation.sum);
            sum.setGroup(doc.getDataDefController().getDataDefinition().getGroups().getGroup(0));
            doc.getDataDefController().getSummaryFieldController().add(-1, sum);
            assertTrue(text(doc).contains("4.80"));
            ReportClientDocument back = saveAndOpen(doc, dir, "sales.rpt");
            try
            {
                String text = text(back);
                assertTrue(text.contains("4.50") && text.contains("4.80"), text);
            }
            finally
            {
                back.close();
            }
        }
        finally
        {
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS eight_fields_sales, eight_fields_notes");
        }
    }

    /** Linked on a field that is NULL in one row, the subreport's saved data was lost on open (the NULL
     * instance's link parameter came back without a value and not nullable): the reopened report exports from its
     * saved data, the row with the NULL link without notes. */
    @Test
    void aNullLinkValueKeepsTheSubreportsSavedData(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS null_link_sales, null_link_notes",
                "CREATE TABLE null_link_sales (item varchar(10), region varchar(10))",
                "CREATE TABLE null_link_notes (region varchar(10), note varchar(10))",
                "INSERT INTO null_link_sales VALUES ('Apple', 'East'), ('Pear', NULL), ('Plum', 'West')",
                "INSERT INTO null_link_notes VALUES ('East', 'nEA'), ('West', 'nWP')");
        String expected = "Apple nEA Pear Plum nWP";
        try
        {
            ReportClientDocument doc = salesWithNotes(dir, "null_link", "region");
            assertEquals(expected, notesByItem(text(doc)));
            ReportClientDocument back = saveAndOpen(doc, dir, "sales.rpt");
            try
            {
                assertEquals(expected, notesByItem(text(back)));
            }
            finally
            {
                back.close();
            }
        }
        finally
        {
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS null_link_sales, null_link_notes");
        }
    }

    /** A formula placed in the details of a filtered subreport linked in the main report's details and summed
     * in its report footer: the report opened from its file exports the values it had new (before: the orders after the
     * first looked for their saved formula records at the start of the stream they share, ZipException). */
    @Test
    void aLinkedSubreportsPlacedAndSummedFormulaExportsFromSavedData(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS sub_formula_sum_sales, sub_formula_sum_notes",
                "CREATE TABLE sub_formula_sum_sales (item varchar(10), order_id integer)",
                "CREATE TABLE sub_formula_sum_notes (order_id integer, qty integer, price numeric(8,2))",
                "INSERT INTO sub_formula_sum_sales VALUES ('Apple', 10), ('Pear', 11), ('Plum', 20)",
                "INSERT INTO sub_formula_sum_notes VALUES (10, 4, 1.25), (10, 5, 2.00), (10, 1, 9.00), (11, 7, 3.10), (20, 2, 8.00)");
        try
        {
            ReportClientDocument notes = LinkedSubreportPagesJobTest.report("sub_formula_sum_notes", "qty");
            addFormula(notes, "dbl", "{sub_formula_sum_notes.price} * 2",
                    notes.getReportDefController().getReportDefinition().getDetailArea().getSections().getSection(0));
            SummaryField sum = new SummaryField();
            sum.setSummarizedField(notes.getDataDefController().getDataDefinition().getFormulaFields().getField(0));
            sum.setOperation(SummaryOperation.sum);
            notes.getDataDefController().getSummaryFieldController().add(-1, sum);
            notes.getDataDefController().getRecordFilterController().setFormulaText("{sub_formula_sum_notes.qty} >= 4");
            notes.saveAs("notes.rpt", dir.toString(), 1);
            notes.close();
            ReportClientDocument doc = LinkedSubreportPagesJobTest.report("sub_formula_sum_sales", "item");
            ISection details = doc.getReportDefController().getReportDefinition().getDetailArea().getSections().getSection(0);
            doc.getSubreportController().importSubreport("notes", dir.resolve("notes.rpt").toString(), details)
                    .getDatabaseController().logon("rpttest", "rpttest");
            linkOn(doc, "sub_formula_sum", "order_id");
            String expected = text(doc);
            assertTrue(expected.matches("(?s).*Apple.* 2\\.50.* 4\\.00.* 6\\.50.*Pear.* 6\\.20.* 6\\.20.*Plum.*"), expected);
            ReportClientDocument back = saveAndOpen(doc, dir, "sales.rpt");
            try
            {
                assertEquals(expected, text(back));
            }
            finally
            {
                back.close();
            }
        }
        finally
        {
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS sub_formula_sum_sales, sub_formula_sum_notes");
        }
    }

    /** The notes subreport removed after an export: export, saveAs (before: "The saved data could not be
     * converted", the removed subreport's saved data still held), open and export show the main report's rows. */
    @Test
    void aRemovedSubreportSavesOpensAndExportsTheMainRows(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS sub_removed_sales, sub_removed_notes",
                "CREATE TABLE sub_removed_sales (region varchar(10), item varchar(10))",
                "CREATE TABLE sub_removed_notes (region varchar(10), note varchar(10))",
                "INSERT INTO sub_removed_sales VALUES ('East', 'Apple'), ('East', 'Pear'), ('West', 'Plum')",
                "INSERT INTO sub_removed_notes VALUES ('East', 'nE'), ('West', 'nW')");
        ReportClientDocument doc = salesWithNotes(dir, "sub_removed", "region");
        try
        {
            assertTrue(text(doc).contains("nW"));
            doc.getReportDefController().getReportObjectController().remove(
                    doc.getSubreportController().getSubreportObject("notes"));
            String text = text(doc);
            assertTrue(text.contains("Apple") && text.contains("Plum") && !text.contains("nW"), text);
            ReportClientDocument back = saveAndOpen(doc, dir, "sub_removed.rpt");
            try
            {
                text = text(back);
                assertTrue(text.contains("Pear") && text.contains("Plum") && !text.contains("nW"), text);
            }
            finally
            {
                back.close();
            }
        }
        finally
        {
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS sub_removed_sales, sub_removed_notes");
        }
    }

    /** The notes subreport removed after an export, then the removal undone: the export shows each item's
     * region notes again (before: "this.ras is null", the undo put back the closed subreport document), the report saves
     * and opens with them, and redo removes the subreport again. */
    @Test
    void anUndoneSubreportRemovalExportsSavesAndRedoes(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS sub_rm_undone_sales, sub_rm_undone_notes",
                "CREATE TABLE sub_rm_undone_sales (region varchar(10), item varchar(10))",
                "CREATE TABLE sub_rm_undone_notes (region varchar(10), note varchar(10))",
                "INSERT INTO sub_rm_undone_sales VALUES ('East', 'Apple'), ('West', 'Pear'), ('North', 'Plum')",
                "INSERT INTO sub_rm_undone_notes VALUES ('East', 'nEA'), ('East', 'nEB'), ('West', 'nWA')");
        ReportClientDocument doc = salesWithNotes(dir, "sub_rm_undone", "region");
        try
        {
            String expected = "Apple nEA nEB Pear nWA Plum";
            assertEquals(expected, notesByItem(text(doc)));
            doc.getReportDefController().getReportObjectController().remove(
                    doc.getSubreportController().getSubreportObject("notes"));
            assertEquals("Apple Pear Plum", notesByItem(text(doc)));
            doc.getUndoManager().undoTo(doc.getUndoManager().getLastUndoUnit());
            assertEquals(expected, notesByItem(text(doc)));
            doc = saveAndOpen(doc, dir, "sub_rm_undone.rpt");
            assertEquals(expected, notesByItem(text(doc)));
            doc.getDatabaseController().logon("rpttest", "rpttest");
            doc.getReportDefController().getReportObjectController().remove(
                    doc.getSubreportController().getSubreportObject("notes"));
            doc.getUndoManager().undoTo(doc.getUndoManager().getLastUndoUnit());
            doc.getRowsetController().refresh();
            assertEquals(expected, notesByItem(text(doc)));
            doc.getUndoManager().redoTo(doc.getUndoManager().getLastRedoUnit());
            assertEquals("Apple Pear Plum", notesByItem(text(doc)));
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS sub_rm_undone_sales, sub_rm_undone_notes");
        }
    }

    /** The reopened sales report with its notes subreport, logged on, a column added to the notes table and a
     * row inserted: checkDatabaseAndUpdate as the first call takes the column into the subreport's table (before:
     * NullPointerException, the subreport names not yet asked for) and the export shows SQL's rows, also after saveAs
     * and open. */
    @Test
    void aReopenedReportChecksItsSubreportsTableAsTheFirstCall(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS sub_checked_sales, sub_checked_notes",
                "CREATE TABLE sub_checked_sales (region varchar(10), item varchar(10))",
                "CREATE TABLE sub_checked_notes (region varchar(10), note varchar(10))",
                "INSERT INTO sub_checked_sales VALUES ('East', 'Apple'), ('West', 'Pear'), ('North', 'Plum')",
                "INSERT INTO sub_checked_notes VALUES ('East', 'nEA'), ('East', 'nEB'), ('West', 'nWA')");
        ReportClientDocument doc = salesWithNotes(dir, "sub_checked", "region");
        try
        {
            assertEquals("Apple nEA nEB Pear nWA Plum", notesByItem(text(doc)));
            for (String name : new String[] { "sub_checked.rpt", "sub_checked2.rpt" })
            {
                doc = saveAndOpen(doc, dir, name);
                doc.getDatabaseController().logon("rpttest", "rpttest");
                if (name.equals("sub_checked.rpt"))
                    OpenReportFileJobTest.sql("ALTER TABLE sub_checked_notes ADD COLUMN extra varchar(5)",
                            "INSERT INTO sub_checked_notes VALUES ('West', 'nWB', 'x')");
                doc.checkDatabaseAndUpdate();
                assertTrue(doc.getSubreportController().getSubreport("notes").getDatabaseController().getDatabase()
                        .getTables().getTable(0).getDataFields().find("extra",
                        com.dranetor.sdk.occa.report.data.FieldDisplayNameType.fieldName, java.util.Locale.US) >= 0);
                doc.getRowsetController().refresh();
                // SQL: SELECT item, note FROM sub_checked_sales LEFT JOIN sub_checked_notes USING (region)
                assertEquals("Apple nEA nEB Pear nWA nWB Plum", notesByItem(text(doc)));
            }
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS sub_checked_sales, sub_checked_notes");
        }
    }

    /** The reopened sales report, logged on, its notes table's link column renamed and checked (the link
     * loses its subreport field), then renamed back and checked: each item shows its own notes again, also after saveAs
     * and open from the saved data (before: the link kept no subreport field, every item showed all notes). */
    @Test
    void aLinkFieldRenamedAndBackShowsEachItemsOwnNotes(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS link_renamed_sales, link_renamed_notes",
                "CREATE TABLE link_renamed_sales (region varchar(10), item varchar(10))",
                "CREATE TABLE link_renamed_notes (region varchar(10), note varchar(10))",
                "INSERT INTO link_renamed_sales VALUES ('East', 'Apple'), ('West', 'Pear'), ('North', 'Plum')",
                "INSERT INTO link_renamed_notes VALUES ('East', 'nEA'), ('East', 'nEB'), ('West', 'nWA')");
        ReportClientDocument doc = saveAndOpen(salesWithNotes(dir, "link_renamed", "region"), dir, "link_renamed.rpt");
        try
        {
            doc.getDatabaseController().logon("rpttest", "rpttest");
            for (String rename : new String[] { "region TO rg", "rg TO region" })
            {
                OpenReportFileJobTest.sql("ALTER TABLE link_renamed_notes RENAME COLUMN " + rename);
                doc.checkDatabaseAndUpdate();
            }
            assertEquals("{link_renamed_notes.region}", doc.getSubreportController().getSubreportLinks("notes")
                    .getSubreportLink(0).getSubreportFieldName());
            doc.getRowsetController().refresh();
            assertEquals("Apple nEA nEB Pear nWA Plum", notesByItem(text(doc)));
            doc = saveAndOpen(doc, dir, "link_missing.rpt");
            assertEquals("Apple nEA nEB Pear nWA Plum", notesByItem(text(doc)));
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS link_renamed_sales, link_renamed_notes");
        }
    }

    /** The notes linked on the region and the kind, the kind missing once (the column renamed and checked, then
     * back; a ResultSet without it fed, then one with it): each item shows its own notes, also after saveAs and open
     * (before: only the kind's condition came back into the selection, each item showed all notes of its kind). */
    @Test
    void twoLinksOneFieldMissingOnceShowEachItemsOwnNotes(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS two_links_sales, two_links_notes",
                "CREATE TABLE two_links_sales (region varchar(10), kind varchar(5), item varchar(10))",
                "CREATE TABLE two_links_notes (region varchar(10), kind varchar(5), note varchar(10))",
                "INSERT INTO two_links_sales VALUES ('East', 'A', 'Apple'), ('East', 'B', 'Pear'), ('West', 'A', 'Plum')",
                "INSERT INTO two_links_notes VALUES ('East', 'A', 'nEA'), ('East', 'B', 'nEB'), ('West', 'A', 'nWA'), "
                + "('West', 'B', 'nWB')");
        ReportClientDocument doc = salesWithNotes(dir, "two_links", "region");
        try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:postgresql://localhost:5432/rpttest",
                "rpttest", "rpttest"))
        {
            linkOn(doc, "two_links", "region", "kind");
            doc = saveAndOpen(doc, dir, "two_links.rpt");
            doc.getDatabaseController().logon("rpttest", "rpttest");
            for (String rename : new String[] { "kind TO kd", "kd TO kind" })
            {
                OpenReportFileJobTest.sql("ALTER TABLE two_links_notes RENAME COLUMN " + rename);
                doc.checkDatabaseAndUpdate();
            }
            doc.getRowsetController().refresh();
            assertEquals("Apple nEA Pear nEB Plum nWA", notesByItem(text(doc)));
            for (String sql : new String[] { "SELECT region, note FROM two_links_notes", "SELECT * FROM two_links_notes" })
                doc.getSubreportController().getSubreport("notes").getDatabaseController().setDataSource(resultSet(c, sql),
                        "two_links_notes", "two_links_notes");
            assertEquals("Apple nEA Pear nEB Plum nWA", notesByItem(text(doc)));
            doc = saveAndOpen(doc, dir, "two_links2.rpt");
            assertEquals("Apple nEA Pear nEB Plum nWA", notesByItem(text(doc)));
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS two_links_sales, two_links_notes");
        }
    }

    /** The notes subreport with its own parameter ?minr (its selection {sub_own_param_notes.rank} >= {?minr}) linked on
     * the region and on lim -> {?minr}, fed a ResultSet without the region, then one with it: the region's condition comes
     * back and none for ?minr, and once the link to ?minr is removed each item prints its region's notes, also after saveAs
     * and open (before: the re-link wrote {?minr} = {?minr}, and with that link removed every export failed "Missing
     * parameter values"). */
    @Test
    void aLinkToTheSubreportsOwnParameterWritesNoConditionWhenAFieldComesBack(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS sub_own_param_sales, sub_own_param_notes",
                "CREATE TABLE sub_own_param_sales (region varchar(10), lim integer, item varchar(10))",
                "CREATE TABLE sub_own_param_notes (region varchar(10), note varchar(10), rank integer)",
                "INSERT INTO sub_own_param_sales VALUES ('East', 1, 'Apple'), ('East', 2, 'Pear'), ('West', 2, 'Plum')",
                "INSERT INTO sub_own_param_notes VALUES ('East', 'nEA', 1), ('East', 'nEB', 2), ('West', 'nWA', 1), ('West', 'nWB', 2)");
        ReportClientDocument notes = LinkedSubreportPagesJobTest.report("sub_own_param_notes", "note");
        ParameterField minr = new ParameterField();
        minr.setName("minr");
        minr.setType(FieldValueType.numberField);
        notes.getDataDefController().getParameterFieldController().add(minr);
        notes.getDataDefController().getRecordFilterController().setFormulaText("{sub_own_param_notes.rank} >= {?minr}");
        notes.saveAs("notes.rpt", dir.toString(), 1);
        notes.close();
        ReportClientDocument doc = LinkedSubreportPagesJobTest.report("sub_own_param_sales", "item");
        try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:postgresql://localhost:5432/rpttest",
                "rpttest", "rpttest"))
        {
            ISection details = doc.getReportDefController().getReportDefinition().getDetailArea().getSections().getSection(0);
            ISubreportClientDocument sub = doc.getSubreportController().importSubreport("notes",
                    dir.resolve("notes.rpt").toString(), details);
            SubreportLinks links = new SubreportLinks();
            for (String[] l : new String[][] { { "region", "{sub_own_param_notes.region}", "Pm-sub_own_param_sales.region" },
                    { "lim", "{?minr}", "minr" } })
            {
                SubreportLink link = new SubreportLink();
                link.setMainReportFieldName("{sub_own_param_sales." + l[0] + "}");
                link.setSubreportFieldName(l[1]);
                link.setLinkedParameterName(l[2]);
                links.add(link);
            }
            doc.getSubreportController().setSubreportLinks("notes", links);
            assertEquals("Apple nEA nEB Pear nEB Plum nWB", notesByItem(text(doc)));
            for (String sql : new String[] { "SELECT note, rank FROM sub_own_param_notes", "SELECT * FROM sub_own_param_notes" })
                sub.getDatabaseController().setDataSource(resultSet(c, sql), "sub_own_param_notes", "sub_own_param_notes");
            String selection = sub.getDataDefController().getDataDefinition().getRecordFilter().getFreeEditingText();
            assertTrue(selection.contains("{sub_own_param_notes.region} = {?Pm-sub_own_param_sales.region}")
                    && !selection.contains("{?minr} = {?minr}"), selection);
            links.remove(1);
            doc.getSubreportController().setSubreportLinks("notes", links);
            String regions = "Apple( nE[AB])+ Pear( nE[AB])+ Plum( nW[AB])+", printed = notesByItem(text(doc));
            assertTrue(printed.matches(regions), printed);
            doc = saveAndOpen(doc, dir, "sub_own_param.rpt");
            printed = notesByItem(text(doc));
            assertTrue(printed.matches(regions), printed);
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS sub_own_param_sales, sub_own_param_notes");
        }
    }

    /** The link column renamed and the database checked, so the link keeps no subreport field and its parameter
     * feeds no record selection: the file saved with data then opens from it (before: "The saved data could not be converted.",
     * the subreport instances' sources taken over by one another) and each item prints the notes it printed before. */
    @Test
    void aLinkWithoutItsFieldKeepsEachInstancesSavedData(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS link_missing_sales, link_missing_notes",
                "CREATE TABLE link_missing_sales (region varchar(10), item varchar(10))",
                "CREATE TABLE link_missing_notes (region varchar(10), note varchar(10))",
                "INSERT INTO link_missing_sales VALUES ('East', 'Apple'), ('West', 'Pear'), ('North', 'Plum')",
                "INSERT INTO link_missing_notes VALUES ('East', 'nEA'), ('East', 'nEB'), ('West', 'nWA')");
        ReportClientDocument doc = saveAndOpen(salesWithNotes(dir, "link_missing", "region"), dir, "link_missing.rpt");
        try
        {
            doc.getDatabaseController().logon("rpttest", "rpttest");
            OpenReportFileJobTest.sql("ALTER TABLE link_missing_notes RENAME COLUMN region TO rg");
            doc.checkDatabaseAndUpdate();
            String all = "nEA nEB nWA", expected = "Apple " + all + " Pear " + all + " Plum " + all;
            assertEquals(expected, notesByItem(text(doc)));
            doc = saveAndOpen(doc, dir, "link_missing2.rpt");
            assertEquals(expected, notesByItem(text(doc)));
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS link_missing_sales, link_missing_notes");
        }
    }

    /** On the reopened report, setDataSource on the main report, then on its subreport, threw (the check of
     * every table reached the subreport's table, whose beans are not in the file); both run and export the rows handed in. */
    @Test
    void aReopenedReportTakesNewRowsForTheMainReportThenItsSubreport(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = customersWithOrders(dir);
        assertOwnOrders(text(doc));
        String[][] rounds = { { "Kim", "Figs", "Lee", "Grapes" }, { "Max", "Kiwi", "Ned", "Lime" } };
        for (String[] r : rounds)
        {
            doc = saveAndOpen(doc, dir, r[0] + ".rpt");
            doc.getDatabaseController().setDataSource(Arrays.asList(new Customer(1, r[0]), new Customer(2, r[2])),
                    Customer.class, "ha_cust", "ha_cust");
            doc.getSubreportController().getSubreport("orders").getDatabaseController().setDataSource(
                    Arrays.asList(new Order(1, r[1]), new Order(2, r[3])), Order.class, "ha_order", "ha_order");
            String text = text(doc);
            assertTrue(text.matches("(?s).*" + String.join(".*", r) + ".*") && !text.contains("Ann")
                    && !text.contains("Eggs") && (r[0].equals("Kim") || !text.contains("Figs")), text);
        }
        doc.close();
    }

    /** The customers report fed a ResultSet, exported, then the orders subreport imported and linked: the
     * ResultSet stays open and the export shows the rows handed in with their own orders, also after saveAs and open
     * (before: the import closed the ResultSet, every export failed). */
    @Test
    void aReportFedAResultSetKeepsItWhenASubreportIsImported(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS rs_import_cust", "CREATE TABLE rs_import_cust (custid integer, name varchar(20))",
            "INSERT INTO rs_import_cust VALUES (1, 'Ann'), (2, 'Bob'), (3, 'Cid'), (4, 'Dan')");
        ReportClientDocument orders = new ReportClientDocument();
        orders.newDocument();
        orders.getDatabaseController().addTable(table("ha_order", "item"), null);
        orders.getDatabaseController().setDataSource(ORDERS, Order.class, "ha_order", "ha_order");
        orders.getReportDefController().getReportObjectController().add("{ha_order.item}", "Item");
        orders.saveAs("orders.rpt", dir.toString(), 1);
        orders.close();
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:postgresql://localhost:5432/rpttest",
                "rpttest", "rpttest"); java.sql.Statement st = c.createStatement(java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE,
                java.sql.ResultSet.CONCUR_READ_ONLY))
        {
            doc.getDatabaseController().addTable(table("ha_cust", "name"), null);
            java.sql.ResultSet rs = st.executeQuery("SELECT custid, name FROM rs_import_cust WHERE custid < 4 ORDER BY custid");
            doc.getDatabaseController().setDataSource(rs, "ha_cust", "ha_cust");
            doc.getReportDefController().getReportObjectController().add("{ha_cust.name}", "Name");
            assertTrue(text(doc).contains("Cid"));
            doc.getSubreportController().importSubreport("orders", dir.resolve("orders.rpt").toString(), doc
                    .getReportDefController().getReportDefinition().getDetailArea().getSections().getSection(0))
                    .getDatabaseController().setDataSource(ORDERS, Order.class, "ha_order", "ha_order");
            SubreportLink link = new SubreportLink();
            link.setMainReportFieldName("{ha_cust.custid}");
            link.setSubreportFieldName("{ha_order.custid}");
            link.setLinkedParameterName("Pm-ha_cust.custid");
            SubreportLinks links = new SubreportLinks();
            links.add(link);
            doc.getSubreportController().setSubreportLinks("orders", links);
            assertFalse(rs.isClosed());
            String text = text(doc);
            assertOwnOrders(text);
            assertFalse(text.contains("Dan"), text);
            doc = saveAndOpen(doc, dir, "customers.rpt");
            assertOwnOrders(text(doc));
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS rs_import_cust");
        }
    }

    /** A scrollable ResultSet of sql, on a statement of its own. */
    private static java.sql.ResultSet resultSet(java.sql.Connection c, String sql) throws Exception
    {
        return c.createStatement(java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE, java.sql.ResultSet.CONCUR_READ_ONLY)
                .executeQuery(sql);
    }

    /** The customers report fed a ResultSet, the orders subreport imported into its details (linked) and again
     * into its report footer (not linked), each fed its own ResultSet: no import or export closes one, and the export
     * shows the rows handed in, also after a fresh ResultSet for the main report and after saveAs, open and feeding each
     * again (before: the first export closed the first subreport's ResultSet and failed). */
    @Test
    void twoImportedSubreportsFedResultSetsPrintTheRowsHandedIn(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS rs_two_imports_cust, rs_two_imports_order",
            "CREATE TABLE rs_two_imports_cust (custid integer, name varchar(20))",
            "CREATE TABLE rs_two_imports_order (custid integer, item varchar(20))",
            "INSERT INTO rs_two_imports_cust VALUES (1, 'Ann'), (2, 'Bob'), (3, 'Cid'), (4, 'Dan')", "INSERT INTO rs_two_imports_order VALUES "
            + "(1, 'Apples'), (1, 'Bread'), (2, 'Cheese'), (2, 'Dates'), (3, 'Eggs'), (9, 'Figs')");
        String custs = "SELECT custid, name FROM rs_two_imports_cust WHERE custid < 4 ORDER BY custid";
        String[] items = { "SELECT custid, item FROM rs_two_imports_order WHERE custid < 9",
                "SELECT custid, item FROM rs_two_imports_order WHERE custid = 9" };
        ReportClientDocument orders = new ReportClientDocument();
        orders.newDocument();
        orders.getDatabaseController().addTable(table("ha_order", "item"), null);
        orders.getDatabaseController().setDataSource(ORDERS, Order.class, "ha_order", "ha_order");
        orders.getReportDefController().getReportObjectController().add("{ha_order.item}", "Item");
        orders.saveAs("orders.rpt", dir.toString(), 1);
        orders.close();
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        java.sql.ResultSet[] fed = new java.sql.ResultSet[3];
        try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:postgresql://localhost:5432/rpttest",
                "rpttest", "rpttest"))
        {
            doc.getDatabaseController().addTable(table("ha_cust", "name"), null);
            doc.getDatabaseController().setDataSource(fed[0] = resultSet(c, custs), "ha_cust", "ha_cust");
            doc.getReportDefController().getReportObjectController().add("{ha_cust.name}", "Name");
            IArea[] areas = { doc.getReportDefController().getReportDefinition().getDetailArea(),
                    doc.getReportDefController().getReportDefinition().getReportFooterArea() };
            for (int i = 0; i < 2; i++)
            {
                doc.getSubreportController().importSubreport("orders" + i, dir.resolve("orders.rpt").toString(),
                        areas[i].getSections().getSection(0)).getDatabaseController().setDataSource(
                        fed[i + 1] = resultSet(c, items[i]), "ha_order", "ha_order");
                if (i == 0)
                {
                    SubreportLink link = new SubreportLink();
                    link.setMainReportFieldName("{ha_cust.custid}");
                    link.setSubreportFieldName("{ha_order.custid}");
                    link.setLinkedParameterName("Pm-ha_cust.custid");
                    SubreportLinks links = new SubreportLinks();
                    links.add(link);
                    doc.getSubreportController().setSubreportLinks("orders0", links);
                }
            }
            for (int round = 0; round < 3; round++)
            {
                if (round == 2)
                    doc = saveAndOpen(doc, dir, "customers.rpt");
                if (round > 0)
                    doc.getDatabaseController().setDataSource(fed[0] = resultSet(c, custs), "ha_cust", "ha_cust");
                for (int i = 0; round == 2 && i < 2; i++)
                    doc.getSubreportController().getSubreport("orders" + i).getDatabaseController().setDataSource(
                            fed[i + 1] = resultSet(c, items[i]), "ha_order", "ha_order");
                String text = text(doc);
                assertOwnOrders(text);
                assertTrue(text.indexOf("Figs") > text.indexOf("Eggs") && !text.contains("Dan"), text);
                for (java.sql.ResultSet rs : fed)
                    assertFalse(rs.isClosed(), "round " + round);
            }
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS rs_two_imports_cust, rs_two_imports_order");
        }
    }

    /** After an export, the orders subreport handed its same ResultSet again, then the main report its same
     * one and the subreport a new one: no ResultSet in use is closed and each export shows the rows handed in, also
     * after saveAs, open and feeding again (before: the feed closed the one still in use, every export failed). */
    @Test
    void resultSetsHandedAgainAfterAnExportStayOpen(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS rs_again_cust, rs_again_order",
            "CREATE TABLE rs_again_cust (custid integer, name varchar(20))",
            "CREATE TABLE rs_again_order (custid integer, item varchar(20))",
            "INSERT INTO rs_again_cust VALUES (1, 'Ann'), (2, 'Bob'), (3, 'Cid')", "INSERT INTO rs_again_order VALUES "
            + "(1, 'Apples'), (1, 'Bread'), (2, 'Cheese'), (2, 'Dates'), (3, 'Eggs')");
        String custs = "SELECT custid, name FROM rs_again_cust ORDER BY custid", items = "SELECT custid, item FROM rs_again_order";
        ReportClientDocument doc = customersWithOrders(dir);
        try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:postgresql://localhost:5432/rpttest",
                "rpttest", "rpttest"))
        {
            java.sql.ResultSet[] fed = new java.sql.ResultSet[2];
            for (int round = 0; round < 2; round++)
            {
                if (round == 1)
                    doc = saveAndOpen(doc, dir, "customers.rpt");
                doc.getDatabaseController().setDataSource(fed[0] = resultSet(c, custs), "ha_cust", "ha_cust");
                for (int step = 0; step < 4; step++)
                {
                    if (step == 2)
                        doc.getDatabaseController().setDataSource(fed[0], "ha_cust", "ha_cust");
                    else
                        doc.getSubreportController().getSubreport("orders").getDatabaseController().setDataSource(
                                fed[1] = step == 1 ? fed[1] : resultSet(c, items), "ha_order", "ha_order");
                    assertOwnOrders(text(doc));
                    assertFalse(fed[0].isClosed() || fed[1].isClosed(), "round " + round + " step " + step);
                }
            }
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS rs_again_cust, rs_again_order");
        }
    }

    /** The customers report with two subreports in its details linked on custid, "ord" on a PostgreSQL table
     * and "note" on a JavaBeans table (its beans not in the file): an export before they have data fails, then each is
     * fed a ResultSet without custid 2, in either order: both feeds are taken and each customer shows the rows handed
     * in, also after saveAs, open and feeding again (before: the second feed threw ClassCastException
     * JdbcCrystalResultSet to String; the failed logon had left note's Java ResultSet property untyped, read as ""). */
    @Test
    void subreportsOnATableAndOnBeansFedResultSetsInEitherOrderPrintTheRowsHandedIn(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS rs_table_beans_cust, rs_table_beans_ord, rs_table_beans_note",
            "CREATE TABLE rs_table_beans_cust (custid integer, name varchar(20))", "CREATE TABLE rs_table_beans_ord (custid integer, item "
            + "varchar(20))", "CREATE TABLE rs_table_beans_note (custid integer, item varchar(20))", "INSERT INTO rs_table_beans_cust VALUES "
            + "(1, 'Ann'), (2, 'Bob'), (3, 'Cid')", "INSERT INTO rs_table_beans_ord VALUES (1, 'nails'), (2, 'gears'), (3, 'bolts')",
            "INSERT INTO rs_table_beans_note VALUES (1, 'early'), (2, 'late'), (3, 'prompt')");
        ReportClientDocument sub = LinkedSubreportPagesJobTest.report("rs_table_beans_ord", "item");
        sub.saveAs("ord.rpt", dir.toString(), 1);
        sub.close();
        sub = new ReportClientDocument();
        sub.newDocument();
        sub.getDatabaseController().addTable(table("rs_table_beans_note", "item"), null);
        sub.getDatabaseController().setDataSource(ORDERS, Order.class, "rs_table_beans_note", "rs_table_beans_note");
        sub.getReportDefController().getReportObjectController().add("{rs_table_beans_note.item}", "Note");
        sub.saveAs("note.rpt", dir.toString(), 1);
        sub.close();
        ReportClientDocument doc = null;
        try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:postgresql://localhost:5432/rpttest",
                "rpttest", "rpttest"))
        {
            for (String[] order : new String[][] { { "ord", "note" }, { "note", "ord" } })
            {
                doc = LinkedSubreportPagesJobTest.report("rs_table_beans_cust", "name");
                ISection details = doc.getReportDefController().getReportDefinition().getDetailArea().getSections()
                        .getSection(0);
                for (String name : order)
                {
                    doc.getSubreportController().importSubreport(name, dir.resolve(name + ".rpt").toString(), details);
                    SubreportLink link = new SubreportLink();
                    link.setMainReportFieldName("{rs_table_beans_cust.custid}");
                    link.setSubreportFieldName("{rs_table_beans_" + name + ".custid}");
                    link.setLinkedParameterName("Pm-rs_table_beans_cust.custid");
                    SubreportLinks links = new SubreportLinks();
                    links.add(link);
                    doc.getSubreportController().setSubreportLinks(name, links);
                }
                ReportClientDocument empty = doc;
                assertThrows(com.dranetor.sdk.occa.report.lib.ReportSDKException.class, () -> text(empty));
                for (int round = 0; round < 2; round++)
                {
                    if (round == 1)
                    {
                        doc = saveAndOpen(doc, dir, "cust.rpt");
                        doc.getDatabaseController().logon("rpttest", "rpttest");
                    }
                    for (String name : order)
                        doc.getSubreportController().getSubreport(name).getDatabaseController().setDataSource(resultSet(c,
                                "SELECT * FROM rs_table_beans_" + name + " WHERE custid <> 2"), "rs_table_beans_" + name, "rs_table_beans_" + name);
                    String text = text(doc);
                    assertTrue(text.matches("(?s).*Ann.*(nails.*early|early.*nails).*Bob.*Cid.*(bolts.*prompt|prompt.*"
                            + "bolts).*") && !text.contains("gears") && !text.contains("late"), order[0] + round + text);
                }
                doc.close();
                doc = null;
            }
        }
        finally
        {
            if (doc != null)
                doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS rs_table_beans_cust, rs_table_beans_ord, rs_table_beans_note");
        }
    }

    /** The report opened from its file, each page request carrying the logon in its report state (as the
     * viewer's requests once its logon box was answered): a subreport's page after a main page threw a
     * NullPointerException at RecordCursor.advanceToLevel (the logon reset the main report's query, and a subreport
     * request refreshed the subreport only). */
    @Test
    void aSubreportPageRequestedWithTheLogonShowsItsRecordsNotes(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS page_logon_sales, page_logon_notes",
                "CREATE TABLE page_logon_sales (item varchar(10), region varchar(10))",
                "CREATE TABLE page_logon_notes (region varchar(10), note varchar(10))",
                "INSERT INTO page_logon_sales VALUES ('Apple', 'East'), ('Pear', 'West')",
                "INSERT INTO page_logon_notes VALUES ('East', 'nEA'), ('West', 'nWA')");
        try
        {
            ReportClientDocument doc = salesWithNotes(dir, "page_logon", "region");
            doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues).close();
            ReportClientDocument back = saveAndOpen(doc, dir, "sales.rpt");
            try
            {
                IReportSource source = back.getReportSource();
                PromptingRequestInfo prompt = new PromptingRequestInfo();
                prompt.setAll(true);
                ConnectionInfos logon = source.getPromptDatabaseLogOnInfos(prompt);
                for (IConnectionInfo info : logon)
                {
                    info.setUserName("rpttest");
                    info.setPassword("rpttest");
                }
                ReportStateInfo state = new ReportStateInfo();
                state.setDatabaseLogOnInfos(logon);
                PageRequestContext request = new PageRequestContext();
                request.setReportStateInfo(state);
                assertTrue(new String(source.getPage(request).readAllBytes(), StandardCharsets.ISO_8859_1).contains("Pear"));
                for (int record = 0; record < 2; record++)
                {
                    SubreportRequestContext subreport = new SubreportRequestContext();
                    subreport.setSubreportName("notes");
                    subreport.setPageNumber(1);
                    subreport.setPrintRecordNumber(record);
                    request.setSubreportRequestContext(subreport);
                    String page = new String(source.getPage(request).readAllBytes(), StandardCharsets.ISO_8859_1);
                    assertTrue(page.contains(record == 0 ? "nEA" : "nWA") && !page.contains(record == 0 ? "nWA" : "nEA"),
                            "record " + record);
                }
            }
            finally
            {
                back.close();
            }
        }
        finally
        {
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS page_logon_sales, page_logon_notes");
        }
    }
}
