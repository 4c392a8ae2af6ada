package com.dranetor.reports.reportdefinition;

/**
 * Marker interface for report objects.
 */
public interface ReportObjectMarker
{
}
