package com.jalrolor.sdk.occa.report.document;

import java.util.Vector;

/**
 * Options that control how a report should be printed.
 */
public class PrintReportOptions
{
  /**
   * Returns the name of the printer that the report is to be printed to.
   *
   * @return Printer name; <code>null</code> if the name is not specified
   */
  public String getPrinterName()
  {
    return printerName;
  }

  /**
   * Sets the name of the printer that the report is to be printed to.
   *
   * @param printerName Printer name
   */
  public void setPrinterName(String printerName)
  {
    this.printerName = printerName;
  }

  /**
   * Returns the paper size to print the report with.
   *
   * @return Paper size to use when printing; <code>PaperSize.useDefault</code>
   * if no paper size was specified
   */
  public PaperSize getPaperSize()
  {
    return paperSize;
  }

  /**
   * Sets the paper size to print the report with.
   *
   * @param paperSize Paper size to use when printing
   */
  public void setPaperSize(PaperSize paperSize)
  {
    this.paperSize = paperSize;
  }

  /**
   * Returns the paper source (e.g. upper tray, lower tray,
   * manual feed) to print the report with.
   *
   * @return Paper source to use when printing;
   * <code>PaperSource.auto</code> if no paper source was specified
   */
  public PaperSource getPaperSource()
  {
    return paperSource;
  }

  /**
   * Sets the paper source (e.g. upper tray, lower tray,
   * manual feed) to print the report with.
   *
   * @param paperSource Paper source to print the report with.
   */
  public void setPaperSource(PaperSource paperSource)
  {
    this.paperSource = paperSource;
  }

  /**
   * Returns the method of duplex (two-sided) printing to use (if the printer
   * supports duplex printing).
   *
   * @return Method of duplex printing to use;
   * <code>PrinterDuplex.useDefault</code> if no method was specified
   */
  public PrinterDuplex getPrinterDuplex()
  {
    return printerDuplex;
  }

  /**
   * Sets the method of duplex (two-sided) printing to use (if the printer
   * supports duplex printing).
   *
   * @param printerDuplex Method of duplex printing to use.
   */
  public void setPrinterDuplex(PrinterDuplex printerDuplex)
  {
    this.printerDuplex = printerDuplex;
  }

  /**
   * Returns a title for the print job. This is not the name of the file but
   * a descriptive title that will appear in the print queue.
   *
   * @return title to use for the print job; <code>null</code> if no title was
   * specified
   */
  public String getJobTitle()
  {
    return jobTitle;
  }

  /**
   * Sets a title for the print job. This is not the name of the file but
   * a descriptive title that will appear in the print queue.
   *
   * @param jobTitle title to use for the print job
   */
  public void setJobTitle(String jobTitle)
  {
    this.jobTitle = jobTitle;
  }

  /**
   * Returns a count of the number of printer page ranges (see
   * <code>PageRange</code>) to print. If no page ranges have been specified,
   * all pages will be printed.
   *
   * @return Count of the number of printer page ranges that will be printed;
   * 0 if all pages will be printed
   */
  public int getPrinterPageRangeCount()
  {
    // Zero means every page is printed.
    return reportPrinterPageRanges.size();
  }

  /**
   * Returns the nth printer page range (see <code>PageRange</code>) to print.
   *
   * @param index Zero-based index of printer page range to return (see
   * <code>getPrinterPageRangeCount</code>)
   *
   * @return The nth printer page range to print
   */
  public PageRange getNthPrinterPageRange(int index)
  {
    // Throws ArrayIndexOutOfBoundsException for an index outside zero to count minus one.
    return (PageRange)reportPrinterPageRanges.get(index);
  }

  /**
   * Adds a new printer page range (see <code>PageRange</code>) to print. If
   * no page ranges have been specified, all pages will be printed.
   *
   * @param pageRange printer page range to add
   */
  public void addPrinterPageRange(PageRange pageRange)
  {
    // Ranges are kept in the order they are added. Duplicates and overlaps are not checked, and
    // the values of start and end are not checked.
    reportPrinterPageRanges.add(pageRange);
  }

  /**
   * Removes the nth printer page range to print. If you remove all printer
   * page ranges then all pages will be printed.
   *
   * @param index Zero-based index of printer page range to remove (see
   * <code>getPrinterPageRangeCount</code>)
   */
  public void removeNthPrinterPageRange(int index)
  {
    // Later ranges move down one index. Removing the last range returns to printing every page.
    reportPrinterPageRanges.remove(index);
  }

  /**
   * Removes all printer page ranges to print.
   */
  public void removeAllPrinterPageRanges()
  {
    reportPrinterPageRanges.clear();
  }

  /**
   * Returns the number of copies to print, if the printer and print driver
   * support printing multiple copies.
   *
   * @return Number of copies to print. The default (1) will be returned if
   * the caller did not specify the number of copies.
   */
  public int getNumberOfCopies()
  {
    return numberOfCopies;
  }

  /**
   * Sets the number of copies to print, if the printer and print driver
   * support printing multiple copies.
   *
   * @param numberOfCopies number of copies to print. The default (1) 
   * will be used if the caller does not specify the number of copies.
   */
  public void setNumberOfCopies(int numberOfCopies)
  {
    this.numberOfCopies = numberOfCopies;
  }

  /**
   * Returns if the print job will be sent to the printer collated or
   * uncollated, if the printer and print driver support printing multiple
   * copies.
   *
   * @return <code>true</code> if copies will be printed collated, otherwise
   * <code>false</code>. If the printer and print driver don't support printing
   * multiple copies then this value is meaningless.
   */
  public boolean getCollated()
  {
    return collated;
  }

  /**
   * Sets if the print job will be sent to the printer collated or
   * uncollated, if the printer and print driver support printing multiple
   * copies.
   *
   * @param collated <code>true</code> to send print job to printer collated,
   * otherwise <code>false</code>. If the printer and print driver don't
   * support printing multiple copies then this value is meaningless.
   */
  public void setCollated(boolean collated)
  {
    this.collated = collated;
  }

  /**
   * Used to define a printer page range. Normally when printing a report,
   * the entire report is printed. However, you can specify that only a
   * particular range of pages are printed.
   */
  public static final class PageRange
  {
    /**
     * Constructor used to initialize a new instance of this class with the
     * specified starting and ending page numbers.
     *
     * @param start Starting page number (inclusive)
     * @param end Ending page number (inclusive)
     */
    public PageRange(int start, int end)
    {
      this.start = start;
      this.end = end;
    }

    /**
     * Determines whether this <code>PageRange</code> is equivalent to the
     * specified <code>PageRange</code>.
     *
     * @param other <code>PageRange</code> with which to compare this
     * <code>PageRange</code>
     *
     * @return true if this <code>PageRange</code> is equal to the specified
     * <code>PageRange</code>; otherwise, false
     */
    public boolean equals(Object other)
    {
      if(other == this)
        return true;
      if(!(other instanceof PageRange))
        return false;
      PageRange otherPageRange = (PageRange)other;
      return (otherPageRange.start == start) && (otherPageRange.end == end);
    }

    /**
     * Returns a hash code for this object.
     *
     * @return hash code for this <code>PageRange</code>
     */
    public int hashCode()
    {
      // Puts start in the high 16 bits and end in the low bits, for example 5-7 gives 327687.
      // Larger start values lose their high bits, but equal ranges still hash alike.
      return (start << 16) + end;
    }

    /**
     * Returns a string representation of this page range (e.g. "5-7" or "1").
     *
     * @return string representation of this page range
     */
    public String toString()
    {
      // A single page prints as one number, for example "3"; otherwise as "start-end", for example
      // "5-7".
      if(start == end)
        return Integer.toString(start);
      else
        return "" + start + "-" + end;
    }

    public final int start;
    public final int end;
  }

  private String                       printerName;
  /**
   * Defaults below: default paper size, automatic paper source, default duplex mode, one copy,
   * collated. An empty range list means all pages are printed.
   */
  private PaperSize                    paperSize       = PaperSize.useDefault;
  private PaperSource                  paperSource     = PaperSource.auto;
  private PrinterDuplex                printerDuplex   = PrinterDuplex.useDefault;
  private String                       jobTitle;
  /**
   * Holds PageRange elements only, since getNthPrinterPageRange casts each element it returns.
   */
  private Vector                       reportPrinterPageRanges = new Vector();
  private int                          numberOfCopies = 1;
  private boolean                      collated        = true;
}
