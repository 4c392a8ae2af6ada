package com.dranetor.reports.exporters.excel.libs.biff.xlsDOM;

import com.dranetor.reports.common.io.IEndianWriter;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFFunctionEnums;

import java.io.IOException;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/** Defined like Excel defines it, an area of the worksheet containing the described contents amoungs its cells. */
public class ExcelCellRange
{
  private static final int FLAG_BIT14 = 0x4000;
  private static final int FLAG_BIT15 = 0x8000;
  private static final int BYTE_MASK = 0xFF;

  /** Orders cell ranges by their upper-left cell, first by row, then by column. */
  public static final Comparator<ExcelCellRange> ORDER = new Comparator<ExcelCellRange>()
  {
    @Override
    public int compare(final ExcelCellRange o1, final ExcelCellRange o2)
    {
      // Ranges with the same upper-left cell compare as equal even when their sizes differ, so a
      // set built on this order keeps only the first of them.
      if (o1.getFirstRow() == o2.getFirstRow())
        return o1.getFirstColumn() - o2.getFirstColumn();
      return o1.getFirstRow() - o2.getFirstRow();
    }
  };
  
  private int firstRow;
  private int lastRow;
  private int firstColumn;
  private int lastColumn;
  
  /** Creates a single cell range positioned at the given row and column. */
  public ExcelCellRange(final int row, final int column)
  {
    // A single-cell range starts with its first and last coordinates equal.
    assert(0 <= row && row < 65536 && 0 <= column && column < 256);
    lastRow = row;
    firstRow = row;
    lastColumn = column;
    firstColumn = column;
  }

  /** Creates a copy of the given cell range. @param range the range to copy. */
  public ExcelCellRange(final ExcelCellRange range)
  {
    firstRow = range.firstRow;
    firstColumn = range.firstColumn;
    lastRow = range.lastRow;
    lastColumn = range.lastColumn;;
  }
  
  @Override
  public int hashCode()
  {
    // This combines the same four coordinates that equals compares, so equal ranges hash alike.
    int result = 17;
    int ODD_VALUE= 101;
    result = ODD_VALUE * result + firstRow;
    result = ODD_VALUE * result + firstColumn;
    result = ODD_VALUE * result + lastRow;
    result = ODD_VALUE * result + lastColumn;
    return result;
  }
  
  @Override
  public boolean equals(Object object)
  {
    if (this == object)
      return true;
    if (!(object instanceof ExcelCellRange))
      return false;
    final ExcelCellRange range = (ExcelCellRange) object;
    return firstRow == range.firstRow
      && firstColumn == range.firstColumn
      && lastRow == range.lastRow
      && lastColumn == range.lastColumn;
  }
  
  /** @return true, iff this range adjoins the given range along a whole side. @param range the range to compare. */
  public boolean overlapsOrAdjoins(final ExcelCellRange range)
  {
    // rows adjoin: the columns must match
    if (firstRow - 1 == range.lastRow || lastRow + 1 == range.firstRow)
    {
      // Only edge contact is tested here. Rows 2-4 and 5-7 over columns 1-3 qualify, but columns
      // 1-3 against 1-4 do not. Once the rows touch, the column case is never tried.
      return firstColumn == range.firstColumn && lastColumn == range.lastColumn;
    }

    // columns adjoin: the rows must match
    if (firstColumn - 1 == range.lastColumn || lastColumn + 1 == range.firstColumn)
    {
      return firstRow == range.firstRow && lastRow == range.lastRow;
    }
    return false;
  }

  private int getRowCount()
  {
    // Bounds are inclusive, so rows 3 to 5 count 3.
    return lastRow - firstRow + 1;
  }

  private int getColumnCount()
  {
    return lastColumn - firstColumn + 1;
  }

  
  public int getCellCount()
  {
    return getRowCount() * getColumnCount();
  }

  public boolean isMultiCell()
  {
    // A single cell is written as a reference and anything larger as an area.
    return 1 < getCellCount();
  }
  
  // Property accessors and mutators.
  //

  public int getFirstRow()
  {
    return firstRow;
  }

  public int getLastRow()
  {
    return lastRow;
  }

  public int getFirstColumn()
  {
    return firstColumn;
  }

  public int getLastColumn()
  {
    return lastColumn;
  }
  
  /**
   * Expands this range to also cover the given range.
   * @param range the range to join.
   */
  public void expandTo(final ExcelCellRange range)
  {
    // This produces the bounding box; consolidate calls it only on ranges sharing a full side,
    // where that box holds exactly the cells of both.
    firstRow = Math.min(firstRow, range.firstRow);
    firstColumn = Math.min(firstColumn, range.firstColumn);
    lastRow = Math.max(lastRow, range.lastRow);
    lastColumn = Math.max(lastColumn, range.lastColumn);
  }

  /**
   * Writes this range to an Excel spreadsheet at the given offsets. 
   * 
   * @param out the output endian writer.
   * @param rowOffset the offset to apply on the row coordinates.
   * @param columnOffset the offset to apply on the column coordinates.
   * @throws IOException if an I/O error occurs.
   */
  public boolean writeTo(final IEndianWriter out, int rowOffset, final int columnOffset) throws IOException
  {
    // Offsets are applied only to the written values, and the stored coordinates stay unchanged.
    return isMultiCell() ? writeArea(out, rowOffset, columnOffset) : writeRef(out, rowOffset, columnOffset);
  }

  private int encodeColumn(int col)
  {
    // This keeps the low 8 bits and sets bits 14 and 15, so column 3 gives 0xC003, and a shifted
    // column of 257 gives 0xC001.
    return (col & BYTE_MASK) | FLAG_BIT15 | FLAG_BIT14;
  }
  
  /**
   * Writes this single cell reference
   * 
   * @param out the output endian writer.
   * @param rowOffset the offset to apply on the row coordinates.
   * @param columnOffset the offset to apply on the column coordinates.
   * @throws IOException if an I/O error occurs.
   */
  private boolean writeRef(final IEndianWriter out, final int rowOffset, final int columnOffset) throws IOException
  {
    // The row plus its offset is written without masking or a bounds check.
    final int row = getFirstRow() + rowOffset;
    final int column = encodeColumn(getFirstColumn() + columnOffset);
    // The operand code comes first, then row, then column; the chain stops at the first write that
    // returns false.
    return out.writeByte(BIFFFunctionEnums.BIFFOperand.RefR.getCode())
      && out.writeInt(row)
      && out.writeInt(column);
  }

  /**
   * Writes this cell range as a multi-celled area to an Excel spreadsheet.
   * 
   * @param out the output endian writer.
   * @param rowOffset the offset to apply on the row coordinates.
   * @param columnOffset the offset to apply on the column coordinates.
   * @return true iff this area was successfully written to the given output stream
   * @throws IOException if an I/O error occurs.
   */
  private boolean writeArea(final IEndianWriter out, final int rowOffset, final int columnOffset) throws IOException
  {
    final int firstRow = getFirstRow() + rowOffset;
    final int lastRow = getLastRow() + rowOffset;
    final int firstColumn = getFirstColumn() + columnOffset;
    final int lastColumn = getLastColumn() + columnOffset;
    final int encodedMinColumn = encodeColumn(firstColumn);
    final int encodedMaxColumn = encodeColumn(lastColumn);
    // After the operand code come the first row, last row, first column and last column, in that
    // order.
    return out.writeByte(BIFFFunctionEnums.BIFFOperand.AreaR.getCode())
      && out.writeInt(firstRow)
      && out.writeInt(lastRow)
      && out.writeInt(encodedMinColumn)
      && out.writeInt(encodedMaxColumn);
  }

  /**
   * Copies the given collection of cell ranges into a sorted set, merges the ranges
   * together when possible, sorts the ranges by top-left corner's cell.
   * 
   * @param cellRanges the collection of ranges to merge.
   * @return the merged and sorted cell ranges, ordered by top-left corner's cell.
   */
  public static SortedSet<ExcelCellRange> consolidate(final Collection<ExcelCellRange> cellRanges)
  {
    // This is one pass in upper-left order. Each range joins the first result range it touches
    // along a side, or else a copy is added, so the inputs are never modified. Result ranges are
    // not merged with each other afterwards.
    SortedSet<ExcelCellRange> result = new TreeSet<ExcelCellRange>(ORDER);
    SortedSet<ExcelCellRange> ranges = new TreeSet<ExcelCellRange>(ORDER);
    // Inputs sharing an upper-left cell collapse to the first one added, because of ORDER.
    ranges.addAll(cellRanges);
    Iterator<ExcelCellRange> range_iter = ranges.iterator();
    while (range_iter.hasNext())
    {
      ExcelCellRange next = range_iter.next();
      boolean added = false;
      for (ExcelCellRange toMerge: result)
      {
        if (next.overlapsOrAdjoins(toMerge))
        {
          // A later range in ORDER can only extend a result range right or down, so the upper-left
          // cell of an element already in the set never changes.
          toMerge.expandTo(next);        
          added = true;
          break;
        }
      }
      if (!added)
        result.add(new ExcelCellRange(next));
    }
    return result;
  }
}
