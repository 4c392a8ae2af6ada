/*
 * Visited for each report element at a row and column, with either one CellFormat or a list of
 * them.
 */
package com.dranetor.reports.totaller;

import com.dranetor.reports.reportdefinition.ReportElement;

import java.util.ArrayList;

public interface SectionVisitor {
   void visitCell(ReportElement element, int row, int column, CellFormat format) throws TotallerException;

   void visitCells(ReportElement element, int row, int column, ArrayList formats) throws TotallerException;
}
