package com.dranetor.reports.exporters.excel.libs.biff.xlsDOM;

import com.dranetor.reports.common.io.IEndianWriter;
import com.dranetor.reports.exporters.excel.libs.biff.records.FORMULA;

import java.io.IOException;

/**
 * Describes a formula cell in excel.
 */
final class FormulaExcelCell extends ExcelCell {
  private final ExcelFormula formula;

  /** Formula data */
  public short resultType;
  public double numericValue;
  public int options;

  /** The formula is relative to this cell */
  private short refRow, refCol;

  /**
   * Constructs a formula cell.
   */
  FormulaExcelCell(ExcelFormula formula) {
    super(CellType.FormulaCell);
    assert null != formula;

    this.formula = formula;

    // default result
    resultType = 3;
    numericValue = 0.0;

    options = 0;

    // no relative
    refRow = 0;
    refCol = 0;
  }

  public void setRefRow(short refRow) {
    this.refRow = refRow;
  }

  public void setRefCol(short refCol) {
    this.refCol = refCol;
  }

  /** Writes the FORMULA record of this cell. */
  @Override
  boolean writeCell(IEndianWriter writer)
      throws IOException {
    // write the FORMULA cell
    FORMULA fr = new FORMULA();
    fr.row = (short) getRow();
    fr.column = (short) getColumn();
    fr.xfIndex = getFormatIndex();
    fr.resultType = resultType;
    fr.result = numericValue;
    fr.options = (short) options;
    // The expression is built again on every write, using the current reference row and column.
    fr.setTokens(formula.toBytes(refCol, refRow));

    return fr.write(writer);
  }
}
