package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.FontManager;
import com.jalrolor.reports.common.LogicalFont;
import com.jalrolor.reports.common.NotImplementedException;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.TwipPoint;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.TwipSize;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * Abstract cell at the crossing of one GridRow and one GridColumn. Subclasses own the fields, and
 * this class keeps spacing, position, size, a cached visibility result and cached field offsets.
 */
public abstract class GridCell {
   protected GridObjectDefinition objectDefinition = null;
   protected GridRow row = null;
   protected GridColumn column = null;
   protected TwipSize size = TwipSize.ZERO_SIZE;// position and size within the row and column
   protected TwipPoint position = TwipPoint.ORIGIN;
   protected int rowSpacing = defaultRowSpacing;
   protected int columnSpacing = defaultColumnSpacing;
   protected int bottomPadding = 0;
   protected int rightPadding = 0;
   protected int rowHeight = 0;
   protected int columnSpan = 1;
   protected int rowSpan = 1;

   /**
    * These are not final. A cell copies the current value when it is constructed, so changing them
    * later affects only cells created afterwards.
    */
   static int defaultRowSpacing        = 100;
   static int defaultColumnSpacing     = 100;

   // CACHED STATE
   private boolean  stateCached  = false;
   /**
    * Holds a meaningful value only once stateCached has been set by isAllFieldsVisible.
    */
   private boolean  stateResult  = false;
   /**
    * Created lazily and sized by the field count. Each entry reflects the cell position and field
    * top-left when it was computed, and clearPositionCache discards all of them.
    */
   private Map      positionCache= null;

   protected GridCell() {
      // nothing
   }

   /**
    * creates a cell belonging to the given row and column of the grid definition.
    */
   /*package*/GridCell(GridObjectDefinition gridObjectDefinition, GridRow currentRow, GridColumn currentColumn) {
      this.objectDefinition = gridObjectDefinition;
      this.row = currentRow;
      this.column = currentColumn;
   }
   void afterLoad() {
      // nothing
   }
   /**
    * adds a field for the specified field definition, without any format options.
    * 
    * @param f - the {@link FieldDefinition} that is added
    */
   /*package*/void addField(FieldDefinition f) {
      // With null options, createFieldObject takes its font from the report's first default font
      // instead of the cell's format options.
      createField(f, null);
   }
   /**
    * creates a field for the specified field definition in this cell.
    * 
    * @param f the field definition of the field to be created
    * @param options the format options of the field, may be <code>null</code>
    */
   /*package*/abstract protected void createField(FieldDefinition f, ObjectInGridFormatOptions options);
   public abstract FieldObject getFieldObject(int _i);

   public abstract int getCellCount();

   public abstract int getColumnCount();

   protected abstract FieldObject getFieldObjectAt(int rowIndex, int columnIndex);

   /**
    * gets the number of fields in the cell
    * 
    * @return the number of fields in the cells <code>0</code> means there are none.
    */
   public abstract int getFieldCount();
   /**
    * gets the {@link FieldDefinition} in the specified <i> index </i> of the grid cell
    * 
    * @param index the index of the field whose {@link FieldDefinition} is to be retrieved
    * @return the {@link FieldDefinition} in that location
    */
   protected abstract FieldDefinition getFieldDefinition(int index);
   protected abstract void removeFieldAt(int index);
   protected abstract void removeFieldObject(FieldObject field);
   protected abstract void layout();

   protected abstract int getContentWidth();

   protected abstract int getContentHeight();

   protected abstract void resizeFields(int maxWidth);

   protected abstract void clearField(int index);

   /**
    * sets the number of fields within the cell.
    * 
    * @param count
    */
   public abstract void setFieldCount(int count);

   /**
    * Sets the new width of the cell
    * 
    * @param newCellWidth
    */
   public abstract void setLayoutWidth(int newCellWidth);

   protected abstract RowColNumberPair findCellAt(ReportObject co, TwipRect boundingRect);

   protected abstract boolean positionFields(TwipRect boundingRect, int horzOffset, int vertOffset, boolean rtl);
   protected abstract boolean containsObject(ReportObject object);

   protected abstract boolean containsReference(ReportObject object, ReportObjectReference reference);

   protected abstract ReportObject findObject(ReportObjectReference ref);

   protected void clearPositionCache() {
	   positionCache = null;
   }
   /**
    * gets the {@link GridObjectDefinition} this {@link GridCell} belongs to
    * 
    * @return the {@link GridObjectDefinition} this {@link GridCell} belongs to
    */
   /*package*/GridObjectDefinition getObjectDefinition() {
      return this.objectDefinition;
   }
   /**
    * places the fields of the grid cell in a section
    * 
    * @param s
    */
   /*package*/void placeInSection(Section s) {
      // The count is read once, and null slots are skipped.
      for (int i = 0, len = this.getFieldCount(); i < len; i++) {
         FieldObject f = getFieldObject(i);
         if (f != null) {
            f.setSection(s);
         }
      }
   }
   public GridRow getRow() {
      return this.row;
   }

   /*package*/void setRow(GridRow currentRow) {
      this.row = currentRow;
   }

   public GridColumn getColumn() {
      return this.column;
   }

   /*package*/void setColumn(GridColumn column) {
      this.column = column;
   }

   public TwipSize getSize() {
      return this.size;
   }

   /*package*/void setSize(TwipSize size) {
      this.size = size;
   }

   TwipPoint getPosition() {
      return this.position;
   }

   void setPosition(TwipPoint position) {
      this.position = position;
   }
   /*package private*/void setPositionX(int x) {
	   // TwipPoint is replaced rather than changed, keeping the current y.
	   this.position = new TwipPoint(x, this.position.y);
   }

   /*package private*/void setPositionY(int y) {
	   this.position = new TwipPoint(this.position.x, y);
   }

   /** gets the position of the {@link FieldObject} relative to the cell */
   public TwipPoint getFieldOffset(FieldObject childField) {
      CrystalAssert.assertTrue(childField != null);
      if (this.positionCache == null) {
         this.positionCache = new HashMap(this.getFieldCount());
      }
      TwipPoint result = (TwipPoint)this.positionCache.get(childField);
      if (result != null) {
         return result;
      }

      // For example, a field at (1500, 800) in a cell at (1000, 300) gives an offset of (500,
      // 500). Later calls return this stored value until the cache is cleared.
      result = childField.getPosition().translate(-this.position.x, -this.position.y);
      this.positionCache.put(childField, result);
      return result;
   }

   /*package*/int getColumnSpacing() {
      return this.columnSpacing;
   }

   /*package*/void setColumnSpacing(int columnSpacing) {
      this.columnSpacing = columnSpacing;
   }

   /*package*/int getRowSpacing() {
      return this.rowSpacing;
   }

   /*package*/void setRowSpacing(int rowSpacing) {
      this.rowSpacing = rowSpacing;
   }

   /**
    * Bottom and right padding of the cell; rowSpacing and columnSpacing are its top and left
    * padding. Both start at 0.
    */
   /*package*/void applyRowHeight(int rowHeight) {
      this.rowHeight = rowHeight;
   }

   /*package*/void setColumnSpan(int columnSpan) {
      this.columnSpan = columnSpan;
   }

   /*package*/void setRowSpan(int rowSpan) {
      this.rowSpan = rowSpan;
   }

   /*package*/int getBottomPadding() {
      return this.bottomPadding;
   }

   /*package*/void setBottomPadding(int bottomPadding) {
      this.bottomPadding = bottomPadding;
   }

   /*package*/int getRightPadding() {
      return this.rightPadding;
   }
   /**
    * @return the field object, which holds the specified field definition; or <code>null</code> in case there is not such field object
    */
   /*package*/final ReportObject findFieldObject(FormatFormulaFieldDefinition fd, String _strName) {
      for (int j = 0; j < getFieldCount(); j++) {
         FieldObject field = getFieldObject(j);
         // Compares the named condition formula to fd by reference, and the first matching field
         // wins.
         if (field.getProperties().getFormulaFieldDefinition(_strName) ==  fd)  {
            return field;
         }
      } // for each field
      return null;
   }
   void writeRecord(ITslvOutputRecordArchive oar, ReportDefinition rd) throws SaveLoadException, ArchiveException {
      // Record tag 0xD6 and 0x700 must match readRecord, which reads the same values in the same
      // order.
      oar.writeRecordInfo(0xD6, 0x700, 1);
      oar.writeTag(rowSpacing);
      oar.writeTag(columnSpacing);
      this.position.writeRecord(oar);
      this.size.store(oar);

      // write the indexes of the row/column to which "this" cell belongs
      // this is used on loads to link back from the row to the cell
      CrystalAssert.assertTrue(this.objectDefinition != null);
      CrystalAssert.assertTrue(this.row != null);
      CrystalAssert.assertTrue(this.column != null);
      // Indexes are stored instead of objects so that readRecord can resolve the row and column
      // and link them back to this cell.
      int rowIndex = this.objectDefinition.indexOfRow(this.row);
      int colIndex = this.objectDefinition.indexOfColumn(this.column);
      oar.writeInt(rowIndex);
      oar.writeInt(colIndex);
      oar.endRecord();
   }
   /**
    * store the spacing, position and size for the item
    * 
    * @param oa
    * @throws NotImplementedException
    */
   public void writeTo(IOutputArchive oa) throws SaveLoadException, ArchiveException, NotImplementedException {
      // The field order here must stay the same as in readFrom.
      oa.writeInt(this.rowSpacing);
      oa.writeInt(this.columnSpacing);
      this.position.writeTo(oa);
      this.size.saveContentsIn(oa);
   }

   void readRecord(ITslvInputRecordArchive iar) throws SaveLoadException, ArchiveException {
      iar.readRecordInfoAt(0xD6, 0x700, 101);
      this.rowSpacing = iar.readLength();
      this.columnSpacing = iar.readLength();
      this.position = TwipPoint.readRecord(iar);
      this.size = TwipSize.Load(iar);
      int rowIndex = iar.readByte();
      int colIndex = iar.readByte();
      // Requires objectDefinition to be set and its rows and columns already loaded, because both
      // are looked up by index.
      this.row = this.objectDefinition.getRow(rowIndex);
      this.column = this.objectDefinition.getColumn(colIndex);
      // link the row and column back to this cell
      CrystalAssert.assertTrue(this.row != null);
      CrystalAssert.assertTrue(this.column != null);
      // The row stores this cell at the column's index, and the column stores it at the row's
      // index.
      this.row.insertCell(colIndex, this);
      this.column.insertCell(rowIndex, this);
      iar.endRecord();
   }

   void resetState() {
      // nothing
   }

   /**
    * load the spacing, position and size of the cell from the input archive
    * 
    * @param ia
    * @throws ArchiveException
    */
   void readFrom(IInputArchive ia) throws ArchiveException, SaveLoadException {
      this.rowSpacing = ia.readByte();
      this.columnSpacing = ia.readByte();
      this.position = TwipPoint.readFrom(ia);
      this.size = TwipSize.LoadFrom(ia);
   }

   /**
    * return if all fields within the cell are visible
    * 
    * @return <code>true</code> if all fields are visible; the result is cached after the first call
    */
   public boolean isAllFieldsVisible() {
      // Only the first call walks the fields. Later calls return the stored result even if
      // visibility has changed since. A cell with no fields counts as all visible.
      if (this.stateCached != true) {
         this.stateCached = true;
         this.stateResult = true;
         int count = getFieldCount();
         for (int i = 0; i < count; i++) {
            if (getFieldObject(i).isVisible() == false) {
               this.stateResult = false;
               break;
            }
         }
      }
      return this.stateResult;
   }

   protected FieldObject createFieldObject(FieldDefinition fd, ObjectInGridFormatOptions options) {
      CrystalAssert.assertTrue(fd != null);

      FieldObject obj = null;
      // Requires objectDefinition with a grid object and a report definition. Otherwise this fails
      // with a null dereference.
      GridObject gridObject = this.objectDefinition.getGridObject();
      ReportDefinition rd = gridObject.getReportDefinition();

      LogicalFont controlFont = null;
      Color fontColor = Color.black;

      if (options != null) {
         // font and colour come from the format options of the cell
         controlFont = options.getFontColourProperties().getFont();
         fontColor = options.getFontColourProperties().getColour();
      } else {
         // without format options, derive a Verdana font from the report's first font
         controlFont = rd.getLogicalFont(0);
         FontManager fontMgr = rd.getFontManager();
         if (fontMgr != null) {
            controlFont = fontMgr.createLogicalFont(
               "Verdana",
               controlFont.getFamily(),
               controlFont.getPitch(),
               controlFont.getSize(),
               controlFont.isItalic(),
               controlFont.isUnderline(),
               controlFont.isStrikeOut(),
               controlFont.getWeight());
         }
      }
      CrystalAssert.assertTrue(controlFont != null);
      obj =
         FieldObject.createWithDefinition(
            gridObject,
            fd,
            controlFont,
            fontColor);
      CrystalAssert.assertTrue(obj != null);
      // initialize the field with its default size
      TwipSize fieldObjectSize = obj.getDefaultSize();
      obj.setHeight(fieldObjectSize.cy);
      obj.setWidth(fieldObjectSize.cx);
      return obj;
   }
}
