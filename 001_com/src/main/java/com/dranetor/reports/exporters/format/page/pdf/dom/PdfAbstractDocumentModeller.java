package com.dranetor.reports.exporters.format.page.pdf.dom;

import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;
import com.dranetor.reports.exportinterface2.IReportInfoForExportJob;
import com.dranetor.reports.formattedcontentmodel.IFCMGroupTree;
import com.dranetor.reports.formattedcontentmodel.IFCMPage;

import java.io.OutputStream;

/**
 * Base of the PDF document modellers. The exporter sets the options, hands over the output stream,
 * the job's report info and its logger in startDocument, then passes the pages one by one to
 * modelPage (releasing each with release) and ends with finishDocument.
 */
public abstract class PdfAbstractDocumentModeller
{
    private OutputStream output;
    private IReportInfoForExportJob reportInfo;
    private ILoggerService logger;
    private boolean embedFonts = true;

    /**
     * Keeps the stream, report info and logger of the job; nothing is written until the first page.
     */
    public void startDocument(OutputStream output, IReportInfoForExportJob reportInfo, ILoggerService logger)
    {
        this.output = output;
        this.reportInfo = reportInfo;
        this.logger = logger;
    }

    public abstract void modelPage(IFCMPage page, IFCMGroupTree groupTree) throws PdfException;

    public abstract void finishDocument() throws PdfException;

    /** Releases what the last page held. */
    public abstract void release();

    public void setEmbedFonts(boolean embedFonts)
    {
        this.embedFonts = embedFonts;
    }

    protected boolean isEmbedFonts()
    {
        return this.embedFonts;
    }

    protected OutputStream getOutput()
    {
        return this.output;
    }

    protected IReportInfoForExportJob getReportInfo()
    {
        return this.reportInfo;
    }

    protected ILoggerService getLogger()
    {
        return this.logger;
    }
}
