package com.dranetor.reports.dataengine;

import static org.junit.jupiter.api.Assertions.*;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datamodel.DFBrowseDBOptions;
import com.torvevia.reports.datamodel.DataConnectionProperty;
import com.torvevia.reports.datamodel.IDFCatalogItem;
import com.torvevia.reports.datamodel.IDFMConnection;
import com.torvevia.reports.datamodel.IDFTable;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.progress.Progress;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.dataengine.datafoundation.CreateDataConnectionCommand;
import com.dranetor.reports.dataengine.datafoundation.SetDataConnectionPropertyCommand;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.reportdefinition.AggregateCrossTabObjectCommand;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.InsertCrossTabGroupCommand;
import com.dranetor.reports.reportdefinition.InsertCrossTabObjectCommand;
import com.dranetor.reports.reportdefinition.InsertCrossTabSummaryCommand;
import com.dranetor.reports.reportdefinition.InsertGroupAreaPairCommand;
import com.dranetor.reports.reportdefinition.NewFormulaCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinitionBase;
import com.dranetor.reports.valuegrid.CrossTabValueGridFetchFieldValues;
import com.dranetor.reports.valuegrid.IValueGrid;
import com.dranetor.sdk.occa.report.application.DataDefController;
import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.DateCondition;
import com.dranetor.sdk.occa.report.data.DateGroupOptions;
import com.dranetor.sdk.occa.report.data.FieldDisplayNameType;
import com.dranetor.sdk.occa.report.data.Group;
import com.dranetor.sdk.occa.report.data.SummaryField;
import com.dranetor.sdk.occa.report.data.Table;
import com.dranetor.sdk.occa.report.data.TopNSort;
import com.dranetor.sdk.occa.report.definition.CrossTabSummary;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.torvevia.reports.loader.OpenReportFileJobTest;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A crosstab (rows region, columns product, sum of amount) in the report header of a new report on a Java result
 * set: its value grid as the data engine computes it in the first pass and hands it to the crosstab's formatter. */
class CrossTabValueGridJobTest
{
    private static CachedRowSet sales() throws Exception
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
        String[][] sales = { { "West", "A", "7" }, { "East", "B", "5" }, { "East", "A", "10" }, { "West", "B", "1" },
                { "East", "A", "3" } };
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
        return rows;
    }

    /** A new report on the sales result set, as the database request handler sets one up. */
    private static ReportDocument salesReport() throws Exception
    {
        ReportDocument doc = ReportDocument.create(DataSourceManagerFactory.createDataSourceManager(), Locale.US, new Progress());
        CreateDataConnectionCommand create = CreateDataConnectionCommand.create(doc, "Java Connection", true);
        doc.addCommand(create);
        IDFMConnection conn = create.getConnection();
        doc.addCommand(SetDataConnectionPropertyCommand.createCommand(doc, conn, DataConnectionProperty.DATABASE_DLL,
                StringValue.fromString("crdb_javabeans.dll")));
        doc.addCommand(SetDataConnectionPropertyCommand.createCommandForObject(doc, conn, DataConnectionProperty.JAVA_RESULT_SET,
                sales()));
        conn.connect();
        for (IDFCatalogItem item : conn.browse(null, false, new DFBrowseDBOptions()))
        {
            if (item instanceof IDFTable)
                doc.getReportDefinition().getDataFoundation().addTable((IDFTable) item);
        }
        return doc;
    }

    /** The field of the sales table with this column name, by its formula form. */
    private static FieldDefinition field(ReportDocument doc, String column)
    {
        String table = doc.getReportDefinition().getDataFoundation().getTables().get(0).getAlias();
        return doc.getReportDefinition().getFieldManager().getFieldByFormulaForm("{" + table + "." + column + "}");
    }

    /** A crosstab named name in section, built as the SDK's crosstab request handler builds one: insert, aggregate,
     * the sum of the summarized field, then the row groups and the column groups (each field looked up when it is
     * used: a command's refresh drops database fields that nothing uses). */
    private static CrossTabObject insertCrossTab(ReportDocument doc, Section section, String name,
            Supplier<FieldDefinition> summarized, List<String> rows, List<String> columns) throws Exception
    {
        IFieldManager fields = doc.getReportDefinition().getFieldManager();
        doc.addCommand(InsertCrossTabObjectCommand.createNamedCrossTabObject(doc, section, new TwipPoint(0, 0), name));
        CrossTabObject crossTab = (CrossTabObject) doc.getObjectByName(name);
        doc.addCommand(AggregateCrossTabObjectCommand.create(crossTab));
        doc.addCommand(InsertCrossTabSummaryCommand.createSummaryAt(crossTab, fields.createCrossTabSummaryField(crossTab,
                summarized.get(), SummaryOperation.SUM, null, 0,
                SummaryFieldDefinitionBase.SummaryType.NOT_PERCENTAGE_TYPE, 0), 0, false));
        for (String row : rows)
            doc.addCommand(InsertCrossTabGroupCommand.create(crossTab, field(doc, row), 1, true, false));
        for (String column : columns)
            doc.addCommand(InsertCrossTabGroupCommand.create(crossTab, field(doc, column), 1, false, false));
        return crossTab;
    }

    /** Each cell of the grid as the crosstab formatter reads it: the row's and the column's group name (or "Total"
     * where the row or column is a total, group path level 0) and the summary, through the cell reader it moves
     * over the grid. */
    private static List<String> cells(IValueGrid grid, CrossTabObject crossTab) throws Exception
    {
        List<String> cells = new ArrayList<String>();
        for (int row = 0; row < grid.getNRows(); row++)
        {
            for (int column = 0; column < grid.getNColumns(); column++)
            {
                CrossTabValueGridFetchFieldValues cell = new CrossTabValueGridFetchFieldValues(grid, row, column, crossTab, null);
                String rowName = grid.getRowGroupPath(row).getGroupLevel() == 0 ? "Total"
                        : String.valueOf(cell.getValue(crossTab.getRow(1).getFieldObject().getFieldDefinition()));
                String columnName = crossTab.getColumnCount() < 2 ? "" : grid.getColumnGroupPath(column).getGroupLevel() == 0
                        ? " Total" : " " + cell.getValue(crossTab.getColumn(1).getFieldObject().getFieldDefinition());
                cells.add(rowName + columnName + " " + cell.getValue(crossTab.getSummaryField(0)));
            }
        }
        return cells;
    }

    @Test
    void firstPassFillsTheCrossTabsValueGrid() throws Exception
    {
        ReportDocument doc = salesReport();
        Section header = doc.getReportDefinition().getAreaPairAt(0).getPrimaryArea().getSections().get(0);
        CrossTabObject crossTab = insertCrossTab(doc, header, "Sales", () -> field(doc, "amount"), List.of("region"),
                List.of("product"));

        DataProcessor2 records = (DataProcessor2) DataProcessor2.newDataProcessor(ViewContext.ROOT_CONTEXT,
                doc.getReportDefinition(), true, false, false);
        while (!records.getDataSource().isFirstPassComplete())
            records.getDataSource().refreshInBackground();
        assertTrue(records.firstSection());
        assertSame(header, records.getCurrentSection());
        // The grid as the crosstab formatter reads it (ObjectFormatter asks the data processor for it).
        List<String> cells = cells(records.getValueGrid(crossTab), crossTab);
        // Rows East, West, then the column totals; columns A, B, then the row totals.
        assertEquals(List.of("s(East) s(A) n(13.0)", "s(East) s(B) n(5.0)", "s(East) Total n(18.0)",
                "s(West) s(A) n(7.0)", "s(West) s(B) n(1.0)", "s(West) Total n(8.0)",
                "Total s(A) n(20.0)", "Total s(B) n(6.0)", "Total Total n(26.0)"), cells);
    }

    @Test
    void groupHeaderCrossTabHasOneGridPerGroup() throws Exception
    {
        // The report grouped on region (as a group is inserted), a crosstab of product by sum of amount in the
        // group header: each region's header shows that region's grid.
        ReportDocument doc = salesReport();
        doc.addCommand(InsertGroupAreaPairCommand.create(doc, field(doc, "region"), -1, 0, SortDirection.ascendingOrder,
                false, false, false));
        Section groupHeader = ReportHelper.getGroupAreaPairs(doc.getDefinitionModel()).get(0).getPrimaryArea().getSections().get(0);
        CrossTabObject crossTab = insertCrossTab(doc, groupHeader, "RegionSales", () -> field(doc, "amount"),
                List.of("product"), List.of());

        DataProcessor2 records = (DataProcessor2) DataProcessor2.newDataProcessor(ViewContext.ROOT_CONTEXT,
                doc.getReportDefinition(), true, false, false);
        while (!records.getDataSource().isFirstPassComplete())
            records.getDataSource().refreshInBackground();
        List<List<String>> grids = new ArrayList<List<String>>();
        for (boolean more = records.firstSection(); more; more = records.nextSection())
        {
            if (records.getCurrentSection() == groupHeader)
                grids.add(cells(records.getValueGrid(crossTab), crossTab));
        }
        assertEquals(List.of(List.of("s(A) n(13.0)", "s(B) n(5.0)", "Total n(18.0)"),
                List.of("s(A) n(7.0)", "s(B) n(1.0)", "Total n(8.0)")), grids);
    }

    @Test
    void printTimeSummaryGridIsBuiltInTheSecondPass() throws Exception
    {
        // A crosstab (rows amount, one record each) of the sum of a print-time formula can't be totalled in the
        // first pass: the data engine builds its grid from the records when the report header asks for it.
        ReportDocument doc = salesReport();
        doc.addCommand(NewFormulaCommand.create(doc, "printed", "WhilePrintingRecords; "
                + field(doc, "amount").getFormulaForm(), FormulaInfo.Syntax.crystalSyntax,
                FormulaInfo.NullTreatment.asExceptions));
        Section header = doc.getReportDefinition().getAreaPairAt(0).getPrimaryArea().getSections().get(0);
        CrossTabObject crossTab = insertCrossTab(doc, header, "Printed",
                () -> doc.getReportDefinition().getFieldManager().getFormulaFieldByName("printed"), List.of("amount"), List.of());
        assertFalse(crossTab.canCalculateInFirstPass());

        DataProcessor2 records = (DataProcessor2) DataProcessor2.newDataProcessor(ViewContext.ROOT_CONTEXT,
                doc.getReportDefinition(), true, false, false);
        while (!records.getDataSource().isFirstPassComplete())
            records.getDataSource().refreshInBackground();
        assertTrue(records.firstSection());
        // Rows in amount order (the group names are text), then the total.
        assertEquals(List.of("s(1) n(1.0)", "s(3) n(3.0)", "s(5) n(5.0)", "s(7) n(7.0)", "s(10) n(10.0)", "Total n(26.0)"),
                cells(records.getValueGrid(crossTab), crossTab));
    }

    /** A field of the SDK report's table by its formula form. */
    private static com.dranetor.sdk.occa.report.data.IField sdkField(ReportClientDocument doc, String formulaForm)
            throws Exception
    {
        return doc.getDatabase().getTables().getTable(0).getDataFields().findField(formulaForm,
                FieldDisplayNameType.formulaName, Locale.ENGLISH);
    }

    private static String export(ReportClientDocument doc, ReportExportFormat format) throws Exception
    {
        return new String(doc.getPrintOutputController().export(format).readAllBytes(), StandardCharsets.UTF_8)
                .replaceAll("\\s+", " ");
    }

    /** A new report through the SDK on the PostgreSQL table grid_grouped_sales, grouped on region, with a crosstab
     * (rows region, columns product, sum of amount) in the report header. With a record sort (amount descending),
     * saved with saveAs and opened, it exports from saved data the CSV and the crosstab's cells it exported new
     * (before: "DatabaseFieldDefinition cannot be cast to SummaryFieldDefinition"). With the groups sorted top 2, the
     * others discarded, the crosstab totals all regions new, after a refresh and from saved data, where it is read from
     * the grid saved with the file (before: no crosstab; before that: Total 532.25 of the 2 kept groups). */
    @Test
    void aGroupedReportsCrossTabExportsFromSavedData(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS grid_grouped_sales",
                "CREATE TABLE grid_grouped_sales (region varchar(20), product varchar(20), amount numeric(8,2))",
                "INSERT INTO grid_grouped_sales VALUES ('Central', 'Pens', 100), ('Central', 'Ink', 205), ('East', 'Pens', 127.25),"
                        + " ('East', 'Ink', 100), ('West', 'Pens', 50), ('West', 'Ink', 1), ('North', 'Pens', 80)");
        // SQL: SELECT region, product, sum(amount) ... GROUP BY CUBE (region, product).
        String cells = "Ink Pens Total 663.25 306.00 357.25 Central 305.00 205.00 100.00 East 227.25 100.00 127.25"
                + " North 80.00 0.00 80.00 West 51.00 1.00 50.00";
        try
        {
            for (boolean topTwo : new boolean[] { false, true })
            {
                ReportClientDocument doc = new ReportClientDocument();
                doc.newDocument();
                ConnectionInfo info = new ConnectionInfo();
                info.getAttributes().put("Database DLL", "crdb_jdbc.dll");
                info.getAttributes().put("Database Class Name", "org.postgresql.Driver");
                info.getAttributes().put("Connection URL", "jdbc:postgresql://localhost:5432/rpttest");
                info.setUserName("rpttest");
                info.setPassword("rpttest");
                Table table = new Table();
                table.setConnectionInfo(info);
                table.setName("grid_grouped_sales");
                table.setAlias("grid_grouped_sales");
                doc.getDatabaseController().addTable(table, null);
                DataDefController dataDef = doc.getDataDefController();
                dataDef.getGroupController().add(-1, "{grid_grouped_sales.region}");
                if (!topTwo)
                {
                    com.dranetor.sdk.occa.report.data.Sort sort = new com.dranetor.sdk.occa.report.data.Sort();
                    sort.setSortField(sdkField(doc, "{grid_grouped_sales.amount}"));
                    sort.setDirection(com.dranetor.sdk.occa.report.data.SortDirection.descendingOrder);
                    dataDef.getRecordSortController().add(-1, sort);
                }
                else
                {
                    SummaryField sum = new SummaryField();
                    sum.setSummarizedField(sdkField(doc, "{grid_grouped_sales.amount}"));
                    sum.setOperation(com.dranetor.sdk.occa.report.data.SummaryOperation.sum);
                    sum.setGroup(dataDef.getDataDefinition().getGroups().getGroup(0));
                    dataDef.getSummaryFieldController().add(-1, sum);
                    TopNSort top = new TopNSort();
                    top.setSortField((SummaryField) dataDef.getDataDefinition().getSummaryFields().getField(0));
                    top.setDirection(com.dranetor.sdk.occa.report.data.SortDirection.topNOrder);
                    top.setNIndividualGroups(2);
                    top.setDiscardOthers(true);
                    dataDef.getGroupSortController().modify(0, top);
                }
                com.dranetor.sdk.occa.report.definition.CrossTabObject crossTab
                        = new com.dranetor.sdk.occa.report.definition.CrossTabObject();
                for (String field : new String[] { "region", "product" })
                {
                    Group group = new Group();
                    group.setConditionField(sdkField(doc, "{grid_grouped_sales." + field + "}"));
                    (field.equals("region") ? crossTab.getCrossTabDefinition().getRowGroups()
                            : crossTab.getCrossTabDefinition().getColumnGroups()).add(group);
                }
                SummaryField amount = new SummaryField();
                amount.setSummarizedField(sdkField(doc, "{grid_grouped_sales.amount}"));
                amount.setOperation(com.dranetor.sdk.occa.report.data.SummaryOperation.sum);
                CrossTabSummary summary = new CrossTabSummary();
                summary.setSummaryField(amount);
                crossTab.getCrossTabDefinition().getSummaryFields().add(summary);
                doc.getReportDefController().getReportObjectController().add(crossTab, doc.getReportDefController()
                        .getReportDefinition().getReportHeaderArea().getSections().getSection(0), -1);
                String csv = export(doc, ReportExportFormat.characterSeparatedValues);
                assertTrue(export(doc, ReportExportFormat.text).contains(cells));
                doc.saveAs("grid_grouped.rpt", dir.toString(), 1);
                doc.close();
                ReportClientDocument back = new ReportClientDocument();
                back.open(dir.resolve("grid_grouped.rpt").toString(), 0);
                try
                {
                    assertEquals(csv, export(back, ReportExportFormat.characterSeparatedValues));
                    String text = export(back, ReportExportFormat.text);
                    assertTrue(text.contains(cells), text);
                    back.getDatabaseController().logon("rpttest", "rpttest");
                    back.getRowsetController().refresh();
                    assertTrue(export(back, ReportExportFormat.text).contains(cells));
                }
                finally
                {
                    back.close();
                }
            }
        }
        finally
        {
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS grid_grouped_sales");
        }
    }

    /** A new report through the SDK on the PostgreSQL table grid_group_head_sales, grouped on region, with a crosstab
     * in the group header (rows city and customer, columns product and the quarter of sold, one summary: the sum of
     * amount), saved with saveAs and opened, exports from saved data the cells it exported new (before: the saved grid
     * was read with its column group paths counted by the number of summaries, "Index 1 out of bounds for length 1"). */
    @Test
    void aGroupHeaderCrossTabWithMoreColumnGroupsThanSummariesExportsFromSavedData(@TempDir Path dir) throws Exception
    {
        OpenReportFileJobTest.sql("DROP TABLE IF EXISTS grid_group_head_sales",
                "CREATE TABLE grid_group_head_sales (region varchar(20), city varchar(20), customer varchar(20), product varchar(20),"
                        + " sold date, amount numeric(8,2))",
                "INSERT INTO grid_group_head_sales VALUES ('East', 'Boston', 'Ann', 'Pens', '2024-01-10', 10),"
                        + " ('East', 'Boston', 'Ann', 'Ink', '2024-04-05', 5), ('East', 'Boston', 'Bob', 'Pens', '2024-02-01', 7),"
                        + " ('East', 'Albany', 'Cid', 'Ink', '2024-01-20', 3), ('West', 'Denver', 'Dee', 'Pens', '2024-05-02', 4),"
                        + " ('West', 'Denver', 'Dee', 'Ink', '2024-05-03', 6), ('West', 'Reno', 'Eve', 'Pens', '2024-01-15', 2)");
        // SQL: SELECT region, city, customer, product, date_trunc('quarter', sold), sum(amount) ... GROUP BY region,
        // ROLLUP (city, customer), ROLLUP (product, date_trunc('quarter', sold)); the first page's columns, then the
        // columns left for the next page across.
        String cells = "East Total Ink Ink Ink 1/24 4/24 Total 25.00 8.00 3.00 5.00 Albany 3.00 3.00 3.00 0.00"
                + " Albany Cid 3.00 3.00 3.00 0.00 Boston 22.00 5.00 0.00 5.00 Boston Ann 15.00 5.00 0.00 5.00"
                + " Boston Bob 7.00 0.00 0.00 0.00 West Total Ink Ink Pens 4/24 Total 12.00 6.00 6.00 6.00"
                + " Denver 10.00 6.00 6.00 4.00 Denver Dee 10.00 6.00 6.00 4.00 Reno 2.00 0.00 0.00 2.00"
                + " Reno Eve 2.00 0.00 0.00 2.00";
        String across = "Pens Pens 1/24 17.00 17.00 0.00 0.00 0.00 0.00 17.00 17.00 10.00 10.00 7.00 7.00"
                + " Pens Pens 1/24 4/24 2.00 4.00 0.00 4.00 0.00 4.00 2.00 0.00 2.00 0.00";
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
            Table table = new Table();
            table.setConnectionInfo(info);
            table.setName("grid_group_head_sales");
            table.setAlias("grid_group_head_sales");
            doc.getDatabaseController().addTable(table, null);
            doc.getDataDefController().getGroupController().add(-1, "{grid_group_head_sales.region}");
            com.dranetor.sdk.occa.report.definition.CrossTabObject crossTab
                    = new com.dranetor.sdk.occa.report.definition.CrossTabObject();
            for (String field : new String[] { "city", "customer", "product", "sold" })
            {
                Group group = new Group();
                group.setConditionField(sdkField(doc, "{grid_group_head_sales." + field + "}"));
                if (field.equals("sold"))
                {
                    DateGroupOptions quarterly = new DateGroupOptions();
                    quarterly.setDateCondition(DateCondition.quarterly);
                    group.setOptions(quarterly);
                }
                (field.startsWith("c") ? crossTab.getCrossTabDefinition().getRowGroups()
                        : crossTab.getCrossTabDefinition().getColumnGroups()).add(group);
            }
            SummaryField amount = new SummaryField();
            amount.setSummarizedField(sdkField(doc, "{grid_group_head_sales.amount}"));
            amount.setOperation(com.dranetor.sdk.occa.report.data.SummaryOperation.sum);
            CrossTabSummary summary = new CrossTabSummary();
            summary.setSummaryField(amount);
            crossTab.getCrossTabDefinition().getSummaryFields().add(summary);
            doc.getReportDefController().getReportObjectController().add(crossTab, doc.getReportDefController()
                    .getReportDefinition().getGroupHeaderArea(0).getSections().getSection(0), -1);
            String text = export(doc, ReportExportFormat.text);
            assertTrue(text.contains(cells) && text.contains(across), text);
            doc.saveAs("grid_group_head.rpt", dir.toString(), 1);
            doc.close();
            ReportClientDocument back = new ReportClientDocument();
            back.open(dir.resolve("grid_group_head.rpt").toString(), 0);
            try
            {
                assertEquals(text, export(back, ReportExportFormat.text));
            }
            finally
            {
                back.close();
            }
        }
        finally
        {
            OpenReportFileJobTest.sql("DROP TABLE IF EXISTS grid_group_head_sales");
        }
    }
}
