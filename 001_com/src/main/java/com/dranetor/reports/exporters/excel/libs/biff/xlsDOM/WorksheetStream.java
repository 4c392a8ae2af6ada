package com.dranetor.reports.exporters.excel.libs.biff.xlsDOM;

import com.dranetor.reports.common.filemanagement.BufferedRandomAccessStorage;
import com.dranetor.reports.common.filemanagement.DataPump;
import com.dranetor.reports.common.filemanagement.FileRandomAccessStorage;
import com.dranetor.reports.common.filemanagement.RandomAccessStorageSeekableDataOutput;
import com.dranetor.reports.common.filemanagement.SeekableDataOutput;
import com.dranetor.reports.common.io.EndianWriter;
import com.dranetor.reports.common.io.IEndianWriter;
import com.dranetor.reports.exporters.excel.libs.biff.WorksheetLocationNotEmptyException;
import com.dranetor.reports.exporters.excel.libs.biff.records.DIMENSIONS;
import com.dranetor.reports.exporters.excel.libs.biff.records.HLINK;
import com.dranetor.reports.exporters.excel.libs.biff.records.INDEX;
import com.dranetor.reports.exporters.excel.libs.biff.records.MERGECELLS;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Stores the fact database for the entire worksheet and writes true Excel cell
 * records.
 */
class WorksheetStream {
  /** Map from Integer(rowIndex) to RowBlock objects. */
  private final SortedMap<Integer, RowBlock> rowMap = new TreeMap<Integer, RowBlock>();

  /** The file */
  private File file;
  private boolean closed = false;
  /**
   * Rows up to this index have been written to disk and can no longer be read or changed.
   */
  private int lastFlushedRow = -1;

  /** Information for the index */
  private int xfIndex = 0;

  /** Information for dimensions */
  private short maxColumn = 0;
  /**
   * Highest row index ever created; flushing does not lower it, so DIMENSIONS and INDEX still
   * cover rows already flushed.
   */
  private int maxRowIndex = 0;

  /** Fact table writing information */
  private IEndianWriter writer;
  private SeekableDataOutput output;
  private final RowBlockWriter rowBlock = new RowBlockWriter();
  private final List<Long> blockOffsets = new ArrayList<Long>();

  /** Merged cell table */
  private final MergeCellBlocks mergeCells = new MergeCellBlocks();

  /** Hyperlinks */
  private final List<HLINK> hyperlinks = new ArrayList<HLINK>();

  /** Merged cell area records; a new record is started when one is full. */
  class MergeCellBlocks {
    final List<MERGECELLS> merges = new ArrayList<MERGECELLS>();
    int currentIndex = 0;

    void add(short firstRow, short firstColumn,
        short lastColumn, short lastRow) {

      if (merges.isEmpty()) {
        merges.add(new MERGECELLS());
      }

      if (merges.get(currentIndex).isFull()) {
        currentIndex++;
        merges.add(new MERGECELLS());
      }

      merges.get(currentIndex).addMerge(firstRow, firstColumn,
          lastColumn, lastRow);
    }

    boolean write(IEndianWriter writer)
        throws IOException {
      for (MERGECELLS per : merges) {
        if (!per.write(writer))
          return false;
      }

      return true;

    }
  }

  /**
   * Constructs a WorksheetStream object backed by the file at the given path.
   */
  WorksheetStream(ExcelWorksheet worksheet,
      String streamName) throws IOException {

    this.file = new File(streamName);

    this.output = new RandomAccessStorageSeekableDataOutput(
        new BufferedRandomAccessStorage(
            new FileRandomAccessStorage(
                file,
        "rw")));

    this.writer = new EndianWriter(output);
  }

  void dispose() throws IOException {
    finish(); // close the file and flush any cached info

    // now delete it
    file.delete();
  }

  /**
   * Returns the number of rows being stored.
   */
  int getRowCount() {
    return rowMap.size();
  }

  /**
   * Returns the first row number that is free for use.
   */
  int getRowExtent() {
    return maxRowIndex + 1;
  }

  void touchCell(int row, int col) {
    // The column goes into the outline level field, and getRowCellCount reads it back from there.
    getOrCreateRow(row).setOutlineLevel(col);
  }

  int getRowCellCount(int row) {
    RowBlock rowBlock = getRow(row);
    return (null == rowBlock) ? 0 : rowBlock.getOutlineLevel();
  }

  /**
   * Returns the stored row, or null if there is none; rows already flushed
   * cannot be accessed.
   */
  RowBlock getRow(int row) {
    // Rows already flushed throw instead of returning null, so a caller cannot mistake a written
    // row for an empty one.
    if (row <= lastFlushedRow)
      throw new IndexOutOfBoundsException();

    return rowMap.get(row);
  }

  /**
   * Returns the {@link RowBlock} for the row, creating it if needed.
   */
  RowBlock getOrCreateRow(int row) {
    RowBlock rb = getRow(row);

    if (null == rb) {
      rb = new RowBlock(row);
      ((SortedMap) rowMap).put(row, rb);

      if (maxRowIndex < row)
        maxRowIndex = row;
    }

    return rb;
  }

  boolean isCellEmpty(int row, int column) {
    // 65536 rows and 256 columns are the BIFF8 sheet limits.
    assert (row >= 0) && (row < 65536)
        && (column >= 0)
        && (column < 256);
    // rows that have already been flushed are no longer part of the fact table
    if (row <= lastFlushedRow)
      throw new IndexOutOfBoundsException();

    RowBlock rowBlock = rowMap.get(row);

    return (null == rowBlock)
        || (rowBlock.getCell(column) == null);
  }

  boolean isFlushed(int row) {
    if (row < 0)
      throw new IndexOutOfBoundsException();

    return (row <= lastFlushedRow);
  }

  ExcelCell getCell(int row, int col) {
    assert (row >= 0) && (row < 65536)
        && (col >= 0) && (col < 256);

    RowBlock rowBlock = getRow(row);
    if (null == rowBlock)
      return null;

    return rowBlock.getCell(col);
  }

  /**
   * Merges a range of cells.
   * 
   * @return true if the range of cells could be merged, false otherwise
   * @throws WorksheetLocationNotEmptyException
   */
  boolean mergeRange(ExcelWorksheet worksheet, final int col1,
      final int row1, final int col2, final int row2)
      throws WorksheetLocationNotEmptyException {
    // The corners may come in any order; they are put in order here so the loops below always run
    // forward.
    final int leftColumn = Math.min(col1, col2);
    final int rightColumn = Math.max(col1, col2);
    final int firstRow = Math.min(row1, row2);
    final int lastRow = Math.max(row1, row2);
    assert (leftColumn >= 0) && (leftColumn < 256)
        && (rightColumn >= 0)
        && (rightColumn < 256)
        && (firstRow > lastFlushedRow)
        && (firstRow < 65536)
        && (lastRow > lastFlushedRow)
        && (lastRow < 65536);

    // the first cell
    ExcelCell firstCell = getCell(firstRow, leftColumn);

    for (int row = firstRow; row <= lastRow; ++row) {
      // The top-left cell keeps its content. Every other cell in the range must be blank or
      // missing.
      for (int col = (row == firstRow) ? leftColumn + 1 : leftColumn; col <= rightColumn; ++col) {

        // we have this cell
        ExcelCell cell = getCell(row, col);

        if (null != cell) {
          // is it blank?
          if (cell.getType() != ExcelCell.CellType.BlankCell)
            return false;

        } else {
          // Missing cells are created as blanks so that each one can carry the first cell's
          // format.
          worksheet.createCell(row, col, ExcelCell.CellType.BlankCell, null, null);

          // grab the one just created
          cell = getCell(row, col);
        }

        if (null != firstCell)
          cell.setFormatIndex(firstCell.getFormatIndex());
      }
    }

    // Cells created before a false return stay in place, but the range is recorded only when every
    // cell passed.
    mergeCells.add((short) firstRow,
        (short) leftColumn, (short) rightColumn,
        (short) lastRow);
    return true;
  }

  boolean addHyperlink(final int row1, final int col1,
      final int row2, final int col2,
        final String URL) {

    // A null or empty URL adds no hyperlink.
    if ((null == URL) || (0 == URL.length()))
      return false;

    HLINK hl = new HLINK();
    hl.firstCol = (short) col1;
    hl.lastCol = (short) col2;
    hl.firstRow = (short) row1;
    hl.lastRow = (short) row2;
    hl.address = URL;
    hyperlinks.add(hl);

    return true;
  }

  void finish() throws IOException {
    if (closed)
      return;

    // flushAll also writes the last partial block, which a plain flush would leave pending.
    flushRows(true);

    // The writer and output are dropped, so nothing can be written after finish; the closed flag
    // makes later calls do nothing.
    writer.detach();
    output.close();

    writer = null;
    output = null;

    closed = true;
  }

  boolean flush() throws IOException {
    return flushRows(false);
  }

  boolean flushRows(boolean flushAll) throws IOException {
    // on the last flush call the rows still pending in the block are written
    // as well

    Iterator<RowBlock> rowIter = rowMap.values().iterator();
    while (rowIter.hasNext()) {
      RowBlock blockRow = rowIter.next();

      // while we have this blockRow, find the largest column
      short lastColumn = blockRow.getLastColumn();
      if (lastColumn > maxColumn)
        maxColumn = lastColumn;

      // Rows go into the block in ascending order because rowMap is a TreeMap.
      if (!rowBlock.addRow(blockRow)) {
        // write the current one
        rowBlock.write(writer);
        // The DBCELL position inside the stream file is stored here; writeIndex later turns it
        // into a position in the sheet.
        blockOffsets.add(rowBlock.getEndOffset());
        rowBlock.reset();

        // now make sure the current row is added to the next block
        rowBlock.addRow(blockRow);
      }
    }

    if (flushAll && (rowBlock.getRowCount() > 0)) {
      rowBlock.write(writer);
      blockOffsets.add(rowBlock.getEndOffset());
      rowBlock.reset();
    }

    // Everything up to the highest row in the map counts as flushed, including gaps with no row,
    // so later writes must use higher rows.
    if (!rowMap.isEmpty())
      lastFlushedRow = rowMap.lastKey();

    clearRows();
    return true;
  }

  private void clearRows() {
    rowMap.clear();
  }

  boolean writeIndex(IEndianWriter writer,
      long sheetBits) throws IOException {
    INDEX index = new INDEX();

    index.firstRow = xfIndex;
    index.lastRow = maxRowIndex + 1;
    index.xfBase = 0;

    Iterator<Long> blockOffsetIter = blockOffsets.iterator();
    while (blockOffsetIter.hasNext()) {
      long blockOffset = blockOffsetIter.next();
      index.addBlockOffset((int) blockOffset);
    }

    // The 4 bytes are the BOF record header.
    final int BOF_size = 4;
    // Each block offset is shifted by the place the cell data will land: the INDEX record, the
    // buffered sheet records and the BOF header. For example, writer at 100, INDEX size 40 and
    // buffered records 200 give 100+4+40+200 = 344. This only holds if nothing is written between
    // INDEX and the copied data except those records.
    int bo = (int) writer.getPosition()
        + BOF_size + index.getSize()
        + (int) sheetBits;

    // now set the offset of each dbcell
    for (int i = 0; i < index.getBlockCount(); i++) {
      // The int casts limit the sheet to offsets below 2 GB.
      index.setBlockOffset(i, index.getBlockOffset(i) + bo);
    }

    return index.write(writer);
  }

  /**
   * Writes the fact dimensions record.
   */
  boolean writeDimensions(IEndianWriter writer)
      throws IOException {
    DIMENSIONS dim = new DIMENSIONS();
    dim.firstCol = 0;
    dim.lastCol = (short) (maxColumn + 1);
    dim.firstRow = xfIndex;
    dim.lastRow = maxRowIndex + 1;

    return dim.write(writer);
  }

  /** Copies the disk content into the passed stream. */
  boolean copyDataTo(final IEndianWriter writer)
      throws IOException {
    // Copying always finishes the stream first, so all rows are on disk before they are read.
    if (!closed)
      finish();

    InputStream input = new FileInputStream(file);
    try {
      DataPump.pump(DataPump.createSource(input),
          new DataPump.Sink() {
            public void write(byte[] b, int len)
                throws IOException {
              writer.writeBytes(b, 0, len);
            }
          });
    } finally {
      input.close();
    }

    return true;
  }

  boolean writeMergeCells(IEndianWriter writer)
      throws IOException {
    return mergeCells.write(writer);
  }

  boolean writeHyperlinks(IEndianWriter writer)
      throws IOException {
    final Iterator iter = hyperlinks.iterator();
    while (iter.hasNext()) {
      HLINK hl = (HLINK) iter.next();

      if (!hl.write(writer))
        return false;
    }

    return true;
  }
}
