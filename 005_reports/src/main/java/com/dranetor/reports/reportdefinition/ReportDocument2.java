/*
 * Represents one report document in a tree held in an Apache POI OLE2 filesystem: a main document
 * plus subreport children that createChild builds. readContents opens the "Contents" stream and
 * hands it to readReportStructure, which reads a header record, builds the ReportDocument
 * definition, reads optional variable records and then decides whether to restore saved data
 * through the PersistableObject manager. writeReportContents writes the header, the definition,
 * the variable markers and a closing record, then moves the dirty flags into the data-changed and
 * refresh-pending state. Document-wide state lives on the main document, and subreports forward
 * queries and updates to it through getMainDocument. The formula service, the settings and the
 * static external-function caches are built on first use.
 */
package com.dranetor.reports.reportdefinition;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import com.dranetor.reports.common.DocumentLink;
import com.dranetor.reports.common.FileVersion;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.NamedObject;
import com.dranetor.reports.common.NamedObjectContainer;
import com.dranetor.reports.common.OpenMode;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.StructuredDocument;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.encryption.EncryptionContext;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.records.ReportInputStream;
import com.dranetor.reports.common.storage.RecordStreams;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.formulas.FormulaFunction;
import com.dranetor.reports.formulas.FormulaFunctionLibrary;
import com.dranetor.reports.formulas.FormulaFunctionSetupException;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.formulas.FunctionManager;
import com.dranetor.reports.reportdefinition.datainterface.DataInterface;
import com.dranetor.reports.reportdefinition.formulafunctions.FormulaFunctionDirectory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ReportDocument2 extends StructuredDocument implements NamedObjectContainer
{
    /**
     * Shared by every instance and assigned in the static initializer, under the category name of
     * ReportDocument rather than this class's own name.
     */
    private static Logger logger;
    /**
     * Static caches filled on the first call to getExternalFunctions or getExternalLibraries and
     * then reused by every document; null means not built yet.
     */
    private static FormulaFunction[] externalFunctions;
    private static FormulaFunctionLibrary[] externalLibraries;
    private static final String CONTENTS_STREAM_NAME = "Contents";
    private static final String PARAMETERS_STREAM_NAME = "ReportParametersStream 0l";
    /**
     * Set from the header record when loading and written back to it when saving; the public
     * accessors assert that the document is a subreport.
     */
    private String reportName;
    private FileVersion version;
    private ReportDocument reportDefinition;
    private boolean dataChanged;
    private boolean refreshPending;
    private boolean formatDirty;
    private boolean layoutDirty;
    /**
     * Advanced only on the main document; nextChangeNumber on a subreport forwards to the main
     * document's counter.
     */
    private int changeCounter;
    private boolean rowsPending;
    private boolean dataLoaded;
    /**
     * Restored from the header date and time and written back from them. After a load or a save it
     * is set to null unless useCurrentDateTime is in effect, so writeReportContents needs a
     * non-null value set again before it runs.
     */
    private DateTimeValue savedDateTime;
    private boolean useCurrentDateTime;
    private boolean pendingSave;
    private int subreportIndex;
    /**
     * Keys are lower-cased names, so registration and lookup ignore case; values are the
     * registered NamedObject instances.
     */
    private Map namedObjects;
    /**
     * Maps an Integer key to the next Integer that nextSequenceNumber will hand out for that key.
     */
    private Map sequenceCounters;
    private ReportFormulaClient formulaContext;
    private FormulaService formulaService;
    private NestedVariableManager settings;
    /**
     * Read from the header only when the saved-data flag is set, and otherwise left at 0;
     * openDataSourceStream builds a stream name from it.
     */
    private int savedDataSize;
    /**
     * The main document keeps the manager passed to openReport or openIfValid; each subreport
     * attaches the result of duplicate() on its parent's manager.
     */
    private final PersistableObject savedDataManager;
    
    /**
     * The entry name is the prefix, the number and an "l" suffix, so a savedDataSize of 3 looks up
     * "DataSourceManager 3l". POI's getEntry throws FileNotFoundException when no such entry
     * exists, and the cast fails with ClassCastException if the entry is a directory.
     */
    public DocumentInputStream openDataSourceStream() throws IOException {
        final DirectoryEntry root = this.getRootDirectory();
        final DocumentEntry entry = (DocumentEntry)root.getEntry("DataSourceManager " + this.savedDataSize + "l");
        return new DocumentInputStream(entry);
    }
    
    /**
     * Always discards the current definition and binds a fresh ReportDocument to this document,
     * then invalidates the document. An existing definition is only expected on a subreport, as
     * the assertion checks. Always returns true.
     */
    public boolean resetReportDefinition() {
        if (this.reportDefinition != null) {
            CrystalAssert.check(!this.isMainDocument(), "Failed Assert: !isMainDocument ()");
            this.reportDefinition = null;
        }
        this.reportDefinition = new ReportDocument(this);
        this.invalidate();
        return true;
    }
    
    /**
     * The reset comes first so that the data interface is built for, and attached to, the new
     * definition rather than the one being discarded.
     */
    public void applySettings(final FieldSortOrder fieldSortOrder) {
        this.resetReportDefinition();
        final DataInterface forReport = DataInterface.forReport(this.reportDefinition);
        this.reportDefinition.setDataInterface(forReport);
        this.reportDefinition.applySettings(fieldSortOrder);
    }
    
    /**
     * Called by the StructuredDocument base; the number n goes to the private child constructor.
     */
    protected StructuredDocument createChild(final int n) {
        return new ReportDocument2(this, n);
    }
    
    /**
     * Constructor for a main document: it has no parent, and the supplied manager is attached to
     * it.
     */
    private ReportDocument2(final PersistableObject savedDataManager) {
        this.namedObjects = new HashMap();
        this.sequenceCounters = new HashMap();
        this.savedDataSize = 0;
        this.version = FileVersion.DEFAULT;
        if (this.isMainDocument()) {}
        this.savedDataManager = savedDataManager;
        this.savedDataManager.attach(this);
    }
    
    /**
     * Constructor for a subreport. The parent must be non-null, and parentDocument is set
     * explicitly in addition to the super call.
     */
    private ReportDocument2(final ReportDocument2 parent, final int n) {
        super(parent, n);
        this.namedObjects = new HashMap();
        this.sequenceCounters = new HashMap();
        this.savedDataSize = 0;
        CrystalAssert.check(parent != null);
        this.parentDocument = parent;
        this.version = FileVersion.DEFAULT;
        if (this.isMainDocument()) {}
        // The subreport attaches the object returned by duplicate() on the parent's manager, not
        // the parent's manager itself.
        CrystalAssert.check(parent != null);
        (this.savedDataManager = parent.getSavedDataManager().duplicate()).attach(this);
    }
    
    int getSubreportIndex() {
        return this.subreportIndex;
    }
    
    void setSubreportIndex(final int subreportIndex) {
        this.subreportIndex = subreportIndex;
    }
    
    public FileVersion getVersion() {
        return this.version;
    }
    
    public String getReportName() {
        CrystalAssert.check(!this.isMainDocument(), "Failed Assert: !isMainDocument ()");
        return this.reportName;
    }
    
    public void setReportName(final String reportName) {
        CrystalAssert.check(!this.isMainDocument(), "Failed Assert: !isMainDocument ()");
        this.reportName = reportName;
    }
    
    /**
     * Shorthand for markChangedIn with the second flag false.
     */
    public void markChanged(final boolean b) {
        this.markChangedIn(b, false);
    }
    
    /**
     * Does nothing while the definition is in the middle of a structure change. Otherwise, a true
     * argument resets the saved-data manager.
     */
    public void markChangedIn(final boolean b, final boolean b2) {
        if (this.reportDefinition != null && this.reportDefinition.isStructureChanging()) {
            return;
        }
        if (b) {
            CrystalAssert.check(false);
        }
        if (b) {
            this.flushSavedData();
        }
    }
    
    private void flushSavedData() {
        if (this.savedDataManager != null) {
            this.savedDataManager.reset();
        }
    }
    
    public ReportDocument getReportDefinition() {
        return this.reportDefinition;
    }
    
    /**
     * Precondition: the definition is non-null and in its structure-changing state.
     * readReportStructure later asserts that this field is the same object that
     * ReportDocument.load returned.
     */
    public void setReportDefinition(final ReportDocument reportDefinition) {
        CrystalAssert.check(reportDefinition != null);
        CrystalAssert.check(reportDefinition.isStructureChanging(), "Failed Assert: reportDefinition_.reportStructureIsChanging ()");
        this.reportDefinition = reportDefinition;
    }
    
    boolean isPendingSave() {
        return this.pendingSave;
    }
    
    void setPendingSave(final boolean pendingSave) {
        this.pendingSave = pendingSave;
    }
    
    /**
     * Recurses depth first through every child subreport.
     */
    public void setSubreportsChanged(final boolean subreportsChanged) {
        for (int subreportCount = this.getSubreportCount(), i = 0; i < subreportCount; ++i) {
            this.getSubreport(i).setSubreportsChanged(subreportsChanged);
        }
    }
    
    /**
     * Only the main document's flag counts; a subreport always answers with the main document's
     * value.
     */
    public boolean isDataLoaded() {
        if (!this.isMainDocument()) {
            return this.getMainDocument().isDataLoaded();
        }
        return this.dataLoaded;
    }
    
    public ReportFormulaClient getFormulaContext() {
        if (this.formulaContext == null) {
            this.formulaContext = new ReportFormulaClient(this);
        }
        return this.formulaContext;
    }
    
    /**
     * Built on first call. The built-in function directory must register, or the call logs the
     * error and throws IllegalStateException. Errors from external functions are collected into a
     * list and only logged, so a bad external function does not stop the service from being
     * returned.
     */
    public FormulaService getFormulaService() {
        if (this.formulaService == null) {
            this.formulaService = new FormulaService(this.getFormulaContext());
            final FunctionManager functionManager = this.formulaService.getFunctionManager();
            try {
                functionManager.addDirectory(FormulaFunctionDirectory.getInstance());
            }
            catch (FormulaFunctionSetupException ex) {
                ReportDocument2.logger.error((Object)"Failed to setup the formula service!", (Throwable)ex);
                throw new IllegalStateException("Failed to setup the formula service!");
            }
            final ArrayList<FormulaFunctionSetupException> list = new ArrayList<FormulaFunctionSetupException>();
            functionManager.addExternalFunctions(getExternalFunctions(), list);
            for (int i = 0; i < list.size(); ++i) {
                ReportDocument2.logger.error((Object)"Error in external function", (Throwable)list.get(i));
            }
        }
        return this.formulaService;
    }
    
    /**
     * Created once from the external libraries and cached for all documents.
     */
    private static FormulaFunction[] getExternalFunctions() {
        if (ReportDocument2.externalFunctions == null) {
            ReportDocument2.externalFunctions = FunctionManager.createExternalFunctionInstances(getExternalLibraries());
        }
        return ReportDocument2.externalFunctions;
    }
    
    /**
     * Each library setup error is logged on its own and then dropped; the cache is assigned
     * whether or not any errors occurred.
     */
    private static FormulaFunctionLibrary[] getExternalLibraries() {
        if (ReportDocument2.externalLibraries == null) {
            final ArrayList<FormulaFunctionSetupException> list = new ArrayList<FormulaFunctionSetupException>();
            ReportDocument2.externalLibraries = FunctionManager.createExternalFunctionLibraries(getExternalLibraryNames(), list);
            for (int i = 0; i < list.size(); ++i) {
                ReportDocument2.logger.error((Object)"Error in external library", (Throwable)list.get(i));
            }
        }
        return ReportDocument2.externalLibraries;
    }
    
    /**
     * Returns an empty array, so the external library list is built from no names.
     */
    private static String[] getExternalLibraryNames() {
        return new String[0];
    }
    
    /**
     * Built on first use. A subreport's settings use the main document's settings as their parent,
     * which creates the main settings if needed; the main document's settings have a null parent.
     */
    public NestedVariableManager getSettings() {
        if (this.settings == null) {
            NestedVariableManager settings = null;
            if (!this.isMainDocument()) {
                settings = this.getMainDocument().getSettings();
            }
            this.settings = new NestedVariableManager(settings);
        }
        return this.settings;
    }
    
    /**
     * Pre-increment, so the first number returned is 1, then 2, and so on, shared across the whole
     * document tree.
     */
    public int nextChangeNumber() {
        if (this.isMainDocument()) {
            return ++this.changeCounter;
        }
        return this.getMainDocument().nextChangeNumber();
    }
    
    public ReportDocument2 getMainDocument() {
        return (ReportDocument2)this.getRootDocument();
    }
    
    public int getSubreportCount() {
        return this.getChildCount();
    }
    
    /**
     * Only the main document's direct children are scanned, with a case-sensitive compareTo. The
     * first child whose name matches decides the result: true if it is a different document, false
     * if it is the given one. For example, with children "A" and "B", asking for "B" with B itself
     * returns false, and with any other document returns true.
     */
    public boolean hasDuplicateSubreportName(final String s, final ReportDocument2 reportDocument2) {
        CrystalAssert.check(false, "hasSubreportDocument");
        final ReportDocument2 mainDocument = this.getMainDocument();
        for (int subreportCount = mainDocument.getSubreportCount(), i = 0; i < subreportCount; ++i) {
            final ReportDocument2 subreport = mainDocument.getSubreport(i);
            CrystalAssert.check(subreport != null);
            if (s.compareTo(subreport.getReportName()) == 0) {
                if (subreport != reportDocument2) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }
    
    public ReportDocument2 getSubreport(final int n) {
        return (ReportDocument2)this.getChild(n);
    }
    
    public ReportDocument2 getSubreportByNumber(final int n) {
        return (ReportDocument2)this.findChild(n);
    }
    
    private boolean isFormatCurrent() {
        CrystalAssert.check(false);
        return false;
    }
    
    private void assertNotSubreport() {
        CrystalAssert.check(false);
    }
    
    public void onSubreportAdded(final ReportDocument2 reportDocument2) {
        CrystalAssert.check(false);
    }
    
    public void onSubreportRemoved(final ReportDocument2 reportDocument2) {
        CrystalAssert.check(false);
    }
    
    private boolean isDataChanged() {
        return this.dataChanged;
    }
    
    private void setDataChanged(final boolean b) {
        this.setDataChangedRecursive(b, false);
    }
    
    /**
     * When called on a subreport with the second flag false, the call goes to the main document,
     * which then pushes the value down to every subreport with the flag true, so the whole tree
     * ends in one state. Setting true also clears rowsPending; setting false also clears
     * refreshPending.
     */
    private void setDataChangedRecursive(final boolean dataChanged, final boolean b) {
        if (!this.isMainDocument() && !b) {
            this.getMainDocument().setDataChangedRecursive(dataChanged, false);
            return;
        }
        if (dataChanged) {
            this.dataChanged = true;
            this.rowsPending = false;
        }
        else {
            this.dataChanged = false;
            this.refreshPending = false;
        }
        for (int subreportCount = this.getSubreportCount(), i = 0; i < subreportCount; ++i) {
            this.getSubreport(i).setDataChangedRecursive(dataChanged, true);
        }
    }
    
    private boolean isRefreshPending() {
        return this.refreshPending;
    }
    
    private void setRefreshPending(final boolean b) {
        this.setRefreshPendingRecursive(b, false);
    }
    
    /**
     * Routed through the main document like setDataChangedRecursive. Each document becomes
     * refresh-pending only if its own dataChanged is already true, so setDataChanged(true) must
     * come first; readReportStructure and writeReportContents keep that order.
     */
    private void setRefreshPendingRecursive(final boolean refreshPending, final boolean b) {
        if (!this.isMainDocument() && !b) {
            this.getMainDocument().setRefreshPendingRecursive(refreshPending, false);
            return;
        }
        if (refreshPending && this.isDataChanged()) {
            this.refreshPending = true;
        }
        else {
            this.refreshPending = false;
        }
        for (int subreportCount = this.getSubreportCount(), i = 0; i < subreportCount; ++i) {
            this.getSubreport(i).setRefreshPendingRecursive(refreshPending, true);
        }
    }
    
    private boolean hasSavedData() {
        return this.dataSaved;
    }
    
    /**
     * Returns true whether or not anything changed, and does nothing if the value is unchanged.
     * Clearing the flag also detaches the link's target when a link exists.
     */
    private boolean setHasSavedData(final boolean dataSaved) {
        if (this.dataSaved == dataSaved) {
            return true;
        }
        this.dataSaved = dataSaved;
        if (this.dataSaved) {
            CrystalAssert.check(false);
        }
        else {
            final DocumentLink link = this.getLink();
            if (link != null) {
                link.setTarget(null);
            }
        }
        return true;
    }
    
    /**
     * Forwards to the main document; returns null when no date-time is stored.
     */
    public DateValue getSavedDate() {
        if (!this.isMainDocument()) {
            return this.getMainDocument().getSavedDate();
        }
        return (this.savedDateTime == null) ? null : this.savedDateTime.getDateValue();
    }
    
    public TimeValue getSavedTime() {
        if (!this.isMainDocument()) {
            return this.getMainDocument().getSavedTime();
        }
        return (this.savedDateTime == null) ? null : this.savedDateTime.getTimeValue();
    }
    
    public DateTimeValue getSavedDateTime() {
        return this.isMainDocument() ? this.savedDateTime : this.getMainDocument().getSavedDateTime();
    }
    
    /**
     * Stores the values on this document even when it is a subreport, while the getters above read
     * the main document's values.
     */
    public void setSavedDateTime(final DateTimeValue savedDateTime, final boolean useCurrentDateTime) {
        this.savedDateTime = savedDateTime;
        this.useCurrentDateTime = useCurrentDateTime;
    }
    
    boolean isUsingCurrentDateTime() {
        if (this.isMainDocument()) {
            return this.useCurrentDateTime;
        }
        return this.getMainDocument().isUsingCurrentDateTime();
    }
    
    public void refreshFromMain() {
        if (!this.isMainDocument()) {
            ((ReportDocument2)this.getRootDocument()).refreshFromMain();
        }
    }
    
    /**
     * Builds a main document around the given manager and loads it; any exception propagates, so
     * no half-loaded document is returned.
     */
    public static ReportDocument2 openReport(final String s, final OpenMode mode, final boolean b, final PersistableObject persistableObject) throws FileNotFoundException, ReportException, ArchiveException {
        final ReportDocument2 reportDocument2 = new ReportDocument2(persistableObject);
        reportDocument2.load(s, mode, b);
        return reportDocument2;
    }
    
    protected void load(final String s, final OpenMode mode, final boolean b) throws FileNotFoundException, ReportException, ArchiveException {
        if (ReportDocument2.logger.isInfoEnabled()) {
            ReportDocument2.logger.info((Object)("Loading '" + s + "' in '" + mode + "' mode."));
        }
        super.load(s, mode, b);
        if (ReportDocument2.logger.isInfoEnabled()) {
            ReportDocument2.logger.info((Object)"Done loading report.");
        }
    }
    
    protected void prepareChild(final int n) {
    }
    
    /**
     * The EncryptionContext is filled in while the stream opens and is stored with setEncryption
     * before parsing starts. An IOException is rethrown as ReportException. A close failure is
     * only logged, so it cannot hide an exception thrown by readReportStructure.
     */
    protected void readContents(final boolean b) throws ReportException, ArchiveException {
        ReportInputStream stream = null;
        try {
            final EncryptionContext encryption = new EncryptionContext();
            stream = RecordStreams.openInputStream(this.getRootDirectory(), CONTENTS_STREAM_NAME, 1792, encryption);
            this.setEncryption(encryption);
        }
        catch (IOException ex) {
            ReportDocument2.logger.error((Object)ex);
            throw new ReportException(ReportDefinitionResources.getFactory(), "FailedToGetReportContentStream", ex);
        }
        try {
            this.readReportStructure(stream, b);
        }
        finally {
            try {
                stream.close();
            }
            catch (ArchiveException ex2) {
                ReportDocument2.logger.error((Object)"Exception trying to close the contents storage stream");
            }
        }
    }
    
    /**
     * On the main document, formula sets are rebuilt and referenced variables collected for each
     * definition reached through getSubreport, then for its own definition, before any record is
     * written.
     */
    protected void writeReportContents(final ITslvOutputRecordArchive reportEventListener, final SectionKind savedDataFormat) throws ReportException, ArchiveException {
        if (this.isMainDocument()) {
            this.reportDefinition.clearFormulaSet();
            this.reportDefinition.ensureFormulaSet();
            for (int areaSectionPairCountWithSubs = this.reportDefinition.getAreaSectionPairCountWithSubs(), i = 0; i < areaSectionPairCountWithSubs; ++i) {
                final ReportDocument reportDefinition = this.reportDefinition.getSubreport(i).getReportDefinition();
                reportDefinition.clearFormulaSet();
                reportDefinition.ensureFormulaSet();
                reportDefinition.collectReferencedVariables();
            }
            this.reportDefinition.collectReferencedVariables();
        }
        final SerializationLevel serializationLevel = SerializationLevel.CURRENT_ALIAS;
        final SectionKind sectionKind = savedDataFormat;
        // The header record's field order matches the sequence readReportStructure reads: version
        // parts, a boolean, the name, a byte, the date, the time, useCurrentDateTime, then the
        // flags.
        reportEventListener.startRecord(100, 1792, 4);
        reportEventListener.storeInt16s(this.version.getMajor());
        reportEventListener.storeInt16s(this.version.getMinor());
        reportEventListener.storeInt16u(this.version.getBuild());
        reportEventListener.storeBoolean(false);
        reportEventListener.storeString(this.reportName);
        reportEventListener.storeInt8s(0);
        reportEventListener.storeInt32(DateValue.getCRDate(this.savedDateTime.getDateValue()));
        reportEventListener.storeInt32(TimeValue.getCRTime(this.savedDateTime.getTimeValue()));
        reportEventListener.storeBoolean(this.useCurrentDateTime);
        final boolean dataChanged = this.isDataChanged();
        final boolean refreshPending = this.isRefreshPending();
        // 0x2: data changed or format dirty, 0x1: refresh pending or layout dirty
        int n = 0;
        // Example: dataChanged false, formatDirty true, refreshPending true, layoutDirty false
        // gives n = 0x2 | 0x1 = 3.
        if (dataChanged || this.formatDirty) {
            n |= 0x2;
        }
        if (refreshPending || this.layoutDirty) {
            n |= 0x1;
        }
        reportEventListener.storeInt32(n);
        // The reader takes this boolean as the saved-data flag. The constant true is read back as
        // the has-variables flag, which matches the variable marker records that are always
        // written below.
        reportEventListener.storeBoolean(dataChanged);
        reportEventListener.storeBoolean(true);
        if (!this.isMainDocument() || !this.hasSavedData()) {
            CrystalAssert.check(false);
        }
        // saveCommon must stay at this position, because the reader calls loadCommon right after
        // the two booleans.
        super.saveCommon(reportEventListener);
        // Written only when dataChanged is true, matching the reader, which reads this int32 only
        // when the saved-data flag is set and stores it in savedDataSize.
        if (dataChanged) {
            reportEventListener.storeInt32(this.getDataSourceIndex());
        }
        CrystalAssert.check(false);
        reportEventListener.storeInt16s(serializationLevel.getLevel());
        CrystalAssert.check(false);
        reportEventListener.storeInt32(0);
        reportEventListener.storeBoolean(this.dataSaved);
        reportEventListener.storeInt16s(sectionKind.getValue());
        reportEventListener.endRecord();
        // The definition's records follow the header. Empty records 276 and 277 bracket the
        // settings variables, and empty record 101 closes the structure, in the order the reader
        // expects.
        this.reportDefinition.write(reportEventListener);
        reportEventListener.startRecord(276, 1792, 0);
        reportEventListener.endRecord();
        this.getSettings().writeVariables(reportEventListener);
        reportEventListener.startRecord(277, 1792, 0);
        reportEventListener.endRecord();
        CrystalAssert.check(false);
        this.writeStructureExtras(reportEventListener);
        reportEventListener.startRecord(101, 1792, 0);
        reportEventListener.endRecord();
        final SectionKind currentFormat = SectionKind.PAGE;
        CrystalAssert.check(sectionKind.isByteKind(), "Failed Assert: savedDataFormat.isCurrentFormat ()");
        // After the write, the document's data format is set to the PAGE kind's value.
        this.setDataFormat(currentFormat.getValue());
        if (this.savedDataManager != null) {}
        if (dataChanged) {
            CrystalAssert.check(false);
        }
        else {
            CrystalAssert.check(false);
        }
        CrystalAssert.check(false);
        // Pending format and layout changes become document state only after a successful write.
        // formatDirty is handled first, because setRefreshPending only sticks where dataChanged is
        // already true.
        if (this.isMainDocument()) {
            if (this.formatDirty) {
                this.setDataChanged(true);
                this.formatDirty = false;
            }
            if (this.layoutDirty) {
                this.setRefreshPending(true);
                this.layoutDirty = false;
            }
        }
        // isUsingCurrentDateTime reads the main document's flag, so a subreport's stored date-time
        // is cleared or kept according to the main document.
        if (!this.isUsingCurrentDateTime()) {
            this.savedDateTime = null;
        }
        if (this.isMainDocument()) {
            CrystalAssert.check(false);
            this.afterWrite();
        }
    }
    
    /**
     * Every document gets the same expected external libraries: the main document reads them from
     * the ReportInfoLoader on the root directory, and subreports copy the main document's list.
     * getFormulaService is called first, so the service exists before the definition loads.
     */
    protected void readReportStructure(final ReportInputStream reportInputStream, final boolean b) throws ReportException, ArchiveException {
        final FunctionManager functionManager = this.getFormulaService().getFunctionManager();
        if (this.isMainDocument()) {
            final ReportInfoLoader reportInfoLoader = new ReportInfoLoader();
            reportInfoLoader.load(this.getRootDirectory());
            functionManager.setExpectedExternalFunctionLibraries(reportInfoLoader.getFormulas());
        }
        else {
            functionManager.setExpectedExternalFunctionLibraries(this.getMainDocument().getFormulaService().getFunctionManager().getExpectedExternalFunctionLibraries());
        }
        reportInputStream.readRecordHeader(100, 1792, 101);
        final int major = reportInputStream.readInt16();
        final int minor = reportInputStream.readInt16();
        final int build = reportInputStream.readUInt16();
        this.version = new FileVersion(major, minor, build);
        // The version is stored before this check. A major version of 9 throws, while 10 and above
        // continue.
        if (major < 10) {
            throw new ReportException(ReportDefinitionResources.getFactory(), "Pre90ReportsNotSupported");
        }
        reportInputStream.readBoolean();
        this.reportName = reportInputStream.readString();
        reportInputStream.readInt8();
        final int crDate = reportInputStream.readInt32();
        final int crTime = reportInputStream.readInt32();
        this.savedDateTime = DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(crDate), TimeValue.fromCRTime(crTime));
        this.useCurrentDateTime = reportInputStream.readBoolean();
        // Bits 0x2 and 0x1 are applied near the end, once saved data has been handled.
        final int flags = reportInputStream.readFlags();
        // Not final because later checks can veto loading saved data: compile failure, data
        // format, legacy level or the second argument.
        boolean loadSavedData = reportInputStream.readBoolean();
        final boolean hasVariables = reportInputStream.readBoolean();
        super.loadCommon(reportInputStream);
        if (loadSavedData) {
            this.savedDataSize = reportInputStream.readInt32();
        }
        // Optional fields, read only while the record has bytes left.
        if (reportInputStream.bytesRemaining() > 0) {
            reportInputStream.readInt32();
            reportInputStream.readInt32();
            reportInputStream.readInt32();
            reportInputStream.readInt32();
            reportInputStream.readInt32();
            reportInputStream.readInt32();
            reportInputStream.readInt32();
            reportInputStream.readInt32();
            reportInputStream.readInt32();
            reportInputStream.readInt32();
        }
        SerializationLevel serializationLevel;
        // When the record has no bytes left, ALL_INSTANCE is used.
        if (reportInputStream.bytesRemaining() > 0) {
            serializationLevel = SerializationLevel.fromLevel(reportInputStream.readInt16());
        }
        else {
            serializationLevel = SerializationLevel.ALL_INSTANCE;
        }
        // The count and the (int32, string) pairs after it are read only to skip them.
        if (reportInputStream.bytesRemaining() > 0) {
            for (int count = reportInputStream.readInt32(), i = 0; i < count; ++i) {
                reportInputStream.readInt32();
                reportInputStream.readString();
            }
        }
        if (reportInputStream.bytesRemaining() > 0) {
            this.dataSaved = reportInputStream.readBoolean();
        }
        SectionKind dataFormat;
        // When absent, the data format is derived from the number of the serialization level.
        if (reportInputStream.bytesRemaining() > 0) {
            dataFormat = SectionKind.fromValue(reportInputStream.readInt16());
        }
        else {
            dataFormat = SectionKind.fromValue(serializationLevel.getLevel());
        }
        reportInputStream.endRecord();
        // A leftover definition is dropped before ReportDocument.load builds the new one; the
        // assertion allows this only on a subreport.
        if (this.reportDefinition != null) {
            CrystalAssert.check(!this.isMainDocument(), "Failed Assert: !isMainDocument ()");
            this.reportDefinition = null;
        }
        if (ReportDocument2.logger.isInfoEnabled()) {
            ReportDocument2.logger.info((Object)"Loading report definition.");
        }
        final ReportDocument load = ReportDocument.load(reportInputStream, this);
        CrystalAssert.check(this.reportDefinition == load, "Failed Assert: reportDefinition == reportDefinition_");
        CrystalAssert.check(this.reportDefinition != null);
        // When the flag is false, records 276 and 277 and the variables are not expected in the
        // stream.
        if (hasVariables) {
            reportInputStream.readRecordHeader(276, 1792, 101);
            reportInputStream.endRecord();
            this.getSettings().readVariables(reportInputStream);
            reportInputStream.readRecordHeader(277, 1792, 101);
            reportInputStream.endRecord();
        }
        this.loadStructureExtras(reportInputStream);
        reportInputStream.readRecordHeader(101, 1792, 101);
        reportInputStream.endRecord();
        this.finishLoading(b);
        try {
            if (ReportDocument2.logger.isDebugEnabled()) {
                ReportDocument2.logger.debug((Object)"End changing report structure.");
            }
            // If the loaded formulas fail to compile, only the saved data is given up; loading the
            // report continues.
            this.reportDefinition.endChangingReportStructure(false);
        }
        catch (ReportDefinitionException2 reportDefinitionException2) {
            loadSavedData = false;
            ReportDocument2.logger.error((Object)"Loaded formulas failed to compile.  Discarding saved data.");
        }
        if (this.isMainDocument()) {
            final boolean saveDataFlag = this.reportDefinition.getSaveDataFlag();
            this.reportDefinition.setSaveDataFlag(saveDataFlag);
        }
        // Saved data is skipped for a long-kind format at a legacy level, for a format above the
        // byte kind or the DETAIL kind, and whenever the second argument is true.
        if (dataFormat.isLongKind() && serializationLevel.isLegacy()) {
            loadSavedData = false;
        }
        if (dataFormat.isAboveByteKind() || dataFormat == SectionKind.DETAIL) {
            loadSavedData = false;
        }
        if (b) {
            loadSavedData = false;
        }
        if (loadSavedData) {
            if (ReportDocument2.logger.isInfoEnabled()) {
                ReportDocument2.logger.info((Object)"Loading saved data.");
            }
            // n records whether the manager's flush succeeded. A failure logs a warning, skips the
            // saved data and clears dataChanged across the tree.
            int n = 1;
            try {
                this.savedDataManager.flush();
            }
            catch (CrystalException ex) {
                ReportDocument2.logger.log(Level.WARN, (Object)"Exception occurred while loading saved data.  Saved data will be discarded.", (Throwable)ex);
                n = 0;
            }
            if (n != 0) {
                this.loadParameters(dataFormat);
                final PersistableObject savedDataManager = this.getSavedDataManager();
                // Order: parameters first (main document only), then saveWith, loadWith and, if
                // the definition reports unsaved parameters, save on the same stream.
                savedDataManager.saveWith(reportInputStream, this);
                savedDataManager.loadWith(reportInputStream, this);
                if (this.reportDefinition.hasUnsavedParameters()) {
                    savedDataManager.save(reportInputStream);
                }
            }
            else {
                loadSavedData = false;
                this.setDataChanged(false);
            }
        }
        // The flags only count when the second argument is false. Example: flags 3 sets both bits,
        // so dataChanged and refreshPending both become true; flags 2 gives dataChanged true and
        // refreshPending false; a true second argument gives both false. Because the setters route
        // through the main document, a subreport's flags end up deciding the state of the whole
        // tree.
        final boolean b2 = (flags & 0x2) != 0x0 && !b;
        final boolean b3 = (flags & 0x1) != 0x0 && !b;
        if (b3) {
            this.setDataChanged(true);
            this.setRefreshPending(true);
        }
        else {
            this.setDataChanged(b2);
            this.setRefreshPending(b3);
        }
        // The main document applies subreport margins, while subreports apply the default margins.
        if (this.isMainDocument()) {
            this.reportDefinition.applySubreportMargins();
        }
        else {
            this.reportDefinition.applyDefaultMargins();
        }
        if (!this.isUsingCurrentDateTime()) {
            this.savedDateTime = null;
        }
    }
    
    /**
     * Does nothing on a subreport. The parameters stream is opened without encryption, an
     * IOException becomes a ReportException, and a close failure is only logged as a warning.
     */
    private void loadParameters(final SectionKind sectionKind) throws ReportException, ArchiveException {
        if (!this.isMainDocument()) {
            return;
        }
        ReportInputStream stream = null;
        try {
            stream = RecordStreams.openInputStream(this.getRootDirectory(), PARAMETERS_STREAM_NAME, 1792, (EncryptionContext)null);
        }
        catch (IOException ex) {
            ReportDocument2.logger.error((Object)ex);
            throw new ReportException(ReportDefinitionResources.getFactory(), "FailedToLoadReportParameters", ex);
        }
        try {
            this.savedDataManager.readFrom(stream);
        }
        finally {
            try {
                stream.close();
            }
            catch (ArchiveException ex2) {
                ReportDocument2.logger.warn((Object)"Parameters stream was not closed properly");
            }
        }
    }
    
    public DirectoryEntry getRootDirectory() {
        return super.getRootDirectory();
    }
    
    /**
     * Names are compared case-insensitively. Returns true if the object is newly added or is
     * already the one registered; returns false, without replacing anything, when a different
     * object holds the name. For example, "Total" and later another object named "TOTAL" gives
     * false.
     */
    public boolean registerNamedObject(final NamedObject namedObject) {
        CrystalAssert.check(namedObject != null);
        final String lowerCase = namedObject.getName().toLowerCase();
        final Object existing = this.getNamedObject(lowerCase);
        if (existing != null) {
            return existing == namedObject;
        }
        this.namedObjects.put(lowerCase, namedObject);
        return true;
    }
    
    /**
     * The object must be registered under its lower-cased name, as the assertion checks; returns
     * whether an entry was removed.
     */
    public boolean unregisterNamedObject(final NamedObject namedObject) {
        CrystalAssert.check(namedObject != null);
        final String lowerCase = namedObject.getName().toLowerCase();
        CrystalAssert.check(this.getNamedObject(lowerCase) == namedObject, "Failed Assert: lookupNamedObject (name) == object");
        return this.namedObjects.remove(lowerCase) != null;
    }
    
    /**
     * String.toLowerCase() uses the default locale, so keys depend on that locale.
     */
    public Object getNamedObject(final String s) {
        final String lowerCase = s.toLowerCase();
        return this.namedObjects.get(lowerCase);
    }
    
    /**
     * Each key has its own counter starting at 1. The first call with 5 returns 1 and the second
     * returns 2, while key 7 still starts at 1. The stored value wraps to Integer.MIN_VALUE after
     * Integer.MAX_VALUE.
     */
    public int nextSequenceNumber(final int n) {
        final Integer n2 = new Integer(n);
        Integer n3 = (Integer)this.sequenceCounters.get(n2);
        if (n3 == null) {
            n3 = new Integer(1);
        }
        final int value = n3;
        n3 = new Integer(value + 1);
        this.sequenceCounters.put(n2, n3);
        return value;
    }
    
    /**
     * Called after the variable records and before closing record 101; writeStructureExtras is
     * called at the same position when writing.
     */
    private void loadStructureExtras(final ReportInputStream reportInputStream) throws ReportException, ArchiveException {
    }
    
    private void writeStructureExtras(final ITslvOutputRecordArchive reportEventListener) throws ReportException, ArchiveException {
    }
    
    /**
     * Builds a main document without loading any file. Returns null when the fresh definition does
     * not report itself as initialized as a new document.
     */
    public static final ReportDocument2 openIfValid(final PersistableObject persistableObject) {
        final ReportDocument2 reportDocument2 = new ReportDocument2(persistableObject);
        return reportDocument2.isValidReport() ? reportDocument2 : null;
    }
    
    /**
     * As a side effect, replaces any current definition with a new one.
     */
    boolean isValidReport() {
        this.resetReportDefinition();
        return this.reportDefinition.isInitializedAsNewDocument();
    }
    
    public PersistableObject getSavedDataManager() {
        return this.savedDataManager;
    }
    
    /**
     * The order is base reset, then clearing the manager's sync state, then refreshing the data
     * interface; a definition must already exist.
     */
    public void reset() {
        super.reset();
        this.savedDataManager.getSyncState().clear();
        this.reportDefinition.refreshDataInterface();
    }
    
    /**
     * Hook called at the end of writeReportContents, on the main document only.
     */
    protected void afterWrite() {
    }
    static {
        ReportDocument2.logger = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportDocument");
    }
}
