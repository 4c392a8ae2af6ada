package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.reportdefinition.IDataSourceManager;

/**
 * This class is a factory for obtaining an IDataSourceManager.
 * 
 * 
 */
public class DataSourceManagerFactory
{
    /**
     * Creates an IDataSourceManager.
     * @return a new IDataSourceManager
     */
    public static IDataSourceManager createDataSourceManager()
    {
        return new DataSourceManagerImpl();
    }
    
}
