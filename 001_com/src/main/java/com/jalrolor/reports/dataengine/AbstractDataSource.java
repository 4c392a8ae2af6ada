/*
 * Base for the engine's record sources. It holds the report definition, the parameter view state
 * and the owning manager, and keeps an ordered list of sub-sources that setSource registers and
 * that saveDataSources and loadDataSources write and read back. It also keeps a list of triggered
 * alerts with their counts. Alert queries can recurse into sub-sources, which treats their alerts
 * as following this source's own in one flat index. Subclasses supply record reading, totaller
 * trees, formula snapshots and saved-data control through the abstract members, and the drill-down
 * index is worked out from them lazily on first request.
 */
package com.jalrolor.reports.dataengine;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.CDObjectWithDependencies;
import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.EvaluationType;
import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.common.IDependeeChangedListener;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.encryption.EncryptionInfo;
import com.jalrolor.reports.common.filemanagement.TempFileManager;
import com.jalrolor.reports.common.mutablevalue.MutableBoolean;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldFetchException;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.IDataSource;
import com.jalrolor.reports.reportdefinition.IDataSourceParameters;
import com.jalrolor.reports.reportdefinition.IFetchFieldValues;
import com.jalrolor.reports.reportdefinition.IFieldManager;
import com.jalrolor.reports.reportdefinition.IGridValues;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.OlapGridObject;
import com.jalrolor.reports.reportdefinition.ParameterFieldDefinition;
import com.jalrolor.reports.reportdefinition.ParameterLinkItem;
import com.jalrolor.reports.reportdefinition.ParameterLinkObject;
import com.jalrolor.reports.reportdefinition.ParameterValues;
import com.jalrolor.reports.reportdefinition.ReportAlert;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.Section;
import com.jalrolor.reports.reportdefinition.SubreportObject;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.jalrolor.reports.reportdefinition.datainterface.DataInterface;
import com.jalrolor.reports.reportdefinition.datainterface.DataInterfaceException;
import com.jalrolor.reports.saveddata.IReportState;
import com.jalrolor.reports.saveddata.StateChange;
import com.jalrolor.reports.totaller.IGridFieldValues;
import com.jalrolor.reports.totaller.IStoreSummaryValue;
import com.jalrolor.reports.totaller.ITotallerNode;
import com.jalrolor.reports.totaller.TotallerException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

abstract class AbstractDataSource extends CDObjectWithDependencies
        implements IAdvancedDataSource, IDependeeChangedListener {
    /**
     * Fixed at construction; getReportDocument, advanceGeneration and the register calls all reach
     * the document through it.
     */
    private final IReportDefinition reportDefinition;
    private final DataSourceManagerImpl dataSourceManager;
    /**
     * Replaced by a copy in setSourceParameters. hasDrillDownParameters and computeDrillDownIndex
     * allow it to be null, while getParameterCount and isAlertSource dereference it directly.
     */
    protected ParameterViewState sourceParameters;
    /**
     * Taken from the manager in the constructor, so this source and its manager read the same
     * report state.
     */
    protected final IReportState reportState;
    protected DirectoryEntry directoryEntry = null;
    protected boolean loaded = false;
    private boolean drillDownActive = false;
    /**
     * The source this one depends on; setParentSource keeps the dependent registration in step
     * with this field.
     */
    protected AbstractDataSource parentSource = null;
    /**
     * Cleared by setParentSource when the same source becomes the parent; computeDrillDownIndex
     * searches its totaller tree when this source is a drill-down root.
     */
    protected AbstractDataSource primarySource = null;
    /**
     * Generation stamped on this source by the parent's setSource.
     */
    private int sourceGeneration;
    /**
     * This source's own generation, taken from the document counter in advanceGeneration and
     * handed to sub-sources.
     */
    private int generationNumber;
    /**
     * Saved and restored along with the alerts; saveDataSources asserts that only a
     * DrillDownDataEngine may have it false.
     */
    protected boolean recordAlerts = true;
    /**
     * Integer.MIN_VALUE means not yet computed; getDrillDownIndex replaces it with a group index
     * or -1 on first use.
     */
    protected int drillDownIndex = Integer.MIN_VALUE;
    /**
     * Sub-sources in registration order; this order fixes the flat alert index and the order in
     * which they are archived.
     */
    protected ArrayList dataSources = new ArrayList();
    /**
     * Mirrors dataSources for membership tests, so setSource adds each source to the list only
     * once.
     */
    private Set dataSourceSet = new HashSet();

    // Alert with the number of times it was triggered; entries match by alert identity.
    private class AlertEntry {
        private ReportAlert alert;
        private int count;

        /**
         * A new entry stands for the first trigger, so it starts at one.
         */
        public AlertEntry(ReportAlert alert) {
            this.alert = alert;
            this.count = 1;
        }

        public ReportAlert getAlert() {
            return this.alert;
        }

        public int getCount() {
            return this.count;
        }

        public void setCount(int newCount) {
            this.count = newCount;
        }

        public void increment() {
            ++this.count;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (o instanceof AlertEntry) {
                AlertEntry that = (AlertEntry) o;

                // Compares alerts by reference; two distinct alert objects are never merged, even
                // if they compare equal themselves.
                return this.alert == that.alert;
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Entries that are equal hold the same alert object, so they also share this hash.
            return this.alert.hashCode();
        }
    }

    /**
     * AlertEntry objects in first-trigger order. indexOf and contains use AlertEntry.equals, so a
     * fresh entry wrapping an alert finds the stored one.
     */
    private List alerts = new ArrayList();

    abstract int getGroupCount();

    abstract int getRecordsReadCount();

    abstract int getRowCount();

    abstract void prepare(boolean refresh);

    abstract DataInterface getDataInterface();

    abstract ConstantValueCache getFormulaEvaluator();

    abstract GlobalFormulaState getGlobalFormulaState();

    abstract void restoreSnapshot(GlobalFormulaState.Snapshot snapshot);

    abstract void reset();

    abstract ITotallerNode findTotallerNode(int groupLevel, int index);

    abstract ITotallerNode findTotallerNodeByGroup(int groupLevel, int groupIndex, int index);

    abstract ITotallerNode getTotallerNode(GroupPath groupPath);

    abstract GroupPath getGroupPath(int groupLevel, int index);

    abstract void storeSummaryValue(GroupPath groupPath, IStoreSummaryValue value) throws TotallerException;

    abstract GlobalFormulaState.Snapshot takeSnapshot(GlobalFormulaState.Snapshot.WhenUsed whenUsed);

    /**
     * getAlertRecord calls this with group level -1, no read-ahead and a null status to load one
     * record's values.
     */
    abstract int fillRecordValues(int recordNumber, RecordContext record, boolean fetchValues, int groupLevel, boolean readAhead, MutableBoolean status) throws DataEngineException;

    abstract DrillDownParameters getDrillDownParameters(GroupPath groupPath) throws DataEngineException;

    abstract boolean hasSummaryDependency(SummaryFieldDefinition summary);

    abstract IFetchFieldValues fetchValues(IFetchFieldValues values, int recordNumber) throws FieldFetchException;

    abstract IFetchFieldValues fetchValuesAt(IFetchFieldValues values, int recordNumber) throws FieldFetchException;

    abstract List getSectionFields(Section section);

    /**
     * hasRootDataSource and isDrillDownRoot compare its result with null and with this source.
     */
    abstract AbstractDataSource getRootSource();

    abstract boolean isProcessing();

    abstract boolean isFirstPassFinished();

    abstract void runBackground(int stopRecordNumber, boolean stopOnRecordLimit) throws DataEngineException;

    abstract void invalidateDataSource(boolean deleteLastSavedRecords);

    abstract void seekRecord(int recordNumber, boolean forward) throws DataEngineException;

    public abstract void applyStateChange(StateChange change) throws DataEngineException;

    abstract void setActive(boolean active);

    abstract void refreshState();

    public abstract void finishLoading() throws DataEngineException;
    public abstract void saveState(ITslvOutputRecordArchive archive, GroupPath groupPath, int start, int end, int[] indices) throws ArchiveException;

    abstract boolean isSummaryDrillDown();

    // Saved-data members: SavedDataSource implements them (marked @Override there) and
    // DrillDownDataEngine hands them to its parent source, as it does the members above.
    abstract int getControllerRecordCount();

    abstract int getControllerTotal();

    abstract void setRegenerateNeeded(boolean regenerateNeeded);

    abstract boolean hasController();

    abstract void restoreCapturedState();

    abstract void createController() throws DataEngineException;

    abstract void prepareStoreState();

    abstract boolean isReadyToUse();

    abstract String[] getSqlStatements() throws DataInterfaceException;

    abstract boolean isDataDateTimeSet();

    abstract void prefetchLastValues() throws FieldFetchException;

    abstract void deleteLastController();

    abstract boolean hasRecordProvider();

    /**
     * getAlertRecord counts a filled record only when this returns true.
     */
    protected abstract boolean isRecordAvailable(RecordContext record) throws DataEngineException;

    /**
     * Reads the report state from the manager, so the manager must not be null.
     */
    AbstractDataSource(IReportDefinition reportDefinition, ParameterViewState sourceParameters, DataSourceManagerImpl dataSourceManager, DirectoryEntry directoryEntry) {
        this.reportDefinition = reportDefinition;
        this.sourceParameters = sourceParameters;
        this.dataSourceManager = dataSourceManager;
        this.reportState = dataSourceManager.getReportState();
        this.directoryEntry = directoryEntry;
    }

    public IReportDefinition getReportDefinition() {
        return this.reportDefinition;
    }

    /**
     * Number of registered sub-sources, not the nesting depth.
     */
    public int getDepth() {
        return this.dataSources.size();
    }

    public IDataSource getSubSource(int index) {
        return (IDataSource)this.dataSources.get(index);
    }

    public IDataSourceParameters getParameters() {
        return this.sourceParameters;
    }

    public ReportDocument getReportDocument() {
        return this.reportDefinition.getReportDocument();
    }

    public DataSourceManagerImpl getDataSourceManager() {
        return this.dataSourceManager;
    }

    void setPrimarySource(AbstractDataSource primarySource) {
        this.primarySource = primarySource;
    }

    /**
     * Does nothing when the parent is unchanged. Otherwise this source is first removed as a
     * dependent of the old parent. If the new parent is the current primary, the primary is
     * cleared and no dependent is added; for example, with primary P and no parent,
     * setParentSource(P) leaves parent P and primary null, and P does not get this source as a
     * dependent.
     */
    void setParentSource(AbstractDataSource parentSource) {
        if (this.parentSource != parentSource) {
            if (this.parentSource != null) {
                this.parentSource.removeDependent((Object)this);
            }

            this.parentSource = parentSource;
            if (this.parentSource == this.primarySource) {
                this.primarySource = null;
            } else {
                if (this.parentSource != null) {
                    this.parentSource.addDependent(this);
                }

            }
        }
    }

    AbstractDataSource getParentDataSource() {
        return this.parentSource;
    }

    boolean hasRootDataSource() {
        return this.getRootSource() != null;
    }

    public boolean isSubreport() {
        return false;
    }

    abstract boolean isLinked();

    /**
     * Counts the levels in the parameter view state, so sourceParameters must be set.
     */
    public int getParameterCount() {
        return this.sourceParameters.getLevelCount();
    }

    // The provider's record count, which SavedDataSource.applyProviderState stores in the report state.
    public int getFieldCount() {
        return this.reportState.getRecordIndex();
    }

    EvaluationType getEvaluationType(FieldDefinition fieldDefinition) {
        return this.reportState.getEvaluationType(fieldDefinition);
    }

    /**
     * Parameter fields are resolved from this source's parameter view state, and every other field
     * goes to the formula evaluator. A parameter with no values gets the zero value of its type
     * only if it allows null; otherwise the result is null.
     */
    public CrystalValue getFieldValue(FieldDefinition link) throws FieldFetchException {
        if (link instanceof ParameterFieldDefinition) {
            ParameterFieldDefinition parameter = (ParameterFieldDefinition)link;
            ParameterValues values = ((ParameterViewState)this.getParameters()).findParameterValues(parameter);
            CrystalValue value1 = values == null ? null : values.getCombinedValue();
            if (value1 == null && link.allowsNull()) {
                value1 = CrystalValue.zeroValueOf(link.getValueType());
            }

            return value1;
        } else {
            return this.getFormulaEvaluator().fetchFieldValue(link);
        }
    }

    boolean isCancelRequested() {
        return this.dataSourceManager.needsSave();
    }

    /**
     * Base sources never ask for a refresh; subclasses may override.
     */
    boolean shouldRefresh(boolean refreshDataDefinition) {
        return false;
    }

    boolean isLoaded() {
        return this.loaded;
    }

    /**
     * Nothing marks a source stale or detached, so both stay false.
     */
    private boolean stale = false;
    private boolean detached = false;

    boolean isStale() {
        return this.stale;
    }

    boolean isDetached() {
        return this.detached;
    }

    /**
     * Drops the source's records and state, as when the report is saved without its data.
     */
    void clearCache() {
        this.invalidateDataSource(true);
    }

    boolean isDrillDownActive() {
        return this.drillDownActive;
    }

    void setDrillDownActive(boolean b) {
        this.drillDownActive = b;
    }

    /**
     * A source is an alert source when its parameters carry alerts; getAlertRecord and
     * getAlertMessage return nothing for any other source.
     */
    public boolean isAlertSource() {
        return this.sourceParameters.hasAlerts();
    }

    /**
     * True for an alert source that is not itself a drill-down root.
     */
    boolean isDrillDownDetail() {
        return this.isAlertSource() && !this.isDrillDownRoot();
    }

    boolean hasDrillDownParameters() {
        if (this.sourceParameters == null) {
            return false;
        } else {
            return this.sourceParameters.getDrillDownParameters() != null;
        }
    }

    /**
     * A source is a drill-down root when it has drill-down parameters and getRootSource returns
     * the source itself.
     */
    boolean isDrillDownRoot() {
        if (this.hasDrillDownParameters()) {
            AbstractDataSource root = this.getRootSource();
            return root == this;
        } else {
            return false;
        }
    }

    /**
     * Looks up the totaller node at the parameters' group depth and drill level and keeps its
     * group index. A drill-down root searches its primary source's tree rather than its own.
     * Missing parameters, a missing source or no matching node all give -1, which also ends the
     * lazy computation.
     */
    private void computeDrillDownIndex() {
        AbstractDataSource rootSource = this.getRootSource();
        if (this.isDrillDownRoot()) {
            rootSource = this.primarySource;
        }

        DrillDownParameters ddParams = null;
        if (this.sourceParameters != null) {
            ddParams = (DrillDownParameters)this.sourceParameters.getDrillDownParameters();
        }

        if (rootSource != null && ddParams != null) {
            ITotallerNode matchingNode = rootSource.findTotallerNode(ddParams.getGroupDepth(), ddParams.getDrillLevel());
            CrystalAssert.assertTrue(matchingNode != null);
            if (matchingNode != null) {
                this.drillDownIndex = matchingNode.getGroupIndex();
            } else {
                this.drillDownIndex = -1;
            }
        } else {
            this.drillDownIndex = -1;
        }

    }

    /**
     * Computed on the first call only; after that the stored value, including -1, is returned
     * unchanged.
     */
    int getDrillDownIndex() {
        if (this.drillDownIndex == Integer.MIN_VALUE) {
            this.computeDrillDownIndex();
            CrystalAssert.assertTrue(this.drillDownIndex != Integer.MIN_VALUE);
        }

        return this.drillDownIndex;
    }

    /**
     * Identity mapping in the base class; subclasses may remap record indexes.
     */
    int adjustIndex(int index) {
        return index;
    }

    /**
     * Fills params for one subreport run. It starts from the entry already recorded for the
     * subreport's document, adds one value set per parameter link, and then decides whether to
     * pass on the shared-variable snapshot.
     */
    static void loadSubreport(ReportParameters allSources, DataContext dataContext, SubreportObject subreport, ParameterViewState params) throws DataEngineException {
        CrystalAssert.assertTrue(dataContext != null);
        CrystalAssert.assertTrue(subreport != null);
        CrystalAssert.assertTrue(allSources != null);
        ReportDocument reportDocument = subreport.getReportDocument();
        ParameterViewState existingParams = allSources.findEntry(reportDocument);
        params.copyFrom(existingParams);
        loadParameterLinks(subreport.getParameterLinks(), reportDocument.getReportDefinition().getFieldManager(), dataContext, params);
        boolean clearSharedVars = false;
        // && binds tighter than ||, so a non-selectable subreport always clears. A selectable one
        // clears only when it has unresolved links and the main engine has drill-down parameters.
        if (!subreport.isSelectable() || subreport.hasUnresolvedLinks() && dataContext.getDataEngine().hasDrillDownParameters()) {
            clearSharedVars = true;
        }

        if (!clearSharedVars) {
            // Only taken when shared variables are kept; otherwise params keeps whatever snapshot
            // it had and is flagged to ignore it.
            GlobalFormulaState.Snapshot sharedVars = dataContext.getSnapshot(GlobalFormulaState.Snapshot.WhenUsed.SHARED_WHILE_PRINTING);
            params.setSharedVarSnapshot(sharedVars);
        }

        params.setIgnoreSharedVarSnapshot(clearSharedVars);
    }

    /**
     * For each link, a parameter linked to a main-report parameter gets a ParameterValues built
     * over the main report's values, found by position. Any other linked field is evaluated in the
     * given context and stored as a single value. A fetch failure stops the loop and is rethrown
     * as a DataEngineException.
     */
    private static void loadParameterLinks(ParameterLinkObject links, IFieldManager fieldManager, DataContext context, ParameterViewState params) throws DataEngineException {
        int linkCount = links.size();

        for(int j = 0; j < linkCount; ++j) {
            ParameterLinkItem item = links.getItem(j);
            ParameterFieldDefinition parameter = fieldManager.getParameterField(item.getParameterNumber());
            CrystalAssert.assertTrue(parameter != null);
            FieldDefinition linkBy = item.getReportField();
            ParameterValues paramValues;
            if (linkBy instanceof ParameterFieldDefinition) {
                int id = ((ParameterFieldDefinition)linkBy).getPosition();
                ParameterViewState mainParams = (ParameterViewState)context.getDataEngine().getParameters();
                ParameterValues parentValues = mainParams.findParameterValuesById(id);
                paramValues = new ParameterValues(parameter, parentValues);
            } else {
                try {
                    CrystalValue fieldValue = context.getFieldValue(linkBy);
                    paramValues = new ParameterValues(parameter);
                    paramValues.addValue(fieldValue, null);
                } catch (FieldFetchException e) {
                    throw new DataEngineException(e);
                }
            }

            params.addParameterValues(paramValues);
        }

    }

    /**
     * The generation is stamped even when the source is already registered. On first registration
     * this source becomes a dependent of the sub-source and the sub-source is appended to both
     * collections.
     */
    public void setSource(IDataSource source) {
        AbstractDataSource newSource = (AbstractDataSource)source;
        newSource.setSourceGeneration(this.generationNumber);
        if (!this.dataSourceSet.contains(newSource)) {
            newSource.addDependent(this);
            this.dataSources.add(newSource);
            this.dataSourceSet.add(newSource);
        }

    }

    void setSourceParameters(ParameterViewState params) {
        // Stores a copy, so later changes to the caller's params do not reach this source.
        this.sourceParameters = new ParameterViewState(params);
    }

    /**
     * The number comes from the document-wide counter, so sources of one document never share a
     * generation. setSource stamps sub-sources with it.
     */
    void advanceGeneration() {
        this.generationNumber = this.getReportDocument().incrementGenerationNumber();
    }

    int getGenerationNumber() {
        return this.generationNumber;
    }

    int getSourceGeneration() {
        return this.sourceGeneration;
    }

    void setSourceGeneration(int generation) {
        this.sourceGeneration = generation;
    }

    /**
     * A drill-down source that is not being set up with data and has a parent moves its object
     * instances and grids over to the parent. Every other case drops stale instances and the grids
     * that are not complete for this source.
     */
    void registerSource(boolean dataSet) {
        DataSourceManagerImpl dataSourceMgr2 = (DataSourceManagerImpl)this.getReportDocument().getDataSourceManager();
        ObjectInstanceRegistry registry = (ObjectInstanceRegistry)dataSourceMgr2.getObjectInstanceManager();
        GridManager gridMgr = dataSourceMgr2.getAnalysisCache();
        if (this.hasDrillDownParameters() && !dataSet && this.parentSource != null) {
            registry.reassignSource(this, this.parentSource);
            gridMgr.replaceSource(this, this.parentSource);
        } else {
            registry.removeStale(this, dataSet);
            gridMgr.removeGridsForSourceUnlessComplete(this, dataSet);
        }

    }

    /**
     * Finishes this source's object instances and refreshes its grids in the analysis cache.
     */
    void unregisterSource() {
        DataSourceManagerImpl dataSourceMgr2 = (DataSourceManagerImpl)this.getReportDocument().getDataSourceManager();
        ObjectInstanceRegistry registry = (ObjectInstanceRegistry)dataSourceMgr2.getObjectInstanceManager();
        GridManager gridMgr = dataSourceMgr2.getAnalysisCache();
        registry.finishInstances(this);
        gridMgr.refreshGridsForSource(this);
    }

    /**
     * Layout: sub-source count, then a document index and a source index for each sub-source, a
     * constant true, the alert count and names, the recordAlerts flag and the per-alert counts.
     * loadDataSources reads back the same order.
     */
    void saveDataSources(ITslvOutputRecordArchive archive, EncryptionInfo encryptInfo) throws SaveLoadException {
        int numSources = this.dataSources.size();
        archive.startRecord(66, 1793, 4);
        archive.storeCount(numSources);
        if (numSources > 0) {
            for(int ix = 0; ix < numSources; ++ix) {
                AbstractDataSource source = (AbstractDataSource)this.dataSources.get(ix);
                ReportDocument docRef = source.getReportDocument();
                int docID = docRef.getDocumentIndex();
                // The index is this source's position in its own document's manager, so loading
                // can resolve it in that manager.
                int sourceIndex = ((DataSourceManagerImpl)docRef.getDataSourceManager()).indexOf(source);
                archive.storeInt(docID);
                archive.writeId(sourceIndex);
            }
        }

        // loadDataSources reads this flag and discards it.
        archive.storeBoolean(true);
        int numAlerts = this.alerts.size();
        archive.storeCount(numAlerts);

        int ix;
        for(ix = 0; ix < numAlerts; ++ix) {
            ReportAlert alert = ((AlertEntry)this.alerts.get(ix)).getAlert();
            archive.storeString(alert.getAlertName());
        }

        archive.storeBoolean(this.recordAlerts);
        CrystalAssert.assertTrue(this.recordAlerts || this instanceof DrillDownDataEngine);

        for(ix = 0; ix < numAlerts; ++ix) {
            int alertCount = ((AlertEntry)this.alerts.get(ix)).getCount();
            archive.storeInt(alertCount);
        }

        archive.endRecord();
    }

    /**
     * Sub-sources are resolved by document id among the root document's subreport documents, and
     * an index past that manager's size is skipped. Registration goes through setSource, so
     * duplicates are ignored and each resolved source gets this source's generation.
     */
    void loadDataSources(ITslvInputRecordArchive archive, EncryptionInfo encryptInfo, ReportDocument addHere) throws SaveLoadException, ArchiveException {
        archive.startRecord(66, 1793, 2);
        int numSources = archive.loadCount();
        if (numSources > 0) {
            for(int ix = 0; ix < numSources; ++ix) {
                int docID = archive.loadInt();
                int sourceIndex = archive.readTag();
                AbstractDataSource nestedSource = null;
                ReportDocument rootDoc = this.reportDefinition.getReportDocument();
                // With no subreport documents no sub-source can be resolved, so the stored ids are
                // read and dropped.
                if (rootDoc.getNSubreportDocuments() > 0) {
                    ReportDocument docRef = rootDoc.subreportDocumentFromID(docID);
                    DataSourceManagerImpl dataSourceMgr2 = (DataSourceManagerImpl)docRef.getDataSourceManager();
                    if (sourceIndex < dataSourceMgr2.size()) {
                        nestedSource = (AbstractDataSource)dataSourceMgr2.getDataSource(sourceIndex);
                    }
                }

                if (nestedSource != null) {
                    this.setSource(nestedSource);
                }
            }
        }

        // Older archives end here; later sections are only read when present.
        if (archive.getRemainingRecordLength() > 0) {
            archive.loadBoolean();
        }

        // Stays 0 when the alert section is absent, so the count loop below then reads nothing.
        int numAlerts = 0;
        if (archive.getRemainingRecordLength() > 0) {
            // Existing alerts are replaced only when the archive carries an alert section.
            this.alerts.clear();
            numAlerts = archive.loadCount();

            for(int m = 0; m < numAlerts; ++m) {
                String name = archive.loadString();
                ReportAlert alert = this.reportDefinition.getReportAlert(name);
                // addAlert starts each restored alert at one; the stored counts overwrite that
                // further down.
                this.addAlert(alert);
            }
        }

        if (archive.getRemainingRecordLength() > 0) {
            this.recordAlerts = archive.loadBoolean();
        }

        if (archive.getRemainingRecordLength() > 0) {
            for(int i = 0; i < numAlerts; ++i) {
                int alertCount = archive.loadInt();
                ((AlertEntry)this.alerts.get(i)).setCount(alertCount);
            }
        }

        archive.endRecord();
    }

    /**
     * A first trigger appends an entry, and a repeat increments it; adding alert A twice leaves
     * one entry with count 2.
     */
    protected void addAlert(ReportAlert alert) {
        AlertEntry entry = new AlertEntry(alert);
        int index = this.alerts.indexOf(entry);
        if (index < 0) {
            this.alerts.add(entry);
        } else {
            AlertEntry existing = (AlertEntry)this.alerts.get(index);
            existing.increment();
        }

    }

    /**
     * Removes the whole entry whatever its count. Sub-sources are searched only when this source
     * does not hold the alert, and each sub-source then removes its own match.
     */
    protected void removeAlert(ReportAlert alert, boolean subsToo) {
        AlertEntry entry = new AlertEntry(alert);
        int index = this.alerts.indexOf(entry);
        if (index >= 0) {
            this.alerts.remove(index);
        } else if (subsToo) {
            int numSubs = this.dataSources.size();

            for(int i = 0; i < numSubs; ++i) {
                AbstractDataSource subSource = (AbstractDataSource)this.dataSources.get(i);
                subSource.removeAlert(alert, true);
            }
        }

    }

    /**
     * Counts distinct alert entries, not triggers; with subsToo each sub-source's total, including
     * its own subs, is added.
     */
    public int getAlertCount(boolean subsToo) {
        int alertCount = this.alerts.size();
        if (subsToo) {
            int numSubs = this.dataSources.size();

            for(int i = 0; i < numSubs; ++i) {
                AbstractDataSource subSource = (AbstractDataSource)this.dataSources.get(i);
                alertCount += subSource.getAlertCount(true);
            }
        }

        return alertCount;
    }

    /**
     * Uses the flat index. For example, with 2 own alerts and a first sub-source holding 3, index
     * 4 becomes 2 and returns that sub-source's third alert. When a sub-source returns null, its
     * count is subtracted before trying the next.
     */
    public ReportAlert getAlert(int index, boolean subsToo) {
        ReportAlert alert = null;
        if (index < this.alerts.size()) {
            alert = ((AlertEntry)this.alerts.get(index)).getAlert();
        } else if (subsToo) {
            index -= this.alerts.size();
            int numSubs = this.dataSources.size();

            for(int ix = 0; ix < numSubs; ++ix) {
                AbstractDataSource subSource = (AbstractDataSource)this.dataSources.get(ix);
                alert = subSource.getAlert(index, true);
                if (alert != null) {
                    return alert;
                }

                index -= subSource.getAlertCount(true);
            }
        }

        return alert;
    }

    public boolean hasAlert(ReportAlert alert, boolean subsToo) {
        AlertEntry alertEntry = new AlertEntry(alert);
        if (this.alerts.contains(alertEntry)) {
            return true;
        } else {
            if (subsToo) {
                int numSubs = this.dataSources.size();

                for(int i = 0; i < numSubs; ++i) {
                    AbstractDataSource subSource = (AbstractDataSource)this.dataSources.get(i);
                    if (subSource.hasAlert(alert, true)) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    public boolean hasAlerts(boolean subsToo) {
        return this.getAlertCount(subsToo) > 0;
    }

    /**
     * Resets the message on each alert object before dropping the entries; sub-sources are left
     * untouched.
     */
    protected void clearAlerts() {
        for(int i = 0; i < this.alerts.size(); ++i) {
            AlertEntry entry = (AlertEntry)this.alerts.get(i);
            ReportAlert alert = entry.getAlert();
            alert.setMessage("");
        }

        this.alerts.clear();
    }

    /**
     * A local entry wins and its count is returned as is. Only when this source lacks the alert
     * are sub-source counts summed, for example 2 plus 3 gives 5.
     */
    public int countAlert(ReportAlert alert, boolean subsToo) {
        AlertEntry entry = new AlertEntry(alert);
        int index = this.alerts.indexOf(entry);
        if (index >= 0) {
            entry = (AlertEntry)this.alerts.get(index);
            return entry.getCount();
        } else if (subsToo) {
            int alertCount = 0;
            int numSubs = this.dataSources.size();

            for(int i = 0; i < numSubs; ++i) {
                AbstractDataSource subSource = (AbstractDataSource)this.dataSources.get(i);
                alertCount += subSource.countAlert(alert, true);
            }

            return alertCount;
        } else {
            return 0;
        }
    }

    /**
     * Works only when the parent holds the alert. For an unpositioned alert the index is used
     * directly as the record number.
     */
    protected RecordContext getAlertRecord(ReportAlert alert, int index) throws DataEngineException {
        if (!this.isAlertSource()) {
            return null;
        } else if (!this.parentSource.hasAlert(alert, false)) {
            return null;
        } else {
            RecordContext alertRecord = null;
            if (alert.isPositioned()) {
                // For a positioned alert the group level comes from the alert. Its nodes are
                // walked from the first sibling, and each node's first record is filled, counting
                // the ones that are available.
                int indexLevel = alert.getPosition();
                int count = 0;
                DataSourceManagerImpl dataSourceManager = this.getDataSourceManager();
                // Walk the group nodes until the index-th record that raised the alert is found.
                for(ITotallerNode node = this.findTotallerNode(indexLevel, 0); node != null && count <= index; node = node.getNextSibling()) {
                    // The loop stops once index+1 records have been counted; with index 1, the
                    // second available record ends it and is returned. If the last record filled
                    // is unavailable, or database verification is pending, the result is null.
                    int firstRecord = node.getCount(true);
                    if (!dataSourceManager.needsDatabaseVerify()) {
                        alertRecord = new RecordContext(this);
                        this.fillRecordValues(firstRecord, alertRecord, true, -1, false, null);
                        if (this.isRecordAvailable(alertRecord)) {
                            ++count;
                        } else {
                            alertRecord = null;
                        }
                    }
                }
            } else {
                alertRecord = new RecordContext(this);
                this.fillRecordValues(index, alertRecord, true, -1, false, null);
            }

            return alertRecord;
        }
    }

    /**
     * Counts come from the parent source. An index past the count returns an empty message. The
     * alert title is the default, and it is replaced by the message formula evaluated on the
     * matching record when that formula has code and the record is found.
     */
    public String getAlertMessage(ReportAlert alert, int index, boolean subsToo) throws DataEngineException {
        if (!this.isAlertSource()) {
            return "";
        } else {
            String message = "";
            int alertCount = this.parentSource.countAlert(alert, false);
            if (alertCount > 0) {
                if (index >= alertCount) {
                    return message;
                }

                FormulaFieldDefinition messageFormula;
                message = alert.getTitle();
                messageFormula = alert.getMessageFormula();
                if (messageFormula != null && !messageFormula.hasNoValidCode()) {
                    RecordContext alertRecord = this.getAlertRecord(alert, index);
                    if (alertRecord != null) {

                        DataContext context = new DataContext(alertRecord, this, null, null);
                        try {
                            message = messageFormula.evaluateString(context);
                        } catch (CrystalException e) {
                            throw new DataEngineException(e);
                        }
                    }
                }
            } else if (subsToo) {
                // Reached only when the parent has no trigger of this alert. The flat index is
                // then passed on through the sub-sources, with each sub-source's count subtracted
                // until one covers it.
                int numSubs = this.dataSources.size();

                for(int ix = 0; ix < numSubs; ++ix) {
                    AbstractDataSource subSource = (AbstractDataSource)this.dataSources.get(ix);
                    alertCount = subSource.countAlert(alert, true);
                    if (index < alertCount) {
                        message = subSource.getAlertMessage(alert, index, true);
                        return message;
                    }

                    index -= alertCount;
                }
            }

            return message;
        }
    }

    protected abstract IGridFieldValues getCrossTabValues(int index, CrossTabObject crossTab, DataContext context, IDataProcessor processor) throws FieldFetchException;

    protected abstract IGridFieldValues getCrossTabValuesBasic(int index, CrossTabObject crossTab, IDataProcessor processor) throws DataEngineException;

    /**
     * The manager's grid cache supplies the values; its DataEngineException is rethrown as a
     * FieldFetchException.
     */
    IGridFieldValues getOlapGridValues(DataContext rootDataContext, OlapGridObject grid) throws FieldFetchException {
        OlapGridStream fileManager = this.dataSourceManager.getGridCache();

        try {
            return fileManager.getGridValues(rootDataContext, grid);
        } catch (DataEngineException e) {
            throw new FieldFetchException(e);
        }
    }

    /**
     * Base sources are not nested; subclasses may override.
     */
    int getNestingLevel() {
        return 0;
    }

    public TempFileManager getTempFileManager() {
        return this.dataSourceManager.getTempFileManager();
    }

    public DirectoryEntry getDirectoryEntry() {
        return this.directoryEntry;
    }

    /**
     * Asserts that the new entry differs from the current one.
     */
    public void setDirectoryEntry(DirectoryEntry value) {
        CrystalAssert.assertTrue(this.directoryEntry != value);
        this.directoryEntry = value;
    }

    public void onDependeeChanged(Object fo, ChangeType what, Object state) {
    }

    void refreshFields() throws FieldFetchException {
    }

    /**
     * Joins the column names, each followed by two line breaks, so names A and B give "A", two
     * breaks, "B", two breaks. The base getColumnNames returns null, which gives an empty string.
     */
    public String getName() throws DataInterfaceException {
        String report = "";
        String[] names = this.getColumnNames();
        if (names == null) {
            return report;
        } else {
            for(int index = 0; index < names.length; ++index) {
                report = report + names[index];
                report = report + "\n\n";
            }

            return report;
        }
    }

    public String[] getColumnNames() throws DataInterfaceException {
        return null;
    }

    void onLoadComplete() {
    }

    abstract boolean isFormulaDirty();

    /**
     * Returns the grid keys that the manager's analysis cache holds for this source.
     */
    public Collection<GridKey> getGridKeys() throws FieldFetchException {
        return this.dataSourceManager.getAnalysisCache().getGridsFor(this);
    }

    /**
     * Looks up the grid for this analysis object and type in the manager's analysis cache.
     */
    public IGridValues getGridValues(AnalysisObject analysis, int type) throws FieldFetchException {
        return this.dataSourceManager.getAnalysisCache().getGridFor(analysis, type, this);
    }
}
