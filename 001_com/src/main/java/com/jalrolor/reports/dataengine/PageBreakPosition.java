/*
 * Holds the section instances just before and just after a page break, both set in the
 * constructor, which refuses null for either one.
 */
package com.jalrolor.reports.dataengine;

public class PageBreakPosition
{
    /**
     * The MAX_INSTANCE starting values are always replaced, because the constructor either assigns
     * both fields or throws.
     */
    private SectionInstance positionBefore = SectionInstance.MAX_INSTANCE;
    private SectionInstance positionAfter = SectionInstance.MAX_INSTANCE;

    public PageBreakPosition(SectionInstance posBefore, SectionInstance posAfter)
    {
        if (null == posBefore || null == posAfter)
        {
            throw new NullPointerException();
        }
        positionBefore = posBefore;
        positionAfter = posAfter;
    }

    /**
     * Returns debugging string representation.
     *
     * @return the debugging string representation
     */
    @Override
    public String toString()
    {
        return "Page break: position before PF: " + positionBefore.toString() + ", position after PH: " + positionAfter.toString();
    }

    public SectionInstance getPositionBefore()
    {
        return positionBefore;
    }

    public SectionInstance getPositionAfter()
    {
        return positionAfter;

    }
}
