/*
 * Writes a laid-out grid to an OutputSink. setLayout, setRowCount, setLimit, setBounds,
 * setSpanInfo and setReport configure it, and write produces output and may throw
 * TotallerException. writeSections and getGrid pair a SectionList with a CrossTabGrid.
 */
package com.dranetor.reports.totaller;

import com.dranetor.reports.common.output.Canvas;
import com.dranetor.reports.common.output.OutputSink;
import com.dranetor.reports.reportdefinition.GridSection;

public interface GridWriter {
   void setLayout(GridLayout layout);

   void setRowCount(int count);

   void setLimit(long limit);

   void setBounds(int left, int top, int width, int height, int flags);

   void setSpanInfo(Canvas canvas);

   void write(OutputSink sink) throws TotallerException;

   long getOffset();

   int getMark();

   int getLevel();

   void flush();

   void setReport(GridSection section);

   void writeSections(SectionList sections, CrossTabGrid grid, int row, int column) throws TotallerException;

   CrossTabGrid getGrid(SectionList sections) throws TotallerException;
}
