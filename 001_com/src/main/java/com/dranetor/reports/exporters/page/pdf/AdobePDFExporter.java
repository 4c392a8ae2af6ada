package com.dranetor.reports.exporters.page.pdf;

import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.exporters.format.page.pdf.dom.PdfAbstractDocumentModeller;
import com.dranetor.reports.exporters.format.page.pdf.dom.PdfAdvancedDocumentModeller;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;
import com.dranetor.reports.exportinterface2.IFormatCentricCrystalExporter;
import com.dranetor.reports.exportinterface2.IReportInfoForExportJob;
import com.dranetor.reports.exportinterface2.exceptions.ExportException;
import com.dranetor.reports.exportinterface2.exceptions.IllegalExportPropertyValueException;
import com.dranetor.reports.exportinterface2.exceptions.InternalFormatterException;
import com.dranetor.reports.exportinterface2.util.ExportPropertyEvaluationHelper;
import com.dranetor.reports.exportinterface2.util.ExporterBase;
import com.dranetor.reports.exportinterface2.util.PageRangeParser;
import com.dranetor.reports.formattedcontentmodel.IFCMGroupTree;
import com.dranetor.reports.formattedcontentmodel.IFCMModeller;
import com.dranetor.reports.formattedcontentmodel.IFCMPage;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Exporter facade for exporting to Adobe PDF format.
 *
 */
public class AdobePDFExporter extends ExporterBase implements IFormatCentricCrystalExporter
{
    // Export property IDs for the PDF format.
	public static final String createBookmarksPropertyID = "com.torvevia.priterio.exporter.PDF.createBookmarks"; //$NON-NLS-1$
	public static final String embedFontsPropertyID = "com.torvevia.priterio.exporter.PDF.embedFonts"; //$NON-NLS-1$
    public static final String enableOptimizationsPropertyID = "com.torvevia.priterio.exporter.PDF.enableOptimizations"; //$NON-NLS-1$
    public static final String encryptionTypePropertyID = "com.torvevia.priterio.exporter.PDF.encryptionType";
    public static final String userPasswordPropertyID = "com.torvevia.priterio.exporter.PDF.userPassword";
    public static final String ownerPasswordPropertyID = "com.torvevia.priterio.exporter.PDF.ownerPassword";
    public static final String restrictPrintingPropertyID = "com.torvevia.priterio.exporter.PDF.restrictPrinting";
    public static final String restrictHighResPrintingPropertyID = "com.torvevia.priterio.exporter.PDF.restrictHighResPrinting";
    public static final String restrictCopyContentPropertyID = "com.torvevia.priterio.exporter.PDF.restrictCopyContent";
    public static final String restrictModifyContentPropertyID = "com.torvevia.priterio.exporter.PDF.restrictModifyContent";
    public static final String restrictModifyInteractiveContentPropertyID = "com.torvevia.priterio.exporter.PDF.restrictModifyInteractiveContent";
    public static final String restrictFillInFormsPropertyID = "com.torvevia.priterio.exporter.PDF.restrictFillInForms";
    public static final String restrictContentExtractionPropertyID = "com.torvevia.priterio.exporter.PDF.restrictContentExtraction";
    
    /** name of the property file */
    private static final String propertiesFileName = "PDF_properties.xml";
    
	/**
	 * Indicates whether bookmark creation is enabled or not.
	 */
    private boolean bookmarksEnabled = true;

    /**
     * Indicates whether optimized modelling is enabled or not.
     */
    private boolean optimizationsEnabled = false;

    /** indicated whether or not to embed fonts in PDF file. */
    private boolean embedFonts = true;

    /**
     * Job info of the current export, passed along to the document modeller.
     */
    private IReportInfoForExportJob exportJobInfo;

    /**
     * The document modeller, configured from the export properties.
     */
    private PdfAbstractDocumentModeller documentModeller;

    /**
     * Constructs a new <code>AdobePDFExporter</code>.
     * @throws ExportException
     * @throws IOException
     */
    public AdobePDFExporter() throws ExportException, IOException
    {
        // The mapping below repeats the createBookmarks ID as a literal. It must stay equal to
        // createBookmarksPropertyID, or the group tree option would map to a different property.
        super( propertiesFileName );

        // Map the group tree bookmark option onto the bookmark property ID.
        this.nameResolver.addMapping("CreateBookmarksFromGroupTree", "com.torvevia.priterio.exporter.PDF.createBookmarks");
    }

    /**
     * Sets the logger service on this exporter.
     *
     * @param loggerService a general logger service
     */
    @Override
    public void setLoggerService(ILoggerService loggerService)
    {
        // The debug checks in the job methods read this field directly. Log output is attributed
        // to this class and prefixed "PDFExporter".
        this.loggerService = loggerService;

		// First substitute our own "logger" as the logger for this logger service
		loggerService.setLogger( getClass() );
		
		loggerService.setLogPrefix( "PDFExporter" ); //$NON-NLS-1$
    }

    /**
     * Set the properties to be used in the exporter.
     * Any properties provided here will override any properties provided in a prior call.
     *
     * @param properties a collection of properties that will override the properties in the existing property
     *                    collection.
     * @throws IllegalExportPropertyValueException
     *          Thrown if a property contains a value that could not be converted to the correct type.
     */
    public void setExportProperties(Properties properties) throws IllegalExportPropertyValueException
    {
        // validate pageRange property
        String txtPageRange = properties.getProperty("com.torvevia.priterio.exporter.pageRange");

        // The page range is parsed only to check it, and the result is not kept. This check runs
        // first, so if it throws, no flag below has changed yet.
        if (null != txtPageRange)
        {
            PageRangeParser.parse(txtPageRange);
        }

        // now handle the PDF passed arguments
        String txtCreateBookmarks = properties.getProperty(createBookmarksPropertyID);
        if (null != txtCreateBookmarks)
        {
            // Flags are assigned one at a time, so a failure on a later property leaves earlier
            // flags already changed. An absent property keeps the value from a prior call or the
            // field default.
            bookmarksEnabled = ExportPropertyEvaluationHelper.evaluateBoolean(this.formatInfo.getProperty(createBookmarksPropertyID), txtCreateBookmarks);
        }

        String txtOptimized = properties.getProperty(enableOptimizationsPropertyID);
        if (null != txtOptimized)
        {
            optimizationsEnabled = ExportPropertyEvaluationHelper.evaluateBoolean(this.formatInfo.getProperty(enableOptimizationsPropertyID), txtOptimized);
        }

        String txtEmbedFonts = properties.getProperty(embedFontsPropertyID);
        if (null != txtEmbedFonts)
        {
        	embedFonts = ExportPropertyEvaluationHelper.evaluateBoolean(this.formatInfo.getProperty(embedFontsPropertyID), txtEmbedFonts);
        }
    }

    /**
     * Validates the current Export properties and may adjust them where necessary.
     * The <code>restoreValues</code> flag indicates if the exporter should restore the properties
     * to the state that they were in prior to the call.
     * <p> If an exporter implements this method, the exporter should consider all aspects of validation
     * upfront including (but not limited to):
     * <ul>
     * <li>The existence and correctness of all mandatory properties
     * <li>Any validation involved transforming a property to a final representation
     * <li>Any property requiring lengthy operation (numerous SQL queries, etc.)
     * <li>Any property that would result in a configuration setting being pulled from a config file
     * <p>Please take care with anything that will change the state of the exporter.
     *     If any change is made, be sure to <b>restore the original properties before leaving this method.</b>
     * </ul>
     *
     * @throws IllegalExportPropertyValueException
     *          The property has a value that is not valid for this exporter
     */
    public void validateAndFilterExportProperties(Properties properties, boolean restoreValues)
            throws IllegalExportPropertyValueException
    {
        // pageRange validate code here.
        String txtPageRange = properties.getProperty("com.torvevia.priterio.exporter.pageRange");

        // These are the same checks as in setExportProperties, but every result is discarded. This
        // method therefore never changes the exporter's own flags.
        if (null != txtPageRange)
        {
            PageRangeParser.parse(txtPageRange);
        }

        // PDF arguments
        // We will check correctness on the propertyID as well as give it the chance
        // to pull in the correct default values for the property.
        String txtCreateBookmarks = properties.getProperty(createBookmarksPropertyID);
        if (null != txtCreateBookmarks)
        {
        	// The returned constant is not used, this is just to run the default filtering code.
        	ExportPropertyEvaluationHelper.evaluateBoolean(this.formatInfo.getProperty(createBookmarksPropertyID), txtCreateBookmarks);
        }
        String txtOptimized = properties.getProperty(enableOptimizationsPropertyID);
        if (null != txtOptimized)
        {
        	// The returned constant is not used, this is just to run the default filtering code.
            ExportPropertyEvaluationHelper.evaluateBoolean(this.formatInfo.getProperty(enableOptimizationsPropertyID), txtOptimized);
        }

        String txtEmbedFonts = properties.getProperty(embedFontsPropertyID);
        if (null != txtEmbedFonts)
        {
        	// The returned constant is not used, this is just to run the default filtering code.
            ExportPropertyEvaluationHelper.evaluateBoolean(this.formatInfo.getProperty(embedFontsPropertyID), txtEmbedFonts);
        }


        // With restoreValues false, the bag is cleared and only the four recognised keys are put
        // back, holding the text as passed in. Every other key is dropped. With restoreValues
        // true, the bag is left untouched.
        if (!restoreValues)
        {
            // Override the values in the propertybag to the corrected/
            properties.clear();
            if (null != txtPageRange)
            {
                properties.put("com.torvevia.priterio.exporter.pageRange", txtPageRange);
            }

            if (null != txtCreateBookmarks)
            {
                properties.put(createBookmarksPropertyID, txtCreateBookmarks);
            }
            if (null != txtOptimized)
            {
                properties.put(enableOptimizationsPropertyID, txtOptimized);
            }
            if (null != txtEmbedFonts)
            {
                properties.put(embedFontsPropertyID, txtEmbedFonts);
            }
        }
    }

    /**
     * This method receives a formatted content model aggregate to be formatted.
     * @param modeller Formatted content model to be formatted.
     * @throws ExportException if a formatting error occurs.
     */
    public void processFormattedContent(IFCMModeller modeller) throws ExportException
    {
        // Java evaluates arguments left to right, so modelContents runs before getGroupTree.
        formatPage( modeller.modelContents(), modeller.getGroupTree() );
    }

    /**
     * Called by the engine when the engine is about to start the export job. This is the exporters chance to set save off the
     * initialization info that it will need during the job.
     *
     * @param exportJobInfo  convenience wrapper on common job info.
     * @param stream  the final stream that content will be written to for this job.
     */
    public void initializeExportJob(IReportInfoForExportJob exportJobInfo, OutputStream stream)
    {

        // Save off the properties we need
        this.exportJobInfo = exportJobInfo;

        // loggerService is dereferenced here, so it must be non-null before the job starts.
        if (loggerService.isEnabled(LogLevel.DEBUG))
        {
        	loggerService.logDebugMessage("PDFFormatter.initializeFormatJob"); //$NON-NLS-1$
        }

        final PdfAdvancedDocumentModeller tempDocModeller =
                    new PdfAdvancedDocumentModeller();
            // The flags are read at this point, so only setExportProperties calls made before
            // initializeExportJob affect this job. Bookmarks need both the property and the job's
            // permission.
            tempDocModeller.setRetainedMode(optimizationsEnabled);
            tempDocModeller.setRichMediaEnabled( bookmarksEnabled && this.exportJobInfo.isBookmarkCreationAllowed() );

            // Global document modeller
            this.documentModeller = tempDocModeller;
            // set embed fonts flag
            this.documentModeller.setEmbedFonts(embedFonts);

        // Every modeller setting is applied before startDocument receives the stream.
        this.documentModeller.startDocument(stream, this.exportJobInfo, this.loggerService);
    }


    /**
     * Auto-called by the engine when the engine is ready to finish the export job. This method will only be called after a
     * successful call to <code>initializeExportJob</code>
     *
     * @param abort the abort flag indicates that the job was aborted by the user or some other monitoring subsystem.
     *               If the flag is true, the exporter should do any abnormal cleanup such as freeing
     *               allocated resources.
     * @throws ExportException
     * Thrown if the job experiences a fatal error.
     */
    public void finalizeExportJob(boolean abort) throws ExportException
    {
        if (loggerService.isEnabled(LogLevel.DEBUG))
        {
        	loggerService.logDebugMessage("PDFFormatter.finalizeFormatJob"); //$NON-NLS-1$
        }
        // An abort drops the modeller without calling finishDocument, so the document is never
        // finished.
        if (abort)
        {
        	// We have to release the memory
        	this.documentModeller = null;
        }
        else
        {
            try
            {
                // The field is cleared only after a successful finish. A later non-abort call
                // without a new initializeExportJob would dereference null, and after a
                // PdfException the reference is kept.
                this.documentModeller.finishDocument();
            	// We have to release the memory
            	this.documentModeller = null;
            }
            catch (PdfException e)
            {
                // shouldn't happen, but if it does....
            	loggerService.logThrowable("", e);
                // The message ID differs from the one used for page failures, which tells
                // finishing errors apart from page modelling errors.
                throw new InternalFormatterException("JRC00003681", e);
            }
        }

    }

    /**
     * Forwards the page to the document modeller and releases the page on return.
     *
     * @param fcmPage a page to be formatted.
     * @throws ExportException if a formatting error occurs.
     */
    private void formatPage(IFCMPage fcmPage, IFCMGroupTree ifcmGroupTree) throws ExportException
    {
        // This must run between initializeExportJob and finalizeExportJob, while documentModeller
        // is set.
        if (loggerService.isEnabled(LogLevel.DEBUG))
        {
        	loggerService.logDebugMessage("PDFFormatter.formatPage"); //$NON-NLS-1$
        }
            // release runs on every path, including when modelPage throws, once for each page.
            try
            {
                // Forward page to document modeller to process group tree and page breaks.
                this.documentModeller.modelPage(fcmPage, ifcmGroupTree);
            }
            catch (PdfException e)
            {
            	loggerService.logThrowable("", e);
                throw new InternalFormatterException("JRC00003682", e);
            }
            finally
            {
                // Release the objects to facilitate GC.
            	this.documentModeller.release();
            }
    }


}
