/*
 * Sparse, growable two-dimensional table of cell objects, stored as a list of DataChunk blocks.
 * Two kinds of chunk live side by side: value chunks (type 0) hold the cell contents and flag
 * chunks (type 1) hold one Boolean per cell. Every write goes through setValue, which finds or
 * creates the covering value chunk, turns NaN into an empty cell, grows the size range for
 * non-empty values and resets that cell's flag to false. Reads go through findChunk and getCell.
 * The size range tracks the occupied extent, and the row and column clearing and removal methods
 * iterate over it.
 */
package com.dranetor.threedg.chart;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class DataTable
    implements Serializable, Assignable
{
    /**
     * Chunk type codes passed to findChunk, clearChunks, isType and the DataChunk constructor.
     */
    public static final int VALUE_CHUNK = 0;
    public static final int FLAG_CHUNK = 1;

    /**
     * Bounding range of cells that have received a non-null value; it grows in setValue and
     * shrinks only in removeRow and removeColumn.
     */
    private ValueRange size;
    /**
     * DataChunk elements searched in insertion order, so each lookup is linear in the number of
     * chunks.
     */
    private Vector chunks;

    public DataTable()
    {
        // A new table starts with one value chunk created at (0, 0); flag chunks are added by the
        // first setFlag or setValue.
        DataChunk currentChunk = new DataChunk(0, 0, 0);
        chunks = new Vector();
        chunks.addElement(currentChunk);
        size = new ValueRange();
    }

    public DataTable(DataTable otherTable)
    {
        chunks = new Vector();
        // Each chunk is rebuilt through DataChunk's copy constructor and the size through
        // ValueRange's, so the new table holds its own chunk list.
        Enumeration enumC = otherTable.chunks.elements();
        while (enumC.hasMoreElements())
        {
            DataChunk otherChunk = (DataChunk)enumC.nextElement();
            DataChunk newChunk = new DataChunk(otherChunk);
            chunks.addElement(newChunk);
        }

        size = new ValueRange(otherTable.size);
    }

    public void assign(Assignable assignFrom)
    {
        // Throws ClassCastException unless assignFrom is a DataTable; the current chunks are
        // dropped and replaced by copies made the same way as in the copy constructor.
        DataTable otherTable = (DataTable)assignFrom;
        chunks = new Vector();
        Enumeration enumC = otherTable.chunks.elements();
        while (enumC.hasMoreElements())
        {
            DataChunk otherChunk = (DataChunk)enumC.nextElement();
            DataChunk newChunk = new DataChunk(otherChunk);
            chunks.addElement(newChunk);
        }
        size = new ValueRange(otherTable.size);
    }

    public DataTable(double[][] dGrid)
    {
        this();
        setGrid(dGrid);
    }

    public DataTable(double[][] dGrid, int rowStart, int colStart)
    {
        this();
        setGridAt(rowStart, colStart, dGrid);
    }

    public DataTable(double[] dRow, int row)
    {
        this();
        setRowNumbers(row, dRow);
    }

    public DataTable(double[] dRow, int rowNumber, int startCol)
    {
        this();
        setRowNumbersAt(rowNumber, startCol, dRow);
    }

    public void clear()
    {
        clearChunks(0);
    }

    /**
     * Clears every chunk whose isType matches chunkType; the chunks stay in the list and size is
     * left unchanged, so clear() empties values but keeps flags and extent.
     */
    public void clearChunks(int chunkType)
    {
        DataChunk currentChunk;
        Enumeration enumC = chunks.elements();
        while (enumC.hasMoreElements())
        {
            currentChunk = (DataChunk)enumC.nextElement();
            if (currentChunk.isType(chunkType))
            {
                currentChunk.clear();
            }
        }
    }

    /**
     * Returns the first chunk in list order whose contains accepts the type and cell, or null when
     * none covers it; if chunks overlap, the earlier one wins.
     */
    public DataChunk findChunk(int chunkType, int row, int col)
    {
        DataChunk dataChunk1 = null;
        int i = 0;
        int chunkCount = chunks.size();
        while (dataChunk1 == null && i < chunkCount)
        {
            dataChunk1 = (DataChunk)chunks.elementAt(i);
            if (dataChunk1.contains(chunkType, row, col))
            {
                return dataChunk1;
            }
            else
            {
                dataChunk1 = null;
                i++;
            }
        }
        return null;
    }

    /**
     * Both indices must be non-negative, and the cell has to lie in an existing value chunk; both
     * are checked through Preconditions before getValue is called.
     */
    public Object getCell(int row, int col)
    {
        Preconditions.assertTrue((row >= 0) && (col >= 0));
        DataChunk dataChunk = findChunk(0, row, col);
        if (dataChunk == null)
        {
            Preconditions.assertNotNull(dataChunk, "Cell Not In Chunk for row = " + row + ", col = " + col);
        }
        return dataChunk.getValue(row, col);
    }

    /**
     * Non-number contents, including an empty cell or a String such as "abc", come back as NaN,
     * which mirrors setValue storing NaN as empty.
     */
    public double getNumber(int row, int col)
    {
        Object cellValue = getCell(row, col);
        if (isNumber(cellValue))
        {
            Number number = (Number)cellValue;
            return number.doubleValue();
        }
        else
        {
            return Double.NaN;
        }
    }

    /**
     * Returns null for an empty cell, otherwise the value's toString, so a stored Double 2.0 reads
     * as "2.0".
     */
    public String getText(int row, int col)
    {
        Object cellValue = null;
        cellValue = getCell(row, col);
        if (cellValue == null)
        {
            return null;
        }
        else
        {
            return cellValue.toString();
        }
    }

    public ValueRange getSize()
    {
        return size;
    }

    /**
     * Whether the cell lies inside the table's size.
     */
    public boolean contains(int row, int col)
    {
        return size.contains(row, col);
    }

    public boolean isNumeric(int row, int col)
    {
        return isNumber(getCell(row, col));
    }

    /**
     * True only for non-null Number instances; a String holding digits does not count.
     */
    public static boolean isNumber(Object cellValue)
    {
        if (cellValue == null)
        {
            return false;
        }
        boolean result = false;
        if (cellValue instanceof Number)
        {
            result = true;
        }

        return result;
    }

    public void setNumber(int row, int col, double value)
    {
        setValue(row, col, new Double(value));
    }

    public void setValue(int row, int col, Object value)
    {
        Preconditions.assertTrue((row >= 0) && (col >= 0));
        // The if repeats the precondition, so a negative index never reaches a chunk.
        if ((row >= 0) && (col >= 0))
        {
            DataChunk dataChunk = findChunk(0, row, col);
            if (dataChunk == null)
            {
                // No value chunk covers the cell yet, so one is created at that cell and appended;
                // later lookups find it by list order.
                dataChunk = new DataChunk(0, row, col);
                chunks.addElement(dataChunk);
            }
            // A NaN Double is stored as null, so setNumber(r, c, Double.NaN) empties the cell
            // instead of storing a number.
            if ((value instanceof Double) && (((Double)value).isNaN()))
            {
                value = null;
            }

            dataChunk.setValue(row, col, value);
            // Only a non-null value widens size; clearing a cell never shrinks it.
            if (value != null)
            {
                size.expandTo(row, col);
            }
            // Every write resets the cell's flag to false. This also creates the flag chunk on
            // first use, so getFlag can read any cell that was written.
            setFlag(row, col, false);
        }
    }

    /**
     * Empties every value cell of the row, leaving the other rows and the size range as they are.
     */
    public void clearRow(int row)
    {
        for (int col = size.getColStart(); col <= size.getColStop(); col++)
        {
            DataChunk dataChunk = findChunk(0, row, col);
            if (dataChunk != null)
            {
                dataChunk.setValue(row, col, null);
            }
        }
    }

    /**
     * Same as clearRow, but for a column.
     */
    public void clearColumn(int col)
    {
        for (int row = size.getRowStart(); row <= size.getRowStop(); row++)
        {
            DataChunk dataChunk = findChunk(0, row, col);
            if (dataChunk != null)
            {
                dataChunk.setValue(row, col, null);
            }
        }
    }

    /**
     * Shifts each value in the size's columns up one row, from startRow through the row before
     * rowStop, by copying row + 1 into row. It then blanks rowStop and trims one row off size. For
     * rows 0 to 4, removeRow(2) moves rows 3 and 4 into 2 and 3, empties row 4 and leaves rows 0
     * to 3. A copy happens only where both cells lie in chunks, and flags are not moved.
     */
    public void removeRow(int startRow)
    {
        int rowStop = size.getRowStop();
        int colStart = size.getColStart();
        int colStop = size.getColStop();
        for (int row = startRow; row < rowStop; row++)
        {
            for (int col = colStart; col <= colStop; col++)
            {
                DataChunk currentChunk = findChunk(0, row, col);
                if (currentChunk != null)
                {
                    DataChunk aboveChunk = findChunk(0, row + 1, col);
                    if (aboveChunk != null)
                    {
                        currentChunk.setValue(row, col, aboveChunk.getValue(row + 1, col));
                    }
                }
            }
        }
        for (int col = colStart; col <= colStop; col++)
        {
            DataChunk lastChunk = findChunk(0, rowStop, col);
            if (lastChunk != null)
            {
                lastChunk.setValue(rowStop, col, null);
            }
        }
        size.intersect(size.getRowStart(), size.getColStart(), size.getRowStop() - 1, size.getColStop());
    }

    /**
     * Column counterpart of removeRow: column col + 1 moves into col from startCol to colStop - 1,
     * colStop is blanked and size loses its last column.
     */
    public void removeColumn(int startCol)
    {
        int rowStart = size.getRowStart();
        int rowStop = size.getRowStop();
        int colStop = size.getColStop();
        for (int col = startCol; col < colStop; col++)
        {
            for (int row = rowStart; row <= rowStop; row++)
            {
                DataChunk currentChunk = findChunk(0, row, col);
                if (currentChunk != null)
                {
                    DataChunk aboveChunk = findChunk(0, row, col + 1);
                    if (aboveChunk != null)
                    {
                        currentChunk.setValue(row, col, aboveChunk.getValue(row, col + 1));
                    }
                }
            }
        }
        for (int row = rowStart; row <= rowStop; row++)
        {
            DataChunk lastChunk = findChunk(0, row, colStop);
            if (lastChunk != null)
            {
                lastChunk.setValue(row, colStop, null);
            }
        }

        size.intersect(size.getRowStart(), size.getColStart(), size.getRowStop(), size.getColStop() - 1);
    }

    public void setGrid(double[][] dGrid)
    {
        setGridAt(0, 0, dGrid);
    }

    public void setObjectGrid(Object[][] valGrid)
    {
        setObjectGridAt(0, 0, valGrid);
    }

    /**
     * The column count is taken from the first row, so dGrid needs at least one row and every row
     * needs at least that many entries; longer rows are cut at that length. A 2x3 grid at (5, 1)
     * fills rows 5 to 6 and columns 1 to 3, and NaN entries become empty cells through setValue.
     */
    public void setGridAt(int startRow, int startCol, double[][] dGrid)
    {
        int rowCount = dGrid.length;
        int colCount = dGrid[0].length;
        for (int row = 0; row < rowCount; row++)
        {
            for (int col = 0; col < colCount; col++)
            {
                setValue(
					startRow + row, startCol + col,
					new Double(dGrid[row][col]));
            }
        }
    }

    public void setObjectGridAt(
        int startRow,
        int startCol,
        Object[][] valGrid)
    {
        // Same shape rules as setGridAt; null entries reach setValue as empty cells and do not
        // widen size.
        int rowCount = valGrid.length;
        int colCount = valGrid[0].length;
        for (int row = 0; row < rowCount; row++)
        {
            for (int col = 0; col < colCount; col++)
            {
                setValue(startRow + row, startCol + col, valGrid[row][col]);
            }
        }
    }

    public void setRowNumbers(int row, double[] dRow)
    {
        setRowNumbersAt(row, 0, dRow);
    }

    public void setRowValues(int row, Object[] valRow)
    {
        setRowValuesAt(row, 0, valRow);
    }

    /**
     * Writes dRow into one row starting at startCol; row 2, startCol 1 and three numbers, for
     * example, fill columns 1 to 3.
     */
    public void setRowNumbersAt(int row, int startCol, double[] dRow)
    {
        int colCount = dRow.length;
        for (int col = 0; col < colCount; col++)
        {
            setValue(row, startCol + col, new Double(dRow[col]));
        }
    }

    public void setRowValuesAt(int row, int startCol, Object[] valRow)
    {
        int colCount = valRow.length;
        for (int col = 0; col < colCount; col++)
        {
            setValue(row, startCol + col, valRow[col]);
        }
    }

    /**
     * Finds or appends the flag chunk covering the cell, whether or not a value chunk exists
     * there.
     */
    public void setFlag(int row, int col, boolean flag)
    {
        Boolean value = (flag) ? Boolean.TRUE : Boolean.FALSE;
        DataChunk dataChunk = findChunk(FLAG_CHUNK, row, col);
        if (dataChunk == null)
        {
            dataChunk = new DataChunk(FLAG_CHUNK, row, col);
            chunks.addElement(dataChunk);
        }
        dataChunk.setValue(row, col, (Object)value);
    }

    /**
     * Reads a flag written by setFlag or setValue. A covering flag chunk that has no Boolean for
     * the cell raises ChartException, which needs no throws clause here, so it is unchecked.
     */
    public boolean getFlag(int row, int col)
    {
        Preconditions.assertTrue((row >= 0) && (col >= 0));
        DataChunk dataChunk = findChunk(FLAG_CHUNK, row, col);
        if (dataChunk == null)
        {
            Preconditions.assertNotNull(dataChunk, "Cell Not In Chunk for row = " + row + ", col = " + col);
        }
        Boolean flag = (Boolean)dataChunk.getValue(row, col);
        if (flag == null)
        {
            throw new ChartException("Empty Missing Data Cell for row = " + row + ", col = " + col);
        }
        return flag.booleanValue();
    }
}
