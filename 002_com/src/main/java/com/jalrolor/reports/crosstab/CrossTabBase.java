/*
 * Abstract base for a cross-tab report object that keeps its columns, rows, cells, labels and
 * display attributes in a CrossTabGrid, and mostly forwards to that grid. Layout runs in stages:
 * setBounds stores the new bounds, then positionCells places each column and row from the current
 * size and offset, then layout measures every slot and assigns offsets, span sizes and the width,
 * height and size fields. resizeTo first lets a slot absorb a child's resize, and otherwise
 * spreads the change over slots and their objects before laying out again. The grid's attributes
 * and the size fields are saved both as an archive record and as a state stream, each with its own
 * fixed field order.
 */
package com.jalrolor.reports.crosstab;

import com.dranetor.reports.common.value.ValueType;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * The grid is where every column, row, cell and attribute lives, and most members use it without a
 * null check. Only the protected constructor installs it. The two public constructors leave it
 * null, so a subclass must supply a grid before any grid accessor, setOwner or the persistence
 * methods run.
 */
public abstract class CrossTabBase extends ReportObject implements ObjectOwner
{
  /** A constant for twips per inch. */
  public static final int TWIPS_PER_INCH = 1440;

  /**
   * Typesafe enumeration of the parts of a cross-tab. Each part is paired with an int code from -1
   * to 10, and fromValue, getValue and toString map between the two. The parallel *_VALUE
   * constants let switch statements use the same codes that the shared instances carry.
   */
  public static final class ElementKind
  {
    public static final int NOTHING_VALUE = -1;
    public static final int BOTTOM_BORDER_VALUE = 0;
    public static final int RIGHT_BORDER_VALUE = 1;
    public static final int BOTTOM_RIGHT_CORNER_VALUE = 2;
    public static final int ROW_VALUE = 3;
    public static final int CELL_VALUE = 4;
    public static final int COLUMN_VALUE = 5;
    public static final int ROW_LABEL_VALUE = 6;
    public static final int FIELD_VALUE = 7;
    public static final int COLUMN_LABEL_VALUE = 8;
    public static final int SECT_HEAD_VALUE = 9;
    public static final int OBJ_IN_SECT_HEAD_VALUE = 10;
    public static final ElementKind NOTHING = new ElementKind(-1);
    public static final ElementKind BOTTOM_BORDER = new ElementKind(0);
    public static final ElementKind RIGHT_BORDER = new ElementKind(1);
    public static final ElementKind BOTTOM_RIGHT_CORNER = new ElementKind(2);
    public static final ElementKind ROW = new ElementKind(3);
    public static final ElementKind CELL = new ElementKind(4);
    public static final ElementKind COLUMN = new ElementKind(5);
    public static final ElementKind ROW_LABEL = new ElementKind(6);
    public static final ElementKind FIELD = new ElementKind(7);
    public static final ElementKind COLUMN_LABEL = new ElementKind(8);
    public static final ElementKind SECT_HEAD = new ElementKind(9);
    public static final ElementKind OBJ_IN_SECT_HEAD = new ElementKind(10);
    private final int value;

    private ElementKind(int value) { this.value = value; }

    /**
     * Returns the shared instance for a known code, so callers can compare kinds with ==. An
     * unknown code fails the assertion. If execution goes on, it returns a new instance, which is
     * equal by identity to none of the constants because ElementKind does not override equals.
     */
    public static ElementKind fromValue(int value)
    {
      switch (value) {
      case -1: return NOTHING;
      case 0: return BOTTOM_BORDER;
      case 1: return RIGHT_BORDER;
      case 2: return BOTTOM_RIGHT_CORNER;
      case 3: return ROW;
      case 4: return CELL;
      case 5: return COLUMN;
      case 6: return ROW_LABEL;
      case 7: return FIELD;
      case 8: return COLUMN_LABEL;
      case 9: return SECT_HEAD;
      case 10: return OBJ_IN_SECT_HEAD;
      default: CrystalAssert.check(false); return new ElementKind(value);
      }
    }

    /**
     * Accepts exactly the codes that fromValue maps to a shared constant. For example, -1 and 10
     * are valid, while -2 and 11 are not.
     */
    public static boolean isValidValue(int value) { return (value >= -1) && (value <= 10); }

    public int getValue() { return this.value; }

    @Override
    public String toString()
    {
      switch (this.value) {
      case -1: return "nothing";
      case 0: return "bottomBorder";
      case 1: return "rightBorder";
      case 2: return "bottomRightCorner";
      case 3: return "row";
      case 4: return "cell";
      case 5: return "column";
      case 6: return "rowLabel";
      case 7: return "field";
      case 8: return "columnLabel";
      case 9: return "sectHead";
      case 10: return "objInSectHead";
      }
      // Only an instance made by the default branch of fromValue can carry a code outside -1..10,
      // because the constructor is private, so only such an instance prints as "?".
      return "?";
    }
  }

  /**
   * Bold border flags taken from CrossTabCell. applyBorderFlags writes them into cells, and
   * hasDefaultBorder compares the corner cell's bottom border against BOTTOM_BORDER_FLAG.
   */
  private static final int BOTTOM_BORDER_FLAG = CrossTabCell.BOLD_BOTTOM_BORDER;

  private static final int RIGHT_BORDER_FLAG = CrossTabCell.BOLD_RIGHT_BORDER;

  /**
   * MIN_SIZE and MIN_SPAN hold the same 60 that fitToMinimum, expandHeight, expandWidth and
   * growSpans write as literals. Changing these constants alone does not change that behaviour.
   */
  private static final int NO_MARGIN = 0;

  private static final int MIN_SIZE = 60;

  private static final int MIN_SPAN = 60;

  /**
   * Matches the 0..255 index range that findRange asserts before it narrows column and row indices
   * to short.
   */
  static final int MAX_INDEX = 255;

  /**
   * Raw flag word. The archive and state streams write and read it as a short, and getFlags
   * exposes it, but nothing in this class reads its individual bits.
   */
  protected short flags = 0;

  /**
   * Offset captured at the end of positionCells. It is persisted in both the archive and the state
   * stream, alongside width and height.
   */
  protected com.jalrolor.reports.common.Point margin = com.jalrolor.reports.common.Point.ZERO;

  /**
   * Height computed by layout from row offsets plus the top margin and inset. It is also restored
   * directly by readContents and readState, and getSize reads it for the next positionCells.
   */
  protected int height = 0;

  /**
   * Width computed by layout from column offsets plus the left margin and inset. Like height, it
   * is restored directly from storage and feeds getSize.
   */
  protected int width = 0;

  protected CrossTabGrid grid = null;

  /** span sorter */
  private SlotSorter spanSorter;

  /** cell sorter */
  private LabelSorter cellSorter;

  public CrossTabBase(Section section)
  {
    super(section);
  }

  public CrossTabBase(Section section, ObjectProperties properties, FormulaContext formulaEvaluator)
  {
    super(section, properties, formulaEvaluator);
  }

  /**
   * This is the only constructor that installs a grid, and it asserts the grid is non-null. It
   * goes through this(section), so the superclass sees no grid during its own construction.
   */
  protected CrossTabBase(Section section, CrossTabGrid newGrid)
  {
    this(section);
    CrystalAssert.check(newGrid != null);
    this.grid = newGrid;
  }

  @Override
  public BorderStyle getBorderStyle()
  {
    return null;
  }

  int getBaseOffset() { return 0; }

  @Override
  public void release()
  {
    // Clearing the grid through setGrid disposes it before the superclass releases the object.
    // Afterwards grid is null, so no grid accessor may be called on a released cross-tab.
    setGrid((CrossTabGrid) null);
    super.release();
  }

  @Override
  public boolean isContainer()
  {
    return true;
  }

  public CrossTabGrid getGrid()
  {
    return this.grid;
  }

  /**
   * Replaces the grid, disposes the previous one and marks the context modified. Passing the
   * current grid again does nothing, so a grid is never disposed while it is still installed.
   * Passing null disposes the old grid and leaves none.
   */
  void setGrid(CrossTabGrid grid)
  {
    if (grid != this.grid) {
      CrossTabGrid oldGrid = this.grid;
      this.grid = grid;
      if (oldGrid != null)
        oldGrid.dispose();
      // The context is marked modified only on a real change, including a change to or from null.
      getContext().markModified();
    }
  }

  @Override
  void setOwner(Section section)
  {
    // An unchanged owner returns at once, so the walk over every slot and cell runs only when the
    // section actually changes.
    if (getOwner() == section)
      return;
    super.setOwner(section);
    // After the superclass adopts the section, every column, row and cell is pointed at the same
    // section, so no child keeps a reference to the old owner.
    int nRows = this.grid.getColumnCount();
    for (int i = 0; i < nRows; i++) {
      this.grid.getColumn(i).setOwner(section);
    }
    int nCols = this.grid.getRowCount();
    for (int i = 0; i < nCols; i++) {
      this.grid.getRow(i).setOwner(section);
    }

    int nLabels = this.grid.getCellCount();
    for (int i = 0; i < nLabels; i++)
      this.grid.getCellAt(i).setOwner(section);
  }

  @Override
  protected abstract String getTypeName();

  @Override
  protected abstract int getTypeCode();

  public short getFlags()
  {
    return this.flags;
  }

  void clearColumns() { this.grid.clearColumns(); }

  void clearRows() { this.grid.clearRows(); }

  void setColumnAt(int columnIndex, CrossTabColumn column)
  {
    this.grid.setColumn(columnIndex, column);
  }

  void setRowAt(int row, CrossTabRow rowHeader)
  {
    this.grid.setRow(row, rowHeader);
  }

  /**
   * Maps a bold switch to the bottom-border flag, or to 0 when it is not bold. applyBorderFlags
   * uses the result for every visible cell.
   */
  int getRowBorderFlag(boolean bold)
  {
    return bold ? BOTTOM_BORDER_FLAG : 0;
  }

  int getColumnBorderFlag(boolean bold)
  {
    return bold ? RIGHT_BORDER_FLAG : 0;
  }

  /**
   * A grid with no corner cell counts as having the default border. Otherwise the corner's bottom
   * border must equal the bold bottom flag exactly, so any other value, including 0, makes it
   * non-default.
   */
  public boolean hasDefaultBorder()
  {
    boolean def = true;

    CrossTabCell corner = this.grid.getCornerCell();

    if ((corner != null) && (corner.getBottomBorder() != BOTTOM_BORDER_FLAG))
      def = false;
    return def; }

  /**
   * With forceDefault true, every cell at a visible column and a visible row gets both bold flags.
   * With false, both flags are set to 0. Cells in a hidden column or a hidden row keep whatever
   * flags they had.
   */
  void applyBorderFlags(boolean forceDefault)
  {
    int rightBorder = getColumnBorderFlag(forceDefault);
    int bottomBorder = getRowBorderFlag(forceDefault);

    int nCols = this.grid.getColumnCount();
    int nRows = this.grid.getRowCount();

    for (int i = 0; i < nCols; i++) {
      CrossTabColumn column = this.grid.getColumn(i);
      CrystalAssert.check(column != null);

      if (column.isVisible()) {
        for (int j = 0; j < nRows; j++) {
          CrossTabRow row = this.grid.getRow(j);
          CrystalAssert.check(row != null);

          if (row.isVisible()) {
            // The grid's getCell takes the column index first and the row index second, the same
            // order used by getCell, getChildAt and findRange in this class.
            CrossTabCell cell = this.grid.getCell(i, j);
            CrystalAssert.check(cell != null);

            cell.setRightBorder(rightBorder);
            cell.setBottomBorder(bottomBorder);
          }
        }
      }
    }
  }

  CrossTabColumn getLastColumn()
  {
    return this.grid.getLastColumn();
  }

  CrossTabRow getLastRow()
  {
    return this.grid.getLastRow();
  }

  CrossTabCell getCornerCell()
  {
    return this.grid.getCornerCell();
  }

  public CrossTabCell getCell(int indexCol, int indexRow) {
    return this.grid.getCell(indexCol, indexRow);
  }
  int indexOfRow(CrossTabRow row) {
    return this.grid.indexOfRow(row); }

  CrossTabColumn findColumn(int columnIndex)
  {
    return this.grid.findColumn(columnIndex);
  }

  CrossTabRow findRow(int rowIndex)
  {
    return this.grid.findRow(rowIndex);
  }

  void addColumn(CrossTabColumn theXtabColumn)
  {
    this.grid.addColumn(theXtabColumn);
  }

  void removeColumn(int index)
  {
    this.grid.removeColumn(index);
  }

  void addRow(CrossTabRow row)
  {
    this.grid.addRow(row);
  }

  void removeRow(int index)
  {
    this.grid.removeRow(index);
  }

  public int getColumnSlotCount()
  {
    return this.grid.getColumnSlotCount();
  }

  public CrossTabLabel getLabelAt(int index)
  {
    return this.grid.getLabel(index);
  }

  void addLabel(CrossTabLabel label)
  {
    this.grid.addLabel(label);
  }

  void removeLabel(int index)
  {
    this.grid.removeLabel(index);
  }

  boolean hasLabel(int labelIndex)
  {
    return this.grid.hasLabel(labelIndex);
  }

  int getLabelCount()
  {
    return this.grid.getLabelCount();
  }

  /**
   * The color helpers assert only the upper bound of the index. A negative index is passed
   * straight to the grid, and what happens then depends on the grid.
   */
  void setColumnColor(int column, Color color)
  {
    CrystalAssert.check(column < this.grid.getColumnCount());

    CrossTabColumn theXtabColumn = this.grid.getColumn(column);
    CrystalAssert.check(theXtabColumn != null);
    theXtabColumn.setColor(color);
  }

  Color getColumnColor(int column)
  {
    CrystalAssert.check(column < this.grid.getColumnCount());

    CrossTabColumn theXtabColumn = this.grid.getColumn(column);

    CrystalAssert.check(theXtabColumn != null);

    return theXtabColumn.getColor();
  }

  void setRowColor(int row, Color color)
  {
    CrystalAssert.check(row < this.grid.getRowCount());

    CrossTabRow rowHeader = this.grid.getRow(row);
    CrystalAssert.check(rowHeader != null);
    rowHeader.setColor(color);
  }

  Color getRowColor(int row)
  {
    CrystalAssert.check(row < this.grid.getRowCount());

    CrossTabRow rowHeader = this.grid.getRow(row);
    CrystalAssert.check(rowHeader != null);

    return rowHeader.getColor();
  }

  void setColumnName(int index, String name)
  {
    this.grid.setColumnName(index, name);
  }

  String getColumnName(int index) {
    return this.grid.getColumnName(index);
  }
  void setRowName(int index, String name) {
    this.grid.setRowName(index, name);
  }
  String getRowName(int index) { return this.grid.getRowName(index);
  }

  public ValueType getValueType(String formula)
  {
    return this.grid.getValueType(formula);
  }

  public CrossTabLabel getLabelNamed(String labelName)
  {
    return this.grid.findLabel(labelName);
  }

  /**
   * A cross-tab in a report area has depth 0. In a group area, the depth is the group level plus
   * one, so level 0 gives depth 1 and level 2 gives depth 3. The owner and its area must be
   * non-null, and the area must be a group area or a report area.
   */
  public int getDepth()
  {
    Section section = getOwner();
    CrystalAssert.check(section != null);
    SectionArea summary = section.getArea();
    CrystalAssert.check(summary != null);
    if (summary.isGroupArea()) {
      CrystalAssert.check(summary instanceof SectionArea.GroupArea);
      return ((SectionArea.GroupArea)summary).getGroupLevel() + 1;
    }

    CrystalAssert.check(summary.isReportArea());
    return 0;
  }

  List getColumnList()
  {
    return this.grid.getColumnList();
  }

  List getRowList()
  {
    return this.grid.getRowList();
  }

  public int getVisibleColumnCount()
  {
    return countColumns(true);
  }

  public int countColumns(boolean visibleOnly)
  {
    return this.grid.countColumns(visibleOnly);
  }

  public int getVisibleRowCount()
  {
    return countRows(true);
  }

  public int countRows(boolean visibleOnly)
  {
    return this.grid.countRows(visibleOnly);
  }

  public int getColumnCount()
  {
    return this.grid.getColumnCount();
  }

  public int getRowCount()
  {
    return this.grid.getRowCount();
  }

  int getMaxColumnIndex()
  {
    return this.grid.getMaxColumnIndex();
  }

  int getMaxRowIndex()
  {
    return this.grid.getMaxRowIndex();
  }

  public CrossTabColumn getColumn(int columnIndex)
  {
    return this.grid.getColumn(columnIndex);
  }

  public CrossTabRow getRow(int rowIndex)
  {
    return this.grid.getRow(rowIndex);
  }

  /**
   * Chooses between a column and a row with the same index, so callers can treat both kinds of
   * slot through the common CrossTabSlot type.
   */
  public CrossTabSlot getSlot(int slotIndex, boolean isColumn)
  {
    CrossTabSlot result = null;
    if (isColumn) {
      result = getColumn(slotIndex);
    } else
      result = getRow(slotIndex);
    return result;
  }

  /**
   * A negative index is rejected, and index 0 is accepted without looking at any count. Any other
   * index must be below the column count or the row count, so for example 3 is valid only when
   * there are at least four slots.
   */
  public boolean isValidIndex(int index, boolean isColumn)
  {
    if (index < 0)
    {
      return false;
    }

    if (index == 0)
    {
      return true;
    }

    if (isColumn)
    {
      return index < getColumnCount();
    }

    return index < getRowCount();
  }

  public int getCellTotal()
  {
    return this.grid.getCellTotal();
  }

  /**
   * Returns the same value as getColumnCount. Likewise, getRowTotal matches getRowCount.
   */
  public int getColumnTotal()
  {
    return this.grid.getColumnCount();
  }

  public int getRowTotal()
  {
    return this.grid.getRowCount();
  }

  public CrossTabColumn columnAt(int index)
  {
    return this.grid.getColumn(index);
  }

  public CrossTabRow rowAt(int index)
  {
    return this.grid.getRow(index);
  }

  /**
   * Returns the grid's used-cell count rather than grid.getCellCount, which is the count the child
   * loops in this class iterate over.
   */
  int getCellCount()
  {
    return this.grid.getUsedCellCount();
  }

  int getSpanCount()
  {
    return this.grid.getSpanCount();
  }

  boolean hasColumns()
  {
    return this.grid.hasColumns();
  }

  boolean isEmpty()
  {
    return this.grid.isEmpty();
  }

  /**
   * Each attribute accessor from here on fetches the grid's CrossTabAttributes afresh and asserts
   * that it exists. Values set through these accessors are therefore read by layout,
   * positionCells, getAttribute and the persistence methods, which all use the same object.
   */
  public boolean isSuppressed()
  {
    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);

    return attributes.isBordered();
  }

  void setSuppressed(boolean suppressed)
  {
    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);

    attributes.setBordered(suppressed);
  }

  public boolean isKeepTogether()
  {
    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);

    return attributes.isKeepTogether();
  }

  void setKeepTogether(boolean together)
  {
    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);

    attributes.setKeepTogether(together);
  }

  void setBackgroundColor(Color color)
  {
    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);

    attributes.setBackgroundColor(color);
  }

  Color getBackgroundColor()
  {
    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);

    return attributes.getBackgroundColor();
  }

  /**
   * Returns the width last computed by layout or restored from storage, not the preferred width
   * that subclasses report.
   */
  public int getWidth()
  {
    return this.width;
  }

  int getHeight()
  {
    return this.height;
  }

  public abstract int getPreferredWidth();

  public abstract int getPreferredHeight();

  public boolean isHighlighted()
  {
    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);

    return attributes.isHighlighted();
  }

  void setHighlighted(boolean highlighted)
  {
    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);

    attributes.setHighlighted(highlighted);
  }

  public boolean isHidden()
  {
    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);

    return attributes.isHidden();
  }

  void setHidden(boolean hidden)
  {
    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);

    attributes.setHidden(hidden);
  }

  public boolean isPrinted()
  {
    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);

    return attributes.isPrinted();
  }

  void setPrinted(boolean printed)
  {
    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);

    attributes.setPrinted(printed);
  }

  public boolean isSorted()
  {
    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);

    return attributes.isSorted();
  }

  void setSorted(boolean sorted)
  {
    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);

    attributes.setSorted(sorted);
  }

  public boolean isEditable()
  {
    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);

    return attributes.isEditable();
  }

  void setEditable(boolean editable)
  {
    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);

    attributes.setRowsReversed(editable);
  }

  public boolean isResizable()
  {
    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);

    return attributes.isResizable();
  }

  /**
   * This level supports no split index: the getter always returns -1 and the setter ignores its
   * argument.
   */
  int getSplitIndex()
  {
    return -1;
  }

  void setSplitIndex(int splitIndex) {}

  void setResizable(boolean resizable)
  {
    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);

    attributes.setColumnsReversed(resizable);
  }

  public boolean isWrapped()
  {
    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);

    return attributes.isColumnsReversed();
  }

  public boolean isRowsReversed()
  {
    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);

    return attributes.isRowsReversed();
  }

  void setWrapped(boolean resizable)
  {
    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);

    attributes.setColumnIndented(resizable);
  }

  public boolean isRotated()
  {
    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);

    return attributes.isColumnIndented();
  }

  void setTransparent(boolean transparent)
  {
    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);
    attributes.setRowIndented(transparent);
  }

  public boolean isAligned()
  {
    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);
    return attributes.isRowIndented();
  }

  void setAlignment(int alignment)
  {
    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);
    attributes.setColumnIndent(alignment);
  }

  public int getPadding()
  {
    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);
    return attributes.getColumnIndent();
  }

  void setPadding(int padding)
  {
    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);
    attributes.setRowIndent(padding);
  }

  public int getSpacing()
  {
    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);
    return attributes.getRowIndent();
  }

  public GridSpacing getBorderInfo()
  {
    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);
    return attributes.getBorders();
  }

  void setBorderInfo(GridSpacing borderInfo)
  {
    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);
    attributes.setBorders(borderInfo);
  }

  List getHeaderList()
  {
    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);
    return attributes.getHeaderList();
  }

  List getFooterList()
  {
    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);
    return attributes.getFooterList();
  }

  List getDataList()
  {
    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);
    return attributes.getDataList();
  }

  void setHeaderList(List list)
  {
    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);
    attributes.setHeaderList(list);
  }

  void setFooterList(List list)
  {
    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);
    attributes.setFooterList(list);
  }

  void setDataList(List list)
  {
    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);
    attributes.setDataList(list);
  }

  /**
   * The group queries forward to the grid's group tables. getTotalSpan and getRowSpan return group
   * counts, the Start and End methods return a group's bounds, and the SpanAt methods return the
   * group that a slot index belongs to.
   */
  public int getColumnStart(int index) {
    return this.grid.getColumnGroupStart(index);
  }
  public int getColumnEnd(int index) { return this.grid.getColumnGroupEnd(index);
  }
  public int getTotalSpan() { return this.grid.getColumnGroupCount();
  }
  public int getRowStart(int index) { return this.grid.getRowGroupStart(index);
  }
  public int getRowEnd(int index) { return this.grid.getRowGroupEnd(index);
  }
  public int getRowSpan() { return this.grid.getRowGroupCount();
  }
  public int getRowSpanAt(int index) { return this.grid.getRowGroupOf(index);
  }
  public int getColumnSpanAt(int index) { return this.grid.getColumnGroupOf(index);
  }

  /**
   * Refreshes every column and every row, then asks each object in every cell to update its own
   * children. Null entries in a cell are skipped rather than asserted against.
   */
  @Override
  void updateChildren()
  {
    for (int i = 0; i < getColumnCount(); i++) {
      getColumn(i).refresh();
    }
    for (int i = 0; i < getRowCount(); i++) {
      getRow(i).refresh();
    }
    // The cell loop reads getCellCount from the grid on each pass, not from the cached
    // getCellCount of this class.
    CrossTabGrid gr = getGrid();
    for (int i = 0; i < gr.getCellCount(); i++) {
      CrossTabCell cell = gr.getCellAt(i);
      int nLabels = cell.getObjectCount();
      for (int j = 0; j < nLabels; j++) {
        CellObject label = cell.getObject(j);
        if (label != null)
          label.updateChildren();
      }
    }
  }

  /**
   * Builds a CellRange from the index of the cell's column, the index of its row and the
   * attributes' data list. An empty data list returns null before any lookup. Columns are matched
   * with equals, not by identity.
   */
  CellRange findRange(CrossTabCell cell)
  {
    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);
    List actions = attributes.getDataList();
    if (actions.size() == 0)
      return null;
    CrossTabColumn column = cell.getColumn();
    CrystalAssert.check(column != null);

    // A column or row that is not found leaves its index at -1. That value passes the < 256 checks
    // below and is narrowed to a short of -1.
    int iCol = -1;
    int nCols = getColumnCount();

    for (int i = 0; i < nCols; i++) {
      if (this.grid.getColumn(i).equals(column)) {
        iCol = i;
        break;
      }
    }
    CrossTabRow row = cell.getRow();
    CrystalAssert.check(row != null);

    int iRow = -1;
    int nRows = getRowCount();

    for (int i = 0; i < nRows; i++) {
      if (getRow(i).equals(row)) {
        iRow = i;
        break;
      }

    }

    // Indices must fit in 0..255, the range MAX_INDEX names, so the narrowing casts below cannot
    // wrap around.
    CrystalAssert.check(iCol < 256);
    CrystalAssert.check(iRow < 256);

    return CellRange.create((short)iCol, (short)iRow, actions);
  }

  void setLabelCell(CrossTabLabel label, CellObject cell)
  {
    this.grid.setLabelObject(label, cell);
  }

  /**
   * Sets each column's inset from the gaps between spread and layout bounds across its header, its
   * footer and every object in its cells. The inset is the integer average of the largest top gap
   * and the largest bottom gap. Rows do the same with their left and right gaps.
   */
  protected void computePadding()
  {
    int nCols = this.grid.getColumnCount();
    for (int i = 0; i < nCols; i++) {
      // Both running maxima start at 0, so a negative gap, where the layout edge lies outside the
      // spread edge, never lowers the inset below what the other gap gives.
      int totalDeltaX = 0;
      int totalDeltaY = 0;

      CrossTabColumn column = this.grid.getColumn(i);
      CrystalAssert.check(column != null);

      CellObject columnHeader = column.getHeader();
      if (columnHeader != null) {
        com.jalrolor.reports.common.Rect spreadR = columnHeader.getSpreadBounds();
        com.jalrolor.reports.common.Rect layoutR = columnHeader.getLayoutBounds();

        // The top gap is layout top minus spread top, and the bottom gap is spread bottom minus
        // layout bottom. Each keeps its largest value over all the objects of the column.
        totalDeltaX = Math.max(totalDeltaX, layoutR.top - spreadR.top);
        totalDeltaY = Math.max(totalDeltaY, spreadR.bottom - layoutR.bottom);
      }

      SlotFooter footer = column.getFooter();
      if (footer != null) {
        com.jalrolor.reports.common.Rect spreadR = footer.getSpreadBounds();
        com.jalrolor.reports.common.Rect layoutR = footer.getLayoutBounds();

        totalDeltaX = Math.max(totalDeltaX, layoutR.top - spreadR.top);
        totalDeltaY = Math.max(totalDeltaY, spreadR.bottom - layoutR.bottom);
      }

      int nItems = column.getCellCount();

      for (int j = 0; j < nItems; j++) {
        CrossTabCell cell = column.getCell(j);
        CrystalAssert.check(cell != null);
        int nLabels = cell.getObjectCount();
        for (int k = 0; k < nLabels; k++) {
          CellObject label = cell.getObject(k);
          CrystalAssert.check(label != null);

          com.jalrolor.reports.common.Rect spreadR = label.getSpreadBounds();
          com.jalrolor.reports.common.Rect layoutR = label.getLayoutBounds();

          totalDeltaX = Math.max(totalDeltaX, layoutR.top - spreadR.top);
          totalDeltaY = Math.max(totalDeltaY, spreadR.bottom - layoutR.bottom);
        }
      }

      // Integer division truncates. For example, a top gap of 31 and a bottom gap of 50 give an
      // inset of 81 / 2 = 40.
      column.setColumnInset((totalDeltaX + totalDeltaY) / 2);
    }

    int nRows = this.grid.getRowCount();
    for (int i = 0; i < nRows; i++) {
      int totalDeltaX = 0;
      int totalDeltaY = 0;

      CrossTabRow row = this.grid.getRow(i);
      CrystalAssert.check(row != null);
      CellObject rowHeader = row.getHeader();
      if (rowHeader != null) {
        com.jalrolor.reports.common.Rect spreadR = rowHeader.getSpreadBounds();
        com.jalrolor.reports.common.Rect layoutR = rowHeader.getLayoutBounds();

        // Rows measure along the horizontal axis: the left gap is layout left minus spread left,
        // and the right gap is spread right minus layout right.
        totalDeltaX = Math.max(totalDeltaX, layoutR.left - spreadR.left);

        totalDeltaY = Math.max(totalDeltaY, spreadR.right - layoutR.right);
      }

      SlotFooter footer = row.getFooter();
      if (footer != null) {
        com.jalrolor.reports.common.Rect spreadR = footer.getSpreadBounds();
        com.jalrolor.reports.common.Rect layoutR = footer.getLayoutBounds();

        totalDeltaX = Math.max(totalDeltaX, layoutR.left - spreadR.left);

        totalDeltaY = Math.max(totalDeltaY, spreadR.right - layoutR.right);
      }

      int nItems = row.getCellCount();

      for (int j = 0; j < nItems; j++) {
        CrossTabCell cell = row.getCell(j);
        CrystalAssert.check(cell != null);
        int nLabels = cell.getObjectCount();
        for (int k = 0; k < nLabels; k++) {
          CellObject label = cell.getObject(k);
          CrystalAssert.check(label != null);

          com.jalrolor.reports.common.Rect spreadR = label.getSpreadBounds();
          com.jalrolor.reports.common.Rect layoutR = label.getLayoutBounds();

          totalDeltaX = Math.max(totalDeltaX, layoutR.left - spreadR.left);

          totalDeltaY = Math.max(totalDeltaY, spreadR.right - layoutR.right);
        }
      }

      // The row inset is the truncated average of its largest left and right gaps. For example, 20
      // and 40 give 30.
      row.setRowInset((totalDeltaX + totalDeltaY) / 2);
    }
  }

  /**
   * Builds a point from the width and height fields, so it reflects the last layout or restore
   * rather than the current bounds.
   */
  com.jalrolor.reports.common.Point getSize()
  {
    return new com.jalrolor.reports.common.Point(this.width, this.height);
  }

  com.jalrolor.reports.common.Extent getBounds()
  {
    return getExtent();
  }

  /**
   * Searches columns, then rows, then cells, and stops at the first slot or cell that reports the
   * object.
   */
  @Override
  boolean containsObject(ReportObject object)
  {
    int nCols = this.grid.getColumnCount();
    for (int i = 0; i < nCols; i++) {
      CrossTabColumn column = this.grid.getColumn(i);
      CrystalAssert.check(column != null);
      if (column.contains(object))
        return true;
    }
    int nRows = this.grid.getRowCount();
    for (int i = 0; i < nRows; i++) {
      CrossTabRow row = this.grid.getRow(i);
      CrystalAssert.check(row != null);
      if (row.contains(object))
        return true;
    }
    int nCellLabels = this.grid.getCellCount();
    for (int i = 0; i < nCellLabels; i++) {
      CrossTabCell cell = this.grid.getCellAt(i);
      CrystalAssert.check(cell != null);
      if (cell.contains(object)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Marks every row and column stale. Nothing is recomputed until the next layout, which measures
   * them again.
   */
  @Override
  void invalidateLayout()
  {
    int rowCount = this.grid.getRowCount();
    for (int i = 0; i < rowCount; i++) {
      CrossTabRow row = this.grid.getRow(i);
      CrystalAssert.check(row != null);
      row.invalidate();
    }
    int colCount = this.grid.getColumnCount();
    for (int i = 0; i < colCount; i++) {
      CrossTabColumn column = this.grid.getColumn(i);
      CrystalAssert.check(column != null);
      column.invalidate();
    }
  }

  /**
   * After the superclass stores the bounds, positionCells places the slots using the width, height
   * and offset currently held, and layout then remeasures. Placement therefore works from the size
   * of the previous layout, and layout's new width and height take effect at the next setBounds.
   */
  @Override
  void setBounds(com.jalrolor.reports.common.Rect newBounds)
  {
    super.setBounds(newBounds);

    positionCells();
    layout();
  }

  /**
   * Grows a rectangle to at least 60 by 60 by moving its bottom and then its right edge, keeping
   * left and top. For example, 20 wide by 100 high becomes 60 by 100, and 80 by 80 passes through
   * unchanged.
   */
  private static com.jalrolor.reports.common.Rect fitToMinimum(com.jalrolor.reports.common.Rect r)
  {
    return expandWidth(expandHeight(r));
  }

  private static com.jalrolor.reports.common.Rect expandHeight(com.jalrolor.reports.common.Rect r)
  {
    // Only the bottom edge moves, so a rectangle 10 high with top 500 becomes top 500, bottom 560.
    if (r.getHeight() < 60) {
      r = new com.jalrolor.reports.common.Rect(r.left, r.top, r.right, r.top + 60);
    }

    return r;
  }

  private static com.jalrolor.reports.common.Rect expandWidth(com.jalrolor.reports.common.Rect r)
  {
    // Only the right edge moves, so a rectangle with left 200 and width 30 ends up with its right
    // edge at 260.
    if (r.getWidth() < 60) {
      r = new com.jalrolor.reports.common.Rect(r.left, r.top, r.left + 60, r.bottom);
    }

    return r;
  }

  /**
   * Returns the smallest non-zero slot-extent height among all columns. Zero heights are ignored,
   * so with no columns, or only zero heights, the result stays Integer.MAX_VALUE.
   */
  int getMinSpan()
  {
    int minSpan = Integer.MAX_VALUE;
    int nCols = this.grid.getColumnCount();
    for (int i = 0; i < nCols; i++) {
      CrossTabColumn column = this.grid.getColumn(i);
      CrystalAssert.check(column != null);
      int columnWidth = column.getSlotExtent().getHeight();
      if ((minSpan > columnWidth) && (columnWidth != 0)) {
        minSpan = columnWidth;
      }
    }
    return minSpan;
  }

  void layout()
  {
    // With no columns or no rows there is nothing to measure, so width, height and size keep their
    // previous values.
    if ((this.grid.getColumnCount() == 0) || (this.grid.getRowCount() == 0)) {
      return;
    }

    // Insets have to be set before measure runs, because each slot's measured extent depends on
    // its inset.
    computePadding();

    int nCols = this.grid.getColumnCount();
    for (int i = 0; i < nCols; i++) {
      CrossTabColumn column = this.grid.getColumn(i);
      CrystalAssert.check(column != null);
      column.measure();
    }

    int nRows = this.grid.getRowCount();
    for (int i = 0; i < nRows; i++) {
      CrossTabRow row = this.grid.getRow(i);
      CrystalAssert.check(row != null);
      row.measure();
    }

    // Size starts as the last row's extent y and the last column's extent x plus the right and
    // bottom margins. The width and height computed below are added to it at the end.
    int y = this.grid.getRow(nRows - 1).getSlotExtent().y;
    int x = this.grid.getColumn(nCols - 1).getSlotExtent().x + getAttribute(GridSpacing.Edge.RIGHT_MARGIN);

    y += getAttribute(GridSpacing.Edge.BOTTOM_MARGIN);
    this.size = new com.jalrolor.reports.common.Extent(x, y);

    // With no column groups, or no row groups, layout ends here with size set but width and height
    // left as they were.
    int nSpans = this.grid.getColumnGroupCount();
    if (nSpans == 0)
      return;
    // The end of the last column group gives the number of grouped columns, which limits how many
    // column gaps the non-indented pass adds.
    int nGroupCols = this.grid.getColumnGroupEnd(nSpans - 1);
    CrystalAssert.check(nGroupCols > 0);
    int nSpanRows = this.grid.getRowGroupCount();
    if (nSpanRows == 0)
      return;
    int nGroupRows = this.grid.getRowGroupEnd(nSpanRows - 1);
    CrystalAssert.check(nGroupRows > 0);

    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);
    // Indented columns: each column from the start of the last group onward is offset indent
    // further in per step. endX becomes the largest required width plus step times indent. For
    // example, widths 500 and 300 with indent 100 give candidates 500 and 400, so endX is 500 and
    // the offsets are 500 and 400.
    if (attributes.isColumnIndented()) {
      int indent = attributes.getColumnIndent();
      int endX = 0;
      int startOffset = this.grid.getColumnGroupCount();
      int firstCol = 0;
      CrystalAssert.check(startOffset > 0);
      // The assertion requires at least one group. The guard keeps firstCol at 0 if that assertion
      // lets execution continue.
      if (startOffset != 0) {
        firstCol = this.grid.getColumnGroupStart(startOffset - 1);
      }
      for (int i = firstCol; i < this.grid.getColumnCount(); i++) {
        CrossTabColumn column = this.grid.getColumn(i);
        CrystalAssert.check(column != null);
        int minWidthDesired = column.getRequiredWidth();
        // The assertion allows a zero required width only for the first, nested column of a
        // primary cross-tab. That column gets the default label width plus twice its padding and
        // margin. If no default exists yet, it gets a footer width of 1440 (TWIPS_PER_INCH), which
        // is also stored as the default for later passes.
        if (minWidthDesired == 0) {
          CrystalAssert.check(isPrimary() && (i == 0) && column.isNested(i));

          if (attributes.getDefaultLabelWidth() > 0) {
            minWidthDesired = attributes.getDefaultLabelWidth() + 2 * column.getHorizontalPadding() + 2 * column.getHorizontalMargin();

            column.setLabelWidth(minWidthDesired);
          } else {
            column.getFooter().setObjectWidth(1440);
            minWidthDesired = column.computeRequiredWidth();
            attributes.setDefaultLabelWidth(1440);
          }
        }
        if (minWidthDesired + indent * (i - firstCol) > endX) {
          endX = minWidthDesired + indent * (i - firstCol);
        }
      }
      int totalHeight = 0;
      for (int i = firstCol; i < this.grid.getColumnCount(); i++) {
        CrossTabColumn column = this.grid.getColumn(i);
        CrystalAssert.check(column != null);
        // The total height of the indented block is the sum of each column's slot height. Each
        // column's own span height is just its own height.
        totalHeight += column.getSlotExtent().getHeight();
        column.setSpanHeight(column.getSlotExtent().getHeight());

        column.setOffsetX(endX - indent * (i - firstCol));
        // In the indented block, footers are collapsed to zero width except the footer of column 0
        // of a primary cross-tab, which keeps the label width set above.
        if ((i != 0) || (!isPrimary())) {
          SlotFooter footer = column.getFooter();
          if (footer != null)
            footer.setObjectWidth(0);
        }
      }
      CrystalAssert.check(firstCol < this.grid.getColumnCount());
      // The block's span height adds one column gap between each pair of adjacent indented
      // columns. For example, three columns 200 high with a gap of 20 give 600 + 2 × 20 = 640.
      int spanHeight = totalHeight + getAttribute(GridSpacing.Edge.COLUMN_GAP) * (this.grid.getColumnCount() - firstCol - 1);
      int groupGap = getAttribute(GridSpacing.Edge.COLUMN_GROUP_GAP);
      // Columns before the last group are stacked outward from endX, last first. Each adds the
      // group gap and its required width, takes the new endX as its offset, spans the whole
      // indented block's height and has its footer collapsed.
      for (int i = firstCol; i > 0; i--) {
        CrossTabColumn column = this.grid.getColumn(i - 1);
        endX += groupGap + column.getRequiredWidth();
        column.setOffsetX(endX);
        column.setSpanHeight(spanHeight);
        SlotFooter footer = column.getFooter();

        if (footer != null)
          footer.setObjectWidth(0);
      }
      this.width = endX;
    } else {
      // Non-indented columns are walked from last to first. spanOffset accumulates slot heights,
      // and endX accumulates required widths with group gaps between columns. Each column's span
      // height is the running total that includes itself.
      int spanOffset = 0;
      int endX = 0;
      int xStartInner = 0;
      int columnGap = getAttribute(GridSpacing.Edge.COLUMN_GAP);
      int groupGap = getAttribute(GridSpacing.Edge.COLUMN_GROUP_GAP);
      int xStart = 0;
      for (int i = nCols; i > 0; i--) {
        CrossTabColumn column = this.grid.getColumn(i - 1);
        CrystalAssert.check(column != null);
        spanOffset += column.getSlotExtent().getHeight();
        column.setSpanHeight(spanOffset);
        // The column gap is added only on the first nGroupCols - 1 steps. For example, with three
        // grouped columns, only the first two columns visited (the last two in the grid) add a gap
        // after their height.
        if (xStart < nGroupCols - 1) {
          xStart++;
          spanOffset += columnGap;
        }
        // A non-nested column resets the inner label offset to 0 and sits at the current endX. A
        // nested column keeps the accumulated inner offset, but is positioned only when there is
        // more than one column.
        if (!column.isNested(i - 1)) {
          xStartInner = 0;
          column.setLabelWidth(xStartInner);
          column.setOffsetX(endX);
        }
        else if (nCols > 1) {
          column.setLabelWidth(xStartInner);
          column.setOffsetX(endX);
        }
        endX += column.getRequiredWidth();
        xStartInner += column.getRequiredWidth();
        // Nested columns also push the inner offset by a group gap, so the next nested label
        // starts beyond that gap.
        if (column.isNested(i - 1)) {
          xStartInner += groupGap;
        }
        // No group gap follows the first column visited (i equals nCols). In a primary cross-tab,
        // none follows column 0 either (i equals 1).
        if ((i != nCols) && ((!isPrimary()) || (i != 1)))
        {
          endX += groupGap;
        }
      }
      // If every required width was zero, the width falls back to the first column's footer width
      // plus twice its horizontal padding and margin, and that column is offset to this value.
      if ((endX == 0) && (nCols > 0)) {
        endX = this.grid.getColumn(0).getFooter().getObjectWidth() + (2 * this.grid.getColumn(0).getHorizontalPadding() + 2 * this.grid.getColumn(0).getHorizontalMargin());

        this.grid.getColumn(0).setOffsetX(endX);
      }
      this.width = endX;
    }
    // The left margin and left inset are added in both branches. When the bordered attribute is
    // off, getAttribute returns 0 for both.
    this.width += getAttribute(GridSpacing.Edge.LEFT_MARGIN);
    this.width += getAttribute(GridSpacing.Edge.LEFT_INSET);

    int endY = 0;
    int spanOffsetY = 0;
    int yStartInner = 0;
    int rowGap = getAttribute(GridSpacing.Edge.ROW_GAP);
    int rowGroupGap = getAttribute(GridSpacing.Edge.ROW_GROUP_GAP);
    int yStart = 0;
    // Rows follow the same two schemes as columns, swapping width for height: an indented block
    // staggered by the row indent, or a pass from last to first that accumulates required heights
    // and gaps.
    if (attributes.isRowIndented()) {
      int endYIndented = 0;
      int startOffset = 0;
      CrystalAssert.check(nSpanRows > 0);
      if (nSpanRows != 0) {
        startOffset = this.grid.getRowGroupStart(nSpanRows - 1);
      }
      int nLeafRows = this.grid.getRowCount();
      for (int i = startOffset; i < nLeafRows; i++) {
        CrossTabRow row = this.grid.getRow(i);
        CrystalAssert.check(row != null);
        int minimumHeight = row.getRequiredHeight();
        // The assertion allows a zero required height only for the first, nested row of a primary
        // cross-tab. Unlike columns, there is no stored default: the computed required height is
        // used directly and set as its label height.
        if (minimumHeight == 0) {
          CrystalAssert.check(isPrimary() && (i == 0) && row.isNested(i));

          minimumHeight += row.computeRequiredHeight();
          row.setLabelHeight(minimumHeight);
        }
        // As with columns, the block height is the largest required height plus step times the row
        // indent. For example, heights 240 and 200 with indent 60 give candidates 240 and 260, so
        // the block is 260.
        int candidate = minimumHeight + attributes.getRowIndent() * (i - startOffset);
        if (candidate > endYIndented) {
          endYIndented = candidate;
        }
      }

      int totalWidth = 0;

      for (int i = startOffset; i < this.grid.getRowCount(); i++) {
        CrossTabRow row = this.grid.getRow(i);
        CrystalAssert.check(row != null);
        int rowWidth = row.getSlotExtent().getWidth();
        totalWidth += rowWidth;
        row.setSpanWidth(rowWidth);

        row.setOffsetY(endYIndented - attributes.getRowIndent() * (i - startOffset));
        // Footers in the indented row block are collapsed to zero height, except row 0 of a
        // primary cross-tab.
        if ((i != 0) || (!isPrimary())) {
          SlotFooter footer = row.getFooter();
          if (footer != null) {
            footer.setObjectHeight(0);
          }
        }
      }
      CrystalAssert.check(startOffset < this.grid.getRowCount());
      // The span width sums the indented rows' slot widths plus one row gap between each pair of
      // adjacent rows, and is shared by the rows stacked before the last group.
      int spanWidth = totalWidth + getAttribute(GridSpacing.Edge.ROW_GAP) * (this.grid.getRowCount() - startOffset - 1);
      int groupGap = getAttribute(GridSpacing.Edge.ROW_GROUP_GAP);

      for (int i = startOffset; i > 0; i--) {
        CrossTabRow row = this.grid.getRow(i - 1);

        endYIndented += groupGap + row.getRequiredHeight();
        row.setOffsetY(endYIndented);
        row.setSpanWidth(spanWidth);

        SlotFooter footer = row.getFooter();
        if (footer != null)
          footer.setObjectHeight(0);
      }
      endY = endYIndented;
    } else {
      for (int i = nRows; i > 0; i--) {
        CrossTabRow row = this.grid.getRow(i - 1);
        CrystalAssert.check(row != null);
        spanOffsetY += row.getSlotExtent().getWidth();
        row.setSpanWidth(spanOffsetY);
        // Only the first nGroupRows - 1 rows visited add a row gap, mirroring the column pass.
        if (yStart < nGroupRows - 1) {
          yStart++;
          spanOffsetY += rowGap;
        }
        if (!row.isNested(i - 1)) {
          yStartInner = 0;
          row.setLabelHeight(yStartInner);
          row.setOffsetY(endY);
        }
        else if (nRows > 1) {
          row.setLabelHeight(yStartInner);
          row.setOffsetY(endY);
        }
        endY += row.getRequiredHeight();
        yStartInner += row.getRequiredHeight();
        if (row.isNested(i - 1)) {
          yStartInner += rowGroupGap;
        }
        // No row group gap follows the first row visited. In a primary cross-tab, none follows row
        // 0 either.
        if ((i != nRows) && ((!isPrimary()) || (i != 1)))
        {
          endY += rowGroupGap;
        }
      }
    }
    // If every required height was zero, the height falls back to the first row's footer height
    // plus twice its vertical padding and margin.
    if ((endY == 0) && (nRows > 0)) {
      endY = this.grid.getRow(0).getFooter().getObjectHeight() + (2 * this.grid.getRow(0).getVerticalPadding() + 2 * this.grid.getRow(0).getVerticalMargin());

      this.grid.getRow(0).setOffsetY(endY);
    }

    // Height adds the top margin and top inset. Both are 0 when the bordered attribute is off.
    this.height = (endY + getAttribute(GridSpacing.Edge.TOP_MARGIN) + getAttribute(GridSpacing.Edge.TOP_INSET));

    // Size grows by the new width and height. For example, a starting size of (1000, 800) with
    // width 300 and height 200 becomes (1300, 1000).
    this.size = new com.jalrolor.reports.common.Extent(this.size.x + this.width, this.size.y + this.height);
  }

  /**
   * Places columns downward and rows across, starting from the size point shifted by the offset.
   * Each column takes the running y as its top, and y then advances by the column's slot height
   * plus the column gap. A zero-height slot adds no gap, so hidden slots leave no space. Rows
   * advance x the same way using slot width and the row gap.
   */
  protected void positionCells()
  {
    com.jalrolor.reports.common.Point size = getSize();
    com.jalrolor.reports.common.Point offset = getOffset();
    com.jalrolor.reports.common.Point pos = size.offset(offset.x, offset.y);

    int yActualStart = pos.y;

    int nGroupCols = this.grid.getColumnGroupCount() - 1;
    int nCols = this.grid.getColumnCount();

    // The default header position for columns sits left of the start by the left inset.
    com.jalrolor.reports.common.Point colPos = new com.jalrolor.reports.common.Point(pos.x, pos.y).offsetX(-1 * getAttribute(GridSpacing.Edge.LEFT_INSET));

    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);
    boolean reversed = attributes.isColumnsReversed();
    int idx = 0;
    // With reversed columns, slots are visited from 0 up; otherwise they are visited from the last
    // down to 0, so the last column is placed at the top.
    for (int i = 0; i < nCols; i++) {
      if (reversed)
        idx = i;
      else {
        idx = nCols - i - 1;
      }
      CrossTabColumn column = this.grid.getColumn(idx);

      CrystalAssert.check(column != null);

      column.setTop(yActualStart);

      column.setLeft(pos.x);

      int iNewGroup = this.grid.getColumnGroupOf(idx);
      // Columns in the last group of an indented layout, and every column when the order is
      // reversed, put their header at their own running y. All other columns share the fixed
      // header position.
      if (((attributes.isColumnIndented()) && (iNewGroup == nGroupCols)) || (reversed)) {
        column.setHeaderPosition(new com.jalrolor.reports.common.Point(colPos.x, yActualStart));
      }
      else {
        column.setHeaderPosition(colPos);
      }
      int nextPos = column.getSlotExtent().getHeight();
      yActualStart += nextPos;

      if (nextPos != 0)
        yActualStart += getAttribute(GridSpacing.Edge.COLUMN_GAP);
    }
    int xStart = pos.x;

    com.jalrolor.reports.common.Point pos2 = new com.jalrolor.reports.common.Point(pos.x, pos.y);

    int nGroupRows = this.grid.getRowGroupCount() - 1;
    int nRows = this.grid.getRowCount();

    // The default header position for rows sits above the start by the top inset.
    com.jalrolor.reports.common.Point rowPosStart = pos2.offsetY(-getAttribute(GridSpacing.Edge.TOP_INSET));

    reversed = attributes.isRowsReversed();
    idx = 0;
    for (int i = 0; i < nRows; i++) {
      if (reversed)
        idx = i;
      else {
        idx = nRows - i - 1;
      }
      CrossTabRow row = this.grid.getRow(idx);
      CrystalAssert.check(row != null);
      row.setLeft(xStart);
      row.setTop(pos.y);

      int iNewGroup = this.grid.getRowGroupOf(idx);
      // Rows in the last group of an indented layout, and every row when reversed, put their
      // header at their own running x. All other rows share the fixed start position.
      if (((attributes.isRowIndented()) && (iNewGroup == nGroupRows)) || (reversed)) {
        row.setHeaderPosition(new com.jalrolor.reports.common.Point(xStart, rowPosStart.y));
      }
      else {
        row.setHeaderPosition(rowPosStart);
      }
      int nextPos = row.getSlotExtent().getWidth();
      xStart += nextPos;
      if (nextPos != 0)
        xStart += getAttribute(GridSpacing.Edge.ROW_GAP);
    }
    // The offset used for placement is kept as margin, so the archive and state streams record
    // where the cells were placed from.
    this.margin = offset;
  }

  void printWith(ReportSource report)
  {
    printCells(report, false);
  }

  void printCells(ReportSource report, boolean recursivelyPrintChildren)
  {
    getSpreadBounds();
    layout();
    getSpreadBounds();
    Section section = getOwner();
    CrystalAssert.check(false);
  }

  void resetCounts()
  {
    this.grid.resetCounts();
  }

  /**
   * Border spacing applies only when the bordered attribute is set. Otherwise every edge reads as
   * 0, which removes all margins, gaps and insets from layout and positionCells at once.
   */
  public int getAttribute(GridSpacing.Edge attribute)
  {
    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);
    int value = 0;
    if (!attributes.isBordered())
      return value;
    return attributes.getBorders().get(attribute);
  }

  /**
   * Unlike getAttribute, this reports whether the edge is present regardless of the bordered
   * attribute.
   */
  public boolean hasAttribute(GridSpacing.Edge attribute)
  {
    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);
    return attributes.hasEdge(attribute);
  }

  /**
   * Finds the slot whose header or footer is child, applies the new size to it, and returns that
   * slot's index. It returns -1 when child is neither. Autolayout here means the indented setting
   * for the axis being searched.
   */
  int findInsertIndex(boolean isColumn, ReportObject child, com.jalrolor.reports.common.Rect newBounds)
  {
    int result = 0;
    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);

    // deltaX holds the height change and deltaY the width change, the same convention resizeTo
    // uses.
    int deltaX = newBounds.getHeight() - child.getExtent().getHeight();
    int deltaY = newBounds.getWidth() - child.getExtent().getWidth();

    boolean autolayout = false;
    int nSlots = 0;
    if (isColumn) {
      autolayout = attributes.isColumnIndented();
      nSlots = this.grid.getColumnCount();
    } else {
      autolayout = attributes.isRowIndented();
      nSlots = this.grid.getRowCount();
    }
    int i = 0;

    while (i < nSlots) {
      CrossTabSlot slot = null;
      if (isColumn)
        slot = this.grid.getColumn(i);
      else
        slot = this.grid.getRow(i);
      CrystalAssert.check(slot != null);
      // A header match sets the object's width for columns or its height for rows. Under
      // autolayout it also sets the slot's header size and lays out again before returning the
      // index.
      if (child == slot.getHeader()) {
        if (isColumn)
          child.setObjectWidth(newBounds.getWidth());
        else
          child.setObjectHeight(newBounds.getHeight());
        if (autolayout) {
          if (isColumn)
            slot.setHeaderHeight(newBounds.getHeight());
          else
            slot.setHeaderWidth(newBounds.getWidth());
          layout();
        }
        result = 1;
        break;
      }if (child == slot.getFooter())
      {
        // Under autolayout, a footer only changes size at slot 0. For columns, its new width also
        // becomes the default label width that layout applies to a zero-width first column. A
        // footer at any other index still counts as found.
        if (autolayout) {
          if (i == 0) {
            if (isColumn) {
              child.setObjectWidth(newBounds.getWidth());
              attributes.setDefaultLabelWidth(newBounds.getWidth());
              slot.setHeaderHeight(newBounds.getHeight());
            }
            else {
              child.setObjectHeight(newBounds.getHeight());
              slot.setHeaderWidth(newBounds.getWidth());
            }
            layout();
          }
          result = 1;
        } else {
          // Without autolayout, a footer is resized only when its axis has exactly one slot, and
          // that slot grows by the width change for columns or the height change for rows.
          // Otherwise the index is reported with nothing changed.
          if (nSlots == 1) {
            if (isColumn) {
              child.setObjectWidth(newBounds.getWidth());

              slot.growWidth(deltaY);
            }
            else {
              child.setObjectHeight(newBounds.getHeight());

              slot.growHeight(deltaX);
            }
          }

          result = 1;
        }
        break;
      }
      i++;
    }

    // Returns the loop index where the match broke out, which is the matched slot's position.
    if (result != 0)
      return i;
    return -1;
  }

  private SlotSorter getColumnSorter()
  {
    if (this.spanSorter == null) {
      this.spanSorter = new SlotSorter();
    }
    return this.spanSorter;
  }

  private LabelSorter getCellSorter()
  {
    if (this.cellSorter == null) {
      this.cellSorter = new LabelSorter();
    }
    return this.cellSorter;
  }

  /**
   * Spreads delta over the objects of slots firstIndex through lastIndex. Slots are visited
   * smallest first, and each slot's objects are sorted by the dimension being changed. Each object
   * receives an equal share of what is still left. What it actually changed by, after the 60
   * minimum and the slot's own resize, is subtracted, so any shortfall or excess rolls on to later
   * objects.
   */
  private void distributeSize(boolean distributeColumns, int firstIndex, int lastIndex, int delta)
  {
    CrossTabSlot slot = null;
    if (distributeColumns)
      slot = this.grid.getColumn(firstIndex);
    else
      slot = this.grid.getRow(firstIndex);
    // Nothing happens when the first slot has no cells. That slot's first cell also sets the
    // object count assumed for every slot in the range.
    if (slot.getCellCount() <= 0) {
      return;
    }

    int deltaX = 0;
    int deltaY = 0;
    List slots = null;
    if (distributeColumns) {
      slots = getColumnSorter().sortColumns(firstIndex, lastIndex);

      deltaY = delta;
    } else {
      slots = getColumnSorter().sortRows(firstIndex, lastIndex);

      deltaX = delta;
    }

    // The divisor counts one share per object in every slot of the range, and it drops by one
    // after each object.
    int nSlots = lastIndex - firstIndex + 1;
    int nLabels = slot.getCell(0).getObjectCount();

    int totalCells = nSlots * nLabels;

    int nItems = slots.size();
    for (int i = 0; i < nItems; i++) {
      CrossTabSlot slot2 = (CrossTabSlot)slots.get(i);
      List cells = null;
      if (distributeColumns)
        cells = getCellSorter().sortByHeight(slot2);
      else {
        cells = getCellSorter().sortByWidth(slot2);
      }
      for (int j = 0; j < nLabels; j++) {
        CellObject cell = (CellObject)cells.get(j);
        // Shares use integer division of what remains. For example, delta 300 over 2 slots with 3
        // objects each starts at 300 / 6 = 50. If the first object changed by 80 because of the
        // minimum, 220 remains over 5 objects, giving 44 each.
        int delX = deltaX / totalCells;
        int delY = deltaY / totalCells;

        com.jalrolor.reports.common.Rect r = cell.getLayoutBounds();
        com.jalrolor.reports.common.Rect useR = r.grow(delX, delY);

        // The grown bounds are clamped to 60 by 60 before the slot applies them, so a negative
        // delta cannot shrink an object below that.
        useR = fitToMinimum(useR);
        slot2.resizeObject(cell, useR);
        int usedX = cell.getObjectWidth() - r.getWidth();
        int usedY = cell.getObjectHeight() - r.getHeight();
        deltaX -= usedX;
        deltaY -= usedY;
        totalCells--;
      }
    }
  }

  /**
   * Adds delta to the header of each slot from firstCount to lastCount inclusive: its width for
   * columns, its height for rows. Slots without a header are skipped. A header whose new size
   * would be 60 or less keeps its old size, so for example width 100 with delta -50 is left alone.
   */
  protected void growSpans(boolean resizingColumns, int firstCount, int lastCount, int delta)
  {
    for (int i = firstCount; i <= lastCount; i++) {
      Object column = null;
      if (resizingColumns)
        column = this.grid.getColumn(i);
      else
        column = this.grid.getRow(i);
      CrystalAssert.check(column != null);
      CellObject label = ((CrossTabSlot)column).getHeader();
      if (label != null) {
        if (resizingColumns) {
          int newWidth = label.getObjectWidth() + delta;
          if (newWidth <= 60) continue;
          label.setObjectWidth(newWidth);
        }
        else
        {
          int newHeight = label.getObjectHeight() + delta;
          if (newHeight <= 60) continue;
          label.setObjectHeight(newHeight);
        }
      }
    }
  }

  /**
   * Resizes movedObject to newBounds. It tries, in turn: letting a column and then a row absorb
   * the resize; matching a column header or footer and spreading the change across columns; and
   * matching a row header or footer and spreading it across rows. Every successful path ends in a
   * layout, and the result says whether anything changed.
   */
  boolean resizeTo(ReportObject movedObject, com.jalrolor.reports.common.Rect newBounds)
  {
    boolean resized = false;

    // Bounds are clamped to at least 60 by 60 before any slot sees them.
    newBounds = fitToMinimum(newBounds);
    int nCols = this.grid.getColumnCount();
    for (int i = 0; i < nCols; i++) {
      CrossTabColumn column = this.grid.getColumn(i);
      CrystalAssert.check(column != null);
      if (column.resize(movedObject, newBounds)) {
        resized = true;
        break;
      }
    }
    // The row loop runs even when a column already accepted the resize, so a row can also take the
    // same bounds.
    int nRows = this.grid.getRowCount();
    for (int i = 0; i < nRows; i++) {
      CrossTabRow row = this.grid.getRow(i);
      CrystalAssert.check(row != null);
      if (row.resize(movedObject, newBounds)) {
        resized = true;
        break;
      }
    }
    // An object that can grow spreads its change over every later slot. A fixed object changes
    // only its own slot and shares the cross-axis change among the headers after it.
    boolean stretch = movedObject.canGrow();
    boolean alter = false;

    int deltaX = newBounds.getHeight() - movedObject.getObjectHeight();
    int deltaY = newBounds.getWidth() - movedObject.getObjectWidth();

    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);

    if (!resized)
    {
      boolean inColumns = true;
      int iRight = findInsertIndex(inColumns, movedObject, newBounds);

      if (iRight >= 0) {
        // Indented columns were already resized inside findInsertIndex, so a full layout is enough
        // and the method returns at once.
        if (attributes.isColumnIndented()) {
          layout();
          return true;
        }

        alter = true;
        resized = true;
      }

      if ((alter) && (deltaX != 0)) {
        int lastColumn = iRight;
        // A growable object that is not in the first column spreads its change from its column
        // through the last one. For example, index 2 of 5 covers columns 2 to 4. Otherwise only
        // its own column takes the change.
        if ((stretch) && (iRight > 0)) {
          lastColumn = nCols - 1;
        }
        CrystalAssert.check(lastColumn < nCols);
        CrystalAssert.check(iRight <= lastColumn);
        distributeSize(inColumns, iRight, lastColumn, deltaX);
      }

      if ((alter) && (!stretch) && (deltaY != 0) && (iRight >= 0))
      {
        // The width change is split evenly, truncated, across the headers of the columns after the
        // matched one. For example, deltaY 90 at index 0 with four columns gives 90 / 3 = 30 per
        // header.
        if ((nCols > 1) && (iRight + 1 < nCols)) {
          int firstCount = iRight + 1;

          int lastCount = nCols - 1;
          growSpans(inColumns, firstCount, lastCount, deltaY / (nCols - firstCount));
        }
      }
    }
    // The row path is tried only when nothing has changed yet and no column header or footer
    // matched.
    if ((!resized) && (!alter))
    {
      boolean inColumns = false;
      int iBottom = findInsertIndex(inColumns, movedObject, newBounds);

      if (iBottom >= 0) {
        if (attributes.isRowIndented()) {
          layout();
          return true;
        }

        alter = true;
        resized = true;
      }

      if ((alter) && (deltaY != 0)) {
        int lastRow = iBottom;
        if ((stretch) && (iBottom > 0)) {
          lastRow = nRows - 1;
        }
        CrystalAssert.check(lastRow < nRows);
        CrystalAssert.check(iBottom <= lastRow);
        distributeSize(inColumns, iBottom, lastRow, deltaY);
      }

      if ((alter) && (!stretch) && (deltaX != 0) && (iBottom >= 0))
      {
        // As with columns, the height change is split evenly across the headers of the rows after
        // the matched one, and the guard ensures at least one such row exists, so the divisor is
        // never 0.
        if ((nRows > 1) && (iBottom + 1 < nRows)) {
          int firstCount = iBottom + 1;

          int lastCount = nRows - 1;
          growSpans(inColumns, firstCount, lastCount, deltaX / (nRows - firstCount));
        }
      }
    }
    if (resized) {
      layout();
    }
    return resized;
  }

  boolean isAutoLayout()
  {
    return this.grid.isAutoLayout();
  }

  /**
   * Gathers items from every column node and every row node. Cells are not visited directly.
   */
  void collectItems(Set set, boolean spreadOnly)
  {
    int nNodes = this.grid.getColumnNodeCount();
    for (int i = 0; i < nNodes; i++) {
      CrossTabSlot node = this.grid.getColumnNode(i);
      CrystalAssert.check(node != null);
      node.collectItems(set, spreadOnly);
    }
    nNodes = this.grid.getRowNodeCount();
    for (int i = 0; i < nNodes; i++) {
      CrossTabSlot node = this.grid.getRowNode(i);
      CrystalAssert.check(node != null);
      node.collectItems(set, spreadOnly);
    }
  }

  void reflowRange(ReportObject movedObject, int nColumns, int nRows, boolean reflow, com.jalrolor.reports.common.Rect oldBounds)
  {
    CrystalAssert.check(false);
  }

  /**
   * The object's own targets are added first. Columns, rows and every object in every cell are
   * added only when the target info asks for children.
   */
  @Override
  public void collectTargets(Set set, TargetInfo targetInfo)
  {
    super.collectTargets(set, targetInfo);
    if (targetInfo.includeChildren) {
      int nCols = this.grid.getColumnCount();
      for (int i = 0; i < nCols; i++) {
        CrossTabColumn column = this.grid.getColumn(i);
        CrystalAssert.check(column != null);
        column.collectTargets(set, targetInfo);
      }
      int nRows = this.grid.getRowCount();
      for (int i = 0; i < nRows; i++) {
        CrossTabRow row = this.grid.getRow(i);
        CrystalAssert.check(row != null);
        row.collectTargets(set, targetInfo);
      }
      int nLabels = this.grid.getCellCount();
      for (int i = 0; i < nLabels; i++) {
        CrossTabCell label = this.grid.getCellAt(i);
        CrystalAssert.check(label != null);
        int nLabelCells = label.getObjectCount();
        for (int j = 0; j < nLabelCells; j++) {
          CellObject cell = label.getObject(j);
          CrystalAssert.check(cell != null);
          cell.collectTargets(set, targetInfo);
        }
      }
    }
  }

  /**
   * After its own borders, refreshes the header and footer of every column and row and every
   * object in every cell. Missing headers and footers are skipped, but a null cell object fails
   * the assertion.
   */
  @Override
  void refreshBorders() {
    super.refreshBorders();
    int nCols = this.grid.getColumnCount();
    for (int i = 0; i < nCols; i++) {
      CrossTabColumn column = this.grid.getColumn(i);
      CrystalAssert.check(column != null);
      CellObject columnHeader = column.getHeader();
      if (columnHeader != null)
        columnHeader.refreshBorders();
      SlotFooter footer = column.getFooter();
      if (footer != null)
        footer.refreshBorders();
    }
    int nRows = this.grid.getRowCount();
    for (int i = 0; i < nRows; i++) {
      CrossTabRow row = this.grid.getRow(i);
      CrystalAssert.check(row != null);
      CellObject rowHeader = row.getHeader();
      if (rowHeader != null)
        rowHeader.refreshBorders();
      SlotFooter footer = row.getFooter();
      if (footer != null)
        footer.refreshBorders();
    }
    int nLabels = this.grid.getCellCount();
    for (int i = 0; i < nLabels; i++) {
      CrossTabCell entry = this.grid.getCellAt(i);
      CrystalAssert.check(entry != null);
      int nEntries = entry.getObjectCount();
      for (int j = 0; j < nEntries; j++) {
        CellObject label = entry.getObject(j);
        CrystalAssert.check(label != null);
        label.refreshBorders();
      }
    }
  }

  /**
   * Writes one record holding the superclass contents, then the attribute flags, background color,
   * height and width, margin, the flag word, four more booleans, the row, column and cell counts,
   * the reversal flags and the indent settings. readContents consumes the same positions. Children
   * follow separately in writeChildren.
   */
  @Override
  void writeContents(com.jalrolor.reports.common.archive.ArchiveWriter objWriter, ReportContext resolver)
    throws com.jalrolor.reports.common.ReportException, com.jalrolor.reports.common.archive.ArchiveException
  {
    objWriter.beginRecord(184, 1792, 2);

    super.writeContents(objWriter, resolver);

    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);

    objWriter.writeBoolean(attributes.isBordered());
    objWriter.writeBoolean(attributes.isKeepTogether());
    objWriter.writeColor(attributes.getBackgroundColor());

    objWriter.writeInt(this.height);
    objWriter.writeInt(this.width);

    this.margin.write(objWriter);
    objWriter.writeShort(this.flags);

    objWriter.writeBoolean(attributes.isHidden());
    objWriter.writeBoolean(attributes.isHighlighted());
    objWriter.writeBoolean(attributes.isSorted());
    objWriter.writeBoolean(attributes.isPrinted());

    int nRows = this.grid.getRowCount();
    int nCols = this.grid.getColumnCount();
    int nLabels = this.grid.getCellCount();

    // These counts let readContents reserve one position per row, column and cell before the
    // children themselves are read.
    objWriter.writeCount(nRows);
    objWriter.writeCount(nCols);
    objWriter.writeCount(nLabels);

    objWriter.writeBoolean(attributes.isColumnsReversed());
    objWriter.writeBoolean(attributes.isRowsReversed());

    objWriter.writeBoolean(attributes.isColumnIndented());
    objWriter.writeInt(attributes.getColumnIndent());
    objWriter.writeBoolean(attributes.isRowIndented());
    objWriter.writeInt(attributes.getRowIndent());

    objWriter.endRecord();
  }

  /**
   * The caption is the report name, followed by " + " and the linked name when the report is not
   * standalone. For example, "Sales" linked to "Sub" gives "Sales + Sub". If the result is empty,
   * which can only happen for a standalone report with an empty name, the default name is used.
   */
  public void writeCaption(com.jalrolor.reports.common.archive.StateWriter stateWriter)
    throws com.jalrolor.reports.common.ReportException, com.jalrolor.reports.common.archive.ArchiveException
  {
    ReportSource report = getContext().getReportSource();

    String trust = "";
    if (!report.isStandalone()) {
      trust = " + " + report.getLinkedName();
    }
    String caption = report.getName() + trust;
    if (caption.length() == 0) {
      caption = report.getDefaultName();
    }
    stateWriter.writeString(caption);
  }

  /**
   * After the superclass children come the border spacing, then every row, every column and every
   * cell, in that order. The order matches the counts written by writeContents.
   */
  @Override
  void writeChildren(com.jalrolor.reports.common.archive.ArchiveWriter objWriter, ReportContext resolver)
    throws com.jalrolor.reports.common.ReportException, com.jalrolor.reports.common.archive.ArchiveException
  {
    super.writeChildren(objWriter, resolver);

    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);
    attributes.getBorders().write(objWriter);

    int nRows = this.grid.getRowCount();
    int nCols = this.grid.getColumnCount();
    int nLabels = this.grid.getCellCount();

    for (int i = 0; i < nRows; i++) {
      CrossTabRow node = this.grid.getRow(i);
      CrystalAssert.check(node != null);
      node.write(objWriter, resolver);
    }
    for (int i = 0; i < nCols; i++) {
      CrossTabColumn node = this.grid.getColumn(i);
      CrystalAssert.check(node != null);
      node.write(objWriter, resolver);
    }
    for (int i = 0; i < nLabels; i++) {
      CrossTabCell label = this.grid.getCellAt(i);
      CrystalAssert.check(label != null);
      label.write(objWriter, resolver);
    }
  }

  boolean canSplit()
  {
    return false;
  }

  @Override
  public boolean isFixed()
  {
    return false;
  }

  /**
   * A y beyond the subclass's preferred height counts as exceeding. A y exactly equal to it does
   * not.
   */
  @Override
  public boolean exceedsHeight(int y)
  {
    return y > getPreferredHeight();
  }

  @Override
  boolean isCrossTab()
  {
    return true;
  }

  void validateLayout() {}

  /**
   * Reads the record written by writeContents, field by field, into locals, and applies them to
   * the attributes only after the record has been closed.
   */
  @Override
  void readContents(com.jalrolor.reports.common.archive.ArchiveReader objReader, ReportContext resolver)
    throws com.jalrolor.reports.common.ReportException, com.jalrolor.reports.common.archive.ArchiveException
  {
    objReader.beginRecord(184, 1792, 101);

    super.readContents(objReader, resolver);

    boolean newAutoLayout = objReader.readBoolean();

    boolean newAutoLayoutOnLabels = objReader.readBoolean();

    Color newBackgroundColor = objReader.readColor();

    this.height = objReader.readInt();
    this.width = objReader.readInt();

    this.margin = com.jalrolor.reports.common.Point.read(objReader);
    this.flags = (short)objReader.readShort();

    boolean isSuppressed = objReader.readBoolean();
    boolean isKeepTogether = objReader.readBoolean();
    boolean isHighlighted = objReader.readBoolean();
    boolean isHidden = objReader.readBoolean();
    int rows = objReader.readCount();
    int cols = objReader.readCount();
    int labels = objReader.readCount();

    // The grid's lists must be ArrayLists so that each can be padded with one null per stored row,
    // column and cell. The nulls reserve the positions the stored counts call for.
    CrystalAssert.check(this.grid.getRowList() instanceof ArrayList);
    CrystalAssert.check(this.grid.getColumnList() instanceof ArrayList);
    CrystalAssert.check(this.grid.getCellList() instanceof ArrayList);
    ArrayList rowList = (ArrayList)this.grid.getRowList();
    ArrayList colList = (ArrayList)this.grid.getColumnList();
    ArrayList labelList = (ArrayList)this.grid.getCellList();
    for (int i = 0; i < rows; i++) {
      rowList.add(null);
    }
    for (int i = 0; i < cols; i++) {
      colList.add(null);
    }
    for (int i = 0; i < labels; i++) {
      labelList.add(null);
    }

    boolean isPrinted = false;
    boolean isSorted = false;
    boolean isEditable = false;
    // The trailing fields are optional. Each group is read only while the record still has bytes
    // left, and otherwise the defaults set here are kept: false, 720 and 180.
    if (objReader.getRemaining() > 0) {
      isPrinted = objReader.readBoolean();
      isSorted = objReader.readBoolean();
      isEditable = objReader.readBoolean();
    }

    int padding = 720;
    if (objReader.getRemaining() > 0)
      padding = objReader.readInt();
    boolean isResizable = false;
    int spacing = 180;
    if (objReader.getRemaining() > 0) {
      isResizable = objReader.readBoolean();
      spacing = objReader.readInt();
    }

    int alignment = 0;
    // A final boolean, when present, is read and discarded so the record ends cleanly.
    if (objReader.getRemaining() > 0) {
      objReader.readBoolean();
    }

    objReader.endRecord();

    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);

    attributes.setBordered(newAutoLayout);
    attributes.setKeepTogether(newAutoLayoutOnLabels);
    attributes.setBackgroundColor(newBackgroundColor);
    attributes.setHidden(isSuppressed);
    attributes.setHighlighted(isKeepTogether);
    attributes.setSorted(isHighlighted);
    attributes.setPrinted(isHidden);
    attributes.setColumnsReversed(isPrinted);
    attributes.setRowsReversed(isSorted);
    attributes.setColumnIndented(isEditable);
    attributes.setRowIndented(isResizable);
    attributes.setColumnIndent(padding);
    attributes.setRowIndent(spacing);
  }

  /**
   * Resets every row, column and cell. The three counts are taken before any reset runs.
   */
  @Override
  void resetChildren()
  {
    int nRows = this.grid.getRowCount();
    int nCols = this.grid.getColumnCount();
    int nCells = this.grid.getCellCount();
    for (int i = 0; i < nRows; i++) {
      CrossTabRow row = this.grid.getRow(i);
      CrystalAssert.check(row != null);
      row.reset();
    }
    for (int i = 0; i < nCols; i++) {
      CrossTabColumn column = this.grid.getColumn(i);
      CrystalAssert.check(column != null);
      column.reset();
    }
    for (int i = 0; i < nCells; i++) {
      CrossTabCell cell = this.grid.getCellAt(i);
      CrystalAssert.check(cell != null);
      cell.reset();
    }
  }

  /**
   * After the superclass children, the properties are replaced by a copy with no owner. Border
   * spacing is then read with a default code that differs between primary and non-primary
   * cross-tabs.
   */
  @Override
  void readChildren(com.jalrolor.reports.common.archive.ArchiveReader objReader, ReportContext resolver, Section newOwner)
    throws com.jalrolor.reports.common.ReportException, com.jalrolor.reports.common.archive.ArchiveException
  {
    super.readChildren(objReader, resolver, newOwner);

    if (this.properties != null) {
      this.properties = this.properties.copy(false);

      this.properties = this.properties.withOwner(null);
    }
    int defaultDrillCode = 206;
    if (!isPrimary()) {
      defaultDrillCode = 208;
    }
    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);
    attributes.getBorders().read(objReader, defaultDrillCode);
  }

  /**
   * Rebuilds the caption exactly as writeCaption does and compares it with the next string in the
   * stream. That string is always consumed, whether or not it matches.
   */
  private boolean matchesCaption(com.jalrolor.reports.common.archive.StateReader reader, Section section)
    throws com.jalrolor.reports.common.archive.ArchiveException
  {
    ReportSource report = section.getContext().getReportSource();

    String trust = "";
    if (!report.isStandalone()) {
      trust = " + " + report.getLinkedName();
    }
    String caption = report.getName() + trust;
    if (caption.length() == 0) {
      caption = report.getDefaultName();
    }
    if (reader.readString().equals(caption)) {
      return true;
    }
    return false;
  }

  /**
   * The state order differs from the archive: the flag word comes before margin, printed comes
   * before sorted, and the border spacing and caption are appended at the end. readState must read
   * in exactly this order.
   */
  @Override
  public void writeState(com.jalrolor.reports.common.archive.StateWriter stateWriter)
    throws com.jalrolor.reports.common.ReportException, com.jalrolor.reports.common.archive.ArchiveException, com.jalrolor.reports.common.ReportStateException
  {
    super.writeState(stateWriter);

    CrossTabAttributes attributes = this.grid.getAttributes();
    CrystalAssert.check(attributes != null);

    stateWriter.writeBoolean(attributes.isBordered());
    stateWriter.writeBoolean(attributes.isKeepTogether());
    stateWriter.writeColor(attributes.getBackgroundColor());

    stateWriter.writeInt(this.height);
    stateWriter.writeInt(this.width);

    stateWriter.writeShort(this.flags);

    this.margin.writeState(stateWriter);

    stateWriter.writeBoolean(attributes.isHidden());
    stateWriter.writeBoolean(attributes.isHighlighted());
    stateWriter.writeBoolean(attributes.isPrinted());
    stateWriter.writeBoolean(attributes.isSorted());

    stateWriter.writeBoolean(attributes.isColumnsReversed());
    stateWriter.writeBoolean(attributes.isRowsReversed());

    stateWriter.writeBoolean(attributes.isColumnIndented());
    stateWriter.writeInt(attributes.getColumnIndent());
    stateWriter.writeBoolean(attributes.isRowIndented());
    stateWriter.writeInt(attributes.getRowIndent());

    attributes.getBorders().writeState(stateWriter);

    writeCaption(stateWriter);
  }

  @Override
  void readState(com.jalrolor.reports.common.archive.StateReader stateReader, ObjectOwner owner)
    throws com.jalrolor.reports.common.archive.ArchiveException, com.jalrolor.reports.common.ReportException
  {
    // The owner must be a Section. The object registers with its context when it has one, then
    // adopts the section so that setOwner moves every child before any field is read. The grid
    // must already exist for that walk.
    CrystalAssert.check(owner instanceof Section);
    super.readState(stateReader, owner);
    ReportContext context = getContext();
    if (context != null) {
      context.register(this);
    }
    Section section = (Section) owner;
    setOwner(section);

    boolean bordered = stateReader.readBoolean();
    boolean keepTogether = stateReader.readBoolean();
    Color backgroundColor = stateReader.readColor();

    this.height = stateReader.readInt();
    this.width = stateReader.readInt();
    this.flags = (short)stateReader.readShort();
    this.margin = com.jalrolor.reports.common.Point.readState(stateReader);

    boolean hidden = stateReader.readBoolean();
    boolean highlighted = stateReader.readBoolean();
    boolean printed = stateReader.readBoolean();
    boolean sorted = stateReader.readBoolean();
    boolean columnsReversed = stateReader.readBoolean();
    boolean rowsReversed = stateReader.readBoolean();
    boolean columnIndented = stateReader.readBoolean();
    int columnIndent = stateReader.readInt();
    boolean rowIndented = stateReader.readBoolean();
    int rowIndent = stateReader.readInt();

    CrossTabAttributes attributes = this.grid.getAttributes();
    attributes.setKeepTogether(keepTogether);
    attributes.setBordered(bordered);
    attributes.setBackgroundColor(backgroundColor);
    attributes.setHidden(hidden);
    attributes.setHighlighted(highlighted);
    attributes.setPrinted(printed);
    attributes.setSorted(sorted);
    attributes.setColumnsReversed(columnsReversed);
    attributes.setRowsReversed(rowsReversed);
    attributes.setColumnIndented(columnIndented);
    attributes.setColumnIndent(columnIndent);
    attributes.setRowIndented(rowIndented);
    attributes.setRowIndent(rowIndent);

    attributes.getBorders().readState(stateReader);

    // Consumes the trailing caption string written by writeCaption, so the stream position ends
    // after this object's state.
    matchesCaption(stateReader, section);
  }

  public boolean isEnabled()
  {
    return true;
  }

  /**
   * Finds which column, row or cell holds child and records its index in reference, then lets that
   * holder fill in the rest. Columns are checked before rows, and rows before cells. A cell
   * records both its column and row positions, looked up by list position.
   */
  @Override
  boolean locateChild(ReportObject child, ObjectReference reference)
  {
    int nCols = this.grid.getColumnCount();
    for (int i = 0; i < nCols; i++) {
      CrossTabColumn column = this.grid.getColumn(i);
      CrystalAssert.check(column != null);
      if (column.contains(child)) {
        reference.columnIndex = i;

        return column.locate(child, reference);
      }
    }

    int nRows = this.grid.getRowCount();
    for (int i = 0; i < nRows; i++) {
      CrossTabRow row = this.grid.getRow(i);
      CrystalAssert.check(row != null);
      if (row.contains(child)) {
        reference.rowIndex = i;

        return row.locate(child, reference);
      }
    }

    int nLabels = this.grid.getCellCount();
    for (int i = 0; i < nLabels; i++) {
      CrossTabCell label = this.grid.getCellAt(i);
      CrystalAssert.check(label != null);
      if (label.contains(child)) {
        CrossTabColumn column = label.getColumn();
        CrystalAssert.check(column != null);
        reference.columnIndex = this.grid.getColumnList().indexOf(column);

        CrossTabRow row = label.getRow();
        CrystalAssert.check(row != null);
        reference.rowIndex = this.grid.getRowList().indexOf(row);

        return label.locate(child, reference);
      }
    }

    return false;
  }

  /**
   * The inverse of locateChild. With a header index set, a row index selects a row, and otherwise
   * a column index selects a column. With a cell index set, both indices must be valid and select
   * the cell at that column and row. Anything else returns null.
   */
  @Override
  ReportObject getChildAt(ObjectReference reference)
  {
    if (reference.headerIndex != -1) {
      if (reference.rowIndex != -1) {
        CrystalAssert.check(reference.rowIndex < this.grid.getRowCount());
        CrossTabRow row = this.grid.getRow(reference.rowIndex);
        CrystalAssert.check(row != null);
        return row.resolve(reference);
      }if (reference.columnIndex != -1)
      {
        CrystalAssert.check(reference.columnIndex < this.grid.getColumnCount());
        CrossTabColumn column = this.grid.getColumn(reference.columnIndex);
        CrystalAssert.check(column != null);
        return column.resolve(reference);
      }

    }

    if (reference.cellIndex != -1)
    {
      CrystalAssert.check((reference.rowIndex != -1) && (reference.columnIndex != -1) && (reference.rowIndex < this.grid.getRowCount()) && (reference.columnIndex < this.grid.getColumnCount()));

      CrossTabCell label = this.grid.getCell(reference.columnIndex, reference.rowIndex);
      CrystalAssert.check(label != null);
      return label.resolve(reference);
    }
    return null;
  }

  /**
   * Copies a contiguous range of columns or rows into a new list and sorts it ascending, columns
   * by slot-extent height and rows by slot-extent width. The grid's own order is left untouched.
   */
  private class SlotSorter
  {
    private Comparator widthComparator = new Comparator() {
      public int compare(Object firstObject, Object secondObject) {
        CrossTabSlot n1 = (CrossTabSlot)firstObject;
        CrossTabSlot n2 = (CrossTabSlot)secondObject;
        return n1.getSlotExtent().getHeight() - n2.getSlotExtent().getHeight();
      }
    };

    private Comparator heightComparator = new Comparator() {
      public int compare(Object firstObject, Object secondObject) {
        CrossTabSlot n1 = (CrossTabSlot)firstObject;
        CrossTabSlot n2 = (CrossTabSlot)secondObject;
        return n1.getSlotExtent().getWidth() - n2.getSlotExtent().getWidth();
      }
    };

    /**
     * The range is inclusive, so first 1 and last 3 yield three columns.
     */
    public List sortColumns(int first, int last)
    {
      List nodes = new ArrayList();
      for (int i = first; i <= last; i++) {
        nodes.add(CrossTabBase.this.grid.getColumn(i));
      }
      Collections.sort(nodes, this.widthComparator);
      return nodes;
    }

    public List sortRows(int first, int last)
    {
      List nodes = new ArrayList();
      for (int i = first; i <= last; i++) {
        nodes.add(CrossTabBase.this.grid.getRow(i));
      }
      Collections.sort(nodes, this.heightComparator);
      return nodes;
    }
  }

  /**
   * Sorts the objects in the first cell of a slot ascending by object width or object height, into
   * a new list that distributeSize walks in order.
   */
  private class LabelSorter {
    private Comparator widthComparator = new Comparator() {
      public int compare(Object firstObject, Object secondObject) {
        CellObject n1 = (CellObject)firstObject;
        CellObject n2 = (CellObject)secondObject;
        return n1.getObjectWidth() - n2.getObjectWidth();
      }
    };

    private Comparator heightComparator = new Comparator() {
      public int compare(Object firstObject, Object secondObject) {
        CellObject n1 = (CellObject)firstObject;
        CellObject n2 = (CellObject)secondObject;
        return n1.getObjectHeight() - n2.getObjectHeight();
      }
    };

    public List sortByHeight(CrossTabSlot slot)
    {
      return sortLabels(slot, this.heightComparator);
    }

    public List sortByWidth(CrossTabSlot slot) {
      return sortLabels(slot, this.widthComparator);
    }

    /**
     * Only cell 0 of the slot is read, so the list holds as many objects as that one cell does.
     */
    private List sortLabels(CrossTabSlot slot, Comparator c)
    {
      List nodes = new ArrayList();
      CrossTabCell cell = slot.getCell(0);
      int nLabels = cell.getObjectCount();
      for (int i = 0; i < nLabels; i++) {
        nodes.add(cell.getObject(i));
      }
      Collections.sort(nodes, c);
      return nodes;
    }
  }

  /**
   * Two independently sized int arrays, both starting at 0: widths holds num entries and heights
   * holds size entries.
   */
  static class IntArrays
  {
    int[] widths;
    int[] heights;

    IntArrays(int num, int size)
    {
      this.widths = new int[num];
      this.heights = new int[size];
    }
  }
}
