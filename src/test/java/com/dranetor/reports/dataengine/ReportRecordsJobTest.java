package com.dranetor.reports.dataengine;

import static org.junit.jupiter.api.Assertions.*;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datamodel.DFBrowseDBOptions;
import com.torvevia.reports.datamodel.DataConnectionProperty;
import com.torvevia.reports.datamodel.IDFCatalogItem;
import com.torvevia.reports.datamodel.IDFMConnection;
import com.torvevia.reports.datamodel.IDFTable;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.progress.Progress;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.dataengine.datafoundation.CreateDataConnectionCommand;
import com.dranetor.reports.dataengine.datafoundation.SetDataConnectionPropertyCommand;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.InsertGroupAreaPairCommand;
import com.dranetor.reports.reportdefinition.InsertSummaryCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.Section;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;
import org.junit.jupiter.api.Test;

/** A new report on a Java result set (the Java Bean driver), grouped on one column with a sum of another in the
 * group footer: its records read by the data source manager that the document's factory makes, as a data processor
 * asks for them (the first pass). */
class ReportRecordsJobTest
{
    private static CachedRowSet orders() throws Exception
    {
        RowSetMetaDataImpl md = new RowSetMetaDataImpl();
        md.setColumnCount(2);
        md.setColumnName(1, "region");
        md.setColumnType(1, Types.VARCHAR);
        md.setColumnName(2, "amount");
        md.setColumnType(2, Types.INTEGER);
        CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
        rows.setMetaData(md);
        String[] regions = { "West", "East", "West", "East" };
        int[] amounts = { 7, 10, 1, 5 };
        for (int i = 0; i < regions.length; i++)
        {
            rows.moveToInsertRow();
            rows.updateString(1, regions[i]);
            rows.updateInt(2, amounts[i]);
            rows.insertRow();
            rows.moveToCurrentRow();
        }
        rows.beforeFirst();
        return rows;
    }

    @Test
    void firstPassReadsTheRecordsOfAGroupedReport() throws Exception
    {
        ReportDocument doc = ReportDocument.create(DataSourceManagerFactory.createDataSourceManager(), Locale.US, new Progress());
        // A result set as the report's data source, as the database request handler sets one.
        CreateDataConnectionCommand create = CreateDataConnectionCommand.create(doc, "Java Connection", true);
        doc.addCommand(create);
        IDFMConnection conn = create.getConnection();
        doc.addCommand(SetDataConnectionPropertyCommand.createCommand(doc, conn, DataConnectionProperty.DATABASE_DLL,
                StringValue.fromString("crdb_javabeans.dll")));
        doc.addCommand(SetDataConnectionPropertyCommand.createCommandForObject(doc, conn, DataConnectionProperty.JAVA_RESULT_SET,
                orders()));
        conn.connect();
        for (IDFCatalogItem item : conn.browse(null, false, new DFBrowseDBOptions()))
        {
            if (item instanceof IDFTable)
                doc.getReportDefinition().getDataFoundation().addTable((IDFTable) item);
        }
        String table = doc.getReportDefinition().getDataFoundation().getTables().get(0).getAlias();
        IFieldManager fields = doc.getReportDefinition().getFieldManager();
        FieldDefinition region = fields.getFieldByFormulaForm("{" + table + ".region}");
        FieldDefinition amount = fields.getFieldByFormulaForm("{" + table + ".amount}");
        assertEquals("{" + table + ".region}", region.getFormulaForm());
        doc.addCommand(InsertGroupAreaPairCommand.create(doc, region, -1, 0, SortDirection.ascendingOrder, false, false, false));
        Section footer = ReportHelper.getGroupAreaPairs(doc.getDefinitionModel()).get(0).getSecondaryArea().getSections().get(0);
        doc.addCommand(InsertSummaryCommand.createSummary(doc, footer, amount, SummaryOperation.SUM, null, 0, 0,
                false, false, doc.getDefinitionModel().getLogicalFont(4), null));

        DataProcessor2 records = (DataProcessor2) DataProcessor2.newDataProcessor(ViewContext.ROOT_CONTEXT,
                doc.getReportDefinition(), true, false, false);
        ReportDataContext data = records.getDataSource();
        assertFalse(data.isFirstPassComplete());
        while (!data.isFirstPassComplete())
            data.refreshInBackground();
        assertEquals(4, data.getRecordCount());

        // Walking the sections gives the detail records sorted by region (the result set holds
        // them in the order East 5, West 1, East 10, West 7: each insert goes before the current row).
        List<String> details = new ArrayList<String>();
        for (boolean more = records.firstSection(); more; more = records.nextSection())
        {
            if (records.getCurrentSection().getArea().isDetail())
                details.add(records.getValue(region) + " " + records.getValue(amount));
        }
        assertEquals(List.of("s(East) n(5.0)", "s(East) n(10.0)", "s(West) n(1.0)", "s(West) n(7.0)"), details);
    }
}
