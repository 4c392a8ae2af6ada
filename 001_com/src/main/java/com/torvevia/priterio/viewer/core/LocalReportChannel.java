package com.torvevia.priterio.viewer.core;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Implements a report copy or part of one stored on the local disk as page
 * (.epf) and data (.etf) files.
 */
class LocalReportChannel extends ReportChannel {
	/**
	 * Creates an object that handles a local copy of a report stored in files
	 * on the local disk.
	 */
	public LocalReportChannel(ReportClient reportClient, String fullReportName, String title) throws FileNotFoundException {
		super(reportClient, fullReportName, title);
		if (reportName.toLowerCase().endsWith(".epf") || reportName.toLowerCase().endsWith(".etf")) {
			// Drops the 4-character extension, e.g. "rep12.epf" becomes "rep12".
			reportName = reportName.substring(0, reportName.length() - 4);
		}
		// drop the trailing digits and hyphens from the report name.
		String s = "";
		// Strips the numeric suffix, e.g. "rep-12" becomes "rep". A name made only of digits and
		// hyphens becomes empty.
		for (int i = reportName.length() - 1; i >= 0; --i) {
			char c = reportName.charAt(i);
			if (Character.isDigit(c) || c == '-') {
				continue;
			}
			s = reportName.substring(0, i + 1);
			break;
		}
		reportName = s;
		// be sure the first page file exists.
		s = reportName + "1.epf";
		// Only the first page file is checked. Later page and data files are checked when
		// requested, in LocalFileRecordSource.
		if (!(new File(s)).canRead()) {
			throw new FileNotFoundException("The file \"" + s + "\" does not exist.");
		}
		// copy the report title now.
		setReportTitle(title);
	}

	/**
	 * Sets the report title. Like the superclass implementation, this routine
	 * just copies the argument to the report title field. It overrides the
	 * superclass implementation to fall back to the report file name when the
	 * title is null.
	 */
	public void setReportTitle(String reportTitle) {
		super.setReportTitle(reportTitle);
		if (this.reportTitle == null) {
			this.reportTitle = (new File(reportName)).getName();
		}
	}

	/**
	 * Returns null.
	 */
	public String getReportParameters() {
		return null;
	}

	/**
	 * Does nothing, appropriate for a report with no parameter fields.
	 */
	public boolean setReportParameters(String reportParameters) {
		return false;
	}

	/**
	 * Does nothing.
	 */
	public String getServerParameters() {
		return null;
	}

	/**
	 * Returns false
	 */
	public boolean canChangeSort() {
		return false;
	}

	/**
	 * Returns null.
	 */
	public String getSelectionFormula() {
		return null;
	}

	/**
	 * Does nothing.
	 */
	public boolean setSelectionFormula(String selectionFormula) {
		return false;
	}

	/**
	 * Returns false.
	 */
	public boolean canFindPage() {
		return false;
	}

	/**
	 * Returns null.
	 */
	public String getGroupSelectionFormula() {
		return null;
	}

	/**
	 * Does nothing.
	 */
	public boolean setGroupSelectionFormula(String groupSelectionFormula) {
		return false;
	}

	/**
	 * Returns false.
	 */
	public boolean canNavigate() {
		return false;
	}

	/**
	 * Returns false.
	 */
	public boolean canGetLastPageN() {
		return false;
	}

	/**
	 * Returns false.
	 */
	public boolean canSearchForText() {
		return false;
	}

	/**
	 * Returns false.
	 */
	public boolean canSearchForRecord() {
		return false;
	}

	public boolean canDrillDownOnChart() {
		return false;
	}

	/**
	 * Returns false.
	 */
	public boolean canExport() {
		return false;
	}

	/**
	 * Returns false.
	 */
	public boolean canExportToFormat(int rowN, boolean haveGroup) {
		return false;
	}

	/**
	 * Returns false.
	 */
	public boolean canRefreshData() {
		return false;
	}

	/**
	 * Selects the correct type of record source for the request and starts it.
	 * An unrecognized command ID creates no source and starts nothing.
	 */
	public void startRequest(RecordRequest request, RecordConsumer recordConsumer) {
		// create a record source (generic interface) now from the
		// specified request by creating a source of the correct type.
		RecordSource source = selectSource(request, recordConsumer);
		// start the source if one was created.
		if (source != null) {
			source.startRequest();
		}
	}

	/**
	 * Creates the correct type of record source for the given request. Other
	 * requests are not handled locally, returning null with no source created.
	 */
	private RecordSource selectSource(RecordRequest request, RecordConsumer consumer) {
		switch (request.getCommand()) {
		// Commands 1 and 2 are treated as a page and a data fetch. Other commands get no source,
		// so their requests are never started or ended here.
		case 1:
			return createPageSource(request, consumer);

		case 2:
			return createDataSource(request, consumer);

		default:
			return null;
		}
	}

	/**
	 * Creates a record source for fetching a page from the local disk.
	 */
	private RecordSource createPageSource(RecordRequest request, RecordConsumer consumer) {
		// get the record identification from the request.
		int[] drillDownGroupPath = request.getDrillDownGroupPath();
		int pageN = request.getPageN();
		StringBuffer s = new StringBuffer(reportName);
		if (drillDownGroupPath != null) {
			// Drill-down pages are named base + group path + "-" + page number + ".epf".
			s.append(GroupPathUtil.toString(drillDownGroupPath)).append("-");
		}
		if (pageN < 1) {
			// Page numbers below 1 are clamped to the first page file.
			pageN = 1;
		}
		s.append(pageN).append(".epf");
		return new LocalFileRecordSource(reportClient, request, new File(s.toString()), consumer);
	}

	/**
	 * Creates a record source for fetching a data block from local storage.
	 */
	private RecordSource createDataSource(RecordRequest request, RecordConsumer consumer) {
		// get the record identification from the request.
		int[] drillDownGroupPath = request.getDrillDownGroupPath();
		StringBuffer s = new StringBuffer(reportName);
		if (drillDownGroupPath != null) {
			// Data files have no page number: base + optional group path + ".etf".
			s.append(GroupPathUtil.toString(drillDownGroupPath));
		}
		s.append(".etf");
		return new LocalFileRecordSource(reportClient, request, new File(s.toString()), consumer);
	}
}
