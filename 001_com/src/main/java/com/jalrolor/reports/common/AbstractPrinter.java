package com.jalrolor.reports.common;

import com.dranetor.reports.common.Margins;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.PrintService;

/**
 * The print service, printer job, margins and page format are all created lazily and never cleared
 * here. A null result is not cached and is retried on the next call.
 */
abstract class AbstractPrinter extends Printer
{
    /**
     * The <code>PrintService</code> used to represent the underlying
     * printer.
     */    
    private Object printService;
    
    /**
     * The <code>PrinterJob</code> used to represent the underlying
     * printer.
     */
    private PrinterJob printerJob;
    
    /**
     * A caching field for <code>getMargins</code>.
     */
    private Margins margins;
    
    /**
     * A cache for the page format.
     */
    private PageFormat pageFormat;

    /**
     * The number of printed copies for this printer. It is never
     * assigned here, so getCopies falls back to its default.
     */
    private int cachedCopies = 0;
    
    /**
     * Constructor without printer settings.
     */
    AbstractPrinter() 
    {
        super();
    }
    
    /**
     * Constructor with PrinterSettings.
     */
    AbstractPrinter(PrinterSettings ps) 
    {
        super(ps);
    }
    
    /**
     * Indicates whether printer supports collation.
     */
    @Override
    public boolean supportsCollation()
    {
        return true;
    }
    
    /**
     * Indicates whether printer supports page ranges or not.
     */
    @Override
    public boolean supportsPageRanges()
    {
        return true;
    }
    
    /**
     * Returns the default page format for this printer.
     */
    @Override
    PageFormat getPageFormat()
    {
        // When there is no printer job this stays null, so every call retries.
        if (pageFormat == null)
        {
            pageFormat = createDefaultPageFormat();    
        }
        return pageFormat;
    }
    
    /**
     * Creates the default page format for this printer.
     */
    private PageFormat createDefaultPageFormat()
    {
        PrinterJob pj = getPrinterJob();
        if (pj == null) 
        {
            return null;
        }
        else
        {
            return pj.defaultPage();
        }
    }
    
    /** 
     * Gets the cached margins for this printer agent. If the margins
     * haven't been cached yet, computeMargins will be called.
     *
     * @return The margins for this printer.
     */
    @Override
    public Margins getMargins()
    {
        // computeMargins never returns null. Zero margins obtained without a printer job therefore
        // stay cached.
        if (margins == null)
        {
            margins = computeMargins();
        }
        return margins;    
    }
    
    /**
     * Resets the imageable area (i.e. the area printable by the printer)
     * to be the full page area and lets the job validate it.
     */
    private static PageFormat applyFullPageArea(PrinterJob pj, PageFormat pf)
    {
        // Unlock print area so that we can do full paper printing.
        Paper paper = pf.getPaper();

        // Opening the imageable area to the whole sheet lets validatePage shrink it to what the
        // printer can reach. The gap that remains is the margin.
        paper.setImageableArea(0,0, paper.getWidth(), paper.getHeight());
        pf.setPaper(paper);

        // validatePage may return a different object, so only the returned value may be used.
        pf = pj.validatePage(pf);
        
        return pf;
    }
    
    private void printWithJob(Printable printable, int copies, String jobName) 
    throws PrinterException
    {
        // Copies below 1 are raised to 1.
        if (copies < 1)
        {
            copies = 1;
        }
        
		// A fresh job is used, so copies and job name set here never reach the cached job used for
		// margins and page format.
		PrinterJob pj = createPrinterJob();
        
		pj.setPrintable(printable, applyFullPageArea(pj, getPrintPageFormat()));
		pj.setCopies(copies);
		pj.setJobName(jobName);
		pj.print();
    }
    
    /**
     * Prints the given <code>Printable</code> to this printer with the
     * given job name and page ranges.
     */
    @Override
    public void print(Printable printable, int copies, String jobName, int[][] pageRanges, Object collationProperty, Object timeout) 
    throws PrinterException
    {
        // Without print services, only a PrintableWithPageRanges sees the page ranges.
        // collationProperty and timeout are not used on that path.
        if (JREInfo.supportsPrintServices())
        {
            ServicePrintJob.print(printable, copies, jobName, pageRanges, collationProperty, timeout, this);
        }
        else
        {
            if (printable instanceof PrintableWithPageRanges)
            {
                ((PrintableWithPageRanges)printable).setPageRanges(pageRanges);
            }
            
            printWithJob(printable, copies, jobName);    
        }
    }
    
    /**
     * Calculates the margins for this printer. This is the area the printer
     * can't print to.
     * 
     * @return Margins of the printer.
     */
    private Margins computeMargins()
    {
        PrinterJob pj = getPrinterJob();
        if (pj == null) 
        {
            return new Margins(0,0,0,0);
        }
        
        // Reset the print area to the full page. 
        PageFormat pf = applyFullPageArea(pj, getPrintPageFormat());
        
        // Offsets are in points. The right margin is width minus (x + imageable width): a width of
        // 612, x of 18 and imageable width of 576 give 18 points.
        int left   = Twip.PointsToTwips(pf.getImageableX());
        int top    = Twip.PointsToTwips(pf.getImageableY());
        int right  = Twip.PointsToTwips(
            pf.getWidth() - (pf.getImageableX() + pf.getImageableWidth()));
        int bottom = Twip.PointsToTwips(
            pf.getHeight() - (pf.getImageableY() + pf.getImageableHeight()));
                                
        // The Margins arguments go in the order left, right, top, bottom.
        return new Margins(left, right, top, bottom);
    }
    
    /**
     * Returns the underlying machines <code>PrintService</code>.
     * 
     * @return PrintService for this printer.
     */
    abstract PrintService createPrintService();
    
    private PrintService getPrintService()
    {
        if (printService == null)
        {
            printService = createPrintService();
        }
        return (PrintService) printService;
    }
    
	/**
	 * Returns the cached <code>PrinterJob</code>, creating it on first use.
	 * 
	 * @return PrinterJob for this printer.
	 */
	private PrinterJob getPrinterJob() 
	{
        if (printerJob == null)
        {
            printerJob = createPrinterJob();    
        }
		return printerJob;
	}
    
	/**
	 * Creates a new <code>PrinterJob</code> for this printer.
	 * 
	 * @return PrinterJob for this printer, or null if none could be set up.
	 */
	PrinterJob createPrinterJob() 
	{
        // Without print services the job is bound to the default printer, not to this printer's
        // service.
        if (JREInfo.supportsPrintServices())
        {
		    PrintService ps = getPrintService();

            if (ps == null)
            {
                return null;
            }
                    
            PrinterJob pj = PrinterJob.getPrinterJob();
            try
            {
                // A service that cannot take this job makes setPrintService throw. That path
                // asserts and returns null.
                pj.setPrintService(ps);
                return pj;
            }
            catch (PrinterException e)
            {
                CrystalAssert.check(false, "Unable to create printer job");
                return null;
            }
        }
        else
        {
            return PrinterJob.getPrinterJob();
        }            
	}
    
    /**
     * Returns the default number of copies for this printer.
     * 
     * @return The default number of copies.
     */
    @Override
    int getCopies()
    {
        if (cachedCopies != 0)
        {
            return cachedCopies;    
        }

        PrintService ps = getPrintService();
        
        if (ps == null)
        {
            return 1;    
        }

        // No accurate number can be obtained from the printer, so always 1.
        return 1;
    }
}
