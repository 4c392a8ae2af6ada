/*
 * Represents a cell that holds only a format, and writes it as one BLANK record carrying its row,
 * column and format index.
 */
package com.dranetor.reports.exporters.excel.libs.biff.xlsDOM;

import com.dranetor.reports.common.io.IEndianWriter;
import com.dranetor.reports.exporters.excel.libs.biff.records.BLANK;

import java.io.IOException;

/**
 * Describes a blank cell in excel.
 */
final class BlankExcelCell extends ExcelCell {
  /** Constructs a blank cell. */
  BlankExcelCell() {
    super(CellType.BlankCell);
  }

  @Override
  boolean writeCell(IEndianWriter writer)
      throws IOException {
    BLANK blank = new BLANK();
    // Column and row are narrowed to short, so they must already lie within sheet bounds.
    blank.column = (short) getColumn();
    blank.row = (short) getRow();
    blank.xfIndex = getFormatIndex();

    return blank.write(writer);
  }
}
