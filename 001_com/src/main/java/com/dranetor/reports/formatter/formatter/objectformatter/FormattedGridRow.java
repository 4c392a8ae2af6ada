/*
 * Represents one row of a formatted grid as a group of cells. A height set on the row is pushed to
 * each of its cells, and moving its top edge moves the cells too, so a row's cells share one
 * height and one top. The row reports a fixed height and identifies itself as a row. encapsulate
 * writes the row as one archive record: the base group's data first, then its cell-definition
 * offset and a flag byte.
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

public class FormattedGridRow extends FormattedGridGroup {

   FormattedGridRow(FormattedGridObject grid, GridGroup parent, int index) {
      super(grid, parent, index);
   }

   @Override
   void propagateHeight(int height) {
      // The group takes the height first, then each cell is given the same height. For example, a
      // row set to 720 leaves every cell in it 720 high.
      super.propagateHeight(height);
      int size = this.getCellCount();

      for(int i = 0; i < size; ++i) {
         FormattedGridCell cell = this.getCell(i);
         assert cell != null;

         cell.setHeight(height);
      }

   }

   /** Places the row and every cell of it at this top edge. */
   @Override
   void setY(int aValue) {
      super.setY(aValue);
      int size = this.getCellCount();

      for(int i = 0; i < size; ++i) {
         this.getCell(i).setY(aValue);
      }

   }

   @Override
   void addCell(FormattedGridCell cell) {
      // With assertions enabled, a null cell stops here before the base group records it.
      assert cell != null;
      super.addCell(cell);
   }

   TextObject getTextObject() {
      return this.gridGroup.getTextObject();
   }

   @Override
   boolean isFixedHeight() {
      return true;
   }

   @Override
   boolean isRow() {
      return true;
   }

   /**
    * The horizontal line along this row's top edge, over its width: the line between it and the row
    * above. Null when the row has no cells.
    */
   GridLineInfo getHorizontalLine(LineInGridObjectOptions lineStyle) {
      return this.createRightBorderLine(lineStyle);
   }

   @Override
   public void encapsulate(EncapsulationInfo encapsulationInfo, ITslvOutputRecordArchive archive) throws EncapsulationException, ArchiveException {
      archive.startRecord(54, 1360, 1);
      // These fields follow the base group's data inside the record started above, so the order of
      // the store calls fixes the record's layout.
      super.encapsulate(encapsulationInfo, archive);
      GridObject gridDefinition = this.getGridObject();
      // The index comes from the formatted grid and the base offset from the grid definition. For
      // example, row index 3 with a base of 20 gives 23. The value is then written twice:
      // compressed to 16 bits and compressed to 32 bits.
      int cellDefinitionsOffset = this.gridObject.indexOfRow(this) + gridDefinition.getRowCellDefinitionOffset();
      archive.storeInt16Compressed(cellDefinitionsOffset);
      byte singleDprBandFlags = 0;
      // Bit 0 of the flag byte is set only when the row's group has no group field.
      if (this.gridGroup.getGroupField() == null) {
         singleDprBandFlags = (byte)(singleDprBandFlags | 1);
      }

      archive.storeInt8u(singleDprBandFlags);
      archive.storeInt32Compressed(cellDefinitionsOffset);
      archive.endRecord();
   }
}
