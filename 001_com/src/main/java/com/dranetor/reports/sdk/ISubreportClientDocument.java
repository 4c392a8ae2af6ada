package com.dranetor.reports.sdk;

/**
 * The SubreportClientDocument interface provides access to objects which
 * help manipulate and define subreports.
 */
public interface ISubreportClientDocument extends IReportClientDocument 
{
}
