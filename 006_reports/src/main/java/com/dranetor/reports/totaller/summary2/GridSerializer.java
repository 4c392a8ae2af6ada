/*
 * Saves summary grids to an archive stream and reads them back on demand, keeping the positions
 * and lengths of the grid map and the grid data so that stored grids can be found again.
 * writeGridData emits a grid as a header, column and row axis records, each row's cells, and then
 * optional sections gated by formatVersion; readGridAt consumes the same layout in the same order,
 * so the two must change together. A TotalCacheOps target holds the in-memory grids and the map.
 * loadGrid asks that target for a grid and, when only an offset is known, seeks to gridsPos plus
 * that offset and rebuilds the grid. Cell construction and cell bytes are delegated to a
 * GridCellReader, field definitions around stored values go through a FieldIOResolver, and one
 * shared byte buffer holds each raw value until it is decoded.
 */
package com.dranetor.reports.totaller.summary2;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.stream.ArchiveSection;
import com.dranetor.reports.common.value.Value;
import com.jalrolor.reports.reportdefinition.CrossTabGroupCondition;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.jalrolor.reports.reportdefinition.GridObject;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.reportdefinition.OlapGridObject;
import com.dranetor.reports.totaller.CellValue;
import com.dranetor.reports.totaller.GridAxis;
import com.dranetor.reports.totaller.GridCell;
import com.dranetor.reports.totaller.GridCellReader;
import com.dranetor.reports.totaller.GridCellWriter;
import com.dranetor.reports.totaller.GridRequest;
import com.dranetor.reports.totaller.Grid;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * <B>This is a private class.</B> It saves all the summary grids, including the cells and values,
 * and reads them back from the stream when they are requested.
 */
class GridSerializer implements GridCellWriter
{
  // Logger instance
  private static final org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger("com.dranetor.reports.totaller.toller90.spillvaluegridmanager");

  // constants for the different table file format versions
  private static final int VERSION_0600 = 0x0600;
  /**
   * Format versions compared against formatVersion: from 0x0700 each grid carries row and column
   * boundary flags, from 0x0800 per-axis values, and from 0x0806 readGridAt expects three label
   * strings per cross-tab axis record plus a suppression flag.
   */
  private static final int VERSION_0700 = 0x0700;
  private static final int VERSION_0800 = 0x0800;
  private static final int VERSION_0801 = 0x0801;
  private static final int VERSION_0806 = 0x0806;
  private static final int VERSION_0900 = 0x0900;
  static final int VERSION_0901 = 0x0901;
  static final int VERSION_0B00 = 0x0B00;
  /**
   * New serializers and reset() start at this version; setPositions or setFormatVersion can lower
   * it so that data written with an older layout is read correctly.
   */
  static final int VERSION_LATEST = VERSION_0B00;

  private static final int DEFAULT_LIMIT = 100;

  /**
   * Absolute stream position where the grid map starts; -1 until writeGridMap or setPositions sets
   * it, and writeSection asserts that it has been set.
   */
  private long gridMapPos;

  /**
   * Bytes written by the last writeGridMap, measured as how far the stream position advanced.
   */
  private int gridMapLength = 0;

  /**
   * Absolute stream position to which loadGrid adds the grid offsets from the map; -1 until
   * setPositions, setGridsPos or writeGrids sets it.
   */
  private long gridsPos;

  private int gridsLength = 0;

  /**
   * Chooses which optional sections readGridAt and writeGridData process, so a reader must use the
   * version the data was written with.
   */
  private int formatVersion;

  /**
   * Holds the cached grids and the map of where each grid lives; lookups, puts, flushes, counts
   * and map writing all go through it.
   */
  private TotalCacheOps target;

  // Stream to work with.
  private com.dranetor.reports.common.stream.ArchiveStream stream;

  /**
   * Builds grids, axes and cells and reads and writes cell bytes; may be null until bindSource
   * supplies one.
   */
  private GridCellReader cellHelper;

  /**
   * Reads and writes the field definition stored after each non-empty value and supplies cross-tab
   * format ids; reading or writing any non-empty value requires it to be non-null.
   */
  private com.dranetor.reports.totaller.persistence.FieldIOResolver ioResolver;

  /**
   * Reusable buffer for raw value bytes, grown by ensureBuffer; because every value read reuses
   * it, each value is decoded before the next read.
   */
  private byte[] buffer = null;

  /**
   * Registers this serializer with the resolver when one is given; both positions start at -1,
   * meaning not yet known, and the format version starts at the latest.
   */
  GridSerializer(final TotalCacheOps target, final GridCellReader helper, final com.dranetor.reports.totaller.persistence.FieldIOResolver ioResolver)
  {
    this.ioResolver = ioResolver;
    if (this.ioResolver != null)
    {
      this.ioResolver.register(this);
    }
    this.gridMapPos = -1;
    this.gridsPos = -1;
    this.formatVersion = VERSION_LATEST;
    this.target = target;
    this.cellHelper = helper;
  }

  /**
   * Creates a SummaryReportEngine as the cell helper from the first source seen when none was
   * passed to the constructor; later calls keep the existing helper. The source must be a
   * SummaryGridCell, since its context is taken through a cast.
   */
  public void bindSource(final GridCell source)
  {
    if (this.cellHelper == null)
    {
      GridObject report = source.getReportGrid();
      this.cellHelper = new SummaryReportEngine(report, ((SummaryGridCell) source).getContext());
    }
  }

  public void setStream(final com.dranetor.reports.common.stream.ArchiveStream stream)
  {
    this.stream = stream;
  }

  com.dranetor.reports.common.stream.ArchiveStream getStream()
  {
    return this.stream;
  }

  /**
   * Requires the grid map position to be known, so writeGridMap or setPositions must have run
   * first.
   */
  public void writeSection(final ArchiveSection sectionToWrite) throws TotallerException
  {
    CrystalAssert.check(this.gridMapPos != -1);
    this.target.writeSection(sectionToWrite);
  }

  public void writeGridMapTo(final com.dranetor.reports.common.stream.ArchiveStream stream) throws TotallerException
  {
    this.writeGridMap(stream);
  }

  /**
   * Only a TotalCache target can write its grids, which the assertion enforces before delegating
   * to writeGrids.
   */
  public void writeGridsTo(final com.dranetor.reports.common.stream.ArchiveStream stream) throws TotallerException
  {
    CrystalAssert.check(this.target instanceof TotalCache);
    this.writeGrids(stream);
  }

  /**
   * Clears the target's cached grids and restores the latest format version; the recorded stream
   * positions and lengths are left unchanged.
   */
  public void reset()
  {
    this.target.reset();
    this.formatVersion = VERSION_LATEST;
  }

  public void setReportObject(final GridObject gridRO)
  {
    this.target.setReportObject(gridRO);
  }

  /**
   * The main-grid offsets are passed through unchanged to the target cache.
   */
  public void applyGrid(final GridRequest request, final Grid grid, final int mainGridRowOffset, final int mainGridColOffset) throws TotallerException
  {
    this.target.putGrid(request, grid, mainGridRowOffset, mainGridColOffset);
  }

  /**
   * Sets the offsets for the portion of the stream which holds the grid map and the grid data.
   */
  public void setPositions(final int gridMapPos, int pageNo, final int gridsPos, final int gridsLength, final int formatVersion)
  {
    // Used before loadGrid on stored data: gridsPos becomes the base for map offsets,
    // formatVersion must match the stored layout, and the page number is forwarded to the target.
    this.gridMapPos = gridMapPos;
    this.gridsPos = gridsPos;
    this.gridsLength = gridsLength;
    this.formatVersion = formatVersion;
    this.target.setPageNumber(pageNo);
  }

  public void setGridMapLength(final int length)
  {
    this.gridMapLength = length;
  }

  public int getGridMapLength()
  {
    return this.gridMapLength;
  }

  public long getGridMapPos()
  {
    return this.gridMapPos;
  }

  public void setGridsPos(final long gridsPos)
  {
    this.gridsPos = gridsPos;
  }

  public long getGridsPos()
  {
    return this.gridsPos;
  }

  public int getGridsLength()
  {
    return this.gridsLength;
  }

  void setGridsLength(final int length)
  {
    this.gridsLength = length;
  }

  public int getFormatVersion()
  {
    return this.formatVersion;
  }

  public void setFormatVersion(final int version)
  {
    this.formatVersion = version;
  }

  /**
   * @return number of grids saved.
   */
  public int getGridCount()
  {
    // The count comes from the target, so it includes grids put by applyGrid as well as those
    // added by loadGrid.
    return this.target.count();
  }

  /**
   * Flushes the cached grids.
   */
  void finishWriting()
  {
    this.target.flush();
  }

  /**
   * Seeks to an absolute position and rebuilds one grid in the order writeGridData wrote it:
   * format id (skipped), row and column counts, every column header, then each row header with its
   * cell count and cells, then the version-gated flags, axis values and suppression flag. I/O
   * failures become ReportException, and a null stream throws NullPointerException before any
   * seek.
   */
  private Grid readGridAt(final com.dranetor.reports.common.stream.ArchiveStream stream, final GridObject binding, final long positionToGridStart) throws ReportException
  {
    if (stream == null)
    {
      throw new NullPointerException();
    }
    try
    {
      stream.seek(positionToGridStart);
      if (logger.isDebugEnabled()) logger.debug("readGrid - start pos " + stream.getPosition());
      // The format id is read only to advance past it; the binding passed in decides how the grid
      // is built.
      stream.readInt(); // format id, not needed here
      int numRows = stream.readInt();
      int numColumns = stream.readInt();
      if (logger.isDebugEnabled()) logger.debug("readGrid - after info pos " + stream.getPosition());

      // create the Grid, set size and axes etc.
      Grid currentGrid = this.createGrid(binding, numRows, numColumns);
      // cross-tabs carry extra axis data
      boolean isCrossTab = binding.isCrossTab();

      // load columns
      for (int i = 0; i < numColumns; i++)
      {
        // read axis information:
        CellInfo xi = readCellInfo(stream, isCrossTab, true, binding);
        if (logger.isDebugEnabled()) logger.debug("readGrid - after col " + i + " pos - " + stream.getPosition());
        this.addColumn(currentGrid, xi, i);
      }

      // load rows
      for (int i = 0; i < numRows; i++)
      {
        // read axis information:
        CellInfo yi = readCellInfo(stream, isCrossTab, false, binding);
        if (logger.isDebugEnabled()) logger.debug("readGrid - after row " + i + " pos - " + stream.getPosition());
        this.addRow(currentGrid, yi, i);

        // load cell data
        int numCells = stream.readInt();
        // prepareRow is told the row's cell count before any cell of that row is set.
        this.prepareRow(currentGrid, i, numCells);

        // create read and populate the cells.
        GridAxis column = currentGrid.getRow(i, false);
        for (int j = 0; j < numCells; j++)
        {
          // Each cell is preceded by its block size, which readCell receives as the size of memory
          // to reserve.
          int blockSize = stream.readInt();
          CellValue value = this.readCell(stream, column, blockSize);
          this.setCell(currentGrid, i, j, value);
        }
        if (logger.isDebugEnabled()) logger.debug("readGrid - after cells pos - " + stream.getPosition());
      }
      // completeGrid runs once all axes and cells exist but before the axis values and flags are
      // attached.
      this.completeGrid(currentGrid);

      // Boundary flags are read and discarded, one per row and then one per column, so that the
      // stream lands on the axis values.
      if (this.formatVersion >= VERSION_0700)
      {
        // skip block boundary flags
        for (int i = 0; i < numRows; i++)
        {
          CrystalAssert.check(currentGrid.getRow(i, false) != null);
          stream.readBoolean();
        }
        for (int i = 0; i < numColumns; i++)
        {
          currentGrid.getColumn(i, false);
          stream.readBoolean();
        }
      }

      // Axis values follow in column-then-row order; a column or row whose stored value length was
      // zero gets a null value.
      if (this.formatVersion >= VERSION_0800)
      {
        Value value = null;
        // load column values
        for (int i = 0; i < numColumns; i++)
        {
          value = this.readCellValue(stream, true, i, binding, currentGrid);
          this.setColumnValue(currentGrid, i, value);
        }

        // load row values
        for (int i = 0; i < numRows; i++)
        {
          value = this.readCellValue(stream, false, i, binding, currentGrid);
          this.setRowValue(currentGrid, i, value);
        }
      }

      boolean isSuppressed = false;
      // The suppression flag exists only for cross-tabs at 0x0806 or later; in every other case
      // false is passed to setFlags.
      if ((this.formatVersion >= VERSION_0806) && isCrossTab)
      {
        isSuppressed = stream.readBoolean();
      }
      this.setFlags(currentGrid, isSuppressed);

      if (logger.isDebugEnabled()) logger.debug("readGrid - end pos " + stream.getPosition());

      // Tell the cell helper that we have finished loading this grid.
      this.notifyLoaded(currentGrid);
      return currentGrid;
    }
    catch (IOException e)
    {
      throw new ReportException(TotallerResources.getFactory(), "readGrid failed.", e);
    }
  }

  /**
   * Returns the shared buffer, replacing it only when it is missing or shorter than length,
   * without copying the old contents. Requests of up to 500 bytes get 50% headroom: a length of
   * 100 gives a 150-byte buffer, which a later request of 120 then reuses, while a length of 600
   * gives exactly 600 bytes.
   */
  private byte[] ensureBuffer(final int length)
  {
    if (this.buffer == null || this.buffer.length < length)
    {
      int newlen = (length > 500) ? length : (int) (length * 1.5);
      this.buffer = new byte[newlen];
    }
    return this.buffer;
  }

  /**
   * Reads one axis record: field number, lower value, upper value, expand flag and, for cross-tabs
   * from 0x0806, three label strings. Each value is a length followed, when that length is
   * nonzero, by that many bytes and a field definition; a zero length leaves the value null. The
   * resulting CellInfo is handed to addColumn or addRow.
   */
  private CellInfo readCellInfo(final com.dranetor.reports.common.archive.ITslvInputRecordArchive stream, final boolean isCrossTab, final boolean isColumn, final GridObject binding)
          throws ReportException, IOException
  {
    int expand = 0, colSpan = 0;
    Value lower = null;
    Value upper = null;
    byte[] buf1 = null;
    int buf1Len = 0;
    int buf2Len = 0;
    String lowerStr = "", upperStr = "", valueStr = "";
    FieldDefinition2 lowerField = null;
    FieldDefinition2 upperField = null;

    int field = stream.readInt();
    int lowerLen = stream.readInt();

    // read lower value
    if (lowerLen != 0)
    {
      buf1 = this.ensureBuffer(lowerLen);
      CrystalAssert.check(buf1 != null);
      stream.read(buf1, 0, lowerLen);

      // The stored field definition is always read to move the stream past it, even when rules
      // replace it just below.
      lowerField = this.ioResolver.readField(stream);

      // also resolve at the end point of a rule from the xtab expert
      if (binding.usesRules())
      {
        // Under rules the lower bound is decoded with the rule's target field (getRuleTarget
        // true), matching the field writeCellHeader used for it.
        lowerField = resolveFormat(binding, field, isColumn, true);
      }
      // Decoding happens here, before the upper value is read, because the upper value reuses the
      // same buffer.
      lower = Value.fromBytes(buf1, 0, lowerLen, lowerField.getDefaultFormat(), false, stream.getCharset());
      CrystalAssert.check(lower != null);
    }

    int upperLen = stream.readInt();

    // read upper value if available
    if (upperLen != 0)
    {
      buf1 = this.ensureBuffer(upperLen);
      CrystalAssert.check(buf1 != null);
      stream.read(buf1, 0, upperLen);

      upperField = this.ioResolver.readField(stream);

      // also resolve at the end point of a rule from the xtab  expert
      if (binding.usesRules())
      {
        // The upper bound uses the border's source field (getRuleTarget false), again matching
        // what writeCellHeader used when writing.
        upperField = resolveFormat(binding, field, isColumn, false);
      }
      upper = Value.fromBytes(buf1, 0, upperLen, upperField.getDefaultFormat(), false, stream.getCharset());
      CrystalAssert.check(upper != null);
    }
    expand = stream.readInt();
    // cross-tabs carry extra label strings
    if ((this.formatVersion >= VERSION_0806) && isCrossTab)
    {
      // The labels stay empty strings for non-cross-tab grids and for older versions.
      lowerStr = this.readString(stream);
      upperStr = this.readString(stream);
      valueStr = this.readString(stream);
    }
    CellInfo info = new CellInfo(field, expand, lowerStr, upperStr, valueStr, lower, upper);
    return info;
  }

  /**
   * Reads a length-prefixed string; a length of zero or less yields an empty string. If the last
   * two bytes are both zero they are dropped: six bytes ending in two zeros decode as four, and
   * two zero bytes decode to an empty string.
   */
  private String readString(final com.dranetor.reports.common.archive.ITslvInputRecordArchive stream) throws IOException
  {
    String s = "";
    int len = stream.readInt();
    if (len > 0)
    {
      byte[] data = new byte[len];
      stream.read(data);
      // strip off a trailing two-byte zero terminator
      int length = data.length;
      if (length >= 2)
      {
        if ((data[length - 1] == 0) && (data[length - 2] == 0))
        {
          length=length-2;
        }
      }
      if(length>0)
        s = stream.getCharset().decode(data, 0, length);
    }
    return s;
  }

  /**
   * Finds the field that formats an axis bound of a cross-tab. fieldNo is one-based, so field 3 on
   * a column axis looks at getColumnAtIndex(2). The border's source field is returned unless
   * getRuleTarget is set and the border is rule-based, in which case the single collected target
   * field is used; more than one target fails the assertion.
   */
  private FieldDefinition2 resolveFormat(final GridObject binding, final int fieldNo, final boolean isColumn, final boolean getRuleTarget)
  {
    CrystalAssert.check(binding instanceof CrossTabObject);
    ReportObject downstream = null;

    if (isColumn)
    {
      downstream = binding.getColumnAtIndex(fieldNo - 1);
    }
    else
    {
      downstream = binding.getRowAtIndex(fieldNo - 1);
    }
    CrossTabGroupCondition border = (CrossTabGroupCondition) downstream.getBorder();
    FieldDefinition2 result = border.getSourceField();

    if (!getRuleTarget)
    {
      return result;
    }

    if (border.isRuleBased())
    {
      Set terminals = new HashSet();
      border.collectTargets(terminals, true);
      if (terminals.size() == 1)
      {
        result = (FieldDefinition2) terminals.toArray()[0];
      }
      else
      {
        CrystalAssert.check(false);
      }
    }
    return result;
  }

  /**
   * Reads one axis value: a length, then, when that length is nonzero, the bytes and a stored
   * field definition. Under rules the field is replaced by the result field of the axis's group
   * object, which is why the axis must already exist in currentGrid. If no field results, the
   * bytes are consumed but null is returned.
   */
  private Value readCellValue(final com.dranetor.reports.common.archive.ITslvInputRecordArchive stream, final boolean isColumn, final int fieldNo, final GridObject binding,
                                           final Grid currentGrid) throws IOException, ReportException
  {
    Value value = null;
    byte[] buf1 = null;
    int len = 0;
    FieldDefinition2 field = null;
    CrystalAssert.check(stream != null);
    len = stream.readInt();

    // read value if available
    if (len != 0)
    {
      buf1 = this.ensureBuffer(len);
      CrystalAssert.check(buf1 != null);
      stream.read(buf1, 0, len);

      field = this.ioResolver.readField(stream);

      // also resolve at the end point of a rule from the xtab  expert
      if (binding.usesRules())
      {
        ReportObject downstream = null;

        if (isColumn)
        {
          downstream = currentGrid.getColumn(fieldNo, false).getGroupObject(binding);
        }
        else
        {
          downstream = currentGrid.getRow(fieldNo, false).getGroupObject(binding);
        }
        field = downstream.getBorder().getResultField();
      }

      if (field != null)
      {
        value = Value.fromBytes(buf1, 0, len, field.getDefaultFormat(), false, stream.getCharset());
        CrystalAssert.check(value != null);
      }
    }
    return value;
  }

  /**
   * Returns a grid for the request from the target cache or reads it from the stream. Null comes
   * back when the target has no entry, or when the entry holds neither a loaded grid nor an offset
   * other than -1.
   */
  public Grid loadGrid(final GridRequest request) throws TotallerException
  {
    CrystalAssert.check((request.getTarget() instanceof GridObject));
    GridObject binding = (GridObject) request.getTarget();

    EnginePosition pos = this.target.lookup(request);
    if (pos == null)
    {
      return null;
    }
    if (pos.engine != null)
    {
      return pos.engine;
    }

    // The grid has to be read from the stream. The offset is relative to the
    // start of the grid data.
    Grid grid = null;

    if (pos.offset != -1)
    {
      long positionToGridStart;
      // For example, with gridsPos 4096 and a map offset of 512, reading starts at absolute
      // position 4608; gridsPos must therefore be set before loading.
      positionToGridStart = this.getGridsPos() + pos.offset;
      try
      {
        grid = this.readGridAt(this.getStream(), binding, positionToGridStart);
      }
      catch (Exception e)
      {
        // Every failure, including the NullPointerException raised for a null stream, is wrapped
        // in a TotallerException.
        throw new TotallerException(TotallerResources.getFactory(), "Failed to readGrid", e);
      }
      // Now we hand the loaded grid to the cache
      target.putGrid(request, grid, -1, -1);
    }
    return grid;
  }

  /**
   * Reads a single cell at the given offset. Delegate to the cell reader.
   *
   * @param stream
   *          Stream to read from
   * @param axis
   *          Axis that holds the cell
   * @param size
   *          Size of memory to reserve for the value.
   * @return The read cell
   * @throws ReportException
   */
  private CellValue readCell(final com.dranetor.reports.common.stream.ArchiveStream stream, final GridAxis axis, final int size) throws ReportException
  {
    return this.cellHelper.readCell(stream, axis, size);
  }

  private Grid createGrid(final GridObject report, final int numRows, final int numColumns) throws ReportException
  {
    // The grid is created with this serializer's own stream field, not with the stream argument
    // given to readGridAt.
    return this.cellHelper.createGrid(report, numRows, numColumns, this.stream);
  }

  private void addColumn(final Grid grid, final CellInfo xi, final int pos)
  {
    this.cellHelper.addColumn(grid, xi, pos);
  }

  private void addRow(final Grid grid, final CellInfo yi, final int pos)
  {
    this.cellHelper.addRow(grid, yi, pos);
  }

  private void prepareRow(final Grid grid, final int row, final int eCnt)
  {
    this.cellHelper.prepareRow(grid, row, eCnt);
  }

  private void setCell(final Grid grid, final int row, final int col, final CellValue value)
  {
    this.cellHelper.setCell(grid, row, col, value);
  }

  private void setFlags(final Grid grid, final boolean flag0806)
  {
    this.cellHelper.setFlags(grid, flag0806);
  }

  private void notifyLoaded(final Grid grid)
  {
    this.cellHelper.notifyLoaded(grid);
  }

  private void completeGrid(final Grid theGrid)
  {
    this.cellHelper.completeGrid(theGrid);
  }

  /**
   * The cast requires the helper to build columns as AxisHeader instances; setRowValue places the
   * same requirement on rows.
   */
  private void setColumnValue(final Grid currentGrid, final int i, final Value value)
  {
    AxisHeader column = (AxisHeader) currentGrid.getColumn(i, false);
    column.setValue(value);
  }

  private void setRowValue(final Grid currentGrid, final int i, final Value value)
  {
    AxisHeader row = (AxisHeader) currentGrid.getRow(i, false);
    row.setValue(value);
  }

  /**
   * Writes the specified Grid and all objects it references.
   * 
   * @param grid
   *          The Grid to write.
   * @throws IOException
   */
  public void writeGrid(final Grid grid) throws IOException, TotallerException
  {
    // Writes to this serializer's current stream, as set by setStream.
    this.writeGridData(grid, this.stream);
  }

  /**
   * Writes one grid in the layout readGridAt reads: format id, row count, column count, column
   * headers, then each row header with its cell count and each cell preceded by its block size,
   * then the version-gated boundary flags and axis values. The grid must be a GridModel whose axes
   * are AxisHeader instances and whose rows are DataRow instances, as the casts require.
   */
  public void writeGridData(final Grid grid0, final com.dranetor.reports.common.stream.ArchiveStream stream) throws IOException, TotallerException
  {

    // Writes to the given stream only, not to this.stream.

    GridModel grid = (GridModel) grid0;

    if (logger.isDebugEnabled()) logger.debug("WriteGrid - startPos " + stream.getPosition());

    int numRows = grid.getRowCount();
    int numColumns = grid.getColumnCount();

    stream.writeFormatId(this.getFormatId(grid));
    stream.writeInt(numRows);
    stream.writeInt(numColumns);

    if (logger.isDebugEnabled()) logger.debug("WriteGrid - after info pos " + stream.getPosition());

    // store columns
    GridObject binding = grid.getBinding();
    for (int i = 0; i < numColumns; i++)
    {
      this.writeCellHeader(stream, (AxisHeader) grid.getColumn(i, false), binding, true);
      if (logger.isDebugEnabled()) logger.debug("WriteGrid - after col " + i + " - pos " + stream.getPosition());

    }

    // store rows
    DataCell nullCell = grid.getNullCell();
    for (int i = 0; i < numRows; i++)
    {
      AxisHeader aRow = (AxisHeader) grid.getRow(i, false);
      this.writeCellHeader(stream, aRow, binding, false);
      if (logger.isDebugEnabled()) logger.debug("WriteGrid - after row " + i + " - pos " + stream.getPosition());

      // store data cells
      int cellCnt = ((DataRow) aRow).getCellCount();
      stream.writeInt(cellCnt);
      for (int j = 0; j < cellCnt; j++)
      {
        DataCell cell = ((DataRow) aRow).getCell(j);
        // Rows hold only real cells; the grid's shared null cell must never appear among them.
        CrystalAssert.check(cell != nullCell);
        stream.writeInt(cell.getBlockSize());
        this.writeCell(stream, cell);
      }
      if (logger.isDebugEnabled()) logger.debug("WriteGrid - after cells pos " + stream.getPosition());

    }

    if (this.formatVersion >= VERSION_0700)
    {
      // write block boundary flags
      for (int i = 0; i < numRows; i++)
      {
        grid.getRow(i, false);
        // Every boundary flag is written as false; readGridAt reads and discards them.
        stream.writeBoolean(false);
      }

      for (int i = 0; i < numColumns; i++)
      {
        grid.getColumn(i, false);
        stream.writeBoolean(false);
      }
    }

    // Column values come before row values, the order in which readGridAt calls readCellValue.
    if (this.formatVersion >= VERSION_0800)
    {
      AxisHeader cell = null;

      // column values
      for (int i = 0; i < numColumns; i++)
      {
        cell = (AxisHeader) grid.getColumn(i, false);
        this.writeCellValue(stream, cell, binding);
      }

      // row values
      for (int i = 0; i < numRows; i++)
      {
        cell = (AxisHeader) grid.getRow(i, false);
        this.writeCellValue(stream, cell, binding);
      }
    }

    if (logger.isDebugEnabled()) logger.debug("WriteGrid - end pos " + stream.getPosition());

  }

  /**
   * Writes the field number, lower and upper bounds and expand flag of one axis. A bound is stored
   * only when the binding uses rules and a field resolves for it; otherwise a zero length is
   * written, which readCellInfo reads back as a null bound. The lower bound uses the rule's target
   * field and the upper bound the source field, mirroring readCellInfo.
   */
  private void writeCellHeader(final com.dranetor.reports.common.stream.ArchiveStream stream, final AxisHeader cell, final GridObject binding, final boolean isColumn) throws IOException
  {
    // write axis information
    int fieldNo = cell.getFieldNumber();
    int expand = cell.getExpand();
    cell.getLowerLabel();
    cell.getUpperLabel();
    cell.getValueLabel();
    int lowBufLen = 0;
    int upBufLen = 0;
    Value lower = null;
    Value upper = null;
    FieldDefinition2 lowField = null;
    FieldDefinition2 upField = null;

    Value lowerSrc = cell.getLowerValue();

    if (lowerSrc != null)
    {
      lower = lowerSrc;
      lowField = null;
      if (binding.usesRules())
      {
        lowField = resolveFormat(binding, fieldNo, isColumn, true);
      }
      if (lowField != null)
      {
        lowBufLen = lowField.getValueSize();
      }
    }

    Value upperSrc = cell.getUpperValue();

    if (upperSrc != null)
    {
      upper = upperSrc;
      upField = null;
      if (binding.usesRules())
      {
        upField = resolveFormat(binding, fieldNo, isColumn, false);
      }
      if (upField != null)
      {
        upBufLen = upField.getValueSize();
      }
    }

    // write cell values
    stream.writeInt(fieldNo);
    if (lowBufLen != 0)
    {
      CrystalAssert.check(lower != null);
      // The value is written in the field's default format at the field's value size and is
      // followed by the field definition that readCellInfo reads after the bytes.
      stream.writeValue(lowField.getDefaultFormat(), lower, lowBufLen);
      this.ioResolver.writeField(lowField, stream);
    }
    else
    {
      stream.writeInt(lowBufLen);
    }
    if (upBufLen != 0)
    {
      CrystalAssert.check(upper != null);
      stream.writeValue(upField.getDefaultFormat(), upper, upBufLen);
      this.ioResolver.writeField(upField, stream);
    }
    else
    {
      stream.writeInt(upBufLen);
    }

    stream.writeInt(expand);

    binding.isCrossTab();
  }

  /**
   * Stores an axis value only when the binding uses rules and the group's border yields a result
   * field; otherwise a zero length is written and readCellValue returns null for that axis.
   */
  private void writeCellValue(final com.dranetor.reports.common.stream.ArchiveStream stream, final AxisHeader cell, final GridObject binding) throws IOException
  {
    int valueLength = 0;
    Value cellValue = null;
    FieldDefinition2 field = null;

    Value srcCellValue = cell.getValue();

    if (srcCellValue != null)
    {
      cellValue = srcCellValue;

      if (binding.usesRules())
      {
        ReportObject info = cell.getGroupObject(binding);
        field = info.getBorder().getResultField();
      }
      if (field != null)
      {
        valueLength = field.getValueSize();
      }
    }

    if (valueLength != 0)
    {
      CrystalAssert.check(cellValue != null);
      stream.writeValue(field.getDefaultFormat(), cellValue, valueLength);
      this.ioResolver.writeField(field, stream);
    }
    else
    {
      stream.writeInt(valueLength);
    }
  }

  /**
   * Delegate to the GridCellReader object, so that it can write the cell data.
   */

  private void writeCell(final com.dranetor.reports.common.stream.ArchiveStream stream, final DataCell cell0) throws TotallerException
  {
    this.cellHelper.writeCell(stream, cell0);
  }

  /**
   * Returns the format id of the report object bound to the grid.
   */
  private int getFormatId(final GridModel grid0)
  {
    // Cross-tabs take their format id from the resolver; any other binding must be an
    // OlapGridObject and supplies its own id.
    CrystalAssert.check(grid0 != null);
    GridObject ro = grid0.getBinding();
    if (ro instanceof CrossTabObject)
    {
      CrossTabObject xo = (CrossTabObject) ro;
      CrystalAssert.check(xo != null);
      int result = this.ioResolver.getFormatId(xo);
      return result;
    }
    else
    {
      CrystalAssert.check(ro instanceof OlapGridObject);
      return ro.getFormatId();
    }
  }

  /**
   * Writes the grid map to the current stream.
   */
  void writeCurrentGridMap() throws TotallerException
  {
    this.writeGridMap(this.stream);
  }

  /**
   * Writes the grid map and records its position and length.
   * 
   * @param stream
   *          output stream
   */
  void writeGridMap(final com.dranetor.reports.common.stream.ArchiveStream stream) throws TotallerException
  {
    try
    {
      this.gridMapPos = stream.getPosition();
      this.target.writeMap(stream);
      // The map length is the distance the stream advanced: a start at 1000 and an end at 1240
      // record 240.
      this.gridMapLength = (int) (stream.getPosition() - this.gridMapPos);
    }
    catch (IOException e)
    {
      throw new TotallerException(TotallerResources.getFactory(), "Failed to writeGridMap", e);
    }

  }

  /**
   * Writes the grids and records their position and length.
   * 
   * @param stream
   *          output stream
   */
  void writeGrids(final com.dranetor.reports.common.stream.ArchiveStream stream) throws TotallerException
  {
    CrystalAssert.check(stream != null);
    CrystalAssert.check(this.target instanceof TotalCache);
    try
    {
      // Records where the grid data starts. The length is how far the stream advanced while the
      // cache's countEntries ran inside the assertion, and the count that call returns is checked
      // against getGridCount.
      this.gridsPos = stream.getPosition();
      CrystalAssert.check(((TotalCache) this.target).countEntries(stream) == this.getGridCount());
      this.gridsLength = (int) (stream.getPosition() - this.gridsPos);
    }
    catch (IOException e)
    {
      throw new TotallerException(TotallerResources.getFactory(), "Failed to writeGrids", e);
    }
  }
}
