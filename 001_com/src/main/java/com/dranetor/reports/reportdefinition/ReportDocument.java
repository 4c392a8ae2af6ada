package com.dranetor.reports.reportdefinition;

import com.torvevia.performancemonitoring.PerformanceMonitor;
import com.torvevia.reports.crprompting.CRLOVFactory;
import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.torvevia.reports.dpom.processingplan.SavedDataSchema;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.CDObjectWithName;
import com.dranetor.reports.common.CommandManager;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.Document;
import com.dranetor.reports.common.DocumentAccessMode;
import com.dranetor.reports.common.DocumentSummaryInfo;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.INamedObjectManager;
import com.dranetor.reports.common.LocalizableMessage;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.TimeZoneUtil;
import com.dranetor.reports.common.VersionInfo;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ReportVersionException;
import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.dranetor.reports.common.engine.ConfigurationManager;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.engine.config.ConfigurationObserver;
import com.dranetor.reports.common.engine.config.ObservableConfiguration;
import com.dranetor.reports.common.enums.MissingFeatureType;
import com.dranetor.reports.common.enums.ReportKind;
import com.dranetor.reports.common.filemanagement.PmtFileManager;
import com.dranetor.reports.common.filemanagement.StreamBuilder;
import com.dranetor.reports.common.progress.JRCStatusKeys;
import com.dranetor.reports.common.progress.ProgressManager;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.TimeValue;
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
import com.dranetor.reports.formulas.NonJavaFormulaFunctionLibrary;
import com.dranetor.reports.formulas.UFManagerProxy;
import com.dranetor.xml.serialization.XMLObjectSerializer;
import com.priterio.reportformulacomponent.formulafunctions.ReportFormulaFunctionDirectory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TimeZone;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ReportDocument extends Document implements INamedObjectManager, IFormatFormulaContainer, CRLOVFactory.ILOVReportDocument
{
    private static Logger log;
    /**
     * One counter for every instance in the JVM; AtomicInteger keeps ids distinct when documents
     * are created on several threads at once, and the first document gets 1.
     */
    private static final java.util.concurrent.atomic.AtomicInteger nextDocumentId = new java.util.concurrent.atomic.AtomicInteger(1);
    private final int documentId = nextDocumentId.getAndIncrement();
    private Object traversalInfo = null;
    private boolean newLayout = true;
    /**
     * Handed out by getNextBlobStreamId (post-increment, so 1, 2, 3 …) and pushed above any id met
     * on load by updateBlobStreamId.
     */
    private int nextBlobStreamId = 1;
    private boolean checkIndirectParameterDependencies = true;

    private static UFManagerProxy ufManagerProxy;

    /**
     * Built once in the static block; each document's FormulaService gets its own FunctionManager
     * constructed from this one, so registrations here reach every document created afterwards.
     */
    private static FunctionManager sharedFunctionManager;

    /**
     * Cache of the configured external libraries: null until loadExternalLibraries first runs, and
     * set back to null by unregisterExternalLibraries so the next load reads the configuration
     * again.
     */
    private static List<FormulaFunctionLibrary> externalLibraries;

    /**
     * Only the root document's array is used; subdocuments read and write the main document's
     * through the accessors. readRecords fills it from the stored ReportInfo and saveReportInfo
     * writes it back.
     */
    private FormulaFunctionLibraryCatalog[] formulaFunctionCatalogs = new FormulaFunctionLibraryCatalog[0];

    private static final String CONTENTS_STREAM = "Contents";

    private String reportName;

    /**
     * Replaced by the version read from the file in readRecords; saveChildren sets it to
     * VersionInfo.CURRENT while the records are written.
     */
    private VersionInfo versionInfo = VersionInfo.CURRENT;

    /**
     * Null until createEngine runs or a load installs one; getReportKind, getLocaleName,
     * isEngineReady, writeRecords and others dereference it without a check.
     */
    private ReportDefinitionModel reportEngine = null;

    private boolean dataAccessEnabled = true;

    /**
     * Written only by setDataEngineActive.
     */
    private boolean dataEngineActive = true;

    private boolean hasSavedData = true;

    /**
     * Set by prepareContents when a data refresh fails, so that writeRecords still stores the
     * data-access bit; cleared again right after that write.
     */
    private boolean reloadRequired = false;

    /**
     * Companion of reloadRequired for the saved-data bit: set when a refresh fails while saved
     * data was present, written as bit 0 and then cleared.
     */
    private boolean refreshRequired = false;

    /**
     * Only the main document's counter advances; nextId on a subdocument goes to the main
     * document.
     */
    private int idCounter = 0;

    private boolean savingMode = false;

    /**
     * The document's dirty state as seen by isDirty and setDirty: prepareContents and refreshData
     * set it, enabling data access and saving clear it, and saveToStream refreshes data first only
     * when it is false.
     */
    private boolean dirty2 = false;

    /**
     * True only for the duration of refreshData on the main document; subdocuments report the main
     * document's value.
     */
    private boolean processing = false;

    private boolean savedDataUnsecured = false;
    private int oemReportMarker = 0;

    /**
     * Held on the main document; writeRecords stores it and readRecords reads it, and it is
     * cleared after each save and load unless dateTimeFixed is set.
     */
    private DateTimeValue savedDateTime = null;

    private boolean dateTimeFixed = false;

    private boolean loading = false;
    private int subReportIndex = 1;
    /**
     * Recorded from the machine's time zone whenever setDateTime actually changes the date on the
     * main document, and saved with it.
     */
    private String machineTimeZone;
    /**
     * An empty value means "not yet derived": getLocaleName then builds it from the engine's
     * locale.
     */
    private String localeName = "";

    private Locale locale;

    private TimeZone reportTimeZone;

    /**
     * Keys are names lower-cased by addObject, so lookups by name are case-insensitive and two
     * objects whose names differ only in case cannot both be held.
     */
    private Map<String, CDObjectWithName> namedObjects = new HashMap();

    /**
     * Next number to hand out per object type; getObjectCount starts each type at 1.
     */
    private Map<Integer, Integer> usageCounts = new HashMap();

    private ReportFormulaClient formulaClient = null;

    private FormulaService formulaService = null;

    private GlobalVariableManager globalVariables = null;

    private ReportReimportInfo reimportInfo = new ReportReimportInfo();

    /**
     * Stream ids for the managed files come from the document's shared counter through
     * nextCounter; the entry is flushed at the end of writeRecords and every file is closed in
     * close.
     */
    private PmtFileManager pmtFileManager = new PmtFileManager(new PmtFileManager.StreamAssigner() {
        public int nextId()
        {
            // Inside the anonymous class, ReportDocument.this selects the enclosing document's
            // counter instead of this assigner's own nextId.
            return ReportDocument.this.nextCounter();
        }
    });

    /**
     * The main document receives its manager from the caller; a subdocument gets a session manager
     * made from its parent's. Each constructor attaches the manager to the new document.
     */
    private final IDataSourceManager dataSourceManager;

    private int savedFormat = 0;

    private DocHistory history = new DocHistory();

    /**
     * Persisted only by the main document, in a stream of its own; writeExportOptions sorts this
     * list in place.
     */
    private List<ReportExportOptions> exportOptions = new ArrayList();

    private NullReportFormulaContext nullFormulaContext = null;

    /**
     * Lower bound for allocateId; ids below it are never handed out again, and updateNextFreeId
     * raises it above ids found elsewhere.
     */
    private int nextFreeId = 1;

    /**
     * A subdocument's features are merged into the main document's set at the end of readRecords.
     */
    private ReportMissingFeatures missingFeatures = new ReportMissingFeatures();

    private IFieldManagerClient fieldManagerClient;

    /**
     * Held on the main document; accessors on a subdocument go to the main one.
     */
    private ICMSInfo cmsInfo = null;

    /**
     * Whether hyperlinks to report objects are kept as linked hyperlinks when the formatted pages
     * are encapsulated (FormattedReportObject); no file or command sets it.
     */
    private final boolean linkedHyperlinksAllowed = true;

    /**
     * Captured lazily by getCurrentDateTime and replaced by refreshDateTime, so repeated reads in
     * between return one fixed moment.
     */
    private DateTimeValue currentDateTime = null;

    private static final String EXPORT_OPTIONS_STREAM = "ExportFormatOptionsStream 0l";

    /**
     * Assigned first in the static block, before the registrations that read it; with assertions
     * disabled for this class every "!assertionsDisabled" check below is skipped.
     */
    static final boolean assertionsDisabled;

    /**
     * Called from the static block, so an IllegalStateException here fails initialization of the
     * whole class and no document can be created.
     */
    public static void registerDirectory(FormulaFunctionDirectory dir)
    {
        try
        {
            sharedFunctionManager.addDirectory(dir);
        }
        catch (FormulaFunctionSetupException e)
        {
            log.error("Failed to add directory (" + dir.getIdentifier() + ") to sharedFunctionManager!", e);
            throw new IllegalStateException("Failed to add directory (" + dir.getIdentifier() + ") to sharedFunctionManager!");
        }
    }

    /**
     * With assertions enabled a setup failure becomes an AssertionError during class
     * initialization; with them disabled it is only logged and the class loads without those
     * functions.
     */
    private static void registerBarcodeLibrary()
    {
        try
        {
            FormulaFunctionLibrary lib = FunctionManager.createExternalFunctionLibrary("com.valvonor.ufl.BarcodeLibrary");
            sharedFunctionManager.addFunctionsFromLibrary(lib, true);
        }
        catch (FormulaFunctionSetupException e)
        {
            if (!assertionsDisabled)
                throw new AssertionError(e);
            log.error("Error adding azalea functions from Library", e);
        }
    }

    /**
     * Each library is added on its own, so one failing library is logged and skipped while the
     * rest are still registered.
     */
    private static void registerExternalLibraries()
    {
        List<FormulaFunctionLibrary> exLibs = loadExternalLibraries();
        for (FormulaFunctionLibrary lib : exLibs)
        {
            try
            {
                sharedFunctionManager.addFunctionsFromLibrary(lib, true);
            }
            catch (FormulaFunctionSetupException e)
            {
                log.error("Error adding external functions from Library", e);
            }
        }
    }

    /**
     * Removes the functions of every cached library and then drops the cache; with no cache yet
     * there is nothing to remove.
     */
    private static void unregisterExternalLibraries()
    {
        if (externalLibraries == null)
            return;
        for (FormulaFunctionLibrary lib : externalLibraries)
        {
            sharedFunctionManager.removeFunctionsFromLibrary(lib);
        }
        externalLibraries = null;
    }

    /**
     * The order matters: the cache must be cleared first, or loadExternalLibraries would hand back
     * the old list instead of rereading the configuration.
     */
    private static void refreshExternalLibraries()
    {
        unregisterExternalLibraries();
        registerExternalLibraries();
    }

    /**
     * Builds the list once from the configured class names; a class that cannot be turned into a
     * library is logged at debug level and left out, so the list may be shorter than the
     * configuration.
     */
    private static List<FormulaFunctionLibrary> loadExternalLibraries()
    {
        if (externalLibraries == null)
        {
            externalLibraries = new ArrayList();
            List<String> libraryClassNames = ExternalLibraryObserver.loadLibraryClassNames();
            for (String className : libraryClassNames)
            {
                try
                {
                    FormulaFunctionLibrary lib = FunctionManager.createExternalFunctionLibrary(className);
                    externalLibraries.add(lib);
                }
                catch (FormulaFunctionSetupException e)
                {
                    log.debug("Error creating external function library", e);
                }
            }
        }
        return externalLibraries;
    }

    /**
     * Adds each library already loaded by the proxy, with false as the second argument where the
     * Java libraries pass true; a failing library is logged and skipped.
     */
    private static void registerNonJavaLibraries()
    {
        for (NonJavaFormulaFunctionLibrary lib : ufManagerProxy.getLoadedLibraries())
        {
            try
            {
                sharedFunctionManager.addFunctionsFromLibrary(lib, false);
            }
            catch (FormulaFunctionSetupException e)
            {
                log.error("Error adding non java external functions from Library", e);
            }
        }
    }

    public FormulaFunctionLibraryCatalog[] getFormulaFunctionCatalogs()
    {
        return isRoot() ? this.formulaFunctionCatalogs : getMainDocument().formulaFunctionCatalogs;
    }

    public void setFormulaFunctionCatalogs(FormulaFunctionLibraryCatalog[] catalogs)
    {
        if (isRoot())
            this.formulaFunctionCatalogs = catalogs;
        else
            getMainDocument().setFormulaFunctionCatalogs(catalogs);
    }

    /**
     * Scans the catalogs in order and compares names case-insensitively, returning the first
     * catalog that lists the function; for example "sum" matches a catalog holding "SUM". Returns
     * null when there are no catalogs or none lists the name; a null functionName throws
     * NullPointerException.
     */
    public String findCatalogName(String functionName)
    {
        FormulaFunctionLibraryCatalog[] catalogs = getFormulaFunctionCatalogs();
        if (catalogs != null)
        {
            for (int i = 0; i < catalogs.length; i++)
            {
                Set names = catalogs[i].getFunctionNames();
                if (names != null)
                {
                    Iterator iter = names.iterator();
                    while (iter.hasNext())
                    {
                        String currentFunctionName = (String)iter.next();
                        if (functionName.compareToIgnoreCase(currentFunctionName) == 0) {
                            return catalogs[i].getName();
                        }
                    }
                }

            }

        }

        return null;
    }

    /**
     * Its static block runs on the first call of loadLibraryClassNames, which happens while
     * ReportDocument itself is being initialized; it registers one instance with the engine's
     * configuration manager.
     */
    private static class ExternalLibraryObserver
            implements ConfigurationObserver
    {
        private static final ConfigurationManager configManager;

        private static final String classNameKey = "ExternalFunctionLibraryClassNames.classname";

        private static final ExternalLibraryObserver instance;

        static
        {
            configManager = Engine.getDefault().getConfigurationManager();

            instance = new ExternalLibraryObserver();
            instance.registerObserver();
        }

        private void registerObserver()
        {
            ExternalLibraryObserver.configManager.addObserver(this);
        }

        /**
         * Entries are trimmed and blank ones dropped: " A ", "" and "B" give A and B, and the log
         * reports two libraries found.
         */
        static List<String> loadLibraryClassNames()
        {
            List libraryClassNames = new ArrayList();
            List configStrings = ExternalLibraryObserver.configManager.getList("ExternalFunctionLibraryClassNames.classname");
            for (Iterator itr = configStrings.iterator(); itr.hasNext(); )
            {
                String classString = (String)itr.next();
                classString = classString.trim();
                if (classString.length() > 0)
                    libraryClassNames.add(classString);
            }
            ReportDocument.log.info(libraryClassNames.size() + " External Function Libraries have been found.");
            return libraryClassNames;
        }

        public String getKeyPrefix()
        {
            return "ExternalFunctionLibraryClassNames.classname";
        }

        /**
         * Runs on every change the configuration manager reports to this observer, replacing all
         * external library functions in the shared manager.
         */
        public void configurationChanged(ObservableConfiguration config)
        {
            ReportDocument.log.debug("Configuration change detected: updating External Functions");
            ReportDocument.refreshExternalLibraries();
        }
    }

    /**
     * An existing engine is expected only on a subdocument (asserted for the main one); it is
     * replaced, then summary info is made and the data source manager's query ensured and reset.
     * The result is true on every path.
     */
    public boolean createEngine()
    {
        if (this.reportEngine != null)
        {
            if (!assertionsDisabled)
            {
                if (isRoot())
                    throw new AssertionError();
            }
            this.reportEngine = null;
        }
        this.reportEngine = new ReportDefinition(this);
        createSummaryInfo();
        this.dataSourceManager.ensureQuery();
        this.dataSourceManager.resetState();
        return true;
    }

    /**
     * Runs the same steps as startEngine but does not report whether createSimpleReport succeeded.
     */
    public void start(ReportKind kind)
    {
        createEngine();
        this.reportEngine.createSimpleReport();
    }

    /**
     * Requires an engine; before createEngine or a load it throws NullPointerException.
     */
    public ReportKind getReportKind()
    {
        return this.reportEngine.getReportKind();
    }

    /**
     * Children share this document's command manager and progress manager.
     */
    @Override
    protected Document createChild(int docId)
    {
        return new ReportDocument(this, docId, this.commands, this.progressManager);
    }

    /**
     * Main-document constructor with no name.
     */
    private ReportDocument(IDataSourceManager dsMgr, Locale locale, ProgressManager mgr)
    {
        this(dsMgr, locale, (String)null, mgr);
    }

    /**
     * The base constructor without a parent makes this a root document, so isRoot holds and a null
     * locale is rejected.
     */
    private ReportDocument(IDataSourceManager dsMgr, Locale locale, String name, ProgressManager mgr)
    {
        super(name, mgr);
        this.versionInfo = VersionInfo.CURRENT;
        if (isRoot())
        {
            if (locale == null) {
                throw new IllegalArgumentException("Locale is null");
            }
            // A Slovak locale without a country is widened to Slovakia
            Locale sk = new Locale("sk", "sk");
            if ((locale.getLanguage().equals(sk.getLanguage())) && ((locale.getCountry() == null) || (locale.getCountry().length() == 0)))
            {
                locale = sk;
            }
            this.locale = locale;
            // At this point there are no subdocuments, so this only sets the flags on this
            // document.
            setDataAccessEnabled(true);
        }
        else {
            this.locale = null;
        }
        this.localeName = "";

        this.dataSourceManager = dsMgr;
        this.dataSourceManager.attach(this);

        // Only main documents are registered with the performance monitor; close removes them
        // again.
        PerformanceMonitor.getInstance().addDocument(this);
    }

    /**
     * Subdocument constructor: no locale is kept here (getLocale reads the main one) and the
     * document is not registered with the performance monitor.
     */
    private ReportDocument(ReportDocument parentDoc, int subDocId, CommandManager cmdManager, ProgressManager mgr)
    {
        super(parentDoc, subDocId, cmdManager);

        this.versionInfo = VersionInfo.CURRENT;

        if (!assertionsDisabled && parentDoc == null)
            throw new AssertionError();
        IDataSourceManager parentDsMgr = parentDoc.getDataSourceManager();
        this.dataSourceManager = parentDsMgr.createSessionDataSourceManager(parentDsMgr.getSession());
        this.dataSourceManager.attach(this);
        this.locale = null;
        this.localeName = "";
    }

    /**
     * Main documents show their file path and subreports their name, since getReportName asserts
     * on a root document.
     */
    @Override
    public String toString()
    {
        StringBuilder repStr = new StringBuilder("ReportDocument:");
        boolean isMain = isRoot();
        repStr.append("<report=" + (isMain ? "main" : "sub") + ">");
        if (isMain)
            repStr.append("<reportPath=" + getFilePath() + ">");
        else {
            repStr.append("<reportName=" + getReportName() + ">");
        }
        return repStr.toString();
    }

    int getSubReportIndex()
    {
        return this.subReportIndex;
    }

    void setSubReportIndex(int index)
    {
        this.subReportIndex = index;
    }

    public VersionInfo getVersionInfo()
    {
        return this.versionInfo;
    }

    /**
     * Only subreports carry a name; readRecords blanks it on the main document.
     */
    public String getReportName()
    {
        if (!assertionsDisabled && isRoot())
            throw new AssertionError();
        return this.reportName;
    }

    public void setReportName(String name)
    {
        if (!assertionsDisabled && isRoot())
            throw new AssertionError();
        this.reportName = name;
    }

    public DocHistory getDocHistory()
    {
        return this.history;
    }

    public void setHistory(DocHistory newHistory)
    {
        this.history = newHistory;
    }

    public final int getSavedFormat()
    {
        return this.savedFormat;
    }

    public final void setSavedFormat(int format)
    {
        this.savedFormat = format;
    }

    /**
     * Needs an engine: it is called on the engine without a null check.
     */
    protected void clearReportState()
    {
        this.locale = null;
        this.savedDateTime = null;
        this.nullFormulaContext = null;

        this.reportEngine.initializeImportedSubreport();
    }

    /**
     * Changes are ignored while the engine is changing structure; marking the document modified
     * also drops cached fields and releases the query.
     */
    @Override
    public void setModified(boolean value)
    {
        if ((this.reportEngine != null) && (this.reportEngine.isChangingStructure()))
            return;
        super.setModified(value);
        if (value)
            invalidateEngineState();
    }

    public boolean isDataSourceReady()
    {
        return this.dataSourceManager.isQueryInitialized();
    }

    /**
     * Drops the engine's cached fields in use, so they are rebuilt from the definition when next
     * asked for (the data source manager calls it when it marks the data stale).
     */
    public void invalidateCache()
    {
        if (this.reportEngine != null)
            this.reportEngine.invalidateFieldsInUse();
    }

    /**
     * Both parts are guarded, so this may run before an engine exists or without a data source
     * manager.
     */
    void invalidateEngineState()
    {
        if (this.reportEngine != null)
            this.reportEngine.invalidateFieldsInUse();
        if (this.dataSourceManager != null)
            this.dataSourceManager.releaseQuery();
    }

    public ReportDefinitionModel getEngine()
    {
        return this.reportEngine;
    }

    /**
     * @return the document's fields: the field manager of its report definition.
     */
    public IFieldManager getFieldCollection()
    {
        return getEngine().getFieldManager();
    }

    /**
     * @return the report definition of this document, which is also its engine; the commands,
     *         records and formula clients reach it under the names getReportDefinitionModel,
     *         getDefinitionModel, getDefinition and, as the context of its records while they are
     *         saved and loaded, getArchiveContext.
     */
    public ReportDefinitionModel getReportDefinition()
    {
        return this.reportEngine;
    }

    public ReportDefinitionModel getReportDefinitionModel()
    {
        return this.reportEngine;
    }

    public ReportDefinitionModel getDefinitionModel()
    {
        return this.reportEngine;
    }

    public ReportDefinitionModel getDefinition()
    {
        return this.reportEngine;
    }

    public ReportDefinitionModel getArchiveContext()
    {
        return this.reportEngine;
    }

    /**
     * Loading installs the engine through this; readRecords asserts that loadReportDefinition left
     * it here.
     */
    public void setEngine(ReportDefinitionModel forEngine)
    {
        if (!assertionsDisabled && forEngine == null)
            throw new AssertionError();
        this.reportEngine = forEngine;
    }

    /**
     * Subdocuments keep no locale of their own (set to null in their constructor).
     */
    public Locale getLocale()
    {
        if (!(isRoot()))
            return getMainDocument().locale;
        return this.locale;
    }

    public TimeZone getReportTimeZone()
    {
        if (!(isRoot()))
            return getMainDocument().reportTimeZone;
        return this.reportTimeZone;
    }

    /**
     * Has no effect on a subdocument; getReportTimeZone there reads the main document's value.
     */
    public void setReportTimeZone(TimeZone timeZone)
    {
        if (isRoot())
            this.reportTimeZone = timeZone;
    }

    boolean isLoading()
    {
        return this.loading;
    }

    void setLoading(boolean value)
    {
        this.loading = value;
    }

    public boolean isProcessing()
    {
        if (!(isRoot()))
            return getMainDocument().isProcessing();
        return this.processing;
    }

    /**
     * Created on first use and then reused for the life of the document.
     */
    public ReportFormulaClient getFormulaClient()
    {
        if (this.formulaClient == null)
            this.formulaClient = new ReportFormulaClient(this);
        return this.formulaClient;
    }

    /**
     * Created on first use; the FunctionManager passed in is made from the shared manager each
     * time a document's service is built.
     */
    public FormulaService getFormulaService()
    {
        if (this.formulaService == null)
        {
            FunctionManager fm = new FunctionManager(sharedFunctionManager);
            this.formulaService = new FormulaService(getFormulaClient(), fm);
        }
        return this.formulaService;
    }

    /**
     * Order matters: assertionsDisabled and the logger are used by the registration methods, and
     * sharedFunctionManager must exist before anything is added. A missing resource bundle fails
     * class initialization.
     */
    static
    {
        assertionsDisabled = !(ReportDocument.class.desiredAssertionStatus());

        log = Logger.getLogger(ReportDocument.class.getName());
        ufManagerProxy = UFManagerProxy.getInstance();

        sharedFunctionManager = new FunctionManager();
        registerDirectory(ReportFormulaFunctionDirectory.getInstance());
        registerBarcodeLibrary();
        registerExternalLibraries();
        registerNonJavaLibraries();
        XMLObjectSerializer.addResourceBundle(ResourceBundle.getBundle("com.torvevia.lov.lovClassMapping"));
        XMLObjectSerializer.addResourceBundle(ResourceBundle.getBundle("com.torvevia.reports.xicrlov.xicrlovClassMapping"));
        XMLObjectSerializer.addResourceBundle(ResourceBundle.getBundle("com.torvevia.reports.crlov.crlovClassMapping"));
    }

    /**
     * A subdocument's manager is created with the main document's manager as its parent, creating
     * that one first when needed; the main document's has no parent.
     */
    public GlobalVariableManager getGlobalVariables()
    {
        if (this.globalVariables == null)
        {
            GlobalVariableManager parent = null;
            if (!(isRoot()))
            {
                parent = getMainDocument().getGlobalVariables();
            }
            this.globalVariables = new GlobalVariableManager(parent);
        }
        return this.globalVariables;
    }

    /**
     * Pre-increment, so the first id is 1; ids from the main document and all subreports come from
     * one sequence, e.g. main, sub, main give 1, 2, 3.
     */
    public int nextId()
    {
        if (isRoot())
            return ++this.idCounter;
        return getMainDocument().nextId();
    }

    /**
     * The cast assumes every root document is a ReportDocument.
     */
    public ReportDocument getMainDocument()
    {
        return (ReportDocument)getRoot();
    }

    public int getDocumentIndex()
    {
        return getSubdocumentNumber();
    }

    /**
     * The performance monitor keys its monitored main reports by this id; each document gets the
     * next number when it is created.
     */
    public int getDocumentId()
    {
        return this.documentId;
    }

    public boolean isMainReport()
    {
        return isRoot();
    }

    /**
     * The storage the document's parts (OLE objects, pictures) are kept in.
     */
    public DirectoryEntry getStorage()
    {
        return getDirectory();
    }

    /**
     * Registers a Flash object with the report; returns its SWF id (-1 when it was registered
     * already).
     */
    int addFlashObject(FlashObject flashObject)
    {
        return getDefinition().addFlashObject(flashObject);
    }

    void addCrossTab(CrossTabObject crossTab)
    {
        getDefinition().addCrossTab(crossTab);
    }

    /**
     * Attaches a subreport document to this (main) document.
     */
    void addSubreport(ReportDocument subDocument) throws IOException
    {
        attachSubDocument(subDocument);
    }

    /**
     * The next SWF stream id for a Flash object of this report.
     */
    int assignStreamId(FlashObject flashObject)
    {
        return getFlashTempFileManager().getNextSWFid();
    }

    FlashTempFileManager getFlashTempFileManager()
    {
        return getDefinition().getFlashTempFileManager();
    }

    void removeFlashObject(FlashObject flashObject)
    {
        getDefinition().detachFLashObject(flashObject);
    }

    /**
     * The printer can be changed while the report can be edited.
     */
    boolean canChangePrinter()
    {
        return getDefinition().isEditable();
    }

    List<Section> getSections()
    {
        return getDefinition().getSections();
    }

    /**
     * Blob pictures can be stored while the document has a storage.
     */
    boolean hasValidStorage()
    {
        return getDirectory() != null;
    }

    /**
     * Blob fields number their picture streams from a counter the document keeps.
     */
    int getNextBlobStreamId()
    {
        // Post-increment: the first call returns 1 and moves the counter to 2.
        return this.nextBlobStreamId++;
    }

    /**
     * A loaded blob stream id: later ids are given above it.
     */
    void updateBlobStreamId(int blobStreamId)
    {
        // Raises the counter only when needed: with the counter at 3, a loaded id 7 moves it to 8,
        // while a loaded id 2 leaves it at 3.
        if (blobStreamId >= this.nextBlobStreamId)
        {
            this.nextBlobStreamId = blobStreamId + 1;
        }
    }

    /**
     * A copy is being saved while saveTo writes the document to a stream other than its own file.
     */
    public boolean isSavingCopy()
    {
        return isSaving();
    }

    /**
     * Drops a subreport document that was taken out of the sub-document list: it leaves the
     * children and gives its storage back (moveSubDocument's work, for a document already
     * removed from the list).
     */
    void unregisterSubreport(ReportDocument subDocument)
    {
        removeChild(subDocument);
        if (subDocument.getDirectory() != null)
        {
            subDocument.releaseDirectory();
        }
    }

    /**
     * Makes an imported document ready to become a subreport: its subreport links are made valid.
     */
    void prepareForImport() throws CrystalException
    {
        if (!isEngineReady())
        {
            finishEngine();
        }
    }

    /**
     * The document can hold OLE objects while it has a storage to put them in; null otherwise.
     */
    DirectoryEntry getOleSupport()
    {
        return getDirectory();
    }

    /**
     * The format the document is written in.
     */
    int getOutputFormat()
    {
        return getSavedFormat();
    }

    /**
     * New field objects get their headings in the page header (the layout of new reports).
     */
    boolean isNewLayout()
    {
        return this.newLayout;
    }

    /**
     * Whether parameters used only through other fields count as used.
     */
    boolean checksIndirectParameterDependencies()
    {
        return this.checkIndirectParameterDependencies;
    }

    /**
     * Brings the summaries (and every other field in use) up to date after a summary was added: the
     * fields in use are built again, so the added summary's fields count as in use.
     */
    void updateSummaries()
    {
        getDefinition().invalidateFieldsInUse();
        getDefinition().updateFieldsInUse();
    }

    /**
     * The state of a traversal of the document's objects that is under way; null while none is.
     */
    Object getTraversalInfo()
    {
        return this.traversalInfo;
    }

    /**
     * Exact, case-sensitive name match over the direct subdocuments; the first match wins and null
     * means none. A null name throws NullPointerException.
     */
    public ReportDocument findSubReport(String name)
    {
        for (Document document : getSubDocuments())
        {
            ReportDocument doc = (ReportDocument)document;
            if (!assertionsDisabled && doc == null)
                throw new AssertionError();
            if (name.equals(doc.getReportName()))
                return doc;
        }
        return null;
    }

    public void refreshDateTime()
    {
        this.currentDateTime = DateTimeValue.now();
    }

    /**
     * The first read captures the current moment; later reads return that same value until
     * refreshDateTime replaces it.
     */
    public DateTimeValue getCurrentDateTime()
    {
        if (this.currentDateTime == null)
            this.currentDateTime = DateTimeValue.now();
        return this.currentDateTime;
    }

    public List<Document> getSubDocuments()
    {
        return super.getChildren();
    }

    public ReportDocument getSubDocumentById(int docId)
    {
        return (ReportDocument)findChild(docId);
    }

    public ReportDocument getSubDocumentByIndex(int ix)
    {
        return (ReportDocument)getChild(ix);
    }

    /**
     * Both this and finishEngine need an engine.
     */
    public boolean isEngineReady()
    {
        return this.reportEngine.isValidSubreportLinks();
    }

    public void finishEngine()
    {
        this.reportEngine.makeValidSubreportLinks();
    }

    /**
     * Main document only. A document already among the children is left alone; otherwise it is
     * added and given the storage named after it, reused when it exists and created when getEntry
     * throws FileNotFoundException. This document's directory must be set.
     */
    void attachSubDocument(ReportDocument doc)
            throws IOException
    {
        if (!assertionsDisabled && !isRoot())
            throw new AssertionError();
        if (this.children.indexOf(doc) == -1)
        {
            addChild(doc);
            if (!assertionsDisabled && doc.getDirectory() != null)
                throw new AssertionError();
            if (doc.getDirectory() != null)
            {
                return;
            }
            String subdocumentName = doc.getSubdocumentName();
            if (!assertionsDisabled && subdocumentName == null)
                throw new AssertionError();
            DirectoryEntry subdocDir = null;
            try
            {
                subdocDir = (DirectoryEntry)this.directory.getEntry(subdocumentName);
            }
            catch (FileNotFoundException e)
            {
                subdocDir = this.directory.createDirectory(subdocumentName);
            }
            if (!assertionsDisabled && subdocDir == null)
                throw new AssertionError();
            doc.setDirectory(subdocDir);
        }
    }

    /**
     * Looks the document up by its subdocument number and does nothing when it is not a child;
     * otherwise it is removed and its storage released.
     */
    void moveSubDocument(ReportDocument doc)
    {
        if (findChild(doc.getSubdocumentNumber()) == null)
        {
            return;
        }
        if (!assertionsDisabled && !isRoot())
            throw new AssertionError();
        removeChild(doc);
        doc.releaseDirectory();
    }

    /**
     * Resets the pending flags and marks the document dirty before anything can return early.
     * Without data access, or when the main document's manager cannot refresh, nothing more
     * happens.
     */
    public void prepareContents()
            throws ReportDefinitionException
    {
        this.reloadRequired = false;
        this.refreshRequired = false;
        this.dirty2 = true;

        ReportDocument mainDoc = getMainDocument();

        if (!(isDataAccessEnabled()))
        {
            return;
        }
        if (!(mainDoc.getDataSourceManager().canRefresh()))
            return;
        // When refreshData reports failure, the flags remember what must be restored after the
        // next write, and data access is switched off for this document and its subreports.
        boolean bSucceeded = mainDoc.refreshData(true);
        if (!bSucceeded)
        {
            if (hasSavedDataFlag())
            {
                this.refreshRequired = true;
            }
            // Recursed is passed as true so the change applies from this document downwards
            // without going through the main document.
            applyDataAccess(false, true);
            this.reloadRequired = true;
        }
    }

    /**
     * Main document only. processing is cleared in the finally block even when refreshDataSources
     * throws; when it returns normally the result is true.
     */
    boolean refreshData(boolean startTask)
            throws ReportDefinitionException
    {
        if (!assertionsDisabled && !isRoot())
            throw new AssertionError();
        this.dirty2 = true;

        this.processing = true;
        try
        {
            this.dataSourceManager.refreshDataSources();
        }
        finally
        {
            this.processing = false;
        }

        return true;
    }

    public boolean isDataAccessEnabled()
    {
        return this.dataAccessEnabled;
    }

    public void setDataAccessEnabled(boolean enabled)
    {
        applyDataAccess(enabled, false);
    }

    /**
     * Written for the v12 converter, its only caller: the data engine is available when the
     * document has a data source manager.
     */
    public boolean isDataEngineAvailable()
    {
        return this.dataSourceManager != null;
    }

    /**
     * Written for the v12 converter, which switches the data engine off while it converts and on
     * again after. Only the flag is kept: nothing in this generation reads it.
     */
    public void setDataEngineActive(boolean active)
    {
        this.dataEngineActive = active;
    }

    /**
     * A call on a subdocument is sent to the main document, which then applies it to itself and to
     * every subdocument. Enabling clears the dirty flag; disabling also clears the saved-data
     * flag.
     */
    private void applyDataAccess(boolean enabled, boolean recursed)
    {
        if ((!(isRoot())) && (!(recursed)))
        {
            getMainDocument().applyDataAccess(enabled, false);
            return;
        }

        if (enabled)
        {
            this.dataAccessEnabled = true;
            this.dirty2 = false;
        }
        else
        {
            this.dataAccessEnabled = false;
            this.hasSavedData = false;
        }
        for (Document subDoc : getSubDocuments())
        {
            ((ReportDocument)subDoc).applyDataAccess(enabled, true);
        }
    }

    /**
     * Sets the three flags on this document only, without the forwarding to the main document or
     * the walk over subdocuments that the setters do.
     */
    public void setStateFlags(boolean dataAccessFlag, boolean dirtyFlag, boolean hasSavedDataFlag)
    {
        this.dataAccessEnabled = dataAccessFlag;
        this.dirty2 = dirtyFlag;
        this.hasSavedData = hasSavedDataFlag;
    }

    /**
     * Discards the document's saved data, with its subreports': the data sources are reset, then
     * released. With discardAllParameterValues the views, which hold the parameter values, are
     * cleared as well; otherwise they are only closed and keep their values.
     */
    public void discardSavedData(boolean discardAllParameterValues)
    {
        this.dataSourceManager.resetDataSources(true);
        this.dataSourceManager.dispose(discardAllParameterValues);
    }

    public boolean hasSavedDataFlag()
    {
        return this.hasSavedData;
    }

    void setHasSavedData(boolean value)
    {
        applyHasSavedData(value, false);
    }

    /**
     * Same forwarding and downward walk as applyDataAccess. Saved data is kept only where data
     * access is on: with access off, setHasSavedData(true) still leaves the flag false.
     */
    private void applyHasSavedData(boolean value, boolean recursed)
    {
        if ((!(isRoot())) && (!(recursed)))
        {
            getMainDocument().applyHasSavedData(value, false);
            return;
        }
        if ((value) && (isDataAccessEnabled()))
            this.hasSavedData = true;
        else {
            this.hasSavedData = false;
        }
        for (Document subDoc : getSubDocuments())
        {
            ((ReportDocument)subDoc).applyHasSavedData(value, true);
        }
    }

    public boolean isSavedDataUnsecured()
    {
        return this.savedDataUnsecured;
    }

    public void setSavedDataUnsecured(boolean value)
    {
        this.savedDataUnsecured = value;
    }

    public final int getOEMReportMarker()
    {
        return this.oemReportMarker;
    }

    public final void setOEMReportMarker(int oemReportMarker)
    {
        this.oemReportMarker = oemReportMarker;
    }

    /**
     * storedFlag belongs to the base Document; readRecords and writeRecords persist it.
     */
    public boolean isCompactFormat()
    {
        return this.storedFlag;
    }

    public void setCompactFormat(boolean value)
    {
        this.storedFlag = value;
    }

    /**
     * Whether the document keeps a preview picture (thumbnail) of its first page: its summary
     * information holds one.
     */
    public boolean isPreviewPictureEnabled()
    {
        DocumentSummaryInfo dsi = getSummaryInfo();
        return dsi != null && dsi.getThumbnail() != null;
    }

    /**
     * Whether a thumbnail is stored with the document: only a root document in compact format keeps
     * it when saved (storeRecord drops it otherwise).
     */
    public boolean isThumbnailSupported()
    {
        return isRoot() && isCompactFormat();
    }

    public DateValue getPrintDate()
    {
        if (!(isRoot()))
            return getMainDocument().getPrintDate();
        return (this.savedDateTime == null) ? null : this.savedDateTime.getDateValue();
    }

    public TimeValue getTime()
    {
        if (!(isRoot()))
            return getMainDocument().getTime();
        return (this.savedDateTime == null) ? null : this.savedDateTime.getTimeValue();
    }

    public DateTimeValue getDateTime()
    {
        return isRoot() ? this.savedDateTime : getMainDocument().getDateTime();
    }

    /**
     * Compares in both directions so a null on either side counts: (null, null) with the same
     * fixed flag is unchanged, while (null, a value) or a different fixed flag counts as a change.
     */
    private boolean isDateTimeChanged(DateTimeValue newDateTime, boolean newIsFixed)
    {
        if (newIsFixed != this.dateTimeFixed)
        {
            return true;
        }

        if ((newDateTime != null) && (!(newDateTime.equals(this.savedDateTime))))
        {
            return true;
        }
        if ((this.savedDateTime != null) && (!(this.savedDateTime.equals(newDateTime))))
        {
            return true;
        }

        return false;
    }

    /**
     * The comparison is against this document's own fields; when nothing changed the machine time
     * zone is not recorded again.
     */
    public void setDateTime(DateTimeValue value, boolean isFixed)
    {
        if (!isDateTimeChanged(value, isFixed))
            return;
        if (isRoot())
        {
            this.savedDateTime = value;
            this.dateTimeFixed = isFixed;
            this.machineTimeZone = TimeZoneUtil.getMachineTimeZoneString();
        }
        else {
            getMainDocument().setDateTime(value, isFixed);
        }
    }

    public String getTimeZoneString()
    {
        return isRoot() ? this.machineTimeZone : getMainDocument().machineTimeZone;
    }

    public void setTimeZoneString(String tzID)
    {
        this.machineTimeZone = tzID;
    }

    /**
     * Derives and caches the name from the engine's locale the first time it is empty, so an
     * engine must exist by then.
     */
    public String getLocaleName()
    {
        if (this.localeName.length() == 0)
            this.localeName = StringUtil.getLocaleString(this.reportEngine.getLocale());
        return this.localeName;
    }

    public void setLocaleName(String localeName)
    {
        this.localeName = localeName;
    }

    public boolean isDateTimeFixed()
    {
        if (isRoot())
            return this.dateTimeFixed;
        return getMainDocument().isDateTimeFixed();
    }

    ReportReimportInfo getReimportInfo()
    {
        return this.reimportInfo;
    }

    public void syncWithMain()
    {
        if (!(isRoot()))
        {
            ReportDocument main = (ReportDocument)getRoot();
            main.syncWithMain();
        }
    }

    public boolean isDirty()
    {
        return this.dirty2;
    }

    public void setDirty(boolean dirty)
    {
        this.dirty2 = dirty;
    }

    /**
     * The stream is closed in the finally block; any IOException, from opening, writing or
     * closing, becomes a SaveLoadException. saveToStream throws UnsupportedOperationException
     * unless its system property is set.
     */
    public boolean saveToFile(String path)
            throws SaveLoadException
    {
        try
        {
            OutputStream ostream = new FileOutputStream(path);
            try
            {
                return saveToStream(ostream);
            }
            finally
            {
                ostream.close();
            }
        }
        catch (IOException e)
        {
            log.error("File not found or failed closing for saving the report document", e);
            throw new SaveLoadException("JRC99999999", "", e);
        }
    }

    /**
     * Refuses to write unless the system property jrc.enable-v13-file-format is "true" in any
     * letter case. The fields in use are rebuilt first so that what is written matches the current
     * definition.
     */
    private boolean saveToStream(OutputStream ostream)
            throws SaveLoadException
    {
        String propVal = System.getProperty("jrc.enable-v13-file-format");

        if (!("true".equalsIgnoreCase(propVal)))
        {
            throw new UnsupportedOperationException("V13 file format not suppported. Use ReportSaver.save() to save to V12 file format.");
        }

        if (this.reportEngine != null)
        {
            this.reportEngine.invalidateFieldsInUse();
            this.reportEngine.updateFieldsInUse();
        }
        SavedDataFormat savedDataFormat = SavedDataFormat.FORMAT_1001;
        // A main document that is not dirty refreshes its data through prepareContents before it
        // is written.
        if ((isRoot()) && (!(this.dirty2)))
        {
            try
            {
                prepareContents();
            }
            catch (ReportDefinitionException e)
            {
                throw new SaveLoadException("JRC99999999", null, e);
            }
        }

        // The saved data is checked and finished before it is written (as 002
        // ReportDocument.checkSavedDataBeforeSaving does): the data source manager processes the
        // report for saving, which requests the value grids that are saved with the data.
        if ((isRoot()) && (isDataAccessEnabled()) && (this.dataSourceManager.hasDataSources()))
        {
            try
            {
                this.dataSourceManager.checkSavedDataChanges(true);
            }
            catch (ReportDefinitionException e)
            {
                throw new SaveLoadException("JRC99999999", null, e);
            }
        }

        // The document is no longer dirty once written; the base save then calls saveChildren,
        // which writes the records.
        this.dirty2 = false;
        boolean result = super.save(ostream, savedDataFormat.getValue());
        if (!assertionsDisabled && !result)
            throw new AssertionError();
        return true;
    }

    /**
     * On any failure the half-opened document is closed before rethrowing. In read-only mode
     * the thumbnail is dropped after loading.
     */
    public static ReportDocument openDocument(String path, DocumentAccessMode mode, boolean readAllSubFiles, IDataSourceManager dsMgr, Locale locRequestedLocale, ProgressManager mgr)
            throws FileNotFoundException, SaveLoadException, ArchiveException
    {
        // The main-document constructor is used, so a null locale fails before anything is opened.
        ReportDocument doc = new ReportDocument(dsMgr, locRequestedLocale, mgr);
        try
        {
            doc.open(path, mode, readAllSubFiles);

            boolean isReadOnlyMode = mode == DocumentAccessMode.READ_ONLY;
            if (isReadOnlyMode)
            {
                DocumentSummaryInfo dsi = doc.getSummaryInfo();

                if (dsi != null)
                {
                    dsi.setThumbnail((byte[])null);
                }
            }
        }
        catch (Exception t)
        {
            doc.close();
            throw t;
        }
        return doc;
    }

    @Override
    public void open(String path, DocumentAccessMode mode, boolean readAllSubFiles)
            throws FileNotFoundException, SaveLoadException, ArchiveException
    {
        if (log.isInfoEnabled())
            log.info("LOADING '" + path + "' in '" + mode + "' mode.");
        super.open(path, mode, readAllSubFiles);
        if (log.isInfoEnabled())
            log.info("DONE LOADING REPORT");
    }

    /**
     * Writes the records to the contents stream, encrypted with the document's encryption info; a
     * failure to create the archive is logged and turned into SaveLoadException.
     */
    @Override
    protected void saveChildren(int format)
            throws SaveLoadException, ArchiveException
    {
        ITslvOutputRecordArchive content = null;
        try
        {
            content = StreamBuilder.createRecordArchive(getDirectory(), "Contents", 3072, getEncryptionInfo(), isDataAccessEnabled());
        }
        catch (IOException e)
        {
            log.error("Failed to create report file archive for saving the report document", e);

            throw new SaveLoadException("JRC00001406", "", ReportDefinitionResources.getFactory(), "FailedToGetReportFileArchive", e);
        }
        // The records are written under the current version; the earlier version is put back only
        // while a save through saveTo is under way, otherwise the document keeps
        // VersionInfo.CURRENT.
        VersionInfo backup = this.versionInfo;
        this.versionInfo = VersionInfo.CURRENT;
        try
        {
            writeRecords(content, format);
        }
        finally
        {
            if (isSaving())
                this.versionInfo = backup;
            content.close();
        }
    }

    /**
     * The base class's discardOnSave flag serves as the "saving" flag; setSaving sets it through
     * the whole tree.
     */
    public boolean isSaving()
    {
        return this.discardOnSave;
    }

    /**
     * Recurses, so the main document and every subreport carry the same flag.
     */
    private void setSaving(boolean saving)
    {
        this.discardOnSave = saving;
        for (Document subDoc : getSubDocuments())
        {
            ((ReportDocument)subDoc).setSaving(saving);
        }
    }

    /**
     * Main document only. Data access is switched on for the write so the saved data goes out,
     * keeping the dirty flag that enabling would clear; the finally block restores data access and
     * clears the saving flag even when the write fails.
     */
    public boolean saveTo(OutputStream ostream)
            throws SaveLoadException
    {
        if (!(isRoot()))
        {
            throw new RuntimeException();
        }

        setSaving(true);
        boolean oldDataAccessFlag = isDataAccessEnabled();
        if (!oldDataAccessFlag)
        {
            boolean oldDirtyFlag = this.dirty2;
            setDataAccessEnabled(true);
            this.dirty2 = oldDirtyFlag;
        }
        try
        {
            return saveToStream(ostream);
        }
        finally
        {
            if (!oldDataAccessFlag)
            {
                setDataAccessEnabled(false);
            }
            setSaving(false);
        }
    }

    public boolean isSavingMode()
    {
        if (!(isRoot()))
            return getMainDocument().isSavingMode();
        return this.savingMode;
    }

    /**
     * The encryption info filled while opening the contents stream is kept on the document, so
     * later streams such as the export options open with it. A failure to close the stream is
     * logged and not rethrown.
     */
    @Override
    protected void loadContents(boolean readAllSubFiles)
            throws SaveLoadException, ArchiveException
    {
        ITslvInputRecordArchive content = null;
        try
        {
            EncryptionInfo encryptInfo = new EncryptionInfo();

            content = StreamBuilder.openEncryptedRecordArchive(getDirectory(), "Contents", 3072, encryptInfo);

            setEncryptionInfo(encryptInfo);
        }
        catch (IOException e)
        {
            log.error(e);
            throw new SaveLoadException("JRC00001408", "", ReportDefinitionResources.getFactory(), "FailedToGetReportContentStream", e);
        }
        try
        {
            readRecords(content, readAllSubFiles);
        }
        finally
        {
            try
            {
                content.close();
            }
            catch (ArchiveException e)
            {
                log.error("Exception trying to close the contents storage stream");
            }
        }
    }

    /**
     * Writes the header record, then the queries, definition, global variables, reimport info,
     * settings, history and closing record; readRecords reads them back in this same order, so
     * both must change together.
     */
    protected void writeRecords(ITslvOutputRecordArchive archive, int format)
            throws SaveLoadException, ArchiveException
    {
        this.reportEngine.getFieldManager().checkParameterBrowseFields();
        SavedDataSchema savedDataSchema = SavedDataSchema.CURRENT;
        SavedDataFormat savedDataFormat = SavedDataFormat.fromValue(format);

        archive.startRecord(8000, 3072, 4);

        archive.storeInt16u(this.versionInfo.getMajor());
        archive.storeInt16u(this.versionInfo.getMinor());
        archive.storeInt8u(this.versionInfo.getBuild());
        archive.storeString(this.reportName);

        DateTimeValue savedDateTime = getDateTime();
        // A missing date and time is written as two -1 values.
        if (savedDateTime == null)
        {
            archive.storeInt32(-1);
            archive.storeInt32(-1);
        }
        else {
            archive.storeInt32(DateValue.getCRDate(savedDateTime.getDateValue()));
            archive.storeInt32(TimeValue.getCRTime(savedDateTime.getTimeValue()));
        }
        archive.storeBoolean(isDateTimeFixed());

        boolean dataAccessEnabledFlag = isDataAccessEnabled();
        boolean hasSavedDataFlag = hasSavedDataFlag();

        // bit 1: data access enabled, bit 0: has saved data
        int dataAccessFlags = 0;

        // Example: data access off with reloadRequired set, no saved data with refreshRequired
        // set, gives 2 | 1 = 3, so the file still asks for both.
        if ((dataAccessEnabledFlag) || (this.reloadRequired))
        {
            dataAccessFlags |= 2;
        }

        if ((hasSavedDataFlag) || (this.refreshRequired))
        {
            dataAccessFlags |= 1;
        }

        archive.storeInt16s(dataAccessFlags);

        // The bare flag, which readRecords reads back as the request to reload saved data.
        archive.storeBoolean(dataAccessEnabledFlag);

        if ((!(isRoot())) || (!(isCompactFormat())))
        {
            DocumentSummaryInfo dsi = getSummaryInfo();

            if (dsi != null)
            {
                dsi.setThumbnail((byte[])null);
            }
        }
        super.storeRecord(archive);

        archive.storeInt16u(savedDataSchema.value());
        // A count of zero for the id list that readRecords loops over.
        archive.storeInt32(0);

        archive.storeBoolean(this.storedFlag);

        archive.storeInt16u(format);

        archive.storeString(this.machineTimeZone);

        // Read back and discarded by readRecords.
        archive.storeBoolean(false);

        archive.storeString(this.localeName);

        archive.storeBoolean(this.savedDataUnsecured);

        archive.endRecord();

        this.dataSourceManager.storeQueries(archive);
        this.reportEngine.store(archive);

        getGlobalVariables().writeRecords(archive);
        this.reimportInfo.save(archive);

        writeDocSettings(archive);

        // Writes to a separate stream, so its failure to open does not stop the records being
        // written here.
        saveExportOptions();

        writeHistory(archive);

        archive.startRecord(8001, 3072, 0);
        archive.endRecord();

        if (!assertionsDisabled && !savedDataFormat.isByteFormat())
            throw new AssertionError();

        setSavedFormat(format);
        // With data access on, the data sources (the saved data) are written to the document's
        // stream and the changes committed. Without data access they are discarded, except inside
        // saveTo, which keeps them because it restores the caller's data access flag afterwards.
        if (dataAccessEnabledFlag)
        {
            this.dataSourceManager.store();
            this.dataSourceManager.saveAllData();
        }
        else if (!(isSaving()))
        {
            this.dataSourceManager.invalidateData();
        }

        // The flags written above kept what prepareContents recorded; now the document itself is
        // switched back on.
        if (isRoot())
        {
            if (this.reloadRequired)
            {
                setDataAccessEnabled(true);
                this.reloadRequired = false;
            }
            if (this.refreshRequired)
            {
                setHasSavedData(true);
                this.refreshRequired = false;
            }
        }

        // An unfixed date and time is dropped after each save, so the next print takes a new one.
        if (!(isDateTimeFixed()))
            setDateTime((DateTimeValue)null, false);
        if (isRoot())
        {
            saveReportInfo();
        }
        try
        {
            this.pmtFileManager.flushEntry(getDirectory());
        }
        catch (IOException e)
        {
            throw new SaveLoadException("JRC00001410", "", e);
        }
    }

    /**
     * Reads the header record field by field in writeRecords' order; the later fields are
     * optional, so files lacking them still load with defaults.
     */
    protected void readRecords(ITslvInputRecordArchive archive, boolean readAllSubFiles)
            throws SaveLoadException, ArchiveException
    {
        // The catalogs come from the report info in the main document's storage, before any record
        // is read.
        if (isRoot())
        {
            ReportInfo info = new ReportInfo();
            info.load(getDirectory());
            this.formulaFunctionCatalogs = info.getCatalogs();
        }

        archive.loadNextRecord(8000, 3072, 8001);

        int versionMajor = archive.loadInt16u();
        int versionMinor = archive.loadInt16u();
        int revisionBranch = archive.loadInt8u();
        this.versionInfo = new VersionInfo(versionMajor, versionMinor, revisionBranch);

        // Files with a major version below 10 are rejected with ReportVersionException.
        if (versionMajor < 10)
        {
            throw new ReportVersionException("JRC00001411", "", ReportDefinitionResources.getFactory(), "Pre90ReportsNotSupported");
        }

        this.reportName = archive.loadString();

        // The main document carries no report name, whatever was stored.
        if (isRoot())
            this.reportName = "";

        int days = archive.loadInt32();
        int ms = archive.loadInt32();
        this.savedDateTime = DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(days), TimeValue.fromCRTime(ms));

        this.dateTimeFixed = archive.loadBoolean();

        int dataAccessFlags = archive.loadInt16s();
        int dataAccessFlag = 0;
        int hasSavedDataFlag = 0;
        // The bare data-access flag written after the flag bits, used as the request to reload
        // saved data.
        boolean attemptToReloadSavedData = archive.loadBoolean();

        super.loadRecord(archive);

        SavedDataSchema savedDataSchema = SavedDataSchema.fromValue(archive.loadInt16u());
        int idAllocated = 0;
        // Every field from here on is optional and read only while bytes remain in the record.
        // Defaults when absent are: dirty unchanged, a format taken from the schema value, an
        // empty time zone, an empty locale name, and savedDataUnsecured unchanged.
        if (archive.getNBytesLeftInRecord() > 0)
        {
            // Each entry is an int and a string; the shared counter is raised above each int and
            // the strings are skipped.
            idAllocated = archive.loadInt32();
            for (int i = 0; i < idAllocated; i++)
            {
                ensureCounterAbove(archive.loadInt32());

                archive.loadString();
            }
        }
        if (archive.getNBytesLeftInRecord() > 0)
            this.storedFlag = archive.loadBoolean();

        SavedDataFormat savedDataFormat = null;

        if (archive.getNBytesLeftInRecord() > 0)
            savedDataFormat = SavedDataFormat.fromValue(archive.loadInt16u());
        else {
            savedDataFormat = SavedDataFormat.fromValue(savedDataSchema.value());
        }

        this.machineTimeZone = "";

        if (archive.getNBytesLeftInRecord() > 0)
        {
            this.machineTimeZone = archive.loadString();
        }

        if (archive.getNBytesLeftInRecord() > 0)
        {
            archive.loadBoolean();
        }

        this.localeName = "";

        if (archive.getNBytesLeftInRecord() > 0)
        {
            this.localeName = archive.loadString();

            if (this.localeName == null) {
                this.localeName = "";
            }
        }
        if (archive.getNBytesLeftInRecord() > 0)
        {
            this.savedDataUnsecured = archive.loadBoolean();
        }
        // Skips any trailing fields, so records with more fields than read here still load.
        archive.skipRestOfRecord();

        this.dataSourceManager.loadQueries(archive);

        // Only a subdocument is expected to hold an engine here (asserted for the main one); it is
        // dropped so the loaded definition replaces it.
        if (this.reportEngine != null)
        {
            if (!assertionsDisabled && isRoot())
                throw new AssertionError();
            this.reportEngine = null;
        }
        if (log.isInfoEnabled())
        {
            log.info("Loading report definition.");
        }
        this.progressManager.checkCancelled();
        this.progressManager.setStatusVariable(JRCStatusKeys.CURRENT_ACTIVITY, new LocalizableMessage(ReportDefinitionResources.getFactory(), "LoadingReportDef", new Object[0]));
        ReportDefinitionModel engine = ReportDefinitionModel.loadReportDefinition(archive, this);

        if (!assertionsDisabled && this.reportEngine != engine)
            throw new AssertionError();
        if (!assertionsDisabled && this.reportEngine == null)
            throw new AssertionError();

        getGlobalVariables().readRecords(archive);
        this.reimportInfo.load(archive);
        // A subreport whose reimport option value is 0 is recorded as a missing feature.
        if ((!(isRoot())) && (this.reimportInfo.reimportOption.getValue() == 0))
        {
            setMissingFeature(MissingFeatureType.subreportReImport, true);
        }

        readDocSettings(archive);

        loadExportOptions();

        readHistory(archive);

        // A report with parameter fields is marked as missing a feature when it has no history, or
        // when its recorded print engine name contains neither of the two names checked for.
        if (this.reportEngine.getFieldManager().getParameterFieldCount() > 0)
        {
            if (this.history == null)
            {
                setMissingFeature(MissingFeatureType.dcp, true);
            }
            else
            {
                String printEngineUsed = this.history.getPrintEngine();
                if ((printEngineUsed != null) && (printEngineUsed.indexOf("Penrose") < 0) && (printEngineUsed.indexOf("JRC") < 0))
                {
                    setMissingFeature(MissingFeatureType.dcp, true);
                }
            }
        }
        archive.loadNextRecord(8001, 3072, 8001);
        archive.skipRestOfRecord();

        if ((log.isInfoEnabled()) && (isRoot()))
        {
            log.info("BEGIN LOADING SUBREPORTS");
        }
        this.progressManager.checkCancelled();
        this.progressManager.setStatusVariable(JRCStatusKeys.CURRENT_ACTIVITY, new LocalizableMessage(ReportDefinitionResources.getFactory(), "LoadingSubReps", new Object[0]));
        // Subdocuments are loaded before formulas are compiled, so formulas can find their
        // subreports.
        loadSubdocuments(readAllSubFiles);

        if ((log.isInfoEnabled()) && (isRoot()))
        {
            log.info("FINISHED LOADING SUBREPORTS");
        }
        try
        {
            this.progressManager.setStatusVariable(JRCStatusKeys.CURRENT_ACTIVITY, new LocalizableMessage(ReportDefinitionResources.getFactory(), "CompilingFormulas", new Object[0]));

            // When compiling fails, saved data is not reloaded; the load itself goes on.
            this.reportEngine.endChangingReportStructure(false);
        }
        catch (ReportDefinitionException e)
        {
            attemptToReloadSavedData = false;
            log.warn("Loaded formulas failed to compile.  Discarding saved data.");
        }
        if (isRoot())
        {
            boolean debugModeOption = this.reportEngine.getDebugModeOption();

            this.reportEngine.setDebugModeOption(debugModeOption);
        }

        // Saved data is not reloaded when it is in a long format with an older schema, in a format
        // above the byte format or FORMAT_600, or when readAllSubFiles is set.
        if ((savedDataFormat.isLongFormat()) && (savedDataSchema.value() < SavedDataSchema.CURRENT_VALUE))
            attemptToReloadSavedData = false;
        if ((savedDataFormat.isAboveByteFormat()) || (savedDataFormat == SavedDataFormat.FORMAT_600))
            attemptToReloadSavedData = false;
        if (readAllSubFiles)
        {
            attemptToReloadSavedData = false;
        }
        // A subdocument's own engine drops any subreports it holds.
        if (!(isRoot()))
            this.reportEngine.removeAllSubreports();
        if (attemptToReloadSavedData)
        {
            this.progressManager.setStatusVariable(JRCStatusKeys.CURRENT_ACTIVITY, new LocalizableMessage(ReportDefinitionResources.getFactory(), "LoadingSavedData", new Object[0]));
            if (log.isInfoEnabled())
            {
                if (isRoot())
                    log.info("Main Report Document: Loading saved data.");
                else {
                    log.info("SubReport Document: Loading saved data.");
                }
            }
            boolean bSucceed = true;
            try
            {
                this.dataSourceManager.load();
            }
            catch (CrystalException t)
            {
                log.log(Level.WARN, "Exception occurred while loading saved data.  Saved data will be discarded.", t);

                bSucceed = false;
            }

            // A failed reload switches data access off for the whole tree and disposes of the
            // data, including parameter values.
            if (!(bSucceed))
            {
                setDataAccessEnabled(false);

                this.dataSourceManager.dispose(true);
            }
        }

        // readAllSubFiles forces both flags off. Otherwise flags 2 give data access without saved
        // data, 1 or 3 give both, 0 gives neither.
        dataAccessFlag = ((dataAccessFlags & 0x2) != 0) && (!(readAllSubFiles)) ? 1 : 0;
        hasSavedDataFlag = ((dataAccessFlags & 0x1) != 0) && (!(readAllSubFiles)) ? 1 : 0;

        if (hasSavedDataFlag != 0)
        {
            setDataAccessEnabled(true);
            setHasSavedData(true);
        }
        else {
            setDataAccessEnabled(dataAccessFlag != 0);
            setHasSavedData(hasSavedDataFlag != 0);
        }

        // An unfixed date and time read from the file is discarded.
        if (!(isDateTimeFixed()))
            setDateTime((DateTimeValue)null, false);
        // The main document finishes only after all subdocuments have been read, so links and
        // field clients see the whole tree.
        if (isRoot())
        {
            this.reportEngine.initializeSubreportLinksAfterLoad();
            finishLoad();
        }
        // A subdocument adds its missing features to the main document's set and releases its
        // query.
        if (!(isRoot()))
        {
            ReportDocument main = getMainDocument();
            ReportMissingFeatures mainFeatures = main.getMissingFeatures();
            mainFeatures.merge(this.missingFeatures);
            this.dataSourceManager.releaseQuery();
        }
    }

    /**
     * Drops the client registered by attachFieldManagerClient.
     */
    private void unregisterFieldManagerClient()
    {
        getEngine().getFieldManager().removeClient(this.fieldManagerClient);
        this.fieldManagerClient = null;
    }

    /**
     * Only documents with data sources get a client; its field set collects every record selection
     * formula other than the engine's record search formula.
     */
    private void attachFieldManagerClient()
    {
        if (this.dataSourceManager.hasDataSources())
        {
            this.fieldManagerClient = new FieldSetClient(getEngine());
            IFieldManager manager = getEngine().getFieldManager();
            manager.addClient(this.fieldManagerClient);

            for (int i = 0; i < manager.countFormulaFields(false, false); i++)
            {
                FormulaFieldDefinitionBase field = manager.findFormulaField(i, false, false);
                if ((field.getFormulaType() == FormulaType.recordSelectionFormula) && (field != this.reportEngine.getRecordSearchFormula()))
                {
                    this.fieldManagerClient.getFieldSet().add(field);
                }
            }
        }
    }

    /**
     * Runs on this document first, then on each subdocument recursively, then finishes the
     * conversion, moves orphan subdocuments out and drops the fields in use.
     */
    void finishLoad()
            throws SaveLoadException
    {
        attachFieldManagerClient();

        for (Document subdoc : getSubDocuments())
        {
            ((ReportDocument)subdoc).finishLoad();
        }
        this.dataSourceManager.finishConversion();
        removeOrphanSubDocs();
        getEngine().invalidateFieldsInUse();
    }

    /**
     * Walks the list from the end, so removing an entry does not shift the ones not yet visited.
     * With assertions enabled, finding a subdocument that no subreport refers to throws
     * AssertionError; otherwise it is moved out.
     */
    private void removeOrphanSubDocs()
    {
        int i = getSubDocuments().size();
        for (; i > 0; i--)
        {
            ReportDocument doc = (ReportDocument)getSubDocuments().get(i - 1);

            if (this.reportEngine.findSubreportByDocument(doc) != null)
                continue;
            if (!assertionsDisabled) throw new AssertionError();
            moveSubDocument(doc);
        }
    }

    @Override
    public DirectoryEntry getDirectory()
    {
        return super.getDirectory();
    }

    /**
     * Names are lower-cased before storing. When the name is taken, nothing is replaced: the
     * result is true only if it is the same object, so "Total" and "TOTAL" as two different
     * objects give false.
     */
    public boolean addObject(CDObjectWithName obj)
    {
        if (!assertionsDisabled && obj == null)
            throw new AssertionError();
        String objName = obj.getName().toLowerCase();
        Object existing = findNamedObject(objName);

        if (existing != null)
        {
            return existing == obj;
        }
        this.namedObjects.put(objName, obj);
        return true;
    }

    /**
     * Asserts that the name maps to this very object; returns whether an entry was removed.
     */
    public boolean removeObject(CDObjectWithName obj)
    {
        if (!assertionsDisabled && obj == null)
            throw new AssertionError();
        String objName = obj.getName().toLowerCase();

        if (!assertionsDisabled && findNamedObject(objName) != obj)
            throw new AssertionError();
        return this.namedObjects.remove(objName) != null;
    }

    private Object findNamedObject(String lowercaseName)
    {
        return this.namedObjects.get(lowercaseName);
    }

    public Object getObjectByName(String name)
    {
        String lowercaseName = name.toLowerCase();
        return this.namedObjects.get(lowercaseName);
    }

    public IFormatFormulaContainer getFormatContainer()
    {
        return this;
    }

    /**
     * Report objects answer by property; areas and sections cast it to SectionPropertiesEnum, so
     * another enum type throws ClassCastException. Any other or unknown name gives null.
     */
    public FormatFormulaFieldDefinition getFormattingFormula(String namedObjectName, Enum property)
    {
        Object result = getObjectByName(namedObjectName);
        if (result instanceof ReportObject)
            return ((ReportObject)result).getFormatFormula(property);
        if (result instanceof Area)
            return ((Area)result).getSectionProperties().getFormulaDefinition((SectionPropertiesEnum)property);
        if (result instanceof Section)
        {
            return ((Section)result).getSectionProperties().getFormulaDefinition((SectionPropertiesEnum)property);
        }
        return null;
    }

    /**
     * Counts per type from 1: the first call for a type returns 1, the next 2, and types do not
     * share numbers.
     */
    public int getObjectCount(int objectType)
    {
        Integer objectTypeInt = new Integer(objectType);
        Integer nextCountInt = this.usageCounts.get(objectTypeInt);
        if (nextCountInt == null)
            nextCountInt = new Integer(1);
        int result = nextCountInt.intValue();
        nextCountInt = new Integer(result + 1);
        this.usageCounts.put(objectTypeInt, nextCountInt);
        return result;
    }

    /**
     * Reads the settings record, which carries the saved format, then skips the empty record that
     * follows; both must be present in writeDocSettings' order.
     */
    private void readDocSettings(ITslvInputRecordArchive archive)
            throws SaveLoadException, ArchiveException
    {
        archive.loadNextRecord(8992, 3072, 8001);
        this.savedFormat = archive.loadEnum();
        archive.skipRestOfRecord();

        archive.loadNextRecord(8993, 3072, 8001);
        archive.skipRestOfRecord();
    }

    private void writeDocSettings(ITslvOutputRecordArchive archive)
            throws SaveLoadException, ArchiveException
    {
        archive.startRecord(8992, 3072, 2);
        archive.storeEnum(this.savedFormat);
        archive.endRecord();

        archive.startRecord(8993, 3072, 0);
        archive.endRecord();
    }

    public static final ReportDocument create(IDataSourceManager dsMgr, Locale locale, ProgressManager mgr)
    {
        return createWithName(dsMgr, locale, null, mgr);
    }

    /**
     * Returns null when createSimpleReport reports failure; the half-built document is not closed
     * here.
     */
    public static final ReportDocument createWithName(IDataSourceManager dsMgr, Locale locale, String name, ProgressManager mgr)
    {
        ReportDocument doc = new ReportDocument(dsMgr, locale, name, mgr);
        boolean started = doc.startEngine();

        if (started)
            return doc;
        return null;
    }

    boolean startEngine()
    {
        createEngine();
        return this.reportEngine.createSimpleReport();
    }

    public IDataSourceManager getDataSourceManager()
    {
        return this.dataSourceManager;
    }

    /**
     * Nested try/finally blocks run every step even when an earlier one throws: data sources,
     * engine, managed files, the performance monitor entry of a main document, then the base
     * close.
     */
    @Override
    public void close()
    {
        try
        {
            if (this.dataSourceManager != null)
                this.dataSourceManager.closeAll();
        }
        finally
        {
            try
            {
                if (this.reportEngine != null)
                    this.reportEngine.dispose();
            }
            finally
            {
                if (this.pmtFileManager != null)
                {
                    this.pmtFileManager.closeAll();
                }
            }
            try
            {
                if (isRoot())
                    PerformanceMonitor.getInstance().removeDocument(this);
            }
            finally
            {
                super.close();
            }
        }
    }

    /**
     * Main document only: collects the external functions in use across the whole tree and the
     * formula catalogs, and stores them in the document's storage for readRecords to read back.
     */
    protected void saveReportInfo()
            throws SaveLoadException, ArchiveException
    {
        if (!assertionsDisabled && !isRoot())
            throw new AssertionError();
        ReportInfo info = new ReportInfo();
        fillReportInfo(info);
        info.addCatalogs(getFormulaFunctionCatalogs());
        info.save(getDirectory());
    }

    /**
     * Adds only external functions; subdocuments are visited recursively, so one info object
     * gathers the whole tree.
     */
    private void fillReportInfo(ReportInfo info)
    {
        Iterator functionsInUse = this.reportEngine.getFunctionsInUse().iterator();
        while (functionsInUse.hasNext())
        {
            FormulaFunctionDefinition functionDefinition = (FormulaFunctionDefinition)functionsInUse.next();
            if (functionDefinition instanceof ExternalFunction)
            {
                info.addFunction((ExternalFunction)functionDefinition);
            }
        }
        for (Document subDoc : getSubDocuments())
        {
            ((ReportDocument)subDoc).fillReportInfo(info);
        }
    }

    public void closeSession()
    {
        if (!assertionsDisabled && this.dataSourceManager == null)
            throw new AssertionError();
        invalidateEngineState();
    }

    /**
     * An unfixed date and time is cleared before the data is disposed of, then the field manager
     * client is dropped.
     */
    public final void commitData(boolean force)
    {
        if (!(isDateTimeFixed()))
        {
            setDateTime((DateTimeValue)null, false);
        }

        this.dataSourceManager.dispose(force);

        unregisterFieldManagerClient();
    }

    public PmtFileManager getPmtFileManager()
    {
        return this.pmtFileManager;
    }

    /**
     * The save is recorded with the current version before the history is written, so the file
     * carries its own save.
     */
    private void writeHistory(ITslvOutputRecordArchive archive)
            throws ArchiveException
    {
        this.history.recordSave(this.versionInfo);

        this.history.writeRecords(archive);
    }

    private void readHistory(ITslvInputRecordArchive archive)
            throws ArchiveException
    {
        this.history.readRecords(archive);

        this.history.logHistory(this.reportName);
    }

    /**
     * Main document only. A missing or unreadable export options stream is logged at debug level
     * and ignored, leaving the list as it was; a failure to close it is logged.
     */
    private void loadExportOptions()
    {
        if (!(isRoot()))
        {
            return;
        }
        ITslvInputRecordArchive exportOptionsContent = null;
        try
        {
            try
            {
                exportOptionsContent = StreamBuilder.openEncryptedRecordArchive(getDirectory(), "ExportFormatOptionsStream 0l", 3072, getEncryptionInfo());

                readExportOptions(exportOptionsContent);
            }
            catch (IOException e)
            {
                if (log.isDebugEnabled())
                {
                    log.debug("Failed to open export options stream");
                }
            }
            catch (SaveLoadException e)
            {
                if (log.isDebugEnabled())
                    log.debug("Failed to load export options stream");
            }
            return;
        }
        finally
        {
            try
            {
                if (exportOptionsContent != null)
                    exportOptionsContent.close();
            }
            catch (ArchiveException e)
            {
                log.error("Exception trying to close the export options stream", e);
            }
        }
    }

    /**
     * Returns the properties of the first entry matching the format and version, or null when none
     * does; bytes that cannot be parsed raise RuntimeException.
     */
    public Properties getExportProperties(byte[] formatID, int formatVersion)
    {
        Iterator p = this.exportOptions.iterator();
        while (p.hasNext())
        {
            ReportExportOptions reo = (ReportExportOptions)p.next();
            if (reo.matchesTag(formatID, formatVersion))
            {
                byte[] data = reo.getData();

                Properties loadedProperties = new Properties();
                try
                {
                    loadedProperties.load(new ByteArrayInputStream(data));
                }
                catch (IOException e)
                {
                    String exporterName = ReportExportOptions.decodeTag(formatID);
                    throw new RuntimeException("Error creating Properties instance from saved options stream for exporter " + exporterName);
                }

                return loadedProperties;
            }
        }
        return null;
    }

    public Properties getExportPropertiesFor(String key)
    {
        Iterator p = this.exportOptions.iterator();
        while (p.hasNext())
        {
            ReportExportOptions reo = (ReportExportOptions)p.next();
            if (reo.equalsTag(key))
            {
                byte[] data = reo.getData();

                Properties loadedProperties = new Properties();
                try
                {
                    loadedProperties.load(new ByteArrayInputStream(data));
                }
                catch (IOException e)
                {
                    throw new RuntimeException("Error creating Properties instance from saved options stream for exporter " + key);
                }

                return loadedProperties;
            }
        }
        return null;
    }

    public void setExportOptions(List<ReportExportOptions> options)
    {
        this.exportOptions = options;
    }

    public List<ReportExportOptions> getExportOptions()
    {
        return Collections.unmodifiableList(this.exportOptions);
    }

    /**
     * Null properties remove the matching entry. Otherwise the stored bytes of the matching entry
     * are replaced, or a new entry is appended when none matches. Only the first match is touched.
     */
    public void setExportProperties(byte[] formatID, int formatVersion, Properties properties)
    {
        byte[] data = null;
        if (null != properties)
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try
            {
                properties.store(baos, null);
                baos.close();
            }
            catch (IOException e)
            {
                throw new RuntimeException(e);
            }
            data = baos.toByteArray();

            baos = null;
        }

        int size = this.exportOptions.size();
        for (int i = 0; i < size; ++i)
        {
            ReportExportOptions reo = this.exportOptions.get(i);
            if (reo.matchesTag(formatID, formatVersion))
            {
                if (null == data)
                    this.exportOptions.remove(i);
                else
                    reo.setData(data);
                return;
            }
        }

        if (null != data)
        {
            ReportExportOptions reo = new ReportExportOptions(formatID, formatVersion, data);
            this.exportOptions.add(reo);
        }
    }

    /**
     * Same steps keyed by a string tag; the key's US-ASCII bytes become the tag of a new entry.
     */
    public void setExportPropertiesFor(String key, Properties properties)
    {
        byte[] data = null;
        if (null != properties)
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try
            {
                properties.store(baos, null);
                baos.close();
            }
            catch (IOException e)
            {
                throw new RuntimeException(e);
            }
            data = baos.toByteArray();

            baos = null;
        }

        int size = this.exportOptions.size();
        for (int i = 0; i < size; ++i)
        {
            ReportExportOptions reo = this.exportOptions.get(i);
            if (reo.equalsTag(key))
            {
                if (null == data)
                    this.exportOptions.remove(i);
                else
                    reo.setData(data);
                return;
            }
        }

        if (null != data)
            try
            {
                ReportExportOptions reo = new ReportExportOptions(key.getBytes("US-ASCII"), data);
                this.exportOptions.add(reo);
            }
            catch (UnsupportedEncodingException e)
            {
            }
    }

    /**
     * The tag bytes are decoded with the platform's default charset; tags lacking the character
     * searched for get ":" and their flags appended.
     */
    public List<String> getExportFormatNames()
    {
        List names = new ArrayList(this.exportOptions.size());
        Iterator p = this.exportOptions.iterator();
        while (p.hasNext())
        {
            ReportExportOptions reo = (ReportExportOptions)p.next();

            String name = new String(reo.getTag());
            if (name.indexOf(46) < 0)
            {
                name = name + ":" + reo.getFlags();
            }
            names.add(name);
        }
        return names;
    }

    /**
     * The first record holds the count; each entry follows as its own record and entries that load
     * as null are skipped, then the closing record is read.
     */
    private void readExportOptions(ITslvInputRecordArchive archive)
            throws SaveLoadException
    {
        archive.loadNextRecord(8970, 3072, 8971);

        int exportOptionsCount = archive.loadInt16u();
        archive.skipRestOfRecord();

        for (int i = 0; i < exportOptionsCount; ++i)
        {
            ReportExportOptions reo = ReportExportOptions.load(archive);
            if (reo != null)
                this.exportOptions.add(reo);
        }
        archive.loadNextRecord(8971, 3072, 8971);
        archive.skipRestOfRecord();
    }

    /**
     * Written only by the main document and only when there are entries; a failure to create the
     * stream is logged and the save goes on without them.
     */
    private void saveExportOptions()
            throws ArchiveException
    {
        if ((!(isRoot())) || (this.exportOptions.size() == 0))
        {
            return;
        }

        ITslvOutputRecordArchive exportOptionsContent = null;
        try
        {
            exportOptionsContent = StreamBuilder.createEncryptedRecordArchive(getDirectory(), "ExportFormatOptionsStream 0l", 3072, getEncryptionInfo());

            writeExportOptions(exportOptionsContent);
        }
        catch (IOException e)
        {
            log.warn("Failed to create report file archive for saving the export options in the report document", e);
            return;
        }
        finally
        {
            if (exportOptionsContent != null)
                exportOptionsContent.close();
        }
    }

    /**
     * Sorts the list in place before writing, so getExportOptions shows the sorted order after a
     * save.
     */
    private void writeExportOptions(ITslvOutputRecordArchive archive)
            throws ArchiveException
    {
        archive.startRecord(8970, 3072, 1);

        int size = this.exportOptions.size();
        archive.storeInt16u(size);
        archive.endRecord();

        Collections.sort(this.exportOptions);
        for (int i = 0; i < size; ++i)
        {
            ReportExportOptions reo = this.exportOptions.get(i);

            reo.save(archive);
        }
        archive.startRecord(8971, 3072, 0);
        archive.endRecord();
    }

    /**
     * One context per tree, made on the main document on first use.
     */
    public NullReportFormulaContext getNullFormulaContext()
    {
        if (isRoot())
        {
            if (this.nullFormulaContext == null)
            {
                this.nullFormulaContext = new NullReportFormulaContext(this);
            }

            return this.nullFormulaContext;
        }

        return getMainDocument().getNullFormulaContext();
    }

    void updateNextFreeId(int id)
    {
        // With the counter at 4, id 9 moves it to 10 and id 2 leaves it at 4.
        if (id >= this.nextFreeId)
            this.nextFreeId = (id + 1);
    }

    /**
     * Starts at nextFreeId and steps past every id already used as an OLE object's embedding
     * index, rescanning all objects after each step. Example: counter 3 with indexes 3 and 4
     * returns 5 and moves the counter to 6.
     */
    public int allocateId()
    {
        List oleobjects = ReportHelper.getOleObjects(this.reportEngine);

        int id = this.nextFreeId;
        int oleCount = oleobjects.size();
        boolean conflict = true;

        // skip ids already used as an embedding index by an OLE object
        while (conflict)
        {
            conflict = false;

            for (int i = 0; i < oleCount; i++)
            {
                OleObject obj = (OleObject)oleobjects.get(i);
                if (obj.getEmbeddingIndex() == id)
                {
                    conflict = true;
                    break;
                }
            }

            if (conflict)
            {
                id++;
            }
        }

        this.nextFreeId = (id + 1);

        return id;
    }

    public void setMissingFeature(MissingFeatureType featureType, boolean missing)
    {
        this.missingFeatures.setFeature(featureType, missing);
    }

    public ReportMissingFeatures getMissingFeatures()
    {
        return this.missingFeatures;
    }

    public boolean allowsLinkedHyperlinks()
    {
        return this.linkedHyperlinksAllowed;
    }

    /**
     * On a subdocument the value is passed to the main document and then also compared and stored
     * here; a reported change drops the engine's cached fields and releases the query.
     */
    public void setCmsInfo(ICMSInfo newCmsInfo)
    {
        if (!(isRoot()))
        {
            ReportDocument main = (ReportDocument)getRoot();
            main.setCmsInfo(newCmsInfo);
        }
        if (cmsInfoChanged(newCmsInfo)) {
            invalidateEngineState();
        }
        this.cmsInfo = newCmsInfo;
    }

    public ICMSInfo getCmsInfo()
    {
        if (!(isRoot()))
        {
            ReportDocument main = (ReportDocument)getRoot();
            return main.getCmsInfo();
        }
        return this.cmsInfo;
    }

    /**
     * Reports no change while the engine is changing structure. A change is a switch to or from
     * null, or a different user id, user name or time zone; an EnterpriseException is logged and
     * counts as no change.
     */
    private boolean cmsInfoChanged(ICMSInfo newCmsInfo)
    {
        try
        {
            if (this.reportEngine.isChangingStructure())
            {
                return false;
            }

            if (this.cmsInfo == newCmsInfo) {
                return false;
            }

            if ((this.cmsInfo == null) && (newCmsInfo != null))
            {
                return true;
            }

            if ((this.cmsInfo != null) && (newCmsInfo == null))
            {
                return true;
            }

            if (!(EqualsUtil.areEqual(this.cmsInfo.getUserId(), newCmsInfo.getUserId())))
            {
                return true;
            }

            if (!(EqualsUtil.areEqual(this.cmsInfo.getUserName(), newCmsInfo.getUserName())))
            {
                return true;
            }

            if (!(EqualsUtil.areEqual(this.cmsInfo.getTimeZone(), newCmsInfo.getTimeZone())))
            {
                return true;
            }
        }
        catch (EnterpriseException e)
        {
            log.error("CMS Problem: trying to access cmsInfo");
            return false;
        }

        return false;
    }

    /**
     * True for a subdocument whose subreport in the main document has parameter fields; false for
     * the main document.
     */
    public boolean isEngineCompiled()
    {
        if (!(isRoot()))
        {
            if (getMainDocument().getEngine().findSubreportByDocument(this).hasParameterFields())
            {
                return true;
            }
            return false;
        }

        return false;
    }

    public boolean hasNamedObjects()
    {
        return !this.namedObjects.isEmpty();
    }

    /**
     * A field manager client whose field set is managed by the report definition's field manager.
     */
    private static class FieldSetClient
            implements IFieldManagerClient
    {
        private ManagedFieldSet fieldSet;

        private FieldSetClient(IReportDefinition reportDef)
        {
            this.fieldSet = new ManagedFieldSet(reportDef.getFieldManager());
        }

        public ManagedFieldSet getFieldSet()
        {
            return this.fieldSet;
        }
    }

    /** Whether the document was loaded from a temporary copy of its file (the loader deletes that copy). */
    private boolean fromTemporaryFile;

    public void setFromTemporaryFile(boolean fromTemporaryFile)
    {
        this.fromTemporaryFile = fromTemporaryFile;
    }

    /**
     * Whether ReportSaver.save gives the document the file name it was saved under (saveCopyAs
     * never does). Nothing turns it off.
     */
    private boolean fileNameUpdatedOnSave = true;

    /**
     * Read by the saver to decide whether the document takes the saved file's name.
     */
    public boolean isFileNameUpdatedOnSave()
    {
        return this.fileNameUpdatedOnSave;
    }

    /**
     * A document is opened only in the read-only file modes, but it is edited and saved to
     * another file, so it is never read-only (as 005's copy answers).
     */
    public boolean isReadOnly()
    {
        return false;
    }
}
