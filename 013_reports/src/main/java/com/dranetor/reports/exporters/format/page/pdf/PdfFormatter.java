package com.dranetor.reports.exporters.format.page.pdf;

import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.exportcore.ContentFormatter;
import com.dranetor.reports.exportcore.Format;
import com.dranetor.reports.exporters.format.page.pdf.image.PdfExporter;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfExportError;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.UnexpectedError;
import com.dranetor.reports.exportinterface.ICommonDestinationFormatOptions;
import com.dranetor.reports.exportinterface.IDestinationExporter;
import com.dranetor.reports.exportinterface.IExportFormatProperties;
import com.dranetor.reports.exportinterface.exceptions.ExportException;
import com.dranetor.reports.formattedcontentmodel.IFCMModeller;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectContents;
import com.dranetor.reports.formattedcontentmodel.IFCMPage;

import java.io.File;

/**
 * PdfFormatter is the content formatter that writes PDF output.
 *
 */

public class PdfFormatter extends ContentFormatter
{
  /**
   * Constructor
   * @param format The parent format object.
   */
  public PdfFormatter (Format format)
  {
    super(format);
    this.getLogger().setLogger(this.getClass());
    // Field initializers run after super(format) returns, so formatOptions already exists here and
    // can take the logger bound above.
    formatOptions.setLogger(this.getLogger());
  }

  /**
   * ContentFormatter
   * @param cachedDoc
   * @return true if the exporting of Modeller Contents succeeds
   * @throws ExportException
   */
  public boolean exportModel(IFCMModeller cachedDoc)
    throws ExportException
  {
    if (this.getLogger().isEnabled(LogLevel.DEBUG))
    {
      this.getLogger().logDebugMessage(LOG_FORMAT_MODELLER_CONTENTS);
    }

    //
    // Check for the modeller.
    //
    if (null == cachedDoc)
    {
      // A missing modeller gives false rather than an exception.
      return false;
    }

    //
    // Use the PDF formatter to format the contents.
    //
    boolean rc = true;

    IFCMObjectContents modellerContents = cachedDoc.modelContents();

    // Only the top-level object is checked, and it must be a page.
    if (modellerContents instanceof IFCMPage)
    {
      rc = this.formatPage(modellerContents);
    }
    else
    {
      //
      // If the top level object isn't a page, we're lost
      //
      Assert.assertTrue(false, "Top level object must be a page");
      // rc is false here whatever Assert.assertTrue does.
      rc = false;
    }

    return rc;
  }

  /**
   * Intentionally empty: properties passed in are ignored and formatOptions keeps its defaults.
   */
  public void setFormatProperties(IExportFormatProperties formatProperties)
  {
  }

  /**
   * ContentFormatter
   * This method initializes the job used to format the report.
   * @return true if initialization succeeds
   * @throws ExportException
   */
  public boolean startExport2()
    throws ExportException
  {
    if (this.getLogger().isEnabled(LogLevel.DEBUG))
    {
      this.getLogger().logDebugMessage(LOG_INIT_FORMAT_JOB);
    }

    //
    // Build the output file name from the destination options,
    // open the PDF document and start the destination export.
    //

	IExportFormatProperties options = null;
	try
	{
  		// Queries the destination with the PDF index, which is 0, the same value as
  		// DiskExporter.DISK_FORMAT_INDEX. Any failure here is wrapped in UnexpectedError.
  		options= getDestinationExporter().getFormatProperties(PDFExporter.PDF_FORMAT_INDEX);
  	}
  	catch (Exception e)
  	{
  		throw new UnexpectedError(e);
  	}

  	// A destination without common options (directory and base name) makes startup return false
  	// before any file is made.
  	if (!(options instanceof ICommonDestinationFormatOptions))
  	{
  		return false;
  	}

    ICommonDestinationFormatOptions destOptions = (ICommonDestinationFormatOptions) options;

    String sFileName = destOptions.getBaseFileName();
    // e.g. directory "/out" and base name "report" give "/out/report.pdf" where the separator is
    // "/".
    String sPath = destOptions.getOutputDirectory() + File.separator + destOptions.getBaseFileName() + ".pdf";


    outputFile = new File (sPath);

    try
    {
      this.pdfDocument = new PdfExporter (
        outputFile,
        0,
        0,
        this.getLogger()) ;

	  IDestinationExporter exp = this.getDestinationExporter();

	  // The destination starts only after the PDF document is open. If either step throws, the
	  // partial file is deleted and pdfDocument is cleared.
	  exp.startExport();

      return true;
    }

    //
    // Report any exceptions and store the exception that occurred
    //
    catch (PdfExportError e)
    {
      this.getLogger().logThrowable (this.LOG_INIT_PDF_EXCEPTION, e);
      outputFile.delete();
      pdfDocument = null;

      // PdfExportError is rethrown unchanged; every other Exception or Throwable is wrapped in
      // UnexpectedError.
      throw e;
    }
    catch (Exception e)
    {
      this.getLogger().logThrowable (this.LOG_INIT_EXCEPTION, e);
      if (pdfDocument != null)
      {
        pdfDocument.releaseResources();
      }
      outputFile.delete();
      pdfDocument = null;

      throw new UnexpectedError(e);
    }
    catch (Throwable th)
    {
      this.getLogger().logThrowable (this.LOG_INIT_THROWABLE, th);
      outputFile.delete();
      pdfDocument = null;

      throw new UnexpectedError(th);
    }
  }

  /**
   * ContentFormatter
   * This method completes the job used to format the report.
   * @return true when the export completes
   * @throws ExportException
   */
  public boolean terminateExport()
    throws ExportException
  {
    if (this.getLogger().isEnabled(LogLevel.DEBUG))
    {
      this.getLogger().logDebugMessage(LOG_FINALIZE_FORMAT_JOB);
    }

    //
    // Finish the document and hand the file to the destination
    //
    IDestinationExporter exp = this.getDestinationExporter();

    try
    {
      // The document is finished before the file goes to the destination, which checks that the
      // file exists and what its name and path are.
      pdfDocument.finishJob();
      pdfDocument = null;
      exp.exportToDestination(outputFile);
    }

    //
    // Report any exceptions and remember that an exception occurred
    //
    catch (PdfExportError e)
    {
      this.getLogger().logThrowable (this.LOG_FINALIZE_PDF_EXCEPTION, e);
      // The file is deleted even when it is the destination's check that failed.
      outputFile.delete(); // remove the incomplete output file
      throw e;
    }
    catch (Exception e)
    {
      this.getLogger().logThrowable (this.LOG_FINALIZE_EXCEPTION, e);
      if (pdfDocument != null)
      {
        pdfDocument.releaseResources();
        pdfDocument = null;
      }
      outputFile.delete(); // remove the incomplete output file
      throw new UnexpectedError(e);
    }
    catch (Throwable th)
    {
      this.getLogger().logThrowable (this.LOG_FINALIZE_THROWABLE, th);
      outputFile.delete(); // remove the incomplete output file
      throw new UnexpectedError(th);
    }
    finally
    {
      // Runs on success and on failure. An exception thrown here replaces any exception rethrown
      // by the catch blocks.
      exp.termExport();
    }

    // Reached only when nothing was thrown, so this method never returns false.
    return true;
  }

  /**
   * ContentFormatter
   * This method formats one page into the PDF document.
   * @param page
   * @return true if page formatting succeeds
   * @throws ExportException
   */
  protected boolean formatPage (IFCMObjectContents page)
    throws ExportException
  {
    if (this.getLogger().isEnabled(LogLevel.DEBUG))
    {
      this.getLogger().logDebugMessage(LOG_FORMAT_PAGE);
    }

    try
    {
      // Models one page per call into the open document.
      pdfDocument.modelPage (page);
      return true;
    }

    //
    // Report any exceptions, clean up and abort the export
    //
    catch (PdfExportError e)
    {
      this.getLogger().logThrowable (this.LOG_FORMAT_PAGE_PDF_EXCEPTION, e);
      // A page failure ends the whole export on this path: it releases resources, deletes the file
      // and terminates the destination before rethrowing.
      pdfDocument.releaseResources();
      outputFile.delete();
	  this.getDestinationExporter().termExport();
      throw e;
    }
    catch (Exception e)
    {
      this.getLogger().logThrowable (this.LOG_FORMAT_PAGE_EXCEPTION, e);
      pdfDocument.releaseResources();
      outputFile.delete();
	  this.getDestinationExporter().termExport();
      throw new UnexpectedError(e);
    }
    catch (Throwable th)
    {
      this.getLogger().logThrowable (this.LOG_FORMAT_PAGE_THROWABLE, th);
      pdfDocument.releaseResources();
      outputFile.delete();
	  this.getDestinationExporter().termExport();
      throw new UnexpectedError(th);
    }
  }

  //
  // Constants
  //
 	// Strings for logging messages
  private static final String LOG_FORMAT_MODELLER_CONTENTS
    = "PdfExporter: PDFFormatter.formatModellerContents";

  private static final String LOG_INIT_FORMAT_JOB
    = "PdfExporter:  PDFFormatter.initializeFormatJob";
  private static final String LOG_INIT_PDF_EXCEPTION
    = "PdfExporter: PdfException caught in PDFFormatter.initializeFormatJob; aborting export";
  private static final String LOG_INIT_EXCEPTION
    = "PdfExporter: exception caught in PDFFormatter.initializeFormatJob; aborting export";
  private static final String LOG_INIT_THROWABLE
    = "PdfExporter: caught throwable in PDFFormatter.initializeFormatJob; aborting export";

  private static final String LOG_FINALIZE_FORMAT_JOB
    = "PdfExporter: PDFFormatter.finalizeFormatJob";
  private static final String LOG_FINALIZE_PDF_EXCEPTION
    = "PdfExporter: caught PdfException in PDFFormatter.finalizeFormatJob; aborting export";
  private static final String LOG_FINALIZE_EXCEPTION
    = "PdfExporter: caught Exception in PDFFormatter.finalizeFormatJob (from destination?); aborting export";
  private static final String LOG_FINALIZE_THROWABLE
    = "PdfExporter: caught Throwable in PDFFormatter.finalizeFormatJob; aborting export";

  private static final String LOG_FORMAT_PAGE
    = "PdfExporter: PDFFormatter.formatPage";
  private static final String LOG_FORMAT_PAGE_PDF_EXCEPTION
    = "PdfExporter: PdfException caught in PDFFormatter.formatPage (from PdfDocuementModeller.modelPage); aborting export";
  private static final String LOG_FORMAT_PAGE_EXCEPTION
    = "PdfExporter: Exception caught in PDFFormatter.formatPage (from PdfDocumentModeller.modelPage); aborting export";
  private static final String LOG_FORMAT_PAGE_THROWABLE
    = "PdfExporter: Throwable caught in PDFFormatter.formatPage (from PdfDocumentModeller.modelPage); aborting export";

  //
  // Data members
  //
  private PdfFormatOptions formatOptions = new PdfFormatOptions();
  /**
   * Null until startExport2 succeeds, and again after terminateExport or a failed start.
   */
  private PdfExporter pdfDocument = null;
  private File outputFile = null;
}
