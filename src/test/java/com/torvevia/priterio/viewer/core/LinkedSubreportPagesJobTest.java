package com.torvevia.priterio.viewer.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.dranetor.sdk.occa.report.application.ExportReportJobTest;
import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.application.SubreportController;
import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.definition.FieldObject;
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

    /** Saves customers.rpt into the directory on the tables t_cust and t_order (t a table prefix; they stay until
     * dropped), "Page N of M" in its page footer; the third customer has extra orders more (itemC01 ...). */
    private static void save(Path dir, String t, int extra) throws Exception {
        StringBuilder customers = new StringBuilder(), orders = new StringBuilder();
        for (int i = 1; i <= 60; i++) {
            customers.append(i == 1 ? "" : ",").append(String.format("(%d, 'cust%02d', 'R%d')", i, i, (i - 1) / 15));
            orders.append(i == 1 ? "" : ",").append(String.format("(%d, 'itemA%02d', %d), (%d, 'itemB%02d', %d)", i, i, i, i, i, i + 100));
        }
        for (int i = 1; i <= extra; i++)
            orders.append(String.format(", (3, 'itemC%02d', %d)", i, i));
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS " + t + "_cust, " + t + "_order",
                "CREATE TABLE " + t + "_cust (custid integer, cname varchar(10), region varchar(10))",
                "CREATE TABLE " + t + "_order (custid integer, item varchar(10), qty integer)",
                "INSERT INTO " + t + "_cust VALUES " + customers, "INSERT INTO " + t + "_order VALUES " + orders);
        ReportClientDocument sub = report(t + "_order", "item", "qty");
        sub.saveAs("orders.rpt", dir.toString(), 1);
        sub.close();
        ReportClientDocument main = report(t + "_cust", "cname");
        main.getDataDefController().getGroupController().add(-1, "{" + t + "_cust.region}");
        ISection details = main.getReportDefController().getReportDefinition().getDetailArea().getSections().getSection(0);
        FieldObject pageN = new FieldObject();
        pageN.setDataSourceName("PageNofM");
        pageN.setWidth(1800);
        pageN.setHeight(240);
        main.getReportDefController().getReportObjectController().add(pageN,
                main.getReportDefController().getReportDefinition().getPageFooterArea().getSections().getSection(0), -1);
        SubreportController subreports = main.getSubreportController();
        subreports.importSubreport("orders", dir.resolve("orders.rpt").toString(), details, 3000, 0, 4000, 240)
                .getDatabaseController().logon("rpttest", "rpttest"); // the file keeps no password
        SubreportLink link = new SubreportLink();
        link.setMainReportFieldName("{" + t + "_cust.custid}");
        link.setSubreportFieldName("{" + t + "_order.custid}");
        link.setLinkedParameterName("Pm-" + t + "_cust.custid");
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
            save(dir, "viewer_link", 0);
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
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS viewer_link_cust, viewer_link_order");
        }
    }

    /** A double click on the third customer's orders on page 1 opens the subreport's tab with that customer's orders. */
    @Test
    @Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void theSubreportDrilledIntoShowsTheOrdersOfTheCustomerClicked(@TempDir Path dir) throws Exception {
        try {
            save(dir, "viewer_link", 0);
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
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS viewer_link_cust, viewer_link_order");
        }
    }

    /** Each page of the PDF: the bottom of its printable area and each text it shows with the top and bottom of its
     * clip box (points down from the page top). */
    private static List<List<Object[]>> pdfPages(byte[] pdf) {
        List<List<Object[]>> pages = new ArrayList<>();
        for (String page : ExportReportJobTest.pdfPages(pdf).split("1 0 0 1 0 792 cm\n")) {
            List<Object[]> texts = new ArrayList<>();
            Matcher m = Pattern.compile("[\\d.]+ -([\\d.]+) [\\d.]+ -([\\d.]+) +re[\n ]W n\n(?:BT\n(?:[^\n]*\n){1,5}?\\(([^)]*)\\)Tj)?")
                    .matcher(page);
            while (m.find())
                texts.add(new Object[] { m.group(3), Double.parseDouble(m.group(1)), Double.parseDouble(m.group(1)) + Double.parseDouble(m.group(2)) });
            pages.add(texts);
        }
        pages.remove(0); // what stands before the first page
        return pages;
    }

    /** Each customer's orders print once, above the page footer, in the PDF: a subreport cut at the bottom of a page
     * goes on with its next order on the next page, and one taller than a page runs over two pages; every page has its
     * page footer ("Page N of M"), below its last order. */
    @Test
    @Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD) // continuing a subreport looped for good
    void everyOrderPrintsOnceAboveThePageFooter(@TempDir Path dir) throws Exception {
        try {
            for (int extra : new int[] { 0, 80 }) { // 80 orders more for the third customer: more than a page holds
                save(dir, "pdf_footer", extra);
                ReportClientDocument saved = new ReportClientDocument();
                saved.open(dir.resolve("customers.rpt").toString(), 0);
                try {
                    ISection footer = saved.getReportDefController().getReportDefinition().getPageFooterArea().getSections().getSection(0);
                    byte[] pdf = saved.getPrintOutputController().export(ReportExportFormat.PDF).readAllBytes();
                    List<List<Object[]>> pages = pdfPages(pdf);
                    // The page footer's text, drawn without a clip box: its baseline on each page (a 10-point string's
                    // baseline is 9.3 points below its top, as the orders' clip boxes show).
                    List<Double> footerTops = new ArrayList<>();
                    Matcher page = Pattern.compile("1 0 0 1 [\\d.]+ -([\\d.]+) Tm\n(?:[^\n]*\n){1,4}?\\(Page (\\d+) of " + pages.size() + "\\)Tj")
                            .matcher(ExportReportJobTest.pdfPages(pdf));
                    while (page.find()) {
                        assertEquals(footerTops.size() + 1, Integer.parseInt(page.group(2)), "page footers: " + footerTops);
                        footerTops.add(Double.parseDouble(page.group(1)) - 9.3);
                    }
                    assertEquals(pages.size(), footerTops.size(), "pages with their page footer");
                    Map<String, Integer> seen = new HashMap<>();
                    Set<Integer> pagesOfC = new HashSet<>();
                    for (int n = 0; n < pages.size(); n++) {
                        // The page footer's top: its text's, and no lower than the bottom of the printable area (the page's
                        // first clip box) less the footer's height.
                        double footerTop = Math.min((Double) pages.get(n).get(0)[2] - footer.getHeight() / 20.0, footerTops.get(n));
                        for (Object[] text : pages.get(n))
                            if (text[0] != null && ((String) text[0]).matches("item[ABC]\\d\\d")) {
                                seen.merge((String) text[0], 1, Integer::sum);
                                assertTrue((Double) text[2] <= footerTop, text[0] + " runs into the page footer (" + footerTop + ") on page " + (n + 1));
                                if (((String) text[0]).startsWith("itemC"))
                                    pagesOfC.add(n);
                            }
                    }
                    assertEquals(120 + extra, seen.size(), "orders printed: " + seen.keySet());
                    assertEquals(Set.of(1), new HashSet<>(seen.values()), "an order printed twice: " + seen);
                    if (extra > 0)
                        assertEquals(2, pagesOfC.size(), "pages of the third customer's orders: " + pagesOfC);
                } finally {
                    saved.close();
                }
            }
        } finally {
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS pdf_footer_cust, pdf_footer_order");
        }
    }
}
