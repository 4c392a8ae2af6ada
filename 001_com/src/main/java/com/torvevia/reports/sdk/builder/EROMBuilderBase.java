/*
 * Holds base state for report builders: the report document, its locale captured once at
 * construction, and a fetch context supplied later through setReportInfoContext that stays null
 * until set. A single named logger is shared by all subclasses.
 */
package com.torvevia.reports.sdk.builder;

import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class EROMBuilderBase {
	protected ReportDocument reportDocument;
	protected Locale locale;
	protected FetchReportInfoContext reportInfoContext ;

	protected static Logger logger = LogManager.getLogger("com.torvevia.reports.sdk.JRCCommunicationAdapter");

	EROMBuilderBase(ReportDocument reportDoc) {
		reportDocument = reportDoc;
		locale = reportDoc.getLocale();
	}
	
	public void setReportInfoContext(FetchReportInfoContext context) {
		this.reportInfoContext = context;
	}
}
