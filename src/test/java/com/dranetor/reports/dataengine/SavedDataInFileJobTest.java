/*
 * Reads four in-memory rows into a report grouped on region with a group-footer sum, and saves the
 * document with its records to a temporary file. It then closes the row set and opens the file
 * again with a new data source manager, checking that the records come back already read. A system
 * property is set only around the save and cleared afterwards. The reopened document's region and
 * amount fields are looked up again from its own field manager under the same table alias.
 */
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

/** A report whose records were read (a Java result set through the Java Bean driver) saved to a report file with
 * its saved data, and the file opened again: the records come back from the saved data, without the database. */
class SavedDataInFileJobTest
{
    @Test
    void savedRecordsComeBackFromTheReportFile(@TempDir Path dir) throws Exception
    {
        // Two columns, region as text and amount as integer; the four rows come from the literal
        // array.
        RowSetMetaDataImpl md = new RowSetMetaDataImpl();
        md.setColumnCount(2);
        md.setColumnName(1, "region");
        md.setColumnType(1, Types.VARCHAR);
        md.setColumnName(2, "amount");
        md.setColumnType(2, Types.INTEGER);
        CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
        rows.setMetaData(md);
        for (Object[] row : new Object[][] { { "West", 7 }, { "East", 10 }, { "West", 1 }, { "East", 5 } })
        {
            rows.moveToInsertRow();
            rows.updateString(1, (String) row[0]);
            // The array holds boxed Integers, so the cast unboxes to the int that updateInt
            // stores.
            rows.updateInt(2, (Integer) row[1]);
            rows.insertRow();
            rows.moveToCurrentRow();
        }
        // Rewinds before the first row so reading starts at row 1.
        rows.beforeFirst();

        ReportDocument doc = ReportDocument.create(DataSourceManagerFactory.createDataSourceManager(), Locale.US, new Progress());
        CreateDataConnectionCommand create = CreateDataConnectionCommand.create(doc, "Java Connection", true);
        doc.addCommand(create);
        IDFMConnection conn = create.getConnection();
        doc.addCommand(SetDataConnectionPropertyCommand.createCommand(doc, conn, DataConnectionProperty.DATABASE_DLL,
                StringValue.fromString("crdb_javabeans.dll")));
        doc.addCommand(SetDataConnectionPropertyCommand.createCommandForObject(doc, conn, DataConnectionProperty.JAVA_RESULT_SET, rows));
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
        // The group footer's first section receives a SUM of amount.
        Section footer = ReportHelper.getGroupAreaPairs(doc.getDefinitionModel()).get(0).getSecondaryArea().getSections().get(0);
        doc.addCommand(InsertSummaryCommand.createSummary(doc, footer, fields.getFieldByFormulaForm("{" + table + ".amount}"),
                SummaryOperation.SUM, null, 0, 0, false, false, doc.getDefinitionModel().getLogicalFont(4), null));
        // The processor is made only for its data source, whose first pass is driven to the end
        // before the document is saved.
        ReportDataContext data = ((DataProcessor2) DataProcessor2.newDataProcessor(ViewContext.ROOT_CONTEXT,
                doc.getReportDefinition(), true, false, false)).getDataSource();
        while (!data.isFirstPassComplete())
            data.refreshInBackground();

        Path file = dir.resolve("saved.rpt");
        // The property is set just for the save and cleared in finally, so a failing save still
        // leaves it unset afterwards.
        System.setProperty("jrc.enable-v13-file-format", "true");
        try (OutputStream out = new FileOutputStream(file.toFile()))
        {
            // saveTo reports success as a boolean, which must be true.
            assertTrue(doc.saveTo(out));
        }
        finally
        {
            System.clearProperty("jrc.enable-v13-file-format");
        }
        // The row set is closed before reopening, so the reopened document is read while its
        // source is closed.
        rows.close();

        // Opens the saved file read-only with a fresh data source manager.
        ReportDocument back = ReportDocument.openDocument(file.toString(), DocumentAccessMode.READ_ONLY, false,
                DataSourceManagerFactory.createDataSourceManager(), Locale.US, new Progress());
        // The reopened file carries the saved-data flag.
        assertTrue(back.hasSavedDataFlag());
        DataProcessor2 records = (DataProcessor2) DataProcessor2.newDataProcessor(ViewContext.ROOT_CONTEXT,
                back.getReportDefinition(), true, false, false);
        // The first pass is already complete right after the processor is made, with all four
        // records and no refreshInBackground loop.
        assertTrue(records.getDataSource().isFirstPassComplete());
        assertEquals(4, records.getDataSource().getRecordCount());
        IFieldManager saved = back.getReportDefinition().getFieldManager();
        FieldDefinition region = saved.getFieldByFormulaForm("{" + table + ".region}");
        FieldDefinition amount = saved.getFieldByFormulaForm("{" + table + ".amount}");
        List<String> details = new ArrayList<String>();
        for (boolean more = records.firstSection(); more; more = records.nextSection())
        {
            if (records.getCurrentSection().getArea().isDetail())
                details.add(records.getValue(region) + " " + records.getValue(amount));
        }
        // Ascending region puts East before West. Within each region the amounts come out
        // ascending (East 5, 10; West 1, 7), unlike their input order (East 10, 5; West 7, 1).
        assertEquals(List.of("s(East) n(5.0)", "s(East) n(10.0)", "s(West) n(1.0)", "s(West) n(7.0)"), details);
    }
}
