/*
 * Serves report-viewing requests for one report file on top of an Engine instance: pages, page
 * counts, group trees, group and text search, chart drill-down, refresh, export, and prompting for
 * parameters and database logons. A static initializer reads a configuration file once per class
 * load to fix the report folder and idle timeout, then starts a daemon thread with which create
 * registers each new source. Request methods that use the engine call checkUsable first, which
 * marks the source PROCESSING, and call touch when done, usually from a finally block, which marks
 * it WAITING and stamps lastUsedTime. expireIfIdle disposes only sources that are WAITING and idle
 * past the timeout. Page, page-count, group-search, refresh, drill, text-search and export
 * requests are bracketed by acquireLicense and releaseLicense on a shared LicenseManager, and each
 * request context is turned into an Engine.RequestInfo, partly through applySubreport.
 */
package com.dranetor.reports.reportengineinterface;

import com.dranetor.reports.common.MessageCatalog;
import com.dranetor.reports.common.LocalizableException;
import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.IntPath;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.dataengine.DataEngineContext;
import com.dranetor.reports.dataengine.ParameterFieldException;
import com.dranetor.reports.queryengine.DatabaseTable;
import com.dranetor.reports.queryengine.QueryException;
import com.dranetor.reports.queryengine.TableInfo;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.totaller.CellFormat;
import com.dranetor.reports.totaller.TotallerException;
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
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implements the report source contract for a single opened report; the engine it holds belongs to
 * this instance alone and is released only through dispose.
 */
public class JPEReportSource implements IReportSource
{
  /**
   * Report source started up, but still inactive
   */
  public static final int UNITIALIZED  = 0;

  /**
   * Report source is actively processing a request
   */
  public static final int PROCESSING   = 1;

  /**
   * Report source is waiting for a request
   */
  public static final int WAITING      = 2;

  /**
   * Report source expired, no request processing is possible
   */
  public static final int EXPIRED      = 3;

  /**
   * Catalog used to build localized EngineException texts such as ReportLocationNotSpecified,
   * LogonFailed and ReportSourceExpired.
   */
  private static MessageCatalog messages = EngineMessages.getEngineMessages();

  /**
   * Set only through setReportSourceFactory; while it is null, newReportSource returns null.
   */
  private IReportSourceFactory2 reportSourceFactory = null;
  /**
   * Engine for the opened report; it is null after dispose or a failed construction, and
   * checkUsable treats that the same as EXPIRED.
   */
  private Engine engine = null;

  private static Logger log = Logger.getLogger("com.dranetor.reports.reportengineinterface");

  /**
   * current state of the object
   */
  protected int status = UNITIALIZED;

  /**
   * Time of last request processed
   */
  protected long lastUsedTime = System.currentTimeMillis();

  /**
   * A single daemon thread shared by all sources; it is created after loadConfig so it receives
   * the configured timeoutMinutes.
   */
  private final static ReportSourceTimeoutThread timeoutThread;

  /**
   * Assigned in loadConfig only after the configuration file is found; each acquireLicense on it
   * in a request method is paired with a releaseLicense in a finally block.
   */
  private static LicenseManager requestLock;

  /**
   * Defaults to 10 and is replaced by the configured timeout only when that value parses to an
   * integer of at least 1.
   */
  private static int timeoutMinutes = 10;                 //timeout in minutes

  /**
   * Folder ending in '/' that each requested file name is appended to; it stays empty when the
   * configuration file or its reportlocation entry is missing, and the constructor then refuses to
   * open any report.
   */
  private static String reportFolder = "";
  /**
   * Location of the configuration resource, reused by readConfigValue for each lookup.
   */
  private static URL configUrl = null;

  /**
   * Locale used for localized error messages; set at construction and replaced by each
   * newReportSource call.
   */
  private Locale locale;


  /**
   * Resource name looked up on the context class loader; loadConfig also searches for it in the
   * URL path to find the folder that holds the file.
   */
  private static final String configFileName = "CrystalReportEngine-config.xml";

  static {

    Assertions.setEnabled (false);

    // Configuration is read before the timeout thread is built so that the thread sees the final
    // timeoutMinutes.
    loadConfig();
    timeoutThread = new ReportSourceTimeoutThread(timeoutMinutes);
    timeoutThread.setName("Report Source TimeOut");
    // Daemon, so the timeout thread does not keep the JVM running once the other threads end.
    timeoutThread.setDaemon(true);
    timeoutThread.start();
  }

  /**
   * The only way to build a source, since the constructor is private: the report is opened first,
   * then the source is registered with the timeout thread so it can be expired when idle. If the
   * constructor throws, nothing is registered.
   */
  static JPEReportSource create(String fileName, Locale locale) throws ReportSDKException
  {
    JPEReportSource source = new JPEReportSource(fileName, locale);

    timeoutThread.addSource(source);

    return source;
  }

  /**
   * Opens the report file under reportFolder. A leading slash or backslash is dropped when the
   * name has more than one character, so '/sales/q1.rpt' becomes 'sales/q1.rpt' and then
   * reportFolder plus 'sales/q1.rpt'. Names that leavesReportFolder rejects are refused before the
   * engine is created.
   */
  private JPEReportSource(String fileName,  Locale locale)
      throws ReportSDKException
  {
    this.locale = locale;

    // An empty reportFolder means configuration failed, so no report can be located.
    if (JPEReportSource.reportFolder == "")
      ReportSDKException.throwReportSDKException( -2147215356,
        new EngineException(messages, "ReportLocationNotSpecified").getLocalizedMessage(locale));
    if(fileName.length()>1)
    {
      if (fileName.charAt(0) == '\\' || fileName.charAt(0) == '/')
        fileName = fileName.substring(1);
    }


    // Checked after the leading separator is stripped, so '/../x.rpt' is still caught by its '..'
    // segment.
    if (leavesReportFolder(fileName))
    {
      log.error(new StringBuffer().append("Report not opened: ").append(fileName).toString());
      ReportSDKException.throwReportSDKException( -2147215356,
        new StringBuffer().append("Invalid report file name: ").append(fileName).toString());
    }

    fileName = new StringBuffer().append(JPEReportSource.reportFolder).append(fileName).toString();

    if (log.isDebugEnabled())
      log.debug(new StringBuffer().append("Creating new report source for report ").append(fileName).toString());

    long previousTime = System.currentTimeMillis();

    long totalTime = System.currentTimeMillis() - previousTime;
    if (log.isDebugEnabled())
      log.debug(new StringBuffer().append("JPEReportSource constructor = waited for ").append(totalTime).append(" ms").toString());
    try {

      // Engine creation errors become a ReportSDKException: an EngineException contributes its
      // localized text under one code, and any other Throwable uses errorMessage under another.
      engine = Engine.NewEngine(fileName,locale);
     }

    catch (EngineException e)
    {
      if(engine !=null)
        engine.dispose();
      // engine is left null after a failure, so any later use is refused by checkUsable.
      engine = null;
      log.error(new StringBuffer().append("Report not opened: ").append(fileName).toString(), e);
      ReportSDKException.throwReportSDKException( -2147215356,  e.getLocalizedMessage(locale));
    }
    catch (Throwable e)
    {
      if(engine !=null)
        engine.dispose();
      engine = null;
      log.error("Failed to create new report source", e);
      ReportSDKException.throwReportSDKException( -2147467259, errorMessage(e));

    }
    finally
    {
      // Runs even when opening fails, leaving status WAITING with a fresh timestamp.
      this.touch();
    }
  }

/**
 * Calls the back-end to create a corresponding report source.
 *
 * @param objReportObject Report object.
 * @param locale Locale of the request.
 * @return Report source object.
 */
 public Object newReportSource(Object objReportObject
			       , Locale locale) throws ReportSDKExceptionBase {
   // Delegates to the factory; the locale is stored before delegation so that later error messages
   // from this source use it. A ReportSDKException from the factory is rethrown as a new one under
   // a different code with the same message.
   try {

    if (reportSourceFactory == null)
      return null;

    this.locale = locale;

    return reportSourceFactory.createReportSource(objReportObject
					      , locale);
   }
   catch (ReportSDKException e)
   {
   ReportSDKException.throwReportSDKException( -2147215357,
     e.getMessage());
    return null;
  }
}

  /**
   * Releases the engine, marks the source EXPIRED and unregisters it from the timeout thread, so a
   * later request fails in checkUsable. A second call skips engine disposal because engine is
   * already null.
   */
  public synchronized void dispose()
  {

    log.info("The report source was disposed of (client called IReportSource.dispose())");
    if(engine !=null)
      engine.dispose();
    engine = null;
    status = EXPIRED;
    timeoutThread.removeSource(this);

  }

  /**
   * Disposes the source only when it is WAITING and lastUsedTime is older than timeoutMinutes, so
   * a source in PROCESSING is never expired here. With a 10 minute timeout the limit is 600000 ms:
   * last use at 1000000 and now at 1700000 gives 1000000 < 1100000, so the source is disposed.
   * Because it is synchronized, it cannot run while a synchronized request holds this source's
   * lock.
   */
  synchronized void expireIfIdle()
  {
    long now = System.currentTimeMillis();

    if (status == WAITING && lastUsedTime < (now - (JPEReportSource.timeoutMinutes * 60 * 1000) ) )
    {
      log.info("The report source timed out and will be disposed");
      dispose();
    }
  }

  public String getClassFactoryName()
  {
    return "com.dranetor.reports.reportengineinterface.JPEReportSourceFactory";
  }

  /**
   * Objects that are not IReportSourceFactory2 are ignored and leave any earlier factory in place.
   */
  public void setReportSourceFactory(Object factory)
  {
    if (factory instanceof IReportSourceFactory2)
		reportSourceFactory = (IReportSourceFactory2) factory;
  }

  /**
   * Counts pages for the root data context starting at page 1, redirected to a subreport when the
   * request names one; applySubreport then keeps page 1 as the parent page number.
   */
  public synchronized int getLastPageNumber(IRequestContext requestContext) throws ReportSDKExceptionBase
  {

    checkUsable();

    if (log.isInfoEnabled())
      log.info("received request for getLastPageNumber");

    long previousTime = System.currentTimeMillis();

    // Time spent in acquireLicense is logged as a wait at debug level; the same pattern appears in
    // the other licensed requests.
    JPEReportSource.requestLock.acquireLicense();

    long totalTime = System.currentTimeMillis() - previousTime;
    if (log.isDebugEnabled())
      log.debug(new StringBuffer().append("getLastPageNumber() = waited for ").append(totalTime).append(" ms").toString());

    try {
        Engine.RequestInfo rr = new Engine.RequestInfo();
        rr.setDataEngineContext(DataEngineContext.DEFAULT);
        rr.setPageNumber(1);
        applySubreport( requestContext.getSubreportRequestContext(), rr);
        int totalPageCount = engine.getTotalPageCount(rr);

        return totalPageCount;
    }

    catch (Throwable exp) {
      log.error("Exception occured while processing getLastPageNumber request", exp);
      ReportSDKException.throwReportSDKException( -2147467259, errorMessage(exp));
    }
    finally
    {
      // Released in finally so that a failed count does not keep the license.
      JPEReportSource.requestLock.releaseLicense();
      this.touch();
    }
  return 0; //should not get here
  }

  /**
   * Returns one rendered page. The group path of the request's totaller node selects the data
   * context, or the root when it is absent; a subreport context may then replace it, and the
   * report state applies parameter values and database logons before the engine is asked for the
   * page.
   */
  public synchronized InputStream getPage(IPageRequestContext requestContext) throws ReportSDKExceptionBase
  {

    checkUsable();

    if (log.isInfoEnabled())
      log.info("received request for getPage");

    long previousTime = System.currentTimeMillis();

    JPEReportSource.requestLock.acquireLicense();

    long totalTime = System.currentTimeMillis() - previousTime;
    if (log.isDebugEnabled())
      log.debug(new StringBuffer().append("getPage() = waited for ").append(totalTime).append(" ms").toString());

    try {
      ITotallerNodeID reportPartID = requestContext.getTotallerNodeID();
      IGroupPath groupPath = null;
      if(reportPartID != null)
        groupPath = reportPartID.getGroupPath();
      DataEngineContext dataEngineContext = DataEngineContext.DEFAULT; //sets root
      if(groupPath !=null)
        dataEngineContext =  new DataEngineContext(new IntPath(groupPath.toIntArray()));

      Engine.RequestInfo rr = new Engine.RequestInfo();
      rr.setDataEngineContext( dataEngineContext );
      rr.setPageNumber(requestContext.getPageNumber());

      applySubreport( requestContext.getSubreportRequestContext(), rr);
      // Parameters and logons sent by the client are applied before the logon check, so that logon
      // details carried by this request are already set when the check runs.
      applyReportState ( requestContext);
      // The check uses whatever subreport name applySubreport left in rr.
      if (engine.needToLogOnServer(rr.getSubreportName()))
         ReportSDKLogonException.throwReportSDKLogonException(-2147217393,
                    new EngineException(messages, "LogonFailed").getLocalizedMessage(locale));
      InputStream ins = engine.getPage(rr);

      if (log.isInfoEnabled())
        log.info("successfully processed getPage request");
      return ins;
    }

    // look through the chain of causes for a parameter field error
    catch (EngineException e) {
      if(e.getCause() instanceof LocalizableException) {
        LocalizableException le = (LocalizableException)e.getCause();
        while(le != null) {
          if(le instanceof ParameterFieldException) {
          	ReportSDKParameterFieldException.throwReportSDKParameterFieldException( -2147217394, le.getLocalizedMessage(locale));
          }
          if(le.getCause() instanceof LocalizableException) {
            le = (LocalizableException)le.getCause();
          }
          else {
            le = null;
          }
        }
      }
      log.error("failed to process getPage request", e);
      ReportSDKException.throwReportSDKException( -2147467259,  e.getLocalizedMessage(locale));
    }
    catch (Throwable exp)
    {
        // The logon exception raised inside the try would otherwise be caught here and wrapped as
        // a generic error, so it is rethrown with its own type.
        if (exp instanceof ReportSDKLogonException)
            throw (ReportSDKLogonException) exp;
        log.error("Exception occured while processing getPage request", exp);
        ReportSDKException.throwReportSDKException( -2147467259, errorMessage(exp));
    }
    finally
    {

      JPEReportSource.requestLock.releaseLicense();

      this.touch();

    }
    return null; //should not get here
  }

  /**
   * Builds a group tree stream. No license is taken for this request, and only touch runs in
   * finally.
   */
  public synchronized InputStream getTotaller(ITotallerRequestContext requestContext) throws ReportSDKExceptionBase
  {
    checkUsable();

    if (log.isInfoEnabled())
      log.info("received request for getTotaller");

    try {
      ITotallerNodeID reportPartID = requestContext.getTotallerNodeID();
      IGroupPath groupPath = null;
      if(reportPartID != null)
        groupPath = reportPartID.getGroupPath();

       // Left null when the client gives no root path, and then passed on as a null root IntPath.
       int[] rootGroupPath = null;

       if (requestContext.getRootGroupPath() != null)
          rootGroupPath = requestContext.getRootGroupPath().toIntArray();

       ArrayList maxNodeCounts = requestContext.getMaxNodeCounts();

       // Defaults to 25 zero counts when the client sends none; otherwise the array is sized to
       // the client list, so [10, 5] becomes {10, 5}. Each entry must be a Number or the cast
       // fails and is reported as a generic error.
       int [] maxNumOfNodes = new int[25];

       if (maxNodeCounts != null && maxNodeCounts.size() > 0) {
        int numOfNodes = maxNodeCounts.size();
        maxNumOfNodes = new int[numOfNodes];
        for (int i=0; i < numOfNodes; i++) {
            maxNumOfNodes[i] = ((Number)maxNodeCounts.get(i)).intValue();
        }
       }


      int numberLevelsPastRoot = requestContext.getNumberLevelsPastRoot();
      int startingChildNumber = requestContext.getStartingChildNumber();

      Engine.GroupTreeOptions rootInfo = new Engine.GroupTreeOptions(
       rootGroupPath !=null ? new IntPath(rootGroupPath)  : null, startingChildNumber,
       numberLevelsPastRoot, maxNumOfNodes);

      DataEngineContext dataEngineContext = DataEngineContext.DEFAULT; //sets root
      if(groupPath !=null)
        dataEngineContext =  new DataEngineContext(new IntPath(groupPath.toIntArray()));

      Engine.RequestInfo rr = new Engine.RequestInfo();
      rr.setDataEngineContext( dataEngineContext);
      if (log.isDebugEnabled())
        log.debug(new StringBuffer().append("getTotaller: Requested ").append(dataEngineContext.toString()).toString());
      applySubreport(requestContext.getSubreportRequestContext(), rr);
      InputStream isin = engine.getGroupTree(rr, rootInfo);
      if (log.isInfoEnabled())
        log.info("successfully processed getTotaller request");
     return isin;

    }
    catch (Throwable exp) {
        log.error("Exception occured while processing getTotaller request", exp);
        ReportSDKException.throwReportSDKException( -2147467259,  errorMessage(exp));

    }
    finally
    {
      this.touch();
    }

    return null; //should not get here
  }

  /**
   * Returns the page on which the engine finds the group path, searching inside a subreport when
   * the request has one. rr carries no data context unless applySubreport sets one, and a null
   * group path is passed as IntPath(null).
   */
  public synchronized int findGroup(IFindGroupRequestContext requestContext) throws ReportSDKExceptionBase
  {

    checkUsable();

    if (log.isInfoEnabled())
      log.info("received request for findGroup");

    long previousTime = System.currentTimeMillis();

    JPEReportSource.requestLock.acquireLicense();

    long totalTime = System.currentTimeMillis() - previousTime;
    if (log.isDebugEnabled())
      log.debug(new StringBuffer().append("findGroup() = waited for ").append(totalTime).append(" ms").toString());

    try {
      IGroupPath groupPath = requestContext.getGroupPath();
      Engine.RequestInfo rr = new Engine.RequestInfo();
      applySubreport( requestContext.getSubreportRequestContext(), rr);
      IntPath intPath = new IntPath(groupPath==null?null:groupPath.toIntArray());
      int pageNumber  = engine.navigateToGroup(intPath, rr);
      if (log.isInfoEnabled())
        log.info("successfully processed request for findGroup");
      return pageNumber;
    }
    catch (Throwable exp) {
      log.error("Exception occured while processing findGroup request", exp);
      ReportSDKException.throwReportSDKException( -2147467259, errorMessage(exp));
      return 0; //should not get here
    }
    finally
    {
      JPEReportSource.requestLock.releaseLicense();
      this.touch();
    }

  }

    /**
     * Asks the engine to refresh while holding the license; the success log line runs only when no
     * exception was raised.
     */
    public synchronized void refresh() throws ReportSDKExceptionBase {
        checkUsable();

        if (log.isInfoEnabled())
            log.info("received refresh request");

        long previousTime = System.currentTimeMillis();
        JPEReportSource.requestLock.acquireLicense();
        long totalTime = System.currentTimeMillis() - previousTime;
        if (log.isDebugEnabled())
            log.debug(new StringBuffer().append("refresh() = waited for ").append(totalTime).append(" ms").toString());
        try {

            engine.refresh();

        }
        catch (Throwable exp) {
            log.error("Exception occured while processing refresh request", exp);
            ReportSDKException.throwReportSDKException( -2147467259, errorMessage(exp));

        }
        finally
        {
            JPEReportSource.requestLock.releaseLicense();
            this.touch();
        }

        if (log.isInfoEnabled())
            log.info("successfully processed refresh request");

    }

    /**
     * Drills into the chart at the given screen point on the given page. When the engine returns a
     * cell format, its group path is joined with '-' into a node ID, so {0, 2, 1} becomes '0-2-1'.
     */
    public synchronized ITotallerNodeID drillGraph(IDrillDownRequestContext requestContext) throws ReportSDKExceptionBase {
      checkUsable();

      if (log.isInfoEnabled())
        log.info("received drilling on chart request");

      long previousTime = System.currentTimeMillis();

      JPEReportSource.requestLock.acquireLicense();

      long totalTime = System.currentTimeMillis() - previousTime;
      if (log.isDebugEnabled())
        log.debug(new StringBuffer().append("drillGraph() = waited for ").append(totalTime).append(" ms").toString());
      try {
       ITotallerNodeID reportPartID = requestContext.getTotallerNodeID();
       IGroupPath groupPath =null;
       if (reportPartID !=null)
        groupPath = reportPartID.getGroupPath();
       // Unlike getPage, a missing group path gives a context built from IntPath(null) rather than
       // DataEngineContext.DEFAULT.
       DataEngineContext dataEngineContext =  new DataEngineContext(groupPath== null?new IntPath(null):new IntPath(groupPath.toIntArray()));
       Engine.RequestInfo rr = new Engine.RequestInfo();
       rr.setDataEngineContext(dataEngineContext);
       rr.setPageNumber(requestContext.getPageNumber());
       applySubreport( requestContext.getSubreportRequestContext(), rr);

       int x =  requestContext.getXPosition();
       int y =  requestContext.getYPosition();
       ScreenPoint point = new ScreenPoint(x,y);
       CellFormat cellf = this.engine.drillDownOnGraph(rr, point);
       if (cellf != null)
       {
          IntPath intgs = cellf.getGroupPath();
          String title ="";
          try
          {
            title = cellf.getTitle();
          }
          catch(TotallerException ne)
          {
            title = "Chart Drill Down";
          }
          int[] indexes =  intgs.toIntArray();
          StringBuffer strbuf = new StringBuffer();
          for (int i=0; i<indexes.length; i++) {
            strbuf.append(indexes[i]);
            if (i+1 < indexes.length)
              strbuf.append("-");
          }

          ITotallerNodeID nid = ValueConverter.createTotallerNodeID(strbuf.toString(),title,"");
          if (log.isInfoEnabled())
            log.info("successfully processed drilling on chart request");

          return nid;
       }
     }
     catch (Throwable exp) {
        log.error("Exception occured while processing drilling on chart request", exp);
        ReportSDKException.throwReportSDKException( -2147467259, errorMessage(exp));

     }
     finally
     {

      JPEReportSource.requestLock.releaseLicense();

      this.touch();
     }

    // Reached when drillDownOnGraph returns null, giving node ID '0' with an empty title.
    return ValueConverter.createTotallerNodeID("0","","");
  }
  /**
   * Getting the database logon infos of the report and its subreports.
   * This does not need reportStateInfo
   *
   * @param requestInfo PromptingRequestInfo
   * @return ConnectionInfos
   */
  public synchronized ConnectionInfos getPromptDatabaseLogOnInfos(IPromptingRequestInfo requestInfo) throws ReportSDKExceptionBase
  {
    checkUsable();

    if (log.isInfoEnabled())
      log.info("received database logon info request");

    // Holds one ConnectionInfo per distinct table, in order of first appearance across the main
    // report and then each included subreport; tableNames is shared, so a table used in both is
    // listed once.
    ConnectionInfos connectionInfos = new ConnectionInfos();
    try {
      boolean includeOnDemandSubReports = requestInfo.getIncludeOndemandSubreport();
      List tableNames = new ArrayList();
      String reportName = requestInfo.getReportName();
      if(reportName == null) reportName="";
      // Main report tables are listed only when no report name is requested, and a null name
      // counts as empty.
      if (reportName.equals("")) {
        int numberOfTables = engine.getNTables();

        TableInfo ti;
        for(int i = 0; i < numberOfTables; i++)
        {
          ti = engine.getNthTable(i);
          if (!isAlreadyListed(tableNames, ti.getDatabaseTable())) {
            tableNames.add(ti.getDatabaseTable());
            connectionInfos.add(toConnectionInfo(engine.getNthTableLogOnInfo(i)));
          }
        }
      }

      //subreports
      int numberOfSubreports = engine.getNSubreports();
      Engine.SubreportInfo subrInfo;
      for (int i = 0; i < numberOfSubreports; i++) {
        subrInfo = engine.getNthSubreportInfo(i);
        // A subreport that is not on demand is always included, even when a subreport name was
        // requested; an on-demand one is included only when on-demand subreports are requested and
        // its name matches case-insensitively.
        if (!subrInfo.isOnDemand() || (includeOnDemandSubReports && subrInfo.getName().equalsIgnoreCase(requestInfo.getReportName()))) {
          //for subreports open and enum their tables and add to list
          engine.openSubreport(subrInfo.getName());
          try {
            int numTables = engine.getNTables();
            for(int j = 0; j < numTables; j++){
              TableInfo ti = engine.getNthTable(j);
              if (!isAlreadyListed(tableNames, ti.getDatabaseTable())) {
                tableNames.add(ti.getDatabaseTable());
                connectionInfos.add(toConnectionInfo(engine.getNthTableLogOnInfo(j)));
              }
            }
          }
          finally {
            // Pairs each openSubreport with closeSubreport even when a table lookup fails.
            engine.closeSubreport();
          }
        }
      }
    }
    catch (Throwable exp) {
      log.error("failed processing database logon info request", exp);
      ReportSDKException.throwReportSDKException( -2147467259, errorMessage(exp));
    }
    finally {
      this.touch();
    }

    if (log.isInfoEnabled())
      log.info("successfully processed refresh request");

    return connectionInfos;
  }

  /**
   * Converts each parameter that still needs a value into an SDK ParameterField. Unlike most
   * requests it is not synchronized, though checkUsable and touch still move status to PROCESSING
   * and back.
   */
  public Fields getPromptParameterFields(IPromptingRequestInfo requestInfo) throws ReportSDKExceptionBase
  {
    checkUsable();

    if (log.isInfoEnabled())
      log.info("received parameters request");

    try
    {
      boolean includeOnDemandSubReports = requestInfo.getIncludeOndemandSubreport();
      Fields crfields = new Fields();


      // Parameters from on-demand subreports are included only when the request asks for them.
      List parameterFields   = engine.getParameterFieldsThatNeedValues(includeOnDemandSubReports);

      for (int k = 0 ; k < parameterFields.size(); k++)
      {
      	ParameterFieldDefinition pf  = (ParameterFieldDefinition)parameterFields.get(k);

        // empty name for the main report
        ReportDefinition ro = pf.getOwner().getReportDefinition();
        // Main report parameters get an empty report name and others the owning subreport's name;
        // applyReportState likewise treats a null report name as empty.
        String reportName = ro.getReportProperties().isMainReport()?"":ro.getReportProperties().getReportName();

      	ParameterField crpf  = new ParameterField();

      	crpf.setAllowCustomCurrentValues(true);
      	crpf.setAllowMultiValue(pf.allowsMultipleValues());
      	crpf.setAllowNullValue(pf.allowsNullValue());
        // No current values are sent to the client, only the defaults with their descriptions.
        crpf.setCurrentValues(null);

        Values crDefaultValues = new Values();

      	//set the default value
      	for(int x = 0; x < pf.getNDefaultValues(); x += 1 )
      	  crDefaultValues.add(ValueConverter.toParameterValue(pf.getNthDefaultValue(x)
                                              ,pf.getNthDefaultValueDescription(x)
                                              ));

        crpf.setDefaultValues(crDefaultValues);

        crpf.setDefaultValueDisplayType( ParameterDefaultValueDisplayType.displayDescriptionAndValue);

        crpf.setDefaultValueSortOrder(ValueConverter.getParameterSortOrder(pf.getDefaultValueSortOrder()));

          crpf.setDefaultValueSortMethod(pf.isSortedByDescription() == true ?
                                        ParameterSortMethod.basedOnDescription : ParameterSortMethod.basedOnValue);

    crpf.setHeadingText(pf.getHeadingText());
    crpf.setLength(pf.getValueLength());
    crpf.setDescription(pf.getDescription());
        // An empty edit mask is sent as null.
        crpf.setEditMask( pf.getEditMask().equals("")?null:pf.getEditMask());

        // handle range for the values
        ParameterFieldDiscreteValue crMin = null;
        ParameterFieldDiscreteValue crMax = null;

        // For non-numeric types other than DATE_TIME, date, time or string bounds are sent only
        // when both ends are set. Numeric and DATE_TIME types use the numeric bounds, sent only
        // when at least one is non-zero: 0 and 100 give both bounds, while 0 and 0 give none.
        if (!pf.getValueType().isNumeric() &&
                      pf.getValueType() != ValueType.DATE_TIME)
        {
          if (pf.getValueType() == ValueType.DATE && pf.getMinimumDate()!=null && pf.getMaximumDate()!= null)
          {
            crMin = new ParameterFieldDiscreteValue();
            crMax = new ParameterFieldDiscreteValue();
            crMin.setValue(ValueConverter.toJavaObject(pf.getMinimumDate()));
            crMax.setValue(ValueConverter.toJavaObject(pf.getMaximumDate()));
          }
          else if (pf.getValueType() == ValueType.TIME && pf.getMinimumTime()!=null && pf.getMaximumTime()!= null)
          {
            crMin = new ParameterFieldDiscreteValue();
            crMax = new ParameterFieldDiscreteValue();
            crMin.setValue(ValueConverter.toJavaObject(pf.getMinimumTime()));
            crMax.setValue(ValueConverter.toJavaObject(pf.getMaximumTime()));
          }
          else if (pf.getMinimumString()!= null && pf.getMaximumString() != null)
          {
            Assertions.check(pf.getValueType() == ValueType.STRING);

            crMin = new ParameterFieldDiscreteValue();
            crMax = new ParameterFieldDiscreteValue();
            crMin.setValue(ValueConverter.toJavaObject(pf.getMinimumString()));
            crMax.setValue(ValueConverter.toJavaObject(pf.getMaximumString()));
          }
        }
        else if (pf.getMinimumNumber() != 0 || pf.getMaximumNumber() !=0) //need to handle Date and time as double
        {
          crMin = new ParameterFieldDiscreteValue();
          crMin.setValue(new Double(pf.getMinimumNumber()));
          crMax = new ParameterFieldDiscreteValue();
          crMax.setValue(new Double(pf.getMaximumNumber()));
        }
        crpf.setMinimumValue(crMin);
        crpf.setMaximumValue(crMax);
      	crpf.setName(pf.getParameterName());
      	crpf.setParameterType( ValueConverter.getParameterFieldType(pf.getParameterKind()));
      	crpf.setReportName(reportName);
      	crpf.setType(ValueConverter.getFieldValueType(pf.getValueType()));
      	crpf.setUsage(1);
        crpf.setValueRangeKind(ValueConverter.getParameterValueRangeKind(pf));

      	crfields.add(crpf);
      }
      if (log.isInfoEnabled())
        log.info("successfully processed get parameters request");
    return crfields;
    }
    catch (Throwable exp) {
        log.error("Exception while processing get parameter request", exp);
        ReportSDKException.throwReportSDKException( -2147467259,errorMessage(exp));
    }
    finally
    {
     this.touch();

    }
    return new Fields();
  }

  /**
   * Searches for text from the given page within the request's group context; the last engine flag
   * is true only for SearchMode.forward, and the engine's result is returned as the page number.
   */
  public synchronized int findText(IFindTextRequestContext requestContext) throws ReportSDKExceptionBase
  {
    checkUsable();

    if (log.isInfoEnabled())
      log.info("received find text request");

    long previousTime = System.currentTimeMillis();

    JPEReportSource.requestLock.acquireLicense();

    long totalTime = System.currentTimeMillis() - previousTime;
    if (log.isDebugEnabled())
      log.debug(new StringBuffer().append("findText() = waited for ").append(totalTime).append(" ms").toString());

    try{
      int pageNumber = requestContext.getPageNumber();
      ITotallerNodeID reportPartID = requestContext.getTotallerNodeID();
      IGroupPath groupPath =null;
      if (reportPartID !=null)
        groupPath = reportPartID.getGroupPath();
      DataEngineContext dataEngineContext =  new DataEngineContext(groupPath== null?new IntPath(null):new IntPath(groupPath.toIntArray()));
      Engine.RequestInfo rr = new Engine.RequestInfo();
      rr.setDataEngineContext(dataEngineContext);
      applySubreport( requestContext.getSubreportRequestContext(), rr);
      SearchMode searchMode = requestContext.getSearchDirection();
      int currentPage = engine.findText(rr, requestContext.getText(), pageNumber,
        false, false, searchMode == SearchMode.forward);

      if (log.isInfoEnabled())
        log.info("successfully processed find text request");
      return  currentPage;
    }


    catch (Throwable exp) {
      log.error("Exception while processing find text request", exp);
      ReportSDKException.throwReportSDKException( -2147467259,errorMessage(exp));
    }
    finally {

      JPEReportSource.requestLock.releaseLicense();

      this.touch();
    }
    return 0; //should never get here
  }


  public ReportInfo getReportInfo(IRequestContextBase requestInfo)
	 throws ReportSDKExceptionBase {

    checkUsable();

    if (log.isInfoEnabled())
      log.info("received getReportInfo request");

    ReportStateInfo  reportState = new ReportStateInfo();
    ReportInfo reportInfo = new ReportInfo();

    IPromptingRequestInfo reportPromptInfo = new PromptingRequestInfo();
    reportPromptInfo.setAll(true);
    reportPromptInfo.setIncludeOndemandSubreport(true);
    reportPromptInfo.setReportName("");

    touch();
    return null;
  }

  public Alerts getTriggeredAlerts(IRequestContext requestInfo)
	 throws ReportSDKExceptionBase {
    touch();
    return null;
  }


  public InputStream getReportParts(IReportPartRequestContext request) throws ReportSDKExceptionBase{
    return null;
  }
  public IReportPartNavigationResult navigateToReportPart(IReportPartNavigationRequestContext request) throws ReportSDKExceptionBase{
    return null;
  }
  public ITotallerNodeID drillReportPart(IDrillReportPartRequestContext request) throws ReportSDKExceptionBase{
    return null;
  }
  public ReportPartIDs getInitialReportPart() throws ReportSDKExceptionBase{
    return null;
  }
  public ReportPartIDs getInitialReportPartEx(IRequestContextBase request) throws ReportSDKExceptionBase{
    return null;
  }

  /**
   * Maps the export format code to an exporter class: 1 and 3 select the RTF exporter and 5 the
   * PDF exporter. Any other code is rejected with IllegalArgumentException after touch moves
   * status from PROCESSING back to WAITING.
   */
  public synchronized InputStream export(IExportOptions exportOptions, IRequestContext requestContext) throws ReportSDKExceptionBase{

    checkUsable();

    if (log.isInfoEnabled())
      log.info("received export request");

    String exporterName;
    switch(exportOptions.getExportFormatType().value()) {
        case 1:
        case 3:
            exporterName = "com.dranetor.reports.exporters.format.page.rtf.RTFExporter";
            break;
        case 5:
            exporterName = "com.dranetor.reports.exporters.format.page.pdf.PDFExporter";
            break;
        default:
            exporterName = "";
            log.error("Export format is not known");
            touch();
            throw new IllegalArgumentException("exporterName is empty");
    }

       // The request context is built before the license is taken.
       ITotallerNodeID reportPartID = requestContext.getTotallerNodeID();
       IGroupPath groupPath = null;
       if(reportPartID != null)
         groupPath = reportPartID.getGroupPath();
       DataEngineContext dataEngineContext =  new DataEngineContext(groupPath== null?new IntPath(null):new IntPath(groupPath.toIntArray()));
       Engine.RequestInfo rr = new Engine.RequestInfo();
       rr.setDataEngineContext(dataEngineContext);
       applySubreport( requestContext.getSubreportRequestContext(), rr);

    long previousTime = System.currentTimeMillis();

    JPEReportSource.requestLock.acquireLicense();

    long totalTime = System.currentTimeMillis() - previousTime;
    if (log.isDebugEnabled())
      log.debug(new StringBuffer().append("export() = waited for ").append(totalTime).append(" ms").toString());

    try {

        // An empty range array is sent unless the options are page based, in which case a single
        // range from the start page to the end page is used.
        Engine.PageRange[] rgs = new Engine.PageRange[0];
        if (exportOptions.getFormatOptions() instanceof IPageBasedExportFormatOptions )
        {
          IPageBasedExportFormatOptions eo = (IPageBasedExportFormatOptions)exportOptions.getFormatOptions();
          int startPage = eo.getStartPageNumber();
          int endPage = eo.getEndPageNumber();
          Engine.PageRange rg = new Engine.PageRange(startPage, endPage);
          rgs = new Engine.PageRange[1];
          rgs[0] = rg;
        }

      Engine.ExportRequest exportRequest = new Engine.ExportRequest(exporterName,
        rgs // page ranges
        );
      InputStream export = engine.exportReport(rr, exportRequest);

      if (log.isInfoEnabled())
        log.info("successfully processed export request");

      return export;

    }
    catch (Throwable exp)
    {
        log.error("Exception while processing export request", exp);
        ReportSDKException.throwReportSDKException( -2147467259,errorMessage(exp));
    }
    finally {

      JPEReportSource.requestLock.releaseLicense();

      this.touch();
    }
    return null;
  }

  /**
   * Lists the export formats the engine reports as a nested bag under 'ExportFormats', keyed by
   * ReportExportFormat with null values. Only three format names are recognised and others are
   * skipped, so an engine that reports none of them yields an empty nested bag.
   */
  public com.dranetor.sdk.occa.report.lib.PropertyBag getServerCapabilities() throws ReportSDKExceptionBase{

    checkUsable();

    if (log.isInfoEnabled())
      log.info("received get server capabilities request");

    PropertyBag bag = new PropertyBag();
    PropertyBag childbag = new PropertyBag();

    try {
      List exps = engine.getExportFormats();
      Iterator iter = exps.iterator();
      while(iter.hasNext()) {
        Object value = null;
        ReportExportFormat rfx = null;
        String name = (String)iter.next();
        if (name.equals("Rich Text Format(RTF)"))
        {
          value = null;
          rfx = ReportExportFormat.RTF;
        }
        else if (name.equals("Acrobat"))
        {
          value = null;
          rfx = ReportExportFormat.PDF;
        }
        else if (name.equals("MS Word"))
        {
          value = null;
          rfx = ReportExportFormat.MSWord;
        }
        if (null != rfx)
          childbag.put(rfx, value);
      }
      bag.put("ExportFormats", childbag);

      if (log.isInfoEnabled())
        log.info("successfully processed get server capabilities request");

      return bag;
    }
    catch (Throwable exp) {
        log.error("Exception while processing get server capabilities request", exp);
        ReportSDKException.throwReportSDKException( -2147467259, errorMessage(exp));
    }
    finally {
      this.touch();
    }
      return null; //should never get here
  }

  //moves all the applicable subreport functions here



  private void applySubreport( ISubreportRequestContext requestContext, Engine.RequestInfo rr) {

       // Without a subreport context, rr is left as the caller built it.
       if (requestContext == null)
          return;

       //need to set the current group path
       ITotallerNodeID reportPartID = requestContext.getTotallerNodeID();
       // A subreport request without a group path targets the subreport's root context.
       DataEngineContext dataEngineContext = DataEngineContext.DEFAULT;
       if (reportPartID != null) {
         IGroupPath groupPath = reportPartID.getGroupPath();
         if(groupPath !=null)
            dataEngineContext =  new DataEngineContext(new IntPath(groupPath.toIntArray()));
       }
       // The caller's context and page number become the parent values and the subreport's become
       // current, so they must be read from rr before being overwritten. Example: getPage for page
       // 3 with a subreport context for page 1 leaves page 1 current and page 3 as the parent.
       DataEngineContext ctx = rr.getDataEngineContext();
       rr.setDataEngineContext(dataEngineContext);
       rr.setParentDataEngineContext(ctx);

        //get offset and set the current screen point
       int x = requestContext.getXOffset();
       int y = requestContext.getYOffset();
       ScreenPoint point = new ScreenPoint(x,y);
       rr.setOffset(point);

       int cp = requestContext.getPageNumber();
       int np = rr.getPageNumber();
       rr.setPageNumber(cp);
       rr.setParentPageNumber(np);

       //get Subreport name and set the current subreport name
        rr.setSubreportName(requestContext.getSubreportName());
  }

  /**
   * Pushes client state into the engine: first the current values of all parameter fields in one
   * setParameterCurrentValues call, then database logons matched to tables by connection string.
   * Returns without change when the request has no report state.
   */
  private void applyReportState (IRequestContext requestInfo)  throws ReportSDKExceptionBase
  {

       IReportStateInfo reportState = requestInfo.getReportStateInfo();
       if (reportState == null){
          return;
       }
       //get field info;
       Fields fields = reportState.getParameterFields();
       if (fields != null)  //implies that there are parameter definitions
       {
          List pfList = new ArrayList();

          Iterator iter = fields.iterator();
          while(iter.hasNext()){
             Field field = (Field) iter.next();
             // Fields in the state that are not parameter fields are skipped.
             if (! (field instanceof ParameterField) ){
                continue;
             }
             ParameterField parameterField  = (ParameterField) field;
             Values values  = parameterField.getCurrentValues();
             List vlist = new ArrayList();
             for (int i = 0; i < values.size(); i++) {
                IValue value = values.getValue(i);
                 // Discrete values are converted directly; range values become a RangeValue whose
                 // ends are inclusive only when the matching bound type is inclusive. Values of
                 // any other kind are dropped.
                 if ((value) instanceof IParameterFieldDiscreteValue) {
                   IParameterFieldDiscreteValue dvalue=  (IParameterFieldDiscreteValue) value;
                   vlist.add(ValueConverter.toFormulaValue(parameterField.getType(), dvalue.getValue() ));
                 }
                 else if (value instanceof IParameterFieldRangeValue){
                   IParameterFieldRangeValue rValue = (IParameterFieldRangeValue) value;
                   CrystalValue vStart = ValueConverter.toFormulaValue(parameterField.getType(), rValue.getBeginValue());
                   CrystalValue vEnd = ValueConverter.toFormulaValue(parameterField.getType(), rValue.getEndValue());
                   try
                   {
                     FormulaValue rangeItem = RangeValue.fromStartAndEndValues((FormulaValue)vStart,(FormulaValue)vEnd,rValue.getLowerBoundType() == RangeValueBoundType.inclusive,rValue.getUpperBoundType() == RangeValueBoundType.inclusive);
                     vlist.add(rangeItem);
                   }
                   catch (IllegalArgumentException e)
                   {
                     // A range that the RangeValue factory rejects is reported as a
                     // ReportSDKException.
                     ReportSDKException.throwReportSDKException( -2147467259,e.getLocalizedMessage());
                   }
                 }

             } //end for i
             String strReportName = parameterField.getReportName();
             if(strReportName == null) strReportName="";
             // A parameter with no current values still gets an entry, with an empty list.
             pfList.add(new Engine.ParameterValues(parameterField.getName(), strReportName, vlist));


          } ///end while iter.hasNext
          try {
              engine.setParameterCurrentValues(pfList);

          } catch (EngineException e) {
              log.error("Exception while setting the current parameter values", e);
              // Engine errors while setting parameters get their own code, distinct from the one
              // for generic request failures.
              ReportSDKException.throwReportSDKException( -2147213303,  e.getLocalizedMessage(locale));
          }

        }  //end PF not null

        //database info
        ISubreportRequestContext context = requestInfo.getSubreportRequestContext();
        ConnectionInfos logOnInfo = reportState.getDatabaseLogOnInfos();
        if (logOnInfo != null) {
          // Each connection sent by the client is applied to every table whose normalized
          // connection string matches, so one entry can set the logon for several tables.
          for (int i=0; i<logOnInfo.size(); i++) {
            ConnectionInfo cf = (ConnectionInfo)logOnInfo.getConnectionInfo(i);
            PropertyBag bag = cf.getAttributes();
            try {

              // Main report tables are updated only when the request has no subreport context.
              if (context == null) {
                int n = engine.getNTables();
                for (int j=0; j<n; j++) {
                  TableInfo info = engine.getNthTable(j);
                  // A missing user name or password is passed as an empty string; server and
                  // database names come from the attribute bag.
                  if (sameConnection(cf, info.getDatabaseTable()))
                  engine.setNthTableLogOnInfo(j, (String)bag.get("Server Name"),
                  (String)bag.get("Database Name"),
                  cf.getUserName() ==null ?"":cf.getUserName(),
                  cf.getPassword() == null ?"":cf.getPassword());
                }

              }
              // traverse the full subreports list set the log on info for
              // subreports
              int numberOfSubreports = engine.getNSubreports();
              for (int j = 0; j < numberOfSubreports; j++) {
                Engine.SubreportInfo subrInfo = engine.getNthSubreportInfo(j);
                // A subreport is updated when it is not on demand, when there is no subreport
                // context, or when it is the named subreport; with no context every subreport,
                // including on-demand ones, is updated.
                if ((!subrInfo.isOnDemand()) || (context == null ||
                                           subrInfo.getName().
                                           equalsIgnoreCase(context.getSubreportName()))) {
                  engine.openSubreport(subrInfo.getName());
                  try {
                    int numTables = engine.getNTables();
                    for (int k = 0; k < numTables; k++) {
                      TableInfo info = engine.getNthTable(k);

                      if (sameConnection(cf, info.getDatabaseTable())) {
                        engine.setNthTableLogOnInfo(k,
                            (String) bag.get("Server Name"),
                            (String) bag.get("Database Name"),
                            cf.getUserName() == null ? "" : cf.getUserName(),
                            cf.getPassword() == null ? "" : cf.getPassword());
                      }
                    }
                  }
                  finally {
                    // Closed in finally so that each opened subreport is closed even when a table
                    // update fails.
                    engine.closeSubreport();
                  }
                }
              }

            }
            catch (Throwable ex) {
              log.error("Exception while setting the logon info", ex);
              // Any failure while setting logons is raised as a logon exception rather than a
              // generic one.
              ReportSDKLogonException.throwReportSDKLogonException( -2147467259, errorMessage(ex));
            }
         }
        }

  }


  /**
   * Returns true when any listed table is the same table. Entries whose comparison throws
   * QueryException are skipped, and an empty list gives false.
   */
  private boolean isAlreadyListed (List tableList, DatabaseTable db){
    int i = 0 ;
     for (int x = 0; x < tableList.size(); x++ ) {
       try {

        if (db.isSameTable((DatabaseTable)tableList.get(x), i ))
          return true;
        }
        catch(QueryException e){
          // try the next listed table
        }
     }
     return false;
  }

  /**
   * Compares the client's 'Connection String' attribute with the table's connection string after
   * normalizeConnection, ignoring case; a table whose connection string cannot be read never
   * matches.
   */
  private boolean sameConnection(ConnectionInfo cf, DatabaseTable table){
    PropertyBag bag = cf.getAttributes();
    String tableConnection = (String)bag.get("Connection String");
    try {
      return normalizeConnection(tableConnection).equalsIgnoreCase(normalizeConnection(table.getConnectionString()));
    }
    catch (QueryException e) {
      return false;
    }
  }

  /**
   * Makes connection strings comparable by dropping everything from the character before 'PreQE'
   * onward and emptying the User ID value. Example: 'DSN=x;User ID=bob;Pwd=p;PreQE=q' is cut to
   * 'DSN=x;User ID=bob;Pwd=p' and then becomes 'DSN=x;User ID=;Pwd=p'. A User ID value that is not
   * followed by ';' is kept.
   */
  private String normalizeConnection(String conn) {
    //strip off the PreQE part
    int indexPreQE = conn.indexOf("PreQE");

    if (indexPreQE != -1)
      conn = conn.substring(0, indexPreQE - 1);

    //drop the user id value
    String userid = "User ID=";
    int idIndex = conn.indexOf(userid);
    // Searching from idIndex finds the ';' that ends the User ID value; when User ID is absent,
    // the check below skips the replacement.
    int lastIndex = conn.indexOf(";", idIndex);
    if (idIndex != -1 && lastIndex != -1)
      conn = conn.substring(0, idIndex + userid.length()) + conn.substring(lastIndex);

    return conn;
  }

  /**
   * Builds an SQL ConnectionInfo with server, database, database DLL and connection string
   * attributes and no user name or password; the connection string is what sameConnection later
   * compares.
   */
  private ConnectionInfo toConnectionInfo(Engine.LogOnInfo logon){
    ConnectionInfo cf = new ConnectionInfo();
    cf.setKind(ConnectionInfoKind.SQL);
    PropertyBag bag = new PropertyBag();
    bag.put("Server Name", logon.getServerName());
    bag.put("Database Name",logon.getDatabaseName() );
    bag.put("Database DLL",logon.getDatabaseDll() );
    bag.put("Connection String",logon.getConnectionString());
    cf.setAttributes(bag);
    return cf;
  }



  /**
   * Rejects any name containing a colon or a '..' segment, split on either slash type.
   * 'sales/q1.rpt' passes, while 'C:x.rpt', 'a/../b.rpt' and 'a\..\b.rpt' are rejected; 'a..b.rpt'
   * passes because '..' must be a whole segment.
   */
  private static boolean leavesReportFolder(String fileName)
  {
    if (fileName.indexOf(':') != -1)
      return true;
    StringTokenizer strtok = new StringTokenizer(fileName, "\\/", false);
    while (strtok.hasMoreTokens())
    {
      if (strtok.nextToken().equals(".."))
        return true;
    }
    return false;
  }

  /**
   * Requests start here: an EXPIRED source or one without an engine raises ReportSourceExpired.
   * Otherwise status becomes PROCESSING, which keeps expireIfIdle from disposing the source until
   * touch runs.
   */
  private synchronized void checkUsable()  throws ReportSDKException
  {
    if ((status == EXPIRED) || engine == null)
    {
      EngineException e = new EngineException(messages, "ReportSourceExpired");
      log.error("Illegal attempt to use an expired report source", e);
      ReportSDKException.throwReportSDKException(-2147467259, e.getLocalizedMessage(locale));
    }
   status = PROCESSING;

  }

  /**
   * Ends a request: status returns to WAITING and the idle clock restarts. Most callers run it
   * from finally, so it also runs for failed requests.
   */
  private synchronized void touch() throws ReportSDKException
  {
    status = WAITING;
    lastUsedTime = System.currentTimeMillis();
  }


  /**
   * Reads the timeout and report location once, from the configuration resource found on the
   * thread's context class loader. A missing resource leaves requestLock null and reportFolder
   * empty.
   */
  private static void loadConfig()
  {
    String s = null;

    ClassLoader currentClassLoader =  Thread.currentThread().getContextClassLoader();
    configUrl = currentClassLoader.getResource(JPEReportSource.configFileName);
    if(configUrl == null)
    {
      log.error(new StringBuffer().append("Unable to locate ").append(JPEReportSource.configFileName).toString());
      return;
    }

    JPEReportSource.requestLock = LicenseManager.getInstance();

    s = readConfigValue("timeout");

    // Non-numeric values and values below 1 are ignored and the default is kept; ' 5 ' with spaces
    // is not trimmed, so it also fails to parse.
    if(! s.equals(""))
    {
      try
      {
        int i = Integer.parseInt(s);
        if(i >= 1)
        {
          timeoutMinutes = i;
        }
      }
      catch(NumberFormatException e)
      {
      }
    }

    if (log.isDebugEnabled())
      log.debug(new StringBuffer().append("Report source timeout is ").append(timeoutMinutes).append(" minute(s)").toString());

    // The report location is resolved relative to a 'lib' folder beside the configuration file.
    s = readConfigValue("reportlocation");
    if(s.equals(""))
    {
      log.error("Report location is not specified in the configuration file");
      reportFolder = "";
      return;
    }

    //turn the config URL into a simple folder name
    String configFolder = configUrl.getPath();
    int i = configFolder.indexOf(JPEReportSource.configFileName);
    // Cuts at the file name and one character before it, dropping the separator ahead of the name.
    configFolder = configFolder.substring(0,i-1);
    //convert to using forward slashes
    configFolder = StringUtil.replace(configFolder, "\\", "/");
    configFolder = ValueConverter.stripSuffix(configFolder, "/");
    configFolder = new StringBuffer().append(configFolder).append("/lib").toString();

    //now add the directory from our config file (the String s)
    StringTokenizer strtok = new StringTokenizer(s, "\\/", false);
    // '.' tokens are dropped and each '..' token is applied to configFolder through stripSuffix
    // instead of being appended; other tokens are appended with a leading '/'. Example: a config
    // path of /app/conf/CrystalReportEngine-config.xml with location 'reports/main' gives
    // configFolder /app/conf/lib and sb '/reports/main'.
    StringBuffer sb = new StringBuffer();
    while(strtok.hasMoreTokens())
    {
      s = strtok.nextToken();
      if (s.equals("..")) //then go up
      {
        configFolder =ValueConverter.stripSuffix(configFolder, "/");
      }
      else if(!s.equals("."))
      {
        sb.append("/");
        sb.append(s);
      }
    }

    StringBuffer sb1 = new StringBuffer();
    sb1.append(configFolder);
    if (sb.length()>0)
      sb1.append(sb.toString());
    // A trailing '/' is guaranteed because the constructor appends file names directly; the
    // example above yields /app/conf/lib/reports/main/.
    if(!(sb1.charAt(sb1.length()-1)=='/'))
      sb1.append("/");
    JPEReportSource.reportFolder = sb1.toString();

    if (log.isDebugEnabled())
      log.debug(new StringBuffer().append("Configured report directory is ").append(reportFolder).toString());

  }

  /**
   * Parses the whole configuration file on each call and returns the text of the first child of
   * the first node named s, matched ignoring case; a missing node, a missing file or a parse error
   * gives an empty string. External entities and external DTD loading are switched off before
   * parsing. An empty element such as <timeout/> has no first child, so the resulting
   * NullPointerException is caught and also gives an empty string.
   */
  static String readConfigValue(String s)
  {
    try
    {
      DocumentBuilderFactoryImpl dbfi = new DocumentBuilderFactoryImpl();
      DocumentBuilderFactory dbf = dbfi;
      // do not resolve external entities or DTDs
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      Document document = dbf.newDocumentBuilder().parse(configUrl.toExternalForm());
      Element e = document.getDocumentElement();

      Node n = findNode(e,s);
      if(n == null)
      {
        log.error(new StringBuffer().append("'").append(s).append("' node is missing from the configuration file").toString());
        return "";
      }
      else
      {
        return n.getFirstChild().getNodeValue();
      }
    }
    catch(FileNotFoundException ei)
    {
      log.error(new StringBuffer().append("Configuration file cannot be found: ").append(configUrl).toString());
    }
    catch(Exception e)
    {
      log.error("XML parsing error");
    }
    return "";
  }

  /**
   * Depth-first search in document order that checks a node before its children, so the first
   * match in the document wins, and an ancestor wins over its descendants; names are compared
   * ignoring case.
   */
  private static Node findNode(Node n, String s)
  {
    if(n == null)
    {
      return null;
    }
    else if (n.getNodeName().compareToIgnoreCase(s) == 0)
    {
      return n;
    }
    else
    {
      NodeList c = n.getChildNodes();
      for(int i = 0; i < c.getLength(); ++i)
      {
        Node t = findNode(c.item(i) , s);
        if(t != null)
          return t;
      }
    }

    return null;
  }


  /**
   * Prefers the localized text of a LocalizableException, then getMessage, and falls back to
   * toString when the message is null or empty, so a bare NullPointerException still yields a
   * non-empty message.
   */
  private String errorMessage(Throwable t)
  {
    String message = null;

    if (t instanceof LocalizableException) {
      message = ((LocalizableException)t).getLocalizedMessage(this.locale);
    }
    else {
      message = t.getMessage();
    }

    if (message == null || message.length() == 0) {
      message = t.toString();
    }

    return message;

  }

}
