/*
 * A subreport object whose contents are given as a page.
 */
package com.dranetor.reports.formattedcontentmodel;

public interface IFCMInPlaceSubreportObject extends IFCMSubreportObject
{
    public abstract IFCMPage getPageContents();
}
