/*
 * Builds cross-tab output on a Canvas. createCrossTab makes a CrossTabGrid for a GridSection at a
 * row and column, and createSpan makes a SpanInfo for a position. The remaining methods set
 * format, style, size, spans or visibility on an existing grid, or finish it; only the two create
 * methods declare ReportException.
 */
package com.dranetor.reports.totaller;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.output.Canvas;
import com.dranetor.reports.reportdefinition.GridSection;
import com.dranetor.reports.totaller.summary.SummaryInfo;

public interface ReportBuilder {
   CrossTabGrid createCrossTab(GridSection section, int row, int column, Canvas canvas) throws ReportException;

   SpanInfo createSpan(Canvas canvas, PositionInfo position, int index) throws ReportException;

   void applyFormat(CrossTabGrid grid, SummaryInfo summary, int index);

   void applyStyle(CrossTabGrid grid, SummaryInfo summary, int index);

   void setSize(CrossTabGrid grid, int width, int height);

   void setSpan(CrossTabGrid grid, int row, int column, SpanInfo span);

   void finish(CrossTabGrid grid);

   void setVisible(CrossTabGrid grid, boolean visible);
}
