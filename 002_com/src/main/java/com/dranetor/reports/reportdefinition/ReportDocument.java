/*
 * Holds one report document, either the main report or one of its subreports, and ties a
 * ReportDefinition to a data source manager and a page formatting manager. Subreports are child
 * documents. Many tree-wide settings live on the main document, and subreport getters and setters
 * forward to it: locales, print date-time, save-data flags, generation number, CMS info and known
 * external function libraries. Saving runs saveDocument, then saveToStorage, then store, which
 * writes a header, the definition parts, the children and the saved data in a fixed order; loading
 * runs loadFromStorage and then load, which reads the same fields in the same order and then
 * decides whether saved data is kept. A static FunctionManager is filled once at class
 * initialization with built-in, library and configured external formula functions, and each
 * document's FormulaService draws on a factory built from it.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.lov.ILOVRowsetDescription;
import com.torvevia.lov.IRowsetDescription;
import com.torvevia.performancemonitoring.PerformanceMonitor;
import com.torvevia.reports.crprompting.IPromptInternal;
import com.torvevia.reports.datainterface.dataset.IRARowSet;
import com.torvevia.reports.datamodel.DFConnectionType;
import com.torvevia.reports.datamodel.IDFMConnection;
import com.torvevia.reports.datamodel.IIdleCleanupConnection;
import com.torvevia.reports.dpom.processingplan.SavedDataSchema;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.A.L;
import com.dranetor.reports.common.A.V;
import com.dranetor.reports.common.A.W;
import com.dranetor.reports.common.B.H;
import com.dranetor.reports.common.CDObjectWithName;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.CommandManager;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalRuntimeException;
import com.dranetor.reports.common.Document;
import com.dranetor.reports.common.DocumentAccessMode;
import com.dranetor.reports.common.DocumentStreamIO;
import com.dranetor.reports.common.DocumentSummaryInfo;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.INamedObjectManager;
import com.dranetor.reports.common.LocalizableMessage;
import com.dranetor.reports.common.MetaInfo;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.TemplateInfo;
import com.dranetor.reports.common.ThreadLocaleInformation;
import com.dranetor.reports.common.TimeZoneUtil;
import com.dranetor.reports.common.VersionInfo;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.engine.ConfigurationManager;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.engine.config.ConfigurationObserver;
import com.dranetor.reports.common.engine.config.ObservableConfiguration;
import com.dranetor.reports.common.enums.MissingFeatureType;
import com.dranetor.reports.common.enums.ReportKind;
import com.dranetor.reports.common.filemanagement.PmtFileManager;
import com.dranetor.reports.common.filemanagement.StreamBuilder;
import com.dranetor.reports.common.progress.IDocumentProgress;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.enterpriserepository.EnterpriseException;
import com.dranetor.reports.enterpriserepository.ICMSInfo;
import com.dranetor.reports.formulas.ExternalFunction;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDirectory;
import com.dranetor.reports.formulas.FormulaFunctionLibrary;
import com.dranetor.reports.formulas.FormulaFunctionLibraryCatalog;
import com.dranetor.reports.formulas.FormulaFunctionSetupException;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.formulas.FunctionManager;
import com.dranetor.reports.formulas.FunctionManagerFactory;
import com.dranetor.reports.formulas.NonJavaFormulaFunctionLibrary;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.UFManagerProxy;
import com.priterio.reportformulacomponent.FormulaType;
import com.priterio.reportformulacomponent.formulafunctions.ReportFormulaFunctionDirectory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ReportDocument extends Document implements INamedObjectManager, IFormatFormulaContainer, ICMSInfoConsumer
{
    /**
     * The static logger, function proxy, shared function manager and cached library list are
     * assigned in the static initializer at the end of the class. The logger is set first because
     * the later setup steps log their failures.
     */
    private static Logger logger;
    private static UFManagerProxy ufManagerProxy;
    /**
     * One FunctionManager shared by every ReportDocument in the class; getFunctionManagerFactory
     * wraps it. The external-function helpers add and remove libraries on it, so those changes
     * apply to the manager every document's factory is built from.
     */
    private static FunctionManager sharedFunctionManager;
    /**
     * Built lazily by getJavaExternalFunctionLibraries and reset to null by
     * removeJavaExternalFunctions. Null means the list is rebuilt from configuration on next use.
     */
    private static List<FormulaFunctionLibrary> javaExternalFunctionLibraries;

    /**
     * Adds a whole directory of functions to the shared manager. A setup failure is logged and
     * rethrown as IllegalStateException; because the static initializer calls this for the
     * built-in directory, such a failure there aborts initialization of the ReportDocument class.
     */
    public static void addFunctionsToSharedFunctionManager(final FormulaFunctionDirectory formulaFunctionDirectory) {
        try {
            ReportDocument.sharedFunctionManager.addDirectory(formulaFunctionDirectory);
        }
        catch (FormulaFunctionSetupException e) {
            ReportDocument.logger.error("Failed to add directory (" + formulaFunctionDirectory.getIdentifier() + ") to sharedFunctionManager!", e);
            throw new IllegalStateException("Failed to add directory (" + formulaFunctionDirectory.getIdentifier() + ") to sharedFunctionManager!");
        }
    }

    /**
     * Unlike the directory case, a failure to create or add this library is only logged, so the
     * class still initializes without those functions.
     */
    private static void addAzaleaFunctions() {
        try {
            final FormulaFunctionLibrary ufl = FunctionManager.createExternalFunctionLibrary("com.valvonor.ufl.BarcodeLibrary");
            ReportDocument.sharedFunctionManager.addFunctionsFromLibrary(ufl, true);
        }
        catch (FormulaFunctionSetupException ffse) {
            ReportDocument.logger.error("Error adding azalea functions from Library", ffse);
        }
    }

    /**
     * Only the main document's array is consulted, because getKnownExternalFunctionLibraries and
     * its setter forward subreport calls to the main document. It starts as an empty array rather
     * than null, and load replaces it with the list read from ReportInfo.
     */
    private FormulaFunctionLibraryCatalog[] knownExternalFunctionLibraries = new FormulaFunctionLibraryCatalog[0];
    private static final String ContentsStreamName = "Contents";
    /**
     * Meaningful only for subreports. Load resets it to "" for the main document, and
     * setReportName asserts that a main document only ever gets a null or empty name.
     */
    private String reportName;
    private VersionInfo reportVersion = VersionInfo.CurrentReportVersion;
    private ReportDefinition reportDefinition = null;
    private MetaInfo metaInfo = null;
    /**
     * The setters keep these two flags consistent: turning data off also turns summaries off, and
     * summaries can only be on while data is on.
     */
    private boolean saveDataWithReport = true;
    private boolean saveSummariesWithReport = true;
    /**
     * Set by checkSavedDataBeforeSaving when saved data had to be switched off for this save.
     * Store still writes the flag bits as if the option were on and then restores the option on
     * the main document, so the user's setting survives a failed data check.
     */
    private boolean resetSaveDataFlag = false;
    private boolean resetSaveSummariesFlag = false;
    /**
     * Counter that is incremented only on the main document, by incrementGenerationNumber.
     */
    private int generationNumber = 0;
    private boolean closingDocument = false;
    /**
     * Becomes true once a saved-data check has run. saveDocument skips its own check when this is
     * already true and clears it after every save, so each save runs the check at most once unless
     * a caller ran it beforehand.
     */
    private boolean validSavedDataChecked = false;
    private boolean bCheckingSavedDataChanges = false;
    private boolean savedDataUnsecured = false;
    /**
     * Only the main document's value is used; subreport getters forward to it. Null means there is
     * no fixed print time, and an unlocked value is reset to null on modification, after store and
     * after load.
     */
    private DateTimeValue printDateTime = null;
    private boolean lockedPrintDateTime = false;
    private boolean generateDataForHiddenObjects = false;
    private int initialPageNumber = 1;
    private String printTimeZone;
    /**
     * An empty string means no value has been chosen yet; getSelectionLocale then derives one from
     * the preferred viewing locale and caches it.
     */
    private String selectionLocale = "";
    private Locale preferredViewingLocale;
    private Locale productLocale;
    private TimeZone timeZone;
    /**
     * Keys are the names lowercased by registerNamedObject, which gives case-insensitive lookup;
     * values are the registered objects themselves.
     */
    private Map<String, CDObjectWithName> namedObjects = new HashMap<String, CDObjectWithName>();
    /**
     * Per-key counters used by getSerialNumber. A missing key behaves as if its next value were 1.
     */
    private Map<Integer, Integer> serialNumbers = new HashMap<Integer, Integer>();
    private ReportFormulaClient formulaClient = null;
    private FormulaService formulaService = null;
    private GlobalVariableManager variableManager = null;
    private ReportReimportInfo reportImportInfo = new ReportReimportInfo();
    // Stream IDs for PMT files are handed out by this document
    private PmtFileManager pmtFileManager = new PmtFileManager(new PmtFileManager.StreamAssigner() {
        public int assignNewStreamID() {
            return ReportDocument.this.assignStreamID();
        }
    });
    /**
     * Set in each constructor. A subreport gets its own manager from the parent's
     * getSubreportDataSourceManager, while pageFormattingManager is the parent's own instance.
     */
    private final IDataSourceManager dataSourceManager;
    private final IPageFormattingManagerBase pageFormattingManager;
    private int oemReportMarker = 0;
    private DocHistory history = new DocHistory();
    private List<ReportExportOptions> exportOptionsList = new ArrayList<ReportExportOptions>();
    private NullReportFormulaContext nullReportFormulaContext = null;
    private FieldDefNameShortener nameShortener = new FieldDefNameShortener();
    /**
     * Lowest candidate for the next OLE item number. getNextOleItemNumber steps past numbers
     * already in use, and fixupNextOleItemNumber raises it.
     */
    private int nextOleItemNumber = 1;
    private EnumSet<MissingFeatureType> missingFeatures = EnumSet.noneOf(MissingFeatureType.class);
    /**
     * RandomAccessFile kept open read-write while the document is tied to a real file name; null
     * when no lock is held.
     */
    private RandomAccessFile fileLock;
    private TemplateInfo templateInfo;
    /**
     * Time of the last cleanup pass. doCleanupInternal does its work only when more than 30000 ms
     * have passed since this value, which starts at construction time.
     */
    private long lastCleanupTimeMillis = System.currentTimeMillis();
    private boolean suppressSetModifiedFlag = false;
    private IFieldManagerClient fieldManagerClientForPreservingFieldIndexing;
    private final DocumentStreamIO streamWriter = new DocumentStreamIO();
    private ICMSInfo cmsInfo = null;
    private static final String ReportExportFormatOptionsStreamName = "ExportFormatOptionsStream 0l";
    /**
     * Both flags are read in the static initializer from the same configuration key with the same
     * default, and one of them is negated, so the configured value chooses rowset cleanup or
     * idle-connection cleanup.
     */
    private static final boolean doRowsetCleanup;
    private static final boolean doIdleConnectionCleanup;
    private boolean isFilterCommandEnable = false;

    /**
     * Replaces any existing definition with a fresh one bound to this document, then resets the
     * summary info and gives the data source manager an empty query. The assertion expects only a
     * subreport to already have a definition here. Always returns true.
     */
    public boolean createEmptyDocument() {
        if (this.reportDefinition != null) {
            assert !this.isMainDocument();
            this.reportDefinition = null;
        }
        this.reportDefinition = new ReportDefinition(this);
        this.initSummInfo();
        this.dataSourceManager.createEmptyQuery();
        return true;
    }

    /**
     * Starts from an empty document, then has the fresh definition create its simple report
     * contents.
     */
    public void createReport(final ReportKind reportKind) {
        this.createEmptyDocument();
        this.reportDefinition.createSimpleReport();
    }

    public ReportKind getReportKind() {
        return this.reportDefinition.getReportKind();
    }

    /**
     * Called by the Document base class to make a child subreport with the given ID. The child
     * shares this document's command manager and progress, and it gets an empty query and summary
     * info before it is returned.
     */
    @Override
    protected Document createEmptyChild(final int nID) {
        final ReportDocument reportDocument = new ReportDocument(this, nID, super.commandManager, super.progress);
        reportDocument.dataSourceManager.createEmptyQuery();
        reportDocument.initSummInfo();
        return reportDocument;
    }

    /**
     * Constructor for a main document, used by LoadDocument. It passes null for both name
     * arguments.
     */
    ReportDocument(final IDataSourceManager dataSourceManager, final IPageFormattingManagerBase pageFormattingManager, final Locale preferredViewingLocale, final Locale productLocale, final IDocumentProgress documentProgress) {
        this(dataSourceManager, pageFormattingManager, preferredViewingLocale, productLocale, null, null, documentProgress);
    }

    /**
     * The base constructor decides whether this is the main document, so the branch must follow
     * super. A main document takes the given locales and turns data saving on; a subreport leaves
     * its locales null and copies both save flags from the main document, using the force flag so
     * the call is not forwarded back. Both managers are initialized with this document before it
     * is registered with the performance monitor.
     */
    private ReportDocument(final IDataSourceManager dataSourceManager, final IPageFormattingManagerBase pageFormattingManager, final Locale locale, final Locale locale2, final String s, final String realName, final IDocumentProgress documentProgress) {
        super(s, realName, documentProgress);
        this.reportVersion = VersionInfo.CurrentReportVersion;
        if (this.isMainDocument()) {
            this.setPreferredViewingLocale(locale);
            this.setProductLocale(locale2);
            this.setSaveDataWithReport(true);
        }
        else {
            this.preferredViewingLocale = null;
            this.productLocale = null;
            this.setSaveDataWithReport(this.getMainReportDocument().getSaveDataWithReport(), true);
            this.setSaveSummariesWithReport(this.getMainReportDocument().getSaveSummariesWithReport(), true);
        }
        this.selectionLocale = "";
        this.dataSourceManager = dataSourceManager;
        this.dataSourceManager.initialize(this);
        this.pageFormattingManager = pageFormattingManager;
        this.pageFormattingManager.initialize(this);
        PerformanceMonitor.getPerformanceMonitor().addDocument(this);
    }

    /**
     * Constructor for a child document. The child takes its data source manager from the parent's
     * subreport factory, shares the parent's page formatting manager and copies the parent's save
     * flags using the force flag. It is not registered with the performance monitor, and dispose
     * only unregisters main documents.
     */
    private ReportDocument(final ReportDocument reportDocument, final int n, final CommandManager cm, final IDocumentProgress ip) {
        super(reportDocument, n, cm);
        this.reportVersion = VersionInfo.CurrentReportVersion;
        this.setSaveDataWithReport(reportDocument.getSaveDataWithReport(), true);
        this.setSaveSummariesWithReport(reportDocument.getSaveSummariesWithReport(), true);
        assert reportDocument != null;
        this.dataSourceManager = reportDocument.getDataSourceManager().getSubreportDataSourceManager();
        this.dataSourceManager.initialize(this);
        this.pageFormattingManager = reportDocument.getPageFormattingManager();
        this.preferredViewingLocale = null;
        this.productLocale = null;
        this.selectionLocale = "";
    }

    @Override
    public String toString() {
        // Main documents report their path and subreports their name, e.g.
        // "ReportDocument:<report=sub><reportName=Orders>".
        final StringBuilder sb = new StringBuilder("ReportDocument:");
        final boolean mainDocument = this.isMainDocument();
        sb.append("<report=" + (mainDocument ? "main" : "sub") + ">");
        if (mainDocument) {
            sb.append("<reportPath=" + this.getPathName() + ">");
        }
        else {
            sb.append("<reportName=" + this.getReportName() + ">");
        }
        return sb.toString();
    }

    int getInitialPageNumber() {
        return this.initialPageNumber;
    }

    void setInitialPageNumber(final int initialPageNumber) {
        this.initialPageNumber = initialPageNumber;
    }

    public VersionInfo getReportVersion() {
        return this.reportVersion;
    }

    /**
     * Valid only on subreports; the assertion fails for the main document, whose name is kept
     * empty.
     */
    public String getReportName() {
        assert !this.isMainDocument();
        return this.reportName;
    }

    /**
     * Before a definition exists, the name is only stored. After that, a changed name is pushed
     * into every parameter's prompt so the prompts carry the subreport name; setting the same name
     * again skips that loop.
     */
    public void setReportName(final String reportName) {
        assert !this.isMainDocument() || reportName == null || reportName.length() == 0;
        if (this.reportDefinition == null) {
            this.reportName = reportName;
            return;
        }
        if (this.reportName == null || !this.reportName.equals(reportName)) {
            final IFieldManager fieldManager = this.reportDefinition.getFieldManager();
            for (final ParameterFieldDefinition parameterFieldDefinition : fieldManager.getParameters()) {
                parameterFieldDefinition.getPromptInternal().setReportName(reportName);
            }
        }
        this.reportName = reportName;
    }

    public DocHistory getHistory() {
        return this.history;
    }

    public void setHistory(final DocHistory history) {
        this.history = history;
    }

    public final int getOEMReportMarker() {
        return this.oemReportMarker;
    }

    public final void setOEMReportMarker(final int oemReportMarker) {
        this.oemReportMarker = oemReportMarker;
    }

    protected void initializeImportedSubreport() {
        this.printDateTime = null;
        this.nullReportFormulaContext = null;
        this.reportDefinition.initializeImportedSubreport();
    }

    public void suppressSetModifiedFlag(final boolean suppressSetModifiedFlag) {
        this.suppressSetModifiedFlag = suppressSetModifiedFlag;
    }

    /**
     * Calls are ignored entirely while suppression is on or while the report structure is
     * changing, and that includes calls that clear the flag. Marking the document modified
     * invalidates all page formatters and drops an unlocked print date-time before the base flag
     * is set; reportChanged then notifies the definition, the rowset manager and the data source
     * manager.
     */
    @Override
    public void setModifiedFlag(final boolean b) {
        if (this.suppressSetModifiedFlag) {
            return;
        }
        if (this.reportDefinition != null && this.reportDefinition.isReportStructureChanging()) {
            return;
        }
        if (b) {
            this.pageFormattingManager.invalidateAllPageFormatters();
            if (!this.isPrintDateTimeLocked()) {
                this.setPrintDateTime(null, false);
            }
        }
        super.setModifiedFlag(b);
        if (b) {
            this.reportChanged();
        }
    }

    public boolean hasReportChanged() {
        return this.dataSourceManager.hasReportChanged();
    }

    /**
     * Invalidates the fields-in-use cache, then notifies the rowset manager and the data source
     * manager. Each one is null-checked because this can run before they exist.
     */
    private void reportChanged() {
        if (this.reportDefinition != null) {
            this.reportDefinition.invalidateFieldsInUse();
            final IRowsetManager rowsetManager = this.reportDefinition.getRowsetManager();
            if (rowsetManager != null) {
                rowsetManager.reportChanged();
            }
        }
        if (this.dataSourceManager != null) {
            this.dataSourceManager.reportChanged();
        }
    }

    public IReportDefinition getReportDefinition() {
        return this.reportDefinition;
    }

    public void setReportDefinition(final ReportDefinition reportDefinition) {
        assert reportDefinition != null;
        this.reportDefinition = reportDefinition;
    }

    /**
     * Subreports read the main document's field directly; setPreferredViewingLocale asserts that
     * it is only called on the main document.
     */
    public Locale getPreferredViewingLocale() {
        if (!this.isMainDocument()) {
            return this.getMainReportDocument().preferredViewingLocale;
        }
        return this.preferredViewingLocale;
    }

    public Locale getProductLocale() {
        if (!this.isMainDocument()) {
            return this.getMainReportDocument().productLocale;
        }
        return this.productLocale;
    }

    /**
     * Setting the same locale again returns early with no side effects. Otherwise the thread
     * locale is updated, report objects and connections are refreshed for the new locale, page
     * formatters are invalidated and reportChanged runs; the definition steps are skipped when no
     * definition exists yet.
     */
    public void setPreferredViewingLocale(final Locale preferredViewingLocale) {
        assert this.isMainDocument() : "PVL can only be set for the main document";
        assert preferredViewingLocale != null;
        if (preferredViewingLocale.equals(this.preferredViewingLocale)) {
            return;
        }
        this.preferredViewingLocale = preferredViewingLocale;
        ThreadLocaleInformation.SetPreferredViewingLocale(this.preferredViewingLocale);
        if (this.reportDefinition != null) {
            this.reportDefinition.updateReportObjectsForPVL();
            this.reportDefinition.updateReportConnectionsForPVL();
        }
        if (this.getPageFormattingManager() != null) {
            this.getPageFormattingManager().invalidateAllPageFormatters();
        }
        this.reportChanged();
    }

    /**
     * Unlike the viewing locale, this setter has no equality short-cut and does no invalidation;
     * it only updates the field and the thread locale.
     */
    public void setProductLocale(final Locale productLocale) {
        assert this.isMainDocument() : "PDL can only be set for the main document";
        assert productLocale != null;
        this.productLocale = productLocale;
        ThreadLocaleInformation.SetProductLocale(this.productLocale);
    }

    /**
     * Subreports read the main document's time zone, and setExternalTimeZone ignores calls made on
     * subreports.
     */
    public TimeZone getExternalTimeZone() {
        if (!this.isMainDocument()) {
            return this.getMainReportDocument().timeZone;
        }
        return this.timeZone;
    }

    public void setExternalTimeZone(final TimeZone timeZone) {
        if (this.isMainDocument()) {
            this.timeZone = timeZone;
        }
    }

    boolean shouldGenerateDataForHiddenObjects() {
        return this.generateDataForHiddenObjects;
    }

    void setGenerateDataForHiddenObjects(final boolean generateDataForHiddenObjects) {
        this.generateDataForHiddenObjects = generateDataForHiddenObjects;
    }

    /**
     * True only while the main document's checkSavedDataBeforeSaving(boolean) is running;
     * subreports ask the main document.
     */
    public boolean isCheckingSavedDataChanges() {
        if (!this.isMainDocument()) {
            return this.getMainReportDocument().isCheckingSavedDataChanges();
        }
        return this.bCheckingSavedDataChanges;
    }

    /**
     * Created on first use and reused afterwards; getFormulaService builds on it.
     */
    public ReportFormulaClient getFormulaClient() {
        if (this.formulaClient == null) {
            this.formulaClient = new ReportFormulaClient(this);
        }
        return this.formulaClient;
    }

    public FunctionManagerFactory getFunctionManagerFactory() {
        return new FunctionManagerFactory(ReportDocument.sharedFunctionManager);
    }

    /**
     * Built on first use from a manager created by the shared-manager factory together with this
     * document's formula client, then cached for later calls.
     */
    public FormulaService getFormulaService() {
        if (this.formulaService == null) {
            final FunctionManager functionManager = this.getFunctionManagerFactory().createFunctionManager();
            this.formulaService = new FormulaService(this.getFormulaClient(), functionManager);
        }
        return this.formulaService;
    }

    /**
     * Each configured Java library is added to the shared manager with the boolean argument true.
     * A library that fails is logged and skipped, so the remaining libraries still load.
     */
    private static void addJavaExternalFunctions() {
        final List<FormulaFunctionLibrary> javaExternalFunctionLibraries = getJavaExternalFunctionLibraries();
        for (final FormulaFunctionLibrary ufl : javaExternalFunctionLibraries) {
            try {
                ReportDocument.sharedFunctionManager.addFunctionsFromLibrary(ufl, true);
            }
            catch (FormulaFunctionSetupException ffse) {
                ReportDocument.logger.error("Error adding external functions from Library", ffse);
            }
        }
    }

    /**
     * Removes every library added earlier, then clears the cache so the next
     * getJavaExternalFunctionLibraries call rereads the configuration. Does nothing if the list
     * was never built.
     */
    private static void removeJavaExternalFunctions() {
        if (ReportDocument.javaExternalFunctionLibraries == null) {
            return;
        }
        for (final FormulaFunctionLibrary ufl : ReportDocument.javaExternalFunctionLibraries) {
            ReportDocument.sharedFunctionManager.removeFunctionsFromLibrary(ufl);
        }
        ReportDocument.javaExternalFunctionLibraries = null;
    }

    /**
     * Runs on a configuration change. Removal must come first because it clears the cached list,
     * which the add step then rebuilds from the new configuration.
     */
    private static void updateJavaExternalFunctions() {
        removeJavaExternalFunctions();
        addJavaExternalFunctions();
    }

    /**
     * Builds the list once from the configured class names. A name whose library cannot be created
     * is logged at debug level and left out; e.g. three names with one failure give a two-element
     * list.
     */
    private static List<FormulaFunctionLibrary> getJavaExternalFunctionLibraries() {
        if (ReportDocument.javaExternalFunctionLibraries == null) {
            ReportDocument.javaExternalFunctionLibraries = new ArrayList<FormulaFunctionLibrary>();
            final List<String> libraryClassNames = JavaExternalFunctionConfigManager.getLibraryClassNames();
            for (final String s : libraryClassNames) {
                try {
                    final FormulaFunctionLibrary externalFunctionLibrary = FunctionManager.createExternalFunctionLibrary(s);
                    ReportDocument.javaExternalFunctionLibraries.add(externalFunctionLibrary);
                }
                catch (FormulaFunctionSetupException ex) {
                    ReportDocument.logger.debug("Error creating external function library", ex);
                }
            }
        }
        return ReportDocument.javaExternalFunctionLibraries;
    }

    /**
     * Non-Java libraries are reloaded through the proxy on every call and are added with the
     * boolean argument false, unlike Java libraries.
     */
    private static void addNonJavaExternalFunctions() {
        for (final NonJavaFormulaFunctionLibrary ufl : ReportDocument.ufManagerProxy.getAndReloadLibraries()) {
            try {
                ReportDocument.sharedFunctionManager.addFunctionsFromLibrary(ufl, false);
            }
            catch (FormulaFunctionSetupException ffse) {
                ReportDocument.logger.error("Error adding non java external functions from Library", ffse);
            }
        }
    }

    /**
     * Subreports read the main document's array and the setter forwards to the main document, so
     * all documents in one tree share one catalog.
     */
    public FormulaFunctionLibraryCatalog[] getKnownExternalFunctionLibraries() {
        return this.isMainDocument() ? this.knownExternalFunctionLibraries : this.getMainReportDocument().knownExternalFunctionLibraries;
    }

    public void setKnownExternalFunctionLibraries(final FormulaFunctionLibraryCatalog[] knownExternalFunctionLibraries) {
        if (this.isMainDocument()) {
            this.knownExternalFunctionLibraries = knownExternalFunctionLibraries;
        }
        else {
            this.getMainReportDocument().setKnownExternalFunctionLibraries(knownExternalFunctionLibraries);
        }
    }

    /**
     * Compares the identifier case-insensitively with each known library's function identifiers,
     * in order, and returns the identifier of the first library that lists it. Libraries whose
     * identifier set is null are skipped, and null is returned when nothing matches. Example:
     * "mySum" matches a library that lists "MYSUM".
     */
    public String getExternalFunctionLibraryIdentifier(final String anotherString) {
        final FormulaFunctionLibraryCatalog[] knownExternalFunctionLibraries = this.getKnownExternalFunctionLibraries();
        if (knownExternalFunctionLibraries != null) {
            for (int i = 0; i < knownExternalFunctionLibraries.length; ++i) {
                final Set functionIdentifiers = knownExternalFunctionLibraries[i].getFunctionIdentifiers();
                if (functionIdentifiers != null) {
                    for (final String s : (Set<String>)functionIdentifiers) {
                        if (anotherString.compareToIgnoreCase(s) == 0) {
                            return knownExternalFunctionLibraries[i].getLibraryIdentifier();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Each document keeps its own manager, created on first use. A subreport's manager is
     * constructed with the main document's manager as its argument, and the main document's with
     * null.
     */
    public GlobalVariableManager getVariableManager() {
        if (this.variableManager == null) {
            GlobalVariableManager globalVariableManager = null;
            if (!this.isMainDocument()) {
                globalVariableManager = this.getMainReportDocument().getVariableManager();
            }
            this.variableManager = new GlobalVariableManager(globalVariableManager);
        }
        return this.variableManager;
    }

    /**
     * The count always lives on the main document, so all subreports share one sequence. Starting
     * from 0, a call on a subreport and then a call on the main document return 1 and 2.
     */
    public int incrementGenerationNumber() {
        if (this.isMainDocument()) {
            return ++this.generationNumber;
        }
        return this.getMainReportDocument().incrementGenerationNumber();
    }

    public MetaInfo getMetaInfo() {
        return MetaInfo.copy(this.metaInfo);
    }

    public void setMetaInfo(final MetaInfo metaInfo) {
        this.metaInfo = ((metaInfo == null) ? null : MetaInfo.copy(metaInfo));
    }

    public ReportDocument getMainReportDocument() {
        return (ReportDocument)this.getMainDocument();
    }

    public int getNSubreportDocuments() {
        return this.getNChildren();
    }

    /**
     * Compares names exactly, with case, among the direct children only; returns null when no
     * subreport matches.
     */
    public ReportDocument findSubreportDocumentByName(final String anotherString) {
        for (final Document document : this.getSubreports()) {
            final ReportDocument reportDocument = (ReportDocument)document;
            assert reportDocument != null;
            if (anotherString.equals(reportDocument.getReportName())) {
                return reportDocument;
            }
        }
        return null;
    }

    public List<Document> getSubreports() {
        return super.getDocumentChildren();
    }

    public ReportDocument getNthSubreportDocument(final int n) {
        return (ReportDocument)this.getNthChild(n);
    }

    public ReportDocument subreportDocumentFromID(final int n) {
        return (ReportDocument)this.childFromID(n);
    }

    public boolean isValidSubreportLinks() {
        return this.reportDefinition.isValidSubreportLinks();
    }

    public void makeValidSubreportLinks() {
        this.reportDefinition.makeValidSubreportLinks();
    }

    /**
     * Prompt UUIDs are reconciled before the child is enlisted, and a child that is already listed
     * is left alone. A new child gets a storage directory under this document's storage, named by
     * its storage name. An existing entry is reused, and a directory is created only when the
     * lookup throws FileNotFoundException.
     */
    void attachSubreport(final ReportDocument reportDocument) throws IOException {
        assert this.isMainDocument();
        this.updateSubreportPromptObjectsForAttach(reportDocument);
        if (this.childList.indexOf(reportDocument) == -1) {
            this.enlistChild(reportDocument);
            assert reportDocument.getStorage() == null;
            if (reportDocument.getStorage() != null) {
                return;
            }
            final String storageName = reportDocument.getStorageName();
            assert storageName != null;
            DirectoryEntry storage = null;
            try {
                storage = (DirectoryEntry)this.storage.getEntry(storageName);
            }
            catch (FileNotFoundException ex) {
                storage = this.storage.createDirectory(storageName);
            }
            assert storage != null;
            reportDocument.setStorage(storage);
        }
    }

    /**
     * Gives each subreport parameter the report name and registers its prompt UUID with the main
     * prompt manager. A UUID already known there is replaced by a random one, and the old-to-new
     * map then rewrites every parameter's prerequisite UUIDs: if prompt A's uuid1 clashes and
     * becomes uuid9, prompt B's prerequisite uuid1 becomes uuid9. Group UUIDs found among the
     * other groups' UUIDs are also regenerated, and the group list is written back only if one of
     * them changed.
     */
    private void updateSubreportPromptObjectsForAttach(final ReportDocument reportDocument) {
        assert this.isMainDocument();
        final String reportName = reportDocument.getReportName();
        final IPromptManager promptManager = this.getReportDefinition().getPromptManager();
        final IPromptManager promptManager2 = reportDocument.getReportDefinition().getPromptManager();
        final List<ParameterFieldDefinition> parameters = reportDocument.getReportDefinition().getFieldManager().getParameters();
        promptManager2.updateMainPromptManager();
        final Map<UUID, UUID> map = new HashMap<UUID, UUID>();
        for (final ParameterFieldDefinition parameterFieldDefinition : parameters) {
            final IPromptInternal promptInternal = parameterFieldDefinition.getPromptInternal();
            promptInternal.setReportName(reportName);
            UUID uuid = promptInternal.getUUID();
            if (promptManager.getParameterFieldDefinition(uuid) != null) {
                uuid = UUID.randomUUID();
                map.put(promptInternal.getUUID(), uuid);
                promptInternal.setUUID(uuid);
            }
            promptManager.addPromptUUID(uuid, parameterFieldDefinition);
        }
        if (!map.isEmpty()) {
            for (final ParameterFieldDefinition parameterFieldDefinition2 : parameters) {
                final IPromptInternal promptInternal2 = parameterFieldDefinition2.getPromptInternal();
                final Set set = new HashSet();
                for (final UUID uuid2 : (Set<UUID>)(Set)promptInternal2.getDirectPrerequisitePromptUUIDs()) {
                    final UUID uuid3 = map.get(uuid2);
                    set.add((uuid3 == null) ? uuid2 : uuid3);
                }
                promptInternal2.setDirectPrerequisitePromptUUIDs(set);
            }
        }
        final Set allOtherParameterGroupDefinitionUUIDs = promptManager2.getAllOtherParameterGroupDefinitionUUIDs();
        final List parameterGroupDefinitions = promptManager2.getParameterGroupDefinitions();
        boolean b = false;
        for (final ParameterGroupDefinition parameterGroupDefinition : (List<ParameterGroupDefinition>)parameterGroupDefinitions) {
            if (allOtherParameterGroupDefinitionUUIDs.contains(parameterGroupDefinition.getUUID())) {
                parameterGroupDefinition.setUUID(UUID.randomUUID());
                b = true;
            }
        }
        if (b) {
            promptManager2.setParameterGroupDefinitions(parameterGroupDefinitions);
        }
    }

    /**
     * A report that is not a child of this document is ignored. The child is delisted first, then
     * its prompt UUIDs are removed from the main prompt manager, and finally it gives up its
     * storage.
     */
    void detachSubreport(final ReportDocument reportDocument) {
        if (this.childFromID(reportDocument.getID()) == null) {
            return;
        }
        assert this.isMainDocument();
        this.delistChild(reportDocument);
        this.updateSubreportPromptObjectsForDetach(reportDocument);
        reportDocument.handsOffStorage();
    }

    private void updateSubreportPromptObjectsForDetach(final ReportDocument reportDocument) {
        final IPromptManager promptManager = this.getReportDefinition().getPromptManager();
        final List<ParameterFieldDefinition> parameters = reportDocument.getReportDefinition().getFieldManager().getParameters();
        for (final ParameterFieldDefinition parameterFieldDefinition : parameters) {
            promptManager.removePromptUUID(parameterFieldDefinition.getPromptInternal().getUUID());
        }
    }

    /**
     * Clears both reset flags and marks the check as done, then returns at once if data saving is
     * off. When the main document has data sources, its check runs. If the check returns false or
     * throws, the finally block turns data saving off using the force flag and sets the reset
     * flags before any exception continues, so store still writes the user's setting.
     */
    public void checkSavedDataBeforeSaving() throws ReportDefinitionException {
        this.resetSaveDataFlag = false;
        this.resetSaveSummariesFlag = false;
        this.validSavedDataChecked = true;
        final ReportDocument mainReportDocument = this.getMainReportDocument();
        if (!this.getSaveDataWithReport()) {
            return;
        }
        if (mainReportDocument.getDataSourceManager().hasDataSources()) {
            boolean b = false;
            int n = 0;
            try {
                b = mainReportDocument.checkSavedDataBeforeSaving(true);
            }
            catch (CrystalRuntimeException cex3) {
                b = false;
                throw cex3;
            }
            catch (ReportDefinitionException ex2) {
                b = false;
                throw ex2;
            }
            finally {
                if (!b) {
                    if (this.getSaveSummariesWithReport()) {
                        this.resetSaveSummariesFlag = true;
                    }
                    this.setSaveDataWithReport(false, true);
                    this.resetSaveDataFlag = true;
                }
            }
        }
    }

    /**
     * Sets bCheckingSavedDataChanges for the duration so that isCheckingSavedDataChanges reports
     * true, and clears it in the finally block even if the check throws. Temporary page formatters
     * are released before the data source manager runs its check.
     */
    boolean checkSavedDataBeforeSaving(final boolean b) throws ReportDefinitionException {
        assert this.isMainDocument();
        this.validSavedDataChecked = true;
        this.bCheckingSavedDataChanges = true;
        try {
            this.getPageFormattingManager().releaseTemporaryPageFormatters();
            return this.dataSourceManager.checkSavedDataBeforeSaving(b);
        }
        finally {
            this.bCheckingSavedDataChanges = false;
        }
    }

    public boolean getSaveDataWithReport() {
        return this.saveDataWithReport;
    }

    /**
     * Public entry point. A call on a subreport is forwarded to the main document, which then
     * pushes the value to every subreport.
     */
    public void setSaveDataWithReport(final boolean b) {
        this.setSaveDataWithReport(b, false);
    }

    /**
     * The second flag forces the value onto this document instead of forwarding it to the main
     * document; both the main-document path and the recursion into subreports pass it. Turning
     * data on clears validSavedDataChecked so the next save checks again, and turning it off also
     * turns summaries off. Subreports receive the same value recursively.
     */
    private void setSaveDataWithReport(final boolean b, final boolean b2) {
        if (!this.isMainDocument() && !b2) {
            this.getMainReportDocument().setSaveDataWithReport(b, false);
            return;
        }
        if (b) {
            this.saveDataWithReport = true;
            this.validSavedDataChecked = false;
        }
        else {
            this.saveDataWithReport = false;
            this.saveSummariesWithReport = false;
        }
        final Iterator<Document> iterator = this.getSubreports().iterator();
        while (iterator.hasNext()) {
            ((ReportDocument)iterator.next()).setSaveDataWithReport(b, true);
        }
    }

    /**
     * Sets the three fields directly, with no forwarding, no propagation to subreports and no
     * consistency rule, so summaries can stay on while data is off.
     */
    public void updateSaveWithReportFlagstForConverter(final boolean b, final boolean b2, final boolean b3) {
        this.saveDataWithReport = b;
        this.validSavedDataChecked = b2;
        this.saveSummariesWithReport = b3;
    }

    public boolean getSaveSummariesWithReport() {
        return this.saveSummariesWithReport;
    }

    void setSaveSummariesWithReport(final boolean b) {
        this.setSaveSummariesWithReport(b, false);
    }

    /**
     * Summaries are stored as true only when they are requested and data saving is already on in
     * this document; e.g. a request for true while data is off stores false. Subreports are passed
     * the requested value, not the stored one, and each applies the same rule against its own data
     * flag.
     */
    private void setSaveSummariesWithReport(final boolean b, final boolean b2) {
        if (!this.isMainDocument() && !b2) {
            this.getMainReportDocument().setSaveSummariesWithReport(b, false);
            return;
        }
        if (b && this.getSaveDataWithReport()) {
            this.saveSummariesWithReport = true;
        }
        else {
            this.saveSummariesWithReport = false;
        }
        final Iterator<Document> iterator = this.getSubreports().iterator();
        while (iterator.hasNext()) {
            ((ReportDocument)iterator.next()).setSaveSummariesWithReport(b, true);
        }
    }

    public boolean isSavedDataUnsecured() {
        return this.savedDataUnsecured;
    }

    public void setSavedDataUnsecured(final boolean savedDataUnsecured) {
        this.savedDataUnsecured = savedDataUnsecured;
    }

    public boolean getSaveThumbnail() {
        return super.saveThumbnail;
    }

    public void setSaveThumbnail(final boolean saveThumbnail) {
        super.saveThumbnail = saveThumbnail;
    }

    /**
     * Both getters read the single date-time held on the main document and return null when no
     * print date-time is set.
     */
    public DateValue getPrintDate() {
        if (!this.isMainDocument()) {
            return this.getMainReportDocument().getPrintDate();
        }
        return (this.printDateTime == null) ? null : this.printDateTime.getDateValue();
    }

    public TimeValue getPrintTime() {
        if (!this.isMainDocument()) {
            return this.getMainReportDocument().getPrintTime();
        }
        return (this.printDateTime == null) ? null : this.printDateTime.getTimeValue();
    }

    public DateTimeValue getPrintDateTime() {
        if (this.isMainDocument()) {
            return this.printDateTime;
        }
        final ReportDocument mainReportDocument = this.getMainReportDocument();
        return mainReportDocument.getPrintDateTime();
    }

    /**
     * Returns true when the lock flag differs or when the value differs. The value is compared in
     * both directions so that a null on either side never has equals called on it. Null compared
     * with null under the same lock returns false, so nothing is written, not even the print time
     * zone.
     */
    private boolean needUpdatePrintDateTime(final DateTimeValue dateTimeValue, final boolean b) {
        if (b != this.lockedPrintDateTime) {
            return true;
        }
        if (dateTimeValue != null && !dateTimeValue.equals(this.printDateTime)) {
            return true;
        }
        if (this.printDateTime != null && !this.printDateTime.equals(dateTimeValue)) {
            return true;
        }
        return false;
    }

    /**
     * Calls on a subreport are forwarded to the main document. The main document stores the value
     * and the lock and records the machine time zone string at that moment.
     */
    public void setPrintDateTime(final DateTimeValue printDateTime, final boolean lockedPrintDateTime) {
        if (!this.needUpdatePrintDateTime(printDateTime, lockedPrintDateTime)) {
            return;
        }
        if (this.isMainDocument()) {
            this.printDateTime = printDateTime;
            this.lockedPrintDateTime = lockedPrintDateTime;
            this.printTimeZone = TimeZoneUtil.getMachineTimeZoneString();
        }
        else {
            final ReportDocument mainReportDocument = this.getMainReportDocument();
            mainReportDocument.setPrintDateTime(printDateTime, lockedPrintDateTime);
        }
    }

    /**
     * For subreports the getter reads the main document's field.
     */
    public String getPrintTimeZone() {
        return this.isMainDocument() ? this.printTimeZone : this.getMainReportDocument().printTimeZone;
    }

    public void setPrintTimeZone(final String printTimeZone) {
        this.printTimeZone = printTimeZone;
    }

    /**
     * Fills a null or empty value from the preferred viewing locale and caches it. Load resets the
     * field to "" and keeps that when the archive has no stored value.
     */
    public String getSelectionLocale() {
        if (this.selectionLocale == null || this.selectionLocale.length() == 0) {
            this.selectionLocale = StringUtil.getLocaleString(this.getPreferredViewingLocale());
        }
        return this.selectionLocale;
    }

    public void setSelectionLocale(final String selectionLocale) {
        this.selectionLocale = selectionLocale;
    }

    public boolean isPrintDateTimeLocked() {
        if (this.isMainDocument()) {
            return this.lockedPrintDateTime;
        }
        return this.getMainReportDocument().isPrintDateTimeLocked();
    }

    ReportReimportInfo getReportReimportInfo() {
        return this.reportImportInfo;
    }

    /**
     * Returns the path recorded at reimport for a subreport, and "" for the main document or when
     * there is no reimport info.
     */
    public String getSubReportPath() {
        String strLoadedDocPath = "";
        if (!this.isMainDocument() && this.reportImportInfo != null) {
            strLoadedDocPath = this.reportImportInfo.strLoadedDocPath;
        }
        return strLoadedDocPath;
    }

    public void setReportReimportDocPathByPathName() {
        if (this.reportImportInfo != null) {
            this.reportImportInfo.strLoadedDocPath = this.getPathName();
        }
    }

    public byte[] getThumbnail(final int n, final int n2, final int n3) {
        return this.pageFormattingManager.getThumbnail(n, n2, n3);
    }

    public void updateSavingSubreportStatus() {
        if (!this.isMainDocument()) {
            final ReportDocument reportDocument = (ReportDocument)this.getMainDocument();
            reportDocument.updateSavingSubreportStatus();
        }
    }

    public boolean getValidSavedDataChecked() {
        return this.validSavedDataChecked;
    }

    public void setValidSavedDataChecked(final boolean validSavedDataChecked) {
        this.validSavedDataChecked = validSavedDataChecked;
    }

    /**
     * Opens the file for writing and closes it in a finally block even if saving fails. Any
     * IOException, whether from opening or closing, is wrapped in a SaveLoadException.
     */
    public boolean saveDocument(final String s) throws SaveLoadException {
        try {
            final FileOutputStream outputStream = new FileOutputStream(s);
            try {
                return this.saveDocument(outputStream);
            }
            finally {
                outputStream.close();
            }
        }
        catch (IOException ex) {
            ReportDocument.logger.error("File not found or failed closing for saving the report document", ex);
            throw new SaveLoadException("JRC00003924", "", ex);
        }
    }

    /**
     * Refuses to run unless the system property jrc.enable-v13-file-format is "true" in any letter
     * case. Fields in use are recomputed first so the stored definition reflects them. A main
     * document that has not been checked yet runs checkSavedDataBeforeSaving, and a failure there
     * is wrapped as SaveLoadException; the check flag is then cleared so the next save checks
     * again.
     */
    private boolean saveDocument(final OutputStream outputStream) throws SaveLoadException {
        if (!"true".equalsIgnoreCase(System.getProperty("jrc.enable-v13-file-format"))) {
            throw new UnsupportedOperationException("V13 file format not suppported. Use ReportSaver.save() to save to V12 file format.");
        }
        if (this.reportDefinition != null) {
            this.reportDefinition.invalidateFieldsInUse();
            this.reportDefinition.updateFieldsInUse();
        }
        final SavedDataFormat currentSavedDataFormat = SavedDataFormat.currentSavedDataFormat;
        if (this.isMainDocument() && !this.validSavedDataChecked) {
            try {
                this.checkSavedDataBeforeSaving();
            }
            catch (ReportDefinitionException ex2) {
                throw new SaveLoadException(null, ex2);
            }
        }
        this.validSavedDataChecked = false;
        final boolean saveDocument = super.saveDocument(outputStream, currentSavedDataFormat.value());
        assert saveDocument;
        return true;
    }

    /**
     * If any exception occurs, the half-loaded document is disposed and the original
     * exception is rethrown; failures while disposing are swallowed. Read-only discard mode also
     * drops the thumbnail.
     */
    public static ReportDocument LoadDocument(final String s, final DocumentAccessMode documentAccessMode, final boolean b, final IDataSourceManager dataSourceManager, final IPageFormattingManagerBase pageFormattingManager, final Locale locale, final Locale locale2, final IDocumentProgress documentProgress) throws FileNotFoundException, SaveLoadException, ArchiveException {
        final ReportDocument reportDocument = new ReportDocument(dataSourceManager, pageFormattingManager, locale, locale2, documentProgress);
        try {
            reportDocument.loadDocument(s, documentAccessMode, b);
            if (documentAccessMode == DocumentAccessMode.openReadOnlyDiscardSavedDataMode) {
                final DocumentSummaryInfo summInfo = reportDocument.getSummInfo();
                if (summInfo != null) {
                    summInfo.setThumbnail(null);
                }
            }
            return reportDocument;
        }
        catch (Exception e) {
            try {
                reportDocument.dispose();
            }
            catch (Throwable t) {}
            throw e;
        }
    }

    /**
     * On failure this overload disposes the half-loaded document the same way the path-based one
     * does. Here the boolean is passed to loadDocument, and when it is true the thumbnail is also
     * cleared.
     */
    public static ReportDocument LoadDocument(final InputStream inputStream, final String s, final boolean b, final IDataSourceManager dataSourceManager, final IPageFormattingManagerBase pageFormattingManager, final Locale locale, final Locale locale2, final IDocumentProgress documentProgress) throws FileNotFoundException, SaveLoadException, ArchiveException {
        final ReportDocument reportDocument = new ReportDocument(dataSourceManager, pageFormattingManager, locale, locale2, documentProgress);
        try {
            reportDocument.loadDocument(inputStream, s, b);
            if (b) {
                final DocumentSummaryInfo summInfo = reportDocument.getSummInfo();
                if (summInfo != null) {
                    summInfo.setThumbnail(null);
                }
            }
            return reportDocument;
        }
        catch (Exception e) {
            try {
                reportDocument.dispose();
            }
            catch (Throwable t) {}
            throw e;
        }
    }

    /**
     * Wraps the base class load with info-level log lines before and after it.
     */
    @Override
    public void loadDocument(final String s, final DocumentAccessMode documentAccessMode, final boolean b) throws FileNotFoundException, SaveLoadException, ArchiveException {
        if (ReportDocument.logger.isInfoEnabled()) {
            ReportDocument.logger.info("LOADING '" + s + "' in '" + documentAccessMode + "' mode.");
        }
        super.loadDocument(s, documentAccessMode, b);
        if (ReportDocument.logger.isInfoEnabled()) {
            ReportDocument.logger.info("DONE LOADING REPORT");
        }
    }

    /**
     * The main document first writes meta info, and a fresh MetaInfo is used when the
     * configuration says the report was loaded by the Java designer. The Contents output archive
     * is opened with the encryption info and the save-data flag. reportVersion is set to the
     * current version while storing and is restored afterwards only during save-copy-as, so a copy
     * leaves the open document's version unchanged; the archive is closed in the finally block.
     */
    @Override
    protected void saveToStorage(final int n) throws SaveLoadException, ArchiveException {
        if (this.isMainDocument()) {
            boolean value = false;
            final ConfigurationManager configurationManager = Engine.getDefault().getConfigurationManager();
            value = (boolean)configurationManager.getValue(ConfigurationManager.LOADED_BY_JAVA_DESIGNER);
            try {
                this.saveMetaInfo(this.getStorage(), value);
            }
            catch (IOException ex) {
                ReportDocument.logger.error("Failed to save meta information into the report document file.", (Throwable)ex);
                throw new SaveLoadException("JRC00004073", "", ReportDefinitionResources.getFactory(), "FailedToLoadFileMetaInfoStream", ex);
            }
        }
        final V saveArchive;
        try {
            saveArchive = StreamBuilder.getOutputArchive(this.getStorage(), "Contents", 3072, this.getEncryptionInfo(), this.getSaveDataWithReport());
        }
        catch (IOException ex) {
            ReportDocument.logger.error("Failed to create report file archive for saving the report document", (Throwable)ex);
            throw new SaveLoadException("JRC00001406", "", ReportDefinitionResources.getFactory(), "FailedToGetReportFileArchive", ex);
        }
        final VersionInfo reportVersion = this.reportVersion;
        this.reportVersion = VersionInfo.CurrentReportVersion;
        try {
            this.store(saveArchive, n);
        }
        finally {
            if (this.doingSaveCopyAs()) {
                this.reportVersion = reportVersion;
            }
            saveArchive.close();
        }
    }

    /**
     * When processUsingJavaEngine is true, any loaded meta info is replaced by a new one flagged
     * for the Java engine. Otherwise the existing meta info is written unchanged, and nothing is
     * written when it is null.
     */
    private void saveMetaInfo(final DirectoryEntry directoryEntry, final boolean processUsingJavaEngine) throws IOException, ArchiveException {
        if (processUsingJavaEngine) {
            this.metaInfo = MetaInfo.create();
            this.metaInfo.setProcessUsingJavaEngine(processUsingJavaEngine);
        }
        if (this.metaInfo != null) {
            this.metaInfo.writeToStorage(directoryEntry);
        }
    }

    public boolean doingSaveCopyAs() {
        return this.doingSaveCopyAs;
    }

    /**
     * Applied to the whole tree so that every subreport's store sees the same mode.
     */
    private void setDoingSaveCopyAs(final boolean doingSaveCopyAs) {
        this.doingSaveCopyAs = doingSaveCopyAs;
        final Iterator<Document> iterator = this.getSubreports().iterator();
        while (iterator.hasNext()) {
            ((ReportDocument)iterator.next()).setDoingSaveCopyAs(doingSaveCopyAs);
        }
    }

    /**
     * Allowed only on the main document. Data saving is forced on for the copy, and because
     * setSaveDataWithReport(true) clears validSavedDataChecked, the earlier check state is put
     * back. The finally block turns data saving off again when it was off and ends copy mode, even
     * if saving throws.
     */
    public boolean saveCopyAs(final OutputStream outputStream) throws SaveLoadException {
        if (!this.isMainDocument()) {
            throw new RuntimeException();
        }
        this.setDoingSaveCopyAs(true);
        final boolean saveDataWithReport = this.getSaveDataWithReport();
        if (!saveDataWithReport) {
            final boolean validSavedDataChecked = this.validSavedDataChecked;
            this.setSaveDataWithReport(true);
            this.validSavedDataChecked = validSavedDataChecked;
        }
        int n = 0;
        try {
            return this.saveDocument(outputStream);
        }
        finally {
            if (!saveDataWithReport) {
                this.setSaveDataWithReport(false);
            }
            this.setDoingSaveCopyAs(false);
        }
    }

    /**
     * Only the main document's closingDocument field is consulted.
     */
    public boolean documentIsClosing() {
        if (this.isMainDocument()) {
            return this.closingDocument;
        }
        return this.getMainReportDocument().documentIsClosing();
    }

    /**
     * Meta info is optional: a missing or unreadable stream leaves metaInfo null instead of
     * failing the load. The object passed as encryptionInfo is given to setEncryptionInfo once the
     * Contents archive opens. The archive is always closed, and a close failure is only logged, so
     * it never hides an exception thrown by load.
     */
    @Override
    protected void loadFromStorage(final boolean b) throws SaveLoadException, ArchiveException {
        try {
            this.metaInfo = MetaInfo.create();
            if (!this.metaInfo.readFromStorage(this.getStorage())) {
                this.metaInfo = null;
            }
        }
        catch (IOException ex) {
            this.metaInfo = null;
        }
        L archive = null;
        try {
            final H encryptionInfo = new H();
            archive = StreamBuilder.getArchive(this.getStorage(), "Contents", 3072, encryptionInfo);
            this.setEncryptionInfo(encryptionInfo);
        }
        catch (IOException ex2) {
            ReportDocument.logger.error((Object)ex2);
            throw new SaveLoadException("JRC00001408", "", ReportDefinitionResources.getFactory(), "FailedToGetReportContentStream", ex2);
        }
        try {
            this.load(archive, b);
        }
        finally {
            try {
                archive.close();
            }
            catch (ArchiveException saveLoadException) {
                ReportDocument.logger.error("Exception trying to close the contents storage stream");
            }
        }
    }

    /**
     * Writes the header, the base document data, the definition parts, the children and then the
     * saved data in a fixed order; load reads them back in the same order, so adding or moving a
     * field here needs the matching change in load. A null print date-time is written as two -1
     * values.
     */
    protected void store(final V v, final int n) throws SaveLoadException, ArchiveException {
        this.reportDefinition.getFieldManager().checkParameterBrowseField();
        final SavedDataSchema noSavedData = SavedDataSchema.noSavedData;
        final SavedDataFormat from_int = SavedDataFormat.from_int(n);
        v.A(8000, 3072, 4);
        v.storeInt16u(this.reportVersion.getMajor());
        v.storeInt16u(this.reportVersion.getMinor());
        v.storeInt8u(this.reportVersion.getLetter());
        v.storeString(this.reportName);
        final DateTimeValue printDateTime = this.getPrintDateTime();
        if (printDateTime == null) {
            v.storeInt32(-1);
            v.storeInt32(-1);
        }
        else {
            v.storeInt32(DateValue.getCRDate(printDateTime.getDateValue()));
            v.storeInt32(TimeValue.getCRTime(printDateTime.getTimeValue()));
        }
        v.storeBoolean(this.isPrintDateTimeLocked());
        final boolean saveDataWithReport = this.getSaveDataWithReport();
        final boolean saveSummariesWithReport = this.getSaveSummariesWithReport();
        // Bit 0x2: save data, bit 0x1: save summaries
        int n2 = 0;
        // Example: data on and summaries off give 2. If the data check turned data off for this
        // save, resetSaveDataFlag still sets bit 0x2, while the boolean written next records the
        // actual state, false.
        if (saveDataWithReport || this.resetSaveDataFlag) {
            n2 |= 0x2;
        }
        if (saveSummariesWithReport || this.resetSaveSummariesFlag) {
            n2 |= 0x1;
        }
        v.storeInt16s(n2);
        v.storeBoolean(saveDataWithReport);
        // A subreport never keeps a thumbnail, and the main document keeps one only when thumbnail
        // saving is on. The summary's thumbnail is cleared before the base class stores the
        // summary.
        if (!this.isMainDocument() || !this.getSaveThumbnail()) {
            final DocumentSummaryInfo summInfo = this.getSummInfo();
            if (summInfo != null) {
                summInfo.setThumbnail(null);
            }
        }
        super.store(v);
        // The 0 written here is the stream-ID count that load loops over, so no IDs are listed.
        // The false written after the time zone is read and discarded by load.
        v.storeInt16u(noSavedData.value());
        v.storeInt32(0);
        v.storeBoolean(super.saveThumbnail);
        v.storeInt16u(n);
        v.storeString(this.printTimeZone);
        v.storeBoolean(false);
        v.storeString(this.selectionLocale);
        v.storeBoolean(this.savedDataUnsecured);
        v.A();
        // The definition parts follow in this order. Export options go to their own stream rather
        // than to this archive.
        this.dataSourceManager.storeDefinition(v, this.getStorage());
        this.reportDefinition.store(v);
        this.getVariableManager().store(v);
        this.reportImportInfo.store(v);
        this.storeOEMInfo(v);
        this.storeExportOptions();
        this.storeDocHistoryInfo(v);
        v.A(8001, 3072, 0);
        v.A();
        assert from_int.isCurrentFormat();
        // Children are stored after this document's own definition. Saved data streams are written
        // when data saving is on; otherwise old streams are cleared, except during save-copy-as.
        this.storeChildren(n);
        if (saveDataWithReport) {
            this.dataSourceManager.storeSavedData();
        }
        else if (!this.doingSaveCopyAs()) {
            this.dataSourceManager.clearUpOldStreams();
        }
        // Undoes the temporary switch-off made by checkSavedDataBeforeSaving on the main document.
        // Data is restored before summaries because summaries only stay on while data is on.
        if (this.isMainDocument()) {
            if (this.resetSaveDataFlag) {
                this.setSaveDataWithReport(true);
                this.resetSaveDataFlag = false;
            }
            if (this.resetSaveSummariesFlag) {
                this.setSaveSummariesWithReport(true);
                this.resetSaveSummariesFlag = false;
            }
        }
        // An unlocked print date-time is cleared after every save, as it is on modification and
        // after load.
        if (!this.isPrintDateTimeLocked()) {
            this.setPrintDateTime(null, false);
        }
        // Only the main document records ReportInfo, which collects the external functions used
        // across the whole tree. PMT files are then saved into storage, and an IOException there
        // becomes a SaveLoadException.
        if (this.isMainDocument()) {
            this.recordReportInfo();
        }
        try {
            this.pmtFileManager.saveAllToStorage(this.getStorage());
        }
        catch (IOException cause) {
            throw new SaveLoadException("JRC00001410", "", cause);
        }
    }

    /**
     * Reads what store wrote, in the same order. On the main document, ReportInfo is read first,
     * so knownExternalFunctionLibraries is replaced before the definition is read.
     */
    protected void load(final L archive, final boolean discardSavedData) throws SaveLoadException, ArchiveException {
        if (this.isMainDocument()) {
            final ReportInfo reportInfo = new ReportInfo();
            reportInfo.load(this.getStorage());
            this.knownExternalFunctionLibraries = reportInfo.getKnownExternalFunctionLibraries();
        }
        archive.A(8000, 3072, 8001);
        final int loadInt16u = archive.loadInt16u();
        final int loadInt16u2 = archive.loadInt16u();
        final int loadInt8u = archive.loadInt8u();
        this.reportVersion = new VersionInfo(loadInt16u, loadInt16u2, loadInt8u);
        // The version is stored first, and a major version below 10 is then rejected with W.
        if (loadInt16u < 10) {
            throw new W("JRC00001411", "", ReportDefinitionResources.getFactory(), "Pre90ReportsNotSupported");
        }
        this.reportName = archive.loadString();
        // The stored name is read for every document, but the main document's name is always reset
        // to "".
        if (this.isMainDocument()) {
            this.reportName = "";
        }
        final int n = archive.loadInt32();
        final int n2 = archive.loadInt32();
        this.printDateTime = DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(n), TimeValue.fromCRTime(n2));
        this.lockedPrintDateTime = archive.loadBoolean();
        // loadInt16s holds the save-data and save-summaries bits written by store. loadBoolean
        // holds the data flag, which later checks may clear before saved data is loaded.
        final int loadInt16s = archive.loadInt16s();
        boolean loadBoolean = false;
        loadBoolean = archive.loadBoolean();
        super.load(archive);
        final SavedDataSchema from_int = SavedDataSchema.from_int(archive.loadInt16u());
        // Each optional trailing field is read only when archive.F() returns a positive value;
        // otherwise the default set beforehand stays. Each listed stream ID is passed to
        // adjustNextStreamID, and its paired string is read and discarded.
        if (archive.F() > 0) {
            for (int int32 = archive.loadInt32(), i = 0; i < int32; ++i) {
                this.adjustNextStreamID(archive.loadInt32());
                archive.loadString();
            }
        }
        if (archive.F() > 0) {
            this.saveThumbnail = archive.loadBoolean();
        }
        SavedDataFormat from_int2;
        // When no saved-data format is stored, it is derived from the saved-data schema value read
        // above.
        if (archive.F() > 0) {
            from_int2 = SavedDataFormat.from_int(archive.loadInt16u());
        }
        else {
            from_int2 = SavedDataFormat.from_int(from_int.value());
        }
        this.printTimeZone = "";
        if (archive.F() > 0) {
            this.printTimeZone = archive.loadString();
        }
        if (archive.F() > 0) {
            archive.loadBoolean();
        }
        this.selectionLocale = "";
        if (archive.F() > 0) {
            this.selectionLocale = archive.loadString();
            if (this.selectionLocale == null) {
                this.selectionLocale = "";
            }
        }
        if (archive.F() > 0) {
            this.savedDataUnsecured = archive.loadBoolean();
        }
        archive.A();
        this.dataSourceManager.loadDefinition(archive, this.getStorage());
        // Only a subreport can already hold a definition at this point; it is dropped, and
        // ReportDefinition.Load assigns the new definition to this document, as the assertions
        // check.
        if (this.reportDefinition != null) {
            assert !this.isMainDocument();
            this.reportDefinition = null;
        }
        if (ReportDocument.logger.isInfoEnabled()) {
            ReportDocument.logger.info("Loading report definition.");
        }
        // The progress status is updated before each long phase: definition, subreports, formula
        // compilation and saved data.
        super.progress.setStatus("current_activity", new LocalizableMessage(ReportDefinitionResources.getFactory(), "LoadingReportDef", new Object[0]));
        final ReportDefinition load = ReportDefinition.Load(archive, this);
        assert this.reportDefinition == load;
        assert this.reportDefinition != null;
        this.getVariableManager().load(archive);
        this.reportImportInfo.load(archive);
        this.loadOEMInfo(archive);
        this.loadExportOptions();
        this.loadDocHistoryInfo(archive);
        archive.A(8001, 3072, 8001);
        archive.A();
        if (ReportDocument.logger.isInfoEnabled() && this.isMainDocument()) {
            ReportDocument.logger.info("BEGIN LOADING SUBREPORTS");
        }
        super.progress.setStatus("current_activity", new LocalizableMessage(ReportDefinitionResources.getFactory(), "LoadingSubReps", new Object[0]));
        // Subreports are loaded after this document's definition and before the formula
        // compilation below.
        this.loadChildren(discardSavedData);
        if (ReportDocument.logger.isInfoEnabled() && this.isMainDocument()) {
            ReportDocument.logger.info("FINISHED LOADING SUBREPORTS");
        }
        // endChangingReportStructure compiles the loaded formulas. A compile failure does not stop
        // the load, but it prevents saved data from being loaded.
        try {
            super.progress.setStatus("current_activity", new LocalizableMessage(ReportDefinitionResources.getFactory(), "CompilingFormulas", new Object[0]));
            this.reportDefinition.endChangingReportStructure(false);
        }
        catch (ReportDefinitionException ex) {
            loadBoolean = false;
            if (ReportDocument.logger.isInfoEnabled()) {
                ReportDocument.logger.info("Loaded formulas failed to compile.  Discarding saved data.");
            }
        }
        // On the main document the stored debug-mode option is read and applied again through its
        // setter.
        if (this.isMainDocument()) {
            final boolean debugModeOption = this.reportDefinition.getDebugModeOption();
            this.reportDefinition.setDebugModeOption(debugModeOption);
        }
        // Saved data is skipped in three cases: a V70-format file whose schema is older than
        // current; a format newer than current or equal to savedDataFormat1; and whenever the
        // caller asked to discard saved data.
        if (from_int2.isV70Format() && from_int.beforeCurrent()) {
            loadBoolean = false;
        }
        if (from_int2.afterCurrent() || from_int2 == SavedDataFormat.savedDataFormat1) {
            loadBoolean = false;
        }
        if (discardSavedData) {
            loadBoolean = false;
        }
        // A subreport's definition has its own subreports removed before saved data is read.
        if (!this.isMainDocument()) {
            this.reportDefinition.removeAllSubreports();
        }
        if (loadBoolean) {
            super.progress.setStatus("current_activity", new LocalizableMessage(ReportDefinitionResources.getFactory(), "LoadingSavedData", new Object[0]));
            if (ReportDocument.logger.isInfoEnabled()) {
                if (this.isMainDocument()) {
                    ReportDocument.logger.info("Main Report Document: Loading saved data.");
                }
                else {
                    ReportDocument.logger.info("SubReport Document: Loading saved data.");
                }
            }
            // If loading saved data throws CrystalException, it is logged, data saving is turned
            // off and the main document discards all data sources, so the load itself still
            // succeeds.
            boolean b2 = true;
            try {
                this.dataSourceManager.loadSavedData();
            }
            catch (CrystalException ex2) {
                ReportDocument.logger.log(Level.ERROR, (Object)"Exception occurred while loading saved data.  Saved data will be discarded.", (Throwable)ex2);
                b2 = false;
            }
            if (!b2) {
                this.setSaveDataWithReport(false);
                this.getMainReportDocument().discardAllDataSources(true);
            }
        }
        // Example: bit value 1 (summaries only) turns both data and summaries on; value 2 turns
        // data on and summaries off; discardSavedData clears both. Data is set before summaries
        // because summaries only stay on while data is on.
        final boolean b3 = (loadInt16s & 0x2) != 0x0 && !discardSavedData;
        final boolean b4 = (loadInt16s & 0x1) != 0x0 && !discardSavedData;
        if (b4) {
            this.setSaveDataWithReport(true);
            this.setSaveSummariesWithReport(true);
        }
        else {
            this.setSaveDataWithReport(b3);
            this.setSaveSummariesWithReport(b4);
        }
        if (!this.isPrintDateTimeLocked()) {
            this.setPrintDateTime(null, false);
        }
        // The main document finishes with subreport link setup and a recursive cleanup. Subreports
        // instead add their missing features to the main document's set and merge their query
        // managers.
        if (this.isMainDocument()) {
            this.reportDefinition.initializeSubreportLinksAfterLoad();
            this.cleanUpAfterLoading(false);
        }
        if (!this.isMainDocument()) {
            this.getMainReportDocument().getMissingFeatures().addAll(this.missingFeatures);
            this.dataSourceManager.mergeQueryManagers();
        }
    }

    /**
     * Reverses setupIndexingPreservingFieldManagerClientIfNecessary; discardAllDataSources calls
     * it.
     */
    private void discardIndexingPreservingFieldManagerClient() {
        this.getReportDefinition().getFieldManager().removeClient(this.fieldManagerClientForPreservingFieldIndexing);
        this.fieldManagerClientForPreservingFieldIndexing = null;
    }

    /**
     * Runs only when saved data exists. It registers a client with the field manager and puts into
     * that client's referenced set every group selection formula other than the report's active
     * one.
     */
    private void setupIndexingPreservingFieldManagerClientIfNecessary() {
        if (this.dataSourceManager.hasSavedData()) {
            this.fieldManagerClientForPreservingFieldIndexing = new SimpleFieldManagerClientForPreservingFieldIndexing(this.getReportDefinition());
            final IFieldManager fieldManager = this.getReportDefinition().getFieldManager();
            fieldManager.addClient(this.fieldManagerClientForPreservingFieldIndexing);
            for (int i = 0; i < fieldManager.getNFormulaFields(false, false); ++i) {
                final FormulaFieldDefinitionBase nthFormulaField = fieldManager.getNthFormulaField(i, false, false);
                if (nthFormulaField.getFormulaType() == FormulaType.groupSelectionFormula && nthFormulaField != this.reportDefinition.getGroupSelectionFormula()) {
                    this.fieldManagerClientForPreservingFieldIndexing.getReferencedFieldDefinitionSet().add(nthFormulaField);
                }
            }
        }
    }

    /**
     * Works depth-first: this document's client is set up first, then each subreport is cleaned,
     * then the data source manager, and then orphan subreports are detached. When there are no
     * data sources, the saved fields-in-use list is cleared before the invalidation.
     */
    void cleanUpAfterLoading(final boolean b) throws SaveLoadException {
        if (this.dataSourceManager != null) {
            this.setupIndexingPreservingFieldManagerClientIfNecessary();
        }
        final Iterator<Document> iterator = this.getSubreports().iterator();
        while (iterator.hasNext()) {
            ((ReportDocument)iterator.next()).cleanUpAfterLoading(b);
        }
        if (this.dataSourceManager != null) {
            this.dataSourceManager.cleanUpAfterLoading(b);
        }
        this.checkSubreportDocuments();
        if (this.reportDefinition != null) {
            if (this.dataSourceManager != null && !this.dataSourceManager.hasDataSources()) {
                this.reportDefinition.getSavingLoadingSupportInfo().clearFieldsInUse();
            }
            this.reportDefinition.invalidateFieldsInUse();
        }
    }

    /**
     * Walks from the last child down because detachSubreport removes entries from the list being
     * walked. Subreports that the definition does not know are detached.
     */
    private void checkSubreportDocuments() {
        for (int size = this.getSubreports().size(); size > 0; --size) {
            final ReportDocument reportDocument = (ReportDocument)this.getSubreports().get(size - 1);
            if (this.reportDefinition.getSubreportByDocument(reportDocument) == null) {
                assert false;
                this.detachSubreport(reportDocument);
            }
        }
    }

    @Override
    public DirectoryEntry getStorage() {
        return super.getStorage();
    }

    /**
     * Names are lowercased, so "Field1" and "FIELD1" collide. Registering an object that is
     * already present returns true; a different object under the same name returns false and the
     * existing entry is kept.
     */
    public boolean registerNamedObject(final CDObjectWithName cdObjectWithName) {
        assert cdObjectWithName != null;
        final String lowerCase = cdObjectWithName.getName().toLowerCase();
        final Object namedObjectInternal = this.lookupNamedObjectInternal(lowerCase);
        if (namedObjectInternal != null) {
            return namedObjectInternal == cdObjectWithName;
        }
        this.namedObjects.put(lowerCase, cdObjectWithName);
        return true;
    }

    /**
     * Returns false when nothing was stored under the lowercased name.
     */
    public boolean unregisterNamedObject(final CDObjectWithName cdObjectWithName) {
        assert cdObjectWithName != null;
        final String lowerCase = cdObjectWithName.getName().toLowerCase();
        assert this.lookupNamedObjectInternal(lowerCase) == cdObjectWithName;
        return this.namedObjects.remove(lowerCase) != null;
    }

    private Object lookupNamedObjectInternal(final String s) {
        return this.namedObjects.get(s);
    }

    /**
     * Lookup is case-insensitive because keys are stored lowercased; returns null for unknown
     * names.
     */
    public Object lookupNamedObject(final String anotherString) {
        final String lowerCase = anotherString.toLowerCase();
        return this.namedObjects.get(lowerCase);
    }

    public IFormatFormulaContainer getFormatFormulaContainer() {
        return this;
    }

    /**
     * With no container name, the object name is looked up directly; otherwise the container must
     * be a CrossTabObject, and the object is looked up inside it. A ReportObject takes enum1 as it
     * is, while Area and Section cast it to SectionPropertiesEnum. Unknown names and other types
     * yield null.
     */
    public FormatFormulaFieldDefinition getFormattingFormula(final String s, final String s2, final Enum enum1) {
        if (s == null) {
            return null;
        }
        Object o = null;
        if (s2 == null || s2.length() == 0) {
            o = this.lookupNamedObject(s);
        }
        else {
            final Object namedObject = this.lookupNamedObject(s2);
            if (namedObject != null && namedObject instanceof CrossTabObject && s != null) {
                o = ((CrossTabObject)namedObject).lookupObject(s);
            }
        }
        if (o instanceof ReportObject) {
            return ((ReportObject)o).getFormattingFormula(enum1);
        }
        if (o instanceof Area) {
            return ((Area)o).getAreaProperties().getFormattingFormula((SectionPropertiesEnum)enum1);
        }
        if (o instanceof Section) {
            return ((Section)o).getSectionProperties().getFormattingFormula((SectionPropertiesEnum)enum1);
        }
        return null;
    }

    /**
     * Hands out 1, 2, 3 and so on per key. The first call with 7 returns 1 and stores 2, and the
     * next call with 7 returns 2, while key 8 starts again at 1.
     */
    public int getSerialNumber(final int n) {
        final Integer key = new Integer(n);
        Integer n2 = this.serialNumbers.get(key);
        if (n2 == null) {
            n2 = new Integer(1);
        }
        final int intValue = n2;
        final Integer value = new Integer(intValue + 1);
        this.serialNumbers.put(key, value);
        return intValue;
    }

    /**
     * Must mirror storeOEMInfo. The first section supplies the OEM marker, and nothing is read
     * from the second.
     */
    private void loadOEMInfo(final L l) throws SaveLoadException, ArchiveException {
        l.A(8992, 3072, 8001);
        this.oemReportMarker = l.loadEnum();
        l.A();
        l.A(8993, 3072, 8001);
        l.A();
    }

    /**
     * Counterpart of loadOEMInfo; the second section is written empty.
     */
    private void storeOEMInfo(final V v) throws SaveLoadException, ArchiveException {
        v.A(8992, 3072, 2);
        v.storeEnum(this.oemReportMarker);
        v.A();
        v.A(8993, 3072, 0);
        v.A();
    }

    public static final ReportDocument createSimpleReport(final IDataSourceManager dataSourceManager, final IPageFormattingManagerBase pageFormattingManager, final Locale locale, final Locale locale2, final IDocumentProgress documentProgress) {
        return createSimpleReport(dataSourceManager, pageFormattingManager, locale, locale2, null, null, documentProgress);
    }

    /**
     * Returns null when the definition cannot build its simple report, so callers must check the
     * result.
     */
    public static final ReportDocument createSimpleReport(final IDataSourceManager dataSourceManager, final IPageFormattingManagerBase pageFormattingManager, final Locale locale, final Locale locale2, final String s, final String realName, final IDocumentProgress documentProgress) {
        final ReportDocument reportDocument = new ReportDocument(dataSourceManager, pageFormattingManager, locale, locale2, s, realName, documentProgress);
        if (reportDocument.createSimpleReport()) {
            return reportDocument;
        }
        return null;
    }

    boolean createSimpleReport() {
        this.createEmptyDocument();
        return this.reportDefinition.createSimpleReport();
    }

    public IDataSourceManager getDataSourceManager() {
        return this.dataSourceManager;
    }

    public IPageFormattingManagerBase getPageFormattingManager() {
        return this.pageFormattingManager;
    }

    /**
     * Nested finally blocks make each step run even if an earlier one throws, in this order: page
     * formatters and data sources, the definition, PMT files, then main-document unregistration
     * and base disposal. The file lock release and the cleanup hack run only when none of those
     * steps threw.
     */
    @Override
    public void dispose() {
        try {
            if (this.pageFormattingManager != null) {
                this.pageFormattingManager.invalidateAllPageFormatters();
            }
            if (this.dataSourceManager != null) {
                this.dataSourceManager.dispose();
            }
        }
        finally {
            try {
                if (this.reportDefinition != null) {
                    this.reportDefinition.dispose();
                }
            }
            finally {
                if (this.pmtFileManager != null) {
                    this.pmtFileManager.closeFiles();
                }
            }
            try {
                if (this.isMainDocument()) {
                    PerformanceMonitor.getPerformanceMonitor().removeDocument(this);
                }
            }
            finally {
                super.dispose();
            }
        }
        this.releaseFileLock();
        EMFCleanupHack.runCleanupHack();
    }

    /**
     * Collects the external functions used in this document and all subreports, adds the catalog
     * of known libraries and writes the result to storage, where load reads it first.
     */
    protected void recordReportInfo() throws SaveLoadException, ArchiveException {
        assert this.isMainDocument();
        final ReportInfo reportInfo = new ReportInfo();
        this.recordReportInfo(reportInfo);
        reportInfo.addKnownExternalFunctionLibraries(this.getKnownExternalFunctionLibraries());
        reportInfo.store(this.getStorage());
    }

    private void recordReportInfo(final ReportInfo reportInfo) {
        for (final FormulaFunctionDefinition formulaFunctionDefinition : (Set<FormulaFunctionDefinition>)this.reportDefinition.getFunctionsInUse()) {
            if (formulaFunctionDefinition instanceof ExternalFunction) {
                reportInfo.addKnownExternalFunction((ExternalFunction)formulaFunctionDefinition);
            }
        }
        final Iterator<Document> iterator = this.getSubreports().iterator();
        while (iterator.hasNext()) {
            final ReportDocument reportDocument = (ReportDocument)iterator.next();
            reportDocument.recordReportInfo(reportInfo);
        }
    }

    public void invalidateReportDefinitionInterface() {
        assert this.dataSourceManager != null;
        this.reportChanged();
    }

    /**
     * Besides discarding data sources, removes the indexing client and marks this document and
     * each direct subreport modified. Through setModifiedFlag that also clears unlocked print
     * times and invalidates formatters.
     */
    public final void discardAllDataSources(final boolean fClearViewingData) {
        if (this.dataSourceManager != null) {
            this.dataSourceManager.discardAllDataSources(fClearViewingData);
        }
        if (this.reportDefinition != null) {
            this.discardIndexingPreservingFieldManagerClient();
        }
        this.setModifiedFlag(true);
        for (int nSubreportDocuments = this.getNSubreportDocuments(), i = 0; i < nSubreportDocuments; ++i) {
            this.getNthSubreportDocument(i).setModifiedFlag(true);
        }
    }

    public PmtFileManager getPmtFileManager() {
        return this.pmtFileManager;
    }

    /**
     * Each save adds a new history group for the version being saved before the history is
     * written.
     */
    private void storeDocHistoryInfo(final V v) throws ArchiveException {
        this.history.addNewGroup(this.reportVersion);
        this.history.store(v);
    }

    private void loadDocHistoryInfo(final L l) throws ArchiveException {
        this.history.load(l);
        this.history.writeToLogger(this.reportName);
    }

    /**
     * Runs on main documents only. A missing or unreadable export options stream is logged at
     * debug level and leaves the list unchanged, and the archive is closed if it was opened.
     */
    private void loadExportOptions() {
        if (!this.isMainDocument()) {
            return;
        }
        L loadArchive = null;
        try {
            loadArchive = StreamBuilder.getArchive(this.getStorage(), "ExportFormatOptionsStream 0l", 3072, this.getEncryptionInfo());
            this.loadExportOptionsFromArchive(loadArchive);
        }
        catch (IOException ex) {
            if (ReportDocument.logger.isDebugEnabled()) {
                ReportDocument.logger.debug("Failed to open export options stream");
            }
        }
        catch (SaveLoadException couldNotExportReportProperties) {
            if (ReportDocument.logger.isDebugEnabled()) {
                ReportDocument.logger.debug("Failed to load export options stream");
            }
        }
        finally {
            try {
                if (loadArchive != null) {
                    loadArchive.close();
                }
            }
            catch (ArchiveException ex2) {
                ReportDocument.logger.error("Exception trying to close the export options stream", (Throwable)ex2);
            }
        }
    }

    /**
     * Returns the first matching entry parsed as Properties, or null. A parse failure becomes a
     * RuntimeException that names the exporter tag.
     */
    public Properties getSavedExportOptions(final byte[] tag, final int index) {
        for (final ReportExportOptions reportExportOptions : this.exportOptionsList) {
            if (reportExportOptions.isFor(tag, index)) {
                final byte[] optionsStream = reportExportOptions.getOptionsStream();
                final Properties properties = new Properties();
                try {
                    properties.load(new ByteArrayInputStream(optionsStream));
                }
                catch (IOException ex) {
                    final String tagToString = ReportExportOptions.TagToString(tag);
                    throw new RuntimeException("Error creating Properties instance from saved options stream for exporter " + tagToString);
                }
                return properties;
            }
        }
        return null;
    }

    public Properties getSavedExportOptionsEx(final String anotherString) {
        for (final ReportExportOptions reportExportOptions : this.exportOptionsList) {
            if (reportExportOptions.isFor(anotherString)) {
                final byte[] optionsStream = reportExportOptions.getOptionsStream();
                final Properties properties = new Properties();
                try {
                    properties.load(new ByteArrayInputStream(optionsStream));
                }
                catch (IOException ex) {
                    throw new RuntimeException("Error creating Properties instance from saved options stream for exporter " + anotherString);
                }
                return properties;
            }
        }
        return null;
    }

    public void setExportOptionsList(final List<ReportExportOptions> exportOptionsList) {
        this.exportOptionsList = exportOptionsList;
    }

    public List<ReportExportOptions> getExportOptionsList() {
        return Collections.unmodifiableList(this.exportOptionsList);
    }

    /**
     * A null Properties means remove: an existing entry for the tag and index is deleted and
     * nothing is added. Otherwise the serialized bytes replace an existing entry or become a new
     * one. super.setModifiedFlag is called, so this class's suppression and print-time handling
     * are bypassed.
     */
    public void setSavedExportOptions(final byte[] array, final int n, final Properties properties) {
        byte[] toByteArray = null;
        if (null != properties) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                properties.store(out, null);
                out.close();
            }
            catch (IOException ex) {
                throw new RuntimeException(ex);
            }
            toByteArray = out.toByteArray();
            Object o = null;
        }
        super.setModifiedFlag(true);
        for (int size = this.exportOptionsList.size(), i = 0; i < size; ++i) {
            final ReportExportOptions reportExportOptions = this.exportOptionsList.get(i);
            if (reportExportOptions.isFor(array, n)) {
                if (null == toByteArray) {
                    this.exportOptionsList.remove(i);
                }
                else {
                    reportExportOptions.updateOptions(toByteArray);
                }
                return;
            }
        }
        if (null != toByteArray) {
            this.exportOptionsList.add(new ReportExportOptions(array, n, toByteArray));
        }
    }

    /**
     * Follows the same add, update and remove rules, keyed by an exporter string. A new entry uses
     * the string's US-ASCII bytes as its tag.
     */
    public void setSavedExportOptionsEx(final String s, final Properties properties) {
        byte[] toByteArray = null;
        if (null != properties) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                properties.store(out, null);
                out.close();
            }
            catch (IOException ex) {
                throw new RuntimeException(ex);
            }
            toByteArray = out.toByteArray();
            Object o = null;
        }
        super.setModifiedFlag(true);
        for (int size = this.exportOptionsList.size(), i = 0; i < size; ++i) {
            final ReportExportOptions reportExportOptions = this.exportOptionsList.get(i);
            if (reportExportOptions.isFor(s)) {
                if (null == toByteArray) {
                    this.exportOptionsList.remove(i);
                }
                else {
                    reportExportOptions.updateOptions(toByteArray);
                }
                return;
            }
        }
        if (null != toByteArray) {
            try {
                this.exportOptionsList.add(new ReportExportOptions(s.getBytes("US-ASCII"), toByteArray));
            }
            catch (UnsupportedEncodingException ex2) {}
        }
    }

    /**
     * Tags that lack the character with code 46 get ":" and the index appended; e.g. tag "ABC"
     * with index 2 gives "ABC:2".
     */
    public List<String> getSavedExportFormatList() {
        final List<String> list = new ArrayList<String>(this.exportOptionsList.size());
        for (final ReportExportOptions reportExportOptions : this.exportOptionsList) {
            String s = new String(reportExportOptions.getTag());
            if (s.indexOf(46) < 0) {
                s = s + ":" + reportExportOptions.getIndex();
            }
            list.add(s);
        }
        return list;
    }

    /**
     * Entries for which ReportExportOptions.Load returns null are skipped, so the list can end up
     * shorter than the stored count.
     */
    private void loadExportOptionsFromArchive(final L archive) throws SaveLoadException {
        archive.A(8970, 3072, 8971);
        final int int16u = archive.loadInt16u();
        archive.A();
        for (int i = 0; i < int16u; ++i) {
            final ReportExportOptions load = ReportExportOptions.Load(archive);
            if (load != null) {
                this.exportOptionsList.add(load);
            }
        }
        archive.A(8971, 3072, 8971);
        archive.A();
    }

    /**
     * Runs on main documents only and writes nothing when there are no entries. A failure to
     * create the stream is logged rather than thrown, so the main save continues.
     */
    private void storeExportOptions() throws ArchiveException {
        if (!this.isMainDocument() || this.exportOptionsList.size() == 0) {
            return;
        }
        V saveArchive = null;
        try {
            saveArchive = StreamBuilder.getOutputArchive(this.getStorage(), "ExportFormatOptionsStream 0l", 3072, this.getEncryptionInfo());
            this.storeExportOptionsToArchive(saveArchive);
        }
        catch (IOException ex) {
            ReportDocument.logger.error("Failed to create report file archive for saving the export options in the report document", (Throwable)ex);
        }
        finally {
            if (saveArchive != null) {
                saveArchive.close();
            }
        }
    }

    /**
     * Sorts exportOptionsList in place before writing, so the in-memory order changes after a
     * save.
     */
    private void storeExportOptionsToArchive(final V v) throws ArchiveException {
        v.A(8970, 3072, 1);
        final int size = this.exportOptionsList.size();
        v.storeInt16u(size);
        v.A();
        Collections.sort(this.exportOptionsList);
        for (int i = 0; i < size; ++i) {
            final ReportExportOptions reportExportOptions = this.exportOptionsList.get(i);
            reportExportOptions.store(v);
        }
        v.A(8971, 3072, 0);
        v.A();
    }

    /**
     * One context per tree, created lazily on the main document; subreports get the main
     * document's context.
     */
    public NullReportFormulaContext getNullReportFormulaContext() {
        if (this.isMainDocument()) {
            if (this.nullReportFormulaContext == null) {
                this.nullReportFormulaContext = new NullReportFormulaContext(this);
            }
            return this.nullReportFormulaContext;
        }
        final ReportDocument mainReportDocument = this.getMainReportDocument();
        return mainReportDocument.getNullReportFormulaContext();
    }

    /**
     * Raises the counter past n: a counter of 3 with n 7 becomes 8, while n 2 leaves it at 3.
     */
    void fixupNextOleItemNumber(final int n) {
        if (n >= this.nextOleItemNumber) {
            this.nextOleItemNumber = n + 1;
        }
    }

    /**
     * Starts at the counter and moves up while any OLE object uses the candidate, rescanning all
     * objects after each step. Example: counter 3 with items using 3 and 4 returns 5 and leaves
     * the counter at 6.
     */
    public int getNextOleItemNumber() {
        final List oleItemList = ReportHelper.getOleItemList(this.reportDefinition);
        int nextOleItemNumber = this.nextOleItemNumber;
        boolean b = true;
        final int size = oleItemList.size();
        while (b) {
            b = false;
            for (int i = 0; i < size; ++i) {
                final OleObject oleObject = (OleObject)oleItemList.get(i);
                if (oleObject.usesItemNumber(nextOleItemNumber)) {
                    b = true;
                    break;
                }
            }
            if (b) {
                ++nextOleItemNumber;
            }
        }
        this.nextOleItemNumber = nextOleItemNumber + 1;
        return nextOleItemNumber;
    }

    /**
     * Adds or removes one feature. At the end of load, each subreport's set is merged into the
     * main document's set.
     */
    public void setMissingFeature(final MissingFeatureType missingFeatureType, final boolean b) {
        if (b) {
            this.missingFeatures.add(missingFeatureType);
        }
        else {
            this.missingFeatures.remove(missingFeatureType);
        }
    }

    public EnumSet<MissingFeatureType> getMissingFeatures() {
        return this.missingFeatures;
    }

    /**
     * Change detection runs before the new info is stored, because it compares against the old
     * value. The logon token is then pushed to every data foundation connection, with
     * EnterpriseException wrapped as GeneralException, and the same info is applied to each
     * subreport.
     */
    public void setCMSInfo(final ICMSInfo icmsInfo) {
        if (this.isReportChangedByCMSInfo(icmsInfo)) {
            this.reportChanged();
        }
        this.cmsInfo = icmsInfo;
        try {
            final IReportDataFoundation reportDataFoundation = this.dataSourceManager.getReportDataFoundation();
            final String logonToken = icmsInfo.getLogonToken();
            final List<IDFMConnection> fetchConnectionList = reportDataFoundation.fetchConnectionList();
            for (final IDFMConnection idfmConnection : fetchConnectionList) {
                idfmConnection.setLogonToken(logonToken);
            }
        }
        catch (EnterpriseException cause) {
            throw new GeneralException("Failed to fetch logon token from Enterprise Session.  Universe based connections may not work.", cause);
        }
        final Iterator<Document> iterator = this.getSubreports().iterator();
        while (iterator.hasNext()) {
            ((ReportDocument)iterator.next()).setCMSInfo(icmsInfo);
        }
    }

    public ICMSInfo getCMSInfo() {
        if (!this.isMainDocument()) {
            return ((ReportDocument)this.getMainDocument()).getCMSInfo();
        }
        return this.cmsInfo;
    }

    /**
     * No change is reported while the report structure is changing or when the same instance is
     * passed again. A switch between null and non-null counts as a change; otherwise user ID, user
     * name and time zone are compared. An EnterpriseException is logged and treated as no change.
     */
    private boolean isReportChangedByCMSInfo(final ICMSInfo icmsInfo) {
        try {
            if (this.reportDefinition.isReportStructureChanging()) {
                return false;
            }
            if (this.cmsInfo == icmsInfo) {
                return false;
            }
            if (this.cmsInfo == null && icmsInfo != null) {
                return true;
            }
            if (this.cmsInfo != null && icmsInfo == null) {
                return true;
            }
            return !EqualsUtil.areEqual(this.cmsInfo.getUserID(), icmsInfo.getUserID()) || !EqualsUtil.areEqual(this.cmsInfo.getUserName(), icmsInfo.getUserName()) || !EqualsUtil.areEqual(this.cmsInfo.getTimeZone(), icmsInfo.getTimeZone());
        }
        catch (EnterpriseException ex) {
            ReportDocument.logger.error("CMS Problem: trying to access cmsInfo");
            return false;
        }
    }

    /**
     * False for the main document. For a subreport, it asks the main definition's entry for this
     * document whether that subreport has linked fields.
     */
    public boolean isLinkedSubreport() {
        return !this.isMainDocument() && this.getMainReportDocument().getReportDefinition().getSubreportByDocument(this).subreportHasLinkedFields();
    }

    public boolean hasChildren() {
        return this.childList.size() > 0;
    }

    public DocumentStreamIO getDocumentStreamIO() {
        return this.streamWriter;
    }

    public IRARowSet getRowset(final IRowsetDescription rowsetDescription) throws CrystalException {
        return this.getReportDefinition(rowsetDescription).getRowsetManager().getRowset(rowsetDescription);
    }

    /**
     * Routed to the main document so that a single timer throttles the whole tree.
     */
    public void doCleanup() {
        this.getMainReportDocument().doCleanupInternal();
    }

    /**
     * Runs at most once every 30000 ms: with the last run at t, a call at t+20 s does nothing, and
     * a call at t+31 s runs and resets the timer. The static flags decide which cleanup runs.
     */
    private void doCleanupInternal() {
        assert this.isMainDocument() : "This method should only be called on the main document";
        final long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - this.lastCleanupTimeMillis > 30000L) {
            this.lastCleanupTimeMillis = currentTimeMillis;
            if (ReportDocument.doRowsetCleanup) {
                this.doRowsetCleanup();
            }
            if (ReportDocument.doIdleConnectionCleanup) {
                this.doIdleConnectionCleanup();
            }
        }
    }

    /**
     * Cleans this definition's rowsets and then recurses into subreports; skipped when there is no
     * definition.
     */
    private void doRowsetCleanup() {
        if (this.reportDefinition != null) {
            this.reportDefinition.getRowsetManager().cleanup();
            final Iterator<Document> iterator = this.getSubreports().iterator();
            while (iterator.hasNext()) {
                ((ReportDocument)iterator.next()).doRowsetCleanup();
            }
        }
    }

    /**
     * Only connections that implement IIdleCleanupConnection are cleaned, and then each subreport
     * is processed the same way.
     */
    private void doIdleConnectionCleanup() {
        if (this.reportDefinition != null) {
            final Iterator<IDFMConnection> iterator = this.reportDefinition.getReportDataFoundation().getDFDesign().getConnections().iterator();
            while (iterator.hasNext()) {
                final IDFMConnection idfmConnection = iterator.next();
                if (idfmConnection instanceof IIdleCleanupConnection) {
                    final IIdleCleanupConnection idleCleanupConnection = (IIdleCleanupConnection)idfmConnection;
                    idleCleanupConnection.cleanup();
                }
            }
            final Iterator<Document> iterator2 = this.getSubreports().iterator();
            while (iterator2.hasNext()) {
                ((ReportDocument)iterator2.next()).doIdleConnectionCleanup();
            }
        }
    }

    public IRowsetLOV getLOV(final ILOVRowsetDescription ilovRowsetDescription) throws CrystalException {
        return LOVRowsetFactory.getLOV(this.getReportDefinition(ilovRowsetDescription), ilovRowsetDescription);
    }

    /**
     * A null or empty report name selects the main document; any other name selects the subreport
     * with exactly that name, searched from the main document.
     */
    private ReportDefinition getReportDefinition(final IRowsetDescription rowsetDescription) {
        final String reportName = rowsetDescription.getReportName();
        final boolean b = reportName == null || reportName.length() == 0;
        final ReportDocument reportDocument = b ? this.getMainReportDocument() : this.getMainReportDocument().findSubreportDocumentByName(reportName);
        return reportDocument.reportDefinition;
    }

    public void enableFilterCommand(final boolean isFilterCommandEnable) {
        this.isFilterCommandEnable = isFilterCommandEnable;
    }

    private boolean needFilterCommand() {
        if (this.reportDefinition.isRptrReport()) {
            return this.isFilterCommandEnable;
        }
        return false;
    }

    /**
     * A command is filtered only in Rptr reports with filtering enabled, and then only when its
     * description is not in the enabled Rptr command set.
     */
    @Override
    protected boolean isFilterCommand(final Command command) {
        return this.needFilterCommand() && !CommandManager.getEnabledRptrCommandSet().contains(command.getDescription());
    }

    /**
     * Adding or removing a bursting index does not mark the document modified; all other commands
     * follow the base class.
     */
    @Override
    protected boolean needSetModifiedFlag(final Command command) {
        if (!(command instanceof AddBurstingIndexCommand) && !(command instanceof RemoveBurstingIndexCommand)) {
            return super.needSetModifiedFlag(command);
        }
        return false;
    }

    /**
     * Gathers connections from this document and its direct subreports. Any DSL connection leads
     * to the md formats: the member-value variant if a problem formula exists, mixed if
     * query-engine connections are also present here or in the parent, else mdSavedDataFormat.
     * Without DSL, hierarchical crosstabs here or in a child choose that format, and otherwise the
     * given default is returned. Example: one DSL and one query-engine connection give
     * mixedSavedDataFormat.
     */
    public SavedDataFormat getSavedDataFormat(final SavedDataFormat savedDataFormat) {
        final IReportDataFoundation reportDataFoundation = this.getDataSourceManager().getReportDataFoundation();
        boolean b = false;
        boolean b2 = false;
        final Set<IDFMConnection> set = new HashSet<IDFMConnection>(reportDataFoundation.fetchConnectionList());
        if (this.childList != null) {
            final Iterator iterator = this.childList.iterator();
            while (iterator.hasNext()) {
                final ReportDocument reportDocument = (ReportDocument)iterator.next();
                set.addAll(reportDocument.getDataSourceManager().getReportDataFoundation().fetchConnectionList());
            }
        }
        for (final IDFMConnection idfmConnection : set) {
            final String databaseDriverName = idfmConnection.getDatabaseDriverName();
            if (DFConnectionType.lookupConnectionTypeByDll(databaseDriverName) == DFConnectionType.DSL) {
                b = true;
            }
            else if (DFConnectionType.lookupConnectionTypeByDll(databaseDriverName) == DFConnectionType.QUERY_ENGINE) {
                b2 = true;
            }
            else {
                assert false : "Unexpected DF Connection type when trying to retrieve saved data format";
            }
        }
        if (b) {
            if (this.hasProblemMemberValueParameterFormula()) {
                return SavedDataFormat.mdSavedDataFormatWithMemberValueParameterFormula;
            }
            if (b2) {
                return SavedDataFormat.mixedSavedDataFormat;
            }
            final ReportDocument parent = (ReportDocument)reportDataFoundation.getReportDefinition().getDocument().getParent();
            if (parent != null) {
                final IReportDataFoundation reportDataFoundation2 = parent.getDataSourceManager().getReportDataFoundation();
                final List<IDFMConnection> fetchConnectionList = reportDataFoundation2.fetchConnectionList();
                for (final IDFMConnection idfmConnection2 : fetchConnectionList) {
                    if (DFConnectionType.lookupConnectionTypeByDll(idfmConnection2.getDatabaseDriverName()) == DFConnectionType.QUERY_ENGINE) {
                        return SavedDataFormat.mixedSavedDataFormat;
                    }
                }
            }
            return SavedDataFormat.mdSavedDataFormat;
        }
        if (this.getReportDefinition().hasHierarchicalCrosstabs()) {
            return SavedDataFormat.hierarchicalCrosstabs;
        }
        if (this.childList != null) {
            final Iterator iterator3 = this.childList.iterator();
            while (iterator3.hasNext()) {
                final ReportDocument reportDocument2 = (ReportDocument)iterator3.next();
                if (reportDocument2.getReportDefinition().hasHierarchicalCrosstabs()) {
                    return SavedDataFormat.hierarchicalCrosstabs;
                }
            }
        }
        return savedDataFormat;
    }

    /**
     * A formula counts when it is recurring or constant, its base type is member, and one of its
     * operands is a parameter whose base type is also member. Subreports are checked recursively.
     */
    private boolean hasProblemMemberValueParameterFormula() {
        final Iterator<FormulaFieldDefinition> iterator = this.getReportDefinition().getFieldManager().getAllFormulas().iterator();
        while (iterator.hasNext()) {
            final FormulaFieldDefinition formulaFieldDefinition = iterator.next();
            if (!formulaFieldDefinition.isRecurringField()) {
                if (!formulaFieldDefinition.isConstantField()) {
                    continue;
                }
            }
            if (!formulaFieldDefinition.getBaseValueType().equals(ValueType.member)) {
                continue;
            }
            final List<OperandField> operandFields = formulaFieldDefinition.getFormulaInfo().getOperandFields();
            for (final OperandField operandField : operandFields) {
                if (operandField instanceof ParameterFieldDefinition) {
                    if (((ParameterFieldDefinition)operandField).getBaseValueType().equals(ValueType.member)) {
                        return true;
                    }
                    continue;
                }
            }
        }
        if (this.childList != null) {
            final Iterator iterator3 = this.childList.iterator();
            while (iterator3.hasNext()) {
                final ReportDocument reportDocument = (ReportDocument)iterator3.next();
                if (reportDocument.hasProblemMemberValueParameterFormula()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A main document with a non-empty real name opens that file read-write and keeps it open as
     * the lock. An open failure is logged at info level and the document continues without a lock.
     */
    public void acquireFileLock() {
        assert this.fileLock == null : "Attempt to lock a report document file that has already been locked!";
        if (!this.isMainDocument()) {
            return;
        }
        final String realName = this.getRealName();
        if (realName == null || realName.length() == 0) {
            return;
        }
        final File file = new File(realName);
        try {
            this.fileLock = new RandomAccessFile(file, "rw");
            ReportDocument.logger.debug("Opened '" + realName + "' in RW mode");
        }
        catch (IOException ioe) {
            ReportDocument.logger.info("Failed to open '" + realName + "' in RW mode.  Other application may not be notified that this report is currently open.", ioe);
        }
    }

    /**
     * Does nothing when no lock is held. Close failures are logged, and the reference is cleared
     * in either case.
     */
    public void releaseFileLock() {
        if (this.fileLock == null) {
            return;
        }
        try {
            this.fileLock.close();
            ReportDocument.logger.debug("Closed '" + this.getRealName() + "' which was open in RW mode");
        }
        catch (IOException e) {
            ReportDocument.logger.info("Failed to close  '" + this.getRealName() + "' which was open in RW mode.", e);
        }
        this.fileLock = null;
    }

    /**
     * Any lock on the old file is released before the name changes, and a lock is then taken on
     * the new file.
     */
    @Override
    public void setRealName(final String realName) {
        this.releaseFileLock();
        super.setRealName(realName);
        this.acquireFileLock();
    }

    public FieldDefNameShortener getNameShortener() {
        return this.nameShortener;
    }

    /**
     * Prepares a subreport to be saved on its own: it adds a page area pair, sets up the query
     * manager for saving and turns data saving off. resetAfterSaveAsStandAlone reverses the area
     * pair and query manager changes.
     */
    public void setupToSaveAsStandAlone() {
        assert !this.isMainDocument();
        if (this.isMainDocument()) {
            return;
        }
        this.getReportDefinition().addPageAreaPair();
        this.getDataSourceManager().setupQueryManagerForSaving();
        this.setSaveDataWithReport(false);
    }

    /**
     * Removes the page area pair added by setupToSaveAsStandAlone and resets the query manager;
     * data saving is not turned back on here.
     */
    public void resetAfterSaveAsStandAlone() {
        assert !this.isMainDocument();
        if (this.isMainDocument()) {
            return;
        }
        final IReportDefinition reportDefinition = this.getReportDefinition();
        final AreaPair.PageAreaPair pagePair = reportDefinition.getPagePair();
        if (pagePair != null) {
            reportDefinition.getAreaPairList().remove(pagePair);
        }
        this.getDataSourceManager().resetQueryManager();
    }

    public boolean hasTemplateInfo() {
        return this.templateInfo != null;
    }

    public TemplateInfo getTemplateInfo() {
        return this.templateInfo;
    }

    public void setTemplateInfo(final TemplateInfo templateInfo) {
        this.templateInfo = templateInfo;
    }

    /**
     * Scans the registered named objects and keeps field, text and graphic objects whose
     * properties have take-action enabled; the order follows the hash map.
     */
    public List<ReportObject> getTakeActionEnabledReportObjects() {
        final List<ReportObject> list = new ArrayList<ReportObject>();
        if (this.namedObjects.size() > 0) {
            for (final CDObjectWithName cdObjectWithName : this.namedObjects.values()) {
                if (cdObjectWithName instanceof FieldObject || cdObjectWithName instanceof TextObject || cdObjectWithName instanceof GraphicObject) {
                    if (((ReportObject)cdObjectWithName).getObjectProperties().isTakeActionEnabled()) {
                        list.add((ReportObject)cdObjectWithName);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Keeps the field objects bound to database field definitions; the order follows the hash map.
     */
    public List<FieldObject> getDBFieldReportObjects() {
        final List<FieldObject> list = new ArrayList<FieldObject>();
        if (this.namedObjects.size() > 0) {
            for (final CDObjectWithName cdObjectWithName : this.namedObjects.values()) {
                if (cdObjectWithName instanceof FieldObject && ((FieldObject)cdObjectWithName).getFieldDefinition() instanceof DatabaseFieldDefinition) {
                    list.add((FieldObject)cdObjectWithName);
                }
            }
        }
        return list;
    }

    /**
     * Returns the empty string for the main document, so the assertion in getReportName is never
     * reached for it.
     */
    public static String getReportName(final ReportDocument reportDocument) {
        return reportDocument.isMainDocument() ? StringUtil.EMPTY_STRING : reportDocument.getReportName();
    }

    static {
        // Initialization order: the logger, then the proxy and the shared manager, then built-in,
        // library, configured Java and non-Java functions. Loading the configured Java libraries
        // initializes JavaExternalFunctionConfigManager, which registers itself as a configuration
        // observer.
        ReportDocument.logger = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportDocument");
        ReportDocument.ufManagerProxy = UFManagerProxy.getInstance();
        ReportDocument.sharedFunctionManager = new FunctionManager();
        addFunctionsToSharedFunctionManager(ReportFormulaFunctionDirectory.getInstance());
        addAzaleaFunctions();
        addJavaExternalFunctions();
        addNonJavaExternalFunctions();
        // Both flags read LOADED_BY_SERVER with default false and one is negated: when not loaded
        // by a server, only rowset cleanup runs.
        doRowsetCleanup = !Engine.getDefault().getConfigurationManager().getBoolean(ConfigurationManager.LOADED_BY_SERVER.getKey(), false);
        doIdleConnectionCleanup = Engine.getDefault().getConfigurationManager().getBoolean(ConfigurationManager.LOADED_BY_SERVER.getKey(), false);
    }

    /**
     * Helper that registers its single instance as a configuration observer when its class
     * initializes; on a configuration change it rebuilds the Java external functions in the shared
     * manager.
     */
    private static class JavaExternalFunctionConfigManager implements ConfigurationObserver
    {
        private static final ConfigurationManager cm;
        private static final String keyPrefix;
        private static final JavaExternalFunctionConfigManager instance;

        private void init() {
            JavaExternalFunctionConfigManager.cm.addObserver(this);
        }

        /**
         * Reads the configured list, trims each entry and drops empty ones; e.g. [" A", "", "B "]
         * gives ["A", "B"]. The resulting count is logged.
         */
        static List<String> getLibraryClassNames() {
            final List list = new ArrayList();
            final List<String> list2 = (List<String>)(List)JavaExternalFunctionConfigManager.cm.getList(JavaExternalFunctionConfigManager.keyPrefix);
            for (final String s : list2) {
                final String trim = s.trim();
                if (trim.length() > 0) {
                    list.add(trim);
                }
            }
            ReportDocument.logger.info(list.size() + " External Function Libraries have been found.");
            return list;
        }

        public String getKeyPrefix() {
            return JavaExternalFunctionConfigManager.keyPrefix;
        }

        public void configurationChanged(final ObservableConfiguration observableConfiguration) {
            ReportDocument.logger.debug("Configuration change detected: updating External Functions");
            updateJavaExternalFunctions();
        }

        static {
            cm = Engine.getDefault().getConfigurationManager();
            keyPrefix = ConfigurationManager.CONFIG_EXTERNAL_FUNCTION_LIBS_CLASSNAME.getKey();
            instance = new JavaExternalFunctionConfigManager();
            JavaExternalFunctionConfigManager.instance.init();
        }
    }

    /**
     * Minimal field manager client whose only state is a ManagedFieldSet tied to the definition's
     * field manager; callers fill that set.
     */
    private static class SimpleFieldManagerClientForPreservingFieldIndexing implements IFieldManagerClient
    {
        private ManagedFieldSet managedFieldSet;

        private SimpleFieldManagerClientForPreservingFieldIndexing(final IReportDefinition reportDefinition) {
            this.managedFieldSet = new ManagedFieldSet(reportDefinition.getFieldManager());
        }

        public ManagedFieldSet getReferencedFieldDefinitionSet() {
            return this.managedFieldSet;
        }
    }
}
