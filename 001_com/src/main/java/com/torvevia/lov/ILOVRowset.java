package com.torvevia.lov;

import com.torvevia.prompting.objectmodel.common.IPromptValue;

/**
 * A forward-moving set of LOV rows that has to be closed after use.
 */
public interface ILOVRowset 
{
    public interface ILOVRow 
    {
        /**
         * Reads the value that belongs to the given field from this row.
         */
        IPromptValue getValue(ILOVField ilovField);        
    }
    
    /**
     *  Navigate to the next row of the rowset. The rowset should be positioned
     *  on a valid row prior to calling this method.
     *  @return true if the new row position is on a valid row, false if the new
     *          row position is after the last row.*/
    public boolean next();
    
    /**
     * Moves to the row with the specified row number (row numbers starts at 0).
     * 
     * @param rowNumber    The number of the row to move to
     * @return True if row number is the specified number; otherwise false.
     */
    public boolean seek(int rowNumber);
    
    /**
     * Becomes true once next has passed the last row.
     */
    public boolean isAfterLast();
    public boolean isBeforeFirst();
            
    /** Retrieves the current row.
     *  The rowset should be positioned on a valid row prior to calling this method.
     *  @return the current row. */
    public ILOVRow getRow();
    
    /**
     * Retrieves the number of the current row. The first row of the rowset is numbered 0.
     * 
     * @return The number of the current row. The first row number is 0. If the rowset 
     *         is not positioned on a valid row, the return value is undefined.
     */
    public int getRowN();
    
    /**
     * Total number of rows in the rowset.
     */
    public int getNRows();

    /**
     * Determine whether the current cursor position is on the first row.
     * 
     * @return True if the cursor is on the first row of the row set; otherwise, false.
     */
    public boolean isFirst();

    /**
     * Determine whether the current cursor position is on the last row.
     * 
     * @return True if the cursor is on the last row of the row set; otherwise, false.
     */
    public boolean isLast();

    /**
     * Closes the rowset. 
     */
    public void close();
}
