package com.dranetor.reports.dataengine;

/**
 * Holds the two positions that describe a page break in a report rendering: the position
 * before the page footer and the position after the page header.
 */
public class PageBreak
{

    /**
     * Position before the page footer.
     */
    private SectionInstance positionBeforeFooter = SectionInstance.minInstance;

    /**
     * Position after the page header.
     */
    private SectionInstance positionAfterHeader = SectionInstance.minInstance;

    /**
     * Creates a new page break
     * 
     * @param beforeFooter position before the page footer
     * @param afterHeader position after the page header
     */
    public PageBreak(SectionInstance beforeFooter, SectionInstance afterHeader)
    {
        // Both positions are required, so the getters never return null.
        if ((beforeFooter == null) ||
            (afterHeader == null))
        {
            throw new NullPointerException();
        }
        this.positionBeforeFooter = beforeFooter;
        this.positionAfterHeader = afterHeader;
    }

    /**
     * Returns a human readable representation of this page break object.
     */
    public String toString()
    {
        // format: 0 - position before PF on this page
        // 1 - position after PH on this page

        StringBuffer s = new StringBuffer();
        s.append("Page break: position before PF: ").append(this.positionBeforeFooter.toString());
        s.append(", position after PH: ").append(this.positionAfterHeader.toString());
        return s.toString();
    }

    /**
     * Returns the position before the page footer.
     */
    public SectionInstance getPositionBeforeFooter()
    {
        return this.positionBeforeFooter;
    }

    /**
     * Returns the position after the page header.
     */
    public SectionInstance getPositionAfterHeader()
    {
        return this.positionAfterHeader;
    }

}
