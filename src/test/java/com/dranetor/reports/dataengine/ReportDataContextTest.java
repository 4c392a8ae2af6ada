/*
 * Builds a report on an in-memory cached row set that has one text column and no rows, and groups
 * it on that column. It then runs the first pass to the end and checks that both the root data
 * context and the sub-source made for the first group count zero records. The set-up order
 * matters. The connection is created, given its driver and its result set, connected and browsed
 * before any table exists. The region field is looked up and grouped on only after that.
 */
package com.dranetor.reports.dataengine;

import static org.junit.jupiter.api.Assertions.*;

import com.torvevia.reports.datamodel.DFBrowseDBOptions;
import com.torvevia.reports.datamodel.DataConnectionProperty;
import com.torvevia.reports.datamodel.IDFCatalogItem;
import com.torvevia.reports.datamodel.IDFMConnection;
import com.torvevia.reports.datamodel.IDFTable;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.progress.Progress;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.dataengine.datafoundation.CreateDataConnectionCommand;
import com.dranetor.reports.dataengine.datafoundation.SetDataConnectionPropertyCommand;
import com.dranetor.reports.reportdefinition.InsertGroupAreaPairCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import java.sql.Types;
import java.util.Locale;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;
import org.junit.jupiter.api.Test;

/** A grouped report on a Java result set (the Java Bean driver) that holds no rows. */
class ReportDataContextTest
{
    @Test
    void subSourceOfAGroupWithoutRecordsIsEmpty() throws Exception
    {
        // The row set needs metadata before a table can be browsed from it: column 1, named region
        // and typed VARCHAR, is what later gives the {alias.region} field to group on.
        RowSetMetaDataImpl md = new RowSetMetaDataImpl();
        md.setColumnCount(1);
        md.setColumnName(1, "region");
        md.setColumnType(1, Types.VARCHAR);
        CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
        rows.setMetaData(md);

        ReportDocument doc = ReportDocument.create(DataSourceManagerFactory.createDataSourceManager(), Locale.US, new Progress());
        CreateDataConnectionCommand create = CreateDataConnectionCommand.create(doc, "Java Connection", true);
        doc.addCommand(create);
        IDFMConnection conn = create.getConnection();
        doc.addCommand(SetDataConnectionPropertyCommand.createCommand(doc, conn, DataConnectionProperty.DATABASE_DLL,
                StringValue.fromString("crdb_javabeans.dll")));
        doc.addCommand(SetDataConnectionPropertyCommand.createCommandForObject(doc, conn, DataConnectionProperty.JAVA_RESULT_SET, rows));
        // Connect runs after both property commands, so the connection already carries the driver
        // and the result set when it is browsed; each table item the browse returns is added to
        // the data foundation.
        conn.connect();
        for (IDFCatalogItem item : conn.browse(null, false, new DFBrowseDBOptions()))
        {
            if (item instanceof IDFTable)
                doc.getReportDefinition().getDataFoundation().addTable((IDFTable) item);
        }
        // Only the first table is used; its alias is spliced between braces with the column name
        // to build the formula form that the field manager looks up.
        String table = doc.getReportDefinition().getDataFoundation().getTables().get(0).getAlias();
        doc.addCommand(InsertGroupAreaPairCommand.create(doc,
                doc.getReportDefinition().getFieldManager().getFieldByFormulaForm("{" + table + ".region}"), -1, 0,
                SortDirection.ascendingOrder, false, false, false));

        DataProcessor2 records = (DataProcessor2) DataProcessor2.newDataProcessor(ViewContext.ROOT_CONTEXT,
                doc.getReportDefinition(), true, false, false);
        ReportDataContext data = records.getDataSource();
        // refreshInBackground is called repeatedly until the first pass reports complete; with no
        // rows in the result set the record count afterwards is 0.
        while (!data.isFirstPassComplete())
            data.refreshInBackground();
        assertEquals(0, data.getRecordCount());

        // The group has no context node, so it has no drill-down parameters.
        ReportDataContext sub = data.createSubSource(new GroupPath(new int[] { 0 }),
                new DataSourceParameters(data.getParameters()));
        // Group path {0} names the first group. Because the row set is empty that group has no
        // records. The sub-source built for it, with parameters made from the root context's
        // parameters, must also count 0.
        assertEquals(0, sub.getRecordCount());
    }
}
