/*
 * Holds one report data request: a command code plus the arguments that command needs, and the
 * request's notifications to its ReportClient. Each request method sets the command and only its
 * own fields, so any field it does not touch keeps its default or the value an earlier call on the
 * same object set. start() sends requestStarted once. end(), cancel() and the end(...) variants
 * send requestEnded once, unless the request is suspended at that moment. When setParameters was
 * never called, the text from toString() is sent in place of the parameters.
 */
package com.torvevia.priterio.viewer.core;

import java.awt.Point;
import java.net.URL;

/**
 * A RecordRequest represents a report data request submitted to a RecordSource.
 * 
 * Once a valid RecordRequest is generated, it is passed to a RecordSource, which opens
 * an InputStream and forwards it to the specified RecordConsumer. The RecordConsumer consumes the
 * records in this InputStream and notifies the clients once all relevant records have been received.
 */

public class RecordRequest
{
	/** Requests */
	public static final int INVALID = 0;
	/**
	 * Command codes stored in command. No code 11 is defined, and toString() returns "?" for
	 * INVALID or any value not listed here.
	 */
	public static final int GET_PAGE = 1;
	public static final int GET_TOTALLER = 2;
	public static final int NAVIGATE = 3;
	public static final int GET_LASTPAGE = 4;
	public static final int REFRESH = 5;
	public static final int SEARCH_TEXT = 6;
	public static final int SEARCH_RECORD = 7;
	public static final int CHART_DRILLDOWN = 8;
	public static final int MAP_DRILLDOWN = 9;
	public static final int EXPORT = 10;
	public static final int GET_EXPORT_INFO = 12;

	/** Command */
	private int command = INVALID;

	/** Arguments */
	private SubreportID subreportID;
	/**
	 * A null path means no drill-down path; hasDrillDownGroupPath() tests only for null, and
	 * toString() prints it as "null".
	 */
	private int[] drillDownGroupPath;
	private int pageN;
	private boolean interactiveParametersOnly;
	private boolean canHavePlaceholders;
	private boolean canOmitPageCount;
	private boolean canOmitRedundantBitmaps;
	private int[] searchGroupPath;
	private String searchString;
	private String searchFormula;
	private Point coord;
	/**
	 * Only searchForRecord sets sectionN and only export sets exportFormatN, so -1 remains when
	 * another command was built; the other int fields start at 0.
	 */
	private int sectionN = -1;
	private int exportFormatN = -1;
	private int exportStartPageN;
	private int exportEndPageN;
	private String exportFormatName;
	private String exportInfoType;

	/**
	 * RequestID - counts all RecordRequests.
	 */
	private static int instanceCount=0;
	/**
	 * Each construction takes the current count and then increments it, so the first request gets
	 * ID 0, the next 1, and so on; the same ID is passed to requestStarted and requestEnded.
	 */
	private int requestID = instanceCount++;

	// For notification
	private ReportClient client;
	/**
	 * Filled by setParameters; when url and parameters are both null at start or end, parameters
	 * is set to the toString() text before the client is notified.
	 */
	private URL url;
	private String parameters;
	/**
	 * Outcome fields reported by requestEnded. started and ended make each notification fire at
	 * most once, and suspended holds back the end notification.
	 */
	private boolean cancelled;
	private Exception exception;
	private String endReason;
	private boolean started;
	private boolean suspended;
	private boolean ended;


	//=======================================================================================================
	// CONSTRUCTORS
	//=======================================================================================================

	public RecordRequest(ReportClient client)
	{
		// The client may be null; the state flags still change, but no notification is sent.
		this.client = client;
	}

	//=======================================================================================================
	// GETTERS
	//=======================================================================================================

	public int getCommand()
	{
		return command;
	}

	public boolean hasSubreportID()
	{
		if (subreportID != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public SubreportID getSubreportID()
	{
		return subreportID;
	}

	public boolean hasDrillDownGroupPath()
	{
		if (drillDownGroupPath != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public int[] getDrillDownGroupPath()
	{
		return drillDownGroupPath;
	}

	public int getPageN()
	{
		return pageN;
	}

	/**
	 * Set only by refreshData; getPage resets it to false, and other commands leave it unchanged.
	 */
	public boolean promptForInteractiveParametersOnly()
	{
		return interactiveParametersOnly;
	}

	public boolean pageCanHavePlaceholders()
	{
		return canHavePlaceholders;
	}

	public boolean pageCanOmitPageCount()
	{
		return canOmitPageCount;
	}

	public boolean pageCanOmitRedundantBitmaps()
	{
		return canOmitRedundantBitmaps;
	}

	public boolean hasSearchGroupPath()
	{
		if (searchGroupPath != null)
		{
			return true;
		}
		return false;
	}

	public int[] getSearchGroupPath()
	{
		return searchGroupPath;
	}

	public String getSearchString()
	{
		return searchString;
	}

	public String getSearchFormula()
	{
		return searchFormula;
	}

	public Point getCoord()
	{
		return coord;
	}

	public int getSectionN()
	{
		return sectionN;
	}

	public int getExportFormatN()
	{
		return exportFormatN;
	}

	public int getExportStartPageN()
	{
		return exportStartPageN;
	}

	public int getExportEndPageN()
	{
		return exportEndPageN;
	}

	public String getExportInfoType()
	{
		return exportInfoType;
	}

	public String getExportFormatName()
	{
		return exportFormatName;
	}

	//=======================================================================================================
	// REQUESTS
	//=======================================================================================================

	public void getPage(SubreportID subreportID, int[] drillDownGroupPath, int pageN, boolean canHavePlaceholders,
			boolean canOmitPageCount, boolean canOmitRedundantBitmaps)
	{
		// Fields used by other commands, such as searchString or coord, are not cleared here.
		command = GET_PAGE;
		this.subreportID = subreportID;
		this.drillDownGroupPath = drillDownGroupPath;
		this.pageN = pageN;
		this.canHavePlaceholders = canHavePlaceholders;
		this.canOmitPageCount = canOmitPageCount;
		this.canOmitRedundantBitmaps = canOmitRedundantBitmaps;
		this.interactiveParametersOnly = false;
	}

	public void getTotaller(SubreportID subreportID, int[] drillDownGroupPath)
	{
		command = GET_TOTALLER;
		this.subreportID = subreportID;
		this.drillDownGroupPath = drillDownGroupPath;
	}

	public void navigate(SubreportID subreportID, int[] drillDownGroupPath, int[] searchGroupPath)
	{
		command = NAVIGATE;
		this.subreportID = subreportID;
		this.drillDownGroupPath = drillDownGroupPath;
		this.searchGroupPath = searchGroupPath;
	}

	public void getLastPageN(SubreportID subreportID, int[] drillDownGroupPath)
	{
		command = GET_LASTPAGE;
		this.subreportID = subreportID;
		this.drillDownGroupPath = drillDownGroupPath;
	}

	/**
	 * subreportID and drillDownGroupPath are not touched, and the REFRESH text from toString()
	 * does not include them.
	 */
	public void refreshData(int pageN, boolean interactiveParametersOnly, boolean canHavePlaceholders,
			boolean canOmitPageCount, boolean canOmitRedundantBitmaps)
	{
		command = REFRESH;
		this.pageN = pageN;
		this.interactiveParametersOnly = interactiveParametersOnly;
		this.canHavePlaceholders = canHavePlaceholders;
		this.canOmitPageCount = canOmitPageCount;
		this.canOmitRedundantBitmaps = canOmitRedundantBitmaps;
	}

	public void searchForText(SubreportID subreportID, int[] drillDownGroupPath, int pageN, String searchString)
	{
		command = SEARCH_TEXT;
		this.subreportID = subreportID;
		this.drillDownGroupPath = drillDownGroupPath;
		this.pageN = pageN;
		this.searchString = searchString;
	}

	public void searchForRecord(SubreportID subreportID, int[] drillDownGroupPath, String searchFormula, int pageN,
			int sectionN)
	{
		command = SEARCH_RECORD;
		this.subreportID = subreportID;
		this.drillDownGroupPath = drillDownGroupPath;
		this.pageN = pageN;
		this.searchFormula = searchFormula;
		this.sectionN = sectionN;
	}

	public void drillDownOnChart(SubreportID subreportID, int[] drillDownGroupPath, int pageN, int x, int y)
	{
		command = CHART_DRILLDOWN;
		this.subreportID = subreportID;
		this.drillDownGroupPath = drillDownGroupPath;
		this.pageN = pageN;
		// A new Point is created on each call; toString() reads coord.x and coord.y for both
		// drill-down commands.
		coord = new Point(x, y);
	}

	public void drillDownOnMap(SubreportID subreportID, int[] drillDownGroupPath, int pageN, int x, int y)
	{
		command = MAP_DRILLDOWN;
		this.subreportID = subreportID;
		this.drillDownGroupPath = drillDownGroupPath;
		this.pageN = pageN;
		coord = new Point(x, y);
	}

	public void export(SubreportID subreportID, int[] drillDownGroupPath, int exportFormatN, int exportStartPageN,
			int exportEndPageN)
	{
		command = EXPORT;
		this.subreportID = subreportID;
		this.drillDownGroupPath = drillDownGroupPath;
		this.exportFormatN = exportFormatN;
		this.exportStartPageN = exportStartPageN;
		this.exportEndPageN = exportEndPageN;
	}

	public void getExportInfo(SubreportID subreportID, int[] drillDownGroupPath, String exportFormatName,
			String exportInfoType)
	{
		command = GET_EXPORT_INFO;
		this.subreportID = subreportID;
		this.drillDownGroupPath = drillDownGroupPath;
		this.exportFormatName = exportFormatName;
		this.exportInfoType = exportInfoType;
	}

	//=======================================================================================================
	// NOTIFICATIONS
	//=======================================================================================================

	public void start()
	{
		// A second start() does nothing, even after the request has ended.
		if (started == false)
		{
			// Example: after getPage(null, null, 3, false, false, false) with no setParameters
			// call, the client receives "GetPage (null, null, 3)".
			if (url == null && parameters == null)
			{
				parameters = this.toString();

			}
			if (client != null)
			{
				client.requestStarted(requestID, url, parameters);
			}
			started = true;
		}
	}

	/**
	 * Must be called before start() for requestStarted to carry these values; a later call affects
	 * only the requestEnded notification.
	 */
	public void setParameters(URL url, String parameters)
	{
		this.url = url;
		this.parameters = parameters;
	}

	/**
	 * While suspended, end() does nothing and does not remember that it was called; resume() alone
	 * sends nothing, so end() must be called again.
	 */
	public void suspend()
	{
		suspended = true;
	}

	public void resume()
	{
		suspended = false;
	}

	public void cancel()
	{
		// The flag is set before end() so requestEnded reports the cancel. resume() first ensures
		// an earlier suspend cannot swallow the notification.
		cancelled = true;
		resume();
		end();
	}

	/**
	 * The exception is stored even when the request has already ended, but no second requestEnded
	 * is sent.
	 */
	public void end(Exception e)
	{
		exception = e;
		resume();
		end();
	}

	public void end(String reason)
	{
		endReason = reason;
		resume();
		end();
	}

	public void end()
	{
		// started is not checked, so a request can report its end without having reported a start.
		if ((!suspended) && (!ended))
		{
			if (url == null && parameters == null)
			{
				parameters = this.toString();

			}
			if (client != null)
			{
				client.requestEnded(requestID, url, parameters, cancelled, exception, endReason);
			}
			ended = true;
		}
	}

	//=======================================================================================================
	//	UTILS
	//=======================================================================================================

	@Override
	public String toString()
	{
		// Builds a one-line description of the current command and its arguments. The
		// GET_EXPORT_INFO text leaves out the subreport and group path.
		switch (command)
		{
		case GET_PAGE:
			return "GetPage ("
					+ formatSubreportID(subreportID)
					+ ", "
					+ formatGroupPath(drillDownGroupPath)
					+ ", "
					+ pageN
					+ (canHavePlaceholders ? ", canHavePlaceholders" : "")
					+ (canOmitPageCount ? ", canOmitPageCount" : "")
					+ (canOmitRedundantBitmaps ? ", canOmitRedundantBitmaps" : "") + ")";

		case GET_TOTALLER:
			return "GetTotaller (" + formatSubreportID(subreportID) + ", " + formatGroupPath(drillDownGroupPath) + ")";

		case NAVIGATE:
			return "Navigate (" + formatSubreportID(subreportID) + ", " + formatGroupPath(drillDownGroupPath) + ", "
					+ formatGroupPath(searchGroupPath) + ")";

		case GET_LASTPAGE:
			return "GetLastPageN (" + formatSubreportID(subreportID) + ", " + formatGroupPath(drillDownGroupPath) + ")";

		case REFRESH:
			return "Refresh ("
					+ pageN
					+ (interactiveParametersOnly ? ", interactiveParametersOnly" : "")
					+ (canHavePlaceholders ? ", canHavePlaceholders" : "")
					+ (canOmitPageCount ? ", canOmitPageCount" : "")
					+ (canOmitRedundantBitmaps ? ", canOmitRedundantBitmaps" : "") + ")";

		case SEARCH_TEXT:
			return "TextSearch (" + formatSubreportID(subreportID) + ", " + formatGroupPath(drillDownGroupPath) + ", "
					+ pageN + ", \"" + searchString + "\")";

		case SEARCH_RECORD:
			return "RecordSearch (" + formatSubreportID(subreportID) + ", " + formatGroupPath(drillDownGroupPath)
					+ ", " + pageN + ", \"" + searchFormula + "\", " + sectionN + ")";

		case CHART_DRILLDOWN:
			return "ChartDrilldown (" + formatSubreportID(subreportID) + ", " + formatGroupPath(drillDownGroupPath)
					+ ", " + pageN + ", " + coord.x + ", " + coord.y + ")";

		case MAP_DRILLDOWN:
			return "MapDrilldown (" + formatSubreportID(subreportID) + ", " + formatGroupPath(drillDownGroupPath)
					+ ", " + pageN + ", " + coord.x + ", " + coord.y + ")";

		case EXPORT:
			return "Export (" + formatSubreportID(subreportID) + ", " + formatGroupPath(drillDownGroupPath) + ", "
					+ exportFormatN + ", " + exportStartPageN + ", " + exportEndPageN + ")";

		case GET_EXPORT_INFO:
			return "GetExportInfo (" + exportFormatName + ", " + exportInfoType + ")";
		}
		return "?";
	}

	private static String formatGroupPath(int[] groupPath)
	{
		if (groupPath == null)
		{
			return "null";
		}
		else
		{
			// A null path prints as "null", while any array, even an empty one, is wrapped in
			// brackets around the GroupPathUtil text, so the two cases stay distinct.
			return "[" + GroupPathUtil.toString(groupPath) + "]";
		}
	}

	private static String formatSubreportID(SubreportID subreportID)
	{
		if (subreportID == null)
		{
			return "null";
		}
		else
		{
			// A subreport is shown by its tab ID in angle brackets.
			return "<" + subreportID.getTabID() + ">";
		}
	}

}
