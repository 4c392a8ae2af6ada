/*
 * Holds the parameter entries for a report document and each of its subreports, together with
 * formula-state snapshots stored per document. create builds a set for a document and runs
 * rebuild. rebuild aligns the entries with the document's current subreports, refreshes their
 * values, passes the parameter fields to each document's parameter manager and installs a prompt
 * service bound to this set. addParameters and removeParameters keep entries and snapshots in
 * step, and equals matches entries by document rather than by position. save writes a header
 * record, then each entry's own state, then an empty closing record; load reads them back in the
 * same order and reapplies prompts when any entry has alerts.
 */
package com.dranetor.reports.dataengine;

import com.torvevia.reports.dpom.processingplan.GlobalFormulaState;
import com.torvevia.reports.dpom.processingplan.SavedDataSchema;
import com.dranetor.reports.common.Document;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.Association;
import com.dranetor.reports.reportdefinition.IDataSourceParameters;
import com.dranetor.reports.reportdefinition.IReportParameters;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class ReportParameterSet implements IReportParameters {
    /**
     * This stays null only for an instance from the no-argument constructor, until readFrom
     * assigns it; getProcessingInfo and hashCode both dereference it.
     */
    private ReportDocument document = null;
    /**
     * addParameters removes any existing entry for a document before adding one, and rebuild adds
     * entries only for documents that have none.
     */
    private Association<DataSourceParameters> dataSources = new Association();
    /**
     * Keyed by getSnapshotKey; a document added with a null snapshot has no entry here.
     */
    private Map<Integer, GlobalFormulaState.Snapshot> snapshots = new HashMap();
    private int revision = 0;
    private boolean promptOverride = false;

    private ReportParameterSet() {
    }

    private ReportParameterSet(ReportDocument document) {
        this.document = document;
        // The revision is read from the document's processing info, so a set made with the copy
        // constructor takes it from there rather than from the source set.
        this.revision = this.getProcessingInfo().getParameterRevision();
    }

    public ReportParameterSet(ReportParameterSet other) {
        this(other.document);
        this.promptOverride = other.promptOverride;
        Iterator iterator = other.dataSources.iterator();

        while(iterator.hasNext()) {
            ReportViewParameters source = (ReportViewParameters)iterator.next();
            // Each parameter entry is copied, but the snapshot values below are put by reference,
            // so both sets share the same snapshot objects.
            ReportViewParameters copy = new ReportViewParameters(source);
            this.dataSources.add(copy);
        }

        iterator = other.snapshots.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            ((Map) this.snapshots).put(entry.getKey(), entry.getValue());
        }

    }

    public static ReportParameterSet create(ReportDocument document) {
        ReportParameterSet parameterSet = new ReportParameterSet(document);
        parameterSet.rebuild();
        return parameterSet;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        } else if (!(object instanceof ReportParameterSet)) {
            return false;
        } else {
            ReportParameterSet other = (ReportParameterSet)object;
            if (this.document != other.document) {
                return false;
            } else {
                int size = this.dataSources.size();
                if (size != other.dataSources.size()) {
                    return false;
                } else if (this.promptOverride != other.isPromptOverride()) {
                    return false;
                } else {
                    for(int i = 0; i < size; ++i) {
                        ReportViewParameters parameters = (ReportViewParameters)this.dataSources.get(i);
                        // Each entry is looked up in the other set by its document; together with
                        // the size check, this requires both sets to cover the same documents.
                        ReportViewParameters otherParameters = other.findParameters(parameters.getReportDocument());
                        if (otherParameters == null) {
                            return false;
                        }

                        if (!parameters.equals(otherParameters)) {
                            return false;
                        }
                    }

                    if (!this.snapshots.equals(other.snapshots)) {
                        return false;
                    } else {
                        return true;
                    }
                }
            }
        }
    }

    @Override
    public int hashCode() {
        int result = 17;
        // Leaves out revision, which equals ignores, and hashes dataSources independently of
        // order, as equals does; document must be non-null here.
        result = 37 * result + this.document.hashCode();
        int dataSourcesHash = 0;
        Iterator iterator = this.dataSources.iterator();
        while(iterator.hasNext()) {
            dataSourcesHash += iterator.next().hashCode();
        }
        result = 37 * result + dataSourcesHash;
        result = 37 * result + this.snapshots.hashCode();
        return result;
    }

    public ReportDocument getReportDocument() {
        return this.document;
    }

    ReportViewParameters findParameters(ReportDocument reportDocument) {
        return (ReportViewParameters)this.dataSources.fetchItem(reportDocument);
    }

    public GlobalFormulaState.Snapshot getSnapshot(ReportDocument reportDocument) {
        int key = this.getSnapshotKey(reportDocument);
        return this.snapshots.get(key);
    }

    public int getDataSourceCount() {
        return this.dataSources.size();
    }

    public IDataSourceParameters getDataSource(int index) {
        return (IDataSourceParameters)this.dataSources.get(index);
    }

    void addParameters(ReportViewParameters parameters, GlobalFormulaState.Snapshot snapshot) {
        // Any existing entry and snapshot for the document are dropped first, so passing a null
        // snapshot leaves the document with no snapshot at all.
        ReportViewParameters copy = new ReportViewParameters(parameters);
        ReportDocument reportDocument = parameters.getReportDocument();
        this.removeParameters(reportDocument);
        this.dataSources.add(copy);
        int key = this.getSnapshotKey(reportDocument);
        if (snapshot != null) {
            this.snapshots.put(key, snapshot);
        }

    }

    void removeParameters(ReportDocument reportDocument) {
        ReportViewParameters parameters = (ReportViewParameters)this.dataSources.fetchItem(reportDocument);
        if (parameters != null) {
            this.dataSources.remove(parameters);
        }

        // The snapshot is removed even when the document had no parameter entry.
        int key = this.getSnapshotKey(reportDocument);
        this.snapshots.remove(Integer.valueOf(key));
    }

    // True when the main report and every subreport have satisfied parameters.
    boolean isConsistent() {
        List subreports = this.document.getSubreports();
        int subreportCount = subreports.size();
        // The count check comes first: one entry for the main report plus one per subreport, so 2
        // subreports need 3 entries.
        if (this.getDataSourceCount() != subreportCount + 1) {
            return false;
        } else {
            ReportViewParameters mainParameters = this.findParameters(this.document);
            if (mainParameters == null) {
                return false;
            } else if (!mainParameters.isSatisfied(this.document.isRoot())) {
                return false;
            } else {
                Iterator iterator = subreports.iterator();

                while(iterator.hasNext()) {
                    Document subreport = (Document)iterator.next();
                    ReportViewParameters subreportParameters = this.findParameters((ReportDocument)subreport);
                    if (subreportParameters == null) {
                        return false;
                    }

                    if (!subreportParameters.isSatisfied(true)) {
                        return false;
                    }
                }

                return true;
            }
        }
    }

    // Drops parameters of documents that no longer belong to the report, adds missing ones and refreshes all values.
    void rebuild() {
        // Walks backwards so that removing an entry does not shift the ones still to be visited.
        // With entries [main, A, B] where B is no longer a subreport, index 2 is removed and index
        // 1 is then checked as usual.
        int index = this.dataSources.size() - 1;

        // The outer loop runs once and leaves through the return below.
        while(true) {
            while(index >= 0) {
                ReportDocument reportDocument = ((ReportViewParameters)this.dataSources.get(index)).getReportDocument();
                // Documents are compared by identity, both here and against the subreport list.
                if (reportDocument != this.document) {
                    boolean found = false;
                    Iterator subreportIterator = this.document.getSubreports().iterator();

                    while(subreportIterator.hasNext()) {
                        Document subreport = (Document)subreportIterator.next();
                        if (reportDocument == subreport) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        this.dataSources.remove(index);
                    }

                    --index;
                } else {
                    --index;
                }
            }

            // After pruning, entries with a null second argument are created for the main report
            // and for every subreport that lacks one.
            if (this.findParameters(this.document) == null) {
                ReportViewParameters mainParameters = new ReportViewParameters(this.document, null);
                this.dataSources.add(mainParameters);
            }

            Iterator subreportIterator = this.document.getSubreports().iterator();

            while(subreportIterator.hasNext()) {
                Document subreport = (Document)subreportIterator.next();
                ReportDocument subreportDocument = (ReportDocument)subreport;
                if (this.findParameters(subreportDocument) == null) {
                    ReportViewParameters subreportParameters = new ReportViewParameters(subreportDocument, null);
                    this.dataSources.add(subreportParameters);
                }
            }

            // Every entry is refreshed with the main document's root flag, including the subreport
            // entries.
            boolean isRoot = this.document.isRoot();
            ArrayList parameterFields = new ArrayList();
            int count = this.dataSources.size();

            for(int i = 0; i < count; ++i) {
                ReportViewParameters parameters = (ReportViewParameters)this.dataSources.get(i);
                // refreshValues fills parameterFields for this entry's document; the list goes to
                // that document's parameter manager and is then cleared before the next entry
                // reuses it.
                parameters.refreshValues(isRoot, parameterFields, null);
                DataParameterManager parameterManager = (DataParameterManager)parameters.getReportDocument().getDataSourceManager().getParameterManager();
                parameterManager.setParameterFields(parameterFields);
                parameterFields.clear();
            }

            // Each rebuild replaces the object manager's prompt service with a new one bound to
            // this set.
            PromptService promptService = new PromptService(this);
            this.document.getObjectManager().setPromptService(promptService);
            return;
        }
    }

    public int getRevision() {
        return this.revision;
    }

    public boolean isPromptOverride() {
        return this.promptOverride;
    }

    public void setPromptOverride(boolean promptOverride) {
        this.promptOverride = promptOverride;
    }

    boolean hasAnyPrompt() {
        // The assertion expects at least one entry; the loop returns true at the first entry with
        // alerts and false when none has any.
        CrystalAssert.ASSERT(!this.dataSources.isEmpty());
        Iterator iterator = this.dataSources.iterator();

        ReportViewParameters parameters;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            parameters = (ReportViewParameters)iterator.next();
        } while(!parameters.hasAlerts());

        return true;
    }

    void applyPrompts() {
        CrystalAssert.ASSERT(this.hasAnyPrompt());
        // Only a root document sets the alert flag, and only on the main report's entry; for other
        // documents this method does nothing beyond the assertion.
        if (this.document.isRoot()) {
            ReportViewParameters mainParameters = this.findParameters(this.document);
            mainParameters.setAlertFlag(true);
        }

    }

    void save(ITslvOutputRecordArchive archive, ReportDocument reportDocument) throws SaveLoadException, ArchiveException {
        // Record 6210 holds the revision, a same-document flag, the document index when that flag
        // is false, the entry count and the snapshot count, then a key and a snapshot for each
        // snapshot; readFrom reads them in the same order.
        archive.startRecord(6210, SavedDataSchema.parameterSchema.getVersion(), 4);
        archive.storeInt32(this.revision);
        // When the set belongs to the document being saved, only the flag is written; otherwise
        // the owning document's index is written so load can find it again through
        // getDocumentByIndex.
        boolean isSameDocument = this.document == reportDocument;
        archive.storeBoolean(isSameDocument);
        if (!isSameDocument) {
            archive.storeInt32(this.document.getIndex());
        }

        archive.storeInt32(this.dataSources.size());
        archive.storeInt32(this.snapshots.size());
        Iterator iterator = this.snapshots.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            archive.storeInt32((Integer)entry.getKey());
            ((GlobalFormulaState.Snapshot)entry.getValue()).save(archive);
        }

        archive.endRecord();
        // Entries are written after the header record is closed, each through its own saveState,
        // and the entry count in the header tells the reader how many follow.
        iterator = this.dataSources.iterator();

        while(iterator.hasNext()) {
            ReportViewParameters parameters = (ReportViewParameters)iterator.next();
            parameters.saveState(archive, reportDocument);
        }

        // An empty 6211 record closes the parameter data.
        archive.startRecord(6211, SavedDataSchema.parameterSchema.getVersion(), 0);
        archive.endRecord();
    }

    public static ReportParameterSet load(ITslvInputRecordArchive archive, ReportDocument reportDocument) throws SaveLoadException, ArchiveException {
        ReportParameterSet parameterSet = new ReportParameterSet();
        parameterSet.readFrom(archive, reportDocument);
        return parameterSet;
    }

    private void readFrom(ITslvInputRecordArchive archive, ReportDocument reportDocument) throws SaveLoadException, ArchiveException {
        archive.loadNextRecord(6210, SavedDataSchema.parameterSchema.getVersion(), 6211);
        this.revision = archive.loadInt32();
        boolean isSameDocument = archive.loadBoolean();
        if (isSameDocument) {
            this.document = reportDocument;
        } else {
            int documentIndex = archive.loadInt32();
            // The owning document is found by its saved index, relative to the document passed in.
            this.document = reportDocument.getDocumentByIndex(documentIndex);
            assert this.document != null;
        }

        // This must run after document is assigned, because getProcessingInfo goes through it; the
        // loaded revision is written back to the document's processing info.
        this.getProcessingInfo().setParameterRevision(this.revision);
        int dataSourceCount = archive.loadInt32();
        int snapshotCount = archive.loadInt32();

        for(int i = 0; i < snapshotCount; ++i) {
            int key = archive.loadInt32();
            GlobalFormulaState.Snapshot snapshot = GlobalFormulaState.Snapshot.load(archive);
            this.snapshots.put(key, snapshot);
        }

        // Skips anything left in the header record beyond the fields read here, before the entries
        // are read.
        archive.skipRestOfRecord();

        for(int i = 0; i < dataSourceCount; ++i) {
            // Entries are read from the records that follow the header, in the order save wrote
            // them.
            ReportViewParameters parameters = ReportViewParameters.loadState(archive, reportDocument);
            this.dataSources.add(parameters);
        }

        // applyPrompts is called only when an entry has alerts, which matches the assertion it
        // makes on entry.
        if (this.hasAnyPrompt()) {
            this.applyPrompts();
        }

        archive.loadNextRecord(6211, SavedDataSchema.parameterSchema.getVersion(), 6211);
        archive.skipRestOfRecord();
    }

    // The root document uses -1, other documents their index.
    private int getSnapshotKey(ReportDocument reportDocument) {
        int key = -1;
        if (!reportDocument.isRoot()) {
            key = reportDocument.getIndex();
        }

        return key;
    }

    private GridBorderLine getProcessingInfo() {
        // Reaches the processing info through the document's data source manager, so document must
        // already be set.
        return ((DataSourceManager)this.document.getDataSourceManager()).getProcessingInfo();
    }
}
