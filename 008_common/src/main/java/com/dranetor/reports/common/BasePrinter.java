package com.dranetor.reports.common;

import com.dranetor.reports.common.assertions.Assert;
import com.jalrolor.reports.common.Twip;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.PrintService;

/**
 * BasePrinter extends PrinterDriver, should follow Java versions specialization.
 */
abstract class BasePrinter extends PrinterDriver
{

    /**
     * Cached print service
     */
    private Object _printService;

    /**
     * Current printer job
     */
    private PrinterJob _printerJob;

    /**
     * Margins information. 
     */
    private PageMargins _pageMargins;

    /**
     * PageFormat for printer
     */
    private PageFormat _pageFormat;

    /**
     * Returned as the default paper kind when non-zero.
     */
    private int _copies = 0;

  
    /**
     * Constructor
     */
    BasePrinter()
    {
    }


    /**
     * Constructor called from subclasses
     * @param printerInfo
     */
    BasePrinter(PrintSettings printerInfo)
    {
        // Fills in the printer info through PrinterDriver; the page format, margins, job and
        // service are not cached yet and are built on first use.
        super(printerInfo);
    }


    /**
     * Verify if a printer is valid and ready to use
     * @return true if a printer job is available
     */
    public boolean isValid()
    {
        //no printer job can be created
        PrinterJob printerJob = getPrinterJob();
        // A null job means no print service was found, or the service could not be set on a new
        // job.
        if( printerJob == null )
        {
            return false;
        }

        //save the validated page format to the printer info
        PrintSettings printerInfo = getPrinterInfo();
        // With no printer info there is nowhere to save the page format, but the job exists, so
        // the printer still counts as valid.
        if (printerInfo == null)
        {   
            return true;
        }

        PageFormat pageFormat = getPageFormat();
        // Saves the full-paper page as the printer adjusted it, so the stored format has the
        // imageable area the device really allows.
        PageFormat validatedPageFormat = normalizePage(printerJob, pageFormat);
        printerInfo.saveInfo(validatedPageFormat);

        return true;
    }


    /**
     * Check if the printer port can be opened 
     * @return true if the printer port can be opened
     */
    public boolean isPrinterOpen()
    {
        return true;
    }


    /**
     * Returns the cached default page format, creating it on first use
     *  
     */
    PageFormat createPageFormat()
    {
        // Only a null result is retried; after the first non-null format every caller shares the
        // same instance.
        if (_pageFormat == null)
        {
            _pageFormat = createDefaultPageFormat();
        }
        return _pageFormat;
    }


    /**
     * Return default page format for the printer
     * 
     */
    private PageFormat createDefaultPageFormat()
    {
        PrinterJob printerJob = getPrinterJob();
        // Stays null when no job can be created, and the next call tries again.
        return (printerJob == null) ? null : printerJob.defaultPage();
    }


    /**
     * Gets printer page settings
     *  
     */
    public PageMargins getPageSettings()
    {
        // Once computed, the margins never change even if the page format changes later.
        if (_pageMargins == null)
        {
            _pageMargins = computePageMargins();
        }
        return _pageMargins;
    }


    /**
     * Returns a PageFormat with the same paper but with its imageable area set
     * to the whole paper area, as validated by the printer job.
     * 
     */
    private static PageFormat normalizePage(PrinterJob printerJob,
                                            PageFormat pageFormat)
    {
        Paper paper = pageFormat.getPaper();
        // Asks for the whole sheet so that validatePage shrinks it to the printer's hardware
        // limits.
        paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());
        pageFormat.setPaper(paper);
        // validatePage returns a copy adjusted to the device; the margins are then read from that
        // copy.
        return printerJob.validatePage(pageFormat);
    }


    /**
     * Executes the print job operation 
     */
    private void printWithJob(Printable pageRenderer, int numCopies,
                              String jobName) throws PrinterException
    {
        // Zero or negative copy counts print a single copy.
        if (numCopies < 1)
        {
            numCopies = 1;
        }
        // A new job is made for each print rather than the cached one, so job name and copies do
        // not carry over to the cached job; on Java 1.4 this is null when there is no print
        // service.
        PrinterJob printerJob = createPrinterJob();
        PageFormat pageFormat = getPageFormat();
        PageFormat validatedPageFormat = normalizePage(printerJob, pageFormat);
        printerJob.setPrintable(pageRenderer, validatedPageFormat);
        printerJob.setCopies(numCopies);
        printerJob.setJobName(jobName);
        printerJob.print();
    }


    /**
     * Prints the pages of the page renderer.
     * 
     * @param pageRenderer
     *            the page renderer
     * @param numCopies
     *            number of copies to print
     * @param jobName
     *            name of the print job
     * @param pageRange
     *            page ranges to print
     * @param destination
     *            print destination, used when it is a Destination
     * @param collate
     *            collation, used when it is a SheetCollate
     * @throws PrinterException
     */
    public void print(Printable pageRenderer, int numCopies, String jobName,
                      int[][] pageRange, Object destination, Object collate)
            throws PrinterException
    {
        // The page ranges, destination and collation are only sent in the attribute path; the
        // older path passes just the ranges, and only to a PageBreakPrintable.
        if( JavaVersionInfo.isJava14OrLater() )
        {
            PrintRequestBuilder.printWithAttributes(pageRenderer, numCopies, jobName, pageRange, destination, collate, this);
        }
        else
        {
            if (pageRenderer instanceof PageBreakPrintable)
            {
                ((PageBreakPrintable) pageRenderer).setPageBreaks(pageRange);
            }
            printWithJob(pageRenderer, numCopies, jobName);
        }

    }


    private PageMargins computePageMargins()
    {
        PrinterJob printerJob = getPrinterJob();
        if (printerJob == null)
        {
            // With no job there is no paper to measure, so all margins are zero.
            return new PageMargins(0, 0, 0, 0);
        }

        PageFormat pageFormat = getPageFormat();
        PageFormat validPageFormat = normalizePage(printerJob, pageFormat);

        // Margins are in twips. For a 612-point-wide page with an imageable area from 18 to 594,
        // left and right are both 18 points, which is 360 twips.
        int leftMargin = Twip.PointsToTwips(validPageFormat
                .getImageableX());
        int topMargin = Twip.PointsToTwips(validPageFormat
                .getImageableY());

        double imageableUpperRightX = validPageFormat.getImageableX() + validPageFormat.getImageableWidth();
        // The right margin is the width left past the imageable area's far edge, not the imageable
        // X repeated.
        double remainingWidth = validPageFormat.getWidth() - imageableUpperRightX;
        int rightMargin = Twip.PointsToTwips(remainingWidth);

        double imageableUpperRightY = validPageFormat.getImageableY() + validPageFormat.getImageableHeight();
        double remainingHeight = validPageFormat.getHeight() - imageableUpperRightY;
        int bottomMargin = Twip.PointsToTwips(remainingHeight);

        return new PageMargins(leftMargin, rightMargin, topMargin, bottomMargin);
    }
    

    /**
     * Determine the print service for this printer. 
     * @return the print service, or null if none is available
     */
    abstract PrintService findPrintService();


    /**
     * Returns a cached value of the print service.
     */
    private PrintService getCachedPrintService()
    {
        // A null service is not remembered, so every call keeps looking until one is found.
        if (_printService == null)
        {
            _printService = findPrintService();
        }
        return (PrintService) _printService;
    }


    private PrinterJob getPrinterJob()
    {
        if (_printerJob == null)
        {
            _printerJob = createPrinterJob();
        }

        return _printerJob;
    }


    /**
     * @return The printer job for the printer 
     */
    PrinterJob createPrinterJob()
    {
        // Before Java 1.4 a job cannot be bound to a print service, so the platform default job is
        // used.
        if( JavaVersionInfo.isJava14OrLater() )
        {
            //get print service for that printer
            PrintService printService = getCachedPrintService();
            if(printService == null)
            {
                return null;
            }
            PrinterJob printerJob = PrinterJob.getPrinterJob();
            try
            {
                printerJob.setPrintService(printService);
            }
            catch (PrinterException e)
            {
                // Fails the assertion, and if assertions do not throw, it reports no job the same
                // way as a missing service.
                Assert.assertTrue(false, "Unable to create printer job");
                return null;
            }
            return printerJob;
        }
        else
        {
            return  PrinterJob.getPrinterJob();
        }
    }


    /**
     * Returns the default paper kind of the printer.
     */
    int getDefaultPaperKind()
    {
        // Any non-zero _copies value is returned as the paper kind. It is never set in this class,
        // so it stays 0 unless set elsewhere.
        if( _copies != 0 )
        {
            return _copies;
        }

        //get print service for the printer
        PrintService printService = getCachedPrintService();
        // Both branches return 1, so the result is 1 whether or not a service exists.
        if( printService == null )
        {
            return 1;
        }

        return 1;
    }



}
