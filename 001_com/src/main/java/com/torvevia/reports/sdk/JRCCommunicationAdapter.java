/*
 * Serves report requests inside the calling process for one report document. Each request arrives
 * through request as a numeric id plus a serializable object. It then passes through
 * dispatchRequest for transaction locking, through doCompoundRequest or doOneRequest for compound
 * locking and the document's thread guard, and through executeRequest for timeout state, license
 * permits, undo and error mapping. Last, handleRequest's switch hands it to a lazily built request
 * handler. Class-wide state is set once by initialize during some adapter's connect, and a request
 * needs it first: the license throttler, the report loader and an optional timeout thread that
 * calls timeOut to close idle adapters. Request 6 opens a transaction by taking a write lock that
 * only request 7 gives back, while request 4 or a timeout closes the document for good.
 */
package com.torvevia.reports.sdk;

import com.torvevia.reports.datainterface.fields.IDatabaseField;
import com.torvevia.reports.sdk.builder.EROMDatabaseBuilder;
import com.torvevia.reports.sdk.builder.EROMReportDocumentBuilder;
import com.torvevia.reports.sdk.requesthandler.AlertRequestHandler;
import com.torvevia.reports.sdk.requesthandler.DatabaseRequestHandler;
import com.torvevia.reports.sdk.requesthandler.EnterpriseRequestHandler;
import com.torvevia.reports.sdk.requesthandler.FetchExportFormatsRequestHandler;
import com.torvevia.reports.sdk.requesthandler.FormulaRequestHandler;
import com.torvevia.reports.sdk.requesthandler.GroupRequestHandler;
import com.torvevia.reports.sdk.requesthandler.ParameterRequestHandler;
import com.torvevia.reports.sdk.requesthandler.PrintRequestHandler;
import com.torvevia.reports.sdk.requesthandler.ReportDocumentRequestHandler;
import com.torvevia.reports.sdk.requesthandler.ReportLayoutRequestHandler;
import com.torvevia.reports.sdk.requesthandler.ReportObjectRequestHandler;
import com.torvevia.reports.sdk.requesthandler.ReportViewingRequestHandler;
import com.torvevia.reports.sdk.requesthandler.ResultFieldRequestHandler;
import com.torvevia.reports.sdk.requesthandler.RunningTotalRequestHandler;
import com.torvevia.reports.sdk.requesthandler.SortRequestHandler;
import com.torvevia.sdk.erom.remoteagent.commands.SetDBCredentialCommand;
import com.torvevia.sdk.erom.remoteagent.commands.SetParameterValuesCommand;
import com.torvevia.sdk.erom.remoteagent.commands.SetReportStateCommand;
import com.torvevia.sdk.erom.remoteagent.commands.SetSelectionFormulasCommand;
import com.dranetor.client.helper.ISecurityContext;
import com.dranetor.client.helper.SecurityContext;
import com.dranetor.proxy.remoteagent.AddObjectRequest;
import com.dranetor.proxy.remoteagent.CheckFormulaNewRequest;
import com.dranetor.proxy.remoteagent.CheckFormulaRequest;
import com.dranetor.proxy.remoteagent.CompoundRequest;
import com.dranetor.proxy.remoteagent.FetchDataDocumentRequest;
import com.dranetor.proxy.remoteagent.FetchReportPartRequest;
import com.dranetor.proxy.remoteagent.FetchReportViewingRequest;
import com.dranetor.proxy.remoteagent.FormulaLanguageRequest;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.proxy.remoteagent.ICommunicationAdapter;
import com.dranetor.proxy.remoteagent.ModifyAliasRequest;
import com.dranetor.proxy.remoteagent.ModifyFilterRequest;
import com.dranetor.proxy.remoteagent.ModifyObjectRequest;
import com.dranetor.proxy.remoteagent.ModifyResultFieldRequest;
import com.dranetor.proxy.remoteagent.RefreshDataRequest;
import com.dranetor.proxy.remoteagent.RemoveObjectRequest;
import com.dranetor.proxy.remoteagent.ReorderObjectRequest;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.proxy.remoteagent.RowsetRequest;
import com.dranetor.proxy.remoteagent.SQLLogonInfoRequest;
import com.dranetor.proxy.remoteagent.SQLStatementResult;
import com.dranetor.proxy.remoteagent.SaveAsDataDocumentRequest;
import com.dranetor.proxy.remoteagent.ServerAgentInfo;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.CrystalRuntimeException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.IThreadProtector;
import com.dranetor.reports.common.LocalizableMessage;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.MissingParameterValuesException;
import com.dranetor.reports.common.NotUndoableCommand;
import com.dranetor.reports.common.VersionInfo;
import com.dranetor.reports.common.archive.BusinessViewReportException;
import com.dranetor.reports.common.archive.CrystalQueryReportException;
import com.dranetor.reports.common.archive.DictionaryReportException;
import com.dranetor.reports.common.archive.FutureReportVersionException;
import com.dranetor.reports.common.archive.NativeReportVersionException;
import com.dranetor.reports.common.archive.NoSavedDataException;
import com.dranetor.reports.common.archive.ReportOlderThanVersion9Exception;
import com.dranetor.reports.common.archive.ReportVersionException;
import com.dranetor.reports.common.archive.ServerGroupingException;
import com.dranetor.reports.common.archive.UniverseReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.progress.ClientProgress;
import com.dranetor.reports.formatter.export2.ExportSupervisorEx;
import com.dranetor.reports.formatter.export2.IExportSupervisorEx;
import com.dranetor.reports.formatter.formatter.IPageObjectRenderer;
import com.dranetor.reports.formatter.formatter.IPageService;
import com.dranetor.reports.formatter.formatter.PageObjectRenderer;
import com.dranetor.reports.formatter.formatter.paginator.PageService;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.reportdefinition.IFormatFormulaContainer;
import com.dranetor.reports.reportdefinition.IInteractiveSortManager;
import com.dranetor.reports.reportdefinition.ParameterException;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.fieldmapping.FieldMappingException;
import com.dranetor.sdk.occa.report.data.DBField;
import com.dranetor.sdk.occa.report.data.IAlert;
import com.dranetor.sdk.occa.report.data.IConnectionInfo;
import com.dranetor.sdk.occa.report.data.IDatabase;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.document.ISummaryInfo;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKCancelException;
import com.dranetor.sdk.occa.report.lib.ReportSDKClientDocException;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKLogonException;
import com.dranetor.sdk.occa.report.lib.ReportSDKParameterFieldException;
import com.dranetor.sdk.occa.report.lib.ReportSDKServerException;
import com.dranetor.sdk.occa.report.lib.Strings;
import com.dranetor.sdk.occa.report.reportsource.IReportStateInfo;
import com.dranetor.sdk.occa.report.reportsource.SortInfos;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CancellationException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * One instance owns one ReportDocument and the handlers built over it; its state field moves
 * between active, inactive and closed as requests start and end.
 */
public class JRCCommunicationAdapter implements ICommunicationAdapter
{
  
  /**
   * Used for localized error texts and passed to document loading; the second constructor and
   * setLocale replace it.
   */
  private Locale locale = Locale.getDefault();
  /**
   * Null until setTimeZone is called; it is handed to setReportTimeZone only when a document is
   * loaded or created, so a zone set later does not reach a document already open.
   */
  private TimeZone timeZone = null;
  /**
   * Source of the localized closed, expired and not-implemented messages.
   */
  private final CrystalResourcesFactory resources = JRCAdapterResources.getFactory();
 
  /**
   * Shared by all adapters and null until the first initialize, so some adapter must have
   * connected before any request reaches executeRequest.
   */
  private static JRCLicenseThrottler licenseThrottler = null;

  private static final Logger logger = Logger
      .getLogger("com.torvevia.reports.sdk.JRCCommunicationAdapter"); 

  /**
   * Last number handed out by nextAgentNumber, shared by all adapters.
   */
  private static int agentCounter = 0; 
  
  /**
   * Empty until request 3 names the adapter; it prefixes log lines, keys license permits, and
   * cleanUp empties it again.
   */
  private String agentId = "";

  /**
   * Set once by initialize under the class lock; later connects skip the class-wide setup.
   */
  private static boolean initialized = false; 

  /**
   * The single document this adapter works on; null before it is loaded or created and again after
   * cleanUp.
   */
  private ReportDocument reportDocument = null; 
  /**
   * Path given to the second constructor; read only there, to load the document.
   */
  private String reportSource = null; 
     

  /**
   * Every dispatch holds its read lock; request 6 also takes its write lock and keeps it after
   * returning, so requests from other threads wait in dispatch until a request 7 on the same
   * thread gives it back.
   */
  private TransactionLock transactionLock = TransactionLock
      .create("Transaction_Lock");
  /**
   * Compound requests hold its write lock and single requests its read lock, so a compound on one
   * thread never interleaves with single requests from other threads.
   */
  private TransactionLock compoundRequestLock = TransactionLock
      .create("Compound_Request_Lock"); 

  /**
   * Key under which wrapRequest stores the request object that most handleRequest cases read back.
   */
  public final String REQUESTOBJECT = "RequestObject"; 

  /**
   * Each handler stays null until its getter first builds it, then is reused for every later
   * request.
   */
  private ReportViewingRequestHandler reportViewingHandler; 
  private DatabaseRequestHandler databaseHandler;
  private ParameterRequestHandler parameterHandler;
  private AlertRequestHandler alertHandler;
  private FormulaRequestHandler formulaHandler;
  private RunningTotalRequestHandler runningTotalHandler;
  private ResultFieldRequestHandler resultFieldHandler;
  private ReportDocumentRequestHandler reportDocumentHandler;
  private SortRequestHandler sortHandler;
  private ReportObjectRequestHandler reportObjectHandler;
  private GroupRequestHandler groupHandler;
  private ReportLayoutRequestHandler reportLayoutHandler;
  private PrintRequestHandler printHandler;
  private EnterpriseRequestHandler enterpriseHandler;
  private FetchExportFormatsRequestHandler exportFormatsHandler;
  
  /**
   * Shared by the viewing handler and request 351; fetched from ExportSupervisorEx on first need.
   */
  private IExportSupervisorEx exportSupervisor = null; 

  /**
   * Started by initialize only when timeouts are enabled; each adapter registers with it on
   * connect and unregisters in cleanUp.
   */
  private static AdapterTimeoutThread timeoutThread = null; 

  // document state: 0 = active, 1 = inactive, 2 = closed
  private int state = 1;
  /**
   * Stamped by touch when a request ends; timeOut compares it with the idle window.
   */
  private long lastAccessTime = System.currentTimeMillis();
 
  /**
   * Runs once at class load, before any adapter exists.
   */
  static
  {     
    setV12DatabaseProvider();
    // Turns CrystalAssert's dialogs off for the whole process.
    CrystalAssert.setDialogEnabled(false);
  }

  /**
   * A compile-time constant, so the static block above already sees its value although the block
   * comes first in the class.
   */
  private static final String V12_PROMPTING_BACKWARD_CONVERTER_CLASS =
    "com.torvevia.reports.reportconverter.v12.V12PromptingBackwardConverter";

  /**
   * Gives V12PromptingBackwardConverter.setDatabaseProvider a DatabaseProvider whose getDatabase
   * builds the document's database with EROMDatabaseBuilder. The converter and its DatabaseProvider
   * interface are looked up by name, as ReportConverter looks up the V12 save loader, so this class
   * builds and runs without the V12 converter. When the converter cannot be loaded there is nothing
   * to supply, and nothing is set.
   */
  private static void setV12DatabaseProvider()
  {
    try
    {
      Class<?> converterClass = Class.forName(V12_PROMPTING_BACKWARD_CONVERTER_CLASS);
      // The nested interface is named with a dollar sign, as Class.forName requires for member
      // types.
      Class<?> providerType = Class.forName(V12_PROMPTING_BACKWARD_CONVERTER_CLASS + "$DatabaseProvider");
      // A dynamic proxy implements the interface without any compile-time reference to it.
      Object provider = Proxy.newProxyInstance(providerType.getClassLoader(), new Class<?>[] { providerType },
        new InvocationHandler()
        {
          public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
          {
            // equals, hashCode and toString also reach this handler; they get identity semantics
            // and a fixed text so the proxy behaves in collections and logs.
            if (method.getDeclaringClass() == Object.class)
            {
              if (method.getName().equals("equals"))
                return proxy == args[0];
              if (method.getName().equals("hashCode"))
                return System.identityHashCode(proxy);
              return "V12 DatabaseProvider of JRCCommunicationAdapter";
            }
            // DatabaseProvider.getDatabase(ReportDocument document)
            return getDatabase((ReportDocument) args[0]);
          }
        });
      // setDatabaseProvider is static, hence the null target.
      converterClass.getMethod("setDatabaseProvider", providerType).invoke(null, provider);
    }
    catch (ReflectiveOperationException | LinkageError e)
    {
      // The V12 converter is absent or cannot be loaded: no provider is set.
    }
  }

  /**
   * Called by the proxy whenever the converter asks for a document's database; any
   * CrystalException goes back to the converter through the proxy.
   */
  private static IDatabase getDatabase(ReportDocument document) throws CrystalException
  {
    return EROMDatabaseBuilder.create(document).buildDatabase();
  }

  /**
   * Leaves the adapter with no document and no connection; connect must run before the first
   * request.
   */
  public JRCCommunicationAdapter() throws ReportSDKException
  {    

  }

  /**
   * Connects, then loads the report from reportSource at once, mapping each unsupported archive
   * kind to a client document exception with its own code and message.
   */
  public JRCCommunicationAdapter(String reportSource, Locale locale)
      throws ReportSDKException
  {
    this(); 
    // connect runs first so class-wide setup and timeout registration are done before the document
    // is loaded.
    connect(null);
    this.locale = locale;
    this.reportSource = reportSource; 
    try
    {
      if (reportDocument == null)
      {
        // The same three follow-up steps run after every load or creation, in requests 103 and 261
        // as well; timeZone is still null at this point.
        reportDocument = ReportDocumentRequestHandler.loadReportDocument(this.reportSource,
            locale, 0); 
        reportDocument.finishEngine();
        reportDocument.refreshDateTime(); 
        reportDocument.setReportTimeZone(timeZone);
      }
    }
    catch (final ReportOlderThanVersion9Exception e)
    {
      // Each unsupported report kind below maps to its own client document code and fixed English
      // message.
      throw new ReportSDKClientDocException(-2147217399,
          "Reports older than version 9 are not supported."); 
    }
    catch (final FutureReportVersionException e)
    {
      throw new ReportSDKClientDocException(-2147217400,
          "Future report versions are not supported."); 
    } 
    catch (final ServerGroupingException e)
    {
      throw new ReportSDKClientDocException(-2147217379,
          "Reports which use Server Grouping are not supported."); 
    }
    catch (final NoSavedDataException e)
    {
      throw new ReportSDKClientDocException(-2147217378,
          "Cannot open reports which do not contain saved data."); 
    }
    catch (final UniverseReportException e)
    {
      throw new ReportSDKClientDocException(-2147217377,
          "Cannot open Universe reports."); 
    }
    catch (final BusinessViewReportException e)
    {
      throw new ReportSDKClientDocException(-2147217376,
          "Cannot open Business View reports."); 
    }
    catch (final DictionaryReportException e)
    {
      throw new ReportSDKClientDocException(-2147217375,
          "Cannot open Dictionary reports."); 
    }
    catch (final CrystalQueryReportException e)
    {
      throw new ReportSDKClientDocException(-2147217373,
          "Cannot open Crystal Query reports."); 
    }
    catch (final NativeReportVersionException e)
    {
      throw new ReportSDKClientDocException(-2147217374,
          "Cannot open post XI R3 reports."); 
    }
    catch (final CrystalRuntimeException e)
    {
      // Engine exceptions, runtime or checked, go through toSdkException, which looks for
      // parameter, logon and version causes.
      throw toSdkException(e);
    }
    catch (final CrystalException e)
    {
      throw toSdkException(e);
    }
    catch (final Throwable t)
    {
      // SDK exceptions pass through as they are; anything else is wrapped with its localized
      // message and kept as the cause.
      if (t instanceof ReportSDKException)
      {
        throw ((ReportSDKException) t);
      }
      throw new ReportSDKException(-2147467259, t.getLocalizedMessage(), t);
    }
  }

  // ----------------------------------------------------------------------------
  // ICommunicationAdapter INTF METHODS
  // ----------------------------------------------------------------------------

  public void connect(String cachedData) throws ReportSDKException
  {
    // initialize checks the flag again under the class lock, so a race on this unsynchronized read
    // only costs one extra lock.
    if (!initialized)
    {
      initialize();
    } 

    // Every connect registers this adapter again; the timeout thread then watches it until cleanUp
    // unregisters it.
    if (isTimeoutEnabled())
    {
      timeoutThread.register(this);
    } 
  } 

  /**
   * Does nothing; the document is released by request 4 or by a timeout.
   */
  public void free()
  {

  } 

  public TimeZone getTimeZone()
  {
    return timeZone;
  } 

  public Locale getLocale()
  {
    return locale;
  }

  public void setLocale(Locale locale)
  {
    this.locale = locale;
  } 

  public void setTimeZone(TimeZone zone)
  {
    timeZone = zone;
  } 

  /**
   * Requests are handled by direct calls, so the adapter reports itself as in-process and never
   * over the web.
   */
  public boolean isInSameProcess()
  {
    return true;
  } 

  public boolean isOverTheWeb()
  {
    return false;
  } 

  /**
   * See com.dranetor.proxy.remoteagent.ICommunicationAdapter.request
   */
  public ResultInfo request(int requestId, int reqFlag, String request_ticket,
      ISecurityContext securityContext, IXMLSerializable requestObject)
      throws ReportSDKException
  {
    // Public entry point; locking and routing all start in dispatchRequest.
    return dispatchRequest(requestId, reqFlag, request_ticket, securityContext,
        requestObject);
  }

   
  /**
   * Locking happens at every nesting level. The whole request, compound children included, is
   * scanned before any lock is taken, so a request 6 gets the write lock before this thread holds
   * a read lock. Finding a child 6 only later would need a read-to-write upgrade, which
   * ReentrantReadWriteLock cannot do and which would block for good.
   */
  private ResultInfo dispatchRequest(int requestId, int reqFlag,
      String ROCRequestTicket, ISecurityContext securityContext,
      IXMLSerializable requestObject) throws ReportSDKException
  {
    ResultInfo rdcResponse = null; 
   
    // request 6 takes the transaction write lock
    final boolean isUndoableCommand = containsRequestType(requestId,
        requestObject, 6);
    // request 7 releases the transaction write lock
    final boolean isUndoCommand = containsRequestType(requestId,
        requestObject, 7);
    // get transaction locks
    acquireTransactionLock(isUndoableCommand, isUndoCommand); 

    // Locks are given back in finally so a failing request cannot leave the read lock held; a
    // request 6 keeps its write lock on purpose.
    try
    {
      // Request 2 is the compound request.
      if (requestId == 2)
      {      
        rdcResponse = doCompoundRequest(requestId, reqFlag, ROCRequestTicket,
            securityContext, requestObject);
      }
      else
      {      
        rdcResponse = doOneRequest(requestId, reqFlag, ROCRequestTicket,
            securityContext, requestObject);
      } 
    }
    finally
    {
      releaseTransactionLock(isUndoableCommand, isUndoCommand);
    } 

    return rdcResponse;
  } 

  /**
   * Looks in requestOject for requestId (recursively wrt to compound requests).
   */
  private boolean containsRequestType(int requestId, IXMLSerializable object,
      int requestId2)
  {
    // A request matches by its own id, and only a compound is opened up, each child being checked
    // the same way. So a 6 nested at any depth counts: a compound holding a compound that holds a
    // 6 returns true.
    if (requestId == requestId2)
    {
      return true;
    }
    if (requestId == 2)
    {
      // requestObject must be a CompoundRequest whenever requestId is 2, or this cast fails.
      CompoundRequest compoundRequest = (CompoundRequest) object;
      int nRequests = compoundRequest.getNRequests();
      for (int i = 0; i < nRequests; i++)
      {
        RequestBase req = compoundRequest.getRequest(i);
        if (containsRequestType(req.getID().value(), req, requestId2))
        {
          return true;
        }
      }
    }
    return false;
  }
  private ResultInfo doCompoundRequest(int requestId, final int reqFlag,
      final String requestTicket, final ISecurityContext securityContext,
      final IXMLSerializable requestObject) throws ReportSDKException
  {
    assert requestId == 2 : "doCompoundRequest(): Request is not a compound request."; 

    ResultInfo rdcResponse = null;

    // The children below take the read lock of this same lock in doOneRequest.
    // ReentrantReadWriteLock lets the thread that holds the write lock also take the read lock, so
    // this does not deadlock.
    beginCompoundRequest();
    try
    {
      final CompoundRequest compoundRequest = (CompoundRequest) requestObject;
      final int nRequests = compoundRequest.getNRequests();
      // The response is that of the last child, and with no children it stays null. A child whose
      // handler fails comes back as an error ResultInfo rather than an exception, so the remaining
      // children still run.
      for (int i = 0; i < nRequests; i++)
      {         
        // Each child is a RequestBase carrying its own id.
        RequestBase currentRequest = compoundRequest.getRequest(i);
        int currentRequestId = currentRequest.getID().value(); 
        // Goes through dispatchRequest rather than straight to doOneRequest. Nested compounds and
        // per-child 6/7 transaction handling therefore work as they do at top level.
        rdcResponse = dispatchRequest(currentRequestId, reqFlag,
            requestTicket, securityContext, currentRequest);
      }
    }
    finally
    {
      endCompoundRequest();
    } 
    return rdcResponse;
  } 
  /**
   * Runs one request while holding the compound read lock. Many single requests from different
   * threads may overlap here, but none overlaps a running compound from another thread.
   * While reportDocument is still null, the request runs without its thread protector.
   */
  private ResultInfo doOneRequest(final int requestId, final int reqFlag,
      final String requestTicket, final ISecurityContext securityContext,
      final IXMLSerializable requestObject) throws ReportSDKException
  {
    
    ResultInfo rdcResponse = null;
    
    assert requestId != 2 : "doOneRequest(): Request is a compound request.";

    // get a read lock on the document
    acquireCompoundReadLock();
    try
    {
      // A cancel or a status poll (the quiet requests) comes from another thread while a request
      // runs, so it does not pass the thread protector, which would refuse it until that request
      // has ended.
      if (isQuietRequest(requestId) || reportDocument == null)
      {
        // Quiet requests, and any request while no document is open (such as 3, or 103 and 261 on
        // a fresh adapter), run directly on the calling thread.
        rdcResponse = executeRequest(requestId, reqFlag, requestTicket, securityContext, requestObject);
      }
      else
      {
       // All other requests run inside the document's thread guard; the ECallable type arguments
       // let the ResultInfo come back and a ReportSDKException be thrown through it.
       rdcResponse = reportDocument.getThreadGuard().syncExecute(
          new IThreadProtector.ECallable<ResultInfo, ReportSDKException>()
      {
        public ResultInfo call() throws ReportSDKException
        {
          ResultInfo rdc;
          rdc = executeRequest(requestId, reqFlag, requestTicket,
              securityContext, requestObject); 
          return rdc;
        }
      });
      }
    }
    finally
    {
      // Given back in finally so a failed request cannot keep a compound on another thread
      // waiting.
      releaseCompoundReadLock();
    }

    return rdcResponse;
  } 

  /**
   * These four wrappers name the two sides of compoundRequestLock.
   */
  private void beginCompoundRequest()
  {
    compoundRequestLock.writeLock();
  }

  private void endCompoundRequest()
  {
    compoundRequestLock.writeUnlock();
  }

  private void acquireCompoundReadLock()
  {
    compoundRequestLock.readLock();
  }

  private void releaseCompoundReadLock()
  {
    compoundRequestLock.readUnlock();
  }
  /**
   * The write lock is taken before the read lock because a thread that holds the write lock may
   * also take the read lock, whereas ReentrantReadWriteLock never upgrades a held read lock to a
   * write lock.
   */
  private void acquireTransactionLock(boolean isUndoableCommand,
      boolean isUndoCommand)
  {
    // This hold outlives the request. Only a later request 7 on the same thread gives it back, and
    // a nested 6 raises the hold count by one.
    if (isUndoableCommand)
    {
      transactionLock.writeLock();
    }
    transactionLock.readLock();
  }
  /**
   * Only isUndoCommand matters on release. For a compound holding a 6 and then a 7, the top level
   * takes a write hold (1), child 6 adds one (2), child 7 gives one back (1) and the top level
   * gives back the last (0). A lone 7 on a thread without the write lock ends in writeUnlock's
   * IllegalMonitorStateException handler.
   */
  private void releaseTransactionLock(boolean isUndoableCommand,
      boolean isUndoCommand)
  {
    if (isUndoCommand)
    {
      transactionLock.writeUnlock();
    }
    transactionLock.readUnlock();
  }

  /**
   * Wraps handleRequest with timeout state, the license permit, progress resets, undo on failure
   * and the conversion of any failure into an error ResultInfo; only the expired and closed checks
   * throw out of this method.
   */
  private ResultInfo executeRequest(int requestId, int reqFlag,
      String ROCRequestTicket, ISecurityContext securityContext,
      IXMLSerializable requestObject) throws ReportSDKException
  {
    ResultInfo rdcResponse = null;
    Throwable error = null; 
    // With timeouts enabled, activate marks the adapter busy so timeOut leaves it alone, and
    // throws the expired message if it was already closed.
    if (isTimeoutEnabled())
    {
      activate(); 
    }

    // Reached in state 2 only when timeouts are off, since activate throws first otherwise.
    checkNotClosed(requestId); 

    if (logger.isInfoEnabled())
    {
      StringBuilder tmp = new StringBuilder(agentId);
      tmp.append(" received request: "); 
      // Reformat an ROC RequestId
      if (requestId < 1000)
      {
        tmp.append(RequestID.from_int(requestId).toString());
      }
      else
      {
        tmp.append(requestId);
      }
      logger.info(tmp.toString());
    } 

    rdcResponse = new ResultInfo();
    
    assert rdcResponse.getResultCode() == 0;
    // Quiet requests (1 and 379) skip the progress resets and the NotUndoableCommand, since they
    // run beside another request.
    boolean isPrivateCommand = !isQuietRequest(requestId); 
    
    try
    {
      // Only ids the throttler reports as retryable take a permit, keyed by agentId; the same test
      // in finally gives it back.
      if (licenseThrottler.isRetryableCode(requestId))
      {
        licenseThrottler.acquirePermit(agentId); 
      } 
    }
    catch (final JRCLicenseThrottler.ExceededLicencseException e)
    {      
      // A refused permit is reported in the ResultInfo, with an inner exception carrying its own
      // code, and returns before the outer try. There is then no permit to release and no
      // NotUndoableCommand is added, but touch still stamps the access time.
      if (isTimeoutEnabled())
      {
        touch(); 
      }

      final String msg = describeException(e);
      rdcResponse.setResultCode(-2147467259);
      rdcResponse.setErrorMsg(msg);
      rdcResponse.setErrorException(new ReportSDKException(-2147217384, e
          .getLocalizedMessage(locale))); 
      return rdcResponse;
    } 

    try
    {
      try
      {
        // A cancel that came while no request ran (a quiet request passes no thread guard) does
        // not carry over into this one.
        if (reportDocument != null && isPrivateCommand)
        {
          reportDocument.getWorkerProgress().reset();
        }
        rdcResponse = handleRequest(requestId, reqFlag, ROCRequestTicket,
            securityContext, requestObject);
      }
      finally
      {
        // reset once per request
        if (reportDocument != null && isPrivateCommand)
        {
          reportDocument.getWorkerProgress().reset(); 
        }
      } 
    }
    catch (Throwable ex)
    {
      try
      {
        if (reportDocument != null)
        {

          // Per the existing comment, a failed request is undone by calling undo() for as long as
          // canUndo() is true. The document is then left as it was before the request. A failure
          // during this undo is only logged; the error response is still built.
          while (reportDocument.canUndo())
          {
            // undo it
            reportDocument.undo();
          } 
        } 
      }
      catch (Throwable t)
      {
        assert false : t;
        logger.fatal("Request failed and JRC Command failed to be undone"); 
      }

      // describeException falls back to the exception's toString when the message is empty.
      final String msg = describeException(ex);

      // A CancellationException anywhere in the cause chain turns the failure into a cancel result
      // carrying a cancel exception, and it is not logged.
      if (isCancellation(ex))
      {
        rdcResponse
            .setErrorException(new ReportSDKCancelException(-2147217406, msg, ex));
        rdcResponse.setResultCode(-2147217406);
        rdcResponse.setErrorMsg(msg);
      }
      else
      {
        // Missing parameters, logon failures and one server code are left out of the error log;
        // every other failure is logged with its message and full stack.
        if (shouldLogException(ex))
        {
          StringBuilder tmp = new StringBuilder(agentId);
          tmp.append(" detected an exception: ");
          tmp.append(msg);
          tmp.append("\n");
          StackTraceElement stack[] = ex.getStackTrace();
          for (int i = 0; i < stack.length; i++)
          {
            tmp.append("\tat ");
            tmp.append(stack[i]);
            tmp.append("\n");
          }
          logger.error(tmp.toString());
        }
        // This generic code is replaced below by the converted exception's own errorCode.
        rdcResponse.setResultCode(-2147467259);
        rdcResponse.setErrorMsg(msg); 
        error = null;
        // An SDK exception is kept as it is, engine exceptions go through toSdkException, and
        // anything else is wrapped with the message and kept as the cause.
        if (ex instanceof ReportSDKException)
        {
          error = (ReportSDKException) ex;     
        }
        else if (ex instanceof CrystalException)
        {
          error = toSdkException((CrystalException) ex);
        }
        else if (ex instanceof CrystalRuntimeException)
        {
          error = toSdkException((CrystalRuntimeException) ex);
        }
        else
        {
          error = new ReportSDKException(-2147467259, msg, ex);
        } 
        rdcResponse.setErrorException((ReportSDKException) error);
        rdcResponse.setResultCode(((ReportSDKException) error).errorCode());
      } 
    }
    finally
    {
      // Released only for the ids that acquired one, decided by the same test.
      if (licenseThrottler.isRetryableCode(requestId))
      {
        licenseThrottler.releasePermit(agentId);
      } 
      if (isTimeoutEnabled())
      {
        // touch moves a state that is not closed back to inactive and stamps the access time. The idle clock for
        // timeOut therefore starts when a request ends, not when it starts.
        touch();
      }
      if (reportDocument != null && isPrivateCommand)
      {
        // After every request but a quiet one, successful or not, a NotUndoableCommand is appended
        // whenever a document is open. A quiet request may run beside another request, whose
        // commands it must not purge.
        NotUndoableCommand cmd = new NotUndoableCommand();
        reportDocument.addCommand(cmd);
      }
    } 
    return rdcResponse;
  }

  /**
   * Routes the request to its handler and returns a ResultInfo with the result object and code 0
   * unless a case sets another. Handler failures are thrown to executeRequest, which undoes and
   * converts them.
   */
  private ResultInfo handleRequest(final int requestId, int reqFlag,
      String requestTicket, ISecurityContext securityContext,
      IXMLSerializable requestObject) throws Exception
  {
    ResultInfo rdcResponse = new ResultInfo(); 

    assert rdcResponse.getResultCode() == 0; 

    // A GenericRequest may carry a subreport name plus an inner object. wrapRequest splits them,
    // so cases that read REQUESTOBJECT get the inner object while cases that cast requestObject
    // get the outer request.
    PropertyBag routingWrapper = wrapRequest(requestObject);
    String subreportId = routingWrapper.getStringValue("SubreportDelegateName"); 
    // Every handler gets the same subreport before the switch, which also builds any handler not
    // yet created; the empty name stands for the main report.
    getReportDocumentHandler().selectSubreport(subreportId);
    getDatabaseHandler().selectSubreport(subreportId);
    getGroupHandler().selectSubreport(subreportId);
    getReportLayoutHandler().selectSubreport(subreportId);
    getResultFieldHandler().selectSubreport(subreportId);
    getParameterHandler().selectSubreport(subreportId);
    getFormulaHandler().selectSubreport(subreportId);
    getRunningTotalHandler().selectSubreport(subreportId);
    getReportObjectHandler().selectSubreport(subreportId);
    getSortHandler().selectSubreport(subreportId);
    getAlertHandler().selectSubreport(subreportId);
    getEnterpriseHandler().selectSubreport(subreportId); 
    switch (requestId)
    {
    // No work here: 2 is handled in dispatch, 6 and 7 only steer the transaction lock, and -1 and
    // 203 are accepted as no-ops.
    case -1:
    case 2:
    case 6:
    case 7:
    case 203:
      // nothing to do
      break;

    // Being quiet, this runs outside the thread guard and can flag a running request's progress
    // from another thread; it needs an open document.
    case 1: // cancel
    {
      reportDocument.getClientProgress().cancel();
    }
      break;

    // Names the agent from the shared counter: the first adapter to ask becomes JRCAgent1, the
    // next JRCAgent2, and the name then keys license permits.
    case 3:
    {
      ServerAgentInfo cinfo = new ServerAgentInfo(); 
      agentId = "JRCAgent" + nextAgentNumber(); 

      if (logger.isInfoEnabled())
      {
        logger.info("Creating " + agentId); 
      } 
      cinfo.setAgentId(agentId); 
      rdcResponse.setResultObj(cinfo);
    }
      break;

    // After cleanUp the state is 2, so every later request on this adapter fails the closed or
    // expired check.
    case 4: // close report
    {
      cleanUp(); 
    }
      break;

    // Loads a document only if none is open; a second 103 returns the open document again,
    // whatever the request names.
    case 103:
    { 
      final FetchDataDocumentRequest request = (FetchDataDocumentRequest) requestObject; 
      if (reportDocument == null)
      { 
        reportDocument = ReportDocumentRequestHandler.fetchReportDocument(request, locale);
        reportDocument.finishEngine();
        reportDocument.refreshDateTime(); 
        reportDocument.setReportTimeZone(timeZone);
      } 
      // When bit 0x400000 of the options is set, the enterprise handler runs refreshAll before the
      // document is built for the response.
      if ((request.getOptions() & 0x400000) != 0)
      {
        getEnterpriseHandler().refreshAll(true);
      }

      // The response is a document built by EROMReportDocumentBuilder from the engine document,
      // not the engine document itself.
      rdcResponse.setResultObj((IXMLSerializable) EROMReportDocumentBuilder.create(
          reportDocument, 0).buildReportDocument());

    }
      break;

    case 108:
    {
      final RowsetRequest request = (RowsetRequest) routingWrapper.get(REQUESTOBJECT);
      rdcResponse.setResultObj((IXMLSerializable) getDatabaseHandler().readRowset(request));
    }
      break;

    case 109:
    {
      final AddObjectRequest request = (AddObjectRequest) routingWrapper.get(REQUESTOBJECT); 
      rdcResponse.setResultObj((IXMLSerializable) getDatabaseHandler().addTable(request));
    }
      break;

    case 110:
    {
      final RemoveObjectRequest request = (RemoveObjectRequest) routingWrapper.get(REQUESTOBJECT); 
      getDatabaseHandler().removeTable(request);
    }
      break;

    case 117:
    {
      final ModifyResultFieldRequest request = (ModifyResultFieldRequest) routingWrapper
          .get(REQUESTOBJECT); 
      getResultFieldHandler().modifyResultField(request);
    }
      break;

    case 121:
    {
      final ModifyObjectRequest request = (ModifyObjectRequest) routingWrapper.get(REQUESTOBJECT); 
      getGroupHandler().modifyGroup(request);
    }
      break;

    case 122:
    {
      final AddObjectRequest request = (AddObjectRequest) routingWrapper.get(REQUESTOBJECT); 
      getSortHandler().handleAdd(request, true);
    }
      break;

    case 123:
    {
      final RemoveObjectRequest request = (RemoveObjectRequest) routingWrapper
          .get(REQUESTOBJECT); 
      getSortHandler().handleRemove(request, true);
    }
      break;

    case 124:
    {
      final ReorderObjectRequest request = (ReorderObjectRequest) routingWrapper.get(REQUESTOBJECT);      
      getSortHandler().handleReorder(request);
    }
      break;

    case 125:
    {
      final ModifyObjectRequest request = (ModifyObjectRequest) routingWrapper.get(REQUESTOBJECT); 
      getSortHandler().handleModify(request, true);
    }
      break;

    // 126 and 127 differ only in which selection formula receives the filter text.
    case 126:
    {
      final ModifyFilterRequest request = (ModifyFilterRequest) routingWrapper
          .get(REQUESTOBJECT); 
      getFormulaHandler().setRecordSelectionFormula(request.getFilterText());
    }
      break;

    case 127:
    {  
      final ModifyFilterRequest request = (ModifyFilterRequest) routingWrapper
          .get(REQUESTOBJECT); 
      getFormulaHandler().setGroupSelectionFormula(request.getFilterText());
    }
      break;
    // The viewing cases cast requestObject itself, so they expect a bare FetchReportViewingRequest
    // rather than a subreport wrapper.
    case 128:
    {
      final FetchReportViewingRequest request = (FetchReportViewingRequest) requestObject;
      rdcResponse.setResultObj(getReportViewingHandler().fetchPage(request));
    }
      break;
    case 129:
    {
      final FetchReportViewingRequest request = (FetchReportViewingRequest) requestObject;
      rdcResponse.setResultObj(getReportViewingHandler().fetchGroupTree(request));
    }
      break;
    case 130:
    {
      final FetchReportViewingRequest request = (FetchReportViewingRequest) requestObject;
      rdcResponse.setResultObj(getReportViewingHandler().fetchPageForGroupPath(request));
    }
      break;
    case 131:
    {
      final FetchReportViewingRequest request = (FetchReportViewingRequest) requestObject;
      rdcResponse.setResultObj(getReportViewingHandler().fetchPageCount(request));
    }
      break;
    case 132:
    {
      final FetchReportViewingRequest request = (FetchReportViewingRequest) requestObject;
      rdcResponse.setResultObj(getReportViewingHandler().searchText(request));
    }
      break;
    case 134:
    {
      final FetchReportViewingRequest request = (FetchReportViewingRequest) requestObject;
      rdcResponse.setResultObj(getReportViewingHandler().exportReportBytes(request));
    }
      break;
    case 137:
    {
      final RowsetRequest request = (RowsetRequest) routingWrapper.get(REQUESTOBJECT);
      rdcResponse.setResultObj((IXMLSerializable) getDatabaseHandler().getRowset(request));
    }
      break;

    case 139:
    {
      final AddObjectRequest request = (AddObjectRequest) routingWrapper.get(REQUESTOBJECT); 
      getParameterHandler().addParameter(request);
    }
      break;

    case 140:
    {
      final RemoveObjectRequest request = (RemoveObjectRequest) routingWrapper.get(REQUESTOBJECT); 
      getParameterHandler().removeParameter(request);
    }
      break;
      
    case 141:
    {
      final ModifyObjectRequest request = (ModifyObjectRequest) routingWrapper.get(REQUESTOBJECT); 
      rdcResponse.setResultObj(getParameterHandler().cloneParameterDefinition(request));
    }
      break;
    case 142:
    {
      final AddObjectRequest request = (AddObjectRequest) routingWrapper.get(REQUESTOBJECT); 
      getFormulaHandler().addFormula(request);
    }
      break;

    case 143:
    {
      final RemoveObjectRequest request = (RemoveObjectRequest) routingWrapper
          .get(REQUESTOBJECT); 
      getFormulaHandler().removeFormula(request);
    }
      break;

    case 144:
    {
      final ModifyObjectRequest request = (ModifyObjectRequest) routingWrapper.get(REQUESTOBJECT);       
      getFormulaHandler().modifyFormula(request);
    }
      break;

    case 146:
    {
      // Saves under a new name, then answers with the display name, a copy of the parent folder's
      // UID bag whose path is the parent path joined with that name, and the document's major and
      // minor version.
      final SaveAsDataDocumentRequest request = (SaveAsDataDocumentRequest) requestObject; 
      getReportDocumentHandler().saveReportDocumentAs(request);
      PropertyBag bagResponse = new PropertyBag(); 
      bagResponse.put("DisplayName", request.getDisplayName());

      PropertyBag termUID = request.getParentFolderUID();
      PropertyBag uid = new PropertyBag(termUID);
      String termPath = termUID.getStringValue("path");
      String path = ReportDocumentRequestHandler.joinPath(
          termPath, request.getDisplayName());
      uid.put("path", path); 

      bagResponse.put("DocumentUID", uid); 

      VersionInfo version = this.reportDocument.getVersionInfo();     
      bagResponse.put("MajorVersion", new Integer(version.getMajor()));
      bagResponse.put("MinorVersion", new Integer(version.getMinor())); 
      rdcResponse.setResultObj(bagResponse);
    }
      break;

    // Saves in place and answers only with the version numbers.
    case 147:
    {
      final SaveAsDataDocumentRequest request = (SaveAsDataDocumentRequest) requestObject; 
      getReportDocumentHandler().saveReportDocument(request);
      PropertyBag bagResponse = new PropertyBag(); 
      VersionInfo version = this.reportDocument.getVersionInfo();
      bagResponse.put("MajorVersion", new Integer(version.getMajor()));
      bagResponse.put("MinorVersion", new Integer(version.getMinor())); 
      rdcResponse.setResultObj(bagResponse);
    }
      break;

    case 152:
    {
      final SQLLogonInfoRequest request = (SQLLogonInfoRequest) routingWrapper.get(REQUESTOBJECT);
      getDatabaseHandler().setLogonInfo(request);
    }
      break;
    
    case 154:
      // Answers with a new SecurityContext, whatever the request holds.
      rdcResponse.setResultObj((IXMLSerializable) new SecurityContext());
      break;

    case 156:
    {
      final ModifyObjectRequest request = (ModifyObjectRequest) routingWrapper.get(REQUESTOBJECT);
      getReportDocumentHandler().setReportOptions(request);
    }
      break;

    case 163:
    {
      final RefreshDataRequest request = (RefreshDataRequest) routingWrapper.get(REQUESTOBJECT); 
      getReportViewingHandler().refreshData(request);
      rdcResponse.setResultCode(0);
    }
      break;

    // 168 and 209 answer with a not-supported code instead of throwing, so executeRequest treats
    // them as success and undoes nothing.
    case 168:
    {
      // request not supported
      rdcResponse.setResultObj(null);
      rdcResponse.setResultCode(-2147467231);
    }
      break;

    case 169: // FetchStmtSQL
    {
      // The same SQL text fills both the statement and the special statement.
      SQLStatementResult stmt = new SQLStatementResult(); 
      String sqlQuery = getDatabaseHandler().getSql();
      stmt.setStatement(sqlQuery);
      stmt.setSpecialStatement(sqlQuery); 
      rdcResponse.setResultObj(stmt); 
    }
      break;

    case 170:
    {
      final CheckFormulaRequest request = (CheckFormulaRequest) routingWrapper
          .get(REQUESTOBJECT); 
      rdcResponse.setResultObj(getFormulaHandler().checkFormula(request));
    }
      break;      
    
    case 192:
    {
      final ISummaryInfo request = (ISummaryInfo) routingWrapper
          .get(REQUESTOBJECT);
      getReportDocumentHandler().setSummaryInfo(request);
    }
      break;

    case 200:
    {
      final IXMLSerializable request = (IXMLSerializable) routingWrapper
          .get(REQUESTOBJECT);
      rdcResponse.setResultObj(getDatabaseHandler().createDatabaseFromSource(request));
    }
      break;

    case 201:
    {
      final ModifyAliasRequest request = (ModifyAliasRequest) routingWrapper.get(REQUESTOBJECT);   
      getDatabaseHandler().renameTableAlias(request);
    }
      break;    

    // Without UpdateOnly every database is verified, only changed data sources when
    // VerifyChangedDataSourceOnly is set. With UpdateOnly and RefreshRepository the enterprise
    // objects are refreshed, and UpdateOnly alone changes nothing. In every branch the rebuilt
    // document is returned.
    case 202:
    {
      final PropertyBag request = (PropertyBag) requestObject;
      boolean updateOnly = request.getBooleanValue("UpdateOnly");
      boolean verifyChangedOnly = request.getBooleanValue("VerifyChangedDataSourceOnly");
      boolean refreshRepository = request.getBooleanValue("RefreshRepository");
      if (!updateOnly)
      {
        // RefreshRepository is expected only together with UpdateOnly.
        assert !refreshRepository;
        getDatabaseHandler().verifyAllDatabases(verifyChangedOnly);
      }
      else if (refreshRepository)
      {
        getEnterpriseHandler().refreshAll(true);
      }
      rdcResponse.setResultObj((IXMLSerializable) EROMReportDocumentBuilder.create(
          reportDocument, 0).buildReportDocument());
    }
      break;

    case 206:
    {
      rdcResponse.setResultObj(getReportDocumentHandler().getReportInfo());
    }
      break;

    case 208:
    {
      final FetchReportViewingRequest request = (FetchReportViewingRequest) requestObject;
      rdcResponse.setResultObj(getReportViewingHandler().fetchDrillDown(request));
    }
      break;
    case 209:
    {
      // request not supported
      rdcResponse.setResultObj(null);
      rdcResponse.setResultCode(-2147467231);
    }
      break;

    case 210:
    {
      final AddObjectRequest request = (AddObjectRequest) routingWrapper.get(REQUESTOBJECT);
      getRunningTotalHandler().handleAdd(request);
    }
      break;

    case 211:
    {
      final PropertyBag request = (PropertyBag) requestObject;
      rdcResponse.setResultObj(getParameterHandler().getParameterInfos(request));
    }
      break;
      
    case 212:
    {
      final PropertyBag request = (PropertyBag) routingWrapper.get(REQUESTOBJECT);
      rdcResponse.setResultObj(getDatabaseHandler().collectConnectionInfos(request));
    }
      break;

    // 215 to 218 edit areas and sections of the selected report through the layout handler.
    case 215:
    {
      final GenericRequest request = (GenericRequest) routingWrapper.get(REQUESTOBJECT);
      getReportLayoutHandler().modifyArea(request);
    }
      break;
    case 216:
    {
      final GenericRequest request = (GenericRequest) routingWrapper.get(REQUESTOBJECT);
      getReportLayoutHandler().modifySection(request);
    }
      break;
    case 217:
    {
      final GenericRequest request = (GenericRequest) routingWrapper.get(REQUESTOBJECT);
      getReportLayoutHandler().insertSection(request);
    }
      break; 
    case 218:
    {
      final GenericRequest request = (GenericRequest) routingWrapper.get(REQUESTOBJECT);
      getReportLayoutHandler().deleteSection(request);
    }
      break; 
    case 219:
    {
      final GenericRequest request = (GenericRequest) routingWrapper.get(REQUESTOBJECT);
      rdcResponse.setResultObj(getReportObjectHandler().buildFormatResponse(request));
    }
      break;
    case 220:
    {
      final GenericRequest request = (GenericRequest) routingWrapper.get(REQUESTOBJECT);
      getReportObjectHandler().buildResponse(request);
    }
      break;
    case 221:
    {
      final GenericRequest request = (GenericRequest) routingWrapper.get(REQUESTOBJECT);
      getReportObjectHandler().clearObject(request);
    }
      break;
      
    case 222:
    {
      final GenericRequest request = (GenericRequest) routingWrapper.get(REQUESTOBJECT);
      getReportObjectHandler().moveObject(request);
    }
      break;
    case 249:
    {
       rdcResponse.setResultObj(getReportDocumentHandler().hasSaveData());     
    }
       break;

    case 250:
    {
      final GenericRequest request = (GenericRequest) routingWrapper.get(REQUESTOBJECT);
      rdcResponse.setResultObj((IXMLSerializable) getDatabaseHandler().replaceTable(request));

    }
      break;
    case 251:
    {
      rdcResponse.setResultObj(getReportDocumentHandler().getDocumentNames());
    }
      break;

    // Like 103, but creates a new document when none is open.
    case 261:
    {
      final FetchDataDocumentRequest request = (FetchDataDocumentRequest) requestObject; 
      if (reportDocument == null)
      { 
        reportDocument = ReportDocumentRequestHandler.newReportDocument(request, locale);
        reportDocument.finishEngine();
        reportDocument.refreshDateTime(); 
        reportDocument.setReportTimeZone(timeZone);
      } 

      if ((request.getOptions() & 0x400000) != 0)
      {
        getEnterpriseHandler().refreshAll(true);
      } 
      rdcResponse.setResultObj((IXMLSerializable) EROMReportDocumentBuilder.create(
          reportDocument, 0).buildReportDocument());
    }
      break; 
    case 262:
    {
      final FetchReportPartRequest request = (FetchReportPartRequest) requestObject;     
      rdcResponse.setResultObj(getReportViewingHandler().fetchReportPart(request)); 
    }
      break;
    case 263:
    {
      final FetchReportPartRequest request = (FetchReportPartRequest) requestObject;
      rdcResponse.setResultObj(getReportViewingHandler().getReportPartDrillDown(request));
    }
      break;
    case 264:
    {
      final GenericRequest request = (GenericRequest) routingWrapper.get(REQUESTOBJECT);
      rdcResponse.setResultCode(getGroupHandler().insertGroup(request)); 
      rdcResponse.setResultCode(0); 
    }
      break;
    case 265:
    {
      final GenericRequest request = (GenericRequest) routingWrapper.get(REQUESTOBJECT);
      getGroupHandler().deleteGroup(request);
    }
      break;
    case 266:
    {
      final GenericRequest request = (GenericRequest) routingWrapper.get(REQUESTOBJECT);
      getGroupHandler().reorderGroup(request);
    }
      break;
    case 267:
    {
      rdcResponse.setResultObj(getReportDocumentHandler().getPageSize());
    }
      break;
    case 268:
    {
      final ModifyObjectRequest request = (ModifyObjectRequest) routingWrapper.get(REQUESTOBJECT);
      getParameterHandler().modifyParameter(request);
    }
      break;
    case 269:
    {
      final GenericRequest request = (GenericRequest) routingWrapper.get(REQUESTOBJECT);
      getReportObjectHandler().buildResponse(request);
    }
      break;
    case 270:
    {
      final GenericRequest request = (GenericRequest) routingWrapper.get(REQUESTOBJECT);
      getReportObjectHandler().clearObject(request);
    }
      break;
    case 271:
    {
      rdcResponse.setResultObj(getReportViewingHandler().navigateToReportPart((PropertyBag) requestObject));
    }
      break;
    case 272:
    {
      final PropertyBag request = (PropertyBag) routingWrapper.get(REQUESTOBJECT);
      getDatabaseHandler().replaceDataSource(request);
    }
      break;
    // Subreports are included only when AlertIncludeSubreports is present and true; otherwise the
    // alert bag covers the selected report alone.
    case 273:
    {
      final PropertyBag request = (PropertyBag) routingWrapper.get(REQUESTOBJECT);  
      final int instanceN = request.getIntValue("AlertInstanceN");
      final Strings alertNames = (Strings)request.get("AlertNames");
      boolean isSubreports = false;
      if(request.containsKey("AlertIncludeSubreports"))
        isSubreports =   request.getBooleanValue("AlertIncludeSubreports");   
      rdcResponse.setResultObj(getAlertHandler().createPropertyBag(alertNames, instanceN,isSubreports));
    }
    break;
    case 275:
    {      
      rdcResponse.setResultObj(getFormulaHandler().getCustomFunctions());
    }
      break;

    case 276:
    {
      final ModifyObjectRequest request = (ModifyObjectRequest) routingWrapper.get(REQUESTOBJECT);      
      getFormulaHandler().modifyCustomFunction(request);
    }
      break; 

    case 279:
    {
      final ModifyFilterRequest request = (ModifyFilterRequest) routingWrapper.get(REQUESTOBJECT);       
      getFormulaHandler().setFormulaFromText(request.getFilterText()); 
    }
      break;
    // Table access is reported as a Boolean under Connected rather than as a failure.
    case 280:
    {
      final PropertyBag fields = (PropertyBag) routingWrapper.get(REQUESTOBJECT); 
      boolean connected = getDatabaseHandler().canAccessTable(fields);
      PropertyBag bagResponse = new PropertyBag();
      Boolean connectedBoolean = connected ? Boolean.TRUE : Boolean.FALSE;
      bagResponse.put("Connected", connectedBoolean);
      rdcResponse.setResultObj(bagResponse);
    }
      break; 
    case 281:
    {
      final GenericRequest request = (GenericRequest) routingWrapper.get(REQUESTOBJECT);
      PropertyBag intPageInfo = (PropertyBag) request.getObject();
      rdcResponse.setResultObj(getPrintHandler().applyPrintRequest(intPageInfo));
    }
      break;
    case 282:
    {      
        final PropertyBag request = (PropertyBag) requestObject;
        rdcResponse.setResultObj(getReportDocumentHandler().getReportDocument(request));
    } 
      break;
    case 283:
    {
      final GenericRequest request = (GenericRequest) routingWrapper.get(REQUESTOBJECT);
      rdcResponse.setResultObj(getReportObjectHandler().buildPictureResponse(request));
    }
      break;
    // Casts the outer GenericRequest, so any subreport wrapper fields stay inside what the handler
    // receives.
    case 284:
    {
      final GenericRequest request = (GenericRequest) requestObject;
      rdcResponse.setResultObj(getReportDocumentHandler().insertSubreportObject(request));
    }
      break;
    // 287 and 288 take the subreport name from the request bag itself and select it again on the
    // parameter handler, replacing the empty name chosen before the switch.
    case 287:
    {
      final PropertyBag request = (PropertyBag) requestObject;
      final String subreportTag = request.getStringValue("SubreportDelegateName");
      getParameterHandler()
          .selectSubreport(subreportTag);
      rdcResponse.setResultObj(getParameterHandler()
          .fetchPromptingObjects(request));      
    }
      break;
    case 288:
    {
      final PropertyBag request = (PropertyBag) requestObject;   
      final String subreportTag = request.getStringValue("SubreportDelegateName");    
      getParameterHandler().selectSubreport(subreportTag);
      rdcResponse.setResultObj(getParameterHandler()
          .fetchParameters(request));
    }
      break;
    // No result object is set when the handler finds no export options.
    case 290:
    {
      IXMLSerializable result = getReportDocumentHandler().getExportOptions((PropertyBag) requestObject);
      if (null != result)
      {
        rdcResponse.setResultObj(result);
      }
    }
      break;
    case 291:
      getReportDocumentHandler().exportReport((PropertyBag) requestObject);
      break;
    case 293:
    {
      final RemoveObjectRequest request = (RemoveObjectRequest) routingWrapper.get(REQUESTOBJECT);
      getRunningTotalHandler().handleRemove(request);
    }
      break;
    case 294:
    {
      final ModifyObjectRequest request = (ModifyObjectRequest) routingWrapper.get(REQUESTOBJECT);
      getRunningTotalHandler().handleModify(request);
    }
      break;
    case 295:
    {
      final AddObjectRequest request = (AddObjectRequest) routingWrapper.get(REQUESTOBJECT);
      getDatabaseHandler().addTableJoin(request);
    }
      break;
    case 296:
    {
      final RemoveObjectRequest request = (RemoveObjectRequest) routingWrapper.get(REQUESTOBJECT);
      getDatabaseHandler().removeTableJoin(request);
    }
      break;
    case 297:
    {
      final ModifyObjectRequest request = (ModifyObjectRequest) routingWrapper.get(REQUESTOBJECT);
      getDatabaseHandler().modifyTableJoin(request);
    }
      break;
    case 298:
    {
      final AddObjectRequest request = (AddObjectRequest) routingWrapper.get(REQUESTOBJECT);
      getFormulaHandler().addCustomFunction(request);
    }
      break;
    case 299:
    {
      final RemoveObjectRequest request = (RemoveObjectRequest) routingWrapper.get(REQUESTOBJECT);
      getFormulaHandler().removeCustomFunction(request);
    }
      break;
    case 300:
    {
      final GenericRequest request = (GenericRequest) routingWrapper.get(REQUESTOBJECT);
      getResultFieldHandler().renameField(request);
    }
      break;
    case 301:
    {
      final CheckFormulaNewRequest request = (CheckFormulaNewRequest) routingWrapper.get(REQUESTOBJECT);
      rdcResponse.setResultObj(getFormulaHandler().checkNewFormula(request));
    }
      break;
    case 302:
    {
      final FormulaLanguageRequest request = (FormulaLanguageRequest) routingWrapper.get(REQUESTOBJECT);
      rdcResponse.setResultObj(getFormulaHandler().getFormulaLanguageObjects(request));
    }
      break;
    case 303:
    {
      final GenericRequest request = (GenericRequest) routingWrapper.get(REQUESTOBJECT);
      getFormulaHandler().renameCustomFunction(request);
    }
      break;
    case 307:
    {
      final ReorderObjectRequest request = (ReorderObjectRequest) routingWrapper.get(REQUESTOBJECT);
      getReportObjectHandler().reorderObject(request);
    }
      break;
    case 308:
    {
      final ReorderObjectRequest request = (ReorderObjectRequest) routingWrapper.get(REQUESTOBJECT);
      getReportLayoutHandler().reorderSections(request);
    }
      break;
    case 309:
      rdcResponse.setResultObj(getReportViewingHandler().getExportFormats());
      break;
    // 310 to 321 go to the cross-tab handler owned by the report object handler, each answering
    // with that handler's result.
    case 310:
    {
      final GenericRequest request = (GenericRequest) routingWrapper.get(REQUESTOBJECT);
      rdcResponse.setResultObj(getReportObjectHandler().getCrossTabHandler().insertGroup(request));
    }
      break;
    case 311:
    {
      final GenericRequest request = (GenericRequest) routingWrapper.get(REQUESTOBJECT);
      rdcResponse.setResultObj(getReportObjectHandler().getCrossTabHandler().removeGroup(request));
    }
      break;
    case 312:
    {
      final GenericRequest request = (GenericRequest) routingWrapper.get(REQUESTOBJECT);
      rdcResponse.setResultObj(getReportObjectHandler().getCrossTabHandler().updateGroup(request));
    }
      break;
    case 313:
    {
      final GenericRequest request = (GenericRequest) routingWrapper.get(REQUESTOBJECT);
      rdcResponse.setResultObj(getReportObjectHandler().getCrossTabHandler().updateField(request));
    }
      break;
    case 314:
    {
      final GenericRequest request = (GenericRequest) routingWrapper.get(REQUESTOBJECT);
      rdcResponse.setResultObj(getReportObjectHandler().getCrossTabHandler().insertSummary(request));
    }
      break;
    case 315:
    {
      final GenericRequest request = (GenericRequest) routingWrapper.get(REQUESTOBJECT);
      rdcResponse.setResultObj(getReportObjectHandler().getCrossTabHandler().changeSummary(request));
    }
      break;
    case 316:
    {
      final GenericRequest request = (GenericRequest) routingWrapper.get(REQUESTOBJECT);
      rdcResponse.setResultObj(getReportObjectHandler().getCrossTabHandler().removeSummary(request));
    }
      break;
    case 317:
    {
      final GenericRequest request = (GenericRequest) routingWrapper.get(REQUESTOBJECT);
      rdcResponse.setResultObj(getReportObjectHandler().getCrossTabHandler().updateGroupFormat(request));
    }
      break;
    case 318:
    {
      final GenericRequest request = (GenericRequest) routingWrapper.get(REQUESTOBJECT);
      rdcResponse.setResultObj(getReportObjectHandler().getCrossTabHandler().updateStyle(request));
    }
      break;
    case 319:
    {
      final GenericRequest request = (GenericRequest) routingWrapper.get(REQUESTOBJECT);
      rdcResponse.setResultObj(getReportObjectHandler().getCrossTabHandler().updateCrossTab(request));
    }
      break;
    case 320:
    {
      final GenericRequest request = (GenericRequest) routingWrapper.get(REQUESTOBJECT);
      rdcResponse.setResultObj(getReportObjectHandler().getCrossTabHandler().moveGroup(request));
    }
      break;
    case 321:
    {
      final GenericRequest request = (GenericRequest) routingWrapper.get(REQUESTOBJECT);
      rdcResponse.setResultObj(getReportObjectHandler().getCrossTabHandler().updateSummary(request));
    }
      break;
    case 322:
    {
      final GenericRequest request = (GenericRequest) routingWrapper.get(REQUESTOBJECT);
      rdcResponse.setResultObj(getReportObjectHandler().buildResponse(request));
    }
      break;
    // Names come either as a bare Strings, with reqFlag as the options, or in a bag under Names
    // and Options. Only the first name is looked up, so a request naming Sub1 and Sub2 resolves
    // Sub1 alone, and the reference goes into the bag only when one is found.
    case 323:
    {
      int options = reqFlag;
      Strings names;
      if (requestObject instanceof Strings)
      {
        names = (Strings) requestObject;
      }
      else
      {
        PropertyBag request = (PropertyBag) requestObject;
        names = (Strings) request.get("Names");
        options = request.getIntValue("Options");
      }
      assert names.size() > 0;
      String subreportName = names.getString(0);
      Object subreportReference = getReportDocumentHandler().getDocumentByName(subreportName, options);
      PropertyBag bagResponse = new PropertyBag();
      if (subreportReference != null)
      {
        bagResponse.put("SubreportDocReference", subreportReference);
      }
      rdcResponse.setResultObj(bagResponse);
    }
      break;
    // A mapping failure with unresolved fields becomes a successful response listing their names
    // in braces: fields Amount and Region give {Amount} and {Region}. With a null list there is no
    // result object and no error, and any GeneralException without a FieldMappingException cause
    // is rethrown.
    case 324:
    {
      final GenericRequest request = (GenericRequest) routingWrapper.get(REQUESTOBJECT);
      try
      {
        rdcResponse.setResultObj(getDatabaseHandler().mapFields(request));
      }
      catch (GeneralException e)
      {
        FieldMappingException mappingError = e
            .findCause(FieldMappingException.class);
        if (mappingError == null)
        {
          throw e;
        }
        // report the fields that could not be mapped
        List unmappedFields = mappingError.getUnresolvedFields();
        if (unmappedFields != null)
        {
          Strings fieldNames = new Strings();
          for (IDatabaseField field : (List<IDatabaseField>) unmappedFields)
          {
            fieldNames.add("{" + field.getName() + "}");
          }
          PropertyBag bagResponse = new PropertyBag();
          bagResponse.put("MapFieldsResultUnmappedFields", fieldNames);
          rdcResponse.setResultObj(bagResponse);
        }
      }
    }
      break;
    case 326:
    {
      final DBField field = (DBField) routingWrapper.get(REQUESTOBJECT);
      rdcResponse.setResultObj(getDatabaseHandler().getBlobImageAttributes(field));
    }
      break;
    case 327:
      rdcResponse.setResultObj(getReportDocumentHandler().getMissingFeatures());
      break;
    case 329:
      rdcResponse.setResultObj(getReportDocumentHandler().getLinkingEditorLayout());
      break;
    case 330:
    {
      final ModifyObjectRequest request = (ModifyObjectRequest) routingWrapper.get(REQUESTOBJECT);
      getReportDocumentHandler().setLinkingEditorLayout(request);
    }
      break;
    // A missing ConnectionInfo changes nothing; a missing optional name is passed on as an empty
    // string.
    case 331:
    {
      PropertyBag request = (PropertyBag) ((GenericRequest) requestObject).getObject();
      Object connectionInfo = request.get("ConnectionInfo");
      String newName = request.getStringValue("newOptionalName");
      if (connectionInfo != null)
      {
        if (newName == null)
        {
          newName = "";
        }
        getDatabaseHandler().setJndiDataSource(connectionInfo, newName);
      }
    }
      break;
    case 338:
    {
      final PropertyBag request = (PropertyBag) routingWrapper.get(REQUESTOBJECT);
      rdcResponse.setResultObj(getDatabaseHandler().collectVerifyFeedbacks(request));
    }
      break;
    // The alert inside the request must be present, though the handler receives the whole request.
    case 342:
    {
      final AddObjectRequest request = (AddObjectRequest) routingWrapper.get(REQUESTOBJECT);
      IAlert alert = (IAlert) request.getReqObject();
      assert alert != null;
      getAlertHandler().addAlert(request);
    }
      break;
    case 343:
    {
      final RemoveObjectRequest request = (RemoveObjectRequest) routingWrapper.get(REQUESTOBJECT);
      IAlert alert = (IAlert) request.getReqObject();
      assert alert != null;
      getAlertHandler().removeAlert(request);
    }
      break;
    case 344:
    {
      final ModifyObjectRequest request = (ModifyObjectRequest) routingWrapper.get(REQUESTOBJECT);
      IAlert alert = (IAlert) request.getReqObject();
      assert alert != null;
      getAlertHandler().modifyAlert(request);
    }
      break;
    case 345:
      rdcResponse.setResultObj(getReportDocumentHandler().getThumbnail());
      break;
    case 346:
    {
      final PropertyBag request = (PropertyBag) routingWrapper.get(REQUESTOBJECT);
      getEnterpriseHandler().applySessionString(request);
    }
      break;
    case 347:
    {
      final PropertyBag request = (PropertyBag) routingWrapper.get(REQUESTOBJECT);
      rdcResponse.setResultObj(getEnterpriseHandler().refreshRepositoryObjects(request));
    }
      break;
    case 348:
    {
      final PropertyBag request = (PropertyBag) routingWrapper.get(REQUESTOBJECT);
      getEnterpriseHandler().convertHyperlinkIds(request);
    }
      break;
    case 350:
    {
      final ReorderObjectRequest request = (ReorderObjectRequest) routingWrapper.get(REQUESTOBJECT);
      getParameterHandler().reorderParameter(request);
    }
      break;
    // The display locale is the JVM default unless a language is given, which is used alone
    // without a country: "de" gives new Locale("de"). Properties are left out unless
    // ExportFormatsIncludeProperties says otherwise.
    case 351:
    {
      Locale displayLocale = Locale.getDefault();
      final PropertyBag request = (PropertyBag) requestObject;
      if (null != request.get("ExportFormatsDisplayLanguage"))
      {
        String language = request.getStringValue("ExportFormatsDisplayLanguage");
        if (null != language)
        {
          displayLocale = new Locale(language);
        }
      }
      boolean includeProperties = false;
      if (request.get("ExportFormatsIncludeProperties") != null)
      {
        includeProperties = request.getBooleanValue("ExportFormatsIncludeProperties");
      }
      if (null == exportSupervisor)
        exportSupervisor = ExportSupervisorEx.getInstance();
      rdcResponse.setResultObj(getExportFormatsHandler().buildExportFormats(displayLocale,
          includeProperties, exportSupervisor));
    }
      break;
    case 352:
    {
      final GenericRequest request = (GenericRequest) routingWrapper.get(REQUESTOBJECT);
      getDatabaseHandler().modifyFormula(request);
      rdcResponse.setResultCode(0);
    }
      break;
    case 353:
    {
      final PropertyBag request = (PropertyBag) routingWrapper.get(REQUESTOBJECT);
      rdcResponse.setResultObj(getFormulaHandler().getFunctionDependencies(request));
    }
      break;
    // Chart edits reach the chart handler through the report object handler.
    case 378:
    {
      final GenericRequest request = (GenericRequest) routingWrapper.get(REQUESTOBJECT);
      getReportObjectHandler().getChartHandler().modifyGeneric(request);
    }
      break;
    // A quiet request like cancel, so it can poll progress from another thread while a guarded
    // request runs; it needs an open document.
    case 379:
    {
      // return all the client needs to know about
      rdcResponse.setResultObj(toPropertyBag(reportDocument.getClientProgress()
          .getStatusVariables()));
    }
      break;
    case 381:
    {
      final GenericRequest request = (GenericRequest) routingWrapper.get(REQUESTOBJECT);
      getFormulaHandler().setSQLExpressionField(request);
    }
      break;
    case 400:
    {
      final SortInfos sortInfos = (SortInfos) routingWrapper.get(REQUESTOBJECT);
      rdcResponse.setResultObj(getSortHandler().promoteInteractiveSorts(sortInfos));
    }
      break;
    case 401:
    {
      final ModifyFilterRequest request = (ModifyFilterRequest) routingWrapper.get(REQUESTOBJECT);
      getFormulaHandler().setSavedDataSelectionFormula(request.getFilterText());
    }
      break;
    case 402:
      rdcResponse.setResultObj(getSortHandler().getInteractiveSortInfos());
      break;

    // The 1000-range cases apply stored commands from a PropertyBag; with no subreport wrapper the
    // handlers were set to the main report before the switch.
    case 1000:
      
      applyParameterValue((PropertyBag)requestObject);
    
    break;  
    case 1001:
   
      applyReportState((PropertyBag)requestObject);
    
    break; 
    case 1002:
      
      applyDbCredential((PropertyBag)requestObject);
    
    break;  
    // Only a non-null record selection formula is applied, and always to the main report.
    case 1003:
    {
      SetSelectionFormulasCommand selFormulaCommand = new SetSelectionFormulasCommand((PropertyBag) requestObject);
      String filterText = selFormulaCommand.getFilterText();
      if (filterText != null) {
        getFormulaHandler().selectSubreport("");
        getFormulaHandler().setRecordSelectionFormula(filterText); 
      }
      break;  
    }
      
    // An unknown id is logged and thrown as not implemented, which executeRequest undoes and turns
    // into an error response.
    default:
    {
      logger.error(agentId
          + " received a request that cannot be handled by the JRC"); 
      final String msg = resources.getLocalizedMessage(locale,
          "NotImplementedInJRC", null); 
      throw new ReportSDKException(-2147217395, msg);
    }
    } 
    return rdcResponse;
  } 

  /**
   * Converts the progress status map for the client: localizable messages become text in this
   * adapter's locale, group paths become their level indexes, and any other value goes in as it
   * is.
   */
  private PropertyBag toPropertyBag(Map<String, Object> responses) {
    PropertyBag bagResponse = new PropertyBag();

    for (Map.Entry<String, Object> entry : responses.entrySet()) {
      Object response = entry.getValue();

      if (response instanceof LocalizableMessage) {
        // Send the message back formatted in the adapter's locale
        LocalizableMessage message = (LocalizableMessage) response;
        bagResponse.putStringValue(entry.getKey(), message
            .getLocalizedMessage(locale));

      } else if (response instanceof GroupPath) {
        GroupPath p = (GroupPath) response;
        bagResponse.put(entry.getKey(), p.getLevelIndexes());

      } else {
        bagResponse.put(entry.getKey(), response);
      }
    }

    return bagResponse; 
  }

  /**
   * Walks the cause chain; a null cause ends the walk, and the self-cause check stops a throwable
   * that names itself as its cause.
   */
  private boolean isCancellation(Throwable ex)
  {
    while (ex != null)
    {
      if (ex instanceof CancellationException)
      {
        return true;
      }
      final Throwable cause = ex.getCause();
      if (ex == cause)
      {

        return false;
      }         
      ex = cause;
    }
    return false;
  }

  /**
   * Walks only through CrystalException causes. An excluded type anywhere along that chain
   * suppresses logging, while any other wrapper stops the walk and the failure is logged: a
   * CrystalException wrapping a LogonFailureException gives false, a RuntimeException wrapping one
   * gives true.
   */
  private boolean shouldLogException(Throwable ex)
  {
    while (ex != null)
    {
      if (ex instanceof MissingParameterValuesException)
      {
        return false;
      }
      else if (ex instanceof LogonFailureException)
      {
        return false;
      }
      else if (ex instanceof ReportSDKServerException)
      {
        final ReportSDKServerException crEx = (ReportSDKServerException) ex;
        if (crEx.errorCode() == -2147217383)
        { 
          return false;
        }
      }
      else if (ex instanceof CrystalException)
      {
        final CrystalException crEx = (CrystalException)ex;

        ex = crEx.getCause();
        continue;
      }
      break;
    }
    return true;
  }

  /**
   * Searches the chain of CrystalException causes for the first recognised kind, and the first
   * match wins. Every result carries the outer exception's localized message except the version
   * case, which uses the matching cause's message; with no match a generic SDK exception is
   * returned.
   */
  private ReportSDKException toSdkException(CrystalException crEx)
  {    
    {
      Throwable cause = crEx;
      while (cause != null)
      {

        // A missing-parameter cause is logged as a warning and becomes a parameter field
        // exception; an invalid parameter below does the same with its own code.
        if (cause instanceof MissingParameterValuesException)
        {
          logger.warn(
              "The report requires parameter values that need to be supplied by the client before further processing",
              crEx);
          return new ReportSDKParameterFieldException(-2147217394, crEx
              .getLocalizedMessage(locale));
        }
        if (cause instanceof ParameterException)
        {
          logger.warn("Invalid Parameter detected in JRC", crEx);
          return new ReportSDKParameterFieldException(-2147213303, crEx
              .getLocalizedMessage(locale));
        }
        if (cause instanceof LogonFailureException)
        {
          return new ReportSDKLogonException(-2147217393, crEx
              .getLocalizedMessage(locale), crEx);
        }
        if (cause instanceof ReportVersionException)
        {
          return new ReportSDKException(-2147467259, ((CrystalException) cause)
              .getLocalizedMessage(locale), crEx);
        }
       
        if (cause instanceof CrystalException)
        {
          cause = ((CrystalException) cause).getCause();
          continue;
        }
        break;
      }
    }

    return new ReportSDKException(-2147467259, crEx
        .getLocalizedMessage(locale), crEx);
  }

  /**
   * A JRCAdapterSDKException converts itself. Otherwise only one level of cause is examined: an
   * SDK exception is returned as it is, an engine exception goes to the overload above, and
   * anything else is wrapped.
   */
  private ReportSDKException toSdkException(CrystalRuntimeException crEx)
  {

    // First try to resolve the actual exception
    if (crEx instanceof JRCAdapterSDKException)
    {
      return ((JRCAdapterSDKException) crEx).toReportSDKException(locale);
    }

    Throwable cause = crEx.getCause();

    if (cause instanceof ReportSDKException)
    {
      return (ReportSDKException) cause;
    }
    else if (cause instanceof CrystalException)
    {
      return toSdkException((CrystalException) cause);
    }

    return new ReportSDKException(-2147467259, crEx
        .getLocalizedMessage(locale), crEx);
  }
  /**
   * A GenericRequest whose bag has sdr_name Sub1 and sdr_object X yields REQUESTOBJECT X with
   * subreport Sub1. Any other request, a GenericRequest without sdr_name included, is stored whole
   * with the empty name.
   */
  private PropertyBag wrapRequest(IXMLSerializable requestObject)
  {

    // Carries the request object and the subreport delegate name
    // "SubreportDelegateName"

    PropertyBag wrapper = new PropertyBag();
    if (requestObject instanceof GenericRequest)
    {
      GenericRequest crpeReq = (GenericRequest) requestObject;
      Object reqObject = crpeReq.getObject();

      if (reqObject instanceof PropertyBag)
      {
        PropertyBag reqBag = (PropertyBag) reqObject;

        if (reqBag.containsKey("sdr_name"))
        {

          Object obj = reqBag.get("sdr_object");
          String name = reqBag
              .getStringValue("sdr_name");

          wrapper.put(REQUESTOBJECT, obj);
          wrapper.put("SubreportDelegateName", name);

          return wrapper;
        }
      }
    }
    wrapper.put(REQUESTOBJECT, requestObject);
    wrapper.put("SubreportDelegateName", "");
    return wrapper;
  }



  /**
   * Each getter builds its handler once from reportDocument as it stands at the first call, then
   * keeps returning that same instance.
   */
  private ReportViewingRequestHandler getReportViewingHandler()
  {
    if (reportViewingHandler == null)
    {
      if (null == exportSupervisor)
        exportSupervisor = ExportSupervisorEx.getInstance();

      reportViewingHandler = ReportViewingRequestHandler.create(
          reportDocument, exportSupervisor);
    }
    return reportViewingHandler;
  }

  private DatabaseRequestHandler getDatabaseHandler()
  {
    if (databaseHandler == null)
    {
      databaseHandler = DatabaseRequestHandler
          .create(reportDocument);
    }
    return databaseHandler;
  }

  private ParameterRequestHandler getParameterHandler()
  {
    if (parameterHandler == null)
    {
      parameterHandler = ParameterRequestHandler
          .create(reportDocument);
    }
    return parameterHandler;
  }

  private AlertRequestHandler getAlertHandler()
  {
    if (alertHandler == null)
    {
      alertHandler = AlertRequestHandler
          .create(reportDocument);
    }
    return alertHandler;
  }
     
  private FormulaRequestHandler getFormulaHandler()
  {
    if (formulaHandler == null)
    {
      formulaHandler = FormulaRequestHandler
          .create(reportDocument);
    }
    return formulaHandler;
  }

  private RunningTotalRequestHandler getRunningTotalHandler()
  {
    if (runningTotalHandler == null)
    {
      runningTotalHandler = RunningTotalRequestHandler
          .create(reportDocument);
    }
    return runningTotalHandler;
  }

  private ResultFieldRequestHandler getResultFieldHandler()
  {
    if (resultFieldHandler == null)
    {
      resultFieldHandler = ResultFieldRequestHandler
          .create(reportDocument);
    }
    return resultFieldHandler;
  }

  private ReportDocumentRequestHandler getReportDocumentHandler()
  {
    if (reportDocumentHandler == null)
    {
      reportDocumentHandler = ReportDocumentRequestHandler
          .forDocument(reportDocument);
    }
    return reportDocumentHandler;
  }
  private SortRequestHandler getSortHandler()
  {
    if (sortHandler == null)
    {
      sortHandler = SortRequestHandler.create(reportDocument);
    }
    return sortHandler;
  }
  
  private ReportObjectRequestHandler getReportObjectHandler()
  {
    if (reportObjectHandler == null)
    {
      reportObjectHandler = ReportObjectRequestHandler
          .create(reportDocument);
    }
    return reportObjectHandler;
  }

  /**
   * The group handler shares the sort handler, so building it also builds that one.
   */
  private GroupRequestHandler getGroupHandler()
  {
    if (groupHandler == null)
    {
      groupHandler = GroupRequestHandler
          .create(reportDocument, getSortHandler());
    }
    return groupHandler;
  }
  
  private ReportLayoutRequestHandler getReportLayoutHandler()
  {
    if (reportLayoutHandler == null)
    {
      reportLayoutHandler = ReportLayoutRequestHandler
          .create(reportDocument);
    }
    return reportLayoutHandler;
  }



  private PrintRequestHandler getPrintHandler()
  {
    if (printHandler == null)
    {
      printHandler = PrintRequestHandler
          .create(reportDocument);
    }
    return printHandler;
  }

  /**
   * The enterprise handler is wired to the report object and formula handlers, which are created
   * here if needed.
   */
  private EnterpriseRequestHandler getEnterpriseHandler()
  {
    if (enterpriseHandler == null)
    {
      enterpriseHandler = EnterpriseRequestHandler
          .create(reportDocument, getReportObjectHandler(),
              getFormulaHandler());
    }
    return enterpriseHandler;
  }

  /**
   * Unlike the other handlers, this one does not take the document.
   */
  private FetchExportFormatsRequestHandler getExportFormatsHandler()
  {
    if (null == exportFormatsHandler)
    {
      exportFormatsHandler = FetchExportFormatsRequestHandler
          .getInstance();
    }
    return exportFormatsHandler;
  }

  /**
   * Cancel (1) and progress status (379) are the quiet requests: they skip the thread guard and
   * the per-request progress and undo bookkeeping.
   */
  private static boolean isQuietRequest(int requestId)
  {
    return (requestId == 1 ||
        requestId == 379);

  }
  
  /**
   * Class-synchronized so concurrent calls from different adapters get distinct numbers. The first
   * call returns 1, and after Integer.MAX_VALUE the counter wraps and returns 0.
   */
  private static synchronized int nextAgentNumber()
  {
    if (agentCounter < Integer.MAX_VALUE)
      agentCounter++;
    else
      agentCounter = 0; 

    return agentCounter;
  } 

  /**
   * Engine exceptions use the adapter locale; for example, an exception with a null message is
   * described by its toString, which then holds the class name.
   */
  private String describeException(Throwable ex)
  {
    String error = null; 
    if (ex instanceof CrystalException)
    {
      error = ((CrystalException) ex).getLocalizedMessage(locale);
    }
    else if (ex instanceof CrystalRuntimeException)
    {
      error = ((CrystalRuntimeException) ex).getLocalizedMessage(locale);
    }
    else
    {
      error = ex.getMessage();
    } 
    if (error == null || error.length() == 0)
    {
      error = ex.toString();
    } 
    return error;
  } 

  /**
   * Shares the instance monitor with activate, touch and timeOut, so a state change and a close
   * never interleave. After it, the adapter has no document, no agent name and state 2.
   */
  private synchronized void cleanUp()
  {
    if (logger.isInfoEnabled())
    {
      logger.info(agentId + " has cleaned up and closed down the report"); 
    }
    // An adapter that never loaded a document skips the close.
    if (reportDocument != null)
      reportDocument.close(); 

    reportDocument = null;
    agentId = "";
    state = 2; // closed

    reportViewingHandler = null;
    databaseHandler = null;
    formulaHandler = null;
    groupHandler = null;
    reportViewingHandler = null;
    parameterHandler = null;
    reportDocumentHandler = null;
    reportLayoutHandler = null;
    reportObjectHandler = null;
    resultFieldHandler = null;
    runningTotalHandler = null;
    enterpriseHandler = null;
    
    // Once unregistered, the timeout thread stops calling timeOut for this adapter.
    if (isTimeoutEnabled() && timeoutThread != null)
    {      
      timeoutThread.unregister(this);
    }
  } 

  /**
   * This closed message differs from the expired one that activate throws when timeouts are
   * enabled.
   */
  private void checkNotClosed(int requestId) throws ReportSDKException
  {
    if (state == 2)
    { 

      ReportSDKException.throwReportSDKException(-2147467259, resources.getLocalizedMessage(locale,
          "ReportClientDocumentClosed", null)); 

    }

  }
  /**
   * Package-level readers of the state and access time for other classes in this package.
   */
  int getState()
  {
    return state;
  }
  long getLastAccessTime()
  {
    return lastAccessTime;
  }
  /**
   * Decided by AdapterTimeoutThread for the whole process, not per adapter.
   */
  private static boolean isTimeoutEnabled()
  {
    return AdapterTimeoutThread.isTimeoutEnabled();
  }

  private synchronized void activate() throws ReportSDKException
  {
    if (state == 2)
    {
      ReportSDKException.throwReportSDKException(-2147467259, resources.getLocalizedMessage(locale,
          "ReportClientDocumentExpired", null)); 
    }

    // While state is 0, timeOut leaves the adapter alone.
    state = 0; // active
  } 

  /**
   * A closed adapter stays closed; only the access time still changes.
   */
  private synchronized void touch() throws ReportSDKException
  {
    if (state != 2)
      state = 1; // inactive
    lastAccessTime = System.currentTimeMillis();
  }

  /**
   * Closes only an idle adapter (state 1) last touched before the window. With timeOutInMins 20
   * the cutoff is now minus 1,200,000 ms, so an adapter touched 25 minutes ago is cleaned up and
   * one touched 15 minutes ago is kept.
   */
  synchronized void timeOut(long timeOutInMins)
  {
    long now = System.currentTimeMillis();
    long activeInMsec = now - timeOutInMins * 60L * 1000L;
    if (state == 1 && lastAccessTime < activeInMsec)
    {
      if (logger.isInfoEnabled())
      {
        logger.info(agentId + " timed out and will be cleaning up"); 
      }
      cleanUp();
    } 

    return;

  }

  /**
   * Double-checked under the class lock, so only the first connect of any adapter does the setup;
   * initialized is set last, after the platform startup.
   */
  private void initialize() throws ReportSDKException
  {
    synchronized (JRCCommunicationAdapter.class)
    {
      if (initialized)
      {
        return;
      } 

      // Default root logger level
      Logger.getRootLogger().setLevel(Level.ERROR);

      // Assigned here and nowhere else, so requests rely on this having run.
      licenseThrottler = JRCLicenseThrottler.getInstance(); 

      // The timeout thread is a daemon, so it never keeps the JVM running on its own.
      if (isTimeoutEnabled())
      {
        timeoutThread = new AdapterTimeoutThread();
        timeoutThread.setName("JRC Timeout Thread");
        timeoutThread.setDaemon(true);
        timeoutThread.start();
      } 

      // Register the report loader
      ReportDocumentRequestHandler.setReportLoader(new JRCReportLoader());

      startupPlatform();

      initialized = true;
    }

  }

  /**
   * Calls an optional static no-argument staticStartup found by name. A missing class is ignored
   * silently, and the other reflective failures are only logged at debug level.
   */
  private void startupPlatform()
  {

    try
    {
      // The startup class is looked up reflectively since it is optional
      final Class<?> jrcStartup = Class
          .forName("com.torvevia.priterio.platformext.jrc.Startup");
      // A null parameter array asks for the no-argument method, and the null target in invoke
      // works only for a static method.
      final Method jrcEntryPt = jrcStartup.getMethod("staticStartup", (Class[])null);   
      jrcEntryPt.invoke(null, (Object[])null);
    }
    catch (ClassNotFoundException ignore)
    {
      // Startup class not present
    }
    catch (NoSuchMethodException e)
    {
      String strPrefixBase = "JRC";
      String errorNumber = "99999999"; 
      String strPrefix = strPrefixBase + errorNumber + ""; 
      logger.debug("Caught NoSuchMethodException [" + strPrefix + "]  " +
          e.toString());      
    }
    catch (IllegalAccessException e)
    {
      String strPrefixBase = "JRC";
      String errorNumber = "99999999"; 
      String strPrefix = strPrefixBase + errorNumber + ""; 
      logger.debug("Caught IllegalAccessException [" + strPrefix + "]  " +
          e.toString());      
    }   
    catch (InvocationTargetException e)
    {
      String strPrefixBase = "JRC";
      String errorNumber = "99999999"; 
      String strPrefix = strPrefixBase + errorNumber + ""; 
       logger.debug("Caught InvocationTargetException [" +
          strPrefix + "]  " + e.toString());
      
    }

  }

  /**
   * Applies a saved report state in a fixed order: first the database handler's clearCredentials(), then
   * each non-null logon, then the selection formula, then parameters after the parameter
   * handler's clearCurrentValues(). All of it targets the main report (""). A null state changes nothing. A null formula
   * is applied as "".
   */
  private void applyReportState(PropertyBag root) throws Exception {

    SetReportStateCommand setState = new SetReportStateCommand(root);

    IReportStateInfo reportState = setState.getState();

    if (reportState != null) {
      // Credentials are cleared even when the saved state lists no connections.
      getDatabaseHandler().clearCredentials();

      List connections = reportState.getDatabaseLogOnInfos();

      if (connections != null) {
        DatabaseRequestHandler  dbHandler = getDatabaseHandler();


        for (Iterator cIter = connections.iterator(); cIter.hasNext();) {
          IConnectionInfo connection = (IConnectionInfo) cIter.next();

          if (connection != null) {
            SQLLogonInfoRequest request = new SQLLogonInfoRequest();
            request.setConnectionInfo(connection);

            // Each logon is applied to the main report.
            dbHandler.selectSubreport("");
            dbHandler.setLogonInfo(request);
          }
        }
      }

      String filterText = reportState.getSelectionFormula();
      ModifyFilterRequest filterRequest = new ModifyFilterRequest();

      filterRequest.setFilterText(filterText != null ? filterText : "");

      getFormulaHandler().selectSubreport("");
      getFormulaHandler().setRecordSelectionFormula(filterRequest.getFilterText());

      // clearCurrentValues runs even when the state carries no parameter fields.
      getParameterHandler().clearCurrentValues();
      List pFields = reportState.getParameterFields();

      if (pFields != null) {
        ParameterRequestHandler pHandler = getParameterHandler();

        for (Iterator pIter = pFields.iterator(); pIter.hasNext();) {
          IParameterField pField = (IParameterField) pIter.next();

          if (pField != null) {
            pHandler.updateParameterField(pField);
          }
        }
      }
    }
  }

  /**
   * A bag without a parameter field changes nothing; otherwise the field goes to the subreport the
   * parameter handler has selected, the main report for a PropertyBag request.
   */
  private void applyParameterValue(PropertyBag paramCommandBag) throws Exception {

    SetParameterValuesCommand setValues = new SetParameterValuesCommand(paramCommandBag);

    IParameterField pField = setValues.getParameterField();

    if (pField != null) {
      getParameterHandler().updateParameterField(pField);
    }
  }
  
  /**
   * Works like one logon step of applyReportState, without clearing other credentials first.
   */
  private void applyDbCredential(PropertyBag dbBag) throws Exception {
    SetDBCredentialCommand setCreds = new SetDBCredentialCommand(dbBag);
    IConnectionInfo connectionInfo = setCreds.getConnectionInfo();
    if (connectionInfo != null) {
      DatabaseRequestHandler dbHandler = getDatabaseHandler();

      SQLLogonInfoRequest request = new SQLLogonInfoRequest();
      request.setConnectionInfo(connectionInfo);

      dbHandler.selectSubreport("");
      dbHandler.setLogonInfo(request);
    }
  }

  /**
   * Returns an internal engine object of the main document by type, or null once the adapter is
   * cleaned up.
   */
  public <T> T getInternal(Class<T> classType) {
    assert reportDocument != null;
    if (reportDocument == null) {
      // object previously cleaned up!
      return null;
    }

    return findInternal(reportDocument, classType);
  }

  /**
   * The same lookup on a named subreport, null when no subreport has that name; it needs an open
   * document.
   */
  public <T> T getInternal(String documentName, Class<T> classType) {
    ReportDocument rpt = reportDocument.findSubReport(documentName);
    if (rpt == null) {
      return null;
    }

    return findInternal(rpt, classType);
  }

  /**
   * Types must match exactly, so asking for a subtype or supertype yields null, as does any
   * unlisted type. The page service and renderer are created anew over the document's engine on
   * each call, while the other types come straight from the document.
   */
  private static <T> T findInternal(ReportDocument doc, Class<T> classType) {
    assert classType != null;
    assert doc != null;

    if (FormulaService.class.equals(classType)) {
      return classType.cast(doc.getFormulaService());
    }

    if (IFormatFormulaContainer.class.equals(classType)) {
      return classType.cast(doc.getFormatContainer());
    }

    if (IPageService.class.equals(classType)) {
      PageService service = PageService.create(doc.getEngine());
      return classType.cast(service);
    }

    if (IPageObjectRenderer.class.equals(classType)) {
      IPageObjectRenderer renderer = PageObjectRenderer.create(doc.getEngine());
      return classType.cast(renderer);
    }

    if (IInteractiveSortManager.class.equals(classType)) {
      IInteractiveSortManager sortMgr = doc.getEngine().getInteractiveSortManager();
      return classType.cast(sortMgr);
    }
    if (ClientProgress.class.equals(classType)) {
      return classType.cast(doc.getClientProgress());
    }
    if (IThreadProtector.class.equals(classType)) {
      return classType.cast(doc
          .getThreadGuard().getDelegate());
    }

    return null;
  }

  /**
   * Pairs a fair ReentrantReadWriteLock with a name and call counters used only in trace messages.
   */
  private static class TransactionLock
  {
  
    private static final boolean verbose = true;

    /**
     * Makes ReentrantReadWriteLock's protected getOwner callable here, to name the holding thread
     * in traces.
     */
    private class OwnerTrackingLock extends ReentrantReadWriteLock
    {
      public OwnerTrackingLock(boolean fair)
      {
        super(fair);
      }
      @Override
      public Thread getOwner()
      {
        return super.getOwner();
      }
    }

    /**
     * Fair mode grants the lock roughly in arrival order, so a waiting transaction writer is not
     * starved by a stream of readers.
     */
    private final OwnerTrackingLock rwLock = 
      new OwnerTrackingLock(true);
    
    private final ReentrantReadWriteLock.WriteLock writeLock = rwLock.writeLock();    
    private final ReentrantReadWriteLock.ReadLock readLock = rwLock.readLock();    
    private final String name;        
    
    /**
     * These counters only feed trace text and play no part in locking.
     */
    private int writeCount = 0;
    private int readCount = 0; 

    private TransactionLock(String name)
    {     
      super();
      // A null name is shown as <NoName> in traces.
      this.name = name == null ? "<NoName>" : name;
    }
    public static TransactionLock create(String name)
    {
      return new TransactionLock(name);
    }
    public void writeLock()
    {
      writeCount++;

      final Thread ownerThread = rwLock.getOwner();
      logTrace("[" + name + "] write - lock - thread "
          + Thread.currentThread().getId() + " - count=" + writeCount
          + " - already held by thread "
          + (ownerThread == null ? "<null>" : ownerThread.getId()) + "\n"
          + (ownerThread == Thread.currentThread() | ownerThread == null ? ""
              : JRCCommunicationAdapter.TransactionLock
                  .describeThread(rwLock.getOwner())));
              
      
      // Blocks until no other thread holds the read or write lock; a thread already holding the
      // write lock only raises its hold count.
      writeLock.lock();
    }

    /**
     * If this thread does not hold the write lock, unlock throws IllegalMonitorStateException. It
     * is caught here so the request still finishes, and only assertions report it, with both
     * threads' stacks.
     */
    public void writeUnlock()
    {
      try
      {
        writeCount--;
        
        final Thread ownerThread = rwLock.getOwner();
        logTrace("[" + name + "] write - unlock - thread "
            + Thread.currentThread().getId() + " - count=" + writeCount
            + " - already held by thread "
            + (ownerThread == null ? "<null>" : ownerThread.getId()) + "\n"
            + (Thread.currentThread() == ownerThread ? "" 
            : JRCCommunicationAdapter.TransactionLock
                  .describeThread(rwLock.getOwner())));

        writeLock.unlock();
      }
      catch (IllegalMonitorStateException e)
      {
        assert (false) : "Current thread "
            + Thread.currentThread().getId()
            + " is attempting to end"
            + " a transaction that it did not begin."
            + "\nCurrent thread is:\n"
            + JRCCommunicationAdapter.TransactionLock
                .describeThread(Thread.currentThread())
            + "\nThread that started the transaction is:\n"
            + JRCCommunicationAdapter.TransactionLock
                .describeThread(rwLock.getOwner());
      }
    }

    /**
     * Blocks while another thread holds the write lock; the write owner itself may still take it.
     */
    public void readLock()
    {
      readCount++;
      logTrace("[" + name + "] read - lock - thread "
          + Thread.currentThread().getId() + " - count=" + readCount);

      readLock.lock();
    }

    /**
     * Must pair with a readLock on the same thread; unlocking a read hold this thread lacks throws
     * IllegalMonitorStateException, which is not caught here.
     */
    public void readUnlock()
    {
      readCount--;
      logTrace("[" + name + "] read - unlock - thread "
          + Thread.currentThread().getId() + " - count=" + readCount); 

      readLock.unlock();
    }

    private static boolean logTrace(String message)
    {
      return true;
    }

    /**
     * A null thread gives the text null and no stack lines.
     */
    private static String describeThread(Thread t)
    {
      StringBuilder sb = new StringBuilder();

      sb.append(t == null ? null : t.getName());
      StackTraceElement[] stack = t == null ? new StackTraceElement[0] : t
          .getStackTrace();

      for (int i = 0; i < stack.length; i++)
      {
        sb.append("\n\tat " + stack[i]);
      }

      return sb.toString();
    }
  }
}
