/*
 * Holds one DocumentParameters entry per report document, for a main report and its subreports,
 * together with an id taken from the document session registry and an enabled flag. create builds
 * a set and runs synchronize, which makes the entries match the main document's current subreport
 * list and pushes each entry's updates to its document's summary store. saveTo writes a header
 * record, every entry and an empty closing record, and load reads them back in that order.
 * Equality and hashing ignore the id and the entry order.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.Association;
import com.jalrolor.reports.reportdefinition.IDataSourceParameters;
import com.jalrolor.reports.reportdefinition.IReportParameters;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.SavedDataSchema;

import java.util.ArrayList;

class ReportParameterSet
implements IReportParameters
{
    /**
     * The main report; entries may belong to it or to any of its subreports.
     */
    private ReportDocument document;
    /**
     * Entries are found by their document through lookup, so the helpers below keep at most one
     * entry per document.
     */
    private Association parameters;
    /**
     * Comes from the registry's getNextId for new sets, or is read from the archive and registered
     * on load.
     */
    private int documentId;
    private boolean enabled;
    
    /**
     * Used only by load; readFrom sets the document and id.
     */
    private ReportParameterSet() {
        this.document = null;
        this.parameters = new Association();
        this.documentId = 0;
        this.enabled = false;
    }
    
    /**
     * The document must be assigned before getParameterStore, which reaches the registry through
     * that document's data source manager.
     */
    private ReportParameterSet(final ReportDocument document) {
        this.document = null;
        this.parameters = new Association();
        this.documentId = 0;
        this.enabled = false;
        this.document = document;
        this.documentId = this.getParameterStore().getNextId();
    }
    
    /**
     * Gets a fresh id through the chained constructor and copies each entry, so changes to the
     * copy's entries do not touch the source. Because equals ignores the id, the copy can still
     * compare equal to the source.
     */
    public ReportParameterSet(final ReportParameterSet set) {
        this(set.document);
        this.enabled = set.enabled;
        for (final DocumentParameters element : (Iterable<DocumentParameters>)set.parameters) {
            this.parameters.add(new DocumentParameters(element));
        }
    }
    
    public static ReportParameterSet create(final ReportDocument reportDocument) {
        final ReportParameterSet set = new ReportParameterSet(reportDocument);
        set.synchronize();
        return set;
    }
    
    /**
     * Compares entries by document, not by position, so order does not matter. documentId is
     * ignored here, as in hashCode.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof ReportParameterSet)) {
            return false;
        }
        final ReportParameterSet set = (ReportParameterSet)o;
        if (this.enabled != set.enabled) {
            return false;
        }
        // Documents are compared by identity, not with equals.
        if (this.document != set.document) {
            return false;
        }
        final int size = this.parameters.size();
        if (size != set.parameters.size()) {
            return false;
        }
        // Sizes are already equal, so finding every entry of this set in the other set by document
        // is enough to match them.
        for (int i = 0; i < size; ++i) {
            final DocumentParameters documentParameters = (DocumentParameters)this.parameters.get(i);
            final DocumentParameters parameter = set.findParameter(documentParameters.getDocument());
            if (parameter == null) {
                return false;
            }
            if (!documentParameters.equals(parameter)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Entry hashes are summed so order does not change the result, which keeps it consistent with
     * equals. enabled adds 0 when true and 1 when false.
     */
    @Override
    public int hashCode() {
        int hashCode = 17;
        hashCode = 37 * hashCode + this.document.hashCode();
        int parametersHash = 0;
        for (final Object element : this.parameters) {
            parametersHash += element.hashCode();
        }
        hashCode = 37 * hashCode + parametersHash;
        hashCode = 37 * hashCode + (this.enabled ? 0 : 1);
        return hashCode;
    }
    
    @Override
    public ReportDocument getReportDocument() {
        return this.document;
    }
    
    /**
     * Returns null when no entry exists for the document.
     */
    DocumentParameters findParameter(final ReportDocument reportDocument) {
        return (DocumentParameters)this.parameters.lookup(reportDocument);
    }
    
    @Override
    public int getParameterCount() {
        return this.parameters.size();
    }
    
    /**
     * Indexes by position in the entry list, valid from 0 to getParameterCount() - 1.
     */
    @Override
    public IDataSourceParameters getDataSourceParameters(final int n) {
        return (IDataSourceParameters)this.parameters.get(n);
    }
    
    void addParameter(final DocumentParameters documentParameters) {
        this.addParameterWithState(documentParameters, null);
    }
    
    /**
     * Stores a copy that carries the given snapshot, so the caller's object is left unchanged; a
     * null snapshot, as addParameter passes, is set on the copy as well. Any existing entry for
     * the same document is removed first, and the new entry goes at the end.
     */
    void addParameterWithState(final DocumentParameters documentParameters, final GlobalFormulaState.Snapshot snapshot) {
        final DocumentParameters copy = new DocumentParameters(documentParameters);
        copy.setSnapshot(snapshot);
        this.removeParameter(documentParameters.getDocument());
        this.parameters.add(copy);
    }
    
    void removeParameter(final ReportDocument reportDocument) {
        final DocumentParameters documentParameters = (DocumentParameters)this.parameters.lookup(reportDocument);
        if (documentParameters != null) {
            this.parameters.remove(documentParameters);
        }
    }
    
    /**
     * Requires exactly one entry per document: with 2 subreports that means 3 entries, one for the
     * main report and one for each subreport. Every entry must also be consistent with the main
     * document's saved-data flag, which is used for the subreport entries too.
     */
    boolean isConsistent() {
        final int nsubreportDocuments = this.document.getNSubreportDocuments();
        if (this.getParameterCount() != nsubreportDocuments + 1) {
            return false;
        }
        final DocumentParameters parameter = this.findParameter(this.document);
        if (parameter == null) {
            return false;
        }
        final boolean hasSavedData = this.document.hasSavedData();
        if (!parameter.isConsistentWith(hasSavedData)) {
            return false;
        }
        for (int i = 0; i < nsubreportDocuments; ++i) {
            final DocumentParameters parameter2 = this.findParameter(this.document.getNthSubreportDocument(i));
            if (parameter2 == null) {
                return false;
            }
            if (!parameter2.isConsistentWith(hasSavedData)) {
                return false;
            }
        }
        return true;
    }
    
    void synchronize() {
        // drop entries whose document is neither the main report nor one of its subreports
        for (int i = this.parameters.size() - 1; i >= 0; --i) {
            final ReportDocument document = ((DocumentParameters)this.parameters.get(i)).getDocument();
            if (document != this.document) {
                boolean found = false;
                for (int nsubreportDocuments = this.document.getNSubreportDocuments(), j = 0; j < nsubreportDocuments; ++j) {
                    if (document == this.document.getNthSubreportDocument(j)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    this.parameters.remove(i);
                }
            }
        }
        // Adds missing entries, first for the main report and then for each subreport, so
        // afterwards every document has one.
        if (this.findParameter(this.document) == null) {
            this.parameters.add(new DocumentParameters(this.document, null));
        }
        for (int nsubreportDocuments2 = this.document.getNSubreportDocuments(), k = 0; k < nsubreportDocuments2; ++k) {
            final ReportDocument nthSubreportDocument = this.document.getNthSubreportDocument(k);
            if (this.findParameter(nthSubreportDocument) == null) {
                this.parameters.add(new DocumentParameters(nthSubreportDocument, null));
            }
        }
        // Each entry is updated with the main document's saved-data flag. The list it fills is
        // handed to that entry's own document's summary store and then cleared, so nothing carries
        // over to the next entry. The store must be a SummaryStore for the cast to hold.
        final boolean hasSavedData = this.document.hasSavedData();
        final ArrayList list = new ArrayList();
        for (int size = this.parameters.size(), l = 0; l < size; ++l) {
            final DocumentParameters documentParameters = (DocumentParameters)this.parameters.get(l);
            documentParameters.update(hasSavedData, list, null);
            ((SummaryStore)documentParameters.getDocument().getDataSourceManager().getSummaryStore()).update(list);
            list.clear();
        }
    }
    
    @Override
    public int getId() {
        return this.documentId;
    }
    
    @Override
    public boolean isEnabled() {
        return this.enabled;
    }
    
    void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }
    
    /**
     * The set is expected never to be empty here; synchronize always leaves at least the main
     * entry.
     */
    boolean hasPendingChanges() {
        CrystalAssert.check(!this.parameters.isEmpty());
        for (final DocumentParameters documentParameters : (Iterable<DocumentParameters>)this.parameters) {
            if (documentParameters.hasChanges()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Only marks the main entry dirty, and only when the main document has saved data; otherwise
     * nothing changes.
     */
    void commitChanges() {
        CrystalAssert.check(this.hasPendingChanges());
        if (this.document.hasSavedData()) {
            this.findParameter(this.document).setDirty(true);
        }
    }
    
    /**
     * reportDocument is the top-level document. When this set belongs to a subreport, its
     * subreport ID is written so that readFrom can resolve the document again.
     */
    void saveTo(final ITslvOutputRecordArchive stsvOutputRecordArchive, final ReportDocument reportDocument) throws SaveLoadException, ArchiveException {
        stsvOutputRecordArchive.startRecord(59, SavedDataSchema.CURRENT.getVersion(), 1);
        stsvOutputRecordArchive.writeNumber(this.documentId);
        final boolean isMainDocument = this.document == reportDocument;
        stsvOutputRecordArchive.writeBoolean(isMainDocument);
        if (!isMainDocument) {
            stsvOutputRecordArchive.writeString(this.document.getSubreportID());
        }
        // The entry count is written before the entries, because the loader needs it to know how
        // many DocumentParameters records follow.
        stsvOutputRecordArchive.writeNumber(this.parameters.size());
        stsvOutputRecordArchive.writeBoolean(this.enabled);
        stsvOutputRecordArchive.endRecord();
        for (final DocumentParameters documentParameters : (Iterable<DocumentParameters>)this.parameters) {
            documentParameters.saveTo(stsvOutputRecordArchive, reportDocument);
        }
        stsvOutputRecordArchive.startRecord(60, SavedDataSchema.CURRENT.getVersion(), 0);
        stsvOutputRecordArchive.endRecord();
    }
    
    public static ReportParameterSet load(final ITslvInputRecordArchive stsvInputRecordArchive, final ReportDocument reportDocument) throws SaveLoadException, ArchiveException {
        final ReportParameterSet set = new ReportParameterSet();
        set.readFrom(stsvInputRecordArchive, reportDocument);
        return set;
    }
    
    private void readFrom(final ITslvInputRecordArchive stsvInputRecordArchive, final ReportDocument document) throws SaveLoadException, ArchiveException {
        stsvInputRecordArchive.loadRecord(59, SavedDataSchema.CURRENT.getVersion(), 59);
        this.documentId = stsvInputRecordArchive.readNumber();
        // True means the set belongs to the document passed in; otherwise it is resolved by
        // subreport ID and must exist.
        if (stsvInputRecordArchive.readBoolean()) {
            this.document = document;
        }
        else {
            this.document = document.subreportDocumentFromID(stsvInputRecordArchive.readString());
            CrystalAssert.check(this.document != null);
        }
        this.getParameterStore().registerDocumentId(this.documentId);
        final int count = stsvInputRecordArchive.readNumber();
        // A header without the enabled flag leaves enabled false.
        if (stsvInputRecordArchive.getBytesLeft() > 0) {
            this.enabled = stsvInputRecordArchive.readBoolean();
        }
        stsvInputRecordArchive.endRecord();
        for (int i = 0; i < count; ++i) {
            // Entries are loaded against the top-level document passed in, not the resolved
            // this.document.
            final DocumentParameters documentParameters = DocumentParameters.load(stsvInputRecordArchive, document);
            this.parameters.add(documentParameters);
        }
        // Pending changes found on load are committed at once, which marks the main entry dirty if
        // the main document has saved data.
        if (this.hasPendingChanges()) {
            this.commitChanges();
        }
        stsvInputRecordArchive.loadRecord(60, SavedDataSchema.CURRENT.getVersion(), 60);
        stsvInputRecordArchive.endRecord();
    }
    
    /**
     * The document's data source manager must be a DataSourceManagerImpl for the cast to hold.
     */
    private DocumentSessionRegistry getParameterStore() {
        return ((DataSourceManagerImpl)this.document.getDataSourceManager()).getRegistry();
    }
}
