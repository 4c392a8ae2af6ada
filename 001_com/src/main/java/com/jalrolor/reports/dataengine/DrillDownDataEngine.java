/*
 * Presents one drilled-down group of a parent data source as a data source of its own. Nearly
 * every operation is forwarded to the parent. The exceptions are record and row numbering, offset
 * by the drill level from DrillDownParameters; totaller node indices, stamped with that level; and
 * the group count, taken from the drill index. Those parameters are resolved lazily and cached,
 * and only once a parent is set, either by the public constructor or by loadDataSources when the
 * view is read from an archive. Saving writes this view's parameters and then the parent's, and
 * loading reads them in that order, using the second to find the parent through the data source
 * manager.
 */
package com.jalrolor.reports.dataengine;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.encryption.EncryptionInfo;
import com.jalrolor.reports.common.mutablevalue.MutableBoolean;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.formulas.FormulaState;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.FieldFetchException;
import com.jalrolor.reports.reportdefinition.IFetchFieldValues;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.Section;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.jalrolor.reports.reportdefinition.datainterface.DataInterface;
import com.jalrolor.reports.reportdefinition.datainterface.DataInterfaceException;
import com.jalrolor.reports.saveddata.StateChange;
import com.jalrolor.reports.saveddata.V90Controller;
import com.jalrolor.reports.totaller.IGridFieldValues;
import com.jalrolor.reports.totaller.IStoreSummaryValue;
import com.jalrolor.reports.totaller.ITotallerNode;
import com.jalrolor.reports.totaller.TotallerException;

import java.util.Collection;
import java.util.List;

class DrillDownDataEngine extends AbstractDataSource {
    /**
     * Cached drill-down parameters; null until resolveDrillDownParameters finds them, and left
     * null when that lookup fails so the next call tries again.
     */
    private DrillDownParameters drillDownParameters = null;

    /**
     * Used only by load, which attaches the parent source later in loadDataSources; until then the
     * forwarding methods have no parent to call.
     */
    private DrillDownDataEngine(IReportDefinition reportDefinition, ParameterViewState parameters, DataSourceManagerImpl dataSourceManager, DirectoryEntry directoryEntry) {
        super(reportDefinition, parameters, dataSourceManager, directoryEntry);
    }

    /**
     * The parameters read from the view state may be null here; resolveDrillDownParameters then
     * derives them from the view state's group path on first use.
     */
    public DrillDownDataEngine(AbstractDataSource parentSource, ParameterViewState parameters, DirectoryEntry directoryEntry) {
        super(parentSource.getReportDefinition(), parameters, parentSource.getDataSourceManager(), directoryEntry);
        this.drillDownParameters = (DrillDownParameters)parameters.getDrillDownParameters();
        this.setParentSource(parentSource);
    }

    /**
     * getRootSource returns the parent source, so these getters report the parent's timestamp,
     * description and counts, not values limited to the drilled group.
     */
    public DateTimeValue getTimestamp() {
        return this.getRootSource().getTimestamp();
    }

    public String getDescription() {
        return this.getRootSource().getDescription();
    }

    public int getRecordCount() {
        return this.getRootSource().getRecordCount();
    }

    public int getFieldCount() {
        return this.getRootSource().getFieldCount();
    }

    public int getSourceType() {
        return this.getRootSource().getSourceType();
    }

    // The remaining IDataSource getters are read from the root as well, like the ones above.
    public int getStatus() {
        return this.getRootSource().getStatus();
    }

    public int getGroupLevel() {
        return this.getRootSource().getGroupLevel();
    }

    public boolean isOpen() {
        return this.getRootSource().isOpen();
    }

    @Override
    int getGroupCount() {
        // The drill index serves as this view's group count; when the parameters cannot be
        // resolved the view reports zero groups.
        DrillDownParameters parameters = this.resolveDrillDownParameters();
        return parameters == null ? 0 : parameters.getDrillIndex();
    }

    @Override
    int getRecordsReadCount() {
        // The smaller of this view's group count and the parent's record count.
        int groupCount = this.getGroupCount();
        int parentRecordCount = this.parentSource.getRecordsReadCount();
        return groupCount < parentRecordCount ? groupCount : parentRecordCount;
    }

    @Override
    int getRowCount() {
        return this.getGroupCount();
    }

    @Override
    void prepare(boolean ignoreDynamicData) {
        this.parentSource.prepare(ignoreDynamicData);
    }

    @Override
    boolean isSummaryDrillDown() {
        return this.parentSource.isSummaryDrillDown();
    }

    @Override
    ConstantValueCache getFormulaEvaluator() {
        return this.parentSource.getFormulaEvaluator();
    }

    @Override
    GlobalFormulaState getGlobalFormulaState() {
        return this.parentSource.getGlobalFormulaState();
    }

    @Override
    void restoreSnapshot(GlobalFormulaState.Snapshot globalGlobalFormulaStateSnapshot) {
        this.parentSource.restoreSnapshot(globalGlobalFormulaStateSnapshot);
    }

    @Override
    void reset() {
        this.parentSource.reset();
    }

    @Override
    public boolean isSubreport() {
        return this.parentSource.isSubreport();
    }

    @Override
    boolean isLinked() {
        return this.parentSource.isLinked();
    }

    @Override
    ITotallerNode findTotallerNode(int n, int subNodeIndex) {
        // Passes -1 as the group index, which reaches the parent unchanged along with the shifted
        // sub-node index.
        return this.findTotallerNodeByGroup(n, subNodeIndex, -1);
    }

    @Override
    ITotallerNode findTotallerNodeByGroup(int n, int subNodeIndex, int totallerGroupIndex) {
        DrillDownParameters parameters = this.resolveDrillDownParameters();
        if (parameters == null) {
            return null;
        } else {
            // The sub-node index is shifted by the drill level before the parent is asked, and the
            // node that comes back is stamped with that level; with drill level 2 and subNodeIndex
            // 1 the parent is asked for sub-node 3 and the node gets index 2.
            int nestingLevel = this.getNestingLevel();
            ITotallerNode totallerNode = this.parentSource.findTotallerNodeByGroup(n, subNodeIndex + nestingLevel, totallerGroupIndex);
            if (totallerNode != null) {
                totallerNode.setIndex(nestingLevel);
            }

            return totallerNode;
        }
    }

    @Override
    ITotallerNode getTotallerNode(GroupPath groupPath) {
        DrillDownParameters parameters = this.resolveDrillDownParameters();
        if (parameters == null) {
            return null;
        } else {
            // The group path goes to the parent unchanged; only the returned node's index is set
            // to the drill level.
            int nestingLevel = this.getNestingLevel();
            ITotallerNode totallerNode = this.parentSource.getTotallerNode(groupPath);
            if (totallerNode != null) {
                totallerNode.setIndex(nestingLevel);
            }

            return totallerNode;
        }
    }

    @Override
    GroupPath getGroupPath(int n, int rowIndex) {
        // Only the row index is moved into the parent's numbering through adjustIndex; n passes
        // through as given.
        return this.parentSource.getGroupPath(n, this.adjustIndex(rowIndex));
    }

    @Override
    void storeSummaryValue(GroupPath groupPath, IStoreSummaryValue summaryValue) throws TotallerException {
        this.parentSource.storeSummaryValue(groupPath, summaryValue);
    }

    @Override
    DrillDownParameters getDrillDownParameters(GroupPath groupPath) throws DataEngineException {
        return this.parentSource.getDrillDownParameters(groupPath);
    }

    @Override
    GlobalFormulaState.Snapshot takeSnapshot(GlobalFormulaState.Snapshot.WhenUsed whenTaken) {
        return this.parentSource.takeSnapshot(whenTaken);
    }

    /**
     * Translates a view-relative record index into the parent's numbering, clips it to the drilled
     * group, lets the parent fill the context, then translates the parent's result back. With
     * drill level 10 and drill index 5 the group covers parent records 10 to 14.
     */
    @Override
    int fillRecordValues(int recordInex, RecordContext context, boolean forward, int maxCount, boolean checkBoundaries, MutableBoolean clipped) throws DataEngineException {
        DrillDownParameters parameters = this.resolveDrillDownParameters();
        int groupLevelCount = parameters.getGroupDepth();
        int drillLevel = parameters.getDrillLevel();
        // Last parent index inside the group, for example 10 + 5 - 1 = 14.
        int lastRecordIndex = drillLevel + parameters.getDrillIndex() - 1;
        // record indices are relative to the first record of the drilled-down group
        recordInex += drillLevel;
        // Keeps the shifted starting index so that, after the parent call, the code can tell
        // whether this call began at the group's first record.
        int recordInex2 = recordInex;
        context.beginRecord(recordInex);
        if (checkBoundaries) {
            // Past the group's end the parent is not called: the context is marked suppressed,
            // clipped is set if given, and the requested view index comes back unchanged, so view
            // index 6 (parent 16, beyond 14) returns 6.
            if (recordInex > lastRecordIndex) {
                if (clipped != null) {
                    clipped.setValue(true);
                }

                context.setSuppressed(true);
                return recordInex - drillLevel;
            }

            // A non-negative limit is view-relative too, so it is shifted and capped at the last
            // index: 3 becomes 13, while 7 becomes 17 and is capped to 14. A negative limit
            // becomes 14.
            if (maxCount >= 0) {
                maxCount += drillLevel;
                if (maxCount > lastRecordIndex) {
                    maxCount = lastRecordIndex;
                }
            } else {
                maxCount = lastRecordIndex;
            }
        } else if (maxCount >= 0) {
            // Without boundary checks the limit is only shifted and may run past the group; a
            // negative limit passes through unchanged.
            maxCount += drillLevel;
        }

        int newRecordIndex = this.parentSource.fillRecordValues(recordInex, context, forward, maxCount, checkBoundaries, clipped);
        // Moving backward must not take the parent before the group's first record, because the
        // subtraction below would give a negative view index.
        if (!forward) {
            CrystalAssert.assertTrue(newRecordIndex >= drillLevel);
        }

        // Converts back to view numbering, so parent index 13 gives view record 3.
        context.setRecordNumber(newRecordIndex - drillLevel);
        int result = newRecordIndex - drillLevel;
        // On the group's first record, summaries are ready and the level is the group-level count,
        // or 0 when the report shows all headers on drill-down (getShowAllHeaders returns that option).
        if (recordInex2 == drillLevel) {
            context.setSummariesReady(true);
            if (!this.getReportDefinition().getShowAllHeaders()) {
                context.setLevel(groupLevelCount);
            } else {
                context.setLevel(0);
            }
        }

        // Once the parent reaches or passes the group's last record, the context is put in the
        // group header, using the same level choice as for the first record.
        if (newRecordIndex >= lastRecordIndex) {
            context.setInGroupHeader(true);
            if (!this.getReportDefinition().getShowAllHeaders()) {
                context.setGroupLevel(groupLevelCount);
            } else {
                context.setGroupLevel(0);
            }
        }

        return result;
    }

    @Override
    protected boolean isRecordAvailable(RecordContext recordContext) throws DataEngineException {
        return this.parentSource.isRecordAvailable(recordContext);
    }

    @Override
    boolean hasSummaryDependency(SummaryFieldDefinition summaryFieldDefinition) {
        return this.parentSource.hasSummaryDependency(summaryFieldDefinition);
    }

    @Override
    IFetchFieldValues fetchValues(IFetchFieldValues iFetchFieldValues, int zeroBasedRecordIndex) throws FieldFetchException {
        return this.parentSource.fetchValues(iFetchFieldValues, zeroBasedRecordIndex);
    }

    @Override
    IFetchFieldValues fetchValuesAt(IFetchFieldValues fieldValues, int zeroBasedRecordIndex) throws FieldFetchException {
        return this.parentSource.fetchValuesAt(fieldValues, zeroBasedRecordIndex);
    }

    @Override
    List getSectionFields(Section section) {
        return this.parentSource.getSectionFields(section);
    }

    @Override
    AbstractDataSource getRootSource() {
        return this.parentSource;
    }

    @Override
    boolean isProcessing() {
        return this.parentSource.isProcessing();
    }

    @Override
    boolean isFirstPassFinished() {
        return this.parentSource.isFirstPassFinished();
    }

    @Override
    void runBackground(int stopRecordNumber, boolean stopOnRecordLimit) throws DataEngineException {
        this.parentSource.runBackground(stopRecordNumber, stopOnRecordLimit);
    }

    @Override
    void invalidateDataSource(boolean deleteLastSavedRecords) {
        this.parentSource.invalidateDataSource(deleteLastSavedRecords);
    }

    @Override
    void seekRecord(int n, boolean save) throws DataEngineException {
        this.parentSource.seekRecord(n, save);
    }

    /**
     * Resolves in three steps: the cached field, then the view state, then the parent, queried by
     * the view state's group path. A result from the parent is written back into the view state so
     * other holders of that state see it. A DataEngineException yields null and nothing is cached,
     * so the next call repeats the lookup.
     */
    private DrillDownParameters resolveDrillDownParameters() {
        if (this.drillDownParameters != null) {
            return this.drillDownParameters;
        } else {
            ParameterViewState viewState = (ParameterViewState)this.getParameters();
            this.drillDownParameters = (DrillDownParameters)viewState.getDrillDownParameters();
            if (this.drillDownParameters == null) {
                GroupPath groupPath = viewState.getGroupPath();

                try {
                    this.drillDownParameters = this.parentSource.getDrillDownParameters(groupPath);
                } catch (DataEngineException e) {
                    return null;
                }

                viewState.setDrillDownParameters(this.drillDownParameters);
            }

            return this.drillDownParameters;
        }
    }

    public Collection<IAdvancedDataSource.CrossTabValueGridKey> getCrossTabValueGridKeys() throws FieldFetchException {
        return this.parentSource.getCrossTabValueGridKeys();
    }

    public IGridFieldValues getCrossTabFieldValues(CrossTabObject cto, int zeroBasedRecordNumber) throws FieldFetchException {
        return this.parentSource.getCrossTabFieldValues(cto, zeroBasedRecordNumber);
    }

    @Override
    protected IGridFieldValues getCrossTabValues(int zeroBasedRecordIndex, CrossTabObject crosstab, DataContext dataCtx, IDataProcessor iDataProcessor) throws FieldFetchException {
        // The crosstab record index is shifted into the parent's numbering, unlike
        // getCrossTabFieldValues above, which passes its index through unchanged.
        return this.parentSource.getCrossTabValues(this.adjustIndex(zeroBasedRecordIndex), crosstab, dataCtx, iDataProcessor);
    }

    @Override
    protected IGridFieldValues getCrossTabValuesBasic(int zeroBasedRecordIndex, CrossTabObject crosstab, IDataProcessor iDataProcessor) throws DataEngineException {
        return this.parentSource.getCrossTabValuesBasic(this.adjustIndex(zeroBasedRecordIndex), crosstab, iDataProcessor);
    }

    @Override
    public int getNestingLevel() {
        DrillDownParameters parameters = this.resolveDrillDownParameters();
        // The nesting level is simply the drill level of the resolved parameters, which
        // adjustIndex and the totaller lookups use as their offset.
        return parameters.getDrillLevel();
    }

    @Override
    int adjustIndex(int absoluteIndex) {
        // Maps a view index to the parent's, so drill level 4 and index 2 give 6.
        return this.getNestingLevel() + absoluteIndex;
    }

    @Override
    DataInterface getDataInterface() {
        return this.parentSource.getDataInterface();
    }

    @Override
    public IReportDefinition getReportDefinition() {
        return this.parentSource.getReportDefinition();
    }

    /**
     * Has no loading step of its own once loadDataSources has attached the parent.
     */
    @Override
    public void finishLoading() throws DataEngineException {
    }

    /**
     * No controller of its own; controller queries such as hasController and createController go
     * to the parent instead.
     */
    public V90Controller getController() {
        return null;
    }

    @Override
    public void saveState(ITslvOutputRecordArchive outputRecordArchive, GroupPath resultGroupPath, int progressiveSort, int highestColumn, int[] GridColumnToSubreportTableColumnMap) throws ArchiveException {
        this.parentSource.saveState(outputRecordArchive, resultGroupPath, progressiveSort, highestColumn, GridColumnToSubreportTableColumnMap);
    }

    @Override
    public void applyStateChange(StateChange change) throws DataEngineException {
        this.parentSource.applyStateChange(change);
    }

    @Override
    void setActive(boolean active) {
        this.parentSource.setActive(active);
    }

    /**
     * Writes record 54 (schema byte and alert-source flag), record 52 with the base data and a zero
     * base-state count, then this view's parameters and the root's parameters, then an empty
     * record 53.
     */
    @Override
    void saveDataSources(ITslvOutputRecordArchive outputRecordArchive, EncryptionInfo encryptor) throws SaveLoadException {
        outputRecordArchive.startRecord(54, 1793, 1);
        byte schemaID = 2;
        outputRecordArchive.writeByte(schemaID);
        outputRecordArchive.storeBoolean(this.isAlertSource());
        outputRecordArchive.endRecord();
        outputRecordArchive.startRecord(52, 2304, 4);
        // The base data is written inside record 52, matching the super.loadDataSources call that
        // loadDataSources makes inside the same record.
        super.saveDataSources(outputRecordArchive, encryptor);
        // no base-level states are written
        byte n = 0;
        outputRecordArchive.storeUInt16(n);

        for(int i = 0; i < n; ++i) {
            CrystalAssert.assertTrue(false, "Base level storing not implemented");
            int pendingStateLevel = 0;
            outputRecordArchive.storeInt32(pendingStateLevel);
        }

        // Order matters after record 52 closes: loadDataSources takes the first stored state as
        // this view's parameters and uses the second to look up the parent source.
        outputRecordArchive.endRecord();
        ((ParameterViewState)this.getParameters()).save(outputRecordArchive, this.getReportDocument());
        ((ParameterViewState)this.getRootSource().getParameters()).save(outputRecordArchive, this.getReportDocument());
        outputRecordArchive.startRecord(53, 2304, 0);
        outputRecordArchive.endRecord();
    }

    /**
     * Builds the engine without a parent, then reads its records; the parent is found and attached
     * during loadDataSources.
     */
    static DrillDownDataEngine load(ITslvInputRecordArchive inputRecordArchive, EncryptionInfo decryptor, ReportDocument reportDocument, ParameterViewState parameters, DataSourceManagerImpl dataSourceManager) throws SaveLoadException, ArchiveException {
        IReportDefinition reportDefinition = reportDocument.getReportDefinition();
        DrillDownDataEngine dataEngine = new DrillDownDataEngine(reportDefinition, parameters, dataSourceManager, reportDocument.getStorage());
        dataEngine.loadDataSources(inputRecordArchive, decryptor, reportDocument);
        return dataEngine;
    }

    @Override
    void loadDataSources(ITslvInputRecordArchive inputRecordArchive, EncryptionInfo decryptor, ReportDocument reportDocument) throws SaveLoadException, ArchiveException {
        inputRecordArchive.startRecord(52, 2304, 2);
        super.loadDataSources(inputRecordArchive, decryptor, reportDocument);
        // Each stored base-level state is read and discarded only to move past it; saveDataSources
        // always writes a count of zero.
        int n = inputRecordArchive.loadUInt16();

        int i;
        for(i = 0; i < n; ++i) {
            inputRecordArchive.loadInt32();
        }

        inputRecordArchive.endRecord();
        reportDocument.getReportDefinition();
        // The first stored state becomes this view's own parameters.
        ParameterViewState parameterViewState = ParameterViewState.load(inputRecordArchive, reportDocument);
        this.setSourceParameters(parameterViewState);
        // the second stored state identifies the data source this drill-down is based on
        parameterViewState = ParameterViewState.load(inputRecordArchive, reportDocument);

        try {
            // A DataEngineException from the lookup is rethrown wrapped in a SaveLoadException, so
            // callers see only save/load failures.
            AbstractDataSource dataSource = this.getDataSourceManager().findDataSource(parameterViewState);
            CrystalAssert.assertTrue(dataSource != null);
            this.setParentSource(dataSource);
        } catch (DataEngineException e) {
            throw new SaveLoadException(e);
        }

        // Reads the empty closing record that saveDataSources writes last.
        inputRecordArchive.startRecord(53, 2304, 2);
        inputRecordArchive.endRecord();
    }

    @Override
    void refreshState() {
        this.parentSource.refreshState();
    }

    public FormulaState getFormulaState() {
        return this.parentSource.getFormulaState();
    }

    @Override
    boolean isFormulaDirty() {
        return this.parentSource.isFormulaDirty();
    }

    @Override
    int getControllerRecordCount() {
        return this.parentSource.getControllerRecordCount();
    }

    @Override
    int getControllerTotal() {
        return this.parentSource.getControllerTotal();
    }

    @Override
    void setRegenerateNeeded(boolean regenerateNeeded) {
        this.parentSource.setRegenerateNeeded(regenerateNeeded);
    }

    @Override
    boolean hasController() {
        return this.parentSource.hasController();
    }

    @Override
    void restoreCapturedState() {
        this.parentSource.restoreCapturedState();
    }

    @Override
    void createController() throws DataEngineException {
        this.parentSource.createController();
    }

    @Override
    void prepareStoreState() {
        this.parentSource.prepareStoreState();
    }

    @Override
    boolean isReadyToUse() {
        return this.parentSource.isReadyToUse();
    }

    @Override
    String[] getSqlStatements() throws DataInterfaceException {
        return this.parentSource.getSqlStatements();
    }

    @Override
    boolean isDataDateTimeSet() {
        return this.parentSource.isDataDateTimeSet();
    }

    @Override
    void prefetchLastValues() throws FieldFetchException {
        this.parentSource.prefetchLastValues();
    }

    @Override
    void deleteLastController() {
        this.parentSource.deleteLastController();
    }

    @Override
    boolean hasRecordProvider() {
        return this.parentSource.hasRecordProvider();
    }
}
