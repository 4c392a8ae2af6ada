/*
 * Answers report viewing requests for one report document: formatted pages, group trees,
 * navigation to groups and report parts, last-page and text searches, chart drilldowns, flash
 * preview data and background page formatting. Each request builds a PageViewContext, and
 * getPageFormatter turns it into a page formatter positioned on the requested main report or
 * subreport page. The field pageFormatter is cached across calls and rebuilt only when it is null,
 * the report has changed, it reports itself invalid or its view context differs. Results go back
 * as encapsulated page bytes, HTML render results, decimal page-number text or PropertyBags. Long
 * tasks are split into start and continue calls that share an ITaskState.
 */
package com.torvevia.reports.sdk.requesthandler;

import com.torvevia.report.htmlrender.ReportHTMLRenderResult;
import com.torvevia.report.htmlrender.ReportHTMLRendererFactory;
import com.torvevia.report.htmlrender.ReportHTMLRendererOptions;
import com.torvevia.reports.sdk.JRCAdapterResources;
import com.torvevia.reports.sdk.builder.EROMParameterFieldBuilder;
import com.torvevia.reports.sdk.internal.ExecutionContext;
import com.dranetor.proxy.remoteagent.FetchReportPartRequest;
import com.dranetor.proxy.remoteagent.FetchReportViewingRequest;
import com.dranetor.proxy.remoteagent.RefreshDataRequest;
import com.dranetor.reports.common.A.h;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.ExceptionFactory;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.MissingParameterValuesException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.VisualizationRegion;
import com.dranetor.reports.common.collection.IntegerPairArray;
import com.dranetor.reports.common.encapsulation.DebugInformation;
import com.dranetor.reports.common.filemanagement.RandomAccessMemoryFile;
import com.dranetor.reports.common.progress.ITaskState;
import com.dranetor.reports.common.progress.ITaskStateInternal;
import com.dranetor.reports.common.progress.TaskState;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.dataengine.DataEngineResources;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.dataengine.DiscardSavedDataCommand;
import com.dranetor.reports.dataengine.IFetchContextNode;
import com.dranetor.reports.dataengine.IReportContextNode;
import com.dranetor.reports.dataengine.IReportViewInfo;
import com.dranetor.reports.dataengine.SectionInstance;
import com.dranetor.reports.dataengine.ViewContext;
import com.dranetor.reports.formatter.formatter.FindTextHandler;
import com.dranetor.reports.formatter.formatter.FindTextResults;
import com.dranetor.reports.formatter.formatter.GroupPathUtil;
import com.dranetor.reports.formatter.formatter.IXGroupPath;
import com.dranetor.reports.formatter.formatter.LastPageHandler;
import com.dranetor.reports.formatter.formatter.NavigationResult;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulatedPageArchive;
import com.dranetor.reports.formatter.formatter.lightmodel.XGroupPath;
import com.dranetor.reports.formatter.formatter.objectformatter.FlashPreviewDataEvaluator;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedVisualizationObject;
import com.dranetor.reports.formatter.formatter.objectformatter.HitTestInfo;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.ReportPartInfo;
import com.dranetor.reports.formatter.formatter.paginator.IFormattedPage;
import com.dranetor.reports.formatter.formatter.paginator.IPageFormatter;
import com.dranetor.reports.formatter.formatter.paginator.PageFormattingManager;
import com.dranetor.reports.formatter.formatter.paginator.ReportPartFetchOptions;
import com.dranetor.reports.formatter.formatter.paginator.ReportPartsFormatter;
import com.dranetor.reports.reportdefinition.FindTextOptions;
import com.dranetor.reports.reportdefinition.FlashObject;
import com.dranetor.reports.reportdefinition.IDataSource;
import com.dranetor.reports.reportdefinition.IParameterManager;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.sdk.occa.report.data.IGroupPath;
import com.dranetor.sdk.occa.report.definition.visualization.CVOMUtils;
import com.dranetor.sdk.occa.report.lib.ByteArray;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKExceptionBase;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Stack;

public class ReportViewingRequestHandler extends RequestHandlerBase
{
	/**
	 * Key in the speculative-processing task state under which the next page number to format is
	 * kept between continue calls.
	 */
	private static final String
		STATE_KEY_SPECULATIVE_PROCESSING_CURRENT_PAGE = "currentPage";

	/**
	 * Step size for speculative processing: the first target page is 5 and each successful
	 * continue call adds 5 more.
	 */
	private static final int
		SPECULATIVE_PROCESSING_PAGE_FORMATTING_GRANULARITY = 5 // pages
		;

	/**
	 * Formatter shared by every request handled here. It is set by getPageFormatter and
	 * handleNavigateToReportPart and cleared by handleRefreshRequest. Null means the next request
	 * must build a new one, and it also stops speculative processing.
	 */
	private IPageFormatter pageFormatter = null;

	/**
	 * Creates a handler bound to the given document; the constructor is private, so this is the
	 * only way to get one.
	 */
	public static ReportViewingRequestHandler newHandler (ReportDocument document)
	{
		return new ReportViewingRequestHandler (document);
	}

	private ReportViewingRequestHandler (ReportDocument document)
	{
		super (document);
		
		if (logger.isDebugEnabled())
		{
			logger.debug ("PageViewRequestHandler has been successfully created");
		}
	}
	
	public void handleRefreshRequest (RefreshDataRequest refreshRequest) throws CrystalException
	{
		// Saved data is discarded first, then the cached formatter is dropped so that the next
		// request formats against fresh data rather than reusing pages from before the refresh.
		performCommand (DiscardSavedDataCommand.CreateCommand (mainReportDocument, true));
		pageFormatter = null;
	}

	/**
	 * Formats the requested page, encapsulates it into bytes and returns either those bytes or,
	 * when the request asks for it, an HTML rendering of them.
	 */
	public IXMLSerializable handlePageRequest (FetchReportViewingRequest pageRequest, ExecutionContext context)
			throws CrystalException, ReportSDKException, ReportSDKExceptionBase
	{
		PageViewContext pageViewContext = ViewingUtils.buildPageViewContext (pageRequest, mainReportDocument);
		if (logger.isDebugEnabled())
		{
			// Dump out which page the request wants
			String sSubreportName = pageViewContext.getSubreportName();
			// An empty subreport name means the request targets the main report, so only the main
			// page number is logged.
			if (!"".equals (sSubreportName))
			{
				logger.debug ("Requesting page "+pageViewContext.getSubreportPageNumber()+" of subreport "+sSubreportName);
			}
			else
			{
				logger.debug ("Requesting page "+pageViewContext.getPageNumber());
			}
		}
		
		try
		{
			// Paginate the requested page from the ReportDocument
			final boolean countIsEstimate = pageRequest.IsAllowIncompletePageCount();
			final IPageFormatter pf = getPageFormatter (pageViewContext);
			IFormattedPage page = pf.formatPage (countIsEstimate);
			DebugInformation debugInfo = null;

			// Debug information is built only when the static EPF debug switch is on; otherwise
			// null is passed and the page is encapsulated without it.
			if (DebugInformation.useEPFDebugInfo())
			{
				debugInfo = generateEPFDebugInfo (context, pageRequest, pf);
			}

			ByteArray epf = encapsulatePage (pf.getViewInfo(), page, debugInfo);
			
			// The EPF bytes are always produced first, because the HTML renderer reads them as its
			// input stream.
			return pageRequest.isFetchPageAsHTML() ? renderPageAsHTML (pageRequest, page, epf) : epf;
		}
		catch (java.io.IOException e)
		{
			// An IOException from encapsulation or HTML rendering is logged and rethrown as a
			// GeneralException that carries its localized message as the only argument.
			logger.error ("Error encapsulating page", e);
			String[] args = { e.getLocalizedMessage() };
			throw new GeneralException ("JRC00001865", "", JRCAdapterResources.getFactory(), "ErrorFormattingPage", args);
		}
	}

	private ReportHTMLRenderResult renderPageAsHTML (FetchReportViewingRequest pageRequest, IFormattedPage page, ByteArray epf)
			throws ReportSDKException, IOException, ReportSDKExceptionBase
	{
		// Reports containing flash objects are not rendered; the result then carries only the EPF
		// bytes, so the caller still gets the page.
		if (!canRenderPageAsHTML())
		{
			ReportHTMLRenderResult renderResult = new ReportHTMLRenderResult();
			renderResult.setEPF (epf);
			return renderResult;
		}

		ReportHTMLRendererOptions options = pageRequest.getHTMLRenderingOptions();

		return ReportHTMLRendererFactory.getRenderer().render (new ByteArrayInputStream (epf.getBytes()), options);
	}

	private boolean canRenderPageAsHTML()
	{
		// The main report definition is checked first; any flash object there rules out HTML
		// rendering without looking at subreports.
		if (mainReportDocument.getReportDefinition().getNFlashObjects() > 0)
		{
			return false;
		}

		int nSubreportDocuments = mainReportDocument.getNSubreportDocuments();
		// Every subreport document is checked in turn and the first one with a flash object
		// returns false; with no subreports only the main check applies.
		for (int i = 0; i < nSubreportDocuments; i++)
		{
			IReportDefinition subreportDefinition = mainReportDocument.getNthSubreportDocument (i).getReportDefinition();

			if (subreportDefinition.getNFlashObjects() > 0)
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns a Pageable from the formatter for printing or export; the booleans, paper and page
	 * numbers are passed through unchanged to the formatter.
	 */
	Pageable getPageable(boolean pagesShouldBeEMFable, boolean combineTopAndBottomParts,
						 boolean useSingleWidePages, Paper paper, FetchReportViewingRequest pageRequest,
						 IntegerPairArray priorPageNumbers, int nextPageNumber)
			throws CrystalException
	{
		// With no request, a default PageViewContext is used, so the main report view is the one
		// positioned and returned.
		PageViewContext pageViewContext = pageRequest == null ? PageViewContext.create() : ViewingUtils.buildPageViewContext(pageRequest,mainReportDocument);

		IPageFormatter pf = getPageFormatter (pageViewContext);
		Pageable pageable = pf.getPageable(pagesShouldBeEMFable, combineTopAndBottomParts, useSingleWidePages, paper,
										   priorPageNumbers, nextPageNumber );
		return pageable;
	}
	
	/**
	 * Writes the group tree for the requested view into an in-memory file and returns its bytes.
	 */
	public ByteArray handleGroupTreeRequest ( FetchReportViewingRequest fetchGroupTreeRequest,
									ExecutionContext context ) throws CrystalException
	{
		// Retrieve the group tree from the ReportDocument and send it to the client
		final IPageFormatter pf = getPageFormatter ( ViewingUtils.buildPageViewContext ( fetchGroupTreeRequest,
																						 mainReportDocument ) );

		// Allocate RandomAccessMemoryFile and h objects.
		// If the size of the group tree was larger, this could be a temp EPF file.
		RandomAccessMemoryFile mem = new RandomAccessMemoryFile();
		int bufSize = 1360;
		h epfWriter = new h ( mem, bufSize );
		
		// Retrieve all the data into the EPF file
		int startChildNumber = fetchGroupTreeRequest.getStartChildNumber();
		// The start child number and level count are read from the request and passed unchanged to
		// fetchGroupTree to select which part of the tree is written.
		int nodeLevelsBelowPath = fetchGroupTreeRequest.getNumberOfLevelPastRoot();
		int[] totallerGroupPathArray;
		IGroupPath totallerGroupPath = fetchGroupTreeRequest.getTotallerBranch();
		// The SDK group path is turned into an int array here and into an internal GroupPath at
		// the fetch; a missing totaller branch stays null all the way through.
		if(totallerGroupPath != null)
			totallerGroupPathArray = totallerGroupPath.toIntArray();
		else
			totallerGroupPathArray = null;
		// Passed to fetchGroupTree as an output array with a fixed length of 25; its contents are
		// not read afterwards.
		int[] returnPathsArray = new int[25];
		DebugInformation debugInfo = null;

		if (DebugInformation.useEPFDebugInfo())
		{
			debugInfo = generateEPFDebugInfo (context, fetchGroupTreeRequest, pf);
		}

		try
		{
			pf.fetchGroupTree(epfWriter, totallerGroupPathArray != null ? new GroupPath(totallerGroupPathArray) : null, startChildNumber, nodeLevelsBelowPath, returnPathsArray, debugInfo);
			
			// epfWriter is closed before mem's input stream is taken, and the bytes are then read
			// from mem.
			epfWriter.close();
			
			// Convert the EPF file into an ByteArray
			InputStream epfInputStream = mem.getInputStream();
			mem.close();
			
			// The byte array is sized from available() and filled by a single read, so the result
			// holds exactly the number of bytes the stream reports at that moment.
			final int dataSize = epfInputStream.available();
			byte data[] = new byte[dataSize];
			epfInputStream.read(data);
			
			return new ByteArray(data);
		}
		catch (java.io.IOException e)
		{
			logger.error ("Error encapsulating group tree");
			String[] args = { e.getLocalizedMessage() };
			// An IOException while writing or reading the tree becomes a GeneralException with the
			// localized message as its argument.
			throw new GeneralException ("JRC00001867", "", JRCAdapterResources.getFactory(), "ErrorFetchingGroupTree", args);
		}
	}

	public ByteArray handleNavigateToGroupRequest (FetchReportViewingRequest moveToGroupRequest) throws CrystalException
	{	
		// Tell the ReportDocument to move to the next EncapsulatedPage the indicates the data
		// associated with the requested group is present.  And return a page number to the client
		IPageFormatter pf = getPageFormatter (ViewingUtils.buildPageViewContext (moveToGroupRequest, mainReportDocument));
		
		// The search path is dereferenced without a null check, so a navigate request must carry
		// one.
		final IGroupPath searchPath = moveToGroupRequest.getSearchPath();
		// moveToGroupPath both moves the formatter and returns the page on which the group's data
		// appears.
		final int pageNumber = pf.moveToGroupPath (new GroupPath (searchPath.toIntArray()));
		
		// The page number goes back as its decimal text in the platform default charset; for
		// example page 12 becomes the two bytes of "12".
		byte[] pageNumberData = Integer.toString (pageNumber).getBytes();
		return new ByteArray (pageNumberData);
	}
	
	/**
	 * Starts the last-page search on the formatter for the requested view; the returned state is
	 * then driven by repeated findLastPageContinue calls.
	 */
	public ITaskState findLastPageStart (FetchReportViewingRequest requestMsg) throws CrystalException
	{
		PageViewContext pageViewContext = ViewingUtils.buildPageViewContext (requestMsg, mainReportDocument);
		if (logger.isDebugEnabled())
		{
			logger.debug ("Starting to find lastpage number");
		}

		IPageFormatter pf = getPageFormatter (pageViewContext);
		return LastPageHandler.findLastPageStart (pf);
	}

	public ByteArray findLastPageContinue (ITaskState state) throws CrystalException
	{
		// Each call advances the search by one slice of work recorded in the state.
		LastPageHandler.findLastPageContinue (state);

		ByteArray epf = null;
		// Null is returned while the search is unfinished, so callers keep calling until they get
		// the page number text.
		if (state.isFinished())
		{
			int lastPageNumber = LastPageHandler.getResult (state);
			byte[] pageNumberData = Integer.toString (lastPageNumber).getBytes();
			epf = new ByteArray (pageNumberData);
		}

		return epf;
	}

	/**
	 * Starts a text search from the requested page; searchContinue must be called with the
	 * returned state until it finishes.
	 */
	public ITaskState searchStart (FetchReportViewingRequest requestMsg) throws CrystalException
	{
		String searchString = requestMsg.getSearchString();
		if (logger.isDebugEnabled())
		{
			logger.debug ("Searching for text '"+searchString+"'");
		}

		int pageNumber = 0;
		int subreportPageNumber = 0;
		// Only the search direction comes from the request; the other two options are fixed to
		// false.
		boolean forward = requestMsg.IsSearchForward();

		// For now, hard code this to not do case-insensitive and wrap-around search
		// as part of an actual text search
		FindTextOptions findTextOptions = new FindTextOptions (false, false, forward);

		PageViewContext pageViewContext = ViewingUtils.buildPageViewContext (requestMsg, mainReportDocument);

		IPageFormatter pf = getPageFormatter (pageViewContext);

		// Now create the result parameters that I will use to communicate back to the sender
		Stack resultState = new Stack();

		// The page the search starts from
		resultState.push (requestMsg.getPageN());


		return FindTextHandler.searchStartInitialize (pf, mainReportDocument.getWorkerProgress(), resultState,
													  findTextOptions, searchString);
	}

	public ByteArray searchContinue (ITaskState stateInternal) throws CrystalException
	{
		ITaskStateInternal state = (ITaskStateInternal)stateInternal;
		FindTextHandler.searchContinue (state);

		ByteArray epf = null;
		if (state.isFinished())
		{
			FindTextResults ftr = FindTextHandler.getResults (state);
			int searchResultPage = 0;
			// When the text was not found, page 0 is returned; for example a hit on page 7 yields
			// "7", a miss yields "0".
			if (ftr.previouslyFound)
			{
				searchResultPage = ((Integer)ftr.resultState.pop()).intValue();
			}
			byte[] pageNumberData = Integer.toString (searchResultPage).getBytes();
			epf = new ByteArray (pageNumberData);
		}

		return epf;
	}

	/**
	 * Maps a click on a chart to the group it stands for. It formats the current page, hit-tests
	 * the click in twips against the page's root path, finds the data region under the point and
	 * returns that group's drilldown properties. Null means no chart or data region was hit.
	 */
	public com.dranetor.sdk.occa.report.lib.PropertyBag handleChartDrilldownRequest (FetchReportViewingRequest requestMsg) throws CrystalException
	{
		// In this case, the DrillDownRequest is in the form of a click on a chart.  So, I need to figure
		// out what data in the chart was actually clicked on with respect to the dataRegions of the chart.

		PageViewContext pageViewContext = ViewingUtils.buildPageViewContext (requestMsg, mainReportDocument);
		// This local shadows the field but holds the formatter that getPageFormatter has just
		// stored in it.
		IPageFormatter pageFormatter = getPageFormatter (pageViewContext);

		int depth = 0;
		
		// Now I need to figure out what point was clicked on
		IFormattedPage page = pageFormatter.formatPage (false);
		
		int pointX = requestMsg.getXOffset();
		int pointY = requestMsg.getYOffset();

		TwipPoint topLevelPoint = new TwipPoint (pointX, pointY);
		
		final GroupPath rootPath = pageFormatter.getRootPath();
		// hitTest returns the object under the point together with the point's position inside
		// that object, which region matching needs.
		final HitTestInfo htInfo = page.hitTest (topLevelPoint, rootPath);
		
		final IReportContextNode totallerNode = getTotallerNodeHitOnGraph (htInfo, pageFormatter);

		if (totallerNode == null)
		{
			return null;
		}
		
		PropertyBag result = makeDrillDownResult (totallerNode);
		return result;
	}
	
	/**
	 * Returns the report parts formatter of the main report view. Logon is checked with an empty
	 * subreport name, meaning the main report, and a default view context is used, so this call
	 * may reposition or replace the cached formatter.
	 */
	private ReportPartsFormatter getReportPartsFormatter() throws CrystalException
	{
		ViewingUtils.checkReportLogonInfo (mainReportDocument, "", logger);

		final PageViewContext ctx = PageViewContext.create();
		final IPageFormatter mainPageFormatter = getPageFormatter (ctx);

		return mainPageFormatter.getReportPartsFormatter();
	}

	public ByteArray handleReportPartRequest (FetchReportPartRequest requestMsg) throws CrystalException
	{
		// Construct a pageFormatter to fetch the requested report part's data.
		
		final String objectNamesPath = requestMsg.getObjectNames();
		final String rpDataContext = requestMsg.getDataContext();
		
		final ReportPartInfo info = new ReportPartInfo (objectNamesPath, rpDataContext);

		final String dataContext = requestMsg.getBookmarkDataContext();
		// An empty bookmark data context is passed on as null; the request must not return a null
		// context, since equals is called on it.
		final ReportPartFetchOptions options = new ReportPartFetchOptions (requestMsg.getPageSize(),
												  requestMsg.getIsSearchForward(),
												  (dataContext.equals("") ? null : dataContext),
												  requestMsg.getPageNumber());
		try
		{
			ReportPartsFormatter pf = getReportPartsFormatter();

			// The formatter builds a page holding just the requested report part with the given
			// page size, direction and page number.
			IFormattedPage page = pf.getReportPartsPage (info, options);
			
			final IReportViewInfo viewInfo = pf.getViewInfo();
			ByteArray epf = encapsulatePage (viewInfo, page, null);
			
			return epf;
		}
		catch (java.io.IOException e)
		{
			logger.error ("Error encapsulating report part page", e);
			String[] args = { e.getLocalizedMessage() };
			throw new GeneralException ("JRC00001878", "", JRCAdapterResources.getFactory(), "ErrorFormattingPage", args);
		}
	}
	
	/**
	 * Hit-tests a click inside a report part and returns drilldown properties for the chart region
	 * under it, or null.
	 */
	public com.dranetor.sdk.occa.report.lib.PropertyBag handleDrillReportPartRequest(FetchReportPartRequest requestMsg) throws CrystalException
	{
		// Construct a pageFormatter to fetch the requested part's data.
		final String objectNamesPath = requestMsg.getObjectNames();
		final String rpDataContext = requestMsg.getDataContext();
		final ReportPartInfo info = new ReportPartInfo (objectNamesPath, rpDataContext);
		
		// Perform hit test and return DrillDown information
		if (info.reportPartsName == null || info.reportPartsName.length() == 0)
		{
			return null;
		}
		
		final String dataContext = requestMsg.getBookmarkDataContext();

		final ReportPartFetchOptions options = new ReportPartFetchOptions (requestMsg.getPageSize(),
												  requestMsg.getIsSearchForward(),
												  (dataContext.equals("") ? null : dataContext),
												  requestMsg.getPageNumber());
		final ReportPartsFormatter pf = getReportPartsFormatter();

		final IFormattedPage page = pf.getReportPartsPage (info, options);

		// Now i have to fetch the actual parts sectionReportObject
		final IFormattedObject rptPartObj = page.lookupChild (info.reportPartsName);

		final int pageX = requestMsg.getXOffset();
		final int pageY = requestMsg.getYOffset();
		final TwipPoint pageCoordinates = new TwipPoint (pageX, pageY);
		
		final GroupPath rootGrpPath = pf.getRootPath();

		// Instead of calling page.hitTest, the hit info is built directly from the part object,
		// the request offsets and the root path.
		final HitTestInfo htInfo = new HitTestInfo (rptPartObj, pageCoordinates, rootGrpPath);
		final IReportContextNode totallerNode = getTotallerNodeHitOnGraph (htInfo, pf);
		
		if (totallerNode == null)
		{
			return null;
		}
		
		final PropertyBag result = makeDrillDownResult (totallerNode);
		return result;
	}

	/**
	 * Supplies flash preview data. Only when previewOnly is false and the request bag has
	 * FlashPageN does it build a data position and ask a positioned formatter; any exception there
	 * is logged at debug level. All other cases return an evaluator created with two null
	 * arguments.
	 */
	FlashPreviewDataEvaluator getFlashPreviewDataEvaluator (PropertyBag requestPB, FlashObject flashObject, boolean previewOnly) {
		if (! previewOnly) {
			Integer flashPageNumberInt = (Integer)requestPB.get("FlashPageN");
			try {
				if (flashPageNumberInt != null) {
					PageViewContext viewContext = PageViewContext.create();
					DataPosition requestDataPosition = getRequestInfo(requestPB,viewContext,flashObject);
					IPageFormatter pf = getPageFormatter(viewContext);
					return pf.getFlashPreviewDataEvaluator(requestDataPosition);
				}
			}
			catch(Exception e) {
    			if(logger.isDebugEnabled()) 
    				logger.debug("getFlashPreviewDataEvaluator: " + e);
			}
	    }
		
		return FlashPreviewDataEvaluator.NewFlashPreviewDataFetcher(null,null);
	}
	
    /**
     * Works out the DataPosition of a flash object from request keys and positions viewContext to
     * match. For example FlashPageN 3 and FlashPrintTimeRecordN 7 in the main report set page 3
     * and yield DataPosition(7, section code, 0, 3). Null is returned when the keys are missing or
     * out of range.
     */
    private DataPosition getRequestInfo(PropertyBag requestPB, PageViewContext viewContext, FlashObject flashObject) 	{
    	final Integer flashPageNumberInt = (Integer)requestPB.get("FlashPageN");
    	final Integer flashPrintRoutineInt = (Integer)requestPB.get("FlashPrintTimeRecordN");
    	final int flashGroupIndex = 0;
    	
    	int pageNumberNoSection = -1;
    	boolean mainflash = false;
    	
    	// The page must be above 0 and the print record at least 0; otherwise mainflash stays
    	// false and the method returns null.
    	if ( flashPageNumberInt != null && flashPageNumberInt.intValue() > 0 && flashPrintRoutineInt != null && flashPrintRoutineInt.intValue() >= 0) {
    		mainflash = true;
    		viewContext.setPageNumber(flashPageNumberInt.intValue());
    		pageNumberNoSection = flashPageNumberInt.intValue();
    	}
    	
    	Integer subreportPrintRoutineInt = null;
    	ReportDocument parentReportDoc = flashObject.getReportDefinition().getDocument();

    	// A flash object owned by a subreport also needs valid subreport page and record keys; the
    	// view context is then aimed at that subreport page, and the page number in the
    	// DataPosition becomes the subreport page.
    	if (mainflash && !parentReportDoc.isMainDocument()) {
    		final String flashSubreportName = parentReportDoc.getReportName();
    	    viewContext.setSubreportName(flashSubreportName);

    	    final Integer flashSubreportPageNumberInt = (Integer)requestPB.get("FlashSubreportPageN");
    	    subreportPrintRoutineInt = (Integer)requestPB.get("FlashSubreportPrintTimeRecordN");
    	    
        	if ( flashSubreportPageNumberInt != null  && flashSubreportPageNumberInt.intValue() > 0 &&
        	     subreportPrintRoutineInt != null  && subreportPrintRoutineInt.intValue() >= 0 ) {
        		mainflash = true;
        		viewContext.setSubreportPageNumber(flashSubreportPageNumberInt.intValue());
        		viewContext.setSubreportPrintRecordNumber(subreportPrintRoutineInt.intValue());
        		
        		pageNumberNoSection = flashSubreportPageNumberInt.intValue();
        	}
        	else {
        		// Missing or out-of-range subreport keys cancel the match, so null is returned
        		// even though the main page was set on viewContext.
        		mainflash = false;
        	}
    	}
    	
    	DataPosition requestDataPosition = null;
    	
    	if (mainflash) {
    		// The print record always comes from FlashPrintTimeRecordN and the group index is
    		// always 0.
    		requestDataPosition = new DataPosition(flashPrintRoutineInt.intValue(), flashObject.getSection().getSectionCode(),flashGroupIndex, pageNumberNoSection);
    	}
    	return requestDataPosition;
	}
    
	/**
	 * Finds the section instance of a named report part and moves the formatter to it. It returns
	 * drilldown properties, or an empty bag, plus PageNumber and SectionNumber. Null is returned
	 * for an empty part name or an unknown section instance.
	 */
	public PropertyBag handleNavigateToReportPart (PropertyBag params) throws CrystalException
	{
		final String objectNamesPath = (String)params.get ("ObjectName");
		final String rpDataContext = (String) params.get ("DataContext");
		
		final ReportPartInfo info = new ReportPartInfo (objectNamesPath, rpDataContext);
		
		// Perform hit test and return DrillDown information
		if (info.reportPartsName == null || info.reportPartsName.length() == 0)
		{
			return null;
		}
		
		// Ask the ReportParts formatter for the section instance of the report part
		final ReportPartsFormatter pf = getReportPartsFormatter();
		
		SectionInstance sectionInstance = pf.getReportPartSectionInstance (info);
		
		if (sectionInstance == null)
		{
			return null;
		}
		
		// Get the overall root group path, and if it is different than the current one then
		// make a new page formatter using that grouppath.

		GroupPath rootGP;
		rootGP = pf.getRootPath();

        // When the part formatter's root path differs from the cached one, a new formatter for
        // that root replaces the cached field, so later requests start from it.
        if (!(rootGP.equals(pageFormatter.getRootPath())))
        {
            ViewContext vc = new ViewContext(rootGP);
            pageFormatter = PageFormattingManager.GetPageFormatter(mainReportDocument.getReportDefinition(), vc);
        }
		final NavigationResult navResult = pageFormatter.navigateToReportPart (sectionInstance, info);
		
		PropertyBag result = null;
		
		// Even with no drilldown node, the result still carries the page and section numbers added
		// below.
		if (navResult.node != null)
		{
			result = makeDrillDownResult (navResult.node);
		}
		else
		{
			result = new PropertyBag();
		}
		
		// A valid NavigationResult was found
		result.put ("PageNumber", new Integer (navResult.pageNumber));
		result.put ("SectionNumber", new Integer (navResult.sectionNumber));
		
		return result;
	}

	/**
	 * Starts background formatting with the first target page set to the step size, 5.
	 */
	public ITaskState startSpeculativeProcessing()
	{
		ITaskStateInternal state = TaskState.create();

		state.set(STATE_KEY_SPECULATIVE_PROCESSING_CURRENT_PAGE, SPECULATIVE_PROCESSING_PAGE_FORMATTING_GRANULARITY);

		return state;
	}

	/**
	 * Formats ahead by one step per call. It stops when there is no cached formatter or the report
	 * has changed, and it also stops when the formatter cannot reach the target page. For example,
	 * in a 12-page report the targets are 5, 10 and 15; moving to 15 returns 12, so the task
	 * finishes.
	 */
	public void continueSpeculativeProcessing(ITaskState stateParameter)
	{
		final ITaskStateInternal state = (ITaskStateInternal)stateParameter;

		// The check is made on each call because other requests may drop or replace the cached
		// formatter between calls.
		if (pageFormatter == null || requestDocument.hasReportChanged())
		{
			state.setFinished();
			return;
		}

		int desiredSpeculativePageN = ((Integer)state.get(STATE_KEY_SPECULATIVE_PROCESSING_CURRENT_PAGE)).intValue();

		int actualSpeculativePageN = pageFormatter.moveToPageN(desiredSpeculativePageN);
		if (actualSpeculativePageN < desiredSpeculativePageN)
		{
			state.setFinished();
			return;
		}

		// The next target is stored back into the state so that the following continue call picks
		// it up.
		desiredSpeculativePageN += SPECULATIVE_PROCESSING_PAGE_FORMATTING_GRANULARITY;
		state.set(STATE_KEY_SPECULATIVE_PROCESSING_CURRENT_PAGE, desiredSpeculativePageN);
	}

	/**
	 * Resolves the hit chart region to a report context node. Non-visualization hits and points
	 * outside any data-bearing region give null; otherwise the region's data context is combined
	 * with the clicked object's path, resolved to a group path and fetched from root.
	 */
	private static IReportContextNode getTotallerNodeHitOnGraph (HitTestInfo htInfo, IFetchContextNode root) throws CrystalException
	{
		final IFormattedObject objHit = htInfo.objectHit;
		if (!(objHit instanceof FormattedVisualizationObject))
		{
			return null;
		}
		final FormattedVisualizationObject visObjHit = (FormattedVisualizationObject)objHit;
		
		// Generate the xGroupPath for the bitmap that has the graph on it
		final IXGroupPath xGroupPathOfBitmap = GroupPathUtil.generateXGroupPath (htInfo.groupPath, root);

		// This group path is the value for the illustrates context parameter
		final VisualizationRegion bestMatchingRegion = findTheBestRegion (htInfo.positionWithinObject.x,
																		  htInfo.positionWithinObject.y,
																		  visObjHit);
		if (bestMatchingRegion != null)
		{
			// generate a XGroupPath for illustratesDataContext
			final String illustratesDataContext = bestMatchingRegion.getDataContext();
			// External values in the illustratesDataContext have already been resolved

			final XGroupPath xGroupPathIllustrates = GroupPathUtil.buildXGroupPath (xGroupPathOfBitmap,
																					illustratesDataContext, root);
			// A data context that cannot be built into an X group path gives null rather than an
			// error.
			if (xGroupPathIllustrates != null)
			{
				final GroupPath resolvedGroupPath = GroupPathUtil.resolveGroupPath (xGroupPathIllustrates, root);
				// These assertions run only when the JVM enables assertions; otherwise nulls here
				// flow on to the caller.
				assert (resolvedGroupPath != null) :
						xGroupPathIllustrates + " does not map to a data-dependent group path.";
				
				final IReportContextNode closestTotaller = root.fetchContextNode (resolvedGroupPath);
				assert (closestTotaller != null) : "Failed to fetch context node for " + resolvedGroupPath;

				return closestTotaller;
			}
		}
		
		return null;
	}

	/**
	 * Picks the region under the point. For most chart types the first region that contains the
	 * point and has a data context wins. For tree maps, every matching region is scanned and a
	 * region replaces the current choice when the current one's shape contains its bounds, so
	 * nested boxes yield the innermost. Returns null when nothing matches.
	 */
	private static VisualizationRegion findTheBestRegion (int x, int y, FormattedVisualizationObject visObjHit)
	{
		VisualizationRegion smallestBest = null;
		boolean smallestRegion = CVOMUtils.isBGTreeMap (visObjHit.getGraphicInstance().getGraphicId());

		for (VisualizationRegion region : visObjHit.getDataRegions())
		{
			// Hit test operates unconditionally (when testing the shape) in twips and zoom factor 1.
			if (region.getShape().contains (x, y))
			{
				// point is inside of the box
				final String currRegionDataContext = region.getDataContext();
				// Making a wild assumption that if currRegionDataContext == null, the current box is not
				// a data-bearing intersecting region.
				if (currRegionDataContext != null)
				{
					if (!smallestRegion)
					{
						return region;
					}

					// A match that is not inside the current choice is ignored, so the first
					// containing region stays unless a nested one follows it.
					if ( ! (smallestBest == null) )
					{
						if (smallestBest.getShape().contains(region.getShape().getBounds()))
						{
							smallestBest = region;
						}
					}
					else
					{
						smallestBest = region; // choose first legitimate value for smallestBest
					}
				}
			}
		}

		return smallestBest;
	}

	/**
	 * Builds the drilldown bag with GroupName, GroupPath and GroupNamePath for a context node. A
	 * FieldFetchException from fetchGroupPath or buildGroupNamePath propagates to the caller.
	 */
	private PropertyBag makeDrillDownResult (IReportContextNode totallerNode) throws FieldFetchException
	{
		// The result of a drilldown operation contains the following fields

		final GroupPath totGroupPath = totallerNode.fetchGroupPath();

		String name = "";
		try
		{
			final StringValue totallerName = totallerNode.fetchNodeName();
			// A node without a name gets the resource string "DrillDown", and one whose name
			// cannot be fetched gets "ChartDrillDown".
			if (totallerName == null)
			{
				name = DataEngineResources.loadString ("DrillDown");			
			}
			else
			{
				name = totallerName.getString();
			}
		}
		catch (FieldFetchException e)
		{
			name = DataEngineResources.loadString ("ChartDrillDown");
		}
		
		// The result propertybag contains the following fields
		//    String      GroupName
		//    GroupPath   GroupPath
		//    String      GroupNamePath

		final PropertyBag result = new PropertyBag();
		result.putStringValue ("GroupName", name);

		// The internal group path is sent as its dash-joined text and parsed into the SDK
		// GroupPath type.
		final String groupPathString = constructGroupPathString (totGroupPath);
		final IGroupPath crystalGroupPath = new com.dranetor.sdk.occa.report.data.GroupPath();
		crystalGroupPath.fromString (groupPathString);
		result.put ("GroupPath", crystalGroupPath);

		final String groupNameGPath = totallerNode.buildGroupNamePath();
		result.putStringValue ("GroupNamePath", groupNameGPath);
		
		return result;		
	}
	

	/**
	 * Send back an IPageFormatter, the actual object that will format pages for us.
	 * 
	 * This method will attempt to keep a currently active page formatter around as long as the
	 * document has not changed.
	 * 
	 * @param pageViewContext the PageViewContext describing the view for which we would like an FP.
	 * 
	 * @returns an IPageFormatter configured according to the provided PageViewContext.
	 */
	private IPageFormatter getPageFormatter (PageViewContext pageViewContext) throws CrystalException
	{
		// A null context is rejected before any state is touched.
		if (pageViewContext == null)
		{
			throw ExceptionFactory.invalidArgumentException ("JRC00001881");
		}

		// Logon for the main report or the named subreport is checked on every call, including
		// when the cached formatter is reused.
		ViewingUtils.checkReportLogonInfo (mainReportDocument, pageViewContext.getSubreportName(), logger);
		
		final ViewContext viewContext = pageViewContext.getViewContext();

		// Do we have an IPageFormatter that works for pageRequest?
		// The simple tests for this are:
		// - Whether we have previously created one and that
		// - The current page formatter matches
		// - Whether we have detected a change in the report definition
		
        if(pageFormatter != null)
		{			
			// Check for a change in the report definition
		    if (requestDocument.hasReportChanged())
			{
				if (logger.isDebugEnabled())
				{
					logger.debug ("Report modification detected - throwing out current page formatter");
				}

				pageFormatter = null;
			}
		}
        
        IReportViewInfo viewInfo = null;
        if (pageFormatter != null) {
            try {
                // getViewInfo doubles as a validity probe: a GeneralException caused by
                // IllegalStateException marks the cached formatter as unusable, and any other
                // GeneralException is rethrown.
                viewInfo = pageFormatter.getViewInfo();
            }
            catch(GeneralException ge) {
                if (ge.getCause() instanceof IllegalStateException) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("pageFormatter is invalid - throwing out current page formatter");
                    }
                    pageFormatter = null;
                }
                else {
                    throw ge;
                }
            }
        }
		
		// Because of the short-circuit, viewInfo is read only when a cached formatter survived the
		// checks above, and viewInfo is always set in that case.
		if (pageFormatter == null || !(viewInfo.getViewContext().equals (viewContext)))
		{
			// Need to go ahead with the expensive operation of making a new page formatter
			pageFormatter = PageFormattingManager.GetPageFormatter (mainReportDocument.getReportDefinition(), viewContext);

			if (logger.isDebugEnabled())
			{
				logger.debug ("New page formatter created with view context: " + viewContext.toString ());
			}

			// Find missing parameter values
			IReportDefinition rptDef = this.mainReportDocument.getReportDefinition();
			for (SubreportObject subreportObject : ReportHelper.getSubreportObjects(rptDef)) {

				if ( !subreportObject.isOnDemandSubreport() ) continue;

				IReportDefinition subrptDef = subreportObject.getSubreportDefinition();
				int nParameterFields = subrptDef.getFieldManager().getNParameterFieldsInUse();
				if (nParameterFields > 0) {
					IParameterManager parameterManager =
						subrptDef.getDocument().getDataSourceManager().getParameterManager();

					for (int p = 0; p < nParameterFields; ++p) {
						ParameterFieldDefinition paramFieldDef = subrptDef.getFieldManager().getNthParameterFieldInUse(p);
						if ( !EROMParameterFieldBuilder.isLinkedParameter(rptDef, paramFieldDef) &&
							 parameterManager.getParameterCurrentValue(paramFieldDef.getName()) == null) {
							throw new MissingParameterValuesException("JRC00001882");
						}
					}
				}
			}
		}
		
        // Now a pageFormatter is available to fetch the page they want
        final String subreportName = pageViewContext.getSubreportName();
        // A subreport name together with a print record of 0 or more selects the subreport by
        // logical position; otherwise the drilldown point or the main page is used.
        if (subreportName != null && subreportName.length() > 0 && pageViewContext.getSubreportPrintRecordNumber() >= 0)
        {
        	// determine where we want to go, then ask the pf for it.  Main page number is needed
        	// to disambiguate on demand subreports
        	final SubreportObject subreportObject = requestDocument.getReportDefinition().getSubreportByName (subreportName);
        	DataPosition subreportDataPosition = null;

        	// An unknown subreport name leaves the data position null, and both are passed on to
        	// getSubreportPageFormatter as they are.
        	if (subreportObject != null)
        	{
        		// The main page number goes into the data position so that on-demand subreports
        		// appearing on several pages can be told apart.
        		subreportDataPosition = new DataPosition (pageViewContext.getSubreportPrintRecordNumber(),
        													   subreportObject.getSection().getSectionCode(),
        													   0, pageViewContext.getPageNumber());
        	}

	    	final boolean mustBePrecompilable = false;
	    	final boolean useSingleWidePages = pageFormatter.getUseSingleWidePages();
	    	final IPageFormatter subreportPageformatter = pageFormatter.
														  getSubreportPageFormatter (subreportObject, 
																					 subreportDataPosition, 
																					 mustBePrecompilable,
																					 useSingleWidePages);
	    	
    		final ViewContext subreportViewContext = pageViewContext.getSubreportViewContext();

    		// A subreport view context, when present, narrows the subreport formatter to that view
    		// before it is positioned.
    		IPageFormatter vcSubreportPageformatter = subreportViewContext == null ? subreportPageformatter : subreportPageformatter.getPageFormatterByViewContext(subreportViewContext);
    		
	    	vcSubreportPageformatter.moveToPageN (pageViewContext.getSubreportPageNumber());
	        return vcSubreportPageformatter;
        }
        else
        {
        	// The logical reference for an on-demand subreport could not be found, so lets use the drill-down
        	// TwipPoint instead if that was provided.
            final TwipPoint subreportDrillDownTwipPoint = pageViewContext.getSubreportDrillDown();
        	if (subreportDrillDownTwipPoint != null)
            {
            	// Fetch a page with the specified pageNumber, then do a hitTest on the resulting page with the
            	// specified TwipPoint the first of these is nice because it sets the context for us
            	pageFormatter.moveToPageN (pageViewContext.getPageNumber());
            	
                final boolean mustBePreCompilable = false;
                final boolean useSingleWidePages = pageFormatter.getUseSingleWidePages();
                final IPageFormatter subreportPageFormatter = getSubreportPageFormatter (pageFormatter.formatPage(false), pageFormatter.getRootPath(), subreportDrillDownTwipPoint, useSingleWidePages);
                
        		final ViewContext subreportViewContext = pageViewContext.getSubreportViewContext();
        		
                // In this branch the subreport view context is dereferenced, so a drilldown
                // request must supply one; it is applied only for drilldown or report-alert views.
                IPageFormatter vcSubreportPageFormatter = subreportViewContext.isForDrilldown() || subreportViewContext.isForReportAlert() ? 
                        subreportPageFormatter.getPageFormatterByViewContext(subreportViewContext) 
                        : subreportPageFormatter;
        		vcSubreportPageFormatter.moveToPageN (pageViewContext.getSubreportPageNumber());
        		
                return vcSubreportPageFormatter;
            }
            else
            {
            	// Go to the appropriate main report page as determined by the client
                pageFormatter.moveToPageN (pageViewContext.getPageNumber());
                return pageFormatter;
            }
        }
	}

	/**
	 * Hit-tests the point on the page and returns a formatter for the subreport that was hit,
	 * placed at the hit object's first data position. A hit on anything other than a subreport
	 * throws a GeneralException.
	 */
	private IPageFormatter getSubreportPageFormatter (IFormattedPage page, GroupPath gp, TwipPoint twipPoint, boolean useSingleWidePages) throws CrystalException
	{
        final HitTestInfo subreportHitTestInfo = page.hitTest (twipPoint, gp);
        IFormattedObject objectHit = subreportHitTestInfo.objectHit;
        
        // OK - what was clicked on?
        final SubreportObject subreportObject = ViewingUtils.isSubreportHit (objectHit);
        if (subreportObject == null)
        {
        	logger.error ("Unable to drilldown on subreport");
        	throw new GeneralException ("JRC00001883", "", JRCAdapterResources.getFactory(), "CannotDrilldownOnObject");
        }
        
        // We can probably assume that this is an on-demand subreport at this point
        DataPosition dataPosition = objectHit.getFirstDataPosition (true);
        
    	final boolean mustBePrecompilable = false;
        final IPageFormatter subreportFormatter = pageFormatter.getSubreportPageFormatter (subreportObject, dataPosition, mustBePrecompilable, useSingleWidePages);
        
        return subreportFormatter;
	}
	
	/**
	 * Encapsulates a formatted page with its view info and optional debug information into an
	 * in-memory file, then returns that file's bytes.
	 */
	private ByteArray encapsulatePage (IReportViewInfo reportViewInfo, IFormattedPage page, DebugInformation debugInfo) 
		throws CrystalException, IOException
	{
		// These are the inputs needed for performing the encapsulation
		//    IReportViewInfo
		//    IFormattedPage

		// Allocate RandomAccessMemoryFile and h objects.
		// If the size of the page was larger, this could be a temp EPF file.
		RandomAccessMemoryFile mem = new RandomAccessMemoryFile();
		int bufSize = 1360;
		h epfWriter = new h (mem, bufSize);
		
		// Encapsulate
		EncapsulatedPageArchive encapsulator = new EncapsulatedPageArchive (reportViewInfo, epfWriter, page, debugInfo);
		// Encapsulation must finish before epfWriter is closed, and closing comes before mem's
		// stream is read.
		encapsulator.encapsulate();
		
		epfWriter.close();
		
		// Convert the EPF file into an ByteArray
		InputStream epfInputStream = mem.getInputStream();
		mem.close();
		
		// As in handleGroupTreeRequest, one read fills an array sized from available().
		final int dataSize = epfInputStream.available();
		byte data[] = new byte[dataSize];
		epfInputStream.read(data);
		
		ByteArray epf = new ByteArray (data);
		
		return epf;
	}
	
	/**
	 * Joins the level indexes with dashes and no trailing separator; for example levels 0, 3 and 1
	 * give "0-3-1", and an empty path gives "".
	 */
	private String constructGroupPathString (GroupPath gp)
	{
		// First get an array of ints, then turn that into a String
		final int[] gpIndexArray = gp.getLevelIndexes();

		final StringBuilder sb = new StringBuilder();
		final String separator = "-";
		
		for (int i = 0; i < gpIndexArray.length; i++)
		{
			sb.append (gpIndexArray[i]);
			if ((i + 1) < gpIndexArray.length)
			{
				sb.append (separator);
			}
		}
		
		return sb.toString();
	}

	/**
	 * Collects debug details for one EPF: the connection id, the process id, the data date and
	 * time, the group path, level and index of the formatter's view, and the containing page,
	 * group and click offsets from the request.
	 */
	private static DebugInformation generateEPFDebugInfo (ExecutionContext context, FetchReportViewingRequest request, IPageFormatter pf)
	{
		final int connectionID = context.getCommunicationAdapter().getDebugId();
		int processID = 0;
		try {
				// If the process id cannot be parsed, the error is logged and 0 is used.
				processID = com.dranetor.reports.common.system.Process.getPid();
		} catch(NumberFormatException e) {
				logger.error("[JLin]", e);
		}
		final IDataSource dataSource = context.getDocument().getDataSourceManager().getDataSource();
		// A document without a data source gives an empty date-time string.
		final String dataDateTime = formatDateTime (dataSource == null ? null : dataSource.getDataDateTime());

		final IReportViewInfo viewInfo = pf.getViewInfo();
		final String reportName = viewInfo.getReportDefinition().getReportName();
		final GroupPath viewGroupPath = pf.getViewInfo().getViewContext().getGroupPath();
		final String groupPath = viewGroupPath == null ? "" : viewGroupPath.toString();
		final int groupLevel = viewGroupPath.getGroupLevel();
		// The group index is taken at the view's own group level.
		final String groupIndex = String.valueOf (viewGroupPath.getGroupIndex (groupLevel));

		final int containingPageN = request.getContainingPageN();
		final IGroupPath containingGroupPath = request.getContainingGroupPath();
		final String containingGroupPathText = containingGroupPath == null ? "" : containingGroupPath.toString();
		final String containingGroupName = request.getContainingGroupName();
		final int xOffset = request.getXOffset();
		final int yOffset = request.getYOffset();

		final com.dranetor.reports.common.encapsulation.ViewContext viewContext =
				com.dranetor.reports.common.encapsulation.ViewContext.create (groupPath, groupIndex, groupLevel, reportName,
															containingPageN, containingGroupPathText,
															containingGroupName, xOffset, yOffset);

		return DebugInformation.create (connectionID, processID, dataDateTime, viewContext);
	}

	/**
	 * Formats a data date as month/day/four-digit year with a 12-hour clock, milliseconds and the
	 * AM/PM marker of the default locale; null gives "".
	 */
	private static String formatDateTime (DateTimeValue value)
	{
		String result = "";

		if (value != null)
		{
			final Date dataDateTime = value.getJavaDate();
			final SimpleDateFormat sdf = new SimpleDateFormat ("M/d/yyyy h:mm:ss.SSS a");
			result = sdf.format (dataDateTime);
		}

		return result;
	}

}
