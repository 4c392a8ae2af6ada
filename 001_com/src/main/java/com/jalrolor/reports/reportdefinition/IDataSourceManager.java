/*
 * Manages an indexed list of IDataSource objects for a ReportDocument, with one current source
 * chosen by selectSource. It covers the lifecycle (initialize, prepare, refresh, reset, flush,
 * close), whether the list has changes or needs saving, and commit or rollback of pending state.
 * Persistence to TSLV record archives comes in read and write methods for the source set, list,
 * state, info and parameters. It also keeps binary values keyed by database field or by string
 * key, and gives access to the parameter and object-instance managers, the encryption info and
 * alert handling.
 */
package com.jalrolor.reports.reportdefinition;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.encryption.EncryptionInfo;
import com.jalrolor.reports.common.filemanagement.TempFileManager;
import com.jalrolor.reports.common.value.BinaryValue;
import com.jalrolor.reports.queryengine.IDatabaseField;

import java.util.Set;

public interface IDataSourceManager
{
    void bindDocument(ReportDocument document);
    int size();
    IDataSource getDataSource(int index);
    IDataSource getCurrentDataSource();
    void selectSource(int index) throws SaveLoadException;
    boolean hasChanges();
    void refresh() throws ReportDefinitionException;
    void addDataSource(IDataSource newSource) throws ReportDefinitionException;
    /**
     * The flag name is kept as written; it is passed straight to the implementation.
     */
    boolean prepare(boolean useLazyEvaul) throws ReportDefinitionException;
    void updateFields() throws FieldFetchException;
    void initialize() throws SaveLoadException;
    void close();
    TempFileManager getTempFileManager();
    int indexOf(IDataSource source);
    DirectoryEntry getStorageEntry();
    void reset();
    void flush();
    IDataSourceManager duplicate();
    /**
     * The read methods that take a ReportDocument resolve data against it; readDataSourceInfo and
     * every write method except writeDataSources take only the archive.
     */
    void readDataSourceSet(ITslvInputRecordArchive archive, ReportDocument document) throws SaveLoadException;
    void readDataSourceList(ITslvInputRecordArchive archive, ReportDocument document) throws SaveLoadException;
    void readDataSourceState(ITslvInputRecordArchive archive,ReportDocument document) throws SaveLoadException;
    void readDataSourceInfo(ITslvInputRecordArchive archive) throws SaveLoadException;
    void readDataSourceParams(ITslvInputRecordArchive archive,ReportDocument document) throws SaveLoadException;
    void writeDataSourceInfo(ITslvOutputRecordArchive archive) throws SaveLoadException;
    void writeDataSources(ITslvOutputRecordArchive archive, ReportDocument document) throws SaveLoadException;
    void writeDataSourceState(ITslvOutputRecordArchive archive) throws SaveLoadException;
    void writeDataSourceParams(ITslvOutputRecordArchive archive) throws SaveLoadException;
    void writeDataSourceList(ITslvOutputRecordArchive archive) throws SaveLoadException;
    int getReportParametersCount();
    IReportParameters getReportParameters(int index);
    boolean hasDataSources();
    boolean isReady();
    boolean isLoaded();
    void applyAnalysis(AnalysisObject analysisObject, boolean removeGrid);
    void removeAnalysis(AnalysisObject analysisObject);
    void removeGrid(GridObject grid);
    /**
     * Looks up by string key and may throw SaveLoadException, while the IDatabaseField-keyed
     * methods below declare no checked exception.
     */
    BinaryValue getBinaryValue(String key) throws SaveLoadException;
    Set<String> getFieldNames();

    BinaryValue getBinaryValueFor( IDatabaseField field );
    
    boolean hasBinaryValue( IDatabaseField field );

    /**
     * Called after the report's definition of this database field was refreshed from the database.
     */
    void refreshDatabaseField( IDatabaseField field );
    /**
     * setBinaryValue and clearBinaryValue share this line; with getBinaryValueFor and
     * hasBinaryValue they form the per-field binary value operations.
     */
    void setBinaryValue( IDatabaseField field, BinaryValue value );    void clearBinaryValue( IDatabaseField field );
    EncryptionInfo getEncryptionInfo();    
    IParameterManager getParameterManager();
    IObjectInstanceManager getObjectInstanceManager();
    void clearState();
    /**
     * The three alert methods share the throwExc flag and differ in result: boolean, int, or none.
     */
    boolean handleAlert(ReportAlert alert, boolean throwExc);
    
    int raiseAlert(ReportAlert alert, boolean throwExc);
    void showAlert(ReportAlert alert, boolean throwExc);
    boolean needsSave();
    void commit();
    void rollback();
	boolean isEnabled();
	void setEnabled(boolean b);
}
