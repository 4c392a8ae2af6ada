/*
 * Object contents arranged as lines, indexed from zero up to getContentLineCount.
 */
package com.dranetor.reports.formattedcontentmodel;

public interface IFCMLineContents extends IFCMObjectContents
{
    public abstract int getContentLineCount();

    public abstract IFCMContentLine getContentLineByIndex(int i);
}
