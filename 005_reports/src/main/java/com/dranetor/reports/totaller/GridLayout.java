/*
 * Lays out grid cells and sections: cells are added by FieldKey, sections by IntPath with a
 * ColorSink, and a FormatSetter is registered per index through setHandler. Cell formats are
 * fetched by row and column or by section path. createGrid builds a CrossTabGrid for a cross-tab
 * definition at a cell, and render draws to a RenderTarget. Changing the layout or building a grid
 * may throw TotallerException; rendering throws RenderException.
 */
package com.dranetor.reports.totaller;

import com.dranetor.reports.common.IntPath;
import com.dranetor.reports.common.render.RenderException;
import com.dranetor.reports.common.render.RenderTarget;
import com.dranetor.reports.reportdefinition.CrossTabDefinition;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.totaller.context.ReportLayout;

import java.util.ArrayList;

public interface GridLayout {
   ReportLayout getContext();

   void setOption(boolean enabled, IntPath path);

   void addCell(FieldKey key) throws TotallerException;

   void clear() throws TotallerException;

   void setHandler(int index, FormatSetter setter) throws TotallerException;

   boolean isSet(int row, int column);

   void addSection(IntPath path, ColorSink sink) throws TotallerException;

   CrossTabGrid createGrid(int row, int column, CrossTabDefinition definition) throws TotallerException;

   CellFormat getCellFormat(int row, int column);

   CellFormat findCellFormat(IntPath path);

   IntPath getSection(int row, int column);

   void render(RenderTarget target, IntPath path, int row, int column, int[] values, boolean flag) throws RenderException;

   int getCount();

   Dimensions getSizes();

   ArrayList getSections();
}
