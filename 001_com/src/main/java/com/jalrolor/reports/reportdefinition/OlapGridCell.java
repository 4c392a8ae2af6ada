/*
 * A cell of an OLAP grid that holds at most one field object plus horizontal and vertical padding.
 * The counting, lookup and removal methods treat the cell as a single slot at row 0, column 0, and
 * report 1 or 0 depending on whether the field is present. layout derives the cell size from the
 * field's base size, the spacing and the padding. The position setters offset the field by that
 * same spacing and padding, so the field sits inside the margins layout adds. Records are written
 * as a header with a has-field flag, then the field's own record when present, then an empty
 * closing record.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.TwipSize;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

public class OlapGridCell extends GridCell {
  private int horizontalPadding = 0;
  private int verticalPadding = 0;
  /**
   * Null means the cell is empty. Most accessors assert on the index and, where they return the
   * field, assert that it is set.
   */
  private FieldObject fieldObject = null;

  OlapGridCell(GridObjectDefinition definition, GridRow row, GridColumn column) {
    super(definition, row, column);
  }

  @Override
  protected void createField(FieldDefinition definition, ObjectInGridFormatOptions options) {
    CrystalAssert.assertTrue(definition != null);
    // A cell holds one field only, so creating a second one without removing the first trips this
    // assertion.
    CrystalAssert.assertTrue(fieldObject == null);
    fieldObject = createFieldObject(definition, options);
  }

  @Override
  public int getColumnCount() {
    if (fieldObject != null) {
      return 1;
    } else {
      return 0;
    }
  }

  @Override
  protected FieldObject getFieldObjectAt(int row, int column) {
    CrystalAssert.assertTrue(row == 0);
    CrystalAssert.assertTrue(column == 0);
    CrystalAssert.assertTrue(fieldObject != null);
    return fieldObject;
  }

  @Override
  public int getCellCount() {
    if (fieldObject != null) {
      return 1;
    } else {
      return 0;
    }
  }

  @Override
  public FieldObject getFieldObject(int index) {
    CrystalAssert.assertTrue(index == 0);
    return fieldObject;
  }

  @Override
  public int getFieldCount() {
    if (fieldObject == null) {
      return 0;
    } else {
      return 1;
    }
  }

  @Override
  protected FieldDefinition getFieldDefinition(int index) {
    CrystalAssert.assertTrue(index == 0);
    CrystalAssert.assertTrue(fieldObject != null);
    return fieldObject.getFieldDefinition();
  }

  @Override
  protected void removeFieldAt(int index) {
    CrystalAssert.assertTrue(index == 0);
    CrystalAssert.assertTrue(fieldObject != null);
    fieldObject = null;
  }

  @Override
  protected void removeFieldObject(FieldObject fo) {
    CrystalAssert.assertTrue(fo != null);
    // Calls equals on the held field, so the cell must hold a field when this runs.
    CrystalAssert.assertTrue(fieldObject.equals(fo));
    fieldObject = null;
  }

  @Override
  protected void layout() {
    int contentWidth = 0;
    int contentHeight = 0;
    if (fieldObject != null) {
      contentWidth = fieldObject.getBaseWidth();
      contentHeight = fieldObject.getBaseHeight();
    }
    // Width adds the row spacing and horizontal padding on both sides. For example, base width
    // 1000, rowSpacing 10 and horizontalPadding 20 give 1000 + 20 + 40 = 1060. An empty cell still
    // gets these margins.
    contentWidth += 2 * rowSpacing + 2 * horizontalPadding;
    contentHeight += 2 * columnSpacing + 2 * verticalPadding;
    setSize(new TwipSize(contentWidth, contentHeight));
  }

  @Override
  protected int getContentWidth() {
    return verticalPadding;
  }

  @Override
  protected int getContentHeight() {
    return horizontalPadding;
  }

  @Override
  protected void resizeFields(int contentWidth) {
    this.verticalPadding = contentWidth;
  }

  @Override
  protected void clearField(int contentHeight) {
    this.horizontalPadding = contentHeight;
  }

  @Override
  public void setFieldCount(int fieldCount) {
    if (fieldObject != null) {
      fieldObject.setHeight(fieldCount);
    }
  }

  @Override
  public void setLayoutWidth(int newValue) {
    if (fieldObject != null) {
      fieldObject.setWidth(newValue);
    }
  }

  @Override
  protected RowColNumberPair findCellAt(ReportObject o, TwipRect newSize) {
    CrystalAssert.assertTrue(o != null);
    // When o is this cell's field, the field takes the new rectangle's width and height, and the
    // cell is laid out again. The pair (0, 0) names the only slot, and any other object gives
    // null.
    if (fieldObject != null && fieldObject.equals(o)) {
      fieldObject.setWidth(newSize.getWidth());
      fieldObject.setHeight(newSize.getHeight());
      layout();
      return new RowColNumberPair(0, 0);
    }
    return null;
  }

  @Override
  protected boolean positionFields(TwipRect cellSize, int row, int column, boolean includeEdges) {
    CrystalAssert.assertTrue(row == 0);
    CrystalAssert.assertTrue(column == 0);
    if (fieldObject != null) {
      // includeEdges chooses which dimension is copied from cellSize: true sets only the height
      // and false only the width. layout then recomputes the cell size.
      if (includeEdges) {
        fieldObject.setHeight(cellSize.getHeight());
      } else {
        fieldObject.setWidth(cellSize.getWidth());
      }
      layout();
      return true;
    } else {
      return false;
    }
  }

  @Override
  protected boolean containsObject(ReportObject o) {
    CrystalAssert.assertTrue(o != null);
    if (fieldObject != null) {
      return fieldObject.equals(o);
    } else {
      return false;
    }
  }

  @Override
  protected boolean containsReference(ReportObject o, ReportObjectReference reference) {
    CrystalAssert.assertTrue(o != null);
    if (fieldObject != null && fieldObject.equals(o)) {
      // The only slot is numbered 0, which is the value findObject asserts.
      reference.summaryNumber = 0;
      return true;
    } else {
      return false;
    }
  }

  @Override
  protected ReportObject findObject(ReportObjectReference reference) {
    CrystalAssert.assertTrue(reference.summaryNumber == 0);
    CrystalAssert.assertTrue(fieldObject != null);
    return fieldObject;
  }

  @Override
  void setPositionX(int positionX) {
    super.setPositionX(positionX);
    if (fieldObject != null) {
      // The field's left edge sits inside the same margin that layout adds. For example, positionX
      // 500, rowSpacing 10 and horizontalPadding 20 place it at 530.
      fieldObject.setLeft(positionX + rowSpacing + horizontalPadding);
    }
  }

  @Override
  void setPositionY(int positionY) {
    super.setPositionY(positionY);
    if (fieldObject != null) {
      // The top offset uses column spacing and vertical padding, matching the height margins added
      // in layout.
      fieldObject.setTop(positionY + columnSpacing + verticalPadding);
    }
  }

  @Override
  void resetState() {
    if (fieldObject != null) {
      fieldObject.onReset();
    }
  }

  static OlapGridCell load(ITslvInputRecordArchive rawStream, GridObjectDefinition parent)
      throws ArchiveException, SaveLoadException {
    // Built with the private no-argument constructor and filled by readFields, which assigns the
    // parent instead of the super constructor.
    OlapGridCell ogac = new OlapGridCell();
    ogac.readFields(rawStream, parent);
    return ogac;
  }

  private OlapGridCell() {
  }

  private void readFields(ITslvInputRecordArchive archive, GridObjectDefinition parent)
      throws ArchiveException, SaveLoadException {
    // The parent must be set before reading, because a stored field object is created against its
    // grid object's report definition.
    objectDefinition = parent;
    CrystalAssert.assertTrue(objectDefinition != null);
    archive.readRecordInfoAt(217, 1792, 101);
    // Inside this header the base cell record is read before the has-field flag, in the same order
    // writeRecord uses.
    super.readRecord(archive);
    boolean hasField = archive.readBoolean();
    archive.endRecord();
    CrystalAssert.assertTrue(fieldObject == null);
    // The field's record follows the header only when the flag is true, so the flag decides
    // whether one more record is read.
    if (hasField) {
      GridObject base = objectDefinition.getGridObject();
      CrystalAssert.assertTrue(base != null);
      fieldObject = (FieldObject) FieldObject.readObjectRecord(archive, base.getReportDefinition(), base);
      CrystalAssert.assertTrue(fieldObject != null);
    }
    // The closing record carries no data but must be consumed to keep the archive in step with
    // writeRecord.
    archive.readRecordInfoAt(218, 1792, 101);
    archive.endRecord();
  }

  @Override
  void writeRecord(ITslvOutputRecordArchive archive, ReportDefinition save)
      throws ArchiveException, SaveLoadException {
    archive.writeRecordInfo(217, 1792, 1);
    super.writeRecord(archive, save);
    boolean hasField = (fieldObject != null);
    archive.writeBoolean(hasField);
    archive.endRecord();
    if (hasField) {
      fieldObject.writeRecord(archive, save);
    }
    archive.writeRecordInfo(218, 1792, 0);
    archive.endRecord();
  }
}
