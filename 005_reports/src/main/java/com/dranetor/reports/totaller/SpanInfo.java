/*
 * Size and flags of a cell span; matches tests it against a CrossTabCell.
 */
package com.dranetor.reports.totaller;

import com.dranetor.reports.reportdefinition.CrossTabCell;

public interface SpanInfo {
   int getWidth();

   int getHeight();

   boolean isFixed();

   boolean matches(CrossTabCell cell) throws TotallerException;

   boolean isSpanned();
}
