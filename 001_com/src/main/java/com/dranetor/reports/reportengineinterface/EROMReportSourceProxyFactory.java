/*
 * Builds an EROMReportSourceProxy from a report identifier. It opens the report in an in-process
 * ReportClientDocument with the requested locale, keeps only the document's report source, closes
 * the document and wraps that source.
 */
package com.dranetor.reports.reportengineinterface;

import com.dranetor.sdk.occa.report.application.AdvancedReportSource;
import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.reportsource.IReportSourceFactory2;

import java.util.Locale;

public class EROMReportSourceProxyFactory implements IReportSourceFactory2
{
   public EROMReportSourceProxyFactory() { }
   public void dispose() { }
   public EROMReportSourceProxy createReportSource(String fileName) throws ReportSDKException
   {
      // The cast holds because the two-argument overload returns only EROMReportSourceProxy
      // instances or throws.
      return (EROMReportSourceProxy) createReportSource(fileName, Locale.getDefault());
   }
   public Object createReportSource(Object id, Locale locale) throws ReportSDKException
   {
      ReportClientDocument doc = new ReportClientDocument();
      doc.setLocale(locale);
      doc.setReportAppServer("inproc:jrc");
      doc.open(id,0);
      // A ClassCastException arises here if the document's source is not an AdvancedReportSource.
      AdvancedReportSource source = (AdvancedReportSource)doc.getReportSource();
      doc.close();
      EROMReportSourceProxy proxySource = EROMReportSourceProxy.createReportSource(source);
      return proxySource;
   }
}
