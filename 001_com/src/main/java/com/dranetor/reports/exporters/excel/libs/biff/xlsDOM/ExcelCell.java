package com.dranetor.reports.exporters.excel.libs.biff.xlsDOM;

import com.dranetor.reports.common.io.IEndianWriter;

import java.io.IOException;

/** Basic elements in a worksheet, holding content that may be formatted. */
public abstract class ExcelCell
{
  /** The kinds of cell. */
  public enum CellType
  {
    BlankCell,
    NumberCell,
    LabelCell,
    FormulaCell,
    ;
    
    /** @return a copy of the internal list of cell types. */
    public static CellType[] copyValues()
    {
      return values().clone();
    }
  }
  
  /** Either blank, numeric, label or formula. */
  private final CellType type;
  private int row;
  private int column;
  private short xfIndex;

  /** Creates a cell of a given type. @param type the type of cell */
  ExcelCell(final CellType type)
  {
    this.type = type;
  }
  
  /** @return the type of this cell, either blank, numeric, label or formula. */
  public CellType getType()
  {
    return type;
  }

  final void setRow(final int row)
  {
    // Rows run from 0 to 65535 and columns from 0 to 255; these checks only run when assertions
    // are enabled.
    assert(0 <= row && row < 65536);
    this.row = row;
  }

  final void setColumn(final int column)
  {
    assert(0 <= column && column < 256);
    this.column = column;
  }
  final void setPosition(final int row, final int column)
  {
    setRow(row);
    setColumn(column);
  }

  final void setFormatIndex(final short xf_index)
  {
    this.xfIndex = xf_index;
  }
  
  public int getRow()
  {
    return row;
  }
  
  public int getColumn()
  {
    return column;
  }
  
  public short getFormatIndex()
  {
    return xfIndex;
  }
  
  abstract boolean writeCell(final IEndianWriter out) throws IOException;
  
  /** @return a newly create cell using the given arguments. */
  public static ExcelCell create(final CellType type, final ExcelWorksheet sheet, final ExcelCellValue value)
  {
    switch (type)
    {
      case BlankCell:
        return new BlankExcelCell();
      case NumberCell:
        // Only the part of value that matches the type is read; the other fields are ignored.
        return new NumericCell(value.getNumber()); 
      case LabelCell:
        // Label text goes into the workbook's string table (getStringIndex) before the cell holds its index.
        return new LabelCell(sheet.getWorkbook().getStringIndex(value.getString()));
      case FormulaCell:
        return new FormulaExcelCell(value.getFormula()); 
    }
    // This is reached only by a CellType constant without a case above; a null type throws
    // NullPointerException at the switch instead.
    throw new IllegalArgumentException();
  }
}
