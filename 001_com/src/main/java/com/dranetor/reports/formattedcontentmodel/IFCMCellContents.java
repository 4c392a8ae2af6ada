/*
 * Line-based contents that also expose indexed content columns, bounded by getContentColumnCount.
 */
package com.dranetor.reports.formattedcontentmodel;

public interface IFCMCellContents extends IFCMLineContents
{
    public abstract int getContentColumnCount();

    public abstract IFCMContentColumn getContentColumnByIndex(int i);
}
