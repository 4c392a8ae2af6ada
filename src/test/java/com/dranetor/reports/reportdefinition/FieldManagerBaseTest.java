/*
 * Builds a report over a real data source manager with a Java result set connection. The row set's
 * metadata declares one INTEGER column, "amount". The browsed tables are added to the data
 * foundation, and the database field is then looked up by column and table alias and by the dotted
 * "table.amount" name. Both lookups must give the same definition.
 */
package com.dranetor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.torvevia.reports.datamodel.DFBrowseDBOptions;
import com.torvevia.reports.datamodel.DataConnectionProperty;
import com.torvevia.reports.datamodel.IDFCatalogItem;
import com.torvevia.reports.datamodel.IDFMConnection;
import com.torvevia.reports.datamodel.IDFTable;
import com.dranetor.reports.common.progress.Progress;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.dataengine.DataSourceManagerFactory;
import com.dranetor.reports.dataengine.datafoundation.CreateDataConnectionCommand;
import com.dranetor.reports.dataengine.datafoundation.SetDataConnectionPropertyCommand;
import java.sql.Types;
import java.util.Locale;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;
import org.junit.jupiter.api.Test;

/** A new report on a Java result set with one column, amount. */
class FieldManagerBaseTest
{
    @Test
    void aDatabaseFieldIsFoundByItsColumnAndTable() throws Exception
    {
        // Only metadata is set and the row set holds no rows; the lookups need field definitions,
        // not data.
        RowSetMetaDataImpl md = new RowSetMetaDataImpl();
        md.setColumnCount(1);
        md.setColumnName(1, "amount");
        md.setColumnType(1, Types.INTEGER);
        CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
        rows.setMetaData(md);
        ReportDocument doc = ReportDocument.create(DataSourceManagerFactory.createDataSourceManager(), Locale.US, new Progress());
        CreateDataConnectionCommand create = CreateDataConnectionCommand.create(doc, "Java Connection", true);
        doc.addCommand(create);
        IDFMConnection conn = create.getConnection();
        // The DLL property is set first and the row set is then attached as the connection's Java
        // result set, before connect is called.
        doc.addCommand(SetDataConnectionPropertyCommand.createCommand(doc, conn, DataConnectionProperty.DATABASE_DLL,
                StringValue.fromString("crdb_javabeans.dll")));
        doc.addCommand(SetDataConnectionPropertyCommand.createCommandForObject(doc, conn, DataConnectionProperty.JAVA_RESULT_SET, rows));
        conn.connect();
        // Browsing may return catalog items of other kinds, and only tables are added to the data
        // foundation.
        for (IDFCatalogItem item : conn.browse(null, false, new DFBrowseDBOptions()))
        {
            if (item instanceof IDFTable)
                doc.getReportDefinition().getDataFoundation().addTable((IDFTable) item);
        }
        // The first table's alias serves as the table name in both lookups.
        String table = doc.getReportDefinition().getDataFoundation().getTables().get(0).getAlias();
        FieldManagerBase fields = (FieldManagerBase) doc.getReportDefinition().getFieldManager();

        // before: the formula lookup, which found no formula of that name and gave null
        DatabaseFieldDefinition amount = fields.findDatabaseField("amount", table);

        assertNotNull(amount);
        // The two-argument lookup and the dotted one-argument lookup must give equal definitions.
        assertEquals(amount, fields.findDatabaseField(table + ".amount"));
    }
}
