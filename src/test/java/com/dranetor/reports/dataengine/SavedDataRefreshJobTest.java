package com.dranetor.reports.dataengine;

import static org.junit.jupiter.api.Assertions.*;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datamodel.DFBrowseDBOptions;
import com.torvevia.reports.datamodel.DataConnectionProperty;
import com.torvevia.reports.datamodel.IDFCatalogItem;
import com.torvevia.reports.datamodel.IDFMConnection;
import com.torvevia.reports.datamodel.IDFTable;
import com.torvevia.visualization.pfjgraphics.PFJDriverUtils;
import com.dranetor.reports.common.DocumentAccessMode;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.progress.Progress;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.dataengine.datafoundation.CreateDataConnectionCommand;
import com.dranetor.reports.dataengine.datafoundation.SetDataConnectionPropertyCommand;
import com.dranetor.reports.reportdefinition.AddVisualizationGroupCommand;
import com.dranetor.reports.reportdefinition.AddVisualizationSummaryCommand;
import com.dranetor.reports.reportdefinition.AggregateCrossTabObjectCommand;
import com.dranetor.reports.reportdefinition.ChangeFormulaTextCommand;
import com.dranetor.reports.reportdefinition.ChangeVisualizationGridPropertiesCommand;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.InsertCrossTabGroupCommand;
import com.dranetor.reports.reportdefinition.InsertCrossTabObjectCommand;
import com.dranetor.reports.reportdefinition.InsertCrossTabSummaryCommand;
import com.dranetor.reports.reportdefinition.InsertGroupAreaPairCommand;
import com.dranetor.reports.reportdefinition.InsertSummaryCommand;
import com.dranetor.reports.reportdefinition.InsertVisualizationObjectCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.ResetVisualizationGridCommand;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinitionBase;
import com.dranetor.reports.reportdefinition.ValueGridDefinition;
import com.dranetor.reports.reportdefinition.ValueGridType;
import com.dranetor.reports.reportdefinition.VisualizationObject;
import com.dranetor.reports.valuegrid.CrossTabValueGridFetchFieldValues;
import com.dranetor.reports.valuegrid.IValueGrid;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A grouped report with a group-footer sum (and in the second test a group selection on it) saved with its data and
 * opened again: its (selected) groups and sums come from the saved data; then it is given a new Java result set, as the
 * database request handler replaces a table's connection, and refreshed, as the viewer's refresh discards the saved
 * data: the (selected) groups and sums of the new records. Third: a group selection set on the reopened report selects
 * among the saved groups, without reading the records again. Fourth: a crosstab in the report header, saved with its
 * data and reopened: its cells come from the value grid saved in the file. Fifth: the same for a bar chart's grid, its
 * cells read as the chart's formatter reads them. */
class SavedDataRefreshJobTest
{
    private static CachedRowSet rows(Object[][] data) throws Exception
    {
        RowSetMetaDataImpl md = new RowSetMetaDataImpl();
        md.setColumnCount(2);
        md.setColumnName(1, "region");
        md.setColumnType(1, Types.VARCHAR);
        md.setColumnName(2, "amount");
        md.setColumnType(2, Types.INTEGER);
        CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
        rows.setMetaData(md);
        for (Object[] row : data)
        {
            rows.moveToInsertRow();
            rows.updateString(1, (String) row[0]);
            rows.updateInt(2, (Integer) row[1]);
            rows.insertRow();
            rows.moveToCurrentRow();
        }
        rows.beforeFirst();
        return rows;
    }

    /** A Java result set connection, made as DatabaseRequestHandler.createConnection makes it. */
    private static IDFMConnection connection(ReportDocument doc, CachedRowSet rows) throws Exception
    {
        CreateDataConnectionCommand create = CreateDataConnectionCommand.create(doc, "Java Connection", true);
        doc.addCommand(create);
        IDFMConnection conn = create.getConnection();
        doc.addCommand(SetDataConnectionPropertyCommand.createCommand(doc, conn, DataConnectionProperty.DATABASE_DLL,
                StringValue.fromString("crdb_javabeans.dll")));
        doc.addCommand(SetDataConnectionPropertyCommand.createCommandForObject(doc, conn, DataConnectionProperty.JAVA_RESULT_SET, rows));
        return conn;
    }

    /** The group footers walked, each as "group name: sum". */
    private static List<String> groupSums(ReportDocument doc) throws Exception
    {
        DataProcessor2 records = (DataProcessor2) DataProcessor2.newDataProcessor(ViewContext.ROOT_CONTEXT,
                doc.getReportDefinition(), true, false, false);
        while (!records.getDataSource().isFirstPassComplete())
            records.getDataSource().refreshInBackground();
        Section footer = ReportHelper.getGroupAreaPairs(doc.getDefinitionModel()).get(0).getSecondaryArea().getSections().get(0);
        FieldDefinition name = doc.getReportDefinition().getGroupRegion(0).getGroupOptions().getGroupNameField();
        FieldDefinition sum = doc.getReportDefinition().getFieldManager().getSummaryFieldAt(0);
        List<String> sums = new ArrayList<String>();
        for (boolean more = records.firstSection(); more; more = records.nextSection())
        {
            if (records.getCurrentSection() == footer)
                sums.add(records.getValue(name) + ": " + records.getValue(sum));
        }
        return sums;
    }

    /** The report on the rows West 7, East 10, West 1, East 5, grouped on region, SUM(amount) in the group footer, and
     * the group selection formula "sum > 9" when selected. */
    private static ReportDocument report(boolean selected) throws Exception
    {
        ReportDocument doc = ReportDocument.create(DataSourceManagerFactory.createDataSourceManager(), Locale.US, new Progress());
        IDFMConnection conn = connection(doc, rows(new Object[][] { { "West", 7 }, { "East", 10 }, { "West", 1 }, { "East", 5 } }));
        conn.connect();
        for (IDFCatalogItem item : conn.browse(null, false, new DFBrowseDBOptions()))
        {
            if (item instanceof IDFTable)
                doc.getReportDefinition().getDataFoundation().addTable((IDFTable) item);
        }
        String table = doc.getReportDefinition().getDataFoundation().getTables().get(0).getAlias();
        IFieldManager fields = doc.getReportDefinition().getFieldManager();
        doc.addCommand(InsertGroupAreaPairCommand.create(doc, fields.getFieldByFormulaForm("{" + table + ".region}"), -1, 0,
                SortDirection.ascendingOrder, false, false, false));
        Section footer = ReportHelper.getGroupAreaPairs(doc.getDefinitionModel()).get(0).getSecondaryArea().getSections().get(0);
        doc.addCommand(InsertSummaryCommand.createSummary(doc, footer, fields.getFieldByFormulaForm("{" + table + ".amount}"),
                SummaryOperation.SUM, null, 0, 0, false, false, doc.getDefinitionModel().getLogicalFont(4), null));
        if (selected)
            select(doc);
        return doc;
    }

    /** The group selection formula "sum > 9", set as FormulaRequestHandler.setGroupSelectionFormula does. */
    private static void select(ReportDocument doc) throws Exception
    {
        FormulaFieldDefinition selection = doc.getReportDefinition().getGroupSelectionFormula();
        doc.addCommand(ChangeFormulaTextCommand.create(doc, selection,
                doc.getReportDefinition().getFieldManager().getSummaryFieldAt(0).getFormulaForm() + " > 9",
                selection.getFormulaSyntax(), selection.getNullTreatment()));
    }

    /** The report saved with its data (v13 format) and opened again with a new data source manager. */
    private static ReportDocument saveAndReopen(ReportDocument doc, Path dir) throws Exception
    {
        Path file = dir.resolve("saved.rpt");
        System.setProperty("jrc.enable-v13-file-format", "true");
        try (OutputStream out = new FileOutputStream(file.toFile()))
        {
            assertTrue(doc.saveTo(out));
        }
        finally
        {
            System.clearProperty("jrc.enable-v13-file-format");
        }
        return ReportDocument.openDocument(file.toString(), DocumentAccessMode.READ_ONLY, false,
                DataSourceManagerFactory.createDataSourceManager(), Locale.US, new Progress());
    }

    /** DatabaseRequestHandler.replaceConnection with a new Java result set, then ReportViewingRequestHandler.refreshData. */
    private static void refresh(ReportDocument back, Object[][] data) throws Exception
    {
        String table = back.getReportDefinition().getDataFoundation().getTables().get(0).getAlias();
        back.addCommand(ReplaceDataConnectionCommand.create(back, null, table, connection(back, rows(data))));
        back.addCommand(DiscardSavedDataCommand.create(back, true));
    }

    @Test
    void reopenedReportShowsSavedTotalsThenRefreshesFromNewRecords(@TempDir Path dir) throws Exception
    {
        ReportDocument doc = report(false);
        assertEquals(List.of("s(East): n(15.0)", "s(West): n(8.0)"), groupSums(doc));
        ReportDocument back = saveAndReopen(doc, dir);
        assertEquals(List.of("s(East): n(15.0)", "s(West): n(8.0)"), groupSums(back));
        refresh(back, new Object[][] { { "North", 2 }, { "West", 4 }, { "North", 3 } });
        assertEquals(List.of("s(North): n(5.0)", "s(West): n(4.0)"), groupSums(back));
    }

    @Test
    void reopenedReportKeepsItsGroupSelection(@TempDir Path dir) throws Exception
    {
        ReportDocument doc = report(true);
        assertEquals(List.of("s(East): n(15.0)"), groupSums(doc));
        ReportDocument back = saveAndReopen(doc, dir);
        assertEquals(List.of("s(East): n(15.0)"), groupSums(back));
        refresh(back, new Object[][] { { "North", 2 }, { "West", 4 }, { "North", 10 } });
        assertEquals(List.of("s(North): n(12.0)"), groupSums(back));
    }

    @Test
    void groupSelectionSetOnReopenedReportFiltersItsSavedGroups(@TempDir Path dir) throws Exception
    {
        ReportDocument doc = report(false);
        assertEquals(List.of("s(East): n(15.0)", "s(West): n(8.0)"), groupSums(doc));
        ReportDocument back = saveAndReopen(doc, dir);
        select(back);
        assertEquals(List.of("s(East): n(15.0)"), groupSums(back));
    }

    @Test
    void reopenedReportShowsItsCrossTabFromTheSavedGrid(@TempDir Path dir) throws Exception
    {
        // A crosstab (rows region, sum of amount) in the report header, inserted as CrossTabValueGridJobTest does.
        ReportDocument doc = report(false);
        String table = doc.getReportDefinition().getDataFoundation().getTables().get(0).getAlias();
        IFieldManager fields = doc.getReportDefinition().getFieldManager();
        Section header = doc.getReportDefinition().getAreaPairAt(0).getPrimaryArea().getSections().get(0);
        doc.addCommand(InsertCrossTabObjectCommand.createNamedCrossTabObject(doc, header, new TwipPoint(0, 0), "Sales"));
        CrossTabObject crossTab = (CrossTabObject) doc.getObjectByName("Sales");
        doc.addCommand(AggregateCrossTabObjectCommand.create(crossTab));
        doc.addCommand(InsertCrossTabSummaryCommand.createSummaryAt(crossTab, fields.createCrossTabSummaryField(crossTab,
                fields.getFieldByFormulaForm("{" + table + ".amount}"), SummaryOperation.SUM, null, 0,
                SummaryFieldDefinitionBase.SummaryType.NOT_PERCENTAGE_TYPE, 0), 0, false));
        doc.addCommand(InsertCrossTabGroupCommand.create(crossTab, fields.getFieldByFormulaForm("{" + table + ".region}"), 1,
                true, false));
        List<String> grid = List.of("s(East) n(15.0)", "s(West) n(8.0)", "Total n(23.0)");
        assertEquals(grid, crossTabCells(doc));
        // Reopened without the database: the grid comes from the saved data.
        assertEquals(grid, crossTabCells(saveAndReopen(doc, dir)));
    }

    @Test
    void reopenedReportShowsItsChartFromTheSavedGrid(@TempDir Path dir) throws Exception
    {
        // A bar chart of the sum of amount on change of region in the report header, inserted as ChartValueGridJobTest does.
        ReportDocument doc = report(false);
        String table = doc.getReportDefinition().getDataFoundation().getTables().get(0).getAlias();
        IFieldManager fields = doc.getReportDefinition().getFieldManager();
        Section header = doc.getReportDefinition().getAreaPairAt(0).getPrimaryArea().getSections().get(0);
        doc.addCommand(InsertVisualizationObjectCommand.insertVisualization(doc, header, new TwipRect(0, 0, 4000, 3000),
                "Chart", "pfjgraphics/bar", ValueGridType.DETAIL));
        VisualizationObject chart = (VisualizationObject) doc.getObjectByName("Chart");
        doc.addCommand(ResetVisualizationGridCommand.create(chart, ValueGridType.DETAIL));
        String groupFeed = PFJDriverUtils.getDimensionFeedDefID(chart.getGraphicInstance(), PFJDriverUtils.PFJAxisType.Group);
        doc.addCommand(ChangeVisualizationGridPropertiesCommand.create(chart, null,
                ValueGridDefinition.GridDimensionGroupingType.ON_CHANGE_OF_CONDITION_FIELD, groupFeed));
        doc.addCommand(AddVisualizationSummaryCommand.createWithOperation(chart, fields.getFieldByFormulaForm("{" + table
                + ".amount}"), SummaryOperation.SUM, null, 0, -1, false, false,
                PFJDriverUtils.getMeasureFeedDefID(chart.getGraphicInstance(), 0)));
        doc.addCommand(AddVisualizationGroupCommand.create(chart, fields.getFieldByFormulaForm("{" + table + ".region}"), 0,
                groupFeed));
        assertEquals(List.of("s(East) n(15.0)", "s(West) n(8.0)"), chartValues(doc));
        // Reopened without the database: the grid comes from the saved data. (The grid's feed records, which
        // CVOMFormatUtils.buildDataAdapter walks, are not in the file: the chart's own read finds none after reopening.)
        assertEquals(List.of("s(East) n(15.0)", "s(West) n(8.0)"), chartValues(saveAndReopen(doc, dir)));
    }

    /** The report header's chart "Chart": its value grid's columns (the region, the condition field of index 0) read as
     * the chart's formatter reads each one (CVOMFormatUtils.cellLabel, cellValue): group value and the sum. */
    private static List<String> chartValues(ReportDocument doc) throws Exception
    {
        VisualizationObject chart = (VisualizationObject) doc.getObjectByName("Chart");
        DataProcessor2 records = (DataProcessor2) DataProcessor2.newDataProcessor(ViewContext.ROOT_CONTEXT,
                doc.getReportDefinition(), true, false, false);
        while (!records.getDataSource().isFirstPassComplete())
            records.getDataSource().refreshInBackground();
        assertTrue(records.firstSection());
        IValueGrid grid = records.getValueGrid(chart);
        List<String> chartValues = new ArrayList<String>();
        for (int col = 0; col < grid.getNColumns(); col++)
            chartValues.add(grid.fetchAssociatedValue(grid.getGroupPath(col, false), false) + " "
                    + grid.fetchCellValue(0, col, 0));
        return chartValues;
    }

    /** The cells of the report header's crosstab "Sales" as the crosstab formatter reads them (as in
     * CrossTabValueGridJobTest): row group name (or "Total") and the sum. */
    private static List<String> crossTabCells(ReportDocument doc) throws Exception
    {
        CrossTabObject crossTab = (CrossTabObject) doc.getObjectByName("Sales");
        DataProcessor2 records = (DataProcessor2) DataProcessor2.newDataProcessor(ViewContext.ROOT_CONTEXT,
                doc.getReportDefinition(), true, false, false);
        while (!records.getDataSource().isFirstPassComplete())
            records.getDataSource().refreshInBackground();
        assertTrue(records.firstSection());
        IValueGrid grid = records.getValueGrid(crossTab);
        List<String> cells = new ArrayList<String>();
        for (int row = 0; row < grid.getNRows(); row++)
        {
            CrossTabValueGridFetchFieldValues cell = new CrossTabValueGridFetchFieldValues(grid, row, 0, crossTab, null);
            cells.add((grid.getRowGroupPath(row).getGroupLevel() == 0 ? "Total"
                    : String.valueOf(cell.getValue(crossTab.getRow(1).getFieldObject().getFieldDefinition())))
                    + " " + cell.getValue(crossTab.getSummaryField(0)));
        }
        return cells;
    }
}
