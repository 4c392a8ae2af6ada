/*
 * Holds one report document, either the main report or a subreport child created under it, and
 * moves it to and from a compound storage: the Contents record stream plus side streams for
 * parameters, export options, data source state and function library info. Loading goes from
 * loadReport to loadContents, which opens the Contents archive and passes it to readDocument;
 * saving goes through saveContents to writeDocument, which writes the same header fields in the
 * same order. On a non-main document most getters for date-time, revision id, locale, id counters,
 * processing state and the document cache forward to the root document, so these are held once per
 * tree. Changes to the data-enabled and save flags are routed to the root and then pushed down to
 * every subreport.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.common.configuration.ConfigFile;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import com.dranetor.reports.common.CompoundDocument;
import com.dranetor.reports.common.DocumentStorage;
import com.dranetor.reports.common.EventPublisher;
import com.dranetor.reports.common.FileVersion;
import com.dranetor.reports.common.NamedObject;
import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.OpenMode;
import com.dranetor.reports.common.ReportApplicationContext;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.RevisionIdGenerator;
import com.dranetor.reports.common.StateValue;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.archive.ArchiveStreams;
import com.dranetor.reports.common.archive.CacheFlags;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.dranetor.reports.common.formatting.GridCellObject;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.serialization.ObjectException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.formulas.ExternalFormulaFunction;
import com.dranetor.reports.formulas.FormulaFunctionLibrary;
import com.dranetor.reports.formulas.FormulaFunctionSetupException;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.formulas.FunctionManager;
import com.dranetor.reports.reportdefinition.datainterface.DataInterface;
import com.dranetor.reports.reportdefinition.formulafunctions.BuiltInFunctions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReportDocument extends CompoundDocument implements ReportApplicationContext
{
    private static Logger log = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportDocument");

    /**
     * Name of the configuration node whose classname children list the external formula library
     * classes to load.
     */
    private static final String EXTERNAL_LIBRARY_NAMES_KEY = "ExternalFunctionLibraryClassNames";

    /**
     * Child element name, matched ignoring case, whose first text node holds one library class
     * name.
     */
    private static final String CLASSNAME_TAG = "classname";

    /**
     * Shared by every document in the process; filled on the first call to
     * getExternalFunctionLibraries and then replaced by an unmodifiable view, so later documents
     * reuse the same library instances.
     */
    private static List externalFunctionLibraries = null;
    /**
     * Document Storage constants
     */
    private static final String CONTENTS_STREAM_NAME = "Contents";
    /**
     * Subreport name; readDocument blanks it on the main document, and getReportName and
     * setReportName assert they are only used on a non-main document.
     */
    private String reportName;
    /**
     * File version read from the header; saveContents forces CURRENT while writing and puts the
     * loaded value back only when the main document flag is set.
     */
    private FileVersion version = FileVersion.CURRENT;
    /**
     * Built by createReportDefinition or installed during readDocument; many methods dereference
     * it without a null check, so it must exist before they run.
     */
    private ReportDocument2 reportDefinition = null;
    /**
     * Changed only through applyDataEnabled, so a change made anywhere in the tree reaches the
     * root and every subreport.
     */
    private boolean dataEnabled = true;
    /**
     * Set by applySaveFlag only when saving with data enabled, and cleared whenever data is
     * disabled, so it never stays true while dataEnabled is false.
     */
    private boolean dataChanged = true;
    /**
     * Set by refreshSubreportsIfNeeded when it had to turn data off; writeDocument still writes
     * the enabled bit for it and then turns data back on and clears it.
     */
    private boolean dataRestorePending = false;
    /**
     * Companion to dataRestorePending for the changed bit: remembers that data had changed before
     * the temporary disable, so writeDocument writes the bit and restores the save flag.
     */
    private boolean dataSaveFlag = false;
    /**
     * Only the main document's counter advances; nextId on a subreport forwards to the root, so
     * ids are unique across the tree and the first one is 1.
     */
    private int nextCounter = 0;
    private boolean finished = false;
    /**
     * Marks a refresh in progress or expected; openDocument skips the subreport refresh check
     * while it is set and clears it before saving.
     */
    private boolean dataPending = false;
    /**
     * True only while runRefresh is calling the data handler; the finally block there resets it.
     */
    private boolean inDataProcessing = false;
    /**
     * Print date-time of the report; when dateTimeFixed is false it is dropped after each read and
     * write and on a data refresh state change.
     */
    private DateTimeValue dateTime = null;
    private boolean dateTimeFixed = false;
    private boolean forceReload = false;
    private int reportIndex = 1;
    /**
     * Regenerated by every setDateTime call, written into the header, and read back as empty when
     * an older header ends before it.
     */
    private String revisionId;
    /**
     * An empty string means not yet resolved; getLocaleName fills it lazily from the report
     * definition.
     */
    private String localeName = "";
    /**
     * Non-null only on the main document, which requires it; subreports leave it null and answer
     * through getLocale.
     */
    private final Locale locale;
    /**
     * Keyed by the lower-cased name, so lookups and registrations ignore case.
     */
    private Map namedObjects = new HashMap();
    /**
     * Maps an object id to the next counter value allocateCounter will hand out for it.
     */
    private Map uniqueCounters = new HashMap();
    private ReportFormulaClient formulaContext = null;
    private FormulaService formulaService = null;
    private ChildFormulaVariableManager childVariables = null;
    /**
     * Written after the linkage records and read back in the same position by readDocument.
     */
    private DateTimeCondition dataCache = new DateTimeCondition();
    /**
     * Read from the header when data is enabled; selects which data source stream
     * getDataSourceStream opens.
     */
    private int streamIndex = 0;
    /**
     * The provider asks this document for its stream id each time it is called, not once at
     * construction, so it follows later id changes.
     */
    private CacheFlags cacheFlags = new CacheFlags(new CacheFlags.StreamIdProvider() {

        public int getStreamId()
        {
            return ReportDocument.this.getStreamId();
        }
    });

    /**
     * Opens the entry named from streamIndex, e.g. index 3 gives "DataSourceManager 3l"; POI's
     * getEntry throws FileNotFoundException when that entry is absent.
     */
    public DocumentInputStream getDataSourceStream() throws IOException
    {
        DirectoryEntry de = getStorageDirectory();
        DocumentEntry dataStreamRead = (DocumentEntry ) de.getEntry("DataSourceManager " + streamIndex + "l");

        return new DocumentInputStream(dataStreamRead);
    }

    /**
     * Drops any existing definition, which the assertion allows only on a subreport, builds a new
     * one bound to this document and runs the creation hook; it returns true on every path.
     */
    public boolean createReportDefinition()
    {
        if (reportDefinition != null)
        {
            Assertions.checkWithMessage(!isMainDocument(), "Failed Assert: !isMainDocument ()");
            reportDefinition = null;
        }

        reportDefinition = new ReportDocument2(this);
        onReportDefinitionCreated();
        return true;
    }

    /**
     * Builds a fresh definition first, so any earlier definition content is replaced, then
     * attaches a data interface created from it and stores the source as the unit type that
     * getDataSource returns.
     */
    public void setDataSource(GridCellObject dataSource)
    {
        createReportDefinition();
        DataInterface dataInterface =
            DataInterface.create(reportDefinition);
        reportDefinition.setDataInterface(dataInterface);
        reportDefinition.setUnitType(dataSource);
    }

    public GridCellObject getDataSource()
    {
        return reportDefinition.getUnitType();
    }

    /**
     * Builds a subreport with the given index that shares this document's storage object; see the
     * child constructor for how its data handler is set up.
     */
    protected CompoundDocument createChildDocument(int index)
    {
        return new ReportDocument(this, index, storage);
    }

    /**
     * Constructor for a top-level document: the locale is required only when isMainDocument holds,
     * and the handler passed in is attached to this document directly.
     */
    private ReportDocument(ReportDocumentHandler reportDocumentHandler, Locale locale)
    {
        version = FileVersion.CURRENT;
        if (isMainDocument())
        {
            if (locale == null)
            {
                throw new IllegalArgumentException("Locale is null");
            }
            this.locale = locale;
            // Enables data on this document and on any subreports it already has, through
            // applyDataEnabled.
            setDataEnabled(true);
        }
        else
        {
            this.locale = null;
        }
        localeName = "";
        // The handler is stored and attached only after the locale check, so a null locale on a
        // main document throws before anything is attached.
        reportDataStorage = reportDocumentHandler;
        reportDataStorage.attach(this);
    }

    /**
     * Child constructor used by createChildDocument; the parent must be non-null, and this child
     * attaches itself to the handler returned by copy() on the parent's handler rather than to the
     * parent's own.
     */
    private ReportDocument(ReportDocument parent, int objectIndex, DocumentStorage storage)
    {
        super(parent, objectIndex, storage);
        version = FileVersion.CURRENT;
        Assertions.check(parent != null);
        reportDataStorage = parent.getDataStorage().copy();
        reportDataStorage.attach(this);
        locale = null;
        localeName = "";
    }

    int getReportIndex()
    {
        return reportIndex;
    }

    void setReportIndex(int reportIndex)
    {
        this.reportIndex = reportIndex;
    }

    public FileVersion getVersion()
    {
        return version;
    }


    public String getReportName()
    {
        Assertions.checkWithMessage(!isMainDocument(), "Failed Assert: !isMainDocument ()");
        return reportName;
    }

    public void setReportName(String reportName)
    {
        Assertions.checkWithMessage(!isMainDocument(), "Failed Assert: !isMainDocument ()");
        this.reportName = reportName;
    }

    /**
     * Passes its argument as the refresh switch of refreshIfNotChanging with deferred false, so
     * requestRefresh(true) clears the handler's format unless the definition is mid structure
     * change.
     */
    public void requestRefresh(boolean deferred)
    {
        refreshIfNotChanging(deferred, false);
    }

    /**
     * Returns early while the definition reports a structure change; otherwise, when refresh is
     * true, clears the data handler's format.
     */
    public void refreshIfNotChanging(boolean refresh, boolean deferred)
    {
        if (reportDefinition != null && reportDefinition.isStructureChanging())
        {
            return;
        }
        if (refresh)
        {
            flushData();
        }
    }

    /**
     * Null-safe format clear shared by refreshIfNotChanging and flush.
     */
    private void flushData()
    {
        if (reportDataStorage != null)
        {
            reportDataStorage.clearFormat();
        }
    }

    public ReportDocument2 getReportDefinition()
    {
        return reportDefinition;
    }

    /**
     * Only accepts a non-null definition that is already in a structure change, as both assertions
     * require.
     */
    public void setReportDefinition(ReportDocument2 reportDefinition)
    {
        Assertions.check(reportDefinition != null);
        Assertions.checkWithMessage(reportDefinition.isStructureChanging(),
                "Failed Assert: reportDefinition_.reportStructureIsChanging ()");
        this.reportDefinition = reportDefinition;
    }

    /**
     * Subreports hold a null locale, so they answer with the root document's locale.
     */
    public Locale getLocale()
    {
        if (!isMainDocument())
        {
            return ((ReportDocument)getRootDocument()).locale;
        }
        return locale;
    }

    boolean isForceReload()
    {
        return forceReload;
    }

    void setForceReload(boolean flag)
    {
        forceReload = flag;
    }

    /**
     * Applies this document's data handler first, then recurses into every subreport depth-first;
     * a definition exception at any level stops the walk and propagates.
     */
    public void initializeDocument() throws ReportDefinitionException
    {
        reportDataStorage.apply();
        for (int i = 0, size = getSubreportCount(); i < size; i++)
        {
            ReportDocument reportDocument = getSubreport(i);
            reportDocument.initializeDocument();
        }

    }

    /**
     * Subreports forward to the root, since only the root's flag is set by runRefresh.
     */
    public boolean isInDataProcessing()
    {
        if (!isMainDocument())
        {
            return ((ReportDocument)getRootDocument()).isInDataProcessing();
        }
        return inDataProcessing;
    }


    /**
     * Created once per document on first use and reused afterwards.
     */
    public ReportFormulaClient getFormulaContext()
    {
        if (formulaContext == null)
        {
            formulaContext = new ReportFormulaClient(this);
        }
        return formulaContext;
    }

    /**
     * Built on first call: built-in functions must load or an IllegalStateException is thrown,
     * while an external library whose functions fail to register is only logged, so the service
     * keeps whatever libraries did load.
     */
    public FormulaService getFormulaService()
    {
        if (formulaService == null)
        {
            formulaService = new FormulaService(getFormulaContext());
            FunctionManager functionManager = formulaService.getFunctionManager();
            try
            {
                functionManager.addDirectory(BuiltInFunctions.getDirectory());
            }
            catch (FormulaFunctionSetupException setupExc)
            {
                log.error("Failed to setup the formula service!", setupExc);
                throw new IllegalStateException("Failed to setup the formula service!");
            }
            List externalLibraries = getExternalFunctionLibraries();
            for(Iterator itor = externalLibraries.iterator(); itor.hasNext();)
            {
                FormulaFunctionLibrary lib = (FormulaFunctionLibrary)itor.next();
                try
                {
                    functionManager.addFunctionsFromLibrary(lib);
                }
                catch (FormulaFunctionSetupException setupExc)
                {
                    log.error("Error adding external functions from Library", setupExc);
                }
            }
        }
        return formulaService;
    }

    /**
     * scan for external Formula Libraries to load.
     */
    private static List getExternalFunctionLibraries()
    {
        // The null check makes the configuration scan run once per process; a class that fails to
        // instantiate is logged and left out, so the list can be shorter than the configured
        // names.
        if(externalFunctionLibraries == null)
        {
            externalFunctionLibraries = new ArrayList();

            //fetch the external formula library class names from the configuration file
            List fnLibClassNames = loadExternalFunctionLibraryNames();

            //instantiate all the libraries
            for(int j = 0; j < fnLibClassNames.size(); j++)
            {
                try
                {
                    String className = (String)fnLibClassNames.get(j);
                    externalFunctionLibraries.add(
                            FunctionManager.createExternalFunctionLibrary(className));
                }
                catch(FormulaFunctionSetupException e)
                {
                    log.error("Error creating external function library",e);
                }
            }

            // The unmodifiable view stops callers that iterate the shared list from changing it.
            externalFunctionLibraries = Collections.unmodifiableList(externalFunctionLibraries);
        }
        return externalFunctionLibraries;
    }

    /**
     * Collects the trimmed text of each child named classname (ignoring case) under the configured
     * node; a missing node gives an empty list. E.g. one classname child holding "  a.B " and one
     * with no text give the list [a.B].
     */
    private static List loadExternalFunctionLibraryNames()
    {
        List libraryClassNames = new ArrayList();
        ConfigFile configFile = new ConfigFile("CRConfig.xml", ReportDocument.log);
        Node externalLibNode = configFile.findNode(EXTERNAL_LIBRARY_NAMES_KEY);
        if(externalLibNode != null)
        {
            NodeList children = externalLibNode.getChildNodes();
            for(int i = 0; i < children.getLength(); i++)
            {
                Node curNode = children.item(i);
                //find all the 'classname' children
                if(curNode.getNodeName().compareToIgnoreCase(CLASSNAME_TAG) == 0)
                {
                    // Only the first child node is read, so the class name must be that node's
                    // leading text; null or whitespace-only text is dropped below.
                    Node firstChild = curNode.getFirstChild();
                    if(firstChild != null)
                    {
                        String classNameStr = firstChild.getNodeValue();
                        if(classNameStr != null)
                        {
                            classNameStr = classNameStr.trim();
                            if(classNameStr.length() > 0)
                            {
                                libraryClassNames.add(classNameStr);
                            }
                        }
                    }
                }
            }
        }
        // Logs the count even when it is zero or the node was missing.
        log.info(libraryClassNames.size() + " External Function Libraries have been found in the configuration file.");
        return libraryClassNames;
    }

    /**
     * Created on first use; a subreport's manager gets the root's manager as its parent, while the
     * main document's gets a null parent.
     */
    public ChildFormulaVariableManager getLinkageInfo()
    {
        if (childVariables == null)
        {
            ChildFormulaVariableManager parentInfo = null;
            if (!isMainDocument())
            {
                parentInfo = ((ReportDocument)getRootDocument()).getLinkageInfo();
            }

            childVariables = new ChildFormulaVariableManager(parentInfo);
        }
        return childVariables;
    }

    /**
     * Pre-increments, so the first id handed out is 1; subreports forward to the root so every id
     * comes from one counter.
     */
    public int nextId()
    {
        if (isMainDocument())
        {
            return ++nextCounter;
        }
        else
        {
            return ((ReportDocument)getRootDocument()).nextId();
        }
    }

    public ReportDocument getRootDocument()
    {
        return (ReportDocument)getRoot();
    }

    public int getSubreportCount()
    {
        return getChildCount();
    }

    /**
     * Walks the root's subreports in order and answers at the first equal name: false when that
     * subreport is the one passed in, true when it is another; no match gives false.
     */
    public boolean isNameTaken(String reportName, ReportDocument reportDocument)
    {
        Assertions.checkWithMessage(false, "hasSubreportDocument");
        ReportDocument rootDoc = getRootDocument();
        int docCount = rootDoc.getSubreportCount();
        for (int i = 0; i < docCount; i++)
        {
            ReportDocument doc = rootDoc.getSubreport(i);
            Assertions.check(doc != null);
            if (reportName.compareTo(doc.getReportName()) == 0)
            {
                return doc == reportDocument ? false : true;
            }
        }
        return false;
    }

    public ReportDocument getSubreport(int index)
    {
        return (ReportDocument)getChild(index);
    }

    public ReportDocument getSubreportByID(int id)
    {
        return (ReportDocument)getChildById(id);
    }

    public boolean isStructureValid()
    {
        return reportDefinition.allSubreportsValid();
    }

    public void endStructureChange()
    {
        reportDefinition.resetSubreportState();
    }

    /**
     * Main-document only. A child already in the list is ignored; otherwise it is added and given
     * a directory named by its storage name under this document's directory, reusing an existing
     * entry or creating one when getEntry throws FileNotFoundException, and its storage is then
     * closed.
     */
    public void addSubreportStorage(ReportDocument child) throws IOException
    {
        Assertions.check(isMainDocument());
        if (children.indexOf(child) == -1)
        {
            addChild(child);
            Assertions.check(child.getStorageDirectory() == null);
            // If the child already has a directory it keeps it and no new directory is looked up
            // or created.
            if (child.getStorageDirectory() != null)
            {
                return;
            }

            String childStorageName = child.getStorageName();
            Assertions.check(childStorageName != null);
            DirectoryEntry childDirectory = null;
            try
            {
                childDirectory = (DirectoryEntry)directory.getEntry(childStorageName);
            }
            catch (FileNotFoundException e)
            {
                childDirectory = directory.createDirectory(childStorageName);
            }
            Assertions.check(childDirectory != null);
            child.setStorageDirectory(childDirectory);
            if (child.getStorageDirectory() != null)
            {
                child.closeStorage();
            }
        }
    }

    /**
     * Main-document only; attaches an existing child and then has it release its resources.
     */
    public void attachSubreport(ReportDocument child)
    {
        Assertions.check(isMainDocument());
        attachChild(child);
        child.releaseResources();
    }

    protected void releaseResources()
    {
        super.releaseResources();
    }

    protected void closeStorage() throws IOException
    {
        super.closeStorage();
    }

    /**
     * Resets both restore markers and marks data pending; then, when data is enabled and the
     * root's data storage is empty, initializes the root and runs a delayed refresh. If that fails
     * or reports false, data is turned off on this document and its subreports, with the markers
     * recording what writeDocument must still save and restore. The method returns false on every
     * path.
     */
    boolean refreshSubreportsIfNeeded()
    {
        boolean ok = false;
        boolean refreshNeeded = false;
        boolean structuresAreValid = true;
        boolean refreshSubreportsNeeded = false;
        boolean refreshAborted = false;
        dataRestorePending = false;
        dataSaveFlag = false;
        dataPending = true;
        ReportDocument doc = (ReportDocument)getRootDocument();
        if (isDataEnabled() && doc.getDataStorage().isEmpty())
        {
            try
            {
                doc.initializeDocument();
            }
            catch (ReportDefinitionException re)
            {
                refreshAborted = true;
            }
            // Refresh is tried only when initialization left the storage empty; if initialization
            // filled it, ok stays false and the block below still turns data off.
            if (refreshAborted == false && doc.getDataStorage().isEmpty())
            {
                refreshNeeded = false;
                structuresAreValid = true;
                refreshSubreportsNeeded = false;
                if (refreshAborted == false)
                {
                    boolean delayed = true;

                    try
                    {
                        refreshNeeded = doc.runRefresh(delayed);
                    }
                    catch (ReportDefinitionException re)
                    {
                        refreshAborted = true;
                    }
                }
                if (!refreshAborted)
                {
                    ok = refreshNeeded;
                }
            }
            if (refreshAborted)
            {
                ok = false;
            }
            // isDataChanged is checked before the disable because applyDataEnabled(false, ...)
            // clears dataChanged.
            if (!ok)
            {
                if (isDataChanged())
                {
                    dataSaveFlag = true;
                }
                // child=true applies the change to this document and its subreports directly, even
                // on a non-main document, instead of routing to the root.
                applyDataEnabled(false, true);
                dataRestorePending = true;
            }
        }
        return false;
    }

    /**
     * Main-document only; marks data pending and keeps inDataProcessing true just while the
     * handler's applyFlag runs, resetting it in finally even when a definition exception escapes.
     */
    boolean runRefresh(boolean delayed) throws ReportDefinitionException
    {
        Assertions.check(isMainDocument());
        dataPending = true;
        inDataProcessing = true;
        try
        {
            return reportDataStorage.applyFlag(delayed);
        }
        finally
        {
            inDataProcessing = false;
        }
    }

    public boolean isDataEnabled()
    {
        return dataEnabled;
    }

    private void setDataEnabled(boolean dataEnabled)
    {
        applyDataEnabled(dataEnabled, false);
    }

    /**
     * A call on a subreport with child false is redirected to the root, so a change starts at the
     * root and reaches every subreport through the child=true recursion. Enabling clears
     * dataPending; disabling also clears dataChanged.
     */
    private void applyDataEnabled(boolean dataEnabled, boolean child)
    {
        if (!isMainDocument() && !child)
        {
            ((ReportDocument)getRootDocument()).applyDataEnabled(dataEnabled, false);
            return;
        }
        if (dataEnabled)
        {
            this.dataEnabled = true;
            dataPending = false;
        }
        else
        {
            this.dataEnabled = false;
            dataChanged = false;
        }

        for (int i = 0, size = getSubreportCount(); i < size; i++)
        {
            ReportDocument reportDocument = getSubreport(i);
            reportDocument.applyDataEnabled(dataEnabled, true);
        }
    }

    public boolean isDataChanged()
    {
        return dataChanged;
    }

    private void setSaveFlag(boolean saving)
    {
        applySaveFlag(saving, false);
    }

    /**
     * Same root-first routing as applyDataEnabled. dataChanged becomes true only when saving and
     * data is enabled on that document; e.g. saving=true where data is disabled still leaves
     * dataChanged false.
     */
    private void applySaveFlag(boolean saving, boolean child)
    {
        if (!isMainDocument() && !child)
        {
            ((ReportDocument)getRootDocument()).applySaveFlag(saving, false);
            return;
        }

        if (saving && isDataEnabled())
        {
            dataChanged = true;
        }
        else
        {
            dataChanged = false;
        }
        for (int i = 0, size = getSubreportCount(); i < size; i++)
        {
            ReportDocument reportDocument = getSubreport(i);
            reportDocument.applySaveFlag(saving, true);
        }

    }

    public boolean isNavigating()
    {
        return navigating;
    }

    /**
     * Returns true in every case; turning navigation off also clears the event publisher's target
     * when a publisher exists.
     */
    private boolean setNavigating(boolean goenabled)
    {
        if (navigating == goenabled)
            return true;
        navigating = goenabled;
        if (navigating)
        {
            Assertions.check(false);
        }
        else
        {
            EventPublisher publisher = getPublisher();
            if (publisher != null)
            {
                publisher.setTarget(null);
            }
        }

        return true;
    }

    /**
     * Returns null when no date-time is set; subreports read the root's value.
     */
    public DateValue getDateValue()
    {
        if (!isMainDocument())
        {
            return ((ReportDocument)getRootDocument()).getDateValue();
        }
        return dateTime == null ? null : dateTime.getDateValue();
    }

    public TimeValue getTimeValue()
    {
        if (!isMainDocument())
        {
            return ((ReportDocument)getRootDocument()).getTimeValue();
        }
        return dateTime == null ? null : dateTime.getTimeValue();
    }




    public DateTimeValue getDateTime()
    {
        return isMainDocument() ? dateTime : ((ReportDocument)getRootDocument()).getDateTime();
    }


    /**
     * Stores on this document without forwarding, while the getters on a subreport read the root's
     * fields, so the value seen across the tree is the one set on the main document. Every call
     * generates a new revision id, even with an unchanged value.
     */
    public void setDateTime(DateTimeValue dateTime, boolean fixed)
    {
        this.dateTime = dateTime;
        dateTimeFixed = fixed;
        revisionId = RevisionIdGenerator.next();
    }

    public String getRevisionId()
    {
        return isMainDocument() ? revisionId : ((ReportDocument)getRootDocument()).revisionId;
    }

    /**
     * Resolved on first call from the definition's locale and cached; setting an empty name makes
     * the next call resolve it again.
     */
    public String getLocaleName()
    {
        if (localeName.length() == 0)
        {
            localeName = StringUtil.getLocaleString(reportDefinition.getLocale());
        }
        return localeName;
    }


    public void setLocaleName(String localeName)
    {
        this.localeName = localeName;
    }

    public boolean isDateTimeFixed()
    {
        return isMainDocument() ? dateTimeFixed : ((ReportDocument)getRootDocument()).isDateTimeFixed();
    }


    DateTimeCondition getDataCache()
    {
        return dataCache;
    }

    public void refreshRoot()
    {
        if (!isMainDocument())
        {
            ((ReportDocument)getRoot()).refreshRoot();
        }
    }

    public boolean isDataPending()
    {
        return dataPending;
    }


    public void setDataPending(boolean dataPending)
    {
        this.dataPending = dataPending;
    }

    /**
     * Saves this document: for a main document with no pending data it first runs
     * refreshSubreportsIfNeeded, then clears dataPending, prepares the save and passes reportName
     * and the current format code to the base class save, returning true.
     */
    public boolean openDocument(String reportName) throws ReportException
    {
        ObjectTypeCode dataFormat = ObjectTypeCode.CURRENT_FORMAT;
        if (isMainDocument() && !dataPending)
        {
            if (refreshSubreportsIfNeeded())
            {
                dataPending = false;
                return false;
            }
        }
        dataPending = false;
        prepareSave();
        super.save(reportName, dataFormat.getCode());
        return true;
    }


    /**
     * Loading factory: builds a top-level document bound to the given handler and locale, loads
     * the named report, and in READ_ONLY mode clears the publisher's target when a publisher
     * exists.
     */
    public static ReportDocument openReport(final String reportName,
                                            final OpenMode flags,
                                            final boolean flag,
                                            final ReportDocumentHandler reportDocumentHandler,
                                            final Locale locale)
        throws FileNotFoundException, ReportException, ArchiveException
    {
        final ReportDocument reportDocument = new ReportDocument(reportDocumentHandler, locale);

        reportDocument.loadReport(reportName, flags, flag);

        if (flags == OpenMode.READ_ONLY)
        {
            EventPublisher publisher = reportDocument.getPublisher();
            if (publisher != null)
            {
                publisher.setTarget(null);
            }
        }

        return reportDocument;
    }

    public void loadReport(String reportName, OpenMode flags, boolean flag)
        throws FileNotFoundException, ReportException, ArchiveException
    {
        // The isInfoEnabled checks avoid building the message strings when info logging is off.
        if (log.isInfoEnabled())
        {
            log.info("Loading '" + reportName + "' in '" + flags + "' mode.");
        }
        super.loadReport(reportName, flags, flag);
        if (log.isInfoEnabled())
        {
            log.info("Done loading report.");
        }
    }

    /**
     * Writes the Contents stream with this document's encryption; failure to create the writer is
     * logged and rethrown as a ReportException with the FailedToGetReportFileArchive resource key.
     */
    protected void saveContents(int ceDesc) throws ReportException, ArchiveException
    {
        ITslvOutputRecordArchive binaryWriter = null;
        try
        {
            binaryWriter =
                ArchiveStreams.createWriter(getStorageDirectory(), CONTENTS_STREAM_NAME,
                             1792,
                             getEncryption());
        }
        catch (IOException ioe)
        {
            log.error("Failed to create report file archive for saving the report document", ioe);
            throw new ReportException(ReportDefinitionResources.getFactory(),
                                      "FailedToGetReportFileArchive", ioe);
        }
        FileVersion saveVersion = version;
        // The header is always written with the CURRENT version; the loaded version is restored
        // afterwards only when the main document flag is set, so otherwise the document reports
        // CURRENT after a save.
        version = FileVersion.CURRENT;
        try
        {
            writeDocument(binaryWriter, ceDesc);
        }
        finally
        {
            // Closed in finally so the archive is released even when writeDocument throws.
            binaryWriter.close();
        }
        if (reportDefinition != null)
        {
            // After the write, the data interface's abortSave is called when one exists.
            if (reportDefinition.getDataInterface() != null)
                reportDefinition.getDataInterface().abortSave();
        }
        if (isMainDocumentFlag())
        {
            version = saveVersion;
        }
    }


    public boolean isMainDocumentFlag()
    {
        return mainDocumentFlag;
    }


    /**
     * Sets the flag on this document and, recursively, on every subreport below it.
     */
    public void setMainDocument(boolean mainDocument)
    {
        mainDocumentFlag = mainDocument;
        for (int i = 0, size = getSubreportCount(); i < size; i++)
        {
            ReportDocument reportDocument = getSubreport(i);
            reportDocument.setMainDocument(mainDocument);
        }
    }


    /**
     * Main-document only, otherwise a RuntimeException. Turns data on if needed, initializes the
     * tree, runs a delayed refresh and saves to outputPath through openDocument; a definition
     * exception is rethrown as a ReportException. Data is turned off again afterwards only if it
     * was off on entry.
     */
    public boolean processReport(String outputPath) throws ReportException
    {
        if (!isMainDocument())
        {
            throw new RuntimeException();
        }
        setMainDocument(true);
        boolean processingData = isDataEnabled();
        if (!processingData)
        {
            // dataPending is saved and put back because applyDataEnabled(true) clears it.
            boolean pending = dataPending;
            setDataEnabled(true);
            dataPending = pending;

        }
        try
        {
            initializeDocument();
            runRefresh(true);
        }
        catch (ReportDefinitionException re)
        {
            throw new ReportException(re);
        }
        finally
        {
            // The main document flag is cleared in finally, so a failed refresh does not leave it
            // set on the tree.
            setMainDocument(false);
        }
        boolean result = openDocument(outputPath);
        if (!processingData)
        {
            setDataEnabled(false);
        }
        setMainDocument(false);
        return result;
    }


    public boolean isComplete()
    {
        return isMainDocument() ? finished : ((ReportDocument)getRootDocument()).isComplete();
    }


    /**
     * The reader fills a new EncryptionInfo from the stream, and it becomes this document's
     * encryption so later writes reuse it; open failures are rethrown with the
     * FailedToGetReportContentStream key.
     */
    protected void loadContents(boolean dummyLoad) throws ReportException, ArchiveException
    {
        ITslvInputRecordArchive binaryReader = null;
        try
        {
            EncryptionInfo encryption = new EncryptionInfo();
            binaryReader =
                ArchiveStreams.openReader(getStorageDirectory(), CONTENTS_STREAM_NAME,
                            1792,
                            encryption);
            setEncryption(encryption);
        }
        catch (IOException ioe)
        {
            log.error(ioe);
            throw new ReportException(ReportDefinitionResources.getFactory(),
                                      "FailedToGetReportContentStream", ioe);
        }
        try
        {
            readDocument(binaryReader, dummyLoad);
        }
        finally
        {
            // A close failure is only logged, so it cannot replace an exception thrown by
            // readDocument.
            try
            {
                binaryReader.close();
            }
            catch (ArchiveException e)
            {
                log.error("Exception trying to close the contents storage stream");
            }
        }
    }

    /**
     * Writes the header record, the definition, linkage variables, data cache, format flags, state
     * history and an end record, then any saved data; readDocument reads the header fields back in
     * this order.
     */
    protected void writeDocument(ITslvOutputRecordArchive writer, int ceDesc)
        throws ReportException, ArchiveException
    {
        // This local ReportVersion shadows the file version field, which is written through
        // this.version below.
        ReportVersion version = ReportVersion.ZERO_VERSION;
        ObjectTypeCode dataFormat = ObjectTypeCode.fromCode(ceDesc);

        // Header order: version major, minor and build, a flag, report name, a short, date and
        // time, fixed flag, data flags byte, data-enabled flag, linkage flag, common fields,
        // optional stream id, ten ints, report version, an int read back as a group count,
        // navigating, format code, revision id, a flag, locale name.
        writer.startRecord(100, 1792, 4);
        writer.storeInt16u(this.version.getMajor());
        writer.storeInt16u(this.version.getMinor());
        writer.storeInt32(this.version.getBuild());
        writer.storeBoolean(false);
        writer.storeString(reportName);
        writer.storeInt16s(0);
        // Both parts are written as -1 when no date-time is set.
        if (dateTime == null)
        {
            writer.storeInt32(-1);
            writer.storeInt32(-1);
        }
        else
        {
            writer.storeInt32(DateValue.getCRDate(dateTime.getDateValue()));
            writer.storeInt32(TimeValue.getCRTime(dateTime.getTimeValue()));
        }
        writer.storeBoolean(dateTimeFixed);
        boolean dataEnabled = isDataEnabled();
        boolean dataChanged = isDataChanged();
        // Bit value 2 records data enabled and 1 records changed; the markers keep the bits set
        // while data is temporarily off. E.g. enabled false with dataRestorePending true, and
        // changed false with dataSaveFlag true, give 3.
        int dataFlags = 0;
        if (dataEnabled || dataRestorePending)
        {
            dataFlags |= 2;
        }
        if (dataChanged || dataSaveFlag)
        {
            dataFlags |= 1;
        }
        writer.storeInt8u(dataFlags);
        writer.storeBoolean(dataEnabled);
        // Always true, so readDocument always reads the linkage variable records that follow the
        // definition.
        writer.storeBoolean(true);
        // The publisher's target is cleared unless this is the main document and it is navigating.
        if (!isMainDocument() || !this.isNavigating())
        {
            EventPublisher publisher = getPublisher();
            if (publisher != null)
            {
                publisher.setTarget(null);
            }
        }

        super.writeCommon(writer);
        // The stream id is written only when data is enabled, matching readDocument, which reads
        // streamIndex under the same condition.
        int streamIDIndex = 0;
        if (dataEnabled)
        {
            streamIDIndex = getStreamId();
            writer.storeInt32(streamIDIndex);
        }
        // Ten zero ints that readDocument skips as a block when bytes remain.
        writer.storeInt32(0);
        writer.storeInt32(0);
        writer.storeInt32(0);
        writer.storeInt32(0);
        writer.storeInt32(0);
        writer.storeInt32(0);
        writer.storeInt32(0);
        writer.storeInt32(0);
        writer.storeInt32(0);
        writer.storeInt32(0);

        writer.storeInt16u(version.getValue());

        // Read back as a group count, so zero means readDocument reserves no extra stream ids.
        writer.storeInt32(0);
        writer.storeBoolean(navigating);
        writer.storeInt16u(ceDesc);
        writer.storeString(revisionId);
        writer.storeBoolean(false);
        writer.storeString(localeName);
        writer.endRecord();
        // Definition records follow the header; the empty records 276 and 277 bracket the linkage
        // variables, and readDocument expects them only when the linkage flag is set.
        reportDefinition.writeDocument(writer);
        writer.startRecord(276, 1792, 0);
        writer.endRecord();
        getLinkageInfo().writeVariables(writer);
        writer.startRecord(277, 1792, 0);
        writer.endRecord();
        dataCache.write(writer);
        writeFormatFlags(writer);
        // Export options go to their own stream, not into this writer, and only for the main
        // document.
        writeExportOptions();
        writeState(writer);
        writer.startRecord(101, 1792, 0);
        writer.endRecord();
        // The code passed in must be the current format, as the assertion checks.
        Assertions.checkWithMessage(dataFormat.isCurrentFormat(), "Failed Assert: savedDataFormat.isCurrentFormat ()");

        setDataFormat(ceDesc);


        // With data enabled the handler is loaded before its data is written; a ChangeException is
        // rethrown as a ReportException.
        if (reportDataStorage != null && dataEnabled)
        {
            try
            {
                reportDataStorage.load();
            }
            catch (ChangeException e)
            {
                throw new ReportException(e);
            }
        }

        if (dataEnabled)
        {
            Assertions.check(reportDataStorage != null);

            reportDataStorage.removeItemAt(streamIDIndex);

            // Writes the parameters stream, which does nothing on subreports.
            writeParameters(dataFormat);

            // The handler header is written only when the definition has shared objects, and the
            // format body only when it has ungrouped bookmarks.
            if (reportDefinition.getSharedObjectCount() != 0)
            {
                reportDataStorage.writeHeader(writer);
            }
            reportDataStorage.writeAreaFormat(writer, this);
            reportDataStorage.writeObjects(writer);
            if (reportDefinition.hasUngroupedBookmarks())
            {
                reportDataStorage.writeFormatBody(writer);
            }
        }
        else if (!isMainDocumentFlag())
        {
            reportDataStorage.flush();
        }
        // Undoes the temporary disable from refreshSubreportsIfNeeded: data is re-enabled and the
        // save flag restored across the tree, and each marker is cleared once applied.
        if (isMainDocument())
        {
            if (dataRestorePending)
            {
                setDataEnabled(true);
                dataRestorePending = false;
            }
            if (dataSaveFlag)
            {
                setSaveFlag(true);
                dataSaveFlag = false;
            }

        }
        // An unfixed date-time is dropped after each save, as after each load.
        if (!isDateTimeFixed())
        {
            dateTime = null;
        }

        // The function library info is stored once, in the main document's storage, for
        // readDocument to restore on the next load.
        if (isMainDocument())
        {
            saveExternalFunctionLibraries();
        }

        try
        {
            // An IOException from saving the cache flags is rethrown as a ReportException.
            cacheFlags.save(getStorageDirectory());
        }
        catch (IOException e)
        {
            throw new ReportException(e);
        }
    }

    /**
     * Reads the record sequence written by writeDocument and also accepts shorter headers: each
     * later optional field is read only while bytes remain in the header record, otherwise it
     * takes a default. Known external libraries come from the stored info on the main document and
     * are copied from the root's function manager on subreports.
     */
    protected void readDocument(ITslvInputRecordArchive reader, boolean onlyReadE)
        throws ReportException, ArchiveException
    {

        FunctionManager functionManager = getFormulaService().getFunctionManager();

        if(isMainDocument())
        {
            ReportInfo info = new ReportInfo();
            info.read(getStorageDirectory());
            functionManager.setKnownExternalFunctionLibraries(info.getFormulas());
        }
        else
        {
            functionManager.setKnownExternalFunctionLibraries(
                    ((ReportDocument)getRootDocument()).getFormulaService().getFunctionManager().getKnownExternalFunctionLibraries());
        }

        reader.loadRecord(100, 1792, 101);
        int major = reader.loadInt16u();
        int minor = reader.loadInt16u();
        int build = reader.loadInt32();
        version = new FileVersion(major, minor, build);
        // The version is stored before the check, so a rejected file still leaves its version
        // recorded; any major below 10 throws with the Pre90ReportsNotSupported key.
        if (major < 10)
        {
            throw new ReportException(ReportDefinitionResources.getFactory(),
                                      "Pre90ReportsNotSupported");
        }
        reader.loadBoolean();
        reportName = reader.loadString();
        // The main document keeps no report name, whatever was stored.
        if (isMainDocument()) reportName = "";
        reader.loadInt16s();
        int date = reader.loadInt32();
        int time = reader.loadInt32();
        // The stored date and time are converted back to a date-time value.
        dateTime = DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(date), TimeValue.fromCRTime(time));
        dateTimeFixed = reader.loadBoolean();
        int dataFlags = reader.loadInt8u();
        boolean dataEnabled = reader.loadBoolean();
        // Local flag that shadows the childVariables field; it decides whether the linkage records
        // are read below.
        boolean childVariables = reader.loadBoolean();
        super.readCommon(reader);
        if (dataEnabled)
        {
            streamIndex = reader.loadInt32();
            reserveStreamId(streamIndex);
        }
        // Older headers may end before these fields; each later optional field checks the
        // remaining bytes on its own.
        if (reader.getNBytesLeftInRecord() > 0)
        {
            reader.loadInt32();// unused
            reader.loadInt32();// unused
            reader.loadInt32();// unused
            reader.loadInt32();// unused
            reader.loadInt32();// unused
            reader.loadInt32();// unused
            reader.loadInt32();// unused
            reader.loadInt32();// unused
            reader.loadInt32();// unused
            reader.loadInt32();// unused
        }

        ReportVersion rv;
        if (reader.getNBytesLeftInRecord() > 0)
        {
            rv = ReportVersion.fromInt(reader.loadInt16u());
        }
        else
        {
            // A missing report version defaults to MAX_VERSION, which also gives the data format
            // when no format code follows.
            rv = ReportVersion.MAX_VERSION;
        }

        if (reader.getNBytesLeftInRecord() > 0)
        {
            // Each entry reserves one stream id and skips a name string.
            int groupCount = reader.loadInt32();
            for (int i = 0; i < groupCount; i++)
            {
                reserveStreamId(reader.loadInt32());
                reader.loadString();
            }
        }
        if (reader.getNBytesLeftInRecord() > 0)
        {
            navigating = reader.loadBoolean();
        }

        ObjectTypeCode dataFormat;
        if (reader.getNBytesLeftInRecord() > 0)
        {
            dataFormat = ObjectTypeCode.fromCode(reader.loadInt16u());
        }
        else
        {
            dataFormat = ObjectTypeCode.fromCode(rv.getValue());
        }

        revisionId = "";
        if (reader.getNBytesLeftInRecord() > 0)
        {
            revisionId = reader.loadString();
        }

        if (reader.getNBytesLeftInRecord() > 0)
        {
            reader.loadBoolean();
        }

        localeName = "";
        if (reader.getNBytesLeftInRecord() > 0)
        {
            localeName = reader.loadString();
            // A null locale name read from the stream is turned into an empty string, so
            // getLocaleName resolves it later.
            if (localeName == null)
            {
                localeName = "";
            }
        }

        // Skips any fields after the locale name, so newer headers with extra fields still load.
        reader.skipRestOfRecord();
        // An existing definition may only be replaced on a subreport, as the assertion checks.
        if (reportDefinition != null)
        {
            Assertions.checkWithMessage(!isMainDocument(), "Failed Assert: !isMainDocument ()");
            reportDefinition = null;
        }
        if (log.isInfoEnabled())
        {
            log.info("Loading report definition.");
        }
        // ReportDocument2.readDocument must install the new definition on this document itself;
        // the assertion compares this field with the returned object.
        ReportDocument2 newDoc = ReportDocument2.readDocument(reader, this);
        Assertions.checkWithMessage(reportDefinition == newDoc, "Failed Assert: reportDefinition == reportDefinition_");
        Assertions.check(reportDefinition != null);
        // The empty records 276 and 277 around the variables are required here, matching
        // writeDocument.
        if (childVariables)
        {
            reader.loadRecord(276, 1792, 101);
            reader.skipRestOfRecord();
            getLinkageInfo().readVariables(reader);
            reader.loadRecord(277, 1792, 101);
            reader.skipRestOfRecord();
        }
        // If any trailing section throws ObjectException, the end record 101 is not loaded and the
        // rest of the current record is skipped instead.
        boolean sectionsIncomplete = false;
        try
        {
            dataCache.read(reader);
            readFormatFlags(reader);
            readExportOptions();
            readState(reader);
        }
        catch (ObjectException e)
        {
            sectionsIncomplete = true;
        }
        if (!sectionsIncomplete)
        {
            reader.loadRecord(101, 1792, 101);
        }
        reader.skipRestOfRecord();

        completeLoad(onlyReadE);
        try
        {
            if (log.isDebugEnabled())
            {
                log.debug("End changing report structure.");
            }
            // Formulas that fail to compile here only turn the local data flag off, so saved data
            // is discarded but the load goes on.
            reportDefinition.endStructureChange(false);
        }
        catch (ReportDefinitionException e)
        {
            dataEnabled = false;
            log.error("Loaded formulas failed to compile.  Discarding saved data.");
        }
        if (isMainDocument())
        {
            // On the main document every flag is set to whether any flag was set.
            boolean locked = reportDefinition.isSomeFlagSet();

            reportDefinition.setAllFlags(locked);
        }
        // Data is discarded for formats that isSecondKind accepts when the report version is
        // legacy, for formats that isAboveFifth accepts, for unsupported formats, and whenever
        // onlyReadE is set.
        if (dataFormat.isSecondKind())
        {
            if (rv.isLegacy())
            {
                dataEnabled = false;
            }
        }

        if (dataFormat.isAboveFifth() || dataFormat == ObjectTypeCode.UNSUPPORTED_DATA_FORMAT)
        {
            dataEnabled = false;
        }
        if (onlyReadE)
        {
            dataEnabled = false;
        }

        if (dataEnabled)
        {
            if (log.isInfoEnabled())
            {
                log.info("Loading saved data.");
            }
            boolean ok = true;
            try
            {
                // A ReportCommandException while loading saved data is logged as a warning and the
                // data is discarded instead of failing the load.
                reportDataStorage.ensureLoaded();
            }
            catch (ReportCommandException e)
            {
                log.log(Level.WARN, "Exception occurred while loading saved data.  Saved data will be discarded.", e);
                ok = false;
            }
            if (ok)
            {
                readParameters(dataFormat);
                ReportDocumentHandler reportDocumentHandler = getDataStorage();
                if (reportDefinition.getSharedObjectCount() != 0)
                {
                    reportDocumentHandler.readObjectData(reader, this);
                }

                reportDocumentHandler.readFormatFlags(reader, this);
                reportDocumentHandler.readFormatBody(reader, this);
                if (reportDefinition.hasUngroupedBookmarks())
                {
                    reportDocumentHandler.readAreaFormat(reader, reportDefinition.getReportRoot());
                }
            }
            else
            {
                dataEnabled = false;
                setDataEnabled(false);
            }
        }
        // The flags byte decides the final state, not the local data flag: bit 1 turns data and
        // the save flag on, otherwise bit 2 alone turns data on with the save flag off. E.g. flags
        // 2 give enabled and unchanged, flags 1 or 3 give enabled and changed, flags 0 or
        // onlyReadE give neither.
        boolean inDataProcessing = false;
        boolean delayed = false;
        if ((dataFlags & 0x2) != 0 && !onlyReadE)
        {
            inDataProcessing = true;
        }
        if ((dataFlags & 0x1) != 0 && !onlyReadE)
        {
            delayed = true;
        }
        if (delayed)
        {
            setDataEnabled(true);
            setSaveFlag(true);
        }
        else
        {
            setDataEnabled(inDataProcessing);
            setSaveFlag(delayed);
        }
        // The main document refreshes subreport bindings and finalizes the whole tree; each
        // subreport only finishes its own load.
        if (isMainDocument())
        {
            reportDefinition.refreshSubreportBindings();
            finalizeLoad();
        }
        else
        {
            reportDefinition.finishSubreportLoad();
        }

        if (!isDateTimeFixed())
        {
            dateTime = null;
        }

    }

    /**
     * Depth-first: every subreport finalizes before this document's handler is refreshed.
     */
    void finalizeLoad()
    {
        for (int i = 0; i < getSubreportCount(); i++)
        {
            getSubreport(i).finalizeLoad();
        }
        reportDataStorage.refresh();
    }

    /**
     * Main-document only; writes the handler's format to the fixed parameters stream with the
     * document encryption, and rethrows creation failures with the FailedToGetReportFileArchive
     * key.
     */
    private void writeParameters(ObjectTypeCode dataFormat)
        throws ArchiveException, ReportException
    {
        if (!isMainDocument())
        {
            return;
        }

        ITslvOutputRecordArchive writer = null;
        try
        {
            writer = ArchiveStreams.createWriter(getStorageDirectory(),
                                   "ReportParametersStream 0l",
                                   1792,
                                   getEncryption());
        }
        catch (IOException ioe)
        {
            log.error("Failed to create report file archive for saving the report parameters", ioe);
            throw new ReportException(ReportDefinitionResources.getFactory(),
                                      "FailedToGetReportFileArchive", ioe);
        }
        reportDataStorage.writeFormat(writer);
        writer.close();
    }

    /**
     * Main-document only; reads the parameters stream into the handler, rethrowing open failures
     * with the FailedToLoadReportParameters key, while a close failure is only logged as a
     * warning.
     */
    private void readParameters(ObjectTypeCode dataFormat)
        throws ReportException, ArchiveException
    {
        if (!isMainDocument())
        {
            return;
        }

        ITslvInputRecordArchive reader = null;
        try
        {
            reader = ArchiveStreams.openReader(getStorageDirectory(),
                                 "ReportParametersStream 0l",
                                 1792,
                                 (EncryptionInfo) null);
        }
        catch (IOException ioe)
        {
            log.error(ioe);
            throw new ReportException(ReportDefinitionResources.getFactory(),
                                      "FailedToLoadReportParameters", ioe);
        }
        try
        {
            reportDataStorage.readFormat(reader);
        }
        finally
        {
            try
            {
                reader.close();
            }
            catch (ArchiveException e)
            {
                log.warn("Parameters stream was not closed properly");
            }
        }
    }

    public DirectoryEntry getStorageDirectory()
    {
        return super.getStorageDirectory();
    }

    /**
     * Registration ignores case: registering the same object again returns true, while a different
     * object under a taken name returns false and leaves the map unchanged.
     */
    public boolean registerNamedObject(NamedObject object)
    {
        Assertions.check(object != null);
        String objectName = object.getName().toLowerCase();
        Object old = findNamedObject(objectName);
        if (old != null)
        {
            return (old == object);
        }
        namedObjects.put(objectName, object);
        return true;
    }

    /**
     * The object must be the one registered under its lower-cased name; returns true when an entry
     * was removed.
     */
    public boolean unregisterNamedObject(NamedObject object)
    {
        Assertions.check(object != null);
        String objectName = object.getName().toLowerCase();
        Assertions.checkWithMessage(findNamedObject(objectName) == object, "Failed Assert: lookupNamedObject (name) == object");
        return namedObjects.remove(objectName) != null;
    }


    /**
     * Lower-cases with the default locale, the same way names are stored, so "Total" and "TOTAL"
     * find the same entry.
     */
    public Object findNamedObject(String objectName)
    {
        objectName = objectName.toLowerCase();
        return namedObjects.get(objectName);
    }

    /**
     * Counters start at 1 for each object id: the first call for id 7 returns 1 and stores 2, the
     * next returns 2.
     */
    public int allocateCounter(int objectId)
    {
        Integer key = new Integer(objectId);
        Integer result = (Integer)uniqueCounters.get(key);
        if (result == null)
        {
            result = new Integer(1);
        }
        int allocatedId = result;
        Integer nextId = new Integer(allocatedId + 1);
        uniqueCounters.put(key, nextId);
        return allocatedId;
    }

    /**
     * Reads the format flags short from record 362 and then expects an empty record 363, matching
     * writeFormatFlags.
     */
    private void readFormatFlags(ITslvInputRecordArchive reader)
        throws ReportException, ArchiveException
    {
        reader.loadRecord(362, 1792, 101);
        formatFlags = reader.loadInt16s();
        reader.skipRestOfRecord();
        reader.loadRecord(363, 1792, 101);
        reader.skipRestOfRecord();
    }

    private void writeFormatFlags(ITslvOutputRecordArchive writer)
        throws ReportException, ArchiveException
    {
        writer.startRecord(362, 1792, 2);
        writer.storeInt16s(formatFlags);
        writer.endRecord();
        writer.startRecord(363, 1792, 0);
        writer.endRecord();
    }

    /**
     * Returns null when the fresh definition fails initializeNew.
     */
    public static final ReportDocument createReport(ReportDocumentHandler reportDocumentHandler, Locale locale)
    {
        ReportDocument reportDocument = new ReportDocument(reportDocumentHandler, locale);
        if (reportDocument.isReportReady())
        {
            return reportDocument;
        }
        return null;
    }


    /**
     * Replaces any definition with a new one and returns the result of its initializeNew.
     */
    boolean isReportReady()
    {
        createReportDefinition();
        return reportDefinition.initializeNew();
    }

    public ReportDocumentHandler getDataStorage()
    {
        return reportDataStorage;
    }

    /**
     * Closes the base document, the handler, the data interface and the cache flags, then each
     * subreport in turn.
     */
    public void closeDocument()
    {
        super.closeDocument();
        reportDataStorage.close();
        reportDefinition.closeDataInterface();
        cacheFlags.close();
        for (int i = 0, size = getSubreportCount(); i < size; i++)
        {
            ReportDocument reportDocument = getSubreport(i);
            reportDocument.closeDocument();
        }
    }

    /**
     * Set once in each constructor: the main document attaches the handler it was given, a child
     * attaches its parent's copy.
     */
    private final ReportDocumentHandler reportDataStorage;
    /**
     * Persisted as a short in record 362.
     */
    private int formatFlags = 0;
    /**
     * Version history written at the end of the main record sequence and logged under the report
     * name when read.
     */
    private VersionHistory streamState = new VersionHistory();

    /**
     * Main-document only; gathers the external functions used anywhere in the tree plus the
     * libraries the function manager knows, and writes them to storage so readDocument can restore
     * the known libraries.
     */
    protected void saveExternalFunctionLibraries() throws ReportException, ArchiveException
    {
        Assertions.check(isMainDocument());

        ReportInfo info = new ReportInfo();
        collectKnownFunctions(info);
        info.addLibraries(getFormulaService().getFunctionManager().getKnownExternalFunctionLibraries());
        // write it to the storage.
        info.write(getStorageDirectory());
    }

    /**
     * Adds only functions that are ExternalFormulaFunction instances, then recurses into every
     * subreport so the info covers the whole tree.
     */
    private void collectKnownFunctions(ReportInfo info)
    {
        Set functions = reportDefinition.getFunctions2();
        Iterator fnItor = functions.iterator();
        while(fnItor.hasNext())
        {
            Object obj = fnItor.next();
            if(obj instanceof ExternalFormulaFunction)
            {
                info.addFunction((ExternalFormulaFunction)obj);
            }
        }

        for (int i = 0; i < getSubreportCount(); i++)
        {
            ReportDocument subreport = getSubreport(i);
            subreport.collectKnownFunctions(info);
        }
    }

    /**
     * Requires a handler, then clears its format.
     */
    public void flush()
    {
        Assertions.check(reportDataStorage != null);
        flushData();
    }

    /**
     * Only the DATA_REFRESH key has an effect: it drops an unfixed date-time. On a subreport
     * isDateTimeFixed reads the root's flag, while the field cleared is this document's.
     */
    public void onStateChange(ObjectKey ceDesck, StateValue stateValue)
    {
        if (ceDesck == ObjectKey.DATA_REFRESH)
        {
            if (isDateTimeFixed() == false)
            {
                dateTime = null;
            }
        }
    }
    public CacheFlags getCacheFlags()
    {
        return cacheFlags;
    }

    /**
     * Records the current file version through addCurrentEntry before writing the history.
     */
    private void writeState(ITslvOutputRecordArchive writer) throws ArchiveException
    {
        streamState.addCurrentEntry(version);
        streamState.write(writer);
    }

    private void readState(ITslvInputRecordArchive reader) throws ArchiveException
    {
        streamState.read(reader);
        streamState.logHistory(reportName);
    }

    /**
     * Main-document only. An IOException or ReportException while opening or reading the export
     * options stream is logged as a warning, and the list keeps whatever tags were read, so a
     * document without this stream still loads.
     */
    private void readExportOptions()
    {
        if (!isMainDocument())
            return;

        ITslvInputRecordArchive reader = null;
        try
        {
            reader = ArchiveStreams.openReader(getStorageDirectory(),
                                 "ExportFormatOptionsStream 0l",
                                 1792, getEncryption());
            readExportOptionsList(reader);
        }
        catch(java.io.IOException e1)
        {
            log.warn("Failed to open export options stream");
        }
        catch(com.dranetor.reports.common.ReportException e2)
        {
            log.warn("Failed to load export options stream");
        }

        try
        {
            if(reader != null)
                reader.close();
        }
        catch(ArchiveException e)
        {
            log.error("Exception trying to close the export options stream", e);
        }
     }

    /**
     * Returns the options of the first tag matching both category and type, or null when none
     * matches; a parse failure leaves null and raises the assertion with the exporter name from
     * decodeTag.
     */
    public Properties getExportOptions(byte[] exporterCategory, int exporterType)
    {
        Properties options = null;
        int count = exportOptions.size();
        for(int i = 0; i < count; i++)
        {
            ExportTag exportTag = (ExportTag) exportOptions.get(i);
            if(exportTag.matches(exporterCategory, exporterType))
            {
                byte[] data = exportTag.getData();
                Properties props = new Properties();
                try
                {
                    props.load(new ByteArrayInputStream(data));
                }
                catch(java.io.IOException e)
                {
                    props = null;

                    String exporterName = ExportTag.decodeTag(exporterCategory);

                    Assertions.checkWithMessage(props != null,
                            "Error creating Properties instance from saved options stream for exporter " + exporterName);
                }

                options = props;
                break;
            }
        }
        return options;
    }

    /**
     * Serializes the options in Properties format and updates the first matching tag; null options
     * remove that tag, and with no match null is ignored while non-null options add a new tag.
     */
    public void setExportOptions(byte[] exporterCategory, int exporterType, Properties options) throws IOException
    {
        byte[] data = null;
        if(null != options)
        {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            options.store(stream, null);
            stream.close();

            data = stream.toByteArray();

            stream = null;
        }

        int count = exportOptions.size();
        for(int i = 0; i < count; i++)
        {
            ExportTag exportTag = (ExportTag) exportOptions.get(i);
            if(exportTag.matches(exporterCategory, exporterType))
            {
                if(null == data)
                {
                    exportOptions.remove(i);
                }
                else
                {
                    exportTag.setData(data);
                }
                return;
            }
        }

        if(null != data)
        {
            ExportTag exportTag = new ExportTag(exporterCategory, exporterType, data);
            exportOptions.add(exportTag);
        }
    }


    /**
     * The count is read from record 372 and the tags follow, closed by record 373; tags that load
     * as null are dropped, so the list can end up shorter than the count.
     */
    private void readExportOptionsList(ITslvInputRecordArchive reader) throws ArchiveException
    {

        reader.loadRecord(372, 1792, 373);
        int count = reader.loadInt16u();
        reader.skipRestOfRecord();
        for(int i = 0; i < count; i++)
        {
            ExportTag exportTag = ExportTag.load(reader);
            if(exportTag != null)
            {
                exportOptions.add(exportTag);
            }
        }
        reader.loadRecord(373, 1792, 373);
        reader.skipRestOfRecord();
    }

    /**
     * Skipped on subreports and when there are no options; a failure to create the stream is
     * logged and the options are not written, without failing the save.
     */
    private void writeExportOptions() throws ArchiveException
    {
        if(!isMainDocument() || exportOptions.size() == 0)
            return;

        ITslvOutputRecordArchive writer = null;
        boolean fail = false;
        try
        {
            writer = ArchiveStreams.createWriter(getStorageDirectory(), "ExportFormatOptionsStream 0l", 1792, getEncryption());

        }
        catch(IOException ioe)
        {
            log.warn("Failed to create report file archive for saving the export options in the report document", ioe);
            fail = true;
        }
        if(fail)
        {
            return;
        }

        writeExportOptionsList(writer);
        writer.close();

    }

    /**
     * Writes the count in record 372, each tag, then the empty closing record 373, the layout
     * readExportOptionsList expects.
     */
    private void writeExportOptionsList(ITslvOutputRecordArchive writer) throws ArchiveException
    {

        writer.startRecord(372, 1792, 1);
        int count = exportOptions.size();
        writer.storeInt16u(count);
        writer.endRecord();

        for(int i = 0; i < count; i++)
        {
            ExportTag exportTag = (ExportTag) exportOptions.get(i);
            exportTag.write(writer);
        }

        writer.startRecord(373, 1792, 0);
        writer.endRecord();
    }

    /**
     * ExportTag entries in insertion order; lookups take the first tag that matches.
     */
    private ArrayList exportOptions = new ArrayList();

    /**
     * Held only on the main document; subreports return the root's instance from getDocumentCache.
     */
    private ReportFormulaContext documentCache = null;
    public ReportFormulaContext getDocumentCache()
    {
        ReportFormulaContext context = null;
        if(isMainDocument())
        {
            if(documentCache == null)
            {
                documentCache = new ReportFormulaContext(this);
            }
            context = documentCache;
        }
        else
        {
            context = getRootDocument().getDocumentCache();
        }
        return context;

    }

    /**
     * Lower bound for allocateUniqueId, raised by updateNextUniqueId and after each allocation.
     */
    private int nextUniqueId = 0;

    /**
     * Keeps nextUniqueId above every id seen: ids 4 then 2 leave it at 5.
     */
    void updateNextUniqueId(int potentialId)
    {
        if (potentialId >= nextUniqueId)
        {
            nextUniqueId = potentialId + 1;
        }
    }

    /**
     * Starts at nextUniqueId and steps up past any value already used as an OLE index by the
     * definition's objects of this kind, rescanning the whole list after each step; each element
     * must be an EmbeddedPicture or the cast throws. E.g. start 3 with indexes 3 and 4 taken
     * returns 5 and leaves nextUniqueId at 6.
     */
    int allocateUniqueId()
    {
        ReportObjectStreamList reportObjects = getReportDefinition().getObjectsOfKind();

        int currentId = nextUniqueId;
        boolean idIsTaken = true;
        while(idIsTaken)
        {
            idIsTaken = false;
            for (int i = 0, count = reportObjects.size(); i < count; i++ )
            {
                EmbeddedPicture reportObject = (EmbeddedPicture)reportObjects.get(i);
                if (reportObject.getOleIndex() == currentId)
                {
                    idIsTaken = true;
                    break;
                }
            }

            if (idIsTaken)
            {
                currentId++;
            }
        }
        nextUniqueId = currentId + 1;
        return currentId;
    }



}
