/*
 * Bundles, for one report document, the three views that PerformanceMonitor reads from: file info,
 * processing timings and engine optimization hit rates. All three are created once in the
 * constructor around objects taken from the document, and they compute their values only when
 * asked.
 */
package com.torvevia.performancemonitoring;

import com.dranetor.reports.reportdefinition.ReportDocument;

/**
 * Holder of the information recorded for a single document.
 */
class DocumentPerformanceMonitors
{
    public final ReportDocument document;

    public final DocumentInfo documentInfo;
    public final ProcessingStatistics processingStatistics;
    public final InternalEngineStatistics engineStatistics;
    
    public DocumentPerformanceMonitors(ReportDocument document)
    {
        this.document = document;
    
        this.documentInfo = new DocumentInfo(this.document);
        this.processingStatistics = new ProcessingStatistics(document.getWorkerProgress());
        this.engineStatistics = new InternalEngineStatistics(document.getWorkerProgress().getOptimizationMonitor());
    }
}
