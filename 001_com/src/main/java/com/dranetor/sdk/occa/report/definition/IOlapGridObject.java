package com.dranetor.sdk.occa.report.definition;

/**
 *
 * Olap grid objects is an objects that are added to the Grid report
 * type that encapsulate olap data.
 */
public interface IOlapGridObject extends IReportObject
{
}
