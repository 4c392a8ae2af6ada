package com.jalrolor.reports.reportdefinition;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import com.jalrolor.reports.common.CDObjectWithName;
import com.jalrolor.reports.common.ChangeData;
import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.CommandManager;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.Document;
import com.jalrolor.reports.common.DocumentAccessMode;
import com.jalrolor.reports.common.DocumentSummaryInfo;
import com.jalrolor.reports.common.INamedObjectManager;
import com.jalrolor.reports.common.InvalidReportFileException;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.TimeZoneUtil;
import com.jalrolor.reports.common.VersionInfo;
import com.jalrolor.reports.common.WorkerProgress;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.archive.RecordInfo;
import com.jalrolor.reports.common.archive.RecordType;
import com.jalrolor.reports.common.archive.ReportOlderThanVersion9Exception;
import com.jalrolor.reports.common.archive.ReportVersionException;
import com.jalrolor.reports.common.archive.TslvRecordNotFoundException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.encryption.EncryptionInfo;
import com.jalrolor.reports.common.engine.Engine;
import com.jalrolor.reports.common.enums.MissingFeatureType;
import com.jalrolor.reports.common.enums.ReportKind;
import com.jalrolor.reports.common.filemanagement.LERawData;
import com.jalrolor.reports.common.filemanagement.PmtFileManager;
import com.jalrolor.reports.common.filemanagement.StreamBuilder;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.formulas.ExternalFunction;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionLibrary;
import com.jalrolor.reports.formulas.FormulaFunctionLibraryCatalog;
import com.jalrolor.reports.formulas.FormulaFunctionSetupException;
import com.jalrolor.reports.formulas.FormulaService;
import com.jalrolor.reports.formulas.FunctionManager;
import com.jalrolor.reports.reportdefinition.datainterface.DataInterface;
import com.jalrolor.reports.reportdefinition.formulafunctions.ReportFormulaFunctionDirectory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * <code>ReportDocument</code> represents a report document in memory, whether it
 * represents an entire report or a subreport.  It maps the report document to
 * the structured storage (OLE compound file) under which it will be saved.
 */
@SuppressWarnings("unchecked")
public class ReportDocument extends Document implements INamedObjectManager
{
    /**
     * The key size of the document's encryption settings.
     */
    public int getEncryptionMode() {
        return this.getEncryptionInfo().keySize;
    }

    private static Logger LOG = Logger.getLogger("com.jalrolor.reports.reportdefinition.ReportDocument");

    /** external function libraries available for this report. (Lazy instantiation.) */
    private List externalFunctionLibraries = null;


    // DOCUMENT STORAGE CONTENTS.

    /** internal storage name of the main report definition stream */
    private static final String CONTENTS_STREAM_NAME       = "Contents";
    /** internal storage name of the stream containing report parameters */
    private static final String REPORT_PARAMETERS_STREAM_NAME = "ReportParametersStream 0l";


    // SAVE/LOAD GLOBAL VALUES

    /** report version most recently loaded from (or about to be saved to) the current TSLV stream */
    private VersionInfo reportVersion = VersionInfo.CURRENT;

    /** report name (may be empty); always empty for the main report. */
    private String reportName;


    /** Report definition model. */
    private ReportDefinition reportDefinition = null;

    /** True if saved data stream will be saved */
    private boolean saveDataWithReport = true;

    /** True if group/overall summaries are to be saved in data stream */
    private boolean saveSummariesWithReport = true;

    // Flags used temporarily while saving data and summaries.  False at other times.

    /** set while a save is in progress to turn save-with-data and/or save-with-summaries
     * back on once the document has been written */
    private boolean saveDataPending = false;
    private boolean saveSummariesPending = false;

    // Miscellaneous variables

    /** Incremented each time the report needs to be processed. */
    private int generationNumber = 0;

    private boolean documentClosing = false;

    private boolean validSavedDataChecked = false;
    private boolean checkingSavedDataChanges = false;

    private DateTimeValue printDateTime = null;
    private boolean printDateTimeLocked = false;

    private boolean savedDataRefreshPending = false;

    private int documentIndex = 1;

    private String printTimeZone;
    private String selectionLocale = "";

    private boolean savedDataUnsecured;
    private boolean saveThumbnail = false;
    private boolean doingSaveCopyAs = false;

    /** New field objects get their headings in the page header (the layout of new reports). */
    private boolean newLayout = true;

    /** Locale for this main report.  For subreports, is null
     * (since the subreport uses the locale of the main report, which can be
     * obtained via {@link #getMainReportDocument()}.getLocale();
     */
    private final Locale locale;

    /** TimeZone used to localize times retrieved from an external data source. */
    private TimeZone externalTimeZone;

    // named objects keyed by their lower-case name.
    // Not saved to tslv stream.
    private Map namedObjects = new HashMap();

    // maps an index to the next serial number handed out for it.
    private Map serialNumbers = new HashMap();

    // engine interface classes

    private ReportFormulaClient formulaClient = null;
    private FormulaService formulaService = null;
    private GlobalVariableManager variableManager = null;

    private ReportReimportInfo reimportInfo = new ReportReimportInfo();

   private int dataSourceStreamIndex = 0;

   /** Id of the "AnalysisGridsStream" stream: set when the grids are read, used when they are written. */
   private int analysisGridsStreamId = 0;

   public int getAnalysisGridsStreamId()
   {
      return this.analysisGridsStreamId;
   }

   public void setAnalysisGridsStreamId(int streamId)
   {
      this.analysisGridsStreamId = streamId;
   }

   /** Stream indexes already taken in this document's storage (data source and file streams). */
   private final java.util.Set<Integer> usedStreamIndexes = new java.util.HashSet<Integer>();

   /**
    * Takes the lowest stream index above 0 that no stream of this document uses yet.
    */
   int nextStreamIndex()
   {
      int index = 1;
      while (this.usedStreamIndexes.contains(index))
         ++index;
      this.usedStreamIndexes.add(index);
      return index;
   }

   /**
    * Records a stream index read from the file as taken.
    */
   public void markStreamIndexUsed(int index)
   {
      this.usedStreamIndexes.add(index);
   }

   /** Next id for a BLOB field object's design-time streams. */
   private int nextBlobStreamId = 1;

   /**
    * Gives a new BLOB field object its stream id.
    */
   int allocateBlobStreamId()
   {
      return this.nextBlobStreamId++;
   }

   /**
    * A BLOB stream id read from the file: later ids are given above it.
    */
   void reserveBlobStreamId(int blobStreamId)
   {
      if (blobStreamId >= this.nextBlobStreamId)
         this.nextBlobStreamId = blobStreamId + 1;
   }



    /** File manager for the additional streams of this report. */
    private PmtFileManager pmtFileManager = new PmtFileManager(new PmtFileManager.StreamAssigner() {
        public int nextStreamNumber()
        {
            return nextStreamIndex(); // next available data source stream index
        }
    });
    private final IDataSourceManager dataSourceManager;

    private int oemReportMarker = 0;

    private DocHistory history = new DocHistory();
    private List<ReportExportOptions> exportOptionsList = new ArrayList<ReportExportOptions>();

    private NullReportFormulaContext nullFormulaContext = null; // lazily initialized in getNullReportFormulaContext()

    // starting [potential] unique item number to be assigned to an OLE document.
    private int nextOleItemNumber = 1;

    private ReportMissingFeatures missingFeatures = new ReportMissingFeatures();

    private int refCount = 0;
    private IFieldManagerClient fieldManagerClient;


    /** Helper class to register formula field definitions with their fieldManager */
    private static class ManagedFieldSetHolder implements IFieldManagerClient
    {
        private ManagedFieldSet fieldSet;

        private ManagedFieldSetHolder(ReportDefinition reportDefinition)
        {
            fieldSet = new ManagedFieldSet(reportDefinition.getFieldManager());
        }

        public ManagedFieldSet getManagedFieldSet()
        {
            return fieldSet;
        }
    }

    public List getExportOptionsList()
    {
        return Collections.unmodifiableList(exportOptionsList);
    }

    public void setExportOptionsList(List<ReportExportOptions> exportOptions)
    {
        exportOptionsList = exportOptions;
    }

   /**
    * The stream name is built from the index read at load time; it is 0 until a load sets it.
    */
   public DocumentInputStream getDataSourceStream() throws IOException {
      DocumentEntry entry = (DocumentEntry)(this.getStorage().getEntry(("DataSourceManager " + this.dataSourceStreamIndex) + "l"));
      return new DocumentInputStream(entry);
   }


    /**
     * Prepares an empty document in memory, ready for editing.
     * Used by the routine that creates new reports.
     */
    public boolean createEmptyDocument()
    {
        // Only a subreport may already have a definition here; it is discarded and replaced.
        if (reportDefinition != null)
        {
            CrystalAssert.a(! isRoot(), "Failed Assert: !isMainDocument ()");
            reportDefinition = null;
        }
        reportDefinition = new ReportDefinition(this);
        this.createSummaryInfo();
        return true;
    }


    public void createReport(ReportKind reportKind)
    {
        this.createEmptyDocument();
        DataInterface di = DataInterface.create(this.reportDefinition);
        this.reportDefinition.initDefinition(di);
        this.reportDefinition.setReportKind(reportKind);
    }

    /**
     * @return the kind of report
     */
    public ReportKind getReportKind()
    {
        return reportDefinition.getReportKind();
    }


    /**
     * Returns a new (blank) document ready to contain a new subreport with
     * the given index.
     *
     * @param index subreport index number
     * @return the new subreport document in memory.
     */
    protected Document createChild(int index)
    {
        return new ReportDocument(this, index, commandManager, workerProgress);
    }


    /**
     * Initializes a new ReportDocument in memory.
     */
    private ReportDocument(IDataSourceManager dataSourceManager, Locale requestedLocale, WorkerProgress progress)
    {
        super(progress);

        reportVersion = VersionInfo.CURRENT;
        if (this.isRoot())
        {
            if (requestedLocale == null)
            {
                throw new IllegalArgumentException("Locale is null");
            }
            this.locale = requestedLocale;
            this.setSaveDataWithReport(true);
        }
        else
        {
            this.locale = null;
        }

        this.selectionLocale = "";

        this.dataSourceManager = dataSourceManager;
        this.dataSourceManager.bindDocument(this);
    }


    /**
     * Constructs a subreport document belonging to the given main document.
     */
    private ReportDocument( ReportDocument mainDocument, int index, CommandManager commandManager, WorkerProgress progress)
    {
        super(mainDocument, index, commandManager, progress);
        reportVersion = VersionInfo.CURRENT;

        CrystalAssert.a(mainDocument != null);
        this.dataSourceManager = mainDocument.getDataSourceManager().duplicate();
        this.dataSourceManager.bindDocument(this);
        this.locale = null;        // subreports use the main report's locale.
        this.selectionLocale = "";
    }


    public String toString()
    {
        StringBuilder sb = new StringBuilder("ReportDocument:");
        boolean main = this.isRoot();
        sb.append("<report=" + (main ? "main" : "sub") + ">");
        if (main)
            sb.append("<reportPath=" + this.getFilePath() + ">");
        else
            sb.append("<reportName=" + this.getReportName() + ">");
        return sb.toString();
    }


    int getIndex()
    {
        return this.documentIndex;
    }


    void setIndex(int documentIndex)
    {
        this.documentIndex = documentIndex;
    }


    public VersionInfo getReportVersion()
    {
        return reportVersion;
    }


    /**
     * @return the name of this subreport in string form.
     */
    public String getReportName()
    {
        CrystalAssert.a(! this.isRoot(), "Failed Assert: !isMainDocument ()");
        return reportName;
    }

    /**
     * @return the name the document goes by when it has no file path: its document name.
     */
    public String getDefaultName()
    {
        return getDocumentName();
    }

    // the chart image streams of this document are named by index; the next index to hand out
    private int nextChartIndex = 0;

    /**
     * @return a chart index no chart of this document has used yet; each save of a chart style
     *         stores its image under a fresh index.
     */
    int nextChartIndex()
    {
        return nextChartIndex++;
    }

    /**
     * Records an index read with a chart style, so that later saves do not reuse it.
     */
    void registerChartIndex(int chartIndex)
    {
        if (chartIndex >= nextChartIndex)
        {
            nextChartIndex = chartIndex + 1;
        }
    }


    /**
     * New field objects get their headings in the page header (the layout of new reports).
     */
    boolean isNewLayout()
    {
        return this.newLayout;
    }

    public boolean isFutureReport()
    {
        return reportVersion.compareTo(VersionInfo.CURRENT) > 0;
    }

    public void setReportName(String reportName)
    {
        CrystalAssert.a(! this.isRoot(), "Failed Assert: !isMainDocument ()");
        this.reportName = reportName;
    }


    public DocHistory getHistory()
    {
        return history;
    }

    public void setHistory(DocHistory history)
    {
        this.history = history;
    }


    /**
     * @return Returns the oEMReportMarker.
     */
    public int getOEMReportMarker()
    {
        return oemReportMarker;
    }


    /**
     * @param reportMarker The oEMReportMarker to set.
     */
    public void setOEMReportMarker(int reportMarker)
    {
        oemReportMarker = reportMarker;
    }


    /**
     * While the report structure is changing the flag is left alone; any change that sets it also
     * invalidates saved data.
     */
    public void setModifiedFlag(boolean value)
    {
        if (this.reportDefinition != null && this.reportDefinition.isChangingStructure())
            return;     // modified flag should not change during a structural update

        super.setModifiedFlag(value);
        if (value)
            this.invalidateSavedData();     // saved data is always invalid after ANY change
    }


    /**
     * @return true if report has been changed since the data source was last opened.
     */
    public boolean hasReportChanged()
    {
        return this.dataSourceManager.hasChanges();
    }


    /**
     * Invalidates the saved data held by the data source manager, if any.
     */
    private void invalidateSavedData()
    {
        if (this.dataSourceManager != null)
            this.dataSourceManager.reset();
    }


    /**
     * @return Returns the reportDefinition.
     */
    public ReportDefinition getReportDefinition()
    {
        return reportDefinition;
    }


    /**
     * @param reportContext
     *            The reportDefinition to set.
     */
    public void setReportDefinition(ReportDefinition reportContext)
    {
        CrystalAssert.a(reportContext != null);
        CrystalAssert.a(reportContext.isChangingStructure(), "Failed Assert: reportDefinition_.reportStructureIsChanging ()");
        reportDefinition = reportContext;
    }


    /**
    * Get the Locale of this document.  Subreports return the locale of the
    * main report.
    */
    public Locale getLocale()
    {
        if ( ! this.isRoot())
            return this.getMainReportDocument().locale;
        else
            return locale;
    }


    /**
    * Returns the time zone used to localize times retrieved from an external
    * data source.
    */
    public TimeZone getExternalTimeZone()
    {
        if ( ! this.isRoot())
            return this.getMainReportDocument().externalTimeZone;
        else
            return externalTimeZone;
    }

    /** Has an effect on the main report only. */
    public void setExternalTimeZone(TimeZone locationTimeZone)
    {
        if (this.isRoot())
            this.externalTimeZone = locationTimeZone;
    }



    /**
     * @return the saved data refresh pending flag.
     */
    boolean isSavedDataRefreshPending()
    {
        return savedDataRefreshPending;
    }

    void setSavedDataRefreshPending(boolean savedDataRefreshPending)
    {
        this.savedDataRefreshPending = savedDataRefreshPending;
    }


    /**
     * Checks the main report and all subreports for changes to their data sources
     * since the report was loaded.
     *
     * @exception ReportDefinitionException thrown to indicate error checking the data sources
     */
    public void checkForSavedDataChanges() throws ReportDefinitionException
    {
        // main report document:
        this.dataSourceManager.refresh();

        // Check all subreports.
        int nSubreports = this.getNSubreportDocuments();
        for (int i=0; i < nSubreports; ++i)
        {
            ReportDocument subreport = this.getNthSubreportDocument(i);
            subreport.checkForSavedDataChanges();
        }
    }


    /**
     * @return true while the saved data is being verified (answered by the main report).
     */
    public boolean isCheckingSavedDataChanges()
    {
        if (! this.isRoot()) // only for a main report
            return this.getMainReportDocument().isCheckingSavedDataChanges();
        else
            return this.checkingSavedDataChanges;
    }


    public ReportFormulaClient getFormulaClient()
    {
        if ( this.formulaClient == null )
            this.formulaClient = new ReportFormulaClient( this );

        return this.formulaClient;
    }


    /**
     * The service is created once, along with the built-in directory and every external library. A
     * failure in the built-in directory is fatal; a failing external library is only logged at
     * debug level and skipped.
     */
    public FormulaService getFormulaService()
    {
        if ( this.formulaService == null )
        {
            this.formulaService = new FormulaService( this.getFormulaClient() );
            FunctionManager functionManager = this.formulaService.getFunctionManager();

            // add the built-in function library:
            try
            {
                functionManager.addDirectory( ReportFormulaFunctionDirectory.getSharedInstance() );
            }
            catch (FormulaFunctionSetupException e) {
                LOG.error("Failed to setup the formula service!", e);
                throw new IllegalStateException("Failed to setup the formula service!");
            }

            // add external function libraries:
            for (FormulaFunctionLibrary library : (List<FormulaFunctionLibrary>) this.getExternalFunctionLibraryList())
            {
                try
                {
                    functionManager.addFunctionsFromLibrary( library );
                }
                catch (FormulaFunctionSetupException e)
                {
                    LOG.debug( "Error adding external functions from Library", e );
                }
            }
        }
        return this.formulaService;
    }

    /**
     * Library names are looked up once per document; classes that fail to load are skipped, and
     * the list is frozen as unmodifiable.
     */
    private List getExternalFunctionLibraryList ()
    {
        if ( this.externalFunctionLibraries == null )
        {
            this.externalFunctionLibraries = new ArrayList ();
            List libNames = loadExternalFunctionLibraryNames ();

            //create the library functions.
            for (int i = 0; i < libNames.size(); i++)
            {
                try
                {
                    String libClassToLoad =
                        (String) libNames.get(i);

                    FormulaFunctionLibrary library = FunctionManager.createExternalFunctionLibrary(libClassToLoad);
                    this.externalFunctionLibraries.add(library);
                }
                catch (FormulaFunctionSetupException e)
                {
                   LOG.debug( "Error creating external function library", e );
                   continue;
                }
            }
            this.externalFunctionLibraries = Collections.unmodifiableList( this.externalFunctionLibraries );
        }

        return this.externalFunctionLibraries;
    }




    /*
     * Returns a list of Strings. Each String is the class name
     * of an external function library to load.
     */
    private static List loadExternalFunctionLibraryNames()
    {
        List libNames = new ArrayList();

        //Get names from the external function registry.
        for (String name : (List<String>) ExternalFunctionRegistry.getDefault().getLibraries())
        {
            libNames.add(name);
        }

        //Get names from the engine configuration.
        for (String name : (List<String>) Engine.getDefault().getConfigurationManager()
                .getList("ExternalFunctionLibraryClassNames.classname"))
        {
            String trimmed = name.trim();
            if (trimmed.length() > 0)
            {
                libNames.add(trimmed);
            }
        }

        LOG.info( libNames.size() + " External Function Libraries have been found." );
        return libNames;
    }


    /**
     * A subreport's variable manager is chained to the main report's, so the main report's manager
     * is created first.
     */
    public GlobalVariableManager getVariableManager()
    {
        if ( this.variableManager == null )
        {
            GlobalVariableManager parentVariableManager = null;
            if ( ! this.isRoot() )
                parentVariableManager = this.getMainReportDocument ().getVariableManager ();

            this.variableManager = new GlobalVariableManager( parentVariableManager );
        }
        return this.variableManager;
    }


    /**
     * The generation counter lives only in the main report, so all documents in a report share one
     * sequence.
     */
    public int incrementGenerationNumber()
    {
        if (this.isRoot())
            return ++this.generationNumber;
        else
            return this.getMainReportDocument().incrementGenerationNumber();
    }

    public ReportDocument getMainReportDocument()
    {
        return (ReportDocument)getRootDocument();  // return main report if this is a subreport.
    }


    public int getNSubreportDocuments()
    {
        return this.getChildCount();    // number of sub-documents.
    }


    /**
     * Finds a subreport from the current list via its subreport name.
     */
    public ReportDocument findSubreportDocumentByName(String subreportName)
    {
        ReportDocument subreport;
        int nSubreports = this.getNSubreportDocuments();
        for (int i=0; i < nSubreports; ++i)
        {
            subreport = this.getNthSubreportDocument(i);
            CrystalAssert.a(subreport != null);

            if (subreportName.equals(subreport.getReportName()))
            {
                return subreport;
            }
        }
        return null;    // or report not found.
    }


    /**
     * Get one subreport from the full list by index number.
     */
    public ReportDocument getNthSubreportDocument(int index)
    {
        return (ReportDocument)this.getChild(index);
    }


    public ReportDocument subreportDocumentFromID(int id)
    {
        return (ReportDocument)this.findChild(id);
    }


    /**
     * @return true if all internal references (links) to subreports
     * exist.
     */
    public boolean isValidSubreportLinks()
    {
        return this.reportDefinition.isValidSubreportLinks();
    }


    /**
     * Makes subreport links valid.
     */
    public void makeValidSubreportLinks()
    {
        this.reportDefinition.makeValidSubreportLinks();
    }


    /**
     * Add a subreport document to the main report's list of subreports
     * and give it a storage directory inside the main report's storage.
     */
    void attachSubreportDocument(ReportDocument subreportDocument) throws IOException
    {
        CrystalAssert.a(this.isRoot());

        // don't reattach if already attached!!
        if (this.children.indexOf(subreportDocument) == -1)
        {
            this.addChild(subreportDocument);

            // the subreport must not have a storage yet.
            CrystalAssert.a(subreportDocument.getStorage() == null);
            if ( subreportDocument.getStorage () != null )
                return;

            String subreportName = subreportDocument.getDocumentName();
            CrystalAssert.a(subreportName != null);

            // use the existing directory or create a new one.
            DirectoryEntry subreportDirectory;
            try
            {
                subreportDirectory = (DirectoryEntry)storageDirectory.getEntry(subreportName);
            }
            catch (FileNotFoundException fex)
            {
                subreportDirectory = storageDirectory.createDirectory(subreportName);
            }
            CrystalAssert.a(subreportDirectory != null);

            subreportDocument.setStorage(subreportDirectory);

            if (subreportDocument.getStorage() != null)
                subreportDocument.openStorage();
        }
    }


    /**
     * Removes the given subreport document from this main document and
     * releases its storage.
     */
    void adoptSubreportDocument(ReportDocument subreportDocument)
    {
        // document not found among children so we cant adopt it!
        if ( this.findChild(subreportDocument.getDocumentIndex()) == null )
            return;

        CrystalAssert.a(this.isRoot());
        removeChild(subreportDocument);
        subreportDocument.closeStorage();
    }


    protected void closeStorage()
    {
        super.closeStorage();
    }



    protected void openStorage() throws IOException
    {
        super.openStorage();
    }


    /**
     * Checks whether the saved data is still valid.  If it is not, saving data is
     * switched off for this save and the pending flags are set, so that the options
     * are turned on again once the document has been written.
     *
     * @return always false
     */
    boolean prepareSavedData()
    {
        boolean dataSavable = false;
        boolean errorOccurred = false;
        saveDataPending = false;
        saveSummariesPending = false;
        validSavedDataChecked = true;

        ReportDocument mainDocument = this.getMainReportDocument();

        // With save-data off there is nothing to verify, and the pending flags stay cleared.
        if (! this.getSaveDataWithReport())
            return false;

        if (mainDocument.getDataSourceManager().isLoaded())
        {
            try
            {
                mainDocument.checkForSavedDataChanges();
            }
            catch (ReportDefinitionException re)
            {
                errorOccurred = true;
            }
        }

        if (! errorOccurred && mainDocument.getDataSourceManager().isLoaded())
        {
            boolean savedDataValid = false;
            try
            {
                savedDataValid = mainDocument.verifySavedData(true);
            }
            catch (ReportDefinitionException re)
            {
                errorOccurred = true;
            }
            if (! errorOccurred && savedDataValid)
                dataSavable = true;
        }

        if (errorOccurred)
            dataSavable = false;

        if (! dataSavable)
        {
            if (this.getSaveSummariesWithReport())
                saveSummariesPending = true;
            // The document is forced even when it is a subreport, so only this document and its
            // children are turned off, not the whole tree.
            this.applySaveDataWithReport(false, true);
            saveDataPending = true;
        }

        return false;
    }


   /**
    * Asks the data source manager whether the saved data is valid.
    *
    * @return the result of the data source manager's check.
    * @throws ReportDefinitionException indicates that saved data could not be checked.
    */
    boolean verifySavedData(boolean displayMessage) throws ReportDefinitionException
    {
        CrystalAssert.a(this.isRoot());

        // The checking flag is set for the duration of the data source manager's check so
        // isCheckingSavedDataChanges reports true meanwhile; it is not reset if the check throws.
        this.validSavedDataChecked = true;
        this.checkingSavedDataChanges = true;
        boolean result = this.dataSourceManager.prepare(displayMessage);
        this.checkingSavedDataChanges = false;
        return result;
    }


    /**
     * True if saved data option is on.
     */
    public boolean getSaveDataWithReport()
    {
        return saveDataWithReport;
    }


    /**
     * Turn main report saved data option on or off.
     */
    public void setSaveDataWithReport(boolean savable)
    {
        this.applySaveDataWithReport(savable, false);
    }


    /**
     * Set internal flag for subreport or main report save data option.
     * Pass the change to all subreports as well if they exist.
     *
     * @param forceSubreport make true if this operation must be done
     * on this document even if it is a subreport.
     */
    private void applySaveDataWithReport(boolean savable, boolean forceSubreport)
    {
        if ( this.isRoot() || forceSubreport)
        {
            if (savable)
            {
                this.saveDataWithReport = true;
                this.validSavedDataChecked = false; // force a check
            }
            else
            {
                this.saveDataWithReport = false;
                this.saveSummariesWithReport = false;
            }

            int nSubreports = this.getNSubreportDocuments();
            for ( int i=0; i < nSubreports; ++i)
            {
                this.getNthSubreportDocument(i).applySaveDataWithReport(savable, true);
            }
        }
        else // ! this.isRoot() && ! forceSubreport
        {
            this.getMainReportDocument().applySaveDataWithReport(savable, false);
        }
    }


    /***
     * USE ONLY FOR FORMAT CONVERSION
     */
    public void updateSaveWithReportFlagsForConverter(boolean saveDataWithReport, boolean validSavedDataChecked, boolean saveSummariesWithReport)
    {
        this.saveDataWithReport = saveDataWithReport;
        this.validSavedDataChecked = validSavedDataChecked;
        this.saveSummariesWithReport = saveSummariesWithReport;
    }


    /**
     * True if saved data group summaries option is on.
     */
    public boolean getSaveSummariesWithReport()
    {
        return saveSummariesWithReport;
    }


    /**
     * Set internal flag to turn saved-data group summaries option on or off.
     */
    void setSaveSummariesWithReport(boolean savable)
    {
        this.applySaveSummariesWithReport(savable, false);
    }

    /**
     * Set internal flag to turn saved-data group summaries option on or off,
     * applied recursively to all subreports.
     */
    private void applySaveSummariesWithReport(boolean savable, boolean forceSubreport)
    {
        if (this.isRoot() || forceSubreport)
        {
            if ( savable && this.getSaveDataWithReport() )
                this.saveSummariesWithReport = true;
            else
                this.saveSummariesWithReport  = false;

            int nSubreports = this.getNSubreportDocuments();
            for ( int i=0; i < nSubreports; ++i)
                this.getNthSubreportDocument(i).applySaveSummariesWithReport(savable, true);
        }
        else // ! this.isRoot() && ! forceSubreport
        {
            this.getMainReportDocument().applySaveSummariesWithReport(savable, false);
        }
    }


    /** Gets whether thumbnail should be saved with document */
    public boolean getSaveThumbnail()
    {
        return saveThumbnail;
    }


    /** Sets whether thumbnail should be save with document */
    public void setSaveThumbnail(boolean saveThumbnail)
    {
        this.saveThumbnail = saveThumbnail;
    }

    /**
     * @return a DateValue containing the date the report was printed.
     */
    public DateValue getPrintDate()
    {
        if ( !this.isRoot())
            return this.getMainReportDocument().getPrintDate();
        else
            return (this.printDateTime == null ? null : this.printDateTime.getDateValue());
    }


    /**
     * @return a TimeValue containing the time the report was printed.
     */
    public TimeValue getPrintTime()
    {
        if ( !this.isRoot() )
            return this.getMainReportDocument().getPrintTime();

        else
            return (this.printDateTime == null ? null : this.printDateTime.getTimeValue());
    }


    /**
     * @return a DateTimeValue containing the datetime the report was printed.
     */
    public DateTimeValue getPrintDateTime()
    {
        if (this.isRoot())
            return this.printDateTime;
        else
            return this.getMainReportDocument().getPrintDateTime();
    }

    /**
     * Null and non-null are compared both ways so that changing between null and a value counts as
     * a change, and so does changing only the lock.
     */
    private boolean isPrintDateTimeChanged(DateTimeValue value, boolean isLocked)
    {
        if (isLocked != this.printDateTimeLocked)
            return true;
        if (value != null && ! value.equals(this.printDateTime))
            return true;
        if (this.printDateTime != null && ! this.printDateTime.equals(value))
            return true;
        return false;
    }

    public void setPrintDateTime(DateTimeValue value, boolean isLocked)
    {
        if (this.isPrintDateTimeChanged(value, isLocked))
        {
            if (this.isRoot())
            {
                // The print time zone is captured together with every change to the print
                // date-time.
                this.printDateTime = value;
                this.printDateTimeLocked = isLocked;
                this.printTimeZone = TimeZoneUtil.describeDefaultZone();
            }
            else
                this.getMainReportDocument().setPrintDateTime(value, isLocked);
        }
    }

    /**
     * Returns the Time Zone for the print date-time
     * @return the Time Zone for the print date-time
     */
    public String getPrintTimeZone()
    {
        // Subreports read the main report's zone, but setPrintTimeZone writes this document's own
        // field, so a value set on a subreport is never returned.
        return this.isRoot() ?
            this.printTimeZone :
            this.getMainReportDocument().printTimeZone;
    }

    /**
     * Sets the Time Zone for print date-time
     * @param printTimeZone the printTimeZone to set
     */
    public void setPrintTimeZone(String printTimeZone)
    {
        this.printTimeZone = printTimeZone;
    }

    /**
     * @return Returns the selectionLocale.
     */
    public String getSelectionLocale()
    {
        // An empty selection locale is filled in lazily from the report definition on first read;
        // an empty value loaded from a file is therefore replaced by that default.
        if (this.selectionLocale.length() == 0)
        {
            this.selectionLocale = StringUtil.getLocaleString(this.reportDefinition.getLocale());
        }
        return this.selectionLocale;
    }

    /**
     * @param selectionLocale The selectionLocale to set.
     */
    public void setSelectionLocale(String selectionLocale)
    {
        this.selectionLocale = selectionLocale;
    }

    public boolean isPrintDateTimeLocked()
    {
        if (this.isRoot())
            return this.printDateTimeLocked;
        else
            return this.getMainReportDocument().isPrintDateTimeLocked();
    }

    ReportReimportInfo getReimportInfo()
    {
        return this.reimportInfo;
    }

    /**
     * Forwards to the main report document; does nothing on the main report.
     */
    public void updateSavingSubreportStatus()
    {
        if ( ! this.isRoot() )
            ((ReportDocument)getRootDocument()).updateSavingSubreportStatus();
    }


    /**
     * @return a boolean indicating whether the saved data has been checked
     */
    public boolean getValidSavedDataChecked()
    {
        return validSavedDataChecked;
    }


    /**
     * Set internal flag that tells whether the saved data has been checked.
     */
    public void setValidSavedDataChecked(boolean checked)
    {
        this.validSavedDataChecked = checked;
    }


    /**
     * Saves the document to the given path in the current saved data format.
     *
     * @return true
     */
    public boolean saveDocument(String path) throws SaveLoadException
    {
        SavedDataFormat format = SavedDataFormat.FORMAT_1001;

        this.validSavedDataChecked = false;

        this.prepareSavedData();

        // save data & structured storage to OLE file.
        super.saveDocument(path, format.getValue());

        return true;
    }


    /**
     * Creates a report document and loads it from the given path.
     * The document is disposed if loading fails.
     */
    public static ReportDocument LoadDocument(String path, DocumentAccessMode openAccessMode,
                                          boolean loadSavedData, IDataSourceManager dataSourceManager, Locale inLocale, WorkerProgress progress)
                                          throws FileNotFoundException, SaveLoadException, ArchiveException
    {
        // The document is disposed when loading throws, so a failed load leaves no open storage.
        // ArchiveException is declared but not caught here, so it propagates without dispose.
        ReportDocument newDocument = new ReportDocument(dataSourceManager, inLocale, progress);
        try
        {
            progress.step();
            newDocument.loadDocument(path, openAccessMode, loadSavedData);
            // In this access mode the summary info's thumbnail bytes are cleared after loading.
            if (openAccessMode == DocumentAccessMode.READ_ONLY_DISCARD)
            {
                DocumentSummaryInfo summaryInfo = newDocument.getSummaryInfo();
                if (summaryInfo != null)
                    summaryInfo.setThumbnail((byte[]) null);
            }

            return newDocument;
        }
        catch (final RuntimeException e)
        {
            newDocument.dispose();
            throw e;
        }
        catch (final FileNotFoundException e) {
            newDocument.dispose();
            throw e;
        }
        catch (final SaveLoadException e) {
            newDocument.dispose();
            throw e;
        }
    }


    /**
     * Loads the document, logging the start and end of the load.
     */
    public void loadDocument(String path, DocumentAccessMode openAccessMode,
                             boolean loadSavedData)
                             throws FileNotFoundException, SaveLoadException, ArchiveException
    {
        if (LOG.isInfoEnabled())
        {
            LOG.info( "LOADING '" + path
                + "' in '" + openAccessMode + "' mode." );
        }

        super.loadDocument(path, openAccessMode, loadSavedData);

        if (LOG.isInfoEnabled())
        {
            LOG.info( "DONE LOADING REPORT" );
        }
    }


    /**
     * Writes the Contents stream of this document's storage.
     */
    protected void saveContents(int formatIndex) throws SaveLoadException, ArchiveException
    {
        ITslvOutputRecordArchive attributeArchive;
        try
        {
            // This records whether saved data is on before the Contents stream is created.
            attributeArchive = StreamBuilder.createArchive(this.getStorage(), CONTENTS_STREAM_NAME, 1792
                , this.getEncryptionInfo(), this.getSaveDataWithReport());

        }
        catch (final IOException e)
        {
            LOG.error("Failed to create report file archive for saving the report document", e);
            throw new SaveLoadException(ReportDefinitionResources.getFactory(),
                "FailedToGetReportFileArchive", e);
        }

        // Save old report information
        VersionInfo savedReportVersion = this.reportVersion;
        // the document is always written with the current version.
        this.reportVersion = VersionInfo.CURRENT;
        this.writeContents(attributeArchive, formatIndex);
        attributeArchive.reset();
        if ( this.reportDefinition != null && this.reportDefinition.getDataInterface() != null )
            this.reportDefinition.getDataInterface().endSave();

        // a Save Copy As keeps the original version in memory
        if (this.doingSaveCopyAs())
            this.reportVersion = savedReportVersion;


    }


    /**
     * @return true while a Save Copy As is in progress.
     */
    public boolean doingSaveCopyAs()
    {
        return doingSaveCopyAs;
    }

    /**
     * @return the init vector of this document's encryption settings.
     */
    public byte[] getInitVector()
    {
        return this.getEncryptionInfo().initVector;
    }

    /**
     * Set the value of the flag that indicates whether a document is being saved
     * because of Save Copy As
     */
    public void setDoingSaveCopyAs(boolean doingSaveCopyAs)
    {
        this.doingSaveCopyAs = doingSaveCopyAs;

        // set the subreports save copy as too
        int nSubreports = this.getNSubreportDocuments();

        for( int i = 0; i < nSubreports; i++)
        {
            this.getNthSubreportDocument(i).setDoingSaveCopyAs(doingSaveCopyAs);
        }
    }


    /**
     * Saves a copy of the main report to the given file, with saved data.
     */
    public boolean doSaveCopyAs(String newFileName) throws SaveLoadException
    {
        if ( ! this.isRoot() )
            throw new RuntimeException();

        this.setDoingSaveCopyAs(true);

        // When save-data was off, it is switched on just for the copy, keeping the earlier checked
        // state so the check below is not forced again. It is switched back off after the copy is
        // written.
        boolean saveDataWithReportSafety = this.getSaveDataWithReport();

        if (! saveDataWithReportSafety)
        {
            boolean checkedForSaveSafety = this.validSavedDataChecked;

            this.setSaveDataWithReport(true);
            this.validSavedDataChecked = checkedForSaveSafety;
        }

        try
        {
            this.checkForSavedDataChanges();
            this.verifySavedData(true);
        }
        catch (ReportDefinitionException rde)
        {
            // The Save Copy As flag is cleared in finally before the save below, and cleared again
            // afterwards; during saveDocument it is therefore false.
            throw new SaveLoadException(rde);
        }
        finally
        {
            this.setDoingSaveCopyAs(false);
        }


        boolean result = this.saveDocument(newFileName);

        if (! saveDataWithReportSafety)
            this.setSaveDataWithReport(false);

        this.setDoingSaveCopyAs(false);

        return result;
    }


    public boolean documentIsClosing()
    {
        if ( ! this.isRoot() )
            return this.getMainReportDocument().documentIsClosing();
        else
            return documentClosing;
    }

    private static boolean isOlderReportStream(InputStream stream) throws IOException
    {
        // Only the first two bytes are read and decoded little-endian, so the stream must support
        // reset afterwards.
        byte swapBuffer[] = new byte[2];

        stream.read(swapBuffer);
        int formatVersionNumber = LERawData.getUnsignedShort(swapBuffer, 0);

        if (formatVersionNumber >= FORMAT_VERSION_MIN && formatVersionNumber <= FORMAT_VERSION_MAX)
        {
            return true;
        }
        return false;
    }

    /**
     * Loads the report contents from the Contents stream of this document's storage.
     */
    protected void loadContents(boolean ignoreSavedData) throws SaveLoadException, ArchiveException
    {
        ITslvInputRecordArchive attributeArchive = null;

        try
        {
            InputStream contentsAsStream =
                StreamBuilder.openDocumentStream(this.getStorage(), CONTENTS_STREAM_NAME);

            // first determine if this is an older report stream.
            if (isOlderReportStream(contentsAsStream))
            {
                throw new ReportOlderThanVersion9Exception();
            }
            else
            {
                contentsAsStream.reset();
            }

            EncryptionInfo encryptionInfo = new EncryptionInfo(); //A temporary Encryption object used to store the encryption parameters for input archive
            attributeArchive =
                StreamBuilder.readArchiveFromStream(contentsAsStream,
                                    1792, encryptionInfo);
            this.setEncryptionInfo(encryptionInfo);//Sets the encryptionInfo with ReportDocument
        }
        catch (IOException e)
        {
            LOG.error(e);
            throw new InvalidReportFileException(ReportDefinitionResources.getFactory(),
                "FailedToGetReportContentStream", e);
        }

        // The archive is closed even when reading fails; a close failure is only logged so it does
        // not hide the original exception.
        try
        {
            this.readContents(attributeArchive, ignoreSavedData);
        }
        finally
        {
            try
            {
                attributeArchive.reset();
            }
            catch (final ArchiveException ae)
            {
                LOG.error("Exception trying to close the contents storage stream");
            }
        }
    }


    /**
     * Saves document contents to the given TSLV storage stream archive.
     *
     * @param attributeArchive the TSLV storage archive (already opened)
     * @param formatIndex the saved data format index
     * @throws ArchiveException
     */
    protected void writeContents(ITslvOutputRecordArchive attributeArchive, int formatIndex) throws SaveLoadException, ArchiveException
    {
        // Field order in record 100 is the file format and must match readContents field for
        // field; each optional field appended later is read back only when bytes remain in the
        // record.
        SavedDataSchema currentSavedDataSchema = SavedDataSchema.DEFAULT_SCHEMA;
        SavedDataFormat savedDataFormat = SavedDataFormat.fromValue(formatIndex);

        attributeArchive.startRecord(100, 1792, 4);

        attributeArchive.writeCount(this.reportVersion.getMajor());
        attributeArchive.writeCount(this.reportVersion.getMinor());
        attributeArchive.writeInt(this.reportVersion.getPatch());

        attributeArchive.writeBoolean(false);
        attributeArchive.writeString(this.reportName);
        attributeArchive.writeTag(
            this.reportDefinition.getReportKind().value());

        // print datetime
        if (this.printDateTime == null)
        {
            attributeArchive.writeTag(-1);
            attributeArchive.writeTag(-1);
        }
        else
        {
            attributeArchive.writeTag(DateValue.getCRDate(this.printDateTime.getDateValue()));
            attributeArchive.writeTag(TimeValue.getCRTime(this.printDateTime.getTimeValue()));
        }
        attributeArchive.writeBoolean(this.printDateTimeLocked);

        boolean saveSummariesWithReport = this.getSaveSummariesWithReport();
        boolean saveDataWithReport      = this.getSaveDataWithReport();

        // Bit 2 means saved data, bit 1 means saved summaries. The pending flags are included so a
        // save that temporarily turned data off still records the user's choice; for example data
        // on and summaries off writes 2, both on writes 3.
        int instanceFlags = 0;
        // save the flags for load: 2 = saved data, 1 = saved summaries.
        if ( saveDataWithReport || this.saveDataPending )
            instanceFlags |= 2;

        if ( saveSummariesWithReport || this.saveSummariesPending )
            instanceFlags |= 1;
        attributeArchive.writeShort(instanceFlags);
        attributeArchive.writeBoolean(saveDataWithReport);
        attributeArchive.writeBoolean(true);

        // Subreports never keep thumbnail data, and neither does a main report with the thumbnail
        // option off.
        if (!this.isRoot() || !this.getSaveThumbnail())
        {
            DocumentSummaryInfo summaryInfo = this.getSummaryInfo();
            if (summaryInfo != null)
                summaryInfo.setThumbnail((byte[]) null);
        }

        super.writeState(attributeArchive);

        int nextStreamIndex = 0;
        // The stream index is written only when data is saved, and readContents reads it only when
        // the savedDataAvailable flag is true, so the flag written just above must agree with this
        // condition.
        if (saveDataWithReport)
        {
            // get next empty stream index for our saved data.
            nextStreamIndex = this.nextStreamIndex();
            attributeArchive.writeTag(nextStreamIndex);
        }
        // ten obsolete slots, always written as zero
        attributeArchive.writeTag(0);
        attributeArchive.writeTag(0);
        attributeArchive.writeTag(0);
        attributeArchive.writeTag(0);
        attributeArchive.writeTag(0);
        attributeArchive.writeTag(0);
        attributeArchive.writeTag(0);
        attributeArchive.writeTag(0);
        attributeArchive.writeTag(0);
        attributeArchive.writeTag(0);

        attributeArchive.writeCount(currentSavedDataSchema.getValue());

        attributeArchive.writeTag(0);
        attributeArchive.writeBoolean(this.saveThumbnail);  // save thumbnail flag

        attributeArchive.writeCount(formatIndex);
        attributeArchive.writeString(this.printTimeZone);
        attributeArchive.writeBoolean(false);

        attributeArchive.writeString(this.selectionLocale);
        attributeArchive.writeBoolean(this.savedDataUnsecured);

        attributeArchive.endRecord();

        this.reportDefinition.store(attributeArchive);

        // global variables
        attributeArchive.startRecord(276, 1792, 0);
        attributeArchive.endRecord();
        this.getVariableManager().writeVariables(attributeArchive);
        attributeArchive.startRecord(277, 1792, 0);
        attributeArchive.endRecord();
        this.reimportInfo.writeTo(attributeArchive);

        writeOemMarkerRecord(attributeArchive);

        saveExportOptions();
        writeHistory(attributeArchive);

        // end-of-contents record
        attributeArchive.startRecord(101, 1792, 0);
        attributeArchive.endRecord();

        CrystalAssert.a(savedDataFormat.isFormat1001(), "Failed Assert: savedDataFormat.isCurrentFormat ()");

        this.saveChildren(formatIndex);

        // Data is fetched before the stream index is assigned, so a fetch failure aborts the save
        // as a SaveLoadException before any saved-data stream is written.
        if (dataSourceManager != null && saveDataWithReport)
        {
            try
            {
                this.dataSourceManager.updateFields();
            }
            catch (FieldFetchException cfe)
            {
                throw new SaveLoadException(cfe);
            }
        }

        if (saveDataWithReport)
        {
            CrystalAssert.a(this.dataSourceManager != null);
            this.dataSourceManager.selectSource(nextStreamIndex);
            this.writeReportParameters(savedDataFormat);
            if (this.reportDefinition.getOlapGridObjectCount() != 0)
            {
                this.dataSourceManager.writeDataSourceList(attributeArchive);
            }
            this.dataSourceManager.writeDataSources(attributeArchive, this);
            this.dataSourceManager.writeDataSourceState(attributeArchive);

            if ( reportDefinition.hasSecondPassCrossTabObjects() )
                this.dataSourceManager.writeDataSourceParams(attributeArchive);
        }
        else if (! this.doingSaveCopyAs())
        {
                this.dataSourceManager.clearState();
        }

        // Pending flags are restored only on the main report, because applySaveDataWithReport on
        // the main report recurses into subreports and would overwrite their state.
        if (this.isRoot())
        {
            // only set global savedata flags in the main report.
            if (this.saveDataPending)
            {
                this.setSaveDataWithReport(true);
                this.saveDataPending = false;
            }
            if (this.saveSummariesPending)
            {
                this.setSaveSummariesWithReport(true);
                this.saveSummariesPending = false;
            }
        }
        // An unlocked print date-time is cleared after every save so the next run stamps a fresh
        // value.
        if (!this.isPrintDateTimeLocked())
            printDateTime = null;

        if(this.isRoot())
        {
            this.saveReportInfo();
        }

        // Additional PMT streams are written last, after all records and saved data of this
        // document are in place.
        try
        {
            this.pmtFileManager.writeHolders(this.getStorage());
        }
        catch (IOException ioe)
        {
           throw new SaveLoadException(ioe);
        }
    }

    /**
     * Read order mirrors writeContents exactly: header record fields, base-class data, stream
     * index, obsolete slots, optional trailing fields, report definition, globals, reimport info,
     * then optional OEM/save-flags and history records before the end record. Changing either side
     * alone breaks every saved file.
     */
    protected void readContents(ITslvInputRecordArchive attributeArchive, boolean ignoreSavedData) throws SaveLoadException, ArchiveException
    {
        int saveFlags =0;
        boolean savedDataAvailable=false;
        boolean globalVariableRecordValid=false;

        {
            // External library lists are loaded before the contents are parsed so formulas can
            // resolve their functions. Only the main report reads ReportInfo; subreports copy the
            // main report's list, so the main report must already be loaded first.
            FunctionManager functionManager = this.getFormulaService().getFunctionManager();
            if (this.isRoot())
            {
                //Reading ReportInfo to set the list of known external function libs.
                ReportInfo info = new ReportInfo();
                info.load(this.getStorage());

                functionManager.setKnownExternalFunctionLibraries(info.getCatalogs());
            }
            else
            {
                //We should copy the list of known/loaded function libs from main to sub.
                FormulaService subDocService = this.getMainReportDocument().getFormulaService();
                functionManager.setKnownExternalFunctionLibraries(
                    subDocService.getFunctionManager().getKnownExternalFunctionLibraries());
            }

            attributeArchive.startRecord(100, 1792, 101);

            int dataMajor, dataMinor, dataBuild;

            dataMajor = attributeArchive.readUnsignedShort();
            dataMinor = attributeArchive.readUnsignedShort();
            dataBuild = attributeArchive.readByte();
            this.reportVersion = new VersionInfo(dataMajor, dataMinor, dataBuild);

            // The major version is checked before anything else is parsed; files below 10 are
            // rejected rather than misread.
            if (dataMajor < 10 )
                throw new ReportVersionException(ReportDefinitionResources.getFactory(), "Pre90ReportsNotSupported");

            attributeArchive.readBoolean();

            this.reportName = attributeArchive.readString();
            // Any name stored in the file is discarded for the main report, keeping the rule that
            // only subreports carry a name.
            if ( this.isRoot() )
                this.reportName = ""; // main reports have no name

            attributeArchive.readLength();

            // print datetime
            int date = attributeArchive.readLength();
            int time = attributeArchive.readLength();
            this.printDateTime = DateTimeValue.fromDateAndTimeValues(
                DateValue.fromCRDate(date), TimeValue.fromCRTime(time));

            this.printDateTimeLocked = attributeArchive.readBoolean();

            saveFlags = attributeArchive.readInt();

            savedDataAvailable = attributeArchive.readBoolean();
            globalVariableRecordValid = attributeArchive.readBoolean();
            //true => Global Variable Record is present

            this.workerProgress.step();
            super.readState(attributeArchive);

            // This index is also remembered as the data source stream, read later by
            // getDataSourceStream.
            if (savedDataAvailable)
            {
                this.dataSourceStreamIndex = attributeArchive.readLength();
                this.markStreamIndexUsed(this.dataSourceStreamIndex);
            }

            // ten obsolete slots
            if (attributeArchive.getNBytesLeftInRecord() > 0)
            {
                attributeArchive.readLength();
                attributeArchive.readLength();
                attributeArchive.readLength();
                attributeArchive.readLength();
                attributeArchive.readLength();
                attributeArchive.readLength();
                attributeArchive.readLength();
                attributeArchive.readLength();
                attributeArchive.readLength();
                attributeArchive.readLength();
            }

            SavedDataSchema loadedSavedDataSchema;
            if (attributeArchive.getNBytesLeftInRecord() > 0)
            {
                loadedSavedDataSchema = SavedDataSchema.fromValue(attributeArchive.readUnsignedShort());
            }
            else
            {
                loadedSavedDataSchema = SavedDataSchema.V0700_SCHEMA;
            }

            if (attributeArchive.getNBytesLeftInRecord() > 0)
            {
                int count = attributeArchive.readLength();
                for (int n = 0; n < count; n++)
                {
                    this.markStreamIndexUsed(attributeArchive.readLength());
                    attributeArchive.readString();
                }
            }

            if (attributeArchive.getNBytesLeftInRecord() > 0)
            {
                this.saveThumbnail = attributeArchive.readBoolean();
            }

            SavedDataFormat formatUsed;
            if (attributeArchive.getNBytesLeftInRecord() > 0)
            {
                formatUsed = SavedDataFormat.fromValue(attributeArchive.readUnsignedShort());
            }
            else
            {
                formatUsed = SavedDataFormat.fromValue(loadedSavedDataSchema.getValue());
            }

            this.printTimeZone = "";
            if ( attributeArchive.getNBytesLeftInRecord() > 0 )
                this.printTimeZone = attributeArchive.readString();

            if ( attributeArchive.getNBytesLeftInRecord() > 0 )
                attributeArchive.readBoolean();

            this.selectionLocale = "";

            // locale of the selection formula
            if ( attributeArchive.getNBytesLeftInRecord() > 0 )
            {
                // A selection locale is read as a string only when at least 4 bytes remain; a
                // shorter tail holds a numeric value that is consumed and ignored.
                if (attributeArchive.getNBytesLeftInRecord() >= 4)
                {
                    this.selectionLocale = attributeArchive.readString();
                    if (this.selectionLocale == null)
                        this.selectionLocale = "";
                }
                else
                {
                    attributeArchive.readCount();
                }
            }

            if ( attributeArchive.getNBytesLeftInRecord() > 0 )
                this.savedDataUnsecured = attributeArchive.readBoolean();

            attributeArchive.endRecord();

            // read report definition (all tables, etc) and add to the document.
            if (this.reportDefinition != null)
            {
                CrystalAssert.a(! this.isRoot(), "Failed Assert: !isMainDocument ()");
                this.reportDefinition = null;
            }

            if (LOG.isInfoEnabled())
            {
                LOG.info("Loading report definition.");
            }

            // The report context registers itself as this.reportDefinition while being built; the
            // asserts below check that the returned object is that same instance.
            this.workerProgress.step();
            final ReportDefinition reportContext =
               ReportDefinition.createFromArchive(attributeArchive, this);
            CrystalAssert.a(this.reportDefinition == reportContext, "Failed Assert: reportDefinition == reportDefinition_");
            CrystalAssert.a(this.reportDefinition != null);

            // global variables are read after the report definition.
            if ( globalVariableRecordValid )
            {
                attributeArchive.startRecord(276, 1792, 101);
                attributeArchive.endRecord();
                this.getVariableManager().readVariables(attributeArchive);
                attributeArchive.startRecord(277, 1792, 101);
                attributeArchive.endRecord();
            }

            this.workerProgress.step();
            this.reimportInfo.readFrom(attributeArchive);
            // A subreport whose reimport info reports zero is marked with a missing feature.
            if ( ! isRoot() && this.reimportInfo.getOption().getValue() == ReportReimportInfo.ReimportOption.NEVER_VALUE )
                this.setMissingFeature(MissingFeatureType.subreportReImportFeature, true);

            this.readExportOptions();

            // The OEM/save-flags and history records are optional; each reader returns false once
            // it has consumed the end record, and the end record is then not read again.
            boolean keepgoing = readSaveFlagsRecord(attributeArchive);
            if (keepgoing)
                keepgoing = readHistory(attributeArchive);

            if (keepgoing)
            {
                // Only reports of major version 11 or later that have entries in the field manager
                // are checked; the creator recorded in the history decides whether the feature is
                // flagged as missing.
                if ( this.reportVersion.getMajor() >= 11 && this.reportDefinition.getFieldManager().getParameterFieldCount() > 0 )
                {
                    if ( this.history != null )
                    {
                        String reportCreator = this.history.getPrintEngine();
                        if (reportCreator != null)
                        {
                            if (reportCreator.indexOf("Penrose") < 0 && reportCreator.indexOf("JRC") < 0)
                            {
                                this.setMissingFeature(MissingFeatureType.dcpFeature, true);
                            }
                        }
                    }
                    else
                    {
                        this.setMissingFeature(MissingFeatureType.dcpFeature, true);
                    }
                }

                attributeArchive.startRecord(101, 1792, 101);
                attributeArchive.endRecord();
            }

            if (LOG.isInfoEnabled() && this.isRoot())
            {
                LOG.info("BEGIN LOADING SUBREPORTS");
            }

            this.workerProgress.step();
            // Subreports are loaded before saved data is considered, so the main report's
            // saved-data load sees all subreport documents.
            this.loadChildren(ignoreSavedData);

            if (LOG.isInfoEnabled() && this.isRoot())
            {
                LOG.info("FINISHED LOADING SUBREPORTS");
            }
            this.reportDefinition.endStructureChange(false);

            if ( this.isRoot() )
            {
                boolean loadOk = this.reportDefinition.getDebugModeOption();
                this.reportDefinition.setDebugModeOption(loadOk);
            }

            // Don't load saved data of old or unsupported formats.
            if (formatUsed.isFormat0701() && loadedSavedDataSchema.isBelowLimit())
                savedDataAvailable = false;

            if (formatUsed.isAfterFormat1001() || formatUsed == SavedDataFormat.DEFAULT_FORMAT)
                savedDataAvailable = false;

            if (ignoreSavedData)
                savedDataAvailable = false;

            if (! this.isRoot())
                reportDefinition.removeAllSubreports();

            if (savedDataAvailable)
            {
                this.workerProgress.step();
                if (LOG.isInfoEnabled())
                {
                    if (this.isRoot())
                        LOG.info("Main Report Document: Loading saved data.");
                    else
                        LOG.info("SubReport Document: Loading saved data.");
                }

                boolean storedProperly = true;

                // any exception while loading discards the saved data
                try
                {
                    this.dataSourceManager.initialize();
                }
                catch (CrystalException rdfe)
                {

                    LOG.log(Level.WARN, "Exception occurred while loading saved data.  Saved data will be discarded.", rdfe);
                    storedProperly = false;
                }

                if (storedProperly)
                {
                    this.readReportParameters(formatUsed);

                    IDataSourceManager dsm = this.getDataSourceManager();
                    if (this.reportDefinition.getOlapGridObjectCount() != 0)
                    {
                        dsm.readDataSourceParams(attributeArchive, this);
                    }

                    dsm.readDataSourceList(attributeArchive, this);

                    dsm.readDataSourceSet(attributeArchive, this);

                    if (this.reportDefinition.hasSecondPassCrossTabObjects())
                    {
                        dsm.readDataSourceState(attributeArchive, this.reportDefinition.getReportDocument());
                    }
                }


                else
                {
                    savedDataAvailable = false;
                    this.setSaveDataWithReport(false);
                    this.dataSourceManager.setEnabled(true);
                }

            }

            // Set the savedata flags based on the flags from save
            boolean saveData = ((saveFlags & 2) != 0) && ! ignoreSavedData;
            boolean summaries = ((saveFlags & 1) != 0) && ! ignoreSavedData;
            if (summaries)
            {
                this.setSaveDataWithReport(true);
                this.setSaveSummariesWithReport(true);
            }
            else
            {
                this.setSaveDataWithReport(saveData);
                this.setSaveSummariesWithReport(summaries);
            }

            // Only the main report finishes loading, and finishLoad then recurses into every
            // subreport, so this happens once per tree.
            if (this.isRoot())
            {
                this.reportDefinition.initializeSubreportLinksAfterLoad();
                this.finishLoad();
            }
        }

        // Subreport missing features are merged into the main report after each subreport load, so
        // the main report reports features missing across the whole tree.
        if (!this.isRoot())
        {
            ReportDocument mainReportDoc = this.getMainReportDocument();
            mainReportDoc.getMissingFeatures().mergeFeatures(this.missingFeatures);
        }

        this.workerProgress.step();
    }

    private void removeFieldManagerClient()
    {
        this.getReportDefinition().getFieldManager().removeClient(fieldManagerClient);
        this.fieldManagerClient = null; // getting rid of the current clientObject
    }

    private void initFieldManagerClient()
    {
        // The field set is built only when the data source manager asks for it; formula fields of
        // type l are registered, except the report definition's own group selection formula.
        if (this.dataSourceManager.isEnabled())
        {
            this.fieldManagerClient = new ManagedFieldSetHolder(this.getReportDefinition());
            IFieldManager fieldManager = this.getReportDefinition().getFieldManager();
            fieldManager.registerClient(this.fieldManagerClient);
            for (int i = 0; i < fieldManager.countFormulaFields(false, false); i++)
            {
                FormulaFieldDefinitionBase formulaField = fieldManager.findFormulaField(i, false, false);
                if (formulaField.getFormulaType() == FormulaFieldDefinitionBase.FormulaType.groupSelectionFormula &&
                    formulaField != this.reportDefinition.getGroupSelectionFormula())
                {
                    this.fieldManagerClient.getManagedFieldSet().add(formulaField);
                }

            }
        }
    }

    /**
     * Recursive: subreports finish before their parent's data source manager and link validation
     * run, so the parent sees fully loaded children.
     */
    void finishLoad()
    {
        // Register the field manager client
        this.initFieldManagerClient();

        // Finish loading the subreports (recursively).
        for (int iSubReport = 0; iSubReport < this.getNSubreportDocuments(); iSubReport++)
        {
            ReportDocument subdoc = this.getNthSubreportDocument(iSubReport);
            subdoc.finishLoad();
        }
        this.dataSourceManager.reset();

        this.validateSubreportLinks();

        this.getReportDefinition().reassignDuplicateAnalysisIds();
        this.getReportDefinition().invalidateFieldsInUse();

        this.getReportDefinition().updateFieldsInUse(true);
    }

    public boolean shouldForceRegeneration()
    {
        return reportDefinition.hasReassignedAnalysisIds();
    }

    private void validateSubreportLinks()
    {
        // drop subreport documents that have no link in the report definition
        for (int iSubReport = this.getNSubreportDocuments(); iSubReport > 0; iSubReport--)
        {
            ReportDocument reportSubDoc = this.getNthSubreportDocument(iSubReport -1);
            if (this.reportDefinition.getSubreportFor(reportSubDoc) == null)
            {
                CrystalAssert.a(false);
                this.adoptSubreportDocument(reportSubDoc);
            }
        }
    }

    /**
     * Report parameters live in their own stream, written and read only for the main report.
     */
    private void writeReportParameters(final SavedDataFormat outSavedDataFormat)
        throws ArchiveException, SaveLoadException
    {
        if (!this.isRoot())
        {
            return;
        }

        ITslvOutputRecordArchive attributeArchive;
        try
        {
            attributeArchive =
                StreamBuilder.createArchive
                (
                    this.getStorage(),
                    REPORT_PARAMETERS_STREAM_NAME,
                    1792,
                    this.getEncryptionInfo()
                );
        }
        catch (final IOException e)
        {
            LOG.error("Failed to create report file archive for saving the report parameters", e);
            throw new SaveLoadException(ReportDefinitionResources.getFactory(),
                "FailedToGetReportFileArchive", e);
        }

        this.dataSourceManager.writeDataSourceInfo(attributeArchive);
        attributeArchive.reset(); // not recursive
    }

    private void readReportParameters(final SavedDataFormat inSavedDataFormat)
        throws SaveLoadException, ArchiveException
    {
        if (!this.isRoot())
        {
            return;
        }

        ITslvInputRecordArchive attributeArchive = null;
        try
        {
            attributeArchive =
                StreamBuilder.readArchive
                (
                    this.getStorage(),
                    REPORT_PARAMETERS_STREAM_NAME,
                    1792,
                    null
                );
        }
        catch (final IOException e)
        {
            LOG.error(e);
            throw new InvalidReportFileException(ReportDefinitionResources.getFactory(), "FailedToLoadReportParameters", e);
        }

        // The stream is closed even when reading fails; a close error is only logged as a warning.
        try
        {
            this.dataSourceManager.readDataSourceInfo(attributeArchive);
        }
        finally
        {
            try
            {
                attributeArchive.reset(); // not recursive!
            }
            catch (final ArchiveException ae)
            {
                LOG.warn("Parameters stream was not closed properly");
            }
        }
    }


    /**
     * Get the OLE structured Storage (directory) that corresponds to this document.
     * The value may be null.
     */
    public DirectoryEntry getStorage()
    {
        return super.getStorage();
    }


    // IMPLEMENT: INamedObjectManager


    /**
     * Registers a named object (the owner is not notified. Uses the name
     * of the object to map with the object reference).
     *
     * @param object Object to register
     * @return true If object is successfully registered.
     */
    public boolean registerNamedObject(CDObjectWithName object)
    {
        CrystalAssert.a(object != null);
        String objName = object.getName();
        objName = objName.toLowerCase(); // to make hashing case-insensitive

        Object duplicate = this.getNamedObjectInternal(objName);
        if (duplicate != null)
            return duplicate == object;
        namedObjects.put(objName, object);
        return true;
    }


    /**
     * Removes a named object (the owner is not notified. Uses the name
     * of the object to map with the object reference).
     *
     * @param object Object to remove
     * @return true If object is successfully unregistered. Returns false if it
     *          was not found.
     */
    public boolean unregisterNamedObject(CDObjectWithName object)
    {
        CrystalAssert.a(object != null);
        String objName = object.getName();
        objName = objName.toLowerCase(); // to make hashing case-insensitive

        // The object being removed must be the one registered under its name; otherwise the
        // assertion fires, and a different object under that name would still be removed.
        CrystalAssert.a(this.getNamedObjectInternal(objName) == object, "Failed Assert: lookupNamedObject (name) == object");

        return (namedObjects.remove(objName) != null);
    }

    /**
     * get an object based on its name.
     * @return Returns the object found or null if search returns empty.
     */
    private Object getNamedObjectInternal(String objName)
    {
        return namedObjects.get(objName);
    }


    /**
     * get an object based on its name.
     * @return Returns the object found or null if search returns empty.
     */
    public Object lookupNamedObject(String name)
    {
        name = name.toLowerCase();  // to make hashing case-insensitive.
        return namedObjects.get(name);
    }


    /**
     * Returns the next serial number for the given index. Serial numbers
     * start at 1.
     **/
    public int getSerialNumber(int index)
    {
        Integer indexToSearch = new Integer(index);
        Integer serialNumberAsObject = (Integer) serialNumbers.get(indexToSearch);
        if (serialNumberAsObject == null)
            serialNumberAsObject = new Integer(1);  // serial numbers start at one
        int serialNumberToReturn = serialNumberAsObject.intValue();
        // increment the value
        serialNumberAsObject = new Integer(serialNumberToReturn + 1);
        serialNumbers.put(indexToSearch, serialNumberAsObject);
        // return the value
        return serialNumberToReturn;
    }

    /** Reads the OEM marker and save flags records. Return true if more to read. */
    private boolean readSaveFlagsRecord(ITslvInputRecordArchive attributeArchive)
        throws SaveLoadException, ArchiveException
    {
        // Peeks at the next record header: 362 is the OEM marker followed by the 363 save-flags
        // record, 101 is the end of the contents, and anything else is a format error.
        RecordType nextRecHeader = attributeArchive.readRecordTypeAt(new RecordInfo(), 1792);

        // OEM report marker record
        if (nextRecHeader.typeId == 362)
        {
            // The marker was written twice: once in the original field and once as a longer
            // trailing field. The trailing value replaces the first when present.
            oemReportMarker = attributeArchive.readCount();

            if (attributeArchive.getNBytesLeftInRecord() > 0)
            {
                oemReportMarker = attributeArchive.readLength();
            }

            attributeArchive.endRecord();

            // save flags record
            attributeArchive.startRecord(363, 1792, 101);
            attributeArchive.endRecord();

            return true;
        }
        else if (nextRecHeader.typeId == 101)
        {
            attributeArchive.endRecord();
            return false;   // end of reading this stream.
        }
        else
            throw new TslvRecordNotFoundException();
    }

    /**
     Write OEM Marker record followed by the save flags record.

     @param attributeArchive
    **/
    private void writeOemMarkerRecord(ITslvOutputRecordArchive attributeArchive)
        throws SaveLoadException, ArchiveException
    {
        // The OEM marker must be followed immediately by record 363, which readSaveFlagsRecord
        // requires.
        attributeArchive.startRecord(362, 1792, 2);
        attributeArchive.writeLength(oemReportMarker);
        attributeArchive.writeTag(oemReportMarker);
        attributeArchive.endRecord();

        attributeArchive.startRecord(363, 1792, 0);
        attributeArchive.endRecord();
    }


    public static final ReportDocument CreateSimpleReport(IDataSourceManager dataSourceManager, Locale locale, WorkerProgress wp)
    {
        ReportDocument returnedReport = new ReportDocument(dataSourceManager, locale, wp);
        if (returnedReport.initSimpleReport())
            return returnedReport;
        else
            return null;
    }


    boolean initSimpleReport()
    {
        this.createEmptyDocument();
        return this.reportDefinition.createSimpleReport();
    }


    /**
     * Get current Data Source Manager object, if any.
     */
    public IDataSourceManager getDataSourceManager()
    {
        return dataSourceManager;
    }

    /**
     * Reference counting lives only in the main report; subreport calls forward to it. The last
     * release disposes the whole tree, since dispose recurses into subreports.
     */
    public synchronized void acquire()
    {
        if (this.isRoot())
            refCount++;
        else
            getMainReportDocument().acquire();
    }

    public synchronized void release()
    {
        if (this.isRoot())
        {
            refCount--;
            if (refCount <= 0) {
                assert refCount == 0;
                dispose();
            }
        }
        else
            getMainReportDocument().release();
    }

    /**
     * Notifies objects to clean-up after them, and delete
     * any cross-object references.
     */
    public synchronized void dispose()
    {
        // Disposing releases the data source manager, the report definition and the PMT files,
        // then recurses into subreports.
        assert refCount == 0;
        super.dispose();

        if (this.dataSourceManager != null)
            this.dataSourceManager.close();

        if (this.reportDefinition != null)
            this.reportDefinition.dispose();

        if (this.pmtFileManager != null)
            this.pmtFileManager.closeAllHolders();

        int nSubdocs = this.getNSubreportDocuments();
        for (int i=0 ; i < nSubdocs ; ++i)
            this.getNthSubreportDocument(i).dispose();
    }

    protected void saveReportInfo() throws SaveLoadException, ArchiveException
    {
        CrystalAssert.a(this.isRoot());
        ReportInfo reportInfo = new ReportInfo();
        this.collectExternalFunctions(reportInfo);
        reportInfo.addCatalogs(
            this.getFormulaService().getFunctionManager().getKnownExternalFunctionLibraries());
        reportInfo.save(this.getStorage());
    }

    private void collectExternalFunctions(ReportInfo info)
    {
        //Go over all function definitions in the report definition and add the external functions.
        for (FormulaFunctionDefinition defn : (Set<FormulaFunctionDefinition>) this.reportDefinition.getFunctionsInUse())
        {
            if (defn instanceof ExternalFunction)
            {
                info.registerExternalFunction( (ExternalFunction)defn);
            }
        }
        for (int i = 0; i < this.getNSubreportDocuments(); i++)
        {
            ReportDocument subRptDoc = this.getNthSubreportDocument(i);
            subRptDoc.collectExternalFunctions(info);
        }
    }

    public void invalidateReportDefinitionInterface()
    {
        CrystalAssert.a( this.dataSourceManager != null );
        this.invalidateSavedData();
    }

    /**
     * On this change type an unlocked print date-time is cleared, and the field manager client is
     * removed.
     */
    public void notifyAllListeners(ChangeType change, ChangeData data)
    {
        if ( change == ChangeType.PRINT_DATE_TIME_RESET )
        {
            // If the Print date time is not LOCKED then clear it.
            if (! this.isPrintDateTimeLocked() )
                this.printDateTime = null;
            this.removeFieldManagerClient();
        }
    }


    public PmtFileManager getPmtFileManager()
    {
        return pmtFileManager;
    }

    
    /**
     * Write the history record to the given TSLV stream.
     */
    private void writeHistory(ITslvOutputRecordArchive attributeArchive)
        throws ArchiveException
    {
        // The history is stamped with the version being written, which is always current except
        // during Save Copy As.
        history.recordSave( this.reportVersion );
        history.writeRecord(attributeArchive);
    }

    
    /** Reads a History record IF present. Return true if more to read. */
    private boolean readHistory(ITslvInputRecordArchive attributeArchive)
        throws ArchiveException
    {
        // The history record 379 is optional; if absent, the next record must be the end record
        // 101.
        RecordType nextRecHeader = attributeArchive.readRecordTypeAt(new RecordInfo(), 1792);

        if (nextRecHeader.typeId == 379)
        {
            history.readRecord(attributeArchive);
            history.logHistory(this.reportName);
            return true;
        }
        else if (nextRecHeader.typeId == 101)
        {
            attributeArchive.endRecord();

            return false;   // end of reading this stream.
        }
        else
            throw new TslvRecordNotFoundException();
    }

    //Read export options, if any.
    private void readExportOptions()
    {
        // export options are only stored with the main report.
        if ( ! this.isRoot() )
            return;

        ITslvInputRecordArchive attributeArchive = null;
        try
        {
            attributeArchive =
                StreamBuilder.readArchive
                (
                    this.getStorage(),
                    EXPORT_OPTIONS_STREAM_NAME,
                    1792,
                    this.getEncryptionInfo()
                );
            readExportOptionsRecord(attributeArchive);
        }
        catch (final IOException ex)
        {
            if (LOG.isDebugEnabled())
                LOG.debug("Failed to open export options stream");
        }
        catch (final SaveLoadException ex)
        {
            if (LOG.isDebugEnabled())
                LOG.debug("Failed to load export options stream");
        }
        finally
        {
            try
            {
                if (attributeArchive != null) attributeArchive.reset();
            }
            catch (final ArchiveException ae)
            {
                LOG.error("Exception trying to close the export options stream", ae);
            }
        }
    }


    /**
     * A client should call this method to get the export format options saved for a specified
     * export format.
     *
     * @param exportFormatID - exportFormatID of the export format
     * @param formatOptionsSID - formatOptionsSID of the export format options
     */
    public Properties getSavedExportOptions(byte[] exportFormatID, int formatOptionsSID)
    {
        Properties returnProps = null; // the props - null if not available...

        int avail = exportOptionsList.size();
        for ( int i = 0; i < avail; i++)
        {
            ReportExportOptions options = exportOptionsList.get(i);
            if (options.matches(exportFormatID, formatOptionsSID))
            {
                // option properties found for this format - populate Properties
                byte[] savedOptions = options.getOptions();
                returnProps = new Properties();

                try
                {
                    // read the properties from a stream
                    ByteArrayInputStream inStream = new ByteArrayInputStream(savedOptions);
                    returnProps.load(inStream);
                }
                catch (IOException e)
                {
                    returnProps = null; // signal an error by clearing the props
                    String exportFormatIDServer = ReportExportOptions.tagToString(exportFormatID);

                    CrystalAssert.a(returnProps != null,
                        "Error creating Properties instance from saved options stream for exporter "
                        + exportFormatIDServer);
                }
                break;
            }
        }
        return returnProps;
    }


    /**
     * A client should call this method to save the supplied export format options.
     *
     * @param exportFormatID - exportFormatID of the export format
     * @param formatOptionsSID - formatOptionsSID of the export format options
     * @param exportProps - the options to save, or null to remove the saved options
     */
    public void setSavedExportOptions(byte[] exportFormatID, int formatOptionsSID, Properties exportProps)
        throws IOException
    {
        byte[] savedOptions = null;
        if (null != exportProps)
        {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            exportProps.store(outStream, null);
            outStream.close();
            savedOptions = outStream.toByteArray();
        }

        // Passing null properties removes a matching entry; a non-null value replaces its bytes,
        // or appends a new entry when none matches.
        int avail = exportOptionsList.size();
        for ( int i = 0; i < avail; i++)
        {
            ReportExportOptions options = exportOptionsList.get(i);
            if (options.matches(exportFormatID, formatOptionsSID))
            {
                // option properties for this format already saved

                if (null == savedOptions)
                {
                    // no options are supplied - remove the existing options
                    exportOptionsList.remove(i);
                }
                else
                {
                    // set the options stream to the new value
                    options.setOptions(savedOptions);
                }

                // return here since the options are either set or removed
                return;
            }
        }


        if (null != savedOptions)
        {
            // have properties to save, and no existing options
            ReportExportOptions options = new ReportExportOptions(exportFormatID, formatOptionsSID, savedOptions);
            exportOptionsList.add(options);
        }
    }


    /**
     * Record 372 holds the entry count; each entry then reads its own data, and record 373 closes
     * the list. Entries that fail to parse come back null and are skipped.
     */
    private void readExportOptionsRecord(ITslvInputRecordArchive attributeArchive)
        throws ArchiveException
    {
        attributeArchive.startRecord(372, 1792, 373);

        // number of entries, as writeCount wrote it
        int numEntries = attributeArchive.readUnsignedShort();

        attributeArchive.endRecord();

        // read each property set.
        for (int i = 0; i < numEntries; i++)
        {
            ReportExportOptions options = ReportExportOptions.load(attributeArchive);
            if (null != options)
            {
                exportOptionsList.add(options);
            }
        }

        attributeArchive.startRecord(373, 1792, 373);
        attributeArchive.endRecord();
    }


    /** Saves the export options */
    private void saveExportOptions()
        throws ArchiveException
    {
        // only stored with the main report.
        if (!this.isRoot() || exportOptionsList.size() == 0)
        {
            return;
        }

        boolean failed = false;

        // create the exportOptions substream
        ITslvOutputRecordArchive attributeArchive = null;
        try
        {
            attributeArchive =
                StreamBuilder.createArchive(
                        this.getStorage(),
                        EXPORT_OPTIONS_STREAM_NAME,
                        1792,
                        this.getEncryptionInfo());
        }
        catch (final IOException ex)
        {
            LOG.warn("Failed to create report file archive for saving the export options in the report document", ex
                );
            failed = true;
        }

        if (failed)
            return;

        writeExportOptionsRecord(attributeArchive);
        attributeArchive.reset(); // not recursive
    }


    private void writeExportOptionsRecord(ITslvOutputRecordArchive attributeArchive)
        throws ArchiveException
    {
        attributeArchive.startRecord(372, 1792, 1);

        int ordinalCount = exportOptionsList.size();

        // write the number of entries.
        attributeArchive.writeCount(ordinalCount);
        attributeArchive.endRecord();

        // Each iteration writes one set of export options.
        for (int i = 0; i < ordinalCount; i++)
        {
            ReportExportOptions options = exportOptionsList.get(i);
            options.writeTo(attributeArchive);
        }

        attributeArchive.startRecord(373, 1792, 0);
        attributeArchive.endRecord();
    }


    /**
     * Returns the null formula context of the main report, creating it on first use.
     */
    public NullReportFormulaContext getNullReportFormulaContext()
    {
        if (this.isRoot())
        {
            if (nullFormulaContext == null)
                nullFormulaContext = new NullReportFormulaContext(this);
            return nullFormulaContext;
        }
        else
        {
            // subreports share the main report's context
            return this.getMainReportDocument().getNullReportFormulaContext();
        }
    }

    /**
     * Notes an object identifier for an existing OLE object in this report,
     * so that the next unique number is above it.
     */
    void noteOleItemNumber(int linkNumber)
    {
        // Keeps the counter strictly above every number seen, so noting 7 moves a counter of 2 to
        // 8.
        if (linkNumber >= nextOleItemNumber)
            nextOleItemNumber = linkNumber + 1;
    }


    /**
     * Returns the next item number not used by any OLE object of the report.
     */
    public int getNextOleItemNumber()
    {
        List objs = this.getReportDefinition().getOleObjects();
        int potentialUniqueID = nextOleItemNumber;
        int last = objs.size();
        boolean alreadyFound = true;
        while (alreadyFound)
        {
            alreadyFound = false;
            for (int i=0 ; i < last ; ++i)
            {
                OleObject obj = (OleObject)objs.get(i);
                if (obj.getStorageIndex() == potentialUniqueID)
                {
                    alreadyFound = true;
                    break;

                }
            }
            if (alreadyFound)
                ++potentialUniqueID;
        }

        nextOleItemNumber = potentialUniqueID + 1;
        return potentialUniqueID;
    }

    /**
     * @param feature Missing FeatureType
     * @param isMissing
     */
    public void setMissingFeature(MissingFeatureType feature, boolean isMissing)
    {
        missingFeatures.setFeature(feature, isMissing);
    }

    /**
     * @return the missing features of this document.
     */
    public ReportMissingFeatures getMissingFeatures()
    {
        return this.missingFeatures;
    }


    /**
     * Returns the external function libraries known to the main report.
     */
    public FormulaFunctionLibraryCatalog[] getKnownExternalFunctionLibraries()
    {
        if ( this.isRoot() )
        {
            return this.getFormulaService().getFunctionManager().getKnownExternalFunctionLibraries();
        }
        else
        {
            return this.getMainReportDocument().getKnownExternalFunctionLibraries();
        }
    }

    /**
     * Sets the known external function libraries on the main report.
     * @param libraries known external function libraries
     */
    public void setKnownExternalFunctionLibraries(FormulaFunctionLibraryCatalog[] libraries)
    {
        if ( this.isRoot() )
        {
            this.getFormulaService().getFunctionManager().setKnownExternalFunctionLibraries(libraries);
        }
        else
        {
            this.getMainReportDocument().setKnownExternalFunctionLibraries(libraries);
        }
    }

    public boolean isSavedDataUnsecured()
    {
        return savedDataUnsecured;
    }

    public void setSavedDataUnsecured(boolean savedDataUnsecured)
    {
        this.savedDataUnsecured = savedDataUnsecured;
    }


    // Contents stream format versions that mark reports older than version 9
    private static final int FORMAT_VERSION_MIN = 1280;
    private static final int FORMAT_VERSION_MAX = 1282;

    private static final int DEFAULT_RECORD_FLAGS = 0;

    /** internal storage name of the export options stream */
    private static final String EXPORT_OPTIONS_STREAM_NAME = "ExportFormatOptionsStream 0l";

}
