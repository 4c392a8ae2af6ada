/*
 * Builds a clustered bar chart of summed amount, grouped by region with product as the series,
 * then checks the measure values that the chart engine's FeedMeasuresHandler reads from the data
 * engine's value grid. The helper reuses ChartValueGridJobTest's report and field builders and
 * applies the chart commands in order. It then drives the first pass to completion and attaches
 * the data adapter to the graphic. The test reads the measure feed back from that same graphic.
 */
package com.dranetor.reports.dataengine;

import static org.junit.jupiter.api.Assertions.*;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.visualization.GraphicInstance;
import com.torvevia.visualization.dataexchange.consumer.FeedMeasuresHandler;
import com.torvevia.visualization.pfjgraphics.PFJDriverUtils;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.formatter.formatter.objectformatter.CVOMFormatUtils;
import com.dranetor.reports.reportdefinition.AddVisualizationGroupCommand;
import com.dranetor.reports.reportdefinition.AddVisualizationSummaryCommand;
import com.dranetor.reports.reportdefinition.ChangeVisualizationGridPropertiesCommand;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.InsertVisualizationObjectCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ResetVisualizationGridCommand;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.ValueGridDefinition;
import com.dranetor.reports.reportdefinition.ValueGridType;
import com.dranetor.reports.reportdefinition.VisualizationObject;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** A bar chart of the sum of amount by region and product in the report header of a new report on a Java result
 * set: the chart engine's measure handler over the data that the data engine hands to the chart. */
class ChartSeriesJobTest
{
    private static GraphicInstance regionByProductChart() throws Exception
    {
        // Per product and region, the amounts sum to Tea East 5 + 3 = 8, Tea West 7, Oil East 10
        // and Oil West 1.
        ReportDocument doc = ChartValueGridJobTest.salesReport(new String[] { "region", "product", "amount" },
                new String[][] { { "West", "Tea", "7" }, { "East", "Tea", "5" }, { "East", "Oil", "10" }, { "West", "Oil", "1" },
                        { "East", "Tea", "3" } });
        FieldDefinition region = ChartValueGridJobTest.field(doc, "region");
        FieldDefinition product = ChartValueGridJobTest.field(doc, "product");
        FieldDefinition amount = ChartValueGridJobTest.field(doc, "amount");

        Section header = doc.getReportDefinition().getAreaPairAt(0).getPrimaryArea().getSections().get(0);
        doc.addCommand(InsertVisualizationObjectCommand.insertVisualization(doc, header, new TwipRect(0, 0, 4000, 3000),
                "Chart", "pfjgraphics/bar", ValueGridType.DETAIL));
        VisualizationObject chart = (VisualizationObject) doc.getObjectByName("Chart");
        GraphicInstance graphic = chart.getGraphicInstance();
        // The grid is reset to the detail type before its grouping property, summary and groups
        // are set.
        doc.addCommand(ResetVisualizationGridCommand.create(chart, ValueGridType.DETAIL));
        // The group axis feed is used both for the on-change-of grouping and for the region group
        // below, so both point to the same axis.
        String groupFeed = PFJDriverUtils.getDimensionFeedDefID(graphic, PFJDriverUtils.PFJAxisType.Group);
        doc.addCommand(ChangeVisualizationGridPropertiesCommand.create(chart, null,
                ValueGridDefinition.GridDimensionGroupingType.ON_CHANGE_OF_CONDITION_FIELD, groupFeed));
        doc.addCommand(AddVisualizationSummaryCommand.createWithOperation(chart, amount, SummaryOperation.SUM, null, 0, -1,
                false, false, PFJDriverUtils.getMeasureFeedDefID(graphic, 0)));
        doc.addCommand(AddVisualizationGroupCommand.create(chart, region, 0, groupFeed));
        // Product is the second grouping level and feeds the series axis, which gives one bar per
        // product within each region.
        doc.addCommand(AddVisualizationGroupCommand.create(chart, product, 1,
                PFJDriverUtils.getDimensionFeedDefID(graphic, PFJDriverUtils.PFJAxisType.Series)));

        DataProcessor2 records = (DataProcessor2) DataProcessor2.newDataProcessor(ViewContext.ROOT_CONTEXT,
                doc.getReportDefinition(), true, false, false);
        // The grid is read after the first pass, so the background refresh runs again and again
        // until the data source reports that pass complete.
        while (!records.getDataSource().isFirstPassComplete())
            records.getDataSource().refreshInBackground();
        // Moving to the first section places the processor on the report header, whose grid the
        // chart is given.
        assertTrue(records.firstSection());
        // As the chart's formatter (CVOMFormatUtils.renderGraphic) hands the data to the chart.
        graphic.setDataAdapter(CVOMFormatUtils.buildDataAdapter(graphic, records.getValueGrid(chart),
                chart.getAnalysisDefinition().getValueGridDefinition(), Map.of()));
        return graphic;
    }

    @Test
    void eachProductKeepsItsOwnAmountsInTheClusteredSums() throws Exception
    {
        GraphicInstance chart = regionByProductChart();
        // The handler reads the feed registered under measure 0, the same id the summary was added
        // under. Oil comes before Tea and East before West in the expected sums, although the data
        // lists West Tea first, so the values follow the sorted groups, not the record order.
        FeedMeasuresHandler amounts = new FeedMeasuresHandler(
                chart.getFeeder().getCurrentDataFeed().findByDefId(PFJDriverUtils.getMeasureFeedDefID(chart, 0))[0], null, chart);
        // Oil: East 10, West 1; Tea: East 8, West 7; none negative.
        assertArrayEquals(new double[][] { { 10, 1, 8, 7 }, { 0, 0, 0, 0 } }, amounts.appendCumulativeSerie(null, false));
    }
}
