/*
 * Keeps one report document on the client and sends each request about it to a server through a
 * remote agent. The loaded document's database, data definition, report definition and options are
 * handed to a fixed set of controllers, which share one undo manager and one event listener.
 * Opening goes through loadDocument: it either fetches a remote document or sends a local file's
 * bytes, can reuse parts of a clone held in a static, process-wide cache keyed by path, and then
 * installs the result with setDocument. Saving either asks the server to save in place or into a
 * repository, or receives the serialized document and writes it to disk. connectRemoteAgent and
 * releaseRemoteAgent give the agent to every controller and take it back, while openCount and
 * busyCount decide when close really releases the document. buildState and restoreState carry a
 * live session across Java or XML serialization, reconnecting and reloading in a fixed order.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.cachemanager.CacheManager;
import com.jalrolor.client.helper.ExportOptionsHelper;
import com.jalrolor.client.helper.ISecurityContext;
import com.jalrolor.client.helper.ObjectState;
import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.proxy.remoteagent.AttachedDataDocumentRequest;
import com.jalrolor.proxy.remoteagent.CheckFormulaNewRequest;
import com.jalrolor.proxy.remoteagent.ClientSDKOptions;
import com.jalrolor.proxy.remoteagent.CommunicationChannel;
import com.jalrolor.proxy.remoteagent.ExceptionHelper;
import com.jalrolor.proxy.remoteagent.FetchDataDocumentRequest;
import com.jalrolor.proxy.remoteagent.ICommunicationAdapter;
import com.jalrolor.proxy.remoteagent.IDownLoadHelper;
import com.jalrolor.proxy.remoteagent.IRemoteAgent;
import com.jalrolor.proxy.remoteagent.ITextWriter;
import com.jalrolor.proxy.remoteagent.ModifyObjectRequest;
import com.jalrolor.proxy.remoteagent.RemoteAgent;
import com.jalrolor.proxy.remoteagent.RemoteAgentEvent;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.proxy.remoteagent.RequestPriority;
import com.jalrolor.proxy.remoteagent.RequestRecorder;
import com.jalrolor.proxy.remoteagent.ResultCode;
import com.jalrolor.proxy.remoteagent.ResultInfo;
import com.jalrolor.proxy.remoteagent.SaveAsDataDocumentRequest;
import com.jalrolor.proxy.remoteagent.UndoUnit;
import com.jalrolor.sdk.occa.report.data.FieldMappingInfos;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.jalrolor.sdk.occa.report.data.Fields;
import com.jalrolor.sdk.occa.report.data.FormulaField;
import com.jalrolor.sdk.occa.report.data.IDataDefinition;
import com.jalrolor.sdk.occa.report.data.IDatabase;
import com.jalrolor.sdk.occa.report.data.IFormula;
import com.jalrolor.sdk.occa.report.data.IFormulaField;
import com.jalrolor.sdk.occa.report.data.IGroupPath;
import com.jalrolor.sdk.occa.report.data.SpecialFieldType;
import com.jalrolor.sdk.occa.report.data.UnsupportedFeatureType;
import com.jalrolor.sdk.occa.report.data.VerifyDatabaseFeedbacks;
import com.jalrolor.sdk.occa.report.definition.AreaSectionKind;
import com.jalrolor.sdk.occa.report.definition.IReportDefinition;
import com.jalrolor.sdk.occa.report.document.IDocument;
import com.jalrolor.sdk.occa.report.document.IReportDocument;
import com.jalrolor.sdk.occa.report.document.IReportOptions;
import com.jalrolor.sdk.occa.report.document.IRepositoryLogonInfo;
import com.jalrolor.sdk.occa.report.document.ISummaryInfo;
import com.jalrolor.sdk.occa.report.document.ReportDocument;
import com.jalrolor.sdk.occa.report.document.ReportOptions;
import com.jalrolor.sdk.occa.report.document.RepositoryLogonInfo;
import com.jalrolor.sdk.occa.report.document.SummaryInfo;
import com.jalrolor.sdk.occa.report.exportoptions.CharacterSeparatedValuesExportFormatOptions;
import com.jalrolor.sdk.occa.report.exportoptions.DataOnlyExcelExportFormatOptions;
import com.jalrolor.sdk.occa.report.exportoptions.EditableRTFExportFormatOptions;
import com.jalrolor.sdk.occa.report.exportoptions.ExcelExportFormatOptions;
import com.jalrolor.sdk.occa.report.exportoptions.IDataOnlyExcelExportFormatOptions;
import com.jalrolor.sdk.occa.report.exportoptions.IExcelExportFormatOptions;
import com.jalrolor.sdk.occa.report.exportoptions.ITextExportFormatOptions;
import com.jalrolor.sdk.occa.report.exportoptions.PDFExportFormatOptions;
import com.jalrolor.sdk.occa.report.exportoptions.PageBasedExportFormatOptions;
import com.jalrolor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.jalrolor.sdk.occa.report.exportoptions.TextExportFormatOptions;
import com.jalrolor.sdk.occa.report.formulaservice.FormulaErrors;
import com.jalrolor.sdk.occa.report.formulaservice.FormulaLanguageService;
import com.jalrolor.sdk.occa.report.formulaservice.FormulaResult;
import com.jalrolor.sdk.occa.report.formulaservice.FormulaValueType;
import com.jalrolor.sdk.occa.report.lib.ByteArray;
import com.jalrolor.sdk.occa.report.lib.IByteArray;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.IStrings;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKClientDocException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKFormulaFieldException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKServerException;
import com.jalrolor.sdk.occa.report.reportsource.IReportSource;
import com.jalrolor.undomanager.IUndoManager;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.SaveOption;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLObjectSerializer;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;

/**
 * Facade over the report document and its controllers. Most public getters first pass an
 * ObjectState gate and rethrow any gate failure as a client-document exception, so they fail with
 * a ReportSDKException while the document is not in a usable state.
 */
public class ReportClientDocument extends ClientDocument implements IReportClientDocument, Externalizable, IXMLSerializable {
   /**
    * The live document; replaced only through setDocument so that every controller is pointed at
    * the same parts. It is null before a load and after releaseResources.
    */
   private IReportDocument reportDocument = null;
   private ReportSource reportSource;
   private DatabaseController databaseController;
   private ReportDefController reportDefController;
   private DataDefController dataDefController;
   private SubreportController subreportController;
   private RowsetController rowsetController;
   private SearchController searchController;
   private CustomFunctionController customFunctionController;
   private PrintOutputController printOutputController;
   /**
    * UID bag of the location the document was opened from. save temporarily puts it back as the
    * document UID so that a plain save targets where the document came from, and buildState
    * compares it by identity with the current UID.
    */
   private PropertyBag openedUID;
   /**
    * Read by notifyDownloadHelper after a save; the helper is only called when this is non-null.
    */
   private IDownLoadHelper downloadHelper;
   private ClientDocumentEventListener eventListener;
   /**
    * Request recorder that is created by initRequestRecorder only when recording is switched on
    * and its log file could be opened; null otherwise, and every write is guarded by a null check.
    */
   private ITextWriter requestWriter;
   /**
    * Static, so cached document clones are shared by all instances in the process. Keys are report
    * paths with any query string removed, and values are clones, never the live document.
    */
   private static CacheManager documentCache = new CacheManager();
   /**
    * Created lazily by getRepositoryLogonInfo; replaced by restoreState. It is sent with open and
    * fetch requests only when option bit 4194304 is set.
    */
   private IRepositoryLogonInfo repositoryLogonInfo;
   /**
    * Number of operations in progress; adjustOpenCount never lets openCount drop below it, and
    * close releases only when both are zero.
    */
   private int busyCount;
   /**
    * Incremented by each successful open, new document or state restore, and decremented by close,
    * but not below busyCount.
    */
   private int openCount;
   /**
    * Cached subreport names; null until loadSubreportNames or getSubreport first asks the server,
    * after which each name is also a key in subreportDocuments.
    */
   private IStrings subreportNames;
   /**
    * Subreport name to SubreportClientDocument. A name whose value is null is known from the name
    * list but has not been loaded yet.
    */
   private HashMap subreportDocuments;
   // Parameter fields with their current values, kept per subreport name by the parameter controller.
   private HashMap subreportFields = new HashMap();
   /**
    * State object captured by createMember while XML is being read; endElement passes it to
    * restoreState once reading ends.
    */
   private ReportClientDocumentState pendingState;
   /**
    * Root element name; the no-name save writes the same text as a literal rather than through
    * this constant.
    */
   private static final String ROOT_ELEMENT = "PriteRio.ReportClientDocument";
   /**
    * Element name under which saveContents writes the document state and createMember recognises
    * it again.
    */
   private static final String STATE_ELEMENT = "ClientDocState";
   /**
    * Created on first use by getFormulaLanguageService and kept, so its locale and agent are fixed
    * at that moment.
    */
   private FormulaLanguageService formulaLanguageService;
   /**
    * Designer properties of the main report as last read from or written to the server; null until
    * the first getDesignerProperties or setDesignerProperties.
    */
   private PropertyBag designerProperties;

   /**
    * Controllers are created before initControllers, which needs every one of them.
    * RowsetController receives the database controller and CustomFunctionController the data
    * definition controller, so those two must be built after their dependencies.
    */
   public ReportClientDocument() {
      this.reportSource = new ReportSource();
      this.databaseController = new DatabaseController(this);
      this.reportDefController = new ReportDefController(this);
      this.dataDefController = new DataDefController(this);
      this.subreportController = new SubreportController();
      this.rowsetController = new RowsetController(this.databaseController);
      this.searchController = new SearchController();
      this.customFunctionController = new CustomFunctionController(this.dataDefController);
      this.printOutputController = new PrintOutputController();
      this.openedUID = null;
      this.downloadHelper = null;
      this.eventListener = new ClientDocumentEventListener();
      this.requestWriter = null;
      this.repositoryLogonInfo = null;
      this.busyCount = 0;
      this.openCount = 0;
      this.subreportNames = null;
      this.subreportDocuments = new HashMap();
      this.pendingState = null;
      this.formulaLanguageService = null;
      this.designerProperties = null;
      this.initControllers();
   }

   /**
    * Same construction as the no-argument form, with the plug-in handed to the base class. The
    * database controller only receives it when it is non-null, and only after initControllers has
    * run.
    */
   public ReportClientDocument(IEnterprisePlugin plug) {
      super(plug);
      this.reportSource = new ReportSource();
      this.databaseController = new DatabaseController(this);
      this.reportDefController = new ReportDefController(this);
      this.dataDefController = new DataDefController(this);
      this.subreportController = new SubreportController();
      this.rowsetController = new RowsetController(this.databaseController);
      this.searchController = new SearchController();
      this.customFunctionController = new CustomFunctionController(this.dataDefController);
      this.printOutputController = new PrintOutputController();
      this.openedUID = null;
      this.downloadHelper = null;
      this.eventListener = new ClientDocumentEventListener();
      this.requestWriter = null;
      this.repositoryLogonInfo = null;
      this.busyCount = 0;
      this.openCount = 0;
      this.subreportNames = null;
      this.subreportDocuments = new HashMap();
      this.pendingState = null;
      this.formulaLanguageService = null;
      this.designerProperties = null;
      this.initControllers();
      if (plug != null) {
         this.databaseController.setEnterprisePlugin(plug);
      }

   }

   /**
    * Gives all controllers the base class's single undo manager, so an undo step from any
    * controller lands in one history. The report source, search controller and print controller
    * receive the controllers they read from. The recorder must be set up before the log line
    * below, because requestWriter is only set inside initRequestRecorder.
    */
   private void initControllers() {
      IUndoManager undomanager = this.getUndoManager();
      this.databaseController.setUndoManager(undomanager);
      this.reportDefController.setUndoManager(undomanager);
      this.dataDefController.setUndoManager(undomanager);
      this.subreportController.setUndoManager(undomanager);
      this.customFunctionController.setUndoManager(undomanager);
      this.printOutputController.setUndoManager(undomanager);
      this.subreportController.setClientDocument(this);
      this.reportSource.setDatabaseController(this.databaseController);
      this.reportSource.setDataDefController(this.dataDefController);
      this.reportSource.setRowsetController(this.rowsetController);
      this.searchController.setRowsetController(this.rowsetController);
      this.printOutputController.setReportSource(this.reportSource);
      this.attachListeners(true);
      this.initRequestRecorder();
      if (this.requestWriter != null) {
         try {
            this.requestWriter.writeText("<Log>ReportClientDocument::Contructor</Log>");
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * The stored value is the result of clone(true), not the live document, so later edits to this
    * client document do not reach other documents that open the same path.
    */
   private void cacheDocument(String rptPath, IReportDocument rptDoc) {
      IReportDocument rptDoc_Cache = (IReportDocument)rptDoc.clone(true);
      documentCache.put(rptPath, rptDoc_Cache, null);
   }

   /**
    * Returns true for every document, so in loadDocument a document is reusable whenever no cached
    * copy was found, and the cached-copy branch always compares timestamps.
    */
   private boolean canCacheDocument(IReportDocument ird) {
      return true;
   }

   /**
    * attach=true points the shared listener at this document before subscribing it to each of the
    * seven controllers. attach=false unsubscribes and detaches each one and clears the back
    * reference last. The rowset and subreport controllers use differently named attach and detach
    * calls, so a new controller added here needs matching calls in both halves.
    */
   private void attachListeners(boolean attach) {
      if (attach) {
         this.eventListener.document = this;
         if (this.dataDefController != null) {
            this.dataDefController.addListener(this.eventListener);
            this.dataDefController.attachDocument(this);
         }

         if (this.databaseController != null) {
            this.databaseController.addListener(this.eventListener);
            this.databaseController.attachDocument(this);
         }

         if (this.rowsetController != null) {
            this.rowsetController.addListener(this.eventListener);
            this.rowsetController.attachDocument(this);
         }

         if (this.reportDefController != null) {
            this.reportDefController.addListener(this.eventListener);
            this.reportDefController.attachDocument(this);
         }

         if (this.subreportController != null) {
            this.subreportController.addListener(this.eventListener);
            this.subreportController.attachClientDocument(this);
         }

         if (this.customFunctionController != null) {
            this.customFunctionController.addListener(this.eventListener);
            this.customFunctionController.attachDocument(this);
         }

         if (this.printOutputController != null) {
            this.printOutputController.addListener(this.eventListener);
            this.printOutputController.attachDocument(this);
         }
      } else {
         if (this.dataDefController != null) {
            this.dataDefController.removeListener(this.eventListener);
            this.dataDefController.detachDocument(this);
         }

         if (this.databaseController != null) {
            this.databaseController.removeListener(this.eventListener);
            this.databaseController.detachDocument(this);
         }

         if (this.rowsetController != null) {
            this.rowsetController.removeListener(this.eventListener);
            this.rowsetController.detachReportDocument(this);
         }

         if (this.reportDefController != null) {
            this.reportDefController.removeListener(this.eventListener);
            this.reportDefController.detachDocument(this);
         }

         if (this.subreportController != null) {
            this.subreportController.removeListener(this.eventListener);
            this.subreportController.detachDocument(this);
         }

         if (this.customFunctionController != null) {
            this.customFunctionController.removeListener(this.eventListener);
            this.customFunctionController.detachDocument(this);
         }

         if (this.printOutputController != null) {
            this.printOutputController.removeListener(this.eventListener);
            this.printOutputController.detachDocument(this);
         }

         this.eventListener.document = null;
      }

   }

   /**
    * Used to build cache keys, so "reports/a.rpt?x=1" and "reports/a.rpt?x=2" share the key
    * "reports/a.rpt". A string without "?" is returned unchanged; s must not be null.
    */
   String stripQuery(String s) {
      int i = s.indexOf("?");
      if (i != -1) {
         s = s.substring(0, i);
      }

      return s;
   }

   /**
    * Throws only for result code 266247, in addition to the FAILED check already made by
    * invokeRequest; any other code, or a null result, passes. The exception text uses the
    * document's current locale.
    */
   private void checkResult(ResultInfo resultinfo) throws ReportSDKException {
      if (resultinfo != null && resultinfo.getResultCode() == 266247) {
         ExceptionHelper.throwResultInfoException(resultinfo, this.getCurrentLocale());
      }

   }

   /**
    * Sends request type 149 carrying the document's remote id, and only when a non-empty remote id
    * exists; with no document or no id it does nothing. releaseResources calls it before the
    * document reference is cleared, because hasRemoteId reads it.
    */
   @Override
   void onAgentFailure() throws ReportSDKException {
      if (this.hasRemoteId()) {
         String remoteid = this.reportDocument.getRemoteID();
         PropertyBag propertybag = new PropertyBag();
         propertybag.put("RemoteID", remoteid);
         this.getRemoteAgent().execute(149, 0, propertybag, RequestPriority.NORMAL);
      }
   }

   @Override
   public String displayName() throws ReportSDKException {
      ObjectState objectstate = this.getObjectState();

      try {
         objectstate.enter();
         objectstate.leave();
      } catch (ReportSDKException e) {
         ReportSDKClientDocException.throwReportSDKClientDocException(e.errorCode(), e.getMessage());
      }

      return this.reportDocument.getName();
   }

   @Override
   public void close() throws ReportSDKException {
      this.adjustOpenCount(false);
      if (this.busyCount == 0 && this.openCount == 0) {
         super.close();
      }

   }

   @Override
   void releaseResources() throws ReportSDKException {
      this.onAgentFailure();
      this.attachListeners(false);
      this.setDocument(null);
   }

   @Override
   void initializeNewDocument() throws ReportSDKException {
      this.loadReportContents(0);
      this.reportDocument.getUID().put("ext", ".rpt");
      this.reportDocument.setMajorVersion(10);
      this.reportDocument.setMinorVersion(0);
      this.applyReportOptions(true);
      this.adjustOpenCount(true);
   }

   @Override
   void loadDocument(PropertyBag propertybag, int i) throws ReportSDKException {
      boolean flag = false;
      // Bit 524288 of the options or a true "openreadonly" entry in the bag both end with
      // "openreadonly" set to true in the bag sent to the server.
      boolean option = (524288 & i) != 0;
      if (!option && propertybag.get("openreadonly") != null) {
         option = propertybag.getBooleanValue("openreadonly");
      }

      if (option) {
         propertybag.putBooleanValue("openreadonly", true);
      }

      boolean isremotedoc = false;
      if (propertybag.get("isremotedoc") != null) {
         isremotedoc = propertybag.getBooleanValue("isremotedoc");
      }

      String s = propertybag.getStringValue("path");
      IReportDocument ird_Cache = null;
      String cachePath = null;
      PropertyBag propertybag1;
      // The cache is only consulted for remote documents with a path whose options do not carry
      // bit 4194304.
      if (s != null && isremotedoc && this.isCachable(i)) {
         cachePath = this.stripQuery(s);
         ird_Cache = this.getCachedDocument(cachePath, i);
         if (ird_Cache != null) {
            Date timestamp_Cache = ird_Cache.getTimestamp();
            if (timestamp_Cache != null) {
               propertybag.put("timestamp", timestamp_Cache);
               // When a cached copy has a timestamp, the timestamp is sent and bit 131072 is added
               // to the request options, so the server receives what the client already holds.
               i |= 131072;
            }
         }
      }

      // markRemoteDocument returns the same bag object and stores it as openedUID; it may set
      // "isremotedoc" from the path, but the local isremotedoc read above still decides between
      // fetch and open.
      propertybag1 = this.markRemoteDocument(propertybag);
      if (isremotedoc) {
         propertybag.putBooleanValue("isremotedoc", true);
      }

      boolean isReusalbe = true;
      IReportDocument ird_copy = null;
      IReportDocument ird;
      // Remote documents are fetched by UID; anything else is read from the file system and its
      // bytes are sent with the request.
      if (isremotedoc) {
         ird = this.fetchDataDocument(propertybag1, i);
      } else {
         ird = this.openDataDocument(propertybag1, i);
      }

      // With a cached copy: equal timestamps mean the server's copy matches the cached one, so the
      // parts come from a clone of the cache and the cache is not rewritten; differing or missing
      // timestamps leave the fetched document as it is and mark it for caching.
      if (ird_Cache != null) {
         if (this.canCacheDocument(ird)) {
            Date timestamp = ird.getTimestamp();
            Date timestamp_Cache1 = ird_Cache.getTimestamp();
            if (timestamp != null && timestamp_Cache1 != null && timestamp.compareTo(timestamp_Cache1) == 0) {
               isReusalbe = false;
               ird_copy = (IReportDocument)ird_Cache.clone(true);
               ird.setDatabase(ird_copy.getDatabase());
               ird.setDataDefinition(ird_copy.getDataDefinition());
               ird.setSummaryInfo(ird_copy.getSummaryInfo());
               ird.setReportOptions(ird_copy.getReportOptions());
               ird.setReportDefinition(ird_copy.getReportDefinition());
               // Print options live only on the concrete ReportDocument type, so they are copied
               // only when both objects are ReportDocument instances.
               if (ird instanceof ReportDocument && ird_copy instanceof ReportDocument) {
                  ((ReportDocument)ird).setPrintOptions(((ReportDocument)ird_copy).getPrintOptions());
               }
            } else {
               isReusalbe = true;
            }
         } else {
            isReusalbe = false;
         }
      } else {
         isReusalbe = this.canCacheDocument(ird);
      }

      this.setDocument(ird);
      // The caller's bag, already holding "openreadonly" and "isremotedoc", becomes the document
      // UID and is also the object kept as openedUID.
      this.reportDocument.setUID(propertybag);
      // Cached only for a remote, cachable document opened through an adapter that runs in another
      // process; cachePath is set in exactly these cases because isremotedoc and isCachable were
      // checked when it was assigned.
      if (isReusalbe && isremotedoc && this.isCachable(i) && !this.getRemoteAgent().getCommunicationChannel().getAdapter().isInSameProcess()) {
         this.cacheDocument(cachePath, this.reportDocument);
      }

      // flag false: the rowset limits are taken from the report options but the report definition
      // keeps its own style.
      this.applyReportOptions(false);
      this.refreshReportPath();
      this.setModifiedFlag(false);
      this.adjustOpenCount(true);
   }

   /**
    * Every server request in this class goes through here. It connects the agent first, so a
    * request may be the call that establishes the connection, and it turns any FAILED result code
    * into an exception in the current locale; only non-failed results are returned.
    */
   ResultInfo invokeRequest(int iRequestType, int iRequestOption, IXMLSerializable isSerializable) throws ReportSDKException {
      this.getRemoteAgent().connectAgent();
      ResultInfo resultinfo = this.getRemoteAgent().execute(iRequestType, iRequestOption, isSerializable, RequestPriority.NORMAL);
      if (ResultCode.FAILED(resultinfo.getResultCode())) {
         ExceptionHelper.throwResultInfoException(resultinfo, this.getCurrentLocale());
      }

      return resultinfo;
   }

   /**
    * Asks the server to save the remote document where it already lives: request 147 with options
    * 0, overwrite on, no parent folder and the current name and summary info. When the result
    * carries a bag, the major and minor versions are copied from it.
    */
   void saveDocumentInPlace() throws ReportSDKException {
      boolean attachDocument = false;
      SaveAsDataDocumentRequest sadDoc = new SaveAsDataDocumentRequest();
      sadDoc.setID(RequestID.saveAsDataDocumentRequest);
      sadDoc.setOptions(attachDocument ? 1 : 0);
      sadDoc.setDisplayName(this.reportDocument.getName());
      sadDoc.setParentFolderUID(null);
      sadDoc.setOverwrite(true);
      sadDoc.setSummaryInfo(this.reportDocument.getSummaryInfo());
      ResultInfo resultInfo = this.invokeRequest(147, attachDocument ? 1 : 0, sadDoc);
      PropertyBag propertybag1 = (PropertyBag)resultInfo.getResultObj();
      if (propertybag1 != null) {
         this.reportDocument.setMajorVersion((Integer)propertybag1.get("MajorVersion"));
         this.reportDocument.setMinorVersion((Integer)propertybag1.get("MinorVersion"));
      }

   }

   private void saveToFile(String reportName, PropertyBag parentFolderUID, int saveOption) throws IOException, ReportSDKException {
      boolean isSaveAs = true;
      // Bit 1 of saveOption allows replacing an existing file in the save-as branch; the
      // plain-save branch does not look at it.
      boolean isInPlaceReplace = 0 != (saveOption & 1);
      String prefix = "";
      boolean fileSaveAs;
      String fullPath;
      if (parentFolderUID != null) {
         fileSaveAs = true;
         String path = (String)parentFolderUID.get("path");
         String protocol = "rassdk://";
         if (path.startsWith(protocol)) {
            prefix = protocol;
            path = path.substring(protocol.length());
         }

         String reportFullPath = reportName;
         reportFullPath = reportFullPath.trim();
         reportFullPath = reportFullPath.toLowerCase();
         int reportNameLen = reportFullPath.length();
         int lengthExt = ".rpt".length();
         String fileName = reportName;
         // The ".rpt" check uses a trimmed, lower-cased copy, but the file name keeps the caller's
         // text. "Sales" becomes "Sales.rpt", "Sales.RPT" is kept, and "rpt", shorter than the
         // four-character extension, becomes "rpt.rpt".
         if (reportNameLen < lengthExt || reportFullPath.indexOf(".rpt") != reportNameLen - lengthExt) {
            fileName = reportName + ".rpt";
         }

         File destFile = new File(path, fileName);
         fullPath = destFile.getPath();
         // Without bit 1, an existing target file raises the file-exists error before any request
         // is sent.
         if (!isInPlaceReplace && destFile.exists()) {
            ReportSDKClientDocException.throwReportSDKClientDocException(-2147215359, SDKResourceManager.getString("Error_FileExists", this.getCurrentLocale()));
         }
      } else {
         fileSaveAs = false;
         fullPath = (String)this.reportDocument.getUID().get("path");
      }

      // In the save-as branch the prefix was already stripped from the folder path, so this only
      // changes a path taken from the current UID.
      String srcProtocol = "rassdk://";
      if (fullPath.startsWith(srcProtocol)) {
         prefix = srcProtocol;
         fullPath = fullPath.substring(srcProtocol.length());
      }

      File f = new File(fullPath);
      // A file that exists but cannot be written is reported as a read-only document before the
      // server is asked to serialize.
      if (f.exists() && !f.canWrite()) {
         ReportSDKClientDocException.throwReportSDKClientDocException(-2147215345, SDKResourceManager.getString("Error_DocIsReadOnly", this.getCurrentLocale()));
      }

      Boolean saveInPlace = false;
      SaveAsDataDocumentRequest sadDoc = new SaveAsDataDocumentRequest();
      sadDoc.setID(RequestID.saveAttachedDocumentRequest);
      sadDoc.setOptions(saveInPlace ? 1 : 0);
      sadDoc.setDisplayName(reportName != null ? reportName : this.reportDocument.getName());
      sadDoc.setParentFolderUID(parentFolderUID);
      sadDoc.setOverwrite(true);
      sadDoc.setSummaryInfo(this.reportDocument.getSummaryInfo());
      // Request 174 with options 0; the reply bag holds the serialized document bytes and the new
      // version numbers read below.
      ResultInfo resultInfo = this.invokeRequest(174, saveInPlace ? 1 : 0, sadDoc);
      PropertyBag attachmentBag = (PropertyBag)resultInfo.getResultObj();
      IByteArray docContent = (IByteArray)attachmentBag.get("SerializedDocument");
      FileUtils.writeFileBytes(docContent.getBytes(), fullPath);
      // Only a save-as moves the document: its UID becomes a writable local file at the new path
      // with the prefix restored and extension ".rpt", and its name becomes reportName.
      if (fileSaveAs) {
         PropertyBag bag = new PropertyBag();
         bag.putBooleanValue("isremotedoc", false);
         bag.putBooleanValue("openreadonly", false);
         bag.put("path", prefix + fullPath);
         this.reportDocument.setName(reportName);
         this.reportDocument.setUID(bag);
         this.reportDocument.getUID().put("ext", ".rpt");
      }

      this.reportDocument.setMajorVersion((Integer)attachmentBag.get("MajorVersion"));
      this.reportDocument.setMinorVersion((Integer)attachmentBag.get("MinorVersion"));
   }

   /**
    * Saves into a repository folder through request 146. Overwrite is allowed only when bit 1 of
    * saveOption is set. The server reply supplies the display name, the new document UID (marked
    * with extension ".rpt") and the version numbers, and all of these replace the local values.
    */
   private void saveToRepository(String s, PropertyBag propertybag, int saveOption) throws ReportSDKException {
      boolean saveInPlace = false;
      SaveAsDataDocumentRequest sadDoc = new SaveAsDataDocumentRequest();
      sadDoc.setID(RequestID.saveAsDataDocumentRequest);
      sadDoc.setOptions(saveInPlace ? 1 : 0);
      sadDoc.setDisplayName(s);
      sadDoc.setParentFolderUID(propertybag);
      sadDoc.setSummaryInfo(this.reportDocument.getSummaryInfo());
      if (0 != (saveOption & 1)) {
         sadDoc.setOverwrite(true);
      } else {
         sadDoc.setOverwrite(false);
      }

      ResultInfo resultInfo = this.invokeRequest(146, saveInPlace ? 1 : 0, sadDoc);
      PropertyBag resobj = (PropertyBag)resultInfo.getResultObj();
      // A reply without a result bag raises a server exception, so the code below always has a bag
      // to read.
      if (resobj == null) {
         ReportSDKServerException.throwReportSDKServerException(-2147217405, SDKResourceManager.getString("Error_NullResultInfo", this.getCurrentLocale()));
      }

      this.reportDocument.setName((String)resobj.get("DisplayName"));
      PropertyBag attachmentBag = (PropertyBag)resobj.get("DocumentUID");
      attachmentBag.put("ext", ".rpt");
      this.reportDocument.setUID(attachmentBag);
      this.reportDocument.setMajorVersion((Integer)resobj.get("MajorVersion"));
      this.reportDocument.setMinorVersion((Integer)resobj.get("MinorVersion"));
   }

   /**
    * http and https paths are never marked remote here. Any other path is marked remote when isCeisPath(s)
    * says so. The bag is kept as openedUID.
    */
   private PropertyBag markRemoteDocument(PropertyBag propertybag) {
      PropertyBag propertybag1 = propertybag;
      String s = (String)propertybag.get("path");
      if (!isHttpUrl(s)) {
         boolean isremotedoc = isCeisPath(s);
         if (isremotedoc) {
            propertybag1.putBooleanValue("isremotedoc", true);
         }
      }

      this.openedUID = propertybag1;
      return propertybag1;
   }

   /**
    * Request 261 with no document UID; the options value is sent both inside the request object
    * and as the invoke option. The returned document replaces the current one through setDocument,
    * so every controller is re-pointed.
    */
   private void loadReportContents(int i) throws ReportSDKException {
      int reqID = 261;
      FetchDataDocumentRequest fddRequest = new FetchDataDocumentRequest();
      fddRequest.setID(RequestID.fetchReportContents);
      fddRequest.setDocumentUID(null);
      fddRequest.setOptions(i);
      ResultInfo resultInfo = this.invokeRequest(reqID, i, fddRequest);
      IReportDocument ird = (IReportDocument)resultInfo.getResultObj();
      this.setDocument(ird);
   }

   /**
    * A cached copy is used only if it was fetched in a compatible way. With bit 1048576 the copy
    * must carry document option 4; else with bit 65536 any copy matches; otherwise the copy must
    * have at least one area in its report definition. For example, options 1048576 and a cached
    * document with options 5 match, because 5 & 4 is 4.
    */
   private IReportDocument getCachedDocument(String rptFullPath, int options) {
      IReportDocument rptDoc_Cache = (IReportDocument)documentCache.get(rptFullPath);
      if (rptDoc_Cache != null) {
         boolean cacheIsMatched = false;
         if ((options & 1048576) != 0) {
            cacheIsMatched = (rptDoc_Cache.getOptions() & 4) != 0;
         } else if ((options & 65536) != 0) {
            cacheIsMatched = true;
         } else {
            cacheIsMatched = !rptDoc_Cache.getReportDefinition().getAreas().isEmpty();
         }

         if (!cacheIsMatched) {
            rptDoc_Cache = null;
         }
      }

      return rptDoc_Cache;
   }

   /**
    * The state check here has no wrapper, so a gate failure propagates unchanged. Connecting the
    * agent is the only other action.
    */
   public void flushRequests() throws ReportSDKException {
      ObjectState objectstate = this.getObjectState();
      objectstate.enter();
      objectstate.leave();
      this.getRemoteAgent().connectAgent();
   }

   /**
    * The custom function list is pushed into the controller again on every call, so it follows any
    * replacement of the data definition.
    */
   public CustomFunctionController getCustomFunctionController() throws ReportSDKException {
      ObjectState objectstate = this.getObjectState();

      try {
         objectstate.enter();
         objectstate.leave();
      } catch (ReportSDKException e) {
         ReportSDKClientDocException.throwReportSDKClientDocException(e.errorCode(), e.getMessage());
      }

      this.customFunctionController.setCustomFunctions(this.reportDocument.getDataDefinition().getCustomFunctions());
      return this.customFunctionController;
   }

   public IDatabase getDatabase() throws ReportSDKException {
      ObjectState objectstate = this.getObjectState();

      try {
         objectstate.enter();
         objectstate.leave();
      } catch (ReportSDKException e) {
         ReportSDKClientDocException.throwReportSDKClientDocException(e.errorCode(), e.getMessage());
      }

      return this.reportDocument.getDatabase();
   }

   public DatabaseController getDatabaseController() throws ReportSDKException {
      ObjectState objectstate = this.getObjectState();

      try {
         objectstate.enter();
         objectstate.leave();
      } catch (ReportSDKException e) {
         ReportSDKClientDocException.throwReportSDKClientDocException(e.errorCode(), e.getMessage());
      }

      return this.databaseController;
   }

   public DataDefController getDataDefController() throws ReportSDKException {
      ObjectState objectstate = this.getObjectState();

      try {
         objectstate.enter();
         objectstate.leave();
      } catch (ReportSDKException e) {
         ReportSDKClientDocException.throwReportSDKClientDocException(e.errorCode(), e.getMessage());
      }

      return this.dataDefController;
   }

   public IDataDefinition getDataDefinition() throws ReportSDKException {
      ObjectState objectstate = this.getObjectState();

      try {
         objectstate.enter();
         objectstate.leave();
      } catch (ReportSDKException e) {
         ReportSDKClientDocException.throwReportSDKClientDocException(e.errorCode(), e.getMessage());
      }

      return this.reportDocument.getDataDefinition();
   }

   @Override
   IDocument getDocument() {
      return this.reportDocument;
   }

   /**
    * Locale comes from the document; if reading it fails, the JVM default is used. The service is
    * built only once, so later calls to setLocale do not reach an already created service.
    */
   public FormulaLanguageService getFormulaLanguageService() {
      if (this.formulaLanguageService == null) {
         this.formulaLanguageService = new FormulaLanguageService();
         Locale locale = null;

         try {
            locale = this.getLocale();
         } catch (ReportSDKException e) {
            locale = Locale.getDefault();
         }

         this.formulaLanguageService.setLocale(locale);
         this.formulaLanguageService.setRemoteAgent(this.getRemoteAgent());
      }

      return this.formulaLanguageService;
   }

   /**
    * Unlike the other controller getters this one has no state gate and works even when no
    * document is loaded.
    */
   public PrintOutputController getPrintOutputController() {
      return this.printOutputController;
   }

   /**
    * Bit 1 of the document options is the read-only marker; setReadOnlyOption writes the same bit.
    */
   private boolean isReadOnlyDocument() {
      return (this.reportDocument.getOptions() & 1) != 0;
   }

   public ReportDefController getReportDefController() throws ReportSDKException {
      ObjectState objectstate = this.getObjectState();

      try {
         objectstate.enter();
         objectstate.leave();
      } catch (ReportSDKException e) {
         ReportSDKClientDocException.throwReportSDKClientDocException(e.errorCode(), e.getMessage());
      }

      return this.reportDefController;
   }

   public IReportDocument getReportDocument() throws ReportSDKException {
      ObjectState objectstate = this.getObjectState();

      try {
         objectstate.enter();
         objectstate.leave();
      } catch (ReportSDKException e) {
         ReportSDKClientDocException.throwReportSDKClientDocException(e.errorCode(), e.getMessage());
      }

      return this.reportDocument;
   }

   /**
    * Builds a new wrapper on every call: AdvancedReportSource when option bit 128 is clear,
    * NonDCPAdvancedReportSource when it is set. Requires a loaded document.
    */
   public IReportSource getReportSource() {
      return (IReportSource)(this.usesAdvancedSource() ? new AdvancedReportSource(this) : new NonDCPAdvancedReportSource(this));
   }

   protected IReportSource getReportSourceInternal() throws ReportSDKException {
      ObjectState objectstate = this.getObjectState();

      try {
         objectstate.enter();
         objectstate.leave();
      } catch (ReportSDKException e) {
         ReportSDKClientDocException.throwReportSDKClientDocException(e.errorCode(), e.getMessage());
      }

      return this.reportSource;
   }

   /**
    * Created on first use, so callers can fill it in before opening a document that needs
    * repository logon.
    */
   public IRepositoryLogonInfo getRepositoryLogonInfo() {
      if (this.repositoryLogonInfo == null) {
         this.repositoryLogonInfo = new RepositoryLogonInfo();
      }

      return this.repositoryLogonInfo;
   }

   public RowsetController getRowsetController() throws ReportSDKException {
      ObjectState objectstate = this.getObjectState();

      try {
         objectstate.enter();
         objectstate.leave();
      } catch (ReportSDKException e) {
         ReportSDKClientDocException.throwReportSDKClientDocException(e.errorCode(), e.getMessage());
      }

      return this.rowsetController;
   }

   public SearchController getSearchController() throws ReportSDKException {
      ObjectState objectstate = this.getObjectState();

      try {
         objectstate.enter();
         objectstate.leave();
      } catch (ReportSDKException e) {
         ReportSDKClientDocException.throwReportSDKClientDocException(e.errorCode(), e.getMessage());
      }

      return this.searchController;
   }

   public SubreportController getSubreportController() throws ReportSDKException {
      ObjectState objectstate = this.getObjectState();

      try {
         objectstate.enter();
         objectstate.leave();
      } catch (ReportSDKException e) {
         ReportSDKClientDocException.throwReportSDKClientDocException(e.errorCode(), e.getMessage());
      }

      return this.subreportController;
   }

   /**
    * An http or https target cannot be written directly, so a fresh temp file named with the
    * prefix "~sa" names the target in the temp folder. Any other target bag gets the display name added under
    * "name" and is returned as the same instance.
    */
   private PropertyBag prepareSaveTarget(PropertyBag propertybag, String s) throws IOException {
      boolean savedocumentinplace = false;
      PropertyBag propertybag1 = null;
      String s2 = (String)propertybag.get("path");
      if (isHttpUrl(s2)) {
         savedocumentinplace = true;
      }

      if (savedocumentinplace) {
         File file = File.createTempFile("~sa", null);
         file.deleteOnExit();
         propertybag1 = new PropertyBag();
         propertybag1.put("path", file.getParent());
         propertybag1.put("name", file.getName());
      } else {
         propertybag1 = propertybag;
         propertybag.put("name", s);
      }

      return propertybag1;
   }

   /**
    * Reads the client options, and when recording is on opens a log file named after the
    * recorder's hash code, for example output directory "/tmp/rec" and hash 12345 give
    * "/tmp/rec/12345.log". If opening fails, requestWriter goes back to null and nothing is
    * recorded.
    */
   private void initRequestRecorder() {
      ClientSDKOptions.readClientSDKOptions();
      boolean isRequestRecordingOn = false;
      isRequestRecordingOn = ClientSDKOptions.m_RequestRecordingOptions != null && ClientSDKOptions.m_RequestRecordingOptions.m_RecordRequests;
      if (isRequestRecordingOn) {
         boolean recordingToFileSucceeded = false;
         this.requestWriter = new RequestRecorder();
         StringBuilder buffer = new StringBuilder(ClientSDKOptions.m_RequestRecordingOptions.m_RecordRequestsOutputDir);
         buffer.append("/");
         buffer.append(this.requestWriter.hashCode());
         buffer.append(".log");

         try {
            ((RequestRecorder)this.requestWriter).open(buffer.toString());
            recordingToFileSucceeded = true;
         } catch (IOException e) {
            recordingToFileSucceeded = false;
         }

         if (!recordingToFileSucceeded) {
            this.requestWriter = null;
         }
      }

   }

   @Override
   void connectRemoteAgent() throws ReportSDKException {
      super.connectRemoteAgent();
      RemoteAgent remoteagent = this.getRemoteAgent();
      if (remoteagent != null) {
         CommunicationChannel communicationchannel = remoteagent.getCommunicationChannel();
         if (communicationchannel != null) {
            ICommunicationAdapter icommunicationadapter = communicationchannel.getAdapter();
            if (this.requestWriter != null) {
               try {
                  this.requestWriter.writeText("<ReportAppServer>");
                  this.requestWriter.writeText(this.getReportAppServer());
                  this.requestWriter.writeText("</ReportAppServer>");
                  this.requestWriter.writeText("<CommunicationAdapter>");
                  this.requestWriter.writeText(String.valueOf(icommunicationadapter.hashCode()));
                  this.requestWriter.writeText("</CommunicationAdapter>");
                  communicationchannel.setRecordWriter(this.requestWriter);
                  communicationchannel.setRecording(true);
               } catch (IOException e) {
                  e.printStackTrace();
               }
            }

            communicationchannel.addListener(this.eventListener);
            this.reportDefController.attachChannel(communicationchannel);
         }

         remoteagent.addEventListener(this.eventListener);
      }

      if (this.reportSource != null) {
         this.reportSource.setRemoteAgent(remoteagent);
      }

      if (this.databaseController != null) {
         this.databaseController.setRemoteAgent(remoteagent);
      }

      if (this.reportDefController != null) {
         this.reportDefController.setRemoteAgent(remoteagent);
      }

      if (this.dataDefController != null) {
         this.dataDefController.setRemoteAgent(remoteagent);
      }

      if (this.subreportController != null) {
         this.subreportController.setRemoteAgent(remoteagent);
      }

      if (this.rowsetController != null) {
         this.rowsetController.setRemoteAgent(remoteagent);
      }

      if (this.searchController != null) {
         this.searchController.setRemoteAgent(remoteagent);
      }

      if (this.customFunctionController != null) {
         this.customFunctionController.setRemoteAgent(remoteagent);
      }

      if (this.printOutputController != null) {
         this.printOutputController.setRemoteAgent(remoteagent);
      }

   }

   /**
    * Copies the record limits, batch size, browsing count and cache size from the report options
    * into the rowset controller. flag true also copies the report style into the report
    * definition; that is done for new and reloaded documents, not for documents opened from a
    * file. Null options leave everything unchanged.
    */
   private void applyReportOptions(boolean flag) throws ReportSDKException {
      IReportOptions ro = this.reportDocument.getReportOptions();
      if (ro != null) {
         this.rowsetController.setMaxNumOfRecords(ro.getMaxNumOfRecords());
         this.rowsetController.setRowsetBatchSize(ro.getRowsetBatchSize());
         this.rowsetController.setDefaultNumOfBrowsingRecords(ro.getNumOfBrowsingRecords());
         this.rowsetController.setNumOfCachedBatches(ro.getNumOfCachedBatches());
         if (flag) {
            IReportDefinition rd = this.reportDocument.getReportDefinition();
            if (rd != null) {
               rd.setReportStyle(ro.getReportStyle());
            }
         }
      }

   }

   private void refreshReportPath() {
      String s = this.reportDocument.getUID().getStringValue("path");
      if (s == null) {
         s = "";
      }

      String protocol = "rassdk://";
      if (s.startsWith(protocol)) {
         s = s.substring(protocol.length());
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
    * Bit 4194304 disables the document cache; the same bit makes open and fetch requests carry the
    * repository logon info.
    */
   public boolean isCachable(int option) {
      return (option & 4194304) == 0;
   }

   /**
    * A document counts as saved once its UID has a non-empty path.
    */
   private boolean isSavedToDisk() throws ReportSDKException {
      return this.path().length() != 0;
   }

   /**
    * Reads the "isremotedoc" flag from the current UID; no document, no UID or no flag all count
    * as local.
    */
   private boolean isRemoteDocument() {
      if (this.reportDocument != null) {
         PropertyBag propertybag = this.reportDocument.getUID();
         if (propertybag != null) {
            Boolean boolean1 = (Boolean)propertybag.get("isremotedoc");
            return boolean1 != null ? boolean1 : false;
         }
      }

      return false;
   }

   /**
    * Open means the object state value is 0; setLocale refuses to run in that state.
    */
   public boolean isOpen() throws ReportSDKException {
      return this.getObjectState().getObjectState() == 0;
   }

   @Override
   public boolean isReadOnly() throws ReportSDKException {
      ObjectState objectstate = this.getObjectState();

      try {
         objectstate.enter();
      } catch (ReportSDKException e) {
         ReportSDKClientDocException.throwReportSDKClientDocException(e.errorCode(), e.getMessage());
      }

      boolean flag = false;
      if (this.reportDocument == null) {
         ReportSDKClientDocException.throwReportSDKClientDocException(-2147215347, SDKResourceManager.getString("Error_NoDocument", this.getCurrentLocale()));
      }

      flag = this.isReadOnlyDocument();
      objectstate.leave();
      return flag;
   }

   /**
    * True only for a loaded document whose remote id is non-null and non-empty.
    */
   private boolean hasRemoteId() {
      if (this.reportDocument == null) {
         return false;
      } else {
         String remoteid = this.reportDocument.getRemoteID();
         if (remoteid == null) {
            return false;
         } else {
            return remoteid.length() > 0;
         }
      }
   }

   private static boolean isHttpUrl(String s) {
      s = s.toLowerCase();
      return s.startsWith("http://") || s.startsWith("https://");
   }

   /**
    * Each fire method marks the document modified before listeners hear about the change, so a
    * listener that reads the modified flag already sees true.
    */
   void fireDataDefinitionChanged() {
      this.setModifiedFlag(true);
      this.firePropertyChanged(new ClientDocumentEvent(this, "DataDefinition"));
   }

   void fireDatabaseChanged() {
      this.setModifiedFlag(true);
      this.firePropertyChanged(new ClientDocumentEvent(this, "Database"));
   }

   void fireDataDefinitionUpdated() {
      this.setModifiedFlag(true);
      this.firePropertyChanged(new ClientDocumentEvent(this, "DataDefinition"));
   }

   void fireReportDefinitionChanged() {
      this.setModifiedFlag(true);
      this.firePropertyChanged(new ClientDocumentEvent(this, "ReportDefinition"));
   }

   /**
    * Print option changes are also announced as report definition changes and as an advanced
    * change event.
    */
   void firePrintOptionsChanged() {
      this.setModifiedFlag(true);
      this.firePropertyChanged(new ClientDocumentEvent(this, "PrintOptions"));
      this.firePropertyChanged(new ClientDocumentEvent(this, "ReportDefinition"));
      this.fireChanged(new AdvancedClientDocumentEvent(this, ClientDocumentChangeType.printOptions, null, null, null));
   }

   private IReportDocument openDataDocument(PropertyBag propertybag, int i) throws ReportSDKException {
      int i_ModifyObject = 173;
      String filePath = (String)propertybag.get("path");
      String protocol = "rassdk://";
      if (filePath.startsWith(protocol)) {
         filePath = filePath.substring(protocol.length());
      }

      File file = new File(filePath);
      if (!file.canWrite()) {
         propertybag.putBooleanValue("openreadonly", true);
      }

      byte[] fileBytes = null;

      try {
         fileBytes = FileUtils.readFileBytes(filePath);
      } catch (Exception e) {
         ReportSDKClientDocException.throwReportSDKClientDocException(-2147215358, SDKResourceManager.getString("Error_InvalidFilePath", this.getCurrentLocale()), e);
      }

      ByteArray ba = new ByteArray(fileBytes);
      AttachedDataDocumentRequest adDoc = new AttachedDataDocumentRequest();
      adDoc.setID(RequestID.from_int(i_ModifyObject));
      adDoc.setOptions(i);
      adDoc.setUID(propertybag);
      adDoc.setByteStream(ba);
      // Repository logon info is attached only with option bit 4194304, the same bit that disables
      // caching.
      if ((i & 4194304) != 0) {
         adDoc.setRepositoryLogon(this.repositoryLogonInfo);
      }

      ResultInfo resultInfo = this.invokeRequest(i_ModifyObject, i, adDoc);
      this.checkResult(resultInfo);
      return (IReportDocument)resultInfo.getResultObj();
   }

   /**
    * The result is either a document, or a bag holding it under "Document" together with an
    * optional "SecurityContext". A context from the bag is copied into the agent's own context
    * with copyTo, so later requests run with it. Any other result type yields null.
    */
   private IReportDocument fetchDataDocument(PropertyBag propertybag, int i) throws ReportSDKException {
      RequestID reqId = RequestID.fetchDataDocumentRequest;
      FetchDataDocumentRequest fddRequest = new FetchDataDocumentRequest();
      fddRequest.setID(reqId);
      fddRequest.setDocumentUID(propertybag);
      fddRequest.setOptions(i);
      if ((i & 4194304) != 0) {
         fddRequest.setRepositoryLogon(this.repositoryLogonInfo);
      }

      ISecurityContext psc = null;
      ResultInfo resultInfo = this.invokeRequest(reqId.value(), i, fddRequest);
      this.checkResult(resultInfo);
      IReportDocument ird = null;
      IXMLSerializable resultObj = resultInfo.getResultObj();
      if (resultObj instanceof IReportDocument) {
         ird = (IReportDocument)resultObj;
      } else if (resultObj instanceof PropertyBag) {
         PropertyBag disconnectedResultObj = (PropertyBag)resultObj;
         ird = (IReportDocument)disconnectedResultObj.get("Document");
         psc = (ISecurityContext)disconnectedResultObj.get("SecurityContext");
         if (psc != null) {
            ISecurityContext oscThis = this.getRemoteAgent().getSecurityContext();
            ((IClone)psc).copyTo(oscThis, true);
         }
      }

      return ird;
   }

   @Override
   public String path() throws ReportSDKException {
      ObjectState objectstate = this.getObjectState();
      PropertyBag propertybag = null;

      try {
         objectstate.enter();
         propertybag = this.UID();
         objectstate.leave();
      } catch (ReportSDKException e) {
         ReportSDKClientDocException.throwReportSDKClientDocException(e.errorCode(), e.getMessage());
      }

      return (String)propertybag.get("path");
   }

   /**
    * Replays recorded requests through the channel using the agent's security context. Every
    * exception is swallowed, and without an agent or channel nothing happens.
    */
   public void playBackRequests(String serverAdapter, String sdkVersion) {
      RemoteAgent remoteagent = this.getRemoteAgent();

      try {
         if (remoteagent != null) {
            CommunicationChannel communicationchannel = remoteagent.getCommunicationChannel();
            if (communicationchannel != null) {
               communicationchannel.replay(serverAdapter, sdkVersion, remoteagent.getSecurityContext());
            }
         }
      } catch (Exception e) {
      }

   }

   /**
    * Reads the byte array written by writeExternal and parses it with the same serializer options.
    * Load failures become an IOException with a message in the JVM default locale, since the
    * document's locale is not restored yet; restore failures become an IOException with the
    * original message.
    */
   public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
      XMLObjectSerializer serializer = new XMLObjectSerializer();
      SaveOption saveOption = serializer.getSaveOption();
      saveOption.setExcludeNullObjects(true);
      saveOption.setSkipWritingIdenticalObject(true);
      ReportClientDocumentState obj = null;

      try {
         byte[] content = (byte[])input.readObject();
         ByteArrayInputStream bis = new ByteArrayInputStream(content);
         obj = (ReportClientDocumentState)serializer.load(bis);
      } catch (Exception e) {
         String message = SDKResourceManager.getString("Error_CannotRecoverDocumentState", Locale.getDefault());
         throw new IOException(message);
      }

      try {
         this.restoreState(obj);
      } catch (ReportSDKException e) {
         throw new IOException(e.getMessage());
      }

   }

   /**
    * Restoring has to follow this order: the modified flag, logon info and locale first, then the
    * session, adapter and server connection (connectRemoteAgent attaches the remote agent), and only then
    * reloading the report contents. A null state does nothing and leaves the open count unchanged.
    */
   private void restoreState(ReportClientDocumentState state) throws ReportSDKException {
      if (state == null) {
         return;
      }

      this.setModifiedFlag(state.isModified());
      this.repositoryLogonInfo = state.getRepositoryLogon();
      ISecurityContext savedSecurityContext = state.getSecurityContext();
      Locale savedLocale = savedSecurityContext.getLocale();

      try {
         this.setLocale(savedLocale);
      } catch (ReportSDKException e) {
      }

      try {
         ICommunicationAdapter adapter = state.getCommunicationAdapter();
         ReportAppSession session = this.getReportAppSession();
         if (savedSecurityContext != null) {
            ISecurityContext ours = session.getSecurityContext();
            ((IClone)savedSecurityContext).copyTo(ours, true);
         }

         String appServer = state.getReportAppServer();
         session.setCommunicationAdapter(adapter);
         this.setTimeZone(state.getClientTimeZone());
         session.setReportAppServer(appServer);
         adapter.connect(appServer);
         this.connectRemoteAgent();
      } catch (ReportSDKException e) {
         throw e;
      }

      ObjectState objectstate = this.getObjectState();

      try {
         PropertyBag propertybag = state.getUid();
         if (propertybag != null) {
            objectstate.starting();
            String datadoctype = state.getCookie();
            // The agent id is restored from the saved cookie before the reload, because the reload
            // request goes through this agent.
            this.getRemoteAgent().setAgentId(datadoctype);
            this.reloadReportContents(state.getDocumentOptions());
            // buildState stores "temppath" and "tempisremotedoc" when the opened location differed
            // from the current UID. Here the opened UID is rebuilt from a copy carrying those
            // values, and "path" and "isremotedoc" are removed from the bag that becomes the
            // document UID.
            if (propertybag.containsKey("temppath")) {
               this.openedUID = new PropertyBag(propertybag);
               this.openedUID.put("path", propertybag.get("temppath"));
               this.openedUID.put("isremotedoc", propertybag.get("tempisremotedoc"));
               propertybag.remove("path");
               propertybag.remove("isremotedoc");
            } else {
               this.openedUID = propertybag;
            }

            this.reportDocument.setUID(propertybag);
            objectstate.started();
         }
      } catch (ReportSDKException e) {
         // Cleanup errors are ignored here, and the original failure is then rethrown.
         try {
            objectstate.started();
            objectstate.stopping();
            this.releaseResources();
            this.releaseRemoteAgent();
            objectstate.stopped();
            objectstate.reset();
         } catch (ReportSDKException ignored) {
         }

         throw e;
      }

      this.adjustOpenCount(true);
   }

   /**
    * Same sequence as a new document without the version stamping: load contents, apply options
    * including report style, then publish the report path.
    */
   void reloadReportContents(int options) throws ReportSDKException {
      this.loadReportContents(options);
      this.applyReportOptions(true);
      this.refreshReportPath();
   }

   /**
    * leave() runs on both the success and the failure path, so a failed refresh does not keep the
    * object state entered.
    */
   public void refreshReportDocument() throws ReportSDKException {
      ObjectState objectstate = this.getObjectState();
      objectstate.enter();

      try {
         this.refreshDocument(false, false);
      } catch (ReportSDKException e) {
         objectstate.leave();
         throw e;
      }

      objectstate.leave();
   }

   /**
    * A full refresh first discards the whole undo history, since earlier steps refer to
    * definitions that may change, and sends UpdateOnly false; otherwise UpdateOnly is true. When
    * the document carries option bit 4, FetchReportDefinition is 1048576, the same bit
    * getCachedDocument checks. A returned document replaces all contents and marks the document
    * modified, and only a full refresh reloads the loaded subreports.
    */
   void refreshDocument(boolean refreshDefinitions, boolean verifyChangedDataSourceOnly) throws ReportSDKException {
      this.getRemoteAgent().connectAgent();
      PropertyBag request = new PropertyBag();
      if (refreshDefinitions) {
         IUndoManager undomanager = this.getUndoManager();
         if (undomanager != null) {
            undomanager.discardFrom(null);
         }

         request.putBooleanValue("UpdateOnly", false);
      } else {
         request.putBooleanValue("UpdateOnly", true);
      }

      request.putBooleanValue("VerifyChangedDataSourceOnly", verifyChangedDataSourceOnly);
      int option = 0;
      if ((this.reportDocument.getOptions() & 4) != 0) {
         option |= 1048576;
      }

      request.putIntValue("FetchReportDefinition", option);
      ResultInfo resultInfo = this.invokeRequest(202, 0, request);
      IReportDocument updatedDoc = null;
      IXMLSerializable resultObj = resultInfo.getResultObj();
      updatedDoc = (IReportDocument)resultObj;
      if (updatedDoc != null) {
         this.replaceDocumentContents(updatedDoc, true);
         this.setModifiedFlag(true);
      }

      if (refreshDefinitions) {
         this.refreshSubreports();
      }

   }

   /**
    * Only loaded subreport documents are reloaded; names whose entry is still null are skipped.
    */
   private void refreshSubreports() throws ReportSDKException {
      if (this.subreportDocuments != null) {
         Iterator iter = this.subreportDocuments.keySet().iterator();

         while(iter.hasNext()) {
            Object keyObj = iter.next();
            Object valueObj = this.subreportDocuments.get(keyObj);
            if (valueObj != null && valueObj instanceof SubreportClientDocument) {
               SubreportClientDocument subdoc = (SubreportClientDocument)valueObj;
               subdoc.reloadSubreport();
            }
         }
      }

   }

   void onRemoteAgentEvent(RemoteAgentEvent event) {
   }

   /**
    * Drops the whole undo history; used as a reaction to agent events.
    */
   void discardUndoOnEvent(RemoteAgentEvent event) {
      if (this.getUndoManager() != null) {
         this.getUndoManager().discardFrom(null);
      }

   }

   void onGroupChanged(ActionKind changeKind, IGroupPath path) {
      if (changeKind == CacheEventKind.REFRESH) {
         this.setModifiedFlag(true);
      }

   }

   void onGroupPathChanged(ActionKind changeKind, IGroupPath path) {
   }

   @Override
   public void save() throws IOException, ReportSDKException {
      ObjectState state = this.getObjectState();

      try {
         state.enter();
      } catch (ReportSDKException e) {
         state.leave();
         ReportSDKClientDocException.throwReportSDKClientDocException(e.errorCode(), e.getMessage());
      }

      if (this.firePreSaving(new ClientDocumentEvent(this, null))) {
         state.leave();
      } else {
         if (!this.isSavedToDisk() || this.reportDocument == null) {
            state.leave();
            ReportSDKClientDocException.throwReportSDKClientDocException(-2147215347, SDKResourceManager.getString("Error_NoDocument", this.getCurrentLocale()));
         }

         if (this.isReadOnlyDocument()) {
            state.leave();
            ReportSDKClientDocException.throwReportSDKClientDocException(-2147215345, SDKResourceManager.getString("Error_DocIsReadOnly", this.getCurrentLocale()));
         }

         PropertyBag backupUID = this.reportDocument.getUID();
         this.reportDocument.setUID(this.openedUID);

         try {
            this.fireSaving(new ClientDocumentEvent(this, null));
            if (this.isRemoteDocument()) {
               this.saveDocumentInPlace();
            } else {
               this.saveToFile(null, null, 1);
            }

            this.reportDocument.setUID(backupUID);
         } catch (ReportSDKException | IOException e) {
            this.reportDocument.setUID(backupUID);
            state.leave();
            throw e;
         }

         // Only after a successful save: the download helper is told the new local path, the path
         // field is refreshed, the modified flag is cleared and listeners hear that the save
         // finished.
         this.notifyDownloadHelper();
         this.refreshReportPath();
         this.setModifiedFlag(false);
         this.fireSaved(new ClientDocumentEvent(this, null));
         state.leave();
      }
   }

   @Override
   public void saveAs(String name, Object params, int options) throws ReportSDKException, IOException {
      ObjectState state = this.getObjectState();

      try {
         state.enter();
      } catch (ReportSDKException e) {
         ReportSDKClientDocException.throwReportSDKClientDocException(e.errorCode(), e.getMessage());
      }

      if (this.firePreSaving(new ClientDocumentEvent(this, null))) {
         state.leave();
      } else {
         if (this.reportDocument == null) {
            state.leave();
            ReportSDKClientDocException.throwReportSDKClientDocException(-2147215347, SDKResourceManager.getString("Error_NoDocument", this.getCurrentLocale()));
         }

         if (params == null) {
            state.leave();
            Object[] objs = new Object[]{"parentFolderPath"};
            throw new NullPointerException(SDKResourceManager.getStringWithParams("Error_VariableIsNull", this.getCurrentLocale(), objs));
         }

         // params may be any object toPropertyBag understands; it describes the parent folder.
         PropertyBag parentPath = this.toPropertyBag(params);
         if (name == null) {
            state.leave();
            Object[] objs = new Object[]{"displayName"};
            throw new NullPointerException(SDKResourceManager.getStringWithParams("Error_VariableIsNull", this.getCurrentLocale(), objs));
         }

         try {
            this.fireSaving(new ClientDocumentEvent(this, null));
            PropertyBag tempBag = this.prepareSaveTarget(parentPath, name);
            String reportName = (String)tempBag.get("name");
            tempBag.remove("name");
            boolean savedocumentinplace = false;
            Boolean b = (Boolean)tempBag.get("isremotedoc");
            if (b != null) {
               savedocumentinplace = b;
            }

            // If prepareSaveTarget substituted a temp file for an http target, the bags differ and
            // bit 1 (overwrite) is forced, so the temp target can always be written.
            int saveOptions = options;
            if (!tempBag.hasContent(parentPath)) {
               saveOptions = options | 1;
            }

            if (savedocumentinplace) {
               this.saveToRepository(reportName, tempBag, saveOptions);
            } else {
               this.saveToFile(reportName, tempBag, saveOptions);
            }

            boolean overwrite = false;
            if ((options & 1) != 0) {
               overwrite = true;
            }

            // resolveSavedUID returns the UID it is given, so the UID set by saveToFile or
            // saveToRepository is the one kept.
            PropertyBag propertybag = this.resolveSavedUID(parentPath, name, this.reportDocument.getUID(), overwrite);
            propertybag.put("ext", ".rpt");
            this.reportDocument.setUID(propertybag);
            this.reportDocument.setName(name);
            this.setReadOnlyOption(false);
            this.refreshReportPath();
            this.setModifiedFlag(false);
            this.fireSaved(new ClientDocumentEvent(this, null));
            state.leave();
         } catch (ReportSDKException e) {
            state.leave();
            throw e;
         } catch (IOException e) {
            state.leave();
            throw e;
         }
      }
   }

   /**
    * options &= -2 clears bit 1 only, for example options 3 become 2; setting adds bit 1.
    */
   private void setReadOnlyOption(boolean readOnly) {
      int options = this.reportDocument.getOptions();
      if (readOnly) {
         options |= 1;
      } else {
         options &= -2;
      }

      this.reportDocument.setOptions(options);
   }

   @Override
   public void setLocale(Locale locale) throws ReportSDKException {
      this.firePropertyChanging(new ClientDocumentEvent(this, "locale"));
      if (this.isOpen()) {
         ReportSDKClientDocException.throwReportSDKClientDocException(-2147215348, SDKResourceManager.getString("Error_CannotChangeDocLocale", this.getCurrentLocale()));
      }

      super.setLocale(locale);
      this.reportSource.setLocale(locale);
      this.databaseController.setLocale(locale);
      this.reportDefController.setLocale(locale);
      this.dataDefController.setLocale(locale);
      this.subreportController.setLocale(locale);
      this.rowsetController.setLocale(locale);
      this.searchController.setLocale(locale);
      this.customFunctionController.setLocale(locale);
      this.printOutputController.setLocale(locale);
      this.firePropertyChanged(new ClientDocumentEvent(this, "locale"));
   }

   /**
    * Unlinks every controller from the old document's parts first, then links them to the new
    * document's parts. Passing null leaves all controllers unlinked. The data definition and
    * report definition controllers are linked to each other only while a document is installed.
    */
   private void setDocument(IReportDocument inDoc) {
      if (this.reportDocument != null) {
         this.reportDocument = null;
         this.databaseController.setDatabase((IDatabase)null);
         this.databaseController.setReportDocument(null);
         this.reportDefController.setReportDefinition((IReportDefinition)null);
         this.reportDefController.setDataDefController((DataDefController)null);
         this.dataDefController.setDataDefinition((IDataDefinition)null);
         this.dataDefController.setDatabase(null);
         this.dataDefController.setReportDocument(null);
         this.dataDefController.setReportDefController((ReportDefController)null);
         this.rowsetController.setDataDefinition(null);
         this.reportSource.setReportOptions(null);
         this.printOutputController.setReportDocument((IReportDocument)null);
      }

      if (inDoc != null) {
         this.reportDocument = inDoc;
         this.databaseController.setDatabase(this.reportDocument.getDatabase());
         this.databaseController.setReportDocument(this.reportDocument);
         this.reportDefController.setReportDefinition(this.reportDocument.getReportDefinition());
         this.reportDefController.setDataDefController(this.dataDefController);
         this.dataDefController.setDataDefinition(this.reportDocument.getDataDefinition());
         this.dataDefController.setDatabase(this.reportDocument.getDatabase());
         this.dataDefController.setReportDefController(this.reportDefController);
         this.dataDefController.setReportDocument(this.reportDocument);
         this.rowsetController.setDataDefinition(this.reportDocument.getDataDefinition());
         this.reportSource.setReportOptions(this.reportDocument.getReportOptions());
         this.printOutputController.setReportDocument(this.reportDocument);
      }

   }

   /**
    * Does nothing without a document, or when the new options have the same content as the current
    * ones, in which case the modified flag is not set. New options are stored locally first and
    * sent with request 156 when the document has a remote id or the adapter runs in this process.
    * Null options with a remote id send request 156 without an object and store the options the
    * server returns. On any failure the previous options are put back before the exception
    * propagates.
    */
   private void updateReportOptions(IReportOptions ro) throws ReportSDKException {
      if (this.reportDocument != null) {
         IReportOptions orgOptions = this.reportDocument.getReportOptions();
         boolean inSameProcess = false;

         try {
            if (ro != null) {
               if (orgOptions.hasContent(ro)) {
                  return;
               }

               this.reportDocument.setReportOptions(ro);
               inSameProcess = this.getRemoteAgent().getCommunicationChannel().getAdapter().isInSameProcess();
               if (this.hasRemoteId() || inSameProcess) {
                  int i_ModifyObject = 156;
                  int i = 0;
                  ModifyObjectRequest modifyObject = new ModifyObjectRequest();
                  modifyObject.setID(RequestID.from_int(i_ModifyObject));
                  modifyObject.setReqObject((ReportOptions)ro);
                  ResultInfo resultInfo = this.invokeRequest(i_ModifyObject, i, modifyObject);
               }
            } else if (this.hasRemoteId()) {
               int i_ModifyObject = 156;
               int i = 0;
               ModifyObjectRequest modifyObject = new ModifyObjectRequest();
               modifyObject.setID(RequestID.from_int(i_ModifyObject));
               ResultInfo resultInfo = this.invokeRequest(i_ModifyObject, i, modifyObject);

               assert resultInfo.getResultObj() instanceof IReportOptions;

               IReportOptions disconnectedRO = (IReportOptions)resultInfo.getResultObj();
               this.reportDocument.setReportOptions(disconnectedRO);
            }

            // The report source is re-pointed even on the null-options path without a remote id,
            // and the document is then marked modified.
            this.reportSource.setReportOptions(this.reportDocument.getReportOptions());
            this.setModifiedFlag(true);
         } catch (ReportSDKException e) {
            this.reportDocument.setReportOptions(orgOptions);
            throw e;
         }
      }

   }

   /**
    * Reads straight from the document without a state gate; fails if no document is loaded.
    */
   public IReportOptions getReportOptions() {
      return this.reportDocument.getReportOptions();
   }

   /**
    * Goes through an undo unit, so the change can be undone; errors are rethrown as
    * client-document exceptions.
    */
   public void modifyReportOptions(IReportOptions ro) throws ReportSDKException {
      try {
         this.modifyReportOptionsWithUndo(this.getReportOptions(), ro);
      } catch (ReportSDKException e) {
         ReportSDKClientDocException.throwReportSDKClientDocException(e.errorCode(), e.getMessage());
      }

   }

   /**
    * The first bag passed to setBags holds the requested options and the second the current ones,
    * the reverse of the variable names. modifySummaryInfoWithUndo and
    * applyDesignerPropertiesChange pass their bags in the same new-then-old order.
    */
   private void modifyReportOptionsWithUndo(IReportOptions inOldObj, IReportOptions inNewObj) throws ReportSDKException {
      ModifyReportOptionsAction action = new ModifyReportOptionsAction();
      PropertyBag oldObjBag = new PropertyBag();
      oldObjBag.put("ModifyGeneric_NewObject", inNewObj);
      PropertyBag newObjBag = new PropertyBag();
      newObjBag.put("ModifyGeneric_NewObject", inOldObj);
      action.setBags(oldObjBag, newObjBag);
      action.setTarget(this);
      UndoUnit undounit = new UndoUnit();
      undounit.setRequestAction(action);
      undounit.setRemoteAgent(this.getRemoteAgent());
      undounit.setCreated(true);
      undounit.execute(this.getUndoManager());
   }

   /**
    * Applies the options directly, without an undo unit, between the changing and changed
    * notifications, and then fires an advanced change event.
    */
   public void setReportOptions(IReportOptions ro) throws ReportSDKException {
      ObjectState objectstate = this.getObjectState();

      try {
         objectstate.enter();
         objectstate.leave();
      } catch (ReportSDKException e) {
         ReportSDKClientDocException.throwReportSDKClientDocException(e.errorCode(), e.getMessage());
      }

      this.firePropertyChanging(new ClientDocumentEvent(this, "ReportOptions"));
      this.updateReportOptions(ro);
      this.firePropertyChanged(new ClientDocumentEvent(this, "ReportOptions"));
      this.fireChanged(new AdvancedClientDocumentEvent(this, ClientDocumentChangeType.reportOptions, null, null, null));
   }

   public void modifySummaryInfo(ISummaryInfo summaryInfo) throws ReportSDKException {
      try {
         this.modifySummaryInfoWithUndo(summaryInfo, this.reportDocument.getSummaryInfo());
      } catch (ReportSDKException e) {
         ReportSDKClientDocException.throwReportSDKClientDocException(e.errorCode(), e.getMessage());
      }

   }

   /**
    * Same undo-unit pattern as report options, with the first bag holding the new summary info and
    * the second the current one.
    */
   private void modifySummaryInfoWithUndo(ISummaryInfo summaryInfo, ISummaryInfo oldSummaryInfo) throws ReportSDKException {
      ModifySummaryInfoAction action = new ModifySummaryInfoAction();
      PropertyBag oldObjBag = new PropertyBag();
      oldObjBag.put("ModifyGeneric_NewObject", summaryInfo);
      PropertyBag newObjBag = new PropertyBag();
      newObjBag.put("ModifyGeneric_NewObject", oldSummaryInfo);
      action.setBags(oldObjBag, newObjBag);
      action.setReportDocument(this);
      UndoUnit undounit = new UndoUnit();
      undounit.setRequestAction(action);
      undounit.setRemoteAgent(this.getRemoteAgent());
      undounit.setCreated(true);
      undounit.execute(this.getUndoManager());
   }

   /**
    * A non-empty name delegates to that subreport's document. For the main report the properties
    * are fetched once with request 329 and then served from the cached field; a reply that is not
    * a bag raises an error.
    */
   public PropertyBag getDesignerProperties(String reportName) throws ReportSDKException {
      if (reportName != null && reportName.length() != 0) {
         return ((SubreportClientDocument)this.getSubreportController().getSubreport(reportName)).getDesignerProperties();
      } else {
         if (this.designerProperties == null) {
            ResultInfo resultInfo = this.getDataDefController().sendRequest(329, 0, null);
            if (!(resultInfo.getResultObj() instanceof PropertyBag)) {
               ReportSDKException.throwReportSDKException(-2147215357, "");
            }

            this.designerProperties = (PropertyBag)resultInfo.getResultObj();
         }

         return this.designerProperties;
      }
   }

   /**
    * Sends the bag with request 330 and caches it only after the request succeeds, then marks the
    * document modified and fires a designer-properties change.
    */
   void setDesignerProperties(PropertyBag bag) throws ReportSDKException {
      ObjectState objectstate = this.getObjectState();

      try {
         objectstate.enter();
         objectstate.leave();
      } catch (ReportSDKException e) {
         ReportSDKClientDocException.throwReportSDKClientDocException(e.errorCode(), e.getMessage());
      }

      ModifyObjectRequest reqObj = new ModifyObjectRequest();
      reqObj.setID(RequestID.modifyDesignerProperties);
      reqObj.setReqObject(bag);
      this.invokeRequest(330, 0, reqObj);
      this.designerProperties = bag;
      this.setModifiedFlag(true);
      this.fireChanged(new AdvancedClientDocumentEvent(this, ClientDocumentChangeType.designerProperties, null, null, null));
   }

   /**
    * Both bags are required; equal content creates no undo unit. The unit is given the new bag
    * first and the old one second.
    */
   private void applyDesignerPropertiesChange(PropertyBag oldProperties, PropertyBag newProperties) throws ReportSDKException {
      if (oldProperties != null && newProperties != null) {
         if (oldProperties.hasContent(newProperties)) {
            return;
         }

         ModifyDesignerPropertiesAction action = new ModifyDesignerPropertiesAction();
         action.setBags(newProperties, oldProperties);
         action.setTarget(this);
         UndoUnit undounit = new UndoUnit();
         undounit.setRequestAction(action);
         undounit.setRemoteAgent(this.getRemoteAgent());
         undounit.setCreated(true);
         undounit.execute(this.getUndoManager());
      } else {
         throw new IllegalArgumentException();
      }

   }

   /**
    * A non-empty name updates that subreport; otherwise the main report's current properties are
    * loaded if needed and the change runs through an undo unit.
    */
   public void modifyDesignerProperties(PropertyBag props, String name) throws ReportSDKException {
      if (name != null && name.length() != 0) {
         SubreportController subController = this.getSubreportController();
         SubreportClientDocument subDoc = (SubreportClientDocument)subController.getSubreport(name);
         subDoc.updateDesignerProperties(props);
      } else {
         this.applyDesignerPropertiesChange(this.getDesignerProperties(null), props);
      }

   }

   /**
    * Requires a loaded document; summaryInfo must not be null. The title comparison decides
    * whether a DisplayName changing notice is fired: new "A" against old "B" fires it, new null
    * against old "" or against a missing summary does not, new null against old "X" does. The
    * server is updated with request 192 before the local summary is replaced, so a failed request
    * leaves the local copy unchanged.
    */
   public void setSummaryInfo(ISummaryInfo summaryInfo) throws ReportSDKException {
      if (this.reportDocument == null) {
         ReportSDKClientDocException.throwReportSDKClientDocException(-2147215347, SDKResourceManager.getString("Error_NoDocument", this.getCurrentLocale()));
      }

      ISummaryInfo info = this.reportDocument.getSummaryInfo();
      String summaryInfo_Title = summaryInfo.getTitle();
      String orginalTitle = "";
      if (info != null) {
         orginalTitle = info.getTitle();
      }

      boolean displayNameChanged = false;
      if ((summaryInfo_Title != null || orginalTitle != null && orginalTitle.length() != 0) && (orginalTitle != null || summaryInfo_Title != null && summaryInfo_Title.length() != 0)) {
         if (summaryInfo_Title != null) {
            displayNameChanged = !summaryInfo_Title.equals(orginalTitle);
         } else {
            displayNameChanged = true;
         }
      }

      this.firePropertyChanging(new ClientDocumentEvent(this, "SummaryInfo"));
      if (displayNameChanged) {
         this.firePropertyChanging(new ClientDocumentEvent(this, "DisplayName"));
      }

      this.invokeRequest(192, 0, (SummaryInfo)summaryInfo);
      this.reportDocument.setSummaryInfo(summaryInfo);
      this.setModifiedFlag(true);
      this.firePropertyChanged(new ClientDocumentEvent(this, "SummaryInfo"));
      this.fireChanged(new AdvancedClientDocumentEvent(this, ClientDocumentChangeType.summaryInfo, null, null, null));
   }

   @Override
   public PropertyBag UID() throws ReportSDKException {
      ObjectState objectstate = this.getObjectState();

      try {
         objectstate.enter();
         objectstate.leave();
      } catch (ReportSDKException e) {
         ReportSDKClientDocException.throwReportSDKClientDocException(e.errorCode(), e.getMessage());
      }

      return this.reportDocument.getUID();
   }

   @Override
   void releaseRemoteAgent() {
      RemoteAgent remoteagent = this.getRemoteAgent();
      if (remoteagent != null) {
         remoteagent.removeEventListener(this.eventListener);
         CommunicationChannel communicationchannel = remoteagent.getCommunicationChannel();
         if (communicationchannel != null) {
            this.reportDefController.detachChannel(communicationchannel);
            communicationchannel.removeListener(this.eventListener);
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

      super.releaseRemoteAgent();
   }

   /**
    * Copies the new parts into the document's existing objects with copyTo(false), so the document
    * keeps its own objects. replaceAll false copies only the database. The controllers are then
    * re-pointed, the custom functions reloaded and change events fired. Nothing happens unless a
    * rowset controller, a current document and the new document all exist.
    */
   void replaceDocumentContents(IReportDocument rd, boolean replaceAll) {
      if (this.rowsetController != null && this.reportDocument != null && rd != null) {
         IClone db = rd.getDatabase();
         IClone dd = rd.getDataDefinition();
         IClone rdef = rd.getReportDefinition();
         this.firePropertyChanging(new ClientDocumentEvent(this, "ReportDocument"));
         if (db != null) {
            db.copyTo(this.reportDocument.getDatabase(), false);
         }

         if (replaceAll) {
            if (dd != null) {
               dd.copyTo(this.reportDocument.getDataDefinition(), false);
            }

            if (rdef != null) {
               rdef.copyTo(this.reportDocument.getReportDefinition(), false);
            }
         }

         this.reportDefController.refreshAllGroupCharts();
         if (this.dataDefController != null) {
            this.dataDefController.setDataDefinition(this.reportDocument.getDataDefinition());
         }

         if (this.databaseController != null) {
            this.databaseController.setDatabase(this.reportDocument.getDatabase());
         }

         this.rowsetController.setDataDefinition(this.reportDocument.getDataDefinition());
         this.customFunctionController.setCustomFunctions(this.reportDocument.getDataDefinition().getCustomFunctions());
         this.firePropertyChanged(new ClientDocumentEvent(this, "ReportDocument"));
         this.fireChanged(new AdvancedClientDocumentEvent(this, ClientDocumentChangeType.reportDefinition, null, null, null));
      }

   }

   /**
    * Wraps the database in an otherwise empty document; replaceAll false ensures only the database
    * is copied.
    */
   void setDatabaseDocument(IDatabase db) {
      ReportDocument doc = new ReportDocument();
      doc.setDatabase(db);
      this.replaceDocumentContents(doc, false);
   }

   /**
    * Returns originalPath unchanged; the other arguments are not read.
    */
   private PropertyBag resolveSavedUID(PropertyBag currentPath, String docPath, PropertyBag originalPath, boolean overWriteMode) {
      return originalPath;
   }

   /**
    * Sends the local path of the saved document to the helper, keyed by the path it was opened
    * from; it does nothing unless a helper, an opened UID and a document all exist.
    */
   private void notifyDownloadHelper() {
      IDownLoadHelper helper = this.downloadHelper;
      IDocument doc = this.reportDocument;
      PropertyBag option2 = this.openedUID;
      if (helper != null && option2 != null && doc != null) {
         String localname = (String)doc.getUID().get("path");
         String webpath = (String)option2.get("path");
         helper.sendNamedObject(webpath, (Object)localname);
      }

   }

   public void verifyDatabase() throws ReportSDKException {
      this.verifyDatabaseInternal(false);
   }

   /**
    * Tries a full refresh first; if that fails, an update-only refresh is tried so the document
    * still reflects the server. When the fallback works, the first error is still thrown after
    * leave(); when the fallback also fails, its error is thrown instead.
    */
   void verifyDatabaseInternal(boolean verifyChangedDataSourceOnly) throws ReportSDKException {
      ObjectState objectstate = this.getObjectState();
      objectstate.enter();
      ReportSDKException rpte = null;
      boolean success = true;

      try {
         this.refreshDocument(true, verifyChangedDataSourceOnly);
      } catch (ReportSDKException e) {
         success = false;
         rpte = e;
      }

      try {
         if (!success) {
            this.refreshDocument(false, verifyChangedDataSourceOnly);
         }
      } catch (ReportSDKException e) {
         objectstate.leave();
         throw e;
      }

      objectstate.leave();
      if (rpte != null) {
         throw rpte;
      }
   }

   /**
    * The undo history is discarded before request 328, whichever way it ends. A document reply
    * replaces all contents, marks the document modified, reloads loaded subreports when asked, and
    * returns null. A feedback reply is returned to the caller and the document is left as it was.
    */
   public VerifyDatabaseFeedbacks verifyDatabase(FieldMappingInfos infos, boolean verifySubreports) throws ReportSDKException {
      IUndoManager undomanager = this.getUndoManager();
      if (undomanager != null) {
         undomanager.discardFrom(null);
      }

      PropertyBag request = new PropertyBag();
      request.putBooleanValue("IncludeSubreports", verifySubreports);
      request.put("FieldMappingInfos", infos);
      ResultInfo resultInfo = this.invokeRequest(328, 0, request);
      IXMLSerializable resultObj = resultInfo.getResultObj();
      if (resultObj instanceof IReportDocument) {
         this.replaceDocumentContents((IReportDocument)resultObj, true);
         this.setModifiedFlag(true);
         if (verifySubreports) {
            this.refreshSubreports();
         }

         return null;
      } else if (resultObj instanceof VerifyDatabaseFeedbacks) {
         return (VerifyDatabaseFeedbacks)resultObj;
      } else {
         assert false : "The result object should be an instance of either IReportDocument or VerifyDatabaseFeedbacks.";

         return null;
      }
   }

   /**
    * Writes the state as an XML byte array read back by readExternal. When buildState returns
    * null, because there is no agent or the adapter runs in this process, nothing is written.
    */
   public void writeExternal(ObjectOutput output) throws IOException {
      ReportClientDocumentState state = this.buildState();
      if (state == null) {
         return;
      }

      XMLObjectSerializer serializer = new XMLObjectSerializer();
      SaveOption saveOption = serializer.getSaveOption();
      saveOption.setExcludeNullObjects(true);
      saveOption.setSkipWritingIdenticalObject(true);
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      serializer.save(state, os);
      byte[] content = os.toByteArray();
      output.writeObject(content);
   }

   /**
    * Builds state only for an adapter running in another process. Pending requests are flushed
    * first, and failures in the flush, the modified flag or the UID steps are swallowed, so the
    * state may be partial. The server name falls back to the session's. The session's security
    * context is changed in place to match the document locale, unless the document locale is the
    * JVM default: with document fr_FR, context de_DE and default en_US, the context becomes fr_FR.
    */
   private ReportClientDocumentState buildState() {
      RemoteAgent remoteAgent = this.getRemoteAgent();
      if (remoteAgent == null) {
         return null;
      } else {
         CommunicationChannel channel = remoteAgent.getCommunicationChannel();
         ICommunicationAdapter adapter = channel.getAdapter();
         if (adapter != null && !adapter.isInSameProcess()) {
            ReportClientDocumentState drd = new ReportClientDocumentState();

            try {
               this.flushRequests();
            } catch (ReportSDKException e) {
            }

            try {
               drd.setModified(this.getIsModified());
            } catch (ReportSDKException e) {
            }

            try {
               PropertyBag UID = this.UID();
               // An opened UID that is a different object from the current UID is recorded under
               // "temppath" and "tempisremotedoc", which restoreState uses to rebuild openedUID.
               // The current UID bag itself gains these entries.
               if (this.openedUID != null && UID != this.openedUID) {
                  UID.put("temppath", this.openedUID.get("path"));
                  UID.put("tempisremotedoc", this.openedUID.get("isremotedoc"));
               }

               drd.setUid(UID);
               IReportDocument rd = this.getReportDocument();
               if (rd != null) {
                  drd.setDocumentOptions(rd.getOptions());
               }
            } catch (ReportSDKException e) {
            }

            drd.setRepositoryLogon(this.getRepositoryLogonInfo());
            String reportAppServer = this.getReportAppServer();
            ReportAppSession session = this.getReportAppSession();
            if (reportAppServer == null || reportAppServer.length() == 0) {
               reportAppServer = session.getReportAppServer();
            }

            drd.setReportAppServer(reportAppServer);
            drd.setCookie(remoteAgent.getAgentId());
            drd.setCommunicationAdapter(adapter);
            drd.setClientTimeZone(this.getTimeZone());
            ISecurityContext sc = session.getSecurityContext();
            Locale locDCS = this.getCurrentLocale();
            Locale locRDC = sc.getLocale();
            if (!locDCS.equals(locRDC)) {
               if (locDCS.equals(Locale.getDefault())) {
                  sc.setLocale(locRDC);
               } else {
                  sc.setLocale(locDCS);
               }
            }

            drd.setSecurityContext(session.getSecurityContext());
            return drd;
         } else {
            return null;
         }
      }
   }

   /**
    * Never goes below zero, so extra decrements are ignored.
    */
   void adjustBusyCount(boolean increment) {
      if (increment) {
         ++this.busyCount;
      } else if (this.busyCount > 0) {
         --this.busyCount;
      }

   }

   /**
    * Decrements only while openCount is greater than busyCount: openCount 2 with busyCount 1
    * becomes 1, but 1 with busyCount 1 stays 1, so close cannot release a busy document.
    */
   void adjustOpenCount(boolean increment) {
      if (increment) {
         ++this.openCount;
      } else if (this.openCount > this.busyCount) {
         --this.openCount;
      }

   }

   /**
    * Asks for the names with request 251 only once and registers each name in subreportDocuments
    * with a null value. It returns clone(true) of the cached list rather than the cached list
    * itself.
    */
   IStrings loadSubreportNames() throws ReportSDKException {
      if (this.subreportNames == null) {
         ResultInfo resultinfo = this.invokeRequest(251, 0, null);
         this.subreportNames = (IStrings)resultinfo.getResultObj();

         for(int i = 0; i < this.subreportNames.size(); ++i) {
            this.subreportDocuments.put(this.subreportNames.get(i), null);
         }
      }

      IStrings names = null;
      names = (IStrings)((IClone)this.subreportNames).clone(true);
      return names;
   }

   /**
    * Bit 2 of the document options marks a report with subreports; addSubreport sets it.
    */
   boolean hasSubreports() {
      return 0 != (this.reportDocument.getOptions() & 2);
   }

   /**
    * Option bit 128 clear means the advanced report source is used.
    */
   boolean usesAdvancedSource() {
      int optionbits = this.reportDocument.getOptions();
      return (optionbits & 128) == 0;
   }

   /**
    * Returns the cached subreport when the name list is known and the entry is loaded. Otherwise
    * it queries the server and asks for the name list too, but only if no names are known yet. The
    * returned names are registered with null entries before the new subreport document is created
    * and cached under the requested name. A report without bit 2 raises an error before any
    * request.
    */
   ISubreportClientDocument getSubreport(String name) throws ReportSDKException {
      if (!this.hasSubreports()) {
         throw new ReportSDKException(-2147467259, SDKResourceManager.getString("Error_NoSubreport", this.getLocale()));
      } else {
         this.validateSubreportName(name);
         boolean loadSubreportNames = true;
         if (this.subreportNames != null && this.subreportNames.size() > 0) {
            loadSubreportNames = false;
            ISubreportClientDocument cached = (ISubreportClientDocument)this.subreportDocuments.get(name);
            if (cached != null) {
               return cached;
            }
         }

         PropertyBag subContent = this.querySubreport(name, loadSubreportNames);
         ReportDocument subreport = (ReportDocument)subContent.get("Document");
         if (subreport == null) {
            ReportSDKException.throwReportSDKException(-2147215357, SDKResourceManager.getString("Error_NoDoucment", this.getLocale()));
         }

         if (loadSubreportNames) {
            this.subreportNames = (IStrings)subContent.get("Names");

            for(int i = 0; i < this.subreportNames.size(); ++i) {
               this.subreportDocuments.put(this.subreportNames.get(i), null);
            }
         }

         SubreportClientDocument subdoc = new SubreportClientDocument(this.enterprisePlugin);
         subdoc.setClientDocument(this);
         subdoc.setReportDocument(subreport, true);
         this.subreportDocuments.put(name, subdoc);
         return subdoc;
      }
   }

   /**
    * Request 282 with "ReportName"; "QueryNames" is present only when true. The reply bag carries
    * the subreport under "Document" and, when asked for, the name list under "Names".
    */
   PropertyBag querySubreport(String name, boolean queryNames) throws ReportSDKException {
      PropertyBag propertybag = new PropertyBag();
      propertybag.putStringValue("ReportName", name);
      if (queryNames) {
         propertybag.putBooleanValue("QueryNames", true);
      }

      ResultInfo resultinfo = this.invokeRequest(282, 0, propertybag);
      propertybag = (PropertyBag)resultinfo.getResultObj();
      return propertybag;
   }

   /**
    * null raises NullPointerException and an empty name raises IllegalArgumentException, before
    * any server request.
    */
   private void validateSubreportName(String name) throws ReportSDKException {
      if (name == null) {
         throw new NullPointerException();
      } else if (name.length() == 0) {
         throw new IllegalArgumentException(SDKResourceManager.getString("Error_EmptySubreportName", this.getLocale()));
      }
   }

   /**
    * A null name is ignored. The name is appended to the cached list only when the list is loaded
    * and does not contain it yet; any existing document under that name is replaced, and bit 2 is
    * set on the main document.
    */
   void addSubreport(String name, IReportDocument doc) throws ReportSDKException {
      if (name != null) {
         if (this.subreportNames != null && this.subreportNames.indexOf(name) < 0) {
            this.subreportNames.add(name);
         }

         SubreportClientDocument subdoc = new SubreportClientDocument(this.enterprisePlugin);
         subdoc.setClientDocument(this);
         subdoc.setReportDocument(doc, true);
         this.subreportDocuments.put(name, subdoc);
         int options = this.reportDocument.getOptions();
         this.reportDocument.setOptions(options | 2);
      }

   }

   /**
    * Removes both the loaded document and the cached name; option bit 2 is not changed here.
    */
   void removeSubreport(String name) throws ReportSDKException {
      if (name != null) {
         this.subreportDocuments.remove(name);
         if (this.subreportNames != null && this.subreportNames.indexOf(name) >= 0) {
            this.subreportNames.remove(name);
         }

      }
   }

   /**
    * Moves the entry to the new key and renames a loaded document, and replaces the name at the
    * same position in the cached list so the order is kept. An unknown old name leaves the map
    * unchanged.
    */
   void renameSubreport(String oldName, String newName) throws ReportSDKException {
      if (this.subreportDocuments.containsKey(oldName)) {
         SubreportClientDocument subDoc = (SubreportClientDocument)this.subreportDocuments.get(oldName);
         this.subreportDocuments.remove(oldName);
         if (subDoc != null) {
            subDoc.setName(newName);
         }

         this.subreportDocuments.put(newName, subDoc);
      }

      if (this.subreportNames != null) {
         int index = this.subreportNames.indexOf(oldName);
         if (index != -1) {
            this.subreportNames.set(index, newName);
         }
      }

   }

   /**
    * Keeps one Fields object per subreport name; a second call for the same name replaces the
    * first.
    */
   void setSubreportFields(String name, Fields fields) {
      this.subreportFields.put(name, fields);
   }

   IStrings getSubreportNames() {
      return this.subreportNames;
   }

   void setSubreportNames(IStrings names) {
      this.subreportNames = names;
   }

   /**
    * Syntax value -1 is accepted only for FormulaField instances, values 1 and 2 always, and any
    * other value raises an invalid-syntax error. A null formula raises NullPointerException.
    */
   void validateFormulaSyntax(IFormula formula) throws ReportSDKException {
      if (formula == null) {
         throw new NullPointerException();
      } else {
         switch(formula.getSyntax().value()) {
         case -1:
            if (!(formula instanceof FormulaField)) {
               ReportSDKFormulaFieldException.throwReportSDKFormulaFieldException(-2147213302, SDKResourceManager.getString("Error_FormulaSyntaxNotSupported", this.getLocale()));
            }
            break;
         case 1:
         case 2:
            break;
         default:
            ReportSDKFormulaFieldException.throwReportSDKFormulaFieldException(-2147213302, SDKResourceManager.getString("Error_InvalidFormulaSyntax", this.getLocale()));
            break;
         }

      }
   }

   public FormulaErrors checkFormula(IFormula formula) throws ReportSDKException {
      return this.checkFormula(formula, null, null);
   }

   public FormulaErrors checkFormula(IFormula formula, String contextName) throws ReportSDKException {
      return this.checkFormula(formula, contextName, null);
   }

   /**
    * Validates the syntax, sends request 301 and returns the formula errors from a FormulaResult,
    * or null for any other reply. For a formula field it also brings the field in line with the
    * result, both on the passed field and on the matching field in the data definition. With no
    * errors and a known value type, changed options and type are copied; with errors, options are
    * reset to 0.
    */
   public FormulaErrors checkFormula(IFormula formula, String contextName, String containerName) throws ReportSDKException {
      ResultInfo resultInfo = null;
      if (formula == null) {
         throw new IllegalArgumentException();
      } else {
         try {
            CheckFormulaNewRequest request = new CheckFormulaNewRequest();
            this.validateFormulaSyntax(formula);
            request.setID(RequestID.checkFormulaRequest);
            request.setFormula(formula);
            request.setContextObjectName(contextName);
            request.setContainerObjectName(containerName);
            resultInfo = this.invokeRequest(301, 0, request);
            if (resultInfo == null) {
               return null;
            } else {
               IXMLSerializable resultObj = resultInfo.getResultObj();
               if (resultObj != null && resultObj instanceof FormulaResult) {
                  FormulaResult result = (FormulaResult)resultObj;
                  FormulaErrors formulaErrors = result.getFormulaErrors();
                  if (formula instanceof IFormulaField) {
                     IFormulaField ff = (IFormulaField)formula;
                     boolean needToModField = false;
                     // A copy is taken before the field is changed, so the report definition can
                     // find the field by its previous state when it is replaced below.
                     IFormulaField ff_copy = (IFormulaField)ff.clone(false);
                     IFormulaField formulaField_Copy_LinkedTo_3TierObj = (IFormulaField)this.dataDefController.findFieldInDefinition(ff);
                     if (formulaErrors.size() == 0) {
                        // The formula value type is mapped to a field type, for example value type
                        // 11 gives stringField; the unknown type code is left alone so the field
                        // keeps its type.
                        FieldValueType fieldVType = toFieldValueType(result.getFormulaValueType());
                        if (fieldVType.value() != 255) {
                           if (ff.getOptions() != result.getOptions()) {
                              ff.setOptions(result.getOptions());
                              formulaField_Copy_LinkedTo_3TierObj.setOptions(result.getOptions());
                              needToModField = true;
                           }

                           if (fieldVType.value() != ff.getType().value()) {
                              ff.setType(fieldVType);
                              formulaField_Copy_LinkedTo_3TierObj.setType(fieldVType);
                              needToModField = true;
                           }
                        }
                     } else if (ff.getOptions() != 0) {
                        ff.setOptions(0);
                        formulaField_Copy_LinkedTo_3TierObj.setOptions(0);
                        needToModField = true;
                     }

                     // Only a changed field fires a modified event with the field's index and
                     // updates its uses in the report definition.
                     if (needToModField) {
                        int formulaFieldIdx = this.dataDefController.getFormulaFieldController().findFormulaFieldIndex((IFormulaField)formula);
                        this.dataDefController.fireEvent(MappingEventType.MODIFIED, new DataDefEvent(this.dataDefController, RequestKind.KIND_7, formulaFieldIdx, -1, formula));
                        this.getReportDefController().replaceField(ff_copy, (IFormulaField)formula);
                     }
                  }

                  return formulaErrors;
               } else {
                  return null;
               }
            }
         } catch (ReportSDKServerException e) {
            throw e;
         }
      }
   }

   /**
    * Request 327 replies with a bag whose keys name the unsupported features; the values are
    * ignored and the list follows the bag's key iteration order. A reply that is not a bag raises
    * an error.
    */
   public List getUnsupportedFeatures() throws ReportSDKException {
      ResultInfo resultinfo = this.invokeRequest(327, 0, null);
      Object content = resultinfo.getResultObj();
      if (!(content instanceof PropertyBag)) {
         ReportSDKException.throwReportSDKException(-2147215357, "");
      }

      PropertyBag pb = (PropertyBag)content;
      ArrayList unFeatures = new ArrayList(pb.size());
      Set features = pb.keySet();
      Iterator uFeaturesstrings = features.iterator();

      while(uFeaturesstrings.hasNext()) {
         String string1 = (String)uFeaturesstrings.next();
         UnsupportedFeatureType uft = UnsupportedFeatureType.from_string(string1);
         unFeatures.add(uft);
      }

      return unFeatures;
   }

   /**
    * Called while XML is read; the object built for the state element is also kept as
    * pendingState, which endElement later hands to restoreState.
    */
   public Object createMember(String localName, Attributes elementMetaData, XMLSerializationContext context, Map idToObjectTable, boolean[] objectExists) {
      Object obj = ClassFactory.createObject(elementMetaData, context, objectExists);
      if (localName.equals("ClientDocState")) {
         this.pendingState = (ReportClientDocumentState)obj;
      }

      return obj;
   }

   /**
    * A null or empty element name restores the pending state; a null pendingState makes
    * restoreState return at once, and any restore error is swallowed.
    */
   public void endElement(String localName, Map objIDTable) {
      try {
         if (localName == null || localName.length() == 0) {
            this.restoreState(this.pendingState);
         }
      } catch (ReportSDKException e) {
      }

   }

   public void readElement(String name, String value, Attributes elementMetaData, Map objIDTable) {
   }

   /**
    * Writes the root element with the class's header attributes, and the state inside it.
    */
   public void save(XMLWriter w, XMLSerializationContext context) throws IOException {
      w.writeStartElement("PriteRio.ReportClientDocument", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(w, context);
      w.writeEndElement("PriteRio.ReportClientDocument");
   }

   public void save(XMLWriter w, String elementName, XMLSerializationContext context) throws IOException {
      w.writeStartObjectElement(elementName, "2", this, context);
      this.saveContents(w, context);
      w.writeEndElement(elementName);
   }

   /**
    * Calls buildState, so writing XML also flushes pending requests and may change the session's
    * security context locale.
    */
   public void saveContents(XMLWriter w, XMLSerializationContext context) throws IOException {
      ReportClientDocumentState state = this.buildState();
      w.writeObjectElement(state, "ClientDocState", context);
   }

   public void startElement(String localName, Map objIDTable, Attributes elementMetaData) {
   }

   /**
    * Validates the format and options, then stores them on the server with request 291. Page
    * ranges must be unset, meaning both page numbers are at most 0. Excel options need either a
    * constant width in range, or a valid base area and, when the report has groups, a group number
    * in range. Text options need at least one line per page and a characters-per-inch value in
    * range.
    */
   public void setSavedExportOptions(ReportExportFormat format, Object exportOption) throws ReportSDKException {
      this.validateExportFormat(format);
      if (exportOption instanceof PageBasedExportFormatOptions) {
         PageBasedExportFormatOptions pbExportOption = (PageBasedExportFormatOptions)exportOption;
         if (pbExportOption.getStartPageNumber() > 0 || pbExportOption.getEndPageNumber() > 0) {
            ReportSDKException.throwReportSDKException(-2147213264, SDKResourceManager.getString("Error_PageRangeSet", this.getLocale()));
         }
      }

      if (exportOption instanceof IExcelExportFormatOptions) {
         IExcelExportFormatOptions excelExportOptions = (IExcelExportFormatOptions)exportOption;
         if (excelExportOptions.getUseConstantColWidth()) {
            this.validateConstantColumnWidth(excelExportOptions.getConstantColWidth());
         } else {
            AreaSectionKind baseAreaType = excelExportOptions.getBaseAreaType();
            this.validateBaseAreaType(baseAreaType);
            int groupCount = this.getDataDefController().getDataDefinition().getGroups().size();
            if (groupCount > 0) {
               this.validateGroupNumber(baseAreaType, groupCount, excelExportOptions.getBaseAreaGroupNumber());
            }
         }
      }

      if (exportOption instanceof IDataOnlyExcelExportFormatOptions) {
         IDataOnlyExcelExportFormatOptions dataOnlyExcelExportOptions = (IDataOnlyExcelExportFormatOptions)exportOption;
         if (dataOnlyExcelExportOptions.getUseConstantColWidth()) {
            this.validateConstantColumnWidth(dataOnlyExcelExportOptions.getConstantColWidth());
         } else {
            AreaSectionKind baseAreaType = dataOnlyExcelExportOptions.getBaseAreaType();
            this.validateBaseAreaType(baseAreaType);
            int groupCount = this.getDataDefController().getDataDefinition().getGroups().size();
            if (groupCount > 0) {
               this.validateGroupNumber(baseAreaType, groupCount, dataOnlyExcelExportOptions.getBaseAreaGroupNumber());
            }
         }
      }

      if (exportOption instanceof ITextExportFormatOptions) {
         ITextExportFormatOptions textExportOptions = (ITextExportFormatOptions)exportOption;
         if (textExportOptions.getLinesPerPage() < 1) {
            ReportSDKException.throwReportSDKException(-2147213258, "Error_InvalidLineNumber");
         }

         if (textExportOptions.getCharactersPerInch() < ExportOptionsHelper.Text_CharactersPerInch_Min || textExportOptions.getCharactersPerInch() > ExportOptionsHelper.Text_CharactersPerInch_Max) {
            Integer[] params = new Integer[]{new Integer(ExportOptionsHelper.Text_CharactersPerInch_Min), new Integer(ExportOptionsHelper.Text_CharactersPerInch_Max)};
            String error = SDKResourceManager.getStringWithParams("Error_InvalidCPI", this.getLocale(), params);
            ReportSDKException.throwReportSDKException(-2147213258, error);
         }
      }

      PropertyBag propertybag = new PropertyBag();
      propertybag.putIntValue("ExportFormat", format.value());
      propertybag.put("ExportOptions", exportOption);
      this.invokeRequest(291, 0, propertybag);
   }

   /**
    * These four formats are rejected for stored export options; every other format passes.
    */
   private void validateExportFormat(ReportExportFormat format) throws ReportSDKException {
      if (format == ReportExportFormat.priteRio || format == ReportExportFormat.MSWord || format == ReportExportFormat.RTF || format == ReportExportFormat.tabSeparatedText) {
         String error = SDKResourceManager.getString("Error_InValidExportFormat", this.getLocale());
         ReportSDKException.throwReportSDKException(-2147213258, error);
      }

   }

   private void validateBaseAreaType(AreaSectionKind baseAreaType) throws ReportSDKException {
      if (baseAreaType == AreaSectionKind.invalid) {
         String error = SDKResourceManager.getString("Error_InvalidBaseAreaType", this.getLocale());
         ReportSDKException.throwReportSDKException(-2147213258, error);
      }

   }

   private void validateConstantColumnWidth(int constantColWidth) throws ReportSDKException {
      if (constantColWidth < ExportOptionsHelper.Excel_ConstantColumnWidth_Min || constantColWidth > ExportOptionsHelper.Excel_ConstantColumnWidth_Max) {
         Integer[] params = new Integer[]{new Integer(ExportOptionsHelper.Excel_ConstantColumnWidth_Min), new Integer(ExportOptionsHelper.Excel_ConstantColumnWidth_Max)};
         String error = SDKResourceManager.getStringWithParams("Error_InvalidConstantColumnWidth", this.getLocale(), params);
         ReportSDKException.throwReportSDKException(-2147213258, error);
      }

   }

   /**
    * Only group header and footer areas are checked: the number must lie in 1 to groupCount, so
    * with 3 groups the value 4 or 0 raises an error.
    */
   private void validateGroupNumber(AreaSectionKind baseAreaType, int groupCount, int groupNumber) throws ReportSDKException {
      if (baseAreaType == AreaSectionKind.groupHeader || baseAreaType == AreaSectionKind.groupFooter) {
         if (groupNumber < 1 || groupNumber > groupCount) {
            Integer[] params = new Integer[]{new Integer(groupCount)};
            String error = SDKResourceManager.getStringWithParams("Error_InvalidGroupNumber", this.getLocale(), params);
            ReportSDKException.throwReportSDKException(-2147213258, error);
         }
      }

   }

   /**
    * Reads the stored options with request 290. Error code -2147482861 means nothing is stored,
    * and then default options are built from the format value, for example 5 gives
    * PDFExportFormatOptions, stored on the server and returned. Any other error is rethrown; a
    * format value not listed leaves the options null.
    */
   public Object getSavedExportOptions(ReportExportFormat format) throws ReportSDKException {
      this.validateExportFormat(format);
      PropertyBag propertybag = new PropertyBag();
      propertybag.putIntValue("ExportFormat", format.value());
      ResultInfo resultinfo = null;

      try {
         resultinfo = this.invokeRequest(290, 0, propertybag);
      } catch (ReportSDKException e) {
         if (e.errorCode() != -2147482861) {
            throw e;
         }

         Object exportOption = null;
         int formatValue = format.value();
         if (formatValue == 2) {
            exportOption = new ExcelExportFormatOptions();
         } else if (formatValue == 5) {
            exportOption = new PDFExportFormatOptions();
         } else if (formatValue == 7) {
            exportOption = new TextExportFormatOptions();
         } else if (formatValue == 8) {
            exportOption = new CharacterSeparatedValuesExportFormatOptions();
         } else if (formatValue == 6) {
            exportOption = new DataOnlyExcelExportFormatOptions();
         } else if (formatValue == 10) {
            exportOption = new EditableRTFExportFormatOptions();
         }

         this.setSavedExportOptions(format, exportOption);
         return exportOption;
      }

      return resultinfo.getResultObj();
   }

   /**
    * Only the low 12 bits are used: 4107 & 4095 is 11, which gives stringField. Values 6 to 11 and
    * 15 map to typed fields; everything else, including 0, gives unknownField.
    */
   static FieldValueType toFieldValueType(FormulaValueType inFmlaReturnValueType) {
      int fmlaValueType = inFmlaReturnValueType.value() & 4095;
      switch(fmlaValueType) {
      case 0:
         return FieldValueType.unknownField;
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 12:
      case 13:
      case 14:
      default:
         return FieldValueType.unknownField;
      case 6:
         return FieldValueType.numberField;
      case 7:
         return FieldValueType.currencyField;
      case 8:
         return FieldValueType.booleanField;
      case 9:
         return FieldValueType.dateField;
      case 10:
         return FieldValueType.timeField;
      case 11:
         return FieldValueType.stringField;
      case 15:
         return FieldValueType.dateTimeField;
      }
   }

   /**
    * Reads the record filter text through the data definition controller, so the state gate
    * applies.
    */
   public String getRecordSelectionFormula() throws ReportSDKException {
      return this.getDataDefController().getDataDefinition().getRecordFilter().getText();
   }

   /**
    * Goes through the record filter controller so the change takes part in that controller's
    * handling rather than editing the text directly.
    */
   public void setRecordSelectionFormula(String formula) throws ReportSDKException {
      this.getDataDefController().getRecordFilterController().setFormulaText(formula);
   }

   /**
    * Asks the agent to flush its pending requests; the document itself is left unchanged.
    */
   public void cancelProcessing() throws ReportSDKException {
      this.getRemoteAgent().flushRequests();
   }

   /**
    * Copies the given parameter values into a loaded subreport's parameter fields; a name not
    * loaded yet, or unknown, is ignored.
    */
   void updateSubreportParameters(String name, Fields parameterFields) {
      SubreportClientDocument subdoc = (SubreportClientDocument)this.subreportDocuments.get(name);
      if (subdoc != null) {
         DataDefController dataDefCtrl = subdoc.getDataDefController();
         dataDefCtrl.getParameterFieldController().copyCurrentValues(dataDefCtrl.getDataDefinition().getParameterFields(), parameterFields);
      }

   }
}
