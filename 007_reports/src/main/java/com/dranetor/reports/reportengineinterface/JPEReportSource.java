/*
 * Serves report pages, group trees, searches, drill-downs, prompts and exports by adapting the SDK
 * IReportSource request interface to an Engine loaded from a report file. A static initializer
 * reads an XML configuration file once (timeout, report location) and starts a shared timer; the
 * private constructor then opens the report from the configured directory or, with no location,
 * from the classpath. Each request method calls beginRequest, turns SDK context objects (group
 * paths, subreport context, parameter and logon state) into an Engine.e request, calls the engine
 * and calls endRequest. Engine failures become ReportSDKException codes. getPage, export and
 * several other rendering calls wrap their engine work in the shared requestGate's for_ and do_
 * calls, and checkTimeout disposes sources left idle in the WAITING state.
 */
package com.dranetor.reports.reportengineinterface;

import com.dranetor.reports.common.av;
import com.dranetor.reports.common.az;
import com.dranetor.reports.common.ba;
import com.dranetor.reports.common.u;
import com.dranetor.reports.common.v;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.dataengine.aj;
import com.dranetor.reports.queryengine.ab;
import com.dranetor.reports.queryengine.al;
import com.dranetor.reports.queryengine.cf;
import com.dranetor.reports.reportdefinition.bp;
import com.dranetor.reports.reportdefinition.cs;
import com.dranetor.reports.totaller.h;
import com.dranetor.sdk.occa.report.data.Alerts;
import com.dranetor.sdk.occa.report.data.ConnectionInfo;
import com.dranetor.sdk.occa.report.data.ConnectionInfoKind;
import com.dranetor.sdk.occa.report.data.ConnectionInfos;
import com.dranetor.sdk.occa.report.data.Field;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IGroupPath;
import com.dranetor.sdk.occa.report.data.IParameterFieldDiscreteValue;
import com.dranetor.sdk.occa.report.data.IParameterFieldRangeValue;
import com.dranetor.sdk.occa.report.data.IValue;
import com.dranetor.sdk.occa.report.data.ParameterDefaultValueDisplayType;
import com.dranetor.sdk.occa.report.data.ParameterField;
import com.dranetor.sdk.occa.report.data.ParameterFieldDiscreteValue;
import com.dranetor.sdk.occa.report.data.ParameterSortMethod;
import com.dranetor.sdk.occa.report.data.RangeValueBoundType;
import com.dranetor.sdk.occa.report.data.Values;
import com.dranetor.sdk.occa.report.definition.ReportPartIDs;
import com.dranetor.sdk.occa.report.exportoptions.IExportOptions;
import com.dranetor.sdk.occa.report.exportoptions.IPageBasedExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKExceptionBase;
import com.dranetor.sdk.occa.report.lib.ReportSDKLogonException;
import com.dranetor.sdk.occa.report.lib.ReportSDKParameterFieldException;
import com.dranetor.sdk.occa.report.reportsource.IDrillDownRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IDrillReportPartRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IFindGroupRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IFindTextRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IPageRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IPromptingRequestInfo;
import com.dranetor.sdk.occa.report.reportsource.IReportPartNavigationRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IReportPartNavigationResult;
import com.dranetor.sdk.occa.report.reportsource.IReportPartRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IReportSource;
import com.dranetor.sdk.occa.report.reportsource.IReportSourceFactory2;
import com.dranetor.sdk.occa.report.reportsource.IReportStateInfo;
import com.dranetor.sdk.occa.report.reportsource.IRequestContext;
import com.dranetor.sdk.occa.report.reportsource.IRequestContextBase;
import com.dranetor.sdk.occa.report.reportsource.ISubreportRequestContext;
import com.dranetor.sdk.occa.report.reportsource.ITotallerNodeID;
import com.dranetor.sdk.occa.report.reportsource.ITotallerRequestContext;
import com.dranetor.sdk.occa.report.reportsource.PromptingRequestInfo;
import com.dranetor.sdk.occa.report.reportsource.ReportInfo;
import com.dranetor.sdk.occa.report.reportsource.ReportStateInfo;
import com.dranetor.sdk.occa.report.reportsource.SearchMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Request methods, dispose and checkTimeout are synchronized on the instance, so a timeout check
 * cannot dispose the engine while another synchronized call on the same source is running.
 */
public class JPEReportSource implements IReportSource
{
    /**
     * These are the values held in state. It starts at UNITIALIZED, beginRequest sets PROCESSING,
     * endRequest sets WAITING and dispose sets EXPIRED; only a WAITING source can time out.
     */
    public static final int UNITIALIZED = 0;
    public static final int PROCESSING = 1;
    public static final int WAITING = 2;
    public static final int EXPIRED = 3;
    /**
     * Message catalogue used to build every EngineException raised here; the static initializer
     * sets it before loadConfig, which already needs it for its own errors.
     */
    private static az messages;
    /**
     * Stays null until setReportSourceFactory receives an IReportSourceFactory2; while null,
     * newReportSource returns null.
     */
    private IReportSourceFactory2 reportSourceFactory = null;
    private Engine engine = null;
    private static Logger logger;
    /**
     * Written only by beginRequest, endRequest and dispose; beginRequest refuses to run once it is
     * 3.
     */
    protected int state = 0;
    /**
     * Refreshed by every endRequest; checkTimeout measures idle time from this value, so a request
     * that skips endRequest leaves the old timestamp in place.
     */
    protected long lastAccessTime = System.currentTimeMillis();
    /**
     * Built once in the static initializer with the timeout read by loadConfig; createSource and
     * dispose hand sources to it through if_ and a.
     */
    private static final a timer;
    /**
     * Static, so all report sources in the class loader share one gate; it stays null when the
     * config file is missing, but then initError blocks every constructor before any request can
     * reach it.
     */
    private static b requestGate;
    /**
     * Default of 10 minutes, replaced by the config "timeout" value only when it parses as an
     * integer of at least 1.
     */
    private static int timeoutMinutes = 10;
    /**
     * Stays "" if the config file is missing, becomes null when the config has no report location
     * (reports then come from the classpath), and otherwise always ends with "/".
     */
    private static String reportDirectory = "";
    private static URL configUrl = null;
    /**
     * Set by loadConfig or readConfigValue when configuration fails; a non-null value makes every
     * later constructor fail with its localized message.
     */
    private static Exception initError = null;
    /**
     * Used to localize every error message; newReportSource replaces it with the locale passed
     * there.
     */
    private Locale locale;
    private static final String CONFIG_FILE_NAME = "CrystalReportEngine-config.xml";
    
    /**
     * Factory entry point: builds the source and then passes it to the shared timer through if_,
     * so a source whose constructor throws is never handed to the timer.
     */
    static JPEReportSource createSource(final String s, final Locale locale) throws ReportSDKException {
        final JPEReportSource source = new JPEReportSource(s, locale);
        JPEReportSource.timer.if_(source);
        return source;
    }
    
    private JPEReportSource(final String s, final Locale locale) throws ReportSDKException {
        // Configuration errors from class initialization surface here, on each attempt to open a
        // report, rather than during static initialization.
        if (JPEReportSource.initError != null) {
            ReportSDKException.throwReportSDKException(-2147215356, JPEReportSource.initError.getLocalizedMessage());
        }
        this.locale = locale;
        // With no configured report location, the report name is treated as a classpath resource;
        // loadReportFromClasspath returns null on any failure, which is reported as
        // ErrorLoadingReport with the given name.
        if (JPEReportSource.reportDirectory == null) {
            this.engine = loadReportFromClasspath(s, locale);
            if (this.engine == null) {
                final String[] array = { s };
                ReportSDKException.throwReportSDKException(-2147215356, new EngineException(JPEReportSource.messages, "ErrorLoadingReport", array).getLocalizedMessage());
            }
            // Moves the new source to WAITING and stamps lastAccessTime, so the timeout clock
            // starts from construction.
            this.endRequest();
            return;
        }
        String substring = s;
        // A single leading slash or backslash is removed so the name joins the directory cleanly:
        // with reportDirectory "/app/lib/reports/", "/sales/q1.rpt" becomes
        // "/app/lib/reports/sales/q1.rpt". A one-character name is left as is.
        if (substring.length() > 1 && (substring.charAt(0) == '\\' || substring.charAt(0) == '/')) {
            substring = substring.substring(1);
        }
        final String string = JPEReportSource.reportDirectory + substring;
        if (JPEReportSource.logger.isDebugEnabled()) {
            JPEReportSource.logger.debug("Creating new report source for report " + string);
        }
        final long currentTimeMillis = System.currentTimeMillis();
        final long n = System.currentTimeMillis() - currentTimeMillis;
        if (JPEReportSource.logger.isDebugEnabled()) {
            JPEReportSource.logger.debug("JPEReportSource constructor = waited for " + n + " ms");
        }
        try {
            // Rejects names whose canonical path lies outside the report directory, such as
            // "../other/x.rpt", with the same ErrorLoadingReport message used for unreadable
            // reports. An IOException from canonicalization goes to the Throwable branch instead.
            if (!isInsideReportDirectory(string)) {
                final String[] array2 = { s };
                throw new EngineException(JPEReportSource.messages, "ErrorLoadingReport", array2);
            }
            this.engine = Engine.NewEngine(string, locale);
        }
        catch (EngineException cause) {
            if (this.engine != null) {
                this.engine.dispose();
            }
            this.engine = null;
            JPEReportSource.logger.error("Report not opened: " + string, cause);
            ReportSDKException.throwReportSDKException(-2147215356, cause.a(locale));
        }
        catch (Throwable cause2) {
            if (this.engine != null) {
                this.engine.dispose();
            }
            this.engine = null;
            JPEReportSource.logger.error("Failed to create new report source", cause2);
            ReportSDKException.throwReportSDKException(-2147467259, this.getErrorMessage(cause2));
        }
        finally {
            this.endRequest();
        }
    }
    
    /**
     * Walks from the canonical form of the path up through each parent and returns true as soon as
     * one equals the canonical base directory. An empty directory is taken as ".", the working
     * directory. Canonical forms resolve "." and ".." segments, so "/app/reports/../x.rpt" is
     * checked as "/app/x.rpt".
     */
    private static boolean isInsideReportDirectory(final String path) throws IOException {
        final String directory = JPEReportSource.reportDirectory;
        final File base = new File(directory.length() == 0 ? "." : directory).getCanonicalFile();
        for (File file = new File(path).getCanonicalFile(); file != null; file = file.getParentFile()) {
            if (file.equals(base)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns null without touching the locale when no factory is set; otherwise it records the
     * new locale on this source and reports factory failures with code -2147215357 and the
     * factory's message.
     */
    public Object newReportSource(final Object o, final Locale locale) throws ReportSDKExceptionBase {
        if (this.reportSourceFactory == null) {
            return null;
        }
        this.locale = locale;
        try {
            return this.reportSourceFactory.createReportSource(o, locale);
        }
        catch (ReportSDKException ex) {
            ReportSDKException.throwReportSDKException(-2147215357, ex.getMessage());
            return null;
        }
    }
    
    /**
     * Marks the source EXPIRED so any later beginRequest fails, then passes it to the timer's a
     * method; calling it twice is harmless, since the engine is only disposed while non-null.
     */
    public synchronized void dispose() {
        JPEReportSource.logger.info("The report source was disposed of (client called IReportSource.dispose())");
        if (this.engine != null) {
            this.engine.dispose();
        }
        this.engine = null;
        this.state = 3;
        JPEReportSource.timer.a(this);
    }
    
    // Disposes the source once it has been waiting longer than the configured timeout.
    synchronized void checkTimeout() {
        // With the default 10 minutes the cutoff is now minus 600000 ms, so a WAITING source last
        // used 11 minutes ago is disposed and one in PROCESSING is never. The product is computed
        // in int, which stays exact up to 35791 minutes.
        final long n = System.currentTimeMillis() - JPEReportSource.timeoutMinutes * 60 * 1000;
        if (this.state == 2 && this.lastAccessTime < n) {
            JPEReportSource.logger.info("The report source timed out and will be disposed");
            this.dispose();
        }
    }
    
    public String getClassFactoryName() {
        return "com.dranetor.reports.reportengineinterface.JPEReportSourceFactory";
    }
    
    /**
     * Objects of any other type are ignored and any earlier factory is kept.
     */
    public void setReportSourceFactory(final Object o) {
        if (o instanceof IReportSourceFactory2) {
            this.reportSourceFactory = (IReportSourceFactory2)o;
        }
    }
    
    /**
     * Builds an engine request for the group aj.if_ and passes 1 through if__2, the same setter
     * getPage feeds with the requested page number, then lets applySubreportContext redirect it to
     * a subreport. The result is whatever getTotalPageCount returns.
     */
    public synchronized int getLastPageNumber(final IRequestContext requestContext) throws ReportSDKExceptionBase {
        this.beginRequest();
        if (JPEReportSource.logger.isInfoEnabled()) {
            JPEReportSource.logger.info("received request for getLastPageNumber");
        }
        final long currentTimeMillis = System.currentTimeMillis();
        // Waiting time for the gate is measured and logged at debug level; the do_ in finally is
        // paired with this call whatever happens in between.
        JPEReportSource.requestGate.for_();
        final long n = System.currentTimeMillis() - currentTimeMillis;
        if (JPEReportSource.logger.isDebugEnabled()) {
            JPEReportSource.logger.debug("getLastPageNumber() = waited for " + n + " ms");
        }
        try {
            final Engine.e engineRequest = new Engine.e();
            engineRequest.a(aj.if_);
            engineRequest.if__2(1);
            this.applySubreportContext(requestContext.getSubreportRequestContext(), engineRequest);
            return this.engine.getTotalPageCount(engineRequest);
        }
        catch (Throwable cause) {
            JPEReportSource.logger.error("Exception occured while processing getLastPageNumber request", cause);
            ReportSDKException.throwReportSDKException(-2147467259, this.getErrorMessage(cause));
            return 0;
        }
        finally {
            JPEReportSource.requestGate.do_();
            this.endRequest();
        }
    }
    
    /**
     * Request order matters here: the group, page and subreport context go into the engine request
     * first, then applyReportState pushes parameter values and database logons into the engine,
     * and only then is the logon check made and the page rendered.
     */
    public synchronized InputStream getPage(final IPageRequestContext pageRequestContext) throws ReportSDKExceptionBase {
        this.beginRequest();
        if (JPEReportSource.logger.isInfoEnabled()) {
            JPEReportSource.logger.info("received request for getPage");
        }
        final long currentTimeMillis = System.currentTimeMillis();
        JPEReportSource.requestGate.for_();
        final long n = System.currentTimeMillis() - currentTimeMillis;
        if (JPEReportSource.logger.isDebugEnabled()) {
            JPEReportSource.logger.debug("getPage() = waited for " + n + " ms");
        }
        try {
            try {
                final ITotallerNodeID totallerNodeID = pageRequestContext.getTotallerNodeID();
                IGroupPath groupPath = null;
                if (totallerNodeID != null) {
                    groupPath = totallerNodeID.getGroupPath();
                }
                // An absent totaller node or group path keeps the default group aj.if_; otherwise
                // the path's int array becomes the requested group.
                aj requestedGroup = aj.if_;
                if (groupPath != null) {
                    requestedGroup = new aj(new v(groupPath.toIntArray()));
                }
                final Engine.e engineRequest = new Engine.e();
                engineRequest.a(requestedGroup);
                engineRequest.if__2(pageRequestContext.getPageNumber());
                this.applySubreportContext(pageRequestContext.getSubreportRequestContext(), engineRequest);
                this.applyReportState(pageRequestContext);
                // The logon check uses the request's if__3 value after applyReportState has
                // applied any logons from the client, so credentials sent with this request count.
                if (this.engine.needToLogOnServer(engineRequest.if__3())) {
                    ReportSDKLogonException.throwReportSDKLogonException(-2147217393, new EngineException(JPEReportSource.messages, "LogonFailed").a(this.locale));
                }
                final InputStream page = this.engine.getPage(engineRequest);
                if (JPEReportSource.logger.isInfoEnabled()) {
                    JPEReportSource.logger.info("successfully processed getPage request");
                }
                return page;
            }
            catch (EngineException cause) {
                this.throwParameterFieldErrors(cause);
                JPEReportSource.logger.error("failed to process getPage request", cause);
                ReportSDKException.throwReportSDKException(-2147467259, cause.a(this.locale));
                return null;
            }
            catch (Throwable cause2) {
                // A logon exception raised above is rethrown unchanged so the client sees code
                // -2147217393 rather than the code -2147467259 used for the other failures here.
                if (cause2 instanceof ReportSDKLogonException) {
                    throw (ReportSDKLogonException)cause2;
                }
                JPEReportSource.logger.error("Exception occured while processing getPage request", cause2);
                ReportSDKException.throwReportSDKException(-2147467259, this.getErrorMessage(cause2));
                return null;
            }
        }
        finally {
            JPEReportSource.requestGate.do_();
            this.endRequest();
        }
    }
    
    /**
     * Runs without the requestGate calls that getPage uses. The totaller node selects the
     * requested group, while the root path, starting child, level count and per-level node limits
     * describe the slice of the group tree to return through Engine.b.
     */
    public synchronized InputStream getTotaller(final ITotallerRequestContext totallerRequestContext) throws ReportSDKExceptionBase {
        this.beginRequest();
        if (JPEReportSource.logger.isInfoEnabled()) {
            JPEReportSource.logger.info("received request for getTotaller");
        }
        try {
            try {
                final ITotallerNodeID totallerNodeID = totallerRequestContext.getTotallerNodeID();
                IGroupPath groupPath = null;
                if (totallerNodeID != null) {
                    groupPath = totallerNodeID.getGroupPath();
                }
                int[] rootPath = null;
                if (totallerRequestContext.getRootGroupPath() != null) {
                    rootPath = totallerRequestContext.getRootGroupPath().toIntArray();
                }
                final ArrayList maxNodeCounts = totallerRequestContext.getMaxNodeCounts();
                // With no limits supplied, 25 zero entries are passed; otherwise the array has
                // exactly one entry per list element, e.g. [5, 10] becomes {5, 10}. Non-Number
                // elements raise ClassCastException, which the catch below reports as a generic
                // error.
                int[] maxNodeCountArray = new int[25];
                if (maxNodeCounts != null && maxNodeCounts.size() > 0) {
                    maxNodeCountArray = new int[maxNodeCounts.size()];
                    for (int i = 0; i < maxNodeCounts.size(); ++i) {
                        maxNodeCountArray[i] = ((Number)maxNodeCounts.get(i)).intValue();
                    }
                }
                final int numberLevelsPastRoot = totallerRequestContext.getNumberLevelsPastRoot();
                final int startingChildNumber = totallerRequestContext.getStartingChildNumber();
                // A missing root group path is passed as a null v rather than an empty one.
                final Engine.b groupTreeRequest = new Engine.b((rootPath == null) ? null : new v(rootPath), startingChildNumber, numberLevelsPastRoot, maxNodeCountArray);
                aj requestedGroup = aj.if_;
                if (groupPath != null) {
                    requestedGroup = new aj(new v(groupPath.toIntArray()));
                }
                final Engine.e engineRequest = new Engine.e();
                engineRequest.a(requestedGroup);
                if (JPEReportSource.logger.isDebugEnabled()) {
                    JPEReportSource.logger.debug("getTotaller: Requested " + requestedGroup.toString());
                }
                this.applySubreportContext(totallerRequestContext.getSubreportRequestContext(), engineRequest);
                final InputStream groupTree = this.engine.getGroupTree(engineRequest, groupTreeRequest);
                if (JPEReportSource.logger.isInfoEnabled()) {
                    JPEReportSource.logger.info("successfully processed getTotaller request");
                }
                return groupTree;
            }
            catch (Throwable cause) {
                JPEReportSource.logger.error("Exception occured while processing getTotaller request", cause);
                ReportSDKException.throwReportSDKException(-2147467259, this.getErrorMessage(cause));
                return null;
            }
        }
        finally {
            this.endRequest();
        }
    }
    
    /**
     * The engine request carries only subreport context, no group or page; the group to find is
     * passed separately and the engine's result is returned as the client's answer.
     */
    public synchronized int findGroup(final IFindGroupRequestContext findGroupRequestContext) throws ReportSDKExceptionBase {
        this.beginRequest();
        if (JPEReportSource.logger.isInfoEnabled()) {
            JPEReportSource.logger.info("received request for findGroup");
        }
        final long currentTimeMillis = System.currentTimeMillis();
        JPEReportSource.requestGate.for_();
        final long n = System.currentTimeMillis() - currentTimeMillis;
        if (JPEReportSource.logger.isDebugEnabled()) {
            JPEReportSource.logger.debug("findGroup() = waited for " + n + " ms");
        }
        try {
            try {
                final IGroupPath groupPath = findGroupRequestContext.getGroupPath();
                final Engine.e engineRequest = new Engine.e();
                this.applySubreportContext(findGroupRequestContext.getSubreportRequestContext(), engineRequest);
                // A missing group path is wrapped as v(null) rather than skipped, so
                // navigateToGroup always receives a v object.
                final v groupPath2 = new v((groupPath == null) ? null : groupPath.toIntArray());
                final int navigateToGroup = this.engine.navigateToGroup(groupPath2, engineRequest);
                if (JPEReportSource.logger.isInfoEnabled()) {
                    JPEReportSource.logger.info("successfully processed request for findGroup");
                }
                return navigateToGroup;
            }
            catch (Throwable cause) {
                JPEReportSource.logger.error("Exception occured while processing findGroup request", cause);
                ReportSDKException.throwReportSDKException(-2147467259, this.getErrorMessage(cause));
                return 0;
            }
        }
        finally {
            JPEReportSource.requestGate.do_();
            this.endRequest();
        }
    }
    
    /**
     * Refresh goes straight to the engine without reading any request context, so parameter and
     * logon state are not reapplied here.
     */
    public synchronized void refresh() throws ReportSDKExceptionBase {
        this.beginRequest();
        if (JPEReportSource.logger.isInfoEnabled()) {
            JPEReportSource.logger.info("received refresh request");
        }
        final long currentTimeMillis = System.currentTimeMillis();
        JPEReportSource.requestGate.for_();
        final long n = System.currentTimeMillis() - currentTimeMillis;
        if (JPEReportSource.logger.isDebugEnabled()) {
            JPEReportSource.logger.debug("refresh() = waited for " + n + " ms");
        }
        try {
            this.engine.refresh();
        }
        catch (Throwable cause) {
            JPEReportSource.logger.error("Exception occured while processing refresh request", cause);
            ReportSDKException.throwReportSDKException(-2147467259, this.getErrorMessage(cause));
        }
        finally {
            JPEReportSource.requestGate.do_();
            this.endRequest();
        }
        // Reached only when refresh did not throw, because the catch above raises a
        // ReportSDKException.
        if (JPEReportSource.logger.isInfoEnabled()) {
            JPEReportSource.logger.info("successfully processed refresh request");
        }
    }
    
    /**
     * Maps a click at (x, y) on a chart on the given page to a group tree node. The node is
     * returned as an ITotallerNodeID whose path string joins the node's indices with "-".
     */
    public synchronized ITotallerNodeID drillGraph(final IDrillDownRequestContext drillDownRequestContext) throws ReportSDKExceptionBase {
        this.beginRequest();
        if (JPEReportSource.logger.isInfoEnabled()) {
            JPEReportSource.logger.info("received drilling on chart request");
        }
        final long currentTimeMillis = System.currentTimeMillis();
        JPEReportSource.requestGate.for_();
        final long n = System.currentTimeMillis() - currentTimeMillis;
        if (JPEReportSource.logger.isDebugEnabled()) {
            JPEReportSource.logger.debug("drillGraph() = waited for " + n + " ms");
        }
        try {
            final ITotallerNodeID totallerNodeID = drillDownRequestContext.getTotallerNodeID();
            IGroupPath groupPath = null;
            if (totallerNodeID != null) {
                groupPath = totallerNodeID.getGroupPath();
            }
            // Unlike getPage, a missing group path becomes an explicit v(null) group instead of
            // aj.if_.
            final aj requestedGroup = new aj((groupPath == null) ? new v(null) : new v(groupPath.toIntArray()));
            final Engine.e engineRequest = new Engine.e();
            engineRequest.a(requestedGroup);
            engineRequest.if__2(drillDownRequestContext.getPageNumber());
            this.applySubreportContext(drillDownRequestContext.getSubreportRequestContext(), engineRequest);
            final int xPosition = drillDownRequestContext.getXPosition();
            final int yPosition = drillDownRequestContext.getYPosition();
            final com.dranetor.reports.totaller.d drillNode = this.engine.drillDownOnGraph(engineRequest, new av(xPosition, yPosition));
            if (drillNode != null) {
                final v nodePath = drillNode.a();
                String nodeName;
                try {
                    nodeName = drillNode.try_();
                }
                catch (h ex) {
                    nodeName = "Chart Drill Down";
                }
                final int[] pathIndices = nodePath.a();
                // Example: node indices {0, 2, 1} give the path string "0-2-1"; an empty index
                // array gives "".
                final StringBuffer sb = new StringBuffer();
                for (int i = 0; i < pathIndices.length; ++i) {
                    sb.append(pathIndices[i]);
                    if (i + 1 < pathIndices.length) {
                        sb.append("-");
                    }
                }
                final ITotallerNodeID nodeId = d.a(sb.toString(), nodeName, "");
                if (JPEReportSource.logger.isInfoEnabled()) {
                    JPEReportSource.logger.info("successfully processed drilling on chart request");
                }
                return nodeId;
            }
        }
        catch (Throwable cause) {
            JPEReportSource.logger.error("Exception occured while processing drilling on chart request", cause);
            ReportSDKException.throwReportSDKException(-2147467259, this.getErrorMessage(cause));
        }
        finally {
            JPEReportSource.requestGate.do_();
            this.endRequest();
        }
        // Reached when the engine finds no node at the clicked point; the client then gets the
        // path "0" with empty name and description.
        return d.a("0", "", "");
    }
    
    /**
     * Collects one ConnectionInfo per distinct table, where distinctness is decided by
     * containsTable against a list shared by the main report and all subreports, so a table
     * already listed for the main report is not listed again for a subreport.
     */
    public synchronized ConnectionInfos getPromptDatabaseLogOnInfos(final IPromptingRequestInfo promptingRequestInfo) throws ReportSDKExceptionBase {
        this.beginRequest();
        if (JPEReportSource.logger.isInfoEnabled()) {
            JPEReportSource.logger.info("received database logon info request");
        }
        final ConnectionInfos connectionInfos = new ConnectionInfos();
        try {
            final boolean includeOndemandSubreport = promptingRequestInfo.getIncludeOndemandSubreport();
            final List tables = new ArrayList();
            String name = promptingRequestInfo.getReportName();
            // A null report name is treated as "", which selects the main report.
            if (name == null) {
                name = "";
            }
            // Main-report tables are listed only when the request names no report; a named request
            // lists only matching subreport tables.
            if (name.equals("")) {
                for (int nTables = this.engine.getNTables(), i = 0; i < nTables; ++i) {
                    final cf nthTable = this.engine.getNthTable(i);
                    if (!this.containsTable(tables, nthTable.aP())) {
                        tables.add(nthTable.aP());
                        connectionInfos.add(this.toConnectionInfo(this.engine.getNthTableLogOnInfo(i)));
                    }
                }
            }
            for (int nSubreports = this.engine.getNSubreports(), j = 0; j < nSubreports; ++j) {
                final Engine.d nthSubreportInfo = this.engine.getNthSubreportInfo(j);
                // Subreports whose if_() is false are always visited; the others only when
                // on-demand subreports are requested and the subreport name matches the requested
                // report name, ignoring case.
                if (!nthSubreportInfo.if_() || (includeOndemandSubreport && nthSubreportInfo.a().equalsIgnoreCase(promptingRequestInfo.getReportName()))) {
                    this.engine.openSubreport(nthSubreportInfo.a());
                    try {
                        for (int nTables2 = this.engine.getNTables(), k = 0; k < nTables2; ++k) {
                            final cf nthTable2 = this.engine.getNthTable(k);
                            if (!this.containsTable(tables, nthTable2.aP())) {
                                tables.add(nthTable2.aP());
                                connectionInfos.add(this.toConnectionInfo(this.engine.getNthTableLogOnInfo(k)));
                            }
                        }
                    }
                    finally {
                        // Closing in finally returns the engine to the main report even if reading
                        // a subreport table fails, so later table calls do not act on the
                        // subreport.
                        this.engine.closeSubreport();
                    }
                }
            }
        }
        catch (Throwable cause) {
            JPEReportSource.logger.error("failed processing database logon info request", cause);
            ReportSDKException.throwReportSDKException(-2147467259, this.getErrorMessage(cause));
        }
        finally {
            this.endRequest();
        }
        if (JPEReportSource.logger.isInfoEnabled()) {
            JPEReportSource.logger.info("successfully processed refresh request");
        }
        return connectionInfos;
    }
    
    /**
     * Builds one ParameterField for each parameter the engine reports as still needing values,
     * copying its prompt settings, defaults and bounds. Current values are left null, so the
     * client must supply them later through the report state applied by applyReportState.
     */
    public synchronized Fields getPromptParameterFields(final IPromptingRequestInfo promptingRequestInfo) throws ReportSDKExceptionBase {
        this.beginRequest();
        if (JPEReportSource.logger.isInfoEnabled()) {
            JPEReportSource.logger.info("received parameters request");
        }
        try {
            final boolean includeOndemandSubreport = promptingRequestInfo.getIncludeOndemandSubreport();
            final Fields fields = new Fields();
            final List parameterFieldsThatNeedValues = this.engine.getParameterFieldsThatNeedValues(includeOndemandSubreport);
            for (int i = 0; i < parameterFieldsThatNeedValues.size(); ++i) {
                final cs parameter = (cs)parameterFieldsThatNeedValues.get(i);
                final bp reportDefinition = parameter.y().new__2();
                String reportName;
                // Parameters of the main report get an empty report name; those of a subreport
                // carry that subreport's name, which applyReportState later uses to route values
                // back.
                if (reportDefinition.lb().a()) {
                    reportName = "";
                }
                else {
                    reportName = reportDefinition.lb().z();
                }
                final ParameterField parameterField = new ParameterField();
                // Custom values are always allowed whatever the parameter's definition says;
                // multi-value and null support come from the parameter itself.
                parameterField.setAllowCustomCurrentValues(true);
                parameterField.setAllowMultiValue(parameter.au());
                parameterField.setAllowNullValue(parameter.at());
                parameterField.setCurrentValues(null);
                final Values values = new Values();
                // Each default value pairs d(j) with c(j) for j from 0 to aM() - 1; aM() of 0
                // gives an empty Values list.
                for (int j = 0; j < parameter.aM(); ++j) {
                    values.add(d.a(parameter.d(j), parameter.c(j)));
                }
                parameterField.setDefaultValues(values);
                parameterField.setDefaultValueDisplayType(ParameterDefaultValueDisplayType.displayDescriptionAndValue);
                parameterField.setDefaultValueSortOrder(d.a(parameter.aG()));
                parameterField.setDefaultValueSortMethod(parameter.aI() ? ParameterSortMethod.basedOnDescription : ParameterSortMethod.basedOnValue);
                parameterField.setHeadingText(parameter.h());
                parameterField.setLength(parameter.v());
                parameterField.setDescription(parameter.aR());
                // An empty edit mask is sent as null, so clients see "no mask" rather than an
                // empty pattern.
                parameterField.setEditMask((parameter.av().equals("") ? null : parameter.av()));
                ParameterFieldDiscreteValue setMinimumValue = null;
                ParameterFieldDiscreteValue setMaximumValue = null;
                // Types where x().do_() is false and the type is not h.u take typed bounds: h.e
                // uses aD()/as(), h.I uses aU()/aN(), and other types use ay()/aJ(). Bounds are
                // set only when both ends are non-null; otherwise both stay null.
                if (!parameter.x().do_() && parameter.x() != com.dranetor.reports.common.value.h.u) {
                    if (parameter.x() == com.dranetor.reports.common.value.h.e && parameter.aD() != null && parameter.as() != null) {
                        setMinimumValue = new ParameterFieldDiscreteValue();
                        setMaximumValue = new ParameterFieldDiscreteValue();
                        setMinimumValue.setValue(d.a(parameter.aD()));
                        setMaximumValue.setValue(d.a(parameter.as()));
                    }
                    else if (parameter.x() == com.dranetor.reports.common.value.h.I && parameter.aU() != null && parameter.aN() != null) {
                        setMinimumValue = new ParameterFieldDiscreteValue();
                        setMaximumValue = new ParameterFieldDiscreteValue();
                        setMinimumValue.setValue(d.a(parameter.aU()));
                        setMaximumValue.setValue(d.a(parameter.aN()));
                    }
                    else if (parameter.ay() != null && parameter.aJ() != null) {
                        // The remaining branch passes the check that the type is h.char_ to g.b.a
                        // before copying the ay()/aJ() bounds.
                        com.dranetor.reports.common.g.b.a(parameter.x() == com.dranetor.reports.common.value.h.char_);
                        setMinimumValue = new ParameterFieldDiscreteValue();
                        setMaximumValue = new ParameterFieldDiscreteValue();
                        setMinimumValue.setValue(d.a(parameter.ay()));
                        setMaximumValue.setValue(d.a(parameter.aJ()));
                    }
                }
                else if (parameter.aF() != 0.0 || parameter.aS() != 0.0) {
                    setMinimumValue = new ParameterFieldDiscreteValue();
                    setMinimumValue.setValue(new Double(parameter.aF()));
                    setMaximumValue = new ParameterFieldDiscreteValue();
                    setMaximumValue.setValue(new Double(parameter.aS()));
                }
                parameterField.setMinimumValue(setMinimumValue);
                parameterField.setMaximumValue(setMaximumValue);
                parameterField.setName(parameter.p());
                parameterField.setParameterType(d.a(parameter.aH()));
                parameterField.setReportName(reportName);
                parameterField.setType(d.a(parameter.x()));
                // Every field returned here is given usage 1, whatever the parameter's definition.
                parameterField.setUsage(1);
                parameterField.setValueRangeKind(d.a(parameter));
                fields.add(parameterField);
            }
            if (JPEReportSource.logger.isInfoEnabled()) {
                JPEReportSource.logger.info("successfully processed get parameters request");
            }
            return fields;
        }
        catch (Throwable cause) {
            JPEReportSource.logger.error("Exception while processing get parameter request", cause);
            ReportSDKException.throwReportSDKException(-2147467259, this.getErrorMessage(cause));
        }
        finally {
            this.endRequest();
        }
        return new Fields();
    }
    
    /**
     * Searches for text starting at the given page within the requested group and returns the
     * engine's result; a missing group path becomes v(null) as in drillGraph.
     */
    public synchronized int findText(final IFindTextRequestContext findTextRequestContext) throws ReportSDKExceptionBase {
        this.beginRequest();
        if (JPEReportSource.logger.isInfoEnabled()) {
            JPEReportSource.logger.info("received find text request");
        }
        final long currentTimeMillis = System.currentTimeMillis();
        JPEReportSource.requestGate.for_();
        final long n = System.currentTimeMillis() - currentTimeMillis;
        if (JPEReportSource.logger.isDebugEnabled()) {
            JPEReportSource.logger.debug("findText() = waited for " + n + " ms");
        }
        try {
            try {
                final int pageNumber = findTextRequestContext.getPageNumber();
                final ITotallerNodeID totallerNodeID = findTextRequestContext.getTotallerNodeID();
                IGroupPath groupPath = null;
                if (totallerNodeID != null) {
                    groupPath = totallerNodeID.getGroupPath();
                }
                final aj requestedGroup = new aj((groupPath == null) ? new v(null) : new v(groupPath.toIntArray()));
                final Engine.e engineRequest = new Engine.e();
                engineRequest.a(requestedGroup);
                this.applySubreportContext(findTextRequestContext.getSubreportRequestContext(), engineRequest);
                final SearchMode searchDirection = findTextRequestContext.getSearchDirection();
                // The two false flags are passed unchanged on every search; the direction flag is
                // true only for SearchMode.forward, so any other mode searches with false.
                final int findText = this.engine.findText(engineRequest, findTextRequestContext.getText(), pageNumber, false, false, searchDirection == SearchMode.forward);
                if (JPEReportSource.logger.isInfoEnabled()) {
                    JPEReportSource.logger.info("successfully processed find text request");
                }
                return findText;
            }
            catch (Throwable cause) {
                JPEReportSource.logger.error("Exception while processing find text request", cause);
                ReportSDKException.throwReportSDKException(-2147467259, this.getErrorMessage(cause));
                return 0;
            }
        }
        finally {
            JPEReportSource.requestGate.do_();
            this.endRequest();
        }
    }
    
    public ReportInfo getReportInfo(final IRequestContextBase requestContextBase) throws ReportSDKExceptionBase {
        this.beginRequest();
        if (JPEReportSource.logger.isInfoEnabled()) {
            JPEReportSource.logger.info("received getReportInfo request");
        }
        new ReportStateInfo();
        new ReportInfo();
        final IPromptingRequestInfo promptingRequestInfo = new PromptingRequestInfo();
        promptingRequestInfo.setAll(true);
        promptingRequestInfo.setIncludeOndemandSubreport(true);
        promptingRequestInfo.setReportName("");
        this.endRequest();
        return null;
    }
    
    public Alerts getTriggeredAlerts(final IRequestContext requestContext) throws ReportSDKExceptionBase {
        this.endRequest();
        return null;
    }
    
    public InputStream getReportParts(final IReportPartRequestContext reportPartRequestContext) throws ReportSDKExceptionBase {
        return null;
    }
    
    public IReportPartNavigationResult navigateToReportPart(final IReportPartNavigationRequestContext reportPartNavigationRequestContext) throws ReportSDKExceptionBase {
        return null;
    }
    
    public ITotallerNodeID drillReportPart(final IDrillReportPartRequestContext drillReportPartRequestContext) throws ReportSDKExceptionBase {
        return null;
    }
    
    public ReportPartIDs getInitialReportPart() throws ReportSDKExceptionBase {
        return null;
    }
    
    public ReportPartIDs getInitialReportPartEx(final IRequestContextBase requestContextBase) throws ReportSDKExceptionBase {
        return null;
    }
    
    /**
     * Chooses an exporter class by format code, builds the engine request, applies the client's
     * report state under the gate, checks logon and returns the exported stream.
     */
    public synchronized InputStream export(final IExportOptions exportOptions, final IRequestContext requestContext) throws ReportSDKExceptionBase {
        this.beginRequest();
        if (JPEReportSource.logger.isInfoEnabled()) {
            JPEReportSource.logger.info("received export request");
        }
        String s;
        // Format codes 1 and 3 both use the RTF exporter and 5 uses the PDF exporter; each
        // exporter is named by class name and passed to the engine as a string.
        switch (exportOptions.getExportFormatType().value()) {
            case 1:
            case 3: {
                s = "com.dranetor.reports.exporters.format.page.rtf.RTFExporter";
                break;
            }
            case 5: {
                s = "com.dranetor.reports.exporters.format.page.pdf.PDFExporter";
                break;
            }
            // Unknown formats fail before the gate is touched, so only endRequest is needed here
            // and no do_ is called.
            default: {
                JPEReportSource.logger.error("Export format is not known");
                this.endRequest();
                throw new IllegalArgumentException("exporterName is empty");
            }
        }
        // The requested group, and any subreport context, are built before the gate as in
        // findText; a missing group path becomes v(null).
        final ITotallerNodeID totallerNodeID = requestContext.getTotallerNodeID();
        IGroupPath groupPath = null;
        if (totallerNodeID != null) {
            groupPath = totallerNodeID.getGroupPath();
        }
        final aj requestedGroup = new aj((groupPath == null) ? new v(null) : new v(groupPath.toIntArray()));
        final Engine.e engineRequest = new Engine.e();
        engineRequest.a(requestedGroup);
        this.applySubreportContext(requestContext.getSubreportRequestContext(), engineRequest);
        final long currentTimeMillis = System.currentTimeMillis();
        // The gate is taken only after the request is built. applyReportState runs after the gate
        // is taken, inside the outer try, so its exceptions still release the gate in the finally
        // block.
        JPEReportSource.requestGate.for_();
        final long n = System.currentTimeMillis() - currentTimeMillis;
        if (JPEReportSource.logger.isDebugEnabled()) {
            JPEReportSource.logger.debug("export() = waited for " + n + " ms");
        }
        try {
            this.applyReportState(requestContext);
            try {
                if (this.engine.needToLogOnServer(engineRequest.if__3())) {
                    ReportSDKLogonException.throwReportSDKLogonException(-2147217393, new EngineException(JPEReportSource.messages, "LogonFailed").a(this.locale));
                }
                // Page-based format options yield a single start–end page range; other options
                // pass an empty range array.
                Engine.g[] array = new Engine.g[0];
                if (exportOptions.getFormatOptions() instanceof IPageBasedExportFormatOptions) {
                    final IPageBasedExportFormatOptions pageBasedExportFormatOptions = (IPageBasedExportFormatOptions)exportOptions.getFormatOptions();
                    final int startPageNumber = pageBasedExportFormatOptions.getStartPageNumber();
                    final int endPageNumber = pageBasedExportFormatOptions.getEndPageNumber();
                    final Engine.g pageRange = new Engine.g(startPageNumber, endPageNumber);
                    array = new Engine.g[] { pageRange };
                }
                final Engine.f exportRequest = new Engine.f(s, array);
                final InputStream exportReport = this.engine.exportReport(engineRequest, exportRequest);
                if (JPEReportSource.logger.isInfoEnabled()) {
                    JPEReportSource.logger.info("successfully processed export request");
                }
                return exportReport;
            }
            catch (ba cause) {
                this.throwParameterFieldErrors(cause);
                JPEReportSource.logger.error("Exception while processing export request", cause);
                ReportSDKException.throwReportSDKException(-2147467259, this.getErrorMessage(cause));
                return null;
            }
            catch (Throwable cause2) {
                if (cause2 instanceof ReportSDKLogonException) {
                    throw (ReportSDKLogonException)cause2;
                }
                JPEReportSource.logger.error("Exception while processing export request", cause2);
                ReportSDKException.throwReportSDKException(-2147467259, this.getErrorMessage(cause2));
                return null;
            }
        }
        finally {
            JPEReportSource.requestGate.do_();
            this.endRequest();
        }
    }
    
    /**
     * Reports which export formats the engine offers, as a PropertyBag holding a nested bag under
     * "ExportFormats" whose keys are ReportExportFormat values and whose values are all null.
     */
    public PropertyBag getServerCapabilities() throws ReportSDKExceptionBase {
        this.beginRequest();
        if (JPEReportSource.logger.isInfoEnabled()) {
            JPEReportSource.logger.info("received get server capabilities request");
        }
        final PropertyBag propertyBag = new PropertyBag();
        final PropertyBag propertyBag2 = new PropertyBag();
        try {
            // Only the three engine format names below are recognized; any other name is skipped,
            // so ["Acrobat", "Excel"] yields just {PDF: null}.
            for (String formatName : (List<String>)this.engine.getExportFormats()) {
                Object formatValue = null;
                ReportExportFormat reportExportFormat = null;
                if (formatName.equals("Rich Text Format(RTF)")) {
                    reportExportFormat = ReportExportFormat.RTF;
                }
                else if (formatName.equals("Acrobat")) {
                    reportExportFormat = ReportExportFormat.PDF;
                }
                else if (formatName.equals("MS Word")) {
                    reportExportFormat = ReportExportFormat.MSWord;
                }
                if (null != reportExportFormat) {
                    propertyBag2.put(reportExportFormat, formatValue);
                }
            }
            propertyBag.put("ExportFormats", propertyBag2);
            if (JPEReportSource.logger.isInfoEnabled()) {
                JPEReportSource.logger.info("successfully processed get server capabilities request");
            }
            return propertyBag;
        }
        catch (Throwable cause) {
            JPEReportSource.logger.error("Exception while processing get server capabilities request", cause);
            ReportSDKException.throwReportSDKException(-2147467259, this.getErrorMessage(cause));
        }
        finally {
            this.endRequest();
        }
        return null;
    }
    
    /**
     * Retargets an engine request at a subreport: the subreport's group, offset, page and name are
     * set while the parent's group and page are kept in separate slots. With a null context the
     * request is left untouched.
     */
    private void applySubreportContext(final ISubreportRequestContext subreportRequestContext, final Engine.e engineRequest) {
        if (subreportRequestContext != null) {
            final ITotallerNodeID totallerNodeID = subreportRequestContext.getTotallerNodeID();
            aj subreportGroup = aj.if_;
            if (totallerNodeID != null) {
                final IGroupPath groupPath = totallerNodeID.getGroupPath();
                if (groupPath != null) {
                    subreportGroup = new aj(new v(groupPath.toIntArray()));
                }
            }
            // The parent group must be read before a(subreportGroup) overwrites it, then stored
            // through if_; swapping these steps would record the subreport group as its own
            // parent.
            final aj parentGroup = engineRequest.a();
            engineRequest.a(subreportGroup);
            engineRequest.if_(parentGroup);
            final int xOffset = subreportRequestContext.getXOffset();
            final int yOffset = subreportRequestContext.getYOffset();
            engineRequest.a(new av(xOffset, yOffset));
            // Same pattern for pages: the page set earlier through if__2 is read with do_ and
            // moved to a(int) before if__2 receives the subreport's page number.
            final int pageNumber = subreportRequestContext.getPageNumber();
            final int parentPageNumber = engineRequest.do_();
            engineRequest.if__2(pageNumber);
            engineRequest.a(parentPageNumber);
            engineRequest.a(subreportRequestContext.getSubreportName());
        }
    }
    
    /**
     * Pushes the client's report state into the engine before rendering: first all parameter
     * current values in one call, then database logon details for matching tables. A request
     * without state info changes nothing.
     */
    private void applyReportState(final IRequestContext requestContext) throws ReportSDKExceptionBase {
        final IReportStateInfo reportStateInfo = requestContext.getReportStateInfo();
        if (reportStateInfo == null) {
            return;
        }
        final Fields parameterFields = reportStateInfo.getParameterFields();
        if (parameterFields != null) {
            final List parameterValues = new ArrayList();
            // Only ParameterField entries are converted; other Field types in the list are skipped
            // without error.
            for (final Iterator iterator = parameterFields.iterator(); iterator.hasNext();) {
                final Field field = (Field)iterator.next();
                if (field instanceof ParameterField) {
                    final ParameterField parameterField = (ParameterField)field;
                    final Values currentValues = parameterField.getCurrentValues();
                    final List currentValueList = new ArrayList();
                    for (int i = 0; i < currentValues.size(); ++i) {
                        final IValue value = currentValues.getValue(i);
                        if (value instanceof IParameterFieldDiscreteValue) {
                            final IParameterFieldDiscreteValue parameterFieldDiscreteValue = (IParameterFieldDiscreteValue)value;
                            // Discrete values are converted using the field's declared type, so
                            // the same raw value can become different engine values for different
                            // parameter types.
                            currentValueList.add(d.a(parameterField.getType(), parameterFieldDiscreteValue.getValue()));
                        }
                        else if (value instanceof IParameterFieldRangeValue) {
                            final IParameterFieldRangeValue parameterFieldRangeValue = (IParameterFieldRangeValue)value;
                            final com.dranetor.reports.common.value.c beginValue = d.a(parameterField.getType(), parameterFieldRangeValue.getBeginValue());
                            final com.dranetor.reports.common.value.c endValue = d.a(parameterField.getType(), parameterFieldRangeValue.getEndValue());
                            try {
                                // Both converted ends are cast to FormulaValue and each bound
                                // counts as inclusive only for RangeValueBoundType.inclusive. An
                                // IllegalArgumentException from building the range is reported
                                // with code -2147467259.
                                final RangeValue fromStartAndEndValues = RangeValue.fromStartAndEndValues((FormulaValue)beginValue, (FormulaValue)endValue, parameterFieldRangeValue.getLowerBoundType() == RangeValueBoundType.inclusive, parameterFieldRangeValue.getUpperBoundType() == RangeValueBoundType.inclusive);
                                currentValueList.add(fromStartAndEndValues);
                            }
                            catch (IllegalArgumentException ex) {
                                ReportSDKException.throwReportSDKException(-2147467259, ex.getLocalizedMessage());
                            }
                        }
                    }
                    // A null report name is sent as "", the same value getPromptParameterFields
                    // uses for main-report parameters.
                    String reportName = parameterField.getReportName();
                    if (reportName == null) {
                        reportName = "";
                    }
                    parameterValues.add(new Engine.c(parameterField.getName(), reportName, currentValueList));
                }
            }
            try {
                // All parameters go to the engine together; an engine rejection is reported with
                // code -2147213303 and the engine's localized text.
                this.engine.setParameterCurrentValues(parameterValues);
            }
            catch (EngineException cause) {
                JPEReportSource.logger.error("Exception while setting the current parameter values", cause);
                ReportSDKException.throwReportSDKException(-2147213303, cause.a(this.locale));
            }
        }
        final ISubreportRequestContext subreportRequestContext = requestContext.getSubreportRequestContext();
        final ConnectionInfos databaseLogOnInfos = reportStateInfo.getDatabaseLogOnInfos();
        if (databaseLogOnInfos != null) {
            for (int i = 0; i < databaseLogOnInfos.size(); ++i) {
                final ConnectionInfo connectionInfo = (ConnectionInfo)databaseLogOnInfos.getConnectionInfo(i);
                final PropertyBag attributes = connectionInfo.getAttributes();
                try {
                    // Main-report tables are updated only when the request has no subreport
                    // context; a table matches when its connection string equals the client's
                    // after normalization. A null user name or password is sent as "".
                    if (subreportRequestContext == null) {
                        for (int nTables = this.engine.getNTables(), j = 0; j < nTables; ++j) {
                            final cf nthTable = this.engine.getNthTable(j);
                            if (this.matchesConnection(connectionInfo, nthTable.aP())) {
                                this.engine.setNthTableLogOnInfo(j, (String)attributes.get("Server Name"), (String)attributes.get("Database Name"), (connectionInfo.getUserName() == null) ? "" : connectionInfo.getUserName(), (connectionInfo.getPassword() == null) ? "" : connectionInfo.getPassword());
                            }
                        }
                    }
                    for (int nSubreports = this.engine.getNSubreports(), k = 0; k < nSubreports; ++k) {
                        final Engine.d nthSubreportInfo = this.engine.getNthSubreportInfo(k);
                        // Subreports whose if_() is false are always updated; the others are
                        // updated when there is no subreport context or when their name matches
                        // the requested subreport, ignoring case.
                        if (!nthSubreportInfo.if_() || subreportRequestContext == null || nthSubreportInfo.a().equalsIgnoreCase(subreportRequestContext.getSubreportName())) {
                            this.engine.openSubreport(nthSubreportInfo.a());
                            try {
                                for (int nTables2 = this.engine.getNTables(), l = 0; l < nTables2; ++l) {
                                    final cf nthTable2 = this.engine.getNthTable(l);
                                    if (this.matchesConnection(connectionInfo, nthTable2.aP())) {
                                        this.engine.setNthTableLogOnInfo(l, (String)attributes.get("Server Name"), (String)attributes.get("Database Name"), (connectionInfo.getUserName() == null) ? "" : connectionInfo.getUserName(), (connectionInfo.getPassword() == null) ? "" : connectionInfo.getPassword());
                                    }
                                }
                            }
                            finally {
                                this.engine.closeSubreport();
                            }
                        }
                    }
                }
                catch (Throwable cause2) {
                    JPEReportSource.logger.error("Exception while setting the logon info", cause2);
                    ReportSDKLogonException.throwReportSDKLogonException(-2147467259, this.getErrorMessage(cause2));
                }
            }
        }
    }
    
    // Compares against every listed table; a comparison that fails is skipped.
    private boolean containsTable(final List tables, final ab table) {
        // Returns false for an empty list, and true on the first table that do_ reports as equal
        // with argument 0.
        boolean matches = false;
        for (int i = 0; i < tables.size(); ++i) {
            try {
                matches = table.do_((ab)tables.get(i), 0);
                if (matches) {
                    return matches;
                }
            }
            catch (al ex) {}
        }
        return matches;
    }
    
    /**
     * Reads the connection string stored by toConnectionInfo under "Connection String" and
     * compares both sides after normalizeConnectionString, ignoring case; an al from reading the
     * table's string counts as no match.
     */
    private boolean matchesConnection(final ConnectionInfo connectionInfo, final ab table) {
        final String string = (String)connectionInfo.getAttributes().get("Connection String");
        try {
            return this.normalizeConnectionString(string).equalsIgnoreCase(this.normalizeConnectionString(table.ac()));
        }
        catch (al ex) {
            return false;
        }
    }
    
    // Drops everything from "PreQE" on and blanks out the user ID value.
    private String normalizeConnectionString(String s) {
        // Cuts at one character before "PreQE", so "X;PreQE..." becomes "X". It then removes the
        // text between "User ID=" and the next ";": "A=1;User ID=bob;DB=2" becomes "A=1;User
        // ID=;DB=2". Without a following ";", the user ID is left in place.
        final int index = s.indexOf("PreQE");
        if (index != -1) {
            s = s.substring(0, index - 1);
        }
        final String str = "User ID=";
        final int index2 = s.indexOf(str);
        final int index3 = s.indexOf(";", index2);
        if (index2 != -1 && index3 != -1) {
            s = s.substring(0, index2 + str.length()) + s.substring(index3);
        }
        return s;
    }
    
    /**
     * Fills the attribute keys that applyReportState and matchesConnection read back ("Server
     * Name", "Database Name", "Connection String"), plus "Database DLL"; every entry is of kind
     * SQL.
     */
    private ConnectionInfo toConnectionInfo(final Engine.a connectionDetails) {
        final ConnectionInfo connectionInfo = new ConnectionInfo();
        connectionInfo.setKind(ConnectionInfoKind.SQL);
        final PropertyBag attributes = new PropertyBag();
        attributes.put("Server Name", connectionDetails.int_());
        attributes.put("Database Name", connectionDetails.do_());
        attributes.put("Database DLL", connectionDetails.new_());
        attributes.put("Connection String", connectionDetails.a());
        connectionInfo.setAttributes(attributes);
        return connectionInfo;
    }
    
    /**
     * Fails with the ReportSourceExpired message if dispose ran or the engine never opened;
     * otherwise marks the source PROCESSING, which keeps checkTimeout from disposing it.
     */
    private synchronized void beginRequest() throws ReportSDKException {
        if (this.state == 3 || this.engine == null) {
            final EngineException ex = new EngineException(JPEReportSource.messages, "ReportSourceExpired");
            JPEReportSource.logger.error("Illegal attempt to use an expired report source", ex);
            ReportSDKException.throwReportSDKException(-2147467259, ex.a(this.locale));
        }
        this.state = 1;
    }
    
    /**
     * Every request path is expected to end here, including failures, so the source returns to
     * WAITING and its idle time restarts.
     */
    private synchronized void endRequest() throws ReportSDKException {
        this.state = 2;
        this.lastAccessTime = System.currentTimeMillis();
    }
    
    /**
     * Reads configuration once, from the static initializer. A missing file records initError and
     * returns at once, leaving the gate unset, the timeout at 10 and reportDirectory at "".
     * Otherwise it sets the timeout and derives the report directory from the config file's own
     * location.
     */
    private static void loadConfig() {
        JPEReportSource.configUrl = Thread.currentThread().getContextClassLoader().getResource("CrystalReportEngine-config.xml");
        if (JPEReportSource.configUrl == null) {
            JPEReportSource.logger.error("Unable to locate CrystalReportEngine-config.xml");
            final String[] array = { "CrystalReportEngine-config.xml" };
            JPEReportSource.initError = new EngineException(JPEReportSource.messages, "ConfigFileNotFound", array);
            return;
        }
        // The shared gate is created only once the config file has been found.
        JPEReportSource.requestGate = b.a();
        String configValue = "";
        try {
            // A missing timeout element throws IllegalArgumentException, which leaves the value ""
            // and keeps the default.
            configValue = readConfigValue("timeout");
        }
        catch (IllegalArgumentException ex) {}
        if (!configValue.equals("")) {
            try {
                final int timeout = Integer.parseInt(configValue);
                // Values below 1 and non-numeric values are ignored: "0" and "abc" keep 10
                // minutes, while "30" sets 30.
                if (timeout >= 1) {
                    JPEReportSource.timeoutMinutes = timeout;
                }
            }
            catch (NumberFormatException ex) {}
        }
        if (JPEReportSource.logger.isDebugEnabled()) {
            JPEReportSource.logger.debug("Report source timeout is " + JPEReportSource.timeoutMinutes + " minute(s)");
        }
        try {
            // A missing reportlocation element throws IllegalArgumentException, handled below by
            // switching to classpath loading; an empty element means ".".
            String reportLocation = readConfigValue("reportlocation").trim();
            if (reportLocation.equals("")) {
                reportLocation = ".";
            }
            final String path = configFilePath();
            // The directory part is everything before the file name minus one separator character;
            // it then passes through u.a and d.a before "/lib" is appended as the base.
            String configDirectory = path.substring(0, path.indexOf("CrystalReportEngine-config.xml") - 1);
            configDirectory = u.a(configDirectory, "\\", "/");
            configDirectory = d.a(configDirectory, "/");
            String baseDirectory = configDirectory + "/lib";
            // Splits on both slash kinds, so "reports\\sales" and "reports/sales" give the same
            // tokens.
            final StringTokenizer stringTokenizer = new StringTokenizer(reportLocation, "\\/", false);
            final StringBuffer sb = new StringBuffer();
            while (stringTokenizer.hasMoreTokens()) {
                final String nextToken = stringTokenizer.nextToken();
                // Each ".." token, wherever it appears, is applied to baseDirectory through d.a,
                // "." tokens are dropped, and other tokens build up in order: "../reports" gives
                // d.a(base, "/") + "/reports/", and "a/../b" gives d.a(base, "/") + "/a/b/".
                if (nextToken.equals("..")) {
                    baseDirectory = d.a(baseDirectory, "/");
                }
                else if (!nextToken.equals(".")) {
                    sb.append("/");
                    sb.append(nextToken);
                }
            }
            final StringBuffer sb2 = new StringBuffer();
            sb2.append(baseDirectory);
            if (sb.length() > 0) {
                sb2.append(sb.toString());
            }
            // Guarantees the trailing "/" the constructor relies on when it appends the report
            // name directly.
            if (sb2.charAt(sb2.length() - 1) != '/') {
                sb2.append("/");
            }
            JPEReportSource.reportDirectory = sb2.toString();
        }
        catch (IllegalArgumentException ex2) {
            JPEReportSource.logger.error("Report location tag not found in the configuration file. Will try looking for reports from the classpath");
            JPEReportSource.reportDirectory = null;
        }
        if (JPEReportSource.logger.isDebugEnabled()) {
            JPEReportSource.logger.debug("Configured report directory is " + JPEReportSource.reportDirectory);
        }
    }
    
    /**
     * Reparses the config file on every call and returns the text of the first child of the first
     * element whose name matches, ignoring case. A missing element throws IllegalArgumentException
     * to the caller, and an empty element returns "". Parser and I/O failures record initError and
     * return "", which blocks every later constructor.
     */
    static String readConfigValue(final String s) {
        try {
            final DocumentBuilderFactory documentBuilderFactory = new DocumentBuilderFactoryImpl();
            // External general and parameter entities and external DTD loading are turned off, so
            // parsing reads only the config file itself.
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            // The stream is closed in finally whether or not parsing succeeds.
            final InputStream stream = JPEReportSource.configUrl.openStream();
            final Document document;
            try {
                document = documentBuilder.parse(stream);
            }
            finally {
                stream.close();
            }
            final Node node = findNode(document.getDocumentElement(), s);
            if (node == null) {
                throw new IllegalArgumentException("Requested node not found in configuration file");
            }
            final Node firstChild = node.getFirstChild();
            return (firstChild == null) ? "" : firstChild.getNodeValue();
        }
        catch (ParserConfigurationException ex) {
            JPEReportSource.logger.error("A serious xml parser configuration problem occured");
            JPEReportSource.initError = ex;
        }
        catch (SAXException ex2) {
            JPEReportSource.logger.error("Some SAX parser error occured while trying to parse the configuration file");
            JPEReportSource.initError = ex2;
        }
        catch (IOException ex3) {
            JPEReportSource.initError = ex3;
            JPEReportSource.logger.error("Unable to read xml configuration file");
        }
        return "";
    }
    
    /**
     * Depth-first search that checks a node before its children and returns the first match in
     * document order, so an element nested earlier wins over a later sibling of the same name.
     */
    private static Node findNode(final Node node, final String s) {
        if (node == null) {
            return null;
        }
        if (node.getNodeName().compareToIgnoreCase(s) == 0) {
            return node;
        }
        final NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); ++i) {
            final Node found = findNode(childNodes.item(i), s);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
    
    /**
     * Prefers the decoded URI path, so "file:/opt/my%20app/CrystalReportEngine-config.xml" yields
     * "/opt/my app/CrystalReportEngine-config.xml". It falls back to the raw URL path when the URI
     * is malformed or has no path component (opaque URIs return null from getPath).
     */
    private static String configFilePath() {
        final URL url = JPEReportSource.configUrl;
        try {
            final String path = url.toURI().getPath();
            if (path != null) {
                return path;
            }
        }
        catch (URISyntaxException ex) {}
        return url.getPath();
    }
    
    /**
     * ba errors supply a message localized to this source's locale; anything else uses getMessage.
     * An empty or null message falls back to toString, so a bare NullPointerException yields
     * "java.lang.NullPointerException".
     */
    private String getErrorMessage(final Throwable t) {
        String s;
        if (t instanceof ba) {
            s = ((ba)t).a(this.locale);
        }
        else {
            s = t.getMessage();
        }
        if (s == null || s.length() == 0) {
            s = t.toString();
        }
        return s;
    }
    
    /**
     * Walks the cause chain while each cause is a ba and raises a ReportSDKParameterFieldException
     * (code -2147217394) at the first dataengine.al found. For the chain EngineException → al →
     * IOException it throws at the second link; with no al it returns normally and the caller
     * reports a generic error.
     */
    private void throwParameterFieldErrors(ba error) throws ReportSDKException {
        for (; error != null; error = (ba)error.getCause()) {
            if (error instanceof com.dranetor.reports.dataengine.al) {
                ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147217394, error.a(this.locale));
            }
            if (!(error.getCause() instanceof ba)) {
                break;
            }
        }
    }
    
    /**
     * Copies the named classpath resource into a temporary ".rpt" file and opens an engine on that
     * file's path; the temp file's do_ is called in finally once NewEngine has returned or failed.
     * Any failure returns null, which the constructor turns into ErrorLoadingReport.
     */
    private static Engine loadReportFromClasspath(final String s, final Locale locale) {
        com.dranetor.reports.common.f.c tempFile = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(s);
            // Resources are looked up through the thread's context class loader, the same loader
            // used to find the config file.
            if (inputStream == null) {
                JPEReportSource.logger.error("Cannot find this report in the classpath: " + s);
                return null;
            }
            tempFile = new com.dranetor.reports.common.f.c("jrc_tmp_", ".rpt");
            outputStream = new FileOutputStream(tempFile.if_());
            final byte[] array = new byte[16384];
            int read;
            // Copies in 16 KB chunks until read returns -1 at end of stream.
            while ((read = inputStream.read(array)) > 0) {
                outputStream.write(array, 0, read);
            }
            if (JPEReportSource.logger.isDebugEnabled()) {
                JPEReportSource.logger.debug("Loaded report " + s + " as resource stream");
            }
            return Engine.NewEngine(tempFile.if_(), locale);
        }
        catch (Exception ex) {
            JPEReportSource.logger.error("An exception occured while trying to load the report from the classpath: " + ex.getLocalizedMessage());
            return null;
        }
        finally {
            // Close errors are ignored so they cannot hide the engine or null already chosen as
            // the result.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (tempFile != null) {
                    tempFile.do_();
                }
            }
            catch (IOException ex2) {}
        }
    }
    
    static {
        // Order matters: messages and logger must exist before loadConfig, which logs and builds
        // EngineException objects. loadConfig must then run before the timer is built, so the
        // timer receives the configured timeout rather than the default.
        JPEReportSource.messages = c.a();
        JPEReportSource.logger = Logger.getLogger("com.dranetor.reports.reportengineinterface");
        com.dranetor.reports.common.g.b.if_(false);
        loadConfig();
        (timer = new a(JPEReportSource.timeoutMinutes)).setName("Report Source TimeOut");
        // As a daemon thread the timer does not keep the JVM alive once other threads end.
        JPEReportSource.timer.setDaemon(true);
        JPEReportSource.timer.start();
    }
}
