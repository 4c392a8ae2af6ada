package com.dranetor.reports.common;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

import javax.print.PrintService;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.standard.PrinterName;

/**
 *  A internal printer that has a name and is not the default printer
 */
class NamedPrinter extends AbstractPrinter
{
/******************************** FIELDS ***************************/

	/**
	 * The lazily obtained default page format of this Named Printer.
	 */
	private PageFormat pageFormat;

	private String printerName;
	private String driverName;
	private String location;

/******************************** INITIALIZATION *******************/
	/**
	 * A default constructor for this printer
	 */
	private NamedPrinter()
	{
	}

	/**
	 *  A constructor for this printer
	 */
	NamedPrinter(String printerName, String driverName, String locationLabel, PrinterSettings printerSettings)
	{
		super(printerSettings);

		this.printerName = printerName;
		this.driverName = driverName;
		this.location = locationLabel;

		// initialize runs only on this path, not when a printer comes from loadState.
		initialize();
	}

/************************************ ASSOCIATEDS *********************/
	/**
	 * @see com.dranetor.reports.common.Printer#isDirectPrint
	 */
	@Override
	public boolean isDirectPrint()
	{
		return false;
	}    	
	/////////////////////////////////////////////////////////////////////////////
	//
	// Printer name section
	//
	/////////////////////////////////////////////////////////////////////////////
	
	/**
	 * @see AbstractPrinter#lookupService
	 */
	@Override
	PrintService lookupService()
	{
		// A null or empty name yields no service, without querying the system.
		if ( null == this.printerName || this.printerName.length() == 0 )
		{
			return null;
		}
		PrintService[] printServices = PrinterJob.lookupPrintServices();
		for (int i = 0; i < printServices.length; i++)
		{
			PrintService service = printServices[i] ;
			
			// Get the printer name attribute
			PrintServiceAttribute attr = service.getAttribute (PrinterName.class);
			if (null != attr)
			{
				// Case-insensitive; the first matching service wins. Services without a
				// PrinterName attribute are skipped.
				if (this.printerName.equalsIgnoreCase(((PrinterName) attr).getValue()))
				{
					return service;
				}
			}
		}
		return null;
	}	
	
	
	@Override
	public void saveState(ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException
	{
		// Field order must match readState: settings flag, driver name, printer name, location.
		// Printer settings follow in their own records after this one ends, and an empty record 4
		// closes the state.
		archive.startRecord(3,0x700,2);


		boolean bHasPrinterSettings = (getPrinterSettings() != null);
		archive.storeBoolean(bHasPrinterSettings);
		archive.storeString(this.driverName);
		archive.storeString(this.printerName);
		archive.storeString(this.location);

		archive.endRecord();
		if (bHasPrinterSettings)
		{
			savePrinterSettings(archive);
		}
		archive.startRecord(4, 0x700, 0);
		archive.endRecord();

	}
	
	public static Printer loadState(ITslvInputRecordArchive archive) throws SaveLoadException,ArchiveException
	{
		// All fields start unset and initialize is not called; readState fills them.
		NamedPrinter printer = new NamedPrinter();
		printer.readState(archive);
		return printer;
	}

	private void readState(ITslvInputRecordArchive archive) throws SaveLoadException,ArchiveException
	{

		boolean bHasPrinterSettings = archive.loadBoolean();
		this.driverName = archive.loadString();
		String printerName = archive.loadString();
		this.location = archive.loadString();
		this.printerName = printerName;

		// Skips any fields in this record beyond the four read above.
		archive.skipRestOfRecord();

		// The flag decides whether printer settings records follow, as on save.
		if (bHasPrinterSettings)
		{
			loadPrinterSettings(archive);
		}
		archive.loadNextRecord(4, 0x700, 101 );
		archive.skipRestOfRecord();
	}


	////////////////////////////////////////////////////////////////////////////
	//
	// General Settings retrievals
	//
	/////////////////////////////////////////////////////////////////////////////
	
	/**
	 * @see Printer#getPrinterName
	 */
	@Override
	public String getPrinterName()
	{
		// Checked only with assertions enabled; a null name given to the constructor comes
		// through.
		assert(null != this.printerName);
		return this.printerName;
	}

	/**
	 * @see com.dranetor.reports.common.Printer#getDriverName()
	 */
	@Override
	public String getDriverName()
	{
		return this.driverName;
	}

	/**
	 * @see com.dranetor.reports.common.Printer#getLocation()
	 */
	@Override
	public String getLocation()
	{
		return this.location;
	}

	/**
	 * @see com.dranetor.reports.common.Printer#getPageRanges()
	 */
	@Override
	public int[] getPageRanges()
	{
		int[] pageRanges = null;
		PrinterSettings printerSettings = getPrinterSettings();
		if (null != printerSettings)
		{
			pageRanges = printerSettings.getPageRanges();
		}
		return pageRanges;
	}

	/////////////////////////////////////////////////////////////////////////////
	//
	// Copies section
	//
	/////////////////////////////////////////////////////////////////////////////

	/**
	 * Returns the default number of copies (never zero).
	 */
	@Override
	public int getDefaultCopies()
	{
		return 1;
	}

	/////////////////////////////////////////////////////////////////////////////
	//
	// Page format section
	//
	/////////////////////////////////////////////////////////////////////////////

	/**
	 * @see Printer#getPageFormat
	 */
	@Override
	PageFormat getPageFormat()
	{
		// Lazy-initialize the page format from the printer job; this can
		// still be null if there is no printer job.
		if ( this.pageFormat == null )
		{
			// A null result is not cached, so creation is retried on each call.
			this.pageFormat = createDefaultPageFormat();
		}

		assert(null != this.pageFormat) : "Unable to get default page format";
		// The fallback PageFormat is created anew on each call and never stored.
		return (this.pageFormat == null ? new PageFormat() : this.pageFormat );
	}

	/**
	 * Returns the default page format of the printer job.
	 * @return The default page format, or <code>null</code> if there is no printer job.
	 */
	private PageFormat createDefaultPageFormat()
	{
		PageFormat result = null;
		PrinterJob printerJob = getPrinterJob();
		if (null == printerJob)
		{
			result = null;
		}
		else
		{
            result = printerJob.defaultPage();
		}

		return result;
	}

}
