package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.ReportDocumentHandler;

/**
 * Creates the handler for the data of a report document.
 */
public class DataEngineFactory
{

  /**
   * Each call returns a new DataSourceManager.
   */
  public static ReportDocumentHandler createDataFactory()
  {
    return new DataSourceManager();
  }
}
