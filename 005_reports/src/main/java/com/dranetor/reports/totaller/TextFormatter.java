package com.dranetor.reports.totaller;

import com.dranetor.reports.reportdefinition.ReportItem;

/**
 * Produces the display text for a report item at the given index.
 */
public interface TextFormatter {
   String formatText(ReportItem item, int index) throws TotallerException;
}
