package com.dranetor.reports.exporters.page.rtf;

import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.object.RTFDocument;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.object.RTFPage;
import com.dranetor.reports.exportinterface2.IFormatCentricCrystalExporter;
import com.dranetor.reports.exportinterface2.IReportInfoForExportJob;
import com.dranetor.reports.exportinterface2.exceptions.ExportException;
import com.dranetor.reports.exportinterface2.exceptions.IllegalExportPropertyValueException;
import com.dranetor.reports.exportinterface2.exceptions.InternalFormatterException;
import com.dranetor.reports.exportinterface2.util.ExporterBase;
import com.dranetor.reports.exportinterface2.util.PageRangeParser;
import com.dranetor.reports.formattedcontentmodel.IFCMModeller;
import com.dranetor.reports.formattedcontentmodel.IFCMPage;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.InvalidParameterException;
import java.util.Properties;

/**
 * Exporter that models the report page by page and renders it as an RTF document
 * with exact layout.
 */
public class RTFExactExporter extends ExporterBase implements IFormatCentricCrystalExporter
{
    public static final String propertyDefinitionFile = "RTFExact_properties.xml";
    private IReportInfoForExportJob reportInfo;
    private OutputStream outputStream;
    private RTFDocument document = null;
    private RTFPage page;

    public RTFExactExporter() throws ExportException, IOException
    {
        super(propertyDefinitionFile);
    }

    /**
     * Sets the properties of this exporter.
     * @param exportProperties the properties
     * @exception IllegalExportPropertyValueException thrown when the properties are not valid for this export plugin
     */
    public void setExportProperties(Properties exportProperties) throws IllegalExportPropertyValueException
    {
        validateAndFilterExportProperties(exportProperties, true);
    }

    /**
    * Validates the page range in the given properties. When overwrite is false,
    * all properties except the page range are removed.
    * @param properties potential properties to set on this exporter.
    * @param overwrite whether the properties are left as they are.
    * @exception IllegalExportPropertyValueException thrown when some required value is not valid
    */
    public void validateAndFilterExportProperties(Properties properties, boolean overwrite) throws IllegalExportPropertyValueException
    {
        // The page range is the only property this exporter checks. An absent range passes
        // validation.
        String pageRgString = properties.getProperty("com.torvevia.priterio.exporter.pageRange");

        if (null != pageRgString)
        {
            // The parse result is discarded, so this call only validates.
            PageRangeParser.parse(pageRgString); //this will throw IllegalExportPropertyValueException if bad values.
        }
        // When overwrite is true the properties are only validated and left as given.
        if (! overwrite)
        {
            // The range was read before clearing, so it is the only key that survives.
            properties.clear(); //delete anything we may not support
            if (null != pageRgString)
                properties.setProperty("com.torvevia.priterio.exporter.pageRange", pageRgString);
        }
    }
     /**
      * This must run before processFormattedContent or finalizeExportJob, because the document is
      * null until it is created here.
      */
     public void initializeExportJob(IReportInfoForExportJob reportInfo, OutputStream outStream)
        throws IOException, InternalFormatterException
    {
           this.reportInfo = reportInfo;
           outputStream = outStream;
            
           this.document = new RTFDocument();

           loggerService.logInfo("in startExportJob()");

           if(loggerService.isEnabled(LogLevel.DEBUG))
           {
              loggerService.logDebugMessage("temp folder = "+ this.reportInfo.getTempDirectory());
           }

           try
           {
              // An InvalidParameterException is wrapped in an InternalFormatterException. An
              // IOException is logged and rethrown unchanged.
              document.initializeDocument(this.reportInfo.getLocale(),
                                                new RTFDocument.RTFGenerationOptions(true,false,true,true,true),
                                                this.reportInfo.getTempDirectory(),
                                                loggerService);
            }

           catch(InvalidParameterException ex)
           {
                loggerService.logThrowable("invalid parameter to rtfDocument.initializeDocument",ex);
                throw new InternalFormatterException("JRC00003684", ex);
            }
            catch(IOException ex)
            {
                loggerService.logThrowable("RTFFormatter::initializeFormatJob():",ex);
                throw ex;
            }
        }

    /**
     * Called at the end of the export job.
     * @throws IOException if the document cannot be written.
     */
    public void finalizeExportJob(boolean cancelled) throws IOException
    {
        loggerService.logInfo("in finalizeFormatJob()");
        try
        {
            // the document is only written when the job was not cancelled and has pages
            if ((false == cancelled) && (document.getPageCount() > 0))
                document.writeDocumentToWriter(new OutputStreamWriter(outputStream));
        }
        catch (IOException e)
        {
            this.loggerService.logThrowable("finalizeFormatJob()", e);
            throw e;
        }
        finally
        {
            // Runs whether the job was cancelled, had no pages, or failed while writing.
            document.finalizeDocument();
        }
    }

    /**
     * Models the contents with the given modeller and renders the resulting page.
     * @param modeller the modeller to use.
     * @exception IOException if the page cannot be rendered
     */
    public void processFormattedContent(IFCMModeller modeller) throws IOException, ExportException
    {
        // Exceptions from modelling propagate without being logged here. Only IOExceptions from
        // rendering are logged.
        IFCMPage fcmPage = modeller.modelContents();

        try
        {
            renderPage(fcmPage);
         }
        catch (IOException e)
        {
            // Logs only when a logger is present, then rethrows the original exception.
            if(null != loggerService)
                loggerService.logThrowable("", e); //$NON-NLS-1$
            throw e;
        }
    }

    /**
     * Render a single page of the report
     * @param fcmPage
     */
    private void renderPage(IFCMPage fcmPage) throws IOException
    {
        loggerService.logInfo("in formatPage()");

        // The page must be started before getCurrentPage, so that the field refers to the new page
        // rather than the previous one.
        this.document.startPage();

        // Overwritten on every call, so the field holds the most recently rendered page.
        page = document.getCurrentPage();

        int width = fcmPage.getFullSize().getWidth();
        int height = fcmPage.getFullSize().getHeight();
        page.processFCMPage(fcmPage, width, height);
        
        // the first page determines the layout of the document
        if (this.document.getPageCount() == 0)
            this.document.copyPageLayout(this.page.getPageLayout());

        // Closes the page opened by startNewPage. Every rendered page is started and ended exactly
        // once.
        this.document.endPage();
    }

}
