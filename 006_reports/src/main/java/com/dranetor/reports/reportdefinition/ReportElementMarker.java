/*
 * Declares no methods, so implementing it adds no behaviour.
 */
package com.dranetor.reports.reportdefinition;

public interface ReportElementMarker
{
}
