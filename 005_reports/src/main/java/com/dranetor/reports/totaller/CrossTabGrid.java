/*
 * A FormattedObjectRenderer that addresses cross-tab cells by row and column. getCell gives a
 * cell's FieldKey, which removeCell accepts back; getValue resolves a field at a cell and may
 * throw FormatException; getField picks a field by an extra index.
 */
package com.dranetor.reports.totaller;

import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.FormatException;
import com.dranetor.reports.reportdefinition.FormattedObjectRenderer;

import java.util.List;

public interface CrossTabGrid extends FormattedObjectRenderer {
   FieldKey getCell(int row, int column);

   Value getValue(CellValue field, int row, int column) throws FormatException;

   CellValue getField(int row, int column, int index);

   PositionInfo getRow(int index, boolean flag);

   PositionInfo getColumn(int index, boolean flag);

   SpanInfo getSpan(int row, int column);

   void removeCell(FieldKey key);

   List getCells(boolean flag, int index);
}
