package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.DBField;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.definition.SubreportLink;
import com.dranetor.sdk.occa.report.definition.SubreportLinks;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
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
            assertTrue(text.matches("(?s).*Ann +1\\R.*Bob +2\\R.*Cid +3\\R.*"), text); // the added field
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
}
