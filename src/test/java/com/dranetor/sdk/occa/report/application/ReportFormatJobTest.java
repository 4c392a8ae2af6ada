package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.definition.ConditionFormula;
import com.dranetor.sdk.occa.report.definition.CurrencySymbolType;
import com.dranetor.sdk.occa.report.definition.FieldObject;
import com.dranetor.sdk.occa.report.definition.IFieldFormat;
import com.dranetor.sdk.occa.report.definition.IFieldObject;
import com.dranetor.sdk.occa.report.definition.INumericFieldFormat;
import com.dranetor.sdk.occa.report.definition.IReportDefinition;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.definition.ISectionFormat;
import com.dranetor.sdk.occa.report.definition.ObjectFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.ReportObjects;
import com.dranetor.sdk.occa.report.document.IPrintOptions;
import com.dranetor.sdk.occa.report.document.ISummaryInfo;
import com.dranetor.sdk.occa.report.document.PaperOrientation;
import com.dranetor.sdk.occa.report.document.PaperSize;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import com.torvevia.reports.loader.OpenReportFileJobTest;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Formatting changed through the SDK on a report over a PostgreSQL table, seen in the export, then after saveAs and
 * open again, and changed again. */
class ReportFormatJobTest
{
    @BeforeEach
    void createData() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xfmt_stock",
            "CREATE TABLE xfmt_stock (name varchar(20), price numeric(8,2))",
            "INSERT INTO xfmt_stock VALUES ('saw', 9), ('tea', 2), ('jam', 3)");
    }

    @AfterEach
    void dropData() throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xfmt_stock");
    }

    private static String text(ReportClientDocument doc) throws Exception
    {
        return new String(doc.getPrintOutputController().export(ReportExportFormat.text).readAllBytes(),
                StandardCharsets.ISO_8859_1);
    }

    /** A new report listing the name and price of xfmt_stock. */
    private static ReportClientDocument stockReport() throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        ConnectionInfo info = new ConnectionInfo();
        info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
        info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/rpttest");
        info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
        info.setUserName("rpttest");
        info.setPassword("rpttest");
        Table table = new Table();
        table.setConnectionInfo(info);
        table.setName("xfmt_stock");
        table.setAlias("xfmt_stock");
        doc.getDatabaseController().addTable(table, null);
        doc.getReportDefController().getReportObjectController().add("{xfmt_stock.name}", "Name");
        doc.getReportDefController().getReportObjectController().add("{xfmt_stock.price}", "Price");
        return doc;
    }

    private static IFieldObject field(ReportClientDocument doc, String name) throws Exception
    {
        ReportObjects fields = doc.getReportDefController().getReportObjectController()
                .getReportObjectsByKind(ReportObjectKind.field);
        for (int i = 0; i < fields.size(); i++)
            if (name.equals(((IFieldObject) fields.getReportObject(i)).getDataSourceName()))
                return (IFieldObject) fields.getReportObject(i);
        return null;
    }

    /** The name field suppressed where the price is over the formula's bound. */
    private static void suppressNameAbove(ReportClientDocument doc, int bound) throws Exception
    {
        IFieldObject name = field(doc, "{xfmt_stock.name}");
        IFieldObject changed = (IFieldObject) name.clone(true);
        ConditionFormula formula = new ConditionFormula();
        formula.setText("{xfmt_stock.price} > " + bound);
        changed.getFormat().getConditionFormulas().setFormula(ObjectFormatConditionFormulaType.enableSuppress, formula);
        doc.getReportDefController().getReportObjectController().modify(name, changed);
    }

    /** A field object conditionally suppressed through a format formula keeps its formula through saveAs (the
     * formula's name reached the saved report with an '@' too many) and open, and the formula can be changed again. */
    @Test
    void conditionalSuppressionIsSavedOpenedAndChangedAgain(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = stockReport();
        try
        {
            suppressNameAbove(doc, 5);
            String text = text(doc);
            assertTrue(!text.contains("saw") && text.contains("tea") && text.contains("9.00"), text);
            doc.saveAs("xfmt.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("xfmt.rpt").toString(), 0);
        try
        {
            back.getDatabaseController().logon("rpttest", "rpttest");
            String text = text(back);
            assertTrue(!text.contains("saw") && text.contains("tea") && text.contains("9.00"), text);
            suppressNameAbove(back, 2);
            text = text(back);
            assertTrue(!text.contains("saw") && text.contains("tea") && !text.contains("jam"), text);
        }
        finally
        {
            back.close();
        }
    }

    /** A JavaBeans report with a format formula, saved with its data and opened again, exports from its saved data
     * (the formula's saved print-time column mapped to no converted field, so the saved data was dropped and the
     * export went back to the database: logon failed). */
    @Test
    void conditionalSuppressionExportsFromSavedData(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = ExportReportJobTest.peopleReport();
        try
        {
            IFieldObject name = field(doc, "{people.name}");
            IFieldObject changed = (IFieldObject) name.clone(true);
            ConditionFormula formula = new ConditionFormula();
            formula.setText("{people.amount} > 15");
            changed.getFormat().getConditionFormulas().setFormula(ObjectFormatConditionFormulaType.enableSuppress, formula);
            doc.getReportDefController().getReportObjectController().modify(name, changed);
            String text = text(doc);
            assertTrue(text.contains("Ann") && !text.contains("Bob") && text.contains("Cid"), text);
            doc.saveAs("people.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("people.rpt").toString(), 0);
        try
        {
            String text = text(back);
            assertTrue(text.contains("Ann") && !text.contains("Bob") && text.contains("Cid") && text.contains("20.00"), text);
        }
        finally
        {
            back.close();
        }
    }

    /** The paper size changed through modifyPrintOptions: the old landscape page's size matched no standard paper
     * before the reserved numbers 48 and 49, whose lookup asserted (AssertionError). The new size is kept through saveAs and open. */
    @Test
    void paperSizeIsChangedThroughThePrintOptions(@TempDir Path dir) throws Exception
    {
        IPrintOptions options;
        ReportClientDocument doc = ExportReportJobTest.peopleReport();
        try
        {
            doc.getPrintOutputController().modifyPaperOrientation(PaperOrientation.landscape);
            options = (IPrintOptions) doc.getPrintOutputController().getPrintOptions().clone(true);
            options.setPaperSize(PaperSize.paperA4);
            doc.getPrintOutputController().modifyPrintOptions(options);
            assertEquals(PaperSize.paperA4, doc.getPrintOutputController().getPrintOptions().getPaperSize());
            assertTrue(text(doc).contains("Ann"));
            // The PDF page stays landscape (the custom page size took the laid-out size as the paper's and turned it).
            java.util.regex.Matcher box = java.util.regex.Pattern.compile("\\[ 0 0 ([\\d.]+) ([\\d.]+) \\]") // the MediaBox
                    .matcher(new String(doc.getPrintOutputController().export(ReportExportFormat.PDF).readAllBytes(), StandardCharsets.ISO_8859_1));
            assertTrue(box.find() && Double.parseDouble(box.group(1)) > Double.parseDouble(box.group(2)), box.group());
            doc.saveAs("paper.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("paper.rpt").toString(), 0);
        try
        {
            options = back.getPrintOutputController().getPrintOptions();
            assertTrue(options.getPaperSize() == PaperSize.paperA4 && options.getPaperOrientation() == PaperOrientation.landscape);
        }
        finally
        {
            back.close();
        }
    }

    /** A page that follows the printer's paper (dissociate false, A4) keeps that tie through saveAs and open,
     * and the PDF page is A4, 595 x 842 pt (before: the reopened report was dissociated again, its page Letter). */
    @Test
    void aPageFollowingThePrintersA4PaperStaysA4ThroughSaveAsAndOpen(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = stockReport();
        try
        {
            ISummaryInfo summaryInfo = (ISummaryInfo) doc.getReportDocument().getSummaryInfo().clone(true);
            summaryInfo.setTitle("Stock"); // the PDF export needs one
            doc.modifySummaryInfo(summaryInfo);
            IPrintOptions options = (IPrintOptions) doc.getPrintOutputController().getPrintOptions().clone(true);
            options.setDissociatePageSizeAndPrinterPaperSize(false);
            options.setPaperSize(PaperSize.paperA4);
            doc.getPrintOutputController().modifyPrintOptions(options);
            doc.saveAs("a4.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("a4.rpt").toString(), 0);
        try
        {
            back.getDatabaseController().logon("rpttest", "rpttest");
            assertFalse(back.getPrintOutputController().getPrintOptions().getDissociatePageSizeAndPrinterPaperSize());
            java.util.regex.Matcher box = java.util.regex.Pattern.compile("\\[ 0 0 ([\\d.]+) ([\\d.]+) \\]") // the MediaBox
                    .matcher(new String(back.getPrintOutputController().export(ReportExportFormat.PDF).readAllBytes(), StandardCharsets.ISO_8859_1));
            assertTrue(box.find());
            assertEquals("595 x 842", Math.round(Double.parseDouble(box.group(1))) + " x " + Math.round(Double.parseDouble(box.group(2))));
        }
        finally
        {
            back.close();
        }
    }

    /** The PDF's row tops (pt down from the page top) of the names, in the order they print. */
    private static List<Double> nameTops(ReportClientDocument doc) throws Exception
    {
        String pdf = ExportReportJobTest.pdfPages(doc.getPrintOutputController().export(ReportExportFormat.PDF).readAllBytes());
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("1 0 0 1 \\S+ -(\\S+) Tm[^()]*\\((saw|tea|jam)\\)Tj").matcher(pdf);
        List<Double> tops = new ArrayList<Double>();
        while (m.find())
            tops.add(Double.parseDouble(m.group(1)));
        return tops;
    }

    /** The details set to 2000 twips, both fields at top 600, 300 high, then autoFitSections: the section
     * prints at the fitted 900 twips, the rows 45 pt apart (before: the server never read the fitted height, sent as
     * MinHeight, and the rows stayed 100 pt apart), so too after saveAs and open. */
    @Test
    void autoFitSectionsPrintsTheFittedHeightAlsoAfterSaveAsAndOpen(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = stockReport();
        try
        {
            ISummaryInfo summaryInfo = (ISummaryInfo) doc.getReportDocument().getSummaryInfo().clone(true);
            summaryInfo.setTitle("Stock"); // the PDF export needs one
            doc.modifySummaryInfo(summaryInfo);
            ReportSectionController sections = doc.getReportDefController().getReportSectionController();
            ISection details = doc.getReportDefController().getReportDefinition().getDetailArea().getSections().getSection(0);
            sections.setProperty(details, ReportSectionPropertyEnum.height, 2000);
            for (String name : new String[] {"{xfmt_stock.name}", "{xfmt_stock.price}"})
            {
                IFieldObject changed = (IFieldObject) field(doc, name).clone(true);
                changed.setTop(600);
                changed.setHeight(300);
                doc.getReportDefController().getReportObjectController().modify(field(doc, name), changed);
            }
            assertEquals(List.of(100L, 100L), steps(nameTops(doc)));
            sections.autoFitSections(doc.getReportDefController().getReportDefinition().getDetailArea().getSections().getSection(0));
            assertEquals(List.of(45L, 45L), steps(nameTops(doc)));
            doc.saveAs("fit.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("fit.rpt").toString(), 0);
        try
        {
            back.getDatabaseController().logon("rpttest", "rpttest");
            assertEquals(900, back.getReportDefController().getReportDefinition().getDetailArea().getSections().getSection(0).getHeight());
            assertEquals(List.of(45L, 45L), steps(nameTops(back)));
        }
        finally
        {
            back.close();
        }
    }

    /** The details' height and the price's currency symbol changed on the live objects of
     * getReportDefinition() print (the rows 100 pt apart, EUR9.00), undo and redo, and are kept by saveAs and open
     * (before: they stayed on the SDK's objects, the export and the saved report unchanged); a height set while
     * disableBuiltinControllers is in force stays on the SDK's section. */
    @Test
    void aChangeOnTheLiveObjectsPrintsAndIsSaved(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = stockReport();
        try
        {
            ISummaryInfo summaryInfo = (ISummaryInfo) doc.getReportDocument().getSummaryInfo().clone(true);
            summaryInfo.setTitle("Stock"); // the PDF export needs one
            doc.modifySummaryInfo(summaryInfo);
            ISection details = doc.getReportDefController().getReportDefinition().getDetailArea().getSections().getSection(0);
            IFieldFormat format = ((IFieldObject) details.getReportObjects().getReportObject(1)).getFieldFormat();
            format.getCommonFormat().setEnableSystemDefault(false);
            INumericFieldFormat number = format.getNumericFormat();
            number.setCurrencySymbolFormat(CurrencySymbolType.fixedSymbol);
            number.setCurrencySymbol("EUR");
            details.setHeight(2000);
            assertEquals(List.of(100L, 100L), steps(nameTops(doc)));
            assertTrue(text(doc).contains("EUR9.00"), text(doc));
            doc.getUndoManager().undoTo(doc.getUndoManager().getLastUndoUnit()); // the height
            assertEquals(List.of(11L, 11L), steps(nameTops(doc)));
            doc.getUndoManager().redoTo(doc.getUndoManager().getLastRedoUnit());
            doc.disableBuiltinControllers();
            details.setHeight(4000);
            doc.enableBuiltinControllers();
            assertEquals(4000, details.getHeight());
            assertEquals(List.of(100L, 100L), steps(nameTops(doc)));
            doc.saveAs("live.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("live.rpt").toString(), 0);
        try
        {
            back.getDatabaseController().logon("rpttest", "rpttest");
            assertEquals(2000, back.getReportDefController().getReportDefinition().getDetailArea().getSections().getSection(0).getHeight());
            assertEquals(List.of(100L, 100L), steps(nameTops(back)));
            assertTrue(text(back).contains("EUR9.00") && text(back).contains("EUR2.00"), text(back));
        }
        finally
        {
            back.close();
        }
    }

    /** Given null, autoFitSections fits the empty report header and footer to 0 as well; all 5 rows still print,
     * in the text and in the PDF, also after saveAs and open (before: with both report areas never visible, the
     * data engine formatted the report level only and jumped from the first record to the last). */
    @Test
    void autoFitSectionsOfTheWholeReportPrintsEveryRow(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS auto_fit_item", "CREATE TABLE auto_fit_item (name varchar(20))",
            "INSERT INTO auto_fit_item VALUES ('saw'), ('tea'), ('jam'), ('oil'), ('pen')");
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
            table.setName("auto_fit_item");
            table.setAlias("auto_fit_item");
            doc.getDatabaseController().addTable(table, null);
            doc.getReportDefController().getReportObjectController().add("{auto_fit_item.name}", "Name");
            ISummaryInfo summaryInfo = (ISummaryInfo) doc.getReportDocument().getSummaryInfo().clone(true);
            summaryInfo.setTitle("Items"); // the PDF export needs one
            doc.modifySummaryInfo(summaryInfo);
            doc.getReportDefController().getReportSectionController().autoFitSections(null);
            assertEveryItemPrints(doc);
            doc.saveAs("items.rpt", dir.toString(), 1);
            doc.close();
            doc = new ReportClientDocument();
            doc.open(dir.resolve("items.rpt").toString(), 0);
            doc.getDatabaseController().logon("rpttest", "rpttest");
            assertEveryItemPrints(doc);
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS auto_fit_item");
        }
    }

    private static void assertEveryItemPrints(ReportClientDocument doc) throws Exception
    {
        String text = text(doc), pdf = ExportReportJobTest.pdfPages(doc.getPrintOutputController().export(ReportExportFormat.PDF).readAllBytes());
        for (String name : new String[] {"saw", "tea", "jam", "oil", "pen"})
            assertTrue(text.contains(name) && pdf.contains("(" + name + ")Tj"), name + ": " + text);
    }

    /** The differences between successive tops, rounded to a point. */
    private static List<Long> steps(List<Double> tops)
    {
        assertEquals(3, tops.size(), tops.toString()); // the three rows of xfmt_stock
        List<Long> steps = new ArrayList<Long>();
        for (int i = 1; i < tops.size(); i++)
            steps.add(Math.round(tops.get(i) - tops.get(i - 1)));
        return steps;
    }

    /** A fixed currency symbol shows on every row, as the one-symbol-per-page option is off (the formatter took
     * the accounting format for that option and left the symbol on the page's first row only). */
    @Test
    void fixedCurrencySymbolShowsOnEveryRow() throws Exception
    {
        ReportClientDocument doc = stockReport();
        try
        {
            IFieldObject price = field(doc, "{xfmt_stock.price}");
            IFieldObject changed = (IFieldObject) price.clone(true);
            changed.getFieldFormat().getCommonFormat().setEnableSystemDefault(false);
            INumericFieldFormat number = changed.getFieldFormat().getNumericFormat();
            number.setCurrencySymbolFormat(CurrencySymbolType.fixedSymbol);
            number.setCurrencySymbol("EUR");
            doc.getReportDefController().getReportObjectController().modify(price, changed);
            String text = text(doc);
            assertTrue(text.contains("EUR9.00") && text.contains("EUR2.00") && text.contains("EUR3.00"), text);
        }
        finally
        {
            doc.close();
        }
    }

    /** New page after on the report header gives it page 1 with the page header and footer, "Page 1 of 2"
     * (before: the report header alone on page 1), then the rows on page 2 with their header and footer. */
    @Test
    void newPageAfterTheReportHeaderKeepsThePageHeaderAndFooter() throws Exception
    {
        ReportClientDocument doc = ExportReportJobTest.peopleReport();
        try
        {
            IReportDefinition definition = doc.getReportDefController().getReportDefinition();
            FieldObject pageNofM = new FieldObject();
            pageNofM.setDataSourceName("PageNofM");
            pageNofM.setWidth(1800);
            pageNofM.setHeight(240);
            doc.getReportDefController().getReportObjectController().add(pageNofM,
                    definition.getPageFooterArea().getSections().getSection(0), -1);
            ISection header = definition.getReportHeaderArea().getSections().getSection(0);
            ISectionFormat format = (ISectionFormat) header.getFormat().clone(true);
            format.setEnableNewPageAfter(true);
            doc.getReportDefController().getReportSectionController().setProperty(header, ReportSectionPropertyEnum.format, format);
            byte[] pdf = doc.getPrintOutputController().export(ReportExportFormat.PDF).readAllBytes();
            String raw = new String(pdf, StandardCharsets.ISO_8859_1);
            List<String> pages = new ArrayList<String>(); // the page content streams, as text
            for (int at = raw.indexOf("stream\n"); at >= 0; at = raw.indexOf("stream\n", at + 1))
                if (ExportReportJobTest.inflate(pdf, at + 7).contains("Tj"))
                    pages.add(ExportReportJobTest.pdfText(pdf, ExportReportJobTest.inflate(pdf, at + 7)));
            assertEquals(2, pages.size(), pages.toString());
            for (int p = 0; p < 2; p++)
                assertTrue(pages.get(p).contains("(Name)Tj") && pages.get(p).contains("(Page " + (p + 1) + " of 2)Tj")
                        && pages.get(p).contains("(Ann)Tj") == (p == 1), pages.get(p));
        }
        finally
        {
            doc.close();
        }
    }
}
