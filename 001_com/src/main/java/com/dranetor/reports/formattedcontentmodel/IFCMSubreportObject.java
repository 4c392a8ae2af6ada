/*
 * A report object that names the subreport it stands for.
 */
package com.dranetor.reports.formattedcontentmodel;

public interface IFCMSubreportObject extends IFCMReportObject
{
    public abstract String getSubreportName();
}
