package com.dranetor.reports.common;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.PrintService;

/**
 * This class contains the method implementations shared by the printers
 * that are backed by a Java print service.
 */
abstract class AbstractPrinter extends Printer
{
	/**
	 * The printer service associated with this printer. It is cached because
	 * it is lazy-initialized.
	 */
	private Object printService;

	/**
	 * The printer job associated with this printer. It is cached because it
	 * is lazy-initialized.
	 */
	private PrinterJob printerJob;

	/**
	 * The margins for this printer. It is cached because it is lazy-initialized.
	 */
	private Margins margins;

	private final int baseIndex = 0;

/******************************* STATIC ******************************/
	
	/**
	 * Prepares a <code>PageFormat</code> for use by the printing system:
	 * the imageable area is set to the whole page and the result is
	 * validated by the given job.
	 * 
	 * @param job The current printer job, which may have state that will
	 * impact <code>PageFormat</code> validation.
	 * @param pageFormat The <code>PageFormat</code> object that needs
	 * preparation.
	 * @return The validated <code>PageFormat</code>.
	 */
	private static PageFormat prepareFormat(PrinterJob job, PageFormat pageFormat)
	{
		// Initialize the imageable area to be the whole page.		
		Paper paper = pageFormat.getPaper();
		// Clears the margins before validation, so the imageable area that comes back is the one
		// the job imposes. The caller's pageFormat is changed too, since its paper is replaced.
		paper.setImageableArea(0,0,paper.getWidth(),paper.getHeight());
		pageFormat.setPaper(paper);
		
		// Now validate it
		return job.validatePage(pageFormat);
	}	

/******************************* INITIALIZATION **************************/

	/**
	 * Field initialization constructor
	 */
	AbstractPrinter()
	{
	}

	/**
	 * Constructor used by subclasses.
	 * 
	 * @param printerSettings The <code>PrinterSettings</code> object
	 * associated with this <code>Printer</code>, or <code>null</code> if
	 * none is to be associated.
	 */
	AbstractPrinter(PrinterSettings printerSettings)
	{
		super(printerSettings);
	}

/**************************** ABSTRACT ASSOCIATEDs ***************************/

	/**
	 * @see Printer#applyPageSettings()
	 */
	@Override
	public boolean applyPageSettings()
	{
		// No service means no printer, so this fails. No settings means there is nothing to store,
		// so this succeeds.
		PrintService printService = getPrintService();
		if(null == printService)
		{
			// No printer available.
			return false;
		}
		
		PrinterSettings printerSettings = getPrinterSettings();
		if(null == printerSettings)
		{
			return true;
		}
		
		PrinterJob printerJob = getPrinterJob() ;
		if ( null == printerJob )
		{
			return false;
		}
		
		// Validate the current page format against the job and store it
		// in the settings.
		PageFormat pageFormat = getCurrentPageFormat();
		// validatePage may return a different object; the validated one is what gets stored.
		printerSettings.setPageFormat(prepareFormat(printerJob,pageFormat));
		return true;
	}

	/**
	 * @see Printer#supportsDialog
	 */
	@Override
	 public boolean supportsDialog()
	{
		return true;
	}

	/////////////////////////////////////////////////////////////////////////////
	//
	// Settings associated section
	//
	/////////////////////////////////////////////////////////////////////////////

	/**
	 * @see com.dranetor.reports.common.Printer#getMargins
	 */
	@Override
	public Margins getMargins()
	{
		// Lazy-initialize margins
		if ( this.margins == null )
		{
			// computeMargins never returns null, so this runs once. If no printer job existed at
			// that time, zero margins stay cached.
			this.margins = computeMargins();
		}
		
		return this.margins;
	}

	/**
	 * Prints the copies of the job through a <code>PrinterJob</code> without
	 * print request attributes.
	 * 
	 * @param printable The object that performs the rendering operations
	 * @param copies The number of copies of the document to print
	 * @param jobName The title of the job
	 * @throws PrinterException Thrown if anything goes wrong during the
	 * printing operation.
	 */
	private void printCopies(Printable printable, int copies, String jobName) throws PrinterException
	{
				
		// Zero or negative copies print once.
		if ( copies < 1 )
		{
			copies = 1;
		}
		
		// A fresh job for each print, not the cached one. This path runs only before Java 1.4,
		// where createPrinterJob never returns null.
		PrinterJob printerJob = createPrinterJob() ;
		
		printerJob.setPrintable(printable, prepareFormat(printerJob,getCurrentPageFormat()));
		
		printerJob.setCopies(copies);
		printerJob.setJobName(jobName);
		printerJob.print();				

	} 
	

	/**
	 * 
	 * @see com.dranetor.reports.common.Printer#printJob
	 */
	@Override
	public void printJob(Printable printable, int copies, String name, int[][] pageRanges, Object destination, Object collate) throws PrinterException 
	{
		// On the older path, page ranges reach only a PrintableWithPageRanges. Destination and
		// collate are not used there.
		if ( JREInfo.isJava14OrLater()  )
		{
			PrintRequestBuilder.printWithAttributes( printable, copies, name, pageRanges, destination,
											  		collate, this );
		}
		else
		{
			if ( printable instanceof PrintableWithPageRanges )
			{
				((PrintableWithPageRanges) printable).setPageRanges( pageRanges );
			}
			printCopies(printable,copies, name);
		}		
	}
	

	/////////////////////////////////////////////////////////////////////////////
	//
	// Internal Helper section
	//
	/////////////////////////////////////////////////////////////////////////////

	/**
	 * Computes and configures the margin properties.
	 * 
	 * @return An object representing the margin properties of the printer
	 * for its default page format.
	 */
	private Margins computeMargins()
	{
		PrinterJob printerJob = getPrinterJob() ;
		if(null == printerJob)
		{
			return new Margins(0,0,0,0);
		}

		PageFormat pageFormat = prepareFormat(printerJob, printerJob.defaultPage());
		
		// Make sure to use PageFormat.getX and PageFormat.getY so that properties are translated
		// for the orientation of the PageFormat instance
		int left = Twip.PointsToTwips(pageFormat.getImageableX());
		int top = Twip.PointsToTwips(pageFormat.getImageableY());
		// Right and bottom are whatever lies past the imageable area. Example: a 612 pt width with
		// imageable x 18 and width 576 leaves 18 pt on the right.
		int right = Twip.PointsToTwips(pageFormat.getWidth() - (pageFormat.getImageableX() + pageFormat.getImageableWidth()));
		int bottom = Twip.PointsToTwips(pageFormat.getHeight() - (pageFormat.getImageableY() + pageFormat.getImageableHeight()));

		// Constructor order is left, right, top, bottom.
		return new Margins(left, right, top, bottom);
	}
	
	/**
	 * Looks up the <code>PrintService</code> for this printer.
	 * 
	 * @return The associated <code>PrintService</code>.
	 */
	abstract PrintService lookupService();
	
	/**
	 * Returns the associated <code>PrintService</code>.  The result of the
	 * lookup is cached in the corresponding field.
	 * 
	 * @return The associated <code>PrintService</code>.
	 */
	PrintService getPrintService()
	{
		if (null == this.printService)
		{
			// A null result is not cached, so the lookup repeats on every call until a service is
			// found.
			this.printService = lookupService();
		}
		return (PrintService) this.printService;
	}
	
	/**
	 * Returns the associated <code>PrinterJob</code>.
	 * 
	 * @return The associated <code>PrinterJob</code>.
	 */
	protected PrinterJob getPrinterJob()
	{
		if (null == this.printerJob)
		{
			// A null job is not cached either, so creation is retried on each call.
			this.printerJob = createPrinterJob();
		}
		return this.printerJob;
	}
	
	/**
	 * Creates the <code>PrinterJob</code> specific to this printer.  On Java
	 * 1.4 or later the job is bound to this printer's print service, and
	 * <code>null</code> is returned if that is not possible.
	 */	
	PrinterJob createPrinterJob()
	{
		// Java 1.4 uses print services: we first select the print service
		// by name, then bind a new printer job to it.
		PrinterJob printerJob ;
		if ( JREInfo.isJava14OrLater() )
		{ 
			PrintService ps = getPrintService() ;
			if ( null == ps )
			{
				return null;
			}
			
			printerJob = PrinterJob.getPrinterJob() ;
			try
			{
				printerJob.setPrintService(ps);
			}
			catch (PrinterException exc)
			{
				// With assertions disabled, this returns null, which callers treat as no printer.
				assert false : "Unable to create printer job";
				return null;
			}
		}
		else
		{
			// return the "default" job
			printerJob = PrinterJob.getPrinterJob() ;
		}
		return printerJob;
	}
	
	/**
	 * Returns the maximum number of copies supported by this printer.
	 * @return The maximum number of copies supported by this printer.
	 */
	@Override
	int getMaxCopies()
	{
		PrintService printService = getPrintService();
		if (null == printService)
		{
			// Returns 1 whether or not a service is found.
			return 1;
		}
		return 1;
	}
}
