/*
 * Builds a two-column cached row set in memory, hands it to a new Java Connection as its result
 * set, adds the tables the connection's browse yields to the report's data foundation, and reads
 * the region and amount fields back through a DataBrowser. The test connects only after both
 * connection properties are set by document commands, and looks fields up by formula form only
 * after the table is added. The single assertion checks the order of the rows read and that a long
 * text comes back unshortened.
 */
package com.dranetor.reports.dataengine;

import static org.junit.jupiter.api.Assertions.*;

import com.torvevia.reports.datamodel.DFBrowseDBOptions;
import com.torvevia.reports.datamodel.DataConnectionProperty;
import com.torvevia.reports.datamodel.IDFCatalogItem;
import com.torvevia.reports.datamodel.IDFMConnection;
import com.torvevia.reports.datamodel.IDFTable;
import com.dranetor.reports.common.progress.Progress;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.dataengine.datafoundation.CreateDataConnectionCommand;
import com.dranetor.reports.dataengine.datafoundation.SetDataConnectionPropertyCommand;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.ReportDocument;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;
import org.junit.jupiter.api.Test;

/** Browsing the data of a report's fields (the SDK's rowset request: DatabaseRequestHandler.createDataBrowser and
 * buildRowset), on a Java result set (the Java Bean driver) that holds a text longer than the browser shows. */
class DataBrowserJobTest
{
    @Test
    void browsesTheRowsOfAReportsFields() throws Exception
    {
        // Six characters of prefix plus 120 repeats make 126 characters, past the 100-character
        // mark the closing comment speaks of, so the result shows whether the browser cuts long
        // texts.
        String longText = "North " + "x".repeat(120);
        RowSetMetaDataImpl md = new RowSetMetaDataImpl();
        md.setColumnCount(2);
        md.setColumnName(1, "region");
        md.setColumnType(1, Types.VARCHAR);
        md.setColumnName(2, "amount");
        md.setColumnType(2, Types.INTEGER);
        CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
        rows.setMetaData(md);
        // Rows are added here without first moving after the last row, so the assertion does not
        // depend on their order in the set; it follows the browser's sort on region, East before
        // North... before West.
        String[] regions = { "West", "East", longText };
        int[] amounts = { 7, 10, 1 };
        for (int i = 0; i < regions.length; i++)
        {
            rows.moveToInsertRow();
            rows.updateString(1, regions[i]);
            rows.updateInt(2, amounts[i]);
            rows.insertRow();
            rows.moveToCurrentRow();
        }
        // Rewinds the cursor to before the first row, so whoever reads the set next starts at row
        // one.
        rows.beforeFirst();

        ReportDocument doc = ReportDocument.create(DataSourceManagerFactory.createDataSourceManager(), Locale.US, new Progress());
        CreateDataConnectionCommand create = CreateDataConnectionCommand.create(doc, "Java Connection", true);
        doc.addCommand(create);
        IDFMConnection conn = create.getConnection();
        doc.addCommand(SetDataConnectionPropertyCommand.createCommand(doc, conn, DataConnectionProperty.DATABASE_DLL,
                StringValue.fromString("crdb_javabeans.dll")));
        // The row set object itself becomes the connection's result set, which is why the object
        // variant of the command is used.
        doc.addCommand(SetDataConnectionPropertyCommand.createCommandForObject(doc, conn, DataConnectionProperty.JAVA_RESULT_SET, rows));
        conn.connect();
        // Of the catalog items browse returns, only IDFTable ones are added to the data
        // foundation.
        for (IDFCatalogItem item : conn.browse(null, false, new DFBrowseDBOptions()))
        {
            if (item instanceof IDFTable)
                doc.getReportDefinition().getDataFoundation().addTable((IDFTable) item);
        }
        // The first table's alias names the fields below, as in "{alias.region}"; the test expects
        // browse to have added at least one table.
        String table = doc.getReportDefinition().getDataFoundation().getTables().get(0).getAlias();
        IFieldManager fields = doc.getReportDefinition().getFieldManager();

        // As the handler's rowset request runs it: create, add the requested fields, open, then read row by row.
        DataBrowser browser = DataBrowser.create(doc, 10);
        for (String name : new String[] { "region", "amount" })
            browser.addField(fields.getFieldByFormulaForm("{" + table + "." + name + "}"));
        // Both fields are added before open; the loop then reads until moveNext returns false.
        browser.open();
        List<String> read = new ArrayList<String>();
        while (browser.moveNext())
        {
            List<String> row = new ArrayList<String>();
            for (FieldDefinition field : browser.getFields())
                row.add(String.valueOf(browser.getFieldValue(field)));
            read.add(String.join(" ", row));
        }
        browser.close();
        // The rows come sorted on the browsed fields; a text longer than 100 characters comes whole (nothing
        // calls DataBrowser.truncateString).
        assertEquals(List.of("s(East) n(10.0)", "s(" + longText + ") n(1.0)", "s(West) n(7.0)"), read);
    }
}
