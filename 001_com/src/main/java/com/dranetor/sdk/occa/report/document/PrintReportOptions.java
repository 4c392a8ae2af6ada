package com.dranetor.sdk.occa.report.document;

import java.util.Vector;

/** Options for printing a report using the method <code>IReportDocument.printReport()</code>.
 */
public class PrintReportOptions
{

	/** Constructor. Constructs a default instance of this. */
	public PrintReportOptions()
	{
	}

	/** The printer to print to. */
	private String printerName;
	/** The paper size to use. */
	private PaperSize paperSize = PaperSize.useDefault;
	/** The paper source to use. */
	private PaperSource paperSource = PaperSource.auto;
	/** Printer duplexing options. */
	private PrinterDuplex printerDuplex = PrinterDuplex.useDefault;

	/** The job title to use. */
	private String jobTitle;

	/** The number of copies to print. */
	private int numberOfCopies = 1;

	/** Whether the copies should be collated. */
	private boolean collated = true;

	/** Printer page ranges.
	 */
	private Vector printerPageRanges = new Vector();

  /** The paper tray used by the printer. */
  private javax.print.attribute.standard.MediaTray mediaTray = null;

	/** The printer to print to. If <code>null</code>,
	 * will use the default printer. 
	 * @return Returns the printerName.
	 */
	public String getPrinterName()
	{
		return printerName;
	}
	/** The printer to print to. If <code>null</code>,
	 * will use the default printer. 
	 * @param printerName The printerName to set.
	 */
	public void setPrinterName(String printerName)
	{
		this.printerName = printerName;
	}
	/** The paper size to use.
	 * @return Returns the paperSize.
	 */
	public PaperSize getPaperSize()
	{
		return paperSize;
	}
	/** The paper size to use.
	 * @param paperSize The paperSize to set.
	 */
	public void setPaperSize(PaperSize paperSize)
	{
		this.paperSize = paperSize;
	}
	/** The paper source to use.
	 * @return Returns the paperSource.
	 */
	public PaperSource getPaperSource()
	{
		return paperSource;
	}
	/** The paper source to use.
	 * @param paperSource The paperSource to set.
	 */
	public void setPaperSource(PaperSource paperSource)
	{
    // A paper source and a media tray are mutually exclusive: setting one clears the other.
    this.mediaTray = null;
		this.paperSource = paperSource;
	}
	/** Printer duplexing options.
	 * @return Returns the printerDuplex.
	 */
	public PrinterDuplex getPrinterDuplex()
	{
		return printerDuplex;
	}
	/** Printer duplexing options.
	 * @param printerDuplex The printerDuplex to set.
	 */
	public void setPrinterDuplex(PrinterDuplex printerDuplex)
	{
		this.printerDuplex = printerDuplex;
	}
	/** The job title to use.
	 * @return Returns the jobTitle.
	 */
	public String getJobTitle()
	{
		return jobTitle;
	}
	/** The job title to use.
	 * @param jobTitle The jobTitle to set.
	 */
	public void setJobTitle(String jobTitle)
	{
		this.jobTitle = jobTitle;
	}
	
	/**
	 * Number of page ranges added. It is zero by default, and nothing here treats zero as all
	 * pages.
	 */
	public int getPrinterPageRangeCount()
	{
		return printerPageRanges.size();
	}
	/** Return a nth page range object.
	 * 
	 * @param pageNumber Number of page range to return. First is 0.
	 */
	public PageRange getNthPrinterPageRange(int pageNumber)
	{
		// Indexes are zero-based; an index outside 0 to count-1 throws
		// ArrayIndexOutOfBoundsException from Vector.
		return (PageRange)printerPageRanges.get(pageNumber); 
	}
	public void addPrinterPageRange(PageRange pageRange)
	{
		// Ranges are kept in insertion order. Duplicates and null are accepted unchanged.
		printerPageRanges.add(pageRange);
	}

	/** Remove a page range.
	 * @param pageNumber Number of page range to remove. First is 0.
	 */
	public void removeNthPrinterPageRange(int pageNumber)
	{
		printerPageRanges.remove(pageNumber); 
	}

	/** Remove all page ranges. */
	public void removeAllPrinterPageRanges()
	{
		printerPageRanges.clear();
	}

	/** The number of copies to print.
	 * @return Returns the numberOfCopies.
	 */
	public int getNumberOfCopies()
	{
		return numberOfCopies;
	}
	/** The number of copies to print.
	 * @param numberOfCopies The numberOfCopies to set.
	 */
	public void setNumberOfCopies(int numberOfCopies)
	{
		this.numberOfCopies = numberOfCopies;
	}
	/** Whether the copies should be collated.
	 * @return Returns the collated.
	 */
	public boolean getCollated()
	{
		return collated;
	}
	/** Whether the copies should be collated.
	 * @param collated The collated to set.
	 */
	public void setCollated(boolean collated)
	{
		this.collated = collated;
	}

  /**
  * @return Returns the MediaTray.
  */
	public javax.print.attribute.standard.MediaTray getMediaTray()
	{
		return mediaTray;
	}

  /**
  * Defines the specified MediaTray instead of the paper source;
  * the paper source is reset to auto.
  * @param mediaTray The mediaTray to set.
  */
	public void setMediaTray(javax.print.attribute.standard.MediaTray mediaTray)
	{
    // Resets the paper source so that the tray is the only selection, the reverse of
    // setPaperSource.
    this.paperSource = PaperSource.auto;
    this.mediaTray = mediaTray;
	}

	/** Printing a range of pages. */
	public final static class PageRange
	{
		/**
		 * No check is made that start is at most end, or that either is positive.
		 */
		public PageRange(int start, int end)
		{
			this.start = start;
			this.end = end;
		}
		/** The first page to print. */
		public final int start;
		/** The last page to print. */
		public final int end;
		/** Return true if the argument object represents the same range. */
		public boolean equals(Object obj)
		{
			if (obj == this)
				return true;
			if (!(obj instanceof PageRange))
				return false;
			PageRange range = (PageRange)obj;
			return (range.start == start) && (range.end == end);
		}
		/** Return a different hashcode per different range. */
		public int hashCode()
		{
			// Start is shifted into the high 16 bits. Example: range 3-7 gives 3*65536+7 = 196615.
			// Values above 65535 overlap and can collide, which is allowed for a hash.
			return (start << 16) + end;
		}
		public String toString()
		{
			// A single-page range prints as "5"; otherwise as "3-7".
			if (start == end)
				return Integer.toString(start);
			else
				return "" + start + "-" + end;
		}
	}
}
