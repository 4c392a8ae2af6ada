/*
 * Prints report pages through the Java printing API, turning each printer page index into a report
 * page number, formatting a page from the session and drawing it onto the graphics context.
 * setPageRanges sorts each range's two ends in place in the caller's arrays and caches the page
 * count of each range, and mapPageToRange relies on those counts. Formatting failures are logged
 * and rethrown as a PrinterException that carries the original cause.
 */
package com.dranetor.reports.formatter.formatter.drawing;

import com.dranetor.reports.common.ReportPrintable;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.paginator.FormattedPageInfo;
import com.dranetor.reports.formatter.formatter.paginator.FormatterSession;
import com.dranetor.reports.formatter.formatter.objectformatter.VisibilityState;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import org.apache.log4j.Logger;

/** Prints a page out to a Graphics2D context */
public final class PagePrinter implements ReportPrintable
{
	private static final Logger logger = Logger.getLogger("com.dranetor.reports.formatter.formatter.drawing");

	private FormatterSession source;
	private int[][] pageRanges = null;
	private int[] pageCounts = null;

	public PagePrinter(FormatterSession source)
	{
		com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(source != null);
		this.source = source;
	}

	/**
	 * @see ReportPrintable#print
	 */
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
		throws PrinterException
	{
		Graphics2D g2d = (Graphics2D)graphics;
		FormattedPageInfo fpageinfo = null;
		try
		{
			int reportPageIndex;

			if (this.pageRanges != null)
			{
				reportPageIndex = this.mapPageToRange(pageIndex);
				if (reportPageIndex < 0)
				{
					return Printable.NO_SUCH_PAGE;
				}
			}
			else
			{
				// Without ranges, the zero-based printer index becomes a one-based page number, so
				// index 0 prints page 1.
				reportPageIndex = pageIndex + 1;
			}

			if (this.source.getVerticalPageCount(reportPageIndex)
				!= reportPageIndex)
			{
				return Printable.NO_SUCH_PAGE;
			}

			// The page drawn is the one formatNextPage returns, not a page looked up by
			// reportPageIndex; a null result ends printing.
			fpageinfo = this.source.formatNextPage();
			if (fpageinfo == null)
			{
				return Printable.NO_SUCH_PAGE;
			}

			fpageinfo.draw(g2d, new VisibilityState());
			return Printable.PAGE_EXISTS;
		}
		catch (FormatterException fe)
		{
			// A formatting failure is logged and raised as PrinterException.
			logger.error("Failed to print page", fe);
			PrinterException pe = new PrinterException("Failed to print page");
			pe.initCause(fe);
			throw pe;
		}
	}

	private int mapPageToRange(int pageIndex)
	{
		com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(this.pageRanges != null);
		com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(this.pageCounts != null);


		int i;
		int currPage = 0;
		int printPage = 0;
		int[] range = null;
		// Walks the ranges, accumulating counts until pageIndex falls inside one. Example: ranges
		// {3,5} and {10,11} give counts 3 and 2. For index 4 the first range ends at 3, so the
		// second range applies with offset 4-3=1, giving page 11. Index 5 matches no range and
		// yields -1.
		for (i = 0; i < this.pageCounts.length; ++i)
		{
			printPage = pageIndex - currPage;
			currPage += this.pageCounts[i];
			if (pageIndex < currPage)
			{
				range = this.pageRanges[i];
				break;
			}
		}

		if (range != null)
		{
			return (range[0] + printPage);
		}
		else
		{
			return -1;
		}
	}

	public void setPageRanges(int[][] ranges)
	{
		this.pageRanges = ranges;

		if (this.pageRanges != null)
		{
			this.pageCounts = new int[this.pageRanges.length];
			int i;
			for (i = 0; i < this.pageRanges.length; ++i)
			{
				int[] nthRange = this.pageRanges[i];

				com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(nthRange.length == 2, "Failed Assert: nthRange.length == 2");

				int startPage = Math.min(nthRange[0], nthRange[1]);
				int endPage = Math.max(nthRange[0], nthRange[1]);

				// sanity check
				nthRange[0] = startPage;
				nthRange[1] = endPage;

				// store how many pages are in this range for mapping later
				this.pageCounts[i] = nthRange[1] - nthRange[0] + 1;
			}
		}
	}
}
