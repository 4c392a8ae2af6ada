package com.dranetor.reports.dataengine;

import com.torvevia.reports.dpom.processingplan.GlobalFormulaState.Snapshot;
import com.torvevia.reports.dpom.processingplan.SavedDataSchema;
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

/**
 * Parameter values for a report and its subreports.
 */
final class ReportParameters implements IReportParameters {
    /**
     * The top-level report of this object.
     */
    private ReportDocument reportDocument = null;

    /**
     * The parameters of the top-level report and all its subreports.
     */
    private Association<DataSourceParameters> dataSources = new Association<DataSourceParameters>();

    /**
     * Saved global formula state snapshots, keyed by report image id (-1 for the main report).
     */
    private Map<Integer, Snapshot> snapshots = new HashMap<Integer, Snapshot>();

    /**
     * The report parameters version.
     */
    private int version = 0;

    /**
     * Whether prompts are enabled.
     */
    private boolean promptsEnabled = false;

    /**
     * Constructor.
     */
    private ReportParameters() {
        // Empty.
    }

    /**
     * Constructor.
     * 
     * @param report
     *            The report whose parameters are represented by this object.
     */
    private ReportParameters(ReportDocument report) {
        // Initialize members.
        this.reportDocument = report;
        // Requires a report whose data source manager is a DataSourceManager; the version comes
        // from its saved data registry, not from any archive.
        this.version = getDataManager().getCurrentVersion();
    }

    /**
     * Copy constructor.
     * 
     * The data sources are copied by value.
     * 
     * @param rhs
     *            The object to copy from.
     */
    public ReportParameters(ReportParameters rhs) {
        // Goes through this(report), then takes the version and promptsEnabled from rhs.
        this(rhs.reportDocument);
        this.version = rhs.version;
        this.promptsEnabled = rhs.promptsEnabled;
        for (Iterator i = rhs.dataSources.iterator(); i.hasNext();) {
            DataSourceParameters src = (DataSourceParameters) i.next();
            // Each data source is copied, so changing the copy's parameters leaves rhs unchanged.
            DataSourceParameters copy = new DataSourceParameters(src);
            this.dataSources.add(copy);
        }
        for (Map.Entry entry : rhs.snapshots.entrySet()) {
            // Only the map is new; both objects refer to the same Snapshot instances.
            snapshots.put((Integer) entry.getKey(), (Snapshot) entry.getValue());
        }
    }

    /**
     * Create new parameter values for a report or subreport.
     * 
     * @param report
     *            The report for which new parameter values should be created.
     * @return The new report parameters.
     */
    public static ReportParameters create(ReportDocument report) {
        ReportParameters parameters = new ReportParameters(report);
        // Synchronizing adds parameters for the report and each subreport and registers a prompt
        // service, so a created object passes isConsistent from the start.
        parameters.synchronize();
        return parameters;
    }

    /**
     * Returns whether another object is equal to this object.
     * 
     * ReportParameter objects are considered equal when their members are equal. Data source parameters are matched by
     * their report documents.
     * 
     * @param obj
     *            The object to test for equality.
     * @return <code>true</code> if the object is equal to this object, <code>false</code> otherwise.
     */
    public boolean equals(final Object obj) {
        // Return false if the object is null.
        if (obj == null) {
            return false;
        }

        // Return false if the object does not have the same type.
        if (!(obj instanceof ReportParameters)) {
            return false;
        }

        // Compare report and data source parameters.
        ReportParameters rhs = (ReportParameters) obj;
        // Report documents are compared by identity.
        if (this.reportDocument != rhs.reportDocument) {
            return false;
        }
        final int count1 = this.dataSources.size();
        final int count2 = rhs.dataSources.size();
        if (count1 != count2) {
            return false;
        }

        // Compare the prompts enabled flag.
        if (promptsEnabled != rhs.isPromptsEnabled()) {
            return false;
        }

        // Compare the data source parameters.
        for (int i = 0; i < count1; i++) {
            DataSourceParameters dataSource = (DataSourceParameters) this.dataSources.get(i);
            DataSourceParameters dataSource2 = rhs.findParameters(dataSource.getReportDocument());
            if (dataSource2 == null) {
                return false;
            }
            if (!dataSource.equals(dataSource2)) {
                return false;
            }
        }
        if (!snapshots.equals(rhs.snapshots)) {
            return false;
        }
        return true;
    }

    /**
     * Return a hash code value for this object.
     * 
     * @return A hash code value for this object.
     */
    public int hashCode() {
        // Compute hash code.
        int hash = 17;
        // Throws NullPointerException if no report document has been set.
        hash = 37 * hash + reportDocument.hashCode();
        int dataSourcesHash = 0;
        for (Iterator i = dataSources.iterator(); i.hasNext();) {
            dataSourcesHash += i.next().hashCode();
        }
        hash = 37 * hash + dataSourcesHash;
        hash = 37 * hash + (promptsEnabled ? 1 : 0);
        hash = 37 * hash + snapshots.hashCode();

        return hash;
    }

    /**
     * Return the report document whose parameters are represented by this object.
     * 
     * @return The report document.
     */
    public ReportDocument getReportDocument() {
        return this.reportDocument;
    }

    /**
     * Return the data source parameters for a report document.
     * 
     * @param report
     *            The report document whose parameters to return.
     * @return The data source parameters.
     */
    DataSourceParameters findParameters(ReportDocument report) {
        // Callers treat a null result as "no parameters for this report".
        DataSourceParameters parameters = (DataSourceParameters) dataSources.fetchItem(report);
        return parameters;
    }

    /**
     * Return the saved global formula state for a report document.
     * 
     * @param report
     *            The report document whose snapshot to return.
     * @return The snapshot, or <code>null</code> if no state has been saved.
     */
    public Snapshot getSnapshot(ReportDocument report) {
        final int key = getSnapshotKey(report);
        // The main report's snapshot is always under -1, whatever its image id.
        return (Snapshot) snapshots.get(key);
    }

    /**
     * Return the number of data source parameters.
     * 
     * @return The number of data source parameters.
     */
    public int getDataSourceCount() {
        return this.dataSources.size();
    }

    /**
     * Return the parameters of a data source.
     * 
     * @param index
     *            The index of the data source, zero-based.
     * @return The data source.
     */
    public IDataSourceParameters getDataSourceParameters(int index) {
        return (IDataSourceParameters) this.dataSources.get(index);
    }

    /**
     * Add or replace the data source parameters and snapshot for a report document.
     * 
     * @param parameters
     *            The data source parameters to add. They are copied before they are stored.
     * @param snapshot
     *            The saved global formula state for the report document, or <code>null</code>.
     */
    void addParameters(DataSourceParameters parameters, Snapshot snapshot) {
        DataSourceParameters copy = new DataSourceParameters(parameters);
        ReportDocument reportDocument = parameters.getReportDocument();
        // Removing first keeps at most one entry per report document. It also drops the report's
        // old snapshot, so a null snapshot leaves the report with no snapshot at all.
        remove(reportDocument);
        dataSources.add(copy);

        final int key = getSnapshotKey(reportDocument);
        if (snapshot != null) {
            snapshots.put(key, snapshot);
        }
    }

    /**
     * Removes the data source parameters for a report document from this object.
     * 
     * @param report
     *            The report document whose parameters to remove.
     */
    void remove(ReportDocument report) {
        DataSourceParameters parameters = (DataSourceParameters) dataSources.fetchItem(report);
        if (parameters != null) {
            dataSources.remove(parameters);
        }

        final int imageId = getSnapshotKey(report);
        // The snapshot key is removed even when no data source entry was found.
        snapshots.remove(Integer.valueOf(imageId));
    }

    /**
     * Return whether this object is consistent with its top-level report document, that is, whether it contains
     * parameters for the report and each of its subreports.
     * 
     * @return <code>true</code> if this object is consistent, <code>false</code> otherwise.
     */
    boolean isConsistent() {
        List subreports = reportDocument.getSubreports();
        final int subReportCount = subreports.size();
        final int dataSourceCount = getDataSourceCount();
        // One entry for the top-level report plus one per subreport; with 2 subreports exactly 3
        // are required.
        if (dataSourceCount != 1 + subReportCount) {
            return false;
        }
        DataSourceParameters p = findParameters(this.reportDocument);
        if (p == null) {
            return false;
        }
        // The top-level report passes its own main-report flag; subreports below always pass true.
        if (!p.isConsistent(reportDocument.isMainReport())) {
            return false;
        }
        for (Iterator ii = subreports.iterator(); ii.hasNext();) {
            ReportDocument r = (ReportDocument) ii.next();
            p = findParameters(r);
            if (p == null) {
                return false;
            }
            if (!p.isConsistent(true)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Synchronizes this object to the structure of its top-level report document.
     * 
     * This method removes parameters for subreports which no longer exist and creates an empty set of parameters for
     * new subreports.
     */
    void synchronize() {
        // Remove parameters for subreport which no longer exist.
        for (int i = dataSources.size() - 1; i >= 0; i--) {
            DataSourceParameters dataSource = (DataSourceParameters) dataSources.get(i);
            ReportDocument subreport = dataSource.getReportDocument();
            // The top-level report is not in its own subreport list, so without this check it
            // would be removed.
            if (subreport == this.reportDocument) {
                continue; // don't remove root
            }

            boolean exists = false;
            for (Iterator j = reportDocument.getSubreports().iterator(); j.hasNext();) {
                ReportDocument report2 = (ReportDocument) j.next();
                if (subreport == report2) {
                    exists = true;
                    break;
                }
            }

            if (!exists) {
                this.dataSources.remove(i);
            }
        }

        // Create empty parameters for the report and for subreports that have none yet.
        if (findParameters(reportDocument) == null) {
            DataSourceParameters local = new DataSourceParameters(reportDocument, null);
            dataSources.add(local);
        }
        for (Iterator ii = reportDocument.getSubreports().iterator(); ii.hasNext();) {
            ReportDocument r = (ReportDocument) ii.next();
            DataSourceParameters p = findParameters(r);
            if (p == null) {
                DataSourceParameters local = new DataSourceParameters(r, null);
                dataSources.add(local);
            }
        }

        // Reconcile with parameters.
        final boolean inMainReport = reportDocument.isMainReport();
        // One list is reused for all data sources and cleared after each one, so every data source
        // starts from an empty list.
        List values = new ArrayList();

        // Pass the reconciled values of each data source to its report's parameter manager.
        final int size = dataSources.size();
        for (int i = 0; i < size; i++) {
            DataSourceParameters datasource = (DataSourceParameters) dataSources.get(i);
            datasource.reconcile(inMainReport, values, null); // values is empty here
            // Each report's data source manager must hold a DefaultParameterManager, or this cast
            // throws ClassCastException.
            final DefaultParameterManager localPM = (DefaultParameterManager) datasource.getReportDocument()
                .getDataSourceManager().getParameterManager();
            localPM.setParameters(values);
            values.clear();
        }

        // Register a prompt service backed by this object.
        PromptService promptService = new PromptService(this);
        // A new prompt service is registered every time synchronize runs.
        this.reportDocument.getServiceRegistry().register(promptService);
    }

    /**
     * @return the version
     */
    public int getVersion() {
        return this.version;
    }

    /**
     * @return the promptsEnabled
     */
    public boolean isPromptsEnabled() {
        return promptsEnabled;
    }

    /**
     * @param promptsEnabled
     *            the promptsEnabled to set
     */
    public void setPromptsEnabled(boolean promptsEnabled) {
        this.promptsEnabled = promptsEnabled;
    }

    /**
     * Returns whether at least one data source is waiting for parameter values.
     * @return <code>true</code> if a data source is waiting, <code>false</code> otherwise.
     */
    boolean hasPendingUpdates() {
        // Expects at least one data source.
        CrystalAssert.ASSERT(!this.dataSources.isEmpty());

        for (final Iterator i = this.dataSources.iterator(); i.hasNext();) {
            final DataSourceParameters parameters = (DataSourceParameters) i.next();
            if (parameters.isWaitingForValues()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Enables prompts for the data source of the main report.
     */
    void enablePrompts() {
        // Callers must first make sure a data source is waiting; readFrom checks hasPendingUpdates
        // before calling this.
        CrystalAssert.ASSERT(hasPendingUpdates());
        // Enable data source parameters in the main report.
        if (reportDocument.isMainReport()) {
            final DataSourceParameters rootDataSource = findParameters(reportDocument);
            rootDataSource.setPromptEnabled(true);
        }
    }

    /**
     * Saves these parameter values to a record archive.
     *
     * @param rw
     *            A record archive to which to write this object's state.
     * @param archiveBaseDoc
     *            The report document regarded as the top-level report of the archive. If this object belongs to
     *            another report, that report's image id is recorded.
     */
    void save(ITslvOutputRecordArchive rw, ReportDocument archiveBaseDoc)
    throws SaveLoadException, ArchiveException {
        // This record holds the version, the root flag, the data source count and the snapshots.
        // The data source records follow it, and an empty 6211 record closes the set. readFrom
        // reads them in exactly this order.
        rw.startRecord(6210, SavedDataSchema.parameters.getVersion(), 4);
        rw.storeInt32(this.version);

        // Save the associated root report document
        final boolean isMainReport = (this.reportDocument == archiveBaseDoc);
        rw.storeBoolean(isMainReport);
        // The image id is written only when the flag is false, and readFrom reads it only in that
        // case.
        if (!isMainReport) {
            rw.storeInt32(this.reportDocument.getImageId());
        }

        // The count is written here, but the data source records come only after this record ends.
        rw.storeInt32(dataSources.size());

        // Save the global formula state snapshots.
        rw.storeInt32(this.snapshots.size());
        // HashMap order is arbitrary; that does not matter because each snapshot is written right
        // after its key and re-keyed on load.
        for (Iterator i = this.snapshots.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            final int reportImageId = ((Integer) entry.getKey()).intValue();
            Snapshot snapshot = (Snapshot) entry.getValue();
            rw.storeInt32(reportImageId);
            snapshot.save(rw);
        }
        rw.endRecord();

        for (Iterator i = dataSources.iterator(); i.hasNext();) {
            DataSourceParameters parameters = (DataSourceParameters) i.next();
            parameters.save(rw, archiveBaseDoc);
        }
        rw.startRecord(6211, SavedDataSchema.parameters.getVersion(), 0);
        rw.endRecord();
    }

    /**
     * Loads parameter values from a record archive.
     *
     * @param rw
     *            A record archive from which to read this object's state.
     * @param archiveBaseDoc
     *            The report document regarded as the top-level report of the archive.
     * @return The loaded report parameters.
     */
    public static ReportParameters load(ITslvInputRecordArchive rw, ReportDocument archiveBaseDoc)
    throws SaveLoadException, ArchiveException {
        // The no-arg constructor skips the registry; the version and the report are read from the
        // archive.
        ReportParameters rp = new ReportParameters();
        rp.readFrom(rw, archiveBaseDoc);
        return rp;
    }

    /**
     * Initializes this object from a {@link ITslvInputRecordArchive record archive}.
     *
     * @param rw
     *            An archive to read from.
     * @param archiveBaseDoc
     *            The report document regarded as the top-level report of the archive. A recorded image id is resolved
     *            against it.
     */
    private void readFrom(ITslvInputRecordArchive rw, ReportDocument archiveBaseDoc) throws SaveLoadException,
    ArchiveException {
        rw.loadNextRecord(6210, SavedDataSchema.parameters.getVersion(), 6211);
        this.version = rw.loadInt32();

        // Load associated report document.
        final boolean isMainReport = rw.loadBoolean();
        if (isMainReport) {
            this.reportDocument = archiveBaseDoc;
        } else {
            // A non-main report is resolved by image id under the archive's base document.
            this.reportDocument = archiveBaseDoc.findReportByImageId(rw.loadInt32());
            assert this.reportDocument != null;
        }

        final SavedDataRegistry contextService = getDataManager();
        // The registry takes the archived version before the data source records are loaded.
        contextService.setCurrentVersion(this.version);

        final int dataSourceCount = rw.loadInt32();

        final int snapshotCount = rw.loadInt32();
        for (int i = 0; i < snapshotCount; i++) {
            final int reportImageId = rw.loadInt32();
            final Snapshot snapshot = Snapshot.load(rw);
            this.snapshots.put(reportImageId, snapshot);
        }

        // Skips any fields left in this record, so fields this method does not read are ignored.
        rw.skipRestOfRecord();

        // Load data source parameters and field values.
        for (int i = 0; i < dataSourceCount; i++) {
            DataSourceParameters parameters = DataSourceParameters.load(rw, archiveBaseDoc);
            dataSources.add(parameters);
        }

        // Enable prompts if a data source is waiting for parameter values.
        if (hasPendingUpdates()) {
            enablePrompts();
        }

        // Consumes the closing record written at the end of save.
        rw.loadNextRecord(6211, SavedDataSchema.parameters.getVersion(), 6211);
        rw.skipRestOfRecord();
    }

    /**
     * Returns the snapshot key of a report document.
     *
     * @param reportDocument
     *            The report whose key is returned.
     * @return The report image id, or -1 if the report is the main report.
     */
    private int getSnapshotKey(ReportDocument reportDocument) {
        // The main report maps to -1, so its snapshot key does not depend on its image id.
        int key = -1;
        if (!reportDocument.isMainReport()) {
            key = reportDocument.getImageId();
        }
        return key;
    }

    /**
     * Return the saved data registry of the report's data source manager.
     * 
     * @return The saved data registry.
     */
    private SavedDataRegistry getDataManager() {
        // The cast requires the report's data source manager to be a DataSourceManager.
        DataSourceManager manager = (DataSourceManager) reportDocument.getDataSourceManager();
        return manager.getSavedDataRegistry();
    }
}
