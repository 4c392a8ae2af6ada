package com.dranetor.reports.exporters.excel.libs.biff.xlsDOM;

import com.dranetor.reports.common.io.IEndianWriter;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFEnums;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordSize;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordType;
import com.dranetor.reports.exporters.excel.libs.biff.records.DBCELL;
import com.dranetor.reports.exporters.excel.libs.biff.records.ROW;

import java.io.IOException;
import java.util.Arrays;

/**
 * Collects up to 32 rows and writes them as one block: the ROW records, the
 * cell records of each row and the closing DBCELL record.
 */
class RowBlockWriter {
  /**
   * A block holds 32 rows, so the INDEX record of a full 65536-row sheet (2048 blocks) fits in
   * one record.
   */
  private final RowBlock[] rows = new RowBlock[32];
  private int rowCount = 0;
  private long endOffset = -1L;

  /**
   * Returns how many rows have been added via {@link #addRow(RowBlock)}
   */
  int getRowCount() {
    return rowCount;
  }

  /**
   * Returns the offset of the DBCELL record written by
   * {@link #write(IEndianWriter)}, or -1 after a reset.
   */
  long getEndOffset() {
    return endOffset;
  }

  /**
   * Resets the state so the instance can be reused for the next block
   */
  void reset() {
    Arrays.fill(rows, null);
    rowCount = 0;
    endOffset = -1;
  }

  /**
   * Adds a row to the future writing operation.
   * @return true if the row was added, false otherwise
   */
  boolean addRow(RowBlock row) {
    // A full block returns false rather than throwing; the caller writes the block, resets it and
    // adds the row again.
    if (rowCount >= rows.length)
      return false;

    rows[rowCount++] = row;
    return true;
  }

  /**
   * Writes all the data added so far to the stream.
   */
  boolean write(IEndianWriter writer) throws IOException {
    DBCELL dbCell = new DBCELL();
    ROW row = new ROW();

    // write the ROW records
    long startOffset = writer.getPosition();
    // Each ROW record takes its record size plus 4 bytes of header.
    final int rowSize = BIFFRecordSize.getRecordSize(
        BIFFRecordType.ROW,
        BIFFEnums.BIFFVersion.BIFF8) + 4;

    for (int i = 0; i < rowCount; ++i) {
      rows[i].fillRecord(row);
      row.write(writer);
    }

    // write the blocks and the DBCELL
    long lastOffset = writer.getPosition()
        - startOffset - rowSize;
    for (int i = 0; i < rowCount; ++i) {
      // A row with no cells writes nothing and adds no DBCELL entry.
      if (rows[i].getCellCount() == 0)
        continue;
      long blockOffset = writer.getPosition();
      rows[i].writeTo(writer);

      long offsetSkip = writer.getPosition()
          - blockOffset;
      // Each entry holds the size of the block before it, so offsets chain from one cell block to
      // the next. The cast to short keeps only the low 16 bits.
      dbCell.addRowOffset((short) lastOffset);
      lastOffset = offsetSkip;
    }

    endOffset = writer.getPosition();
    // Distance back from the DBCELL to the first ROW record of this block.
    dbCell.firstRowOffset = (int) (endOffset - startOffset);

    return dbCell.write(writer);
  }
}
