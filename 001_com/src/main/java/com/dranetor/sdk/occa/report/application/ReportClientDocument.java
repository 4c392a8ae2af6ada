/*
 * Keeps the client side of one report open on a report application server, reached through a
 * RemoteAgent that every controller and service shares. Construction wires the controllers to one
 * undo manager, and initializeServerConnection gives each of them the remote agent. The report
 * document itself is fetched lazily: any call that runs checkState(true) triggers
 * initReportDocument, which fetches the contents, installs them through setReportDocument and then
 * binds the controllers. Server work goes through sendRequest, which turns failed result codes
 * into exceptions, and save, saveAs and refreshFromServer copy the server's answers back into the
 * live document. Subreport documents are created on demand and cached by name in
 * subreportDocuments, and the lock and modal counters decide when close actually closes.
 */
package com.dranetor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.application.ClientDocumentEvent;

import com.jalrolor.sdk.occa.report.application.ClientDocumentChangeType;

import com.dranetor.client.helper.ExportOptionsHelper;
import com.dranetor.client.helper.ObjectState;
import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.proxy.remoteagent.CheckFormulaNewRequest;
import com.dranetor.proxy.remoteagent.ClientSDKOptions;
import com.dranetor.proxy.remoteagent.CommunicationChannel;
import com.dranetor.proxy.remoteagent.ExceptionHelper;
import com.dranetor.proxy.remoteagent.FetchDataDocumentRequest;
import com.dranetor.proxy.remoteagent.IDownLoadHelper;
import com.dranetor.proxy.remoteagent.IRemoteAgent;
import com.dranetor.proxy.remoteagent.ITextWriter;
import com.dranetor.proxy.remoteagent.ModifyObjectRequest;
import com.dranetor.proxy.remoteagent.RemoteAgent;
import com.dranetor.proxy.remoteagent.RemoteAgentEvent;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.proxy.remoteagent.RequestPriority;
import com.dranetor.proxy.remoteagent.RequestRecorder;
import com.dranetor.proxy.remoteagent.ResultCode;
import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.proxy.remoteagent.SaveAsDataDocumentRequest;
import com.dranetor.proxy.remoteagent.UndoUnit;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.FormulaField;
import com.dranetor.sdk.occa.report.data.IDataDefinition;
import com.dranetor.sdk.occa.report.data.IDatabase;
import com.dranetor.sdk.occa.report.data.IFormula;
import com.dranetor.sdk.occa.report.data.IFormulaField;
import com.dranetor.sdk.occa.report.data.IGroupPath;
import com.dranetor.sdk.occa.report.data.SpecialFieldType;
import com.dranetor.sdk.occa.report.data.Tables;
import com.dranetor.sdk.occa.report.data.UnsupportedFeatureType;
import com.dranetor.sdk.occa.report.data.VerifyDatabaseFeedbacks;
import com.dranetor.sdk.occa.report.definition.AreaSectionKind;
import com.dranetor.sdk.occa.report.definition.IReportDefinition;
import com.dranetor.sdk.occa.report.document.IDocument;
import com.dranetor.sdk.occa.report.document.IReportDocument;
import com.dranetor.sdk.occa.report.document.IReportOptions;
import com.dranetor.sdk.occa.report.document.IReportStatistics;
import com.dranetor.sdk.occa.report.document.IRepositoryLogonInfo;
import com.dranetor.sdk.occa.report.document.ISummaryInfo;
import com.dranetor.sdk.occa.report.document.ReportDocument;
import com.dranetor.sdk.occa.report.document.ReportOptions;
import com.dranetor.sdk.occa.report.document.ReportStatistics;
import com.dranetor.sdk.occa.report.document.RepositoryLogonInfo;
import com.dranetor.sdk.occa.report.document.SummaryInfo;
import com.dranetor.sdk.occa.report.exportoptions.CharacterSeparatedValuesExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.DataOnlyExcelExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.EditableRTFExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.ExcelExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.IDataOnlyExcelExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.IExcelExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.ITextExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.PDFExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.PageBasedExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.dranetor.sdk.occa.report.exportoptions.TextExportFormatOptions;
import com.dranetor.sdk.occa.report.formulaservice.FormulaErrors;
import com.dranetor.sdk.occa.report.formulaservice.FormulaLanguageService;
import com.dranetor.sdk.occa.report.formulaservice.FormulaResult;
import com.dranetor.sdk.occa.report.formulaservice.FormulaValueType;
import com.dranetor.sdk.occa.report.lib.ControllableHelper;
import com.dranetor.sdk.occa.report.lib.DoWithoutController;
import com.dranetor.sdk.occa.report.lib.IByteArray;
import com.dranetor.sdk.occa.report.lib.IStrings;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKClientDocException;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKFormulaFieldException;
import com.dranetor.sdk.occa.report.lib.ReportSDKRuntimeException;
import com.dranetor.sdk.occa.report.lib.ReportSDKServerException;
import com.dranetor.sdk.occa.report.lib.Strings;
import com.dranetor.sdk.occa.report.lib.trace.ILogger;
import com.dranetor.sdk.occa.report.lib.trace.TraceManager;
import com.dranetor.sdk.occa.report.reportsource.IReportSource;
import com.dranetor.undomanager.IUndoManager;
import com.dranetor.undomanager.OpenParentState;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.SaveOption;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLObjectSerializer;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Besides the report API, the class takes part in Java externalization
 * (readExternal/writeExternal) and in the SDK's XML serialization (createMember, endElement,
 * save), and both routes carry a ReportClientDocumentState.
 */
public class ReportClientDocument extends ClientDocument implements IReportClientDocument, Externalizable, IXMLSerializable
{
    /**
     * Static logger, assigned in the static initializer at the end of the class and used only for
     * debug traces in teardown, initNewDocument and loadDocument.
     */
    private static final ILogger log;
    private static final long VERSION = 2L;
    /**
     * Stays null until initReportDocument fetches the report; it is replaced or cleared only
     * through setReportDocument, which also repoints the controllers at it.
     */
    private ReportDocument reportDocument = null;
    private ReportSource reportSource = new ReportSource();
    /**
     * Each controller is built with this document and, in initControllers, gets the same undo
     * manager, so an undo step can cover edits made through any of them.
     */
    private DatabaseController databaseController = new DatabaseController(this);
    private ReportDefController reportDefController = new ReportDefController(this);
    private DataDefController dataDefController = new DataDefController(this);
    private SubreportController subreportController = new SubreportController(this);
    private RowsetController rowsetController = new RowsetController(this);
    private SearchController searchController = new SearchController();
    private CustomFunctionController customFunctionController = new CustomFunctionController(this);
    private final PrintOutputController printOutputController = new PrintOutputController(this);
    /**
     * Gets the remote agent and locale like the controllers, but is never given this document.
     */
    private FormulaLanguageService formulaLanguageService = new FormulaLanguageService();
    private RepositoryService repositoryService;
    /**
     * Installed as the controller interface of the current report document in setReportDocument;
     * enableBuiltinControllers and disableBuiltinControllers switch it around bulk copies.
     */
    ReportControllerFacade builtinControllers;
    /**
     * Holds the bag handed to loadDocument, with "openreadonly" and "isremotedoc" entries added
     * there; save puts it on the report for the duration of the save, and saveToRepository
     * replaces it with the server's new UID.
     */
    private PropertyBag documentUID;
    /**
     * An empty string means no repository session; loadDocument forwards a non-empty value to the
     * server when the document opens, and checkRepositoryLogon rejects the empty value on
     * in-process servers.
     */
    private String enterpriseSessionString;
    private IDownLoadHelper downLoadHelper;
    /**
     * A single listener registered with every controller, the communication channel and the remote
     * agent; bindControllers sets and clears its document reference.
     */
    private ReportDocumentListener controllableState;
    /**
     * Non-null only when the client options enable request recording and the log file could be
     * opened.
     */
    private ITextWriter requestRecorder;
    private IRepositoryLogonInfo repositoryLogonInfo;
    /**
     * Stays null until the names are first fetched; subreportDocuments then has a key for each
     * name, whose value stays null until that subreport's client document is created.
     */
    private IStrings subreportNames;
    private HashMap subreportDocuments;
    private boolean verifyOnSetDataSource;
    private ReportClientDocumentState clientDocState;
    private static final String CLASS_TAG = "PriteRio.ReportClientDocument";
    private static final String CLIENT_DOC_STATE_TAG = "ClientDocState";
    private PropertyBag designerProperties;
    /**
     * Bit flags saved by loadDocument; initReportDocument passes them to the fetch, and
     * refreshFromServer forwards only bit 0x100000 of them.
     */
    private int openOptions;
    private boolean isNewDocument;
    /**
     * lockCount counts opens and creations, and modalCount counts modal holds; close only reaches
     * the base close once both are zero.
     */
    private int modalCount;
    private int lockCount;
    /**
     * The same literal is tested as a prefix of the server address in teardown, save, saveAs and
     * checkRepositoryLogon to detect the in-process server.
     */
    public static final String inprocConnectionString = "inproc:jrc";
    
    /**
     * Points a new document at the in-process server. A failure of setReportAppServer is reported
     * only through the assertion, so with assertions off the document is still returned.
     */
    public static ReportClientDocument createDefault() {
        final ReportClientDocument reportClientDocument = new ReportClientDocument();
        try {
            reportClientDocument.setReportAppServer("inproc:jrc");
        }
        catch (ReportSDKException ex) {
            assert false : ex;
        }
        return reportClientDocument;
    }
    
    /**
     * Builds the in-process document and then starts a new, empty report on it.
     */
    public static ReportClientDocument createReport() throws ReportSDKException {
        final ReportClientDocument default1 = createDefault();
        default1.newDocument();
        return default1;
    }
    
    /**
     * Opens the file by its absolute path with option flags 0, so none of the option bits that
     * loadDocument tests are set.
     */
    public static ReportClientDocument openReport(final File file) throws ReportSDKException {
        final ReportClientDocument default1 = createDefault();
        default1.open(file.getAbsolutePath(), 0);
        return default1;
    }
    
    /**
     * The fields are reset before initControllers runs because it calls readClientOptions, which
     * may create requestRecorder; resetting that field afterwards would lose the recorder.
     */
    public ReportClientDocument() {
        this.repositoryService = new RepositoryService(this);
        this.builtinControllers = new ReportControllerFacade(this);
        this.documentUID = null;
        this.enterpriseSessionString = "";
        this.downLoadHelper = null;
        this.controllableState = new ReportDocumentListener();
        this.requestRecorder = null;
        this.repositoryLogonInfo = null;
        this.subreportNames = null;
        this.subreportDocuments = new HashMap();
        this.verifyOnSetDataSource = true;
        this.clientDocState = null;
        this.designerProperties = null;
        this.openOptions = 0;
        this.isNewDocument = false;
        this.modalCount = 0;
        this.lockCount = 0;
        this.initControllers();
    }
    
    /**
     * Same set-up as the default constructor; the plugin is also handed to the database
     * controller, and only when it is non-null.
     */
    public ReportClientDocument(final IEnterprisePlugin enterprisePlugin) {
        super(enterprisePlugin);
        this.repositoryService = new RepositoryService(this);
        this.builtinControllers = new ReportControllerFacade(this);
        this.documentUID = null;
        this.enterpriseSessionString = "";
        this.downLoadHelper = null;
        this.controllableState = new ReportDocumentListener();
        this.requestRecorder = null;
        this.repositoryLogonInfo = null;
        this.subreportNames = null;
        this.subreportDocuments = new HashMap();
        this.verifyOnSetDataSource = true;
        this.clientDocState = null;
        this.designerProperties = null;
        this.openOptions = 0;
        this.isNewDocument = false;
        this.modalCount = 0;
        this.lockCount = 0;
        this.initControllers();
        if (enterprisePlugin != null) {
            this.databaseController.setEnterprisePlugin(enterprisePlugin);
        }
    }
    
    /**
     * Must run after the fields are set, because it reads the undo manager and the recording
     * options into the controllers and the recorder field.
     */
    private void initControllers() {
        final IUndoManager undoManager = this.getUndoManager();
        this.databaseController.setUndoManager(undoManager);
        this.reportDefController.setUndoManager(undoManager);
        this.dataDefController.setUndoManager(undoManager);
        this.subreportController.setUndoManager(undoManager);
        this.customFunctionController.setUndoManager(undoManager);
        this.printOutputController.setUndoManager(undoManager);
        this.subreportController.setDocument(this);
        this.reportSource.setClientDocument(this);
        // The search controller works through the rowset controller, so it gets that instance
        // rather than its own.
        this.searchController.setRowsetController(this.rowsetController);
        this.readClientOptions();
        // The recorder exists only if readClientOptions just opened a log, so the constructor
        // trace is written only when recording is on.
        if (this.requestRecorder != null) {
            try {
                this.requestRecorder.writeText("<Log>ReportClientDocument::Contructor</Log>");
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    // Attaches the controllers to this document (true) or detaches them again (false).
    private void bindControllers(final boolean b) {
        if (b) {
            // The listener gets its document before any controller registers it, and on unbinding
            // it is cleared only after every controller has removed it.
            this.controllableState.document = this;
            if (this.dataDefController != null) {
                this.dataDefController.addListener(this.controllableState);
                this.dataDefController.attachDocument(this);
            }
            if (this.databaseController != null) {
                this.databaseController.addListener(this.controllableState);
                this.databaseController.attachDocument(this);
            }
            if (this.rowsetController != null) {
                this.rowsetController.addListener(this.controllableState);
                this.rowsetController.attachDocument(this);
            }
            if (this.reportDefController != null) {
                this.reportDefController.addListener(this.controllableState);
                this.reportDefController.attachDocument(this);
            }
            if (this.subreportController != null) {
                this.subreportController.addListener(this.controllableState);
                this.subreportController.attachDocument(this);
            }
            if (this.customFunctionController != null) {
                this.customFunctionController.addListener(this.controllableState);
                this.customFunctionController.attachDocument(this);
            }
            if (this.printOutputController != null) {
                this.printOutputController.addListener(this.controllableState);
                this.printOutputController.attachDocument(this);
            }
        }
        else {
            if (this.dataDefController != null) {
                this.dataDefController.removeListener(this.controllableState);
                this.dataDefController.detachDocument(this);
            }
            if (this.databaseController != null) {
                this.databaseController.removeListener(this.controllableState);
                this.databaseController.detachDocument(this);
            }
            if (this.rowsetController != null) {
                this.rowsetController.removeListener(this.controllableState);
                // The rowset controller is detached through unbindReportDocument rather than
                // detachDocument, unlike the other controllers.
                this.rowsetController.unbindReportDocument(this);
            }
            if (this.reportDefController != null) {
                this.reportDefController.removeListener(this.controllableState);
                this.reportDefController.detachDocument(this);
            }
            if (this.subreportController != null) {
                this.subreportController.removeListener(this.controllableState);
                this.subreportController.detachDocument(this);
            }
            if (this.customFunctionController != null) {
                this.customFunctionController.removeListener(this.controllableState);
                this.customFunctionController.detachDocument(this);
            }
            if (this.printOutputController != null) {
                this.printOutputController.removeListener(this.controllableState);
                this.printOutputController.detachDocument(this);
            }
            this.controllableState.document = null;
        }
    }
    
    /**
     * The enter/leave pair holds nothing; it only tests that the object state allows entry and
     * rethrows a refusal as a client-document exception with the same code and message. With b
     * true, a missing report document is then fetched through initReportDocument.
     */
    private void checkState(final boolean b) throws ReportSDKException {
        final ObjectState objectState2 = this.getObjectState();
        try {
            objectState2.enter();
            objectState2.leave();
        }
        catch (ReportSDKException ex) {
            ReportSDKClientDocException.throwReportSDKClientDocException(ex.errorCode(), ex.getMessage());
        }
        if (b && !this.hasReportDocument()) {
            this.initReportDocument();
        }
    }
    
    /**
     * A state check only; unlike checkState(true), it never fetches the report.
     */
    private void verifyState() throws ReportSDKException {
        this.checkState(false);
    }
    
    @Override
    public String displayName() throws ReportSDKException {
        return this.getReportDocument().getName();
    }
    
    @Override
    public void close() throws ReportSDKException {
        // The lock is released first, so a document opened once (lockCount 1, modalCount 0) drops
        // to 0 and closes; with modalCount 1 and lockCount 1 nothing is released and the base
        // close is skipped.
        this.adjustLockCount(false);
        if (this.modalCount == 0 && this.lockCount == 0) {
            super.close();
        }
    }
    
    /**
     * Increments on true and decrements on false, never going below zero.
     */
    void adjustModalCount(final boolean b) {
        if (b) {
            ++this.modalCount;
        }
        else if (this.modalCount > 0) {
            --this.modalCount;
        }
    }
    
    /**
     * Locks can only be released down to the modal count: with lockCount 2 and modalCount 1 a
     * release gives 1, and further releases leave it at 1.
     */
    void adjustLockCount(final boolean b) {
        if (b) {
            ++this.lockCount;
        }
        else if (this.lockCount > this.modalCount) {
            --this.lockCount;
        }
    }
    
    @Override
    void teardown() throws ReportSDKException {
        if (ReportClientDocument.log.isDebugEnabled()) {
            ReportClientDocument.log.debug("doClose() is being called");
        }
        if (this.getReportAppServer().startsWith("inproc:jrc") && this.getRemoteAgent() != null) {
            this.sendRequest(4, 0, null);
        }
        this.bindControllers(false);
        this.setReportDocument((IReportDocument)null);
    }
    
    @Override
    void initNewDocument() throws ReportSDKException {
        if (ReportClientDocument.log.isDebugEnabled()) {
            ReportClientDocument.log.debug("doNew() is being called");
        }
        this.isNewDocument = true;
        this.adjustLockCount(true);
    }
    
    @Override
    void loadDocument(final PropertyBag documentUID, final int openOptions) throws ReportSDKException {
        if (ReportClientDocument.log.isDebugEnabled()) {
            ReportClientDocument.log.debug("doOpen() is being called");
        }
        this.openOptions = openOptions;
        boolean booleanValue = 0x0 != (openOptions & 0x80000);
        if (!booleanValue) {
            final String value = "openreadonly";
            if (documentUID.containsKey(value)) {
                booleanValue = documentUID.getBooleanValue(value);
            }
        }
        if (booleanValue) {
            documentUID.putBooleanValue("openreadonly", true);
        }
        // isRemoteDocument later reads this "isremotedoc" entry to send saves through the server
        // instead of the local file system.
        if (this.isCeisOrCecuidUri(documentUID.getStringValue("path"))) {
            documentUID.putBooleanValue("isremotedoc", true);
        }
        this.documentUID = documentUID;
        this.setModified(false);
        // Option bit 0x800000 refreshes the rowset controller during the open.
        if ((openOptions & 0x800000) != 0x0) {
            this.rowsetController.refresh();
        }
        // An existing repository session is forwarded before anything that could fetch the report,
        // so a fetch can already use it.
        if (this.enterpriseSessionString.length() != 0) {
            final PropertyBag propertyBag = new PropertyBag();
            propertyBag.putStringValue("enterprisesessionstring", this.enterpriseSessionString);
            this.sendRequest(346, 0, propertyBag);
        }
        // With bit 0x400000 the report is fetched now, after the logon check; fetchReportContents
        // also attaches the repository logon info under this bit. Without it the fetch waits for
        // the first checkState(true).
        if ((openOptions & 0x400000) != 0x0) {
            this.checkRepositoryLogon();
            this.initReportDocument();
        }
        final PropertyBag propertyBag2 = new PropertyBag();
        propertyBag2.putBooleanValue("UserRights", true);
        propertyBag2.putBooleanValue("Title", true);
        // Request 1004 asks for the "UserRights" and "Title" entries. The rights are ANDed with
        // the current ones, so they can only narrow: current 0b111 with 0b101 returned gives
        // 0b101.
        final ResultInfo sendRequest = this.sendRequest(1004, 0, propertyBag2);
        if (sendRequest != null && sendRequest.getResultObj() != null) {
            final PropertyBag propertyBag3 = (PropertyBag)sendRequest.getResultObj();
            if (propertyBag3.containsKey("UserRights")) {
                final int intValue = propertyBag3.getIntValue("UserRights");
                this.getRemoteAgent().getSecurityContext().setUserRights(this.getRemoteAgent().getSecurityContext().getUserRights() & intValue);
            }
            if (propertyBag3.containsKey("Title")) {
                final String stringValue = propertyBag3.getStringValue("Title");
                this.getRemoteAgent().getSecurityContext().setRptInfoObjectTitle(stringValue);
            }
        }
        // The open takes one lock, which close releases.
        this.adjustLockCount(true);
    }
    
    /**
     * The order matters: the contents are fetched and installed, then the UID and read-only bit,
     * new-document defaults, rowset options and the report path special field are applied, and the
     * controllers are bound last, once the document is fully set up.
     */
    private void initReportDocument() throws ReportSDKException {
        this.fetchReportContents(this.openOptions);
        this.reportDocument.setUID(this.documentUID);
        // The "openreadonly" entry loadDocument leaves in the UID becomes bit 0x1 of the options,
        // the one hasReadOnlyOption tests.
        if (this.documentUID != null && this.documentUID.containsKey("openreadonly") && this.documentUID.getBooleanValue("openreadonly")) {
            this.reportDocument.setOptions(this.reportDocument.getOptions() | 0x1);
        }
        if (this.isNewDocument) {
            this.reportDocument.getUID().put("ext", ".rpt");
            this.reportDocument.setMajorVersion(10);
            this.reportDocument.setMinorVersion(0);
        }
        this.applyReportOptionsToRowset(this.isNewDocument);
        this.updateReportPath();
        this.bindControllers(true);
    }
    
    /**
     * Every request first initializes the agent. A failed result code becomes an exception
     * localized to this document, so callers only see results that did not fail, though their
     * result object can still be null.
     */
    ResultInfo sendRequest(final int n, final int n2, final IXMLSerializable xmlSerializable) throws ReportSDKException {
        final RemoteAgent remoteAgent = this.getRemoteAgent();
        remoteAgent.initialize();
        final ResultInfo sendRequest = remoteAgent.requestWithPriority(n, n2, xmlSerializable, RequestPriority.NORMAL);
        if (ResultCode.FAILED(sendRequest.getResultCode())) {
            ExceptionHelper.throwResultInfoException(sendRequest, this.getLocale());
        }
        return sendRequest;
    }
    
    /**
     * Saves through the server under the report's current name, with no parent folder and
     * overwrite on; the version numbers are copied back only when a result bag is returned.
     */
    void saveAsDataDocument() throws ReportSDKException {
        final int n = 0;
        final SaveAsDataDocumentRequest saveAsDataDocumentRequest = new SaveAsDataDocumentRequest();
        saveAsDataDocumentRequest.setID(RequestID.saveAsDataDocumentRequest);
        saveAsDataDocumentRequest.setOptions(n);
        saveAsDataDocumentRequest.setDisplayName(this.reportDocument.getName());
        saveAsDataDocumentRequest.setParentFolderUID(null);
        saveAsDataDocumentRequest.setOverwrite(true);
        saveAsDataDocumentRequest.setSummaryInfo(this.reportDocument.getSummaryInfo());
        final PropertyBag propertyBag = (PropertyBag)this.sendRequest(147, n, saveAsDataDocumentRequest).getResultObj();
        if (propertyBag != null) {
            this.reportDocument.setMajorVersion((Integer)propertyBag.get("MajorVersion"));
            this.reportDocument.setMinorVersion((Integer)propertyBag.get("MinorVersion"));
        }
    }
    
    /**
     * Bit 0x1 of n allows overwriting. With a parent bag the target is that folder plus the name,
     * with ".rpt" appended unless the trimmed, lower-cased name already ends in it: "Sales"
     * becomes "Sales.rpt" and "Q1.RPT" is kept. Without a bag the report's UID path is used.
     */
    private void saveToFile(final String s, final PropertyBag propertyBag, final int n) throws IOException, ReportSDKException {
        final boolean b = 0x0 != (n & 0x1);
        boolean b2 = false;
        String s2 = "";
        String path;
        if (propertyBag != null) {
            b2 = true;
            String substring = (String)propertyBag.get("path");
            if (substring.startsWith("rassdk://")) {
                s2 = "rassdk://";
                substring = substring.substring("rassdk://".length());
            }
            final String s4 = s.trim().toLowerCase();
            final String s5;
            if (s4.length() >= ".rpt".length() && s4.indexOf(".rpt") == s4.length() - ".rpt".length()) {
                s5 = s;
            }
            else {
                s5 = s + ".rpt";
            }
            final File file = new File(substring, s5);
            path = file.getPath();
            // An existing file is refused unless bit 0x1 allows overwriting, before any request is
            // sent.
            if (!b && file.exists()) {
                ReportSDKClientDocException.throwReportSDKClientDocException(-2147215359, SDKResourceManager.getString("Error_FileExists", this.getLocale()));
            }
        }
        else {
            path = (String)this.reportDocument.getUID().get("path");
        }
        // Strips the prefix again for the no-bag case, where the path came from the UID.
        final String s6 = "rassdk://";
        if (path.startsWith(s6)) {
            s2 = s6;
            path = path.substring(s6.length());
        }
        final File file2 = new File(path);
        // An existing file that is not writable is refused before the server serializes anything.
        if (file2.exists() && !file2.canWrite()) {
            ReportSDKClientDocException.throwReportSDKClientDocException(-2147215345, SDKResourceManager.getString("Error_DocIsReadOnly", this.getLocale()));
        }
        final int n2 = 0;
        final SaveAsDataDocumentRequest saveAsDataDocumentRequest = new SaveAsDataDocumentRequest();
        saveAsDataDocumentRequest.setID(RequestID.saveAttachedDocumentRequest);
        saveAsDataDocumentRequest.setOptions(n2);
        saveAsDataDocumentRequest.setDisplayName((s != null) ? s : this.reportDocument.getName());
        saveAsDataDocumentRequest.setParentFolderUID(propertyBag);
        saveAsDataDocumentRequest.setOverwrite(true);
        if (this.hasReportDocument()) {
            saveAsDataDocumentRequest.setSummaryInfo(this.reportDocument.getSummaryInfo());
        }
        // The server returns the serialized report under "SerializedDocument"; the bytes are
        // written to the path here, and the same bag supplies the new version numbers.
        final PropertyBag propertyBag2 = (PropertyBag)this.sendRequest(174, n2, saveAsDataDocumentRequest).getResultObj();
        final byte[] bytes = ((IByteArray)propertyBag2.get("SerializedDocument")).getBytes();
        FileUtil.writeFileSafely(bytes, path);
        // Only a save to a new location (a bag was given) renames the report and replaces its UID
        // with a local, writable path; a plain save keeps the UID it had.
        if (b2) {
            final PropertyBag propertyBag3 = new PropertyBag();
            propertyBag3.putBooleanValue("isremotedoc", false);
            propertyBag3.putBooleanValue("openreadonly", false);
            propertyBag3.put("path", s2 + path);
            this.reportDocument.setName(s);
            this.reportDocument.setUID(propertyBag3);
            this.reportDocument.getUID().put("ext", ".rpt");
        }
        this.reportDocument.setMajorVersion((Integer)propertyBag2.get("MajorVersion"));
        this.reportDocument.setMinorVersion((Integer)propertyBag2.get("MinorVersion"));
    }
    
    /**
     * Overwrite follows bit 0x1 of n. A null result raises a server exception; otherwise the
     * returned "DocumentUID", tagged with ".rpt", becomes both documentUID and the report's UID.
     */
    private void saveToRepository(final String displayName, final PropertyBag parentFolderUID, final int n) throws ReportSDKException {
        final int n2 = 0;
        final SaveAsDataDocumentRequest saveAsDataDocumentRequest = new SaveAsDataDocumentRequest();
        saveAsDataDocumentRequest.setID(RequestID.saveAsDataDocumentRequest);
        saveAsDataDocumentRequest.setOptions(n2);
        saveAsDataDocumentRequest.setDisplayName(displayName);
        saveAsDataDocumentRequest.setParentFolderUID(parentFolderUID);
        if (this.reportDocument != null) {
            saveAsDataDocumentRequest.setSummaryInfo(this.reportDocument.getSummaryInfo());
        }
        if (0x0 != (n & 0x1)) {
            saveAsDataDocumentRequest.setOverwrite(true);
        }
        else {
            saveAsDataDocumentRequest.setOverwrite(false);
        }
        final PropertyBag propertyBag = (PropertyBag)this.sendRequest(146, n2, saveAsDataDocumentRequest).getResultObj();
        if (propertyBag == null) {
            ReportSDKServerException.throwReportSDKServerException(-2147217405, SDKResourceManager.getString("Error_NullResultInfo", this.getLocale()));
        }
        final PropertyBag documentUID = (PropertyBag)propertyBag.get("DocumentUID");
        documentUID.put("ext", ".rpt");
        this.documentUID = documentUID;
        if (this.reportDocument != null) {
            this.reportDocument.setName((String)propertyBag.get("DisplayName"));
            this.reportDocument.setUID(documentUID);
            this.reportDocument.setMajorVersion((Integer)propertyBag.get("MajorVersion"));
            this.reportDocument.setMinorVersion((Integer)propertyBag.get("MinorVersion"));
        }
    }
    
    /**
     * Sends request 261 with the open options; the repository logon goes along only under bit
     * 0x400000, and the returned report replaces the current one through setReportDocument.
     */
    private void fetchReportContents(final int options) throws ReportSDKException {
        final int n = 261;
        final FetchDataDocumentRequest fetchDataDocumentRequest = new FetchDataDocumentRequest();
        fetchDataDocumentRequest.setID(RequestID.fetchReportContents);
        fetchDataDocumentRequest.setDocumentUID(null);
        fetchDataDocumentRequest.setOptions(options);
        if ((options & 0x400000) != 0x0) {
            fetchDataDocumentRequest.setRepositoryLogon(this.repositoryLogonInfo);
        }
        this.setReportDocument((IReportDocument)this.sendRequest(n, options, fetchDataDocumentRequest).getResultObj());
    }
    
    /**
     * Checks the state and then initializes the agent, the same step sendRequest takes before
     * every request.
     */
    public void flushRequests() throws ReportSDKException {
        this.verifyState();
        this.getRemoteAgent().initialize();
    }
    
    /**
     * Fetches the report if needed and reloads the controller's custom functions from the current
     * data definition on each call.
     */
    public CustomFunctionController getCustomFunctionController() throws ReportSDKException {
        this.customFunctionController.setCustomFunctions(this.getReportDocument().getDataDefinition().getCustomFunctions());
        return this.customFunctionController;
    }
    
    public IDatabase getDatabase() throws ReportSDKException {
        return this.getReportDocument().getDatabase();
    }
    
    /**
     * This getter and the others that call checkState(true) fetch the report on first use; those
     * using verifyState return the controller without fetching.
     */
    public DatabaseController getDatabaseController() throws ReportSDKException {
        this.checkState(true);
        return this.databaseController;
    }
    
    public DataDefController getDataDefController() throws ReportSDKException {
        this.checkState(true);
        return this.dataDefController;
    }
    
    public IDataDefinition getDataDefinition() throws ReportSDKException {
        return this.getReportDocument().getDataDefinition();
    }
    
    /**
     * A state failure gives null instead of an exception; getRepositoryService and getReportSource
     * behave the same way.
     */
    public FormulaLanguageService getFormulaLanguageService() {
        try {
            this.checkState(false);
        }
        catch (ReportSDKException ex) {
            return null;
        }
        return this.formulaLanguageService;
    }
    
    public RepositoryService getRepositoryService() {
        try {
            this.checkState(false);
        }
        catch (ReportSDKException ex) {
            return null;
        }
        return this.repositoryService;
    }
    
    public PrintOutputController getPrintOutputController() throws ReportSDKException {
        this.verifyState();
        return this.printOutputController;
    }
    
    /**
     * Reports false while no report document is loaded.
     */
    private boolean hasReadOnlyOption() {
        return this.reportDocument != null && 0x0 != (this.reportDocument.getOptions() & 0x1);
    }
    
    public ReportDefController getReportDefController() throws ReportSDKException {
        this.checkState(true);
        return this.reportDefController;
    }
    
    public ReportDocument getReportDocument() throws ReportSDKException {
        this.checkState(true);
        return this.reportDocument;
    }
    
    /**
     * Creates a new AdvancedReportSource on every call, unlike getDefaultReportSource, which
     * returns the shared field.
     */
    public IReportSource getReportSource() {
        try {
            this.verifyState();
        }
        catch (ReportSDKException ex) {
            return null;
        }
        return new AdvancedReportSource(this);
    }
    
    protected IReportSource getDefaultReportSource() {
        return this.reportSource;
    }
    
    /**
     * Created empty on first request; fetchReportContents sends this object when option bit
     * 0x400000 is set.
     */
    public IRepositoryLogonInfo getRepositoryLogonInfo() {
        if (this.repositoryLogonInfo == null) {
            this.repositoryLogonInfo = new RepositoryLogonInfo();
        }
        return this.repositoryLogonInfo;
    }
    
    public RowsetController getRowsetController() throws ReportSDKException {
        this.verifyState();
        return this.rowsetController;
    }
    
    public SearchController getSearchController() throws ReportSDKException {
        this.verifyState();
        return this.searchController;
    }
    
    public SubreportController getSubreportController() throws ReportSDKException {
        this.checkState(true);
        return this.subreportController;
    }
    
    /**
     * HTTP paths cannot be written directly, so a fresh temp file names the target in the temp
     * folder. For other paths the caller's bag itself is reused and gets a "name" entry added.
     */
    private PropertyBag prepareSaveBag(final PropertyBag propertyBag, final String s) throws IOException {
        final int n = isHttpPath((String)propertyBag.get("path")) ? 1 : 0;
        PropertyBag propertyBag2 = null;
        if (n != 0) {
            // The temp file exists only to supply a unique name in the temp folder. Because the
            // returned bag is not the caller's, saveAs sees different content and forces overwrite
            // bit 0x1.
            final File tempFile = File.createTempFile("~sa", null);
            tempFile.deleteOnExit();
            propertyBag2 = new PropertyBag();
            propertyBag2.put("path", tempFile.getParent());
            propertyBag2.put("name", tempFile.getName());
        }
        else {
            propertyBag2 = propertyBag;
            propertyBag2.put("name", s);
        }
        return propertyBag2;
    }
    
    /**
     * The recording log is named output directory + "/" + the recorder's hash code + ".log"; if it
     * cannot be opened, recording stays off.
     */
    private void readClientOptions() {
        ClientSDKOptions.readClientSDKOptions();
        this.verifyOnSetDataSource = ClientSDKOptions.m_VerifyDatabaseOnSetDataSource;
        if (ClientSDKOptions.m_RequestRecordingOptions != null && ClientSDKOptions.m_RequestRecordingOptions.m_RecordRequests) {
            this.requestRecorder = new RequestRecorder();
            final StringBuffer sb = new StringBuffer(ClientSDKOptions.m_RequestRecordingOptions.m_RecordRequestsOutputDir);
            sb.append("/");
            sb.append(this.requestRecorder.hashCode());
            sb.append(".log");
            try {
                ((RequestRecorder)this.requestRecorder).open(sb.toString());
            }
            catch (IOException ex) {
                this.requestRecorder = null;
            }
        }
    }
    
    @Override
    void initializeServerConnection() throws ReportSDKException {
        super.initializeServerConnection();
        final RemoteAgent remoteAgent = this.getRemoteAgent();
        if (remoteAgent != null) {
            final CommunicationChannel channel = remoteAgent.getCommunicationChannel();
            if (channel != null) {
                if (this.requestRecorder != null) {
                    try {
                        this.requestRecorder.writeText("<ReportAppServer>");
                        this.requestRecorder.writeText(this.getReportAppServer());
                        this.requestRecorder.writeText("</ReportAppServer>");
                        channel.setRecordingWriter(this.requestRecorder);
                        channel.setRecording(true);
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                channel.addListener(this.controllableState);
                this.reportDefController.attachChannel(channel);
            }
            remoteAgent.addEventListener(this.controllableState);
        }
        if (this.reportSource != null) {
            this.reportSource.setRemoteAgent(remoteAgent);
        }
        if (this.databaseController != null) {
            this.databaseController.setRemoteAgent(remoteAgent);
        }
        if (this.reportDefController != null) {
            this.reportDefController.setRemoteAgent(remoteAgent);
        }
        if (this.dataDefController != null) {
            this.dataDefController.setRemoteAgent(remoteAgent);
        }
        if (this.subreportController != null) {
            this.subreportController.setRemoteAgent(remoteAgent);
        }
        if (this.rowsetController != null) {
            this.rowsetController.setRemoteAgent(remoteAgent);
        }
        if (this.searchController != null) {
            this.searchController.setRemoteAgent(remoteAgent);
        }
        if (this.customFunctionController != null) {
            this.customFunctionController.setRemoteAgent(remoteAgent);
        }
        if (this.printOutputController != null) {
            this.printOutputController.setRemoteAgent(remoteAgent);
        }
        if (this.formulaLanguageService != null) {
            this.formulaLanguageService.setRemoteAgent(remoteAgent);
        }
        if (this.repositoryService != null) {
            this.repositoryService.setRemoteAgent(remoteAgent);
        }
    }
    
    /**
     * Copies the rowset limits and batch settings from the report options into the rowset
     * controller; the report style is applied to the definition only for new documents.
     */
    private void applyReportOptionsToRowset(final boolean b) throws ReportSDKException {
        final IReportOptions reportOptions = this.reportDocument.getReportOptions();
        if (reportOptions != null) {
            this.rowsetController.setMaxNumOfRecords(reportOptions.getMaxNumOfRecords());
            this.rowsetController.setRowsetBatchSize(reportOptions.getRowsetBatchSize());
            this.rowsetController.setDefaultNumOfBrowsingRecords(reportOptions.getNumOfBrowsingRecords());
            this.rowsetController.setNumOfCachedBatches(reportOptions.getNumOfCachedBatches());
            if (b) {
                final IReportDefinition reportDefinition = this.reportDocument.getReportDefinition();
                if (reportDefinition != null) {
                    reportDefinition.setReportStyle(reportOptions.getReportStyle());
                }
            }
        }
    }
    
    private void updateReportPath() {
        if (this.reportDocument == null) {
            return;
        }
        String s = this.reportDocument.getUID().getStringValue("path");
        if (s == null) {
            s = "";
        }
        if (s.startsWith("rassdk://")) {
            s = s.substring("rassdk://".length());
        }
        this.rowsetController.setSpecialFieldValue(SpecialFieldType.reportPath, s);
    }
    
    DatabaseController getDatabaseControllerInternal() {
        return this.databaseController;
    }
    
    DataDefController getDataDefControllerInternal() {
        return this.dataDefController;
    }
    
    ReportDefController getReportDefControllerInternal() {
        return this.reportDefController;
    }
    
    RowsetController getRowsetControllerInternal() {
        return this.rowsetController;
    }
    
    SubreportController getSubreportControllerInternal() {
        return this.subreportController;
    }
    
    /**
     * A request is cachable only when option bit 0x400000 is clear.
     */
    public boolean isCachable(final int n) {
        return (n & 0x400000) == 0x0;
    }
    
    /**
     * Fetches the report through path() and treats a null or empty path as none.
     */
    private boolean hasPath() throws ReportSDKException {
        final String path = this.path();
        return path != null && path.length() > 0;
    }
    
    /**
     * Only an explicit true "isremotedoc" entry counts; a missing entry or a missing UID means
     * local.
     */
    private boolean isRemoteDocument() {
        if (this.reportDocument != null) {
            final PropertyBag uid = this.reportDocument.getUID();
            if (uid != null) {
                final Boolean b = (Boolean)uid.get("isremotedoc");
                return b != null && (boolean)b;
            }
        }
        return false;
    }
    
    /**
     * Open means the object state value is 0.
     */
    public boolean isOpen() throws ReportSDKException {
        return this.getObjectState().getObjectState() == 0;
    }
    
    /**
     * Fetches the report first, so the read-only bit is tested on a loaded document.
     */
    @Override
    public boolean isReadOnly() throws ReportSDKException {
        this.checkState(true);
        return this.hasReadOnlyOption();
    }
    
    private static boolean isHttpPath(final String s) {
        final String s1 = s.toLowerCase();
        return s1.startsWith("http://") || s1.startsWith("https://");
    }
    
    /**
     * Each of these notifications marks the document modified before telling listeners which
     * property changed.
     */
    void fireDataDefinitionChanged() {
        this.setModified(true);
        this.firePropertyChanged(new ClientDocumentEvent(this, "DataDefinition"));
    }
    
    void fireDatabaseChanged() {
        this.setModified(true);
        this.firePropertyChanged(new ClientDocumentEvent(this, "Database"));
    }
    
    void fireDataDefinitionChangedAgain() {
        this.setModified(true);
        this.firePropertyChanged(new ClientDocumentEvent(this, "DataDefinition"));
    }
    
    void fireReportDefinitionChanged() {
        this.setModified(true);
        this.firePropertyChanged(new ClientDocumentEvent(this, "ReportDefinition"));
    }
    
    /**
     * A print options change is reported both as "PrintOptions" and as "ReportDefinition", plus a
     * typed change event.
     */
    void firePrintOptionsChanged() {
        this.setModified(true);
        this.firePropertyChanged(new ClientDocumentEvent(this, "PrintOptions"));
        this.firePropertyChanged(new ClientDocumentEvent(this, "ReportDefinition"));
        this.fireChanged(new AdvancedClientDocumentEvent(this, ClientDocumentChangeType.printOptions, null, null, null));
    }
    
    @Override
    public String path() throws ReportSDKException {
        final ObjectState objectState2 = this.getObjectState();
        PropertyBag propertyBag = null;
        try {
            objectState2.enter();
            propertyBag = this.UID();
            objectState2.leave();
        }
        catch (ReportSDKException ex) {
            ReportSDKClientDocException.throwReportSDKClientDocException(ex.errorCode(), ex.getMessage());
        }
        return (String)propertyBag.get("path");
    }
    
    /**
     * Replays recorded requests through the channel under the agent's security context; any
     * failure is swallowed, and without an agent or channel nothing happens.
     */
    public void playBackRequests(final String s, final String s2) {
        final RemoteAgent remoteAgent = this.getRemoteAgent();
        try {
            if (remoteAgent != null) {
                final CommunicationChannel channel = remoteAgent.getCommunicationChannel();
                if (channel != null) {
                    channel.playback(s, s2, remoteAgent.getSecurityContext());
                }
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Expects one byte array holding XML saved with the same serializer options that writeExternal
     * uses; any read or parse error becomes an IOException with a localized message.
     */
    @Override
    public void readExternal(final ObjectInput objectInput) throws IOException, ClassNotFoundException {
        final XMLObjectSerializer xmlObjectSerializer = new XMLObjectSerializer();
        final SaveOption saveOption = xmlObjectSerializer.getSaveOption();
        saveOption.setExcludeNullObjects(true);
        saveOption.setSkipWritingIdenticalObject(true);
        ReportClientDocumentState loadedObject = null;
        try {
            final byte[] array = (byte[])objectInput.readObject();
            loadedObject = (ReportClientDocumentState)xmlObjectSerializer.load(new ByteArrayInputStream(array));
        }
        catch (Exception ex) {
            final String string = SDKResourceManager.getString("Error_CannotRecoverDocumentState", this.getLocale());
            throw new IOException(string);
        }
        try {
            this.restoreState(loadedObject);
        }
        catch (ReportSDKException ex2) {
            throw new IOException(ex2.getMessage());
        }
    }
    
    private void restoreState(final ReportClientDocumentState state) throws ReportSDKException {
    }
    
    /**
     * On the in-process server a repository session is required first; the refresh then runs with
     * only the repository flag set, which also discards the undo history.
     */
    public void refreshRepositoryObjects() throws ReportSDKException {
        this.checkRepositoryLogon();
        this.refreshFromServer(false, false, true);
    }
    
    /**
     * Leaves the object state on both the success and the failure path.
     */
    public void refreshReportDocument() throws ReportSDKException {
        final ObjectState objectState2 = this.getObjectState();
        objectState2.enter();
        try {
            this.refreshFromServer(false, false, false);
        }
        catch (ReportSDKException ex) {
            objectState2.leave();
            throw ex;
        }
        objectState2.leave();
    }
    
    /**
     * b clears "UpdateOnly" and also refreshes the subreports, b2 is sent as
     * "VerifyChangedDataSourceOnly", and b3 as "RefreshRepository". For example
     * refreshReportDocument passes (false, false, false): UpdateOnly true, undo history kept, no
     * subreport refresh.
     */
    void refreshFromServer(final boolean b, final boolean b2, final boolean b3) throws ReportSDKException {
        this.getRemoteAgent().initialize();
        final PropertyBag propertyBag = new PropertyBag();
        // A full or repository refresh replaces document state the undo units refer to, so the
        // history is dropped first.
        if (b || b3) {
            final IUndoManager undoManager = this.getUndoManager();
            // A disabled undo manager holds no units to discard (and refuses the call).
            if (undoManager != null && undoManager.getOpenParentState() != OpenParentState.DISABLED) {
                undoManager.discardFrom(null);
            }
        }
        propertyBag.putBooleanValue("UpdateOnly", !b);
        propertyBag.putBooleanValue("RefreshRepository", b3);
        propertyBag.putBooleanValue("VerifyChangedDataSourceOnly", b2);
        int n = 0;
        // Of the open options only bit 0x100000 is forwarded, as "FetchReportDefinition".
        if ((this.openOptions & 0x100000) != 0x0) {
            n |= 0x100000;
        }
        propertyBag.putIntValue("FetchReportDefinition", n);
        final ResultInfo sendRequest = this.sendRequest(202, 0, propertyBag);
        Object resultObj = null;
        resultObj = sendRequest.getResultObj();
        // The server's report is copied into the live objects, all three parts included, and the
        // document is marked modified; a null result changes nothing.
        if (resultObj != null) {
            this.copyReportDocument((IReportDocument)resultObj, true);
            this.setModified(true);
        }
        if (b) {
            this.refreshSubreports();
        }
    }
    
    /**
     * Only subreports whose client document has been created are refreshed; names still mapped to
     * null are skipped.
     */
    private void refreshSubreports() throws ReportSDKException {
        if (this.subreportDocuments == null) {
            return;
        }
        final Iterator iterator = this.subreportDocuments.keySet().iterator();
        while (iterator.hasNext()) {
            final Object value = this.subreportDocuments.get(iterator.next());
            if (value != null && value instanceof SubreportClientDocument) {
                ((SubreportClientDocument)value).refreshFromMainReport();
            }
        }
    }
    
    void onRemoteEventIgnored(final RemoteAgentEvent remoteAgentEvent) {
    }
    
    /**
     * Any remote agent event drops the undo history, unless the undo manager is disabled.
     */
    void onRemoteAgentEvent(final RemoteAgentEvent remoteAgentEvent) {
        if (this.getUndoManager() != null && this.getUndoManager().getOpenParentState() != OpenParentState.DISABLED) {
            this.getUndoManager().discardFrom(null);
        }
    }
    
    /**
     * Only a refresh marks the document modified; other change types are ignored.
     */
    void setCacheStatus(final IGroupPath groupPath, final CacheStatusChangeType changeType) {
        if (changeType == CacheStatusChangeType.refresh) {
            this.setModified(true);
        }
    }
    
    void setCacheStatusPending(final IGroupPath groupPath, final CacheStatusChangeType changeType) {
    }
    
    @Override
    public void save() throws IOException, ReportSDKException {
        this.checkState(true);
        if (this.firePreSaving(new ClientDocumentEvent(this, null))) {
            return;
        }
        if (!this.hasPath() || this.reportDocument == null) {
            ReportSDKClientDocException.throwReportSDKClientDocException(-2147215347, SDKResourceManager.getString("Error_NoDocument", this.getLocale()));
        }
        if (this.hasReadOnlyOption()) {
            ReportSDKClientDocException.throwReportSDKClientDocException(-2147215345, SDKResourceManager.getString("Error_DocIsReadOnly", this.getLocale()));
        }
        // For the duration of the save the report carries the UID from open time (documentUID);
        // its current UID is put back on both success and failure.
        final PropertyBag uid = this.reportDocument.getUID();
        this.reportDocument.setUID(this.documentUID);
        try {
            this.fireSaving(new ClientDocumentEvent(this, null));
            final String reportAppServer = this.getReportAppServer();
            // On the in-process or "localhost" server, and for remote documents, the server saves
            // the report; otherwise saveToFile rewrites the local file at the UID path, overwrite
            // allowed.
            final boolean b = reportAppServer.startsWith("inproc:jrc") || reportAppServer.equals("localhost");
            if (this.isRemoteDocument() || b) {
                this.saveAsDataDocument();
            }
            else {
                this.saveToFile(null, null, 1);
            }
            this.reportDocument.setUID(uid);
        }
        catch (ReportSDKException | IOException ex) {
            this.reportDocument.setUID(uid);
            throw ex;
        }
        // Only after a successful save: the download helper learns the path, the reportPath field
        // is refreshed, and the modified flags are cleared.
        this.notifyDownloadHelper();
        this.updateReportPath();
        this.setModified(false);
        super.modifiedUntilSaved = false;
        this.fireSaved(new ClientDocumentEvent(this, null));
    }
    
    @Override
    public void saveAs(final String s, final Object o, final int n) throws ReportSDKException, IOException {
        final ObjectState objectState2 = this.getObjectState();
        try {
            objectState2.enter();
        }
        catch (ReportSDKException ex) {
            ReportSDKClientDocException.throwReportSDKClientDocException(ex.errorCode(), ex.getMessage());
        }
        if (this.firePreSaving(new ClientDocumentEvent(this, null))) {
            objectState2.leave();
            return;
        }
        // Null checks come after the pre-saving event, so a cancelling listener never sees them.
        if (o == null) {
            objectState2.leave();
            throw new NullPointerException(SDKResourceManager.getStringWithParams("Error_VariableIsNull", this.getLocale(), new Object[] { "parentFolderPath" }));
        }
        final PropertyBag propertyBag = this.toPropertyBag(o);
        if (s == null) {
            objectState2.leave();
            throw new NullPointerException(SDKResourceManager.getStringWithParams("Error_VariableIsNull", this.getLocale(), new Object[] { "displayName" }));
        }
        try {
            this.fireSaving(new ClientDocumentEvent(this, null));
            // The name travels in the bag only as far as here; it is removed so the bag sent as
            // the parent folder describes just the location.
            final PropertyBag saveBag = this.prepareSaveBag(propertyBag, s);
            final String s2 = (String)saveBag.get("name");
            saveBag.remove("name");
            boolean booleanValue = false;
            final Boolean b = (Boolean)saveBag.get("isremotedoc");
            if (b != null) {
                booleanValue = b;
            }
            int n2 = n;
            // When the prepared bag's content differs from the caller's, as with the temp-file bag
            // for HTTP paths, overwrite bit 0x1 is forced.
            if (!saveBag.hasContent(propertyBag)) {
                n2 |= 0x1;
            }
            final String reportAppServer = this.getReportAppServer();
            final boolean b2 = reportAppServer.startsWith("inproc:jrc") || reportAppServer.equals("localhost");
            if (b2) {
                final String s3 = (String)saveBag.get("path");
                if (s3 != null && s3.startsWith("rassdk://")) {
                    saveBag.put("path", s3.substring("rassdk://".length()));
                }
            }
            // Remote documents and the in-process or local server save to the repository;
            // everything else goes to a file.
            if (booleanValue || b2) {
                this.saveToRepository(s2, saveBag, n2);
            }
            else {
                this.saveToFile(s2, saveBag, n2);
            }
            // Clearing bit 0x1 makes the saved copy writable even if the document was opened
            // read-only.
            if (this.reportDocument != null) {
                final int options = this.reportDocument.getOptions();
                this.reportDocument.setOptions(options & 0xFFFFFFFE);
            }
            this.updateReportPath();
            this.setModified(false);
            super.modifiedUntilSaved = false;
            this.fireSaved(new ClientDocumentEvent(this, null));
            objectState2.leave();
        }
        catch (ReportSDKException ex2) {
            objectState2.leave();
            throw ex2;
        }
        catch (IOException ex3) {
            objectState2.leave();
            throw ex3;
        }
    }
    
    @Override
    public void setLocale(Locale default1) throws ReportSDKException {
        if (this.isOpen()) {
            ReportSDKClientDocException.throwReportSDKClientDocException(-2147215348, SDKResourceManager.getString("Error_CannotChangeDocLocale", this.getLocale()));
        }
        this.firePropertyChanging(new ClientDocumentEvent(this, "locale"));
        if (default1 == null) {
            default1 = Locale.getDefault();
        }
        super.setLocale(default1);
        this.reportSource.setLocale(default1);
        this.databaseController.setLocale(default1);
        this.reportDefController.setLocale(default1);
        this.dataDefController.setLocale(default1);
        this.subreportController.setLocale(default1);
        this.rowsetController.setLocale(default1);
        this.searchController.setLocale(default1);
        this.customFunctionController.setLocale(default1);
        this.printOutputController.setLocale(default1);
        this.formulaLanguageService.setLocale(default1);
        this.repositoryService.setLocale(default1);
        this.firePropertyChanged(new ClientDocumentEvent(this, "locale"));
    }
    
    /**
     * The old report is detached from the controller facade and every controller's reference is
     * cleared before the new one is wired in; the facade is installed last, so the new report has
     * no controller while the controllers are repointed.
     */
    private void setReportDocument(final IReportDocument reportDocument) {
        if (this.reportDocument != null) {
            this.reportDocument.getControllableMixin().setControllerInterface(null);
            this.reportDocument = null;
            this.databaseController.setReportDocument((IReportDocument)null);
            this.reportDefController.setReportDefinition((IReportDefinition)null);
            this.dataDefController.setDataDefinition(null);
            this.dataDefController.setDatabase((IDatabase)null);
            this.dataDefController.setReportDocument(null);
            this.rowsetController.setDataDefinition((IDataDefinition)null);
            this.reportSource.setClientDocument((ReportClientDocument)null);
        }
        if (reportDocument != null) {
            this.reportDocument = (ReportDocument)reportDocument;
            this.databaseController.setReportDocument(this.reportDocument);
            this.reportDefController.setReportDefinition(this.reportDocument.getReportDefinition());
            this.dataDefController.setDataDefinition(this.reportDocument.getDataDefinition());
            this.dataDefController.setDatabase(this.reportDocument.getDatabase());
            this.dataDefController.setReportDocument(this.reportDocument);
            this.rowsetController.setDataDefinition(this.reportDocument.getDataDefinition());
            this.reportDocument.getControllableMixin().setControllerInterface(this.builtinControllers);
        }
    }
    
    /**
     * Does nothing without a report. Options with the same content return early without marking
     * the document modified. New options are set locally before request 156 and the old ones are
     * restored if the request fails, and null options fetch the server's options instead.
     */
    private void updateReportOptions(final IReportOptions reportOptions) throws ReportSDKException {
        final IReportOptions reportOptions2 = null;
        if (this.reportDocument == null) {
            return;
        }
        final IReportOptions reportOptions3 = this.reportDocument.getReportOptions();
        try {
            if (reportOptions != null) {
                if (reportOptions3.hasContent(reportOptions)) {
                    return;
                }
                this.reportDocument.setReportOptions(reportOptions);
                final int modifyReportOptions = 156;
                final int options = 0;
                final ModifyObjectRequest modifyObjectRequest = new ModifyObjectRequest();
                modifyObjectRequest.setID(RequestID.from_int(modifyReportOptions));
                modifyObjectRequest.setReqObject((ReportOptions)reportOptions);
                this.sendRequest(modifyReportOptions, options, modifyObjectRequest);
            }
            else {
                final int getReportOptions = 156;
                final int options2 = 0;
                final ModifyObjectRequest modifyObjectRequest2 = new ModifyObjectRequest();
                modifyObjectRequest2.setID(RequestID.from_int(getReportOptions));
                final ResultInfo sendRequest = this.sendRequest(getReportOptions, options2, modifyObjectRequest2);
                assert sendRequest.getResultObj() instanceof IReportOptions;
                final IReportOptions reportOptions4 = (IReportOptions)sendRequest.getResultObj();
                this.reportDocument.setReportOptions(reportOptions4);
            }
            this.setModified(true);
        }
        catch (ReportSDKException ex) {
            this.reportDocument.setReportOptions(reportOptions3);
            throw ex;
        }
    }
    
    /**
     * The report document is fetched on demand, and a fetch error is rethrown as a runtime exception.
     */
    public IReportOptions getReportOptions() {
        IReportDocument reportDocument = null;
        try {
            reportDocument = this.getReportDocument();
        }
        catch (ReportSDKException ex) {
            throw new ReportSDKRuntimeException(ex.getMessage(), ex);
        }
        return reportDocument.getReportOptions();
    }
    
    /**
     * Goes through the undo manager, so the change can be undone: the commit bag holds the new
     * options, the rollback bag the current ones.
     */
    public void modifyReportOptions(final IReportOptions reportOptions) throws ReportSDKException {
        try {
            this.recordReportOptionsChange(this.getReportOptions(), reportOptions);
        }
        catch (ReportSDKException ex) {
            ReportSDKClientDocException.throwReportSDKClientDocException(ex.errorCode(), ex.getMessage());
        }
    }
    
    /**
     * Both bags use the "ModifyGeneric_NewObject" key; the undo unit is executed on this
     * document's agent and undo manager.
     */
    private void recordReportOptionsChange(final IReportOptions reportOptions, final IReportOptions reportOptions2) throws ReportSDKException {
        final ModifyReportOptions modifyReportOptions = new ModifyReportOptions();
        final PropertyBag commit = new PropertyBag();
        commit.put("ModifyGeneric_NewObject", reportOptions2);
        final PropertyBag rollback = new PropertyBag();
        rollback.put("ModifyGeneric_NewObject", reportOptions);
        modifyReportOptions.setBags(commit, rollback);
        modifyReportOptions.setDocument((Object) this);
        final UndoUnit undoUnit = new UndoUnit();
        undoUnit.bindAction(modifyReportOptions);
        undoUnit.setAgent(this.getRemoteAgent());
        undoUnit.setDocument(this);
        undoUnit.setReversed(true);
        undoUnit.execute(this.getUndoManager());
    }
    
    public void setReportOptions(final IReportOptions reportOptions) throws ReportSDKException {
        this.checkState(true);
        this.firePropertyChanging(new ClientDocumentEvent(this, "ReportOptions"));
        this.updateReportOptions(reportOptions);
        this.firePropertyChanged(new ClientDocumentEvent(this, "ReportOptions"));
        this.fireChanged(new AdvancedClientDocumentEvent(this, ClientDocumentChangeType.reportOptions, null, null, null));
    }
    
    /**
     * Like modifyReportOptions, the summary info change runs as an undoable unit built in
     * recordSummaryInfoChange.
     */
    public void modifySummaryInfo(final ISummaryInfo summaryInfo) throws ReportSDKException {
        try {
            this.recordSummaryInfoChange(summaryInfo, this.getReportDocument().getSummaryInfo());
        }
        catch (ReportSDKException ex) {
            ReportSDKClientDocException.throwReportSDKClientDocException(ex.errorCode(), ex.getMessage());
        }
    }
    
    private void recordSummaryInfoChange(final ISummaryInfo summaryInfo, final ISummaryInfo summaryInfo2) throws ReportSDKException {
        final SummaryInfoModifyRequest summaryInfoModifyRequest = new SummaryInfoModifyRequest();
        final PropertyBag commit = new PropertyBag();
        commit.put("ModifyGeneric_NewObject", summaryInfo);
        final PropertyBag rollback = new PropertyBag();
        rollback.put("ModifyGeneric_NewObject", summaryInfo2);
        summaryInfoModifyRequest.setBags(rollback, commit);
        summaryInfoModifyRequest.setDocument(this);
        final UndoUnit undoUnit = new UndoUnit();
        undoUnit.bindAction(summaryInfoModifyRequest);
        undoUnit.setAgent(this.getRemoteAgent());
        undoUnit.setDocument(this);
        undoUnit.setReversed(true);
        undoUnit.execute(this.getUndoManager());
    }
    
    /**
     * Returns the result of request 345 cast to IByteArray; a null result gives null.
     */
    public IByteArray fetchPreviewThumbnail() throws ReportSDKException {
        return (IByteArray)this.sendRequest(345, 0, null).getResultObj();
    }
    
    /**
     * For the main report (null or empty name) the properties come from request 329 once and are
     * cached, and a result that is not a PropertyBag raises an exception; a name delegates to that
     * subreport.
     */
    public PropertyBag getDesignerProperties(final String s) throws ReportSDKException {
        if (s == null || s.length() == 0) {
            if (this.designerProperties == null) {
                final ResultInfo resultInfo = this.getDataDefController().sendRequest(329, 0, null);
                if (!(resultInfo.getResultObj() instanceof PropertyBag)) {
                    ReportSDKException.throwReportSDKException(-2147215357, "");
                }
                this.designerProperties = (PropertyBag)resultInfo.getResultObj();
            }
            return this.designerProperties;
        }
        return ((SubreportClientDocument)this.getSubreportController().getSubreport(s)).getDesignerProperties();
    }
    
    /**
     * After the state check, the properties are sent with request 330; the cache is replaced only
     * once the request succeeds, followed by the modified flag and a change event.
     */
    void setDesignerProperties(final PropertyBag reqObject) throws ReportSDKException {
        final ObjectState objectState2 = this.getObjectState();
        try {
            objectState2.enter();
            objectState2.leave();
        }
        catch (ReportSDKException ex) {
            ReportSDKClientDocException.throwReportSDKClientDocException(ex.errorCode(), ex.getMessage());
        }
        final ModifyObjectRequest modifyObjectRequest = new ModifyObjectRequest();
        modifyObjectRequest.setID(RequestID.modifyDesignerProperties);
        modifyObjectRequest.setReqObject(reqObject);
        this.sendRequest(330, 0, modifyObjectRequest);
        this.designerProperties = reqObject;
        this.setModified(true);
        this.fireChanged(new AdvancedClientDocumentEvent(this, ClientDocumentChangeType.designerProperties, null, null, null));
    }
    
    /**
     * Both bags are required; equal content records nothing, otherwise an undoable unit moves from
     * the current bag to the new one.
     */
    private void recordDesignerPropertiesChange(final PropertyBag propertyBag, final PropertyBag propertyBag2) throws ReportSDKException {
        if (propertyBag == null || propertyBag2 == null) {
            throw new IllegalArgumentException();
        }
        if (propertyBag.hasContent(propertyBag2)) {
            return;
        }
        final DesignerPropertiesUndoAction designerPropertiesUndoAction = new DesignerPropertiesUndoAction();
        designerPropertiesUndoAction.setBags(propertyBag2, propertyBag);
        designerPropertiesUndoAction.setDocument(this);
        final UndoUnit undoUnit = new UndoUnit();
        undoUnit.bindAction(designerPropertiesUndoAction);
        undoUnit.setAgent(this.getRemoteAgent());
        undoUnit.setDocument(this);
        undoUnit.setReversed(true);
        undoUnit.execute(this.getUndoManager());
    }
    
    /**
     * An empty or null name edits the main report's properties as an undoable step; a name passes
     * the bag to that subreport's client document.
     */
    public void modifyDesignerProperties(final PropertyBag propertyBag, final String s) throws ReportSDKException {
        if (s == null || s.length() == 0) {
            this.recordDesignerPropertiesChange(this.getDesignerProperties(null), propertyBag);
        }
        else {
            ((SubreportClientDocument)this.getSubreportController().getSubreport(s)).updateDesignerProperties(propertyBag);
        }
    }
    
    /**
     * A null title and an empty one count as equal: old "" with new null, or old "Sales" with new
     * "Sales", is no change, while old "A" with new null is. Only a real title change also fires a
     * "DisplayName" changing event.
     */
    public void setSummaryInfo(final ISummaryInfo reqObject) throws ReportSDKException {
        final IReportDocument reportDocument = this.getReportDocument();
        final ISummaryInfo summaryInfo = reportDocument.getSummaryInfo();
        final String title = reqObject.getTitle();
        String title2 = "";
        if (summaryInfo != null) {
            title2 = summaryInfo.getTitle();
        }
        boolean b = false;
        if ((title == null && (title2 == null || title2.length() == 0)) || (title2 == null && (title == null || title.length() == 0))) {
            b = false;
        }
        else if (title != null) {
            b = !title.equals(title2);
        }
        else {
            b = true;
        }
        this.firePropertyChanging(new ClientDocumentEvent(this, "SummaryInfo"));
        if (b) {
            this.firePropertyChanging(new ClientDocumentEvent(this, "DisplayName"));
        }
        // The server is updated with request 192 before the local summary info, so a failed
        // request leaves the local copy unchanged.
        this.sendRequest(192, 0, (SummaryInfo)reqObject);
        reportDocument.setSummaryInfo(reqObject);
        this.setModified(true);
        this.firePropertyChanged(new ClientDocumentEvent(this, "SummaryInfo"));
        this.fireChanged(new AdvancedClientDocumentEvent(this, ClientDocumentChangeType.summaryInfo, null, null, null));
    }
    
    /**
     * Every statistic except "ReportLastSavedBy" (default "") and "ReportLastPrintedDate" (default
     * null) is required; a missing one raises the same localized error.
     */
    public IReportStatistics getReportStatistics() throws ReportSDKException {
        final ResultInfo sendRequest = this.sendRequest(206, 0, null);
        final String string = SDKResourceManager.getString("Str_GetReportStatisticsFails", this.getLocale());
        final IXMLSerializable resultObj = sendRequest.getResultObj();
        if (!(resultObj instanceof PropertyBag)) {
            ReportSDKException.throwReportSDKException(-2147215357, string);
        }
        final PropertyBag propertyBag = (PropertyBag)resultObj;
        int intValue = 0;
        if (propertyBag.containsKey("ReportVersionMajor")) {
            intValue = propertyBag.getIntValue("ReportVersionMajor");
        }
        else {
            ReportSDKException.throwReportSDKException(-2147215357, string);
        }
        int intValue2 = 0;
        if (propertyBag.containsKey("ReportVersionMinor")) {
            intValue2 = propertyBag.getIntValue("ReportVersionMinor");
        }
        else {
            ReportSDKException.throwReportSDKException(-2147215357, string);
        }
        int intValue3 = 0;
        if (propertyBag.containsKey("ReportVersionLetter")) {
            intValue3 = propertyBag.getIntValue("ReportVersionLetter");
        }
        else {
            ReportSDKException.throwReportSDKException(-2147215357, string);
        }
        String stringValue = "";
        if (propertyBag.containsKey("ReportLastSavedBy")) {
            stringValue = propertyBag.getStringValue("ReportLastSavedBy");
        }
        int intValue4 = 0;
        if (propertyBag.containsKey("ReportRevisionNumber")) {
            intValue4 = propertyBag.getIntValue("ReportRevisionNumber");
        }
        else {
            ReportSDKException.throwReportSDKException(-2147215357, string);
        }
        int intValue5 = 0;
        if (propertyBag.containsKey("ReportTotalEditingTime")) {
            intValue5 = propertyBag.getIntValue("ReportTotalEditingTime");
        }
        else {
            ReportSDKException.throwReportSDKException(-2147215357, string);
        }
        Date date = null;
        if (propertyBag.containsKey("ReportLastPrintedDate")) {
            date = (Date)propertyBag.get("ReportLastPrintedDate");
        }
        Date date2 = null;
        if (propertyBag.containsKey("ReportCreatedDate")) {
            date2 = (Date)propertyBag.get("ReportCreatedDate");
        }
        else {
            ReportSDKException.throwReportSDKException(-2147215357, string);
        }
        Date date3 = null;
        if (propertyBag.containsKey("ReportLastSavedDate")) {
            date3 = (Date)propertyBag.get("ReportLastSavedDate");
        }
        else {
            ReportSDKException.throwReportSDKException(-2147215357, string);
        }
        Date date4 = null;
        if (propertyBag.containsKey("ReportDataFetchDate")) {
            date4 = (Date)propertyBag.get("ReportDataFetchDate");
        }
        else {
            ReportSDKException.throwReportSDKException(-2147215357, string);
        }
        return new ReportStatistics(intValue, intValue2, intValue3, stringValue, intValue4, intValue5, date, date2, date3, date4);
    }
    
    @Override
    public PropertyBag UID() throws ReportSDKException {
        return this.getReportDocument().getUID();
    }
    
    @Override
    void uninitializeServerConnection() {
        final RemoteAgent remoteAgent = this.getRemoteAgent();
        if (remoteAgent != null) {
            remoteAgent.removeEventListener(this.controllableState);
            final CommunicationChannel channel = remoteAgent.getCommunicationChannel();
            if (channel != null) {
                this.reportDefController.detachChannel(channel);
                channel.removeListener(this.controllableState);
            }
        }
        if (this.dataDefController != null) {
            this.dataDefController.setRemoteAgent((IRemoteAgent)null);
        }
        if (this.databaseController != null) {
            this.databaseController.setRemoteAgent((IRemoteAgent)null);
        }
        if (this.rowsetController != null) {
            this.rowsetController.setRemoteAgent((IRemoteAgent)null);
        }
        if (this.reportDefController != null) {
            this.reportDefController.setRemoteAgent((IRemoteAgent)null);
        }
        if (this.reportSource != null) {
            this.reportSource.setRemoteAgent((IRemoteAgent)null);
        }
        if (this.subreportController != null) {
            this.subreportController.setRemoteAgent((IRemoteAgent)null);
        }
        if (this.searchController != null) {
            this.searchController.setRemoteAgent((IRemoteAgent)null);
        }
        if (this.customFunctionController != null) {
            this.customFunctionController.setRemoteAgent((IRemoteAgent)null);
        }
        if (this.printOutputController != null) {
            this.printOutputController.setRemoteAgent((IRemoteAgent)null);
        }
        if (this.formulaLanguageService != null) {
            this.formulaLanguageService.setRemoteAgent(null);
        }
        if (this.repositoryService != null) {
            this.repositoryService.setRemoteAgent((IRemoteAgent)null);
        }
        super.uninitializeServerConnection();
    }
    
    /**
     * Does nothing unless the rowset controller and both documents exist. The built-in controllers
     * are off during the copy so filling the live objects is not handled as user edits, and the
     * finally block turns them back on even if a copy fails.
     */
    void copyReportDocument(final IReportDocument reportDocument, final boolean b) throws ReportSDKException {
        if (this.rowsetController == null || this.reportDocument == null || reportDocument == null) {
            return;
        }
        this.disableBuiltinControllers();
        try {
        final IDatabase database = reportDocument.getDatabase();
        final IDataDefinition dataDefinition = reportDocument.getDataDefinition();
        final IReportDefinition reportDefinition = reportDocument.getReportDefinition();
        // One identity map is shared by all copies, so an object reached from several parts is
        // matched the same way each time.
        final IdentityHashMap identityHashMap = new IdentityHashMap();
        this.firePropertyChanging(new ClientDocumentEvent(this, "ReportDocument"));
        if (database != null) {
            ControllableHelper.copyToPreservingReferences(database, this.reportDocument.getDatabase(), identityHashMap);
        }
        // With b false only the database is copied; setDatabase relies on this.
        if (b) {
            if (dataDefinition != null) {
                ControllableHelper.copyToPreservingReferences(dataDefinition, this.reportDocument.getDataDefinition(), identityHashMap);
            }
            if (reportDefinition != null) {
                ControllableHelper.copyToPreservingReferences(reportDefinition, this.reportDocument.getReportDefinition(), identityHashMap);
            }
        }
        // After the copy every table is refreshed through the database controller and the
        // controllers are repointed at the updated definitions before listeners are notified.
        final Tables tables = this.reportDocument.getDatabase().getTables();
        for (int i = 0; i < tables.size(); ++i) {
            this.databaseController.refreshTable(tables.getTable(i));
        }
        this.reportDefController.refreshAllGroupCharts();
        if (this.dataDefController != null) {
            this.dataDefController.setDataDefinition(this.reportDocument.getDataDefinition());
        }
        if (this.databaseController != null) {
            this.databaseController.onDocumentRefreshed();
        }
        this.rowsetController.setDataDefinition(this.reportDocument.getDataDefinition());
        this.customFunctionController.setCustomFunctions(this.reportDocument.getDataDefinition().getCustomFunctions());
        this.firePropertyChanged(new ClientDocumentEvent(this, "ReportDocument"));
        this.fireChanged(new AdvancedClientDocumentEvent(this, ClientDocumentChangeType.reportDefinition, null, null, null));
        }
        finally {
            this.enableBuiltinControllers();
        }
    }
    
    /**
     * Wraps the database in an otherwise empty report so copyReportDocument, with b false, copies
     * just the database into the live report.
     */
    void setDatabase(final IDatabase database) throws ReportSDKException {
        final ReportDocument reportDocument = new ReportDocument();
        reportDocument.setDatabase(database);
        this.copyReportDocument(reportDocument, false);
    }
    
    /**
     * Tells the download helper that the path from open time now maps to the report's current UID
     * path; without a helper, UID or report nothing happens.
     */
    private void notifyDownloadHelper() {
        final IDownLoadHelper downLoadHelper = this.downLoadHelper;
        final IDocument reportDocument = this.reportDocument;
        final PropertyBag documentUID = this.documentUID;
        if (downLoadHelper == null || documentUID == null || reportDocument == null) {
            return;
        }
        final String s = (String)reportDocument.getUID().get("path");
        downLoadHelper.storeDownloadByName((String)documentUID.get("path"), (Object)s);
    }
    
    /**
     * Runs the verify with the changed-data-source-only flag off.
     */
    public void verifyDatabase() throws ReportSDKException {
        this.verifyDatabaseInternal(false);
    }
    
    // Tries a full verification first and falls back to an update-only refresh if it fails.
    void verifyDatabaseInternal(final boolean b) throws ReportSDKException {
        // The first failure is kept and rethrown after a successful fallback, so the caller still
        // sees the verify error; if the fallback also fails, its exception is thrown instead. The
        // object state is left on every path.
        final ObjectState objectState2 = this.getObjectState();
        objectState2.enter();
        ReportSDKException ex = null;
        boolean b2 = true;
        try {
            this.refreshFromServer(true, b, false);
        }
        catch (ReportSDKException ex2) {
            b2 = false;
            ex = ex2;
        }
        try {
            if (!b2) {
                this.refreshFromServer(false, b, false);
            }
        }
        catch (ReportSDKException ex3) {
            objectState2.leave();
            throw ex3;
        }
        objectState2.leave();
        if (ex != null) {
            throw ex;
        }
    }
    
    private void applyVerifyFeedback(final VerifyDatabaseFeedbacks verifyDatabaseFeedbacks, final DatabaseController databaseController, final DataDefController dataDefController) throws ReportSDKException {
        // The server's tables are copied into the live ones with the built-in controllers off, as
        // copyReportDocument copies, so the copy is not sent back as a user edit.
        this.disableBuiltinControllers();
        final Strings strings;
        try {
            strings = databaseController.applyFeedbacks(verifyDatabaseFeedbacks);
        }
        finally {
            this.enableBuiltinControllers();
        }
        // The names returned by applyFeedbacks are passed to the formula field controller so the
        // formulas depending on them are checked again.
        if (strings != null && strings.size() > 0) {
            dataDefController.getFormulaFieldController().recheckDependees(strings);
        }
    }
    
    public void checkDatabaseAndUpdate() throws ReportSDKException {
        this.checkDatabaseInternal(false);
    }
    
    /**
     * The main report's feedback is stored under the empty name; more than one entry means
     * subreports also have feedback, each applied through that subreport's own controllers, which
     * getSubreport creates when needed.
     */
    void checkDatabaseInternal(final boolean b) throws ReportSDKException {
        final VerifyDatabaseFeedbacks checkDatabase = this.databaseController.checkDatabase(b);
        this.applyVerifyFeedback(checkDatabase.getVerifyDatabaseFeedbacks(""), this.databaseController, this.dataDefController);
        if (checkDatabase.size() > 1) {
            final IStrings subreportNames = this.getSubreportNames();
            assert subreportNames.size() > 0;
            for (final String element : subreportNames) {
                final VerifyDatabaseFeedbacks verifyDatabaseFeedbacks = checkDatabase.getVerifyDatabaseFeedbacks(element);
                final ISubreportClientDocument subreportClientDocument = this.getSubreport(element);
                this.applyVerifyFeedback(verifyDatabaseFeedbacks, subreportClientDocument.getDatabaseController(), subreportClientDocument.getDataDefController());
            }
        }
        // The feedback above changes only this client's copy; the report itself is updated by the
        // server's verify (as verifyDatabase does), and the copy refreshed from it.
        this.refreshFromServer(true, b, false);
        // The verify replaced document state that undo units refer to, so the history is discarded
        // and the document stays flagged until saved.
        if (this.getUndoManager() != null && this.getUndoManager().getOpenParentState() != OpenParentState.DISABLED) {
            this.getUndoManager().discardFrom(null);
        }
        this.setIsModifiedUntilSaved();
    }
    
    @Override
    public void writeExternal(final ObjectOutput objectOutput) throws IOException {
        final ReportClientDocumentState state = this.createState();
        if (state == null) {
            return;
        }
        final XMLObjectSerializer xmlObjectSerializer = new XMLObjectSerializer();
        final SaveOption saveOption = xmlObjectSerializer.getSaveOption();
        saveOption.setExcludeNullObjects(true);
        saveOption.setSkipWritingIdenticalObject(true);
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        xmlObjectSerializer.save(state, byteArrayOutputStream);
        objectOutput.writeObject(byteArrayOutputStream.toByteArray());
    }
    
    private ReportClientDocumentState createState() {
        return null;
    }
    
    /**
     * Request 251 runs only while the names are unknown, seeding the map with a null entry per
     * name; callers get clone(true) of the cached list rather than the list itself.
     */
    IStrings getSubreportNames() throws ReportSDKException {
        if (this.subreportNames == null) {
            this.subreportNames = (IStrings)this.sendRequest(251, 0, null).getResultObj();
            for (int i = 0; i < this.subreportNames.size(); ++i) {
                this.subreportDocuments.put(this.subreportNames.get(i), null);
            }
        }
        return (IStrings)this.subreportNames.clone(true);
    }
    
    /**
     * Treated as enabled while no report is loaded, otherwise bit 0x2 of the options decides;
     * addSubreport sets that bit.
     */
    boolean isSubreportsEnabled() {
        return this.reportDocument == null || 0x0 != (this.reportDocument.getOptions() & 0x2);
    }
    
    /**
     * Needs a loaded report with option bit 0x80 clear.
     */
    boolean canEditSubreports() {
        return this.reportDocument != null && (this.reportDocument.getOptions() & 0x80) == 0x0;
    }
    
    /**
     * True only once the names are known and a client document exists for this name; a name still
     * mapped to null gives false.
     */
    boolean hasSubreport(final String s) {
        return this.subreportNames != null && this.subreportNames.size() > 0 && this.subreportDocuments.get(s) != null;
    }
    
    /**
     * If the names are known, a cached document is returned. Otherwise request 282 fetches the
     * subreport, with "QueryNames" added only while the names are unknown. For example, a first
     * call for "Sub1" seeds every name from "Names", then caches the new document under "Sub1".
     */
    ISubreportClientDocument getSubreport(final String s) throws ReportSDKException {
        if (!this.isSubreportsEnabled()) {
            throw new ReportSDKException(-2147467259, SDKResourceManager.getString("Error_NoSubreport", this.getLocale()));
        }
        this.checkSubreportName(s);
        boolean b = true;
        if (this.subreportNames != null && this.subreportNames.size() > 0) {
            b = false;
            final ISubreportClientDocument subreportClientDocument = (ISubreportClientDocument)this.subreportDocuments.get(s);
            if (subreportClientDocument != null) {
                return subreportClientDocument;
            }
        }
        final PropertyBag fetchSubreportBag = this.fetchSubreportBag(s, b);
        final ReportDocument reportDocument = (ReportDocument)fetchSubreportBag.get("Document");
        if (reportDocument == null) {
            ReportSDKException.throwReportSDKException(-2147215357, SDKResourceManager.getString("Error_NoDoucment", this.getLocale()));
        }
        if (b) {
            this.subreportNames = (IStrings)fetchSubreportBag.get("Names");
            for (int i = 0; i < this.subreportNames.size(); ++i) {
                this.subreportDocuments.put(this.subreportNames.get(i), null);
            }
        }
        // The subreport document shares this document's enterprise plugin and is tied to this main
        // report before the fetched document is installed.
        final SubreportClientDocument subreportClientDocument2 = new SubreportClientDocument(super.enterprisePlugin);
        subreportClientDocument2.setMainReport(this);
        subreportClientDocument2.setController();
        subreportClientDocument2.setDocument(reportDocument, true);
        this.subreportDocuments.put(s, subreportClientDocument2);
        return subreportClientDocument2;
    }
    
    /**
     * Returns the request's result bag, which carries the "Document" entry and, when asked, the
     * "Names" list.
     */
    PropertyBag fetchSubreportBag(final String s, final boolean b) throws ReportSDKException {
        final PropertyBag propertyBag = new PropertyBag();
        propertyBag.putStringValue("ReportName", s);
        if (b) {
            propertyBag.putBooleanValue("QueryNames", true);
        }
        return (PropertyBag)this.sendRequest(282, 0, propertyBag).getResultObj();
    }
    
    /**
     * Null gives a NullPointerException and "" an IllegalArgumentException with a localized
     * message.
     */
    private void checkSubreportName(final String s) throws ReportSDKException {
        if (s == null) {
            throw new NullPointerException();
        }
        if (s.length() == 0) {
            throw new IllegalArgumentException(SDKResourceManager.getString("Error_EmptySubreportName", this.getLocale()));
        }
    }
    
    /**
     * A null name is ignored. The name is appended only if the list has been loaded and lacks it;
     * the new document replaces any cached one, and bit 0x2 is set so getSubreport accepts
     * requests.
     */
    void addSubreport(final String s, final IReportDocument reportDocument) throws ReportSDKException {
        if (s != null) {
            if (this.subreportNames != null && this.subreportNames.indexOf(s) < 0) {
                this.subreportNames.add(s);
            }
            final SubreportClientDocument subreportClientDocument = new SubreportClientDocument(super.enterprisePlugin);
            subreportClientDocument.setMainReport(this);
            subreportClientDocument.setController();
            subreportClientDocument.setDocument(reportDocument, true);
            this.subreportDocuments.put(s, subreportClientDocument);
            if (this.reportDocument != null) {
                final int options = this.reportDocument.getOptions();
                this.reportDocument.setOptions(options | 0x2);
            }
        }
    }
    
    /**
     * Drops both the cached document and the name; a null name does nothing.
     */
    void removeSubreport(final String s) throws ReportSDKException {
        if (s != null) {
            this.subreportDocuments.remove(s);
            if (this.subreportNames != null && this.subreportNames.indexOf(s) >= 0) {
                this.subreportNames.remove(s);
            }
        }
    }
    
    /**
     * The entry moves to the new key even when its value is still null, and the name keeps its
     * position in the list.
     */
    void renameSubreport(final String s, final String s2) throws ReportSDKException {
        if (this.subreportDocuments.containsKey(s)) {
            final SubreportClientDocument subreportClientDocument = (SubreportClientDocument)this.subreportDocuments.get(s);
            this.subreportDocuments.remove(s);
            if (subreportClientDocument != null) {
                subreportClientDocument.setName(s2);
            }
            this.subreportDocuments.put(s2, subreportClientDocument);
        }
        if (this.subreportNames != null) {
            final int index = this.subreportNames.indexOf(s);
            if (index != -1) {
                this.subreportNames.set(index, s2);
            }
        }
    }
    
    IStrings getSubreportNamesField() {
        return this.subreportNames;
    }
    
    void setSubreportNames(final IStrings subreportNames) {
        this.subreportNames = subreportNames;
    }
    
    /**
     * Syntax value -1 is accepted only for FormulaField objects, 1 and 2 are always accepted, and
     * every other value is rejected.
     */
    void validateFormula(final IFormula formula) throws ReportSDKException {
        if (formula == null) {
            throw new NullPointerException();
        }
        switch (formula.getSyntax().value()) {
            case -1: {
                if (!(formula instanceof FormulaField)) {
                    ReportSDKFormulaFieldException.throwReportSDKFormulaFieldException(-2147213302, SDKResourceManager.getString("Error_FormulaSyntaxNotSupported", this.getLocale()));
                }
                break;
            }
            case 1:
            case 2: {
                break;
            }
            default: {
                ReportSDKFormulaFieldException.throwReportSDKFormulaFieldException(-2147213302, SDKResourceManager.getString("Error_InvalidFormulaSyntax", this.getLocale()));
                break;
            }
        }
    }
    
    public FormulaErrors checkFormula(final IFormula formula) throws ReportSDKException {
        return this.checkFormula(formula, null, null);
    }
    
    public FormulaErrors checkFormula(final IFormula formula, final String s) throws ReportSDKException {
        return this.checkFormula(formula, s, null);
    }
    
    /**
     * The formula is validated locally before request 301; a missing result, or one that is not a
     * FormulaResult, gives null.
     */
    public FormulaErrors checkFormula(final IFormula reqObject, final String contextObjectName, final String containerObjectName) throws ReportSDKException {
        ResultInfo sendRequest = null;
        if (reqObject == null) {
            throw new IllegalArgumentException();
        }
        try {
            final CheckFormulaNewRequest checkFormulaNewRequest = new CheckFormulaNewRequest();
            this.validateFormula(reqObject);
            checkFormulaNewRequest.setID(RequestID.checkFormulaRequest);
            checkFormulaNewRequest.setFormula(reqObject);
            checkFormulaNewRequest.setContextObjectName(contextObjectName);
            checkFormulaNewRequest.setContainerObjectName(containerObjectName);
            sendRequest = this.sendRequest(301, 0, checkFormulaNewRequest);
            if (sendRequest == null) {
                return null;
            }
            final IXMLSerializable resultObj = sendRequest.getResultObj();
            if (resultObj == null || !(resultObj instanceof FormulaResult)) {
                return null;
            }
            final FormulaResult formulaResult = (FormulaResult)resultObj;
            final FormulaErrors formulaErrors = formulaResult.getFormulaErrors();
            if (reqObject instanceof IFormulaField) {
                boolean b = false;
                final IFormulaField formulaField = (IFormulaField)reqObject;
                // A snapshot taken before the field is changed, so replaceFieldReferences can find
                // references to the old version.
                final IFormulaField fieldReference = (IFormulaField)formulaField.clone(false);
                // With no errors and a result type other than 255, the field's options and type
                // are set to the server's; with errors, non-zero options are reset to 0. The
                // changes run inside DoWithoutController.
                if (formulaErrors.size() == 0) {
                    final FieldValueType fieldValueType = toFieldValueType(formulaResult.getFormulaValueType());
                    if (fieldValueType.value() != 255) {
                        if (formulaField.getOptions() != formulaResult.getOptions()) {
                            new DoWithoutController(formulaField) {
                                @Override
                                protected void main() {
                                    formulaField.setOptions(formulaResult.getOptions());
                                }
                            }.run();
                            b = true;
                        }
                        if (fieldValueType.value() != formulaField.getType().value()) {
                            new DoWithoutController(formulaField) {
                                @Override
                                protected void main() {
                                    formulaField.setType(fieldValueType);
                                }
                            }.run();
                            b = true;
                        }
                    }
                }
                else if (formulaField.getOptions() != 0) {
                    new DoWithoutController(formulaField) {
                        @Override
                        protected void main() {
                            formulaField.setOptions(0);
                        }
                    }.run();
                    b = true;
                }
                // Listeners and report references are told only when something actually changed, in
                // the report's own field: a copy checked leaves the report as it was.
                if (b && this.getDataDefController().getDataDefinition().getFormulaFields().indexOf(reqObject) >= 0) {
                    final int index = this.getDataDefController().getFormulaFieldController().findFormulaFieldIndex((IFormulaField)reqObject);
                    this.dataDefController.dispatchEvent(ControllerEventType.MODIFIED, new DataDefControllerEvent(this.dataDefController, ActionKind.KIND_7, index, -1, reqObject));
                    this.getReportDefController().replaceFieldReferences(fieldReference, (IFormulaField)reqObject);
                }
            }
            return formulaErrors;
        }
        catch (ReportSDKServerException ex) {
            throw ex;
        }
    }
    
    /**
     * Only the result bag's keys are used, each converted with from_string; the values are
     * ignored.
     */
    public List<UnsupportedFeatureType> getUnsupportedFeatures() throws ReportSDKException {
        final ResultInfo sendRequest = this.sendRequest(327, 0, null);
        if (!(sendRequest.getResultObj() instanceof PropertyBag)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        final PropertyBag propertyBag = (PropertyBag)sendRequest.getResultObj();
        final ArrayList list = new ArrayList(propertyBag.size());
        final Iterator iterator = propertyBag.keySet().iterator();
        while (iterator.hasNext()) {
            list.add(UnsupportedFeatureType.from_string((String)iterator.next()));
        }
        return list;
    }
    
    /**
     * An XML deserialization hook: every member is built by ClassFactory, and the "ClientDocState"
     * member is also kept for endElement.
     */
    public Object createMember(final String s, final Attributes attributes, final XMLSerializationContext xmlSerializationContext, final Map map, final boolean[] array) {
        final Object object = ClassFactory.createObject(attributes, xmlSerializationContext, array);
        if (s.equals("ClientDocState")) {
            this.clientDocState = (ReportClientDocumentState)object;
        }
        return object;
    }
    
    /**
     * An empty or null element name marks the end of this object, and the kept state is applied
     * then; exceptions are ignored.
     */
    public void endElement(final String s, final Map map) {
        try {
            if (s == null || s.length() == 0) {
                this.restoreState(this.clientDocState);
            }
        }
        catch (ReportSDKException ex) {}
    }
    
    public void readElement(final String s, final String s2, final Attributes attributes, final Map map) {
    }
    
    /**
     * Writes the object under the "PriteRio.ReportClientDocument" tag, with header attributes
     * derived from the runtime class name.
     */
    public void save(final XMLWriter xmlWriter, final XMLSerializationContext xmlSerializationContext) throws IOException {
        xmlWriter.writeStartElement("PriteRio.ReportClientDocument", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(xmlWriter, xmlSerializationContext);
        xmlWriter.writeEndElement("PriteRio.ReportClientDocument");
    }
    
    public void save(final XMLWriter xmlWriter, final String s, final XMLSerializationContext xmlSerializationContext) throws IOException {
        xmlWriter.writeStartObjectElement(s, "2", this, xmlSerializationContext);
        this.saveContents(xmlWriter, xmlSerializationContext);
        xmlWriter.writeEndElement(s);
    }
    
    public void saveContents(final XMLWriter xmlWriter, final XMLSerializationContext xmlSerializationContext) throws IOException {
        xmlWriter.writeObjectElement(this.createState(), "ClientDocState", xmlSerializationContext);
    }
    
    public void startElement(final String s, final Map map, final Attributes attributes) {
    }
    
    /**
     * Runs client-side checks before request 291: a page range must not be set, Excel options need
     * a valid constant width or a valid base area and group number, and text options need at least
     * one line per page and characters per inch within ExportOptionsHelper's range.
     */
    public void setSavedExportOptions(final ReportExportFormat reportExportFormat, final Object o) throws ReportSDKException {
        this.validateExportFormat(reportExportFormat);
        if (o instanceof PageBasedExportFormatOptions) {
            final PageBasedExportFormatOptions pageBasedExportFormatOptions = (PageBasedExportFormatOptions)o;
            if (pageBasedExportFormatOptions.getStartPageNumber() > 0 || pageBasedExportFormatOptions.getEndPageNumber() > 0) {
                ReportSDKException.throwReportSDKException(-2147213264, SDKResourceManager.getString("Error_PageRangeSet", this.getLocale()));
            }
        }
        if (o instanceof IExcelExportFormatOptions) {
            final IExcelExportFormatOptions excelExportFormatOptions = (IExcelExportFormatOptions)o;
            if (excelExportFormatOptions.getUseConstantColWidth()) {
                this.validateConstantColumnWidth(excelExportFormatOptions.getConstantColWidth());
            }
            else {
                final AreaSectionKind baseAreaType = excelExportFormatOptions.getBaseAreaType();
                this.validateAreaSection(baseAreaType);
                // The group number is checked only when the data definition has groups; with none,
                // any number passes.
                final int size = this.getDataDefController().getDataDefinition().getGroups().size();
                if (size > 0) {
                    this.validateGroupNumber(baseAreaType, size, excelExportFormatOptions.getBaseAreaGroupNumber());
                }
            }
        }
        if (o instanceof IDataOnlyExcelExportFormatOptions) {
            final IDataOnlyExcelExportFormatOptions dataOnlyExcelExportFormatOptions = (IDataOnlyExcelExportFormatOptions)o;
            if (dataOnlyExcelExportFormatOptions.getUseConstantColWidth()) {
                this.validateConstantColumnWidth(dataOnlyExcelExportFormatOptions.getConstantColWidth());
            }
            else {
                final AreaSectionKind baseAreaType2 = dataOnlyExcelExportFormatOptions.getBaseAreaType();
                this.validateAreaSection(baseAreaType2);
                final int size2 = this.getDataDefController().getDataDefinition().getGroups().size();
                if (size2 > 0) {
                    this.validateGroupNumber(baseAreaType2, size2, dataOnlyExcelExportFormatOptions.getBaseAreaGroupNumber());
                }
            }
        }
        if (o instanceof ITextExportFormatOptions) {
            final ITextExportFormatOptions textExportFormatOptions = (ITextExportFormatOptions)o;
            if (textExportFormatOptions.getLinesPerPage() < 1) {
                ReportSDKException.throwReportSDKException(-2147213258, "Error_InvalidLineNumber");
            }
            if (textExportFormatOptions.getCharactersPerInch() < ExportOptionsHelper.Text_CharactersPerInch_Min || textExportFormatOptions.getCharactersPerInch() > ExportOptionsHelper.Text_CharactersPerInch_Max) {
                final Integer i = new Integer(ExportOptionsHelper.Text_CharactersPerInch_Min);
                final Integer j = new Integer(ExportOptionsHelper.Text_CharactersPerInch_Max);
                ReportSDKException.throwReportSDKException(-2147213258, SDKResourceManager.getStringWithParams("Error_InvalidCPI", this.getLocale(), new Object[] { i, j }));
            }
        }
        final PropertyBag propertyBag = new PropertyBag();
        propertyBag.putIntValue("ExportFormat", reportExportFormat.value());
        propertyBag.put("ExportOptions", o);
        this.sendRequest(291, 0, propertyBag);
    }
    
    /**
     * Identifies the format by string ID and sends the bag without any of the checks
     * setSavedExportOptions makes.
     */
    public void setSavedExportOptionsEx(final String s, final PropertyBag propertyBag) throws ReportSDKException {
        final PropertyBag propertyBag2 = new PropertyBag();
        propertyBag2.putStringValue("ExportFormatID", s);
        propertyBag2.put("ExportOptions", propertyBag);
        this.sendRequest(291, 0, propertyBag2);
    }
    
    /**
     * Four formats are always rejected for saved export options, on both setSavedExportOptions and
     * getSavedExportOptions.
     */
    private void validateExportFormat(final ReportExportFormat reportExportFormat) throws ReportSDKException {
        if (reportExportFormat == ReportExportFormat.priteRio || reportExportFormat == ReportExportFormat.MSWord || reportExportFormat == ReportExportFormat.RTF || reportExportFormat == ReportExportFormat.tabSeparatedText) {
            ReportSDKException.throwReportSDKException(-2147213258, SDKResourceManager.getString("Error_InValidExportFormat", this.getLocale()));
        }
    }
    
    private void validateAreaSection(final AreaSectionKind areaSectionKind) throws ReportSDKException {
        if (areaSectionKind == AreaSectionKind.invalid) {
            ReportSDKException.throwReportSDKException(-2147213258, SDKResourceManager.getString("Error_InvalidBaseAreaType", this.getLocale()));
        }
    }
    
    private void validateConstantColumnWidth(final int n) throws ReportSDKException {
        if (n < ExportOptionsHelper.Excel_ConstantColumnWidth_Min || n > ExportOptionsHelper.Excel_ConstantColumnWidth_Max) {
            final Integer i = new Integer(ExportOptionsHelper.Excel_ConstantColumnWidth_Min);
            final Integer j = new Integer(ExportOptionsHelper.Excel_ConstantColumnWidth_Max);
            ReportSDKException.throwReportSDKException(-2147213258, SDKResourceManager.getStringWithParams("Error_InvalidConstantColumnWidth", this.getLocale(), new Object[] { i, j }));
        }
    }
    
    /**
     * Only group header and footer areas are checked: with 3 groups, group number 4 or 0 is
     * rejected, while 1 to 3 pass.
     */
    private void validateGroupNumber(final AreaSectionKind areaSectionKind, final int n, final int n2) throws ReportSDKException {
        if ((areaSectionKind == AreaSectionKind.groupHeader || areaSectionKind == AreaSectionKind.groupFooter) && (n2 < 1 || n2 > n)) {
            final Integer i = new Integer(n);
            ReportSDKException.throwReportSDKException(-2147213258, SDKResourceManager.getStringWithParams("Error_InvalidGroupNumber", this.getLocale(), new Object[] { i }));
        }
    }
    
    /**
     * Asks request 290 for the options in canonical form, keyed by format ID.
     */
    public PropertyBag getSavedExportOptionsEx(final String s) throws ReportSDKException {
        final PropertyBag propertyBag = new PropertyBag();
        propertyBag.putStringValue("ExportFormatID", s);
        propertyBag.putBooleanValue("ReturnInCanoncialForm", true);
        return (PropertyBag)this.sendRequest(290, 0, propertyBag).getResultObj();
    }
    
    public Object getSavedExportOptions(final ReportExportFormat reportExportFormat) throws ReportSDKException {
        this.validateExportFormat(reportExportFormat);
        final PropertyBag propertyBag = new PropertyBag();
        propertyBag.putIntValue("ExportFormat", reportExportFormat.value());
        propertyBag.putBooleanValue("ReturnInCanoncialForm", false);
        ResultInfo sendRequest = null;
        try {
            sendRequest = this.sendRequest(290, 0, propertyBag);
        }
        catch (ReportSDKException ex) {
            // No saved options on the server: fall back to default options for the format.
            if (ex.errorCode() == -2147482861) {
                // Format values 2, 5, 7, 8, 6 and 10 get new default option objects of the
                // matching class; any other value returns null.
                final int value = reportExportFormat.value();
                Object o = null;
                if (value == 2) {
                    o = new ExcelExportFormatOptions();
                }
                else if (value == 5) {
                    o = new PDFExportFormatOptions();
                }
                else if (value == 7) {
                    o = new TextExportFormatOptions();
                }
                else if (value == 8) {
                    o = new CharacterSeparatedValuesExportFormatOptions();
                }
                else if (value == 6) {
                    o = new DataOnlyExcelExportFormatOptions();
                }
                else if (value == 10) {
                    o = new EditableRTFExportFormatOptions();
                }
                return o;
            }
            throw ex;
        }
        return sendRequest.getResultObj();
    }
    
    /**
     * Only the low 12 bits are compared, so a value of 0x1006 maps like 6 to numberField; anything
     * not listed becomes unknownField.
     */
    static FieldValueType toFieldValueType(final FormulaValueType formulaValueType) {
        switch (formulaValueType.value() & 0xFFF) {
            case 6: {
                return FieldValueType.numberField;
            }
            case 7: {
                return FieldValueType.currencyField;
            }
            case 8: {
                return FieldValueType.booleanField;
            }
            case 9: {
                return FieldValueType.dateField;
            }
            case 10: {
                return FieldValueType.timeField;
            }
            case 15: {
                return FieldValueType.dateTimeField;
            }
            case 11: {
                return FieldValueType.stringField;
            }
            default: {
                return FieldValueType.unknownField;
            }
        }
    }
    
    /**
     * Reads the record filter text through the data definition controller, which fetches the
     * report if needed.
     */
    public String getRecordSelectionFormula() throws ReportSDKException {
        return this.getDataDefController().getDataDefinition().getRecordFilter().getText();
    }
    
    /**
     * Goes through the record filter controller rather than changing the filter object directly.
     */
    public void setRecordSelectionFormula(final String text) throws ReportSDKException {
        this.getDataDefController().getRecordFilterController().setFormulaText(text);
    }
    
    /**
     * Local printing is cancelled before the server is sent its cancel request (1, cancelRequest).
     */
    public void cancelProcessing() throws ReportSDKException {
        this.printOutputController.cancelPrint();
        this.sendRequest(1, 0, null);
    }
    
    /**
     * The print output controller's state is merged into the server's bag with putAll, so its
     * values replace server entries with the same key.
     */
    public PropertyBag getStatusVariables() throws ReportSDKException {
        final ResultInfo sendRequest = this.sendRequest(379, 0, null);
        if (ResultCode.FAILED(sendRequest.getResultCode())) {
            ExceptionHelper.throwResultInfoException(sendRequest, this.getLocale());
        }
        if (!(sendRequest.getResultObj() instanceof PropertyBag)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        final PropertyBag propertyBag = (PropertyBag)sendRequest.getResultObj();
        propertyBag.putAll(this.printOutputController.getState());
        return propertyBag;
    }
    
    /**
     * Parameter values reach only a subreport whose client document has been created; others are
     * skipped.
     */
    void applyParameterFields(final String key, final Fields fields) {
        final SubreportClientDocument subreportClientDocument = (SubreportClientDocument)this.subreportDocuments.get(key);
        if (subreportClientDocument != null) {
            final DataDefController dataDefController = subreportClientDocument.getDataDefController();
            dataDefController.getParameterFieldController().copyFieldValues(dataDefController.getDataDefinition().getParameterFields(), fields);
        }
    }
    
    public void enableBuiltinControllers() {
        this.builtinControllers.enable();
    }
    
    public void disableBuiltinControllers() {
        this.builtinControllers.disable();
    }
    
    public ReportClientDocument getMainReport() {
        return this;
    }
    
    /**
     * Delegates to the communication channel and returns null when there is no agent or channel.
     */
    public Object getInternal(final Class clazz) {
        if (this.getRemoteAgent() != null && this.getRemoteAgent().getCommunicationChannel() != null) {
            return this.getRemoteAgent().getCommunicationChannel().getInternal(clazz);
        }
        return null;
    }
    
    /**
     * An empty or null name means the main report. Otherwise getSubreport makes sure the subreport
     * is loaded first, and its exception becomes a runtime exception carrying the original cause.
     */
    public Object getInternal(final String s, final Class clazz) {
        if (s == null || s.length() == 0) {
            return this.getInternal(clazz);
        }
        try {
            final SubreportClientDocument subreportClientDocument = (SubreportClientDocument)this.getSubreport(s);
            if (subreportClientDocument == null) {
                return null;
            }
        }
        catch (ReportSDKException ex) {
            throw new ReportSDKRuntimeException(ex.getMessage(), ex.getCause());
        }
        return this.getRemoteAgent().getCommunicationChannel().getInternal(s, clazz);
    }
    
    boolean hasReportDocument() {
        return this.reportDocument != null;
    }
    
    /**
     * Empty strings are rejected and an unchanged string is a no-op. The session is sent now only
     * if the document is open; otherwise loadDocument sends it at open time.
     */
    public void logOnRepository(final String enterpriseSessionString) throws ReportSDKException {
        if (enterpriseSessionString == null || enterpriseSessionString.length() == 0) {
            throw new IllegalArgumentException();
        }
        if (enterpriseSessionString.equals(this.enterpriseSessionString)) {
            return;
        }
        if (this.isOpen()) {
            final PropertyBag propertyBag = new PropertyBag();
            propertyBag.putStringValue("enterprisesessionstring", enterpriseSessionString);
            this.sendRequest(346, 0, propertyBag);
        }
        this.enterpriseSessionString = enterpriseSessionString;
    }
    
    /**
     * Does nothing when not logged on; otherwise sends an empty session string and clears the
     * field.
     */
    public void logOffRepository() throws ReportSDKException {
        if (this.enterpriseSessionString == null || this.enterpriseSessionString.length() == 0) {
            return;
        }
        final PropertyBag propertyBag = new PropertyBag();
        propertyBag.putStringValue("enterprisesessionstring", "");
        this.sendRequest(346, 0, propertyBag);
        this.enterpriseSessionString = "";
    }
    
    /**
     * Only in-process servers require a session here; other servers pass without one.
     */
    private void checkRepositoryLogon() throws ReportSDKException {
        if ((this.enterpriseSessionString == null || this.enterpriseSessionString.length() == 0) && this.getReportAppServer().startsWith("inproc:jrc")) {
            ReportSDKClientDocException.throwReportSDKClientDocException(-2147215344, SDKResourceManager.getString("Error_RepositoryNotLogOn", this.getLocale()));
        }
    }
    
    /**
     * A null language sends no "ExportFormatsDisplayLanguage" entry; a result that is not a
     * PropertyBag raises an exception.
     */
    public PropertyBag getAvailableExportFormats(final String s, final boolean b) throws ReportSDKException {
        final PropertyBag propertyBag = new PropertyBag();
        if (null != s) {
            propertyBag.putStringValue("ExportFormatsDisplayLanguage", s);
        }
        propertyBag.putBooleanValue("ExportFormatsIncludeProperties", b);
        final ResultInfo sendRequest = this.sendRequest(351, 0, propertyBag);
        if (!(sendRequest.getResultObj() instanceof PropertyBag)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        return (PropertyBag)sendRequest.getResultObj();
    }
    
    PropertyBag getDesignerPropertiesField() {
        return this.documentUID;
    }
    
    /**
     * Copied from ClientSDKOptions by readClientOptions during construction.
     */
    boolean isVerifyOnSetDataSource() {
        return this.verifyOnSetDataSource;
    }
    
    static {
        // Assigns the static logger once, when the class is initialized.
        log = TraceManager.getLogger("com.dranetor.sdk.occa.report.application.ReportClientDocument");
    }
}
