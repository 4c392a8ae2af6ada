/*
 * Sets up a report on an in-memory CachedRowSet through a Java result set connection and adds a
 * bar chart in the report header, grouped on region, with the sum of amount. It runs the data
 * engine's first pass and checks the labels and sums in the dataset that the chart's formatter
 * builds from the grid. salesReport and field are package-visible so that ChartSeriesJobTest can
 * build its report the same way. field must be called after salesReport has added the table,
 * because it reads the first table's alias.
 */
package com.dranetor.reports.dataengine;

import static org.junit.jupiter.api.Assertions.*;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datamodel.DFBrowseDBOptions;
import com.torvevia.reports.datamodel.DataConnectionProperty;
import com.torvevia.reports.datamodel.IDFCatalogItem;
import com.torvevia.reports.datamodel.IDFMConnection;
import com.torvevia.reports.datamodel.IDFTable;
import com.torvevia.visualization.dataexchange.data.DatasetAdapter;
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

/** A bar chart of the sum of amount on change of region in the report header of a new report on a Java result set:
 * its value grid as the data engine computes it in the first pass and hands it to the chart's formatter. */
class ChartValueGridJobTest
{
    /** A new report on a Java result set of the given text columns and a last, integer column. */
    static ReportDocument salesReport(String[] columns, String[][] sales) throws Exception
    {
        // JDBC metadata numbers columns from 1, so names and types are set at c and taken from
        // columns[c - 1].
        RowSetMetaDataImpl md = new RowSetMetaDataImpl();
        md.setColumnCount(columns.length);
        for (int c = 1; c <= columns.length; c++)
        {
            md.setColumnName(c, columns[c - 1]);
            // Every column but the last is text and the last is an integer, which is why the last
            // string of each row is parsed below.
            md.setColumnType(c, c < columns.length ? Types.VARCHAR : Types.INTEGER);
        }
        CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
        rows.setMetaData(md);
        for (String[] sale : sales)
        {
            // A CachedRowSet takes new rows through its insert row: move there, set the values,
            // insert, then return to the current row before the next sale.
            rows.moveToInsertRow();
            for (int c = 1; c < columns.length; c++)
                rows.updateString(c, sale[c - 1]);
            // Integer.parseInt throws NumberFormatException if the last value of a row is not a
            // whole number.
            rows.updateInt(columns.length, Integer.parseInt(sale[columns.length - 1]));
            rows.insertRow();
            rows.moveToCurrentRow();
        }
        // The cursor goes back before the first row so that the connection reads the rows from the
        // start.
        rows.beforeFirst();
        ReportDocument doc = ReportDocument.create(DataSourceManagerFactory.createDataSourceManager(), Locale.US, new Progress());
        CreateDataConnectionCommand create = CreateDataConnectionCommand.create(doc, "Java Connection", true);
        doc.addCommand(create);
        IDFMConnection conn = create.getConnection();
        // Both connection properties are set through commands on the document before connect() is
        // called.
        doc.addCommand(SetDataConnectionPropertyCommand.createCommand(doc, conn, DataConnectionProperty.DATABASE_DLL,
                StringValue.fromString("crdb_javabeans.dll")));
        doc.addCommand(SetDataConnectionPropertyCommand.createCommandForObject(doc, conn, DataConnectionProperty.JAVA_RESULT_SET,
                rows));
        conn.connect();
        // Only catalog items that are tables are added to the data foundation; other items from
        // the browse are skipped.
        for (IDFCatalogItem item : conn.browse(null, false, new DFBrowseDBOptions()))
        {
            if (item instanceof IDFTable)
                doc.getReportDefinition().getDataFoundation().addTable((IDFTable) item);
        }
        return doc;
    }

    /**
     * Looks a field up by its formula form {alias.column}, using the alias of the first table in
     * the data foundation; after salesReport that is the only table.
     */
    static FieldDefinition field(ReportDocument doc, String column)
    {
        String table = doc.getReportDefinition().getDataFoundation().getTables().get(0).getAlias();
        return doc.getReportDefinition().getFieldManager().getFieldByFormulaForm("{" + table + "." + column + "}");
    }

    @Test
    void firstPassFillsTheChartsValueGrid() throws Exception
    {
        // Summed by region, East gives 5 + 10 + 3 = 18 and West gives 7 + 1 = 8, the values
        // checked at the end.
        ReportDocument doc = salesReport(new String[] { "region", "amount" },
                new String[][] { { "West", "7" }, { "East", "5" }, { "East", "10" }, { "West", "1" }, { "East", "3" } });
        Section header = doc.getReportDefinition().getAreaPairAt(0).getPrimaryArea().getSections().get(0);
        // As the SDK's ChartRequestHandler inserts a chart "on change of" a field (a detail grid).
        doc.addCommand(InsertVisualizationObjectCommand.insertVisualization(doc, header, new TwipRect(0, 0, 4000, 3000),
                "Chart", "pfjgraphics/bar", ValueGridType.DETAIL));
        VisualizationObject chart = (VisualizationObject) doc.getObjectByName("Chart");
        doc.addCommand(ResetVisualizationGridCommand.create(chart, ValueGridType.DETAIL));
        String groupFeed = PFJDriverUtils.getDimensionFeedDefID(chart.getGraphicInstance(), PFJDriverUtils.PFJAxisType.Group);
        doc.addCommand(ChangeVisualizationGridPropertiesCommand.create(chart, null,
                ValueGridDefinition.GridDimensionGroupingType.ON_CHANGE_OF_CONDITION_FIELD, groupFeed));
        doc.addCommand(AddVisualizationSummaryCommand.createWithOperation(chart, field(doc, "amount"), SummaryOperation.SUM,
                null, 0, -1, false, false, PFJDriverUtils.getMeasureFeedDefID(chart.getGraphicInstance(), 0)));
        // The region group uses the same group axis feed that the grouping property named above,
        // and the summary went into measure feed 0.
        doc.addCommand(AddVisualizationGroupCommand.create(chart, field(doc, "region"), 0, groupFeed));

        DataProcessor2 records = (DataProcessor2) DataProcessor2.newDataProcessor(ViewContext.ROOT_CONTEXT,
                doc.getReportDefinition(), true, false, false);
        // The chart's grid is filled in the first pass, so the background refresh runs until that
        // pass is complete.
        while (!records.getDataSource().isFirstPassComplete())
            records.getDataSource().refreshInBackground();
        assertTrue(records.firstSection());
        // The first section is the report header that holds the chart, so the grid read next
        // belongs to the header.
        assertSame(header, records.getCurrentSection());
        // As the chart's formatter (FormattedVisualizationObject.setValueGrid) hands the grid to the chart.
        DatasetAdapter dataset = CVOMFormatUtils.buildDataAdapter(chart.getGraphicInstance(), records.getValueGrid(chart),
                chart.getAnalysisDefinition().getValueGridDefinition(), Map.of()).getDataset();
        // East comes first although West leads the data, so the labels follow the group order
        // rather than the record order.
        assertArrayEquals(new String[] { "East", "West" },
                (String[]) dataset.getAxisList()[0].getDimensionLabelsList()[0].getData().getValues());
        assertArrayEquals(new double[] { 18, 8 },
                (double[]) dataset.getValueGroupList()[0].getMeasureValuesList()[0].getData().getValues());
    }
}
