/*
 * A page of contents that also exposes its page attributes.
 */
package com.dranetor.reports.formattedcontentmodel;

public interface IFCMPage extends IFCMObjectContents
{
    public abstract IFCMPageAttributes getPageAttributes();
}
