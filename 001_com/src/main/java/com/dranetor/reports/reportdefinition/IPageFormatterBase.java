/*
 * Reports the page count and formats a page; either call may throw GeneralException.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GeneralException;

public interface IPageFormatterBase {
   int getPageCount() throws GeneralException;

   void formatPage() throws GeneralException;
}
