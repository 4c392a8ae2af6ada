package com.torvevia.priterio.viewer.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Point;
import java.awt.Rectangle;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.application.SubreportController;
import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.definition.SubreportLink;
import com.dranetor.sdk.occa.report.definition.SubreportLinks;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.torvevia.reports.loader.OpenReportFileJobTest;

/** A saved multi-page report of customers grouped on their region, each with its orders in a subreport imported into
 * the details and linked on the customer id, read by the viewer from the file's report source. */
public class LinkedSubreportPagesJobTest {

    /** A new report on the PostgreSQL table with its fields placed in the details. */
    public static ReportClientDocument report(String table, String... fields) throws Exception {
        ReportClientDocument report = new ReportClientDocument();
        report.newDocument();
        ConnectionInfo info = new ConnectionInfo();
        info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
        info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
        info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/rpttest");
        info.setUserName("rpttest");
        info.setPassword("rpttest");
        Table t = new Table();
        t.setConnectionInfo(info);
        t.setName(table);
        t.setQualifiedName("public." + table);
        t.setAlias(table);
        report.getDatabaseController().addTable(t, null);
        for (String field : fields)
            report.getReportDefController().getReportObjectController().add("{" + table + "." + field + "}", field);
        return report;
    }

    /** The page once all its records are read. */
    private static ReportPage read(ReportPage page) throws InterruptedException {
        for (int i = 0; i < 100 && page != null && !page.isFinished(); i++)
            Thread.sleep(50);
        return page;
    }

    /** Saves customers.rpt into the directory (the tables stay until dropped). */
    private static void save(Path dir) throws Exception {
        StringBuilder customers = new StringBuilder(), orders = new StringBuilder();
        for (int i = 1; i <= 60; i++) {
            customers.append(i == 1 ? "" : ",").append(String.format("(%d, 'cust%02d', 'R%d')", i, i, (i - 1) / 15));
            orders.append(i == 1 ? "" : ",").append(String.format("(%d, 'itemA%02d', %d), (%d, 'itemB%02d', %d)", i, i, i, i, i, i + 100));
        }
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS w75_cust, w75_order",
                "CREATE TABLE w75_cust (custid integer, cname varchar(10), region varchar(10))",
                "CREATE TABLE w75_order (custid integer, item varchar(10), qty integer)",
                "INSERT INTO w75_cust VALUES " + customers, "INSERT INTO w75_order VALUES " + orders);
        ReportClientDocument sub = report("w75_order", "item", "qty");
        sub.saveAs("orders.rpt", dir.toString(), 1);
        sub.close();
        ReportClientDocument main = report("w75_cust", "cname");
        main.getDataDefController().getGroupController().add(-1, "{w75_cust.region}");
        ISection details = main.getReportDefController().getReportDefinition().getDetailArea().getSections().getSection(0);
        SubreportController subreports = main.getSubreportController();
        subreports.importSubreport("orders", dir.resolve("orders.rpt").toString(), details, 3000, 0, 4000, 240)
                .getDatabaseController().logon("rpttest", "rpttest"); // the file keeps no password
        SubreportLink link = new SubreportLink();
        link.setMainReportFieldName("{w75_cust.custid}");
        link.setSubreportFieldName("{w75_order.custid}");
        link.setLinkedParameterName("Pm-w75_cust.custid");
        SubreportLinks links = new SubreportLinks();
        links.add(link);
        subreports.setSubreportLinks("orders", links);
        main.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues).close();
        main.saveAs("customers.rpt", dir.toString(), 1);
        main.close();
    }

    @Test
    @Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD) // the page request looped for good
    void pageOneShowsTheFirstCustomersWithTheirOrders(@TempDir Path dir) throws Exception {
        try {
            save(dir);
            ReportClientDocument saved = new ReportClientDocument();
            saved.open(dir.resolve("customers.rpt").toString(), 0);
            try {
                ReportSourceChannelTest.Client client = new ReportSourceChannelTest.Client();
                ReportChannel channel = ReportChannel.getReportChannel(client,
                        new ReportChannel.Specification(saved.getReportSource(), "", "Customers", null, null, null), false);
                ReportDocument document = ReportDocument.getReportDocument(client, client, channel);
                // Page 1 ends where the export's does: the first region's first customers, each with its orders.
                ReportPage first = read(document.findPage(client, 1));
                assertNotNull(first, "no page 1: " + client.errors);
                for (String text : new String[] { "R0", "cust01", "itemA01", "itemB01", "101", "cust10", "itemA10", "itemB10", "110" })
                    assertNotNull(first.findString(text, 0), text);
                assertNull(first.findString("cust12", 0));
                assertEquals(6, document.findLastPageN(client));
                ReportPage last = read(document.findLastPage(client));
                assertEquals(6, last.getPageN());
                assertNotNull(last.findString("itemB60", 0));
                assertEquals(List.of(), client.errors);
            } finally {
                saved.close();
            }
        } finally {
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS w75_cust, w75_order");
        }
    }

    /** A double click on the third customer's orders on page 1 opens the subreport's tab with that customer's orders. */
    @Test
    @Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void theSubreportDrilledIntoShowsTheOrdersOfTheCustomerClicked(@TempDir Path dir) throws Exception {
        try {
            save(dir);
            ReportClientDocument saved = new ReportClientDocument();
            saved.open(dir.resolve("customers.rpt").toString(), 0);
            try {
                ReportSourceChannelTest.Client client = new ReportSourceChannelTest.Client();
                ReportChannel channel = ReportChannel.getReportChannel(client,
                        new ReportChannel.Specification(saved.getReportSource(), "", "Customers", null, null, null), false);
                ReportDocument document = ReportDocument.getReportDocument(client, client, channel);
                ReportPage first = read(document.findPage(client, 1));
                Rectangle order = first.findString("itemA03", 0);
                Point click = new Point((int) order.getCenterX(), (int) order.getCenterY());
                assertEquals(5, first.getDrillDownType(click)); // a double click here opens the subreport's tab (PagePanel)
                SubreportID id = first.findSubreportID(click);
                assertNotNull(id, "no subreport at the order");
                // The page the album's new tab asks for (ReportAlbum.drillDownSubreport).
                ReportPage page = read(document.getSubreportDocument(id).findPage(client, 1));
                assertNotNull(page, "no subreport page: " + client.errors);
                for (String text : new String[] { "itemA03", "itemB03", "103" })
                    assertNotNull(page.findString(text, 0), text);
                assertNull(page.findString("itemA02", 0));
                assertNull(page.findString("itemA04", 0));
                assertEquals(List.of(), client.errors);
            } finally {
                saved.close();
            }
        } finally {
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS w75_cust, w75_order");
        }
    }
}
