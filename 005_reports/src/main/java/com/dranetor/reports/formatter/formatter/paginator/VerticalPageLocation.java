package com.dranetor.reports.formatter.formatter.paginator;

import com.dranetor.reports.common.IntPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.dataengine.PageKey;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatState2;

/**
 * Location of a vertical page (vertical page number > 1) of a page start.
 * 
 * pageStart: the page start this vertical page belongs to; verticalPageN: the vertical
 * page number; formatInfo: the format info for this vertical page. Section range, page
 * number, header area and page size are taken from the page start.
 * 
 */

class VerticalPageLocation implements PageLocation
{

    private final PageStart pageStart;
    private final int verticalPageN;
    private final FormatState2 formatInfo;

    public VerticalPageLocation(PageStart pageStart, int verticalPageN,
        FormatState2 formatInfo)
    {
        // pageStart must be non-null because every delegating getter below dereferences it;
        // formatInfo is not checked and may be null.
        CrystalAssert.a(pageStart != null);
        this.pageStart = pageStart;
        this.verticalPageN = verticalPageN;


        this.formatInfo = formatInfo;
    }

    public PageStart getPageStart()
    {
        return pageStart;
    }

    public int getVerticalPageN()
    {
        return verticalPageN;
    }

    public FormatState2 getFormatInfo()
    {
        return formatInfo;
    }

    /**
     * Section range, page number, header area and page size always come from the owning page
     * start, so every vertical page of one page start reports the same values.
     */
    public PageKey getSectionRange()
    {
        return pageStart.getSectionRange();
    }

    public int getPageN()
    {
        return pageStart.getPageN();
    }

    public FormatState2 getHeaderArea()
    {
        return pageStart.getHeaderArea();
    }

    public IntPath getPageSize()
    {
        return pageStart.getPageSize();
    }

}
