/*
 * Keeps the data sources of one report document, main report or subreport, together with the
 * caches built from them: pictures, object instances, crosstab and grid streams, analysis grids
 * and dynamic graphic values. A document is bound first, which creates its parameter state and
 * picture cache. Later calls create sources on demand (saved, alert or drill-down), compare the
 * report state with the definition, and push each resulting StateChange into the caches and the
 * sources. Only the main report's manager holds view sessions, and subreport managers delegate to
 * it. Refresh, verification, reset, parameter application and cancellation walk the subreport
 * documents recursively. Saving and loading write and read the sources, the report state and the
 * parameter sets as tagged archive records, and the reads expect the same record order that the
 * writes produce.
 */
package com.jalrolor.reports.dataengine;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.common.encryption.EncryptionInfo;
import com.jalrolor.reports.common.filemanagement.StreamBuilder;
import com.jalrolor.reports.common.filemanagement.TempFileManager;
import com.jalrolor.reports.common.value.BinaryValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.formulas.FormulaVariable;
import com.jalrolor.reports.queryengine.IDatabaseField;
import com.jalrolor.reports.queryengine.IParameterValue;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.collections.ParameterValues;
import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.jalrolor.reports.reportdefinition.AreaPair;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.DependencyFieldSetOptions;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldFetchException;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinitionBase;
import com.jalrolor.reports.reportdefinition.GridObject;
import com.jalrolor.reports.reportdefinition.IDataSource;
import com.jalrolor.reports.reportdefinition.IDataSourceManager;
import com.jalrolor.reports.reportdefinition.IFieldManager;
import com.jalrolor.reports.reportdefinition.IObjectInstanceManager;
import com.jalrolor.reports.reportdefinition.IParameterManager;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.IReportParameters;
import com.jalrolor.reports.reportdefinition.ParameterFieldDefinition;
import com.jalrolor.reports.reportdefinition.ParameterType;
import com.jalrolor.reports.reportdefinition.ReportAlert;
import com.jalrolor.reports.reportdefinition.ReportDefinition;
import com.jalrolor.reports.reportdefinition.ReportDefinitionException;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.RunningTotalCondition;
import com.jalrolor.reports.reportdefinition.RunningTotalFieldDefinition;
import com.jalrolor.reports.reportdefinition.SQLExpressionFieldDefinition;
import com.jalrolor.reports.reportdefinition.datainterface.DataInterface;
import com.jalrolor.reports.reportdefinition.datainterface.DataInterfaceException;
import com.jalrolor.reports.reportdefinition.datainterface.DatabaseConnectionException;
import com.jalrolor.reports.reportdefinition.datainterface.DatabaseVerifier;
import com.jalrolor.reports.reportdefinition.datainterface.fieldmapping.FieldMapping;
import com.jalrolor.reports.saveddata.IReportState;
import com.jalrolor.reports.saveddata.SavedDataException;
import com.jalrolor.reports.saveddata.StateChange;
import com.jalrolor.reports.saveddata.reportstate90.ReportState90;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Code here reaches a document's manager through getDataSourceManager() and casts it to this
 * class, as the subreport walks below do, so each bound document is expected to carry one of
 * these.
 */
class DataSourceManagerImpl implements IDataSourceManager
{
    private final FieldTracker fieldTracker = new FieldTracker();

    private ReportDocument reportDocument;
    /**
     * Raw list of AbstractDataSource objects in registration order. Source 0 acts as the main one,
     * because isReady and getStorageEntry look only at it. createDataSource registers a root
     * source before any drill-down source built on it.
     */
    private final List dataSources = new ArrayList();
    /**
     * Handed out as IObjectInstanceManager and cast back to ObjectInstanceRegistry when instances
     * are saved or loaded. handleStateChanges removes or updates the instances of changed crosstab
     * and analysis objects.
     */
    private final ObjectInstanceRegistry objectInstanceCache;
    private final GridManager analysisCache;
    /**
     * Both streams start null and are built on first use by getCrossTabCache and getGridCache.
     * removeGrid and resetDataSourceState test for null, so they never build a stream just to
     * empty it.
     */
    private CrossTabGridStream crossTabCache;
    private OlapGridStream gridCache;
    /**
     * Null until createDataSource, initialize or refresh makes a ReportState90.
     * checkDataSourceChanges, getSuitors and saveDataSources use it without a null test, so one of
     * those three must have run first.
     */
    private IReportState reportState = null;
    /**
     * True while the report state must be compared with the definition again. It starts true, and
     * reset() and the verification step set it; computing a StateChange clears it. hasDataSources
     * reports this flag.
     */
    private boolean needsStateChange = true;
    /**
     * Set once the first-refresh verification in checkDataSourceChanges has run. Nothing in this
     * class sets it back, so that verification happens at most once per manager.
     */
    private boolean databaseVerified = false;
    private final TempFileManager tempFiles = new TempFileManager();
    /**
     * Only the main report's manager holds a registry. Subreport managers keep this null and reach
     * the main one through getViewStates.
     */
    private DocumentSessionRegistry viewStates = null;
    /**
     * Encryption settings this manager uses when it saves its sources and object instances.
     * Loading passes the stream's own settings to the loaded sources and leaves this field as it
     * is.
     */
    private EncryptionInfo encryptionInfo = new EncryptionInfo();
    private IParameterManager parameterManager;
    private BlobFieldPictureCache blobPictureCache;
    /**
     * Built lazily by getFieldValueCache, cleared by onControllerInvalidated and dropped by
     * resetDataSourceState. Whether it exists decides the flag that saveDataSources writes and
     * whether the cache follows the blocks.
     */
    private DynamicGraphicManager fieldValueCache = null;
    /**
     * Cancel flag. It is written only inside the synchronized setCancelRequested and read without
     * a lock by needsSave. Being volatile, a value set through commit on one thread becomes
     * visible to a check running on another.
     */
    private volatile boolean cancelRequested;
    /**
     * Becomes true when loadDataSources reads a block whose end level is below the detail level.
     * isEnabled returns it, and nothing here clears it.
     */
    private boolean subreportLevelsPartial;
    private static final Logger logger;
    
    /**
     * Creates an unbound manager. bindDocument must follow before any method that reads
     * reportDocument, which is most of them.
     */
    public DataSourceManagerImpl() {
        this.objectInstanceCache = new ObjectInstanceRegistry();
        this.analysisCache = new GridManager();
        this.subreportLevelsPartial = false;
        this.crossTabCache = null;
        this.gridCache = null;
    }
    
    /**
     * Each call replaces the parameter state and the picture cache with new ones for the given
     * document, so pictures cached under a previous binding are no longer reachable from here.
     */
    @Override
    public void bindDocument(final ReportDocument reportDocument) {
        this.reportDocument = reportDocument;
        this.parameterManager = new ParameterFieldState(reportDocument);
        this.blobPictureCache = new BlobFieldPictureCache(reportDocument);
    }
    
    ReportDocument getReportDocument() {
        return this.reportDocument;
    }
    
    @Override
    public int getReportParametersCount() {
        // Goes through getViewStates, so on a subreport this is the count of the main report's
        // registry.
        return this.getViewStates().count();
    }
    
    @Override
    public IReportParameters getReportParameters(final int index) {
        // Reads the field directly instead of going through getViewStates, so it needs the main
        // report's manager with its registry already made. index runs from 0 to
        // getReportParametersCount() - 1.
        return this.viewStates.getSession(index).getState();
    }
    
    @Override
    public BinaryValue getBinaryValueFor(final IDatabaseField databaseField) {
        // The picture methods delegate to the cache made in bindDocument, keyed by database field,
        // so they need the document to be bound first.
        return this.blobPictureCache.getPicture(databaseField);
    }
    
    @Override
    public boolean hasBinaryValue(final IDatabaseField databaseField) {
        return this.blobPictureCache.containsPicture(databaseField);
    }
    
    @Override
    public void setBinaryValue(final IDatabaseField databaseField, final BinaryValue binaryValue) {
        this.blobPictureCache.putPicture(databaseField, binaryValue);
    }
    
    @Override
    public void clearBinaryValue(final IDatabaseField databaseField) {
        this.blobPictureCache.removePicture(databaseField);
    }

    /**
     * The field's definition was refreshed from the database, so a picture cached for it is
     * dropped and the next read goes to the database again.
     */
    @Override
    public void refreshDatabaseField(final IDatabaseField databaseField) {
        this.blobPictureCache.removePicture(databaseField);
    }
    
    @Override
    public IObjectInstanceManager getObjectInstanceManager() {
        return this.objectInstanceCache;
    }
    
    /**
     * Built on first call from the report definition and the storage entry of source 0; with no
     * sources registered that entry is null. The cache is not rebuilt until resetDataSourceState
     * sets the field back to null.
     */
    DynamicGraphicManager getFieldValueCache() {
        if (this.fieldValueCache == null) {
            this.fieldValueCache = new DynamicGraphicManager(this.reportDocument.getReportDefinition(), this.getStorageEntry());
        }
        return this.fieldValueCache;
    }
    
    @Override
    public BinaryValue getBinaryValue(final String key) throws SaveLoadException {
        // getBinaryValue and getFieldNames both go through getFieldValueCache, so either can
        // trigger the lazy construction.
        return this.getFieldValueCache().getValue(key);
    }
    
    @Override
    public Set<String> getFieldNames() {
        return this.getFieldValueCache().getKeys();
    }
    
    public GridManager getAnalysisCache() {
        return this.analysisCache;
    }

    /**
     * The fields whose values a record context keeps when it takes over another context's values
     * (RecordContext.copyFrom); with none listed, it keeps them all.
     */
    FieldTracker getFieldTracker() {
        return this.fieldTracker;
    }

    /**
     * Holds a raw list that getFieldDefinitions returns itself rather than a copy, so callers fill
     * and empty it in place.
     */
    static final class FieldTracker {
        private final List fieldDefinitions = new ArrayList();

        List getFieldDefinitions() {
            return this.fieldDefinitions;
        }
    }
    
    @Override
    public boolean isReady() {
        // Only source 0 is checked: it must exist, be ready to use and not be processing. With no
        // sources the answer is false.
        AbstractDataSource reportProcessor = null;
        if (this.size() > 0) {
            reportProcessor = (AbstractDataSource)this.getDataSource(0);
        }
        return reportProcessor != null && reportProcessor.isReadyToUse() && !reportProcessor.isProcessing();
    }
    
    @Override
    public DirectoryEntry getStorageEntry() {
        // Takes the directory entry of source 0, cast to SavedDataSource. With no sources there is
        // no entry, and null comes back.
        if (this.size() == 0) {
            return null;
        }
        final SavedDataSource savedDataSource = (SavedDataSource)this.getDataSource(0);
        if (savedDataSource != null) {
            return savedDataSource.getDirectoryEntry();
        }
        return null;
    }
    
    @Override
    public void addDataSource(final IDataSource dataSource) throws ReportDefinitionException {
        // Does not put the source in the list; registerDataSource is what adds sources. This only
        // runs the change check against the source and wraps a DataEngineException in
        // ReportDefinitionException.
        try {
            this.checkDataSourceChanges((AbstractDataSource)dataSource);
        }
        catch (DataEngineException ex) {
            throw new ReportDefinitionException(ex);
        }
    }
    
    /**
     * Brings the report state and sources up to date before processing. It stamps a missing print
     * time, resolves SQL expression fields down the subreport tree, computes a StateChange if one
     * is pending, drops affected cache entries and applies the change to the sources. Then it
     * flushes the report state and, at most once, verifies the database and runs again.
     * reportState must already exist.
     */
    void checkDataSourceChanges(final AbstractDataSource reportProcessor) throws DataEngineException {
        if (DataSourceManagerImpl.logger.isInfoEnabled()) {
            if (this.reportDocument.isRoot()) {
                DataSourceManagerImpl.logger.info("Checking for data source changes in MainReport");
            }
            else {
                DataSourceManagerImpl.logger.info("Checking for data source changes in Subreport");
            }
        }
        final IReportDefinition reportDefinition = this.reportDocument.getReportDefinition();
        // Only a missing print time is filled in, so a time stamped earlier stays for the whole
        // run.
        if (this.reportDocument.getPrintDateTime() == null) {
            this.reportDocument.setPrintDateTime(DateTimeValue.now(), false);
        }
        try {
            // SQL expression fields of this document and every nested subreport are resolved
            // before the state is compared, so resolution failures surface here as
            // DataEngineException.
            this.refreshSubreports(this.reportState.isPrinted(), true);
            final boolean cancelled = this.reportState.isCancelled();
            // Exits when there are no sources, or when a main report has no pending comparison,
            // was not cancelled and has a processor that is not open. With no sources the
            // StateChange is never computed, so needsStateChange stays set for a later call.
            if (this.dataSources.isEmpty() || (!this.needsStateChange && !cancelled && this.reportDocument.isRoot() && !reportProcessor.isOpen())) {
                return;
            }
            StateChange change = new StateChange();
            // The change is computed only when a comparison is pending. Clearing the flag right
            // after means the next call starts from an empty StateChange unless reset() runs in
            // between.
            if (this.needsStateChange) {
                change = this.reportState.computeStateChange(false, this.needsDatabaseVerify());
                this.needsStateChange = false;
            }
            // A cancelled earlier run, or a processor that is open, forces formulas to be
            // re-evaluated even when nothing else changed.
            if (cancelled) {
                change.setFormulasChanged(true);
            }
            if (reportProcessor.isOpen()) {
                change.setFormulasChanged(true);
            }
            // Cache entries for changed objects are dropped first, and only then does the change
            // reach the sources.
            this.handleStateChanges(change);
            // A change with any content goes to every registered source. An empty one reaches only
            // the source passed in.
            if (change.hasAnyChange() || reportProcessor == null) {
                for (final AbstractDataSource dataSource : (List<AbstractDataSource>)this.dataSources) {
                    dataSource.applyStateChange(change);
                }
            }
            else {
                reportProcessor.applyStateChange(change);
            }
            // The report state is flushed after the sources have taken the change.
            this.reportState.flush();
            // Verify the database once, then re-check the data source against the verified definition.
            // A report without database fields has nothing to verify. A drill-down source is verified
            // only when it is its own drill-down root (the 006 twin: !hasDataLink() || isLinkHead()).
            if (!this.databaseVerified && !this.needsDatabaseVerify() && !reportProcessor.isReadyToUse() && !reportProcessor.isStale() && (!reportProcessor.hasDrillDownParameters() || reportProcessor.isDrillDownRoot()) && reportDefinition.getFieldManager().getDatabaseFieldCount() > 0 && (reportDefinition.getReportOptions().isVerifyOnFirstRefresh() || reportDefinition.getReportOptions().isVerifyStoredProceduresOnFirstRefresh())) {
                if (DataSourceManagerImpl.logger.isInfoEnabled()) {
                    DataSourceManagerImpl.logger.info("Should verify database");
                }
                // One of the entry conditions is needsDatabaseVerify() being false, which means a
                // data interface exists and is not empty. quiet is true, so a failed connection is
                // logged rather than thrown. firstVerification is always true here, because
                // databaseVerified had to be false to enter.
                this.verifyDatabase(true, !this.databaseVerified, false);
                // Both flags are set before the recursive call. databaseVerified keeps that call
                // from verifying again, and needsStateChange makes it recompute the state against
                // the verified definition.
                this.databaseVerified = true;
                this.needsStateChange = true;
                this.checkDataSourceChanges(reportProcessor);
            }
        }
        catch (SavedDataException ex) {
            // Only SavedDataException is caught here; it is logged and rethrown as
            // DataEngineException. Field resolution failures pass through unchanged.
            DataSourceManagerImpl.logger.error("Saved Data error: check for data source changes failed", ex);
            throw new DataEngineException(ex);
        }
    }
    
    /**
     * Depth first: this document's SQL expression fields, then each subreport's call, which does
     * the same for its own subreports. printed is passed down unchanged.
     */
    private void refreshSubreports(final boolean printed, final boolean includeSubreports) throws DataEngineException {
        this.refreshSqlExpressionFields();
        if (includeSubreports) {
            for (int nSubreportDocuments = this.reportDocument.getNSubreportDocuments(), i = 0; i < nSubreportDocuments; ++i) {
                ((DataSourceManagerImpl)this.reportDocument.getNthSubreportDocument(i).getDataSourceManager()).refreshSubreports(printed, includeSubreports);
            }
        }
    }
    
    private void refreshSqlExpressionFields() throws DataEngineException {
        final IReportDefinition reportDefinition = this.reportDocument.getReportDefinition();
        final IFieldManager fieldManager = reportDefinition.getFieldManager();
        for (int count = fieldManager.getSQLExpressionFieldCount(), i = 0; i < count; ++i) {
            final SQLExpressionFieldDefinition field = fieldManager.getSQLExpressionFieldAt(i);
            // A field is resolved only when it is in use and not yet resolved. A
            // resolve failure stops the loop and is rethrown as DataEngineException.
            if (reportDefinition.isFieldInUse(field) && !field.isResolved()) {
                try {
                    field.resolve();
                }
                catch (ReportDefinitionException cause) {
                    throw new DataEngineException(cause);
                }
            }
        }
    }
    
    /**
     * Returns false without looking further when the formula is not in use. Otherwise a
     * formula needs recompiling if it cannot be evaluated, depends on date/time, parameters or
     * group level, is referenced while string comparison changed, or is in the given list. Failing
     * all of those, it recurses into operand formulas, and any operand that needs recompiling
     * makes this formula need it too.
     */
    private boolean needsRecompile(final FormulaFieldDefinitionBase formula, final List list, final boolean stringComparisonChanged) {
        if (!this.reportDocument.getReportDefinition().isFieldInUse(formula)) {
            return false;
        }
        // Using the record number is also a reason to recompile. The debug lines only report which
        // test held and do not affect the result.
        if (!formula.hasValidCode2() || formula.dependsOnDateTime() || formula.dependsOnParameter() || formula.usesRecordNumber() || formula.usesGroupingLevel() || (stringComparisonChanged && formula.getFormulaInfo().dependsOnStringComparison()) || list.contains(formula)) {
            if (DataSourceManagerImpl.logger.isDebugEnabled()) {
                DataSourceManagerImpl.logger.debug(formula.toString() + " needs recompile");
                if (formula.dependsOnDateTime()) {
                    DataSourceManagerImpl.logger.debug("The formula depends on date time field");
                }
                if (formula.dependsOnParameter()) {
                    DataSourceManagerImpl.logger.debug("The formula depends on parameter field");
                }
                if (formula.usesRecordNumber()) {
                    DataSourceManagerImpl.logger.debug("The formula depends on parameter field");
                }
                if (formula.usesGroupingLevel()) {
                    DataSourceManagerImpl.logger.debug("The formula depends on groupingLevel");
                }
                if (stringComparisonChanged && formula.getFormulaInfo().dependsOnStringComparison()) {
                    DataSourceManagerImpl.logger.debug("String comparison is changed and the formula depends on string comparison");
                }
            }
            return true;
        }
        // Only operands that are FormulaFieldDefinitionBase are followed; other operands never
        // trigger a recompile here. Example: formula A uses formula B, and B depends on date/time.
        // B returns true, so A returns true even though A passed every test itself.
        for (final FieldDefinition fieldDefinition : (Set<FieldDefinition>)formula.getFormulaInfo().getOperandFields()) {
            if (fieldDefinition instanceof FormulaFieldDefinitionBase && this.needsRecompile((FormulaFieldDefinitionBase)fieldDefinition, list, stringComparisonChanged)) {
                if (DataSourceManagerImpl.logger.isDebugEnabled()) {
                    DataSourceManagerImpl.logger.debug(formula.toString() + " needs recompile");
                    DataSourceManagerImpl.logger.debug("One of the operands: " + fieldDefinition.toString() + " needs recompile");
                }
                return true;
            }
        }
        return false;
    }
    
    /**
     * Verifies against an explicit field mapping. The cache is cleared first and rebuilt by
     * updateCache at the end. A connection or query failure is thrown as DataEngineException
     * before updateCache runs. When the verifier reports a change, the document's manager resets
     * its sources and caches and those of its direct subreports, and the document is marked
     * modified.
     */
    public DatabaseVerifier verifyDatabaseWithMapping(final FieldMapping fieldMapping, final boolean verifyOption) throws DataEngineException {
        if (DataSourceManagerImpl.logger.isInfoEnabled()) {
            DataSourceManagerImpl.logger.info("Verifying database (with mapping)");
        }
        final IReportDefinition reportDefinition = this.reportDocument.getReportDefinition();
        reportDefinition.clearCache();
        final DataInterface dataInterface = reportDefinition.getDataInterface();
        DatabaseVerifier verifier;
        try {
            verifier = dataInterface.verifyDatabase(fieldMapping, null, verifyOption);
        }
        catch (DatabaseConnectionException ex) {
            DataSourceManagerImpl.logger.error("DatabaseConnection error: verify database failed.");
            throw new DataEngineException(ex);
        }
        catch (QueryEngineException ex) {
            DataSourceManagerImpl.logger.error("QueryEngine error: verify database failed.");
            throw new DataEngineException(ex);
        }
        if (verifier.isChanged()) {
            ((DataSourceManagerImpl)this.reportDocument.getDataSourceManager()).resetDataSourceState(true);
            this.reportDocument.setModifiedFlag(true);
        }
        reportDefinition.updateCache();
        if (DataSourceManagerImpl.logger.isInfoEnabled()) {
            DataSourceManagerImpl.logger.info("End verifying database");
        }
        return verifier;
    }
    
    /**
     * Verifies the database for this document and then for every subreport, always quietly, using
     * table and connection parameter values from a view session. quiet decides whether a
     * connection failure is thrown; other verify failures are only logged. The field manager is
     * made read-only and the cache rebuilt whether or not verification succeeded.
     */
    public void verifyDatabase(final boolean quiet, final boolean firstVerification, final boolean verifyOption) throws DataEngineException {
        if (DataSourceManagerImpl.logger.isInfoEnabled()) {
            DataSourceManagerImpl.logger.info("Verifying database");
        }
        final IReportDefinition reportDefinition = this.reportDocument.getReportDefinition();
        // Fields are invalidated and the cache cleared before verification; updateCache near the
        // end rebuilds the cache.
        reportDefinition.invalidateFields();
        reportDefinition.clearCache();
        final DataInterface dataInterface = reportDefinition.getDataInterface();
        final DocumentSessionRegistry viewStates = this.getViewStates();
        boolean createdSession = false;
        // Session lookup falls back in order: this document's session, then the main report's
        // session, then a new session created for the main report, which is removed again at the
        // end.
        DataEngineContext documentSession = viewStates.find(this.reportDocument, true, true);
        if (documentSession == null && !this.reportDocument.isRoot()) {
            documentSession = viewStates.find(this.reportDocument.getMainReportDocument(), true, true);
        }
        if (documentSession == null) {
            documentSession = viewStates.getOrCreate(this.reportDocument.getMainReportDocument(), true, true);
            createdSession = true;
        }
        // The session's state holds one parameter view per document, and this picks the entry for
        // the document being verified.
        final ParameterViewState parameters = documentSession.getState().findEntry(this.reportDocument);
        final ICollectionBase tableValues = new ParameterValues();
        final ICollectionBase connectionValues = new ParameterValues();
        try {
            for (int parameterCount = parameters.getParameterValuesCount(), i = 0; i < parameterCount; ++i) {
                final com.jalrolor.reports.reportdefinition.ParameterValues parameterValues = (com.jalrolor.reports.reportdefinition.ParameterValues)parameters.getParameterValues(i);
                final ParameterFieldDefinition parameterField = parameterValues.getParameterField();
                // Only DB_TABLE and DB_CONNECTION parameters matter here. Each contributes one
                // value built from its first current value, or from null when it has none.
                // Example: a connection parameter holding values x and y contributes a value made
                // from x.
                if (parameterField.getParameterType() == ParameterType.DB_TABLE || parameterField.getParameterType() == ParameterType.DB_CONNECTION) {
                    CrystalValue firstValue = null;
                    if (parameterValues.getValueCount() > 0) {
                        firstValue = parameterValues.getValueAt(0);
                    }
                    final IParameterValue parameterValue = dataInterface.createParameterValue(parameterField, firstValue);
                    if (parameterField.getParameterType() == ParameterType.DB_TABLE) {
                        tableValues.add(parameterValue);
                    }
                    else {
                        connectionValues.add(parameterValue);
                    }
                }
            }
            // Connection values are applied to the data interface before verifyTables runs. Table
            // values are not applied; they are passed to verifyTables as an argument.
            if (connectionValues.size() > 0) {
                dataInterface.applyParameterValues(connectionValues);
            }
        }
        catch (DataInterfaceException cause) {
            throw new DataEngineException(cause);
        }
        final int count = 0;
        int index = -1;
        final boolean verifyFlag = false;
        final DataInterface.VerifyOutputFlags verifyOutputFlags = dataInterface.new VerifyOutputFlags();
        try {
            // A connection failure is thrown only when quiet is false. DataInterface and
            // QueryEngine failures are logged, and the method carries on as if verification had
            // finished.
            dataInterface.verifyTables(quiet, verifyOutputFlags, tableValues, index, verifyFlag, firstVerification, verifyOption);
        }
        catch (DatabaseConnectionException ex) {
            DataSourceManagerImpl.logger.error("DatabaseConnection error: verify database failed.");
            if (!quiet) {
                throw new DataEngineException(ex);
            }
        }
        catch (DataInterfaceException ex) {
            DataSourceManagerImpl.logger.error("DataInterface error: verify database failed.");
        }
        catch (QueryEngineException ex) {
            DataSourceManagerImpl.logger.error("QueryEngine error: verify database failed.");
        }
        // A change means any set output flag bit or a needed connection. Example: flagBits 0 and
        // needsConnection false give no change, so the sources are left alone.
        final boolean changed = verifyOutputFlags.flagBits != 0 || verifyOutputFlags.needsConnection;
        if (changed && DataSourceManagerImpl.logger.isDebugEnabled()) {
            DataSourceManagerImpl.logger.debug("Verify database: change detected. Report may be not be shown correctly.");
        }
        // Made read-only on every path that reaches here, including after a failure that was only
        // logged.
        reportDefinition.getFieldManager().setReadOnly(true);
        // On a change, the document's manager invalidates its sources and caches and those of its
        // direct subreports, and the document is marked modified.
        if (changed) {
            ((DataSourceManagerImpl)this.reportDocument.getDataSourceManager()).resetDataSourceState(true);
            this.reportDocument.setModifiedFlag(true);
        }
        // Subreports are verified quietly, whatever quiet was for this call, with the same
        // firstVerification and verifyOption. Each one finds or creates its own session the same
        // way.
        for (int nSubreportDocuments = this.reportDocument.getNSubreportDocuments(), j = 0; j < nSubreportDocuments; ++j) {
            ((DataSourceManagerImpl)this.reportDocument.getNthSubreportDocument(j).getDataSourceManager()).verifyDatabase(true, firstVerification, verifyOption);
        }
        reportDefinition.updateCache();
        // Only a session created by this call is removed; a session found in the registry stays.
        if (createdSession) {
            viewStates.remove(documentSession);
        }
        if (DataSourceManagerImpl.logger.isInfoEnabled()) {
            DataSourceManagerImpl.logger.info("End verifying database");
        }
    }
    
    /**
     * Each check is enough on its own to report a change, and they run in order: invalid subreport
     * links, a parameter set failing verifyEntries, then parameter values pending in this
     * manager's parameter state. A null set reports no change before anything else is looked at.
     */
    boolean hasParameterChanges(final ReportParameters reportParameterSet) {
        if (reportParameterSet == null) {
            return false;
        }
        if (!this.reportDocument.isValidSubreportLinks()) {
            return true;
        }
        if (!reportParameterSet.verifyEntries()) {
            if (DataSourceManagerImpl.logger.isInfoEnabled()) {
                DataSourceManagerImpl.logger.info("Report parameters is not valid");
            }
            return true;
        }
        if (((ParameterFieldState)this.parameterManager).isPending()) {
            if (DataSourceManagerImpl.logger.isInfoEnabled()) {
                DataSourceManagerImpl.logger.info("Detected new parameter values - report parameters has changed");
            }
            return true;
        }
        return false;
    }
    
    /**
     * Only the main report acts. It clears parameters from every source in itself and in all
     * nested subreports by applying a null set, then refreshes each view session. Closing a
     * subreport's manager does nothing.
     */
    @Override
    public void close() {
        if (this.getReportDocument().isRoot()) {
            this.applyReportParameters(null);
            if (this.viewStates != null) {
                for (int viewCount = this.viewStates.count(), i = 0; i < viewCount; ++i) {
                    this.viewStates.getSession(i).refresh();
                }
            }
        }
    }
    
    /**
     * Applies a session's parameter set. It validates subreport links, refreshes the set, and
     * refuses to go on while any manager still reports parameters. It then updates the session's
     * current source, pushes the set into the subreports and clears this manager's pending
     * parameters. A null set returns early.
     */
    void handleParameterChanges(final DataEngineContext documentSession) throws DataEngineException {
        if (DataSourceManagerImpl.logger.isInfoEnabled()) {
            DataSourceManagerImpl.logger.info("Handling report parameters changes");
        }
        final ReportParameters stateData = documentSession.getState();
        if (stateData == null) {
            if (DataSourceManagerImpl.logger.isInfoEnabled()) {
                DataSourceManagerImpl.logger.info("Report parameters is null, nothing changed");
            }
            return;
        }
        this.reportDocument.makeValidSubreportLinks();
        if (DataSourceManagerImpl.logger.isInfoEnabled()) {
            DataSourceManagerImpl.logger.info("Validating report parameters");
        }
        stateData.refresh();
        if (this.reportDocument.isRoot()) {
            final IReportDefinition reportDefinition = this.reportDocument.getReportDefinition();
            // The main report checks each subreport's parameter state first, then its own. Any
            // hasParameters() aborts with MissingParameterValuesException before any source or
            // subreport is touched.
            for (int i = 0; i < reportDefinition.getSubreportCount(); ++i) {
                if (reportDefinition.getSubreport(i).getReportDocument().getDataSourceManager().getParameterManager().hasParameters()) {
                    throw new MissingParameterValuesException();
                }
            }
        }
        if (this.parameterManager.hasParameters()) {
            throw new MissingParameterValuesException();
        }
        // When the session has no source loaded (null), only the subreports receive the set.
        final AbstractDataSource dataSource = documentSession.loadDataSource();
        if (dataSource != null) {
            ((ParameterViewState)dataSource.getParameters()).updateFromFields(false, null, stateData);
        }
        this.applyParametersToSubreports(stateData);
        ((ParameterFieldState)this.parameterManager).clearParameters();
    }
    
    /**
     * Prepares every source for storing. Except during a save-copy-as, each source is also pointed
     * at the document's storage. The crosstab and grid streams are built if missing and then
     * reset.
     */
    @Override
    public void flush() {
        for (int i = 0; i < this.dataSources.size(); ++i) {
            final AbstractDataSource reportProcessor = (AbstractDataSource)this.dataSources.get(i);
            reportProcessor.prepareStoreState();
            if (!this.reportDocument.doingSaveCopyAs()) {
                reportProcessor.setDirectoryEntry(this.reportDocument.getStorage());
            }
        }
        final CrossTabGridStream crossTabCache = this.getCrossTabCache();
        CrystalAssert.assertTrue(crossTabCache != null);
        crossTabCache.reset();
        this.getGridCache().reset();
    }
    
    /**
     * A core change prepares the report state, and a print change invalidates every analysis grid.
     * Each changed crosstab or analysis object loses its instances and grids. Objects counted as
     * other analysis objects lose their grids, but their instances are updated rather than
     * removed. refresh is false for all these calls.
     */
    private void handleStateChanges(final StateChange stateChange) {
        if (DataSourceManagerImpl.logger.isInfoEnabled()) {
            DataSourceManagerImpl.logger.info("Data Source Manager handling report changes");
        }
        if (stateChange.hasCoreChange()) {
            this.reportState.prepare();
        }
        if (stateChange.getPrintChanged()) {
            this.getAnalysisCache().invalidateAll();
        }
        final boolean refresh = false;
        if (stateChange.getCrossTabCount() > 0) {
            if (DataSourceManagerImpl.logger.isInfoEnabled()) {
                DataSourceManagerImpl.logger.info("Handle crosstab changes. " + stateChange.getCrossTabCount() + " crosstab objects are changed");
            }
            for (int crossTabCount = stateChange.getCrossTabCount(), i = 0; i < crossTabCount; ++i) {
                final CrossTabObject crossTab = stateChange.getCrossTab(i);
                this.objectInstanceCache.removeInstances(crossTab, refresh);
                this.getCrossTabCache().removeGrid(crossTab);
            }
        }
        if (stateChange.getAnalysisObjectCount() > 0) {
            if (DataSourceManagerImpl.logger.isInfoEnabled()) {
                DataSourceManagerImpl.logger.info("Handle analysis object changes. " + stateChange.getAnalysisObjectCount() + " analysis objects are changed");
            }
            for (int analysisObjectCount = stateChange.getAnalysisObjectCount(), j = 0; j < analysisObjectCount; ++j) {
                final AnalysisObject analysisObject = stateChange.getAnalysisObject(j);
                this.analysisCache.removeGridsForObject(analysisObject);
                this.objectInstanceCache.removeInstances(analysisObject, refresh);
            }
        }
        if (stateChange.getOtherAnalysisObjectCount() > 0) {
            if (DataSourceManagerImpl.logger.isInfoEnabled()) {
                DataSourceManagerImpl.logger.info("Handle analysis object images changes. " + stateChange.getOtherAnalysisObjectCount() + " analysis object images are changed");
            }
            for (int otherAnalysisObjectCount = stateChange.getOtherAnalysisObjectCount(), k = 0; k < otherAnalysisObjectCount; ++k) {
                final AnalysisObject otherAnalysisObject = stateChange.getOtherAnalysisObject(k);
                this.analysisCache.removeGridsForObject(otherAnalysisObject);
                this.objectInstanceCache.onObjectUpdated(otherAnalysisObject, refresh);
            }
        }
    }
    
    /**
     * Levels run from 0 (report and page areas) through each group level to groupCount + 1
     * (detail). The start level from getLowestAffectedLevel is then only raised, never lowered, by
     * dependencies between levels.
     */
    int getFormatStartLevel(final int level) {
        return this.computeFormatLevel(level);
    }
    
    private int computeFormatLevel(final int level) {
        // Example with 2 groups: detailLevel is 3, and buildDependencySets returns four sets, with
        // indexes 0 to 3.
        final int detailLevel = this.reportDocument.getReportDefinition().getGroupCount() + 1;
        int lowestLevel = this.getLowestAffectedLevel(level);
        final Set[] dependencySets = this.buildDependencySets();
        final Map variableLevels = this.mapVariablesToLevels(dependencySets);
        // The bound is re-read on every pass, so raising lowestLevel extends the loop. Example:
        // lowest starts at 1, and set 0 holds a formula whose variable is last mapped to set 2.
        // Lowest becomes 2, and set 2 is scanned as well. Reaching detailLevel stops the loop
        // early.
        for (int i = 0; i <= lowestLevel; ++i) {
            lowestLevel = Math.max(lowestLevel, this.maxLevelForSets(i, dependencySets, variableLevels));
            if (lowestLevel >= detailLevel) {
                break;
            }
        }
        // A subreport that does not already start at detail is raised to at least the highest set
        // index holding a formula with a shared variable.
        if (lowestLevel != detailLevel && !this.getReportDocument().isRoot()) {
            lowestLevel = Math.max(lowestLevel, this.findTopLevelWithVariable(dependencySets));
        }
        if (DataSourceManagerImpl.logger.isDebugEnabled()) {
            DataSourceManagerImpl.logger.debug("The detail level to format is " + detailLevel);
            DataSourceManagerImpl.logger.debug("The lowest level to format is " + lowestLevel);
        }
        return lowestLevel;
    }
    
    /**
     * isVisibleIn(level) is true when the pair's areas are all suppressible (hidden) at the level,
     * despite its name. If the detail area is not hidden at the level, formatting starts at the
     * detail level. Otherwise group area pairs are walked from innermost outward, and the first
     * pair not hidden at the level gives its group level. If every group pair is hidden, the
     * result is 0.
     */
    private int getLowestAffectedLevel(final int level) {
        final IReportDefinition reportDefinition = this.reportDocument.getReportDefinition();
        if (!reportDefinition.getDetailArea().isVisibleIn(level)) {
            return reportDefinition.getGroupCount() + 1;
        }
        // Pair i - 1 is read for count i, so with 3 groups the pairs checked are 2, 1 and 0. The
        // level returned is the pair's own getGroupLevel.
        for (int i = reportDefinition.getGroupCount(); i > 0; --i) {
            final AreaPair.GroupAreaPair groupAreaPair = reportDefinition.getGroupAreaPair(i - 1);
            if (!groupAreaPair.isVisibleIn(level)) {
                return groupAreaPair.getGroupLevel();
            }
        }
        return 0;
    }
    
    /**
     * Builds one set of referenced fields per level. Report and page area pairs go to set 0,
     * detail area pairs to set groupCount + 1, and group area pairs to the set at their own level.
     * One options object is shared across all collectDependencies calls.
     */
    private Set[] buildDependencySets() {
        final IReportDefinition reportDefinition = this.reportDocument.getReportDefinition();
        final int detailLevel = reportDefinition.getGroupCount() + 1;
        final int areaCount = reportDefinition.getAreaCount();
        final HashSet[] sets = new HashSet[detailLevel + 1];
        for (int i = 0; i < sets.length; ++i) {
            sets[i] = new HashSet();
        }
        final DependencyFieldSetOptions dependencyFieldSetOptions = new DependencyFieldSetOptions();
        for (int j = 0; j < areaCount; ++j) {
            final AreaPair areaPair = reportDefinition.getAreaPair(j);
            Set set;
            if (areaPair.getAreaPairCode().isReportArea() || areaPair.getAreaPairCode().isPageArea()) {
                set = sets[0];
            }
            else if (areaPair.getAreaPairCode().isDetailArea()) {
                set = sets[detailLevel];
            }
            else {
                set = sets[areaPair.getLevel()];
            }
            areaPair.collectDependencies(set, dependencyFieldSetOptions);
        }
        return sets;
    }
    
    /**
     * Maps each variable of a formula that is not evaluated before records to the index of a set
     * containing that formula. Sets are visited in rising order and put overwrites, so a variable
     * used at levels 1 and 3 ends up mapped to 3.
     */
    private Map mapVariablesToLevels(final Set[] sets) {
        final HashMap<FormulaVariable, Integer> levels = new HashMap<FormulaVariable, Integer>();
        for (int length = sets.length, i = 0; i < length; ++i) {
            for (final FieldDefinition fieldDefinition : (Set<FieldDefinition>)sets[i]) {
                if (fieldDefinition instanceof FormulaFieldDefinition && !fieldDefinition.isEvaluatedBeforeRecords()) {
                    final FormulaFieldDefinition formulaFieldDefinition = (FormulaFieldDefinition)fieldDefinition;
                    if (!formulaFieldDefinition.hasVariables()) {
                        continue;
                    }
                    final Iterator variables = formulaFieldDefinition.getFormulaInfo().getVariables().iterator();
                    while (variables.hasNext()) {
                        levels.put((FormulaVariable)variables.next(), new Integer(i));
                    }
                }
            }
        }
        return levels;
    }
    
    /**
     * level is raised while iterating, so each field is compared against the highest level found
     * so far. The result is never below the starting level.
     */
    private int maxLevelForSets(int level, final Set[] sets, final Map map) {
        final Iterator iterator = sets[level].iterator();
        while (iterator.hasNext()) {
            final FieldDefinition fieldDefinition = (FieldDefinition)iterator.next();
            level = Math.max(level, this.maxLevelForField(level, fieldDefinition, sets, map));
        }
        return level;
    }
    
    /**
     * groupCount is a level here, not a count. A formula not evaluated before records raises it to
     * the highest mapped level of its variables. Fields that are neither formulas nor running
     * totals leave it unchanged, and so does a null field, because instanceof is false for null.
     */
    private int maxLevelForField(int groupCount, final FieldDefinition fieldDefinition, final Set[] sets, final Map map) {
        if (fieldDefinition instanceof FormulaFieldDefinition) {
            if (!fieldDefinition.isEvaluatedBeforeRecords()) {
                for (final FormulaVariable formulaVariable : (Set<FormulaVariable>)((FormulaFieldDefinition)fieldDefinition).getFormulaInfo().getVariables()) {
                    final Integer level = (Integer)map.get(formulaVariable);
                    if (level != null && level > groupCount) {
                        groupCount = level;
                    }
                }
            }
        }
        else if (fieldDefinition instanceof RunningTotalFieldDefinition) {
            final RunningTotalFieldDefinition runningTotalFieldDefinition = (RunningTotalFieldDefinition)fieldDefinition;
            // A running total first takes the level reached by its summarized field, then the
            // level reached by its second field, both through this same method.
            final int maxLevelForField = Math.max(groupCount, this.maxLevelForField(groupCount, runningTotalFieldDefinition.getField(), sets, map));
            groupCount = Math.max(maxLevelForField, this.maxLevelForField(maxLevelForField, runningTotalFieldDefinition.getSecondField(), sets, map));
            final RunningTotalCondition evalCondition = runningTotalFieldDefinition.getEvalCondition();
            // Condition type values 0, 1 and 3 set the level to the detail level, groupCount + 1.
            // Value 2 raises it to the condition's group index when that is larger. Any other
            // value leaves it unchanged.
            switch (evalCondition.getConditionType().getValue()) {
                case 0:
                case 1:
                case 3: {
                    groupCount = this.reportDocument.getReportDefinition().getGroupCount() + 1;
                    break;
                }
                case 2: {
                    groupCount = Math.max(groupCount, evalCondition.getGroupIndex());
                    break;
                }
            }
            final RunningTotalCondition resetCondition = runningTotalFieldDefinition.getResetCondition();
            // The reset condition is applied after the evaluation condition and in the same way,
            // so a reset type of 0, 1 or 3 sets the detail level whatever the evaluation step
            // produced.
            switch (resetCondition.getConditionType().getValue()) {
                case 0:
                case 1:
                case 3: {
                    groupCount = this.reportDocument.getReportDefinition().getGroupCount() + 1;
                    break;
                }
                case 2: {
                    groupCount = Math.max(groupCount, resetCondition.getGroupIndex());
                    break;
                }
            }
        }
        return groupCount;
    }
    
    /**
     * Scans sets from the highest index down and returns the first one containing a formula, not
     * evaluated before records, that uses a variable of SHARED scope. When none does it returns 0,
     * which leaves the caller's level unchanged.
     */
    private int findTopLevelWithVariable(final Set[] sets) {
        for (int i = sets.length - 1; i >= 0; --i) {
            final Iterator iterator = sets[i].iterator();
            while (iterator.hasNext()) {
                final FieldDefinition fieldDefinition = (FieldDefinition)iterator.next();
                if (fieldDefinition instanceof FormulaFieldDefinition && !fieldDefinition.isEvaluatedBeforeRecords()) {
                    final FormulaFieldDefinition formulaFieldDefinition = (FormulaFieldDefinition)fieldDefinition;
                    if (!formulaFieldDefinition.hasVariables()) {
                        continue;
                    }
                    final Iterator variables = formulaFieldDefinition.getFormulaInfo().getVariables().iterator();
                    while (variables.hasNext()) {
                        if (((FormulaVariable)variables.next()).getScope() == FormulaVariable.Scope.SHARED) {
                            return i;
                        }
                    }
                }
            }
        }
        return 0;
    }
    
    /**
     * Every caller gets the report state's summary fields, whatever source is passed, and
     * reportState must exist.
     */
    List getSuitors(final AbstractDataSource reportProcessor) {
        return this.reportState.getSummaryFields();
    }
    
    void clearPending() {
    }
    
    /**
     * A source dropped its saved records, so the dynamic graphic instances made from them go too.
     */
    void onControllerInvalidated() {
        if (this.fieldValueCache != null) {
            this.fieldValueCache.clear();
        }
    }
    
    @Override
    public boolean isEnabled() {
        // Returns the partial-levels flag set while loading saved sources.
        return this.subreportLevelsPartial;
    }
    
    /**
     * True when the definition has no data interface or its data interface is empty, and false
     * once a non-empty interface exists. checkDataSourceChanges passes this to computeStateChange
     * and runs its own verification only when it is false.
     */
    public boolean needsDatabaseVerify() {
        final DataInterface dataInterface = this.reportDocument.getReportDefinition().getDataInterface();
        return (dataInterface != null) ? dataInterface.isEmpty() : true;
    }
    
    /**
     * Nothing switches the manager to dummy data, so the sources always read the database.
     */
    private boolean usingDummyData = false;
    
    boolean isUsingDummyData() {
        return this.usingDummyData;
    }
    
    void registerDataSource(final AbstractDataSource reportProcessor) {
        // The assertion rejects null. Duplicates are not checked, so registering the same source
        // twice lists it twice.
        CrystalAssert.assertTrue(reportProcessor != null);
        this.dataSources.add(reportProcessor);
    }
    
    /**
     * Looks for a registered source whose parameters equal the requested ones, but only when the
     * request already carries drill-down parameters or has an empty group path. A drill path
     * without drill-down parameters always goes to creation. With create false a miss returns
     * null, which findDataSource relies on.
     */
    AbstractDataSource findOrCreateDataSource(final ParameterViewState documentParameters, final boolean create) throws DataEngineException {
        if (documentParameters.getDrillDownParameters() != null || documentParameters.getGroupPath().getLength() == 0) {
            for (final AbstractDataSource reportProcessor : (List<AbstractDataSource>)this.dataSources) {
                if (documentParameters.equals((ParameterViewState)reportProcessor.getParameters())) {
                    return reportProcessor;
                }
            }
        }
        if (!create) {
            return null;
        }
        if (DataSourceManagerImpl.logger.isInfoEnabled()) {
            DataSourceManagerImpl.logger.info("Fetching new Subreport DataSource: " + documentParameters.getReportDocument().toString());
            if (DataSourceManagerImpl.logger.isDebugEnabled()) {
                if (documentParameters != null) {
                    DataSourceManagerImpl.logger.debug("Key:");
                    DataSourceManagerImpl.logger.debug("DSParameter: " + documentParameters.toString());
                }
                DataSourceManagerImpl.logger.debug("Suitors: ");
                if (documentParameters.getDrillDownParameters() != null || documentParameters.getGroupPath().getLength() == 0) {
                    for (final AbstractDataSource dataSource : (List<AbstractDataSource>)this.dataSources) {
                        DataSourceManagerImpl.logger.debug("DSParameters " + ((ParameterViewState)dataSource.getParameters()).toString());
                    }
                }
            }
        }
        // createDataSource sets drill-down parameters on the caller's object, so a later request
        // with the same object can find the new source through the equality loop above.
        return this.createDataSource(documentParameters);
    }
    
    AbstractDataSource findDataSource(final ParameterViewState documentParameters) throws DataEngineException {
        return this.findOrCreateDataSource(documentParameters, false);
    }
    
    /**
     * Creates and registers a source for the parameters, making reportState first if needed. An
     * empty group path gives a SavedDataSource, tied to a root source when the parameters carry
     * alerts. A non-empty path gives a DrillDownDataEngine on a root source, which is found or
     * created and then checked and run first.
     */
    AbstractDataSource createDataSource(final ParameterViewState documentParameters) throws DataEngineException {
        if (DataSourceManagerImpl.logger.isInfoEnabled()) {
            DataSourceManagerImpl.logger.info("Creating new data source");
        }
        final ReportDefinition reportDefinition = this.reportDocument.getReportDefinition();
        if (this.reportState == null) {
            if (DataSourceManagerImpl.logger.isInfoEnabled()) {
                DataSourceManagerImpl.logger.info("Create new report state");
            }
            this.reportState = new ReportState90(this.reportDocument.getReportDefinition());
        }
        CrystalAssert.assertTrue(documentParameters != null);
        final GroupPath groupPath = documentParameters.getGroupPath();
        final boolean isDrillDown = groupPath.getLength() != 0;
        final boolean alert = documentParameters.hasAlerts();
        // The new source is handed a ParameterViewState built from the request, not the request
        // object itself.
        final ParameterViewState copy = new ParameterViewState(documentParameters);
        if (!isDrillDown) {
            if (DataSourceManagerImpl.logger.isDebugEnabled()) {
                if (alert) {
                    DataSourceManagerImpl.logger.debug("Create an alert data source");
                }
                else {
                    DataSourceManagerImpl.logger.debug("Create a regular data source");
                }
            }
            final SavedDataSource savedDataSource = new SavedDataSource(reportDefinition, copy, this, this.reportDocument.getStorage());
            if (alert) {
                // An alert source needs a root source. If none matches, one is created from a
                // further copy with its parent key cleared and key reset, which makes the recursive
                // call take the non-alert, non-drill path; the alert source keeps its own copy.
                AbstractDataSource rootSource = this.findRootDataSource(documentParameters);
                if (rootSource == null) {
                    final ParameterViewState rootParameters = new ParameterViewState(copy);
                    rootParameters.setGroupPath(null);
                    rootParameters.clearAlerts();
                    rootSource = this.createDataSource(rootParameters);
                    CrystalAssert.assertTrue(rootSource != null);
                }
                savedDataSource.setUpAlertDataSource(rootSource);
                if (DataSourceManagerImpl.logger.isDebugEnabled()) {
                    DataSourceManagerImpl.logger.debug("Create an alert data source");
                }
            }
            this.registerDataSource(savedDataSource);
            return savedDataSource;
        }
        if (DataSourceManagerImpl.logger.isDebugEnabled()) {
            DataSourceManagerImpl.logger.debug("Create a drilldown data source");
        }
        // A drill-down needs its root. If none matches, copy itself has its group path and alerts
        // cleared and is used to create one. The recursive call then takes the non-drill path and
        // registers the root before this drill source.
        AbstractDataSource rootSource = this.findRootDataSource(documentParameters);
        if (rootSource == null) {
            copy.setGroupPath(null);
            copy.clearAlerts();
            if (DataSourceManagerImpl.logger.isDebugEnabled()) {
                DataSourceManagerImpl.logger.debug("Create root data source");
            }
            rootSource = this.createDataSource(copy);
            CrystalAssert.assertTrue(rootSource != null);
        }
        // The root is brought up to date, and runBackground is called when its first pass is
        // unfinished, before its record count is read. A root with zero records refuses drill-down
        // with FailedToCreateDataSource.
        this.checkDataSourceChanges(rootSource);
        if (!rootSource.isFirstPassFinished()) {
            if (DataSourceManagerImpl.logger.isDebugEnabled()) {
                DataSourceManagerImpl.logger.debug("Root data source has not finished first pass yet.");
            }
            rootSource.runBackground(0, false);
        }
        if (rootSource.getRecordCount() == 0) {
            DataSourceManagerImpl.logger.error("There are no records in the root data source, not allow drilldown views to be created");
            throw new DataEngineException(DataEngineResources.getFactory(), "FailedToCreateDataSource");
        }
        // The caller's documentParameters are changed here to carry drill-down parameters derived
        // from the group path. The drill source gets a new view built from them and shares the
        // root's directory entry.
        documentParameters.setDrillDownParameters(rootSource.getDrillDownParameters(groupPath));
        final DrillDownDataEngine drillDownDataSource = new DrillDownDataEngine(rootSource, new ParameterViewState(documentParameters), rootSource.getDirectoryEntry());
        this.registerDataSource(drillDownDataSource);
        return drillDownDataSource;
    }
    
    private AbstractDataSource findRootDataSource(final ParameterViewState documentParameters) {
        // Alerts are matched only for a plain alert request: alerts present, no drill-down
        // parameters and zero levels. The first matching source in list order wins, wherever it
        // sits in its parent chain.
        final boolean matchAlert = documentParameters.hasAlerts() && documentParameters.getDrillDownParameters() == null && documentParameters.getLevelCount() == 0;
        for (final AbstractDataSource reportProcessor : (List<AbstractDataSource>)this.dataSources) {
            final ParameterViewState candidateParameters = (ParameterViewState)reportProcessor.getParameters();
            if (documentParameters.matches(candidateParameters, true, matchAlert)) {
                // Follow the parent chain up to the root processor.
                AbstractDataSource current = reportProcessor;
                AbstractDataSource parent = reportProcessor;
                // Climbs parents until a source has no parent or is its own parent. Example: drill
                // source B sits under saved source A, whose parent is null. current becomes B,
                // then A, and A is returned.
                do {
                    current = parent;
                    parent = current.getParentDataSource();
                } while (parent != current && parent != null);
                return current;
            }
        }
        return null;
    }
    
    /**
     * Loads this document's sources from its data source stream. A missing stream or a read
     * failure becomes a SaveLoadException with InvalidDataSourceStream. The archive is reset in
     * finally, whether loading worked or not.
     */
    @Override
    public void initialize() throws SaveLoadException {
        if (DataSourceManagerImpl.logger.isInfoEnabled()) {
            DataSourceManagerImpl.logger.info("Loading data sources");
        }
        if (this.reportState == null) {
            this.reportState = new ReportState90(this.reportDocument.getReportDefinition());
        }
        ITslvInputRecordArchive archive = null;
        try {
            final DocumentInputStream dataSourceStream = this.reportDocument.getDataSourceStream();
            if (dataSourceStream == null) {
                DataSourceManagerImpl.logger.error("Load data sources failed: invalid data source stream - failed to create data source stream");
                throw new SaveLoadException(DataEngineResources.getFactory(), "InvalidDataSourceStream");
            }
            final StreamBuilder.StreamOptions streamOptions = new StreamBuilder.StreamOptions();
            // The encryption found by the stream builder goes to each loaded source; the manager's
            // own encryptionInfo is not changed.
            archive = StreamBuilder.readArchiveFromStream(dataSourceStream, 1793, 1793, streamOptions);
            this.loadDataSources(archive, streamOptions.encryption);
        }
        catch (IOException ex) {
            DataSourceManagerImpl.logger.error("Load data sources failed: invalid data source stream - failed to read data from data source stream");
            throw new SaveLoadException(DataEngineResources.getFactory(), "InvalidDataSourceStream", ex);
        }
        finally {
            if (archive != null) {
                archive.reset();
            }
        }
    }
    
    /**
     * Saves every source into a new archive in the document's storage, named from the index; for
     * example, index 0 gives "DataSourceManager 0l". The archive is reset in finally.
     */
    @Override
    public void selectSource(final int index) throws SaveLoadException {
        final DirectoryEntry storage = this.reportDocument.getStorage();
        ITslvOutputRecordArchive archive = null;
        try {
            archive = StreamBuilder.createArchive(storage, "DataSourceManager " + index + "l", 1793, this.getEncryptionInfo());
            this.saveDataSources(archive);
        }
        catch (IOException ex) {
            DataSourceManagerImpl.logger.error(ex);
            throw new SaveLoadException(ex);
        }
        finally {
            if (archive != null) {
                archive.reset();
            }
        }
    }
    
    /**
     * Reads the layout that saveDataSources writes. A header record holds the block count and an
     * optional field-value-cache flag. Each block has a record with the source count and optional
     * start and end levels, then the report state, then a type record and body for each source,
     * then a closing record. After the blocks come the cache, if flagged, and an end record.
     */
    void loadDataSources(final ITslvInputRecordArchive archive, final EncryptionInfo encryptionInfo) throws SaveLoadException {
        final IReportDefinition reportDefinition = this.reportDocument.getReportDefinition();
        archive.readRecordInfoAt(1, 1793, 2);
        final int blockCount = archive.readByte();
        if (DataSourceManagerImpl.logger.isDebugEnabled()) {
            DataSourceManagerImpl.logger.debug("The number of saved data blocks is " + blockCount);
        }
        boolean hasFieldValueCache = false;
        // A zero record size means the optional trailing value is absent and the default is kept.
        // The same check guards each optional value below.
        if (archive.readRecordSize() > 0) {
            hasFieldValueCache = archive.readBoolean();
        }
        archive.endRecord();
        for (int i = 0; i < blockCount; ++i) {
            archive.readRecordInfoAt(3, 1793, 2);
            final int sourceCount = archive.readByte();
            if (DataSourceManagerImpl.logger.isDebugEnabled()) {
                DataSourceManagerImpl.logger.debug("The number of data sources is " + sourceCount);
            }
            int startLevel;
            int endLevel;
            // Without stored levels the block covers everything, 0 through groupCount + 1.
            // Example: with 2 groups, a stored end level of 2 is below 3, so
            // subreportLevelsPartial becomes true.
            if (archive.readRecordSize() > 0) {
                startLevel = archive.readByte();
                endLevel = archive.readByte();
            }
            else {
                startLevel = 0;
                endLevel = reportDefinition.getGroupCount() + 1;
            }
            if (endLevel < reportDefinition.getGroupCount() + 1) {
                this.subreportLevelsPartial = true;
            }
            if (DataSourceManagerImpl.logger.isDebugEnabled()) {
                DataSourceManagerImpl.logger.debug("Group start level for the data source manager is " + startLevel);
                DataSourceManagerImpl.logger.debug("Group end level for the data source manager is " + endLevel);
            }
            archive.endRecord();
            // The report state is read once per block, right after the block header and before
            // that block's sources.
            this.reportState.readState(archive);
            for (int j = 0; j < sourceCount; ++j) {
                archive.readRecordInfoAt(54, 1793, 2);
                final DataSourceType type = DataSourceType.fromCode(archive.readCount());
                boolean extraFlag = false;
                if (archive.readRecordSize() > 0) {
                    extraFlag = archive.readBoolean();
                }
                archive.endRecord();
                AbstractDataSource reportProcessor = null;
                // Type code 1 loads a SavedDataSource and 2 loads a DrillDownDataEngine. Any other
                // code fails the assertion and leaves reportProcessor null.
                switch (type.getCode()) {
                    case 1: {
                        reportProcessor = SavedDataSource.createFromArchive(archive, encryptionInfo, this.reportDocument, null, this);
                        break;
                    }
                    case 2: {
                        reportProcessor = DrillDownDataEngine.load(archive, encryptionInfo, this.reportDocument, null, this);
                        break;
                    }
                    default: {
                        CrystalAssert.assertWithMessage(false, "Unsupported new data source type");
                        break;
                    }
                }
                // A loaded source joins the list only if it is ready to use and not detached.
                // Other sources are read past and then dropped.
                if (reportProcessor != null && reportProcessor.isReadyToUse() && !reportProcessor.isDetached()) {
                    this.registerDataSource(reportProcessor);
                }
            }
            archive.readRecordInfoAt(4, 1793, 2);
            archive.endRecord();
        }
        // The cache is read after all blocks, where saveDataSources stores it, and it replaces any
        // cache built before loading.
        if (hasFieldValueCache) {
            this.fieldValueCache = DynamicGraphicManager.load(archive, this.reportDocument.getReportDefinition(), this.getStorageEntry());
        }
        archive.readRecordInfoAt(2, 1793, 2);
        archive.endRecord();
    }
    
    /**
     * Writes one block when any source exists and none otherwise, so an empty manager writes just
     * the header, the optional cache and the end record. Each source writes itself with the
     * manager's encryptionInfo, in list order.
     */
    public void saveDataSources(final ITslvOutputRecordArchive archive) throws SaveLoadException {
        final int recordVersion = 1793;
        archive.writeRecordInfo(1, recordVersion, 1);
        int blockCount = 0;
        if (this.dataSources.size() > 0) {
            blockCount = 1;
        }
        archive.writeInt(blockCount);
        final boolean hasFieldValueCache = this.fieldValueCache != null;
        archive.writeBoolean(hasFieldValueCache);
        archive.endRecord();
        for (int i = 0; i < blockCount; ++i) {
            archive.writeRecordInfo(3, recordVersion, 1);
            // The block header holds the source count and the report state's record and page
            // counts, and the report state itself follows it.
            final int size = this.size();
            archive.writeInt(size);
            final int recordCount = this.reportState.getRecordCount();
            final int pageCount = this.reportState.getPageCount();
            archive.writeInt(recordCount);
            archive.writeInt(pageCount);
            archive.endRecord();
            this.reportState.writeState(archive);
            for (int j = 0; j < size; ++j) {
                final AbstractDataSource reportProcessor = (AbstractDataSource)this.getDataSource(j);
                reportProcessor.saveDataSources(archive, this.encryptionInfo);
            }
            archive.writeRecordInfo(4, recordVersion, 0);
            archive.endRecord();
        }
        // The cache is written after the blocks, and only once it has been built. The flag in the
        // header tells the reader whether to expect it.
        if (hasFieldValueCache) {
            this.fieldValueCache.store(archive);
        }
        archive.writeRecordInfo(2, recordVersion, 0);
        archive.endRecord();
    }
    
    /**
     * Saves the crosstab stream, which readDataSourceSet loads back. The getter builds the stream
     * if it does not exist yet.
     */
    @Override
    public void writeDataSourceState(final ITslvOutputRecordArchive archive) throws SaveLoadException {
        this.getCrossTabCache().save(archive);
    }
    
    /**
     * Saves the grid stream, which readDataSourceParams reads back.
     */
    @Override
    public void writeDataSourceList(final ITslvOutputRecordArchive archive) throws SaveLoadException {
        this.getGridCache().save(archive);
    }
    
    /**
     * Loads the crosstab stream written by writeDataSourceState, building the stream first if
     * needed.
     */
    @Override
    public void readDataSourceSet(final ITslvInputRecordArchive archive, final ReportDocument reportDocument) throws SaveLoadException {
        this.getCrossTabCache().loadFromArchive(archive, reportDocument);
    }
    
    /**
     * Loads the grid stream written by writeDataSourceList.
     */
    @Override
    public void readDataSourceParams(final ITslvInputRecordArchive archive, final ReportDocument reportDocument) throws SaveLoadException {
        this.getGridCache().loadFromArchive(archive, reportDocument);
    }
    
    /**
     * Saves the object instances with the manager's encryptionInfo; readDataSourceList loads them
     * with the same settings.
     */
    @Override
    public void writeDataSources(final ITslvOutputRecordArchive archive, final ReportDocument reportDocument) throws SaveLoadException {
        ((ObjectInstanceRegistry)this.getObjectInstanceManager()).save(archive, reportDocument, this.encryptionInfo);
    }
    
    @Override
    public void readDataSourceList(final ITslvInputRecordArchive archive, final ReportDocument reportDocument) throws SaveLoadException {
        ((ObjectInstanceRegistry)this.getObjectInstanceManager()).load(archive, reportDocument, this.encryptionInfo);
    }
    
    /**
     * Writes the analysis grids for the bound document; readDataSourceState reads them back.
     */
    @Override
    public void writeDataSourceParams(final ITslvOutputRecordArchive archive) throws SaveLoadException {
        this.getAnalysisCache().writeGrids(archive, this.reportDocument);
    }
    
    @Override
    public void readDataSourceState(final ITslvInputRecordArchive archive, final ReportDocument reportDocument) throws SaveLoadException {
        this.getAnalysisCache().readGrids(archive, reportDocument);
    }
    
    /**
     * Returns a new, unbound manager. Nothing is copied from this one, and bindDocument must be
     * called on the result.
     */
    @Override
    public IDataSourceManager duplicate() {
        return new DataSourceManagerImpl();
    }
    
    IReportState getReportState() {
        return this.reportState;
    }
    
    /**
     * Marks that the report state must be compared again on the next refresh or change check.
     */
    @Override
    public void reset() {
        this.needsStateChange = true;
    }
    
    /**
     * Reports the pending-comparison flag set by reset(), not whether sources exist; isLoaded and
     * hasChanges report that.
     */
    @Override
    public boolean hasDataSources() {
        return this.needsStateChange;
    }
    
    @Override
    public TempFileManager getTempFileManager() {
        return this.tempFiles;
    }
    
    public void clearTempFiles() {
        this.tempFiles.forgetAll();
    }
    
    @Override
    public IDataSource getDataSource(final int index) {
        return (IDataSource)this.dataSources.get(index);
    }
    
    @Override
    public int indexOf(final IDataSource dataSource) {
        // A source that is not in the list fails the assertion.
        final int index = this.dataSources.indexOf(dataSource);
        CrystalAssert.assertTrue(index >= 0);
        return index;
    }
    
    /**
     * Same test as hasChanges: true when at least one source is registered.
     */
    @Override
    public boolean isLoaded() {
        return this.dataSources.size() > 0;
    }
    
    /**
     * Built on first call for the bound document. flush and the crosstab save and load methods all
     * go through this getter, so any of them may create the stream.
     */
    CrossTabGridStream getCrossTabCache() {
        if (this.crossTabCache == null) {
            this.crossTabCache = new CrossTabGridStream(this.reportDocument);
        }
        return this.crossTabCache;
    }
    
    /**
     * Built on first call, like the crosstab stream. flush and the grid save and load methods
     * create it when it is missing.
     */
    OlapGridStream getGridCache() {
        if (this.gridCache == null) {
            this.gridCache = new OlapGridStream(this.reportDocument);
        }
        return this.gridCache;
    }
    
    @Override
    public int size() {
        return this.dataSources.size();
    }
    
    /**
     * Same test as isLoaded: true when any source is registered.
     */
    @Override
    public boolean hasChanges() {
        return this.size() > 0;
    }
    
    /**
     * Only the main report keeps view states, so a subreport forwards the whole collection to the
     * main document's manager. An empty collection returns before any registry is made. Otherwise
     * each set is found or added, and the first CrystalException stops the loop as a
     * SaveLoadException.
     */
    void setUpViewStates(final Collection<ReportParameters> collection) throws SaveLoadException {
        if (!this.reportDocument.isRoot()) {
            ((DataSourceManagerImpl)this.reportDocument.getMainReportDocument().getDataSourceManager()).setUpViewStates(collection);
            return;
        }
        if (DataSourceManagerImpl.logger.isDebugEnabled()) {
            DataSourceManagerImpl.logger.debug("Setting up view states");
        }
        final int size = collection.size();
        if (DataSourceManagerImpl.logger.isDebugEnabled()) {
            DataSourceManagerImpl.logger.debug("The number of report parameters is " + size);
        }
        if (size == 0) {
            return;
        }
        if (this.viewStates == null) {
            this.viewStates = new DocumentSessionRegistry();
        }
        for (final ReportParameters reportParameterSet : (Collection<ReportParameters>)(Collection)collection) {
            CrystalAssert.assertTrue(reportParameterSet != null);
            try {
                this.viewStates.getOrCreate(reportParameterSet);
            }
            catch (CrystalException ex) {
                DataSourceManagerImpl.logger.error("FailedToSetUpViewStates: get view state failed.");
                throw new SaveLoadException(DataEngineResources.getFactory(), "FailedToSetUpViewStates", ex);
            }
        }
    }
    
    /**
     * On the main report the registry is made on first use. A subreport asserts that it has none
     * of its own and returns the main document's registry, so every document in the report shares
     * one.
     */
    DocumentSessionRegistry getViewStates() {
        if (this.reportDocument.isRoot()) {
            if (this.viewStates == null) {
                this.viewStates = new DocumentSessionRegistry();
            }
            return this.viewStates;
        }
        CrystalAssert.assertTrue(this.viewStates == null);
        return ((DataSourceManagerImpl)this.reportDocument.getMainReportDocument().getDataSourceManager()).getViewStates();
    }
    
    /**
     * Only the main report writes parameter sets. The header record carries the count of settled
     * sets and the count of sets with pending changes. Settled sets are written first, then
     * pending ones. Example: three sessions, one of them pending, write counts 2 and 1, then the
     * two settled sets, then the pending set.
     */
    @Override
    public void writeDataSourceInfo(final ITslvOutputRecordArchive archive) throws SaveLoadException {
        if (!this.reportDocument.isRoot()) {
            return;
        }
        archive.writeRecordInfo(303, 1792, 1);
        final List<ReportParameters> list = new ArrayList<ReportParameters>();
        final List<ReportParameters> pendingList = new ArrayList<ReportParameters>();
        final boolean checkSessions = false;
        final int viewCount = (this.viewStates == null) ? 0 : this.viewStates.count();
        ReportParameters reportParameterSet = null;
        DataEngineContext documentSession = null;
        for (int i = 0; i < viewCount; ++i) {
            documentSession = this.viewStates.getSession(i);
            reportParameterSet = documentSession.getState();
            if (checkSessions) {
                try {
                    if (!documentSession.isLoadable() && (!documentSession.hasLoadedData() || documentSession.isNewState())) {
                        continue;
                    }
                    list.add(reportParameterSet);
                }
                catch (DataEngineException cause) {
                    DataSourceManagerImpl.logger.error("Failed to save report parameters", cause);
                    throw new SaveLoadException(DataEngineResources.getFactory(), "FailedToStoreReportParameters", cause);
                }
            }
            else if (reportParameterSet.hasPendingChanges()) {
                pendingList.add(reportParameterSet);
            }
            else {
                list.add(reportParameterSet);
            }
        }
        final int size = list.size();
        archive.writeInt(size);
        final int pendingSize = pendingList.size();
        archive.writeInt(pendingSize);
        archive.endRecord();
        for (int j = 0; j < size; ++j) {
            final ReportParameters parameterSet = list.get(j);
            parameterSet.save(archive, this.reportDocument);
        }
        for (int k = 0; k < pendingSize; ++k) {
            final ReportParameters parameterSet = pendingList.get(k);
            parameterSet.save(archive, this.reportDocument);
        }
        archive.writeRecordInfo(304, 1792, 0);
        archive.endRecord();
    }
    
    /**
     * Reads what writeDataSourceInfo wrote, on the main report only. The first group of sets
     * becomes the view states through setUpViewStates. The second group, whose count is optional
     * in the header, is loaded to move past it and is not kept.
     */
    @Override
    public void readDataSourceInfo(final ITslvInputRecordArchive archive) throws SaveLoadException {
        if (!this.reportDocument.isRoot()) {
            return;
        }
        if (DataSourceManagerImpl.logger.isInfoEnabled()) {
            DataSourceManagerImpl.logger.info("Main ReportDocument Loading report parameters");
        }
        archive.readRecordInfoAt(303, 1792, 304);
        final int loadedCount = 0;
        if (DataSourceManagerImpl.logger.isDebugEnabled()) {
            DataSourceManagerImpl.logger.debug("The number of report parameters loaded is " + loadedCount);
        }
        final int parameterCount = archive.readByte();
        int alertCount = 0;
        if (archive.readRecordSize() > 0) {
            alertCount = archive.readByte();
            if (DataSourceManagerImpl.logger.isDebugEnabled()) {
                DataSourceManagerImpl.logger.debug("The number of alert report parameters loaded is " + alertCount);
            }
        }
        archive.endRecord();
        final List list = new ArrayList();
        ReportParameters reportParameterSet = null;
        for (int i = 0; i < parameterCount; ++i) {
            reportParameterSet = null;
            reportParameterSet = ReportParameters.load(archive, this.reportDocument);
            // Each load must return a set; the assertion rejects null.
            CrystalAssert.assertTrue(reportParameterSet != null);
            list.add(reportParameterSet);
        }
        for (int j = 0; j < alertCount; ++j) {
            reportParameterSet = null;
            reportParameterSet = ReportParameters.load(archive, this.reportDocument);
            CrystalAssert.assertTrue(reportParameterSet != null);
        }
        this.setUpViewStates(list);
        archive.readRecordInfoAt(304, 1792, 304);
        archive.endRecord();
    }
    
    /**
     * Passes refresh on to the instance registry's update of the object's instances.
     */
    @Override
    public void applyAnalysis(final AnalysisObject analysisObject, final boolean refresh) {
        if (this.objectInstanceCache != null) {
            this.objectInstanceCache.onObjectUpdated(analysisObject, refresh);
        }
    }
    
    @Override
    public void removeAnalysis(final AnalysisObject analysisObject) {
        if (this.analysisCache != null) {
            this.analysisCache.removeGridsForObject(analysisObject);
        }
    }
    
    /**
     * Crosstab-like grids live in the crosstab stream and all others in the grid stream. A stream
     * not yet built has nothing to remove and is left unbuilt.
     */
    @Override
    public void removeGrid(final GridObject gridObject) {
        if (gridObject.isCrossTabLike()) {
            if (this.crossTabCache != null) {
                this.crossTabCache.removeGrid(gridObject);
            }
        }
        else if (this.gridCache != null) {
            this.gridCache.removeGrid(gridObject);
        }
    }
    
    @Override
    public EncryptionInfo getEncryptionInfo() {
        return this.encryptionInfo;
    }
    
    @Override
    public IParameterManager getParameterManager() {
        return this.parameterManager;
    }
    
    /**
     * Invalidates every source and empties the grid, crosstab and object instance caches and the
     * pending parameters. The field value cache is dropped, so the next getFieldValueCache
     * rebuilds it. Subreports are reset with false, so with true the reset reaches one level below
     * this document. The report state is then refreshed, and reset() marks a new comparison
     * pending.
     */
    void resetDataSourceState(final boolean includeSubreports) {
        if (this.reportDocument.isRoot()) {}
        this.reportDocument.setSelectionLocale("");
        for (int size = this.dataSources.size(), i = 0; i < size; ++i) {
            final AbstractDataSource reportProcessor = (AbstractDataSource)this.dataSources.get(i);
            reportProcessor.invalidateDataSource(true);
        }
        if (this.gridCache != null) {
            this.gridCache.clearCache();
        }
        if (this.crossTabCache != null) {
            this.crossTabCache.clearCache();
        }
        if (this.objectInstanceCache != null) {
            this.objectInstanceCache.clear();
        }
        if (this.parameterManager != null) {
            ((ParameterFieldState)this.parameterManager).clearParameters();
        }
        if (this.fieldValueCache != null) {
            this.fieldValueCache.clear();
            this.fieldValueCache = null;
        }
        if (includeSubreports) {
            for (int nSubreportDocuments = this.reportDocument.getNSubreportDocuments(), j = 0; j < nSubreportDocuments; ++j) {
                ((DataSourceManagerImpl)this.reportDocument.getNthSubreportDocument(j).getDataSourceManager()).resetDataSourceState(false);
            }
        }
        if (this.reportState != null) {
            this.reportState.refresh();
        }
        this.reset();
    }
    
    /**
     * Updates the parameter view of each source from the set, then does the same in every
     * subreport, recursively. close passes null here.
     */
    void applyReportParameters(final ReportParameters set) {
        for (int size = this.dataSources.size(), i = 0; i < size; ++i) {
            ((ParameterViewState)((AbstractDataSource)this.dataSources.get(i)).getParameters()).updateFromFields(false, null, set);
        }
        this.applyParametersToSubreports(set);
    }
    
    private void applyParametersToSubreports(final ReportParameters set) {
        for (int nSubreportDocuments = this.reportDocument.getNSubreportDocuments(), i = 0; i < nSubreportDocuments; ++i) {
            ((DataSourceManagerImpl)this.reportDocument.getNthSubreportDocument(i).getDataSourceManager()).applyReportParameters(set);
        }
    }
    
    /**
     * Only the main report can report stale views. It first prunes sessions belonging to documents
     * other than itself and its direct subreport documents. The views are stale if subreport links
     * are invalid or any session's parameter set fails verifyEntries.
     */
    private boolean hasStaleParameterViews() {
        CrystalAssert.assertTrue(this.reportDocument != null);
        if (!this.reportDocument.isRoot() || this.getViewStates() == null) {
            return false;
        }
        CrystalAssert.assertTrue(this.viewStates != null);
        int viewCount = this.viewStates.count();
        // Drop sessions whose document is neither this report nor one of its subreports.
        for (int i = viewCount; i > 0; --i) {
            // Walking from the end means a removal does not shift the sessions still to be
            // visited.
            final DataEngineContext documentSession = this.viewStates.getSession(i - 1);
            CrystalAssert.assertTrue(documentSession != null);
            if (documentSession.getDocument() != this.reportDocument) {
                boolean found = false;
                for (int nSubreportDocuments = this.reportDocument.getNSubreportDocuments(), j = 0; j < nSubreportDocuments; ++j) {
                    if (documentSession.getDocument() == this.reportDocument.getNthSubreportDocument(j)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    this.viewStates.remove(documentSession);
                    // viewCount is kept in step with removals, so the verification pass below
                    // reads only sessions that remain.
                    viewCount = this.viewStates.count();
                }
            }
        }
        boolean stale = false;
        if (!this.reportDocument.isValidSubreportLinks()) {
            stale = true;
        }
        if (!stale) {
            for (int k = 0; k < viewCount; ++k) {
                final DataEngineContext view = this.viewStates.getSession(k);
                CrystalAssert.assertTrue(view != null);
                if (!view.getState().verifyEntries()) {
                    return true;
                }
            }
        }
        return stale;
    }
    
    /**
     * Called from refresh when views are stale. It makes subreport links valid and runs
     * handleParameterChanges on every session through this manager. The first exception stops the
     * loop.
     */
    private void refreshParameterViews() throws DataEngineException {
        CrystalAssert.assertTrue(this.reportDocument.isRoot() && this.viewStates != null);
        this.reportDocument.makeValidSubreportLinks();
        CrystalAssert.assertTrue(this.viewStates != null);
        if (this.viewStates != null) {
            for (int viewCount = this.viewStates.count(), i = 0; i < viewCount; ++i) {
                DataEngineContext documentSession = this.viewStates.getSession(i);
                CrystalAssert.assertTrue(documentSession != null);
                this.handleParameterChanges(documentSession);
            }
        }
    }
    
    /**
     * Brings the report up to date without the verification step. It refreshes stale parameter
     * views, invalidates fields, stamps a missing print time, resolves SQL expression fields and
     * applies a pending StateChange to every source. A main report returns early when nothing is
     * pending and it was not cancelled, or when the computed change is empty. A subreport goes on
     * even with an empty change.
     */
    @Override
    public void refresh() throws ReportDefinitionException {
        if (DataSourceManagerImpl.logger.isInfoEnabled()) {
            DataSourceManagerImpl.logger.info("Checking for saved data changes before saving");
        }
        if (this.reportState == null) {
            if (DataSourceManagerImpl.logger.isInfoEnabled()) {
                DataSourceManagerImpl.logger.info("Create new report state");
            }
            this.reportState = new ReportState90(this.reportDocument.getReportDefinition());
        }
        if (this.hasStaleParameterViews()) {
            if (DataSourceManagerImpl.logger.isInfoEnabled()) {
                DataSourceManagerImpl.logger.info("Report parameters is changed");
            }
            try {
                this.refreshParameterViews();
            }
            catch (DataEngineException cause) {
                throw new ReportDefinitionException(cause);
            }
        }
        // Fields are invalidated on every call, even when the method then finds nothing to apply.
        this.reportDocument.getReportDefinition().invalidateFields();
        if (this.reportDocument.getPrintDateTime() == null) {
            this.reportDocument.setPrintDateTime(DateTimeValue.now(), false);
        }
        try {
            this.refreshSubreports(this.reportState.isPrinted(), true);
        }
        catch (DataEngineException ex) {
            DataSourceManagerImpl.logger.error("Data Engine error: check for saved data changes failed", ex);
            throw new ReportDefinitionException(ex);
        }
        final boolean cancelled = this.reportState.isCancelled();
        if (!this.needsStateChange && !cancelled && this.reportDocument.isRoot()) {
            return;
        }
        try {
            StateChange change = new StateChange();
            if (this.needsStateChange) {
                change = this.reportState.computeStateChange(false, this.needsDatabaseVerify());
                this.needsStateChange = false;
            }
            if (cancelled) {
                change.setFormulasChanged(true);
            }
            if (!change.hasAnyChange() && this.reportDocument.isRoot()) {
                if (DataSourceManagerImpl.logger.isInfoEnabled()) {
                    DataSourceManagerImpl.logger.info("The document is main document, nothing has changed ");
                }
                return;
            }
            this.handleStateChanges(change);
            // Unlike checkDataSourceChanges, every source here receives the change.
            for (final AbstractDataSource reportProcessor : (List<AbstractDataSource>)this.dataSources) {
                reportProcessor.applyStateChange(change);
            }
        }
        catch (SavedDataException ex) {
            DataSourceManagerImpl.logger.error("Saved Data error: check for saved data changes failed", ex);
            throw new ReportDefinitionException(ex);
        }
        catch (DataEngineException ex) {
            DataSourceManagerImpl.logger.error("Data Engine error: check for saved data changes failed", ex);
            throw new ReportDefinitionException(ex);
        }
    }
    
    /**
     * Runs on the main report only, and returns false when there are no sessions. Otherwise each
     * session's document manager checks its saved data, and the first failed check ends the loop.
     * Once a data processor run fails, later sessions are still checked but no longer processed.
     * After the loop the result is true, whether or not the loop ended early.
     */
    @Override
    public boolean prepare(final boolean fetchIfMissing) throws ReportDefinitionException {
        CrystalAssert.assertTrue(this.reportDocument.isRoot());
        final int viewCount = (this.viewStates == null) ? 0 : this.viewStates.count();
        if (viewCount == 0) {
            return false;
        }
        final IReportDefinition reportDefinition = this.reportDocument.getReportDefinition();
        boolean hasFlag;
        if (reportDefinition.isModified()) {
            hasFlag = true;
        }
        else if (reportDefinition.isReadOnly()) {
            hasFlag = true;
        }
        boolean checked = true;
        boolean runProcessor = true;
        DataEngineContext documentSession = null;
        for (int i = 0; i < viewCount; ++i) {
            documentSession = this.viewStates.getSession(i);
            CrystalAssert.assertTrue(documentSession != null);
            final ReportDocument document = documentSession.getDocument();
            CrystalAssert.assertTrue(document != null);
            final DataSourceManagerImpl dataSourceManager = (DataSourceManagerImpl)document.getDataSourceManager();
            CrystalAssert.assertTrue(dataSourceManager != null);
            try {
                checked = dataSourceManager.checkSavedData(documentSession, fetchIfMissing);
            }
            catch (DataEngineException cause) {
                throw new ReportDefinitionException(cause);
            }
            if (!checked) {
                break;
            }
            boolean processed = true;
            if (runProcessor) {
                processed = dataSourceManager.runDataProcessor(documentSession, fetchIfMissing);
            }
            if (!processed) {
                runProcessor = false;
            }
            if (!checked) {
                break;
            }
        }
        return true;
    }
    
    /**
     * Makes sure the session's source has finished its first pass. Without fetchIfMissing, a
     * missing, unready or unfinished source gives false at once; for example, a ready source still
     * in its first pass returns false without running. With fetchIfMissing, a missing source is
     * resolved, and only such a new source is change-checked before runBackground. A cancel
     * noticed after the run gives false.
     */
    private boolean checkSavedData(final DataEngineContext documentSession, final boolean fetchIfMissing) throws DataEngineException {
        AbstractDataSource reportProcessor = documentSession.loadDataSource();
        if (!fetchIfMissing && (reportProcessor == null || !reportProcessor.isReadyToUse() || !reportProcessor.isFirstPassFinished())) {
            return false;
        }
        boolean fetched = false;
        if (fetchIfMissing && reportProcessor == null) {
            reportProcessor = documentSession.resolveDataSource();
            fetched = true;
        }
        CrystalAssert.assertTrue(reportProcessor != null);
        if (!reportProcessor.isReadyToUse() || !reportProcessor.isFirstPassFinished()) {
            if (fetched) {
                this.checkDataSourceChanges(reportProcessor);
            }
            reportProcessor.runBackground(0, false);
            // Cancellation is checked only after runBackground returns. A cancel turns a
            // processed session into a failed check.
            if (this.needsSave()) {
                if (DataSourceManagerImpl.logger.isDebugEnabled()) {
                    DataSourceManagerImpl.logger.debug("User cancelling checking saved data");
                }
                return false;
            }
        }
        return true;
    }
    
    /**
     * Returns the cancel flag, which commit() sets and rollback() clears.
     */
    @Override
    public boolean needsSave() {
        return this.cancelRequested;
    }
    
    /**
     * An unchanged value returns at once, which also ends the recursion. A new value is passed
     * down to each subreport through commit or rollback, which call this on the subreport's
     * manager. Each level takes only its own manager's lock.
     */
    private synchronized void setCancelRequested(final boolean cancelRequested) {
        if (cancelRequested == this.cancelRequested) {
            return;
        }
        this.cancelRequested = cancelRequested;
        final ReportDocument document = this.getReportDocument();
        for (int nSubreportDocuments = document.getNSubreportDocuments(), i = 0; i < nSubreportDocuments; ++i) {
            final ReportDocument nthSubreportDocument = document.getNthSubreportDocument(i);
            if (cancelRequested) {
                nthSubreportDocument.getDataSourceManager().commit();
            }
            else {
                nthSubreportDocument.getDataSourceManager().rollback();
            }
        }
    }
    
    /**
     * Sets the cancel request for this document and, through the recursion, for all its
     * subreports.
     */
    @Override
    public void commit() {
        this.setCancelRequested(true);
    }
    
    @Override
    public void rollback() {
        this.setCancelRequested(false);
    }
    
    private boolean runDataProcessor(final DataEngineContext documentSession, final boolean fetchIfMissing) {
        // The session must belong to this document; the assertion rejects any other.
        CrystalAssert.assertTrue(documentSession.getDocument() == this.reportDocument);
        final IReportDefinition reportDefinition = this.reportDocument.getReportDefinition();
        boolean flagA = false;
        boolean flagD = false;
        if (reportDefinition.isModified()) {
            flagA = true;
        }
        else if (reportDefinition.isReadOnly()) {
            flagD = true;
        }
        // flagA: the definition is modified; flagD: it is read-only (as the 006 twin's canApplyParameter).
        // The processor runs only when flagD is set and flagA is not. With flagA set, this returns
        // true without running anything. A DataEngineException is reported as false.
        if (!flagA && !flagD) {
            return true;
        }
        if (!flagA && flagD) {
            try {
                final DataProcessor2 processor = DataProcessor2.createRootProcessor(documentSession);
                CrystalAssert.assertTrue(processor != null);
                processor.finishEnd();
            }
            catch (DataEngineException ex) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Refreshes fields on each source in list order; the first FieldFetchException ends the loop.
     */
    @Override
    public void updateFields() throws FieldFetchException {
        for (final AbstractDataSource reportProcessor : (List<AbstractDataSource>)this.dataSources) {
            reportProcessor.refreshFields();
        }
    }
    
    /**
     * Empties this document's source list and, recursively, that of every subreport. With
     * clearViews the shared registry is cleared; without it each session is kept but loses its
     * source. Subreport managers reach the same main registry through getViewStates, so the
     * registry is visited again for each subreport.
     */
    @Override
    public void setEnabled(final boolean clearViews) {
        final DocumentSessionRegistry viewStates = this.getViewStates();
        if (clearViews) {
            viewStates.clear();
        }
        else {
            for (int viewCount = viewStates.count(), i = 0; i < viewCount; ++i) {
                viewStates.getSession(i).setDataSource((AbstractDataSource)null);
            }
        }
        this.dataSources.clear();
        for (int nSubreportDocuments = this.reportDocument.getNSubreportDocuments(), j = 0; j < nSubreportDocuments; ++j) {
            ((DataSourceManagerImpl)this.reportDocument.getNthSubreportDocument(j).getDataSourceManager()).setEnabled(clearViews);
        }
    }
    
    /**
     * Finds or creates the session for this document in the shared registry and has it resolve its
     * source. A DataEngineException is logged and gives null.
     */
    @Override
    public IDataSource getCurrentDataSource() {
        try {
            final DataEngineContext session = this.getViewStates().getOrCreate(this.reportDocument, true, true);
            CrystalAssert.assertTrue(session != null);
            return session.resolveDataSource();
        }
        catch (DataEngineException ex) {
            final StringBuilder sb = new StringBuilder("Failed to get main datasource: ");
            sb.append(this.reportDocument);
            DataSourceManagerImpl.logger.error(sb);
            return null;
        }
    }
    
    /**
     * Clears each source's cache, then closes every temporary file the manager tracks.
     */
    @Override
    public void clearState() {
        for (final AbstractDataSource reportProcessor : (List<AbstractDataSource>)this.dataSources) {
            reportProcessor.clearCache();
        }
        this.getTempFileManager().closeAll();
    }
    
    /**
     * The alert methods use the source matching a new parameter view for this document, built with
     * a null second argument, and create that source if none matches. Any exception gives false
     * here, 0 from raiseAlert, and nothing at all from showAlert.
     */
    @Override
    public boolean handleAlert(final ReportAlert reportAlert, final boolean force) {
        try {
            final AbstractDataSource dataSource = this.findOrCreateDataSource(new ParameterViewState(this.reportDocument, null), true);
            return dataSource.hasAlert(reportAlert, force);
        }
        catch (Exception ex) {
            return false;
        }
    }
    
    @Override
    public int raiseAlert(final ReportAlert reportAlert, final boolean force) {
        try {
            final AbstractDataSource dataSource = this.findOrCreateDataSource(new ParameterViewState(this.reportDocument, null), true);
            return dataSource.countAlert(reportAlert, force);
        }
        catch (Exception ex) {
            return 0;
        }
    }
    
    /**
     * Asks the matching source to remove the alert; any failure is swallowed.
     */
    @Override
    public void showAlert(final ReportAlert reportAlert, final boolean force) {
        try {
            final AbstractDataSource dataSource = this.findOrCreateDataSource(new ParameterViewState(this.reportDocument, null), true);
            dataSource.removeAlert(reportAlert, force);
        }
        catch (Exception ex) {}
    }
    
    static {
        // One logger shared by all instances, named for the data engine package.
        logger = LogManager.getLogger("com.jalrolor.reports.dataengine");
    }
}
