package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datamodel.IDFDesign;
import com.torvevia.reports.datamodel.IDFSession;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.filemanagement.TempFileManager2;
import com.dranetor.reports.common.value.BinaryValue;

import java.util.List;

/**
 * Owns the list of data sources for a report document, together with their field and parameter
 * values.
 */
public abstract interface IDataSourceManager
{
  public abstract void setReportDocument(ReportDocument paramReportDocument);
  
  public abstract void attachReportDocument(ReportDocument paramReportDocument)
    throws CrystalException;
  
  public abstract void reset();
  
  public abstract void setDesign(IDFDesign paramIDFDesign);
  
  public abstract IReportDataFoundation getDataFoundation();
  
  public abstract IDataSourceManager withSession(IDFSession paramIDFSession);
  
  /**
   * save and load act on the same record archive type and throw SaveLoadException on failure.
   */
  public abstract void save(ITslvOutputRecordArchive paramITslvOutputRecordArchive)
    throws SaveLoadException;
  
  public abstract void load(ITslvInputRecordArchive paramITslvInputRecordArchive)
    throws SaveLoadException;
  
  public abstract void flush()
    throws SaveLoadException;
  
  public abstract void release()
    throws SaveLoadException;
  
  public abstract void clear();
  
  public abstract void initialize();
  
  public abstract boolean isEmpty();
  
  public abstract void refresh()
    throws SaveLoadException;
  
  public abstract TempFileManager2 getTempFileManager();
  
  public abstract int indexOf(IDataSource paramIDataSource);
  
  public abstract int getCount();
  
  public abstract IDataSource getDataSource(int paramInt);
  
  public abstract IDataSource getCurrentDataSource();
  
  public abstract boolean isOpen();
  
  public abstract void addDataSource(IDataSource paramIDataSource, boolean paramBoolean)
    throws ReportDefinitionException;
  
  public abstract boolean open(boolean paramBoolean)
    throws ReportDefinitionException;
  
  public abstract void close();
  
  public abstract boolean isLoaded();
  
  public abstract BinaryValue getParameterValue(String paramString)
    throws SaveLoadException;
  
  public abstract BinaryValue getFieldValue(FieldDefinition paramFieldDefinition);
  
  public abstract boolean hasFieldValue(FieldDefinition paramFieldDefinition);
  
  public abstract void setFieldValue(FieldDefinition paramFieldDefinition, BinaryValue paramBinaryValue);
  
  public abstract void removeFieldValue(FieldDefinition paramFieldDefinition);
  
  public abstract IParameterManager getParameterManager();
  
  public abstract IObjectInstanceManager getObjectInstanceManager();
  
  public abstract void discard();
  
  public abstract boolean hasChanges();
  
  public abstract List<IReportParameters> getReportParameters();
  
  public abstract void updateParameters();
  
  public abstract boolean isReadOnly();
  
  public abstract void resetParameters();
  
  /**
   * Intended to bracket a processing run together with endProcessing.
   */
  public abstract void beginProcessing();
  
  public abstract void endProcessing();
  
  public abstract void setPageFormatterHelper(IPageFormatterHelper paramIPageFormatterHelper);
  
  public abstract void setPreserveState(boolean paramBoolean);
  
  public abstract void reinitialize();
  
  public abstract void updateReportDocument(ReportDocument paramReportDocument);
  
  public abstract IDFSession getSession();
  
  public abstract IRDPProcessingState getProcessingState();
}
