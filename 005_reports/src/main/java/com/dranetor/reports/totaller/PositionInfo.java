/*
 * A row or column position in the grid; next, offset and withIndex give derived positions, and
 * style lookup and comparison are made against a GridSection.
 */
package com.dranetor.reports.totaller;

import com.dranetor.reports.reportdefinition.GridHeader;
import com.dranetor.reports.reportdefinition.GridSection;

public interface PositionInfo {
   GridHeader getStyle(GridSection section);

   int getRow();

   int getColumn();

   PositionInfo next();

   PositionInfo offset(int delta);

   int getIndex();

   PositionInfo withIndex(int index);

   boolean isRight();

   boolean isBottom();

   boolean isNew();

   boolean sameAs(PositionInfo other, GridSection section);
}
