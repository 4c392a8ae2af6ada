package com.dranetor.sdk.occa.report.application;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.data.SortDirection;
import com.dranetor.sdk.occa.report.data.SummaryField;
import com.dranetor.sdk.occa.report.data.SummaryOperation;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.data.TopNSort;
import com.dranetor.sdk.occa.report.definition.ChartDefinition;
import com.dranetor.sdk.occa.report.definition.ChartGroupType;
import com.dranetor.sdk.occa.report.definition.ChartObject;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.jalrolor.sdk.occa.report.definition.ChartStyleType;
import com.dranetor.sdk.occa.report.definition.ChartType;
import com.dranetor.sdk.occa.report.definition.IReportDefinition;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.LineStyle;
import com.dranetor.sdk.occa.report.definition.ReportObjects;
import com.dranetor.sdk.occa.report.document.ISummaryInfo;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.dranetor.sdk.occa.report.lib.ReportSDKRuntimeException;
import com.torvevia.reports.loader.OpenReportFileJobTest;
import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A detail chart (the amounts by department) added through the SDK to ExportReportJobTest's people report: it is
 * drawn in the PDF export, and the report saved with it opens again with a bar chart over the department and
 * exports its saved data with the chart. (The viewer's page 1 with the chart: ReportViewerJobTest.) */
public class ChartReportJobTest
{
    private static ChartObject chartIn(ReportObjects objects)
    {
        for (int i = 0; i < objects.size(); i++)
        {
            IReportObject object = objects.getReportObject(i);
            if (object instanceof ChartObject)
                return (ChartObject) object;
        }
        return null;
    }

    /** Adds to the report's header a detail bar chart of the amounts by department, through the SDK. */
    public static void addChart(ReportClientDocument doc) throws Exception
    {
        addChart(doc, new ChartObject());
    }

    private static void addChart(ReportClientDocument doc, ChartObject chart) throws Exception
    {
        Fields fields = doc.getDatabase().getTables().getTable(0).getDataFields();
        ChartDefinition definition = chart.getChartDefinition();
        definition.setChartType(ChartType.detail);
        Fields condition = new Fields(), data = new Fields();
        for (int i = 0; i < fields.size(); i++)
            if ("dept".equals(fields.getField(i).getName()))
                condition.add(fields.getField(i));
            else if ("amount".equals(fields.getField(i).getName()))
                data.add(fields.getField(i));
        definition.setConditionFields(condition);
        definition.setDataFields(data);
        chart.setWidth(5000);
        chart.setHeight(3000);
        IReportDefinition report = doc.getReportDefController().getReportDefinition();
        doc.getReportDefController().getReportObjectController().add(chart,
                report.getReportHeaderArea().getSections().getSection(0), -1);
    }

    private static void assertPdfHasAnImage(ReportClientDocument doc) throws Exception
    {
        String pdf = new String(doc.getPrintOutputController().export(ReportExportFormat.PDF).readAllBytes(),
                StandardCharsets.ISO_8859_1);
        assertTrue(pdf.contains("/Subtype /Image") || pdf.contains("/Subtype/Image"), "no image in the PDF");
    }

    @Test
    void addsABarChartThatIsDrawnSavedAndOpenedAgain(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = ExportReportJobTest.peopleReport();
        try
        {
            addChart(doc);
            assertPdfHasAnImage(doc);
            doc.saveAs("chart.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("chart.rpt").toString(), 0);
        try
        {
            ChartObject reopened = chartIn(back.getReportDefController().getReportDefinition().getReportHeaderArea()
                    .getSections().getSection(0).getReportObjects());
            assertNotNull(reopened, "no chart after open");
            // The kind comes back from the file (the chart style's stored template names it), and
            // the chart keeps its category group.
            assertEquals("pfjgraphics/bar", reopened.getGraphicInstance().getGraphic().getGraphicDescription().getId());
            assertEquals(ChartStyleType.bar, reopened.getChartStyle().getType());
            Fields groups = reopened.getChartDefinition().getConditionFields();
            assertEquals(1, groups.size());
            assertEquals("dept", groups.getField(0).getName());
            // The reopened report exports from its saved data, with the chart's image.
            assertPdfHasAnImage(back);
        }
        finally
        {
            back.close();
        }
    }

    /** Whether the PDF export's pages and images (inflated) hold the chart engine's bar colour, 0x3366CC. */
    private static boolean pdfHasBars(ReportClientDocument doc) throws Exception
    {
        return ExportReportJobTest.pdfPages(doc.getPrintOutputController().export(ReportExportFormat.PDF).readAllBytes())
                .contains("\u0033\u0066\u00cc");
    }

    /** The people table of ExportReportJobTest, titled, without its group and sum. */
    private static ReportClientDocument ungroupedPeopleReport() throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        ISummaryInfo summaryInfo = (ISummaryInfo) doc.getReportDocument().getSummaryInfo().clone(true);
        summaryInfo.setTitle("People");
        doc.modifySummaryInfo(summaryInfo);
        Table table = new Table();
        ConnectionInfo info = new ConnectionInfo();
        info.getAttributes().put("Database DLL", "crdb_javabeans.dll");
        table.setConnectionInfo(info);
        table.setName("people");
        table.setAlias("people");
        table.getDataFields().add(ExportReportJobTest.field("dept", FieldValueType.stringField, 20));
        table.getDataFields().add(ExportReportJobTest.field("amount", FieldValueType.numberField, 8));
        doc.getDatabaseController().addTable(table, null);
        doc.getDatabaseController().setDataSource(Arrays.asList(new ExportReportJobTest.Person("Ann", "A", 10),
                new ExportReportJobTest.Person("Cid", "B", 5)), ExportReportJobTest.Person.class, "people", "people");
        return doc;
    }

    /** A report-header chart, saved with its data (saveAs) and opened again, is drawn from the saved data: with the
     * report grouped (its bars from the saved records) and without a group (no group subtitle is looked up). */
    @Test
    void aReopenedChartIsDrawnFromTheSavedDataWithOrWithoutAGroup(@TempDir Path dir) throws Exception
    {
        for (boolean grouped : new boolean[] { true, false })
        {
            ReportClientDocument doc = grouped ? ExportReportJobTest.peopleReport() : ungroupedPeopleReport();
            try
            {
                addChart(doc);
                assertTrue(pdfHasBars(doc), "no bars before saveAs, grouped: " + grouped);
                doc.saveAs("saved.rpt", dir.toString(), 1);
            }
            finally
            {
                doc.close();
            }
            ReportClientDocument back = new ReportClientDocument();
            back.open(dir.resolve("saved.rpt").toString(), 0);
            try
            {
                assertTrue(pdfHasBars(back), "no bars from the saved data, grouped: " + grouped);
            }
            finally
            {
                back.close();
            }
        }
    }

    /** A title set in the chart's text options and handed to modify is written into the chart's graphic and kept
     * through saveAs and open. */
    @Test
    void aChartsTitleChangedThroughTheSdkIsKeptAndSaved(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = ExportReportJobTest.peopleReport();
        try
        {
            addChart(doc);
            ReportObjects objects = doc.getReportDefController().getReportDefinition().getReportHeaderArea()
                    .getSections().getSection(0).getReportObjects();
            ChartObject chart = chartIn(objects);
            ChartObject changed = (ChartObject) chart.clone(true);
            changed.getChartStyle().getTextOptions().setTitle("Amounts by department");
            doc.getReportDefController().getReportObjectController().modify(chart, changed);
            assertEquals("Amounts by department", chartIn(objects).getChartStyle().getTextOptions().getTitle());
            doc.saveAs("titled.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("titled.rpt").toString(), 0);
        try
        {
            ChartObject reopened = chartIn(back.getReportDefController().getReportDefinition().getReportHeaderArea()
                    .getSections().getSection(0).getReportObjects());
            assertEquals("Amounts by department", reopened.getChartStyle().getTextOptions().getTitle());
        }
        finally
        {
            back.close();
        }
    }

    /** A title set on the text options of the live chart is kept through saveAs and open, and undone
     * (before: the chart's own graphic, written from its style for the modify, sent each of its properties as a request
     * of its own, and the saved chart had no title). */
    @Test
    void aTitleSetOnTheLiveChartIsSavedAndUndone(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = ExportReportJobTest.peopleReport();
        try
        {
            addChart(doc);
            ReportObjects objects = doc.getReportDefController().getReportDefinition().getReportHeaderArea()
                    .getSections().getSection(0).getReportObjects();
            chartIn(objects).getChartStyle().getTextOptions().setTitle("Amounts by department");
            doc.saveAs("live.rpt", dir.toString(), 1);
            doc.getUndoManager().undoTo(doc.getUndoManager().getLastUndoUnit());
            assertNotEquals("Amounts by department", chartIn(objects).getChartStyle().getTextOptions().getTitle());
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("live.rpt").toString(), 0);
        try
        {
            assertEquals("Amounts by department", chartIn(back.getReportDefController().getReportDefinition()
                    .getReportHeaderArea().getSections().getSection(0).getReportObjects()).getChartStyle()
                    .getTextOptions().getTitle());
        }
        finally
        {
            back.close();
        }
    }

    /** A chart given titles through the chart object controller and a background colour (its border) is saved with
     * its style converted (before, the conversion stopped at a region the chart catalogue lacked and dropped the
     * object's formatting): after open it keeps the colour and the titles. */
    @Test
    void aChartsBackgroundColourAndTitlesAreKeptThroughSaveAndOpen(@TempDir Path dir) throws Exception
    {
        Color background = new Color(0xFF, 0xF0, 0xC0);
        ReportClientDocument doc = ExportReportJobTest.peopleReport();
        try
        {
            addChart(doc);
            ReportObjectController objects = doc.getReportDefController().getReportObjectController();
            ReportObjects header = doc.getReportDefController().getReportDefinition().getReportHeaderArea()
                    .getSections().getSection(0).getReportObjects();
            ChartObjectController charts = objects.getChartObjectController();
            charts.setVisualizationPropertyValue(chartIn(header), "root/title", "label", "Amounts");
            charts.setVisualizationPropertyValue(chartIn(header), "root/xaxis/title", "label", "Department");
            charts.setVisualizationPropertyValue(chartIn(header), "root/yaxis/title", "label", "Amount");
            ChartObject changed = (ChartObject) chartIn(header).clone(true);
            changed.getBorder().setBackgroundColor(background);
            objects.modify(chartIn(header), changed);
            doc.saveAs("styled.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("styled.rpt").toString(), 0);
        try
        {
            ChartObject reopened = chartIn(back.getReportDefController().getReportDefinition().getReportHeaderArea()
                    .getSections().getSection(0).getReportObjects());
            assertEquals(background.getRGB(), reopened.getBorder().getBackgroundColor().getRGB());
            assertEquals("Amounts", reopened.getChartStyle().getTextOptions().getTitle());
            assertEquals("Department", reopened.getChartStyle().getTextOptions().getGroupTitle());
            assertEquals("Amount", reopened.getChartStyle().getTextOptions().getDataTitle());
        }
        finally
        {
            back.close();
        }
    }

    /** A chart changed through modify (its background colour) is drawn with its bars, before and after saveAs and
     * open (before: the modify reset the chart's value grid but left the old grid's dimension in the chart's feeds,
     * and the export failed with "Dataset#0 missing data on Axis#0 for Dimension#1"). */
    @Test
    void aModifiedChartIsDrawnBeforeAndAfterSaving(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = ExportReportJobTest.peopleReport();
        try
        {
            addChart(doc);
            ReportObjects header = doc.getReportDefController().getReportDefinition().getReportHeaderArea()
                    .getSections().getSection(0).getReportObjects();
            ChartObject changed = (ChartObject) chartIn(header).clone(true);
            changed.getBorder().setBackgroundColor(new Color(0xFF, 0xF0, 0xC0));
            doc.getReportDefController().getReportObjectController().modify(chartIn(header), changed);
            assertTrue(pdfHasBars(doc), "no bars after modify");
            doc.saveAs("modified.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("modified.rpt").toString(), 0);
        try
        {
            assertTrue(pdfHasBars(back), "no bars after open");
        }
        finally
        {
            back.close();
        }
    }

    /** A chart given a background colour and a border before it is added keeps them through saveAs and open, as a
     * field object does (before: the add inserted the chart without its border, so the reopened chart's background
     * read white with alpha 0). */
    @Test
    void aChartsBackgroundColourSetBeforeAddIsKeptThroughSaveAndOpen(@TempDir Path dir) throws Exception
    {
        Color background = new Color(0xFF, 0xF0, 0xC0);
        ReportClientDocument doc = ExportReportJobTest.peopleReport();
        try
        {
            ChartObject chart = new ChartObject();
            chart.getBorder().setBackgroundColor(background);
            chart.getBorder().setBorderColor(Color.RED);
            chart.getBorder().setTopLineStyle(LineStyle.singleLine);
            addChart(doc, chart);
            doc.saveAs("background.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("background.rpt").toString(), 0);
        try
        {
            ChartObject reopened = chartIn(back.getReportDefController().getReportDefinition().getReportHeaderArea()
                    .getSections().getSection(0).getReportObjects());
            assertEquals(background.getRGB(), reopened.getBorder().getBackgroundColor().getRGB());
            assertEquals(Color.RED.getRGB(), reopened.getBorder().getBorderColor().getRGB());
            assertEquals(LineStyle.singleLine, reopened.getBorder().getTopLineStyle());
        }
        finally
        {
            back.close();
        }
    }

    public static class Sale
    {
        public String region;
        public String product;
        public double amount;

        public Sale(String region, String product, double amount)
        {
            this.region = region;
            this.product = product;
            this.amount = amount;
        }
    }

    /** Adds to the report header of a new titled report on a JavaBeans table of sales (four regions, two products, six
     * region/product pairs) a detail chart of the given style on the region (and the product if asked) of the sum of
     * the amount (and the count of the products if asked). */
    private static ReportClientDocument salesChart(ChartStyleType style, boolean byProduct, boolean countOfProducts)
            throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        ISummaryInfo summaryInfo = (ISummaryInfo) doc.getReportDocument().getSummaryInfo().clone(true);
        summaryInfo.setTitle("Sales");
        doc.modifySummaryInfo(summaryInfo);
        Table table = new Table();
        ConnectionInfo info = new ConnectionInfo();
        info.getAttributes().put("Database DLL", "crdb_javabeans.dll");
        table.setConnectionInfo(info);
        table.setName("sales");
        table.setAlias("sales");
        table.getDataFields().add(ExportReportJobTest.field("region", FieldValueType.stringField, 20));
        table.getDataFields().add(ExportReportJobTest.field("product", FieldValueType.stringField, 20));
        table.getDataFields().add(ExportReportJobTest.field("amount", FieldValueType.numberField, 8));
        doc.getDatabaseController().addTable(table, null);
        doc.getDatabaseController().setDataSource(Arrays.asList(new Sale("North", "A", 50), new Sale("North", "A", 25),
                new Sale("North", "B", 20), new Sale("South", "A", 5), new Sale("East", "A", 40),
                new Sale("East", "B", 100), new Sale("East", "B", 20), new Sale("West", "A", 10)), Sale.class,
                "sales", "sales");
        Fields fields = doc.getDatabase().getTables().getTable(0).getDataFields();
        ChartObject chart = new ChartObject();
        chart.getChartStyle().setType(style);
        ChartDefinition definition = chart.getChartDefinition();
        definition.setChartType(ChartType.detail);
        Fields condition = new Fields(), data = new Fields();
        condition.add(fields.getField(0));
        if (byProduct)
            condition.add(fields.getField(1));
        SummaryField sum = new SummaryField(), count = new SummaryField();
        sum.setSummarizedField(fields.getField(2));
        sum.setOperation(SummaryOperation.sum);
        data.add(sum);
        count.setSummarizedField(fields.getField(1));
        count.setOperation(SummaryOperation.count);
        if (countOfProducts)
            data.add(count);
        definition.setConditionFields(condition);
        definition.setDataFields(data);
        chart.setWidth(5000);
        chart.setHeight(3000);
        IReportDefinition report = doc.getReportDefController().getReportDefinition();
        doc.getReportDefController().getReportObjectController().add(chart,
                report.getReportHeaderArea().getSections().getSection(0), -1);
        return doc;
    }

    /** The values the bars of the chart image in the PDF export stand for, smallest first: each bar's height against
     * the image's, times the largest value (the chart engine's tallest bar fills the height). */
    private static List<Long> barValues(ReportClientDocument doc, double largest) throws Exception
    {
        return barValues(doc, largest, 0);
    }

    /** barValues of the chart image that is the given one (from 0) in the PDF export. */
    private static List<Long> barValues(ReportClientDocument doc, double largest, int which) throws Exception
    {
        byte[] pdf = doc.getPrintOutputController().export(ReportExportFormat.PDF).readAllBytes();
        String raw = new String(pdf, StandardCharsets.ISO_8859_1);
        int image = raw.indexOf("/Subtype /Image");
        for (int i = 0; i < which; i++)
            image = raw.indexOf("/Subtype /Image", image + 1);
        String dictionary = raw.substring(raw.lastIndexOf("<<", image), raw.indexOf(">>", image));
        int width = Integer.parseInt(dictionary.replaceAll("(?s).*/Width (\\d+).*", "$1"));
        int height = Integer.parseInt(dictionary.replaceAll("(?s).*/Height (\\d+).*", "$1"));
        String pixels = ExportReportJobTest.inflate(pdf, raw.indexOf("stream\n", image) + 7);
        List<Long> values = new ArrayList<>();
        int previous = 0;
        for (int x = 0; x < width; x++)
        {
            int bar = 0;
            for (int y = 0; y < height; y++)
                if (pixels.startsWith("\u0033\u0066\u00cc", (y * width + x) * 3))
                    bar++;
            if (bar > 0 && previous == 0)
                values.add(Math.round(bar * largest / height));
            previous = bar;
        }
        Collections.sort(values);
        return values;
    }

    /** A pie chart added through the SDK is drawn, and the report saved with it opens again with a pie chart. */
    @Test
    void aPieChartIsAddedSavedAndOpenedAgainAsAPie(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = salesChart(ChartStyleType.pie, false, false);
        try
        {
            assertEquals(ChartStyleType.pie, chartIn(doc.getReportDefController().getReportDefinition()
                    .getReportHeaderArea().getSections().getSection(0).getReportObjects()).getChartStyle().getType());
            assertPdfHasAnImage(doc);
            doc.saveAs("pie.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("pie.rpt").toString(), 0);
        try
        {
            assertEquals(ChartStyleType.pie, chartIn(back.getReportDefController().getReportDefinition()
                    .getReportHeaderArea().getSections().getSection(0).getReportObjects()).getChartStyle().getType());
            assertPdfHasAnImage(back);
        }
        finally
        {
            back.close();
        }
    }

    /** A bar chart on region and product (groups and series) is drawn with the six region/product sums, before and
     * after saveAs and open (before, every export failed: the feeds put both on one axis). */
    @Test
    void aBarChartOnTwoConditionFieldsIsDrawnWithTheSixSums(@TempDir Path dir) throws Exception
    {
        List<Long> sums = Arrays.asList(5L, 10L, 20L, 40L, 75L, 120L);
        ReportClientDocument doc = salesChart(ChartStyleType.bar, true, false);
        try
        {
            assertEquals(sums, barValues(doc, 120));
            doc.saveAs("series.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("series.rpt").toString(), 0);
        try
        {
            assertEquals(sums, barValues(back, 120));
        }
        finally
        {
            back.close();
        }
    }

    /** A chart with two data fields, the sum of the amounts and the count of the products of each region, is added and
     * drawn with both (before, the add failed: the second field's feed was not in the chart catalogue, and the field
     * the count summarizes was dropped as unused when the summary was added). */
    @Test
    void aChartWithTwoDataFieldsIsDrawnWithBoth() throws Exception
    {
        ReportClientDocument doc = salesChart(ChartStyleType.bar, false, true);
        try
        {
            assertEquals(Arrays.asList(1L, 1L, 3L, 3L, 5L, 10L, 95L, 160L), barValues(doc, 160));
        }
        finally
        {
            doc.close();
        }
    }

    /** Two charts on the region, the sum and the maximum of the amount, keep the saved data through saveAs and open:
     * the reopened report, without its data source, exports both charts' values from it (before, the second chart's
     * value grid fields had the first's names, and the open dropped the saved data). */
    @Test
    void twoChartsAreDrawnFromTheSavedDataAfterOpen(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = salesChart(ChartStyleType.bar, false, false);
        try
        {
            Fields fields = doc.getDatabase().getTables().getTable(0).getDataFields();
            ChartObject chart = new ChartObject();
            chart.getChartDefinition().setChartType(ChartType.detail);
            Fields condition = new Fields(), data = new Fields();
            condition.add(fields.getField(0));
            SummaryField maximum = new SummaryField();
            maximum.setSummarizedField(fields.getField(2));
            maximum.setOperation(SummaryOperation.maximum);
            data.add(maximum);
            chart.getChartDefinition().setConditionFields(condition);
            chart.getChartDefinition().setDataFields(data);
            chart.setLeft(5500);
            chart.setWidth(5000);
            chart.setHeight(3000);
            doc.getReportDefController().getReportObjectController().add(chart, doc.getReportDefController()
                    .getReportDefinition().getReportHeaderArea().getSections().getSection(0), -1);
            assertEquals(Arrays.asList(5L, 10L, 95L, 160L), barValues(doc, 160, 0));
            assertEquals(Arrays.asList(5L, 10L, 50L, 100L), barValues(doc, 100, 1));
            doc.saveAs("two.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("two.rpt").toString(), 0);
        try
        {
            assertEquals(Arrays.asList(5L, 10L, 95L, 160L), barValues(back, 160, 0));
            assertEquals(Arrays.asList(5L, 10L, 50L, 100L), barValues(back, 100, 1));
        }
        finally
        {
            back.close();
        }
    }

    /** The sales chart's report grouped on region, the groups sorted top 2 by the sum of the amount, the
     * others discarded: the chart shows all four regions new and, after saveAs and open, from saved data, where its
     * grid is read from the analysis grids saved with the file (before, they were saved only with a cross-tab of
     * group-evaluated summaries, and the chart from saved data had no bars). */
    @Test
    void aTopTwoGroupedReportsChartIsDrawnFromTheSavedData(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = salesChart(ChartStyleType.bar, false, false);
        try
        {
            DataDefController dataDef = doc.getDataDefController();
            dataDef.getGroupController().add(-1, "{sales.region}");
            SummaryField sum = new SummaryField();
            sum.setSummarizedField(doc.getDatabase().getTables().getTable(0).getDataFields().getField(2));
            sum.setOperation(SummaryOperation.sum);
            sum.setGroup(dataDef.getDataDefinition().getGroups().getGroup(0));
            dataDef.getSummaryFieldController().add(-1, sum);
            TopNSort top = new TopNSort();
            top.setSortField((SummaryField) dataDef.getDataDefinition().getSummaryFields().getField(0));
            top.setDirection(SortDirection.topNOrder);
            top.setNIndividualGroups(2);
            top.setDiscardOthers(true);
            dataDef.getGroupSortController().modify(0, top);
            assertEquals(Arrays.asList(5L, 10L, 95L, 160L), barValues(doc, 160));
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
            assertEquals(Arrays.asList(5L, 10L, 95L, 160L), barValues(back, 160));
        }
        finally
        {
            back.close();
        }
    }

    /** A chart on a PostgreSQL table with the string formula @reg = UpperCase(region) as condition and the
     * number formula @net = amount * qty as data draws SQL's sums new, then saves after the export, and draws them from
     * the saved data and after a refresh (before: no bars; saveAs failed, "Programming error, wrong value type!"). */
    @Test
    void aChartOfANumberFormulaDrawsTheSumsOfSqlAndSavesAfterAnExport(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS chart_num_formula_sales", "CREATE TABLE chart_num_formula_sales (region varchar(10), "
                + "amount numeric(8,2), qty integer)", "INSERT INTO chart_num_formula_sales VALUES ('east', 2.5, 4), ('East', 5, 2), "
                + "('North', 10, 4), ('South', 20, 4), ('West', 40, 2), ('west', 80, 1)");
        List<Long> sums = new ArrayList<>();
        try (java.sql.Connection c = DriverManager.getConnection("jdbc:postgresql://localhost:5432/rpttest", "rpttest",
                "rpttest"); ResultSet rs = c.createStatement().executeQuery("SELECT SUM(amount * qty) FROM chart_num_formula_sales "
                + "GROUP BY UPPER(region) ORDER BY 1"))
        {
            while (rs.next())
                sums.add(rs.getLong(1));
        }
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            ISummaryInfo summaryInfo = (ISummaryInfo) doc.getReportDocument().getSummaryInfo().clone(true);
            summaryInfo.setTitle("Sales");
            doc.modifySummaryInfo(summaryInfo);
            ConnectionInfo info = new ConnectionInfo();
            info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
            info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/rpttest");
            info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
            info.setUserName("rpttest");
            info.setPassword("rpttest");
            Table table = new Table();
            table.setConnectionInfo(info);
            table.setName("chart_num_formula_sales");
            table.setAlias("chart_num_formula_sales");
            doc.getDatabaseController().addTable(table, null);
            DataDefController dataDef = doc.getDataDefController();
            dataDef.getFormulaFieldController().add("reg", "UpperCase({chart_num_formula_sales.region})", FormulaSyntax.crystal);
            dataDef.getFormulaFieldController().add("net", "{chart_num_formula_sales.amount} * {chart_num_formula_sales.qty}", FormulaSyntax.crystal);
            ChartObject chart = new ChartObject();
            chart.getChartDefinition().setChartType(ChartType.detail);
            Fields condition = new Fields(), data = new Fields();
            condition.add(dataDef.findFieldByName("{@reg}"));
            data.add(dataDef.findFieldByName("{@net}"));
            chart.getChartDefinition().setConditionFields(condition);
            chart.getChartDefinition().setDataFields(data);
            chart.setWidth(5000);
            chart.setHeight(3000);
            doc.getReportDefController().getReportObjectController().add(chart, doc.getReportDefController()
                    .getReportDefinition().getReportHeaderArea().getSections().getSection(0), -1);
            assertEquals(sums, barValues(doc, 160));
            doc.saveAs("chart_num_formula.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("chart_num_formula.rpt").toString(), 0);
        try
        {
            assertEquals(sums, barValues(back, 160));
            back.getDatabaseController().logon("rpttest", "rpttest");
            back.getRowsetController().refresh();
            assertEquals(sums, barValues(back, 160));
        }
        finally
        {
            back.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS chart_num_formula_sales");
        }
    }

    /** A detail chart with the condition @reg = UpperCase(region) and the constant formula @k = 10 as its data
     * field draws 10 per record summed per region (10 times SQL's count per UPPER(region)), new, from the saved data after
     * saveAs and open, and after logon and refresh (before: no bars, and saveAs failed: "The saved data could not be
     * converted."). */
    @Test
    void aChartOfAConstantFormulaDrawsItsSumsAndSavesAfterAnExport(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS chart_const_sales", "CREATE TABLE chart_const_sales (region varchar(10))",
                "INSERT INTO chart_const_sales VALUES ('east'), ('East'), ('North'), ('north'), ('north'), ('north'), ('South'),"
                + " ('West'), ('west'), ('west'), ('west'), ('west')");
        List<Long> sums = new ArrayList<>();
        try (java.sql.Connection c = DriverManager.getConnection("jdbc:postgresql://localhost:5432/rpttest", "rpttest",
                "rpttest"); ResultSet rs = c.createStatement().executeQuery("SELECT 10 * COUNT(*) FROM chart_const_sales "
                + "GROUP BY UPPER(region) ORDER BY 1"))
        {
            while (rs.next())
                sums.add(rs.getLong(1));
        }
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        try
        {
            ISummaryInfo summaryInfo = (ISummaryInfo) doc.getReportDocument().getSummaryInfo().clone(true);
            summaryInfo.setTitle("Sales");
            doc.modifySummaryInfo(summaryInfo);
            ConnectionInfo info = new ConnectionInfo();
            info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
            info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/rpttest");
            info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
            info.setUserName("rpttest");
            info.setPassword("rpttest");
            Table table = new Table();
            table.setConnectionInfo(info);
            table.setName("chart_const_sales");
            table.setAlias("chart_const_sales");
            doc.getDatabaseController().addTable(table, null);
            DataDefController dataDef = doc.getDataDefController();
            dataDef.getFormulaFieldController().add("reg", "UpperCase({chart_const_sales.region})", FormulaSyntax.crystal);
            dataDef.getFormulaFieldController().add("k", "10", FormulaSyntax.crystal);
            ChartObject chart = new ChartObject();
            chart.getChartDefinition().setChartType(ChartType.detail);
            Fields condition = new Fields(), data = new Fields();
            condition.add(dataDef.findFieldByName("{@reg}"));
            data.add(dataDef.findFieldByName("{@k}"));
            chart.getChartDefinition().setConditionFields(condition);
            chart.getChartDefinition().setDataFields(data);
            chart.setWidth(5000);
            chart.setHeight(3000);
            doc.getReportDefController().getReportObjectController().add(chart, doc.getReportDefController()
                    .getReportDefinition().getReportHeaderArea().getSections().getSection(0), -1);
            assertEquals(sums, barValues(doc, 50));
            doc.saveAs("chart_const.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("chart_const.rpt").toString(), 0);
        try
        {
            assertEquals(sums, barValues(back, 50));
            back.getDatabaseController().logon("rpttest", "rpttest");
            back.getRowsetController().refresh();
            assertEquals(sums, barValues(back, 50));
        }
        finally
        {
            back.close();
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS chart_const_sales");
        }
    }

    /** A bar chart's title and x-axis title (auto text off) and legend display (off), set through the chart object
     * controller, are kept when its kind is changed through changeVisualizationType, to another kind or to the same,
     * as a change of ChartStyle's type through modify keeps them, and also through saveAs and open (before, the new
     * kind came with its default settings, and the open turned the legend on); the export draws the chart's values
     * after each change (before, the server's graphic of the new kind had no data fed). */
    @Test
    void changingAChartsKindKeepsItsTitlesAndLegendSetting(@TempDir Path dir) throws Exception
    {
        ReportClientDocument doc = salesChart(ChartStyleType.bar, false, false);
        try
        {
            ReportObjects header = doc.getReportDefController().getReportDefinition().getReportHeaderArea()
                    .getSections().getSection(0).getReportObjects();
            ChartObjectController charts = doc.getReportDefController().getReportObjectController()
                    .getChartObjectController();
            charts.setVisualizationPropertyValue(chartIn(header), "root/title", "label", "Sales by region");
            charts.setVisualizationPropertyValue(chartIn(header), "root/title", "autotext", false);
            charts.setVisualizationPropertyValue(chartIn(header), "root/xaxis/title", "label", "Region");
            charts.setVisualizationPropertyValue(chartIn(header), "root/xaxis/title", "autotext", false);
            charts.setVisualizationPropertyValue(chartIn(header), "root/legend", "display", false);
            for (String kind : new String[] { "pfjgraphics/line", "pfjgraphics/pie", "pfjgraphics/bar" })
            {
                charts.changeVisualizationType(chartIn(header), kind);
                ChartObject chart = chartIn(header);
                assertEquals(kind, chart.getGraphicInstance().getGraphic().getGraphicDescription().getId());
                assertEquals("Sales by region", chart.getChartStyle().getTextOptions().getTitle(), kind);
                assertEquals(Boolean.FALSE,
                        chart.getGraphicInstance().getGraphic().getPropertyValue("root/title", "autotext"), kind);
                assertEquals("Region", chart.getChartStyle().getTextOptions().getGroupTitle(), kind);
                assertFalse(chart.getChartStyle().getEnableShowLegend(), kind);
                assertTrue(pdfHasBars(doc), "no values drawn after the change to " + kind);
            }
            assertEquals(Arrays.asList(5L, 10L, 95L, 160L), barValues(doc, 160));
            doc.saveAs("kind.rpt", dir.toString(), 1);
        }
        finally
        {
            doc.close();
        }
        ReportClientDocument back = new ReportClientDocument();
        back.open(dir.resolve("kind.rpt").toString(), 0);
        try
        {
            ChartObject reopened = chartIn(back.getReportDefController().getReportDefinition().getReportHeaderArea()
                    .getSections().getSection(0).getReportObjects());
            assertEquals("Sales by region", reopened.getChartStyle().getTextOptions().getTitle());
            assertEquals("Region", reopened.getChartStyle().getTextOptions().getGroupTitle());
            assertFalse(reopened.getChartStyle().getEnableShowLegend());
        }
        finally
        {
            back.close();
        }
    }

    /** A new titled report on the PostgreSQL table rec_chart_sale (city, amount, qty; ten sales). */
    private static ReportClientDocument saleReport() throws Exception
    {
        return saleReport("rec_chart_sale");
    }

    /** A new titled report on the given PostgreSQL table (as rec_chart_sale). */
    private static ReportClientDocument saleReport(String name) throws Exception
    {
        ReportClientDocument doc = new ReportClientDocument();
        doc.newDocument();
        ISummaryInfo summaryInfo = (ISummaryInfo) doc.getReportDocument().getSummaryInfo().clone(true);
        summaryInfo.setTitle("Sales");
        doc.modifySummaryInfo(summaryInfo);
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
        doc.getDatabaseController().addTable(table, null);
        return doc;
    }

    /** A detail chart of the given group type over rec_chart_sale's fields (named, the conditions apart by spaces; "sum:" for
     * the sum of one), added to the report header at the given left. */
    private static void addSaleChart(ReportClientDocument doc, ChartGroupType type, int left, String condition,
            String... data) throws Exception
    {
        Fields fields = doc.getDatabase().getTables().getTable(0).getDataFields();
        ChartObject chart = new ChartObject();
        chart.getChartDefinition().setChartType(ChartType.detail);
        chart.getChartDefinition().setGroupType(type);
        Fields conditions = new Fields(), values = new Fields();
        for (int i = 0; i < fields.size(); i++)
        {
            if ((" " + condition + " ").contains(" " + fields.getField(i).getName() + " "))
                conditions.add(fields.getField(i));
            for (String name : data)
                if (name.equals(fields.getField(i).getName()))
                    values.add(fields.getField(i));
                else if (name.equals("sum:" + fields.getField(i).getName()))
                {
                    SummaryField sum = new SummaryField();
                    sum.setSummarizedField(fields.getField(i));
                    sum.setOperation(SummaryOperation.sum);
                    values.add(sum);
                }
        }
        chart.getChartDefinition().setConditionFields(conditions);
        chart.getChartDefinition().setDataFields(values);
        chart.setLeft(left);
        chart.setWidth(5000);
        chart.setHeight(3000);
        doc.getReportDefController().getReportObjectController().add(chart, doc.getReportDefController()
                .getReportDefinition().getReportHeaderArea().getSections().getSection(0), -1);
    }

    /** SQL's values of the query, rounded, smallest first. */
    private static List<Long> longValues(String query) throws Exception
    {
        List<Long> values = new ArrayList<>();
        try (java.sql.Connection c = DriverManager.getConnection("jdbc:postgresql://localhost:5432/rpttest", "rpttest",
                "rpttest"); ResultSet rs = c.createStatement().executeQuery(query))
        {
            while (rs.next())
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                    values.add(Math.round(rs.getDouble(i)));
        }
        Collections.sort(values);
        return values;
    }

    /** A chart for each record (no condition field, data field amount) draws a bar per record and a chart
     * for all records (no condition field, the sum of amount) draws the grand total, new and after saveAs and
     * open (before: saveAs failed, "Saving unsupported chart: old tiff file in empty", as the conversion to the file's
     * model refused the record value's "no operation"; every export of the chart for all records failed, a
     * NullPointerException naming the condition field it lacks in VisualizationCustomizer.buildTitle). */
    @Test
    void chartsForEachRecordAndForAllRecordsDrawSqlsValuesAndSave(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS rec_chart_sale", "CREATE TABLE rec_chart_sale (city varchar(10), "
                + "amount numeric(8,2), qty integer)", "INSERT INTO rec_chart_sale VALUES ('a', 100, 1), ('b', 50, 2), "
                + "('c', 30, 3), ('a', 60, 4), ('b', 20, 5), ('c', 35, 6), ('a', 40, 7), ('b', 12.5, 8), ('c', 15, 9), "
                + "('a', 45, 10)");
        try
        {
            List<Long> amounts = longValues("SELECT amount FROM rec_chart_sale");
            List<Long> total = longValues("SELECT SUM(amount) FROM rec_chart_sale"); // one bar, the image's height
            ReportClientDocument doc = saleReport();
            try
            {
                addSaleChart(doc, ChartGroupType.forEachRecord, 0, null, "amount");
                addSaleChart(doc, ChartGroupType.forAllRecords, 5500, null, "sum:amount");
                assertEquals(amounts, barValues(doc, amounts.get(amounts.size() - 1), 0));
                assertEquals(total, barValues(doc, total.get(0), 1));
                doc.saveAs("rec_chart.rpt", dir.toString(), 1);
            }
            finally
            {
                doc.close();
            }
            ReportClientDocument back = new ReportClientDocument();
            back.open(dir.resolve("rec_chart.rpt").toString(), 0);
            try
            {
                assertEquals(amounts, barValues(back, amounts.get(amounts.size() - 1), 0));
                assertEquals(total, barValues(back, total.get(0), 1));
                back.getDatabaseController().logon("rpttest", "rpttest");
                back.getRowsetController().refresh();
                assertEquals(amounts, barValues(back, amounts.get(amounts.size() - 1), 0));
                assertEquals(total, barValues(back, total.get(0), 1));
            }
            finally
            {
                back.close();
            }
        }
        finally
        {
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS rec_chart_sale");
        }
    }

    /** A chart for each record on the condition field city is refused ("Index -1 out of bounds") and leaves
     * the report as it was: no chart on the client or in the saved file, the report header's height and the last undo
     * unit unchanged (before: the server kept an empty chart, saved without condition or data, and the header's
     * growth for the chart stayed as an undo unit of its own). */
    @Test
    void aRefusedChartLeavesTheReportAsItWas(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS rec_chart_sale", "CREATE TABLE rec_chart_sale (city varchar(10), "
                + "amount numeric(8,2), qty integer)", "INSERT INTO rec_chart_sale VALUES ('a', 100, 1), ('b', 50, 2)");
        try
        {
            ReportClientDocument doc = saleReport();
            try
            {
                com.dranetor.sdk.occa.report.definition.ISection header = doc.getReportDefController()
                        .getReportDefinition().getReportHeaderArea().getSections().getSection(0);
                int height = header.getHeight();
                Object lastUnit = doc.getUndoManager().getLastUndoUnit();
                assertThrows(Exception.class, () -> addSaleChart(doc, ChartGroupType.forEachRecord, 0, "city", "amount"));
                assertSame(lastUnit, doc.getUndoManager().getLastUndoUnit());
                assertEquals(height, header.getHeight());
                assertNull(chartIn(header.getReportObjects()));
                doc.saveAs("refused.rpt", dir.toString(), 1);
            }
            finally
            {
                doc.close();
            }
            ReportClientDocument back = new ReportClientDocument();
            back.open(dir.resolve("refused.rpt").toString(), 0);
            try
            {
                assertNull(chartIn(back.getReportDefController().getReportDefinition().getReportHeaderArea()
                        .getSections().getSection(0).getReportObjects()));
            }
            finally
            {
                back.close();
            }
        }
        finally
        {
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS rec_chart_sale");
        }
    }

    /** A chart by city on the sum of amount, changed through modify to a chart for all records on the plain
     * amount (refused, "Chart expecting summary field"), keeps its bars (SQL's sums by city) and no undo unit, new, after
     * saveAs and open, and refused again there (before: the new report's PDF had no chart and saveAs failed, "old tiff
     * file"; the reopened one's export failed, "Dataset#0 missing data on Axis#0 for Dimension#0"). */
    @Test
    void aRefusedChartChangeLeavesTheChartAsItWas(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS rec_chart_sale", "CREATE TABLE rec_chart_sale (city varchar(10), "
                + "amount numeric(8,2), qty integer)", "INSERT INTO rec_chart_sale VALUES ('a', 100, 1), ('b', 50, 2), "
                + "('c', 30, 3), ('a', 60, 4), ('b', 20, 5)");
        try
        {
            List<Long> sums = longValues("SELECT SUM(amount) FROM rec_chart_sale GROUP BY city");
            ReportClientDocument doc = saleReport();
            try
            {
                addSaleChart(doc, ChartGroupType.onChangeOfGroup, 0, "city", "sum:amount");
                refuseAllRecordsChange(doc);
                assertEquals(sums, barValues(doc, sums.get(sums.size() - 1)));
                doc.saveAs("changed.rpt", dir.toString(), 1);
            }
            finally
            {
                doc.close();
            }
            ReportClientDocument back = new ReportClientDocument();
            back.open(dir.resolve("changed.rpt").toString(), 0);
            try
            {
                refuseAllRecordsChange(back);
                assertEquals(sums, barValues(back, sums.get(sums.size() - 1)));
            }
            finally
            {
                back.close();
            }
        }
        finally
        {
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS rec_chart_sale");
        }
    }

    /** A chart by city on the sum of amount, changed through modify to a chart for all records keeping its
     * condition field (refused, "Index -1 out of bounds"), keeps its bars (SQL's sums by city), exports and saves and
     * records no undo unit, new and after saveAs and open (before: every export failed, "Dataset#0 missing data within
     * ValueGroup#0 for Measure#0"). */
    @Test
    void aChartChangedToAllRecordsKeepingItsConditionIsRefusedAndKeepsItsBars(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS chart_keep_cond_sale", "CREATE TABLE chart_keep_cond_sale (city varchar(10), "
                + "amount numeric(8,2), qty integer)", "INSERT INTO chart_keep_cond_sale VALUES ('a', 100, 1), ('b', 50, 2), "
                + "('c', 30, 3), ('a', 60, 4), ('b', 20, 5), ('c', 35, 6), ('a', 40, 7), ('b', 12, 8), ('c', 15, 9), "
                + "('a', 45, 10)");
        try
        {
            List<Long> sums = longValues("SELECT SUM(amount) FROM chart_keep_cond_sale GROUP BY city");
            ReportClientDocument doc = saleReport("chart_keep_cond_sale");
            try
            {
                addSaleChart(doc, ChartGroupType.onChangeOfGroup, 0, "city", "sum:amount");
                refuseAllRecords(doc);
                assertEquals(sums, barValues(doc, sums.get(sums.size() - 1)));
                doc.saveAs("chart_keep_cond.rpt", dir.toString(), 1);
            }
            finally
            {
                doc.close();
            }
            ReportClientDocument back = new ReportClientDocument();
            back.open(dir.resolve("chart_keep_cond.rpt").toString(), 0);
            try
            {
                refuseAllRecords(back);
                assertEquals(sums, barValues(back, sums.get(sums.size() - 1)));
            }
            finally
            {
                back.close();
            }
        }
        finally
        {
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS chart_keep_cond_sale");
        }
    }

    /** A chart on change of region changed through modify to one for all records on the report's listed
     * grand Sum of amount is accepted and draws SQL's total, new and after saveAs and open (before: refused, "Summary
     * field already exists.", as the check's own clearing of the summary's percentage group went out as a user edit). */
    @Test
    void aChartChangedToAllRecordsOnTheListedGrandSumDrawsTheTotal(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS chart_grand_sum_sale", "CREATE TABLE chart_grand_sum_sale (region varchar(10), "
                + "amount numeric(8,2))", "INSERT INTO chart_grand_sum_sale VALUES ('East', 195), ('North', 52.5), "
                + "('West', 160)");
        try
        {
            List<Long> total = longValues("SELECT SUM(amount) FROM chart_grand_sum_sale");
            ReportClientDocument doc = saleReport("chart_grand_sum_sale");
            try
            {
                addSaleChart(doc, ChartGroupType.onChangeOfGroup, 0, "region", "sum:amount");
                SummaryField sum = new SummaryField();
                sum.setSummarizedField(doc.getDatabase().getTables().getTable(0).getDataFields().getField(1));
                sum.setOperation(SummaryOperation.sum);
                doc.getDataDefController().getSummaryFieldController().add(-1, sum);
                ChartObject chart = chartIn(doc.getReportDefController().getReportDefinition().getReportHeaderArea()
                        .getSections().getSection(0).getReportObjects());
                ChartObject changed = (ChartObject) chart.clone(true);
                changed.getChartDefinition().setGroupType(ChartGroupType.forAllRecords);
                changed.getChartDefinition().setConditionFields(new Fields());
                Fields values = new Fields();
                values.add(doc.getDataDefinition().getSummaryFields().get(0));
                changed.getChartDefinition().setDataFields(values);
                doc.getReportDefController().getReportObjectController().modify(chart, changed);
                assertEquals(total, barValues(doc, total.get(0)));
                doc.saveAs("chart_grand_sum.rpt", dir.toString(), 1);
            }
            finally
            {
                doc.close();
            }
            ReportClientDocument back = new ReportClientDocument();
            back.open(dir.resolve("chart_grand_sum.rpt").toString(), 0);
            try
            {
                assertEquals(total, barValues(back, total.get(0)));
            }
            finally
            {
                back.close();
            }
        }
        finally
        {
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS chart_grand_sum_sale");
        }
    }

    /** The first read of the condition fields of a chart added on region and product gives both (before: a
     * NullPointerException, the list's own filling of the live series group went out as a user edit). */
    @Test
    void theFirstReadOfAnAddedChartsConditionFieldsGivesBoth() throws Exception
    {
        ReportClientDocument doc = salesChart(ChartStyleType.bar, true, false);
        try
        {
            Fields fields = chartIn(doc.getReportDefController().getReportDefinition().getReportHeaderArea()
                    .getSections().getSection(0).getReportObjects()).getChartDefinition().getConditionFields();
            assertEquals(2, fields.size());
            assertEquals("region", fields.getField(0).getName());
            assertEquals("product", fields.getField(1).getName());
        }
        finally
        {
            doc.close();
        }
    }

    /** After the condition fields of a chart on region and product are read, a refused live change to all
     * records leaves its bars (SQL's sums), and a modify to region alone, then one 8000 wide, keeps region alone and
     * draws SQL's sums by region, new and after saveAs and open (before: the list read wrote into the chart's groups
     * and series as they were copied: {product} {product}, not printable, or {product} and one bar). */
    @Test
    void readingAChartsConditionFieldsChangesNothingLater(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS chart_cond_read_sale", "CREATE TABLE chart_cond_read_sale (region varchar(10), "
                + "product varchar(10), amount numeric(8,2))", "INSERT INTO chart_cond_read_sale VALUES ('East', 'A', 100), "
                + "('East', 'B', 60), ('North', 'A', 40), ('North', 'B', 5), ('West', 'A', 90), ('West', 'B', 48)");
        try
        {
            List<Long> sums = longValues("SELECT SUM(amount) FROM chart_cond_read_sale GROUP BY region, product");
            List<Long> byRegion = longValues("SELECT SUM(amount) FROM chart_cond_read_sale GROUP BY region");
            ReportClientDocument first = saleReport("chart_cond_read_sale"), doc = new ReportClientDocument();
            addSaleChart(first, ChartGroupType.onChangeOfGroup, 0, "region product", "sum:amount");
            first.saveAs("new.rpt", dir.toString(), 1);
            first.close();
            doc.open(dir.resolve("new.rpt").toString(), 0);
            doc.getDatabaseController().logon("rpttest", "rpttest");
            try
            {
                ReportObjects header = doc.getReportDefController().getReportDefinition().getReportHeaderArea()
                        .getSections().getSection(0).getReportObjects();
                Fields region = new Fields();
                region.add(chartIn(header).getChartDefinition().getConditionFields().getField(0));
                assertThrows(ReportSDKRuntimeException.class, () -> chartIn(header).getChartDefinition()
                        .setGroupType(ChartGroupType.forAllRecords));
                assertEquals("region product", conditionNames(chartIn(header)));
                assertEquals(sums, barValues(doc, sums.get(sums.size() - 1)));
                ChartObject changed = (ChartObject) chartIn(header).clone(true);
                changed.getChartDefinition().setConditionFields(region);
                doc.getReportDefController().getReportObjectController().modify(chartIn(header), changed);
                assertEquals("region", conditionNames(chartIn(header)));
                Fields held = chartIn(header).getChartDefinition().getConditionFields();
                changed = (ChartObject) chartIn(header).clone(true);
                changed.setWidth(8000);
                doc.getReportDefController().getReportObjectController().modify(chartIn(header), changed);
                held.remove(0);
                assertEquals(byRegion, barValues(doc, byRegion.get(byRegion.size() - 1)));
                doc.saveAs("chart_cond_read.rpt", dir.toString(), 1);
            }
            finally
            {
                doc.close();
            }
            ReportClientDocument back = new ReportClientDocument();
            back.open(dir.resolve("chart_cond_read.rpt").toString(), 0);
            try
            {
                assertEquals("region", conditionNames(chartIn(back.getReportDefController().getReportDefinition()
                        .getReportHeaderArea().getSections().getSection(0).getReportObjects())));
            }
            finally
            {
                back.close();
            }
        }
        finally
        {
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS chart_cond_read_sale");
        }
    }

    private static String conditionNames(ChartObject chart)
    {
        Fields fields = chart.getChartDefinition().getConditionFields();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < fields.size(); i++)
            names.add(fields.getField(i).getName());
        return String.join(" ", names);
    }

    /** Changes the report header's chart to one for all records, its condition field kept, which is refused, leaving
     * the last undo unit as it was. */
    private static void refuseAllRecords(ReportClientDocument doc) throws Exception
    {
        ChartObject chart = chartIn(doc.getReportDefController().getReportDefinition().getReportHeaderArea()
                .getSections().getSection(0).getReportObjects());
        ChartObject changed = (ChartObject) chart.clone(true);
        changed.getChartDefinition().setGroupType(ChartGroupType.forAllRecords);
        Object lastUnit = doc.getUndoManager().getLastUndoUnit();
        assertThrows(Exception.class, () -> doc.getReportDefController().getReportObjectController().modify(chart,
                changed));
        assertSame(lastUnit, doc.getUndoManager().getLastUndoUnit());
    }

    /** Changes the report header's chart to one for all records on the plain amount, which is refused, leaving the
     * last undo unit as it was. */
    private static void refuseAllRecordsChange(ReportClientDocument doc) throws Exception
    {
        ChartObject chart = chartIn(doc.getReportDefController().getReportDefinition().getReportHeaderArea()
                .getSections().getSection(0).getReportObjects());
        ChartObject changed = (ChartObject) chart.clone(true);
        changed.getChartDefinition().setGroupType(ChartGroupType.forAllRecords);
        Fields fields = doc.getDatabase().getTables().getTable(0).getDataFields(), values = new Fields();
        for (int i = 0; i < fields.size(); i++)
            if (fields.getField(i).getName().equals("amount"))
                values.add(fields.getField(i));
        changed.getChartDefinition().setDataFields(values);
        Object lastUnit = doc.getUndoManager().getLastUndoUnit();
        assertThrows(Exception.class, () -> doc.getReportDefController().getReportObjectController().modify(chart,
                changed));
        assertSame(lastUnit, doc.getUndoManager().getLastUndoUnit());
    }
}
