/*
 * Creates a page formatter for a report definition and group path, or fails with CrystalException.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GroupPath;

public interface IPageFormatterHelper {
   IPageFormatterBase createPageFormatter(IReportDefinition reportDefinition, GroupPath groupPath) throws CrystalException;
}
