/*
 * Wraps one loaded report document (PrintInfo) and serves viewer and export requests against it.
 * Most viewing methods share one main page formatter, which is created at load time when the
 * document has saved data, or otherwise by getPage or getTotalPageCount. getGroupTree, findText,
 * navigateToGroup and drillDownOnGraph use that formatter as it stands, so one of those creating
 * calls must come first. Any request with a drill target is turned into a subreport formatter by
 * getSubreportFormatter. Parameters, table logons and refresh change shared state (formatterStale,
 * formatterReady, currentSubreport) that later calls read. exportReport writes to the temp
 * directory, reads the file back into memory, and deletes it.
 */
package com.dranetor.reports.reportengineinterface;

import com.dranetor.reports.common.ReportObjectId;
import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.RecordProcessingException;
import com.dranetor.reports.common.ReportOpenOptions;
import com.dranetor.reports.common.DataSourceLoadException;
import com.dranetor.reports.common.encoding.EncodingWriter;
import com.dranetor.reports.common.encoding.EncodingException;
import com.dranetor.reports.common.io.MemoryOutputStream;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.dataengine.ViewContext;
import com.dranetor.reports.dataengine.RecordSet;
import com.dranetor.reports.dataengine.ReportRefresher;
import com.dranetor.reports.dataengine.MissingParameterValuesException;
import com.dranetor.reports.exportinterface.ICommonDestinationFormatOptions;
import com.dranetor.reports.exportinterface.ICommonPageExportFormatOptions;
import com.dranetor.reports.exportinterface.IDestinationExporter;
import com.dranetor.reports.exportinterface.IExportFormat;
import com.dranetor.reports.exportinterface.IFormat;
import com.dranetor.reports.exportinterface.IFormatExporter;
import com.dranetor.reports.exportinterface.IPageRange;
import com.dranetor.reports.exportinterface.exceptions.ExportException;
import com.dranetor.reports.exportinterface.exceptions.UnknownExportFormatException;
import com.dranetor.reports.formatter.formatter.TextSearcher;
import com.dranetor.reports.formatter.formatter.FormattingException;
import com.dranetor.reports.formatter.formatter.page.PageFormatterFactory;
import com.dranetor.reports.formatter.formatter.objectformatter.ChartFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.SubreportObjectFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.ObjectFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.ObjectHit;
import com.dranetor.reports.formatter.formatter.render.PageRenderer;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.queryengine.ITable;
import com.dranetor.reports.reportdefinition.ReportDataDefinition;
import com.dranetor.reports.reportdefinition.ParameterValueException;
import com.dranetor.reports.reportdefinition.PrintInfo;
import com.dranetor.reports.reportdefinition.ParameterFieldSet;
import com.dranetor.reports.reportdefinition.SearchOptions;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.totaller.DrillDownInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import org.apache.log4j.Logger;

/** 
 * The <code>Engine</code> class provides a convenient interface for rendering reports in Java. The class 
 * has been kept deliberately as simple as possible and provides a facade for loading, formatting and 
 * exporting reports.<p>
 * 
 * Many methods of the engine class are stateful and have long-lasting effects.
 * The {@link #getPage(EngineRequest)} and the {@link #exportReport(EngineRequest, ExportRequest)}
 * methods rely on a number of previous calls having been made on the engine class before they will 
 * work (see individual methods for more details)
 */


 
public class Engine {
    

    /**
     * Main document, set once by the constructor and closed and cleared by dispose. The other
     * public methods dereference it.
     */
    private PrintInfo reportDocument = null;
    /**
     * Shared formatter for the main report. getPage rebuilds it when it is stale, missing or has a
     * different view context, and refresh discards it. getSubreportFormatter always builds
     * subreport formatters from it.
     */
    private com.dranetor.reports.formatter.formatter.page.PageFormatter pageFormatter = null;
    /**
     * Loads exporters by class name and runs exports. It is built in the constructor only after
     * the document has loaded.
     */
    private com.dranetor.reports.formatter.export.ExportManager exportManager = null;
    /**
     * Static bundle shared by every Engine. Keys such as "ReportNotFound" select the localized
     * text carried by each EngineException.
     */
    private static CrystalResourcesFactory messages = EngineResources.getMessages();
    /**
     * Only getPage clears this flag, after it has built a formatter that sees the current
     * parameter values.
     */
    private boolean formatterStale = false; /* set when parameter values change before the page formatter is ready */
    /**
     * refresh also sets this to false. While it is true, needToLogOnServer("") answers false
     * without opening any tables.
     */
    private boolean formatterReady = false;  /* true when pageFormatter has been successfully opened*/
    /**
     * Set by openSubreport and cleared by closeSubreport. While it is set, getNTables, getNthTable
     * and the two log-on info methods act on this subreport instead of the main document.
     */
    private PrintInfo currentSubreport = null;
    private Logger logger = Logger.getLogger("com.dranetor.reports.reportengineinterface");
    /**
     * Used to localize the messages of formatting and record-processing errors before they are
     * placed in an EngineException.
     */
    private Locale locale;

    /**
     *  Load a report document
     *  
     * @param reportName Name of the report (.rpt) file to open
     * @param opts Options used to open the report
     * @param convertDateTimeValues Flag passed on to the report loader
     * @return The loaded report document
     * @throws FileNotFoundException Thrown if the supplied report cannot be found
     */
    public static PrintInfo LoadReportDocument(String reportName, ReportOpenOptions opts, boolean convertDateTimeValues) throws java.io.FileNotFoundException, DataSourceLoadException, EncodingException {
        // Loads a document with the default data engine context and creates no Engine. The caller
        // owns the result and can close it with CloseReportDocument.
        return PrintInfo.load(reportName, opts, convertDateTimeValues, com.dranetor.reports.dataengine.DataEngineContext.getDefault());

    }
    
    /**
     * The only public way to build an Engine. It always uses the default open options and passes
     * false for date-time conversion.
     */
    public static Engine NewEngine(String reportName,  Locale locale) throws EngineException {
        ReportOpenOptions opts = ReportOpenOptions.DEFAULT;
        return new Engine(reportName, opts, false, locale);
    }
    
    

    /**
     * Loads the document and builds the main formatter at once only if the report has saved data.
     * Load failures are wrapped in EngineException.
     */
    private Engine(String reportName, ReportOpenOptions opts, boolean convertDateTimeValues, Locale locale) throws EngineException {
        // The report name is the single message argument for both error keys used below.
        String args[] = { reportName };
        this.locale = locale;
        
        try  {
            reportDocument = PrintInfo.load(reportName, opts, convertDateTimeValues, com.dranetor.reports.dataengine.DataEngineContext.getDefault());
            // Saved data lets the report be formatted without querying. Otherwise formatter
            // creation waits for getPage, so setParameterCurrentValues and setNthTableLogOnInfo
            // can run before any formatting.
            if (reportDocument.getReportState().hasSavedData() == true) {
                pageFormatter = PageFormatterFactory.createPageFormatter(reportDocument.getReportDefinition(), ViewContext.DEFAULT);
                // Marking the formatter ready makes needToLogOnServer("") return false. It also
                // stops later parameter changes from setting formatterStale.
                this.formatterReady = true;   
                if (logger.isInfoEnabled()) logger.info("New page formatter created with default view context");
            }
            if (logger.isDebugEnabled()) logger.debug("Report "+reportName+" has been opened");
            // Reached only after a successful load, so a failed load never yields an engine with
            // an export manager.
            exportManager = new com.dranetor.reports.formatter.export.DefaultExportManager();
        }
        catch(FileNotFoundException e) {
            // A missing file is reported under the "ReportNotFound" key, with the original
            // exception kept as the cause.
            logger.error("The report file was not found");
            throw new EngineException(messages, "ReportNotFound", args, e);
        }
        catch(RecordProcessingException e) {
            // Any other record-processing failure during load becomes "ErrorLoadingReport", with
            // the cause kept.
            logger.error("Error loading report,",  e);  
            throw new EngineException(messages, "ErrorLoadingReport", args, e);
       }
    }
    
    
    /**
     * Counterpart of LoadReportDocument. It closes the given document and does not touch any
     * Engine.
     */
    public static void CloseReportDocument(PrintInfo reportDocument) {
        reportDocument.close();
    }


    /**
     *  Closes the current report document and clears references to the current page formatter and the 
     *  Export manager.
     */
    public void dispose() {           
    
    
        // The null check lets dispose run twice: the second call skips close because the field was
        // already cleared.
        if (this.reportDocument != null) {
            this.reportDocument.close();
        }
        this.reportDocument = null;
        this.pageFormatter = null;
        this.exportManager = null;
        logger.debug("Engine has been disposed");
        //set all refs to null so gc can dispose;
    }
    
    
    
    
    
    /**
     * Rebuilds the main formatter if needed, moves to the requested page, optionally drills into a
     * subreport, and renders the page into an in-memory stream. Example: pageNumber 3 with a drill
     * target and subreportPageNumber 2 moves the main formatter to page 3, finds the target object
     * there, builds a subreport formatter, moves it to its page 2, and renders that page with the
     * subreport's definition.
     */
    public InputStream getPage(EngineRequest request) throws EngineException {
        if (logger.isInfoEnabled()) logger.info("Engine.getPage request");  
     
        if (logger.isDebugEnabled() == true) {     
            // A non-zero subreportPageNumber only changes which message is logged; the drill
            // decision below depends on drillTarget.
            if (request.subreportPageNumber != 0) {
                logger.debug("Requesting page "+request.subreportPageNumber+ "of subreport "+request.subreportName);                         
            } else {
                logger.debug("Requesting page "+request.pageNumber);                
            } 
        }        
        
        try  {
            //make sure pageFormatter correctly initialized
            ViewContext viewContext = request.viewContext;
            // The formatter is rebuilt when parameters changed before it was ready, when none
            // exists yet or was discarded by refresh, or when the request's view context is not
            // equal to the one it was built with. A rebuild throws away the old formatter's paging
            // state.
            if (   (this.formatterStale == true) 
                   || (pageFormatter == null) 
                   || (pageFormatter.getFormattingContext().getViewContext().equals(viewContext) == false)   ) {
                // The new formatter is built from the request's view context, so later requests
                // with an equal context reuse it.
                pageFormatter = PageFormatterFactory.createPageFormatter(reportDocument.getReportDefinition(), viewContext);       
                // A fresh formatter already reflects the current parameter values, so the stale
                // flag is cleared and the ready flag set.
                this.formatterStale = false;
                this.formatterReady = true;
                if (logger.isDebugEnabled()) logger.debug("New page formatter created with view context: "+viewContext.toString());
            }
            //goto the correct page
            pageFormatter.gotoPage(request.pageNumber);
            //check if need to drill into a subreport, and if so move to the correct page
            com.dranetor.reports.formatter.formatter.page.FormattedPage rpage = pageFormatter.getCurrentPage();
            // Starts as the main definition and is swapped for the subreport's definition when
            // drilling, so the renderer always pairs a page with the definition that produced it.
            ReportDataDefinition reportDef = reportDocument.getReportDefinition();
            // drillTarget names an object on the main page found above; a null value means the
            // main page itself is rendered.
            if (request.drillTarget != null) {
                //drill down on subreport:
                com.dranetor.reports.formatter.formatter.page.PageFormatter subreportFormatter= getSubreportFormatter(rpage, request, pageFormatter.simulatesBandGrouping());
                //update current report, page, and rpage
                reportDef = subreportFormatter.getFormattingContext().getReportDefinition();
                // Subreport pages are numbered within the subreport formatter, separately from the
                // main report's pages.
                subreportFormatter.gotoPage(request.subreportPageNumber);                
                rpage = subreportFormatter.getCurrentPage();                
            }
            return renderPage(reportDef, rpage);
        }
        catch (RecordProcessingException e) {
            // Missing parameters are an expected client condition, so they are logged as a warning
            // rather than an error. Both cases still throw "ErrorFormattingPage" with the
            // localized message.
            if (needsParameterValues(e)) {
                logger.warn("The report requires parameter values that need to be supplied by the client before further processing", e);
            }
            else {
                logger.error("Error formatting page", e);
            }
            String args[] = {e.getMessage(locale)};
            throw new EngineException(messages, "ErrorFormattingPage", args, e);
        }
        catch (IOException e) {
            // Failures while writing the rendered page into the memory stream end up here under
            // the same message key.
            logger.error("Error encapsulating page", e);
            String args[] = {e.getLocalizedMessage()};
            throw new EngineException(messages, "ErrorFormattingPage", args, e);
        }
    }
    
    
    /**
     * An empty name means the main report. The method returns false early for saved data or a
     * ready formatter; otherwise it opens every table and inspects the failure. An unknown
     * subreport name throws "SubreportNotFound".
     */
    public boolean needToLogOnServer(String subreportName) throws EngineException {
        if (logger.isInfoEnabled()) logger.info("Engine.needToLogOnServer request");
        boolean needToLogon = false;  
        
        /* A report with saved data, or a main report whose page formatter is already open,
         * does not need a logon.
         */
        if (subreportName.equals("") == false) {
            // findSubreport matches names case-insensitively and returns null when nothing
            // matches.
            PrintInfo printInfo = findSubreport(subreportName);
            if (printInfo == null) {
                logger.error("Subreport '"+subreportName+"' not found");
                String args[] = {subreportName};
                throw new EngineException(messages, "SubreportNotFound", args);
            }
            if (printInfo.getReportState().hasSavedData() == true) {
                needToLogon = false;
                return needToLogon;
            }               
        } else {
            // Applies only to the main report: once its formatter is open, no table needs opening
            // to answer.
            if (this.formatterReady == true) {
                needToLogon = false;
                return needToLogon;
            }            
        }
          
        /* 
         * Otherwise try to open each table; a logon exception anywhere in the
         * cause chain means the client has to log on first.
         */

        ReportDataDefinition reportDef;
        // The second lookup for a subreport cannot return null, because the same name already
        // passed the check above.
        if (subreportName.equals("")) {
            reportDef = (ReportDataDefinition) reportDocument.getReportDefinition();
        } else {
            PrintInfo printInfo = findSubreport(subreportName);
            reportDef = (ReportDataDefinition) printInfo.getReportDefinition();                
        }
        com.dranetor.reports.reportdefinition.datainterface.TableCollection datafields = reportDef.getTables();
        // i is declared outside the loop so the catch block can still name the table whose open
        // threw, since the loop stops at that index.
        int i = 0;
        try {

            for (i = 0; i < datafields.getTableCount();  i++) {
                // Tables open in index order and the loop stops at the first failure, so later
                // tables are not tried.
                datafields.openTable(i, false);
            }
        } catch(com.dranetor.reports.reportdefinition.datainterface.TableOpenException e) {
            // Walks the cause chain starting from the TableOpenException. It steps only to causes
            // that are RecordProcessingException, so a logon failure reached through any other
            // cause type is not seen and the error is rethrown.
            Exception t = e;
            do {
                if( t instanceof LogonFailureException) {
                    //we need to do a logon
                    if (logger.isDebugEnabled()) {
                        String description = datafields.getTableDescription(i);                        
                        logger.debug("Need to logon for table "+description);
                    }
                    needToLogon = true;
                    return needToLogon;
                }
                Throwable tempT = t.getCause();
                
                if (tempT instanceof RecordProcessingException) 
                    t = (RecordProcessingException) tempT;
                else 
                    break;
            } while (true);   
            // A failure with no logon failure in the walked chain is rethrown wrapped, with the
            // original TableOpenException kept.
            throw new EngineException(e);     
        }  
        
        // Reached only when every table opened, meaning no logon is needed.
        return needToLogon;
    }
    
    
    /**
     * Returns the page count by asking the formatter to go to page Integer.MAX_VALUE and taking
     * the page number gotoPage returns. With a drill target, the count is of the subreport's
     * pages.
     */
    public int getTotalPageCount(EngineRequest request) throws EngineException {           
        if (logger.isInfoEnabled()) logger.info("Engine.getTotalPageCount request");
        try {
            // This starting value is always overwritten by one of the two branches below.
            int ret = java.lang.Integer.MAX_VALUE;
            // A formatter is created only if none exists, using the request's view context. Unlike
            // getPage, an existing formatter is reused even if its context differs or parameters
            // changed, and formatterReady is left untouched.
            if (this.pageFormatter == null)
                this.pageFormatter = PageFormatterFactory.createPageFormatter(reportDocument.getReportDefinition(), request.viewContext);
            if (request.drillTarget != null) {
            	// The main formatter must sit on the page holding the drill target, so
            	// getSubreportFormatter can find the object there.
            	this.pageFormatter.gotoPage(request.pageNumber);
            	com.dranetor.reports.formatter.formatter.page.PageFormatter subreportFormatter = getSubreportFormatter(pageFormatter.getCurrentPage(), request, pageFormatter.simulatesBandGrouping());
                ret = subreportFormatter.gotoPage(java.lang.Integer.MAX_VALUE);
            } else {
                ret = this.pageFormatter.gotoPage(java.lang.Integer.MAX_VALUE);
            }
            return ret;            
        }
        catch (FormattingException e) {
            logger.error("Error fetching total page count", e);
            String args[] = {e.getMessage(locale)};
            throw new EngineException(messages, "ErrorFetchingTotalPageCount", args);
        }
    }
    
    /**
     * Fetch the group tree of the currently viewed page.  This group tree details
     * the available groups of the currently viewed page.  This tree
     * is useful for navigating to specific groups on the report.
     * @param request The engine request identifying the page
     * @param treeRequest Group tree options
     * @return stream containing the encoded group tree
     * @throws EngineException Thrown if an error occurs fetching the group tree
     */
    public InputStream getGroupTree(EngineRequest request, GroupTreeRequest treeRequest) throws EngineException {
        if (logger.isInfoEnabled()) {
            logger.info("Engine.getGroupTree request");
        }

        // Buffer size handed to the EncodingWriter that encodes the group tree into the memory
        // stream.
        int bufferSize = 1360;
        MemoryOutputStream os = new MemoryOutputStream();
        EncodingWriter writer = new EncodingWriter(os, bufferSize);
        

        
        /* identify whether to encapsulate the GroupTree from the page currently viewed by the pageFormatter
         * or from a subreport drilldown */
        com.dranetor.reports.formatter.formatter.page.PageFormatter page = this.pageFormatter;

        // With a drill target, the tree comes from a subreport formatter built from the object on
        // the requested main page. Otherwise the main formatter is used on whatever page it is on.
        if (request.drillTarget != null) {
            try {              
                //drill down on subreport:
                this.pageFormatter.gotoPage(request.pageNumber);
                com.dranetor.reports.formatter.formatter.page.PageFormatter subreportFormatter = getSubreportFormatter(this.pageFormatter.getCurrentPage(), request, this.pageFormatter.simulatesBandGrouping());
                page = subreportFormatter;
            } 
            catch (FormattingException e) {
                logger.error("Error fetching group tree");
                String args[] = {e.getMessage(locale)};
                throw new EngineException(messages, "ErrorFetchingGroupTree", args);
            }                    
        }   
         
        try {        
            // Group, start level, end level and expanded levels are passed through from the tree
            // request unchanged.
            page.writeGroupTree(writer, treeRequest.group, treeRequest.startLevel, treeRequest.endLevel, treeRequest.expandedLevels);
            // Pushes whatever the writer still holds into os before the stream is taken; skipping
            // it could leave the tail of the encoding out.
            writer.flush();
            // The input stream is taken before os is closed, and the caller receives only that
            // stream.
            InputStream inStream = os.toInputStream();
            os.close();
            return inStream;
        } catch(EncodingException e) {
            logger.error("Error encapsulating group tree");
            String args[] = {e.getMessage(locale)};
            throw new EngineException(messages, "ErrorFetchingGroupTree", args);            
        } catch(IOException ie) {
            logger.error("Error encapsulating group tree");
            String args[] = {ie.getLocalizedMessage()};
            throw new EngineException(messages, "ErrorFetchingGroupTree", args);            
        }            
    }
    
    /**
     * Searches from pageOffset in the main report, or in a drilled subreport, and returns the
     * value on top of the result's page stack. It returns 0 when nothing matches, so callers must
     * read 0 as "not found".
     */
    public int findText(EngineRequest request, String searchText, int pageOffset, boolean matchCase, boolean matchWholeWord, boolean matchWithDigits) throws EngineException {
        if (logger.isInfoEnabled()) {
            logger.info("Engine.findText request");
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Searching for text '"+searchText+"'");
        }
        // The three match flags are packed into one SearchOptions and passed on to the searcher.
        SearchOptions opts = new SearchOptions(matchCase, matchWholeWord, matchWithDigits);
        com.dranetor.reports.formatter.formatter.SearchResult results = new com.dranetor.reports.formatter.formatter.SearchResult();
        // Without a drill target the search runs on the shared main formatter.
        com.dranetor.reports.formatter.formatter.page.PageFormatter page = this.pageFormatter;

        if (request.drillTarget != null) {
            try {
                //drill down on subreport:
                this.pageFormatter.gotoPage(request.pageNumber);
                com.dranetor.reports.formatter.formatter.page.PageFormatter subreportFormatter = getSubreportFormatter(this.pageFormatter.getCurrentPage(), request, this.pageFormatter.simulatesBandGrouping());
                page = subreportFormatter;
            } 
            catch (FormattingException e) {
                logger.error("Formatting error occured", e);
                throw new EngineException(e);
            }                 
        }
        TextSearcher textSearcher = new TextSearcher(page);
        // The searcher takes a stack of start positions; here it holds one element, the requested
        // page offset.
        Stack start = new Stack();
        start.push(new Integer(pageOffset));
        if (textSearcher.find(start, opts, searchText, results) == true) {
            // On success the top of results.pages is popped and returned, and any deeper entries
            // are ignored.
            Integer returnResult = (Integer) results.pages.pop();

            return returnResult.intValue();
        } else {
            return 0;
        }         
    }
    
    /**
     * Navigate to a specific group on the page defined by the request.
     * @param group the path of the group to navigate to
     * @param request The engine request identifying the page
     * @return the result of the navigation reported by the page formatter
     * @throws EngineException Thrown if the operation fails
     */
    public int navigateToGroup(GroupPath group, EngineRequest request) throws EngineException {
        // Navigation runs on the subreport formatter when a drill target is given; the value
        // returned is whatever the chosen formatter's navigateToGroup returns.
        if (logger.isInfoEnabled()) logger.info("Engine.navigateToGroup");
        try {
            if (request.drillTarget != null) {
                this.pageFormatter.gotoPage(request.pageNumber);
                com.dranetor.reports.formatter.formatter.page.PageFormatter subreportFormatter = getSubreportFormatter(pageFormatter.getCurrentPage(), request, pageFormatter.simulatesBandGrouping());
                return subreportFormatter.navigateToGroup(group);                
            } else {
                return pageFormatter.navigateToGroup(group);
            }
        }
        catch (FormattingException e) {
            // Group paths are logged before the localized formatting message is wrapped in
            // "ErrorNavigatingToGroup".
            logger.error("Error moving to group"+group.toString());
            String args[] = {e.getMessage(locale)};
            throw new EngineException(messages, "ErrorNavigatingToGroup", args);             
        }
    }
    
    /**
     *   Refresh the report data and discard the current page formatter so
     *   that the report is reformatted on the next request.
     */
    public void refresh() throws EngineException {
        // Reruns data retrieval for the main document and discards the formatter, so the next
        // getPage builds a new one over the new data.
        if (logger.isInfoEnabled()) logger.info("Engine.refresh request"); 
        try {            
            ReportRefresher rdr = new ReportRefresher(this.reportDocument);
            rdr.refresh();
            // These two lines run only if the refresh succeeded; after a failure the old formatter
            // stays in place.
            this.pageFormatter = null;
            // With the ready flag false, needToLogOnServer("") checks the tables again, and
            // parameter changes mark the formatter stale.
            this.formatterReady = false;
        }
        catch(RecordProcessingException e) {
            logger.error("Exception while attempting to refresh report ", e);
            String args[] = {e.getMessage(locale)};
            throw new EngineException(messages, "RefreshFailed", args);            
        }
    }
    
    /**
     * Drill into a graph on the page defined by the request.
     * @param request The engine request identifying the page
     * @param clientObjectID Identifies the chart object on the page
     * @return The drill down information, or <code>null</code> if the object is not a chart
     * @throws EngineException
     */
    public DrillDownInfo drillDownOnGraph(EngineRequest request, ReportObjectId clientObjectID) throws EngineException {  
        // Finds the object at clientObjectID on the requested page, or on the drilled subreport
        // page, and drills into it if it is a chart. Non-chart objects give null.
        if (logger.isInfoEnabled()) logger.info("Engine.drillDownOnGraph request");
        try {
            // The main formatter must be on the request's page both to find the drill target and
            // for the totals lookup below.
            this.pageFormatter.gotoPage(request.pageNumber);  
            com.dranetor.reports.formatter.formatter.page.FormattedPage rpage = this.pageFormatter.getCurrentPage();
            if (request.drillTarget != null) {
                com.dranetor.reports.formatter.formatter.page.PageFormatter subreportFormatter = getSubreportFormatter(rpage, request, pageFormatter.simulatesBandGrouping());
                subreportFormatter.gotoPage(request.subreportPageNumber);
                rpage = subreportFormatter.getCurrentPage();              
            }

            // The hit carries the object's formatter and its row and column position, both used
            // below.
            ObjectHit bgMap = rpage.findObject(clientObjectID);           

            ObjectFormatter o = bgMap.formatter;

            if (o instanceof ChartFormatter == false) return null;
            
            ChartFormatter chart = (ChartFormatter)o;                  
            // Totals always come from the main formatter at its current page, which is the
            // request's main page set above, even when the chart is in a subreport.
            DrillDownInfo totals = pageFormatter.getDrillDownInfo(this.pageFormatter.getCurrentPageNumber());
            // The chart is prepared with the same hit before drillDown is called with that hit's
            // row and column.
            chart.prepareDrillDown(bgMap);
            
            return chart.drillDown(bgMap.position.row, bgMap.position.column, totals);
        }
        catch (RecordProcessingException e) {
           logger.error("Error drilling down on chart");
           String args[] = {e.getMessage(locale)};
           throw new EngineException(messages, "ErrorDrillingDownOnChart", args);
        }
    }
    
    /**
     * Get a list of parameter fields of the main report and its subreports
     * @param getAllParameters <code>true</code> if the parameter fields of on-demand subreports
     * should be returned as well
     * @return An ArrayList containing the parameter fields
     */
    public List getParameterFieldsThatNeedValues(boolean getAllParameters) {
        // Collects the fields of the main report first, then of each subreport in index order,
        // with no filter on whether a value is already set. Example: three subreports with the
        // second on demand and getAllParameters false gives main, first and third.
        if (logger.isInfoEnabled()) logger.info("Engine.getParameterFields request");
        ArrayList parameters = new ArrayList();
        ParameterFieldSet pfd = this.reportDocument.getReportState().getParameterFields();
        parameters.addAll(pfd.getFields());
        ReportDataDefinition rdd = reportDocument.getReportDefinition();
        int nSubreports = rdd.getSubreportCount();
        for (int i = 0; i < nSubreports;  i++) {
            SubreportObject sreportDef = rdd.getSubreportObject(i);
            // On-demand subreports are skipped unless the caller asks for all parameters.
            if (sreportDef.isOnDemand() == false || getAllParameters == true) {
                pfd = sreportDef.getSubreportDocument().getReportState().getParameterFields();
                parameters.addAll(pfd.getFields());
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug(String.valueOf(parameters.size()) +" parameters fetched");
        }
        return parameters;        
    }
  
    /**
     * Set the parameter fields.
     * @param parameterFields A list of <code>ParameterValues</code> holding the parameter field values
     * @throws EngineException
     */
    
    public void setParameterCurrentValues(List parameterFields) throws EngineException {
        // Holds only the first ParameterValueException. The loop keeps going so every valid entry
        // is still applied, and the saved exception is thrown at the end. Example: with three
        // entries and the second invalid, the first and third are set and the second's error is
        // thrown.
        EngineException exception = null;
        if (logger.isInfoEnabled()) logger.info("Engine.setParameterCurrentValues request");
        
        for (int i = 0; i < parameterFields.size(); i++) {
            ParameterValues o = (ParameterValues)parameterFields.get(i);
            ParameterFieldSet pfDef = null;
            // An empty subreport name targets the main report's parameter set.
            if (o.subreportName.equals("") == true) {
                pfDef = this.reportDocument.getReportState().getParameterFields();
            } else {
                PrintInfo printInfo = findSubreport(o.subreportName);
                // An unknown subreport throws at once: entries before it stay applied, and entries
                // after it are not processed.
                if (printInfo == null) {
                    logger.error("Subreport '"+o.subreportName+"' not found");
                    String args[] = {o.subreportName};
                    throw new EngineException(messages, "SubreportNotFound", args);
                }
                pfDef = printInfo.getReportState().getParameterFields();
            }
            
            try {
                pfDef.setCurrentValues(o.parameterName, o.values);
                if (logger.isDebugEnabled()) logger.debug("Successfully set current value(s) for parameter '"+o.parameterName+"'");
                // Only while no formatter is ready is the flag raised, so getPage rebuilds before
                // formatting.
                if (!this.formatterReady) this.formatterStale = true;
            } catch(ParameterValueException e) {    
                logger.debug("Failed to set current value(s) for parameter '"+o.parameterName+"'");
                if (exception == null) exception = new EngineException(e);
            }
            
        }
            
        if (exception != null) {
            throw exception;
        }
    }
    
  /**
   * Exports the main report, or a drilled subreport, to a file in the temp directory through a
   * disk destination exporter and a format exporter named in the request. The file is then read
   * into memory and deleted, and its contents are returned as a stream.
   */
  public InputStream exportReport(EngineRequest request, ExportRequest exportRequest) throws EngineException {
      if (logger.isInfoEnabled()) logger.info("Handling export report request");
      // Index 0 is used to pick both the destination format and the page format.
      int formatIndex = 0;
      
      // Output goes to the JVM temp directory, which is also the base of the path read back after
      // export.
      String tempdir = System.getProperty("java.io.tmpdir");

      //export destination             
      String exportDestinationClass = "com.dranetor.reports.exporters.destination.disk.DiskExporter";
      // The disk destination is loaded by fully qualified class name; a null result means the
      // class could not be loaded.
      IDestinationExporter destinationExporter = (IDestinationExporter) exportManager.loadExporter(exportDestinationClass);
      if (destinationExporter == null) {
          logger.error("Failed to load "+exportDestinationClass);
          String args[] = {exportDestinationClass};
          throw new EngineException(messages, "FailedToLoadExporter", args);

      }
      
      // formatName is used as an exporter class name for loadExporter, and a null result is
      // treated the same way as above.
      IFormatExporter formatExporter = (IFormatExporter) exportManager.loadExporter(exportRequest.formatName);
      if (formatExporter == null) {
          logger.error("Failed to load format exporter "+exportRequest.formatName);
    	  String args[] = {exportRequest.formatName};
          throw new EngineException(messages, "FailedToLoadExporter", args);
      }
      
      try {
          // assuming only one format per destination
    	  IFormat exportFormat = destinationExporter.getNthExportFormat(formatIndex);
          // The destination's options are told to write into the temp directory.
          ICommonDestinationFormatOptions opts = (ICommonDestinationFormatOptions)destinationExporter.getFormatProperties(exportFormat.getFormatIndex());
          opts.setOutputDirectory(tempdir);
          
          int npageformats = formatExporter.getFormatCount();
          IExportFormat exportPageFormat = (IExportFormat) formatExporter.getNthExportFormat(formatIndex);
          ICommonPageExportFormatOptions exportPageFormatOptions = (ICommonPageExportFormatOptions) formatExporter.getFormatProperties(exportPageFormat.getFormatIndex());
          
          
          // The generated base name is used both to set the output file and later to rebuild the
          // path to read back.
          String fileName = ValueConverter.generateName(10);
          opts.setBaseFileName(fileName);
          
          // An empty range array exports the whole report through export(). Otherwise each range
          // is copied into the options by index; two ranges give setPageRangeCount(2) and then
          // slots 0 and 1.
          int nranges = exportRequest.pageRanges.length;
          if (nranges>0){
        	  exportPageFormatOptions.setPageRangeCount(nranges);
        	  for (int i = 0; i < nranges; i++)
        		  exportPageFormatOptions.setNthPageRange(exportRequest.pageRanges[i], i);
          }
          
          // Both exporters' options are registered with the manager before any export call runs.
          exportManager.setExportOptions(destinationExporter, exportFormat.getFormatIndex(), opts);
          exportManager.setExportOptions(formatExporter, exportPageFormat.getFormatIndex(), exportPageFormatOptions);
          
          int maxPageCountPerFile = 1;
          boolean forceMultiPageBreaks;
          com.dranetor.reports.formatter.formatter.page.PageFormatter exportFormatter = null;
          // A format that supports multiple wide pages gets an export formatter built with false;
          // any other gets true. The same value is later passed to getSubreportFormatter for a
          // drilled export.
          if (exportPageFormat.supportMultipleWidePages() == true) {
        	  forceMultiPageBreaks = false;
        	  exportFormatter = PageFormatterFactory.createExportFormatter(reportDocument.getReportDefinition(), request.viewContext, false);
          } else {
        	  forceMultiPageBreaks = true;
        	  exportFormatter = PageFormatterFactory.createExportFormatter(reportDocument.getReportDefinition(), request.viewContext, true);       	  
          }
          
          //drill down on subreport:
          if (request.drillTarget != null) {
              // The drill target is found on the export formatter's page. The subreport formatter
              // itself is still created through the main pageFormatter, which must already exist.
              exportFormatter.gotoPage(request.pageNumber);
        	  exportFormatter = getSubreportFormatter(exportFormatter.getCurrentPage(), request, forceMultiPageBreaks);
          }          
          
          if (nranges>0)
            exportManager.exportPages(exportFormatter, exportPageFormatOptions);
          else
        	exportManager.export(exportFormatter);
          
          // The path is the temp directory, a separator if it lacks a trailing one, then the base
          // name, a dot and the format's extension. For example, "/tmp", "abc" and "txt" give
          // "/tmp/abc.txt".
          StringBuffer filePath = new StringBuffer(tempdir);
          try {
              if (filePath.charAt(filePath.length() - 1) != File.separatorChar)
                  filePath.append(File.separatorChar);
              filePath.append(fileName); 
              filePath.append('.');
              filePath.append(exportPageFormat.getFileExtension());
              // The file is read into memory and then removed; the caller owns the returned
              // stream.
              FileInputStream in = new FileInputStream(filePath.toString());
              MemoryOutputStream out = new MemoryOutputStream();
              // The finally block closes the file and deletes it even when copying fails partway,
              // so no export file is left behind by this method.
              try {
                  // Copies the file in chunks into the memory stream until read returns -1.
                  byte[] buf = new byte[1360];
                  int n;
                  while ((n = in.read(buf)) != -1) {
                      out.write(buf, 0, n);
                  }
              } finally {
                  in.close();
                  new File(filePath.toString()).delete();
              }
              // The caller owns the returned stream, which depends on neither the deleted file nor
              // the closed output.
              InputStream result = out.toInputStream();
              out.close();
              return result;
 	      } catch (FileNotFoundException fnfe) {
	              logger.error("Failed to find exported file");
	              String args[] = {filePath.toString()};
	              throw new EngineException(messages, "ReportNotFound", args);
	      } catch (IOException ioe) {
	              logger.error("Failed to read exported file");
	              String args[] = {filePath.toString()};
	              throw new EngineException(messages, "ReportNotFound", args, ioe);
	      } 	      	  
      } catch (UnknownExportFormatException ex) {
          logger.error("Unknown export format ", ex);
    	  throw new EngineException(ex);
      } catch (FormattingException we) {
         // Export failures caused by missing parameters are logged as warnings, like in getPage.
         // The exception is always rethrown wrapped.
         if (needsParameterValues(we)) {
            logger.warn("The report requires parameter values that need to be supplied by the client before further processing", we);
         }
         else {
            logger.error("Failed to export report ", we);
         }
         throw new EngineException(we);
      } catch (ExportException ee) {
    	 // Handled exactly like the formatting failure above.
    	 if (needsParameterValues(ee)) {
    	    logger.warn("The report requires parameter values that need to be supplied by the client before further processing", ee);
    	 }
    	 else {
    	    logger.error("Failed to export report ", ee);
    	 }
         throw new EngineException(ee); 
      }     
  }
  
  public List getExportFormats() {
      // Returns exactly the list the export manager supplies.
      return exportManager.getExportFormats();
  }
 
  /**
   * @return The number of subreports in the loaded document
  */
  public int getNSubreports() {
    // Counts subreport objects in the main report's definition.
    return((ReportDataDefinition) reportDocument.getReportDefinition()).getSubreportCount();
  }
  
  /**
   * n indexes the main definition's subreport objects; the drillable flag is the object's
   * on-demand setting.
   */
  public SubreportInfo getNthSubreportInfo(int n) {
     SubreportObject sreportDef = ((ReportDataDefinition) reportDocument.getReportDefinition()).getSubreportObject(n);
     return new SubreportInfo(sreportDef.getSubreportName(), sreportDef.isOnDemand());    
  }
  
  public void openSubreport(String subreportName) throws EngineException {
      PrintInfo subReport = null;
      if (!subreportName.equals("")) {
      }
      // Lookup is case-insensitive and returns the first subreport whose name matches.
      subReport = findSubreport(subreportName); 
      if (subReport == null) {
          logger.error("Subreport '"+subreportName+"' not found");
          String args[] = {subreportName};
          throw new EngineException(messages, "SubreportNotFound", args);
      }
      if (logger.isDebugEnabled()) {
          logger.debug("Subreport '"+subreportName+"' is open");
      }
      
      // From here on, table and log-on calls target this subreport until closeSubreport runs.
      currentSubreport = subReport;
  }
  
  public void closeSubreport() {
      if (logger.isDebugEnabled()) {
          logger.debug("Subreport '"+currentSubreport.getName()+"' is closed");
      }
      // Clearing the field sends the table methods back to the main report.
      currentSubreport = null;
  }

  
  /**
   * Counts tables of the open subreport if one is set, otherwise of the main report.
   */
  public int getNTables() {
      if (logger.isInfoEnabled()) logger.info("Engine.getNTables request");
      
      ReportDataDefinition rdd = (ReportDataDefinition)getCurrentReport().getReportDefinition();
      com.dranetor.reports.reportdefinition.datainterface.TableCollection dfc = rdd.getTables();
      return dfc.getTableCount();
  }
  
  public ITable getNthTable(int n) {
      if (logger.isInfoEnabled()) logger.info("Engine.getNnthTable request");
      
      ReportDataDefinition rdd = (ReportDataDefinition)getCurrentReport().getReportDefinition();
      com.dranetor.reports.reportdefinition.datainterface.TableCollection dfc = rdd.getTables();
      return dfc.getTable(n);
  }
  
  /**
   * Fills five string buffers through getLogOnInfo, adds the table connection's string, and
   * returns them in one object. The schema buffer ends up in the owner field.
   */
  public ConnectionDetails getNthTableLogOnInfo(int n) throws EngineException {
      if (logger.isInfoEnabled()) logger.info("Engine.getNthTableLogOnInfo request");
      
      ReportDataDefinition rdd = (ReportDataDefinition)getCurrentReport().getReportDefinition();
      com.dranetor.reports.reportdefinition.datainterface.TableCollection dfc = rdd.getTables();
      
      StringBuffer server = new StringBuffer();
      StringBuffer database = new StringBuffer();
      StringBuffer username = new StringBuffer();
      StringBuffer password = new StringBuffer();
      StringBuffer schema = new StringBuffer();

      try {
          // The buffers are filled in place by the collection, which is why they are created empty
          // above.
          dfc.getLogOnInfo(n, server, database, username, password, schema);
          ITable tbl = dfc.getTable(n);
          String connstr = tbl.getConnection().getConnectionString();

          return new ConnectionDetails(server.toString(), database.toString(), username.toString(), password.toString(), 
                                            schema.toString(), connstr);

      } catch (com.dranetor.reports.reportdefinition.datainterface.TableLogOnException e) {
          logger.error("Exception while fetching table logon info");
          throw new EngineException(e);
      } catch (QueryEngineException e) {
          logger.error("Query engine exception occured while fetching connection string");
          throw new EngineException(e);           
      }
  }
  
  /**
   * Sets server, database, user and password for table n of the current report; the trailing true
   * is passed through unchanged.
   */
  public void setNthTableLogOnInfo(int n, String server, String database, String userName, String password) throws EngineException { 	  
      if (logger.isInfoEnabled()) logger.info("Engine.setNthTableLogOnInfo request");
      
      ReportDataDefinition rdd = (ReportDataDefinition)getCurrentReport().getReportDefinition();
      com.dranetor.reports.reportdefinition.datainterface.TableCollection dfc = rdd.getTables();
      
      try {
          dfc.setLogOnInfo(n, server, database, userName, password, true);
      } catch (com.dranetor.reports.reportdefinition.datainterface.TableLogOnException e) {
         throw new EngineException(e);
      }
  }
  
  /**
   * Finds the object named by request.drillTarget on the given page and requires its formatter to
   * carry a SubreportObject definition. It then builds a subreport formatter from the main
   * pageFormatter, using the object's record set and the request's drill view context.
   */
  private com.dranetor.reports.formatter.formatter.page.PageFormatter getSubreportFormatter(com.dranetor.reports.formatter.formatter.page.FormattedPage page, EngineRequest request, boolean simulateBandGrouping) throws EngineException, FormattingException {
     ViewContext drillViewContext = request.drillContext;
     ObjectFormatter drillObject = page.findObject(request.drillTarget).formatter;
      // This local reportDocument is the subreport object and hides the engine field of the same
      // name.
      SubreportObject reportDocument = getSubreportDefinition(drillObject);
      // Objects that are neither subreport nor section formatters give null here and are reported
      // as "CannotDrilldownOnObject".
      if (reportDocument == null) {
         logger.error("Unable to drilldown on subreport");
         throw new EngineException(messages, "CannotDrilldownOnObject");
      }
      // The subreport is formatted over the record set the drilled object supplies.
      RecordSet recordSet = drillObject.getRecordSet(true);
      return pageFormatter.createSubreportFormatter(reportDocument, recordSet, drillViewContext, false, simulateBandGrouping);
   
  }
  
  
  /**
   * Renders one formatted page with its definition through an EncodingWriter into memory. The
   * writer is flushed before the stream is taken, and the stream is returned after the output is
   * closed.
   */
  private InputStream renderPage(ReportDataDefinition rdd, com.dranetor.reports.formatter.formatter.page.FormattedPage page) throws RecordProcessingException, IOException {
      //extract page from formatter    
      int bufferSize = 1360;
      MemoryOutputStream os = new MemoryOutputStream();
      EncodingWriter writer = new EncodingWriter(os, bufferSize);
      new PageRenderer(rdd, writer, page).render();
      writer.flush();
      InputStream inStream = os.toInputStream();
      os.close();
      return inStream;
  }
  
  /**
   * Linear, case-insensitive search over the main document's subreports. It returns the first
   * match, or null when none matches.
   */
  private PrintInfo findSubreport(String subreportName) {
      int count = reportDocument.getSubreportCount();
      for (int i = 0; i < count;  i++) {
        PrintInfo printInfo = reportDocument.getSubreport(i);                
        if (subreportName.equalsIgnoreCase(printInfo.getName())) {
            return printInfo;
        }
     }  
     return null;
  }

  
  /**
   * Both subreport and section formatters have their definition cast to SubreportObject; any other
   * formatter gives null.
   */
  private SubreportObject getSubreportDefinition(ObjectFormatter so) {
      if (so instanceof SubreportObjectFormatter) {
         return (SubreportObject) ((SubreportObjectFormatter) so).getDefinition();
      }
      else if (so instanceof com.dranetor.reports.formatter.formatter.objectformatter.SectionFormatter) {
         return (SubreportObject) ((com.dranetor.reports.formatter.formatter.objectformatter.SectionFormatter) so).getDefinition();
      }
      return null;
   }
  
  /**
   * Returns the open subreport when one is set, otherwise the main document.
   */
  private PrintInfo getCurrentReport() {
      if (currentSubreport != null) {
          return currentSubreport;
      }
      return reportDocument;
  }
  
  /**
   * Walks the cause chain looking for MissingParameterValuesException, stepping only through
   * causes that are RecordProcessingException. Example: a FormattingException caused by a record
   * error caused by a missing-parameter error returns true on the third pass, provided each link
   * is a RecordProcessingException.
   */
  private boolean needsParameterValues(RecordProcessingException e) {
      Throwable t = e;
      do {
        if ((t instanceof MissingParameterValuesException) == true) {
            return true;
        }
        Throwable tempT = t.getCause();
        if (tempT instanceof RecordProcessingException) {
           t = (RecordProcessingException) tempT;
        } else {
           return false;
        }
      } while (true);   
  }
  

   /**
    * Mutable request holder whose fields Engine reads directly. The defaults are page 0, default
    * view and drill contexts, no drill target, no subreport name and subreport page 0.
    */
   public static class EngineRequest {   
       private ViewContext viewContext = ViewContext.DEFAULT;
       private ViewContext drillContext = ViewContext.DEFAULT;
       private int pageNumber = 0;
       /**
        * Null means no drill; when set, it names the subreport or section object on the main page
        * to drill into.
        */
       private ReportObjectId drillTarget = null;
       /**
        * Inside Engine this is read only for logging in getPage and through its getter.
        */
       private String subreportName = "";
       /**
        * Page within the drilled subreport, used by getPage and drillDownOnGraph.
        */
       private int subreportPageNumber = 0;

       /**
        * @param viewContext  The viewcontext
        */
       public void setViewContext(ViewContext viewContext) {
           this.viewContext = viewContext;
       }

       /**
        * @param drillContext  The drillcontext
        */
       public void setDrillContext(ViewContext drillContext) {
           this.drillContext = drillContext;
       }

       /**
        * @param pageNumber  The pageNumber
        */
       public void setPageNumber(int pageNumber) {
           this.pageNumber = pageNumber;
       }

       /**
        * @param subreportName  The subreportName
        */
       public void setSubreportName(String subreportName) {
           this.subreportName = subreportName;
       }

       /**
        * @param subreportPageNumber  The subreportPageNumber
        */
       public void setSubreportPageNumber(int subreportPageNumber) {
           this.subreportPageNumber = subreportPageNumber;
       }

       /**
        * @param drillTarget  The drillTarget
        */
       public void setDrillTarget(ReportObjectId drillTarget) {
           this.drillTarget = drillTarget;
       }

       /**
        * @return Returns the pageNumber.
        */
       public int getPageNumber() {
           return pageNumber;
       }

       /**
        * @return Returns the subreportName.
        */
       public String getSubreportName() {
           return subreportName;
       }
       
       public ViewContext getViewContext() {
           return viewContext;
       }
       
       public ViewContext getDrillContext() {
           return drillContext;
       }
   }
   
   /**
    * Immutable parameters for getGroupTree. The expandedLevels array is stored as given, so
    * changes the caller makes to it are seen.
    */
   public static class GroupTreeRequest {
       private final GroupPath group;
       private final int startLevel;            	  
       private final int endLevel;
       private final int [] expandedLevels;
       
       public GroupTreeRequest(GroupPath group, int startLevel, int endLevel, int [] expandedLevels) {
           this.group = group;
           this.startLevel = startLevel;
           this.endLevel = endLevel;
           this.expandedLevels = expandedLevels; 
       }        
   }   
   
   /**
    * A start and end page pair handed to the format exporter's page range options.
    */
   public static class PageRange implements IPageRange{
		private final int sp;
		private final int ep;
	
	    public PageRange(int sp, int ep) {
	        this.sp = sp;
	        this.ep = ep;
	     }		
		
		public int getStartValue() {
			return sp;
		}
	
		public int getEndValue() {
			return ep;
		}   
	 }
   
	 /**
	  * Export request whose range array is copied, so later changes to the caller's array do not
	  * affect it. An empty array makes exportReport export the whole report.
	  */
	 public static class ExportRequest {
	        private final IPageRange[] pageRanges;
	        private final String formatName;
	        
	        public ExportRequest(String formatName, IPageRange[] pageRanges) {
	            this.formatName = formatName;
	            this.pageRanges = new IPageRange[pageRanges.length];
	            System.arraycopy(pageRanges, 0, this.pageRanges, 0, pageRanges.length);
	        }

	 }
   
    
    /**
     * One parameter assignment for setParameterCurrentValues. An empty subreport name means the
     * main report, and the values list is stored as given.
     */
    public static class ParameterValues {
        private final String parameterName, subreportName;
        private final List values;

        public ParameterValues(String parameterName, String subreportName, List values) {
            this.parameterName = parameterName;
            this.subreportName = subreportName;
            this.values = values;
        }        
    }
    
    /**
     * Name and drillable flag of one subreport, where drillable holds the subreport object's
     * on-demand setting.
     */
    public static class SubreportInfo {
    	private final String name;
    	private final boolean drillable;
    
    	public SubreportInfo(String name, boolean drillable) {
    		this.name = name;
    		this.drillable = drillable; 
    	}
    	/**
    	 * @return Returns the subreportName.
    	 */
    	public String getName() {
    		return name;
    	}
    
        /**
         * @return Returns true if the subreport is drillable.
         */
        public boolean isDrillable() {
            return drillable;
        }    
    }
    
    /**
     * Log-on details of one table, as returned by getNthTableLogOnInfo. The owner field carries
     * the schema value from the table collection.
     */
    public static class ConnectionDetails {
        private final String server;
        private final String database;
        private final String userName;
        private final String password;
        private final String owner;
        private final String connectionString;
        
        public ConnectionDetails(String server, String database, String userName, String password,
                String owner, String connectionString) {
            this.server = server;
            this.database = database;
            this.userName = userName;
            this.password = password;
            this.owner = owner;
            this.connectionString = connectionString;
        }
            
        /**
         * @return Returns the server.
         */
        public String getServer() {
            return server;
        }
        /**
         * @return Returns the userName.
         */
        public String getUserName() {
            return userName;
        }
        /**
         * @return Returns the owner.
         */
        public String getOwner() {
            return owner;
        }
        /**
         * @return Returns the database.
         */
        public String getDatabase() {
            return database;
        }
        /**
         * @return Returns the password.
         */
        public String getPassword() {
            return password;
        }
        /**
         * @return Returns the connectionString.
         */
        public String getConnectionString() {
            return connectionString;
        }
    }
   
}
