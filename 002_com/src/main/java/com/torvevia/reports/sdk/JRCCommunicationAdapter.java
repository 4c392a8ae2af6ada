package com.torvevia.reports.sdk;

import com.torvevia.reports.datamodel.IDFConnectionAuditInfo;
import com.torvevia.reports.datamodel.IDFMConnection;
import com.torvevia.reports.reportconverter.v12.V12PromptingBackwardConverter;
import com.torvevia.reports.sdk.builder.EROMDatabaseBuilder;
import com.torvevia.reports.sdk.internal.DocumentInfo;
import com.torvevia.reports.sdk.internal.DocumentInfoImpl;
import com.torvevia.reports.sdk.internal.DocumentInfoMap;
import com.torvevia.reports.sdk.internal.DocumentInfoMapImpl;
import com.torvevia.reports.sdk.internal.ExecutionContext;
import com.torvevia.reports.sdk.internal.ExecutionContextImpl;
import com.torvevia.reports.sdk.internal.RequestHandlers;
import com.torvevia.reports.sdk.internal.RequestHandlersImpl;
import com.torvevia.reports.sdk.internal.ServerAgentImpl;
import com.torvevia.reports.sdk.requesthandler.ReportDocumentRequestHandler;
import com.torvevia.reports.sdk.task.CRCallable;
import com.torvevia.reports.sdk.task.RequestUtil;
import com.torvevia.reports.sdk.task.TaskExecutor;
import com.torvevia.reports.sdk.task.internal.ExceptionHelper;
import com.torvevia.reports.sdk.task.internal.InternalTaskExecutor;
import com.torvevia.reports.sdk.task.internal.RequestImpl;
import com.torvevia.reports.sdk.task.internal.TaskExecutorImpl;
import com.torvevia.reports.sdk.task.internal.crcallabletask.GetInternal;
import com.dranetor.client.helper.ISecurityContext;
import com.dranetor.proxy.remoteagent.CompoundRequest;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.reports.common.A.A;
import com.dranetor.reports.common.A.C;
import com.dranetor.reports.common.A.I;
import com.dranetor.reports.common.A.K;
import com.dranetor.reports.common.A.Y;
import com.dranetor.reports.common.A.Z;
import com.dranetor.reports.common.A.b;
import com.dranetor.reports.common.A.e;
import com.dranetor.reports.common.A.f;
import com.dranetor.reports.common.A.i;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.CrystalRuntimeException;
import com.dranetor.reports.common.IThreadProtector;
import com.dranetor.reports.common.MissingDBDriverException;
import com.dranetor.reports.common.ThreadLocaleInformation;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.audit.AuditResult;
import com.dranetor.reports.common.audit.IAuditResult;
import com.dranetor.reports.common.audit.IViewUniverseInfo;
import com.dranetor.reports.common.audit.ViewAuditInfo;
import com.dranetor.reports.common.audit.ViewUniverseInfo;
import com.dranetor.reports.common.engine.ConfigurationManager;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.progress.IClientProgress;
import com.dranetor.reports.dsl.DSLConnection;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.sdk.occa.report.data.IDatabase;
import com.dranetor.sdk.occa.report.lib.IByteArray;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKClientDocException;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKInvalidDBDriverException;
import com.dranetor.sdk.occa.report.lib.RequestTracer;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.log4j.Logger;

public class JRCCommunicationAdapter
{
    private static final Logger logger = Logger.getLogger(JRCCommunicationAdapter.class.getName());

    private static DocumentInfoMap documentInfoMap;

    /**
     * Runs once when the class loads, before any constructor or initialize(). The converter gets
     * its database from the document's own model through this provider.
     */
    static
    {
        documentInfoMap = DocumentInfoMapImpl.create();

        V12PromptingBackwardConverter
                .setDataBaseProvider(new V12PromptingBackwardConverter.DatabaseProvider()
                {
                    public IDatabase getDatabase(ReportDocument document)
                    {
                        return EROMDatabaseBuilder.newBuilder(document).build();
                    }
                });
        //We don't ask user for anything.
        // This is done here as it needs to happen before even the initiialize function is called
        // However it is only at JRC level that we want this behavior (Batch by default)
        CrystalAssert.setDialogEnabled(false);
    }

    private static boolean isInitialized = false;

    private static JRCLicenseThrottler throttler = null;

    private static JRCCommunicationAdapterReaper reaper = null;

    private final CrystalResourcesFactory _resourceFactory = JRCAdapterResources.getFactory();

    // To prevent a race condition of a larger scope than that prevented
    // by the report document lock, we need to make sure that a transaction
    // on one thread cannot be interrupted by a transaction on another
    // thread. To do this, we take the transactionLock lock in SHARED mode
    // for all calls. The code that actually takes the lock is in the
    // pre- and post-processing request code.
    private final RequestLock transactionLock = RequestLock.createRequestLock("Transaction_Lock");

    // For each compound request, we need to prevent any simple request
    // from running at the same time. To do this, we take the
    // compoundRequestLock in SHARED mode for all simple
    // requests and in EXCLUSIVE mode for compound requests.
    // This allows multiple simple requests to run concurrently, but is
    // also fair so that the compound request doesn't need to wait
    // for a period of starvation to run.
    private final RequestLock compoundRequestLock = RequestLock.createRequestLock("Compound_Request_Lock");

    private RequestHandlers requestHandlers = null;

    private ExecutionContext executionContext;

    // Used to prevent current requests when the adapter has timed out
    private int numberOfCurrentRequests = 0;

    private boolean isExpired = false;

    private long lastAccessTime = System.currentTimeMillis();

    private final int debugId;

    private static final AtomicInteger debugIdCounter = new AtomicInteger(1);

    /**
     * Locales passed to constructors are also stored as thread-local values for the constructing
     * thread.
     */
    public JRCCommunicationAdapter() throws ReportSDKException
    {
        this(Locale.getDefault(), Locale.getDefault());
    }

    public JRCCommunicationAdapter(String reportName, Locale locale) throws ReportSDKException
    {
        this(reportName, locale, locale);
    }

    public JRCCommunicationAdapter(String filename, String reportName, Locale locale) throws ReportSDKException
    {
        this(filename, reportName, locale, locale);
    }

    /**
     * Constructor for a JRC that has no report open by it.
     * 
     * @param preferredViewingLocale
     * @param productLocale
     * @throws ReportSDKException
     */
    public JRCCommunicationAdapter(Locale preferredViewingLocale, Locale productLocale) throws ReportSDKException
    {
        ThreadLocaleInformation.SetPreferredViewingLocale(preferredViewingLocale);
        ThreadLocaleInformation.SetProductLocale(productLocale);

        // Ids are unique per JVM and start at 1; they only identify adapters in diagnostics.
        debugId = debugIdCounter.getAndIncrement();

        executionContext = ExecutionContextImpl.create(this, null, null, ServerAgentImpl.create());
    }

    /**
     * Constructor for a JRC that has a report open by it.
     * 
     * @param reportName
     * @param preferredViewingLocale
     * @param productLocale
     * @throws ReportSDKException
     */
    public JRCCommunicationAdapter(String reportName, Locale preferredViewingLocale, Locale productLocale) throws ReportSDKException
    {
        this(reportName, reportName, preferredViewingLocale, productLocale);
    }

    /**
     * Constructor for a JRC that has a report open by it.
     * 
     * @param fileName
     * @param reportName
     * @param preferredViewingLocale
     * @param productLocale
     * @throws ReportSDKException
     * 
     */
    public JRCCommunicationAdapter(String fileName, String reportName, Locale preferredViewingLocale, Locale productLocale) throws ReportSDKException
    {
        this(preferredViewingLocale, productLocale);

        initialize(null, fileName, reportName, preferredViewingLocale, productLocale);
    }

    public JRCCommunicationAdapter(IByteArray byteArray, Locale preferredViewingLocale, Locale productLocale) throws ReportSDKException
    {
        this(preferredViewingLocale, productLocale);

        initialize(byteArray, null, "in-memory", preferredViewingLocale, productLocale);
    }

    /**
     * Opens the report and sets up the per-document executor and handlers. It returns early when a
     * document is already set, so a second call does not replace the open report. connect(null)
     * runs first so the static setup, including the report loader injection, is done before any
     * report is loaded.
     */
    private void initialize(IByteArray byteArray, String fileName, String reportName, Locale preferredViewingLocale, Locale productLocale)
            throws ReportSDKException
    {
        this.connect(null);

        try
        {
            if (executionContext.getDocument() != null)
            {
                // A report is already open, nothing to do
                return;
            }

            if (RequestTracer.isEnabled())
            {
                RequestTracer.trace(this.getClass(), "", "", toString(), "CREATE-begin");
            }

            if (logger.isInfoEnabled())
            {
                if (byteArray == null)
                {
                    logger.info("Opening report file = [" + fileName + "]  Real report name = [" + reportName + "]");
                }
                else
                {
                    logger.info("Opening report from a byte array.");
                }
            }

            // 0 passed as the size means the size is not known in advance.
            final int SIZE_UNDEFINED = 0;
            ReportDocument result = byteArray == null ? ReportDocumentRequestHandler.open(fileName, reportName, preferredViewingLocale,
                    productLocale, SIZE_UNDEFINED) : ReportDocumentRequestHandler.open(new ByteArrayInputStream(byteArray.getBytes()),
                    reportName, preferredViewingLocale, productLocale, SIZE_UNDEFINED);

            // Both flags are set before the document is exposed through executionContext, so every
            // request handler sees a document with this command behavior.
            result.setDocumentToNotSupportRedoCommands();
            result.setDocumentToAggregateCommand();

            // Propagate the time zone to the document
            result.setExternalTimeZone(executionContext.getTimeZone());

            executionContext.setDocument(result);
            requestHandlers = RequestHandlersImpl.create(result);

            // Must follow setDocument and handler creation, because the executor is built from
            // requestHandlers and executionContext and is started immediately.
            createNewDocumentInfo(result, requestHandlers, executionContext);

            // If our document was loaded in the server, generate a Business Object usage audit info.
            Engine engine = Engine.getDefault();
            ConfigurationManager configManager = engine.getConfigurationManager();
            boolean loadedByServer = configManager.getBoolean(ConfigurationManager.LOADED_BY_SERVER.getKey(), false);
            if (loadedByServer)
            {
                createViewAuditInfo(result);
            }

            if (RequestTracer.isEnabled())
            {
                RequestTracer.trace(this.getClass(), "", "", toString(), "CREATE-end");
            }
        }
        catch (K kex)
        {
            final String msg = "Reports older than version 9 are not supported.";
            throw new ReportSDKClientDocException(kex.getRootCauseIdentifier(), -2147217399, msg, kex);
        }
        catch (C cex)
        {
            final String msg = "Future report versions are not supported.";
            throw new ReportSDKClientDocException(cex.getRootCauseIdentifier(), -2147217400, msg, cex);
        }
        catch (e gex)
        {
            final String msg = "Reports which use Server Grouping are not supported.";
            throw new ReportSDKClientDocException(gex.getRootCauseIdentifier(), -2147217377, msg, gex);
        }
        catch (Z csex)
        {
            final String msg = "Cannot open reports which do not contain saved data.";
            throw new ReportSDKClientDocException(csex.getRootCauseIdentifier(), -2147213243, msg, csex);
        }
        catch (f frex)
        {
            final String msg = "Only Java Standalone Viewer can open RPTR.";
            throw new ReportSDKClientDocException(frex.getRootCauseIdentifier(), -2147217364, msg, frex);
        }
        catch (i rex)
        {
            final String msg = "Cannot open Universe reports.";
            throw new ReportSDKClientDocException(rex.getRootCauseIdentifier(), -2147213242, msg, rex);
        }
        catch (I eex)
        {
            final String msg = "Cannot open Business View reports.";
            throw new ReportSDKClientDocException(eex.getRootCauseIdentifier(), -2147213241, msg, eex);
        }
        catch (A dex)
        {
            final String msg = "Cannot open Dictionary reports.";
            throw new ReportSDKClientDocException(dex.getRootCauseIdentifier(), -2147213240, msg, dex);
        }
        catch (Y qex)
        {
            final String msg = "Cannot open Crystal Query reports.";
            throw new ReportSDKClientDocException(qex.getRootCauseIdentifier(), -2147217373, msg, qex);
        }
        catch (b dsrex)
        {
            final String msg = "Cannot open post XI R3 reports.";
            throw new ReportSDKClientDocException(dsrex.getRootCauseIdentifier(), -2147217374, msg, dsrex);
        }
        catch (CrystalRuntimeException ex)
        {
            throw ExceptionHelper.crystalRuntimeExceptionToReportSDKException(ex);
        }
        catch (CrystalException ex)
        {
            throw ExceptionHelper.crystalExceptionToReportSDKException(ex);
        }
        catch (Throwable t)
        {
            // handles the case of exceptions not derived from CrystalException and CrystalRuntimeException
            if (t instanceof ReportSDKException)
                throw (ReportSDKException) t;
            else
                throw new ReportSDKException("CRSDK00001075", -2147467259, t.getLocalizedMessage(), t);
        }
    }

    /**
     * This method creates the View Audit Info based on the report's data definition. It uses the document object to retrieve this information.
     * 
     * @param reportDocument
     */
    private void createViewAuditInfo(ReportDocument reportDocument)
    {
        IAuditResult auditInfo = (IAuditResult) reportDocument.getProgress().getStatus("audit_result");

        if (auditInfo == null)
        {
            auditInfo = AuditResult.create();
            reportDocument.getProgress().setStatus("audit_result", auditInfo);
        }

        Set<IViewUniverseInfo> universeInfoSet = new HashSet<IViewUniverseInfo>();
        Set<String> databaseCuidSet = new HashSet<String>();

        // Create audit info for main report
        JRCCommunicationAdapter.addUniverseInfoToSet(reportDocument.getDataSourceManager().getReportDataFoundation()
                .getDFDesign().getConnections(), universeInfoSet, databaseCuidSet);

        // and then for subreports (add all subreport infos)
        for (SubreportObject so : reportDocument.getReportDefinition().getSubreportObjects())
        {
            Collection<? extends IDFMConnection> soDbConnections = so.getSubreportDocument().getDataSourceManager()
                    .getReportDataFoundation().getDFDesign().getConnections();
            JRCCommunicationAdapter.addUniverseInfoToSet(soDbConnections, universeInfoSet,
                    databaseCuidSet);
        }

        auditInfo.setViewAuditInfo(ViewAuditInfo.create(universeInfoSet));
    }

    /**
     * Collects one universe entry per distinct database CUID across all connections passed in.
     * databaseCuidSet is shared across calls, so a universe used by both the main report and a
     * subreport is recorded once. Connections that are not DSLConnection are skipped.
     */
    private static void addUniverseInfoToSet(Collection<? extends IDFMConnection> dbConnections,
            Set<IViewUniverseInfo> universeInfoSet, Set<String> databaseCuidSet)
    {
        for (IDFMConnection dbConnInfo : dbConnections)
        {
            if (dbConnInfo instanceof DSLConnection)
            {
                IDFConnectionAuditInfo auditInfo = ((DSLConnection) dbConnInfo)
                        .getConnectionAuditInfo();
                String cuid = auditInfo.getDatabaseCuid();

                if (!databaseCuidSet.contains(cuid))
                {
                    // Create universe info
                    IViewUniverseInfo universeInfo = ViewUniverseInfo.create(cuid,
                            auditInfo.getDatabaseName());

                    universeInfoSet.add(universeInfo);
                    databaseCuidSet.add(cuid);
                }
            }
        }
    }

    /**
     * This method is called after a JRCCommunicationAdapter has been created it reports to the caller that it is ready to be used.
     * 
     * @param fileName
     *            not used
     * 
     * @see com.torvevia.reports.sdk.JRCCommunicationAdapter#JRCCommunicationAdapter(String, Locale, Locale)
     * @see com.torvevia.reports.sdk.JRCCommunicationAdapter#JRCCommunicationAdapter(String, String, Locale, Locale)
     * @see com.torvevia.reports.sdk.JRCCommunicationAdapter#JRCCommunicationAdapter(IByteArray, Locale, Locale)
     */
    public void connect(String fileName) throws ReportSDKException
    {
        if (!isInitialized)
        {
            initialize();
        }

        // Monitor the report for timeouts if needed.
        if (JRCCommunicationAdapter.isTimeoutConfigured())
            reaper.addAdapter(this);
    }

    public void close()
    {
        dispose();
    }

    public int getDebugId()
    {
        return debugId;
    }

    /**
     * The getters and setters copy TimeZone and Locale values with clone(), so callers and the
     * context never share a mutable instance.
     */
    public TimeZone getTimeZone()
    {
        TimeZone timeZone = executionContext.getTimeZone();
        return (timeZone == null ? null : (TimeZone) timeZone.clone());
    }

    public void setTimeZone(TimeZone timeZone)
    {
        TimeZone clone = (timeZone == null ? null : (TimeZone) timeZone.clone());
        executionContext.setTimeZone(clone);
    }

    public Locale getProductLocale()
    {
        Locale productLocale = executionContext.getProductLocale();
        return (productLocale == null ? null : (Locale) productLocale.clone());
    }

    /**
     * Writes to the document, not the execution context, and requires an open document, or
     * getDocument() is null.
     */
    public void setProductLocale(Locale productLocale)
    {
        Locale clone = (productLocale == null ? null : (Locale) productLocale.clone());
        executionContext.getDocument().setProductLocale(clone);
    }

    public Locale getPreferredViewingLocale()
    {
        Locale viewingLocale = executionContext.getPreferredViewingLocale();
        return (viewingLocale == null ? null : (Locale) viewingLocale.clone());
    }

    /**
     * Sets the reports preferred viewing locale.
     * 
     * @param preferredViewingLocale
     *            the desired preferred viewing locale
     */
    public void setPreferredViewingLocale(Locale preferredViewingLocale)
    {
        Locale clone = (preferredViewingLocale == null ? null : (Locale) preferredViewingLocale.clone());
        executionContext.getDocument().setPreferredViewingLocale(clone);
    }

    public boolean isInSameProcess()
    {
        return true;
    }

    public boolean isOverTheWeb()
    {
        return false;
    }

    public String getConnectionServerName()
    {
        return "";
    }

    /**
     * Plain request path: no state bag and no state info; the caller receives only the ResultInfo
     * stored in the bag under "ResultInfo".
     */
    public ResultInfo request(int requestID, int reqId, String requestAgentID, ISecurityContext securityContext, IXMLSerializable requestDetail) throws ReportSDKException
    {
        logRequest(requestID, reqId, requestAgentID, securityContext, requestDetail);

        boolean obtainStatePropertyBag = false;
        boolean getStateInfo = false;
        String clientRequestId = "";

        PropertyBag pb = doRequestHelper(requestID, reqId, requestAgentID, securityContext, requestDetail, clientRequestId, obtainStatePropertyBag,
                getStateInfo);
        ResultInfo resultInfo = (ResultInfo) pb.get("ResultInfo");

        logResult(resultInfo);

        return resultInfo;
    }

    /**
     * Unlike request(), this returns the whole property bag with the state bag requested. The
     * request number and agent ID are fixed to 0 and "".
     */
    public PropertyBag requestReturningStateInfo(int requestID, IXMLSerializable requestDetail, String clientRequestId, boolean getStateInfo)
            throws ReportSDKException
    {
        logRequest(requestID, requestDetail, clientRequestId, getStateInfo);

        int reqId = 0;
        String requestAgentID = "";
        ISecurityContext securityContext = null; // Not used

        boolean obtainStatePropertyBag = true;
        PropertyBag pb = doRequestHelper(requestID, reqId, requestAgentID, securityContext, requestDetail, clientRequestId, obtainStatePropertyBag,
                getStateInfo);
        logResult(pb);
        return pb;
    }

    /**
     * Entry point for both top-level and nested requests; doCompoundRequest calls back here for
     * each sub-request, so the transaction lock is taken once per nesting level. This works
     * because the shared hold is reentrant. A 6 inside a compound is seen both at the outer level
     * and by its own sub-request call, so the write lock is acquired twice, and each 7 level
     * releases once, keeping the counts balanced.
     */
    private PropertyBag doRequestHelper(int requestID, int reqId, String requestAgentID, ISecurityContext securityContext, IXMLSerializable requestDetail,
            String clientRequestId, boolean obtainStatePropertyBag, boolean getStateInfo) throws ReportSDKException
    {
        PropertyBag ret = null;

        // Every request holds the transaction lock in shared mode for its duration.
        // A request that begins a transaction (6) additionally takes the lock exclusively,
        // and the request that ends the transaction (7) releases that exclusive hold,
        // so no other thread can run requests in between. The locks are fair, so
        // a waiting transaction is not starved.
        boolean transactionBegin = requestContainsRequest(requestID, requestDetail, 6);
        boolean transactionEnd = requestContainsRequest(requestID, requestDetail, 7);

        transactionPreCheck(transactionBegin, transactionEnd);

        try
        {
            // 2 is a compound request
            if (requestID == 2)
            {
                // Blocking code will be in doCompoundRequest()
                ret = doCompoundRequest(requestID, reqId, requestAgentID, securityContext, requestDetail, clientRequestId, obtainStatePropertyBag,
                        getStateInfo);
            }
            else
            {
                // Process the request
                ret = doOneRequest(requestID, reqId, requestAgentID, securityContext, requestDetail, clientRequestId, obtainStatePropertyBag, getStateInfo);
            }
        }
        finally
        {
            transactionPostCheck(transactionBegin, transactionEnd);
        }

        return ret;
    }

    /**
     * Recursive search of a request tree for a given request ID. Only request ID 2 is treated as
     * having children, and requestDetail must then be a CompoundRequest or the cast fails. A
     * compound with zero sub-requests matches nothing.
     */
    private boolean requestContainsRequest(int requestID, IXMLSerializable requestDetail, int searchForRequest)
    {
        // Base case: Are we looking for the top level request?
        if (requestID == searchForRequest)
            return true;

        if (requestID == 2)
        {
            CompoundRequest compoundRequest = (CompoundRequest) requestDetail;
            RequestBase subRequest = null;
            int numRequests = compoundRequest.getNRequests();

            // Look in each sub-request
            for (int i = 0; i < numRequests; i++)
            {
                subRequest = compoundRequest.getRequest(i);

                if (requestContainsRequest(subRequest.getID().value(), subRequest, searchForRequest))
                    return true;
            }
        }

        return false;
    }

    /**
     * Holds compoundRequestLock exclusively for the whole batch, so no simple request from another
     * thread can interleave between its sub-requests. Each sub-request then takes the same lock in
     * shared mode in doOneRequest, which a write-lock holder is allowed to do.
     */
    private PropertyBag doCompoundRequest(int requestID, int reqId, String requestAgentID, ISecurityContext securityContext, IXMLSerializable reqData,
            String clientRequestId, boolean obtainStatePropertyBag, boolean getStateInfo) throws ReportSDKException
    {
        assert requestID == 2 : "doCompoundRequest(): Request is not a compound request.";

        PropertyBag ret = null;

        // To protect this code from a simple request, we need to take an Exclusive lock.
        beginCompoundRequest();

        try
        {
            CompoundRequest compoundRequest = (CompoundRequest) reqData;
            RequestBase subRequest = null;
            int numRequests = compoundRequest.getNRequests();
            // The only request that cares about getting stateInfo (and optional auditInfo) is the
            // last one; the rest should not get this info.
            for (int i = 0; i < numRequests; i++)
            {
                subRequest = compoundRequest.getRequest(i);
                boolean subObtainStateBag = obtainStatePropertyBag && (i == (numRequests - 1));
                boolean subGetStateInfo = getStateInfo && (i == (numRequests - 1));

                ret = doRequestHelper(subRequest.getID().value(), reqId, requestAgentID, securityContext, subRequest, clientRequestId, subObtainStateBag,
                        subGetStateInfo);
            }
        }
        finally
        {
            // Allow other requests (including compound requests), again.
            endCompoundRequest();
        }

        return ret;
    }

    /**
     * Lock and resource order, outermost first: expiry check and active-request count, license
     * throttling, compound lock in shared mode, then execution on the document's task executor.
     * Each is undone in a finally block in reverse order, so a failure at any stage still releases
     * what was taken before it.
     */
    private PropertyBag doOneRequest(int requestID, int reqId, String requestAgentID, ISecurityContext securityContext, IXMLSerializable reqData,
            String clientRequestId, boolean obtainStatePropertyBag, boolean getStateInfo) throws ReportSDKException
    {
        PropertyBag ret = null;

        assert requestID != 2 : "doOneRequest(): Request is a compound request.";

        String user = "";
        if (RequestTracer.isEnabled())
        {
            user = (securityContext == null ? "" : securityContext.getUserName());

            RequestTracer.trace(this.getClass(), user, RequestUtil.requestIDToString(requestID), null, "REQUEST-begin");
        }

        try
        {
            // Make sure we're not trying to request stuff from an expired adapter.
            startProcessing();

            ResultInfo resultInfo = null;

            try
            {
                // Logging information
                logRequest(requestID, securityContext);

                // Throttling in
                resultInfo = doThrottlingIn(requestID);

                // If throttling generated an exception, we need to return here.
                if (resultInfo != null)
                {
                    return makeBagWithResultInfo(resultInfo);
                }

                try
                {
                    beginNoncompoundRequest();
                    try
                    {
                        final RequestImpl request = RequestImpl.create(reqId, requestAgentID, reqData, requestID, securityContext, clientRequestId,
                                obtainStatePropertyBag, getStateInfo);
                        // Returns null if no executor is registered for the document, for example
                        // when no report was opened; execute would then throw
                        // NullPointerException.
                        final TaskExecutor taskExecutor = getTaskExecutor(executionContext.getDocument());

                        try
                        {
                            ret = taskExecutor.execute(null, request);
                        }
                        catch (ExecutionException e)
                        {
                            final Throwable cause = e.getCause();
                            if (cause instanceof RuntimeException)
                            {
                                throw (RuntimeException) cause;
                            }
                            else if (cause instanceof Error)
                            {
                                throw (Error) cause;
                            }
                            else if (cause instanceof ReportSDKException)
                            {
                                throw (ReportSDKException) cause;
                            }
                            else if (cause instanceof MissingDBDriverException)
                            {
                                ReportSDKInvalidDBDriverException.throwReportSDKIvalidDBDriverException(
                                        "CRSDK00002519", -2147467231, "", cause);
                            }
                            throw new ReportSDKException("CRSDK00001076", -2147215362, "", cause);
                        }
                    }
                    finally
                    {
                        // Release the lock
                        endNoncompoundRequest();
                    }
                }
                finally
                {
                    // Throttling out
                    doThrottlingOut(requestID);
                }
            }
            finally
            {
                // Make sure we decrement the number of requests that we're processing currently.
                stopProcessing();
            }
        }
        finally
        {
            if (RequestTracer.isEnabled())
            {
                RequestTracer.trace(this.getClass(), user, RequestUtil.requestIDToString(requestID), null, "REQUEST-end");
            }
        }

        return ret;
    }

    private PropertyBag makeBagWithResultInfo(ResultInfo resultInfo)
    {
        PropertyBag bag = new PropertyBag();
        bag.put("ResultInfo", resultInfo);

        return bag;
    }

    private void beginCompoundRequest()
    {
        compoundRequestLock.beginExclusive();
    }

    private void endCompoundRequest()
    {
        compoundRequestLock.endExclusive();
    }

    private void beginNoncompoundRequest()
    {
        compoundRequestLock.beginShared();
    }

    private void endNoncompoundRequest()
    {
        compoundRequestLock.endShared();
    }

    /**
     * Order matters: the exclusive hold is taken before the shared one. A thread holding the write
     * lock of a ReentrantReadWriteLock may also take the read lock, but a reader cannot upgrade,
     * so the reverse order would deadlock.
     */
    private void transactionPreCheck(boolean transactionBegin, boolean transactionEnd)
    {
        // The exclusive hold taken here is not released at the end of this request; it stays held
        // across later requests on the same thread until a request containing 7 ends. Because
        // ReentrantReadWriteLock ownership is per thread, 6 and 7 must arrive on the same thread.
        if (transactionBegin)
        {
            transactionLock.beginExclusive();
        }

        transactionLock.beginShared();
    }

    /**
     * Releases in the reverse order of transactionPreCheck. A request containing both 6 and 7
     * takes and releases the exclusive hold within one call.
     */
    private void transactionPostCheck(boolean transactionBegin, boolean transactionEnd)
    {
        if (transactionEnd)
        {
            transactionLock.endExclusive();
        }

        transactionLock.endShared();
    }

    /**
     * Returns null when the request may proceed. When the license limit is exceeded, it returns a
     * ResultInfo carrying the error instead of throwing, so the client receives it as a normal
     * result.
     */
    private ResultInfo doThrottlingIn(int requestID) throws ReportSDKException
    {
        ResultInfo ret = null;

        try
        {
            // If the throttler exists, and we can throttle this request for license usage, throttle.
            if (throttler != null && throttler.needToThrottleRequest(requestID))
            {
                String reportName = executionContext.getServerAgent().getName();

                throttler.acquireLicense(reportName);
            }
        }
        catch (JRCLicenseThrottler.ExceededLicencseException ex)
        {
            ret = new ResultInfo();

            String msg = ExceptionHelper.getMessageFromThrowable(ex);

            ret.setResultCode(-2147467259);
            ret.setErrorMsg(msg);
            ret
                    .setErrorException(new ReportSDKException(ex.getRootCauseIdentifier(), -2147217384, ex
                            .getLocalizedMessage(), ex));
        }

        return ret;
    }

    /**
     * Uses the same needToThrottleRequest test as doThrottlingIn, so a release only happens for
     * request IDs that were subject to acquisition.
     */
    private void doThrottlingOut(int requestID)
    {
        if (throttler != null && throttler.needToThrottleRequest(requestID))
        {
            String reportName = executionContext.getServerAgent().getName();

            throttler.releaseLicense(reportName);
        }
    }

    // to list the request name in debug output
    private void logRequest(int requestID, ISecurityContext securityContext)
    {
        if (logger.isDebugEnabled())
        {
            StringBuilder sb = new StringBuilder();
            requestIdToString(sb, requestID);
            requestSecurityToString(sb, securityContext);

            logger.debug(sb.toString());
        }
    }

    private void logRequest(int requestID, int reqId, String requestAgentID, ISecurityContext securityContext, IXMLSerializable requestDetail)
    {
        if (logger.isDebugEnabled())
        {
            StringBuilder sb = new StringBuilder();

            requestIdToString(sb, requestID);
            requestSecurityToString(sb, securityContext);

            sb.append(" requestAgentID=[" + requestAgentID + "]");
            sb.append(" requestDetail=[" + requestDetail + "]");

            logger.debug(sb.toString());
        }
    }

    private void logRequest(int requestID, IXMLSerializable requestDetail, String clientRequestId, boolean getStateInfo)
    {
        if (logger.isDebugEnabled())
        {
            StringBuilder sb = new StringBuilder();
            requestIdToString(sb, requestID);
            sb.append(" clientRequestId=[" + clientRequestId + "]");
            sb.append(" getAuditInfo=[" + String.valueOf(getStateInfo) + "]");

            logger.debug(sb.toString());
        }
    }

    private void requestIdToString(StringBuilder sb, int requestID)
    {
        sb.append(executionContext.getServerAgent().getName());
        sb.append(" received request: ");
        if (requestID < 1000)
            sb.append(RequestID.from_int(requestID).toString());
        else
            sb.append(requestID);
    }

    private void requestSecurityToString(StringBuilder sb, ISecurityContext securityContext)
    {
        String user = (securityContext == null ? "" : securityContext.getUserName());
        sb.append("for user=[" + user + "]");
    }

    private void logResult(ResultInfo resultInfo)
    {
        if (logger.isDebugEnabled())
        {
            StringBuilder sb = new StringBuilder();
            sb.append(" resultInfo = ");
            sb.append(resultInfo.toString());

            logger.debug(sb.toString());
        }
    }

    private void logResult(PropertyBag bag)
    {
        if (logger.isDebugEnabled())
        {
            StringBuilder sb = new StringBuilder();
            sb.append(" result = ");
            sb.append(bag.toString());

            logger.debug(sb.toString());
        }
    }

    /**
     * Synchronized because dispose can be called from a timed-out thread, but the request can come in at the same time. In this case, it should end up with
     * the request happening and then dispose, or dispose and then an exception being thrown when doing the request.
     */
    private synchronized void dispose()
    {
        if (RequestTracer.isEnabled())
        {
            RequestTracer.trace(this.getClass(), "", "", toString(), "DISPOSE-begin");
        }

        if (!isExpired)
        {
            if (logger.isInfoEnabled())
            {
                String name = executionContext.getServerAgent().getName();
                logger.info(name + " has cleaned up and closed down the report." + "  Report file = ["
                        + (executionContext.getDocument() == null ? null : executionContext.getDocument().getFileName()) + "]");
            }

            ReportDocument reportDocument = executionContext.getDocument();
            // Without an opened document, the map lookup yields no entry and there is no executor
            // to shut down.
            DocumentInfo documentInfo = documentInfoMap.get(reportDocument);
            InternalTaskExecutor internalTaskExecutor = documentInfo == null ? null : documentInfo.getTaskExecutor();

            if (internalTaskExecutor != null)
            {
                internalTaskExecutor.shutdown();
            }

            // Make sure clients are no longer notified
            if (reportDocument != null)
                reportDocument.getProgress().cancel();

            // Remove the entry from the map.
            if (reportDocument != null)
                documentInfoMap.remove(reportDocument);

            // Make sure we allow the reportDocument to dispose to prevent a memory leak
            if (reportDocument != null)
                reportDocument.dispose();

            // Now make sure each piece is destroyed
            executionContext = null;
            requestHandlers = null;

            isExpired = true;
            if (JRCCommunicationAdapter.isTimeoutConfigured())
            {
                if (reaper != null)
                    reaper.removeAdapter(this);
            }
        }
        if (RequestTracer.isEnabled())
        {
            RequestTracer.trace(this.getClass(), "", "", toString(), "DISPOSE-end");
        }
    }

    /**
     * EXPIRED=2 after dispose; READY=1 when idle; BUSY=0 while at least one request is between
     * startProcessing and stopProcessing.
     */
    int getState()
    {
        final int EXPIRED = 2;
        final int READY = 1;
        final int BUSY = 0;

        synchronized (this)
        {
            if (isExpired)
            {
                return EXPIRED;
            }
            else if (numberOfCurrentRequests == 0)
            {
                return READY;
            }

            return BUSY;
        }
    }

    /**
     * Gets the last-busy-time for this JRC.
     * 
     * @return A long value which contains the time of last access.
     * 
     */
    synchronized long getLastAccessTime()
    {
        return lastAccessTime;
    }

    /**
     * Allows insight on whether or not timeouts are being used or not
     * 
     * @return true if timeouts are configured, false if they are not
     */
    private static boolean isTimeoutConfigured()
    {
        return JRCCommunicationAdapterReaper.isTimeoutConfigured();
    }

    /**
     * synchronized to avoid a timed-out condition at the wrong time I.e. to make sure that numberOfCurrentRequests is incremented by startProcessing()
     * before timedOut() is called.
     * 
     * @throws ReportSDKException
     * 
     */
    private synchronized void startProcessing() throws ReportSDKException
    {
        if (isExpired)
        {
            ReportSDKException.throwReportSDKException("CRSDK00001079", -2147467259,
                    _resourceFactory.getLocalizedMessage("ReportClientDocumentExpired", null));
        }

        numberOfCurrentRequests++;
    }

    /**
     * Updates lastAccessTime at the end of each request, so the timeout is measured from the end
     * of the last request rather than its start.
     */
    private synchronized void stopProcessing() throws ReportSDKException
    {
        numberOfCurrentRequests--;

        assert (numberOfCurrentRequests >= 0);

        lastAccessTime = System.currentTimeMillis();
    }

    /**
     * This is called by JRCCommunicationAdapterReaper to notify us that we've timedout.
     */
    synchronized void timedOut(long timeoutDuration)
    {
        // Determine when we'll timeout from our last access time
        long timeoutMilliseconds = JRCCommunicationAdapter.this.lastAccessTime + (timeoutDuration * 60L * 1000L);

        // Determine if we've timed out by finding out when this occurred and if we are past that
        // point in time
        boolean hasTimedOut = (System.currentTimeMillis() > timeoutMilliseconds);

        // Don't dispose if we're not over the timeout duration or if we're currently processing a
        // request
        if ((numberOfCurrentRequests > 0) || (!hasTimedOut))
            return;

        if (logger.isInfoEnabled())
        {
            String name = executionContext.getServerAgent().getName();

            logger.info(name + " timed out and will be cleaning up");
        }

        // Make sure we clean up
        dispose();
    }

    public static synchronized void initialize() throws ReportSDKException
    {
        // If we've been completely initialized, then just return since
        // everything has been taken care of
        if (isInitialized)
        {
            return;
        }

        inititalizeThrottler();

        // The reaper is a daemon thread, so it does not keep the JVM alive; it exists only when
        // timeouts are configured.
        if (JRCCommunicationAdapter.isTimeoutConfigured())
        {
            reaper = new JRCCommunicationAdapterReaper();
            reaper.setName("JRC Timeout Thread");
            reaper.setDaemon(true);
            reaper.start();
        }

        // This injects JRC report loader into ReportLoader class
        ReportDocumentRequestHandler.setReportLoader(new JRCReportLoader());

        loadPlatformExt();

        isInitialized = true;
    }

    /**
     * A license throttler is created only when none of the server, Java designer or Java viewer
     * hosts loaded the engine. Otherwise throttler stays null, and throttling is skipped.
     */
    private static void inititalizeThrottler()
    {
        Engine engine = Engine.getDefault();
        ConfigurationManager configManager = engine.getConfigurationManager();

        // See if we need to also allocate a throttler
        final boolean isLoadedByJRC = !configManager.getValue(ConfigurationManager.LOADED_BY_SERVER)
                && !configManager.getValue(ConfigurationManager.LOADED_BY_JAVA_DESIGNER)
                && !configManager.getValue(ConfigurationManager.LOADED_BY_JAVA_VIEWER);

        // Only throttle when loaded by JRC
        if (isLoadedByJRC)
        {
            throttler = JRCLicenseThrottler.getThrottler();
        }
    }

    /**
     * Optional extension, called through reflection so there is no compile-time dependency. An
     * absent class is expected and silently ignored; other reflection failures are logged at debug
     * level only and never stop initialization.
     */
    private static void loadPlatformExt()
    {
        // Get the class for the Startup class in platformext
        try
        {
            final String className = "com.torvevia.priterio.platformext.jrc.Startup";

            Class cl = Class.forName(className);
            Method meth = cl.getMethod("staticStartup");
            meth.invoke(null);
        }
        catch (ClassNotFoundException e)
        {
            // supress ClassNotFound, as this is a valid case
        }
        catch (NoSuchMethodException e)
        {
            String JRCErrorCode = "JRC00003779";
            String errorDesc = "Caught NoSuchMethodException [" + JRCErrorCode + "]  ";
            logger.debug(errorDesc + e.toString());
        }
        catch (IllegalAccessException e)
        {
            String JRCErrorCode = "JRC00003780";
            String errorDesc = "Caught IllegalAccessException [" + JRCErrorCode + "]  ";
            logger.debug(errorDesc + e.toString());
        }
        catch (InvocationTargetException e)
        {
            String JRCErrorCode = "JRC00003781";
            String errorDesc = "Caught InvocationTargetException [" + JRCErrorCode + "]  ";
            logger.debug(errorDesc + e.toString());
        }
    }

    /**
     * Returns an internal object of the given class for the main report, or null if no report is open.
     * 
     * @param <T>
     * @param targetClass
     * @return the internal object
     */
    public <T> T getInternal(Class<T> targetClass)
    {
        ReportDocument document = executionContext.getDocument();

        if (document == null)
            return null;

        return getInternal(document, targetClass);
    }

    /**
     * Returns null when no report is open or no subreport has that name.
     */
    public <T> T getInternal(String reportName, Class<T> targetClass)
    {
        ReportDocument mainDocument = executionContext.getDocument();

        if (mainDocument == null)
            return null;

        ReportDocument targetDocument = mainDocument.findSubreportDocumentByName(reportName);

        if (targetDocument == null)
            return null;

        return getInternal(targetDocument, targetClass);
    }

    public void compileViewTimeSelectionFormula() throws FormulaException
    {
        ReportDocument document = executionContext.getDocument();
        document.getReportDefinition().getViewTimeRecordSelectionFormula().compile(document.getNullReportFormulaContext());
    }

    /**
     * Sets this thread's locales from the target document first, so the returned objects and any
     * worker-thread work use the document's locales. A few types are returned directly; any other
     * type is resolved as a task on the main document's executor.
     */
    private static <T> T getInternal(ReportDocument targetDocument, Class<T> targetClass)
    {
        assert targetClass != null;
        assert targetDocument != null;

        ThreadLocaleInformation.SetPreferredViewingLocale(targetDocument.getPreferredViewingLocale());
        ThreadLocaleInformation.SetProductLocale(targetDocument.getProductLocale());

        if (IClientProgress.class.equals(targetClass))
        {
            return targetClass.cast(targetDocument.getClientProgress());
        }

        if (IThreadProtector.class.equals(targetClass))
        {
            return targetClass.cast(targetDocument.getThreadGuard().getThreadProtector());
        }

        if (TaskExecutor.class.equals(targetClass))
        {
            return targetClass.cast(getTaskExecutor(targetDocument));
        }

        if (ReportDocument.class.equals(targetClass))
        {
            return targetClass.cast(targetDocument);
        }

        // Fall-back - create request on worker-thread.
        return getInternalOnWorkerThread(targetDocument, targetClass);
    }

    private static <T> T getInternalOnWorkerThread(ReportDocument targetDocument, Class<T> targetClass)
    {
        // Subreports share the main document's executor, because executors are only registered for
        // documents opened through initialize.
        ReportDocument mainDocument = targetDocument.isMainDocument() ? targetDocument : (ReportDocument) targetDocument.getMainDocument();

        TaskExecutor taskExecutor = getTaskExecutor(mainDocument);
        CRCallable callable = GetInternal.create(targetDocument, targetClass);

        try
        {
            return (T) taskExecutor.execute(null, callable);
        }
        catch (ExecutionException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Starts one executor per opened document and registers it in the shared static map keyed by
     * the document. dispose removes the entry, so the map does not retain closed documents.
     */
    private static void createNewDocumentInfo(ReportDocument reportDocumet, RequestHandlers requestHandler, ExecutionContext executionContext)
    {
        InternalTaskExecutor internalTaskExecutor = TaskExecutorImpl.create(reportDocumet.getFileName(), requestHandler, executionContext, reportDocumet
                .getProgress());

        internalTaskExecutor.start();

        DocumentInfo documentInfo = DocumentInfoImpl.create();
        documentInfo.setTaskExecutor(internalTaskExecutor);

        documentInfoMap.put(reportDocumet, documentInfo);
    }

    /**
     * Returns null when the document has no entry in the map, for example a subreport or an
     * already disposed document.
     */
    private static TaskExecutor getTaskExecutor(ReportDocument reportDocument)
    {
        TaskExecutor mainDocumentTaskExecutor = null;

        DocumentInfo documentInfo = documentInfoMap.get(reportDocument);

        if (documentInfo != null)
        {
            mainDocumentTaskExecutor = documentInfo.getTaskExecutor();
        }

        return mainDocumentTaskExecutor;
    }

    /**
     * Thin wrapper over a fair ReentrantReadWriteLock that pairs begin/end calls as exclusive
     * (write) or shared (read). Fairness means a thread waiting for the exclusive hold is not
     * starved by a stream of shared holders.
     */
    private static class RequestLock
    {
        // Turn on the fairness code.
        private static final boolean useLockFairness = true;

        /**
         * Subclass exists only to widen getOwner() to public, so the assertion in endExclusive can
         * print which thread holds the write lock.
         */
        private static class RequestLockInternal extends ReentrantReadWriteLock
        {
            public RequestLockInternal(boolean fairLocks)
            {
                super(fairLocks);
            }

            @Override
            public Thread getOwner()
            {
                return super.getOwner();
            }
        }

        private final RequestLockInternal lock;

        private final java.util.concurrent.locks.ReentrantReadWriteLock.WriteLock writeLock;
        private final java.util.concurrent.locks.ReentrantReadWriteLock.ReadLock readLock;

        public static RequestLock createRequestLock(String lockName)
        {
            return new RequestLock(lockName);
        }

        private RequestLock(String name)
        {
            lock = new RequestLockInternal(useLockFairness);
            writeLock = lock.writeLock();
            readLock = lock.readLock();
        }

        public void beginExclusive()
        {
            writeLock.lock();
        }

        /**
         * Releasing a write lock the current thread does not hold throws
         * IllegalMonitorStateException. That is turned into an assertion failure with both thread
         * dumps, so an unbalanced end-of-transaction is silently ignored when assertions are off.
         */
        public void endExclusive()
        {
            try
            {
                writeLock.unlock();
            }
            catch (IllegalMonitorStateException e)
            {
                assert false : "Current thread " + Thread.currentThread().getId() + " is attempting to end" + " a transaction that it did not begin." + "\nCurrent thread is:\n"
                        + dumpThreadState(Thread.currentThread()) + "\nThread that started the transaction is:\n" + dumpThreadState(lock.getOwner());
            }
        }

        public void beginShared()
        {
            readLock.lock();
        }

        /**
         * Unlike endExclusive, an unbalanced shared release is not caught and propagates
         * IllegalMonitorStateException to the caller.
         */
        public void endShared()
        {
            readLock.unlock();
        }

        /**
         * Accepts a null thread, because getOwner() returns null when no thread holds the write
         * lock; the output is then "null" with no stack frames.
         */
        private static String dumpThreadState(Thread thread)
        {
            StringBuilder bld = new StringBuilder();
            bld.append(thread == null ? null : thread.getName());

            StackTraceElement[] elements = thread == null ? new StackTraceElement[0] : thread.getStackTrace();

            for (int i = 0; i < elements.length; ++i)
            {
                bld.append("\n\tat " + elements[i]);
            }

            return bld.toString();
        }
    }
}
