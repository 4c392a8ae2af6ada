package com.jalrolor.sdk.occa.report.application.reportsourcefactory;

import com.jalrolor.sdk.occa.report.application.ReportClientDocument;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

import java.util.Locale;

/**
 * Factory that creates ReportClientDocument objects.
 */
interface IReportClientDocumentFactory 
{
	/**	
	 * Open the report and return a ReportClientDocument.
	 * @param source the report to open
	 * @param l locale
	 * @return ReportClientDocument
	 * @throws ReportSDKException
	 */
	ReportClientDocument createReportClientDocument(Object source,Locale l) throws ReportSDKException;
}
