package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.DBField;
import com.dranetor.sdk.occa.report.data.DateCondition;
import com.dranetor.sdk.occa.report.data.DateGroupOptions;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.Group;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.data.SummaryField;
import com.dranetor.sdk.occa.report.data.SummaryOperation;
import com.dranetor.sdk.occa.report.data.SortDirection;
import com.dranetor.sdk.occa.report.data.FieldLink;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.data.TableJoin;
import com.dranetor.sdk.occa.report.data.TableJoinOperator;
import com.dranetor.sdk.occa.report.data.TopNSort;
import com.dranetor.sdk.occa.report.definition.ConditionFormula;
import com.dranetor.sdk.occa.report.definition.CrossTabObject;
import com.dranetor.sdk.occa.report.definition.CrossTabStyle;
import com.dranetor.sdk.occa.report.definition.CrossTabSummary;
import com.dranetor.sdk.occa.report.definition.FontColorConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.ICrossTabDefinition;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import com.dranetor.sdk.occa.report.definition.IFieldObject;
import com.dranetor.sdk.occa.report.definition.RoundingType;
import com.dranetor.sdk.occa.report.definition.IReportDefinition;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.document.ISummaryInfo;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.torvevia.priterio.viewer.core.CoreStrings;
import com.torvevia.priterio.viewer.core.JobObserver;
import com.torvevia.priterio.viewer.core.RecordObserver;
import com.torvevia.priterio.viewer.core.ReportChannel;
import com.torvevia.priterio.viewer.core.ReportClient;
import com.torvevia.priterio.viewer.core.ReportDocument;
import com.torvevia.priterio.viewer.core.ReportPage;
import com.torvevia.reports.loader.OpenReportFileJobTest;
import java.awt.Color;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A cross-tab of region by year with the sum of the amounts, added through the SDK to a new report on a JavaBeans
 * table, reaches the report the in-process adapter holds, exports its cells and totals as text, is saved with it (and
 * its data) through the version-12 converter and is still there, with its row, column and summary, when the file is
 * opened again, and then exports the same cells and totals (its cross-tab style comes back from the file). Not
 * asserted: the CSV export (the CSV writer writes no cross-tab). */
class CrossTabReportJobTest
{
    public static class Sale
    {
        public String region;
        public int year;
        public double amount;

        public Sale(String region, int year, double amount)
        {
            this.region = region;
            this.year = year;
            this.amount = amount;
        }
    }

    private static DBField field(String name, FieldValueType type, int length)
    {
        DBField field = new DBField();
        field.setName(name);
        field.setType(type);
        field.setLength(length);
        return field;
    }

    /** A new report on a JavaBeans table of sales, built as ExportReportJobTest.peopleReport builds its own. */
    private static ReportClientDocument salesReport() throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        Table table = new Table();
        ConnectionInfo info = new ConnectionInfo();
        info.getAttributes().put("Database DLL", "crdb_javabeans.dll");
        table.setConnectionInfo(info);
        table.setName("sales");
        table.setAlias("sales");
        table.getDataFields().add(field("region", FieldValueType.stringField, 20));
        table.getDataFields().add(field("year", FieldValueType.numberField, 8));
        table.getDataFields().add(field("amount", FieldValueType.numberField, 8));
        doc.getDatabaseController().addTable(table, null);
        doc.getDatabaseController().setDataSource(sales(), Sale.class, "sales", "sales");
        return doc;
    }

    private static List<Sale> sales()
    {
        return Arrays.asList(new Sale("East", 2023, 10), new Sale("West", 2023, 7), new Sale("East", 2024, 5),
                new Sale("East", 2023, 3), new Sale("West", 2024, 1));
    }

    private static IField field(ReportClientDocument doc, String name) throws Exception
    {
        Fields fields = doc.getDatabase().getTables().getTable(0).getDataFields();
        for (int i = 0; i < fields.size(); i++)
            if (name.equals(fields.getField(i).getName()))
                return fields.getField(i);
        throw new AssertionError(name);
    }

    private static Group group(ReportClientDocument doc, String name) throws Exception
    {
        Group group = new Group();
        group.setConditionField(field(doc, name));
        return group;
    }

    private static CrossTabSummary sumOfAmount(ReportClientDocument doc) throws Exception
    {
        return summaryOfAmount(doc, SummaryOperation.sum);
    }

    private static CrossTabSummary summaryOfAmount(ReportClientDocument doc, SummaryOperation operation)
            throws Exception
    {
        SummaryField sum = new SummaryField();
        sum.setSummarizedField(field(doc, "amount"));
        sum.setOperation(operation);
        CrossTabSummary summary = new CrossTabSummary();
        summary.setSummaryField(sum);
        return summary;
    }

    private static ISection reportHeader(ReportClientDocument doc) throws Exception
    {
        return doc.getReportDefController().getReportDefinition().getReportHeaderArea().getSections().getSection(0);
    }

    /** The text export shows each cell's sum and the totals in their places (the SDK's cross-tab style puts the
     * total row on top and the total column on the left). */
    private static void assertExportsCells(ReportClientDocument doc) throws Exception
    {
        assertExportsCells(doc, "2,023 2,024 Total 26.00 20.00 6.00 East 18.00 13.00 5.00 West 8.00 7.00 1.00");
    }

    private static String assertExportsCells(ReportClientDocument doc, String cells) throws Exception
    {
        String text = new String(doc.getPrintOutputController().export(ReportExportFormat.text).readAllBytes(),
                StandardCharsets.UTF_8).replaceAll("\\s+", " ");
        assertTrue(text.contains(cells), text);
        return text;
    }

    /** Opens the saved report: it still holds the cross-tab of region by year with the sum of the amounts, and its
     * text export shows the same cells and totals in the same places. */
    private static void assertReopened(Path file) throws Exception
    {
        ReportClientDocument back = new ReportClientDocument();
        back.open(file.toString(), 0);
        try
        {
            ICrossTabObject crossTab = (ICrossTabObject) back.getReportDefController().getReportObjectController()
                    .getReportObjectsByKind(ReportObjectKind.crosstab).getReportObject(0);
            ICrossTabDefinition def = crossTab.getCrossTabDefinition();
            assertEquals(1, def.getRowGroups().size());
            assertEquals("region", def.getRowGroups().getGroup(0).getConditionField().getName());
            assertEquals(1, def.getColumnGroups().size());
            assertEquals("year", def.getColumnGroups().getGroup(0).getConditionField().getName());
            assertEquals(1, def.getSummaryFields().size());
            ISummaryField sum = (ISummaryField) def.getSummaryFields().getSummary(0).getSummaryField();
            assertEquals(SummaryOperation.sum, sum.getOperation());
            assertEquals("amount", sum.getSummarizedField().getName());
            assertExportsCells(back);
        }
        finally
        {
            back.close();
        }
    }

    @Test
    void aFilledCrossTabAddedThroughTheReportObjectControllerIsSavedAndOpensAgain(@TempDir Path dir)
            throws Exception
    {
        ReportClientDocument doc = salesReport();
        try
        {
            // Rows by region, columns by year and the sum of the amounts, all set before the cross-tab is added.
            CrossTabObject filled = new CrossTabObject();
            filled.getCrossTabDefinition().getRowGroups().add(group(doc, "region"));
            filled.getCrossTabDefinition().getColumnGroups().add(group(doc, "year"));
            filled.getCrossTabDefinition().getSummaryFields().add(sumOfAmount(doc));
            doc.getReportDefController().getReportObjectController().add(filled, reportHeader(doc), -1);
            assertExportsCells(doc);
            doc.saveAs("sales.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        assertReopened(dir.resolve("sales.rpt"));
    }

    @Test
    void anEmptyCrossTabWithItsRowColumnAndSummaryIsSavedAndOpensAgain(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = salesReport();
        try
        {
            CrossTabObjectController crossTabs = doc.getReportDefController().getReportObjectController()
                    .getCrossTabObjectController();
            String name = crossTabs.addEmptyCrossTab(reportHeader(doc), 0, 0, -1).getName();
            ICrossTabObject crossTab = (ICrossTabObject) doc.getReportDefController().findObjectByName(name);
            crossTabs.addRow(crossTab, group(doc, "region"), -1);
            crossTabs.addCol(crossTab, group(doc, "year"), -1);
            crossTabs.addSummary(crossTab, sumOfAmount(doc), -1);
            assertExportsCells(doc);
            doc.saveAs("sales.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        assertReopened(dir.resolve("sales.rpt"));
    }

    /** Row labels indented (inline) through the SDK's style: the labels are laid out per level and the cells and
     * totals exported; the saved file brings the indented labels back. */
    @Test
    void aCrossTabWithIndentedRowLabelsExportsItsCellsAndKeepsThemWhenOpenedAgain(@TempDir Path dir) throws Exception
    {
        String cells = "Total 2,023 2,024 Total 26.00 20.00 6.00 East 18.00 13.00 5.00 West 8.00 7.00 1.00";
        ReportClientDocument doc = salesReport();
        try
        {
            CrossTabObjectController crossTabs = doc.getReportDefController().getReportObjectController()
                    .getCrossTabObjectController();
            String name = crossTabs.addEmptyCrossTab(reportHeader(doc), 0, 0, -1).getName();
            ICrossTabObject crossTab = (ICrossTabObject) doc.getReportDefController().findObjectByName(name);
            crossTabs.addRow(crossTab, group(doc, "region"), -1);
            crossTabs.addCol(crossTab, group(doc, "year"), -1);
            crossTabs.addSummary(crossTab, sumOfAmount(doc), -1);
            crossTab = (ICrossTabObject) doc.getReportDefController().findObjectByName(name);
            CrossTabStyle style = (CrossTabStyle) ((CrossTabStyle) crossTab.getCrossTabFormat().getCrossTabStyle())
                    .clone(true);
            style.enableIndentRowLabels(true);
            crossTabs.changeCrossTabStyle(crossTab, style);
            assertExportsCells(doc, cells);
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
            assertExportsCells(back, cells);
        }
        finally
        {
            back.close();
        }
    }

    /** Row and column grand totals suppressed through the SDK's style: the export shows only the regions' cells, and
     * the saved file keeps both suppressed, so the reopened report exports the same from its saved data and after a
     * refresh. */
    @Test
    void aCrossTabWithItsGrandTotalsSuppressedKeepsThemSuppressedWhenOpenedAgain(@TempDir Path dir) throws Exception
    {
        String cells = "2,023 2,024 East 13.00 5.00 West 7.00 1.00";
        ReportClientDocument doc = salesReport();
        try
        {
            CrossTabObjectController crossTabs = doc.getReportDefController().getReportObjectController()
                    .getCrossTabObjectController();
            String name = crossTabs.addEmptyCrossTab(reportHeader(doc), 0, 0, -1).getName();
            ICrossTabObject crossTab = (ICrossTabObject) doc.getReportDefController().findObjectByName(name);
            crossTabs.addRow(crossTab, group(doc, "region"), -1);
            crossTabs.addCol(crossTab, group(doc, "year"), -1);
            crossTabs.addSummary(crossTab, sumOfAmount(doc), -1);
            crossTab = (ICrossTabObject) doc.getReportDefController().findObjectByName(name);
            CrossTabStyle style = (CrossTabStyle) ((CrossTabStyle) crossTab.getCrossTabFormat().getCrossTabStyle())
                    .clone(true);
            style.setSuppressRowGrandTotals(true);
            style.setSuppressColumnGrandTotals(true);
            crossTabs.changeCrossTabStyle(crossTab, style);
            assertExportsCells(doc, cells);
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
            for (int pass = 0; pass < 2; pass++)
            {
                String text = new String(back.getPrintOutputController().export(ReportExportFormat.text)
                        .readAllBytes(), StandardCharsets.UTF_8).replaceAll("\\s+", " ");
                assertTrue(text.contains(cells) && !text.contains("Total"), text);
                back.getDatabaseController().setDataSource(sales(), Sale.class, "sales", "sales");
                back.getRowsetController().refresh();
            }
        }
        finally
        {
            back.close();
        }
    }

    /** Summary labels shown through the SDK's style: the labels keep their text, and the text export shows each row's
     * summary label in a label column of its own between the row labels and the cells, beside the cells and totals;
     * saved with saveAs and opened again, it exports the same cells, totals and labels. */
    @Test
    void aCrossTabWithSummaryLabelsShownIsAddedWithItsLabels(@TempDir Path dir) throws Exception
    {
        String cells = "2,023 2,024 Total sales.amount 26.00 20.00 6.00 East sales.amount 18.00 13.00 5.00"
                + " West sales.amount 8.00 7.00 1.00";
        ReportClientDocument doc = salesReport();
        try
        {
            CrossTabObject crossTab = new CrossTabObject();
            crossTab.getCrossTabFormat().getCrossTabStyle().setShowSummaryLabels(true);
            crossTab.getCrossTabDefinition().getRowGroups().add(group(doc, "region"));
            crossTab.getCrossTabDefinition().getColumnGroups().add(group(doc, "year"));
            crossTab.getCrossTabDefinition().getSummaryFields().add(sumOfAmount(doc));
            ReportObjectController objects = doc.getReportDefController().getReportObjectController();
            objects.add(crossTab, reportHeader(doc), -1);
            ICrossTabObject added = (ICrossTabObject) objects.getReportObjectsByKind(ReportObjectKind.crosstab)
                    .getReportObject(0);
            assertEquals("sales.amount",
                    added.getCrossTabFormat().getRowFormat(0).getGroupSummaryLabel(0).getText());
            assertExportsCells(doc, cells);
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
            assertExportsCells(back, cells);
        }
        finally
        {
            back.close();
        }
    }

    /** The saved cross-tab, opened again, gets its row field changed from region to year through the SDK: the text
     * export shows the years down the rows (each year's sum in its own column only), and so does the file saved
     * again with saveAs and opened. */
    @Test
    void aReopenedCrossTabsRowFieldChangedShowsTheNewRows(@TempDir Path dir) throws Exception
    {
        String cells = "2,023 2,024 Total 26.00 20.00 6.00 2,023 20.00 20.00 0.00 2,024 6.00 0.00 6.00";
        ReportClientDocument doc = salesReport();
        try
        {
            CrossTabObject filled = new CrossTabObject();
            filled.getCrossTabDefinition().getRowGroups().add(group(doc, "region"));
            filled.getCrossTabDefinition().getColumnGroups().add(group(doc, "year"));
            filled.getCrossTabDefinition().getSummaryFields().add(sumOfAmount(doc));
            doc.getReportDefController().getReportObjectController().add(filled, reportHeader(doc), -1);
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
            // The saved data holds no other field's grouping: the JavaBeans table is given again to be read anew.
            back.getDatabaseController().setDataSource(sales(), Sale.class, "sales", "sales");
            ReportObjectController objects = back.getReportDefController().getReportObjectController();
            ICrossTabObject crossTab = (ICrossTabObject) objects.getReportObjectsByKind(ReportObjectKind.crosstab)
                    .getReportObject(0);
            objects.getCrossTabObjectController().changeRowGroup(crossTab, group(back, "year"), 0);
            assertExportsCells(back, cells);
            back.saveAs("changed.rpt", dir.toString(), 1);
        }
        finally
        {
            back.close();
        }
        ReportClientDocument again = new ReportClientDocument();
        again.open(dir.resolve("changed.rpt").toString(), 0);
        try
        {
            assertExportsCells(again, cells);
        }
        finally
        {
            again.close();
        }
    }

    /** A count of the amounts added through the SDK beside the sum of the reopened cross-tab: the report is saved
     * again with saveAs (the version-12 converter lays out the cell's two summaries, one under the other) and opened
     * with both summaries, the sum first. */
    @Test
    void aSecondSummaryAddedToAReopenedCrossTabIsSavedAgain(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = salesReport();
        try
        {
            CrossTabObject filled = new CrossTabObject();
            filled.getCrossTabDefinition().getRowGroups().add(group(doc, "region"));
            filled.getCrossTabDefinition().getColumnGroups().add(group(doc, "year"));
            filled.getCrossTabDefinition().getSummaryFields().add(sumOfAmount(doc));
            doc.getReportDefController().getReportObjectController().add(filled, reportHeader(doc), -1);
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
            ReportObjectController objects = back.getReportDefController().getReportObjectController();
            objects.getCrossTabObjectController().addSummary((ICrossTabObject) objects.getReportObjectsByKind(
                    ReportObjectKind.crosstab).getReportObject(0), summaryOfAmount(back, SummaryOperation.count), -1);
            back.saveAs("counted.rpt", dir.toString(), 1);
        }
        finally
        {
            back.close();
        }
        ReportClientDocument again = new ReportClientDocument();
        again.open(dir.resolve("counted.rpt").toString(), 0);
        try
        {
            ICrossTabDefinition def = ((ICrossTabObject) again.getReportDefController().getReportObjectController()
                    .getReportObjectsByKind(ReportObjectKind.crosstab).getReportObject(0)).getCrossTabDefinition();
            assertEquals(2, def.getSummaryFields().size());
            assertEquals(SummaryOperation.sum,
                    ((ISummaryField) def.getSummaryFields().getSummary(0).getSummaryField()).getOperation());
            assertEquals(SummaryOperation.count,
                    ((ISummaryField) def.getSummaryFields().getSummary(1).getSummaryField()).getOperation());
        }
        finally
        {
            again.close();
        }
    }

    /** A cross-tab saved with the sum and the count of the amounts, opened again, gets the count removed through the
     * SDK: the text export shows the sums in the cells and totals, and so does the file saved again and opened. */
    @Test
    void aSummaryRemovedFromAReopenedCrossTabLeavesTheOther(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = salesReport();
        try
        {
            CrossTabObject filled = new CrossTabObject();
            filled.getCrossTabDefinition().getRowGroups().add(group(doc, "region"));
            filled.getCrossTabDefinition().getColumnGroups().add(group(doc, "year"));
            filled.getCrossTabDefinition().getSummaryFields().add(sumOfAmount(doc));
            filled.getCrossTabDefinition().getSummaryFields().add(summaryOfAmount(doc, SummaryOperation.count));
            doc.getReportDefController().getReportObjectController().add(filled, reportHeader(doc), -1);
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
            back.getDatabaseController().setDataSource(sales(), Sale.class, "sales", "sales");
            ReportObjectController objects = back.getReportDefController().getReportObjectController();
            objects.getCrossTabObjectController().removeSummary((ICrossTabObject) objects.getReportObjectsByKind(
                    ReportObjectKind.crosstab).getReportObject(0), 1);
            assertExportsCells(back);
            back.saveAs("removed.rpt", dir.toString(), 1);
        }
        finally
        {
            back.close();
        }
        assertReopened(dir.resolve("removed.rpt"));
    }

    /** The count of the amounts added through the SDK beside the sum: the text export shows both in each cell and
     * total, the sum over the count, and so does the file saved with saveAs and opened again. */
    @Test
    void aCrossTabWithTheSumAndTheCountShowsBothInEachCell(@TempDir Path dir) throws Exception
    {
        String cells = "2,023 2,024 Total 26.00 20.00 6.00 5.00 3.00 2.00 East 18.00 13.00 5.00 3.00 2.00 1.00"
                + " West 8.00 7.00 1.00 2.00 1.00 1.00";
        ReportClientDocument doc = salesReport();
        try
        {
            CrossTabObjectController crossTabs = doc.getReportDefController().getReportObjectController()
                    .getCrossTabObjectController();
            String name = crossTabs.addEmptyCrossTab(reportHeader(doc), 0, 0, -1).getName();
            ICrossTabObject crossTab = (ICrossTabObject) doc.getReportDefController().findObjectByName(name);
            crossTabs.addRow(crossTab, group(doc, "region"), -1);
            crossTabs.addCol(crossTab, group(doc, "year"), -1);
            crossTabs.addSummary(crossTab, sumOfAmount(doc), -1);
            crossTabs.addSummary(crossTab, summaryOfAmount(doc, SummaryOperation.count), -1);
            assertExportsCells(doc, cells);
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
            assertExportsCells(back, cells);
        }
        finally
        {
            back.close();
        }
    }

    private static final String[][] PRODUCTS = { { "Anvil", "Tools", "45.00" }, { "Bolt", "Parts", "0.50" },
            { "Clip", "Office", "0.70" }, { "Drill", "Tools", "30.00" }, { "Eyelet", "Parts", "0.30" },
            { "File", "Tools", "6.90" }, { "Gasket", "Parts", "2.00" }, { "Hammer", "Tools", "16.00" },
            { "Ink", "Office", "3.00" }, { "Jotter", "Office", "2.50" } };

    /** A new report on the PostgreSQL table 'table' of the 10 products above, with a cross-tab wider than the page
     * (rows: category, columns: product name, the sum of the prices) in its report header, the style's repeat row
     * labels set as given, saved with saveAs in dir and opened again. */
    private static ReportClientDocument wideReport(Path dir, String table, boolean repeatRowLabels) throws Exception
    {
        StringBuilder rows = new StringBuilder();
        for (String[] product : PRODUCTS)
            rows.append(rows.length() == 0 ? "" : ",").append(String.format("('%s', '%s', %s)", (Object[]) product));
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS " + table,
                "CREATE TABLE " + table + " (name varchar(20), category varchar(20), price numeric(8,2))",
                "INSERT INTO " + table + " VALUES " + rows);
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        ConnectionInfo info = new ConnectionInfo();
        info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
        info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
        info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/rpttest");
        info.setUserName("rpttest");
        info.setPassword("rpttest");
        Table products = new Table();
        products.setConnectionInfo(info);
        products.setName(table);
        products.setQualifiedName("public." + table);
        products.setAlias(table);
        doc.getDatabaseController().addTable(products, null);
        SummaryField sum = new SummaryField();
        sum.setSummarizedField(field(doc, "price"));
        sum.setOperation(SummaryOperation.sum);
        CrossTabSummary summary = new CrossTabSummary();
        summary.setSummaryField(sum);
        CrossTabObject crossTab = new CrossTabObject();
        crossTab.getCrossTabFormat().getCrossTabStyle().setRepeatRowLabels(repeatRowLabels);
        crossTab.getCrossTabDefinition().getRowGroups().add(group(doc, "category"));
        crossTab.getCrossTabDefinition().getColumnGroups().add(group(doc, "name"));
        crossTab.getCrossTabDefinition().getSummaryFields().add(summary);
        doc.getReportDefController().getReportObjectController().add(crossTab, reportHeader(doc), -1);
        doc.saveAs("wide.rpt", dir.toString(), 1);
        doc.close();
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("wide.rpt").toString(), 0);
        back.getDatabaseController().logon("rpttest", "rpttest"); // the file keeps no password
        return back;
    }

    /** A cross-tab wider than the page (rows: category, columns: the names of 10 products, the sum of the prices) in
     * the report header of a new report on a PostgreSQL table, saved with saveAs and opened again: the export goes on
     * to the next horizontal page with the columns past the page's width, so each product's column shows once with
     * its sum (the cross-tab keeps its columns together and does not repeat its row labels, as the SDK's style has
     * it), and the viewer's wide page shows each column once with no row label over a value, is as wide as its
     * columns and finds the last one. Not asserted: the CSV export (the CSV writer writes no cross-tab). */
    @Test
    void aCrossTabWiderThanThePageShowsEachColumnOnceOnTheNextHorizontalPage(@TempDir Path dir) throws Exception
    {
        try
        {
            ReportClientDocument back = wideReport(dir, "wide_xtab_products", false);
            try
            {
                assertExportsCells(back, "Total Anvil Bolt Clip Drill Total 106.90 45.00 0.50 0.70 30.00"
                        + " Office 6.20 0.00 0.00 0.70 0.00 Parts 2.80 0.00 0.50 0.00 0.00 Tools 97.90 45.00 0.00 0.00 30.00");
                assertExportsCells(back, "Eyelet File Gasket Hammer Ink Jotter 0.30 6.90 2.00 16.00 3.00 2.50"
                        + " 0.00 0.00 0.00 0.00 3.00 2.50 0.30 0.00 2.00 0.00 0.00 0.00 0.00 6.90 0.00 16.00 0.00 0.00");
                String pdf = ExportReportJobTest.pdfPages(back.getPrintOutputController().export(ReportExportFormat.PDF)
                        .readAllBytes());
                for (String[] product : PRODUCTS)
                    assertEquals(2, pdf.split("\\(" + product[0] + "\\)").length, product[0]);
                // The viewer's page 1, read through its in-process channel on the report source.
                List<String> errors = new ArrayList<String>();
                Object client = Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[] { ReportClient.class, JobObserver.class, RecordObserver.class }, (proxy, method, args) -> {
                            if (method.getName().equals("showErrorMessage"))
                                errors.add(String.valueOf(args[0]));
                            return method.getName().equals("getCoreStrings") ? new CoreStrings(Locale.ENGLISH)
                                    : method.getName().equals("getObserverName") ? "test"
                                    : method.getReturnType() == boolean.class ? (Object) false : null;
                        });
                ReportDocument viewed = ReportDocument.getReportDocument((ReportClient) client, (JobObserver) client,
                        ReportChannel.getReportChannel((ReportClient) client, new ReportChannel.Specification(
                                back.getReportSource(), "", "Wide", null, null, null), false));
                ReportPage page = viewed.findPage((RecordObserver) client, 1);
                assertNotNull(page, "no page 1: " + errors);
                for (int i = 0; i < 100 && !page.isFinished(); i++)
                    Thread.sleep(50);
                List<Rectangle> values = new ArrayList<Rectangle>();
                for (String[] product : PRODUCTS)
                {
                    assertNotNull(page.findString(product[0], 0), product[0]);
                    assertNull(page.findString(product[0], 1), product[0]);
                    values.add(page.findString(product[0], 0));
                    for (int k = 0; page.findString(product[2], k) != null; k++)
                        values.add(page.findString(product[2], k));
                }
                for (String label : new String[] { "Office", "Parts", "Tools" })
                    for (int k = 0; page.findString(label, k) != null; k++)
                        for (Rectangle value : values)
                            assertFalse(page.findString(label, k).intersects(value), label + " over " + value);
                // The viewer's page is as wide as its columns (a second part past the paper's edge), and its find
                // reaches the last column.
                assertEquals(2, page.getNParts());
                for (String[] product : PRODUCTS)
                    assertTrue(page.findString(product[0], 0).getMaxX() <= page.getPageSize().width
                            - page.getPageMargins().right, product[0] + " past " + page.getPageSize());
                assertEquals(1, viewed.findPage((RecordObserver) client, "Jotter", 1).getPageN());
                assertEquals(List.of(), errors);
            }
            finally
            {
                back.close();
            }
        }
        finally
        {
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS wide_xtab_products");
        }
    }

    /** The wide cross-tab with its row labels repeated (the SDK style's repeat row labels), saved with saveAs and
     * opened again: each further horizontal page of the text and the PDF export shows the row labels again before its
     * columns. */
    @Test
    void aWideCrossTabRepeatsItsRowLabelsOnTheNextHorizontalPageAfterSaveAs(@TempDir Path dir) throws Exception
    {
        try
        {
            ReportClientDocument back = wideReport(dir, "wide_xtab_repeat_products", true);
            try
            {
                assertExportsCells(back, "Eyelet File Gasket Hammer Ink Total 0.30 6.90 2.00 16.00 3.00 Office 0.00 0.00"
                        + " 0.00 0.00 3.00 Parts 0.30 0.00 2.00 0.00 0.00 Tools 0.00 6.90 0.00 16.00 0.00");
                assertExportsCells(back, "Jotter Total 2.50 Office 2.50 Parts 0.00 Tools 0.00");
                String pdf = ExportReportJobTest.pdfPages(back.getPrintOutputController().export(ReportExportFormat.PDF)
                        .readAllBytes());
                for (String label : new String[] { "Office", "Parts", "Tools" }) // once on each of the 3 pages
                    assertEquals(4, pdf.split("\\(" + label + "\\)").length, label);
            }
            finally
            {
                back.close();
            }
        }
        finally
        {
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS wide_xtab_repeat_products");
        }
    }

    /** A new report on the PostgreSQL table xtab_top_two_sales (8 sales of 5 regions, 2 products) with a cross-tab in its
     * report header: rows by region under a top-N sort (the 2 regions with the largest sum of the amounts), columns
     * by product, the sum of the amounts. */
    private static ReportClientDocument topTwoRegionsReport(boolean discardOthers) throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        ConnectionInfo info = new ConnectionInfo();
        info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
        info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
        info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/rpttest");
        info.setUserName("rpttest");
        info.setPassword("rpttest");
        Table sales = new Table();
        sales.setConnectionInfo(info);
        sales.setName("xtab_top_two_sales");
        sales.setQualifiedName("public.xtab_top_two_sales");
        sales.setAlias("xtab_top_two_sales");
        doc.getDatabaseController().addTable(sales, null);
        CrossTabSummary summary = sumOfAmount(doc);
        TopNSort topTwo = new TopNSort();
        topTwo.setSortField((SummaryField) summary.getSummaryField());
        topTwo.setDirection(SortDirection.topNOrder);
        topTwo.setNIndividualGroups(2);
        topTwo.setDiscardOthers(discardOthers);
        topTwo.setNotInTopBottomName("Others");
        Group regions = group(doc, "region");
        regions.setSort(topTwo);
        CrossTabObject crossTab = new CrossTabObject();
        crossTab.getCrossTabDefinition().getRowGroups().add(regions);
        crossTab.getCrossTabDefinition().getColumnGroups().add(group(doc, "product"));
        crossTab.getCrossTabDefinition().getSummaryFields().add(summary);
        doc.getReportDefController().getReportObjectController().add(crossTab, reportHeader(doc), -1);
        return doc;
    }

    /** Top 2 regions on the cross-tab's rows: the export ends (it ran for ever) and shows the 2 regions with SQL's
     * sums, the others gathered under "Others" when kept (before: the others' cells were never ready) and left out
     * when discarded (before: discarding was not passed on to the cross-tab), new and after saveAs and open. */
    @Test
    void aCrossTabsTopTwoRowsExportTheirSumsAndTheOthers(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xtab_top_two_sales",
                "CREATE TABLE xtab_top_two_sales (region varchar(20), product varchar(20), amount numeric(8,2))",
                "INSERT INTO xtab_top_two_sales VALUES ('Central', 'Pens', 100), ('Central', 'Ink', 205),"
                        + " ('East', 'Pens', 127.25), ('East', 'Ink', 100), ('West', 'Pens', 50), ('West', 'Ink', 100),"
                        + " ('North', 'Pens', 80), ('South', 'Ink', 102.5)");
        // SQL: SELECT region, sum(amount) ... GROUP BY region: Central 305.00, East 227.25, the rest 332.50.
        String top = "Ink Pens Total 864.75 507.50 357.25 Central 305.00 205.00 100.00 East 227.25 100.00 127.25";
        try
        {
            assertTimeoutPreemptively(Duration.ofSeconds(120), () -> {
                for (boolean discard : new boolean[] { false, true })
                {
                    String cells = discard ? top : top + " Others 332.50 202.50 130.00";
                    ReportClientDocument doc = topTwoRegionsReport(discard);
                    try
                    {
                        String text = assertExportsCells(doc, cells);
                        assertEquals(discard, !text.contains("Others"), text);
                        assertFalse(text.contains("North") || text.contains("South") || text.contains("West"), text);
                        doc.saveAs("top.rpt", dir.toString(), 1);
                    }
                    finally
                    {
                        doc.close();
                    }
                    ReportClientDocument back = new ReportClientDocument();
                    back.open(dir.resolve("top.rpt").toString(), 0);
                    try
                    {
                        back.getDatabaseController().logon("rpttest", "rpttest");
                        back.getRowsetController().refresh();
                        assertExportsCells(back, cells);
                    }
                    finally
                    {
                        back.close();
                    }
                }
            });
        }
        finally
        {
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xtab_top_two_sales");
        }
    }

    /** A cross-tab whose summary is on a field of a table not in the report is refused with a message that names the
     * field, and the report is left as it was: it still exports its one cross-tab, saves and opens (before: an empty
     * cross-tab stayed in the report footer and saveAs failed). */
    @Test
    void aRefusedCrossTabLeavesTheReportAsItWas(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = salesReport();
        try
        {
            CrossTabObject filled = new CrossTabObject();
            filled.getCrossTabDefinition().getRowGroups().add(group(doc, "region"));
            filled.getCrossTabDefinition().getColumnGroups().add(group(doc, "year"));
            filled.getCrossTabDefinition().getSummaryFields().add(sumOfAmount(doc));
            ReportObjectController objects = doc.getReportDefController().getReportObjectController();
            objects.add(filled, reportHeader(doc), -1);
            Table other = new Table();
            other.setName("other");
            other.setAlias("other");
            other.getDataFields().add(field("price", FieldValueType.numberField, 8));
            SummaryField price = new SummaryField();
            price.setSummarizedField(other.getDataFields().getField(0));
            price.setOperation(SummaryOperation.sum);
            CrossTabSummary outside = new CrossTabSummary();
            outside.setSummaryField(price);
            CrossTabObject refused = new CrossTabObject();
            refused.getCrossTabDefinition().getRowGroups().add(group(doc, "region"));
            refused.getCrossTabDefinition().getSummaryFields().add(outside);
            ISection footer = doc.getReportDefController().getReportDefinition().getReportFooterArea().getSections()
                    .getSection(0);
            Exception e = assertThrows(Exception.class, () -> objects.add(refused, footer, -1));
            assertTrue(e.getMessage().contains("price} was not found"), e.getMessage());
            assertExportsCells(doc);
            doc.saveAs("sales.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        assertReopened(dir.resolve("sales.rpt"));
    }

    private static Table postgresTable(String name)
    {
        ConnectionInfo info = new ConnectionInfo();
        info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
        info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
        info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/rpttest");
        info.setUserName("rpttest");
        info.setPassword("rpttest");
        Table table = new Table();
        table.setConnectionInfo(info);
        table.setName(name);
        table.setQualifiedName("public." + name);
        table.setAlias(name);
        return table;
    }

    /** Removing the table of a cross-tab (rows region, columns product) takes the cross-tab's groups
     * and summary away and prints the other table's rows; undo brings the table and the cross-tab back with SQL's
     * sums, also after saveAs and open (before: its only row group was gone, or the removal was refused as
     * the SDK's cross-tab was not refreshed after each field's removal). */
    @Test
    void aTableRemovalTakesTheCrossTabsFieldsAndIsUndone(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xtab_rm_sales", "DROP TABLE IF EXISTS xtab_rm_managers",
                "CREATE TABLE xtab_rm_sales (region varchar(20), product varchar(20), amount numeric(8,2))",
                "INSERT INTO xtab_rm_sales VALUES ('East', 'Ink', 100), ('East', 'Pens', 50), ('West', 'Ink', 72.5),"
                        + " ('West', 'Pens', 185)",
                "CREATE TABLE xtab_rm_managers (region varchar(20), manager varchar(20))",
                "INSERT INTO xtab_rm_managers VALUES ('East', 'Ann'), ('West', 'Bob')");
        // SQL: SELECT region, product, sum(amount) ... GROUP BY ROLLUP: Ink 172.50, Pens 235.00, all 407.50.
        String cells = "Ink Pens Total 407.50 172.50 235.00 East 150.00 100.00 50.00 West 257.50 72.50 185.00";
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            DatabaseController db = doc.getDatabaseController();
            db.addTable(postgresTable("xtab_rm_sales"), null);
            db.addTable(postgresTable("xtab_rm_managers"), null);
            TableJoin join = new TableJoin();
            join.setSourceTableAlias("xtab_rm_managers");
            join.setTargetTableAlias("xtab_rm_sales");
            join.setJoinOperator(TableJoinOperator.innerJoin);
            FieldLink link = new FieldLink();
            link.setFromField(db.getDatabase().getTables().getTable(1).getDataFields().getField(0));
            link.setToField(field(doc, "region"));
            join.getFieldLinks().add(link);
            db.addTableJoin(join);
            CrossTabObject crossTab = new CrossTabObject();
            crossTab.getCrossTabDefinition().getRowGroups().add(group(doc, "region"));
            crossTab.getCrossTabDefinition().getColumnGroups().add(group(doc, "product"));
            crossTab.getCrossTabDefinition().getSummaryFields().add(sumOfAmount(doc));
            doc.getReportDefController().getReportObjectController().add(crossTab, reportHeader(doc), -1);
            doc.getReportDefController().getReportObjectController().add("{xtab_rm_managers.manager}", "Manager");
            db.removeTable("xtab_rm_sales");
            ICrossTabDefinition emptied = crossTabOf(doc).getCrossTabDefinition();
            assertEquals(0, emptied.getRowGroups().size() + emptied.getColumnGroups().size()
                    + emptied.getSummaryFields().size());
            // SQL: SELECT manager FROM xtab_rm_managers.
            String managers = assertExportsCells(doc, "Manager Ann Bob");
            assertFalse(managers.contains("407.50"), managers);
            doc.saveAs("emptied.rpt", dir.toString(), 1);
            doc.getUndoManager().undoTo(doc.getUndoManager().getLastUndoUnit());
            assertEquals(2, db.getDatabase().getTables().size());
            ICrossTabObject kept = (ICrossTabObject) doc.getReportDefController().getReportObjectController()
                    .getReportObjectsByKind(ReportObjectKind.crosstab).getReportObject(0);
            assertEquals("region", kept.getCrossTabDefinition().getRowGroups().getGroup(0).getConditionField().getName());
            assertExportsCells(doc, cells);
            doc.saveAs("undone.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        try
        {
            for (String[] saved : new String[][] { { "emptied.rpt", "Manager Ann Bob" }, { "undone.rpt", cells } })
            {
                ReportClientDocument back = new ReportClientDocument();
                back.open(dir.resolve(saved[0]).toString(), 0);
                back.getDatabaseController().logon("rpttest", "rpttest");
                back.getRowsetController().refresh();
                assertExportsCells(back, saved[1]);
                back.close();
            }
        }
        finally
        {
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xtab_rm_sales", "DROP TABLE IF EXISTS xtab_rm_managers");
        }
    }

    /** The cells of every sheet of an Excel export read back with POI, one row a line, the cells separated by '|'. */
    private static String excelCells(ReportClientDocument doc, ReportExportFormat format) throws Exception
    {
        HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(doc.getPrintOutputController().export(format)
                .readAllBytes()));
        StringBuilder cells = new StringBuilder();
        for (int i = 0; i < book.getNumberOfSheets(); i++)
            for (Row row : book.getSheetAt(i))
            {
                for (Cell cell : row)
                    if (!cell.toString().isEmpty())
                        cells.append(cell).append('|');
                cells.append('\n');
            }
        return cells.toString();
    }

    /** The cross-tab report to Excel, read back with POI: the page-based export holds the cross-tab's labels, cells
     * and totals (before: none of its cells), and so does the data-only export, a grid row a sheet row (before: it
     * threw on a label cell), new and after saveAs and open. */
    @Test
    void aCrossTabExportsItsCellsAndTotalsToBothExcelFormats(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = salesReport();
        try
        {
            CrossTabObject filled = new CrossTabObject();
            filled.getCrossTabDefinition().getRowGroups().add(group(doc, "region"));
            filled.getCrossTabDefinition().getColumnGroups().add(group(doc, "year"));
            filled.getCrossTabDefinition().getSummaryFields().add(sumOfAmount(doc));
            doc.getReportDefController().getReportObjectController().add(filled, reportHeader(doc), -1);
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
            back.getDatabaseController().setDataSource(sales(), Sale.class, "sales", "sales");
            String page = excelCells(back, ReportExportFormat.MSExcel);
            assertTrue(page.contains("2,023|2,024|\nTotal|26.0|20.0|6.0|\nEast|18.0|13.0|5.0|\nWest|8.0|7.0|1.0|"), page);
            String data = excelCells(back, ReportExportFormat.recordToMSExcel);
            assertTrue(data.contains("Total|2,023|2,024|\nTotal|26.0|20.0|6.0|\nEast|18.0|13.0|5.0|\nWest|8.0|7.0|1.0|"),
                    data);
        }
        finally
        {
            back.close();
        }
    }

    /** A report grouped on region with three cross-tabs (report header, group header, group footer, each with
     * more column groups than summaries) exports to both Excel formats with their cells, new and after saveAs and open. */
    @Test
    void aReportWithThreeCrossTabsExportsToExcel(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xtab_three_sales",
                "CREATE TABLE xtab_three_sales (region varchar(20), city varchar(20), cust varchar(20), product varchar(20),"
                        + " sold date, amount numeric(8,2))",
                "INSERT INTO xtab_three_sales VALUES ('East', 'Boston', 'Ann', 'Pens', '2024-01-10', 10),"
                        + " ('East', 'Boston', 'Ann', 'Ink', '2024-04-05', 5), ('East', 'Boston', 'Bob', 'Pens', '2024-02-01', 7),"
                        + " ('East', 'Albany', 'Cid', 'Ink', '2024-01-20', 3), ('West', 'Denver', 'Dee', 'Pens', '2024-05-02', 4),"
                        + " ('West', 'Denver', 'Dee', 'Ink', '2024-05-03', 6), ('West', 'Reno', 'Eve', 'Pens', '2024-01-15', 2)");
        try
        {
            ReportClientDocument doc = new ReportClientDocument();
            doc.newDocument();
            ConnectionInfo info = new ConnectionInfo();
            info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
            info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
            info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/rpttest");
            info.setUserName("rpttest");
            info.setPassword("rpttest");
            Table sales = new Table();
            sales.setConnectionInfo(info);
            sales.setName("xtab_three_sales");
            sales.setQualifiedName("public.xtab_three_sales");
            sales.setAlias("xtab_three_sales");
            doc.getDatabaseController().addTable(sales, null);
            doc.getDataDefController().getGroupController().add(-1, "{xtab_three_sales.region}");
            IReportDefinition def = doc.getReportDefController().getReportDefinition();
            String[][] crossTabs = { { "region", "product sold" }, { "city cust", "product sold" },
                    { "city", "product sold cust" } };
            ISection[] sections = { reportHeader(doc), def.getGroupHeaderArea(0).getSections().getSection(0),
                    def.getGroupFooterArea(0).getSections().getSection(0) };
            for (int i = 0; i < 3; i++)
            {
                CrossTabObject crossTab = new CrossTabObject();
                for (int side = 0; side < 2; side++)
                    for (String name : crossTabs[i][side].split(" "))
                    {
                        Group group = group(doc, name);
                        if (name.equals("sold"))
                        {
                            DateGroupOptions quarterly = new DateGroupOptions();
                            quarterly.setDateCondition(DateCondition.quarterly);
                            group.setOptions(quarterly);
                        }
                        (side == 0 ? crossTab.getCrossTabDefinition().getRowGroups()
                                : crossTab.getCrossTabDefinition().getColumnGroups()).add(group);
                    }
                crossTab.getCrossTabDefinition().getSummaryFields().add(summaryOfAmount(doc,
                        i == 2 ? SummaryOperation.maximum : SummaryOperation.sum));
                doc.getReportDefController().getReportObjectController().add(crossTab, sections[i], -1);
            }
            for (int pass = 0; pass < 2; pass++)
            {
                // SQL: the sums by region, product and quarter; by city and cust; the maxima by city, product, quarter, cust.
                String page = excelCells(doc, ReportExportFormat.MSExcel);
                for (String row : new String[] { "Total|37.0|14.0|3.0|11.0|23.0|", "Boston|Ann|15.0|5.0|0.0|5.0|",
                        "Boston|10.0|5.0|0.0|0.0|5.0|", "Ann|Ann|Bob|\n5.0|10.0|10.0|10.0|7.0|" })
                    assertTrue(page.contains(row), row + " in " + page);
                String data = excelCells(doc, ReportExportFormat.recordToMSExcel);
                for (String row : new String[] { "Total|37.0|14.0|3.0|11.0|23.0|19.0|4.0|",
                        "Boston|Ann|15.0|5.0|0.0|5.0|10.0|10.0|", "Boston|10.0|5.0|0.0|0.0|5.0|5.0|10.0|10.0|10.0|7.0|" })
                    assertTrue(data.contains(row), row + " in " + data);
                if (pass == 0)
                {
                    doc.saveAs("xtab_three.rpt", dir.toString(), 1);
                    doc.close();
                    doc = new ReportClientDocument();
                    doc.open(dir.resolve("xtab_three.rpt").toString(), 0);
                }
            }
            doc.close();
        }
        finally
        {
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xtab_three_sales");
        }
    }

    /** A column group added to the cross-tab of a reopened report makes it three pages wide: page 3 of the
     * text export shows its column headings and all four lines (before: Total and East only, no headings). */
    @Test
    void aColumnAddedToAReopenedCrossTabShowsAllLinesOnEveryPage(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xtab_wide_col_sales",
                "CREATE TABLE xtab_wide_col_sales (region varchar(20), product varchar(20), city varchar(20), amount numeric(8,2))",
                "INSERT INTO xtab_wide_col_sales SELECT r, p, c, 10 FROM unnest(ARRAY['East','North','West']) r,"
                        + " unnest(ARRAY['Ink','Pens','Tape']) p, unnest(ARRAY['Albany','Boston','Denver','Reno']) c"
                        + " WHERE (r = 'East') = (c IN ('Albany', 'Boston'))");
        try
        {
            ReportClientDocument doc = new ReportClientDocument();
            doc.newDocument();
            ConnectionInfo info = new ConnectionInfo();
            info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
            info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
            info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/rpttest");
            info.setUserName("rpttest");
            info.setPassword("rpttest");
            Table sales = new Table();
            sales.setConnectionInfo(info);
            sales.setName("xtab_wide_col_sales");
            sales.setQualifiedName("public.xtab_wide_col_sales");
            sales.setAlias("xtab_wide_col_sales");
            doc.getDatabaseController().addTable(sales, null);
            CrossTabObject crossTab = new CrossTabObject();
            crossTab.getCrossTabDefinition().getRowGroups().add(group(doc, "region"));
            crossTab.getCrossTabDefinition().getColumnGroups().add(group(doc, "product"));
            crossTab.getCrossTabDefinition().getSummaryFields().add(sumOfAmount(doc));
            doc.getReportDefController().getReportObjectController().add(crossTab, reportHeader(doc), -1);
            doc.getPrintOutputController().export(ReportExportFormat.text); // saved with its data
            doc.saveAs("xtab_wide_col.rpt", dir.toString(), 1);
            doc.close();
            ReportClientDocument back = new ReportClientDocument();
            back.open(dir.resolve("xtab_wide_col.rpt").toString(), 0);
            try
            {
                back.getDatabaseController().logon("rpttest", "rpttest");
                ReportObjectController objects = back.getReportDefController().getReportObjectController();
                objects.getCrossTabObjectController().addCol((ICrossTabObject) objects.getReportObjectsByKind(
                        ReportObjectKind.crosstab).getReportObject(0), group(back, "city"), -1);
                // SQL: SELECT city, sum(amount) ... WHERE product = 'Tape' GROUP BY CUBE (city, region).
                assertExportsCells(back, "Tape Tape Tape Tape Albany Boston Denver Reno 10.00 10.00 20.00 20.00"
                        + " 10.00 10.00 0.00 0.00 0.00 0.00 10.00 10.00 0.00 0.00 10.00 10.00");
            }
            finally
            {
                back.close();
            }
        }
        finally
        {
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xtab_wide_col_sales");
        }
    }

    /** A new report on the PostgreSQL table 'table' (region, product, amount) of the rows given. */
    private static ReportClientDocument postgresReport(String table, String... rows) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS " + table,
                "CREATE TABLE " + table + " (region varchar(20), product varchar(20), amount numeric(8,2))",
                "INSERT INTO " + table + " VALUES " + String.join(", ", rows));
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        ConnectionInfo info = new ConnectionInfo();
        info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
        info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
        info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/rpttest");
        info.setUserName("rpttest");
        info.setPassword("rpttest");
        Table sales = new Table();
        sales.setConnectionInfo(info);
        sales.setName(table);
        sales.setQualifiedName("public." + table);
        sales.setAlias(table);
        doc.getDatabaseController().addTable(sales, null);
        return doc;
    }

    /** A cross-tab with three summaries (sum, count, average) on one row and one column group exports,
     * saves after the export and prints SQL's values from the saved data when opened (before: saveAs failed, "Index 2
     * out of bounds for length 2"). */
    @Test
    void aCrossTabWithMoreSummariesThanGroupsIsSavedAfterItsExport(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = postgresReport("xtab_three_sums_sales", "('East', 'Ink', 10)", "('East', 'Pens', 5)",
                "('East', 'Ink', 3)", "('West', 'Pens', 7)");
        // SQL: SELECT region, product, sum(amount), count(amount), avg(amount) ... GROUP BY CUBE (region, product).
        String cells = "Ink Pens Total 25.00 13.00 12.00 4.00 2.00 2.00 6.25 6.50 6.00 East 18.00 13.00 5.00 3.00 2.00 1.00"
                + " 6.00 6.50 5.00 West 7.00 0.00 7.00 1.00 0.00 1.00 7.00 0.00 7.00";
        try
        {
            CrossTabObject crossTab = new CrossTabObject();
            crossTab.getCrossTabDefinition().getRowGroups().add(group(doc, "region"));
            crossTab.getCrossTabDefinition().getColumnGroups().add(group(doc, "product"));
            for (SummaryOperation operation : new SummaryOperation[] { SummaryOperation.sum, SummaryOperation.count,
                    SummaryOperation.average })
                crossTab.getCrossTabDefinition().getSummaryFields().add(summaryOfAmount(doc, operation));
            doc.getReportDefController().getReportObjectController().add(crossTab, reportHeader(doc), -1);
            assertExportsCells(doc, cells);
            doc.saveAs("xtab_three_sums.rpt", dir.toString(), 1);
            doc.close();
            ReportClientDocument back = new ReportClientDocument();
            back.open(dir.resolve("xtab_three_sums.rpt").toString(), 0);
            try
            {
                assertExportsCells(back, cells);
            }
            finally
            {
                back.close();
            }
        }
        finally
        {
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xtab_three_sums_sales");
        }
    }

    /** An empty cross-tab in a group header leaves the report exporting its other contents, saving and
     * opening, and takes a row, a column and a summary after that (before: "The formula is not valid."). */
    @Test
    void anEmptyCrossTabLeavesTheReportExportingAndTakesItsGroupsAfterOpen(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = postgresReport("xtab_empty_sales", "('East', 'Ink', 10)", "('East', 'Pens', 5)",
                "('West', 'Pens', 7)");
        try
        {
            doc.getDataDefController().getGroupController().add(-1, "{xtab_empty_sales.region}");
            doc.getReportDefController().getReportObjectController().add("{xtab_empty_sales.product}", "Product");
            doc.getReportDefController().getReportObjectController().getCrossTabObjectController().addEmptyCrossTab(
                    doc.getReportDefController().getReportDefinition().getGroupHeaderArea(0).getSections()
                            .getSection(0), 0, 0, -1);
            assertExportsCells(doc, "East Total Total Ink Pens West Total Total Pens");
            doc.saveAs("xtab_empty.rpt", dir.toString(), 1);
            doc.close();
            ReportClientDocument back = new ReportClientDocument();
            back.open(dir.resolve("xtab_empty.rpt").toString(), 0);
            try
            {
                assertExportsCells(back, "East Ink Pens West Pens");
                CrossTabObjectController crossTabs = back.getReportDefController().getReportObjectController()
                        .getCrossTabObjectController();
                ICrossTabObject crossTab = (ICrossTabObject) back.getReportDefController().getReportObjectController()
                        .getReportObjectsByKind(ReportObjectKind.crosstab).getReportObject(0);
                crossTabs.addRow(crossTab, group(back, "product"), -1);
                crossTabs.addCol(crossTab, group(back, "region"), -1);
                crossTabs.addSummary(crossTab, summaryOfAmount(back, SummaryOperation.sum), -1);
                back.getDatabaseController().logon("rpttest", "rpttest");
                back.getRowsetController().refresh();
                // SQL: SELECT product, sum(amount) ... WHERE region = 'East' GROUP BY ROLLUP (product).
                assertExportsCells(back, "East Total 15.00 15.00 Ink 10.00 10.00 Pens 5.00 5.00");
            }
            finally
            {
                back.close();
            }
        }
        finally
        {
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xtab_empty_sales");
        }
    }

    /** The 10 sales in xtab_summary_sales, with a cross-tab in the report header: rows region, columns product and
     * a summary of the amounts for each operation given. */
    private static ReportClientDocument salesCrossTabReport(SummaryOperation... operations) throws Exception
    {
        ReportClientDocument doc = postgresReport("xtab_summary_sales", "('East', 'Ink', 100)", "('East', 'Pens', 20)",
                "('East', 'Ink', 40)", "('East', 'Pens', 35)", "('North', 'Ink', 12.5)", "('North', 'Pens', 40)",
                "('West', 'Ink', 20)", "('West', 'Pens', 60)", "('West', 'Pens', 80)", "('West', 'Ink', 0)");
        CrossTabObject crossTab = new CrossTabObject();
        crossTab.getCrossTabDefinition().getRowGroups().add(group(doc, "region"));
        crossTab.getCrossTabDefinition().getColumnGroups().add(group(doc, "product"));
        for (SummaryOperation operation : operations)
            crossTab.getCrossTabDefinition().getSummaryFields().add(summaryOfAmount(doc, operation));
        doc.getReportDefController().getReportObjectController().add(crossTab, reportHeader(doc), -1);
        return doc;
    }

    private static ICrossTabObject crossTabOf(ReportClientDocument doc) throws Exception
    {
        return (ICrossTabObject) doc.getReportDefController().getReportObjectController()
                .getReportObjectsByKind(ReportObjectKind.crosstab).getReportObject(0);
    }

    /** Saves the report, opens it again, logs on and checks that its export shows the cells. */
    private static void assertReopenedCells(ReportClientDocument doc, Path dir, String cells) throws Exception
    {
        doc.saveAs("xtab_summary.rpt", dir.toString(), 1);
        doc.close();
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("xtab_summary.rpt").toString(), 0);
        try
        {
            back.getDatabaseController().logon("rpttest", "rpttest");
            assertExportsCells(back, cells);
        }
        finally
        {
            back.close();
        }
    }

    /** The sum changed to the maximum through modifySummary, then the cross-tab moved to the right through
     * ReportObjectController.modify: the SDK's cross-tab holds the maximum and the export shows SQL's maxima, also
     * after saveAs and open (before: the SDK's object kept the sum and the modify brought the sums back). */
    @Test
    void aChangedSummaryStaysWhenTheCrossTabIsModifiedAfterwards(@TempDir Path dir) throws Exception
    {
        // SQL: SELECT region, product, max(amount) FROM xtab_summary_sales GROUP BY CUBE (region, product).
        String maxima = "Ink Pens Total 100.00 100.00 80.00 East 100.00 100.00 35.00 North 40.00 12.50 40.00"
                + " West 80.00 20.00 80.00";
        ReportClientDocument doc = salesCrossTabReport(SummaryOperation.sum);
        try
        {
            ReportObjectController objects = doc.getReportDefController().getReportObjectController();
            objects.getCrossTabObjectController().modifySummary(crossTabOf(doc),
                    summaryOfAmount(doc, SummaryOperation.maximum), 0);
            ICrossTabObject moved = (ICrossTabObject) crossTabOf(doc).clone(true);
            moved.setLeft(moved.getLeft() + 200);
            objects.modify(crossTabOf(doc), moved);
            assertEquals(SummaryOperation.maximum, ((ISummaryField) crossTabOf(doc).getCrossTabDefinition()
                    .getSummaryFields().getSummary(0).getSummaryField()).getOperation());
            assertExportsCells(doc, maxima);
            assertReopenedCells(doc, dir, maxima);
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xtab_summary_sales");
        }
    }

    /** The sum changed to the maximum through modifySummary on a new report, the report header grown for the
     * taller cross-tab, is one undo unit: one undo brings SQL's sums and the header's height back and leaves the unit
     * before the change last, and redo SQL's maxima (before: two units, the second only shrinking the header). */
    @Test
    void aChangedSummaryIsOneUndoUnit() throws Exception
    {
        // SQL: SELECT region, product, sum(amount), max(amount) FROM xtab_summary_sales GROUP BY CUBE (region, product).
        String sums = "Ink Pens Total 407.50 172.50 235.00 East 195.00 140.00 55.00 North 52.50 12.50 40.00"
                + " West 160.00 20.00 140.00";
        String maxima = "Ink Pens Total 100.00 100.00 80.00 East 100.00 100.00 35.00 North 40.00 12.50 40.00"
                + " West 80.00 20.00 80.00";
        ReportClientDocument doc = salesCrossTabReport(SummaryOperation.sum);
        try
        {
            Object lastUnit = doc.getUndoManager().getLastUndoUnit();
            int height = reportHeader(doc).getHeight();
            doc.getReportDefController().getReportObjectController().getCrossTabObjectController()
                    .modifySummary(crossTabOf(doc), summaryOfAmount(doc, SummaryOperation.maximum), 0);
            doc.getUndoManager().undoTo(doc.getUndoManager().getLastUndoUnit());
            assertSame(lastUnit, doc.getUndoManager().getLastUndoUnit());
            assertEquals(height, reportHeader(doc).getHeight());
            assertExportsCells(doc, sums);
            doc.getUndoManager().redoTo(doc.getUndoManager().getLastRedoUnit());
            assertExportsCells(doc, maxima);
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xtab_summary_sales");
        }
    }

    /** The third of three summaries (sum, count, maximum of the amounts) moved to the front through
     * moveSummary: the SDK's cross-tab and the export show the maximum, the sum and the count in that order with SQL's
     * values, also after saveAs and open (before: "Index 2 out of bounds for length 2" and the sum was lost). */
    @Test
    void aSummaryMovedToTheFrontKeepsAllThreeSummaries(@TempDir Path dir) throws Exception
    {
        // SQL: SELECT region, product, max(amount), sum(amount), count(amount) FROM xtab_summary_sales
        // GROUP BY CUBE (region, product).
        String cells = "Ink Pens Total 100.00 100.00 80.00 407.50 172.50 235.00 10.00 5.00 5.00"
                + " East 100.00 100.00 35.00 195.00 140.00 55.00 4.00 2.00 2.00"
                + " North 40.00 12.50 40.00 52.50 12.50 40.00 2.00 1.00 1.00"
                + " West 80.00 20.00 80.00 160.00 20.00 140.00 4.00 2.00 2.00";
        ReportClientDocument doc = salesCrossTabReport(SummaryOperation.sum, SummaryOperation.count, SummaryOperation.maximum);
        try
        {
            doc.getReportDefController().getReportObjectController().getCrossTabObjectController()
                    .moveSummary(crossTabOf(doc), 2, 0);
            ICrossTabDefinition def = crossTabOf(doc).getCrossTabDefinition();
            assertEquals(3, def.getSummaryFields().size());
            assertEquals(SummaryOperation.maximum,
                    ((ISummaryField) def.getSummaryFields().getSummary(0).getSummaryField()).getOperation());
            assertEquals(SummaryOperation.sum,
                    ((ISummaryField) def.getSummaryFields().getSummary(1).getSummaryField()).getOperation());
            assertExportsCells(doc, cells);
            assertReopenedCells(doc, dir, cells);
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xtab_summary_sales");
        }
    }

    /** A new report's cross-tab (rows region, columns product) pivoted through CrossTabObjectController.pivot:
     * the SDK's cross-tab has product on the rows and region on the columns, and the export shows SQL's sums that
     * way; undo sets it back, and after redo saveAs and open keep the pivot (before: "conditionField is null", with
     * region on both axes, and undo failed "name is null"). */
    @Test
    void aPivotedCrossTabOfANewReportShowsTheProductsDownTheRows(@TempDir Path dir) throws Exception
    {
        // SQL: SELECT product, region, sum(amount) FROM xtab_summary_sales GROUP BY CUBE (product, region).
        String cells = "East North West Total 407.50 195.00 52.50 160.00 Ink 172.50 140.00 12.50 20.00"
                + " Pens 235.00 55.00 40.00 140.00";
        ReportClientDocument doc = salesCrossTabReport(SummaryOperation.sum);
        try
        {
            doc.getReportDefController().getReportObjectController().getCrossTabObjectController()
                    .pivot(crossTabOf(doc));
            ICrossTabDefinition def = crossTabOf(doc).getCrossTabDefinition();
            assertEquals("product", def.getRowGroups().getGroup(0).getConditionField().getName());
            assertEquals("region", def.getColumnGroups().getGroup(0).getConditionField().getName());
            assertExportsCells(doc, cells);
            doc.getUndoManager().undoTo(doc.getUndoManager().getLastUndoUnit());
            assertEquals("region", crossTabOf(doc).getCrossTabDefinition().getRowGroups().getGroup(0)
                    .getConditionField().getName());
            assertExportsCells(doc, "Ink Pens Total 407.50 172.50 235.00 East 195.00 140.00 55.00 North 52.50 12.50"
                    + " 40.00 West 160.00 20.00 140.00");
            doc.getUndoManager().redoTo(doc.getUndoManager().getLastRedoUnit());
            assertReopenedCells(doc, dir, cells);
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xtab_summary_sales");
        }
    }

    /** The only row group (region) moved to the columns before product through moveGroup: the
     * export shows SQL's sums by region and product across the columns, also after undo and redo and after saveAs and
     * open (before: the export after undo and redo never ended, the text export repeating its first horizontal page). */
    @Test
    void aRowGroupMovedToTheColumnsIsRedoneAndSaved(@TempDir Path dir) throws Exception
    {
        // SQL: SELECT region, product, sum(amount) FROM xtab_summary_sales GROUP BY ROLLUP (region, product); the text
        // export breaks the ten columns over two horizontal pages.
        String[] cells = { "Total East East East North North Ink Pens Ink Total 407.50 195.00 140.00 55.00 52.50 12.50",
                "North West West West 40.00 160.00 20.00 140.00" };
        ReportClientDocument doc = salesCrossTabReport(SummaryOperation.sum);
        try
        {
            doc.getReportDefController().getReportObjectController().getCrossTabObjectController()
                    .moveGroup(crossTabOf(doc), true, 0, false, 0, false);
            assertEquals(0, crossTabOf(doc).getCrossTabDefinition().getRowGroups().size());
            assertExportsCells(doc, cells[1]);
            doc.getUndoManager().undoTo(doc.getUndoManager().getLastUndoUnit());
            assertExportsCells(doc, "Ink Pens Total 407.50 172.50 235.00 East 195.00 140.00 55.00");
            doc.getUndoManager().redoTo(doc.getUndoManager().getLastRedoUnit());
            assertTimeoutPreemptively(Duration.ofSeconds(120), () -> assertExportsCells(doc, cells[0]));
            assertExportsCells(doc, cells[1]);
            assertReopenedCells(doc, dir, cells[0]);
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xtab_summary_sales");
        }
    }

    /** With rows region and city, the city moved above the region through moveGroup: the export
     * shows each city with its region under it and SQL's sums, also after undo and redo and after saveAs and open
     * (before: every export failed "Formula field name is duplicate: Row #{...} Order"). */
    @Test
    void aSecondRowGroupMovedFirstShowsEachCityWithItsRegion(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xtab_city_first",
                "CREATE TABLE xtab_city_first (region varchar(20), city varchar(20), product varchar(20), amount numeric(8,2))",
                "INSERT INTO xtab_city_first VALUES ('East', 'Albany', 'Ink', 10), ('East', 'Boston', 'Pens', 5),"
                        + " ('West', 'Reno', 'Ink', 7), ('West', 'Reno', 'Pens', 2)");
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            doc.getDatabaseController().addTable(postgresTable("xtab_city_first"), null);
            CrossTabObject crossTab = new CrossTabObject();
            crossTab.getCrossTabDefinition().getRowGroups().add(group(doc, "region"));
            crossTab.getCrossTabDefinition().getRowGroups().add(group(doc, "city"));
            crossTab.getCrossTabDefinition().getColumnGroups().add(group(doc, "product"));
            crossTab.getCrossTabDefinition().getSummaryFields().add(sumOfAmount(doc));
            doc.getReportDefController().getReportObjectController().add(crossTab, reportHeader(doc), -1);
            doc.getReportDefController().getReportObjectController().getCrossTabObjectController()
                    .moveGroup(crossTabOf(doc), true, 1, true, 0, false);
            // SQL: SELECT city, region, product, sum(amount) FROM xtab_city_first GROUP BY ROLLUP (city, region), product
            // and the same without product.
            String cells = "Ink Pens Total 24.00 17.00 7.00 Albany 10.00 10.00 0.00 Albany East 10.00 10.00 0.00"
                    + " Boston 5.00 0.00 5.00 Boston East 5.00 0.00 5.00 Reno 9.00 7.00 2.00 Reno West 9.00 7.00 2.00";
            assertExportsCells(doc, cells);
            doc.getUndoManager().undoTo(doc.getUndoManager().getLastUndoUnit());
            assertExportsCells(doc, "East 15.00 10.00 5.00 East Albany 10.00 10.00 0.00");
            doc.getUndoManager().redoTo(doc.getUndoManager().getLastRedoUnit());
            assertExportsCells(doc, cells);
            assertReopenedCells(doc, dir, cells);
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xtab_city_first");
        }
    }

    /** Removing the first of two row groups (region, city) leaves the cross-tab with the city rows and
     * SQL's sums, undoable, also after saveAs and open, where the region put back first shows each city under its
     * region (before: "Index 2 out of bounds for length 2"; the city labels then showed the regions). */
    @Test
    void removingTheFirstOfTwoRowGroupsKeepsTheOther(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xtab_group_rm",
                "CREATE TABLE xtab_group_rm (region varchar(20), city varchar(20), product varchar(20), amount numeric(8,2))",
                "INSERT INTO xtab_group_rm VALUES ('East', 'Albany', 'Ink', 10), ('East', 'Boston', 'Pens', 5),"
                        + " ('West', 'Reno', 'Ink', 7), ('West', 'Reno', 'Pens', 2)");
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            doc.getDatabaseController().addTable(postgresTable("xtab_group_rm"), null);
            CrossTabObject crossTab = new CrossTabObject();
            crossTab.getCrossTabDefinition().getRowGroups().add(group(doc, "region"));
            crossTab.getCrossTabDefinition().getRowGroups().add(group(doc, "city"));
            crossTab.getCrossTabDefinition().getColumnGroups().add(group(doc, "product"));
            crossTab.getCrossTabDefinition().getSummaryFields().add(sumOfAmount(doc));
            ReportObjectController objects = doc.getReportDefController().getReportObjectController();
            objects.add(crossTab, reportHeader(doc), -1);
            ICrossTabObject added = (ICrossTabObject) objects.getReportObjectsByKind(ReportObjectKind.crosstab)
                    .getReportObject(0);
            objects.getCrossTabObjectController().removeRowGroup(added, 0);
            ICrossTabObject kept = (ICrossTabObject) objects.getReportObjectsByKind(ReportObjectKind.crosstab)
                    .getReportObject(0);
            assertEquals(1, kept.getCrossTabDefinition().getRowGroups().size());
            assertEquals("city", kept.getCrossTabDefinition().getRowGroups().getGroup(0).getConditionField().getName());
            // SQL: SELECT city, product, sum(amount) FROM xtab_group_rm GROUP BY CUBE (city, product).
            String cells = "Ink Pens Total 24.00 17.00 7.00 Albany 10.00 10.00 0.00 Boston 5.00 0.00 5.00"
                    + " Reno 9.00 7.00 2.00";
            assertExportsCells(doc, cells);
            doc.getUndoManager().undoTo(doc.getUndoManager().getLastUndoUnit());
            assertExportsCells(doc, "East 15.00 10.00 5.00 East Albany 10.00 10.00 0.00");
            doc.getUndoManager().redoTo(doc.getUndoManager().getLastRedoUnit());
            assertExportsCells(doc, cells);
            doc.saveAs("xtab_group_rm.rpt", dir.toString(), 1);
            doc.close();
            ReportClientDocument back = new ReportClientDocument();
            back.open(dir.resolve("xtab_group_rm.rpt").toString(), 0);
            try
            {
                back.getDatabaseController().logon("rpttest", "rpttest");
                back.getRowsetController().refresh();
                assertExportsCells(back, cells);
                // the region put back before the city: each city under its region
                ReportObjectController reopened = back.getReportDefController().getReportObjectController();
                reopened.getCrossTabObjectController().addRow((ICrossTabObject) reopened.getReportObjectsByKind(
                        ReportObjectKind.crosstab).getReportObject(0), group(back, "region"), 0);
                assertExportsCells(back, "East 15.00 10.00 5.00 East Albany 10.00 10.00 0.00 East Boston 5.00 0.00 5.00"
                        + " West 9.00 7.00 2.00 West Reno 9.00 7.00 2.00");
            }
            finally
            {
                back.close();
            }
        }
        finally
        {
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xtab_group_rm");
        }
    }

    /** A cross-tab of region by product with the sum of the amounts on the PostgreSQL table 'table', in the report
     * header of the report postgresReport gives. */
    private static ICrossTabObject regionByProduct(ReportClientDocument doc) throws Exception
    {
        CrossTabObject crossTab = new CrossTabObject();
        crossTab.getCrossTabDefinition().getRowGroups().add(group(doc, "region"));
        crossTab.getCrossTabDefinition().getColumnGroups().add(group(doc, "product"));
        crossTab.getCrossTabDefinition().getSummaryFields().add(sumOfAmount(doc));
        ReportObjectController objects = doc.getReportDefController().getReportObjectController();
        objects.add(crossTab, reportHeader(doc), -1);
        return (ICrossTabObject) objects.getReportObjectsByKind(ReportObjectKind.crosstab).getReportObject(0);
    }

    /** The summary cell (0, 0, 0), the sums per region and product, given 0 decimals rounded to the unit
     * and a red font through modifyEmbeddedObject prints them so, also after saveAs and open (before: 2 decimals and
     * black, the request carried the old cell, and the file kept only the cells' bounds). */
    @Test
    void aSummaryCellFormatIsPrintedAndSaved(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = postgresReport("xtab_cell_fmt", "('East', 'Ink', 100.40)", "('East', 'Pens', 50)",
                "('West', 'Ink', 72.60)", "('West', 'Pens', 185.25)");
        // SQL: SELECT region, product, sum(amount) ... GROUP BY CUBE (region, product); round(sum) for the cells.
        String cells = "Ink Pens Total 408.25 173.00 235.25 East 150.40 100 50 West 257.85 73 185";
        try
        {
            ICrossTabObject crossTab = regionByProduct(doc);
            IFieldObject cell = crossTab.getCrossTabFormat().getSummaryCell(0, 0, 0);
            IFieldObject changed = (IFieldObject) cell.clone(true);
            changed.getFieldFormat().getCommonFormat().setEnableSystemDefault(false);
            changed.getFieldFormat().getNumericFormat().setNDecimalPlaces(0);
            changed.getFieldFormat().getNumericFormat().setRoundingFormat(RoundingType.roundToUnit);
            changed.getFontColor().setColor(Color.red);
            doc.getReportDefController().getReportObjectController().getCrossTabObjectController()
                    .modifyEmbeddedObject(crossTab, cell, changed);
            assertExportsCells(doc, cells);
            doc.saveAs("xtab_cell_fmt.rpt", dir.toString(), 1);
            doc.close();
            ReportClientDocument back = new ReportClientDocument();
            back.open(dir.resolve("xtab_cell_fmt.rpt").toString(), 0);
            try
            {
                back.getDatabaseController().logon("rpttest", "rpttest");
                back.getRowsetController().refresh();
                assertExportsCells(back, cells);
                ICrossTabObject reopened = (ICrossTabObject) back.getReportDefController().getReportObjectController()
                        .getReportObjectsByKind(ReportObjectKind.crosstab).getReportObject(0);
                assertEquals(Color.red, reopened.getCrossTabFormat().getSummaryCell(0, 0, 0).getFontColor().getColor());
            }
            finally
            {
                back.close();
            }
        }
        finally
        {
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xtab_cell_fmt");
        }
    }

    /** The number of lines the PDF export draws: the "x y m" operators of its raw (inflated) content streams. */
    private static long pdfStrokes(ReportClientDocument doc) throws Exception
    {
        byte[] pdf = doc.getPrintOutputController().export(ReportExportFormat.PDF).readAllBytes();
        String raw = new String(pdf, java.nio.charset.StandardCharsets.ISO_8859_1);
        long moves = 0;
        for (int at = raw.indexOf("stream\n"); at >= 0; at = raw.indexOf("stream\n", at + 1))
            moves += Arrays.stream(ExportReportJobTest.inflate(pdf, at + 7).split("\n")).filter(line -> line.endsWith(" m")).count();
        return moves;
    }

    /** A new cross-tab's gridlines are kept by saveAs and open: it still shows them and its PDF strokes
     * the same lines (before: showGridlines false and no cell lines in the reopened report). */
    @Test
    void aCrossTabKeepsItsGridlinesAfterOpen(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = postgresReport("xtab_gridlines", "('East', 'Ink', 100)", "('East', 'Pens', 50)",
                "('West', 'Ink', 72.50)", "('West', 'Pens', 185)");
        try
        {
            assertTrue(regionByProduct(doc).getCrossTabFormat().getCrossTabStyle().isShowGridlines());
            doc.saveAs("xtab_gridlines.rpt", dir.toString(), 1);
            long strokes = pdfStrokes(doc);
            doc.close();
            ReportClientDocument back = new ReportClientDocument();
            back.open(dir.resolve("xtab_gridlines.rpt").toString(), 0);
            try
            {
                back.getDatabaseController().logon("rpttest", "rpttest");
                ICrossTabObject reopened = (ICrossTabObject) back.getReportDefController().getReportObjectController()
                        .getReportObjectsByKind(ReportObjectKind.crosstab).getReportObject(0);
                assertTrue(reopened.getCrossTabFormat().getCrossTabStyle().isShowGridlines());
                assertEquals(strokes, pdfStrokes(back));
            }
            finally
            {
                back.close();
            }
        }
        finally
        {
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xtab_gridlines");
        }
    }

    /** The number of texts the PDF export fills in red: the "1 0 0 sc" operators of its raw (inflated) content streams. */
    private static long pdfReds(ReportClientDocument doc) throws Exception
    {
        return pdfFills(doc, "1 0 0 sc");
    }

    /** The number of 'fill' operators (e.g. "0 0 1 sc", blue) in the raw (inflated) content streams of the PDF export. */
    private static long pdfFills(ReportClientDocument doc, String fill) throws Exception
    {
        byte[] pdf = doc.getPrintOutputController().export(ReportExportFormat.PDF).readAllBytes();
        String raw = new String(pdf, StandardCharsets.ISO_8859_1);
        long reds = 0;
        for (int at = raw.indexOf("stream\n"); at >= 0; at = raw.indexOf("stream\n", at + 1))
            reds += Arrays.stream(ExportReportJobTest.inflate(pdf, at + 7).split("\n")).filter(fill::equals).count();
        return reds;
    }

    /** The summary cell given a red font with its number format left on the system default prints red,
     * also after saveAs and open (before: black after open, the forward converter copied only the bounds of a cell on
     * the system default); its decimals still follow the system default (2). */
    @Test
    void aRedSummaryCellOnTheSystemDefaultStaysRedAfterOpen(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = postgresReport("xtab_red_cell", "('East', 'Ink', 100.40)", "('East', 'Pens', 50)",
                "('West', 'Ink', 72.60)", "('West', 'Pens', 185.25)");
        // SQL: SELECT region, product, sum(amount) ... GROUP BY CUBE (region, product).
        String cells = "Ink Pens Total 408.25 173.00 235.25 East 150.40 100.40 50.00 West 257.85 72.60 185.25";
        try
        {
            ICrossTabObject crossTab = regionByProduct(doc);
            IFieldObject cell = crossTab.getCrossTabFormat().getSummaryCell(0, 0, 0);
            IFieldObject changed = (IFieldObject) cell.clone(true);
            assertTrue(changed.getFieldFormat().getCommonFormat().getEnableSystemDefault());
            changed.getFieldFormat().getNumericFormat().setNDecimalPlaces(0);
            changed.getFieldFormat().getNumericFormat().setRoundingFormat(RoundingType.roundToUnit);
            changed.getFontColor().setColor(Color.red);
            doc.getReportDefController().getReportObjectController().getCrossTabObjectController()
                    .modifyEmbeddedObject(crossTab, cell, changed);
            assertExportsCells(doc, cells);
            doc.saveAs("xtab_red_cell.rpt", dir.toString(), 1);
            assertEquals(4, pdfReds(doc));
            doc.close();
            ReportClientDocument back = new ReportClientDocument();
            back.open(dir.resolve("xtab_red_cell.rpt").toString(), 0);
            try
            {
                back.getDatabaseController().logon("rpttest", "rpttest");
                back.getRowsetController().refresh();
                assertExportsCells(back, cells);
                assertEquals(4, pdfReds(back));
                ICrossTabObject reopened = (ICrossTabObject) back.getReportDefController().getReportObjectController()
                        .getReportObjectsByKind(ReportObjectKind.crosstab).getReportObject(0);
                assertEquals(Color.red, reopened.getCrossTabFormat().getSummaryCell(0, 0, 0).getFontColor().getColor());
            }
            finally
            {
                back.close();
            }
        }
        finally
        {
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xtab_red_cell");
        }
    }

    /** The summary cell (0, 0, 0) given a yellow background and the font colour formula 'if
     * CurrentFieldValue > 100 then crBlue else crBlack' (number format on the system default) prints only 130.00 blue,
     * also after saveAs and open (before: every inner cell blue on the new report, none after open). */
    @Test
    void aConditionalFontColourOfASummaryCellFollowsEachCellsValue(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = postgresReport("xtab_font_colour", "('East', 'Ink', 65)", "('East', 'Pens', 130)",
                "('North', 'Ink', 12.50)", "('North', 'Pens', 40)", "('West', 'Ink', 95)", "('West', 'Pens', 65)");
        try
        {
            ICrossTabObject crossTab = regionByProduct(doc);
            IFieldObject cell = crossTab.getCrossTabFormat().getSummaryCell(0, 0, 0);
            IFieldObject changed = (IFieldObject) cell.clone(true);
            changed.getBorder().setBackgroundColor(Color.yellow);
            ConditionFormula formula = new ConditionFormula();
            formula.setText("if CurrentFieldValue > 100 then crBlue else crBlack");
            changed.getFontColor().getConditionFormulas().setFormula(FontColorConditionFormulaType.color, formula);
            doc.getReportDefController().getReportObjectController().getCrossTabObjectController()
                    .modifyEmbeddedObject(crossTab, cell, changed);
            doc.saveAs("xtab_font_colour.rpt", dir.toString(), 1);
            assertEquals(1, pdfFills(doc, "0 0 1 sc"));
            doc.close();
            ReportClientDocument back = new ReportClientDocument();
            back.open(dir.resolve("xtab_font_colour.rpt").toString(), 0);
            try
            {
                back.getDatabaseController().logon("rpttest", "rpttest");
                assertEquals(1, pdfFills(back, "0 0 1 sc"));
            }
            finally
            {
                back.close();
            }
        }
        finally
        {
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xtab_font_colour");
        }
    }

    private interface CrossTabChange
    {
        void apply(CrossTabObjectController crossTabs, ICrossTabObject crossTab) throws Exception;
    }

    /** Undo of a summary added (Sum of qty), of a style change (both grand totals suppressed) and of a row group changed
     * to the date sold, monthly, sets the cross-tab back as it was, redo applies the change again, and the undone
     * report is saved as it was (before: each undo failed "name is null", the undo request named no cross-tab). */
    @Test
    void undoSetsACrossTabBackAfterASummaryAStyleAndAGroupChange(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xtab_undo",
                "CREATE TABLE xtab_undo (region varchar(20), product varchar(20), amount numeric(8,2), qty int, sold date)",
                "INSERT INTO xtab_undo VALUES ('East', 'Ink', 10, 1, '2024-01-05'), ('East', 'Pens', 5, 2, '2024-02-05'),"
                        + " ('West', 'Ink', 7, 3, '2024-04-05'), ('West', 'Pens', 2, 4, '2024-05-05')");
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            doc.getDatabaseController().addTable(postgresTable("xtab_undo"), null);
            ICrossTabObject added = regionByProduct(doc);
            CrossTabObjectController crossTabs = doc.getReportDefController().getReportObjectController()
                    .getCrossTabObjectController();
            // SQL: SELECT region, product, sum(amount), sum(qty) ... GROUP BY CUBE (region, product); the same by
            // to_char(sold, 'FMMM/YY').
            String cells = "Ink Pens Total 24.00 17.00 7.00 East 15.00 10.00 5.00 West 9.00 7.00 2.00";
            assertExportsCells(doc, cells);
            CrossTabChange[] changes = {
                    (c, x) -> {
                        CrossTabSummary qty = summaryOfAmount(doc, SummaryOperation.sum);
                        ((SummaryField) qty.getSummaryField()).setSummarizedField(field(doc, "qty"));
                        c.addSummary(x, qty, -1);
                    },
                    (c, x) -> {
                        CrossTabStyle style = (CrossTabStyle) x.getCrossTabFormat().getCrossTabStyle().clone(true);
                        style.setSuppressRowGrandTotals(true);
                        style.setSuppressColumnGrandTotals(true);
                        c.changeCrossTabStyle(x, style);
                    },
                    (c, x) -> {
                        Group sold = group(doc, "sold");
                        DateGroupOptions monthly = new DateGroupOptions();
                        monthly.setDateCondition(DateCondition.monthly);
                        sold.setOptions(monthly);
                        c.changeRowGroup(x, sold, 0);
                    } };
            String[] changed = { "Total 24.00 17.00 7.00 10.00 4.00 6.00 East 15.00 10.00 5.00 3.00 1.00 2.00",
                    "Ink Pens East 10.00 5.00 West 7.00 2.00",
                    "Total 24.00 17.00 7.00 1/24 10.00 10.00 0.00 2/24 5.00 0.00 5.00 4/24 7.00 7.00 0.00" };
            for (int i = 0; i < changes.length; i++)
            {
                changes[i].apply(crossTabs, (ICrossTabObject) doc.getReportDefController().getReportObjectController()
                        .getReportObjectsByKind(ReportObjectKind.crosstab).getReportObject(0));
                assertExportsCells(doc, changed[i]);
                doc.getUndoManager().undoTo(doc.getUndoManager().getLastUndoUnit());
                assertExportsCells(doc, cells);
                doc.getUndoManager().redoTo(doc.getUndoManager().getLastRedoUnit());
                assertExportsCells(doc, changed[i]);
                doc.getUndoManager().undoTo(doc.getUndoManager().getLastUndoUnit());
            }
            doc.saveAs("xtab_undo.rpt", dir.toString(), 1);
            doc.close();
            ReportClientDocument back = new ReportClientDocument();
            back.open(dir.resolve("xtab_undo.rpt").toString(), 0);
            try
            {
                back.getDatabaseController().logon("rpttest", "rpttest");
                back.getRowsetController().refresh();
                assertExportsCells(back, cells);
            }
            finally
            {
                back.close();
            }
        }
        finally
        {
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xtab_undo");
        }
    }

    /** A cross-tab on a new report on the PostgreSQL table 'table' (id, region, city, product, amount,
     * qty): rows region and city, columns product, Sum of amount and Sum of qty, in the report header. */
    private static ReportClientDocument regionCityCrossTab(String table) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS " + table, "CREATE TABLE " + table + " (id int,"
                + " region varchar(20), city varchar(20), product varchar(20), amount numeric(8,2), qty int)",
                "INSERT INTO " + table + " VALUES (1, 'East', 'Albany', 'Ink', 10.40, 1),"
                        + " (2, 'East', 'Boston', 'Pens', 5, 2), (3, 'West', 'Reno', 'Ink', 7.60, 3),"
                        + " (4, 'West', 'Reno', 'Pens', 2, 4)");
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        doc.getDatabaseController().addTable(postgresTable(table), null);
        CrossTabObject crossTab = new CrossTabObject();
        crossTab.getCrossTabDefinition().getRowGroups().add(group(doc, "region"));
        crossTab.getCrossTabDefinition().getRowGroups().add(group(doc, "city"));
        crossTab.getCrossTabDefinition().getColumnGroups().add(group(doc, "product"));
        crossTab.getCrossTabDefinition().getSummaryFields().add(sumOfAmount(doc));
        CrossTabSummary qty = sumOfAmount(doc);
        ((SummaryField) qty.getSummaryField()).setSummarizedField(field(doc, "qty"));
        crossTab.getCrossTabDefinition().getSummaryFields().add(qty);
        doc.getReportDefController().getReportObjectController().add(crossTab, reportHeader(doc), -1);
        return doc;
    }

    /** The summary cell (0, 0, 0) of the report's cross-tab given 0 decimals rounded to the unit and a red font
     * through modifyEmbeddedObject. */
    private static void formatFirstCell(ReportClientDocument doc) throws Exception
    {
        IFieldObject cell = crossTabOf(doc).getCrossTabFormat().getSummaryCell(0, 0, 0);
        IFieldObject changed = (IFieldObject) cell.clone(true);
        changed.getFieldFormat().getCommonFormat().setEnableSystemDefault(false);
        changed.getFieldFormat().getNumericFormat().setNDecimalPlaces(0);
        changed.getFieldFormat().getNumericFormat().setRoundingFormat(RoundingType.roundToUnit);
        changed.getFontColor().setColor(Color.red);
        doc.getReportDefController().getReportObjectController().getCrossTabObjectController()
                .modifyEmbeddedObject(crossTabOf(doc), cell, changed);
    }

    /** A summary cell's colour and decimals set on the live objects of the SDK's cross-tab print (the
     * regions' cells red and rounded), undo and redo, and are kept by saveAs and open (before: each setter failed
     * ClassCastException ReportObjects -> ICrossTabObject, the cross-tab was looked for at a group label's depth). */
    @Test
    void aSummaryCellChangedOnTheLiveCrossTabPrintsAndIsSaved(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = regionCityCrossTab("xtab_live_cell");
        try
        {
            ISummaryInfo summaryInfo = (ISummaryInfo) doc.getReportDocument().getSummaryInfo().clone(true);
            summaryInfo.setTitle("Sales"); // the PDF export needs one
            doc.modifySummaryInfo(summaryInfo);
            IFieldObject cell = crossTabOf(doc).getCrossTabFormat().getSummaryCell(0, 0, 0);
            cell.getFontColor().setColor(Color.red);
            cell.getFieldFormat().getCommonFormat().setEnableSystemDefault(false);
            cell.getFieldFormat().getNumericFormat().setRoundingFormat(RoundingType.roundToUnit);
            cell.getFieldFormat().getNumericFormat().setNDecimalPlaces(0);
            // SQL: SELECT region, product, round(sum(amount)) FROM xtab_live_cell GROUP BY ROLLUP (region, product).
            String cells = "East 15.40 10 5 3.00 1.00 2.00 East Albany 10.40 10.40 0.00 1.00 1.00 0.00 East Boston 5.00"
                    + " 0.00 5.00 2.00 0.00 2.00 West 9.60 8 2 7.00 3.00 4.00";
            assertExportsCells(doc, cells);
            assertEquals(4, pdfReds(doc));
            doc.getUndoManager().undoTo(doc.getUndoManager().getLastUndoUnit()); // the decimals
            assertExportsCells(doc, "East 15.40 10.00 5.00 3.00 1.00 2.00 East Albany");
            doc.getUndoManager().redoTo(doc.getUndoManager().getLastRedoUnit());
            assertReopenedCells(doc, dir, cells);
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xtab_live_cell");
        }
    }

    /** After the first of two row groups (region, city) is removed, the summary cell of the city
     * and product given 0 decimals and red prints SQL's sums so, undone and redone, also after saveAs and open
     * (before: NullPointerException in ReportObjectUpdater, the SDK's cross-tab kept the region's cells). */
    @Test
    void aCellFormattedAfterARowGroupRemovalIsPrinted(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = regionCityCrossTab("xtab_row_rm_cell");
        try
        {
            doc.getReportDefController().getReportObjectController().getCrossTabObjectController()
                    .removeRowGroup(crossTabOf(doc), 0);
            formatFirstCell(doc);
            assertEquals(Color.red, crossTabOf(doc).getCrossTabFormat().getSummaryCell(0, 0, 0).getFontColor()
                    .getColor());
            // SQL: SELECT city, product, sum(amount), sum(qty) FROM xtab_row_rm_cell GROUP BY CUBE (city, product);
            // round(sum(amount)) for the cells.
            String cells = "Ink Pens Total 25.00 18.00 7.00 10.00 4.00 6.00 Albany 10.40 10 0 1.00 1.00 0.00"
                    + " Boston 5.00 0 5 2.00 0.00 2.00 Reno 9.60 8 2 7.00 3.00 4.00";
            assertExportsCells(doc, cells);
            doc.getUndoManager().undoTo(doc.getUndoManager().getLastUndoUnit());
            assertExportsCells(doc, "Albany 10.40 10.40 0.00 1.00 1.00 0.00");
            doc.getUndoManager().redoTo(doc.getUndoManager().getLastRedoUnit());
            assertExportsCells(doc, cells);
            assertReopenedCells(doc, dir, cells);
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xtab_row_rm_cell");
        }
    }

    /** After the first of two row groups (region, city) is removed, the summaries moved (qty
     * first) and a Count of the ids added are undone and redone: the SDK's cross-tab and the export follow each step
     * with SQL's values, also after saveAs and open (before: undo failed ClassCastException FieldObject -> ITextObject
     * and the SDK's object kept the change). */
    @Test
    void summariesMovedAndAddedAfterARowGroupRemovalAreUndoneAndRedone(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = regionCityCrossTab("xtab_row_rm_moved");
        try
        {
            CrossTabObjectController crossTabs = doc.getReportDefController().getReportObjectController()
                    .getCrossTabObjectController();
            crossTabs.removeRowGroup(crossTabOf(doc), 0);
            // SQL: SELECT city, product, sum(amount), sum(qty), count(id) FROM xtab_row_rm_moved GROUP BY CUBE (city, product).
            String cells = "Ink Pens Total 25.00 18.00 7.00 10.00 4.00 6.00 Albany 10.40 10.40 0.00 1.00 1.00 0.00"
                    + " Boston 5.00 0.00 5.00 2.00 0.00 2.00 Reno 9.60 7.60 2.00 7.00 3.00 4.00";
            crossTabs.moveSummary(crossTabOf(doc), 1, 0);
            assertExportsCells(doc, "Albany 1.00 1.00 0.00 10.40 10.40 0.00 Boston 2.00 0.00 2.00 5.00 0.00 5.00");
            doc.getUndoManager().undoTo(doc.getUndoManager().getLastUndoUnit());
            assertExportsCells(doc, cells);
            CrossTabSummary count = summaryOfAmount(doc, SummaryOperation.count);
            ((SummaryField) count.getSummaryField()).setSummarizedField(field(doc, "id"));
            crossTabs.addSummary(crossTabOf(doc), count, -1);
            String counted = "Albany 10.40 10.40 0.00 1.00 1.00 0.00 1.00 1.00 0.00 Boston 5.00 0.00 5.00 2.00 0.00"
                    + " 2.00 1.00 0.00 1.00";
            assertExportsCells(doc, counted);
            doc.getUndoManager().undoTo(doc.getUndoManager().getLastUndoUnit());
            assertEquals(2, crossTabOf(doc).getCrossTabDefinition().getSummaryFields().size());
            assertExportsCells(doc, cells);
            doc.getUndoManager().redoTo(doc.getUndoManager().getLastRedoUnit());
            assertEquals(3, crossTabOf(doc).getCrossTabDefinition().getSummaryFields().size());
            assertExportsCells(doc, counted);
            assertReopenedCells(doc, dir, counted);
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xtab_row_rm_moved");
        }
    }

    /** The summary cells of the regions and products given 0 decimals and red, then the cross-tab
     * moved 200 twips to the right and a Count of the ids added: three undos take the count, the move and the format
     * back, three redos put them back, with SQL's values printed at each step, also after saveAs and open (before: the
     * SDK's cross-tab stayed where it was after the move and went there on its undo, the undo after the count's took
     * back the section's growth only, and the undo of the format failed "paramReportObject is null"). */
    @Test
    void aCellFormatAndLaterChangesAreUndoneAndRedoneStepByStep(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = regionCityCrossTab("xtab_row_rm_undo");
        try
        {
            formatFirstCell(doc);
            ICrossTabObject moved = (ICrossTabObject) crossTabOf(doc).clone(true);
            moved.setLeft(moved.getLeft() + 200);
            doc.getReportDefController().getReportObjectController().modify(crossTabOf(doc), moved);
            assertEquals(moved.getLeft(), crossTabOf(doc).getLeft());
            CrossTabSummary count = summaryOfAmount(doc, SummaryOperation.count);
            ((SummaryField) count.getSummaryField()).setSummarizedField(field(doc, "id"));
            doc.getReportDefController().getReportObjectController().getCrossTabObjectController()
                    .addSummary(crossTabOf(doc), count, -1);
            // SQL: SELECT region, city, product, sum(amount), sum(qty), count(id) FROM xtab_row_rm_undo
            // GROUP BY ROLLUP (region, city), product and the same without product; round(sum(amount)) for the
            // region's cells.
            String[] steps = { "East 15.40 10.40 5.00 3.00 1.00 2.00 East Albany 10.40 10.40 0.00 1.00 1.00 0.00"
                    + " East Boston 5.00 0.00 5.00 2.00 0.00 2.00 West 9.60 7.60 2.00 7.00 3.00 4.00",
                    "East 15.40 10 5 3.00 1.00 2.00 East Albany 10.40 10.40 0.00 1.00 1.00 0.00"
                    + " East Boston 5.00 0.00 5.00 2.00 0.00 2.00 West 9.60 8 2 7.00 3.00 4.00",
                    "East 15.40 10 5 3.00 1.00 2.00 2.00 1.00 1.00 East Albany 10.40 10.40 0.00 1.00 1.00 0.00"
                    + " 1.00 1.00 0.00 East Boston 5.00 0.00 5.00 2.00 0.00 2.00 1.00 0.00 1.00 West 9.60 8 2" };
            assertExportsCells(doc, steps[2]);
            doc.getUndoManager().undoTo(doc.getUndoManager().getLastUndoUnit());
            assertExportsCells(doc, steps[1]);
            doc.getUndoManager().undoTo(doc.getUndoManager().getLastUndoUnit());
            assertEquals(moved.getLeft() - 200, crossTabOf(doc).getLeft());
            assertExportsCells(doc, steps[1]);
            doc.getUndoManager().undoTo(doc.getUndoManager().getLastUndoUnit());
            assertExportsCells(doc, steps[0]);
            assertNotEquals(Color.red, crossTabOf(doc).getCrossTabFormat().getSummaryCell(0, 0, 0).getFontColor()
                    .getColor());
            doc.getUndoManager().redoTo(doc.getUndoManager().getLastRedoUnit());
            assertExportsCells(doc, steps[1]);
            doc.getUndoManager().redoTo(doc.getUndoManager().getLastRedoUnit());
            assertEquals(moved.getLeft(), crossTabOf(doc).getLeft());
            doc.getUndoManager().redoTo(doc.getUndoManager().getLastRedoUnit());
            assertExportsCells(doc, steps[2]);
            assertReopenedCells(doc, dir, steps[2]);
        }
        finally
        {
            doc.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS xtab_row_rm_undo");
        }
    }
}
