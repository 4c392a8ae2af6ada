/*
 * A column of an OLAP grid whose grouping condition is an OlapGridGroupCondition. The selection
 * save info, generation field and dimension accessors all forward to that condition. Columns come
 * from three places: load reads the column records for a parent definition; one constructor
 * creates a fresh condition for a new column; the other rebuilds a column from an OlapGridRow,
 * taking its condition, cells and layout values. canPrintOnPage compares a column's
 * generation-field dimension with that of the next column.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

public class OlapGridColumn extends GridColumn {

  /**
   * The cast fails if condition is replaced with another condition type.
   */
  private OlapGridGroupCondition getGroupCondition() {
    CrystalAssert.assertTrue(condition != null);
    return (OlapGridGroupCondition) condition;
  }

  OlapDimensionSelectionSaveInfo getSelectionSaveInfo() {
    return getGroupCondition().getSelectionSaveInfo();
  }

  void setSelectionSaveInfo(OlapDimensionSelectionSaveInfo saveInfo) {
    getGroupCondition().setSelectionSaveInfo(saveInfo);
  }

  public OlapGenerationFieldDefinition getGenerationField() {
    return getGroupCondition().getGenerationField();
  }

  void setGenerationField(OlapGenerationFieldDefinition generation) {
    getGroupCondition().setGenerationField(generation);
  }

  SofaDimension getDimension() {
    return getGroupCondition().getDimension();
  }

  void setDimension(SofaDimension dimension) {
    getGroupCondition().setDimension(dimension);
  }

  @Override
  public boolean canPrintOnPage(int index) {
    // index must be below the column count. For example, with four columns, index 1 checks column
    // 2 and returns true when both generation fields point at the same dimension object. Index 3
    // returns false because no column follows it.
    CrystalAssert.assertTrue(index < definition.getColumnCount());
    index++;
    if (index >= definition.getColumnCount()) {
      return false;
    }
    OlapGridColumn next = (OlapGridColumn) definition.getColumn(index);
    // Compares the dimension definitions by reference, and both columns must have a generation
    // field.
    return getGenerationField().getDimension() == next.getGenerationField().getDimension();
  }

  static OlapGridColumn load(ITslvInputRecordArchive rawStream, GridObjectDefinition parent,
      AreaPair.GroupAreaPair sibling) throws ArchiveException, SaveLoadException {
    OlapGridColumn agc = new OlapGridColumn();
    agc.readFields(rawStream, parent, sibling);
    return agc;
  }

  private OlapGridColumn() {
    // The condition is created before readFields runs, so the accessors always have an
    // OlapGridGroupCondition to cast.
    this.condition = new OlapGridGroupCondition();
  }

  private void readFields(ITslvInputRecordArchive archive, GridObjectDefinition parent,
      AreaPair.GroupAreaPair sibling) throws ArchiveException, SaveLoadException {
    this.definition = parent;
    CrystalAssert.assertTrue(this.definition != null);
    // The base column record is read inside this header. After the header closes, the column's
    // objects follow and are read with sibling, matching the order of writeRecord.
    archive.readRecordInfoAt(208, 1792, 101);
    super.readRecord(archive);
    archive.endRecord();
    super.readObjects(archive, sibling);
    archive.readRecordInfoAt(209, 1792, 101);
    archive.endRecord();
  }

  OlapGridColumn(OlapGridRow row) {
    // A null row is rejected before any of its values are read.
    if (row == null) {
      throw new NullPointerException();
    }
    // The condition comes from the row, and the generation field and dimension set below are
    // stored in it.
    this.condition = row.getCondition();
    // Cells are added in the row's order. attachCells runs only after the generation field and
    // dimension have been set.
    for (int cellCount = row.getCellCount(), cellIndex = 0; cellIndex < cellCount; ++cellIndex) {
      this.cells.add(row.getCell(cellIndex));
    }
    this.setGenerationField(row.getGenerationFieldDefinition());
    this.setDimension(row.getSofaDimension());
    this.attachCells();
    this.size = row.getSize();
    this.position = row.getPosition();
    this.level = row.getLevel();
    this.enabled = row.isEnabled();
    this.fieldObject = row.getFieldObject();
    this.textObject = row.getTextObject();
    this.innerWidth = row.getInnerWidth();
    this.definition = row.getDefinition();
    this.innerHeight = row.getInnerHeight();
    this.formulaText = row.getFormulaText();
    this.color = row.getColor();
    // refresh runs last, after every value has been copied from the row.
    this.refresh();
  }

  OlapGridColumn(OlapGridDefinition definition, final short n) {
    super(definition, n);
    // A new column gets its own fresh condition, which the forwarding accessors then cast.
    this.condition = new OlapGridGroupCondition();
  }

  @Override
  void writeRecord(ITslvOutputRecordArchive archive, ReportDefinition save)
      throws ArchiveException, SaveLoadException {
    archive.writeRecordInfo(208, 1792, 1);
    super.writeRecord(archive, save);
    archive.endRecord();
    super.writeObjects(archive, save);
    archive.writeRecordInfo(209, 1792, 0);
    archive.endRecord();
  }

}
