/*
 * Declares the formatting of one grid cell: level, width, alignment, font, visibility,
 * suppression, text, label, colors and a cross-tab grid builder. The with* methods, copy and reset
 * each return a CellFormat, so adjustments can be chained. Text, label, color lookup and grid
 * building may fail with TotallerException, and setWrap returns an int.
 */
package com.dranetor.reports.totaller;

import com.dranetor.reports.common.IntPath;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.ContainerPlacement;
import com.dranetor.reports.reportdefinition.CrossTabDefinition;

public interface CellFormat {
   boolean isEmpty();

   int getLevel();

   CellFormat withIndent(int indent);

   CellFormat withPadding(int padding);

   CellFormat withBold();

   CellFormat withItalic();

   boolean isVisible();

   CellFormat withBorder();

   CellFormat copy();

   CellFormat reset();

   int getAlignment();

   int setWrap(boolean wrap);

   void setAlignment(int alignment);

   int getWidth();

   IntPath getFont();

   boolean isSuppressed();

   String getTextValue() throws TotallerException;

   String getLabel() throws TotallerException;

   Value getColor(ContainerPlacement placement) throws TotallerException;

   CellValue getBackground();

   CellValue getForeground();

   CrossTabGrid getCellBuilder(CrossTabDefinition definition) throws TotallerException;

   void setFont(String name, boolean bold, boolean italic);

   int getHAlign();

   int getVAlign();
}
