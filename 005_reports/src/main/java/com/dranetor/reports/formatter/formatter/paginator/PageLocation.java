package com.dranetor.reports.formatter.formatter.paginator;

import com.dranetor.reports.common.IntPath;
import com.dranetor.reports.dataengine.PageKey;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatState2;

/**
 * The page start information: page number, vertical page number, section range, page
 * size, header area and format info.
 * 
 */
public interface PageLocation
{


    /**
     * The pageStart parent of this page.
     */
    public PageStart getPageStart();

    /**
     * Returns the pageN associated with this page. It is always >= 1
     *
     */
    public int getPageN();

    /**
     * Returns the vertical page number. It is always >= 1. 1 for the first vertical page.
     */
    public int getVerticalPageN();

    /**
     * Return the page section range
     * 
     */
    public PageKey getSectionRange();

    /**
     * Return the page size
     * 
     */
    public IntPath getPageSize();

    /**
     * Return the header format info
     * 
     */
    public FormatState2 getHeaderArea();

    /**
     * Return the format info
     * 
     */
    public FormatState2 getFormatInfo();
}
