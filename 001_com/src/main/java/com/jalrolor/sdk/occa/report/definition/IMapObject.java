/*
 * A report object type that adds no members to IReportObject.
 */
package com.jalrolor.sdk.occa.report.definition;

public interface IMapObject extends IReportObject
{
}
