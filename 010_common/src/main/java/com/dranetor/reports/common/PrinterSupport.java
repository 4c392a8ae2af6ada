package com.dranetor.reports.common;

import com.dranetor.reports.common.diagnostics.Assertions;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.PrintService;

/**
 * Provides support for Printer subclasses.
 */
abstract class PrinterSupport extends Printer
{
    // PrintService
    private Object printService;
    // Java printing facilities.  Printing is done with a PrinterJob
    private PrinterJob printerJob;
    // Computed when/if needed
    private Margins margins;
    private PageFormat pageFormat;
    
    /**
     * Calls getPrinterJob, so the first query creates and caches the job. On Java 1.4 and later
     * this is false when no matching PrintService exists.
     */
    public boolean validate()
    {
        // Display there whenever a printer is available
        return getPrinterJob() != null;
    }

    public boolean isPrinting()
    {
        return true;
    }

    /**
     * Returns the default PageFormat for this printer, loading it on first use.
     * @return the cached PageFormat, or null if no printer job is available
     */
    PageFormat createDefaultPageFormat()
    {
        // Only a non-null result is kept, so while no printer job exists every call retries
        // loadDefaultPage.
        if (pageFormat == null)
            pageFormat = loadDefaultPage();
        return pageFormat;
    }

    /**
     * Loads the default page information for this printer/paper.
     */
    private PageFormat loadDefaultPage()
    {
        PrinterJob printerJob = getPrinterJob();
        return printerJob == null ? null : printerJob.defaultPage();
    }

    public Margins getDefaultMargins()
    {
        // computeMargins never returns null, so the first result is kept for good. That includes
        // the all-zero margins computed while no printer was available.
        if (margins == null)
            margins = computeMargins();
        return margins;
    }

    /**
     * Prepare a FormatPage for the printerJob.
     * @param printerJob
     * @param pageFormat
     * @return printerJob.validatePage(pageFormat)
     */
    private static PageFormat prepareFormat(PrinterJob printerJob,
                                            PageFormat pageFormat)
    {
        // Set the printable area to fill the entire page, then let the
        // printer job shrink it to this printer's capabilities.
        Paper paper = pageFormat.getPaper();
        paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());
        pageFormat.setPaper(paper);
        
        // validatePage returns a copy fitted to this printer's printable area; the full-page paper
        // set above only widens the request.
        return printerJob.validatePage(pageFormat);
    }
    
    /**
     * Prints immediately via Java printing.
     * @param printable printable
     * @param numCopies
     * @throws java.awt.print.PrinterException
     */
    private void doPrint(Printable printable, int numCopies, String jobName)
        throws PrinterException
    {
        // Zero or negative counts print one copy, here as on the 1.4 path (PrintRequests).
        if (numCopies < 1) numCopies = 1;
        // A new job for each print, separate from the cached printerJob. This path runs only
        // before Java 1.4, where createJob never returns null.
        PrinterJob printerJob = createJob();
        PageFormat format = prepareFormat(printerJob, createPageFormat());
        printerJob.setPrintable(printable, format);
        printerJob.setCopies(numCopies);
        printerJob.setJobName(jobName);
        printerJob.print();
    }
    
    public void printPage(Printable printable,                  // drawing routine
                           int numCopies, String jobName,       // count and caption
                           int[][] pageRanges,                  // subpages to print
                           Object printQuality, Object sheetCollate) // optional Destination and SheetCollate attributes
            throws PrinterException
    {
        // using Java 14 or higher?
        if(JavaVersionCheck.isJava14OrLater()) {
            // yes: print through the attribute-based print API
            PrintRequests.dispatch(printable, numCopies, jobName, pageRanges,
                    printQuality, sheetCollate, this);
        }
        else {
            // pass the page ranges to the printable
            if (printable instanceof PrintableMatrix)
                ((PrintableMatrix)printable).setMatrix(pageRanges);
            
            // use the old way
            doPrint(printable, numCopies, jobName);
        }
    }
    /**
     * Returns the margins.
     * @return the margins for this printer, in twips.
     */
    private Margins computeMargins()
    {
        PrinterJob printerJob = getPrinterJob();
        if (printerJob == null) return new Margins(0, 0, 0, 0);

        // Each margin is the gap between a page edge and the validated imageable area, in
        // PageFormat units before conversion. Example: width 612, imageableX 18 and imageableWidth
        // 576 give right = 612 - 594 = 18.
        PageFormat pageFormat = prepareFormat(printerJob, createPageFormat());
        int left = DimensionUtil.pointsToTwips(pageFormat.getImageableX());
        int top = DimensionUtil.pointsToTwips(pageFormat.getImageableY());
        int right = DimensionUtil.pointsToTwips(pageFormat.getWidth() -
                (pageFormat.getImageableX() + pageFormat.getImageableWidth()));
        int bottom = DimensionUtil.pointsToTwips(pageFormat.getHeight() -
                (pageFormat.getImageableY() + pageFormat.getImageableHeight()));
        // Margins takes left, right, top, bottom in that order.
        return new Margins(left, right, top, bottom);
    }

    /**
     * Finds a matching PrintService for this printer.
     * @return a PrintService instance or null
     */
    abstract PrintService findService();

    /**
     * Returns the service for this printer if present.
     * @return a PrintService or null, if not found
     */
    private PrintService getService()
    {
        // A null result is not cached, so findService runs again on every call until a service is
        // found.
        if (printService == null)
            printService = findService();
        return (PrintService)printService;
    }

    /**
     * Returns the PrinterJob for this printer, creating it on first use.
     */
    private PrinterJob getPrinterJob()
    {
        // Null is not cached here either, so a printer that appears later is picked up.
        if (printerJob == null)
            printerJob = createJob();
        return printerJob;
    }

    /**
     * Creates a PrinterJob using this printer's service.
     * @return a newly allocated PrinterJob or null if the service can't be found
     */
    PrinterJob createJob()
    {
        // Java 14 support: instead of Java assuming the default service, we set in explicitly
        if(JavaVersionCheck.isJava14OrLater()) {
            // get the print service for our printer
            PrintService printService = getService();
            if(printService == null)
                return null;
            // initialize the new-style (Java 1.4) printer job

            PrinterJob printerJob = PrinterJob.getPrinterJob();
            try {
                // setPrintService throws PrinterException when the job cannot use this service.
                // The failure goes through Assertions and the caller gets null.
                printerJob.setPrintService(printService);
                return printerJob;
            }
            catch (PrinterException e) {
                Assertions.checkWithMessage(false, "Unable to create printer job");
                return null;
            }
        }
        else
            return PrinterJob.getPrinterJob();
    }
}
