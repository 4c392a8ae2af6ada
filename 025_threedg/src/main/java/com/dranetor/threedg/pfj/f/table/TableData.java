package com.dranetor.threedg.pfj.f.table;

/**
 * A base interface that allows for different objects to implement the same tabular data access.
 *
 * Names of columns and rows, plus the data.
 *
 * @see IndexedSource.
 */
public interface TableData
{
    /**
     * Name of columns
     * @return array of names
     */
    String[] getColumnNames();

    /**
     * Name of rows
     * @return array of names
     */
    String[] getRowNames();

    /**
     * Data in row format
     * @param nIndex index of row being requested
     * @return an object array representing that row of data
     */
    Object[] getRow( int nIndex );

    /**
     * Data as 2D array
     * @return Data[ row ][ column ]
     */
    Object[][] getData();
}
