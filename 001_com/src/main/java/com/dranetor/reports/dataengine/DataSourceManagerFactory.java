/*
 * Builds a DataSourceManager with a null argument and hands it out as IDataSourceManager.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.IDataSourceManager;

public class DataSourceManagerFactory
{
    public static IDataSourceManager createDataSourceManager()
    {
        return new DataSourceManager(null);
    }
}
