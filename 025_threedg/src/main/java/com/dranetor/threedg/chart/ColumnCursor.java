package com.dranetor.threedg.chart;

/**
 * 
 * 
 * A ColumnCursor is used as an iterator through the data columns in a chart.
 * Other functionality includes queries on the positional indices of columns
 * and to obtain a column's value.
 * 
 * 
 */
public class ColumnCursor
{
    static final boolean FORWARD = true;

    static final boolean REVERSE = false;

    /** cursor position */
    int cursor;

    /* data columns to iterate over */
    int[] indices;

    /* constructor */
    ColumnCursor(ChartCanvas chartInfo, ChartRenderer dataAccess, boolean forward)
    {
        int index;
        /*
         * ask the oracle which columns we should iterate over
         */
        ValueRange valueRange = dataAccess.computeRange(chartInfo);
        // The bounds are inclusive, e.g. start 2 and stop 5 give 4 columns.
        int start = valueRange.getColStart();
        int stop = valueRange.getColStop();

        /*
         * an inverted range yields an empty cursor.
         */
        int numItems = (stop - start + 1);
        int i = 0;
        cursor = 0;   //initially the cursor is at 0 position

        // A stop of start - 1 also yields an empty array, since numItems is then 0.
        if (numItems < 0)
        {
            indices = new int[0];
            return;
        }
        indices = new int[numItems];

        if (forward)
        {
            for (index = start, i = 0; index <= stop; ++index)
                indices[i++] = index;
        }
        else
        {
            // The reverse case fills from the end, e.g. columns 2..5 become [5, 4, 3, 2].
            for (index = start, i = indices.length - 1; index <= stop; ++index)
                indices[i--] = index;
        }
    }

    public int indexAt(int i)
    {
        return valueAt(i);
    }

    public int first()
    {
        // first and last return -1 on an empty cursor.
        return valueAt(0);
    }

    public int last()
    {
        return valueAt(indices.length - 1);
    }

    public int size()
    {
        return indices.length;
    }

    /**
     * @return the position of the given column, or -1 if it is not present
     */
    public int positionOf(int index)
    {
        // Linear scan that returns the first match.
        for (int i = 0; i < indices.length; ++i)
            if (indices[i] == index)
                return i;
        return -1;
    }

    /**
     * This method asks whether the ColumnCursor has reached the end of the
     * column Array. If the cursor is not at the end, hasNext() returns true.
     * 
     * @return <code>true</code> if there are more data columns contained in
     *         the array.
     */
    public boolean hasNext()
    {
        return cursor < indices.length;
    }

    /**
     * Returns the data column at the cursor's position and advances the
     * cursor by one position in the array.
     * 
     * @exception ArrayIndexOutOfBoundsException
     *                if the cursor is past the end of the array.
     */
    public int next()
    {
        return indices[cursor++];
    }

    /**
     * @return the column at position i, or -1 if i is out of range
     */
    public int valueAt(int i)
    {
        try
        {
            return indices[i];
        }
        catch (ArrayIndexOutOfBoundsException ex)
        {
            return -1;
        }
    }

    /**
     * Returns the cursor's position (the how-manieth column shown) and advances the cursor by one;
     * valueAt gives the data column at a position.
     */
    public int getColumn()
    {
        return cursor++;
    }

    /**
     * Returns -1 once the cursor has passed the end.
     */
    public int current()
    {
        return valueAt(cursor);
    }

    public int nextAfter(int i)
    {
        // Returns -1 when i is absent or sits at the last position.
        int pos = positionOf(i);
        if (pos >= 0)
        {
            return valueAt(pos + 1);
        }
        return -1;
    }

    public int previousBefore(int i)
    {
        int pos = positionOf(i);
        // pos must be at least 1, so the first position also yields -1.
        if (pos >= 1)
        {
            return valueAt(pos - 1);
        }
        return -1;

    }

    public void reset()
    {
        cursor = 0;
    }

 

    /**
     * For a 3D surface's walls: the position of the column (-1 when absent), the last column, and
     * the last position (one less than the count), so a wall can tell it is at the edge.
     */
    public int getColumnTarget(int column)
    {
        return positionOf(column);
    }

    public int getColumnLimit()
    {
        return last();
    }

    public int getColumnBound()
    {
        return size() - 1;
    }
}
