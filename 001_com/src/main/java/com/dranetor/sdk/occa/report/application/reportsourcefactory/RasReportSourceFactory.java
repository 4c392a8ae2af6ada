package com.dranetor.sdk.occa.report.application.reportsourcefactory;

import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.reportsource.IReportSourceFactory2;

import java.util.Locale;

/**
 * Factory that opens reports as ReportClientDocument objects and
 * provides their report sources.
 */
public class RasReportSourceFactory implements IReportSourceFactory2, IReportClientDocumentFactory
{
	/**
	 * Open the report and return its report source
	 * @param source the report to open
	 * @param l locale
	 * @return the report source, or null
	 * @throws ReportSDKException
	 */
	@Override
	public Object createReportSource(Object source, Locale l) throws ReportSDKException
	{
		// openDocument never returns null, so the null branch is not reached here; an open failure
		// surfaces as an exception instead.
		ReportClientDocument clientDoc=openDocument(source, l, false);
		if(clientDoc!=null)
		{
			return clientDoc.getReportSource();
		}
		else
		{
			return null;
		}
	}
	/**	
	 * Open the report and return a ReportClientDocument.
	 * @param obj the report to open
	 * @param l locale
	 * @return ReportClientDocument
	 * @throws ReportSDKException
	 */
	@Override
	public ReportClientDocument createReportClientDocument(Object obj,Locale l) throws ReportSDKException
	{
		// Passes isFirstVersion true, so the document is opened with option 0; createReportSource
		// uses 65536.
		return openDocument(obj,l, true);
	}
	/**	
	 * Open the report and return a ReportClientDocument.
	 * @param obj the report to open
	 * @param l locale
	 * @param isFirstVersion opens with no options if true, otherwise with option flag 65536
	 * @return ReportClientDocument
	 * @throws ReportSDKException
	 */
	private ReportClientDocument openDocument(Object obj, Locale l, boolean isFirstVersion)throws ReportSDKException
	{
		// The locale must be set before open, since open is the step that loads the report.
		ReportClientDocument clientDoc=new ReportClientDocument();
		clientDoc.setLocale(l);		
		clientDoc.open(obj, isFirstVersion?0:65536);
		return clientDoc;
	}
}
