package com.torvevia.priterio.viewer.core;

import java.io.File;
import java.util.Hashtable;

/**
 * A ReportDocument represents a report document and includes corresponding caches 
 * and a ReportChannel for communication with the server.
 * ReportDocument is used to request all report information from the server and
 * to apply the requested information to proper subreports.
 * 
 * RecordConsumer - RecordObserver
 * This interface defines permitted types of requests from the local subreports and
 * notifies local subreports that new data has been returned.
 */
public abstract class ReportDocument implements RecordObserver
{
	/** the associated client */
	ReportClient reportClient;


	/** assigned jobObserver */
	JobObserver jobObserver;

	/** assigned documentStatus */
	DocumentStatus documentStatus;

	/** documentID */
	int documentID = 0;

	/**
	 * Unique tab ID, for debug use only
	 */
	private static int instanceCount = 1;
	/**
	 * The first document gets 1. The number appears only in getObserverName, as "ReportDocument
	 * #1".
	 */
	int instanceID = instanceCount++;

	// Option satisfied so far ?
	boolean optionApplied = false;

	// Last zoom factor used, default as 100%
	int zoomFactor = 100;

	//=======================================================================================================
	// INSTANTIATORS
	//=======================================================================================================

	/**
	 * It is used to create either a MultiDocument (when there are several channels)
	 * or a single-channel ReportDocument.
	 * @param reportClient 
	 * <br>The associated ReportClient.
	 * @param jobObserver
	 * <br>The associated JobObserver.
	 * @param reportChannels
	 * <br>The assigned report channels.
	 * @return A new ReportDocument: a ChildReportDocument for one channel, a MultiDocument for
	 * several channels, or null if there are none.
	 * @see com.torvevia.priterio.viewer.core.ReportClient
	 * @see com.torvevia.priterio.viewer.core.JobObserver
	 * @see com.torvevia.priterio.viewer.core.ReportChannel
	 */
	public static ReportDocument getReportDocument(
		ReportClient reportClient,
		JobObserver jobObserver,
		ReportChannel[] reportChannels)
	{
		// A null or empty channel array gives no document.
		if (reportChannels == null || reportChannels.length == 0)
		{
			return null;
		}
		// One channel gives a single-channel document rather than a MultiDocument.
		if (reportChannels.length == 1)
		{
			return getReportDocument(reportClient, jobObserver, reportChannels[0]);
		}
		// The array is passed on as is. ReportChannel.getReportChannels can return arrays with
		// null slots.
		return new MultiDocument(reportClient, jobObserver, reportChannels);
	}

	/**
	 * It is used to create a ChildReportDocument.
	 * @param reportClient
	 * <br>The associated ReportClient.
	 * @param jobObserver
	 * <br>The associated JobObserver.
	 * @param reportChannel
	 * <br>The assigned ReportChannel.
	 * @return A new ChildReportDocument, or null if reportChannel is null.
	 * @see com.torvevia.priterio.viewer.core.ReportClient
	 * @see com.torvevia.priterio.viewer.core.JobObserver
	 * @see com.torvevia.priterio.viewer.core.ChildReportDocument
	 * @see com.torvevia.priterio.viewer.core.ReportChannel
	 */
	public static ReportDocument getReportDocument(
		ReportClient reportClient,
		JobObserver jobObserver,
		ReportChannel reportChannel)
	{
		// A null channel gives null rather than a document.
		if (reportChannel == null)
		{
			return null;
		}

		return new ChildReportDocument(
				reportClient,
				jobObserver,
				reportChannel,
				0,
				true);
	}

	/**
	 * Constructs a ReportDocument.
	 * @param reportClient 
	 * <br> The ReportClient associated with this ReportDocument.
	 * @param jobObserver
	 * <br> The JobObserver associated with this ReportDocument
	 * @see com.torvevia.priterio.viewer.core.ReportClient
	 * @see com.torvevia.priterio.viewer.core.JobObserver
	 */
	ReportDocument(ReportClient reportClient, JobObserver jobObserver)
	{
		// documentID stays 0 until setDocumentID is called.
		this.reportClient = reportClient;
		this.jobObserver = jobObserver;
	}

	//=======================================================================================================
	// GETTERS AND SETTERS
	//=======================================================================================================

	/**
	 * This method starts the document.
	 */
	public abstract void start();

	/**
	 * This method returns the <documentID> that was assigned to this ReportDocument.
	 * @return documentID
	 * <br>The document ID
	 */
	public int getDocumentID()
	{
		return documentID;
	}

	/**
	 * This method returns the ReportChannel associated with this ReportDocument.
	 * @return ReportChannel
	 * <br> The ReportChannel with this ReportDocument is associated with.
	 * @see com.torvevia.priterio.viewer.core.ReportChannel
	 */
	public abstract ReportChannel getReportChannel();

	/**
	 * This method returns the ReportChannel for the specified SubreportPage.
	 * @return subreportChannel
	 * <br> The ReportChannel that is associated to this SubreportPage.
	 * @see com.torvevia.priterio.viewer.core.ReportChannel
	 * @see com.torvevia.priterio.viewer.core.ReportDocument
	 */
	public ReportChannel getReportChannel(int subreportIndex)
	{
		// The base version ignores subreportIndex and always returns the document's one channel.
		return getReportChannel();
	}

	/**
	 * This method assigns a DocumentID to this ReportDocument.
	 * @param docID
	 * <br> The ReportDocument ID to assign.
	 * @see com.torvevia.priterio.viewer.core.ReportDocument #getDocumentID()
	 */
	public void setDocumentID(int docID)
	{
		this.documentID = docID;
	}

	/**
	 * This method return the ReportName associated with this ReportDocument.
	 * @return reportName 
	 * <br> The ReportName with this ReportDocument is associated with
	 * @see com.torvevia.priterio.viewer.core.ReportChannel#getReportName()
	 */
	public abstract String getReportName();

	/**
	 * This method return the ReportTitle associated with this ReportDocument.
	 * @return reportTitle
	 * <br> The ReportTittle with this ReportDocument is associated with
	 * @see com.torvevia.priterio.viewer.core.ReportChannel#getReportTitle()
	 */
	public abstract String getReportTitle();

	/**
	 * This method returns the ReportTitle for the specified SubreportPage.
	 */
	
	public String getReportTitle(int pageN)
	{
		// The base version ignores pageN.
		return getReportTitle();
	}

	/**
	 * This method return the ServerParameters associated with this ReportDocument.
	 * @return Server Parameters
	 * <br> The ServerParameters with this ReportDocument is associated with
	 * @see com.torvevia.priterio.viewer.core.ReportChannel#getServerParameters()
	 */
	public abstract String getServerParameters();

	/**
	 * This method returns the JobObserver associated with this ReportDocument.
	 * @see com.torvevia.priterio.viewer.core.JobObserver
	 * @return jobObserver
	 * <br> The JobObserver that is associated with this ReportDocument.
	 */
	public JobObserver getJobObserver()
	{
		return jobObserver;
	}

	/**
	 * This method assigns a DocumentStatus to this ReportDocument.
	 * @param status
	 * <br> The status to be assigned
	 * @see com.torvevia.priterio.viewer.core.DocumentStatus
	 */
	public void setDocumentStatus(DocumentStatus status)
	{
		documentStatus = status;
	}

	/**
	 * This method return the first page number of the document.
	 * @return first page number
	 */
	public abstract int getFirstPageN();

	/**
	 * This method return the last page number of the document. 
	 * @return last page number
	 */
	public abstract int getLastPageN();

	/**
	 * This method return whether the last page number of the document is known. 
	 * @return whether the last page number is known
	 */
	public abstract boolean isLastPageNKnown();

	/**
	 * This method return the ReportDocument associated with the given group.
	 * @return reportDocument
	 * <br> The ReportDocument associated with the given group.
	 */
	public abstract ReportDocument getDrillDownDocument(ReportGroup group);

	/**
	 * This method returns the subreportID of a specified subreport page.
	 * @return subreportID
	 * <br> The subreportID of the specified subreport page.
	 * @see com.torvevia.priterio.viewer.core.SubreportID
	 */
	public abstract SubreportID getSubreportID(int subreportPageN);

	/**
	 * This method returns the ReportDocument associated with the given SubreportID.
	 * @return the reportDocument
	 * <br> This associacted reportDocument.
	 * @see com.torvevia.priterio.viewer.core.SubreportID
	 */
	public abstract ReportDocument getSubreportDocument(SubreportID subreportID);

	//=======================================================================================================
	// Local REQUESTS
	//=======================================================================================================

	/**
	 * This method closes a ReportDocument.
	 */
	public abstract void close();

	//=======================================================================================================
	// FORWARDED REQUESTS
	// Forwards each request to the associated ReportChannel.
	//=======================================================================================================


	/**
	 * This method returns the selection formula of the report.
	 * @return selection formula
	 */
	public abstract String getSelectionFormula();

	/**
	 * This method allows the setting of a selection formula for a particular subreport.
	 * @param subreportID
	 * <br> The number of the subreport.
	 * @param formula
	 * <br> The selection that will be specified to the report.
	 * @see com.torvevia.priterio.viewer.core.ReportDocument#getSelectionFormula()
	 */
	public boolean setSelectionFormula(int subreportID, String formula)
	{
		// The base version supports no per-subreport formula and always returns false.
		return false;
	}
	
	public boolean setSelectionFormula(String[] formula)
	{
		// Same as above for the array form: always false unless overridden.
		return false;
	}

	/**
	 * This method allows the change of the sorting specification of a particular subreport page.
	 * @param subreportPageN
	 * <br> The number of the subreport page.
	 * @param sortSpec
	 * <br> The sort specification.
	 */
	public abstract void changeSort(int subreportPageN, SortSpecification sortSpec);

	public abstract void buildReportFieldList(int subreportPageN, Hashtable reportFields);

	/**
	 * This method returns the page for a specified group.
	 * @param requester
	 * <br> The RecordObserver that requests the page.
	 * @param group
	 * <br> The group for which this page is found.
	 */
	public abstract ReportPage findPage(RecordObserver requester, ReportGroup group);

	/**
	 * This method returns the page for the specified bookmark.
	 * @param requester
	 * <br> The RecordObserver that requests the page.
	 * @param pageTag
	 * <br> The name of the requested page. 
	 * @param subreportPageN
	 * <br> The number of the subreport page.
	 */
	public abstract ReportPage findPage(RecordObserver requester, String pageTag, int subreportPageN);

	/**
	 * This method returns the page for the specified bookmark.
	 * @param requester
	 * <br> The RecordObserver that requests the page.
	 * @param pageTag
	 * <br> The name of the requested page. 
	 * @param subreportPageN
	 * <br> The number of the subreport page.
	 * @param groupPath
	 * <br> The path that leads to the group we want. For the Details section, the groupPath will be new int[0]
	 */
	public abstract ReportPage findPage(RecordObserver requester, String pageTag, int subreportPageN, int[] groupPath);

	/**
	 * This method returns the page with the specified number.
	 * @param requester
	 * <br> The RecordObserver that requests the page.
	 * @param pageN
	 * <br> The specified page number.
	 */
	public ReportPage findPage(RecordObserver requester, int pageN)
	{
		// Defaults: may wait for the page count, needs real data and may force real data, but
		// never forces the page count.
		return findPage(requester, pageN, true, true, true, false);
	}

	/**
	 * This method returns the ReportPage with the specified number.
	 * @see com.torvevia.priterio.viewer.core.RecordObserver
	 * @see com.torvevia.priterio.viewer.core.ReportPage
	 * @param requester
	 * <br> The RecordObserver that requests the page.
	 * @param pageN
	 * <br> The specified page number.
	 */
	public abstract ReportPage findPage(RecordObserver requester, int pageN, boolean canWaitForPageCount,
										boolean needRealData, boolean canForceRealData, boolean canForcePageCount);
	/**
	 * This method returns the last ReportPage.
	 * @param requester
	 * <br> The RecordObserver that requests the page.
	 */
	public ReportPage findLastPage(RecordObserver requester)
	{
		// Two steps: the last page number is found first, then that page is fetched with the
		// findPage defaults above.
		return findPage(requester, findLastPageN(requester));
	}


	/**
	 * This method returns the number of the last ReportPage.
	 * @param requester
	 * <br> The RecordObserver that requests the page.
	 */
	public abstract int findLastPageN(RecordObserver requester);

	/**
	 * This method finds a printed page.
	 */
	public abstract ReportPage findPrintedPage(RecordObserver requester, int printedPageN, int[] groupPath, int[] childGroupPath);

	public abstract ReportPage refresh(RecordObserver requester, int printedPageN, boolean promptUser);

	

	public abstract ReportPage interact(RecordObserver requester, int printedPageN);

	//=======================================================================================================
	//	RECORD CONSUMER
	//=======================================================================================================

	/**
	 * This method resets the ReportDocument.
	 */
	public abstract void reset();

	/**
	 * This method shuts the ReportDocument down.
	 */
	public abstract void shutDown();

	/**
	 * This method returns the totaller trees of the document.
	 * @param requester
	 * <br> The RecordObserver that requests the totallers.
	 */
	public abstract TotallerTree[] getTotallers(RecordObserver requester);

	/**
	 * This method finds all nodes from root down to the anchor, and fetches the missing nodes not already
	 * found in local cache.
	 */
	public abstract void fetchMissingNodes(RecordObserver requester, ReportGroup group);

	//=======================================================================================================
	//	FINDGROUP & SEARCHFORCHART
	//=======================================================================================================

	/**
	 * This method returns the group for the given group path.
	 * @param originPage
	 * <br> The group path.
	 */
	public abstract ReportGroup getGroup(int originPage[]);

	public abstract ReportGroup getGroupForChart(int pageN, int x, int y);
        
	public abstract ReportGroup getGroupForMap(int pageN, int x, int y);

	/**
	 * This method returns the current Group.
	 */
	public abstract ReportGroup getCurrentGroup();

	//=======================================================================================================
	//	EXPORT
	//=======================================================================================================

	/**
	 * This method returns whether the document can be exported to the given format.
	 * @param exportFormatN
	 * <br> The export format.
	 */
	public abstract boolean canExport(int exportFormatN);

	public abstract void exportToFile(
													int exportFormatN,
													int exportStartPageN,
													int exportEndPageN,
													int offset,
													File file);

	public abstract void exportToBrowser(
													int exportFormatN,
													int exportStartPageN,
													int exportEndPageN,
													int offset);

	public abstract String getExportInfo(int formatN, String infoN, String aName);

	/**
	 * This method returns the client associated to this ReportDocument
	 * 
	 * @return reportClient
	 * <br>The associated ReportClient.
	 * @see com.torvevia.priterio.viewer.core.ReportClient
	 */
	public ReportClient getReportClient()
	{
		return reportClient;
	}

	/**
	 * This method returns whether the parent document has groups.
	 * @param nParent
	 * <br>The specified group number.
	 * @return boolean
	 * <br>Has the specified group has a tree (group hierarchy).
	 */
	public abstract boolean getHasGroupTree(int nParent);
	/**
	 * The base version ignores the flag, and getHasGroupTree is left to subclasses.
	 */
	public void setHasGroupTree(boolean b)
	{
	}

	/**
	 * Records whether the current option has been applied in this tab
	 * @param applied
	 * <br>Whether current option has been applied in this tab
	 */
	public void documentOptionApplied(boolean applied)
	{
		// Only records the flag; nothing is reapplied here.
		optionApplied = applied;
	}

	/**
	 * Returns false until documentOptionApplied(true) is called.
	 */
	public boolean isDocumentOptionApplied()
	{
		return optionApplied;
	}

	/**
	 * Record the last Zoom factor used in this tab
	 */
	public void setZoomFactor(int factor)
	{
		// No range check is made. The value is stored as given, and the default is 100.
		zoomFactor = factor;
	}

	public int getZoomFactor()
	{
		return zoomFactor;
	}

	@Override
	public String getObserverName()
	{
		return "ReportDocument #" + instanceID;
	}

	/**
	 * The base version ignores record updates.
	 */
	@Override
	public void recordUpdate(RecordConsumer record)
	{
	}

}
