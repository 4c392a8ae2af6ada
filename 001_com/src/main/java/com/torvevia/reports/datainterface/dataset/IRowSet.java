package com.torvevia.reports.datainterface.dataset;

import com.dranetor.reports.common.SharedObject;

/** An IRowSet represents a moving cursor that moves by rows. It is similar to a JDBC ResultSet but it is not
 *  restricted to such.
 */
public interface IRowSet extends SharedObject.IDisposable
{
	
	/** Returns true if the cursor is after the last row.
	 */
	boolean isAtEnd();
	
	/** Returns true if the cursor is before the first row. */
	boolean isBeforeStart();
	
	/** Moves the cursor one row forward and returns whether it is on a row (false once past the last
	 *  one). This is the row set's forward step: its callers read a row set with it.
	 */ 
	boolean hasPrevious();

	/**
	 * Returns the row that is at the current cursor location.  May return null when the cursor is past the end of the
	 * set, or before the beginning.
	 */
	IRow getCurrentRow();

	/**
	 * Attempt to move the cursor position to match the cursor position of 'pRow'.  If the cursor can be moved 
	 * move the cursor to match the position and return the current row, if not then return null.
	 * @param pRow  The row to match the cursor position to.
	 * @return 		The row at the specified position.
	 */
	IRow moveTo(IRow pRow);

	/** Returns the number of rows in the rowset or -1 if unknown.
	 */
	int getRowCount();

	/** Returns the index of the current row
	 */
	int getRowIndex();

	/** Indicates whether the rowset has been closed.
	 *  @return true if closed
	 */
	boolean isClosed();

	/** Indicates whether the RowSet has rows.
	 *
	 * @return true if the RowSet has rows
	 */
	boolean hasRows();
	
	/**
	 * Return the cursor to the first record.
	 */
	void reset();
}
