package com.dranetor.reports.dataengine;

import static org.junit.jupiter.api.Assertions.*;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datamodel.DFBrowseDBOptions;
import com.torvevia.reports.datamodel.DataConnectionProperty;
import com.torvevia.reports.datamodel.IDFCatalogItem;
import com.torvevia.reports.datamodel.IDFMConnection;
import com.torvevia.reports.datamodel.IDFTable;
import com.torvevia.visualization.GraphicInstance;
import com.torvevia.visualization.dataexchange.consumer.FeedMeasuresHandler;
import com.torvevia.visualization.pfjgraphics.PFJDriverUtils;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.progress.Progress;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.dataengine.datafoundation.CreateDataConnectionCommand;
import com.dranetor.reports.dataengine.datafoundation.SetDataConnectionPropertyCommand;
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
import java.sql.Types;
import java.util.Locale;
import java.util.Map;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;
import org.junit.jupiter.api.Test;

/** A bar chart of the sum of amount by region and product in the report header of a new report on a Java result
 * set: the chart engine's measure handler over the data that the data engine hands to the chart. */
class ChartSeriesJobTest
{
    private static GraphicInstance regionByProductChart() throws Exception
    {
        RowSetMetaDataImpl md = new RowSetMetaDataImpl();
        md.setColumnCount(3);
        md.setColumnName(1, "region");
        md.setColumnType(1, Types.VARCHAR);
        md.setColumnName(2, "product");
        md.setColumnType(2, Types.VARCHAR);
        md.setColumnName(3, "amount");
        md.setColumnType(3, Types.INTEGER);
        CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
        rows.setMetaData(md);
        String[][] sales = { { "West", "Tea", "7" }, { "East", "Tea", "5" }, { "East", "Oil", "10" }, { "West", "Oil", "1" },
                { "East", "Tea", "3" } };
        for (String[] sale : sales)
        {
            rows.moveToInsertRow();
            rows.updateString(1, sale[0]);
            rows.updateString(2, sale[1]);
            rows.updateInt(3, Integer.parseInt(sale[2]));
            rows.insertRow();
            rows.moveToCurrentRow();
        }
        rows.beforeFirst();
        ReportDocument doc = ReportDocument.create(DataSourceManagerFactory.createDataSourceManager(), Locale.US, new Progress());
        CreateDataConnectionCommand create = CreateDataConnectionCommand.create(doc, "Java Connection", true);
        doc.addCommand(create);
        IDFMConnection conn = create.getConnection();
        doc.addCommand(SetDataConnectionPropertyCommand.createCommand(doc, conn, DataConnectionProperty.DATABASE_DLL,
                StringValue.fromString("crdb_javabeans.dll")));
        doc.addCommand(SetDataConnectionPropertyCommand.createCommandForObject(doc, conn, DataConnectionProperty.JAVA_RESULT_SET,
                rows));
        conn.connect();
        for (IDFCatalogItem item : conn.browse(null, false, new DFBrowseDBOptions()))
        {
            if (item instanceof IDFTable)
                doc.getReportDefinition().getDataFoundation().addTable((IDFTable) item);
        }
        String table = doc.getReportDefinition().getDataFoundation().getTables().get(0).getAlias();
        FieldDefinition region = doc.getReportDefinition().getFieldManager().getFieldByFormulaForm("{" + table + ".region}");
        FieldDefinition product = doc.getReportDefinition().getFieldManager().getFieldByFormulaForm("{" + table + ".product}");
        FieldDefinition amount = doc.getReportDefinition().getFieldManager().getFieldByFormulaForm("{" + table + ".amount}");

        Section header = doc.getReportDefinition().getAreaPairAt(0).getPrimaryArea().getSections().get(0);
        doc.addCommand(InsertVisualizationObjectCommand.insertVisualization(doc, header, new TwipRect(0, 0, 4000, 3000),
                "Chart", "pfjgraphics/bar", ValueGridType.DETAIL));
        VisualizationObject chart = (VisualizationObject) doc.getObjectByName("Chart");
        GraphicInstance graphic = chart.getGraphicInstance();
        doc.addCommand(ResetVisualizationGridCommand.create(chart, ValueGridType.DETAIL));
        String groupFeed = PFJDriverUtils.getDimensionFeedDefID(graphic, PFJDriverUtils.PFJAxisType.Group);
        doc.addCommand(ChangeVisualizationGridPropertiesCommand.create(chart, null,
                ValueGridDefinition.GridDimensionGroupingType.ON_CHANGE_OF_CONDITION_FIELD, groupFeed));
        doc.addCommand(AddVisualizationSummaryCommand.createWithOperation(chart, amount, SummaryOperation.SUM, null, 0, -1,
                false, false, PFJDriverUtils.getMeasureFeedDefID(graphic, 0)));
        doc.addCommand(AddVisualizationGroupCommand.create(chart, region, 0, groupFeed));
        doc.addCommand(AddVisualizationGroupCommand.create(chart, product, 1,
                PFJDriverUtils.getDimensionFeedDefID(graphic, PFJDriverUtils.PFJAxisType.Series)));

        DataProcessor2 records = (DataProcessor2) DataProcessor2.newDataProcessor(ViewContext.ROOT_CONTEXT,
                doc.getReportDefinition(), true, false, false);
        while (!records.getDataSource().isFirstPassComplete())
            records.getDataSource().refreshInBackground();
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
        FeedMeasuresHandler amounts = new FeedMeasuresHandler(
                chart.getFeeder().getCurrentDataFeed().findByDefId(PFJDriverUtils.getMeasureFeedDefID(chart, 0))[0], null, chart);
        // Oil: East 10, West 1; Tea: East 8, West 7; none negative.
        assertArrayEquals(new double[][] { { 10, 1, 8, 7 }, { 0, 0, 0, 0 } }, amounts.appendCumulativeSerie(null, false));
    }
}
