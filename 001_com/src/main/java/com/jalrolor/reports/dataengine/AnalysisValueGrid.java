/*
 * Keeps the two-dimensional grid of values behind a chart or map, with its row and column
 * headings, its line and cell highlights and its lists of row and column header values, and writes
 * and reads all of it through a record archive. The value rows and the row and column heading
 * lists are kept in step by create, resize, addRows, addColumns and loadContents, and every stored
 * value is converted to a number first. save writes records 100 and 108, the grid key and record
 * 101, and loadContents reads them back in that order. Before that, load picks the grid class and
 * layout from the leading record type: 104 when headings are held in an extra row and column of
 * value cells, 102 when they come first as separate string lists. Header values saved with the
 * grid can later be reformatted into heading text by refreshHeadingText when the default locale at
 * load differs from the one saved.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.LCID;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.archive.RecordInfo;
import com.jalrolor.reports.common.archive.RecordType;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.jalrolor.reports.reportdefinition.ChartObject;
import com.jalrolor.reports.reportdefinition.ChartType;
import com.jalrolor.reports.reportdefinition.CrossTabValueGridDefinition;
import com.jalrolor.reports.reportdefinition.DetailValueGridDefinition;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldProperties;
import com.jalrolor.reports.reportdefinition.FormattedFieldValue;
import com.jalrolor.reports.reportdefinition.GroupValueGridDefinition;
import com.jalrolor.reports.reportdefinition.IGridValues;
import com.jalrolor.reports.reportdefinition.MapObject;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.SortDirection;
import com.jalrolor.reports.reportdefinition.StandardValueGridDefinition;
import com.jalrolor.reports.reportdefinition.SystemFieldProperties;
import com.jalrolor.reports.reportdefinition.ValueGridDefinition;
import com.jalrolor.reports.reportdefinition.ValueGridType;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * <p/>
 * Holds the values, headings, highlights and header values of the grid behind an analysis object (chart or map), and saves
 * and loads them.
 */
public abstract class AnalysisValueGrid implements IGridValues
{
   /**
    * Null for grids built by load until loadContents takes it from the loaded grid key;
    * canSaveValues, getFieldDefinition, saveValueList, isFieldUsable and refreshHeadings all read
    * it.
    */
   private AnalysisObject analysisObject;
   /**
    * Set by setGridKey or by loadContents; save, computeDataRowCount and isChartTypeUnsupported
    * dereference it, so it must be set before they run.
    */
   private GridKey gridKey;
   /**
    * Becomes true only when loadValues finds the locale id and header value lists after the cells;
    * isChartTypeUnsupported uses it to reject numeric- and date-axis charts loaded without them.
    */
   private boolean hasStoredValues = false;

   /**
    * The data row count taken from the data source of the grid key.
    */
   private int dataRowCount;

   /**
    * Rows of grid values, each row a list of values per column.
    */
   private final ArrayList valueRows = new ArrayList();

   /**
    * Holds the row headings.
    */
   protected final ArrayList rowHeadings = new ArrayList();

   /**
    * Holds the column headings
    */
   protected final ArrayList columnHeadings = new ArrayList();

   /**
    * Rows that are highlighted.
    */
   Map<Integer, IGridValues.HLInfo> rowHighlights;

   /**
    * Columns that are highlighted
    */
   Map<Integer, IGridValues.HLInfo> columnHighlights;

   /**
    * Cells that are highlighted.
    */
   Map<Integer, IGridValues.HLInfo> cellHighlights;

   /**
    * Counts of rows, columns, and slices present within the analysis grid.
    */
   private int rowCount, columnCount, sliceCount;

   /**
    * Values of the row headers (index 0)
    */
   private List<CrystalValue> rowHeaderValues;

   /**
    * Values of the column headers (index 0)
    */
   private List<CrystalValue> columnHeaderValues;

   /**
    * True if the locale in effect when this object was saved differs from the current one.
    */
   private boolean localeChanged;

   /**
    * Creates the appropriate type of AnalysisValueGrid based on the analysisObject
    */
   static AnalysisValueGrid create(AnalysisObject analysisObject)
   {

      // Charts get AnalysisHeadingValueGrid, whose save adds a heading row and column to the
      // counts; maps get MapValueGrid.
      AnalysisValueGrid valueGrid = null;
      if (analysisObject instanceof ChartObject)
      {
         valueGrid = new AnalysisHeadingValueGrid(analysisObject);

      }
      else if (analysisObject instanceof MapObject)
      {
         valueGrid = new MapValueGrid(analysisObject);
      }

      // Every new grid starts as one row, one column and one slice, with an unset heading on each
      // side and a null value in its single cell, so getRowCount's size check holds from the
      // start.
      valueGrid.rowCount = 1;
      valueGrid.columnCount = 1;
      valueGrid.sliceCount = 1;
      valueGrid.resetRowHeadings(valueGrid.rowCount);
      valueGrid.resetColumnHeadings(valueGrid.columnCount);
      valueGrid.resetValueGrid(valueGrid.rowCount, valueGrid.columnCount);
      return valueGrid;
   }

   /**
    * Leaves the counts at zero and the value rows empty; create or loadContents sizes them. A null
    * analysis object is accepted here because load fills it in later from the grid key.
    */
   protected AnalysisValueGrid(AnalysisObject analysisObject)
   {
      this.hasStoredValues = false;
      this.rowHighlights = new HashMap();
      this.columnHighlights = new HashMap();
      this.cellHighlights = new HashMap();
      this.rowHeaderValues = new ArrayList();
      this.columnHeaderValues = new ArrayList();
      this.localeChanged = false;
      this.analysisObject = analysisObject;
   }

   public AnalysisObject getAnalysisObject()
   {
      return this.analysisObject;
   }

   GridKey getGridKey()
   {
      return this.gridKey;
   }

   void setGridKey(GridKey key)
   {
      this.gridKey = key;
   }

   int getDataRowCount()
   {
      return this.dataRowCount;
   }

   void updateDataRowCount()
   {
      // Caches the value so later getDataRowCount calls need no data source; call it only after a
      // grid key with a data source is set.
      this.dataRowCount = this.computeDataRowCount();
   }

   int computeDataRowCount()
   {
      // The value is the generation number of the grid key's data source.
      return this.gridKey.getDataSource().getGenerationNumber();
   }

   boolean isAnalysisEnabled()
   {
      return this.analysisObject.hasValidGrid();
   }

   public int getDimensionCount()
   {
      // The grid has exactly one row and one column dimension, and getHeadingLevelCount reports
      // the same value.
      return 2;
   }

   public int getHeadingLevelCount()
   {
      return this.getDimensionCount();
   }

   public int getRowCount()
   {
      // Checks the invariant that the value row list and the row count stay equal; resize, addRows
      // and loadContents each keep them equal.
      CrystalAssert.assertTrue(this.valueRows.size() == this.rowCount);
      return this.rowCount;
   }

   public int getColumnCount()
   {
      return this.columnCount;
   }

   public int getSliceCount()
   {
      return this.sliceCount;
   }

   /**
    * Only changes the reported count; cells are stored for slice 0 alone, so no storage is added
    * for extra slices.
    */
   public void setSliceCount(int sliceCount)
   {
      this.sliceCount = sliceCount;
   }

   public int getSummaryCount()
   {
      return this.getSliceCount();
   }

   public int getHeadingCount()
   {
      // Counts heading slots, set or unset; getGroupCount does the same for columns.
      return this.rowHeadings.size();
   }

   public int getGroupCount()
   {
      return this.columnHeadings.size();
   }

   public IGridValues.GridHeadingInfo getRowHeading(int dimension, int rowNumber)
   {
      // Only heading level 0 exists, so any other dimension fails the assertion.
      CrystalAssert.assertTrue(dimension == 0);
      AnalysisValueGrid.Heading heading = (AnalysisValueGrid.Heading) this.rowHeadings.get(rowNumber);
      StringValue val = null;
      // An unset (null) heading slot is reported as the empty string value rather than null, and
      // the heading spans from rowNumber to rowNumber, one row.
      if (heading == null)
         val = StringValue.empty;
      else
         val = StringValue.fromString(heading.text);

         return new IGridValues.GridHeadingInfo(val, rowNumber, rowNumber);
      }

   public IGridValues.GridHeadingInfo getColumnHeading(int dimension, int colNumber)
   {
      CrystalAssert.assertTrue(dimension == 0);
      // Same rule as getRowHeading: level 0 only, and an unset slot reads as the empty string
      // value.
      AnalysisValueGrid.Heading heading = (AnalysisValueGrid.Heading) this.columnHeadings.get(colNumber);
      StringValue val = null;
      if (heading == null)
         val = StringValue.empty;
      else
         val = StringValue.fromString(heading.text);
         return new IGridValues.GridHeadingInfo(val, colNumber, colNumber);
      }

   public IGridValues.GridHeadingInfo getHeadingInfo(int level, int offset)
   {
      // Heading info by level and offset maps onto the row headings, while getHeadingInfoAt maps
      // onto the column headings.
      return this.getRowHeading(level, offset);
   }

   public IGridValues.GridHeadingInfo getHeadingInfoAt(int level, int acolumn)
   {
      return this.getColumnHeading(level, acolumn);
   }

   public CrystalValue getCellValue(int row, int col, int slice)
   {
      // Only slice 0 has storage, so any later slice reads as null even when getSliceCount is
      // larger.
      if (slice > 0)
         return null;
      return this.getStoredValue(row, col);
   }

   public CrystalValue getSummaryValue(int row, int col, int slice)
   {
      return this.getCellValue(row, col, slice);
   }

   protected CrystalValue getStoredValue(int row, int col)
   {
      // A row or column past the stored lists reads as null instead of throwing; row 5 of a 3-row
      // grid returns null.
      if (row >= this.valueRows.size())
         return null;
      ArrayList valueRow = (ArrayList) this.valueRows.get(row);
      if (col >= valueRow.size())
         return null;
      return (CrystalValue) valueRow.get(col);
   }

   private void setStoredValue(int row, int col, CrystalValue value)
   {
      CrystalAssert.assertTrue(row < this.getRowCount());
      CrystalAssert.assertTrue(col < this.getColumnCount());
      ArrayList valueRow = (ArrayList) this.valueRows.get(row);
      // A column beyond the row's own list is skipped without a write, so a short row never grows
      // here.
      if (col >= valueRow.size())
         return;
      // Conversion happens before storage, so the grid keeps numbers, which loadValues asserts and
      // subclasses see when saving.
      valueRow.set(col, this.convertToNumber(value));
   }

   private CrystalValue convertToNumber(CrystalValue value)
   {
      if (value == null)
         return null;
      // Type code 6 passes through unchanged; codes 7, 9, 10 and 15 are cast to currency, date,
      // time and date-time values and turned into doubles through getDouble or the matching
      // To1900Format call. Any other type fails the assertion and is stored as it is.
      switch (value.getValueType().getCode())
      {
         case 6:
            return value;
         case 7:
            return NumberValue.fromDouble(((CurrencyValue) value).getDouble());
         case 9:
            return NumberValue.fromDouble(DateValue.To1900Format((DateValue) value));
         case 10:
            return NumberValue.fromDouble(TimeValue.To1900Format((TimeValue) value));
         case 15:
            return NumberValue.fromDouble(DateTimeValue.To1900Format((DateTimeValue) value));
         default:
            CrystalAssert.assertTrue(false, "Not implemented");
            return value;
      }
   }

   private void resetRowHeadings(int rowCount)
   {
      // Replaces all headings with rowCount unset (null) slots, which getRowHeading shows as empty
      // strings.
      this.rowHeadings.clear();
      for (int i = 0; i < rowCount; i++)
         this.rowHeadings.add(null);
   }

   private void resetColumnHeadings(int colCount)
   {
      this.columnHeadings.clear();
      for (int i = 0; i < colCount; i++)
         this.columnHeadings.add(null);
   }

   private void resetValueGrid(int rowCount, int colCount)
   {
      // Discards every value and rebuilds rowCount rows of colCount nulls; callers set
      // this.rowCount to the same number so getRowCount's size check holds.
      this.valueRows.clear();
      for (int row = 0; row < rowCount; row++)
      {
         ArrayList rowValues = new ArrayList(colCount);
         for (int col = 0; col < colCount; col++)
            rowValues.add(null);
         this.valueRows.add(rowValues);
      }
   }

   /**
    * Drops all values and headings and puts the slice count back to 1; highlights and header value
    * lists are kept.
    */
   public void resize(int rowCount, int columnCount)
   {
      this.rowCount = rowCount;
      this.columnCount = columnCount;
      this.sliceCount = 1;
      this.resetValueGrid(rowCount, columnCount);
      this.resetColumnHeadings(columnCount);
      this.resetRowHeadings(rowCount);
   }

   public boolean addRows(int rowNumber)
   {
      // rowNumber is the new total row count, not an index: with 3 rows, addRows(5) appends two
      // rows of columnCount nulls and two unset row headings.
      CrystalAssert.assertTrue(rowNumber > this.rowCount);
      while (rowNumber > this.rowCount)
      {
         ArrayList rowItem = new ArrayList(this.columnCount);
         for (int i = 0; i < this.columnCount; i++)
            rowItem.add(null);
         this.valueRows.add(rowItem);
         this.rowHeadings.add(null);
         this.rowCount++;
      }
      return true;
   }

   public boolean addColumns(int colNumber)
   {

      // colNumber is the last column index that must exist afterwards: with 2 columns,
      // addColumns(4) appends columns 2, 3 and 4 to every row and to the heading list, then sets
      // columnCount to 5.
      for (int i = 0; i < this.rowCount; i++)
      {
         ArrayList list = (ArrayList) this.valueRows.get(i);
         for (int j = this.columnCount; j <= colNumber; j++)
            list.add(null);
      }
      for (int j = this.columnCount; j <= colNumber; j++)
         this.columnHeadings.add(null);
      this.columnCount = colNumber + 1;
      return true;
   }

   public void setValue(int row, int col, int slice, CrystalValue value)
   {
      // Bounds are asserted before the slice check, so even a dropped write must name a cell
      // inside the grid; writes to slices above 0 are ignored.
      CrystalAssert.assertTrue(this.getColumnCount() > col);
      CrystalAssert.assertTrue(this.getRowCount() > row);
      if (slice > 0)
         return;
      this.setStoredValue(row, col, value);
   }

   /**
    * The value of a row is its heading as a string value (see getRowHeading); MapValueGrid saves
    * these in record 102, which loadHeadings reads back as the row headings.
    */
   public CrystalValue getRowValue(int arow)
   {
      return this.getRowHeading(0, arow).value;
   }

   public CrystalValue getColumnValue(int acolumn)
   {
      return this.getColumnHeading(0, acolumn).value;
   }

   public void setValue(int row, int col, CrystalValue value)
   {
      // Writes slice 0, the only slice with storage.
      this.setValue(row, col, 0, value);
   }

   public void setRowHeading(int row, String value)
   {
      // The heading slot must already exist; headings are replaced here, never appended.
      CrystalAssert.assertTrue(row < this.rowHeadings.size());
      this.rowHeadings.set(row, new AnalysisValueGrid.Heading(value));
   }

   public int indexOfRowHeading(String value)
   {
      // Linear scan returning the first row whose heading text equals value exactly, skipping
      // unset headings; -1 when none matches.
      for (int i = 0, end = rowHeadings.size(); i < end; i++)
      {
         AnalysisValueGrid.Heading headingi = (AnalysisValueGrid.Heading) rowHeadings.get(i);
         if (headingi != null)
            if (value.compareTo(headingi.text) == 0)
               return i;
      }
      return -1;
   }

   public void setColumnHeading(int column, String value)
   {
      // Unlike setRowHeading no bound is asserted, so only the list's own index check applies.
      this.columnHeadings.set(column, new AnalysisValueGrid.Heading(value));
   }

   public String getRowHeadingText(int row)
   {
      // Expects the heading at that row to have been set; unlike getRowHeading it does not map an
      // unset slot to empty text.
      return ((AnalysisValueGrid.Heading) this.rowHeadings.get(row)).text;
   }

   public String getColumnHeadingText(int col)
   {
      return ((AnalysisValueGrid.Heading) this.columnHeadings.get(col)).text;
   }

   public void setLineHighlight(int lineNo, boolean isRow, Color color, int data)
   {
      // data is kept as the highlight's count, which save writes only in the 32-bit position
      // format.
      if (isRow)
         this.rowHighlights.put(lineNo, new IGridValues.HLInfo(color, data));
      else
         this.columnHighlights.put(lineNo, new IGridValues.HLInfo(color, data));
   }

   public void setCellHighlight(int rowNo, int colNo, Color color, int data)
   {
      // A negative row number records a row highlight keyed by colNo, and a negative column number
      // records a column highlight keyed by rowNo.
      if (rowNo < 0)
      {
         this.setLineHighlight(colNo, true, color, data);
      }
      else if (colNo < 0)
      {
         this.setLineHighlight(rowNo, false, color, data);
      }
      else if (rowNo < 0x10000 && colNo < 0x10000)
      {
         // Cell keys pack the row into the low 16 bits and the column into the high 16 bits: row
         // 3, column 2 gives 3 + (2 << 16) = 131075. Both numbers must be below 0x10000 to fit.
         this.cellHighlights.put((0xFFFF & rowNo) + ((0xFFFF & colNo) << 16), new IGridValues.HLInfo(color, data));
      }
      else
      {
         throw new IllegalArgumentException("Invalid row or column");
      }
   }

   public void clearHighlights()
   {
      this.rowHighlights.clear();
      this.columnHighlights.clear();
      this.cellHighlights.clear();
   }

   public IGridValues.HLInfo getColumnHighlight(int colNo)
   {
      return this.columnHighlights.get(colNo);
   }

   public IGridValues.HLInfo getRowHighlight(int rowNo)
   {
      return this.rowHighlights.get(rowNo);
   }

   public IGridValues.HLInfo getHighlight(int rowNo, int colNo)
   {
      // Uses the same packing as setCellHighlight, so row 3, column 2 looks up key 131075; a cell
      // never highlighted gives null.
      return this.cellHighlights.get((0xFFFF & rowNo) + ((0xFFFF & colNo) << 16));
   }

   public boolean addRowHeaderValue(CrystalValue value)
   {
      // Values are appended in call order and later saved by position in saveValueList; duplicates
      // are kept.
      this.rowHeaderValues.add(value);
      return true;
   }

   public boolean addColumnHeaderValue(CrystalValue value)
   {
      this.columnHeaderValues.add(value);
      return true;
   }

   public int getRowHeaderValueCount()
   {
      return this.rowHeaderValues.size();
   }

   public int getColumnHeaderValueCount()
   {
      return this.columnHeaderValues.size();
   }

   public int getCellCount()
   {
      // The cell count reports the row header value count, and getValueCount reports the column
      // header value count.
      return this.getRowHeaderValueCount();
   }

   public int getValueCount()
   {
      return this.getColumnHeaderValueCount();
   }

   public CrystalValue getRowHeaderValue(int index)
   {
      CrystalAssert.assertTrue(index >= 0);
      // An index past the list returns null rather than throwing.
      return index < this.rowHeaderValues.size() ? this.rowHeaderValues.get(index) : null;
   }

   public CrystalValue getColumnHeaderValue(int index)
   {
      CrystalAssert.assertTrue(index >= 0);
      return index < this.columnHeaderValues.size() ? this.columnHeaderValues.get(index) : null;
   }

   private void setAnalysisObject(AnalysisObject analysisObject)
   {
      this.analysisObject = analysisObject;
   }

   static AnalysisValueGrid load(ITslvInputRecordArchive archive, ReportDocument rd) throws SaveLoadException
   {
      // The leading record type selects the grid class and layout; the grid is built with a null
      // analysis object, which loadContents then takes from the loaded grid key.
      RecordType rectype = archive.readRecordType(new RecordInfo());

      AnalysisValueGrid grid = null;
      switch (rectype.typeId)
      {
         case 102:
            grid = new MapValueGrid(null);
            grid.loadHeadings(archive, rd);
            return grid;

         case 104:
            grid = new AnalysisHeadingValueGrid(null);
            grid.loadFromArchive(archive, rd);
            return grid;

      }
      // Any other leading record type fails the load.
      throw new SaveLoadException(DataEngineResources.getFactory(), "FailedToLoadAnalysisValueGrid");

   }

   private void loadFromArchive(ITslvInputRecordArchive archive, ReportDocument rd) throws SaveLoadException
   {

      // Ends the record whose type was read, passes over an empty record 105, then reads contents
      // whose counts include the heading row and column.
      archive.endRecord();
      archive.startRecord(105, 1793, 101);
      archive.endRecord();
      this.loadContents(archive, rd, true);
   }

   private void loadHeadings(ITslvInputRecordArchive archive, ReportDocument rd) throws SaveLoadException
   {
      // The type-102 record holds two counted string lists, row headings first and column headings
      // second, each read into freshly reset slots.
      int rowHeadingCount = archive.loadInt32();
      this.resetRowHeadings(rowHeadingCount);
      for (int i = 0; i < rowHeadingCount; i++)
         this.setRowHeading(i, archive.loadString());
      int columnHeadingCount = archive.loadInt32();
      this.resetColumnHeadings(columnHeadingCount);
      for (int i = 0; i < columnHeadingCount; i++)
         this.setColumnHeading(i, archive.loadString());

      // After record 102 and an empty record 103 the contents follow without heading cells, so
      // loadContents keeps these headings as read.
      archive.endRecord();
      archive.startRecord(103, 1793, 101);
      archive.endRecord();
      this.loadContents(archive, rd, false);
   }

   public void save(ITslvOutputRecordArchive archive, ReportDocument rd) throws SaveLoadException
   {
      int rowCount = this.getRowCount();
      int columnCount = this.getColumnCount();

      // Heading grids are written with an extra row and column for the headings
      if (this instanceof AnalysisHeadingValueGrid)
      {
         rowCount++;
         columnCount++;
      }

      int sliceCount = this.getSliceCount();
      // Record 100 holds the three counts and then the highlight maps in the order loadContents
      // reads them: the row and column line maps in the 16-bit position format, then those two
      // again plus the cell map in the 32-bit format that also carries each count. On load, the
      // second pass replaces the line entries the first one put, key by key.
      archive.startRecord(100, 1793, 1);

      archive.storeInt16(rowCount);
      archive.storeInt16(columnCount);
      archive.storeInt16(sliceCount);
      saveHighlights(archive, rowHighlights, false);
      saveHighlights(archive, columnHighlights, false);
      saveHighlights(archive, rowHighlights, true);
      saveHighlights(archive, columnHighlights, true);
      saveHighlights(archive, cellHighlights, true);
      archive.endRecord();
      // The values, the grid key and the empty closing record 101 follow in the order loadContents
      // expects.
      this.saveValues(archive, rowCount, columnCount, sliceCount);
      this.gridKey.save(archive, rd);
      archive.startRecord(101, 1793, 0);
      archive.endRecord();
   }

   private void saveHighlights(ITslvOutputRecordArchive archive, Map<Integer, IGridValues.HLInfo> colors, boolean writeInt)
      throws ArchiveException
   {
      // The stored count is capped at 0xffff so it fits the 16-bit count field; entries follow in
      // the map's iteration order.
      final int hl_maxSize = 0xffff;
      final int maxSize = Math.min(hl_maxSize, colors.size());
      archive.storeInt16(maxSize);
      int nColors = 0;
      for (Integer index : colors.keySet())
      {
         if (nColors++ > hl_maxSize)
            return;
         IGridValues.HLInfo info = colors.get(index);
         // The 32-bit format keeps the full key, which a packed cell key needs; the 16-bit format
         // suits line numbers.
         if (writeInt)
         {
            archive.storeInt32(index);
         }
         else
            archive.storeInt16(index);

         archive.storeColor(info.color);
         if (writeInt)
            archive.storeInt16(info.count);
      }
   }

   /**
    * Subclasses fill gridValue for archive cell (row, column, slice) and return whether it has
    * anything to store; save passes the widened counts, so heading grids also see the extra
    * heading row and column here.
    */
   protected abstract boolean fillGridValue(int i, int j, int k, GridValue gridValue);

   private void saveValues(ITslvOutputRecordArchive archive, int rowCount, int columnCount, int sliceCount)
      throws SaveLoadException
   {
      // Each cell is a presence flag followed, when set, by its value, walked slice by slice, row
      // by row, column by column; loadValues reads them in the same order.
      archive.startRecord(108, 1793, 4);
      GridValue value = new GridValue();

      for (int slice = 0; slice < sliceCount; slice++)
         for (int row = 0; row < rowCount; row++)
            for (int col = 0; col < columnCount; col++)
            {
               boolean hasRecord = fillGridValue(row, col, slice, value);
               archive.storeBoolean(hasRecord);
               if (hasRecord)
                  value.save(archive);
            }
      // Save Locale ID
      int lcid = LCID.getLcid(Locale.getDefault());
      // At load this id is compared with the current default locale; a mismatch sets localeChanged
      // so heading text is reformatted.
      archive.storeInt32(lcid);
      // Save the row and column header values (if any)
      this.saveValueList(archive, rowHeaderValues, 0);
      // Row header values are described by field 0 of the value grid definition and column header
      // values by field 1.
      this.saveValueList(archive, columnHeaderValues, 1);

      archive.endRecord();
   }

   private void saveValueList(ITslvOutputRecordArchive archive, List values, int fieldIndex) throws SaveLoadException
   {
      int count = values.size();
      // The field definition is looked up only when there are values to save.
      FieldDefinition fd = (count > 0) ? getFieldDefinition(fieldIndex) : null;

      // If there's no field definition or the values can't be saved
      // don't save any of the values
      if ((count > 0) && !canSaveValues(fd, values))
      {
         count = 0;
      }

      // A count of 0 is written both for an empty list and for one that may not be saved, and
      // nothing follows it.
      archive.storeInt16(count);
      if (count > 0)
      {
         // The field definition precedes the values so loadValueList can read each value by its
         // type.
         analysisObject.getReportDefinition().getFieldManager().writeField(fd, archive);
         ValueType vt = fd.getValueType();

         for (int i = 0; i < count; i++)
         {
            CrystalValue value = (CrystalValue) values.get(i);
            if (vt.isNumeric() || vt.isDateOrTime())
            {
               FieldDefinition.writeValue(value, archive, vt);
            }
            else
            {
               // Save value as empty number
               FieldDefinition.writeValue(null, archive, vt);
            }
         }
      }
   }

   private boolean canSaveValues(FieldDefinition fd, List values)
   {
      if (fd == null || values.size() < 1)
      {
         return false;
      }

      ValueType vt = fd.getValueType();
      ValueGridDefinition valueGD = analysisObject.getValueGridDefinition();
      if (valueGD.getGridType() == ValueGridType.GROUP)
      {
         GroupValueGridDefinition groupGD = (GroupValueGridDefinition) valueGD;
         if ((groupGD.getValueCount() > 0) && (groupGD.getGroupOptions(0).getSortDirection() == SortDirection.reservedOrder))
         {
            // Values of a top level group with this sort direction are not saved
            return false;
         }
      }

      // Only save for numerics and dates
      if (!(vt.isNumeric() || vt.isDateOrTime()))
      {
         return false;
      }

      return true;
   }

   private FieldDefinition getFieldDefinition(int index)
   {
      // Only index 0 (row side) and index 1 (column side) have a field; any other index gives
      // null.
      if (index >= 0 && index <= 1)
      {
         ValueGridDefinition dimension = analysisObject.getValueGridDefinition();
         if (dimension instanceof DetailValueGridDefinition)
         {
            DetailValueGridDefinition detailDefn = (DetailValueGridDefinition) dimension;
            // The grid's for-all-records mode is its hideWhenEmpty flag (see ChangeChartGridPropertiesCommand).
            if (detailDefn.isHideWhenEmpty())
            {
               return null;
            }
            else if (detailDefn.getCalculateValueOnChangeOfRecord())
            {
               // When values are calculated on change of record, only the row side has a field,
               // the each-record field; the column side has none.
               if (index == 0)
               {
                  return detailDefn.getEachRecordField();
               }
               else
               {
                  return null;
               }
            }
         }
         // Group and cross-tab grids, and detail grids in neither mode, use the definition's own
         // field at that index.
         return dimension.getField(index);
      }
      return null;

   }

   public void clearValues()
   {
      // Only the header value lists are emptied; cells, headings and highlights stay.
      rowHeaderValues.clear();
      columnHeaderValues.clear();
   }

   public void reset()
   {
      // Resetting only reformats heading text, and only after a load that found a different
      // locale.
      this.refreshHeadingText();
   }

   /**
    * Reads the archive contents into a value grid. Archive read cursor should be at the start of the grid contents.
    *
    * @param archive
    * @param rd
    * @param includesHeadings true if the archive contents include an extra row and column holding the heading strings.
    * @throws SaveLoadException
    */
   private void loadContents(ITslvInputRecordArchive archive, ReportDocument rd, boolean includesHeadings)
      throws SaveLoadException
   {
      // Reads the row and column counts and, if the record still has bytes, a slice count; a
      // record without it loads as one slice.
      archive.startRecord(100, 1793, 101);

      // store *before* resizing the grid
      int rowCount = archive.loadInt16();
      int colCount = archive.loadInt16();
      int sliceCount = 1;
      if (archive.getRemainingRecordLength() > 0)
      {
         sliceCount = archive.loadInt16();
      }

      this.sliceCount = sliceCount;
      this.rowCount = rowCount;
      this.columnCount = colCount;

      // With headings in the cells the archive counts one extra row and column: an archive of 4 by
      // 3 becomes a grid of 3 rows and 2 columns with unset headings that loadValues fills.
      // Without them, the headings already read by loadHeadings are kept.
      if (includesHeadings)
      {
         // The archive counts include the heading row and column
         this.rowCount = rowCount - 1;
         this.columnCount = colCount - 1;
         this.resetRowHeadings(this.rowCount);
         this.resetColumnHeadings(this.columnCount);
      }

      // Rebuilt only after the counts are final, so getRowCount's size check holds.
      this.resetValueGrid(this.rowCount, this.columnCount);

      // Each highlight group is read only if bytes remain, so a record holding just the counts
      // still loads.
      if (archive.getRemainingRecordLength() > 0)
      {
         loadHighlights(archive, this.rowHighlights, false);
         loadHighlights(archive, this.columnHighlights, false);
      }
      if (archive.getRemainingRecordLength() > 0)
      {
         loadHighlights(archive, this.rowHighlights, true);
         loadHighlights(archive, this.columnHighlights, true);
         loadHighlights(archive, this.cellHighlights, true);
      }
      archive.endRecord();

      this.loadValues(archive, rd, includesHeadings);

      // The grid key follows the value record and supplies the analysis object, which has been
      // null since load.
      GridKey gridKey = GridKey.load(archive, rd);
      this.setGridKey(gridKey);
      this.setAnalysisObject(gridKey.getAnalysisObject());

      // read the save version
      archive.startRecord(101, 1793, 101);
      archive.endRecord();

   }

   private void loadHighlights(ITslvInputRecordArchive archive, Map<Integer, IGridValues.HLInfo> colors,
      boolean isCellColorFormat) throws ArchiveException
   {
      // Each entry is a position, a color and, in the cell format only, a count; an entry replaces
      // any already in the map with the same key.
      final int count = archive.loadInt16();
      for (int i = 0; i < count; i++)
      {
         int pos = 0;
         if (isCellColorFormat)
            pos = archive.loadInt32();
         else
            pos = archive.loadInt16();
         Color color = archive.loadColor();
         int direction = 0;
         if (isCellColorFormat)
            direction = archive.loadInt16();
         colors.put(pos, new IGridValues.HLInfo(color, direction));
      }
   }

   private void loadValues(ITslvInputRecordArchive archive, ReportDocument document, boolean includesHeadings)
      throws SaveLoadException
   {
      archive.startRecord(108, 1793, 101);
      final int nArchiveSlices = this.sliceCount;
      // The loops cover the archive's own size: a heading grid of 3 by 2 cells reads 4 by 3
      // archive cells per slice.
      final int nArchiveRows = this.rowCount + ((includesHeadings) ? 1 : 0);
      final int nArchiveCols = this.columnCount + ((includesHeadings) ? 1 : 0);
      GridValue value = new GridValue();
      for (int sii = 0; sii < nArchiveSlices; sii++)
         for (int i = 0; i < nArchiveRows; i++)
            for (int j = 0; j < nArchiveCols; j++)
            {
               if (archive.loadBoolean())
               {
                  value.get(archive);
                  // A string cell is a heading: archive cell (0, 3) becomes column heading 2 and
                  // cell (2, 0) becomes row heading 1; cell (0, 0) must not hold one.
                  if ((includesHeadings) && value.isString())
                  {
                     // heading strings only appear in the first row or the first column
                     CrystalAssert.assertTrue((i == 0) || (j == 0));
                     CrystalAssert.assertTrue((i > 0) || (j > 0));
                     String text = value.getString();
                     if (i == 0)
                     { // in the top level
                        setColumnHeading(j - 1, text);
                     }
                     else
                     { // must be in the left level
                        setRowHeading(i - 1, text);
                     }
                  }
                  else
                  {
                     CrystalAssert.assertTrue(value.isNumber());
                     // Numbers shift back one row and one column in heading grids, so archive cell
                     // (2, 3) becomes value (1, 2); setValue drops slices above 0.
                     if (includesHeadings)
                     {
                        CrystalAssert.assertTrue(i > 0 && j > 0);
                        setValue(i - 1, j - 1, sii, value.getValue());
                     }
                     else
                     {
                        setValue(i, j, sii, value.getValue());
                     }
                  }
               }
            }

      // The locale id and header value lists are present only if bytes remain after the cells, and
      // finding them sets hasStoredValues.
      if (archive.getRemainingRecordLength() > 0)
      {
         hasStoredValues = true;
         int saveLCID = archive.loadInt32();
         int currentLCID = LCID.getLcid(Locale.getDefault());
         if (saveLCID != currentLCID)
            localeChanged = true;

         // Load the row and column headers
         loadValueList(archive, document, rowHeaderValues);
         loadValueList(archive, document, columnHeaderValues);
      }
      archive.endRecord();
   }

   private void loadValueList(ITslvInputRecordArchive archive, ReportDocument rd, List values)
      throws SaveLoadException
   {
      // A zero count is followed by nothing and leaves the list as it is; otherwise the field
      // definition comes first and every value is read with its value type.
      int valueCount = archive.loadInt16();
      if (valueCount > 0)
      {
         FieldDefinition field = rd.getReportDefinition().getFieldManager().
            readField(archive);

         // Existing entries are replaced, not appended to.
         values.clear();
         for (int idx = 0; idx < valueCount; idx++)
         {
            CrystalValue value = FieldDefinition.readValue(archive,
               field.getValueType(), true);
            values.add(value);
         }
      }
   }

   /**
    * An immutable wrapper around heading text; a null slot in a heading list means the heading is
    * unset, while a Heading with empty text counts as set.
    */
   protected class Heading
   {
      public final String text;

      Heading(String text)
      {
         this.text = text;
      }
   }

   /**
    * Returns true if the grid key has no data source, the analysis object is not a chart, or the chart type needs header
    * values that were not loaded from the archive.
    */
   public boolean isChartTypeUnsupported()
   {
      // Needs a grid key; a missing data source or a non-chart object counts as unsupported before
      // the chart type is looked at.
      GridKey gk = this.getGridKey();
      if (gk.getDataSource() == null)
         return true;
      AnalysisObject go = gk.getAnalysisObject();
      if (!(go instanceof ChartObject))
         return true;

      ChartType chartType = ((ChartObject) go).getChartStyle().getChartType();
      return (chartType.numericAxis || chartType.dateAxis) &&!hasStoredValues;
   }

   /**
    * If the locale has changed, refresh the text for any row/column headers originating from database fields.
    */
   public void refreshHeadingText()
   {
      // Runs at most once per load, because the flag is cleared after both lists are refreshed.
      if (!localeChanged)
         return;

      // Row header values rewrite the column headings and column header values rewrite the row
      // headings, matched by position.
      refreshHeadings(rowHeaderValues, true);
      refreshHeadings(columnHeaderValues, false);
      localeChanged = false;
   }

   private void refreshHeadings(List<CrystalValue> headerValues, boolean isRowHeaders)
   {
      if (headerValues.size() == 0)
         return;

      // Field 0 describes the row header values and field 1 the column header values, as when they
      // were saved.
      FieldDefinition field = isRowHeaders ? getFieldDefinition(0) : getFieldDefinition(1);
      assert field != null;

      // If the field is unusable, the headings stay as loaded.
      if (!isFieldUsable(field))
      {
         return;
      }

      for (int idx = 0; idx < headerValues.size(); idx++)
      {
         String headerText = "";
         CrystalValue value = headerValues.get(idx);
         if (value != null)
         {
            // Each value is formatted with the report's locale and that locale's default
            // properties for the field's value type; a null value gives empty heading text.
            Locale locale = analysisObject.getReportDefinition().getLocale();

            ValueType valueType = field.getValueType();
            FieldProperties fieldProperties = SystemFieldProperties.getFieldProperties(
               locale, valueType, new FieldProperties());
            FormattedFieldValue ffv = FormattedFieldValue.create(value,
               valueType, fieldProperties, locale,
               true);
            headerText = ffv.getText();
         }

         // Position idx of the row header values sets column heading idx, and position idx of the
         // column header values sets row heading idx.
         if (isRowHeaders)
         {
            setColumnHeading(idx, headerText);
         }
         else
         {
            setRowHeading(idx, headerText);
         }
      }

   }

   private boolean isFieldUsable(FieldDefinition fd)
   {
      if (fd == null)
      {
         return false;
      }

      // Detail grids are rejected first, so the loop below only meets standard and cross-tab
      // definitions, whose group options are read through different methods.
      ValueGridDefinition valueGD = analysisObject.getDefinition().getValueGridDefinition();
      if (valueGD.getGridType() == ValueGridType.DETAIL)
      {
         // Only need to handle Group and CrossTab
         return false;
      }

      // A field that is grouped with this sort direction is not usable
      for (int idx = 0; idx < valueGD.getRowCount(); idx++)
      {
         // A field used by any group level sorted in reservedOrder is rejected; fields are
         // compared by identity.
         if (((valueGD instanceof StandardValueGridDefinition)
            ? ((StandardValueGridDefinition) valueGD).getGroupOptions(idx)
            : ((CrossTabValueGridDefinition) valueGD).getGroupOptionsAt(idx)).getSortDirection() == SortDirection.reservedOrder
            && (fd == valueGD.getField(idx)))
         {
            return false;
         }
      }

      // Only using numerics and dates
      ValueType vt = fd.getValueType();
      if (!(vt.isNumeric() || vt.isDateOrTime()))
      {
         return false;
      }

      return true;
   }

}
