/*
 * Represents one column of a formatted grid as a group of cells. A width set on the column is
 * pushed to each of its cells, and moving its left edge moves the cells too, so the cells stay
 * aligned with the column. The column reports a fixed width. encapsulate writes the column as one
 * archive record: the base group's data first, then its cell-definition offset and a flag byte.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.reportdefinition.GridGroup;
import com.dranetor.reports.reportdefinition.GridObject;
import com.dranetor.reports.reportdefinition.LineInGridObjectOptions;
import com.dranetor.reports.reportdefinition.TextObject;

public class FormattedGridColumn extends FormattedGridGroup {

   FormattedGridColumn(FormattedGridObject grid, GridGroup parent, int index) {
      super(grid, parent, index);
   }

   @Override
   void propagateWidth(int width) {
      // The group takes the width first, then each cell gets the same value, so a column of three
      // cells set to 1440 leaves all three 1440 wide. Every index below getCellCount() is expected
      // to hold a cell.
      super.propagateWidth(width);
      int size = this.getCellCount();

      for(int i = 0; i < size; ++i) {
         FormattedGridCell cell = this.getCell(i);
         assert cell != null;

         cell.setWidth(width);
      }

   }

   /** Places the column and every cell of it at this left edge. */
   @Override
   void setX(int aValue) {
      super.setX(aValue);
      int size = this.getCellCount();

      for(int i = 0; i < size; ++i) {
         this.getCell(i).setX(aValue);
      }

   }

   @Override
   void addCell(FormattedGridCell cell) {
      super.addCell(cell);
   }

   TextObject getTextObject() {
      return this.gridGroup.getTextObject();
   }

   @Override
   boolean isFixedWidth() {
      return true;
   }

   /**
    * The vertical line down this column's left edge, over its height: the line between it and the
    * column before. Null when the column has no cells.
    */
   GridLineInfo getVerticalLine(LineInGridObjectOptions lineStyle) {
      return this.createBottomBorderLine(lineStyle);
   }

   @Override
   public void encapsulate(EncapsulationInfo encapsulationInfo, ITslvOutputRecordArchive archive) throws EncapsulationException, ArchiveException {
      archive.startRecord(55, 1360, 1);
      // These fields follow the base group's data inside the record started above, so the order of
      // the store calls fixes the record's layout.
      super.encapsulate(encapsulationInfo, archive);
      GridObject gridDefinition = this.getGridObject();
      // The index comes from the formatted grid and the base offset from the grid definition. For
      // example, index 2 with a base of 10 gives 12. The same value is written twice below: once
      // as a compressed 16-bit value and once as a compressed 32-bit value.
      int cellDefinitionsOffset = this.gridObject.indexOfColumn(this) + gridDefinition.getColumnCellDefinitionOffset();
      archive.storeInt16Compressed(cellDefinitionsOffset);
      byte singleDprBandFlags = 0;
      // Bit 0 of the flag byte is set only when this column's group has no group field; otherwise
      // the byte stays 0.
      if (this.gridGroup.getGroupField() == null) {
         singleDprBandFlags = (byte)(singleDprBandFlags | 1);
      }

      archive.storeInt8u(singleDprBandFlags);
      archive.storeInt32Compressed(cellDefinitionsOffset);
      archive.endRecord();
   }
}
