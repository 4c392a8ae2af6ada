/*
 * Adds indexed page range options to the generic format properties, with a settable count that
 * bounds the indices used by the getter and setter.
 */
package com.dranetor.reports.exportinterface;

public interface ICommonPageExportFormatOptions extends IExportFormatProperties
{
    public abstract IPageRange getNthPageRange(int i);

    public abstract void setNthPageRange(IPageRange page_range, int i);

    public abstract int getPageRangeCount();

    public abstract void setPageRangeCount(int i);
}
