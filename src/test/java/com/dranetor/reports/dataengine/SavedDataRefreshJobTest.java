package com.dranetor.reports.dataengine;

import static org.junit.jupiter.api.Assertions.*;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datamodel.DFBrowseDBOptions;
import com.torvevia.reports.datamodel.DataConnectionProperty;
import com.torvevia.reports.datamodel.IDFCatalogItem;
import com.torvevia.reports.datamodel.IDFMConnection;
import com.torvevia.reports.datamodel.IDFTable;
import com.dranetor.reports.common.DocumentAccessMode;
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

/** A grouped report with a group-footer sum saved with its data and opened again: its groups and sums come from the
 * saved data; then it is given a new Java result set, as the database request handler replaces a table's connection,
 * and refreshed, as the viewer's refresh discards the saved data: the groups and sums of the new records. */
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

    @Test
    void reopenedReportShowsSavedTotalsThenRefreshesFromNewRecords(@TempDir Path dir) throws Exception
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
        assertEquals(List.of("s(East): n(15.0)", "s(West): n(8.0)"), groupSums(doc));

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

        ReportDocument back = ReportDocument.openDocument(file.toString(), DocumentAccessMode.READ_ONLY, false,
                DataSourceManagerFactory.createDataSourceManager(), Locale.US, new Progress());
        assertEquals(List.of("s(East): n(15.0)", "s(West): n(8.0)"), groupSums(back));

        // DatabaseRequestHandler.replaceConnection, then ReportViewingRequestHandler.refreshData.
        IDFMConnection fresh = connection(back, rows(new Object[][] { { "North", 2 }, { "West", 4 }, { "North", 3 } }));
        back.addCommand(ReplaceDataConnectionCommand.create(back, null, table, fresh));
        back.addCommand(DiscardSavedDataCommand.create(back, true));
        assertEquals(List.of("s(North): n(5.0)", "s(West): n(4.0)"), groupSums(back));
    }
}
