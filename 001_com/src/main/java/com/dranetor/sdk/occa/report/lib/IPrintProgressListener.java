/*
 * Callbacks for a print job's start, per-page progress, cancellation and completion, each given
 * the report source.
 */
package com.dranetor.sdk.occa.report.lib;

import com.dranetor.sdk.occa.report.reportsource.IReportSource;

public interface IPrintProgressListener {
   void printingStarted(IReportSource reportSource);

   void printingProgress(IReportSource reportSource, int page, float progress);

   void printingCancelled(IReportSource reportSource);

   void printingComplete(IReportSource reportSource);
}
