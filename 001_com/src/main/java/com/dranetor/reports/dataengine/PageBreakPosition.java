package com.dranetor.reports.dataengine;

/**
 * Where a page break falls: the section instance printed last in the page footer of the page
 * going away, and the one printed first in the page header of the page coming.
 */
public class PageBreakPosition
{
    private final SectionInstance positionBeforePageFooter;
    private final SectionInstance positionAfterPageHeader;

    /**
     * Both positions are required; a null throws NullPointerException.
     */
    public PageBreakPosition(SectionInstance posBefore, SectionInstance posAfter)
    {
        if (null == posBefore || null == posAfter)
        {
            throw new NullPointerException();
        }
        positionBeforePageFooter = posBefore;
        positionAfterPageHeader = posAfter;
    }

    @Override
    public String toString()
    {
        return "Page break: position before PF: " + positionBeforePageFooter.toString() + ", position after PH: " + positionAfterPageHeader.toString();
    }

    public SectionInstance getPositionBeforePageFooter()
    {
        return positionBeforePageFooter;
    }

    public SectionInstance getPositionAfterPageHeader()
    {
        return positionAfterPageHeader;
    }
}
