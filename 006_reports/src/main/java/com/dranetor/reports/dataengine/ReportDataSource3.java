/*
 * Declares a cursor over a report's rows, sections and summaries that extends the fetch-position
 * interface with membership tests for rows and group paths, end-of-data checks, filtering by a
 * page break position, and lookups of per-section sources, per-object interval providers and chart
 * keys.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.GroupPath;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.IntervalProvider;
import com.dranetor.reports.reportdefinition.Section;
import com.jalrolor.reports.reportdefinition.IChartKey;
import com.dranetor.reports.reportdefinition.ValueSource;

/**
 * A data cursor that gives access to rows, sections and summaries of a report.
 */
public interface ReportDataSource3 extends com.jalrolor.reports.dataengine.IFetchDataPosition
{
    boolean containsRow(final GridRow cursor) throws DataEngineException;
    boolean containsField(final GroupPath field) throws DataEngineException;
    ValueSource getReport() throws DataEngineException;
    boolean hasMoreRows() throws DataEngineException;

    void applyFilter(final com.jalrolor.reports.dataengine.PageBreakPosition filter) throws DataEngineException;

    boolean isAtEnd() throws DataEngineException;

    /**
     * Returns a cursor of this same interface for one section, so callers can step into nested
     * sections with the same calls.
     */
    ReportDataSource3 getSectionSource(final Section grp) throws DataEngineException;

    IntervalProvider getIntervalProvider(final ReportObject tgt) throws DataEngineException;
    IChartKey getSectionHolder(final ReportObject tgt) throws DataEngineException;
    boolean handles(final ReportObject tgt) throws DataEngineException;
    
    // For getting summaries.
    ReportDataSource getSummaryStore();
}
