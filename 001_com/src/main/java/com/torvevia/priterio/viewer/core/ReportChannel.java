package com.torvevia.priterio.viewer.core;

import com.torvevia.priterio.viewer.core.http.HTTPReportChannel;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * This abstract class defines the interface between ReportClient/viewers and RecordSource/RecordConsumer.
 * 
 * Based on the Specification, a ReportChannel is created for each report: an HTTPReportChannel when
 * HTTP is used, a channel from the RS or JRC factory when a report source or an .rpt file is given,
 * and a FileReportChannel otherwise.
 * <table>
 * <tr> 
 * <td>ReportChannel</td>
 * <td>HTTP</td>
 * <td>JRC</td>
 * <td>RS</td> 
 * </tr>
 * <tr> 
 * <td>HTTPReportChannel</td>
 * <td>X</td>
 * <td>or</td>
 * <td>or</td>
 * </tr>
 * <tr> 
 * <td>JRCReportChannel</td>
 * <td> </td>
 * <td>X</td>
 * <td> </td>
 * </tr>
 * <tr> 
 * <td>RSReportChannel</td>
 * <td> </td>
 * <td> </td>
 * <td>X</td>
 * </tr>
 * </table><br>
 * To create a new ReportChannel:
 * <ul>
 * <li> define parameters according to specification
 * <li> create RecordRequests according to specific server dataservers 
 * <li> create RecordSources and RecordConsumers for communication with the server
 * </ul>
 * @see com.torvevia.priterio.viewer.core.http.HTTPReportChannel
 */

public abstract class ReportChannel
{
	/**
	 * PE version codes rise down the list, so the plain numeric comparison in updatePEVersionN
	 * keeps the newest version reported.
	 */
	public static final int v6AristotlePE = 0x600;
	public static final int v7SocratesPE = 0x700;
	public static final int v7SocratesSlip1PE = 0x701;
	public static final int v8SerengetiPE = 0x800;
	public static final int v85ZebraPE = 0x850;
	public static final int v85McKinleyPE = 0x860;
	public static final int v9ApolloPE = 0x900;
	public static final int v9PatagoniaPE = 0x920;
	public static final int v10NewtonPE = 0xA00;
	public static final int v11CB1PE  = 0xB00;
	public static final int v115JupiterPE = 0xB50;
	public static final int v118BailyPE   = 0xB80;
        public static final int v119MercuryPE = 0xB90;
	public static final int v12TitanPE = 0xC00;
	public static final int v13SaturnPE = 0xD00;


	/** ReportClient assocjated to this ReportChannel */
	protected ReportClient reportClient;

	/** InfoPrompter associated to this ReportChannel */
	protected InfoPrompter infoPrompter;

	/** ViewerGenerationN */
	private transient static short viewerGenerationN;

	/** ViewerGenerationN associated to this instance of ReportChannel */
	protected transient short thisViewerGenerationN;

	/** PEVersionN */
	protected transient int peVersionN = v6AristotlePE;

	/** ReportName */
	protected String reportName = "";

	/** ReportTitle */
	protected String reportTitle = "";

	/*
	 * ExportFormatN
	 */
	public static final int toCrystalReport = 0;
	/**
	 * Export format numbers. getExportFormatInfo offers them in its own order, not in numeric
	 * order.
	 */
	public static final int toMSWord = 1;
	public static final int toMSExcelFormattedData = 2;
	public static final int toRTF = 3;
	public static final int toPDF = 4;
	public static final int toMSExcelDataOnly = 5;
	public static final int toMSWordEditable = 6;
	public static final int toCSV = 7;


	//=======================================================================================================
	// ReportChannel FACTORY
	//========================================================================================================

	/**
	 * Returns the an array of ReportChannels constructed according to a specified Specification.
	 * @param client
	 * <br> The associated ReportClient.
	 * @param s
	 * <br> An array of specification upon which ReportChannels should be based.
	 * @param usePromptingOnRefresh 
	 * <br>Whether prompting on refresh is to be used by default.
	 * @return An array of ReportChannels, or null if none could be created.
	 */
	public static ReportChannel[] getReportChannels(ReportClient client, Specification s[],
			boolean usePromptingOnRefresh)
	{
		// A null specification array yields no channels at all.
		if (s == null)
		{
			return null;
		}
		// The result stays index-aligned with s. A spec that gives no channel leaves null in its
		// slot, and null is returned only when every slot is null, including when s is empty.
		ReportChannel[] rc = new ReportChannel[s.length];

		int nChannels = 0;
		for (int i = 0; i < s.length; i++)
		{
			rc[i] = ReportChannel.getReportChannel(client, s[i], usePromptingOnRefresh);
			if (rc[i] != null)
			{
				nChannels++;
			}
		}

		if (nChannels == 0)
		{
			return null;
		}
		return rc;
	}

	/**
	 * Return the ReportChannel corresponding to the specified Specification.
	 * @param client
	 * <br> The ReportClient associated to the returned ReportChannel.
	 * @param s
	 * <br>The Specification upon which the ReportChannel is based.
	 * @param usePromptingOnRefresh
	 * <br>Whether prompting on refresh is to be used by default.
	 * @return A ReportChannel.
	 */
	public static ReportChannel getReportChannel(ReportClient client, Specification s, boolean usePromptingOnRefresh)
	{
		// A null report name gives no channel. An empty name still goes on, since HTTP or a report
		// source may not need one.
		if (s.reportName == null)
		{
			return null;
		}

		// determines if the client was loaded from an HTTP document
		boolean onHTTPServer = (client.getDocumentURL() != null);

		// Select ReportChannel
		boolean useHTTP = false;
		// Any protocol beginning with "http", https included, selects HTTP. A name that is not a
		// URL, such as a plain file path, throws MalformedURLException and leaves the choice to
		// the checks below.
		try
		{
			URL cwd;
			cwd = new URL(s.reportName);
			if (cwd.getProtocol().startsWith("http"))
			{
				useHTTP = true;
			}
		}
		catch (MalformedURLException e)
		{
			// do nothing
		}

		// Server parameters always select HTTP
		if (s.serverParameters != null && s.serverParameters.length() > 0)
		{
			useHTTP = true;
		}
		else
		{
			// Running in a browser from an HTTP document also selects HTTP
			if (client.isRunningInBrowser() && onHTTPServer)
			{
				useHTTP = true;
			}
		}

		// HTTP takes precedence over both a report source and an .rpt name.
		if (useHTTP)
		{
			return new HTTPReportChannel(client, s, usePromptingOnRefresh);
		}

		// Checked before the empty-name test, so a report source works with an empty name. Any
		// failure is shown to the client and yields null, with no fallback to a file channel.
		if (s.reportSource != null)
		{
			// ReportSource was specified
			try
			{
				// Using Class.forName in order to load the RS code only when it is needed.

				String cn =
					"com.torvevia.priterio.viewer.core.rs.RSReportChannelFactory";

				Class cls = Class.forName(cn);
				ReportChannelFactory rcFactory = (ReportChannelFactory) cls.newInstance();
				// The factory's result is returned unchanged, null included.
				return rcFactory.newReportChannel(client, s, usePromptingOnRefresh);

			}
			catch (Exception ex)
			{
				// Can't use RS, report to the ReportClient
				client.showErrorMessage(ex.getMessage());
				return null;
			}
		}

		// No error message is shown for an empty name.
		if (s.reportName.length() == 0)
		{
			return null; // no report specified
		}
		// Only these two exact suffixes match, so "sales.Rpt" skips JRC and is opened as a file.
		if (s.reportName.endsWith(".rpt") || s.reportName.endsWith(".RPT"))
		{
			try
			{
				// Using Class.forName in order to load the JRC code only when it is needed.
				String cn = "com.torvevia.priterio.viewer.core.jrc.JRCReportChannelFactory";

				Class cls = Class.forName(cn);
				ReportChannelFactory rcFactory = (ReportChannelFactory) cls.newInstance();
				// Unlike the report-source case, a JRC failure is silent and falls through to the
				// file channel below.
				return rcFactory.newReportChannel(client, s, usePromptingOnRefresh);
			}
			catch (Exception ex)
			{
				// cannot run JRC, fall back to a file channel
			}
		}

		// Only the name and title reach a file channel. The spec's parameters, selection formula
		// and server parameters are not passed.
		try
		{
			// otherwise the report name is treated as a file
			return new FileReportChannel(client, s.reportName, s.reportTitle);
		}
		catch (Exception ex)
		{
			// can't use the file, report to the ReportClient
			client.showErrorMessage(ex.getMessage());
			return null;
		}
	}

	/**
	 * This method return the InfoPrompter associated to this ReportChannel.
	 * @return The InfoPrompter.
	 */
	public InfoPrompter getInfoPrompter()
	{
		return infoPrompter;
	}

	/**
	 * This method sets the InfoPrompter associated to this ReportChannel.
	 * @param ip
	 * <br>The InfoPrompter.
	 * @see com.torvevia.priterio.viewer.core.InfoPrompter
	 */
	public void setInfoPrompter(InfoPrompter ip)
	{
		infoPrompter = ip;
	}

	/**
	 * This method return the ViewerGenerationN of this ReportChannel.
	 * @return viewerGenerationN
	 * <br>The ViewerGenerationN of this ReportChannel.
	 * @see ReportChannel #updateViewerGenerationN()
	 */
	public static short getViewerGenerationN()
	{
		return viewerGenerationN;
	}

	/**
	 * This method updates the ViewerGenerationN by assigning to it a random value.
	 */
	public static void updateViewerGenerationN()
	{
		// Math.random is in [0, 1), so the value is 0 to 999 and fits a short. The field is static
		// and shared by every channel, but only a channel that runs reset copies it into
		// thisViewerGenerationN.
		viewerGenerationN = (short) Math.floor(Math.random() * 1000.0);
	}

	/**
	 * This method return the PEVersionN of this ReportChannel.
	 * @return peVersionN
	 * <br>The PEVersionN of this ReportChannel.
	 * @see ReportChannel #updatePEVersionN(int)
	 */
	public int getPEVersionN()
	{
		return peVersionN;
	}

	/**
	 * This method raises the PEVersionN to a given value if that value is higher.
	 * @param n
	 * <br>The PEVersionN value to assign to this ReportChannel.
	 * @see ReportChannel #getPEVersionN()
	 */
	public synchronized void updatePEVersionN(int n)
	{
		// Never lowers the version; equal or smaller values are ignored. The compare and assign
		// run under this channel's lock.
		if (n > peVersionN)
		{
			peVersionN = n;
		}
	}

	//=======================================================================================================
	//  CONSTRUCTORS
	//=======================================================================================================

	/**
	 * Constructs a ReportChannel.
	 * @param client
	 * <br> The ReportClient
	 * @param reportName
	 * <br>The name of the report.
	 * @param reportTitle
	 * <br>The title of the report.
	 * @see com.torvevia.priterio.viewer.core.ReportClient
	 */
	protected ReportChannel(ReportClient client, String reportName, String reportTitle)
	{
		this.reportClient = client;
		setReportName(reportName);
		setReportTitle(reportTitle);
		// reset is public and overridable, so a subclass override runs here before that subclass's
		// own field initializers.
		reset();
	}

	/**
	 * This method resets the ReportChannel.
	 */
	public void reset()
	{
		// Back to the lowest listed version; later calls to updatePEVersionN raise it again.
		peVersionN = v6AristotlePE;
		updateViewerGenerationN();
		// Copied right after the new draw, so this channel keeps its own generation even when
		// another channel's reset draws again.
		thisViewerGenerationN = viewerGenerationN;
	}

	//=======================================================================================================
	//  GETTERS
	//=======================================================================================================

	/**
	 * This method return the name of the report.
	 * @return reportName
	 * <br>The name of the report.
	 */
	public String getReportName()
	{
		return reportName;
	}
	/**
	 * This method sets the name of the report.
	 * @param name
	 * <br>The name of the report.
	 */
	public void setReportName(String name)
	{
		// null becomes "" so getReportName never returns null. setReportTitle follows the same
		// rule.
		if (name == null)
		{
			this.reportName = "";
		}
		else
		{
			this.reportName = name;
		}
	}

	/**
	 * This method returns the title of the report.
	 * @return reportTitle
	 * <br>The title of the report.
	 */
	public String getReportTitle()
	{
		return reportTitle;
	}

	/**
	 * This method sets the title of the report.
	 * @param name
	 * <br>The title of the report.
	 */
	public void setReportTitle(String name)
	{
		if (name == null)
		{
			this.reportTitle = "";
		}
		else
		{
			this.reportTitle = name;
		}
	}

	/**
	 * This method allows the retrieval of the parameters of the report.	
	 * @return parameters
	 * <br>The parameters of the report.
	 * @see com.torvevia.priterio.viewer.core.ReportChannel #setReportParameters(String)
	 */
	public abstract String getReportParameters();

	/**
	 * This method allows the specification of the Parameters of the report.
	 * @param parameters
	 * <br>The parameters of the report.
	 * @return true
	 * <br>Whether the operation succeeded.
	 * @see com.torvevia.priterio.viewer.core.ReportChannel#getReportParameters()
	 */
	public abstract boolean setReportParameters(String parameters);

	/**
	 * This method returns the server parameters of this ReportChannel.
	 * @return serverParameters
	 * <br>The server paramaters.
	 */
	public abstract String getServerParameters();

	/**
	 * This method returns whether the set/get selection formula functionalities are supported by this type of 
	 * ReportChannel.  
	 * @return true
	 * <br>Whether the functionalities are supported.
	 */
	public boolean canGetSetSelectionFormula()
	{
		return true;
	}

	/**
	 * This method allows the retrieval of the selection formula for the report.
	 * @return selectionFormula
	 * <br>The selectionFormula for this report.
	 * @see com.torvevia.priterio.viewer.core.ReportChannel#setSelectionFormula(String)
	 */
	public abstract String getSelectionFormula();

	/**
	 * This method allows the specification of the selection formula for the report.
	 * @param sf
	 * <br> The selection formula to set.
	 * @return true
	 * <br>Whether the operation succeeded.
	 * @see com.torvevia.priterio.viewer.core.ReportChannel#getSelectionFormula()
	 */
	public abstract boolean setSelectionFormula(String sf);

	/**
	 * This method returns whether the get/set group selection formula functionalities are supported by this type of 
	 * ReportChannel.
	 * @return true
	 * <br>Whether the functionalities are supported.
	 */
	public boolean canGetSetGroupSelectionFormula()
	{
		return true;
	}

	/**
	 * This method allows the retrieval of the group selection formula for the report.
	 * @return groupSelectionFormula
	 * <br>The groupSelectionFormula for this report.
	 * @see com.torvevia.priterio.viewer.core.ReportChannel#setGroupSelectionFormula(String)
	 */
	public abstract String getGroupSelectionFormula();

	/**
	 * This method allows the specification of the group selection formula for the report.
	 * @param sf
	 * <br> The group selection formula to set.
	 * @return true
	 * <br>Whether the operation succeeded.
	 * @see com.torvevia.priterio.viewer.core.ReportChannel#getGroupSelectionFormula()
	 */
	public abstract boolean setGroupSelectionFormula(String sf);

	/**
	 * This method allows the change of the sorting specification of the report.
	 * @param sortSpec
	 * <br> The sort specification.
	 */
	public void changeSort(SortSpecification sortSpec)
	{
		// The base version does nothing.
		// However, derived classes can override this to handle sorting
	}

        /**
         * This method allows the specification of the Prompt on refresh flag.
         * @param promptOnRefresh
         * <br>Indicates if a prompt is required on the next refresh request.
         */
        public void setPromptOnRefresh(boolean promptOnRefresh)
        {
        }

	//=======================================================================================================
	// RECORDREQUEST FACTORY
	// Whether a given ReportChannel supports the various operations.
	//=======================================================================================================

	/**
	 * Return whether the ReportChannel supports a getPage operation.
	 * @return true
	 * <br> Whether the ReportChannel supports a getPage operation.
	 */
	public boolean canGetPage()
	{
		return true;
	}

	public boolean canGetBetterPage()
	{
		return false;
	}

	/**
	 * Return whether the ReportChannel supports a getTotaller operation.
	 * @return true
	 * <br> Whether the ReportChannel supports a getTotaller operation.
	 */
	public boolean canGetTotaller()
	{
		return true;
	}

	/**
	 * Return whether the ReportChannel supports a navigate operation.
	 * @return true
	 * <br> Whether the ReportChannel supports a navigate operation.
	 */
	public boolean canNavigate()
	{
		return true;
	}

	/**
	 * Return whether the ReportChannel supports a getLastPageN operation.
	 * @return true
	 * <br> Whether the ReportChannel supports a getLastPageN operation.
	 */
	public boolean canGetLastPageN()
	{
		return true;
	}

	/**
	 * Return whether the ReportChannel supports a refreshData operation.
	 * @return true
	 * <br> Whether the ReportChannel supports a refreshData operation.
	 */
	public boolean canRefreshData()
	{
		return true;
	}

	/**
	 * Return whether the ReportChannel supports a searchForText operation.
	 * @return true
	 * <br> Whether the ReportChannel supports a searchForText operation.
	 */
	public boolean canSearchForText()
	{
		return true;
	}

	/**
	 * Return whether the ReportChannel supports a searchForRecord operation.
	 * @return true
	 * <br> Whether the ReportChannel supports a searchForRecord operation.
	 */
	public boolean canSearchForRecord()
	{
		return true;
	}

	/**
	 * Return whether the ReportChannel supports a drillDownOnChart operation.
	 * @return true
	 * <br> Whether the ReportChannel supports a drillDownOnChart operation.
	 */
	public boolean canDrillDownOnChart()
	{
		return true;
	}

	/**
	 * return whether the ReportChannel supports a getExportInfo operation
	 * @return true
	 * <br> Whether the ReportChannel supports a getExportInfo operation
	 */
	public boolean canGetExportInfo()
	{
		return true;
	}

	/**
	 * Return whether the ReportChannel supports an export operation.
	 * @return true
	 * <br> Whether the ReportChannel supports an export operation.
	 */
	public boolean canExport()
	{
		return true;
	}

	/**
	 * Return whether the ReportChannel supports exporting drill-down tabs.
	 * @return false
	 * <br> Whether the ReportChannel supports exporting drill-down tabs.
	 */
	public boolean canExportDrillDown()
	{
		return false;
	}

	/** 
	 * Return whether the ReportChannel supports exporting subreport tabs.
	 * @return false
	 * <br> Whether the ReportChannel supports exporting subreport tabs.
	 */
	public boolean canExportSubreport()
	{
		return false;
	}

	/**
	 * Return whether the ReportChannel can export to the given format.
	 * @return true
	 * <br> The base version supports every format.
	 */
	public boolean canExportToFormat(int format, boolean canExportToHTML32)
	{
		// The base version ignores both arguments and accepts every format.
		return true;
	}

	/**
	 * Return whether the ReportChannel supports an exportPageRange operation.
	 * @return false
	 * <br> Whether the ReportChannel supports an exportPageRange operation.
	 */
	public boolean canExportPageRange()
	{
		return false;
	}

	/**
	 * Return whether the ReportChannel supports an exportPageRangeToFormat operation.
	 * @param format
	 * <br> The Export Format ID.
	 * @return 
	 * <br> Whether the ReportChannel supports an exportPageRangeToFormat operation.
	 */
	public boolean canExportPageRangeToFormat(int format)
	{
		// The base canExportPageRange returns false, so the base version answers false for every
		// format. A subclass that enables ranges gets them only for the five formats listed; CSV,
		// Crystal Report and Excel data-only never allow a range here.
		if (!canExportPageRange())
		{
			return false;
		}
		switch (format)
		{
		case toPDF:
		case toMSWord:
		case toMSExcelFormattedData:
		case toRTF:
		case toMSWordEditable:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Return the export formats supported by this ReportChannel.
	 * @param canExportToHTML32
	 * <br>Passed on to canExportToFormat for each format.
	 * @return 
	 * <br> The export formats supported by this ReportChannel.
	 */
	public Vector getExportFormatInfo(boolean canExportToHTML32)
	{
		// Formats are added in a fixed order (rpt, PDF, Excel formatted, Excel data only, Word,
		// Word editable, RTF, CSV), each only if canExportToFormat allows it. Both Word formats
		// use ".rtf" and both Excel formats use ".xls".
		CoreStrings strings = reportClient.getCoreStrings();
		Vector v = new Vector();

		if (canExportToFormat(toCrystalReport, canExportToHTML32))
		{
			v.addElement(
				new ExportFormatInfo(
					toCrystalReport,
					strings.formatCrystalReport,
					".rpt",
					canExportPageRangeToFormat(toCrystalReport)));
		}
		if (canExportToFormat(toPDF, canExportToHTML32))
		{
			v.addElement(new ExportFormatInfo(toPDF, strings.formatPDF, ".pdf", canExportPageRangeToFormat(toPDF)));
		}
		if (canExportToFormat(toMSExcelFormattedData, canExportToHTML32))
		{
			v.addElement(
				new ExportFormatInfo(
					toMSExcelFormattedData,
					strings.formatMSExcelFormattedData,
					".xls",
					canExportPageRangeToFormat(toMSExcelFormattedData)));
		}
		if (canExportToFormat(toMSExcelDataOnly, canExportToHTML32))
		{
			v.addElement(
				new ExportFormatInfo(
					toMSExcelDataOnly,
					strings.formatMSExcelDataOnly,
					".xls",
					canExportPageRangeToFormat(toMSExcelDataOnly)));
		}
		if (canExportToFormat(toMSWord, canExportToHTML32))
		{
			v.addElement(new ExportFormatInfo(toMSWord, strings.formatMSWord, ".rtf", canExportPageRangeToFormat(toMSWord)));
		}
		if (canExportToFormat(toMSWordEditable, canExportToHTML32))
		{
			v.addElement(
				new ExportFormatInfo(
					toMSWordEditable,
					strings.formatMSWordEditable,
					".rtf",
					canExportPageRangeToFormat(toMSWordEditable)));
		}
		if (canExportToFormat(toRTF, canExportToHTML32))
		{
			v.addElement(new ExportFormatInfo(toRTF, strings.formatRTF, ".rtf", canExportPageRangeToFormat(toRTF)));
		}
		if (canExportToFormat(toCSV, canExportToHTML32))
		{
			v.addElement(new ExportFormatInfo(toCSV, strings.formatCSV, ".csv", canExportPageRangeToFormat(toCSV)));
		}
		// Returns an empty Vector, never null, when no format is allowed.
		return v;
	}

	//=======================================================================================================
	// RECORDSOURCE FACTORY
	//=======================================================================================================

	/**
	 * Starts the given RecordRequest, delivering its records to the given RecordConsumer.
	 * @param request
	 * <br> The RecordRequest to start.
	 * @param consumer
	 * <br> The RecordConsumer that receives the records.
	 * @see com.torvevia.priterio.viewer.core.RecordRequest
	 * @see com.torvevia.priterio.viewer.core.RecordConsumer
	 */
	public abstract void startRequest(RecordRequest request, RecordConsumer consumer);

	/**
	 * @return null
	 */
	public String getExportStreamDefinition(RecordRequest request)
	{
		// Base channels give no export stream definition.
		return null;
	}

	/**
	 * Shuts the channel down; the base version does nothing.
	 */
	public void shutDown()
	{
	}

	//=======================================================================================================
	// SPECIFICATION
	// Defines how to build a ReportChannel
	//=======================================================================================================

	/**
	 * The ReportChannel.Specification class is used to specify how to create a particular ReportChannel.
	 */
	public static class Specification
	{
		/**
		 * These are public mutable fields. getReportChannel reads reportSource, reportName and
		 * serverParameters directly, and a null reportName means no channel is made.
		 */
		public Object reportSource;
		public String reportName;
		public String reportTitle;
		public String reportParameters;
		public String selectionFormula;
		public String serverParameters;

		public Specification(
			Object reportSource,
			String reportName,
			String reportTitle,
			String reportParameters,
			String selectionFormula,
			String serverParameters)
		{
			// Stored as given; null is allowed for every field.
			this.reportSource = reportSource;
			this.reportName = reportName;
			this.reportTitle = reportTitle;
			this.reportParameters = reportParameters;
			this.selectionFormula = selectionFormula;
			this.serverParameters = serverParameters;
		}

	}

}
