package com.jalrolor.sdk.occa.report.application.reportsourcefactory;

import com.jalrolor.sdk.occa.report.application.ReportClientDocument;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.sdk.occa.report.reportsource.IReportSourceFactory2;

import java.util.Locale;

/**
 * Creates a ReportClientDocument or an IReportSource from a given report source object.
 */
public class RasReportSourceFactory implements
        IReportSourceFactory2,
        IReportClientDocumentFactory
{

    /**
     * Opens a ReportClientDocument from the given source with the given locale.
     *
     * @param source the object to open the document from
     * @param localeID the locale of the document
     * @param editable true opens with option 0, false with option 65536
     * @return ReportClientDocument
     * @throws ReportSDKException if the document cannot be opened
     */
    private ReportClientDocument openDocument(final Object source, final Locale localeID, final boolean editable) throws ReportSDKException
    {
        // The locale is set before open so the document is opened with that locale already in
        // place.
        ReportClientDocument retDoc = new ReportClientDocument();
        retDoc.setLocale(localeID);

        // Option 0 is used for a document the caller keeps; 65536 is used when only the report
        // source is extracted.
        retDoc.open(source, editable ? 0 : 65536);
        return retDoc;
    }

    @Override
    public ReportClientDocument createReportClientDocument(Object source, Locale localeID) throws ReportSDKException
    {
        return openDocument(source, localeID, true);
    }

    @Override
    public Object createReportSource(Object source, Locale localeID) throws ReportSDKException
    {
        Object retrn = null;
        // Opened with editable false, since the document is closed again once its report source is
        // taken.
        ReportClientDocument doc = openDocument(source, localeID, false);
        if (doc != null)
        {
            retrn = doc.getReportSource();
            // The document is closed after its report source is read, so the caller receives only
            // the source object.
            doc.close();
        }

        return retrn;
    }
}
