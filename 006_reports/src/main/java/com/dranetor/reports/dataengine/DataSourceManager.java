/*
 * Keeps the data sources (GridSource objects) of one report document, and through recursion those
 * of its subreports. It creates, finds, registers, resets and serializes them, and on each check
 * it recompiles stale formulas, builds a ChangeFlags set from the saved-data context and passes it
 * to the view-state cache, the grid writers and every data source. The main document alone holds
 * the parameter view states; a subreport's manager asserts it holds none and forwards to the
 * root's manager. Most methods read the attached report, so attach must run first. The saved-data
 * context (reportState) is created lazily by createDataSource, ensureLoaded or apply, and
 * checkDataSourceChanges, getSavedDataList and writeDataSources use it without a null check, so
 * one of those three must run before them. The boolean stale controls whether the next check
 * rebuilds the change set from that context.
 */
package com.dranetor.reports.dataengine;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.encryption.EncryptionKey;
import com.dranetor.reports.common.storage.ReportLock;
import com.dranetor.reports.common.storage.StreamIO;
import com.dranetor.reports.common.storage.StreamIO.StreamOptions;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.collections.FieldList;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValueHolder;
import com.dranetor.reports.common.value.ValueResult;
import com.dranetor.reports.queryengine.collections.ArrayFieldList;
import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.queryengine.QueryParameter;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaVariable;
import com.dranetor.reports.reportdefinition.BoxElement;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.DependencyCollector;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FieldCollection;
import com.dranetor.reports.reportdefinition.Format2;
import com.dranetor.reports.reportdefinition.FormulaContext2;
import com.dranetor.reports.reportdefinition.ObjectRef;
import com.dranetor.reports.reportdefinition.ReportElementMarker;
import com.dranetor.reports.reportdefinition.ReportFormulaContext;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportDocument2;
import com.dranetor.reports.reportdefinition.ReportDocumentHandler;
import com.dranetor.reports.reportdefinition.ReportGridBase;
import com.dranetor.reports.reportdefinition.RunningTotalCondition;
import com.dranetor.reports.reportdefinition.NamedListRegistry;
import com.dranetor.reports.reportdefinition.ParameterType;
import com.dranetor.reports.reportdefinition.ChangeException;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.SubreportLink;
import com.dranetor.reports.reportdefinition.TextObject;
import com.dranetor.reports.reportdefinition.datainterface.ConnectionException;
import com.dranetor.reports.reportdefinition.datainterface.DataInterface;
import com.dranetor.reports.reportdefinition.datainterface.DataInterfaceException2;
import com.dranetor.reports.saveddata.ChangeFlags;
import com.dranetor.reports.saveddata.SavedDataContext;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.gridlayout.StreamStorage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Serves as the data-storage handler of a report document; each subreport has its own instance,
 * reached as getSubreport(i).getDataStorage() and cast back to DataSourceManager, and many methods
 * below walk the subreport tree through those casts.
 */
class DataSourceManager
        implements ReportDocumentHandler {
    /**
     * Set by attach; until then almost every method would dereference null.
     */
    private ReportDocument report;
    /**
     * Raw list of GridSource objects in registration order; isDirty and getStorage treat index 0
     * as the primary source, and registration does not check for duplicates.
     */
    private final List dataSources = new ArrayList();
    private final ObjectInstanceCache viewStates = new ObjectInstanceCache();
    private final AnalysisGridManager analysisObjectStates = new AnalysisGridManager();
    /**
     * Created on first use by getSavedDataWriter; setSource and resetDataSources skip it while it
     * is still null, so grid changes reported before first use are not recorded here.
     */
    private CrossTabGridStream savedDataWriter;
    /**
     * Created on first use by getParameterWriter, with the same null rules as savedDataWriter.
     */
    private OlapGridStream parameterWriter;
    /**
     * Created lazily as a StreamStorage over the report definition; see the overview for which
     * methods depend on it being present.
     */
    private SavedDataContext reportState = null;
    /**
     * When true, the next checkDataSourceChanges or apply rebuilds the change set through
     * reportState.createState and then clears the flag; clearFormat, resetDataSources and a
     * database verification set it again.
     */
    private boolean stale = true;
    /**
     * Becomes true after the first verification started from checkDataSourceChanges, which keeps
     * that verification and its recursive re-check from repeating on this instance.
     */
    private boolean databaseVerified = false;
    private final ReportLock syncLock = new ReportLock();
    /**
     * Only the main document's manager fills this; getParameterViewStates asserts it stays null on
     * subreport managers.
     */
    private EntryList parameterViewStates = null;
    /**
     * Used when writing data sources and view states; readDataSources uses the key supplied by the
     * stream options instead of this one.
     */
    private EncryptionKey encryptionKey = new EncryptionKey();
    /**
     * Assigned a FieldRegistry in attach; hasParameterChanged, handleParameterChanges and
     * resetDataSources cast it back to that type.
     */
    private NamedListRegistry parameterCheck;
    /**
     * Built lazily by getSavedDataState, or loaded in readDataSources when the stream says it was
     * saved; resetDataSources discards it so the next access rebuilds it.
     */
    private DynamicGraphicManager dataSourceState = null;

    private static final Logger log = Logger.getLogger("com.dranetor.reports.dataengine");

    /**
     * Leaves the report unattached; attach must be called before the manager is used.
     */
    public DataSourceManager() {
        this.savedDataWriter = null;
        this.parameterWriter = null;
    }

    /**
     * Each call replaces the registry with a fresh FieldRegistry, so pending parameter changes
     * tracked for a previous report are dropped.
     */
    public void attach(ReportDocument report) {
        this.report = report;
        this.parameterCheck = new FieldRegistry(report);
    }

    ReportDocument getReport() {
        return this.report;
    }

    public ObjectInstanceCache getViewStates() {
        return this.viewStates;
    }

    /**
     * Builds the manager once, from the report definition and the storage entry of the first data
     * source as it stands at that moment; later calls reuse it even if data sources change, until
     * resetDataSources clears it.
     */
    private DynamicGraphicManager getSavedDataState() {
        if (this.dataSourceState == null) {
            this.dataSourceState = new DynamicGraphicManager(this.report.getReportDefinition(), getStorage());
        }
        return this.dataSourceState;
    }

    /**
     * Looks the name up in the shared graphics state, creating that state on first use.
     */
    public ValueResult getValueByName(String name)
            throws ReportException {
        return getSavedDataState().getGraphic(name);
    }

    public AnalysisGridManager getAnalysisObjectStates() {
        return this.analysisObjectStates;
    }


    /**
     * True only when a first data source exists, is optional and is not pending a save; with no
     * data sources the result is false.
     */
    public boolean isDirty() {
        GridSource x = null;
        if (getDataSourceCount() > 0) {
            x = (GridSource) getItem(0);
        }
        return (x != null) && (x.isOptional()) && (!x.isPendingSave());
    }

    /**
     * Returns the storage directory entry of the first data source, which must be a
     * ChartGridSource for the cast to succeed.
     */
    public DirectoryEntry getStorage() {
        ChartGridSource k = (ChartGridSource) getItem(0);
        if (k != null) {
            return k.getStorageEntry();
        }
        return null;
    }

    /**
     * Brings the data sources up to date with the report definition: refreshes fields, fixes the
     * report date, recompiles formulas across the subreport tree, builds a change set when stale
     * or when the layout changed, updates view states and writers, then applies the changes. If
     * the conditions for a database check hold, it verifies once and calls itself again so the new
     * definition is picked up; databaseVerified stops a second verification, so the recursion goes
     * at most one level deep.
     */
    void checkDataSourceChanges(GridSource primaryDataSource)
            throws DataEngineException {
        if (log.isInfoEnabled()) {
            log.info("Checking for data source changes");
        }
        FieldCollection fields = this.report.getReportDefinition();

        fields.refreshAll();

        // The date is set only when missing, so formulas that read it see one fixed value across
        // later checks.
        if (this.report.getDateTime() == null) {
            this.report.setDateTime(DateTimeValue.now(), false);
        }
        try {
            // The dirty flag of the saved-data context is passed as the stringIndexChanged flag,
            // which makes formulas that are resolved recompile.
            refreshDataSources(this.reportState.isDirty(), true);

            boolean layoutChanged = this.reportState.isNullable();

            // Returns early when there is nothing to update, or when a main document is neither
            // stale nor has a layout change; subreports always go on and reapply changes.
            if ((this.dataSources.isEmpty()) || ((!this.stale) && (!layoutChanged) && (this.report.isMainDocument()))) {
                return;
            }
            ChangeFlags changes = new ChangeFlags();

            // Without staleness the change set stays empty and only the layout flag below can mark
            // it.
            if (this.stale) {
                changes = this.reportState.createState(false, hasDataSourceSettings());
                this.stale = false;
            }
            if (layoutChanged) {
                changes.setLayoutChanged(true);
            }
            // View states, analysis grids and writers are updated before the data sources see the
            // same change set.
            handleReportChanges(changes);

            // With real changes, or with no primary source named, every data source gets the
            // change set; otherwise only the primary one does, e.g. a drilldown creation with
            // nothing changed touches only its root source.
            if ((changes.hasAnyChange()) || (primaryDataSource == null)) {
                for (GridSource x : (List<GridSource>)this.dataSources) {
                    x.applyChanges(changes);
                }
            } else {
                primaryDataSource.applyChanges(changes);
            }


            // Verification needs all of these: not verified yet, no pending data interface
            // changes, a primary source that is not optional and is either unlinked or the head of
            // its link, at least one field in the definition root, and a record or group sort.
            boolean verify = (!this.databaseVerified) && (!hasDataSourceSettings()) && (primaryDataSource != null) && (!primaryDataSource.isOptional()) && ((!primaryDataSource.hasDataLink()) || (primaryDataSource.isLinkHead())) && (fields.getDefinitionRoot().getFieldCount() > 0) && ((fields.getSortOrder().hasRecordSort()) || (fields.getSortOrder().hasGroupSort()));
            if (verify) {
                if (log.isInfoEnabled()) {
                    log.info("Should verify database");
                }
                // The second argument is true here, since verify already requires databaseVerified
                // to be false.
                verifyDatabase(true, !this.databaseVerified);
                this.databaseVerified = true;
                // Marking stale forces the recursive call to rebuild the change set from the
                // verified definition; databaseVerified now being true keeps that call from
                // verifying again.
                this.stale = true;

                checkDataSourceChanges(primaryDataSource);
                return;
            }
        } catch (SavedDataException ex) {
            log.error("Saved Data error: check for data source changes failed", ex);
            throw new DataEngineException(ex);
        }
    }

    /**
     * Recompiles formulas and compiles summaries for this report, then for every subreport;
     * subreports are called with the same recurse value, so a true value covers the whole tree.
     */
    private void refreshDataSources(boolean stringIndexChanged, boolean recurse)
            throws DataEngineException {
        recompileFormulas(stringIndexChanged);

        refreshSummaries();

        if (recurse) {
            int count = this.report.getSubreportCount();
            for (int i = 0; i < count; i++) {
                DataSourceManager handler = (DataSourceManager) this.report.getSubreport(i).getDataStorage();
                handler.refreshDataSources(stringIndexChanged, recurse);
            }
            return;
        }
    }

    /**
     * Compiles each sort entry that belongs to the field collection and is not compiled yet; the
     * first failure is wrapped and stops the loop, leaving later entries uncompiled.
     */
    private void refreshSummaries()
            throws DataEngineException {
        FieldCollection fields = this.report.getReportDefinition();

        FormulaContext2 formulas = fields.getDefinitionRoot();
        int count = formulas.getTotal();
        for (int i = 0; i < count; i++) {
            ObjectRef ref = formulas.getSortAt(i);
            if ((!fields.containsObject(ref)) ||
                    (ref.isCompiled())) continue;
            try {
                ref.compile();
            } catch (com.dranetor.reports.reportdefinition.ReportException ex) {
                throw new DataEngineException(ex);
            }
        }
    }

    /**
     * Gathers the formulas that need fresh code from three places (numbered records up to
     * getNextId, the formula root and formula list, and the parameter-inclusive properties),
     * invalidates each one's code as it is gathered, then evaluates all of them in one evaluateAll
     * call against the report's document cache.
     */
    private void recompileFormulas(boolean stringIndexChanged)
            throws DataEngineException {
        FieldCollection fields = this.report.getReportDefinition();

        FormulaContext2 formulas = fields.getDefinitionRoot();

        List toCompile = new ArrayList();
        int count = formulas.getNextId();
        for (int i = 0; i < count; i++) {
            Format2 obj = formulas.createRecord(i);

            // Passing the growing list lets needsRecompile treat an operand already queued as
            // needing recompilation, so formulas that depend on it are queued too.
            if (!needsRecompile(obj, toCompile, stringIndexChanged)) continue;
            obj.invalidateCode2();
            toCompile.add(obj);
        }


        BoxElement formulaRoot = fields.getFormulaRoot();
        if ((formulaRoot != null) && (needsRecompile(formulaRoot, toCompile, stringIndexChanged))) {
            formulaRoot.invalidateCode2();
            toCompile.add(formulaRoot);
        }


        BoxElement formulaList = fields.getFormulaList();
        if ((formulaList != null) && (needsRecompile(formulaList, toCompile, stringIndexChanged))) {
            formulaList.invalidateCode2();
            toCompile.add(formulaList);
        }

        // These two flags are passed to both combineFlags and createProperty so the count and the
        // indexes refer to the same set of properties.
        boolean includeReferences = false;
        boolean includeParameters = true;
        count = formulas.combineFlags(includeReferences, includeParameters);
        for (int i = 0; i < count; i++) {
            BoxElement info = formulas.createProperty(i, includeReferences, includeParameters);
            if (!needsRecompile(info, toCompile, stringIndexChanged)) continue;
            info.invalidateCode2();
            toCompile.add(info);
        }

        // With nothing gathered, no evaluation and no log entry take place.
        if (toCompile.size() > 0) {
            if (log.isInfoEnabled()) {
                log.info("Need to recompile formulas, the number of formulas needed to recompile is " + toCompile.size());
            }
            ReportFormulaContext ctx = this.report.getDocumentCache();
            try {
                fields.evaluateAll(ctx, toCompile.iterator());
            } catch (FormulaException ex) {
                log.error("Formula error: recompile formulas failed", ex);
                throw new DataEngineException(ex);
            }
        }
    }

    /**
     * Returns false for objects outside the field collection. Returns true when the code is
     * invalid, when the formula reads the date, a parameter, a parameter value or the grouping
     * level, when the string index changed and the formula is resolved, or when the object is
     * already in the compiled list. Otherwise it recurses into each operand that is a Format2 and
     * returns true if any of them needs recompiling; operands of other types are ignored. Example:
     * A has valid code and uses B, which reads the date; the call for A reaches the operand loop,
     * B returns true, so A returns true.
     */
    private boolean needsRecompile(Format2 obj, List compiled, boolean stringIndexChanged) {
        FieldCollection fields = this.report.getReportDefinition();

        if (!fields.containsObject(obj)) {
            return false;
        }
        if ((obj.hasValidCode2()) && (!obj.usesDateTime()) && (!obj.usesParameter()) && (!obj.usesParameterValue()) && (!obj.usesGroupingLevel()) && ((!stringIndexChanged) || (!obj.isResolved())) && (!compiled.contains(obj))) {
            // Only reached when none of the direct reasons hold, so the answer depends only on
            // operands.
            Iterator operands = obj.getFormulaInfo().getOperandFields().iterator();
            while (operands.hasNext()) {
                FieldDefinition2 operand = (FieldDefinition2) operands.next();
                if ((!(operand instanceof Format2)) ||
                        (!needsRecompile((Format2) operand, compiled, stringIndexChanged))) continue;
                if (log.isDebugEnabled()) {
                    log.debug(obj.toString() + " needs recompile");
                    log.debug("One of the operands: " + operand.toString() + " needs recompile");
                }

                return true;
            }

            return false;
        }
        // Only logging follows; every path that reaches here returns true.
        if (log.isDebugEnabled()) {
            log.debug(obj.toString() + " needs recompile");
            if (obj.usesDateTime()) {
                log.debug("The formula depends on date time field");
            }
            if (obj.usesParameter()) {
                log.debug("The formula depends on parameter field");
            }
            if (obj.usesParameterValue()) {
                log.debug("The formula depends on parameter field");
            }
            if (obj.usesGroupingLevel()) {
                log.debug("The formula depends on groupingLevel");
            }
            if ((stringIndexChanged) && (obj.isResolved())) {
                log.debug("String comparison is changed and the formula depends on string comparison");
            }
        }

        return true;
    }

    /**
     * Clears formulas, applies database connection parameters, then asks the data interface to
     * verify tables using the table parameters. If the verification reports changes or an abort,
     * the data sources are reset and a refresh is requested. Subreports are then verified with
     * bDoRefresh true, the report is saved, and any view state this call had to create is removed
     * again.
     */
    public void verifyDatabase(boolean bDoRefresh, boolean bRequestMajor)
            throws DataEngineException {
        if (log.isInfoEnabled()) {
            log.info("Verifying database");
        }
        FieldCollection fields = this.report.getReportDefinition();

        fields.clearFormulas();
        DataInterface di = fields.getDataInterface();

        EntryList entryList = getParameterViewStates();
        boolean foundViewState = false;
        // Looks for this report's own view state first; a subreport then tries its root's, and
        // only if both are missing is one created on the root.
        ViewState viewState = entryList.findByBg(this.report, true, true);
        if (viewState == null) {
            if (!this.report.isMainDocument()) {
                viewState = entryList.findByBg(this.report.getRootDocument(), true, true);
            }

            if (viewState == null) {
                viewState = entryList.getOrAddByBg(this.report.getRootDocument(), true, true);
                // Despite the name, true means this call created the entry, which is removed at
                // the end so verification leaves no extra view state behind.
                foundViewState = true;
            }
        }
        ReportFieldSet ro = viewState.getSource().findEntry(this.report);
        FieldList fTables = new ArrayFieldList();
        FieldList fSPs = new ArrayFieldList();
        try {
            int count = ro.getRecordCount();
            for (int i = 0; i < count; i++) {
                ReportField record = ro.getRecord(i);
                SubreportLink def = record.getDefinition();
                // Only database table and database connection parameter records take part; all
                // other records are skipped.
                if ((def.getValueMode() != ParameterType.DB_TABLE_PARAM_INSTANCE) &&
                        (def.getValueMode() != ParameterType.DB_CONNECTION_PARAM_INSTANCE))
                    continue;
                FormulaValueHolder value = null;
                // Only the first value of a record is used; a record with no values yields a
                // parameter built with a null value.
                if (record.getValueCount() > 0) {
                    value = record.getValue(0);
                }
                QueryParameter param = di.createParameter(def, value);
                if (def.getValueMode() == ParameterType.DB_TABLE_PARAM_INSTANCE) {
                    fTables.add(param);
                    continue;
                }
                fSPs.add(param);
            }
            // Connection parameters are applied before verifyTables, while table parameters are
            // handed to verifyTables itself.
            if (fSPs.size() > 0) {
                di.applyParameters(fSPs);
            }
        } catch (DataInterfaceException2 ex) {
            throw new DataEngineException(ex);
        }

        int adapterHandle = 0;
        int minority = -1;
        boolean allowUI = false;
        DataInterface.UpdateFlags flags = di.new UpdateFlags();
        try {
            di.verifyTables(bDoRefresh, flags, fTables, minority, allowUI,
                    bRequestMajor);
        } catch (ConnectionException ex) {
            log.error("DatabaseConnection error: verify database failed.");
            // A connection failure is rethrown only when no refresh was requested; with a refresh,
            // it and the other two failure kinds are logged and the method goes on with whatever
            // flags were set.
            if (!bDoRefresh) throw new DataEngineException(ex);
        } catch (DataInterfaceException2 ex) {
            log.error("DataInterface error: verify database failed.");
        } catch (QueryEngineException ex) {
            log.error("QueryEngine error: verify database failed.");
        }
        // Either a nonzero change count or an abort counts as a modification.
        boolean modified = (flags.count != 0) || (flags.aborted);
        if ((modified) && (log.isDebugEnabled())) {
            log.debug("Verify database: change detected. Report may be not be shown correctly.");
        }

        fields.getDefinitionRoot().setFlag(true);

        if (modified) {
            ((DataSourceManager) this.report.getDataStorage()).resetDataSources(true);
            this.report.requestRefresh(true);
        }


        int count = this.report.getSubreportCount();
        for (int i = 0; i < count; i++) {
            DataSourceManager handler = (DataSourceManager) this.report.getSubreport(i).getDataStorage();
            // Subreports are always verified with bDoRefresh true, so their connection failures
            // are logged rather than thrown.
            handler.verifyDatabase(true, bRequestMajor);
        }
        try {
            fields.saveReport();
        } catch (com.dranetor.reports.reportdefinition.ReportException ex) {
            throw new DataEngineException(ex);
        }
        // Removal runs only after the subreports and the save, which may still need the temporary
        // view state.
        if (foundViewState) {
            entryList.removeEntry(viewState);
        }
        if (log.isInfoEnabled())
            log.info("End verifying database");
    }

    /**
     * Returns false for a null resolver; otherwise true if the report structure is invalid, the
     * resolver is invalid, or the registry has pending parameter values, checked in that order.
     */
    boolean hasParameterChanged(SubreportResolver reportVS) {
        if (reportVS == null) {
            return false;
        }
        if (!this.report.isStructureValid()) {
            return true;
        }

        if (!reportVS.isValid()) {
            if (log.isInfoEnabled()) {
                log.info("Report parameters is not valid");
            }
            return true;
        }

        if (((FieldRegistry) this.parameterCheck).isDirty()) {
            if (log.isInfoEnabled()) {
                log.info("Detected new parameter values - report parameters has changed");
            }
            return true;
        }

        return false;
    }

    /**
     * Reconciles every data source in this report and all subreports with a null resolver, then
     * refreshes the source of each parameter view state if any exist.
     */
    public void refresh() {
        applyParameterValues(null);

        if (this.parameterViewStates != null) {
            int count = this.parameterViewStates.size();
            for (int i = 0; i < count; i++)
                this.parameterViewStates.get(i).refreshSource();
        }
    }

    /**
     * Returns early when the view state has no source. Otherwise it ends the structure change,
     * rebuilds the source and throws MissingParameterValuesException if the registry is empty. It
     * then reconciles the view state's data source, pushes the source to all subreports, and
     * clears pending changes so hasParameterChanged stops reporting them.
     */
    void handleParameterChanges(ViewState viewState)
            throws DataEngineException {
        if (log.isInfoEnabled()) {
            log.info("Handling report parameters changes");
        }
        SubreportResolver src = viewState.getSource();

        if (src == null) {
            if (log.isInfoEnabled()) {
                log.info("Report parameters is null, nothing changed");
            }
            return;
        }

        this.report.endStructureChange();

        if (log.isInfoEnabled()) {
            log.info("Validating report parameters");
        }
        src.rebuild();

        if (this.parameterCheck.isEmpty()) {
            throw new MissingParameterValuesException();
        }

        GridSource ds = viewState.resolveGroup();
        if (ds != null) {
            ds.getDataContext().reconcile(false, null, src);
        }

        propagateParameters(src);

        ((FieldRegistry) this.parameterCheck).clearPendingChanges();
    }

    /**
     * Clears each data source's state and, for a report not flagged as main, points each source at
     * the report's storage directory; both writers are then flushed, being created first if
     * needed.
     */
    public void flush() {
        for (int i = 0; i < this.dataSources.size(); i++) {
            GridSource x = (GridSource) this.dataSources.get(i);
            x.clearState();

            if (!this.report.isMainDocumentFlag()) {
                x.setStorageEntry(this.report.getStorageDirectory());
            }
        }
        CrossTabGridStream crossTabWriter = getSavedDataWriter();
        Assertions.check(crossTabWriter != null);
        crossTabWriter.flush();
        OlapGridStream olapWriter = getParameterWriter();
        olapWriter.flush();
    }

    /**
     * Commits pending state, drops grids of disabled fields when borders changed, and for each
     * changed object updates the caches. Crosstab changes remove view states and are passed to the
     * crosstab writer; primary analysis changes register the grid and remove view states;
     * secondary changes register the grid but only notify view states, which keeps them.
     */
    private void handleReportChanges(ChangeFlags changes) {
        if (log.isInfoEnabled()) {
            log.info("Data Source Manager handling report changes");
        }
        if (changes.hasPendingChanges()) {
            this.reportState.commitState();
        }
        if (changes.isBorderChanged()) {
            this.analysisObjectStates.removeDisabledFieldGrids();
        }
        // The same false value is passed to every view-state call below.
        boolean bCopy = false;

        if (changes.getItemCount() > 0) {
            if (log.isInfoEnabled()) {
                log.info("Handle crosstab changes. " + changes.getItemCount() + " crosstab objects are changed");
            }
            for (int i = 0; i < changes.getItemCount(); i++) {
                CrossTabObject crossTabObj = changes.getItem(i);
                this.viewStates.removeForObject(crossTabObj, bCopy);
                getSavedDataWriter().handleCrossTab(crossTabObj);
            }
        }
        if (changes.getPrimaryCount() > 0) {
            if (log.isInfoEnabled()) {
                log.info("Handle analysis object changes. " + changes.getPrimaryCount() + " analysis objects are changed");
            }
            for (int i = 0; i < changes.getPrimaryCount(); i++) {
                FieldDefinition analysisObj = changes.getPrimaryObject(i);
                this.analysisObjectStates.addGrid(analysisObj);
                this.viewStates.removeForObject(analysisObj, bCopy);
            }
        }
        if (changes.getSecondaryCount() > 0) {
            if (log.isInfoEnabled()) {
                log.info("Handle analysis object images changes. " + changes.getSecondaryCount() + " analysis object images are changed");
            }

            for (int i = 0; i < changes.getSecondaryCount(); i++) {
                FieldDefinition analysisObj = changes.getSecondaryObject(i);
                this.analysisObjectStates.addGrid(analysisObj);
                this.viewStates.notifyObjectChanged(analysisObj, bCopy);
            }
        }
    }

    /**
     * Returns the deepest group level that must be formatted for the given detail level; see
     * computeFormatLevel.
     */
    int getFormatLevel(int detailLevel) {
        return computeFormatLevel(detailLevel);
    }

    /**
     * Starts from the minimum level for the detail, then raises it whenever a level up to the
     * current bound uses a variable set by a side-effect formula at a deeper level. The loop bound
     * is re-read each pass, so newly reached levels are scanned too. Example: with two areas the
     * detail level is 3; starting at 1, if level 0 uses a variable mapped to level 2, the bound
     * grows to 2 and level 2 is scanned as well; reaching 3 stops the loop.
     */
    private int computeFormatLevel(int detailLevel) {
        FieldCollection fields = this.report.getReportDefinition();
        int detailSectionLevel = fields.getAreaCount() + 1;

        int lowestLevel = getMinimumLevel(detailLevel);

        Set[] formulas = buildFormulaLevelSets();

        Map levelByVar = buildVariableLevels(formulas);
        for (int i = 0; i <= lowestLevel; i++) {
            lowestLevel = Math.max(lowestLevel, computeMaxLevel(i, formulas, levelByVar));

            if (lowestLevel >= detailSectionLevel) break;
        }
        // Outside the main document, a level below the detail level is also raised to the deepest
        // level that holds an integer variable of a side-effect formula.
        if ((lowestLevel != detailSectionLevel) && (!this.report.isMainDocument())) {
            lowestLevel = Math.max(lowestLevel, findLowestRecompileLevel(formulas));
        }
        if (log.isDebugEnabled()) {
            log.debug("The detail level to format is " + detailSectionLevel);
            log.debug("The lowest level to format is " + lowestLevel);
        }
        return lowestLevel;
    }

    /**
     * If the group kind has no section at the detail level, the detail index (area count plus one)
     * is returned. Otherwise areas are scanned from last to first and the group level of the first
     * one lacking such a section is returned; 0 when every area has one.
     */
    private int getMinimumLevel(int detailLevel) {
        FieldCollection fields = this.report.getReportDefinition();
        if (!fields.getGroupKind().hasSectionAt(detailLevel)) {
            return fields.getAreaCount() + 1;
        }
        for (int i = fields.getAreaCount(); i > 0; i--) {
            AreaPair.Area group = fields.getAreaAt(i - 1);
            if (group.hasSectionAt(detailLevel)) continue;
            return group.getGroupLevel();
        }
        return 0;
    }

    /**
     * Returns one set per level, with area count plus two entries: index 0 takes sections with the
     * primary flag, the last index takes sections with flag four, and every other section goes to
     * its group level. Example: two areas give four sets, indexes 0 to 3, where 3 is the detail
     * level.
     */
    private Set[] buildFormulaLevelSets() {
        FieldCollection fields = this.report.getReportDefinition();
        int detailLevel = fields.getAreaCount() + 1;
        int sectionCount = fields.getSectionCount();
        HashSet[] formulas = new HashSet[detailLevel + 1];
        for (int i = 0; i < formulas.length; i++) {
            formulas[i] = new HashSet();
        }
        DependencyCollector collector = new DependencyCollector();
        for (int i = 0; i < sectionCount; i++) {
            AreaPair groupPair = fields.getSectionAt(i);
            HashSet refs;
            // The primary flag is tested first, so a section with both flags lands in set 0.
            if (groupPair.isPrimaryFlagSet()) {
                refs = formulas[0];
            } else if (groupPair.isFlagFour()) {
                refs = formulas[detailLevel];
            } else {
                refs = formulas[groupPair.getGroupLevel()];
            }
            groupPair.collectReferences(refs, collector);
        }
        return formulas;
    }

    /**
     * Maps every variable of each non-try BoxElement that has side effects to the index of its
     * level set. Sets are visited in rising order, so a variable found at several levels keeps the
     * highest one.
     */
    private Map buildVariableLevels(Set[] formulas) {
        Map ret = new HashMap();
        int n = formulas.length;
        for (int i = 0; i < n; i++) {
            Iterator it = formulas[i].iterator();
            while (it.hasNext()) {
                FieldDefinition2 fd = (FieldDefinition2) it.next();
                if ((!(fd instanceof BoxElement)) || (fd.isTryKind())) continue;
                BoxElement obj = (BoxElement) fd;
                if (!obj.hasSideEffects()) continue;
                Set varSet = obj.getFormulaInfo().getVariables();
                Iterator varIter = varSet.iterator();
                while (varIter.hasNext()) {
                    FormulaVariable fv = (FormulaVariable) varIter.next();

                    ret.put(fv, new Integer(i));
                }
            }
        }

        return ret;
    }

    /**
     * Returns the highest level reached by any object in the given level's set, never lower than
     * the start level.
     */
    private int computeMaxLevel(int startLevel, Set[] formulas, Map levelByVar) {
        int level = startLevel;
        Iterator it = formulas[startLevel].iterator();
        while (it.hasNext()) {
            FieldDefinition2 fd = (FieldDefinition2) it.next();
            level = Math.max(level, computeLevelForObject(level, fd, formulas, levelByVar));
        }

        return level;
    }

    /**
     * For a non-try BoxElement, raises the level to the highest mapped level of any of its
     * variables, whether or not the formula itself has side effects. For a TextObject, recurses
     * into its summarized and secondary fields, then checks its evaluate and reset conditions. Any
     * other type, including a null field, returns the level unchanged.
     */
    private int computeLevelForObject(int level, FieldDefinition2 fd, Set[] formulas, Map levelByVar) {
        if ((fd instanceof BoxElement)) {
            if (!fd.isTryKind()) {
                BoxElement obj = (BoxElement) fd;
                Set varSet = obj.getFormulaInfo().getVariables();
                Iterator varIter = varSet.iterator();
                while (varIter.hasNext()) {
                    FormulaVariable fv = (FormulaVariable) varIter.next();

                    Integer l = (Integer) levelByVar.get(fv);
                    if ((l != null) && (l.intValue() > level)) {
                        level = l.intValue();
                    }
                }
            }
        } else if ((fd instanceof TextObject)) {
            TextObject textObj = (TextObject) fd;

            level = Math.max(level, computeLevelForObject(level, textObj.getSummarizedField(), formulas, levelByVar));
            level = Math.max(level, computeLevelForObject(level, textObj.getSecondaryField(), formulas, levelByVar));

            RunningTotalCondition evalCondition = textObj.getEvalCondition();
            // Condition kinds 0, 1 and 3 set the level to the detail index outright; kind 2 raises
            // it to the condition's group level; any other kind leaves it as it is.
            switch (evalCondition.getCondition().getKind()) {
                case 3:
                case 1:
                case 0:
                    level = this.report.getReportDefinition().getAreaCount() + 1;
                    break;
                case 2:
                    level = Math.max(level, evalCondition.getGroupLevel());
            }
            RunningTotalCondition resetCondition = textObj.getResetCondition();
            switch (resetCondition.getCondition().getKind()) {
                case 3:
                case 1:
                case 0:
                    level = this.report.getReportDefinition().getAreaCount() + 1;
                    break;
                case 2:
                    level = Math.max(level, resetCondition.getGroupLevel());
            }
        }

        return level;
    }

    /**
     * Scans levels from the detail index down and returns the first level holding a side-effect,
     * non-try BoxElement with an INTEGER variable; 0 if no level has one.
     */
    private int findLowestRecompileLevel(Set[] formulas) {
        for (int i = formulas.length - 1; i >= 0; i--) {
            Iterator it = formulas[i].iterator();
            while (it.hasNext()) {
                FieldDefinition2 fd = (FieldDefinition2) it.next();

                if (!(fd instanceof BoxElement))
                    continue;
                if (fd.isTryKind()) continue;
                BoxElement obj = (BoxElement) fd;
                if (!obj.hasSideEffects()) continue;
                Set varSet = obj.getFormulaInfo().getVariables();
                Iterator varIter = varSet.iterator();
                while (varIter.hasNext()) {
                    FormulaVariable fv = (FormulaVariable) varIter.next();

                    if (fv.getKind() == FormulaVariable.VariableKind.INTEGER) return i;
                }
            }
        }
        return 0;
    }

    /**
     * The requesting data source is not consulted; every caller gets the join list of the shared
     * saved-data context.
     */
    List getSavedDataList(GridSource requestedBy) {
        return this.reportState.getJoinList();
    }

    void onReset() {
    }

    /**
     * With no data interface the answer is true, which also keeps checkDataSourceChanges from
     * verifying the database.
     */
    public boolean hasDataSourceSettings() {
        FieldCollection fields = this.report.getReportDefinition();
        DataInterface dataInterface = fields.getDataInterface();
        return dataInterface != null ? dataInterface.getHasChanges() : true;
    }

    /**
     * Appends without checking for duplicates; the assertion rejects null.
     */
    void registerDataSource(GridSource dataSource) {
        Assertions.check(dataSource != null);
        this.dataSources.add(dataSource);
    }

    /**
     * A drilldown context without sort options is never matched against existing sources; it is
     * either created fresh or answered with null. Other contexts are compared by equals with each
     * source's data context and the first match is returned.
     */
    GridSource getDataSource(ReportFieldSet context, boolean bCreate)
            throws DataEngineException {
        if ((context.getSortOptions() == null) && (context.getGroupIndexes().getKind() != 0)) {
            if (!bCreate) return null;
            return createDataSource(context);
        }

        GridSource dataSource = null;

        Iterator iter = this.dataSources.iterator();
        while (iter.hasNext()) {
            dataSource = (GridSource) iter.next();
            if (context.equals(dataSource.getDataContext())) {
                return dataSource;
            }
        }
        return bCreate ? createDataSource(context) : null;
    }


    GridSource getDataSourceFor(ReportFieldSet context)
            throws DataEngineException {
        return getDataSource(context, false);
    }


    /**
     * Kind 0 contexts build a ChartGridSource over a copy of the context; when the context has
     * changes it becomes an alert source linked to a root source. Other kinds build a drilldown
     * SubreportDataEngine over a root source, which must have finished its first pass and hold
     * rows. A missing root is created from the copy with sort options and formulas cleared, and is
     * registered before the new source.
     */
    private GridSource createDataSource(ReportFieldSet context)
            throws DataEngineException {
        if (log.isInfoEnabled()) {
            log.info("Creating new data source");
        }
        ReportDocument2 report2 = this.report.getReportDefinition();

        if (this.reportState == null) {
            if (log.isInfoEnabled()) {
                log.info("Create new report state");
            }
            this.reportState = new StreamStorage(this.report.getReportDefinition());
        }

        GridSource dataSource = null;

        Assertions.check(context != null);
        GroupPath groupIndexes = context.getGroupIndexes();
        int kind = groupIndexes.getKind();
        boolean isDrilldown = kind != 0;
        // hasChanges on the context decides whether the regular source is set up as an alert
        // source.
        boolean bAlert = context.hasChanges();
        ReportFieldSet subs = new ReportFieldSet(context);

        if (kind == 0) {
            if (log.isDebugEnabled()) {
                if (bAlert)
                    log.debug("Create an alert data source");
                else {
                    log.debug("Create a regular data source");
                }
            }
            ChartGridSource x = new ChartGridSource(report2, subs, this, this.report.getStorageDirectory());

            if (bAlert) {
                GridSource rootDS = findRootDataSource(context);
                if (rootDS == null) {
                    subs.setSortOptions(null);
                    subs.clearFormulas();
                    rootDS = createDataSource(subs);
                    Assertions.check(rootDS != null);
                }
                x.setUpAlertDataSource(rootDS);
                if (log.isDebugEnabled()) {
                    log.debug("Create an alert data source");
                }
            }
            registerDataSource(x);
            dataSource = x;
        } else {
            if (log.isDebugEnabled()) {
                log.debug("Create a drilldown data source");
            }
            GridSource rootDS = findRootDataSource(context);
            if (rootDS == null) {
                subs.setSortOptions(null);
                subs.clearFormulas();
                if (log.isDebugEnabled()) {
                    log.debug("Create root data source");
                }
                rootDS = createDataSource(subs);
                Assertions.check(rootDS != null);
            }
            // The root is brought up to date before its row count is trusted.
            checkDataSourceChanges(rootDS);
            if (!rootDS.isLinked()) {
                if (log.isDebugEnabled()) {
                    log.debug("Root data source has not finished first pass yet.");
                }
                rootDS.runBackground(0, false);
            }
            // Zero rows after the pass makes drilldown creation fail with a DataEngineException.
            if (rootDS.getRowCount() == 0) {
                log.error("There are no records in the root data source, not allow drilldown views to be created");
                throw new DataEngineException(DataEngineResources.getFactory(), "FailedToCreateDataSource");
            }


            // Writes the root's sort options into the caller's context, so the caller's object
            // changes before the copy below is taken.
            context.setSortOptions(rootDS.getSortFor(groupIndexes));

            // The drilldown source shares the root's storage entry instead of the report's storage
            // directory.
            SubreportDataEngine sub = new SubreportDataEngine(rootDS, new ReportFieldSet(context), rootDS.getStorageEntry());

            registerDataSource(sub);
            dataSource = sub;
        }
        return dataSource;
    }

    /**
     * Asks for an exact match only when the context has changes and no sort options. The first
     * registered source that matches is followed up its link heads until a source is its own head
     * or has none, and that head is returned.
     */
    private GridSource findRootDataSource(ReportFieldSet context) {
        boolean exactMatch = (context.hasChanges()) && (context.getSortOptions() == null);



        Iterator iter = this.dataSources.iterator();
        while (iter.hasNext()) {
            GridSource buf = (GridSource) iter.next();
            if (context.sameAs(buf.getDataContext(), true, exactMatch)) {
                for (; ; ) {
                    GridSource head = buf.getLinkHead();
                    if ((head == buf) || (head == null)) {
                        break;
                    }
                    buf = head;
                }
                return buf;
            }
        }
        return null;
    }

    /**
     * Creates the saved-data context if missing, opens the report's data source stream and reads
     * it, taking the encryption key that readStream fills into the stream options. Both a missing
     * stream and an IOException end in ReportException with the same message key.
     */
    public void ensureLoaded()
            throws ReportException {
        if (log.isInfoEnabled()) {
            log.info("Loading data sources");
        }
        if (this.reportState == null) {
            this.reportState = new StreamStorage(this.report.getReportDefinition());
        }
        try {
            DocumentInputStream dataEngineStream = this.report.getDataSourceStream();
            if (dataEngineStream == null) {
                log.error("Load data sources failed: invalid data source stream - failed to create data source stream");
                throw new ReportException(DataEngineResources.getFactory(), "InvalidDataSourceStream");
            }
            StreamOptions streamOptions = new StreamOptions();
            ITslvInputRecordArchive reader = StreamIO.readStream(dataEngineStream, 1793, 1793, streamOptions);


            readDataSources(reader, streamOptions.encryptionKey);
        } catch (IOException ex) {
            log.error("Load data sources failed: invalid data source stream - failed to read data from data source stream");
            throw new ReportException(DataEngineResources.getFactory(), "InvalidDataSourceStream", ex);
        }
    }

    /**
     * Writes the whole data source list into a new stream in the report's storage directory whose
     * name includes the index; the stream is closed even when writing throws.
     */
    public void removeItemAt(int index)
            throws ReportException {
        DirectoryEntry modified = this.report.getStorageDirectory();
        try {
            ITslvOutputRecordArchive stream = StreamIO.createStream(modified, "DataSourceManager " + index + "l", 1793, getEncryption());

            try {
                writeDataSources(stream);
            } finally {
                stream.close();
            }
        } catch (IOException ex) {
            log.error(ex);
            throw new ReportException(ex);
        }
    }


    /**
     * Reads a header record with the block count and an optional shared-graphics flag. Each block
     * has a record with its source count and optional level bounds, the saved-data context entry,
     * then one record per source followed by its body, then a closing record. Optional shared
     * graphics follow, then a final record. Fields read only while bytes remain let shorter
     * records load with defaults, and the record order must match writeDataSources.
     */
    void readDataSources(ITslvInputRecordArchive reader, EncryptionKey encryptKey)
            throws ReportException {
        FieldCollection fields = this.report.getReportDefinition();

        int elementKind = 1;
        int minVersion = 1793;
        int curVersion = 2;
        reader.loadRecord(elementKind, minVersion, curVersion);

        int nBlocks = reader.loadInt32();
        if (log.isDebugEnabled()) {
            log.debug("The number of saved data blocks is " + nBlocks);
        }

        boolean hasSharedGraphics = false;
        if (reader.getNBytesLeftInRecord() > 0) {
            hasSharedGraphics = reader.loadBoolean();
        }

        reader.skipRestOfRecord();

        int block = 0;
        while (block < nBlocks) {
            elementKind = 3;
            minVersion = 1793;
            curVersion = 2;

            reader.loadRecord(elementKind, minVersion, curVersion);

            int nSources = reader.loadInt32();
            if (log.isDebugEnabled()) {
                log.debug("The number of data sources is " + nSources);
            }
            int minLevel;
            int maxLevel;
            if (reader.getNBytesLeftInRecord() > 0) {
                minLevel = reader.loadInt32();
                maxLevel = reader.loadInt32();
            } else {
                // When the record carries no bounds, the defaults span from level 0 to the detail
                // level; the values are only logged.
                minLevel = 0;
                maxLevel = fields.getAreaCount() + 1;
            }
            if (log.isDebugEnabled()) {
                log.debug("Group start level for the data source manager is " + minLevel);
                log.debug("Group end level for the data source manager is " + maxLevel);
            }

            reader.skipRestOfRecord();

            // The context entry sits between the block record and the source records, so it must
            // be read before any source.
            this.reportState.applyEntry(reader);

            for (int i = 0; i < nSources; i++) {
                elementKind = 54;
                minVersion = 1793;
                curVersion = 2;

                reader.loadRecord(elementKind, minVersion, curVersion);

                DataSourceKind kind = DataSourceKind.fromValue(reader.readKind());
                boolean isUrgent = false;
                if (reader.getNBytesLeftInRecord() > 0) {
                    isUrgent = reader.loadBoolean();
                }
                reader.skipRestOfRecord();
                GridSource x = null;
                // Kind 1 loads a chart source and kind 2 a subreport engine; any other kind trips
                // the assertion and, if execution continues, nothing is registered for it.
                switch (kind.getValue()) {
                    case 1:
                        x = ChartGridSource.loadDataSource(reader, encryptKey, this.report, null, this);

                        break;
                    case 2:
                        x = SubreportDataEngine.readSubreport(reader, encryptKey, this.report, null, this);

                        break;
                    default:
                        Assertions.check(false, "Unsupported new data source type");
                }

                if (x != null) {
                    registerDataSource(x);
                }
            }

            elementKind = 4;
            minVersion = 1793;
            curVersion = 2;
            reader.loadRecord(elementKind, minVersion, curVersion);
            reader.skipRestOfRecord();

            block++;
        }

        // Shared graphics come after all blocks and replace any state built earlier by
        // getSavedDataState.
        if (hasSharedGraphics) {
            this.dataSourceState = DynamicGraphicManager.load(reader, fields, getStorage());
        }

        elementKind = 2;
        minVersion = 1793;
        curVersion = 2;
        reader.loadRecord(elementKind, minVersion, curVersion);
        reader.skipRestOfRecord();
    }

    /**
     * Writes the layout that readDataSources expects. At most one block is written, and only when
     * there are data sources; an empty list yields a header with zero blocks, optional shared
     * graphics and the final record.
     */
    public void writeDataSources(ITslvOutputRecordArchive writer)
            throws ReportException {
        int elementKind = 1;
        int minVersion = 1793;
        int curVersion = 1;
        writer.startRecord(elementKind, minVersion, curVersion);


        int nBlocks = 0;
        if (this.dataSources.size() > 0) {
            nBlocks = 1;
        }
        writer.storeInt32(nBlocks);

        boolean hasSharedGraphics = this.dataSourceState != null;
        writer.storeBoolean(hasSharedGraphics);
        writer.endRecord();

        int j = 0;
        // A single if stands in for the reader's loop, since nBlocks can only be 0 or 1.
        if (j < nBlocks) {

            elementKind = 3;
            minVersion = 1793;
            curVersion = 1;
            writer.startRecord(elementKind, minVersion, curVersion);

            int nSources = getDataSourceCount();

            writer.storeInt32(nSources);

            int groupStart = this.reportState.getMaxIndex();
            int groupEnd = this.reportState.getMinIndex();
            writer.storeInt32(groupStart);
            writer.storeInt32(groupEnd);
            writer.endRecord();


            // The context must be written after the block record and before the sources, matching
            // the reader.
            this.reportState.applyWriter(writer);

            for (int i = 0; i < nSources; i++) {
                GridSource x = (GridSource) getItem(i);
                // Each source writes its own record and body with this manager's encryption key.
                x.writeChildren(writer, this.encryptionKey);
            }

            elementKind = 4;
            minVersion = 1793;
            curVersion = 0;
            writer.startRecord(elementKind, minVersion, curVersion);
            writer.endRecord();
        }

        // Written only when the state exists, matching the flag stored in the header.
        if (hasSharedGraphics) {
            this.dataSourceState.store(writer);
        }

        elementKind = 2;
        minVersion = 1793;
        curVersion = 0;
        writer.startRecord(elementKind, minVersion, curVersion);
        writer.endRecord();
    }

    /**
     * Its counterpart on reading is readAreaFormat, which also goes through the crosstab writer.
     */
    public void writeFormatBody(ITslvOutputRecordArchive writer)
            throws ReportException {
        CrossTabGridStream crossTabWriter = getSavedDataWriter();
        crossTabWriter.writeState(writer);
    }

    /**
     * Its counterpart on reading is readObjectData, which also goes through the parameter writer.
     */
    public void writeHeader(ITslvOutputRecordArchive writer)
            throws ReportException {
        OlapGridStream olapGridStream = getParameterWriter();
        olapGridStream.writeState(writer);
    }

    public void readAreaFormat(ITslvInputRecordArchive reader, ReportDocument parent)
            throws ReportException {
        CrossTabGridStream data = getSavedDataWriter();
        data.readState(reader, parent);
    }

    public void readObjectData(ITslvInputRecordArchive reader, ReportDocument parent)
            throws ReportException {
        OlapGridStream data = getParameterWriter();
        data.readState(reader, parent);
    }

    /**
     * Its counterpart is readFormatFlags; both pass this manager's encryption key to the
     * view-state cache.
     */
    public void writeAreaFormat(ITslvOutputRecordArchive writer, ReportDocument parent)
            throws ReportException {
        this.viewStates.writeState(writer, parent, this.encryptionKey);
    }

    public void readFormatFlags(ITslvInputRecordArchive reader, ReportDocument parent)
            throws ReportException {
        this.viewStates.readState(reader, parent, this.encryptionKey);
    }

    /**
     * Its counterpart on reading is readFormatBody.
     */
    public void writeObjects(ITslvOutputRecordArchive writer)
            throws ReportException {
        this.analysisObjectStates.writeGridsWithHeader(writer, this.report);
    }

    public void readFormatBody(ITslvInputRecordArchive reader, ReportDocument parent)
            throws ReportException {
        this.analysisObjectStates.readGridsWithHeader(reader, parent);
    }

    /**
     * Returns a new, unattached manager that shares no data sources, caches or state with this
     * one.
     */
    public ReportDocumentHandler copy() {
        return new DataSourceManager();
    }

    SavedDataContext getReportState() {
        return this.reportState;
    }

    /**
     * Only marks the manager stale, so the next check rebuilds the change set.
     */
    public void clearFormat() {
        this.stale = true;
    }

    public ReportLock getFormatOptions() {
        return this.syncLock;
    }

    public void releaseLock() {
        this.syncLock.release();
    }

    /**
     * Uses List.get, so an index outside the list throws IndexOutOfBoundsException.
     */
    public ReportElementMarker getItem(int index) {
        return (ReportElementMarker) this.dataSources.get(index);
    }

    /**
     * The assertion requires the item to be registered.
     */
    public int indexOfItem(ReportElementMarker item) {
        int index = this.dataSources.indexOf(item);
        Assertions.check(index >= 0);
        return index;
    }

    public boolean isValid() {
        return this.dataSources.size() > 0;
    }

    CrossTabGridStream getSavedDataWriter() {
        if (this.savedDataWriter == null) {
            this.savedDataWriter = new CrossTabGridStream(this.report);
        }
        return this.savedDataWriter;
    }

    OlapGridStream getParameterWriter() {
        if (this.parameterWriter == null) {
            this.parameterWriter = new OlapGridStream(this.report);
        }
        return this.parameterWriter;
    }

    int getDataSourceCount() {
        return this.dataSources.size();
    }


    public boolean isEmpty() {
        return getDataSourceCount() > 0;
    }


    /**
     * For a subreport, the root's manager registers the values first; this manager then registers
     * them in its own list. An empty list returns before any list is created, and a command
     * failure while adding is wrapped in ReportException.
     */
    private void setUpViewStates(List values)
            throws ReportException {
        if (log.isDebugEnabled()) {
            log.debug("Setting up view states");
        }
        if (!this.report.isMainDocument()) {
            ReportDocument rootReport = this.report.getRootDocument();
            DataSourceManager manager = (DataSourceManager) rootReport.getDataStorage();
            manager.setUpViewStates(values);
        }

        int count = values.size();
        if (log.isDebugEnabled()) {
            log.debug("The number of report parameters is " + count);
        }
        if (count == 0) {
            return;
        }
        if (this.parameterViewStates == null) {
            this.parameterViewStates = new EntryList();
        }
        for (int i = 0; i < count; i++) {
            SubreportResolver reportVS = (SubreportResolver) values.get(i);
            Assertions.check(reportVS != null);
            try {
                this.parameterViewStates.getOrAdd(reportVS);
            } catch (ReportCommandException ex) {
                log.error("FailedToSetUpViewStates: get view state failed.");


                throw new ReportException(DataEngineResources.getFactory(), "FailedToSetUpViewStates", ex);
            }
        }
    }

    /**
     * The main document creates its list on first call; a subreport asserts it holds none and
     * returns the root's list, so all managers of one tree share one list.
     */
    EntryList getParameterViewStates() {
        if (this.report.isMainDocument()) {
            if (this.parameterViewStates == null) {
                this.parameterViewStates = new EntryList();
            }
            return this.parameterViewStates;
        }
        Assertions.check(this.parameterViewStates == null);
        ReportDocument rootReport = this.report.getRootDocument();
        DataSourceManager manager = (DataSourceManager) rootReport.getDataStorage();
        return manager.getParameterViewStates();
    }

    /**
     * Only the main document writes. It writes a record with the counts of regular and alert
     * parameter sources, then the regular sources, then the alert ones, then an end record, in the
     * order readFormat reads them. With no view states both counts are zero.
     */
    public void writeFormat(ITslvOutputRecordArchive writer)
            throws ReportException {
        if (!this.report.isMainDocument()) {
            return;
        }
        int elementKind = 303;
        int minVersion = 1792;
        int curVersion = 1;
        writer.startRecord(elementKind, minVersion, curVersion);
        List reportParameters = new ArrayList();
        List alertParameters = new ArrayList();
        boolean toAlertSave = false;

        int count = this.parameterViewStates == null ? 0 : this.parameterViewStates.size();
        for (int i = 0; i < count; i++) {
            ViewState viewState = this.parameterViewStates.get(i);
            SubreportResolver src = viewState.getSource();
            // toAlertSave is false as set above, so every source goes through the else branch.
            if (toAlertSave) {
                try {
                    if ((viewState.isReadyToDisplay()) || (viewState.isGroupCurrent() && !(viewState.hasOwnSource()))) {
                        reportParameters.add(src);
                    }
                } catch (DataEngineException ex) {
                    log.error("Failed to save report parameters", ex);
                    throw new ReportException(DataEngineResources.getFactory(), "FailedToStoreReportParameters", ex);
                }
            } else {
                // A source with a pending entry is counted as an alert parameter; all others are
                // regular.
                if (src.hasPendingEntry()) {
                    alertParameters.add(src);
                    continue;
                }
                reportParameters.add(src);
            }
        }


        int nOptions = reportParameters.size();
        writer.storeInt32(nOptions);
        int nAlertOptions = alertParameters.size();
        writer.storeInt32(nAlertOptions);
        writer.endRecord();

        SubreportResolver src;
        for (int i = 0; i < nOptions; i++) {
            src = (SubreportResolver) reportParameters.get(i);
            src.write(writer, this.report.getReportDefinition());
        }
        for (int i = 0; i < nAlertOptions; i++) {
            src = (SubreportResolver) alertParameters.get(i);
            src.write(writer, this.report.getReportDefinition());
        }

        elementKind = 304;
        minVersion = 1792;
        curVersion = 0;
        writer.startRecord(elementKind, minVersion, curVersion);
        writer.endRecord();
    }

    /**
     * Only the main document reads. The alert count is optional and defaults to zero for shorter
     * records. Regular and alert sources are read into one list, in that order, and registered as
     * view states, so the split between them is not kept.
     */
    public void readFormat(ITslvInputRecordArchive reader)
            throws ReportException {
        if (!this.report.isMainDocument()) {
            return;
        }
        if (log.isInfoEnabled()) {
            log.info("Loading report parameters");
        }
        int elementKind = 303;
        int minVersion = 1792;
        int curVersion = 304;
        reader.loadRecord(elementKind, minVersion, curVersion);
        int nOptions = 0;

        if (log.isDebugEnabled()) {
            log.debug("The number of report parameters loaded is " + nOptions);
        }

        nOptions = reader.loadInt32();

        int nAlertOptions = 0;
        if (reader.getNBytesLeftInRecord() > 0) {
            nAlertOptions = reader.loadInt32();
            if (log.isDebugEnabled()) {
                log.debug("The number of alert report parameters loaded is " + nAlertOptions);
            }
        }

        reader.skipRestOfRecord();

        List parameters = new ArrayList();
        SubreportResolver src = null;
        for (int i = 0; i < nOptions; i++) {
            src = null;
            src = SubreportResolver.read(reader, this.report.getReportDefinition());
            Assertions.check(src != null);
            parameters.add(src);
        }
        for (int i = 0; i < nAlertOptions; i++) {
            src = null;
            src = SubreportResolver.read(reader, this.report.getReportDefinition());
            Assertions.check(src != null);
            parameters.add(src);
        }
        setUpViewStates(parameters);
        elementKind = 304;
        minVersion = 1792;
        curVersion = 304;
        reader.loadRecord(elementKind, minVersion, curVersion);
        reader.skipRestOfRecord();
    }

    /**
     * Notifies the view-state cache about the changed object, passing the removal flag through.
     */
    public void setState(FieldDefinition changed, boolean bRemove) {
        if (this.viewStates != null) {
            this.viewStates.notifyObjectChanged(changed, bRemove);
        }
    }

    /**
     * Registers the grid with the analysis grid manager.
     */
    public void setSnapshot(FieldDefinition grid) {
        if (this.analysisObjectStates != null) {
            this.analysisObjectStates.addGrid(grid);
        }
    }

    /**
     * Crosstab grids are routed to the crosstab writer and all other grids to the parameter
     * writer, each only if that writer already exists.
     */
    public void setSource(ReportGridBase grid) {
        if (grid.isCrossTab()) {
            if (this.savedDataWriter != null) {
                this.savedDataWriter.handleGridChange(grid);
            }
        } else if (this.parameterWriter != null)
            this.parameterWriter.handleGridChange(grid);
    }

    public EncryptionKey getEncryption() {
        return this.encryptionKey;
    }

    public NamedListRegistry getContext() {
        return this.parameterCheck;
    }

    /**
     * Clears the locale name, marks every data source ready, resets both writers, clears view
     * states and pending parameter changes, and drops the shared graphics state. With recurse
     * true, each direct subreport is reset with recurse false, so deeper nested subreports are not
     * reached from here. The saved-data context is then reset and the manager marked stale.
     */
    void resetDataSources(boolean recurse) {
        if (this.report.isMainDocument()) {
        }
        this.report.setLocaleName("");
        int count = this.dataSources.size();
        for (int i = 0; i < count; i++) {
            ((GridSource) this.dataSources.get(i)).setReady(true);
        }
        if (this.parameterWriter != null) {
            this.parameterWriter.reset();
        }
        if (this.savedDataWriter != null) {
            this.savedDataWriter.reset();
        }
        if (this.viewStates != null) {
            this.viewStates.clear();
        }
        if (this.parameterCheck != null) {
            ((FieldRegistry) this.parameterCheck).clearPendingChanges();
        }
        if (this.dataSourceState != null) {
            this.dataSourceState.reset();
            this.dataSourceState = null;
        }
        if (recurse) {
            count = this.report.getSubreportCount();
            for (int i = 0; i < count; i++) {
                ReportDocument subreport = this.report.getSubreport(i);
                DataSourceManager handler = (DataSourceManager) subreport.getDataStorage();
                handler.resetDataSources(false);
            }
        }

        if (this.reportState != null) {
            this.reportState.resetState();
        }
        clearFormat();
    }


    /**
     * Reconciles every data source with the given resolver, which may be null, then does the same
     * for every subreport; propagateParameters calls back here, so the whole tree is covered.
     */
    void applyParameterValues(SubreportResolver reportVS) {
        int count = this.dataSources.size();
        for (int i = 0; i < count; i++) {
            GridSource source = (GridSource) this.dataSources.get(i);
            source.getDataContext().reconcile(false, null, reportVS);
        }
        propagateParameters(reportVS);
    }

    private void propagateParameters(SubreportResolver reportVS) {
        int count = this.report.getSubreportCount();
        for (int i = 0; i < count; i++) {
            DataSourceManager manager = (DataSourceManager) this.report.getSubreport(i).getDataStorage();
            manager.applyParameterValues(reportVS);
        }
    }

    /**
     * Only the main document answers, and its parameter list is created if missing. View states
     * whose report is neither this report nor a direct subreport are removed first; the loop runs
     * backward so a removal does not skip an entry. The result is true if the structure is invalid
     * or any remaining view state has an invalid source.
     */
    private boolean hasChangedParameters() {
        boolean bmodified = false;
        Assertions.check(this.report != null);
        if ((!this.report.isMainDocument()) || (getParameterViewStates() == null)) {
            return false;
        }
        Assertions.check(this.parameterViewStates != null);
        ViewState viewState = null;
        int count = this.parameterViewStates.size();
        for (int i = count; i > 0; i--) {
            viewState = this.parameterViewStates.get(i - 1);
            Assertions.check(viewState != null);
            if (viewState.getReport() == this.report) continue;
            boolean exists = false;
            int subCount = this.report.getSubreportCount();
            for (int j = 0; j < subCount; j++) {
                if (viewState.getReport() != this.report.getSubreport(j)) continue;
                exists = true;
                break;
            }
            if (!exists) {
                this.parameterViewStates.removeEntry(viewState);
                count = this.parameterViewStates.size();
            }
        }
        bmodified = false;
        if (!this.report.isStructureValid()) {
            bmodified = true;
        }

        if (!bmodified) {
            for (int i = 0; i < count; i++) {
                viewState = this.parameterViewStates.get(i);
                Assertions.check(viewState != null);
                if (viewState.getSource().isValid()) continue;
                return true;
            }
        }

        return bmodified;
    }

    /**
     * Requires the main document with a parameter list; ends the structure change and then handles
     * each view state in list order, and the first failure stops the loop.
     */
    private void updateParameterViews()
            throws DataEngineException {
        Assertions.check((this.report.isMainDocument()) && (this.parameterViewStates != null));
        ViewState viewState = null;
        this.report.endStructureChange();
        Assertions.check(this.parameterViewStates != null);
        if (this.parameterViewStates != null) {
            int count = this.parameterViewStates.size();
            for (int i = 0; i < count; i++) {
                viewState = this.parameterViewStates.get(i);
                Assertions.check(viewState != null);
                handleParameterChanges(viewState);
            }
        }
    }

    /**
     * Prepares the report for saving. It creates the saved-data context if missing and updates
     * parameter views when parameters changed. It then refreshes fields, fixes the date and
     * recompiles formulas across the tree. Finally, when stale, when the layout changed, or for a
     * subreport, it builds a change set and applies it to every data source. Unlike
     * checkDataSourceChanges it never verifies the database, and failures are wrapped in the
     * report-definition ReportException.
     */
    public void apply()
            throws com.dranetor.reports.reportdefinition.ReportException {
        if (log.isInfoEnabled()) {
            log.info("Checking for saved data changes before saving");
        }
        if (this.reportState == null) {
            if (log.isInfoEnabled()) {
                log.info("Create new report state");
            }
            this.reportState = new StreamStorage(this.report.getReportDefinition());
        }

        if (hasChangedParameters()) {
            if (log.isInfoEnabled()) {
                log.info("Report parameters is changed");
            }
            try {
                updateParameterViews();
            } catch (DataEngineException ex) {
                throw new com.dranetor.reports.reportdefinition.ReportException(ex);
            }
        }
        this.report.getReportDefinition().refreshAll();


        if (this.report.getDateTime() == null) {
            this.report.setDateTime(DateTimeValue.now(), false);
        }
        try {
            refreshDataSources(this.reportState.isDirty(), true);
        } catch (DataEngineException ex) {
            log.error("Data Engine error: check for saved data changes failed", ex);
            throw new com.dranetor.reports.reportdefinition.ReportException(ex);
        }
        boolean layoutChanged = this.reportState.isNullable();

        if ((this.stale) || (layoutChanged) || (!this.report.isMainDocument())) {
            try {
                ChangeFlags changes = new ChangeFlags();
                if (this.stale) {
                    changes = this.reportState.createState(false, hasDataSourceSettings());

                    this.stale = false;
                }
                if (layoutChanged) {
                    changes.setLayoutChanged(true);
                }
                // A main document stops here when the rebuilt set is empty; a subreport passes
                // every change set on, even an empty one.
                if ((!changes.hasAnyChange()) && (this.report.isMainDocument())) {
                    if (log.isInfoEnabled()) {
                        log.info("The document is main document, nothing has changed ");
                    }

                    return;
                }

                handleReportChanges(changes);
                GridSource x;
                // The for-update clause applies the change set to each source right after it is
                // fetched.
                for (Iterator iter = this.dataSources.iterator(); iter.hasNext(); x.applyChanges(changes)) {
                    x = (GridSource) iter.next();
                }

            } catch (SavedDataException ex) {
                log.error("Saved Data error: check for saved data changes failed", ex);
                throw new com.dranetor.reports.reportdefinition.ReportException(ex);
            } catch (DataEngineException ex) {
                log.error("Data Engine error: check for saved data changes failed", ex);
                throw new com.dranetor.reports.reportdefinition.ReportException(ex);
            }
        }
    }

    /**
     * Only for the main document; returns false when there are no parameter view states. Each view
     * state is checked through the manager of its own report: the loop stops at the first invalid
     * saved data. canApplyParameter is asked only until one call returns false, and the result is
     * true only when both checks pass.
     */
    public boolean applyFlag(boolean allowLoad)
            throws com.dranetor.reports.reportdefinition.ReportException {
        Assertions.check(this.report.isMainDocument());
        int count = this.parameterViewStates == null ? 0 : this.parameterViewStates.size();

        if (count == 0) {
            return false;
        }
        FieldCollection fields = this.report.getReportDefinition();

        boolean modified = false;
        boolean readOnly = false;

        if (fields.isModified())
            modified = true;
        else if (fields.isReadOnly()) readOnly = true;
        boolean isValid = true;
        boolean canApply = true;
        ViewState viewState = null;
        DataSourceManager manager = null;

        for (int i = 0; i < count; i++) {
            viewState = this.parameterViewStates.get(i);
            Assertions.check(viewState != null);
            ReportDocument report = viewState.getReport();
            Assertions.check(report != null);

            manager = (DataSourceManager) report.getDataStorage();
            Assertions.check(manager != null);
            try {
                isValid = manager.isSavedDataValid(viewState, allowLoad);
            } catch (DataEngineException ex) {
                throw new com.dranetor.reports.reportdefinition.ReportException(ex);
            }
            if (!isValid) {
                break;
            }
            boolean check = true;
            if (canApply) {
                check = manager.canApplyParameter(viewState, allowLoad);
            }
            if (!check) {
                canApply = false;
            }
            if (!isValid) break;
        }
        return isValid && canApply;
    }

    /**
     * With allowLoad false, the result is true only for an existing source that is optional and
     * ready, and nothing is run. With allowLoad true, a missing source is created, checked for
     * changes, and run in the background when it is not optional or not ready; the result is false
     * if that run raised alerts.
     */
    private boolean isSavedDataValid(ViewState viewState, boolean allowLoad)
            throws DataEngineException {
        GridSource ds = viewState.resolveGroup();

        if ((allowLoad) || ((ds != null) && (ds.isOptional()) && (ds.isReady()))) {
            boolean created = false;
            // The empty branch means the resolved source is kept; only allowLoad with no source
            // creates one.
            if ((!allowLoad) || (ds != null)) {
            } else {
                ds = viewState.resolveGroupFor();
                created = true;
            }
            Assertions.check(ds != null);

            if ((!ds.isOptional()) || (!ds.isReady())) {
                if (created) {
                    checkDataSourceChanges(ds);
                }
                ds.runBackground(0, false);

                if (ds.hasAlerts()) {
                    if (log.isDebugEnabled()) {
                        log.debug("User cancelling checking saved data");
                    }
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Returns false only when the definition is read-only and not modified and the subprocessor
     * for the view state fails verifyFinished; every other case returns true.
     */
    private boolean canApplyParameter(ViewState viewState, boolean allowLoad) {
        Assertions.check(viewState.getReport() == this.report);
        FieldCollection fields = this.report.getReportDefinition();

        boolean modified = false;
        boolean readOnly = false;

        if (fields.isModified())
            modified = true;
        else if (fields.isReadOnly()) {
            readOnly = true;
        }
        if ((modified) || (readOnly)) {
            if ((!modified) && (readOnly)) {
                try {
                    DataProcessor subprocessor = DataProcessor.createSubprocessor(viewState);
                    Assertions.check(subprocessor != null);
                    subprocessor.verifyFinished();
                } catch (DataEngineException ex) {
                    return false;
                }
            }
        }


        return true;
    }

    /**
     * Calls onLoad on every data source in order; a ChangeException from one propagates and skips
     * the rest.
     */
    public void load()
            throws ChangeException {
        GridSource x;
        for (Iterator iter = this.dataSources.iterator(); iter.hasNext(); x.onLoad()) {
            x = (GridSource) iter.next();
        }
    }

    /**
     * Without canDrop, each shared view state is detached from its data source; with canDrop,
     * expired view states are removed instead. The data source list is then emptied, and each
     * subreport does the same, again over the root's shared parameter list.
     */
    public void resetState(boolean canDrop) {
        EntryList entryList = getParameterViewStates();
        if (!canDrop) {
            int count = entryList.size();
            for (int i = 0; i < count; i++) {
                ViewState viewState = entryList.get(i);
                viewState.setGroup((GridSource) null);
            }
        } else {
            entryList.removeExpired();
        }

        this.dataSources.clear();

        int count = this.report.getSubreportCount();
        for (int i = 0; i < count; i++) {
            ReportDocument subreport = this.report.getSubreport(i);
            DataSourceManager handler = (DataSourceManager) subreport.getDataStorage();
            handler.resetState(canDrop);
        }
    }

    /**
     * Calls onReset on every data source, then resets the lock that getFormatOptions returns.
     */
    public void close() {
        GridSource x;
        for (Iterator iter = this.dataSources.iterator(); iter.hasNext(); x.onReset()) {
            x = (GridSource) iter.next();
        }
        getFormatOptions().reset();
    }

}
