/*
 * Immutable snapshot of a table's connection settings: server, database, user, password, data
 * source and catalog names.
 */
package com.torvevia.reports.reportdatainterface;

public class TableLogOnInfo
{
    private final String serverName;
    private final String databaseName;
    private final String userId;
    private final String password;
    private final String dataSourceName;
    private final String catalogName;

    /**
     * Any argument may be null. ReportDefinitionHelper passes null for each property the
     * connection lacks, and the getters return the values unchanged.
     */
    public TableLogOnInfo(String serverName, String databaseName, String userId, String password, String dataSourceName,
        String catalogName)
    {
        this.serverName = serverName;
        this.databaseName = databaseName;
        this.userId = userId;
        this.password = password;
        this.dataSourceName = dataSourceName;
        this.catalogName = catalogName;
    }

    public String getServerName()
    {
        return serverName;
    }

    public String getUserId()
    {
        return userId;
    }

    public String getDataSourceName()
    {
        return dataSourceName;
    }

    public String getDatabaseName()
    {
        return databaseName;
    }

    public String getPassword()
    {
        return password;
    }

    public String getCatalogName()
    {
        return catalogName;
    }
}
