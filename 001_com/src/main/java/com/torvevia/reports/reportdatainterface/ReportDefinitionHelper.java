/*
 * Reads and writes per-table connection settings in a report definition's data foundation, and
 * collects the field definitions placed on report sections. Each table call looks the table up by
 * name, casts its connection to IDFMConnection, and reads or writes named connection properties
 * through the data foundation. Reading and writing cover different sets: reading returns six
 * properties including server and catalog names, while writing sets only database, user, password
 * and data source name. Field collection is static and works on any report definition passed in.
 */
package com.torvevia.reports.reportdatainterface;

import com.torvevia.reports.datamodel.DFException;
import com.torvevia.reports.datamodel.DataConnectionProperty;
import com.torvevia.reports.datamodel.IDFMConnection;
import com.torvevia.reports.datamodel.IDFTable;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.reportdefinition.BlobFieldObject;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.IReportDataFoundation;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.Section;

import java.util.HashSet;
import java.util.Set;

public class ReportDefinitionHelper
{
    private final IReportDefinition reportDefinition;

    ReportDefinitionHelper(IReportDefinition reportDefinition)
    {
        this.reportDefinition = reportDefinition;
    }

    public int getTableCount()
    {
        return reportDefinition.getDataFoundation().getTables().size();
    }

    public IDFTable getTable(String tableName)
    {
        final IReportDataFoundation df = reportDefinition.getDataFoundation();
        return df.getTableByName(tableName);
    }

    public TableLogOnInfo getTableLogOnInfo(String tableName) throws DFException
    {
        final IReportDataFoundation df = reportDefinition.getDataFoundation();
        // The name is resolved by the data foundation, and the result is used directly to obtain
        // the connection.
        final IDFTable table = df.getTableByName(tableName);
        final IDFMConnection con = (IDFMConnection) table.getConnection();

        String serverName = null;
        String databaseName = null;
        String userId = null;
        String password = null;
        String dataSourceName = null;
        String catalogName = null;

        // Each property is cast to StringValue; an absent property comes back null and is handled
        // below.
        final StringValue serverPropVal = (StringValue)df.getConnectionProperty(con, DataConnectionProperty.PRE_QE_SERVER_NAME);
        final StringValue dbPropVal = (StringValue)df.getConnectionProperty(con, DataConnectionProperty.DATABASE);
        final StringValue userIdPropVal = (StringValue)df.getConnectionProperty(con, DataConnectionProperty.USER_ID);
        final StringValue passwordPropVal = (StringValue)df.getConnectionProperty(con, DataConnectionProperty.PASSWORD);
        final StringValue dataSourcePropVal = (StringValue)df.getConnectionProperty(con, DataConnectionProperty.DATA_SOURCE_NAME);
        final StringValue CatalogPropVal = (StringValue)df.getConnectionProperty(con, DataConnectionProperty.CATALOG_NAME);

        // An absent property leaves its field null in the returned TableLogOnInfo, so callers must
        // expect null for any of the six values.
        if (serverPropVal != null)
        {
            serverName = serverPropVal.getString();
        }

        if (dbPropVal != null)
        {
            databaseName = dbPropVal.getString();
        }

        if (userIdPropVal != null)
        {
            userId = userIdPropVal.getString();
        }

        if (passwordPropVal != null)
        {
            password = passwordPropVal.getString();
        }

        if (dataSourcePropVal != null)
        {
            dataSourceName = dataSourcePropVal.getString();
        }

        if (CatalogPropVal != null)
        {
            catalogName = CatalogPropVal.getString();
        }

        // The arguments follow the TableLogOnInfo constructor order: server, database, user,
        // password, data source, catalog.
        return new TableLogOnInfo(serverName, databaseName, userId, password, dataSourceName, catalogName);
    }

    /**
     * Writes four connection properties on the named table and leaves the server name and catalog
     * untouched.
     */
    public void setTableLogOnInfo(String tableName, String databaseName, String userId, String password,
        String dataSourceName)
    {
        final IReportDataFoundation df = reportDefinition.getDataFoundation();

        final IDFTable table = df.getTableByName(tableName);
        final IDFMConnection con = (IDFMConnection) table.getConnection();

        // Each property defaults to StringValue.empty, so a null argument writes that value
        // instead of skipping the property. All four properties are written on every call.
        StringValue dbPropVal = StringValue.empty;
        StringValue userIdPropVal = StringValue.empty;
        StringValue passwordPropVal = StringValue.empty;
        StringValue dataSourcePropVal = StringValue.empty;

        if (databaseName != null)
        {
            dbPropVal = StringValue.fromString(databaseName);
        }

        if (userId != null)
        {
            userIdPropVal = StringValue.fromString(userId);
        }

        if (password != null)
        {
            passwordPropVal = StringValue.fromString(password);
        }

        if (dataSourceName != null)
        {
            dataSourcePropVal = StringValue.fromString(dataSourceName);
        }

        df.setConnectionProperty(con, DataConnectionProperty.DATABASE, dbPropVal);
        df.setConnectionProperty(con, DataConnectionProperty.USER_ID, userIdPropVal);
        df.setConnectionProperty(con, DataConnectionProperty.PASSWORD, passwordPropVal);
        df.setConnectionProperty(con, DataConnectionProperty.DATA_SOURCE_NAME, dataSourcePropVal);
    }

    /**
     * Visits every report object in every section. Only FieldObject and BlobFieldObject
     * contribute, each through its field definition.
     */
    public static Set<FieldDefinition> getFieldDefinitions(IReportDefinition reportDefinition)
    {
        // The HashSet keeps one entry per field definition, as its equals defines. A field placed
        // in several sections appears once, and iteration order does not follow section order.
        Set<FieldDefinition> fieldDefSet = new HashSet<FieldDefinition>();
        for (Section section : reportDefinition.getSections())
        {
            for (ReportObject ro : section.getReportObjects())
            {
                if (ro instanceof FieldObject)
                {
                    fieldDefSet.add(((FieldObject)ro).getFieldDefinition());
                }
                else if (ro instanceof BlobFieldObject)
                {
                    fieldDefSet.add(((BlobFieldObject)ro).getFieldDefinition());
                }
            }
        }
        return fieldDefSet;
    }
}
