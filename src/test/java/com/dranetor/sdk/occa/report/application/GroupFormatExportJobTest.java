package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.application.ExportReportJobTest.Person;
import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.data.Group;
import com.dranetor.sdk.occa.report.data.GroupOptions;
import com.dranetor.sdk.occa.report.data.HierarchicalOptions;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.Table;
import com.torvevia.priterio.viewer.core.LinkedSubreportPagesJobTest;
import com.torvevia.reports.loader.OpenReportFileJobTest;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.ISort;
import com.dranetor.sdk.occa.report.data.SortDirection;
import com.dranetor.sdk.occa.report.data.SummaryField;
import com.dranetor.sdk.occa.report.data.SummaryOperation;
import com.dranetor.sdk.occa.report.data.TopNSort;
import com.dranetor.sdk.occa.report.definition.ConditionFormula;
import com.dranetor.sdk.occa.report.definition.IArea;
import com.dranetor.sdk.occa.report.definition.IAreaFormat;
import com.dranetor.sdk.occa.report.definition.DetailPrintDirection;
import com.dranetor.sdk.occa.report.definition.IDetailAreaFormat;
import com.dranetor.sdk.occa.report.definition.IGroupAreaFormat;
import com.dranetor.sdk.occa.report.definition.IReportDefinition;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.definition.ISectionFormat;
import com.dranetor.sdk.occa.report.definition.FieldObject;
import com.dranetor.sdk.occa.report.definition.LineObject;
import com.dranetor.sdk.occa.report.definition.IFieldObject;
import com.dranetor.sdk.occa.report.definition.LineStyle;
import com.dranetor.sdk.occa.report.definition.ReportObjects;
import com.dranetor.sdk.occa.report.definition.SectionAreaFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.TextObject;
import com.dranetor.sdk.occa.report.document.ISummaryInfo;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.zip.InflaterInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Group changes and area formatting made through the SDK's controllers on the people report (three
 * groups: A 30, B 15, C 50), each seen in the next export. */
class GroupFormatExportJobTest
{
    private static ReportClientDocument threeGroups() throws Exception
    {
        ReportClientDocument doc = ExportReportJobTest.peopleReport();
        doc.getDatabaseController().setDataSource(Arrays.asList(new Person("Ann", "A", 10), new Person("Bob", "A", 20),
                new Person("Cid", "B", 5), new Person("Dan", "B", 10), new Person("Eve", "C", 50)), Person.class, "people",
                "people");
        return doc;
    }

    private static String csv(ReportClientDocument doc) throws Exception
    {
        return new String(doc.getPrintOutputController().export(ReportExportFormat.characterSeparatedValues).readAllBytes(),
                StandardCharsets.UTF_8);
    }

    @Test
    void groupDirectionAndTopNSortReachTheCsv() throws Exception
    {
        ReportClientDocument doc = threeGroups();
        try
        {
            String csv = csv(doc);
            assertTrue(csv.indexOf("Ann") < csv.indexOf("Cid") && csv.indexOf("Cid") < csv.indexOf("Eve"), csv);

            // The group in descending order: C, B, A.
            DataDefController dataDef = doc.getDataDefController();
            IGroup group = (IGroup) dataDef.getDataDefinition().getGroups().getGroup(0).clone(true);
            group.getSort().setDirection(SortDirection.descendingOrder);
            dataDef.getGroupController().modify(0, group);
            csv = csv(doc);
            assertTrue(csv.indexOf("Eve") >= 0 && csv.indexOf("Eve") < csv.indexOf("Cid")
                    && csv.indexOf("Cid") < csv.indexOf("Ann"), csv);

            // The groups by their sum, the top two first: C (50), A (30), then the others (B, 15).
            TopNSort topN = new TopNSort();
            topN.setSortField((SummaryField) dataDef.getDataDefinition().getSummaryFields().getField(0));
            topN.setDirection(SortDirection.topNOrder);
            topN.setNIndividualGroups(2);
            dataDef.getGroupSortController().modify(0, topN);
            csv = csv(doc);
            assertTrue(csv.indexOf("Eve") >= 0 && csv.indexOf("Eve") < csv.indexOf("Ann")
                    && csv.indexOf("Bob") < csv.indexOf("Cid"), csv);

            // The top one, the others gathered after it into one group: C, then the rows of B and A under the sum
            // of both (45).
            topN = (TopNSort) topN.clone(true);
            topN.setNIndividualGroups(1);
            dataDef.getGroupSortController().modify(0, topN);
            String[] rows = csv(doc).split("\r?\n");
            assertEquals(5, rows.length, String.join("\n", rows));
            assertTrue(rows[0].contains("\"Eve\"") && rows[0].endsWith(",50.00"), rows[0]);
            for (int r = 1; r < 5; r++)
                assertTrue(rows[r].endsWith(",45.00"), rows[r]);

            // The top two, the others discarded: the rows of B are gone.
            topN = (TopNSort) topN.clone(true);
            topN.setNIndividualGroups(2);
            topN.setDiscardOthers(true);
            dataDef.getGroupSortController().modify(0, topN);
            rows = csv(doc).split("\r?\n");
            assertEquals(3, rows.length, String.join("\n", rows));
            assertTrue(rows[0].contains("\"Eve\"") && rows[1].contains("\"Ann\"") && rows[2].contains("\"Bob\""),
                    String.join("\n", rows));
        }
        finally
        {
            doc.close();
        }
    }

    @Test
    void firstExportWithTopOneGathersTheOthersUnderTheirName() throws Exception
    {
        ReportClientDocument doc = threeGroups();
        try
        {
            // Top one before any export: C, then the rows of A and B under the others' name and their joint sum (45).
            DataDefController dataDef = doc.getDataDefController();
            TopNSort topN = new TopNSort();
            topN.setSortField((SummaryField) dataDef.getDataDefinition().getSummaryFields().getField(0));
            topN.setDirection(SortDirection.topNOrder);
            topN.setNIndividualGroups(1);
            dataDef.getGroupSortController().modify(0, topN);
            String[] rows = csv(doc).split("\r?\n");
            assertEquals(5, rows.length, String.join("\n", rows));
            assertTrue(rows[0].contains("\"C\",\"Eve\"") && rows[0].endsWith(",50.00"), rows[0]);
            String[] names = {"Ann", "Bob", "Cid", "Dan"};
            for (int r = 1; r < 5; r++)
                assertTrue(rows[r].contains("\"Others\",\"" + names[r - 1] + "\"") && rows[r].endsWith(",45.00"), rows[r]);
        }
        finally
        {
            doc.close();
        }
    }

    /** The PDF's page count, the text its page streams draw, then the text each page stream that draws text draws
     * (its strings read through their fonts' ToUnicode maps, ExportReportJobTest.pdfText). */
    private static String[] pdf(ReportClientDocument doc) throws Exception
    {
        byte[] pdf = doc.getPrintOutputController().export(ReportExportFormat.PDF).readAllBytes();
        String raw = new String(pdf, StandardCharsets.ISO_8859_1), pages = "";
        List<String> result = new ArrayList<String>();
        for (int at = raw.indexOf("stream\n"); at >= 0; at = raw.indexOf("stream\n", at + 1))
            try (InputStream in = new InflaterInputStream(new ByteArrayInputStream(pdf, at + 7, pdf.length - at - 7)))
            {
                String page = ExportReportJobTest.pdfText(pdf, new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
                pages += page;
                if (page.contains(")Tj"))
                    result.add(page);
            }
            catch (IOException notFlate)
            {
            }
        result.add(0, String.valueOf(raw.split("/Type\\s*/Page\\b").length - 1));
        result.add(1, pages);
        return result.toArray(new String[0]);
    }

    @Test
    void suppressedGroupHeaderAreaReachesThePdf() throws Exception
    {
        ReportClientDocument doc = threeGroups();
        try
        {
            String[] pdf = pdf(doc);
            assertEquals("1", pdf[0]);
            assertTrue(pdf[1].contains("(B)Tj") && pdf[1].contains("(Cid)Tj"), pdf[1]);

            ReportDefController reportDef = doc.getReportDefController();
            IReportDefinition definition = reportDef.getReportDefinition();
            // The group header area suppressed: the group names are not printed, the details are.
            IArea header = definition.getGroupHeaderArea(0);
            IAreaFormat areaFormat = (IAreaFormat) header.getFormat().clone(true);
            areaFormat.setEnableSuppress(true);
            reportDef.getReportAreaController().setProperty(header, ReportAreaPropertyEnum.format, areaFormat);
            pdf = pdf(doc);
            assertTrue(!pdf[1].contains("(B)Tj") && pdf[1].contains("(Cid)Tj"), pdf[1]);
        }
        finally
        {
            doc.close();
        }
    }

    @Test
    void newPageAfterTheGroupFooterGivesOnePageAGroup() throws Exception
    {
        ReportClientDocument doc = threeGroups();
        try
        {
            ReportDefController reportDef = doc.getReportDefController();
            ISection footer = reportDef.getReportDefinition().getGroupFooterArea(0).getSections().getSection(0);
            ISectionFormat format = (ISectionFormat) footer.getFormat().clone(true);
            format.setEnableNewPageAfter(true);
            reportDef.getReportSectionController().setProperty(footer, ReportSectionPropertyEnum.format, format);
            String[] pdf = pdf(doc);
            // A page for each group (its name, rows and sum), then the report footer's page (new page after the last
            // group's footer too).
            assertEquals("4", pdf[0]);
            assertEquals(Integer.parseInt(pdf[0]), pdf.length - 2, pdf[1]);
            String[][] groups = { {"(A)Tj", "(Ann)Tj", "(Bob)Tj", "( 30.00)Tj"}, {"(B)Tj", "(Cid)Tj", "(Dan)Tj", "( 15.00)Tj"},
                    {"(C)Tj", "(Eve)Tj", "( 50.00)Tj"} };
            for (int g = 0; g < groups.length; g++)
                for (int p = 0; p < groups.length + 1; p++)
                    for (String value : groups[g])
                        assertEquals(p == g, pdf[2 + p].contains(value), value + " on page " + (p + 1) + ": " + pdf[2 + p]);
        }
        finally
        {
            doc.close();
        }
    }

    /** The page footer (a text object) is drawn at the page bottom on every page, each group's page and the
     * last, part-filled, with new page after on the group footer (before: right under the page's last section, y 221
     * on a group's page); so too after saveAs and open. FormattedArea.isPageFooter answers the page footer's clamp
     * flag, which ColumnFormatter reads to put the footer right under the content. */
    @Test
    void pageFooterAtThePageBottomOnEveryPage(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = threeGroups();
        try
        {
            ReportDefController reportDef = doc.getReportDefController();
            TextObject foot = new TextObject("Foot");
            foot.setWidth(1000);
            foot.setHeight(240);
            reportDef.getReportObjectController().add(foot,
                    reportDef.getReportDefinition().getPageFooterArea().getSections().getSection(0), -1);
            ISection footer = reportDef.getReportDefinition().getGroupFooterArea(0).getSections().getSection(0);
            ISectionFormat format = (ISectionFormat) footer.getFormat().clone(true);
            format.setEnableNewPageAfter(true);
            reportDef.getReportSectionController().setProperty(footer, ReportSectionPropertyEnum.format, format);
            assertFooterAtTheBottom(pdf(doc));
            doc.saveAs("footer.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("footer.rpt").toString(), 0);
        try
        {
            assertFooterAtTheBottom(pdf(back));
        }
        finally
        {
            back.close();
        }
    }

    /** Each of the four pages (see pdf) draws Foot once, at the same height in the page's last 30 pt. */
    private static void assertFooterAtTheBottom(String[] pdf)
    {
        assertEquals("4", pdf[0], pdf[1]);
        for (int p = 2; p < pdf.length; p++)
            assertTrue(top(pdf[p], "Foot") > 762 && top(pdf[p], "Foot") == top(pdf[2], "Foot"), pdf[p]);
    }

    /** New page before on the group header section: every export ran (before: a NoSuchElementException or
     * AssertionError in SectionStateIndex.truncateTo at the break before the first group), the blank report header
     * has page 1 with the page header and footer (before: neither), then a page for each group; with the
     * report header suppressed, a page for each group only. After saveAs and open, the same with new page before on
     * the group header area instead (before: PageAreaTooLarge), suppressed and shown. */
    @Test
    void newPageBeforeTheGroupHeaderGivesOnePageAGroup(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = threeGroups();
        try
        {
            ReportDefController reportDef = doc.getReportDefController();
            pageNofM(doc);
            ISection header = reportDef.getReportDefinition().getGroupHeaderArea(0).getSections().getSection(0);
            ISectionFormat format = (ISectionFormat) header.getFormat().clone(true);
            format.setEnableNewPageBefore(true);
            reportDef.getReportSectionController().setProperty(header, ReportSectionPropertyEnum.format, format);
            assertOneGroupAPage(pdf(doc), 1);

            ISection reportHeader = reportDef.getReportDefinition().getReportHeaderArea().getSections().getSection(0);
            format = (ISectionFormat) reportHeader.getFormat().clone(true);
            format.setEnableSuppress(true);
            reportDef.getReportSectionController().setProperty(reportHeader, ReportSectionPropertyEnum.format, format);
            assertOneGroupAPage(pdf(doc), 0);
            doc.saveAs("before.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("before.rpt").toString(), 0);
        try
        {
            ReportDefController reportDef = back.getReportDefController();
            ISection header = reportDef.getReportDefinition().getGroupHeaderArea(0).getSections().getSection(0);
            ISectionFormat format = (ISectionFormat) header.getFormat().clone(true);
            format.setEnableNewPageBefore(false);
            reportDef.getReportSectionController().setProperty(header, ReportSectionPropertyEnum.format, format);
            IArea area = reportDef.getReportDefinition().getGroupHeaderArea(0);
            IAreaFormat areaFormat = (IAreaFormat) area.getFormat().clone(true);
            areaFormat.setEnableNewPageBefore(true);
            reportDef.getReportAreaController().setProperty(area, ReportAreaPropertyEnum.format, areaFormat);
            assertOneGroupAPage(pdf(back), 0);

            ISection reportHeader = reportDef.getReportDefinition().getReportHeaderArea().getSections().getSection(0);
            format = (ISectionFormat) reportHeader.getFormat().clone(true);
            format.setEnableSuppress(false);
            reportDef.getReportSectionController().setProperty(reportHeader, ReportSectionPropertyEnum.format, format);
            assertOneGroupAPage(pdf(back), 1);
        }
        finally
        {
            back.close();
        }
    }

    /** The PDF (see pdf) has the given pages without groups, then a page for each group (its name, rows and sum),
     * each page with the page header's headings and its number in the page footer. */
    private static void assertOneGroupAPage(String[] pdf, int before)
    {
        assertEquals(String.valueOf(before + 3), pdf[0], pdf[1]);
        assertEquals(before + 3, pdf.length - 2, pdf[1]);
        for (int p = 0; p < before + 3; p++)
            assertTrue(pdf[2 + p].contains("(Name)Tj") && pdf[2 + p].contains("(Page " + (p + 1) + " of " + (before + 3) + ")Tj"),
                    "page " + (p + 1) + ": " + pdf[2 + p]);
        String[][] groups = { {"(A)Tj", "(Ann)Tj", "(Bob)Tj", "( 30.00)Tj"}, {"(B)Tj", "(Cid)Tj", "(Dan)Tj", "( 15.00)Tj"},
                {"(C)Tj", "(Eve)Tj", "( 50.00)Tj"} };
        for (int g = 0; g < groups.length; g++)
            for (int p = 0; p < before + groups.length; p++)
                for (String value : groups[g])
                    assertEquals(p == before + g, pdf[2 + p].contains(value), value + " on page " + (p + 1) + ": " + pdf[2 + p]);
    }

    /** A PageNofM field ("Page 1 of 2") in the page footer. */
    private static void pageNofM(ReportClientDocument doc) throws Exception
    {
        FieldObject pageNofM = new FieldObject();
        pageNofM.setDataSourceName("PageNofM");
        pageNofM.setWidth(1800);
        pageNofM.setHeight(240);
        doc.getReportDefController().getReportObjectController().add(pageNofM,
                doc.getReportDefController().getReportDefinition().getPageFooterArea().getSections().getSection(0), -1);
    }

    /** A title page, new page after on the report header and the page header suppressed by the formula
     * PageNumber = 1: page 1 holds the report header and its page footer, "Page 1 of 2" (before: no page footer),
     * without the headings; page 2 the headings, the rows and "Page 2 of 2". */
    @Test
    void titlePageKeepsItsPageFooter() throws Exception
    {
        ReportClientDocument doc = threeGroups();
        try
        {
            pageNofM(doc);
            ReportDefController reportDef = doc.getReportDefController();
            ISection reportHeader = reportDef.getReportDefinition().getReportHeaderArea().getSections().getSection(0);
            ISectionFormat format = (ISectionFormat) reportHeader.getFormat().clone(true);
            format.setEnableNewPageAfter(true);
            reportDef.getReportSectionController().setProperty(reportHeader, ReportSectionPropertyEnum.format, format);
            ISection pageHeader = reportDef.getReportDefinition().getPageHeaderArea().getSections().getSection(0);
            format = (ISectionFormat) pageHeader.getFormat().clone(true);
            ConditionFormula firstPage = new ConditionFormula();
            firstPage.setText("PageNumber = 1");
            format.getConditionFormulas().setFormula(SectionAreaFormatConditionFormulaType.enableSuppress, firstPage);
            reportDef.getReportSectionController().setProperty(pageHeader, ReportSectionPropertyEnum.format, format);
            String[] pdf = pdf(doc);
            assertEquals("2", pdf[0], pdf[1]);
            assertTrue(pdf[2].contains("(Page 1 of 2)Tj") && !pdf[2].contains("(Name)Tj") && !pdf[2].contains("(Ann)Tj"), pdf[2]);
            assertTrue(pdf[3].contains("(Page 2 of 2)Tj") && pdf[3].contains("(Name)Tj") && pdf[3].contains("(Eve)Tj"), pdf[3]);
        }
        finally
        {
            doc.close();
        }
    }

    /** A title in the report header and the group header hidden with new page before (80 rows: GA 5, GB 70,
     * GC 5): every page, page 1 included (before: without the headings), has the page header and its "Page N of M";
     * so too after saveAs and open. */
    @Test
    void hiddenGroupHeaderWithNewPageBeforeLeavesEveryPageItsHeader(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = ExportReportJobTest.peopleReport();
        try
        {
            List<Person> people = new ArrayList<Person>();
            for (int i = 0; i < 80; i++)
                people.add(new Person("P" + (1000 + i), i < 5 ? "GA" : i < 75 ? "GB" : "GC", 1));
            doc.getDatabaseController().setDataSource(people, Person.class, "people", "people");
            pageNofM(doc);
            ReportDefController reportDef = doc.getReportDefController();
            reportDef.getReportObjectController().add(new TextObject("Title"),
                    reportDef.getReportDefinition().getReportHeaderArea().getSections().getSection(0), -1);
            ISection header = reportDef.getReportDefinition().getGroupHeaderArea(0).getSections().getSection(0);
            ISectionFormat format = (ISectionFormat) header.getFormat().clone(true);
            format.setEnableSuppress(true);
            format.setEnableNewPageBefore(true);
            reportDef.getReportSectionController().setProperty(header, ReportSectionPropertyEnum.format, format);
            assertHeadedPages(doc);
            doc.saveAs("hidden.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("hidden.rpt").toString(), 0);
        try
        {
            assertHeadedPages(back);
        }
        finally
        {
            back.close();
        }
    }

    /** The text export (see textPages): the title, then two pages each under the headings, with its rows and number. */
    private static void assertHeadedPages(ReportClientDocument doc) throws Exception
    {
        String[] pages = textPages(doc);
        assertTrue(pages.length == 3 && pages[0].trim().equals("Title") && pages[1].contains("P1000") && pages[1].contains("Page 1 of 2")
                && pages[2].contains("P1079") && pages[2].contains("Page 2 of 2"), String.join("|", pages));
    }

    /** The text export split at the page header's headings: the text before the first page, then each page. */
    private static String[] textPages(ReportClientDocument doc) throws Exception
    {
        return new String(doc.getPrintOutputController().export(ReportExportFormat.text).readAllBytes(),
                StandardCharsets.ISO_8859_1).split("Name +Amount");
    }

    /** A group that runs over a page (GA, 80 of 120 rows) with its header area set to repeat on each page: the
     * exports (before: an AssertionError in SectionPositionTracker at the page header) show the group name again at
     * the top of the next page, before the group's further rows; so too after saveAs and open. */
    @Test
    void repeatedGroupHeaderShowsOnTheContinuedPage(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = ExportReportJobTest.peopleReport();
        try
        {
            List<Person> people = new ArrayList<Person>();
            for (int i = 0; i < 120; i++)
                people.add(new Person("P" + (1000 + i), i < 80 ? "GA" : i < 100 ? "GB" : "GC", 1));
            doc.getDatabaseController().setDataSource(people, Person.class, "people", "people");
            ReportDefController reportDef = doc.getReportDefController();
            IArea header = reportDef.getReportDefinition().getGroupHeaderArea(0);
            IGroupAreaFormat areaFormat = (IGroupAreaFormat) header.getFormat().clone(true);
            areaFormat.setEnableRepeatGroupHeader(true);
            reportDef.getReportAreaController().setProperty(header, ReportAreaPropertyEnum.format, areaFormat);

            String[] pages = textPages(doc);
            String text = String.join("|", pages);
            assertEquals(3, pages.length, text);
            assertTrue(pages[1].trim().startsWith("GA\n") && pages[1].contains("P1000"), text);
            assertTrue(pages[2].trim().startsWith("GA\n") && pages[2].contains("P1079") && !pages[2].contains("P1000"), text);

            String[] pdf = pdf(doc);
            assertEquals("2", pdf[0]);
            assertTrue(pdf[2].contains("(GA)Tj") && pdf[3].contains("(GA)Tj") && pdf[3].contains("(P1079)Tj"), pdf[1]);
            doc.saveAs("repeat.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("repeat.rpt").toString(), 0);
        try
        {
            String[] pages = textPages(back);
            assertTrue(pages.length == 3 && pages[2].trim().startsWith("GA\n"), String.join("|", pages));
        }
        finally
        {
            back.close();
        }
    }

    /** The people report with GA 10, GB 8 and GC 7 rows and a details section 2200 twips high (six rows a page). */
    private static ReportClientDocument tallRows(int... groupSizes) throws Exception
    {
        ReportClientDocument doc = ExportReportJobTest.peopleReport();
        List<Person> people = new ArrayList<Person>();
        for (int g = 0, n = 0; g < groupSizes.length; g++)
            for (int i = 0; i < groupSizes[g]; i++, n++)
                people.add(new Person("P" + (1000 + n), "G" + (char) ('A' + g), 1));
        doc.getDatabaseController().setDataSource(people, Person.class, "people", "people");
        ReportDefController reportDef = doc.getReportDefController();
        ISection details = reportDef.getReportDefinition().getDetailArea().getSections().getSection(0);
        reportDef.getReportSectionController().setProperty(details, ReportSectionPropertyEnum.height, 2200);
        return doc;
    }

    /** A repeated group header over a page end between rows 2200 twips high (before: the text and PDF
     * exports failed, InvalidPageBreakLocation: the page formatter moved the break back to the group's start, as for
     * keep group together, which the repeat flag had been taken for) prints again at the top of each continued page,
     * InRepeatedGroupHeader true there only; so too from saved data after saveAs and open. */
    @Test
    void repeatedGroupHeaderOverAPageEndBetweenTallRows(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = tallRows(10, 8, 7);
        try
        {
            repeatHeaders(doc, 1);
            assertRepeated(textPages(doc));
            String pdf = pdf(doc)[1];
            assertTrue(pdf.indexOf("(again)Tj") > pdf.indexOf("(P1005)Tj") && pdf.indexOf("(again)Tj") < pdf.indexOf("(P1006)Tj"), pdf);
            assertTrue(csv(doc).contains("P1024"));
            doc.saveAs("repeat135.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("repeat135.rpt").toString(), 0);
        try
        {
            assertRepeated(textPages(back));
        }
        finally
        {
            back.close();
        }
    }

    /** Sets the headers of the first groups to repeat on each page, each with {@again}: "again" where
     * InRepeatedGroupHeader, else "first". */
    private static void repeatHeaders(ReportClientDocument doc, int groups) throws Exception
    {
        doc.getDataDefController().getFormulaFieldController().add("again",
                "if InRepeatedGroupHeader then \"again\" else \"first\"", FormulaSyntax.crystal);
        ReportDefController reportDef = doc.getReportDefController();
        for (int g = 0; g < groups; g++)
        {
            IArea header = reportDef.getReportDefinition().getGroupHeaderArea(g);
            IGroupAreaFormat areaFormat = (IGroupAreaFormat) header.getFormat().clone(true);
            areaFormat.setEnableRepeatGroupHeader(true);
            reportDef.getReportAreaController().setProperty(header, ReportAreaPropertyEnum.format, areaFormat);
            FieldObject again = new FieldObject();
            again.setDataSourceName("{@again}");
            again.setLeft(3000);
            again.setWidth(1500);
            again.setHeight(240);
            reportDef.getReportObjectController().add(again, header.getSections().getSection(0), -1);
        }
    }

    /** With both group levels repeated, the inner group of amount 2, whose header does not fit under
     * GA's sixth row, begins page 2 under GA repeated and prints there once, as the first (before: "again", the
     * value the repeated GA header had given the formula; the section a page break pushes over counts as continued
     * and is not evaluated again). */
    @Test
    void innerGroupHeaderPushedOverAPageEndIsTheFirst() throws Exception
    {
        ReportClientDocument doc = ExportReportJobTest.peopleReport();
        try
        {
            List<Person> people = new ArrayList<Person>();
            for (int i = 0; i < 10; i++)
                people.add(new Person("P" + (1000 + i), "GA", i < 6 ? 1 : 2));
            doc.getDatabaseController().setDataSource(people, Person.class, "people", "people");
            doc.getDataDefController().getGroupController().add(-1, "{people.amount}");
            ReportDefController reportDef = doc.getReportDefController();
            ISection details = reportDef.getReportDefinition().getDetailArea().getSections().getSection(0);
            reportDef.getReportSectionController().setProperty(details, ReportSectionPropertyEnum.height, 2300);
            repeatHeaders(doc, 2);
            String[] pages = textPages(doc);
            assertTrue(pages[1].contains("P1005") && !pages[1].contains("2.00")
                    && pages[2].trim().matches("GA +again\\s+2\\.00 +first\\s+P1006(?s).*"), String.join("|", pages));
        }
        finally
        {
            doc.close();
        }
    }

    /** Page 2 (text after the page header) starts with GA again, marked as repeated, before P1006; group B is first
     * printed unmarked. */
    private static void assertRepeated(String[] pages)
    {
        String text = String.join("|", pages);
        assertTrue(pages[1].trim().matches("GA +first\\s+P1000(?s).*"), text);
        assertTrue(pages[2].trim().matches("GA +again\\s+P1006(?s).*") && pages[2].matches("(?s).*GB +first.*"), text);
    }

    /** Keep group together on the group header area (before: no effect, group GB began under GA on page 1
     * and broke after its second row) moves GB, which fits on a page, to page 2 whole; GC, taller than a page, starts
     * on page 3 and runs over to page 4 (the break goes back to a group's start only past the page header). */
    @Test
    void keptTogetherGroupStartsOnTheNextPage() throws Exception
    {
        ReportClientDocument doc = tallRows(4, 4, 8);
        try
        {
            assertTrue(textPages(doc)[1].contains("GB"));
            ReportDefController reportDef = doc.getReportDefController();
            IArea header = reportDef.getReportDefinition().getGroupHeaderArea(0);
            IGroupAreaFormat areaFormat = (IGroupAreaFormat) header.getFormat().clone(true);
            areaFormat.setEnableKeepGroupTogether(true);
            reportDef.getReportAreaController().setProperty(header, ReportAreaPropertyEnum.format, areaFormat);
            String[] pages = textPages(doc);
            assertTrue(pages.length == 5 && !pages[1].contains("GB") && pages[2].trim().startsWith("GB")
                    && pages[2].contains("P1004") && pages[2].contains("P1007") && pages[3].trim().startsWith("GC")
                    && pages[4].contains("P1015"), String.join("|", pages));
        }
        finally
        {
            doc.close();
        }
    }

    /** The group field in the details set to suppress if duplicated (before: printed on every row) prints
     * on the first row of each group only (Ann, Cid, Eve), beside the group names of the group headers. */
    @Test
    void fieldSuppressedIfDuplicatedPrintsOnTheFirstRowOfARun() throws Exception
    {
        ReportClientDocument doc = threeGroups();
        try
        {
            ReportDefController reportDef = doc.getReportDefController();
            FieldObject dept = new FieldObject();
            dept.setDataSourceName("{people.dept}");
            dept.setLeft(5000);
            dept.setWidth(1000);
            dept.setHeight(220);
            dept.getFieldFormat().getCommonFormat().setEnableSuppressIfDuplicated(true);
            reportDef.getReportObjectController().add(dept,
                    reportDef.getReportDefinition().getDetailArea().getSections().getSection(0), -1);
            String pdf = pdf(doc)[1];
            for (String[] group : new String[][] { {"A", "Ann"}, {"B", "Cid"}, {"C", "Eve"} })
                assertEquals(2, pdf.split("\\(" + group[0] + "\\)Tj", -1).length - 1, pdf);
            Matcher row = Pattern.compile("1 0 0 1 263 -(\\S+) Tm[^()]*\\((\\w)\\)Tj").matcher(pdf);
            for (String first : new String[] {"Ann", "Cid", "Eve"})
                assertTrue(row.find() && Double.parseDouble(row.group(1)) == top(pdf, first), first + "\n" + pdf);
        }
        finally
        {
            doc.close();
        }
    }

    /** The name field 3600 twips wide and set to can grow, on 60 rows in groups A-D with a 40-word name on
     * every fifth row: the PDF export ends (before: the page-start pass took each row at its design height and put
     * page 2 at a record the full pass never reached, so page 1 was broken again and again), holds every word of each
     * long name in lines no wider than the field (before: one line running past it), and the row after a long name
     * starts below its last line. */
    @Test
    void aLongNameThatCanGrowWrapsAndMovesTheNextRowDown() throws Exception
    {
        ReportClientDocument doc = ExportReportJobTest.peopleReport();
        try
        {
            String note = "";
            for (int w = 0; w < 40; w++)
                note += (w == 0 ? "" : " ") + "word" + w;
            List<Person> people = new ArrayList<Person>();
            for (int i = 0; i < 60; i++)
                people.add(new Person(i % 5 == 2 ? note : "short " + i, "ABCD".substring(i / 15, i / 15 + 1), i));
            doc.getDatabaseController().setDataSource(people, Person.class, "people", "people");
            ReportObjectController objects = doc.getReportDefController().getReportObjectController();
            ReportObjects fields = objects.getReportObjectsByKind(ReportObjectKind.field);
            for (int i = 0; i < fields.size(); i++)
                if ("{people.name}".equals(((IFieldObject) fields.getReportObject(i)).getDataSourceName()))
                {
                    IFieldObject name = (IFieldObject) fields.getReportObject(i), grown = (IFieldObject) name.clone(true);
                    grown.setWidth(3600);
                    grown.getFormat().setEnableCanGrow(true);
                    objects.modify(name, grown);
                }
            String[] pdf = assertTimeoutPreemptively(java.time.Duration.ofSeconds(120), () -> pdf(doc));
            StringBuilder lines = new StringBuilder();
            for (Matcher m = Pattern.compile("\\(([^()]*word[^()]*)\\)Tj").matcher(pdf[1]); m.find(); lines.append(m.group(1)).append(' '))
                assertTrue(m.group(1).length() < 40, m.group(1));
            for (int w = 0; w < 40; w++)
            {
                Matcher word = Pattern.compile("\\bword" + w + "\\b").matcher(lines);
                int count = 0;
                while (word.find())
                    count++;
                assertEquals(12, count, "word" + w + ": " + lines);
            }
            Matcher last = Pattern.compile("1 0 0 1 \\S+ -(\\S+) Tm[^()]*\\([^()]*word39\\)Tj").matcher(pdf[2]);
            assertTrue(last.find(), pdf[2]);
            assertTrue(top(pdf[2], "short 3") > Double.parseDouble(last.group(1)), pdf[2]);
        }
        finally
        {
            doc.close();
        }
    }

    /** The name field 3600 twips wide and set to can grow, on 60 rows in groups A-D with a long name of
     * about 260 characters on every fifth row, and Foot in the page footer: the long name of row 23 no longer fits on
     * page 1 and moves to page 2 (before: its lines ran on over the page footer and past the page's printable area,
     * its last words were on no page, and page 2 began with row 24). Every word of every long name is drawn once, on
     * a page, above the page footer; so too from saved data after saveAs and open. */
    @Test
    void aGrownRowAtThePageEndGoesOnToTheNextPage(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = ExportReportJobTest.peopleReport();
        List<String> words = new ArrayList<String>();
        try
        {
            List<Person> people = new ArrayList<Person>();
            for (int i = 1; i <= 60; i++)
            {
                String name = i % 5 == 3 ? "" : "short " + i;
                for (int w = 0; i % 5 == 3 && name.length() < 250; w++)
                {
                    words.add("r" + i + "w" + w);
                    name += (w == 0 ? "" : " ") + "r" + i + "w" + w;
                }
                people.add(new Person(name, "ABCD".substring((i - 1) / 15, (i - 1) / 15 + 1), i));
            }
            doc.getDatabaseController().setDataSource(people, Person.class, "people", "people");
            ReportDefController reportDef = doc.getReportDefController();
            ReportObjectController objects = reportDef.getReportObjectController();
            ReportObjects fields = objects.getReportObjectsByKind(ReportObjectKind.field);
            for (int i = 0; i < fields.size(); i++)
                if ("{people.name}".equals(((IFieldObject) fields.getReportObject(i)).getDataSourceName()))
                {
                    IFieldObject name = (IFieldObject) fields.getReportObject(i), grown = (IFieldObject) name.clone(true);
                    grown.setWidth(3600);
                    grown.getFormat().setEnableCanGrow(true);
                    objects.modify(name, grown);
                }
            TextObject foot = new TextObject("Foot");
            foot.setWidth(1000);
            foot.setHeight(240);
            objects.add(foot, reportDef.getReportDefinition().getPageFooterArea().getSections().getSection(0), -1);
            assertWordsAboveTheFooter(pdf(doc), words);
            doc.saveAs("grown.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("grown.rpt").toString(), 0);
        try
        {
            assertWordsAboveTheFooter(pdf(back), words);
        }
        finally
        {
            back.close();
        }
    }

    /** The third of five PostgreSQL rows with a note of 300 words in a can-grow field 3600 twips
     * wide, taller than a page, and Foot in the page footer. The export ends; the note moves whole to page 2, as it
     * does not fit under rows 1 and 2, and is cut there; it goes on on page 3, above rows 4 and 5 (before: it ran on
     * over the page footer and past the page end, its last words were on no page, and page 3 began with row 4).
     * Every word is drawn once, on a page, above the page footer; so too after saveAs and open. */
    @Test
    void aGrownFieldTallerThanAPageGoesOnOverThePages(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS tall_note_items",
                "CREATE TABLE tall_note_items (id integer, item varchar(10), note text)",
                "INSERT INTO tall_note_items SELECT i, 'item' || i, CASE WHEN i = 3 THEN (SELECT string_agg('word' || lpad(w::text, 3, '0'), ' ')"
                        + " FROM generate_series(1, 300) w) ELSE 'short ' || i END FROM generate_series(1, 5) i");
        List<String> words = new ArrayList<String>();
        for (int w = 1; w <= 300; w++)
            words.add(String.format("word%03d", w));
        ReportClientDocument doc = LinkedSubreportPagesJobTest.report("tall_note_items", "id", "item", "note");
        try
        {
            ReportObjectController objects = doc.getReportDefController().getReportObjectController();
            ReportObjects fields = objects.getReportObjectsByKind(ReportObjectKind.field);
            for (int i = 0; i < fields.size(); i++)
                if ("{tall_note_items.note}".equals(((IFieldObject) fields.getReportObject(i)).getDataSourceName()))
                {
                    IFieldObject note = (IFieldObject) fields.getReportObject(i), grown = (IFieldObject) note.clone(true);
                    grown.setWidth(3600);
                    grown.getFormat().setEnableCanGrow(true);
                    objects.modify(note, grown);
                }
            TextObject foot = new TextObject("Foot");
            foot.setWidth(1000);
            foot.setHeight(240);
            objects.add(foot, doc.getReportDefController().getReportDefinition().getPageFooterArea().getSections().getSection(0), -1);
            doc.saveAs("notes.rpt", dir.toString(), 1);
            String[] pdf = assertTimeoutPreemptively(java.time.Duration.ofSeconds(60), () -> pdf(doc));
            assertTrue(pdf[2].contains("(short 2)Tj") && !pdf[2].contains("word") && pdf[4].contains("(short 5)Tj"), pdf[1]);
            assertWordsAboveTheFooter(pdf, words);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("notes.rpt").toString(), 0);
        try
        {
            back.getDatabaseController().logon("rpttest", "rpttest"); // the file keeps no password
            assertWordsAboveTheFooter(pdf(back), words);
        }
        finally
        {
            back.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS tall_note_items");
        }
    }

    /** Each word is drawn once in the PDF (see pdf), in a line that ends above the top of Foot on its page (a line's
     * height the step between the first two lines of the text that begins with the first word). */
    private static void assertWordsAboveTheFooter(String[] pdf, List<String> words)
    {
        Matcher first = Pattern.compile("1 0 0 1 \\S+ -(\\S+) Tm[^()]*\\(" + words.get(0) + " [^()]*\\)Tj[^()]*?1 0 0 1 \\S+ -(\\S+) Tm").matcher(pdf[1]);
        assertTrue(first.find(), pdf[1]);
        double lineHeight = Double.parseDouble(first.group(2)) - Double.parseDouble(first.group(1));
        StringBuilder drawn = new StringBuilder(" ");
        for (int p = 2; p < pdf.length; p++)
            for (Matcher line = Pattern.compile("1 0 0 1 \\S+ -(\\S+) Tm[^()]*\\(([^()]*)\\)Tj").matcher(pdf[p]); line.find(); )
                if (line.group(2).startsWith(words.get(0).substring(0, 1)))
                {
                    assertTrue(Double.parseDouble(line.group(1)) + lineHeight <= top(pdf[p], "Foot"), line.group() + "\n" + pdf[p]);
                    drawn.append(line.group(2)).append(' ');
                }
        for (String word : words)
            assertEquals(1, drawn.toString().split(" " + word + " ", -1).length - 1, word + ":" + drawn);
    }

    /** The details set to multiple columns across then down (width 2600, gap 200) on 60 rows in groups
     * A-D: the text export (before: an AssertionError in ColumnFormatter.layoutItem, the page header, group header
     * and each group's rows as cells of one grid) puts four rows side by side on a line, the group names and sums on
     * lines of their own, as the PDF draws them; so too after saveAs and open. */
    @Test
    void detailsFlowIntoColumnsAcrossThenDown(@TempDir Path dir) throws Exception
    {
        assertDetailsInColumns(dir, DetailPrintDirection.acrossThenDown, false);
    }

    /** The same down then across: each group's rows fill four columns top to bottom, one after the
     * other (before: laid out across, as above), in the text export and the PDF; so too after saveAs and open. */
    @Test
    void detailsFlowIntoColumnsDownThenAcross(@TempDir Path dir) throws Exception
    {
        assertDetailsInColumns(dir, DetailPrintDirection.downThenAcross, false);
    }

    /** The same with the groups formatted with multiple columns too: each group's header, rows and sum
     * flow through the columns, across and down (before: an AssertionError in MultiColumnFormatter at group B's
     * header, then at the report footer taken into the last row); so too after saveAs and open. */
    @Test
    void groupsFlowIntoColumnsWithTheirDetails(@TempDir Path dir) throws Exception
    {
        assertDetailsInColumns(dir, DetailPrintDirection.acrossThenDown, true);
        assertDetailsInColumns(dir, DetailPrintDirection.downThenAcross, true);
    }

    private static void assertDetailsInColumns(Path dir, DetailPrintDirection direction, boolean groups) throws Exception
    {
        boolean down = direction == DetailPrintDirection.downThenAcross;
        ReportClientDocument doc = ExportReportJobTest.peopleReport();
        try
        {
            List<Person> people = new ArrayList<Person>();
            for (int i = 0; i < (groups ? 59 : 60); i++) // with groups, 67 cells: the last row is not full
                people.add(new Person("Item" + i, "ABCD".substring(i / 15, i / 15 + 1), i));
            doc.getDatabaseController().setDataSource(people, Person.class, "people", "people");
            ReportDefController reportDef = doc.getReportDefController();
            IArea detail = reportDef.getReportDefinition().getDetailArea();
            IDetailAreaFormat format = (IDetailAreaFormat) detail.getFormat().clone(true);
            format.setEnableMultipleColumnFormatting(true);
            format.setDetailWidth(2600);
            format.setHorizontalGap(200);
            format.setDetailPrintDirection(direction);
            format.setEnableFormatGroupWithMultipleColumn(groups);
            reportDef.getReportAreaController().setProperty(detail, ReportAreaPropertyEnum.format, format);
            assertColumns(textPages(doc), down, groups);
            assertColumns(pdf(doc)[1], down, groups);
            doc.saveAs("columns.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("columns.rpt").toString(), 0);
        try
        {
            assertColumns(textPages(back), down, groups);
            assertColumns(pdf(back)[1], down, groups);
        }
        finally
        {
            back.close();
        }
    }

    /** One page (see textPages): each group's name on a line, then its rows on four lines (across: four to a line;
     * down: the line's first row, then the rows 4, 8 and 12 further), then its sum. With the groups in columns
     * (17 cells a group, D's 16): across, A with the first rows and A's sum with B and its first rows on a line;
     * down, one group to a column, D's sum a line above the others. */
    private static void assertColumns(String[] pages, boolean down, boolean groups)
    {
        assertEquals(2, pages.length, String.join("|", pages));
        String page = pages[1];
        if (groups)
        {
            assertTrue(page.matches(down ? "(?s).*\\nA +B +C +D *\\r?\\nItem0 [^\\n]*Item15 [^\\n]*Item30 [^\\n]*Item45 .*"
                    : "(?s).*\\nA +Item0 [^\\n]*Item1 [^\\n]*Item2 .*"), page);
            assertTrue(page.matches(down ? "(?s).*\\n[^\\n]*721\\.00\\s+105\\.00 +330\\.00 +555\\.00 *\\r?\\n.*"
                    : "(?s).*\\n *105\\.00 +B +Item15 [^\\n]*Item16 .*"), page);
            return;
        }
        for (int g = 0; g < 4; g++)
        {
            int first = g * 15;
            assertTrue(page.matches("(?s).*\\n" + "ABCD".charAt(g) + " *\\r?\\n *Item" + first + " .*"), page);
            for (int line = 0; line < 4; line++)
            {
                String rows = "(?s).*\\n";
                for (int c = 0, i = first + (down ? line : line * 4); c < 4 && i < first + 15; c++, i += down ? 4 : 1)
                    rows += (c > 0 ? "[^\\n]*" : "") + "Item" + i + " ";
                assertTrue(page.matches(rows + ".*"), line + "\n" + page);
            }
        }
    }

    /** The PDF: Item0's row goes on with the next row across (Item1) or down (Item4) at Item0's height, and Item0's
     * column with the other; with the groups in columns, A's cell with Item0 (across) or B (down) beside it. */
    private static void assertColumns(String pdfText, boolean down, boolean groups)
    {
        if (groups)
        {
            String next = down ? "B" : "Item0";
            assertTrue(top(pdfText, next) == top(pdfText, "A") && left(pdfText, next) > left(pdfText, "A"), pdfText);
            return;
        }
        String beside = down ? "Item4" : "Item1", below = down ? "Item1" : "Item4";
        assertTrue(top(pdfText, beside) == top(pdfText, "Item0") && left(pdfText, beside) > left(pdfText, "Item0"), pdfText);
        assertTrue(left(pdfText, below) == left(pdfText, "Item0") && top(pdfText, below) > top(pdfText, "Item0"), pdfText);
    }

    /** A text object Left, tab, Right in the report header: the PDF draws Right as a run of its own at the
     * next default tab stop (every 360 twips, 18 pt) past Left, and the text export keeps the tab between them; so
     * too after saveAs and open. Times New Roman is not installed: the new report's face (any family) falls back to
     * a sans face, Left ends before 18 pt; the saved face is Roman and falls back to a serif one, Left ends past it. */
    @Test
    void tabInATextObjectGoesToTheNextDefaultStop(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = threeGroups();
        try
        {
            ReportDefController reportDef = doc.getReportDefController();
            TextObject tab = new TextObject("Left\tRight");
            tab.setWidth(3000);
            tab.setHeight(240);
            reportDef.getReportObjectController().add(tab,
                    reportDef.getReportDefinition().getReportHeaderArea().getSections().getSection(0), -1);
            assertTabStop(pdf(doc)[1], textPages(doc)[0]);
            doc.saveAs("tab.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("tab.rpt").toString(), 0);
        try
        {
            assertTabStop(pdf(back)[1], textPages(back)[0]);
        }
        finally
        {
            back.close();
        }
    }

    /** Right is moved from Left by a whole number of 18 pt stops, and the text has the tab. */
    private static void assertTabStop(String pdf, String text)
    {
        Matcher right = Pattern.compile("\\(Left\\)Tj\\s+(\\S+) 0 Td[^()]*\\(Right\\)Tj").matcher(pdf);
        assertTrue(right.find(), pdf);
        double step = Double.parseDouble(right.group(1));
        assertTrue(step >= 18 && step % 18 == 0, right.group());
        assertTrue(text.contains("Left\tRight"), text);
    }

    /** The height (pt, down from the page top) at which the PDF text shows the string, or NaN without it. */
    private static double top(String pdfText, String text)
    {
        return textMatrix(pdfText, text, 2);
    }

    /** Coordinate 1 (x) or 2 (y, down from the page top) of the text matrix before the string, or NaN without it. */
    private static double textMatrix(String pdfText, String text, int coordinate)
    {
        Matcher m = Pattern.compile("1 0 0 1 (\\S+) -(\\S+) Tm[^()]*\\(" + Pattern.quote(text) + "\\)Tj").matcher(pdfText);
        return m.find() ? Double.parseDouble(m.group(coordinate)) : Double.NaN;
    }

    /** The group header section set to underlay the sections after it, and the report header (220 twips, its only
     * object hidden) set to suppress when blank: every export ran (before: an NPE in DefaultPageStartInfo, an
     * AssertionError in SinglePageFormatter.finishFormatting); each group name is drawn beside its first row, the
     * page header moves up by the report header's 11 pt, the sums stay; so too after saveAs and open. */
    @Test
    void underlaidGroupHeaderBesideItsFirstRowAndBlankReportHeaderTakesNoRoom(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = threeGroups();
        try
        {
            ReportDefController reportDef = doc.getReportDefController();
            IReportDefinition definition = reportDef.getReportDefinition();
            ISection reportHeader = definition.getReportHeaderArea().getSections().getSection(0);
            TextObject hidden = new TextObject("Hidden");
            hidden.getFormat().setEnableSuppress(true);
            reportDef.getReportObjectController().add(hidden, reportHeader, -1);
            String before = pdf(doc)[1];
            assertTrue(top(before, "Ann") > top(before, "A") + 5, before);

            ISection groupHeader = definition.getGroupHeaderArea(0).getSections().getSection(0);
            ISectionFormat format = (ISectionFormat) groupHeader.getFormat().clone(true);
            format.setEnableUnderlaySection(true);
            reportDef.getReportSectionController().setProperty(groupHeader, ReportSectionPropertyEnum.format, format);
            reportHeader = reportDef.getReportDefinition().getReportHeaderArea().getSections().getSection(0);
            format = (ISectionFormat) reportHeader.getFormat().clone(true);
            format.setEnableSuppressIfBlank(true);
            reportDef.getReportSectionController().setProperty(reportHeader, ReportSectionPropertyEnum.format, format);

            String text = String.join("|", textPages(doc));
            assertTrue(text.contains("Dan") && text.contains("30.00") && text.contains("50.00"), text);
            assertTrue(doc.getPrintOutputController().export(ReportExportFormat.RTF).readAllBytes().length > 0);
            String after = pdf(doc)[1];
            assertEquals(top(before, "Name") - 11, top(after, "Name"), 0.01, after);
            for (String[] first : new String[][] { {"A", "Ann"}, {"B", "Cid"}, {"C", "Eve"} })
                assertEquals(top(after, first[0]), top(after, first[1]), 0.01, after);
            assertTrue(after.contains("( 30.00)Tj") && after.contains("( 50.00)Tj"), after);
            doc.saveAs("underlay.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("underlay.rpt").toString(), 0);
        try
        {
            String pdf = pdf(back)[1];
            assertEquals(top(pdf, "B"), top(pdf, "Cid"), 0.01, pdf);
            assertTrue(top(pdf, "Name") < 23, pdf);
        }
        finally
        {
            back.close();
        }
    }

    /** A vertical line, left equal to right, top 0 and bottom 240 in the report header, and one from the group header
     * to the group footer (before: each drawn as a point, "x y m x y x y v S"): the first is drawn 240 twips (12 pt)
     * long, the second once for each group from its header to its footer; so too after saveAs and open. */
    @Test
    void verticalLinesAreDrawnTheirLength(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = threeGroups();
        try
        {
            IReportDefinition definition = doc.getReportDefController().getReportDefinition();
            ISection reportHeader = definition.getReportHeaderArea().getSections().getSection(0);
            ISection groupHeader = definition.getGroupHeaderArea(0).getSections().getSection(0);
            doc.getReportDefController().getReportObjectController().add(line(reportHeader, reportHeader, 6000, 0, 240), reportHeader, -1);
            doc.getReportDefController().getReportObjectController().add(line(groupHeader,
                    definition.getGroupFooterArea(0).getSections().getSection(0), 7000, 20, 100), groupHeader, -1);
            assertLinesDrawn(pdf(doc)[1]);
            doc.saveAs("lines.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("lines.rpt").toString(), 0);
        try
        {
            assertLinesDrawn(pdf(back)[1]);
        }
        finally
        {
            back.close();
        }
    }

    /** The strokes "x top m x bottom x bottom v S" (pt, down from the page top, as -y) of the two lines: the report
     * header's at x 313.5 (6000 twips past the 13 pt margin, half the 1 pt line on), 12 pt long from the page's top
     * margin; the group one at x 363.5 for each group from its header (above its name) to its footer (below its last
     * row). */
    private static void assertLinesDrawn(String page)
    {
        Matcher stroke = Pattern.compile("([\\d.]+) -([\\d.]+) m\n\\1 -([\\d.]+) \\1 -\\3 v\nS").matcher(page);
        assertTrue(stroke.find() && stroke.group(1).equals("313.5"), page);
        assertEquals(12, Double.parseDouble(stroke.group(3)) - Double.parseDouble(stroke.group(2)), 0.01, stroke.group());
        double above = Double.NaN, below = Double.NaN;
        for (String[] group : new String[][] { {"A", "Bob"}, {"B", "Dan"}, {"C", "Eve"} })
        {
            // Each group's line starts as far above its name and ends as far below its last row (in its footer).
            assertTrue(stroke.find() && stroke.group(1).equals("363.5"), page);
            double top = Double.parseDouble(stroke.group(2)), bottom = Double.parseDouble(stroke.group(3));
            assertTrue(top < top(page, group[0]) && bottom > top(page, group[1]), stroke.group() + "\n" + page);
            if (group[0].equals("A"))
            {
                above = top(page, group[0]) - top;
                below = bottom - top(page, group[1]);
            }
            assertEquals(above, top(page, group[0]) - top, 0.01, stroke.group());
            assertEquals(below, bottom - top(page, group[1]), 0.01, stroke.group());
        }
        assertFalse(stroke.find(), page);
    }

    private static LineObject line(ISection start, ISection end, int x, int top, int bottom)
    {
        LineObject line = new LineObject();
        line.setLineStyle(LineStyle.singleLine);
        line.setSectionName(start.getName());
        line.setEndSectionName(end.getName());
        line.setLeft(x);
        line.setRight(x);
        line.setTop(top);
        line.setBottom(bottom);
        return line;
    }

    /** The group header area renamed through the SDK (before: the modifyArea request was sent twice, the second time
     * for an area no longer under its old name) keeps its new name in the SDK; the export prints it, and suppressed
     * under its new name, no longer; so too after saveAs and open. */
    @Test
    void renamedGroupHeaderAreaKeepsItsNewName(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = threeGroups();
        try
        {
            ReportDefController reportDef = doc.getReportDefController();
            IArea header = reportDef.getReportDefinition().getGroupHeaderArea(0);
            reportDef.getReportAreaController().setProperty(header, ReportAreaPropertyEnum.name, "wsdkGroupHeader");
            header = reportDef.getReportDefinition().getGroupHeaderArea(0);
            assertEquals("wsdkGroupHeader", header.getName());
            assertTrue(pdf(doc)[1].contains("(B)Tj"));
            IAreaFormat areaFormat = (IAreaFormat) header.getFormat().clone(true);
            areaFormat.setEnableSuppress(true);
            reportDef.getReportAreaController().setProperty(header, ReportAreaPropertyEnum.format, areaFormat);
            String pdf = pdf(doc)[1];
            assertTrue(!pdf.contains("(B)Tj") && pdf.contains("(Cid)Tj"), pdf);
            doc.saveAs("renamed.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("renamed.rpt").toString(), 0);
        try
        {
            assertEquals("wsdkGroupHeader", back.getReportDefController().getReportDefinition().getGroupHeaderArea(0).getName());
            String pdf = pdf(back)[1];
            assertTrue(!pdf.contains("(B)Tj") && pdf.contains("(Cid)Tj"), pdf);
        }
        finally
        {
            back.close();
        }
    }

    /** An empty area name and the name of another area are refused with readable messages (before: the report
     * definition's string bundle lacked InvalidName, and the message was that key; a taken name the SDK itself refuses
     * before the report definition's DuplicatedAreaName check). */
    @Test
    void emptyOrTakenAreaNameIsRefusedWithAReadableMessage() throws Exception
    {
        ReportClientDocument doc = threeGroups();
        try
        {
            ReportDefController reportDef = doc.getReportDefController();
            IArea header = reportDef.getReportDefinition().getGroupHeaderArea(0);
            String name = header.getName();
            String taken = reportDef.getReportDefinition().getReportHeaderArea().getName();
            Exception empty = assertThrows(Exception.class,
                    () -> reportDef.getReportAreaController().setProperty(header, ReportAreaPropertyEnum.name, ""));
            assertTrue(empty.getMessage().contains("Invalid name"), empty.getMessage());
            Exception duplicate = assertThrows(Exception.class,
                    () -> reportDef.getReportAreaController().setProperty(header, ReportAreaPropertyEnum.name, taken));
            assertTrue(duplicate.getMessage().contains("already exists"), duplicate.getMessage());
            assertEquals(name, reportDef.getReportDefinition().getGroupHeaderArea(0).getName());
        }
        finally
        {
            doc.close();
        }
    }

    /** The x (pt) at which the PDF text shows the string, or NaN without it. */
    private static double left(String pdfText, String text)
    {
        return textMatrix(pdfText, text, 1);
    }

    /** Ann first, then Bob 15 pt (300 twips) in, his reports Dan and Eve 30 pt in, then Cid 15 pt in. */
    private static void assertHierarchy(String pdf)
    {
        double ann = left(pdf, "Ann");
        assertTrue(top(pdf, "Ann") < top(pdf, "Bob") && top(pdf, "Bob") < top(pdf, "Dan")
                && top(pdf, "Dan") < top(pdf, "Eve") && top(pdf, "Eve") < top(pdf, "Cid"), pdf);
        assertEquals(ann + 15, left(pdf, "Bob"), 0.01, pdf);
        assertEquals(ann + 15, left(pdf, "Cid"), 0.01, pdf);
        assertEquals(ann + 30, left(pdf, "Dan"), 0.01, pdf);
        assertEquals(ann + 30, left(pdf, "Eve"), 0.01, pdf);
    }

    /** One CSV row a person, in their hierarchy, each ending with its node's sum of its own rows (the id). */
    private static void assertHierarchyCsv(String csv)
    {
        String[] rows = csv.split("\r?\n");
        assertEquals(5, rows.length, csv);
        String[] names = {"Ann", "Bob", "Dan", "Eve", "Cid"};
        String[] ids = {"1", "2", "4", "5", "3"};
        for (int r = 0; r < 5; r++)
            assertTrue(rows[r].contains("\"" + names[r] + "\"") && rows[r].endsWith("," + ids[r] + ".00"), csv);
    }

    /** A group on staff.id, hierarchical by the parent id staff.boss with an indent of 300 twips (before: every
     * export failed, IndexOutOfBoundsException in SpilledHierarchyInfoCollection.rebuildHierarchicalRelations, and
     * saveAs and open lost the hierarchy): the names come out in their hierarchy with their indent; so too after
     * saveAs and open. With a group sum (before: every export failed, "cannot recalculate detail summary!") the CSV
     * (before: IndexOutOfBoundsException in RFRecordGroupInfo.commit) gives each node's row with its own total. */
    @Test
    void hierarchicalGroupIndentsEachLevel(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS hierarchy_staff",
                "CREATE TABLE hierarchy_staff (id integer, name varchar(20), boss integer)",
                "INSERT INTO hierarchy_staff VALUES (1, 'Ann', NULL), (2, 'Bob', 1), (3, 'Cid', 1), (4, 'Dan', 2), (5, 'Eve', 2)");
        ReportClientDocument doc = new ReportClientDocument();
        try
        {
            doc.newDocument();
            ConnectionInfo info = new ConnectionInfo();
            info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
            info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/rpttest");
            info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
            info.setUserName("rpttest");
            info.setPassword("rpttest");
            Table table = new Table();
            table.setConnectionInfo(info);
            table.setName("hierarchy_staff");
            table.setAlias("staff");
            doc.getDatabaseController().addTable(table, null);
            ISummaryInfo summaryInfo = (ISummaryInfo) doc.getReportDocument().getSummaryInfo().clone(true);
            summaryInfo.setTitle("Staff");
            doc.modifySummaryInfo(summaryInfo);
            doc.getReportDefController().getReportObjectController().add("{staff.name}", "Name");
            Fields fields = doc.getDatabase().getTables().getTable(0).getDataFields();
            Group group = new Group();
            group.setConditionField((IField) fields.getField(0));
            HierarchicalOptions hierarchy = new HierarchicalOptions();
            hierarchy.setParentIDField((IField) fields.getField(2));
            hierarchy.setGroupIndent(300);
            GroupOptions options = new GroupOptions();
            options.setHierarchicalOptions(hierarchy);
            group.setOptions(options);
            doc.getDataDefController().getGroupController().add(-1, group);
            SummaryField sum = new SummaryField();
            sum.setSummarizedField((IField) fields.getField(0));
            sum.setOperation(SummaryOperation.sum);
            sum.setGroup(doc.getDataDefController().getDataDefinition().getGroups().getGroup(0));
            doc.getDataDefController().getSummaryFieldController().add(-1, sum);
            assertHierarchy(pdf(doc)[1]);
            assertHierarchyCsv(csv(doc));
            doc.saveAs("hierarchy.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("hierarchy.rpt").toString(), 0);
        try
        {
            assertEquals(300, back.getDataDefController().getDataDefinition().getGroups().getGroup(0).getOptions()
                    .getHierarchicalOptions().getGroupIndent());
            assertHierarchy(pdf(back)[1]);
            assertHierarchyCsv(csv(back));
        }
        finally
        {
            back.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS hierarchy_staff");
        }
    }

    /** The details in columns (width 2600, gap 200) and a text "Page" in the page footer at left 4100,
     * right of the first column: after saveAs and open it is read back at 4100 and the PDF draws it where the new
     * report's did (before: 1300, moved left by the detail width and gap into the first column). */
    @Test
    void pageFooterObjectKeepsItsPlaceWithDetailsInColumns(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = ExportReportJobTest.peopleReport();
        double before;
        try
        {
            ReportDefController reportDef = doc.getReportDefController();
            IArea detail = reportDef.getReportDefinition().getDetailArea();
            IDetailAreaFormat format = (IDetailAreaFormat) detail.getFormat().clone(true);
            format.setEnableMultipleColumnFormatting(true);
            format.setDetailWidth(2600);
            format.setHorizontalGap(200);
            reportDef.getReportAreaController().setProperty(detail, ReportAreaPropertyEnum.format, format);
            TextObject page = new TextObject("Page");
            page.setLeft(4100);
            page.setWidth(600);
            page.setHeight(240);
            reportDef.getReportObjectController().add(page,
                    reportDef.getReportDefinition().getPageFooterArea().getSections().getSection(0), -1);
            before = left(pdf(doc)[1], "Page");
            doc.saveAs("footer.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("footer.rpt").toString(), 0);
        try
        {
            assertEquals(4100, back.getReportDefController().getReportDefinition().getPageFooterArea().getSections()
                    .getSection(0).getReportObjects().getReportObject(0).getLeft());
            assertEquals(before, left(pdf(back)[1], "Page"));
        }
        finally
        {
            back.close();
        }
    }

    /** The details in columns (width 2600, gap 200) and the name field moved through the SDK to left 6000, in the
     * third column: it is put in the first column and the text export still shows the names (before: the columns'
     * offset was taken off its top instead of its left, and the names were gone from the export). */
    @Test
    void aFieldMovedToALaterColumnStillPrints() throws Exception
    {
        ReportClientDocument doc = ExportReportJobTest.peopleReport();
        try
        {
            ReportDefController reportDef = doc.getReportDefController();
            IArea detail = reportDef.getReportDefinition().getDetailArea();
            IDetailAreaFormat format = (IDetailAreaFormat) detail.getFormat().clone(true);
            format.setEnableMultipleColumnFormatting(true);
            format.setDetailWidth(2600);
            format.setHorizontalGap(200);
            reportDef.getReportAreaController().setProperty(detail, ReportAreaPropertyEnum.format, format);
            ISection section = detail.getSections().getSection(0);
            IReportObject name = section.getReportObjects().getReportObject(0);
            reportDef.getReportObjectController().move(name, section, name.getTop(), 6000);
            String text = String.join("|", textPages(doc));
            for (String person : new String[] { "Ann", "Bob", "Cid" })
                assertTrue(text.contains(person), text);
        }
        finally
        {
            doc.close();
        }
    }
}
