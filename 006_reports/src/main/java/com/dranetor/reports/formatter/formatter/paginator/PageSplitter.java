/*
 * Splits a formatted page that is wider than the printable area into printable-width columns.
 * splitPage widens the page's section to a whole number of printable widths plus the side margins,
 * and records the column boundaries as grid lines. Every measurement comes from getPrintableSize.
 */
package com.dranetor.reports.formatter.formatter.paginator;

import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;

class PageSplitter {
	private final TwipSize fullPageSize;
	
	private final Margins margins;
	
	PageSplitter (TwipSize fullPageSize, Margins margins) {
		this.fullPageSize = fullPageSize;
		this.margins = margins;
	}
	
	int getFullPageWidth() {
		return fullPageSize.getWidth();
	}
	
	int getFullPageHeight() {
		return fullPageSize.getHeight();
	}
	
	Margins getMargins() {
		return margins;
	}

	/**
	 * Pages no wider than the printable width are left unchanged. Example: full width 12000 with
	 * left and right margins of 1000 gives a printable width of 10000. A 25000-wide page needs
	 * 25000/10000 = 2 columns plus 1 for the remainder, so 3, and the new section width is 30000 +
	 * 2000 = 32000.
	 */
	void splitPage(FormattedPage formattedPage) {
		CrystalAssert.check(formattedPage.getHeight() <= fullPageSize.getHeight(),
				"Failed Assert: formattedPage.getHeight () <= fullPageSize.getHeight ()");
				
		if (formattedPage.getWidth() > getPrintableSize().getWidth()) {
			int pageMultiples = formattedPage.getWidth() / getPrintableSize().getWidth();
			if (formattedPage.getWidth() % getPrintableSize().getWidth() != 0) {
				pageMultiples += 1;
			}
			int newHeight = pageMultiples * getPrintableSize().getWidth();
			if (margins != null){
			newHeight += margins.getLeft() + margins.getRight();
			}
			formattedPage.setGridLines(computePageBreaks(pageMultiples));
			formattedPage.setSection(new TwipSize(newHeight, formattedPage.getSection().getHeight()));
		}
	}

	/**
	 * Returns one cumulative offset from the left page edge for each boundary between columns, and
	 * only the first step adds the left margin. splitPage only calls this with at least 2 columns.
	 * With the numbers above, the breaks are 11000 and 21000.
	 */
	private int[] computePageBreaks(int pageMultiples) {
		CrystalAssert.check(pageMultiples > 1, "Failed Assert: pageMultiples > 1");

		int[] breaks = new int[pageMultiples - 1];
		int offset = 0;

		for (int i = 0; i < pageMultiples - 1; ++i) {
			if (i == 0) {
				// If we're horizontally paginating, we know that no horizontal offset is required for the
				// first page (and a margin-sized horizontal offset is required for all subsequent pages).
				offset += (margins != null ? margins.getLeft() : 0) + getPrintableSize().getWidth();
			} else {
				offset += getPrintableSize().getWidth();
			}

			breaks[i] = offset;
		}
		return breaks;
	}
	
	/**
	 * A new TwipSize on every call; null margins make the whole page printable.
	 */
	TwipSize getPrintableSize() {
		if (margins == null)
			return fullPageSize;
		else {
			return new TwipSize(fullPageSize.getWidth() - (margins.getLeft() + margins.getRight()),
					fullPageSize.getHeight() - (margins.getTop() + margins.getBottom()));
		}
	}
}
