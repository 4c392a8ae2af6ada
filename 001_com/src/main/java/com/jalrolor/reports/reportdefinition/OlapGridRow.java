/*
 * Represents one row of an OLAP grid whose grouping data (generation field, dimension and saved
 * selection) lives in an OlapGridGroupCondition held in the inherited condition field. All of
 * those accessors go through getGroupCondition, which casts it. A row comes from load, which reads
 * it from a record archive, from the grid-definition constructor, or from the column constructor,
 * which turns a column into a row by taking over its condition, cells and layout values.
 * writeRecord writes the same record layout that readContents reads.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

public class OlapGridRow extends GridRow {
   /**
    * Used only by load, whose readContents fills in the rest. The condition is created here so the
    * accessors have an OlapGridGroupCondition to cast.
    */
   private OlapGridRow() {
      this.condition = new OlapGridGroupCondition();
   }

   OlapGridRow(OlapGridDefinition gridDef, short rowKind) {
      super(gridDef, rowKind);
      this.condition = new OlapGridGroupCondition();
   }

   /**
    * Copies state field by field from the column. Cells are added first and linkCellsToRow runs
    * after them, so each copied cell is attached to this row. recalculate runs last, once size,
    * level and the other values are in place.
    */
   OlapGridRow(OlapGridColumn gridColumn) {
      this.condition = gridColumn.getCondition();
      int lastElementIndex = gridColumn.getCellCount();

      for(int i = 0; i < lastElementIndex; ++i) {
         this.cells.add(gridColumn.getCell(i));
      }

      this.setGenerationFieldDefinition(gridColumn.getGenerationField());
      this.setSofaDimension(gridColumn.getDimension());
      this.linkCellsToRow();
      this.fieldObject = gridColumn.getFieldObject();
      this.textObject = gridColumn.getTextObject();
      this.innerHeight = gridColumn.getInnerHeight();
      this.innerWidth = gridColumn.getInnerWidth();
      this.enabled = gridColumn.isEnabled();
      this.position = gridColumn.getPosition();
      this.level = gridColumn.getLevel();
      this.definition = gridColumn.getDefinition();
      this.size = gridColumn.getSize();
      this.formulaText = gridColumn.getFormulaText();
      this.color = gridColumn.getColor();
      this.recalculate();
   }

   private OlapGridGroupCondition getGroupCondition() {
      CrystalAssert.assertTrue(this.condition != null);
      return (OlapGridGroupCondition)this.condition;
   }

   /**
    * True only when a next row exists and its generation field has the same dimension object,
    * compared with ==, as this row's. With a row count of 3, index 2 becomes 3, which is not below
    * 3, so the result is false. The cast assumes the next row in the definition is an OlapGridRow.
    */
   @Override
   public boolean canPrintOnPage(int columnIndex) {
      CrystalAssert.assertTrue(columnIndex < super.definition.getRowCount());
      ++columnIndex;
      if (columnIndex >= super.definition.getRowCount()) {
         return false;
      } else {
         OlapGridRow other = (OlapGridRow)super.definition.getRow(columnIndex);
         return this.getGenerationFieldDefinition().getDimension() == other.getGenerationFieldDefinition().getDimension();
      }
   }

   OlapDimensionSelectionSaveInfo getDimensionSaveInfo() {
      return this.getGroupCondition().getSelectionSaveInfo();
   }

   void setDimensionSaveInfo(OlapDimensionSelectionSaveInfo saveInfo) {
      this.getGroupCondition().setSelectionSaveInfo(saveInfo);
   }

   public OlapGenerationFieldDefinition getGenerationFieldDefinition() {
      return this.getGroupCondition().getGenerationField();
   }

   void setGenerationFieldDefinition(OlapGenerationFieldDefinition generationField) {
      this.getGroupCondition().setGenerationField(generationField);
   }

   SofaDimension getSofaDimension() {
      return this.getGroupCondition().getDimension();
   }

   void setSofaDimension(SofaDimension dimension) {
      this.getGroupCondition().setDimension(dimension);
   }

   static OlapGridRow load(ITslvInputRecordArchive archive, GridObjectDefinition gridDef, AreaPair.GroupAreaPair groupAreaPair) throws ArchiveException, SaveLoadException {
      OlapGridRow result = new OlapGridRow();
      result.readContents(archive, gridDef, groupAreaPair);
      return result;
   }

   private void readContents(ITslvInputRecordArchive archive, GridObjectDefinition gridDef, AreaPair.GroupAreaPair groupAreaPair) throws ArchiveException, SaveLoadException {
      this.definition = gridDef;
      // The definition is assigned before the inherited readRecord and readObjects calls, so it is
      // in place while they run.
      CrystalAssert.assertTrue(this.definition != null);
      archive.readRecordInfoAt(212, 1792, 101);
      super.readRecord(archive);
      archive.endRecord();
      super.readObjects(archive, groupAreaPair);
      archive.readRecordInfoAt(213, 1792, 101);
      archive.endRecord();
   }

   @Override
   void writeRecord(ITslvOutputRecordArchive archive, ReportDefinition reportDef2) throws ArchiveException, SaveLoadException {
      // Writes record 212 holding the inherited row fields, then the row's objects, then an empty
      // record 213. readContents expects this same order.
      archive.writeRecordInfo(212, 1792, 1);
      super.writeRecord(archive, reportDef2);
      archive.endRecord();
      super.writeObjects(archive, reportDef2);
      archive.writeRecordInfo(213, 1792, 0);
      archive.endRecord();
   }
}
