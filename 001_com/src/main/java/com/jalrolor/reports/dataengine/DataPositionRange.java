package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * A <code>DataPositionRange</code> describes an area somewhere within the report.
 * It is delimited by two <code>DataPosition</code>s representing the start and the end.
 */
class DataPositionRange
{
    // The start and end of the range.
    // Can be exact positions or at boundaries of sections.
    private final DataPosition start;
	private final DataPosition end;

	/**
	 * Creates a range from the position before the break on page <code>pageToBreak - 1</code>
	 * (the start position) to the position after the break on page <code>pageToBreak</code> (the end position).
     */
	DataPositionRange(PageBreakPosition pageBreakPosition, int pageToBreak)
	{
        // pageToBreak must be at least 1 because the start lies on the previous page. For example,
        // 3 gives a start on page 2 and an end on page 3.
        CrystalAssert.assertTrue(pageToBreak > 0);

        start = new DataPosition(pageBreakPosition.getPositionBefore(), pageToBreak - 1);
        end = new DataPosition(pageBreakPosition.getPositionAfter(), pageToBreak);

        CrystalAssert.assertTrue(start.compareTo(end) <= 0);
	}

	/**
	 * Return the last page that remained unbroken.
     */
	int getStartIndex()
	{
        return start.getPageNumber();
	}

	/**
	 * Returns the page after the last page that remained unbroken.
	 */int getEndIndex()
	{
        // The constructor always places the end exactly one page after the start.
        CrystalAssert.assertTrue(end.getPageNumber() == getStartIndex() + 1);

        return end.getPageNumber();
	}

	/**
	 * @return true iff the start and end of this range are on the same section.
	 */
	boolean isSameSection()
	{
        SectionInstance startSection = start.getSectionInstance();
        SectionInstance endSection = end.getSectionInstance();

        // The start section must never come after the end section.
        CrystalAssert.assertTrue(startSection.compareTo(endSection) <= 0);

        // Section instances are compared by identity.
        return startSection == endSection;
	}

	/**
	 * @return true iff the start and end of this range are on different sections.
	 */
	boolean spansSections()
	{
        return !isSameSection();
	}

    /** @return the range start */
    DataPosition getStart()
    {
        return start;
    }

    /** @return the range end */
    DataPosition getEnd()
    {
        return end;
    }

    /** @return <code>true</code> unless the range start is a section end outside a keep-together */
    boolean isEndOrBoundary(boolean inKeepTogether)
    {
        // This reduces to: the start is not a section end, or inKeepTogether is true.
        return (!start.isSectionEnd() || (start.isSectionEnd() && inKeepTogether));
    }

    /** @return <code>true</code> unless the range start is a section end within a single section */
    boolean isTerminal()
    {
        // True when the start is not a section end, or when the range spans more than one section.
        return (!start.isSectionEnd() || spansSections());
    }
}
