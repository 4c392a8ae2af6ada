package com.dranetor.reports.reportengineinterface;

import com.dranetor.sdk.occa.report.application.ReportClientDocument;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.reportsource.IAdvancedReportSource;
import com.dranetor.sdk.occa.report.reportsource.IReportSource;
import com.dranetor.sdk.occa.report.reportsource.IReportSourceFactory2;

import java.util.Locale;

/**
 * Factory for creating JPE ReportSources.
 */
public class JPEReportSourceFactory implements IReportSourceFactory2
{

   public JPEReportSourceFactory() { }
   public void dispose() { }
   /**
   * CreateReportSource actually creates the ReportSource from a given file name.
   * @param filename is the filename and or identification of the file.
   * @return this is the new ReportSource.
   * @throws ReportSDKException
   */
   public JPEReportSource createReportSource(String filename) throws ReportSDKException
   {
      // The cast holds for a String id, the only case that returns a JPEReportSource; the other
      // overload returns null only for non-String ids.
      return (JPEReportSource) createReportSource(filename, Locale.getDefault());
   }

    /**
     * Accepts only a String id; any other id type, including null, returns null rather than
     * throwing.
     */
    public Object createReportSource(Object id, Locale locale) throws ReportSDKException
    {
      ReportClientDocument rclDoc = new ReportClientDocument();
      rclDoc.setLocale(locale);
      // Selects the in-process engine rather than a remote report application server.
      rclDoc.setReportAppServer("inproc:jrc");
      if (id instanceof String)
      {
        rclDoc.open((String)id,0);
        IReportSource source = rclDoc.getReportSource();
        // The document is closed before wrapping; the report source is expected to stay usable
        // after close.
        rclDoc.close();
        // JPEReportSource throws unless the source is an AdvancedReportSource.
        return JPEReportSource.createReportSource((IAdvancedReportSource)source);
      }
      else
      {
        return null;
      }
    }
}
