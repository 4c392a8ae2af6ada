package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datamodel.IDFDesign;
import com.torvevia.reports.datamodel.IDFSession;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.filemanagement.TempFileManager2;
import com.dranetor.reports.common.value.BinaryValue;
import com.dranetor.reports.dataengine.DataEngineException;

import java.util.List;

/**
 * Owns the list of data sources for a report document, together with their field pictures and
 * saved values. The members are the ones the data engine's DataSourceManager implements.
 */
public interface IDataSourceManager
{
  void attach(ReportDocument reportDocument);

  void prepareDocument(ReportDocument document) throws DataEngineException;

  void ensureQuery();

  BinaryValue getFieldBinaryValue(FieldDefinition definition);

  boolean hasFieldPicture(FieldDefinition definition);

  void setFieldPicture(FieldDefinition field, BinaryValue value);

  void removeFieldPicture(FieldDefinition field);

  IReportDataFoundation getReportDataFoundation();

  IObjectInstanceManager getObjectInstanceManager();

  BinaryValue getSavedBinaryValue(String name) throws SaveLoadException;

  void refreshDataSource(IDataSource dataSource, boolean force) throws ReportDefinitionException;

  /** Commits the data of every data source of the root document. */
  void saveAllData() throws SaveLoadException;

  void refreshDataSources();

  boolean isQueryInitialized();

  void storeQueries(ITslvOutputRecordArchive archive) throws SaveLoadException;

  /** Writes the data sources to the document stream. */
  void store() throws SaveLoadException;

  void loadQueries(ITslvInputRecordArchive archive) throws SaveLoadException;

  /** Loads the data sources (the saved data) from the document stream. */
  void load() throws SaveLoadException;

  IDataSourceManager createSessionDataSourceManager(IDFSession newSession);

  void invalidateData();

  void resetState();

  boolean needsProcessing();

  TempFileManager2 getTempFileManager();

  IDataSource getDataSourceAt(int index);

  int indexOfDataSource(IDataSource dataSource);

  boolean hasDataSources();

  int getDataSourceCount();

  boolean hasAnyDataSource();

  IParameterManager getParameterManager();

  boolean checkSavedDataChanges(boolean force) throws ReportDefinitionException;

  void refreshSavedData();

  void finishConversion();

  void finishPendingWork();

  void registerDocument(ReportDocument document);

  void dispose(boolean andRelatedDocuments);

  /** Invalidates every data source of the document (and, if asked, of its subreports) and releases their resources. */
  void resetDataSources(boolean andRelatedDocuments);

  IDataSource getFirstDataSource();

  void closeAll();

  void setDesign(IDFDesign design);

  List<IReportParameters> getReportParameters();

  /**
   * Whether the data sources ran with dummy values somewhere. The engine generation that keeps
   * no dummy values never does.
   */
  default boolean isUsingDummyValues()
  {
    return false;
  }

  void releaseQuery();

  boolean canRefresh();

  void flushCoordinator();

  void setPageFormatterHelper(IPageFormatterHelper pageFormatterHelper);

  IDFSession getSession();

  IRDPProcessingState getReportProcessingState();

  /**
   * True when the data sources already evaluated the report's alerts while reading (so no extra
   * pass is needed for them). A manager that keeps no alert results has none.
   */
  default boolean hasTriggeredAlertsEx()
  {
    return false;
  }
}
