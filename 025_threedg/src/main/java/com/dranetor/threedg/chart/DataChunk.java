package com.dranetor.threedg.chart;

import java.io.Serializable;

/**
 * A fixed block of cells of one type (value or flag) in a DataTable. The block covering a cell
 * starts at the cell's row and column rounded down to a multiple of the block size.
 */
public class DataChunk implements Serializable
{
    static final int ROWS = 16;
    static final int COLS = 16;

    private final int type;
    private final int rowStart;
    private final int colStart;
    private Object[][] cells;

    /**
     * Creates the empty chunk of the given type that covers row and col.
     */
    public DataChunk(int type, int row, int col)
    {
        this.type = type;
        this.rowStart = Math.floorDiv(row, ROWS) * ROWS;
        this.colStart = Math.floorDiv(col, COLS) * COLS;
        this.cells = new Object[ROWS][COLS];
    }

    /**
     * Copies the cell array; the cell values themselves are shared.
     */
    public DataChunk(DataChunk other)
    {
        this.type = other.type;
        this.rowStart = other.rowStart;
        this.colStart = other.colStart;
        this.cells = new Object[ROWS][];
        for (int i = 0; i < ROWS; i++)
        {
            cells[i] = other.cells[i].clone();
        }
    }

    public boolean isType(int chunkType)
    {
        return type == chunkType;
    }

    public boolean contains(int chunkType, int row, int col)
    {
        return type == chunkType
            && row >= rowStart && row < rowStart + ROWS
            && col >= colStart && col < colStart + COLS;
    }

    /**
     * Sets every cell of the chunk to null.
     */
    public void clear()
    {
        cells = new Object[ROWS][COLS];
    }

    public Object getValue(int row, int col)
    {
        return cells[row - rowStart][col - colStart];
    }

    public void setValue(int row, int col, Object value)
    {
        cells[row - rowStart][col - colStart] = value;
    }
}
