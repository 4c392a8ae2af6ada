package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.NotImplementedException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.Utils;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ValueType;
import com.priterio.reportformulacomponent.RFCFieldDefinition;
import com.priterio.reportformulacomponent.RFCGridObject;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * High level grid.
 */
public abstract class GridObject extends ReportObject implements IReportObjectContainer, RFCGridObject {
   /**
    * TWIPS per logical inch.
    */
   public static final int TWIPS_PER_INCH = 1440;

   /**
    * Full or 100 percent.
    */
   private static final int FULL_PERCENT = 100;

   /**
    * Full or 100 percent, alternate dimension.
    */
   private static final int FULL_PERCENT_ALT = 100;

   /**
    * Zero size.
    */
   private static final int ZERO_SIZE = 0;

   /**
    * The object-level format; off once the grid is loaded.
    */
   final ReportObjectFormat objectFormat = new ReportObjectFormat();

   /**
    * The minimum height of a contained object.
    */
   private static final int MIN_SIZE_TWIPS = 60;

   /**
    * The minimum width of a contained object.
    */
   private static final int MIN_SIZE_TWIPS_ALT = 60;

   /**
    * Largest value that fits in one unsigned byte.
    */
   static final int MAX_COLOR_VALUE = 255;

   /**
    * Display mode.
    */
   protected short displayMode = 0;

   /**
    * Display origin.
    */
   protected TwipPoint origin = TwipPoint.ZERO_POSITION;

   /**
    * Display height used for the column labels area.
    */
   protected int columnLabelsHeight = 0;

   /**
    * Display width used for the row labels area.
    */
   protected int rowLabelsWidth = 0;

   /**
    * Grid definition used for editing, display and layout.
    */
   protected GridObjectDefinition definition = null;

   /**
    * Used to return sorted lists of rows or columns.
    */
   private RowColumnSorter rowColumnSorter;

   /**
    * Used to return sorted lists of the fields found in a specific group.
    */
   private GroupFieldSorter groupFieldSorter;

   /**
    * Result of a hit test on the grid.
    */
   public static final class CursorHit {

      /**
       * Nothing found.
       */
      public static final int NOTHING = -1;

      /**
       * Hit bottom border.
       */
      public static final int BOTTOM_BORDER = 0;

      /**
       * Hit right border.
       */
      public static final int RIGHT_BORDER = 1;

      /**
       * Hit bottom right corner.
       */
      public static final int BOTTOM_RIGHT_CORNER = 2;

      /**
       * Hit row object.
       */
      public static final int ROW = 3;

      /**
       * Hit cell object.
       */
      public static final int CELL = 4;

      /**
       * Hit column object.
       */
      public static final int COLUMN = 5;

      /**
       * Hit row label object.
       */
      public static final int ROW_LABEL = 6;

      /**
       * Hit field.
       */
      public static final int FIELD = 7;

      /**
       * Hit column label object.
       */
      public static final int COLUMN_LABEL = 8;

      /**
       * Hit section header.
       */
      public static final int SECTION_HEADER = 9;

      /**
       * Hit contained object in a section header.
       */
      public static final int OBJECT_IN_SECTION_HEADER = 10;

      /**
       * Cached nothing case.
       */
      public static final CursorHit HIT_NOTHING = new CursorHit(NOTHING);

      /**
       * Cached bottom border.
       */
      public static final CursorHit HIT_BOTTOM_BORDER = new CursorHit(BOTTOM_BORDER);

      /**
       * Cached right border.
       */
      public static final CursorHit HIT_RIGHT_BORDER = new CursorHit(RIGHT_BORDER);

      /**
       * Cached bottom right corner.
       */
      public static final CursorHit HIT_BOTTOM_RIGHT_CORNER = new CursorHit(BOTTOM_RIGHT_CORNER);

      /**
       * Cached row.
       */
      public static final CursorHit HIT_ROW = new CursorHit(ROW);

      /**
       * Cached cell.
       */
      public static final CursorHit HIT_CELL = new CursorHit(CELL);

      /**
       * Cached column.
       */
      public static final CursorHit HIT_COLUMN = new CursorHit(COLUMN);

      /**
       * Cached row label.
       */
      public static final CursorHit HIT_ROW_LABEL = new CursorHit(ROW_LABEL);

      /**
       * Cached field.
       */
      public static final CursorHit HIT_FIELD = new CursorHit(FIELD);

      /**
       * Cached column label.
       */
      public static final CursorHit HIT_COLUMN_LABEL = new CursorHit(COLUMN_LABEL);

      /**
       * Cached section header.
       */
      public static final CursorHit HIT_SECTION_HEADER = new CursorHit(SECTION_HEADER);

      /**
       * Cached object in section header.
       */
      public static final CursorHit HIT_OBJECT_IN_SECTION_HEADER = new CursorHit(OBJECT_IN_SECTION_HEADER);

      /**
       * Translate internal value to static object.
       * 
       * @param cursorHit
       *           Internal value
       * @return CursorHit result
       */
      public static CursorHit fromInt(final int cursorHit) {
         switch (cursorHit) {
         case -1:
            return HIT_NOTHING;
         case 0:
            return HIT_BOTTOM_BORDER;
         case 1:
            return HIT_RIGHT_BORDER;
         case 2:
            return HIT_BOTTOM_RIGHT_CORNER;
         case 3:
            return HIT_ROW;
         case 4:
            return HIT_CELL;
         case 5:
            return HIT_COLUMN;
         case 6:
            return HIT_ROW_LABEL;
         case 7:
            return HIT_FIELD;
         case 8:
            return HIT_COLUMN_LABEL;
         case 9:
            return HIT_SECTION_HEADER;
         case 10:
            return HIT_OBJECT_IN_SECTION_HEADER;
         default:
            CrystalAssert.ASSERT(false);
            // Unknown values trigger the assert and get a fresh instance. Such an instance never
            // compares == to any cached constant.
            return new CursorHit(cursorHit);
         }
      }

      /**
       * Check whether a value is known.
       * 
       * @param i
       *           Value to test
       * @return boolean True if value is known
       */
      public static boolean isValid(final int i) {
         // Known values run without gaps from NOTHING (-1) to OBJECT_IN_SECTION_HEADER (10).
         return i >= NOTHING && i <= OBJECT_IN_SECTION_HEADER;
      }

      /**
       * The internal value.
       */
      private final int value;

      /**
       * Make a new one.
       * 
       * @param i
       *           Internal value.
       */
      private CursorHit(final int i) {
         value = i;
      }

      /**
       * Expose the internal value.
       * 
       * @return int Internal value
       */
      public int intValue() {
         return value;
      }

      /**
       * Value for display.
       * 
       * @return String Spelled out
       */
      @Override
      public String toString() {
         switch (value) {
         case -1:
            return "nothing";
         case 0:
            return "bottomBorder";
         case 1:
            return "rightBorder";
         case 2:
            return "bottomRightCorner";
         case 3:
            return "row";
         case 4:
            return "cell";
         case 5:
            return "column";
         case 6:
            return "rowLabel";
         case 7:
            return "field";
         case 8:
            return "columnLabel";
         case 9:
            return "sectHead";
         case 10:
            return "objInSectHead";
         default:
            // Values outside -1..10 print as "?".
            return "?";
         }
      }

   }

   /**
    * @param section
    *           Owning section
    */
   public GridObject(final Section section) {
      super(section);
   }

   /**
    * @param section
    *           Parent section
    * @param properties
    *           Object properties
    * @param adornment
    *           Adornment properties
    */
   public GridObject(final Section section, final ReportObjectProperties properties,
         final AdornmentProperties adornment) {
      super(section, properties, adornment);
   }

   /**
    * @return FontColourProperties Always null
    */
   @Override
   public FontColourProperties getFontColourProperties() {
      return null;
   }

   /**
    * @return int Always 0
    */
   int getBaseOffset() {
      return 0;
   }

   /**
    * @return String Type name
    */
   @Override
   protected abstract String getDefaultNameBase();

   /**
    * @return int Type code
    */
   @Override
   protected abstract int getNameStartIndex();

   /**
    * Make sure that we do not have a microscopic size.
    * 
    * @param rect
    *           raw size
    * @return TwipRect Guaranteed size
    */
   private static TwipRect expandToMinimumSize(final TwipRect rect) {
      // Height is fixed first and then width. Each grows from the top-left corner and leaves the
      // other dimension alone.
      return ensureMinWidth(ensureMinHeight(rect));
   }

   /**
    * Make sure that we do not have a microscopic vertical size.
    * 
    * @param rect
    *           raw size
    * @return TwipRect Vertically guaranteed size
    */
   private static TwipRect ensureMinHeight(final TwipRect rect) {
      TwipRect ret = rect;
      if (ret.getHeight() < MIN_SIZE_TWIPS) {
         // The top stays put and the bottom moves. A rect at top 100 with height 20 becomes
         // 100..160.
         ret = new TwipRect(ret.left, ret.top, ret.right, ret.top + MIN_SIZE_TWIPS);
      }
      return ret;
   }

   /**
    * Make sure that we do not have a microscopic horizontal size.
    * 
    * @param rect
    *           raw size
    * @return TwipRect Horizontally guaranteed size
    */
   private static TwipRect ensureMinWidth(final TwipRect rect) {
      TwipRect ret = rect;
      if (ret.getWidth() < MIN_SIZE_TWIPS_ALT) {
         // The left edge stays put. A rect at left 200 with width 10 becomes 200..260.
         ret = new TwipRect(ret.left, ret.top, ret.left + MIN_SIZE_TWIPS_ALT, ret.bottom);
      }
      return ret;
   }

   /**
    * @param section
    *           Owning section
    * @param def
    *           Grid object definition
    */
   protected GridObject(final Section section, final GridObjectDefinition def) {
      this(section);
      CrystalAssert.ASSERT(def != null);

      // Unlike setDefinition, this neither disposes anything nor marks the context modified.
      definition = def;
   }

   /**
    * Item release.
    */
   @Override
   public void unregisterName() {
      // Passing null disposes the current definition through setDefinition before the base
      // release. After this, any method that reads definition fails.
      setDefinition((GridObjectDefinition) null);

      super.unregisterName();
   }

   /**
    * @return GridObjectDefinition Internal definition
    */
   public GridObjectDefinition getGridDefinition() {
      return definition;
   }

   /**
    * Replace the definition, disposing the old one.
    * 
    * @param def
    *           New definition (may be null)
    */
   void setDefinition(final GridObjectDefinition def) {
      if (def != definition) {
         final GridObjectDefinition old = definition;

         // The new definition is stored before the old one is disposed, so the field never refers
         // to a disposed definition.
         definition = def;
         if (old != null) {
            old.clearAll();
         }

         // Only a real change marks the context modified; passing the current definition does
         // nothing.
         getDefinition().markModified();
      }
   }

   /**
    * Pass the parent section on to rows, columns and cells.
    * 
    * @param section
    *           Parent section
    */
   @Override
   void setSection(final Section section) {
      // With the same section, rows, columns and cells are not visited again.
      if (getSection() == section) {
         return;
      }
      super.setSection(section);

      // A definition is required here. Rows, columns and cells all follow the new section.
      int i = definition.getRowCount();
      for (int h = 0; h < i; ++h) {
         GridRow gr = definition.getRow(h);
         gr.setSection(section);
      }

      i = definition.getColumnCount();
      for (int g = 0; g < i; ++g) {
         GridColumn gc = definition.getColumn(g);
         gc.setSection(section);
      }

      i = definition.getCellCount();
      for (int y = 0; y < i; ++y) {
         GridCell gc = definition.getCell(y);
         gc.attachToSection(section);
      }
   }

   /**
    * @return short Display mode
    */
   public short getDisplayMode() {
      return displayMode;
   }

   void releaseCells() {
      definition.clearCells();
   }

   void refreshDefinition() {
      definition.refresh();
   }

   /**
    * @param index
    *           Slot number
    * @param row
    *           Row to put there
    */
   void setRow(final int index, final GridRow row) {
      definition.insertRow(index, row, true);
   }

   /**
    * @param index
    *           Slot number
    * @param column
    *           Column to put there
    */
   void setColumn(final int index, final GridColumn column) {
      definition.insertColumn(index, column, true);
   }

   /**
    * @param column
    *           Target dimension
    * @return int Full percent if set, otherwise 0
    */
   int percentFor(final boolean column) {
      return column ? FULL_PERCENT : 0;
   }

   /**
    * @param column
    *           Target dimension
    * @return int Full percent if set, otherwise 0
    */
   int percentForAlt(final boolean column) {
      return column ? FULL_PERCENT_ALT : 0;
   }

   /**
    * @return boolean True unless the first cell is below full percent
    */
   public boolean isCornerFull() {
      boolean ret = true;

      final GridCell cell = definition.getFirstCell();
      // A grid with no first cell counts as full.
      if (cell != null && cell.getScalePercent() != FULL_PERCENT) {
         ret = false;
      }

      return ret;
   }

   /**
    * Set the percentages of every cell in an active row and active column.
    * 
    * @param column
    *           Target dimension
    */
   void applyToActiveCells(final boolean column) {
      // When column is true, both percents of every active cell become 100; when it is false, both
      // become 0. A cell whose row or column is inactive keeps its values.
      int definitionPercentColumnRow = percentForAlt(column);
      int definitionPercentRowColumn = percentFor(column);
      final int nrows = definition.getRowCount();
      final int ncols = definition.getColumnCount();
      for (int i = 0; i < nrows; ++i) {
         final GridRow row = definition.getRow(i);
         assert row != null;
         if (!row.isActive()) {
            continue;
         }
         for (int n = 0; n < ncols; ++n) {
            final GridColumn col = definition.getColumn(n);
            assert col != null;
            if (!col.isActive()) {
               continue;
            }
            final GridCell cell = definition.getCellAt(i, n);
            assert cell != null;

            cell.setScalePercent(definitionPercentColumnRow);
            cell.setAlternateScalePercent(definitionPercentRowColumn);
         }
      }
   }

   GridRow getFirstRow() {
      return definition.getFirstRow();
   }

   GridColumn getFirstColumn() {
      return definition.getFirstColumn();
   }

   GridCell getFirstCell() {
      return definition.getFirstCell();
   }

   /**
    * @param row
    *           Row index
    * @param column
    *           Column index
    * @return GridCell Cell at that position
    */
   public GridCell getCellAt(final int row, final int column) {
      return definition.getCellAt(row, column);
   }

   int indexOfColumn(final GridColumn column) {
      return definition.getColumnIndex(column);
   }

   public GridRow getRowGroup(final int index) {
      return definition.getGroupRow(index);
   }

   public GridColumn getColumnGroup(final int index) {
      return definition.getGroupColumn(index);
   }

   void addRow(final GridRow row) {
      definition.addRow(row, true);
   }

   void removeRowAt(final int index) {
      definition.removeRowAt(index);
   }

   void addColumn(final GridColumn column) {
      definition.addColumn(column, true);
   }

   void removeColumnAt(final int index) {
      definition.removeColumnAt(index);
   }

   public int getGroupCount() {
      return definition.getTotalGroupCount();
   }

   /**
    * The group at the given index over all groups: the rows first, then the columns.
    */
   public GridGroup getGroup(final int index) {
      return index < getRowCount() ? getRowAt(index) : getColumnAt(index - getRowCount());
   }

   public FieldDefinition getFieldDefinitionAt(final int index) {
      return definition.getFieldDefinition(index);
   }

   void setFieldDefinition(final FieldDefinition defn) {
      definition.updateFieldDefinition(defn);
   }

   void setFieldCount(final int count) {
      definition.setFieldCount(count);
   }

   boolean isActiveAt(final int index) {
      return definition.isActive(index);
   }

   int getActiveCount() {
      return definition.getActiveCount();
   }

   /**
    * @param index
    *           Row index
    * @param color
    *           Applied
    */
   void setRowColour(final int index, final Color color) {
      assert index < definition.getRowCount();
      GridRow gr = definition.getRow(index);
      assert gr != null;

      gr.setColour(color);
   }

   /**
    * @param index
    *           Row index
    * @return Color Applied
    */
   Color getRowColour(final int index) {
      assert index < definition.getRowCount();
      GridRow gr = definition.getRow(index);
      assert gr != null;

      return gr.getColour();
   }

   /**
    * @param index
    *           Column index
    * @param color
    *           Applied
    */
   void setColumnColour(final int index, final Color color) {
      assert index < definition.getColumnCount();
      GridColumn gc = definition.getColumn(index);
      assert gc != null;

      gc.setColour(color);
   }

   /**
    * @param index
    *           Column index
    * @return Color Applied
    */
   Color getColumnColour(final int index) {
      assert index < definition.getColumnCount();
      GridColumn gc = definition.getColumn(index);
      assert gc != null;

      return gc.getColour();
   }

   void setRowText(final int index, final String text) {
      definition.getRow(index).setTextOnly(text);
   }

   String getRowText(final int index) {
      return definition.getRow(index).getText();
   }

   void setColumnText(final int index, final String text) {
      definition.getColumn(index).setTextOnly(text);
   }

   String getColumnText(final int index) {
      return definition.getColumn(index).getText();
   }

   public ValueType getValueType(final String name) {
      return definition.getValueType(name);
   }

   public FieldDefinition findFieldDefinition(final String name) {
      return definition.getFieldDefinitionByName(name);
   }

   /**
    * @return int Group index plus one inside a group area, otherwise 0
    */
   public int getGroupLevel() {
      Section sect = getSection();
      assert sect != null;

      AreaPair ap = sect.getAreaPair();
      assert ap != null;

      int ret = 0;
      // A section in a group area gives the group index plus one, so group 0 is level 1. The
      // report area gives 0.
      if (ap instanceof AreaPair.GroupAreaPair) {
         final AreaPair.GroupAreaPair gap = (AreaPair.GroupAreaPair) ap;
         ret = gap.getGroupIndex() + 1;
      } else {
         assert ap instanceof AreaPair.ReportAreaPair;
         ret = 0;
      }

      return ret;
   }

   List getRows() {
      return definition.getRows();
   }

   List getColumns() {
      return definition.getColumns();
   }

   public int getRowSpan() {
      return getSpan(true);
   }

   public int getSpan(final boolean column) {
      return definition.getSpan(column);
   }

   public int getColumnSpan() {
      return getSpanValue(true);
   }

   public int getSpanValue(final boolean column) {
      return definition.getSpanValue(column);
   }

   public int getRowCount() {
      return definition.getRowCount();
   }

   public int getColumnCount() {
      return definition.getColumnCount();
   }

   int getDisplayHeight() {
      return definition.getDisplayHeight();
   }

   int getMinimumHeight() {
      return definition.getMinimumHeight();
   }

   public GridRow getRowAt(final int index) {
      return definition.getRow(index);
   }

   public GridColumn getColumnAt(final int index) {
      return definition.getColumn(index);
   }

   /**
    * @param index
    *           Target
    * @param column
    *           True for a row, false for a column
    * @return GridGroup Either row or column match
    */
   public GridGroup getGroupAt(final int index, final boolean column) {
      return column ? getRowAt(index) : getColumnAt(index);
   }

   /**
    * @param index
    *           Target
    * @param column
    *           True to check rows, false to check columns
    * @return boolean True if valid; index 0 is always valid
    */
   public boolean isValidIndex(final int index, final boolean column) {
      boolean ret = false;

      if (index < 0) {
         ret = false;
      } else if (index == 0) {
         ret = true;
      } else if (column) {
         ret = index < getRowCount();
      } else {
         ret = index < getColumnCount();
      }

      return ret;
   }

   public int getLayoutWidth() {
      return definition.getLayoutWidth();
   }

   /**
    * The groups of this grid, rows first then columns, as last gathered; refresh gathers them
    * again after the grid's groups changed (e.g. renamed).
    */
   public final class GroupList {
      private final List<GridGroup> groups = new ArrayList<GridGroup>();

      private GroupList() {
         refresh();
      }

      public void refresh() {
         groups.clear();
         for (int i = 0; i < getRowCount(); i++) {
            groups.add(getGroupAt(i, true));
         }
         for (int i = 0; i < getColumnCount(); i++) {
            groups.add(getGroupAt(i, false));
         }
      }

      public List<GridGroup> getGroups() {
         return Collections.unmodifiableList(groups);
      }
   }

   private GroupList groupList;

   /**
    * A state flag of the grid that change commands keep before they change the grid (for undo);
    * off unless set.
    */
   private boolean stateFlag = false;

   boolean getStateFlag() {
      return stateFlag;
   }

   public GroupList getGroupList() {
      if (groupList == null) {
         groupList = new GroupList();
      }
      return groupList;
   }

   /**
    * Recomputes the layout: the cells are placed, then the label areas and overall size are
    * computed (as setRect does after new bounds).
    */
   public void updateLayout() {
      positionCells();
      layoutCells();
   }

   /**
    * Places the cells again once a subclass has adjusted the size computed by updateLayout.
    */
   void finishLayout() {
      positionCells();
   }

   public int getRowGroupCount() {
      return definition.getRowCount();
   }

   public int getColumnGroupCount() {
      return definition.getColumnCount();
   }

   public GridRow getRow(final int index) {
      return definition.getRow(index);
   }

   public GridColumn getColumn(final int index) {
      return definition.getColumn(index);
   }

   int getRowLabelsCount() {
      return definition.getRowLabelsCount();
   }

   int getLevelCount() {
      return definition.getLevelCount();
   }

   boolean isLabelled() {
      return definition.isLabelled();
   }

   boolean isDetailed() {
      return definition.isDetailed();
   }

   public boolean hasBorder() {
      GridStyle style = definition.getStyle();
      assert style != null;

      return style.isShowBorder();
   }

   void setBorderVisible(final boolean flag) {
      GridStyle style = definition.getStyle();
      assert style != null;

      style.setShowBorder(flag);
   }

   public boolean isFilled() {
      GridStyle style = definition.getStyle();
      assert style != null;

      return style.isShaded();
   }

   void setFilled(final boolean flag) {
      GridStyle style = definition.getStyle();
      assert style != null;

      style.setShaded(flag);
   }

   void setBackgroundColor(final Color color) {
      GridStyle style = definition.getStyle();
      assert style != null;

      style.setBackgroundColor(color);
   }

   Color getBackgroundColor() {
      GridStyle style = definition.getStyle();
      assert style != null;

      return style.getBackgroundColor();
   }

   /**
    * @return int Computed during layout
    */
   public int getRowLabelsWidth() {
      return rowLabelsWidth;
   }

   /**
    * @return int Computed during layout
    */
   public int getColumnLabelsHeight() {
      return columnLabelsHeight;
   }

   /**
    * @return int Maximum rows area height
    */
   public abstract int getAvailableRowsHeight();

   /**
    * @return int Maximum columns area width
    */
   public abstract int getAvailableColumnsWidth();

   public boolean isHighlighted() {
      GridStyle style = definition.getStyle();
      assert style != null;

      return style.isHighlighted();
   }

   void setHighlighted(final boolean flag) {
      GridStyle style = definition.getStyle();
      assert style != null;

      style.setHighlighted(flag);
   }

   public boolean isItalic() {
      GridStyle style = definition.getStyle();
      assert style != null;

      return style.isItalic();
   }

   void setItalic(final boolean flag) {
      GridStyle style = definition.getStyle();
      assert style != null;

      style.setItalic(flag);
   }

   public boolean isUnderlined() {
      GridStyle style = definition.getStyle();
      assert style != null;

      return style.isUnderlined();
   }

   void setUnderlined(final boolean flag) {
      GridStyle style = definition.getStyle();
      assert style != null;

      style.setUnderlined(flag);
   }

   public boolean isStrikeout() {
      GridStyle style = definition.getStyle();
      assert style != null;

      return style.isStrikeout();
   }

   void setStrikeout(final boolean flag) {
      GridStyle style = definition.getStyle();
      assert style != null;

      style.setStrikeout(flag);
   }

   public boolean hasColumnLabels() {
      GridStyle style = definition.getStyle();
      assert style != null;

      return definition.hasColumnLabels();
   }

   public boolean hasRowLabels() {
      GridStyle style = definition.getStyle();
      assert style != null;

      return definition.hasRowLabels();
   }

   /**
    * @return int Always -1
    */
   int getIndent() {
      return -1;
   }

   /**
    * @param indent
    *           Ignored
    */
   void setIndent(final int indent) {
   }

   void setWrapped(final boolean flag) {
      GridStyle style = definition.getStyle();
      assert style != null;

      style.setWrapped(flag);
   }

   public boolean isWrapped() {
      GridStyle style = definition.getStyle();
      assert style != null;

      return style.isWrapped();
   }

   void setAligned(final boolean flag) {
      GridStyle style = definition.getStyle();
      assert style != null;

      style.setAligned(flag);
   }

   public boolean isAligned() {
      GridStyle style = definition.getStyle();
      assert style != null;

      return style.isAligned();
   }

   void setFitted(final boolean flag) {
      GridStyle style = definition.getStyle();
      assert style != null;

      style.setFitted(flag);
   }

   public boolean isFitted() {
      GridStyle style = definition.getStyle();
      assert style != null;

      return style.isFitted();
   }

   /**
    * True when the grid is fitted to the full width of its section (the style's fitted flag).
    */
   public boolean isFullWidth() {
      return isFitted();
   }

   void setGrouped(final boolean flag) {
      GridStyle style = definition.getStyle();
      assert style != null;

      style.setGrouped(flag);
   }

   public boolean isGrouped() {
      GridStyle style = definition.getStyle();
      assert style != null;

      return style.isGrouped();
   }

   void setSpacing(final int amount) {
      GridStyle style = definition.getStyle();
      assert style != null;

      style.setSpacing(amount);
   }

   public int getSpacing() {
      GridStyle style = definition.getStyle();
      assert style != null;

      return style.getSpacing();
   }

   void setGap(final int amount) {
      GridStyle style = definition.getStyle();
      assert style != null;

      style.setGap(amount);
   }

   public int getGap() {
      GridStyle style = definition.getStyle();
      assert style != null;

      return style.getGap();
   }

   public GridObjectFormattingOptions getFormattingOptions() {
      GridStyle style = definition.getStyle();
      assert style != null;

      return style.getFormattingOptions();
   }

   void setFormattingOptions(final GridObjectFormattingOptions go) {
      GridStyle style = definition.getStyle();
      assert style != null;

      style.setFormattingOptions(go);
   }

   List getTextFormats() {
      GridStyle style = definition.getStyle();
      assert style != null;

      return style.getHeaderFormats();
   }

   List getObjectFormats() {
      GridStyle style = definition.getStyle();
      assert style != null;

      return style.getFieldFormats();
   }

   List getCellFormats() {
      GridStyle style = definition.getStyle();
      assert style != null;

      return style.getObjectFormats();
   }

   void setTextFormats(final List<TextandFieldLabelInGridFormat> list) {
      GridStyle style = definition.getStyle();
      assert style != null;

      style.setHeaderFormats(list);
   }

   void setFieldFormats(final List<TextandFieldLabelInGridFormat> list) {
      GridStyle style = definition.getStyle();
      assert style != null;

      style.setFieldFormats(list);
   }

   void setObjectFormats(final List<ObjectInGridFormatOptions> list) {
      GridStyle style = definition.getStyle();
      assert style != null;

      style.setObjectFormats(list);
   }

   public int getRowHeight(final int index) {
      return definition.getRowLevelStart(index);
   }

   public int getColumnWidth(final int index) {
      return definition.getRowLevelSize(index);
   }

   public int getRowGroupValue() {
      return definition.getRowLevelCount();
   }

   public int getColumnGroupValue(final int index) {
      return definition.getColumnLevelStart(index);
   }

   public int getRowSize(final int index) {
      return definition.getColumnLevelSize(index);
   }

   public int getCellSpanAt() {
      return definition.getColumnLevelCount();
   }

   public int getRowOffset(final int index) {
      return definition.getRowLevel(index);
   }

   public int getColumnOffset(final int index) {
      return definition.getColumnLevel(index);
   }

   /**
    * Expose object format for specific cell.
    * 
    * @param cell
    *           Target
    * @return ObjectInGridFormatOptions Match, or null if there are no formats
    */
   ObjectInGridFormatOptions getObjectFormat(final GridCell cell) {
      GridStyle style = definition.getStyle();
      assert style != null;

      List list = style.getObjectFormats();
      // Returns null when there are no formats, before the cell is looked at.
      if (list.size() == 0) {
         return null;
      }
      GridRow gridRow = cell.getRow();
      assert gridRow != null;
      // 0xFFFFFFFF is -1 as an int. It stays -1 when the cell's row is not found and is passed on
      // as (short) -1.
      int n = 0xFFFFFFFF;
      int j = getRowCount();
      for (int i = 0; i < j; i++) {
         if (definition.getRow(i).equals(gridRow)) {
            n = i;
            break;
         }
      }

      GridColumn gridColumn = cell.getColumn();
      assert gridColumn != null;
      int m = 0xFFFFFFFF;
      j = getColumnCount();
      for (int i = 0; i < j; i++) {
         if (getColumnAt(i).equals(gridColumn)) {
            m = i;
            break;
         }
      }

      // The indexes must stay below 256 for find. A -1 from a missing row or column also passes
      // these asserts.
      assert n < 256;
      assert m < 256;

      return ObjectInGridFormatOptions.getFormatOptionsAt((short) n, (short) m, list);
   }

   void bindField(final FieldDefinition fd, final FieldObject fb) {
      definition.refreshFieldObject(fd, fb);
   }

   /**
    * Set each row's and column's padding from the margins of its contained
    * objects.
    */
   protected void adjustRowColumnPadding() {
      int n, k;
      int ret = 0;

      int max = definition.getRowCount();
      for (int row = 0; row < max; row++) {
         // n is the largest top inset and k the largest bottom inset among the row's field, label
         // and cell fields. Both start at 0, so negative insets never count.
         n = k = 0;
         GridRow gr = definition.getRow(row);
         assert gr != null;

         final FieldObject rowObject = gr.getFieldObject();
         if (rowObject != null) {
            final TwipRect size = rowObject.getRect();
            final TwipRect offset = rowObject.getRect().shrinkBy(rowObject.getMargins());

            n = Math.max(n, offset.top - size.top);
            k = Math.max(k, size.bottom - offset.bottom);
         }
         final TextObject rowLabel = gr.getTextObject();
         if (rowLabel != null) {
            final TwipRect size = rowLabel.getRect();
            final TwipRect offset = rowLabel.getRect().shrinkBy(rowLabel.getMargins());
            n = Math.max(n, offset.top - size.top);
            k = Math.max(k, size.bottom - offset.bottom);
         }

         final int cells = gr.getCellCount();
         for (int s = 0; s < cells; s++) {
            final GridCell cell = gr.getCell(s);
            assert cell != null;

            final int limit = cell.getFieldCount();
            for (int o = 0; o < limit; o++) {
               final FieldObject fb = cell.getFieldObject(o);
               assert fb != null;

               final TwipRect size = fb.getRect();
               final TwipRect offset = fb.getRect().shrinkBy(fb.getMargins());

               n = Math.max(n, offset.top - size.top);
               k = Math.max(k, size.bottom - offset.bottom);
            }
         }

         // Padding is the mean of the two, rounded down. Insets of 30 and 45 give (30 + 45) / 2 =
         // 37.
         ret = (n + k) / 2;
         gr.setVerticalPadding(ret);
      }

      max = definition.getColumnCount();
      for (int column = 0; column < max; column++) {
         n = k = 0;
         final GridColumn gc = definition.getColumn(column);
         assert gc != null;

         final FieldObject colObject = gc.getFieldObject();
         if (colObject != null) {
            final TwipRect size = colObject.getRect();
            final TwipRect offset = colObject.getRect().shrinkBy(colObject.getMargins());

            // Columns use the left and right insets in the same way.
            n = Math.max(n, offset.left - size.left);
            k = Math.max(k, size.right - offset.right);
         }
         final TextObject colLabel = gc.getTextObject();
         if (colLabel != null) {
            final TwipRect size = colLabel.getRect();
            final TwipRect offset = colLabel.getRect().shrinkBy(colLabel.getMargins());

            n = Math.max(n, offset.left - size.left);
            k = Math.max(k, size.right - offset.right);
         }

         final int cells = gc.getCellCount();
         for (int h = 0; h < cells; h++) {
            final GridCell cell = gc.getCell(h);
            assert cell != null;

            final int limit = cell.getFieldCount();
            for (int l = 0; l < limit; l++) {
               final FieldObject fb = cell.getFieldObject(l);
               assert fb != null;

               final TwipRect size = fb.getRect();
               final TwipRect offset = fb.getRect().shrinkBy(fb.getMargins());

               n = Math.max(n, offset.left - size.left);
               k = Math.max(k, size.right - offset.right);
            }
         }

         gc.setHorizontalPadding((n + k) / 2);
      }
   }

   /**
    * @return TwipPoint Size of the row and column label areas
    */
   TwipPoint getLabelAreaPoint() {
      return new TwipPoint(rowLabelsWidth, columnLabelsHeight);
   }

   /**
    * @return TwipSize Size of this object
    */
   TwipSize getObjectSize() {
      return getSize();
   }

   /**
    * Check whether a row, column or cell contains the object.
    * 
    * @param object
    *           Object to look for
    * @return boolean True if found
    */
   boolean containsObject(final ReportObject object) {
      // Rows are searched first, then columns, then cells, and the first hit returns.
      int i = definition.getRowCount();

      for (int j = 0; j < i; j++) {
         final GridRow gridRow = definition.getRow(j);
         assert gridRow != null;

         if (gridRow.containsObject(object)) {
            return true;
         }
      }

      i = definition.getColumnCount();
      for (int k = 0; k < i; k++) {
         final GridColumn gridColumn = definition.getColumn(k);
         assert gridColumn != null;

         if (gridColumn.containsObject(object)) {
            return true;
         }
      }

      i = definition.getCellCount();
      for (int l = 0; l < i; l++) {
         final GridCell gridCell = definition.getCell(l);
         assert gridCell != null;

         if (gridCell.containsObject(object)) {
            return true;
         }
      }

      return false;
   }

   /**
    * @param rect
    *           Target bounds
    */
   @Override
   void setRect(final TwipRect rect) {
      super.setRect(rect);

      // Bounds are set first, then cells are positioned using the previous label sizes, and only
      // then does layout recompute those sizes.
      positionCells();
      layoutCells();
   }

   /**
    * Find the smallest non-zero row height.
    * 
    * @return int Height in twips
    */
   int getMinRowHeight() {
      // Rows of zero height are skipped. Integer.MAX_VALUE is returned when there are no rows or
      // every row has zero height.
      int ret = Integer.MAX_VALUE;

      int max = definition.getRowCount();
      for (int num = 0; num < max; num++) {
         GridRow row = definition.getRow(num);
         assert row != null;

         int cellHeight = row.getSize().getHeight();
         if (ret > cellHeight && cellHeight != 0) {
            ret = cellHeight;
         }
      }

      return ret;
   }

   /**
    * The field a grid formula names by its unique name.
    */
   public RFCFieldDefinition getField(final String uniqueFieldName) {
      return definition.findField(uniqueFieldName);
   }

   /**
    * Lays the grid out again after its rows, columns or fields changed.
    */
   void invalidate() {
      layoutCells();
   }

   /**
    * Compute label areas and the overall size.
    */
   void layoutCells() {
      // A grid without rows or columns keeps its previous objectSize and label sizes.
      if (definition.getRowCount() == 0 || definition.getColumnCount() == 0) {
         return;
      }

      // Padding is recomputed from the contained objects' margins before any row or column updates
      // its size.
      adjustRowColumnPadding();

      final int rowCount = definition.getRowCount();
      for (int g = 0; g < rowCount; g++) {
         GridRow row = definition.getRow(g);
         assert row != null;
         row.computeSize();
      }
      final int columnCount = definition.getColumnCount();
      for (int i3 = 0; i3 < columnCount; i3++) {
         GridColumn col = definition.getColumn(i3);
         assert col != null;
         col.computeSize();
      }

      // Cell area size including the right and bottom borders
      int j2 = definition.getColumn(columnCount - 1).getSize().cy;
      // The cell area takes its width from the last row's cell size plus the right border, and its
      // height from the last column's cell size plus the bottom border. The label areas are added
      // at the end.
      int k2 = definition.getRow(rowCount - 1).getSize().cx + getLineWidth(LineInGridType.cellsRightBorder);

      j2 = j2 + getLineWidth(LineInGridType.cellsBottomBorder);
      setSize(new TwipSize(k2, j2));

      int p = definition.getRowLevelCount();
      // Without row levels or column levels, objectSize stays at the cell-area size and the label
      // sizes keep their earlier values.
      if (p == 0) {
         return;
      }
      int l2 = definition.getRowLevelSize(p - 1);
      assert l2 > 0;
      int l3 = definition.getColumnLevelCount();
      if (l3 == 0) {
         return;
      }
      int id = definition.getColumnLevelSize(l3 - 1);
      assert id > 0;

      GridStyle style = definition.getStyle();
      assert style != null;

      // With fitted rows, the rows of the last row level (from getRowLevelStart onward) share one
      // label column. Each row's share steps down by spacing.
      if (style.isFitted()) {
         int i1 = style.getSpacing();
         int l5 = 0;
         int rows = definition.getRowLevelCount();
         int i4 = 0;
         assert rows > 0;
         if (rows != 0) {
            i4 = definition.getRowLevelStart(rows - 1);
         }
         for (int n1 = i4; n1 < definition.getRowCount(); n1++) {
            GridRow row = definition.getRow(n1);
            assert row != null;
            int labelWidth = row.getTextWidth();
            // A zero label width is only expected for a CrossTabObject's first, nested row. The
            // style's default label width is used when it is set; otherwise the label gets one
            // inch (1440 twips) and that becomes the default.
            if (labelWidth == 0) {
               assert this instanceof CrossTabObject && n1 == 0 && row.isNested(n1);
               if (style.getDefaultLabelWidth() > 0) {
                  labelWidth = style.getDefaultLabelWidth() + 2 * row.getHorizontalMargin()
                        + 2 * row.getHorizontalBorder();
                  row.setLabelLeftInset(labelWidth);
               } else {
                  row.getTextObject().setWidth(TWIPS_PER_INCH);
                  labelWidth = row.computeLabelWidth();
                  style.setDefaultLabelWidth(TWIPS_PER_INCH);
               }
            }
            // l5 ends as the largest label width plus its step. With spacing 720 and label widths
            // 1000 and 500, that is max(1000 + 0, 500 + 720) = 1220.
            if (labelWidth + i1 * (n1 - i4) > l5) {
               l5 = labelWidth + i1 * (n1 - i4);
            }
         }
         int o1 = 0;
         for (int l4 = i4; l4 < definition.getRowCount(); l4++) {
            GridRow row = definition.getRow(l4);
            assert row != null;
            o1 += row.getSize().getHeight();
            row.setLabelSpanHeight(row.getSize().getHeight());
            // Each row gets the shared width minus its own step, so the example above gives 1220
            // and 1220 - 720 = 500.
            row.setLabelAreaWidth(l5 - i1 * (l4 - i4));
            // Every row label except a CrossTabObject's first is set to width 0 here.
            if (l4 != 0 || !(this instanceof CrossTabObject)) {
               TextObject rowLabel = row.getTextObject();
               if (rowLabel != null) {
                  rowLabel.setWidth(0);
               }
            }
         }
         assert i4 < definition.getRowCount();
         // The span of the last level's rows is their heights plus one horizontal line between
         // each pair. Three rows of 300 with lines of 15 give 900 + 30 = 930.
         int totalHeight = o1 + getLineWidth(LineInGridType.cellsHorizontalLines) * (definition.getRowCount() - i4 - 1);
         int k4 = getLineWidth(LineInGridType.rowLabelsVerticalLines);
         // Rows before the last level are walked outward. Each one widens the label area by a
         // vertical line and its own label width, and spans the full height computed above.
         for (int k1 = i4; k1 > 0; k1--) {
            GridRow row = definition.getRow(k1 - 1);
            l5 += k4 + row.getTextWidth();
            row.setLabelAreaWidth(l5);
            row.setLabelSpanHeight(totalHeight);
            TextObject rowLabel = row.getTextObject();
            if (rowLabel != null) {
               rowLabel.setWidth(0);
            }
         }
         rowLabelsWidth = l5;

      } else {

         int height = 0;
         int labelsWidth = 0;
         int inset = 0;
         int m1 = getLineWidth(LineInGridType.cellsHorizontalLines);
         int l6 = getLineWidth(LineInGridType.rowLabelsVerticalLines);
         int i5 = 0;
         // When not fitted, rows are walked from the last one upward. The span height and the
         // label-column width accumulate from the rows already visited.
         for (int l = rowCount; l > 0; l--) {
            GridRow row = definition.getRow(l - 1);
            assert row != null;
            height += row.getSize().getHeight();
            row.setLabelSpanHeight(height);
            // Only the first l2 - 1 rows visited add a horizontal line to the span height, where
            // l2 is the size of the last row level.
            if (i5 < l2 - 1) {
               i5++;
               height += m1;
            }
            if (!row.isNested(l - 1)) {
               inset = 0;
               row.setLabelLeftInset(inset);
               row.setLabelAreaWidth(labelsWidth);
            } else if (rowCount > 1) {
               row.setLabelLeftInset(inset);
               row.setLabelAreaWidth(labelsWidth);
            }
            labelsWidth += row.getTextWidth();
            inset += row.getTextWidth();
            if (row.isNested(l - 1)) {
               inset += l6;
            }
            // No vertical line is added after the last row, nor after a CrossTabObject's first
            // row.
            if (l != rowCount && (!(this instanceof CrossTabObject) || l != 1)) {
               labelsWidth += l6;
            }
         }

         // If no row contributed a label width, the first row's label width plus twice its margin
         // and twice its border is used. In that case row 0 must have a label.
         if (labelsWidth == 0 && rowCount > 0) {
            labelsWidth = definition.getRow(0).getLabel().getWidth() + (2 * definition.getRow(0).getHorizontalMargin()
                  + 2 * definition.getRow(0).getHorizontalBorder());
            definition.getRow(0).setLabelAreaWidth(labelsWidth);
         }

         rowLabelsWidth = labelsWidth;

      }
      // Both left borders count toward the row label width used for positioning and for the total
      // size.
      rowLabelsWidth += getLineWidth(LineInGridType.rowLabelsLeftBorder);
      rowLabelsWidth += getLineWidth(LineInGridType.columnLabelsLeftBorder);
      int h1 = 0;
      int width = 0;
      int inset = 0;
      int l1 = getLineWidth(LineInGridType.cellsVerticalLines);
      int j1 = getLineWidth(LineInGridType.columnLabelsHorizontalLines);
      int k6 = 0;
      // Grouped columns mirror the fitted-row branch, using gap instead of spacing and label
      // heights instead of widths.
      if (style.isGrouped()) {
         int i9 = 0;
         int pads = 0;
         assert l3 > 0;
         if (l3 != 0) {
            pads = definition.getColumnLevelStart(l3 - 1);
         }
         int k9 = definition.getColumnCount();
         int n5 = pads;
         // With column labels shown, the gap is counted from the second column at the earliest. n5
         // is at least 1, and Math.max(0, ...) stops column 0 from getting a negative step. With
         // gap 180, pads 0 and labels shown, columns 0, 1 and 2 step by 0, 0 and 180.
         if (hasColumnLabels()) {
            n5 = Math.max(1, pads);
         }

         for (int j7 = pads; j7 < k9; j7++) {
            GridColumn col = definition.getColumn(j7);
            assert col != null;
            int k7 = col.getTextHeight();
            // As with rows, a zero label height is only expected for a CrossTabObject's first,
            // nested column. The computed height is also stored as that column's top inset.
            if (k7 == 0) {
               assert this instanceof CrossTabObject && j7 == 0 && col.isNested(j7);
               k7 += col.computeLabelHeight();
               col.setLabelTopInset(k7);
            }
            k7 += Math.max(0, style.getGap() * (j7 - n5));
            if (k7 > i9) {
               i9 = k7;
            }
         }
         int l9 = 0;
         for (int k8 = pads; k8 < definition.getColumnCount(); k8++) {
            GridColumn col = definition.getColumn(k8);
            assert col != null;
            int i10 = col.getSize().getWidth();
            l9 += i10;
            col.setLabelSpanWidth(i10);
            col.setLabelAreaHeight(i9 - Math.max(0, style.getGap() * (k8 - n5)));
            if (k8 != 0 || !(this instanceof CrossTabObject)) {
               TextObject colLabel = col.getTextObject();
               if (colLabel != null) {
                  colLabel.setHeight(0);
               }
            }
         }
         assert pads < definition.getColumnCount();
         int totalWidth = l9 + getLineWidth(LineInGridType.cellsVerticalLines)
               * (definition.getColumnCount() - pads - 1);
         int j10 = getLineWidth(LineInGridType.columnLabelsHorizontalLines);
         for (int i8 = pads; i8 > 0; i8--) {
            GridColumn col = definition.getColumn(i8 - 1);
            i9 += j10 + col.getTextHeight();
            col.setLabelAreaHeight(i9);
            col.setLabelSpanWidth(totalWidth);
            TextObject textObject = col.getTextObject();
            if (textObject != null) {
               textObject.setHeight(0);
            }
         }
         h1 = i9;

      } else {

         // column labels
         for (int j5 = columnCount; j5 > 0; j5--) {
            GridColumn col = definition.getColumn(j5 - 1);
            assert col != null;
            width += col.getSize().getWidth();
            col.setLabelSpanWidth(width);
            // id is the size of the last column level. Only the first id - 1 columns visited add a
            // vertical line to the span width.
            if (k6 < id - 1) {
               k6++;
               width += l1;
            }
            if (!col.isNested(j5 - 1)) {
               inset = 0;
               col.setLabelTopInset(inset);
               col.setLabelAreaHeight(h1);
            } else if (columnCount > 1) {
               col.setLabelTopInset(inset);
               col.setLabelAreaHeight(h1);
            }
            h1 += col.getTextHeight();
            inset += col.getTextHeight();
            if (col.isNested(j5 - 1)) {
               inset += j1;
            }
            // No horizontal line is added after the last column, nor after a CrossTabObject's
            // first column.
            if (j5 != columnCount && (!(this instanceof CrossTabObject) || j5 != 1)) {
               h1 += j1;
            }
         }
      }
      // This is the same fallback as for rows, so column 0 must have a label here.
      if (h1 == 0 && columnCount > 0) {
         h1 = definition.getColumn(0).getLabel().getHeight() + (2 * definition.getColumn(0).getVerticalMargin()
               + 2 * definition.getColumn(0).getVerticalBorder());
         definition.getColumn(0).setLabelAreaHeight(h1);
      }
      // The top and bottom borders are part of the column label height.
      columnLabelsHeight = h1 + getLineWidth(LineInGridType.columnLabelsTopBorder)
            + getLineWidth(LineInGridType.columnLabelsBottomBorder);
      // fix box size now that the label areas are known
      setSize(new TwipSize(getSize().cx + rowLabelsWidth, getSize().cy + columnLabelsHeight));
   }

   /**
    * Position the rows and columns and their labels, in stored or reversed
    * order.
    */
   protected void positionCells() {
      // This uses rowLabelsWidth and columnLabelsHeight as they currently stand, from the last
      // layoutCells or from loading. setBounds calls this before layoutCells, so positions follow
      // the previous label sizes.
      TwipPoint labelsOrigin = getLabelAreaPoint();
      TwipPoint pt = getPosition();
      TwipPoint startColumnPos = labelsOrigin.addOffset(pt.x, pt.y);
      int y;
      TwipPoint startRowPos;
      int maxRowStrip;
      TwipPoint startUpperLeft;

      // Fixup Y location based on order
      y = startColumnPos.y;
      startUpperLeft = new TwipPoint(startColumnPos.x, startColumnPos.y);
      maxRowStrip = definition.getRowLevelCount() - 1;
      // Row labels start one column-labels-left-border width to the left of the cell area.
      startRowPos = startUpperLeft
            .addXOffset(-1 * getLineWidth(LineInGridType.columnLabelsLeftBorder));
      GridStyle style = definition.getStyle();
      assert style != null;
      boolean coOrder = style.isWrapped();
      int max = definition.getRowCount();
      // Rows are placed from the last stored row to the first, unless the style is wrapped; then
      // stored order is used.
      for (int n = 0; n < max; n++) {
         int i = max - n - 1;
         if (coOrder) {
            i = n;
         }
         GridRow row = definition.getRow(i);
         assert row != null;

         row.setY(y);
         row.setX(startColumnPos.x);
         int rowStrip = definition.getRowLevel(i);
         // && binds tighter than ||. A label follows its row's own y when the style is wrapped, or
         // when it is fitted and the row is in the last row level. Otherwise all labels share the
         // corner point.
         if (style.isFitted() && rowStrip == maxRowStrip || coOrder) {
            row.setLabelPosition(new TwipPoint(startRowPos.x, y));
         } else {
            row.setLabelPosition(startRowPos);
         }
         int cellHeight = row.getSize().getHeight();
         y += cellHeight;
         // Zero-height rows take no horizontal line, so they occupy no vertical space at all.
         if (cellHeight != 0) {
            y += getLineWidth(LineInGridType.cellsHorizontalLines);
         }
      }

      // Fixup X location based on order
      int x = startColumnPos.x;
      startUpperLeft = new TwipPoint(startColumnPos.x, startColumnPos.y);
      maxRowStrip = definition.getColumnLevelCount() - 1;
      startRowPos = startUpperLeft
            .addYOffset(-getLineWidth(LineInGridType.columnLabelsBottomBorder));
      // Columns use aligned for order and grouped for label placement, just as rows use wrapped
      // and fitted.
      coOrder = style.isAligned();
      max = definition.getColumnCount();
      for (int n = 0; n < max; n++) {
         int i = max - n - 1;
         if (coOrder) {
            i = n;
         }
         GridColumn col = definition.getColumn(i);
         assert col != null;
         col.setX(x);
         col.setY(startColumnPos.y);
         int rowStrip = definition.getColumnLevel(i);
         if (style.isGrouped() && rowStrip == maxRowStrip || coOrder) {
            col.setLabelPosition(new TwipPoint(x, startRowPos.y));
         } else {
            col.setLabelPosition(startRowPos);
         }
         int cellWidth = col.getSize().getWidth();
         x += cellWidth;
         if (cellWidth != 0) {
            x += getLineWidth(LineInGridType.cellsVerticalLines);
         }
      }

      // origin records the position used for this layout, and saveRecord and saveContents store
      // it.
      origin = pt;
   }

   /**
    * @param map
    *           Report document
    */
   void refreshLayoutFor(final ReportDocument map) {
      refreshLayout(map, false);
   }

   /**
    * @param map
    *           Report document
    * @param lockable
    *           Unused
    */
   void refreshLayout(final ReportDocument map, final boolean lockable) {
      layoutCells();
   }

   void resetState() {
      definition.resetLayouts();
   }

   /**
    * Expose current width of a specific line.
    * 
    * @param type
    *           Key
    * @return int Current width in TWIP, or 0 without border
    */
   public int getLineWidth(final LineInGridType type) {
      GridStyle style = definition.getStyle();
      assert style != null;

      int ret = 0;
      // Without a border every line width is 0, whatever the formatting options hold. Every line
      // term in layout and positioning then drops out.
      if (!style.isShowBorder()) {
         return ret;
      }

      return style.getFormattingOptions().getLineWidth(type);
   }

   /**
    * @param type
    *           Target line
    * @return boolean True if the style has that line
    */
   public boolean hasLine(final LineInGridType type) {
      GridStyle style = definition.getStyle();
      assert style != null;

      return style.getFormattingOptions().isLineVisible(type);
   }

   /**
    * Apply a size change to the row or column holding the object.
    * 
    * @param column
    *           True for rows, false for columns
    * @param object
    *           Resized item
    * @param rect
    *           Target rect
    * @return int Index of the matching row or column, or -1
    */
   int findIndexOfObject(final boolean column, final ReportObject object,
         final TwipRect rect) {
      GridStyle style = definition.getStyle();
      assert style != null;

      // These deltas use the object's current size and must be taken before the object is resized
      // below.
      int changeY = rect.getHeight() - object.getSize().getHeight();
      int changeX = rect.getWidth() - object.getSize().getWidth();
      int i = -1;
      boolean aligned = false;
      int numIndexes = 0;

      // Rows count as aligned when the style is fitted, and columns when it is grouped. This
      // mirrors the branches in layoutCells.
      if (column) {
         aligned = style.isFitted();
         numIndexes = definition.getRowCount();
      } else {
         aligned = style.isGrouped();
         numIndexes = definition.getColumnCount();
      }

      boolean growable = false;

      for (int j = 0; j < numIndexes; j++) {
         GridGroup grid = null;
         if (column) {
            grid = definition.getRow(j);
         } else {
            grid = definition.getColumn(j);
         }
         assert grid != null;

         // The match is by identity, not equals, against the group's field object and then its
         // label.
         if (object == grid.getFieldObject()) {
            growable = true;
            i = j;

            if (column) {
               object.setWidth(rect.getWidth());
            } else {
               object.setHeight(rect.getHeight());
            }

            if (aligned) {
               if (column) {
                  grid.setFixedHeight(rect.getHeight());
               } else {
                  grid.setFixedWidth(rect.getWidth());
               }

               layoutCells();
            }

            break;

         } else if (object == grid.getLabel()) {
            growable = true;
            i = j;

            if (aligned) {
               // In aligned mode only a resize of the first label is applied. For row 0, its width
               // also becomes the style's default label width, which layoutCells uses for rows
               // whose label width is 0.
               if (i == 0) {
                  if (column) {
                     object.setWidth(rect.getWidth());
                     style.setDefaultLabelWidth(rect.getWidth());
                     grid.setFixedHeight(rect.getHeight());
                  } else {
                     object.setHeight(rect.getHeight());
                     grid.setFixedWidth(rect.getWidth());
                  }

                  layoutCells();
               }
            } else {
               // With only one row or column the label may take any size
               if (numIndexes == 1) {
                  if (column) {
                     object.setWidth(rect.getWidth());
                     // grid.adjustWidth receives the delta computed before object.setWidth, so it
                     // sees the old-to-new difference.
                     grid.addWidth(changeX);
                  } else {
                     object.setHeight(rect.getHeight());
                     grid.addHeight(changeY);
                  }
               }
            }

            break;

         }
      }

      // i is only ever set together with growable, so -1 means neither a field object nor a label
      // matched.
      if (!growable) {
         i = -1;
      }

      return i;
   }

   /**
    * Create on first use.
    * 
    * @return RowColumnSorter The sorter
    */
   private RowColumnSorter getRowColumnSorter() {
      // Created on first use and then kept for the object's lifetime.
      if (rowColumnSorter == null) {
         rowColumnSorter = new RowColumnSorter();
      }
      return rowColumnSorter;
   }

   /**
    * Create on first use.
    * 
    * @return GroupFieldSorter The sorter
    */
   private GroupFieldSorter getGroupFieldSorter() {
      if (groupFieldSorter == null) {
         groupFieldSorter = new GroupFieldSorter();
      }
      return groupFieldSorter;
   }

   /**
    * Spread a change in size over the fields of a range of rows or columns.
    * 
    * @param column
    *           True for rows, false for columns
    * @param start
    *           First one
    * @param end
    *           Last one
    * @param value
    *           Change in size
    */
   private void distributeSpace(final boolean column, final int start, final int end,
         final int value) {
      GridGroup group = null;
      if (column) {
         group = definition.getRow(start);
      } else {
         group = definition.getColumn(start);
      }

      // An empty start group leaves every field unchanged and nothing is divided.
      if (group.getCellCount() <= 0) {
         return;
      }

      int inLevel = 0;
      int totalHeightChange = 0;
      int totalWidthChange = 0;
      List sorted;
      // Groups are visited from smallest to largest. Collections.sort is stable, so equal sizes
      // keep their index order, and the last fields visited absorb whatever the earlier ones left
      // over.
      if (column) {
         sorted = getRowColumnSorter().getRowsSortedByHeight(start, end);
         totalHeightChange = value;
      } else {
         sorted = getRowColumnSorter().getColumnsSortedByWidth(start, end);
         totalWidthChange = value;
      }

      GridCell cell = group.getCell(inLevel);
      // The number of fields per group comes from the start group's first cell. Every group in the
      // range must have at least this many fields in its first cell, or sortedObjects.get(j)
      // fails.
      int objectsPerGroup = cell.getFieldCount();

      // Calculate number of items to offset.
      int itemsToAdjust = objectsPerGroup * (end - start + 1);

      for (int i = 0, max = sorted.size(); i < max; i++) {
         FieldObject fo;
         GridGroup sortedGroup = (GridGroup) sorted.get(i);
         List sortedObjects;

         if (column) {
            sortedObjects = getGroupFieldSorter().getFieldsSortedByX(sortedGroup);
         } else {
            sortedObjects = getGroupFieldSorter().getFieldsSortedByY(sortedGroup);
         }

         for (int j = 0; j < objectsPerGroup; j++) {
            fo = (FieldObject) sortedObjects.get(j);

            // Each field gets the remaining change divided by the number of fields still left, and
            // afterwards the change it actually took is subtracted. Rounding and the minimum-size
            // clamp therefore carry over to later fields. For 100 twips over three fields the
            // shares are 33, then 67 / 2 = 33, then 34 / 1 = 34.
            int widthAdjust = totalWidthChange / itemsToAdjust;
            int heightAdjust = totalHeightChange / itemsToAdjust;

            final TwipRect size = fo.getRect().shrinkBy(fo.getMargins());
            final TwipRect sized = size.growBy(widthAdjust, heightAdjust);

            sortedGroup.setFieldBounds(fo, expandToMinimumSize(sized));

            // This is measured after setFieldBounds because expandToMinimumSize may have given the
            // field more than its share. The real difference, not the planned share, comes off the
            // running totals.
            widthAdjust = fo.getWidth() - size.getWidth();
            heightAdjust = fo.getHeight() - size.getHeight();

            totalWidthChange -= widthAdjust;
            totalHeightChange -= heightAdjust;

            itemsToAdjust--;
         }
      }
   }

   /**
    * Grow the field objects of a range of rows or columns.
    * 
    * @param column
    *           True for rows, false for columns
    * @param start
    *           Target first
    * @param end
    *           Target final
    * @param value
    *           Amount of change
    */
   protected void adjustRange(final boolean column, final int start, final int end,
         final int value) {

      for (int i = start; i <= end; i++) {
         GridGroup group = null;

         if (column) {
            group = definition.getRow(i);
         } else {
            group = definition.getColumn(i);
         }

         assert group != null;

         FieldObject fo = group.getFieldObject();
         if (fo != null) {
            if (column) {
               int size = fo.getWidth() + value;
               // The test is strictly greater. A result of exactly MIN_SIZE_TWIPS (60) or less is
               // not clamped but dropped, and the field keeps its old width.
               if (size > MIN_SIZE_TWIPS) {
                  fo.setWidth(size);
               }
            } else {
               int size = fo.getHeight() + value;
               // The same rule applies to height: a new height of 60 or less is ignored rather
               // than clamped.
               if (size > MIN_SIZE_TWIPS) {
                  fo.setHeight(size);
               }
            }
         }
      }
   }

   /**
    * Place an object into the grid.
    * 
    * @param object
    *           Item being placed
    * @param rect
    *           Position of the item
    * @return boolean True if placed
    */
   boolean placeObject(final ReportObject object, final TwipRect rect) {
      final TwipRect localRect = rect;
      boolean ret = false;
      // The rect is raised to at least 60 x 60 twips before any row or column sees it. Every size
      // change below is measured against this expanded rect.
      final TwipRect adjusted = expandToMinimumSize(localRect);

      final int rowCount = definition.getRowCount();
      for (int i = 0; i < rowCount; i++) {
         GridRow rowValue = definition.getRow(i);
         assert rowValue != null;

         if (rowValue.placeObject(object, adjusted)) {
            ret = true;
            break;
         }
      }
      final int columnCount = definition.getColumnCount();
      for (int i = 0; !ret && i < columnCount; i++) {
         GridColumn columnValue = definition.getColumn(i);
         assert columnValue != null;

         if (columnValue.placeObject(object, adjusted)) {
            ret = true;
            break;
         }
      }
      boolean isField = object instanceof FieldObject;
      boolean adjust = false;
      // The deltas are taken against the object's size before findIndexOfObject resizes it. Taking
      // them after the resize would give zero.
      final int changeY = adjusted.getHeight() - object.getHeight();
      final int changeX = adjusted.getWidth() - object.getWidth();
      GridStyle style = definition.getStyle();
      assert style != null;

      // Look for matching rows
      if (!ret) {
         final boolean rowValue = true;
         int index = findIndexOfObject(rowValue, object, adjusted);
         if (index >= 0) {
            // With fitted rows, findIndexOfObject has already fixed the row height and run
            // layoutCells. The space distribution below is skipped.
            if (style.isFitted()) {
               layoutCells();
               return true;
            }
            adjust = true;
            ret = true;
         }
         if (adjust && changeY != 0) {
            // If field then assume all rows below
            int last = index;
            // A field resized in row 0 affects only row 0. In any later row, the change spreads
            // over that row and every row below it.
            if (isField && index > 0) {
               last = rowCount - 1;
            }
            assert last < rowCount;
            assert index <= last;
            distributeSpace(rowValue, index, last, changeY);
         }
         if (adjust && !isField && changeX != 0 && index >= 0 && rowCount > 1 && (index + 1) < rowCount) {
            int i2 = index + 1;
            // A non-field change in width is split evenly over the rows after the matched one,
            // using integer division. For example, changeX 300 with rowCount 4 and index 0 gives
            // 300 / 3 = 100 per row.
            adjustRange(rowValue, i2, rowCount - 1, changeX / (rowCount - i2));
         }
      }

      // Columns
      if (!ret && !adjust) {
         // Columns are tried only when no row matched the object.
         final boolean rowValue = false;
         int index = findIndexOfObject(rowValue, object, adjusted);
         if (index >= 0) {
            if (style.isGrouped()) {
               layoutCells();
               return true;
            }
            adjust = true;
            ret = true;
         }
         if (adjust && changeX != 0) {
            // If field then assume all columns to right
            int last = index;
            // As with rows, a field in column 0 changes only column 0; in a later column the
            // change covers that column and all to its right.
            if (isField && index > 0) {
               last = columnCount - 1;
            }
            assert last < columnCount;
            assert index <= last;
            distributeSpace(rowValue, index, last, changeX);
         }
         if (adjust && !isField && changeY != 0 && index >= 0 && columnCount > 1 && (index + 1) < columnCount) {
            int i2 = index + 1;
            adjustRange(rowValue, i2, columnCount - 1, changeY / (columnCount - i2));
         }
      }

      // Any placement or resize ends with a full layout. The fitted and grouped paths returned
      // earlier, after their own layout.
      if (ret) {
         layoutCells();
      }

      return ret;
   }

   /**
    * @return boolean True if set in the definition
    */
   boolean hasCaseFlag() {
      return definition.hasFlaggedFormulaDependency();
   }

   /**
    * Collect formulas from the row and column groupings.
    * 
    * @param set
    *           Result set
    * @param totalsInOtherGroups
    *           Passed on to each group
    */
   void collectFormulas(final Set<FormulaFieldDefinitionBase> set,
         final boolean totalsInOtherGroups) {
      // This uses the grouping counts, which are separate from the row and column counts.
      final int i = definition.getGroupRowCount();
      for (int j = 0; j < i; j++) {
         GridGroup row = definition.getGroupRow(j);
         assert row != null;
         row.collectFormulas(set, totalsInOtherGroups);
      }

      final int k = definition.getGroupColumnCount();
      for (int l = 0; l < k; l++) {
         GridGroup column = definition.getGroupColumn(l);
         assert column != null;
         column.collectFormulas(set, totalsInOtherGroups);
      }
   }

   /**
    * Not supported on this object.
    * 
    * @param object
    *           Object
    * @param unk1
    *           Unused
    * @param unk2
    *           Unused
    * @param hOnly
    *           Unused
    * @param rect
    *           Object position
    */
   void onPlace(final ReportObject object, final int unk1, final int unk2,
         final boolean hOnly, final TwipRect rect) {
      assert false;
   }

   /**
    * Collect the fields this object depends on, including rows, columns and
    * cells if the options ask for it.
    * 
    * @param set
    *           Result set
    * @param options
    *           Options
    */
   @Override
   public void collectDependencies(final Set<FieldDefinition> set, final DependencyFieldSetOptions options) {
      super.collectDependencies(set, options);
      // Rows, columns and cell fields are added only when includeChildren is set.
      if (options.includeChildren) {
         collectRowDependencies(set, options);
         collectColumnDependencies(set, options);
         collectCellDependencies(set, options);
      }
   }

   private void collectRowDependencies(final Set<FieldDefinition> set,
         final DependencyFieldSetOptions options) {
      int l = definition.getRowCount();

      for (int i1 = 0; i1 < l; i1++) {
         GridRow row = definition.getRow(i1);
         assert row != null;
         row.collectDependencies(set, options);
      }
   }

   private void collectColumnDependencies(final Set<FieldDefinition> set,
         final DependencyFieldSetOptions options) {
      int l = definition.getColumnCount();

      for (int j1 = 0; j1 < l; j1++) {
         GridColumn col = definition.getColumn(j1);
         assert col != null;
         col.collectDependencies(set, options);
      }
   }

   private void collectCellDependencies(final Set<FieldDefinition> set,
         final DependencyFieldSetOptions options) {
      int l = definition.getCellCount();
      for (int k1 = 0; k1 < l; k1++) {
         GridCell cell = definition.getCell(k1);
         assert cell != null;

         int l2 = cell.getFieldCount();

         for (int i3 = 0; i3 < l2; i3++) {
            FieldObject fobject = cell.getFieldObject(i3);
            assert fobject != null;

            fobject.collectDependencies(set, options);
         }
      }
   }

   /**
    * @return Set The grid parts whose fields include a variable formula
    */
   public Set<gridComponent> getFormulaComponents() {
      final Set<gridComponent> ret = EnumSet.noneOf(gridComponent.class);
      Set<FieldDefinition> set = new HashSet<FieldDefinition>();
      DependencyFieldSetOptions opts = new DependencyFieldSetOptions();

      collectRowDependencies(set, opts);
      addComponentIfVariable(ret, set, gridComponent.ROW);

      // The set is cleared between parts so each part is tested only on its own fields.
      set.clear();
      collectColumnDependencies(set, opts);
      addComponentIfVariable(ret, set, gridComponent.COL);
      set.clear();
      collectCellDependencies(set, opts);
      addComponentIfVariable(ret, set, gridComponent.CELL);
      set.clear();

      return ret;
   }

   /**
    * @param comps
    *           Collected
    * @param set
    *           Fields of one grid part
    * @param component
    *           The grid part
    */
   private void addComponentIfVariable(final Set<gridComponent> comps,
         final Set<FieldDefinition> set, final gridComponent component) {
      for (final FieldDefinition field : set) {
         if (field instanceof FormulaFieldDefinition) {
            final FormulaFieldDefinition defn = (FormulaFieldDefinition) field;
            // One variable formula is enough; the rest of the set is not examined.
            if (defn.isVariableDependent()) {
               comps.add(component);
               return;
            }
         }
      }
   }

   /**
    * Pass on to every contained object.
    */
   @Override
   public void resetCache() {
      super.resetCache();

      // Each row's and column's field and label, and every field in every cell, drop their cached
      // data.
      final int nrows = definition.getRowCount();
      for (int i = 0; i < nrows; i++) {
         final GridRow row = definition.getRow(i);
         assert row != null;

         final FieldObject field = row.getFieldObject();
         if (field != null) {
            field.resetCache();
         }

         final TextObject label = row.getTextObject();
         if (label != null) {
            label.resetCache();
         }
      }

      final int ncols = definition.getColumnCount();
      for (int n = 0; n < ncols; n++) {
         final GridColumn col = definition.getColumn(n);
         assert col != null;

         final FieldObject field = col.getFieldObject();
         if (field != null) {
            field.resetCache();
         }

         final TextObject label = col.getTextObject();
         if (label != null) {
            label.resetCache();
         }
      }

      final int ncells = definition.getCellCount();
      for (int s = 0; s < ncells; s++) {
         final GridCell cell = definition.getCell(s);
         assert cell != null;

         final int o = cell.getFieldCount();
         for (int i = 0; i < o; i++) {
            final FieldObject fieldObject = cell.getFieldObject(i);
            assert fieldObject != null;

            fieldObject.resetCache();
         }
      }
   }

   /**
    * Standard package load or save pair.
    * 
    * @param archive
    *           Target
    * @param context
    *           Report context
    * @throws SaveLoadException
    *            failure with context
    * @throws ArchiveException
    *            total failure
    */
   @Override
   void saveTslv(final ITslvOutputRecordArchive archive, final ReportDefinitionModel context)
         throws SaveLoadException, ArchiveException {
      // Fields are written in the same order that loadRecord reads them. loadRecord accepts a
      // record that ends after the three counts and applies defaults for the style values that
      // follow.
      archive.startRecord(8526, 3072, 2);
      super.saveTslv(archive, context);

      final GridStyle style = definition.getStyle();
      assert style != null;

      archive.storeBoolean(style.isShowBorder());
      archive.storeBoolean(style.isShaded());
      archive.storeColour(style.getBackgroundColor());
      archive.storeInt32(columnLabelsHeight);
      archive.storeInt32(rowLabelsWidth);
      origin.store(archive);
      // displayMode is stored as an unsigned byte here but as an unsigned 16-bit value by
      // saveContents. Each load reads it back the way it was written.
      archive.storeInt8u(displayMode);

      archive.storeBoolean(style.isItalic());
      archive.storeBoolean(style.isHighlighted());
      archive.storeBoolean(style.isStrikeout());
      archive.storeBoolean(style.isUnderlined());

      int cols = definition.getColumnCount();
      int rows = definition.getRowCount();
      int cells = definition.getCellCount();

      // the number of sub objects of each kind
      archive.storeInt16u(cols);
      // The counts are written as unsigned 16-bit values, and loadRecord sizes the definition's
      // lists from them.
      archive.storeInt16u(rows);
      archive.storeInt16u(cells);

      // On load, the values from here on are optional and come in groups: wrapped, aligned and
      // fitted, then spacing, then grouped with gap.
      archive.storeBoolean(style.isWrapped());
      archive.storeBoolean(style.isAligned());
      archive.storeBoolean(style.isFitted());
      archive.storeInt32(style.getSpacing());
      archive.storeBoolean(style.isGrouped());
      archive.storeInt32(style.getGap());

      archive.endRecord();
   }

   /**
    * Store the document name, with the report name appended when it is not the
    * main report.
    * 
    * @param archive
    *           Target
    * @throws SaveLoadException
    *            failure with context
    * @throws ArchiveException
    *            total failure
    */
   public void saveDocumentName(final IOutputArchive archive) throws SaveLoadException,
         ArchiveException {
      ReportDocument doc = getDefinition().getReportDocument();
      String name = "";
      // For example, title "Sales" in a subreport named "Detail" gives "Sales + Detail". The file
      // path is used only when the whole name is empty, which a subreport never reaches because of
      // the " + " part.
      if (!doc.isRoot()) {
         name = " + " + doc.getReportName();
      }
      name = doc.getTitle() + name;
      if (name.length() == 0) {
         name = doc.getFilePath();
      }
      archive.storeString(name);
   }

   /**
    * Standard package load or save pair.
    * 
    * @param archive
    *           Target
    * @param context
    *           Report context
    * @throws SaveLoadException
    *            failure with context
    * @throws ArchiveException
    *            total failure
    */
   @Override
   void saveReferences(final ITslvOutputRecordArchive archive, final ReportDefinitionModel context)
         throws SaveLoadException, ArchiveException {
      super.saveReferences(archive, context);

      GridStyle style = definition.getStyle();
      assert style != null;

      // Formatting options are written before the children. The children go columns, then rows,
      // then cells, and their numbers equal the counts stored by saveRecord. Written as records
      // (8684 .. 8685), which loadTslvWithSection reads back with loadRecords.
      style.getFormattingOptions().saveRecords(archive);

      // save subobjects

      int cols = definition.getColumnCount();
      int rows = definition.getRowCount();
      int cells = definition.getCellCount();

      for (int i = 0; i < cols; ++i) {
         GridColumn column = definition.getColumn(i);
         assert column != null;
         column.saveRecord(archive, context);
      }
      for (int i = 0; i < rows; ++i) {
         GridRow row = definition.getRow(i);
         assert row != null;
         row.saveRecord(archive, context);
      }
      for (int i = 0; i < cells; ++i) {
         GridCell cell = definition.getCell(i);
         assert cell != null;
         cell.writeRecord(archive, context);
      }
   }

   /**
    * Standard package load or save pair.
    * 
    * @param archive
    *           Source
    * @param context
    *           Report context
    * @throws SaveLoadException
    *            failure with context
    * @throws ArchiveException
    *            total failure
    */
   @Override
   void loadTslv(final ITslvInputRecordArchive archive, final ReportDefinitionModel context)
         throws SaveLoadException, ArchiveException {
      // pick up the header
      archive.loadNextRecord(8526, 3072, 8001);
      super.loadTslv(archive, context);

      final boolean withBorders = archive.loadBoolean();
      final boolean filled = archive.loadBoolean();
      final Color bg = archive.loadColour();
      columnLabelsHeight = archive.loadInt32();
      rowLabelsWidth = archive.loadInt32();
      origin = TwipPoint.Load(archive);
      displayMode = (short) archive.loadInt8u();

      final boolean highlightGroups = archive.loadBoolean();
      final boolean highlightLabels = archive.loadBoolean();
      final boolean selectedGroups = archive.loadBoolean();
      final boolean selectedLabels = archive.loadBoolean();

      // get the sizes
      final int numberOfColumns = archive.loadInt16u();
      final int numberOfRows = archive.loadInt16u();
      final int numberOfGridConditionCells = archive.loadInt16u();

      // size the definition's lists to the stored counts
      assert definition.getColumns() instanceof ArrayList;
      assert definition.getRows() instanceof ArrayList;
      assert definition.getCells() instanceof ArrayList;
      final List columns = definition.getColumns();
      final List rows = definition.getRows();
      final List cells = definition.getCells();
      // The lists are resized to the stored counts here, before any child loads. The asserts above
      // require them to be ArrayLists.
      resizeList(columns, numberOfColumns);
      resizeList(rows, numberOfRows);
      resizeList(cells, numberOfGridConditionCells);

      // later values are optional
      boolean oneStripPerColumn = false;
      boolean oneStripPerRow = false;
      boolean format = false;
      // These defaults apply to records that end early: spacing 720 twips (half an inch) and gap
      // 180 twips (an eighth of an inch).
      int spacing = 720;
      int gap = TWIPS_PER_INCH / 8;
      boolean columnsFitted = false;

      // Each group is read only while the record still has bytes left.
      if (archive.getNBytesLeftInRecord() > 0) {
         oneStripPerColumn = archive.loadBoolean();
         oneStripPerRow = archive.loadBoolean();
         format = archive.loadBoolean();
      }
      if (archive.getNBytesLeftInRecord() > 0) {
         spacing = archive.loadInt32();
      }
      if (archive.getNBytesLeftInRecord() > 0) {
         columnsFitted = archive.loadBoolean();
         gap = archive.loadInt32();
      }
      if (archive.getNBytesLeftInRecord() > 0) {
         // A trailing boolean is read and discarded. skipRestOfRecord then passes over anything
         // that follows it.
         archive.loadBoolean();
      }

      archive.skipRestOfRecord();

      // set the values we got for style
      GridStyle style = definition.getStyle();
      assert style != null;
      style.setShowBorder(withBorders);
      style.setShaded(filled);
      style.setBackgroundColor(bg);
      // These are set in the order saveRecord wrote them: italic, highlighted, strikeout,
      // underlined.
      style.setItalic(highlightGroups);
      style.setHighlighted(highlightLabels);
      style.setStrikeout(selectedGroups);
      style.setUnderlined(selectedLabels);
      style.setWrapped(oneStripPerColumn);
      style.setAligned(oneStripPerRow);
      style.setFitted(format);
      style.setGrouped(columnsFitted);
      style.setSpacing(spacing);
      style.setGap(gap);
   }

   /**
    * Let the columns, rows and cells finish loading.
    */
   @Override
   void afterLoad() {
      int i = definition.getColumnCount();
      int j = definition.getRowCount();
      int k = definition.getCellCount();
      // Columns, then rows, then cells: the same order saveReferences writes them.
      for (int l = 0; l < i; l++) {
         GridColumn col = definition.getColumn(l);
         assert col != null;
         col.attachCells();
      }
      for (int i1 = 0; i1 < j; i1++) {
         GridRow row = definition.getRow(i1);
         assert row != null;
         row.attachCells();
      }
      for (int j1 = 0; j1 < k; j1++) {
         GridCell cell = definition.getCell(j1);
         assert cell != null;
         cell.onLoaded();
      }
   }

   /**
    * Read a stored document name and compare it with the current document.
    * 
    * @param archive
    *           Source
    * @param section
    *           Parent
    * @return boolean True if match
    * @throws ArchiveException
    *            Failed
    */
   private boolean checkDocumentName(final IInputArchive archive, final Section section)
         throws ArchiveException {
      // The name is built the same way as in saveDocumentName. The stored string is always read,
      // so the archive moves past it.
      ReportDocument doc = section.getReportDefinition().getReportDocument();
      String name = "";
      if (!doc.isRoot()) {
         name = " + " + doc.getReportName();
      }
      name = doc.getTitle() + name;
      if (name.length() == 0) {
         name = doc.getFilePath();
      }
      String chk = archive.loadString();
      if (chk.equals(name)) {
         return true;
      }
      return false;
   }

   /**
    * Standard package load or save pair.
    * 
    * @param archive
    *           Target
    * @throws SaveLoadException
    *            failure with context
    * @throws ArchiveException
    *            total failure
    * @throws NotImplementedException
    *            not implemented
    */
   @Override
   public void saveToArchive(final IOutputArchive archive) throws SaveLoadException,
         ArchiveException, NotImplementedException {
      super.saveToArchive(archive);
      GridStyle style = definition.getStyle();
      assert style != null;

      // The order must match loadContents. Here underlined is written before strikeout, the
      // reverse of saveRecord.
      archive.storeBoolean(style.isShowBorder());
      archive.storeBoolean(style.isShaded());
      archive.storeColour(style.getBackgroundColor());
      archive.storeInt32(columnLabelsHeight);
      archive.storeInt32(rowLabelsWidth);
      archive.storeInt16u(displayMode);
      // Here origin follows displayMode, matching the read order in loadContents.
      origin.saveContentsIn(archive);

      archive.storeBoolean(style.isItalic());
      archive.storeBoolean(style.isHighlighted());
      archive.storeBoolean(style.isUnderlined());
      archive.storeBoolean(style.isStrikeout());
      archive.storeBoolean(style.isWrapped());
      archive.storeBoolean(style.isAligned());
      archive.storeBoolean(style.isFitted());
      archive.storeInt32(style.getSpacing());
      archive.storeBoolean(style.isGrouped());
      archive.storeInt32(style.getGap());

      style.getFormattingOptions().save(archive);

      saveDocumentName(archive);
   }

   /**
    * Standard package load or save pair.
    * 
    * @param archive
    *           Source
    * @param section
    *           Parent
    * @throws SaveLoadException
    *            failure with context
    * @throws ArchiveException
    *            total failure
    */
   @Override
   void loadFrom(final IInputArchive archive, final IReportObjectContainer section)
         throws ArchiveException, SaveLoadException {
      assert section instanceof Section;
      super.loadFrom(archive, section);

      ReportDefinitionModel context = getDefinition();
      // When a context is present, a CrossTabObject is registered with it; other subclasses are
      // not.
      if (context != null && this instanceof CrossTabObject) {
         context.registerCrossTab((CrossTabObject) this);
      }

      Section sect = (Section) section;
      // Rows, columns and cells pick up the section through setSection.
      setSection(sect);

      boolean withBorders = archive.loadBoolean();
      boolean filled = archive.loadBoolean();
      Color bg = archive.loadColour();
      columnLabelsHeight = archive.loadInt32();
      rowLabelsWidth = archive.loadInt32();
      displayMode = (short) archive.loadInt16u();

      origin = TwipPoint.LoadFrom(archive);

      boolean highlightGroups = archive.loadBoolean();
      boolean highlightLabels = archive.loadBoolean();
      boolean selectedGroups = archive.loadBoolean();
      boolean selectedLabels = archive.loadBoolean();

      boolean oneStripPerColumn = archive.loadBoolean();
      boolean oneStripPerRow = archive.loadBoolean();
      boolean format = archive.loadBoolean();
      int spacing = archive.loadInt32();
      boolean columnsFitted = archive.loadBoolean();
      int gap = archive.loadInt32();

      // set the values we got for style
      GridStyle style = definition.getStyle();
      style.setShaded(filled);
      style.setShowBorder(withBorders);
      style.setBackgroundColor(bg);
      style.setItalic(highlightGroups);
      style.setHighlighted(highlightLabels);
      // selectedGroups was written from isUnderlined and selectedLabels from isStrikeout, so these
      // pairings mirror saveContents.
      style.setUnderlined(selectedGroups);
      style.setStrikeout(selectedLabels);
      style.setWrapped(oneStripPerColumn);
      style.setAligned(oneStripPerRow);
      style.setFitted(format);
      style.setSpacing(spacing);
      style.setGrouped(columnsFitted);
      style.setGap(gap);

      // do formatting options
      style.getFormattingOptions().load(archive);

      // This reads the document name that saveContents wrote, leaving the archive positioned after
      // it.
      checkDocumentName(archive, sect);
   }

   /**
    * Standard package load or save pair.
    * 
    * @param archive
    *           Source
    * @param context
    *           Report context
    * @param section
    *           Parent
    * @throws SaveLoadException
    *            failure with context
    * @throws ArchiveException
    *            total failure
    */
   @Override
   void loadTslvWithSection(final ITslvInputRecordArchive archive, final ReportDefinitionModel context, Section section)
         throws SaveLoadException, ArchiveException {
      super.loadTslvWithSection(archive, context, section);
      // The object's own format is disabled and its source cleared after the base load.
      if (objectFormat != null) {
         objectFormat.setEnabled(false);
         objectFormat.setSource(null);
      }

      // The record type passed to the formatting options depends on whether this is a
      // CrossTabObject.
      int type = 8653;
      if (!(this instanceof CrossTabObject)) {
         type = 8655;
      }

      GridStyle style = definition.getStyle();
      assert style != null;

      GridObjectFormattingOptions formatting = style.getFormattingOptions();
      formatting.loadRecords(archive, type);

   }

   /**
    * Writes the grid's components (the base references, the formatting options and the columns,
    * rows and cells): the save half of loadBaseGridRecords and the component loads.
    */
   void saveGridComponents(final ITslvOutputRecordArchive archive, final ReportDefinitionModel context)
         throws SaveLoadException, ArchiveException {
      saveReferences(archive, context);
   }

   /**
    * Reads the grid's own record (style, label sizes and component counts).
    */
   void loadObjectRecords(final ITslvInputRecordArchive archive, final ReportDefinitionModel context)
         throws SaveLoadException, ArchiveException {
      loadTslv(archive, context);
   }

   /**
    * Reads the base references and the formatting options that come before the grid's components.
    */
   void loadBaseGridRecords(final ITslvInputRecordArchive archive, final ReportDefinitionModel context, final Section section)
         throws SaveLoadException, ArchiveException {
      loadTslvWithSection(archive, context, section);
   }

   /**
    * Cuts the list down to size, or pads it with nulls up to size.
    */
   private static void resizeList(final List list, final int size) {
      while (list.size() > size) {
         list.remove(list.size() - 1);
      }
      Utils.padList(list, size - list.size());
   }

   /**
    * @return boolean Always false
    */
   public boolean canGrowToFill() {
      return false;
   }

   /**
    * @param width
    *           Target
    * @return boolean True if wider than the available columns width
    */
   public boolean exceedsWidth(final int width) {
      // The test is strictly greater, so a width equal to the available width fits.
      return width > getAvailableColumnsWidth();
   }

   /**
    * @return boolean Always true
    */
   boolean isContainer() {
      return true;
   }

   void onCreated() {
   }

   /**
    * @return boolean Always true
    */
   public boolean isSelectable() {
      return true;
   }

   /**
    * Fill in the row and column indexes of the object in the reference.
    * 
    * @param object
    *           Object to look for
    * @param reference
    *           Reference to fill in
    * @return boolean True if found and filled in
    */
   @Override
   boolean canReferenceObject(final ReportObject object, final ReportObjectReference reference) {
      int ok = definition.getRowCount();

      for (int r = 0; r < ok; r++) {
         final GridRow row = definition.getRow(r);
         assert row != null;

         // Rows are searched before columns and cells. An object in a row sets only rowIndex and
         // leaves columnIndex as it was.
         if (row.containsObject(object)) {
            reference.rowNumber = r;
            return row.resolveReference(object, reference);
         }
      }

      ok = definition.getColumnCount();
      for (int c = 0; c < ok; c++) {
         final GridColumn col = definition.getColumn(c);
         assert col != null;

         if (col.containsObject(object)) {
            reference.columnNumber = c;
            return col.resolveReference(object, reference);
         }
      }

      ok = definition.getCellCount();
      for (int c = 0; c < ok; c++) {
         final GridCell cell = definition.getCell(c);
         assert cell != null;

         if (cell.containsObject(object)) {
            GridRow row = cell.getRow();
            assert row != null;
            // indexOf gives -1 when the cell's row is not in the definition's list; the same holds
            // for its column below.
            reference.rowNumber = definition.getRows().indexOf(row);

            GridColumn column = cell.getColumn();
            assert column != null;
            reference.columnNumber = definition.getColumns().indexOf(column);
            return cell.containsReference(object, reference);
         }
      }

      return false;
   }

   /**
    * Use object or index from reference.
    * 
    * @param reference
    *           Target
    * @return ReportObject Matched, or null
    */
   @Override
   ReportObject findObjectByReference(final ReportObjectReference reference) {
      if (reference.labelNumber != -1) {
         // With labelNumber set, columnNumber takes precedence over rowNumber. With both at -1,
         // control falls through to the cell check.
         if (reference.columnNumber != -1) {
            assert reference.columnNumber < definition.getColumnCount();
            final GridColumn c = definition.getColumn(reference.columnNumber);
            assert c != null;

            return c.getObjectByReference(reference);
         } else {
            if (reference.rowNumber != -1) {
               assert reference.rowNumber < definition.getRowCount();
               final GridRow r = definition.getRow(reference.rowNumber);
               assert r != null;

               return r.getObjectByReference(reference);
            }

         }
      }

      if (reference.summaryNumber != -1) {
         // A cell reference needs both indexes set and within range.
         assert reference.columnNumber != -1 && reference.rowNumber != -1
               && reference.columnNumber < definition.getColumnCount() && reference.rowNumber < definition
               .getRowCount();

         final GridCell cell = definition.getCellAt(reference.rowNumber, reference.columnNumber);
         assert cell != null;

         return cell.resolveReference(reference);
      }

      return null;
   }

   /**
    * Pair of row and column int arrays.
    */
   static class IntArrayPair {
      /**
       * Row values.
       */
      int[] rowValues;
      /**
       * Column values.
       */
      int[] columnValues;

      /**
       * @param numOfGridRows
       *           Number of row values
       * @param numOfGridColumns
       *           Number of column values
       */
      IntArrayPair(final int numOfGridRows, final int numOfGridColumns) {
         // Both arrays start filled with zeros, and negative sizes throw.
         rowValues = new int[numOfGridRows];
         columnValues = new int[numOfGridColumns];
      }
   }

   /**
    * Sorts the fields of a group's first cell.
    */
   private class GroupFieldSorter {

      /**
       * @param group
       *           GridGroup whose first cell is sorted.
       * @return List containing the fields sorted by height.
       */
      public List getFieldsSortedByX(final GridGroup group) {
         return sortFields(group, byXComparator);
      }

      /**
       * @param group
       *           GridGroup whose first cell is sorted.
       * @return List containing the fields sorted by width.
       */
      public List getFieldsSortedByY(final GridGroup group) {
         return sortFields(group, byYComparator);
      }

      /**
       * @param group
       *           The GridGroup whose first cell is sorted.
       * @param comparator
       *           The Comparator used to do the comparison.
       * @return List containing the fields of the group's first cell sorted by
       *         the Comparator.
       */
      private List<FieldObject> sortFields(final GridGroup group,
            final Comparator<FieldObject> comparator) {
         final List<FieldObject> list = new ArrayList<FieldObject>();
         // Only the group's first cell is read, and it must exist.
         final GridCell cell = group.getCell(0);
         final int limit = cell.getFieldCount();
         for (int j = 0; j < limit; j++) {
            final FieldObject field = cell.getFieldObject(j);
            list.add(field);
         }
         Collections.sort(list, comparator);
         return list;
      }

      /**
       * Compares fields by height.
       */
      private Comparator<FieldObject> byXComparator = new Comparator<FieldObject>() {
         public int compare(final FieldObject obj1, final FieldObject obj2) {
            // Orders fields by height, ascending.
            return obj1.getHeight() - obj2.getHeight();
         }
      };

      /**
       * Compares fields by width.
       */
      private Comparator<FieldObject> byYComparator = new Comparator<FieldObject>() {
         public int compare(final FieldObject obj1, final FieldObject obj2) {
            // Orders fields by width, ascending.
            return obj1.getWidth() - obj2.getWidth();
         }
      };
   }

   /**
    * Sorts ranges of rows and columns.
    */
   private class RowColumnSorter {

      /**
       * Return a range of rows sorted by their height.
       * 
       * @param startIndex
       *           The row to start at.
       * @param endIndex
       *           The row to end at.
       * @return List containing the rows sorted by height.
       */
      public List<GridRow> getRowsSortedByHeight(final int startIndex, final int endIndex) {
         List<GridRow> rows = new ArrayList<GridRow>();
         // The range is inclusive at both ends. Collections.sort is stable, so rows of equal
         // height keep their index order.
         for (int i = startIndex; i <= endIndex; i++) {
            GridRow row = definition.getRow(i);
            rows.add(row);
         }
         Collections.sort(rows, byHeightComparator);
         return rows;
      }

      /**
       * Return a range of columns sorted by their width.
       * 
       * @param startIndex
       *           The column to start at.
       * @param endIndex
       *           The column to end at.
       * @return List containing the columns sorted by width.
       */
      public List<GridColumn> getColumnsSortedByWidth(final int startIndex, final int endIndex) {
         List<GridColumn> cols = new ArrayList<GridColumn>();
         // The range is inclusive at both ends, and columns of equal width keep their index order.
         for (int i = startIndex; i <= endIndex; i++) {
            GridColumn column = definition.getColumn(i);
            cols.add(column);
         }
         Collections.sort(cols, byWidthComparator);
         return cols;
      }

      /**
       * Compares GridRow objects using their height.
       */
      private Comparator<GridRow> byHeightComparator = new Comparator<GridRow>() {
         public int compare(final GridRow row1, final GridRow row2) {
            return row1.getSize().getHeight() - row2.getSize().getHeight();
         }
      };

      /**
       * Compares GridGroup objects using their width.
       */
      private Comparator<GridGroup> byWidthComparator = new Comparator<GridGroup>() {
         public int compare(final GridGroup column1,
               final GridGroup column2) {
            return column1.getSize().getWidth() - column2.getSize().getWidth();
         }
      };

   }

   /**
    * Parts of the grid.
    */
   public enum gridComponent {
      /**
       * Row
       */
      ROW,
      /**
       * Column
       */
      COL,
      /**
       * Cell
       */
      CELL
   }

   // Label and layout queries of the formatter. A plain grid keeps its labels tabular (one label
   // row or column per group level), in definition order, with grand totals shown; a cross-tab
   // overrides those that its style holds.

   public GridCell getCell(final int row, final int column) {
      return getCellAt(row, column);
   }

   public int getRowLevelCount() {
      return definition.getRowLevelCount();
   }

   public int getColumnLevelCount() {
      return definition.getColumnLevelCount();
   }

   /**
    * @return GridGroup The row (rowLabel) or column group of that level
    */
   public GridGroup getGridGroup(final int level, final boolean rowLabel) {
      return getGroupAt(level, rowLabel);
   }

   public boolean isRowOrderReversed() {
      return false;
   }

   public boolean isColumnOrderReversed() {
      return false;
   }

   /**
    * @return boolean True when the row totals come first, so no total row follows the rows
    */
   public boolean isRowFooterEmpty() {
      return false;
   }

   /**
    * @return boolean True when the column totals come first, so no total column follows the columns
    */
   public boolean isColumnFooterEmpty() {
      return false;
   }

   /**
    * @return int Definition index of the row shown at position index
    */
   public int getRowIndex(final int index) {
      return isRowOrderReversed() ? getRowCount() - 1 - index : index;
   }

   /**
    * @return int Definition index of the column shown at position index
    */
   public int getColumnIndex(final int index) {
      return isColumnOrderReversed() ? getColumnCount() - 1 - index : index;
   }

   /**
    * @return int Height of the column labels area
    */
   public int getHeaderSpace() {
      return getColumnLabelsHeight();
   }

   /**
    * @return int Width of the row labels area
    */
   public int getLabelsSpace() {
      return getRowLabelsWidth();
   }

   public boolean hasInlineRowLabels() {
      return false;
   }

   public boolean hasInlineColumnLabels() {
      return false;
   }

   public boolean isRowLabelsInline() {
      return hasInlineRowLabels();
   }

   public boolean isColumnLabelsInline() {
      return hasInlineColumnLabels();
   }

   public boolean isRowLabelsTabular() {
      return !hasInlineRowLabels();
   }

   public boolean isColumnLabelsTabular() {
      return !hasInlineColumnLabels();
   }

   public boolean isRowLabelsShown() {
      return hasRowLabels();
   }

   public boolean isColumnLabelsShown() {
      return hasColumnLabels();
   }

   /**
    * @return int Label levels of the row labels: one per row group when tabular, the level 0 group
    *         (the grand total) sharing the first with group 1; one when inline
    */
   public int getRowLabelColumnCount() {
      return isRowLabelsTabular() ? Math.max(1, getRowCount() - getLabelLevelOffset()) : 1;
   }

   /**
    * @return int Label levels of the column labels, as getRowLabelColumnCount
    */
   public int getColumnLabelRowCount() {
      return isColumnLabelsTabular() ? Math.max(1, getColumnCount() - getLabelLevelOffset()) : 1;
   }

   /**
    * @param includeHidden
    *           True to count the groups whose label is suppressed as well
    * @return int Label positions across the row labels: one per row group with a label, plus one
    *         for the grand total when it is shown (the formatter's label index of a group)
    */
   public int getLabelDepth(final boolean includeHidden) {
      int count = suppressRowGrandTotals() ? 0 : 1;
      for (int i = getLabelLevelOffset(); i < getRowCount(); i++)
         if (includeHidden || !getRowAt(i).getCondition().isLabelSuppressed())
            count++;
      return count;
   }

   /**
    * @param includeHidden
    *           True to count the groups whose label is suppressed as well
    * @return int Label positions down the column labels, as getLabelDepth
    */
   public int getLabelSpan(final boolean includeHidden) {
      int count = suppressColumnGrandTotals() ? 0 : 1;
      for (int i = getLabelLevelOffset(); i < getColumnCount(); i++)
         if (includeHidden || !getColumnAt(i).getCondition().isLabelSuppressed())
            count++;
      return count;
   }

   /**
    * @return int Group levels without a label level of their own: level 0, the grand total
    */
   public int getLabelLevelOffset() {
      return 1;
   }

   /**
    * @return int First label row of the rows: the rows come after the column labels
    */
   public int getRowLabelStart() {
      return getLabelSpan(true);
   }

   /**
    * @return int First label column of the columns: the columns come after the row labels
    */
   public int getColumnLabelStart() {
      return getLabelDepth(true);
   }

   /**
    * @return int Label level that shows the row group of that level
    */
   public int getRowLabelIndex(final int level) {
      return isRowLabelsTabular() ? Math.max(0, level - getLabelLevelOffset()) : 0;
   }

   /**
    * @return int Label level that shows the column group of that level
    */
   public int getColumnLabelIndex(final int level) {
      return isColumnLabelsTabular() ? Math.max(0, level - getLabelLevelOffset()) : 0;
   }

   /**
    * @return int First row group level shown in that label level
    */
   public int getFirstRowGroupOfLabel(final int label) {
      return isRowLabelsTabular() && label > 0 ? label + getLabelLevelOffset() : 0;
   }

   /**
    * @return int First column group level shown in that label level
    */
   public int getFirstColumnGroupOfLabel(final int label) {
      return isColumnLabelsTabular() && label > 0 ? label + getLabelLevelOffset() : 0;
   }

   /**
    * @return int Row group levels shown in that label level
    */
   public int getRowGroupCountOfLabel(final int label) {
      if (!isRowLabelsTabular())
         return getRowCount();
      return label == 0 ? Math.min(getRowCount(), 1 + getLabelLevelOffset()) : 1;
   }

   /**
    * @return int Column group levels shown in that label level
    */
   public int getColumnGroupCountOfLabel(final int label) {
      if (!isColumnLabelsTabular())
         return getColumnCount();
      return label == 0 ? Math.min(getColumnCount(), 1 + getLabelLevelOffset()) : 1;
   }

   /**
    * @return int Indent of inline row labels per level
    */
   public int getRowLabelIndent() {
      return 0;
   }

   /**
    * @return int Indent of inline column labels per level
    */
   public int getColumnLabelIndent() {
      return 0;
   }

   /**
    * @return int First row shown (the formatter adds the rows it has placed)
    */
   public int getRowLimit() {
      return 0;
   }

   /**
    * @return int First column shown (the formatter adds the columns it has placed)
    */
   public int getColumnLimit() {
      return 0;
   }

   public boolean hasLineOptions() {
      return getFormattingOptions() != null;
   }

   public boolean hasLineOptionsFlag() {
      return hasBorder();
   }

   public boolean hasRowSpacing() {
      return getSpacing() > 0;
   }

   public int getLineInGridObjectEffectiveWidth(final LineInGridType type) {
      return getLineWidth(type);
   }

   public boolean keepColumnsTogether() {
      GridStyle style = definition.getStyle();
      assert style != null;

      return style.isKeepTogether();
   }

   public boolean getKeepColsTogetherOnPageBreak() {
      return keepColumnsTogether();
   }

   public boolean repeatRowLabels() {
      return false;
   }

   /**
    * A grid does not repeat on horizontal pages (moved from the 002 copy of this class).
    */
   @Override
   public boolean canRepeatOnHorizontalPages() {
      return false;
   }

   public boolean showsGridLines() {
      return hasBorder();
   }

   public boolean suppressRowGrandTotals() {
      return false;
   }

   public boolean suppressColumnGrandTotals() {
      return false;
   }

   /**
    * @return EnumSet The grid components whose values come from formulas
    */
   public EnumSet<gridComponent> getComponentsToFormat() {
      final EnumSet<gridComponent> ret = EnumSet.noneOf(gridComponent.class);
      ret.addAll(getFormulaComponents());
      return ret;
   }

   public int getRowCellDefinitionOffset() {
      return getBaseOffset();
   }

   public int getColumnCellDefinitionOffset() {
      return getBaseOffset();
   }

}
