package com.jalrolor.reports.totaller;

/**
 * a wrapper class for a cell position on a grid.
 */
public final class ValueGridKey
{
   /**
    * Immutable: both indices are fixed at construction.
    */
   public final int rowIndex;
   public final int columnIndex;
   public ValueGridKey(int rowIndex,int columnIndex)
   {
      this.rowIndex = rowIndex;
      this.columnIndex = columnIndex;
   }
}
