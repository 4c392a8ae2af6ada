/*
 * Read-only access to a grid's values: counts, heading cells by index and level, column and row
 * values, and cells addressed by column, row and summary index.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.CrystalValue;

public interface IGridValues {
   int getColumnCount();

   int getRowCount();

   int getColumnHeadingCount();

   int getRowHeadingCount();

   int getCellCount();

   int getSummaryCount();

   GridHeadingInfo getColumnHeading(int index, int level);

   GridHeadingInfo getRowHeading(int index, int level);

   CrystalValue getColumnValue(int index);

   CrystalValue getRowValue(int index);

   CrystalValue getCellValue(int columnIndex, int rowIndex, int summaryIndex);

   /**
    * Immutable: all three fields are final and set once by the constructor, which checks nothing,
    * so a null value or a zero span passes through as given.
    */
   public static final class GridHeadingInfo {
      public final CrystalValue value;
      public final int startIndex;
      public final int span;

      public GridHeadingInfo(CrystalValue value, int startIndex, int span) {
         this.value = value;
         this.startIndex = startIndex;
         this.span = span;
      }
   }
}
