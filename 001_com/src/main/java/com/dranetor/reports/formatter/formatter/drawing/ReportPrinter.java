package com.dranetor.reports.formatter.formatter.drawing;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.PrintableWithPageRanges;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.paginator.IFormattedPage;
import com.dranetor.reports.formatter.formatter.paginator.IPageFormatter;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <code>ReportPrinter</code> is a <code>PrintableWithPageRanges</code> implementation,
 * which paints report pages by using a report page formatter and a graphics.
 *
 */
public final class ReportPrinter implements PrintableWithPageRanges
{
	private static final Logger logger = LogManager.getLogger("com.dranetor.reports.formatter.formatter.drawing");

	private IPageFormatter pageFormatter;
	
	private int[][]  pageRanges = null;
	private int[] pageCounts = null;
	
	/**
	 * Creates the report printer with the given page formatter.
	 * @param pageformatter the page formatter from which a page is printed upon 
	 */
	public ReportPrinter(IPageFormatter pageformatter)
	{
		CrystalAssert.ASSERT(pageformatter != null);
		this.pageFormatter = pageformatter;
	}
	
    /**
     * Method implementing the <code>java.awt.print.Printable</code> interface.
     * This method is designed to be called from the <code>java.awt.print.Printable</code>
     * interface. Causes <code>ReportPrinter</code> to paint one page.
     * 
     * @see Printable#print(Graphics, PageFormat, int)
     */
	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int i) throws PrinterException    
	{
		Graphics2D graphics2D = (Graphics2D)graphics;
		try
		{
			// Calculate page number to navigate to.
			int pageNum;
            if (pageRanges != null)
            {
				// Print jobs count pages from zero and the formatter counts from one. With ranges
				// set, a negative result means the index is past every range.
				pageNum = mapToPageNumber(i);
				if (pageNum < 0)
				{
					return NO_SUCH_PAGE;
				}
			}
            else 
            {
				pageNum = i+1;
			}
            
			int numOfPagesOrZero = pageFormatter.moveToPageN(pageNum);
			// The formatter returns a number other than the one requested when the page does not
			// exist, which marks the end of the report.
			if (numOfPagesOrZero != pageNum)
			{
				// have we reached EOF
				return NO_SUCH_PAGE;
			}
			
			final boolean showBodyOnly = false;
			IFormattedPage formattedPage = pageFormatter.formatPage(showBodyOnly);
			if (formattedPage == null)
			{
				return NO_SUCH_PAGE;					
			}
            else
            {
				formattedPage.paint(graphics2D);
			}

			return PAGE_EXISTS;
		}
		catch (GeneralException ex)
		{
			// A formatting failure is logged and raised as PrinterException.
			logger.error("Failed to print page",ex);
			PrinterException pe = new PrinterException("Failed to print page");
			pe.initCause(ex);
			throw pe;
		}
	}

    /**
     * Maps a zero-based page number to whatever print ranges were specified
     * by the user.
     * 
     * @param i Zero-based page number
     * @return One-based page number
     */
    private int mapToPageNumber(int i)
    {
        CrystalAssert.ASSERT(pageRanges != null);
        CrystalAssert.ASSERT(pageCounts != null);

        int totalPagesBefore = 0;
        int[] nthRange = null;
        int delta = 0;
        // With ranges {3,5} and {9,9}, the counts are 3 and 1. Index 3 falls in the second range
        // with a delta of 0 and maps to page 9.
        for (int n = 0; n < pageCounts.length; n++)
        {
            // already counted 'totalPagesBefore' pages in previous ranges
            delta = i - totalPagesBefore;

            // Add # pages in next range
            totalPagesBefore += pageCounts[n];
            
            // If page is in next range, then return delta + range.start
            if (i < totalPagesBefore)
            {
                // found range, map delta to whatever next n page is
                nthRange = pageRanges[n];
                break;
            }
        }
        
        return (nthRange != null)? (delta + nthRange[0]) : -1;
    }

    /**
     * @see com.dranetor.reports.common.PrintableWithPageRanges#setPageRanges(int[][])
     */
    @Override
    public void setPageRanges(int[][] ranges)
    {
        pageRanges = ranges;
        // The counts must be worked out again on every set, because mapToPageNumber reads both
        // arrays together. A null argument leaves the old counts in place, but they are not read
        // while the ranges are null.
        computePageCounts();
    }

    /**
     * Precompute the number of pages per range.
     * The ranges are also verified to have 2 elements per range
     */
    private void computePageCounts()
    {
        if (pageRanges != null)
        {
            pageCounts = new int[pageRanges.length];
            for (int n = 0; n < pageRanges.length; n++)
            {
                int[] nthRange = pageRanges[n];
                CrystalAssert.ASSERT(nthRange.length == 2, "Failed Assert: nthRange.length == 2");
                
                // swap range[0] and range[1] if user lists range in adverse order
                int start = Math.min(nthRange[0], nthRange[1]);
                int end = Math.max(nthRange[0], nthRange[1]);
                nthRange[0] = start;
                nthRange[1] = end;
                
                pageCounts[n] = nthRange[1] - nthRange[0] + 1;
            }
        }
    }
}
