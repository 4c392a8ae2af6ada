package com.dranetor.threedg.pfj.f.table;

/**
 * Exposes the details about an object with a header row and columns,
 * and individually named rows with values.
 *
* @see TableData
*/
public interface IndexedSource
{
    /**
     * Report the names of the categories or columns
     * @param nIndex column number
     * @return the name of the column
     */
    String getHeader( int nIndex );

    /**
     * Report number of categories - columns - in the table
     * @return count
     */
    int getColumnCount();

    /**
     * Report the names of the series or rows
     * @param nIndex row number
     * @return the name of that row
     */
    String getRowName( int nIndex );

    /**
     * Report number of rows - series - in the table
     * @return count
     */
    int getRowCount();

    /**
     * Report the value associated with a certain point in the table
     * @param nRow Row number
     * @param nColumn Column number
     * @return Value at that location
     */
    Object getValue( int nRow, int nColumn );
}
