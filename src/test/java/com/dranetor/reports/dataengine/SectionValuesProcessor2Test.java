/*
 * Builds a one-column in-memory result set with two rows and hands it to a new report through a
 * Java connection. The tables that browsing that connection returns go into the report's data
 * foundation. SectionValuesProcessor2 then walks the report's sections forward three times and
 * back until it can go no further. The test checks that each step back restores the position
 * recorded on the way forward, and that a step back from the first section fails and leaves the
 * position where it was.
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
import com.dranetor.reports.reportdefinition.ReportDocument;
import java.sql.Types;
import java.util.Locale;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;
import org.junit.jupiter.api.Test;

/** The sections of a report on a Java result set (as PageNofMJobTest) walked forward and one step back. */
class SectionValuesProcessor2Test
{
    @Test
    void movePreviousStepsBackOneSection() throws Exception
    {
        // The cached row set needs its metadata before any row is inserted: one VARCHAR column
        // named region, with JDBC's 1-based column index.
        RowSetMetaDataImpl md = new RowSetMetaDataImpl();
        md.setColumnCount(1);
        md.setColumnName(1, "region");
        md.setColumnType(1, Types.VARCHAR);
        CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
        rows.setMetaData(md);
        for (String region : new String[] { "West", "East" })
        {
            // Each row is appended by moving to the insert row, filling it, inserting it and
            // returning to the current row, which gives two rows, West then East.
            rows.moveToInsertRow();
            rows.updateString(1, region);
            rows.insertRow();
            rows.moveToCurrentRow();
        }
        // Puts the cursor before the first row, so that a reader starting with next() sees both
        // rows.
        rows.beforeFirst();

        ReportDocument doc = ReportDocument.create(DataSourceManagerFactory.createDataSourceManager(), Locale.US, new Progress());
        CreateDataConnectionCommand create = CreateDataConnectionCommand.create(doc, "Java Connection", true);
        doc.addCommand(create);
        IDFMConnection conn = create.getConnection();
        doc.addCommand(SetDataConnectionPropertyCommand.createCommand(doc, conn, DataConnectionProperty.DATABASE_DLL,
                StringValue.fromString("crdb_javabeans.dll")));
        // The row set object itself becomes the connection's result set property, so the data come
        // from memory and not from a database.
        doc.addCommand(SetDataConnectionPropertyCommand.createCommandForObject(doc, conn, DataConnectionProperty.JAVA_RESULT_SET, rows));
        conn.connect();
        // Only the catalog items that are tables are added to the data foundation; any other item
        // the browse returns is skipped.
        for (IDFCatalogItem item : conn.browse(null, false, new DFBrowseDBOptions()))
        {
            if (item instanceof IDFTable)
                doc.getReportDefinition().getDataFoundation().addTable((IDFTable) item);
        }

        SectionValuesProcessor2 sections = new SectionValuesProcessor2(ViewContext.ROOT_CONTEXT, doc.getReportDefinition(),
                false, true, null, null);
        // Three successful forward moves show that there are at least three sections; the first
        // two positions are kept to compare with after stepping back.
        assertTrue(sections.moveFirst());
        DataPosition first = sections.getPosition();
        assertTrue(sections.moveNext());
        DataPosition second = sections.getPosition();
        assertTrue(sections.moveNext());
        // One step back lands on the second section, not the first.
        assertTrue(sections.movePrevious());
        assertEquals(second, sections.getPosition());
        assertTrue(sections.movePrevious());
        assertEquals(first, sections.getPosition());
        // At the first section movePrevious returns false, and the position must still be the
        // first one.
        assertFalse(sections.movePrevious());
        assertEquals(first, sections.getPosition());
    }
}
