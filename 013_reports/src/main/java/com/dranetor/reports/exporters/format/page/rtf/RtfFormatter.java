package com.dranetor.reports.exporters.format.page.rtf;

import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.exportcore.ContentFormatter;
import com.dranetor.reports.exportcore.FileFormat;
import com.dranetor.reports.exportcore.Format;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.object.RTFDocument;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.object.RTFPage;
import com.dranetor.reports.exportinterface.ICommonDestinationFormatOptions;
import com.dranetor.reports.exportinterface.IExportFormatProperties;
import com.dranetor.reports.exportinterface.exceptions.DiskFullExportException;
import com.dranetor.reports.exportinterface.exceptions.ExportException;
import com.dranetor.reports.exportinterface.exceptions.NothingExportedException;
import com.dranetor.reports.exportinterface.exceptions.UnknownExportFormatException;
import com.dranetor.reports.formattedcontentmodel.IFCMModeller;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectContents;
import com.dranetor.reports.formattedcontentmodel.IFCMPage;
import com.dranetor.reports.formattedcontentmodel.IFCMPageAttributes;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;

/**
 * Builds an RTF document one page at a time from the formatted content model and passes the
 * written file to the destination exporter. startExport creates the RTFDocument and starts the
 * destination. Each exportModel call adds one page through formatPage. terminateExport writes the
 * file, named from the destination's output directory, its base file name and the format's
 * extension, then hands it over, finalizes the document and ends the destination. rtfDocument is
 * the shared state, so startExport must run first.
 */
public class RtfFormatter extends ContentFormatter {


	/**
	 * This formatter's own copy of the options; setFormatProperties copies into it and never keeps
	 * the caller's object.
	 */
	RtfFormatProperties properties = new RtfFormatProperties();
	
	/**
	 * Stays null until startExport runs, which is how terminateExport detects a job that was never
	 * started.
	 */
	RTFDocument rtfDocument=null;
	RTFPage currentPage = null;
	
	public RtfFormatter(Format format) {
        super(format);
		getLogger().setLogger(this.getClass());
		getLogger().setLogPrefix ("RTFExporter");
		properties.setLogger(getLogger());
	}
	
	/**
	 * Only RtfFormatProperties are accepted; any other kind leaves the current options unchanged,
	 * with no error.
	 */
	public void setFormatProperties (IExportFormatProperties props)
	{
        // Only allow the format of the properties that matches this FormatJob.
        if (props instanceof RtfFormatProperties) {
            properties.updateModCount((RtfFormatProperties)props);
        }

	}
	
	/**
	 * Do any initialization needed by your formatter.
	 */
	public boolean startExport () throws ExportException{
		boolean result = true;
		rtfDocument = new RTFDocument();
		String tempFolder = System.getProperty("java.io.tmpdir");
		getLogger().logInfo("in initializeFormatJob()");
		getLogger().logDebugMessage(getDebugBuffer().append("temp folder = ").append (tempFolder));
		// The destination is started before the document is initialized. Any exception from either
		// step is logged and turned into a false result instead of propagating, though rtfDocument
		// has already been created by then.
		try {
			// first let the destination exporter initialize itself
			getDestinationExporter().startExport();
			
			// Then initialize any state for the document.
			rtfDocument.initializeDocument(getLocale(), new RTFDocument.RTFGenerationOptions(true,false, true, true, true), 
                    tempFolder, getLogger());
			result = true;
		}
		catch (InvalidParameterException ipe) {
			getLogger().logThrowable("invalid parameter to rtfDocument.initializeDocument", ipe);
			result = false;
		} catch (Exception e) {
			getLogger().logThrowable("RTFFormatter::initializeFormatJob():", e);
			result = false;
		}
		return result;
	}
	
	/**
	 * Do any cleanup you need to do at the end of the job.
	 */
	public boolean terminateExport () throws ExportException{
		boolean result = true;
		getLogger().logInfo("in finalizeFormatJob()");

		// Null means startExport was never called for this job.
		if (rtfDocument == null)
		{
			getLogger().logFatal("null rtfDocument in finalizeFormatJob()");
			return false;
		}
		
		// With no pages, no file is written or delivered, yet the document and destination are
		// still closed and the call returns true.
		if (0 == rtfDocument.getPageCount())
		{
			if (getLogger().isEnabled(LogLevel.INFO))
			{
			getLogger().logInfo(
				"RTFFormatter: no pages were exported. no document created on the output.");
			}
			rtfDocument.finalizeDocument();
			getDestinationExporter().termExport();
				return true;
		}

		// The destination's options at format index 0 supply the directory and base file name. If
		// that index is unknown, the job closes down and returns false.
		ICommonDestinationFormatOptions formatProps = null;
		try {
			formatProps = (ICommonDestinationFormatOptions)
				getDestinationExporter().getFormatProperties(0);
		} catch (UnknownExportFormatException uefe) {
			rtfDocument.finalizeDocument();
			getDestinationExporter().termExport();
			result = false;
			return result;
		}
        	    										
		String outputFilePathName = null;
		String fileDelimiter = System.getProperty("file.separator");
		
		StringBuffer outputFilePathNameSB = new StringBuffer();

		// get the output directory from the destination's format options
		outputFilePathNameSB.append(formatProps.getOutputDirectory());
		// A separator is added only when the directory lacks one. For example, /tmp/out with base
		// report gives /tmp/out/report.rtf where the separator is /.
		if (!(outputFilePathNameSB.toString().endsWith(fileDelimiter)))
		{
				outputFilePathNameSB.append(fileDelimiter);
		}
		// The cast needs a FileFormat, which both RTF formats are. Under the Word format the same
		// name ends in .doc.
		outputFilePathNameSB.append(formatProps.getBaseFileName()).append('.').append(((FileFormat)getFormat()).getFileExtension());
		if (getLogger().isEnabled(LogLevel.DEBUG))
		{
			getLogger().logDebugMessage(getDebugBuffer().append("outputFilePathName = ").append(outputFilePathNameSB.toString()));
		}
		outputFilePathName =
				outputFilePathNameSB.toString();
		
		File f = new File (outputFilePathName);
	
        try {
            // A failed write is rethrown as NothingExportedException after the document and
            // destination are closed, so nothing reaches the destination.
            rtfDocument.writeDocumentToFile(f);
        } catch (IOException e) {
            NothingExportedException ne = new NothingExportedException(e);
            getLogger().logThrowable ("finalizeFormatJob()", ne); 
            rtfDocument.finalizeDocument();
            getDestinationExporter().termExport();
            throw ne;
        }
		
		try
		{
			// The destination's answer becomes the result. The finally block closes the document
			// and destination whether delivery succeeds, returns false or throws.
			result = getDestinationExporter().exportToDestination(f);
		}
		catch (ExportException e)
		{
			getLogger().logThrowable ("finalizeFormatJob()", e); 
			throw e;
		}
		finally {
             rtfDocument.finalizeDocument();
			getDestinationExporter().termExport();
		}

		return result;

	}
	
	/**
	 * Formats the modelled contents; only a page is accepted as the
	 * top level object.
	 */
	public boolean exportModel (IFCMModeller modeller) throws ExportException
	{
		boolean result = true;
		getLogger().logInfo("in formatModellerContents()");
		
		// A null modeller is only logged and gives false, whereas null contents throw a
		// NullPointerException with a localized message.
		if (modeller == null) {
			getLogger().logError ("null modeller");
			return false;
		}

		IFCMObjectContents contents = modeller.modelContents();
		if (contents == null) {
			NullPointerException ne = new NullPointerException(
				RTFExporterResources.loadString (getLocale(), "ErrNullModelledContents"));
			getLogger().logThrowable (null, ne);
			throw ne;
		}
		// The contents carry no object type of their own: a page is recognized by its interface.
		boolean isPage = contents instanceof IFCMPage;
		// Non-page contents are refused with a warning and false. Any IOException from formatPage
		// is rethrown as DiskFullExportException.
		try {
			if (isPage) {
				formatPage(contents);
				result = true;
			}
			else {
				getLogger().logWarning("Top level object must be a page");
				result = false;
			}

		}
		catch (IOException e) {
			getLogger().logThrowable ("", e);
			DiskFullExportException de = new DiskFullExportException(e);
			throw de;
		}
		return result;
	}
	
	/**
	 * process a page object
	 * @param contents
	 */
	protected void formatPage(IFCMObjectContents contents)
		throws IOException {

			// Needs the rtfDocument created by startExport; before that, the first call below
			// fails with a NullPointerException.
			getLogger().logInfo ("in formatPage()");
			
			// initialize a new page for the rtfDocument
			rtfDocument.startPage( );
			getLogger().logInfo ("startPage() successful");
			
			// retrieve the current page        
			currentPage = rtfDocument.getCurrentPage();
			
			// process the page by passing it to the current page object
			IFCMPageAttributes pageInfo = ((IFCMPage) contents).getPageAttributes();
			// Width and height are taken from the contents' full size and passed to processPage
			// with the page attributes.
			int pageWidth = contents.getFullSize().getWidth();
			int pageHeight = contents.getFullSize().getHeight();
			currentPage.processPage(pageInfo, pageWidth, pageHeight, contents);
	
			// on the first page, hand the page layout to the document
			if(rtfDocument.getPageCount() == 0) {
				rtfDocument.copyPageLayout(currentPage.getPageLayout());
			}
	
			// finish this page
			rtfDocument.endPage();
	}


}
