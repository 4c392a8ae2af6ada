/*
 * Serves a report saved as numbered page files on disk. The constructor derives a base report name
 * once. Command 1 then opens a .epf page file and command 2 opens a .etf file, both named from
 * that base. Every capability and parameter query answers false or null, and any other command
 * starts nothing.
 */
package com.torvevia.priterio.viewer.core;

import java.io.File;
import java.io.FileNotFoundException;

class FileReportChannel extends ReportChannel {
	public FileReportChannel(ReportClient reportClient, String fileName, String title) throws FileNotFoundException {
		super(reportClient, fileName, title);

		// The extension test ignores case, and both extensions are four characters long, so
		// cutting 4 characters removes exactly the extension.
		if (reportName.toLowerCase().endsWith(".epf") || reportName.toLowerCase().endsWith(".etf"))
			reportName = reportName.substring(0, reportName.length() - 4);

		// Trailing digits and hyphens are stripped to get the base name: "sales12.epf" becomes
		// "sales12" and then "sales". A name made only of digits and hyphens leaves an empty base.
		String aString = "";
		for (int i = reportName.length() - 1; i >= 0; i--) {
			char c = reportName.charAt(i);
			if (!Character.isDigit(c) && c != '-') {
				aString = reportName.substring(0, i + 1);
				break;
			}
		}
		reportName = aString;

		// Construction fails unless page 1 of the derived base, such as "sales1.epf", can be read.
		String firstPageFileName = reportName + "1.epf";
		File firstPageFile = new File(firstPageFileName);
		if (!firstPageFile.canRead())
			throw new FileNotFoundException("The file \"" + firstPageFileName + "\" does not exist.");

		// This runs after the base name is trimmed, so a missing title falls back to the base file
		// name, such as "sales".
		setReportTitle(title);
	}

	public void setReportTitle(String aString) {
		super.setReportTitle(aString);

		if (reportTitle == null)
			reportTitle = new File(reportName).getName();
	}

	public String getReportParameters() {
		return null;
	}

	public boolean setReportParameters(String aString) {
		return false;
	}

	public String getServerParameters() {
		return null;
	}

	public boolean canSearchForGroup() {
		return false;
	}

	public String getSelectionFormula() {
		return null;
	}

	public boolean setSelectionFormula(String aString) {
		return false;
	}

	public boolean canShowSearchResults() {
		return false;
	}

	public String getGroupSelectionFormula() {
		return null;
	}

	public boolean setGroupSelectionFormula(String aString) {
		return false;
	}

	public boolean canNavigate() {
		return false;
	}

	public boolean canGetLastPageN() {
		return false;
	}

	public boolean canSearchForText() {
		return false;
	}

	public boolean canSearchForRecord() {
		return false;
	}

	public boolean canDrillDownOnChart() {
		return false;
	}

	public boolean canExport() {
		return false;
	}

	public boolean canExportToFormat(int aFormatN, boolean printableOutputRequired) {
		return false;
	}

	public boolean canRefreshData() {
		return false;
	}

	public void startRequest(RecordRequest request, RecordConsumer consumer) {
		RecordSource r = createRecordSource(request, consumer);
		if (r != null)
			r.startRequest();
	}

	/**
	 * Any command other than 1 or 2 returns null, and startRequest then does nothing.
	 */
	private RecordSource createRecordSource(RecordRequest request, RecordConsumer consumer) {
		switch (request.getCommand()) {
			case 1 : // get page
				return createPageFileSource(request, consumer);

			case 2 : // get title
				return createExportFileSource(request, consumer);

			default :
				return null;
		}
	}

	private RecordSource createPageFileSource(RecordRequest request, RecordConsumer consumer) {
		int[] groupPathLVs = request.getDrillDownGroupPath();
		int pageN = request.getPageN();

		// A page file is named base, then the group path text and '-', then the page number and
		// ".epf". Page numbers below 1 are read as page 1, so with no group path, page 0 of
		// "sales" opens "sales1.epf".
		StringBuffer fileNameSB = new StringBuffer(reportName);

		if (groupPathLVs != null)
			fileNameSB.append(GroupPathUtil.toString(groupPathLVs)).append('-');

		if (pageN < 1)
			pageN = 1;
		fileNameSB.append(pageN).append(".epf");
		File pageFile = new File(fileNameSB.toString());

		return new FileRecordSource(reportClient, request, pageFile, consumer);
	}

	private RecordSource createExportFileSource(RecordRequest request, RecordConsumer consumer) {
		int[] groupPathLVs = request.getDrillDownGroupPath();

		// Unlike a page file, the .etf name has no '-' and no page number after the group path.
		StringBuffer fileNameSB = new StringBuffer(reportName);

		if (groupPathLVs != null)
			fileNameSB.append(GroupPathUtil.toString(groupPathLVs));

		fileNameSB.append(".etf");
		File pageFile = new File(fileNameSB.toString());

		return new FileRecordSource(reportClient, request, pageFile, consumer);
	}
}
