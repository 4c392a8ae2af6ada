/*
 * A report object holding grid objects, reached by count and index.
 */
package com.dranetor.reports.formattedcontentmodel;

public interface IFCMGridObjectContainer extends IFCMReportObject
{
    public abstract int getGridObjectCount();

    public abstract IFCMGridObject getNthGridObject(int i);
}
