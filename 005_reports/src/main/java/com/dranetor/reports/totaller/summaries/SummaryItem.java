/*
 * An item whose field builder selects the summary state AggregateDispatcher works on, plus a
 * settable index.
 */
package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.totaller.context.SummaryBuilder;

public interface SummaryItem {
  int getIndex();

  void setIndex(int index);

  SummaryBuilder getField();
}
