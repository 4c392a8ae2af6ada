package com.dranetor.reports.dataengine;

import com.jalrolor.reports.reportdefinition.IDataSourceManager;

/**
 * Creates the handler for the data of a report document.
 */
public class DataEngineFactory
{

  /**
   * Each call returns a new DataSourceManager.
   */
  public static IDataSourceManager createDataFactory()
  {
    return new DataSourceManager();
  }
}
