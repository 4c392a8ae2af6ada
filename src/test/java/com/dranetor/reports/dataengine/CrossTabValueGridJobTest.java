package com.dranetor.reports.dataengine;

import static org.junit.jupiter.api.Assertions.*;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datamodel.DFBrowseDBOptions;
import com.torvevia.reports.datamodel.DataConnectionProperty;
import com.torvevia.reports.datamodel.IDFCatalogItem;
import com.torvevia.reports.datamodel.IDFMConnection;
import com.torvevia.reports.datamodel.IDFTable;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.progress.Progress;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.dataengine.datafoundation.CreateDataConnectionCommand;
import com.dranetor.reports.dataengine.datafoundation.SetDataConnectionPropertyCommand;
import com.dranetor.reports.reportdefinition.AggregateCrossTabObjectCommand;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.InsertCrossTabGroupCommand;
import com.dranetor.reports.reportdefinition.InsertCrossTabObjectCommand;
import com.dranetor.reports.reportdefinition.InsertCrossTabSummaryCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinitionBase;
import com.dranetor.reports.valuegrid.CrossTabValueGridFetchFieldValues;
import com.dranetor.reports.valuegrid.IValueGrid;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;
import org.junit.jupiter.api.Test;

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

    @Test
    void firstPassFillsTheCrossTabsValueGrid() throws Exception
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
        String table = doc.getReportDefinition().getDataFoundation().getTables().get(0).getAlias();
        IFieldManager fields = doc.getReportDefinition().getFieldManager();

        // The crosstab as the SDK's crosstab request handler builds one: insert, aggregate, summaries, then groups
        // (each field looked up by its formula form when it is used).
        Section header = doc.getReportDefinition().getAreaPairAt(0).getPrimaryArea().getSections().get(0);
        doc.addCommand(InsertCrossTabObjectCommand.createNamedCrossTabObject(doc, header, new TwipPoint(0, 0), "Sales"));
        CrossTabObject crossTab = (CrossTabObject) doc.getObjectByName("Sales");
        doc.addCommand(AggregateCrossTabObjectCommand.create(crossTab));
        doc.addCommand(InsertCrossTabSummaryCommand.createSummaryAt(crossTab, fields.createCrossTabSummaryField(crossTab,
                fields.getFieldByFormulaForm("{" + table + ".amount}"), SummaryOperation.SUM, null, 0,
                SummaryFieldDefinitionBase.SummaryType.NOT_PERCENTAGE_TYPE, 0), 0, false));
        doc.addCommand(InsertCrossTabGroupCommand.create(crossTab, fields.getFieldByFormulaForm("{" + table + ".region}"), 1, true, false));
        doc.addCommand(InsertCrossTabGroupCommand.create(crossTab, fields.getFieldByFormulaForm("{" + table + ".product}"), 1, false, false));

        DataProcessor2 records = (DataProcessor2) DataProcessor2.newDataProcessor(ViewContext.ROOT_CONTEXT,
                doc.getReportDefinition(), true, false, false);
        while (!records.getDataSource().isFirstPassComplete())
            records.getDataSource().refreshInBackground();
        assertTrue(records.firstSection());
        assertSame(header, records.getCurrentSection());

        // The grid as the crosstab formatter reads it: each cell's fields (the row's and the column's group name
        // and the summary) through the cell reader it moves over the grid.
        IValueGrid grid = records.getValueGrid(crossTab);
        FieldDefinition regionName = crossTab.getRow(1).getFieldObject().getFieldDefinition();
        FieldDefinition productName = crossTab.getColumn(1).getFieldObject().getFieldDefinition();
        List<String> cells = new ArrayList<String>();
        for (int row = 0; row < grid.getNRows(); row++)
        {
            for (int column = 0; column < grid.getNColumns(); column++)
            {
                CrossTabValueGridFetchFieldValues cell = new CrossTabValueGridFetchFieldValues(grid, row, column, crossTab, null);
                // A total row or column (group path level 0) shows its "Total" text, not the group name.
                cells.add((grid.getRowGroupPath(row).getGroupLevel() == 0 ? "Total" : cell.getValue(regionName)) + " "
                        + (grid.getColumnGroupPath(column).getGroupLevel() == 0 ? "Total" : cell.getValue(productName)) + " "
                        + cell.getValue(crossTab.getSummaryField(0)));
            }
        }
        // Rows East, West, then the column totals; columns A, B, then the row totals.
        assertEquals(List.of("s(East) s(A) n(13.0)", "s(East) s(B) n(5.0)", "s(East) Total n(18.0)",
                "s(West) s(A) n(7.0)", "s(West) s(B) n(1.0)", "s(West) Total n(8.0)",
                "Total s(A) n(20.0)", "Total s(B) n(6.0)", "Total Total n(26.0)"), cells);
    }
}
