package com.torvevia.reports.datainterface.dataset;

/** Interface for RowSets supporting random access to rows
 */
public interface IRARowSet extends IRowSet 
{
	/** Moves to a specified row.
	 * @param pIndex  The index of the row to move to.
	 */
	void moveToRow(int pIndex);
}
